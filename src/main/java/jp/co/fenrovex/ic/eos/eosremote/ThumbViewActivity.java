package jp.co.fenrovex.ic.eos.eosremote;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.fenrovex.eos.SortOrder;
import com.fenrovex.eos.DatabaseInfoType;
import com.fenrovex.eos.GroupFilter;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSError;
import com.fenrovex.eos.EOSEventListener;
import com.fenrovex.eos.EOSItem;
import com.fenrovex.eos.EOSItemDatabase;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.fenrovex.ic.camcomapp.share.dialog.DialogManager;
import jp.co.fenrovex.ic.camcomapp.share.dialog.ResizeDialogManager;
import jp.co.fenrovex.ic.camcomapp.share.permission.UserPermission;
import jp.co.fenrovex.ic.camcomapp.share.util.ToastUtil;
import jp.co.fenrovex.ic.camcomapp.share.view.FileterLayout;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.widget.ExpandableListAdapter;
import android.widget.TextView;
import com.fenrovex.eos.EOSStorageInfo;
import java.util.Iterator;
import android.view.KeyEvent;
import com.fenrovex.eos.EOSData;
import com.fenrovex.eos.EOSEvent;
import com.fenrovex.eos.EOSProperty;
import com.fenrovex.eos.CommandHandler;
import com.fenrovex.eos.DirectoryEntries;
import com.fenrovex.eos.FolderGroup;
import com.fenrovex.eos.ListBuffer;
import java.util.EnumSet;
import jp.co.fenrovex.ic.camcomapp.share.util.LocaleUtil;
import android.graphics.Matrix;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioGroup;
import java.io.File;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import jp.co.fenrovex.ic.eos.eosremote.ipl_util.IPLUtil;
import android.media.MediaScannerConnection;
import android.graphics.RectF;
import android.os.Environment;
import android.widget.LinearLayout;
import android.graphics.PointF;
import android.util.AttributeSet;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import jp.co.fenrovex.ic.eos.eosremote.aesdk_util.EOSItemUtil;
import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.widget.BaseExpandableListAdapter;
/*
 * ThumbViewActivityクラスは、撮影済み画像の一覧表示と選択ができるアクティビティです。
 */
/*******************************************************************
 * リスト表示処理
 *******************************************************************/
public class ThumbViewActivity extends Activity implements EOSEventListener {

	/** --------------------------------------------------------------------------------------------------------------- ***
	 ** 定数
	 *** --------------------------------------------------------------------------------------------------------------- **/
	private static boolean DEBUG = false; // Debug 用
	/**
	 * Tag for the Log calls below, which run only when DEBUG is true.
	 */
	private static String TAG = "ThumbViewActivity"; // Debug 用

	/**
	 * Marks mnGhostGroupId and mnGhostIndex as unset. onResume compares them with ">", so any
	 * value of 0 or more counts as a remembered position.
	 */
	private static final int NOT_USED_GHOST = -1;
	final static int DIALOG_CONFIRM_DELETE = 2;

	private static final int TABLET_Y_OFFSET = 17;
	private static final float GRID_DISP_CREATIVE_SHOT_SCALE = 0.9f;

	// Creative Shot
	private static final float LIST_DISP_CREATIVE_SHOT_SCALE = 0.8f;
	private static final float LIST_DISP_CREATIVE_SHOT_SCALE_FOR_HORZ = 0.9f;

	private static final int LIST_SEPARATOR_STROKE_WIDTH = 1;
	private static final int LIST_TEXT_SIZE = 14;
	private static final int LIST_NAME_Y_OFFSET = 10;
	private static final int LIST_DATE_TEXT_SIZE = 14;
	private static final int LIST_DATE_TIME_Y_OFFSET = 27;
	private static final int LIST_MOVIE_TIME_Y_OFFSET = 44;
	private static final int LIST_RATE_Y_OFFSET = 82;
	private static final int LIST_RATE_TEXT_SIZE = 14;
	private static final int LIST_FORMAT_X_OFFSET = 80;
	private static final int LIST_FORMAT_Y_OFFSET = 10;
	private static final int LIST_TV_VAL_Y_OFFSET = 44;
	private static final int LIST_AV_VAL_X_OFFSET = 88;
	private static final int LIST_AV_VAL_Y_OFFSET = 44;
	private static final int LIST_ISO_VAL_X_OFFSET = 24;
	private static final int LIST_ISO_VAL_Y_OFFSET = 64;
	private static final int LIST_ISO_MARK_Y_OFFSET = 62;
	private static final int LIST_EXP_MARK_X_OFFSET = 84;
	private static final int LIST_EXP_MARK_Y_OFFSET = 62;
	private static final int LIST_EXP_VAL_X_OFFSET = 108;
	private static final int LIST_EXP_VAL_Y_OFFSET = 64;
	private static final int TREE_TITLE_TEXT_SIZE = 15;
	private static final int TREE_TITLE_TEXT_X_OFFSET = 17;
	private static final int TREE_TITLE_TEXT_Y_OFFSET = 22;
	private static final int TREE_TITLE_HEIGHT = 27;
	private static final int GRID_TITLE_HEIGHT_TOP_OFFSET = 5;

	private static final int CAPTURE_TIME_TEXT_SIZE = 12;
	private static final int CAPTURETIME_BACKGROUNDCOLOR = 0x7f000000;


	/**
	 * Set to this activity in onCreate. The inner views, paints and dialogs built later use it as
	 * their Context.
	 */
	private Context mContext = null;


	// Menu設定

	private View m_view4MenuBtn = null;


	/**
	 * Frame of the drop-down navi menu. Its visibility decides whether the back key closes the
	 * menu or leaves the screen, and whether the menu button opens or closes it.
	 */
	private View m_view4NaviMenu = null;

	/**
	 * Filter over the screen whose touch-through flag is the only state that
	 * setVisibility4MenuFilter and getVisibility4MenuFilter use.
	 */
	private FileterLayout m_filter4Menu = null;
	/**
	 * Built on the first showResizeDialog call and kept. Its last choice sets mfNoResizeSave when
	 * the resize dialog closes with OK.
	 */
	private ResizeDialogInfo4ER m_resizeDlgInfo;
    /**
     * Rotation angles read from the creative_multi_angle array resource. getRotatedBitmap indexes
     * it with the member position minus one, and drawListViewThumb uses its length to cap how many
     * group members it stacks.
     */
    private int[] mCreativeShotMultiAngle;                                // マルチアングルアイコンの切り替え

	/**
	 * Button text size in pixels, kept by saveButtonParams and put back by restoreButtonParams
	 * around each background change.
	 */
	private float m_fTextPxSize4Btn = 0f; // バースケルトン、ボタンテキストのList Item未満のサイズを算出のためList Item
											// のテキストサイズを記憶する

	// for result from ThumbViewSettingActivity
	private DialogManager mDialogManager; // ダイアログ表示クラス

	// ResizeDialog
	private ResizeDialogManager m_resizeDlg = null;

	// 保存パラメータ取得用
	private Rect m_rectSavePadding4Btn = new Rect(); // 戻るボタンの変更前のパディング保存

	/**
	 * Inset in pixels between the thumbnail edge and the GPS, format, download, check and count
	 * icons drawn over it, read from thumbnailDecorationPadding.
	 */
	private int m_padding = 0;

	// サムネイル表示文字列
	private Paint m_captureTimePaint = null;
	/**
	 * Right-aligned bold white paint with a black shadow, used for the movie duration in grid
	 * cells.
	 */
	private Paint m_captureTimeTextPaint = null;

	// Challenge the creative shots - Start
	// creative 撮影モード
	private Paint m_creativePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	// for restoring the list position
	// Multi View
	private int mnGhostGroupId;
	/**
	 * Group and item index remembered when leaving for the group screen or the setting screen.
	 * onResume scrolls back to this place and then resets both fields to NOT_USED_GHOST, so each
	 * saved place is used once.
	 */
	private int mnGhostIndex;
	// Challenge the creative shots - End

	// --------------------------------------------------------------------------------------------------------------- ***
	/** クラス(ThumbListEntry) */
	// --------------------------------------------------------------------------------------------------------------- ***

	class ThumbListEntry {

		/**
		 * View that this entry fills. registEntry and threadFunc keep only the newest entry for a
		 * given view, so a recycled row shows its latest position.
		 */
		ThumbItemView mItemView;
		/**
		 * Index of the group in mListEx.
		 */
		int mnGroup;
		/**
		 * Index, within the group's item list, of the first item shown in this row. For example,
		 * with 4 items per row, child row 2 starts at 8.
		 */
		int mnItemIndex;
		/**
		 * Number of items in the row, from 1 up to mnRowItemCount. The last row of a group may
		 * hold fewer.
		 */
		int mnItemCount;
		ThumbListEntry(ThumbItemView iItemView, int inGroup, int inItemIndex, int inItemCount) {
			mItemView = iItemView;
			mnGroup = inGroup;
			mnItemIndex = inItemIndex;
			mnItemCount = inItemCount;
		}
	}

	/** --------------------------------------------------------------------------------------------------------------- ***
	 ** 変数
	 *** --------------------------------------------------------------------------------------------------------------- **/
	Object drawLock = new Object();

	// --- Thumbnails ---
	Bitmap mbmpNumber;
	Bitmap mbmpCheck;
	Bitmap mbmpMovie;
	Bitmap mbmpMov;
	Bitmap mbmpMp4;
	Bitmap mbmpAvi;
	Bitmap mBmpGPS;
	//mp4用画質
	Bitmap mbmpResolution;
	Bitmap mbmpQuestion;
	Bitmap mbmpDownload;
	Bitmap mbmpPictInfoISO;
	Bitmap mbmpPictInfoExposure;
	NinePatchDrawable mdrawableShadow;

	// local working data
	private Handler mHandler = null;
    
    /**
     * Group rows are ThumbSectionView titles and child rows are ThumbItemView strips. Group clicks
     * are consumed, so every group stays expanded.
     */
    ExpandableListView mThumbListView = null;
    /**
     * Created in init and set to null in deinit. Callbacks that may run after deinit check it for
     * null before notifying.
     */
    ThumbListViewAdapter mThumbListViewAdapter = null;
	/**
	 * Pixel top of the first visible child, saved just before the list and grid views are
	 * switched.
	 */
	int mThumbListOffset;
	/**
	 * First visible flat position, where group and child rows are counted together, saved before a
	 * relayout.
	 */
	int mThumbListPosition;
	/**
	 * mnDispListType is checked as 0 for list and otherwise grid; mnDispListLayout as 0 for
	 * horizontal and otherwise vertical.
	 */
	// thumb 表示種別 0:リスト,1:グリッド
	int mnDispListType = 1;
	// thumb 表示位置 0:横並び,1:縦並び
	int mnDispListLayout = 0;
	// 2: Rating
	// 0:Date 1:Folder 2:Rating
	int mnSortType = 0;
	/**
	 * 0 sorts low to high and any other value high to low. It is saved to preferences with the
	 * list type and sort type in onPause.
	 */
	int mnSortOrder = 1;

	// offset to compensate for rounding error
	int mnEdgeOffset;
	/**
	 * Edge margin and spacing between items in pixels. Each includes a share of the leftover
	 * screen width, and setMultiViewLayoutParams writes all of these together under drawLock.
	 */
	int mnSpacerOffset;
	// line
	int mnRowItemCount;
	/**
	 * Width of one list block or grid thumbnail in pixels, without the spacing.
	 */
	int mnItemSize;

	/**
	 * Group list shown by the adapter. Each map holds a String under "Title" and a List<EOSItem>
	 * under "ItemList". updateListView swaps in a fresh list instead of editing this one in place.
	 */
	List<Map<String, Object>> mListEx = new ArrayList<Map<String, Object>>();
	// selected count per group top item
	// Share Mode
	Map<EOSItem, Integer> mShareGroupListEx = new HashMap<EOSItem, Integer>();


	/**
	 * Group picked in the jump dialog. It starts at the group of the first visible row.
	 */
	int mnSingleChoiceItems = 0;
	// 0: normal mode
	/**
	 * 0 opens items on tap. 1 and 2 select items: 1 refuses items that cannot be deleted, and 2
	 * refuses items that cannot be saved.
	 */
	// save plurality
	// グループシェアモード
	int mnShareMode = 0;
	// count of selected items
	//ボタンを押したときの選択されたカウント
	int mnShareCount = 0;

	/**
	 * Uses the boxed Boolean type, so the value can be null if it is ever assigned null.
	 */
	//非同期で処理中か否か
	Boolean mfAsyncLinkOperation = false;

	/**
	 * Thumbnail size in list mode, read once in onCreate together with its top and left spacing.
	 */
	private int mnListThumbnailSize;
	private int mnListTopSpacer;
	private int mnListLeftSpacer;

	/**
	 * Index, in the save task's item list, of the item being handled. doInBackground writes it,
	 * and the transcode progress event uses it to pick the thumbnail shown.
	 */
	private int mItemPos;

	// --- Wireless Control ---
	// same as mnShareMode but will be reset
	int mnShareModeByResult = 0;

	//resize 保存 flag
	// after onResume()
	//********************************************************************
	//    Local Variable
	//********************************************************************
	private boolean mfNoResizeSave;

    /**
     * True from opening the setting screen until the next onResume. clickedMultiMenu ignores all
     * menu taps while it is set.
     */
    private boolean m_bTransision2SettingActivity;

    // -----------
	// Transcode
    private boolean mIsExistTrasncodeObject;
    /**
     * Set by the 100 percent transcode progress event or by a cancel. The transcode thread loops
     * until it is true.
     */
    private boolean mIsTranscodeEnd;
    // Boolean flag whether create is now or not.
    private boolean mIsCreateNow;
    /**
     * Set whenever the screen is left or closed. onPause then runs deinit, and handleEvent ignores
     * camera events while it is true.
     */
    private boolean mIsTransAnotherActivity;

    /**
     * Output item of the camera's transcode. doInBackground saves it in place of the source movie.
     */
    private EOSItem mTranscodeOutItem;
	// -----------
	// Thread Object
    private Thread mItemRegistThread;
    /**
     * Both worker threads loop while this is true. deinit clears it and joins them, and it is
     * volatile so the threads see the change.
     */
    private volatile boolean mfItemRegistLoop;
    // Thumb rearrangement
    List<ThumbListEntry> mRegistList = new ArrayList<ThumbListEntry>();
    /**
     * Decodes thumbnails that the thumbnail download event puts in mItemDecodeList, then asks the
     * list to redraw.
     */
    private Thread mItemDecodeThread;
    List<EOSItem> mItemDecodeList = new ArrayList<EOSItem>();

    /**
     * Volatile because it is read from the camera event callback as well as from the code that
     * starts the task.
     */
    // Down Load Task
    // Async download task control
    volatile AsyncDownloadOperation mSaveToTask = null;
    volatile AsyncDeleteOperation mDeleteTask = null;
    
    /**
     * Static, so one wait dialog covers the building of the item database. handleEvent dismisses
     * it on the database init complete or target changed event, and deinit dismisses it on
     * leaving.
     */
    private static Dialog mWaitDialog = null;

	/**
	 * Last dialog made by onCreateDialog. The delete OK button starts no task while it is showing.
	 */
	private Dialog mAlertDialog = null;

	/**
	 * Cleared by enableTap(false) when another screen opens, so a second tap cannot open it again
	 * before onResume turns taps back on.
	 */
	private boolean mIsEnableTap = true;

