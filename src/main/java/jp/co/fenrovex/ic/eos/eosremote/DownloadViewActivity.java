/*
 * Shows the receive screen while a connected camera pushes images, saves each pushed item to
 * external storage and then opens PushSingleImageActivity. An import-request event in handleEvent,
 * or a delayed check in onCreate, calls startDownloadItem, which runs AsyncDownloadOperation; its
 * doInBackground calls downloadItem for each item and posts progress to the UI, and onPostExecute
 * or requestFinish runs executePostProcessing to pick the next screen. If DownloadWorker is
 * already downloading, onResume registers this activity as its listener, so progressNotify and
 * cancelDownloadNotify drive the same widgets. The flags mIsTransAnotherActivity and
 * mIsNeedInitialize tie the lifecycle calls to SDK setup, SDK exit and event handling.
 */
package jp.co.fenrovex.ic.eos.eosremote;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCamera.EOSCompleteOperation;
import com.fenrovex.eos.EOSCamera.EOSProgressOperation;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSData;
import com.fenrovex.eos.EOSError;
import com.fenrovex.eos.EOSEvent;
import com.fenrovex.eos.EOSEvent.EventType;
import com.fenrovex.eos.EOSEventListener;
import com.fenrovex.eos.EOSItem;
import com.fenrovex.eos.EOSProperty;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.fenrovex.ic.camcomapp.share.permission.UserPermission;
import jp.co.fenrovex.ic.camcomapp.share.util.PtpPropUtil;
import jp.co.fenrovex.ic.camcomapp.share.util.ToastUtil;
import jp.co.fenrovex.ic.eos.eosremote.DownloadWorker.ProgressNotifyStatus;
import jp.co.fenrovex.ic.eos.eosremote.ipl_util.IPLUtil;

/**
 * Implements two interfaces: the camera event listener, for import, push-mode, disconnect and
 * transcode events, and the DownloadWorker callback interface, for progress and cancellation from
 * a background download.
 */
