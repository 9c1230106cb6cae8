/*
 * Dispatches view clicks to many different screens, using the int type fixed at construction to
 * decide how to cast the shared target object and which action to run. Each case handles one kind
 * of target: cancelling a response handler, clearing or unmasking text input, forwarding select
 * and confirm callbacks, opening a flash detail panel, cancelling a common dialog, launching an
 * external image app, closing help or description pages, and loading a live-stream guide page. The
 * type and target must be paired correctly, since a mismatched target only fails its cast with
 * ClassCastException when the view is clicked. Any type not listed, including 1, falls through to
 * the live-stream guide branch.
 */
package app.listeners;

import android.content.Intent;
import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrovex.eos.CameraErrorCode;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;

import app.analytics2.CameraAnalytics;
import app.callbacks.ConfirmCallback;
import app.callbacks.MessageLayout;
import app.callbacks.SelectCallback2;
import app.callbacks.WifiConfirmPasswordView;
import app.connect.CameraConnectManager;
import app.connect.WifiConnectionManager;
import app.externallink.ExternalAppLinkManager;
import app.nordatra.NordatraBottomLayout;
import app.nordatra.NordatraInsetsListener;
import app.gpslog2.AppCallbackHub;
import app.libversion.MultiHelper;
import app.livestream.listener.ActivityBinding;
import app.livestream.listener.AppState;
import app.livestream.listener.ConfirmMessageView;
import app.livestream.listener.LiveStreamCallback;
import app.livestream.listener.LiveStreamEventListener;
import app.livestream.listener.TitleMessageView;
import app.transfer.DownloadStateView;
import app.textinput.ActionHolder;
import app.textinput.PasswordToggleHolder;
import app.textinput.TextInputHolder;
import app.session.SessionHandler;
import androidx.core.graphics.Insets;
import app.util.StringUtil;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.capture.CaptureObserver;
import jp.co.fenrovex.ic.cameraconnect.capture.CaptureParam;
import jp.co.fenrovex.ic.cameraconnect.capture.ColorFilterRatioView;
import jp.co.fenrovex.ic.cameraconnect.capture.DispItemListener;
import jp.co.fenrovex.ic.cameraconnect.capture.FlashDetailSettingView;
import jp.co.fenrovex.ic.cameraconnect.capture.FlashSettingView;
import jp.co.fenrovex.ic.cameraconnect.capture.SettingSlideView;
import jp.co.fenrovex.ic.cameraconnect.common.CameraHelper;
import jp.co.fenrovex.ic.cameraconnect.common.CommonDialog;
import jp.co.fenrovex.ic.cameraconnect.common.DialogResult;
import jp.co.fenrovex.ic.cameraconnect.nordatra.CCNordatraActivity;
import jp.co.fenrovex.ic.cameraconnect.helpGuide.CCHelpHtmlGuideActivity;
import jp.co.fenrovex.ic.cameraconnect.image.CCImageActivity;
import jp.co.fenrovex.ic.cameraconnect.liveStream.CCLiveStreamActivity;

public final class ClickHandler implements View.OnClickListener {

    public final int type;
    public final Object target;

