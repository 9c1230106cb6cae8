/*
 * Shows the items of one camera group, at most six, in a fixed grid, and lets the user select some
 * of them to delete on the camera or save to external storage. onResume rebuilds mPictureList
 * through isExistPictureList from the connected camera's item database. GroupItemLayout.setItem
 * then maps list positions 0 to 5 onto the six cell views and asks the camera for any thumbnails
 * or images it does not yet hold. Camera events reach handleEvent and queue items on
 * mItemDecodeList; a background thread started in init decodes them into per-item
 * AdditionalItemParameter bitmaps and posts a redraw through mHandler. Saving and deleting run as
 * AsyncTasks that lock the camera and raise mfAsyncLinkOperation, which pauses drawing and
 * database reloads, and executePostProcessing restores buttons, counts and selection mode. init
 * runs on the first onResume after onCreate or deinit, and deinit runs from onPause only when
 * mIsTransAnotherActivity says the activity is leaving.
 */
package jp.co.fenrovex.ic.eos.eosremote;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.NinePatchDrawable;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.fenrovex.eos.EOSStorageInfo;
import com.fenrovex.eos.CommandHandler;
import com.fenrovex.eos.DirectoryEntries;
import com.fenrovex.eos.FolderGroup;
import com.fenrovex.eos.ListBuffer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.List;
import java.util.TimeZone;

import jp.co.fenrovex.ic.camcomapp.share.dialog.DialogManager;
import jp.co.fenrovex.ic.camcomapp.share.dialog.ResizeDialogManager;
import jp.co.fenrovex.ic.camcomapp.share.permission.UserPermission;
import jp.co.fenrovex.ic.camcomapp.share.util.LocaleUtil;
import jp.co.fenrovex.ic.camcomapp.share.util.ToastUtil;
import jp.co.fenrovex.ic.camcomapp.share.view.FileterLayout;
import jp.co.fenrovex.ic.eos.eosremote.ipl_util.IPLUtil;

