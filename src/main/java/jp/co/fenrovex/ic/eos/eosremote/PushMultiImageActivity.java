/*
 * Shows the images held by DataManager as a grid of thumbnails inside an ExpandableListView, with
 * at most one group whose rows each hold mnRowItemCount cells. onResume works out the grid
 * geometry and runs init once per visit. init starts a background worker, initializes the SDK and
 * attaches the adapter. onResume then rebuilds mListEx from DataManager and scrolls to the item
 * whose tag matches the app's mnPictureTag. The adapter does not fill rows itself: getChildView
 * queues a ThumbListEntry in mRegistList, and the worker's threadFunc takes the newest request per
 * view, calls ThumbItemView.setItem to load bitmaps and attributes, and posts an invalidate so
 * onDraw paints them. Tapping a cell, the back key or button, and several camera events each set
 * mIsTransAnotherActivity, set a result code and finish, and onPause or onDestroy then tears down
 * the worker and SDK through deinit.
 */
package jp.co.fenrovex.ic.eos.eosremote;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrovex.ALIPL.ALIPL;
import com.fenrovex.ALIPL.IALIPLExifData;
import com.fenrovex.ALIPL.IALIPLParser;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSError;
import com.fenrovex.eos.EOSEvent;
import com.fenrovex.eos.EOSEventListener;
import com.fenrovex.eos.EOSItem;
import com.fenrovex.eos.EOSProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.fenrovex.ic.camcomapp.share.util.ToastUtil;
import jp.co.fenrovex.ic.eos.eosremote.aesdk_util.EOSItemUtil;

/////////////////////////////////////////////////////////////////////
//
// マルチ画像表示
//
/////////////////////////////////////////////////////////////////////
public class PushMultiImageActivity extends Activity implements EOSEventListener {

	private static String TAG = "eosremote.PushSingleImageActivity";
	private Context mContext;

	/**
	 * Created on the UI thread in onCreate; ThumbItemView.onTouchEvent posts click handling
	 * through it so clickedItem runs after the touch dispatch has returned.
	 */
	private Handler mHandler = null;

	private ExpandableListView mThumbListView;
	private ThumbListViewAdapter mThumbListViewAdapter;
	/**
	 * Set just before each finish(); onPause and onDestroy run deinit only while it is true and
	 * reset it, so teardown happens once per exit and the next onResume re-runs init through
	 * mIsNeedInitialize.
	 */
	private boolean mIsTransAnotherActivity;

	/**
	 * Scroll position captured in onConfigurationChanged and passed straight back to
	 * setSelectionFromTop together with mThumbListOffset.
	 */
	private int mThumbListPosition;
	private int mThumbListOffset;

	/**
	 * True after onCreate and after every deinit; onResume clears it before calling init, so init
	 * runs once until the next teardown.
	 */
	private boolean mIsNeedInitialize;

	/**
	 * Keys of each group map in mListEx; onDraw reads the item, path and transcode lists with the
	 * same index, so the three lists must stay aligned entry for entry.
	 */
	private final String KEY_THUMB_GROUP         = "Title";
	private final String KEY_ITEM_LIST           = "ItemList";
	private final String KEY_IMGPATH_LIST        = "ImagePathList";
	private final String KEY_TRANSCODEOBJ_LIST   = "TranscodeObjList";

	/**
	 * One map per group; updateListView replaces the whole list rather than editing it, and the
	 * adapter, onDraw and checkRedrawListView read it through the helpers below.
	 */
	private List<Map<String, Object>> mListEx = new ArrayList<Map<String, Object>>();
	/**
	 * Pending row-fill requests, guarded by synchronizing on the list itself; getChildView adds to
	 * it on the UI thread and threadFunc drains it on the worker thread.
	 */
	private List<ThumbListEntry>      mRegistList = new ArrayList<ThumbListEntry>();

	/**
	 * Volatile so the worker's while loop sees the false written by deinit and exits, letting the
	 * join in deinit return.
	 */
	private volatile boolean  mfItemRegistLoop;
	private Thread            mItemRegistThread;

	private Bitmap            mBmpGPS;

	/**
	 * Grid geometry written by setMultiViewLayoutParams: columns per row (never below 1 after that
	 * call), left edge margin, spacing on each side of a cell, and cell size, all in pixels.
	 */
	private int               mnRowItemCount;
	private int               mnEdgeOffset;
	private int               mnSpacerOffset;
	private int               mnItemSize;


	// 表示用（グリッドor リスト）
	private final int DISP_THUMB_GRID    = 1;
	/**
	 * Chosen in onResume from a preference; with the horizontal layout on phones, rows and cells
	 * are drawn at two thirds height.
	 */
	private final int DISP_LAYOUT_HORZ   = 0;
	private final int DISP_LAYOUT_VERT   = 1;

	// 描画用
	private static final int CAPTURETIME_BACKGROUNDCOLOR = 0x7f000000;
	private static final int CAPTURE_TIME_TEXT_SIZE = 12;
	/**
	 * Both heights go through MyUtilLib.scrDPI in getGroupView; the top offset is added only to
	 * the first group's header.
	 */
	private static final int GRID_TITLE_HEIGHT_TOP_OFFSET = 5;
	private static final int TREE_TITLE_HEIGHT          = 27;		// タイトルの表示高
	private int m_padding = 0;
	/**
	 * Decoded in init, but drawListViewThumb clears and reassigns it for every MP4 or MOV cell, so
	 * it holds whichever badge was drawn last.
	 */
	private Bitmap      mbmpResolution; 	// 撮影解像度バッジ
	private Paint m_captureTimePaint = null;
	private Paint m_captureTimeTextPaint = null;

	/**
	 * No code in this class assigns another value, so the grid branches in drawing, touch and
	 * header sizing are the ones that run.
	 */
	int mnDispListType = DISP_THUMB_GRID;
	int mnDispListLayout = DISP_LAYOUT_HORZ;

	/**
	 * Foreground dispatch is set up in init so that NDEF tags reach onNewIntent while this screen
	 * is shown.
	 */
	private NfcAdapter mNfcAdapter = null;
	private PendingIntent mPendingIntent = null;
	
	/**
	 * Drawn instead of a thumbnail for items whose getItemSupport() returns 2.
	 */
	private Bitmap mbmpQuestion;

	/**
	 * Supplies the item, path and transcode lists, the current position written on a tap, and the
	 * RSP_TO_SINGLE result code.
	 */
	private DataManager dataManager = DataManager.getInstance();

	// ///////////////////////////////////////////////////////////////
	//  通常関数
	// ///////////////////////////////////////////////////////////////

