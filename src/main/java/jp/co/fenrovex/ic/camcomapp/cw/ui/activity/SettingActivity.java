/*
 * Builds the settings screen on top of SettingBaseActivity. onCreate loads the preference list,
 * copies the stored resize and geotag-deletion choices into the CmnInfo singleton, fills their
 * summaries and sizes the window. onResume and onPause work as a matched pair: onResume marks the
 * app active and registers the summary listener and this activity with the connection, push and
 * GPS notifier singletons, and onPause undoes each registration and marks the app inactive. The
 * push callbacks in the base class read that active flag, so it decides whether an incoming push
 * opens the reception screen. The static isAlived flag reports whether an instance currently
 * exists.
 */
package jp.co.fenrovex.ic.camcomapp.cw.ui.activity;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.Preference;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import jp.co.fenrovex.ic.camcomapp.cw.R;
import jp.co.fenrovex.ic.camcomapp.cw.camera.CameraInfo;
import jp.co.fenrovex.ic.camcomapp.cw.camera.CameraStatusType;
import jp.co.fenrovex.ic.camcomapp.cw.data.DataManager;
import jp.co.fenrovex.ic.camcomapp.cw.listener.GpsEventNotifier;
import jp.co.fenrovex.ic.camcomapp.cw.listener.ImageLinkConnectionNotifier;
import jp.co.fenrovex.ic.camcomapp.cw.listener.PushEventNotifier;
import jp.co.fenrovex.ic.camcomapp.cw.service.ImageLinkUtil;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnInfo;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnUtil;
import jp.co.fenrovex.ic.camcomapp.cw.util.DeleteGeoTagDialogInfo;
import jp.co.fenrovex.ic.camcomapp.cw.util.ResizeDialogInfo;
import jp.co.fenrovex.ic.camcomapp.share.item.DeleteGeoTagPreference;
import jp.co.fenrovex.ic.camcomapp.share.item.ResizePreference;

public class SettingActivity extends SettingBaseActivity {
    /**
     * Read once when the class is initialized, so a later change to the log setting does not
     * affect this class.
     */
    private static boolean DEBUG = CmnUtil.getLogStatus();
    private static String TAG = "SettingActivity";

    /**
     * Set to true in onCreate and read through isAlived(). Set back to false in onDestroy.
     */
    private static boolean isAlived = false;

    /**
     * Same singleton the base class holds in a field of the same name; this declaration hides that
     * field inside this class.
     */
    protected static CameraInfo cameraInfo = CameraInfo.getInstance();

    /**
     * Used by setwindowLayout: the width is scaled by it once and the height twice, so the content
     * covers 90% of the display width and 81% of its height.
     */
    private final float TABLET_MENU_SCALE = 0.9F;

    public static boolean isAlived() {
        return isAlived;
    }

    // メンバ変数
    DataManager dataManager = DataManager.getInstance();

