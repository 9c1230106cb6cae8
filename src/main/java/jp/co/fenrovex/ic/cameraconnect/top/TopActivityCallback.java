/*
 * One class serves many CCTopActivity callbacks, and the constructor mode chooses what the shared
 * methods do. In deliver, mode 1 keeps the camera pager and the current camera in step with
 * connect history changes. Mode 13 refreshes notice buttons, mode 15 queues a reconnect judgement
 * message, and any other mode runs a state task on the RENNERIA invalid notice. onDismiss picks a
 * follow-up screen by mode. The other methods store the review request time, apply window insets,
 * start a background connect, follow page changes and close the activity on one result code.
 */
package jp.co.fenrovex.ic.cameraconnect.top;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

import app.listeners.IndexedRunnable;
import androidx.activity.WithExtra;

import app.connect.CameraConnectManager;
import app.connect.CameraInfo;
import app.connect.ConnectHistory;
import app.connect.ConnectionEvent;
import app.connect.WifiCredentials;
import app.syvara.ReconnectMode;
import app.core.message.Message2;
import app.core.message.MessageId;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessageParameter;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessagePriority;
import app.image.TaskHolder;
import app.scene.SceneController;

import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;
import jp.co.fenrovex.ic.cameraconnect.common.CCPagingRecyclerView;
import jp.co.fenrovex.ic.cameraconnect.common.MessageReceiver;
import jp.co.fenrovex.ic.cameraconnect.common.PositionListener;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import tasks.OnCompleteListener;
import tasks.Task;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import app.util.EventCodeMapper;
import androidx.recyclerview.widget.RecyclerView.Adapter;