	/**
	 * ６．画面生成直後の処理
	 * OverrideMethod
	 * @param	savedInstanceState 保存されたアクティビティ情報
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;
		mHandler = new Handler();

		setContentView(R.layout.erthumbtop);

		// Phones are held in portrait; tablets may rotate, which is why onConfigurationChanged
		// recomputes the column count.
		if (MyUtilLib.isTabletDevice() == false) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

		// Geometry must exist before any ThumbItemView is built, because ThumbItemView.initial
		// sizes its cell array from mnRowItemCount.
		setMultiViewLayoutParams();

		// ハードウェアアクセラレーションを有効にする
		if (Build.VERSION.SDK_INT > 10){
			this.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}

		// 下画面へボタンを表示する
		ImageButton backBtn = (ImageButton) findViewById(R.id.btn_back_to_under);
		backBtn.setVisibility(View.VISIBLE);
		// Same exit as the back key: finishes with RSP_TO_SINGLE and flags teardown.
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPushSingleImageActivity();
			}
		});

		mThumbListView = (ExpandableListView)findViewById(R.id.thumb_listview);

		mThumbListView.setDividerHeight(0);
		mThumbListView.setItemsCanFocus(false);
		mThumbListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		// Returning true consumes group clicks, so a tap on a header can never collapse the group
		// that updateListView expands.
		mThumbListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return true;
			}
		});

		// グループインジケーターは描画しない
		mThumbListView.setGroupIndicator(null);

		// 不要なボタンを非表示にする
		findViewById(R.id.btn_return_back).setVisibility(View.GONE);
		findViewById(R.id.topbar_menu_layout).setVisibility(View.GONE);
		findViewById(R.id.er_bottom_bar).setVisibility(View.GONE);
		findViewById(R.id.btn_menu).setVisibility(View.INVISIBLE);

		// Reads mContext, so it must stay after the assignment at the top of onCreate.
		initDrawAttributeIcon();
		// Heavy setup is deferred to onResume so it also re-runs after a deinit without recreating
		// the activity.
		mIsNeedInitialize = true;
	}

	private void init() {
		// アイテム登録スレッド
		mfItemRegistLoop = true;
		// Drops requests left over from an earlier visit, whose views belonged to a discarded
		// adapter.
		synchronized (mRegistList) {
		    mRegistList.clear();
		}
		// The worker polls mRegistList forever; threadFunc sleeps 1 ms when the list is empty so
		// the loop does not spin at full speed.
		mItemRegistThread = new Thread(new Runnable(){
			public void run() {
				while(mfItemRegistLoop){
					threadFunc();
				}
			}
		});
		mItemRegistThread.start();
		// Priority is lowered after start so thumbnail loading yields to the UI thread.
		mItemRegistThread.setPriority(Thread.NORM_PRIORITY - 1);	// 優先順位を少し下げる

		// ＳＤＫ初期化
		((TheApp)getApplication()).InitEDSDK(this);

		// ＧＰＳアイコンビットマップ
		mBmpGPS = BitmapFactory.decodeResource(getResources(), R.drawable.item_gps);
		// 解像度バッジ
		mbmpResolution = BitmapFactory.decodeResource(getResources(), R.drawable.item_fullhd);
		// 未サポート画像
		mbmpQuestion = BitmapFactory.decodeResource(getResources(), R.drawable.question);

		// サムネイル画像背景色
		mThumbListView.setBackgroundColor(getResources().getColor(R.color.image_back));

		// データのセットを行い、リストを表示
		mThumbListViewAdapter = new ThumbListViewAdapter(this);
		mThumbListView.setAdapter(mThumbListViewAdapter);

		// Foreground dispatch routes NFC discoveries to onNewIntent while this activity is in
		// front, instead of letting them start other activities.
		mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
		mPendingIntent = TheApp.initializeForegroundDispatch(this, mNfcAdapter);
		TheApp.enableForegroundDispatch(this, mNfcAdapter, mPendingIntent);
	}

	/**
	 * ７．アクティビティが開始された時に呼ばれる
	 * OverrideMethod
	 */
	@Override
	protected void onResume(){
		super.onResume();
		((TheApp)getApplication()).notifyActivityResumed();
		SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		// 画面レイアウトの切替(0:横(タイル)、1:縦(リスト))　　
		// ※タブレットの場合は縦(リスト)のみ
		if (MyUtilLib.isTabletDevice() == false) {
			// Preference true gives 0 (horizontal tiles), false gives 1 (vertical list); tablets
			// are forced to 1.
			mnDispListLayout = sPref.getBoolean("keyScreenLayoutPriority", true) ? 0 : 1;
		} else {
			mnDispListLayout = 1;
		}
		// Recomputed on every resume because the screen width can differ from when the activity
		// was created.
		setMultiViewLayoutParams();		// レイアウト生成

		// True on the first resume after onCreate and after each deinit.
		if (mIsNeedInitialize) {
        	mIsNeedInitialize = false;
			init();
		}

		// カメラが接続されていない場合には画面を終了する
		if (((TheApp)getApplication()).isCameraConnected() == true
		 && ((TheApp)getApplication()).isCameraInManualCleaning() == false) {
            // サムネイルリストの準備（マルチ画像表示用）
            updateListView();

			// Scans every group for the item whose tag equals mnPictureTag (-1 means no target);
			// with 3 columns, a match at index 7 in group 0 calls ensureVisible(0, 7).
			int nGroup = 0;
			int nResultTag = ((TheApp)getApplication()).mnPictureTag;

			if (mListEx != null && nResultTag != -1) {
				for (Map<String, Object> map: mListEx) {
					List<EOSItem> itemList = (List<EOSItem>)map.get(KEY_ITEM_LIST);
					if (itemList != null) {
						for (EOSItem itemEntry: itemList) {
							if (itemEntry.getTag() == nResultTag) {
								ensureVisible(nGroup,itemList.indexOf(itemEntry));
							}
						}
					}
					nGroup++;
				}
			}

			// ナビゲーションバーのタイトルを設定する。
			String strTitle = getResources().getString(R.string.PushImage_NavigationBar_SaveImageCount);
			TextView TopBarText = (TextView)this.findViewById(R.id.textTitle);
			String	countStr = String.valueOf(dataManager.getPushObjPathList().size());
			TopBarText.setText(strTitle + " " + countStr );
			TopBarText.setVisibility(View.VISIBLE);
			// Buttons are made clickable only after the camera check has passed.
			enableTap(true);
		} else {
			mIsTransAnotherActivity = true;
			finish();
		}
	}

