/*
 * Routes item clicks from several unrelated lists through one listener. The int type given at
 * construction decides which class the owner view is cast to and what a click does, so a type that
 * does not match the owner's class fails with ClassCastException on the first click. Types 0 to 4
 * cover a message list, a Wi-Fi security picker, a movie quality list, a camera model picker and a
 * camera info list, and every other type is handled as an in-app notice list. Each branch reads
 * the clicked entry by position and passes it to the owner's callback or activity, which does the
 * rest.
 */
package app.callbacks;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.EditText;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.WifiSecurityPair;

import app.analytics2.CameraAnalytics;
import app.connect.CameraConnectManager;
import app.connect.CameraInfo;
import app.connect.WifiConnectionManager;
import app.syvara.SyvaRaMessageHandler;
import app.syvara.ConnectionType;
import app.syvara.GuideStep;
import app.syvara.SelectCameraView;
import app.core.message.Message2;
import app.core.message.MessageId;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessageParameter;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessagePriority;
import app.fcm.InAppNotice;
import app.fcm.InAppNoticeManager;
import app.fcm.NoticeListView;
import app.fcm.FcmTopicTask;
import app.nordatra.CameraSelectLayout;
import app.gpslog2.AppCallbackHub;
import app.image.TaskHolder;

import jp.co.fenrovex.ic.cameraconnect.capture.MovieQualityView;
import jp.co.fenrovex.ic.cameraconnect.common.CameraHelper;
import jp.co.fenrovex.ic.cameraconnect.syvaRa.CCSyvaRaActivity;
import jp.co.fenrovex.ic.cameraconnect.nordatra.CCNordatraActivity;
import jp.co.fenrovex.ic.cameraconnect.inAppNotice.CCInAppNoticeActivity;
import jp.co.fenrovex.ic.cameraconnect.top.CameraCaptureController;

public final class AdapterItemClickListener implements AdapterView.OnItemClickListener {
    /**
     * Selects the branch in onItemClick: 0 to 4 name specific owners, and any other value means
     * the notice list.
     */
    public final int type;
    /**
     * Cast per click, so it must be an instance of the class that type expects.
     */
    public final ViewGroup owner;

