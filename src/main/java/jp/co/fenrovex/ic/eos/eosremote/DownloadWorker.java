/*
 * Runs the background import of items that a connected camera pushes, and routes camera SDK events
 * by the current screen state. handleEvent dispatches on mActivityStatus: connected-state events
 * negotiate the PushMode property, while download and push-view events start or stop an
 * AsyncDownloadOperation. That task walks the camera's import list on a pool thread. For each item
 * it fetches the thumbnail, checks support and storage, optionally transcodes an MP4 on the
 * camera, then fetches a preview, resized or full image. It saves the file, media-scans it and
 * adds it to DataManager's push lists. prepare must run before events arrive, and progress travels
 * in the tag of a shared ProgressBar.
 */
package jp.co.fenrovex.ic.eos.eosremote;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSData;
import com.fenrovex.eos.EOSError;
import com.fenrovex.eos.EOSEvent;
import com.fenrovex.eos.EOSItem;
import com.fenrovex.eos.EOSProperty;

import java.io.File;
import java.util.List;

import jp.co.fenrovex.ic.camcomapp.share.util.PtpPropUtil;
import jp.co.fenrovex.ic.camcomapp.share.util.ToastUtil;
import jp.co.fenrovex.ic.eos.eosremote.ipl_util.IPLUtil;

/**
 * Holds one process-wide worker reached through getInstance; the constructor is private, so
 * clearInstance followed by getInstance is the only way to get fresh default state.
 */
public class DownloadWorker {

    /**
     * Created lazily on the first getInstance call and dropped by clearInstance; nothing here
     * stops a running task when it is dropped.
     */
    private static DownloadWorker mInstance = null;
    /**
     * Gates every Log.w call in this class, including calls such as eosItem.getThumbnailPath()
     * inside setXferProgress that only run when it is true.
     */
    private static boolean DEBUG = false;
    private static String TAG = "DownloadWorker";

    /**
     * Set only by prepare; used to build the progress bar, read string resources, run the media
     * scanner and show toasts, so those paths need prepare to have run first.
     */
    private Context mContext;
    /**
     * Read back through getApplication, which casts it to TheApp for the error conversion,
     * storage, file and item-parameter helpers.
     */
    private Application mApp;		// To cast Application class
    /**
     * Captured from the SDK in prepare and cleared by eliminate; the task reads it from both its
     * worker thread and SDK callbacks, so most uses first check it for null and for isConnected.
     */
    private EOSCamera mCamera;
    /**
     * Index of the item downloadItem is working on, written by the worker thread before any
     * transcode starts. The transcode progress handler reads it to scale progress and to pick the
     * item out of the task's list.
     */
    private int mItemPos;
    /**
     * Output item reported by the camera once transcode progress reaches 100; downloadItem then
     * downloads this item in place of the original MP4.
     */
    private EOSItem mTranscodeOutItem;
    private DownloadWorkerI mListener = null;
    private boolean mIsDirectEosEventReceive;
    /**
     * Volatile because the SDK event thread and the startTranscode callback set it while the
     * transcode thread and stopDownload read it; downloadItem resets it to false just before
     * starting each transcode thread.
     */
    private volatile boolean mIsTranscodeEnd;
    /**
     * Holds one of the four status constants below; startDownload sets EXECUTING_DOWNLOAD, and
     * checkClear keeps deferring cleanup while that value stays in place.
     */
    private int mWorkingStatus = WAITTING_DOWNLOAD;
    /**
     * The running task or null; onPostExecute and onCancelled set it back to null, and the
     * getBackGround getters read the task's fields through it, so each getter checks it for null
     * first.
     */
    private volatile AsyncDownloadOperation mSaveToTask = null;

    // DownloadStatus
    public static final int FINISHED_DOWNLOAD   = 0; 	//  Download finished
    /**
     * A status is only updated by direct writes, so getWorkingStatus reports whatever the last of
     * startDownload, clearWorkingStatus, completeWorking or the task's post-processing wrote.
     */
    public static final int EXECUTING_DOWNLOAD  = 1;    //  Downloading...
    public static final int WAITTING_DOWNLOAD   = -1;   //  Waitting for Downloading
    public static final int CANCELED_DOWNLOAD   = -2;  	//  Download canceled

    /**
     * Unsynchronized lazy creation; the Handler field is built inside the constructor, so the
     * first caller's thread decides which Looper mHandler uses until the task constructor replaces
     * it.
     */
    public static DownloadWorker getInstance() {
        if(null == mInstance){
            mInstance = new DownloadWorker();
        }
        return mInstance;
    }

    /**
     * Only drops the static reference; fields of the old instance, a running task and any posted
     * runnables are left as they are.
     */
    public static void clearInstance() {
        if (null != mInstance) {
            mInstance = null;
        }
    }

    /**
     * Handler() binds to the Looper of the constructing thread; checkClear, the delayed PushMode
     * write, toasts and the single-view switch all post through it. Each AsyncDownloadOperation
     * constructor assigns a new Handler to this same field.
     */
    private Handler mHandler = new Handler();

    /**
     * Chooses which of the three event handlers handleEvent calls; starts as CONNECTED and is
     * moved by prepare, the push-mode events and the post-processing that runs after a download.
     */
    private ActivityStatus mActivityStatus = ActivityStatus.CONNECTED;

    public boolean isDirectEosEventReceive(){
        return mIsDirectEosEventReceive;
    }

    public void setDirectEosEventReceive(boolean isDirectEosEventReceive){
        mIsDirectEosEventReceive = isDirectEosEventReceive;
    }

    private TheApp getApplication() {
        return (TheApp)mApp;
    }

    /**
     * Every status change made from the task goes through here, so turning on DEBUG logs each
     * before and after value.
     */
    private void updateWorkinglStatus( int nStatus ){
        if( DEBUG ) Log.w(TAG, " updateDisplayControlStatus(before): "+mWorkingStatus);
        mWorkingStatus = nStatus;
        if( DEBUG ) Log.w(TAG, " updateDisplayControlStatus(after): "+mWorkingStatus);
    }

    public int getWorkingStatus(){
        if( DEBUG ) Log.w(TAG, " getDisplayStatus: "+mWorkingStatus);
        return mWorkingStatus;
    }

    /**
     * Called when an import request arrives while the app is in the foreground, so a later
     * checkClear no longer waits on an EXECUTING_DOWNLOAD value.
     */
    public void clearWorkingStatus(){
        mWorkingStatus = WAITTING_DOWNLOAD;
    }

    public void completeWorking(){
        mWorkingStatus = FINISHED_DOWNLOAD;
    }

    /**
     * SINGLE_VIEW and MULTI_VIEW route to the same push image view handler; CONNECTED and DOWNLOAD
     * each have a handler of their own.
     */
    public enum ActivityStatus {
        CONNECTED,
        DOWNLOAD,
        SINGLE_VIEW,
        MULTI_VIEW,
    }
    
    /**
     * Per item the listener sees DOWNLOAD_START, THUMBNAIL_DOWNLOAD_END, optionally
     * TRANSCODE_START and TRANSCODE_PROGRESS, IMAGE_DOWNLOAD_START only on the normal full-image
     * path, and ALL_IMAGE_DOWNLOAD_END on the last item. ALL_IMAGE_SAVEDIR_END comes from
     * changeStatusPushSingleActivity with a null item and bar.
     */
    public enum ProgressNotifyStatus {
        DOWNLOAD_START,
        THUMBNAIL_DOWNLOAD_END,
        IMAGE_DOWNLOAD_START,
        ALL_IMAGE_DOWNLOAD_END,
        ALL_IMAGE_SAVEDIR_END,
        TRANSCODE_START,
        TRANSCODE_PROGRESS,
    }

    public ActivityStatus getActivityStatus() {
        return mActivityStatus;
    }

    public void setActivityStatusConnected(){
        mActivityStatus = ActivityStatus.CONNECTED;
    }

    /**
     * progressNotify passes the task's shared ProgressBar, whose tag carries an Integer progress
     * value scaled to 100 units per item. cancelDownloadNotify is only called at the end of
     * stopDownload.
     */
    public interface DownloadWorkerI {
        void progressNotify(ProgressNotifyStatus mode, int itemIndex, EOSItem eosItem, ProgressBar progressBar);
        void cancelDownloadNotify(); 
    
    }
    /**
     * A single listener slot; a new call replaces the previous listener, and null stops all
     * notifications because each notify is guarded by a null check.
     */
    public void setListener(DownloadWorkerI i){
        mListener = i;
    }

