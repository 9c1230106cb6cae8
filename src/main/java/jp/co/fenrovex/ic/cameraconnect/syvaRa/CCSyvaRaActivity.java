/*
 * Runs a step-by-step camera connection guide inside one activity. showStep builds a view for each
 * GuideStep, pushes it onto viewStack over contentLayout, and popGuideView unwinds the stack. The
 * launch-mode and camera-info intent extras decide where the guide starts: model selection,
 * reconnect-type selection or pre-completion. startConnectType then picks a transport, the guide
 * checks permissions and system radios, and configureServices switches the connection manager's
 * BLE, USB, Wi-Fi and auto-connect services. Event-bus events arrive in onCameraEvent and move the
 * guide to PRE_COMPLETED and COMPLETED, where analytics are logged and product registration may be
 * offered, while shared fields such as connectType, cameraModelId, isReconnect and currentStep
 * carry state between dialogs, callbacks and lifecycle methods.
 */
package jp.co.fenrovex.ic.cameraconnect.syvaRa;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.emoji2.text.s_2;

import com.fenrovex.eos.AsyncResult;
import com.fenrovex.eos.BleConnection2;
import com.fenrovex.eos.CameraEventListener2;
import com.fenrovex.eos.CameraEventTask2;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EventBus;
import com.fenrovex.eos.EventType;


import app.analytics.ConnectivityCheck;

import app.cyrerel.CyreRelDialogFactory;


import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;
import jp.co.fenrovex.ic.cameraconnect.common.CameraHelper;
import jp.co.fenrovex.ic.cameraconnect.common.ViewInsetsListener;

import androidx.core.content.ContextCompat;

import app.renneria.RenneRiaManager;

import app.syvara.SelectCameraView;
import app.syvara.ConnectTypeView;
import app.syvara.DetailsCallback;
import app.syvara.SsidTitleView;
import app.syvara.DeletedCameraTask;
import app.syvara.ReconnectMode;
import app.syvara.GuideStep;
import app.syvara.ConnectionType;
import app.syvara.GuideClickListener;
import app.syvara.GuideMessageLayout;
import app.syvara.SimpleGuideClickListener;
import app.syvara.PermissionCheckView;
import app.syvara.CameraOperateView;
import app.syvara.SimpleGuideView;
import app.syvara.SyvaRaActionHandler;
import app.syvara.SyvaRaMessageHandler;
import app.syvara.SyvaRaClickListener;
import app.syvara.SyvaRaNavigator;
import app.syvara.ProductRegisterCallback;

import app.connect.CameraConnectController;
import app.connect.ConnectionHandoverView;
import app.connect.WifiConnectController;
import app.connect.WifiConnectionManager;
import app.connect.CameraConnectManager;
import app.connect.CameraInfo;

import androidx.core.graphics.Insets;
import androidx.constraintlayout.widget.ConstraintSet;

import app.analytics2.CameraAnalytics;


import app.core.message.MessageId;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessagePriority;
import app.core.message.Message2;
import app.image.TaskHolder;
import app.camera.ui.RemoteWorker;
import app.libversion.MultiHelper;
import app.gpslog.CallbackHolder;
import callback.DefaultSelectCallback;
import app.gpslog2.GpsLogManager;
import model.CameraModelTable;
import app.util.StringUtil;
import app.util.EventCodeMapper;

/**
 * Implements CameraEventListener2 so the event bus, registered in onCreate, can deliver core and
 * camera events to onCameraEvent.
 */