    /**
     * Nothing is checked here; a target whose class does not suit the type is only detected by the
     * cast inside onClick.
     */
    public ClickHandler(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (type) {
            case 0: {
                ResponseHandler responseHandler = (ResponseHandler) target;
                responseHandler.cancel();
                return;
            }
            case 2: {

                // Clears the field's text in place and then refreshes the holder so its state
                // follows the now empty text; with no EditText the click does nothing.
                TextInputHolder textInputHolder = (TextInputHolder) target;
                EditText editText = textInputHolder.editText;
                if (editText != null) {
                    Editable text = editText.getText();
                    if (text != null) {
                        text.clear();
                    }
                    textInputHolder.refreshState();
                }
                return;
            }

            case 3: {
                ActionHolder actionHolder = (ActionHolder) target;
                actionHolder.performAction();
                return;
            }
            case 4: {
                PasswordToggleHolder passwordToggleHolder = (PasswordToggleHolder) target;

                TextView textView = passwordToggleHolder.inputView;
                if (textView != null) {
                    // The cursor position is saved before the transformation method is switched,
                    // so it can be put back afterwards; a negative value, as returned when there
                    // is no selection, is not restored.
                    int inputType = textView.getSelectionEnd();
                    TextView textView2 = passwordToggleHolder.inputView;
                    // Toggles masking: an active PasswordTransformationMethod is removed to show
                    // the text, while any other method, including none, is replaced by one to hide
                    // it.
                    if ((textView2 != null) && (textView2.getTransformationMethod() instanceof PasswordTransformationMethod)) {
                        passwordToggleHolder.inputView.setTransformationMethod(null);
                    } else {
                        passwordToggleHolder.inputView.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    if (inputType >= 0) {
                        passwordToggleHolder.inputView.setSelection(inputType);
                    }
                    passwordToggleHolder.refreshState();
                }
                return;
            }
            // Delegates to the session handler's own cancel logic with no checks here.
            case 5:
               ((SessionHandler) target).onCancelClick();
                return;

            case 6: {
                MessageLayout messageLayout = (MessageLayout) target;
                // A missing callback makes the click a no-op rather than an error; the same holds
                // for the confirm callback below.
                SelectCallback2 selectCallback2 = messageLayout.selectCallback;
                if (selectCallback2 != null) {
                    selectCallback2.onSelect();
                }
                return;
            }
            case 7: {
                WifiConfirmPasswordView passwordView = (WifiConfirmPasswordView) target;

                ConfirmCallback confirmCallback = passwordView.callback;
                if (confirmCallback != null) {
                    confirmCallback.onConfirm();
                }
                return;
            }
            case 8:  {
                ColorFilterRatioView ratioView = (ColorFilterRatioView) target;
                // Asks the listener to reset the color filter item to its default; with no
                // listener attached the click is ignored.
                DispItemListener dispItemListener = ratioView.listener;
                if (dispItemListener != null) {
                    dispItemListener.onItemReset(CaptureParam.COLOR_FILTER);
                }
                return;
            }
            case 9:
                FlashDetailSettingView flashDetailView = (FlashDetailSettingView) target;
                // Only views tagged with a CaptureParam open a panel; an untagged view is ignored,
                // and a tag of any other type makes the cast throw.
                if (view.getTag() != null) {
                    // タップ位置のカスタム設定項目を取得
                    CaptureParam tappedItem = (CaptureParam) view.getTag();

                    // A panel opens only when nothing is selected yet, so a second tap while one
                    // is shown is ignored and at most one detail view is added at a time.
                    if (flashDetailView.selectedItem == null) {

                        flashDetailView.selectedItem = tappedItem;

                        flashDetailView.settingMaskView.setVisibility(View.VISIBLE);

                        // 構築、設定
                        FlashSettingView flashSettingView = new FlashSettingView(flashDetailView.getContext(), flashDetailView.selectedItem, true, true);
                        flashSettingView.setBackgroundColor(flashDetailView.getContext().getColor(R.color.capture_flash_detail_child_background));
                        // The new panel reports its item changes back to the detail view that owns
                        // it.
                        flashSettingView.dispItemListener = flashDetailView;
                        flashDetailView.activeDetailView = flashSettingView;

                        // 配置
                        float density = flashDetailView.getResources().getDisplayMetrics().density;
                        // Converts 104 dp to pixels, e.g. density 3.0 gives 312 px; the width of
                        // -1 is MATCH_PARENT, so the panel spans the parent.
                        int settingViewHeight = (int) ((float) 104 * density);
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, settingViewHeight);
                        // Rule 13 is RelativeLayout.CENTER_IN_PARENT, centring the panel in the
                        // detail view.
                        layoutParams.addRule(13);
                        flashDetailView.activeDetailView.setLayoutParams(layoutParams);
                        flashDetailView.addView(flashDetailView.activeDetailView);

                        // The observer is cast to MultiHelper to enable its close button, so a
                        // different observer type set here would throw.
                        CaptureObserver captureObserver = flashDetailView.stateCallback;
                        if (captureObserver != null) {
                            ((MultiHelper) captureObserver).setCloseButtonEnabled(true);
                        }
                    }
                }
                return;
            case 10:
                SettingSlideView.onChildClicked((SettingSlideView) target, view);
                return;
            case 11: {
                CommonDialog commonDialog = (CommonDialog) target;
                DialogResult dialogResult;
                // The dismissed flag is set before the listener is asked, so a repeated click
                // while the callback runs is ignored.
                if (!commonDialog.dismissed) {
                    commonDialog.dismissed = true;

                    dialogResult = DialogResult.CANCEL;
                    commonDialog.result = dialogResult;

                    AppCallbackHub messageDispatcher = commonDialog.listener;
                    // With no listener the dialog closes at once; a listener returning false
                    // vetoes the close and the flag is reset so the button works again, while
                    // result stays CANCEL.
                    if (messageDispatcher == null || messageDispatcher.onValidationResult(dialogResult)) {
                        commonDialog.dismiss();
                    } else {
                        commonDialog.dismissed = false;
                    }
                }
                return;
            }
            case 12:
                DownloadStateView downloadStateView = (DownloadStateView) target;

                EOSCamera camera = EOSCore.instance.camera;
                // Launches the external app straight away when the camera is on USB, or when
                // handover state is not 4 and the current SSID lacks the given marker; otherwise
                // the camera must be disconnected first, below.
                if (camera.isUsbConnection() || (CameraConnectManager.INSTANCE.handoverState != 4 && !WifiConnectionManager.getCurrentSsid(downloadStateView.getContext()).contains("_Canon0"))) {
                    CameraAnalytics.INSTANCE.logEvent("cc_external_app_launch_imagecanon");

                    ExternalAppLinkManager.getInstance();
                    Intent intent = new Intent("android.intent.action.VIEW", ExternalAppLinkManager.LAUNCH_URI);

                    // Set Flags
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The activity is started only if some app can resolve the intent, avoiding
                    // ActivityNotFoundException; the download is stopped and reset either way.
                    if (MultiHelper.canResolveIntent(intent)) {
                        downloadStateView.getContext().startActivity(intent);
                    }
                    downloadStateView.stopDownloadAndReset();
                    return;
                }

                // After a disconnect the launch goes ahead only when it returns error code 0 or
                // the camera reports mode 3; a null result or any other error leaves the download
                // running and launches nothing.
                CameraErrorCode disconnectCamera = EOSCore.instance.disconnectCamera(camera);
                if (disconnectCamera != null && (disconnectCamera.code == 0 || camera.getCameraMode() == 3)) {
                    CameraAnalytics.INSTANCE.logEvent("cc_external_app_launch_imagecanon");

                    ExternalAppLinkManager.getInstance();
                    Intent intent = new Intent("android.intent.action.VIEW", ExternalAppLinkManager.LAUNCH_URI);

                    // Set Flags
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (MultiHelper.canResolveIntent(intent)) {
                        downloadStateView.getContext().startActivity(intent);
                    }
                    downloadStateView.stopDownloadAndReset();
                    return;
                }
                return;
            case 13:
                // extraOne must hold a NordatraInsetsListener or null.
                NordatraInsetsListener nordatraInsetsListener = (NordatraInsetsListener) ((NordatraBottomLayout) target).extraOne;
                if (nordatraInsetsListener != null) {
                    CCNordatraActivity nordatraActivity = nordatraInsetsListener.activity;
                    // Acts only while a description page is shown; removing the view and nulling
                    // the field makes a second click a no-op.
                    if (nordatraActivity.descriptionView != null) {
                        nordatraActivity.hideIndicator();
                        nordatraActivity.baseView.removeView(nordatraActivity.descriptionView);
                        nordatraActivity.descriptionView = null;

                        // Agreeing on the licence page (description mode 3) goes on to step 5,
                        // the download; closing any other page returns to step 3.
                        if (nordatraActivity.descriptionMode == 3) {
                            nordatraActivity.showStep(5);
                        } else {
                            nordatraActivity.showStep(3);
                        }
                    }
                    return;
                }
                return;
            case 14:
                CCHelpHtmlGuideActivity helpGuideActivity = (CCHelpHtmlGuideActivity) target;

                // ガイド画面を終了する
                helpGuideActivity.finish();
                return;
            case 15:
                CCImageActivity imageActivity = (CCImageActivity) target;
                imageActivity.saveImages(false);
                return;
             case 16:

                ConfirmMessageView confirmMessageView = (ConfirmMessageView) target;
                LiveStreamEventListener liveStreamEventListener = confirmMessageView.selectCallback;
                // The listener is cast to LiveStreamCallback to reach its activity, which is then
                // finished; a null listener ignores the click.
                if (liveStreamEventListener != null) {
                    ((LiveStreamCallback) liveStreamEventListener).activity.finish();
                }
                return;
            // Reached for type 17 and for every unlisted value, including 1; the target must then
            // be a TitleMessageView.
            default:
                TitleMessageView titleMessageView = (TitleMessageView) target;
                AppState activityLink = titleMessageView.selectCallback;
                if (activityLink != null) {
                    CCLiveStreamActivity liveStreamActivity = ((ActivityBinding) activityLink).activity;
                    int modelId = liveStreamActivity.connectedCamera.getModelId();
                    WebView webView = liveStreamActivity.htmlWebView;
                    // Guide pages are read from the app's bundled assets under a per-language
                    // folder, e.g. the prefix followed by
                    // "/livestream_guide_z_operate_camera.html".
                    String prefix = "file:///android_asset/html/".concat(CameraHelper.getLanguageFolder());
                    String urlStr = "";
                    // Models sharing a guide are grouped on one case, mapping each group to its
                    // 2024, 2025 or z operate-camera page; for other models urlStr keeps its
                    // initial value.
                    switch (modelId) {
                        case -2147482475:
                        case -2147482474:
                        case -2147482473:
                            urlStr = StringUtil.concat(prefix, "/livestream_guide_2024_operate_camera.html");
                            break;
                        case -2147482346:
                        case -2147482301:
                            urlStr = StringUtil.concat(prefix, "/livestream_guide_2025_operate_camera.html");
                            break;
                        case -2147482479:
                            urlStr = StringUtil.concat(prefix, "/livestream_guide_z_operate_camera.html");
                            break;

                    }
                    webView.loadUrl(urlStr);
                    // Shows the title and right close button, hides the left one, and reveals the
                    // frame before it is animated in.
                    liveStreamActivity.htmlTitleText.setVisibility(View.VISIBLE);
                    liveStreamActivity.htmlCloseLeftButton.setVisibility(View.GONE);
                    liveStreamActivity.htmlCloseRightButton.setVisibility(View.VISIBLE);
                    liveStreamActivity.htmlFrameView.setVisibility(View.VISIBLE);

                    // Pads the top bar by the top inset and the frame by the bottom inset so the
                    // page content stays clear of the system bars.
                    Insets windowInsets = liveStreamActivity.windowInsets;
                    liveStreamActivity.htmlFrameNaviView.setPadding(0, windowInsets.top, 0, 0);
                    liveStreamActivity.htmlFrameView.setPadding(0, 0, 0, windowInsets.bottom);

                    // Slides the frame from one full own height below its place up to its resting
                    // position over 500 ms, slowing as it arrives.
                    Animation animation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                    animation.setInterpolator(new DecelerateInterpolator());
                    animation.setDuration(500);
                    liveStreamActivity.htmlFrameView.startAnimation(animation);
                }
        }
    }
}