	// --------------------------------------------------------------------------------------------------------------- ***
	/**
	 * サムネイル一覧 ライフサイクル
	 */
	// --------------------------------------------------------------------------------------------------------------- ***

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {

        // Read before super.onCreate. The angles set how the creative shot members are drawn
        // rotated behind their parent.
        this.mCreativeShotMultiAngle = getResources().getIntArray(R.array
				.creative_multi_angle);

        super.onCreate(savedInstanceState);

		String strDbgHeader = "";
		if (ER4CC.isDEBUG()) {
			String strClassFunc = "ThumbViewActivity#onCreate()|";
			strDbgHeader = strClassFunc;
			String strLog = "start";
			ER4CC.putLogCat(String.format("%s %s\n", strDbgHeader, strLog));
		}

		setContentView(R.layout.erthumbtop);

        // Device analysis has to run before the isTabletDevice check that follows and before any
        // layout values are computed.
        loadTabletJudgmentData();

        // Phones are locked to portrait. Tablets may rotate, and onConfigurationChanged handles
        // the new width.
        if (!MyUtilLib.isTabletDevice()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Computes the row item count and spacing for the current width before any row view is
        // built.
        setMultiViewLayoutParams();

		Resources res = getResources();
		mnListThumbnailSize = res.getDimensionPixelSize(R.dimen
				.ER_Multi_List_Thumbnail_Size);
		mnListTopSpacer = res.getDimensionPixelSize(R.dimen
				.ER_Multi_List_Thumbnail_Top_Offset);
		mnListLeftSpacer = res.getDimensionPixelSize(R.dimen
				.ER_Multi_List_Thumbnail_Left_Offset);

        mContext = this;

		mHandler = new Handler();

		// Requests hardware acceleration on API levels above 10.
		if (Build.VERSION.SDK_INT > 10) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}

		((ImageButton) findViewById(R.id.btn_return_back)).setOnClickListener(
		// 戻るボタン
		new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Marks that the screen is being left, so onPause runs deinit.
				mIsTransAnotherActivity = true;
				finish();
			}
		});

		((ImageButton) findViewById(R.id.btn_download))
				.setOnClickListener(new View.OnClickListener() { // ダウンロードボタン

                    @Override
                    public void onClick(View view) {

						// Start Permission Check
						if (!UserPermission.hasStorageWritePermission(mContext)) {
							// Without storage write permission nothing changes. The toast is
							// posted, but it appears only when DEBUG is true.
							mHandler.post(new Runnable() {

								@Override
								public void run() {

									if (DEBUG) {
										ToastUtil.showToast(
												mContext,
												"Storage Write Permission がありません！！[ThumbViewActivity]",
												Toast.LENGTH_SHORT, false);
									}
								}
							});
						} else {

							// Enters save selection mode (2). If external storage is not writable
							// (alert 7) or has no free space (alert 8), it drops back to normal
							// mode (0).
							mnShareMode = 2;
							if (mnShareMode == 2) {
								boolean fEnterSelectedMode = true;

								if (((TheApp) getApplication()).isExternalStorageWritable()) {
									if (((TheApp) getApplication()).isExternalStorageAvailableSizeOverRequiredSize(0)){
										fEnterSelectedMode = true;
									}else{
										fEnterSelectedMode = false;
										TheApp.displayAlertDialog(ThumbViewActivity.this, 8);
									}
								} else {
									fEnterSelectedMode = false;
									TheApp.displayAlertDialog(ThumbViewActivity.this, 7);
								}

								if (fEnterSelectedMode == false) {
									mnShareMode = 0;
								}
							}

							// Applies the resulting mode to the toolbar and clears any earlier
							// selection.
							layoutShareMode();
						}
						// End Permission Check
                    }
                });

		((ImageButton) findViewById(R.id.btn_delete))
				.setOnClickListener(new View.OnClickListener() { // 削除ボタン
                    @Override
                    public void onClick(View view) {

                        // Enters delete selection mode (1) unless storage is write protected
                        // (alert 4), the camera reports a limited mode (alert 5), or
                        // getCtgFileState returns 1 (alert 9). Each refusal falls back to mode 0.
                        mnShareMode = 1;

                        if (mnShareMode == 1) {
                            boolean fEnterDeleteMode = true;
                            //cmn_wr_prot
                            if (((TheApp) getApplication()).isStorageWriteProtected()) {
                                fEnterDeleteMode = false;
                                TheApp.displayAlertDialog(ThumbViewActivity.this, 4);
                            } else if ((EOSCore.getInstance().getConnectedCamera() != null)
                                    && (EOSCore.getInstance().getConnectedCamera()
                                    .getShowLimitedMode() != 0)) {
                                fEnterDeleteMode = false;
                                TheApp.displayAlertDialog(ThumbViewActivity.this, 5);
                            }
                            // ctg
                            else if ((EOSCore.getInstance().getConnectedCamera() != null)
                                    && (EOSCore.getInstance().getConnectedCamera()
                                    .getCtgFileState() == 1)) {
                                fEnterDeleteMode = false;
                                TheApp.displayAlertDialog(ThumbViewActivity.this, 9);
                            }

                            if (fEnterDeleteMode == false)
                                mnShareMode = 0;
                        }

                        // Runs whether or not the mode was accepted, so the toolbar always matches
                        // mnShareMode.
                        layoutShareMode();
                    }
                });

		((Button) findViewById(R.id.btn_thumb_cancel)).setOnClickListener( /* キャンセルボタン */
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Cancel leaves selection mode. layoutShareMode also clears every
						// selection, because mnShareModeByResult is 0 here.
						mnShareMode = 0;
						layoutShareMode();
					}
				});

		// 削除確認OKボタン
		((Button) findViewById(R.id.btn_thumb_delete)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts a delete only when something is selected, no alert dialog is showing, and
				// no earlier delete task is still running. The task asks for confirmation itself,
				// from doInBackground.
				if (mnShareCount > 0) {
					if ((mAlertDialog == null || mAlertDialog.isShowing() == false)
							&& (mDeleteTask == null || mDeleteTask.getStatus() == AsyncTask.Status.FINISHED)) {

						mDeleteTask = new AsyncDeleteOperation();
						// Uses the thread pool executor, so this task does not wait behind other
						// AsyncTasks in the serial queue.
						mDeleteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
					}
				}
			}
		});
		
		((Button) findViewById(R.id.btn_thumb_download)).setOnClickListener(new View.OnClickListener() { // 保存確認OKボタン
					@Override
					public void onClick(View v) {

						// Checks storage again, because free space may have changed since
						// selection mode was entered.
						if (mnShareCount > 0) {
							boolean fExecSaveTo = false;

							if (((TheApp) getApplication()).isExternalStorageWritable()) {
								if (((TheApp) getApplication()).isExternalStorageAvailableSizeOverRequiredSize(0)){
									if (mSaveToTask == null || mSaveToTask.getStatus() == AsyncTask.Status.FINISHED) {
										fExecSaveTo = true;
									}
								}else{
									TheApp.displayAlertDialog(ThumbViewActivity.this, 8);
								}
							} else {
								TheApp.displayAlertDialog(ThumbViewActivity.this, 7);
							}

							if (fExecSaveTo) {
								// Resize飛ばさなくてはいけないか判定

								boolean isResizePic = false;
								// Reset here. The size estimate callbacks below may set it to
								// true.
								mIsExistTrasncodeObject = false;
								if ((EOSCore.getInstance().getConnectedCamera() != null)
										&& EOSCore.getInstance().getConnectedCamera().isConnected() && mListEx != null) {

									// Scans every listed item for two things: a selected still
									// that is not RAW, which needs resize handling, and a selected
									// MP4 on a camera with transcode support, which may need
									// transcoding.
									for (Map<String, Object> listChild : mListEx) {
										List<EOSItem> list = (List<EOSItem>) listChild.get("ItemList");

										if (list != null) {
											for (EOSItem eosItem : list) {
												// For Resize
												if (eosItem.getItemType() == EOSItem.ItemType.EOS_ITEM_TYPE_STILL
														&& isRaw(eosItem.getItemName()) == false) {
													// Only the item's own selection counts here. Group
													// members are checked further down.
													AdditionalItemParameter itemParam = ((TheApp) getApplication())
															.getItemParam(eosItem);
													if (itemParam != null
															&& itemParam.getSelect() == AdditionalItemParameter.SW_PARAM_ON) {
														isResizePic = true;
													}
												}

												// For Encode
												if (EOSCore.getInstance().getConnectedCamera().getIsSupportTranscodeTransfer()
														&& eosItem.getItemType() == EOSItem.ItemType.EOS_ITEM_TYPE_MOVIE
														&& isMp4(eosItem.getItemName())) {

													AdditionalItemParameter itemParam = ((TheApp) getApplication())
															.getItemParam(eosItem);
													if (itemParam != null
															&& itemParam.getSelect() == AdditionalItemParameter.SW_PARAM_ON) {
														// Asks the camera for the transcode size. The
														// callback sets mIsExistTrasncodeObject on success
														// with a non-zero size, and the choice further down
														// reads whatever value the flag holds at that point.
														EOSCore.getInstance().getConnectedCamera().requestEstimateTranscodeSize(eosItem, true,
																								new EOSCamera.EOSCompleteOperationObject<Long>() {
																									@Override
																									public void handleComplete(EOSError err, Long lResult) {
																										if (err.getErrorID() == EOSError.EOS_ERR_OK && lResult != 0) {
																											mIsExistTrasncodeObject = true;
																										}
																									}
																								});
													}
												}

												// For a creative shot group top that has a selection
												// count, any selected member of the group also turns
												// on resize handling. The top item is removed from
												// the fetched group list, so only the other members
												// are checked.
												if (mShareGroupListEx != null) {
													Integer groupValue = mShareGroupListEx.get(eosItem);
													if (groupValue != null) {
														EOSItemDatabase database = EOSCore.getInstance().getConnectedCamera().getCameraItemDatabase();
														List<EOSItem> listGroup = database.getItemListGroup(eosItem.getGroupID());
														listGroup.remove(eosItem);

														for (int m = 0; m < listGroup.size(); m++) {
															AdditionalItemParameter itemParam = ((TheApp) getApplication())
																	.getItemParam(listGroup.get(m));
															if (itemParam != null
																	&& itemParam.getSelect() == AdditionalItemParameter.SW_PARAM_ON) {
																isResizePic = true;
															}
														}
													}
												}
											}
										}
									}
								}

								// The resize dialog comes first when the resize setting applies
								// and a resizable picture is selected. Its OK then leads on to the
								// transcode notice or straight to the save.
								if (ThumbViewSettingActivity.isResize(-1, getApplicationContext()) && isResizePic) {
									// Resize Start
									if (m_resizeDlg == null || m_resizeDlg.isShowing() == false) {
										showResizeDialog();
									}
								} else { // Online Transcode
									// Without resize, a transcodable movie shows the quality
									// notice first. Otherwise the save task starts at once.
									if (mIsExistTrasncodeObject){
										if (m_resizeDlg == null || m_resizeDlg.isShowing() == false) {
											showTranscodeDialog();
										}
									}else{
										mSaveToTask = new AsyncDownloadOperation();
										mSaveToTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
									}
								}

							}
						}
					}
				});

		// The list view is found here, but its adapter is attached only in init.
		mThumbListView = (ExpandableListView) findViewById(R.id.thumb_listview);
		mThumbListView.setDividerHeight(0);
		mThumbListView.setItemsCanFocus(false);
		mThumbListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		// Returning true consumes group clicks, so groups cannot be collapsed.
		mThumbListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return true;
			}
		});
		// The Group indicator is hidden.
		mThumbListView.setGroupIndicator(null);

		// Builds the paints for the movie duration text. It needs mContext, which is set above.
		initDrawAttributeIcon();

		// Finds the menu views that layoutShareMode, enableTap and dispatchKeyEvent use, so this
		// must run before any of them.
		initMenu();

		if (ER4CC.isDEBUG()) {
			String strLog = "ok";
			ER4CC.putLogCat(String.format("%s %s\n", strDbgHeader, strLog));
		}

		if (ER4CC.isDEBUG()) {
			String strLog = "end";
			ER4CC.putLogCat(String.format("%s %s\n", strDbgHeader, strLog));
		}

		// Tells the next onResume to run init. The threads and the adapter are not created in
		// onCreate.
		mIsCreateNow = true;
	}

	/**
	 * Starts the row registration thread and the thumbnail decode thread, loads the overlay
	 * bitmaps and attaches a new adapter. onResume calls it when mIsCreateNow is set, and deinit
	 * undoes all of it.
	 */
	private void init() {
		// Must be true before the threads start, or both loops end at once.
		mfItemRegistLoop = true;

		synchronized (mRegistList) {
			mRegistList.clear();
		}		
		// Loops while the flag is set and calls threadFunc whenever a camera is connected.
		// threadFunc sleeps 1 ms when there is no queued row.
		mItemRegistThread = new Thread(new Runnable(){
		    @Override
			public void run() {
				while (mfItemRegistLoop) {
					if (EOSCore.getInstance().getConnectedCamera() != null) {
						threadFunc();
					}
				}
			}
		});
		mItemRegistThread.start();
		// Priority 4 is one below Thread.NORM_PRIORITY (5), so these threads yield to the UI
		// thread.
		mItemRegistThread.setPriority(4);

		synchronized (mItemDecodeList) {
			mItemDecodeList.clear();
		}		
		mItemDecodeThread = new Thread(new Runnable(){
		    @Override
			public void run() {
				while (mfItemRegistLoop) {
					
					EOSItem item = null;
					// Takes the oldest queued item and removes every other copy of it, so an item
					// queued several times is decoded once.
					synchronized (mItemDecodeList) {
						if (mItemDecodeList.size() > 0) {
							item = mItemDecodeList.get(0);
							
							while (mItemDecodeList.indexOf(item) != -1) {
								mItemDecodeList.remove(mItemDecodeList.indexOf(item));
							}
						}
					}
					// Support value 2 is treated as unsupported here, as it is in
					// setItemParameter. Such items are neither decoded nor redrawn.
					if (item != null && item.getItemSupport() != 2) {
						AdditionalItemParameter itemParam = ((TheApp)getApplication()).getItemParam(item);
						
						if (itemParam != null) {
							// Decodes from the item's thumbnail file and rotates the bitmap by its
							// orientation. On success the result replaces any bitmap already
							// cached on the parameter.
							Bitmap bmp = getItemThumbnail(item, null);

							if (bmp != null)
								itemParam.setThumb(bmp);
						}
						
						// The adapter is refreshed only when the item's row may be on screen, so
						// decoding items that are scrolled away causes no redraw.
						if (checkRedrawListView(item)) {
							mHandler.post(new Runnable(){
							    @Override
								public void run() {
							    	if (mThumbListViewAdapter != null)
							    		mThumbListViewAdapter.notifyDataSetChanged();
							    }
							});
					    }
																												
					}
					try {
						// Short pause each pass, so the loop does not spin at full speed when the
						// queue is empty.
						Thread.sleep(1);
					} catch (InterruptedException e) {
						System.out.println(e);
					}
				}
			}
		});
		mItemDecodeThread.start();
		mItemDecodeThread.setPriority(4);
		
		((TheApp)this.getApplication()).InitEDSDK(this);
		
		// --- Thumbnails ---
		mbmpNumber = BitmapFactory.decodeResource(this.getResources(), R.drawable.acw0332_02);
		// The icons are loaded again on every init, because deinit drops the adapter and the views
		// that use them.
		mbmpCheck = BitmapFactory.decodeResource(this.getResources(), R.drawable.item_check);
		mbmpMovie = BitmapFactory.decodeResource(this.getResources(), R.drawable.item_movie);
		mbmpMov = BitmapFactory.decodeResource(this.getResources(), R.drawable.item_movie_mov);
		mbmpMp4 = BitmapFactory.decodeResource(this.getResources(), R.drawable.item_movie_mp4);
		mbmpAvi = BitmapFactory.decodeResource(this.getResources(), R.drawable.item_movie_avi);
		mBmpGPS = BitmapFactory.decodeResource(this.getResources(), R.drawable.item_gps);
		mbmpResolution = BitmapFactory.decodeResource(this.getResources(), R.drawable.item_fullhd);
		mbmpQuestion = BitmapFactory.decodeResource(this.getResources(), R.drawable.acwcm_13);
		mbmpDownload = BitmapFactory.decodeResource(this.getResources(), R.drawable.item_downloaded);
		mbmpPictInfoISO = BitmapFactory.decodeResource(this.getResources(), R.drawable.detail_image_info_iso);
		mbmpPictInfoExposure = BitmapFactory.decodeResource(this.getResources(), R.drawable.detail_image_info_comp);
		
		// A shadow.
		mdrawableShadow = (NinePatchDrawable) (this.getResources().getDrawable(
				R.drawable.prev_shadow));

		// Background colour is set before the adapter, so the empty list shows the common
		// background.
		mThumbListView.setBackgroundColor(this.getResources().getColor(R.color.CommonBackground));
		// -- List Entry (初期化前は空) ---
		mThumbListViewAdapter = new ThumbListViewAdapter(this);
		mThumbListView.setAdapter(mThumbListViewAdapter);
	}

    // private定数
    static private final String STR_ITEM_LIST = "ItemList";

    /**
     * Dialog id for the delete confirmation built in onCreateDialog and shown by the delete task.
     */
    private static final int ALERT_DIALOG_DELETE = 2;

    @Override
    protected void onResume() {
        String strDbgHeader = "";
        super.onResume();
        if (ER4CC.isDEBUG()) {
            strDbgHeader = "ThumbViewActivity#onResume()|";
            String strLog = "start";
            ER4CC.putLogCat(String.format("%s %s\n", strDbgHeader, strLog));
        }

        // Runs init on the first resume after onCreate, and again after each deinit.
        if (mIsCreateNow) {
            mIsCreateNow = false;
            init();
        }

        ((TheApp) getApplication()).notifyActivityResumed();

        // リストタイプ、ソートタイプ、オーダーは事前設定をリストア
        // タブレット時にレイアウト優先を無視するように
        SharedPreferences sPref = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());
        // Restores the list type, layout choice and sort from preferences. onPause writes the type
        // and sort back.
        mnDispListType = sPref
                .getInt("keyThumbnailDispListType", 1);

        // On phones the layout priority preference chooses horizontal (0) when true and vertical
        // (1) when false. Tablets always use 1.
        if (!MyUtilLib.isTabletDevice()) {
            mnDispListLayout = sPref.getBoolean(
                    "keyScreenLayoutPriority", true) ? 0 : 1;
        } else {
            mnDispListLayout = 1;	// タブレット時は一覧
        }

        mnSortType = sPref
                .getInt("keyThumbnailSortType", 0);
        mnSortOrder = sPref
                .getInt("keyThumbnailSortOrder", 1);
        EOSCamera eosCamera = EOSCore.getInstance().getConnectedCamera();
        if(eosCamera != null)
        {
            // Rating sort (2) falls back to date sort (0) when the camera cannot set ratings.
            if(!eosCamera.getIsSupportSetRating() && (mnSortType == 2))
            {
                mnSortType = 0;
            }
        }

        // Recomputed because the list type read above may differ from the one the layout was last
        // computed for.
        setMultiViewLayoutParams();

        // Sets the save-without-resize default from ThumbViewSettingActivity.isResize with
        // argument 0. A later resize dialog may change it before a save.
        mfNoResizeSave = ThumbViewSettingActivity.isResize(0,
                getApplicationContext());

        // Back from the setting screen: the menu filter is released and the flag is cleared, so
        // menu taps work again.
        if (m_bTransision2SettingActivity) {
            setVisibility4MenuFilter(false);
            m_bTransision2SettingActivity = false;
        }

        // Without a connected camera, or while it is in manual cleaning, the screen closes.
        if (((TheApp) getApplication()).isCameraConnected()
                && !((TheApp) getApplication()).isCameraInManualCleaning()) {
            EOSCamera camera = EOSCore.getInstance().getConnectedCamera();

            if (camera != null) {
                // No item database yet: the storage list is cached, the database is built for the
                // current in-camera storage, and a wait dialog is shown. The database init event
                // later rebuilds the list and dismisses the dialog.
                if (camera.getCameraItemDatabase() == null) {
                    /*
                     * ストレージ情報をキャッシュする
                     */
                    List<EOSStorageInfo> listEOSStorageInfo = camera.getStorageInfoList();
                    TheApp app = ((TheApp) getApplication());
                    app.setStorageInfoList(listEOSStorageInfo);

                    EOSStorageInfo storage = camera.getCurrentStorageInfo();
                    if (storage != null) {
                        if (storage.isStorageInCamera()) {
                            app.setSelectStorageID(storage.getStorageId());
                            EOSError eosError = camera
                                    .initCameraItemDatabase(storage);
                            if (eosError.getErrorID() == EOSError.EOS_ERR_OK) {
                                if (mWaitDialog == null) {
                                    mWaitDialog = new Dialog(this,
                                            R.style.NoTitleNoBackDialog);
                                    mWaitDialog
                                            .setContentView(R.layout.dialog_wait);
                                    mWaitDialog.setCancelable(false);
                                    mWaitDialog.show();
                                }
                            } else {
                                // A failure to start building the database closes the screen.
                                mIsTransAnotherActivity = true;
                                finish();
                            }
                        }
                    }
                } else {
                    // Database ready: the groups are rebuilt, then the list scrolls to the item
                    // whose tag the returning screen left in mnPictureTag, or else to the
                    // remembered ghost position.
                    updateListView();

                    boolean isFind = false;
                    int nGroup = 0;
                    int nResultTag = ((TheApp) getApplication()).mnPictureTag;
                    if (mListEx != null) {
                        if (nResultTag != -1) {
                            // nGroup is advanced after each group, so when the search breaks out
                            // it holds the index of the group that contains the found item.
                            for (Map<String, Object> mapEntry : mListEx) {
                                List<EOSItem> itemList = (List<EOSItem>) mapEntry
                                        .get(STR_ITEM_LIST);
                                if (itemList != null) {
                                    for (EOSItem itemEntry : itemList) {
                                        if (itemEntry.getTag() == nResultTag) {
                                            ensureVisible(nGroup, itemList
                                                    .indexOf(itemEntry));
                                            isFind = true;
                                            break;
                                        }
                                    }
                                    if (isFind) {
                                        break;
                                    }
                                }
                                nGroup++;
                            }
                        }

                        // Uses the ghost position when no tag was left, the tag was not found, or
                        // a ghost position was saved. A group index past the end is clamped; for
                        // example, with 3 groups and mnGhostGroupId 5, group 2 is used.
                        if (nResultTag == -1 || !isFind
                                || (mnGhostGroupId > NOT_USED_GHOST && mnGhostIndex > NOT_USED_GHOST)) {
                            if (mListEx.size() > mnGhostGroupId) {
                                nGroup = mnGhostGroupId;
                            } else {
                                nGroup = mListEx.size() - 1;
                            }
                            ensureVisible(nGroup, mnGhostIndex);
                        }
                    } // if (null != mListEx)
                } // if (camera.getCameraItemDatabase() == null) でない時

                // The ghost position is cleared after one use.
                mnGhostGroupId = NOT_USED_GHOST;
                mnGhostIndex = NOT_USED_GHOST;

            } // if (null != camera)

            // In a selection mode the title shows the selection count instead of the camera name,
            // so it is left alone.
            if (mnShareMode == 0) // 通常モードのときだけタイトルを更新する
            {
                // タイトルバーの動的変更
                String strTitle = EOSCore.getInstance()
                        .getConnectedCamera().getCameraNickName();
                ((TextView) findViewById(R.id.textTitle)).setText(strTitle);
            }

            // Turns taps back on after they were disabled when another screen opened.
            enableTap(true);
        } else {
            mIsTransAnotherActivity = true;
            finish();
        }

        ((TheApp) getApplication()).mnPictureTag = -1;

        if (ER4CC.isDEBUG()) {
            String strLog = "ok";
            ER4CC.putLogCat(String.format("%s %s\n", strDbgHeader, strLog));
        }

        if (ER4CC.isDEBUG()) {
            String strLog = "end";
            ER4CC.putLogCat(String.format("%s %s\n", strDbgHeader, strLog));
        }

        // Returning from the group screen: the share mode it was opened in is resumed. The delete
        // and save buttons are recoloured by whether anything is still selected, and
        // layoutShareMode keeps the selection because mnShareModeByResult is still non-zero here.
        if (mnShareModeByResult != 0) {
            mnShareMode = mnShareModeByResult;

            layoutShareMode();

            if (mnShareCount > 0) {
                /* Enable */
                saveButtonParams(R.id.btn_thumb_delete);
                ((Button) findViewById(R.id.btn_thumb_delete))
                        .setBackgroundResource(R.drawable.rating_btn_red2_selector);
                ((Button) findViewById(R.id.btn_thumb_delete))
                        .setTextColor(Color.rgb(0xff, 0xff, 0xff));
                restoreButtonParams(R.id.btn_thumb_delete);

                saveButtonParams(R.id.btn_thumb_download);
                ((Button) findViewById(R.id.btn_thumb_download))
                        .setBackgroundResource(R.drawable.save_btn_selector);
                ((Button) findViewById(R.id.btn_thumb_download))
                        .setTextColor(Color.rgb(0xff, 0xff, 0xff));
                restoreButtonParams(R.id.btn_thumb_download);
            } else {
                /* Disable */
                saveButtonParams(R.id.btn_thumb_delete);
                ((Button) findViewById(R.id.btn_thumb_delete))
                        .setBackgroundResource(R.drawable.rating_btn_red2_non);
                ((Button) findViewById(R.id.btn_thumb_delete))
                        .setTextColor(Color.rgb(0x5b, 0x5b, 0x5b));
                restoreButtonParams(R.id.btn_thumb_delete);

                saveButtonParams(R.id.btn_thumb_download);
                ((Button) findViewById(R.id.btn_thumb_download))
                        .setBackgroundResource(R.drawable.save_btn_non);
                ((Button) findViewById(R.id.btn_thumb_download))
                        .setTextColor(Color.rgb(0x5b, 0x5b, 0x5b));
                restoreButtonParams(R.id.btn_thumb_download);
            }

        }

        // Cleared only after the layoutShareMode call above, so the selection survives exactly
        // that one call.
        mnShareModeByResult = 0;

        // When the camera supports movies over wireless and getRecord returns 4, a notice is
        // shown. Closing it clears all selections, sets result 100 and closes the screen.
        // mDialogManager being non-null keeps a second notice from opening.
        if ((null != EOSCore.getInstance().getConnectedCamera())
                && (EOSCore.getInstance().getConnectedCamera()
                .getIsSupportWifiMovie())) {
            if (EOSCore.getInstance().getConnectedCamera()
                    .getRecord() == 4) {
                if (mDialogManager == null) {
                    mDialogManager = new DialogManager(
                            new DialogManager.DialogListener() {
                                @Override
                                public void onOpenDialog() {
                                }

                                @Override
                                public boolean onCloseDialog(
                                        DialogManager.DialogResult result) {
                                    ((TheApp) getApplication())
                                            .ClearParamSelectAll();
                                    setResult(100);
                                    mIsTransAnotherActivity = true;
                                    finish();

                                    mDialogManager = null;
                                    return false;
                                }
                            });
                    String title = getString(R.string.Message_UIAlert_MovieRecordingReturnToTop);
                    mDialogManager.create(ThumbViewActivity.this, null,
                            title, null,
                            R.string.Common_AnyCtrl_OK, 0, true);
                }
            }
        }

    }

    @Override
    protected void onPause() {
        String strDbgHeader = "";
        if (ER4CC.isDEBUG()) {
            strDbgHeader = "ThumbViewActivity#onPause()|";
            String strLog = "start";
            ER4CC.putLogCat(String.format("%s %s\n", strDbgHeader, strLog));
        }

        // リストタイプ、ソートタイプ、オーダーは事前設定をセーブ
        SharedPreferences sPref = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());
        // Saves the list type and sort choice. The layout choice is read from its own preference
        // and is not written here.
        SharedPreferences.Editor editor = sPref.edit();
        editor.putInt("keyThumbnailDispListType",
                mnDispListType);
        editor.putInt("keyThumbnailSortType", mnSortType);
        editor.putInt("keyThumbnailSortOrder", mnSortOrder);
        editor.commit();

        // deinit runs only when mIsTransAnotherActivity was set before leaving. A pause with the
        // flag clear keeps the threads, the adapter and any running transfer.
        if (mIsTransAnotherActivity) {
            mIsTransAnotherActivity = false;
            deinit();
        }

        ((TheApp) getApplication()).notifyActivityPaused();

        if (ER4CC.isDEBUG()) {
            String strLog = "ok";
            ER4CC.putLogCat(String.format("%s %s\n", strDbgHeader, strLog));
        }

        super.onPause();

        if (ER4CC.isDEBUG()) {
            String strLog = "end";
            ER4CC.putLogCat(String.format("%s %s\n", strDbgHeader, strLog));
        }
    }

    /**
     * Undoes init: closes dialogs, stops and joins both worker threads, shuts down running save
     * and delete tasks, cancels all camera downloads, drops the cached images of listed items,
     * detaches the adapter and sets mIsCreateNow.
     */
    private void deinit() {
        /* エラーダイアログを非表示 */
        if (null != TheApp.getErrDialog()) {
            TheApp.getErrDialog().dismiss();
        }

        if (mWaitDialog != null) {
            mWaitDialog.dismiss();
            mWaitDialog = null;
        }

        removeDialog(ALERT_DIALOG_DELETE);

        if (m_resizeDlg != null) {
            if (m_resizeDlg.isShowing())
                m_resizeDlg.dismiss();

            m_resizeDlg = null;
        }

        // The loop flag and both queues are cleared before joining, so each thread ends after its
        // current pass.
        mfItemRegistLoop = false;
        synchronized (mRegistList) {
            mRegistList.clear();
        }
        synchronized (mItemDecodeList) {
            mItemDecodeList.clear();
        }
        try {
            mItemRegistThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mItemRegistThread = null;
        try {
            mItemDecodeThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mItemDecodeThread = null;

        // A running save task is cancelled through its own cancel procedure. This thread then
        // waits in 10 ms steps until doInBackground has ended, and runs the post processing with
        // 19, the code the download code sets on cancel.
        if (mSaveToTask != null) {
            final AsyncTask.Status status = mSaveToTask.getStatus();
            if (status != AsyncTask.Status.FINISHED) {
                mSaveToTask.downloadCancelClickedProcedure();

                /* バックグラウンド処理が終わるまで待つ */
                while (!mSaveToTask.isFinishDoInBackgroundProc()) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                    }
                }

                mSaveToTask.executePostProcessing(19);
                mSaveToTask.cancel(true);

            }
        }
        // The delete task is cancelled and its post processing is run directly, which dismisses
        // its wait dialog and allows list rebuilds again.
        if (mDeleteTask != null) {
            if (mDeleteTask.getStatus() != AsyncTask.Status.FINISHED) {
                mDeleteTask.cancel(true);

                mDeleteTask.executePostProcessing();
            }
        }

        if (((TheApp) getApplication()).isCameraConnected()) {
            // ダウンロードを全てキャンセルする
            EOSCore.getInstance()
                    .getConnectedCamera()
                    .downloadCancelAll(EOSCamera.EOSCancelTarget.EOS_CANCEL_TARGET_ALL, true, null);
        }

        // Drops each listed item's cached image held by the camera object, so the memory is freed
        // while the screen is away.
        if (((TheApp) getApplication()).isCameraConnected()) {
            if ((mListEx != null)) {
                for (Map<String, Object> map : mListEx) {
                    // get item list
                    List<EOSItem> itemList = (List<EOSItem>) map
                            .get(STR_ITEM_LIST);
                    if (itemList != null) {
                        for (EOSItem itemEntry : itemList) {
                            EOSCore.getInstance()
                                    .getConnectedCamera()
                                    .deleteCacheItem(
                                    itemEntry,
                                    EOSCamera.EOSDeleteTarget.EOS_DELETE_TARGET_IMAGE);
                        }
                    }
                }
            }
        }

        ((TheApp) getApplication()).ExitEDSDK(this);

        // In normal mode the toolbar is reset. In a selection mode it is left as it is, so the
        // selection can be resumed on return.
        if (mnShareMode == 0)
            layoutShareMode();

        // to free memory
        mThumbListView.setAdapter((ExpandableListAdapter) null);
        mThumbListView.setBackgroundColor(getResources().getColor(R.color.CommonBackground));
        mThumbListViewAdapter = null;
        // Makes the next onResume rebuild everything that was torn down above.
        mIsCreateNow = true;
    }

    @Override
    public void onRestart() {
        // Only logs start and end through ER4CC when its debug switch is on.
        String strDbgHeader = "";
        super.onRestart();
        if (ER4CC.isDEBUG()) {
            strDbgHeader = "ThumbViewActivity#onRestart()|";
            String strLog = "start";
            ER4CC.putLogCat(String.format("%s %s\n", strDbgHeader, strLog));
        }

        if (ER4CC.isDEBUG()) {
            String strLog = "ok";
            ER4CC.putLogCat(String.format("%s %s\n", strDbgHeader, strLog));
        }

        if (ER4CC.isDEBUG()) {
            String strLog = "end";
            ER4CC.putLogCat(String.format("%s %s\n", strDbgHeader, strLog));
        }
    }

    @Override
    public void onStart() {
        // Only logs start and end through ER4CC when its debug switch is on.
        String strDbgHeader = "";
        super.onStart();
        if (ER4CC.isDEBUG()) {
            strDbgHeader = "ThumbViewActivity#onStart()|";
            String strLog = "start";
            ER4CC.putLogCat(String.format("%s %s\n", strDbgHeader, strLog));
        }

        if (ER4CC.isDEBUG()) {
            String strLog = "ok";
            ER4CC.putLogCat(String.format("%s %s\n", strDbgHeader, strLog));
        }

        if (ER4CC.isDEBUG()) {
            String strLog = "end";
            ER4CC.putLogCat(String.format("%s %s\n", strDbgHeader, strLog));
        }
    }

    @Override
    public void onUserLeaveHint() {
        // Only logs start and end through ER4CC when its debug switch is on.
        String strDbgHeader = "";
        super.onUserLeaveHint();
        if (ER4CC.isDEBUG()) {
            strDbgHeader = "ThumbViewActivity#onUserLeaveHint()|";
            String strLog = "start";
            ER4CC.putLogCat(String.format("%s %s\n", strDbgHeader, strLog));
        }

        if (ER4CC.isDEBUG()) {
            String strLog = "ok";
            ER4CC.putLogCat(String.format("%s %s\n", strDbgHeader, strLog));
        }

        if (ER4CC.isDEBUG()) {
            String strLog = "end";
            ER4CC.putLogCat(String.format("%s %s\n", strDbgHeader, strLog));
        }
    }

    @Override
    public void onStop() {
        // Only logs start and end through ER4CC when its debug switch is on.
        String strDbgHeader = "";
        super.onStop();
        if (ER4CC.isDEBUG()) {
            strDbgHeader = "ThumbViewActivity#onStop()|";
            String strLog = "start";
            ER4CC.putLogCat(String.format("%s %s\n", strDbgHeader, strLog));
        }

        if (ER4CC.isDEBUG()) {
            String strLog = "ok";
            ER4CC.putLogCat(String.format("%s %s\n", strDbgHeader, strLog));
        }

        if (ER4CC.isDEBUG()) {
            String strLog = "end";
            ER4CC.putLogCat(String.format("%s %s\n", strDbgHeader, strLog));
        }
    }

    @Override
    protected void onDestroy() {
        String strDbgHeader = "";
        if (ER4CC.isDEBUG()) {
            strDbgHeader = "ThumbViewActivity#onDestroy()|";
            String strLog = "start";
            ER4CC.putLogCat(String.format("%s %s\n", strDbgHeader, strLog));
        }

        if (ER4CC.isDEBUG()) {
            String strLog = "ok";
            ER4CC.putLogCat(String.format("%s %s\n", strDbgHeader, strLog));
        }

        // Calls ExitEDSDK on TheApp even when deinit has already called it.
        super.onDestroy();

        ((TheApp) getApplication()).ExitEDSDK(this);

        if (ER4CC.isDEBUG()) {
            String strLog = "end";
            ER4CC.putLogCat(String.format("%s %s\n", strDbgHeader, strLog));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result 100 from a child screen closes this screen too. The movie recording notice in
        // this class sets the same code.
        if (resultCode == 100) {
            mIsTransAnotherActivity = true;
            finish();
        } else if (resultCode == 102) {
            // Result 102 comes back from the group screen. It carries how many members of one
            // group are selected, the tag of that group's top item, and the share mode to resume.
            Bundle extras = data.getExtras();

            int nSelectedCount = extras
                    .getInt("GroupItemSelectedCount",
                    -1);
            int nGroupTopItemId = extras
                    .getInt("GroupTopItemId", -1);

            // Finds the listed item with that tag. Its member count is recorded in
            // mShareGroupListEx, or the entry is removed when the count is 0. If no tag matches,
            // targetItem stays null and is used as the key.
            if (nGroupTopItemId > 0) {
                EOSItem targetItem = null;
                for (Map<String, Object> map : mListEx) {
                    List<EOSItem> itemList = (List<EOSItem>) map
                            .get(STR_ITEM_LIST);
                    EOSItem item;
                    for (Iterator<EOSItem> iterator = itemList.iterator(); iterator
                            .hasNext();) {
                        item = iterator.next();
                        if (item.getTag() == nGroupTopItemId) {
                            targetItem = item;
                            break;
                        }
                    }
                    if (targetItem != null)
                        break;
                }
                if (nSelectedCount == 0)
                    mShareGroupListEx.remove(targetItem);
                else
                    mShareGroupListEx.put(targetItem, nSelectedCount);
            }

            // A missing or negative mode becomes 0, so onResume resumes no share mode.
            int nShareModeByResult = extras
                    .getInt("ThumbViewShareMode", -1);

            if (nShareModeByResult < 0) {
                mnShareModeByResult = 0;
            } else {
                mnShareModeByResult = nShareModeByResult;
            }

            // The selection count is read again from TheApp, because the group screen may have
            // changed selections.
            mnShareCount = ((TheApp) getApplication())
                    .GetParamSelectCount();

        } else {
            //反映される箇所があるので処理
            if (mThumbListViewAdapter != null)
                mThumbListViewAdapter.notifyDataSetInvalidated();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        String strDbgHeader = "";
        super.onConfigurationChanged(newConfig);

        if (ER4CC.isDEBUG()) {
            strDbgHeader = "ThumbViewActivity#onConfigurationChanged()|";
            String strLog = "start";
            ER4CC.putLogCat(String.format("%s %s\n", strDbgHeader, strLog));
        }

        // 1行あたりの表示数が変わったときだけ再レイアウトする
        if (mnRowItemCount != getRowItemCount()) {
            // 回転前の表示位置を覚えてから再レイアウト
            if (mThumbListView != null) {
                // Read before the relayout. This flat position counts group header rows and child
                // rows together.
                mThumbListPosition = mThumbListView.getFirstVisiblePosition();
            }

            // Converts the first visible flat position, where group rows and child rows are
            // counted together, into a group and an item index. Group i is taken to end at
            // (children of groups 0..i) + i. For example, with 4 items per row, flat position 3 in
            // group 0 gives row 2 and item index 8.
            int settingPos = -1;
            int settingChildIndex = 0;
            int groupCount = 0;
            int groupChildNumAll = 0;
            int childIndex = 0;
            if (mThumbListViewAdapter != null) {
                groupCount = mThumbListViewAdapter.getGroupCount();
                if (groupCount > 0) {
                    for (int i = 0; i < groupCount; i++) {
                        int groupChildCount = mThumbListViewAdapter
                                .getChildrenCount(i);
                        groupChildNumAll += groupChildCount;
                        // これまでの子の数にグループ行の数を加える
                        groupChildCount = groupChildNumAll + i;
                        // Only the first group whose end reaches the position is kept, because
                        // settingPos is filled only while it is still negative.
                        if (mThumbListPosition <= groupChildCount) {
                            if (settingPos < 0) {
                                settingPos = i;
                                // Subtracts the rows before this group (children of the earlier
                                // groups plus i headers) and one more for this group's header.
                                // Example: group 0 has 3 rows and group 1 has 2, and position 6
                                // gives group 1, row 6-3-1-1 = 1.
                                childIndex = mThumbListPosition - (groupChildNumAll - mThumbListViewAdapter.getChildrenCount(i)) - i - 1;
                                settingChildIndex = childIndex * mnRowItemCount;
                            }
                        }
                    }

                    // 念のために
                    if (settingPos < 0) {
                        // A position past the end of every group falls back to the last group.
                        settingPos = groupCount - 1;
                    }
                }
            }

            if (mThumbListView != null) {
                final int gi = settingPos;
                final int ci = settingChildIndex;
                // isBottom is true when the last visible row is the last flat row, so after
                // rotation the list is kept scrolled to the end.
                final int lastVisiblePos = mThumbListView
                        .getLastVisiblePosition() + 1;
                final boolean isBottom = (lastVisiblePos == (groupCount + groupChildNumAll)) ? true
                        : false;

                // Delayed 100 ms so the selection is applied after the relayout below. ci holds an
                // item index, and dividing it by the new row count keeps the same item near the
                // top.
                mThumbListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mThumbListView != null
                                && mThumbListViewAdapter != null) {
                            if (isBottom) { // 最後までスクロールされていれば
                                mThumbListView
                                .setSelectedGroup(mThumbListViewAdapter
                                        .getGroupCount());
                            } else {
                                try {
                                    int childPos = ci / mnRowItemCount;
                                    mThumbListView.setSelectedChild(gi,
                                            childPos, true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    mThumbListView.setSelectedGroup(gi);
                                }
                            }
                        }
                    }
                }, 100);
            }

            // 再レイアウトの前にレイアウトパラメータを更新する
            setMultiViewLayoutParams();
            // ListViewAdapterのレイアウトを改める為にupdate
            if (mThumbListViewAdapter != null)
                mThumbListViewAdapter.notifyDataSetInvalidated();

        }

        if (ER4CC.isDEBUG()) {
            String strLog = "ok";
            ER4CC.putLogCat(String.format("%s %s\n", strDbgHeader, strLog));
        }

        if (ER4CC.isDEBUG()) {
            String strLog = "end";
            ER4CC.putLogCat(String.format("%s %s\n", strDbgHeader, strLog));
        }

    }

    @Override
    @Deprecated
    protected Dialog onCreateDialog(int id, Bundle data) {
        Dialog dialog;

        // Only the delete confirmation id is handled. Any other id yields no dialog.
        switch(id) {
            case ALERT_DIALOG_DELETE:
                // OK clears the task's cancel flag and marks it to run. Any dismissal, including
                // OK, ends the wait loop in the task's doInBackground through the dismiss
                // listener.
                dialog = new AlertDialog.Builder(this)
                        .setMessage(R.string.alert_dialog_delete_picture)
                        .setPositiveButton(R.string.Common_AnyCtrl_OK,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        if (mDeleteTask != null) {
                                            mDeleteTask.mfCancel = false;
                                            mDeleteTask.mfSelectedExecute = true;
                                        }
                                    }
                                }
                        ).setNegativeButton(R.string.Common_AnyCtrl_Cancel, null)
                        .create();
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (mDeleteTask != null) {
                            mDeleteTask.mfWaitExecute = false;
                        }
                    }
                });
                break;

            default:
                dialog = null;
                break;
        }

        // Kept so the delete button can tell whether this dialog is still showing.
        mAlertDialog = dialog;

        return dialog;
    }

    /**
     * Removes the cached dialog first, so onCreateDialog builds a new one whose listeners read the
     * current mDeleteTask.
     */
    private void myShowDialog(int inDialogID, Bundle inData) {
        removeDialog(inDialogID);
        showDialog(inDialogID, inData);
    }
    
    /***
     * Handles the back key: leaves share mode or closes the navi menu.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // hide navi menu etc
        if (event.getAction() == (KeyEvent.ACTION_DOWN)) {
            switch ( event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
				// Back in a selection mode returns to normal mode and is consumed. layoutShareMode
				// clears the selection.
				if(mnShareMode != 0)	{
					mnShareMode = 0;
					layoutShareMode();
					return true;
				} else {
		            // While the app is not in the foreground, back is consumed and ignored.
		            if (!TheApp.isForeground()) {
		                return true;
		            }
					// Back with the navi menu open only closes the menu.
					if (m_view4NaviMenu.getVisibility() == View.VISIBLE) {
					    // 4メニュー開いた状態でBackが押された場合は表示していた4メニューを非表示にする
					    setVisibility4MenuFilter(false);
					    m_view4NaviMenu.setVisibility(View.GONE);
					    return true;
					}
					// Otherwise back is passed on and leaves the screen. The flag makes onPause
					// run deinit.
					mIsTransAnotherActivity = true;
				}
				break;
            }
        }
        return super.dispatchKeyEvent(event);
    }
    
    /**
     * Same shutdown as in deinit: the cancel is requested, the caller waits in 10 ms steps for
     * doInBackground to end, then post processing runs with code 19 and the task is cancelled.
     */
    private void stopSaveToTaskForDisconnectedEvenrt() {
        if(null == mSaveToTask) {
            return;
        }
        if (mSaveToTask.getStatus() != AsyncTask.Status.FINISHED) {
            mSaveToTask.downloadCancelClickedProcedure();

            // doInBackgroundProc()が最後まで実行されるまで待つ
            while (false == mSaveToTask.isFinishDoInBackgroundProc()) {
                try {
                    Thread.sleep(10);
                }
                catch (InterruptedException ex) {
                    // Intentionally ignored.
                }
            }
            mSaveToTask.executePostProcessing(19);
            mSaveToTask.cancel(true);
        }        
    }
    
    /**
     * 
     * implements from EOSEventListener#handleEvent() method.
     */
    @Override
    public void handleEvent(EOSEvent.EventType inEventType, Object inObject, EOSEvent inEvent) {

        // 他画面へ遷移中は処理しない
        if(mIsTransAnotherActivity) {
            return;
        }
        // On disconnect any running save is stopped first, then the screen closes and ExitEDSDK
        // runs.
        if (inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_CAMERA_DISCONNECTED) {
			// DISCONNECTEDを受け取ったときは、カメラとの接続の切断を行う
            stopSaveToTaskForDisconnectedEvenrt();

            mIsTransAnotherActivity = true;
            finish();
            ((TheApp) getApplication()).ExitEDSDK(this);
        }
        else if (inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_DISPSTATE_CHANGED) {
            // 終了要求が来た
            Integer dispStatus = (Integer) inEvent.getEventArg();
            // A display state value of 24 from the camera closes the screen.
            if (dispStatus.intValue() == 24) {
                mIsTransAnotherActivity = true;
                finish();
                ((TheApp) getApplication()).ExitEDSDK(this);
            }
        } else if (inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_DATABASE_INIT_COMPLETE || 
                   inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_DATABASE_TARGET_CHANGED || 
                   inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_DATABASE_INFO_CHANGED || 
                   inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_ITEM_ADDED || 
                   inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_ITEM_REMOVED || 
                   inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_STORAGE_FORMATED) {
            // mfAsyncLinkOperation is true from a task's constructor until its post processing, so
            // database events are ignored while a save or delete runs and mListEx stays unchanged
            // for it.
            if(mfAsyncLinkOperation) {
                return;
            }
            if(((TheApp) getApplication()).isCameraConnected()
                    && EOSCore.getInstance().getConnectedCamera().getCameraItemDatabase() != null) {
                EOSCore.getInstance().getConnectedCamera().getCameraItemDatabase().setFilterNotifyChangeInfo(16);
            }
            // Rebuilds the groups from the database. Each of the six database and item events
            // listed above leads here.
            updateListView();

			// ListViewの更新終了
			if ((inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_DATABASE_INIT_COMPLETE || 
				inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_DATABASE_TARGET_CHANGED) && 
				mWaitDialog != null) {
				// The wait dialog shown in onResume closes once the database is ready or its
				// target changed.
				mWaitDialog.dismiss();
				mWaitDialog = null;
			}

        } else if (inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_DOWNLOAD_THUMBNAIL) {
            // A finished thumbnail download: an upright bitmap is cached on the item at once.
            // Every item is also queued once for the decode thread, which decodes the file and
            // applies rotation.
            EOSData.EOSDownloadThumbnail outBmp = (EOSData.EOSDownloadThumbnail) inEvent.getEventArg();
            if (outBmp == null)
                return;
            Bitmap bitmap = outBmp.getImage();
        
            if (bitmap != null && outBmp.getItem().getOrientation() == ExifInterface.ORIENTATION_NORMAL) {
                AdditionalItemParameter aParam = ((TheApp) getApplication()).getItemParam(outBmp.getItem());
                if (aParam != null) {
                    aParam.setThumb(bitmap);
                }
            }
        
            synchronized (mItemDecodeList) {
                if (((TheApp) getApplication()).indexOfEOSItem(mItemDecodeList, outBmp.getItem()) == -1) {
                    mItemDecodeList.add(outBmp.getItem());
                }
            }
        
        } else if (inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_ITEM_CONTENT_CHANGED) {
            // A changed item: its cached thumbnail and camera image are dropped so they are
            // fetched again. With rating sort (2) its group may change, so the whole list is
            // rebuilt; otherwise the rows are only redrawn.
            EOSItem item = ((EOSItem) inEvent.getEventArg());
            if (item == null)
                return;
            
            AdditionalItemParameter aParam = ((TheApp) getApplication()).getItemParam(item);
            if (aParam != null) {
                aParam.setThumb(null);
            }
            EOSCore.getInstance().getConnectedCamera().deleteCacheItem(item, EOSCamera.EOSDeleteTarget.EOS_DELETE_TARGET_IMAGE);
                
            if(mnSortType == 2) {
                updateListView();
            } else if (mThumbListViewAdapter != null) {
                mThumbListViewAdapter.notifyDataSetChanged();
            }
        } else if(inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_PROPERTY_CHANGED) {
            // The record property equal to 4, on a camera with wireless movie support, shows the
            // same notice as onResume. mDialogManager being non-null means one notice is already
            // open.
            EOSProperty eosProperty = (EOSProperty) inEvent.getEventArg();
            // 動画記録に切り替わった場合はトップへ戻る
            if ((eosProperty != null) && (eosProperty.getPropertyID() == EOSProperty.EOS_PropID_Record)
                    && (EOSCore.getInstance().getConnectedCamera().getIsSupportWifiMovie())
                    && (((Integer) eosProperty.getData()).intValue() == 4)
                    && (mDialogManager == null)) {
                mDialogManager = new DialogManager(new DialogManager.DialogListener() {
                    @Override
                    public void onOpenDialog() {
                        // do nothing
                    }
                    @Override
                    public boolean onCloseDialog(DialogManager.DialogResult result) {
						((TheApp) getApplication()).ClearParamSelectAll();
						setResult(100);
						mIsTransAnotherActivity = true;
						finish();
                        mDialogManager = null;
                        return false;
                    }
                });
                String title = getString(R.string.Message_UIAlert_MovieRecordingReturnToTop);
                mDialogManager.create(this, null, title, null, R.string.Common_AnyCtrl_OK, 0, true);
            }
        } else if (inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_TRANSCODE_PROGRESS) {
            
            // Transcode progress goes to the running save task together with the item at mItemPos.
            // At 100 percent the transcode thread's wait ends, and the output item is stored for
            // the download.
            if(mSaveToTask != null) {
                EOSData.DCTrascodeProgress transcdPG = (EOSData.DCTrascodeProgress)inEvent.getEventArg();
                mSaveToTask.setTranscodeProgressXferRate(transcdPG.getPercent(), mSaveToTask.maEosItem.get(mItemPos));
                if(transcdPG.getPercent() == 100){
                    mIsTranscodeEnd = true;
                    mTranscodeOutItem = transcdPG.getTranscodeItem();
                }
            }
          
        }
        
    }

    /**
     * Returns false when the row holding the item lies outside the visible range of the list.
     */
    boolean checkRedrawListView(EOSItem eosItem) {
        boolean fReturn = true;
        if (eosItem != null) {
            // The first and last visible flat positions are converted to group and row. A group
            // header counts as row 0 of its group.
            long packedF = mThumbListView.getExpandableListPosition(mThumbListView.getFirstVisiblePosition());
            int groupF = ExpandableListView.getPackedPositionGroup(packedF);
            int childF = ExpandableListView.getPackedPositionChild(packedF);
            if (groupF != -1 && childF == -1) {
                childF = 0;
            }
            long packedL = mThumbListView.getExpandableListPosition(mThumbListView.getLastVisiblePosition());
            int groupL = ExpandableListView.getPackedPositionGroup(packedL);
            int childL = ExpandableListView.getPackedPositionChild(packedL);
            if (groupL != -1 && childL == -1) {
                childL = 0;
            }
            // Finds the group and row of the item. Example: with 4 items per row, item index 9 is
            // row 2.
            int nGroup = 0;
            int nIndex = -1;
            if (mListEx != null) {
                for (Map<String, Object> mapEntry : mListEx) {
                    List<EOSItem> itemList = (List<EOSItem>) mapEntry.get("ItemList");
                    if (itemList != null) {
                        for (EOSItem itemEntry : itemList) {
                            if (eosItem.equals(itemEntry)) {
                                // 行番号に変換
                                nIndex = itemList.indexOf(itemEntry);
                                nIndex /= mnRowItemCount;
                                break;
                            }
                        }
                        if (nIndex != -1) {
                            break;
                        }
                    }
                    nGroup++;
                }
            }
            // An item not in the list, or an unknown visible range, returns true, so the list
            // redraws.
            if (nIndex != -1 && groupF != -1 && groupL != -1) {
                if (nGroup >= groupF && nGroup <= groupL) {
                    // In the first or the last visible group, rows before the first visible row or
                    // after the last visible row are off screen.
                    if (nGroup == groupF && nIndex < childF || nGroup == groupL && nIndex > childL) {
                        fReturn = false;
                    }
                } else {
                    fReturn = false;
                }
            }
        }
        return fReturn;
    }

    /**
     * In mode 0 shows the normal toolbar and the camera name. Otherwise shows cancel plus the
     * delete (1) or save (2) button, greyed, and the selection title. Clears all selection unless
     * a share mode is being resumed from a child screen, then redraws the rows.
     */
    void layoutShareMode() {
        if (mnShareMode == 0) {
            findViewById(R.id.btn_return_back).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_download).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_delete).setVisibility(View.VISIBLE);
            m_view4MenuBtn.setVisibility(View.VISIBLE);
            findViewById(R.id.margin_view_4_normal_mode__l).setVisibility(View.VISIBLE);
            findViewById(R.id.margin_view_4_normal_mode__r).setVisibility(View.VISIBLE);
            findViewById(R.id.margin_view_4_action_mode).setVisibility(View.GONE);
            findViewById(R.id.btn_thumb_cancel).setVisibility(View.GONE);
            findViewById(R.id.btn_thumb_delete).setVisibility(View.GONE);
            findViewById(R.id.btn_thumb_download).setVisibility(View.GONE);
            if (((TheApp) getApplication()).isCameraConnected()) {
                String strTitle = EOSCore.getInstance().getConnectedCamera().getCameraNickName();
                ((TextView) findViewById(R.id.textTitle)).setText(strTitle);
            }
        } else {
            findViewById(R.id.btn_return_back).setVisibility(View.GONE);
            findViewById(R.id.btn_download).setVisibility(View.GONE);
            findViewById(R.id.btn_delete).setVisibility(View.GONE);
            m_view4MenuBtn.setVisibility(View.GONE);
            findViewById(R.id.margin_view_4_normal_mode__l).setVisibility(View.GONE);
            findViewById(R.id.margin_view_4_normal_mode__r).setVisibility(View.GONE);
            findViewById(R.id.margin_view_4_action_mode).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_thumb_cancel).setVisibility(View.VISIBLE);
            if (mnShareMode == 1) {
                // Each background change is wrapped in saveButtonParams and restoreButtonParams,
                // because a background resource can bring its own padding; the saved padding and
                // text size are put back afterwards.
                saveButtonParams(R.id.btn_thumb_delete);
                ((Button) findViewById(R.id.btn_thumb_delete)).setBackgroundResource(R.drawable.rating_btn_red2_non);
                ((Button) findViewById(R.id.btn_thumb_delete)).setTextColor(Color.rgb(91, 91, 91));
                ((Button) findViewById(R.id.btn_thumb_delete)).setVisibility(View.VISIBLE);
                restoreButtonParams(R.id.btn_thumb_delete);
                saveButtonParams(R.id.btn_thumb_download);
                ((Button) findViewById(R.id.btn_thumb_download)).setBackgroundResource(R.drawable.save_btn_non);
                ((Button) findViewById(R.id.btn_thumb_download)).setTextColor(Color.rgb(91, 91, 91));
                ((Button) findViewById(R.id.btn_thumb_download)).setVisibility(View.GONE);
                restoreButtonParams(R.id.btn_thumb_download);
            } else if (mnShareMode == 2) {
                saveButtonParams(R.id.btn_thumb_delete);
                ((Button) findViewById(R.id.btn_thumb_delete)).setBackgroundResource(R.drawable.rating_btn_red2_non);
                ((Button) findViewById(R.id.btn_thumb_delete)).setTextColor(Color.rgb(91, 91, 91));
                ((Button) findViewById(R.id.btn_thumb_delete)).setVisibility(View.GONE);
                restoreButtonParams(R.id.btn_thumb_delete);
                saveButtonParams(R.id.btn_thumb_download);
                ((Button) findViewById(R.id.btn_thumb_download)).setBackgroundResource(R.drawable.save_btn_non);
                ((Button) findViewById(R.id.btn_thumb_download)).setTextColor(Color.rgb(91, 91, 91));
                ((Button) findViewById(R.id.btn_thumb_download)).setVisibility(View.VISIBLE);
                restoreButtonParams(R.id.btn_thumb_download);
            }
            updateTitleText4ShareMode();
        }
        // mnShareModeByResult is non-zero only while onResume resumes a mode, so the selection
        // made on the group screen survives.
        if (mnShareModeByResult == 0) {
            ((TheApp) getApplication()).ClearParamSelectAll();
            mShareGroupListEx.clear();
            mnShareCount = 0;
        }
        if (mThumbListViewAdapter != null) {
            mThumbListViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns null for an out-of-range group or a group without a list, so every caller checks for
     * null.
     */
    List<EOSItem> getEOSItemList(int inGroup) {
        List<EOSItem> listEntry = null;
        if (mListEx != null && inGroup >= 0 && inGroup < mListEx.size()) {
            Map<String, Object> mapEntry = mListEx.get(inGroup);
            if (mapEntry != null) {
                listEntry = (List<EOSItem>) mapEntry.get("ItemList");
            }
        }
        return listEntry;
    }

    /**
     * Returns null when the group or the index is out of range, as for empty cells at the end of a
     * row.
     */
    EOSItem getEOSItem(int inGroup, int inIndex) {
        EOSItem eosItem = null;
        List<EOSItem> listEntry = getEOSItemList(inGroup);
        if (listEntry != null && inIndex >= 0 && inIndex < listEntry.size()) {
            eosItem = listEntry.get(inIndex);
        }
        return eosItem;
    }

    /**
     * Builds a new group list from the camera database for mnSortType (0 date, 1 folder, 2 rating)
     * in mnSortOrder, drops empty groups, swaps the list into mListEx, clears pending row work and
     * expands every group. Without a camera or a database the list becomes empty.
     */
    void updateListView() {
        List<Map<String, Object>> listEx = new ArrayList<>();
        if (((TheApp) getApplication()).isCameraConnected()) {
            // Items are grouped with the RAW and JPEG filter, or with the creative shot filter on
            // cameras that support creative shots.
            EnumSet<GroupFilter> groupFilter = EnumSet.of(GroupFilter.EOS_GROUP_FILTER_RAW_AND_JPEG);
            if (EOSCore.getInstance().getConnectedCamera().getIsSupportCreativeShot()) {
                groupFilter = EnumSet.of(GroupFilter.EOS_GROUP_FILTER_CREATIVE_SHOT);
            }
            if (EOSCore.getInstance().getConnectedCamera() != null) {
                EOSItemDatabase database = EOSCore.getInstance().getConnectedCamera().getCameraItemDatabase();
                if (database != null) {
                    switch (mnSortType) {
                        case 0:
                            {
                                // 撮影日ごとのグループ
                                CommandHandler info = database.getDatabaseInfo(DatabaseInfoType.EOS_DATABASE_INFO_DATE_YEAR_MONTH_DAY,
                                        mnSortOrder == 0 ? SortOrder.EOS_ORDER_LOW_TO_HIGH
                                        : SortOrder.EOS_ORDER_HIGH_TO_LOW);
                                List<Object> mList = info.getInfoList();
                                for (Object obj : mList) {
                                    ListBuffer folderInfo = (ListBuffer) obj;
                                    Map<String, Object> listEntry = new HashMap<>();
                                    List<EOSItem> itemList = database.getItemListDate(folderInfo.getYear(),
                                            folderInfo.getMonth(), folderInfo.getDay(), groupFilter);
                                    // Each date group is sorted by date and then by file number,
                                    // both in the chosen direction.
                                    database.sortItemListDate(mnSortOrder == 0
                                            ? SortOrder.EOS_ORDER_LOW_TO_HIGH
                                            : SortOrder.EOS_ORDER_HIGH_TO_LOW, itemList);
                                    database.sortItemListFileNumber(mnSortOrder == 0
                                            ? SortOrder.EOS_ORDER_LOW_TO_HIGH
                                            : SortOrder.EOS_ORDER_HIGH_TO_LOW, itemList);
                                    // The title is built as year/month/day with zero padding and
                                    // then passed through LocaleUtil for display.
                                    String strDate = String.format("%04d/%02d/%02d",
                                            Integer.valueOf(folderInfo.getYear()),
                                            Integer.valueOf(folderInfo.getMonth()),
                                            Integer.valueOf(folderInfo.getDay()));
                                    strDate = LocaleUtil.getLocaledCaptureDate_dateOnly(strDate);
                                    listEntry.put("Title", strDate);
                                    listEntry.put("ItemList", itemList);
                                    listEx.add(listEntry);
                                }
                                break;
                            }
                        case 1:
                            {
                                // フォルダごとのグループ
                                CommandHandler info = database.getDatabaseInfo(DatabaseInfoType.EOS_DATABASE_INFO_DIRECTORY,
                                        mnSortOrder == 0 ? SortOrder.EOS_ORDER_LOW_TO_HIGH
                                        : SortOrder.EOS_ORDER_HIGH_TO_LOW);
                                List<Object> mList = info.getInfoList();
                                for (Object obj : mList) {
                                    FolderGroup folderInfo = (FolderGroup) obj;
                                    Map<String, Object> listData = new HashMap<>();
                                    List<EOSItem> itemList = database.getItemListFolder(folderInfo.getName(),
                                            groupFilter);
                                    database.sortItemListFileNumber(mnSortOrder == 0
                                            ? SortOrder.EOS_ORDER_LOW_TO_HIGH
                                            : SortOrder.EOS_ORDER_HIGH_TO_LOW, itemList);
                                    listData.put("Title", folderInfo.getName());
                                    listData.put("ItemList", itemList);
                                    listEx.add(listData);
                                }
                                break;
                            }
                        case 2:
                            {
                                // レーティングごとのグループ
                                CommandHandler info = database.getDatabaseInfo(DatabaseInfoType.EOS_DATABASE_INFO_RATING,
                                        mnSortOrder == 0 ? SortOrder.EOS_ORDER_LOW_TO_HIGH
                                        : SortOrder.EOS_ORDER_HIGH_TO_LOW);
                                List<Object> mList = info.getInfoList();
                                for (Object obj : mList) {
                                    DirectoryEntries ratingInfo = (DirectoryEntries) obj;
                                    int n_res_id;
                                    // Rating values not listed here use the same title as no
                                    // rating.
                                    switch (ratingInfo.getRating()) {
                                        case EOS_RATING_VALUE_NONE:
                                            n_res_id = R.string.rarting_0;
                                            break;
                                        case EOS_RATING_VALUE_1:
                                            n_res_id = R.string.rarting_1;
                                            break;
                                        case EOS_RATING_VALUE_2:
                                            n_res_id = R.string.rarting_2;
                                            break;
                                        case EOS_RATING_VALUE_3:
                                            n_res_id = R.string.rarting_3;
                                            break;
                                        case EOS_RATING_VALUE_4:
                                            n_res_id = R.string.rarting_4;
                                            break;
                                        case EOS_RATING_VALUE_5:
                                            n_res_id = R.string.rarting_5;
                                            break;
                                        default:
                                            n_res_id = R.string.rarting_0;
                                            break;
                                    }
                                    Map<String, Object> listData = new HashMap<>();
                                    List<EOSItem> itemList = database.getItemListRating(ratingInfo.getRating(),
                                            groupFilter);
                                    database.sortItemListRating(mnSortOrder == 0
                                            ? SortOrder.EOS_ORDER_LOW_TO_HIGH
                                            : SortOrder.EOS_ORDER_HIGH_TO_LOW, itemList);
                                    listData.put("Title", getResources().getString(n_res_id));
                                    listData.put("ItemList", itemList);
                                    listEx.add(listData);
                                }
                                break;
                            }
                        default:
                            break;
                    }
                }
            }
        }
        // 空のグループを除く
        if (mListEx != null) {
            // i is stepped back after a removal, so the group that moves into slot i is not
            // skipped.
            for (int i = 0; i < listEx.size(); i++) {
                Map<String, Object> itemGroup = listEx.get(i);
                List<EOSItem> listEntry = (List<EOSItem>) itemGroup.get("ItemList");
                if (listEntry != null && listEntry.size() == 0) {
                    listEx.remove(i);
                    i--;
                }
            }
        }
        mListEx = listEx;
        // Queued rows refer to group indexes of the old list, so they are dropped.
        synchronized (mRegistList) {
            mRegistList.clear();
        }
        mThumbListViewAdapter.notifyDataSetChanged();
        for (int i = 0; i < mListEx.size(); i++) {
            // Expands every group. Group clicks are consumed, so groups stay open.
            mThumbListView.expandGroup(i);
        }
    };
    /**
     * Queues a row for the registration thread and drops any older entry for the same view, so a
     * recycled view is filled only with its latest row.
     */
    void registEntry(ThumbListEntry inEntry) {
    	synchronized(mRegistList) {
    		for (int i = 0; i < mRegistList.size(); i ++) {
        		if (mRegistList.get(i).mItemView == inEntry.mItemView) {
        			mRegistList.remove(i);
        			i --;
        		}
        	}
        	mRegistList.add(inEntry);
    	}
    }
    
    /**
     * One pass of the registration thread: takes the view of the oldest entry, keeps the newest
     * entry for that view, fills the view off the UI thread and asks it to redraw.
     */
    void threadFunc() {
    	ThumbItemView itemView;
    	int	nGroup;
    	int	nItemIndex;
    	int	nItemCount;
    	ThumbListEntry entry = null;
    	synchronized(mRegistList) {
    		if (mRegistList != null && mRegistList.size() > 0) {
    			entry = mRegistList.get(0);
    	    	// Scanning forward, later entries for the same view replace earlier ones, so the
    	    	// last queued row for that view wins.
    	    	for (int i = 0; i < mRegistList.size(); i ++) {
            		if (mRegistList.get(i).mItemView == entry.mItemView) {
            			entry = mRegistList.get(i);
            			mRegistList.remove(i);
            			i --;
            		}
            	}
    		}
    	}
    	if (entry != null) {
	    	itemView = entry.mItemView;
	    	nGroup = entry.mnGroup;
	    	nItemIndex = entry.mnItemIndex;
	    	nItemCount = entry.mnItemCount;
	    	
	    	// setItem takes drawLock, so filling never overlaps onDraw of the same row.
	    	itemView.setItem(nGroup, nItemIndex, nItemCount);
	    	// postInvalidate is used because this runs on the worker thread.
	    	itemView.postInvalidate();
    	} else {
    		try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				System.out.println(e);
			}
    	}
    }

    //==================================================================================================
    // Utility
	Bitmap getItemThumbnail(EOSItem eosItem, Bitmap iThumb)
	{
		Bitmap	oThumb;
		Bitmap	bitmapOrg;
		Matrix	matrix;

		// Returns null when the item has no thumbnail path or decoding fails, including out of
		// memory. Otherwise returns the bitmap rotated by the item's EXIF orientation.
		oThumb = null;
		bitmapOrg = iThumb;
		
		if ( eosItem.getThumbnailPath() == null ) {
			oThumb = null;
		} else {
			// A caller may pass a bitmap it has already decoded. Otherwise the file at the
			// thumbnail path is read.
			if ( bitmapOrg == null ) {
				try {
					bitmapOrg = BitmapFactory.decodeFile(eosItem.getThumbnailPath());
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					bitmapOrg = null;
				}
			}
			if ( bitmapOrg != null ) {
				matrix = new Matrix();
				switch (eosItem.getOrientation()) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					matrix.postRotate(90f);
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					matrix.postRotate(270f);
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					matrix.postRotate(180f);
					break;
				default:
					matrix.postRotate(0f);
					break;
				}
				// For 90, 180 and 270 degrees a rotated copy is returned and the source bitmap is
				// recycled, so a bitmap passed in is no longer usable afterwards. Other
				// orientations return the source unchanged.
				if ( eosItem.getOrientation() == ExifInterface.ORIENTATION_ROTATE_180 || 
					 eosItem.getOrientation() == ExifInterface.ORIENTATION_ROTATE_90 ||
					 eosItem.getOrientation() == ExifInterface.ORIENTATION_ROTATE_270 ) {
					oThumb = Bitmap.createBitmap(bitmapOrg, 0, 0,
							bitmapOrg.getWidth(), bitmapOrg.getHeight(), matrix,
							true);
					bitmapOrg.recycle();
				} else {
					oThumb = bitmapOrg;
				}
			}
		}
		return oThumb;
	}

	/**
	 * Handles a tap on an item. In normal mode it opens the viewer unless the item is unsupported
	 * (2). In a selection mode it toggles the item's selection after checks, keeping mnShareCount,
	 * the button colours and the title in step.
	 */
	void clickedItem(View view, int inGroup, int inItem) {
		EOSItem	eosItem;
		eosItem = getEOSItem(inGroup, inItem);
		if (eosItem != null) {
			if (mnShareMode == 0) {
				if (eosItem.getItemSupport() != 2) {
					StartNextViewActivity(inGroup, inItem);
				}
			} else {
				AdditionalItemParameter param = ((TheApp)getApplication()).getItemParam(eosItem);
				if ( param != null ) {
					if ( param.getSelect() == AdditionalItemParameter.SW_PARAM_OFF ) {
						// An unselected item can be selected only once its thumbnail has loaded,
						// or when it is unsupported so that the refusal alert below can show.
						if ( param.getThumb() != null || eosItem.getItemSupport() == 2 ) {
							StringBuffer dispFileType = new StringBuffer();
		    				((TheApp)getApplication()).getFileTypeDescription(eosItem, dispFileType);
		    				String fileExtension = new String(dispFileType);
		    				// Save mode refuses movies that are not MP4, unsupported items and CRW
		    				// files, with alert 1.
		    				if ( mnShareMode == 2
		    						&&  (((eosItem.getItemType() == EOSItem.ItemType.EOS_ITEM_TYPE_MOVIE) && !isMp4(eosItem)) 
		    								|| (eosItem.getItemSupport() == 2)
		    								|| fileExtension.equalsIgnoreCase("CRW"))) {
		    					TheApp.displayAlertDialog(this, 1);
		    				}
		    				else if ( mnShareMode == 2 && isRaw(eosItem.getItemName())
		    						&& false == EOSCore.getInstance().getConnectedCamera().getIsSupportRawSave()
		    						) {
		    					// RAW(CR2) : Not support save
		    					TheApp.displayAlertDialog(this, 3);
		    				}
		    				else if ( isCreativeShot( eosItem ) ) {
		    					// Creative shot groups open the group screen instead, both when
		    					// unselected and when selected, so their members are picked there.
		    					showGroupThumbActionView( eosItem );
		    				}
			        		// Check Protect
			        		else if (( mnShareMode == 1 ) && ( !((TheApp)getApplication()).canDeleteEOSItem(eosItem) )) {
			        			// Delete mode refuses items that TheApp says cannot be deleted,
			        			// with the alert type TheApp picks.
			        			TheApp.displayAlertDialog(this,
			        					((TheApp)getApplication()).getAlertTypeForCannotDeleteEOSItem(eosItem));
			        		}
			        		else{
								param.setSelect( AdditionalItemParameter.SW_PARAM_ON );
								// The first selection turns the delete and save buttons active.
								if (mnShareCount == 0) {
									saveButtonParams(R.id.btn_thumb_delete);
									((Button)findViewById(R.id.btn_thumb_delete)).setBackgroundResource(R.drawable.rating_btn_red2_selector);
									((Button)findViewById(R.id.btn_thumb_delete)).setTextColor(Color.rgb(255, 255, 255));
									restoreButtonParams(R.id.btn_thumb_delete);
									
									saveButtonParams(R.id.btn_thumb_download);
									((Button)findViewById(R.id.btn_thumb_download)).setBackgroundResource(R.drawable.save_btn_selector);
									((Button)findViewById(R.id.btn_thumb_download)).setTextColor(Color.rgb(255, 255, 255));
									restoreButtonParams(R.id.btn_thumb_download);
								}
								mnShareCount ++;
							}
						}
					} else if ( param.getSelect() == AdditionalItemParameter.SW_PARAM_ON ) {
						if ( isCreativeShot( eosItem ) ) {
							showGroupThumbActionView( eosItem );
						}
						else {
							param.setSelect( AdditionalItemParameter.SW_PARAM_OFF );
							mnShareCount --;
							// Removing the last selection turns both buttons grey again.
							if (mnShareCount == 0) {
								saveButtonParams(R.id.btn_thumb_delete);
								((Button)findViewById(R.id.btn_thumb_delete)).setBackgroundResource(R.drawable.rating_btn_red2_non);
								((Button)findViewById(R.id.btn_thumb_delete)).setTextColor(Color.rgb(91, 91, 91));
								restoreButtonParams(R.id.btn_thumb_delete);
								
								saveButtonParams(R.id.btn_thumb_download);
								((Button)findViewById(R.id.btn_thumb_download)).setBackgroundResource(R.drawable.save_btn_non);
								((Button)findViewById(R.id.btn_thumb_download)).setTextColor(Color.rgb(91, 91, 91));
								restoreButtonParams(R.id.btn_thumb_download);
							}
						}
					}
	            	updateTitleText4ShareMode();
					// Redraws only this row to show the check mark change.
					view.invalidate();
				}
			}
		}
	}
	
    // GroupImageが利用可能か？
    boolean isCreativeShot( EOSItem iItem )
    {
    	// True only when the camera supports creative shots, the item's group type is creative
    	// shot (compared by enum name), and the item's group has more than one item.
    	boolean bRet = false;
         
        if( (EOSCore.getInstance().getConnectedCamera() != null) && (EOSCore.getInstance().getConnectedCamera().getIsSupportCreativeShot() == true) )
        {
        	if(    iItem.getGroupType() != null  
        	    && EOSItem.EOSGroupType.EOS_GROUP_TYPE_CREATIVE_SHOT.name().equals( iItem.getGroupType().name() ) )
        	{
                EOSItemDatabase itemDb = EOSCore.getInstance().getConnectedCamera().getCameraItemDatabase();
                List<EOSItem> itemList = itemDb.getItemListGroup(iItem.getGroupID());
           	
            	if(( itemList != null ) && ( itemList.size() > 1 ))
            	{
                    bRet = true;
            	}
        	}
        }
    	
    	return bRet;
    }
    
    // GroupImage表示画面を開く
    private void showGroupThumbActionView( EOSItem iItem ){
    	
        // Opens the group screen in the current share mode. mnShareModeByResult keeps that mode,
        // so the selection survives and onResume resumes the mode.
        if( mIsEnableTap ){
        
            mIsTransAnotherActivity = true;
            mnShareModeByResult = mnShareMode;
            
            ((TheApp)getApplication()).mnPictureTag = iItem.getTag();
            Intent intent = new Intent(this, ThumbGroupActivity.class);
            
            intent.putExtra("ThumbViewShareMode", mnShareMode);
            startActivityForResult(intent, 1);
            
            enableTap(false);   
        }
    }