public class ThumbGroupActivity extends Activity
		implements EOSEventListener
{
	/**
	 * Wait dialog shown in onResume while the camera builds its item database, and dismissed by
	 * handleEvent on the init-complete or target-changed event, or by deinit. Being static, one
	 * field is shared by every instance of this activity, and the null check in onResume keeps a
	 * second dialog from stacking on one already showing.
	 */
	private static Dialog mWaitDialog;
	private static boolean				DEBUG			= false;
	private static String				TAG				= "ThumbGroupActivity";

	/**
	 * Dialog id passed to showDialog through myShowDialog and built in onCreateDialog; deinit
	 * removes it so a stale confirmation does not outlive the activity's resources.
	 */
	static final int					DIALOG_CONFIRM_DELETE	=  2;

	/**
	 * Android requires keys for View.setTag(int, Object) to be resource ids, so both keys come
	 * from integer resources. POS_KEY holds each cell frame's position 0 to 5 and is set in
	 * onResume and read in onClickImage.
	 */
	private static final int			POS_KEY			= R.integer.TAG_KEY_GROUP_POS;
	/**
	 * Key under which onDraw stores the EOSItem shown in a cell's wrap layout, so setIcon can find
	 * the item from the view alone.
	 */
	private static final int			ITEM_KEY		= R.integer.TAG_KEY_GROUP_ITEM;

	/**
	 * Number of grid cells; it must match the six-element m_ImageList and m_FilterList arrays and
	 * the six group_wrap views in the layout. The decode thread also uses it as the batch size at
	 * which pending items are sent to requestDownloadImage.
	 */
	private static int GROUP_COUNT_MAX	= 6;

	/**
	 * Column count from getRowItemCount, stored by setMultiViewLayoutParams; getEOSItem multiplies
	 * it by the group index, onConfigurationChanged compares it with a fresh count to decide
	 * whether to relayout, and clearItem resets entries only when it is nonzero.
	 */
	int mnRowItemCount;

	/**
	 * Length in pixels of a thumbnail frame's longer side, read from the
	 * ER_Group_Grid_Thumbnail_Size dimension; onDraw scales the shorter side from it to keep each
	 * bitmap's aspect ratio.
	 */
	int mnItemSize;

	private GroupItemLayout mGroupItemLayout;

	private DialogManager mDialogManager;

	/**
	 * Set when the settings activity is launched; while it is true clickedMultiMenu ignores every
	 * tap, and onResume clears it and closes the menu filter on return.
	 */
	private boolean						m_bTransision2SettingActivity;

	private FileterLayout					m_filter4Menu;

	private View						m_view4MenuBtn;

	private View						m_view4NaviMenu;

	/**
	 * Lock shared by GroupItemLayout.setItem and onDraw so a redraw never reads mGroupItemEntry
	 * while it is being refilled.
	 */
	Object								drawLock						= new Object();

	/**
	 * When true, downloads skip camera-side resizing; onResume loads it from the settings query
	 * isResize(0, ...), the resize dialog overwrites it with the user's choice, and the download
	 * task's constructor drops cached images while it and the resize-select setting are both on.
	 */
	private boolean mfNoResizeSave;

	/*** 移動する前のIDを保持する変数 ***/
	private int mnRequestIndex;

	/**
	 * Created on first use in showResizeDialog and kept so onCloseDialog can read the last resize
	 * choice.
	 */
	private ResizeDialogInfo4ER       m_resizeDlgInfo;

	/**
	 * Text size and padding captured by saveButtonParams and put back by restoreButtonParams;
	 * setBackgroundResource can replace a view's padding with the new drawable's, so every
	 * background swap below is bracketed by this pair.
	 */
	private float					  m_fTextPxSize4Btn;
	private Rect                      m_rectSavePadding4Btn = new Rect();
	private Context mContext;
	private Handler mHandler			= null;
	/**
	 * Items of the group being shown, in database order; rebuilt by isExistPictureList and read by
	 * the grid, the decode thread, both AsyncTasks and backToThumbViewActivity, and the delete
	 * task removes each item it deletes.
	 */
	List<EOSItem>						mPictureList;
	private int							mnGroupId;
	/**
	 * Index in the flat sorted item list at which isExistPictureList found the target item, or 0
	 * when none was found.
	 */
	Integer								mnPictureIndex;
	/**
	 * List display type; onResume forces 1, and getRowItemCount reduces a phone to one column only
	 * when this is 0.
	 */
	int									mnDispListType					= 1;
	int									mnDispListLayout				= 0;
	/**
	 * 0 is normal browsing, 1 is entered by the delete button and 2 by the download button; a
	 * launching intent may also set a positive value, which turns on select-only mode.
	 */
	int									mnShareMode						= 0;									// 共有モード
	int									mnShareCount					= 0;									// 選択数
	/**
	 * True after onCreate and after deinit; onResume calls init and clears it, so init runs once
	 * per create or deinit cycle.
	 */
	private boolean						mIsCreateNow;
	/**
	 * Set before this activity finishes or starts another one. onPause runs deinit only when it is
	 * set and then clears it, and handleEvent drops every camera event while it is true.
	 */
	private boolean						mIsTransAnotherActivity;
	int									mnSingleChoiceItems;

	/**
	 * True from a save or delete task's constructor until its executePostProcessing; while true
	 * onDraw draws nothing and handleEvent ignores database-change events.
	 */
	Boolean								mfAsyncLinkOperation			= false;
	int									mThumbListPosition;
	int									mThumbListOffset;
	/**
	 * Makes backToThumbViewActivity finish the activity and set its result at most once, even if
	 * back is pressed again before the activity goes away.
	 */
	private boolean						mIsAlreadyFinish;
	/**
	 * Set when the launching intent carries a positive ThumbViewShareMode; selection is then kept
	 * by layoutShareMode, the action buttons stay hidden, and back returns the selection to the
	 * caller instead of leaving selection mode.
	 */
	private boolean mIsSelectOnlyMode;
	/**
	 * Decode worker started in init and joined in deinit after mfItemRegistLoop is cleared.
	 */
	private Thread mItemDecodeThread;

	/**
	 * Joined and cleared in deinit when non-null.
	 */
	private Thread mItemRegistThread;

	/**
	 * Volatile so the decode thread sees the false written by deinit on the UI thread and leaves
	 * its loop.
	 */
	private volatile boolean mfItemRegistLoop;

	/**
	 * Resize choice dialog manager, built once in showResizeDialog and dismissed and dropped in
	 * deinit.
	 */
	private ResizeDialogManager m_resizeDlg		= null;

	/**
	 * Back button in the toolbar; in select-only mode this also hands the selection count back to
	 * the caller.
	 */
	private View.OnClickListener mReturnBackListener = new View.OnClickListener () {
		public void onClick ( View view )
		{
			//	アクティビティを終了
			backToThumbViewActivity ();
		}
	};

	/**
	 * Enters save mode 2 only when storage write permission is granted and external storage is
	 * writable with space left; each failed check shows its own alert and drops the mode back to
	 * 0. layoutShareMode runs either way, and outside select-only mode it also clears any previous
	 * selection.
	 */
	private View.OnClickListener mDownloadListener = new View.OnClickListener () {
        public void onClick ( View view )
        {
			//権限をチェックしてなければ処理をしない
			if (!UserPermission.hasStorageWritePermission(mContext)) {
				//権限がない場合は処理をしない
				mHandler.post(new Runnable() {
					public void run() {
						if(DEBUG) {
							ToastUtil.showToast(mContext,
									"Storage Write Permission がありません！！[ThumbGroupActivity]",
									Toast.LENGTH_SHORT, false);
						}
					}
				});
			}
			else {
				mnShareMode = 2;
				boolean doEnterSelectedMode = true;
				// isExternalStorageAvailableSizeOverRequiredSize(0L) is asked with a zero
				// requirement, so this pass checks only that some space exists; downloadItem
				// repeats the same check before each item.
				if (((TheApp)getApplication ()).isExternalStorageWritable ()) {
					//	外部ストレージ有効
					if (!((TheApp)getApplication ()).isExternalStorageAvailableSizeOverRequiredSize (0L)) {
						//	外部ストレージが足りない
						doEnterSelectedMode = false;
						TheApp.displayAlertDialog ( ThumbGroupActivity.this, 8 );
					}
				} else {
					//	外部ストレージ無効
					doEnterSelectedMode = false;
					TheApp.displayAlertDialog ( ThumbGroupActivity.this, 7 );
				}
				if ( !doEnterSelectedMode ) {
					// Error
					mnShareMode = 0;
				}
				//	レイアウト変更
				layoutShareMode ();
			}
         }
    };

	/**
	 * Enters delete mode 1 unless the storage is write-protected, the connected camera reports a
	 * nonzero limited-display mode, or its ctg file state is 1; the first of these that holds
	 * shows its alert and drops the mode back to 0.
	 */
	private View.OnClickListener mDeleteListener = new View.OnClickListener () {
        public void onClick ( View view )
        {
			mnShareMode = 1;
			if ( mnShareMode == 1 ) {
				boolean doEnterDeleteMode = true;
				if (((TheApp)getApplication ()).isStorageWriteProtected ()) {
					//	書込み禁止
					doEnterDeleteMode = false;
					TheApp.displayAlertDialog ( ThumbGroupActivity.this, 4 );
				} else if ( EOSCore.getInstance().getConnectedCamera() != null &&
							EOSCore.getInstance().getConnectedCamera().getShowLimitedMode () != 0 ) {
					//	制限表示モード中のアラート表示
					doEnterDeleteMode = false;
					TheApp.displayAlertDialog ( ThumbGroupActivity.this, 5 );
				} else if ( EOSCore.getInstance().getConnectedCamera() != null &&
						EOSCore.getInstance().getConnectedCamera().getCtgFileState() == 1 ) {
					//	ファイル追加ができないアラート表示
					doEnterDeleteMode = false;
					TheApp.displayAlertDialog ( ThumbGroupActivity.this, 9 );
				}

				if ( !doEnterDeleteMode ) {
					//Error
					mnShareMode = 0;
				}
			}
			//	レイアウト変更
			layoutShareMode ();
		}
	};

	private View.OnClickListener mCancelSelectModeListener = new View.OnClickListener() {
		public void onClick ( View view )
		{
			//	共有モード初期化
			mnShareMode = 0;

			//	レイアウト変更
			layoutShareMode ();
		}
	};

	/**
	 * Starts a delete run only when something is selected, no confirmation dialog is showing and
	 * no earlier delete task is still unfinished. The thread pool executor lets this task run
	 * beside other AsyncTasks instead of queueing behind them on the default serial executor.
	 */
	private View.OnClickListener mDeleteImageListener = new View.OnClickListener() {
		public void onClick ( View view )
		{
			if (mnShareCount > 0 ) {
				if ( mAlertDialog == null || !mAlertDialog.isShowing() ) {
					if ( mDeleteTask == null || mDeleteTask.getStatus() == AsyncTask.Status.FINISHED ) {
						mDeleteTask = new AsyncDeleteOperation();
						mDeleteTask.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null );
					}
				}
			}
		}
	};

	/**
	 * Starts a save run for the selected items after the storage checks, refusing while an earlier
	 * save task is still unfinished.
	 */
	private View.OnClickListener	mSaveToListener		= new View.OnClickListener()
	{
		public void onClick(View view)
		{
			if (mnShareCount > 0) {
				boolean canSave = true;

				if (((TheApp) getApplication()).isExternalStorageWritable()) {
					//	外部ストレージ有効
					if (!((TheApp)getApplication ()).isExternalStorageAvailableSizeOverRequiredSize (0L)) {
						//	外部ストレージが足りない
						canSave = false;
						TheApp.displayAlertDialog ( ThumbGroupActivity.this, 8 );
					} else {
						//	保存処理中は受け付けない
						if (mSaveToTask != null && mSaveToTask.getStatus() != AsyncTask.Status.FINISHED) {
							canSave = false;
						}
					}
				} else {
					//	外部ストレージ無効
					canSave = false;
					TheApp.displayAlertDialog ( ThumbGroupActivity.this, 7 );
				}

				if (canSave) {
					// Scans the group for a selected still that is not a CR2 file, since only such
					// items can be offered a resize choice.
					boolean isExistResizePicture = false;
					if (EOSCore.getInstance().getConnectedCamera() != null &&
							EOSCore.getInstance().getConnectedCamera().isConnected()) {
						for ( EOSItem eosItem : mPictureList ) {
							if (eosItem.getItemType() == EOSItem.ItemType.EOS_ITEM_TYPE_STILL &&
									!isRaw(eosItem.getItemName())) {
								//	セレクトチェック
								AdditionalItemParameter param = ((TheApp) getApplication()).getItemParam(eosItem);
								if (param != null && param.getSelect() == AdditionalItemParameter.SW_PARAM_ON) {
									isExistResizePicture = true;
								}
							}
						}
					}

					// The -1 query is read here as the resize-select setting; when it is on and a
					// resizable still is selected, the save starts from the dialog's OK button
					// instead of directly.
					boolean fResizeSelectMode = ThumbViewSettingActivity.isResize(-1, getApplicationContext());

					if ( fResizeSelectMode && isExistResizePicture ) {
						if ( m_resizeDlg == null || !m_resizeDlg.isShowing() ) 
						{
							// ダイアログ表示
							showResizeDialog();
						}
					} else {
						mSaveToTask = new AsyncDownloadOperation();
						mSaveToTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null );
					}
				}
			}
		}
	};

	/**
	 * Items whose thumbnails have arrived, in arrival order; once it holds GROUP_COUNT_MAX items
	 * the decode thread asks for full images of all of them and empties it.
	 */
	private List<EOSItem> mnGroupPictureList = new ArrayList<EOSItem>();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		String strDbgHeader = "";
		// Builds the layout, wires the toolbar and action buttons, and reads the launching mode;
		// camera access waits for onResume, which also fills the cell arrays.
		super.onCreate(savedInstanceState);
		if (ER4CC.isDEBUG())
		{
			strDbgHeader = "ThumbViewActivity#onCreate()|";
			String strLog = "start";
			ER4CC.putLogCat(String.format("%s %s\n", strDbgHeader, strLog));
		}

		setContentView(R.layout.erthumbgrouptop);

		// Must run before isTabletDevice is asked, here and in getRowItemCount and
		// DecodeResizeImage.
		loadTabletJudgmentData();

		if ( !MyUtilLib.isTabletDevice() ) {
			setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
		}

		// The inflated grid frame goes inside GroupItemLayout so that its onDraw drives the six
		// cells; this call runs before onResume fills m_FilterList, so it only stores the column
		// count and item size.
		LinearLayout layout1 = (LinearLayout) findViewById(R.id.group_item_layout);
		mGroupItemLayout = new GroupItemLayout(this);
		mGroupItemLayout.setBackgroundColor(getResources().getColor(R.color.CommonBackground));

		LayoutInflater inflater = getLayoutInflater();
		FrameLayout root = new FrameLayout(this);
		FrameLayout frame = (FrameLayout)inflater.inflate(R.layout.group_plane_view, root, true);
		mGroupItemLayout.addView(frame, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		layout1.addView(mGroupItemLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		setMultiViewLayoutParams();

		mContext = this;

		mHandler			= new Handler();

		// Tag of the item the caller asked for; onPause puts it back into TheApp.mnPictureTag when
		// no other tag replaced it.
		mnRequestIndex = ((TheApp)getApplication ()).mnPictureTag;

		// Hardware acceleration is requested only above API level 10.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
		{
			// ハードウェアアクセラレーションを有効にする
			getWindow ().setFlags ( WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED );
		}

		((ImageButton)findViewById (R.id.btn_return_back )).setOnClickListener(mReturnBackListener );
		((ImageButton)findViewById (R.id.btn_download )).setOnClickListener(mDownloadListener);
		((ImageButton)findViewById (R.id.btn_delete )).setOnClickListener(mDeleteListener );

		((Button)findViewById (R.id.btn_thumb_cancel )).setOnClickListener(mCancelSelectModeListener );
		((Button)findViewById (R.id.btn_thumb_delete )).setOnClickListener(mDeleteImageListener );
		((Button)findViewById (R.id.btn_thumb_download )).setOnClickListener(mSaveToListener );

		initMenu ();

		if (ER4CC.isDEBUG())
		{
			String strLog = "ok";
			ER4CC.putLogCat(String.format("%s %s\n", strDbgHeader, strLog));
		}

		if (ER4CC.isDEBUG())
		{
			String strLog = "end";
			ER4CC.putLogCat(String.format("%s %s\n", strDbgHeader, strLog));
		}

		// Set so the first onResume runs init.
		mIsCreateNow = true;

		Intent intent = getIntent();
		// The extra defaults to -1, so only a positive value enters select-only mode, taking its
		// starting count from the selections TheApp already holds; 0 or a missing extra gives
		// normal mode.
		mnShareMode = intent.getIntExtra( "ThumbViewShareMode", -1 );
		if (mnShareMode >= 0 && mnShareMode != 0) {
			mIsSelectOnlyMode = true;
			mnShareCount = ((TheApp)getApplication ()).GetParamSelectCount ();
			layoutShareMode ();
		} else {
			mIsSelectOnlyMode = false;
			mnShareMode = 0;
		}
	}

	/**
	 * Runs at most once; in select-only mode it counts selected items of the group and returns
	 * result code 102 with the mode, the first group item's tag and that count, then finishes.
	 */
	private void backToThumbViewActivity()
	{
		if (!mIsAlreadyFinish) {
			mIsAlreadyFinish = true;

			if (mIsSelectOnlyMode) {
				int nSelectedCount = 0;
				for (EOSItem item : mPictureList) {
					if (((TheApp)getApplication ()).getItemParam(item).getSelect() == AdditionalItemParameter.SW_PARAM_ON) {
						nSelectedCount++; // ONの場合
					}
				}

				//	親アイテムを取得
				EOSItem eosItem = mPictureList.get (0);

				// The caller gets the group's first item as GroupTopItemId, whichever item was
				// tapped.
				Intent intent = new Intent ();
				intent.putExtra ( "ThumbViewShareMode", mnShareMode );
				intent.putExtra( "GroupTopItemId", eosItem.getTag() );
				intent.putExtra( "GroupItemSelectedCount", nSelectedCount );
				setResult ( 102, intent );
			}

			mIsTransAnotherActivity = true;
			finish();
		}
	}

	/**
	 * Asks the camera for a full image or MPF of one item, or decodes one it already holds, but
	 * does nothing while a save or delete task exists or while the item already has a review
	 * bitmap.
	 */
	private void requestDownloadImage (EOSItem eosItem) {
		//	データベースになければダウンロードリクエストをだす
		EOSError eosError = null;
		boolean fReview = false;

		AdditionalItemParameter param = ((TheApp)getApplication ()).getItemParam(eosItem);

		if ((mDeleteTask == null) && (mSaveToTask == null) && (param.getBmpReview() == null)) {
			// Neither the image nor the MPF is downloaded yet: a JPEG on an MPF-capable camera
			// asks for the MPF, a JPEG the camera can resize asks for the resized image, and
			// others are left alone.
			if (eosItem.getDownloadStateImage() != EOSItem.DownloadState.EOS_DOWNLOAD_STATE_DONE &&
					eosItem.getDownloadStateMpf() != EOSItem.DownloadState.EOS_DOWNLOAD_STATE_DONE) {
				if (isJpeg(eosItem.getItemName ()) &&
						EOSCore.getInstance().getConnectedCamera().getIsSupportMPF()) {
					EOSCore.getInstance().getConnectedCamera().downloadMPF(eosItem, false,
							new EOSCamera.EOSCompleteOperation() {
								public void handleComplete(EOSError inError) {
									// Completion only triggers a redraw on error; a successful
									// download arrives as a DOWNLOAD_IMAGE or DOWNLOAD_MPF event
									// that handleEvent queues for decoding.
									if (inError.getErrorID() != EOSError.EOS_ERR_OK && mGroupItemLayout != null) {
										mGroupItemLayout.updateImage();
									}
								}
							}, null);
				} else if (fReview && eosError.getErrorID() == EOSError.EOS_ERR_OK) {
					eosError = EOSCore.getInstance().getConnectedCamera().downloadImage(eosItem, false, null,
							new EOSCamera.EOSCompleteOperation() {
								public void handleComplete(EOSError inError) {
									if (inError.getErrorID() != EOSError.EOS_ERR_OK && mGroupItemLayout != null) {
										mGroupItemLayout.updateImage();
									}
								}
							}, new EOSCamera.EOSProgressOperation() {
								public void handleProgress(int inProgress) {
								}
							});
				} else if (isJpeg(eosItem.getItemName()) && DownloadResizeInfo.getInstance().isResizableJpegByCamera(eosItem)) {
					eosError = EOSCore.getInstance().getConnectedCamera().downloadResizeImage(eosItem,
							new EOSCamera.EOSCompleteOperation() {
								public void handleComplete(EOSError inError) {
									if (inError.getErrorID() != EOSError.EOS_ERR_OK && mGroupItemLayout != null) {
										mGroupItemLayout.updateImage();
									}
								}
							});
					// A null result from downloadResizeImage falls back to an ordinary
					// downloadImage request for the same item.
					if (eosError == null) {
						EOSCore.getInstance().getConnectedCamera().downloadImage(eosItem, false, null,
								new EOSCamera.EOSCompleteOperation() {
									public void handleComplete(EOSError inError) {
										if (inError.getErrorID() != EOSError.EOS_ERR_OK && mGroupItemLayout != null) {
											mGroupItemLayout.updateImage();
										}
									}
								}, new EOSCamera.EOSProgressOperation() {
									public void handleProgress(int inProgress) {
									}
								});
					}
				}

			} else if (mPictureList.contains(eosItem)) {
				//	検出されたアイテムが対象か調べる
				Boolean isExist = false;
				// Matches by tag as well, so only items of the group being shown get a decoded
				// bitmap kept in memory.
				for(EOSItem item: mPictureList) {
					if (item.getTag() == eosItem.getTag()) {
						isExist = true;
						break;
					}
				}

				//	対象アイテムのみメモリ管理
				if (!isExist) return;
				if (param.getBmpReview() == null) {
					Bitmap bmpImage = null;
					// MPF-capable cameras decode from the MPF path, others from the image path,
					// matching the request made above.
					if (EOSCore.getInstance().getConnectedCamera().getIsSupportMPF()) {
						bmpImage = DecodeResizeImage( eosItem.getMpfPath (), eosItem.getOrientation () );
					} else {
						bmpImage = DecodeResizeImage( eosItem.getImagePath(), eosItem.getOrientation() );
					}

					param.setBmpReview(bmpImage);
					// The bitmap is stored off the UI thread, so the redraw is posted to mHandler.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (mGroupItemLayout != null) mGroupItemLayout.updateImage();
						}
					});
				}
			}
		}
	}

	/**
	 * Starts the decode worker, passes this activity to InitEDSDK and decodes the icon bitmaps;
	 * onResume calls it only while mIsCreateNow is set.
	 */
	private void init()
	{
		//	レビュー等を解析するThread
		mfItemRegistLoop = true;

		// Both queues start empty so nothing left from before a deinit is decoded again.
		mnGroupPictureList.clear();
		synchronized (mItemDecodeList) {
			mItemDecodeList.clear();
		}

		mItemDecodeThread = new Thread(new Runnable(){
			@Override
			public void run() {
				// Each pass takes at most one item under the queue lock, decodes it outside the
				// lock, then sleeps 1 ms so the loop does not spin when the queue is empty.
				while(mfItemRegistLoop) {
					EOSItem eosItem = null;
					synchronized (mItemDecodeList) {
						//	テーブルに合致するアイテムがあるか確認
						if (mItemDecodeList.size() > 0) {
							eosItem = mItemDecodeList.get(0);
							// Removes every copy of the taken item, since handleEvent may queue
							// the same item once for its thumbnail and again for its image.
							while (mItemDecodeList.indexOf(eosItem) != -1) {
								mItemDecodeList.remove(mItemDecodeList.indexOf(eosItem));
							}

							// With six thumbnail arrivals pending, each is sent to
							// requestDownloadImage in order and dropped; this runs while holding
							// the queue lock, so handleEvent waits on it until the batch has been
							// requested.
							if (GROUP_COUNT_MAX == mnGroupPictureList.size()) {
								for (int i=0; i<GROUP_COUNT_MAX; i++) {
									//	データベース化を要求
									requestDownloadImage( mnGroupPictureList.get(0) );
									mnGroupPictureList.remove(0);
								}
							}
						}
					}

					// Items whose support value is 2 are never decoded; onDraw shows the question
					// bitmap for them.
					if ((eosItem != null) && (eosItem.getItemSupport() != 2)) {
						//	参照アイテム
						AdditionalItemParameter param = ((TheApp)getApplication ()).getItemParam(eosItem);

						if (param != null) {
							// An item with neither an image nor an MPF path has only its
							// thumbnail, which getItemThumbnail decodes and rotates.
							if (eosItem.getImagePath() == null && eosItem.getMpfPath() == null) {
								Bitmap bmpThumb = getItemThumbnail(eosItem, null);
								param.setThumb(bmpThumb);
							} else {
								Bitmap bmpImage = null;
								if (EOSCore.getInstance().getConnectedCamera().getIsSupportMPF()) {
									bmpImage = DecodeResizeImage(eosItem.getMpfPath(), eosItem.getOrientation());
								} else {
									bmpImage = DecodeResizeImage(eosItem.getImagePath(), eosItem.getOrientation());
								}
								param.setBmpReview(bmpImage);
								// The item is removed and inserted again at the same index, so the
								// list keeps its order and length.
								int locate = mPictureList.indexOf(eosItem);
								if ((locate > -1) && (locate < mPictureList.size())) {
									mPictureList.remove(locate);
									mPictureList.add(locate, eosItem);
								}
							}
						}

						// Redraws only when the item still belongs to this group.
						if (checkRedrawListView(eosItem)) {
							//	ListViewをUIスレッドで更新
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									if (mGroupItemLayout != null) mGroupItemLayout.updateImage();
								}
							});
						}
					}

					try {
						Thread.sleep(1);
					} catch (final InterruptedException e) {
						System.out.println(e);
					}
				}
			}
		});
		mItemDecodeThread.start();
		// The worker runs one step below normal priority so decoding yields to the UI thread.
		mItemDecodeThread.setPriority(Thread.NORM_PRIORITY - 1);

		((TheApp)getApplication ()).InitEDSDK( this );

		// Icon bitmaps are decoded once per init from drawables.
		mbmpCheck			= BitmapFactory.decodeResource(getResources(), R.drawable.item_check);
		mbmpMovie			= BitmapFactory.decodeResource(getResources(), R.drawable.item_movie);
		mbmpMov				= BitmapFactory.decodeResource(getResources(), R.drawable.item_movie_mov);
		mbmpMp4				= BitmapFactory.decodeResource(getResources(), R.drawable.item_movie_mp4);
		mbmpAvi				= BitmapFactory.decodeResource(getResources(), R.drawable.item_movie_avi);
		mBmpGPS				= BitmapFactory.decodeResource(getResources (), R.drawable.item_gps);
		mbmpResolution		= BitmapFactory.decodeResource(getResources(), R.drawable.item_fullhd);
		mbmpQuestion		= BitmapFactory.decodeResource(getResources(), R.drawable.acwcm_13);
		mbmpDownload		= BitmapFactory.decodeResource(getResources(), R.drawable.item_downloaded);
		mbmpPictInfoISO		= BitmapFactory.decodeResource(getResources(), R.drawable.detail_image_info_iso);
		mbmpPictInfoExposure= BitmapFactory.decodeResource(getResources(), R.drawable.detail_image_info_comp);
		mdrawableShadow		= (NinePatchDrawable)getResources().getDrawable(R.drawable.prev_shadow);
	}

	@Override
	protected void onResume()
	{
		String strDbgHeader = "";
		// The six cells are looked up on every resume; each frame is tagged with its position for
		// onClickImage, and each wrap starts invisible with plain tag 8.
		super.onResume();

		m_FilterList[0] = (LinearLayout) findViewById(R.id.group_wrap_1);
		m_FilterList[1] = (LinearLayout) findViewById(R.id.group_wrap_2);
		m_FilterList[2] = (LinearLayout) findViewById(R.id.group_wrap_3);
		m_FilterList[3] = (LinearLayout) findViewById(R.id.group_wrap_4);
		m_FilterList[4] = (LinearLayout) findViewById(R.id.group_wrap_5);
		m_FilterList[5] = (LinearLayout) findViewById(R.id.group_wrap_6);

		for (int i=0; i<GROUP_COUNT_MAX; i++) {
			m_FilterList[i].findViewById(R.id.group_filter_Frame).setTag(POS_KEY, (Integer)i);
			// Tag 8 marks a cell not yet revealed: onDraw first swaps it for 0 and redraws, and
			// shows the cell on the next pass. onDraw compares with ==, which holds because
			// Integer.valueOf returns cached instances for small values.
			m_FilterList[i].setTag(Integer.valueOf(8));
			m_FilterList[i].setVisibility(View.INVISIBLE);
		}

		m_ImageList[0] = (ImageView) m_FilterList[0].findViewById(R.id.group_image_base);
		m_ImageList[1] = (ImageView) m_FilterList[1].findViewById(R.id.group_image_base);
		m_ImageList[2] = (ImageView) m_FilterList[2].findViewById(R.id.group_image_base);
		m_ImageList[3] = (ImageView) m_FilterList[3].findViewById(R.id.group_image_base);
		m_ImageList[4] = (ImageView) m_FilterList[4].findViewById(R.id.group_image_base);
		m_ImageList[5] = (ImageView) m_FilterList[5].findViewById(R.id.group_image_base);

		if (ER4CC.isDEBUG())
		{
			strDbgHeader = "ThumbViewActivity#onResume()|";
			String strLog = "start";
			ER4CC.putLogCat(String.format("%s %s\n", strDbgHeader, strLog));
		}

		// With no connected camera the activity finishes at once with result code 100, the same
		// code onActivityResult and handleEvent pass on.
		if (EOSCore.getInstance().getConnectedCamera() == null)
		{
			setResult(100);
			mIsTransAnotherActivity = true;
			finish();
		}
		else
		{
			if (mIsCreateNow)
			{
				mIsCreateNow = false;
				init();
			}

			//	ON状態に変更
			((TheApp)getApplication ()).notifyActivityResumed();

			// mnGroupId is refreshed from the group's first item, so later rebuilds can find the
			// group by ID when the picture tag is gone.
			boolean fSelPictFound = isExistPictureList ();
			if (fSelPictFound && !mPictureList.isEmpty())
			{
				mnGroupId = mPictureList.get (0).getGroupID ();
			}
			mnDispListType = 1;
			mnDispListLayout = 1;

			//	レイアウトカラムを正しいものに
			setMultiViewLayoutParams();

			// The setting is re-read on every resume, overwriting any choice made in the resize
			// dialog before leaving.
			mfNoResizeSave = ThumbViewSettingActivity.isResize(0, getApplicationContext());

			//	遷移時画面表示位置を復帰
			if ( m_bTransision2SettingActivity ) {
				setVisibility4MenuFilter ( false );
				m_bTransision2SettingActivity = false;
			}

			// Camera access happens only while connected and not in manual cleaning; otherwise the
			// activity finishes with result code 100.
			if ( ((TheApp)getApplication ()).isCameraConnected () && !((TheApp)getApplication ()).isCameraInManualCleaning () ) {
				EOSCamera camera = EOSCore.getInstance ().getConnectedCamera ();
				if (camera != null) {
					EOSItemDatabase database = camera.getCameraItemDatabase();
					EOSError eosError;
					// With no item database yet, in-camera storage starts building one and the
					// wait dialog stays until handleEvent sees the init-complete event; a failed
					// start finishes the activity.
					if (database == null) {
						EOSStorageInfo storage = camera.getCurrentStorageInfo();
						if (storage != null) {
							if (storage.isStorageInCamera()) {
								//	カメラ内記録
								eosError = camera.initCameraItemDatabase(storage);
								if (eosError.getErrorID() == EOSError.EOS_ERR_OK) {
									if (null == mWaitDialog) {
										mWaitDialog = new Dialog(this, R.style.NoTitleNoBackDialog);
										mWaitDialog.setContentView(R.layout.dialog_wait);
										mWaitDialog.setCancelable(false);
										mWaitDialog.show();
									}
								} else {
									setResult(100);
									mIsTransAnotherActivity = true;
									finish();
								}
							}
						}
					} else {
						// With a database, the grid is redrawn and the item whose tag matches
						// TheApp.mnPictureTag is passed to ensureVisible.
						updateListView();

						int nGroup		= 0;
						int nResultTag	= ((TheApp)getApplication ()).mnPictureTag.intValue ();

						for ( EOSItem itemEntry : mPictureList ) {
							if ( itemEntry.getTag() == nResultTag ) {
								ensureVisible ( nGroup, mPictureList.indexOf ( itemEntry ) );
							}
						}
					}
				}

				if ( mnShareMode == 0 ) {
					((TextView)findViewById(R.id.textTitle)).setText ( R.string.PullImage_NavigationBar_GroupTitle );
				}

				//	UI操作有効に変更
				enableTap ( true );
			}
			else
			{
				setResult(100);
				mIsTransAnotherActivity = true;
				finish();
			}

			((TheApp)getApplication ()).mnPictureTag = -1;
			// The tag was reset to -1 just before this; onPause restores it. setItem and
			// updateImage are posted so they run on the UI thread after onResume returns.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mGroupItemLayout != null) {
						mGroupItemLayout.setItem();
						mGroupItemLayout.updateImage();
					}
				}
			});


			if (ER4CC.isDEBUG())
			{
				String strLog = "ok";
				ER4CC.putLogCat(String.format("%s %s\n", strDbgHeader, strLog));
			}

			if (ER4CC.isDEBUG())
			{
				String strLog = "end";
				ER4CC.putLogCat(String.format("%s %s\n", strDbgHeader, strLog));
			}
		}
	}

	/**
	 * Finds the target item among all items of the camera database and, when it heads a
	 * creative-shot group, loads that group into mPictureList; returns whether a match was found.
	 */
	private boolean isExistPictureList ()
	{
		// nSortType is fixed at 0 and nSortOrder at 1, so only the date branch runs and every list
		// is sorted high to low.
		int nSortType = 0;
		int nSortOrder = 1;

		// Cameras that support creative shots filter for those groups; other cameras filter for
		// RAW and JPEG groups.
		EnumSet<GroupFilter> groupFilter = EnumSet.of(GroupFilter.EOS_GROUP_FILTER_RAW_AND_JPEG);

		if (EOSCore.getInstance().getConnectedCamera().getIsSupportCreativeShot()) {
			groupFilter = EnumSet.of(GroupFilter.EOS_GROUP_FILTER_CREATIVE_SHOT);
		}

		boolean isCreativeShot = false;

		//	イメージ取得
		List<EOSItem> pictureList = new ArrayList<EOSItem>();
		if ( ((TheApp)getApplication ()).isCameraConnected () && EOSCore.getInstance().getConnectedCamera() != null) {
			EOSItemDatabase database = EOSCore.getInstance().getConnectedCamera().getCameraItemDatabase();

			if ( database != null ) {
				switch ( nSortType ) {
				case 0:
					// 日付順
					CommandHandler info = database.getDatabaseInfo( DatabaseInfoType.EOS_DATABASE_INFO_DATE_YEAR_MONTH_DAY,
						((nSortOrder == 0) ? SortOrder.EOS_ORDER_LOW_TO_HIGH : SortOrder.EOS_ORDER_HIGH_TO_LOW));
					List<Object> mList = info.getInfoList();
					List<EOSItem> itemList;
					// For each date the database reports, that day's items are sorted by date and
					// then by file number and appended, giving one flat list across all days.
					for (Object obj: mList) {
						ListBuffer folderInfo = (ListBuffer)obj;
						itemList = database.getItemListDate ( folderInfo.getYear(), folderInfo.getMonth(), folderInfo.getDay(), groupFilter );
						database.sortItemListDate ( ( nSortOrder == 0 ) ? SortOrder.EOS_ORDER_LOW_TO_HIGH : SortOrder.EOS_ORDER_HIGH_TO_LOW, itemList );
						database.sortItemListFileNumber ( ( nSortOrder == 0 ) ? SortOrder.EOS_ORDER_LOW_TO_HIGH : SortOrder.EOS_ORDER_HIGH_TO_LOW, itemList );
						pictureList.addAll ( itemList );
					}
					break;
				case 1:
					// ディレクトリ順
					info = database.getDatabaseInfo( DatabaseInfoType.EOS_DATABASE_INFO_DIRECTORY,
						((nSortOrder == 0) ? SortOrder.EOS_ORDER_LOW_TO_HIGH : SortOrder.EOS_ORDER_HIGH_TO_LOW));
					mList = info.getInfoList();
					for (Object obj: mList) {
						FolderGroup folderInfo = (FolderGroup)obj;
						itemList = database.getItemListFolder ( folderInfo.getName(), groupFilter );
						database.sortItemListFileNumber ( ( nSortOrder == 0 ) ? SortOrder.EOS_ORDER_LOW_TO_HIGH : SortOrder.EOS_ORDER_HIGH_TO_LOW, itemList );
						pictureList.addAll ( itemList );
					}
					break;
				case 2:
					// レーティング順
					info = database.getDatabaseInfo( DatabaseInfoType.EOS_DATABASE_INFO_RATING,
						((nSortOrder == 0) ? SortOrder.EOS_ORDER_LOW_TO_HIGH : SortOrder.EOS_ORDER_HIGH_TO_LOW));
					mList = info.getInfoList();
					for (Object obj: mList) {
						DirectoryEntries ratingInfo = (DirectoryEntries)obj;
						itemList = database.getItemListRating ( ratingInfo.getRating(), groupFilter );
						database.sortItemListRating ( ( nSortOrder == 0 ) ? SortOrder.EOS_ORDER_LOW_TO_HIGH : SortOrder.EOS_ORDER_HIGH_TO_LOW, itemList );
						pictureList.addAll ( itemList );
					}
					break;
				default:
					break;
				}
			}
		}

		int nIndex = 0;
		boolean fFound = false;

		//	選択中のイメージまたはグループに合致する場合は、インデックスを保持
		for(int i=0; i<pictureList.size(); i++){
			EOSItem eosItem = pictureList.get(i);
			if((((TheApp)getApplication ()).mnPictureTag == eosItem.getTag()) || (mnGroupId == eosItem.getGroupID())){
				nIndex = i;
				fFound = true;
				break;
			}
		}

		EOSItem targetEosItem = null;
		// When nothing matched, nIndex stays 0 and the first item is examined, but fFound keeps it
		// from being used below.
		if (pictureList != null && pictureList.size() > nIndex) {
			targetEosItem = pictureList.get(nIndex);
		}

		// A non-null child list for a creative-shot target is enough here; isCreativeShot below
		// also requires more than one child.
		if (EOSCore.getInstance().getConnectedCamera().getIsSupportCreativeShot()) {
			if (targetEosItem != null && targetEosItem.getGroupType() != null
					&& EOSItem.EOSGroupType.EOS_GROUP_TYPE_CREATIVE_SHOT.name().equals(targetEosItem.getGroupType().name())) {
				EOSItemDatabase database = EOSCore.getInstance().getConnectedCamera().getCameraItemDatabase();
				List<EOSItem> childrenList = database.getItemListGroup(targetEosItem.getGroupID());
				if (childrenList != null) {
					isCreativeShot = true;
				}
			}
		}

		// Only a found creative-shot target yields a group; every other case leaves mPictureList
		// empty and mnPictureIndex 0, and the caller still receives fFound.
		if (fFound && isCreativeShot) {
			//	対象のアイテムをグループデータベースとして取得する
			EOSItemDatabase database = EOSCore.getInstance().getConnectedCamera().getCameraItemDatabase();
			mPictureList = database.getItemListGroup(targetEosItem.getGroupID());
			mnPictureIndex = nIndex;

			if (null == mnPictureIndex) mPictureList = new ArrayList<EOSItem>();
		} else {
			mPictureList = new ArrayList<EOSItem>();
			mnPictureIndex = 0;
		}

		return fFound;
	}

	@Override
	protected void onPause()
	{
		String strDbgHeader = "";

		if (ER4CC.isDEBUG())
		{
			strDbgHeader = "ThumbViewActivity#onPause()|";
			String strLog = "start";
			ER4CC.putLogCat(String.format("%s %s\n", strDbgHeader, strLog));
		}

		// onResume left the tag at -1, so a pause with no newer tag restores the requested tag; a
		// tag set elsewhere, such as by StartPictureViewActivity, is replaced by the group's first
		// item.
		if (((TheApp)getApplication ()).mnPictureTag == -1) {
			((TheApp)getApplication ()).mnPictureTag = mnRequestIndex;
		} else {
			if (mPictureList != null && mPictureList.get(0) != null) {
				((TheApp)getApplication ()).mnPictureTag = mPictureList.get(0).getTag();
			} else {
				((TheApp)getApplication ()).mnPictureTag = mnRequestIndex;
			}
		}

		// Resources are released only when this activity is leaving for another screen or
		// finishing, not on every pause.
		if (mIsTransAnotherActivity)
		{
			mIsTransAnotherActivity = false;
			deinit();
		}

		((TheApp)getApplication ()).notifyActivityPaused();

		if (ER4CC.isDEBUG())
		{
			String strLog = "ok";
			ER4CC.putLogCat(String.format("%s %s\n", strDbgHeader, strLog));
		}

		// super.onPause runs after the teardown and the paused notification to TheApp.
		super.onPause();

		if (ER4CC.isDEBUG())
		{
			String strLog = "end";
			ER4CC.putLogCat(String.format("%s %s\n", strDbgHeader, strLog));
		}
	}

	// EOS側のリソースをクリア
	private void deinit () {
		//	開放
		if (mWaitDialog != null)
		{
			// Teardown order: dialogs, decode worker, running tasks, camera downloads and caches,
			// then the SDK, with mIsCreateNow set last so the next onResume runs init again.
			mWaitDialog.dismiss();
			mWaitDialog = null;
		}
		// Drops the cached delete-confirmation dialog so onCreateDialog builds a fresh one next
		// time.
		removeDialog(DIALOG_CONFIRM_DELETE);

		if (null != m_resizeDlg)
		{
			if(m_resizeDlg.isShowing())
				{	m_resizeDlg.dismiss();	}
			m_resizeDlg = null;
		}

		// Clearing the flag and then the queue under its lock lets the worker leave its loop on
		// the next pass; join then waits for any decode in progress to end.
		mfItemRegistLoop = false; // Threadを停止
		synchronized (mItemDecodeList)
		{	mItemDecodeList.clear();	}

		try
		{
			if (mItemRegistThread != null)
			{	mItemRegistThread.join();	}
		}
		catch (InterruptedException e)
		{	e.printStackTrace();	}
		mItemRegistThread = null;

		try
		{
			if (mItemDecodeThread != null)
			{	mItemDecodeThread.join();	}
		}
		catch (InterruptedException e)
		{	e.printStackTrace();	}
		mItemDecodeThread = null;

		// A save still running is cancelled as if the user pressed Cancel, and this loop polls
		// every 10 ms until doInBackground has set its finish flag.
		if ( mSaveToTask != null && mSaveToTask.getStatus() != AsyncTask.Status.FINISHED) {
			//	キャンセル押下と同等の処理を実施する
			mSaveToTask.downloadCancelClickedProcedure();

			//	キャンセル処理が完了するまで待つ
			while (!mSaveToTask.isFinishDoInBackgroundProc()) {
				try {
					Thread.sleep( 10 );
				} catch ( InterruptedException e ) {
				}
			}
			// Post processing is run here with 19, the value doInBackground uses when it sees
			// cancellation, because onPostExecute may never be delivered; isDoneFinishProc keeps
			// it from running twice.
			mSaveToTask.executePostProcessing ( 19 );
			mSaveToTask.cancel ( true );
		}
		// A running delete task is cancelled and its post processing run at once.
		if ( mDeleteTask != null && mDeleteTask.getStatus() != AsyncTask.Status.FINISHED) {
			mDeleteTask.cancel ( true );
			mDeleteTask.executePostProcessing();
		}
		if (((TheApp)getApplication ()).isCameraConnected())
		{
			// Every download still queued on the camera is cancelled before the group's image
			// caches are dropped.
			EOSCore.getInstance().getConnectedCamera().downloadCancelAll(EOSCamera.EOSCancelTarget.EOS_CANCEL_TARGET_ALL, true, null);
		}

		if (((TheApp)getApplication ()).isCameraConnected())
		{
			// Only the image caches of this group's items are deleted; thumbnails stay cached.
			for (EOSItem itemEntry : mPictureList)
			{
				EOSCore.getInstance().getConnectedCamera().deleteCacheItem(itemEntry, EOSCamera.EOSDeleteTarget.EOS_DELETE_TARGET_IMAGE);
			}
		}

		((TheApp)getApplication ()).ExitEDSDK( this );

		// Tells the next onResume to run init again.
		mIsCreateNow = true;
	}

	@Override
	public void onRestart()
	{
		String strDbgHeader = "";

		// Only logs, when ER4CC debug output is on.
		super.onRestart();

		if (ER4CC.isDEBUG())
		{
			strDbgHeader = "ThumbViewActivity#onRestart()|";
			String strLog = "start";
			ER4CC.putLogCat(String.format("%s %s\n", strDbgHeader, strLog));
		}

		if (ER4CC.isDEBUG())
		{
			String strLog = "ok";
			ER4CC.putLogCat(String.format("%s %s\n", strDbgHeader, strLog));
		}

		if (ER4CC.isDEBUG())
		{
			String strLog = "end";
			ER4CC.putLogCat(String.format("%s %s\n", strDbgHeader, strLog));
		}
	}

	@Override
	public void onStart()
	{
		String strDbgHeader = "";

		// Only logs, when ER4CC debug output is on.
		super.onStart();

		if (ER4CC.isDEBUG())
		{
			strDbgHeader = "ThumbViewActivity#onStart()|";
			String strLog = "start";
			ER4CC.putLogCat(String.format("%s %s\n", strDbgHeader, strLog));
		}

		if (ER4CC.isDEBUG())
		{
			String strLog = "ok";
			ER4CC.putLogCat(String.format("%s %s\n", strDbgHeader, strLog));
		}

		if (ER4CC.isDEBUG())
		{
			String strLog = "end";
			ER4CC.putLogCat(String.format("%s %s\n", strDbgHeader, strLog));
		}
	}

	@Override
	public void onUserLeaveHint()
	{
		String strDbgHeader = "";

		// Only logs, when ER4CC debug output is on.
		super.onUserLeaveHint();

		if (ER4CC.isDEBUG())
		{
			strDbgHeader = "ThumbViewActivity#onUserLeaveHint()|";
			String strLog = "start";
			ER4CC.putLogCat(String.format("%s %s\n", strDbgHeader, strLog));
		}

		if (ER4CC.isDEBUG())
		{
			String strLog = "ok";
			ER4CC.putLogCat(String.format("%s %s\n", strDbgHeader, strLog));
		}

		if (ER4CC.isDEBUG())
		{
			String strLog = "end";
			ER4CC.putLogCat(String.format("%s %s\n", strDbgHeader, strLog));
		}
	}

	@Override
	public void onStop()
	{
		String strDbgHeader = "";

		// Only logs, when ER4CC debug output is on.
		super.onStop();

		if (ER4CC.isDEBUG())
		{
			strDbgHeader = "ThumbViewActivity#onStop()|";
			String strLog = "start";
			ER4CC.putLogCat(String.format("%s %s\n", strDbgHeader, strLog));
		}

		if (ER4CC.isDEBUG())
		{
			String strLog = "ok";
			ER4CC.putLogCat(String.format("%s %s\n", strDbgHeader, strLog));
		}

		if (ER4CC.isDEBUG())
		{
			String strLog = "end";
			ER4CC.putLogCat(String.format("%s %s\n", strDbgHeader, strLog));
		}
	}

	@Override
	protected void onDestroy()
	{
		String strDbgHeader = "";

		if (ER4CC.isDEBUG())
		{
			strDbgHeader = "ThumbViewActivity#onDestroy()|";
			String strLog = "start";
			ER4CC.putLogCat(String.format("%s %s\n", strDbgHeader, strLog));
		}

		if (ER4CC.isDEBUG())
		{
			String strLog = "ok";
			ER4CC.putLogCat(String.format("%s %s\n", strDbgHeader, strLog));
		}

		// ExitEDSDK runs here after super.onDestroy, on top of any call made in deinit or
		// handleEvent.
		super.onDestroy();

		((TheApp)getApplication ()).ExitEDSDK( this );

		if (ER4CC.isDEBUG())
		{
			String strLog = "end";
			ER4CC.putLogCat(String.format("%s %s\n", strDbgHeader, strLog));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A child screen that finished with 100 makes this activity finish with the same code; any
		// other result is left to onResume, which rebuilds the grid.
		if ( resultCode == 100 )
		{
			setResult(100);
			mIsTransAnotherActivity = true;
			finish();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		String strDbgHeader = "";
		// Relayout happens only when the column count changes, such as 2 in portrait becoming 3 in
		// landscape.
		super.onConfigurationChanged(newConfig);

		if (ER4CC.isDEBUG())
		{
			strDbgHeader = "ThumbViewActivity#onConfigurationChanged()|";
			String strLog = "start";
			ER4CC.putLogCat(String.format("%s %s\n", strDbgHeader, strLog));
		}

		// レイアウトカラムが変わるようだったら、更新処理を流す
		if ( mnRowItemCount != getRowItemCount() ) {
			// カラム情報を更新
			setMultiViewLayoutParams();
			if (mGroupItemLayout != null) mGroupItemLayout.updateImage();
		}

		if (ER4CC.isDEBUG())
		{
			String strLog = "ok";
			ER4CC.putLogCat(String.format("%s %s\n", strDbgHeader, strLog));
		}

		if (ER4CC.isDEBUG())
		{
			String strLog = "end";
			ER4CC.putLogCat(String.format("%s %s\n", strDbgHeader, strLog));
		}
	}


	@Override
	@Deprecated
	protected Dialog onCreateDialog(int id, Bundle data)
	{
		// Builds the delete confirmation; the default case returns null and stores null in
		// mAlertDialog.
		Dialog dialog = null;
		switch(id)
		{
		case DIALOG_CONFIRM_DELETE:
			dialog = new AlertDialog.Builder(this)
			.setMessage(R.string.alert_dialog_delete_picture)
			.setPositiveButton(
					R.string.Common_AnyCtrl_OK,
					new DialogInterface.OnClickListener()
					{
						// OK clears mfCancel and sets mfSelectedExecute so the delete loop runs;
						// Cancel changes neither, leaving mfCancel true from the task's
						// constructor so the loop stops before deleting.
						public void onClick(DialogInterface dialog, int which)
						{
							if (mDeleteTask != null)
							{
								mDeleteTask.mfCancel = false;
								mDeleteTask.mfSelectedExecute = true;
							}
						}
					})
			.setNegativeButton(R.string.Common_AnyCtrl_Cancel, null)
			.create();

			// Any dismissal, OK or Cancel, clears mfWaitExecute, which releases the background
			// thread polling in doInBackground.
			dialog.setOnDismissListener( new DialogInterface.OnDismissListener()
							{
								public void onDismiss ( DialogInterface dialog )
								{
									if ( mDeleteTask != null ) {
										mDeleteTask.mfWaitExecute = false;
									}
								}
							} );
			break;
		default:
			break;
		}
		// Kept so mDeleteImageListener can refuse a second run while this dialog is showing.
		mAlertDialog = dialog;
		return dialog;
	}
	
	/**
	 * Cell click handler: reads the position stored under POS_KEY in onResume and treats it as
	 * index in group 0.
	 */
	public void onClickImage(View view) {
		int inPos = (Integer)view.getTag(POS_KEY);
		clickedItem(view, 0, inPos);
	}

	private void myShowDialog(int inDialogID, Bundle inData)
	{
		// removeDialog first makes showDialog call onCreateDialog again, so mAlertDialog always
		// refers to the dialog actually shown.
		removeDialog ( inDialogID );
  		showDialog(inDialogID, inData);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Back is consumed here except when it is passed to the superclass; when the app is not in
		// the foreground a back press in normal mode is swallowed.
		boolean bHandled = true;
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch(event.getKeyCode()) {
				case KeyEvent.KEYCODE_BACK:
					// In normal mode back closes the open menu first; only a second press marks
					// the activity as leaving and lets default handling finish it.
					if ( mnShareMode == 0 ) {
						if ( TheApp.isForeground() ) {
							if ( m_view4NaviMenu.getVisibility() == View.VISIBLE ) {
								setVisibility4MenuFilter( false );
								m_view4NaviMenu.setVisibility( View.GONE );
							}
							else
							{
								mIsTransAnotherActivity = true;
								bHandled = super.dispatchKeyEvent(event);
							}
						}
					} 
					else
					{
						// アクションモード時
						if ( mIsSelectOnlyMode ) {
							//	アクティビティを終了
							backToThumbViewActivity();
						} else {
							mnShareMode = 0;
							layoutShareMode ();
						}
					}
					break;
				default:
					bHandled = super.dispatchKeyEvent(event);
					break;
			}
		} else {
			  bHandled = super.dispatchKeyEvent(event);
		}
		return bHandled;
	}

	@Override
	public void handleEvent (
			EOSEvent.EventType		inEventType,
			Object					inObject,
			EOSEvent				inEvent
			)
	{
		// After this activity starts leaving, camera events are dropped so nothing touches views
		// or tasks being torn down.
		if (mIsTransAnotherActivity) {
			return;
		}
		// Disconnection finishes the activity with result code 100 and exits the SDK for it.
		if (inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_CAMERA_DISCONNECTED)
		{
			setResult(100);
			mIsTransAnotherActivity = true;
			finish();
			((TheApp)getApplication ()).ExitEDSDK( this );
		}
		else if (inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_DISPSTATE_CHANGED)
		{
			Integer dispStatus = (Integer)inEvent.getEventArg();
			// A display state of 24 is handled the same way as a disconnection.
			if (dispStatus.intValue() == 24)
			{
				setResult(100);
				mIsTransAnotherActivity = true;
				finish();
				((TheApp)getApplication ()).ExitEDSDK( this );
			}
		} else if (inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_DATABASE_INIT_COMPLETE		||
				inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_DATABASE_TARGET_CHANGED		||
				inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_DATABASE_INFO_CHANGED			||
				inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_ITEM_ADDED					||
				inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_ITEM_REMOVED					||
				inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_STORAGE_FORMATED)
		{
			// Database changes rebuild the group and redraw, but only when no save or delete task
			// is running; events that arrive during a task are not replayed later.
			if (!mfAsyncLinkOperation)
			{
				//	自分で保存以外で更新された場合（外部から画像が追加された場合）
				if(((TheApp)getApplication()).isCameraConnected() && (EOSCore.getInstance().getConnectedCamera().getCameraItemDatabase() != null)) {
					// setFilterNotifyChangeInfo(16) is applied to the database before the list is
					// rebuilt.
					EOSCore.getInstance().getConnectedCamera().getCameraItemDatabase().setFilterNotifyChangeInfo(16);
				}

				// Rebuilding may empty mPictureList when the target group is gone; resetItem then
				// clears every cell and maps them again.
				isExistPictureList();
				mGroupItemLayout.resetItem();

				updateListView();

				//	開放
				if (((inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_DATABASE_INIT_COMPLETE) ||
					(inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_DATABASE_TARGET_CHANGED))
						&& (null != mWaitDialog)) {
					// The wait dialog shown in onResume is dismissed only by the init-complete or
					// target-changed event.
					mWaitDialog.dismiss();
					mWaitDialog = null;
				}
			}
		} else if (inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_DOWNLOAD_THUMBNAIL) {
			// A finished thumbnail is stored at once only for orientation 1; other orientations
			// are left for the decode thread, which rotates through getItemThumbnail.
			EOSData.EOSDownloadThumbnail downloadThumbnail = (EOSData.EOSDownloadThumbnail) inEvent.getEventArg();

			if (downloadThumbnail != null) {
				Bitmap bitmap = downloadThumbnail.getImage();
				if (bitmap != null && downloadThumbnail.getItem().getOrientation() == 1) {
					AdditionalItemParameter param = ((TheApp)getApplication ()).getItemParam(downloadThumbnail.getItem());
					if (param != null) param.setThumb(bitmap);
				}
				// The item is queued on both lists unless already waiting for decode, so a
				// repeated thumbnail event is not counted twice toward the batch of six.
				synchronized (mItemDecodeList) {
					//	テーブルに未登録なら登録する
					if (((TheApp) getApplication()).indexOfEOSItem(mItemDecodeList, downloadThumbnail.getItem()) == -1) {
						mnGroupPictureList.add(downloadThumbnail.getItem());
						mItemDecodeList.add(downloadThumbnail.getItem());
					}
				}
			}
		} else if (inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_DOWNLOAD_IMAGE ||
					inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_DOWNLOAD_MPF) {
				// Finished image or MPF downloads are queued for decoding; duplicates are removed
				// by the worker.
				EOSItem eosItem = (EOSItem) inEvent.getEventArg();

				if (eosItem != null) {
					synchronized (mItemDecodeList) {
						mItemDecodeList.add(eosItem);
					}
				}
		} else if (inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_ITEM_CONTENT_CHANGED) {
			//	自分以外で画像が変更されたのでキャッシュ削除
			EOSItem eosItem = (EOSItem) inEvent.getEventArg();
			// Content changed elsewhere, so the cached thumbnail and image are dropped and the
			// cell falls back to whatever updateImage can rebuild.
			if (eosItem != null) {
				AdditionalItemParameter param = ((TheApp) getApplication()).getItemParam(eosItem);
				if (param != null) param.setThumb(null);
				EOSCore.getInstance().getConnectedCamera().deleteCacheItem(eosItem, EOSCamera.EOSDeleteTarget.EOS_DELETE_TARGET_IMAGE);
				if (mGroupItemLayout != null) mGroupItemLayout.updateImage();
			}
		//	REC動画MP4記録時に上位に戻す
		} else if (inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_PROPERTY_CHANGED) {
			EOSProperty eosProperty =(EOSProperty) inEvent.getEventArg();
			// A Record property value of 4 on a camera with Wi-Fi movie support opens one alert
			// that sends the user back to the top.
			if (eosProperty != null && eosProperty.getPropertyID() == EOSProperty.EOS_PropID_Record &&
					EOSCore.getInstance().getConnectedCamera().getIsSupportWifiMovie()) {
				//	なるべく1度だけアクティビティを終了させる仕組みを設ける
				Integer integer = (Integer)eosProperty.getData();
				// The non-null mDialogManager blocks a second alert and also blocks
				// StartPictureViewActivity while it exists.
				if (integer.intValue() == 4 && mDialogManager == null) {
					mDialogManager = new DialogManager(new DialogManager.DialogListener() {
						@Override
						public void onOpenDialog() {
						}

						@Override
						public boolean onCloseDialog(DialogManager.DialogResult result) {
							//	ファインダーアクティビティへ戻す
							((TheApp)getApplication()).ClearParamSelectAll();

							// Closing the alert clears every selection and finishes with result
							// code 100.
							setResult(100);
							mIsTransAnotherActivity = true;
							finish();
							mDialogManager = null;
							return false;
						}
					});
					String title = getString(R.string.Message_UIAlert_MovieRecordingReturnToTop);
					mDialogManager.create(this, null,
							title,
							null,
							R.string.Common_AnyCtrl_OK,
							0, true);
				}
			}
		}
	}

	boolean checkRedrawListView (EOSItem eosItem) {
		// True when the item is part of the shown group; the decode thread redraws only then.
		boolean fReturn = true;

		//	検出されたアイテムが対象か調べる
		if (mPictureList.indexOf(eosItem) == -1) {
			fReturn = false;
		}

		return fReturn;
	}

	/**
	 * Shows the toolbar for normal mode or for the selection mode in mnShareMode, then redraws.
	 */
	void layoutShareMode ()
	{
		if ( mnShareMode == 0 ) {
			//	選択モードではない
			findViewById (R.id.btn_return_back ).setVisibility ( View.VISIBLE );
			findViewById (R.id.btn_download ).setVisibility ( View.VISIBLE );
			findViewById (R.id.btn_delete ).setVisibility ( View.VISIBLE );
			// The menu button stays hidden in both modes.
			m_view4MenuBtn.setVisibility ( View.INVISIBLE );
			findViewById (R.id.margin_view_4_normal_mode__l ).setVisibility ( View.VISIBLE );
			findViewById (R.id.margin_view_4_normal_mode__r).setVisibility ( View.VISIBLE );
			findViewById (R.id.margin_view_4_action_mode).setVisibility ( View.GONE );

			findViewById (R.id.btn_thumb_cancel ).setVisibility ( View.GONE );
			findViewById (R.id.btn_thumb_delete ).setVisibility ( View.GONE );
			findViewById (R.id.btn_thumb_download ).setVisibility ( View.GONE );

			if ( ((TheApp)getApplication ()).isCameraConnected () ) {
				((TextView)findViewById(R.id.textTitle)).setText ( R.string.PullImage_NavigationBar_GroupTitle );
			}
		}
		else
		{
			//	選択モードにする
			findViewById (R.id.btn_return_back ).setVisibility ( View.INVISIBLE );
			findViewById (R.id.btn_download ).setVisibility ( View.GONE );
			findViewById (R.id.btn_delete ).setVisibility ( View.GONE );
			m_view4MenuBtn.setVisibility ( View.INVISIBLE );
			findViewById (R.id.margin_view_4_normal_mode__l ).setVisibility ( View.GONE );
			findViewById (R.id.margin_view_4_normal_mode__r ).setVisibility ( View.GONE );
			findViewById (R.id.margin_view_4_action_mode ).setVisibility ( View.VISIBLE );
			findViewById (R.id.btn_thumb_cancel ).setVisibility ( View.VISIBLE );

			// In delete mode the delete button appears grey and the save button is hidden; save
			// mode is the mirror image. clickedItem turns the visible one active on the first
			// selection.
			if(mnShareMode == 1) {
				//	削除表示にする
				saveButtonParams ( R.id.btn_thumb_delete );
				((Button)findViewById(R.id.btn_thumb_delete)).setBackgroundResource(R.drawable.rating_btn_red2_non);
				((Button)findViewById(R.id.btn_thumb_delete)).setTextColor(Color.rgb(91, 91, 91));
				((Button)findViewById (R.id.btn_thumb_delete )).setVisibility ( View.VISIBLE );
				restoreButtonParams ( R.id.btn_thumb_delete );

				//	保存ボタンはグレーにする
				saveButtonParams ( R.id.btn_thumb_download );
				((Button)findViewById(R.id.btn_thumb_download)).setBackgroundResource(R.drawable.save_btn_non);
				((Button)findViewById(R.id.btn_thumb_download)).setTextColor(Color.rgb(91, 91, 91));
				((Button)findViewById (R.id.btn_thumb_download )).setVisibility ( View.GONE );
				restoreButtonParams ( R.id.btn_thumb_download );
			} else if (mnShareMode == 2) {
				//	保存表示にする
				saveButtonParams ( R.id.btn_thumb_delete );
				((Button)findViewById(R.id.btn_thumb_delete)).setBackgroundResource(R.drawable.rating_btn_red2_non);
				((Button)findViewById(R.id.btn_thumb_delete)).setTextColor(Color.rgb(91, 91, 91));
				((Button)findViewById (R.id.btn_thumb_delete )).setVisibility ( View.GONE );
				restoreButtonParams ( R.id.btn_thumb_delete );

				//	保存ボタンはグレーにする
				saveButtonParams ( R.id.btn_thumb_download );
				((Button)findViewById(R.id.btn_thumb_download)).setBackgroundResource(R.drawable.save_btn_non);
				((Button)findViewById(R.id.btn_thumb_download)).setTextColor(Color.rgb(91, 91, 91));
				((Button)findViewById (R.id.btn_thumb_download )).setVisibility ( View.VISIBLE );
				restoreButtonParams ( R.id.btn_thumb_download );
			}

			updateTitleText4ShareMode();

			// Select-only mode keeps the back button and hides every action button, since the
			// selection is returned to the caller instead.
			if ( mIsSelectOnlyMode ) {
				findViewById (R.id.btn_return_back ).setVisibility ( View.VISIBLE );
				findViewById (R.id.btn_thumb_download ).setVisibility ( View.GONE );
				findViewById (R.id.btn_thumb_delete ).setVisibility ( View.GONE );
				findViewById (R.id.btn_thumb_cancel ).setVisibility ( View.GONE );	
			}
		}

		// Outside select-only mode every layout change drops all selections, so each entry into a
		// mode starts with nothing selected.
		if ( mIsSelectOnlyMode == false ) {
			mnShareCount = 0;
			((TheApp)getApplication ()).ClearParamSelectAll ();
		}
		if (mGroupItemLayout != null) mGroupItemLayout.updateImage();
	}

	/**
	 * There is a single list: any non-negative group index returns mPictureList, and a negative
	 * one returns null.
	 */
	List<EOSItem> getEOSItemList( int inGroup )
	{
		List<EOSItem> listEntry = null;

		if (inGroup >= 0)
		{
			listEntry = mPictureList;
		}

		return listEntry;
	}

	/**
	 * Flattens group and column into a list position; with 2 columns, group 1 and index 1 give
	 * position 3. Positions past the end return null, which callers treat as an empty cell.
	 */
	EOSItem getEOSItem ( int inGroup, int inIndex )
	{
		EOSItem eosItem = null;

		List<EOSItem> listEntry = getEOSItemList( inGroup );
		int pos = mnRowItemCount * inGroup + inIndex;
		if ((listEntry != null) && (listEntry.size() > pos))
		{
			eosItem = listEntry.get(pos);
		}

		return eosItem;
	}

	void updateListView () {
		if (mGroupItemLayout != null) mGroupItemLayout.updateImage();
	}

	void ensureVisible(int inGroup, int inChild) {
	}

	/**
	 * Returns a display bitmap for the item's thumbnail, decoding it from getThumbnailPath when
	 * none is passed; an OutOfMemoryError during decoding yields null.
	 */
	Bitmap getItemThumbnail(EOSItem eosItem, Bitmap iThumb)
	{
		Bitmap bmpReturn = null;
		Bitmap bitmapOrg = iThumb;

		if (bitmapOrg == null)
		{
			try
			{
				bitmapOrg = BitmapFactory.decodeFile(eosItem.getThumbnailPath());
			}
			catch (OutOfMemoryError e)
			{
				e.printStackTrace();
			}
		}

		if (bitmapOrg != null)
		{
			Matrix matrix = new Matrix();
			// Orientation values follow the EXIF convention: 3 turns 180 degrees, 6 turns 90 and 8
			// turns 270; anything else is returned unrotated.
			switch(eosItem.getOrientation())
			{
			case 3:
				matrix.postRotate(180);
				break;
			case 6:
				matrix.postRotate(90);
				break;
			case 8:
				matrix.postRotate(270);
				break;
			default:
				matrix.postRotate(0);
				break;
			}

			if (eosItem.getOrientation() == 3	||
					eosItem.getOrientation() == 6	||
					eosItem.getOrientation() == 8	)
			{
				// Rotation makes a new bitmap and recycles the source, so a bitmap passed in as
				// iThumb must not be used by the caller afterwards.
				bmpReturn = Bitmap.createBitmap(bitmapOrg, 0, 0, bitmapOrg.getWidth(), bitmapOrg.getHeight(), matrix, true);
				bitmapOrg.recycle();
			}
			else
			{
				bmpReturn = bitmapOrg;
			}
		}
		return bmpReturn;
	}

	int getListIetmCount() {
		return mPictureList.size();
	}

	/**
	 * In normal mode a tap opens the picture viewer for supported items; in a selection mode it
	 * toggles the item's selection and keeps mnShareCount and the action buttons in step.
	 */
	void clickedItem (View view, int inGroup, int inItem) {
		EOSItem eosItem = getEOSItem( inGroup, inItem );
		if ( eosItem != null ) {
			if ( mnShareMode == 0 ) {
				if ( eosItem.getItemSupport() != 2 ) {
					StartPictureViewActivity(inGroup, inItem);
				}
			}
			else
			{
				//	今のデータが選択中かどうかを確認
				AdditionalItemParameter param = ((TheApp)getApplication ()).getItemParam( eosItem );
				if ( param != null) {
					if ( param.getSelect() == AdditionalItemParameter.SW_PARAM_OFF ) {
						// An item can be selected only once its thumbnail or review bitmap is
						// loaded, or when its support value is 2.
						if ( param.getThumb() != null || param.getBmpReview() != null ||
								eosItem.getItemSupport() == 2 ) {
							//	拡張子の取得
							StringBuffer dispFileType = new StringBuffer();
							((TheApp)getApplication ()).getFileTypeDescription( eosItem, dispFileType );
							String fileExtension = new String( dispFileType );
							// && binds tighter than ||, so save mode rejects non-MP4 movies, items
							// with support value 2 and items whose type description is CRW, each
							// with alert 1.
							if (mnShareMode == 2 &&
									(eosItem.getItemType() == EOSItem.ItemType.EOS_ITEM_TYPE_MOVIE &&
									 !isMp4(eosItem) ||
									eosItem.getItemSupport() == 2 ||
									fileExtension.equalsIgnoreCase( "CRW" )) ) {
								//	保存できないアイテムは選択表示しない
								TheApp.displayAlertDialog ( this, 1 );
							} else if ( mnShareMode == 1 &&
										 !((TheApp)getApplication ()).canDeleteEOSItem ( eosItem ) ) {
								//	削除できない画像の場合は選択表示しない
								int nAlertId = ((TheApp)getApplication ()).getAlertTypeForCannotDeleteEOSItem ( eosItem );
								TheApp.displayAlertDialog ( this, nAlertId );
							} else {
								//	選択項目に設定する
								param.setSelect ( AdditionalItemParameter.SW_PARAM_ON );

								//	選択中なのでボタンのアクティベートを行う
								if ( mnShareCount == 0 ) {
									saveButtonParams ( R.id.btn_thumb_delete );
									((Button)findViewById(R.id.btn_thumb_delete)).setBackgroundResource(R.drawable.rating_btn_red2_selector);
									((Button)findViewById(R.id.btn_thumb_delete)).setTextColor(Color.rgb(255, 255, 255));
									restoreButtonParams ( R.id.btn_thumb_delete );

									//	保存ボタンを選択可にする
									saveButtonParams ( R.id.btn_thumb_download );
									((Button)findViewById(R.id.btn_thumb_download)).setBackgroundResource(R.drawable.save_btn_selector);
									((Button)findViewById(R.id.btn_thumb_download)).setTextColor(Color.rgb(255, 255, 255));
									restoreButtonParams ( R.id.btn_thumb_download );
								}

								mnShareCount++;
							}
						}
					} else if ( param.getSelect() == AdditionalItemParameter.SW_PARAM_ON ) {
						//	選択解除
						param.setSelect ( AdditionalItemParameter.SW_PARAM_OFF );

						// カウント処理を行う
						mnShareCount--;

						//	グレーボタン表示
						if ( mnShareCount == 0 ) {
							saveButtonParams ( R.id.btn_thumb_delete );
							((Button)findViewById(R.id.btn_thumb_delete)).setBackgroundResource(R.drawable.rating_btn_red2_non);
							((Button)findViewById(R.id.btn_thumb_delete)).setTextColor(Color.rgb(91, 91, 91));
							restoreButtonParams ( R.id.btn_thumb_delete );

							//	保存ボタンはグレーにする
							saveButtonParams ( R.id.btn_thumb_download );
							((Button)findViewById(R.id.btn_thumb_download)).setBackgroundResource(R.drawable.save_btn_non);
							((Button)findViewById(R.id.btn_thumb_download)).setTextColor(Color.rgb(91, 91, 91));
							restoreButtonParams ( R.id.btn_thumb_download );
						}
					}

					//	タイトル文言の変更
					updateTitleText4ShareMode();

					//	画面更新
					if (mGroupItemLayout != null) mGroupItemLayout.updateImage();
				}
			}
		}
	}

	/**
	 * True only when the camera supports creative shots, the item's group type is creative shot,
	 * and the database returns more than one child for its group.
	 */
	boolean isCreativeShot(EOSItem eosItem) {
		boolean isCreativeShot = false;
		if (EOSCore.getInstance().getConnectedCamera() != null && EOSCore.getInstance().getConnectedCamera().getIsSupportCreativeShot()) {
			if (eosItem.getGroupType() != null
					&& EOSItem.EOSGroupType.EOS_GROUP_TYPE_CREATIVE_SHOT.name().equals(eosItem.getGroupType().name())) {
				EOSItemDatabase database = EOSCore.getInstance().getConnectedCamera().getCameraItemDatabase();
				List<EOSItem> childrenList = database.getItemListGroup(eosItem.getGroupID());
				if (childrenList != null) {
					if (childrenList.size() > 1) {
						isCreativeShot = true;
					}
				}
			}
		}
		return isCreativeShot;
	}

	/**
	 * Opens PictureViewActivity on the tapped item's position in the group; the group's first item
	 * is recorded in TheApp.mnPictureTag for the return trip.
	 */
	void StartPictureViewActivity(int inGroupIndex, int inItemIndex)
	{
		if (((TheApp)getApplication ()).isCameraConnected())
		{
			EOSItem eosItem = mPictureList.get(0);

			// lastIndexOf turns the tapped cell back into a list index; a tapped cell with no item
			// gives -1.
			int index = mPictureList.lastIndexOf(getEOSItem(inGroupIndex, inItemIndex));

			// 選択された画像の親を保持
			if (eosItem != null && mDialogManager == null)
			{
				AdditionalItemParameter param = ((TheApp)getApplication ()).getItemParam (eosItem);
				if ( param != null ) {
					// mIsEnableTap is cleared below until onResume sets it again, so a quick
					// second tap cannot start a second viewer.
					if (mIsEnableTap) {
						// EOS全体にPicutreViewAcitvity起動を通知
						mIsTransAnotherActivity = true;
						((TheApp)getApplication ()).mnPictureTag = eosItem.getTag();

						Intent intent = new Intent(this, PictureViewActivity.class);
						intent.putExtra(PictureViewActivity.CREATIVE_SHOT_INTERNAL_SINGLE, index);

						startActivityForResult(intent, 1);

						// UIの操作を無効にする
						enableTap(false);
					}
				}
			}
		}
	}

	/**
	 * Posts the toast to the UI thread and shows it only while the camera is still connected when
	 * it runs.
	 */
	private void showToast ( final String msg )
	{
		mHandler.post ( new Runnable() {
			public void run ()
			{
				EOSCamera camera = EOSCore.getInstance ().getConnectedCamera ();
				if ( camera != null && camera.isConnected() ) {
					ToastUtil.showToast ( mContext, msg, Toast.LENGTH_LONG, true );
				}
			}
		});
	}

	/**
	 * Decode queue filled by handleEvent and drained by the decode worker; every access in this
	 * class synchronizes on the list itself.
	 */
	List<EOSItem> mItemDecodeList	= new ArrayList<EOSItem>();
	/**
	 * One ImageView and one wrap layout per cell, indexed by cell position 0 to 5 and filled in
	 * onResume.
	 */
	private ImageView m_ImageList[] = new ImageView[6];
	private LinearLayout m_FilterList[] = new LinearLayout[6];

	/**
	 * Copies through TheApp.copyFile with a callback that reports the running save task's cancel
	 * flag, so a copy in progress can stop when the user cancels.
	 */
	public int copyFile ( EOSItem srcEosItem, File srcPath, File destPath )
	{
		int err = ((TheApp)getApplication ()).copyFile ( srcEosItem, srcPath, destPath, new TheApp.copyFileIF() {
			@Override
			public boolean isCancel() {
				return ( mSaveToTask != null ? mSaveToTask.mfCancel : false );
			}
		});

		return err;
	}

	boolean isMp4 ( String strFilePath )
	{
		// The pattern allows any text after the extension and checks case by letter, so "A.MP4",
		// "a.mp4" and "a.mp4.bak" all match; the checks below work the same way.
		return strFilePath.matches ( ".*\\.[mM][pP]4.*" );
	}

	boolean isMp4 ( EOSItem eosItem )
	{
		// An item counts as MP4 only when it is a movie whose name matches.
		return eosItem.getItemType() == EOSItem.ItemType.EOS_ITEM_TYPE_MOVIE && isMp4 ( eosItem.getItemName() );
	}

	boolean isAvi ( String strFilePath )
	{
		return strFilePath.matches ( ".*\\.[aA][vV][iI].*" );
	}

	boolean isAvi ( EOSItem eosItem )
	{
		return eosItem.getItemType() == EOSItem.ItemType.EOS_ITEM_TYPE_MOVIE && isAvi ( eosItem.getItemName() );
	}

	boolean isJpeg ( String strFilePath )
	{
		return strFilePath.matches ( ".*\\.[jJ][pP][gG].*" );
	}

	boolean isRaw ( String strFilePath )
	{
		// Only CR2 names count as raw here; CRW has its own check below.
		return strFilePath.matches ( ".*\\.[cC][rR]2.*" );
	}

	boolean isCrw ( String strFilePath )
	{
		return strFilePath.matches ( ".*\\.[cC][rR][wW].*" );
	}

	boolean isMov ( String strFilePath )
	{
		return strFilePath.matches ( ".*\\.[mM][oO][vV].*" );
	}

	boolean isMov ( EOSItem eosItem )
	{
		return eosItem.getItemType() == EOSItem.ItemType.EOS_ITEM_TYPE_MOVIE && isMov ( eosItem.getItemName() );
	}

	/**
	 * Save task in progress, or null once onPostExecute or onCancelled has run; volatile because
	 * deinit and the listeners read it while the task runs on another thread.
	 */
	volatile AsyncDownloadOperation					mSaveToTask			= null;

	/**
	 * Saves the selected stills and MP4 movies of the group to external storage one by one,
	 * showing a progress dialog; each camera request signals completion through mfEndOfThread,
	 * which downloadItem polls.
	 */
	public class AsyncDownloadOperation extends AsyncTask<Void, Void, Integer> {

		class MyDownloadThumbnailCompleteOperation implements EOSCamera.EOSCompleteOperation {

			@Override
			public void handleComplete( EOSError inError )
			{
				// Each completion callback converts a camera error into errThread and always sets
				// mfEndOfThread, which releases the polling loop in downloadItem whether or not
				// the request failed.
				if ( inError.getErrorID () != 0 ) {
					errThread = ((TheApp)getApplication ()).convertEOSErrorToAppError( inError.getErrorID() );
					if ( errThread == 24 ) {
						myDebugString = String.format("Camera downloadThumbnail error(0x%x).", inError.getErrorID());
					}
				}

				mfEndOfThread = true;
			}
		}

		class MyDownloadPreviewCompleteOperation implements EOSCamera.EOSCompleteOperation {

			@Override
			public void handleComplete( EOSError inError )
			{
				if ( inError.getErrorID () == 0 ) {
					// A successful preview completes the rate bar at once, since no progress
					// callback is given for previews.
					setProgressXferRate( 100 );
				} else {
					errThread = ((TheApp)getApplication ()).convertEOSErrorToAppError( inError.getErrorID() );
					if ( errThread == 24 ) {
						myDebugString = String.format("Camera downloadPreview error(0x%x).", inError.getErrorID ());
					}
				}

				mfEndOfThread = true;
			}
		}

		class MyDownloadCompleteOperation implements EOSCamera.EOSCompleteOperation {			
			@Override
			public void handleComplete( EOSError inError )
			{
				if ( inError.getErrorID () != 0) {
					errThread = ((TheApp)getApplication ()).convertEOSErrorToAppError( inError.getErrorID() );
					if ( errThread == 24 ) {
						myDebugString = String.format("Camera downloadImage error(0x%x).", inError.getErrorID ());
					}
				}

				mfEndOfThread = true;
			}
		}

		class MyDownloadResizeCompleteOperation implements EOSCamera.EOSCompleteOperation {			
			@Override
			public void handleComplete( EOSError inError )
			{
				if ( inError.getErrorID () != 0) {
					errThread = ((TheApp)getApplication ()).convertEOSErrorToAppError( inError.getErrorID() );
					if ( errThread == 24 ) {
						myDebugString = String.format("Camera downloadResizeImage error(0x%x).", inError.getErrorID ());
					}
				} else {
					setProgressXferRate( 100 );
				}

				mfEndOfThread = true;
			}
		}

		/**
		 * Volatile because it is set on the UI thread and read from the worker thread and camera
		 * callbacks.
		 */
		private volatile AlertDialog								progressDialog;
		volatile int												errThread		= 0;

		/**
		 * Cleared before each camera request and set by its completion callback or by a request
		 * that fails at once.
		 */
		volatile Boolean											mfEndOfThread;										// スレッド終了フラグ
		ProgressBar													mProgressXferCount;
		ProgressBar													mProgressXferRate;
		/**
		 * Set by downloadCancelClickedProcedure; the item loop and the wait loops check it on
		 * every pass.
		 */
		volatile Boolean											mfCancel;
		/**
		 * Snapshot of the selected items taken in the constructor; selections made later are not
		 * included.
		 */
		private List<EOSItem>										maEosItem			= new ArrayList<EOSItem>();
		
		private volatile boolean									mIsFinishDoInBackgroundProc		= false;

		private volatile boolean									isDoneFinishProc				= false;

		/**
		 * Created in the constructor, which runs on the UI thread, so posts from doInBackground
		 * reach the UI thread.
		 */
		private Handler												mHandler						= new Handler();

		/**
		 * Items saved and deselected in this run; post processing subtracts it from mnShareCount.
		 */
		private int													m_nDownloadedCount;

		private String												myDebugString;

		public AsyncDownloadOperation() {
			// Raising mfAsyncLinkOperation at construction pauses drawing and database reloads
			// before the task even starts.
			mfAsyncLinkOperation = true;
			mfCancel = false;

			m_nDownloadedCount = 0;

			myDebugString = "";

			// The screen is kept on until executePostProcessing clears the flag.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);	// 画面消灯抑止

			//	リサイズセレクトモード
			boolean fResizeSelectMode = ThumbViewSettingActivity.isResize(-1, getApplicationContext());
			IPLUtil.resetCount4DeleteGeoTagFailure();  //位置アイテムのジオタグ削除失敗をカウントするためのもの(countの初期化)

			if ( EOSCore.getInstance().getConnectedCamera() != null &&
				 EOSCore.getInstance().getConnectedCamera().isConnected() ) {
				List<EOSItem> listEntry = mPictureList;
				if(listEntry != null) {
					for(EOSItem eosItem:listEntry) {
						if ( eosItem.getItemType() == EOSItem.ItemType.EOS_ITEM_TYPE_STILL ||
							 isMp4(eosItem) ) {
							//	ダウンロード対象か確認
							AdditionalItemParameter param = ((TheApp)getApplication ()).getItemParam( eosItem );
							if ( param != null && param.getSelect () == AdditionalItemParameter.SW_PARAM_ON ) {
								//	ダウンロード対象
								if ( fResizeSelectMode && mfNoResizeSave ) {
									EOSCore.getInstance().getConnectedCamera().deleteCacheItem ( eosItem, EOSCamera.EOSDeleteTarget.EOS_DELETE_TARGET_IMAGE );
								}
								maEosItem.add(eosItem);
							}
						}
					}
				}
			}
		}

		/**
		 * Runs on the UI thread from a post in doInBackground, and only when there is something to
		 * save.
		 */
		private void showProgressDialog() {
			if (maEosItem.size() > 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder( ThumbGroupActivity.this );

				builder.setNegativeButton( R.string.Common_AnyCtrl_Cancel, null );

				LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View inputView = inflater.inflate( R.layout.dialog_download, null );
				builder.setView( inputView );
				builder.setCancelable( false );

				progressDialog = builder.create();
				progressDialog.show();

				// The Cancel listener is replaced after show, so tapping it cancels the run
				// without dismissing the dialog; the dialog stays open until post processing.
				progressDialog.getButton ( AlertDialog.BUTTON_NEGATIVE ).setOnClickListener( new View.OnClickListener() {

					public void onClick( View view )
					{
						downloadCancelClickedProcedure();
					}
				});

				// Back while the dialog is up behaves like Cancel and is consumed.
				progressDialog.setOnKeyListener ( new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if (event.getAction() == KeyEvent.ACTION_DOWN) {
							switch(event.getKeyCode()) {
							case KeyEvent.KEYCODE_BACK:
								downloadCancelClickedProcedure ();
								return true;
							}
						}
						return false;
					}
				} );

				((TextView)progressDialog.findViewById( R.id.text_progress ) ).setText( "" );
				progressDialog.findViewById ( R.id.downloaddlg_wait_progress ).setVisibility ( View.INVISIBLE );

				mProgressXferCount = (ProgressBar)progressDialog.findViewById( R.id.progress_xfer_count );
				// The count bar runs from 0 to the number of items; the rate bar shows the current
				// item from 0 to 100.
				mProgressXferCount.setMax( maEosItem.size() );
				mProgressXferCount.setProgress( 0 );
				mProgressXferCount.setSecondaryProgress( 0 );

				mProgressXferRate = (ProgressBar)progressDialog.findViewById( R.id.progress_xfer_rate );
				mProgressXferRate.setMax( 100 );
				mProgressXferRate.setProgress( 0 );
			}
		}

		@Override
		protected Integer doInBackground(Void... dumy)
		{
			int							err					= 0;
			// One slot per item; a slot is filled only when its item is saved.
			String[]					filePaths			= new String[maEosItem.size()];
			String[]					mimeTypes			= new String[maEosItem.size()];
			StringBuffer				path				= new StringBuffer();

			//	スレッドの優先度 下げる
			Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

			if ( maEosItem.size() > 0 ) {
				if ( ((TheApp)getApplication ()).isCameraConnected() ) {
					// A failed lock gives error 24 and skips the whole loop, but unlock below is
					// still attempted while connected.
					EOSError error = EOSCore.getInstance().getConnectedCamera().lock();
					if (error.getErrorID () != 0) {
						err = 24;
					}
				}

				//	実行中の画像ダウンロードをキャンセル
				if ( err == 0 && ((TheApp)getApplication ()).isCameraConnected () ) {
					// Background image downloads are cancelled so this run's requests are not
					// queued behind them.
					EOSCore.getInstance().getConnectedCamera().downloadCancelAll(EOSCamera.EOSCancelTarget.EOS_CANCEL_TARGET_IMAGE, true, null );
				}

				if ( err == 0 )
				{
					mHandler.post ( new Runnable() {
						@Override
						public void run() {
							showProgressDialog();
						}
					});

					// The loop stops at the first error or when cancelled; an item's failure ends
					// the run for the rest.
					for ( int i = 0; err == 0 && i < maEosItem.size () && !mfCancel; i++ ) {

						//	キャンセルされていないか確認
						if ( isCancelled() ) {
							//	キャンセルされた場合、終了処理を実行する
							mfCancel = true;
							err = 19;
							downloadCancelClickedProcedure ();
							break;
						}

						//	EDSDKコマンドに対するウエイトを保持させる
						try {
							Thread.sleep ( 10 );
						} catch ( InterruptedException e ) {
						}

						// The path buffer is reused for every item, so it is emptied first.
						path.delete( 0, path.length() );

						//	ダウンロードする
						err = downloadItem( i, maEosItem.get( i ), path );

						//	次のアイテム
						if ( err == 0 ) {
							// MP4 paths are registered as "video/mp4" and everything else as
							// "image/jpeg".
							filePaths[i] = new String( path );
							if ( isMp4( filePaths[i] ) ) {
								mimeTypes[i] = new String( "video/mp4" );
							} else {
								mimeTypes[i] = new String( "image/jpeg" );
							}
						} else {
							// downloadItem fills the path even for a failed write, so the partial
							// file is removed here.
							String strPath = new String(path);
							File file = new File(strPath);
							file.delete();
						}
					}

					// Saved files are handed to the media scanner so other apps can see them; a
					// cancelled run scans nothing.
					if ( !mfCancel )
					{	MediaScannerConnection.scanFile( ThumbGroupActivity.this, filePaths, mimeTypes, null);	}
				}
				if ( err == 0 ) {
					try {
						Thread.sleep ( 500 );
					} catch ( InterruptedException e ) {
					}
				}
				
				if ( ((TheApp)getApplication ()).isCameraConnected() ) {
					EOSCore.getInstance().getConnectedCamera().unlock(EOSCamera.EOSLockType.EOS_LOCK_TYPE_NOMAL);
				}
			}

			// Set before returning so deinit, which polls isFinishDoInBackgroundProc, can run post
			// processing itself.
			mIsFinishDoInBackgroundProc = true;
			return err;
		}

		@Override
		protected void onCancelled ()
		{
			// Clears only the field; deinit runs post processing for a cancelled task.
			mSaveToTask = null;
		}

		@Override
		protected void onPostExecute(final Integer inError)
		{
			//	終了処理を実行する
			executePostProcessing ( inError );

			mSaveToTask = null;
		}

		/**
		 * 終了後処理
		 */
		public void executePostProcessing( Integer inError )
		{
			//	終了後処理
			if ( !isDoneFinishProc ) {
				if ( progressDialog != null ) {
					progressDialog.dismiss();
					progressDialog = null;
				}

				mfAsyncLinkOperation = false;

				// Items kept selected stay counted; for example 5 selected with 3 saved leaves a
				// count of 2 and the save button active.
				int nTotal = mnShareCount;
				mnShareCount = mnShareCount - m_nDownloadedCount;

				// The delete button is greyed whatever the result, since this run was a save.
				saveButtonParams ( R.id.btn_thumb_delete );
				((Button)findViewById(R.id.btn_thumb_delete)).setBackgroundResource(R.drawable.rating_btn_red2_non);
				((Button)findViewById(R.id.btn_thumb_delete)).setTextColor(Color.rgb(91, 91, 91));
				restoreButtonParams ( R.id.btn_thumb_delete );

				if ( mnShareCount <= 0 ) {
					//	保存ボタンはグレーにする
					saveButtonParams ( R.id.btn_thumb_download );
					((Button)findViewById(R.id.btn_thumb_download)).setBackgroundResource(R.drawable.save_btn_non);
					((Button)findViewById(R.id.btn_thumb_download)).setTextColor(Color.rgb(91, 91, 91));	
					restoreButtonParams ( R.id.btn_thumb_download );
				}

				//	コマンド全体終了時に表示更新
				if (mGroupItemLayout != null) mGroupItemLayout.updateImage();
				
				//	タイトル表記更新
				updateTitleText4ShareMode ();

				// 0 shows a toast only when the app is in the background; 20 and 22 alert in the
				// foreground or toast in the background; any other code shows the geotag-failure
				// dialog with the count from before the run.
				switch( inError ) {
					case 0:
						//	Toast表示
						if ( !TheApp.isForeground() ) {
							showToast ( getResources ().getString ( R.string.Message_UIAlert_SaveImageSucceeded ) );
						}
								
						break;
					case 20:
						// ファイル書き込みに失敗した場合
						// アラート
						if ( TheApp.isForeground() ) {
							TheApp.displayAlertDialog ( ThumbGroupActivity.this, 10 );
						} else {
							//	Toast表示
							showToast ( getResources ().getString ( R.string.msg_cannot_writefile ) );
						}
						break;
					case 22:
						// ストレージがない場合
						// アラート
						if ( TheApp.isForeground() ) {
							TheApp.displayAlertDialog ( ThumbGroupActivity.this, 8 );
						} else {
							//	Toast表示
							showToast ( getResources ().getString ( R.string.Message_UIAlert_NoStorage ) );
						}
						break;
					default:
						//ジオタグ削除に失敗した位置アイテムがあればアラートダイアログでその旨を表示
						TheApp.displayAlertDialog4DeleteGeoTagFailure  ( ThumbGroupActivity.this, nTotal );
						break;
				}

				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				isDoneFinishProc = true;

				//	キャンセルされず、選択がすべて保存された場合
                //	選択モードを解除する
				if ( !mfCancel && mnShareCount == 0 ) {
					mnShareMode = 0;
					layoutShareMode ();
				}
			}
		}

		/**
		 * Posts a rate update to the UI thread, but only once the dialog and its bar exist;
		 * earlier updates are dropped.
		 */
		void setProgressXferRate( final int inProgress )
		{
			if ( progressDialog != null && mProgressXferRate != null ) {
				Runnable runnable = new Runnable() {
						public void run () {
							if ( mProgressXferRate.getVisibility () == View.VISIBLE ) {
								mProgressXferRate.setProgress ( inProgress );
				}}};
				mHandler.post ( runnable );
			}
		}

		/**
		 * Progress step for item itemIndex: 0 is posted when the item starts, 1 when its thumbnail
		 * is ready, 2 before writing and 3 after success. For item index 1 of 3, steps 0 to 2 show
		 * "1/3" and step 3 shows "2/3"; the secondary bar reaches 2 already at step 2.
		 */
		void setXferProgress( final int mode, final int itemIndex, final EOSItem eosItem )
		{
			Runnable runnable = new Runnable()
			{
				public void run()
				{
					// Both the post and the run skip once doInBackground has finished, so a late
					// update does not touch a dismissed dialog.
					if (!mIsFinishDoInBackgroundProc) {
						if (mode == 1) {
							Bitmap bmpThumb = ((TheApp) getApplication()).getItemThumbnail(eosItem);
							if (bmpThumb != null) {
								ImageView imageView = (ImageView) progressDialog.findViewById(R.id.imageView);
								imageView.setImageBitmap(bmpThumb);
							}
						}

						((TextView) progressDialog.findViewById(R.id.text_progress)).setText(String.format("%d/%d", mode == 3 ? itemIndex + 1 : itemIndex, mProgressXferCount.getMax()));
						mProgressXferCount.setProgress(mode == 3 ? itemIndex + 1 : itemIndex);
						mProgressXferCount.setSecondaryProgress(mode >= 2 ? itemIndex + 1 : itemIndex);

						// ボタンのリサイズ
						setDownloadDialogLayout();
					}
				}
			};

			if (!mIsFinishDoInBackgroundProc)
			{
				mHandler.post(runnable);
			}
		}

		/**
		 * Downloads one item and writes it to the save folder, returning 0 or an app error code;
		 * the written path is appended to outFilePath so the caller can register or delete it.
		 */
		int downloadItem( int inIndex, EOSItem eosItem, StringBuffer outFilePath )
		{
			int err = 0;
			boolean isFailedDeleteGeoTag = false;

			//	空き容量のチェック
			if ( !((TheApp)getApplication ()).isExternalStorageAvailableSizeOverRequiredSize( 0L ) ) {
				err = 22;
			}

			setXferProgress( 0, inIndex, eosItem );
			setProgressXferRate( 0 );
			
			if ( err == 0 && ( eosItem.getItemType() == EOSItem.ItemType.EOS_ITEM_TYPE_STILL || isMp4( eosItem ) ) ) {

				EOSError error;

				// A missing thumbnail is fetched first, except for items whose support value is 2;
				// the loop below polls every 10 ms until the callback fires or the user cancels.
				if ( eosItem.getThumbnailPath() == null &&
					 eosItem.getItemSupport() != 2 ) {
					//	データのイベントを保持
					mfEndOfThread = false;
					error = EOSCore.getInstance().getConnectedCamera().downloadThumbnail( eosItem, false, new MyDownloadThumbnailCompleteOperation() );
					if ( error.getErrorID() != EOSError.EOS_ERR_OK ) {
						mfEndOfThread = true;
						err = ((TheApp)getApplication ()).convertEOSErrorToAppError( error.getErrorID() );
						if ( err == 24 ) {
							myDebugString = String.format("Camera downloadThumbnail error(0x%x).", error.getErrorID ());
						}
					}

					//	完了またはキャンセルを待つ
					for (;;) {
						if ( mfCancel || mfEndOfThread ) {
							break;
						}
						else
						{
							try {
								Thread.sleep ( 10 );
							} catch ( InterruptedException e ) {
							}
						}
					}

					// Errors reported by the callback are taken only when the request itself
					// returned none; a cancel without an error becomes 19.
					if ( err == 0 ) err = errThread;
					if ( err == 0 &&
						 mfCancel ) {
						err = 19;
					}
				}

				//	未対応フォーマット
				if ( err == 0 ) {
					// Only items whose support value is 1 go on; any other value gives error 21.
					if ( eosItem.getItemSupport () != 1 ) {
						err = 21;
					}
				}

				if ( err == 0) {
					setXferProgress( 1, inIndex, eosItem );
				}

				File saveToDir = null;
				String MOVDstFilePath = null;

				if ( err == 0 ) {
					//	ストレージと保存先フォルダを解析・作成
					String folderPath = TheApp.createFolderPath ( Environment.getExternalStorageDirectory().toString (), ((TheApp)getApplication ()).mStrCameraName );
					if ( folderPath != null ) {
						saveToDir = new File( folderPath );
						if ( !saveToDir.exists() ) {
							saveToDir.mkdirs();
							if ( !saveToDir.exists() ) {
								err = 20;
							}
						} else if ( saveToDir.canWrite() ) {
							err = 0;
						} else {
							err = 20;
						}
					} else {
						err = 20;
					}

					//	動画ダウンロード先
					if ( err == 0 && isMp4( eosItem ) ) {
						MOVDstFilePath = new String( TheApp.createDownloadFilePath ( saveToDir.getAbsolutePath (), eosItem, 1 ) );
					}
				}

				if ( err == 0 ) {
					//	RAWは画像解析によるサイズ縮小はしない
					boolean doNormalDL = false;
					// CR2 files are saved from their preview, never resized.
					if ( isRaw ( eosItem.getItemName() ) ) {
						mfEndOfThread = false;
						error = EOSCore.getInstance().getConnectedCamera().downloadPreview( eosItem, false, new MyDownloadPreviewCompleteOperation() );
						if ( error.getErrorID() != EOSError.EOS_ERR_OK ) {
							mfEndOfThread = true;
							err = ((TheApp)getApplication ()).convertEOSErrorToAppError( error.getErrorID() );
							if ( err == 24 ) {
								myDebugString = String.format("Camera downloadPreview error(0x%x).", error.getErrorID ());
							}
						}
					} else {

						// リサイズダウンロードオペレーションを実施する
						// 	・jpgのデータかどうか
						//	・リサイズ選択をユーザーがしているかどうか
						//	を確認しflgが正しくない場合 通常画像のDLに流す
						if ( !mfNoResizeSave &&
							 isJpeg ( eosItem.getItemName() ) && DownloadResizeInfo.getInstance().isResizableJpegByCamera ( eosItem ) ) {
							mfEndOfThread = false;
							error = EOSCore.getInstance().getConnectedCamera().downloadResizeImage( eosItem, new MyDownloadResizeCompleteOperation() );
							if ( error.getErrorID() != EOSError.EOS_ERR_OK ) {
								mfEndOfThread = true;
								err = ((TheApp)getApplication ()).convertEOSErrorToAppError( error.getErrorID() );
							}
						} else {
							doNormalDL = true;
						}

						if ( err == 0 && doNormalDL ) {
							mfEndOfThread = false;

							String downloadPath;
							// Stills pass a null path and the SDK chooses the file; MP4 movies go
							// straight to their destination.
							if ( MOVDstFilePath == null ) {
								downloadPath = null;
							} else {
								downloadPath = new String( MOVDstFilePath );
							}
							error = EOSCore.getInstance().getConnectedCamera().downloadImage( eosItem, false, downloadPath, new MyDownloadCompleteOperation(), new EOSCamera.EOSProgressOperation()
							{
								public void handleProgress(int inProgress )
								{
									setProgressXferRate( inProgress );
								}
							});
							if ( error.getErrorID() != EOSError.EOS_ERR_OK ) {
								mfEndOfThread = true;
								err = ((TheApp)getApplication ()).convertEOSErrorToAppError( error.getErrorID() );
								// Debug用
								if ( err == 24 ) {
									myDebugString = String.format("Camera downloadImage error(0x%x).", error.getErrorID ());
								}
							}
						}
					}

					//	完了またはキャンセルを待つ
					for (;;) {
						if ( mfCancel || mfEndOfThread ) {
							break;
						}
						else
						{
							try {
								Thread.sleep ( 10 );
							} catch ( InterruptedException e ) {
							}
						}
					}

					if ( err == 0 ) err = errThread;
					if ( err == 0 &&
						 mfCancel ) {
						err = 19;
					}
				}				
				
				//	画像ファイル書き込み、APP情報の書き込み
				if ( err == 0 &&
					 ( eosItem.getImagePath() != null || isMp4( eosItem ) ) ) {

					setXferProgress( 2, inIndex, eosItem );

					if ( err == 0 ) {
						String dstFilePath = null;

						// An MP4 is already at its destination, so only its geotag is removed; a
						// failure to remove it is remembered and keeps the item selected below.
						if ( isMp4( eosItem ) ) {
							dstFilePath = MOVDstFilePath;

							//	ジオタグの削除
							IPLUtil.deleteGeoTag( eosItem, MOVDstFilePath );
							isFailedDeleteGeoTag = IPLUtil.getResult4DeleteGeoTagFailure();
						} else if ( isJpeg ( eosItem.getItemName() ) &&
									(!eosItem.getIsOtherCamera () || mfNoResizeSave ) ) {
							//	JPEGコピーの場合 移動したファイルに対しEXIF情報の書き込み
							dstFilePath = new String(TheApp.createDownloadFilePath ( saveToDir.getAbsolutePath (), eosItem, 1 ));

							File srcFile = new File ( eosItem.getImagePath () );
							File dstFile = new File ( dstFilePath );
							err = copyFile( eosItem, srcFile, dstFile );

							//	ジオタグの削除
							isFailedDeleteGeoTag = IPLUtil.getResult4DeleteGeoTagFailure();
						} else {
							// IPL生成JPEG or リサイズ有効の外部接続カメラ画像
							dstFilePath = new String(TheApp.createDownloadFilePath ( saveToDir.getAbsolutePath (), eosItem, 0 ));

							// replaceAll takes a regex, so "." matches any character; for example
							// ".../IMG_0001.JPG" becomes ".../IMG_0001_tmp".
							String tmpPath = dstFilePath.replaceAll (
									".JPG", "_tmp" );

							// リサイズ処理を実施
							err = ((TheApp)getApplication ()).saveDecodeResizeImage( eosItem, tmpPath, false );

							// Any failure from saveDecodeResizeImage is reported as the write
							// error 20.
							if ( err != 0 ) {
								err = 20;
							}

							if ( err == 0 ) {
								String inFilePath = eosItem.getImagePath();
								File tmpFile = new File ( tmpPath );
								// The temporary file is used only when it exists; otherwise EXIF
								// is written from the item's original image path.
								if ( tmpFile.exists () ) {
									//	リサイズに成功していたら
									inFilePath = tmpPath;
								}

								//	EXIF情報
								((TheApp)getApplication ()).writeExifTagWithExifInfo( eosItem, inFilePath, dstFilePath );

								//	テンポラリ削除
								tmpFile.delete();
							}
						}

						// A successful write marks the item downloaded in its parameters and in
						// TheApp, which makes setIcon show the downloaded mark.
						if ( err == 0 ) {
							// DLステータス変更
							AdditionalItemParameter param = ((TheApp)getApplication ()).getItemParam( eosItem );
							if ( param != null ) {
								param.setDownloadStatus( AdditionalItemParameter.SW_PARAM_ON );
								((TheApp)getApplication ()).setDownloaded( eosItem.getItemID() );
							}
						}
						// The path is appended even when writing failed, so doInBackground can
						// delete the partial file.
						outFilePath.append ( dstFilePath );
					}
				}

				// A failed MP4 leaves its partial movie at the destination, so it is deleted here.
				if ( err != 0 && isMp4( eosItem ) &&
					 MOVDstFilePath != null) {
					String strPath = new String(MOVDstFilePath);
					File file = new File(strPath);
					file.delete();
				}

				//	データ解放
				if ( ((TheApp)getApplication ()).isCameraConnected () ) {
				EOSCore.getInstance().getConnectedCamera().deleteCacheItem( eosItem, EOSCamera.EOSDeleteTarget.EOS_DELETE_TARGET_IMAGE );
				}
			}

			if ( err == 0 ) {
				setXferProgress( 3, inIndex, eosItem );
			
				//	共有数の増減
				AdditionalItemParameter param = ((TheApp)getApplication ()).getItemParam( eosItem );
				// A saved item is deselected and counted, except when its geotag could not be
				// removed; then it stays selected and mnShareCount keeps counting it.
				if (!isFailedDeleteGeoTag) {
					param.setSelect ( AdditionalItemParameter.SW_PARAM_OFF );
					m_nDownloadedCount++;
				} else {
					//	ジオタグ削除に失敗した位置アイテムはその旨をユーザに伝え、選択された状態にしておく
					param.setSelect ( AdditionalItemParameter.SW_PARAM_ON );
				}
			}

			return err;
		}

		/**
		 * Sets the cancel flag that every loop in this task checks, cancels the camera's image
		 * downloads, and disables Cancel while the wait spinner shows.
		 */
		void downloadCancelClickedProcedure ()
		{
			mfCancel = true;

			//	実行中の画像ダウンロードをキャンセル
			if ( ((TheApp)getApplication ()).isCameraConnected () ) {
				EOSCore.getInstance().getConnectedCamera().downloadCancelAll(EOSCamera.EOSCancelTarget.EOS_CANCEL_TARGET_IMAGE, true, null );
			}

			if ( progressDialog != null ) {
				progressDialog.getButton ( AlertDialog.BUTTON_NEGATIVE ).setEnabled ( false );
				progressDialog.findViewById ( R.id.downloaddlg_wait_progress ).setVisibility ( View.VISIBLE );
			}
		}

		/**
		 * Polled by deinit to know when it may run post processing.
		 */
		public boolean isFinishDoInBackgroundProc ()
		{
			return mIsFinishDoInBackgroundProc;
		}

		/**
		 * Sets the layout weight of the Cancel button's parent to -1 after each progress update.
		 */
		private void setDownloadDialogLayout() {
			if (progressDialog != null) {
				Button btn1 = progressDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
				View btnFrame = (View) btn1.getParent();
				LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) btnFrame.getLayoutParams();
				llp.weight = -1;
				btnFrame.setLayoutParams(llp);
			}
		}
	}

	/**
	 * Delete task in progress, or null once onPostExecute or onCancelled has run.
	 */
	volatile AsyncDeleteOperation				mDeleteTask		= null;

	/**
	 * Last dialog built by onCreateDialog, checked before starting another delete.
	 */
	private Dialog								mAlertDialog	= null;

	/**
	 * Deletes the selected items on the camera after the user confirms; the background thread
	 * shows the confirmation, polls until it is dismissed, then deletes each item together with
	 * the items chained to it.
	 */
	public class AsyncDeleteOperation extends AsyncTask<Void, Void, String>
	{
		// 待機ダイアログを保持
		private Dialog							waitDialog;

		/**
		 * Snapshot of the selected items taken in the constructor.
		 */
		private List<EOSItem>					maEosItem			= new ArrayList<EOSItem>();
		private volatile boolean				isDoneFinishProc	= false;
		private String mstrError = "";

		private String myDebugString;

		volatile Boolean						mfCancel;
		volatile Boolean						mfWaitExecute;
		volatile Boolean						mfSelectedExecute;

		public AsyncDeleteOperation() {
			mfAsyncLinkOperation	= true;
			// mfCancel starts true, so only the OK button lets deletion run; mfWaitExecute starts
			// true so the thread waits for the dialog.
			mfCancel				= true;
			mfWaitExecute			= true;
			mfSelectedExecute		= false;

			myDebugString = "";

			if ( EOSCore.getInstance().getConnectedCamera() != null &&
				 EOSCore.getInstance().getConnectedCamera().isConnected() ) {
				List<EOSItem> listEntry = mPictureList;
				if(listEntry != null) {
					for(EOSItem eosItem : listEntry) {
						//	削除対象か確認
						AdditionalItemParameter param = ((TheApp)getApplication ()).getItemParam( eosItem );
						if ( param != null && param.getSelect () == AdditionalItemParameter.SW_PARAM_ON ) {
							//	削除対象
							maEosItem.add( eosItem );
						}
					}
				}
			}
		}

		/**
		 * 待機ダイアログを表示します。
		 */
		private void showProgressDialog()
		{
			if ( maEosItem.size() > 0 ) {
				waitDialog = new Dialog(ThumbGroupActivity.this, R.style.NoTitleNoBackDialog);
				waitDialog.setContentView(R.layout.dialog_wait);
				waitDialog.setCancelable(false);
				waitDialog.show();
			}
		}

		@Override
		protected String doInBackground(Void... dumy)
		{
			int err = 0;

			//	スレッドの優先度 下げる
			Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

			// With nothing selected the task does nothing and returns at once.
			if ( maEosItem.size() > 0 ) {
				if ( ((TheApp)getApplication ()).isCameraConnected() ) {
					EOSError error = EOSCore.getInstance().getConnectedCamera().lock();
					// A failed lock gives error 24 and skips the whole loop.
					if (error.getErrorID () != 0) {
						err = 24;
					} else {
						//	ユーザーから確認を促すコマンド
						mfWaitExecute = true;
						// The confirmation must be shown from the UI thread, so it is posted, and
						// this thread polls every 500 ms until the dialog's dismiss listener
						// clears mfWaitExecute.
						mHandler.post ( new Runnable()
								{
									@Override
									public void run()
									{
										myShowDialog(DIALOG_CONFIRM_DELETE, null);
									}
								} );

						// ユーザーのアクションを待つ
						for (;;) {
							if ( mfWaitExecute ) {
								try {
									Thread.sleep ( 500 );
								} catch ( InterruptedException e ) {
								}
							} else {
								break;
							}
						}

						// ユーザーから本当に実行でいいかのコマンドが返されたら
						if ( mfSelectedExecute ) {
							//	待機ダイアログを表示
							mHandler.post ( new Runnable()
								{
									@Override
									public void run()
									{
										showProgressDialog();
									}
								} );
						}
					}
				}

				for ( int i = 0; err == 0 && i < maEosItem.size (); i++ ) {

					//	キャンセルされていないか確認
					if ( mfCancel || isCancelled()) {
						//	ユーザーにキャンセルされた場合、終了処理を実行する
						mfCancel = true;
						break;
					}

					// グループ内のアイテムを順に削除する
					for ( EOSItem eosItem = maEosItem.get( i ); eosItem != null; eosItem = eosItem.getGroupItem() ) {

						EOSError error = EOSCore.getInstance().getConnectedCamera().deleteItem( eosItem, true, null );
						if ( error.getErrorID() != EOSError.EOS_ERR_OK) {
							myDebugString = String.format("Camera delete error(0x%x).",  error.getErrorID ());
							err = 24;
						} else {
							// Deleted items leave mPictureList at once, so the grid shrinks when
							// it next redraws.
							mPictureList.remove( eosItem );
						}
					}
				}

				if ( err == 0 && !mfCancel ) {
					try {
						Thread.sleep ( 500 );
					} catch ( InterruptedException e ) {
					}
				}

				if ( ((TheApp)getApplication ()).isCameraConnected() ) {
					EOSCore.getInstance().getConnectedCamera().unlock(EOSCamera.EOSLockType.EOS_LOCK_TYPE_NOMAL);
				}
			}

			return mstrError;
		}

		@Override
		protected void onCancelled()
		{
			mDeleteTask = null;
		}

		@Override
		protected void onPostExecute(final String istrError)
		{
			//	終了処理を実行する
			executePostProcessing();

			mDeleteTask = null;
		}

		/**
		 * Closes the wait dialog and, after an OK, clears every selection, greys both buttons and
		 * records which item is now the group's first.
		 */
		public void executePostProcessing ()
		{
			//	終了後処理
			if ( !isDoneFinishProc ) {
				if ( waitDialog != null ) {
					waitDialog.dismiss();
					waitDialog = null;
				}

				// Lowering the flag lets onDraw and database-change events work again.
				mfAsyncLinkOperation = false;

				if ( mfSelectedExecute ) {
					//	共有数の解除
					((TheApp)getApplication ()).ClearParamSelectAll ();

					mnShareCount = 0;

					saveButtonParams ( R.id.btn_thumb_delete );
					((Button)findViewById(R.id.btn_thumb_delete)).setBackgroundResource(R.drawable.rating_btn_red2_non);
					((Button)findViewById(R.id.btn_thumb_delete)).setTextColor(Color.rgb(91, 91, 91));
					restoreButtonParams ( R.id.btn_thumb_delete );

					//	保存ボタンはグレーにする
					saveButtonParams ( R.id.btn_thumb_download );
					((Button)findViewById(R.id.btn_thumb_download)).setBackgroundResource(R.drawable.save_btn_non);
					((Button)findViewById(R.id.btn_thumb_download)).setTextColor(Color.rgb(91, 91, 91));	
					restoreButtonParams ( R.id.btn_thumb_download );

					//	Pull画像が0枚の場合にItemIdを保持させない
					if ( mPictureList.size() == 0 ) {
						((TheApp)ThumbGroupActivity.this.getApplication ()).mnPictureTag = -1;
					} else if ( mPictureList.size() > 0 ) {
						((TheApp)ThumbGroupActivity.this.getApplication ()).mnPictureTag = mPictureList.get (0).getTag ();
					}

					//	タイトル表記更新
					updateTitleText4ShareMode ();

					isDoneFinishProc = true;

				}

				//	選択モードを解除する
				if ( !mfCancel ) {
					mnShareMode = 0;
					layoutShareMode ();
				}
			}
		}
	}
	
	/**
	 * FrameLayout hosting the inflated grid; onCreate gives it a background colour, which makes
	 * its onDraw run. setItem maps list items to cells under drawLock, updateImage refreshes their
	 * bitmaps, and onDraw pushes them to the cell views.
	 */
	class GroupItemLayout extends FrameLayout {

		/**
		 * Cell item types stored by setItem: stills, movies, and anything else.
		 */
		final int ITEM_TYPE_STILL =1;
		final int ITEM_TYPE_MOVIE =2;
		final int ITEM_TYPE_OTHER =0;

		int mnViewType;
		/**
		 * Cell row used by onDraw; 0 after setItem and -1 after clearItem.
		 */
		int mnGroup;
				
		public GroupItemLayout(Context context) {
			super(context);
			// isInEditMode is true in the layout editor, where the cell entries are not built.
			if (!isInEditMode()) {
			initial();
			}
		}

		public GroupItemLayout(Context context, AttributeSet attrs) {
			super(context, attrs);
			if (!isInEditMode()) {
			initial();
			}
		}
		
		private void initial() {
			mnViewType = ITEM_TYPE_OTHER;
			mnGroup = -1;
			mGroupItemEntry = new GroupItemEntry[GROUP_COUNT_MAX];
			for (int i = 0; i < GROUP_COUNT_MAX; i++) {
				mGroupItemEntry[i] = new GroupItemEntry();
			}
			clearItem();
		}
		
		/**
		 * Empties every cell so onDraw skips it; entries are reset only when mnRowItemCount is
		 * nonzero.
		 */
		public void clearItem() {
			mnViewType = ITEM_TYPE_OTHER;
			mnGroup = -1;
			if(mnRowItemCount != 0) {
				for (int i=0; i < GROUP_COUNT_MAX; i++) {
					mGroupItemEntry[i].mnItem = -1;
					mGroupItemEntry[i].mfSupported = true;
					mGroupItemEntry[i].mbmpImg = null;
					mGroupItemEntry[i].mrcThumb = null;
					mGroupItemEntry[i].mnItemType = -1;
					mGroupItemEntry[i].mnItemPictureOrientation = -1;
					mGroupItemEntry[i].mstrItemPictureFilePath = "";
					mGroupItemEntry[i].mstrItemName = "";
					mGroupItemEntry[i].mstrItemFormat = "";
					mGroupItemEntry[i].mstrItemDate = "";
					mGroupItemEntry[i].mstrItemTv = "";
					mGroupItemEntry[i].mstrItemAv = "";
					mGroupItemEntry[i].mstrItemISO = "";
					mGroupItemEntry[i].mstrItemExp = "";
					mGroupItemEntry[i].mstrItemRaring = "";
				}
			}
		}
		
		/**
		 * Rebuilds every cell entry from mPictureList, asking the camera for missing data and
		 * preparing display text and bitmaps; runs on the UI thread from posts and handleEvent.
		 */
		public void setItem() {

			synchronized (ThumbGroupActivity.this.drawLock) {

				// エントリ情報を作成
				int nStartItemIndex = 0;
				mnGroup = 0;
				if (mGroupItemEntry != null) {
					for (int i = 0; i < GROUP_COUNT_MAX; i++) {
						boolean isSupportedItem = true;
						Bitmap bmpImg = null;
						// Cells map one to one onto list positions 0 to 5; a position past the end
						// gives a null item and an entry with no bitmap.
						mGroupItemEntry[i].mnItem = nStartItemIndex + i;
						int iIndex = mGroupItemEntry[i].mnItem;

						// 現在のエントリを取得
						EOSItem eosItem = getEOSItem(0, iIndex);

						if (eosItem != null) {
							if (eosItem.getItemSupport() != 2) {
								isSupportedItem = true;
							} else {
								isSupportedItem = false;
							}

							// For supported items the next download is chosen: an image whose
							// state is not none is requested directly, a thumbnail whose state is
							// not none leads to an image request only once every group item has a
							// thumbnail state other than none, and otherwise a thumbnail is
							// requested.
							if (eosItem.getItemSupport() != 2) {
								//	グループ写真はすべてのサムネイルDLが終わってからDLを開始する
								if (eosItem.getDownloadStateImage() != EOSItem.DownloadState.EOS_DOWNLOAD_STATE_NONE) {
									requestDownloadImage( eosItem );
								} else if (eosItem.getDownloadStateThumbnail() != EOSItem.DownloadState.EOS_DOWNLOAD_STATE_NONE) {
									//	サムネイル状況の確認
									Boolean isFinishedDownloadThumbnail = true;
									for (EOSItem item: mPictureList) {
										if (item.getDownloadStateThumbnail() == EOSItem.DownloadState.EOS_DOWNLOAD_STATE_NONE) {
											isFinishedDownloadThumbnail = false;
											break;
										}
									}

									if (isFinishedDownloadThumbnail){
									//	データベース化を要求
									requestDownloadImage( eosItem );
									}
								} else {
									if (((TheApp)getApplication ()).isCameraConnected ()) {
										//	サムネイル取得リクエストを発行
										EOSCore.getInstance().getConnectedCamera().downloadThumbnail( eosItem, false, new EOSCamera.EOSCompleteOperation()
										{
											public void handleComplete(EOSError inError)
											{
												if (inError.getErrorID () != 0) {
													if (mGroupItemLayout != null) mGroupItemLayout.updateImage();
												}
											}
										});
									}
								}

								AdditionalItemParameter param = ((TheApp)getApplication ()).getItemParam(eosItem);

								if (param != null) {
									//	サムネイルの取得
									bmpImg = param.getThumb();

									// A cached thumbnail is used first; one found on disk is
									// decoded, rotated and cached.
									if (bmpImg == null && eosItem.getThumbnailPath() != null) {
										bmpImg = getItemThumbnail(eosItem, null);
										param.setThumb(bmpImg);
									}

									// A review bitmap is decoded only when none is cached, from
									// the MPF on MPF-capable cameras or else from the image path,
									// and it takes the cell's place of the thumbnail.
									if (param.getBmpReview() == null) {
										//	レビュー画像のデコード
										if (eosItem.getMpfPath() != null &&
												EOSCore.getInstance().getConnectedCamera().getIsSupportMPF()) {
											bmpImg = DecodeResizeImage( eosItem.getMpfPath(), eosItem.getOrientation () );
											param.setBmpReview(bmpImg);
										} else if (eosItem.getImagePath() != null) {
											bmpImg = DecodeResizeImage( eosItem.getImagePath(), eosItem.getOrientation () );
											param.setBmpReview(bmpImg);
										}

									}
								}
							}

							if (eosItem.getItemType() == EOSItem.ItemType.EOS_ITEM_TYPE_STILL) {
								mGroupItemEntry[i].mstrItemMovieTime = "";
							} else {
								//   再生時間の取得
								mGroupItemEntry[i].mstrItemMovieTime = eosItem.getMovieDuration();
								mGroupItemEntry[i].mstrItemMovieTime = mGroupItemEntry[i].mstrItemMovieTime == null ? "" : mGroupItemEntry[i].mstrItemMovieTime;
							}
						}

						if (eosItem != null) {
							mGroupItemEntry[i].mnItemType = (eosItem.getItemType() == EOSItem.ItemType.EOS_ITEM_TYPE_STILL) ? ITEM_TYPE_STILL : ((eosItem.getItemType() == EOSItem.ItemType.EOS_ITEM_TYPE_MOVIE) ? ITEM_TYPE_MOVIE : ITEM_TYPE_OTHER);
							mGroupItemEntry[i].mnItemPictureOrientation = eosItem.getOrientation();

							//	画像ファイルのパス（拡張子なし）を取得
							String itemPicturePath = (EOSCore.getInstance().getConnectedCamera().getIsSupportMPF()) ? eosItem.getMpfPath() : eosItem.getImagePath();
							if (itemPicturePath != null) {
								mGroupItemEntry[i].mstrItemPictureFilePath = itemPicturePath.substring(0, itemPicturePath.lastIndexOf('.'));
							}

							// 拡張子を取り除いた名前をセットする
							String itemName = eosItem.getItemName();
							mGroupItemEntry[i].mstrItemName = itemName.substring(0, itemName.lastIndexOf('.'));

							// 拡張子の取得
							StringBuffer dispFileType = new StringBuffer();
							((TheApp)getApplication ()).getFileTypeDescription( eosItem, dispFileType );
							mGroupItemEntry[i].mstrItemFormat = new String( dispFileType );

							//	撮影日時の計算
							if ( eosItem.getShootingTime() != null ) {
								// 日時設定
								Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
								calendar.setTimeInMillis(eosItem.getShootingTime().getTime());
								SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

								dateFormat.setTimeZone(calendar.getTimeZone());
								String itemDate = dateFormat.format(calendar.getTime());

								//	日付フォーマット変換
								mGroupItemEntry[i].mstrItemDate = LocaleUtil.getLocaledCaptureDate(itemDate);
							} else {
								mGroupItemEntry[i].mstrItemDate = "";
							}

							mGroupItemEntry[i].mstrItemTv = eosItem.getTv();
							mGroupItemEntry[i].mstrItemAv = eosItem.getAv();
							mGroupItemEntry[i].mstrItemISO = eosItem.getISO();
							mGroupItemEntry[i].mstrItemExp = eosItem.getExpComp();

							// レーティング
							String strRating;
							// Ratings 1 to 5 map to their strings; none and any other value give
							// an empty string.
							switch (eosItem.getRating()) {
								case EOS_RATING_VALUE_1:
									strRating = getResources().getString(R.string.rarting_1);
									break;
								case EOS_RATING_VALUE_2:
									strRating = getResources().getString(R.string.rarting_2);
									break;
								case EOS_RATING_VALUE_3:
									strRating = getResources().getString(R.string.rarting_3);
									break;
								case EOS_RATING_VALUE_4:
									strRating = getResources().getString(R.string.rarting_4);
									break;
								case EOS_RATING_VALUE_5:
									strRating = getResources().getString(R.string.rarting_5);
									break;
								case EOS_RATING_VALUE_NONE:
								default:
									strRating = "";
									break;
							}

							mGroupItemEntry[i].mstrItemRaring = strRating;

							// 画像以外はTv, Av, ISO, Expをサポートしない
							if (eosItem.getItemType() != EOSItem.ItemType.EOS_ITEM_TYPE_STILL) {
								mGroupItemEntry[i].mstrItemTv = null;
								mGroupItemEntry[i].mstrItemAv = null;
								mGroupItemEntry[i].mstrItemISO = null;
								mGroupItemEntry[i].mstrItemExp = null;
							}

							mGroupItemEntry[i].mstrItemName = mGroupItemEntry[i].mstrItemName == null ? "" : mGroupItemEntry[i].mstrItemName;
							mGroupItemEntry[i].mstrItemFormat = mGroupItemEntry[i].mstrItemFormat == null ? "" : mGroupItemEntry[i].mstrItemFormat;
							mGroupItemEntry[i].mstrItemDate = mGroupItemEntry[i].mstrItemDate == null ? "" : mGroupItemEntry[i].mstrItemDate;
							mGroupItemEntry[i].mstrItemTv = mGroupItemEntry[i].mstrItemTv == null ? "" : mGroupItemEntry[i].mstrItemTv;
							// A present aperture gets an "F" prefix, so "5.6" becomes "F5.6"; null
							// fields become empty strings.
							mGroupItemEntry[i].mstrItemAv = mGroupItemEntry[i].mstrItemAv == null ? "" : "F" + mGroupItemEntry[i].mstrItemAv;
							mGroupItemEntry[i].mstrItemISO = mGroupItemEntry[i].mstrItemISO == null ? "" : mGroupItemEntry[i].mstrItemISO;
							mGroupItemEntry[i].mstrItemExp = mGroupItemEntry[i].mstrItemExp == null ? "" : mGroupItemEntry[i].mstrItemExp;
							mGroupItemEntry[i].mstrItemRaring = mGroupItemEntry[i].mstrItemRaring == null ? "" : mGroupItemEntry[i].mstrItemRaring;
						}

						mGroupItemEntry[i].mfSupported = isSupportedItem;
						mGroupItemEntry[i].mbmpImg = bmpImg;
					}

					// イメージの更新処理
					updateImage();
				}
			}
		}
		
		/**
		 * Refreshes each cell's bitmap from the item's cached parameters, preferring the review
		 * bitmap, then the thumbnail, then a thumbnail decoded from its path.
		 */
		private void updateImage() {
			for (int i = 0; i < mGroupItemEntry.length; i++) {

				// 現在のエントリを取得
				EOSItem eosItem = getEOSItem( 0, i);
				if (eosItem != null) {
					AdditionalItemParameter param = ((TheApp)getApplication ()).getItemParam(eosItem);

					if (param != null && param.getBmpReview() != null) {
						mGroupItemEntry[i].mbmpImg = param.getBmpReview();
						if (param.getThumb() == null && eosItem.getThumbnailPath() != null) {
							param.setThumb(getItemThumbnail(eosItem, null));
						}
					} else if (param.getThumb() != null) {
						mGroupItemEntry[i].mbmpImg = param.getThumb();
					} else if (eosItem.getThumbnailPath() != null) {
						param.setThumb(getItemThumbnail(eosItem, null));
						mGroupItemEntry[i].mbmpImg = param.getThumb();
					}
				}
			}

			// postInvalidate can be called from any thread, which lets the decode worker and
			// camera callbacks call this.
			mGroupItemLayout.postInvalidate();
		}
		
		/**
		 * Clears every cell and maps it again, used after the list is rebuilt.
		 */
		public void resetItem() {
			this.clearItem();
			this.setItem();
		}

		@SuppressLint("DrawAllocation")
		@Override
		public void onDraw(Canvas canvas) {

			synchronized (ThumbGroupActivity.this.drawLock) {
				// Nothing is drawn while a save or delete task runs.
				if (!mfAsyncLinkOperation) {
					for (int i = 0; i < mGroupItemEntry.length; i++) {
						int nIndex = mGroupItemEntry[i].mnItem;
						if (nIndex != -1) {
							boolean isSupportedItem = mGroupItemEntry[i].mfSupported;
							Bitmap bmpThumb = mGroupItemEntry[i].mbmpImg;

							// Items with support value 2 show the question bitmap.
							if (!isSupportedItem) {
								bmpThumb = mbmpQuestion;
							}
							// グリッドレイアウトの場合
							// Layout座標を求める
							int pos = mnGroup*mnRowItemCount + i;
							ImageView image = m_ImageList[pos];

							if (bmpThumb != null && image != null) {
								//draw
								image.setImageBitmap(bmpThumb);
								FrameLayout filter = (FrameLayout)m_FilterList[pos].findViewById(R.id.group_filter_Frame);
								FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) filter.getLayoutParams();
								// The frame's longer side is mnItemSize and the other side keeps
								// the bitmap's aspect ratio; with mnItemSize 300, a 6000x4000
								// image gives 300x200 and a 4000x6000 one gives 200x300.
								if (bmpThumb.getWidth() > bmpThumb.getHeight()) {
									layoutParams.width = mnItemSize;
									layoutParams.height = mnItemSize * bmpThumb.getHeight() / bmpThumb.getWidth();
								} else {
									layoutParams.width = mnItemSize * bmpThumb.getWidth() / bmpThumb.getHeight();
									layoutParams.height = mnItemSize;
								}
								filter.setLayoutParams(layoutParams);

								// アイコンを取得
								EOSItem eosItem = getEOSItem( mnGroup, nIndex );
								if ( eosItem != null ) {
									m_FilterList[pos].setTag(ITEM_KEY, eosItem);
									// A cell becomes visible only on the pass after its plain tag
									// became 0; the first pass sets 0 and asks for another draw.
									if (isSupportedItem && m_FilterList[pos].getTag()==Integer.valueOf(0)) {
										m_FilterList[pos].setVisibility(View.VISIBLE);
										setIcon(m_FilterList[pos]);
									} else {
										m_FilterList[pos].setTag(Integer.valueOf(0));
										this.postInvalidate();
									}
									
								} else {
									// A bitmap without an item hides the cell; a cell with no
									// bitmap is blanked to the background colour below.
									m_FilterList[pos].setVisibility(View.GONE);
								}
							} else if (image != null) {
								//draw
								int nColor = getResources().getColor(R.color.CommonBackground);
								image.setImageBitmap(null);
								image.setBackgroundColor(nColor);
							}
						}
					}
				}
			}
		}
		
		/**
		 * Sets the overlay marks of one cell from the EOSItem stored under ITEM_KEY: downloaded,
		 * GPS, protection and selection.
		 */
		private void setIcon(View view) {
			EOSItem					eosItem;
			eosItem = (EOSItem)view.getTag(ITEM_KEY);
			AdditionalItemParameter param = ((TheApp)getApplication ()).getItemParam ( eosItem );
			//	DL済表示
			View downloadMark = view.findViewById(R.id.group_download_image);

			if ( param.getDownloadStatus() == AdditionalItemParameter.SW_PARAM_ON ) {
				downloadMark.setVisibility ( View.VISIBLE );
			} else {
				downloadMark.setVisibility ( View.INVISIBLE );
			}

			//	ジオタグ表示
			View gpsMark = view.findViewById ( R.id.group_gps_image );

			if ( eosItem.getGps() != null ) {
				gpsMark.setVisibility ( View.VISIBLE );
			} else {
				gpsMark.setVisibility ( View.INVISIBLE );
			}

			//	プロテクト判定
			boolean fProtect = ((mnShareMode == 1) && eosItem.getIsWriteProtect());

			DeselectView deselect = (DeselectView)view.findViewById( R.id.group_Deselect_View );
			if ( fProtect ) {
				//	プロテクト表示
				deselect.setVisibility ( View.VISIBLE );
			} else {
				//	選択表示
				deselect.setVisibility ( View.GONE );

				View filter = view.findViewById ( R.id.group_filter_Frame );
				View checkMark = view.findViewById ( R.id.group_check_image );

				// A selected cell gets a half-transparent white frame (alpha 128) and the check
				// mark; an unselected one gets a transparent frame.
				if ( param.getSelect () == AdditionalItemParameter.SW_PARAM_ON ) {
					filter.setBackgroundColor( Color.argb( 128, 255, 255, 255 ));
					checkMark.setVisibility ( View.VISIBLE );
				} else {
					filter.setBackgroundColor( Color.argb( 0, 255, 255, 255 ));
					checkMark.setVisibility ( View.INVISIBLE );
				}
			}
		}

		/**
		 * One entry per cell, written by setItem and updateImage and read by onDraw.
		 */
		GroupItemEntry[]			mGroupItemEntry;


		class GroupItemEntry
		{
			int                     mnItem;										//	対応アイテム
			/**
			 * False for items whose support value is 2, which makes onDraw draw the question
			 * bitmap.
			 */
			Boolean					mfSupported;
			Bitmap					mbmpImg;									//	表示するイメージ
			RectF					mrcThumb;									//	表示する領域

			int						mnItemType;									//	アイテム種別
			int						mnItemPictureOrientation;					//	表示回転情報
	    	String					mstrItemPictureFilePath;					//	EOSItemの画像ファイルのパス（拡張子なし）
			String					mstrItemName;								//	EOSItemの名前
			String					mstrItemFormat;								//	EOSItemのフォーマット名
			String					mstrItemMovieTime;							//	EOSItemの動画の時間
			String					mstrItemDate;								//	EOSItemの日時
			String					mstrItemTv;									//	EOSItemのTv
			String					mstrItemAv;									//	EOSItemのAv
			String					mstrItemISO;								//	EOSItemのISO
			String					mstrItemExp;								//	EOSItemの露出補正
			String					mstrItemRaring;								//	EOSItemのレーティング		
		};

			
	}
	
	

	/**
	 * Icon bitmaps decoded in init from drawables.
	 */
	Bitmap mBmpGPS, mbmpAvi, mbmpMov, mbmpMp4, mbmpMovie;
	Bitmap mbmpPictInfoISO, mbmpPictInfoExposure;
	Bitmap mbmpDownload;
	Bitmap mbmpResolution;
	Bitmap mbmpQuestion;
	NinePatchDrawable mdrawableShadow;

	/**
	 * Decodes an image at the camera's resize size, or smaller, and rotates it by its EXIF
	 * orientation; returns null for a null path or when decoding fails.
	 */
	Bitmap DecodeResizeImage ( String imagePath, int orientation )
	{
		Bitmap						bmpReturn					= null;

		if ( imagePath == null ) return bmpReturn;

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		bmpReturn = BitmapFactory.decodeFile ( imagePath, options );

		if (options.outWidth > 0 && options.outHeight > 0 ) {
			// The camera's resize width picks the target height: 1920 gives 1280, 2304 gives 1536
			// and 2736 gives 1824.
			int		nCameraTypeOfResizeSizeWi	= EOSCore.getInstance ().getConnectedCamera ().getTypeOfResizeSize ();
			int		nCameraTypeOfResizeSizeHi	= 0;
			if( nCameraTypeOfResizeSizeWi == 1920 ) {
				nCameraTypeOfResizeSizeHi = 1280;
			} else if( nCameraTypeOfResizeSizeWi == 2304 ) {
				nCameraTypeOfResizeSizeHi = 1536;
			} else if( nCameraTypeOfResizeSizeWi == 2736 ) {
				nCameraTypeOfResizeSizeHi = 1824;
			}

			final int orgWidth	= options.outWidth;
			final int orgHeight	= options.outHeight;

			// The target is fitted inside the image and then matched to its aspect ratio; with
			// width 1920 and a 6000x4000 image, 1920x1280 fits as it is, since 6000*1280 equals
			// 4000*1920.
			int dstWidth = Math.min(nCameraTypeOfResizeSizeWi, options.outWidth);
			int dstHeight = Math.min(nCameraTypeOfResizeSizeHi, options.outHeight);
			//	アスペクト比が異なる場合は大きい方側の縮小をする
			final boolean altflg = orgWidth * dstHeight > orgHeight * dstWidth;
			if ( altflg ) {
				dstHeight = (orgHeight * dstWidth) / orgWidth;
			} else {
				dstWidth = (orgWidth * dstHeight) / orgHeight;
			}
			
			
			options.inJustDecodeBounds = false;
			// The sample size is a power of two above the scale ratio: up to 1.01 gives 2, up to
			// 2.01 gives 4, up to 4.01 gives 8, more gives 16. The 6000x4000 image has ratio
			// 3.125, so 8, decoding to 750x500.
			final float dSampleSize = Math.max( (float)options.outWidth / dstWidth, (float)options.outHeight / dstHeight );
			options.inSampleSize = dSampleSize < 1.01 ? 2 : dSampleSize < 2.01 ? 4 : dSampleSize < 4.01 ? 8 : 16; // 2^x
			try {
				bmpReturn = BitmapFactory.decodeFile ( imagePath, options );
			} catch ( OutOfMemoryError e ) {
				// On OutOfMemoryError the decode is retried at double the sample size, then once
				// more at double on tablets or four times on phones.
				try {
					options.inSampleSize *= 2;
					bmpReturn = BitmapFactory.decodeFile ( imagePath, options );
				} catch ( OutOfMemoryError ie ) {
					try {
						if( MyUtilLib.isTabletDevice() ) {
							options.inSampleSize *= 2;
						}
						else {
							options.inSampleSize *= 4;
						}
						bmpReturn = BitmapFactory.decodeFile ( imagePath, options );
					} catch ( OutOfMemoryError iie ) {
						iie.printStackTrace();
					}
				}
			}

			int							rotate;
			switch( orientation ) {
			case 3:
				rotate	= 180;
				break;
			case 6:
				rotate	= 90;
				break;
			case 8:
				rotate	= 270;
				break;
			default:
				rotate	= 0;
				break;
			}

			if ( bmpReturn != null ) {
				final int orgWidth2	= bmpReturn.getWidth();
				final int orgHeight2	= bmpReturn.getHeight();

				// The target shrinks to the decoded size, so the 750x500 bitmap above is rewritten
				// only when it needs rotation.
				dstWidth = Math.min( dstWidth, orgWidth2 );
				dstHeight = Math.min( dstHeight, orgHeight2 );

				if ( rotate != 0 || dstWidth != orgWidth2 || dstHeight != orgHeight2 ) {
					// The rotated copy goes through a JPEG file under external storage named by
					// thread id, so decodes on different threads do not share a file; it is read
					// back at sample size 1 and deleted.
					String 						dstPath = new String( Environment.getExternalStorageDirectory ().getPath () + "/eosremote_" + Thread.currentThread ().getId () + ".jpg" );

					int	err = MyUtilLib.resizeBitmap ( bmpReturn, dstPath, dstWidth, dstHeight, bmpReturn.getWidth (), bmpReturn.getHeight (), rotate );
					if ( err == 0 ) {
						bmpReturn.recycle ();

						//	リサイズされた画像をJavaで読み込み
						options = new BitmapFactory.Options ();
						options.inJustDecodeBounds = true;
						bmpReturn = BitmapFactory.decodeFile ( dstPath, options );

						if (options.outWidth > 0 &&
							options.outHeight > 0) {

							options.inJustDecodeBounds = false;

							try {
								options.inSampleSize = 1; // 2^x
								bmpReturn = BitmapFactory.decodeFile ( dstPath, options );
							} catch ( OutOfMemoryError e ) {
								try {
									options.inSampleSize *= 2;
									bmpReturn = BitmapFactory.decodeFile ( dstPath, options );
								} catch ( OutOfMemoryError ie ) {
									ie.printStackTrace();
								}
							}
						}
					}
					File file = new File ( dstPath );
					file.delete ();
				}
			}
		}

		return bmpReturn;
	}

    /**
     * Menu bar taps are ignored while the settings activity is pending; the menu button toggles
     * the menu, and any other tap closes it before acting.
     */
    public void clickedMultiMenu ( View view )
    {
        int id1 = view.getId();

		if ( !m_bTransision2SettingActivity ) {
			if ( id1 == R.id.btn_menu ) {
				clickedMultiMenu_sub__naviMenu();
			} else {
				//	ナビゲーションビューを非表示にする
				m_view4NaviMenu.setVisibility( View.GONE );

				if ( id1 == R.id.er_multi__topbar_menu_view_change ) {
					// 表示切替
					setVisibility4MenuFilter ( false );
					clickedMultiMenu_sub__menuItem4ViewChange();
				} else if ( id1 == R.id.er_multi__topbar_menu_sort ) {
					// 絞込み/並べ替え
					setVisibility4MenuFilter ( false );
					clickedMultiMenu_sub__menuItem4Sort();
				} else if ( id1 == R.id.er_multi__topbar_menu_jump ) {
					// 日付でジャンプ
					setVisibility4MenuFilter ( false );
					clickedMultiMenu_sub__menuItem4Jump();
				} else if ( id1 == R.id.er_multi__topbar_menu_setting_show ) {
					// 表示設定
					clickedMultiMenu_sub__menuItem4Setting();
				} else {
					//	それ以外のエリアをユーザーが押した場合はバーを閉じる
					setVisibility4MenuFilter ( false );
				}
			}
		}
	}

	/**
	 * Two columns in portrait and three in landscape; a phone with list type 0 gets one column.
	 */
	private int getRowItemCount ()
	{
		int nRowCount;
		Resources res			= getResources();
		Configuration config	= res.getConfiguration();
		if(config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			nRowCount = 2;
		} else {
			nRowCount = 3;
		}

		//	タブレットではなく、リストタイプの場合1
		if ( !MyUtilLib.isTabletDevice () ) {
			if ( mnDispListType == 0 ) {
				nRowCount = 1;
			}
		}

		return nRowCount;
	}

	/**
	 * Positions the six cells for 2 columns by 3 rows in portrait or 3 by 2 in landscape, then
	 * stores the column count and item size; margins are set only once onResume has looked up the
	 * cells.
	 */
	private void setMultiViewLayoutParams() {
		WindowManager wm			= ( WindowManager )getSystemService(Context.WINDOW_SERVICE);
		Display disp				= wm.getDefaultDisplay();
		int nScreenWidth			= disp.getWidth();
		// The usable height is the display height less MyUtilLib.scrDPI(96).
		int nScreenHeight			= disp.getHeight() - MyUtilLib.scrDPI ( 96 );

		int nItemWidth;
		Resources res				= getResources();
		int nRowItemCount			= getRowItemCount ();
		if(nRowItemCount == 0) nRowItemCount = 1;
		nItemWidth					= res.getDimensionPixelSize(R.dimen.ER_Group_Grid_Thumbnail_Size);
		Configuration config		= res.getConfiguration();
		if(config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (m_FilterList[0] != null) {
				// Portrait spare width is split 4/10 to the outer side of each cell and half of
				// that to the inner side; with width 1080 and items of 400, the spare 280 gives
				// 112 outside and 56 inside.
				int nOffset = nScreenWidth - (nItemWidth * 2);
				int nVOffset = nScreenHeight - (nItemWidth * 3);

				int nLeft = nOffset * 4/10;
				int nRight = nLeft / 2;

				// Portrait spare height gives 6/20 above the top row and below the bottom row, and
				// two thirds of that between rows.
				int nUp = nVOffset * 6/20;
				int nDown = nUp * 2/3;

				FrameLayout.LayoutParams layoutParams0 = (FrameLayout.LayoutParams) m_FilterList[0].getLayoutParams();
				layoutParams0.gravity = Gravity.LEFT|Gravity.TOP;
				layoutParams0.setMargins(nLeft, nUp, nRight, nDown);
				m_FilterList[0].setLayoutParams(layoutParams0);

				FrameLayout.LayoutParams layoutParams1 = (FrameLayout.LayoutParams) m_FilterList[1].getLayoutParams();
				layoutParams1.gravity = Gravity.RIGHT|Gravity.TOP;
				layoutParams1.setMargins(nRight, nUp, nLeft, nDown);
				m_FilterList[1].setLayoutParams(layoutParams1);

				FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) m_FilterList[2].getLayoutParams();
				layoutParams2.gravity = Gravity.LEFT|Gravity.CENTER_VERTICAL;
				layoutParams2.setMargins(nLeft, nDown, nRight, nDown);
				m_FilterList[2].setLayoutParams(layoutParams2);

				FrameLayout.LayoutParams layoutParams3 = (FrameLayout.LayoutParams) m_FilterList[3].getLayoutParams();
				layoutParams3.gravity = Gravity.RIGHT|Gravity.CENTER_VERTICAL;
				layoutParams3.setMargins(nRight, nDown, nLeft, nDown);
				m_FilterList[3].setLayoutParams(layoutParams3);

				FrameLayout.LayoutParams layoutParams4 = (FrameLayout.LayoutParams) m_FilterList[4].getLayoutParams();
				layoutParams4.gravity = Gravity.LEFT|Gravity.BOTTOM;
				layoutParams4.setMargins(nLeft, nDown, nRight, nUp);
				m_FilterList[4].setLayoutParams(layoutParams4);

				FrameLayout.LayoutParams layoutParams5 = (FrameLayout.LayoutParams) m_FilterList[5].getLayoutParams();
				layoutParams5.gravity = Gravity.RIGHT|Gravity.BOTTOM;
				layoutParams5.setMargins(nRight, nDown, nLeft, nUp);
				m_FilterList[5].setLayoutParams(layoutParams5);
			}
		} else {
			if (m_FilterList[0] != null) {
				int nOffset = nScreenWidth - (nItemWidth * 3);
				int nVOffset = nScreenHeight - (nItemWidth * 2);

				// Landscape spare width gives 6/20 to the outer columns' outer sides and two
				// thirds of that elsewhere; the middle cells 1 and 4 are centred.
				int nLeft = nOffset * 6/20;
				int nRight = nLeft * 2/3;

				int nUp = nVOffset * 2/8;
				int nDown = nUp / 2;

				FrameLayout.LayoutParams layoutParams0 = (FrameLayout.LayoutParams) m_FilterList[0].getLayoutParams();
				layoutParams0.gravity = Gravity.LEFT|Gravity.TOP;
				layoutParams0.setMargins(nLeft, nUp, nRight, nDown);
				m_FilterList[0].setLayoutParams(layoutParams0);

				FrameLayout.LayoutParams layoutParams1 = (FrameLayout.LayoutParams) m_FilterList[1].getLayoutParams();
				layoutParams1.gravity = Gravity.CENTER_HORIZONTAL|Gravity.TOP;
				layoutParams1.setMargins(nRight, nUp, nRight, nDown);
				m_FilterList[1].setLayoutParams(layoutParams1);

				FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) m_FilterList[2].getLayoutParams();
				layoutParams2.gravity = Gravity.RIGHT|Gravity.TOP;
				layoutParams2.setMargins(nRight, nUp, nLeft, nDown);
				m_FilterList[2].setLayoutParams(layoutParams2);

				FrameLayout.LayoutParams layoutParams3 = (FrameLayout.LayoutParams) m_FilterList[3].getLayoutParams();
				layoutParams3.gravity = Gravity.LEFT|Gravity.BOTTOM;
				layoutParams3.setMargins(nLeft, nDown, nRight, nUp);
				m_FilterList[3].setLayoutParams(layoutParams3);

				FrameLayout.LayoutParams layoutParams4 = (FrameLayout.LayoutParams) m_FilterList[4].getLayoutParams();
				layoutParams4.gravity = Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM;
				layoutParams4.setMargins(nRight, nDown, nRight, nUp);
				m_FilterList[4].setLayoutParams(layoutParams4);

				FrameLayout.LayoutParams layoutParams5 = (FrameLayout.LayoutParams) m_FilterList[5].getLayoutParams();
				layoutParams5.gravity = Gravity.RIGHT|Gravity.BOTTOM;
				layoutParams5.setMargins(nRight, nDown, nLeft, nUp);
				m_FilterList[5].setLayoutParams(layoutParams5);
			}
		}

        mnRowItemCount	= nRowItemCount;
        mnItemSize		= nItemWidth;
	}

	/**
	 * Cleared while another activity is being started; StartPictureViewActivity checks it, and
	 * onResume sets it again through enableTap.
	 */
	private boolean mIsEnableTap = true;

	/**
	 * 表示メニューボタンをタップされた場合の処理
	 * <dt>function
	 * <dd>ナビゲーションメニュー 解除
	 * <dd>ナビゲーションメニュー "表示設定" 表示
	 */

	private void clickedMultiMenu_sub__naviMenu () {

		// The menu and its touch filter open and close together.
		if ( m_view4NaviMenu.getVisibility() == View.GONE ) {
			m_view4NaviMenu.setVisibility ( View.VISIBLE );
			setVisibility4MenuFilter ( true );

		} else {
			m_view4NaviMenu.setVisibility ( View.GONE );
			setVisibility4MenuFilter ( false );
		}
	}

	/**
	 * 表示メニュー > 表示切替をタップされた場合の処理。
	 */

	private void clickedMultiMenu_sub__menuItem4ViewChange () {

		if ( mnDispListType == 0 || mnDispListType != 1 ) {
		}
	}

	/**
	 * 表示メニュー > 絞込み/並べ替えをタップされた場合の処理。
	 */

	private void clickedMultiMenu_sub__menuItem4Sort () {
	}

	/**
	 * 表示メニュー > 日時でジャンプをタップされた場合の処理。
	 */

	private void clickedMultiMenu_sub__menuItem4Jump () {
	}

	/**
	 * 表示メニュー > 表示設定をタップされた場合の処理。
	 * <dt>function
	 * <dd>表示設定アクティビティを起動
	 */

	private void clickedMultiMenu_sub__menuItem4Setting () {

		// Marking the activity as leaving makes onPause run deinit before settings open.
		mIsTransAnotherActivity = true;
		Intent intent = new Intent ( this, ThumbViewSettingActivity.class );
		startActivityForResult(intent,1);

		m_bTransision2SettingActivity = true;

		// UIの操作を無効にする
		enableTap( false );
	}

	/**
	 * メニューの初期化処理
	 * <dt>function
	 * <dd>メニューの各種オプションを非表示にして初期化。
	 */
	private void initMenu () {

		// メンバ変数初期化
		m_bTransision2SettingActivity	= false;
		// The menu button and three menu items start hidden, leaving the display-settings item as
		// the only one shown.
		m_view4MenuBtn					= findViewById ( R.id.btn_menu );
		m_view4NaviMenu					= findViewById ( R.id.topbar_menu_frame );
		m_filter4Menu					= (FileterLayout)findViewById ( R.id.topbar_menu_layout );
		View view4MenuList				= findViewById ( R.id.er_multi__topbar_menu_layout );

		// 各種初期化
		m_view4MenuBtn.setVisibility ( View.INVISIBLE );
		setVisibility4MenuFilter ( false );
		view4MenuList.setVisibility ( View.VISIBLE );

		findViewById ( R.id.er_multi__topbar_menu_view_change ).setVisibility ( View.GONE );
		findViewById ( R.id.er_multi__topbar_menu_jump ).setVisibility ( View.GONE );
		findViewById ( R.id.er_multi__topbar_menu_sort ).setVisibility ( View.GONE );


		// メニューリストの高さを調節する
		ViewGroup.MarginLayoutParams sparam = (ViewGroup.MarginLayoutParams)m_view4NaviMenu.getLayoutParams();
		ViewGroup sVwMainframeTopbar = (ViewGroup)findViewById( R.id.linearLayout1 );
		ViewGroup.MarginLayoutParams vwplMainframe = (ViewGroup.MarginLayoutParams)sVwMainframeTopbar.getLayoutParams();
		// The menu is placed below the top bar: its top margin is the bar's height plus the
		// menuItemListTopMargin dimension.
		sparam.topMargin = vwplMainframe.height + getResources().getDimensionPixelSize( R.dimen.menuItemListTopMargin );
		m_view4NaviMenu.setLayoutParams( sparam );
	}

	/**
	 * ナビゲーションメニューが表示されているかどうか
	 * <dd>フォアグラウンドで非表示の場合のみ false を返します。</dd>
	 *
	 * @return	false : フォアグラウンドで非表示
	 */
	private boolean isDispNaviMenu()
	{
		boolean bRet = true;

		if ( TheApp.isForeground() ) {
		    if( m_view4NaviMenu.getVisibility() != View.VISIBLE  ) {
			bRet = false;
			}
		}
		return bRet;
	}

	/**
	 * メニュー > "表示設定" の表示状態を取得
	 * <dt>detail
	 * <dd>"表示設定" の表示状態を取得します
	 *
	 * @return	true : 表示中
	 * 			false : 非表示中
	 */
	private boolean getVisibility4MenuFilter ()
	{
		boolean		bRet = false;

		// The filter counts as shown when it does not let touches through.
		bRet = !m_filter4Menu.isTouchThrow ();

		return bRet;
	}

	/**
	 * メニュー > "表示設定" の表示状態を設定
	 * <dt>detail
	 * <dd>メニュー > "表示設定" の表示状態を設定します
	 *
	 * @param in_bVisibility		表示状態(true : 表示, false : 非表示 )
	 */
	private void setVisibility4MenuFilter ( boolean in_bVisibility )
	{
		// The filter is shown or hidden through its touch-throw setting rather than its view
		// visibility.
		if ( in_bVisibility ) {
			m_filter4Menu.setTouchThrow ( false );
		} else {
			m_filter4Menu.setTouchThrow ( true );
		}
	}

	/**
	 * Disables the three toolbar buttons and the viewer launch; grid taps in selection mode are
	 * not affected.
	 */
	private void enableTap ( boolean in_bEnable ) {
		findViewById (R.id.btn_return_back ).setClickable ( in_bEnable );
		findViewById (R.id.btn_download ).setClickable ( in_bEnable );
		findViewById (R.id.btn_delete ).setClickable ( in_bEnable );

		mIsEnableTap = in_bEnable;
	}

	private void updateTitleText4ShareMode () {
		//	タイトル文言の変更
		String strTitle;
		// A count of 0 or less shows the plain selection title; otherwise the count follows the
		// count title, so 3 selected gives that title then "3".
		if ( mnShareCount <= 0 ) {
			strTitle = getResources ().getString ( R.string.PullImage_NavigationBar_SelectImageTitle );
		} else {
			strTitle = String.format ( "%s%d", getResources ().getString ( R.string.PullImage_NavigationBar_SelectImageCount ), mnShareCount );
		}

		((TextView)findViewById(R.id.textTitle)).setText ( strTitle );
    }
	
	/**
	 * Asks how to save when resizable stills are selected; OK records the choice and starts the
	 * save task, and any exception is caught and printed.
	 */
	private void showResizeDialog()
	{
		try
		{
			if(DEBUG) Log.v(TAG, "showResizeDialog()");
			if (null == m_resizeDlg || !(m_resizeDlg.isShowing()))
			{
				
				Context ctx = mContext;
				LayoutInflater inflater = LayoutInflater.from ( ctx );
				View inputView = inflater.inflate ( R.layout.resize_dialog, null );

				RadioGroup resizeGp = (RadioGroup)inputView.findViewById(R.id.resize);
				RadioButton setResize = (RadioButton)inputView.findViewById(R.id.resize_setresize);
				// The set-resize option is removed from the inflated choices before the dialog is
				// shown.
				resizeGp.removeView(setResize);

				if (null == m_resizeDlgInfo)
				{
					m_resizeDlgInfo = new ResizeDialogInfo4ER(ctx);
				}
				if(null == m_resizeDlg )
				{
					// The manager is built once and reused; each call rebuilds its content from a
					// fresh inflated view.
					m_resizeDlg = new ResizeDialogManager( m_resizeDlgInfo, new ResizeDialogManager.DialogListener()
					{
						public void onOpenDialog()
						{
							if(DEBUG) Log.v(TAG, "DialogManager.onOpenDialog");
						}

						public boolean onCloseDialog(ResizeDialogManager.DialogResult result)
						{
							if(DEBUG) Log.v(TAG, "ResizeDialogManager.onCloseDialog(result:" + result +")");
							if ( result == ResizeDialogManager.DialogResult.OK ) {
								//	ユーザーのリサイズ選択を保持
								if ( m_resizeDlgInfo.getLastChoiceResize() == 0 ) {
									mfNoResizeSave = true;
								} else {
									mfNoResizeSave = false;
								}

								// ダウンロード処理
								mSaveToTask = new AsyncDownloadOperation();
								mSaveToTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null );
							}

							return true;
						}
					}
									);
				}
				m_resizeDlg.create(ctx, inputView, null, null,
						R.string.Common_AnyCtrl_OK, R.string.Common_AnyCtrl_Cancel, true, true);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			if(DEBUG) Log.e(TAG, "showResizeDialog exception message=" + e.getLocalizedMessage() );
		}
	}

	/**
	 * Must be called before a background swap and restoreButtonParams after it; one shared Rect
	 * holds the values, so the pairs for two buttons must not overlap.
	 */
	private void saveButtonParams ( int in_nResID )
	{
		Button btn = (Button)findViewById ( in_nResID );

		m_rectSavePadding4Btn.top = btn.getPaddingTop ();
		m_rectSavePadding4Btn.bottom = btn.getPaddingBottom ();
		m_rectSavePadding4Btn.left = btn.getPaddingLeft ();
		m_rectSavePadding4Btn.right = btn.getPaddingRight ();
		m_fTextPxSize4Btn = btn.getTextSize ();
	}

	private void restoreButtonParams ( int in_nResID )
	{
		Button btn = (Button)findViewById ( in_nResID );
		btn.setPadding ( m_rectSavePadding4Btn.left, m_rectSavePadding4Btn.top,
						 m_rectSavePadding4Btn.right, m_rectSavePadding4Btn.bottom );
		btn.setTextSize ( TypedValue.COMPLEX_UNIT_PX, m_fTextPxSize4Btn );
	}

	/**
	 *	選択のチェック画像
	 */
	Bitmap                      mbmpCheck;


	/**
	 *	本体デバイスが、タブレットかどうか解析する
	 */
	private void loadTabletJudgmentData () {
		// Must run before MyUtilLib.isTabletDevice is asked in onCreate.
		MyUtilLib.analyzeDevice ( this );
	}
}
