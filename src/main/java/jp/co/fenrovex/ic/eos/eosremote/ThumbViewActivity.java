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

public class ThumbViewActivity extends Activity implements EOSEventListener {

	/** --------------------------------------------------------------------------------------------------------------- ***
	 ** 定数
	 *** --------------------------------------------------------------------------------------------------------------- **/
	private static boolean DEBUG = false; // Debug 用
	private static String TAG = "ThumbViewActivity"; // Debug 用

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
	/**
	 * ARGB value: black with alpha 0x7f, about half-transparent, behind the capture-time text.
	 */
	private static final int CAPTURETIME_BACKGROUNDCOLOR = 0x7f000000;

	private Context mContext;

	private View m_view4MenuBtn;
	private View m_view4NaviMenu;
	private FileterLayout m_filter4Menu;
	private ResizeDialogInfo4ER m_resizeDlgInfo;
    private int[] mCreativeShotMultiAngle;                                // マルチアングルアイコンの切り替え

	private float m_fTextPxSize4Btn = 0f; // バースケルトン、ボタンテキストのList Item未満のサイズを算出のためList Item
											// のテキストサイズを記憶する

	private DialogManager mDialogManager; // ダイアログ表示クラス

	// ResizeDialog
	private ResizeDialogManager m_resizeDlg = null;

	private Rect m_rectSavePadding4Btn = new Rect(); // 戻るボタンの変更前のパディング保存

	private int m_padding = 0;

	// サムネイル表示文字列
	private Paint m_captureTimePaint = null;
	private Paint m_captureTimeTextPaint = null;

	// Challenge the creative shots - Start
	// creative 撮影モード
	private Paint m_creativePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private int mnGhostGroupId;
	private int mnGhostIndex;
	// Challenge the creative shots - End

	// --------------------------------------------------------------------------------------------------------------- ***
	/** クラス(ThumbListEntry) */
	// --------------------------------------------------------------------------------------------------------------- ***

	class ThumbListEntry {

		ThumbItemView mItemView;
		int mnGroup;
		int mnItemIndex;
		int mnItemCount;
		/**
		 * One row waiting for registration: the view, its group, the index of its first item and
		 * how many items it shows.
		 */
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
	Bitmap mbmpResolution;
	Bitmap mbmpQuestion;
	Bitmap mbmpDownload;
	Bitmap mbmpPictInfoISO;
	Bitmap mbmpPictInfoExposure;
	NinePatchDrawable mdrawableShadow;

	private Handler mHandler = null;

	ExpandableListView mThumbListView;
	ThumbListViewAdapter mThumbListViewAdapter;
	int mThumbListOffset;
	int mThumbListPosition;
	int mnDispListType = 1;
	int mnDispListLayout = 0;
	int mnSortType = 0;
	int mnSortOrder = 1;

	// offset to compensate for rounding error
	int mnEdgeOffset;
	int mnSpacerOffset;
	int mnRowItemCount;
	int mnItemSize;

	List<Map<String, Object>> mListEx = new ArrayList<Map<String, Object>>();
	Map<EOSItem, Integer> mShareGroupListEx = new HashMap<EOSItem, Integer>();

	int mnSingleChoiceItems;
	int mnShareMode = 0;
	int mnShareCount = 0;

	/**
	 * Uses the boxed Boolean type, so the value can be null if it is ever assigned null.
	 */
	Boolean mfAsyncLinkOperation = false;

	private int mnListThumbnailSize;
	private int mnListTopSpacer;
	private int mnListLeftSpacer;

	private int mItemPos;

	// --- Wireless Control ---
	int mnShareModeByResult = 0;

	//resize 保存 flag
	private boolean mfNoResizeSave;

    private boolean m_bTransision2SettingActivity;

    // -----------
	// Transcode
    private boolean mIsExistTrasncodeObject;
    private boolean mIsTranscodeEnd;
    private boolean mIsCreateNow;
    private boolean mIsTransAnotherActivity;

    private EOSItem mTranscodeOutItem;
	// -----------
	// Thread Object
    private Thread mItemRegistThread;
    /**
     * Both worker threads loop on this flag; volatile makes the change visible to them, and
     * clearing it ends both loops.
     */
    private volatile boolean mfItemRegistLoop;
    List<ThumbListEntry> mRegistList = new ArrayList<ThumbListEntry>();
    private Thread mItemDecodeThread;
    List<EOSItem> mItemDecodeList = new ArrayList<EOSItem>();

    volatile AsyncDownloadOperation mSaveToTask = null;
    volatile AsyncDeleteOperation mDeleteTask = null;

	private static Dialog mWaitDialog;