//***********************************************************************************************
// Transition Next Activity
//***********************************************************************************************
    void StartNextViewActivity(int inGroupIndex, int inItemIndex) {
		// Opens the group screen for a creative shot, remembering its place as the ghost position,
		// or the picture viewer for any other item. Does nothing without a camera, an item or an
		// item parameter, while a notice dialog is open, or while taps are disabled.
		Intent intent;
		if (!((TheApp) getApplication()).isCameraConnected())
			return;
		EOSItem item = getEOSItem(inGroupIndex, inItemIndex);
		if (item == null || mDialogManager != null)
			return;

		AdditionalItemParameter param = ((TheApp) getApplication())
				.getItemParam(item);
		if (param != null) {

			if (mIsEnableTap) {
				mIsTransAnotherActivity = true;
		        ((TheApp)getApplication()).mnPictureTag = item.getTag();
		        
				if ( isCreativeShot( item ) )
		        {
		            intent = new Intent(this, ThumbGroupActivity.class);
					mnGhostGroupId = inGroupIndex;
					mnGhostIndex = inItemIndex;
		        } else {
					intent = new Intent(this, PictureViewActivity.class);
					mnGhostGroupId = NOT_USED_GHOST;
					mnGhostIndex = NOT_USED_GHOST;
		        }
		        
		        if (DEBUG) {
					Log.w(TAG, "StartNextViewActivity --- Group Pos : " + mnGhostGroupId + " / Child Pos : " + mnGhostIndex);
		        }
		        
		        startActivityForResult(intent, 1);
		        enableTap(false);
			}
		}
	}

    /**
     * Posts to the UI thread, so the save task may call it from any thread. Skipped once the
     * camera has disconnected.
     */
    private void showToast(final String msg) {
        mHandler.post(new Runnable() {
            public void run() {
                EOSCamera m_camera = EOSCore.getInstance().getConnectedCamera();
                if (m_camera == null ||  false == m_camera.isConnected())
                    return;
                ToastUtil.showToast(mContext, msg, 1, true);
            }
        });
    }  

	/**
	 * Counts again the selected members of each group in mShareGroupListEx and removes groups with
	 * none left. Removals are collected first, because the key set is being iterated.
	 */
	private void updateShareGroupListEx() {
    	
        if(((TheApp)getApplication()).isCameraConnected()  && (mShareGroupListEx.size() > 0) ) {
    		
    		List<EOSItem> removeList = new ArrayList<EOSItem>();
    		
            for( EOSItem parentItem : mShareGroupListEx.keySet() ) {
            	
                EOSItemDatabase itemDb = EOSCore.getInstance().getConnectedCamera().getCameraItemDatabase();
                List<EOSItem> itemList = itemDb.getItemListGroup(parentItem.getGroupID());
                
                int nSelectItemCount = 0;
                for( EOSItem eosItem : itemList ) {
            		AdditionalItemParameter param = ((TheApp)getApplication()).getItemParam( eosItem );
                	if ( param != null ) {
                		if ( param.getSelect() == AdditionalItemParameter.SW_PARAM_ON ) {
                			nSelectItemCount ++;
                		}
                	}
                }

                if( nSelectItemCount == 0 )
                {
                	removeList.add(parentItem);
                }

                mShareGroupListEx.put(parentItem, nSelectItemCount);
            }
            
            if( removeList.size() > 0 )
            {
                for( EOSItem removeItem : removeList )
                {
                	mShareGroupListEx.remove(removeItem);
                }
            }
        }
    }
    
    /**
     * Scrolls so that the row before the item's row is at the top, or to the group header when the
     * item is in the first row. Example: with 4 items per row, item 9 is in row 2, so child row 1
     * is selected.
     */
    void ensureVisible(int inGroup, int inChild) {
    	if (mThumbListView != null) {
			int iSource = inChild / mnRowItemCount;
			if (iSource < 1) {
				mThumbListView.setSelectedGroup(inGroup);
			} else {
				mThumbListView.setSelectedChild(inGroup, iSource - 1, true);
			}
    	}
    }
	
    /**
     * The sort dialog keeps the pending order in the segment image's tag, with 1 on the left image
     * and 0 on the right. OK rebuilds the list only when the order or the type changed.
     */
    void displaySortDialog() {
		final Dialog dialog = new Dialog(this,R.style.NoTitleDialog);
		
		int resId = 0;

		dialog.setContentView(R.layout.picture_view_sort_dialog);
		if (mnSortOrder == 1) {
			resId = R.drawable.segment_select_left;
		} else {
			resId = R.drawable.segment_select_right;
		}
		
		((ImageView)dialog.findViewById(R.id.sort_order_segment_image)).setImageResource(resId);
		dialog.findViewById(R.id.sort_order_segment_image).setTag(Integer.valueOf(mnSortOrder));
		
		RadioGroup rgType = (RadioGroup)dialog.findViewById(R.id.radioTypeGroup);

		EOSCamera eosCamera = EOSCore.getInstance().getConnectedCamera();
		if (eosCamera != null) {
			// The rating choice is hidden for cameras that cannot set ratings.
			if (!eosCamera.getIsSupportSetRating()) {
				dialog.findViewById(R.id.radioTypeRating).setVisibility(View.GONE);
			}
		}
		
		rgType.check((mnSortType == 1) ? R.id.radioTypeFolder : ((mnSortType == 2) ? R.id.radioTypeRating : R.id.radioTypeDate));
		((ImageButton)dialog.findViewById(R.id.order_down_imagebutton)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.findViewById(R.id.sort_order_segment_image).setTag(Integer.valueOf(1));
				((ImageView)dialog.findViewById(R.id.sort_order_segment_image)).setImageResource(R.drawable.segment_select_left);
			}
		});
		((ImageButton)dialog.findViewById(R.id.order_up_imagebutton)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.findViewById(R.id.sort_order_segment_image).setTag(Integer.valueOf(0));
				((ImageView)dialog.findViewById(R.id.sort_order_segment_image)).setImageResource(R.drawable.segment_select_right);
			}
		});
		((Button)dialog.findViewById(R.id.dialog_ok_button)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				RadioGroup rgType = (RadioGroup)dialog.findViewById(R.id.radioTypeGroup);
				int nNewOrder = ((Integer)dialog.findViewById(R.id.sort_order_segment_image).getTag()).intValue();
				int nNewType = ((rgType.getCheckedRadioButtonId() == R.id.radioTypeFolder) ? 1 : 
								((rgType.getCheckedRadioButtonId() == R.id.radioTypeRating) ? 2 :
								0));
				if ((mnSortOrder != nNewOrder) || (mnSortType != nNewType)) {
					mnSortOrder = nNewOrder;
					mnSortType = nNewType;
					updateListView();
				}
				dialog.dismiss();
			}
		});
		dialog.show();
    }
    /**
     * Total number of items across all groups, not the number of rows.
     */
    int getListIetmCount() {
    	int nItemCount = 0;
    	if (mListEx != null && mListEx.size() > 0) {
	    	for (Map<String, Object> map : mListEx) {
	    		@SuppressWarnings("unchecked")
				List<EOSItem> listChildren = (List<EOSItem>)map.get("ItemList");
	    		if (listChildren != null) {
		    		nItemCount += listChildren.size();
	    		}
	    	}
    	}
    	return nItemCount;
    }
    /**
     * Copies through TheApp and passes a callback that reports the save task's cancel flag, false
     * when there is no task. Returns TheApp's result code.
     */
    public int copyFile(EOSItem srcEosItem, File srcPath, File destPath) {
    	int err = ((TheApp)getApplication()).copyFile(srcEosItem, srcPath, destPath, new TheApp.copyFileIF() {
			@Override
			public boolean isCancel() {
				return mSaveToTask != null ? mSaveToTask.mfCancel.booleanValue() : false;
			}
		});
    	return err;
    }
    
	//***********************************************************************************************
	// File Check Utility
	//***********************************************************************************************
		boolean isMp4(String fileName) {
			// Matches ".mp4" in any letter case anywhere in the name, not only at the end; for
			// example "a.MP4" and "a.mp4.bak" both match.
			return fileName.matches(".*\\.[mM][pP]4.*");
		}
		/**
		 * Counts only movie items, so a still whose name contains .mp4 is not treated as MP4.
		 */
		boolean isMp4(EOSItem item) {
			return item.getItemType() == EOSItem.ItemType.EOS_ITEM_TYPE_MOVIE && isMp4(item.getItemName());
		}
		boolean isAvi(String fileName) {
			return fileName.matches(".*\\.[aA][vV][iI].*");
		}
		boolean isAvi(EOSItem item) {
			return item.getItemType() == EOSItem.ItemType.EOS_ITEM_TYPE_MOVIE && isAvi(item.getItemName());
		}
		boolean isJpeg(String fileName) {
			return fileName.matches(".*\\.[jJ][pP][gG].*");
		}
		/**
		 * Checks CR2 only. CRW names are matched by isCrw.
		 */
		boolean isRaw(String fileName) {
			return fileName.matches(".*\\.[cC][rR]2.*");
		}
		boolean isCrw(String fileName) {
			return fileName.matches(".*\\.[cC][rR][wW].*");
		}
		boolean isMov(String fileName) {
			return fileName.matches(".*\\.[mM][oO][vV].*");
		}
		boolean isMov(EOSItem item) {
			return item.getItemType() == EOSItem.ItemType.EOS_ITEM_TYPE_MOVIE && isMov(item.getItemName());
		}

