/*
 * Hosts the movie-quality picker as a centered fixed-size window with two tabs, titled by the MOV
 * and MP4 file-type strings, each showing a QualityFragment. Each onResume starts the SDK, locks
 * the camera, rebuilds the tabs and selects the tab matching the camera's current container. It
 * closes when no camera is connected, the camera is in manual cleaning, or isSupportSetting fails.
 * onPause unlocks the camera, exits the SDK and finishes, so the screen never outlives a pause.
 * Camera events close it on a disconnect or lost support, or move the tab when the movie parameter
 * changes. Tabs whose container has no entry in the camera's available list are greyed out and
 * disabled.
 */
package jp.co.fenrovex.ic.eos.eosremote;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTabHost;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSData;
import com.fenrovex.eos.EOSError;
import com.fenrovex.eos.EOSEvent;
import com.fenrovex.eos.EOSEventListener;
import com.fenrovex.eos.EOSProperty;
import com.fenrovex.eos.FirmwareVersion;

public class QualitySettingActivity extends FragmentActivity implements
        TabHost.OnTabChangeListener, EOSEventListener {

    protected Context mContext;
    protected LinearLayout mLayout;
    final private float TABLET_MENU_SCALE = 0.90f;

    private FragmentTabHost mTabHost;

    /**
     * Tab tags and titles, loaded from string resources; isEnable4Tab maps the MP4 one to
     * container 1 and anything else to container 0.
     */
    private String mTagName4Mov;
    private String mTagName4Mp4;

    /**
     * Builds the window and the tab host but adds no tabs; the tabs depend on the camera and are
     * built in onResume after the connection is checked.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quality_setting);

        mLayout = (LinearLayout) findViewById(R.id.preference_base_layout);

        findViewById(R.id.topbar_button).setVisibility(View.GONE);
        findViewById(R.id.topbar_close_button).setVisibility(View.VISIBLE);

        mContext = this;

        setFinishOnTouchOutside(false);

        TextView txtTitle = (TextView) findViewById(R.id.topbar_text);
        txtTitle.setText("");

        mTagName4Mov = getResources().getString(R.string.file_type_mov);
        mTagName4Mp4 = getResources().getString(R.string.file_type_mp4);

        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), R.id.container);
        mTabHost.setOnTabChangedListener(this);

        // Only non-tablet devices are locked to portrait.
        if (!MyUtilLib.isTabletDevice()) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setWindowLayout();
    }

    public void onTabChanged(String tabId) {
        updateTabView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any exception during setup closes the screen rather than leaving it half built.
        try {
            ((TheApp) getApplication()).notifyActivityResumed();

            ((TheApp) getApplication()).InitEDSDK(this);

            if (((TheApp) getApplication()).isCameraConnected()
                    && !((TheApp) getApplication()).isCameraInManualCleaning()) {

                // The camera is locked before the tabs read its settings, and it stays locked
                // until onPause.
                lockCamera();

                loadTabHost();

                if( !isSupportSetting() ) {
                    finish();
                }
            } else {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {

            unlockCamera();

            ((TheApp) getApplication()).ExitEDSDK(this);
            ((TheApp) getApplication()).notifyActivityPaused();
            // Because the screen finishes on every pause, it is built from scratch each time it
            // opens, and the lock taken in onResume is released here.
            this.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void handleEvent(EOSEvent.EventType inEventType, Object inObject, EOSEvent inEvent) {
        EOSEvent.EventID nEventId = inEvent.getEventID();
        // A disconnect, display state 24, or a property change that makes isSupportSetting fail
        // closes the screen. Only a movie-parameter change on a supported camera moves the tab.
        if (nEventId == EOSEvent.EventID.EOS_EVENT_CAMERA_DISCONNECTED) {
            finish();
        } else if (inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_DISPSTATE_CHANGED) {
            Integer dispStatus = (Integer) inEvent.getEventArg();
            if (dispStatus.intValue() == 24) {
                finish();
            }
        } else if (inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_PROPERTY_CHANGED) {
            if(!isSupportSetting()) {
                finish();
            }
            else {
                EOSProperty property = (EOSProperty) inEvent.getEventArg();
                if (property != null) {
                    if (property.getPropertyID() == EOSProperty.EOS_PropID_MovieParam) {
                        selectCurrentSetting();
                    }
                }
            }
        }
    }

    /**
     * Needs a connected camera with getIsSupportWifiMovie true, an EVF mode value of 2 and a
     * record value other than 4. Any failed step gives false.
     */
    public static boolean isSupportSetting() {
        boolean ret = false;

        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        if (camera == null) {
            return ret;
        }

        if (camera.getIsSupportWifiMovie() == false) {
            return ret;
        }
        
        EOSProperty property = camera.getEvfMode();
        if (property == null || ((Integer)property.getData()).intValue() != 2) {
            return ret;
        }
        
        if( camera.getRecord() == 4 ) {
            return ret;
        }

        ret = true;
        return ret;
    }

    /**
     * The lock result is read but not acted on, so a failed lock does not stop the tabs from
     * loading.
     */
    private void lockCamera() {
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        if (camera != null) {
            EOSError err = camera.lock();
            if (err.getErrorID() != EOSError.EOS_ERR_OK) {

            }
        }
    }

    /**
     * As with locking, the unlock error is not acted on.
     */
    private void unlockCamera() {
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        if (camera != null) {
            EOSError err = camera.unlock(EOSCamera.EOSLockType.EOS_LOCK_TYPE_NOMAL);
            if (err.getErrorID() != EOSError.EOS_ERR_OK) {

            }
        }
    }

    /**
     * Consumes a long-press of Menu and every Search key so that default handling never sees them;
     * all other keys pass through.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if ((event.getFlags() & KeyEvent.FLAG_LONG_PRESS) == KeyEvent.FLAG_LONG_PRESS
                && event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Closes only when the view passed in is the top-bar close button; any other view is ignored.
     */
    public void onBack(View inView) {
        if (inView.getId() == R.id.topbar_close_button) {
            finish();
        }
    }

    /**
     * Sizes the base layout to 295 by 410 units converted through MyUtilLib.scrDPI, centers it and
     * paints it opaque black.
     */
    private void setWindowLayout() {
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);

        WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);

        flp.width = MyUtilLib.scrDPI(295);
        flp.height = MyUtilLib.scrDPI(410);
        flp.gravity = Gravity.CENTER;
        mLayout.setLayoutParams(flp);

        ColorDrawable color = new ColorDrawable(Color.argb(255, 0, 0, 0));
        mLayout.setBackgroundDrawable(color);
    }

    /**
     * Clears existing tabs before adding new ones, so calling this again does not stack duplicate
     * tabs.
     */
    private void loadTabHost() {

        View tabView;
        TextView txt;

        tabView = getLayoutInflater().inflate(R.layout.quality_tabwidget, null);
        // The tag on the indicator view lets updateTabView map each tab view back to its container
        // through isEnable4Tab.
        tabView.setTag(mTagName4Mov);
        txt = (TextView) tabView.findViewById(R.id.v_txtTitle);
        txt.setText(mTagName4Mov);
        mTabHost.clearAllTabs();
        TabHost.TabSpec tabSpec4Mov = mTabHost.newTabSpec(mTagName4Mov);
        tabSpec4Mov.setIndicator(tabView);
        mTabHost.addTab(tabSpec4Mov, QualityFragment.class, null);

        tabView = getLayoutInflater().inflate(R.layout.quality_tabwidget, null);
        tabView.setTag(mTagName4Mp4);
        txt = (TextView) tabView.findViewById(R.id.v_txtTitle);
        txt.setText(mTagName4Mp4);
        TabHost.TabSpec tabSpec4Mp4 = mTabHost.newTabSpec(mTagName4Mp4);
        tabSpec4Mp4.setIndicator(tabView);
        // Both tabs host the same QualityFragment class with no arguments.
        mTabHost.addTab(tabSpec4Mp4, QualityFragment.class, null);

        TabWidget tabWidget = mTabHost.getTabWidget();
        int tab_count = tabWidget.getChildCount();
        for (int i = 0; i < tab_count; ++i) {
            tabView = tabWidget.getChildTabViewAt(i);
            tabView.getLayoutParams().height = MyUtilLib.scrDPI(40);
        }

        selectCurrentSetting();
    }

    /**
     * Container 0 selects the MOV tab and 1 the MP4 tab; any other value leaves the current tab.
     * TabHost fires no change listener when the tab is already current, so updateTabView is called
     * directly to refresh the tab views even then.
     */
    private void selectCurrentSetting() {
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        if (camera == null) {
            return;
        }

        EOSProperty property = camera.getMovieSetting();
        if (property == null) {
            return;
        }

        switch (((FirmwareVersion) property.getData()).getContainer()) {
        case 0:
            mTabHost.setCurrentTabByTag(mTagName4Mov);
            break;
        case 1:
            mTabHost.setCurrentTabByTag(mTagName4Mp4);
            break;
        }
        updateTabView();
    }

    /** 選択されたタブに会わせてデザインを変更 */
    private void updateTabView() {
        // Works in two passes. The first resets every tab to enabled or greyed-out colors and
        // hides its selection marker; the second gives the current tab a blue title and a visible
        // marker. Reversing the passes would hide the marker that was just shown.
        TabWidget tabWidget = mTabHost.getTabWidget();
        int count = tabWidget.getChildCount();

        for (int i = 0; i < count; i++) {
            View childTabView = tabWidget.getChildTabViewAt(i);
            TextView txt = (TextView) childTabView.findViewById(R.id.v_txtTitle);

            LinearLayout v_viewSeparator = (LinearLayout) childTabView
                    .findViewById(R.id.v_viewSeparator);

            if (isEnable4Tab((String) childTabView.getTag()) == true) {
                txt.setTextColor(Color.argb(255, 255, 255, 255));
                childTabView.setEnabled(true);
                v_viewSeparator.setBackgroundColor(Color.argb(255, 52, 170, 220));
            } else {
                txt.setTextColor(Color.argb(255, 180, 180, 180));
                childTabView.setEnabled(false);
                v_viewSeparator.setBackgroundColor(Color.argb(255, 180, 180, 180));
            }

            LinearLayout selectedView = (LinearLayout) childTabView
                    .findViewById(R.id.v_viewSelected);
            selectedView.setVisibility(View.INVISIBLE);
        }


        View childTabView = mTabHost.getCurrentTabView();
        TextView txt = (TextView) childTabView.findViewById(R.id.v_txtTitle);

        txt.setTextColor(Color.argb(255, 52, 170, 220));
        
        LinearLayout selectedView = (LinearLayout) childTabView.findViewById(R.id.v_viewSelected);
        selectedView.setVisibility(View.VISIBLE);
    }

    /**
     * Any tag other than the MP4 name counts as container 0. E.g. if the available list holds only
     * entries with container 1, the MOV tab is disabled and the MP4 tab enabled. An empty list or
     * no camera disables both.
     */
    private boolean isEnable4Tab(String inStrContainer) {
        // container 0 is MOV, 1 is MP4
        int targetContainer = 0;
        if (inStrContainer.equals(mTagName4Mp4)) {
            targetContainer = 1;
        }

        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        if (camera == null || camera.getMovieSetting() == null) {
            return false;
        }

        for (int i = 0; i < camera.getMovieSetting().getAvailListCount(); i++) {
            FirmwareVersion param = (FirmwareVersion) camera.getMovieSetting().getAvailList().get(i);
            if (param.getContainer() == targetContainer) {
                return true;
            }
        }

        return false;
    }
}
