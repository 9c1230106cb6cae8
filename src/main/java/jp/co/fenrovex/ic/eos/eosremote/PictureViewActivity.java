package jp.co.fenrovex.ic.eos.eosremote;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrovex.eos.SortOrder;
import com.fenrovex.eos.DatabaseInfoType;
import com.fenrovex.eos.GroupFilter;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSData;
import com.fenrovex.eos.EOSError;
import com.fenrovex.eos.EOSEvent;
import com.fenrovex.eos.EOSEventListener;
import com.fenrovex.eos.EOSItem;
import com.fenrovex.eos.EOSItemDatabase;
import com.fenrovex.eos.EOSProperty;
import com.fenrovex.eos.CommandHandler;
import com.fenrovex.eos.DirectoryEntries;
import com.fenrovex.eos.FolderGroup;
import com.fenrovex.eos.ListBuffer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;

import jp.co.fenrovex.ic.camcomapp.share.dialog.DialogManager;
import jp.co.fenrovex.ic.camcomapp.share.dialog.ResizeDialogManager;
import jp.co.fenrovex.ic.camcomapp.share.permission.UserPermission;
import jp.co.fenrovex.ic.camcomapp.share.util.LocaleUtil;
import jp.co.fenrovex.ic.camcomapp.share.util.ToastUtil;
import jp.co.fenrovex.ic.eos.eosremote.aesdk_util.EOSItemUtil;
import jp.co.fenrovex.ic.eos.eosremote.ipl_util.IPLUtil;

public class PictureViewActivity extends Activity implements EOSEventListener, PictureViewSlideView.PictureViewSlideViewI {
	/**
	 * Gates the debug-only toasts and log calls; while false those branches do nothing.
	 */
	private static boolean DEBUG = false;

	private static String TAG = "PictureViewActivity";
	
	/**
	 * Intent extra key; any value other than -1 means the screen shows the members of one group,
	 * which changes the list built in createPictureList, which tag is saved in
	 * UpdateInformationPanel, and whether onActivityResult and single taps treat creative-shot
	 * groups specially.
	 */
	public static String CREATIVE_SHOT_INTERNAL_SINGLE = "Creative Shot Internal Single";

	/**
	 * Operation codes for AsyncLinkOperation; EXECUTE_DOWNLOAD locks the camera and shows the
	 * progress dialog, the other shows a wait dialog. The same two numbers are also passed as
	 * modes to setXferProgress.
	 */
	private static final int EXECUTE_DOWNLOAD = 1;
	private static final int EXECUTE_MAIL_ATTACH = 2;

	private static final int MAX_STAR_NUM = 5;
	/**
	 * Static table of star view ids, filled in onCreate; both the portrait and the landscape
	 * information panel hold views with these ids, so one table serves both.
	 */
	private static int[] mImgStarResID = new int[MAX_STAR_NUM];
	
	/**
	 * Bar heights in dp, converted to pixels by MyUtilLib.scrDPI; portrait and landscape are both
	 * 48, so orientation does not change the result.
	 */
	final int TITLE_BAR_HEIGHT_PORT = 48;
	final int TITLE_BAR_HEIGHT_LAND = 48;
	final int TOOL_BAR_HEIGHT_PORT = 48;
	final int TOOL_BAR_HEIGHT_LAND = 48;
	/**
	 * Duration in milliseconds of the tool bar and rating bar slide animations.
	 */
	final int TOOLBAR_ANIM_TIME = 120;
	
	private Handler mHandler = null;

	private ProgressBar mProgressXferCount, mProgressXferRate;

	/**
	 * Panel flags: mfDisplayToolsPanel follows single taps, mfDisplayInfoPanel the info button and
	 * the saved preference. mfAsyncLinkOperation is true from AsyncLinkOperation's constructor
	 * until it finishes or is cancelled, and the back key is swallowed meanwhile.
	 */
	Boolean mfDisplayToolsPanel = false;
	Boolean mfDisplayInfoPanel = false;
	Boolean mfAsyncLinkOperation = false;

	/**
	 * Volatile because these task references are read or cleared from background threads and from
	 * completion callbacks as well as the UI thread.
	 */
	volatile AsyncLinkOperation mAsyncLinkOperation = null;
	volatile AsyncDecodeResizeImage mAsyncDecodeResizeImage = null;
	volatile AsyncDownloadRequestTask mAsyncDownloadRequestTask = null;
	
	/**
	 * True while the rating-bar "not supported" alert is open; it stops a second alert from
	 * stacking and makes RatingTouchListener consume touches.
	 */
	private boolean mIsDuringAlertDisplayOnRatingBar = false;

	/**
	 * Non-null only while the movie-recording dialog is open; the download, rating and delete
	 * handlers do nothing during that time.
	 */
	private DialogManager mDialogManager;
	List<EOSItem> mPictureList;

	/**
	 * Position of the shown item in mPictureList; it is kept equal to the slide view's selection
	 * by notify_SlideView and by the item-removed event.
	 */
	Integer mnPictureIndex;

	/**
	 * Non-null while the delete confirmation is open; deleteSelectPicture opens no second one, and
	 * every way of closing it resets this to null.
	 */
	AlertDialog mDeleteAlertDialog = null;

	PictureViewSlideView mSlideView;

	/**
	 * Lock object that keeps downloadCancelAll and the thumbnail-download calls from different
	 * threads from running at the same time.
	 */
	Object cancelObject = new Object();

	/**
	 * Pending thumbnail requests, newest at index 0, consumed by mDownloadThumbnailThread while
	 * mfDownloadThumbnailThread is true.
	 */
	List<EOSItem> mDownloadThumbnailList = Collections.synchronizedList(new ArrayList<EOSItem>());
	private Thread mDownloadThumbnailThread;
	Boolean mfDownloadThumbnailThread;

	/**
	 * Cancel request for the running AsyncLinkOperation; set by the cancel button or back key, by
	 * a failed transcode start, or when the task itself is cancelled, and read by copyFile's
	 * cancel callback.
	 */
	volatile Boolean mfCancel = false;

	/**
	 * Set only from the transcode-size estimate callback in the download click handler when the
	 * estimate succeeds with a non-zero size.
	 */
	private boolean mIsExistTrasncodeObject;

	/**
	 * True from onCreate until the first onResume has run init; deinit also clears it.
	 */
	private boolean mIsCreateNow;
	/**
	 * mIsTranscodeObject is true while the current save goes through camera transcoding;
	 * mIsTranscodeEnd is set on 100 percent progress, a failed start or a cancel, and releases the
	 * thread that waits for the transcode; mTranscodeOutItem is the transcoded item that is then
	 * downloaded.
	 */
	private boolean mIsTranscodeObject;
	private EOSItem mTranscodeOutItem;
	private Dialog waitDialog;
	private AlertDialog progressDialog;
	private volatile boolean mIsTranscodeEnd;
	/**
	 * Set just before the screen finishes or starts another screen; handleEvent ignores all events
	 * while set, and onPause clears it and calls deinit.
	 */
	private boolean mIsTransAnotherActivity;
	private ResizeDialogManager m_resizeDlg = null;//m_resizeDlg.createメソッド呼び出し後はnullにしない(再表示のためインスタンスを使いまわしする)
	private ResizeDialogInfo4ER m_resizeDlgInfo;
	
	int mnProgressMode = 0;

	/**
	 * Builds the static UI: action bar, info toggle, slide view, empty information panels, and the
	 * download, rating and delete handlers. The item list, SDK link and worker threads are set up
	 * later in onResume and init.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.picture_view);
		mHandler = new Handler();
		
		//SDKバージョンが11未満では効果がない
		if (Build.VERSION.SDK_INT > 10) {
			// ハードウェアアクセラレーションを有効にする
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}

		// Cleared here because the back-key handler and the download gate read it before any link
		// operation exists.
		mfAsyncLinkOperation = false;
		
		//Set ActionBar
		LinearLayout actionBarLayout = (LinearLayout)findViewById(R.id.layoutActionbar);
		// Returning true consumes every touch on the bar, so it is not passed on to views behind
		// it.
		actionBarLayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		//	Set return button on ActionBar
		ImageButton btnActionbarReturn = (ImageButton) findViewById(R.id.btn_return_back);
		btnActionbarReturn.setOnClickListener(new ImageButton.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Set before finish so that onPause runs deinit and handleEvent stops reacting
				// while the screen closes.
				mIsTransAnotherActivity = true;
				finish();
			}
		});
		//Set information button on actionbar
		ImageButton displayInfoButton = (ImageButton) findViewById(R.id.btnDisplayInfo);
		displayInfoButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ToggleDisplayInfoPanel();
			}
		});

		//スライドビューの生成
		//アウトカメラ以外からの呼び出し or 通常 => 0
		//アウトカメラからの呼び出し => 1
		int index = getIntent().getIntExtra(CREATIVE_SHOT_INTERNAL_SINGLE, -1);
		// Without the extra the slide view is built in mode 0, with it in mode 1.
		if(index == -1) {
			mSlideView = new PictureViewSlideView(this, this, null, 0);
		} else {
			mSlideView = new PictureViewSlideView(this, this, null, 1);
		}
		
		// Fills the static id table used by every star-visibility loop below and in
		// UpdateInformationPanel.
		mImgStarResID[0] = R.id.picview_star_image1;
		mImgStarResID[1] = R.id.picview_star_image2;
		mImgStarResID[2] = R.id.picview_star_image3;
		mImgStarResID[3] = R.id.picview_star_image4;
		mImgStarResID[4] = R.id.picview_star_image5;

		View[] parentView = new View[2];
		parentView[0] = findViewById(R.id.picview_information_layout_portrait);
		parentView[1] = findViewById(R.id.picview_information_layout_landscape);
		// Index 0 is the portrait panel and 1 the landscape panel; both are cleared because either
		// may be shown after a rotation.
		for (int a_nLandPort=0; a_nLandPort<2; a_nLandPort++) {
			((TextView)parentView[a_nLandPort].findViewById(R.id.textName)).setText("");
			((TextView)parentView[a_nLandPort].findViewById(R.id.picview_imagetype_text)).setText("");
			((TextView)parentView[a_nLandPort].findViewById(R.id.textDate)).setText("");
			((TextView)parentView[a_nLandPort].findViewById(R.id.textTv)).setText("");
			((TextView)parentView[a_nLandPort].findViewById(R.id.textAv)).setText("");
			((TextView)parentView[a_nLandPort].findViewById(R.id.textISO)).setText("");
			((TextView)parentView[a_nLandPort].findViewById(R.id.picview_expcomp_text)).setText("");
			((TextView)parentView[a_nLandPort].findViewById(R.id.textMovie)).setText("");
			for (int i = 0; i < MAX_STAR_NUM; i++) {
				ImageView imgStar = (ImageView)parentView[a_nLandPort].findViewById(mImgStarResID[i]);
				if (imgStar != null) {
					imgStar.setVisibility(View.INVISIBLE);
				}
			}
		}

		//Set download button
		ImageButton btnDownload = (ImageButton)findViewById(R.id.btn_download);
		// Checks run in order: storage permission, open dialog, non-empty list with no link
		// operation running, item type and support, RAW support, writable storage and free space.
		// Then it picks the transcode notice, the resize dialog or a direct download.
		btnDownload.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				//Storage Write Permission がない場合
				if (!UserPermission.hasStorageWritePermission(PictureViewActivity.this)) {
					// Without write permission the click returns after posting a toast that
					// appears only when DEBUG is true.
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							if (DEBUG)
								ToastUtil.showToast(PictureViewActivity.this,
										"Storage Write Permission \u304c\u3042\u308a\u307e\u305b\u3093\uff01\uff01[PictureViewActivity]", Toast.LENGTH_SHORT, false);
						}
					});
					return;
				}

				// A running AsyncLinkOperation blocks a second save until its status is FINISHED.
				if(mDialogManager != null) {
					//何もしない
				} else if (mPictureList.size() > 0 &&
						((null == mAsyncLinkOperation) || (mAsyncLinkOperation.getStatus() == AsyncTask.Status.FINISHED))) {

					EOSItem DLItem = mPictureList.get(mnPictureIndex);
					if (DLItem != null) {
						//ファイルタイプ取得
						StringBuffer dispFileType = new StringBuffer();
						((TheApp)getApplication()).getFileTypeDescription(DLItem, dispFileType);
						String fileExtension = new String(dispFileType);
						
						// Anything but a still or an MP4 movie, an item whose support status is
						// not 1, or a file type described as CRW gets alert 3 instead of a
						// download.
						if(
							!((DLItem.getItemType() == EOSItem.ItemType.EOS_ITEM_TYPE_STILL) || 
							((DLItem.getItemType() == EOSItem.ItemType.EOS_ITEM_TYPE_MOVIE) && isMp4(DLItem.getItemName())))
						 ||
							(((TheApp)getApplication()).getEosItemSupportStatus(DLItem) != 1) ||
							(fileExtension.equalsIgnoreCase("CRW"))
						) {
							TheApp.displayAlertDialog(PictureViewActivity.this, 3);
						} else if (isRaw(DLItem.getItemName()) && 
							!(EOSCore.getInstance().getConnectedCamera().getIsSupportRawSave())) {
							TheApp.displayAlertDialog(PictureViewActivity.this, 3);	
						} else {
							
							// Alert 7 covers storage that is not writable and alert 8 a failed
							// space check; the space check is called with a required size of zero.
							boolean canSave = true;
							if (!((TheApp)getApplication()).isExternalStorageWritable()) {								
								TheApp.displayAlertDialog(PictureViewActivity.this, 7);
								canSave = false;
							} else {
								//空き容量のチェック
								if(!((TheApp)getApplication()).isExternalStorageAvailableSizeOverRequiredSize(0)) {
									TheApp.displayAlertDialog(PictureViewActivity.this, 8);
									canSave = false;
								}
							}
							
							if (canSave) {
								mIsExistTrasncodeObject=false;
								// Only MP4 movies on cameras that support transcode transfer ask
								// for an estimate; the callback sets mIsExistTrasncodeObject when
								// the result is OK and the size is non-zero.
								if (EOSCore.getInstance().getConnectedCamera().getIsSupportTranscodeTransfer()&& (DLItem.getItemType() == EOSItem.ItemType.EOS_ITEM_TYPE_MOVIE) && isMp4(DLItem.getItemName()))
								{
									EOSCore.getInstance().getConnectedCamera().requestEstimateTranscodeSize(DLItem, true, new EOSCamera.EOSCompleteOperationObject<Long>() {
										@Override
										public void handleComplete(EOSError error, Long estimateSize) {
											if ((error.getErrorID() == EOSError.EOS_ERR_OK) && (estimateSize != 0)) {
												mIsExistTrasncodeObject=true;
											}
										}
									});
								}
								// Reads the flag as it stands when requestEstimateTranscodeSize
								// returns, so the transcode notice appears only if the callback
								// has run by then.
								if(mIsExistTrasncodeObject){
									//トランスコードダイアログ表示
									//既に表示している場合は、何もせずに抜ける
									if ((m_resizeDlg == null) || (m_resizeDlg.isShowing() == false)) { 
										showTranscodeDialog();
									}
								}
								else
								{
									//設定がresize時は、resizeダイアログを表示
									boolean fResizeSelectMode = ThumbViewSettingActivity.isResize(-1, getApplicationContext());

									//動画の場合は、resizeダイアログの設定に関わらず、resizeしない
									//RAW画像の場合は、resizeダイアログの設定に関わらず、resizeしない
									if (fResizeSelectMode && !isMp4(DLItem.getItemName()) &&
											!isRaw(DLItem.getItemName())) {
										//既に表示している場合は、何もせずに抜ける
										if ((m_resizeDlg == null) || (m_resizeDlg.isShowing() == false)) {
											// The resize dialog is offered only when the resize
											// setting asks for it and the item is neither MP4 nor
											// RAW; those two are always saved at their own size.
											showResizeDialog();
										}
									} else {
										//設定がresizeなし時は、ダイアログを表示せず、ダウンロード
										boolean fNoResizeSave = ThumbViewSettingActivity.isResize(0, getApplicationContext());
										// isResize(0, ...) supplies the no-resize flag. The
										// constructor runs here on the UI thread, locking the
										// camera and showing the progress dialog, and the
										// thread-pool executor lets the task run alongside the
										// other AsyncTasks of this screen.
										mAsyncLinkOperation = new AsyncLinkOperation(EXECUTE_DOWNLOAD, mPictureList.get(mnPictureIndex), fNoResizeSave);
										mAsyncLinkOperation.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);
									}
								}
							}
						}						
					}
				}
			}
		});

		EOSCamera cam = EOSCore.getInstance().getConnectedCamera();

		// Without a camera or rating support the rating button is removed and none of the rating
		// listeners below are installed.
		if(cam == null || ! cam.getIsSupportSetRating()){
			findViewById(R.id.btn_rating).setVisibility(View.GONE);
		}else{
			//Set rating button
			ImageButton btnRating = (ImageButton)findViewById(R.id.btn_rating);
			btnRating.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mDialogManager != null) {
						//何もしない
					} else if (mPictureList.size() > 0){
						// A write-protected card gives alert 4 and the camera's limited mode gives
						// alert 5; only otherwise does the rating bar open.
						if (((TheApp)getApplication()).isStorageWriteProtected()) {
							TheApp.displayAlertDialog(PictureViewActivity.this, 4);
						} else if(EOSCore.getInstance().getConnectedCamera() != null 
				                && EOSCore.getInstance().getConnectedCamera().getShowLimitedMode() != 0){
				        	TheApp.displayAlertDialog(PictureViewActivity.this, 5);
				        } else {
							switchRatingBar();
						}
					}
				}
			});

			//Set exit button on rating bar
			ImageButton btnRatingExit = (ImageButton) findViewById(R.id.picview_rating_exit_button);
			btnRatingExit.setOnClickListener(new ImageButton.OnClickListener() {
				@Override
				public void onClick(View v) {
					//アラートを表示していない場合のみ
					if (mDialogManager == null) {
						switchRatingBar();
					}
				}
			});

			//Set delete button on rating bar
			ImageButton btnDeleteOnRating = (ImageButton) findViewById(R.id.picview_delete_on_rating_button);
			btnDeleteOnRating.setOnClickListener(new ImageButton.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mDialogManager != null) {
						//何もしない
					} else if (mPictureList.size() > 0) {
						// Deleting is refused while the slide view is in a touch motion, so the
						// index used for the delete cannot change under the finger.
						if (!mSlideView.isTouchMotion()) {
							//タッチしている状態では削除しない
							deleteSelectPicture();
						}
					}
				}
			});
			
			// Both orientation rating bars get a change listener and a touch listener, since
			// either may be the visible one.
			RatingBar ratingBar = (RatingBar)findViewById(R.id.ratingBar);
			ratingBar.setOnRatingBarChangeListener(new RatingChangeListener());
			ratingBar = (RatingBar)findViewById(R.id.picview_imagerating_land);
			ratingBar.setOnRatingBarChangeListener(new RatingChangeListener());
			ratingBar = (RatingBar)findViewById(R.id.ratingBar);
			ratingBar.setOnTouchListener(new RatingTouchListener());
			ratingBar = (RatingBar)findViewById(R.id.picview_imagerating_land);
			ratingBar.setOnTouchListener(new RatingTouchListener());
		}

		//Set delete button
		ImageButton btnDelete = (ImageButton)findViewById(R.id.btn_delete);
		btnDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				if(mDialogManager != null) {
					//何もしない
				} else if (mPictureList.size() > 0) {

					if (!mSlideView.isTouchMotion()) {
						//タッチしている状態では削除しない
						deleteSelectPicture();
					}
				}
			}
		});
		
		//Set ToolBar which is bottom tools
		FrameLayout toolBarLayout = (FrameLayout)findViewById(R.id.layoutToolbar);
		toolBarLayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		// Tells the first onResume to run init once.
		mIsCreateNow = true;
	}

	/**
	 * Connects the activity to the SDK, creates the download request queue and starts the
	 * thumbnail worker; called only from the first onResume after onCreate, because deinit clears
	 * mIsCreateNow.
	 */
	private void init(){

		((TheApp)getApplication()).InitEDSDK(this);

		mAsyncDownloadRequestTask = new AsyncDownloadRequestTask();
		mIsDuringAlertDisplayOnRatingBar = false;
		createDownloadThumbnailThread();
	}

