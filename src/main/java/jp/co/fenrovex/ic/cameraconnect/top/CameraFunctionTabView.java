/*
 * Grid tab that lists the functions the bound camera supports and greys out those the current
 * connection state cannot use. bindItem builds the candidate list, filters it by model support and
 * a Wi-Fi band flag, and hands it to the adapter. refreshEnabledState then reads
 * CameraConnectManager to set the adapter's two state flags and redraw. onMeasure derives column
 * spacing and side padding from the width and dimension resources once per width change.
 * setViewInsets reapplies the padding with the new bottom inset, reusing the sidePadding that
 * onMeasure stored.
 */
package jp.co.fenrovex.ic.cameraconnect.top;

import androidx.core.graphics.Insets;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.GridView;

import app.connect.CameraConnectManager;
import app.connect.CameraInfo;

import app.util.EventCodeMapper;

import app.ui.GridItemClickListener;

import com.fenrovex.eos.EOSCamera;

import java.util.ArrayList;
import java.util.Collections;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.AppScreen;
import jp.co.fenrovex.ic.cameraconnect.common.ViewInsetsListener;

public final class CameraFunctionTabView extends GridView implements HomeTabsView, ViewInsetsListener {
    /**
     * Owned by this view, which alone writes its list and state flags.
     */
    public final CameraFunctionTabAdapter tabAdapter;
    public TopSelectCallback selectCallback;
    public CameraInfo camera;
    public final int paddingTop;
    public int paddingBottom = 0;
    /**
     * Last width laid out; onMeasure compares against it to skip repeated recalculation.
     */
    public int measuredWidth = 0;
    public int sidePadding = 0;
    public int cellSpacing = 0;
    public ArrayList<AppScreen> visibleFunctions;
    /**
     * Starts as NONE, so the bottom padding is just paddingBottom until setViewInsets supplies
     * insets.
     */
    public Insets insets = Insets.NONE;

    /**
     * Constructor for CameraFunctionTabView.
     * Initializes the view with a padding for the top and bottom.
     *
     * @param activity       The current activity.
     * @param paddingBottom  The bottom padding in pixels for the view.
     */
    public CameraFunctionTabView(CCTopActivity activity, int paddingBottom) {
        super(activity, null, 0, 0);
        paddingTop = getResources().getDimensionPixelSize(R.dimen.top_camera_tab_padding_top);

        setClickable(true);
        setSelector(android.R.color.transparent);
        if (getId() == NO_ID) {
            setId(generateViewId());
        }

        tabAdapter = new CameraFunctionTabAdapter();
        // Both flags start false, and the list stays null, so the grid is empty until bindItem
        // runs.
        tabAdapter.cameraConnected = false;
        tabAdapter.sessionActive = false;
        tabAdapter.disabledAlpha = 0.25d;

        tabAdapter.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        tabAdapter.cellLayoutId = R.layout.top_camera_function_tab_view_cell;

        setAdapter(tabAdapter);
        setOnItemClickListener(new GridItemClickListener(5, this));
        this.paddingBottom = paddingBottom;
    }

    @Override
    public final void bindItem(CameraInfo camera) {
        this.camera = camera;
        // A null camera clears only the camera field; the adapter keeps its old list and no
        // refresh happens.
        if (camera != null) {
            int modelId = camera.modelId;
            CameraFunctionTabAdapter adapter = tabAdapter;

            ArrayList<AppScreen> functions = new ArrayList<>();
            Collections.addAll(functions, AppScreen.IMAGE, AppScreen.CAPTURE, AppScreen.LIVE_STREAM, AppScreen.CUSTOM_PICTURE,
                    AppScreen.AUTO_TRANSFER, AppScreen.BLE_REMOCON, AppScreen.GPS_LINK, AppScreen.GPS_BLE,
                    AppScreen.CAMERA_WIFI_SETTING, AppScreen.DATETIME_SETTING, AppScreen.INSTRUCTION_MANUAL, AppScreen.HELP);

            // Walking backwards keeps removals from shifting unvisited entries. Removing index 3
            // of 12 moves entries 4 to 11 down, and the loop has already checked them.
            for (int i = functions.size() - 1; i >= 0; i--) {
                if (!jp.co.fenrovex.ic.cameraconnect.common.CameraHelper.isScreenAvailable(modelId, functions.get(i))) {
                    functions.remove(i);
                }
            }

            // visibleFunctions and adapter.functions end up as one list object, so removing from
            // one changes the other.
            this.visibleFunctions = functions;
            // HELP is dropped only if it survived the support filter and the camera can't choose
            // its Wi-Fi band. indexOf gives -1 when it is absent.
            int helpIndex = functions.indexOf(AppScreen.HELP);
            if (helpIndex != -1 && !camera.wifi5GhzSelectable) {
                this.visibleFunctions.remove(helpIndex);
            }

            adapter.functions = this.visibleFunctions;
            // Refreshing after the list is set means the first redraw already uses current
            // connection flags.
            refreshEnabledState();
        }
    }