public class CCSyvaRaActivity extends AppCompatActivity
        implements CameraEventListener2 {

    /**
     * Product id value meaning the launch CameraInfo supplied none; onCreate then resolves a
     * product id from the model id instead.
     */
    public static final int DEFAULT_INT = 0;

    /**
     * Stack of step views with the visible one at the head: showStep pushes, popGuideView pops,
     * and every pushed view is tagged with its GuideStep. Its size also decides whether the back
     * button shows.
     */
    public final ArrayDeque<View> viewStack = new ArrayDeque<View>();

    /**
     * Kept after onNewIntent only when the handover returned code 1; any other result clears it.
     */
    public ConnectionHandoverView requestHandler;
    /**
     * Created on demand by onCameraEvent for detected pairing cameras; reset on pause or a new
     * intent while its state is 2.
     */
    public WifiConnectController pairingHelper = null;
    /**
     * Created on demand by onCameraEvent for pairable BLE cameras; terminated on pause or a new
     * intent while its connect step is 2.
     */
    public CameraConnectController connectHelper = null;

    /**
     * Set from the SYVARA_LAUNCH_MODE extra and left at NORMAL when the extra is absent.
     */
    public ReconnectMode launchMode = ReconnectMode.NORMAL;
    /**
     * Mirrors the step on top of viewStack; showStep ignores a request for the step already
     * current.
     */
    public GuideStep currentStep = GuideStep.NONE;

    /**
     * Non-cancellable wait dialog shown by PRE_COMPLETED in CONNECTED launches; dismissed in
     * COMPLETED or onDestroy.
     */
    public Dialog waitDialog;

    // Shared state across dialog callbacks
    public Integer cameraModelId = null;
    /**
     * Null until a transport is chosen, and set back to null whenever SELECT_CONNECT_TYPE is
     * shown.
     */
    public ConnectionType connectType = null;
    public boolean isReconnect = false;
    public Integer productId = null;
    /**
     * Set for a new BLE connection to model -2147482479; read when the completion view's buttons
     * are configured.
     */
    public boolean showCameraWifiSetting = false;
    /**
     * True while PRE_COMPLETED waits for camera event 37; cleared once that event completes the
     * guide.
     */
    public boolean waitingForCameraConnect = false;
    /**
     * Transports the stored camera info allows; filled only in RECONNECT launches and read by the
     * SELECT_RECONNECT_TYPE step.
     */
    public HashSet availableConnectTypes = null;

    public Button backButton;
    public Button closeButton;
    public ConstraintLayout contentLayout;
    public View htmlFrameView;
    public WebView webView;
    public TextView htmlTitleText;

    /**
     * MAC address of the camera being reconnected; event 11 in onCameraEvent compares it with
     * masked BLE addresses.
     */
    public String targetMacAddress = null;

    // State fields
    public boolean isResumed = false;
    /**
     * When false, onNewIntent ignores incoming intents; configureServices and the
     * SELECT_CONNECT_TYPE step toggle it.
     */
    public boolean acceptingIntents = true;
    /**
     * BLE connection of the camera being connected, taken from the CONNECTED launch or from event
     * 11; supplies completion details and the result in finishWithResult.
     */
    public BleConnection2 connectingCamera = null;

    // Notification observers
    public final s_2 connectionInfoNotifier = new s_2(19);
    public final s_2 bleReconnectErrorNotifier = new s_2(19);
    public final s_2 reconnectErrorNotifier = new s_2(19);
    public final s_2 bleDeletedCameraNotifier = new s_2(19);

    /**
     * System-bar insets applied as padding on API 35 and later; starts as Insets.NONE.
     */
    public Insets viewInsets = Insets.NONE;


    // ==========================================================================
    // Static utility methods
    // ==========================================================================

    public static void showHtmlGuide(CCSyvaRaActivity activity) {
        if (activity.connectType == null) {
            return;
        }
        int modelId = activity.cameraModelId;
        ConnectionType type = activity.connectType;
        boolean reconnect = activity.isReconnect;
        String url = "file:///android_asset/html/" + CameraHelper.getLanguageFolder() + "/connect_guide";
        // Picks a model-group suffix; unlisted ids add none, leaving only the transport part after
        // connect_guide. Several groups also depend on the transport, e.g. model -2147482496 gets
        // _2019 over USB, _2022wpa over Wi-Fi and _2022 for BLE or NFC.
        switch (modelId) {
            case -2147482999:
            case -2147482750:
            case -2147482623:
                url = StringUtil.concat(url, "_2016dsfu");
                break;
            case -2147482878:
            case -2147482843:
            case -2147482795:
            case -2147482590:
                url = StringUtil.concat(url, "_2012ds");
                break;
            case -2147482840:
                url = StringUtil.concat(url, "_2016pro");
                break;
            case -2147482809:
            case -2147482733:
            case -2147482620:
            case -2147482574:
                url = StringUtil.concat(url, "_2015ds");
                break;
            case -2147482807:
                url = StringUtil.concat(url, "_2016dsha");
                break;
            case -2147482800:
                url = StringUtil.concat(url, "_2016ds");
                break;
            case -2147482619:
            case -2147482618:
            case -2147482616:
            case -2147482601:
            case -2147482588:
            case -2147482573:
            case 1042:
            case 2049:
            case 2052:
            case 2053:
                url = StringUtil.concat(url, "_2017ds");
                break;
            case -2147482591:
            case -2147482571:
            case -2147482570:
            case -2147482569:
            case -2147482541:
            case -2147482520:
            case -2147482472:
            case 2065:
            case 2066:
            case 1073742360:
                url = StringUtil.concat(url, "_2019");
                break;
            case -2147482584:
            case -2147482544:
                url = StringUtil.concat(url, "_2020pro");
                break;
            case -2147482524:
            case -2147482523:
                if (type == ConnectionType.WIFI) {
                    url = StringUtil.concat(url, "_2019wpa");
                    break;
                }
                url = StringUtil.concat(url, "_2019");
                break;
            case -2147482521:
                url = StringUtil.concat(url, "_2020zoom");
                break;
            case -2147482496:
            case -2147482489:
                if (type == ConnectionType.USB) {
                    url = StringUtil.concat(url, "_2019");
                    break;
                }
                if (type == ConnectionType.WIFI) {
                    url = StringUtil.concat(url, "_2022wpa");
                    break;
                }
                url = StringUtil.concat(url, "_2022");
                break;
            case -2147482495:
                if (type == ConnectionType.USB) {
                    url = StringUtil.concat(url, "_2019");
                    break;
                }
                url = StringUtil.concat(url, "_2022");
                break;
            case -2147482479:
                url = StringUtil.concat(url, "_2022z");
                break;
            case -2147482475:
            case -2147482474:
                if (type == ConnectionType.USB) {
                    url = StringUtil.concat(url, "_2024");
                    break;
                }
                url = StringUtil.concat(url, "_2024pro");
                break;
            case -2147482473:
                if (type == ConnectionType.USB) {
                    url = StringUtil.concat(url, "_2024");
                    break;
                }
                if (type == ConnectionType.WIFI) {
                    url = StringUtil.concat(url, "_2022wpa");
                    break;
                }
                url = StringUtil.concat(url, "_2022");
                break;
            case -2147482346:
            case -2147482345:
            case -2147482344:
            case -2147482301:
            case 1073742375:
                if (type == ConnectionType.USB) {
                    url = StringUtil.concat(url, "_2024");
                    break;
                }
                url = StringUtil.concat(url, "_2022");
                break;
            case 2056:
                url = StringUtil.concat(url, "_2019btn");
                break;
            case 53870592:
            case 54001664:
            case 54067200:
            case 54525952:
            case 54657024:
            case 54788096:
            case 54919168:
            case 54984704:
            case 55115776:
            case 55836672:
            case 55902208:
            case 56098816:
            case 56164352:
            case 56623104:
            case 56688640:
            case 56885248:
            case 57016320:
            case 57081856:
            case 57671680:
            case 57933824:
            case 57999360:
            case 58195968:
            case 58261504:
            case 58720256:
            case 58851328:
            case 58916864:
            case 58982400:
            case 59047936:
            case 59244544:
            case 59965440:
            case 60096512:
                url = StringUtil.concat(url, "_2012dc");
                break;
            case 60030976:
            case 60227584:
            case 60293120:
            case 60358656:
            case 60358657:
            case 67174400:
            case 67239936:
            case 67305472:
            case 67436544:
            case 67502080:
            case 67567616:
            case 68157440:
            case 68419584:
            case 68550656:
            case 68616192:
            case 68681728:
                url = StringUtil.concat(url, "_2016dc");
                break;
            case 1074258372:
                url = StringUtil.concat(url, "_2017dv");
                break;
            default:
                break;
        }
        // The transport part follows the model suffix; USB reads _usb_android rather than _usb.
        switch (type) {
            case BLE:
                url = StringUtil.concat(url, "_ble");
                break;
            case USB:
                url = StringUtil.concat(url, "_usb_android");
                break;
            case WIFI:
                url = StringUtil.concat(url, "_wifi");
                break;
            case NFC:
                url = StringUtil.concat(url, "_nfc");
                break;
        }
        // Only Wi-Fi and BLE guides, for any model except 1074258372, get a _new or _reconnect
        // part before .html; USB, NFC and that model use one page for both cases. Example: model
        // 1074258372 over Wi-Fi ends in connect_guide_2017dv_wifi.html.
        String htmlUrl = modelId != 1074258372 && type != ConnectionType.USB && type != ConnectionType.NFC
                ? StringUtil.concat(reconnect ? StringUtil.concat(url, "_reconnect") : StringUtil.concat(url, "_new"), ".html")
                : StringUtil.concat(url, ".html");
        activity.webView.loadUrl(htmlUrl);
        // The title comes from getInstructionResId, which returns a real resource here because
        // connectType was checked for null at the top.
        activity.htmlTitleText.setText(getInstructionResId(activity.connectType, activity.isReconnect));
        // On API 35 and later the stored viewInsets become padding: the top inset on the
        // navigation view and the bottom inset on the frame, so guide content is not drawn under
        // the system bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            View naviView = activity.findViewById(R.id.syvara_html_frame_navi_view);
            View frameView = activity.findViewById(R.id.syvara_html_frame_view);
            naviView.setPadding(0, activity.viewInsets.top, 0, 0);
            frameView.findViewById(R.id.syvara_html_frame_view)
                    .setPadding(0, 0, 0, activity.viewInsets.bottom);
        }
        activity.htmlFrameView.setVisibility(View.VISIBLE);
        // Starts one full own-height below its resting place and rises into place over 500 ms with
        // deceleration; hideGuideView plays the reverse movement.
        Animation animation = new TranslateAnimation(Animation.ABSOLUTE, 0.0F, Animation.ABSOLUTE, 0.0F,
                Animation.RELATIVE_TO_SELF, 1.0F, Animation.RELATIVE_TO_SELF, 0.0F);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setDuration(500L);
        activity.htmlFrameView.startAnimation(animation);
        CameraAnalytics analytics = CameraAnalytics.INSTANCE;
        boolean reconnectFlag = activity.isReconnect;
        Integer analyticsProductId = activity.productId;
        ConnectionType analyticsType = activity.connectType;
        // An event is logged only when logging is on and both product id and transport are known.
        // The product id is formatted as lower-case hex, e.g. 4660 becomes 0x1234, and the
        // assignment inside the call also stores that string in the analytics object's productId
        // field.
        if (analytics.loggingEnabled && analyticsProductId != null && analyticsType != null) {
            String eventName = reconnectFlag ? "cc_guide_v3_html_reconnect" : "cc_guide_v3_html_new";
            Bundle bundle = new Bundle();
            bundle.putString("input_product_id", analytics.productId = String.format("0x%x", analyticsProductId));
            bundle.putString("type", analyticsType.name());
            analytics.firebaseAnalytics.a(bundle, eventName);
        }
    }

    /**
     * Chooses the first guide step for a transport. A new BLE connection to a model CameraHelper
     * reports as supported goes to GUIDE_BLE_DETAIL unless the model is one of the sixteen ids
     * listed below; those, reconnects and unsupported models use plain GUIDE_BLE. USB and NFC map
     * straight to their guides, and Wi-Fi or any other value to GUIDE_WIFI_CAMERA.
     */
    public static GuideStep getGuideStep(ConnectionType connectType, int modelID, boolean isReconnect) {
        switch (connectType) {
            case BLE:
                // The same sixteen ids leave useDetailGuide false in showStep's
                // SELECT_CONNECT_TYPE case, so both places use one exemption list.
                if (!isReconnect && CameraHelper.isSupportedCamera(modelID)) {
                    switch (modelID) {
                        case -2147482619:
                        case -2147482618:
                        case -2147482616:
                        case -2147482601:
                        case -2147482588:
                        case -2147482573:
                        case 1042:
                        case 2049:
                        case 2052:
                        case 2053:
                        case 60030976:
                        case 60293120:
                        case 67567616:
                        case 68157440:
                        case 68616192:
                        case 68681728:
                            break;
                        default:
                            return GuideStep.GUIDE_BLE_DETAIL;
                    }
                }
                return GuideStep.GUIDE_BLE;

            case USB:
                return GuideStep.GUIDE_USB;

            case NFC:
                return GuideStep.GUIDE_NFC;

            default:
                return GuideStep.GUIDE_WIFI_CAMERA;
        }
    }

    /**
     * Maps a transport to the instruction string shown under a guide. Wi-Fi and new BLE
     * connections get the general camera instruction; BLE reconnects, USB and NFC get the
     * troubleshooting text. Null or an unlisted value gives 0, so callers that pass the result to
     * setText need a non-null, listed transport.
     */
    public static int getInstructionResId(ConnectionType connectType, boolean isReconnect) {
        if (connectType == null) {
            return 0;
        }
        switch (connectType) {
            case WIFI:
                return R.string.str_common_camera_instruction;
            case BLE:
                if (!isReconnect) {
                    // 新規接続のときだけ表示
                    return R.string.str_common_camera_instruction;
                }
                return R.string.str_syvara_troubleshoot_instruction;
            case USB:
            case NFC:
                return R.string.str_syvara_troubleshoot_instruction;
            default:
                return 0;
        }
    }


    // ==========================================================================
    // Lifecycle
    // ==========================================================================

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Builds the shell views, reads the launch mode to show the first step, and only then
        // registers the insets listener, the notification handlers and the event-bus listeners. As
        // a result, no event reaches onCameraEvent before the first step exists.
        super.onCreate(savedInstanceState);

        // Register back press callback
        getOnBackPressedDispatcher().addCallback(this, backPressCallback);

        setContentView(R.layout.syvara_activity);

        closeButton = (Button) findViewById(R.id.syvara_close_button);
        backButton = (Button) findViewById(R.id.syvara_back_button);
        contentLayout = (ConstraintLayout) findViewById(R.id.syvara_content_frame_view);
        htmlFrameView = findViewById(R.id.syvara_html_frame_view);
        htmlFrameView.setClickable(true);
        htmlTitleText = ((TextView) findViewById(R.id.syvara_html_title_text));
        webView = (WebView) findViewById(R.id.syvara_webview);
        // A wide viewport with overview mode makes the bundled guide pages fit the WebView width
        // rather than lay out at a wider default width.
        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        // The shared SyvaRaClickListener class is told apart by its integer tag: 0 for the close
        // button, 1 for back, and 2 for closing the HTML guide frame.
        closeButton.setOnClickListener(new SyvaRaClickListener(this, 0));
        backButton.setOnClickListener(new SyvaRaClickListener(this, 1));
        findViewById(R.id.syvara_html_close_button)
                .setOnClickListener(new SyvaRaClickListener(this, 2));

        Intent intent = getIntent();
        // A missing extra leaves launchMode at NORMAL and leads to the model-selection step in the
        // final else branch.
        ReconnectMode mode = (ReconnectMode) intent.getSerializableExtra("SYVARA_LAUNCH_MODE");
        if (mode != null) {
            launchMode = mode;
        }

        // Both non-NORMAL modes read a CameraInfo from the SYVARA_CAMERA_INFO extra.
        if (mode != null && mode != ReconnectMode.NORMAL) {
            // CONNECTED means a camera is already connected at launch, so the guide skips
            // selection and goes straight to PRE_COMPLETED. The CameraInfo extra must be present
            // in this mode, since its fields are read without a null check.
            if (mode == ReconnectMode.CONNECTED) {
                // CONNECTED mode (camera already connected)
                CameraInfo info = (CameraInfo) intent.getSerializableExtra("SYVARA_CAMERA_INFO");
                cameraModelId = info.modelId;
                productId = info.productId;
                // A product id equal to DEFAULT_INT (0) means the caller supplied none, so it is
                // derived from the model id. For the thirty listed ids, the entries of
                // EventCodeMapper.values(31) are scanned for one whose model id matches, and its
                // product id is taken; with no match resolvedId stays 0. Other ids are resolved by
                // a new EOSCamera built with a null argument.
                if (productId == DEFAULT_INT && cameraModelId != null) {
                    // Resolve the product id from the model id
                    int modelIdValue = cameraModelId;
                    int resolvedId = 0;
                    switch (modelIdValue) {
                        case 53870592:
                        case 54001664:
                        case 54042624:
                        case 54067200:
                        case 54525952:
                        case 54657024:
                        case 54788096:
                        case 54919168:
                        case 54984704:
                        case 55115776:
                        case 55836672:
                        case 55902208:
                        case 56098816:
                        case 56164352:
                        case 56623104:
                        case 56688640:
                        case 56885248:
                        case 57016320:
                        case 57081856:
                        case 57671680:
                        case 57999360:
                        case 58195968:
                        case 58261504:
                        case 58720256:
                        case 58851328:
                        case 58916864:
                        case 59047936:
                        case 59244544:
                        case 59965440:
                        case 60096512:
                            for (int entry : EventCodeMapper.values(31)) {
                                if (CameraModelTable.getModelId(entry) == modelIdValue) {
                                    resolvedId = CameraModelTable.getProductId(entry);
                                    break;
                                }
                            }
                            break;
                        default:
                            resolvedId = new EOSCamera(null).getProductId(modelIdValue);
                            break;
                    }
                    productId = resolvedId;
                }
                // The transport is the first true flag in the order BLE, USB, NFC, with Wi-Fi when
                // none is set. For BLE, the camera connection is looked up by MAC address so
                // COMPLETED can read its name, serial and address.
                if (info.useBle) {
                    connectType = ConnectionType.BLE;
                    connectingCamera = CameraConnectManager.INSTANCE.findWifiCamera(info.macAddress);
                } else if (info.useUsb) {
                    connectType = ConnectionType.USB;
                } else if (info.useNfc) {
                    connectType = ConnectionType.NFC;
                } else {
                    connectType = ConnectionType.WIFI;
                }
                // For BLE this resolves straight to COMPLETED inside showStep; other transports
                // may first wait for camera details, as the PRE_COMPLETED case shows.
                showStep(GuideStep.PRE_COMPLETED);
            } else if (mode == ReconnectMode.RECONNECT) {
                // RECONNECT mode
                CameraInfo info = (CameraInfo) intent.getSerializableExtra("SYVARA_CAMERA_INFO");
                cameraModelId = info.modelId;
                productId = info.productId;
                // Same product-id resolution as in the CONNECTED branch, over the identical list
                // of thirty model ids.
                if (productId == DEFAULT_INT && cameraModelId != null) {
                    // Resolve the product id from the model id
                    int modelIdValue = cameraModelId;
                    int resolvedId = 0;
                    switch (modelIdValue) {
                        case 53870592:
                        case 54001664:
                        case 54042624:
                        case 54067200:
                        case 54525952:
                        case 54657024:
                        case 54788096:
                        case 54919168:
                        case 54984704:
                        case 55115776:
                        case 55836672:
                        case 55902208:
                        case 56098816:
                        case 56164352:
                        case 56623104:
                        case 56688640:
                        case 56885248:
                        case 57016320:
                        case 57081856:
                        case 57671680:
                        case 57999360:
                        case 58195968:
                        case 58261504:
                        case 58720256:
                        case 58851328:
                        case 58916864:
                        case 59047936:
                        case 59244544:
                        case 59965440:
                        case 60096512:
                            for (int entry : EventCodeMapper.values(31)) {
                                if (CameraModelTable.getModelId(entry) == modelIdValue) {
                                    resolvedId = CameraModelTable.getProductId(entry);
                                    break;
                                }
                            }
                            break;
                        default:
                            resolvedId = new EOSCamera(null).getProductId(modelIdValue);
                            break;
                    }
                    productId = resolvedId;
                }
                // Collects the transports the stored camera info allows. SELECT_RECONNECT_TYPE
                // shows one button per entry and compares the set's size with a count to decide on
                // the extra button. The field is assigned first, so adds through the local types
                // and through availableConnectTypes reach the same set.
                HashSet<ConnectionType> types = new HashSet<>();
                availableConnectTypes = types;
                if (info.useBle) {
                    types.add(ConnectionType.BLE);
                }
                if (info.useUsb) {
                    availableConnectTypes.add(ConnectionType.USB);
                }
                if (info.useNfc) {
                    availableConnectTypes.add(ConnectionType.NFC);
                }
                if (info.useManualWifi) {
                    availableConnectTypes.add(ConnectionType.WIFI);
                }
                // Kept for the BLE reconnect event in onCameraEvent, which only accepts a camera
                // whose masked MAC equals this value.
                targetMacAddress = info.macAddress;
                // These three helper checks are the ones showStep uses for the BLE, USB and NFC
                // buttons. A model passing none of them can only use Wi-Fi, so the type choice is
                // skipped.
                if (CameraHelper.isSupportedCamera(cameraModelId)
                        || CameraHelper.isPhysicalCamera(cameraModelId)
                        || CameraHelper.getCameraType(cameraModelId) >= 0) {
                    showStep(GuideStep.SELECT_RECONNECT_TYPE);
                } else {
                    // No BLE, USB or NFC support: skip type selection
                    isReconnect = true;
                    // isReconnect is set on the field before this call because startConnectType
                    // logs analytics from the field, not from its own reconnect parameter.
                    startConnectType(ConnectionType.WIFI, cameraModelId, true);
                }
            }
        } else {
            // NORMAL launch, or no mode extra: the guide begins with camera model selection.
            showStep(GuideStep.SELECT_MODEL);
        }

        // Apply system bar insets
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // The insets listener is attached only on API 35 and later, the same versions on which
            // showStep and showHtmlGuide apply viewInsets as padding.
            View toolbarView = findViewById(R.id.syvara_toolbar_layout);
            ViewCompat.setOnApplyWindowInsetsListener(toolbarView, new SyvaRaMessageHandler(this, 1));
        }

        // Register notification observers
        if (mode != ReconnectMode.CONNECTED) {
            // The connection-info handler is skipped in CONNECTED launches, where the camera is
            // already connected. Each SyvaRaMessageHandler here gets a distinct tag, 1 to 5 across
            // this method, that sets its dispatch apart.
            connectionInfoNotifier.z("CC_NOTIFY_CONNECTION_INFO",
                    getApplicationContext(), new SyvaRaMessageHandler(this, 2));
        }
        // Both core and camera events are delivered to onCameraEvent; onDestroy removes this
        // listener again.
        EventBus.instance.addListener(EventType.EOS_CORE_EVENT, this);
        EventBus.instance.addListener(EventType.EOS_CAMERA_EVENT, this);
        bleReconnectErrorNotifier.z("CC_NOTIFY_BLE_RECONNECT_ERROR_OS_ENCRYPTION",
                this, new SyvaRaMessageHandler(this, 3));
        reconnectErrorNotifier.z("CC_NOTIFY_RECONNECT_ERROR_DELETED_CAMERA",
                this, new SyvaRaMessageHandler(this, 4));
        bleDeletedCameraNotifier.z("CC_NOTIFY_BLE_RECONNECT_ERROR_DELETED_CAMERA",
                this, new SyvaRaMessageHandler(this, 5));
    }

    @Override
    public final void onDestroy() {
        // Removes this activity from the event bus and dismisses any wait dialog still showing.
        // The field is then cleared so later code does not see a dismissed dialog.
        super.onDestroy();
        connectionInfoNotifier.F();
        bleReconnectErrorNotifier.F();
        reconnectErrorNotifier.F();
        bleDeletedCameraNotifier.F();
        EventBus.instance.removeListener(this);
        if (waitDialog != null) {
            waitDialog.dismiss();
            waitDialog = null;
        }
    }


    // ==========================================================================
    // Lifecycle overrides
    // ==========================================================================

    @Override
    public final void onNewIntent(Intent intent) {
        // New intents go to a ConnectionHandoverView to start a connection, but only while
        // acceptingIntents is true. configureServices clears the flag for the BLE, USB and Wi-Fi
        // guides and sets it for NFC, and the SELECT_CONNECT_TYPE step sets it again.
        super.onNewIntent(intent);

        intent.getAction();
        if (!acceptingIntents) {
            return;
        }
        // A Wi-Fi pairing controller in state 2 is reset, and a BLE connect controller at step 2
        // is terminated, before any handover starts; onPause does the same.
        if (pairingHelper != null && pairingHelper.state == 2) {
            pairingHelper.reset();
        }
        if (connectHelper != null && connectHelper.connectStep == 2) {
            connectHelper.terminate();
        }
        // The handover starts only when TaskHolder has no queued messages. A result code of 1
        // keeps requestHandler alive; any other code drops it and goes through handleResult, which
        // may show a dialog.
        if (!TaskHolder.hasQueuedMessages()) {
            requestHandler = new ConnectionHandoverView(this);
            AccountCheckResult result = requestHandler.startHandover(intent, new SyvaRaActionHandler(this));
            if (!EventCodeMapper.equal(result.code, 1)) {
                requestHandler = null;
                handleResult(result);
            }
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // The isResumed guard, paired with onResume, makes this body run once per foreground
        // cycle. It stops a pairing or connect controller that is part-way through (state or step
        // 2) when the activity leaves the foreground.
        if (!isResumed) {
            return;
        }
        isResumed = false;

        if (pairingHelper != null && pairingHelper.state == 2) {
            pairingHelper.reset();
        }
        if (connectHelper != null && connectHelper.connectStep == 2) {
            connectHelper.terminate();
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty result array returns early. Only request code 1002 is handled, and only for
        // Wi-Fi and BLE.
        if (grantResults.length < 1) {
            return;
        }

        new PermissionCheckView(this);
        // When the first permission is granted, the permission screen is popped and the
        // transport's first guide step shown. Otherwise the permission view is refreshed so it
        // shows its denied state.
        if (requestCode == 1002) {
            if (connectType == ConnectionType.WIFI) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    popGuideView();
                    showStep(getGuideStep(connectType, cameraModelId, isReconnect));
                } else {
                    updatePermissionView(null);
                }
            } else if (connectType == ConnectionType.BLE) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    popGuideView();
                    showStep(getGuideStep(connectType, cameraModelId, isReconnect));
                } else {
                    updatePermissionView(null);
                }
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The isResumed guard makes this body run once per resume. It refreshes the shown SSID,
        // restarts BLE connect or the Wi-Fi network request to match the current guide step,
        // re-reads permission state on the permission screen and re-checks radios and location.
        if (isResumed) {
            return;
        }
        isResumed = true;

        refreshSsidText();

        if (currentStep == GuideStep.GUIDE_BLE) {
            CameraConnectManager.INSTANCE.tryBleConnect();
        } else if (currentStep == GuideStep.GUIDE_WIFI_CAMERA
                || currentStep == GuideStep.GUIDE_WIFI_OS_SETTING) {
            CameraConnectManager.INSTANCE.requestWifiNetwork();
        }

        if (currentStep == GuideStep.PERMISSION_CHECK) {
            updatePermissionView(null);
        }

        checkSystemSettings();
    }


    // ==========================================================================
    // Navigation
    // ==========================================================================

    public final boolean popGuideView() {
        // Pops the top step view unless it is the only one left or the guide is completing.
        // Example: with SELECT_MODEL and SELECT_CONNECT_TYPE stacked, a pop removes the type view
        // and restores currentStep to SELECT_MODEL from the remaining view's tag; with only
        // SELECT_MODEL it returns false.
        int count = viewStack.size();
        if (count >= 2
                && currentStep != GuideStep.PRE_COMPLETED
                && currentStep != GuideStep.COMPLETED) {
            View popped = viewStack.pop();
            contentLayout.removeView(popped);
            // Restore status bar style for the now-top view
            View topView = viewStack.peek();
            if (topView != null) {
                // showStep tags every view it pushes with its GuideStep, so this tag decides which
                // step becomes current after a pop.
                currentStep = (GuideStep) topView.getTag();
                // Same status-bar rule as at the end of showStep: the permission and Wi-Fi camera
                // screens get a different system-bar style from every other step.
                if (currentStep == GuideStep.PERMISSION_CHECK
                        || currentStep == GuideStep.GUIDE_WIFI_CAMERA) {
                    MultiHelper.setStatusBarLight(this, true);
                    MultiHelper.setSystemBarsStyle(this, true, false);
                } else {
                    MultiHelper.setStatusBarLight(this, true);
                    MultiHelper.setSystemBarsStyle(this, true, true);
                }
            }
            return true;
        }
        return false;
    }

    // ==========================================================================
    // Step management
    // ==========================================================================

    public final void showStep(GuideStep step) {
        // Builds and pushes the view for a step, then refreshes the buttons, the transport
        // services and the radio checks. Repeating the current step does nothing. PRE_COMPLETED
        // builds no view; it either calls showStep again or waits, and any step without a case
        // builds none either. Earlier views stay underneath in contentLayout, so popGuideView can
        // reveal them.
        if (currentStep == step) {
            return;
        }
        currentStep = step;

        // Entering COMPLETED closes the HTML guide frame without animation so it does not cover
        // the completion view.
        if (step == GuideStep.COMPLETED) {
            hideGuideView(false);
        }

        ConstraintLayout newView;
        // Cases match GuideStep ordinals, as labelled, so reordering the enum constants would
        // change which view each step builds.
        switch (step.ordinal()) {
            case 1: {  // SELECT_MODEL
                SelectCameraView cameraView = new SelectCameraView(this);
                cameraView.setSelectCallback(new SyvaRaMessageHandler(this, 0));
                newView = cameraView;
                break;
            }
            case 2: {  // SELECT_CONNECT_TYPE
                ConnectTypeView typeView = new ConnectTypeView(this);
                // hasBle comes from CameraHelper.isSupportedCamera. bleButtonStyle is 0 for models
                // without it and for the first id list, 1 for the second list, and stays 2 for
                // every other supported model.
                boolean hasBle = CameraHelper.isSupportedCamera(cameraModelId);
                int bleButtonStyle = 2;
                if (hasBle) {
                    switch (cameraModelId) {
                        case -2147482619:
                        case -2147482618:
                        case -2147482616:
                        case -2147482601:
                        case 60030976:
                        case 60293120:
                        case 67567616:
                        case 68157440:
                        case 68616192:
                        case 68681728:
                            bleButtonStyle = 0;
                            break;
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
                        case -2147482521:
                        case -2147482520:
                        case -2147482472:
                        case 1042:
                        case 2049:
                        case 2052:
                        case 2053:
                        case 2056:
                        case 2065:
                        case 2066:
                        case 1073742360:
                            bleButtonStyle = 1;
                            break;
                        default:
                            break;
                    }
                } else {
                    bleButtonStyle = 0;
                }
                // useDetailGuide is true only for supported models outside the sixteen ids that
                // getGuideStep also exempts, and only in NORMAL launch. Example: in a NORMAL
                // launch, a model 2056 reported as supported gets style 1 and useDetailGuide true,
                // so showStep receives (1, false).
                boolean useDetailGuide = false;
                if (hasBle) {
                    switch (cameraModelId) {
                        case -2147482619:
                        case -2147482618:
                        case -2147482616:
                        case -2147482601:
                        case -2147482588:
                        case -2147482573:
                        case 1042:
                        case 2049:
                        case 2052:
                        case 2053:
                        case 60030976:
                        case 60293120:
                        case 67567616:
                        case 68157440:
                        case 68616192:
                        case 68681728:
                            break;
                        default:
                            useDetailGuide = launchMode == ReconnectMode.NORMAL;
                            break;
                    }
                }
                typeView.showStep(bleButtonStyle, hasBle && !useDetailGuide);
                // The USB button follows isPhysicalCamera and the NFC button a camera type of 0 or
                // more, the same checks onCreate's RECONNECT branch uses.
                typeView.setUsbButtonVisible(CameraHelper.isPhysicalCamera(cameraModelId));
                typeView.setNfcButtonVisible(CameraHelper.getCameraType(cameraModelId) >= 0);
                typeView.setOtherButtonVisible(false);
                typeView.setSelectCallback(new SyvaRaNavigator(this, 1));
                newView = typeView;
                break;
            }
            case 3: {  // SELECT_RECONNECT_TYPE
                ConnectTypeView typeView = new ConnectTypeView(this);
                // Reads availableConnectTypes, which only the RECONNECT branch of onCreate fills;
                // that branch is the path into this step.
                typeView.showStep(0, availableConnectTypes.contains(ConnectionType.BLE));
                typeView.setUsbButtonVisible(availableConnectTypes.contains(ConnectionType.USB));
                typeView.setNfcButtonVisible(availableConnectTypes.contains(ConnectionType.NFC));
                typeView.setWifiButtonVisible(availableConnectTypes.contains(ConnectionType.WIFI));
                // Counts the transports the model could use: Wi-Fi, plus BLE when supported, USB
                // when physical and NFC when the camera type is 0 or more. The extra button shows
                // when that count is larger than the allowed set. Example: supported and physical
                // without NFC gives 3, and an allowed set of BLE and Wi-Fi has size 2, so 3 > 2
                // shows it.
                int btnCount = CameraHelper.isSupportedCamera(cameraModelId) ? 2 : 1;
                if (CameraHelper.isPhysicalCamera(cameraModelId)) {
                    btnCount++;
                }
                typeView.setOtherButtonVisible((CameraHelper.getCameraType(cameraModelId.intValue()) >= 0
                        ? btnCount + 1 : btnCount) > availableConnectTypes.size());
                typeView.setSelectCallback(new SyvaRaActionHandler(this));
                newView = typeView;
                break;
            }
            case 4: {  // PERMISSION_CHECK
                PermissionCheckView permView = new PermissionCheckView(this);
                String title = getConnectTypeTitle(connectType);
                TextView viewTitle = permView.titleText;
                viewTitle.setText(title);
                // The view is passed in directly because it is not yet on the stack; the stack top
                // is still the previous step's view.
                updatePermissionView(permView);
                permView.worker = new RemoteWorker(11, this, this, false);
                newView = permView;
                break;
            }
            case 5: {  // GUIDE_BLE
                CameraOperateView opView = new CameraOperateView(this);
                String title = getConnectTypeTitle(ConnectionType.BLE);
                TextView viewTitle = opView.titleView;
                viewTitle.setText(title);
                int accentColor = ContextCompat.getColor(opView.getContext(), R.color.common_accent_text);
                TextView messageTextView = opView.messageView;
                messageTextView.setTextColor(accentColor);
                opView.setGuideImage(R.drawable.syvara_illust_bluetooth_01);
                opView.hideBottomButtonArea();
                int instructionResId = getInstructionResId(ConnectionType.BLE, isReconnect);
                TextView bottomView = opView.detailMessageView;
                bottomView.setText(instructionResId);

                // The accent-coloured message joins the connect and detect instructions with a
                // blank line between them.
                messageTextView.setText(getResources().getString(R.string.str_syvara_operate_camera_to_connect)
                        + "\n\n"
                        + getResources().getString(R.string.str_syvara_operate_camera_to_detect));

                opView.callback = new SyvaRaNavigator(this, 2);
                newView = opView;
                break;
            }
            case 6: {  // GUIDE_BLE_DETAIL
                // Builds the detailed BLE guide from a layout inflated into a GuideMessageLayout,
                // wiring its child views by hand. Its two buttons share GuideClickListener, told
                // apart by tags 0 and 1.
                GuideMessageLayout messageLayout = new GuideMessageLayout(this, null, 0, 0);
                messageLayout.insets = Insets.NONE;
                messageLayout.host = null;
                LayoutInflater.from(this)
                        .inflate(R.layout.syvara_camera_operate_detail_view, messageLayout);
                messageLayout.setBackgroundColor(messageLayout.getResources().getColor(R.color.syvara_background, getTheme()));
                messageLayout.setClickable(true);

                ImageView imageView = (ImageView) messageLayout
                        .findViewById(R.id.syvara_camera_operate_detail_image);
                messageLayout.imageView = imageView;
                messageLayout.messageView = (TextView) messageLayout
                        .findViewById(R.id.syvara_camera_operate_message_flow);
                messageLayout.scrollView = (ScrollView) messageLayout
                        .findViewById(R.id.syvara_camera_operate_detail_scroll_view);
                View detailButton = messageLayout
                        .findViewById(R.id.syvara_camera_operate_detail_view_detail_button);
                detailButton.setOnClickListener(new GuideClickListener(messageLayout, 0));
                View otherButton = messageLayout
                        .findViewById(R.id.syvara_camera_operate_detail_other_connection_button);
                otherButton.setOnClickListener(new GuideClickListener(messageLayout, 1));

                // Text and illustration are chosen by model separately, and the two groupings
                // differ. For example, -2147482521 gets the Wi-Fi/BLE text with the second
                // wireless image, and -2147482479 gets the smartphone-connection text with the
                // second connection image. Unlisted models get no text.
                int textResId;
                switch (cameraModelId.intValue()) {
                    case -2147482591:
                    case -2147482571:
                    case -2147482570:
                    case -2147482569:
                    case -2147482541:
                    case -2147482524:
                    case -2147482523:
                    case -2147482521:
                    case -2147482520:
                    case -2147482472:
                    case 2065:
                    case 2066:
                    case 1073742360:
                        textResId = R.string.str_syvara_operate_camera_ble_start_wifi_ble;
                        break;

                    case -2147482584:
                    case -2147482544:
                        textResId = R.string.str_syvara_operate_camera_ble_start_network_setting;
                        break;

                    case -2147482496:
                    case -2147482495:
                    case -2147482489:
                    case -2147482479:
                    case -2147482475:
                    case -2147482474:
                    case -2147482473:
                    case -2147482346:
                    case -2147482345:
                    case -2147482344:
                    case -2147482301:
                    case 1073742375:
                        textResId = R.string.str_syvara_operate_camera_ble_start_smartphone_connection;
                        break;

                    case 2056:
                        textResId = R.string.str_syvara_operate_camera_ble_start_wifi_btn;
                        break;

                    default:
                        textResId = 0;
                        break;
                }

                if (textResId != 0) {
                    messageLayout.messageView.setText(textResId);
                } else {
                    messageLayout.messageView.setText((CharSequence) null);
                }

                int imageResId;
                switch (cameraModelId.intValue()) {
                    case -2147482591:
                    case -2147482571:
                    case -2147482570:
                    case -2147482569:
                    case -2147482541:
                    case -2147482524:
                    case -2147482523:
                    case -2147482520:
                    case -2147482472:
                    case 2065:
                    case 2066:
                    case 1073742360:
                        imageResId = R.drawable.syvara_illust_ble_overview_tab_wireless;
                        break;

                    case -2147482584:
                    case -2147482544:
                    case -2147482496:
                    case -2147482495:
                    case -2147482489:
                    case -2147482475:
                    case -2147482474:
                    case -2147482473:
                    case -2147482346:
                    case -2147482345:
                    case -2147482344:
                    case -2147482301:
                    case 1073742375:
                        imageResId = R.drawable.syvara_illust_ble_overview_tab_connection;
                        break;

                    case -2147482521:
                        imageResId = R.drawable.syvara_illust_ble_overview_tab_wireless_2;
                        break;

                    case -2147482479:
                        imageResId = R.drawable.syvara_illust_ble_overview_tab_connection_2;
                        break;

                    case 2056:
                        imageResId = R.drawable.syvara_illust_ble_overview_wifi_btn_smartphone;
                        break;

                    default:
                        imageResId = 0;
                        break;
                }

                // Without a matching image the ImageView becomes INVISIBLE rather than GONE, so it
                // keeps its space in the layout.
                if (imageResId != 0) {
                    messageLayout.imageView.setImageResource(imageResId);
                    messageLayout.imageView.setVisibility(View.VISIBLE);
                } else {
                    messageLayout.imageView.setVisibility(View.INVISIBLE);
                }

                messageLayout.host = new SyvaRaActionHandler(this);
                newView = messageLayout;
                break;
            }
            case 7: {  // GUIDE_USB
                CameraOperateView opView = new CameraOperateView(this);
                String title = getConnectTypeTitle(ConnectionType.USB);
                TextView viewTitle = opView.titleView;
                viewTitle.setText(title);
                opView.messageView.setText(R.string.str_syvara_connect_usb_camera_smartphone);
                opView.setGuideImage(R.drawable.syvara_illust_usb_01);
                int instructionResId = getInstructionResId(ConnectionType.USB, isReconnect);
                TextView bottomView = opView.detailMessageView;
                bottomView.setText(instructionResId);
                opView.hideBottomButtonArea();
                opView.callback = new SyvaRaNavigator(this, 3);
                newView = opView;
                break;
            }
            case 8: {  // GUIDE_NFC
                CameraOperateView opView = new CameraOperateView(this);
                String title = getConnectTypeTitle(ConnectionType.NFC);
                TextView viewTitle = opView.titleView;
                viewTitle.setText(title);
                opView.messageView.setText(R.string.str_syvara_touch_nfc_camera);
                opView.setGuideImage(R.drawable.syvara_illust_nfc_01);
                int instructionResId = getInstructionResId(ConnectionType.NFC, isReconnect);
                TextView bottomView = opView.detailMessageView;
                bottomView.setText(instructionResId);
                opView.hideBottomButtonArea();
                opView.callback = new SyvaRaActionHandler(this);
                newView = opView;
                break;
            }
            case 9: {  // GUIDE_WIFI_CAMERA
                CameraOperateView opView = new CameraOperateView(this);
                String title = getConnectTypeTitle(ConnectionType.WIFI);
                TextView viewTitle = opView.titleView;
                viewTitle.setText(title);
                TextView bottomView = opView.messageView;
                bottomView.setText(R.string.str_syvara_operate_camera_to_connect);
                int accentColor = ContextCompat.getColor(opView.getContext(), R.color.common_accent_text);
                bottomView.setTextColor(accentColor);
                opView.setGuideImage(R.drawable.syvara_illust_wifi_01);
                int instructionResId = getInstructionResId(ConnectionType.WIFI, isReconnect);
                TextView middleView = opView.detailMessageView;
                middleView.setText(instructionResId);
                opView.callback = new SyvaRaNavigator(this, 4);
                newView = opView;
                break;
            }
            case 10: {  // GUIDE_WIFI_OS_SETTING
                // Shows the phone's current Wi-Fi network name; refreshSsidText updates it on each
                // resume while this step is on top.
                SsidTitleView ssidView = new SsidTitleView(this, null, 0, 0);
                LayoutInflater.from(this)
                        .inflate(R.layout.syvara_wifi_os_setting_view, ssidView);
                ssidView.setBackgroundColor(
                        ssidView.getResources().getColor(R.color.syvara_background, getTheme()));
                ssidView.setClickable(true);
                TextView titleView = (TextView) ssidView
                        .findViewById(R.id.syvara_wifi_os_setting_title);
                ssidView.titleView = titleView;
                TextView ssidText = (TextView) ssidView
                        .findViewById(R.id.syvara_wifi_os_setting_network_name);
                ssidView.ssidView = ssidText;
                ssidView.setTitle(getConnectTypeTitle(ConnectionType.WIFI));
                String fullSSID = WifiConnectionManager.getCurrentSsid(this);
                ssidView.setSsidText(fullSSID);
                ssidView.setSelectCallback(new DefaultSelectCallback(16));
                newView = ssidView;
                break;
            }
            case 11: {  // PRE_COMPLETED
                newView = null;
                // BLE connections go straight to COMPLETED. Otherwise the connected camera
                // decides: with no camera the activity finishes, an unsupported model or one with
                // a known serial completes at once, and the rest wait for camera event 37 with
                // result kind 21, flagged by waitingForCameraConnect.
                if (ConnectionType.BLE == connectType) {
                    // The nested call pushes the completion view and sets currentStep to
                    // COMPLETED. The outer call then carries on with step PRE_COMPLETED, whose
                    // button update hides back and close just as COMPLETED does.
                    showStep(GuideStep.COMPLETED);
                    break;
                }
                EOSCamera camera = EOSCore.instance.camera;
                if (camera == null) {
                    finish();
                    break;
                }
                if (!CameraHelper.isSupportedCamera(camera.modelId)) {
                    showStep(GuideStep.COMPLETED);
                    break;
                }
                if (camera.serialNumber != null) {
                    showStep(GuideStep.COMPLETED);
                    break;
                }
                waitingForCameraConnect = true;
                // The blocking wait dialog appears only in CONNECTED launches and only if none is
                // already showing. It cannot be cancelled and is dismissed by the COMPLETED case
                // or by onDestroy.
                if (launchMode == ReconnectMode.CONNECTED && waitDialog == null) {
                    waitDialog = new Dialog(this, R.style.CCStyleNoTitleNoBackDialogStyle);
                    waitDialog.setContentView(R.layout.image_wait_view);
                    waitDialog.setCancelable(false);
                    waitDialog.show();
                }
                break;
            }
            case 12: {  // COMPLETED
                // Closes the wait dialog left by PRE_COMPLETED, if one is showing.
                if (waitDialog != null) {
                    waitDialog.dismiss();
                    waitDialog = null;
                }
                SimpleGuideView completeView = new SimpleGuideView(this, null, 0, 0);
                completeView.callback = null;
                LayoutInflater.from(this)
                        .inflate(R.layout.syvara_connect_complete_view, completeView);
                completeView.setBackgroundColor(
                        completeView.getResources().getColor(R.color.syvara_background, getTheme()));
                completeView.setClickable(true);
                completeView.titleView = (TextView) completeView
                        .findViewById(R.id.syvara_connect_complete_title);
                completeView.messageView = (TextView) completeView
                        .findViewById(R.id.syvara_connect_complete_message);
                completeView.subMessageView = (TextView) completeView
                        .findViewById(R.id.syvara_connect_complete_next_message);
                completeView.mainButton = (Button) completeView
                        .findViewById(R.id.syvara_connect_complete_ok_button);
                completeView.subButton = (Button) completeView
                        .findViewById(R.id.syvara_connect_complete_sub_button);
                completeView.bottomArea = completeView
                        .findViewById(R.id.syvara_connect_complete_view_bottom_button_area);
                Button okButton = completeView.mainButton;
                okButton.setOnClickListener(new SimpleGuideClickListener(completeView, 0));
                Button subButton = completeView.subButton;
                subButton.setOnClickListener(new SimpleGuideClickListener(completeView, 1));

                // The title is null when connectType was never set.
                String typeTitle = connectType != null ? getConnectTypeTitle(connectType) : null;
                completeView.setTitle(typeTitle);

                // Only a new BLE connection gets the extended success text; in other cases the
                // message is not set here.
                if (connectType == ConnectionType.BLE && !isReconnect) {
                    String successMsg = getString(R.string.str_syvara_connect_success);
                    String nextOperateMsg = getString(R.string.str_syvara_connect_success_next_oparate);
                    String autoWifiMsg = getString(R.string.str_syvara_connect_success_auto_wifi);
                    completeView.setMessage(successMsg + "\n\n" + nextOperateMsg + autoWifiMsg);
                }

                Integer analyticsProductId;
                // In CONNECTED launches the analytics product id comes from the intent. Otherwise
                // it is the BLE camera's hex id, e.g. "32a1" parsed in base 16 gives 12961, or
                // else the connected camera's product id. With neither source it is null and no
                // event is logged.
                if (launchMode == ReconnectMode.CONNECTED) {
                    analyticsProductId = productId;
                } else {
                    BleConnection2 connectCamera = connectingCamera;
                    if (connectCamera != null) {
                        analyticsProductId = Integer.parseInt(connectCamera.getProductIdHex(), 16);
                    } else {
                        EOSCamera camera = EOSCore.instance.camera;
                        if (camera != null) {
                            analyticsProductId = camera.getProductId(camera.modelId);
                        } else {
                            analyticsProductId = null;
                        }
                    }
                }

                CameraAnalytics analytics = CameraAnalytics.INSTANCE;
                boolean reconnect = isReconnect;
                ConnectionType analyticsType = connectType;
                boolean connectedLaunch = launchMode == ReconnectMode.CONNECTED;
                if (analytics.loggingEnabled && analyticsProductId != null && analyticsType != null) {
                    String eventName = reconnect ? "cc_guide_v3_complete_reconnect" : "cc_guide_v3_complete_new";
                    Bundle bundle = new Bundle();
                    // The hex string is also stored on the analytics object, as in showHtmlGuide.
                    // New connections add a scene name chosen by launch mode: 2 for CONNECTED, 6
                    // otherwise.
                    bundle.putString("product_id", analytics.productId = String.format("0x%x", analyticsProductId));
                    bundle.putString("type", analyticsType.name());
                    if (!reconnect) {
                        bundle.putString("scene_name_text", ConnectivityCheck.sceneName(connectedLaunch ? 2 : 6));
                    }
                    analytics.firebaseAnalytics.a(bundle, eventName);
                }

                int modelId;
                String productName;
                String serialNumber;
                String address;
                // Camera details for product registration come from the BLE connection for BLE and
                // from the connected camera otherwise. A missing source leaves model 0 and null
                // strings.
                if (ConnectionType.BLE == connectType) {
                    BleConnection2 bleCamera = connectingCamera;
                    if (bleCamera != null) {
                        modelId = bleCamera.getModelId();
                        BleConnection2 bleCamera2 = connectingCamera;
                        productName = bleCamera2.deviceName;
                        serialNumber = bleCamera2.serialNumber;
                        address = bleCamera2.device.getAddress();
                    } else {
                        modelId = 0;
                        address = null;
                        productName = null;
                        serialNumber = null;
                    }
                    // A new BLE connection to model -2147482479 sets showCameraWifiSetting, which
                    // makes configureCompleteView show the camera Wi-Fi setting message with a
                    // Next button.
                    if (!isReconnect) {
                        if (modelId == -2147482479) {
                            showCameraWifiSetting = true;
                        }
                    }
                } else {
                    EOSCamera camera = EOSCore.instance.camera;
                    if (camera != null) {
                        modelId = camera.modelId;
                        productName = camera.cameraName;
                        serialNumber = camera.serialNumber;
                        address = camera.macAddress;
                    } else {
                        modelId = 0;
                        address = null;
                        productName = null;
                        serialNumber = null;
                    }
                }

                // Registration is offered only when there is a masked address, the preference is
                // on, the model is supported and RenneRiaManager reports state 2. In that case
                // ProductRegisterCallback handles the buttons and configureCompleteView is not
                // called.
                String normalizedAddress = CameraConnectManager.maskMacAddress(address);
                if (normalizedAddress != null && AppPreferences.instance.isProductRegisterEnabled()
                        && CameraHelper.isSupportedCamera(modelId)) {
                    if (RenneRiaManager.getRegisterState(modelId, productName, serialNumber, normalizedAddress) == 2) {
                        completeView.setSubMessage(R.string.str_register_product_register_camera_renneria);
                        completeView.setMainButtonTitle(R.string.str_register_product_register);
                        completeView.setSubButtonTitle(R.string.str_nordatra_later);
                        completeView.setSubButtonVisible(true);
                        completeView.setSelectCallback(new ProductRegisterCallback(
                                this, modelId, productName, serialNumber, normalizedAddress, completeView));
                    } else {
                        configureCompleteView(completeView, showCameraWifiSetting);
                    }
                } else {
                    configureCompleteView(completeView, showCameraWifiSetting);
                }
                newView = completeView;
                break;
            }
            default:
                newView = null;
                break;
        }

        // Each pushed view is tagged with its step for popGuideView. It also gets a generated id
        // when it has none, because ConstraintSet addresses views by id.
        if (newView != null) {
            newView.setTag(step);
            // Generate unique view ID if needed
            int viewId = newView.getId();
            if (viewId == View.NO_ID) {
                viewId = View.generateViewId();
                newView.setId(viewId);
            }

            // Add to content frame and fill the parent
            contentLayout.addView(newView);
            // Pins the new view to all four parent edges with MATCH_CONSTRAINT size, so it fills
            // the content frame over the earlier steps.
            ConstraintSet constraints = new ConstraintSet();
            constraints.clone(contentLayout);
            constraints.constrainHeight(viewId, ConstraintSet.MATCH_CONSTRAINT);
            constraints.constrainWidth(viewId, ConstraintSet.MATCH_CONSTRAINT);
            constraints.connect(viewId, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
            constraints.connect(viewId, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
            constraints.connect(viewId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
            constraints.connect(viewId, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
            constraints.applyTo(contentLayout);

            Insets insets = this.viewInsets;
            // Views implementing ViewInsetsListener receive the stored insets on API 35 and later,
            // as the HTML frame gets them as padding.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM && newView instanceof ViewInsetsListener) {
                ((ViewInsetsListener) newView).setViewInsets(insets);
            }

            // Set status bar icon style for this step
            if (currentStep == GuideStep.PERMISSION_CHECK
                    || currentStep == GuideStep.GUIDE_WIFI_CAMERA) {
                MultiHelper.setStatusBarLight(this, true);
                MultiHelper.setSystemBarsStyle(this, true, false);
            } else {
                MultiHelper.setStatusBarLight(this, true);
                MultiHelper.setSystemBarsStyle(this, true, true);
            }

            // Pushed after layout and before updateButtons, so the back-button check below already
            // counts this view.
            viewStack.push(newView);
        }

        updateButtons(step);
        // Configure background services for the guide steps
        if (step.ordinal() >= 4 && step.ordinal() < 11) {
            // Ordinals 4 to 10 are PERMISSION_CHECK through GUIDE_WIFI_OS_SETTING. These are the
            // steps where the chosen transport's services are switched on and the competing ones
            // stopped.
            ConnectionType type = connectType;
            if (type != null) {
                configureServices(type);
            }
        }
        // Returning to the type choice forgets the transport, resumes BLE, Wi-Fi and USB
        // connection with a fresh BLE scan, and accepts intents again, undoing what
        // configureServices stopped.
        if (step == GuideStep.SELECT_CONNECT_TYPE) {
            connectType = null;
            CameraConnectManager mgr = CameraConnectManager.INSTANCE;
            mgr.resumeBleConnect();
            mgr.startBleScan(true);
            mgr.resumeWifiConnect();
            mgr.resumeUsbConnect();
            acceptingIntents = true;
        }
        // Runs on every step change, so a guide that needs Bluetooth, NFC, Wi-Fi or location
        // prompts at once when that setting is off.
        checkSystemSettings();
    }

    public final void handleResult(AccountCheckResult result) {
        // Turns a handover result into a dialog. Codes 77 and 78 ask to stop the camera's Wi-Fi,
        // and 76 opens the Wi-Fi settings prompt. Any other code is mapped by the connection
        // manager to a message id, where 0 means no dialog, with the title from a separate lookup.
        switch (result.code) {
            case 78:
            case 77:
                showStopCameraWifiDialog();
                break;
            case 76:
                showOsSettingDialog(MessageId.MSG_ID_SYVARA_TO_OS_WIFI_SETTING);
                break;
            default:
                int resId = CameraConnectManager.INSTANCE.getErrorMessageResId(result);
                if (resId != 0) {
                    int errorMsgResId = CameraConnectManager.getBluetoothErrorResId(result);
                    showMessageDialog(errorMsgResId, resId);
                    break;
                }
                break;
        }
    }

    public final void showMessageDialog(int titleResId, int messageResId) {
        // Queues an OK-only dialog through TaskHolder. Either id may be 0 to leave out the title
        // or the message. It returns without a dialog when both are 0 or when TaskHolder.addEntry
        // declines the entry. messageDialogCallback is registered with the entry.
        if (titleResId == 0 && messageResId == 0) {
            return;
        }
        String title = null;
        String message = null;
        if (titleResId != 0) title = getResources().getString(titleResId);
        if (messageResId != 0) message = getResources().getString(messageResId);
        if (title == null && message == null) {
            return;
        }
        TaskHolder holder = TaskHolder.getInstance();
        CCMessagePriority priority = CCMessagePriority.PRIORITY_MID;
        DetailsCallback callback = messageDialogCallback;
        MessageId msgId = MessageId.MSG_ID_SYVARA_MESSAGE_DIALOG;
        if (!holder.addEntry(msgId, priority, callback)) {
            return;
        }
        Message2 m = new Message2(msgId);
        m.setOwner(this);
        int okRes = R.string.str_common_ok;
        m.setContent(title, message, okRes, 0, true, true);
        TaskHolder.getInstance().enqueueMessage(m, false, false, false);
    }

    public final void checkSystemSettings() {
        // Prompts for the system setting the current guide step depends on: Bluetooth for both BLE
        // guides (a null default adapter means the phone has none), NFC, Wi-Fi, or location for
        // the Wi-Fi OS-setting step. Other steps check nothing.
        switch (currentStep.ordinal()) {
            case 5:
            case 6: {  // GUIDE_BLE, GUIDE_BLE_DETAIL
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if (adapter == null || !adapter.isEnabled()) {
                    showOsSettingDialog(MessageId.MSG_ID_SYVARA_TO_OS_BLE_SETTING);
                }
                break;
            }
            case 8: {  // GUIDE_NFC
                NfcAdapter nfcAdapter = CameraConnectManager.INSTANCE.nfcState.nfcAdapter;
                if (nfcAdapter == null || !nfcAdapter.isEnabled()) {
                    showOsSettingDialog(MessageId.MSG_ID_SYVARA_TO_OS_NFC_SETTING);
                    return;
                }
                break;
            }
            case 9:  // GUIDE_WIFI_CAMERA
                if (!WifiConnectionManager.getInstance().isWifiEnabled()) {
                    showOsSettingDialog(MessageId.MSG_ID_SYVARA_TO_OS_WIFI_SETTING);
                    return;
                }
                break;
            case 10: {  // GUIDE_WIFI_OS_SETTING
                if (!GpsLogManager.isLocationEnabled()) {
                    showOsSettingDialog(MessageId.MSG_ID_SYVARA_TO_OS_LOCATION_WIFI_SETTING);
                    return;
                }
                break;
            }
            default:
                break;
        }
    }

    public final void showOsSettingDialog(MessageId msgId) {
        String msgStr;
        // Maps the message id to its text. Ids other than the four matched here get the phone
        // Wi-Fi text, while the given id is still used as the message id.
        if (msgId == MessageId.MSG_ID_SYVARA_TO_OS_BLE_SETTING) {
            msgStr = getResources().getString(R.string.str_syvara_bluetooth_smartphone_setting_off);
        } else if (msgId == MessageId.MSG_ID_SYVARA_TO_OS_NFC_SETTING) {
            msgStr = getResources().getString(R.string.str_syvara_nfc_smartphone_setting_off);
        } else if (msgId == MessageId.MSG_ID_SYVARA_TO_OS_LOCATION_BLE_SETTING) {
            msgStr = getString(R.string.str_common_enable_location_ble_android);
        } else if (msgId == MessageId.MSG_ID_SYVARA_TO_OS_LOCATION_WIFI_SETTING) {
            msgStr = getString(R.string.str_syvara_wifi_location_off_caution);
        } else {
            // Any other id, including MSG_ID_SYVARA_TO_OS_WIFI_SETTING, uses the Wi-Fi
            // message.
            msgStr = getResources().getString(R.string.str_connect_wifi_smartphone_setting_off);
        }

        // The dialog carries Settings and Close buttons and is skipped when TaskHolder declines
        // the entry.
        boolean added = TaskHolder.getInstance()
                .addEntry(msgId, CCMessagePriority.PRIORITY_MID, messageDialogCallback);
        if (!added) {
            return;
        }
        Message2 m = new Message2(msgId);
        m.setOwner(this);
        int okRes = R.string.str_common_setting;
        int cancelRes = R.string.str_common_close;
        m.setContent(null, msgStr, okRes, cancelRes, true, true);
        TaskHolder.getInstance().enqueueMessage(m, false, false, false);
    }

    public final void showStopCameraWifiDialog() {
        // Queues the stop-camera-Wi-Fi message through the custom dialog factory instead of the
        // standard message dialog. Nothing is queued when TaskHolder declines the entry.
        TaskHolder holder = TaskHolder.getInstance();
        CCMessagePriority priority = CCMessagePriority.PRIORITY_MID;
        CyreRelDialogFactory callback = customDialogCallback;
        MessageId msgId = MessageId.MSG_ID_SYVARA_CUSTOM_MESSAGE_DIALOG;
        boolean added = holder.addEntry(msgId, priority, callback);
        if (!added) {
            return;
        }
        Message2 m = new Message2(msgId);
        m.setOwner(this);
        m.setMessage(getResources().getString(R.string.str_connect_stop_camera_wifi));
        TaskHolder.getInstance().enqueueMessage(m, false, false, false);
    }

    public final void updateButtons(GuideStep step) {
        // Back and close are hidden while completing. Otherwise close shows, and back shows only
        // with two or more stacked views, matching popGuideView's rule that the last view is never
        // popped.
        if (step == GuideStep.PRE_COMPLETED || step == GuideStep.COMPLETED) {
            backButton.setVisibility(View.GONE);
            closeButton.setVisibility(View.GONE);
        } else {
            if (viewStack.size() >= 2) {
                backButton.setVisibility(View.VISIBLE);
            } else {
                backButton.setVisibility(View.GONE);
            }
            closeButton.setVisibility(View.VISIBLE);
        }
    }

    public final void configureCompleteView(SimpleGuideView view, boolean showWifiSetting) {
        // Sets the completion view's buttons when no registration is offered. Given null, it uses
        // the top stacked view if that is a SimpleGuideView, and returns otherwise. The Wi-Fi
        // setting variant also passes connectingCamera to the connection manager.
        if (view == null) {
            View topView = viewStack.peek();
            if (topView instanceof SimpleGuideView) {
                view = (SimpleGuideView) topView;
            } else {
                return;
            }
        }
        if (showWifiSetting) {
            view.setSubMessage(R.string.str_syvara_set_camera_wifi_setting);
            view.setMainButtonTitle(R.string.str_common_next);
            view.setSubButtonVisible(false);
            view.setSelectCallback(new SyvaRaActionHandler(this));
            CameraConnectManager mgr = CameraConnectManager.INSTANCE;
            mgr.setConnectingCamera(connectingCamera);
        } else {
            view.setSubMessage(0);
            view.setMainButtonTitle(R.string.str_common_ok);
            view.setSubButtonVisible(false);
            view.setSelectCallback(new SyvaRaNavigator(this, 0));
        }
    }

    // Permission checking

    public final int getPermissionStatus(ConnectionType connectType) {
        // BLE and Wi-Fi read permission state through MultiHelper (kinds 1 and 3). USB and NFC
        // report granted without a check, so startConnectType sends them straight to their guide.
        // Any other value reports denied.
        switch (connectType) {
            case BLE:
                return MultiHelper.getPermissionState(1, this);
            case WIFI:
                return MultiHelper.getPermissionState(3, this);
            case USB:
            case NFC:
                return MultiHelper.PERMISSION_GRANTED;
            default:
                return MultiHelper.PERMISSION_DENIED;
        }
    }

    public final void updatePermissionView(PermissionCheckView view) {
        // Refreshes a permission screen from the permission state for connectType. Given null, it
        // uses the top stacked view if that is a PermissionCheckView. Ordinal 1 shows the denied
        // message and disables the request button, and ordinal 2 moves on to the transport's guide
        // step. Transports other than BLE and Wi-Fi change nothing.
        if (view == null) {
            View topView = viewStack.peek();
            if (topView instanceof PermissionCheckView) {
                view = (PermissionCheckView) topView;
            }
        }
        if (view == null) {
            return;
        }
        int permStatus = getPermissionStatus(connectType);
        if (connectType == ConnectionType.BLE) {
            view.iconImage.setImageResource(R.drawable.syvara_mark_bluetooth);
            view.permissionNameText.setText(R.string.str_syvara_permission_nearby);
            view.descriptionText.setText(R.string.str_syvara_permission_description_bluetooth);

            // For BLE, ordinal 0 leaves the view's text as it was.
            switch (EventCodeMapper.ordinal(permStatus)) {
                case 1:
                    view.messageText.setText(R.string.str_syvara_permission_message_denied);
                    view.setDetailVisible(true);
                    view.deniedArea.setVisibility(View.VISIBLE);
                    view.updateLayout();
                    view.requestButton.setEnabled(false);
                    break;
                case 2:
                    popGuideView();
                    showStep(getGuideStep(connectType, cameraModelId, isReconnect));
                    break;
            }
        } else if (connectType == ConnectionType.WIFI) {
            view.iconImage.setImageResource(R.drawable.syvara_mark_gps);
            view.permissionNameText.setText(R.string.str_top_gps_func);
            view.descriptionText.setText(R.string.str_syvara_permission_description_wifi_location);

            switch (EventCodeMapper.ordinal(permStatus)) {
                case 1:
                    view.messageText.setText(R.string.str_syvara_permission_message_denied);
                    // The detail line depends on permission kind 2: the fine-location explanation
                    // unless that kind reads as denied.
                    if (MultiHelper.getPermissionState(2, this) != MultiHelper.PERMISSION_DENIED) {
                        view.detailText.setText(R.string.str_syvara_permission_description_denied_fine_location);
                    } else {
                        view.detailText.setText(R.string.str_syvara_permission_check_view_item_denied_message);
                    }
                    view.setDetailVisible(true);
                    view.deniedArea.setVisibility(View.VISIBLE);
                    view.updateLayout();
                    view.requestButton.setEnabled(false);
                    break;
                case 2:
                    popGuideView();
                    showStep(getGuideStep(connectType, cameraModelId, isReconnect));
                    // fall through
                case 0:
                    view.messageText.setText(R.string.str_syvara_permission_message);
                    // The fine-location detail appears only when MultiHelper.hasPermissions(2) is
                    // true.
                    if (!MultiHelper.hasPermissions(2)) {
                        view.setDetailVisible(false);
                    } else {
                        view.detailText.setText(R.string.str_syvara_permission_description_denied_fine_location);
                        view.setDetailVisible(true);
                    }
                    view.deniedArea.setVisibility(View.GONE);
                    view.updateLayout();
                    view.requestButton.setEnabled(true);
                    break;
            }
        }
    }

    public final void hideGuideView(boolean animate) {
        // Slides the HTML guide frame down out of view when animate is true. In both cases the
        // visibility is set to GONE right after.
        if (animate) {
            TranslateAnimation anim = new TranslateAnimation(Animation.ABSOLUTE,
                    0.0F,
                    Animation.ABSOLUTE,
                    0.0F,
                    Animation.RELATIVE_TO_SELF,
                    0.0F,
                    Animation.RELATIVE_TO_SELF,
                    1.0F);
            anim.setInterpolator(new DecelerateInterpolator());
            anim.setDuration(500L);
            htmlFrameView.startAnimation(anim);
        }
        htmlFrameView.setVisibility(View.GONE);
    }

    public final String getConnectTypeTitle(ConnectionType connectType) {
        // Returns null for null; Wi-Fi and any unlisted value share the Wi-Fi title.
        if (connectType == null) {
            return null;
        }
        switch (connectType) {
            case BLE:
                return getResources().getString(R.string.str_syvara_camera_operate_title_bluetooth);
            case USB:
                return getResources().getString(R.string.str_syvara_camera_operate_title_usb);
            case NFC:
                return getResources().getString(R.string.str_syvara_camera_operate_title_nfc);
            case WIFI:
            default:
                return getResources().getString(R.string.str_syvara_camera_operate_title_wifi);
        }
    }


    // ==========================================================================
    // Connection handling
    // ==========================================================================

    public final void configureServices(ConnectionType target) {
        // Prepares the connection manager for one transport by resuming it and stopping the
        // competing ones, and clears acceptingIntents so onNewIntent ignores intents. Wi-Fi leaves
        // the SDK auto-connect running. NFC stops BLE, USB and auto-connect without resuming
        // anything and keeps intents accepted, so onNewIntent still passes them to the handover
        // view.
        switch (target) {
            case BLE: {
                CameraConnectManager mgr = CameraConnectManager.INSTANCE;
                mgr.stopSdkAutoConnect();
                mgr.stopUsbConnect();
                acceptingIntents = false;
                mgr.resumeBleConnect();
                mgr.startBleScan(true);
                break;
            }
            case USB: {
                CameraConnectManager mgr = CameraConnectManager.INSTANCE;
                mgr.stopSdkAutoConnect();
                mgr.stopBleScan();
                acceptingIntents = false;
                mgr.resumeUsbConnect();
                break;
            }
            case WIFI: {
                CameraConnectManager mgr = CameraConnectManager.INSTANCE;
                mgr.stopBleScan();
                mgr.stopUsbConnect();
                acceptingIntents = false;
                mgr.resumeWifiConnect();
                break;
            }
            case NFC: {
                CameraConnectManager mgr = CameraConnectManager.INSTANCE;
                mgr.stopSdkAutoConnect();
                mgr.stopBleScan();
                mgr.stopUsbConnect();
                acceptingIntents = true;
                break;
            }
        }
    }

    public final void startConnectType(ConnectionType newType, int cameraModelId, boolean isReconnect) {
        // Checks the phone can use the chosen transport: BLE support, the USB host feature on the
        // manager's top activity, an NFC adapter, and for NFC a model whose camera type is not 0.
        // A failed check shows a message and logs the selection without changing state. On success
        // connectType is set and the guide moves to the permission check or straight to the
        // transport's first step.
        switch (newType) {
            case BLE:
                if (!CameraConnectManager.INSTANCE.bleController.isBleSupported()) {
                    showMessageDialog(0, R.string.str_connect_not_support_ble_smartphone);
                    CameraAnalytics.INSTANCE.logGuideSelect(this.isReconnect, productId, newType);
                    return;
                }
                break;
            case USB: {
                CameraConnectManager usbMgr = CameraConnectManager.INSTANCE;
                Context context = usbMgr.topActivity;
                if (context == null || context.getPackageManager() == null
                        || !usbMgr.topActivity.getPackageManager().hasSystemFeature("android.hardware.usb.host")) {
                    int resId = R.string.str_syvara_smartphone_not_support_usb_connect;
                    showMessageDialog(0, resId);
                    CameraAnalytics.INSTANCE.logGuideSelect(this.isReconnect, productId, newType);
                    return;
                }
                break;
            }
            case NFC: {
                if (CameraConnectManager.INSTANCE.nfcState.nfcAdapter == null) {
                    showMessageDialog(0, R.string.str_syvara_smartphone_not_support_nfc);
                    CameraAnalytics.INSTANCE.logGuideSelect(this.isReconnect, productId, newType);
                    return;
                }
                Integer currentModelId = this.cameraModelId;
                if (currentModelId != null && CameraHelper.getCameraType(currentModelId.intValue()) == 0) {
                    showMessageDialog(0, R.string.str_connect_fail_nfc_not_available_model);
                    CameraAnalytics.INSTANCE.logGuideSelect(this.isReconnect, productId, newType);
                    return;
                }
                break;
            }
        }
        connectType = newType;
        GuideStep next = getPermissionStatus(newType) == MultiHelper.PERMISSION_GRANTED
                ? getGuideStep(connectType, cameraModelId, isReconnect)
                : GuideStep.PERMISSION_CHECK;
        // Analytics use the isReconnect field, not the parameter of the same name, which only
        // feeds getGuideStep.
        CameraAnalytics.INSTANCE.logGuideSelect(this.isReconnect, productId, newType);
        showStep(next);
    }

    public final void finishWithResult() {
        // Cancels queued TaskHolder messages, resumes Wi-Fi and BLE connection with a fresh BLE
        // scan, and finishes. When a BLE camera was connected through the guide, the result is
        // RESULT_OK with a flag and the camera's MAC address; otherwise no result is set.
        TaskHolder.getInstance().cancelAll();
        CameraConnectManager mgr = CameraConnectManager.INSTANCE;
        mgr.resumeWifiConnect();
        mgr.resumeBleConnect();
        mgr.startBleScan(true);
        if (connectingCamera != null) {
            Intent resultData = new Intent();
            resultData.putExtra("IS_CONNECTED_BLE_CAMERA", true);
            BleConnection2 bleCamera = connectingCamera;
            String macAddress = bleCamera.device.getAddress();
            resultData.putExtra("CONNECTED_BLE_CAMERA_MAC_ADDRESS", macAddress);
            setResult(RESULT_OK, resultData);
        }
        finish();
    }

    public final void refreshSsidText() {
        // Acts only while resumed and on the Wi-Fi OS-setting step, and only when that step's
        // SsidTitleView is on top of the stack.
        if (!isResumed || currentStep != GuideStep.GUIDE_WIFI_OS_SETTING) {
            return;
        }
        View topView = viewStack.peek();
        if (topView instanceof SsidTitleView) {
            SsidTitleView ssidView = (SsidTitleView) topView;
            String ssidText = WifiConnectionManager.getCurrentSsid(this);
            ssidView.setSsidText(ssidText);
        }
    }


    // ==========================================================================
    // Callbacks
    // ==========================================================================

    public final CallbackHolder backPressCallback = new CallbackHolder(this, 7);

    /**
     * These callback objects are created with the activity, and each class tells its uses apart by
     * the integer tag. Field initialisers run at construction, so backPressCallback above already
     * exists when onCreate registers it.
     */
    public final DetailsCallback cameraStateCallback = new DetailsCallback(this, 0);
    /**
     * Used only by showStopCameraWifiDialog.
     */
    public final CyreRelDialogFactory customDialogCallback = new CyreRelDialogFactory(3);
    public final DetailsCallback bleCallback = new DetailsCallback(this, 1);
    public final DetailsCallback usbCallback = new DetailsCallback(this, 2);
    /**
     * Registered with each entry queued by showMessageDialog and showOsSettingDialog.
     */
    public final DetailsCallback messageDialogCallback = new DetailsCallback(this, 3);
    public final DetailsCallback nfcCallback = new DetailsCallback(this, 4);
    public final DeletedCameraTask reconnectCallback = new DeletedCameraTask(this, 0);
    public final DeletedCameraTask cameraEventCallback = new DeletedCameraTask(this, 1);


    // ==========================================================================
    // CameraEventListener2
    // ==========================================================================

    @Override
    public final void onCameraEvent(Object sender, CameraEventTask2 cameraEvent) {
        // Dispatches on the ordinal EventCodeMapper gives the event value. 0 carries a list of
        // detected-camera maps, 1 an EOSCamera, 6, 15 and 11 a BLE connection, and 37 an
        // AsyncResult. Branches 0, 6, 15 and 11 do nothing once the guide is at PRE_COMPLETED or
        // COMPLETED.
        int eventType = cameraEvent.value;
        Object arg = cameraEvent.target;
        switch (EventCodeMapper.ordinal(eventType)) {
            case 0: {
                // Detected-camera lists are ignored once a camera is connected. The first entry
                // flagged for pairing that has a model id ends the loop. Unless it is model
                // 1074258372 or the guide is completing, the Wi-Fi pairing controller, created
                // once and reused, is started.
                if (EOSCore.instance.camera != null) {
                    return;
                }
                ArrayList detectedCamera = (ArrayList) arg;
                if (detectedCamera == null || detectedCamera.isEmpty()) {
                    return;
                }
                int size = detectedCamera.size();
                for (int i = 0; i < size; i++) {
                    Map camera = (Map) detectedCamera.get(i);
                    Boolean isPairing = (Boolean) camera.get("EOS_DETECT_CAMERA_PAREING");
                    if (isPairing == null || !isPairing) {
                        continue;
                    }
                    Integer modelId = (Integer) camera.get("EOS_DETECT_CAMERA_MODEL_ID");
                    if (modelId == null) {
                        continue;
                    }
                    if (modelId.intValue() != 1074258372) {
                        if (currentStep == GuideStep.PRE_COMPLETED
                                || currentStep == GuideStep.COMPLETED) {
                            return;
                        }
                        if (pairingHelper == null) {
                            pairingHelper = new WifiConnectController();
                        }
                        pairingHelper.start(this, false, null);
                    }
                    return;
                }
                return;
            }
            case 1: {
                EOSCamera camera = (EOSCamera) arg;
                if (camera == null) {
                    return;
                }
                // A video-capable camera in mode 5 gets a message instead of moving on. Otherwise
                // the transport comes from the camera's USB flag, then the manager's connection
                // type 2 for NFC, and Wi-Fi otherwise.
                if (CameraHelper.isVideoCapable(camera.modelId) && camera.getCameraMode() == 5) {
                    showMessageDialog(0, R.string.str_connect_not_support_video_mode_change_still_mode);
                    return;
                }
                if (camera.isUsbConnection()) {
                    connectType = ConnectionType.USB;
                } else if (CameraConnectManager.INSTANCE.connectionType == 2) {
                    connectType = ConnectionType.NFC;
                } else {
                    connectType = ConnectionType.WIFI;
                }
                // The guide moves to PRE_COMPLETED only when
                // CameraConnectManager.isConnectionHandled() returns false.
                if (!CameraConnectManager.isConnectionHandled()) {
                    showStep(GuideStep.PRE_COMPLETED);
                }
                return;
            }
            case 6:
            case 15: {
                BleConnection2 bleCamera = (BleConnection2) arg;
                if (bleCamera == null) {
                    return;
                }
                // BLE discoveries are acted on only while resumed, before completion, and for
                // pairable cameras. The connect controller is created once and reused.
                if (!isResumed) {
                    return;
                }
                if (bleCamera.isPairable()
                        && (currentStep != GuideStep.PRE_COMPLETED
                        && currentStep != GuideStep.COMPLETED)) {
                    if (connectHelper == null) {
                        connectHelper = new CameraConnectController();
                    }
                    connectHelper.start(this, false, null, new SyvaRaMessageHandler(this, 6));
                }
                return;
            }
            case 11: {
                if (currentStep == GuideStep.PRE_COMPLETED
                        || currentStep == GuideStep.COMPLETED) {
                    return;
                }
                BleConnection2 bleCamera = (BleConnection2) arg;
                if (bleCamera == null) {
                    return;
                }
                // The camera must match targetMacAddress after masking. With no target, which
                // holds outside RECONNECT launches, the event is ignored. A match marks a BLE
                // reconnect and moves to PRE_COMPLETED, which for BLE completes at once.
                String targetMac = targetMacAddress;
                if (targetMac == null
                        || !targetMac.equals(CameraConnectManager.maskMacAddress(bleCamera.device.getAddress()))) {
                    return;
                }
                connectType = ConnectionType.BLE;
                isReconnect = true;
                connectingCamera = bleCamera;
                showStep(GuideStep.PRE_COMPLETED);
                return;
            }
            case 37: {
                // Only acted on after PRE_COMPLETED set waitingForCameraConnect. Result kind 21
                // completes the guide, and clearing the flag afterwards makes later results do
                // nothing.
                if (!waitingForCameraConnect) {
                    return;
                }
                AsyncResult result = (AsyncResult) arg;
                if (result != null && result.kind == 21) {
                    showStep(GuideStep.COMPLETED);
                    waitingForCameraConnect = false;
                }
                return;
            }
            default:
                return;
        }
    }
}
