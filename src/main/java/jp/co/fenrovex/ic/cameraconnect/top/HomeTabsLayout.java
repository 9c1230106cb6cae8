/*
 * Home tab panel that shows function buttons and up to four app shortcut buttons for the selected
 * camera, or for model 0 when none is selected. bindItem fills the buttons from CameraHelper lists
 * and wires click listeners; refreshEnabledState only recomputes enabled state and alpha for
 * function buttons. Both first call updateButtonStates, which derives connectable and controllable
 * from CameraConnectManager. The button and container arrays, the empty views and the scroll views
 * are used without null checks, so they must be assigned before these methods run.
 */
package jp.co.fenrovex.ic.cameraconnect.top;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.connect.CameraConnectManager;
import app.connect.CameraInfo;

import java.util.ArrayList;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.AppScreen;
import jp.co.fenrovex.ic.cameraconnect.common.CameraHelper;
import jp.co.fenrovex.ic.cameraconnect.common.ViewInsetsListener;

import androidx.core.graphics.Insets;

public final class HomeTabsLayout extends FrameLayout
        implements HomeTabsView, ViewInsetsListener {
    public TopSelectCallback selectCallback;
    /**
     * Function screens for the current model; index i drives both functionButtons[i] and
     * buttonContainers[i].
     */
    public ArrayList<AppScreen> functionItems;
    /**
     * App shortcut screens, trimmed by bindItem to at most four entries.
     */
    public ArrayList<AppScreen> appItems;
    public CameraInfo selectedItem;
    public ScrollView scrollView;
    public View scrollContent;
    /**
     * Base bottom padding that setViewInsets adds to the inset bottom.
     */
    public int bottomInset;
    public Insets viewInsets;
    /**
     * Looped by index together with buttonContainers, so buttonContainers must be at least as long
     * as this array.
     */
    public CCTopHomeTabFunctionBtn[] functionButtons;
    public ConstraintLayout[] buttonContainers;
    public CCTopHomeTabAppBtn[] appButtons;
    public TextView emptyText;
    public ImageView emptyIcon;
    /**
     * True when a camera is connected for the selected MAC address, or when no camera is selected.
     */
    public boolean connectable;
    /**
     * True when a BLE camera matches, when connected with connectionType 3 and handoverState 4, or
     * when no camera is selected.
     */
    public boolean controllable;

    public HomeTabsLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void bindItem(CameraInfo item) {
        selectedItem = item;

        if (item != null) {
            functionItems = CameraHelper.getFunctionsForMode(item.modelId);

            ArrayList<AppScreen> apps = CameraHelper.getAppFunctions(item.modelId);
            // keep at most four app shortcuts
            for (int i = apps.size() - 1; i >= 0; i--) {
                if (i > 3) {
                    apps.remove(i);
                }
            }
            appItems = apps;
        } else {
            // Without a camera, model 0 supplies the default lists.
            functionItems = CameraHelper.getFunctionsForMode(0);

            ArrayList<AppScreen> apps = CameraHelper.getAppFunctions(0);
            for (int i = apps.size() - 1; i >= 0; i--) {
                if (i > 3) {
                    apps.remove(i);
                }
            }
            appItems = apps;
        }

        // Flags must be computed before the loop below reads connectable and controllable.
        updateButtonStates();

        final int mode = selectedItem != null ? selectedItem.modelId : 0;

        for (int i = 0; i < functionButtons.length; i++) {
            final CCTopHomeTabFunctionBtn btn = functionButtons[i];
            final ConstraintLayout cont = buttonContainers[i];

            if (functionItems != null && i < functionItems.size()) {
                final AppScreen screen = functionItems.get(i);

                int icon = 0;

                // For this model id, ordinals 0, 1 and 8 get model-specific icons; any other
                // ordinal leaves icon at 0.
                if (mode == 0x80000491) {
                    int ordinal = screen.ordinal();
                    if (ordinal == 0) {
                        icon = R.drawable.top_home_z_images_btn;
                    } else if (ordinal == 1) {
                        icon = R.drawable.top_home_z_capture_btn;
                    } else if (ordinal == 8) {
                        icon = R.drawable.top_home_z_livestream_btn;
                    } else {
                        ordinal = screen.ordinal();
                        if (ordinal == 0) {
                            icon = R.drawable.top_home_images_btn;
                        } else if (ordinal == 1) {
                            icon = R.drawable.top_home_capture_btn;
                        }
                    }
                } else {
                    // Other models have icons only for ordinals 0 and 1; the rest keep 0.
                    int ordinal = screen.ordinal();
                    if (ordinal == 0) {
                        icon = R.drawable.top_home_images_btn;
                    } else if (ordinal == 1) {
                        icon = R.drawable.top_home_capture_btn;
                    }
                }

                btn.setImageViewResource(icon);
                btn.setInfoText(CameraHelper.getIntroductionTextId(mode, screen));
                btn.setNameText(CameraHelper.getAppTitle(screen));

                final boolean conn = this.connectable;
                final boolean ctrl = this.controllable;
                boolean enabled = false;
                int ordinal = screen.ordinal();
                // Ordinals 0 and 1 need either flag, ordinal 8 needs controllable, and all others
                // stay disabled. Example: connectable true and controllable false enable 0 and 1
                // but not 8.
                if ((ordinal == 0 || ordinal == 1)
                        ? (conn || ctrl) : (ordinal == 8 && ctrl)) {
                    enabled = true;
                }

                btn.setEnabled(enabled);
                // Disabled entries stay visible at a quarter opacity.
                cont.setAlpha(enabled ? 1.f : 0.25f);

                // Listener tag 0 marks a function button; app buttons use tag 1.
                btn.setOnClickListener(new CCTopMenuClickListener(this, screen, 0));
                cont.setVisibility(VISIBLE);
            } else {
                // Unused function slots collapse with GONE, so they take no space.
                cont.setVisibility(GONE);
            }
        }

        if (appItems.isEmpty() || appItems == null) {
            emptyText.setVisibility(INVISIBLE);
            emptyIcon.setVisibility(INVISIBLE);
        } else {
            emptyText.setVisibility(VISIBLE);
            emptyIcon.setVisibility(VISIBLE);
        }

        for (int i = 0; i < appButtons.length; i++) {
            final CCTopHomeTabAppBtn btn = appButtons[i];

            if (appItems != null && i < appItems.size()) {
                final AppScreen screen = appItems.get(i);

                btn.setImageViewResource(CameraHelper.getAppImageResId(screen));
                btn.setInfoText(CameraHelper.getIntroductionTextId(mode, screen));
                btn.setNameText(CameraHelper.getAppTitle(screen));
                btn.setPcMarkVisible(screen == AppScreen.APP_NNUT || screen == AppScreen.APP_WEBCAM);
                btn.setAppealImageVisible(screen == AppScreen.APP_IMAGE_CANON
                        || screen == AppScreen.APP_CANON_CLUB || screen == AppScreen.APP_CTP);
                // App buttons are enabled whatever the connection state.
                btn.setEnabled(true);

                btn.setOnClickListener(new CCTopMenuClickListener(this, screen, 1));
                btn.setVisibility(VISIBLE);
            } else {
                // Unused app slots use INVISIBLE rather than GONE, so they keep their place in the
                // layout.
                btn.setVisibility(INVISIBLE);
            }
        }
    }

    @Override
    public void refreshEnabledState() {
        // Applies the same enable rule as bindItem to the functionItems from the last bind,
        // leaving icons, texts and listeners untouched.
        updateButtonStates();

        for (int i = 0; i < functionButtons.length; i++) {
            final View btn = functionButtons[i];
            final View cont = buttonContainers[i];

            if (functionItems != null && i < functionItems.size()) {
                final AppScreen screen = functionItems.get(i);

                final boolean conn = this.connectable;
                final boolean ctrl = this.controllable;
                boolean enabled = false;
                int ordinal = screen.ordinal();
                if ((ordinal == 0 || ordinal == 1)
                        ? (conn || ctrl) : (ordinal == 8 && ctrl)) {
                    enabled = true;
                }

                btn.setEnabled(enabled);
                cont.setAlpha(enabled ? 1.f : 0.25f);
                cont.setVisibility(VISIBLE);
            } else {
                cont.setVisibility(GONE);
            }
        }
    }

    public void updateButtonStates() {
        // With no camera, both flags are true, so the default model-0 buttons are usable.
        if (selectedItem == null) {
            controllable = true;
            connectable = true;
            return;
        }

        final CameraConnectManager mgr = CameraConnectManager.INSTANCE;

        connectable = CameraConnectManager.findConnectedCamera(selectedItem.macAddress) != null;

        // A BLE camera match for this model and nickname, with first argument 3, is enough for
        // control whatever the connection state.
        if (mgr.findBleCamera(3, selectedItem.modelId, selectedItem.nickName) != null) {
            controllable = true;
            return;
        }

        // Otherwise control needs a connection for the MAC address plus connectionType 3 and
        // handoverState 4.
        if (CameraConnectManager.findConnectedCamera(selectedItem.macAddress) != null
                && mgr.connectionType == 3
                && mgr.handoverState == 4) {
            controllable = true;
        } else {
            controllable = false;
        }
    }

    @Override
    public void setSelectCallback(TopSelectCallback cb) {
        this.selectCallback = cb;
    }

    @Override
    public void setViewInsets(Insets insets) {
        viewInsets = insets;
        // Padding is bottomInset plus the inset bottom, for example 24 plus 48 gives 72;
        // clipToPadding false lets content draw into that padding while scrolling.
        scrollContent.setPadding(0, 0, 0, bottomInset + insets.bottom);
        scrollView.setClipToPadding(false);
    }
}
