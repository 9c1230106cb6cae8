/*
 * Handles switch toggles on the camera date-time setting screen, with mode choosing the branch.
 * Mode 0 copies the target Switch's state into the view's reflectEnabled flag and locks or unlocks
 * the manual date and time rows. Any other mode treats target as an EOSCamera, stores the new
 * auto-sync flag in that camera's connection-history entry and persists it, shows or hides the
 * manual setting and calls syncCameraDateTime when turned on. Mode 0 ends by setting the view's
 * validity to true; other modes set it to false first.
 */
package app.callback;

import android.graphics.Color;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.fenrovex.eos.EOSCamera;

import app.analytics.CameraEventHandler;

import app.analytics2.CameraAnalytics;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.camset.CCCameraDateSettingView;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;

import app.connect.CameraConnectManager;
import app.connect.CameraInfo;
import app.connect.ConnectHistory;

import org.json.JSONObject;

/**
 * カメラ日時設定画面:スイッチ設定
 * スイッチを有効/無効にしたときの処理を定義する。
 */
public final class CameraSettingCheckListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * 0 requires target to be a Switch; any other value requires an EOSCamera, or the casts below
     * throw ClassCastException.
     */
    public final int mode;
    public final CCCameraDateSettingView dateView;
    public final Object target;

    public CameraSettingCheckListener(CCCameraDateSettingView view, Object target, int mode) {
        this.mode = mode;
        this.dateView = view;
        this.target = target;
    }

    @Override
    public void onCheckedChanged(CompoundButton view, boolean isChecked) {
        switch (mode) {
            case 0 -> {
                // The view's offset is reset to zero on every toggle, whether the switch turns on
                // or off.
                dateView.timeOffset = 0L;
                // The state is read from target, not from the isChecked argument, so target must
                // be the watched switch or one kept in step with it.
                dateView.reflectEnabled = ((Switch) target).isChecked();
                View dateClickView = dateView.findViewById(R.id.camset_date_setting_date_view);
                View timeClickView = dateView.findViewById(R.id.camset_date_setting_time_view);
                TextView dateText = dateView.findViewById(R.id.camset_date_setting_date_text);
                TextView timeText = dateView.findViewById(R.id.camset_date_setting_time_text);
                // While on, the date and time rows stop taking taps and their text turns grey (70,
                // 70, 70); turning off restores clickability and white text.
                if (dateView.reflectEnabled) {
                    dateView.updateDateTimeText();
                    dateClickView.setClickable(false);
                    timeClickView.setClickable(false);
                    dateText.setTextColor(Color.rgb(70, 70, 70));
                    timeText.setTextColor(Color.rgb(70, 70, 70));
                    CameraAnalytics.INSTANCE.logEvent("cc_camset_datetime_sync_on");
                } else {
                    dateClickView.setClickable(true);
                    timeClickView.setClickable(true);
                    dateText.setTextColor(Color.WHITE);
                    timeText.setTextColor(Color.WHITE);
                }
                CCCameraDateSettingView.setValidityFor(dateView, true);
            }
            default -> {
                CCCameraDateSettingView.setValidityFor(dateView, false);
                // 接続履歴の該当カメラの設定を更新して保存する
                ConnectHistory connectHistory = ConnectHistory.INSTANCE;
                String targetMacAddress = ((EOSCamera) target).macAddress;
                // A null MAC address skips only the history update; the visibility change and sync
                // below still run.
                if (targetMacAddress != null) {
                    // The history is loaded on first use so the loop below has a list to search.
                    if (connectHistory.historyList == null) {
                        connectHistory.historyList = ConnectHistory.loadHistory();
                    }
                    CameraInfo cameraInfo;
                    int i;
                    JSONObject jsonObject = ConnectHistory.loadPrefsJson();
                    // Entries are compared against the masked form of the camera's address,
                    // ignoring case.
                    String stringForHistory = CameraConnectManager.maskMacAddress(targetMacAddress);
                    // Only the first matching entry is updated, and its JSON replaces the old one
                    // at the same index i; with no match the loaded JSON is saved back unchanged.
                    for (i = 0; i < connectHistory.historyList.size(); i++) {
                        cameraInfo = connectHistory.historyList.get(i);
                        if (stringForHistory.equalsIgnoreCase(cameraInfo.macAddress)) {
                            cameraInfo.dateTimeAutoSync = isChecked;
                            connectHistory.historyList.set(i, cameraInfo);
                            jsonObject = ConnectHistory.replaceHistoryEntry(jsonObject, ConnectHistory.toJson(cameraInfo), i);
                            break;
                        }
                    }
                    // A null object from loadPrefsJson or replaceHistoryEntry leaves the stored
                    // history as it was.
                    if (jsonObject != null) {
                        AppPreferences.INSTANCE.setCameraConnectionHistory(jsonObject.toString());
                    }
                }
                dateView.setManualSettingVisible(isChecked);
                if (isChecked) {
                    // Turning auto-sync off sends nothing to the camera; turning it on calls
                    // syncCameraDateTime on a new handler built with 16.
                    new CameraEventHandler(16).syncCameraDateTime();
                }
            }
        }
    }
}