	// フォアグランドディスパッチが有効のため
	// PendingIntentに指定のインテントフィルターに受信する
	@Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        // Only NDEF discoveries are acted on; showErrMessage decides whether anything is shown.
        if(intent.getAction().equals(NfcAdapter.ACTION_NDEF_DISCOVERED)){
        	showErrMessage();
        }
    }

	/**
	 * ８．バックグランドでの処理
	 * OverrideMethod
	 */
	@Override
	protected void onPause(){
		String strDbgHeader = "";
		String strLog;
		if(ER4CC.isDEBUG()){
			strDbgHeader = "ThumbViewActivity#onPause()|";
			strLog = "start";
			ER4CC.putLogCat(String.format("%s %s\n", strDbgHeader, strLog));
		}

		// Teardown happens only when the screen is leaving; an ordinary pause keeps the worker,
		// SDK and adapter alive.
		if (mIsTransAnotherActivity) {
			mIsTransAnotherActivity = false;
			mIsNeedInitialize = true;
			deinit();
		}

		((TheApp)getApplication()).notifyActivityPaused();

		// super.onPause is called last, after deinit and the app notification.
		super.onPause();
	}

	// 画面離脱への処理
	private void deinit() {
		// Order matters: stop the loop, drop queued requests, then join, so no setItem runs after
		// the SDK exits or after the adapter is detached; the join blocks the UI thread until the
		// current threadFunc call returns.
		mfItemRegistLoop = false;
		synchronized (mRegistList) {
		    mRegistList.clear();
		}
		try {
			mItemRegistThread.join();
		} catch (InterruptedException  e) {
			e.printStackTrace();
		}
		mItemRegistThread = null;

		// ＳＤＫ破棄
		((TheApp)getApplication()).ExitEDSDK(this);

		// Detaching the adapter drops the row views that the worker would otherwise fill.
		mThumbListView.setAdapter((ExpandableListAdapter)null);
		mThumbListView.setBackgroundColor(getResources().getColor(R.color.image_back));
		mThumbListViewAdapter = null;
	}

	/**
	 * ６．ステータスバー等のキーイベント処理
	 * OverrideMethod
	 * @param	event
	 * @return	key event
	 */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean	fReturn;

        // Acts on the back key's ACTION_UP only; because that event never reaches super, the
        // default back handling does not run and the exit comes from showPushSingleImageActivity
        // with its result code.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {

			// シングル画像表示へ戻る
        	showPushSingleImageActivity();
            fReturn = false;
        }
        else {
            fReturn = super.dispatchKeyEvent(event);
        }
        return fReturn;
    }

    ///////////////////////////////////////////////////////////////////
    //  オーバーライド関数
    ///////////////////////////////////////////////////////////////////

	/**
	 * ４０．カメラからのイベント受信
	 * Implements EOSEventListener
	 * @param	event
	 */
	@Override
	public void handleEvent(EOSEvent.EventType inEventType, Object inObject, EOSEvent inEvent) {

		// Every branch that closes the screen sets mIsTransAnotherActivity first, so onPause or
		// onDestroy will run deinit.
		if (inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_CAMERA_DISCONNECTED) {
			// カメラが切断された -ＣＬＯＳＥ
			mIsTransAnotherActivity = true;
			setResult(101);
			finish();
		}
		else if (inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_DISPSTATE_CHANGED) {
			// カメラの通信状態が変更された
			Integer dispStatus = (Integer) inEvent.getEventArg();

			// A state argument of 24 closes the screen with result 101, the same result as a
			// disconnection.
			if (dispStatus == 24) {
				mIsTransAnotherActivity = true;
				setResult(101);
				finish();
			}

		}
		else if (inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_ITEM_REQUEST_IMPORT) {
			// In the foreground the screen finishes with 200; in the background it finishes with
			// 201 and passes the same event to DownloadWorker after turning off its direct event
			// receiving.
			if (TheApp.isForeground()) {
				showDownloadViewActivity(true);
			}
			else {
				// 自動インポート処理
				showDownloadViewActivity(false);
				DownloadWorker.getInstance().setDirectEosEventReceive(false);
				DownloadWorker.getInstance().handleEvent(inEventType, inObject, inEvent);
			}
		}
		else if (inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_REQUEST_PUSH_MODE) {
			// プッシュモードへの移行リクエストを受信
			Integer isRequestPushTransfer = (Integer) inEvent.getEventArg();
			// Only an argument of 0 is handled; any other value leaves the screen open.
			if (isRequestPushTransfer == 0) {

				// プッシュ転送を許可しない場合
				// プッシュモードとして振舞っていた場合
				// プッシュ転送を許可しないを設定し、カメラとの接続を切る
				EOSProperty property = EOSCore.getInstance().getConnectedCamera().getPushMode();
				int prohibit = ((Integer) property.getData()).intValue();

				// Only when the push mode property reads 2 is it set to 1 and sent to the camera,
				// after which the screen closes; other values leave it open.
				if (prohibit == 2) {
					property.setData(1);
					EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
					if (camera != null) {
						EOSError err = camera.setPropertyData(property, true, null);
						if(ER4CC.isDEBUG()){
							Log.w(TAG, "setPropertyData::PROP_PUSH_TRANSFER_PROHIBIT#err" + " = " + err.getErrorID());
						}
					}

					// 自カメラ再生画面のアクティビティを終了
					mIsTransAnotherActivity = true;
					setResult(101);
					finish();
				}
			}
		}
	}

	/**
	 * 画像表示部の更新が必要かを判定
	 * @param eosItem
	 * @return 画像表示部の更新 false:不要  true:必要
	 */
	boolean checkRedrawListView(EOSItem eosItem) {
		// Starts at true and turns false only when the item's row is known to lie outside the
		// visible rows; with a null item, an item not found or no visible position it stays true.
		// With 4 columns, index 9 is row 2, so if group 0 shows rows 0 to 1 the result is false.
		boolean fReturn = true;

		if (eosItem != null) {
			// リストの表示範囲を求める
			long packedF = mThumbListView.getExpandableListPosition(mThumbListView.getFirstVisiblePosition());
			int groupF = ExpandableListView.getPackedPositionGroup(packedF);	// タイトルの表示グループ
			int childF = ExpandableListView.getPackedPositionChild(packedF);	// イメージの開始グループ
			// A visible header has child -1; counting it as row 0 lets the row comparisons below
			// work.
			if (groupF != -1 && childF == -1) {
				// タイトル表示中は0行目からの表示
				childF = 0;
			}
			long packedL = mThumbListView.getExpandableListPosition(mThumbListView.getLastVisiblePosition());
			int groupL = ExpandableListView.getPackedPositionGroup(packedL);
			int childL = ExpandableListView.getPackedPositionChild(packedL);
			if (groupL != -1 && childL == -1) {
				// タイトル表示中は0行目までの表示
				childL = 0;
			}

			// リストの行数を求める
			int nGroup = 0;
			int nIndex = -1;
			if (mListEx != null) {
				search:for (Map<String, Object> mapEntry: mListEx) {
					List<EOSItem> listEntry = (List<EOSItem>)mapEntry.get(KEY_ITEM_LIST);
					if (listEntry != null) {
						for (EOSItem itemEntry: listEntry) {
							if (eosItem.equals(itemEntry)) {
								nIndex = listEntry.indexOf(itemEntry);
								// Converts the item index into a row index, e.g. index 9 with 4
								// columns is row 2.
								nIndex /= mnRowItemCount;
								break search;
							}
						}
					}
					nGroup++;
				}
			}

			// When any position is unknown, the result stays true.
			if (nIndex == -1 || groupF == -1 || groupL == -1) {
				;
			}
			else if (nGroup >= groupF && nGroup <= groupL) {
				if (nGroup == groupF && nIndex < childF) {
					fReturn = false;
				}
				else if (nGroup == groupL && nIndex > childL) {
					fReturn = false;
				}
			}
			else {
				fReturn = false;
			}
		}

		return fReturn;
	}

	/**
	 * アイテムリスト取得（ＥＯＳリスト）
	 * @param inGroup
	 * @return アイテムリスト
	 */
	List<EOSItem> getEOSItemList(int inGroup) {
		// Returns null for a group outside mListEx or with no map, and callers treat null as an
		// empty group.
		List<EOSItem> listEntry = null;
		if (mListEx != null) {
			if (inGroup >= 0 && inGroup < mListEx.size()) {
				Map<String, Object> mapEntry = mListEx.get(inGroup);
				if (mapEntry != null) {
					listEntry = (List<EOSItem>)mapEntry.get(KEY_ITEM_LIST);
				}
			}
		}
		return listEntry;
	}

	/**
	 * Same range rules as getEOSItemList, for the path list read by onDraw.
	 */
	List<String> getImagePathList(int inGroup) {
		List<String> listEntry = null;
		if (mListEx != null) {
			if (inGroup >= 0 && inGroup < mListEx.size()) {
				Map<String, Object> mapEntry = mListEx.get(inGroup);
				if (mapEntry != null) {
					listEntry = (List<String>)mapEntry.get(KEY_IMGPATH_LIST);
				}
			}
		}
		return listEntry;
	}

	/**
	 * Same range rules as getEOSItemList, for the transcode flags read by onDraw.
	 */
	List<Boolean> getTranscodeObjList(int inGroup) {
		List<Boolean> listEntry = null;
		if (mListEx != null) {
			if (inGroup >= 0 && inGroup < mListEx.size()) {
				Map<String, Object> mapEntry = mListEx.get(inGroup);
				if (mapEntry != null) {
					listEntry = (List<Boolean>)mapEntry.get(KEY_TRANSCODEOBJ_LIST);
				}
			}
		}
		return listEntry;
	}

	/**
	 * アイテム取得
	 * @param inGroup
	 * @param inIndex
	 * @return アイテム（範囲外の場合はnull）
	 */
	EOSItem getEOSItem(int inGroup, int inIndex) {
		// Null when the group or index is out of range, which onDraw and clickedItem use to skip a
		// cell.
		EOSItem eosItem = null;
		List<EOSItem> listEntry = getEOSItemList(inGroup);
		if (listEntry != null) {
			if (inIndex >= 0 && inIndex < listEntry.size()) {
				eosItem = listEntry.get(inIndex);
			}
		}
		return eosItem;
	}
	String getImagePathItem(int inGroup, int inIndex) {
		String imagePath = null;
		List<String> listEntry = getImagePathList(inGroup);
		if (listEntry != null) {
			if (inIndex >= 0 && inIndex < listEntry.size()) {
				imagePath = listEntry.get(inIndex);
			}
		}
		return imagePath;
	}
	Boolean getTranscodeObjItem(int inGroup, int inIndex) {
		// Defaults to false when out of range, which sends drawListViewThumb to the quality-code
		// badge path.
		Boolean isTranscodeObj = false;
		List<Boolean> listEntry = getTranscodeObjList(inGroup);
		if (listEntry != null) {
			if (inIndex >= 0 && inIndex < listEntry.size()) {
				isTranscodeObj = listEntry.get(inIndex);
			}
		}
		return isTranscodeObj;
	}

	/**
	 * 画面反映
	 */
	void updateListView() {

		// A new list is built and swapped in at the end, so readers see either the old list or the
		// finished new one.
		List<Map<String, Object>> listEx = new ArrayList<Map<String, Object>>();

		// カメラがあれば一番上に表示
		if (((TheApp)getApplication()).isCameraConnected() != false) {
			EOSCamera eosCamera = EOSCore.getInstance().getConnectedCamera();
			if (eosCamera != null) {
				Map<String, Object> listData = new HashMap<String, Object>();
				// No title is stored; getGroup returns null anyway and headers carry no text.
				listData.put(KEY_THUMB_GROUP, null);

				listData.put(KEY_ITEM_LIST, dataManager.getEosItemList());
				listData.put(KEY_IMGPATH_LIST, dataManager.getPushObjPathList());
				listData.put(KEY_TRANSCODEOBJ_LIST, dataManager.getPushObjTranscodeList());

				listEx.add(listData);
			}
		}

		// Groups whose item list is empty are removed, with i-- making up for the shift; one empty
		// group leaves getGroupCount at 0.
		if (mListEx != null) {
			for (int i=0; i<listEx.size(); i++) {
				List<EOSItem> listEntry = (List<EOSItem>)listEx.get(i).get(KEY_ITEM_LIST);
				if (listEntry != null && listEntry.size() == 0) {
					listEx.remove(i);
					i--;
				}
			}
		}

		mListEx = listEx;
		// Queued requests refer to the old row layout, so they are dropped before the list is
		// redrawn.
		synchronized (mRegistList) {
		    mRegistList.clear();
		}
		mThumbListViewAdapter.notifyDataSetChanged();

	    // すべての ExpandableListViewグループをオープンさせた状態にします。
	    for (int i=0; i<mListEx.size(); i++) {
	        mThumbListView.expandGroup(i);
	    }
	}

	/**
	 * スレッド処理用リスト
	 * @param entry
	 */
	void registEntry(ThumbListEntry entry) {
		// Keeps only the newest request per view: older entries for the same ThumbItemView
		// (compared by reference) are removed before appending, so a recycled view asked for row 3
		// and then row 5 is filled only with row 5.
		synchronized (mRegistList) {
			for (int i=0; i < mRegistList.size(); i++) {
				if (mRegistList.get(i).mItemView == entry.mItemView) {
					mRegistList.remove(i);
					i--;
				}
			}
			mRegistList.add(entry);
		}
	}
    void threadFunc() {
    	ThumbListEntry entry = null;
    	// READLOCK
		synchronized (mRegistList) {
			// Takes the first entry's view, then walks the list removing every entry for that view
			// and keeping the last one seen, which is the newest.
			if (mRegistList != null && mRegistList.size() > 0) {
					// 先頭と同じビューの最新エントリを対象とする
					entry = mRegistList.get(0);
					for (int i=0; i < mRegistList.size(); i++) {
						if (mRegistList.get(i).mItemView == entry.mItemView) {
							entry = mRegistList.get(i);
							mRegistList.remove(i);
							i--;
						}
					}
			}
		}
		// READUNLOCK
    	if (entry != null) {
    		ThumbItemView itemView = entry.mItemView;
    		int nGroup             = entry.mnGroup;
    		int nItemIndex         = entry.mnItemIndex;
    		int nItemCount         = entry.mnItemCount;

    		itemView.setItem(nGroup, nItemIndex, nItemCount);
    		// postInvalidate because this runs on the worker thread, not the UI thread.
    		itemView.postInvalidate();
    	}
        else {
        	try {
            	// A 1 ms pause when nothing is queued; an interruption is printed and the loop
            	// goes on.
            	Thread.sleep(1);
            }
            catch(InterruptedException e){
            	System.out.println(e);
            }
        }
    }
    /**
     * 画像表示用のBitmapオブジェクトを取得
     * 回転処理済みのBitmapが帰るため、画像はリサイクルしてはならない。
     * @param eosItem 対象アイテムオブジェクト
     * @param iThumb サムネイル画像のBitmapオブジェクト
     * @return アイテムの画像 (リサイクル禁止)
     */
    Bitmap getItemThumbnail(EOSItem eosItem, Bitmap iThumb) {
    	// With a null iThumb the thumbnail file is decoded, and an OutOfMemoryError there yields
    	// null; only the three EXIF rotate values produce a rotated copy, otherwise the source
    	// bitmap is returned as is. The result is cached in AdditionalItemParameter by setItem and
    	// reused, so callers must not recycle it.
    	Bitmap bmpReturn, bitmapOrg;
    	bmpReturn = null;
    	bitmapOrg = iThumb;

		// iThumbがNULLの場合はファイルから読み込む
		if(bitmapOrg == null){
			try {
				bitmapOrg = BitmapFactory.decodeFile(eosItem.getThumbnailPath());
			}
			catch (OutOfMemoryError e){
				e.printStackTrace();
			}
		}

		if(bitmapOrg != null){
			Matrix matrix = new Matrix();
			int orientation = eosItem.getOrientation();

			// The default case leaves an identity matrix, which is never applied because only
			// rotated orientations create a new bitmap.
			switch(orientation){
			case ExifInterface.ORIENTATION_ROTATE_180:
				matrix.postRotate(180.0f);
				break;
			case ExifInterface.ORIENTATION_ROTATE_90:
				matrix.postRotate(90.0f);
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				matrix.postRotate(270.0f);
				break;
			default:
				matrix.postRotate(0.0f);
				break;
			}
			// 回転している画像のみ回転処理する
			if (orientation == ExifInterface.ORIENTATION_ROTATE_180 || orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				bmpReturn = Bitmap.createBitmap(
						bitmapOrg,
						0, 0,
						bitmapOrg.getWidth(), bitmapOrg.getHeight(),
						matrix, true);
				// The source is recycled once the rotated copy exists, including a bitmap the
				// caller passed in as iThumb.
				bitmapOrg.recycle();
			}
			else {
				bmpReturn = bitmapOrg;
			}
		}
		return bmpReturn;
	}

    /**
     * 各アイテムに表示される選択画面表示処理
     * @param view 画面
     * @param inGroup 対象行
     * @param inItem 対象アイテム
     */
    void clickedItem(View view, int inGroup, int inItem) {
		EOSItem eosItem = getEOSItem(inGroup, inItem);
		// Items whose support value is 2 ignore taps; the index within the group becomes
		// DataManager's current position before the screen closes.
		if (eosItem != null && eosItem.getItemSupport() != 2) {
			dataManager.setCurrentPosition(inItem);
			showPushSingleImageActivity();
		}
	}
    /**
     * 各アクティビティ（サブアクティビティ）からの戻り処理
     * OverrideMethod
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// 処理なし
    }

    /**
     * 指定のアイテムの表示
     * @param inGroup 表示対象の行
     * @param inChild 表示対象アイテム
     */
	void ensureVisible(int inGroup, int inChild) {
		if (mThumbListView != null) {
			// 行列数をまとめた値の取得
			int index = inChild / mnRowItemCount;
			if (index < 1) {
				// 先頭行の場合はグループを選択
				mThumbListView.setSelectedGroup(inGroup);
			}
			else {
				mThumbListView.setSelectedChild(inGroup, index - 1, true);
			}
		}
	}

	int getListIetmCount() {
		// Total items across all groups; a group with a null list counts as zero.
		int nItemCount = 0;
		if (mListEx != null) {
			for(Map<String, Object> map: mListEx) {
				List<EOSItem> listEntry = (List<EOSItem>)map.get(KEY_ITEM_LIST);
				if (listEntry != null) {
					nItemCount += listEntry.size();
				}
			}
		}
		return nItemCount;
	}

	boolean isMp4 (String strFilePath){
		// Matches the extension anywhere in the string, one letter at a time in either case, so
		// "MVI_0001.MP4" and "a.mp4.bak" both match; the EOSItem overload also requires a movie
		// item.
		if (strFilePath.matches(".*\\.[mM][pP]4.*")) {
			return true;
		}
		return false;
	}
	boolean isMp4 (EOSItem eosItem) {
		if (eosItem.getItemType() == EOSItem.ItemType.EOS_ITEM_TYPE_MOVIE &&
			isMp4(eosItem.getItemName()) != false) {
			return true;
		}
		return false;
	}

	/**
	 * Same pattern style as isMp4, for AVI names.
	 */
	boolean isAvi (String strFilePath){
		if (strFilePath.matches(".*\\.[aA][vV][iI].*")) {
			return true;
		}
		return false;
	}
	boolean isAvi (EOSItem eosItem) {
		if (eosItem.getItemType() == EOSItem.ItemType.EOS_ITEM_TYPE_MOVIE &&
			isAvi(eosItem.getItemName()) != false) {
			return true;
		}
		return false;
	}

	/**
	 * Same pattern style as isMp4, for JPG names.
	 */
	boolean isJpeg (String strFilePath){
		if (strFilePath.matches(".*\\.[jJ][pP][gG].*")) {
			return true;
		}
		return false;
	}
	/**
	 * Same pattern style as isMp4, for CRW names.
	 */
	boolean isCrw (String strFilePath){
		if (strFilePath.matches(".*\\.[cC][rR][wW].*")) {
			return true;
		}
		return false;
	}

	/**
	 * Same pattern style as isMp4, for MOV names; the EOSItem overload also requires a movie item.
	 */
	boolean isMov (String strFilePath){
		if (strFilePath.matches(".*\\.[mM][oO][vV].*")) {
			return true;
		}
		return false;
	}
	boolean isMov (EOSItem eosItem) {
		if (eosItem.getItemType() == EOSItem.ItemType.EOS_ITEM_TYPE_MOVIE &&
			isMov(eosItem.getItemName()) != false) {
			return true;
		}
		return false;
	}

	@Override
	public void onRestart() {
		// Only writes start, ok and end debug log lines; no lifecycle work is done here.
		String    strDbgHeader = "";
		String    strLog;

		super.onRestart();

		if(ER4CC.isDEBUG()){
			strDbgHeader = "ThumbViewActivity#onRestart()|";
			strLog = "start";
			ER4CC.putLogCat(String.format("%s %s\n", strDbgHeader, strLog));
		}

		if(ER4CC.isDEBUG()){
			strLog = "ok";
			ER4CC.putLogCat(String.format("%s %s\n", strDbgHeader, strLog));
		}

		if(ER4CC.isDEBUG()){
			strLog = "end";
			ER4CC.putLogCat(String.format("%s %s\n", strDbgHeader, strLog));
		}
	}

	/**
	 * ４．起動開始時の処理
	 */
	@Override
	public void onStart() {
		// Only debug logging around super.onStart.
		String strDbgHeader = "";
		String strLog;
		super.onStart();

		if(ER4CC.isDEBUG()){
			strDbgHeader = "ThumbViewActivity#onStart()|";
			strLog = "start";
			ER4CC.putLogCat(String.format("%s %s\n", strDbgHeader, strLog));
		}

		if(ER4CC.isDEBUG()){
			strLog = "ok";
			ER4CC.putLogCat(String.format("%s %s\n", strDbgHeader, strLog));
		}

		if(ER4CC.isDEBUG()){
			strLog = "end";
			ER4CC.putLogCat(String.format("%s %s\n", strDbgHeader, strLog));
		}
	}

	/**
	 * ９．アクティビティが非表示になった時に呼ばれる
	 * OverrideMethod
	 */
	@Override
	public void onStop() {
		// Only debug logging after super.onStop.
		String strDbgHeader = "";
		String strLog;
		super.onStop();

		if(ER4CC.isDEBUG()){
			strDbgHeader = "ThumbViewActivity#onStop()|";
			strLog = "start";
			ER4CC.putLogCat(String.format("%s %s\n", strDbgHeader, strLog));
		}

		if(ER4CC.isDEBUG()){
			strLog = "ok";
			ER4CC.putLogCat(String.format("%s %s\n", strDbgHeader, strLog));
		}

		if(ER4CC.isDEBUG()){
			strLog = "end";
			ER4CC.putLogCat(String.format("%s %s\n", strDbgHeader, strLog));
		}
	}

	/**
	 * １．アクティビティ終了時の処理
	 * OverrideMethod
	 */
	@Override
	protected void onDestroy() {
		String    strDbgHeader = "";
		String    strLog;

		if(ER4CC.isDEBUG())
		{
			strDbgHeader = "ThumbViewActivity#onDestroy()|";
			strLog = "start";
			ER4CC.putLogCat(String.format("%s %s\n", strDbgHeader, strLog));
		}

		if(ER4CC.isDEBUG())
		{
			strLog = "ok";
			ER4CC.putLogCat(String.format("%s %s\n", strDbgHeader, strLog));
		}
		super.onDestroy();

		// Covers a finish flagged after onPause had already run, such as a camera event while
		// paused; onPause resets the flag, so deinit never runs twice.
		if (mIsTransAnotherActivity) {
			mIsTransAnotherActivity = false;
			mIsNeedInitialize = true;
			deinit();
		}

		if(ER4CC.isDEBUG())
		{
			strLog = "end";
			ER4CC.putLogCat(String.format("%s %s\n", strDbgHeader, strLog));
		}
	}

	/**
	 * コンフィギュレーション変更時に実行される処理
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		String strDbgHeader = "";
		String strLog;
		super.onConfigurationChanged(newConfig);

		if(ER4CC.isDEBUG()){
			strDbgHeader = "ThumbViewActivity#onConfigurationChanged()|";
			strLog = "start";
			ER4CC.putLogCat(String.format("%s %s\n", strDbgHeader, strLog));
		}

		// 一行の表示数が変わった場合はレイアウトを再設定して再表示
		if (mnRowItemCount != getRowItemCount()) {
			setMultiViewLayoutParams();	// レイアウト再設定

			// データ適用済みのため再表示
			if (mThumbListViewAdapter != null) {
				// Invalidating makes the list ask for new child views, and getChildView discards
				// views tagged with the old column count.
				mThumbListViewAdapter.notifyDataSetInvalidated();
			}

		     if (mThumbListView != null) {
		    	 // Captures the first visible position and its top offset, then restores them
		    	 // after the relayout.
		    	 mThumbListPosition = mThumbListView.getFirstVisiblePosition();
		    	 mThumbListOffset = mThumbListView.getChildAt(0).getTop();
		         mThumbListView.setSelectionFromTop(mThumbListPosition, mThumbListOffset);
		     }
		}

		if(ER4CC.isDEBUG()){
			strLog = "ok";
			ER4CC.putLogCat(String.format("%s %s\n", strDbgHeader, strLog));
		}

		if(ER4CC.isDEBUG()){
			strLog = "end";
			ER4CC.putLogCat(String.format("%s %s\n", strDbgHeader, strLog));
		}
	}

	///////////////////////////////////////////////////////////////////
	//  イベント関数
	///////////////////////////////////////////////////////////////////

    // カメラを切断してこのActivityを終了する
	private void requestFinish () {

		// Tries to disconnect up to five times, calling unlock before each attempt; success clears
		// camera and ends the loop, an internal error sets needRetry, and any other error on the
		// first attempt stops after one try. The screen finishes in every case.
		EOSCamera camera = EOSCore.getInstance().getConnectedCamera();

		boolean needRetry = false;
		int nCnt = 0;
		EOSError eosError;
		if (camera != null && camera.isConnected()) {
			do {
				camera.unlock(EOSCamera.EOSLockType.EOS_LOCK_TYPE_NOMAL);
				eosError = EOSCore.getInstance().disconnectCamera(camera, 1);
				if(eosError.getErrorID() == EOSError.EOS_ERR_OK){
					camera = null;
				}else if(eosError.getErrorID() == EOSError.EOS_ERR_INTERBAL_ERROR) {
					needRetry = true;
				}
				nCnt++;
			} while(camera != null && camera.isConnected() && nCnt<5 && needRetry);
		}
		finish();
	}

	private int getRowItemCount() {
		// ディスプレイサイズの取得
		final WindowManager wm = (WindowManager)this.getSystemService(WINDOW_SERVICE);
		final Display disp = wm.getDefaultDisplay();
		int nScreenWidth = disp.getWidth();

		Resources res = getResources();
		int nItemWidth  = res.getDimensionPixelSize(R.dimen.ER_Multi_Grid_Thumbnail_Size);
		int nEdgeOffset = res.getDimensionPixelSize(R.dimen.ER_Multi_Grid_Thumbnail_Margin);
		int nSpacerOffset = res.getDimensionPixelSize(R.dimen.ER_Multi_Grid_Thumbnail_Padding);

		// Columns that fit between the edge margins; width 1080, margin 16, padding 8 and size 240
		// give (1080-32)/(16+240) = 4, and a narrow screen can give 0.
		int nRowCount = (nScreenWidth - nEdgeOffset*2) / (nSpacerOffset*2 + nItemWidth);

		return nRowCount;
	}

	/*
	* メディアや動画アイコンの初期化
	*/
	private void initDrawAttributeIcon() {
		// Uses mContext, so it must run after onCreate assigns it.
		Resources r = mContext.getResources() ;
		m_padding = r.getDimensionPixelSize(R.dimen.thumbnailDecorationPadding) ;

		m_captureTimePaint = new Paint() ;
		m_captureTimePaint.setAntiAlias(true) ;
		m_captureTimePaint.setColor(CAPTURETIME_BACKGROUNDCOLOR) ;
		m_captureTimePaint.setStyle(Paint.Style.FILL_AND_STROKE);

		m_captureTimeTextPaint = new Paint();
		m_captureTimeTextPaint.setAntiAlias(true) ;
		// Right alignment makes the x passed to drawText the right edge of the duration text.
		m_captureTimeTextPaint.setTextAlign(Paint.Align.RIGHT);
		m_captureTimeTextPaint.setColor(Color.WHITE) ;
		m_captureTimeTextPaint.setTypeface(Typeface.DEFAULT_BOLD) ;
		m_captureTimeTextPaint.setShadowLayer(4,0,0,Color.BLACK) ;
		m_captureTimeTextPaint.setTextSize(MyUtilLib.scrDPI(CAPTURE_TIME_TEXT_SIZE));
	}

	/*
	* タップ制御
	*/
	private void enableTap(boolean in_bEnable) {
		// onResume turns these on only after the camera check has passed.
		findViewById(R.id.btn_return_back).setClickable(in_bEnable);
		findViewById(R.id.btn_download).setClickable(in_bEnable);
		findViewById(R.id.btn_delete).setClickable(in_bEnable);
	}

	/*
	* 画面表に設定する情報の設定（画面横幅でのレイアウト）
	*/
	private void setMultiViewLayoutParams() {
		// ディスプレイサイズの取得
		final WindowManager wm = (WindowManager)this.getSystemService(WINDOW_SERVICE);
		final Display disp = wm.getDefaultDisplay();
		int nScreenWidth = disp.getWidth();

		Resources res = getResources();
		int nRowItemCount = getRowItemCount();
		// Clamped to 1 so the divisions by mnRowItemCount elsewhere never divide by zero.
		if (nRowItemCount == 0) {
			nRowItemCount = 1;
		}
		// 以降画面サイズに合わせたレイアウト
		int nItemWidth      = res.getDimensionPixelSize(R.dimen.ER_Multi_Grid_Thumbnail_Size);
		int nEdgeOffset     = res.getDimensionPixelSize(R.dimen.ER_Multi_Grid_Thumbnail_Margin);
		int nSpacerOffset   = res.getDimensionPixelSize(R.dimen.ER_Multi_Grid_Thumbnail_Padding);
		// Leftover width is spread over the cells: with the numbers above, the remainder 1048 %
		// 256 = 24 gives 24/8 = 3 extra per side and (24 % 8)/2 = 0 extra edge, so 32 + 4*(240+22)
		// = 1080 fills the width exactly.
		int nRemainderWidth = (nScreenWidth - nEdgeOffset*2) % (nSpacerOffset*2 + nItemWidth);
		int nSpacerExtra    = nRemainderWidth / (nRowItemCount * 2);
		int nEdgeExtra      = (nRemainderWidth % (nRowItemCount * 2)) / 2;

		mnRowItemCount = nRowItemCount;
		mnSpacerOffset = nSpacerOffset + nSpacerExtra;
		mnEdgeOffset   = nEdgeOffset + nEdgeExtra;
		mnItemSize     = nItemWidth;
	}
	/*
	 * NFC対策　エラーメッセージ表示
	 */
	private void showErrMessage(){
		// A long toast is shown only while a camera is connected; otherwise the tag is ignored
		// without a message.
		EOSCamera eos = EOSCore.getInstance().getConnectedCamera();
		if(eos != null && eos.isConnected() == true) {
		    String text = getString(R.string.Message_UIAlert_CameraConectedNfcTouch);
		    ToastUtil.showToast(this, text, Toast.LENGTH_LONG, true);
		}
	}
	/**
	 * このActivityを終了し、PushSingleImageActivityへ戻る
	 */
	private void showPushSingleImageActivity(){

		// This screen launches nothing itself; the activity that started it receives
		// RSP_TO_SINGLE, and the flag makes onPause run deinit.
		setResult(dataManager.RSP_TO_SINGLE);	// 戻り値を設定
		mIsTransAnotherActivity = true;
		finish();
	}
	/**
	 * このActivityの終了と、DownloadViewActivityの起動をする
	 */
	private void showDownloadViewActivity(boolean isFore) {
		// Result 200 marks a foreground import and 201 a background one; this screen only
		// finishes.
		mIsTransAnotherActivity = true;
		if (isFore) {
			setResult(200);		// インポート用の戻り値を設定
		}
		else {
			setResult(201);		// 自動インポート処理用の戻り値を設定
		}
		finish();
	}

    ///////////////////////////////////////////////////////////////////
    //  クラス定義
    ///////////////////////////////////////////////////////////////////

	// スレッドで処理する情報
    class ThumbListEntry {
    	/**
    	 * One queued fill request: the row view, its group, the first item index and how many
    	 * cells to fill (at most mnRowItemCount).
    	 */
    	ThumbItemView mItemView;
    	int   mnGroup;
    	int   mnItemIndex;
    	int   mnItemCount;

    	// コンストラクタ
    	ThumbListEntry (ThumbItemView  iItemView, int inGroup, int inItemIndex, int inItemCount) {
    		mItemView      = iItemView;
    		mnGroup        = inGroup;
    		mnItemIndex    = inItemIndex;
    		mnItemCount    = inItemCount;
    	}
    }

    // グループ項目を行表示するためのクラス２（グリッド）
    class ThumbItemView extends View {
    	/**
    	 * Per-cell state; mnItem -1 marks an empty cell, and mrcThumb is the rectangle onDraw
    	 * actually drew, used for touch hit tests.
    	 */
    	class ThumbItemEntry {
    		int       mnItem;
    		Boolean   mfSupported;
    		Bitmap    mbmpThumb;
    		RectF     mrcThumb;
    		int       mnItemType;
    		String    mstrItemName;
    		String    mstrItemFormat;
    		String    mstrItemMovieTime;
    	}
    	/**
    	 * Length is fixed at construction from mnRowItemCount; getChildView discards views built
    	 * with another column count so this length matches.
    	 */
    	ThumbItemEntry[]  mThumbItemEntry;

    	int               mnGroup;
    	int               mnViewType;

		private static final int ITEM_TYPE_STILL = 1;
		private static final int ITEM_TYPE_MOVIE = 2;
    	private static final int ITEM_TYPE_OTHER = 0;

        /**
         * Touch tracking: the cell where the press began and its coordinates; m_click_item carries
         * the item index into the posted click runnable.
         */
        int   m_start_item = -1;
        float m_start_px = -1.0f;
        float m_start_py = -1.0f;
        int   m_click_item = -1;

        public ThumbItemView(Context context) {
            super(context);

            // Skips setup in the layout editor preview, where the outer activity's state does not
            // exist.
            if (!isInEditMode()) {
            	initial();
            }
        }

        public ThumbItemView(Context context, AttributeSet attrs) {
            super(context, attrs);

            if (!isInEditMode()) {
            	initial();
            }
        }

        // すべてのコンストラクタから呼び出される
        private void initial() {
        	mnViewType = 0;
        	mnGroup    = -1;

            // Sized from the outer activity's column count at the moment the view is built.
            mThumbItemEntry = new ThumbItemEntry[mnRowItemCount];
            for (int i=0; i<mnRowItemCount; i++) {
            	mThumbItemEntry[i] = new ThumbItemEntry();
            }
            clearItem();
        }

        public void clearItem() {
        	mnViewType = 0;
        	mnGroup    = -1;

        	if (mnRowItemCount != 0) {
	            for(int i=0; i<mnRowItemCount; i++) {
	            	mThumbItemEntry[i].mnItem       = -1;
	            	mThumbItemEntry[i].mfSupported  = true;
	            	mThumbItemEntry[i].mbmpThumb    = null;
	            	mThumbItemEntry[i].mrcThumb     = null;
	            	mThumbItemEntry[i].mnItemType	= -1;
	            	mThumbItemEntry[i].mstrItemName	= "";
	            	mThumbItemEntry[i].mstrItemFormat	= "";
	            }
        	}
        }

        /**
         * setItem runs on the worker thread and onDraw on the UI thread; both lock this object so
         * a draw never sees half-filled cells.
         */
        Object    drawLock = new Object();

        public void setItem(int inGroup, int inItemIndex, int inItemCount) {
        	synchronized(drawLock) {
	        	mnGroup    = inGroup;
	        	// If the column count changed since this view was built, nothing is filled;
	        	// getChildView will replace the view.
	        	if (   mThumbItemEntry != null
	        		&& mnRowItemCount == mThumbItemEntry.length) {
	        		// 各列のアイテム番号を設定
	        		for (int i=0; i<mnRowItemCount; i++) {
	                    // With inItemIndex 8, inItemCount 2 and 4 columns the cells get items 8,
	                    // 9, -1, -1.
	                    mThumbItemEntry[i].mnItem = (i < inItemCount) ? (inItemIndex + i) : -1;
	        		}

					for (int i=0; i<mnRowItemCount; i++) {
						Bitmap    bmpThumb = null;
				        Boolean   fSupported = true;
				        int       iIndex = mThumbItemEntry[i].mnItem;
			            EOSItem   eosItem = null;
			            // アイテム画像および属性のバッファリング
		            	if (iIndex != -1) {
		            		eosItem = getEOSItem(inGroup, iIndex);
		            		if (eosItem != null) {
		            			// Support value 2 marks an unsupported item: no thumbnail is
		            			// loaded and drawListViewThumb substitutes the question bitmap.
		            			if (eosItem.getItemSupport() == 2) {
		            				fSupported = false;
		            			}
		            			else {
		            				fSupported = true;
		            			}

		            			if (eosItem.getItemSupport() == 2) {
		            				// アイテムが未サポート状態
		            			}
		            			else
		            			{
		            				// サムネイル
		            				if (eosItem.getDownloadStateThumbnail() == EOSItem.DownloadState.EOS_DOWNLOAD_STATE_NONE) {
			            				if(((TheApp)getApplication()).isCameraConnected() != false) {
											EOSCore.getInstance().getConnectedCamera().downloadThumbnail(eosItem, false, 
													new EOSCamera.EOSCompleteOperation () {
											public void handleComplete(EOSError error) {
												if (error.getErrorID() != EOSError.EOS_ERR_OK && mThumbListViewAdapter != null) {
													mThumbListViewAdapter.notifyDataSetChanged();
												}
											}});
			            				}
		            				}
				            		// Bitmap の状態取得
									AdditionalItemParameter param = ((TheApp)getApplication()).getItemParam(eosItem);
									if (param != null) {
										bmpThumb = param.getThumb();
										if (bmpThumb == null) {
											if (eosItem.getThumbnailPath() != null) {
												bmpThumb = getItemThumbnail(eosItem, null);
												param.setThumb(bmpThumb);
											}
										}
									}
		            			}

	            				// Duration is kept only for non-still items, with null turned into
	            				// an empty string.
	            				if (eosItem.getItemType() == EOSItem.ItemType.EOS_ITEM_TYPE_STILL){
		            				mThumbItemEntry[i].mstrItemMovieTime = "";
		            			} else {
		            				mThumbItemEntry[i].mstrItemMovieTime = eosItem.getMovieDuration();
		            				mThumbItemEntry[i].mstrItemMovieTime = (mThumbItemEntry[i].mstrItemMovieTime == null) ? "" : mThumbItemEntry[i].mstrItemMovieTime;
		            			}

		            		//追加情報の準備
		            		mThumbItemEntry[i].mnItemType = (eosItem.getItemType() == EOSItem.ItemType.EOS_ITEM_TYPE_STILL) ? ITEM_TYPE_STILL :
		            									    ((eosItem.getItemType() == EOSItem.ItemType.EOS_ITEM_TYPE_MOVIE) ? ITEM_TYPE_MOVIE : ITEM_TYPE_OTHER);
		            		String itemName = eosItem.getItemName();
		            		// Drops the extension, so "IMG_0001.JPG" becomes "IMG_0001".
		            		mThumbItemEntry[i].mstrItemName = itemName.substring(0,itemName.lastIndexOf('.'));
		            		StringBuffer dispFileType = new StringBuffer();
		            		((TheApp)getApplication()).getFileTypeDescription(eosItem, dispFileType);
		            		mThumbItemEntry[i].mstrItemFormat = new String(dispFileType);
		            		}
		            	}

						// Written for every cell, including empty ones, so bitmaps from the row
						// this view showed before are dropped.
						mThumbItemEntry[i].mfSupported = fSupported;
						mThumbItemEntry[i].mbmpThumb = bmpThumb;
	        		}
	        	}
            }
        }

		// サムネイルおよび属性アイコンの描画
		private void drawListViewThumb(
				Canvas  canvas,
				RectF   rectIO,
				EOSItem eosItem,
				Bitmap  bmpThumb,
				boolean fSupported,
				String strItemMovieTime,
				String imagePath,
				Boolean bTranscodeObj)
		{
			// Nothing is drawn for an item the app has no parameter object for.
			AdditionalItemParameter param = ((TheApp)getApplication()).getItemParam(eosItem);
			if (param != null) {
				RectF rcThumb = null;
				RectF rectFit = null;
				Matrix mtx = new Matrix();
				// 未サポートの場合はエラー画像をセットする
				if (fSupported == false) {
					bmpThumb = mbmpQuestion;
				}

				if (bmpThumb != null) {
					rcThumb = new RectF(0,0, bmpThumb.getWidth(), bmpThumb.getHeight());
					rectFit = new RectF(rectIO.left, rectIO.top, rectIO.right, rectIO.bottom);
					// Fits the bitmap into the cell keeping its aspect ratio and centred, then
					// replaces rectIO with the drawn bounds; a 400x300 bitmap in a 240x160 cell
					// scales by 0.533 to about 213x160 with about 13 px on each side.
					mtx.setRectToRect(rcThumb, rectFit, Matrix.ScaleToFit.CENTER);
					mtx.mapRect(rcThumb);
					rectIO.set(rcThumb);
				}

				if (rcThumb != null && rectFit != null) {
					// draw shadow
					if (fSupported) {
						// The shadow is a white bitmap the size of the thumbnail whose alpha is
						// extracted through an outer blur and drawn shifted up and left by the
						// radius, so the dark halo surrounds the image.
						float nShadowRadius = MyUtilLib.scrDPI(2.0f);
						BlurMaskFilter blur = new BlurMaskFilter(nShadowRadius, BlurMaskFilter.Blur.OUTER);
						Paint ShadowPaint = new Paint();
						ShadowPaint.setMaskFilter(blur);

						// create shadow image filter
						int ShadowRectWidth  = (int)(rcThumb.right - rcThumb.left);
						int ShadowRectHeight = (int)(rcThumb.bottom - rcThumb.top);
						Bitmap ShadowImage = Bitmap.createBitmap(ShadowRectWidth,ShadowRectHeight,
								Bitmap.Config.ARGB_8888);

						Canvas ShadowImageCanvas = new Canvas(ShadowImage);
						ShadowImageCanvas.drawColor(Color.WHITE);
						Bitmap ShadowAlphaImage = ShadowImage.extractAlpha(ShadowPaint, null);
						Paint ShadowColorPaint = new Paint();
						ShadowColorPaint.setARGB(255, 0x10, 0x10, 0x10);	// シャドウ色(RGB)
						canvas.drawBitmap(ShadowAlphaImage,rcThumb.left - nShadowRadius, rcThumb.top - nShadowRadius,ShadowColorPaint);
					}

					// draw image
					canvas.drawBitmap(bmpThumb, mtx, null);
				}

				// 属性アイコンの描画
				if (bmpThumb != null || (fSupported == false)) {
					// Gps アイコン表示の場合は左上に表示
	    			boolean is_dsiplayicon_gps = true;
					int draw_pos_y = 0;
			        // The GPS icon is suppressed when the ThumbViewSettingActivity preference
			        // returns true.
			        if( ThumbViewSettingActivity.getDeleteOnPreference_asBoolean(getApplicationContext()) ) {
						is_dsiplayicon_gps = false;
					}

		            if( is_dsiplayicon_gps ) {

						if (eosItem.getGps() != null) {
							canvas.drawBitmap(mBmpGPS, rectIO.left+ m_padding, rectIO.top + m_padding, null);
						}
					}

					// Movie icons are stacked up from the bottom-left corner; draw_pos_y
					// accumulates padding plus icon heights, and any name that is neither MP4 nor
					// MOV gets the AVI icon.
					if (eosItem.getItemType() == EOSItem.ItemType.EOS_ITEM_TYPE_MOVIE) {
	            		// 動画　フォーマット描画
	    				draw_pos_y = m_padding;	// 描画ごとに描画座標をずらす
	    				Bitmap fomat_icon = null;
	    				if(isMp4(eosItem) == true){
	    					fomat_icon = BitmapFactory.decodeResource(getResources(), R.drawable.item_movie_mp4);
	    				}else if(isMov(eosItem) == true){
	    					fomat_icon = BitmapFactory.decodeResource(getResources(), R.drawable.item_movie_mov);
	    				}else{
	    					fomat_icon = BitmapFactory.decodeResource(getResources(), R.drawable.item_movie_avi);
	    				}
	            		draw_pos_y += fomat_icon.getHeight();
	    		        canvas.drawBitmap(fomat_icon, rectIO.left+ m_padding, rectIO.bottom -  draw_pos_y, null);
	    		        // Only MP4 and MOV get a resolution badge: transcoded objects read the
	    		        // pixel size from the file at imagePath through ALIPL and match four exact
	    		        // sizes, others map the normalized quality code to five badges, and
	    		        // anything unmatched gets no badge.
	    		        if(isMp4(eosItem) == true || isMov(eosItem) == true){
	            			// 動画　画質描画
	            			mbmpResolution = null;
							if (bTranscodeObj) {
								IALIPLParser[]exif_parse = new IALIPLParser[1];
								exif_parse[0] = null;

								IALIPLExifData exif_data[] = new IALIPLExifData[1];
								exif_data[0] = null;
								ALIPL.Initialize();

								if( ALIPL.GetIParse(exif_parse).IsError() ){
								}

								if( !(exif_parse[0].ParseByALCIOSFromFullPath(imagePath, exif_data).IsError()) ){
									int width = exif_data[0].ImgWidth();
									int height = exif_data[0].ImgHeight();

									if( width == 320 && height == 240 ){
										mbmpResolution = BitmapFactory.decodeResource(getResources(), R.drawable.item_qvga);
									}else if( width == 640 && height == 480 ){
										mbmpResolution = BitmapFactory.decodeResource(getResources(), R.drawable.item_vga);
									}else if( width == 1280 && height == 720 ){
										mbmpResolution = BitmapFactory.decodeResource(getResources(), R.drawable.item_hd);
									}else if( width == 1920 && height == 1080 ){
										mbmpResolution = BitmapFactory.decodeResource(getResources(), R.drawable.item_fullhd);
									}
								}
								// The parser is destroyed and the library uninitialized on every
								// call, so each drawn cell pays the full setup cost.
								ALIPL.DestroyIParse(exif_parse);
								ALIPL.Uninitialize();
							} else {
	    		        		int qualityType = EOSItemUtil.getNormalizeMovieImageQuality(eosItem);
								if (qualityType == 0x80FFFFFF) {
									mbmpResolution = BitmapFactory.decodeResource(getResources(), R.drawable.item_vga);
								}else if (qualityType == 0x81FFFFFF) {
									mbmpResolution = BitmapFactory.decodeResource(getResources(), R.drawable.item_qvga);
								}else if (qualityType == 0x89FFFFFF) {
									mbmpResolution = BitmapFactory.decodeResource(getResources(), R.drawable.item_hd);
								}else if (qualityType == 0x8EFFFFFF) {
									mbmpResolution = BitmapFactory.decodeResource(getResources(), R.drawable.item_fullhd);
								}else if (qualityType == 0x8FFFFFFF) {
									mbmpResolution = BitmapFactory.decodeResource(getResources(), R.drawable.detail_image_4k);
								}
							}
	            	        if (mbmpResolution != null) {
	            	        // The badge sits above the format icon: with padding 4 and icons 20 px
	            	        // high, the format icon is drawn at bottom-24 and the badge at
	            	        // bottom-48.
	            	        draw_pos_y += m_padding;
	            	        draw_pos_y += mbmpResolution.getHeight();
	    			        canvas.drawBitmap(mbmpResolution, rectIO.left + m_padding, rectIO.bottom -  draw_pos_y, null);
			    			if(ER4CC.isDEBUG()){
			    				ER4CC.setOpt_debugLog(true, -257);
			    				ER4CC.putLogCat(String.format("[%s]bottom=%3f, bmpH=%2d, padd=%d",  eosItem.getItemName(), rectIO.bottom, mbmpResolution.getHeight(), m_padding));
			    			}
	            	        }
	    		        }

	    		        // グリッド表示の場合
	                    if(mnDispListType == DISP_THUMB_GRID) {
	            			// 動画時間描画
	            			Paint paint        = m_captureTimeTextPaint;

	            			// Duration text is anchored at the bottom-right corner of the fitted
	            			// image, inset by the padding.
	            			float px           = rectIO.right - m_padding;				// 文字の右端の位置を指定
	            			float py           = rectIO.bottom - m_padding;
	            			if (strItemMovieTime != null) {
		            			canvas.drawText(strItemMovieTime, px, py, paint);
	            			}
	                    }
				   }
	           }
			}
		}

        // 画面描画
		@SuppressLint("DrawAllocation")
		@Override
		public void onDraw(Canvas canvas) {
			synchronized(drawLock) {

				if (mnDispListType == DISP_THUMB_GRID) {
					int nSpace    = mnEdgeOffset;
					int nSpacePx  = mnSpacerOffset;
					int nSpacePy  = mnSpacerOffset;
					int nPitchX   = mnItemSize;
	    			int nPitchY   = mnItemSize;		// 画像形状の変更

					// 縦持ちのリスト表示だけ若干表示サイズ縮小
					if (MyUtilLib.isTabletDevice() == false) {
						if (mnDispListLayout == DISP_LAYOUT_HORZ) {
							nPitchY   = (mnItemSize * 2 / 3);
							nSpacePy  = (mnSpacerOffset * 2 / 3);
						}
					}

					for(int i=0; i<mThumbItemEntry.length; i++) {
				        int    nIndex = mThumbItemEntry[i].mnItem;
				        if (nIndex != -1) {
				            // 内容の設定
				            Rect  rc = new Rect(0,0, nPitchX, nPitchY);				// サムネイルエリアのサイズ
	    		            // Cell x = edge + spacer + i*(size + 2*spacer); with edge 16, spacer
	    		            // 11 and size 240, cell 2 starts at 16 + 11 + 2*262 = 551.
	    		            rc.offset(
	        		    		(nSpace + nSpacePx + i*(nPitchX + nSpacePx*2)),
	        		    		nSpacePy);	// サムネイルエリアの余白
				            Boolean fSupported = mThumbItemEntry[i].mfSupported;
				            Bitmap  bmpThumb = mThumbItemEntry[i].mbmpThumb;

				            EOSItem eosItem = getEOSItem(mnGroup, nIndex);
				            String imagePath = getImagePathItem(mnGroup, nIndex);
				            Boolean bTranscodeObj = getTranscodeObjItem(mnGroup, nIndex);
				            if (eosItem != null) {
								RectF rectIO = new RectF(rc);
								drawListViewThumb(canvas, rectIO, eosItem, bmpThumb, fSupported, mThumbItemEntry[i].mstrItemMovieTime, imagePath, bTranscodeObj);
								// Stores the fitted bounds so onTouchEvent hit-tests the drawn
								// image, not the whole cell.
								mThumbItemEntry[i].mrcThumb = rectIO;
				            }

				        }
					}
				}
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float px = event.getX();
			float py = event.getY();
	        switch(event.getAction() & MotionEvent.ACTION_MASK) {
	        // A press selects the cell whose drawn bounds, widened by 12 px left and right and 4
	        // px up and down, contain the point; if two match, the later cell wins.
	        case MotionEvent.ACTION_DOWN:
	        case MotionEvent.ACTION_POINTER_DOWN:
	        	m_start_item = -1;
	        	m_start_px = -1.0f;
	        	m_start_py = -1.0f;
				for (int i=0; i<mnRowItemCount; i++) {
			        int    iIndex = mThumbItemEntry[i].mnItem;
					if (iIndex != -1) {
						RectF  rcThumb = mThumbItemEntry[i].mrcThumb;
						if (rcThumb != null) {
							if (mnDispListType == DISP_THUMB_GRID) {
								if ((rcThumb.left - 12.0f) <= px && px < (rcThumb.right + 12.0f) &&
									(rcThumb.top - 4.0f) <= py && py < (rcThumb.bottom + 4.0f)) {
			    					m_start_item = i;
			    					m_start_px = px;
			    					m_start_py = py;
								}
							}
							else {
								// 複数列の場合は右端をアイテム幅＋余白までに制限する
	        		            boolean right_check = true;
	        		            // With several columns, the non-grid branch caps the hit area at
	        		            // the cell's left edge plus one item size and one spacer.
	        		            if (mnRowItemCount > 1) {
	                				right_check =  px < (rcThumb.left + mnItemSize + mnSpacerOffset) ? true:false;
	        		            }
								if ((rcThumb.left - 12.0f) <= px && right_check &&
									(rcThumb.top - 4.0f) <= py && py < (rcThumb.bottom + 4.0f)) {
			    					m_start_item = i;
			    					m_start_px = px;
			    					m_start_py = py;
								}
							}
						}
					}
				}
	        	break;
	        case MotionEvent.ACTION_UP:
	        case MotionEvent.ACTION_POINTER_UP:
	        	// Counts as a click only if the finger moved less than scrDPI(16) across and
	        	// scrDPI(8) down since the press.
	        	if (m_start_item != -1) {
	        		// クリック判定
					if (Math.abs(px - m_start_px) < MyUtilLib.scrDPI(16) &&
						Math.abs(py - m_start_py) < MyUtilLib.scrDPI(8)) {
	                	m_click_item = mThumbItemEntry[m_start_item].mnItem;
	                	// mHandler経由で非同期に処理する
	                	mHandler.post(new Runnable() {
	    					@Override
	    					public void run() {
	    			        	clickedItem(ThumbItemView.this, mnGroup, m_click_item);
	    					}
	    				});
	                }
	                m_start_item = -1;
	                m_start_px = -1.0f;
	                m_start_py = -1.0f;
	            }
	        	break;
	        case MotionEvent.ACTION_CANCEL:
	        	m_start_item = -1;
	        	break;
	        // Moving past either threshold cancels the pending click, so a scroll does not open an
	        // image.
	        case MotionEvent.ACTION_MOVE:
	        	if (m_start_item != -1) {
	        		if (Math.abs(px - m_start_px) >= MyUtilLib.scrDPI(16) || Math.abs(py - m_start_py) >= MyUtilLib.scrDPI(8) ) {
	        			m_start_item = -1;
	        		}
	        	}
	        	break;
	        default:
	        	break;
			}
			// Returning true for every action keeps the rest of the gesture coming to this view.
			return true;
		}
	}
    /**
     *  ４．グループ項目を行表示するためのクラス
     *
     * BaseExpandableListAdapterを継承
     * ExpandableListAdapter : アダプタが大量のデータを取り扱う際に効率よく
     * データを管理する為に内部の実装を完全に隠蔽し、インデックスベースで非常に効率の良いアクセスを
     * 可能とする構造を提供しています。
     * Implements EOSEventListener, Runnable
     * */
    public class ThumbListViewAdapter extends BaseExpandableListAdapter implements EOSEventListener, Runnable {

        // コンストラクタ
        public ThumbListViewAdapter(Activity activity) {
        }

        /**
         * False because ids are plain positions, which shift when updateListView swaps the data.
         */
        public boolean hasStableIds(){
        	// 行Idの安定保証
        	return false;
        }

        // グループ数の取得
        public int getGroupCount() {
        	// グループ数の取得
            return mListEx == null ? 0 : mListEx.size();
        }

        // グループの行Idを取得
        public long getGroupId(int groupPosition) {
        	return (long)groupPosition;
        }

        // グループの取得
        public Object getGroup(int groupPosition) {
            return null;
        }

        // 子アイテム数の取得
        public int getChildrenCount(int groupPosition) {
        	// 子アイテム数の取得
            List<EOSItem> listEntry = getEOSItemList(groupPosition);

            // Rows are the item count divided by columns, rounded up: 10 items in 4 columns give 3
            // rows; with no columns, one row.
            int nReturn = 0;
            if (listEntry == null) {
            	nReturn = 0;
            }
            else {
            	nReturn = listEntry.size();
            }
            if (mnRowItemCount > 0) {
            	nReturn = (nReturn + (mnRowItemCount - 1)) / mnRowItemCount;
            }
            else {
            	nReturn = 1;
            }

            return nReturn;
        }

        // 子アイテムの行Idを取得
        public long getChildId(int groupPosition, int childPosition) {
        	return (long)childPosition;
        }

        // 子アイテムの取得
        public Object getChild(int groupPosition, int childPosition) {
        	// 子アイテムの取得
            return null;
        }

        /**
         * Rows are not selectable through the list; taps are handled by
         * ThumbItemView.onTouchEvent.
         */
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

        // グループを描画するための View を取得します。
        public View getGroupView(int groupPosition, boolean isExpanded,
                View convertView, ViewGroup parent) {
        	// Headers are empty coloured layouts; nHeight is stored in the tag and compared so a
        	// recycled header is reused only when type and height match.
        	int nColor = getResources().getColor(R.color.DarkGray);

        	int nHeight = MyUtilLib.scrDPI(TREE_TITLE_HEIGHT);		// タイトルの表示高（pixel）
			if (mnDispListType == DISP_THUMB_GRID) {
	        	if (groupPosition == 0) {
	        		nHeight += MyUtilLib.scrDPI(GRID_TITLE_HEIGHT_TOP_OFFSET);
	        	}
			}
        	if (convertView != null) {
        		// 描画データ保存用のエントリから保存されている表示情報の取り出し
        		if(   ((ThumbViewHolder)convertView.getTag()).mnViewType   != mnDispListType
        			|| ((ThumbViewHolder)convertView.getTag()).mnViewHeight != nHeight) {
        			convertView = null;
        		}
        	}
        	if (convertView == null) {
        		// グループ行のレイアウト生成
        		LinearLayout  layout = new LinearLayout(mContext);
    			layout.setBackgroundColor(nColor);

        		// 描画データ保存ようのエントリに表示情報設定
        		convertView = layout;
        		ThumbViewHolder tag = new ThumbViewHolder();
        		tag.mnViewType   = mnDispListType;
        		tag.mnViewLayout = mnDispListLayout;
            	tag.mnViewHeight = nHeight;
        		convertView.setTag(tag);
        	}

        	return convertView;
        }

        // 子オブジェクトを描画するための View を取得します。
        // ※子Row毎に呼ばれる
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		    // A recycled row is reused only when type, layout and column count match, which keeps
		    // its cell array the same length as mnRowItemCount.
		    if (convertView != null) {
		    	// 描画データ保存用のエントリから保存されている表示情報の取り出し
		    	if(   ((ThumbViewHolder)convertView.getTag()).mnViewType   != mnDispListType
					  || ((ThumbViewHolder)convertView.getTag()).mnViewLayout != mnDispListLayout
		    	   	  || ((ThumbViewHolder)convertView.getTag()).mnRowCount != mnRowItemCount) {
		    		convertView = null;
		    	}
		    }
		    if (convertView == null) {
		    	int nColor = getResources().getColor(R.color.image_back);
		    	int nHeight = 0;

				// Row height is cell size plus two spacers, 240 + 22 = 262, shrunk to 174 on
				// phones with the horizontal layout.
				int nModeHeight = mnItemSize + mnSpacerOffset * 2;

		    	// 縦持ちのリスト表示だけ行の高さを縮小
		    	if (MyUtilLib.isTabletDevice() == false) {
		    		if (mnDispListLayout == DISP_LAYOUT_HORZ) {
		    			nModeHeight = nModeHeight * 2 / 3;
		    		}
		    	}

				nHeight = nModeHeight;

    		 	// スクロールエリアの背景色
				LinearLayout  layout = new LinearLayout(mContext);
				layout.setBackgroundColor(nColor);

		 		ThumbItemView  view = new ThumbItemView(mContext);
	            // The id is used only to find the ThumbItemView again inside a recycled row.
	            view.setId(R.id.textTitle);
	            layout.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, nHeight);

	            // 描画データ保存ようのエントリに表示情報設定
	            convertView = layout;
	            ThumbViewHolder tag = new ThumbViewHolder();
				tag.mnViewType   = mnDispListType;
				tag.mnViewLayout = mnDispListLayout;
				tag.mnRowCount = mnRowItemCount;
				convertView.setTag(tag);
		    }

	        ThumbItemView  view  = (ThumbItemView)convertView.findViewById(R.id.textTitle);
	        List<EOSItem> listEntry = getEOSItemList(groupPosition);
	        int nCount = (listEntry == null) ? 0 : listEntry.size();
	        // The row's first item is childPosition * columns and its cell count is whatever
	        // remains up to one row: 10 items, 4 columns, row 2 gives index 8 and count 2.
	        int nItemIndex = childPosition * mnRowItemCount;
	        int nItemCount = Math.min(mnRowItemCount, nCount - nItemIndex);

	        // カウントが変わっているのに表示上変わってない場合、更新しておく
	        if (nItemCount < 1 || (isLastChild && (nCount - nItemIndex) > mnRowItemCount)) {
	        	notifyDataSetChanged();
	        }

	        // 表示用のデータ取得
	        ThumbListEntry entry = new ThumbListEntry(view, groupPosition, nItemIndex, nItemCount);

	        // スレッド処理用リストへ登録
	        registEntry(entry);
	        return convertView;
        }

        /**
         * Both interface methods are empty; the activity's own handleEvent handles camera events.
         */
        public void handleEvent(EOSEvent.EventType inEventType, Object inObject, EOSEvent inEvent) {
        }
        public void run(){
        }
    }

    /**
     * 描画データ保存用のエントリ
     */
    private static class ThumbViewHolder {
    	/**
    	 * Tag kept on each row and header view recording the settings it was built with, compared
    	 * in getGroupView and getChildView to decide reuse.
    	 */
    	int mnViewType;
    	int mnViewLayout;
    	int mnViewHeight;
    	int mnRowCount;
    }
}
