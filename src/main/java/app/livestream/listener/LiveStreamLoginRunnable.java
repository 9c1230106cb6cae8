/*
 * Continues a service login once a result code is known, with stepId choosing how that code
 * becomes the next screen or an error message on the shared activity. Step 0 either moves to
 * CONFIG or, for service code 3, checks the presenter session and posts a page-list request. Step
 * 1 and the default step end the wait progress and map the code to CONFIG or a message.
 */
package app.livestream.listener;

import com.fenrovex.eos.CameraMap;

import java.util.ArrayList;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.AppLog;
import jp.co.fenrovex.ic.cameraconnect.liveStream.CCLiveStreamActivity;
import app.presenter.LiveStreamPresenter;
import facebook.FacebookLoginHolder;
import app.livestream.FetchAccountTask;
import routing.EventRouter;
import app.util.EventCodeMapper;

public final class LiveStreamLoginRunnable implements Runnable {
    public final int stepId;

   public final CCLiveStreamActivity activity;

    /**
     * Outcome of the login; 1 means success in every step, and step 1 also treats 3 as a case of
     * its own.
     */
    public final int resultCode;


    public LiveStreamLoginRunnable(CCLiveStreamActivity activity, int resultCode, int stepId) {

        this.stepId = stepId;

        this.activity =
                activity;

        this.resultCode =
                resultCode;

    }


    @Override
    public final void run() {

        switch (this.stepId) {

            case 0:

                CameraMap cameraMap =
                        CCLiveStreamActivity.youtubePrivacyLabels;

                AppLog

                appLogger =AppLog.instance;

                CCLiveStreamActivity activity = this.activity;
                int resultCode = this.resultCode;

                // Any code other than 1 ends the wait and shows the login error without looking at
                // the service.
                if (resultCode != 1) {

                    CCLiveStreamActivity.hideWaitProgress();
                    activity.
                            showInfoMessage(R.string.str_livestream_error_service_login_message);
                    return;
                }
                // Only service code 3 needs the extra session check; every other service goes
                // straight to CONFIG.
                if (EventCodeMapper.mapServiceId(activity.selectedService) != 3) {
                    CCLiveStreamActivity.hideWaitProgress();
                    activity.setScreenState(StreamState.CONFIG);
                    return;
                }

                LiveStreamPresenter presenter =
                        FacebookLoginHolder.INSTANCE;

                // A missing login or a null graph session logs the presenter out before the error
                // is shown.
                if (!presenter.isLoggedIn() ||
                        (presenter.graphSession) == null) {

                    CCLiveStreamActivity.hideWaitProgress();

                    presenter.logout();

                    activity.showInfoMessage(R.string.str_livestream_error_service_login_message);
                    return;
                }

                // Request the pages of the logged-in account before continuing
                presenter.pageAccountsHandle = activity;

                // The activity is set as the page-accounts handler and the presenter as the task's
                // listener before the task is posted; on this path the wait progress stays up,
                // unlike every other path here.
                FetchAccountTask fetchAccountTask =
                        new FetchAccountTask(presenter.graphSession, 0);

                fetchAccountTask.listener =
                        presenter;

                EventRouter.post("facebooklive_request_pageids", fetchAccountTask);


                return;
            case 1:


                cameraMap =
                        CCLiveStreamActivity.youtubePrivacyLabels;

                activity =
                        this.activity;

                activity.getClass();
                CCLiveStreamActivity.hideWaitProgress();



                appLogger =
                        AppLog.instance;

                resultCode =
                        this.resultCode;

                if (resultCode == 1) {

                    activity.
                            setScreenState(StreamState.CONFIG);
                    return;
                }
                // Code 3 gets the not-enabled message; every code other than 1 and 3 gets the
                // general login error.
                if (resultCode == 3) {

                    activity.
                            showInfoMessage(R.string.str_livestream_error_youtube_not_enable_message);
                    return;
                }

                activity.
                        showInfoMessage(R.string.str_livestream_error_service_login_message);
                return;

            default:

                cameraMap =
                        CCLiveStreamActivity.youtubePrivacyLabels;

                activity =
                        this.activity;

                activity.getClass();
                CCLiveStreamActivity.hideWaitProgress();



                // The default step knows only 1 and everything else; it has no separate message
                // for code 3.
                if (this.resultCode ==1) {
                    activity.
                            setScreenState(StreamState.CONFIG);
                } else {

                    activity.
                            showInfoMessage(R.string.str_livestream_error_service_login_message);
                }
        }
    }
}
