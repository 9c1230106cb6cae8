/*
 * Handles clicks on the live stream screen, with actionId picking one of three actions on the same
 * CCLiveStreamActivity: asking to finish through a queued confirm message, stepping the screen
 * state forward, or hiding the HTML frame view.
 */
package app.livestream.listener;

import android.view.View;

import app.core.message.Message2;
import app.core.message.MessageId;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessagePriority;
import app.image.TaskHolder;
import jp.co.fenrovex.ic.cameraconnect.liveStream.CCLiveStreamActivity;

public final class LiveStreamClickListener implements View.OnClickListener {
   /**
    * Set once; 0 and 1 have their own cases and any other value hides htmlFrameView.
    */
   public final int actionId;
    public final CCLiveStreamActivity activity;



    public LiveStreamClickListener(CCLiveStreamActivity activity, int actionId) {
        this.actionId = actionId;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.actionId) {

            case 0:
                CCLiveStreamActivity activity = this.activity;
                // The click is ignored unless the close button is both enabled and visible.
                if (activity.closeButton.isEnabled() && activity.closeButton.getVisibility() == View.VISIBLE) {
                    TaskHolder taskHolder =
                            TaskHolder.getInstance();
                    CCMessagePriority priority =
                            CCMessagePriority.PRIORITY_MID;
                    StreamDialogHandler errorListener =
                            activity.errorCallback;
                    MessageId messageId =
                            MessageId.MSG_ID_LIVESTREAM_FINISH_CONFIRM;

                    // addEntry registers the finish-confirm id with mid priority and the
                    // activity's errorCallback; the message is enqueued only when that returns
                    // true, so a refused entry shows nothing.
                    if (taskHolder.addEntry(messageId, priority, errorListener)) {
                        Message2 message =
                                new Message2(messageId);
                        TaskHolder.getInstance().enqueueMessage(message, false, false, false);
                    }
                }
                return;
            case 1:
                // Advance to the next screen state; any other state is left as it is
                activity = this.activity;
                StreamState currentState =
                        activity.screenState;
                StreamState nextState =
                        StreamState.READY;
                // WAIT goes to SELECT, SELECT to CONFIG, CONFIG to READY, READY to STREAMING and
                // STREAMING to FINISH; leaving SELECT also sets selectedService to 1 before the
                // state changes.
                if (currentState == StreamState.WAIT) {
                    nextState =
                            StreamState.SELECT;
                } else if (currentState == StreamState.SELECT) {
                    activity.selectedService = 1;
                    nextState =
                            StreamState.CONFIG;
                } else if (currentState == StreamState.CONFIG) {
                    nextState =
                            StreamState.READY;
                } else if (currentState == StreamState.READY) {
                    nextState =
                            StreamState.STREAMING;
                } else if (currentState == StreamState.STREAMING) {
                    nextState =
                            StreamState.FINISH;
                } else {

                    return;
                }
                activity.setScreenState(nextState);
                return;

            default:
                activity =
                        this.activity;

                activity.htmlFrameView.setVisibility(View.GONE);
                return;


        }
    }
}
