/*
 * Handles switches on two screens, chosen by mode. Mode 0 treats the container as the date setting
 * view, stores the summer-time flag and logs an analytics event only when the value differs from
 * the last one logged. Any other mode treats the container as the live view settings view and
 * dispatches on the LiveViewOption stored in the toggled button's tag. Each option writes its
 * boolean to preferences under its own key and commits at once; some also log an event or refresh
 * the capture activity's release button or live view rotation through the view's updateCallback.
 */
package app.callback;

import android.view.ViewGroup;
import android.widget.CompoundButton;

import app.analytics2.CameraAnalytics;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.camset.CCCameraDateSettingView;
import jp.co.fenrovex.ic.cameraconnect.capture.CCCaptureActivity;
import jp.co.fenrovex.ic.cameraconnect.capture.CCReleaseView;
import jp.co.fenrovex.ic.cameraconnect.capture.LimitType;
import jp.co.fenrovex.ic.cameraconnect.capture.LiveViewOption;
import jp.co.fenrovex.ic.cameraconnect.capture.LvSettingView;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;

/**
 * 日時設定画面のサマータイム、ライブビュー設定画面の各設定項目のスイッチ設定
 * スイッチを有効/無効にしたときの処理を定義する。
 */
public final class CaptureSettingCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final ViewGroup container;
    /**
     * 0 requires container to be a CCCameraDateSettingView; any other value requires an
     * LvSettingView.
     */
    public final int mode;

    public CaptureSettingCheckListener(ViewGroup vg, int mode) {
        this.mode = mode;
        container = vg;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (mode) {
            case 0 -> {
                CCCameraDateSettingView dateView = (CCCameraDateSettingView) container;
                dateView.summerTimeEnabled = isChecked;
                // サマータイム設定が変化した場合のみ記録する
                CameraAnalytics analytics = CameraAnalytics.INSTANCE;
                // The cached summerTime suppresses repeats: two "on" toggles in a row log once.
                // With logging disabled the cache is not updated either, so the next enabled
                // toggle compares against an older value.
                if (analytics.loggingEnabled && analytics.summerTime != isChecked) {
                    analytics.firebaseAnalytics.a(null, "cc_camset_datetime_summer_time");
                    analytics.summerTime = isChecked;
                }
                CCCameraDateSettingView.setValidityFor(dateView, true);
            }
            default -> {
                AppPreferences prefs;
                LvSettingView lvSettingView = (LvSettingView) container;
                // 設定項目ごとの処理
                switch (((LiveViewOption) buttonView.getTag())) {
                    case LV_AUTO_START-> {
                        prefs = AppPreferences.INSTANCE;
                        // With a null editor the value is not saved, yet the rest of the case
                        // still runs.
                        if (prefs.editor != null) {
                            prefs.editor.putBoolean("CAPTURE_SET_LV_AUTO_START", isChecked);
                            prefs.editor.commit();
                        }
                    }
                    case TOUCH_AF-> {
                        // タッチAFの有効化
                        prefs = AppPreferences.INSTANCE;
                        if (prefs.editor != null) {
                            prefs.editor.putBoolean("CAPTURE_SET_TOUCH_AF", isChecked);
                            prefs.editor.commit();
                        }
                        CameraAnalytics.INSTANCE.logEvent("cc_capt_lv_setting_touch_af");
                    }
                    case DISP_AF_BTN-> {
                        // AFボタンの表示
                        prefs = AppPreferences.INSTANCE;
                        if (prefs.editor != null) {
                            prefs.editor.putBoolean("CAPTURE_SET_DISP_AF_BTN", isChecked);
                            // commit writes synchronously, so the release button refresh below
                            // reads the new value.
                            prefs.editor.commit();
                        }
                        // updateCallback must be a CCCaptureActivity when set; in LIMITED launch
                        // mode the release button is left as it is.
                        if (lvSettingView.updateCallback != null) {
                            CCCaptureActivity ca = (CCCaptureActivity)lvSettingView.updateCallback;
                            if (ca.captureLaunchMode != LimitType.LIMITED) {
                                CCReleaseView rv = ca.findViewById(R.id.capture_release_view);
                                rv.updateReleaseButton();
                            }
                        }
                    }
                    case ZOOM_LV-> {
                        // ライブビュー拡大表示の有効化
                        prefs = AppPreferences.INSTANCE;
                        if (prefs.editor != null) {
                            prefs.editor.putBoolean("CAPTURE_SET_ZOOM_LV_ENABLE", isChecked);
                            prefs.editor.commit();
                        }
                        CameraAnalytics.INSTANCE.logEvent("cc_capt_lv_setting_enlarge");
                    }
                    case LONG_TAP_BULB_SHOOT-> {
                        // 長押しバルブ撮影の有効化
                        prefs = AppPreferences.INSTANCE;
                        if (prefs.editor != null) {
                            prefs.editor.putBoolean("CAPTURE_SET_LONG_TAP_BULB_SHOOT", isChecked);
                            prefs.editor.commit();
                        }
                    }
                    case LV_AUTO_ROTATE-> {
                        // ライブビューの自動回転
                        prefs = AppPreferences.INSTANCE;
                        if (prefs.editor != null) {
                            prefs.editor.putBoolean("CAPTURE_SET_LV_AUTO_ROTATE", isChecked);
                            prefs.editor.commit();
                        }
                        // Rotation is re-applied right after the commit, only when a capture
                        // activity is attached.
                        if (lvSettingView.updateCallback != null) {
                            ((CCCaptureActivity)lvSettingView.updateCallback).updateLiveViewRotate();
                        }
                    }
                    default-> {}
                }
            }
        }
    }
}