	/**
	 * Rebuilds the list before anything reads mPictureList or mnPictureIndex, then restores the
	 * panels without animation, re-adds the slide view, and closes the screen if the selection or
	 * the camera is gone. It also shows the recording dialog when the camera is already recording.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		((TheApp)getApplication()).notifyActivityResumed();
		
		// createPictureList must run before init and before the panel updates, because they index
		// mPictureList with mnPictureIndex.
		boolean fSelPictFound = createPictureList();
		if(mIsCreateNow){
			mIsCreateNow = false;
			init();
		}

		// The info panel state comes from the saved preference, while the tool panel always starts
		// shown.
		mfDisplayInfoPanel = false;
		mfDisplayToolsPanel = true;
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		mfDisplayInfoPanel = pref.getBoolean(TheApp.PREF_KEY_DISPLAYINFO,false);
		
		switchLayoutSettingWithOrientation();

		ChangeDisplayInfoPanel(mfDisplayInfoPanel, 0);
		ChangeDisplayToolsPanel(mfDisplayToolsPanel, 0);
		resetSlideViewMarginWithOrientation(mfDisplayToolsPanel);
		
		UpdateInformationPanel();

		// A view that still has a parent cannot be added again, so the slide view is detached from
		// the previous layout before it is re-added.
		if (mSlideView.getParent() != null) {
			((FrameLayout)mSlideView.getParent()).removeView(mSlideView);
		}

		mSlideView.set_MaxPage(mPictureList.size());
		mSlideView.set_SelectImageIndex(mnPictureIndex);

		FrameLayout frameScreen = (FrameLayout) findViewById(R.id.layoutScreen);

		// Index 0 puts the slide view beneath the other children of the frame, so the bars and
		// panels draw over it.
		frameScreen.addView(mSlideView, 0,
				new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));

		mSlideView.notifyDataSetChanged();
		mSlideView.setVisibility(View.VISIBLE);

		// Finishes when the saved tag was not found, the camera is disconnected or it is in manual
		// cleaning; the code below still runs in that pass.
		if( !fSelPictFound
		 || !((TheApp)getApplication()).isCameraConnected()
		 || ((TheApp)getApplication()).isCameraInManualCleaning() ){
			mIsTransAnotherActivity = true;		
			finish();
		}
		
		//動画記録中の場合
		if(EOSCore.getInstance().getConnectedCamera() != null
			&& EOSCore.getInstance().getConnectedCamera().getIsSupportWifiMovie() 
			&& EOSCore.getInstance().getConnectedCamera().getRecord() == 4
			&& mDialogManager == null)
		{
			// When the camera supports Wi-Fi movie and reports record state 4, a one-button dialog
			// opens; closing it returns result 100 and finishes, the same code onActivityResult
			// treats as a request to finish and pass it on.
			mDialogManager = new DialogManager(
				new DialogManager.DialogListener() {
					@Override
					public void onOpenDialog() {
						
					}
					@Override
					public boolean onCloseDialog(DialogManager.DialogResult result) {	
						PictureViewActivity.this.setResult(100);
						mIsTransAnotherActivity = true;
						PictureViewActivity.this.finish();
						mDialogManager = null;
						return false;
					}
				}
			);
			String title = getString(R.string.Message_UIAlert_MovieRecordingReturnToTop);
			mDialogManager.create(this, null, title, null, R.string.Common_AnyCtrl_OK, 0, true);		
		}
	}

	/**
	 * deinit runs only when the screen is being left on purpose, not on every pause; the info
	 * panel choice is saved each time, and commit writes it before returning.
	 */
	@Override
	protected void onPause() {
		
		if(mIsTransAnotherActivity){
			mIsTransAnotherActivity = false;
			deinit();
		}
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor e = pref.edit();
		e.putBoolean(TheApp.PREF_KEY_DISPLAYINFO, mfDisplayInfoPanel);
		e.commit();

		((TheApp)getApplication()).notifyActivityPaused();
		
		super.onPause();
	}

	/**
	 * Tears down in this order: error dialog, running link operation and camera downloads,
	 * thumbnail worker, download queue, slide view contents, camera lock, delete dialog, then the
	 * SDK link.
	 */
	private void deinit(){
		
		if(TheApp.getErrDialog() != null){
        	TheApp.getErrDialog().dismiss();
		}

		// An unfinished link operation is cancelled, every camera download is cancelled through
		// join, and its dialogs are dismissed, since onPostExecute will not run after cancel.
		if((null != mAsyncLinkOperation) && (AsyncTask.Status.FINISHED != mAsyncLinkOperation.getStatus())){
			mAsyncLinkOperation.cancel(true);
			mAsyncDownloadRequestTask.join();
			mAsyncLinkOperation.cleanupResource();
		}

		// Stops the thumbnail worker before the SDK link is released below.
		joinDownloadThumbnailThread();

		if(null != mAsyncDownloadRequestTask){
			mAsyncDownloadRequestTask.join();
			mAsyncDownloadRequestTask = null;
		}

		mSlideView.clear();
		
		// Releases the normal lock the delete dialog or a download may still hold.
		if(((TheApp)getApplication()).isCameraConnected()){
			EOSCore.getInstance().getConnectedCamera().unlock(EOSCamera.EOSLockType.EOS_LOCK_TYPE_NOMAL);
		}
		
    	if(mDeleteAlertDialog != null){
    		mDeleteAlertDialog.dismiss();
    		mDeleteAlertDialog = null;
    	}
    	
		((TheApp)getApplication()).ExitEDSDK(this);

		// Keeps a later onResume from running init again.
		mIsCreateNow = false;
	}

	/**
	 * Repeats the worker and queue shutdown for the case where the screen is destroyed without
	 * passing through deinit; after deinit the queue is already null and only the flags are reset.
	 */
	@Override
	protected void onDestroy() {
		joinDownloadThumbnailThread();
		if(null != mAsyncDownloadRequestTask){
			mAsyncDownloadRequestTask.join();
			mAsyncDownloadRequestTask = null;
		}
		super.onDestroy();
		
		((TheApp)getApplication()).ExitEDSDK(this);
	}

