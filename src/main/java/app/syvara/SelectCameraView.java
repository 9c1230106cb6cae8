/*
 * Shows a grid of camera models with a search field. The constructor loads model names and ids
 * from CameraHelper, builds normalized search keys, and hands copies of both lists to
 * CameraGridAdapter so the full lists stay available. Search text, editor actions, focus and grid
 * touches go to separate listener objects that receive this view. onLayout fits the grid's columns
 * to its measured width, and setViewInsets keeps the bottom inset as grid padding.
 */
package app.syvara;

import androidx.core.graphics.Insets;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.ArrayList;
import java.util.Locale;

import app.callbacks.AdapterItemClickListener;
import app.listeners.SearchFocusListener;
import app.listeners.SearchTouchListener;
import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.CameraHelper;
import jp.co.fenrovex.ic.cameraconnect.common.ViewInsetsListener;
import jp.co.fenrovex.ic.cameraconnect.syvaRa.CCSyvaRaActivity;

public final class SelectCameraView extends ConstraintLayout implements ViewInsetsListener {

    /**
     * modelNames and cameraIds are the full lists; the Copy lists are the ones the adapter shows.
     */
    public ArrayList<Integer> cameraIds = new ArrayList();
    public ArrayList<String> modelNames = new ArrayList();
    public ArrayList<String> modelNamesCopy = new ArrayList();
    public ArrayList<Integer> cameraIdsCopy = new ArrayList();
    public final ArrayList<String> searchKeys = new ArrayList();
    public CameraGridAdapter adapter = null;
    public final InputMethodManager inputMethodManager;
    public final GridView cameraGrid;
    public int gridWidth = 0;
    public int columnSpacing = 0;
    public Insets windowInsets = Insets.NONE;
    public CloseButtonListener selectCallback = null;

    public SelectCameraView(CCSyvaRaActivity ctx) {
        super(ctx);
        LayoutInflater.from(ctx).inflate(R.layout.syvara_select_camera_view, this);
        setBackgroundColor(Color.WHITE);

        inputMethodManager = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        ArrayList<String> names = CameraHelper.cameraNames;
        // Models are registered on demand while CameraHelper's list is still empty.
        if (names.isEmpty()) {
            CameraHelper.registerCameraModels();
        }
        modelNames = names;
        ArrayList<Integer> ids = CameraHelper.cameraIds;
        if (ids.isEmpty()) {
            CameraHelper.registerCameraModels();
        }
        cameraIds = ids;
        // Names that normalize to null are skipped, so in that case searchKeys has fewer entries
        // than modelNames.
        for (String name : modelNames) {
            String key = normalizeSearchText(name);
            if (key != null) {
                searchKeys.add(key);
            }
        }
        // ArrayList.clone makes a shallow copy: the adapter lists can be reordered or shrunk
        // without touching the full lists, while the elements are shared.
        modelNamesCopy = (ArrayList<String>) modelNames.clone();
        cameraIdsCopy = (ArrayList<Integer>) cameraIds.clone();
        adapter = new CameraGridAdapter(ctx);
        adapter.modelNames = modelNamesCopy;
        adapter.cameraIds = cameraIdsCopy;

        cameraGrid = findViewById(R.id.conncetguide_select_camera_list);
        cameraGrid.setAdapter(adapter);
        cameraGrid.setOnItemClickListener(new AdapterItemClickListener(this, 3));
        cameraGrid.setOnTouchListener(new SearchTouchListener(1, this));

        TextView searchInput = findViewById(R.id.syvara_select_camera_text_input);
        searchInput.addTextChangedListener(new SearchTextWatcher(this));
        searchInput.setOnEditorActionListener(new SearchEditorActionListener(this));
        searchInput.setOnFocusChangeListener(new SearchFocusListener(2, this));
    }

    /**
     * Strips hyphens and all whitespace, then lowercases with Locale.ROOT so the result does not
     * depend on the device language; "Model A-1 x" gives "modela1x". Returns null for null or
     * empty input and when nothing is left after stripping.
     */
    public static String normalizeSearchText(CharSequence cs) {
        if (cs == null || cs.length() == 0) {
            return null;
        }
        String normalized = cs.toString()
                .replaceAll("[\\- \\s\\n]+", "")
                .toLowerCase(Locale.ROOT);
        return normalized.length() > 0 ? normalized : null;
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        int w = cameraGrid.getMeasuredWidth();
        // Recomputes only when the measured width changes and is non-zero, since the grid reports
        // 0 before it is measured. Example: width 1000 and item width 300 give 3 columns and
        // spacing (1000 - 900) / 4 = 25, used for both edges and each gap.
        if (gridWidth != w && w != 0) {
            gridWidth = w;
            int itemWidth = getResources().getDimensionPixelSize(R.dimen.syvara_select_camera_btn_width);
            int cols = gridWidth / itemWidth;
            columnSpacing = (gridWidth - (itemWidth * cols)) / (cols + 1);
            cameraGrid.setNumColumns(cols);
            // The bottom padding uses the last insets stored by setViewInsets, so a layout pass
            // keeps them.
            cameraGrid.setPadding(columnSpacing, 0, columnSpacing,
                    windowInsets.bottom);
            cameraGrid.setHorizontalSpacing(columnSpacing);
            cameraGrid.setClipToPadding(false);
        }
    }

    @Override public void setViewInsets(Insets insets) {
        windowInsets = insets;
        // Before the first layout columnSpacing is still 0, so the side padding stays 0 until
        // onLayout runs.
        cameraGrid.setPadding(columnSpacing, 0, columnSpacing,
                insets.bottom);
        cameraGrid.setClipToPadding(false);
    }

    public void setSelectCallback(CloseButtonListener cb) {
        selectCallback = cb;
    }
}
