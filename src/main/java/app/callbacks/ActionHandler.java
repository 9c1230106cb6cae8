/*
 * Each ActionHandler instance drives one kind of confirmation or settings dialog, chosen by
 * actionId, for the screen or controller held in owner. createDialog builds the dialog's content
 * view or reads the request's object, and stores it in payload. isEnabled then checks the user's
 * input against that payload. handle applies the outcome: it writes preferences, updates the
 * owner, sends BLE writes, launches intents or queues follow-up messages. Because isEnabled and
 * handle cast payload to whatever createDialog stored for the same actionId, createDialog must run
 * first on the same instance. Most branches of handle set payload back to null when they finish.
 */
package app.callbacks;

import androidx.appcompat.app.AppCompatActivity;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fenrovex.eos.BleConnection2;
import com.fenrovex.eos.BleGpsController;
import com.fenrovex.eos.CameraCallbackRouter;
import com.fenrovex.eos.DataCallbackForwarder;
import com.fenrovex.eos.DatabaseInfoType;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.GattRequest;
import com.fenrovex.eos.GpsSource;
import com.fenrovex.eos.LiveStreamQuality;
import com.fenrovex.eos.NetworkAuthMode;
import com.fenrovex.eos.NetworkEncryptionMode;
import com.fenrovex.eos.SortOrder;
import com.fenrovex.eos.WifiScanResult;
import com.fenrovex.eos.WifiSecurityPair;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.analytics2.CameraAnalytics;
import app.connect.CameraConnectManager;
import app.connect.CameraInfo;
import app.connect.ConnectHistory;
import app.externallink.ExternalAppInfo;
import app.externallink.ExternalAppLinkManager;
import app.externallink.ExternalAppSelectView;
import app.image.FilterClickListener;
import app.image.FilterFileType;
import app.image.FilterMode;
import app.image.FilterView;
import app.image.GalleryManager;
import app.image.SettingsScrollView;
import app.image.SortOptionClickListener;
import app.image.SortSelectorView;
import app.gpslog2.GpsSettingsHandler;
import app.libversion.MultiHelper;
import app.livestream.listener.OrientationQualityView;
import app.core.message.AbstractMessageHandler;
import app.core.message.Message2;
import app.core.message.MessageId;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessageParameter;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessagePriority;
import app.renneria.RenneRiaManager;
import app.image.TaskHolder;
import app.setting.listeners.ConnectSettingLayout;
import app.setting.listeners.DeviceNameFilter;
import app.setting.listeners.DeviceNameLayout;
import app.setting.listeners.ImeDoneListener;
import app.util.EventCodeMapper;
import app.transfer.DownloadStateView;
import app.analytics.ConnectivityCheck;
import app.analytics.LogTask;
import web.CameraGuideLinks;


import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.camWifi.CCCameraWifiSettingActivity;
import jp.co.fenrovex.ic.cameraconnect.camset.CCLookFileSettingActivity;
import jp.co.fenrovex.ic.cameraconnect.capture.ActivityCallback;
import jp.co.fenrovex.ic.cameraconnect.capture.CCCaptureActivity;
import jp.co.fenrovex.ic.cameraconnect.capture.CaptureDetailType;
import jp.co.fenrovex.ic.cameraconnect.capture.CaptureSettingController;
import jp.co.fenrovex.ic.cameraconnect.capture.FlashDetailSettingView;
import jp.co.fenrovex.ic.cameraconnect.capture.ShutterController;
import jp.co.fenrovex.ic.cameraconnect.common.ActionSelectView;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;
import jp.co.fenrovex.ic.cameraconnect.common.AppScreen;
import jp.co.fenrovex.ic.cameraconnect.common.CommonDialog;
import jp.co.fenrovex.ic.cameraconnect.common.DialogResult;
import jp.co.fenrovex.ic.cameraconnect.common.ImageResizeType;
import jp.co.fenrovex.ic.cameraconnect.common.ItemState;
import jp.co.fenrovex.ic.cameraconnect.common.ThemeType;
import jp.co.fenrovex.ic.cameraconnect.common.TimeoutTimer;
import jp.co.fenrovex.ic.cameraconnect.gps.CCGpsBleActivity;
import jp.co.fenrovex.ic.cameraconnect.image.CCImageActivity;
import jp.co.fenrovex.ic.cameraconnect.inAppNotice.CCInAppNoticeActivity;
import jp.co.fenrovex.ic.cameraconnect.liveStream.CCLiveStreamActivity;
import jp.co.fenrovex.ic.cameraconnect.setting.CCAppSettingActivity;
import jp.co.fenrovex.ic.cameraconnect.setting.CCAppSettingView;
import jp.co.fenrovex.ic.cameraconnect.top.CCTopActivity;

/**
 * One instance serves a single dialog kind. Each of the three overrides switches on actionId. Ids
 * that handle and isEnabled do not match go to the base class, while createDialog's default branch
 * builds the connection-history layout that isEnabled case 17 reads.
 */
public final class ActionHandler extends AbstractMessageHandler {
    /**
     * Selects the branch in every override. The owner and payload types each branch casts to
     * depend on this value, so it must match the owner passed in. If it does not, the casts throw
     * ClassCastException.
     */
    public final int actionId;
    /**
     * Cast per branch to the object that asked for the dialog. Ids 0 and 1 use the Wi-Fi setting
     * activity, 2 the look-file activity, 3 the capture setting controller, 4 to 6 the top
     * activity, and 7 the download state view. Id 8 uses the GPS BLE activity, 9 to 11 the image
     * activity, 12 the notice activity, 13 the live stream activity and 14 the app setting
     * activity. Id 15 onward uses the app setting view.
     */
    public final Object owner;
    /**
     * Holds per-dialog state between the calls. createDialog stores the content view, scanned
     * network, URL, AppScreen, Runnable, CameraInfo, activity or dialog here, and isEnabled and
     * handle read it back. It is mutable and shared by all three methods of one instance.
     */
    public Object payload;

    /**
     * Starts with an empty payload. Branches of handle that dereference payload without a null
     * check only work after createDialog has filled it for the same actionId.
     */
    public ActionHandler(int actionId, Object owner) {
        this.actionId = actionId;
        this.owner = owner;
        this.payload = null;
    }