//***********************************************************************************************
// Button Listener
//***********************************************************************************************
    public void clickedMultiMenu(View view) {
    	
        // The menu button opens or closes the navi menu. Any menu item closes the menu and runs
        // its action. Every tap is ignored while the setting screen is being opened.
        int view_id = view.getId();
        
        // 設定画面へ遷移中は無視する
        if( true == m_bTransision2SettingActivity )
        {
            return;
        }
        else if( view_id == R.id.btn_menu)
        {
        	clickedMultiMenu_sub__naviMenu();
        }
        else
        {
            m_view4NaviMenu.setVisibility(View.GONE);

            if( view_id == R.id.er_multi__topbar_menu_view_change)
            {
            	// フィルタ設定メニュー：非表示
            	// View Change メニュー：表示
            	setVisibility4MenuFilter(false);
            	clickedMultiMenu_sub__menuItem4ViewChange();
            }
            else if( view_id == R.id.er_multi__topbar_menu_sort)
            {
            	// フィルタ設定メニュー：非表示
            	// Sort メニュー：表示
            	setVisibility4MenuFilter(false);
            	clickedMultiMenu_sub__menuItem4Sort();
            }
            else if( view_id == R.id.er_multi__topbar_menu_jump)
            {
            	// フィルタ設定メニュー：非表示
            	// Jump メニュー：表示
            	setVisibility4MenuFilter(false);
            	clickedMultiMenu_sub__menuItem4Jump();
            }
            else if( view_id == R.id.er_multi__topbar_menu_setting_show)
            {
            	// 設定メニュー：表示
            	clickedMultiMenu_sub__menuItem4Setting();
            }
            else
            {
            	// Any other view only closes the menu and releases the filter.
            	setVisibility4MenuFilter(false);
            }
        }
    }
//***********************************************************************************************
// Internal Functions
//***********************************************************************************************
    private int getRowItemCount() {
        // Items per row for the current width. List mode divides the width by the block size. Grid
        // mode removes both edge margins and divides by the thumbnail plus padding on each side;
        // example: width 1080, margin 10, padding 5, size 200 gives (1080-20)/210 = 5.
        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();
        int nScreenWidth = disp.getWidth();
        int nRowCount;
        
    	Resources res = getResources();
        if ( mnDispListType == 0 ) {
            int nItemWidth;
            int nEdgeOffset;
            int nSpacerOffset;
            nItemWidth = res.getDimensionPixelSize(R.dimen.ER_Multi_List_Block_Size);
            nEdgeOffset = res.getDimensionPixelSize(R.dimen.ER_Multi_List_Block_Margin);
            nSpacerOffset = res.getDimensionPixelSize(R.dimen.ER_Multi_List_Block_Padding);
            nRowCount =  (nScreenWidth) / nItemWidth;
        } else {
            int nItemWidth;
            int nEdgeOffset;
            int nSpacerOffset;
            nItemWidth = res.getDimensionPixelSize(R.dimen.ER_Multi_Grid_Thumbnail_Size);
            nEdgeOffset = res.getDimensionPixelSize(R.dimen.ER_Multi_Grid_Thumbnail_Margin);
            nSpacerOffset = res.getDimensionPixelSize(R.dimen.ER_Multi_Grid_Thumbnail_Padding);
            nRowCount = ((nScreenWidth - nEdgeOffset * 2) / ((nSpacerOffset * 2) + nItemWidth));
        }
        return nRowCount;
    }
    /**
     * Computes the items per row and spreads the leftover width so the row fills the screen, then
     * publishes all values together under drawLock so onDraw never sees a mix of old and new.
     */
    private void setMultiViewLayoutParams() {
        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();
        int nScreenWidth = disp.getWidth();
        
        int nItemWidth;
        int nEdgeOffset;
        int nSpacerOffset;
        int nSpacerExtra;
        int nEdgeExtra;
        
        int nRowItemCount;
        
    	Resources res = getResources();
    	
        // アイテムの列数を設定
        nRowItemCount = getRowItemCount();
        // At least one item per row, so the divisions below and the row math elsewhere never
        // divide by zero.
        if(nRowItemCount == 0){
        	nRowItemCount = 1;
        }
        
        // 画面横幅に対する表示サイズを設定
        if ( mnDispListType == 0 ) {
        	// リスト型の場合
            nItemWidth = res.getDimensionPixelSize(R.dimen.ER_Multi_List_Block_Size);
            nEdgeOffset = res.getDimensionPixelSize(R.dimen.ER_Multi_List_Block_Margin);
            nSpacerOffset = res.getDimensionPixelSize(R.dimen.ER_Multi_List_Block_Padding);
        	// 画面幅の余りを列数で割った値をパディングに加える
            nSpacerExtra = (nScreenWidth % nItemWidth) / nRowItemCount;
            nEdgeExtra = 0;
        } else {
        	// グリッド型の場合
            nItemWidth = res.getDimensionPixelSize(R.dimen.ER_Multi_Grid_Thumbnail_Size);
            nEdgeOffset = res.getDimensionPixelSize(R.dimen.ER_Multi_Grid_Thumbnail_Margin);
            nSpacerOffset = res.getDimensionPixelSize(R.dimen.ER_Multi_Grid_Thumbnail_Padding);
        	// 画面幅の余りをパディングとマージンに分配する
            nSpacerExtra = (((nScreenWidth - nEdgeOffset * 2) % ((nSpacerOffset * 2) + nItemWidth))) / (nRowItemCount * 2);
            nEdgeExtra = (((nScreenWidth - nEdgeOffset * 2) % ((nSpacerOffset * 2) + nItemWidth))) % (nRowItemCount * 2) / 2;
        }
        synchronized (drawLock) {
        	mnRowItemCount = nRowItemCount;
        	mnSpacerOffset = nSpacerOffset + nSpacerExtra;
        	mnEdgeOffset = nEdgeOffset + nEdgeExtra;
        	mnItemSize = nItemWidth;
		}
    }

	/**
	 * Request code for the setting screen. Its result reaches the last branch of onActivityResult,
	 * which redraws the rows.
	 */
	private static final int REQUEST_SETTING_ACTIVITY 		= 1;




	/**
	 * Opens or closes the navi menu together with the touch filter, so both change at once.
	 */
	private void clickedMultiMenu_sub__naviMenu() {

		//--------------------------
		// メニュー開閉
		//--------------------------
		if ( m_view4NaviMenu.getVisibility() == View.GONE )
		{
			m_view4NaviMenu.setVisibility(View.VISIBLE);
			setVisibility4MenuFilter(true);
		}
		else
		{
			m_view4NaviMenu.setVisibility(View.GONE);
			setVisibility4MenuFilter(false);
		}
	}


	/****************************************************************
	/* Menu - 表示切替
	/***************************************************************/
	private void clickedMultiMenu_sub__menuItem4ViewChange() {

		// Switches between list (0) and grid (1) and keeps the top row. The first visible position
		// is read as group and child, the type is flipped, the layout is recomputed, and the same
		// group or row is selected again.
		if ( ( mThumbListView != null )
			 &&
			 ( mThumbListView.getChildCount() > 0 ) ) {

			mThumbListPosition = mThumbListView.getFirstVisiblePosition();
			mThumbListOffset = mThumbListView.getChildAt(0).getTop();
			mThumbListView.setSelectionFromTop( mThumbListPosition, mThumbListOffset );

			if (mnDispListType == 0) {

				long longPos = 0;
				int group_pos = 0;
				int child_pos = 0;
				int flat_pos = 0;

				longPos = mThumbListView.getExpandableListPosition(mThumbListView.getFirstVisiblePosition());
				group_pos = ExpandableListView.getPackedPositionGroup(longPos);
				child_pos = ExpandableListView.getPackedPositionChild(longPos);
				flat_pos = ExpandableListView.getPackedPositionType(longPos);

				mnDispListType = 1;
				setMultiViewLayoutParams();

				mThumbListView.setBackgroundColor(getResources().getColor(R.color.CommonBackground));
				mThumbListViewAdapter.notifyDataSetChanged();

				// 先頭表示位置を復元する
				if (flat_pos == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
					mThumbListView.setSelectedGroup(group_pos);
				}else if(flat_pos == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
					mThumbListView.setSelectedChild(group_pos, child_pos / mnRowItemCount, true);
				}
			} else if (mnDispListType == 1) {

				long longPos = 0;
				int group_pos = 0;
				int child_pos = 0;
				int flat_pos = 0;

				longPos = mThumbListView.getExpandableListPosition(mThumbListView.getFirstVisiblePosition());
				group_pos = ExpandableListView.getPackedPositionGroup(longPos);
				child_pos = ExpandableListView.getPackedPositionChild(longPos);
				flat_pos = ExpandableListView.getPackedPositionType(longPos);

				mnDispListType = 0;
				setMultiViewLayoutParams();

				mThumbListView.setBackgroundColor(getResources().getColor(R.color.CommonBackground));
				mThumbListViewAdapter.notifyDataSetChanged();

				// 先頭表示位置を復元する
				if (flat_pos == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
					mThumbListView.setSelectedGroup(group_pos);
				}else if(flat_pos == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
					mThumbListView.setSelectedChild(group_pos, child_pos / mnRowItemCount, true);
				}
			}
		}
	}

	
	/****************************************************************
	/* Menu - ソート
	/***************************************************************/
	private void clickedMultiMenu_sub__menuItem4Sort() {
		displaySortDialog();
	}

	/****************************************************************
	/* Menu - ジャンプ機能
	/***************************************************************/
	private void clickedMultiMenu_sub__menuItem4Jump() {

		// Works only when there are items. Lists the group titles, starts on the group of the
		// first visible row, and OK scrolls to the chosen group; cancel leaves the position as it
		// was.
		if ( getListIetmCount() > 0 ) {

			// ダイアログ表示
			List<String> listItems = new ArrayList<String>();
			Iterator<Map<String, Object>> it = mListEx.iterator();
			while (it.hasNext()) {
				Map<String, Object> cachedParent0 = it.next();
				listItems.add((String) cachedParent0.get("Title"));
			}

			CharSequence[] str_items = listItems.toArray( new CharSequence[listItems.size()] );

			long longPos = mThumbListView.getExpandableListPosition(mThumbListView.getFirstVisiblePosition());
			mnSingleChoiceItems = ExpandableListView.getPackedPositionGroup(longPos);


			new AlertDialog.Builder(this)
			.setSingleChoiceItems(str_items, mnSingleChoiceItems, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					mnSingleChoiceItems = which;
				}
			})

			.setNegativeButton(R.string.Common_AnyCtrl_Cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			})

			.setPositiveButton(R.string.Common_AnyCtrl_OK, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
											
					mThumbListView.setSelectedGroup(mnSingleChoiceItems);

				}
			}).show();

		}
	}

	/****************************************************************
	/* Menu - 設定
	/***************************************************************/
	private void clickedMultiMenu_sub__menuItem4Setting() {

		// Before opening the setting screen, remembers the item near the top: its tag goes to
		// mnPictureTag for onResume, or, when no item is at that index, the group and index become
		// the ghost position.
		mIsTransAnotherActivity = true;


		int posLastGrp = 0;
		int cntChild = 0;

		int nPos_Grp = 0;
		int nPos_Child = 0;
		

		// Walks the groups, adding each group's child rows plus one header row, until the total
		// passes the first visible flat position. nPos_Child is the distance from the previous
		// group's total, multiplied by the row count.
		for (int i = 0; i < mThumbListViewAdapter.getGroupCount(); i++) {
			cntChild = cntChild + mThumbListViewAdapter.getChildrenCount(i);
			if (cntChild > mThumbListView.getFirstVisiblePosition()) {
				 
				nPos_Grp	= i;
				nPos_Child	= (mThumbListView.getFirstVisiblePosition() - posLastGrp) * mnRowItemCount;
				
				break;
			}
			posLastGrp = cntChild;
			cntChild++;
		}
		if (DEBUG) Log.w(TAG, "Group Pos : " + nPos_Grp + " / Child Pos : " + nPos_Child);

		EOSItem eosItem = getEOSItem(nPos_Grp, nPos_Child);
		if (eosItem == null) {
			mnGhostGroupId	= nPos_Grp;
			mnGhostIndex	= nPos_Child;
		}else{
			AdditionalItemParameter objItemParam = ((TheApp) getApplication()).
													getItemParam(eosItem);
			if (objItemParam != null) {
				((TheApp) getApplication()).mnPictureTag = eosItem.getTag();
			}
		}


		Intent intent = new Intent(this, ThumbViewSettingActivity.class);
		startActivityForResult(intent, REQUEST_SETTING_ACTIVITY);

		//外部アプリ画面遷移オペレーション設定
		m_bTransision2SettingActivity = true;
		// Taps stay off until onResume turns them back on.
		enableTap( false ) ;
	}

	private void initDrawAttributeIcon() {

		// Sets up the paints for the movie duration; the text size is MyUtilLib.scrDPI(12).
		Resources r = mContext.getResources();

		m_padding			= r.getDimensionPixelSize(R.dimen.thumbnailDecorationPadding);

		m_captureTimePaint = new Paint();
		m_captureTimePaint.setAntiAlias(true);
		// Half-transparent black fill.
		m_captureTimePaint.setColor(0x7F000000);
		m_captureTimePaint.setStyle(Paint.Style.FILL_AND_STROKE);

		m_captureTimeTextPaint = new Paint();
		m_captureTimeTextPaint.setAntiAlias(true);
		m_captureTimeTextPaint.setTextAlign(Paint.Align.RIGHT);
		m_captureTimeTextPaint.setColor(0xFFFFFFFF);
		m_captureTimeTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
		m_captureTimeTextPaint.setShadowLayer(4, 0, 0, Color.BLACK);
		
		m_captureTimeTextPaint.setTextSize(MyUtilLib.scrDPI(12));

	}