    /**
     * super.onCreate must run first, because the base class sets the content view and mLayout,
     * which the top bar lookup and setwindowLayout below depend on.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (DEBUG) {
            Log.v(TAG, "onCreate");
        }

        isAlived = true;

        CmnUtil.setApplicationContext(getApplicationContext());
        ImageLinkUtil.setApplicationContext(getApplicationContext());

        CmnInfo cmnInfo = CmnInfo.getInstance();
        // タブレット以外は縦画面に固定する
        if (!cmnInfo.isTabletDevice()) {
            // Phones are locked to portrait, so only tablets can rotate and change the display
            // size that setwindowLayout reads.
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // mContext is declared in the base class and read there by versionStatus, pushEnd,
        // batteryStatusNotify and showPushReceptionActivity; it stays null until this line.
        mContext = this;

        ((TextView)findViewById(R.id.topbar_text)).setText("");

        // The preference hierarchy must be loaded before any findPreference call below, or those
        // calls return null.
        addPreferencesFromResource(R.layout.setting);

        // リサイズ設定を取得して設定値を変更
        String strResize = CmnUtil.getAppSetResize(this);
        // 設定情報が存在しない場合は既定値(1)に設定
        int resizeInt = 1;
        // An empty stored value keeps the default of 1. Any other value must be a decimal integer,
        // because Integer.parseInt throws NumberFormatException otherwise and this step sits
        // outside the try block below. For example, "2" stores 2 in CmnInfo.
        if (!strResize.equals("")) {
            resizeInt = Integer.parseInt(strResize);
        }
        CmnInfo.getInstance().setResizeSetInfo(resizeInt);

        // 位置情報削除設定を取得して設定値を変更
        String strGeoTag = CmnUtil.getAppSetDeleteGeoTag(this);
        // 設定情報が存在しない場合は既定値(1)に設定
        int deleteGeoInt = 1;
        // Same rule as the resize value: empty means 1, and anything else is parsed as an integer.
        if (!strGeoTag.equals("")) {
            deleteGeoInt = Integer.parseInt(strGeoTag);
        }
        CmnInfo.getInstance().setDeleteGeoTagSetInfo(deleteGeoInt);

        // Installs new dialog-info objects through static setters on the two preference classes
        // before the screen is shown.
        ResizePreference.setmResizeInfo(new ResizeDialogInfo());
        DeleteGeoTagPreference.setmDeleteGeoTagInfo(new DeleteGeoTagDialogInfo());

        // If either preference is missing, findPreference returns null and setSummary throws; the
        // catch only logs, so onCreate carries on with the remaining steps.
        try {
            // リサイズのサマリー表示を更新
            String strResizeString = CmnUtil.getResizeString(getApplicationContext());
            Preference prefResize = findPreference(CmnUtil.RESIZE_KEY);
            prefResize.setSummary(strResizeString);

            // 位置情報の削除のサマリー表示を更新
            strResizeString = CmnUtil.getDeleteGeoTagString(getApplicationContext());
            // The resize variables are reused here for the geotag-deletion summary and preference.
            prefResize = findPreference(CmnUtil.DELETE_KEY);
            prefResize.setSummary(strResizeString);
        } catch (Exception e) {
            e.printStackTrace();
            if (DEBUG) {
                Log.e(TAG, "onCreate exception message="+ e.getLocalizedMessage());
            }
        }

        // リサイズ設定の更新.
        updateResizeSettingItem();

        // 位置情報削除設定の更新.
        updateDeleteGeoTagSettingItem();

        // レイアウト適用
        setwindowLayout();
    }

    /**
     * リサイズ設定の更新.<br>
     *
     */
    protected void updateResizeSettingItem() {
        // Re-enables the resize item and makes it selectable; the null check skips this when the
        // loaded hierarchy has no item with this key.
        Preference resize = findPreference(CmnUtil.RESIZE_KEY);
        if (resize != null) {
            resize.setEnabled(true);
            resize.setSelectable(true);
        }
    }

    /**
     * 位置情報削除設定の更新.<br>
     *
     */
    protected void updateDeleteGeoTagSettingItem() {
        // Same as updateResizeSettingItem, for the geotag-deletion item.
        Preference deleteGeotag = findPreference(CmnUtil.DELETE_KEY);
        if (deleteGeotag != null) {
            deleteGeotag.setEnabled(true);
            deleteGeotag.setSelectable(true);
        }
    }