    /**
     * Returns the current task's progress bar, or null when no task exists, so the caller can read
     * the tag value the task keeps updating.
     */
    public ProgressBar getBackGroundProgressBar() {
        ProgressBar bar = null;
        if (null != mSaveToTask) {
            if (null != mSaveToTask.mProgressXferCount) {
                bar = mSaveToTask.mProgressXferCount;
            }
        }
        return bar;
    }

    /**
     * Returns the item last passed to setXferProgress or setTranscodeProgressXferRate, or null
     * before the first item or when no task exists.
     */
    public EOSItem getBackGroundDownloadingItem() {
        EOSItem item = null;
        if (null != mSaveToTask){
            if (null != mSaveToTask.mDownloadingItem) {
                item = mSaveToTask.mDownloadingItem;
            }
        }
        return item;
    }

    /**
     * Read straight from mItemPos, which is not reset when a task ends, so after a run it still
     * holds the last item's index.
     */
    public int getBackGroundItemPos() {
        return mItemPos;
    }

    /**
     * Falls back to DOWNLOAD_START when no task exists, which is also the mode a new task starts
     * with.
     */
    public ProgressNotifyStatus getBackGroundProgressMode() {
        ProgressNotifyStatus progressMode = ProgressNotifyStatus.DOWNLOAD_START;
        if (null != mSaveToTask) {
            progressMode = mSaveToTask.mProgressMode;
        }
        return progressMode;
    }

    /**
     * Reports whether the item the task is handling now is being transcoded; downloadItem resets
     * this to false at the start of each item's transcode step.
     */
    public boolean getBackGroundTranscodeMode() {
        boolean isTranacode = false;
        if (null != mSaveToTask) {
            isTranacode = mSaveToTask.isTranscodeObject;
        }
        return isTranacode;
    }

    private DownloadWorker() {
    }

    /**
     * The context is cast to Application, so it must be the Application object or the cast throws.
     * checkActivityStatus updates mActivityStatus even when it returns false: a null activity sets
     * CONNECTED and leaves context and camera unchanged.
     */
    public void prepare( Context context, Activity activity ) {
        if (checkActivityStatus(activity)) {
            mContext = context;
            mApp = (Application)context;
            mCamera = EOSCore.getInstance().getConnectedCamera();
        }
    }

    /**
     * With a camera present the clearing is handed to checkClear so a download in progress keeps
     * its context; with no camera the fields are cleared at once.
     */
    public void eliminate() {
        if( DEBUG ) Log.w(TAG, "eliminate() --- DownloadStatus[ "+mActivityStatus+" ]");
        if (null != mCamera) {
            checkClear();
        } else {
            mContext = null;
            mApp = null;
            mCamera = null;
        }
    }