    @Override
    public final void refreshEnabledState() {
        CameraInfo camera = this.camera;
        // A missing camera or a null macAddress counts as not connected.
        String macAddress = camera != null ? camera.macAddress : null;
        boolean isCameraConnected = false;

        if (macAddress != null && CameraConnectManager.findConnectedCamera(macAddress) != null) {
            isCameraConnected = true;
        }

        boolean isSessionActive = false;
        CameraInfo cameraInfo = this.camera;
        if (cameraInfo != null) {
            CameraConnectManager manager = CameraConnectManager.INSTANCE;
            // A session counts as active if a BLE lookup with 3 finds this model and nickname. It
            // also counts if the camera is connected while the manager's connectionType is 3 and
            // handoverState is 4.
            if (manager.findBleCamera(3, cameraInfo.modelId, cameraInfo.nickName) != null
                    || CameraConnectManager.findConnectedCamera(this.camera.macAddress) != null && manager.connectionType == 3 && manager.handoverState == 4) {
                isSessionActive = true;
            }
        }

        tabAdapter.cameraConnected = isCameraConnected;
        tabAdapter.sessionActive = isSessionActive;
        // Makes the grid rebind every visible cell, so marks and enabled states are recomputed
        // from the new flags.
        tabAdapter.notifyDataSetChanged();
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int size = MeasureSpec.getSize(widthMeasureSpec);
        // Returns early on an unchanged width or a zero size, leaving the previous spacing and
        // padding in place.
        if (measuredWidth == size || size == 0) {
            return;
        }
        measuredWidth = size;

        int btnWidth = getResources().getDimensionPixelSize(R.dimen.top_camera_tab_button_width);
        int columns = getResources().getInteger(R.integer.top_camera_tab_column_num);
        int marginBtn = getResources().getDimensionPixelSize(R.dimen.top_func_tab_margin_btn);

        // Widths of 600 dp or more pass 2 to the mapper, smaller ones pass 1. A result of 0 or 1
        // selects a spacing formula; any other result keeps the earlier spacing and padding.
        int screenSizeType = EventCodeMapper.getLayoutType(getContext().getResources().getConfiguration().smallestScreenWidthDp >= 600 ? 2 : 1);

        // Leftover width is split as one gap plus two side paddings. Example: width 400, 3 columns
        // of 100, marginBtn 120. That gives totalSpacing 100, which is at most 120, so with a
        // minimum of 20 the side padding is (100 - 20) / 2 = 40.
        if (screenSizeType == 0) {
            int totalBtnWidth = columns * btnWidth;
            int marginBtnMin = getResources().getDimensionPixelSize(R.dimen.top_func_tab_margin_btn_min);
            int totalSpacing = measuredWidth - totalBtnWidth;
            if (totalSpacing <= marginBtn) {
                cellSpacing = marginBtnMin;
                sidePadding = (totalSpacing - marginBtnMin) / 2;
            } else {
                cellSpacing = marginBtn;
                sidePadding = (totalSpacing - marginBtn) / 2;
            }
        } else if (screenSizeType == 1) {
            cellSpacing = marginBtn;
            // Centers the grid by giving the sides what remains after the buttons and columns-1
            // gaps. Example: width 1000, 4 buttons of 200, margin 40 gives (1000 - 800 - 120) / 2
            // = 40.
            sidePadding = (measuredWidth - (columns * btnWidth) - ((columns - 1) * marginBtn)) / 2;
        }

        int calculatedColumnNum = columns;
        setNumColumns(calculatedColumnNum);
        int paddingValue = sidePadding;
        // insets.bottom is added to the fixed bottom padding. Turning off clip-to-padding lets rows
        // scroll into that padding.
        int computedBottomPadding = paddingBottom + insets.bottom;
        setPadding(paddingValue, paddingTop, paddingValue, computedBottomPadding);
        setClipToPadding(false);
        setVerticalSpacing(cellSpacing);
        setHorizontalSpacing(cellSpacing);
        // Measured again, so that the columns and spacing just worked out hold from this layout on.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setSelectCallback(TopSelectCallback callback) {
        selectCallback = callback;
    }

    @Override
    public void setViewInsets(Insets insets) {
        // Stores the insets for the next onMeasure and reapplies padding at once with the current
        // sidePadding.
        this.insets = insets;
        int paddingValue = sidePadding;
        int computedBottomPadding = paddingBottom + insets.bottom;
        setPadding(paddingValue, paddingTop, paddingValue, computedBottomPadding);
    }
}
