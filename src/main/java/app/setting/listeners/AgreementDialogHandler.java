package app.setting.listeners;

import android.content.Context;

import app.core.message.AbstractMessageHandler;
import app.core.message.AgreementResultCallback;
import app.core.message.AgreementView;
import app.core.message.Message2;
import app.core.message.MessageId;
import app.gpslog.DispatchRunnable;
import app.image.TaskHolder;
import app.libversion.MultiHelper;
import app.rules.RuleCallback;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;
import jp.co.fenrovex.ic.cameraconnect.setting.CCAppSettingActivity;

/**
 * The agreement pages that the settings screen shows again: kind 0 the analytics agreement, 1
 * the news (marketing) agreement, 2 the video platform's privacy notice. Each page covers the
 * settings until it is answered.
 */
public final class AgreementDialogHandler extends AbstractMessageHandler implements AgreementResultCallback {
    public final CCAppSettingActivity activity;
    public final int kind;
    public AgreementView view = null;

    public AgreementDialogHandler(CCAppSettingActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public Object createDialog(Message2 message) {
        Context context = this.activity;
        AgreementView view;
        switch (this.kind) {
            case 0:
                view = new AgreementView(context, R.string.str_analytics_agreement_title, MultiHelper.getAgreementText(),
                        MultiHelper.getCountryCode().equals("KR"), false);
                view.setAgreementResultCallback(new RuleCallback(4, this));
                break;
            case 1:
                view = new AgreementView(context, 0);
                view.setAgreementResultCallback(this);
                break;
            default:
                view = new AgreementView(context, R.string.str_youtube_pp_title, context.getString(R.string.str_youtube_pp_body), false, true);
                view.setAgreementResultCallback(new RuleCallback(2, this));
                break;
        }
        this.view = view;
        CCAppSettingActivity.addFullScreenView(this.activity, view);
        return view;
    }

    @Override
    public boolean handle(Message2 message) {
        AgreementView view = this.view;
        if (view != null) {
            view.setAgreementResultCallback(null);
            view.removeFromParent();
            this.view = null;
        }
        return true;
    }

    /**
     * The news agreement was answered (closing it keeps the earlier answer). After the analytics
     * agreement (back disabled) analytics is agreed with it, as in the walk-through; opened from
     * its row (back allowed) only the news answer is stored. DispatchRunnable's default branch
     * closes the page.
     */
    @Override
    public void onResult(boolean agreed, boolean closed) {
        if (TaskHolder.currentMessageId() != MessageId.MSG_ID_MARKETING_AGREEMENT_VIEW) {
            MultiHelper.applyAnalyticsConsent(true, closed ? null : agreed, null);
        } else if (!closed) {
            AppPreferences.instance.setMarketingAgreed(agreed);
        }
        TaskHolder.getInstance().processNext(MessageId.MSG_ID_MARKETING_AGREEMENT_VIEW);
        new DispatchRunnable(this, MessageId.MSG_ID_MARKETING_AGREEMENT_VIEW_DISABLE_BACK, AccountCheckResult.SUCCESS, 11).run();
    }
}
