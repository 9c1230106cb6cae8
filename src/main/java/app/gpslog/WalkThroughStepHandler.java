/*
 * Shows one walkthrough dialog and handles its result, as one step of the startup message flow.
 * The step given at construction selects both the view that createDialog builds and what handle
 * does when the message finishes. Agreement views are stored on the activity so that handle can
 * detach their callback and remove them later. The dialog steps instead act on the OK or CANCEL
 * result, for example by retrying, storing a preference or moving startup on.
 */
package app.gpslog;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.app.CCApp;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;
import jp.co.fenrovex.ic.cameraconnect.common.CommonDialog;
import jp.co.fenrovex.ic.cameraconnect.common.DialogResult;
import jp.co.fenrovex.ic.cameraconnect.walkThrough.CCWalkThroughActivity;

import app.core.message.AbstractMessageHandler;
import app.core.message.AgreementView;
import app.core.message.Message2;
import app.core.message.MessageId;
import app.libversion.MultiHelper;
import app.image.TaskHolder;
import app.listeners.DelayedCallRunnable;

import app.text.AudioLevelMapper;

public final class WalkThroughStepHandler extends AbstractMessageHandler {
    /**
     * One handler serves one step for its whole life; createDialog and handle both switch on this
     * value.
     */
    public final int step;
    public final CCWalkThroughActivity activity;

    public static final int STEP_EULA = 0;
    public static final int STEP_ANALYTICS = 1;
    public static final int STEP_MARKETING = 2;
    public static final int STEP_REGISTRATION_BLOCKED = 3;
    public static final int STEP_NOTIFICATION_SETTINGS = 4;

    public WalkThroughStepHandler(CCWalkThroughActivity activity, int step) {
        this.step = step;
        this.activity = activity;
    }

    @Override
    public final Object createDialog(Message2 message) {
        CCWalkThroughActivity activity = this.activity;
        switch (step) {
            case STEP_EULA: {
                // The agreement callback gets only a weak reference to the activity, so a pending
                // callback does not hold the activity alive.
                WeakReference activityRef = new WeakReference((CCWalkThroughActivity) message.getContext());
                Context context = message.getContext();
                MultiHelper.getInstance();
                Context appContext = CCApp.getInstance().getApplicationContext();
                String eulaBody = null;
                if (appContext != null) {
                    Resources resources = appContext.getResources();
                    if (resources != null) {
                        boolean isChinaLocale = MultiHelper.isChinaLocale();
                        // The body is the important notice, a blank line, the locale body and an
                        // appendix. For example, with a language string of "JA" the appendix is
                        // empty. Otherwise it is three newlines followed by the appendix text,
                        // using the China variant when the China locale is set.
                        int bodyId = isChinaLocale
                                ? R.string.str_eula_body_locale_china : R.string.str_eula_body;
                        String language = resources.getString(R.string.str_language_eula);
                        String appendix = "JA".equals(language) ? ""
                                : AudioLevelMapper.concat("\n\n\n", resources.getString(
                                        isChinaLocale
                                                ? R.string.str_eula_body_locale_china_appendix_jp
                                                : R.string.str_eula_body_appendix_jp));
                        eulaBody = resources.getString(R.string.str_eula_important)
                                + "\n\n" + resources.getString(bodyId) + appendix;
                    }
                }
                // If the app context or its resources are null, the body stays null and the view
                // is still built with it.
                AgreementView eulaView = new AgreementView(context, R.string.str_eula_title, eulaBody, false, false);
                // Kept on the activity so that handle for the EULA step can find and remove this
                // view.
                activity.eulaView = eulaView;
                eulaView.setAgreementResultCallback(new TaskDispatcher(this, 1, activityRef));
                CCWalkThroughActivity.addCenteredView(activity, activity.eulaView);
                return activity.eulaView;
            }
            case STEP_ANALYTICS: {
                Context context = message.getContext();
                MultiHelper.getInstance();
                String agreementText = MultiHelper.getAgreementText();
                MultiHelper.getInstance();
                // The Korea flag is passed as the fourth constructor argument, so the analytics
                // view can be set up differently for that country.
                boolean isKorea = MultiHelper.getCountryCode().equals("KR");
                AgreementView agreementView = new AgreementView(context, R.string.str_analytics_agreement_title, agreementText, isKorea, false);
                activity.agreementView = agreementView;
                // Analytics and marketing share the callback class, told apart by the first
                // argument, 1 or 2.
                agreementView.setAgreementResultCallback(new CallbackAdapter(1, this));
                CCWalkThroughActivity.addCenteredView(activity, activity.agreementView);
                return activity.agreementView;
            }
            case STEP_MARKETING: {
                Context context = message.getContext();
                AgreementView agreementView = new AgreementView(context, 0);
                activity.agreementView = agreementView;
                agreementView.setAgreementResultCallback(new CallbackAdapter(2, this));
                CCWalkThroughActivity.addCenteredView(activity, activity.agreementView);
                return activity.agreementView;
            }
            case STEP_REGISTRATION_BLOCKED: {
                CommonDialog dialog = new CommonDialog(null);
                // A retry button, no negative button and the final true flag; handle later acts on
                // OK or CANCEL.
                dialog.showResDialog(activity, 0, R.string.str_common_try_internet_connection, R.string.str_common_retry, 0, true);
                return dialog;
            }
            case STEP_NOTIFICATION_SETTINGS: {
                CommonDialog dialog = new CommonDialog(null);
                dialog.showResDialog(activity, 0, R.string.str_walkthrough_notification_permission_set_on,
                        R.string.str_common_setting, R.string.str_common_close, false);
                return dialog;
            }
            // Any other step takes its title, body and button ids straight from the message.
            default: {
                CommonDialog dialog = new CommonDialog(null);
                String title = message.getTitle();
                String body = message.getMessage();
                int positiveId = message.getPositiveButtonId();
                int negativeId = message.getNegativeButtonId();
                dialog.showViewDialog(activity, null, title, body, positiveId, negativeId, true, false);
                return dialog;
            }
        }
    }