	private Dialog mAlertDialog = null;

	private boolean mIsEnableTap = true;

	// --------------------------------------------------------------------------------------------------------------- ***
	/**
	 * サムネイル一覧 ライフサイクル
	 */
	// --------------------------------------------------------------------------------------------------------------- ***

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {

        // This only reads resources, which the activity can reach before super.onCreate.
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

        // Must run before isTabletDevice is checked; only non-tablets are locked to portrait.
        loadTabletJudgmentData();

        if (!MyUtilLib.isTabletDevice()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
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

		// The window flag is set only on API levels above 10.
		if (Build.VERSION.SDK_INT > 10) {
			getWindow().setFlags(0x1000000, 0x1000000);
		}

		((ImageButton) findViewById(R.id.btn_return_back)).setOnClickListener(
		// 戻るボタン
		new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Marked before finish so teardown can tell a deliberate exit from other cases.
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
							// Without write permission the mode is left unchanged; a toast is
							// shown only when DEBUG is set.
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

							// Save mode is 2. It falls back to 0 if storage is not writable (alert
							// 7) or reports too little space (alert 8).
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

							layoutShareMode();
						}
						// End Permission Check
                    }
                });

		((ImageButton) findViewById(R.id.btn_delete))
				.setOnClickListener(new View.OnClickListener() { // 削除ボタン
                    @Override
                    public void onClick(View view) {

                        // Delete mode is refused if storage is write-protected, the camera is in
                        // limited mode, or its ctg file state is 1. The first matching check
                        // decides which alert is shown.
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

                            // A refused request drops back to mode 0, so layoutShareMode shows the
                            // normal layout.
                            if (fEnterDeleteMode == false)
                                mnShareMode = 0;
                        }

                        layoutShareMode();
                    }
                });

		((Button) findViewById(R.id.btn_thumb_cancel)).setOnClickListener( /* キャンセルボタン */
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Cancel always returns to mode 0, whichever selection mode was active.
						mnShareMode = 0;
						layoutShareMode();
					}
				});

		// 削除確認OKボタン
		((Button) findViewById(R.id.btn_thumb_delete)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing happens unless at least one item is selected.
				if (mnShareCount > 0) {
					// A delete starts only when no alert dialog is showing and no earlier delete
					// task is still running, so at most one runs at a time.
					if ((mAlertDialog == null || mAlertDialog.isShowing() == false)
							&& (mDeleteTask == null || mDeleteTask.getStatus() == AsyncTask.Status.FINISHED)) {

						mDeleteTask = new AsyncDeleteOperation();
						mDeleteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
					}
				}
			}
		});
		
		((Button) findViewById(R.id.btn_thumb_download)).setOnClickListener(new View.OnClickListener() { // 保存確認OKボタン
					@Override
					public void onClick(View v) {

						if (mnShareCount > 0) {
							boolean fExecSaveTo = false;

							if (((TheApp) getApplication()).isExternalStorageWritable()) {
								if (((TheApp) getApplication()).isExternalStorageAvailableSizeOverRequiredSize(0)){
									// A new download starts only when none exists or the previous
									// one has finished; otherwise the tap does nothing.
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
								// Reset before the scan; only a transcode size estimate with no
								// error and a nonzero size sets it back to true.
								mIsExistTrasncodeObject = false;
								if ((EOSCore.getInstance().getConnectedCamera() != null)
										&& EOSCore.getInstance().getConnectedCamera().isConnected() && mListEx != null) {

									for (Map<String, Object> listChild : mListEx) {
										List<EOSItem> list = (List<EOSItem>) listChild.get("ItemList");

										if (list != null) {
											for (EOSItem eosItem : list) {
												// For Resize
												if (eosItem.getItemType() == EOSItem.ItemType.EOS_ITEM_TYPE_STILL
														&& isRaw(eosItem.getItemName()) == false) {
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
														EOSCore.getInstance().getConnectedCamera().requestEstimateTranscodeSize(eosItem, true,
																								new EOSCamera.EOSCompleteOperationObject<Long>() {
																									@Override
																									public void handleComplete(EOSError err, Long lResult) {
																										if (err.getErrorID() == 0 && lResult != 0) {
																											mIsExistTrasncodeObject = true;
																										}
																									}
																								});
													}
												}

												// For an item in a share group, any other selected
												// member of its group also forces the resize path;
												// the item itself is taken out of the group list
												// first.
												if (mShareGroupListEx != null) {
													Integer groupValue = (Integer) mShareGroupListEx.get(eosItem);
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

								// Resize takes priority: if resize is enabled and a selected still
								// needs it, the transcode check is skipped.
								if (ThumbViewSettingActivity.isResize(-1, getApplicationContext()) && isResizePic) {
									// Resize Start
									if (m_resizeDlg == null || m_resizeDlg.isShowing() == false) {
										showResizeDialog();
									}
								} else { // Online Transcode
									if (mIsExistTrasncodeObject){
										if (m_resizeDlg == null || m_resizeDlg.isShowing() == false) {
											showTranscodeDialog();
										}
									}else{
										// With nothing to resize or transcode, the download starts
										// at once on the thread pool.
										mSaveToTask = new AsyncDownloadOperation();
										mSaveToTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
									}
								}

							}
						}
					}
				});

		mThumbListView = (ExpandableListView) findViewById(R.id.thumb_listview);
		// Rows draw their own separators, so the list's divider is hidden.
		mThumbListView.setDividerHeight(0);
		mThumbListView.setItemsCanFocus(false);
		mThumbListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		mThumbListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Returning true consumes group clicks, so the user cannot collapse or expand a
				// group.
				return true;
			}
		});
		// The Group indicator is hidden.
		mThumbListView.setGroupIndicator(null);

		initDrawAttributeIcon();

		initMenu();

		if (ER4CC.isDEBUG()) {
			String strLog = "ok";
			ER4CC.putLogCat(String.format("%s %s\n", strDbgHeader, strLog));
		}

		if (ER4CC.isDEBUG()) {
			String strLog = "end";
			ER4CC.putLogCat(String.format("%s %s\n", strDbgHeader, strLog));
		}

		// Set last, so the flag is true only after onCreate has completed.
		mIsCreateNow = true;
	}

	/**
	 * Starts the registration and decode threads, then loads the icon bitmaps and attaches a fresh
	 * adapter. Calling it again creates new threads without stopping the old ones.
	 */
	private void init() {
		mfItemRegistLoop = true;

		// The list is cleared under the same lock the threads use, before any thread that reads it
		// is started.
		synchronized (mRegistList) {
			mRegistList.clear();
		}		
		mItemRegistThread = new Thread(new Runnable(){
		    @Override
			public void run() {
				// This loop runs until mfItemRegistLoop is cleared; threadFunc is called only
				// while a camera is connected.
				while (mfItemRegistLoop) {
					if (EOSCore.getInstance().getConnectedCamera() != null) {
						threadFunc();
					}
				}
			}
		});
		mItemRegistThread.start();
		// The priority is set after start, so the thread briefly runs at the default; 4 is one
		// step below Thread.NORM_PRIORITY.
		mItemRegistThread.setPriority(4);

		synchronized (mItemDecodeList) {
			mItemDecodeList.clear();
		}		
		mItemDecodeThread = new Thread(new Runnable(){
		    @Override
			public void run() {
				while (mfItemRegistLoop) {
					
					EOSItem item = null;
					synchronized (mItemDecodeList) {
						if (mItemDecodeList.size() > 0) {
							item = mItemDecodeList.get(0);
							
							// Every copy of the head item is removed, not just the first, so an
							// item queued several times is decoded only once per pass.
							while (mItemDecodeList.indexOf(item) != -1) {
								mItemDecodeList.remove(mItemDecodeList.indexOf(item));
							}
						}
					}
					// Items whose support value is 2 are dropped from the queue without decoding.
					if (item != null && item.getItemSupport() != 2) {
						AdditionalItemParameter itemParam = ((TheApp)getApplication()).getItemParam(item);
						
						if (itemParam != null) {
							// The thumbnail is decoded outside the lock on mItemDecodeList, so the
							// list can still be filled while decoding runs.
							Bitmap bmp = getItemThumbnail(item, null);

							// A null decode leaves the stored thumbnail as it was rather than
							// clearing it.
							if (bmp != null)
								itemParam.setThumb(bmp);
						}
						
						if (checkRedrawListView(item)) {
							// The adapter may only be notified on the UI thread, so the refresh is
							// posted through mHandler.
							mHandler.post(new Runnable(){
							    @Override
								public void run() {
							    	// The adapter field is checked again here because it is read
							    	// when the post runs, not when it was queued.
							    	if (mThumbListViewAdapter != null)
							    		mThumbListViewAdapter.notifyDataSetChanged();
							    }
							});
					    }
																												
					}
					try {
						// Without this pause the loop would spin at full speed while the queue is
						// empty.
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

		mThumbListView.setBackgroundColor(this.getResources().getColor(R.color.CommonBackground));
		// -- List Entry (初期化前は空) ---
		mThumbListViewAdapter = new ThumbListViewAdapter(this);
		mThumbListView.setAdapter(mThumbListViewAdapter);
	}
	
	
   
}