	/**
	 * Result 100 is passed on and closes this screen too. Otherwise, outside single-group mode, it
	 * rebuilds the list and re-checks the saved tag; if that item is gone it saves the tag of the
	 * item now at the old position or the nearest earlier one, which onResume then selects.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if ( resultCode == 100 ) {
			setResult(100);
			mIsTransAnotherActivity = true;
			finish();
		} else {
			//ＣｒｅａｔｉｖｅＳｈｏｔアウトカメラ以外から呼び出された時のみ処理を行う
			boolean bRet = true;
			// In single-group mode the saved tag is left as it is.
			if(getIntent().getIntExtra(CREATIVE_SHOT_INTERNAL_SINGLE, -1) != -1) {
				bRet = false;
			}
			if(bRet){
				List<EOSItem> list = getPictureList();
				int savedTag = ((TheApp)getApplication()).mnPictureTag;
				boolean isFound = false;
				
				if(list != null){  
					for(int i=0 ; i < list.size() ; ++i){
						if(list.get(i) != null && savedTag==list.get(i).getTag()){
							isFound = true;
							mnPictureIndex= i;
						}
					}
				}
			
				// Example: old index 5 in a list of 3 gives no item at index 5, so the loop starts
				// at min(5, 3) - 1 = 2 and takes the first non-null item going down; an empty list
				// leaves the tag unchanged.
				if(!isFound){
					//mnPictureTag is not correct EOSItem's Tag: for example, the selected EOSItem was deleted.
					EOSItem item = (mnPictureIndex < list.size()) ? list.get(mnPictureIndex) : null;
					if(item == null){
						if(mnPictureIndex>0){
							for(int i=Math.min(mnPictureIndex, list.size())-1 ; i>-1 ; --i){
								item = list.get(i);
								if(item != null){
									break;
								}
							}
						}
					}
					if(item != null){
						((TheApp)getApplication()).mnPictureTag = item.getTag();
					}			
				}
			}
		}
	}
	
	/**
	 * Dispatches SDK events by id: disconnects and some state changes close the screen, thumbnail
	 * and image downloads update the view, content changes and removals update the list, and
	 * transcode progress drives the progress dialog.
	 */
	@Override
	public void handleEvent(EOSEvent.EventType inEventType, Object inObject,
			EOSEvent inEvent) {

		//アクティブでない時は、何もしない
		if(mIsTransAnotherActivity){
			return;
		}
		
		// A disconnect closes the screen and releases the SDK link here as well.
		if ( inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_CAMERA_DISCONNECTED ) {
			mIsTransAnotherActivity = true;
			finish();
			((TheApp)getApplication()).ExitEDSDK(this);

		} else if ( inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_DISPSTATE_CHANGED ) {
			
			Integer dispStatus = (Integer) inEvent.getEventArg();
			// Display state 24 closes the screen the same way as a disconnect.
			if( dispStatus.intValue() == 24){
				mIsTransAnotherActivity = true;
				finish();
				((TheApp)getApplication()).ExitEDSDK(this);
			}

		} else if ( inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_DOWNLOAD_THUMBNAIL ) {
			//DL thumbnail
			// Get EOSItem object from Event and cast object.
			EOSData.EOSDownloadThumbnail dlObj = (EOSData.EOSDownloadThumbnail) inEvent.getEventArg();
			if(null != dlObj){
				Bitmap bitmap = dlObj.getImage();

				// Only bitmaps with normal EXIF orientation are cached as the item's thumbnail;
				// other thumbnails from this event are not stored here.
				if((bitmap != null)&&(dlObj.getItem().getOrientation() == ExifInterface.ORIENTATION_NORMAL)){
					AdditionalItemParameter param = ((TheApp)getApplication()).getItemParam(dlObj.getItem());

					if(param != null){
						param.setThumb(bitmap);

						// Item names are compared case-insensitively to decide whether the panel
						// for the shown item needs refreshing.
						EOSItem currentEosItem = mPictureList.get(mnPictureIndex);
						String strCurrentEosItemName = currentEosItem.getItemName();
						String strDlObjItemName = dlObj.getItem().getItemName();

						//Update Information Panel if selecting image is same
						if(strCurrentEosItemName.equalsIgnoreCase(strDlObjItemName)){
							UpdateInformationPanel();
						}
						//Update thumbnail
						mSlideView.notifyDataSetChanged();
					}
				}
			}
		} else if ( inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_DOWNLOAD_IMAGE ) {
			//request Downlaod decode Task
			EOSItem eosItem = (EOSItem) inEvent.getEventArg();
			if(eosItem != null){
				// A finished image download for any item is handed to the decode task, which shows
				// it only if it is still the selected item.
				launchAsyncDecodeResizeImageTask(eosItem);
			}
		}else if (inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_ITEM_CONTENT_CHANGED) {
			// UpdateInformationPanel
			UpdateInformationPanel();
			// Clearing the cached thumbnail makes the next request reload it; the slide view is
			// refreshed only when the changed item is the one shown.
			EOSItem eosItem = (EOSItem) inEvent.getEventArg();
			if(eosItem != null){
				AdditionalItemParameter param = ((TheApp)getApplication()).getItemParam(eosItem);
				if(null != param){
					param.setThumb(null);
				}
				
				if(mnPictureIndex == ((TheApp)getApplication()).indexOfEOSItem(mPictureList, eosItem)) {
					mSlideView.notifyDataSetChanged();
				}
			}
		}else if (inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_ITEM_REMOVED) {
			EOSItem eosItem = (EOSItem) inEvent.getEventArg();
			int nDelPicIndex = -1;
			if(eosItem != null){
				nDelPicIndex = ((TheApp)getApplication()).indexOfEOSItem(mPictureList, eosItem);
			}			
			// Removing the last item resets the saved tag to -1 and closes the screen; otherwise
			// the slide view drops the page and its new selection becomes mnPictureIndex.
			if(-1 != nDelPicIndex) {
				mPictureList.remove(nDelPicIndex);
				if (mPictureList.size() == 0) {
					((TheApp)getApplication()).mnPictureTag = -1;
					updateTitleText4DispPosition();
					mIsTransAnotherActivity = true;
					finish();
				} else {
					mSlideView.delete_ImageIndex(nDelPicIndex);
					mnPictureIndex = mSlideView.get_SelectImageIndex();
					// UpdateInformationPanel
					updateTitleText4DispPosition();
					UpdateInformationPanel();
					// The slide view refresh is posted so it runs after this event handling has
					// finished.
					mHandler.post(new Runnable() {				
						@Override
						public void run() {						
							mSlideView.notifyDataSetChanged();
						}
					});
				}
			}
		} else if ( inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_STORAGE_FORMATED ){
			((TheApp)getApplication()).mnPictureTag = -1;
			mIsTransAnotherActivity = true;
			finish();
		} else if ( inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_CAMERA_ERROR ) {
			// Decode progress of EOSError for id being defined for this app.
			EOSError ev = (EOSError)inEvent.getEventArg();
			// Only a device-busy error shows a toast, and not when the application classes the
			// error as a cancel.
			boolean isCancelError = ((TheApp)getApplication()).isEOSErrorCancelError(ev.getErrorID());
			boolean displaysErrorMessage = true;
			String msg = null;
			switch(ev.getErrorID()){
				case EOSError.EOS_ERR_DEVICE_BUSY:
					msg = getResources().getString(R.string.msg_camera_busy);
					break;
				default:
					displaysErrorMessage = false;
					break;	
			}
			if((isCancelError == false) && displaysErrorMessage){
				ToastUtil.showToast(this, msg, Toast.LENGTH_SHORT, false);
			}
		}else if (inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_PROPERTY_CHANGED) {
			EOSProperty item = (EOSProperty) inEvent.getEventArg();

			//動画記録状態の変化
			if(item!=null&&item.getPropertyID()==EOSProperty.EOS_PropID_Record)
    		{
				// The same recording dialog as in onResume opens when the record property changes
				// to 4; the mDialogManager check keeps it from opening twice.
				if(EOSCore.getInstance().getConnectedCamera().getIsSupportWifiMovie()
						 && (Integer)item.getData() == 4
						 && mDialogManager == null)
				{
					mDialogManager = new DialogManager(
						new DialogManager.DialogListener() {
							@Override
							public void onOpenDialog() {
							}
							@Override
							public boolean onCloseDialog(DialogManager.DialogResult result) {	
								PictureViewActivity.this.setResult(100);
								mIsTransAnotherActivity = true;
								PictureViewActivity.this.finish();
								mDialogManager = null;
								return false;
							}
						}
					);
					String title = getString(R.string.Message_UIAlert_MovieRecordingReturnToTop);
					mDialogManager.create(this, null, title, null, R.string.Common_AnyCtrl_OK, 0, true);		
				}
    		}
		}else if ( inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_TRANSCODE_PROGRESS ) {
			// Transcode progress is shown only while a link operation exists; 100 percent records
			// the output item and sets mIsTranscodeEnd, which ends the waiting transcode thread.
			if(mAsyncLinkOperation != null){
				//トランスコード進捗 
				EOSData.DCTrascodeProgress transcdPG = (EOSData.DCTrascodeProgress)inEvent.getEventArg();
				//トランスコードの進捗は半分のみとする
				setTranscodeProgressXferRate(transcdPG.getPercent(), mAsyncLinkOperation.mEosItem);
				if(transcdPG.getPercent() == 100){
					mIsTranscodeEnd = true;
					mTranscodeOutItem = transcdPG.getTranscodeItem();
				}
			}
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// Back is swallowed while a link operation runs; otherwise the leaving flag is set so that
		// onPause runs deinit.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:

				//ダウンロードリクエストタスクの実行中は、何もしない
				if(!mfAsyncLinkOperation){
					mIsTransAnotherActivity = true;
				}else{
					return true;
				}
				break;
			case KeyEvent.KEYCODE_MENU:
			default:
				break;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Re-applies the layout for the new orientation and refreshes the panel that is now visible.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		switchLayoutSettingWithOrientation();
		
		UpdateInformationPanel();
	}

	/**
	 * The info panel fades and slides over 200 ms.
	 */
	void ToggleDisplayInfoPanel() {

		mfDisplayInfoPanel = !mfDisplayInfoPanel;
		ChangeDisplayInfoPanel(mfDisplayInfoPanel,200);
	}

	/**
	 * Hiding the tools also hides the info panel, but mfDisplayInfoPanel keeps its value, so
	 * showing the tools again brings the info panel back.
	 */
	void ToggleDisplayToolsPanel() {

		mfDisplayToolsPanel = !mfDisplayToolsPanel;

		ChangeDisplayToolsPanel(mfDisplayToolsPanel,TOOLBAR_ANIM_TIME);

		Boolean fDisplayInfoPanel = mfDisplayInfoPanel ? mfDisplayToolsPanel : false;

		ChangeDisplayInfoPanel(fDisplayInfoPanel,TOOLBAR_ANIM_TIME);
	}

	/**
	 * Acts only when the wanted state differs from isShown(). The panel moves between 0 and its
	 * bottom margin, which is the tool bar height, and fades at the same time; the visibility
	 * flips at once after the animation starts.
	 */
	void ChangeDisplayInfoPanel(Boolean ifDisplay, int inDelay){
		int nDuration = inDelay;
		View infoLayout = getInformationLayoutView();
		if(ifDisplay != infoLayout.isShown()) {
			FrameLayout.LayoutParams infoLayoutParam = (FrameLayout.LayoutParams)infoLayout.getLayoutParams();

			int nFromY, nToY;
			if(infoLayout.isShown()){
				nFromY = 0;
				nToY = infoLayoutParam.bottomMargin;
			}else{
				nFromY = infoLayoutParam.bottomMargin;
				nToY = 0;
			}
			TranslateAnimation animationT = new TranslateAnimation(
					Animation.ABSOLUTE, 0f,
					Animation.ABSOLUTE, 0f,
					Animation.ABSOLUTE, nFromY,
					Animation.ABSOLUTE, nToY);
			animationT.setDuration(nDuration);
			float nFromA, nToA;
			if(infoLayout.isShown()){
				nFromA = 1.0f;	nToA = 0.0f;
			}else{
				nFromA = 0.0f;	nToA = 1.0f;
			}
			AlphaAnimation animationA = new AlphaAnimation(nFromA, nToA);
			animationA.setDuration(nDuration);

			AnimationSet animationSet = new AnimationSet(false);
			animationSet.addAnimation(animationT);
			animationSet.addAnimation(animationA);

			infoLayout.startAnimation(animationSet);
			infoLayout.setVisibility(infoLayout.isShown()?View.GONE:View.VISIBLE);
		}
	}
	
	/**
	 * Slides the top bar up by its height and the bottom bar (tools, or rating in rating mode)
	 * down by its height, and passes margins for the visible bars to the slide view; onResume
	 * follows with resetSlideViewMarginWithOrientation, which overwrites those margins.
	 */
	void ChangeDisplayToolsPanel(Boolean ifDisplay, int inDelay) {
		int nDuration = inDelay;

		RectF rcMargin = new RectF(0.0f, 0.0f, 0.0f, 0.0f);

		View topLayout = findViewById(R.id.layoutActionbar);
		View bottomLayout = findViewById(R.id.layoutTools);

		int nFromY = 0, nToY = 0;
		if(ifDisplay != topLayout.isShown()) {
			if(topLayout.isShown()){
				nFromY = 0;
				nToY = -topLayout.getHeight();
				rcMargin.top = 0.0f;
			}else{
				nFromY = -topLayout.getHeight();
				nToY = 0;
				rcMargin.top = (float)MyUtilLib.scrDPI(getTopBarDefaultHeight());
			}
			TranslateAnimation animation = new TranslateAnimation(
					Animation.ABSOLUTE, 0f,Animation.ABSOLUTE, 0f,
					Animation.ABSOLUTE, nFromY,Animation.ABSOLUTE, nToY);

			animation.setDuration(nDuration);
			topLayout.startAnimation(animation);
			topLayout.setVisibility(topLayout.isShown()?View.GONE:View.VISIBLE);
		}

		// Rating mode means the rating layout is not GONE, so hiding it with INVISIBLE further
		// down keeps rating mode on.
		boolean isRatingMode = (findViewById(R.id.layoutRating).getVisibility() != View.GONE)?true:false;

		// In rating mode the bottom margin starts at the bar height when the top bar is visible,
		// and a slide below may change it.
		if(isRatingMode) {
			//ratingmodeである場合
			rcMargin.bottom = (topLayout.getVisibility() == View.VISIBLE ?
					MyUtilLib.scrDPI(getBottomBarDefaultHeight()): 0.0f);

			bottomLayout = findViewById(R.id.layoutRating);
			if(ifDisplay != bottomLayout.isShown()) {
				if(bottomLayout.isShown()){
					nFromY = 0;
					nToY = bottomLayout.getHeight();
					rcMargin.bottom = 0.0f;
				}else{
					nFromY = bottomLayout.getHeight();
					nToY = 0;
					rcMargin.bottom = (float)MyUtilLib.scrDPI(getBottomBarDefaultHeight());
				}
				TranslateAnimation animation = new TranslateAnimation(
						Animation.ABSOLUTE, 0f,Animation.ABSOLUTE, 0f,
						Animation.ABSOLUTE, nFromY,Animation.ABSOLUTE, nToY);

				animation.setDuration(nDuration);
				bottomLayout.startAnimation(animation);
				// INVISIBLE rather than GONE, so the next call still finds rating mode.
				bottomLayout.setVisibility(bottomLayout.isShown()?View.INVISIBLE:View.VISIBLE);
			}

		}else{
			if(ifDisplay != bottomLayout.isShown()) {
				if(bottomLayout.isShown()){
					nFromY = 0;
					nToY = bottomLayout.getHeight();
					rcMargin.bottom = 0.0f;
				}else{
					nFromY = bottomLayout.getHeight();
					nToY = 0;
					rcMargin.bottom = (float)MyUtilLib.scrDPI(getBottomBarDefaultHeight());
				}
				TranslateAnimation animation = new TranslateAnimation(
						Animation.ABSOLUTE, 0f,Animation.ABSOLUTE, 0f,
						Animation.ABSOLUTE, nFromY,Animation.ABSOLUTE, nToY);

				animation.setDuration(nDuration);
				bottomLayout.startAnimation(animation);
				bottomLayout.setVisibility(bottomLayout.isShown()?View.GONE:View.VISIBLE);
			}
		}

		// Margins stay zero for a bar that was already in the wanted state.
		mSlideView.setMargin(rcMargin);
	}

	//画面向きによる表示変更
	void switchLayoutSettingWithOrientation() {
		
		// Only the information panel that matches the orientation may be visible, and only when
		// both panel flags are true; the bars get fixed heights and the matching rating bar is
		// shown.
		Configuration config = getResources().getConfiguration();
		
		Boolean fDisplayInfoPanel = mfDisplayInfoPanel ? mfDisplayToolsPanel : false;

		//画面向きに応じて表示させる方を決定
		if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			findViewById(R.id.picview_information_layout_portrait).setVisibility(
					fDisplayInfoPanel ? View.VISIBLE : View.GONE);
			findViewById(R.id.picview_information_layout_landscape).setVisibility(View.GONE);

			//iteminfoの幅がボタン幅を越えないように設定(下にボタンの高さマージンを取る)
			FrameLayout.LayoutParams layoutparam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
			// The bottom margin equals the tool bar height, so the panel sits above the buttons;
			// ChangeDisplayInfoPanel reads this margin as its slide distance.
			layoutparam.setMargins(0, 0, 0, MyUtilLib.scrDPI(getBottomBarDefaultHeight()));
			findViewById(R.id.picview_information_layout_portrait).setLayoutParams(layoutparam);

			
			findViewById(R.id.layoutActionbar).setLayoutParams(
					new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, 
							MyUtilLib.scrDPI(getTopBarDefaultHeight())));			
			findViewById(R.id.layoutToolbar).setLayoutParams(
					new FrameLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, 
							MyUtilLib.scrDPI(getBottomBarDefaultHeight()), Gravity.BOTTOM));	
			findViewById(R.id.ratingBar).setVisibility(View.VISIBLE);
			findViewById(R.id.picview_imagerating_land).setVisibility(View.GONE);
		} else {
			findViewById(R.id.picview_information_layout_portrait).setVisibility(View.GONE);
			findViewById(R.id.picview_information_layout_landscape).setVisibility(
					fDisplayInfoPanel ? View.VISIBLE : View.GONE);
			
			//iteminfoの幅がボタン幅を越えないように設定(下にボタンの高さマージンを取る)
			FrameLayout.LayoutParams layoutparam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
			layoutparam.setMargins(0, 0, 0, MyUtilLib.scrDPI(getBottomBarDefaultHeight()));
			findViewById(R.id.picview_information_layout_landscape).setLayoutParams(layoutparam);

			findViewById(R.id.layoutActionbar).setLayoutParams(
					new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, 
							MyUtilLib.scrDPI(getTopBarDefaultHeight())));			
			findViewById(R.id.layoutToolbar).setLayoutParams(
					new FrameLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, 
							MyUtilLib.scrDPI(getBottomBarDefaultHeight()), Gravity.BOTTOM));			
			findViewById(R.id.ratingBar).setVisibility(View.GONE);
			findViewById(R.id.picview_imagerating_land).setVisibility(View.VISIBLE);
		}

		resetSlideViewMarginWithOrientation(mfDisplayToolsPanel);
	}

	/**
	 * Shown tools reserve the top and bottom bar heights in pixels for the slide view; hidden
	 * tools give it the whole screen.
	 */
	private void resetSlideViewMarginWithOrientation (boolean in_IsShowingToolBar) {

		RectF rcMargin = new RectF(0.0f, 0.0f, 0.0f, 0.0f);

		if (in_IsShowingToolBar) {
			//ツールバー、情報パネル表示中はスライダーはその大きさに合わせたサイズに変える
			rcMargin.set(0.0f, MyUtilLib.scrDPI(getTopBarDefaultHeight()), 0.0f, MyUtilLib.scrDPI(getBottomBarDefaultHeight()));
		} else {
			//ツールバー、情報パネル非表示中はスライダーは画面いっぱいまで
			rcMargin.set(0.0f, 0.0f, 0.0f, 0.0f);
		}

		mSlideView.setMargin(rcMargin);
	}

	/**
	 * Chooses the portrait or landscape information panel; every text update goes through the view
	 * returned here.
	 */
	View getInformationLayoutView(){
		Configuration config = getResources().getConfiguration();
		View view;
		//画面向きに応じて表示させる方を決定
		if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			view = findViewById(R.id.picview_information_layout_portrait);
		} else {
			view = findViewById(R.id.picview_information_layout_landscape);
		}
		return view;
	}

	/**
	 * Chooses the rating bar that switchLayoutSettingWithOrientation made visible for this
	 * orientation.
	 */
	RatingBar getRatingBarWithOrientation()	{
		Configuration config = getResources().getConfiguration();
		RatingBar view;
		//画面向きに応じて取得する方を決定
		if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			view = (RatingBar)findViewById(R.id.ratingBar);
		} else {
			view = (RatingBar)findViewById(R.id.picview_imagerating_land);
		}
		return view;
	}

	//	Decide the Height of Top bar.
	private int getTopBarDefaultHeight(){
		// Returns dp; both branches give 48.
		Configuration config = getResources().getConfiguration();
		int nHeightPt = 0;
		//画面向きに応じて表示させる方を決定
		if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			nHeightPt = TITLE_BAR_HEIGHT_PORT;
		} else {
			nHeightPt = TITLE_BAR_HEIGHT_LAND;
		}

		return nHeightPt;
	}

	//	Decide the Height of Bottom bar.
	private int getBottomBarDefaultHeight(){
		// Returns dp; both branches give 48.
		Configuration config = getResources().getConfiguration();
		int nHeightPt = 0;
		//画面向きに応じて表示させる方を決定
		if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			nHeightPt = TOOL_BAR_HEIGHT_PORT;
		} else {
			nHeightPt = TOOL_BAR_HEIGHT_LAND;
		}

		return nHeightPt;
	}

	//Update Information Panel
	void UpdateInformationPanel() {

		// Stays -1 when the index is out of range, the item is null or it has no extra parameters,
		// and that value is then saved as the application's mnPictureTag, which createPictureList
		// and onActivityResult use to restore the selection.
		int nResultTag = -1;

		View parentView = getInformationLayoutView();
		if(mnPictureIndex >= 0 && mnPictureIndex <= mPictureList.size() - 1) {
			EOSItem eosItem = mPictureList.get(mnPictureIndex);
			if(eosItem != null){
				//アウトカメラ以外から呼び出されている場合はtrue
				boolean bRet = true;
				if(getIntent().getIntExtra(CREATIVE_SHOT_INTERNAL_SINGLE, -1) != -1) {
					bRet = false;
				}			
				// Creative-shot groups cannot be saved or deleted from here, so those buttons are
				// disabled; the delete button on the rating bar is enabled again only in
				// TOUCH_EV_UP.
				if(bRet && isCreativeShotItem(mnPictureIndex)){
					((ImageButton)findViewById(R.id.btn_download)).setEnabled(false);
					((ImageButton)findViewById(R.id.btn_delete)).setEnabled(false);
					((ImageButton)findViewById(R.id.picview_delete_on_rating_button)).setEnabled(false);
				} else {
					((ImageButton)findViewById(R.id.btn_download)).setEnabled(true);
					((ImageButton)findViewById(R.id.btn_delete)).setEnabled(true);
				}
				
				AdditionalItemParameter param = ((TheApp)getApplication()).getItemParam(eosItem);
				if(param != null){
					nResultTag = eosItem.getTag();

					((ImageView)findViewById(R.id.picview_itemtype_gps)).setVisibility(eosItem.getGps() != null ? View.VISIBLE : View.GONE);

					ImageView picview_movieresolution_image = (ImageView)findViewById(R.id.picview_movieresolution_image);
					ImageView picview_movietype_image = (ImageView)findViewById(R.id.picview_movietype_image);

					picview_movieresolution_image.setVisibility(View.GONE);
					picview_movietype_image.setVisibility(View.GONE);

					// Stills with a .CR2 or .CRW name get the RAW badge; movies get an MP4, AVI
					// or, for any other name, MOV badge.
					if (eosItem.getItemType() == EOSItem.ItemType.EOS_ITEM_TYPE_STILL) {
						if (isRaw(eosItem.getItemName()) || isCrw(eosItem.getItemName())) {
							picview_movietype_image.setImageResource(R.drawable.detail_image_raw);
							picview_movietype_image.setVisibility(View.VISIBLE);
						}
					} else if (eosItem.getItemType() == EOSItem.ItemType.EOS_ITEM_TYPE_MOVIE) {
						if (eosItem.getItemType() == EOSItem.ItemType.EOS_ITEM_TYPE_MOVIE) {
							if (isMp4(eosItem.getItemName()))  {
								picview_movietype_image.setImageResource(R.drawable.detail_image_movie_mp4);
							} else if (isAvi(eosItem.getItemName())) {
								picview_movietype_image.setImageResource(R.drawable.detail_image_movie_avi);
							} else {
								picview_movietype_image.setImageResource(R.drawable.detail_image_movie_mov);								
							}
							picview_movietype_image.setVisibility(View.VISIBLE);
						}
						if (isMp4(eosItem.getItemName()) || isMov(eosItem.getItemName())) {
							//解像度取得
							int resolution = EOSItemUtil.getNormalizeMovieImageQuality(eosItem);
							// The normalized quality is compared with fixed codes from
							// EOSItemUtil, each mapped to one badge; an unknown value hides the
							// badge but keeps its space.
							picview_movieresolution_image.setVisibility(View.VISIBLE);

							if (resolution == -2130706433) {
								picview_movieresolution_image.setImageResource(R.drawable.detail_image_vga);
								picview_movieresolution_image.setVisibility(View.VISIBLE);
							} else if (resolution == -2113929217) {
								picview_movieresolution_image.setImageResource(R.drawable.detail_image_qvga);
								picview_movieresolution_image.setVisibility(View.VISIBLE);
							} else if (resolution == -1979711489) {
								picview_movieresolution_image.setImageResource(R.drawable.detail_image_hd);
								picview_movieresolution_image.setVisibility(View.VISIBLE);
							} else if (resolution == -1895825409) {
								picview_movieresolution_image.setImageResource(R.drawable.detail_image_fullhd);
								picview_movieresolution_image.setVisibility(View.VISIBLE);
							} else if (resolution == -1879048193) {
								picview_movieresolution_image.setImageResource(R.drawable.detail_image_4k);
								picview_movieresolution_image.setVisibility(View.VISIBLE);
							} else {
								picview_movieresolution_image.setVisibility(View.INVISIBLE);
							}
						}
					}

					((ImageView)findViewById(R.id.picview_dlstate_image)).setVisibility(
							param.getDownloadStatus() == AdditionalItemParameter.SW_PARAM_ON ? View.VISIBLE : View.GONE);

					// Drops the extension, e.g. IMG_0001.JPG shows as IMG_0001; the name is
					// expected to contain a dot.
					String fileName = eosItem.getItemName();
					((TextView)parentView.findViewById(R.id.textName)).setText(
							fileName.substring(0, fileName.lastIndexOf('.')));

					StringBuffer dispFileType = new StringBuffer();
					((TheApp)getApplication()).getFileTypeDescription(eosItem, dispFileType);
					((TextView)parentView.findViewById(R.id.picview_imagetype_text)).setText(dispFileType);

					// Formats the stored instant in UTC rather than the device zone, then passes
					// the text to LocaleUtil for the locale's date layout.
					if(eosItem.getShootingTime() != null){

						Calendar calendar = Calendar.getInstance(TimeZone
								.getTimeZone("UTC"));
						calendar.setTimeInMillis(eosItem.getShootingTime()
								.getTime());
						SimpleDateFormat dateFormat = new SimpleDateFormat(
								"yyyy/MM/dd HH:mm:ss");
						dateFormat.setTimeZone(calendar.getTimeZone());
						((TextView) parentView.findViewById(R.id.textDate))
								.setText(LocaleUtil.getLocaledCaptureDate(dateFormat
										.format(calendar.getTime())));
					}else{
						((TextView)parentView.findViewById(R.id.textDate)).setText("");
					}

					// Maps the rating enum to 0 to 5 stars, treating any other value as 0.
					int nStarVal = 0;
					switch (eosItem.getRating()) {
					case EOS_RATING_VALUE_NONE:	nStarVal = 0;	break;
					case EOS_RATING_VALUE_1:	nStarVal = 1;	break;
					case EOS_RATING_VALUE_2:	nStarVal = 2;	break;
					case EOS_RATING_VALUE_3:	nStarVal = 3;	break;
					case EOS_RATING_VALUE_4:	nStarVal = 4;	break;
					case EOS_RATING_VALUE_5:	nStarVal = 5;	break;
					default:
						nStarVal = 0;
						break;
					}

					// All stars are hidden first, so a lower rating than before leaves no stale
					// stars.
					for (int i = 0; i < MAX_STAR_NUM; i++) {
						ImageView imgStar = (ImageView)parentView.findViewById(mImgStarResID[i]);
						if (imgStar != null) {
							imgStar.setVisibility(View.INVISIBLE);
						}
					}

					// Stars and the rating bar show the item's rating only on cameras that support
					// rating; otherwise the bar is set to 0.
					if(EOSCore.getInstance().getConnectedCamera().getIsSupportSetRating()){
						for (int i = 0; i < nStarVal; i++) {
							ImageView imgStar = (ImageView)parentView.findViewById(mImgStarResID[i]);
							if (imgStar != null) {
								imgStar.setVisibility(View.VISIBLE);
							}
						}
						int nRating = 0;
						switch (eosItem.getRating()) {
						case EOS_RATING_VALUE_NONE:	nRating = 0;	break;
						case EOS_RATING_VALUE_1:	nRating = 1;	break;
						case EOS_RATING_VALUE_2:	nRating = 2;	break;
						case EOS_RATING_VALUE_3:	nRating = 3;	break;
						case EOS_RATING_VALUE_4:	nRating = 4;	break;
						case EOS_RATING_VALUE_5:	nRating = 5;	break;
						default:
							nRating = 0;
							break;
						}
						getRatingBarWithOrientation().setRating(nRating);
					}else{
						getRatingBarWithOrientation().setRating(0.0f);
					}
					// Movies show the duration block and stills the exposure block; each hides the
					// other with INVISIBLE.
					if (eosItem.getItemType() == EOSItem.ItemType.EOS_ITEM_TYPE_MOVIE) {
						//Movie
						parentView.findViewById(R.id.picview_information_layout_still).setVisibility(View.INVISIBLE);
						parentView.findViewById(R.id.picview_information_layout_movie).setVisibility(View.VISIBLE);
						((TextView)parentView.findViewById(R.id.textMovie)).setText(
								(eosItem.getMovieDuration() == null) ? "" : eosItem.getMovieDuration());				
					} else {
						//Still
						parentView.findViewById(R.id.picview_information_layout_still).setVisibility(View.VISIBLE);
						parentView.findViewById(R.id.picview_information_layout_movie).setVisibility(View.INVISIBLE);
						
						// An item without a thumbnail path is treated as support value 2, and only
						// support value 1 shows Tv, Av, ISO and exposure compensation; any other
						// value hides the still block.
						int nItemSupport;
						if(eosItem.getThumbnailPath() != null){
							nItemSupport = eosItem.getItemSupport();
						}else{
							nItemSupport = 2;
						}
						if(nItemSupport == 1){
							((TextView)parentView.findViewById(R.id.textTv)).setText((eosItem.getTv() == null) ? "" : eosItem.getTv());
							((TextView)parentView.findViewById(R.id.textAv)).setText((eosItem.getAv() == null) ? "" : "F" + eosItem.getAv());
							((TextView)parentView.findViewById(R.id.textISO)).setText((eosItem.getISO() == null) ? "" : eosItem.getISO());
							((TextView)parentView.findViewById(R.id.picview_expcomp_text)).setText((eosItem.getExpComp() == null) ? "" : eosItem.getExpComp());
						}else{
							parentView.findViewById(R.id.picview_information_layout_still).setVisibility(View.INVISIBLE);
						}
					}
				}else{
					// An item without extra parameters hides the upper info row and clears every
					// field and star.
					findViewById(R.id.picview_iteminfo_upper_layout).setVisibility(View.GONE);
					((TextView)parentView.findViewById(R.id.textName)).setText("");
					((TextView)parentView.findViewById(R.id.picview_imagetype_text)).setText("");
					((TextView)parentView.findViewById(R.id.textDate)).setText("");
					((TextView)parentView.findViewById(R.id.textTv)).setText("");
					((TextView)parentView.findViewById(R.id.textAv)).setText("");
					((TextView)parentView.findViewById(R.id.textISO)).setText("");
					((TextView)parentView.findViewById(R.id.picview_expcomp_text)).setText("");
					((TextView)parentView.findViewById(R.id.textMovie)).setText("");

					for (int i = 0; i < MAX_STAR_NUM; i++) {
						ImageView imgStar = (ImageView)parentView.findViewById(mImgStarResID[i]);
						if (imgStar != null) {
							imgStar.setVisibility(View.INVISIBLE);
						}
					}
					getRatingBarWithOrientation().setRating(0.0f);
				}
			}
		}

		//アウトカメラ以外から呼び出されている場合はtrue
		boolean bRet = true;
		if(getIntent().getIntExtra(CREATIVE_SHOT_INTERNAL_SINGLE, -1) != -1) {
			bRet = false;
		}			
		if(bRet == true){
			((TheApp)getApplication()).mnPictureTag = nResultTag;
		} else {
			((TheApp)getApplication()).mnPictureTag = mPictureList.get(0).getTag();
		}

		// Sets RESULT_OK on every refresh, so the caller's onActivityResult runs when this screen
		// closes.
		Intent intent = new Intent();
		setResult(RESULT_OK, intent);	 //RESULT_OK を返し、onActivityResultを動作させる。
	}
	
	//Display Star evaluation bar
	void switchRatingBar(){
		// Showing the rating bar hides the tool row at once without animation; hiding it slides it
		// down by its height, sets it GONE, and restores the tool row only if the tool panel is
		// on.
		LinearLayout layoutTool = (LinearLayout)findViewById(R.id.layoutTools);
		final FrameLayout layoutRate = (FrameLayout)findViewById(R.id.layoutRating);

		// Nothing happens when the layout has no rating bar.
		if(layoutRate == null){
		} else if (layoutRate.getVisibility() != View.VISIBLE) {
			//表示させる
			layoutTool.setVisibility(View.GONE);
			layoutRate.setVisibility(View.VISIBLE);
		} else {
			//元に戻す
			if(mfDisplayToolsPanel){
				layoutTool.setVisibility(View.VISIBLE);
			}

			int nFromY = 0, nToY = 0;
			nFromY = 0;
			nToY = layoutRate.getHeight();
			TranslateAnimation animation = new TranslateAnimation(
					Animation.ABSOLUTE, 0f,Animation.ABSOLUTE, 0f,
					Animation.ABSOLUTE, nFromY,Animation.ABSOLUTE, nToY);

			animation.setDuration(TOOLBAR_ANIM_TIME);
			layoutRate.startAnimation(animation);
			layoutRate.setVisibility(View.GONE);
		}
	}

	/**
	 * Sends a new rating only when it differs from the item's rating and a camera is connected;
	 * the completion result is ignored, and the panel updates when the camera reports the content
	 * change.
	 */
	void updateItemRating(int inRate){
		//***Rating***/
		if(mPictureList != null && mnPictureIndex >= 0 && mnPictureIndex <= mPictureList.size() - 1) {
			EOSItem eosItem = mPictureList.get(mnPictureIndex);
			if(eosItem != null){
				int nRate = 0;
				switch (eosItem.getRating()) {
				case EOS_RATING_VALUE_NONE:	nRate = 0;	break;
				case EOS_RATING_VALUE_1:	nRate = 1;	break;
				case EOS_RATING_VALUE_2:	nRate = 2;	break;
				case EOS_RATING_VALUE_3:	nRate = 3;	break;
				case EOS_RATING_VALUE_4:	nRate = 4;	break;
				case EOS_RATING_VALUE_5:	nRate = 5;	break;
				default:
					nRate = 0;
					break;
				}

				//レートが変化した時に設定
				if((nRate != inRate)&&(EOSCore.getInstance().getConnectedCamera() != null)
					&&(EOSCore.getInstance().getConnectedCamera().isConnected() == true)){

					EOSCore.getInstance().getConnectedCamera().setRating(eosItem, inRate, false, new EOSCamera.EOSCompleteOperation() {

						@Override
						public void handleComplete(EOSError err) {
						}
					});
				}
			}
		}
	}

	/**
	 * Slide view callback asking for an image of one page. The page item itself is loaded with the
	 * requested type, and for the selected page every other member of its group gets a thumbnail.
	 */
	@Override
	public void request(int i_nImageIndex, int i_nImageType) {
		if(i_nImageIndex >= 0 && i_nImageIndex < mPictureList.size()
				&& EOSCore.getInstance().getConnectedCamera() != null
				&& EOSCore.getInstance().getConnectedCamera().isConnected()) {

			EOSItem tgtItem = mPictureList.get(i_nImageIndex);
			
			executeDownload(tgtItem, i_nImageIndex, i_nImageType, 0);
			
			EOSItemDatabase database = EOSCore.getInstance().getConnectedCamera().getCameraItemDatabase();
			List<EOSItem> childrenList = database.getItemListGroup(tgtItem.getGroupID());
			childrenList.remove(tgtItem);
			// Children are numbered from 2, e.g. for group [A, B, C] with A shown, B goes to slot
			// -2 and C to -3, since executeDownload passes -childPos to set_Image.
			if(childrenList != null){
				if( mSlideView.get_SelectImageIndex() == i_nImageIndex) {
					int nChildPos = childrenList.size();
					for(int i = 0; i < nChildPos; i++){
						executeDownload(childrenList.get(i), i_nImageIndex, IMAGE_TYPE_SMALL, i + 2);
					}
				}
			}
		}
	}
	
	/**
	 * Small images come from the cached thumbnail, the thumbnail file or the thumbnail queue; the
	 * slide view always gets a call, with null when nothing is ready yet. Big images also start a
	 * full-image download or a decode for stills.
	 */
	private void executeDownload(EOSItem dlItem, int i_nImageIndex, int i_nImageType, int i_nChildPos) {
		
		AdditionalItemParameter param = ((TheApp)getApplication()).getItemParam(dlItem);
		
			// Support value 2 marks the item as unsupported for the slide view and keeps it out of
			// the thumbnail queue.
			boolean fSupport = false;
			if(dlItem.getItemSupport() != 2){
				fSupport = true;
			}

			//サムネイル
			if(i_nImageType == IMAGE_TYPE_SMALL) {

				Bitmap bmpThumb = param.getThumb();
				if(bmpThumb == null) {

					if(dlItem.getThumbnailPath() == null){

						if(dlItem.getItemSupport() != 2){
							addDownloadThumbnailList(dlItem);
						}
					}else{
						bmpThumb = ((TheApp)getApplication()).getItemThumbnail(dlItem);
					}
				}
				
				if(i_nChildPos == 0){
					mSlideView.set_Image(i_nImageIndex, bmpThumb, fSupport);
				} else {
					mSlideView.set_Image(-1 * i_nChildPos, bmpThumb, fSupport);
				}
				
			//画像
			} else if(i_nImageType == IMAGE_TYPE_BIG) {
				// A supported still that already has a bitmap in the slide view keeps it;
				// otherwise the thumbnail is set as a placeholder until the large image arrives.
				if(!(mSlideView.is_setBitmap(i_nImageIndex))
						|| fSupport == false
						|| dlItem.getItemType() != EOSItem.ItemType.EOS_ITEM_TYPE_STILL){
					//すでにBitmapがセットされている場合かつサポートされているアイテムでかつStillの場合は何もしない
					
					Bitmap bmpThumb = param.getThumb();
					if(bmpThumb == null) {

						if(dlItem.getThumbnailPath() == null){

							if(dlItem.getItemSupport() != 2){
								addDownloadThumbnailList(dlItem);
							}
						}else{
							bmpThumb = ((TheApp)getApplication()).getItemThumbnail(dlItem);
						}
					}

					if(i_nChildPos == 0){
						mSlideView.set_Image(i_nImageIndex, bmpThumb, fSupport);
					} else {
						mSlideView.set_Image(-1 * i_nChildPos, bmpThumb, fSupport);
					}
				}
				

				if(dlItem.getItemType() == EOSItem.ItemType.EOS_ITEM_TYPE_STILL){
					if(dlItem.getImagePath() == null){
						if(null != mAsyncDownloadRequestTask){
							boolean fNoResizeSave = ThumbViewSettingActivity.isResize(0, getApplicationContext());
							// The 300 ms delay lets fast flicks merge: requestDownload keeps only
							// the latest entry and pushes the start time forward, so flicking from
							// A to B within 300 ms downloads only B.
							mAsyncDownloadRequestTask.requestDownload(false, dlItem, 300, fNoResizeSave, null);
						}
					}else{
						// A still that is already on the device is decoded straight away.
						launchAsyncDecodeResizeImageTask(dlItem);
					}	
				}
			}
	}

	@Override
	public void notify_TouchEvent(int i_nEventMode, PointF iPoint) {
		
		// A single tap on a creative-shot group opens ThumbGroupActivity outside single-group
		// mode, otherwise it toggles the bars; touch down disables the action buttons for the
		// length of the flick, and touch up re-enables them.
		switch(i_nEventMode) {
		case TOUCH_EV_SINGLETAP:
			//アウトカメラ以外から呼び出されている場合はtrue
			boolean bRet = true;
			if(getIntent().getIntExtra(CREATIVE_SHOT_INTERNAL_SINGLE, -1) != -1) {
				bRet = false;
			}
			if(bRet && isCreativeShotItem(mnPictureIndex)){
				//ダイアログが表示されていない場合のみ
				if(mDialogManager == null){
					//クリエイティブショット
					//ThumbGroupActivityに遷移
					Intent intent = new Intent(this, ThumbGroupActivity.class);
					// Skipped while the recording dialog is open.
					startActivityForResult(intent, 0);
				}
			} else {
				//シングルタップ
				ToggleDisplayToolsPanel();
			}
			break;
		case TOUCH_EV_DOWN:
			//フリック開始
			((ImageButton)findViewById(R.id.btn_download)).setEnabled(false);
			((ImageButton)findViewById(R.id.btn_delete)).setEnabled(false);
			((ImageButton)findViewById(R.id.btn_rating)).setEnabled(false);	
			((ImageButton)findViewById(R.id.picview_delete_on_rating_button)).setEnabled(false);	
			break;
		// UpdateInformationPanel re-enables download and delete, and the two rating-bar buttons
		// are re-enabled here only on cameras with rating support.
		case TOUCH_EV_UP:
			//フリック終了
			UpdateInformationPanel();
			if(EOSCore.getInstance().getConnectedCamera() != null
					&& EOSCore.getInstance().getConnectedCamera().getIsSupportSetRating()){

				((ImageButton)findViewById(R.id.btn_rating)).setEnabled(true);
				((ImageButton)findViewById(R.id.picview_delete_on_rating_button)).setEnabled(true);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void notify_SlideView() {
		// Keeps mnPictureIndex equal to the slide view's selection before the title and panel are
		// redrawn.
		mnPictureIndex = mSlideView.get_SelectImageIndex();
		// UpdateInformationPanel
		updateTitleText4DispPosition();
		UpdateInformationPanel();
	}
	
	/**
	 * True only when the camera supports creative shot, the item's group type name matches the
	 * creative-shot type, and the group holds more than one item.
	 */
	@Override
	public boolean isCreativeShotItem(int index) {
		
		boolean isCreativeShot = false;
		
		EOSItem eosItem = mPictureList.get(index);
		if(EOSCore.getInstance().getConnectedCamera() != null
				&& EOSCore.getInstance().getConnectedCamera().getIsSupportCreativeShot()
				&& eosItem.getGroupType() != null
				&& EOSItem.EOSGroupType.EOS_GROUP_TYPE_CREATIVE_SHOT.name().equals(eosItem.getGroupType().name())) {
			EOSItemDatabase database = EOSCore.getInstance().getConnectedCamera().getCameraItemDatabase();
			List<EOSItem> childrenList = database.getItemListGroup(eosItem.getGroupID());
			if(childrenList != null && childrenList.size() > 1){
				isCreativeShot = true;
			}
		}

		return isCreativeShot;
	}
	
	/**
	 * Counts every item in the creative-shot group, including one-item groups, and returns 0
	 * otherwise.
	 */
	@Override
	public int getCreativeShotChildnum(int index) {
		
		int num = 0;
		
		EOSItem eosItem = mPictureList.get(index);
		if(EOSCore.getInstance().getConnectedCamera().getIsSupportCreativeShot() 
				&& eosItem.getGroupType() != null
				&& EOSItem.EOSGroupType.EOS_GROUP_TYPE_CREATIVE_SHOT.name().equals(eosItem.getGroupType().name())) {
			EOSItemDatabase database = EOSCore.getInstance().getConnectedCamera().getCameraItemDatabase();
			List<EOSItem> childrenList = database.getItemListGroup(eosItem.getGroupID());
			if(childrenList != null){
				num = childrenList.size();
			}
		}
		return num;
	}
	
	/**
	 * Returns the thumbnail of group member childPos, or null; position 0 is never served here. A
	 * thumbnail file is loaded and cached in the item's parameters, and a missing one is queued,
	 * so a later call can return it.
	 */
	@Override
	public Bitmap getCreativeShotChildBmp(int index, int childPos) {
				
		Bitmap bmp = null;
		
		if(isCreativeShotItem(index) && childPos > 0) {
			EOSItem eosItem = mPictureList.get(index);
			EOSItemDatabase database = EOSCore.getInstance().getConnectedCamera().getCameraItemDatabase();
			List<EOSItem> childrenList = database.getItemListGroup(eosItem.getGroupID());
			if(childrenList != null && childrenList.size() > childPos) {
				EOSItem eosChildItem = childrenList.get(childPos);
				AdditionalItemParameter param = ((TheApp)getApplication()).getItemParam(eosChildItem);
				if(param != null){
					bmp = param.getThumb();
					if(bmp == null) {
						if(eosChildItem.getThumbnailPath() != null){
							bmp = ((TheApp)getApplication()).getItemThumbnail(eosChildItem);
							param.setThumb(bmp);
						}else{
							addDownloadThumbnailList(eosChildItem);
						}
					}
				}
			}
		}
		
		return bmp;
	}
	
	//Delete selected Picture
	void CameraDeleteSelectedItem(int inIndex){

		// Deletes only if the slide view still shows the index captured when the dialog opened,
		// then follows getGroupItem to delete each linked item; removals come back through the
		// item-removed event.
		if ((EOSCore.getInstance().getConnectedCamera() != null) && (EOSCore.getInstance().getConnectedCamera().isConnected() == true)) {

			//Save index of image showing selected at time of delete request.
			int nIndex = mSlideView.get_SelectImageIndex();
			//Checking index when delete has been completed
			if(inIndex == nIndex) {
				//Select Image delete
				EOSItem eosItem = mPictureList.get(nIndex);
				while(eosItem != null){
					EOSCore.getInstance().getConnectedCamera().deleteItem(eosItem, false, null);
					eosItem = eosItem.getGroupItem();
				}
			}
		}
	}

	/**
	 * Refused while the download queue is working. Checks run in order with alerts 3, 4, 2, 5 and
	 * 9; only then is the camera locked and the confirmation shown. Cancel, OK and back each
	 * unlock the camera and clear mDeleteAlertDialog.
	 */
	void deleteSelectPicture(){

		if(mAsyncDownloadRequestTask.isWorking()){
			//Download動作中は削除禁止
		}else{
			EOSItem eosItem = mPictureList.get(mnPictureIndex);
			int nIndex = mnPictureIndex;
			int err = 0;
			
			//サポートされていないファイルの場合の処理
			if(eosItem.getItemSupport() != 1){
				TheApp.displayAlertDialog(PictureViewActivity.this, 3);
				return;
			}
			
			if (((TheApp)getApplication()).isStorageWriteProtected()){
				TheApp.displayAlertDialog(PictureViewActivity.this, 4);
			} else if(eosItem.getIsWriteProtect()){
				TheApp.displayAlertDialog(PictureViewActivity.this, 2);
			} else if(EOSCore.getInstance().getConnectedCamera() != null 
						&& EOSCore.getInstance().getConnectedCamera().getShowLimitedMode() != 0) {
				TheApp.displayAlertDialog(PictureViewActivity.this, 5);
			} else if (EOSCore.getInstance().getConnectedCamera() != null
					&& EOSCore.getInstance().getConnectedCamera().getCtgFileState() == 1){
				//カテゴリが「その他」のファイルを削除しようとした場合
				//サポートされていない事を通知する
				TheApp.displayAlertDialog(PictureViewActivity.this, 9);
			} else if (mDeleteAlertDialog == null) {
				//アラートを表示する
				//ロックする
				if (((TheApp)getApplication()).isCameraConnected()) {
					// If the lock fails err becomes 24 and no dialog is shown.
					EOSError eosError = EOSCore.getInstance().getConnectedCamera().lock();
					if(eosError.getErrorID() != EOSError.EOS_ERR_OK) {
						err = 24;
					}
					if (err != 0) {
						//ロックに失敗した場合は何もしない
					} else {
						AlertDialog.Builder alertDialog = new AlertDialog.Builder(PictureViewActivity.this);
						alertDialog.setMessage(R.string.alert_dialog_delete_picture);
						alertDialog.setNegativeButton(R.string.Common_AnyCtrl_Cancel, new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog, int whichButton) {

								//ロックを解放する
								if (((TheApp)getApplication()).isCameraConnected()) {
									EOSCore.getInstance().getConnectedCamera().unlock(EOSCamera.EOSLockType.EOS_LOCK_TYPE_NOMAL);
								}
								mDeleteAlertDialog = null;
							}
						});

						alertDialog.setPositiveButton(R.string.Common_AnyCtrl_OK, new DialogInterface.OnClickListener(){
							public void onClick(
									DialogInterface dialog, int whichButton) {

								//Delete real Picture
								CameraDeleteSelectedItem(nIndex);
								//ロックを解放する
								if (((TheApp)getApplication()).isCameraConnected()) {
									EOSCore.getInstance().getConnectedCamera().unlock(EOSCamera.EOSLockType.EOS_LOCK_TYPE_NOMAL);
								}
								mDeleteAlertDialog = null;
							}
						});

						alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {			
							@Override
							public void onCancel(DialogInterface arg0) {

								//ロックを解放する
								if (((TheApp)getApplication()).isCameraConnected()) {
									EOSCore.getInstance().getConnectedCamera().unlock(EOSCamera.EOSLockType.EOS_LOCK_TYPE_NOMAL);
								}
								mDeleteAlertDialog = null;
							}
						});
						mDeleteAlertDialog = alertDialog.create();
						mDeleteAlertDialog.show();
					}
				}
			}
		}
	}

	/**
	 * Decodes the item's image file scaled toward the camera's resize size and turned by its EXIF
	 * orientation; it returns null when there is no path or the bounds cannot be read.
	 */
	Bitmap DecodeResizeImage(EOSItem iEosItem ) {

		Bitmap	bmpReturn = null;

		if(iEosItem.getImagePath() != null){
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			//ファイルサイズ内部での判定に切り替え
			bmpReturn = BitmapFactory.decodeFile(iEosItem.getImagePath(), options);

			if(options.outWidth > 0 && options.outHeight > 0) {

				int nCameraTypeOfResizeSizeHi,nCameraTypeOfResizeSizeWi;
				// The height comes from the width: 1920 gives 1280, 2304 gives 1536, 2736 gives
				// 1824, and any other width gives 0.
				nCameraTypeOfResizeSizeHi = nCameraTypeOfResizeSizeWi = EOSCore.getInstance().getConnectedCamera().getTypeOfResizeSize();
				if(nCameraTypeOfResizeSizeWi == 1920){
					nCameraTypeOfResizeSizeHi = 1280;
				}else if(nCameraTypeOfResizeSizeWi == 2304){
					nCameraTypeOfResizeSizeHi = 1536;
				}else if(nCameraTypeOfResizeSizeWi == 2736){
					nCameraTypeOfResizeSizeHi = 1824;
				}else{
					nCameraTypeOfResizeSizeHi = 0;
				}

				int owi, ohi, dwi, dhi;
				owi = options.outWidth;
				ohi = options.outHeight;
				dwi = Math.min(nCameraTypeOfResizeSizeWi, options.outWidth);
				dhi = Math.min(nCameraTypeOfResizeSizeHi, options.outHeight);
				// It to leave it so that the aspect ratio does not change.
				if (owi * dhi > ohi * dwi) {
					// Fits the target to the image's aspect. Example with a 1920 resize size and a
					// 5472x3648 image: 5472*1280 equals 3648*1920, so the else branch gives dwi =
					// 5472*1280/3648 = 1920 and dhi stays 1280.
					dhi = ohi * dwi / owi;
				} else {
					dwi = owi * dhi / ohi;
				}

				options.inJustDecodeBounds = false;
				// Initial settings of magnification from the target size
				float dSampleSize = Math.max(
						(float) options.outWidth / dwi, (float) options.outHeight / dhi);
				// Power-of-two sample size with a small tolerance; in the example 5472/1920 and
				// 3648/1280 both give 2.85, so the sample size is 4 and the decode is 1368x912.
				options.inSampleSize
					= (dSampleSize < 1.01) ? 1
						: ((dSampleSize < 2.01) ? 2
							: ((dSampleSize < 4.01) ? 4
								: 8));

				// Create a Bitmap of the size and quality of the need
				try {
					bmpReturn = BitmapFactory.decodeFile(iEosItem.getImagePath(), options);
				} catch (OutOfMemoryError errMemory) {
					// Each OutOfMemoryError doubles the sample size, up to two retries (4 to 8 to
					// 16), and the last one leaves the earlier result.
					try{
						options.inSampleSize *= 2;
						bmpReturn = BitmapFactory.decodeFile(iEosItem.getImagePath(), options);
					} catch (OutOfMemoryError errMemory2) {
						try{
							options.inSampleSize *= 2;
							bmpReturn = BitmapFactory.decodeFile(iEosItem.getImagePath(), options);
						} catch (OutOfMemoryError errMemory3) {
							errMemory3.printStackTrace();
						}
					}
				}

				//EXIFの向きから回転角度を決める
				int nRotateDegree = 0;
				switch(iEosItem.getOrientation()){
				case ExifInterface.ORIENTATION_ROTATE_90:
					nRotateDegree = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					nRotateDegree = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					nRotateDegree = 270;
					break;
				default:
					nRotateDegree = 0;
					break;
				}

				if (bmpReturn != null) {			
					owi = bmpReturn.getWidth();
					ohi = bmpReturn.getHeight();

					//dwi/dhi : target size.
					//owi/ohi : It is real size.
					dwi = Math.min(dwi, owi);
					dhi = Math.min(dhi, ohi);

					// In the example dwi and dhi become 1368 and 912, the real size, so only a
					// rotation triggers the re-encode through the temporary file.
					if (nRotateDegree != 0 || dwi != owi || dhi != ohi) {
						int err;
						String dstPath = new String(
								Environment.getExternalStorageDirectory().getPath() + "/eosremote.jpg");
						err = MyUtilLib.resizeBitmap(bmpReturn,
								dstPath, dwi, dhi,
								bmpReturn.getWidth(), bmpReturn.getHeight(),
								nRotateDegree);

						// On a failed resize the unrotated decode is returned; the temporary file
						// is deleted either way.
						if(err == 0){
							bmpReturn.recycle();
							options = new BitmapFactory.Options();
							options.inJustDecodeBounds = true;
							bmpReturn = BitmapFactory.decodeFile(dstPath, options);

							if(options.outWidth > 0 && options.outHeight > 0) {
								// Display at the end
								options.inJustDecodeBounds =false;

								// Create a Bitmap of the size and quality of the need
								try {
									options.inSampleSize = 1;
									bmpReturn = BitmapFactory.decodeFile(dstPath, options);
								} catch (OutOfMemoryError errMemory) {
									try{
										options.inSampleSize *= 2;
										bmpReturn = BitmapFactory.decodeFile(dstPath, options);
									} catch (OutOfMemoryError errMemory2) {
										errMemory2.printStackTrace();
									}
								}
							}
						}
						// Delete the temporary file
						File temp = new File(dstPath);
						temp.delete();
					}	
				}
			}
		}

		return bmpReturn;
	}

	/**
	 * Only one decode task runs at a time; while one exists, new items are appended to its queue,
	 * and it decodes only the newest.
	 */
	void launchAsyncDecodeResizeImageTask(EOSItem inEosItem){
		if(mAsyncDecodeResizeImage == null){

			mAsyncDecodeResizeImage = new AsyncDecodeResizeImage(inEosItem);
			mAsyncDecodeResizeImage.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,(Void[])null);
		}else{
			mAsyncDecodeResizeImage.request_decode(inEosItem);
		}
	}

	int syncDownload(EOSItem eosItem) {
		return 0;
	}

	//ソート設定に従って表示対象の一覧を作成する
	List<EOSItem> getPictureList() {

		// Builds the list in the order of the saved sort type (0 date, 1 folder, 2 rating, default
		// 0) and sort order (0 ascending, default 1 descending); it returns an empty list when no
		// camera or database is available or the type is unknown.
		List<EOSItem> pictureList = new ArrayList<EOSItem>();

		SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		int nSortType = sPref.getInt("keyThumbnailSortType", 0);
		int nSortOrder = sPref.getInt("keyThumbnailSortOrder", 1);
		SortOrder order = (nSortOrder == 0) ?
				SortOrder.EOS_ORDER_LOW_TO_HIGH :
				SortOrder.EOS_ORDER_HIGH_TO_LOW;

		// Creative-shot support replaces the RAW+JPEG filter instead of adding to it.
		EnumSet<GroupFilter> groupFilter = EnumSet.of(GroupFilter.EOS_GROUP_FILTER_RAW_AND_JPEG);
		if(EOSCore.getInstance().getConnectedCamera() != null
				&& EOSCore.getInstance().getConnectedCamera().getIsSupportCreativeShot()){
			groupFilter = EnumSet.of(GroupFilter.EOS_GROUP_FILTER_CREATIVE_SHOT);
		}

		if(((TheApp)getApplication()).isCameraConnected() && EOSCore.getInstance().getConnectedCamera() != null){
			EOSItemDatabase database = EOSCore.getInstance().getConnectedCamera().getCameraItemDatabase();
			if(database != null){
				switch(nSortType){
				case 0: {
					//撮影日順
					CommandHandler info = database.getDatabaseInfo(
							DatabaseInfoType.EOS_DATABASE_INFO_DATE_YEAR_MONTH_DAY, order);
					List<Object> infoList = info.getInfoList();
					for(Object obj : infoList){
						ListBuffer dateInfo = (ListBuffer)obj;
						List<EOSItem> itemList = database.getItemListDate(dateInfo.getYear(),
								dateInfo.getMonth(), dateInfo.getDay(), groupFilter);
						// Each day's items are sorted by date and then by file number before being
						// appended, so the days keep the order the info list gives.
						database.sortItemListDate(order, itemList);
						database.sortItemListFileNumber(order, itemList);
						pictureList.addAll(itemList);
					}
					break;
				}
				case 1: {
					//フォルダ順
					CommandHandler info = database.getDatabaseInfo(
							DatabaseInfoType.EOS_DATABASE_INFO_DIRECTORY, order);
					List<Object> infoList = info.getInfoList();
					for(Object obj : infoList){
						FolderGroup folderInfo = (FolderGroup)obj;
						List<EOSItem> itemList = database.getItemListFolder(folderInfo.getName(), groupFilter);
						database.sortItemListFileNumber(order, itemList);
						pictureList.addAll(itemList);
					}
					break;
				}
				case 2: {
					//レーティング順
					CommandHandler info = database.getDatabaseInfo(
							DatabaseInfoType.EOS_DATABASE_INFO_RATING, order);
					List<Object> infoList = info.getInfoList();
					for(Object obj : infoList){
						DirectoryEntries ratingInfo = (DirectoryEntries)obj;
						List<EOSItem> itemList = database.getItemListRating(ratingInfo.getRating(), groupFilter);
						database.sortItemListRating(order, itemList);
						pictureList.addAll(itemList);
					}
					break;
				}
				default:
					break;
				}
			}
		}

		return pictureList;
	}

	//選択中のタグから表示位置を決定する
	boolean createPictureList() {

		// Finds the saved tag in the fresh list; when it is missing the index falls back to 0 and
		// false is returned, which makes onResume finish.
		List<EOSItem> pictureList = getPictureList();
		int nIndex = 0;
		boolean fFound = false;

		for(int i = 0; i < pictureList.size(); i++){
			EOSItem eosItem = pictureList.get(i);
			if(((TheApp)getApplication()).mnPictureTag.intValue() == eosItem.getTag()){
				nIndex = i;
				fFound = true;

				//グループ内の単一表示の場合はグループのアイテム一覧を表示対象とする
				int index = getIntent().getIntExtra(CREATIVE_SHOT_INTERNAL_SINGLE, -1);
				// In single-group mode with an extra below 6 the list becomes the group's items
				// and the start index is the extra. On a later resume the previous mnPictureIndex
				// is kept if it still fits, e.g. extra 2, group of 4 and earlier index 3 gives 3.
				if(index != -1 && index < 6){
					nIndex = index;
					EOSItemDatabase database = EOSCore.getInstance().getConnectedCamera().getCameraItemDatabase();
					pictureList = database.getItemListGroup(eosItem.getGroupID());
					if(mnPictureIndex != null && pictureList.size() > mnPictureIndex){
						nIndex = mnPictureIndex;
					}
				}
				break;
			}
		}

		// The title shows the position from these new values.
		mPictureList = pictureList;
		mnPictureIndex = nIndex;
		updateTitleText4DispPosition();

		return fFound;
	}

	/**
	 * Decodes full images in the background, one after another, keeping only the newest request.
	 * The result is shown only if its item is still selected, otherwise recycled; the field is
	 * cleared at the end so the next request starts a new task.
	 */
	public class AsyncDecodeResizeImage extends AsyncTask<Void, Void, Bitmap> {

		
		private final CountDownLatch mCountDownLatch = new CountDownLatch(1);
		EOSItem mDecodeEosItem;
		List<EOSItem> mEosItemList = new ArrayList<EOSItem>();

		AsyncDecodeResizeImage(EOSItem iEosItem){
			request_decode(iEosItem);
		}

		void request_decode(EOSItem iEosItem){

			synchronized (mEosItemList) {
				mEosItemList.add(iEosItem);
			}
		}

		@Override
		protected Bitmap doInBackground(Void... arg0) {

			Bitmap	bmpReturn = null;

			Thread this_thread = Thread.currentThread();
			this_thread.setPriority(Thread.MIN_PRIORITY);

			// The size check is outside the lock, and the loop ends when no request came in during
			// the last decode.
			while(mEosItemList.size() > 0){

				// Takes the newest item and drops every older request.
				synchronized (mEosItemList) {
					mDecodeEosItem = (mEosItemList.size() > 0) ?
							mEosItemList.get(mEosItemList.size() - 1):null;
					mEosItemList.clear();
				}

				if(mDecodeEosItem != null  && mDecodeEosItem.getImagePath() != null){

					// A bitmap overtaken by a newer request is recycled before the next decode.
					if(bmpReturn != null){
						bmpReturn.recycle();
					}

					bmpReturn = DecodeResizeImage(mDecodeEosItem);
				}
			}
			return bmpReturn;
		}

		@Override
		protected void onPostExecute(Bitmap result)
		{
			if(result != null){
				int nIndex = ((TheApp)getApplication()).indexOfEOSItem(mPictureList, mDecodeEosItem);

				// indexOfEOSItem returns -1 when the item is no longer in the list, and the bitmap
				// is then recycled.
				if((nIndex != -1)&&(mnPictureIndex == nIndex)){
					
					if(mSlideView != null){
						mSlideView.set_Image(mnPictureIndex, result, true);
					}
				}else{
					result.recycle();
				}

			}
			mCountDownLatch.countDown();
			mAsyncDecodeResizeImage = null;
			mDecodeEosItem = null;
		}

		@Override
		protected void onCancelled() {
			mCountDownLatch.countDown();
			mAsyncDecodeResizeImage = null;
			mDecodeEosItem = null;
			super.onCancelled();
		}
	}

	/**
	 * Request queue for image downloads from the camera; only the newest pending entry is served.
	 * A worker AsyncTask starts when the queue is idle, runs one download at a time, and waits
	 * until the completion callback clears mRequestEosItem.
	 */
	public class AsyncDownloadRequestTask {

		private class DownloadEntry{
			Boolean   fProgress;
			EOSItem   eosItem;
			Boolean   fNoResizeSave;
			String    strFilePath;
		}
		/**
		 * Pending entries, guarded by synchronizing on the list; the worker takes the last entry
		 * and clears the rest.
		 */
		List<DownloadEntry> mDwonloadList;
		/**
		 * Item whose download is in flight; the completion callback clears it, which ends the
		 * worker's wait loop.
		 */
		volatile EOSItem mRequestEosItem;
		volatile boolean isWorking;
		/**
		 * Earliest time in milliseconds at which the worker may take the next entry.
		 */
		volatile long mnStart;
		volatile AsyncDownloadRequestTaskSub mSubTask;
		/**
		 * Result of the last finished download, read by AsyncLinkOperation after wait_download.
		 */
		EOSError mEosError;

		AsyncDownloadRequestTask(){
			mDwonloadList = new ArrayList<DownloadEntry>();
			mRequestEosItem = null;
			isWorking = false;
			mnStart = 0;
			mSubTask = null;
			mEosError = null;
		}

		public class AsyncDownloadRequestTaskSub extends AsyncTask<Void, Void, Void> {

			AsyncDownloadRequestTaskSub(){

			}

			/**
			 * Cancels pending image downloads first, then picks the transfer: RAW uses the preview
			 * download, JPEG fit for camera resizing uses the resize download when resizing is
			 * wanted, and everything else uses a full download to inStrFilePath. inOperation is
			 * completed when the transfer ends or cannot start.
			 */
			EOSError downloadEosCamera(final Boolean  infProgress, final EOSItem eosItem,
					final Boolean ifNoResizeSave, final String inStrFilePath,
					final EOSCamera.EOSCompleteOperation inOperation){

				EOSError eosError;
				synchronized(cancelObject){
					eosError = EOSCore.getInstance().getConnectedCamera().
							downloadCancelAll( EOSCamera.EOSCancelTarget.EOS_CANCEL_TARGET_IMAGE, true, null );
				}
				if ( eosError.getErrorID() == EOSError.EOS_ERR_OK )
				{
					if(mIsTranscodeObject == false){
						//プログレス表示
						if ( infProgress ) {
							setProgressXferRate(0);
						}
					}

					boolean isSupportItem = false;
					// getEosItemSupportStatus3 may request the thumbnail before the support value
					// is read.
					if(getEosItemSupportStatus3(eosItem) == 1){
						isSupportItem = true;
					}

					if (isSupportItem){
						if(isRaw(eosItem.getItemName())) {
							eosError = EOSCore.getInstance().getConnectedCamera().downloadPreview(eosItem, false,
									new EOSCamera.EOSCompleteOperation() {
										@Override
										public void handleComplete(EOSError inError) {
											//プログレス表示
											if(inError.getErrorID() == EOSError.EOS_ERR_OK){
												if(infProgress){
													setProgressXferRate(100);
												}
											}
											myHandleComplete(infProgress, eosItem, ifNoResizeSave, inStrFilePath, inOperation, inError);
										}
									});
						} else {
							if (ifNoResizeSave == false
									&& isJpeg(eosItem.getItemName()) && 
									DownloadResizeInfo.getInstance().isResizableJpegByCamera(eosItem) == true)
							{
								eosError = EOSCore.getInstance().getConnectedCamera().downloadResizeImage(eosItem,
									new EOSCamera.EOSCompleteOperation() {
										@Override
										public void handleComplete(EOSError inError) {
											//プログレス表示
											if(inError.getErrorID() == EOSError.EOS_ERR_OK){
												if(infProgress){
													setProgressXferRate(100);
												}
											}
											myHandleComplete(infProgress, eosItem, ifNoResizeSave, inStrFilePath, inOperation, inError);
										}
									});

								// A null result from the resize download falls back to a full
								// download without a target path.
								if(eosError == null){
									//diable resize download.
									eosError = EOSCore.getInstance().getConnectedCamera().
										downloadImage(eosItem, false, null, new EOSCamera.EOSCompleteOperation() {
											@Override
											public void handleComplete(EOSError inError) {
												myHandleComplete(infProgress, eosItem, ifNoResizeSave, inStrFilePath, inOperation, inError);
											}
										},new EOSCamera.EOSProgressOperation() {
											@Override
											public void handleProgress(int inProgress) {
												if ( infProgress ) {
													setProgressXferRate(inProgress);
												}
											}
										});
								}

							}else{
								//ダウンロードを呼び出す
								eosError = EOSCore.getInstance().getConnectedCamera().
									downloadImage( eosItem, false, inStrFilePath, new EOSCamera.EOSCompleteOperation() {
										@Override
										public void handleComplete(EOSError inError) {
											myHandleComplete(infProgress, eosItem, ifNoResizeSave, inStrFilePath, inOperation, inError);
										}
									},new EOSCamera.EOSProgressOperation() {
										@Override
										public void handleProgress(int inProgress) {
											if ( infProgress ) {
												if (mIsTranscodeObject == false){
													setProgressXferRate(inProgress);
												}else{
													//トランスコードあれば、半分からスタートとする
													int setProgress = (inProgress / 2) + 50;
													setProgressXferRate(setProgress);
												}
											}
										}
									});
							}
						}
					}else{
						// An unsupported item completes at once with the OK result of the cancel
						// call, and nothing is downloaded.
						inOperation.handleComplete(eosError);
					}
				}
			
				// A transfer that could not be started counts as finished, so the worker's wait
				// loop still ends.
				if((eosError == null) || (eosError.getErrorID() != EOSError.EOS_ERR_OK)){
					//ダウンロードが発行出来ない場合は完了とする
					inOperation.handleComplete(eosError);
				}
				return eosError;
			}

			/**
			 * Errors the application classes as retryable complete the request, and after 2000 ms
			 * the same item is requested again with no delay, but only if it is still the item in
			 * flight; other results complete normally.
			 */
			void myHandleComplete(final Boolean  infProgress, final EOSItem eosItem,
					final Boolean ifNoResizeSave, final String inStrFilePath,
					final EOSCamera.EOSCompleteOperation inOperation, final EOSError inError){

				if(((TheApp)(getApplication())).needRetryDownloadError(inError.getErrorID())){
					if(eosItem == mRequestEosItem){
						inOperation.handleComplete(inError);

						//２秒喉休めしてから再ダウンロードする
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								requestDownload(
										infProgress,
										eosItem,
										0,
										ifNoResizeSave,
										inStrFilePath);
							}
						}, 2000);
					}
				}else{
					inOperation.handleComplete(inError);
				}
			}

			/**
			 * Keeps the screen on while working. Each pass waits for mnStart, takes the newest
			 * entry, downloads it, and polls every 100 ms until it completes; when no entries
			 * remain it clears the screen flag, marks itself idle and ends.
			 */
			@Override
			protected Void doInBackground(Void... arg0) {
				//Screen Maintain
				mHandler.post(new Runnable() {							
					@Override
					public void run() {
						getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					}
				});

				DownloadEntry downloadEntry;
				while(true){

					while(System.currentTimeMillis() < mnStart){
						try{
							Thread.sleep(10);
						}catch(Exception e){
						}
					}

					synchronized(mDwonloadList){
						if(mDwonloadList.size() > 0){
							downloadEntry = mDwonloadList.get(mDwonloadList.size() - 1);
						}else{
							downloadEntry = null;
						}
						mDwonloadList.clear();
					}

					// With the camera disconnected mRequestEosItem is never set, so the wait below
					// ends at once.
					if( downloadEntry != null
						&& downloadEntry.eosItem != null
						&& mRequestEosItem != downloadEntry.eosItem){

						if(((TheApp)getApplication()).isCameraConnected()){
							mRequestEosItem = downloadEntry.eosItem;

							downloadEosCamera(downloadEntry.fProgress, downloadEntry.eosItem,
									downloadEntry.fNoResizeSave, downloadEntry.strFilePath,
									new EOSCamera.EOSCompleteOperation(){
										@Override
										public void handleComplete(EOSError error) {
											mEosError = error;
											mRequestEosItem = null;
										}								
							});
						}

						while(mRequestEosItem != null){
							try {
								Thread.sleep(100);
							} catch (Exception e) {
							}
						}
					}

					int nListCount;
					synchronized(mDwonloadList){						
						nListCount = mDwonloadList.size();

					// The empty check and isWorking = false happen inside the list lock, and
					// requestDownload adds entries under the same lock.
					if(nListCount <= 0){
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
							}
						});
						isWorking = false;
						break;
					}
					}
				}

				return null;
			}
		}

		/**
		 * Queues an entry and pushes the start time to now plus inDelay. Example: A with 300 ms at
		 * t=0 and B with 300 ms at t=100 give a start of t=400, and the worker then takes only B;
		 * A is dropped.
		 */
		void requestDownload(boolean  infProgress, EOSItem inEosItem,int inDelay,
				boolean ifNoResizeSave, String inStrFilePath){

			if(mAsyncDownloadRequestTask != null){
				// Does nothing once deinit has cleared the outer reference, which also stops
				// delayed retries.
				DownloadEntry entry = new DownloadEntry();
				entry.fProgress = infProgress;
				entry.eosItem = inEosItem;
				entry.fNoResizeSave = ifNoResizeSave;
				entry.strFilePath = inStrFilePath;

				synchronized(mDwonloadList){
					mDwonloadList.add(entry);
				}

				//起動時間の計算
				mnStart = System.currentTimeMillis() + inDelay;

				//サブタスク動作状態フラグ
				if(! isWorking){
					// A new worker starts only when none is running; a running one picks up the
					// new entry on its next pass.
					isWorking = true;

					//サブタスクが動いていなければ、生成
					mSubTask = new AsyncDownloadRequestTaskSub();
					mSubTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,(Void[])null);
				}
			}
		}

		boolean isWorking(){
			return isWorking;
		}

		/**
		 * Polls every 100 ms until the worker has marked itself idle.
		 */
		public void wait_download() {

			while (isWorking) {
				try {
					Thread.sleep(100);
				} catch (Exception e) {
				}
			}
		}

		/**
		 * Cancels every camera download when connected and drops the queued entries; it returns
		 * without waiting for the worker.
		 */
		void join(){

			if(((TheApp)getApplication()).isCameraConnected()){
				synchronized(cancelObject){
					EOSCore.getInstance().getConnectedCamera().
							downloadCancelAll( EOSCamera.EOSCancelTarget.EOS_CANCEL_TARGET_ALL, true, null );
				}
			}

			synchronized (mDwonloadList) {
				mDwonloadList.clear();
			}
		}
	}

	/**
	 * Saves one item to device storage (or prepares a mail attachment) on a pool thread: optional
	 * MP4 transcode, download through the shared queue, then copy or re-encode, EXIF and media
	 * scan. onPostExecute turns the result code into an alert or toast.
	 */
	public class AsyncLinkOperation extends AsyncTask<Void, Void, String> {

		
		private int mnOperation;
		private EOSItem mEosItem;
		private boolean mfNoResizeSave;
		private final CountDownLatch mCountDownLatch = new CountDownLatch(1);
		/**
		 * Result code set at the end of doInBackground or on a failed intent: 0 success, 19
		 * cancelled, 20 folder or file error, 22 not enough space, 24 no download result, 25 no
		 * mail app, 29 and 30 from the estimate; other values come from convertEOSErrorToAppError.
		 */
		private int mError = 0;
		int estimateErr;
		private Thread mTranscdThread;
		Boolean mTranscodeExecute;
	
		
		/**
		 * Runs on the creating thread. The download path resets the geotag failure count and locks
		 * the camera, showing the progress dialog only if the lock succeeds; doInBackground does
		 * its work only while progressDialog is non-null.
		 */
		public AsyncLinkOperation(int inOperation, EOSItem iEosItem, boolean ifNoResizeSave) {

			mfCancel = false;

			mnOperation = inOperation;
			mEosItem = iEosItem;
			mfNoResizeSave = ifNoResizeSave;
			
			//アイテムのダウンロード/メール転送のオペレーションを実行中であること通知する
			mfAsyncLinkOperation = true;

			if(mnOperation == EXECUTE_DOWNLOAD){

				IPLUtil.resetCount4DeleteGeoTagFailure();
				
				//ロックする
				if (((TheApp)getApplication()).isCameraConnected()) {
					EOSError eosError = EOSCore.getInstance().getConnectedCamera().lock();
					if(eosError.getErrorID() != EOSError.EOS_ERR_OK) {
						if(DEBUG){
							Log.i(TAG, "Camera lock error [ " + eosError.getErrorID() + " ]");
						}
					}else{
						showProgressDialog();
					}
				}
			} else {
				//待機ダイアログを表示
				waitDialog = new Dialog(PictureViewActivity.this, R.style.NoTitleNoBackDialog);
				waitDialog.setContentView(R.layout.dialog_wait);
				waitDialog.setCancelable(false);
				waitDialog.show();
			}
		}

		/**
		 * Sets mfCancel, then stops an unfinished transcode and marks it ended, which releases the
		 * transcode thread, or else cancels camera image downloads. The cancel button is disabled
		 * and the spinner shown until the task ends.
		 */
		void downloadCancelClickedProcedure(){

			mfCancel = true;

			if(mIsTranscodeObject && (mIsTranscodeEnd == false)){
				//トランスコードが終わっていない場合
				EOSCore.getInstance().getConnectedCamera().stopTranscode(mEosItem, true, null);
				mIsTranscodeEnd = true;
			}else{
				//Occasion of please stop download
				if(((TheApp)getApplication()).isCameraConnected()){
					EOSCore.getInstance().getConnectedCamera().
							downloadCancelAll( EOSCamera.EOSCancelTarget.EOS_CANCEL_TARGET_IMAGE, true, null );
				}
			}

			if(null != progressDialog){
				if(null != progressDialog.getButton( AlertDialog.BUTTON_NEGATIVE )){
					progressDialog.getButton( AlertDialog.BUTTON_NEGATIVE ).setEnabled( false );
				}
				if(null != progressDialog.findViewById(R.id.downloaddlg_wait_progress)){
					progressDialog.findViewById(R.id.downloaddlg_wait_progress).setVisibility(View.VISIBLE);
				}
			}
		}

		/**
		 * Builds the download progress dialog; its dismiss listener releases the camera lock, so
		 * cleanupResource's dismiss also unlocks.
		 */
		private void showProgressDialog() {
			final AlertDialog.Builder builder = new AlertDialog.Builder(PictureViewActivity.this);

			builder.setNegativeButton( R.string.Common_AnyCtrl_Cancel, null);
			LayoutInflater inflater = (LayoutInflater) PictureViewActivity.this.getSystemService(LAYOUT_INFLATER_SERVICE);
			builder.setView( inflater.inflate(R.layout.dialog_download, null));
			builder.setCancelable(false);
			progressDialog = builder.create();
			// The cancel listener is replaced after show(), because AlertDialog's own button
			// handler would dismiss the dialog, while the dialog must stay up until the task ends.
			progressDialog.show();

			//Cancel Button Click Listen.
			progressDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					downloadCancelClickedProcedure();
				}
			});
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

					if ( event.getAction() == KeyEvent.ACTION_DOWN ) {
						switch( event.getKeyCode() ) {
							case KeyEvent.KEYCODE_BACK:
								//Occasion of please stop download
								downloadCancelClickedProcedure();
								return true;
						}
					}

					return false;
				}
			});

			progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {

						if (((TheApp)getApplication()).isCameraConnected()) {

							//ロックを解放する
							EOSError eosError = EOSCore.getInstance().getConnectedCamera().unlock(EOSCamera.EOSLockType.EOS_LOCK_TYPE_NOMAL);
							if(eosError.getErrorID() != EOSError.EOS_ERR_OK) {
								if(DEBUG){
									Log.i(TAG, "Camera unlock error [ " + eosError.getErrorID() + " ]");
								}
							}
						}
					}
				}
			);

			//Configure DownLoad Progress.
			((TextView)progressDialog.findViewById(R.id.text_progress)).setText("");
			((TextView)progressDialog.findViewById(R.id.text_title)).setText("");
			progressDialog.findViewById(R.id.downloaddlg_wait_progress).setVisibility(View.INVISIBLE);

			mProgressXferCount = (ProgressBar) progressDialog.findViewById(R.id.progress_xfer_count);
			// One item per operation, so the count bar runs from 0 to 1.
			mProgressXferCount.setMax(1);
			mProgressXferCount.setProgress(0);
			mProgressXferCount.setSecondaryProgress(0);

			mProgressXferRate = (ProgressBar) progressDialog.findViewById(R.id.progress_xfer_rate);
			mProgressXferRate.setMax(100);
			mProgressXferRate.setProgress(0);
		}

		/**
		 * Returns the saved file path or null, and leaves the result code in mError. Stills and
		 * MP4 movies are handled; any other type returns null with mError unchanged.
		 */
		@Override
		protected String doInBackground(Void... arg0) {

			String strUrl = null;

			//AlertDialogが取得できている事を確認する
			if(progressDialog != null){

				Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

				if( (mEosItem.getItemType() == EOSItem.ItemType.EOS_ITEM_TYPE_STILL) ||
					((mEosItem.getItemType() == EOSItem.ItemType.EOS_ITEM_TYPE_MOVIE) && isMp4(mEosItem.getItemName())))
				{
					estimateErr=0;
					mTranscodeExecute = false;
					mIsTranscodeObject = false;
					// Only MP4 on cameras with transcode transfer asks for an estimate; a
					// permission error gives 29, a full disk 30, and a size the device cannot hold
					// 22.
					if ( (EOSCore.getInstance().getConnectedCamera().getIsSupportTranscodeTransfer()&& isMp4(mEosItem.getItemName())))
					{
						EOSCore.getInstance().getConnectedCamera().requestEstimateTranscodeSize(mEosItem, true, new EOSCamera.EOSCompleteOperationObject<Long>() {
							@Override
							public void handleComplete(EOSError error, Long estimateSize) {
								if ( error.getErrorID() != EOSError.EOS_ERR_OK ) {
									if (error.getErrorID() == EOSError.EOS_ERR_FILE_PERMISSION_ERROR){
										estimateErr = 29;
									}
									else if (error.getErrorID() == EOSError.EOS_ERR_FILE_DISK_FULL_ERROR){
										estimateErr = 30;
									}
									mError=estimateErr;
								}
								else if(error.getErrorID() == EOSError.EOS_ERR_OK && estimateSize != 0)
								{
									estimateErr = ((TheApp)getApplication()).isExternalStorageAvailableSizeOverRequiredSize(estimateSize) ? 0 : 22;
									if(estimateErr != 0){
										mError=estimateErr;
										}
									else if (estimateErr==0){
										//トランスコード準備でErr=0の場合のみ
										//トランスコード開始とする
										mIsTranscodeObject = true;
										mIsTranscodeEnd = false;
										mTranscodeOutItem = null;
										// The transcode runs on its own thread, which starts it
										// and spins until mIsTranscodeEnd is set by 100 percent
										// progress, a failed start or a cancel.
										mTranscdThread = new Thread(new Runnable() {
											public void run() {

												EOSCore.getInstance().getConnectedCamera().startTranscode(mEosItem, false, new EOSCamera.EOSCompleteOperationObject<EOSItem>() {
													@Override
													public void handleComplete(EOSError error, EOSItem outTranscodeItem) {
														mTranscodeExecute = true;
														if(error.getErrorID() != EOSError.EOS_ERR_OK){
															mfCancel = true;
															mIsTranscodeEnd = true;
														}
													}
												});
												while (mIsTranscodeEnd == false) {
													try {
														Thread.sleep(10);
													} catch (InterruptedException e) {
													}
												}
											}
										});
										mTranscdThread.start();
									}
								}
							}
						});
					}
					// Joins only if the estimate callback has already set mIsTranscodeObject by
					// this point.
					if(mIsTranscodeObject)
					{
						//トランスコードの完了を待つ
						try
						{
							mTranscdThread.join();
						} catch (InterruptedException e)
						{
							e.printStackTrace();
						}

					}

					// Folds AsyncTask cancellation into mfCancel, so copyFile's cancel callback
					// also sees it.
					if ( !mfCancel && isCancelled() ) {
						mfCancel = true;
					}

					int err = estimateErr;
					String dstFilePath = null;

					if (err == 0) {

						//トランスコードされたアイテムは保存する
						EOSItem saveItem;

						// A transcoded movie is downloaded as its transcode output, but names,
						// paths and post-processing below still use the original item.
						if(mIsTranscodeObject){
							saveItem = mTranscodeOutItem;
						}else{
							saveItem = mEosItem;
						}

						// Without a transcode the progress display is reset and then shows the
						// item's thumbnail.
						if (mIsTranscodeObject == false) {
							setXferProgress(0, 0, mEosItem);
							setXferProgress(EXECUTE_DOWNLOAD, 0, mEosItem);
						}

						File saveToDir = null;
						// Files go to a folder named after the camera under external storage; mail
						// attachments use a .temp subfolder whose path is stored in preferences.
						String folderPath = TheApp.createFolderPath(Environment.getExternalStorageDirectory().toString() ,((TheApp)getApplication()).mStrCameraName);

						if(mnOperation == EXECUTE_MAIL_ATTACH){
							folderPath = TheApp.createFolderPath(folderPath, ".temp");

							SharedPreferences.Editor e = getSharedPreferences(TheApp.PREF_FILENAME,Context.MODE_PRIVATE).edit();
							e.putString(TheApp.PREF_KEY_MAIL_TEMP_PATH, folderPath);
							e.commit();
						}

						// A folder that cannot be created or written to gives error 20.
						if(folderPath != null){
							saveToDir = new File(folderPath);
							if (!saveToDir.exists()) {
								saveToDir.mkdirs();

								if(!saveToDir.exists()){
									err = 20; 
								}
							} else {
								//書き込み権限チェック
								if (saveToDir.canWrite() == true) {
									//err初期化
									err = 0;					
								} else {
									err = 20; 
								}
							}
						}else{
							err = 20;
						}

						// MP4 movies get their final path up front and are downloaded straight
						// into it; other types land in the item's image path and are copied or
						// re-encoded later.
						if ( err == 0 && isMp4(mEosItem.getItemName())) {
							dstFilePath = new String(TheApp.createDownloadFilePath(saveToDir.getAbsolutePath(), mEosItem, 1));

						}


						if (err == 0) {

							// The field is read once, so the lines below use one instance even if
							// the field is cleared meanwhile.
							AsyncDownloadRequestTask asyncDownloadRequestTask = mAsyncDownloadRequestTask;
							//実行中のダウンロードの完了を待つ
							asyncDownloadRequestTask.wait_download();

							//Download imageFile
							if(!mfCancel && !isCancelled() && saveItem.getImagePath() == null){
								// Runs only when the item is not already on the device. Earlier
								// downloads finish first, so mEosError after the second wait
								// belongs to this request.
								boolean fProgress = true;
								asyncDownloadRequestTask.requestDownload(fProgress, saveItem, 0 , mfNoResizeSave, dstFilePath);
								if(isCancelled()){
									asyncDownloadRequestTask.join();
								}else{
									asyncDownloadRequestTask.wait_download();

									EOSError eosError = asyncDownloadRequestTask.mEosError;

									// No recorded result gives 24; an error result is mapped to an
									// application code.
									if(eosError == null){
										err = 24;// ERROR!!
									}else if(eosError.getErrorID()!= EOSError.EOS_ERR_OK){

										err = ((TheApp)getApplication()).convertEOSErrorToAppError(eosError.getErrorID());
									}
								}
							}
						}

						if(err == 0) {

							if(!mfCancel && !isCancelled()){
								err = 0;
							}else{
								err = 19;//during cancel canceld!!
							}

							if(err == 0) {
								setProgressXferRate(100);
							}
						}

						// Post-processing needs a local image file or an MP4 already written to
						// its final path.
						if((err == 0)&&((saveItem.getImagePath() != null) || isMp4(saveItem.getItemName()))){

							setXferProgress(EXECUTE_MAIL_ATTACH, 0, mEosItem);

							if(err == 0){
								// Removes the geotag from the MP4 in place.
								if(isMp4(saveItem.getItemName())){
									IPLUtil.deleteGeoTag(mEosItem, dstFilePath);

								} else if(isJpeg(mEosItem.getItemName()) && (mEosItem.getIsOtherCamera() == false || mfNoResizeSave == true))
								{//**//
									//ContainDevicesかつnon-resize、もしくは Onlycamera の場合

									//Jpegの転送
									// err!=0の場合は、ファイルは残しておく
									//非リサイズの場合は、ファイルコピーで実現。
									dstFilePath = new String(TheApp.createDownloadFilePath(saveToDir.getAbsolutePath(), mEosItem, 1));
									// JPEGs from this camera, or saved without resizing, are
									// copied byte for byte; copyFile stops when mfCancel is set.
									File srcFile = new File(mEosItem.getImagePath());
									File dstFile = new File(dstFilePath);
									err = copyFile(mEosItem, srcFile, dstFile);

								} else { //Jpegの転送以外//

									// Everything else is re-encoded by saveDecodeResizeImage; the
									// mail path writes straight to the destination.
									dstFilePath = new String(TheApp.createDownloadFilePath(saveToDir.getAbsolutePath(), mEosItem, 0));


									String tmpFilePath = "";
									if(mnOperation == EXECUTE_DOWNLOAD){
										// The download path first writes a temporary file, e.g.
										// .../IMG_0001.JPG becomes .../IMG_0001_tmp; the pattern
										// is a case-sensitive regex.
										tmpFilePath = dstFilePath.replaceAll(".JPG", "_tmp");
									}else if(mnOperation == EXECUTE_MAIL_ATTACH){
										tmpFilePath = dstFilePath;
									}

									//lowresize , downsampling - BitmapFactory
									err = ((TheApp)getApplication()).saveDecodeResizeImage(mEosItem,
											tmpFilePath, (mnOperation == EXECUTE_MAIL_ATTACH));

									// Any non-zero result from the re-encode is reported as 20.
									if(err != 0){
										err = 20; //File open Error
									}

									if(err == 0){
										if(mnOperation == EXECUTE_DOWNLOAD){
											//Exif更新処理
											String inFilePath = mEosItem.getImagePath();

											// EXIF is written from the temporary file when it
											// exists, else from the original download, into the
											// destination, and the temporary file is deleted.
											File tmpFile = new File(tmpFilePath);
											if (tmpFile.exists()) {
												inFilePath = tmpFilePath;
											}

											((TheApp)getApplication()).writeExifTagWithExifInfo(mEosItem, inFilePath, dstFilePath);

											tmpFile.delete();
										}
									}
								}

								// A cancel during post-processing still turns the result into 19.
								if(mfCancel || isCancelled()){
									err = 19;//during cancel canceld!!
								}

								if(err == 0){
									// Only saved downloads are scanned, typed as video/mp4 or
									// image/jpeg by name, and marked as downloaded, which shows
									// the download badge in the panel.
									if(mnOperation == EXECUTE_DOWNLOAD){
										//メディアスキャンに登録
										if(isMp4(dstFilePath)){
											String[] mediaPath = new String[1];
											mediaPath[0] = dstFilePath;
											String[] mediaType = new String[1];
											mediaType[0] = "video/mp4";
											MediaScannerConnection.scanFile(PictureViewActivity.this, mediaPath , mediaType, null);
										} else {
											String[] mediaPath = new String[1];
											mediaPath[0] = dstFilePath;
											String[] mediaType = new String[1];
											mediaType[0] = "image/jpeg";
											MediaScannerConnection.scanFile(PictureViewActivity.this, mediaPath , mediaType, null);
										}

			
										//Add DownLoaded Directory.
										AdditionalItemParameter param = ((TheApp)getApplication()).getItemParam(mEosItem);
										if(param != null){
											param.setDownloadStatus(AdditionalItemParameter.SW_PARAM_ON);
											((TheApp)getApplication()).setDownloaded(mEosItem.getItemID());
										}								
									}
								}else{

									// A failed save deletes whatever was written at the
									// destination path.
									String strPath = new String(dstFilePath);
									File tmpFile = new File(strPath);

									tmpFile.delete();
								}
							}
						}
					}

					if (err == 0) {

						// Mode 3 shows the count as 1/1; the 500 ms pause keeps the finished state
						// visible before the dialog closes.
						setXferProgress(3, 0, mEosItem);
						strUrl = dstFilePath;

						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {}

					}else{

						// A failed MP4 save also removes its destination file.
						if(isMp4(mEosItem.getItemName()) && dstFilePath != null){
							String strPath = new String(dstFilePath);
							File tmpFile = new File(strPath);

							tmpFile.delete();
						}

						strUrl = null;
					}
					mError = err;
				}
			}
			return strUrl;

		}

		/**
		 * Runs on the UI thread: closes the dialogs, which unlocks the camera, clears the busy
		 * flag, refreshes the panel or starts the mail chooser, reports mError, and asks for the
		 * current image again.
		 */
		@Override
		protected void onPostExecute(final String istrFileUrl) {

			cleanupResource();

			mfAsyncLinkOperation = false;
			
			if(mnOperation == EXECUTE_DOWNLOAD) {

				UpdateInformationPanel();

			} else if (mnOperation == EXECUTE_MAIL_ATTACH) {

				if(istrFileUrl != null) {
					try {
						mIsTransAnotherActivity = true;
						// Marks the screen as left before starting the mail app, so onPause runs
						// deinit.
						Intent mailIntent = new Intent(android.content.Intent.ACTION_SEND);
						mailIntent.setType("image/jpeg");
						mailIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(new File(istrFileUrl)));
						startActivity(mailIntent);
					} catch (ActivityNotFoundException errMail) {
						mError = 25;
					}
				}
			}

			// In the foreground each code gets an alert, otherwise a toast where one exists; codes
			// 19, 24 and any unlisted code show nothing. Success may also show the geotag-failure
			// alert.
			switch (mError) {
				case 0:
					if (mnOperation == EXECUTE_DOWNLOAD){
						TheApp.displayAlertDialog4DeleteGeoTagFailure(PictureViewActivity.this, 1);
						if(!TheApp.isForeground()){
							showToast(getResources().getString(R.string.Message_UIAlert_SaveImageSucceeded));
						}
					}
					break;
				case 20:
					if(TheApp.isForeground()){
						TheApp.displayAlertDialog(PictureViewActivity.this, 10);
					}else{
						showToast(getResources().getString(R.string.msg_cannot_writefile));
					}

					break;
				case 22:
					if(TheApp.isForeground()){
						TheApp.displayAlertDialog(PictureViewActivity.this, 8);
					}else{
						showToast(getResources().getString(R.string.Message_UIAlert_NoStorage));
					}
					break;
				case 25:
					if(TheApp.isForeground()){
						TheApp.displayAlertDialog(PictureViewActivity.this, 25);
					}
					break;
				case 29:
					if(TheApp.isForeground()){
						TheApp.displayAlertDialog(PictureViewActivity.this, 4);
					}else{
						showToast(getResources().getString(R.string.Message_UIAlert_LockedCard));
					}
					break;
				case 30:
					if(TheApp.isForeground()){
						TheApp.displayAlertDialog(PictureViewActivity.this, 31);
					}else{
						showToast(getResources().getString(R.string.Message_UIAlert_NotEnoughCard));
					}
					break;
				default:
					break;
			}
			mCountDownLatch.countDown();
			// Clearing the field lets the download button start a new operation; the following
			// request reloads the current page.
			mAsyncLinkOperation = null;

			//表示中の画像を再要求する
			request(mnPictureIndex, 1);
		}

		/**
		 * A cancelled task skips onPostExecute, so the flags are cleared here; deinit dismisses
		 * the dialogs.
		 */
		@Override
		protected void onCancelled() {
			mCountDownLatch.countDown();
			mAsyncLinkOperation = null;
			mfAsyncLinkOperation = false;
			super.onCancelled();
		}

		/**
		 * Both dialogs are optional, and each is dismissed and cleared only if present.
		 */
		public void cleanupResource() {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}

			if (waitDialog != null) {
				waitDialog.dismiss();
				waitDialog = null;
			}
		}
	}
	
	int getEosItemSupportStatus3(EOSItem eosItem){

		// When not transcoding, an item with no thumbnail and a support value other than 2 has its
		// thumbnail requested under cancelObject before the support value is read.
		if((mIsTranscodeObject == false) &&
				(eosItem.getThumbnailPath() == null)
				&&(eosItem.getItemSupport() != 2)){

			//Thumbnailのダウンロード
			if(((TheApp)getApplication()).isCameraConnected()){

				synchronized(cancelObject){
					EOSCore.getInstance().getConnectedCamera().downloadThumbnail(eosItem, true, null);
				}
			}
		}
		return eosItem.getItemSupport();
	}

	/********************/
	//	実ファイルコピー
	/********************/
	public int copyFile(EOSItem srcEosItem, File srcPath, File destPath) {
		// mfCancel is the cancel check for the copy, so the cancel button can stop it.
		int err = ((TheApp)getApplication()).copyFile(srcEosItem, srcPath, destPath,
				new TheApp.copyFileIF() {
					@Override
					public boolean isCancel() {
						return mfCancel;
					}
				});

		return err;
	}

	boolean isMp4(String strFilePath) {

		// Case-insensitive match of ".mp4" anywhere in the string, e.g. MVI_0001.MP4 and also
		// a.mp4.bak.
		return strFilePath.matches(".*\\.[mM][pP]4.*") ;
	}

	boolean isAvi(String strFilePath) {

		return strFilePath.matches(".*\\.[aA][vV][iI].*") ;
	}

	boolean isJpeg(String strFilePath) {

		return strFilePath.matches(".*\\.[jJ][pP][gG].*");
	}
	
	boolean isRaw(String strFilePath) {

		// Only .CR2 counts as RAW here; .CRW is matched separately by isCrw.
		return strFilePath.matches(".*\\.[cC][rR]2.*");
	}
	boolean isCrw(String strFilePath) {

		return strFilePath.matches(".*\\.[cC][rR][wW].*");
	}
	boolean isMov(String strFilePath) {

		return strFilePath.matches(".*\\.[mM][oO][vV].*");
	}

	/**
	 *  タイトルの現在位置を更新する
	 */
	private void updateTitleText4DispPosition()
	{
		// Shows the position as one-based index over count, e.g. index 2 of 10 gives "3 / 10", and
		// an empty list gives a blank title.
		String strTitle;
		int nCount = mPictureList.size();
		if (nCount <= 0) {
			strTitle = "";
		} else {
			strTitle = String.format("%d / %d", mnPictureIndex + 1, nCount);
		}
		((TextView)findViewById(R.id.textTitle)).setText(strTitle);
	}

	
	/**
	 * Posted to the UI thread; updates the bar and title only while the rate bar is visible, and
	 * is ignored when no progress dialog exists.
	 */
	void setProgressXferRate(final int inProgress) {
		if (progressDialog != null && mProgressXferRate != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mProgressXferRate.getVisibility() == View.VISIBLE) {
						((TextView) progressDialog.findViewById(R.id.text_title)).setText(
								getResources().getString(R.string.PushImage_UILabel_SaveImageOnNow));
						mProgressXferRate.setProgress(inProgress);
					}
				}
			});
		}
	}

	/************************************************************************
	 * 	ダウンロード進捗表示の更新
	 ************************************************************************/
	void setXferProgress(final int mode, final int itemIndex,
			final EOSItem eosItem) {
		// Returns at once without a progress dialog or its count bar.
		if (progressDialog == null) {
			return;
		}

		if (progressDialog.findViewById(R.id.progress_xfer_count) == null) {
			return;
		}

		final Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// Mode 1 also shows the item's thumbnail. With index 0 and max 1: mode 0 and 1
				// give "0/1" with both bars at 0, mode 2 sets the secondary bar to 1, and mode 3
				// gives "1/1" with both bars at 1.
				if (mode == 1) {
					Bitmap bmpThumb = ((TheApp)getApplication()).getItemThumbnail(eosItem);
					if(bmpThumb != null){
						((ImageView)progressDialog.findViewById(R.id.imageView)).setImageBitmap(bmpThumb);
					}
				}
				
				((TextView) progressDialog.findViewById(R.id.text_progress)).setText(
						String.format("%d/%d", (mode == 3) ? itemIndex + 1 : itemIndex, mProgressXferCount.getMax()));

				mProgressXferCount.setProgress((mode == 3) ?
						itemIndex + 1 : itemIndex);

				mProgressXferCount.setSecondaryProgress((mode >= 2) ?
						itemIndex + 1 : itemIndex);

				setDownloadDialogLayout();
			}
		};

		mHandler.post(runnable);
	}

	/*************************************************************************
	 * Toast表示
	 *************************************************************************/
	private void showToast(final String msg) {

		mHandler.post(new Runnable() {
			@Override
			public void run() {
				EOSCamera camera = EOSCore.getInstance().getConnectedCamera();

				// Skipped when the camera has disconnected by the time the post runs.
				if( camera == null ||  ! camera.isConnected() ) return;

				ToastUtil.showToast(PictureViewActivity.this, msg, Toast.LENGTH_LONG, true);
			}
		});
	}


	/*****************************************************************
	 * トランスコード進捗更新
	 *****************************************************************/
	void setTranscodeProgressXferRate(final int inProgress, final EOSItem motoEosItem){
		// The transcode fills the first half of the bar, e.g. 60 percent shows as 30, and the
		// download in downloadEosCamera fills the rest.
		if (progressDialog != null && mProgressXferRate != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Bitmap bmpThumb = ((TheApp)getApplication()).getItemThumbnail(motoEosItem);
					if(bmpThumb != null){
						((ImageView)progressDialog.findViewById(R.id.imageView)).setImageBitmap(bmpThumb);
					}
					if (mProgressXferRate.getVisibility() == View.VISIBLE) {
						((TextView) progressDialog.findViewById(R.id.text_title)).setText(
								getResources().getString(R.string.Common_UILabel_TranscodeOnNow));
						((TextView) progressDialog.findViewById(R.id.text_progress)).setText(
								String.format("%d/%d", 1, mProgressXferCount.getMax()));
						mProgressXferRate.setProgress(inProgress/2);
					}
				}
			});
		}
	}


	/**
	 * New requests go to the front so the latest page is served first, and duplicates are dropped:
	 * [A, B] plus C gives [C, A, B], and adding A again leaves it unchanged.
	 */
	void addDownloadThumbnailList(EOSItem eosItem){
		synchronized(mDownloadThumbnailList){
			if(mDownloadThumbnailList.indexOf(eosItem) == -1){
				mDownloadThumbnailList.add(0, eosItem);
			}
		}
	}

	/**
	 * Starts the thumbnail worker. It takes the front item, requests a thumbnail only if none
	 * exists and none is being downloaded, puts the item back on a busy error, refreshes the slide
	 * view on other errors, and polls every 1 ms while the queue is empty.
	 */
	void createDownloadThumbnailThread(){

		mDownloadThumbnailList.clear();

		mfDownloadThumbnailThread = true;
		mDownloadThumbnailThread = new Thread(new Runnable() {
			@Override
			public void run() {
				while(mfDownloadThumbnailThread){
					if(mDownloadThumbnailList.size() > 0){
						final EOSItem eosItem;
						synchronized(mDownloadThumbnailList){
							eosItem = mDownloadThumbnailList.isEmpty() ? null : mDownloadThumbnailList.get(0);

							if(!mDownloadThumbnailList.isEmpty()){
								mDownloadThumbnailList.remove(0);
							}
						}

						if(eosItem != null){

							if(EOSCore.getInstance().getConnectedCamera() != null){
								if(eosItem.getThumbnailPath() == null &&
										eosItem.getDownloadStateThumbnail() ==
										EOSItem.DownloadState.EOS_DOWNLOAD_STATE_NONE){

									EOSError eosError;

									synchronized(cancelObject){
										eosError = EOSCore.getInstance().getConnectedCamera().
												downloadThumbnail(eosItem, false, new EOSCamera.EOSCompleteOperation(){
											@Override
											public void handleComplete(EOSError error) {
												if(error.getErrorID() == EOSError.EOS_ERR_DEVICE_BUSY){
													//ビジーの場合は再度キューに積む
													addDownloadThumbnailList(eosItem);
												} else if (error.getErrorID() != EOSError.EOS_ERR_OK) {
													mSlideView.notifyDataSetChanged();
												}
											}
										});
									}
									if(eosError.getErrorID() == EOSError.EOS_ERR_DEVICE_BUSY){
										addDownloadThumbnailList(eosItem);
									}else if (eosError.getErrorID() != EOSError.EOS_ERR_OK){
										mSlideView.notifyDataSetChanged();
									}
								}
							}
						}
					}else{
						try
						{
							Thread.sleep(1);
						}catch(Exception e)
						{
						}
					}
				}
			}
		});
		mDownloadThumbnailThread.start();
		// Priority 4 sits just below the normal priority of 5, so the UI thread is favoured.
		mDownloadThumbnailThread.setPriority(4);
	}

	/**
	 * Clears the queue and the flag; the worker ends when it next reads the flag, and this method
	 * returns without waiting for it.
	 */
	void joinDownloadThumbnailThread(){

		mDownloadThumbnailList.clear();
		mfDownloadThumbnailThread = false;
		mDownloadThumbnailThread = null;
	}

 	private void setDownloadDialogLayout() {		
		if(progressDialog != null){

			// Width -1 is MATCH_PARENT, so the cancel button's bar spans the dialog width.
			Button btn = progressDialog.getButton(AlertDialog.BUTTON_NEGATIVE);		  
			View parent = (View)btn.getParent(); 
			ViewGroup.LayoutParams params = parent.getLayoutParams(); 
			params.width = -1; 
			parent.setLayoutParams(params);
		}
	}

 	//レーティングバーの変動 
 	class RatingChangeListener implements RatingBar.OnRatingBarChangeListener	{

		@Override
		public void onRatingChanged(RatingBar inRatingBar, float rating, boolean fromUser) {
			// Also fires when UpdateInformationPanel sets the bar programmatically;
			// updateItemRating skips the write when the value already matches.
			updateItemRating((int)inRatingBar.getRating());			
		}
	}
 
 	//レーティングバーのタッチイベント 
	class RatingTouchListener implements View.OnTouchListener {		
		/**
		 * Shows one "not supported" alert for unsupported, other-camera or no-rating items; the
		 * return value consumes touches only while that alert is open, so a supported item's bar
		 * handles touches normally.
		 */
		public boolean onTouch(View v, MotionEvent e) { 
			int messageID = 0;	
			
			EOSItem eosItem = mPictureList.get(mnPictureIndex);
			if ((((TheApp)getApplication()).getEosItemSupportStatus(eosItem) != 1)
				|| (eosItem.getIsOtherCamera())) {	
				messageID = R.string.Message_UIAlert_SelectedImageNotSupported;
			} else if(!EOSCore.getInstance().getConnectedCamera().getIsSupportSetRating()) {
				messageID = R.string.Message_UIAlert_SelectedImageNotSupported;
			}

			if (messageID != 0) {
				//アラート表示中ではない場合
				if(!mIsDuringAlertDisplayOnRatingBar) {
					mIsDuringAlertDisplayOnRatingBar = true;
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(PictureViewActivity.this);
					alertDialog.setMessage(messageID); 

					alertDialog.setPositiveButton(R.string.Common_AnyCtrl_OK, new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int whichButton) {

							//アラート表示していない
							mIsDuringAlertDisplayOnRatingBar = false;
						}
					});

					alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {			
						@Override
						public void onCancel(DialogInterface arg0) {
							//アラート表示していない
							mIsDuringAlertDisplayOnRatingBar = false;
						}
					});
					alertDialog.create();
					alertDialog.show();		
				}
			}

			//アラートとしてはイベントをキャンセル、レーティンバーとしては正常なイベントを処理しない
			return mIsDuringAlertDisplayOnRatingBar;
		} 
	};
	

	/**
	 * 
	 * リサイズダイアログを表示する
	 * 
	 */ 
	private void showResizeDialog() {

		try
		{
			if ( DEBUG ) Log.v(TAG, "showResizeDialog()");

			//既に表示している場合は何もしない
			if ((m_resizeDlg == null) || !m_resizeDlg.isShowing()) {
				//メッセージレイアウト生成
		    	LayoutInflater inflater = LayoutInflater.from(this);
		    	View inputView  = inflater.inflate(R.layout.resize_dialog, null);
		     
			    RadioGroup resizeGp = (RadioGroup)inputView.findViewById(R.id.resize);
			    RadioButton setResize = (RadioButton)inputView.findViewById(R.id.resize_setresize);
			    // The resize option is removed from the inflated layout, so it is not offered in
			    // this dialog.
			    resizeGp.removeView(setResize);
		     
				// The dialog info and manager are created once and reused on later clicks.
				if (m_resizeDlgInfo == null) {
					m_resizeDlgInfo = new ResizeDialogInfo4ER(this);

				}
				
				//インスタンスがなければ作成
				if (m_resizeDlg == null) {
					//リサイズダイアログ生成
			        m_resizeDlg = new ResizeDialogManager(m_resizeDlgInfo, 
			        	new ResizeDialogManager.DialogListener(){
							//ダイアログを開いた時
							@Override
							public void onOpenDialog() {
					 			if ( DEBUG ) Log.v(TAG, "DialogManager.onOpenDialog");
							}
			
							//ダイアログを閉じた時
							@Override
							public boolean onCloseDialog(ResizeDialogManager.DialogResult result) {
					 			if ( DEBUG ) Log.v(TAG, "ResizeDialogManager.onCloseDialog(result:" + result + ")");
			
					 			//OKの場合
					 			if(result == ResizeDialogManager.DialogResult.OK){

					 				// Choice 0 saves without resizing; the item's cached image is
					 				// deleted from the SDK cache first, then the download starts.
					 				final boolean fNoResizeSave = (m_resizeDlgInfo.getLastChoiceResize() == 0) ? true : false;
					 				
					 				if(fNoResizeSave){
					 					EOSCore.getInstance().getConnectedCamera().
					 						deleteCacheItem(mPictureList.get(mnPictureIndex), EOSCamera.EOSDeleteTarget.EOS_DELETE_TARGET_IMAGE);
					 				}
					 				mAsyncLinkOperation = new AsyncLinkOperation(EXECUTE_DOWNLOAD, mPictureList.get(mnPictureIndex), fNoResizeSave);
					 				mAsyncLinkOperation.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,(Void[])null);
					 			}
								return true;
							}
						}
			        );
				}
				
		        //リサイズダイアログ作成イベント
		        m_resizeDlg.create(this, inputView,
		                        null, //message				(text or null)
		                        null, //message				(view or null)
		                        R.string.Common_AnyCtrl_OK, 
		                        R.string.Common_AnyCtrl_Cancel, 
		                        true, true);
			}
		}catch(Exception e){
			e.printStackTrace();

			if(DEBUG){
				Log.e(TAG, "showResizeDialog exception message=" + e.getLocalizedMessage());
			}
		}
	}
	
	private void showTranscodeDialog() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// The "TranscordNodisplay" preference, set by ticking the checkbox and pressing OK, skips
		// the quality notice on later saves.
		boolean hasTranscordObject = sp.getBoolean("TranscordNodisplay", false);
		if (hasTranscordObject == false) {
			LayoutInflater inflater = LayoutInflater.from(this);
			View dlgView = inflater.inflate(R.layout.nodisplay_dialog, null);
			final CheckBox check = (CheckBox) dlgView.findViewById(R.id.check);
			//ダイアログ選択時のリスナー
			DialogManager.DialogListener dlgListener = new DialogManager.DialogListener() {
				@Override
				public void onOpenDialog() {
				}

				@Override
				public boolean onCloseDialog(DialogManager.DialogResult result) {
					//OKの場合
					if (result == DialogManager.DialogResult.OK) {
						// Only OK starts the download; cancel closes the notice without saving.
						if (check.isChecked() == true) {
							SharedPreferences sp = PreferenceManager
									.getDefaultSharedPreferences(getApplicationContext());
							SharedPreferences.Editor editor = sp.edit();
							editor.putBoolean("TranscordNodisplay", true);
							editor.commit();
						}
						boolean fNoResizeSave = ThumbViewSettingActivity.isResize(0, getApplicationContext());

						mAsyncLinkOperation = new AsyncLinkOperation(EXECUTE_DOWNLOAD, mPictureList.get(mnPictureIndex), fNoResizeSave);

						mAsyncLinkOperation.executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
					}
					return true;
				}
			};
			String strMsg = getString(R.string.Message_UIAlert_TranscodedMovieQualityDegraded);
			DialogManager transcordMessage = new DialogManager(dlgListener);

			TextView text = (TextView) dlgView.findViewById(R.id.text);
			text.setText(strMsg);
			transcordMessage
					.create(this, dlgView, null, null, R.string.Common_AnyCtrl_OK,
							R.string.Common_AnyCtrl_Cancel, true);
		}
		else {
			boolean fNoResizeSave = ThumbViewSettingActivity.isResize(0, getApplicationContext());
			mAsyncLinkOperation = new AsyncLinkOperation(EXECUTE_DOWNLOAD, mPictureList.get(mnPictureIndex), fNoResizeSave);
			mAsyncLinkOperation.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,(Void[])null);

		}


	}
	
}