/*****************************************************************
 * 
 * initMenu
 
 ****************************************************************/
	private void initMenu() {
		// Clears the setting-screen flag, so the menu accepts taps from the start.
		m_bTransision2SettingActivity = false;

		//--------------------------
		// Menu設定
		//--------------------------
		m_view4MenuBtn			= findViewById(R.id.btn_menu);
		m_view4NaviMenu			= findViewById(R.id.topbar_menu_frame);

		m_filter4Menu			= (FileterLayout)findViewById(R.id.topbar_menu_layout);

		View view4MenuList	= findViewById(R.id.er_multi__topbar_menu_layout);

		m_view4MenuBtn.setVisibility(View.VISIBLE);

		setVisibility4MenuFilter(false);
		view4MenuList.setVisibility(View.VISIBLE);

		//--------------------------
		// メニュー配置設定
		//--------------------------
		ViewGroup.MarginLayoutParams naviMenuLayoutParams		= (ViewGroup.MarginLayoutParams)m_view4NaviMenu.getLayoutParams();

		// navibarの高さを取得
		ViewGroup naviBar				= (ViewGroup)findViewById(R.id.linearLayout1);
		// The menu frame is placed below the navi bar: its top margin is the bar's layout height
		// plus menuItemListTopMargin.
		ViewGroup.MarginLayoutParams naviBarLayoutParams		= (ViewGroup.MarginLayoutParams)naviBar.getLayoutParams();

		// マージン設定
		naviMenuLayoutParams.topMargin = naviBarLayoutParams.height +
								getResources().getDimensionPixelSize(R.dimen.menuItemListTopMargin);
		m_view4NaviMenu.setLayoutParams(naviMenuLayoutParams);
	
	}

	/**
	 * メニュー表示要求判定
	 */
	private boolean isDispNaviMenu() {

		// False only when the app is in the foreground and the navi menu is hidden. In every other
		// case it is true.
		boolean bRet = true;
		boolean bActive;

		bActive	= TheApp.isForeground();

		if ( bActive == true )
		{
			// 表示状態
			if ( m_view4NaviMenu.getVisibility() == View.VISIBLE )
			{
				bRet = true;
			}
			else
			{
				bRet = false;
			}
			
		}

		return bRet;
	}

	/**
	 * メニューフィルタ表示状態取得
	 */
	private boolean getVisibility4MenuFilter() {

		// Reports the filter as shown when it is not passing touches through.
		boolean bRet = false;

		if ( m_filter4Menu.isTouchThrow() == true )
		{
			bRet = false;
		}
		else
		{
			bRet = true;
		}

		return bRet;
	}

	/**
	 * メニューフィルタ表示状態設定
	 */
	private void setVisibility4MenuFilter(boolean in_bVisibility) {

		// The filter's shown state is held only in its touch-through flag, set to the opposite of
		// the argument.
		if ( in_bVisibility == true )
		{
			m_filter4Menu.setTouchThrow(false);
		}
		else
		{
			m_filter4Menu.setTouchThrow(true);
		}

	}

	/**
	 * @param in_bEnableTap true:enable false:disable
	 */
	private void enableTap( boolean in_bEnableTap ) {
		
		// mIsEnableTap also gates StartNextViewActivity and showGroupThumbActionView. Rows in the
		// list are not made unclickable here.
		findViewById( R.id.btn_return_back ).setClickable( in_bEnableTap );
		findViewById( R.id.btn_download ).setClickable( in_bEnableTap );
		findViewById( R.id.btn_delete ).setClickable( in_bEnableTap );
		
		m_view4MenuBtn.setClickable( in_bEnableTap );
		mIsEnableTap = in_bEnableTap;
	}

	/*****************************************************************
	 * 
	 *　Title表示用テキスト更新
	 * 
	 * 引数:
	 *    なし
	 * 
	 * 返り値:
	 *    なし
	 ****************************************************************/
	private void updateTitleText4ShareMode() {
		// With no selection the title is the select-image prompt. Otherwise it is the count label
		// followed by mnShareCount, e.g. the label and then 3.
		String strTitle = "";

		if (mnShareCount <= 0) {
			strTitle = getResources().getString(R.string.PullImage_NavigationBar_SelectImageTitle);
		} else {
			strTitle = String.format("%s%d",
					getResources().getString(R.string.PullImage_NavigationBar_SelectImageCount), mnShareCount);
		}

		TextView title = (TextView) findViewById(R.id.textTitle);
		title.setText(strTitle);
	}


	/********************************
	 * リサイズダイアログを表示
	 *******************************/
	private void showResizeDialog() {

		if ( DEBUG ) Log.v(TAG, "showResizeDialog()");

		// Builds the resize dialog without the resize-setting choice. OK with choice 0 saves
		// without resize, and any other choice resizes. OK then shows the transcode notice when a
		// transcodable movie was found, or starts the save. Cancel starts nothing.
		try {
			//--------------------------
			// ダイアログ生成
			//--------------------------
			if ( m_resizeDlg == null || m_resizeDlg.isShowing() == false ) {
				//--------------------------
				// コントロール設定
				//--------------------------
				// Context
				Context ctx = mContext;

				// レイアウト生成
				LayoutInflater inflater = LayoutInflater.from( ctx );
				View inputView = inflater.inflate( R.layout.resize_dialog, null );

				RadioGroup resizeGp = (RadioGroup) inputView.findViewById(R.id.resize);
				RadioButton setResize = (RadioButton) inputView.findViewById(R.id.resize_setresize);

				// リサイズ設定の選択肢は表示しない
				resizeGp.removeView(setResize);

				//--------------------------
				// ResizeDialogInfo4ER取得
				// ResizeDialogManager取得
				//--------------------------
				if ( m_resizeDlgInfo == null ) {
					// Created once and reused, so the last choice is remembered between saves.
					m_resizeDlgInfo = new ResizeDialogInfo4ER(ctx);
				}

				// ダイアログ生成
				if ( m_resizeDlg == null ) {
					//--------------------------
					// ResizeDialogManager設定
					//--------------------------
					m_resizeDlg = new ResizeDialogManager( m_resizeDlgInfo,
							new ResizeDialogManager.DialogListener() {
								@Override
								public void onOpenDialog() {
									if ( DEBUG ) Log.v(TAG, "DialogManager.onOpenDialog");
								}
								@Override
								public boolean onCloseDialog(ResizeDialogManager.DialogResult result) {
									if ( DEBUG ) Log.v(TAG, "ResizeDialogManager.onCloseDialog(result:" + result + ")");
		
									if ( result == ResizeDialogManager.DialogResult.OK ) {
										if (m_resizeDlgInfo.getLastChoiceResize() == 0) {
											mfNoResizeSave = true;
										}else{
											mfNoResizeSave = false;
										}								

										if (mIsExistTrasncodeObject) {
											if( m_resizeDlg == null || m_resizeDlg.isShowing() == false) {
												showTranscodeDialog();
											}
										}else{
											mSaveToTask = new AsyncDownloadOperation();
											mSaveToTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null );
										}								
									}
									
									return true;
								}
							});
				}

				//--------------------------
				// ダイアログ表示
				//--------------------------
				m_resizeDlg.create(ctx, inputView,
										null, null,
										R.string.Common_AnyCtrl_OK,
										R.string.Common_AnyCtrl_Cancel,
										true, true);
			}
		} catch (Exception e)
		{
			// An error while building the dialog is only logged, and no save starts.
			e.printStackTrace();
			if ( DEBUG ) Log.e(TAG, "showResizeDialog exception message=" + e.getLocalizedMessage());
		}
	}

	private void showTranscodeDialog() {
		
		// Warns that transcoded movies lose quality, unless the user ticked not to show it again
		// (stored under TranscordNodisplay). OK, or a notice that is turned off, starts the save;
		// cancel starts nothing.
		boolean hasTranscordObject = false;
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences( this );
		hasTranscordObject = sp.getBoolean( "TranscordNodisplay", false );
		
		if (false == hasTranscordObject) {
			// Context
			Context ctx = mContext;
			// レイアウト生成
			LayoutInflater inflater = LayoutInflater.from( ctx );
			View dlgView = inflater.inflate(R.layout.nodisplay_dialog, null);
			final CheckBox check = (CheckBox) dlgView.findViewById(R.id.check);

			DialogManager.DialogListener dlgListener = new DialogManager.DialogListener() {

				public void onOpenDialog() {
				}

				public boolean onCloseDialog( DialogManager.DialogResult result ) {

					if ( result == DialogManager.DialogResult.OK )
					{
						if (check.isChecked()) {
							
							SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences( ThumbViewActivity.this );
							SharedPreferences.Editor editor = sp.edit();
							
							editor.putBoolean("TranscordNodisplay", true);
							editor.commit();
						}
						
						mSaveToTask = new AsyncDownloadOperation();
						mSaveToTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null );
					}
					
					return true;
				}
				
			};

			String strMsg = getString(R.string.Message_UIAlert_TranscodedMovieQualityDegraded);
			DialogManager transcordMessage = new DialogManager(dlgListener);

			TextView text =  (TextView) dlgView.findViewById(R.id.text);
			text.setText(strMsg);
			
			transcordMessage.create(this, dlgView,
								null, null ,
								R.string.Common_AnyCtrl_OK, 
								R.string.Common_AnyCtrl_Cancel,
								true );
			
		} else {
			mSaveToTask = new AsyncDownloadOperation();
			mSaveToTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null );
		}
		
	}

	/**
	 * Button保存
	 */
	private void saveButtonParams(final int in_nResID) {

		// Only one set of values is held, so each save must be followed by its restore before
		// another button is saved.
		Button btn	= (Button)findViewById(in_nResID);

		// パディング
		m_rectSavePadding4Btn.top	= btn.getPaddingTop();
		m_rectSavePadding4Btn.bottom= btn.getPaddingBottom();
		m_rectSavePadding4Btn.left	= btn.getPaddingLeft();
		m_rectSavePadding4Btn.right	= btn.getPaddingRight();
		
		m_fTextPxSize4Btn = btn.getTextSize();
	}

	/**
	 * Button復帰
	 */
	private void restoreButtonParams(final int in_nResID) {

		// The text size is put back in pixels, the unit that getTextSize returned.
		Button btn	= (Button)findViewById(in_nResID);

		// パディング
		btn.setPadding(	m_rectSavePadding4Btn.left, m_rectSavePadding4Btn.top,
						m_rectSavePadding4Btn.right, m_rectSavePadding4Btn.bottom );
		
		// フォントサイズ
		btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_fTextPxSize4Btn);
	}


	/*****************************************************************
	 * 
	 *  各インスタンスのデバイス判定データ読み込み
	 * 
	 ****************************************************************/
	private void loadTabletJudgmentData() {
		
		// Runs the device analysis that isTabletDevice reads afterwards.
		MyUtilLib.analyzeDevice(this);
	}



	/*****************************************************************
	 * 
	 * AsyncTask Proc
	 * 
	 ****************************************************************/
	// class inner members
	public class AsyncDownloadOperation extends AsyncTask<Void, Void, Integer> {

		// error update
		private int mPriorityErr;
		/**
		 * Error code set by the transcode size estimate and start callbacks. It is copied to err
		 * right after the estimate request returns.
		 */
		int estimateErr;

		/**
		 * True while the current item goes through camera transcoding. It switches the saved item
		 * to mTranscodeOutItem and makes the download use the second half of the rate bar.
		 */
		private boolean isTranscodeObject;

		/**
		 * Starts the transcode and waits until it ends, the camera disconnects, or a cancel marks
		 * it ended.
		 */
		private Thread mTranscdThread;

		/**
		 * Volatile because these flags are read and written across threads.
		 */
		//操作キャンセル通知用変数
		volatile Boolean mfCancel;
		/**
		 * Set by each camera completion callback. downloadItem waits on it in 10 ms steps.
		 */
		volatile Boolean mfEndOfThread;

		// dialog objects
		private volatile AlertDialog progressDialog;
		/**
		 * Set when the transcode start callback runs.
		 */
		Boolean mTranscodeExecute;

		/**
		 * Error code written by completion callbacks. downloadItem takes it only when no error was
		 * found when the call was made.
		 */
		volatile int errThread = 0;

		/**
		 * Count bar for items done, sized to the item list.
		 */
		ProgressBar mProgressXferCount;
		/**
		 * Rate bar for the current item's percent, 0 to 100.
		 */
		ProgressBar mProgressXferRate;

		/**
		 * Number of items to save. When it equals mFailedSaveCnt, every item failed, and the alert
		 * follows the error code.
		 */
		private int mSelectCnt;
		/**
		 * Items that failed for a reason other than cancel.
		 */
		private int mFailedSaveCnt;

		/**
		 * Items to save, gathered in the constructor: selected stills and selected MP4s, plus the
		 * selected members of marked groups.
		 */
		private List<EOSItem> maEosItem = new ArrayList<>();
		/**
		 * Set at the end of doInBackground. Progress updates stop after it is set, and deinit and
		 * the disconnect handler wait on it.
		 */
		private volatile boolean mIsFinishDoInBackgroundProc = false;
		/**
		 * Makes executePostProcessing run once, whether it is called by onPostExecute, by deinit
		 * or by the disconnect handler.
		 */
		private volatile boolean isDoneFinishProc = false;
		/**
		 * Created on the thread that builds the task, the UI thread here, so posts from
		 * doInBackground run there.
		 */
		private Handler mHandler = new Handler();

		/**
		 * Items saved and deselected. The total is subtracted from mnShareCount when the task
		 * ends.
		 */
		private int m_nDownloadedCount;

		//リサーチ処理用変数
		private String myDebugString;
		
		/**
		 * コンストラクタ
		 */
		public AsyncDownloadOperation() {

			// Stops database events from rebuilding mListEx until post processing, so the list
			// stays the same while it is collected here.
			mfAsyncLinkOperation = true;
			{
				mfCancel = false;

				m_nDownloadedCount = 0;
				myDebugString = "";

				// 画面稼働状態を保持する
				ThumbViewActivity.this.getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );

				// リサイズ設定、リサイズの選択状態に有効…の設定結果を取得する。
				// 保存相当の場合に、キャッシュ削除有無を決定する。
				boolean fResizeSelectMode = ThumbViewSettingActivity.isResize(-1, getApplicationContext());

				// JPEGのGEO情報削除失敗カウントをリセットする。
				IPLUtil.resetCount4DeleteGeoTagFailure();

				// 選択された画像をダウンロード対象リストに集める
				if ((EOSCore.getInstance().getConnectedCamera() != null) && EOSCore.getInstance().getConnectedCamera().isConnected()) {

					if (mListEx != null) {
						Iterator<Map<String, Object>> it = mListEx.iterator();
						while (it.hasNext()) {
							Map<String, Object> cachedParent = it.next();
							List<EOSItem> listEntry = (List<EOSItem>) cachedParent.get("ItemList");
							if (listEntry != null) {
								Iterator<EOSItem> itemit = listEntry.iterator();
								while (itemit.hasNext()) {
									EOSItem eosItem = itemit.next();
									if (eosItem.getItemType() == EOSItem.ItemType.EOS_ITEM_TYPE_STILL || ThumbViewActivity.this.isMp4(eosItem)) {

										Object navigationData = ((TheApp) getApplication()).getItemParam(eosItem);
										if (navigationData != null) {

											int isSelect = ((AdditionalItemParameter) navigationData).getSelect();
											if (isSelect == AdditionalItemParameter.SW_PARAM_ON) {

												if (fResizeSelectMode && mfNoResizeSave) {
													// リサイズ選択モードでリサイズ無しの場合に、カメラ内キャッシュデータをクリアする。
													EOSCore.getInstance().getConnectedCamera().deleteCacheItem(eosItem, EOSCamera.EOSDeleteTarget.EOS_DELETE_TARGET_IMAGE);
												}
												maEosItem.add(eosItem);
											}
										}
									}
									// Selected members of a marked creative shot group are added
									// after the group's top item. The top item is taken out of the
									// fetched group list first, so it is not added twice.
									if (mShareGroupListEx != null) {
										Integer GroupId = mShareGroupListEx.get(eosItem);
										if (GroupId != null) {
											EOSItemDatabase cameraItemDatabase =
												EOSCore.getInstance().getConnectedCamera().getCameraItemDatabase();
											List<EOSItem> ItemList = cameraItemDatabase.getItemListGroup(eosItem.getGroupID());
											ItemList.remove(eosItem);

											for (int cntImage = 0; cntImage < ItemList.size(); cntImage++) {
												EOSItem item = ItemList.get(cntImage);
												Object navigationData = ((TheApp) getApplication()).getItemParam(item);
												if (navigationData != null) {
													int isSelect = ((AdditionalItemParameter) navigationData).getSelect();
													if (isSelect == AdditionalItemParameter.SW_PARAM_ON) {
														if (fResizeSelectMode && mfNoResizeSave) {
															// リサイズ選択モードでリサイズ無しの場合に、カメラ内キャッシュデータをクリアする。
															EOSCore.getInstance().getConnectedCamera().deleteCacheItem(item, EOSCamera.EOSDeleteTarget.EOS_DELETE_TARGET_IMAGE);
														}
														maEosItem.add(item);
													}
												}
											}
										}
									}

								}
							}
						}
					}
				}
			}
		}
		
        // Proc section
        // show dialog
        private void showProgressDialog() {
        	// Built on the UI thread through a post from doInBackground. Cancel and back both call
        	// downloadCancelClickedProcedure instead of dismissing, so the dialog stays until post
        	// processing.
        	if(maEosItem.size() > 0) {
	    		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ThumbViewActivity.this);
	
	    		// Cancel
	    		alertDialogBuilder.setNegativeButton(R.string.Common_AnyCtrl_Cancel, null);
	    		
	    		LayoutInflater factory = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
	    		alertDialogBuilder.setView(factory.inflate(R.layout.dialog_download, null));
	    		alertDialogBuilder.setCancelable(false);
	    		progressDialog = alertDialogBuilder.create();
	    		progressDialog.show();
	    		
	            // The listener is set after show because the button exists only then. It replaces
	            // the default dismiss on tap.
	            progressDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                    	downloadCancelClickedProcedure();
                    }
                });
	            
	            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
	                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
	                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
	                        switch (event.getKeyCode()) {
	                        case KeyEvent.KEYCODE_BACK:
	                        	downloadCancelClickedProcedure();
	                            return true;

	                        default:
	                            break;
	                        }
	                    }
	                    return false;
	                }
	            });

	    		// clear 
	    		((TextView)progressDialog.findViewById(R.id.text_progress)).setText("");
	    		((TextView)progressDialog.findViewById(R.id.text_title)).setText("");
	    		
	    		progressDialog.findViewById(R.id.downloaddlg_wait_progress).setVisibility(View.INVISIBLE);
	    		
	            mProgressXferCount = (ProgressBar)progressDialog.findViewById(R.id.progress_xfer_count);
	            mProgressXferCount.setMax(maEosItem.size());
	            mProgressXferCount.setProgress(0);
	            mProgressXferCount.setSecondaryProgress(0);

	    		mProgressXferRate = (ProgressBar)progressDialog.findViewById(R.id.progress_xfer_rate);
	    		mProgressXferRate.setMax(100);
	    		mProgressXferRate.setProgress(0);
            }
        }
        
        
        // do in background
		@Override
		protected Integer doInBackground(Void... dumy) {
	    	// Locks the camera, cancels pending image downloads and shows progress. For each item
	    	// it may transcode and then downloads; it then passes saved files to the media
	    	// scanner, waits 500 ms on success and unlocks. Returns mPriorityErr.
	    	int i = 0;
            int err = 0;
    		int savedCnt = 0;
    		// Sized to the item count. Only the first savedCnt slots are filled with paths.
    		String strFilePath[] = new String[maEosItem.size()];
    		String strMimeType[] = new String[maEosItem.size()];
    		StringBuffer fileName = new StringBuffer();
            EOSError eosError;
    		
    		mPriorityErr = 0;
    		mSelectCnt = 0;
    		
    		mFailedSaveCnt = 0;
    		
    		// set default parameter
    		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
    		
            // download start
            if (maEosItem.size() > 0) {

                // lock
                if (((TheApp)getApplication()).isCameraConnected()) {
                	// A lock failure gives code 24 and skips every transfer, but the unlock below
                	// still runs.
                	eosError = EOSCore.getInstance().getConnectedCamera().lock();
                	if(eosError.getErrorID() != EOSError.EOS_ERR_OK) {
                        err = 24;
	                }
                }
                
    			// Cancel all downloads
            	if(err == 0) {
                    if (((TheApp)getApplication()).isCameraConnected()) {
                    	EOSCore.getInstance().getConnectedCamera().downloadCancelAll(EOSCamera.EOSCancelTarget.EOS_CANCEL_TARGET_IMAGE, true, null);
                    }
            	}

            	
                if(err == 0) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
	                		showProgressDialog();
						}
					});

   					// save to phone
	    			mSelectCnt = maEosItem.size();
	    	        for (i = 0; i < maEosItem.size(); i++) {
	    	        	// err is reset for each item, so one failure does not stop the rest.
	    	        	err = 0;
	    	        	
	                	// check cancel button
	                	if (mfCancel)
	                		break;
	                	// Task cancellation also goes through the cancel procedure, so camera
	                	// transfers are stopped too.
	                	if (isCancelled()) {
	                    	mfCancel = true;
	                        err = 19;
	                        downloadCancelClickedProcedure();
	                        break;
	                	}
	               		try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
						}

			               				
	                	// Transcode support
   	                	mItemPos = i;
	                	mTranscodeExecute = false;
	                	isTranscodeObject = false;
                		// For an MP4 on a camera with transcode support, the camera is asked for
                		// the transcode size. On success with a non-zero size, free space of twice
                		// that size is required (else 22), and a thread starts the transcode and
                		// loops until it ends.
                		if(EOSCore.getInstance().getConnectedCamera().getIsSupportTranscodeTransfer() && isMp4(maEosItem.get(mItemPos))) {
	                		estimateErr = 0;
	                		EOSCore.getInstance().getConnectedCamera().requestEstimateTranscodeSize(maEosItem.get(mItemPos), true, new EOSCamera.EOSCompleteOperationObject<Long>() {
	    	                    public void handleComplete(EOSError error, Long estimateSize) {
	    	                		if( error.getErrorID() != EOSError.EOS_ERR_OK ){
	                                    if (error.getErrorID() == EOSError.EOS_ERR_FILE_PERMISSION_ERROR) {
	                                    	estimateErr = 29;
	                                    } else if (error.getErrorID() == EOSError.EOS_ERR_FILE_DISK_FULL_ERROR) {
	                                    	estimateErr = 30;
	                                    }
	    	                		} else {
	    	        					if(error.getErrorID() == EOSError.EOS_ERR_OK && estimateSize != 0) {
	    	        						// transcoding needs twice the estimated size of free storage
	    	        						estimateErr = (((TheApp)getApplication()).isExternalStorageAvailableSizeOverRequiredSize(estimateSize * 2) ? 0 : 22);
	    	        						if(estimateErr == 0) {
		   		    	                		mTranscdThread = new Thread(new Runnable() {
		    				                		@Override
		    								        public void run() {
		    											isTranscodeObject = true;
		    				                        	mIsTranscodeEnd = false;
		    				                        	mTranscodeOutItem = null;
		    				    	                    EOSError dlerr = EOSCore.getInstance().getConnectedCamera().startTranscode(maEosItem.get(mItemPos), false, new EOSCamera.EOSCompleteOperationObject<EOSItem>() {
		    				    	                        public void handleComplete(EOSError error, EOSItem outTranscodeItem) {
		    				    	                        	mTranscodeExecute = true;
		    				    	                        	if(error.getErrorID() != EOSError.EOS_ERR_OK) {
		    				    	                        		estimateErr = 24;
		    				    	                        	}
		    				    	                        }
		    				    	                    });
		    				    	                    if(dlerr.getErrorID() != EOSError.EOS_ERR_OK) {
		    				    	                    	estimateErr = 24;
		    				    	                    }
		    				    	                    // Ends on the 100 percent event or a cancel. On
		    				    	                    // disconnect it sets mfCancel and leaves, so the
		    				    	                    // item loop stops.
		    				    	                    while(!mIsTranscodeEnd) {
	                				                    	if (!((TheApp)getApplication()).isCameraConnected()) {
	                				                    		mfCancel = true;
	                				                    		break;
	                				                    	}
		    				    	                    }
		    								        }
		    				                	});
		    			                		
		   			                			isTranscodeObject = true;
		   			                			mTranscdThread.start();
	    	        						}
	    	        					}
	    	                		}   	                    	
	    	                    }
	                        });
	    	        		// Read right after the request returns. If the callback has not run
	    	        		// yet, the value is still 0.
	    	        		err = estimateErr;
	                        if (err != 0)
	                        	setSaveError(err);
	                		
	                	}
                    	// Waits for the transcode thread, so the output item is set before the
                    	// download.
                    	if(isTranscodeObject) {
	    	        		try {
	    	        			mTranscdThread.join();
	    	        		} catch (InterruptedException e) {
	    	        			e.printStackTrace();
	    	        		}
                    	}
                		
	                	// check cancel button
	                	if (mfCancel)
	                		break;
	                	if (isCancelled()) {
	                    	mfCancel = true;
	                        err = 19;
	                        downloadCancelClickedProcedure();
	                        break;
	                	}

	                	if (err != 0) {
                            mFailedSaveCnt++;
	                	} else {
	    	        		EOSItem saveItem;
	    	        		// A transcoded movie is saved from the camera's output item. The
	    	        		// source item is passed as well, for the file name, the thumbnail and
	    	        		// the downloaded flag.
	    	        		if(isTranscodeObject) {
	    	        			saveItem = mTranscodeOutItem;
	    	        		} else {
	    	        			saveItem = maEosItem.get(i);
	    	        		}
	                		// download
	    	        		fileName.delete(0, fileName.length());
				            err = downloadItem(i, saveItem, maEosItem.get(i), fileName);
			                if (err == 0) {
			                	savedCnt++;
			                	// Example: the first success fills slot 0 and the second fills
			                	// slot 1, even if an item between them failed.
			                	strFilePath[savedCnt -1] = new String(fileName);
			                	if(isMp4(strFilePath[savedCnt -1])) {
			                		strMimeType[savedCnt -1] = new String("video/mp4");
			                	} else {
			                		strMimeType[savedCnt -1] = new String("image/jpeg");
			                	}
			                } else {
			                	// The partial file of a failed item is deleted. A cancel (19) is
			                	// not counted as a failure.
			                	setSaveError(err);
                            	String strPath = new String(fileName);
			                	File file = new File(strPath);
			                	file.delete();
			                	if (err != 19)
			                		mFailedSaveCnt++;
			                }

		                }
		            } 
	    	        
		            // register media
					int nFilePathCnt = 0;
					// Collects the non-null paths, with their MIME types, into arrays of exact
					// size for the media scanner.
					for (i=0; i < strFilePath.length; i++) {
						if(strFilePath[i] != null) {
							nFilePathCnt++;
						}
					}
					String strScanFilePath[] = new String[nFilePathCnt];
					String strScanMimeType[] = new String[nFilePathCnt];
					int index = 0;
					for (i=0; i < strFilePath.length; i++) {
						if(strFilePath[i] != null) {
							strScanFilePath[index] = strFilePath[i];
							strScanMimeType[index] = strMimeType[i];
							index++;
						}
					}
					if(strScanFilePath != null && strScanFilePath.length > 0) {
						try {
							MediaScannerConnection.scanFile(ThumbViewActivity.this, strScanFilePath, strScanMimeType, null);
						} catch (Exception e) {
							e.printStackTrace();
			            }
					}
				}
                
                // sleep thread
				if (err == 0) {
					try {
						// Pauses 500 ms only after the last item succeeded.
						Thread.sleep(500);
					} catch (InterruptedException e) {
					}
				}
				
				// unlock
				if (((TheApp)getApplication()).isCameraConnected()) {
                    // Unlocks whenever the camera is still connected, also after a lock error.
                    EOSCore.getInstance().getConnectedCamera().unlock(EOSCamera.EOSLockType.EOS_LOCK_TYPE_NOMAL);
                }
             }
            
            // Set before returning. deinit and the disconnect handler poll it.
            mIsFinishDoInBackgroundProc = true;
            return mPriorityErr;
		}
		
		@Override
	    protected void onCancelled() {
			// Only clears the reference. Post processing is left to deinit or to the disconnect
			// handler, which call it directly.
			mSaveToTask = null;
	    }
	    
		@Override
	    protected void onPostExecute(Integer inError) {
			// Reports the result and resets the screen, then clears the reference so a new save
			// can start.
			executePostProcessing(inError);
			mSaveToTask = null;
	    }
	    
		/**
		 * Ranks storage errors: 22 always replaces, 29 replaces unless 22 is held, 30 unless 22 or
		 * 29 is held, and any other code always replaces. Example: 30 then 29 leaves 29, 29 then
		 * 30 leaves 29, and a later 5 leaves 5.
		 */
		void setSaveError(int error) {
    		if(error == 22) { 
    			mPriorityErr = error;
    		} else if (error == 29) { 
    			if (mPriorityErr != 22)
    				mPriorityErr = error;
    		} else if (error == 30) { 
    			if (mPriorityErr != 22 &&
    				mPriorityErr != 29)
    				mPriorityErr = error;
    		} else if (error == 22) { 
    			if (mPriorityErr != 22 &&
    				mPriorityErr != 29 &&
    				mPriorityErr != 30)
    				mPriorityErr = error;
    		} else {
    			if (mPriorityErr != 0 && 
        			error == 101)
        			mPriorityErr = error;
    			else 
    				mPriorityErr = error;
    		}
    	}
    
        /**
         * Runs once: closes the progress dialog, allows list rebuilds again, subtracts saved items
         * from mnShareCount, greys the delete button (and the save button when nothing is left),
         * redraws, reports the result, lets the screen turn off again, and leaves selection mode
         * when nothing is selected and the save was not cancelled.
         */
        public void executePostProcessing(Integer inError) {
        	if(!isDoneFinishProc) {
		    	// clear flag
        		if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
		    	}
		    	mfAsyncLinkOperation = false;

				// The selection count before the subtraction, passed to the geotag failure alert.
				int nTotal = mnShareCount;
	    		// With no camera object, only the dialog close and the flag reset above take
	    		// place.
	    		if (EOSCore.getInstance().getConnectedCamera() != null) {
	    	    	mnShareCount -= m_nDownloadedCount;
			    	saveButtonParams(R.id.btn_thumb_delete);
			        Button saveBtn = (Button) findViewById(R.id.btn_thumb_delete);
			        saveBtn.setBackgroundResource(R.drawable.rating_btn_red2_non);
			       	saveBtn.setTextColor(Color.rgb(91, 91, 91));
			       	restoreButtonParams(R.id.btn_thumb_delete);
			        if(mnShareCount <= 0) {
				    	saveButtonParams(R.id.btn_thumb_download);
				        saveBtn = (Button) findViewById(R.id.btn_thumb_download);
				        saveBtn.setBackgroundResource(R.drawable.save_btn_non);
				       	saveBtn.setTextColor(Color.rgb(91, 91, 91));
				       	restoreButtonParams(R.id.btn_thumb_download);
			        }
	    	        mThumbListViewAdapter.notifyDataSetChanged();
			        updateTitleText4ShareMode();

			        // Some items failed: code 101 gets the geotag alert, anything else a
			        // partial-failure alert, or a toast when the app is in the background. All
			        // items failed: the alert depends on inError.
			        if(mFailedSaveCnt > 0) {
			            if (mFailedSaveCnt != mSelectCnt) {
			                if(inError == 101) {
		                		// Geotag
		                		TheApp.displayAlertDialog4DeleteGeoTagFailure(ThumbViewActivity.this, nTotal);
			                } else {
			                	if (TheApp.isForeground()) {
			                		TheApp.displayAlertDialog(ThumbViewActivity.this, 32);
			                	} else {
									showToast(ThumbViewActivity.this.getResources().getString(R.string.Message_UIAlert_SaveImageFailedParts));
			                	}
			                }
			            } else {
			                switch (inError) {
			                case 20:
			                	if (TheApp.isForeground()) {
			                		TheApp.displayAlertDialog(ThumbViewActivity.this, 10);
				                } else {
									showToast(ThumbViewActivity.this.getResources().getString(R.string.msg_cannot_writefile));
								}
			                    break;
			                case 22:
			                	if (TheApp.isForeground()) {
			                		TheApp.displayAlertDialog(ThumbViewActivity.this, 8);
				                } else {
				                	showToast(ThumbViewActivity.this.getResources().getString(R.string.Message_UIAlert_NoStorage));
								}
			                    break;
	        					case 29:
	    		                	if (TheApp.isForeground()) {
	                            		TheApp.displayAlertDialog(ThumbViewActivity.this, 4);
	    				            } else {
									showToast(ThumbViewActivity.this.getResources().getString(R.string.Message_UIAlert_LockedCard));
					    			}
				                    break;
			                case 30:
			                	if (TheApp.isForeground()) {
			                		TheApp.displayAlertDialog(ThumbViewActivity.this, 31);
				                } else {
									showToast(ThumbViewActivity.this.getResources().getString(R.string.Message_UIAlert_NotEnoughCard));
								}
			                    break;
			                case 101:
			                	// Geotag
			                	TheApp.displayAlertDialog4DeleteGeoTagFailure(ThumbViewActivity.this, nTotal);
		                        break;
		                    default:
		                    	if (TheApp.isForeground()) {
									TheApp.displayAlertDialog(ThumbViewActivity.this, 33);
				                } else {
									showToast(ThumbViewActivity.this.getResources().getString(R.string.Message_UIAlert_SaveImageFailedAll));
								}
		                        break;
			                }
			            }
					} else {
	                	// Success is announced only by a toast when the app is in the background.
	                	if (!TheApp.isForeground()) {
							showToast(ThumbViewActivity.this.getResources().getString(R.string.Message_UIAlert_SaveImageSucceeded));
	                	}
					}
	
	    	        // reset flag
	    		    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	        	
	        	
		    		isDoneFinishProc = true;

		            if(!mfCancel) {
				    	if (mnShareCount == 0) {
		            		// Share Mode Child Top Change
				        	mnShareMode = 0;
				        	layoutShareMode();
						}
		            }
	    		}
        	}
        }
    	
        // async call SaveToFile's progress bar
        void setProgressXferRate(final int inProgress) {
    		// Posts the percent to the rate bar from any thread. Ignored before the dialog exists
    		// or while the bar is not visible.
    		if (progressDialog != null && mProgressXferRate != null) {
    			mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mProgressXferRate.getVisibility() == View.VISIBLE) {
							if (progressDialog != null)
								((TextView)progressDialog.findViewById(R.id.text_title)).setText(getResources().getString(R.string.PushImage_UILabel_SaveImageOnNow));
							
							mProgressXferRate.setProgress(inProgress);
						}
					}
    			});
        	}
        }
        
        
	    /**
	     * The mode marks the step: 0 start, 1 thumbnail ready (also shows it), 2 moving the file,
	     * 3 done. Example: item index 2 of 5 shows 2/5 until mode 3, then 3/5; the secondary bar
	     * reaches 3 from mode 2.
	     */
	    void setXferProgress(final int mode, final int itemIndex,  final EOSItem eosItem) {
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					if(!mIsFinishDoInBackgroundProc) {
				    	// set thumb image
			    		if (mode == 1) {
							Bitmap bmpThumb = ((TheApp)getApplication()).getItemThumbnail(eosItem);
							if(bmpThumb != null)
								((ImageView)progressDialog.findViewById(R.id.imageView)).setImageBitmap(bmpThumb);
			    		}
				    	
						// text setting
				    	((TextView)progressDialog.findViewById(R.id.text_progress)).setText(String.format("%d/%d",
						    		(mode == 3 ? (itemIndex + 1) : itemIndex), mProgressXferCount.getMax()));
				    	
				        // progress setting
				        mProgressXferCount.setProgress(mode == 3 ? (itemIndex + 1) : itemIndex);
				        mProgressXferCount.setSecondaryProgress(mode >= 2 ? (itemIndex + 1) : itemIndex);
			    		
			    		setDownloadDialogLayout();
					}
				}
			};
        	
			if(!mIsFinishDoInBackgroundProc) {
				mHandler.post(runnable);
			}
    	}
    	
    	
	    // async call SaveToFile's progress bar
	    void setTranscodeProgressXferRate(final int inProgress, final EOSItem motoEosItem) {
    		// Transcoding fills the first half of the rate bar: the percent is halved, so 100
    		// shows 50. The download then fills 50 to 100 through its progress callback.
    		if (progressDialog != null && mProgressXferRate != null) {
    			mHandler.post(new Runnable() {
					@Override
					public void run() {
						if(!mIsFinishDoInBackgroundProc) {
							Bitmap bmpThumb = ((TheApp)getApplication()).getItemThumbnail(motoEosItem);
							if(bmpThumb != null) {
								((ImageView)progressDialog.findViewById(R.id.imageView)).setImageBitmap(bmpThumb);
							}
							if (mProgressXferRate.getVisibility() == View.VISIBLE) {
								((TextView)progressDialog.findViewById(R.id.text_title)).setText(getResources().getString(R.string.Common_UILabel_TranscodeOnNow));
								((TextView)progressDialog.findViewById(R.id.text_progress)).setText(String.format("%d/%d", mItemPos, mProgressXferCount.getMax()));
								mProgressXferRate.setProgress(inProgress / 2);
							}
						}
					}
    			});
        	}
        }

        public boolean isFinishDoInBackgroundProc() {
            return mIsFinishDoInBackgroundProc;
        }

        /**
         * Saves one item: fetches its thumbnail if it is missing, requires support value 1,
         * prepares the folder, downloads it, copies or resizes it into the save folder, marks it
         * downloaded and deselects it. Returns 0, an app error code, 19 on cancel, or 101 when the
         * geotag step failed.
         */
        int downloadItem(int inIndex, EOSItem eosItem, EOSItem motoEosItem, StringBuffer outFilePath) {
            int nResult = 0;
            boolean isFailedDeleteGeoTag = false;
            errThread = 0;

            // No free space gives 22, and every later step is skipped.
            if (!((TheApp) getApplication()).isExternalStorageAvailableSizeOverRequiredSize(0)) {
                nResult = 22;
            }

            // For a transcoded item the progress was already driven by transcode events, so it is
            // not reset here.
            if (!isTranscodeObject) {
                setXferProgress(0, inIndex, eosItem);
                setProgressXferRate(0); //プログレスバーを初期化
            }

            // 各ファイル処理の開始
            if ((nResult == 0) &&
                    ((eosItem.getItemType() == EOSItem.ItemType.EOS_ITEM_TYPE_STILL) || isMp4(eosItem))) {
                String dstFilePath = null;
                EOSError eosError;

                //サムネイル取得
                if (motoEosItem.getThumbnailPath() == null) {
                    if (eosItem.getItemSupport() != 2) {
                        mfEndOfThread = false;
                        eosError = EOSCore.getInstance().getConnectedCamera().downloadThumbnail(
                                eosItem, false, new EOSCamera.EOSCompleteOperation() {
                                    @Override
                                    public void handleComplete(EOSError eosError) {
                                        if (eosError.getErrorID() != EOSError.EOS_ERR_OK) {
                                            errThread = ((TheApp) getApplication()).convertEOSErrorToAppError(eosError.getErrorID());
                                            if (errThread == 24) {
                                                myDebugString = String.format("Camera downloadThumbnail error(0x%x).", eosError.getErrorID());
                                            }
                                        }
                                        mfEndOfThread = true;
                                    }
                                }
                        );

                        if (eosError.getErrorID() != EOSError.EOS_ERR_OK) {
                            mfEndOfThread = true;
                            nResult = ((TheApp) getApplication()).convertEOSErrorToAppError(eosError.getErrorID());
                            if (nResult == 24) {
                                myDebugString = String.format("Camera downloadThumbnail error(0x%x).", eosError.getErrorID());
                            }
                        }

                        //ダウンロード完了まで待機
                        while (!mfCancel && !mfEndOfThread) {
                            try {
                                Thread.sleep(10);    //10[ms]
                            } catch (InterruptedException ie) {
                            }
                        }

                        // An error returned by the call takes precedence over one reported by the
                        // callback.
                        if (nResult == 0) {
                            nResult = errThread;
                        }

                        if ((nResult == 0) && mfCancel) {
                            nResult = 19;
                        }
                    }
                }

                //ダウンロード準備
                if (nResult == 0) {
                    // Items whose support value is not 1 are refused with 21.
                    if (eosItem.getItemSupport() != 1) {
                        nResult = 21;
                    }
                }

                if (nResult == 0) {
                    setXferProgress(1, inIndex, eosItem);
                }

                //保存先を作成
                File saveToDir = null;

                // The folder path is built from external storage and the camera name. If the
                // folder cannot be created or written, the result is 20.
                if (nResult == 0) {
                    String saveToParentDirPath = TheApp.createFolderPath(Environment.getExternalStorageDirectory().toString(),
                            ((TheApp) getApplication()).mStrCameraName);
                    if (saveToParentDirPath != null) {
                        //保存先フォルダーが無ければ作成
                        saveToDir = new File(saveToParentDirPath);
                        if (!saveToDir.exists()) {
                            saveToDir.mkdirs();
                            if (!saveToDir.exists()) {
                                nResult = 20;
                            }
                        } else {
                            //フォルダーが存在しても書き込みが不可だとダメ
                            if (!saveToDir.canWrite()) {
                                nResult = 20;
                            }
                        }
                    } else {
                        nResult = 20;
                    }

                    // MP4s download straight to their final path. Stills go to the camera object's
                    // image path first and are moved below.
                    if (saveToDir != null && isMp4(eosItem)) {
                        dstFilePath = new String(TheApp.createDownloadFilePath(saveToDir.getAbsolutePath(), motoEosItem, 1));
                    }
                }

                //カメラ内にあるファイルのダウンロード
                if (nResult == 0) {
                    boolean doNormalDL = false;
                    mfEndOfThread = false;
                    //「ダウンロード」RAWファイルの時はdownloadPreview()を呼び出す
                    if (isRaw(eosItem.getItemName())) {
                        // RAW (CR2) names are fetched with downloadPreview instead of
                        // downloadImage. A success sets the rate bar to 100.
                        eosError = EOSCore.getInstance().getConnectedCamera().downloadPreview(
                                eosItem, false, new EOSCamera.EOSCompleteOperation() {
                                    @Override
                                    public void handleComplete(EOSError eosError) {
                                        if (eosError.getErrorID() == EOSError.EOS_ERR_OK) {
                                            setProgressXferRate(100); // 100%
                                        } else {
                                            errThread = ((TheApp) getApplication()).convertEOSErrorToAppError(eosError.getErrorID());
                                            if (errThread == 24) {
                                                myDebugString = String.format("Camera downloadPreview error(0x%x).", eosError.getErrorID());
                                            }
                                        }
                                        mfEndOfThread = true;
                                    }
                                }
                        );
                        if (eosError.getErrorID() != EOSError.EOS_ERR_OK) {
                            mfEndOfThread = true;
                            nResult = ((TheApp) getApplication()).convertEOSErrorToAppError(eosError.getErrorID());
                            if (nResult == 24) {
                                myDebugString = String.format("Camera downloadPreview error(0x%x).", eosError.getErrorID());
                            }
                        }
                    } else {
                        // エラーが発生せず、リサイズ保存ません時の条件
                        // ファイルがJPEGで、ダウンロードリサイズ処理を行う機種の場合
                        if (!mfNoResizeSave && isJpeg(eosItem.getItemName()) && DownloadResizeInfo.getInstance().isResizableJpegByCamera(eosItem)) {
                            // ダウンロードリサイズ
                            eosError = EOSCore.getInstance().getConnectedCamera().downloadResizeImage(
                                    eosItem, new EOSCamera.EOSCompleteOperation() {
                                        @Override
                                        public void handleComplete(EOSError eosError) {
                                            if (eosError.getErrorID() != EOSError.EOS_ERR_OK) {
                                                errThread = ((TheApp) getApplication()).convertEOSErrorToAppError(eosError.getErrorID());
                                                if (errThread == 24) {
                                                    myDebugString = String.format("Camera downloadResizeImage error(0x%x).", eosError.getErrorID());
                                                }
                                            } else {
                                                setProgressXferRate(100); // 100%
                                            }
                                            mfEndOfThread = true;
                                        }
                                    }
                            );

                            if (eosError.getErrorID() != EOSError.EOS_ERR_OK) {
                                mfEndOfThread = true;
                                nResult = ((TheApp) getApplication()).convertEOSErrorToAppError(eosError.getErrorID());
                            }
                        } else {
                            // リサイズ不可ファイルか、カメラ内リサイズ保存不可の設定の場合
                            doNormalDL = true;
                        }

                        // 通常ダウンロード
                        if ((nResult == 0) && doNormalDL) {
                            mfEndOfThread = false;
                            String image_path = (dstFilePath == null) ? null : new String(dstFilePath);
                            eosError = EOSCore.getInstance().getConnectedCamera().downloadImage(
                                    eosItem, false, image_path,
                                    new EOSCamera.EOSCompleteOperation() {
                                        @Override
                                        public void handleComplete(EOSError eosError) {
                                            if (eosError.getErrorID() != EOSError.EOS_ERR_OK) {
                                                errThread = ((TheApp) getApplication()).convertEOSErrorToAppError(eosError.getErrorID());
                                                if (errThread == 24) {
                                                    myDebugString = String.format("Camera downloadImage error(0x%x).", eosError.getErrorID());
                                                }
                                            }
                                            mfEndOfThread = true;
                                        }
                                    },
                                    new EOSCamera.EOSProgressOperation() {
                                        @Override
                                        public void handleProgress(int inProgress) {
                                            if (!isTranscodeObject) {
                                                setProgressXferRate(inProgress); //プログレスバーの更新
                                            } else {
                                                // When the item was transcoded, the download fills
                                                // the second half of the bar; example: 40 percent
                                                // shows 70.
                                                int setProgress = 50 + (inProgress / 2);
                                                setProgressXferRate(setProgress);//プログレスバーの更新
                                            }
                                        }
                                    }
                            );

                            if (eosError.getErrorID() != EOSError.EOS_ERR_OK) {
                                mfEndOfThread = true;
                                nResult = ((TheApp) getApplication()).convertEOSErrorToAppError(eosError.getErrorID());
                                if (nResult == 24) {
                                    myDebugString = String.format("Camera downloadImage error(0x%x).", eosError.getErrorID());
                                }
                            }
                        }
                    }
                    //ダウンロード完了まで待機
                    while (!mfCancel && !mfEndOfThread) {
                        try {
                            Thread.sleep(10);    //10[ms]
                        } catch (InterruptedException ie) {
                        }
                    }

                    if (nResult == 0) {
                        nResult = errThread;
                    }

                    if ((nResult == 0) && mfCancel) {
                        nResult = 19;
                    }
                }

                //指定パスにダウンロード完了したファイルを移動
                if ((nResult == 0) && (eosItem.getImagePath() != null || isMp4(eosItem))) {
                    // MP4s already in place only go through IPLUtil.deleteGeoTag. JPEGs not from
                    // another camera, or any JPEG when saving without resize, are copied as they
                    // are. Other stills are resized into a temporary file and then written with
                    // EXIF to the final path.
                    setXferProgress(2, inIndex, eosItem);
                    if (nResult == 0) {
                        if (isMp4(eosItem)) {
                            IPLUtil.deleteGeoTag(motoEosItem, dstFilePath);
                            isFailedDeleteGeoTag = IPLUtil.getResult4DeleteGeoTagFailure();
                        } else {
                            // 他社カメラかそうでないかの判定
                            if (isJpeg(eosItem.getItemName()) && (!eosItem.getIsOtherCamera() || mfNoResizeSave)) {
                                dstFilePath = new String(TheApp.createDownloadFilePath(saveToDir.getAbsolutePath(), eosItem, 1));
                                File srcFile = new File(eosItem.getImagePath());
                                File dstFile = new File(dstFilePath);
                                // JPEGの場合、そのままコピーする
                                nResult = copyFile(eosItem, srcFile, dstFile);
                                isFailedDeleteGeoTag = IPLUtil.getResult4DeleteGeoTagFailure();
                            } else {
                                dstFilePath = new String(TheApp.createDownloadFilePath(saveToDir.getAbsolutePath(), eosItem, 0));
                                //保存先ディレクトリーに画像リサイズファイルを出力
                                String readFilePath;
                                // 「一時ファイル」を作成
                                String dstFilePathTmp = dstFilePath.replaceAll(".JPG", "_tmp");
                                // リサイズ
                                nResult = ((TheApp) getApplication()).saveDecodeResizeImage(eosItem, dstFilePathTmp, false);
                                // Any resize failure is reported as 20.
                                if (nResult != 0) {
                                    nResult = 20;
                                }

                                if (nResult == 0) {
                                    readFilePath = eosItem.getImagePath();
                                    File fpDstFilePathTmp = new File(dstFilePathTmp);
                                    // Reads from the temporary file when it exists, otherwise from
                                    // the camera image path.
                                    if (fpDstFilePathTmp.exists()) {
                                        // 一時ファイルが作成されている場合、その「一時ファイル」からEXIFの吐き出しと移動
                                        readFilePath = dstFilePathTmp;
                                    }
                                    // EXIFの書き込み
                                    ((TheApp) getApplication()).writeExifTagWithExifInfo(eosItem, readFilePath, dstFilePath);
                                    // 一時ファイル削除
                                    fpDstFilePathTmp.delete();
                                }
                            }
                        }
                        if (nResult == 0) {
                            //ダウンロード済みフラグを設定。
                            AdditionalItemParameter param;
                            param = ((TheApp) getApplication()).getItemParam(motoEosItem);
                            if (param != null) {
                                param.setDownloadStatus(AdditionalItemParameter.SW_PARAM_ON);
                                ((TheApp) getApplication()).setDownloaded(motoEosItem.getItemID());
                            }
                        }
                        // The path is appended even when the copy failed, so the caller can delete
                        // the partial file.
                        outFilePath.append(dstFilePath);
                    }
                }
                //エラーの場合ファイルは消す
                if (nResult != 0) {
                    // On error only an MP4 destination file is deleted here. Other files are
                    // deleted by the caller through outFilePath.
                    if (isMp4(eosItem)) {
                        if (dstFilePath != null) {
                            String strPath = new String(dstFilePath);
                            File file = new File(strPath);
                            file.delete();
                        }
                    }
                }
                // The camera-side cached image of the source item is dropped after every attempt.
                if (((TheApp) getApplication()).isCameraConnected()) {
                    EOSCore.getInstance().getConnectedCamera().deleteCacheItem(motoEosItem, EOSCamera.EOSDeleteTarget.EOS_DELETE_TARGET_IMAGE);
                }
            }
            //ダウンロード完了通知
            if (nResult == 0) {
                setXferProgress(3, inIndex, eosItem);
                AdditionalItemParameter param = ((TheApp) getApplication()).getItemParam(motoEosItem);
                // On a geotag failure the item stays selected and 101 is returned, so it is not
                // counted as downloaded.
                if (!isFailedDeleteGeoTag) {
                    //正常に終了した場合は選択状態を解除する。
                    param.setSelect(AdditionalItemParameter.SW_PARAM_OFF);
                    m_nDownloadedCount++;
                } else {
                    param.setSelect(AdditionalItemParameter.SW_PARAM_ON);
                    nResult = 101;
                }
            }
            return nResult;
        }

        /**
         * AsyncTaskのダウンロードキャンセル時の処理
         */
        void downloadCancelClickedProcedure() {
            //ダウンローディング・ダイアログのキャンセルボタンが押されたとき
            mfCancel = true;
            // Sets mfCancel, which every wait loop checks, and stops the camera: a running
            // transcode is stopped and marked ended so its thread leaves its loop; otherwise image
            // downloads are cancelled. Group counts are then recomputed, since items already saved
            // were deselected.
            if (((TheApp) getApplication()).isCameraConnected()) {
                //中断処理
                if (isTranscodeObject) {
                    if (mIsTranscodeEnd == false) {
                        EOSCore.getInstance().getConnectedCamera().stopTranscode(maEosItem.get(mItemPos), true, null);
                        mIsTranscodeEnd = true;
                    } else {
                        EOSCore.getInstance().getConnectedCamera().downloadCancelAll(EOSCamera.EOSCancelTarget.EOS_CANCEL_TARGET_IMAGE, true, null);
                    }
                } else {
                    EOSCore.getInstance().getConnectedCamera().downloadCancelAll(EOSCamera.EOSCancelTarget.EOS_CANCEL_TARGET_IMAGE, true, null);
                }

                updateShareGroupListEx();
            }
            // キャンセルした場合、ダイアログを押下不可にして通信待ちを表示
            if (progressDialog != null) {
                // The cancel button is disabled and a wait spinner shown until the task ends.
                Button cancelButton = progressDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                cancelButton.setEnabled(false);
                progressDialog.findViewById(R.id.downloaddlg_wait_progress).setVisibility(View.VISIBLE);
            }
        }

        /**
         * ダイアログの幅を変更
         */
        private void setDownloadDialogLayout() {
            // Stretches the button bar to the dialog's width. setXferProgress calls it after each
            // progress step.
            if (progressDialog != null) {
                Button cancelButton = progressDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                View parent = (View) cancelButton.getParent();
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) parent.getLayoutParams();
                lp.width = LinearLayout.LayoutParams.MATCH_PARENT; //ボタン幅を親の幅に合わせる
                parent.setLayoutParams(lp);
            }
        }
	}

    public class AsyncDeleteOperation extends AsyncTask<Void, Void, String> {

        /**
         * Selected items plus the selected members of marked creative shot groups, gathered in the
         * constructor.
         */
        private List<EOSItem> maEosItem;
        //操作キャンセル通知用変数
        volatile Boolean mfCancel;
        /**
         * mfWaitExecute holds doInBackground until the confirmation dialog is dismissed.
         * mfSelectedExecute records that OK was pressed.
         */
        volatile Boolean mfWaitExecute, mfSelectedExecute;
        private Dialog waitDialog;
        /**
         * Set inside the OK branch of executePostProcessing, so the clean-up of a confirmed delete
         * runs once.
         */
        private volatile boolean isDoneFinishProc = false;   //非同期処理の後始末が完了しているかどうか

        //リサーチ処理用変数
        private String myDebugString;
        private String mstrError = "";

        /**
         * mfCancel starts true and only the OK button clears it, so closing the confirmation any
         * other way deletes nothing.
         */
        public AsyncDeleteOperation() {
            mfAsyncLinkOperation = true;
            maEosItem = new ArrayList<>();

            //キャンセルフラグを初期化
            mfCancel = true;

            mfWaitExecute = true;
            mfSelectedExecute = false;
            myDebugString = "";

            // Without a connected camera the list stays empty, and doInBackground does nothing.
            if (EOSCore.getInstance().getConnectedCamera() == null ||
                    EOSCore.getInstance().getConnectedCamera().isConnected() == false) {
                return;
            }

            if (mListEx != null) {
                List<EOSItem> listEntry;
                for (Map<String, Object> map : mListEx) {
                    listEntry = (List<EOSItem>) map.get("ItemList");

                    if (listEntry != null) {
                        for (EOSItem eosItem : listEntry) {
                            AdditionalItemParameter param;
                            param = ((TheApp) getApplication()).getItemParam(eosItem);

                            if (param != null) {
                                if (param.getSelect() == AdditionalItemParameter.SW_PARAM_ON) {
                                    maEosItem.add(eosItem);
                                }
                            }
                            if (mShareGroupListEx != null) {
                                if (mShareGroupListEx.get(eosItem) != null) {
                                    EOSItemDatabase database = EOSCore.getInstance().getConnectedCamera().getCameraItemDatabase();
                                    List<EOSItem> childrenList = database.getItemListGroup(eosItem.getGroupID());
                                    childrenList.remove(eosItem);
                                    for (int pos = 0; pos < childrenList.size(); ++pos) {
                                        EOSItem childItem = childrenList.get(pos);
                                        param = ((TheApp) getApplication()).getItemParam(childItem);
                                        if (param != null) {
                                            if (param.getSelect() == AdditionalItemParameter.SW_PARAM_ON) {
                                                maEosItem.add(childItem);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * Shown only after OK and only when there are items to delete.
         */
        private void showProgressDialog() {
            if (maEosItem.size() > 0) {
                waitDialog = new Dialog(ThumbViewActivity.this, R.style.NoTitleNoBackDialog);
                waitDialog.setContentView(R.layout.dialog_wait);
                waitDialog.setCancelable(false);
                waitDialog.show();
            }
        }

        /**
         * Locks the camera, shows the confirmation on the UI thread and checks every 500 ms until
         * it is dismissed. Then it deletes each item and every item chained to it through
         * getGroupItem, stops after a failure (24) or a cancel, and unlocks. Returns mstrError,
         * which stays empty.
         */
        @Override
        protected String doInBackground(Void... params) {
            int nResult = 0;

            Thread.currentThread().setPriority(java.lang.Thread.MIN_PRIORITY);

            if (maEosItem.size() > 0) {

                if (((TheApp) getApplication()).isCameraConnected()) {
                    EOSError eosError = EOSCore.getInstance().getConnectedCamera().lock();
                    if (eosError.getErrorID() != EOSError.EOS_ERR_OK) {
                        nResult = 24;
                    } else {
                        mfWaitExecute = true;
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                myShowDialog(ALERT_DIALOG_DELETE, null);
                            }
                        });

                        //実行の選択が終わるまで待つ。
                        while (mfWaitExecute) {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                            }
                        }

                        if (mfSelectedExecute) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showProgressDialog();
                                }
                            });

                        }
                    }
                }
                //アイテムリストを見て、選択フラグの着いているオブジェクトを削除する
                for (int i = 0; (nResult == 0) && (i < maEosItem.size()); i++) {
                    // Also stops when OK was not pressed, because mfCancel is still true then.
                    if (mfCancel == true || isCancelled()) {    //キャンセルチェック
                        mfCancel = true;
                        break;
                    }
                    EOSItem eosItem = maEosItem.get(i);
                    // Follows getGroupItem until it returns null, so each item linked to this one
                    // is deleted as well.
                    while (eosItem != null) {
                        EOSError eosError = EOSCore.getInstance().getConnectedCamera().deleteItem(eosItem, true, null);
                        if (eosError.getErrorID() != EOSError.EOS_ERR_OK) {
                            myDebugString = String.format("Camera delete error(0x%x).", eosError.getErrorID());
                            nResult = 24;
                        }

                        eosItem = eosItem.getGroupItem();
                    }
                }

                if ((nResult == 0) && (mfCancel == false)) {
                    //0.5秒間クールタイム
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException ie) {
                    }
                }

                // Unlocks whenever the camera is still connected, also after a delete error.
                if (((TheApp) getApplication()).isCameraConnected()) {
                    //ロック解除
                    EOSCore.getInstance().getConnectedCamera().unlock(EOSCamera.EOSLockType.EOS_LOCK_TYPE_NOMAL);
                }
            }
            return mstrError;
        }

        @Override
        protected void onCancelled() {
            // Only clears the reference. deinit runs post processing directly.
            mDeleteTask = null;
        }

        @Override
        protected void onPostExecute(String strError) {
            executePostProcessing();
            mDeleteTask = null;
        }

        /**
         * Closes the wait dialog and allows list rebuilds again. After OK it clears all selection,
         * greys the buttons, rebuilds the list from the camera and marks itself done. Unless
         * cancelled it returns to normal mode.
         */
        public void executePostProcessing() {
            if (!isDoneFinishProc) {
                if (waitDialog != null) {
                    //非同期処理の終了（キャンセル含む）を通知
                    waitDialog.dismiss();
                    waitDialog = null;
                }
                mfAsyncLinkOperation = false;

                //削除実行したとき、選択解除を実行
                if (mfSelectedExecute) {
                    ((TheApp) getApplication()).ClearParamSelectAll();
                    mShareGroupListEx.clear();
                    mnShareCount = 0;
                    //ボタンの色を変更 グレー
                    saveButtonParams(R.id.btn_thumb_delete);
                    ((Button) findViewById(R.id.btn_thumb_delete)).setBackgroundResource(R.drawable.rating_btn_red2_non);
                    ((Button) findViewById(R.id.btn_thumb_delete)).setTextColor(Color.rgb(0x5b, 0x5b, 0x5b));
                    restoreButtonParams(R.id.btn_thumb_delete);
                    saveButtonParams(R.id.btn_thumb_download);
                    ((Button) findViewById(R.id.btn_thumb_download)).setBackgroundResource(R.drawable.save_btn_non);
                    ((Button) findViewById(R.id.btn_thumb_download)).setTextColor(Color.rgb(0x5b, 0x5b, 0x5b));
                    restoreButtonParams(R.id.btn_thumb_download);
                    updateListView();
                    updateTitleText4ShareMode();

                    isDoneFinishProc = true;
                }
                if (!mfCancel) {
                    mnShareMode = 0;

                    layoutShareMode();
                }
            }
        }
    }

    //********************************************************************
    //    Class -  ThumbItemView
    //********************************************************************

    /*******************************************************************
     * アイテム表示用View
     *******************************************************************/
    // サムネイルと、その上に重ねるアイコン類を描画するビュー
    class ThumbItemView extends View {
        //ThumbItemEntry
        class ThumbItemEntry {
            /**
             * Index of the item in the group list, or -1 for an empty cell.
             */
            int mnItem;
            /**
             * One of the ITEM_TYPE_ values, or -1 when cleared.
             */
            int mnItemType;
            Bitmap mbmpThumb;
            Boolean mfSupported;
            /**
             * Where the thumbnail was last drawn. onTouchEvent uses it for hit tests, and it is
             * null until the first draw.
             */
            RectF mrcThumb;
            String mstrItemName;
            String mstrItemDate;
            String mstrItemAv;
            String mstrItemTv;
            String mstrItemISO;
            String mstrItemExp;
            String mstrItemRaring;
            String mstrItemFormat;
            String mstrItemMovieTime;
        }

        /**
         * One entry per cell, sized to mnRowItemCount when the view is built. setItem does nothing
         * if the count later differs, and the adapter does not reuse such views.
         */
        ThumbItemEntry[] mThumbItemEntry;

        int mnViewType;                //data type

        /**
         * Values stored in mnItemType. onDraw compares against the literals 1 and 2.
         */
        final int ITEM_TYPE_STILL = 1;
        final int ITEM_TYPE_MOVIE = 2;
        final int ITEM_TYPE_OTHER = 0;

        /**
         * Group of this row, -1 until setItem runs.
         */
        int mnGroup;
        /**
         * Start point of a touch, -1 when no tap is in progress.
         */
        float m_start_px = -1;
        float m_start_py = -1;

        int m_start_item = -1;
        /**
         * Item index captured when the finger lifts, for the posted click.
         */
        int m_click_item = -1;

        //初期化
        public ThumbItemView(Context context) {
            // In the layout editor the view stays empty, because the activity's state is not
            // there.
            super(context);

            // 編集時は何もしない
            if (isInEditMode()) {
                return;
            }

            initial();
        }

        public ThumbItemView(Context context, AttributeSet attrs) {
            super(context, attrs);

            // 編集時は何もしない
            if (isInEditMode()) {
                return;
            }

            initial();
        }

        /**
         * Sizes the cell array from mnRowItemCount at construction time.
         */
        private void initial() {
            mnViewType = 0;
            mnGroup = -1;

            mThumbItemEntry = new ThumbItemEntry[mnRowItemCount];
            for (int i = 0; i < mnRowItemCount; i++) {
                mThumbItemEntry[i] = new ThumbItemEntry();
            }

            clearItem();
        }

        public void clearItem() {
            mnViewType = 0;
            mnGroup = -1;
            // With a row count of 0 there are no cells to clear.
            if (mnRowItemCount != 0) {
                for (int i = 0; i < mnRowItemCount; i++) {
                    mThumbItemEntry[i].mnItem = -1;
                    mThumbItemEntry[i].mfSupported = true;
                    mThumbItemEntry[i].mbmpThumb = null;
                    mThumbItemEntry[i].mrcThumb = null;
                    mThumbItemEntry[i].mnItemType = -1;
                    mThumbItemEntry[i].mstrItemName = "";
                    mThumbItemEntry[i].mstrItemFormat = "";
                    mThumbItemEntry[i].mstrItemDate = "";
                    mThumbItemEntry[i].mstrItemTv = "";
                    mThumbItemEntry[i].mstrItemAv = "";
                    mThumbItemEntry[i].mstrItemISO = "";
                    mThumbItemEntry[i].mstrItemExp = "";
                    mThumbItemEntry[i].mstrItemRaring = "";
                }
            }
        }

        //アイテム設定
        public void setItem(int inGroup, int inItemIndex, int inItemCount) {
            // Takes drawLock so onDraw does not see half-filled cells. Fills cells from
            // inItemIndex for inItemCount items and marks the rest -1, requests missing thumbnails
            // (also those of creative shot members), and copies the display fields. Example: 4 per
            // row, index 8, count 2 gives 8, 9, -1, -1.
            synchronized (drawLock) {

                mnGroup = inGroup;

                if(mThumbItemEntry == null) {
                    return;
                }

                if (mnRowItemCount != mThumbItemEntry.length) {
                    return;
                }

                int i;
                int j;
                for (i = 0; i < mnRowItemCount; i++) {
                    mThumbItemEntry[i].mnItem = i < inItemCount ? inItemIndex + i : -1;
                }

                for (i = 0; i < mnRowItemCount; i++) {
                    EOSItem item = null;
                    int iIndex = mThumbItemEntry[i].mnItem;
                    if (iIndex != -1) {
                        item = getEOSItem(inGroup, iIndex);
                        if (item != null) {
                            requestDownloadThumbnail(item);
                        }
                    }

                    setItemParameter(item, mThumbItemEntry[i]);

                    if ((item != null) && isCreativeShot(item)) {
                        EOSCamera eosCamera = EOSCore.getInstance().getConnectedCamera();
                        EOSItemDatabase db = eosCamera.getCameraItemDatabase();
                        List<EOSItem> memberList = db.getItemListGroup(item.getGroupID());
                        memberList.remove(item);
                        for (j = 0; j < memberList.size(); j++) {
                            EOSItem eosItem = memberList.get(j);
                            requestDownloadThumbnail(eosItem);
                        }
                    }
                }
            }
        }

        /**
         * Asks the camera only when the item is supported and its thumbnail download state is
         * none. The result comes back as a thumbnail download event in handleEvent, and a failure
         * only redraws the list.
         */
        private void requestDownloadThumbnail(final EOSItem item) {
            // 2: 非対応アイテム
            if ((item.getItemSupport() != 2)
                    &&
                    (item.getDownloadStateThumbnail() == EOSItem.DownloadState.EOS_DOWNLOAD_STATE_NONE)){
                if (((TheApp)getApplication()).isCameraConnected()) {

                    EOSCamera eosCamera = EOSCore.getInstance().getConnectedCamera();
                    eosCamera.downloadThumbnail(item, false, new EOSCamera.EOSCompleteOperation() {
                        @Override
                        public void handleComplete(EOSError error) {

                            if (error.getErrorID() != EOSError.EOS_ERR_OK)
                            {
                                if (mThumbListViewAdapter != null) {
                                    mThumbListViewAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    });
                }
            }
        }

        //アイテムパラメータ設定
        private void setItemParameter(EOSItem item, ThumbItemEntry entryBox) {
            // Copies display fields from the item into the cell. A null item leaves the text
            // unchanged but clears the bitmap and marks the cell supported.
            Bitmap bmp = null;
            boolean fSupported = true;

            if (item != null) {
                if (item.getItemSupport() != 2) {
                    fSupported = true;
                } else {
                    fSupported = false;
                }

                if (fSupported) {
                    AdditionalItemParameter iParam = ((TheApp)getApplication()).getItemParam(item);
                    if (iParam != null) {
                        bmp = iParam.getThumb();
                        // With no cached bitmap, the thumbnail file is decoded here on the
                        // registration thread and cached on the parameter.
                        if ((bmp == null) && (item.getThumbnailPath() != null)) {
                            bmp = getItemThumbnail(item, null);
                            if (bmp != null) {
                                iParam.setThumb(bmp);
                            }
                        }
                    }
                }

                //動画時間表示処理
                if (item.getItemType() == EOSItem.ItemType.EOS_ITEM_TYPE_STILL) {
                    entryBox.mstrItemMovieTime = "";
                } else {
                    entryBox.mstrItemMovieTime = item.getMovieDuration();
                    entryBox.mstrItemMovieTime = (entryBox.mstrItemMovieTime == null) ? "" : entryBox.mstrItemMovieTime;
                }

                //種別
                entryBox.mnItemType = (item.getItemType() == EOSItem.ItemType.EOS_ITEM_TYPE_STILL) ? ITEM_TYPE_STILL : ((item.getItemType() == EOSItem.ItemType.EOS_ITEM_TYPE_MOVIE) ? ITEM_TYPE_MOVIE : ITEM_TYPE_OTHER);

                //ファイル名
                String strFileName = item.getItemName();
                // Takes the text before the last dot of the name.
                entryBox.mstrItemName = strFileName.substring(0, strFileName.lastIndexOf('.')); //拡張子を切り捨て

                //ファイルフォーマット
                StringBuffer type = new StringBuffer();
                ((TheApp)getApplication()).getFileTypeDescription(item, type);
                entryBox.mstrItemFormat = new String(type);

                //取り込み日時
        	Date date = item.getShootingTime();
        	if( date != null ) {
        		// 撮影日時は UTC として整形する
        		Calendar calendar = Calendar.getInstance( TimeZone.getTimeZone( "UTC" ));
        		calendar.setTimeInMillis( date.getTime() );
        		
            	SimpleDateFormat sf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        		sf.setTimeZone( calendar.getTimeZone() );
        		
        		String strDate = sf.format( calendar.getTime() );
        		strDate = LocaleUtil.getLocaledCaptureDate( strDate );
            	entryBox.mstrItemDate = strDate;
        	} else {
            	entryBox.mstrItemDate = "";
        	}
                
                //TV値
                entryBox.mstrItemTv = item.getTv();

                //AV値
                entryBox.mstrItemAv = item.getAv();

                //ISO値
                entryBox.mstrItemISO = item.getISO();

                //露出補正値
                entryBox.mstrItemExp = item.getExpComp();

                //評価
                String strRating = "";
                switch (item.getRating()) {
                    case EOS_RATING_VALUE_NONE:
                        strRating = "";
                        break;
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
                }
                entryBox.mstrItemRaring = strRating;

                // Exposure values are blanked for any item that is not a still.
                if (item.getItemType() != EOSItem.ItemType.EOS_ITEM_TYPE_STILL) {
                    entryBox.mstrItemTv = null;
                    entryBox.mstrItemAv = null;
                    entryBox.mstrItemISO = null;
                    entryBox.mstrItemExp = null;
                }
                entryBox.mstrItemName = (entryBox.mstrItemName == null) ? "" : entryBox.mstrItemName;
                entryBox.mstrItemFormat = (entryBox.mstrItemFormat == null) ? "" : entryBox.mstrItemFormat;
                entryBox.mstrItemDate = (entryBox.mstrItemDate == null) ? "" : entryBox.mstrItemDate;
                entryBox.mstrItemTv = (entryBox.mstrItemTv == null) ? "" : entryBox.mstrItemTv;
                // Aperture gets an F prefix; for example 5.6 becomes F5.6.
                entryBox.mstrItemAv = (entryBox.mstrItemAv == null) ? "" : "F" + entryBox.mstrItemAv;
                entryBox.mstrItemISO = (entryBox.mstrItemISO == null) ? "" : entryBox.mstrItemISO;
                entryBox.mstrItemExp = (entryBox.mstrItemExp == null) ? "" : entryBox.mstrItemExp;
                entryBox.mstrItemRaring = (entryBox.mstrItemRaring == null) ? "" : entryBox.mstrItemRaring;
            }
            entryBox.mfSupported = fSupported;
            entryBox.mbmpThumb = bmp;
        }

        //BITMAP描画開始位置取得
        private PointF getStartPoint(Bitmap inBmp, RectF inRect)
        {
            // Returns the top-left point that centres the bitmap in the rect; the offsets are
            // negative when the bitmap is larger. Example: a 100 wide rect and a 60 wide bitmap
            // give left + 20.
            PointF pfStartPt = new PointF();

            float w;
            float h;
            w = ((inRect.right - inRect.left) - inBmp.getWidth()) / 2;
            h = ((inRect.bottom - inRect.top) - inBmp.getHeight()) / 2;

            pfStartPt.x = inRect.left + w;
            pfStartPt.y = inRect.top + h;

            return pfStartPt;
        }

        private RectF getMaxSquerRect(Bitmap inBitmap, RectF inRc)
        {
            // Grows the rect into a square about its centre by widening a tall rect or heightening
            // a wide one. In horizontal layout a portrait or square bitmap always widens by
            // (height - width)/2 per side. Example: 60 by 100 becomes 100 by 100.
            RectF rc = new RectF(inRc);

            float fW = (rc.right - rc.left);
            float fH = (rc.bottom - rc.top);

            if ((mnDispListLayout == 0) &&
                    (inBitmap.getWidth() <= inBitmap.getHeight())) {
            	float blank = (fH - fW)/2;
            	rc.left -= blank;
            	rc.right += blank;
            } else if (fW < fH) {
                float blank = (fH - fW)/2;
                rc.left -= blank;
                rc.right += blank;
            } else if (fW > fH) {
                float blank = (fW - fH)/2;
                rc.top -= blank;
                rc.bottom += blank;
            }
            return rc;
        }

        //回転用マトリクス取得
        private Matrix getCenterRotateMatrix(RectF rect, float rotate) {

            // Rotates about the origin and then shifts by the rect's half size minus half the
            // rotated extent. Example: 90 degrees on 100 by 50 gives half extents -25 and 50, so
            // the shift is (50+25, 25-50) = (75, -25).
            float srcW = rect.right - rect.left;	//回転前幅
        	float srcH = rect.bottom - rect.top;	//回転前高さ

        	float half_dstW;	//回転後幅
        	float half_dstH;	//回転後高さ

        	float base = (srcW / 2);
        	float hei = (srcH / 2);
        	double theta = (rotate / 180) * Math.PI;

        	half_dstW = (float) (srcW * Math.cos(theta) - srcH * Math.sin(theta));
        	half_dstH = (float) (srcW * Math.sin(theta) + srcH * Math.cos(theta));

        	half_dstW /= 2;
        	half_dstH /= 2;

        	Matrix matrix = new Matrix();
    		matrix.postRotate(rotate);//回転

        	matrix.postTranslate(base - half_dstW, hei - half_dstH);//補正

        	return matrix;
        }

        //縮小用マトリクス取得
        private Matrix getCenterScaleMatrix(RectF rect, float ratio) {

            // Scales by ratio, then shifts by the trimmed margin times ratio or ratio squared.
            // Example: width 100 and ratio 0.9 trim 5 per side, shifted by 4.05 with ratio squared
            // or 4.5 with ratio.
            float srcW = rect.right - rect.left;	//幅
            float srcH = rect.bottom - rect.top;	//高さ

            float delW = srcW - (srcW * ratio);
            float delH = srcH - (srcH * ratio);

        	delW /= 2;
            delH /= 2;

        	Matrix matrix = new Matrix();
        	matrix.postScale(ratio, ratio);//縮小

            if (mnDispListLayout == 0) {
                if (srcW > srcH) {
                    matrix.postTranslate(delW * ratio * ratio, delH * ratio * ratio);//補正
                } else {
                    matrix.postTranslate(delW * ratio, delH * ratio);//補正
                }
            } else {
                matrix.postTranslate(delW * ratio * ratio, delH * ratio * ratio);//補正
            }

            return matrix;
        }

        //回転済みBitmap取得(repeatCount > 0 の場合は黒画素を透過にする)
        private Bitmap getRotatedBitmap(RectF baseRect, Bitmap srcBMP, Matrix mtx, int repeatCount) {
        	// Makes an ARGB copy, builds mtx through setDrawSize to fit, shrink and rotate it, and
        	// applies it. For repeatCount above 0 (a group member) it rotates by the multi-angle
        	// entry and turns opaque black pixels transparent. Returns null on any exception or
        	// error, including out of memory.
        	Bitmap dstBMP = null;
        	try{
        		int width = srcBMP.getWidth();				//画像横幅
        		int height = srcBMP.getHeight();			//画像縦幅
	            int[] intArgb = new int[width * height];	//int配列

	            srcBMP.getPixels(intArgb, 0, width, 0, 0, width, height);	//int配列取得

	            RectF resultRect = null;
	            RectF canonRect = null;
            	//マイナス値対策
        		for (int i = 0; i < (width * height); i++) {
        			// Clears the lowest alpha bit of every pixel, so no source pixel equals
        			// 0xFF000000, the value the member pass below makes transparent.
        			intArgb[i] &= 0xFEFFFFFF;
        		}

        		//回転前処理を行う
                Bitmap dstBase = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                dstBase.eraseColor(Color.argb(0x00, 0x00, 0x00, 0x00));
                dstBase.setPixels(intArgb, 0, width, 0, 0, width, height);

                int multiAngle = 0;
	            if (repeatCount > 0) {
	            	// The index is repeatCount minus one, so repeatCount must not exceed the array
	            	// length. drawListViewThumb caps the member count to that length.
	            	multiAngle = mCreativeShotMultiAngle[repeatCount - 1];//マルチアングルインデックスは0開始
	            }

        		setDrawSize(dstBase, mtx, baseRect, resultRect, canonRect, multiAngle);

                dstBMP = Bitmap.createBitmap(dstBase, 0, 0, dstBase.getWidth() - 1, dstBase.getHeight() - 1 , mtx, true);
                if (repeatCount == 0) {
                	return dstBMP;
                }

                width = dstBMP.getWidth();
    	        height = dstBMP.getHeight();
	            intArgb = new  int[width * height];

	            //回転後のBitmapを取得
	            dstBMP.getPixels(intArgb, 0, width, 0, 0, width, height);//int配列取得

	            for(int y = 0; y < height; y++){
	            	for(int x = 0; x < width; x++){
	            		if (intArgb[x + y * width] == 0xFF000000) {
	            			intArgb[x + y * width] = 0x00000000;
	            		}
	                }
	            }

	            dstBase = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

	            //Bitmap生成
                dstBase.eraseColor(Color.argb(0x00, 0x00, 0x00, 0x00));
	            dstBase.setPixels(intArgb, 0, width, 0, 0, width, height);	//int配列設定

	            return dstBase;
        	}catch (Exception e) {
        		e.printStackTrace();
        	} catch (java.lang.Error e) {
				e.printStackTrace();
			}
	    	return null;
        }

        //BITMAP描画用マトリクス設定(拡縮・回転)
        private void setDrawSize(Bitmap srcMap, Matrix mtx, RectF baseRect, RectF resultRect, RectF canonRect, float rotateValue) {

	        // Sets mtx to fit the bitmap centred in baseRect, then shrinks it about its centre
	        // (0.9, or 0.8 for list mode in vertical layout) and rotates it by rotateValue.
	        RectF rctSrc = null;
	        RectF memberRect = null;

	        float srcW = 0;//横幅
	        float srcH = 0;//高さ

	        if (srcMap != null) {
		        srcW = (float)srcMap.getWidth();
		        srcH = (float)srcMap.getHeight();

		        rctSrc     = new RectF(0, 0, srcW, srcH);
		        memberRect = new RectF(baseRect);
	
	        	mtx.setRectToRect(rctSrc, memberRect, Matrix.ScaleToFit.CENTER);

		        mtx.mapRect(rctSrc);

		        if (mnDispListType == 0) {
		        	if (mnDispListLayout == 0) {
			           	mtx.setConcat(mtx, getCenterScaleMatrix(rctSrc, 0.9f)); //縮小
		        	} else {
		        		mtx.setConcat(mtx, getCenterScaleMatrix(rctSrc, 0.8f)); //縮小
		        	}
		        } else {
		           	mtx.setConcat(mtx, getCenterScaleMatrix(rctSrc, 0.9f)); //縮小
		        }

		        mtx.setConcat(mtx, getCenterRotateMatrix(rctSrc, rotateValue));//回転
	        }
        }
        private void drawListViewThumb(Canvas canvas, RectF rectIO, EOSItem eosItem, Bitmap bmpThumb, boolean isSupportedItem, String strItemMovieTime, int parentIndex) {
            // Draws one cell: the thumbnail scaled into rectIO (a question mark for unsupported
            // items), a shadow for unselected supported items, or for a creative shot the rotated
            // member stack under a shrunken parent. Then it adds the icons, selection marks and
            // the refusal mark. Outside the creative shot branch, rectIO is set to the drawn
            // thumbnail rect.
            AdditionalItemParameter param = ((TheApp) getApplication()).getItemParam(eosItem);
            if (param != null) {

                RectF rectP = null;
                RectF rectF = null;
                Matrix matrix = new Matrix();
                if (!isSupportedItem) {
                    // 再生できない時はDLなしでもアイコンを表示する。
                    bmpThumb = mbmpQuestion;
                }
                if (bmpThumb != null) {
                    rectP = new RectF(0, 0, bmpThumb.getWidth(), bmpThumb.getHeight());
                    rectF = new RectF(rectIO);
                    Matrix.ScaleToFit stf = Matrix.ScaleToFit.CENTER;
                    if (!isCreativeShot(eosItem)) {
                        if (mnDispListType == 0) {
                            // Example: 300 by 200 gives 600/600 = 1, so on a phone in horizontal
                            // list layout a 3:2 landscape thumbnail fills the whole cell.
                            float aspect = (bmpThumb.getWidth() * 2.0f) / (bmpThumb.getHeight() * 3.0f);
                            if (! MyUtilLib.isTabletDevice()) {
                                // スマホ(リスト表示&横並び)の場合はアスペクト比が2:3(0.98 < aspect < 1.02)の場合にFillで領域を満たす
                                if ((mnDispListLayout == 0) && (0.98 < aspect) && (aspect < 1.02)) {
                                    stf = Matrix.ScaleToFit.FILL;
                                } else {
                                    stf = Matrix.ScaleToFit.CENTER;
                                }
                            } else {
                                stf = Matrix.ScaleToFit.CENTER;
                            }
                        }
                    }
                    matrix.setRectToRect(rectP, rectF, stf);
                    matrix.mapRect(rectP);
                    rectIO.set(rectP);
                }
                if (rectP != null && rectF != null) {
                    Matrix baseMatrix = new Matrix();
                    baseMatrix.set(matrix);

                    // 再生可能なら影を表示
                    if (isCreativeShot(eosItem) || !isSupportedItem) {
                        // クリエイティブショットは影なし

                    } else if (param.getSelect() == AdditionalItemParameter.SW_PARAM_ON) {
                        // 選択されている場合は影なし

                    } else {
                        // The shadow is an outer blur of a white rect the size of the thumbnail,
                        // drawn in near-black and offset by the blur radius.
                        float shadowRadious = MyUtilLib.scrDPI(2.0f);
                        // shadowRadious : 影のボケ量を指定する(0に近いほどボケ量が少ない)
                        BlurMaskFilter bmf = new BlurMaskFilter(shadowRadious, BlurMaskFilter.Blur.OUTER);
                        Paint shadowPaint = new Paint();
                        shadowPaint.setMaskFilter(bmf);

                        int shadowWidth = (int)(rectP.right - rectP.left);
                        int shadowHeight = (int)(rectP.bottom - rectP.top);

                        Bitmap shadowBmp= Bitmap.createBitmap(shadowWidth, shadowHeight, Bitmap.Config.ARGB_8888);
                        Canvas shadowCv = new Canvas(shadowBmp);
                        shadowCv.drawColor(Color.WHITE);
                        Bitmap shadowAlphaBmp = shadowBmp.extractAlpha(shadowPaint, null);

                        // 影の色を指定する
                        Paint shadowColorPaint = new Paint();
                        shadowColorPaint.setARGB(255, 16, 16, 16);

                        canvas.drawBitmap(shadowAlphaBmp, rectP.left - shadowRadious, rectP.top - shadowRadious, shadowColorPaint);


                    }
                    // ParamのgroupIDからリストを取得し自分自身を除いた数をカウントする
                    if (isCreativeShot(eosItem)) {
                        if (eosItem != null) {
                            if (isCreativeShot(eosItem)) {
                                // 子一覧取得
                                // 向きを取得して下の処理で並び順を判断して縦と横を合成する

                                Configuration config = getResources().getConfiguration();
                                EOSCamera ec = EOSCore.getInstance().getConnectedCamera();
                                EOSItemDatabase itemDB = ec.getCameraItemDatabase();
                                List<EOSItem> childrenList = itemDB.getItemListGroup(eosItem.getGroupID());
                                childrenList.remove(eosItem);
                                int nChildDrawCount = childrenList.size();
                                // At most as many members as there are angles are drawn.
                                if (nChildDrawCount > mCreativeShotMultiAngle.length) {
                                    nChildDrawCount = mCreativeShotMultiAngle.length;
                                }
                                Paint chidrenPaint = new Paint(m_creativePaint);
                                if (mShareGroupListEx.containsKey(eosItem)) {
                                    // Members of a group that has a selection count are drawn
                                    // lighter by adding grey.
                                    chidrenPaint.setColorFilter(new LightingColorFilter(0xFFFFFF, 0xFF888888));
                                }
                                chidrenPaint.setDither(true);

                                // Drawn from the last member to the first, so the first member
                                // ends up on top.
                                for (int pos = nChildDrawCount; pos > 0; pos--) {
                                    EOSItem eosMemberItem = childrenList.get(pos-1);
                                    if (eosMemberItem != null) {
                                        if (eosMemberItem.getThumbnailPath() != null) {
                                            // アイテムごとのパラメータを取得
                                            AdditionalItemParameter chidrenParam = ((TheApp) getApplication()).getItemParam(eosMemberItem);
                                            Matrix mtx = null;
                                            Bitmap child = null;
                                            int idx = -1;

                                            // Each orientation, list type and layout keeps its own
                                            // cached bitmap, matrix and cell index on the member's
                                            // parameter.
                                            if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                                                // 縦向き/リスト表示/グリッド表示
                                                if (mnDispListType == 0) {
                                                    if (mnDispListLayout == 0) {
                                                        mtx = chidrenParam.getCreativePotraitListHorizontalMtx();
                                                        child = chidrenParam.getCreativePotraitListHorizontalBmp();
                                                    } else {
                                                        mtx = chidrenParam.getCreativePotraitListMtx();
                                                        child = chidrenParam.getCreativePotraitListBmp();
                                                    }
                                                    idx = chidrenParam.getCreativePotraitListParentIndex();
                                                } else {
                                                    if (mnDispListLayout == 0) {
                                                        mtx = chidrenParam.getCreativePotraitGridHorizontalMtx();
                                                        child = chidrenParam.getCreativePotraitGridHorizontalBmp();
                                                    } else {
                                                        mtx = chidrenParam.getCreativePotraitGridMtx();
                                                        child = chidrenParam.getCreativePotraitGridBmp();
                                                    }
                                                    idx = chidrenParam.getCreativePotraitGridParentIndex();
                                                }
                                            } else {
                                                // 横向き
                                                if (mnDispListType == 0) {
                                                    mtx = chidrenParam.getCreativeLandscapeListMtx();
                                                    child = chidrenParam.getCreativeLandscapeListBmp();
                                                    idx = chidrenParam.getCreativeLandscapeListParentIndex();
                                                } else {
                                                    mtx = chidrenParam.getCreativeLandscapeGridMtx();
                                                    child = chidrenParam.getCreativeLandscapeGridBmp();
                                                    idx = chidrenParam.getCreativeLandscapeGridParentIndex();
                                                }
                                            }
                                            // 共通の親indexかつ保持パラメータ以前のの場合は描画パラメータを利用
                                            if ((parentIndex == idx) && (chidrenParam.getCreativePos() == pos) && child != null && mtx != null) {
                                                RectF maxRect = getMaxSquerRect(child, rectIO);
                                                PointF point = getStartPoint(child, maxRect);
                                                canvas.drawBitmap(child, point.x, point.y, chidrenPaint);
                                            } else {
                                                BitmapFactory.Options options = new BitmapFactory.Options();
                                                // 割合で縮小する場合は "true" を指定
                                                options.inJustDecodeBounds = false;
                                                // options.inSampleSize : 縮小割合
                                                options.inSampleSize = 1;
                                                Bitmap childBmp = BitmapFactory.decodeFile(eosMemberItem.getThumbnailPath(), options);
                                                Bitmap creativeBmp = getItemThumbnail(eosMemberItem, childBmp);
                                                Matrix creativeMtx = new Matrix(baseMatrix);
                                                if (creativeBmp != null && creativeMtx != null) {
                                                    if (chidrenParam.getBmpChild() == null) {
                                                        chidrenParam.setBmpChild(creativeBmp);
                                                    }
                                                    RectF maxRect = getMaxSquerRect(creativeBmp, rectIO);
                                                    Bitmap rotateBmp = getRotatedBitmap(maxRect, creativeBmp, creativeMtx, pos);

                                                    chidrenParam.setCreativePos(pos);
                                                    if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                                                        // 縦向き/リスト表示/グリッド表示
                                                        if (mnDispListType == 0) {
                                                            if (mnDispListLayout == 0) {
                                                                chidrenParam.setCreativePotraitListHorizontalMtx(creativeMtx);
                                                                chidrenParam.setCreativePotraitListHorizontalBmp(rotateBmp);
                                                            } else {
                                                                chidrenParam.setCreativePotraitListMtx(creativeMtx);
                                                                chidrenParam.setCreativePotraitListBmp(rotateBmp);
                                                            }
                                                            chidrenParam.setCreativePotraitListParentIndex(parentIndex);
                                                        } else {
                                                            if (mnDispListLayout == 0) {
                                                                chidrenParam.setCreativePotraitGridHorizontalMtx(creativeMtx);
                                                                chidrenParam.setCreativePotraitGridHorizontalBmp(rotateBmp);
                                                            } else {
                                                                chidrenParam.setCreativePotraitGridMtx(creativeMtx);
                                                                chidrenParam.setCreativePotraitGridBmp(rotateBmp);
                                                            }
                                                            chidrenParam.setCreativePotraitGridParentIndex(parentIndex);
                                                        }
                                                    } else {
                                                        // 横向き
                                                        if (mnDispListType == 0) {
                                                            chidrenParam.setCreativeLandscapeListMtx(creativeMtx);
                                                            chidrenParam.setCreativeLandscapeListBmp(rotateBmp);
                                                            chidrenParam.setCreativeLandscapeListParentIndex(parentIndex);
                                                        } else {
                                                            chidrenParam.setCreativeLandscapeGridMtx(creativeMtx);
                                                            chidrenParam.setCreativeLandscapeGridBmp(rotateBmp);
                                                            chidrenParam.setCreativeLandscapeGridParentIndex(parentIndex);
                                                        }
                                                    }

                                                    PointF point = getStartPoint(rotateBmp, maxRect);
                                                    canvas.drawBitmap(rotateBmp, point.x, point.y, chidrenPaint);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // The parent is shrunk like the members and drawn centred on top of them.
                        if (mnDispListType == 0) {
                            if (mnDispListLayout == 0) {
                                matrix.setConcat(matrix, getCenterScaleMatrix(rectP, 0.9f));
                            } else {
                                matrix.setConcat(matrix, getCenterScaleMatrix(rectP, 0.80f));
                            }
                        } else {
                            matrix.setConcat(matrix, getCenterScaleMatrix(rectP, 0.9f));
                        }
                        // 親は中央のポジションから描画
                        RectF maxRect = getMaxSquerRect(bmpThumb, rectIO);
                        Bitmap rotateBmp = getRotatedBitmap(maxRect, bmpThumb, matrix, 0);
                        PointF point = getStartPoint(rotateBmp, maxRect);
                        canvas.drawBitmap(rotateBmp, point.x, point.y, null);

                        rectIO = new RectF(
                                point.x, point.y,
                                point.x + rotateBmp.getWidth(), point.y + rotateBmp.getHeight()
                        );

                    } else {
                        canvas.drawBitmap(bmpThumb, matrix, null);
                    }

                }

                // Overlays are always drawn in list mode. In grid mode they are drawn only when
                // there is a bitmap or the item is unsupported.
                if (mnDispListType == 0 || bmpThumb != null || !isSupportedItem) {

                    // Copied before any icon is drawn, so the white wash and the line cover the
                    // whole thumbnail.
                    RectF fillFrameRect = new RectF(rectIO);

                    Bitmap fomatIcon = null;
                    if (eosItem.getGps() != null) {
                        canvas.drawBitmap(mBmpGPS,(rectIO.left) + m_padding, (rectIO.top) + m_padding, null);
                    }

                    if (eosItem.getItemType() == EOSItem.ItemType.EOS_ITEM_TYPE_STILL) {
                        if (isRaw(eosItem.getItemName()) || isCrw(eosItem.getItemName())) {
                            fomatIcon = BitmapFactory.decodeResource(getResources(), R.drawable.item_raw);
                            canvas.drawBitmap(fomatIcon,(rectIO.left)+m_padding, (rectIO.bottom)-fomatIcon.getHeight()-m_padding, null);
                        }

                    } else if (eosItem.getItemType() == EOSItem.ItemType.EOS_ITEM_TYPE_MOVIE) {
                        int nOffsetY = m_padding;
                        // mov / mp4 / avi
                        if (isMp4(eosItem)) {
                            fomatIcon = BitmapFactory.decodeResource(getResources(), R.drawable.item_movie_mp4);
                        } else if (isMov(eosItem)) {
                            fomatIcon = BitmapFactory.decodeResource(getResources(), R.drawable.item_movie_mov);
                        } else {
                            fomatIcon = BitmapFactory.decodeResource(getResources(), R.drawable.item_movie_avi);
                        }
                        nOffsetY += fomatIcon.getHeight();
                        canvas.drawBitmap(fomatIcon,(rectIO.left)+m_padding, (rectIO.bottom)-nOffsetY, null);

                        if (bmpThumb != null && (isMp4(eosItem) || isMov(eosItem)) ) {

                            int resolution = EOSItemUtil.getNormalizeMovieImageQuality(eosItem);

                            // The normalised quality value from EOSItemUtil picks the resolution
                            // badge. A value not listed draws no badge.
                            if(resolution == -2130706433) {
                                mbmpResolution = BitmapFactory.decodeResource(getResources(), R.drawable.item_vga);
                            } else if (resolution == -2113929217) {
                                mbmpResolution = BitmapFactory.decodeResource(getResources(), R.drawable.item_qvga);
                            } else if (resolution == -1979711489) {
                                mbmpResolution = BitmapFactory.decodeResource(getResources(), R.drawable.item_hd);
                            } else if (resolution == -1895825409) {
                                mbmpResolution = BitmapFactory.decodeResource(getResources(), R.drawable.item_fullhd);
                            } else if (resolution == -1879048193) {
                                mbmpResolution = BitmapFactory.decodeResource(getResources(), R.drawable.detail_image_4k);
                            } else {
                                mbmpResolution = null;
                            }

                            if (mbmpResolution != null) {
                                nOffsetY += m_padding;
                                nOffsetY += mbmpResolution.getHeight();
                                canvas.drawBitmap(mbmpResolution,(rectIO.left)+m_padding, (rectIO.bottom)-nOffsetY, null);
                                if (ER4CC.isDEBUG()) {
                                    ER4CC.setOpt_debugLog(true, -257);
                                    //---------------
                                    StringBuilder strLog = new StringBuilder();
                                    strLog.append(String.format("[%s]bottom=%3f, bmpH=%2d, padd=%d", eosItem.getItemName(), rectIO.bottom, mbmpResolution.getHeight(), m_padding));
                                    ER4CC.putLogCat( (strLog.toString()) );
                                }
                            }
                        }

                        // The duration is drawn only in grid mode, and not on phones in horizontal
                        // layout when the cell is no wider than it is tall.
                        if (mnDispListType == 1) {
                            boolean isDrawText = true;
                            if((!MyUtilLib.isTabletDevice()) && (mnDispListLayout == 0) && (rectIO.width() <= rectIO.height())){
                                isDrawText = false;
                            }
                            Paint paintText = m_captureTimeTextPaint;
                            float px = (rectIO.right)-m_padding;
                            float py = (rectIO.bottom)-m_padding;

                            if( isDrawText && strItemMovieTime != null ){
                                // 文字列の表示位置
                                canvas.drawText(strItemMovieTime, px, py, paintText );
                            }
                        }
                    }
                    if (param.getDownloadStatus() == AdditionalItemParameter.SW_PARAM_ON) {
                        canvas.drawBitmap(mbmpDownload, (rectIO.right - mbmpDownload.getWidth())-m_padding, rectIO.top + m_padding, null);
                    }

                    // A group with selected members gets a white wash, a number badge and the
                    // count. Otherwise a selected item gets the wash and a check mark.
                    if (mShareGroupListEx.containsKey(eosItem)) {
                        Paint paintBox = new Paint();
                        paintBox.setStyle(Paint.Style.FILL);
                        paintBox.setColor(Color.argb(0x80,0xff,0xff,0xff));
                        // 下地に白
                        canvas.drawRect(fillFrameRect, paintBox);

                        canvas.drawBitmap(mbmpNumber, (rectIO.right - mbmpNumber.getWidth())-m_padding, (rectIO.bottom - mbmpNumber.getHeight())-m_padding, null);

                        // 数字
                        String strCount = String.valueOf(mShareGroupListEx.get(eosItem));
                        Paint paintText = new Paint();
                        paintText.setAntiAlias(true);
                        paintText.setTextSize( MyUtilLib.scrDPI(14) );
                        paintText.setColor(Color.WHITE);
                        paintText.setTextAlign(Paint.Align.CENTER);
                        // The count is centred at 57 percent of the badge width from the right
                        // edge and 42 percent of its height from the bottom.
                        canvas.drawText(strCount, rectIO.right - (mbmpNumber.getWidth() * 0.57f), rectIO.bottom - (mbmpNumber.getHeight() * 0.42f), paintText);

                    } else if (param.getSelect() == AdditionalItemParameter.SW_PARAM_ON) {
                        Paint paintBox = new Paint();
                        paintBox.setStyle(Paint.Style.FILL);
                        paintBox.setColor(Color.argb(0x80,0xff,0xff,0xff));
                        // 下地に白
                        canvas.drawRect(fillFrameRect, paintBox);

                        // マーク表示
                        canvas.drawBitmap(mbmpCheck, (rectIO.right - mbmpCheck.getWidth())-m_padding, (rectIO.bottom - mbmpCheck.getHeight())-m_padding, null);

                    }

                    EOSCamera eosCamera = EOSCore.getInstance().getConnectedCamera();
                    boolean isSupportRawSave = false;
                    if (eosCamera != null) {
                        isSupportRawSave = eosCamera.getIsSupportRawSave();
                    } else {
                        if (DEBUG) {
                            Log.w(TAG, "isSupportRawSave 取得時 [ eosCamera == null ]");
                        }
                    }
                    StringBuffer  dispFileType = new StringBuffer();
                    ((TheApp) getApplication()).getFileTypeDescription(eosItem, dispFileType);
                    String fileExtension = new String(dispFileType);

                    // 共有モードで扱えないファイルかどうかを判定する
                    boolean isEnableItem;
                    // Refused cells: in delete mode a supported, write-protected item; in save
                    // mode movies other than MP4, CRW, and CR2 when the camera cannot save RAW.
                    // Creative shots never get the refusal mark.
                    if ((mnShareMode == 1) && isSupportedItem && eosItem.getIsWriteProtect()) {
                        isEnableItem = false;
                    } else if ((mnShareMode == 2) && (eosItem.getItemType() == EOSItem.ItemType.EOS_ITEM_TYPE_MOVIE) && !(isMp4(eosItem))) {
                        isEnableItem = false;
                    } else if ((mnShareMode == 2) && (fileExtension.equalsIgnoreCase("CRW"))) {
                        isEnableItem = false;
                    } else if ((mnShareMode == 2) && isRaw(eosItem.getItemName()) && (false == isSupportRawSave) ) {
                        isEnableItem = false;
                    } else {
                        isEnableItem = true;
                    }
                    // クリエイティブショットで判定がNGの場合は表示しない
                    if (isEnableItem || isCreativeShot(eosItem)) {
                    } else {
                        // 指定の際表示 ＆ クリア
                        Paint paintBox = new Paint();
                        paintBox.setStyle(Paint.Style.FILL);
                        paintBox.setColor(Color.argb(0x80,0xff,0xff,0xff));

                        // 下地に白
                        canvas.drawRect(fillFrameRect, paintBox);

                        // 禁止マークを追加
                        Paint paintLine = new Paint();
                        paintLine.setAntiAlias(true);
                        paintLine.setStyle(Paint.Style.STROKE);
                        paintLine.setStrokeWidth(2);
                        paintLine.setColor(Color.BLACK);

                        canvas.drawLine(fillFrameRect.left, fillFrameRect.top, fillFrameRect.right, fillFrameRect.bottom, paintLine);

                    }
                }
            }
        }
        private float getYoffset(int lineCount, Paint.FontMetrics fontMetrics)
       {
           // Converts a dp line offset to pixels and subtracts the font ascent, which is negative,
           // so the result is a text baseline. With null metrics it is a plain top for bitmaps.
           float yoffset = 0;
               yoffset = MyUtilLib.scrDPI(lineCount);
               if (fontMetrics != null) {
                   yoffset = yoffset - fontMetrics.ascent;
               }
           return yoffset;
       }

        @SuppressLint("DrawAllocation")
        @Override
        public void onDraw(Canvas canvas)
        {
            // Under drawLock, so the layout values and cell data written by setItem and
            // setMultiViewLayoutParams are read together.
            synchronized (drawLock)
            {
                final int nWidth = getWidth();
                final int nHeight = getHeight();

                // List mode puts a thumbnail on the left of each cell with text to its right. Grid
                // mode draws thumbnails only.
                if (mnDispListType == 0)
                {
                    EOSCamera eosCamera = EOSCore.getInstance().getConnectedCamera();

                    for (int ii = 0; ii < mThumbItemEntry.length; ii++)
                    {
                        int nIndex = mThumbItemEntry[ii].mnItem;
                        if (nIndex != -1)
                        {
                            // Cell left edge = edge + (item size + spacer) * index. Example: edge
                            // 10, size 300, spacer 20 gives 10, 330 and 650.
                            int m_item_xoffset = mnEdgeOffset + (mnItemSize + mnSpacerOffset) * ii;

                            int nInfoLeftOrigin = m_item_xoffset + mnListThumbnailSize + (mnListLeftSpacer * 2);

                            // On tablets the exposure and rating lines move down by 17.
                            int tabletOffset = (MyUtilLib.isTabletDevice() == true) ? 17 : 0;

                            //  canvas for Text
                            Paint paintText = new Paint();
                            paintText.setAntiAlias(true);	//  アンチエイリアス
                            paintText.setTextSize(MyUtilLib.scrDPI(14));
                            paintText.setColor(Color.WHITE);
                            paintText.setTextAlign(Paint.Align.LEFT);
                            Paint.FontMetrics fontMetrics = paintText.getFontMetrics();

                            paintText.setTypeface(Typeface.DEFAULT_BOLD);
                            canvas.drawText(mThumbItemEntry[ii].mstrItemName, nInfoLeftOrigin, getYoffset(10, fontMetrics), paintText);
                            canvas.drawText(mThumbItemEntry[ii].mstrItemFormat, nInfoLeftOrigin + MyUtilLib.scrDPI(80), getYoffset(10, fontMetrics), paintText);

                            paintText.setTypeface(Typeface.DEFAULT);
                            paintText.setTextSize(MyUtilLib.scrDPI(14));
                            canvas.drawText(mThumbItemEntry[ii].mstrItemDate, nInfoLeftOrigin, getYoffset(27, fontMetrics), paintText);

                            paintText.setTextSize(MyUtilLib.scrDPI(14));
                            if (mThumbItemEntry[ii].mnItemType == 1)
                            {
                                // only supported item
                                if (mThumbItemEntry[ii].mfSupported)
                                {
                                    canvas.drawText(mThumbItemEntry[ii].mstrItemTv, nInfoLeftOrigin, getYoffset(tabletOffset + 44, fontMetrics), paintText);
                                    canvas.drawText(mThumbItemEntry[ii].mstrItemAv, nInfoLeftOrigin + MyUtilLib.scrDPI(88), getYoffset(tabletOffset + 44, fontMetrics), paintText);

                                    canvas.drawBitmap(mbmpPictInfoISO, nInfoLeftOrigin, getYoffset(tabletOffset + 62, null), null);
                                    canvas.drawText(mThumbItemEntry[ii].mstrItemISO, nInfoLeftOrigin + MyUtilLib.scrDPI(24), getYoffset(tabletOffset + 64, fontMetrics), paintText);

                                    canvas.drawBitmap(mbmpPictInfoExposure, nInfoLeftOrigin + MyUtilLib.scrDPI(84), getYoffset(tabletOffset + 62, null), null);
                                    canvas.drawText(mThumbItemEntry[ii].mstrItemExp, nInfoLeftOrigin + MyUtilLib.scrDPI(108), getYoffset(tabletOffset + 64, fontMetrics), paintText);
                                }
                            }
                            else if (mThumbItemEntry[ii].mnItemType == 2)
                            {
                                canvas.drawText(mThumbItemEntry[ii].mstrItemMovieTime, nInfoLeftOrigin, getYoffset(tabletOffset + 44, fontMetrics), paintText);
                            }
                            if ((eosCamera != null) && (eosCamera.getIsSupportSetRating()))
                            {
                                paintText.setTextSize(MyUtilLib.scrDPI(14));
                                canvas.drawText(mThumbItemEntry[ii].mstrItemRaring, nInfoLeftOrigin, getYoffset(tabletOffset + 82, fontMetrics), paintText);
                            }

                            {
                                int nListThumbnailHeight = mnListThumbnailSize;
                                if ((MyUtilLib.isTabletDevice() == false) &&
                                        (mnDispListLayout == 0))
                                {
                                    // Phones in horizontal layout use a 3:2 thumbnail height; for
                                    // example 150 becomes 100.
                                    nListThumbnailHeight = mnListThumbnailSize * 2 / 3;
                                }

                                int nWi = mnListThumbnailSize + mnListLeftSpacer;
                                int nHi = nListThumbnailHeight + mnListTopSpacer;
                                int thumb_x_offset = mnEdgeOffset + (mnItemSize + mnSpacerOffset) * ii;
                                Rect rc = new Rect(mnListLeftSpacer + thumb_x_offset, mnListTopSpacer, thumb_x_offset + nWi, nHi);

                                boolean isSupportedItem = mThumbItemEntry[ii].mfSupported;
                                Bitmap bmpThumb = mThumbItemEntry[ii].mbmpThumb;
                                EOSItem itemEntry = getEOSItem(mnGroup, mThumbItemEntry[ii].mnItem);
                                if (itemEntry != null)
                                {
                                    mThumbItemEntry[ii].mrcThumb = new RectF(rc);
                                    drawListViewThumb(canvas, mThumbItemEntry[ii].mrcThumb, itemEntry, bmpThumb, isSupportedItem, mThumbItemEntry[ii].mstrItemMovieTime, ii);
                                }
                            }
                        }
                    }

                    // bottom line
                    //  line for Item
                    Paint paintLine = new Paint();
                    paintLine.setStyle(Paint.Style.STROKE);
                    paintLine.setStrokeWidth(1);
                    //  線を指定
                    paintLine.setColor(Color.rgb(0x4d, 0x4d, 0x4d));

                    // Separator line one pixel above the bottom edge.
                    canvas.drawLine(0, nHeight - 2 + 1, nWidth, nHeight - 2 + 1, paintLine);
                }
                else if (mnDispListType == 1)
                {
                    int nSpace = mnEdgeOffset;
                    int nSpace2 = mnSpacerOffset;
                    int nSpace3 = mnSpacerOffset;
                    int nItemHeight = mnItemSize;
                    if ((MyUtilLib.isTabletDevice() == false) &&
                            (mnDispListLayout == 0))
                    {
                        nItemHeight = mnItemSize * 2 / 3;
                    }
                    for (int ii = 0; ii < mThumbItemEntry.length; ii++)
                    {
                        int nIndex = mThumbItemEntry[ii].mnItem;
                        if (nIndex != -1)
                        {
                            Rect rc = new Rect(0, 0, mnItemSize, nItemHeight);
                            // Grid cell left edge = edge + spacer + (size + 2 * spacer) * index,
                            // top = spacer. Example: edge 4, spacer 6, size 200 gives 10, 222 and
                            // 434.
                            rc.offset(nSpace + nSpace2 + ((mnItemSize + nSpace2 * 2) * ii), nSpace3);
                            boolean isSupportedItem = mThumbItemEntry[ii].mfSupported;
                            Bitmap bmpThumb = mThumbItemEntry[ii].mbmpThumb;

                            EOSItem itemEntry = getEOSItem(mnGroup, nIndex);
                            if (itemEntry != null)
                            {
                                RectF rectIO = new RectF(rc);
                                drawListViewThumb(canvas, rectIO, itemEntry, bmpThumb, isSupportedItem, mThumbItemEntry[ii].mstrItemMovieTime, ii);

                                mThumbItemEntry[ii].mrcThumb = rectIO;
                            }
                        }
                    }
                }
            }
        }

        @Override
        public boolean performClick()
        {
            // Always reports the click as handled. The real item click is posted from
            // onTouchEvent.
            super.performClick();
            return true;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event)
        {
            // A tap is a press inside a cell, with 12 px of horizontal and 4 px of vertical slack,
            // and a release within 16 by 8 scaled units of the start. The click is posted to
            // clickedItem, and moving farther cancels it.
            float px = event.getX();
            float py = event.getY();
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                {
                    m_start_item = -1;
                    m_start_px = m_start_py = -1.0f;
                    for(int ii = 0 ; ii < mnRowItemCount ; ii++)
                    {
                        int iIndex = mThumbItemEntry[ii].mnItem;
                        if(iIndex != -1)
                        {
                            RectF rcThumb = mThumbItemEntry[ii].mrcThumb;
                            if(rcThumb != null)
                            {
                                if(mnDispListType == 1)
                                {
                                    if(((rcThumb.left-12.0f <= px) && (px < rcThumb.right+12.0f)) &&
                                        ((rcThumb.top-4.0f <= py) && (py < rcThumb.bottom+4.0f)))
                                    {
                                        m_start_item = ii;
                                        m_start_px = px;
                                        m_start_py = py;
                                    }
                                }
                                else 
                                {
                                    boolean isRightCheck = true;
                                    
                                    if(mnRowItemCount > 1)
                                    {
                                        // In list mode with several cells, the hit area reaches
                                        // the next cell, so the text beside a thumbnail also
                                        // counts.
                                        isRightCheck = (px < (rcThumb.left+mnItemSize+mnSpacerOffset)) ? true : false;
                                    }

                                    if(((rcThumb.left-12.0f <= px) && isRightCheck) &&
                                        ((rcThumb.top-4.0f <= py) && (py < rcThumb.bottom+4.0f)))
                                    {
                                        m_start_item = ii;
                                        m_start_px = px;
                                        m_start_py = py;
                                    }
                                }
                            }
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    {
                    if((m_start_item != -1))
                    {
                        if((Math.abs(px-m_start_px) < MyUtilLib.scrDPI(16)) &&
                            (Math.abs(py-m_start_py) < MyUtilLib.scrDPI(8)))
                        {
                            // The item index is captured now, because the registration thread may
                            // fill the row again before the post runs.
                            m_click_item = mThumbItemEntry[m_start_item].mnItem;
                            mHandler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    clickedItem(ThumbItemView.this, mnGroup, m_click_item);
                                }
                            });
                        }
                        m_start_item = -1;
                        m_start_px = m_start_py = -1.0f;
                    }
                    performClick();
                    break;
                }
                case MotionEvent.ACTION_MOVE:
                {
                    if(m_start_item != -1)
                    {
                        if((Math.abs(px-m_start_px) >= MyUtilLib.scrDPI(16)) ||
                           (Math.abs(py-m_start_py) >= MyUtilLib.scrDPI(8)))
                        {
                            m_start_item = -1;
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_CANCEL:
                {
                    m_start_item = -1;
                    break;
                }
                default:
                    break;
            }
            // Returns true for every event, so this view keeps receiving the rest of the gesture.
            return true;
        }
    }

    private static class ThumbViewHolder
    {
        /**
         * Settings a row was built with. The adapter builds a new row when any of them differ from
         * the current ones.
         */
        int mnViewType;
        int mnViewLayout;
        int mnViewHeight;
        int mnRowCount;
    }

    public class ThumbListViewAdapter extends BaseExpandableListAdapter implements EOSEventListener, Runnable
    {
        /**
         * Holds no data of its own. Every count and view comes from the activity's fields.
         */
        public ThumbListViewAdapter(Activity activity)
        {
        }

        @Override
        public boolean hasStableIds()
        {
            return false;
        }

        @Override
        public int getGroupCount()
        {
            int nReturn;
            if (mListEx == null)
                nReturn = 0;
            else
                nReturn = mListEx.size();
            return nReturn;
        }

        @Override
        public long getGroupId(int groupPosition)
        {
            return (long)groupPosition;
        }

        @Override
        public Object getGroup(int groupPosition)
        {
            // Groups and children have no data objects. Views read mListEx directly.
            return null;
        }

        @Override
        public int getChildrenCount(int groupPosition)
        {
            int nReturn;
            List<EOSItem> listEntry = getEOSItemList(groupPosition);
            if (listEntry == null)
                nReturn = 0;
            else
                nReturn = listEntry.size();

            if (0 < mnRowItemCount)
            {
                // Rows per group, rounded up. Example: 10 items with 4 per row give (3 + 10) / 4 =
                // 3 rows, and 0 items give 0 rows.
                nReturn = (mnRowItemCount - 1 + nReturn) / mnRowItemCount;
            }
            else
            {
                // With a row count of 0 or less, each group shows one row.
                nReturn = 1;
            }

            return nReturn;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition)
        {
            return (long)childPosition;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition)
        {
            return null;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition)
        {
            // Rows are not selectable. Taps are handled by ThumbItemView.
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
        {
            View views = convertView;
            // Header height is 27 scaled units, plus 5 for the first header in grid mode.
            int nHeight = MyUtilLib.scrDPI(27);
            if ((mnDispListType == 1)&&(groupPosition == 0))
            {
                nHeight += MyUtilLib.scrDPI(5);
            }
            // A header is reused only if it was built for the same type and height.
            if ((views != null) &&
                    ((((ThumbViewHolder)views.getTag()).mnViewType != mnDispListType ||
                            (((ThumbViewHolder)views.getTag()).mnViewHeight != nHeight))))
            {
                views = null;
            }
            if (views == null)
            {
                LinearLayout layout = new LinearLayout(mContext);
                layout.setBackgroundColor(Color.rgb(0x14, 0x14, 0x14));
                ThumbSectionView label = new ThumbSectionView(mContext);
                label.setId(R.id.textTitle);
                layout.addView(label, LinearLayout.LayoutParams.FILL_PARENT, nHeight);
                views = layout;

                ThumbViewHolder viewHolder = new ThumbViewHolder();
                viewHolder.mnViewType = mnDispListType;
                viewHolder.mnViewLayout = mnDispListLayout;
                viewHolder.mnViewHeight = nHeight;
                views.setTag(viewHolder);
            }
            // get view
            ThumbSectionView label = (ThumbSectionView)views.findViewById(R.id.textTitle);
            label.setText((String)(mListEx.get(groupPosition).get("Title")));

            return views;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                 View convertView, ViewGroup parent)
        {
            View views = convertView;

            if (views != null)
            {
                // A recycled row is reused only if it was built for the same type, layout and row
                // count, because its cell array is sized at construction.
                if ((((ThumbViewHolder)views.getTag()).mnViewType != mnDispListType) ||
                        (((ThumbViewHolder)views.getTag()).mnViewLayout != mnDispListLayout) ||
                        (((ThumbViewHolder)views.getTag()).mnRowCount != mnRowItemCount))
                {
                    views = null;
                }
            }
            if (views == null)
            {
                int nColor = getResources().getColor(R.color.CommonBackground);
                int nHeight;
                int nHeightSource, nOffsetSource;

                if (mnDispListType == 0)
                {
                    nHeightSource = mnListThumbnailSize;
                    nOffsetSource = mnListTopSpacer;
                }
                else
                {
                    nHeightSource = mnItemSize;
                    nOffsetSource = mnSpacerOffset;
                }
                if ((MyUtilLib.isTabletDevice() == false) && (mnDispListLayout == 0))
                {
                    // Example: on a phone in horizontal layout, size 300 and spacer 10 give
                    // 300*2/3 + 20 = 220.
                    nHeight = nHeightSource * 2 / 3 + nOffsetSource * 2;
                }
                else
                {
                    nHeight = nHeightSource + nOffsetSource * 2;
                }

                LinearLayout layout = new LinearLayout(mContext);
                layout.setBackgroundColor(nColor);
                ThumbItemView label = new ThumbItemView(mContext);
                label.setId(R.id.textTitle);
                layout.addView(label, LinearLayout.LayoutParams.FILL_PARENT, nHeight);
                views = layout;

                ThumbViewHolder viewHolder = new ThumbViewHolder();
                viewHolder.mnViewType = mnDispListType;
                viewHolder.mnViewLayout = mnDispListLayout;
                viewHolder.mnRowCount = mnRowItemCount;
                views.setTag(viewHolder);
            }

            // get view
            ThumbItemView label = (ThumbItemView)views.findViewById(R.id.textTitle);

            List<EOSItem> listEntry = getEOSItemList(groupPosition);
            int nCount = (listEntry == null) ? 0 : listEntry.size();
            // Example: 10 items with 4 per row: row 2 starts at index 8 and holds 2 items.
            int nItemIndex = childPosition * mnRowItemCount;
            int nItemCount = Math.min(mnRowItemCount, nCount - nItemIndex);
            // An empty row, or a last row that cannot hold the items left, means the counts
            // changed since layout, so a refresh is requested.
            if (nItemCount < 1)
            {
                notifyDataSetChanged();
            }
            else if (isLastChild && ((nCount - nItemIndex) > mnRowItemCount))
            {
                notifyDataSetChanged();
            }
            ThumbListEntry thumbEntry = new ThumbListEntry(label, groupPosition, nItemIndex, nItemCount);
            // The row is filled on the registration thread, not here.
            registEntry(thumbEntry);

            return views;
        }

        @Override
        public void run()
        {
        }

        @Override
        public void handleEvent(EOSEvent.EventType inEventType, Object inObject, EOSEvent inEvent)
        {
        }

    }

    class ThumbSectionView extends View
    {
        /**
         * Header text; never null.
         */
        String mstrLabel;
        int mnViewType;

        public ThumbSectionView(Context context)
        {
            super(context);

            mnViewType = 0;
            setText("");
        }

        public void setText(String text)
        {
            // A null text is shown as empty.
            mstrLabel = new String((text == null) ? "" : text);
            invalidate();
        }

        @SuppressLint("DrawAllocation")
        @Override
        public void onDraw(Canvas canvas)
        {
            final int nHeight = getHeight();

            //  text
            Paint paintText = new Paint();
            paintText.setAntiAlias(true);	//  アンチエイリアス
            paintText.setTextSize(MyUtilLib.scrDPI(15));
            paintText.setTypeface(Typeface.DEFAULT_BOLD);
            //  テキスト左位置
            paintText.setTextAlign(Paint.Align.LEFT);
            Paint.FontMetrics fontMetrics = paintText.getFontMetrics();

            //  line
            Paint paintLine = new Paint();
            paintLine.setStyle(Paint.Style.STROKE);
            paintLine.setStrokeWidth(2);

            //  テキストの色を指定
            paintText.setColor(Color.rgb(0xff, 0xff, 0xff));
            // The baseline is the height minus 22 scaled units minus the ascent, so the text top
            // sits 22 units above the bottom; with a 27 unit header that is 5 units from the top.
            canvas.drawText(mstrLabel, MyUtilLib.scrDPI(17), nHeight - MyUtilLib.scrDPI(22) - fontMetrics.ascent, paintText);
        }
    }
	
	
   
}