    protected void onResume() {
        super.onResume();

        if (DEBUG) {
            Log.v(TAG, "onResume()");
        }

        // アプリが起動していることを設定する.
        CmnUtil.setAppStatus(true);

        try {
            // The listener registered here is the base class field that refreshes summaries;
            // onPause unregisters the same object, so it reacts only to changes made while this
            // screen is resumed.
            SharedPreferences sp = getPreferenceScreen().getSharedPreferences();
            sp.registerOnSharedPreferenceChangeListener(listener);

            // リスナセット
            ImageLinkConnectionNotifier.getInstance().setListener(this);
            PushEventNotifier.getInstance().setPushReceptionListener(this);
            PushEventNotifier.getInstance().setPushStartEndListener(this);
            GpsEventNotifier.getInstance().setGpsEventListener(this);

            // 起動中かチェックする
            if (cameraInfo.getStatus() != CameraStatusType.RUN) {
                // Reached when the camera status is anything but RUN; the splash request that
                // follows does nothing while SplashBaseActivity has no instance set.
                if (DEBUG) {
                    Log.v(TAG, "onResume() not run camera status");
                }
                // 起動画面表示
                SplashBaseActivity.showSplashBaseActivity(this, SplashBaseActivity.SurfaceType.SPLASH_VIEW);
            }


        } catch (Exception e) {
            // A failure is logged and swallowed, so any registrations after the failing call are
            // skipped.
            e.printStackTrace();
            if (DEBUG) {
                Log.e(TAG, "onResume exception message="+ e.getLocalizedMessage());
            }
        }
    }

    /**
     * The app is marked inactive after the try, so the flag is cleared even when an unregistration
     * throws; pushStart and pushEnd in the base class read that flag.
     */
    protected void onPause() {
        super.onPause();

        if (DEBUG) {
            Log.v(TAG, "onPause()");
        }

        // Cleared on every pause; pushEnd sets it to true only when a push ends while the app is
        // inactive.
        backPushEndFlg = false;

        try {
            SharedPreferences sp = getPreferenceScreen().getSharedPreferences();

            // Unregisters the same listener object that onResume registered.
            sp.unregisterOnSharedPreferenceChangeListener(listener);

            // リスナ解除
            ImageLinkConnectionNotifier.getInstance().removeListener();
            PushEventNotifier.getInstance().removePushReceptionListener();
            PushEventNotifier.getInstance().removePushStartEndListener();
            GpsEventNotifier.getInstance().removeGpsEventListener();
        } catch (Exception e) {
            e.printStackTrace();
            if (DEBUG) {
                Log.e(TAG, "onPause exception message="+ e.getLocalizedMessage());
            }
        }

        // アプリ非アクティブを設定
        CmnUtil.setAppStatus(false);
    }

    protected void onDestroy() {
        super.onDestroy();
        // Cleared after super.onDestroy so that isAlived() reports false once this instance is
        // gone.
        isAlived = false;
    }
    
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The display width and height change on rotation, so the window size is recomputed from
        // the new values.
        setwindowLayout();
    }
    
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (DEBUG) {
            Log.v(TAG, "dispatchKeyEvent(keyCode = " + event.getKeyCode() + ")");
        }

        // A long press of MENU is consumed. A plain MENU press and every other key except SEARCH
        // go to the default dispatch. SEARCH is consumed, so it has no effect on this screen.
        if ((event.getFlags() & KeyEvent.FLAG_LONG_PRESS) == KeyEvent.FLAG_LONG_PRESS
                && event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            // メニューキー長押しの場合は何もしない
            return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            // メニューキーのキーイベントはそのまま送出
            return super.dispatchKeyEvent(event);
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH){
            // サーチキーは何もしない
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    private void setwindowLayout() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);

        WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
        // Example: on a 1080x1920 display the width becomes 972, and the height becomes 1920 * 0.9
        // * 0.9 = 1555.2, truncated to 1555.
        layoutParams.width = (int)(wm.getDefaultDisplay().getWidth() * TABLET_MENU_SCALE);
        layoutParams.height = (int)(wm.getDefaultDisplay().getHeight() * TABLET_MENU_SCALE * TABLET_MENU_SCALE);

        layoutParams.gravity = Gravity.CENTER;
        // mLayout is assigned in the base onCreate, so this method must not run before
        // super.onCreate.
        mLayout.setLayoutParams(layoutParams);
        ColorDrawable color = new ColorDrawable(Color.BLACK);
        mLayout.setBackgroundDrawable(color);
    }
}