    @Override
    public void onStart(Message2 message) {
    }

    @Override
    public final boolean handle(Message2 message) {
        DialogResult result;
        CCWalkThroughActivity activity = this.activity;
        switch (step) {
            case STEP_EULA: {
                AgreementView agreementView = activity.eulaView;
                if (agreementView != null) {
                    // The callback is detached before the view is removed, so the removed view
                    // cannot report a result. Clearing the field makes a second call do nothing.
                    agreementView.setAgreementResultCallback(null);
                    activity.eulaView.removeFromParent();
                    activity.eulaView = null;
                }
                return true;
            }
            case STEP_ANALYTICS:
            case STEP_MARKETING: {
                AgreementView agreementView = activity.agreementView;
                if (agreementView != null) {
                    agreementView.setAgreementResultCallback(null);
                    activity.agreementView.removeFromParent();
                    activity.agreementView = null;
                }
                return true;
            }
            case STEP_REGISTRATION_BLOCKED: {
                result = message.getResult();
                if (result.equals(DialogResult.OK)) {
                    // The retry runs after 500 milliseconds on the main looper rather than at
                    // once.
                    new Handler(Looper.getMainLooper()).postDelayed(new DelayedCallRunnable(2, this), 500);
                } else if (result.equals(DialogResult.CANCEL)) {
                    AppPreferences appPreferences = AppPreferences.instance;
                    // The blocked flag is stored and committed only when the editor exists. The
                    // activity is told FALSE either way.
                    if (appPreferences.editor != null) {
                        appPreferences.editor.putBoolean("RENNERIA_IS_REGIST_BROCKED", true);
                        appPreferences.editor.commit();
                    }
                    CCWalkThroughActivity.onMessageResult(activity, Boolean.FALSE);
                }
                return true;
            }
            case STEP_NOTIFICATION_SETTINGS: {
                result = message.getResult();
                // OK and CANCEL both queue the marketing agreement and advance startup; OK opens
                // the settings screen first.
                if (result.equals(DialogResult.OK)) {
                    MultiHelper.getInstance();
                    MultiHelper.openSettings(activity.getApplicationContext(), 1);
                    TaskHolder.getInstance().processNext(MessageId.MSG_ID_MARKETING_AGREEMENT_VIEW);
                    activity.advanceStartup();
                } else if (result.equals(DialogResult.CANCEL)) {
                    TaskHolder.getInstance().processNext(MessageId.MSG_ID_MARKETING_AGREEMENT_VIEW);
                    activity.advanceStartup();
                }
                return true;
            }
            default: {
                return true;
            }
        }
    }

    private final void onStepDone(Message2 message) {
    }
}