    /**
     * Re-posts itself on mHandler every 500 ms while the status is EXECUTING_DOWNLOAD. Only
     * post-processing, clearWorkingStatus or completeWorking move the status away, so until one of
     * them runs the context and camera stay set.
     */
    private void checkClear() {
        if (EXECUTING_DOWNLOAD == mWorkingStatus) {
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    checkClear();
                }
            }, 500);
        } else {
            mContext = null;
            mApp = null;
            mCamera = null;

        }
    }

    /**
     * Picks the handler by mActivityStatus at the moment the event arrives; the handlers
     * themselves change mActivityStatus, so the next event may take a different route.
     */
    public void handleEvent(EOSEvent.EventType inEventType, Object inObject, EOSEvent inEvent) {
        switch (mActivityStatus) {
        case CONNECTED:
            executeConnectedHandleEvent(inEventType, inObject, inEvent);
            break;

        case DOWNLOAD:
            executeDownloadHandleEvent(inEventType, inObject, inEvent);
            break;
            
        case SINGLE_VIEW:
            executePushImageViewHandleEvent(inEventType, inObject, inEvent);
            break;

        case MULTI_VIEW:
            executePushImageViewHandleEvent(inEventType, inObject, inEvent);
            break;
            
        default:
            break;
        }
    }

    /**
     * Any non-null activity returns true, with the three known activity classes mapped to their
     * own states and every other activity mapped to CONNECTED. A null activity returns false after
     * setting CONNECTED.
     */
    private boolean checkActivityStatus(Activity activity) {
        boolean isMatch = false;
        if( activity == null ){
            // No activity
            mActivityStatus = ActivityStatus.CONNECTED;
        }else if( activity instanceof DownloadViewActivity ){
            // DownloadViewActivity
            mActivityStatus = ActivityStatus.DOWNLOAD;
            isMatch = true;
        }else if( activity instanceof PushSingleImageActivity ){
            // PushSingleImageActivity
            mActivityStatus = ActivityStatus.SINGLE_VIEW;
            isMatch = true;
        }else if( activity instanceof PushMultiImageActivity ){
            // PushMultiImageActivity
            mActivityStatus = ActivityStatus.MULTI_VIEW;
            isMatch = true;
        }else if( activity instanceof Activity ){
            // Other activity
            mActivityStatus = ActivityStatus.CONNECTED;
            isMatch = true;
        }else{
            mActivityStatus = ActivityStatus.CONNECTED;
        }
        return isMatch;
    }

    /**
     * Starts a task only when none exists or the last one has finished, the camera is connected
     * and the import list holds at least one item. The thread pool executor lets it run alongside
     * other AsyncTasks instead of queueing on the serial executor.
     */
    private void startDownload() {
        if ((null == mSaveToTask) || (AsyncTask.Status.FINISHED == mSaveToTask.getStatus())) {
            if (null != mCamera) {
                if (mCamera.isConnected()) {
                    EOSData.EOSImportData importData = mCamera.getImportData();
                    if (null != importData) {
                        if (0 < importData.getItemList().size()) {
                            // The constructor runs here on the calling thread, reads the import
                            // list again and sends the first DOWNLOAD_START notification before
                            // doInBackground begins.
                            mSaveToTask = new AsyncDownloadOperation();
                            mSaveToTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
                            updateWorkinglStatus(EXECUTING_DOWNLOAD);
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs only for a task that has not finished. It raises the cancel flag and tells the camera,
     * waits for doInBackground to report it is done, runs post-processing by hand, cancels the
     * task, empties a DSLR's import list and then notifies the listener.
     */
    private void stopDownload() {
        if ((null != mSaveToTask) && (AsyncTask.Status.FINISHED != mSaveToTask.getStatus())) {
            mSaveToTask.downloadCancelClickedProcedure();
            // While a transcode is still running, the worker may be blocked in join on the
            // transcode thread, so the finished flag is forced to true here instead of waiting for
            // doInBackground to set it.
            if (mSaveToTask.isTranscodeObject) {
                if (!mIsTranscodeEnd) {
                    mSaveToTask.mIsFinishDoInBackgroundProc = true;
                }
            }
            // Blocks the calling thread in 10 ms sleeps; doInBackground sets this flag as its last
            // step, after the media scan.
            while(!mSaveToTask.isFinishDoInBackgroundProc()) {
                try {
                    Thread.sleep(10);
                }
                catch(InterruptedException e) {
                }
            }
            // AsyncTask calls onCancelled instead of onPostExecute for a cancelled task, so
            // post-processing is run here directly. With 19 it takes the default branch, and
            // because mfCancel is now true it goes to switchPushedView, unless the geo-tag failure
            // count is above zero.
            mSaveToTask.executePostProcessing(19);
            mSaveToTask.cancel(true);

            if (null != mCamera) {
                if (mCamera.isConnected()) {
                    // Only a DSLR's import list is emptied, which makes startDownload's non-empty
                    // check fail until the list holds items again.
                    if (EOSCamera.EOSCameraType.EOS_CAMERA_DSLR == EOSCore.getInstance().getConnectedCamera().getTypeOfCamera()) {
                        EOSData.EOSImportData importData = mCamera.getImportData();
                        if (null != importData) {
                            if (0 < importData.getItemList().size()) {
                                importData.getItemList().clear();
                            }
                        }
                    }
                }
            }
            if (null != mListener) {
                mListener.cancelDownloadNotify();
            }
        }
    }

    //-----------------------------------------------------
    // Handle event for connected.
    //-----------------------------------------------------
    private void executeConnectedHandleEvent(EOSEvent.EventType inEventType, Object inObject, EOSEvent inEvent) {
        // Handles only push-mode requests, PushMode property changes and transcode progress; any
        // other event falls to the empty default.
        EOSEvent.EventID eventID = inEvent.getEventID();

        switch (eventID){
        // The argument is cast to Integer and only the value 1 sets isRequestPushTransfer; a
        // failed cast or a null argument throws inside the try and leaves the flag false.
        case EOS_EVENT_REQUEST_PUSH_MODE:
            Integer nPushModeState = -1;
            Boolean isRequestPushTransfer = false;
            try {
                nPushModeState = (Integer) inEvent.getEventArg();
                if (nPushModeState == 1) {
                    isRequestPushTransfer = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // On a transfer request the state changes to DOWNLOAD at once, and the PushMode write
            // waits for DownloadViewActivity's delay constant. The delayed write sets 2 when the
            // camera currently reports 1 or 2; any other current value is left alone.
            if(isRequestPushTransfer) {
                mActivityStatus = ActivityStatus.DOWNLOAD;
                 mHandler.postDelayed(new Runnable(){
                     @Override
                     public void run(){
                         try {
                             EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
                             if( camera != null ){
                                 EOSProperty property = camera.getPushMode();
                                 if ((int)property.getData() == 1) {
                                     camera.setPropertyData(
                                             EOSProperty.newInstanceProperty(
                                                     EOSProperty.EOS_PropID_PushMode,
                                                     EOSProperty.EOSDataType.EOS_DATA_TYPE_UINT32,
                                                     2),
                                             true,
                                             null);
                                 }
                                 else if ((int)property.getData() == 2) {
                                     camera.setPropertyData(
                                             EOSProperty.newInstanceProperty(
                                                     EOSProperty.EOS_PropID_PushMode,
                                                     EOSProperty.EOSDataType.EOS_DATA_TYPE_UINT32,
                                                     2),
                                             true,
                                             null);
                                 }
                             }
                         } catch (Exception e) {
                             e.printStackTrace();
                         }
                     }
                 }, DownloadViewActivity.SET_PUSH_TRANSFER_MODE_DELAY_TIME);
             } else {
                 // When no transfer is requested, PushMode is written as 1 straight away on the
                 // connected camera.
                 EOSCore.getInstance().getConnectedCamera().setPropertyData(
                         EOSProperty.newInstanceProperty(
                                 EOSProperty.EOS_PropID_PushMode,
                                 EOSProperty.EOSDataType.EOS_DATA_TYPE_UINT32,
                                 1),
                         true,
                         null);
             }
             break;

        // Acts only on a PushMode change that carries data while a listener is registered. A
        // reported value of 0 is written back as 1, and other values are ignored.
        case EOS_EVENT_PROPERTY_CHANGED:

            EOSProperty eosProperty = (EOSProperty)inEvent.getEventArg();
            if (null != eosProperty) {
                if (EOSProperty.EOS_PropID_PushMode == eosProperty.getPropertyID()) {
                    if (null != eosProperty.getData()) {
                        if (null != mListener) {
                            // Reuses the variable declared in the push-mode case, which is legal
                            // because every case of this switch shares one scope.
                            nPushModeState = (Integer)eosProperty.getData();
                            if(nPushModeState == 0){
                                EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
                                if( camera != null ){
                                    camera.setPropertyData(
                                            EOSProperty.newInstanceProperty(
                                                    EOSProperty.EOS_PropID_PushMode,
                                                    EOSProperty.EOSDataType.EOS_DATA_TYPE_UINT32,
                                                    1),
                                            true,
                                            null);
                                }
                            }
                        }
                    }
                }
            }
            break;

        case EOS_EVENT_TRANSCODE_PROGRESS:

            // The argument is cast to DCTrascodeProgress without a null check; a non-zero status
            // is the only case handled in the connected state.
            EOSData.DCTrascodeProgress transcdPG = (EOSData.DCTrascodeProgress)inEvent.getEventArg();
            if (DEBUG) Log.w(TAG, "executeConnectedHandleEvent --- transcd Status : "+transcdPG.getStatus());
            if (0 != transcdPG.getStatus()) {
                // Copies the volatile field into a local so that onPostExecute nulling mSaveToTask
                // cannot slip in between the null check and the call.
                AsyncDownloadOperation task = mSaveToTask;
                if (null != task) {
                    task.transcodeCancelClickedProcedure(transcdPG.getTranscodeItem());
                }
                // Setting the end flag lets the transcode thread's wait loop exit, which in turn
                // lets downloadItem's join return.
                mIsTranscodeEnd = true;
            }

            break;

        default:
            break;
        }
    }

    //-----------------------------------------------------
    // Handle event for download.
    //-----------------------------------------------------
    private void executeDownloadHandleEvent(EOSEvent.EventType inEventType, Object inObject, EOSEvent inEvent) {

        // Downloads start from here only while the app is not in the foreground; in the foreground
        // the status just goes back to WAITTING_DOWNLOAD.
        if (inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_ITEM_REQUEST_IMPORT) {
            if (!TheApp.isForeground()) {
                startDownload();
            } else {
                clearWorkingStatus();
            }
            if (DEBUG) Log.w(TAG, "executeDownloadHandleEvent :: EOS_EVENT_ITEM_REQUEST_IMPORT with start");
        } else if (inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_IMPORT_ERROR) {
            // An import error cancels the running task through the full stopDownload sequence,
            // including the listener's cancelDownloadNotify.
            stopDownload();
        } else if (inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_CAMERA_DISCONNECTED) {

        } else if (inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_REQUEST_PUSH_MODE) {
            // An argument of 0 writes PushMode back from 2 to 1 and returns to CONNECTED. Any
            // other value writes 0 and then 1 in two separate property sets, and moves to
            // CONNECTED only when a camera is connected.
            Integer isRequestPushTransfer = (Integer)inEvent.getEventArg();
            if (0 == isRequestPushTransfer) {
                EOSProperty property = EOSCore.getInstance().getConnectedCamera().getPushMode();
                if (2 == (Integer)property.getData()) {
                    property.setData(1);
                    EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
                    if( camera != null ){
                        EOSError err = camera.setPropertyData(property, true, null);
                        if( DEBUG ) Log.w(TAG, "setPropertyData::PROP_PUSH_TRANSFER_PERMIT#err = "+err.getErrorID());
                    }
                }
                mActivityStatus = ActivityStatus.CONNECTED;
            } else {
                EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
                if( camera != null ){
                    EOSProperty property = EOSCore.getInstance().getConnectedCamera().getPushMode();
                    property.setData(0);
                    EOSError err = camera.setPropertyData(property, true, null);
                    if( DEBUG ) Log.w(TAG, "setPropertyData::EOS_PUSH_TRANSFER_PROHIBIT[RE:Send]#err = "+err.getErrorID());

                    property.setData(1);
                    err = camera.setPropertyData(property, true, null);
                    if( DEBUG ) Log.w(TAG, "setPropertyData::PROP_PUSH_TRANSFER_PERMIT[RE:Send]#err = "+err.getErrorID());
                    mActivityStatus = ActivityStatus.CONNECTED;
                }
            }
        } else if (inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_TRANSCODE_PROGRESS) {
            // Ignored when no task exists; otherwise a non-zero status cancels the transcode and
            // ends the wait just as in the connected state.
            EOSData.DCTrascodeProgress transcdPG = null;
            if (null != mSaveToTask) {
                transcdPG = (EOSData.DCTrascodeProgress)inEvent.getEventArg();
                if (0 != transcdPG.getStatus()) {
                    mSaveToTask.transcodeCancelClickedProcedure(transcdPG.getTranscodeItem());
                    mIsTranscodeEnd = true;
                } else {
                    // Each item owns 100 units of the bar, whose max is eosItemSize * 100, and
                    // transcoding fills the first half of them. For example, item index 2 at 40
                    // percent gives 200 + 20 = 220. Only the tag changes, not the bar's own
                    // progress.
                    int inProgress = (mItemPos * 100) + (transcdPG.getPercent()/2);
                    mSaveToTask.mProgressXferCount.setTag(Integer.valueOf(inProgress));

                    if (null != mListener) {
                        if (null != mSaveToTask.mProgressXferCount) {
                            mListener.progressNotify(ProgressNotifyStatus.TRANSCODE_PROGRESS, mItemPos, mSaveToTask.mTmpEosItem.get(mItemPos), mSaveToTask.mProgressXferCount);
                        }
                    }
                    // At 100 percent this handler, not the startTranscode callback, sets the end
                    // flag and records the output item that downloadItem will download after its
                    // join returns.
                    if (100 == transcdPG.getPercent()) {
                        mIsTranscodeEnd = true;
                        mTranscodeOutItem = transcdPG.getTranscodeItem();
                        mSaveToTask.setTranscodeProgressXferRate(ProgressNotifyStatus.TRANSCODE_PROGRESS, mItemPos, mSaveToTask.mTmpEosItem.get(mItemPos));
                        if (null != mListener) {
                            if (null != mSaveToTask.mProgressXferCount) {
                                mListener.progressNotify(ProgressNotifyStatus.TRANSCODE_PROGRESS, mItemPos, mSaveToTask.mTmpEosItem.get(mItemPos), mSaveToTask.mProgressXferCount);
                            }
                        }
                    }
                }
            }
        }
    }

    //-----------------------------------------------------
    // Handle event for Push Mode imageView.
    //-----------------------------------------------------
    public void executePushImageViewHandleEvent(EOSEvent.EventType inEventType, Object inObject, EOSEvent inEvent) {
        
        // Disconnects, display-state changes and the listed item and storage events are consumed
        // here without any action.
        if (inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_CAMERA_DISCONNECTED) {
            return ;
        }
        else if (inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_DISPSTATE_CHANGED) {
            Integer dispStatus = (Integer)inEvent.getEventArg();
            if (dispStatus == 24) {
            }
        }
        else if (inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_ITEM_REQUEST_IMPORT) {
            // An import request in a push view switches to DOWNLOAD before starting, so the events
            // that follow reach the download handler; in the foreground it only resets the working
            // status.
            if (!TheApp.isForeground()) {
                mActivityStatus = ActivityStatus.DOWNLOAD;
                startDownload();

            } else {
                clearWorkingStatus();
            }

            if (DEBUG) Log.w(TAG, "executePushImageViewHandleEvent :: EOS_EVENT_ITEM_REQUEST_IMPORT call start");
        }
        else if(inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_DOWNLOAD_THUMBNAIL) {
        }
        else if(inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_DOWNLOAD_IMAGE) {
        }
        else if (inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_ITEM_CONTENT_CHANGED) {
        }
        else if (inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_ITEM_REMOVED) {
        }
        else if (inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_STORAGE_FORMATED) {
        }
        else if (inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_CAMERA_ERROR) {
        }
        else if (inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_REQUEST_PUSH_MODE) {
            try {
                // Only a value of 0 leaves the view state for CONNECTED; a failed cast or a null
                // argument throws and is caught, leaving the state unchanged.
                int imode = (Integer)inEvent.getEventArg();
                if (imode == 0) {
                    mActivityStatus = ActivityStatus.CONNECTED;
                    if (DEBUG) Log.w(TAG, "executePushImageViewHandleEvent :: EOS_EVENT_REQUEST_PUSH_MODE goto TOP");
                }
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * One task handles one pass over the import list taken at construction. doInBackground returns
     * mPriorityErr, which post-processing maps to a view change, a toast or nothing.
     */
    public class AsyncDownloadOperation extends AsyncTask<Void, Void, Integer> {

        /**
         * Lowered before each async SDK call and raised by its completion callback, or directly
         * when the call fails synchronously; the 10 ms wait loops poll it together with mfCancel.
         */
        volatile Boolean mfEndOfThread;

        Boolean mfAsyncLinkOperation;
        /**
         * Volatile because it is set by the cancel procedures, the startTranscode callback and the
         * worker, and read by wait loops, SDK callbacks and copyFile's isCancel check.
         */
        volatile Boolean mfCancel;
        /**
         * Error code taken from an async completion callback through convertEOSErrorToAppError;
         * after the wait it replaces err only when err is still 0, so a synchronous failure takes
         * precedence.
         */
        volatile int errThread = 0;
        private String myDebugString;

        /**
         * Set as doInBackground's last step, or forced by stopDownload during a transcode;
         * stopDownload polls it before running post-processing.
         */
        private volatile boolean mIsFinishDoInBackgroundProc = false;
        /**
         * Makes executePostProcessing act once per task, whichever of stopDownload or
         * onPostExecute reaches it first.
         */
        private volatile boolean isDoneFinishProc = false;

        EOSItem mDownloadingItem;
        /**
         * Taken from the camera's import data in the constructor; indexes into it come from the
         * loop counter or from the shared mItemPos.
         */
        private List<EOSItem> mTmpEosItem = null;
        /**
         * Fixed at construction; the path and mime arrays, the bar's max and the last-item checks
         * all use it, so items added to the list later are not handled by this task.
         */
        private int eosItemSize = 0;
        private int mFailCount = 0;
        /**
         * Compared with eosItemSize in post-processing; only a run where every item counted here
         * gets the success toast.
         */
        private int mIsSupportedItemCount = 0;
        private DataManager mDataManager = null;


        int estimateErr;
        /**
         * Holds the most recent error other than 0 and 19 from any item, so a later successful
         * item does not clear it; it is both the task's result and the input to the finish-type
         * mapping.
         */
        private int mPriorityErr;
        /**
         * Reset for each item before the transcode estimate and set true only where the transcode
         * thread is created; it picks which item is downloaded and is stored in the push transcode
         * list.
         */
        private boolean isTranscodeObject;
        private boolean isPushImgErr;
        private Thread mTranscdThread;
        Boolean mTranscodeExecute;

        /**
         * Created by this task and not added to any layout here; listeners receive it and read
         * progress from its tag.
         */
        ProgressBar mProgressXferCount;
        private ProgressNotifyStatus mProgressMode;

        /**
         * Requires mCamera to be set, which startDownload checks before constructing. Resets the
         * geo-tag failure counter and sizes the bar before sending the first DOWNLOAD_START with
         * index 0 and a null item.
         */
        public AsyncDownloadOperation() {

            mDownloadingItem = null;

            mDataManager = DataManager.getInstance();
            mProgressMode = ProgressNotifyStatus.DOWNLOAD_START;
            // Assigns a new Handler, bound to the thread running this constructor, to the outer
            // mHandler field used by every later post.
            mHandler = new Handler();
            mfAsyncLinkOperation = true;
            mfCancel = false;

            myDebugString = "";

            EOSData.EOSImportData importData = mCamera.getImportData();
            if (null != importData) {
                IPLUtil.resetCount4DeleteGeoTagFailure();
                mTmpEosItem = importData.getItemList();
                eosItemSize = mTmpEosItem.size();
                if (0 < eosItemSize) {
                    mProgressXferCount = new ProgressBar(mContext);
                    mProgressXferCount.setMax(eosItemSize*100);
                    mProgressXferCount.setTag(Integer.valueOf(0));
                    if (null != mListener) {
                        if (null != mProgressXferCount) {
                            mListener.progressNotify(mProgressMode, 0, mDownloadingItem, mProgressXferCount);
                        }
                    }
                }
            }
        }

        @Override
        protected Integer doInBackground(Void... dumy) {
            int err;
            final int totalNum = eosItemSize;
            // Sized for every item, but only the first mimeCount entries are filled, one per saved
            // file, and only those are copied out for the media scanner.
            String[] filePaths = new String[eosItemSize];
            String[] mimeTypes = new String[eosItemSize];
            StringBuffer path = new StringBuffer();

            int mimeCount = 0;
            EOSCamera.EOSNotifyFinishType nNotifyFinishType = EOSCamera.EOSNotifyFinishType.EOS_NOTIFY_FINISH_OK;
            mPriorityErr = 0;

            err = 0;
            // The whole download loop runs at minimum thread priority.
            Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

            if (0 < eosItemSize)  {
                // Check Connection
                if( err == 0 ){
                    if( mCamera != null && mCamera.isConnected() ){
                        // Cancels any image downloads the camera still has pending, then announces
                        // how many items this run will import.
                        mCamera.downloadCancelAll(EOSCamera.EOSCancelTarget.EOS_CANCEL_TARGET_IMAGE, true, null);
                        mCamera.notifyEstimateNumberOfImport(totalNum, true, null);
                    }
                }
                if (0 == err) {
                    // mfCancel in the loop condition ends the loop when a cancel procedure runs on
                    // another thread between items.
                    for(int i = 0; i < totalNum && !mfCancel; i++) {
                        // ----- Check Cancel Process(Start) -----
                        if(isCancelled()){
                            mfCancel = true;
                            err = 19;
                            downloadCancelClickedProcedure();
                            break;
                        }

                        try {
                            Thread.sleep( 10 );
                        }
                        catch(InterruptedException e) {
                        }

                        // Check Connection
                        if( mCamera == null || mCamera.isConnected() == false){
                            mfCancel = true;
                            err = 19;
                            downloadCancelClickedProcedure();
                            break;
                        }
                        // ----- Check Cancel Process (End) ------

                        // Notify number of import
                        final int downloadNum = i;
                        // Reports the count already finished before item i starts; for example,
                        // the third item (i = 2) reports 2, and the full total is sent after the
                        // loop.
                        mCamera.notifyNumberOfImported(downloadNum, true, null);

                        EOSItem dlItem = mTmpEosItem.get(i);
                        if (null != dlItem) {
                            path.delete(0, path.length());

                            err = downloadItem(i, dlItem, path);
                            // Counts every item whose error is neither 24 nor 21. For example, an
                            // item that fails with 22 is still counted, while one rejected with 21
                            // is not.
                            if ((0 == err) || ((24 != err) && (21 != err))) {
                                mIsSupportedItemCount++;
                            }
                            if ((0 != err) && (19 != err)) {
                                mPriorityErr = err;
                            }
                            // Tells the camera 100 of 100 on success and 0 of 0 on other errors.
                            // Code 19 reports nothing, and 28 leaves the loop before any report.
                            if (0 == err) {
                                mCamera.notifySizeOfPartialDataTransfer(100, 100, true, null);
                            } else if (19 == err) {
                            } else {
                                if(28 == err){
                                    break;
                                }
                                mCamera.notifySizeOfPartialDataTransfer(0, 0, true, null);
                            }
                            // Collect saved files for the media scanner
                            if ((0 == err) && !mfCancel) {
                                filePaths[mimeCount] = new String(path);
                                if(DownloadUtil.isMp4(filePaths[mimeCount])){
                                    mimeTypes[mimeCount] = new String("video/mp4");
                                }
                                else{
                                    mimeTypes[mimeCount] = new String("image/jpeg");
                                }
                                mimeCount++;
                            } else {
                                String strPath = new String(path);
                                File file = new File(strPath);
                                file.delete();
                            }

                            // Only files that were saved are registered to the push lists.
                            if (new File(path.toString()).exists()) {
                                mDataManager.getPushObjPathList().add(path.toString());
                                mDataManager.getEosItemList().add(dlItem);
                                mDataManager.getPushItemIdList().add(dlItem.getItemID());	// itemId
                                mDataManager.getPushObjTranscodeList().add(isTranscodeObject);
                            }
                        }
                        if ((0 < mFailCount) && (0 == err)) {
                            err = 0;
                        }
                        if(19 == err){
                            break;
                        }
                    }
                    // The finish type is skipped after a 19, since the cancel procedure has
                    // already sent a cancel finish. Codes 0 and 21 map to OK, 22 and 26 to
                    // STRAGE_EMPTY, and every other code to OTHER.
                    if (19 != err) {
                        mCamera.notifyNumberOfImported(totalNum, true, null);
                        switch(mPriorityErr){
                        case 0:
                            nNotifyFinishType = EOSCamera.EOSNotifyFinishType.EOS_NOTIFY_FINISH_OK;
                            break;
                        case 21:
                            nNotifyFinishType = EOSCamera.EOSNotifyFinishType.EOS_NOTIFY_FINISH_OK;
                            break;
                        case 22:
                            nNotifyFinishType = EOSCamera.EOSNotifyFinishType.EOS_NOTIFY_FINISH_STRAGE_EMPTY;
                            break;
                        case 26:
                            nNotifyFinishType = EOSCamera.EOSNotifyFinishType.EOS_NOTIFY_FINISH_STRAGE_EMPTY;
                            break;
                        default:
                            nNotifyFinishType = EOSCamera.EOSNotifyFinishType.EOS_NOTIFY_FINISH_OTHER;
                            break;
                        }
                        mCamera.notifyFinish(nNotifyFinishType, true, null);
                    }
                    // Copies the filled prefix of each array into exact-length arrays, because
                    // scanFile takes parallel path and mime arrays of equal length.
                    if (0 < mimeCount) {
                        String[] filePathsExec = new String[mimeCount];
                        String[] mimeTypesExec = new String[mimeCount];
                        System.arraycopy(filePaths, 0, filePathsExec, 0, mimeCount);
                        System.arraycopy(mimeTypes, 0, mimeTypesExec, 0, mimeCount);
                        MediaScannerConnection.scanFile(mContext, filePathsExec, mimeTypesExec, null);
                    }
                }
            }
            // Set on every path, including an empty list, so stopDownload's wait can end; it is
            // set after the media scan has been requested.
            mIsFinishDoInBackgroundProc = true;
            // Returns mPriorityErr rather than the last item's err. A run cancelled with no
            // earlier error therefore returns 0, and post-processing reaches switchPushedView
            // through the mfCancel check.
            return mPriorityErr;
        }

        @Override
        protected void onCancelled() {
            // Clearing the field lets startDownload create a new task; this is also why
            // stopDownload runs post-processing itself.
            mSaveToTask = null;
        }

        @Override
        protected void onPostExecute(Integer inError) {
            // Post-processing is guarded by isDoneFinishProc, so after stopDownload has already
            // run it, the call here does nothing beyond clearing the field.
            executePostProcessing(inError);
            mSaveToTask = null;
        }

        /**
         * Posted to mHandler and applied only while still connected: it sets FINISHED_DOWNLOAD and
         * SINGLE_VIEW, then notifies ALL_IMAGE_SAVEDIR_END with a null bar, gated on this task's
         * bar existing.
         */
        private void changeStatusPushSingleActivity() {
            mHandler.post(new Runnable() {
                public void run() {
                    if( mCamera != null && mCamera.isConnected() == true){
                        updateWorkinglStatus(FINISHED_DOWNLOAD);
                        mActivityStatus = ActivityStatus.SINGLE_VIEW;
                        if (null != mListener) {
                            if (null != mProgressXferCount) {
                                mListener.progressNotify(ProgressNotifyStatus.ALL_IMAGE_SAVEDIR_END, 0, null, null);
                            }
                        }
                    }
                }
            });
        }
        /**
         * Shown through mHandler and only while the camera is still connected, so a toast queued
         * after a disconnect is not shown.
         */
        private void showToast(final String msg){
            mHandler.post(new Runnable() {
                public void run() {
                    if( mCamera != null && mCamera.isConnected() == true){
                        ToastUtil.showToast(mContext, msg, Toast.LENGTH_LONG, true);
                    }
                }
            });
        }

        /**
         * Codes 20, 21, 22 and 26 go to switchPushedView, and 28 does nothing. Other codes act
         * only while the geo-tag failure count is zero or less: a cancel goes to switchPushedView,
         * otherwise all items supported shows the success toast. For example, three items ending
         * with 24 count 2 of 3 and do nothing.
         */
        public void executePostProcessing(Integer inError) {
            int nFailCount;
            String strDispMsg = null;
            if (!isDoneFinishProc) {
                mfAsyncLinkOperation = false;
                
                switch (inError) {
                case 20:
                case 21:
                case 22:
                case 26:
                    // Uses the size of DataManager's EOSItem list, which this class only appends
                    // to, so items saved in earlier runs also count toward switching to the single
                    // view.
                    switchPushedView(mDataManager.getEosItemList().size());
                    break;
                case 28:
                    break;

                default:
                    nFailCount = IPLUtil.getCount4DeleteGeoTagFailure();
                    if (0 >= nFailCount) {
                        if (mfCancel) {
                            switchPushedView(mDataManager.getEosItemList().size());
                        } else {
                            if (eosItemSize == mIsSupportedItemCount) {
                                strDispMsg = mContext.getResources().getString(R.string.Message_UIAlert_SaveImageSucceeded);
                                showToast(strDispMsg);
                                changeStatusPushSingleActivity();
                            }
                        }
                    }
                    break;

                }
                isDoneFinishProc = true;
            }
        }
        
        /**
         * With at least one saved item it moves to the single view. With none, a non-DSLR camera
         * in push select mode whose PushMode reads 2 is set back to 1 and the state returns to
         * CONNECTED. CANCELED_DOWNLOAD is set in every no-item case.
         */
        private void switchPushedView(int eosItemListSize) {
            if (0 < eosItemListSize) {
                changeStatusPushSingleActivity();
            } else {
                EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
                if (null != camera) {
                    if (EOSCamera.EOSCameraType.EOS_CAMERA_DSLR != camera.getTypeOfCamera()) {
                        if( PtpPropUtil.getSelectMode() == PtpPropUtil.SelectMode.PUSH_MODE ){
                            if( camera != null ){
                                EOSProperty property = EOSCore.getInstance().getConnectedCamera().getPushMode();
                                if ((int)property.getData() == 2) {
                                    property.setData(1);
                                    EOSError err = camera.setPropertyData(property, true, null);
                                    mActivityStatus = ActivityStatus.CONNECTED;
                                    if( DEBUG ) Log.w(TAG, "setPropertyData::PROP_PUSH_TRANSFER_PERMIT#err = "+err.getErrorID());
                                }
                            }
                        }
                    }
                }
                updateWorkinglStatus(CANCELED_DOWNLOAD); 
            }
        }

        //-----------------------------------------------------
        // Update download progress ratio.
        //-----------------------------------------------------
        void setXferProgress(ProgressNotifyStatus mode, int itemIndex, EOSItem eosItem) {

            if( DEBUG ) Log.w(TAG, "setXferProgress ( eosItem: "+eosItem.getThumbnailPath()+" )" );

            mProgressMode = mode;
            mDownloadingItem = eosItem;

            if( mCamera != null && mCamera.isConnected() ){
                if (ProgressNotifyStatus.IMAGE_DOWNLOAD_START != mode) {
                    if ((ProgressNotifyStatus.DOWNLOAD_START == mode) || (ProgressNotifyStatus.THUMBNAIL_DOWNLOAD_END == mode)) {
                        mProgressXferCount.setTag(Integer.valueOf((itemIndex*100)));
                    } else {
                        mProgressXferCount.setTag(Integer.valueOf(((itemIndex+1)*100)));
                    }
                }
                if( DEBUG ) Log.w(TAG, "setXferProgress ( mProgressXferCount Progress: "+mProgressXferCount.getProgress()+" )");
            }
        }

        //-----------------------------------------------------
        // Update transcode progress ratio.
        //-----------------------------------------------------
        void setTranscodeProgressXferRate(ProgressNotifyStatus mode, int itemIndex, EOSItem eosItem) {

            mProgressMode = mode;
            mDownloadingItem = eosItem;

            if( mCamera != null && mCamera.isConnected() ){
                if( DEBUG ) Log.w(TAG, "setTranscodeProgressXferRate ( mProgressXferCount Progress: "+mProgressXferCount.getProgress()+" )");
            }
        }

        //-----------------------------------------------------
        // Download item.
        //-----------------------------------------------------
        int downloadItem(final int inIndex, final EOSItem motoEosItem, StringBuffer outFilePath) {
            int err;

            File saveToDir = null;
            String dstFilePath = null;
            EOSItem eosItem = null;
            err = 0;

            if ((false == isPushImgErr) && ((null == TheApp.getErrDialog()) || (false == TheApp.getErrDialog().isShowing()))) {
                // Prepare to download.
                setXferProgress(ProgressNotifyStatus.DOWNLOAD_START, inIndex, motoEosItem);
                if (null != mListener) {
                    if (null != mProgressXferCount) {
                        mListener.progressNotify(ProgressNotifyStatus.DOWNLOAD_START, inIndex, motoEosItem, mProgressXferCount);
                    }
                }

                // Download item thumbnail.

                if(0 == err){
                    // A thumbnail is fetched only when the item has none yet and its support value
                    // is not 2; otherwise the step is skipped with err still 0.
                    if (null == motoEosItem.getThumbnailPath() && 2 != motoEosItem.getItemSupport()) {
                        errThread = 0;
                        mfEndOfThread = false;

                        // A synchronous failure raises mfEndOfThread itself so the wait loop below
                        // ends at once instead of waiting for a callback.
                        EOSError eosError = mCamera.downloadThumbnail(motoEosItem, false, new EOSCamera.EOSCompleteOperation() {
                            public void handleComplete(EOSError eosError) {
                                if( eosError.getErrorID() == EOSError.EOS_ERR_OK) {
                                    // success
                                }
                                else {
                                    errThread = getApplication().convertEOSErrorToAppError(eosError.getErrorID());
                                    if(errThread == 24){
                                        myDebugString = String.format("Camera downloadThumbnail error(0x%x).", eosError.getErrorID());
                                    }
                                }
                                mfEndOfThread = true;
                            }
                        });


                        if( eosError.getErrorID() == EOSError.EOS_ERR_OK ){
                            // wait for until the end of Async Operation
                        }
                        else {
                            mfEndOfThread = true;
                            err = getApplication().convertEOSErrorToAppError(eosError.getErrorID());
                            if(err == 24){
                                myDebugString = String.format("Camera downloadThumbnail error(0x%x).", eosError.getErrorID());
                            }
                        }

                        // Polls every 10 ms until the callback finishes or a cancel arrives;
                        // afterwards a cancel with no other error becomes 19.
                        while(true){
                            if( mfCancel == true ){
                                break;
                            }
                            if( mfEndOfThread == true ){
                                break;
                            }
                            try {
                                Thread.sleep( 10 );
                            }
                            catch(InterruptedException e) {
                            }
                        }

                        if( err == 0 ){
                            err = errThread;
                        }
                        if( err == 0 ){
                            if( mfCancel == true ){
                                err = 19;
                            }
                        }
                    }

                    if( err == 0 ){
                        if( mfCancel == true ){
                            err = 19;
                        }
                    }
                    // Sent even when the thumbnail step failed, so the listener sees the tag reset
                    // to this item's start before the error is returned.
                    setXferProgress(ProgressNotifyStatus.THUMBNAIL_DOWNLOAD_END, inIndex, motoEosItem);
                    if (null != mListener) {
                        if (null != mProgressXferCount) {
                            mListener.progressNotify(ProgressNotifyStatus.THUMBNAIL_DOWNLOAD_END, inIndex, motoEosItem, mProgressXferCount);
                        }
                    }

                    /* Check supported item */
                    if(0 == err){
                        if (!DownloadUtil.isDownloadSupportItem(getApplication(), motoEosItem)) {
                            err = 21;
                        }
                        else {
                            err = 0;
                        }
                    }
                }
                // Storage that is not writable gives 26; failing the available-size check with a
                // required size of 0 gives 22.
                if (0 == err) {
                    /*Check WritePermission or SDcard*/
                    if (!getApplication().isExternalStorageWritable()) {
                        err = 26;
                    } else {
                        if (!getApplication().isExternalStorageAvailableSizeOverRequiredSize(0)) {
                            err = 22;
                        }
                    }
                }

                // ----- Estimate Transcode Size -----
                estimateErr = 0;
                // Published before any transcode so the progress event handler scales against this
                // item and looks it up in the list by this index.
                mItemPos = inIndex;

                mTranscodeExecute = false;
                isTranscodeObject = false;
                if (null != EOSCore.getInstance().getConnectedCamera()) {
                    if (0 == err) {
                        // Transcoding is tried only for an MP4 on a camera that supports transcode
                        // transfer. A failed estimate, a zero size, too little free space
                        // (estimateErr set to 22) or a pending cancel leaves isTranscodeObject
                        // false, and the original item is downloaded.
                        if (EOSCore.getInstance().getConnectedCamera().getIsSupportTranscodeTransfer()) {
                            // check MP4 file
                            if (DownloadUtil.isMp4(motoEosItem)) {
                                // IsTranscodeTransferPossible=true
                                EOSCore.getInstance().getConnectedCamera().requestEstimateTranscodeSize(motoEosItem, true, new EOSCamera.EOSCompleteOperationObject<Long>() {
                                    public void handleComplete(EOSError error, Long estimateSize) {

                                        if ((EOSError.EOS_ERR_OK == error.getErrorID()) && (0 != estimateSize)) {

                                            estimateErr = getApplication().isExternalStorageAvailableSizeOverRequiredSize(estimateSize) ? 0 : 22;
                                            if (0 == estimateErr) {
                                                if (!mfCancel) {
                                                    // Execute Transcode
                                                    mTranscdThread = new Thread(new Runnable() {

                                                        @Override
                                                        public void run() {
                                                            setTranscodeProgressXferRate(ProgressNotifyStatus.TRANSCODE_START, mItemPos, mTmpEosItem.get(mItemPos));
                                                            if (null != mListener) {
                                                                if (null != mProgressXferCount) {
                                                                    mListener.progressNotify(ProgressNotifyStatus.TRANSCODE_START, inIndex, mTmpEosItem.get(mItemPos), mProgressXferCount);
                                                                }
                                                            }
                                                            if ((null != EOSCore.getInstance().getConnectedCamera()) && (!mfCancel)){
                                                                EOSCore.getInstance().getConnectedCamera().startTranscode(mTmpEosItem.get(mItemPos), false, new EOSCamera.EOSCompleteOperationObject<EOSItem>() {
                                                                    public void handleComplete(EOSError error, EOSItem outTranscodeItem) {
                                                                        mTranscodeExecute = true;
                                                                        if (EOSError.EOS_ERR_OK != error.getErrorID()) {
                                                                            mfCancel = true;
                                                                            mIsTranscodeEnd = true;
                                                                        }
                                                                    }
                                                                });                                                                
                                                            }
                                                            while (true) {
                                                                if (mIsTranscodeEnd) {
                                                                    break;

                                                                } else if (mfCancel) {
                                                                    break;
                                                                }
                                                            }
                                                        }
                                                    });
                                                    // The end flag and output item are reset before
                                                    // start so the thread cannot see a value left over
                                                    // from the previous item.
                                                    isTranscodeObject = true;
                                                    mIsTranscodeEnd = false;
                                                    mTranscodeOutItem = null;
                                                    mTranscdThread.start();
                                                }
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    }
                }

                if (isTranscodeObject) {
                    if (0 == err) {
                        mHandler.post(new Runnable() {
                            public void run() {
                            }
                        });
                    }
                    // Waitting for finish transcode thread.
                    try {
                        // Waits for the transcode thread; cancel(true) interrupts the worker here,
                        // and the stack trace is printed only when no cancel is pending.
                        mTranscdThread.join();
                    }
                    catch (InterruptedException e) {
                        if (!mfCancel) {
                            e.printStackTrace();
                        }
                    }
                }

                // Any cancel raised during the thumbnail or transcode steps becomes 19 before the
                // image download begins.
                if (mfCancel) {
                    err = 19;

                } else if(isCancelled()){
                    mfCancel = true;
                    err = 19;
                }

                // Download item image.

                if(0 == err){

                    if (!isTranscodeObject) {
                        if (0 == err) {
                            mHandler.post(new Runnable() {
                                public void run() {
                                }
                            });
                        }
                    }
                    // A transcoded item is downloaded from the camera's output item rather than
                    // the original MP4.
                    if (isTranscodeObject) {
                        eosItem = mTranscodeOutItem;
                    } else {
                        eosItem = motoEosItem;
                    }

                    // create save folder
                    if(0 == err){
                        // The folder is built from external storage and the camera name. A null
                        // path, a failed mkdirs or an existing folder that cannot be written all
                        // give 20.
                        String folderPath = TheApp.createFolderPath(Environment.getExternalStorageDirectory().toString(), getApplication().mStrCameraName);
                        if(folderPath != null){
                            saveToDir =  new File(folderPath);

                            if(saveToDir.exists() == false){
                                saveToDir.mkdirs();

                                if (!saveToDir.exists()) {
                                    err = 20;
                                }
                                else {
                                    err = 0;
                                }

                            }
                            else {
                                if( saveToDir.canWrite() ){
                                    err = 0;
                                }
                                else {
                                    err = 20;
                                }
                            }
                        }
                        else {
                            err = 20;
                        }

                        // Set output file path.
                        if((0 == err) && DownloadUtil.isMp4(eosItem))
                            dstFilePath = new String(TheApp.createDownloadFilePath(saveToDir.getAbsolutePath(), motoEosItem, 1));
                    }
                }
        
                // Download image.
                if(0 == err){
                    if(0 == err){
                        mfEndOfThread = false;
                        errThread = 0;
                        boolean doNormalDL = false;
                        // Matches any name that contains a dot followed by CR2 in any case, for
                        // example IMG_0001.CR2 or img.cr2. These items only have their preview
                        // downloaded.
                        boolean isRaw = eosItem.getItemName().matches(".*\\.[cC][rR]2.*");
                        if(isRaw) {
                            EOSError eosError = mCamera.downloadPreview(eosItem, false, new EOSCamera.EOSCompleteOperation() {
                                public void handleComplete(EOSError eosError) {
                                    if( eosError.getErrorID() == EOSError.EOS_ERR_OK) {
                                        // success
                                    }
                                    else {
                                        errThread = getApplication().convertEOSErrorToAppError(eosError.getErrorID());
                                        if(errThread == 24){
                                            myDebugString = String.format("Camera downloadPreview error(0x%x).", eosError.getErrorID());
                                        }
                                    }
                                    mfEndOfThread = true;
                                }
                            } );

                            if( eosError.getErrorID() == EOSError.EOS_ERR_OK ){
                                // wait for until the end of Async Operation
                            }
                            else {
                                mfEndOfThread = true;
                                err = getApplication().convertEOSErrorToAppError(eosError.getErrorID());
                                if(err == 24){
                                    myDebugString = String.format("Camera downloadPreview error(0x%x).", eosError.getErrorID());
                                }
                            }
                        }
                        else {
                            boolean isResizing = false;
                            // The camera resizes the image only when the import data has a resize
                            // size other than -1, the name is a JPEG and DownloadResizeInfo
                            // accepts the item; otherwise the normal download runs.
                            if (mCamera.getImportData().getResizeSize() != -1
                                    && DownloadUtil.isJpeg(eosItem.getItemName())
                                    && DownloadResizeInfo.getInstance().isResizableJpegByCamera(eosItem)) {

                                isResizing = true;

                                EOSError eosError = mCamera.downloadResizeImage(eosItem, new EOSCamera.EOSCompleteOperation() {
                                    public void handleComplete(EOSError eosError) {
                                        if (eosError.getErrorID() == EOSError.EOS_ERR_OK) {
                                        }
                                        else {
                                            errThread = getApplication().convertEOSErrorToAppError(eosError.getErrorID());
                                            if (errThread == 24) {
                                                myDebugString = String.format("Camera downloadResizeImage error(0x%x).", eosError.getErrorID());
                                            }
                                        }
                                        mfEndOfThread = true;
                                    }
                                } );

                                if( eosError.getErrorID() == EOSError.EOS_ERR_OK ){
                                }
                                else {
                                    mfEndOfThread = true;
                                    err = getApplication().convertEOSErrorToAppError(eosError.getErrorID());
                                }
                            }

                            if( isResizing == false ){
                                doNormalDL = true;
                            }

                            if( err == 0 ){
                                if( doNormalDL == true ){
                                    setXferProgress(ProgressNotifyStatus.IMAGE_DOWNLOAD_START, inIndex, motoEosItem);
                                    if (null != mListener) {
                                        if (null != mProgressXferCount) {
                                            mListener.progressNotify(ProgressNotifyStatus.IMAGE_DOWNLOAD_START, inIndex, motoEosItem, mProgressXferCount);
                                        }
                                    }
                                    mfEndOfThread = false;

                                    // The completion callback ignores errors once a cancel is set
                                    // but still raises mfEndOfThread, so the wait loop always gets
                                    // an end signal from it.
                                    EOSError eosError = mCamera.downloadImage(eosItem, false, dstFilePath, new EOSCamera.EOSCompleteOperation() {
                                        public void handleComplete(EOSError eosError) {
                                            if(mfCancel == false){
                                                if( eosError.getErrorID() == EOSError.EOS_ERR_OK) {
                                                    //success
                                                }
                                                else {
                                                    errThread = getApplication().convertEOSErrorToAppError(eosError.getErrorID());
                                                    if(errThread == 24){
                                                        myDebugString = String.format("Camera downloadImage error(0x%x).", eosError.getErrorID());
                                                    }
                                                }
                                            }
                                            mfEndOfThread = true;
                                        }
                                    }, new EOSCamera.EOSProgressOperation() {
                                        // Plain items map inProgress onto their whole 100-unit
                                        // range, and transcoded items are offset by 50. For
                                        // example, index 1 at 40 gives 140, or 190 when
                                        // transcoded. The camera is also told 40 of 100.
                                        public void handleProgress(int inProgress){
                                            int itemProgress = 0;
                                            if (!isTranscodeObject) {
                                                itemProgress = (inIndex * 100) + inProgress;
                                            } else {
                                                itemProgress = (inIndex * 100) + (50 + inProgress);
                                            }
                                            mProgressXferCount.setTag(Integer.valueOf(itemProgress));
                                            if(mfCancel == false){
                                                mCamera.notifySizeOfPartialDataTransfer(100, inProgress, true, null);
                                                if( DEBUG ) Log.w(TAG, "downloadImage --- handleProgress ( mProgressXferCount Progress: "+mProgressXferCount.getProgress()+" ) inProgress: "+itemProgress);
                                                if (null != mListener) {
                                                    if (null != mProgressXferCount) {
                                                        mListener.progressNotify(mProgressMode, inIndex, mDownloadingItem, mProgressXferCount);
                                                    }
                                                }
                                            }
                                        }
                                    });

                                    if( eosError.getErrorID() == EOSError.EOS_ERR_OK ){
                                        // wait for until the end of Async Operation
                                    }
                                    else {
                                        mfEndOfThread = true;
                                        err = getApplication().convertEOSErrorToAppError(eosError.getErrorID());
                                        if(err == 24){
                                            myDebugString = String.format("Camera downloadImage error(0x%x).", eosError.getErrorID());
                                        }
                                    }
                                }
                            }
                        }

                        // One wait serves whichever of preview, resize or full download was
                        // started; a synchronous failure has already raised mfEndOfThread.
                        while(true){
                            if( mfCancel == true ){
                                break;
                            }
                            if( mfEndOfThread == true ){
                                break;
                            }
                            try {
                                Thread.sleep( 10 );
                            }
                            catch(InterruptedException e) {
                            }
                        }

                        if( err == 0 ){
                            err = errThread;
                        }
                        if( err == 0 ){
                            if( mfCancel == true ){
                                err = 19;
                            }
                        }
                    }
                    if( err == 0 ){
                        if( mfCancel == true ){
                            err = 19;
                        }
                    }
                    if (0 == err) {

                        // Treated as a success only when the SDK gave a cached image path or the
                        // item is an MP4, which was written straight to dstFilePath.
                        if ((null != eosItem.getImagePath()) || (DownloadUtil.isMp4(eosItem))){
                            if ((inIndex + 1) == eosItemSize) {
                                setXferProgress(ProgressNotifyStatus.ALL_IMAGE_DOWNLOAD_END, inIndex, motoEosItem);
                                if (null != mListener) {
                                    if (null != mProgressXferCount) {
                                        mListener.progressNotify(ProgressNotifyStatus.ALL_IMAGE_DOWNLOAD_END, inIndex, motoEosItem, mProgressXferCount);
                                    }
                                }
                            }

                            if(err == 0){
                                // MP4 files only have their geo tag removed. A JPEG from this
                                // camera, or any JPEG when no resize is set, is copied from the
                                // cache. Every other item is decoded into a temporary file and
                                // written to the destination with its EXIF data.
                                if (DownloadUtil.isMp4(eosItem)) {
                                    IPLUtil.deleteGeoTag(motoEosItem, dstFilePath);
                                } 
                                else if (DownloadUtil.isJpeg(eosItem.getItemName()) && (!eosItem.getIsOtherCamera() || mCamera.getImportData().getResizeSize() == -1) ){
                                    dstFilePath = new String(TheApp.createDownloadFilePath(saveToDir.getAbsolutePath(), eosItem, 1));
                                    File srcFile = new File(eosItem.getImagePath());
                                    File dstFile = new File(dstFilePath);

                                    err = copyFile(eosItem, srcFile, dstFile);
                                } else {
                                    dstFilePath = new String(TheApp.createDownloadFilePath(saveToDir.getAbsolutePath(), eosItem, 0));
                                    // replaceAll treats the pattern as a regex, so its dot matches
                                    // any character; for example IMG_0001.JPG becomes
                                    // IMG_0001_tmp.
                                    String tmpPath = dstFilePath.replaceAll(".JPG", "_tmp");
                                    // Any non-zero result from the decode step is reported as 20.
                                    err = getApplication().saveDecodeResizeImage(eosItem, tmpPath, false);
                                    if (0 != err) {
                                        err = 20;
                                    }
                                    if( err == 0 ){
                                        String inFilePath = eosItem.getImagePath();
                                        File tmpFile = new File(tmpPath);
                                        // Falls back to the cached image as the EXIF source when
                                        // no temporary file was written, then removes the
                                        // temporary file either way.
                                        if(tmpFile.exists() == true){
                                            inFilePath = tmpPath;
                                        }

                                        getApplication().writeExifTagWithExifInfo(eosItem, inFilePath, dstFilePath);

                                        tmpFile.delete();
                                    }
                                }
                            }

                            // Marks the item downloaded in its parameter and the app's records,
                            // and hands the path back to doInBackground for the media scanner and
                            // push lists.
                            if( err == 0 ){
                                AdditionalItemParameter param = getApplication().getItemParam(motoEosItem);
                                if( param != null ){
                                    param.setDownloadStatus(AdditionalItemParameter.SW_PARAM_ON);
                                    getApplication().setDownloaded(motoEosItem.getItemID());
                                }
                                outFilePath.append(dstFilePath);
                            }
                        }
                    }

                    // A failed MP4 has its destination file removed here, since that file was
                    // written by the SDK directly.
                    if((err != 0) && (DownloadUtil.isMp4(eosItem))){
                        if(dstFilePath != null ){
                            String strPath = new String(dstFilePath);
                            File file = new File(strPath);
                            file.delete();
                        }
                    }

                    // The SDK's cached copy is dropped after every item that reached the image
                    // step, whatever the outcome, as long as the camera is still connected.
                    if (null != mCamera) {
                        if (mCamera.isConnected()) {
                            mCamera.deleteCacheItem( eosItem, EOSCamera.EOSDeleteTarget.EOS_DELETE_TARGET_IMAGE);
                        }
                    }
                }
                //select release
                AdditionalItemParameter param = getApplication().getItemParam(motoEosItem);
                if( param != null ){
                    param.setSelect( AdditionalItemParameter.SW_PARAM_OFF );
                }

                if( err == 0 ){
                    if( mfCancel == true ){
                        err = 19;
                    }
                }

            } else {
                err = 28;
            }
            // Only a successful last item moves the tag to the end of the bar.
            if ((0 == err) && ((inIndex+1) == eosItemSize)) {
                setXferProgress(ProgressNotifyStatus.ALL_IMAGE_SAVEDIR_END, inIndex, motoEosItem);
            }
            return(err);
        }

        //-----------------------------------------------------
        // Cancel for download operation.
        //-----------------------------------------------------
        void downloadCancelClickedProcedure() {
            mfCancel = true;

            if( mCamera != null && mCamera.isConnected() ){
                mCamera.downloadCancelAll(EOSCamera.EOSCancelTarget.EOS_CANCEL_TARGET_IMAGE, true, null);

                mCamera.notifyFinish(EOSCamera.EOSNotifyFinishType.EOS_NOTIFY_FINISH_CANCEL_CAMERA, true, null);
            }
        }

         //-----------------------------------------------------
         // Cancel for transcode operation.
         //-----------------------------------------------------
         void transcodeCancelClickedProcedure(EOSItem outTranscodeItem) {
             mfCancel = true;
             if( mCamera != null && mCamera.isConnected() ){
                 mCamera.stopTranscode(outTranscodeItem, true, null);
             }
         }

         public boolean isFinishDoInBackgroundProc() {
             return mIsFinishDoInBackgroundProc;
         }

    /**
     * The isCancel callback reads the cancel flag through the outer mSaveToTask field, so once
     * that field is null the copy sees no cancel.
     */
    public int copyFile(final EOSItem srcEosItem, File srcPath, File destPath) {
        int err;
        err = getApplication().copyFile(srcEosItem, srcPath, destPath,new TheApp.copyFileIF(){
            public boolean isCancel(){
                    boolean result = false;

                if( mSaveToTask != null){
                        result = mSaveToTask.mfCancel;
                    }
                    return result;
                }
            });
        return err;
        }
    }
}
