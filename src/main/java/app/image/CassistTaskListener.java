/*
 * Receives the results of camera and save operations for a CAssistView and moves the view's save
 * flow on, choosing the reaction by taskKind. Each callback first resolves the view through the
 * WeakReference and returns if it was collected, so callbacks that arrive after the view is gone
 * do nothing. A successful save shares the saved Uri through ExternalAppLinkManager, fills the
 * progress bar and posts a UI action one second later. onComplete either schedules a
 * CassistDelayedAction 200 ms later on code 129, moves to the next step, or reports result 142 and
 * advances the TaskHolder queue.
 */
package app.image;

import android.net.Uri;
import android.widget.ProgressBar;

import app.analytics.UiActionRunnable;
import app.core.message.MessageId;
import app.exif.ResultListener;
import app.externallink.ExternalAppLinkManager;
import com.fenrovex.eos.CameraErrorCode;
import com.fenrovex.eos.CameraState2;
import com.fenrovex.eos.DownloadCallback;
import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;
import jp.co.fenrovex.ic.cameraconnect.common.RefreshListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class CassistTaskListener implements ResultListener, CameraState2, DownloadCallback {
    public final CAssistView cassistView;
    public final int taskKind;
    /**
     * Weak link to the view that each callback resolves; cassistView is also held directly and
     * supplies the labels, the refresh listener and, in kind 2, the view used for posting.
     */
    public final WeakReference viewRef;

    public CassistTaskListener(CAssistView view, WeakReference weakReference, int taskKind) {
        this.taskKind = taskKind;
        this.cassistView = view;
        this.viewRef = weakReference;
    }

    @Override // app.exif.ResultListener
    public void onResult(boolean success, Uri uri) {
        String label;
        CAssistView cAssistView = (CAssistView) this.viewRef.get();
        if (cAssistView == null) {
            return;
        }
        // The Uri goes out as a one-element list only on success with a non-null Uri; the mode
        // reset and progress fill happen either way.
        if (success && uri != null) {
            ArrayList list = new ArrayList(1);
            list.add(uri.toString());
            ExternalAppLinkManager manager = ExternalAppLinkManager.getInstance();
            label = this.cassistView.label;
            manager.sendImageList(list, label, this.cassistView.textLabel, this.cassistView.sourceId);
        }
        cAssistView.mode = 0;
        ProgressBar progressBar = cAssistView.loadingBar;
        if (progressBar != null) {
            progressBar.setProgress(100);
        }
        // The bar stays at 100 for one second before the UI action runs with the success flag.
        cAssistView.postDelayed(new UiActionRunnable(3, success, this), 1000L);
    }

    @Override // com.fenrovex.eos.DownloadCallback
    public void onProgress(int progress) {
        ProgressBar progressBar;
        CAssistView cAssistView = (CAssistView) this.viewRef.get();
        // Progress is dropped while no save-dialog bar is attached to the view.
        if (cAssistView == null || (progressBar = cAssistView.loadingBar) == null) {
            return;
        }
        progressBar.setProgress(progress);
    }

    @Override
    public void onComplete(CameraErrorCode error) {
        // Code 129 in kinds 1 and 2 schedules a delayed action 200 ms later: kind 1 with 129
        // resets the camera mode, and kind 2 with 129 reruns startCurrentDevelop. Kind 2 with code
        // 0 does nothing here.
        switch (this.taskKind) {
            case 1:
                CAssistView cAssistView = (CAssistView) this.viewRef.get();
                if (cAssistView == null) {
                    break;
                } else if (error.code == 129) {
                    cAssistView.postDelayed(new CassistDelayedAction(cAssistView, 0), 200L);
                } else {
                    RefreshListener refreshListener = this.cassistView.refreshListener;
                    if (refreshListener != null) {
                        refreshListener.refresh();
                    }
                }
                break;
            case 2:
                CAssistView cAssistView2 = (CAssistView) this.viewRef.get();
                if (cAssistView2 == null) {
                    break;
                } else if (error.code == 129) {
                    this.cassistView.postDelayed(new CassistDelayedAction(cAssistView2, 1), 200L);
                } else if (error.code != 0) {
                    TaskHolder.getInstance().processNext(MessageId.MSG_ID_IMAGE_CASSIST_SAVING);
                    CAssistView.showSaveResult(cAssistView2, new AccountCheckResult(142));
                }
                break;
            case 3:
                CAssistView cAssistView3 = (CAssistView) this.viewRef.get();
                if (cAssistView3 == null) {
                    break;
                } else if (error.code == 0) {
                    ProgressBar progressBar = cAssistView3.loadingBar;
                    if (progressBar != null) {
                        progressBar.setProgress(100);
                    }
                    CAssistView.requestCurrentItem(cAssistView3);
                } else {
                    TaskHolder.getInstance().processNext(MessageId.MSG_ID_IMAGE_CASSIST_SAVING);
                    CAssistView.showSaveResult(cAssistView3, new AccountCheckResult(142));
                }
                break;
            default:
                CAssistView cAssistView4 = (CAssistView) this.viewRef.get();
                if (cAssistView4 == null) {
                    break;
                } else {
                    // Any other kind ignores the error code and always turns the develop state
                    // off.
                    CAssistView.changeDevelopState(cAssistView4, false);
                }
                break;
        }
    }
}