    @Override
    public boolean handle(Message2 message) {
        // Reused as a 0/1 marker. In case 6 it records that a camera was just disconnected. In
        // case 8 it records that the smartphone was chosen as the GPS source.
        int flag = 0;
        switch (this.actionId) {
            case 0: {
                CCCameraWifiSettingActivity activity = (CCCameraWifiSettingActivity) this.owner;
                // Only an OK result applies the manual input. Any other result just drops the
                // input view by clearing payload below.
                if (message.getResult() == DialogResult.OK) {
                    WifiManualInputView inputView = (WifiManualInputView) this.payload;
                    // A null SSID means nothing was entered, so the activity keeps its previous
                    // network settings and the setup step does not advance.
                    if (inputView != null && inputView.getSsidName() != null) {
                        String ssidName = ((WifiManualInputView) this.payload).getSsidName();
                        String password = ((WifiManualInputView) this.payload).getPassword();
                        NetworkAuthMode authenticationType = ((WifiManualInputView) this.payload).getAuthenticationType();
                        NetworkEncryptionMode encryptionType = ((WifiManualInputView) this.payload).getEncryptionType();
                        // securityType is read and then written back as it stood, so manual entry
                        // leaves that field at its current value while SSID, password and both
                        // modes come from the view.
                        int channel = activity.securityType;
                        activity.ssid = ssidName;
                        activity.password = password;
                        activity.authMode = authenticationType;
                        activity.encryptionMode = encryptionType;
                        activity.securityType = channel;
                        // Moves the Wi-Fi setup flow on only after all connection fields on the
                        // activity have been filled, so the next step sees a complete set.
                        activity.setStep(WifiSetupStep.SET_WIFI);
                    }
                }
                this.payload = null;
                return true;
            }
            case 1: {
                CCCameraWifiSettingActivity activity = (CCCameraWifiSettingActivity) this.owner;
                if (message.getResult().equals(DialogResult.OK)) {
                    // Set in createDialog only when the request carried a WifiScanResult. Without
                    // one that branch returns no dialog, so this may be null and is checked.
                    WifiScanResult scanResult = (WifiScanResult) this.payload;
                    if (scanResult != null) {
                        String ssid = scanResult.ssid;
                        if (ssid != null) {
                            NetworkAuthMode authType = scanResult.authType;
                            // A network that is not open is passed to sendNetworkInfo with its
                            // SSID alone. An open network is applied at once with a null password,
                            // and its scanned channel is stored in securityType.
                            if (authType != NetworkAuthMode.NETWORK_AUTHENTICATION_OPEN) {
                                CCCameraWifiSettingActivity.sendNetworkInfo(activity, ssid);
                            } else {
                                NetworkEncryptionMode encryptionType = scanResult.encryptionType;
                                int channel = scanResult.channel;
                                activity.ssid = ssid;
                                activity.password = null;
                                activity.authMode = authType;
                                activity.encryptionMode = encryptionType;
                                activity.securityType = channel;
                                activity.setStep(WifiSetupStep.SET_WIFI);
                            }
                        }
                    }
                }
                this.payload = null;
                return true;
            }
            case 2: {
                CCLookFileSettingActivity activity = (CCLookFileSettingActivity) this.owner;
                if (message.getResult() == DialogResult.OK) {
                    // The camera is disconnected before the page opens. The page address is the
                    // String that createDialog case 2 took from the request.
                    CCLookFileSettingActivity.disconnectCamera();
                    activity.openWebPage((String) this.payload);
                }
                this.payload = null;
                return true;
            }
            case 3: {
                CaptureSettingController controller = (CaptureSettingController) this.owner;
                // Toggles the flash detail panel whatever the dialog result. When detailMode is 1
                // the panel closes to NONE; any other mode opens FLASH.
                if (controller.detailMode == 1) {
                    controller.showDetail(CaptureDetailType.NONE);
                } else {
                    controller.showDetail(CaptureDetailType.FLASH);
                }
                this.payload = null;
                return true;
            }
            case 4:
                // payload here is the Activity captured in createDialog case 4. It is null when
                // the request carried none, and then nothing is requested.
                if (message.getResult() == DialogResult.OK && (Activity) this.payload != null) {
                    MultiHelper.getInstance();
                    Activity activity = (Activity) this.payload;
                    // The permission request is made against the captured activity. Afterwards the
                    // pending flag on the top activity is cleared, so the introduction is not
                    // treated as outstanding any more.
                    MultiHelper.requestPermission(activity, 7, 1005);
                    ((CCTopActivity) this.owner).imageCanonIntroPending = false;
                }
                this.payload = null;
                return true;
            case 5: {
                CCTopActivity activity = (CCTopActivity) this.owner;
                if (message.getResult().equals(DialogResult.OK)) {
                    // payload must be the AppScreen from createDialog case 5, or ordinal() throws.
                    // Ordinal 7 opens a per-model guide page, ordinals 15 to 20 open external
                    // pages or store entries, and any other ordinal does nothing.
                    int ordinal = ((AppScreen) this.payload).ordinal();
                    if (ordinal != 7) {
                        switch (ordinal) {
                            case 15:
                            case 16:
                            case 17:
                            case 18:
                            case 19:
                            case 20: {
                                AppScreen screen = (AppScreen) this.payload;
                                Uri uri;
                                // Switches on the same ordinal again to pick the target URI. Cases
                                // 17 and 18 also branch on the region check to choose between two
                                // targets.
                                switch (screen.ordinal()) {
                                    case 15:
                                        uri = Uri.parse("https://cloud.example/app/app.html?app=ctp&utm_source=cc");
                                        break;
                                    case 16:
                                        uri = Uri.parse("market://details?id=image.canon");
                                        break;
                                    case 17:
                                        uri = ConnectivityCheck.isChinaRegion() ? Uri.parse("https://start.example/spl/")
                                                : Uri.parse("market://details?id=jp.co.fenrovex.ic.photolayout");
                                        break;
                                    case 18:
                                        uri = ConnectivityCheck.isChinaRegion()
                                                ? Uri.parse("https://sas.example/st/zh/nnups-cn.html?utm_source=cameraconnect")
                                                : Uri.parse("https://sas.example/st/nnups.html?utm_source=cameraconnect");
                                        break;
                                    case 19:
                                        uri = Uri.parse("https://www.store.example/cameras/webcam-utility?utm_source=cc&utm_medium=app&utm_campaign=use_as_webcam_apps");
                                        break;
                                    case 20:
                                        uri = Uri.parse("https://www.club.example/club/participating-countries/?utm_source=cameraconnect&utm_medium=app_cel&utm_campaign=ukcc_icon");
                                        break;
                                    default:
                                        uri = null;
                                        break;
                                }
                                Intent intent = null;
                                if (uri != null) {
                                    intent = new Intent("android.intent.action.VIEW");
                                    intent.setData(uri);
                                    // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK, so the external
                                    // viewer starts in its own task.
                                    intent.setFlags(268435456);
                                }
                                if (intent != null) {
                                    // When no installed app can handle the intent, a
                                    // browser-setting error is shown instead of starting it, which
                                    // avoids an ActivityNotFoundException.
                                    if (MultiHelper.canStartActivity(intent)) {
                                        CameraAnalytics analytics = CameraAnalytics.INSTANCE;
                                        FirebaseAnalytics firebaseAnalytics = analytics.firebaseAnalytics;
                                        // The analytics event for the chosen ordinal is logged
                                        // only while logging is enabled, and always before the
                                        // activity starts.
                                        if (analytics.loggingEnabled) {
                                            switch (screen.ordinal()) {
                                                case 15:
                                                    firebaseAnalytics.a(null, "cc_top_app_ctp");
                                                    break;
                                                case 16:
                                                    firebaseAnalytics.a(null, "cc_top_app_imagecanon");
                                                    break;
                                                case 17:
                                                    firebaseAnalytics.a(null, "cc_top_app_spl");
                                                    break;
                                                case 18:
                                                    firebaseAnalytics.a(null, "cc_top_app_nnut");
                                                    break;
                                                case 19:
                                                    firebaseAnalytics.a(null, "cc_top_app_webcam");
                                                    break;
                                                case 20:
                                                    firebaseAnalytics.a(null, "cc_top_app_canonclub");
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                        activity.startActivity(intent);
                                    } else {
                                        activity.showErrorMessage(0, R.string.str_common_browser_setting_error, false);
                                    }
                                }
                                // Ends the inner case group. Ordinals that are neither 7 nor 15 to
                                // 20 fall to the default branch below, which does nothing.
                                break;
                            }
                            default:
                                break;
                        }
                    } else {
                        // With no saved camera info the model id is 0. No case matches 0, so the
                        // default guide intent is used. For example, modelId 0 gives a null url
                        // and then CameraGuideLinks.defaultIntent().
                        CameraInfo cameraInfo = activity.lastCameraInfo;
                        int modelId = cameraInfo != null ? cameraInfo.modelId : 0;
                        Intent intent;
                        // In the region where the check returns true, every model uses the default
                        // guide intent and the model switch is skipped.
                        if (ConnectivityCheck.isChinaRegion()) {
                            intent = CameraGuideLinks.defaultIntent();
                        } else {
                            // Camera guide page for each known model
                            String url;
                            switch (modelId) {
                                case -2147482591:
                                    url = "https://start.example/m.html?m=C003&utm_source=a&utm_medium=cc";
                                    break;
                                case -2147482584:
                                    url = "https://start.example/m.html?m=C001&utm_source=a&utm_medium=cc";
                                    break;
                                case -2147482571:
                                    url = "https://start.example/m.html?m=C002&utm_source=a&utm_medium=cc";
                                    break;
                                case -2147482544:
                                    url = "https://start.example/m.html?m=C010&utm_source=a&utm_medium=cc";
                                    break;
                                case -2147482541:
                                    url = "https://start.example/m.html?m=C004&utm_source=a&utm_medium=cc";
                                    break;
                                case -2147482524:
                                    url = "https://start.example/m.html?m=C005&utm_source=a&utm_medium=cc";
                                    break;
                                case -2147482523:
                                    url = "https://start.example/m.html?m=C006&utm_source=a&utm_medium=cc";
                                    break;
                                case -2147482521:
                                    url = "https://start.example/m.html?m=C008&utm_source=a&utm_medium=cc";
                                    break;
                                case -2147482520:
                                    url = "https://start.example/m.html?m=C007&utm_source=a&utm_medium=cc";
                                    break;
                                case -2147482496:
                                    url = "https://start.example/m.html?m=C011&utm_source=a&utm_medium=cc";
                                    break;
                                case -2147482495:
                                    url = "https://start.example/m.html?m=C012&utm_source=a&utm_medium=cc";
                                    break;
                                case -2147482489:
                                    url = "https://start.example/m.html?m=C013&utm_source=a&utm_medium=cc";
                                    break;
                                case -2147482479:
                                    url = "https://start.example/m.html?m=C014&utm_source=a&utm_medium=cc";
                                    break;
                                case -2147482475:
                                    url = "https://start.example/m.html?m=C018&utm_source=a&utm_medium=cc";
                                    break;
                                case -2147482474:
                                    url = "https://start.example/m.html?m=C017&utm_source=a&utm_medium=cc";
                                    break;
                                case -2147482473:
                                    url = "https://start.example/m.html?m=C016&utm_source=a&utm_medium=cc";
                                    break;
                                case -2147482472:
                                    url = "https://start.example/m.html?m=C015&utm_source=a&utm_medium=cc";
                                    break;
                                case -2147482346:
                                    url = "https://start.example/m.html?m=C021&utm_source=a&utm_medium=cc";
                                    break;
                                case -2147482345:
                                    url = "https://start.example/m.html?m=C023&utm_source=a&utm_medium=cc";
                                    break;
                                case -2147482344:
                                    url = "https://start.example/m.html?m=C022&utm_source=a&utm_medium=cc";
                                    break;
                                case -2147482301:
                                    url = "https://start.example/m.html?m=C026&utm_source=a&utm_medium=cc";
                                    break;
                                case 60358657:
                                    url = "https://start.example/m.html?m=C024&utm_source=a&utm_medium=cc";
                                    break;
                                default:
                                    url = null;
                                    break;
                            }
                            // A model id that matches one of the listed cases gets a VIEW intent
                            // in a new task for its page. Any other id falls back to the default
                            // guide intent.
                            if (url != null) {
                                intent = new Intent("android.intent.action.VIEW");
                                intent.setData(Uri.parse(url));
                                intent.setFlags(268435456);
                            } else {
                                intent = CameraGuideLinks.defaultIntent();
                            }
                        }
                        // The same availability check as the external links: if no app can open
                        // the intent, the browser error is shown.
                        if (MultiHelper.canStartActivity(intent)) {
                            activity.startActivity(intent);
                        } else {
                            activity.showErrorMessage(0, R.string.str_common_browser_setting_error, false);
                        }
                    }
                }
                // This branch returns without clearing payload, so the AppScreen stays until
                // createDialog stores another one.
                return true;
            }
            case 6:
                if (message.getResult().equals(DialogResult.OK)) {
                    EOSCore core = EOSCore.instance;
                    EOSCamera camera = core.camera;
                    // Only a connected camera is disconnected. If it is still processing, the
                    // whole action is abandoned, and the stored Runnable is dropped without
                    // running.
                    if (camera != null && camera.connected) {
                        if (camera.isProcessing()) {
                            this.payload = null;
                            return true;
                        }
                        core.disconnectCamera(camera);
                        flag = 1;
                    }
                    // payload holds a Runnable only when createDialog case 6 found one in the
                    // request, so it may be null and the action then just disconnects.
                    Runnable runnable = (Runnable) this.payload;
                    if (runnable != null) {
                        // After a disconnect the task runs on the next main loop pass
                        if (flag != 0) {
                            new Handler(Looper.getMainLooper()).post(runnable);
                        } else {
                            runnable.run();
                        }
                    }
                }
                this.payload = null;
                return true;
            case 7: {
                // The owner is the download state view whose finishCallback is handed to the
                // install queue.
                DownloadStateView view = (DownloadStateView) this.owner;
                if (message.getResult() == DialogResult.OK) {
                    // payload is the ExternalAppSelectView from createDialog case 7. isEnabled
                    // returns false for an OK with no selection.
                    ExternalAppInfo selectItemInfo = ((ExternalAppSelectView) this.payload).getSelectItemInfo();
                    // The link request for the chosen app is made with mode 3, and its status is
                    // turned into an ordinal. 0 launches the linked app, 108 queues an install
                    // prompt, and any other value does nothing.
                    int state = EventCodeMapper.ordinal(ExternalAppLinkManager.getInstance().selectLinkApp(3, selectItemInfo).status);
                    if (state != 0) {
                        if (state == 108) {
                            TaskHolder queue = TaskHolder.getInstance();
                            MessageId messageId = MessageId.MSG_ID_COMMON_EXTERNAL_APP_INSTALL;
                            // The install message is built and enqueued only if TaskHolder accepts
                            // a new entry for this id at mid priority. If the entry is refused, no
                            // message is sent.
                            if (queue.addEntry(messageId, CCMessagePriority.PRIORITY_MID, view.finishCallback)) {
                                Message2 params = new Message2();
                                HashMap map = params.params;
                                // When the params map is null, the message is still enqueued but
                                // carries no app info.
                                if (map != null) {
                                    map.put(CCMessageParameter.id.MESSAGE_EXTERNAL_APP_INFO, selectItemInfo);
                                }
                                Message2 request = new Message2(messageId);
                                request.setParams(params);
                                TaskHolder.getInstance().enqueueMessage(request, false, true, false);
                            }
                        }
                    } else {
                        DownloadStateView.launchLinkedApp(view);
                    }
                }
                // Unlike most branches, this one returns false and keeps payload.
                return false;
            }
            case 8:
                if (message.getResult().equals(DialogResult.OK)) {
                    ItemState selectItem = ((ActionSelectView) this.payload).getSelectItem();
                    // The camera currently being connected over BLE. When it is null, nothing
                    // below runs, neither the GPS write nor analytics.
                    BleConnection2 connection = CameraConnectManager.instance.bleController.connectingCamera;
                    if (selectItem != null) {
                        Object value = selectItem.value;
                        if (connection != null) {
                            GpsSource source = (GpsSource) value;
                            if (connection.isConnected()) {
                                BleGpsController gpsController = connection.gpsController;
                                if (gpsController != null) {
                                    // The old GPS callback is dropped, and a router bound to this
                                    // connection becomes the pending request before the write, so
                                    // the write's response reaches the new router.
                                    connection.gpsCallback = null;
                                    CameraCallbackRouter callback = new CameraCallbackRouter(11, connection);
                                    if (gpsController.gpsControlCharacteristic != null) {
                                        // Writes the selected GPS source to the camera
                                        ByteBuffer buffer = ByteBuffer.allocate(8);
                                        // The 8-byte command is 6, then the source's value byte,
                                        // then six zero bytes. For example, a source with value 2
                                        // gives bytes 6, 2, 0, 0, 0, 0, 0, 0.
                                        buffer.put((byte) 6);
                                        buffer.put((byte) source.value);
                                        byte[] data = buffer.array();
                                        gpsController.pendingRequest = callback;
                                        gpsController.gattClient.write(new GattRequest(gpsController.gpsControlCharacteristic,
                                                new DataCallbackForwarder(gpsController, 2)), data);
                                        // The ordinal is turned into a label only for the log
                                        // line. Ordinals 0 to 4 map to DISABLE, GPS_RECEIVER,
                                        // BUILTIN_GPS, BUILTIN_GPS_POWER_SW_OFF and SMARTPHONE,
                                        // and any other ordinal logs null.
                                        int ordinal = source.ordinal();
                                        String name = ordinal != 0
                                                ? ordinal != 1
                                                ? ordinal != 2
                                                ? ordinal != 3 ? ordinal != 4 ? null : "SMARTPHONE"
                                                : "BUILTIN_GPS_POWER_SW_OFF" : "BUILTIN_GPS" : "GPS_RECEIVER"
                                                : "DISABLE";
                                        com.fenrovex.eos.BleCameraManager.log("CAMERA_GPS_SELECT_VALUE = " + source + ": " + name + "\n");
                                    }
                                }
                            }
                            // Runs even when the connection is not up. The hex product id is
                            // parsed base 16, so "32a1" gives 12961 and is logged back as
                            // "0x32a1". A non-hex string, or a value above 7fffffff, throws
                            // NumberFormatException.
                            Integer productId = Integer.parseInt(connection.getProductIdHex(), 16);
                            // Only the SMARTPHONE source sets flag, so type and type_num are both
                            // 1 for it and 0 for every other source.
                            if (value == GpsSource.SMARTPHONE) {
                                flag = 1;
                            }
                            CameraAnalytics analytics = CameraAnalytics.INSTANCE;
                            if (analytics.loggingEnabled) {
                                Bundle bundle = new Bundle();
                                // Stores the formatted product id on the analytics singleton while
                                // it is put into the bundle.
                                bundle.putString("product_id", analytics.productId = String.format("0x%x", productId));
                                bundle.putLong("type", flag != 0 ? 1L : 0L);
                                bundle.putLong("type_num", flag != 0 ? 1L : 0L);
                                analytics.firebaseAnalytics.a(bundle, "cc_gps_ble_set_camera");
                            }
                        }
                    }
                }
                this.payload = null;
                return true;
            case 9: {
                CCImageActivity activity = (CCImageActivity) this.owner;
                if (message.getResult().equals(DialogResult.OK)) {
                    AppPreferences preferences = AppPreferences.instance;
                    // payload is the SortSelectorView from createDialog case 9. The order and the
                    // sort type are each saved as an enum ordinal, with a commit after each. A
                    // null editor skips that save.
                    SortOrder orderType = ((SortSelectorView) this.payload).getOrderType();
                    SharedPreferences.Editor editor = preferences.editor;
                    if (editor != null) {
                        editor.putInt("IMAGE_SET_ORDER_TYPE", orderType.ordinal());
                        preferences.editor.commit();
                    }
                    DatabaseInfoType infoType = ((SortSelectorView) this.payload).getInfoType();
                    SharedPreferences.Editor editor1 = preferences.editor;
                    if (editor1 != null) {
                        editor1.putInt("IMAGE_SET_SORT_TYPE", infoType.ordinal());
                        preferences.editor.commit();
                    }
                    CameraAnalytics analytics = CameraAnalytics.INSTANCE;
                    FirebaseAnalytics firebaseAnalytics = analytics.firebaseAnalytics;
                    // The sort event names follow the info type ordinal: 0 for folder, 1 for
                    // rating, 2 for date. Higher ordinals log nothing.
                    if (analytics.loggingEnabled && infoType != null) {
                        int ordinal = infoType.ordinal();
                        if (ordinal != 0) {
                            if (ordinal != 1) {
                                if (ordinal == 2) {
                                    firebaseAnalytics.a(null, "cc_image_sort_date");
                                }
                            } else {
                                firebaseAnalytics.a(null, "cc_image_sort_rating");
                            }
                        } else {
                            firebaseAnalytics.a(null, "cc_image_sort_folder");
                        }
                    }
                    // The list is reloaded and redrawn only when the activity has a view showing.
                    // Otherwise the new settings apply at the next display.
                    if (activity.showingView != null) {
                        GalleryManager.sInstance.refreshList(true);
                        activity.showingView.refresh(true);
                    }
                }
                this.payload = null;
                return false;
            }
            case 10: {
                CCImageActivity activity = (CCImageActivity) this.owner;
                if (message.getResult().equals(DialogResult.OK)) {
                    FilterView filterView = (FilterView) this.payload;
                    if (filterView != null) {
                        // Only one filter mode is applied. Date mode copies the view's start and
                        // end dates into GalleryManager, and file-type mode copies the chosen
                        // type. Any other mode changes nothing in the gallery.
                        FilterMode filterMode = filterView.getFilterMode();
                        FilterMode dateMode = FilterMode.FILTER_MODE_DATE;
                        if (filterMode == dateMode) {
                            GalleryManager gallery = GalleryManager.sInstance;
                            Date startFilterDate = ((FilterView) this.payload).getStartFilterDate();
                            Date endFilterDate = ((FilterView) this.payload).getEndFilterDate();
                            gallery.filterMode = dateMode;
                            gallery.filterStartDate = startFilterDate;
                            gallery.filterEndDate = endFilterDate;
                            // The gallery list is rebuilt right after the filter fields change, so
                            // the new date range takes effect before the views refresh below.
                            gallery.refreshList(true);
                            CameraAnalytics.INSTANCE.logEvent("cc_image_filter_date");
                        } else {
                            FilterMode filterMode1 = ((FilterView) this.payload).getFilterMode();
                            FilterMode fileTypeMode = FilterMode.FILTER_MODE_FILE_TYPE;
                            if (filterMode1 == fileTypeMode) {
                                FilterFileType fileTypeFilter = ((FilterView) this.payload).getFileTypeFilter();
                                GalleryManager gallery = GalleryManager.sInstance;
                                gallery.filterMode = fileTypeMode;
                                gallery.fileTypeFilter = fileTypeFilter;
                                gallery.refreshList(true);
                                CameraAnalytics analytics = CameraAnalytics.INSTANCE;
                                FirebaseAnalytics firebaseAnalytics = analytics.firebaseAnalytics;
                                if (analytics.loggingEnabled && fileTypeFilter != null) {
                                    // The file type event names follow the filter's ordinal: 0 for
                                    // still, 1 for movie, 2 for raw.
                                    int ordinal = fileTypeFilter.ordinal();
                                    if (ordinal != 0) {
                                        if (ordinal != 1) {
                                            if (ordinal == 2) {
                                                firebaseAnalytics.a(null, "cc_image_filter_raw");
                                            }
                                        } else {
                                            firebaseAnalytics.a(null, "cc_image_filter_movie");
                                        }
                                    } else {
                                        firebaseAnalytics.a(null, "cc_image_filter_still");
                                    }
                                }
                            }
                        }
                        // The activity's own views refresh after either mode. When a view is
                        // showing, the gallery list is rebuilt once more before that view redraws.
                        activity.refreshViews();
                        if (activity.showingView != null) {
                            GalleryManager.sInstance.refreshList(true);
                            activity.showingView.refresh(true);
                        }
                    }
                }
                this.payload = null;
                return false;
            }
            case 11: {
                ImageResizeType resizeNone = ImageResizeType.IMAGE_RESIZE_TYPE_NONE;
                ImageResizeType resizeOn = ImageResizeType.IMAGE_RESIZE_TYPE_ON;
                CCImageActivity activity = (CCImageActivity) this.owner;
                // Any result other than OK ends the pending operation and drops the options view,
                // so no resize starts.
                if (message.getResult() != DialogResult.OK) {
                    activity.finishOperation();
                    this.payload = null;
                } else {
                    AppPreferences preferences = AppPreferences.instance;
                    SharedPreferences.Editor editor = preferences.editor;
                    if (editor != null) {
                        // Turns off the flag that controls showing this save-option dialog.
                        editor.putBoolean("DISP_IMAGE_SAVE_OPTION_SETTING", false);
                        preferences.editor.commit();
                    }
                    // With the checkbox cleared, the stored resize type becomes SELECT. With it
                    // ticked, the resize switch picks ON or NONE. For example, checkbox off and
                    // switch on stores SELECT, yet startResize still gets ON.
                    preferences.setResizeType(!((SettingsScrollView) this.payload).getCheckBox().isChecked()
                            ? ImageResizeType.IMAGE_RESIZE_TYPE_SELECT
                            : ((SettingsScrollView) this.payload).getResizeSwitch().isChecked() ? resizeOn : resizeNone);
                    // 0 is View.VISIBLE. The transcode choice is saved only when the movie row was
                    // shown, which createDialog allows only for its listed models.
                    if (((SettingsScrollView) this.payload).getMovieView().getVisibility() == 0) {
                        boolean checked = ((SettingsScrollView) this.payload).getMovieSwitch().isChecked();
                        SharedPreferences.Editor editor1 = preferences.editor;
                        if (editor1 != null) {
                            editor1.putBoolean("IMAGE_SET_TRANSCODE_TYPE", checked);
                            preferences.editor.commit();
                        }
                    }
                    // The GPS switch on means keep location data, so its opposite is stored as
                    // delete-GPS.
                    preferences.setDeleteGpsInfo(!((SettingsScrollView) this.payload).getGpsSwitch().isChecked());
                    // The resize for this operation follows the switch alone, whatever the
                    // checkbox says. The OK path keeps payload.
                    ImageResizeType resizeType = ((SettingsScrollView) this.payload).getResizeSwitch().isChecked()
                            ? resizeOn : resizeNone;
                    activity.startResize(resizeType);
                }
                return true;
            }
            case 12: {
                CCInAppNoticeActivity activity = (CCInAppNoticeActivity) this.owner;
                if (message.getResult() == DialogResult.OK) {
                    EOSCore core = EOSCore.instance;
                    EOSCamera camera = core.camera;
                    // Any connected camera is disconnected before the notice URL from createDialog
                    // case 12 is opened.
                    if (camera != null && camera.connected) {
                        core.disconnectCamera(camera);
                    }
                    CCInAppNoticeActivity.openUrl(activity, (String) this.payload);
                }
                this.payload = null;
                return true;
            }
            case 13:
                if (message.getResult().equals(DialogResult.OK)) {
                    LiveStreamQuality selectedQuality = ((OrientationQualityView) this.payload).getSelectedQuality();
                    // The chosen quality is applied only while a BLE camera is being connected.
                    // Otherwise the selection is discarded with the view.
                    if (CameraConnectManager.instance.bleController.connectingCamera != null) {
                        CCLiveStreamActivity activity = (CCLiveStreamActivity) this.owner;
                        activity.selectedQuality = selectedQuality;
                        activity.updateQualityView(selectedQuality);
                    }
                }
                this.payload = null;
                return true;
            case 14:
                if (message.getResult().equals(DialogResult.OK)) {
                    CameraInfo cameraInfo = (CameraInfo) this.payload;
                    if (cameraInfo != null) {
                        CCAppSettingActivity activity = (CCAppSettingActivity) this.owner;
                        // The progress dialog is shown before the registration task starts on its
                        // own thread. The task gets the camera's model id, name, serial number and
                        // MAC address.
                        activity.showProgressDialog(R.string.str_livestream_processing);
                        // The callback reaches the activity through a WeakReference, so the
                        // background thread does not keep the activity strongly reachable after it
                        // closes.
                        WeakReference reference = new WeakReference<>(activity);
                        RenneRiaManager manager = RenneRiaManager.getInstance();
                        int modelId = cameraInfo.modelId;
                        String productName = cameraInfo.modelName;
                        String serialNumber = cameraInfo.serialNumber;
                        String macAddress = cameraInfo.macAddress;
                        ActivityCallback callback = new ActivityCallback(reference, 3);
                        new Thread(new LogTask(manager, macAddress, productName, serialNumber, callback, modelId)).start();
                    }
                }
                this.payload = null;
                return true;
            case 16:
                if (message.getResult().equals(DialogResult.OK)) {
                    // The selected item's value is the ThemeType that createDialog case 16
                    // attached: LIGHT or DARK.
                    ItemState selectItem = ((ActionSelectView) this.payload).getSelectItem();
                    if (selectItem != null) {
                        ThemeType themeType = (ThemeType) selectItem.value;
                        AppPreferences preferences = AppPreferences.instance;
                        SharedPreferences.Editor editor = preferences.editor;
                        if (editor != null) {
                            // Saved as the enum ordinal, and the same ordinal is read back through
                            // getThemeType when the dialog is built again.
                            editor.putInt("APP_LIGHT_DARK_THEME_TYPE_SELECT", themeType.ordinal());
                            preferences.editor.commit();
                        }
                        CameraAnalytics analytics = CameraAnalytics.INSTANCE;
                        if (analytics.loggingEnabled) {
                            String mode = String.valueOf(themeType);
                            if (themeType != null) {
                                // The theme's name goes into the event bundle under "mode". The
                                // setting view refreshes afterwards so the new selection shows.
                                Bundle bundle = ConnectivityCheck.buildBundle("mode", mode);
                                analytics.firebaseAnalytics.a(bundle, "cc_setting_appearance_change");
                            }
                        }
                        ((CCAppSettingView) this.owner).refresh();
                    }
                }
                this.payload = null;
                return true;
            default:
                // Ids without a branch here, such as 15 and 17, whose results are applied in
                // isEnabled, defer to the base handler.
                return super.handle(message);
        }
    }

    @Override
    public final Object createDialog(Message2 request) {
        // The fallback transcode setting, used in case 11 only when the preferences object is
        // null.
        boolean transcodeDefault = false;
        // Stays true unless case 0 receives a non-empty SSID, which makes the SSID field fixed.
        boolean isManualNetwork = true;
        CommonDialog dialog = null;
        switch (this.actionId) {
            case 0: {
                CCCameraWifiSettingActivity activity = (CCCameraWifiSettingActivity) this.owner;
                CCMessageParameter.id key = CCMessageParameter.id.MESSAGE_ANY_OBJECT;
                String ssid;
                // A non-String object, or none, leaves ssid null, and the user enters the network
                // by hand.
                if (request.getObject(key) instanceof String) {
                    ssid = (String) request.getObject(key);
                } else {
                    ssid = null;
                }
                if (ssid != null && !ssid.isEmpty()) {
                    isManualNetwork = false;
                }
                ArrayList savedNetworks;
                NetworkAuthMode authType;
                NetworkEncryptionMode encryptionType;
                ArrayList networkList;
                // For manual entry with scan results on hand, the first scanned pair provides the
                // default auth and encryption modes, and the whole list is passed to the view.
                // Otherwise the activity's current modes are used with no list.
                if (isManualNetwork && (savedNetworks = activity.scanResults) != null && !savedNetworks.isEmpty()) {
                    WifiSecurityPair pair = (WifiSecurityPair) activity.scanResults.get(0);
                    authType = pair.authType;
                    encryptionType = pair.encryptionType;
                    networkList = activity.scanResults;
                } else {
                    authType = activity.authMode;
                    encryptionType = activity.encryptionMode;
                    networkList = null;
                }
                WifiManualInputView inputView = new WifiManualInputView(activity, ssid, authType, encryptionType, networkList);
                this.payload = inputView;
                if (!isManualNetwork) {
                    // A scanned network keeps its SSID fixed
                    inputView.ssidInput.setInputType(0);
                    inputView.ssidInput.setBackground(null);
                }
                // The title is a string resource and the body is the input view, with OK and
                // Cancel buttons.
                CommonDialog newDialog = new CommonDialog(null);
                newDialog.showViewDialog(activity, (WifiManualInputView) this.payload,
                        activity.getResources().getString(R.string.str_camwifi_manual_input_network_title), null,
                        R.string.str_common_ok, R.string.str_common_cancel, true, false);
                return newDialog;
            }
            case 1: {
                Context context = (CCCameraWifiSettingActivity) this.owner;
                CCMessageParameter.id key = CCMessageParameter.id.MESSAGE_ANY_OBJECT;
                // Without a WifiScanResult no dialog is built and null is returned. When one is
                // present, the confirm text plus a blank line and the network's SSID form the
                // message.
                if (request.getObject(key) instanceof WifiScanResult) {
                    this.payload = (WifiScanResult) request.getObject(key);
                    String text = context.getString(R.string.str_camwifi_confirm_rewrite_already_set_wifi_message)
                            + "\n\n" + ((WifiScanResult) this.payload).ssid;
                    dialog = new CommonDialog(null);
                    dialog.showViewDialog(context, null, null, text, R.string.str_common_yes, R.string.str_common_no, true, false);
                }
                return dialog;
            }
            case 2: {
                // The URL that handle case 2 opens after disconnecting. A non-String object fails
                // this cast.
                this.payload = (String) request.getObject(CCMessageParameter.id.MESSAGE_ANY_OBJECT);
                CommonDialog newDialog = new CommonDialog(null);
                Context context = (CCLookFileSettingActivity) this.owner;
                newDialog.showViewDialog(context, null, null, context.getString(R.string.str_nordatra_disconnect_camera_for_web),
                        R.string.str_common_ok, R.string.str_common_cancel, true, false);
                return newDialog;
            }
            case 3: {
                CommonDialog newDialog = new CommonDialog(null);
                CCCaptureActivity captureActivity = ((CaptureSettingController) this.owner).captureActivity;
                FlashDetailSettingView settingView = new FlashDetailSettingView(captureActivity);
                // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height for the flash detail
                // view.
                settingView.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
                settingView.setStateCallback(new MultiHelper(28, this));
                newDialog.showDialog(captureActivity, 3, settingView, null, null, false, 0, 0, true, true);
                // Here payload holds the dialog itself rather than a content view, and handle case
                // 3 does not read it.
                this.payload = newDialog;
                return newDialog;
            }
            case 4: {
                Context context = (CCTopActivity) this.owner;
                // The dialog appears only when the request carries an Activity, which handle case
                // 4 uses for the permission request. Its single OK button is set by passing 0 as
                // the negative button.
                if (request.getActivity() instanceof Activity) {
                    this.payload = (Activity) request.getActivity();
                    dialog = new CommonDialog(null);
                    dialog.showViewDialog(context, null, null,
                            context.getString(R.string.str_external_imagecanon_link_introduction) + "\n\n"
                                    + context.getString(R.string.str_external_imagecanon_link_permission),
                            R.string.str_common_ok, 0, true, true);
                }
                return dialog;
            }
            case 5: {
                CCMessageParameter.id key = CCMessageParameter.id.MESSAGE_ANY_OBJECT;
                // payload changes only when the request carries an object, so a request without
                // one leaves the previous AppScreen in place for handle.
                if (request.getObject(key) != null) {
                    this.payload = (AppScreen) request.getObject(key);
                }
                CommonDialog newDialog = new CommonDialog(null);
                newDialog.showViewDialog((CCTopActivity) this.owner, null, null, request.getMessage(), R.string.str_common_ok,
                        R.string.str_common_cancel, true, true);
                return newDialog;
            }
            case 6: {
                CCMessageParameter.id key = CCMessageParameter.id.MESSAGE_ANY_OBJECT;
                // A request whose object is not a Runnable still shows the yes/no dialog.
                // Confirming then only disconnects the camera.
                if (request.getObject(key) instanceof Runnable) {
                    this.payload = (Runnable) request.getObject(key);
                }
                CommonDialog newDialog = new CommonDialog(null);
                newDialog.showViewDialog((CCTopActivity) this.owner, null, null, request.getMessage(), R.string.str_common_yes,
                        R.string.str_common_no, true, false);
                return newDialog;
            }
            case 7: {
                DownloadStateView view = (DownloadStateView) this.owner;
                // The selector is built from the owner view's context but shown on that view's
                // activity.
                ExternalAppSelectView selectView = new ExternalAppSelectView(view.getContext());
                this.payload = selectView;
                CommonDialog newDialog = new CommonDialog(null);
                newDialog.showViewDialog(view.activity, selectView, null, null, R.string.str_external_open_app,
                        R.string.str_common_cancel, false, true);
                return newDialog;
            }
            case 8: {
                CCGpsBleActivity activity = (CCGpsBleActivity) this.owner;
                Object object = request.getObject(CCMessageParameter.id.MESSAGE_ANY_OBJECT);
                ArrayList list;
                // The choices must arrive as an ArrayList. Otherwise no dialog is built and null
                // is returned. Title, message and button resources all come from the request.
                if (object instanceof ArrayList) {
                    list = (ArrayList) object;
                } else {
                    list = null;
                }
                if (list != null) {
                    ActionSelectView selectView = new ActionSelectView(activity, list, null);
                    this.payload = selectView;
                    dialog = new CommonDialog(null);
                    dialog.showViewDialog(activity, selectView, request.getTitle(), request.getMessage(),
                            request.getPositiveButtonRes(), request.getNegativeButtonRes(), true, false);
                }
                return dialog;
            }
            case 9: {
                CCImageActivity activity = (CCImageActivity) this.owner;
                SortSelectorView sortView = new SortSelectorView(activity);
                AppPreferences preferences = AppPreferences.instance;
                // The view is seeded with the saved sort and order types before its layout is
                // inflated. updateToggles and updateRadios below then show those values.
                sortView.infoType = preferences.getSortType();
                sortView.orderType = preferences.getOrderType();
                LayoutInflater.from(activity).inflate(R.layout.image_sort_view, sortView);
                sortView.descToggle = (ToggleButton) sortView.findViewById(R.id.image_sort_high_to_low);
                sortView.ascToggle = (ToggleButton) sortView.findViewById(R.id.image_sort_low_to_high);
                // Listener indices 0 and 1 handle the two order toggles, and 2 to 4 handle the
                // three sort-type radios.
                sortView.descToggle.setOnClickListener(new SortOptionClickListener(sortView, 0));
                sortView.ascToggle.setOnClickListener(new SortOptionClickListener(sortView, 1));
                sortView.filenameRadio = (RadioButton) sortView.findViewById(R.id.image_sort_type_folder_radio);
                sortView.dateRadio = (RadioButton) sortView.findViewById(R.id.image_sort_type_date_radio);
                sortView.fileSizeRadio = (RadioButton) sortView.findViewById(R.id.image_sort_type_rating_radio);
                sortView.filenameRadio.setOnClickListener(new SortOptionClickListener(sortView, 2));
                sortView.dateRadio.setOnClickListener(new SortOptionClickListener(sortView, 3));
                sortView.fileSizeRadio.setOnClickListener(new SortOptionClickListener(sortView, 4));
                EOSCamera camera = EOSCore.instance.camera;
                // 8 is View.GONE. The rating choice is hidden only when a connected camera does
                // not support the feature, and it stays visible when no camera is connected.
                if (camera != null && camera.connected && !camera.isFeatureSupported()) {
                    sortView.findViewById(R.id.rating_item).setVisibility(8);
                }
                sortView.updateToggles();
                sortView.updateRadios();
                this.payload = sortView;
                CommonDialog newDialog = new CommonDialog(null);
                newDialog.showViewDialog((CCImageActivity) this.owner, sortView, null, null, R.string.str_common_ok,
                        R.string.str_common_cancel, true, false);
                // Clears the dialog's owner reference after it has been shown.
                newDialog.owner = null;
                return newDialog;
            }
            case 10: {
                CommonDialog newDialog = new CommonDialog(null);
                CCImageActivity activity = (CCImageActivity) this.owner;
                FilterView filterView = new FilterView(activity);
                // Every new filter dialog starts in date mode with still images selected, not from
                // the gallery's current filter.
                filterView.filterMode = FilterMode.FILTER_MODE_DATE;
                filterView.fileTypeFilter = FilterFileType.FILTER_FILE_TYPE_STILL;
                filterView.datePickerDialog = null;
                // Keeps a copy of the current configuration, so the filter view works from a
                // snapshot that later changes to the shared resources object do not affect.
                filterView.lastConfiguration = new Configuration(filterView.getResources().getConfiguration());
                LayoutInflater.from(activity).inflate(R.layout.image_filter_view, filterView);
                filterView.fileTypeToggle = (ToggleButton) filterView.findViewById(R.id.image_filter_file_type_btn);
                filterView.dateToggle = (ToggleButton) filterView.findViewById(R.id.image_filter_date_btn);
                // Indices 0 and 1 switch between file-type and date modes. Indices 2 to 4 pick a
                // file type, and 5 and 6 open the start and end date pickers.
                filterView.fileTypeToggle.setOnClickListener(new FilterClickListener(filterView, 0));
                filterView.dateToggle.setOnClickListener(new FilterClickListener(filterView, 1));
                filterView.radioFileTypeImages = (RadioButton) filterView.findViewById(R.id.file_type_filter_still_radio);
                filterView.radioFileTypeMovies = (RadioButton) filterView.findViewById(R.id.file_type_movie_filter_radio);
                filterView.radioFileTypeAll = (RadioButton) filterView.findViewById(R.id.file_type_cr3_filter_radio);
                filterView.radioFileTypeImages.setOnClickListener(new FilterClickListener(filterView, 2));
                filterView.radioFileTypeMovies.setOnClickListener(new FilterClickListener(filterView, 3));
                EOSCamera camera = EOSCore.instance.camera;
                if (camera != null) {
                    // Only these models offer the CR3 filter
                    switch (camera.modelId) {
                        case -2147482591:
                        case -2147482588:
                        case -2147482584:
                        case -2147482573:
                        case -2147482571:
                        case -2147482570:
                        case -2147482569:
                        case -2147482544:
                        case -2147482541:
                        case -2147482524:
                        case -2147482523:
                        case -2147482520:
                        case -2147482496:
                        case -2147482495:
                        case -2147482489:
                        case -2147482475:
                        case -2147482474:
                        case -2147482473:
                        case -2147482472:
                        case -2147482346:
                        case -2147482345:
                        case -2147482344:
                        case -2147482301:
                        case 1042:
                        case 2052:
                        case 2053:
                        case 2056:
                        case 2065:
                        case 2066:
                        case 1073742360:
                        case 1073742375:
                            filterView.radioFileTypeAll.setOnClickListener(new FilterClickListener(filterView, 4));
                            break;
                        default:
                            // Models not listed, and the case with no camera, hide the third
                            // file-type choice, and its radio gets no listener.
                            filterView.findViewById(R.id.file_type_cr3_filter_item).setVisibility(8);
                            break;
                    }
                } else {
                    filterView.findViewById(R.id.file_type_cr3_filter_item).setVisibility(8);
                }
                ((ImageButton) filterView.findViewById(R.id.image_filter_start_date_btn))
                        .setOnClickListener(new FilterClickListener(filterView, 5));
                ((ImageButton) filterView.findViewById(R.id.image_filter_end_date_btn))
                        .setOnClickListener(new FilterClickListener(filterView, 6));
                Calendar calendar = Calendar.getInstance();
                // 1, 2 and 5 are Calendar.YEAR, MONTH (zero-based) and DAY_OF_MONTH, read in the
                // device's local zone before the zone changes.
                int year = calendar.get(1);
                int month = calendar.get(2);
                int day = calendar.get(5);
                // The local calendar date is rebuilt as a UTC day. Local day D becomes D 00:00:00
                // UTC to D 23:59:59 UTC. set() leaves milliseconds as they were, so they keep the
                // current time's millisecond value.
                calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
                calendar.set(year, month, day, 0, 0, 0);
                filterView.startDate = calendar.getTime();
                Calendar endCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                endCalendar.set(year, month, day, 23, 59, 59);
                filterView.endDate = endCalendar.getTime();
                ((TextView) filterView.findViewById(R.id.image_filter_message_text)).setText("");
                // The mode toggles, type radios and date labels are synced to the defaults set
                // above before the dialog opens.
                filterView.updateFilterModeViews();
                filterView.updateFileTypeRadios();
                filterView.updateDateLabels();
                this.payload = filterView;
                newDialog.showViewDialog(activity, filterView, null, null, R.string.str_common_ok, R.string.str_common_cancel,
                        true, false);
                return newDialog;
            }
            case 11: {
                EOSCamera camera = EOSCore.instance.camera;
                // The options dialog needs a connected camera. Without one, the operation is
                // finished and null is returned.
                if (camera != null && camera.connected) {
                    CCImageActivity activity = (CCImageActivity) this.owner;
                    SettingsScrollView optionView = new SettingsScrollView(activity, null, 0);
                    LayoutInflater.from(activity).inflate(R.layout.image_save_option_view, optionView);
                    optionView.setClickable(true);
                    optionView.resizeView = optionView.findViewById(R.id.option_item_resize_view);
                    optionView.movieView = optionView.findViewById(R.id.option_item_movie_view);
                    optionView.gpsView = optionView.findViewById(R.id.option_item_gps_view);
                    optionView.resizeSwitch = (Switch) optionView.findViewById(R.id.option_item_resize_switch);
                    optionView.movieSwitch = (Switch) optionView.findViewById(R.id.option_item_movie_switch);
                    optionView.gpsSwitch = (Switch) optionView.findViewById(R.id.option_item_gps_switch);
                    optionView.checkBox = (CheckBox) optionView.findViewById(R.id.option_item_resize_checkbox);
                    AppPreferences preferences = AppPreferences.instance;
                    // Ordinal 0 ticks both the switch and the checkbox, 1 only the checkbox, and 2
                    // only the switch. Other ordinals leave both off.
                    int ordinal = preferences.getResizeType().ordinal();
                    if (ordinal != 0) {
                        if (ordinal != 1) {
                            if (ordinal == 2) {
                                optionView.resizeSwitch.setChecked(true);
                            }
                        } else {
                            optionView.checkBox.setChecked(true);
                        }
                    } else {
                        optionView.resizeSwitch.setChecked(true);
                        optionView.checkBox.setChecked(true);
                    }
                    SharedPreferences prefs = preferences.preferences;
                    // When the key has never been saved the movie switch starts on. When the
                    // preferences object is null, transcodeDefault (false) is used.
                    if (prefs != null ? prefs.getBoolean("IMAGE_SET_TRANSCODE_TYPE", true) : transcodeDefault) {
                        optionView.movieSwitch.setChecked(true);
                    }
                    // GPS info is kept unless deletion is set, so the switch starts on when
                    // deletion is off.
                    if (!preferences.isDeleteGpsInfo()) {
                        optionView.gpsSwitch.setChecked(true);
                    }
                    this.payload = optionView;
                    // The movie option is only shown for these models
                    switch (camera.modelId) {
                        case -2147482591:
                        case -2147482573:
                        case -2147482571:
                        case -2147482570:
                        case -2147482569:
                        case -2147482544:
                        case -2147482541:
                        case -2147482524:
                        case -2147482523:
                        case -2147482520:
                        case -2147482496:
                        case -2147482495:
                        case -2147482489:
                        case -2147482479:
                        case -2147482473:
                        case -2147482472:
                        case -2147482346:
                        case -2147482301:
                        case 2052:
                        case 2053:
                        case 2056:
                        case 2065:
                        case 2066:
                            break;
                        default:
                            // Models outside the list hide the movie row, and handle then skips
                            // saving the transcode choice because that row is not visible.
                            optionView.getMovieView().setVisibility(8);
                            break;
                    }
                    dialog = new CommonDialog(null);
                    // The activity is shown here through its AppCompatActivity type; the dialog uses its
                    // resources for the title.
                    AppCompatActivity baseActivity = (CCImageActivity) this.owner;
                    // A single OK button, passed as 0 for the negative, so the dialog has no
                    // cancel. Cancelling by other means reaches handle's non-OK path, which
                    // finishes the operation.
                    dialog.showViewDialog(baseActivity, (SettingsScrollView) this.payload,
                            baseActivity.getResources().getString(R.string.str_image_save_setting), null,
                            R.string.str_common_ok, 0, true, true);
                } else {
                    CCImageActivity activity = (CCImageActivity) this.owner;
                    activity.finishOperation();
                }
                return dialog;
            }
            case 12: {
                // Same disconnect warning as case 2. The string stored here is the URL that handle
                // opens on OK.
                this.payload = (String) request.getObject(CCMessageParameter.id.MESSAGE_ANY_OBJECT);
                CommonDialog newDialog = new CommonDialog(null);
                Context context = (CCInAppNoticeActivity) this.owner;
                newDialog.showViewDialog(context, null, null, context.getString(R.string.str_nordatra_disconnect_camera_for_web),
                        R.string.str_common_ok, R.string.str_common_cancel, true, false);
                return newDialog;
            }
            case 13: {
                CCLiveStreamActivity activity = (CCLiveStreamActivity) this.owner;
                ArrayList qualityList = activity.qualityList;
                // A dialog is built only when there is at least one quality and a current
                // selection. Otherwise null is returned and nothing is shown.
                if (qualityList != null && !qualityList.isEmpty() && activity.selectedQuality != null) {
                    OrientationQualityView qualityView = new OrientationQualityView(activity, activity.qualityList,
                            activity.selectedQuality);
                    this.payload = qualityView;
                    dialog = new CommonDialog(null);
                    dialog.showViewDialog(activity, qualityView, null, null, R.string.str_common_ok, 0, true, false);
                }
                return dialog;
            }
            case 14: {
                CCMessageParameter.id key = CCMessageParameter.id.MESSAGE_ANY_OBJECT;
                // Only a CameraInfo object produces the yes/no registration dialog. It is stored
                // for handle to send to the registration task.
                if (request.getObject(key) instanceof CameraInfo) {
                    this.payload = (CameraInfo) request.getObject(key);
                    dialog = new CommonDialog(null);
                    dialog.showResDialog((CCAppSettingActivity) this.owner, 0, R.string.str_register_product_register_camera_renneria,
                            R.string.str_common_yes, R.string.str_common_no, false);
                }
                return dialog;
            }
            case 15: {
                CommonDialog newDialog = new CommonDialog(null);
                View settingView = (CCAppSettingView) this.owner;
                Context context = settingView.getContext();
                DeviceNameLayout nameLayout = new DeviceNameLayout(context);
                LayoutInflater.from(context).inflate(R.layout.setting_device_name, nameLayout);
                // "input_method" is Context.INPUT_METHOD_SERVICE. The layout keeps the manager for
                // its own use.
                nameLayout.inputMethodManager = (InputMethodManager) context.getSystemService("input_method");
                TextView nameEdit = (EditText) nameLayout.findViewById(R.id.setting_dev_name_edit);
                // 1 is InputType.TYPE_CLASS_TEXT and 6 is EditorInfo.IME_ACTION_DONE. The length
                // filter caps input at 16 characters, and the layout's own filter runs first.
                nameEdit.setInputType(1);
                nameEdit.setImeOptions(6);
                nameEdit.setFilters(new InputFilter[]{new DeviceNameFilter(nameLayout), new InputFilter.LengthFilter(16)});
                AppPreferences preferences = AppPreferences.instance;
                nameEdit.setText(preferences.getSmartDeviceName());
                nameEdit.setOnEditorActionListener(new ImeDoneListener(nameLayout, 1));
                this.payload = nameLayout;
                // The field and the layout both start from the stored device name. isEnabled later
                // saves the layout's getDeviceName value, not the raw field text.
                nameLayout.setDeviceName(preferences.getSmartDeviceName());
                newDialog.showViewDialog(settingView.getContext(), (DeviceNameLayout) this.payload, null, null,
                        R.string.str_common_ok, R.string.str_common_cancel, true, false);
                return newDialog;
            }
            case 16: {
                View settingView = (CCAppSettingView) this.owner;
                Context context = settingView.getContext();
                // No dialog is built when the view has no context, and null is returned.
                if (context != null) {
                    dialog = new CommonDialog(null);
                    int ordinal = AppPreferences.instance.getThemeType().ordinal();
                    boolean lightChecked = true;
                    boolean darkChecked;
                    // Ordinal 0 ticks Light, 1 ticks Dark, and any other ordinal leaves both
                    // unticked.
                    if (ordinal != 0) {
                        if (ordinal != 1) {
                            darkChecked = false;
                            lightChecked = false;
                        } else {
                            darkChecked = true;
                            lightChecked = false;
                        }
                    } else {
                        darkChecked = false;
                    }
                    ArrayList list = new ArrayList<>();
                    list.add(new ItemState(settingView.getResources()
                            .getString(R.string.str_appset_item_light_dark_mode_light), lightChecked, ThemeType.LIGHT));
                    list.add(new ItemState(settingView.getResources()
                            .getString(R.string.str_appset_item_light_dark_mode_dark), darkChecked, ThemeType.DARK));
                    View selectView = new ActionSelectView(context, list, new GpsSettingsHandler());
                    this.payload = selectView;
                    TextView descriptionView = (TextView) selectView.findViewById(R.id.description_text_view);
                    // The description line is shown (0 is View.VISIBLE) only if the select view's
                    // layout contains that text view.
                    if (descriptionView != null) {
                        descriptionView.setText(R.string.str_appset_item_light_dark_mode_description);
                        descriptionView.setVisibility(0);
                    }
                    String title = settingView.getResources().getString(R.string.str_appset_item_light_dark_mode);
                    dialog.showViewDialog(context, (ActionSelectView) this.payload, title, null,
                            R.string.str_common_ok, R.string.str_common_cancel, true, false);
                }
                return dialog;
            }
            default: {
                CommonDialog newDialog = new CommonDialog(null);
                View settingView = (CCAppSettingView) this.owner;
                // Every id not listed above, 17 included, gets the debug connection-history layout
                // that isEnabled case 17 validates.
                this.payload = new ConnectSettingLayout(settingView.getContext());
                newDialog.showViewDialog(settingView.getContext(), (ConnectSettingLayout) this.payload, null, null,
                        R.string.str_common_ok, R.string.str_common_cancel, true, false);
                return newDialog;
            }
        }
    }

    @Override
    public boolean isEnabled(Message2 response) {
        switch (actionId) {
            case 0:
                if (response.getResult() == DialogResult.OK) {
                    WifiManualInputView inputView = (WifiManualInputView) this.payload;
                    if (inputView != null) {
                        String ssidName = inputView.getSsidName();
                        String password = inputView.getPassword();
                        boolean verify = false;
                        int errorRes;
                        // Rules in order: an empty SSID is rejected, then one longer than 32
                        // characters, then a non-empty password longer than 127. An empty password
                        // is rejected unless auth is OPEN or INVALID. For example, a 33-character
                        // SSID gets the length message.
                        if (ssidName != null && !ssidName.isEmpty()) {
                            if (ssidName.length() > 32) {
                                errorRes = R.string.str_camwifi_warning_limit_length_ssid_message;
                            } else if (password != null && !password.isEmpty()) {
                                if (password.length() > 127) {
                                    errorRes = R.string.str_camwifi_warning_limit_length_pass_message;
                                } else {
                                    errorRes = 0;
                                }
                            } else {
                                NetworkAuthMode authType = inputView.authenticationType;
                                if (authType != NetworkAuthMode.NETWORK_AUTHENTICATION_OPEN
                                        && authType != NetworkAuthMode.NETWORK_AUTHENTICATION_INVALID) {
                                    errorRes = R.string.str_camwifi_warning_not_input_pass_message;
                                } else {
                                    errorRes = 0;
                                }
                            }
                        } else {
                            errorRes = R.string.str_camwifi_warning_not_input_ssid_message;
                        }
                        TextView errorView = (TextView) inputView.findViewById(R.id.camera_wifi_error_message);
                        // A failure shows its message. Success only clears the text and leaves the
                        // view's visibility as it was.
                        if (errorRes != 0) {
                            errorView.setText(errorRes);
                            errorView.setVisibility(0);
                        } else {
                            errorView.setText(null);
                        }
                        if (errorRes != 0) {
                            return verify;
                        }
                    }
                }
                return true;
            case 3: {
                // Runs for any result. The flash dialog is held while the shutter awaits a
                // response or its delay timer is running. With no shutter controller, the response
                // is accepted.
                ShutterController shutterController = ShutterController.instance;
                if (shutterController != null) {
                    boolean awaiting = shutterController.awaitingResponse;
                    boolean verify = false;
                    if (awaiting) {
                        return verify;
                    }
                    TimeoutTimer timeoutTimer = shutterController.delayTimer;
                    if (timeoutTimer != null ? timeoutTimer.isRunning() : false) {
                        return verify;
                    }
                }
                return true;
            }
            case 7:
                if (response.getResult() == DialogResult.OK) {
                    ExternalAppInfo info = ((ExternalAppSelectView) this.payload).getSelectItemInfo();
                    // OK with nothing selected is refused. Otherwise the chosen app's selection
                    // count is incremented before handle runs the link.
                    if (info == null) {
                        return false;
                    }
                    ExternalAppLinkManager.getInstance();
                    ExternalAppLinkManager.incrementSelectCount(info);
                }
                return true;
            case 10:
                if (response.getResult() == DialogResult.OK) {
                    FilterView filterView = (FilterView) this.payload;
                    if (filterView != null && filterView.getFilterMode() == FilterMode.FILTER_MODE_DATE) {
                        FilterView dateView = (FilterView) this.payload;
                        // In date mode the end must fall strictly after the start. Equal times are
                        // refused, while the default whole-day range passes.
                        if (!dateView.endDate.after(dateView.startDate)) {
                            return false;
                        }
                    }
                }
                return true;
            case 15: {
                CCAppSettingView settingView = (CCAppSettingView) response.getView();
                boolean verify = true;
                if (settingView != null && response.getResult().equals(DialogResult.OK)) {
                    View nameLayout = (DeviceNameLayout) this.payload;
                    String deviceName = ((EditText) nameLayout.findViewById(R.id.setting_dev_name_edit)).getText().toString();
                    // The name must be non-empty, made only of printable ASCII (U+0020 to U+007E),
                    // and at most 16 characters. For example, "Cam 1" passes. A name failing these
                    // checks is refused with no message.
                    if (deviceName != null && deviceName.length() != 0
                            && (deviceName.length() < 1 || deviceName.matches("^[\\u0020-\\u007E]+$") && deviceName.length() <= 16)) {
                        // A name starting with a space or symbol, such as " cam", is refused and
                        // the naming rule is shown.
                        if (deviceName.substring(0, 1).matches("^[a-zA-Z0-9]+$")) {
                            String newName = ((DeviceNameLayout) this.payload).getDeviceName();
                            // On success the name goes to EOSCore and the preferences, and the
                            // setting view refreshes while the dialog is accepted.
                            EOSCore.instance.setNickName(newName);
                            AppPreferences preferences = AppPreferences.instance;
                            SharedPreferences.Editor editor = preferences.editor;
                            if (editor != null) {
                                editor.putString("APP_SET_SMART_DEVICE_NAME", newName);
                                preferences.editor.commit();
                            }
                            settingView.refresh();
                            return verify;
                        }
                        ((TextView) nameLayout.findViewById(R.id.setting_dev_info_text))
                                .setText(nameLayout.getResources().getText(R.string.str_appset_smartphone_name_rule));
                    }
                    verify = false;
                }
                return verify;
            }
            case 17: {
                CCAppSettingView settingView = (CCAppSettingView) response.getView();
                boolean verify = true;
                if (settingView != null && response.getResult().equals(DialogResult.OK)) {
                    View layout = (ConnectSettingLayout) this.payload;
                    String selectedItem = (String) ((Spinner) layout.findViewById(R.id.setting_model_spinner))
                            .getSelectedItem();
                    // The spinner's model name must be printable ASCII and start with a letter or
                    // digit. Otherwise the naming rule text is shown.
                    if (selectedItem != null && selectedItem.length() != 0
                            && (selectedItem.length() < 1 || selectedItem.matches("^[\\u0020-\\u007E]+$"))) {
                        if (!selectedItem.substring(0, 1).matches("^[a-zA-Z0-9]+$")) {
                            ((TextView) layout.findViewById(R.id.setting_model_info_text))
                                    .setText(layout.getResources().getText(R.string.str_appset_smartphone_name_rule));
                        } else {
                            EditText majorEdit = (EditText) layout.findViewById(R.id.setting_major_version_edit);
                            EditText minorEdit = (EditText) layout.findViewById(R.id.setting_minor_version_edit);
                            EditText maintenanceEdit = (EditText) layout.findViewById(R.id.setting_maintenance_version_edit);
                            // All three version fields must be non-empty, and at least one
                            // connection type must be on. Each failure writes its own fixed text
                            // into the info line and refuses the response.
                            if (majorEdit.getText().toString().length() != 0 && minorEdit.getText().toString().length() != 0
                                    && maintenanceEdit.getText().toString().length() != 0) {
                                View switchLayout = (ConnectSettingLayout) this.payload;
                                CompoundButton nfcSwitch = (Switch) switchLayout.findViewById(R.id.setting_nfc_switch);
                                CompoundButton bleSwitch = (Switch) switchLayout.findViewById(R.id.setting_ble_switch);
                                CompoundButton usbSwitch = (Switch) switchLayout.findViewById(R.id.setting_usb_switch);
                                CompoundButton wifiSwitch = (Switch) switchLayout.findViewById(R.id.setting_manual_wifi_switch);
                                if (nfcSwitch.isChecked() || bleSwitch.isChecked() || usbSwitch.isChecked()
                                        || wifiSwitch.isChecked()) {
                                    // Adds a debug connection history entry from the entered values
                                    ConnectSettingLayout connectLayout = (ConnectSettingLayout) this.payload;
                                    Spinner modelSpinner = (Spinner) connectLayout.findViewById(R.id.setting_model_spinner);
                                    String modelName = (String) modelSpinner.getSelectedItem();
                                    // The spinner position indexes historyIds, so the spinner's
                                    // entries and that list must line up one to one. The device
                                    // model id is derived from the chosen id.
                                    int modelId = (Integer) connectLayout.historyIds.get(modelSpinner.getSelectedItemPosition());
                                    int deviceModelId = EOSCore.getDeviceModelId(modelId);
                                    String nickname = ((EditText) connectLayout.findViewById(R.id.setting_nickname_edit)).getText()
                                            .toString();
                                    EditText majorText = (EditText) connectLayout.findViewById(R.id.setting_major_version_edit);
                                    EditText minorText = (EditText) connectLayout.findViewById(R.id.setting_minor_version_edit);
                                    EditText maintenanceText = (EditText) connectLayout.findViewById(R.id.setting_maintenance_version_edit);
                                    // The three fields are joined with dots. For example, 1, 2 and
                                    // 0 give "1.2.0".
                                    String version = majorText.getText().toString() + "." + minorText.getText().toString() + "."
                                            + maintenanceText.getText().toString();
                                    String randomMacAddress = connectLayout.getRandomMacAddress();
                                    String randomSerialNumber = connectLayout.getRandomSerialNumber();
                                    boolean nfcChecked = ((Switch) connectLayout.findViewById(R.id.setting_nfc_switch))
                                            .isChecked();
                                    boolean bleChecked = ((Switch) connectLayout.findViewById(R.id.setting_ble_switch))
                                            .isChecked();
                                    boolean usbChecked = ((Switch) connectLayout.findViewById(R.id.setting_usb_switch))
                                            .isChecked();
                                    boolean wifiChecked = ((Switch) connectLayout.findViewById(R.id.setting_manual_wifi_switch))
                                            .isChecked();
                                    // Adds or updates a history entry with a random MAC address
                                    // and serial number, the current time and the fixed network
                                    // name "debug-AP". Then the response is accepted.
                                    ConnectHistory.instance.addOrUpdate(ConnectHistory.create(modelName, nickname, randomMacAddress,
                                            randomSerialNumber, nfcChecked, bleChecked, usbChecked, wifiChecked, new Date(), 1,
                                            deviceModelId, modelId, "debug-AP", version, null, null, null, null, false, false));
                                    return verify;
                                }
                                ((TextView) switchLayout.findViewById(R.id.setting_model_info_text))
                                        .setText("\u63a5\u7d9a\u65b9\u5f0f\u3092\uff11\u3064\u4ee5\u4e0a\u9078\u629e\u3057\u3066\u304f\u3060\u3055\u3044");
                            } else {
                                ((TextView) layout.findViewById(R.id.setting_model_info_text))
                                        .setText("\u30d0\u30fc\u30b8\u30e7\u30f3\u3092\u5165\u529b\u3057\u3066\u304f\u3060\u3055\u3044");
                            }
                        }
                    }
                    verify = false;
                }
                return verify;
            }
            default:
                return super.isEnabled(response);
        }
    }

    /**
     * Takes an activity as owner with the arguments in the other order. payload keeps its default
     * null.
     */
    public ActionHandler(AppCompatActivity activity, int actionId) {
        this.actionId = actionId;
        this.owner = activity;
    }
}
