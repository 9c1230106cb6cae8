package jp.co.fenrovex.ic.eos.eosremote;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSEventListener;
import com.fenrovex.eos.EOSItem;
import com.fenrovex.eos.EOSItemDatabase;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.fenrovex.ic.camcomapp.share.dialog.DialogManager;
import jp.co.fenrovex.ic.camcomapp.share.dialog.ResizeDialogManager;
import jp.co.fenrovex.ic.camcomapp.share.view.FileterLayout;
import jp.co.fenrovex.ic.eos.eosremote.ipl_util.IPLUtil;

/**
 * Thumbnail list of camera items, grouped in an ExpandableListView. Receives camera events through
 * EOSEventListener.
 */
public class ThumbViewActivity extends Activity 
								implements EOSEventListener {

	private static boolean DEBUG = false;
	private static String TAG = "ThumbViewActivity";

	private static final int REQUEST_SETTING_ACTIVITY 		= 1;


	private Context mContext = null;

	private boolean mfNoResizeSave;
	
	private ResizeDialogInfo4ER m_resizeDlgInfo;
	private ResizeDialogManager m_resizeDlg = null;

	private boolean mIsExistTrasncodeObject;

	private boolean m_bTransision2SettingActivity;
	private boolean mIsTransAnotherActivity;

	int mThumbListOffset;
	int mThumbListPosition;
	ExpandableListView mThumbListView;
	ThumbListViewAdapter mThumbListViewAdapter;

	private int mnGhostGroupId;
	private int mnGhostIndex;
	int mnRowItemCount;
	/**
	 * Holds 0 or 1 and starts at 1; the view-change menu switches between them.
	 */
	int mnDispListType = 1;
	/**
	 * Each group map holds "Title" for the jump dialog and "ItemList" for its items.
	 */
	List<Map<String, Object>> mListEx = new ArrayList<>();
	Map<EOSItem, Integer> mShareGroupListEx = new HashMap<>();
	int mnShareCount = 0;
	Boolean mfAsyncLinkOperation = false;
	volatile AsyncDownloadOperation mSaveToTask = null;


	// Menu設定

	private View m_view4MenuBtn = null;

	private FileterLayout m_filter4Menu = null;


	private View m_view4NaviMenu = null;


	int mnSingleChoiceItems = 0;




	/**
	 * The menu and its touch filter are opened and closed together, so the filter blocks touches
	 * only while the menu is visible.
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

		// getChildAt(0) below needs at least one child; with an empty list nothing is saved or
		// switched.
		if ( ( mThumbListView != null )
			 &&
			 ( mThumbListView.getChildCount() > 0 ) ) {

			// Re-applying the current first position and pixel offset keeps the scroll position
			// steady while the layout type changes.
			mThumbListPosition = mThumbListView.getFirstVisiblePosition();
			mThumbListOffset = mThumbListView.getChildAt(0).getTop();
			mThumbListView.setSelectionFromTop( mThumbListPosition, mThumbListOffset );

			// The display type only toggles between 0 and 1; any other value leaves the view
			// unchanged.
			if (mnDispListType == 0) {

				long longPos = 0;
				int group_pos = 0;
				int child_pos = 0;
				int flat_pos = 0;

				// The packed group/child position must be read before setMultiViewLayoutParams and
				// notifyDataSetChanged change the row layout, because flat positions no longer
				// match afterwards.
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
					// Converts the item index inside the group to a row index, because the adapter
					// shows mnRowItemCount items per row. For example, item 7 with 4 items per row
					// lands on row 1. mnRowItemCount must be nonzero here, or the integer division
					// throws.
					mThumbListView.setSelectedChild(group_pos, (int)(child_pos / mnRowItemCount), true);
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
					mThumbListView.setSelectedChild(group_pos, (int)(child_pos / mnRowItemCount), true);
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

		// The jump dialog is offered only when the list has at least one group.
		if ( getListIetmCount() > 0 ) {

			// ダイアログ表示
			List<String> listItems = new ArrayList<String>();
			Iterator<Map<String, Object>> it = mListEx.iterator();
			while (it.hasNext()) {
				Map<String, Object> cachedParent0 = (Map<String, Object>) it.next();
				listItems.add((String) cachedParent0.get("Title"));
			}

			CharSequence[] str_items = listItems.toArray( new CharSequence[listItems.size()] );

			long longPos = mThumbListView.getExpandableListPosition(mThumbListView.getFirstVisiblePosition());
			// The group of the first visible row is checked initially.
			mnSingleChoiceItems = ExpandableListView.getPackedPositionGroup(longPos);


			new AlertDialog.Builder(this)
			.setSingleChoiceItems(str_items, mnSingleChoiceItems, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Each tap updates the choice, but it is applied only when OK is pressed.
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

		mIsTransAnotherActivity = true;


		int posLastGrp = 0;
		int cntChild = 0;

		int nPos_Grp = 0;
		int nPos_Child = 0;
		

		// Maps the first visible flat row to a group index and an item index. Each group adds its
		// child-row count to cntChild. Rows are turned into items by multiplying by
		// mnRowItemCount: with 4 per row, row 2 of group 0 gives item 8.
		for (int i = 0; i < mThumbListViewAdapter.getGroupCount(); i++) {
			cntChild = cntChild + mThumbListViewAdapter.getChildrenCount(i);
			if (cntChild > mThumbListView.getFirstVisiblePosition()) {
				 
				nPos_Grp	= i;
				nPos_Child	= (mThumbListView.getFirstVisiblePosition() - posLastGrp) * mnRowItemCount;
				
				break;
			}
			posLastGrp = cntChild;
			// Counts the group header row, which occupies one flat position of its own.
			cntChild++;
		}
		if (DEBUG) Log.w(TAG, "Group Pos : " + nPos_Grp + " / Child Pos : " + nPos_Child);

		EOSItem eosItem = getEOSItem(nPos_Grp, nPos_Child);
		// When no item exists at that spot, the group and index are kept as the ghost position
		// instead of a picture tag.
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
		// The result comes back under REQUEST_SETTING_ACTIVITY.
		startActivityForResult(intent, REQUEST_SETTING_ACTIVITY);

		//外部アプリ画面遷移オペレーション設定
		m_bTransision2SettingActivity = true;
		// Taps stay off until enableTap(true) is called again.
		enableTap( false ) ;
	}


	private float 		m_fTextPxSize4Btn;

	// 保存パラメータ取得用
	private Rect m_rectSavePadding4Btn = new Rect();

	private int			m_padding		= 0;
	private Paint		m_captureTimePaint	= null;
	private Paint		m_captureTimeTextPaint = null;

	private void initDrawAttributeIcon() {

		Resources r = mContext.getResources();

		m_padding			= r.getDimensionPixelSize(R.dimen.thumbnailDecorationPadding);

		m_captureTimePaint = new Paint();
		m_captureTimePaint.setAntiAlias(true);
		// The alpha of 0x7F gives a roughly half-transparent black backdrop.
		m_captureTimePaint.setColor(0x7F000000);
		m_captureTimePaint.setStyle(Paint.Style.FILL_AND_STROKE);

		m_captureTimeTextPaint = new Paint();
		m_captureTimeTextPaint.setAntiAlias(true);
		// Right-aligned, so the x passed when drawing is the text's right edge.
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

		// Reports true whenever the app is not in the foreground; only in the foreground does it
		// reflect the menu's visibility.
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

		boolean bRet = false;

		// The filter counts as visible when it does not pass touches through.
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

		if ( in_bVisibility == true )
		{
			m_filter4Menu.setTouchThrow(false);
		}
		else
		{
			m_filter4Menu.setTouchThrow(true);
		}

	}

	private boolean mIsEnableTap = true;

	/**
	 * @param in_bEnableTap true:enable false:disable
	 */
	private void enableTap( boolean in_bEnableTap ) {
		
		// Each of these views must exist in the current layout, or findViewById returns null and
		// this call throws.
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
		String strTitle = "";

		// A count of zero or less shows the plain title; otherwise the count is appended, e.g.
		// prefix + "3".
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

		// Any failure while building the dialog is only logged, and no dialog appears.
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
										// Choice index 0 means save without resizing.
										if (m_resizeDlgInfo.getLastChoiceResize() == 0) {
											mfNoResizeSave = true;
										}else{
											mfNoResizeSave = false;
										}								

										// Movies that need transcoding go through the quality
										// warning first; otherwise the download starts at once.
										if (mIsExistTrasncodeObject) {
											if( m_resizeDlg == null || m_resizeDlg.isShowing() == false) {
												showTranscodeDialog();
											}
										}else{
											mSaveToTask = new AsyncDownloadOperation();
											// THREAD_POOL_EXECUTOR lets this task run alongside
											// other AsyncTasks instead of queuing behind them.
											// Each start replaces the reference in mSaveToTask.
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
			e.printStackTrace();
			if ( DEBUG ) Log.e(TAG, "showResizeDialog exception message=" + e.getLocalizedMessage());
		}
	}

	private void showTranscodeDialog() {
		
		boolean hasTranscordObject = false;
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences( this );
		// True means the user chose not to see the transcode warning again. The key must match the
		// one written on OK.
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
							// commit() writes synchronously, so the opt-out is stored before the
							// download starts.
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

		Button btn	= (Button)findViewById(in_nResID);

		// パディング
		btn.setPadding(	m_rectSavePadding4Btn.left, m_rectSavePadding4Btn.top,
						m_rectSavePadding4Btn.right, m_rectSavePadding4Btn.bottom );
		
		// フォントサイズ
		btn.setTextSize(0, m_fTextPxSize4Btn);
	}


	/*****************************************************************
	 * 
	 *  各インスタンスのデバイス判定データ読み込み
	 * 
	 ****************************************************************/
	private void loadTabletJudgmentData() {
		
		MyUtilLib.analyzeDevice(this);
	}



	/*****************************************************************
	 * 
	 * AsyncTask Proc
	 * 
	 ****************************************************************/
	public class AsyncDownloadOperation extends AsyncTask<Void, Void, Integer> {

		private int mPriorityErr;
		int estimateErr;

		private boolean isTranscodeObject;

		private Thread mTranscdThread;

		/**
		 * Volatile because these flags are read and written across threads.
		 */
		volatile Boolean mfCancel;
		volatile Boolean mfEndOfThread;

		private volatile AlertDialog progressDialog;
		Boolean mTranscodeExecute;

		volatile int errThread = 0;

		ProgressBar mProgressXferCount;
		ProgressBar mProgressXferRate;

		private int mSelectCnt;
		private int mFailedSaveCnt;

		private List<EOSItem> maEosItem = new ArrayList<>();
		private volatile boolean mIsFinishDoInBackgroundProc = false;
		private volatile boolean isDoneFinishProc = false;
		private Handler mHandler = new Handler();

		private int m_nDownloadedCount;

		private String myDebugString;
		
		/**
		 * コンストラクタ
		 */
		public AsyncDownloadOperation() {

			// Set as soon as a download object is built, before any items are collected.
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
							Map<String, Object> cachedParent = (Map<String, Object>) it.next();
							List<EOSItem> listEntry = (List<EOSItem>) cachedParent.get("ItemList");
							if (listEntry != null) {
								Iterator<EOSItem> itemit = listEntry.iterator();
								while (itemit.hasNext()) {
									EOSItem eosItem = (EOSItem) itemit.next();
									// Only still images and MP4 movies are collected; other item
									// types are never downloaded.
									if (eosItem.getItemType() == EOSItem.ItemType.EOS_ITEM_TYPE_STILL || ThumbViewActivity.this.isMp4(eosItem)) {

										Object navigationData = ((TheApp) getApplication()).getItemParam(eosItem);
										if (navigationData != null) {

											int isSelect = ((AdditionalItemParameter) navigationData).getSelect();
											if (isSelect == AdditionalItemParameter.SW_PARAM_ON) {

												// In resize-select mode with "no resize" chosen, the
												// camera-side cache for the item is cleared before
												// it is queued.
												if (fResizeSelectMode && mfNoResizeSave) {
													// リサイズ選択モードでリサイズ無しの場合に、カメラ内キャッシュデータをクリアする。
													EOSCore.getInstance().getConnectedCamera().deleteCacheItem(eosItem, EOSCamera.EOSDeleteTarget.EOS_DELETE_TARGET_IMAGE);
												}
												maEosItem.add(eosItem);
											}
										}
									}
									// An item found in mShareGroupListEx also pulls in the
									// selected members of its camera group. It is taken out of the
									// group list so this loop does not add it a second time.
									if (mShareGroupListEx != null) {
										Integer GroupId = (Integer) mShareGroupListEx.get(eosItem);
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
	}
}
