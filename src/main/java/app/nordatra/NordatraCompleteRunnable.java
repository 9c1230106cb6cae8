/*
 * Runs when a progress update finishes during a firmware send. On success it moves the progress
 * bar. At step 3 it also records the sent version in the connection history, logs an analytics
 * event, shows the reboot-wait text and starts a 1000 ms TimeoutTimer for the activity. Any other
 * status goes to the activity's error display. The history is kept both as an in-memory list and
 * as JSON in preferences, and both are changed at the same index.
 */
package app.nordatra;

import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.analytics2.CameraAnalytics;
import app.connect.CameraConnectManager;
import app.connect.CameraInfo;
import app.connect.ConnectHistory;
import app.libversion.MultiHelper;

import com.fenrovex.eos.EOSCamera;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;
import jp.co.fenrovex.ic.cameraconnect.common.TimeoutTimer;
import jp.co.fenrovex.ic.cameraconnect.capture.MultiCallback;
import jp.co.fenrovex.ic.cameraconnect.nordatra.CCNordatraActivity;

import org.json.JSONObject;

public final class NordatraCompleteRunnable implements Runnable {
    public final CCNordatraActivity activity;
    public final AccountCheckResult result;
    public final int progressPercent;
    public final int step;
    public final EOSCamera camera;

    public NordatraCompleteRunnable(CCNordatraActivity activity, AccountCheckResult result,
                           int progressPercent, int step, EOSCamera camera) {
        this.activity = activity;
        this.result = result;
        this.progressPercent = progressPercent;
        this.step = step;
        this.camera = camera;
    }

    @Override
    public final void run() {
        CCNordatraActivity activity = this.activity;
        NordatraProgressLayout progressLayout = activity.progressView;
        // The progress view is null once the activity has left the progress screen, and then the
        // result is dropped.
        if (progressLayout == null) {
            return;
        }
        AccountCheckResult result = this.result;
        int resultStatus = result.status;
        // Status 1 is the only value treated as success here.
        if (resultStatus == 1) {
            ProgressBar progressBar = progressLayout.progressBar;

            progressBar.setProgress(progressPercent);

            // Only step 3 does the completion work below; other steps just move the bar.
            if (this.step == 3) {
                FileEntry firmFile = activity.firmFileInfo;
                if (firmFile != null) {
                    CameraInfo cameraInfo = activity.cameraInfo;
                    if (cameraInfo != null) {
                        ConnectHistory history = ConnectHistory.instance;

                        String macAddress = cameraInfo.macAddress;
                        String firmwareVersion = firmFile.name;

                        // Loads the in-memory history on first use.
                        if (history.historyList == null) {
                            history.historyList = ConnectHistory.loadHistory();
                        }

                        JSONObject prefsHistory = ConnectHistory.loadPrefsJson();
                        // History entries are matched against the masked address, ignoring case.
                        // The first match gets the new version in both the list and the JSON. With
                        // no match, the JSON is saved back unchanged.
                        String maskedMac = CameraConnectManager.maskMacAddress(macAddress);
                        int index = 0;
                        while (true) {
                            if (index >= history.historyList.size()) {
                                break;
                            }
                            CameraInfo info = history.historyList.get(index);
                            if (info.macAddress.equalsIgnoreCase(maskedMac)) {
                                info.firmwareVersion = firmwareVersion;
                                history.historyList.set(index, info);
                                JSONObject updatedJson = ConnectHistory.toJson(info);
                                prefsHistory = ConnectHistory.replaceHistoryEntry(prefsHistory, updatedJson, index);
                                break;
                            }
                            index++;
                        }
                        if (prefsHistory != null) {
                            AppPreferences.instance.setCameraConnectionHistory(prefsHistory.toString());
                        }

                        // With a noted version, the file name is recorded only if
                        // isVersionNewer(fileName, noted) holds. With none noted, it is recorded
                        // without a check.
                        String latestFwVersion = cameraInfo.notifiedDownloadedVersion;
                        if (latestFwVersion != null) {
                            String newVersion = firmFile.name;
                            if (MultiHelper.isVersionNewer(newVersion, latestFwVersion)) {
                                history.setDownloadedVersion(cameraInfo.macAddress, firmwareVersion);
                            }
                        } else {
                            history.setDownloadedVersion(cameraInfo.macAddress, firmwareVersion);
                        }

                        int kind = firmFile.kind;
                        // Keeps the low 16 bits of kind as four hex digits. For example, kind
                        // 0x1A2B3 gives "a2b3" and the event gets product_id "0xa2b3", while kind
                        // 0x31 gives "0031".
                        String productId = String.format("%04x", kind & 0xffff);

                        CameraAnalytics analytics = CameraAnalytics.INSTANCE;
                        String version = firmFile.name;
                        // The event is sent only when logging is enabled; the history update above
                        // happens either way.
                        if (analytics.loggingEnabled) {
                            Bundle params = new Bundle();
                            params.putString("product_id", "0x" + productId.toLowerCase());
                            params.putString("version", version);
                            analytics.firebaseAnalytics.logEvent(params, "cc_nordatra_transfer_comp");
                        }
                    }
                }

                TextView progressTitle = activity.progressView.countText;
                progressTitle.setText(R.string.str_nordatra_wait_camera_reboot);

                TimeoutTimer timer = activity.pendingRequest;
                // A timer is created only when none is pending, so a repeated step-3 completion
                // does not start a second one.
                if (timer == null) {
                    TimeoutTimer timeoutTimer = new TimeoutTimer(true, 1000L);
                    activity.pendingRequest = timeoutTimer;
                    MultiCallback callback = new MultiCallback(29, activity);
                    timeoutTimer.start(callback);
                }
            }
        } else {
            activity.showResultError(result);
        }
    }
}
