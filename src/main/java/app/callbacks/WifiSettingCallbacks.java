/*
 * Handles the final stage and the layout of the camera Wi-Fi setting activity. After the
 * handover's account check, a result of 1 with a connected camera sends the stored SSID, password
 * and modes as a queued command, whose outcome goes to a TaskDispatcher. The class also keeps the
 * camera's scan list, finishes the activity on onSelect, and passes window insets to the stacked
 * views and the toolbar guideline.
 */
package app.callbacks;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.OnApplyWindowInsetsListener;
import android.os.Build;
import android.view.View;

import androidx.constraintlayout.widget.Guideline;

import com.fenrovex.eos.AsyncCommand;
import com.fenrovex.eos.CameraErrorCode;
import com.fenrovex.eos.CameraEventHandler2;
import com.fenrovex.eos.ResultListener;
import com.fenrovex.eos.TaskQueue;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.NetworkAuthMode;
import com.fenrovex.eos.NetworkEncryptionMode;
import com.fenrovex.eos.SdkException;
import com.fenrovex.eos.WifiSettingCommand;

import java.util.ArrayList;
import java.util.Iterator;

import app.connect.ConnectStateCallback;
import app.gpslog.TaskDispatcher;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.camWifi.CCCameraWifiSettingActivity;
import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;
import jp.co.fenrovex.ic.cameraconnect.common.ViewInsetsListener;

import androidx.core.graphics.Insets;

import androidx.core.view.WindowInsetsCompat;

public final class WifiSettingCallbacks implements ResultListener, SelectCallback2, OnApplyWindowInsetsListener, ConnectStateCallback {
    public final CCCameraWifiSettingActivity activity;

    public WifiSettingCallbacks(CCCameraWifiSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(AccountCheckResult result) {
        // Send the Wi-Fi settings to the connected camera.
        activity.handoverController = null;
        // The handover controller is cleared for every result, which lets onConfirm start a new
        // handover. Only code 1 sends the settings; any other result ends here.
        if (result.code == 1) {
            EOSCamera cameraDevice = EOSCore.instance.camera;
            if (cameraDevice != null && cameraDevice.connected) {
                String password;
                // A null password, as stored for open networks, is sent as an empty string.
                if (activity.password == null) {
                    password = "";
                } else {
                    password = activity.password;
                }

                String ssid = activity.ssid;
                NetworkAuthMode authMode = activity.authMode;
                NetworkEncryptionMode encryptionMode = activity.encryptionMode;
                int bandType = activity.securityType;

                // Used both by the command's listener and by the catch block below, so success and
                // failure are reported through the same dispatcher.
                TaskDispatcher dispatcher = new TaskDispatcher(activity, 9, cameraDevice);

                // Any exception from the checks or from queuing the command is caught here; the
                // settings are then not sent, and the dispatcher reports the failure as for a
                // failed command.
                try {
                    // Re-checks the connection at send time and rejects a null SSID before any
                    // command is built.
                    SdkException.throwIfConditionMet(
                            !cameraDevice.connected,
                            CameraErrorCode.ERROR_COMMON_4
                    );
                    SdkException.throwIfNullWithError(
                            CameraErrorCode.ERROR_COMMON_1,
                            ssid
                    );

                    AsyncCommand command
                            = new WifiSettingCommand(
                            cameraDevice,
                            ssid,
                            password,
                            authMode,
                            encryptionMode,
                            bandType
                    );
                    command.retryCount = 2;
                    command.listener =
                            new CameraEventHandler2(
                                    cameraDevice,
                                    9,
                                    dispatcher
                            );
                    TaskQueue.instance.enqueue(command);

                } catch (Exception obj) {
                    dispatcher.onComplete(CameraErrorCode.ERROR_COMMON_1);
                }
            }
        }
    }

    @Override
    public void onSelect() {
        // Selecting ends the whole setting activity.
        activity.finish();
    }

    @Override
    public void onResult(CameraErrorCode result, Object objects) {
        // Keep the list of networks found by the camera.
        // Only code 0 replaces scanResults; on any other code the previous list stays.
        if (result.code == 0) {
            activity.scanResults = (ArrayList) objects;
        }
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsets) {
        // Stored on the activity; the same value is then handed to each stacked view below.
        activity.viewInsets = windowInsets.getInsets(7);

        Iterator it = activity.viewStack.iterator();
        while (it.hasNext()) {
            View v = (View)it.next();
            // The insets are pushed to stacked views that implement ViewInsetsListener only on SDK
            // 35 and later; on earlier versions their margins stay as they are.
            if (Build.VERSION.SDK_INT >= 35 && v instanceof ViewInsetsListener) {
                ViewInsetsListener vil = (ViewInsetsListener)v;
                vil.setViewInsets(activity.viewInsets);
            }
        }

        Insets insets = activity.viewInsets;

        Guideline guideline
                = activity.findViewById(R.id.camera_wifi_setting_toolbar_guideline_top);
        ConstraintLayout.LayoutParams layoutParams
                = (ConstraintLayout.LayoutParams) guideline.getLayoutParams();
        // The guideline is moved below the top inset: an offset of 56 with a 24 px inset places it
        // at 80.
        layoutParams.guideBegin
                = activity.guidelineTopOffset + insets.top;
        guideline.setLayoutParams(layoutParams);

        // Returning CONSUMED stops these insets from being dispatched further to child views.
        return WindowInsetsCompat.CONSUMED;
    }

}