public final class TopActivityCallback implements
        ActivityResultCallback<ActivityResult>, PositionListener, TopSelectCallback,
        TopDismissListener, OnCompleteListener, OnApplyWindowInsetsListener, MessageReceiver {
    /**
     * Selects the branch in deliver and onDismiss; unmatched values fall to each switch's default.
     */
    public final int mode;
    public final CCTopActivity activity;

    public TopActivityCallback(CCTopActivity owner, int handlerMode) {
        mode = handlerMode;
        activity = owner;
    }

    @Override
    public void deliver(Context async, String message, Serializable detail) {
        switch (mode) {
            case 1: {
                // The literal is compared with equals on the constant side, so a null message is
                // simply ignored.
                if ("CC_NOTIFY_CONNECT_HISTORY_CHANGED".equals(message)) {
                    ConnectionEvent notice = (ConnectionEvent) detail;
                    int kind = notice.flags;
                    CameraInfo camera = notice.type;
                    int pos = notice.code;
                    // Categories 0, 1, 2 and 3 each take their own branch; any other category does
                    // nothing.
                    int cat = EventCodeMapper.ordinal(kind);
                    if (cat == 0) {
                        String id = camera.macAddress;
                        // A null or empty MAC skips the duplicate check. Example: history A, B, A
                        // with pos 0 and id A matches index 2 and sets nicknameChangeNeeded.
                        if (id != null && !id.isEmpty()) {
                            ArrayList<CameraInfo> hist = ConnectHistory.instance.getHistory();
                            // Every entry except the one at index pos is compared, so a duplicate
                            // on either side of it sets the nickname flag.
                            for (int i = 0; i < hist.size(); i++) {
                                if (i != pos && id.equals(hist.get(i).macAddress)) {
                                    activity.nicknameChangeNeeded = true;
                                    break;
                                }
                            }
                        }
                        // In scene 2 the SyvaRa screen opens for the camera with CONNECTED, and
                        // overridePendingTransition(0, 0) suppresses the transition animation.
                        if (SceneController.instance.sceneId == 2) {
                            activity.openSyvaRa(ReconnectMode.CONNECTED, camera);
                            activity.overridePendingTransition(0, 0);
                        }
                        activity.tabSelectView.selectTab(2);
                        activity.cameraPagingView.onAdapterDataChanged();
                        // The Handler is bound to the calling thread's Looper, so tag 14 with the
                        // event runs after this delivery returns.
                        new Handler().post(new WithExtra(activity, 14, notice));
                        activity.setCoachVisibility(8);
                        // The current camera switches to the event's camera only when the pager
                        // already shows pos.
                        if (activity.cameraPagingView.getCurrentPage() == pos) {
                            activity.setCurrentCamera(camera);
                            activity.updateCameraPageIndicator();
                        }
                    } else if (cat != 1) {
                        if (cat != 2) {
                            // Category 3 resets the top to its no-camera state, but only while a
                            // camera is current.
                            if (cat == 3 && activity.currentCamera != null) {
                                activity.tabSelectView.selectTab(2);
                                activity.cameraPagingView.onAdapterDataChanged();
                                activity.updateSettingButton();
                                activity.setCurrentCamera(null);
                                activity.updateCameraPageIndicator();
                                activity.setCoachVisibility(0);
                            }
                        } else {
                            // Category 2 refreshes the card at pos; the pager scrolls to it only
                            // when a connected camera exists for that MAC.
                            int page = activity.cameraPagingView.getCurrentPage();
                            String mac = camera.macAddress;
                            Adapter cards;
                            if (CameraConnectManager.findConnectedCamera(mac) == null) {
                                cards = activity.cameraPagingView.getAdapter();
                                if (cards != null) {
                                    cards.notifyItemChanged(pos);
                                }
                                if (page == pos) {
                                    activity.setCurrentCamera(camera);
                                }
                            } else {
                                cards = activity.cameraPagingView.getAdapter();
                                if (cards != null) {
                                    cards.notifyItemChanged(pos);
                                }
                                activity.cameraPagingView.scrollToPage(pos);
                                if (page == pos) {
                                    activity.setCurrentCamera(camera);
                                    activity.updateCameraPageIndicator();
                                }
                            }
                        }
                    } else {
                        // Category 1 with an empty history resets to the no-camera state, the same
                        // steps category 3 uses.
                        ArrayList<CameraInfo> hist = ConnectHistory.instance.getHistory();
                        if (hist.isEmpty()) {
                            activity.tabSelectView.selectTab(2);
                            activity.cameraPagingView.onAdapterDataChanged();
                            activity.updateSettingButton();
                            activity.setCurrentCamera(null);
                            activity.updateCameraPageIndicator();
                            activity.setCoachVisibility(0);
                        } else {
                            int page = activity.cameraPagingView.getCurrentPage();
                            CCPagingRecyclerView pager = activity.cameraPagingView;
                            Adapter cards = pager.getAdapter();
                            if (cards != null) {
                                cards.notifyItemRemoved(pos);
                                // After the removal empties the adapter, currentPage -1 records
                                // that no page is selected.
                                if (cards.getItemCount() == 0) {
                                    pager.currentPage = -1;
                                }
                            }
                            // Tag 23 work is posted to the pager's queue rather than run inline.
                            pager.post(new IndexedRunnable(23, pager));
                            // If the removed page was showing, the camera now at that index
                            // replaces it, or null past the end. Example: with two entries left
                            // and page 2, newCam is null.
                            if (page == pos) {
                                ArrayList<CameraInfo> list = ConnectHistory.instance.getHistory();
                                CameraInfo newCam = null;
                                if (page < list.size()) {
                                    newCam = list.get(page);
                                }
                                activity.setCurrentCamera(newCam);
                                activity.updateCameraPageIndicator();
                            }
                        }
                    }
                }
                return;
            }
            case 13: {
                // Notice buttons refresh only with a non-null context and only in scene 2.
                if (async != null && "CC_NOTIFY_IN_APP_NOTICE_DATA".equals(message)) {
                    if (SceneController.instance.sceneId == 2) {
                        activity.updateNoticeButtons();
                    }
                }
                return;
            }
            case 15: {
                if (!"CC_NOTIFY_BLE_RECONNECT_ERROR_DELETED_CAMERA".equals(message)) {
                    return;
                }
                // The judgement is queued only in scene 2 and only with non-null credentials.
                if (SceneController.instance.sceneId != 2) {
                    return;
                }
                WifiCredentials hist = (WifiCredentials) detail;
                if (hist == null) {
                    return;
                }
                TaskHolder holder = TaskHolder.getInstance();
                CCMessagePriority mp = CCMessagePriority.PRIORITY_MID;
                DeletedCameraHandler dispatch = activity.deletedCameraHandler;
                MessageId code = MessageId.MSG_ID_TOP_RECONNECT_JUDGEMENT;
                // addEntry registers deletedCameraHandler for this message id at mid priority; the
                // message carrying the credentials is enqueued only when it returns true.
                if (holder.addEntry(code, mp, dispatch)) {
                    Message2 msg2 = new Message2(code);
                    msg2.setValue(CCMessageParameter.id.MESSAGE_ANY_OBJECT, hist);
                    TaskHolder.getInstance().enqueueMessage(msg2, false, false, true);
                }
                return;
            }
            default: {
                if (async != null && "CC_NOTIFY_RENNERIA_INVALID".equals(message)) {
                    // runOnUiThread runs the tag 1 state task at once on the UI thread, otherwise
                    // it posts the task there.
                    activity.runOnUiThread(new CCTopStateTask(activity, 1));
                }
                return;
            }
        }
    }

    @Override
    public void onDismiss() {
        // Mode 6 and every unmatched mode open the Nordatra screen. Modes 9, 10, 11 and 12 open
        // the GPS log, look file settings, the help guide and camera selection.
        switch (mode) {
            case 6: {
                activity.openNordatraScreen();
                return;
            }
            case 9: {
                activity.openGpsLog(false);
                return;
            }
            case 10: {
                activity.openLookFileSettings();
                return;
            }
            case 11: {
                activity.openHelpGuide();
                return;
            }
            case 12: {
                activity.onSelectCamera(false, false);
                return;
            }
            default: {
                activity.openNordatraScreen();
            }
        }
    }

    @Override
    public void onComplete(Task task) {
        // The completion time in milliseconds is stored under APP_REVIEW_REQUESTED_LAST_TIME with
        // a synchronous commit; with no editor, nothing is written.
        long now = Calendar.getInstance().getTimeInMillis();
        AppPreferences store = AppPreferences.instance;
        SharedPreferences.Editor edit = store.editor;
        if (edit != null) {
            edit.putLong("APP_REVIEW_REQUESTED_LAST_TIME", now);
            store.editor.commit();
        }
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        // type mask 7: status bars, navigation bars and caption bar
        Insets desc = insets.getInsets(7);
        // The insets are saved on the activity first, so applyInsets reads the new values; this
        // view takes only the top inset as padding.
        activity.viewInsets = desc;
        view.setPadding(0, desc.top, 0, 0);
        CCTopActivity.applyInsets(activity.tabSelectView, activity.viewInsets);
        CCTopActivity.applyInsets(activity.tabView, activity.viewInsets);
        // Returning CONSUMED means child views receive consumed insets rather than these values.
        return WindowInsetsCompat.CONSUMED;
    }

    /**
     * A null camera is ignored; otherwise a new thread runs WithExtra tag 15 with the camera, off
     * the calling thread.
     */
    public void connectInBackground(CameraInfo camera) {
        if (camera == null) {
            return;
        }
        Thread t = new Thread(new WithExtra(activity, 15, camera));
        t.start();
    }

    @Override
    public void onPositionChanged(int pos) {
        // Maps a pager position to a history entry; a position at or past the end, such as 3 with
        // two entries, gives null and clears the current camera.
        ArrayList<CameraInfo> list = ConnectHistory.instance.getHistory();
        CameraInfo next = null;
        if (pos < list.size()) {
            next = list.get(pos);
        }
        activity.setCurrentCamera(next);
        activity.updateCameraPageIndicator();
    }

    @Override
    public void onActivityResult(ActivityResult data) {
        // Only result 100 (the licence was declined) closes the activity.
        if (data.getResultCode() != 100) {
            return;
        }
        activity.finish();
    }
}