    public AdapterItemClickListener(ViewGroup owner, int type) {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public final void onItemClick(AdapterView view, View itemView, int position, long id) {
        switch (type) {
            case 0: { // MessageListLayout
                MessageListLayout messageListLayout = (MessageListLayout) owner;
                // The callback is optional; with none set the click is dropped.
                if (messageListLayout.selectCallback != null) {
                    messageListLayout.selectCallback.onItemSelected(position);
                }
                break;
            }
            case 1: { // WifiManualInputView

                WifiManualInputView wifiManualInputView = (WifiManualInputView)owner;

                // The item is read from the adapter, so only WifiSecurityPair rows change the
                // security; any other row is ignored.
                Object object = (view.getAdapter()).getItem(position);
                if (object instanceof WifiSecurityPair) {
                    WifiSecurityPair result = (WifiSecurityPair) object;
                    // Display the selected authentication information.
                    wifiManualInputView.updateSecurity(result.authType,
                            result.encryptionType);

                    // Remove the selection list and show the input view again.
                    if (wifiManualInputView.placeholderView != null) {
                        // The list is removed only if it is still attached, but the references are
                        // cleared either way. A later click then finds placeholderView null and
                        // skips the teardown, so it runs once.
                        ViewParent parent = wifiManualInputView.placeholderView.getParent();
                        if (parent != null) {
                            ViewGroup parentView = (ViewGroup) parent;
                            parentView.removeView(wifiManualInputView.placeholderView);
                        }
                        wifiManualInputView.placeholderView = null;
                        // The adapter and listener are detached before networkList is dropped, so
                        // the discarded list no longer refers to them.
                        wifiManualInputView.networkList.setAdapter(null);
                        wifiManualInputView.networkList.setOnItemClickListener(null);
                        wifiManualInputView.networkList = null;
                        wifiManualInputView.rootView.setVisibility(View.VISIBLE);
                    }
                }

                break;
            }
            case 2: { // MovieQualityView
                // Passes the clicked row view itself, not its position.
                MovieQualityView.selectFromTag((MovieQualityView)owner, itemView);
                break;
            }
            case 3: { // SelectCameraView
                SelectCameraView selectCameraView = (SelectCameraView) owner;
                // The position indexes the owner's copied id list, so that list must be in the
                // same order as the rows shown.
                Integer cameraId = selectCameraView.cameraIdsCopy.get(position);
                if (selectCameraView.selectCallback != null) {
                    CCSyvaRaActivity activity = ((SyvaRaMessageHandler) selectCameraView.selectCallback).activity;

                    EditText editText;
                    // Any EditText that holds focus loses it before the screen moves on.
                    View view_ = activity.getCurrentFocus();
                    if (view_ instanceof EditText) {
                        editText = (EditText) view_;
                        editText.clearFocus();
                    }
                    try {
                        // If the model lookup throws NumberFormatException, the click ends with
                        // nothing changed beyond the cleared focus. productId is stored only after
                        // the lookup succeeds.
                        activity.cameraModelId = EOSCore.getDeviceModelId(cameraId);
                        activity.productId = cameraId;
                    } catch (NumberFormatException e) {
                        return;
                    }

                    if (CameraHelper.isSupportedCamera(activity.cameraModelId)) {
                        // Supported models outside this list go straight to BLE setup. Listed
                        // models break out to the check below, which sends them (being supported)
                        // to the connection-type choice. Unsupported models skip this switch
                        // entirely.
                        switch (activity.cameraModelId) {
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
                                // Move to the BLE connection screen.
                                activity.startConnectType(
                                        ConnectionType.BLE,
                                        activity.cameraModelId,
                                        false
                                );
                                return;
                        }
                    }

                    // Reached by listed supported models and by unsupported ones. An unsupported
                    // model still gets the choice if it is physical or its type lookup returns 0
                    // or more. For example, a non-physical unsupported model whose type lookup
                    // returns -1 starts Wi-Fi setup.
                    if (CameraHelper.isSupportedCamera(activity.cameraModelId)
                            || CameraHelper.isPhysicalCamera(activity.cameraModelId)
                            || CameraHelper.getCameraType(activity.cameraModelId) >= 0) {
                        // Let the user choose the connection type.
                        activity.showStep(GuideStep.SELECT_CONNECT_TYPE);
                    } else {
                        // Other model
                        // Move to the Wi-Fi connection screen.
                        activity.startConnectType(
                                ConnectionType.WIFI,
                                activity.cameraModelId,
                                false
                        );
                    }
                }
                break;
            }
            case 4: { // CameraSelectLayout
                CameraSelectLayout cameraSelectLayout = (CameraSelectLayout) owner;
                // The layout's owner controller may be null; the click is then ignored.
                CameraCaptureController controller = cameraSelectLayout.owner;
                if (controller != null) {
                    // The casts require the adapter rows to be CameraInfo and the controller's
                    // target to be a CCNordatraActivity.
                    CameraInfo cameraInfo = (CameraInfo) cameraSelectLayout.adapter.getItem(position);
                    CCNordatraActivity nordatraActivity = (CCNordatraActivity) controller.target;
                    nordatraActivity.handleCameraSelected(cameraInfo);
                }
                break;
            }
            default: { // NoticeListView
                if (((NoticeListView) owner).selectCallback != null) {
                    AppCallbackHub callbackHub = ((NoticeListView) owner).selectCallback;
                    // The entry is read from the activity's noticeAdapter, not from the clicked
                    // view's adapter, so both must list notices in the same order.
                    Object object = ((CCInAppNoticeActivity) callbackHub.target).noticeAdapter.getItem(position);
                    if (object instanceof InAppNotice) {
                        InAppNotice inAppNotice = (InAppNotice) object;
                        // Analytics Logging
                        if (inAppNotice.campaignId != null && inAppNotice.messageId != null) {
                            CameraAnalytics analytics = CameraAnalytics.INSTANCE;
                            if (analytics.loggingEnabled) {
                                // The state reflects the opened flag as it was before this click,
                                // so the first open of a notice logs NOT_OPENED.
                                String state = inAppNotice.opened ? "OPENED" : "NOT_OPENED";
                                Bundle bundle = new Bundle();
                                bundle.putString("app_campaign_id", inAppNotice.campaignId);
                                bundle.putString("app_message_id", inAppNotice.messageId);
                                bundle.putString("state", state);
                                analytics.firebaseAnalytics.a(bundle, "cc_notification_pull_open");
                            }
                        }
                        // Mark the notice as opened in the background.
                        if (!inAppNotice.opened) {
                            InAppNoticeManager noticeManager = InAppNoticeManager.instance;
                            // Runs on its own thread so the click handler returns without waiting
                            // for it.
                            new Thread(new FcmTopicTask(noticeManager, inAppNotice.messageId, 2)).start();
                        }
                        // Move to the link target.
                        if (inAppNotice.url != null) {
                            EOSCamera eosCamera = EOSCore.instance.camera;
                            // The camera-specific path applies only to a connected camera outside
                            // limited mode; otherwise the URL is opened directly below.
                            if (eosCamera != null && eosCamera.connected && !eosCamera.limitedMode) {
                                CameraConnectManager manager = CameraConnectManager.instance;
                                // With handoverState 4, control leaves this block and continues to
                                // openUrl.
                                if (manager.handoverState == 4) {
                                    EOSCamera eosCamera2 = EOSCore.instance.camera;
                                    if (eosCamera2 != null && eosCamera2.connected) {
                                        int code = EOSCore.instance.checkRemoteMode(eosCamera2).code;
                                    }
                                } else {
                                    String ssid = WifiConnectionManager.getCurrentSsid((CCInAppNoticeActivity) callbackHub.target);
                                    // Only an SSID that contains this marker routes the URL
                                    // through the message queue instead of opening it here.
                                    if (ssid.contains("_Canon0")) {
                                        CCInAppNoticeActivity activity = (CCInAppNoticeActivity) callbackHub.target;
                                        String url = inAppNotice.url;

                                        TaskHolder taskHolder = TaskHolder.getInstance();
                                        MessageId msgId = MessageId.MSG_ID_IN_APP_NOTICE_MESSAGE;
                                        CCMessagePriority priority = CCMessagePriority.PRIORITY_MID;
                                        // The message is queued only if addEntry registers it with
                                        // noticeCallback; the URL travels as the message's object
                                        // parameter.
                                        if (taskHolder.addEntry(msgId, priority, activity.noticeCallback)) {
                                            Message2 msg = new Message2(msgId);
                                            msg.put(CCMessageParameter.id.MESSAGE_ANY_OBJECT, url);
                                            TaskHolder.getInstance().enqueueMessage(msg, false, false, false);
                                        }
                                        // This break leaves the whole switch, so openUrl is
                                        // skipped even when addEntry returned false.
                                        break;
                                    }
                                }
                            }
                            // Reached when no camera is connected, when the camera is in limited
                            // mode, in handover state 4, or when the SSID lacks the marker.
                            CCInAppNoticeActivity.openUrl((CCInAppNoticeActivity) callbackHub.target, inAppNotice.url);
                        } else {
                            ((CCInAppNoticeActivity) callbackHub.target).showDetail(inAppNotice, null);
                        }
                    }
                }
                break;
            }
        }
    }
}