public class DownloadViewActivity extends Activity
		implements EOSEventListener,
				   DownloadWorker.DownloadWorkerI
{
    /**
     * When true, every Log call and the missing-permission toast in this file is emitted; as set
     * here, those lines do nothing.
     */
    private static boolean DEBUG = false;
    private static String TAG = "DownloadViewActivity";

    /**
     * Null when TheApp.hasNFCPermission is false, in which case onResume and onPause skip
     * foreground dispatch.
     */
    private NfcAdapter mNfcAdapter;
    /**
     * Relaunches this same activity with FLAG_ACTIVITY_SINGLE_TOP, so an NFC intent delivered
     * through foreground dispatch reaches onNewIntent instead of creating a second instance.
     */
    private PendingIntent mPendingIntent;
	/**
	 * Refreshed from EOSCore in every onResume, and also nulled after a successful disconnect in
	 * requestFinish; the task and its helpers check it for null and isConnected before talking to
	 * the camera.
	 */
	EOSCamera	mCamera;
	List<Map<String,Object>> mListEx = new ArrayList<Map<String,Object>>();

	/**
	 * True means the next onResume must initialize the SDK and clear the reception text; onCreate,
	 * onPause after a hand-off, onDestroy and showPushSingleActivity set it, and onResume consumes
	 * it.
	 */
	private boolean mIsNeedInitialize;
    /**
     * Set whenever this screen is finishing or handing control to another activity. While it is
     * true, handleEvent drops every camera event, and onPause or onDestroy take it as the signal
     * to exit the SDK, then reset it to false.
     */
    private boolean mIsTransAnotherActivity;
    /**
     * Written by the UI-thread event handler and by the transcode thread, and read by the
     * transcode wait loop and requestFinish, hence volatile; true means the current transcode has
     * finished, failed or been stopped.
     */
    private volatile boolean mIsTranscodeEnd;
    /**
     * Index of the item downloadItem is working on; handleEvent uses index times 100 as the base
     * for transcode progress.
     */
    private int mItemPos;
    /**
     * Transcoded output item captured at 100 percent in handleEvent; downloadItem downloads this
     * instead of the original when the item was transcoded.
     */
    private EOSItem mTranscodeOutItem;
    
    /**
     * At most one task runs at a time: startDownloadItem creates one only when this is null or
     * FINISHED, and onPostExecute and onCancelled set it back to null.
     */
    volatile AsyncDownloadOperation mSaveToTask = null;
    /**
     * The single error dialog built by showDialog. While it is showing, downloadItem returns 28
     * without touching the camera, and its OK button clears this field.
     */
    private AlertDialog pushImgErrDlg = null;
    DataManager dataManager = null;

    //　ダウンロード完了フラグ
    private boolean isFinishedDownload = false;

    //　Push転送モードに遷移するまでの遅延時間
    public static final int SET_PUSH_TRANSFER_MODE_DELAY_TIME = 20;
    //　Push転送モード選択時の引数名
    public static final String PUSH_MODE_EXTRA = "PushModeSelected";
    //　UIスレッド用ハンドラ
    private final Handler mHandlerUI = new Handler();

    /**
     * 画像ダウンロード開始制御を行う
     */
    public void startDownloadItem(){
        // ダウンロード処理開始
        if( mSaveToTask == null || mSaveToTask.getStatus() == AsyncTask.Status.FINISHED){
            // Both a live connection and a non-empty import list are required; otherwise the call
            // does nothing and any existing task is left alone.
            if ((mCamera != null) && (mCamera.isConnected())) {
                EOSData.EOSImportData	importData = mCamera.getImportData();
                if (importData != null  &&
                    importData.getItemList().size() > 0) {

                	switchLayout(true);
                	isFinishedDownload = false;

                    if(DEBUG) {Log.e(TAG, "startDownloadItem : new AsyncDownloadOperation()  /  startDownloadItem() --- setDirectEosEventReceive(true)");}
                    // Direct event delivery is switched on before the task starts; several
                    // finishing paths (push release, cancel with nothing saved, switchPushedView)
                    // switch it back off.
                    DownloadWorker.getInstance().setDirectEosEventReceive(true);
                    mSaveToTask = new AsyncDownloadOperation();
                    // Runs on the thread pool executor so the download does not queue behind other
                    // AsyncTasks on the default serial executor; the constructor on the line above
                    // has already run on this thread and sized the progress bar.
                    mSaveToTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
                }
            }
        }
    }

	/****************************************************************************
	** Override Functions
	****************************************************************************/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		if( DEBUG ){ Log.w(TAG, "onCreate()"); }

		super.onCreate(savedInstanceState);
        setContentView(R.layout.download_view);

        // The shared DataManager receives every saved path and item from the task and is cleared
        // in onDestroy.
        dataManager = DataManager.getInstance();
        mCamera = null;
        // カメラ未接続の状態で遷移してきた場合
        if( EOSCore.getInstance().getConnectedCamera() == null){
            // Finishing here skips all widget setup, NFC setup and DownloadWorker.prepare, so
            // nothing else in onCreate runs without a connected camera.
            finish();
        } else {

            if( ! MyUtilLib.isTabletDevice() ) {
                // スマホ の場合 縦固定する
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            // Starts with the close button hidden and its disabled variant shown; switchLayout
            // swaps them back only when no download is in progress.
            findViewById(R.id.topbar_button).setVisibility(View.INVISIBLE);
            findViewById(R.id.topbar_x_back_disable).setVisibility(View.VISIBLE);
            findViewById(R.id.topbar_x_back).setVisibility(View.INVISIBLE);

            TextView    text = (TextView)this.findViewById(R.id.topbar_text);
            text.setText(null);

            ImageButton button;
            button = (ImageButton)this.findViewById(R.id.topbar_x_back);
            // The close button acts only while a camera is still connected; requestFinish cancels
            // any running task and disconnects in NFC mode before the worker status is cleared.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (EOSCore.getInstance().getConnectedCamera() != null) {
                        requestFinish();
                        DownloadWorker.getInstance().clearWorkingStatus();
                    }
                }
            });
            // 転送コントロールの状態を更新する
            updateDisplayControlStatus(-1);

            // NFCリーダーの初期化
            if (TheApp.hasNFCPermission) {
                mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
            } else {
                mNfcAdapter = null;
            }
            mPendingIntent = PendingIntent.getActivity(
                    this, 0,
                    new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                    0
            );

            mIsNeedInitialize = true;

            // 引数にてPush転送モードが指定されていた場合、Push転送モードを設定する
            if (getIntent().getBooleanExtra(PUSH_MODE_EXTRA, false)) {
                // The select mode is recorded before the delayed runnable and before switchLayout,
                // which reads it to choose the layout.
                PtpPropUtil.setSelectMode(PtpPropUtil.SelectMode.PUSH_MODE);
                // 遅延を挟んでプロパティを設定する
                mHandlerUI.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Runs SET_PUSH_TRANSFER_MODE_DELAY_TIME milliseconds later on the UI
                            // thread. A push-mode value of 1 is written back as 2; if it already
                            // reads 2, the import list is fetched at once unless DownloadWorker is
                            // executing. Any exception thrown inside is printed and otherwise
                            // ignored.
                            EOSCamera camera =EOSCore.getInstance().getConnectedCamera();

                            if (camera != null) {
                                EOSProperty property = camera.getPushMode();

                                if(((Integer)property.getData()).intValue() == 1) {
                                    property = EOSProperty.newInstanceProperty(
                                            EOSProperty.EOS_PropID_PushMode,
                                            EOSProperty.EOSDataType.EOS_DATA_TYPE_UINT32,
                                            2);
                                    camera.setPropertyData(property, true, null);
                                } else if (((Integer)property.getData()).intValue() == 2) {
                                    if (DownloadWorker.getInstance().getWorkingStatus() != DownloadWorker.EXECUTING_DOWNLOAD) {
                                        // startDownloadItem does nothing unless the import list is
                                        // non-empty, but the worker status is cleared either way.
                                        startDownloadItem();
                                        DownloadWorker.getInstance().clearWorkingStatus();
                                    }
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, SET_PUSH_TRANSFER_MODE_DELAY_TIME);

            } else {
                // Without the extra, NFC mode is selected, which makes requestFinish disconnect
                // the camera when leaving.
                PtpPropUtil.setSelectMode(PtpPropUtil.SelectMode.NFC_MODE);
            }

            switchLayout(false);


            // Non-DSLR cameras in push mode show the reception panel instead of the NFC wait
            // panel.
            if (EOSCore.getInstance().getConnectedCamera().getTypeOfCamera() != EOSCamera.EOSCameraType.EOS_CAMERA_DSLR && PtpPropUtil.getSelectMode() == PtpPropUtil.SelectMode.PUSH_MODE) {

                findViewById(R.id.ds_nfc_wait_wall).setVisibility(View.GONE);
                findViewById(R.id.ds_push_reception).setVisibility(View.VISIBLE);
            }

            isFinishedDownload = false;

            // Hands this activity to DownloadWorker before the first onResume checks the worker's
            // status.
            DownloadWorker.getInstance().prepare(getApplicationContext(), this);
        }
	}



	/**
	 * Stops any running download and leaves the screen. A running task is told to cancel, this
	 * thread polls every 10 ms until doInBackground reports it is done, post-processing runs with
	 * the chosen code, and only then is the task cancelled, so onPostExecute is replaced by
	 * onCancelled; executePostProcessing's own guard also keeps it from running twice. In NFC mode
	 * the camera is then disconnected, and mIsTransAnotherActivity makes finish run only once.
	 */
	void requestFinish(){
		// 19 is the same code the task uses for a user cancel.
		Integer	endErr = 19;

		// 写真の転送が途中はAsyncTaskをキャンセル
		if( mSaveToTask != null && mSaveToTask.getStatus() != AsyncTask.Status.FINISHED){
			mSaveToTask.downloadCancelClickedProcedure();
			// A transcode still in progress can keep doInBackground from ending, so its finished
			// flag is forced true to end the wait below, and 24 is reported instead of 19.
			if( mSaveToTask.isTranscodeObject && mIsTranscodeEnd == false){
				mSaveToTask.mIsFinishDoInBackgroundProc = true;
				endErr = 24;
			}
			while(!mSaveToTask.isFinishDoInBackgroundProc()){
				try{
					Thread.sleep(10);
				}catch(InterruptedException e){}
			}
			mSaveToTask.executePostProcessing(endErr);
			mSaveToTask.cancel(true);
		}

		// NFCモードの時はカメラ切断を行う
		if(mCamera != null && PtpPropUtil.getSelectMode() == PtpPropUtil.SelectMode.NFC_MODE){
			// Up to five disconnect attempts are made, unlocking first each time. A success nulls
			// mCamera and ends the loop; further attempts happen only after an internal-error
			// result has been seen and while the camera still reports connected.
			boolean	needRetry = false;
			int	i = 0;
			if(mCamera != null && mCamera.isConnected()){
				do{
					mCamera.unlock(EOSCamera.EOSLockType.EOS_LOCK_TYPE_NOMAL);
					EOSError err = EOSCore.getInstance().disconnectCamera(mCamera, 1);
					if(err.getErrorID() == EOSError.EOS_ERR_OK){
						mCamera = null;
					}else if(err.getErrorID() == EOSError.EOS_ERR_INTERBAL_ERROR){
						needRetry = true;
					}
					i++;
				}while(mCamera != null && mCamera.isConnected()
						&& i < 5 && needRetry);
			}
		}

		// 他のActivityへ遷移していない場合は終了する
		if( mIsTransAnotherActivity == false ){
			// Marks the hand-off so later camera events are ignored and onPause and onDestroy exit
			// the SDK.
			mIsTransAnotherActivity = true;
			// バックグラウンドの場合はフラグをセットするのみ
			if ( !TheApp.isForeground()) {
				// Only while the app is in the background is the worker's activity status set to
				// connected before finishing.
				DownloadWorker.getInstance().setActivityStatusConnected();
			}
			finish();
		}
	}

	private void setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// 戻るキーを無効化する
		if(event.getAction() == KeyEvent.ACTION_DOWN){
			// Only the back key's ACTION_DOWN is consumed, so hardware back never closes this
			// screen; every other key and action goes to the default handling.
			switch(event.getKeyCode()){
			case KeyEvent.KEYCODE_BACK:
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onResume() {
		super.onResume();
	    if( DEBUG  ){ Log.w(TAG, "onResume()"); }

		((TheApp)getApplication()).notifyActivityResumed();

		// 他のActivityから遷移直後の場合
    	if(mIsNeedInitialize == true){
			// Initialization runs once per arrival; onPause sets the flag again only after a
			// hand-off.
			mIsNeedInitialize = false;
		    // EDSDKの初期化
		   	((TheApp)getApplication()).InitEDSDK(this);

		   	((TextView)findViewById(R.id.txt_reception)).setText("");
    	}

		// A missing or disconnected camera, or one in manual cleaning, finishes the screen with
		// the hand-off flag set, so onPause exits the SDK.
		mCamera = EOSCore.getInstance().getConnectedCamera();
    	if (mCamera == null || !mCamera.isConnected() || ((TheApp)getApplication()).isCameraInManualCleaning()) {
            //カメラ接続できていない状態ならFinish
            mIsTransAnotherActivity = true;
            finish();
        } else {
			// Keep-screen-on and NFC foreground dispatch are undone in onPause unless the download
			// has finished.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

	        // NFCイベントの取得を開始
            if (mNfcAdapter != null) {
                mNfcAdapter.enableForegroundDispatch(this, mPendingIntent, TheApp.mNdefFilters, TheApp.mTechList);
            }
		}

		// A task started by this activity takes precedence; otherwise the worker status decides:
		// FINISHED opens the viewer, EXECUTING attaches to the background download, and CANCELED
		// either leaves (non-DSLR push mode) or returns to the wait layout. Any other status
		// leaves the layout as it is.
		if( mSaveToTask != null ){
			if( !isFinishedDownload ){
				switchLayout(true);
			}else{
				switchLayout(false);
			}
		}else if(DownloadWorker.getInstance().getWorkingStatus() == DownloadWorker.FINISHED_DOWNLOAD){

			// The status is cleared before the viewer opens, so a later resume does not open it
			// again.
			DownloadWorker.getInstance().clearWorkingStatus();
			//　取り込まれたメディアを保存していた場合表示を行う
			showPushSingleActivity();
		}else if(DownloadWorker.getInstance().getWorkingStatus() == DownloadWorker.EXECUTING_DOWNLOAD){

			// Copies the worker's last progress into the widgets and registers this activity as
			// the worker's listener.
			setBackgroundTransferInfo();
			switchLayout(true);
			isFinishedDownload = false;

		}else if(DownloadWorker.getInstance().getWorkingStatus() == DownloadWorker.CANCELED_DOWNLOAD){

			DownloadWorker.getInstance().clearWorkingStatus();
			if (EOSCore.getInstance().getConnectedCamera() != null) {
				if ( EOSCore.getInstance().getConnectedCamera().getTypeOfCamera() != EOSCamera.EOSCameraType.EOS_CAMERA_DSLR && PtpPropUtil.getSelectMode() == PtpPropUtil.SelectMode.PUSH_MODE) {
                    mIsTransAnotherActivity = true;
                    finish();
                } else {
                    switchLayout(false);
                }
			}
		}
	}

    @Override
    protected void onPause(){
    	if( DEBUG  ){ Log.w(TAG, "onPause()"); }

    	// After a hand-off the SDK is exited, and the next resume initializes it again.
    	if(mIsTransAnotherActivity){
    	    mIsTransAnotherActivity = false;
   			mIsNeedInitialize = true;

   			// EDSDKの終了
			((TheApp)getApplication()).ExitEDSDK(this);
    	}

    	// Once isFinishedDownload is true, the pause notice, NFC dispatch removal and
    	// keep-screen-on clearing are all skipped.
    	if(!isFinishedDownload){

	    	// Activityの一時停止を通知
			((TheApp)getApplication()).notifyActivityPaused();

	        // NFCイベントのフォアグランド処理を停止
			if(mNfcAdapter != null){
				mNfcAdapter.disableForegroundDispatch(this);
	        }
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
        super.onPause();
   	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
	    if( DEBUG  ){ Log.w(TAG, "onDestroy()"); }

        // Clears the shared DataManager lists that the task appended saved paths and items to.
        dataManager.clear();

		// Same SDK exit as in onPause; since onPause resets the flag after exiting, a normal
		// finish exits the SDK only once.
		if(mIsTransAnotherActivity){
    	    mIsTransAnotherActivity = false;

   			// EDSDKの終了
			((TheApp)getApplication()).ExitEDSDK(this);
    	}

		mIsNeedInitialize = true;

	}

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// 本応答はPushSingleImageActivityのみしか想定していないため、下記コードとする
    	if( resultCode == 101 ) {
    		// Result 101 closes this screen too. The SDK exit here is skipped while
    		// mIsNeedInitialize is still true, as it is after showPushSingleActivity's hand-off
    		// paused this screen.
    		if( !mIsNeedInitialize){
    			mIsNeedInitialize = true;
    			mIsTransAnotherActivity = true;

    			isFinishedDownload = false;
    			// EDSDKの終了
    			((TheApp)getApplication()).ExitEDSDK(this);
    		}

    		DownloadWorker.getInstance().clearWorkingStatus();

			finish();
	    }else if (resultCode == 200){
	        // 200 hides the preview and fetches the import list again, starting another task if it
	        // is non-empty; 201 only hides the preview.
	        findViewById(R.id.img_picture).setVisibility(View.INVISIBLE);
	        startDownloadItem();
	    }else if (resultCode == 201){
	        findViewById(R.id.img_picture).setVisibility(View.INVISIBLE);
	    }
    }

    // ホームボタン押下時に呼ばれる
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }


	/****************************************************************************
	** Implemented Functions of EOSEventListener
	****************************************************************************/
	@Override
	public void handleEvent(EventType inEventType, Object inObject, EOSEvent inEvent) {
		// Every event is ignored once this screen has handed off or is finishing.
		if(mIsTransAnotherActivity == false){
			if(inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_ITEM_REQUEST_IMPORT) {
                // An import request hides the previous preview and starts a task unless the
                // background worker is already executing a download.
                findViewById(R.id.img_picture).setVisibility(View.INVISIBLE);

				// ダウンロード処理開始
                if (DownloadWorker.getInstance().getWorkingStatus() != DownloadWorker.EXECUTING_DOWNLOAD) {
                    startDownloadItem();
                }
 			}else if(inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_IMPORT_ERROR){
 				// エラー通知
 				if(mSaveToTask != null && mSaveToTask.getStatus() != AsyncTask.Status.FINISHED){
 					// An import error only cancels a running task; the cancel flag then makes
 					// downloadItem report 19, and post-processing decides the next screen.
 					mSaveToTask.downloadCancelClickedProcedure();
 				}
			}else if(inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_CAMERA_DISCONNECTED){
				// カメラ切断に関するイベント
				requestFinish();
 			}else if(inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_REQUEST_PUSH_MODE){

 				// Pushモード設定
                Integer isRequestPushTransfer = (Integer) inEvent.getEventArg();

				// Argument 0 ends push transfer: a push-mode value of 2 is written back as 1,
				// direct events are switched off when in the background, and the screen finishes.
				// Any other argument resends push mode as 0 and then 1 for non-DSLR cameras and
				// keeps the screen open.
				if (isRequestPushTransfer.intValue() == 0) {
					EOSProperty property = EOSCore.getInstance().getConnectedCamera().getPushMode();

					if (((Integer) property.getData()).intValue() == 2) {
						property.setData(1);

                        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
                        if( camera != null ) {
                            EOSError err = camera.setPropertyData( property, true, null );

                            if(DEBUG) { Log.w(TAG, "setPropertyData::PROP_PUSH_TRANSFER_PERMIT#err = " + err.getErrorID()); }
                        }
					}

					mIsTransAnotherActivity = true;


					if (!TheApp.isForeground()) {
						DownloadWorker.getInstance().setActivityStatusConnected();
                        DownloadWorker.getInstance().setDirectEosEventReceive(false);
					}

					finish();

				} else {
					// Push転送モードを設定し直す
					EOSCamera camera = EOSCore.getInstance().getConnectedCamera();

                    if( camera != null && camera.getTypeOfCamera() != EOSCamera.EOSCameraType.EOS_CAMERA_DSLR){
                        EOSProperty property = EOSCore.getInstance().getConnectedCamera().getPushMode();
                        property.setData(0);
                        EOSError err = camera.setPropertyData( property, true, null);
                        if(DEBUG) {Log.w(TAG,"setPropertyData::EOS_PUSH_TRANSFER_PROHIBIT[RE:Send]#err = " + err.getErrorID());}

                        property.setData(1);
                        err = camera.setPropertyData(property, true, null);
                        if(DEBUG) {Log.w(TAG,"setPropertyData::PROP_PUSH_TRANSFER_PERMIT[RE:Send]#err = " + err.getErrorID());}
                    }
				}

 			}else if(inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_TRANSCODE_PROGRESS){

 				// Transcode progress feeds the task only while it exists and is not cancelled;
 				// otherwise a failed transcode on a connected camera is stopped directly.
 				final EOSData.DCTrascodeProgress	transcdPG = (EOSData.DCTrascodeProgress)inEvent.getEventArg();
                if(DEBUG){Log.w(TAG,"handleEvent --- EOS_EVENT_TRANSCODE_PROGRESS : PRE Check --- " + ((EOSData.DCTrascodeProgress)inEvent.getEventArg()).getStatus() );}
				if(mSaveToTask != null && mSaveToTask.mfCancel == false){
                    if(DEBUG){Log.w(TAG,"handleEvent --- EOS_EVENT_TRANSCODE_PROGRESS : " + ((EOSData.DCTrascodeProgress)inEvent.getEventArg()).getStatus() );}
	 				// A non-zero status stops the transcode, sets the cancel flag, and releases
	 				// the transcode thread's wait through mIsTranscodeEnd.
	 				if(transcdPG.getStatus() != 0){
	 					mSaveToTask.transcodeCancelClickedProcedure(transcdPG.getTranscodeItem());
	 					mIsTranscodeEnd = true;
	 				}else{

						// Transcoding fills the first half of each item's 100 units. With mItemPos
						// 2 at 60 percent, prgRate is 30 and the bar shows 230; the download
						// callback later adds 50 plus half its own percent on the same base.
						final int	prgRate = (transcdPG.getPercent() / 2);

	 					int startPrgRate = mItemPos * 100;
						int incrementPrgRate = prgRate;
						int inProgress = startPrgRate + incrementPrgRate;
 						mSaveToTask.mProgressXferCount.setProgress(inProgress);
 						// At 100 percent the output item is kept for downloadItem and the end flag
 						// releases the transcode thread; the call with mode 3 only refreshes the
 						// text, as the thumbnail is redrawn for mode 1 only.
 						if(transcdPG.getPercent() == 100){
 							mIsTranscodeEnd = true;
 							mTranscodeOutItem = transcdPG.getTranscodeItem();

 							mSaveToTask.setTranscodeProgressXferRate(3, mItemPos, mSaveToTask.mTmpEosItem.get(mItemPos));
 						}
	 				}
 				}else{
	 				if(transcdPG.getStatus() != 0
	 						&& mCamera != null && mCamera.isConnected()){
	                    if(DEBUG){Log.w(TAG,"handleEvent --- stopTranscode : " + transcdPG.getTranscodeItem().getItemName() );}
 						mCamera.stopTranscode(transcdPG.getTranscodeItem(), true, null);
	 				}
 				}
 			}
		}
	}

	/****************************************************************************
	* 写真をデコードしリサイズする
	*****************************************************************************/
	private Bitmap decodeResizeImage(EOSItem iEosItem, String imgPath)
	{
		// Returns null when imgPath is null, when the bounds pass finds no size, or when every
		// decode runs out of memory; otherwise returns a bitmap shrunk to the camera's resize size
		// and rotated by the item's orientation.
		Bitmap	bmpReturn = null;

		if (imgPath != null) {
			BitmapFactory.Options	options = new BitmapFactory.Options();

			// 最初の１回目の読み込み
		    options.inJustDecodeBounds = true;
	         bmpReturn = BitmapFactory.decodeFile(imgPath,options);

			if( options.outWidth > 0 && options.outHeight > 0 ){

				int	nCameraTypeOfResizeSizeWi;
				int	nCameraTypeOfResizeSizeHi;

				// カメラ側のリサイズサイズ
				nCameraTypeOfResizeSizeWi = EOSCore.getInstance().getConnectedCamera().getTypeOfResizeSize();

				// The target height follows the camera's resize width: 1920 pairs with 1280, 2304
				// with 1536, 2736 with 1824, and any other width gives a height of 0.
				if( nCameraTypeOfResizeSizeWi == 1920 ){
					nCameraTypeOfResizeSizeHi = 1280;
				}else if( nCameraTypeOfResizeSizeWi == 2304 ){
					nCameraTypeOfResizeSizeHi = 1536;
				}else if( nCameraTypeOfResizeSizeWi == 2736 )
				{
					nCameraTypeOfResizeSizeHi = 1824;
				}else{
					nCameraTypeOfResizeSizeHi = 0;
				}

				// Fits the target box to the image's aspect ratio by cross-multiplying. For a
				// 6000x4000 file and width 1920, dwi is 1920 and dhi 1280; the products are equal
				// (7,680,000), so dwi is recomputed as 6000*1280/4000 = 1920.
				int	owi = options.outWidth;
				int	ohi = options.outHeight;
				int	dwi = Math.min(nCameraTypeOfResizeSizeWi, options.outWidth);
				int	dhi = Math.min(nCameraTypeOfResizeSizeHi, options.outHeight);

				// 画像サイズは アスペクト比を維持したまま縮小率を考える
				if( (owi * dhi) > (ohi * dwi) ){
					dhi = (ohi * dwi) / owi;
				}else{
					dwi = (owi * dhi) / ohi;
				}

		    	// ２回目の読み込み
				options.inJustDecodeBounds = false;

				// The sample size is 1, 2, 4 or 8, picked from the larger shrink ratio with a 0.01
				// tolerance; in the example both ratios are 3.125, so inSampleSize is 4 and the
				// file decodes at 1500x1000.
				float	dSampleSize = Math.max( (float)options.outWidth / (float)dwi, (float)options.outHeight / (float)dhi);
				options.inSampleSize = dSampleSize < 1.01 ? 1 :
							  		   dSampleSize < 2.01 ? 2 :
							  		   dSampleSize < 4.01 ? 4 : 8;

				// On OutOfMemoryError the decode is retried twice, doubling the sample size each
				// time (for example 4, then 8, then 16); if all fail, bmpReturn stays null from
				// the bounds pass.
				try{
	 		        bmpReturn = BitmapFactory.decodeFile(imgPath,options);	  
				}catch(OutOfMemoryError e){
					// アウトオブメモリの場合スケールを倍率あげて再トライ
					try{
						options.inSampleSize *= 2;
	 			        bmpReturn = BitmapFactory.decodeFile(imgPath, options);			    
					}catch(OutOfMemoryError err){
						try{
							options.inSampleSize *= 2;
		 			        bmpReturn = BitmapFactory.decodeFile(imgPath, options);			    
						}catch(OutOfMemoryError oome){
							oome.printStackTrace();
						}
					}
				}

				int	rotate = 0;

	 			// Only the three rotation values of the EXIF orientation tag give a rotation;
	 			// normal and mirrored orientations give 0.
	 			switch(iEosItem.getOrientation()){		 			
	 			case ExifInterface.ORIENTATION_ROTATE_180:
    			    rotate = 180;
					break;
	 			case ExifInterface.ORIENTATION_ROTATE_270:
    			    rotate = 270;
					break;
	 			case ExifInterface.ORIENTATION_ROTATE_90:
    			    rotate = 90; 
					break;
	 			default:
    			    break;
	 			}

				// 回転・リサイズを行う
				if(bmpReturn != null){

					// The targets are clamped to the decoded bitmap, so the example's 1500x1000
					// bitmap gets dwi 1500 and dhi 1000 and is rewritten only when the rotation is
					// non-zero.
					owi = bmpReturn.getWidth();
					ohi = bmpReturn.getHeight();

					dwi = Math.min(dwi, owi);
					dhi = Math.min(dhi, ohi);

					// 回転もしくはリサイズがある場合のみ実行
					if( rotate != 0 || dwi != owi || dhi != ohi ){

						// Resizeパスの生成
						String	dstPath = new String(Environment.getExternalStorageDirectory().getPath() + "/eosremote.jpg");
						// resizeBitmap writes a scaled, rotated copy to a fixed file on external
						// storage. Only a 0 result replaces the bitmap with that file's decode;
						// otherwise the unrotated bitmap is returned. The file is deleted in
						// either case.
						int err = MyUtilLib.resizeBitmap(bmpReturn,dstPath,dwi,dhi,bmpReturn.getWidth(),bmpReturn.getHeight(),rotate);
						
						if( err == 0 ){
							// Bitmap解放
							bmpReturn.recycle();

							// 再度画像のBitmap化

							options = new BitmapFactory.Options();
							options.inJustDecodeBounds = true;
			 		        bmpReturn = BitmapFactory.decodeFile(dstPath,options);	  

							if(options.outWidth > 0 && options.outHeight > 0) {
								options.inJustDecodeBounds = false;
			
								try{
									// The rewritten file already has the target size, so it is
									// decoded at full scale, with one retry at half scale on
									// OutOfMemoryError.
									options.inSampleSize = 1;
				 			        bmpReturn = BitmapFactory.decodeFile(dstPath,options);	                                    
								}catch(OutOfMemoryError e){
									// アウトオブメモリの場合スケールを倍率あげて再トライ
									try{
										options.inSampleSize *=2;
					 			        bmpReturn = BitmapFactory.decodeFile(dstPath, options);			    
									}catch(OutOfMemoryError oome){
										oome.printStackTrace();
									}
								}
							}
						}

						// ファイルの削除
						File file = new File(dstPath);
						file.delete();
					}
				}
		    }
		}

		return bmpReturn;
	}
	
	//----------------------------------------------------------------------------
	// ファイルの複製
	/**
	 * ファイルの複製を行う<br>
	 * @param srcEosItem コピー元アイテム
	 * @param srcPath コピー元ファイルのパス
	 * @param destPath コピー先ファイルのパス
	 * @return コピーステータス
	 */
	public int copyFile(EOSItem srcEosItem, File srcPath, File destPath) {

		// Delegates to TheApp.copyFile, passing a callback that reports the running task's
		// mfCancel; with no task the callback always answers false.
		int err = ((TheApp)getApplication()).copyFile(srcEosItem, srcPath, destPath,
		        new TheApp.copyFileIF() {
					@Override
					public boolean isCancel() {
						return (mSaveToTask != null) ? mSaveToTask.mfCancel : false;
					}
		});

		return err;
	}
	
	/* ---------------------------------------------------------------------------- */
	/* 画像ダウンロード処理まとめ */
	/* ---------------------------------------------------------------------------- */
	/**
	 * JPGファイルの拡張子を判別する<br>
	 * @param strFilePath
	 * @return JPG : true
	 */
    boolean isJpeg(String strFilePath)
    {
    	// Matches ".jpg" in any letter case anywhere in the string, so both IMG_0001.JPG and a
    	// name like a.jpg.tmp return true.
    	return strFilePath.matches(".*\\.[jJ][pP][gG].*");
    }
    
    /**
     * MP4ファイルの拡張子を判別する<br>
     * @param strFilePath
     * @return MP4 : true
     */
    boolean isMp4(String strFilePath)
    {
    	// Same rule as isJpeg for ".mp4": any letter case, anywhere in the string.
    	return strFilePath.matches(".*\\.[mM][pP]4.*");
    }
    
    /**
     * EOSItemのMP4ファイルのItemType拡張子を判別する<br>
     * @param eosItem 判定EOSItem
     * @return MP4動画 : true
     */
    boolean isMp4(EOSItem eosItem)
    {
    	// True only for movie items whose name matches .mp4; a still named .mp4 gives false.
    	return eosItem.getItemType() == EOSItem.ItemType.EOS_ITEM_TYPE_MOVIE && isMp4(eosItem.getItemName());
    }
    
    /**
     * EOSItemのダウンロード対応状態をbooleanで返す
     * @param eosItem  判定EOSItem
     * @return 対応状態　対応 : true
     */
	boolean isDownloadSupportItem(EOSItem eosItem)
	{
		// Supported means a still or an MP4 movie, with TheApp support status 1, and a file-type
		// description other than CRW. An unsupported item makes downloadItem return 21.
		StringBuffer dispFileType = new StringBuffer();
		((TheApp)getApplication()).getFileTypeDescription(eosItem, dispFileType);
		String	fileExtension = new String(dispFileType);

	     return (eosItem.getItemType() == EOSItem.ItemType.EOS_ITEM_TYPE_STILL || (eosItem.getItemType() == EOSItem.ItemType.EOS_ITEM_TYPE_MOVIE && isMp4(eosItem.getItemName())) )
	    		 && ((TheApp)getApplication()).getEosItemSupportStatus(eosItem) == 1
	    		 && !fileExtension.equalsIgnoreCase("CRW") ? true : false;
    }

    /* ---------------------------------------------------------------------------- */
    /* UI表示系処理まとめ */
    /* ---------------------------------------------------------------------------- */
    /**
     * 各種UIコントロールの表示の状態を設定する
     * @param inMode ステータス
     */
	void updateDisplayControlStatus(int inMode)
	{
		// -1 resets the widgets to their hidden initial state, 0 marks the download finished and
		// hides the progress, and any other value, such as 1 or the item count, shows the preview,
		// text and both progress indicators.
		if( inMode == -1 )  // 初期化時
		{
			findViewById(R.id.img_picture).setVisibility(View.INVISIBLE);
			((ImageView)findViewById(R.id.img_picture)).setImageResource(R.drawable.ic_picture_thumb_wait);
			findViewById(R.id.txt_reception).setVisibility(View.INVISIBLE);
			findViewById(R.id.prg_reception).setVisibility(View.INVISIBLE);
			
			((TextView)findViewById(R.id.txt_reception)).setText("");
			((ProgressBar)findViewById(R.id.prg_reception)).setProgress(0);
		}
		else if( inMode == 0 )  // 完了後
		{
			findViewById(R.id.txt_reception).setVisibility(View.INVISIBLE);
			findViewById(R.id.prg_reception).setVisibility(View.INVISIBLE);
			((TextView)findViewById(R.id.txt_reception)).setText("");
			findViewById(R.id.prg_wait).setVisibility(View.GONE);
			// Setting isFinishedDownload here stops onPause from undoing keep-screen-on and NFC
			// dispatch, and makes onResume choose the wait layout.
			isFinishedDownload = true;
		}
		else  // 通常時
		{
			findViewById(R.id.img_picture).setVisibility(View.VISIBLE);
			findViewById(R.id.txt_reception).setVisibility(View.VISIBLE);
			findViewById(R.id.prg_reception).setVisibility(View.VISIBLE);
			findViewById(R.id.prg_wait).setVisibility(View.VISIBLE);

		}
	}

	/**
	 * Pushモードで受け取った画像を表示する
	 */
    private void showPushSingleActivity(){
	    // The viewer starts at the last saved path; with an empty list the position is -1.
	    int currentPosition = dataManager.getPushObjPathList().size() - 1;
	    dataManager.setCurrentPosition(currentPosition);

	    // In the foreground the viewer starts for a result (handled in onActivityResult) with both
	    // flags set, so onPause exits the SDK; in the background the worker is told the work is
	    // complete instead.
	    if ( TheApp.isForeground() ) {

		    mIsTransAnotherActivity = true;
		    mIsNeedInitialize = true;

        	Intent	intent = new Intent(this, PushSingleImageActivity.class);
		    startActivityForResult(intent, 0);
		    overridePendingTransition(0, 0);

		} else {
	    	DownloadWorker.getInstance().completeWorking();
		}
    }

	/**
	 * 通信状態に合わせてUIのレイアウトを切り替える
	 * @param isDownload true:保存中用のステータスボタンの状態にする false:端末側の待機中のステータスに戻す
	 */
	private void switchLayout(boolean isDownload){

        // The download layout (close button disabled, reception panel shown) is used while
        // downloading, and at all times for non-DSLR cameras in push mode; only otherwise does
        // false restore the enabled close button and the NFC wait panel.
        boolean isPushMode = false;
        if(PtpPropUtil.getSelectMode() == PtpPropUtil.SelectMode.PUSH_MODE){

            isPushMode = true;
        }

        boolean isCameraNotDS = false;

        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        if (camera != null && camera.getTypeOfCamera() != EOSCamera.EOSCameraType.EOS_CAMERA_DSLR) {
			isCameraNotDS = true;
			}


            if( isDownload || ( isCameraNotDS && isPushMode )  ){
                this.findViewById(R.id.topbar_x_back_disable).setEnabled(false);
                this.findViewById(R.id.topbar_x_back).setEnabled(false);
                this.findViewById(R.id.topbar_x_back_disable).setVisibility(View.VISIBLE);
                this.findViewById(R.id.topbar_x_back).setVisibility(View.INVISIBLE);
                this.findViewById(R.id.ds_nfc_wait_wall).setVisibility(View.GONE);
                this.findViewById(R.id.ds_push_reception).setVisibility(View.VISIBLE);

            }else{
                this.findViewById(R.id.topbar_x_back).setEnabled(true);
                this.findViewById(R.id.topbar_x_back_disable).setVisibility(View.INVISIBLE);
                this.findViewById(R.id.topbar_x_back).setVisibility(View.VISIBLE);
                this.findViewById(R.id.ds_nfc_wait_wall).setVisibility(View.VISIBLE);
                this.findViewById(R.id.ds_push_reception).setVisibility(View.GONE);
            }
	}

	@Override
	public void progressNotify(final ProgressNotifyStatus mode, final int itemIndex, final EOSItem eosItem, final ProgressBar bar) {
        // The work is posted to the UI handler so widgets are touched only on the main thread. The
        // listed progress modes show the widgets and copy the worker's bar; ALL_IMAGE_SAVEDIR_END
        // finishes the display, opens the viewer and unregisters this listener. Other modes, such
        // as DOWNLOAD_START, do nothing here.
        if( DEBUG ){Log.w(TAG, "progressNotify(mode: " + mode + " )"); }

        // UIスレッドで処理する
		mHandlerUI.post(new Runnable() {
			@Override
			public void run() {
			    switch (mode) {
                    case THUMBNAIL_DOWNLOAD_END:
                    case IMAGE_DOWNLOAD_START:
                    case ALL_IMAGE_DOWNLOAD_END:
                    case TRANSCODE_START:
                    case TRANSCODE_PROGRESS:
                        updateDisplayControlStatus(1);
                        updateProgress(mode, itemIndex, eosItem, bar);
                        break;
                    case ALL_IMAGE_SAVEDIR_END:
        			    updateDisplayControlStatus(0);
        			    DownloadWorker.getInstance().clearWorkingStatus();
        			    //　取り込まれたメディアを保存していた場合表示を行う
        			    showPushSingleActivity();
        			    DownloadWorker.getInstance().setListener(null);
                }
			}
		});
	}

	/**
	 * バックグランドでの保存中だった場合にはバックグランドでの値を参照し各種値を設定する。
	 */
    private void setBackgroundTransferInfo() {
        if (DEBUG) {
            Log.w(TAG, "setBackgroundTransferInfo()");
        }
        // Reads the worker's last snapshot of bar, item, index and mode; a null bar means no
        // progress exists yet, so only the listener registration below happens.
        final ProgressBar bar = DownloadWorker.getInstance().getBackGroundProgressBar();
        final EOSItem eosItem = DownloadWorker.getInstance().getBackGroundDownloadingItem();
        final int pos = DownloadWorker.getInstance().getBackGroundItemPos();
        final ProgressNotifyStatus mode = DownloadWorker.getInstance().getBackGroundProgressMode();

        // null is not ready
        if (bar != null) {
            mHandlerUI.post(new Runnable() {
                @Override
                public void run() {
                    updateDisplayControlStatus(1);
                    // progress update
                    updateProgress(mode, pos, eosItem, bar);
                }
            });
        }
        // 自身をリスナーに設定する
        DownloadWorker.getInstance().setListener(this);
    }

    /**
     * 処理状態に合わせてProgressBarの値を設定する
     * @param mode 　転送処理状態
     * @param itemIndex 　転送枚数の番号
     * @param eosItem 転送中のアイテム
     * @param bar 進行状況を持つProgressBar
     */
	private void updateProgress(final ProgressNotifyStatus mode, final int itemIndex, final EOSItem eosItem,final ProgressBar bar) {

        if( DEBUG ){Log.w(TAG, "updateProgress(itemIndex: " + itemIndex + " ) ( eosItem: " + eosItem.getThumbnailPath() + " )"); }
		DownloadWorker.getInstance().getBackGroundTranscodeMode();

		if(bar != null){
			// Posted again, so when called from progressNotify it runs one message later, after
			// updateDisplayControlStatus has shown the widgets.
			mHandlerUI.post(new Runnable() {
				@Override
				public void run() {
					// A null item keeps the current preview; an item with no thumbnail shows the
					// question-mark drawable.
					if(eosItem != null){
					    Bitmap bmpThumb = ((TheApp)getApplication()).getItemThumbnail(eosItem);
					    if(bmpThumb != null){
                            if( DEBUG ){Log.w(TAG,"updateProgress() --- run()[itemIndex: " + itemIndex + " ] (bmpThumb != null)");}
					        ((ImageView)findViewById(R.id.img_picture)).setImageBitmap(bmpThumb);
				    	} else {
                            if( DEBUG ){Log.w(TAG,"updateProgress() --- run()[itemIndex: " + itemIndex + " ] (bmpThumb == null)");}
				    	    ((ImageView)findViewById(R.id.img_picture)).setImageResource(R.drawable.item_question);
				    	}
					}

					// 現在の転送枚数
					int downloadedFileNum = itemIndex + 1;
					// 全転送枚数
					int totalDownloadFileNum = bar.getMax();
					TextView recvTv = ((TextView)findViewById(R.id.txt_reception));

                    String msg;
					// 受信中の表示
                    if (mode == ProgressNotifyStatus.DOWNLOAD_START
                            || mode == ProgressNotifyStatus.THUMBNAIL_DOWNLOAD_END
                            || mode == ProgressNotifyStatus.IMAGE_DOWNLOAD_START) {

                        msg = getResources().getString(R.string.PushImage_UILabel_ReceiveImageOnNow);

                    // 端末保存中の表示
                    } else if((mode == ProgressNotifyStatus.ALL_IMAGE_DOWNLOAD_END
                            || mode == ProgressNotifyStatus.ALL_IMAGE_SAVEDIR_END)) {

                        msg = getResources().getString(R.string.PushImage_UILabel_SaveImageOnNow);
                    } else {

                        msg = getResources().getString(R.string.Common_UILabel_TranscodeOnNow);
					}

					// The bar's max is items times 100, so the total is recovered by division:
					// itemIndex 1 with max 300 shows "( 2 / 3 )" after the mode's label.
					recvTv.setText(msg + " ( " + String.format("%d / %d",downloadedFileNum, totalDownloadFileNum / 100) + " )");

					if( DEBUG ){Log.w(TAG,"updateProgress() --- run()[転送枚数のテキスト表示部分: " + recvTv.getText().toString() + " ]");}

					// 現在のプログレスバーの進行状況
                    Integer progessVal = (Integer) bar.getTag();

					// The worker keeps its current progress as an Integer tag on its bar, which is
					// copied with the max into this screen's bar.
					ProgressBar progressBar = (ProgressBar)findViewById(R.id.prg_reception);
					progressBar.setMax(totalDownloadFileNum);
					progressBar.setProgress(progessVal.intValue());

					if( DEBUG ){Log.w(TAG,"updateProgress() --- run()[転送枚数のプログレスバー: " + progressBar.getProgress() + " % ]");}
				}
			});
		}
	}

    @Override
    public void cancelDownloadNotify() {
        // If anything was saved before the cancel, the display is finished and the viewer opened.
        // With nothing saved, a non-DSLR camera in push mode makes the screen leave, any other
        // camera returns to the wait layout, and with no camera connected nothing happens.
        if (DEBUG) {Log.w(TAG, "cancelDownloadNotify() --- 保存画像枚数: " + dataManager.getEosItemList().size() + " 枚 ]");}
        // キャンセル時
        if (dataManager.getEosItemList().size() > 0) {
            updateDisplayControlStatus(0);
            DownloadWorker.getInstance().clearWorkingStatus();
            showPushSingleActivity();
            DownloadWorker.getInstance().setListener(null);
        } else {
            if (EOSCore.getInstance().getConnectedCamera() != null) {
                if(EOSCore.getInstance().getConnectedCamera().getTypeOfCamera() != EOSCamera.EOSCameraType.EOS_CAMERA_DSLR && PtpPropUtil.getSelectMode() == PtpPropUtil.SelectMode.PUSH_MODE)
                {
                    mIsTransAnotherActivity = true;

                    if(DEBUG){Log.e(TAG,"cancelDownloadNotify() --- setDirectEosEventReceive(false)");}
                    DownloadWorker.getInstance().setDirectEosEventReceive(false);

                    if( !TheApp.isForeground() ) {
                        DownloadWorker.getInstance().setActivityStatusConnected();
                    }

                    finish();
                }
                else
                {
                    switchLayout(false);
                }
            }
        }
    }


    /****************************************************************************
     * class : AsyncDownloadOperation
     ****************************************************************************/
    public class AsyncDownloadOperation extends AsyncTask <Void, Void, Integer> {
		
		/**
		 * True once the transcode estimate callback has started a transcode thread for the current
		 * item; reset per item in downloadItem and recorded with each saved path.
		 */
		private boolean isTranscodeObject;
		/**
		 * Last non-zero, non-cancel code from any item; it becomes the task result and picks the
		 * finish type sent to the camera.
		 */
		private int	mPriorityErr;
		private Thread		mTranscdThread;
		Boolean		mTranscodeExecute;
		/**
		 * Result of the transcode size estimate: 0, or 22 when free storage is below the estimate.
		 */
		int estimateErr;
		/**
		 * Error code set by SDK completion callbacks; it is copied into err only when the starting
		 * call itself returned OK.
		 */
		volatile int errThread = 0;
		/**
		 * Set at the end of doInBackground, or forced by requestFinish; once true, the two
		 * progress helpers stop posting UI updates.
		 */
		private volatile boolean	mIsFinishDoInBackgroundProc = false;
		/**
		 * Keeps executePostProcessing to one run, whether it is reached from onPostExecute or from
		 * requestFinish.
		 */
		private volatile boolean isDoneFinishProc = false;
		/**
		 * Cleared before each asynchronous SDK call and set by its completion callback, or at once
		 * if the call fails to start; the wait loops poll it.
		 */
		volatile Boolean	mfEndOfThread;
		
		/**
		 * Item list taken once in the constructor; eosItemSize sizes the result arrays and the
		 * progress bar.
		 */
		private List<EOSItem> mTmpEosItem = null;
		private int eosItemSize = 0;
		private int mFailCount = 0;
		/**
		 * Counts items whose result was neither 24 nor 21; executePostProcessing compares it with
		 * eosItemSize to detect unsupported items.
		 */
		private int mIsSupportedItemCount = 0;
    	/**
    	 * This screen's reception bar; each item owns a 100-unit slot of it.
    	 */
    	ProgressBar	mProgressXferCount;
    	Boolean		mfAsyncLinkOperation = false;
    	/**
    	 * Bound to the looper of the thread that constructs the task, which is where every posted
    	 * preview, text and dialog update runs.
    	 */
    	private Handler mHandler = new Handler();
    	/**
    	 * Set by a user cancel, an import error, a transcode failure or isCancelled; every wait
    	 * loop exits on it, and downloadItem turns it into 19.
    	 */
    	volatile Boolean	mfCancel;
    	/**
    	 * Receives a formatted SDK error id whenever a conversion yields 24.
    	 */
    	private String myDebugString;

        public AsyncDownloadOperation() {
			mfAsyncLinkOperation = true;
	    	mfCancel = false;
			myDebugString = "";
			
    		EOSData.EOSImportData	importData = mCamera.getImportData();
    		
			if (importData != null) {
				
				IPLUtil.resetCount4DeleteGeoTagFailure();
				
				// インポート対象のアイテムを取得
				mTmpEosItem = importData.getItemList();
				eosItemSize = mTmpEosItem.size();
				
				// With items present the text is cleared and the bar sized to items times 100,
				// e.g. three items give a max of 300; this touches views directly, so the
				// constructor must run on the UI thread.
				if( eosItemSize > 0 ){

				    ((TextView)findViewById(R.id.txt_reception)).setText("");

				    // コントロールを取得
					mProgressXferCount = (ProgressBar)findViewById(R.id.prg_reception);
					// 取得できた数だけ受け入れる状態にする(表示進行度合い)
					mProgressXferCount.setMax(eosItemSize  * 100);
					mProgressXferCount.setProgress(0);
				}
			}
		}

		@Override
		protected Integer doInBackground(Void... dumy) {
			int err=0;
			int i;
			// Each array holds at most one entry per item; only the first mimeCount entries are
			// filled and passed to the media scanner.
			String[] filePaths=new String[eosItemSize];
			String[] mimeTypes=new String[eosItemSize];
			StringBuffer	path = new StringBuffer();
			int	mimeCount = 0;
			
			mPriorityErr = 0;
			// Lowest priority so the long download competes less with the UI thread.
			Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

			if( eosItemSize > 0  ){
					
					// 転送を実行する前に過去の転送中をリセットする
					if (err == 0) {
						if (mCamera != null && mCamera.isConnected()){
							// Cancels any image transfer left from an earlier run and tells the
							// camera how many items to expect before the first download.
							mCamera.downloadCancelAll(EOSCamera.EOSCancelTarget.EOS_CANCEL_TARGET_IMAGE,
									    true, null);
							mCamera.notifyEstimateNumberOfImport(eosItemSize, true, null);
						}
					}
					// データ転送中
					if (err == 0) {
						// The loop ends after the last item or as soon as mfCancel is set; inside
						// it, task cancellation gives 19 and an open dialog gives 28. A 28 still
						// lets the finish notification below go out, as type OTHER.
						for (i = 0; i < eosItemSize && !mfCancel; i++) {
							if (isCancelled()) {
					    		// Pushキャンセルを通知
						    	err = 19;
					        	mfCancel = true;
								downloadCancelClickedProcedure();
								break;
							}
							try {
								Thread.sleep(10);
							}catch(InterruptedException e){}
							
					        // Reports the index about to start, so the camera sees 0 before the
					        // first item and eosItemSize after the loop.
					        mCamera.notifyNumberOfImported(i, true, null);
							
							EOSItem dlItem = mTmpEosItem.get(i);

							// 写真データをダウンロード
							if(dlItem != null){

								// 保存パスをクリア
								path.delete(0, path.length());

								err = downloadItem(i, dlItem, path);
								
								// Every result except 24 and 21 counts as a supported item,
								// including cancels and storage errors.
								if( err == 0 || (err != 24 && err != 21) ){
									// ダウンロード対応フォーマットをカウント
									mIsSupportedItemCount++;
								}

								// Later failures overwrite earlier ones, so mPriorityErr ends as
								// the last non-cancel error.
								if( err != 0 && err != 19 ){
									mPriorityErr = err;
								}
								
								// Success reports a full 100 of 100 and other non-cancel errors
								// report 0 of 0; a 28 leaves the loop at once with neither report.
								if(err == 0){
									mCamera.notifySizeOfPartialDataTransfer(100, 100, true, null);
								}else if(err == 28){
									break;
								}else if(err != 19){
									mCamera.notifySizeOfPartialDataTransfer(0, 0, true, null);
								}
							
								// Successful files are queued for the media scanner with a type
								// from their extension; JPEGs also get a resized preview decoded
								// on the handler's thread.
								if ( err == 0 && !mfCancel ) {
									// 転送されたファイルの名前を保存
									filePaths[mimeCount]=new String(path);
									if(isMp4(filePaths[mimeCount])){
										mimeTypes[mimeCount]=new String("video/mp4");
									}else{
										mimeTypes[mimeCount]=new String("image/jpeg");

										// JPEGの場合は画像を表示する
										final EOSItem eosItem = dlItem;
										final String filePath = filePaths[mimeCount];
										mHandler.post(new Runnable(){	
											@Override
											public void run() {
												Bitmap bmOriginal = decodeResizeImage(eosItem, filePath);
												((ImageView)findViewById(R.id.img_picture)).setImageBitmap(bmOriginal);
											}});
									}
									mimeCount++;
								}else{
									//    正常に取り込まれなかったファイルはすぐに削除する
									String filePath  =new String(path);
									File reduceFile=new File(filePath);
									reduceFile.delete();
								}
								
								// 保存ファイルが存在する場合のみリストに追加
								if ( new File(path.toString()).exists() ){
									
									// The four DataManager lists grow together, one entry per file
									// that still exists; the viewer starts at the path list's last
									// index.
									dataManager.getPushObjPathList().add(path.toString());
									dataManager.getEosItemList().add(dlItem);
									dataManager.getPushItemIdList().add(dlItem.getItemID());
									dataManager.getPushObjTranscodeList().add(Boolean.valueOf(isTranscodeObject));
								}
							}
				
							// 画像が１つでも失敗していた場合
							if( mFailCount > 0 && err == 0 ){
								err = 0;
							}
							
							// A cancel ends the loop; the import count and finish notification are
							// then skipped, as downloadCancelClickedProcedure has already sent its
							// own cancel finish.
							if( err == 19 ){
								break;
							}
						}
						
						if (err != 19) {
							mCamera.notifyNumberOfImported(eosItemSize, true, null);
		
							EOSCamera.EOSNotifyFinishType nNotifyFinishType;
						
							// Maps the priority error to the camera's finish type: 0 and 21 are
							// reported OK, 22 and 26 as storage empty, and anything else,
							// including 20, 24 and 28, as other.
							switch( mPriorityErr )
							{
							case 0:
								nNotifyFinishType = EOSCamera.EOSNotifyFinishType.EOS_NOTIFY_FINISH_OK;
								break;
							case 21:
								nNotifyFinishType = EOSCamera.EOSNotifyFinishType.EOS_NOTIFY_FINISH_OK;
								break;
							// Code 26 also posts a debug-only toast when storage write permission
							// is missing.
							case 26:
								// アプリのPermission許可を持っているかをチェック
								if( !UserPermission.hasStorageWritePermission(DownloadViewActivity.this) ){
									mHandlerUI.post(new Runnable(){
										@Override
										public void run() {
											final String debugMsg = "Storage Write Permission がありません！！[DownloadViewActivity]"; 
											if( DEBUG ){
												ToastUtil.showToast(DownloadViewActivity.this, debugMsg, Toast.LENGTH_SHORT, false);
											}
										}});
								}
								nNotifyFinishType = EOSCamera.EOSNotifyFinishType.EOS_NOTIFY_FINISH_STRAGE_EMPTY;
								break;
							case 22:
	                            nNotifyFinishType = EOSCamera.EOSNotifyFinishType.EOS_NOTIFY_FINISH_STRAGE_EMPTY;
								break;
							default:
								nNotifyFinishType = EOSCamera.EOSNotifyFinishType.EOS_NOTIFY_FINISH_OTHER;
								break;
							}
		
							mCamera.notifyFinish(nNotifyFinishType, true, null);
						}
                        // スキャン処理
						if(mimeCount > 0){
						    // Files saved before a cancel are still scanned; the arrays are
						    // trimmed to mimeCount because scanFile takes parallel arrays.
						    String[] filePathsExec = new String[mimeCount];
						    String[] mimeTypesExec = new String[mimeCount];
						    System.arraycopy(filePaths, 0, filePathsExec, 0, mimeCount);
						    System.arraycopy(mimeTypes, 0, mimeTypesExec, 0, mimeCount);
							MediaScannerConnection.scanFile(DownloadViewActivity.this,filePathsExec, mimeTypesExec, null);
						}
					}
			  }

			// Lets requestFinish's polling end; the returned value reaches onPostExecute unless
			// the task was cancelled.
			mIsFinishDoInBackgroundProc = true;
			
			return mPriorityErr;
		}
    
		@Override
		protected void onCancelled() {
			// A cancelled task never reaches onPostExecute, so requestFinish runs
			// executePostProcessing itself before cancelling.
			mSaveToTask = null;
		}

		@Override
		protected void onPostExecute(Integer inError) {
			executePostProcessing(inError);
            mSaveToTask = null;
		}
    	
		/**
		 * Finishes the display and opens the viewer only if the camera is still connected when the
		 * runnable runs.
		 */
		private void showPushSingleActivity(){
			mHandler.post(new Runnable(){
				@Override
				public void run() {
					if(mCamera != null && mCamera.isConnected()){
			            updateDisplayControlStatus(0);

					    //　取り込まれたメディアを保存していた場合表示を行う
					    DownloadViewActivity.this.showPushSingleActivity();
					}
				}
			});			
		}
		
		private void showToast(final String msg) {
			mHandler.post(new Runnable(){	
				@Override
				public void run() {
					if(mCamera != null && mCamera.isConnected()){
						ToastUtil.showToast(getApplicationContext(), msg, Toast.LENGTH_LONG, true);
					}
				}});			
		}
		
		/**
		 * Nothing is built while pushImgErrDlg is showing, so only one dialog is open. It cannot
		 * be dismissed except through OK, which picks the next screen from the saved count.
		 */
		private void showDialog(final String msg) {
			mHandler.post(new Runnable() {	
				@Override
				public void run() {
					if(mCamera != null && mCamera.isConnected() && (pushImgErrDlg == null || pushImgErrDlg.isShowing() == false) ){
				        AlertDialog.Builder	builder = new AlertDialog.Builder(DownloadViewActivity.this);
				        builder.setMessage(msg);
				        builder.setPositiveButton(R.string.Common_AnyCtrl_OK, new DialogInterface.OnClickListener() {
				            @Override
				            public void onClick(DialogInterface dialog, int which) {
			                	switchPushedView(dataManager.getEosItemList().size());
				            	pushImgErrDlg = null;
				            }
				        });
			            pushImgErrDlg = builder.create();
			            pushImgErrDlg.setCanceledOnTouchOutside(false);
			            pushImgErrDlg.setCancelable(false);
			            pushImgErrDlg.show();
					}
				}});			
		}
		
		/**
		 * Posts the outer switchLayout so calls from the task thread do not touch views directly.
		 */
		private void switchLayout(final boolean isDownload){
			
			mHandler.post(new Runnable(){
				@Override
				public void run() {
					DownloadViewActivity.this.switchLayout(isDownload);
				}
			});
		}

		/**
		 * ダウンロード終了後の処理を行う
		 * @param inError　エラーステータス
		 */
		public void executePostProcessing(Integer inError) {
			// The flag is set only at the end, so a second call, from onPostExecute after
			// requestFinish, does nothing.
			if( !isDoneFinishProc ){
				
 	            mfAsyncLinkOperation = false;

				boolean isError = false;
				
				// エラー時処理
				switch( inError ){
				// 20, 21, 22 and 26 go straight to switchPushedView; 28, which only arises while a
				// dialog is open, does nothing more.
				case 20:
				case 21:
				case 22:
				case 26:
					isError = true;
					break;
				case 28:
					break;
                default:
                    // For every other code the geotag-removal failure alert comes first and picks
                    // the next screen when dismissed; then a cancel, then fewer supported items
                    // than eosItemSize, and finally full success, which shows a toast and opens
                    // the viewer.
                    boolean dispAlert = TheApp.displayAlertDialog4DeleteGeoTagFailure(DownloadViewActivity.this, eosItemSize);
                    if (dispAlert) {
                        TheApp.getErrDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                switchPushedView(dataManager.getEosItemList().size());
                            }
                        });
                        break;

                    } else if(mfCancel){
						switchPushedView(dataManager.getEosItemList().size());
						break;

					}else if(eosItemSize != mIsSupportedItemCount){
						//    対応形式でない画像が含まれている
						final String strMsg =
								getResources().getString(R.string.Message_UIAlert_SelectedImageNotSupported);
	        			// Both branches end with isError, so no unsupported-format dialog is shown
	        			// in either state; switchPushedView runs below.
	        			if( TheApp.isForeground() ){
	        				//　エラーダイアログは表示しない
	        				isError = true;
	        				break;
	        			}
	        			isError = true;
	        			break;
					}else{
	        			//　保存完了メッセージを表示させる
	    				final String strDispMsg =
	    						getResources().getString(R.string.Message_UIAlert_SaveImageSucceeded);
	    				showToast(strDispMsg);
	    				showPushSingleActivity();
	    				break;
					}
				}

				if( isError ){
					switchPushedView(dataManager.getEosItemList().size());
				}
				isDoneFinishProc = true;
			}
		}

		/**
		 * 保存された数分で後続処理を決定する
		 * @param eosItemListSize 保存された枚数
		 */
		private void switchPushedView(int eosItemListSize) {
			// With at least one saved file the viewer opens. With none, a DSLR or a non-push mode
			// returns to the wait layout; otherwise a push-mode value of 2 is written back as 1,
			// direct events are switched off and the screen finishes.
			if(eosItemListSize > 0){
			    //　取り込まれたメディアを保存していた場合表示を行う
				showPushSingleActivity();
			}else{
				if(mCamera != null && (mCamera.getTypeOfCamera() == EOSCamera.EOSCameraType.EOS_CAMERA_DSLR || PtpPropUtil.getSelectMode() != PtpPropUtil.SelectMode.PUSH_MODE)){
					switchLayout(false);
				}else{
					mIsTransAnotherActivity = true;

					if(mCamera != null) {
						EOSProperty property = EOSCore.getInstance().getConnectedCamera().getPushMode();

						if (((Integer) property.getData()).intValue() == 2) {
							property.setData(1);
							EOSError err = mCamera.setPropertyData( property, true, null);
							if(DEBUG) { Log.w(TAG, "setPropertyData::PROP_PUSH_TRANSFER_PERMIT#err = " + err.getErrorID()); }

						}
					}

					if(DEBUG){Log.e(TAG,"switchPushedView() --- setDirectEosEventReceive(false)");}
			        DownloadWorker.getInstance().setDirectEosEventReceive(false);

					if ( !TheApp.isForeground() ) {
						DownloadWorker.getInstance().setActivityStatusConnected();
					}

					finish();
				}
			}
		}
    	
		/**
		 * Skips all UI work once the camera is gone or doInBackground has finished, checking the
		 * finished flag both before posting and when the runnable runs.
		 */
		void setXferProgress(final DownloadWorker.ProgressNotifyStatus mode, final int itemIndex, final EOSItem eosItem){
			
			if (mCamera != null && mCamera.isConnected()) {
				final Runnable	runnable = new Runnable() {
					@Override
					public void run() {
						if( !mIsFinishDoInBackgroundProc ){
					        
							if(mode == DownloadWorker.ProgressNotifyStatus.THUMBNAIL_DOWNLOAD_END){
								
								Bitmap bmpThumb = ((TheApp)getApplication()).getItemThumbnail(eosItem);
								if(bmpThumb != null){
								    ((ImageView)findViewById(R.id.img_picture)).setImageBitmap(bmpThumb);
								}else{
									((ImageView)findViewById(R.id.img_picture)).setImageResource(R.drawable.item_question);
								}
							}

							// 現在の転送枚数
							int downloadedFileNum = itemIndex + 1;
							// 全転送枚数
							int totalDownloadFileNum = mProgressXferCount.getMax();
							TextView recvTv = ((TextView)findViewById(R.id.txt_reception));

                            String msg;
							// 転送表示を取得
                            if (mode == DownloadWorker.ProgressNotifyStatus.DOWNLOAD_START
                                    || mode == DownloadWorker.ProgressNotifyStatus.THUMBNAIL_DOWNLOAD_END
                                    || mode == DownloadWorker.ProgressNotifyStatus.IMAGE_DOWNLOAD_START ){

                                msg = getResources().getString(R.string.PushImage_UILabel_ReceiveImageOnNow);
                            } else {

                                msg = getResources().getString(R.string.PushImage_UILabel_SaveImageOnNow);
							}

							recvTv.setText(msg + " ( " + String.format("%d / %d",downloadedFileNum, totalDownloadFileNum / 100)+ " )");

							
							// IMAGE_DOWNLOAD_START leaves the bar to the download callback;
							// DOWNLOAD_START and THUMBNAIL_DOWNLOAD_END put it at the item's start
							// and other modes at its end, so itemIndex 1 gives 100 or 200 with a
							// max of 300.
							if (mode != DownloadWorker.ProgressNotifyStatus.IMAGE_DOWNLOAD_START) {
								if (mode == DownloadWorker.ProgressNotifyStatus.DOWNLOAD_START
										|| mode == DownloadWorker.ProgressNotifyStatus.THUMBNAIL_DOWNLOAD_END) {
									int progressXferCount = itemIndex * 100;
									mProgressXferCount.setProgress(progressXferCount);

								} else {
									int progressXferCount = (itemIndex + 1) * 100;
									mProgressXferCount.setProgress(progressXferCount);

								}
							}
							if( DEBUG ){Log.w(TAG,"setXferProgress ( mProgressXferCount Progress: " + mProgressXferCount.getProgress() + " )"); }

						}
					}};
			        
				if( !mIsFinishDoInBackgroundProc ){
					mHandler.post(runnable);
				}
			}
		}
		
		/**
		 * Only mode 1 refreshes the thumbnail; the text always shows the transcode label, with the
		 * count taken from mItemPos.
		 */
		void setTranscodeProgressXferRate(final int mode, final int itemIndex, final EOSItem eosItem){
			
			if (mCamera != null && mCamera.isConnected()) {
				final Runnable	runnable = new Runnable() {
					@Override
					public void run() {
						if( !mIsFinishDoInBackgroundProc && mode == 1 ){
							Bitmap bmpThumb = ((TheApp)getApplication()).getItemThumbnail(eosItem);
							if(bmpThumb != null){
			    				((ImageView) findViewById(R.id.img_picture)).setImageBitmap(bmpThumb);
			    			} else {
			    				((ImageView)findViewById(R.id.img_picture)).setImageResource(R.drawable.item_question);
			    			}
						}
						// 現在の転送枚数
						int downloadedFileNum = mItemPos + 1;
						// 全転送枚数
						int totalDownloadFileNum = mProgressXferCount.getMax();

						TextView recvTv = ((TextView)findViewById(R.id.txt_reception));
						// 転送表示を取得
                        String msg = getResources().getString(R.string.Common_UILabel_TranscodeOnNow);
						recvTv.setText(msg + " ( " + String.format("%d / %d",downloadedFileNum, totalDownloadFileNum / 100)+ " )");
					}};

				if( !mIsFinishDoInBackgroundProc ){
					mHandler.post(runnable);
				}
			}
		}
		
		/**
		 * Downloads and saves one item, returning 0 or an error code, and on success appends the
		 * saved path to outFilePath. Each step is skipped once err is non-zero: dialog check,
		 * thumbnail, support check, storage check, optional transcode, folder check, download of a
		 * preview, camera-resized or original image, then copy or EXIF rewrite. The item is
		 * deselected unless a dialog was showing.
		 */
		int downloadItem(int inIndex, EOSItem motoEosItem, StringBuffer outFilePath)
		{
			int err;
			File	saveToDir = null;
			String	dstFilePath = null;
			EOSItem	eosItem = null;
			
			err = 0;
			// While any error dialog is open the item is left untouched, and 28 makes
			// doInBackground end the loop.
			if((pushImgErrDlg != null && pushImgErrDlg.isShowing() == true) ||
			        (TheApp.getErrDialog() != null && TheApp.getErrDialog().isShowing()) ){
			    // ダイアログ表示中は中断する
				err = 28;
			}else{
				setXferProgress(DownloadWorker.ProgressNotifyStatus.DOWNLOAD_START, inIndex, motoEosItem);
				
				// ダウンロードステージの予備チェック
				if (err == 0) {
					// A thumbnail is fetched only when none is cached and getItemSupport is not 2;
					// a failure to start sets the end flag so the wait loop below is skipped.
					if (motoEosItem.getThumbnailPath() == null && motoEosItem.getItemSupport() != 2) {
						// サムネイルを取得する
						errThread = 0;
						mfEndOfThread = false;
				    	EOSError eosError = mCamera.downloadThumbnail(motoEosItem, false, new EOSCompleteOperation() {
				    		@Override
				    		public void handleComplete(EOSError eosError) {
			    				if(eosError.getErrorID() != EOSError.EOS_ERR_OK){
			    					errThread = ((TheApp)getApplication()).convertEOSErrorToAppError(eosError.getErrorID());
				    				if(errThread == 24){
				    					myDebugString = String.format("Camera downloadThumbnail error(0x%x).", eosError.getErrorID());
				    				}
			    				}
			    				mfEndOfThread = true;
				    		}});
		    			if(eosError.getErrorID() != EOSError.EOS_ERR_OK){
							mfEndOfThread = true;
		    				err = ((TheApp)getApplication()).convertEOSErrorToAppError(eosError.getErrorID());
		    				if(err == 24){
		    					myDebugString = String.format("Camera downloadThumbnail error(0x%x).", eosError.getErrorID());
		    				}
						}
						
						// 非同期で結果を待つ(タイムアウトなし)
		    			while(mfCancel == false && mfEndOfThread == false){
		    				try{
		    					Thread.sleep(10);
		    				}catch(InterruptedException e){
		    				}
		    			}
		    			// The callback error counts only when the call itself started fine, and a
		    			// cancel during the wait turns success into 19.
		    			if(err == 0){
		    				err = errThread;
		    			}
		    			
		    			if( err == 0 && mfCancel ){
		    				err = 19;
		    			}
					}
					
					if( err == 0 && mfCancel ){
						err = 19;
					}

					// Even an unsupported item goes through the thumbnail step first, so its
					// preview appears before the support check returns 21.
					if( err == 0 ){
						setXferProgress(DownloadWorker.ProgressNotifyStatus.THUMBNAIL_DOWNLOAD_END, inIndex, motoEosItem);

						// ダウンロード処理対応アイテムチェック
						//サポートされていないフォーマットの場合は、即処理終了
						if( !isDownloadSupportItem(motoEosItem) ){
							err = 21;
						}else{
							err = 0;
						}
					}
				}
				
				// ストレージチェック
				if( err == 0 ){
					
					// 26 when external storage is not writable, 22 when it lacks space beyond the
					// 0 bytes required.
					if(!((TheApp)getApplication()).isExternalStorageWritable()) {
						err = 26;
					}else if(!((TheApp)getApplication()).isExternalStorageAvailableSizeOverRequiredSize(0)){
						err = 22;
					}
				}
				
				// トランスコード問い合わせ
				estimateErr = 0;

				// mItemPos and the per-item transcode flags are reset even after an error, so
				// handleEvent's progress base follows the current item.
				mItemPos = inIndex;
				mTranscodeExecute = false;
				isTranscodeObject = false;
				if( EOSCore.getInstance().getConnectedCamera() != null && err == 0 ){
					if( EOSCore.getInstance().getConnectedCamera().getIsSupportTranscodeTransfer() && isMp4(motoEosItem) ){
						// Only MP4 movies on cameras that support transcode transfer are
						// estimated. A non-zero estimate that fits in storage starts a thread that
						// begins the transcode and loops until it ends or is cancelled; a start
						// failure cancels the task. isTranscodeObject is read right after this
						// request returns, so the transcode path is taken only if the callback has
						// already run.
						EOSCore.getInstance().getConnectedCamera().requestEstimateTranscodeSize(motoEosItem, true,
				        		new EOSCamera.EOSCompleteOperationObject<Long>()
								{
									@Override
									public void handleComplete(EOSError error, Long estimateSize) {
										// An estimate error or a zero estimate skips transcoding,
										// and the item is downloaded as it is.
										if( error.getErrorID() == EOSError.EOS_ERR_OK && estimateSize != 0) {
											estimateErr = ((TheApp)getApplication()).isExternalStorageAvailableSizeOverRequiredSize(estimateSize) ? 0 : 22;
						    				if( estimateErr == 0 && mfCancel == false ){

												mTranscdThread = new Thread(new Runnable(){
													@Override
													public void run() {
														isTranscodeObject = true;

														mIsTranscodeEnd = false;
														mTranscodeOutItem = null;

														if(EOSCore.getInstance().getConnectedCamera() != null && mfCancel == false){
															setTranscodeProgressXferRate(0, mItemPos, mTmpEosItem.get(mItemPos));
										    				EOSCore.getInstance().getConnectedCamera().startTranscode(mTmpEosItem.get(mItemPos), false,
										    						new EOSCamera.EOSCompleteOperationObject<EOSItem>(){
										    							@Override
																		public void handleComplete(EOSError error,
						                                                                                 EOSItem outTranscodeItem) {
																			mTranscodeExecute = true;
																			if(error.getErrorID() != EOSError.EOS_ERR_OK){
																				mfCancel = true;
																				mIsTranscodeEnd = true;
																			}
																		}});
														}

										    			// トランスコード終了まで待つ
										    			while(mIsTranscodeEnd == false && mfCancel == false){
															}
													}});

												// Set here as well as inside the thread, so the
												// check after the request sees it as soon as the
												// thread has been started.
												isTranscodeObject = true;
												mTranscdThread.start();
						    				}
								    	}
									}});
					}
				}
				
				if( isTranscodeObject ){
					// A storage shortfall found by the estimate (22) replaces the current code;
					// the thread is joined in every case, so downloading waits for the transcode
					// to end.
					err = estimateErr;
					if(err == 0 ){
					    mHandler.post(new Runnable(){	
					        @Override
					        public void run() {
					            if (findViewById(R.id.prg_reception).getVisibility() != View.VISIBLE) {
					                updateDisplayControlStatus(eosItemSize);
					            }
					        }});
					}
					try {
						mTranscdThread.join();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
				// Any cancel seen by now, from the user, a transcode failure or the AsyncTask
				// itself, makes the result 19.
				if( mfCancel ){
					err = 19;
				}else if(isCancelled()){
		    		// Pushキャンセルを通知
			    	err = 19;
		        	mfCancel = true;
				}

				//　出力元アイテムの決定
				if( err == 0 ){
					
					if(!isTranscodeObject && err == 0 ){
						mHandler.post(new Runnable(){	
							@Override
							public void run() {
		                        if (findViewById(R.id.prg_reception).getVisibility() != View.VISIBLE) {
		                            updateDisplayControlStatus(eosItemSize);
		                        }
							}});
					}
					
					// The transcoded output item becomes the download source; otherwise the
					// camera's own item is used.
					if( isTranscodeObject ){

						eosItem = mTranscodeOutItem;
					}else{

						eosItem = motoEosItem;
					}
				}

				// ファイル保存先ディレクトリをチェック
				if ( err == 0 ) {
					// The folder path is built from the camera name under external storage; a null
					// path, a folder that cannot be created, or one that cannot be written gives
					// 20.
					String folderPath = TheApp.createFolderPath(Environment.getExternalStorageDirectory().toString(), ((TheApp)getApplication()).mStrCameraName);
					if (folderPath != null) {
						saveToDir = new File(folderPath);
						if (saveToDir.exists() == false) {
							saveToDir.mkdirs();
							if (saveToDir.exists() == false) {
								err = 20;
							}
						}else{
							if(!saveToDir.canWrite()){
								err = 20;
							}
						}
					}else{
						err = 20;
					}

					// Only MP4 files get a destination path before downloading; images are read
					// later from the item's getImagePath and copied or rewritten.
					if(err == 0 && isMp4(eosItem) ){
						dstFilePath = new String(TheApp.createDownloadFilePath(saveToDir.getAbsolutePath(), motoEosItem, 1));
					}
				}
				//アイテムダウンロード実処理
				if(err == 0 ) {
					if( err == 0 ){
						mfEndOfThread = false;
						errThread = 0;
						boolean doNormalDL = false;
						final String	itemName = eosItem.getItemName();

						// -----------------------------------------------------------------
						// キヤノンRAW判定
						boolean isRaw = itemName.matches(".*\\.[cC][rR]2.*");
						
						// Names matching .cr2 download only their preview image; JPEGs the camera
						// can resize, when a resize size is set, download the camera-resized
						// image; everything else downloads the original with progress.
						if(isRaw){
				    		// プレビュー画像をDL
					    	EOSError eosError = mCamera.downloadPreview(eosItem, false, new EOSCompleteOperation() {
					    		@Override
					    		public void handleComplete(EOSError eosError) {
				    				if(eosError.getErrorID() != EOSError.EOS_ERR_OK){
				    					errThread = ((TheApp)getApplication()).convertEOSErrorToAppError(eosError.getErrorID());
					    				if(errThread == 24){
					    					myDebugString = String.format("Camera downloadPreview error(0x%x).", eosError.getErrorID());
					    				}
				    				}
				    				mfEndOfThread = true;
					    		}});
			    			if(eosError.getErrorID() != EOSError.EOS_ERR_OK){
								mfEndOfThread = true;
			    				err = ((TheApp)getApplication()).convertEOSErrorToAppError(eosError.getErrorID());
			    				if(err == 24){
			    					myDebugString = String.format("Camera downloadPreview error(0x%x).", eosError.getErrorID());
			    				}
							}
						
						}else{
							if( mCamera.getImportData().getResizeSize() != -1 &&
								isJpeg(itemName) &&
							    DownloadResizeInfo.getInstance().isResizableJpegByCamera(eosItem)){
					    		// カメラでリサイズした画像をDL
						    	EOSError eosError = mCamera.downloadResizeImage(eosItem, new EOSCompleteOperation() {
						    		@Override
						    		public void handleComplete(EOSError eosError) {
					    				if(eosError.getErrorID() != EOSError.EOS_ERR_OK){
					    					errThread = ((TheApp)getApplication()).convertEOSErrorToAppError(eosError.getErrorID());
						    				if(errThread == 24){
						    					myDebugString = String.format("Camera downloadResizeImage error(0x%x).", eosError.getErrorID());
						    				}
					    				}
					    				mfEndOfThread = true;
						    		}});
				    			if(eosError.getErrorID() != EOSError.EOS_ERR_OK){
									mfEndOfThread = true;
				    				err = ((TheApp)getApplication()).convertEOSErrorToAppError(eosError.getErrorID());
								}
							}else{
								doNormalDL = true;

							}
						
							if( err == 0 && doNormalDL ){
								//　オリジナル画像のDL開始
						    	setXferProgress(DownloadWorker.ProgressNotifyStatus.IMAGE_DOWNLOAD_START, inIndex, motoEosItem);
	
								mfEndOfThread = false;
						    	EOSError eosError = mCamera.downloadImage(eosItem, false, dstFilePath, new EOSCompleteOperation() {
						    		@Override
						    		public void handleComplete(EOSError eosError) {
					    				if(eosError.getErrorID() != EOSError.EOS_ERR_OK){
					    					errThread = ((TheApp)getApplication()).convertEOSErrorToAppError(eosError.getErrorID());
						    				if(errThread == 24){
						    					myDebugString = String.format("Camera downloadImage error(0x%x).", eosError.getErrorID());
						    				}
					    				}
					    				mfEndOfThread = true;
						    		}}, new EOSProgressOperation() {
										@Override
										public void handleProgress(final int inProgress) {
											int totalProgress;
											// トランスコード時は後半50%をダウンロード分とする
                                            if(!isTranscodeObject){
												// Without transcoding the download fills the item's
												// whole slot; after a transcode it fills the second
												// half. For itemIndex 2 at 40 percent: 240 plainly,
												// or 200 + 20 + 50 = 270 after a transcode.
												int startPrgRate = inIndex * 100;

												totalProgress = startPrgRate + inProgress;
                                            }else{
												int startPrgRate = inIndex * 100;
												int incrementPrgRate = (inProgress/2) + 50;

												totalProgress = startPrgRate + incrementPrgRate;
                                            }
									    	mProgressXferCount.setProgress(totalProgress);
									    	// The camera is told partial progress out of a fixed
									    	// total of 100, and only while not cancelled.
									    	if( !mfCancel ){
										    	mCamera.notifySizeOfPartialDataTransfer(100, inProgress, true, null);
									    	}

									    	if( DEBUG ){Log.w(TAG,"downloadImage --- handleProgress ( mProgressXferCount Progress: " + mProgressXferCount.getProgress() + " ) inProgress: " + totalProgress); }
								}});
								if(eosError.getErrorID() != EOSError.EOS_ERR_OK){
									mfEndOfThread = true;
									err = ((TheApp)getApplication()).convertEOSErrorToAppError(eosError.getErrorID());
									if(err == 24){
										myDebugString = String.format("Camera downloadImage error(0x%x).", eosError.getErrorID());
									}
								}
							}
						}

						// 非同期でダウンロード結果を待つ(タイムアウトなし)
						while(mfCancel == false && mfEndOfThread == false){
							try{
								Thread.sleep(10);
							}catch(InterruptedException e){
							}
						}
						// As with the thumbnail, the callback's error applies only if the start
						// call succeeded.
						if(err == 0){
							err = errThread;
						}

						if( err == 0 && mfCancel ){
							err = 19;
						}
					}

					if( err == 0 && mfCancel ){
						err = 19;
					}

					// ダウンロード成功時のみ保存処理を行う
					if(err == 0 && (eosItem.getImagePath() != null || isMp4(eosItem)) ){

						// 最後のファイルを取得したので通知を発行
						if(inIndex + 1 == eosItemSize){
                            // The last item announces ALL_IMAGE_DOWNLOAD_END before saving, and
                            // ALL_IMAGE_SAVEDIR_END after a successful save.
                            setXferProgress(DownloadWorker.ProgressNotifyStatus.ALL_IMAGE_DOWNLOAD_END, inIndex, eosItem);
                        }

						if (err == 0) {
							// MP4 files are already at their destination and only have their
							// geotag removed. JPEGs not flagged as from another camera, or any
							// JPEG when no resize size is set, are copied unchanged; every other
							// item is decoded to a temporary file and rewritten with EXIF data.
							if (isMp4(eosItem)) {
                                // MP4ファイル Geoタグ情報を削除
                                IPLUtil.deleteGeoTag(motoEosItem, dstFilePath);
							} else if (isJpeg(eosItem.getItemName())
									&& (eosItem.getIsOtherCamera() == false || mCamera.getImportData().getResizeSize() == -1)) {
								// コピーするのみ
								dstFilePath = new String(TheApp.createDownloadFilePath(saveToDir.getAbsolutePath(), eosItem, 1));

								File srcFile = new File(eosItem.getImagePath());
								File dstFile = new File(dstFilePath);

								err = copyFile(eosItem, srcFile, dstFile);
								
							} else {
								// 一度画像を生成しEXIFを書き込む
								dstFilePath = new String(TheApp.createDownloadFilePath(saveToDir.getAbsolutePath(), eosItem, 0));
								
								String tmpPath = dstFilePath.replaceAll(".JPG", "_tmp"); 
								// Any non-zero result from saveDecodeResizeImage is reported as
								// 20; when no temporary file appears, the original image path is
								// the EXIF input instead.
								err = ((TheApp)getApplication()).saveDecodeResizeImage(eosItem, tmpPath, false);
								if( err != 0 ){
									err = 20;
								}

								if( err == 0 ){
									// 一時ファイルがあればそれを入力とする
                                    String inFilePath = eosItem.getImagePath();

                                    File tmpFile = new File(tmpPath);
                                    if(tmpFile.exists()){
                                        inFilePath = tmpPath;
                                    }

                                    ((TheApp)getApplication()).writeExifTagWithExifInfo(eosItem, inFilePath, dstFilePath);
									// 一時ファイルは削除する
									tmpFile.delete();
								}
							}

							if (err == 0) {

								// Marks the original item as downloaded, both on its parameter and
								// by ID in TheApp, before returning the path.
								AdditionalItemParameter param = ((TheApp)getApplication()).getItemParam(motoEosItem);
								
								if (param != null) {
									param.setDownloadStatus(AdditionalItemParameter.SW_PARAM_ON);
									((TheApp)getApplication()).setDownloaded(motoEosItem.getItemID());
								}
		
								// 保存先パスを返す
								outFilePath.append(dstFilePath);
							}
						}
					}

					// A failed MP4 leaves a file at its destination, which is deleted; other
					// formats have no destination file until the copy or rewrite.
					if( err != 0 ){
						if( isMp4(eosItem) && dstFilePath != null ){
							String	filePath  = new String(dstFilePath);
							File fileGeo=new File(filePath);
							fileGeo.delete();
						}
					}

		    		// カメラのキャッシュファイルを削除する
		    		if(mCamera != null && mCamera.isConnected()){
		    			// Removes this item's image from the camera cache once the download stage
		    			// was reached, whether saving succeeded or not.
		    			mCamera.deleteCacheItem(eosItem, EOSCamera.EOSDeleteTarget.EOS_DELETE_TARGET_IMAGE);
		    		}
				}
				
	            // The original item is deselected after every attempt not blocked by an open
	            // dialog.
	            AdditionalItemParameter param = ((TheApp)getApplication()).getItemParam(motoEosItem);
				if (param != null) {
		    		param.setSelect(AdditionalItemParameter.SW_PARAM_OFF);
				}

				if( err == 0 && mfCancel ){
					err = 19;
				}

				// 最後の画像の保存が完了した場合、完了を通知する
				if(err == 0 && inIndex + 1 == eosItemSize){
                    setXferProgress(DownloadWorker.ProgressNotifyStatus.ALL_IMAGE_SAVEDIR_END, inIndex, motoEosItem);
				}
			}

			return err;
		}
		
		/**
		 * Sets the cancel flag first so every wait loop exits, then, if still connected, cancels
		 * camera transfers and sends the cancel finish type; doInBackground therefore skips its
		 * own finish notification for 19.
		 */
		void downloadCancelClickedProcedure(){
			mfCancel = true;
			if(mCamera != null && mCamera.isConnected()){
				mCamera.downloadCancelAll(EOSCamera.EOSCancelTarget.EOS_CANCEL_TARGET_IMAGE, true, null);
				// カメラへキャンセル終了を通知する
				mCamera.notifyFinish(EOSCamera.EOSNotifyFinishType.EOS_NOTIFY_FINISH_CANCEL_CAMERA, true, null);
			}
		}

		/**
		 * Sets the cancel flag, which also ends the transcode thread's wait, then stops the given
		 * transcode output on a connected camera.
		 */
		void transcodeCancelClickedProcedure(EOSItem outTranscodeItem){
			mfCancel = true;
			if(mCamera != null && mCamera.isConnected()){
				mCamera.stopTranscode(outTranscodeItem, true, null);
			}
		}

		/**
		 * Polled by requestFinish to know when doInBackground has ended.
		 */
		public boolean isFinishDoInBackgroundProc() {
			return mIsFinishDoInBackgroundProc;
		}
	}

}
