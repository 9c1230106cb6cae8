package jp.co.fenrovex.ic.eos.eosremote;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.TextView;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSEventListener;
import com.fenrovex.eos.EOSItem;
import com.fenrovex.eos.EOSProperty;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicInteger;
import jp.co.fenrovex.ic.camcomapp.share.view.FileterLayout;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ViewTreeObserver;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.Toast;
import java.util.Iterator;
import jp.co.fenrovex.ic.camcomapp.share.util.ToastUtil;
import android.os.AsyncTask;
import com.fenrovex.eos.EOSData;
import com.fenrovex.eos.EOSDispInfo;
import com.fenrovex.eos.EOSError;
import com.fenrovex.eos.EOSEvent;
import com.fenrovex.eos.EOSStorageInfo;
import android.graphics.PointF;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import java.io.File;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.widget.ImageView;
import java.util.TimerTask;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import com.fenrovex.eos.EOSCamera.EOSCancelTarget;
import com.fenrovex.eos.EOSCamera.EOSCompleteOperation;
import com.fenrovex.eos.EOSCamera.EOSShootType;
import com.fenrovex.eos.BitFlagsDecoder;
import com.fenrovex.eos.FirmwareVersion;
import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import android.graphics.Path;
import java.nio.IntBuffer;
import android.widget.BaseAdapter;
import android.view.animation.TranslateAnimation;

/**
 * Capture screen. It receives camera events from the SDK and callbacks from the slide view, the
 * release button and the power zoom setting view.
 */
//ライブビュー画面
// メインとなる撮影画面
public class CaptureActivity extends Activity implements EOSEventListener, PictureViewSlideView.PictureViewSlideViewI, CaptureReleaseButton.CaptureReleaseButtonI, PowerZoomSettingView.PowerZoomSettingListener {

    //--------------------------------------------------------------------------------------------------
    //
    //     定数定義　ここから
    //
    //--------------------------------------------------------------------------------------------------



    final int PREVIEW_STANDERD = 0;			//ライブビューサイズ＝標準
    final int PREVIEW_LARGE = 1;			//ライブビューサイズ＝大きめ
    final int DISP_OFF = 0;					//表示OFF
    final int DISP_ON = 1;   				//表示ON
    /**
     * DISP_SELECTOR shares the value 1 with DISP_ON, and DISP_SLIDER shares 2 with
     * DISP_SELECTED_PICTURE, so a stored value alone cannot tell these pairs apart.
     */
    final int DISP_SELECTOR = 1;    		//画像右側のサムネのところにMENUを画面表示する
    final int DISP_SELECTED_PICTURE = 2;	//選択中画像を表示する
    final int DISP_SLIDER = 2;       		//スライダー表示
    final int DISP_MF_SETTING = 3;       	//マニュアルフォーカス

    final int ROATE_LOCK_OFF = 0;			//画像ロックOFF
    final int ROATE_LOCK_PORTLAIT = 1;		//縦ロック
    final int ROATE_LOCK_LANDSCAPE = 2;		//横ロック
    /**
     * Rotation constants equal the angle in degrees, so they can be used directly as an angle.
     */
    final int PREVIEW_ROATE_0 = 0;			//画像回転＝0度
    final int PREVIEW_ROATE_90 = 90;			//画像回転＝90度
    final int PREVIEW_ROATE_180 = 180;		//画像回転＝180度
    final int PREVIEW_ROATE_270 = 270;		//画像回転＝270度

    final int DISP_INFO_OFF = 0;			//インフォメーション表示OFF
    final int DISP_INFO_MIDDLE = 1;			//インフォメーション表示=基本情報
    final int DISP_INFO_FULL = 2;			//インフォメーション表示=詳細

    final int RELEASE_SINGLE = 0;			//連写設定＝1枚撮り
    final int RELEASE_DOUBLE = 1;			//連写設定＝2枚撮り
    final int RELEASE_VIDEO = 2;			//連写設定＝動画設定

    final int BULB_2TAP = 0;				//BULB撮影方式＝2度押しBULB
    final int BULB_LONGTAP = 1;				//BULB撮影方式＝ロングタップBULB

    final int MOVIE_SW_OFF = 0;				//動画スイッチ＝OFF
    final int MOVIE_SW_ON = 1;				//動画スイッチ＝ON

    final int PREVIEW_ZOOM_DRAG_NO = 0;		//Droidでピンチしてライブ画像を動かす＝しない
    final int PREVIEW_ZOOM_DRAG_YES = 1;	//Droidでピンチしてライブ画像を動かす＝する
    final int PREVIEW_ZOOM_DRAG_HORZ = 2;	//Droidでピンチしてライブ画像を動かす＝左右軸
    final int PREVIEW_ZOOM_DRAG_VERT = 3;	//Droidでピンチしてライブ画像を動かす＝上下軸

    //プロパティ値の種類
    final int PROPERTY_VALUE_INTEGER = 0;
    final int PROPERTY_VALUE_CLASS = 1;

    //プロパティ表示の種類
    final int PROPERTY_VIEW_NONE = 0;
    final int PROPERTY_VIEW_TEXT = 1;
    final int PROPERTY_VIEW_IMAGE = 2;

    //メニュー項目ページ操作
    final int PROP_PAGE_SELECT_0 = 0;
    final int PROP_PAGE_CHECK_ENABLE = 10;
    final int PROP_PAGE_FIND_ENABLE = 11;
    final int PROP_PAGE_PREV = 12;
    final int PROP_PAGE_NEXT = 13;
    final int PROP_PAGE_CHECK_MULTI_PAGE = 20;
    final int PROP_PAGE_CHECK_MULTI_BUTTON = 21;


    /**
     * Being static, the counter keeps increasing across activity instances, and the atomic type
     * gives distinct values even when threads draw IDs at the same time.
     */
    /** RC連携デバッグ用セッションID */
    /**
     * This counter is static, so its value is shared by every instance of this activity. Its
     * current value is passed to each switchLivePreview call.
     */
    // 通信セッションID
    // 実行中の接続カメラ操作コマンドが所属するセッションIDを表す変数
    /**
     * Static, so the session ID is shared by every instance of this activity and outlives a
     * recreation after a configuration change.
     */
    /**
     * Static, so one session counter is shared by every instance of this activity.
     */
    private static AtomicInteger g_atomIntRCSessionID = new AtomicInteger();    //RCスレッドID生成用
    private static final String MOV_RECORDING_NODISPLAY_KEY = "MovRecordingNodisplay";

    /** Activityの状態フラグ(フォアグランドの場合はtrue) */
    /**
     * Static, so every instance of the activity shares it; the BUSY retry writes it to the debug
     * log.
     */
    // フォアグラウンド状態か否か
    static boolean mIsForeground = false;

    //画面タッチの種類
    final int RELEASE_BUTTON_SW1 = 1;		//シャッター半押し
    final int RELEASE_BUTTON_SW2 = 2;		//シャッター全押し
    final int RELEASE_BUTTON_REC = 3;		//動画撮影
    private View MFIndicatorMark;
    private View mfCmdIndicatorView;
    /**
     * LinkedHashMap returns entries in insertion order when iterated.
     */
    private Map<Integer,Integer> relatedBalloon = new LinkedHashMap<Integer,Integer>();

    // オートフォーカス操作
    public static enum AutoFocusMode {
        // AFしない状態
        // AFする状態
        AF_MODE_NONE,
        AF_MODE_AUTO_FOCUS
    }
    // 現在のAF状態
    private AutoFocusMode mCurrentAfMode = AutoFocusMode.AF_MODE_NONE;
    /**
     * Same request/current pairing as the release state, set by autofocusOff().
     */
    // 要求するAF状態
    // 撮影時の設定状態
    private AutoFocusMode mRequestAfMode = AutoFocusMode.AF_MODE_NONE;
    // リリース操作
    // 要求するリリース状態
    /**
     * Request/current pairs: the request is set before the camera call; on success it becomes
     * current, on failure the request rolls back to current.
     */
    private EOSCamera.EOSShootType mRequestShootType = EOSCamera.EOSShootType.EOS_SHOOT_TYPE_OFF;
    /**
     * Request and current differ only while a change is pending; current is updated only when the
     * camera reports success.
     */
    // 現在のリリース状態
    private EOSCamera.EOSShootType mCurrentShootType = EOSCamera.EOSShootType.EOS_SHOOT_TYPE_OFF;
    private boolean mIsBulbing = false;

    //--------------------------------------------------------------------------------------------------
    //
    //     定数定義　ここまで
    //
    //--------------------------------------------------------------------------------------------------



    //--------------------------------------------------------------------------------------------------
    //
    //     メンバ変数定義　ここから
    //
    //--------------------------------------------------------------------------------------------------

    //コンテキスト
    Context mContext;

  /** 共有データオブジェクトへの参照。 */
  //アプリ実体(プロファイル管理、設定情報、スレッド制御等)
  private TheApp m_app = null;

    // メインハンドラ
    /**
     * Carries the retries: live view ON after 2000 ms, AF off after 200 ms, release recovery with
     * no delay.
     */
    // ハンドラ
    // Layout関係
    /**
     * ハンドラ<br>
     */
    /**
     * Used to repost the blink refresh.
     */
    private Handler mHandler;
	//上部画像選択スライダー
	// 画像ビューア用スライドビュー
	/** PV用スライドビュー。 */
	// スライド表示
	// ローカル下位画面
	PictureViewSlideView	mSlideView = null;
    // ライブビュー
    /**
     * live preview surface.
     */
    LivePreviewSurface mLivePreview = null;			//ライブビュー画像表示部
    int mLivePreviewAngle = 0;
    /** ライブ表示の On/Off 切替可否 */
    boolean mCanUserSwitchLVOnOff = true;

    //-------------------------------------------------------------------------------------------
    // * 録画タイマー(Rec Timer)
    //-------------------------------------------------------------------------------------------
    Timer countTimer;						//Timer
    long currentTime;
    // レリーズボタン
    ///////////////////////////////////////////////////////////////////////
    //      Release Button
    ///////////////////////////////////////////////////////////////////////
    CaptureReleaseButton mReleaseButton;		//撮影ボタン
	//サムネGallery要のアダプタ
	// サムネイルギャラリー用アダプタ
	ThumbnailGalleryAdapter	mThumbnailGalleryAdapter = null;
    AudioInfoView mAudioInfoView;

    //以下、アイコン画像読み込みのためのBitmap
    // サムネイル参照ボタンの通常時画像
    Bitmap mThumbButtonBitmapNormal;
    // サムネイル参照ボタンのプッシュ時画像
    Bitmap mThumbButtonBitmapPush;
    // サムネイル参照ボタンの通常時画像(ON)
    Bitmap mThumbButtonBitmapNormalOn;
    // サムネイル参照ボタンのプッシュ時画像(ON)
    Bitmap mThumbButtonBitmapPushOn;
  /** バックグラウンド遷移フラグ */
  //バックグランドへの遷移を記憶する
  /**
   * バックグランド中かどうか<br>
   *
   * true:  バックグランド中<br>
   * false: フォアグランド中<br>
   */
  boolean mIsBackground = false;

    /** ナビゲーションメニュー操作用。 */
    /** View:ナビメニュー。 */
    private View m_view4NaviMenu;						//ナビゲーションメニューData
    /** View:ナビメニュー、フィルタ */
    private FileterLayout m_filter4Menu;				//フィルターData
    /** ナビメニュー、フィルタ表示状態保持用 */
    private boolean m_bLastDispMenuFilter;
    /** Text:メニュー項目 設定 */
    private TextView m_textView4MenuItem_setting;		//設定メニュー項目
    /** Text:メニュー項目 記録先設定 */
    private TextView m_textView4MenuItem_recordingSetting;//記録媒体設定メニュー項目
    /** Text:メニュー項目 画質設定 */
    private TextView m_textView4MenuItem_qualitySetting;	//画質設定メニュー項目
    /** 画面回転ロックメニュー操作用。 */
    /** Text:メニュー項目 回転ロック **/
    private TextView m_textView4MenuItem_rotateLock;		//画像ロックメニュー項目

    Boolean mfDownloadThumbnailThread;					//サムネダウンロードスレッド実行中

    /** メッセージダイアログ。 */
    private AlertDialog m_alertDialog;					//モーダルダイアログ

    /** シャッター幕の状態遷移チェック用 */
    // 前回のカメラの表示状態
    int mPreDistStatus;

    /* サムネイルダウンロード処理用スレッド関係変数 */
    private volatile Thread mDownloadThumbnailThread;			//サムネイルダウンロードスレッド
    List<EOSItem> mDownloadThumbnailList = Collections.synchronizedList(new ArrayList<EOSItem>());
    /**
     * Declared volatile so a write from another thread is seen without locking.
     */
    volatile boolean mIsDownloadFinished = false;
    Object cancelObject = new Object();

    // レリーズボタンが押されている状態かどうか
    //シャッターボタンが押された
    /** レリーズボタン押下フラグ */
    boolean mfReleaseButtonPushed = false;

    boolean mIsDispMovRecordingMsg;						//動画記録中メッセージの表示・非表示
    boolean mIsDispDigitalZoomMsg;						//デジタルズームメッセージの表示・非表示
    boolean mIsLiveViewOffMsg;							//ライブビューOFFメッセージの表示・非表示
    boolean mIsDispZoomLockMsg;							//ズームカメラのVFオートパワーオフメッセージの表示・非表示

    AppMainPreferenceSlideSwitch mMovieModeSw;			//動画モードスイッチ

    // プロパティコントロールのセレクタの現在のページ
    int mnPropertySelectorPage;							//表示中のメニュー項目ページ
    //変数
    // パワーズーム設定画面
    /** PowerZoom設定View */
    /** パワーズーム設定用領域 */
    PowerZoomSettingView mPzView;						//パワーズーム設定GUI

    //表示・動作設定
    /** リモートBulbモード設定値（キー: "keyRemoteBulbLongtap"）。 */
    Integer mnBulbMode;
    // options display
    //	0:not display 1:LV data 2:Cont data
    /**
     * 0 shows only the top-left overlay. Any other value adds top-right and bottom, and 2 also
     * adds the left overlay.
     */
    // 撮影情報の表示状態
    /** リモートプレビュー情報表示設定値（キー: "keyRemoteDispInformation"）。 */
    Integer mnDispInformation;
    /** リモートライブビュー表示状態。 */
    // ライブビューOnOff状態
    // ↓常に存在する画面部品群↓
    // ライブビュー表示状態
    // Preview表示状態・サムネイル表示状態
    /** 設定値　ライブビュー表示 */
    Integer mnDispLivePreview;
    //	0:not display 1:Property selector 2:Property slider 3:ManualFocus setting
    /**
     * 0 shows no panel, 1 the selector, 2 the slider and 3 manual focus. This is unboxed, so null
     * throws.
     */
    // プロパティの表示状態
    /** リモート設定表示／非表示設定値。 */
    // 電子ダイヤルの表示種別
    // 2:プロパティスライダー
    // 3:MF
    /** 設定値　プロパティ表示 */
    Integer mnDispProperty;
    //	property ID shown in the slider
    /** リモート設定表示／非表示タイプ設定値。 */
    // 電子ダイヤルに表示しているプロパティID
    Integer mnDispPropertyType;
    //	0:not display 1:Thumbnail 2:PictureView
    /**
     * 0 hides the gallery, any other value shows it, and 2 also switches to the picture viewer.
     * This is unboxed, so null throws.
     */
    // サムネイルギャラリーの表示状態
    /** リモートサムネイル表示設定値。 */
    // サムネイル／スライドボタン表示状態
    // 0:表示されていない
    // 1:サムネイル表示状態
    // 2:スライド表示状態
    /** 設定値　サムネイル表示 */
    Integer mnDispThumbnaile;
    /** リモート動画撮影モード設定値。 */
    // ムービモードのOnOff状態
    Integer mnMovieMode;
    /**
     * Records which resize button was last pressed.
     */
    //	0:set by up button 1:set by down button
    /**
     * This is unboxed in comparisons, so it must not be null. 0 selects the standard size, and any
     * other value the wide size.
     */
    // プレビューエリアのサイズ
    /** リモートプレビューエリアサイズ設定値（キー: "keyRemotePreviewAreaSize"）。 */
    /** 設定値　プレビューエリアサイズ設定 */
    Integer mnPreviewAreaSize;
    /** リモートプレビュー回転設定値。 */
    Integer mnPreviewRotateAngle;
    /** リモートレリーズモード設定値（キー: "keyRemoteHalfRelease"）。 */
    /**
     * Unboxed with intValue() in the release task, so these must be set before a release starts.
     */
    Integer mnReleaseMode;
    /** リモート画面回転ロック設定値（キー: "keyRemoteRoateLock"）。 */
    /** 設定値　画面回転ロック(0:解除, 1:縦, 2:横) */
    Integer mnRoateLock;

    //非同期タスク
    /** リモートレリーズ＆Bulbモードタスク用オブジェクト。 */
    // ↓非同期タスク↓
    // リリースタスク
    // 実行中のレリーズタスク（非nullの間は終了要求を受け付けない）
    AsyncReleaseTask mAsyncReleaseTask = null;
    /** リモートサムネイル取得スレッド用オブジェクト。 */
    // ダウンロードリクエストタスク
    //----------------------------------------------------------------
    AsyncDownloadRequestTask mAsyncDownloadRequestTask = null;
    // 非同期デコード処理タスク
    // デコードタスク
    AsyncDecodeImageTask mAsyncDecodeImageTask = null;

    /** サムネイル保持用リスト。 */
    // ギャラリーに表示しているアイテムリスト
    // ↓アイテム関連↓
    // アイテムリスト
    List<EOSItem> mEOSItemList = new ArrayList<EOSItem>();
    /**
     * -1 means no item is selected.
     */
    /**
     * This is -1 whenever the live view is shown.
     */
    // サムネイル表示でスライドさせているインデックス
    // 選択状態（スライド表示）になっているアイテムのリスト上のインデックス
    /**
     * request() does nothing unless this is within 0..size-1; e.g. -1 or an index past the list
     * end is ignored.
     */
    int mnSelectItemIndex = -1;

    /**
     * Set by updateMFButtonVisibility from camera state only, independent of the selector page.
     */
    // MFボタン有効フラグ
    boolean mfMFButtonEnable = false;			//MFボタンが表示・非表示を切り替えられるか
    /** 動画スイッチロックフラグ */
    // 撮影中のためムービーSWをロックしている
    // 動画スイッチの無効状態
    boolean mIsLockMovieSw;

    //
    List<Integer> maPropertySelectorList = new ArrayList<Integer>();	//メニュープロパティIDが格納されたリスト
    // プロパティコントロールのためのマップ
    /** プロパティコントロール管理マップ。キーはプロパティID */
    Map<Integer, PropertyControl> mPropCtrlMap = new HashMap<Integer, PropertyControl>();

    /** 設定画面への遷移(メニューから) フラグ */
    /** 設定画面へ遷移したか否か */
    private boolean m_bTransision2SettingActivity;	//設定画面に遷移したことを示すフラグ
  /** onResume中フラグ */
  //このActivityに復帰したことを示すフラグ
  private boolean m_bResume = false;
	//動画撮影動作中なら True
	/** 内部状態保存用：動画撮影。 */
	// ムービーSWの状態
	// 動画撮影スイッチ状態
	/** 動画フラグ */
	private	boolean	m_bMovieSw = false;

  // ムービーSWの操作を実行中
  /** 動画SW実行中フラグ */
  private boolean m_isExecMovieSw = false;

    /** 内部状態保存用：ライブビュー。(0以外:ON) */
    private int m_nSaveDispLivePreview;

  /** コンフィグチェンジ処理用 */
  //UIの向き切り替え中
  /** コンフィグレーション変更中フラグ */
  private boolean m_bConfigurationChangedNow = false;

  /** RC連携デバッグ用カウント：onResume() */
  /** OnResumeの呼び出し回数 */
  private int m_nCount4onResume = 0;

    //リソース
    private int m_nCol4ImageBack;
    // オプション画面の背景色、LV表示エリアの高さ
    private int m_nCol4CaptureOptionLayout;
    /**
     * This is the control area height used when mnPreviewAreaSize is 0.
     */
    private int m_nDimen4LVAreaStandard;
    /**
     * This is the control area height used for any other mnPreviewAreaSize.
     */
    private int m_nDimen4LVAreaWide;


    boolean isRecOK = true;								//動画記録中に動画ボタンを押したか？
    /** 動画モード対応フラグ */
    // ムービーモードに対応しているか
    // 動画系対応
    boolean isSupportedMovieMode = false;					//動画モードをサポートしているか？

    //-- SDK restriction の確認用
    /** 電池・撮影可能枚数更新フラグ */
    // パワーズームのリミット状態を更新する必要がある
    boolean mIsUpdateLimitStatus = false; 			//restriction更新中なら True
    /** パワーズーム対応バージョンか否か */
    boolean mIsSupportedVersion4Pza = false;		//パワーズーム対応バージョンか
    /** ライブビューON接続処理中フラグ */
    // ライブビューを表示しようとしている
    /**
     * Set just before liveView is sent and cleared when the session check fails, either before
     * sending or on a BUSY reply.
     */
    // ライブビューのオンを試行中か否かのフラグ
    // LiveView開始要求中かどうか
    boolean mIsTryingLiveViewOn = false;			//ライブビューON処理中

    // 現在のストレージID
    int mCurrentStorage = 0;


    //--------------------------------------------------------------------------------------------------
    //
    //     メンバ変数定義　ここまで
    //
    //--------------------------------------------------------------------------------------------------


    //--------------------------------------------------------------------------------------------------
    //
    //     コンストラクタ／デストラクタ／オーバライド関数　ここから
    //
    //--------------------------------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Stays empty unless debug logging is on, and the closing log line at the end of onCreate
        // reuses it.
        String strDbgHeader = "";
        super.onCreate(savedInstanceState);

        //【前準備】　Activityの初期化を行う。
        //--------------------------------------------

        ((TheApp) getApplication()).InitEDSDK(this);//SDKの設定を行う。

        m_nCount4onResume = 0;

        //DEBUG
        if (ER4CC.isDEBUG()) {
            strDbgHeader = "[ERRC画面]onCreate()";
            ER4CC.putLogCat(String.format("%s\n", strDbgHeader));
        }


        //【STEP0】Activityの内部変数の初期化を行う。
        //--------------------------------------------

        //アプリ実体参照を設定
        m_app = (TheApp) getApplication();
        mContext = this;
        mHandler = new Handler();

        //UIの向き切り替えを記憶する
        m_bConfigurationChangedNow = false;

        m_alertDialog = null;

        mEOSItemList.clear();

        mCurrentStorage = getCurrentStorageID();


        //リソースの読み込み
        _onCreate_sub__loadResource();



        //スライドビュー
        mSlideView = new PictureViewSlideView(this,this,null,0);


        //ライブビューエリアのサーフェイス
        mLivePreview = new LivePreviewSurface(this);


        mReleaseButton = new CaptureReleaseButton(this);

        mThumbnailGalleryAdapter = new ThumbnailGalleryAdapter();

        mIsDispDigitalZoomMsg=false;
        mIsLiveViewOffMsg = false;
        mIsDispZoomLockMsg=false;


        mIsSupportedVersion4Pza = isSupportedVersion4Pza();


        // ハードウェアアクセラレーションを有効にする
        if (Build.VERSION.SDK_INT > 10) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }

        mnPropertySelectorPage = 0;


        //DEBUG
        if (ER4CC.isDEBUG()) {
            String strLog = "end";
            ER4CC.putLogCat(String.format("%s  %s\n", strDbgHeader, strLog));
        }


    }



    //--------------------------------------------------------------------------------------------------
    //
    //        メンバ関数ライフサイクル_onCreate()関連　ここから
    //
    //--------------------------------------------------------------------------------------------------
    //　リソースの読み込み
    private void _onCreate_sub__loadResource() {
        Resources res = super.getResources();

        m_nCol4ImageBack = res.getColor(R.color.CommonBackground);
        m_nCol4CaptureOptionLayout = res.getColor(R.color.color__rcCaptureOptionLayout);
        m_nDimen4LVAreaStandard = res.getDimensionPixelSize(R.dimen.dimen__rcCaptureControlAreaH_LVAreaStandard);
        m_nDimen4LVAreaWide = res.getDimensionPixelSize(R.dimen.dimen__rcCaptureControlAreaH_LVAreaWide);
    }
    //--------------------------------------------------------------------------------------------------
    //
    //        メンバ関数ライフサイクル_onCreate()関連　ここまで
    //
    //--------------------------------------------------------------------------------------------------

    //--------------------------------------------------------------------------------------------------
    //
    //        メンバ関数繰り返し参照ブロック　ここから
    //
    //--------------------------------------------------------------------------------------------------
    //--------------------------------------------------------------------------------------------------
    //  繰り返し参照：layout[capture_top]
    //--------------------------------------------------------------------------------------------------
    //-- Portraitで表示するか？　Landscapeで表示するか？の判定をして、適切なレイアウトを割り当てる。

    void loadLayout() {
        FrameLayout parent;

        // The adapter object outlives each layout, so it is detached from the old Gallery before
        // setContentView replaces the view tree. Before any layout is set, findViewById returns
        // null and this does nothing.
        resetThumbGallery();

        //Confi情報を更新
        Configuration config = getResources().getConfiguration();


        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(R.layout.errctop_portrait);
            loadTabletJudgmentData();
            resizeLayoutForPortrait(false);
        } else {
            setContentView(R.layout.errctop_landscape);
            loadTabletJudgmentData();
            resizeLayoutForLandscape(false);
        }




        //背景を透明設定
        findViewById(R.id.capture_information_layout_bottom).setBackgroundColor(Color.argb(0, 128, 128, 128));
        ((FrameLayout) findViewById(R.id.capture_release_sw_layout)).setBackgroundResource(0);
        ((TextView) findViewById(R.id.capture_property_timer_text)).setText("");



        //スライドビューを付け替える
        if (mSlideView.getParent() != null) {
            // A View can have only one parent, and addView throws IllegalStateException if
            // mSlideView is still attached to the previous layout. The cast assumes that parent is
            // a FrameLayout.
            parent = (FrameLayout) mSlideView.getParent();
            parent.removeView(mSlideView);
        }

        // Paging restarts at one page with index 0. The view is then added at index 0, so it draws
        // beneath the frame's other children.
        mSlideView.set_MaxPage(1);
        mSlideView.set_SelectImageIndex(0);
        ((FrameLayout) findViewById(R.id.capture_pictureview_frame_layout)).addView(mSlideView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));




        //シャッターボタン、動画スイッチのところを再設定
        if (mReleaseButton.getParent() != null) {
            // The release button follows the same single-parent rule as the slide view.
            parent = (FrameLayout) mReleaseButton.getParent();
            parent.removeView(mReleaseButton);
        }

        ((FrameLayout) findViewById(R.id.capture_release_sw_layout)).addView(mReleaseButton, 0, new ViewGroup.LayoutParams(MyUtilLib.scrDPI(80), MyUtilLib.scrDPI(122)));

        if (MyUtilLib.isTabletDevice()) {
            FrameLayout.LayoutParams lp,lpMovieSw;

            if (config.orientation == Configuration.ORIENTATION_PORTRAIT ) {

                //写真/動画のスイッチ領域
                lp = (FrameLayout.LayoutParams) findViewById(R.id.capture_release_sw_layout).getLayoutParams();
                //動画のスライドスイッチ領域

                lpMovieSw =(FrameLayout.LayoutParams) findViewById(R.id.capture_moviemode_sw_layout).getLayoutParams();
                // OR-ing keeps any horizontal gravity already set and adds vertical centering. The
                // landscape branch instead overwrites gravity and clears the top margins.
                lp.gravity |= Gravity.CENTER_VERTICAL;

                lpMovieSw.gravity = Gravity.CENTER;
                lpMovieSw.leftMargin = MyUtilLib.scrDPI(76);
                lpMovieSw.rightMargin = 0;


                // The modified params are set back so the views request a new layout.
                findViewById(R.id.capture_release_sw_layout).setLayoutParams(lp);
                findViewById(R.id.capture_moviemode_sw_layout).setLayoutParams(lpMovieSw);

            } else {

                //写真/動画のスイッチ領域
                lp = (FrameLayout.LayoutParams) findViewById(R.id.capture_release_sw_layout).getLayoutParams();
                lpMovieSw =(FrameLayout.LayoutParams) findViewById(R.id.capture_moviemode_sw_layout).getLayoutParams();

                lp.gravity = Gravity.CENTER;
                lp.topMargin = 0;
                lpMovieSw.gravity = Gravity.CENTER;
                lpMovieSw.topMargin = 0;
                lpMovieSw.bottomMargin = MyUtilLib.scrDPI(97);


                findViewById(R.id.capture_release_sw_layout).setLayoutParams(lp);
                findViewById(R.id.capture_moviemode_sw_layout).setLayoutParams(lpMovieSw);

            }

        }

        updateReleaseSw();

        InitLayout();



        //オプション表示と画面回転ロックを反映
        displayOptionLayout();
        lockScreenRotation();

        //動画項目の動的更新
        updateControl4MovieMode();


        initPropertyControlInfo();
        updateCameraPropertyInfo();
        displayCameraPropertyInfo();

        // Both views are notified after the layout rebuild so the new views show the current item
        // lists.
        mThumbnailGalleryAdapter.notifyDataSetChanged();
        mSlideView.notifyDataSetChanged();

        mLivePreview.updateLivePreview();
    }

    void resetThumbGallery() {
        Gallery gallery = (Gallery) findViewById(R.id.capture_thumbnail_gallery);

        if( gallery != null && gallery.getAdapter() != null ){
            gallery.setAdapter(null);
        }

    }


    //--------------------------------------------------------------------------------------------------
    //
    //        メンバ関数繰り返し参照ブロック　ここまで
    //
    //--------------------------------------------------------------------------------------------------

    /*
     * シャッターボタン・動画スイッチのコントロール
     */
    void updateReleaseSw() {
        int nDirect, nButton,nMovie;
        int evf_mode = 0;
        Configuration config = getResources().getConfiguration();

        if( EOSCore.getInstance().getConnectedCamera() != null
                && EOSCore.getInstance().getConnectedCamera().isConnected() ){

            EOSProperty eosProperty = EOSCore.getInstance().getConnectedCamera().getEvfMode();
            // The EVF mode counts as movie mode only when its data is the Integer 2 and
            // isSupportedMovieMode is set. The cast assumes getData() returns an Integer. Any
            // other camera state leaves evf_mode at 0.
            if( eosProperty != null && (Integer) eosProperty.getData() == 2 ){
                if( isSupportedMovieMode ){
                    evf_mode = 2;
                }
            }
        }

        if (mReleaseButton != null) {

            if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                // mnPreviewAreaSize and mnReleaseMode are unboxed here, so they must be assigned
                // before this method runs or it throws NullPointerException. nDirect is 0 for
                // standard portrait, 1 for large portrait and 2 for landscape.
                nDirect = mnPreviewAreaSize == PREVIEW_STANDERD ? CaptureReleaseButton.Direct_Vert : CaptureReleaseButton.Direct_VertWide;
                // nButton is 0 for single release and 1 for any other release mode. Later steps
                // may override it with 2 for movie mode or 3 for BULB.
                nButton = ( mnReleaseMode == RELEASE_SINGLE ) ? CaptureReleaseButton.Button_Single : CaptureReleaseButton.Button_Double;
            } else {
                nDirect = CaptureReleaseButton.Direct_Horz;
                nButton = ( mnReleaseMode == RELEASE_SINGLE ) ? CaptureReleaseButton.Button_Single : CaptureReleaseButton.Button_Double;
            }
            nMovie = CaptureReleaseButton.Recording_Off;		//0はノーマル

            //動画モード
            if( evf_mode == 2 ){
                nButton = CaptureReleaseButton.Button_Movie;

                //Recボタンの表示切替
                if( isRecordingMovie() ){
                    nMovie = CaptureReleaseButton.Recording_On;
                }else{
                    nMovie = CaptureReleaseButton.Recording_Off;
                }

            }


            //----------------------------------------------------------------------
            //　BULB撮影中
            //----------------------------------------------------------------------
            if( isBulbing() ){
                if( ( isBulbTimer() ) ||
                        ( mnBulbMode == BULB_2TAP ) ){
                    nButton = CaptureReleaseButton.Button_Bulbing;		//3はBULB撮影中
                }
            }

            mReleaseButton.setMode(nDirect,nButton,nMovie);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)mReleaseButton.getLayoutParams();

            if ( lp != null ) {
                // This replaces the 80 by 122 size given when loadLayout added the button with the
                // size the button reports for its new mode.
                lp.width = mReleaseButton.getBackWidth();
                lp.height = mReleaseButton.getBackHeight();
                mReleaseButton.setLayoutParams(lp);

            }

            // Unlike the button's own params, this lookup is not null-checked, so
            // capture_release_sw_layout must exist in the current layout.
            lp = (FrameLayout.LayoutParams)findViewById( R.id.capture_release_sw_layout ).getLayoutParams();
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.rightMargin = 0;
            // Only large portrait with a non-single button gets a right margin of half the
            // width-height difference. For example, width 200 and height 120 give 40. Integer
            // division drops an odd remainder, so 201 and 120 also give 40.
            if(( nDirect == 1 ) && ( nButton == 1 )){
                lp.rightMargin = ( mReleaseButton.getBackWidth() - mReleaseButton.getBackHeight()) / 2;
            }
            findViewById( R.id.capture_release_sw_layout ).setLayoutParams( lp );


        }
    }

	/**
	 * relatedBalloon, mLivePreview, mEOSItemList and the adapter must be set before this runs, as
	 * it uses them directly.
	 */
	void InitLayout()
	{
		((ImageButton) findViewById(R.id.capture_home_button)).setOnClickListener(new OnClickListener(){
			public void onClick(View v)
			{
				if (ER4CC.isDEBUG()) {
					ER4CC.putLogCat(String.format(

							"[requestFinish()要求]ホームボタン押下\n"));
				}

				// Home finishes the activity unless a movie is recording while m_bMovieSw is
				// false.
				if (m_bMovieSw || !isRecordingMovie())
					requestFinish();
			}
		});
		((ImageButton) findViewById(R.id.capture_livepreview_button)).setOnClickListener(new OnClickListener(){
			public void onClick(View v)
			{
				switchRemoteLiveView();
			}
		});
		((ImageButton) findViewById(R.id.capture_movie_servo_af_button)).setOnClickListener(new OnClickListener(){
			public void onClick(View v)
			{
				switchServoAf();
			}
		});

		mMovieModeSw = new AppMainPreferenceSlideSwitch(this);
		mMovieModeSw.bmpSw =        BitmapFactory.decodeResource(this.getResources(), R.drawable.switch_knob);
		mMovieModeSw.bmpOff =       BitmapFactory.decodeResource(this.getResources(), R.drawable.switch_back);
		mMovieModeSw.bmpOn =        BitmapFactory.decodeResource(this.getResources(), R.drawable.switch_back);
		mMovieModeSw.bmpSwDisable =   BitmapFactory.decodeResource(this.getResources(), R.drawable.switch_knob_disable);
		mMovieModeSw.bmpOffDisable =  BitmapFactory.decodeResource(this.getResources(), R.drawable.switch_back_disable);
		mMovieModeSw.bmpOnDisable =   BitmapFactory.decodeResource(this.getResources(), R.drawable.switch_back_disable);
		mMovieModeSw.setOnClickListener(new OnClickListener(){
			public void onClick(View v)
			{
				if ((mMovieModeSw == null) || !mMovieModeSw.isEnabled())
					return;

				// While a movie is recording, the switch is snapped back to the camera's current
				// mode, so the user cannot change it.
				if (isRecordingMovie())
				{
					mMovieModeSw.setSwitch((isMovieMode()) ? 1 : 0);
				}
				else
				{
					// The switch has already moved by the time this runs, so its current value is
					// the mode being requested.
					switchMovieSw((((AppMainPreferenceSlideSwitch)v).getSwitch() != 0) ? true : false);
				}
			}
		});

		// mMovieModeSwのレイアウト設定
		FrameLayout baseMovieModeView = (FrameLayout)findViewById(R.id.capture_moviemode_sw);
		LinearLayout.LayoutParams movieSwLayoutParams = (android.widget.LinearLayout.LayoutParams)baseMovieModeView.getLayoutParams();
		mMovieModeSw.setLayoutParams(movieSwLayoutParams);
		// mMovieModeSwを配置して、元を削除
		LinearLayout movieSwLayout = (LinearLayout)findViewById(R.id.capture_moviemode_sw_view);
		movieSwLayout.addView(mMovieModeSw);
		// The switch is added before the placeholder is removed; it takes the placeholder's layout
		// params, which were read before removal.
		movieSwLayout.removeView(findViewById(R.id.capture_moviemode_sw));
		// Reusing the placeholder's id makes later lookups of capture_moviemode_sw return the
		// switch. Setting it after the removal keeps the lookup above pointing at the placeholder.
		mMovieModeSw.setId(R.id.capture_moviemode_sw);

		((LinearLayout) findViewById(R.id.capture_moviemode_sw_layout)).setOnTouchListener(new OnTouchListener(){
			public boolean onTouch(View view, MotionEvent event)
			{
				if ((mMovieModeSw == null) || !mMovieModeSw.isEnabled())
					return true;

				switch (event.getAction()) {
					case MotionEvent.ACTION_UP:		// 離れた際のイベント
						// Same rule as the click handler: no mode change while recording, only a
						// resync of the knob.
						if (isRecordingMovie())
						{
							mMovieModeSw.setSwitch(isMovieMode() ? 1 : 0);
						}
						else
						{
							// The row touch toggles: a switch at 1 passes false and any other
							// value passes true, unlike the click handler, which passes the value
							// the switch already holds after its own click.
							switchMovieSw((mMovieModeSw.getSwitch() != 1) ? true : false);
						}
						break;
					default:
						// スイッチの縦方向の中心に合わせて渡す
						event.setLocation(event.getX(), mMovieModeSw.getHeight() / 2);
						mMovieModeSw.dispatchTouchEvent(event);
						break;
				}
				// Every event is consumed, including those on a disabled switch, so nothing
				// beneath the row reacts.
				return true;
			}
		});

		((ImageButton) findViewById(R.id.capture_areasize_button_up)).setOnClickListener(new OnClickListener(){
			public void onClick(View v)
			{
				// Taps are ignored while the button's layout is hidden.
				if(!findViewById(R.id.capture_areasize_up_button_layout).isShown())
					return;

				mnPreviewAreaSize = PREVIEW_STANDERD;
				resizeLayoutForPortrait(true);
				updateReleaseSw();
				displayOptionLayout();
			}
		});

		((ImageButton) findViewById(R.id.capture_areasize_button_down)).setOnClickListener(new OnClickListener(){
			public void onClick(View v)
			{
				if(!findViewById(R.id.capture_areasize_down_button_layout).isShown())
					return;

				mnPreviewAreaSize = PREVIEW_LARGE;
				resizeLayoutForPortrait(true);
				updateReleaseSw();
				displayOptionLayout();
			}
		});

		((ImageButton) findViewById(R.id.capture_information_button)).setOnClickListener(new OnClickListener(){
			public void onClick(View v)
			{
				// Cycles 0 to 2, 2 to 1 and 1 back to 0, so successive taps go 0, 2, 1, 0 rather
				// than counting upward.
				mnDispInformation = (mnDispInformation != DISP_INFO_FULL) ? (mnDispInformation == DISP_INFO_MIDDLE) ? DISP_INFO_OFF: DISP_INFO_FULL: DISP_INFO_MIDDLE;
				displayOptionLayout();
			}
		});

		((ImageButton) findViewById(R.id.capture_thumbnail_button)).setOnClickListener(new OnClickListener(){
			public void onClick(View v)
			{
				// The thumbnail strip toggles only when there are items, and it closes any
				// property panel.
				if (mEOSItemList.size() > 0) {
					mnDispProperty = DISP_OFF;
					mnDispPropertyType = 0;
					mnDispThumbnaile = (mnDispThumbnaile == DISP_OFF) ? DISP_ON : DISP_OFF;
					displayOptionLayout();
				}
			}
		});

		((Button) findViewById(R.id.capture_pictureview_close_button)).setOnClickListener(new OnClickListener(){
			public void onClick(View v)
			{
				// Only the picture view closes back to the thumbnail strip; in other states this
				// does nothing.
				if (mnDispThumbnaile == DISP_SELECTED_PICTURE) {
					mnDispProperty = DISP_OFF;
					mnDispPropertyType = 0;
					mnDispThumbnaile = DISP_ON;
					displayOptionLayout();
				}
			}
		});

		((ImageButton) findViewById(R.id.capture_property_button)).setOnClickListener(new OnClickListener(){
			public void onClick(View v)
			{
				boolean fEnable = isEnablePropertyCtrlSelector(PROP_PAGE_SELECT_0);
				if (fEnable) {
					mnDispThumbnaile = DISP_OFF;
					// Opening the selector hides thumbnails; pressing again closes it.
					mnDispProperty = (mnDispProperty != DISP_OFF) ? DISP_OFF : DISP_SELECTOR;
					mnDispPropertyType = 0;
					displayOptionLayout();
				}
			}
		});

		((LinearLayout) findViewById(R.id.capture_property_select_layout)).setOnTouchListener(new OnTouchListener(){
			// Consumes touches so they do not reach views beneath the selector.
			public boolean onTouch(View v, MotionEvent event)
			{
				return true;
			}
		});
		findViewById(R.id.capture_mf_background_layout).setOnTouchListener(new OnTouchListener(){	//	mf_background_layout
			// Consumes touches so they do not reach views beneath the MF panel.
			public boolean onTouch(View v, MotionEvent event)
			{
				return true;
			}
		});
		((Button) findViewById(R.id.capture_property_tv_button)).setOnClickListener(new OnClickListener(){
			public void onClick(View v)
			{
				dispPropertySlider(EOSProperty.EOS_PropID_Tv);
			}
		});
		((Button) findViewById(R.id.capture_property_av_button)).setOnClickListener(new OnClickListener(){
			public void onClick(View v)
			{
				dispPropertySlider(EOSProperty.EOS_PropID_Av);
			}
		});
		((Button) findViewById(R.id.capture_property_exp_button)).setOnClickListener(new OnClickListener(){
			public void onClick(View v)
			{
				dispPropertySlider(EOSProperty.EOS_PropID_ExposureCompensation);
			}
		});
		((Button) findViewById(R.id.capture_property_iso_button)).setOnClickListener(new OnClickListener(){
			public void onClick(View v)
			{
				dispPropertySlider(EOSProperty.EOS_PropID_ISOSpeed);
			}
		});		//	プロパティセレクターのMFボタン
		((ImageButton) findViewById(R.id.capture_property_mfset_button)).setOnClickListener(new OnClickListener(){	//	MF setting button
			public void onClick(View v) 
			{
				displayMFSetting();
			}
		});
		((ImageButton) findViewById(R.id.capture_property_drivemode_button)).setOnClickListener(new OnClickListener(){
			public void onClick(View v)
			{
				dispPropertySlider(EOSProperty.EOS_PropID_DriveMode);
			}
		});
		((ImageButton) findViewById(R.id.capture_property_evfafmode_button)).setOnClickListener(new OnClickListener(){
			public void onClick(View v)
			{
				dispPropertySlider(EOSProperty.EOS_PropID_Evf_AFMode);
			}
		});

		((ImageButton) findViewById(R.id.capture_property_prev_button)).setOnClickListener(new OnClickListener(){
			public void onClick(View v)
			{
				isEnablePropertyCtrlSelector(PROP_PAGE_PREV);
				displayOptionLayout();
			}
		});
		((ImageButton) findViewById(R.id.capture_property_next_button)).setOnClickListener(new OnClickListener(){
			public void onClick(View v)
			{
				isEnablePropertyCtrlSelector(PROP_PAGE_NEXT);
				displayOptionLayout();
			}
		});

		((ImageButton) findViewById(R.id.capture_property_slider_prev_button)).setOnClickListener(new OnClickListener(){
			public void onClick(View v)
			{
				if (maPropertySelectorList.size() > 1) {
					int	nIndex = maPropertySelectorList.indexOf(mnDispPropertyType);
					if (nIndex != -1) {
						// Wraps forward, so with 4 entries index 3 goes to 0. Fewer than 2
						// entries, or a current type missing from the list, leaves the slider as
						// is.
						if (nIndex == maPropertySelectorList.size() - 1) {
							nIndex = 0;
						} else {
							nIndex++;
						}
						dispPropertySlider(maPropertySelectorList.get(nIndex));
					}
				}
			}
		});
		((ImageButton) findViewById(R.id.capture_property_slider_next_button)).setOnClickListener(new OnClickListener(){
			public void onClick(View v)
			{
				if (maPropertySelectorList.size() > 1) {
					int	nIndex = maPropertySelectorList.indexOf(mnDispPropertyType);
					if (nIndex != -1) {
						// Wraps backward, so with 4 entries index 0 goes to 3.
						if (nIndex == 0) {
							nIndex = maPropertySelectorList.size() - 1;
						} else {
							nIndex--;
						}
						dispPropertySlider(maPropertySelectorList.get(nIndex));
					}
				}
			}
		});

		// mf option関連
		mfCmdIndicatorView = findViewById(R.id.capture_mf_cmd_send);
		MFIndicatorMark = findViewById(R.id.mf_indicator_mark);
		mfCmdIndicatorView.setVisibility(View.INVISIBLE);
		MFIndicatorMark.setVisibility(View.INVISIBLE);

		findViewById(R.id.capture_mf_near1_baloon).setVisibility(View.INVISIBLE);
		findViewById(R.id.capture_mf_near2_baloon).setVisibility(View.INVISIBLE);
		findViewById(R.id.capture_mf_near3_baloon).setVisibility(View.INVISIBLE);
		findViewById(R.id.capture_mf_far1_baloon).setVisibility(View.INVISIBLE);
		findViewById(R.id.capture_mf_far2_baloon).setVisibility(View.INVISIBLE);
		findViewById(R.id.capture_mf_far3_baloon).setVisibility(View.INVISIBLE);

		// Maps each MF button id to the id of its balloon; cleared first so repeated layout setup
		// starts from the same six entries.
		relatedBalloon.clear();
		relatedBalloon.put(R.id.capture_mf_near1_button, R.id.capture_mf_near1_baloon);
		relatedBalloon.put(R.id.capture_mf_near2_button, R.id.capture_mf_near2_baloon);
		relatedBalloon.put(R.id.capture_mf_near3_button, R.id.capture_mf_near3_baloon);
		relatedBalloon.put(R.id.capture_mf_far1_button, R.id.capture_mf_far1_baloon);
		relatedBalloon.put(R.id.capture_mf_far2_button, R.id.capture_mf_far2_baloon);
		relatedBalloon.put(R.id.capture_mf_far3_button, R.id.capture_mf_far3_baloon);

		((ImageButton) findViewById(R.id.capture_mf_near1_button)).setOnTouchListener(new DriveLensButtonTouchListener());
		((ImageButton) findViewById(R.id.capture_mf_near2_button)).setOnTouchListener(new DriveLensButtonTouchListener());
		((ImageButton) findViewById(R.id.capture_mf_near3_button)).setOnTouchListener(new DriveLensButtonTouchListener());
		((ImageButton) findViewById(R.id.capture_mf_far1_button)).setOnTouchListener(new DriveLensButtonTouchListener());
		((ImageButton) findViewById(R.id.capture_mf_far2_button)).setOnTouchListener(new DriveLensButtonTouchListener());
		((ImageButton) findViewById(R.id.capture_mf_far3_button)).setOnTouchListener(new DriveLensButtonTouchListener());

		// The preview view can be reused across layouts, and a View with a parent cannot be added
		// again, so it is detached first. Index 0 puts it beneath the overlay controls.
		if (mLivePreview.getParent() != null)
			((FrameLayout) mLivePreview.getParent()).removeView(mLivePreview);
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		((FrameLayout) findViewById(R.id.capture_livepreview_layout)).addView(mLivePreview, 0, param);

		initMenu();

		findViewById(R.id.capture_property_movie_recording).setVisibility(View.INVISIBLE);
		//	mThumbnailの初期化
		Gallery gallery = (Gallery)findViewById(R.id.capture_thumbnail_gallery);
		gallery.setAdapter(mThumbnailGalleryAdapter);
		gallery.setSpacing(MyUtilLib.scrDPI(6));
		gallery.setOnItemClickListener(new OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Tapping the thumbnail that is already selected does nothing.
				if (mnSelectItemIndex != position) {
					if (mnDispThumbnaile != DISP_SELECTED_PICTURE) {	//	ピクチャービューアが表示されていなければ表示する。
						mnDispThumbnaile = DISP_SELECTED_PICTURE;
						displayOptionLayout();
					}

					mnSelectItemIndex = position;
					mThumbnailGalleryAdapter.notifyDataSetChanged();
					((Gallery)findViewById(R.id.capture_thumbnail_gallery)).invalidate();
					// Clears the slide view before it is notified, so the previous picture is not
					// shown for the new index.
					mSlideView.set_Image(0, null, true);	//	一旦クリアする
					mSlideView.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * When no camera is connected, the button is made visible and the flag stays false.
	 */
	void updateMFButtonVisibility()
	{
		int oldVisibility = findViewById(R.id.capture_property_mfset_button).getVisibility();
		int newVisibility = View.VISIBLE;
		mfMFButtonEnable = false;

		// カメラ接続中のみ判定する
		if (((TheApp)getApplication()).isCameraConnected()) {

			EOSProperty afModeProperty = EOSCore.getInstance().getConnectedCamera().getAFMode();
			int	nAfModeProperty = (afModeProperty != null && afModeProperty.getData() != null) ? ((Integer)afModeProperty.getData()).intValue() : 0;
			boolean	fIsMovieMode = false;
			EOSProperty EvfModeProperty = EOSCore.getInstance().getConnectedCamera().getEvfMode();
			// EvfModeが2ならムービーモード
			if (EvfModeProperty != null && ((Integer)EvfModeProperty.getData()).intValue() == 2)
				fIsMovieMode = true;

			int	nContinuousAf = 0;
			EOSProperty continuousAfProperty = EOSCore.getInstance().getConnectedCamera().getContinuousAf();
			if (continuousAfProperty != null && continuousAfProperty.getData() != null) 
				nContinuousAf = ((Integer)continuousAfProperty.getData()).intValue();

			int nMovieServoAf = 0;
			EOSProperty movieServoAfProperty = EOSCore.getInstance().getConnectedCamera().getMmovieServoAf();
			if (movieServoAfProperty != null && movieServoAfProperty.getData() != null)
				nMovieServoAf = ((Integer)movieServoAfProperty.getData()).intValue();

			// MFボタンを隠す条件
			// - リモートLVがOFF
			// - AFモードが3
			// - ムービー以外でcontinuous AFが有効
			// - ムービーでMovieServoAfが有効
			if (	(EOSCore.getInstance().getConnectedCamera().getLiveViewState().getRemoteState() == 0) ||
					(nAfModeProperty == 3) ||
					(!fIsMovieMode && nContinuousAf == 1) ||
					(fIsMovieMode && nMovieServoAf == 1) ) {
				newVisibility = View.GONE;
				
			} 
			// The flag holds only the camera conditions; the page check below can hide the button
			// without clearing it.
			mfMFButtonEnable = (newVisibility != View.GONE);

			// The button is shown only on selector page 0.
			if (mnPropertySelectorPage != 0) {
				newVisibility = View.GONE;
			}
		}

		// 設定が状態変化した場合にだけ変更
		if (oldVisibility != newVisibility)
			findViewById(R.id.capture_property_mfset_button).setVisibility(newVisibility);
	}

	void displayMFSetting()
	{
			mnDispThumbnaile = DISP_OFF;
			mnDispProperty = DISP_MF_SETTING;
			displayOptionLayout();
	}

	void dispPropertySlider(int inPropertyType)
	{
		PropertyControl	propCtr = mPropCtrlMap.get(inPropertyType);
		// The slider opens only for a property with at least one available value; otherwise the
		// display state is left as it was.
		if ((propCtr != null) && (propCtr.mProperty != null) && propCtr.mProperty.getAvailListCount() != 0) {
			mnDispThumbnaile = DISP_OFF;
			mnDispProperty = DISP_SLIDER;
			mnDispPropertyType = inPropertyType;

			displayOptionLayout();

			((CapturePropertySlider)findViewById(R.id.capture_property_slider)).setProperty(propCtr.mProperty);
		}
	}

    /**
     *  横向きでのレイアウト変更
     */
    void resizeLayoutForLandscape(Boolean ifAnimation)
    {
        // 画像ビューアのみリサイズ
        FrameLayout thumbnailLayout = (FrameLayout) findViewById(R.id.capture_thumbnail_layout);
        FrameLayout.LayoutParams thumbnailParam = (FrameLayout.LayoutParams)thumbnailLayout.getLayoutParams();

        FrameLayout pictureviewLayout = (FrameLayout) findViewById(R.id.capture_pictureview_layout);
        FrameLayout.LayoutParams pictureviewParam = (FrameLayout.LayoutParams)pictureviewLayout.getLayoutParams();

        // パワーズーム設定画面の表示/非表示切替
        if (isDispPowerZoom()) {
            dispPowerZoomSettingView();
        }

        // mPzView is tested again after the call above. Without a view, the picture viewer keeps
        // clearing the thumbnail gallery height.
        if ( (isDispPowerZoom() == true) && (mPzView != null) ) {
            // PowerZoom表示時はレイアウトのマージン削除
            pictureviewParam.bottomMargin = 0;
        } else {
            // The picture viewer's bottom margin equals the thumbnail height, so the viewer ends
            // above the gallery.
            pictureviewParam.bottomMargin = thumbnailParam.height;
        }
        pictureviewLayout.setLayoutParams(pictureviewParam);
    }
	
    /**
     * 縦向きでのレイアウト変更
     */
    void resizeLayoutForPortrait(Boolean ifAnimation)
    {
        int nLvAreaUpDownVisibility = View.VISIBLE;
        if( MyUtilLib.isTabletDevice()) {
        	// タブレットの場合は、LV表示エリアのみのUIなのでアップ・ダウン切り替えは非表示
        	nLvAreaUpDownVisibility = View.GONE;
        }

        FrameLayout controlLayout = (FrameLayout) findViewById(R.id.capture_control_layout);
        LinearLayout.LayoutParams controlParam = (LinearLayout.LayoutParams)controlLayout.getLayoutParams();

        LinearLayout infoButton = (LinearLayout) findViewById(R.id.capture_information_layout_bottom);
        FrameLayout.LayoutParams infoParam = (FrameLayout.LayoutParams)infoButton.getLayoutParams();

        FrameLayout optionLayout = (FrameLayout) findViewById(R.id.capture_option_layout);
        FrameLayout.LayoutParams optionParam = (FrameLayout.LayoutParams)optionLayout.getLayoutParams();

        LinearLayout mfSettingLayout = (LinearLayout) findViewById(R.id.capture_mfsetting_layout);
        FrameLayout.LayoutParams mfSettingParam = (FrameLayout.LayoutParams)mfSettingLayout.getLayoutParams();

        FrameLayout mfIndicatorLayout = (FrameLayout) findViewById(R.id.capture_mf_indicator_layout);
        FrameLayout.LayoutParams mfIndicatorParam = (FrameLayout.LayoutParams)mfIndicatorLayout.getLayoutParams();
        
        LinearLayout mfIndicatorMarkLayout = (LinearLayout) findViewById(R.id.mf_indicator_mark);
        FrameLayout.LayoutParams mfIndicatorMarkParam = (FrameLayout.LayoutParams)mfIndicatorMarkLayout.getLayoutParams();
        
        FrameLayout thumbnailLayout = (FrameLayout) findViewById(R.id.capture_thumbnail_layout);
        FrameLayout.LayoutParams thumbnailParam = (FrameLayout.LayoutParams)thumbnailLayout.getLayoutParams();

        FrameLayout pictureviewLayout = (FrameLayout) findViewById(R.id.capture_pictureview_layout);
        FrameLayout.LayoutParams pictureviewParam = (FrameLayout.LayoutParams)pictureviewLayout.getLayoutParams();

        View separatorView = findViewById(R.id.capture_control_separator_tile);
        LinearLayout.LayoutParams separatorParam = (LinearLayout.LayoutParams)separatorView.getLayoutParams();

        FrameLayout upButtonLayout = (FrameLayout) findViewById(R.id.capture_areasize_up_button_layout);
        FrameLayout.LayoutParams upButtonParam = (FrameLayout.LayoutParams)upButtonLayout.getLayoutParams();

        FrameLayout releaseAreaLayout = (FrameLayout) findViewById(R.id.capture_release_area_layout);
        FrameLayout.LayoutParams releaseAreaParam = (FrameLayout.LayoutParams)releaseAreaLayout.getLayoutParams();

        //パワーズーム設定画面の表示/非表示切替
        if (isDispPowerZoom()) {
            dispPowerZoomSettingView ();
        }

        // mnPreviewAreaSize is an Integer and is unboxed here, so null throws
        // NullPointerException. 0 selects the standard control area, and any other value selects
        // the wide one.
        if(mnPreviewAreaSize==PREVIEW_STANDERD){
            controlParam.height = m_nDimen4LVAreaStandard;
            // In the standard size the release area follows the release button's own height. In
            // the wide size it fills the control height.
            releaseAreaParam.height = mReleaseButton.getBackHeight();
            infoParam.bottomMargin = MyUtilLib.scrDPI(3);
            optionParam.bottomMargin = 0;
            mfSettingParam.height = MyUtilLib.scrDPI(112);
            mfIndicatorParam.height = MyUtilLib.scrDPI(72);
            mfIndicatorMarkParam.topMargin = MyUtilLib.scrDPI(8);
            pictureviewParam.topMargin = MyUtilLib.scrDPI(48);
            pictureviewParam.bottomMargin = controlParam.height + separatorParam.height;
            // The standard size offers only the down button and the wide size only the up button.
            // On tablets both stay hidden.
            findViewById(R.id.capture_areasize_up_button_layout).setVisibility(View.GONE);
            findViewById(R.id.capture_areasize_down_button_layout).setVisibility(nLvAreaUpDownVisibility);
        }else{
            controlParam.height = m_nDimen4LVAreaWide;
            releaseAreaParam.height = controlParam.height;
            infoParam.bottomMargin = ((MyUtilLib.isTabletDevice()) ? MyUtilLib.scrDPI(3) : MyUtilLib.scrDPI(20));
            mfSettingParam.height = MyUtilLib.scrDPI(131);
            mfIndicatorParam.height = MyUtilLib.scrDPI(86);
            if (mnDispProperty == DISP_MF_SETTING) {
                // With the MF panel shown, the option layout sits scrDPI(19) lower so it overlaps
                // the control area.
                optionParam.bottomMargin = controlParam.height + separatorParam.height - MyUtilLib.scrDPI(19);
            }
            else{
                optionParam.bottomMargin = controlParam.height + separatorParam.height;
            }
            upButtonParam.bottomMargin = controlParam.height + separatorParam.height;
            pictureviewParam.topMargin = MyUtilLib.scrDPI(48);
            // In the wide size the picture viewer also clears the thumbnail gallery, which sits
            // above the controls.
            pictureviewParam.bottomMargin = controlParam.height + thumbnailParam.height + separatorParam.height;
            // When power zoom is shown, the up button is hidden and the separator height is
            // removed from both margins.
            if( (mPzView != null) && (isDispPowerZoom() == true) ) {
                // PowerZoom表示時はアップ・ダウンボタン非表示
                nLvAreaUpDownVisibility = View.GONE;
                pictureviewParam.bottomMargin -= separatorParam.height;
                optionParam.bottomMargin -= separatorParam.height;
            }
            findViewById(R.id.capture_areasize_up_button_layout).setVisibility(nLvAreaUpDownVisibility);
            findViewById(R.id.capture_areasize_down_button_layout).setVisibility(View.GONE);
        }
        pictureviewLayout.setLayoutParams(pictureviewParam);
        controlLayout.setLayoutParams(controlParam);
        infoButton.setLayoutParams(infoParam);
        optionLayout.setLayoutParams(optionParam);
        mfSettingLayout.setLayoutParams(mfSettingParam);
        mfIndicatorLayout.setLayoutParams(mfIndicatorParam);
        mfIndicatorMarkLayout.setLayoutParams(mfIndicatorMarkParam);
        upButtonLayout.setLayoutParams(upButtonParam);
        releaseAreaLayout.setLayoutParams(releaseAreaParam);
    }

    /**
     *  サムネイルボタンのイメージ更新
     */
    void updateThumbButtonImage()
    {
        // サムネイルボタンのイメージを更新
        if ( mThumbButtonBitmapNormal != null ) {
            StateListDrawable stateDrawable = new StateListDrawable();

            int icon_thumb = 0;
            // Any nonzero mnDispThumbnaile selects the ON bitmaps and the return icon. Only 0 uses
            // the normal set.
            if ( mnDispThumbnaile == DISP_OFF ) icon_thumb = 0;
            else icon_thumb = R.drawable.set_return;
            if (icon_thumb == 0) {
                // StateListDrawable uses the first state set that matches. Pressed and focused
                // must therefore come before the enabled entry, or an enabled button would never
                // show the push image.
                stateDrawable.addState(new int[]{android.R.attr.state_pressed},
                        new BitmapDrawable(mThumbButtonBitmapPush));
                stateDrawable.addState(new int[]{android.R.attr.state_focused},
                        new BitmapDrawable(mThumbButtonBitmapPush));
                stateDrawable.addState(new int[]{android.R.attr.state_enabled},
                        new BitmapDrawable(mThumbButtonBitmapNormal));
                ((ImageButton) findViewById(R.id.capture_thumbnail_button)).setImageResource(R.drawable.toolbaricon_back);
            } else {
                stateDrawable.addState(new int[]{android.R.attr.state_pressed},
                        new BitmapDrawable(mThumbButtonBitmapPushOn));
                stateDrawable.addState(new int[]{android.R.attr.state_focused},
                        new BitmapDrawable(mThumbButtonBitmapPushOn));
                stateDrawable.addState(new int[]{android.R.attr.state_enabled},
                        new BitmapDrawable(mThumbButtonBitmapNormalOn));
                ((ImageButton) findViewById(R.id.capture_thumbnail_button)).setImageResource(icon_thumb);
            }
            ((ImageButton) findViewById(R.id.capture_thumbnail_button)).setBackgroundDrawable(stateDrawable);
        }
    }

    /**
     *  オプション画面の表示状態更新
     */
    void displayOptionLayout()
    {
        // The resize methods read mnPreviewAreaSize, mnDispProperty and the power zoom state.
        // Those must be set before this call.
        Configuration config = getResources().getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            resizeLayoutForPortrait(false);
        } else {
            resizeLayoutForLandscape(false);
        }

        // サムネイルギャラリーの表示/非表示
        int nVisibility = View.GONE;
        // nHeight is overwritten by each visible panel in the order thumbnail, selector, slider,
        // MF. The last visible one sets the option layout height. For example, with
        // mnDispThumbnaile 1 and mnDispProperty 2, the slider height wins over the gallery height.
        int nHeight = 0;
        if (mnDispThumbnaile == DISP_OFF) {
            nVisibility = View.GONE;
        } else {
            nVisibility = View.VISIBLE;
        }
        if ( findViewById(R.id.capture_thumbnail_layout).getVisibility() != nVisibility ) {
            findViewById(R.id.capture_thumbnail_layout).setVisibility(nVisibility);
        }
        if ( nVisibility != View.GONE ) {
            nHeight = findViewById(R.id.capture_thumbnail_layout).getLayoutParams().height;
        }

        // プロパティセレクタの表示/非表示
        if ( mnDispProperty == DISP_SELECTOR ) {
            nVisibility = View.VISIBLE;
        } else {
            nVisibility = View.GONE;
        }
        if ( findViewById(R.id.capture_property_select_layout).getVisibility() != nVisibility ) {
            findViewById(R.id.capture_property_select_layout).setVisibility(nVisibility);
        }
        if ( nVisibility != View.GONE ) {
            nHeight = findViewById(R.id.capture_property_select_layout).getLayoutParams().height;
        }
        // nVisibility is reused here for the prev and next buttons. The slider section assigns it
        // again before reading it.
        if (nVisibility == View.VISIBLE) {
            if (isEnablePropertyCtrlSelector(PROP_PAGE_CHECK_MULTI_PAGE)) {
                nVisibility = View.VISIBLE;
            } else {
                nVisibility = View.GONE;
            }
            if (findViewById(R.id.capture_property_prev_button).getVisibility() != nVisibility) {
                findViewById(R.id.capture_property_prev_button).setVisibility(nVisibility);
            }
            if (findViewById(R.id.capture_property_next_button).getVisibility() != nVisibility) {
                findViewById(R.id.capture_property_next_button).setVisibility(nVisibility);
            }
        }

        // MFボタンと、TV,ISO,EXPのダイアル間の幅調整
        if ( (config.orientation == Configuration.ORIENTATION_PORTRAIT) &&
                (mPropCtrlMap != null) ) {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);

            float  screenWidth = (float) dm.widthPixels;
            if (isEnablePropertyCtrlSelector(PROP_PAGE_CHECK_MULTI_PAGE)) {
                // When the selector paging is enabled, scrDPI(44) is taken off each side of the
                // screen width. That room is kept for the prev and next buttons.
                screenWidth -= MyUtilLib.scrDPI(44) * 2;
            }

            float buttonsWidth = 0f;
            float nTextSize;
            int nCount = 0;
            nTextSize = 13;

            // The MF button counts toward the row width only on selector page 0, and only while it
            // is enabled.
            if( mnPropertySelectorPage == 0 ) {
                if( mfMFButtonEnable )
                    nCount++;
            }
            for (Map.Entry<Integer, PropertyControl> entry : mPropCtrlMap.entrySet()) {
                // A property is counted only if it has a page other than -1, is flagged for
                // display and sits on the current page.
                if ((entry.getValue().mnSelectorPage != -1) &&
                        (entry.getValue().mfSelectorDisplay) &&
                        ((int) entry.getValue().mnSelectorPage == mnPropertySelectorPage) ) {
                    // プロパティの数をカウント
                    nCount++;
                }
            }

            // Each counted button reserves scrDPI(54). For example, MF enabled on page 0 plus
            // three matching properties gives 4 * scrDPI(54).
            buttonsWidth = MyUtilLib.scrDPI(54)*nCount;
            LinearLayout linearLayout;
            linearLayout = (LinearLayout) findViewById(R.id.capture_property_select_button_layout);
            ViewGroup.LayoutParams lp = linearLayout.getLayoutParams();
            lp.width = (int) buttonsWidth;

            // If the buttons overflow, the row is clamped to the available width and the text
            // drops from 13 to 10 dip. The ISO listener may shrink it further.
            if( buttonsWidth > screenWidth )
            {
                lp.width = (int) screenWidth;
                nTextSize = 10;
            }
            linearLayout.setLayoutParams(lp);

            ((Button) findViewById(R.id.capture_property_tv_button)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, nTextSize);
            ((Button) findViewById(R.id.capture_property_iso_button)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, nTextSize);
            ((Button) findViewById(R.id.capture_property_exp_button)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, nTextSize);

            // ISOボタンのテキストが1行に収まるまで縮小
            ViewTreeObserver viewTreeObserver = ((Button) findViewById(R.id.capture_property_iso_button)).getViewTreeObserver();
            // This listener stays registered until the ISO button lays out on one line. Each
            // layout pass with more than one line shrinks the text by one pixel, and that change
            // brings on another pass. A line count of 0 leaves the listener in place. Every call
            // of displayOptionLayout in portrait adds a further listener.
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Button button = (Button) findViewById(R.id.capture_property_iso_button);
                    int line = button.getLineCount();
                    if (line > 1) {
                        // getTextSize returns pixels, so the smaller size is set in
                        // COMPLEX_UNIT_PX. Using DIP here would scale the value a second time.
                        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, button.getTextSize() - 1);
                    } else if (line == 1) {
                        button.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            });
        }

        // プロパティスライダーの表示/非表示
        if ( mnDispProperty == DISP_SLIDER ) {
            nVisibility = View.VISIBLE;
        } else {
            nVisibility = View.GONE;
        }
        if ( findViewById(R.id.capture_property_slider).getVisibility() != nVisibility ) {
            findViewById(R.id.capture_property_slider).setVisibility(nVisibility);
        }
        if ( nVisibility != View.GONE ) {
            nHeight = findViewById(R.id.capture_property_slider).getLayoutParams().height;
        }
        if (nVisibility == View.VISIBLE) {
            if (isEnablePropertyCtrlSelector(PROP_PAGE_CHECK_MULTI_BUTTON)) {
                nVisibility = View.VISIBLE;
            } else {
                nVisibility = View.GONE;
            }
            if (findViewById(R.id.capture_property_slider_updown_layout).getVisibility() != nVisibility) {
                findViewById(R.id.capture_property_slider_updown_layout).setVisibility(nVisibility);
            }
        }

        // マニュアルフォーカスの表示/非表示
        if ( mnDispProperty == DISP_MF_SETTING ) {
            nVisibility = View.VISIBLE;
        } else {
            nVisibility = View.GONE;
        }
        if ( findViewById(R.id.capture_mf_layout).getVisibility() != nVisibility ) {
            findViewById(R.id.capture_mf_layout).setVisibility(nVisibility);
        }
        if ( nVisibility != View.GONE ) {
            nHeight = findViewById(R.id.capture_mf_layout).getLayoutParams().height;
        }

        // オプションの表示/非表示
        if ( (mnDispThumbnaile == DISP_OFF) && (mnDispProperty == DISP_OFF) ) {
            nVisibility = View.GONE;
        } else {
            nVisibility = View.VISIBLE;
        }
        if ( findViewById(R.id.capture_option_layout).getVisibility() != nVisibility ) {
            findViewById(R.id.capture_option_layout).setVisibility(nVisibility);
        }
        if ( nVisibility != View.GONE ) {
            FrameLayout optionFrame = (FrameLayout) findViewById(R.id.capture_option_layout);
            FrameLayout.LayoutParams optionParam = (FrameLayout.LayoutParams) optionFrame.getLayoutParams();
            // The option layout takes the height of the last visible panel. It is 0 if none of the
            // four panels is visible.
            optionParam.height = nHeight;
            optionFrame.setLayoutParams(optionParam);
        }

        // サムネイルボタンのイメージを更新
        updateThumbButtonImage();

        // ライブビューと画像ビューアの切替
        if ( mnDispThumbnaile == DISP_SELECTED_PICTURE ) {
            mLivePreview.setVisibility(View.INVISIBLE);
            findViewById(R.id.capture_pictureview_layout).setVisibility(View.VISIBLE);
            mSlideView.setVisibility(View.VISIBLE);
            setLiveViewModeSuspend();
        } else {
            // Leaving the viewer resets the slide index to -1.
            mnSelectItemIndex = -1;
            mLivePreview.setVisibility(View.VISIBLE);
            findViewById(R.id.capture_pictureview_layout).setVisibility(View.INVISIBLE);
            mSlideView.setVisibility(View.INVISIBLE);
            setLiveViewModeNormal();
        }

        // プロパティボタンを更新
        if ( mnDispProperty == DISP_OFF ) {
            ((ImageButton) findViewById(R.id.capture_property_button)).setImageResource(R.drawable.setup);
            ((ImageButton) findViewById(R.id.capture_property_button)).setBackgroundResource(R.drawable.common_ctrl_btnbase_normal_selector);
        } else {
            ((ImageButton) findViewById(R.id.capture_property_button)).setImageResource(R.drawable.set_return);
            ((ImageButton) findViewById(R.id.capture_property_button)).setBackgroundResource(R.drawable.common_ctrl_btnbase_on_selector);
        }

        // マニュアルフォーカス表示時のオプション背景削除
        if ( mnDispProperty == DISP_MF_SETTING ) {
            ((FrameLayout) findViewById(R.id.capture_option_layout)).setBackgroundResource(0);
        } else {
            ((FrameLayout) findViewById(R.id.capture_option_layout)).setBackgroundColor(m_nCol4CaptureOptionLayout);
        }
        
        // 撮影情報の表示/非表示
        int nVisibilityTL = View.GONE;
        int nVisibilityTR = View.GONE;
        int nVisibilityC = View.GONE;
        int nVisibilityBottom = View.GONE;
        // In picture viewer mode every information overlay is hidden. Otherwise top-left is always
        // shown, top-right and bottom need mnDispInformation other than 0, and the left overlay
        // needs exactly 2. The right overlay is always hidden.
        if ( mnDispThumbnaile != DISP_SELECTED_PICTURE ) {
            nVisibilityTL = View.VISIBLE;
        }
        if ( (mnDispThumbnaile != DISP_SELECTED_PICTURE) && (mnDispInformation != DISP_INFO_OFF) ) {
            nVisibilityTR = View.VISIBLE;
        }
        if ( (mnDispThumbnaile != DISP_SELECTED_PICTURE) && (mnDispInformation == DISP_INFO_FULL) ) {
            nVisibilityC = View.VISIBLE;
        }
        if ( (mnDispThumbnaile != DISP_SELECTED_PICTURE) && (mnDispInformation != DISP_INFO_OFF) ) {
            nVisibilityBottom = View.VISIBLE;
        }
        findViewById(R.id.capture_information_layout_top_left).setVisibility(nVisibilityTL);
        findViewById(R.id.capture_information_layout_top_right).setVisibility(nVisibilityTR);
        findViewById(R.id.capture_information_layout_left).setVisibility(nVisibilityC);
        findViewById(R.id.capture_information_layout_right).setVisibility(View.GONE);
        findViewById(R.id.capture_information_layout_bottom).setVisibility(nVisibilityBottom);

        // サムネイルギャラリーを更新
        mThumbnailGalleryAdapter.notifyDataSetChanged();
        ((Gallery)findViewById(R.id.capture_thumbnail_gallery)).invalidate();

        //動画モード時の表示設定
        updatePowerZoomSettingViewVisibility();
        // The audio view and movie controls are refreshed only in movie mode, after the power zoom
        // view visibility has been updated.
        if(isSupportMovieMode())
        {
            ((AudioInfoView)findViewById(R.id.capture_information_layout_audio)).IsLiveViewDisp = true;
			((AudioInfoView)findViewById(R.id.capture_information_layout_audio)).updateView();
            updateControl4MovieMode();
        }
    }

  @Override
  protected void onResume()
  {
    String strDbgHeader = "";
    super.onResume();

    m_nCount4onResume ++;     // 1スタート

    // 最初に宣言
    m_bResume = true;

    // RC連携デバッグ用セッションID更新(onResume()の時のみ)
    int nRCSessionID = g_atomIntRCSessionID.incrementAndGet();

    // foreground を表す
    mIsForeground = true;

    if (ER4CC.isDEBUG()) {

      ToastUtil.showToast(this, String.format("RCSessionID = %d", nRCSessionID), Toast.LENGTH_LONG, false);

      strDbgHeader = String.format("[ERRC画面]onResume(RCSessionID=%d, count=%d)", nRCSessionID, m_nCount4onResume);
      String strLog = ER4CC.getDbgStr_isCameraConnected();
      ER4CC.putLogCat(String.format("%s  %s\n", strDbgHeader, strLog));
    }

    TheApp app = (TheApp) getApplication();
    app.notifyActivityResumed();

    // 初期化
    mnPreviewAreaSize  = Integer.valueOf(PREVIEW_STANDERD);
    mnPreviewRotateAngle = Integer.valueOf(PREVIEW_ROATE_0);
    mnRoateLock  = Integer.valueOf(ROATE_LOCK_OFF);
    mnDispLivePreview  = Integer.valueOf(DISP_OFF);
    m_isExecMovieSw = false;

    mnDispInformation  = Integer.valueOf(DISP_INFO_MIDDLE);
    mnDispThumbnaile = Integer.valueOf(DISP_OFF);
    mnDispProperty = Integer.valueOf(DISP_OFF);
    mnDispPropertyType = Integer.valueOf(0);
    mnReleaseMode = Integer.valueOf(RELEASE_DOUBLE);
    mnMovieMode = Integer.valueOf(0);
    mnBulbMode = Integer.valueOf(BULB_2TAP);
    mIsBackground = false;

    // 動画撮影対応判定
    if (((TheApp) getApplication()).isCameraConnected()) {
      // When no camera is connected these flags keep whatever value they had from the previous
      // resume.
      isSupportedMovieMode = isSupportMovieMode();
    }
    // ライブビューのステータスを読み込む
    if (((TheApp) getApplication()).isCameraConnected()) {
      // Any remote state other than 0 is stored as 1, so mnDispLivePreview is only ever 0 or 1
      // here.
      mnDispLivePreview = Integer.valueOf((EOSCore.getInstance().getConnectedCamera().getLiveViewState().getRemoteState() == 0) ? DISP_OFF : DISP_ON);
    }
    if (((TheApp) getApplication()).isCameraConnected()) {
      mCanUserSwitchLVOnOff = EOSCore.getInstance().getConnectedCamera().getTypeOfUserHadlingLvOnOff() == 1;
    }

    // Cleared on every resume, so the next pause counts as background unless the menu sets this
    // again.
    m_bTransision2SettingActivity = false;

    // サムネイルダウンロードスレッド生成
    createDownloadThumbnailThread();

    // mEOSItemList must already exist. When it is empty the button is built with no thumbnail.
    if (mEOSItemList.size() <= 0) {
      // ホームボタン作成
      createThumbButtonImage(null);
    }

    // 「遠隔撮影＞エリア・操作設定」の設定値を反映
    SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    {
      // The preference reads overwrite the defaults set above. Only rotate angle, thumbnail,
      // property display and movie mode keep their reset values.
      Boolean fPrefHalfRelease = sPref.getBoolean("keyRemoteHalfRelease", false);
      mnReleaseMode = Integer.valueOf((fPrefHalfRelease) ? RELEASE_DOUBLE : RELEASE_SINGLE);
      Boolean fPrefBulbLongtap = sPref.getBoolean("keyRemoteBulbLongtap", false);
      mnBulbMode = Integer.valueOf((fPrefBulbLongtap) ? BULB_LONGTAP : BULB_2TAP);
    }

    // 「リモートライブ動作設定」の設定値を反映
    {
      mnPreviewAreaSize = Integer.valueOf(sPref.getInt("keyRemotePreviewAreaSize", PREVIEW_STANDERD));
      // 「表示＞プレビュー情報」の設定値を反映
      mnDispInformation = Integer.valueOf(sPref.getInt("keyRemoteDispInformation", DISP_INFO_MIDDLE));
      // 「表示＞回転ロック」の設定値を反映
      mnRoateLock = Integer.valueOf(sPref.getInt("keyRemoteRoateLock", ROATE_LOCK_OFF));
    }
    if (((TheApp) getApplication()).isCameraConnected() && !((TheApp) getApplication()).isCameraInManualCleaning()) {

      Boolean fPreffLivePreview = false;

      // The first resume takes live view from the auto-start preference. Later resumes restore the
      // state saved in onPause, so returning from settings or background brings back what the user
      // had.
      if (is1stOnResume()) {
        // 「遠隔撮影＞リモートライブ設定」の設定値を反映
        fPreffLivePreview = sPref.getBoolean("keyRemoteLivePreviewAutoStart", true);
        m_bMovieSw = false;
        mIsUpdateLimitStatus = true;
        if (!fPreffLivePreview && !isMovieMode()) {
          checkLiveView4Pza();
        }
      } else {
        fPreffLivePreview = (m_nSaveDispLivePreview == 0) ? false : true;
        closePowerZoomSettingView();
      }
      // These overrides run after the choice above, so movie mode or a camera whose live view the
      // user cannot switch always starts live view, whatever the preference or saved state.
      if (isMovieMode())
        fPreffLivePreview = true;  // 動画撮影時はLV表示強制
      
      // ユーザーがLiveView開始／終了を操作できない
      if (!mCanUserSwitchLVOnOff) {
        // ライブビュー開始を強制
        fPreffLivePreview = true;
      }

      if (ER4CC.isDEBUG()) {
        ER4CC.putLogCat(String.format(" CaptureActivity#onResume()| switchLivePreview()要求  RCSessionID=%d, dispON=%d\n", nRCSessionID, (fPreffLivePreview) ? 1 : 0));
      }
      // The session ID is passed so the request can be matched with this resume in the debug log.
      switchLivePreview(fPreffLivePreview ? DISP_ON : DISP_OFF, true, nRCSessionID);

      // レイアウトを再読込する
      loadLayout();

      // The value is kept in mPreDistStatus for later shutter state transition checks. States 4 to
      // 6 count as the release button held and lock the movie switch. Every other state clears
      // both flags.
      mPreDistStatus = EOSCore.getInstance().getConnectedCamera().getDispInfoState();
      switch (mPreDistStatus) {
      case 4:
      case 5:
      case 6:
        mfReleaseButtonPushed = true;
        mIsLockMovieSw = true;
        break;
      default:
        mfReleaseButtonPushed = false;
        mIsLockMovieSw = false;
        break;
      }

      updateMovieModeSwitch();   // ERRC/GUI

    } else {
      if (ER4CC.isDEBUG()) {
        boolean bConnected = m_app.isCameraConnected();
        String strCleaning = (bConnected) ? Boolean.toString(m_app.isCameraInManualCleaning()) : "(---)";
        ER4CC.putLogCat(String.format("[requestFinish()要求]onResume()内  isCameraConnected=%b, isCameraInManualCleaning=%s\n", bConnected, strCleaning));
      }
      // checkMovRecording below still runs after the finish request.
      requestFinish();    // 未接続またはクリーニング中は終了
    }

    checkMovRecording();

    if (ER4CC.isDEBUG()) {
      String strLog = String.format("end  %s", ER4CC.getDbgStr_isCameraConnected());
      ER4CC.putLogCat(String.format("%s  %s\n", strDbgHeader, strLog));
    }
  }

  @Override
  protected void onPause()
  {
    String strDbgHeader = "";

    // RC連携デバッグ用セッションID取得
    int nRCSessionID = g_atomIntRCSessionID.incrementAndGet();

    if (ER4CC.isDEBUG()) {
      strDbgHeader = String.format("[ERRC画面]onPause(RCSessionID=%d)", nRCSessionID);
      ER4CC.putLogCat(String.format("%s\n", strDbgHeader));
    }

    if (mPzView != null) {
      mPzView.cancelZoom();
    }

    // Going to settings from the menu is not treated as leaving for the background, so live view
    // and movie state are left as they are for that pause.
    if (!m_bTransision2SettingActivity) {
      mIsBackground = true;
    }

    m_bResume = false;

    // background を表す
    mIsForeground = false;

    // リモートBulbモードタスククローズ
    if (mAsyncReleaseTask != null) {
      mAsyncReleaseTask.buttonUp();
    }

    // リモートサムネイル取得スレッドクローズ要求(通知)
    if (mAsyncDownloadRequestTask != null) {
      // The loop flag is cleared before the join below so the thumbnail thread can leave its loop.
      mAsyncDownloadRequestTask.mfLoop = false;
    }

    // サムネイルダウンロードスレッド終了させる
    joinDownloadThumbnailThread();

    // 状態保存
    m_nSaveDispLivePreview = mnDispLivePreview;

    // A live view start still in progress counts as on, so the next resume restarts it even though
    // mnDispLivePreview was not yet 1.
    if (mIsTryingLiveViewOn) {
      m_nSaveDispLivePreview = 1;
    }

    // バックグランドに抜ける場合、LVオフで更新
    if (mIsBackground) {

      // When the movie switch is on, live view was forced on for movie mode, so the saved state
      // falls back to the auto-start preference instead of that forced value.
      if (isMovieMode()) {
        if (m_bMovieSw) {
          // 動画中止(通常レリーズへ)
          switchMovieSw(false);

          // 起動時設定値を使う
          SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
          Boolean fPreffLivePreview = sPref.getBoolean("keyRemoteLivePreviewAutoStart", true);
          m_nSaveDispLivePreview = fPreffLivePreview ? 1 : 0;
        }
      }
      // NEW_LEO cameras are always suspended, as is movie mode with the switch off. Only the
      // remaining cases switch live view off directly.
      if (((TheApp) getApplication()).isCameraConnected()
          &&  EOSCore.getInstance().getConnectedCamera().getTypeOfCamera() == EOSCamera.EOSCameraType.EOS_CAMERA_NEW_LEO) {
        setLiveViewModeSuspend();
      } else if (isMovieMode() && !m_bMovieSw) {
        setLiveViewModeSuspend();
      } else {
        // GUI && ERRC
        if (ER4CC.isDEBUG()) {
          ER4CC.putLogCat(String.format(" CaptureActivity#onPause()| switchLivePreview()要求  RCSessionID=%d, dispON=%d\n", nRCSessionID, 0));
        }
        switchLivePreview(DISP_OFF, false, nRCSessionID);
      }
    }

    // 「表示」の設定値を保存
    SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    SharedPreferences.Editor editor = sPref.edit();
    editor.putInt("keyRemotePreviewAreaSize", mnPreviewAreaSize);
    editor.putInt("keyRemoteDispInformation", mnDispInformation);
    editor.putInt("keyRemoteRoateLock", mnRoateLock);
    editor.commit();

    // ビットマップを開放する
    mSlideView.clear();

    TheApp app = (TheApp) getApplication();
    app.notifyActivityPaused();

    // super.onPause is called only after live view, threads and bitmaps have been handled.
    super.onPause();

    if (ER4CC.isDEBUG()) {
      String strLog = "end";
      ER4CC.putLogCat(String.format("%s  %s\n", strDbgHeader, strLog));
    }
  }

  @Override
  protected void onDestroy()
  {
    String strDbgHeader = "";

    int nRCSessionID = g_atomIntRCSessionID.get();

    if (ER4CC.isDEBUG()) {
      strDbgHeader = "[ERRC画面]onDestroy()";
      ER4CC.putLogCat(String.format("%s\n", strDbgHeader));
    }

    closePowerZoomSettingView();

    stopRecCount();

    // メッセージダイアログ破棄。
    if (m_alertDialog != null) {
      if (m_alertDialog.isShowing()) {
        m_alertDialog.dismiss();
      }
      m_alertDialog = null;
    }

    // ライブビュー表示を閉じる
    if (((TheApp) getApplication()).isCameraConnected()
        &&  EOSCore.getInstance().getConnectedCamera().getTypeOfCamera() == EOSCamera.EOSCameraType.EOS_CAMERA_NEW_LEO) {

      if (ER4CC.isDEBUG()) {
        ER4CC.putLogCat(String.format(" CaptureActivity#onDestroy()| switchLivePreview()要求  RCSessionID=%d, dispON=%d\n", nRCSessionID, 0));
      }
      // Only NEW_LEO cameras close live view here. Other types were handled in onPause.
      switchLivePreview(DISP_OFF, false, nRCSessionID);
      requestLvFinish(true, nRCSessionID);
    }

    // SDKの終了
    ((TheApp) getApplication()).ExitEDSDK(this);

    super.onDestroy();

    if (ER4CC.isDEBUG()) {
      String strLog = "end";
      ER4CC.putLogCat(String.format("%s  %s\n", strDbgHeader, strLog));
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {

    super.onConfigurationChanged(newConfig);

    String strDbgHeader = "";

    // コンフィグチェンジ名乗り
    m_bConfigurationChangedNow = true;

    if (ER4CC.isDEBUG()) {
      strDbgHeader = "[ERRC画面]onConfigurationChanged()";
      ER4CC.putLogCat(String.format("%s\n", strDbgHeader));
    }

    // 横　or 縦遷移なら、画面再設定
    if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
        || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

      // Open property panels are hidden before the relayout so none is left pointing at the old
      // layout.
      if(mnDispProperty != DISP_OFF){
        // 設定系表示遷移にあるときは、すべて非表示に
        mnDispProperty = DISP_OFF;
        mnDispPropertyType = 0;
      }

      if (ER4CC.isDEBUG()) {
        String strLog = "画面レイアウト更新";
        ER4CC.putLogCat(String.format("%s  %s\n", strDbgHeader, strLog));
      }
      // PowerZoomSettingViewが開いている場合は閉じる
      closePowerZoomSettingView();
      // レイアウト再設定
      loadLayout();
    }

    if (ER4CC.isDEBUG()) {
      String strLog = "end";
      ER4CC.putLogCat(String.format("%s  %s\n", strDbgHeader, strLog));
    }

    // コンフィグチェンジ終了
    m_bConfigurationChangedNow = false;
  }

  /**
   * 画面回転ロックの制御を行う処理
   */
  void lockScreenRotation() {
    // 0 unlocks, 1 locks portrait, 2 locks landscape. Any other nonzero value leaves the requested
    // orientation unchanged but still shows the unlock menu label.
    if (mnRoateLock == ROATE_LOCK_OFF) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
      m_textView4MenuItem_rotateLock.setText(R.string.Menu_Multi_RotateLockOn);
    } else {
      if (mnRoateLock == ROATE_LOCK_PORTLAIT) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      } else if (mnRoateLock == ROATE_LOCK_LANDSCAPE) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
      }
      m_textView4MenuItem_rotateLock.setText(R.string.Menu_Multi_RotateLockOff);
    }
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event)
  {
    boolean fResult = false;

    boolean down = false;

    // Only ACTION_DOWN of the back key is handled. The matching ACTION_UP goes to super.
    if (event.getAction() == KeyEvent.ACTION_DOWN) {
      down = true;
    }

    switch (event.getKeyCode()) {

    case KeyEvent.KEYCODE_BACK:
      if (down) {

        if (ER4CC.isDEBUG()) {
          ER4CC.putLogCat(String.format("[requestFinish()要求]戻るボタン押下\n"));
        }
        // Returning false without calling super drops the back key while a movie is recording with
        // the movie switch off, so the activity does not close mid-recording.
        if ((false== m_bMovieSw) && isRecordingMovie()) {
          return false;
        }

        // Back pressed while not resumed is consumed and ignored.
        if (!m_bResume) {
          return true;
        }
        // ナビメニュー表示中は閉じる
        if (m_view4NaviMenu.getVisibility() == View.VISIBLE) {
          setVisibility4MenuFilter(false);    // ERRC/GUI
          m_view4NaviMenu.setVisibility(View.GONE);

          return true;
        }

        requestFinish();    // ERRC/GUI

        if (ER4CC.isDEBUG()) {
          ER4CC.putLogCat(String.format("[requestFinish()要求]戻るボタン押下 end\n"));
        }
        fResult = true;
      }

      break;


    default:
      break;
    }

    // Only keys not handled above reach the default handling.
    if (!fResult) {
      fResult = super.dispatchKeyEvent(event);
    }

    return fResult;
  }

  /**
   * エリアサイズ固定のロジック
   * @param ibmpSrc
   * @param inDestWidth
   * @param inDestHeight
   * @return
   */
  Bitmap createFitBitmap(Bitmap ibmpSrc, int inDestWidth, int inDestHeight) {


    int wi, hi;
    // Keeps the source aspect ratio: one side takes the destination size and the other is scaled
    // by integer division, so 400x300 fitted to height 200 gives 266x200. The source width and
    // height must be nonzero.
    if (ibmpSrc.getWidth() * inDestWidth < ibmpSrc.getHeight() * inDestHeight) {
      wi = inDestWidth;
      hi = ibmpSrc.getHeight() * inDestWidth / ibmpSrc.getWidth();
    } else {
      hi = inDestHeight;
      wi = ibmpSrc.getWidth() * inDestHeight / ibmpSrc.getHeight();
    }
    return Bitmap.createScaledBitmap(ibmpSrc, wi, hi, false);
  }



  /**
   * メインボタン作成
   * @param ibmpThumb
   */
  void createThumbButtonImage(Bitmap ibmpThumb) {
    createThumbButtonImage_fromCWRC(ibmpThumb);   // ERRC / Thmbthread

  }

  /**
   * 各種プロパティコントロール定義。
   */
  void initPropertyControlInfo() {
    PropertyControl entry = null;
    // Each entry is put into the map before its views are added. The same object is then changed,
    // so the map holds the additions. A repeated property ID would replace the earlier entry.
    entry = new PropertyControl(EOSProperty.EOS_PropID_AvailableShots, PROPERTY_VALUE_INTEGER); mPropCtrlMap.put(entry.mnPropertyID, entry);     // Info view
    entry.addInfoView(PROPERTY_VIEW_TEXT, R.id.capture_property_available_shots_text, 0);

    entry = new PropertyControl(EOSProperty.EOS_PropID_BatteryLevel, PROPERTY_VALUE_INTEGER); mPropCtrlMap.put(entry.mnPropertyID, entry);     // Info view
    entry.addInfoView(PROPERTY_VIEW_IMAGE, R.id.capture_property_battery_level_image, 0);

    entry = new PropertyControl(EOSProperty.EOS_PropID_AEMode, PROPERTY_VALUE_CLASS); mPropCtrlMap.put(entry.mnPropertyID, entry);  // SlctList + InfoView
    entry.addInfoView(PROPERTY_VIEW_IMAGE, R.id.capture_property_ae_mode_image, 0);

    entry = new PropertyControl(EOSProperty.EOS_PropID_AEModeMovie, PROPERTY_VALUE_INTEGER); mPropCtrlMap.put(entry.mnPropertyID, entry);     // Info view
    entry.addInfoView(PROPERTY_VIEW_IMAGE, R.id.capture_property_ae_mode_movie_image, 0);

    entry = new PropertyControl(EOSProperty.EOS_PropID_DriveMode, PROPERTY_VALUE_CLASS); mPropCtrlMap.put(entry.mnPropertyID, entry);  // SlctList + InfoView
    entry.addInfoView(PROPERTY_VIEW_IMAGE, R.id.capture_property_drive_mode_image, 0);
    entry.addSelecter(1, R.id.capture_property_drivemode_button, 0, R.id.capture_property_drivemode_button);

    entry = new PropertyControl(EOSProperty.EOS_PropID_AFMode, PROPERTY_VALUE_CLASS); mPropCtrlMap.put(entry.mnPropertyID, entry);  // SlctList + InfoView
    entry.addInfoView(PROPERTY_VIEW_IMAGE, R.id.capture_property_af_mode_image, 0);

    entry = new PropertyControl(EOSProperty.EOS_PropID_Evf_AFMode, PROPERTY_VALUE_CLASS); mPropCtrlMap.put(entry.mnPropertyID, entry);  // SlctList
    entry.addInfoView(PROPERTY_VIEW_IMAGE, 0, 0);
    entry.addSelecter(1, R.id.capture_property_evfafmode_button, 0, R.id.capture_property_evfafmode_button);

    entry = new PropertyControl(EOSProperty.EOS_PropID_ImageQuality, PROPERTY_VALUE_CLASS); mPropCtrlMap.put(entry.mnPropertyID, entry);  // SlctList
    entry.addInfoView(PROPERTY_VIEW_IMAGE, R.id.capture_property_imageq_quality_layout, 0);

    entry = new PropertyControl(EOSProperty.EOS_PropID_WhiteBalance, PROPERTY_VALUE_CLASS); mPropCtrlMap.put(entry.mnPropertyID, entry);  // SlctList + InfoView
    entry.addInfoView(PROPERTY_VIEW_IMAGE, R.id.capture_property_wb_image, 0);

    entry = new PropertyControl(EOSProperty.EOS_PropID_MeteringMode, PROPERTY_VALUE_CLASS); mPropCtrlMap.put(entry.mnPropertyID, entry);  // SlctList + InfoView
    entry.addInfoView(PROPERTY_VIEW_IMAGE, R.id.capture_property_metering_mode_image, 0);

    entry = new PropertyControl(EOSProperty.EOS_PropID_Tv, PROPERTY_VALUE_CLASS); mPropCtrlMap.put(entry.mnPropertyID, entry);  // SlctList & TextView
    entry.addInfoView(PROPERTY_VIEW_TEXT, R.id.capture_property_tv_text, 0);
    entry.addSelecter(0, R.id.capture_property_tv_button_framelayout, R.id.capture_property_tv_button, 0);

    entry = new PropertyControl(EOSProperty.EOS_PropID_Av, PROPERTY_VALUE_CLASS); mPropCtrlMap.put(entry.mnPropertyID, entry);  // SlctList & TextView
    entry.addInfoView(PROPERTY_VIEW_TEXT, R.id.capture_property_av_text, 0);
    entry.addSelecter(0, R.id.capture_property_av_button_framelayout, R.id.capture_property_av_button, 0);

    entry = new PropertyControl(EOSProperty.EOS_PropID_ExposureCompensation, PROPERTY_VALUE_CLASS); mPropCtrlMap.put(entry.mnPropertyID, entry);  // SlctList & TextView
    entry.addInfoView(PROPERTY_VIEW_TEXT, R.id.capture_property_exp_text, R.id.capture_property_exp_image);
    entry.addSelecter(0, R.id.capture_property_exp_button_framelayout, R.id.capture_property_exp_button, 0);

    entry = new PropertyControl(EOSProperty.EOS_PropID_ISOSpeed, PROPERTY_VALUE_CLASS); mPropCtrlMap.put(entry.mnPropertyID, entry);  // SlctList & TextView
    entry.addInfoView(PROPERTY_VIEW_TEXT, R.id.capture_property_iso_text, R.id.capture_property_iso_image);
    entry.addSelecter(0, R.id.capture_property_iso_button_framelayout, R.id.capture_property_iso_button, 0);

    entry = new PropertyControl(EOSProperty.EOS_PropID_TempStatus, PROPERTY_VALUE_INTEGER); mPropCtrlMap.put(entry.mnPropertyID, entry);     // Info view
    entry.addInfoView(PROPERTY_VIEW_IMAGE, R.id.capture_property_temp_status_image, 0);

    entry = new PropertyControl(PropertyTable.RC_PropID_MovieSize, PROPERTY_VALUE_INTEGER); mPropCtrlMap.put(entry.mnPropertyID, entry);     // Info view
    entry.addInfoView(PROPERTY_VIEW_IMAGE, R.id.capture_property_movie_size_image, 0);

    entry = new PropertyControl(PropertyTable.RC_PropID_MovieFrameRate, PROPERTY_VALUE_INTEGER); mPropCtrlMap.put(entry.mnPropertyID, entry);     // Info view
    entry.addInfoView(PROPERTY_VIEW_IMAGE, R.id.capture_property_movie_framerate_image, 0);

    entry = new PropertyControl(PropertyTable.RC_PropID_MovieStructure, PROPERTY_VALUE_INTEGER); mPropCtrlMap.put(entry.mnPropertyID, entry);     // Info view
    entry.addInfoView(PROPERTY_VIEW_IMAGE, R.id.capture_property_movie_structure_image, 0);

    entry = new PropertyControl(PropertyTable.RC_PropID_MovieContainer, PROPERTY_VALUE_INTEGER); mPropCtrlMap.put(entry.mnPropertyID, entry);     // Info view
    entry.addInfoView(PROPERTY_VIEW_IMAGE, R.id.capture_property_movie_container_image, 0);
  }

  /** 全プロパティコントロールの表示を更新する。*/
  void updateCameraPropertyInfo() {
    // Entries are updated in the map's key order, not in the order they were defined.
    Iterator<Integer> iter = this.mPropCtrlMap.keySet().iterator();
    while(iter.hasNext()) {
      Integer key = iter.next();
      this.mPropCtrlMap.get(key).update();
    }
  }

    // for displaying remote panel

    void displayCameraPropertyInfo()
    {
        boolean fEnable;

        // clear
        maPropertySelectorList.clear();

        // hide the information layout while no camera is connected
        if( EOSCore.getInstance().getConnectedCamera() == null || EOSCore.getInstance().getConnectedCamera().isConnected() == false )
        {
            findViewById( R.id.capture_information_layout ).setVisibility( View.GONE );
        }
        else
        {
            findViewById( R.id.capture_information_layout ).setVisibility( View.VISIBLE );
        }

        // display
        for ( Map.Entry<Integer, PropertyControl> entry : mPropCtrlMap.entrySet() ) {
            entry.getValue().displayControl();
        }

        // for MF button
        updateMFButtonVisibility();

        // for property view
        if( mnDispProperty != DISP_OFF ) {
            // Mode 10 only checks that the current selector page still has a displayable control;
            // if it has none, the option layout is closed.
            fEnable = isEnablePropertyCtrlSelector( PROP_PAGE_CHECK_ENABLE );
            if( fEnable == false ) {
            	closeOptionLayout();
        	}
        	else {
        		displayOptionLayout();
        	}
        }
    }

    // for property display selector
    // nMode: 0, 10, 11, 12/13, 20, 21 select how the selector page is evaluated
    boolean isEnablePropertyCtrlSelector( int nMode )
    {
        boolean fReturn = true;
        int nPage0 = 0;
        int nPage1 = 0;
        // Starts at the current page, so modes that pick no page change nothing below.
        int nSetPage = mnPropertySelectorPage;
        int nTemp;

        // for MF button
        nPage0 += mfMFButtonEnable ? 1 : 0;

        // count pages
        if( mPropCtrlMap != null ) {
            for ( Map.Entry<Integer, PropertyControl> entry : mPropCtrlMap.entrySet() )
            {
                // Page -1 marks a control that takes no part in the selector.
                if( entry.getValue().mnSelectorPage == -1 ) continue;
                if( entry.getValue().mfSelectorDisplay ) {
                    if( entry.getValue().mnSelectorPage == 0 ) {
                        nPage0++;
                    }
                    else if( entry.getValue().mnSelectorPage == 1 ) {
                        nPage1++;
                    }
                }
            }
        }

        // evaluate control
        if( nMode == PROP_PAGE_SELECT_0 ) {
            if( nPage0 > 0 ) {
                nSetPage = 0;
            }
            else if( nPage1 > 0 ) {
                nSetPage = 1;
            }
            else {
                fReturn = false;
            }
        }
        else if( nMode == PROP_PAGE_CHECK_ENABLE ) {
            if( mnPropertySelectorPage == 0 && nPage0 == 0 ) {
                fReturn = false;
            }
            else if( mnPropertySelectorPage == 1 && nPage1 == 0 ) {
                fReturn = false;
            }
        }
        else if( nMode == PROP_PAGE_FIND_ENABLE ) {
        	if( nPage0 == 0 && nPage1 == 0 ) {
                fReturn = false;
        	}
        	else {
	        	if( mnPropertySelectorPage == 0 && nPage0 == 0 ) {
	        		nSetPage = 1;
	        	}
	        	else if( mnPropertySelectorPage == 1 && nPage1 == 0 ) {
	        		nSetPage = 0;
	        	}
        	}
        }
        else if( nMode == PROP_PAGE_PREV || nMode == PROP_PAGE_NEXT ) {
            // Switches only if the other page has entries; otherwise the page stays and the result
            // is still true.
            if( mnPropertySelectorPage == 0 ) {
                if( nPage1 > 0 ) {
                    nSetPage = 1;
                }
            }
            else if( mnPropertySelectorPage == 1 ) {
                if( nPage0 > 0 ) {
                    nSetPage = 0;
                }
            }
        }
        else if( nMode == PROP_PAGE_CHECK_MULTI_PAGE ) {
            nTemp = 0;
            if( nPage0 > 0 ) {
                nTemp++;
            }
            if( nPage1 > 0 ) {
                nTemp++;
            }
            // True only when both pages have entries, so there is another page to switch to.
            if( nTemp >= 2 ) {
                fReturn = true;
            }
            else {
                fReturn = false;
            }
        }
        else if( nMode == PROP_PAGE_CHECK_MULTI_BUTTON ) {
            if( mnPropertySelectorPage == 0 ) {
            	if( mfMFButtonEnable ) {
	                // With the MF button shown, page 0 needs at least two controls besides it. For
	                // example, MF plus one control gives nPage0 = 2, which returns false.
	                if( nPage0 <= 2 ) {
	                    fReturn = false;
	                }
            	}
            	else {
	                if( nPage0 <= 1 ) {
	                    fReturn = false;
	                }
            	}
            }
            else if( mnPropertySelectorPage == 1 ) {
                if( nPage1 <= 1 ) {
                    fReturn = false;
                }
            }
        }

        // adjust page display
        if( fReturn ) {
            // Changing the page redraws through displayCameraPropertyInfo, which calls this method
            // again in mode 10. The nested call cannot recurse further, because mode 10 never
            // picks a new page and the page already equals nSetPage.
            if( nSetPage != -1 && nSetPage != mnPropertySelectorPage ) {
                mnPropertySelectorPage = nSetPage;
                // redisplay
                // When property control display settings are changed
                displayCameraPropertyInfo();
                // for MF button
                updateMFButtonVisibility();
            }
        }
        return fReturn;
    }

    // close property list
    void closeOptionLayout()
    {
        mnDispThumbnaile = DISP_OFF;
        mnDispProperty = DISP_OFF;
        mnDispPropertyType = 0;
        // option layout
        displayOptionLayout();
    }

    // EOSからのイベント通知
    @Override
    public void handleEvent(EOSEvent.EventType inEventType, Object inObject, EOSEvent inEvent)
    {
        // --------------------------------------------------------------------------------------------------------
        // ＜以下の場合は画面を終了させる＞
        // １）カメラが切断された場合
        // ２）手動センサークリーニングが開始された場合
        if (inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_CAMERA_DISCONNECTED) 
        {
            if (ER4CC.isDEBUG())
            {
                ER4CC.putLogCat(String.format("[requestFinish()要求]カメラの切断イベント\n"));
            }
            requestFinish();
        }
        else if (inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_DISPSTATE_CHANGED)
        {
            // For event argument 24, finish() is called directly rather than through
            // requestFinish(). The rest of this method still runs for the same event afterwards.
            if ((Integer)inEvent.getEventArg() == 24) {
                if (ER4CC.isDEBUG())
                {
                    ER4CC.putLogCat(String.format("[finish()要求]DISPSTATE_CHANGEDイベント - 手動センサークリーニング時\n"));
                }
                finish();
            }
        }
        // --------------------------------------------------------------------------------------------------------

        // Property通知
        if (inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_PROPERTY_CHANGED
            || inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_PROPERTY_AVAILLIST_CHANGED)
        {
            EOSProperty eosProperty;

            if (inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_PROPERTY_CHANGED) {
                eosProperty = (EOSProperty) inEvent.getEventArg();
                if (eosProperty != null)
                {
                    // 撮影操作ダイヤルのモード変更
                    if (eosProperty.getPropertyID() == EOSProperty.EOS_PropID_Record)
                    {
                        if (isSupportedMovieMode) {
                            int recType = (int) ((Integer) eosProperty.getData());
                            // Only recType 4 maps to movie mode 1, and every other value gives 0.
                            // A camera without movie-mode support always gets 0.
                            mnMovieMode = (recType == 4) ? 1 : 0;

                            if (mnMovieMode == 1) {
                                startRecCount();
                            }
                            else {
                                stopRecCount();
                            }
                        } else {
                            mnMovieMode = 0;
                        }

                        updateMenu4CameraStatus();
                        updateServoAfButton();
                    }
                    // ライブビュー状態の変更
                    else if (eosProperty.getPropertyID() == EOSProperty.EOS_PropID_Evf_OutputDevice)
                    {
                        if (mPzView != null) {
                            mPzView.cancelZoom();
                        }

                        // ムービーモードでカメラ側のみライブビュー中の場合、ライブビューを開始する。
                        if (((BitFlagsDecoder) eosProperty.getData()).getCameraState() == 1
                                && ((BitFlagsDecoder) eosProperty.getData()).getRemoteState() == 0
                                && isMovieMode() && !mIsBackground) {
                            if (mnDispLivePreview == DISP_OFF) {
                                switchLivePreview(DISP_ON, false, g_atomIntRCSessionID.get());
                            }
                        }

                        // Any non-zero remote state means the pending live-view start has taken
                        // effect, so the trying flag is dropped.
                        if (((BitFlagsDecoder) eosProperty.getData()).getRemoteState() != 0) {
                            mIsTryingLiveViewOn = false;
                        }
                        updateLiveViewState(isLiveViewStateOn() ? DISP_ON : DISP_OFF);

                        // ライブビュー状態をチェック
                        checkLiveViewStatus();

                        // スライド表示中はライブビューを一時停止する
                        if (mnDispThumbnaile == DISP_SELECTED_PICTURE) {
                            setLiveViewModeSuspend();
                        }

                        // パワーズームのリミット状態を更新
                        if (mIsUpdateLimitStatus && mPzView != null) {
                            mPzView.updateLimitStatus();
                            mIsUpdateLimitStatus = false;
                        }

                        checkHighTemp4Pza();
                        checkZoomLock4Pza();
                        updatePowerZoomSettingViewVisibility();
                    }
                    // ムービーSWの状態の変更
                    else if (eosProperty.getPropertyID() == EOSProperty.EOS_PropID_FixedMovie)
                    {
                        // m_bMovieSw becomes true only when the camera reports 1 while a
                        // movie-switch operation from this screen is pending. m_isExecMovieSw is
                        // cleared either way, so a value of 1 that arrives without a pending
                        // operation leaves the switch off.
                        if (((Integer) eosProperty.getData()).intValue() == 1 && m_isExecMovieSw) {
                            m_bMovieSw = true;
                        }
                        else {
                            m_bMovieSw = false;
                        }
                        m_isExecMovieSw = false;
                        updateControl4MovieMode();

                        if (((Integer) eosProperty.getData()).intValue() == 1) {
                            if (EOSCore.getInstance().getConnectedCamera().getLensStatus() == 1) {
                                if (!mIsBackground) {
                                    if (mnDispLivePreview == DISP_OFF) {
                                        switchLivePreview(DISP_ON, false, g_atomIntRCSessionID.get());
                                    }
                                }
                            }
                        } else {
                            if (EOSCore.getInstance().getConnectedCamera().getLensStatus() == 1) {
                                SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                Boolean fPreffLivePreview = sPref.getBoolean("keyRemoteLivePreviewAutoStart", true);
                                // While in the background, live view is not switched. The
                                // auto-start preference is saved in m_nSaveDispLivePreview
                                // instead. The preference is treated as true when it has never
                                // been set.
                                if (mIsBackground) {
                                    if (fPreffLivePreview == true) {
                                        m_nSaveDispLivePreview = 1;
                                    } else {
                                        m_nSaveDispLivePreview = 0;
                                    }
                                } else {
                                    if (fPreffLivePreview == true) {
                                        switchLivePreview(DISP_ON, true, g_atomIntRCSessionID.get());
                                    }
                                }
                            }
                        }
                        updateControl4MovieMode();
                    }
                    // デジタルズーム関連の変更通知
                    else if (eosProperty.getPropertyID() == EOSProperty.EOS_PropID_MovieParam)
                    {
                        // The live preview is only updated while checkDigitalZoom() returns true.
                        // Otherwise updates stop and the view mode is suspended.
                        if (checkDigitalZoom())
                        {
                            mLivePreview.startLivePreviewUpdate();
                            setLiveViewModeNormal();
                        }
                        else
                        {
                            mLivePreview.stopLivePreviewUpdate();
                            setLiveViewModeSuspend();
                        }
                        checkMovRecording();
                        updatePowerZoomSettingViewVisibility();

                        updateMenu4CameraStatus();
                    }
                    // 値が0の場合はムービーSWを解除し、それ以外はムービーモードならライブビューを開始する
                    else if (eosProperty.getPropertyID() == EOSProperty.EOS_PropID_LensStatus)
                    {
                        // A value of 0 always closes the power zoom setting view, and turns the
                        // movie switch off if it is on.
                        if (((Integer) eosProperty.getData()).intValue() == 0)
                        {
                            if( m_bMovieSw == true ) {
                                switchMovieSw(false);
                            }
                            closePowerZoomSettingView();
                        } else {
                            EOSProperty eosEvfModeProperty = EOSCore.getInstance().getConnectedCamera().getEvfMode();
                            boolean fMovieMode = false;
                            // Movie mode here needs evf mode 2 and movie-mode support. A missing
                            // evf property counts as not movie mode.
                            if (eosEvfModeProperty != null &&
                                    (int) (Integer) eosEvfModeProperty.getData() == 2) {
                                fMovieMode = isSupportedMovieMode;
                            }
                            if (fMovieMode) {
                                if (!mIsBackground) {
                                    if (mnDispLivePreview == DISP_OFF) {
                                        switchLivePreview(DISP_ON, false, g_atomIntRCSessionID.get());
                                    }
                                } else {
                                    // In the background, the live-view request is only recorded in
                                    // m_nSaveDispLivePreview, not performed.
                                    m_nSaveDispLivePreview = 1;
                                }
                            }
                        }
                        updateControl4MovieMode();
                        updateServoAfButton();
                    }
                    // 値が3の場合はムービーSWとライブビューを停止する
                    else if (eosProperty.getPropertyID() == EOSProperty.EOS_PropID_TempStatus) {
                        // Only value 3 stops the movie switch and live view. Other values refresh
                        // the movie controls only while the switch is off.
                        if ((int) (Integer) eosProperty.getData() == 3) {
                            if (m_bMovieSw == true) {
                                switchMovieSw(false);
                            }
                            updateControl4MovieMode();
                            if (mnDispLivePreview == DISP_ON) {
                                switchLivePreview(DISP_OFF, false, g_atomIntRCSessionID.get());
                            }
                        } else if (m_bMovieSw == false) {
                            updateControl4MovieMode();
                        }
                    }
                    // ムービーモード以外では、ライブビューの自動開始／停止を判断する
                    else if (eosProperty.getPropertyID() == EOSProperty.EOS_PropID_AEMode) {
                        if (!isMovieMode()) {
                            // In candle light mode, live view is stopped rather than auto-started.
                            if (isCandleLightMode() == true) {
                                if (mnDispLivePreview == DISP_ON) {
                                    switchLivePreview(DISP_OFF, false, g_atomIntRCSessionID.get());
                                }
                            } else {
                                if (EOSCore.getInstance().getConnectedCamera().getLensStatus() == 1) {
                                    // Auto-start is considered only while the remote side of live
                                    // view is off. An active remote view is left alone.
                                    if (EOSCore.getInstance().getConnectedCamera().getLiveViewState().getRemoteState() == 0) {
                                        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                        Boolean fPreffLivePreview = sPref.getBoolean("keyRemoteLivePreviewAutoStart", true);
                                        if (mIsBackground) {
                                            if (fPreffLivePreview == true) {
                                                m_nSaveDispLivePreview = 1;
                                            } else {
                                                m_nSaveDispLivePreview = 0;
                                            }
                                        } else {
                                            if (fPreffLivePreview == true) {
                                                if (mnDispLivePreview == DISP_OFF) {
                                                    switchLivePreview(DISP_ON, false, g_atomIntRCSessionID.get());
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            updateMenu4CameraStatus();
                            updateServoAfButton();
                        }
                    }
                    else if (eosProperty.getPropertyID() == EOSProperty.EOS_PropID_AEMode) {
                        if (isMovieMode()) {
                            updateServoAfButton();
                        }
                    }
                    else if (eosProperty.getPropertyID() == EOSProperty.EOS_PropID_CurrentStorage) {
                        int storageID = getCurrentStorageID();
                        // The thumbnail list is cleared only when the storage ID really changes.
                        // Reporting the same storage again keeps the list.
                        if (storageID != mCurrentStorage) {
                            mCurrentStorage = storageID;
                            clearThumbnailList();
                        }
                    }
                    else if (eosProperty.getPropertyID() == EOSProperty.EOS_PropID_MovieServoAf) {
                        updateServoAfButton();
                    }
                }
            }
            // These refreshes run for every property event, including ones whose argument is null.
            updateCameraPropertyInfo();
            displayCameraPropertyInfo();
            updateReleaseSw();

            if (inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_PROPERTY_AVAILLIST_CHANGED
                || inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_PROPERTY_CHANGED) 
            {
                eosProperty = (EOSProperty) inEvent.getEventArg();
                if (eosProperty != null)
                {
                    // 現在設定しているリストの有効性が変わったかどうかを監視する
                    if (mnDispProperty == DISP_SLIDER && mnDispPropertyType == eosProperty.getPropertyID())
                    {
                        if (eosProperty.getAvailList() != null && eosProperty.getAvailList().size() > 0) {
                            dispPropertySlider(eosProperty.getPropertyID());
                        } else {
                            closeOptionLayout();
                        }
                    }
                    // MF表示状態の変更がある場合
                    else if (mnDispProperty == DISP_MF_SETTING
                             && (findViewById(R.id.capture_property_mfset_button)
                                    .getVisibility() != View.VISIBLE))
                    {
                        closeOptionLayout();
                    }
                }
            }
        }
        else if (inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_DISP_INFO_CHANGED)
        {
            updateCameraPropertyInfo();
            displayCameraPropertyInfo();
        }
        else if (inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_DISPSTATE_CHANGED)
        {
            updateCameraPropertyInfo();
            displayCameraPropertyInfo();
        }
        
        // 画面メッセージ表示
        if (inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_DISP_INFO_CHANGED )
        {
            if ( ((TheApp) this.getApplication()).isCameraConnected() )
            {
                EOSDispInfo dispInfo = (EOSDispInfo)inEvent.getEventArg();
                if ( dispInfo.getType() == 7 )
                {
                    int distStatus = EOSCore.getInstance().getConnectedCamera().getDispInfoState();
                    // The timer text depends on the display state. In state 6, a value of 125
                    // shows as "02:05". In state 7, it shows as "125".
                    if ( distStatus == 6 ) {
                        ((TextView)findViewById(R.id.capture_property_timer_text)).setText(
                                String.format("%02d:%02d", dispInfo.getValue() / 60,
                                        dispInfo.getValue() % 60));
                    } else if ( distStatus == 7 ) {
                        ((TextView)findViewById(R.id.capture_property_timer_text)).setText(
                                String.format("%d", dispInfo.getValue()));
                    }
                }
            }
        }
        else if (inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_DISPSTATE_CHANGED)
        {
            Integer distStatus = (Integer)inEvent.getEventArg();
            // The timer text is kept while a movie is recording or the state is 7, and cleared in
            // every other state.
            if (isRecordingMovie() || distStatus == 7) {
                ;
            } else {
                ((TextView) findViewById(R.id.capture_property_timer_text)).setText("");
            }
        }

        // アイテムの追加
        if (inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_ITEM_ADDED)
        {
            if ( EOSCore.getInstance().getConnectedCamera() != null )
            {
                boolean fIgnore;
                EOSItem eosItem = (EOSItem) inEvent.getEventArg();
                // Items on any storage other than the current one are ignored.
                if (eosItem != null && eosItem.getStorageId() == mCurrentStorage)
                {
                    fIgnore = false;
                    // The pattern matches ".cr2" in any letter case anywhere in the name. Such an
                    // item is dropped when checkCameraSettingContainRawQuality returns true for
                    // the camera's current image quality.
                    if (eosItem.getItemName().matches(".*\\.[cC][rR]2.*")) {
                        int quality = (int)(Integer)EOSCore.getInstance().getConnectedCamera().getImageQuality().getData();
                        fIgnore = ((TheApp)getApplication()).checkCameraSettingContainRawQuality(quality);
                    }
                    if (fIgnore == false) {
                        mEOSItemList.add(eosItem);

                        mThumbnailGalleryAdapter.notifyDataSetChanged();
                        ((Gallery) findViewById(R.id.capture_thumbnail_gallery)).invalidate();

                        // 新しいアイテムが追加された場合、
                        // サムネイルギャラリーのカレントアイテムも追加したアイテムにする
                        Gallery gallery = (Gallery) findViewById(R.id.capture_thumbnail_gallery);
                        // New items are appended, so the last index always selects the one just
                        // added.
                        gallery.setSelection(mEOSItemList.size() - 1);

                        // スライド
                        if (mnDispThumbnaile == DISP_SELECTED_PICTURE) {
                            // In slide view, the selection jumps to the new item as well.
                            mnSelectItemIndex = mEOSItemList.size() - 1;
                            mSlideView.set_Image(0, null, true);
                            mSlideView.notifyDataSetChanged();
                        }
                        // The thumbnail button is refreshed 200 ms later through mHandler, after
                        // the gallery has been notified.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                updateThumbButton();
                            }
                        }, 200);
                    }
                }
            }
        }
        // アイテムの削除
        else if (inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_ITEM_REMOVED)
        {
            EOSItem eosItem = (EOSItem) inEvent.getEventArg();

            if (eosItem != null && eosItem.getStorageId() == mCurrentStorage) {
                int nIndex = ((TheApp) this.getApplication()).indexOfEOSItem(mEOSItemList, eosItem);
                if (nIndex != -1) {

                    // スライド表示状態で削除されたファイルのプレビュー表示の場合は
                    // サムネイル表示状態にする。
                    if (isPreviewDisplayItem(mEOSItemList.get(nIndex))) {
                        mnDispThumbnaile = DISP_ON;
                        displayOptionLayout();
                    }

                    mEOSItemList.remove(nIndex);

                    // Only a removal before the selection shifts it down. For example, with 5
                    // items and index 3 selected, removing index 1 leaves 4 items and the
                    // selection becomes 2. A removal at or after the selection leaves the index
                    // unchanged. An empty list gives -1.
                    if (mnSelectItemIndex != -1) {
                        if (nIndex < mnSelectItemIndex) {
                            mnSelectItemIndex = mEOSItemList.size() == 0 ? -1
                                    : Math.max(0, Math.min(mnSelectItemIndex - 1, mEOSItemList.size() - 1));
                        }
                    }

                    mThumbnailGalleryAdapter.notifyDataSetChanged();
                    ((Gallery) findViewById(R.id.capture_thumbnail_gallery)).invalidate();

                    // 表示可能なアイテムが無くなった場合はウインドウを閉じる
                    if (mEOSItemList.size() == 0 && mnDispThumbnaile != DISP_OFF) {
                        mnDispThumbnaile = DISP_OFF;
                        displayOptionLayout();
                    }

                    updateThumbButton();
                }
            }
        }
        // フォーマットが実行された場合
        else if (inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_STORAGE_FORMATED)
        {
            EOSStorageInfo storageInfo = (EOSStorageInfo)inEvent.getEventArg();
            // A format of any storage other than the current one leaves the thumbnails in place.
            if (storageInfo != null && storageInfo.getStorageId() == mCurrentStorage) {
                clearThumbnailList();
            }
        }
        // アイテム内容が変更された場合
        else if (inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_ITEM_CONTENT_CHANGED)
        {
            EOSItem eosItem = (EOSItem)inEvent.getEventArg();
            if( eosItem != null )
            {
                // The event's item is swapped for the equal entry in the list, so the parameter
                // lookup and thumbnail reload act on the instance the gallery holds. With no equal
                // entry, the event's own object is used.
                for (EOSItem entryItem : mEOSItemList) {
                    if( entryItem.equals(eosItem) ) {
                        eosItem = entryItem;
                        break;
                    }
                }
                AdditionalItemParameter param = ((TheApp) this.getApplication()).getItemParam(eosItem);
                if( param != null ) {
                    // The cached thumbnail is dropped so the stale image is not shown while the
                    // new one is fetched.
                    param.setThumb(null);
                }
                // Items whose support value is 2 get no new thumbnail request.
                if (eosItem.getItemSupport() != 2) {
                    // サムネイルを再取得する
                    addDownloadThumbnailList(eosItem);
                }
            }
        }

        // サムネイル取得完了時に画像をUIへ反映させる。
        if( inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_DOWNLOAD_THUMBNAIL )
        {
            EOSData.EOSDownloadThumbnail downloadThumbnail = (EOSData.EOSDownloadThumbnail)inEvent.getEventArg();
            if( downloadThumbnail != null ) {
                Bitmap bitmapThumb = downloadThumbnail.getImage();
                if (bitmapThumb != null) {
                    EOSItem eosItem = downloadThumbnail.getItem();

                    AdditionalItemParameter param = ((TheApp) this.getApplication()).getItemParam(eosItem);
                    // 表示用のサムネイル画像を取得して保持する
                    bitmapThumb = getItemThumbnail(eosItem, bitmapThumb);
                    param.setThumb(bitmapThumb);
                }
                // The gallery is notified even when the download carried no bitmap.
                mThumbnailGalleryAdapter.notifyDataSetChanged();
                ((Gallery) findViewById(R.id.capture_thumbnail_gallery)).invalidate();

                // The slide view is refreshed only when the updated item is the one it is showing.
                if (isPreviewDisplayItem(downloadThumbnail.getItem())) mSlideView.notifyDataSetChanged();

                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateThumbButton();
                    }
                }, 200);
            }
        }
        if(EOSEvent.EventID.EOS_EVENT_DOWNLOAD_IMAGE == inEvent.getEventID()
           || EOSEvent.EventID.EOS_EVENT_DOWNLOAD_MPF == inEvent.getEventID())
        {
            EOSItem eosItem = (EOSItem)inEvent.getEventArg();
            if( eosItem != null ) {
                // Only one decode task is created. Later downloads are handed to the running task
                // through request_decode rather than starting new tasks.
                if (mAsyncDecodeImageTask == null) {
                    mAsyncDecodeImageTask = new AsyncDecodeImageTask(eosItem);
                    mAsyncDecodeImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
                } else {
                    mAsyncDecodeImageTask.request_decode(eosItem);
                }
            }
        }

        if (inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_DISPSTATE_CHANGED)
        {
            if (((TheApp)this.getApplication()).isCameraConnected())
            {
                int distStatus = EOSCore.getInstance().getConnectedCamera().getDispInfoState();
                // 表示状態の遷移に応じて、スライド表示中は最新のアイテムを再度デコードして再表示させる。
                if ((distStatus != 4 && mPreDistStatus == 4)
                    || (distStatus == 3 && mPreDistStatus == 2)) {
                    if( mnDispThumbnaile == DISP_SELECTED_PICTURE && mEOSItemList.size() > 0 )
                    {
                        EOSItem eosItem = mEOSItemList.get(mEOSItemList.size()-1);
                        if( eosItem != null ) {
                            if (mAsyncDecodeImageTask == null) {
                                mAsyncDecodeImageTask = new AsyncDecodeImageTask(eosItem);
                                mAsyncDecodeImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
                            } else {
                                mAsyncDecodeImageTask.request_decode(eosItem);
                            }
                        }
                    }
                }
                // The previous state must be stored only after the transition test above, because
                // that test compares the new state with the old one.
                mPreDistStatus=distStatus;

                // バルブ撮影中の状態を更新する
                if (isBulbMode()) {
                    // During bulb, state 6 marks exposure as running. State 2 cancels the release
                    // only if state 6 was seen first. State 1 always cancels and resets the flag.
                    switch (distStatus) {
                        case 1:
                            releaseCancel();
                            mIsBulbing = false;
                            break;
                        case 2:
                            if (mIsBulbing) {
                                releaseCancel();
                                mIsBulbing = false;
                            }
                            break;
                        case 6:
                            mIsBulbing = true;
                            break;
                    }
                    updateReleaseSw();
                }
                // 表示状態からレリーズボタンの押下状態とムービーSWのロックを更新する
                switch (mPreDistStatus) {
                    case 1:
                        mIsLockMovieSw = false;
                        // 以下の処理も適応させるためbreakはしない

                    case 2:
                    case 3:
                        mfReleaseButtonPushed = false;
                        break;

                    case 4:
                    case 5:
                    case 6:
                        mfReleaseButtonPushed = true;
                        mIsLockMovieSw = true;
                        break;

                    case 8:
                        mfReleaseButtonPushed = false;
                        break;

                    default:
                        break;
                }
                mLivePreview.updateLivePreview();
                updateMovieModeSwitch();
            }
        }

        // ライブビュー更新
        if( inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_LIVE_VIEW_UPDATE )
        {
            EOSData.EOSLiveViewData evfData = (EOSData.EOSLiveViewData)inEvent.getEventArg();
            // Frames that arrive before the preview surface exists, or without data, are dropped.
            if( evfData != null && mLivePreview != null ) {
                mLivePreview.setLivePreview(evfData);
            }
        }

        // パワーズーム状態の変更通知
        if (inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_POWERZOOM_INFO_CHANGED) {
            // Both branches call displayOptionLayout, so the layout follows the power zoom view
            // being opened or closed.
            if (isDispPowerZoom()) {
                dispPowerZoomSettingView();
                displayOptionLayout();
                checkHighTemp4Pza();
                checkZoomLock4Pza();
            } else {
                closePowerZoomSettingView();
                displayOptionLayout();
            }
        }

        // エラー通知
        if (inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_CAMERA_ERROR)
        {
            EOSError eosError = (EOSError)inEvent.getEventArg();
            displayCameraEventError(eosError.getErrorID());
        }
    }


    // エラー表示処理
    void displayCameraEventError(int ieosErrorID) {
        // 初期化
        String message = null;      // 表示メッセージ

        // Unlisted IDs leave message null and nothing is shown; listed IDs are also silent once
        // the camera is disconnected.
        switch(ieosErrorID){
            // BUSY
            case EOSError.EOS_ERR_DEVICE_BUSY:
                if ( ((TheApp)getApplication()).isCameraConnected() ) {
                    message = getResources().getString(R.string.msg_camera_busy);
                }
                break;
            // オートフォーカス失敗
            case EOSError.EOS_ERR_TAKE_PICTURE_AF_NG:
                if ( ((TheApp)getApplication()).isCameraConnected() ) {
                    message = getResources().getString(R.string.msg_capture_focus_failure);
                }
                break;
            // 撮影失敗
            case EOSError.EOS_ERR_TAKE_PICTURE_RESERVED:
            // These six IDs all show the same capture-failed message.
            case EOSError.EOS_ERR_TAKE_PICTURE_NO_CARD_NG:
            case EOSError.EOS_ERR_TAKE_PICTURE_CARD_NG:
            case EOSError.EOS_ERR_TAKE_PICTURE_CARD_PROTECT_NG:
            case EOSError.EOS_ERR_TAKE_PICTURE_MOVIE_CROP_NG:
            case EOSError.EOS_ERR_TAKE_PICTURE_STOROBO_CHARGE_NG:
                if ( ((TheApp)getApplication()).isCameraConnected() ) {
                    message = getResources().getString(R.string.msg_capture_failed);
                }
                break;
            // キャンセル 処理しない分岐
            default:
                if (!((TheApp) getApplication()).isEOSErrorCancelError(ieosErrorID)) {
                }
                break;

        }

        // Shown at the top centre, 64 scaled by scrDPI below the top edge.
        if( message != null ){
            ToastUtil.showToast( this,
                    message,
                    Toast.LENGTH_SHORT,
                    Gravity.TOP|Gravity.CENTER_HORIZONTAL,
                    0,
                    MyUtilLib.scrDPI(64) );
        }
    }

    // ライブビューのリモートの状態を取得
    int getLiveViewRemoteState() {
        int state;

        // Called from switchLivePreview after isCameraConnected() has returned true.
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        // Returns 2 for USB and 8 for any other connection; the value goes straight to liveView().
        if( camera.isUsbConnected() ) {
            // USB接続の場合
            state = 2;
        } else {
            // ワイヤレスの場合
            state = 8;
        }

        return state;
    }


    // ライブビューのON／OFF
    void switchLivePreview( int inSwitch, // ON/OFF
                            final boolean doRetry,  // リトライを有効にするか否か
                            final int in_nRCSessionID4Cmd ) {   // 通信を開始する時点のセッションID(通信完了時に比較して変わってなければそのまま実行を継続させる)

        // Without a connection no command is sent; the preview is only redrawn, if it exists.
        if ( ((TheApp)getApplication()).isCameraConnected() ) {
            EOSCamera camera = EOSCore.getInstance().getConnectedCamera();

            boolean isCameraSync = false;
            // Passed to liveView() as true only for the concurrent-use type.
            if( camera.getTypeOfCameraAppSyncUse() == EOSCamera.EOSCameraAppSyncUseType.EOS_CAMERA_APP_CONCURRENT_USE ){
                isCameraSync = true;
            }

            // Any inSwitch other than 1, e.g. 0 or 2, takes the OFF branch; a NEW_LEO camera drops
            // an ON request when mnDispLivePreview is already 1, other types resend it every time.
            if ( inSwitch == DISP_ON ) {  // ON
                // ニューLeoの場合は既に表示されている場合当メソッドは無視
                if ( (camera.getTypeOfCamera() != EOSCamera.EOSCameraType.EOS_CAMERA_NEW_LEO)
                        || (mnDispLivePreview.intValue() != inSwitch) ) {
                    // セッションが変わっていれば中止
                    if( !isSameSession( in_nRCSessionID4Cmd ) ) {
                        // A request whose captured session ID no longer matches is abandoned
                        // before anything is sent, and the trying flag is cleared.
                        mIsTryingLiveViewOn = false;
                        return;
                    }

                    // The local preview mode is set before the camera is asked, so the preview
                    // runs in normal or suspended mode even if liveView later fails.
                    if( !checkDigitalZoom() || isCandleLightMode() ){
                        // キャンドルライトモード
                        mLivePreview.stopLivePreviewUpdate();
                        setLiveViewModeSuspend();
                    }else{
                        // 通常モード
                        mLivePreview.startLivePreviewUpdate();
                        setLiveViewModeNormal();
                    }

                    // ON試行中
                    mIsTryingLiveViewOn = true;

                    // ライブビューON
                    camera.liveView(true, getLiveViewRemoteState(), isCameraSync, false,
                            new EOSCamera.EOSCompleteOperation() {
                                // Any error ID other than 0 and BUSY ends the attempt here with no
                                // retry.
                                @Override
                                public void handleComplete(EOSError eosError) {
                                    // 結果を確認
                                    if (eosError.getErrorID() == EOSError.EOS_ERR_OK) {
                                        // 成功
                                        if (ER4CC.isDEBUG()) {
                                            ER4CC.putLogCat(String.format(" CaptureActivity#switchLivePreview()| DISP_ON-成功  doRetry=%b\n", doRetry));
                                        }
                                    } else if (eosError.getErrorID() == EOSError.EOS_ERR_DEVICE_BUSY) {
                                        // BUSYの場合はリトライ
                                        if (ER4CC.isDEBUG()) {
                                            ER4CC.putLogCat(String.format(" CaptureActivity#switchLivePreview()| DISP_ON-BUSYエラー  doRetry=%b, mIsForeground=%b\n", doRetry, mIsForeground));
                                        }

                                        // The reply arrives later, so the session is checked
                                        // again; with doRetry the whole switch re-runs after 2000
                                        // ms with the same session ID, repeating while the camera
                                        // answers BUSY and the session is unchanged.
                                        if( !isSameSession( in_nRCSessionID4Cmd ) ) {
                                            mIsTryingLiveViewOn = false;
                                        } else if( doRetry ) {
                                            // ライブビューON
                                            mHandler.postDelayed(
                                                    new Runnable()
                                                    {
                                                        public void run()
                                                        {
                                                            if (ER4CC.isDEBUG()) {
                                                                ER4CC.putLogCat(String.format(" CaptureActivity#switchLivePreview()| switchLivePreview()リトライ  dispON=%d\n", 1));
                                                            }

                                                            // Re-entering the method re-checks the connection,
                                                            // the NEW_LEO skip and the session before sending
                                                            // again.
                                                            switchLivePreview( DISP_ON, doRetry, in_nRCSessionID4Cmd );
                                                        }
                                                    },
                                                    2000L
                                            );
                                        }
                                    }
                                }
                            });
                }

            } else {                 // OFF
                // ライブビュー終了要求
                requestLvFinish(true, g_atomIntRCSessionID.get() );
            }
        } else {
            // 未接続の場合はライブビューの表示だけ更新
            if ( mLivePreview != null ) {
                mLivePreview.updateLivePreview();
            }
        }
    }

    // EOSErrorの通知（処理なし）
    void toastEOSError( EOSError eosError, String strMessage ){
    }

    /**
     * Uses the last item of the list; an empty list clears the button image, while a non-empty
     * list with no connected camera leaves the button unchanged.
     */
    void updateThumbButton(){

        // 撮影枚数を確認
        if( mEOSItemList.size() > 0 ) {
            // 未接続の場合は処理しない
            if (EOSCore.getInstance().getConnectedCamera() == null ||
                    !EOSCore.getInstance().getConnectedCamera().isConnected()) {
                return;
            }

            EOSItem eosItem = mEOSItemList.get(mEOSItemList.size()-1);

            // データ保持する変数からBitmap取得
            AdditionalItemParameter param = ((TheApp)getApplication()).getItemParam(eosItem);
            Bitmap bmpThumb = param.getThumb();
            // Lookup order is the bitmap cached in the item parameter, then the local thumbnail
            // file (cached after reading), then a download request; when only a download is queued
            // the button is not updated now.
            if (bmpThumb == null) {
                // ローカル内にファイルが保存されているか確認
                String thumbPath = eosItem.getThumbnailPath();

                if ( thumbPath == null ) {
                    // 動画アイテム以外はサムネイルのダウンロードを要求
                    if( eosItem.getItemSupport() != 2 ) {
                        // Items whose getItemSupport() is 2 never get a thumbnail download
                        // request.
                        addDownloadThumbnailList(eosItem);
                    }
                } else {
                    bmpThumb = getItemThumbnail(eosItem, null);
                    param.setThumb(bmpThumb);
                }
            }

            // bmpThumb取得できたか確認
            if ( bmpThumb != null ) {
                // ボタン用画像生成
                createThumbButtonImage(bmpThumb);
                // 画像変更
                updateThumbButtonImage();
            }
        }else{
            // 表示無し
            createThumbButtonImage(null);
            // 画像変更
            updateThumbButtonImage();
        }
    }


    // 要求
    @Override
    public void request( int i_nImageIndex, int i_nImageType ) {

        if( (mnSelectItemIndex >= 0) && (mnSelectItemIndex < mEOSItemList.size()) ) {
            EOSItem eosItem = mEOSItemList.get( mnSelectItemIndex );

            // 対象ImageがBitmap設定済みか確認
            if ( !mSlideView.is_setBitmap(i_nImageIndex) ) {
                // データ保持する変数からBitmap取得
                AdditionalItemParameter param = ((TheApp) getApplication()).getItemParam(eosItem);
                Bitmap bmpThumb = param.getThumb();
                if (bmpThumb == null) {

                    // ローカル内にファイルが保存されているか確認
                    String thumbPath = eosItem.getThumbnailPath();

                    if (thumbPath == null) {
                        // 動画アイテム以外はサムネイルのダウンロードを要求
                        if( eosItem.getItemSupport() != 2 ) {
                            addDownloadThumbnailList(eosItem);
                        }
                    } else {
                        bmpThumb = getItemThumbnail(eosItem, null);
                        param.setThumb(bmpThumb);
                    }
                }
                boolean isFitZoom = (eosItem.getItemSupport() != 2);
                // The slot is first cleared with null, then given the thumbnail if one was found;
                // items with support type 2 are not fit-zoomed.
                mSlideView.set_Image(i_nImageIndex, null, isFitZoom);
                if (bmpThumb != null) {
                    mSlideView.set_Image(i_nImageIndex, bmpThumb, isFitZoom);
                }
            }

            // ローカルに画像が保存されているか確認
            String decodeImageFilePath = getImageFilePathByCamera( eosItem );

            // At most one download task and one decode task are started here; later items are
            // handed to the running task through request_decode instead of starting another.
            if ( decodeImageFilePath == null ) {
                // 保存されていない場合ダウンロードをリクエスト
                if ( mAsyncDownloadRequestTask == null ) {
                    // Taskがない場合には生成
                    mAsyncDownloadRequestTask = new AsyncDownloadRequestTask(eosItem);
                    mAsyncDownloadRequestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
                } else {
                    // ダウンロードをリクエスト
                    mAsyncDownloadRequestTask.request_decode(eosItem);
                }
            } else {
                // ローカルに画像が保存されている場合は画像を構築
                if ( mAsyncDecodeImageTask == null ) {
                    // Taskがない場合には生成
                    mAsyncDecodeImageTask = new AsyncDecodeImageTask(eosItem);
                    mAsyncDecodeImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
                } else {
                    // 画像構築をリクエスト
                    mAsyncDecodeImageTask.request_decode(eosItem);
                }
            }
        }
    }



    // PictureViewSlideViewI ////////////////////////////////////////

    @Override
    public boolean isCreativeShotItem(int pos) {
        return false;
    }

    @Override
    public int getCreativeShotChildnum(int pos) { return 0; }

    @Override
    public Bitmap getCreativeShotChildBmp(int pos, int childPos) { return null; }

    @Override
    public void notify_SlideView() {

    }



    // スクロールやタップ等のイベント
    @Override
    public void notify_TouchEvent( int i_nEventMode, PointF iPoint ) {
        // Mode 1 is tap AF, 2 switches zoom, 3 moves the enlarged area; all need mnDispLivePreview
        // to be 1 and a non-null point.
        switch (i_nEventMode) {
            case 1:
                // タップ位置でAF
                if (mnDispLivePreview.intValue() == DISP_ON) {
                    if (iPoint != null) {
                        if (mLivePreview.getZoom() == 1) {

                            EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
                            if (camera != null) {

                                EOSProperty evfAFModeProperty = camera.getEvfAfMode();
                                EOSProperty afModeProperty = camera.getAFMode();

                                // If either AF property is missing the tap is ignored.
                                if (evfAFModeProperty != null && afModeProperty != null) {
                                    int evfAFMode = (int)evfAFModeProperty.getData();
                                    int afMode = (int)afModeProperty.getData();
                                    EOSCamera.EOSCameraType cameraType = camera.getTypeOfCamera();

                                    // AFモードとカメラ種別によってタッチAFかAF枠位置設定かを切り替える
                                    if ((afMode != 3) && (evfAFMode == 2 || evfAFMode == 3)
                                            || (cameraType == EOSCamera.EOSCameraType.EOS_CAMERA_NEW_LEO) ) {

                                        // タッチAF対応カメラ
                                        if (camera.getIsSupportTouchAFPosition()) {
                                            // タッチAF
                                            camera.setTouchAFPosition((int) iPoint.x, (int) iPoint.y, false, null);
                                        }
                                    } else {
                                        // AF枠位置設定
                                        EOSData.EOSPoint eosPoint = EOSData.EOSPoint.newInstancePoint((int) iPoint.x, (int) iPoint.y);
                                        EOSProperty eosProperty = EOSProperty.newInstanceProperty(EOSProperty.EOS_PropID_Evf_ZoomPosition, EOSProperty.EOSDataType.EOS_DATA_TYPE_POINT, eosPoint);
                                        camera.setPropertyData(eosProperty, false, null);
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            case 2:
                // ズームの切り替え
                if (mnDispLivePreview.intValue() == DISP_ON && iPoint != null) {
                    // カメラに設定
                    if (mLivePreview.getZoom() == 1) {
                        // At view zoom 1, 5 is written only when isEnableZoom() allows it; at any
                        // other zoom, 1 is written without that check.
                        if (isEnableZoom()) {
                            EOSProperty eosPropertyInt = EOSProperty.newInstanceProperty(EOSProperty.EOS_PropID_Evf_Zoom,
                                    EOSProperty.EOSDataType.EOS_DATA_TYPE_UINT32,
                                    Integer.valueOf(5));
                            EOSCore.getInstance().getConnectedCamera().setPropertyData(eosPropertyInt, false, null);
                        }
                    } else {
                        EOSProperty eosPropertyInt = EOSProperty.newInstanceProperty(EOSProperty.EOS_PropID_Evf_Zoom,
                                EOSProperty.EOSDataType.EOS_DATA_TYPE_UINT32,
                                Integer.valueOf(1));
                        EOSCore.getInstance().getConnectedCamera().setPropertyData(eosPropertyInt, false, null);
                    }
                }
                break;
            case 3:
                // 拡大表示中の位置移動
                if (mnDispLivePreview.intValue() == DISP_ON) {
                    if (iPoint != null) {
                        // Moving happens only at zoom 5 or 10; other zoom values ignore the drag.
                        if (mLivePreview.getZoom() == 5 || mLivePreview.getZoom() == 10) {
                            EOSData.EOSPoint eosPoint = EOSData.EOSPoint.newInstancePoint((int)iPoint.x, (int)iPoint.y);
                            EOSProperty eosProperty = EOSProperty.newInstanceProperty(EOSProperty.EOS_PropID_Evf_ZoomPosition, EOSProperty.EOSDataType.EOS_DATA_TYPE_POINT, eosPoint);
                            EOSCore.getInstance().getConnectedCamera().setPropertyData(eosProperty, false, null);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }


    // リリース状態のリカバリ処理
    void recoveryReleaseOperation() {

        // On a synchronous or asynchronous failure the request is rolled back and this method is
        // posted again with no delay, repeating until the camera reports success or
        // isCameraConnected() turns false.
        if (((TheApp) getApplication()).isCameraConnected() ) {
            // リリース状態をOFFに要求
            mRequestShootType = EOSCamera.EOSShootType.EOS_SHOOT_TYPE_OFF;

            // リリース状態更新
            EOSError evfError = EOSCore.getInstance().getConnectedCamera().
                    shooting(mRequestShootType, true, false,
                            new EOSCamera.EOSCompleteOperation() {
                                @Override
                                public void handleComplete(EOSError eosError) {
                                    // 結果を確認
                                    if (eosError.getErrorID() == EOSError.EOS_ERR_OK) {
                                        // 変更先の状態を保存
                                        mCurrentShootType = mRequestShootType;
                                    } else {
                                        // 変更前の状態に戻す
                                        mRequestShootType = mCurrentShootType;

                                        mHandler.post( new Runnable() {
                                            @Override
                                            public void run() {
                                                // レリーズ状態をリトライ
                                                recoveryReleaseOperation();
                                            }
                                        } );
                                        return;
                                    }
                                }
                            } );

            // evfError is the immediate result of shooting(); nonzero means the command was not
            // accepted, and it is retried the same way as an async failure.
            if (evfError.getErrorID() != EOSError.EOS_ERR_OK) {
                // レリーズの状態変更に失敗
                mHandler.post( new Runnable() {
                    @Override
                    public void run() {
                        // レリーズ状態をリトライ
                        recoveryReleaseOperation();
                    }
                });
            }
        }
    }


    // リリース状態のキャンセル(off)
    private void releaseCancel() {
        // リリース状態がOFFでなければ戻す
        if (mRequestShootType != EOSCamera.EOSShootType.EOS_SHOOT_TYPE_OFF ||
                mCurrentShootType != EOSCamera.EOSShootType.EOS_SHOOT_TYPE_OFF) {
            // Both request and current are checked so that a change still pending is also turned
            // back to OFF.
            recoveryReleaseOperation();
        }

        // AF中であれば終了
        if (mRequestAfMode == AutoFocusMode.AF_MODE_AUTO_FOCUS ||
                mCurrentAfMode == AutoFocusMode.AF_MODE_AUTO_FOCUS) {
            autofocusOff();
        }
    }


    // オートフォーカスを終了する
    private void autofocusOff(){
        if( EOSCore.getInstance().getConnectedCamera() != null ){
            // The request is set before the command; success copies it to current, failure
            // restores it from current; only BUSY is retried, after 200 ms, and other errors give
            // up.
            mRequestAfMode = AutoFocusMode.AF_MODE_NONE;

            EOSCore.getInstance().getConnectedCamera().autofocus( 0, false,
                    new EOSCamera.EOSCompleteOperation() {
                        @Override
                        public void handleComplete( EOSError eosError ) {
                            // AFモードの結果を確認
                            if ( eosError.getErrorID() == EOSError.EOS_ERR_OK ) {
                                mCurrentAfMode = mRequestAfMode;
                            }else{
                                mRequestAfMode = mCurrentAfMode;
                                // ビジー状態の場合はリトライ
                                if(eosError.getErrorID() == EOSError.EOS_ERR_DEVICE_BUSY ){
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            autofocusOff();
                                        }
                                    }, 200L);
                                }
                            }

                        }
                    });
        }
    }




    // リリースボタンの操作
    @Override
    public void notify_ReleaseButton( final int i_nKey, int i_nEventMode ) {
        // All button events are ignored while disconnected.
        if (!((TheApp) getApplication()).isCameraConnected() ) {
            return;
        }

        if( i_nKey == 1 ) {
            // ↓静止画ボタン↓
            switch( i_nEventMode ) {
                case CaptureReleaseButton.Action_Down:
                    // リリースタスクがない場合には生成
                    if ( mAsyncReleaseTask == null ) {
                        // Task type 1 is the still button, 3 the movie button in movie mode, 2 the
                        // movie button otherwise; a press while a still task exists is ignored.
                        mAsyncReleaseTask = new AsyncReleaseTask( RELEASE_BUTTON_SW1 );
                        if ( mAsyncReleaseTask != null )
                            mAsyncReleaseTask.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR, (Boolean[]) null );
                    }
                    break;
                case CaptureReleaseButton.Action_Up:
                    if ( mAsyncReleaseTask != null ) {
                        mAsyncReleaseTask.buttonUp();
                    }
                    break;
                case CaptureReleaseButton.Action_MoveIn:
                    if ( mAsyncReleaseTask != null )
                        mAsyncReleaseTask.setMoveInSw1( true );
                    break;
                case CaptureReleaseButton.Action_MoveOut:
                    if ( mAsyncReleaseTask != null )
                        mAsyncReleaseTask.setMoveInSw1( false );
                    break;

                default:
                    break;
            }
        } else if( i_nKey == 2 ) {
            // ↓動画ボタン↓
            boolean isMovieMode = false;
            EOSProperty eosProp = EOSCore.getInstance().getConnectedCamera().getEvfMode();
            if( eosProp != null ) {
                // Movie mode needs evfMode 2 and isSupportedMovieMode; a missing EVF mode property
                // counts as not movie mode.
                int evfMode = (int)eosProp.getData();
                if( evfMode == 2 ){
                    isMovieMode = isSupportedMovieMode;
                }
            }

            if (isMovieMode == true) {
                switch (i_nEventMode) {
                    // Only press is handled in movie mode; a press while a task runs calls
                    // buttonUp, so presses alternate start and stop.
                    case CaptureReleaseButton.Action_Down:
                        // リリースタスクがない場合には生成
                        if (mAsyncReleaseTask == null) {
                            mAsyncReleaseTask = new AsyncReleaseTask(RELEASE_BUTTON_REC);
                            if (mAsyncReleaseTask != null)
                                mAsyncReleaseTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Boolean[]) null);
                        } else {
                            // リリースタスクが動作中の場合はボタンアップ
                            mAsyncReleaseTask.buttonUp();
                        }
                        break;

                    default:
                        break;
                }
            } else {
                switch (i_nEventMode) {
                    case CaptureReleaseButton.Action_Down:
                        // リリースタスクがない場合には生成
                        if (mAsyncReleaseTask == null) {
                            // The movie switch is locked before the task starts.
                            mIsLockMovieSw = true;
                            updateMovieModeSwitch();

                            mAsyncReleaseTask = new AsyncReleaseTask(RELEASE_BUTTON_SW2);
                            if (mAsyncReleaseTask != null)
                                mAsyncReleaseTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Boolean[]) null);
                        } else {
                            // リリースタスクが動作中の場合
                            if( mAsyncReleaseTask.mnReleaseSw == RELEASE_BUTTON_SW1 ){
                                // While the task reports SW1 as 1, press sets SW2 and release
                                // clears it; release at any other SW1 value ends the task.
                                mAsyncReleaseTask.setReleaseSw2( true );
                            }
                        }
                        break;
                    case CaptureReleaseButton.Action_Up:
                        if( mAsyncReleaseTask != null ) {
                            if( mAsyncReleaseTask.mnReleaseSw == RELEASE_BUTTON_SW1 ){
                                mAsyncReleaseTask.setReleaseSw2( false );
                            }else {
                                // SW1動作していない場合はタスク終了
                                mAsyncReleaseTask.buttonUp();
                            }
                        }
                        break;

                    default:
                        break;
                }
            }
        }
   }
	
	
	//-------------------------------------------------------------------------
	
	
	// EOSItem の画像ファイルを、カメラのリサイズサイズに合わせて縮小・回転した Bitmap として返す。
	Bitmap DecodeResizeImage(EOSItem iEosItem) {
		Bitmap bmpReturn = null;
		
		// デコード開始
		String decodeFilePath = getImageFilePathByCamera(iEosItem);
		if( decodeFilePath != null ) {
			
			// 画像サイズのみ取得する
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(decodeFilePath, options);
			if( options.outWidth > 0 && options.outHeight > 0 ) {
				
				// 画素数[横][縦]
				int nCameraTypeOfResizeSizeWi = EOSCore.getInstance().getConnectedCamera().getTypeOfResizeSize();
				// A target height is set only for widths 1920 (1280) and 2304 (1536). Any other
				// width leaves it at 0.
				int nCameraTypeOfResizeSizeHi = 0;
				if( nCameraTypeOfResizeSizeWi == 1920 ) {
					nCameraTypeOfResizeSizeHi = 1280;
				}
				else if( nCameraTypeOfResizeSizeWi == 2304 ) {
					nCameraTypeOfResizeSizeHi = 1536;
				}
				
				// 縦横比を保った縮小後の解像度をセットする。(読み込み画像が望む解像度より小さい場合は拡大しない)
				int owi = options.outWidth;
				int ohi = options.outHeight;
				int dwi = Math.min(nCameraTypeOfResizeSizeWi, options.outWidth);
				int dhi = Math.min(nCameraTypeOfResizeSizeHi, options.outHeight);
				// Fit the source into the target box keeping the aspect ratio, comparing cross
				// products to avoid division. Example: 4000x3000 into 1920x1280 gives 4000*1280 <
				// 3000*1920, so the height stays 1280 and the width becomes 4000*1280/3000 = 1706.
				if( (owi * dhi) > (ohi * dwi) ) {
					dhi = (ohi * dwi) / owi;
				} else {
					dwi = (owi * dhi) / ohi;
				}
				options.inJustDecodeBounds = false;
				float dSampleSize = Math.max((float) options.outWidth / (float) dwi, (float) options.outHeight / (float) dhi);
				// Ratios up to 1.01, 2.01 and 4.01 map to sample sizes 1, 2 and 4; anything larger
				// maps to 8. The 0.01 slack keeps an exact 2:1 source at 2. Rounding up can make
				// the decoded bitmap smaller than the target; the clamp further down handles that.
				options.inSampleSize = (dSampleSize < 1.01) ? 1 : ((dSampleSize < 2.01) ? 2 : ((dSampleSize < 4.01) ? 4 : 8)) ;
				try {
					bmpReturn = BitmapFactory.decodeFile(decodeFilePath, options);
				} catch (OutOfMemoryError e) {
					// Each OutOfMemoryError doubles the sample size, for at most two retries (8
					// can reach 32). If all three attempts fail, bmpReturn stays null and the
					// method returns null.
					try {
						options.inSampleSize *= 2;
						bmpReturn = BitmapFactory.decodeFile(decodeFilePath, options);
					} catch (OutOfMemoryError eo) {
						try {
							options.inSampleSize *= 2;
							bmpReturn = BitmapFactory.decodeFile(decodeFilePath, options);
						} catch (OutOfMemoryError eo2) {
							eo2.printStackTrace();
						}
					}
				}

				
				// サンプリングでは指定サイズぴったりにならないため、回転・出力サイズ変更のリサイズ処理を行う
				int rotate = 0;
				switch( iEosItem.getOrientation() ) {
				case ExifInterface.ORIENTATION_ROTATE_180:
					rotate = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_90:
					rotate = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					rotate = 270;
					break;
				default:
					rotate = 0;
					break;
				}
				
				if( bmpReturn != null ) {
					owi = bmpReturn.getWidth();
					ohi = bmpReturn.getHeight();
					// Clamping to the decoded size means the image is never enlarged. Resizing is
					// skipped when there is no rotation and the size already matches.
					dwi = Math.min(dwi, owi);
					dhi = Math.min(dhi, ohi);
					if( rotate != 0 || dwi != owi || dhi != ohi ) { // 回転・リサイズ処理あり
						// 一時ファイルに書き出して読み直す
						String dstPath = new String( Environment.getExternalStorageDirectory().getPath() + "/eosremote" + ".jpg" );
		
						int err = MyUtilLib.resizeBitmap(bmpReturn, dstPath, dwi, dhi, bmpReturn.getWidth(), bmpReturn.getHeight(), rotate);
						if( err == 0 ) {
							// リサイズ成功の場合、bmpReturn (Bitmap) を新しい画像に差し替える
							bmpReturn.recycle();
							options = new BitmapFactory.Options();
							options.inJustDecodeBounds = true;
							// A bounds-only decode returns null, so bmpReturn is null from here on
							// unless the full decode below succeeds. When err != 0, the unresized
							// bitmap is kept instead.
							bmpReturn = BitmapFactory.decodeFile(dstPath, options);
							if( options.outWidth > 0 && options.outHeight > 0 ) {
								options.inJustDecodeBounds = false;
								try {
									options.inSampleSize = 1;
									bmpReturn = BitmapFactory.decodeFile(dstPath, options);
								} catch (OutOfMemoryError e) {
									try {
										options.inSampleSize *= 2;
										bmpReturn = BitmapFactory.decodeFile(dstPath, options);
									} catch (OutOfMemoryError eo) {
										eo.printStackTrace();
									}
								}
							}
						}
						// The temporary file is deleted whether or not resizing succeeded.
						File file = new File(dstPath);
						file.delete();
					}
				}
			}
		}
		return bmpReturn;
	}
	
	// EOSItemのサムネイルを向きに合わせて回転したBitmapを返す。
	// 回転した場合は元のBitmapをすぐに解放する。
	Bitmap getItemThumbnail(EOSItem eosItem, Bitmap  iThumb) {
		Bitmap bmpReturn = null;
		
		Bitmap bitmapOrg = iThumb;
		if( bitmapOrg == null ) {
			try {
				bitmapOrg = BitmapFactory.decodeFile(eosItem.getThumbnailPath());
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}
		
		if( bitmapOrg != null ) {
			Matrix matrix = new Matrix();
			switch( eosItem.getOrientation() ) {
			case ExifInterface.ORIENTATION_ROTATE_180:		matrix.postRotate(180) ;	break;
			case ExifInterface.ORIENTATION_ROTATE_90:		matrix.postRotate(90) ;		break;
			case ExifInterface.ORIENTATION_ROTATE_270:		matrix.postRotate(270) ;	break;
			default:										matrix.postRotate(0) ;		break;
			}
			if( eosItem.getOrientation() == ExifInterface.ORIENTATION_ROTATE_180
					|| eosItem.getOrientation() == ExifInterface.ORIENTATION_ROTATE_90
					|| eosItem.getOrientation() == ExifInterface.ORIENTATION_ROTATE_270 ) {
			
				bmpReturn = Bitmap.createBitmap(bitmapOrg, 0, 0, bitmapOrg.getWidth(), bitmapOrg.getHeight(), matrix, true);
				bitmapOrg.recycle();
			}
			else {
				bmpReturn = bitmapOrg;
			}
		}
		
		return bmpReturn;
	}

	
	
	//--------------------------------------------------------------------------------------------------------------------------
	//--------------------------------------------------------------------------------------------------------------------------
	
	// カメラ側でLiveViewが終了していればプレビュー表示をOFFに切り替える
	void checkLiveViewStatus() {
		int nDispLivePreview = mnDispLivePreview;
		
		EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
		if( ((TheApp)getApplication()).isCameraConnected() && camera != null ) {
			// This only switches the preview off when the camera has ended LiveView remotely; it
			// never switches it on.
			if( mnDispLivePreview == DISP_ON && camera.getLiveViewState().getRemoteState() == 0 ) {
				nDispLivePreview = 0;
			}
		}
		if( mnDispLivePreview != nDispLivePreview ) {
			// The current session ID is taken here so that a later session change can cancel the
			// switch.
			int nRCSessionID = g_atomIntRCSessionID.get();
			if (ER4CC.isDEBUG()){
				ER4CC.putLogCat(String.format(" CaptureActivity#checkLiveViewStatus(イベント受信時)| switchLivePreview()要求  dispON=%d\n", nDispLivePreview));
			}
			switchLivePreview(nDispLivePreview, false, nRCSessionID);
		}
	}

	boolean isPreviewDisplayItem(EOSItem iEosItem) {
		boolean fDisplayed = false;
		
		if (mnDispThumbnaile == DISP_SELECTED_PICTURE) {
			int nIndex = ((TheApp) getApplication()).indexOfEOSItem(mEOSItemList, iEosItem);
			if (nIndex != -1) {
				if (nIndex == mnSelectItemIndex) {
					fDisplayed = true;
				}
			}
		}
		return fDisplayed;
	}
	
	
	//----------------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------------

	// LiveViewの終了を要求する (BUSYの場合はリトライ指定時のみ再要求する)
	void requestLvFinish(boolean ifRetry, final int in_nRCSessionID4Cmd) {
		requestLvFinish__putLog_request(ifRetry, in_nRCSessionID4Cmd);

		if( EOSCore.getInstance().getConnectedCamera() == null ) {
			requestLvFinish__putLog_camNotFound_requestCancel(ifRetry, in_nRCSessionID4Cmd);
		}
		else if( ! isSameSession(in_nRCSessionID4Cmd) ) {
			requestLvFinish__putLog_sessionChanged_requestCancel(ifRetry, in_nRCSessionID4Cmd);
		}
		else {

			// In movie mode no LiveView-off request is sent.
			if( ! isMovieMode() ) { //静止画

				// カメラとアプリの同時使用の場合のみ YieldUI する
				boolean IsYieldUI = ( EOSCore.getInstance().getConnectedCamera().getTypeOfCameraAppSyncUse() ==
						EOSCamera.EOSCameraAppSyncUseType.EOS_CAMERA_APP_CONCURRENT_USE ) ? true : false;
				
				// Liveview OFF
				mIsTryingLiveViewOn = false;
				EOSCore.getInstance().getConnectedCamera().liveView(false,
						getLiveViewRemoteState(),
						IsYieldUI,
						false,
						new EOSCamera.EOSCompleteOperation() {
							
							@Override
							public void handleComplete(EOSError eosError) {
								if( eosError.getErrorID() == EOSError.EOS_ERR_OK ) {
									// liveViewOFF成功
									putLog_noError(eosError);
								}
								else if( eosError.getErrorID() == EOSError.EOS_ERR_DEVICE_BUSY ) {
									// liveViewOFF失敗 - デバイスビジー エラー - BUSY の場合のみリトライする
									if( ! ifRetry ) {
										// リトライを指定せず呼び出された場合
										putLog_busyError_noRetry(eosError);
									}
									else if( ! isSameSession(in_nRCSessionID4Cmd) ) {
										// セッションが異なる状態になっている場合
										putLog_busyError_sessionChanged_retryCancel(eosError);
									}
									else {
										// 2000ms後にリトライさせる
										putLog_busyError_postRetry(eosError);
										mHandler.postDelayed(new Runnable() {
											@Override
											public void run()
											{
												requestLvFinish(true, in_nRCSessionID4Cmd);
											}
										}, 2000);
									}
								}
								else {
									// その他のエラーはリトライしない
									putLog_otherError_noRetry(eosError);
								}
							}
							
							private void putLog_noError(EOSError eosError) {
								if(ER4CC.isDEBUG()){
									String strLog = String.format("■requestLvFinish() - [成功]ライブプレビューの表示を切る"
											+ " - [CmdSessionID, NowSessionID]=(%d, %d)\n",
											in_nRCSessionID4Cmd,
											g_atomIntRCSessionID.get() );
									ER4CC.putLogCat(strLog);
								}
							}
							private void putLog_busyError_noRetry(EOSError eosError) {
								if(ER4CC.isDEBUG()){
									String strLog = String.format("■requestLvFinish() - [BUSYエラー]リトライなし"
											+ " - [CmdSessionID, NowSessionID]=(%d, %d)\n",
											in_nRCSessionID4Cmd,
											g_atomIntRCSessionID.get() );
									ER4CC.putLogCat(strLog);
								}
							}
							private void putLog_busyError_sessionChanged_retryCancel(EOSError eosError) {
								if(ER4CC.isDEBUG()){
									String strLog = String.format("■requestLvFinish() - [BUSYエラー]セッションIDが変化したのでリトライ中止"
											+ " - [CmdSessionID, NowSessionID]=(%d, %d)\n",
											in_nRCSessionID4Cmd,
											g_atomIntRCSessionID.get() );
									ER4CC.putLogCat(strLog);
								}
							}
							private void putLog_busyError_postRetry(EOSError eosError) {
								if(ER4CC.isDEBUG()){
									String strLog = String.format("■requestLvFinish() - [BUSYエラー]リトライ(postDelayed(2000ms))"
											+ " - [CmdSessionID, NowSessionID]=(%d, %d)\n",
											in_nRCSessionID4Cmd,
											g_atomIntRCSessionID.get() );
									ER4CC.putLogCat(strLog);
								}
							}
							private void putLog_otherError_noRetry(EOSError eosError) {
								if(ER4CC.isDEBUG()){
									String strLog = String.format("■requestLvFinish() - [想定外エラー(0x%08x)]リトライなし"
											+ " - [CmdSessionID, NowSessionID]=(%d, %d)\n",
											eosError.getErrorID(),
											in_nRCSessionID4Cmd,
											g_atomIntRCSessionID.get() );
									ER4CC.putLogCat(strLog);
								}
							}
						} );
			}
		}
	} //requestLvFinish()
	
	private void requestLvFinish__putLog_request(boolean ifRetry, int in_nRCSessionID4Cmd) {
		if(ER4CC.isDEBUG()){
			String strLog = String.format("■requestLvFinish() - LiveView 終了要求"
					+ " - retry=%b, [CmdSessionID, NowSessionID]=(%d, %d)\n",
					ifRetry,
					in_nRCSessionID4Cmd,
					g_atomIntRCSessionID.get() );
			ER4CC.putLogCat(strLog);
		}
	}

	private void requestLvFinish__putLog_camNotFound_requestCancel(boolean ifRetry, int in_nRCSessionID4Cmd) {
		if(ER4CC.isDEBUG()){
			String strLog = String.format("■requestLvFinish() - 接続中のカメラが存在しないのでリクエスト中止"
					+ " - retry=%b, [CmdSessionID, NowSessionID]=(%d, %d)\n",
					ifRetry,
					in_nRCSessionID4Cmd,
					g_atomIntRCSessionID.get() );
			ER4CC.putLogCat(strLog);
		}
	}

	private void requestLvFinish__putLog_sessionChanged_requestCancel(boolean ifRetry, int in_nRCSessionID4Cmd) {
		if(ER4CC.isDEBUG()){
			String strLog = String.format("■requestLvFinish() - セッションIDが変化したのでリクエスト中止"
					+ " - retry=%b, [CmdSessionID, NowSessionID]=(%d, %d)\n",
					ifRetry,
					in_nRCSessionID4Cmd,
					g_atomIntRCSessionID.get() );
			ER4CC.putLogCat(strLog);
		}
	}

	// LiveView・動画撮影を終了してから finish(); する
	void requestFinish() {
		if( ! ((TheApp)getApplication()).isCameraConnected() || ((TheApp)getApplication()).isCameraInManualCleaning() ) {
			finish();	// カメラ未接続またはクリーニング中は直ちにfinishする
		}
		else if( EOSCore.getInstance().getConnectedCamera().getDispInfoState() != 7
				&& mAsyncReleaseTask == null ) {	// 撮影中でない
			
			if( ! isMovieMode() ) { //静止画

				// カメラとアプリの同時使用の場合のみ YieldUI する
				boolean IsYieldUI = ( EOSCore.getInstance().getConnectedCamera().getTypeOfCameraAppSyncUse() ==
						EOSCamera.EOSCameraAppSyncUseType.EOS_CAMERA_APP_CONCURRENT_USE ) ? true : false;
				
				// Liveview OFF
				mIsTryingLiveViewOn = false;
				EOSCore.getInstance().getConnectedCamera().liveView(false,
						getLiveViewRemoteState(),
						IsYieldUI,
						false,
						new EOSCamera.EOSCompleteOperation() {
							
							// finish() runs only when LiveView-off succeeds. On any error the
							// activity stays open.
							@Override
							public void handleComplete(EOSError eosError) {
								if( eosError.getErrorID() == EOSError.EOS_ERR_OK ) {
									// liveViewOFF成功
									closeOptionLayout();
									finish();
								}
							}
						} );
			}
			else {
				// [動画]
				if(m_bMovieSw){
					// In movie mode, finish() does not wait for the movie switch to complete.
					switchMovieSw(false);
				}

				closeOptionLayout();	//念のため閉じておく
				finish();
			}
		}
	}


	void addDownloadThumbnailList(EOSItem eosItem) {
		
		// Duplicates are skipped. New items go to the front, so the most recently requested
		// thumbnail is fetched first.
		synchronized(mDownloadThumbnailList) {
			if( mDownloadThumbnailList.indexOf(eosItem) == -1 ) {
				mDownloadThumbnailList.add(0, eosItem);
			}
		}
	}
	
	void createDownloadThumbnailThread() {
		
		mDownloadThumbnailList.clear();
		mfDownloadThumbnailThread = true;
		mDownloadThumbnailThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				while( mfDownloadThumbnailThread && mDownloadThumbnailThread == Thread.currentThread() ) {
					
					if( mDownloadThumbnailList.size() > 0 ) {
						final EOSItem eosItem;
						synchronized(mDownloadThumbnailList) {
							eosItem = mDownloadThumbnailList.isEmpty() ? null : mDownloadThumbnailList.remove(0);
						}
						
						// The cancelObject lock is held across the whole download and its wait, so
						// code synchronizing on it blocks until the current thumbnail finishes.
						synchronized(cancelObject) {
							// Only items with no thumbnail path and download state NONE are
							// fetched.
							if( eosItem != null &&
									EOSCore.getInstance().getConnectedCamera() != null
									&& eosItem.getThumbnailPath() == null
									&& eosItem.getDownloadStateThumbnail() == EOSItem.DownloadState.EOS_DOWNLOAD_STATE_NONE ) {
								mIsDownloadFinished = false;
								EOSError eosError = EOSCore.getInstance().getConnectedCamera().downloadThumbnail(eosItem, false,
										new EOSCamera.EOSCompleteOperation() {
											
											@Override
											public void handleComplete(EOSError eosError) {
												// BUSYの場合は再度キューに積む
												if( eosError.getErrorID() == EOSError.EOS_ERR_DEVICE_BUSY ) {
													addDownloadThumbnailList(eosItem);
												}
												mIsDownloadFinished = true;
											}
										});
								// If the request itself fails, the callback may not fire, so set
								// the flag here or the wait loop below would never end. A BUSY
								// item is queued again.
								if( eosError.getErrorID() != EOSError.EOS_ERR_OK ) {
									mIsDownloadFinished = true;
									if( eosError.getErrorID() == EOSError.EOS_ERR_DEVICE_BUSY ) {
										addDownloadThumbnailList(eosItem);
									}
								}
								// ダウンロード完了を待つ
								while( ! mIsDownloadFinished ) {
									try {
										Thread.sleep(10);
									} catch (InterruptedException e) {
									}
								}
							}
						}
					} else {
						try {
							// An empty queue is polled every 1 ms.
							Thread.sleep(1);
						} catch (Exception e) {
						}
					}
				}
			}
		});
		mDownloadThumbnailThread.start();
	}

	void joinDownloadThumbnailThread() {
		
		mDownloadThumbnailList.clear();
		// Clearing the flag ends the loop after the item in progress. The thread is not waited
		// for.
		mfDownloadThumbnailThread = false;
		mDownloadThumbnailThread = null;
	}
	
	void setLiveViewModeSuspend() {

		// A mode is sent only while remote LiveView is on and the mode differs, which avoids
		// redundant commands.
		if( ((TheApp)getApplication()).isCameraConnected() &&
			EOSCore.getInstance().getConnectedCamera().getLiveViewState().getRemoteState() != 0 &&
			EOSCore.getInstance().getConnectedCamera().getLiveViewState().getLiveViewMode() != 2 ) {
			
			EOSCore.getInstance().getConnectedCamera().setLiveViewMode(2);
		}
	}

	void setLiveViewModeNormal() {

		if( ((TheApp)getApplication()).isCameraConnected() &&
			EOSCore.getInstance().getConnectedCamera().getLiveViewState().getRemoteState() != 0 &&
			EOSCore.getInstance().getConnectedCamera().getLiveViewState().getLiveViewMode() != 0 ) {
			
			EOSCore.getInstance().getConnectedCamera().setLiveViewMode(0);
		}
	}

	// レンズを駆動し、コマンド表示をフェードアウトさせる
	void driveLens(int inLensDirection, int inStep) {
		
		if( ((TheApp)getApplication()).isCameraConnected() ) {
			EOSCore.getInstance().getConnectedCamera().driveLens(inLensDirection, inStep, false, new EOSCamera.EOSCompleteOperation() {
				@Override
				public void handleComplete(EOSError eosError) {
				}
			});
		}
		
		// The indicator fades out even when no camera is connected and no lens command was sent.
		mHandler.post(new Runnable() {
			@Override
			public void run()
			{
				final AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
				animation.setDuration(500);
				CaptureActivity.this.mfCmdIndicatorView.startAnimation(animation);
				animation.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						// Drop the finished animation so the view does not keep a reference to it.
						CaptureActivity.this.mfCmdIndicatorView.setAnimation(null);
					}
				});
			}
		});
	}

	
	// 画面の対角サイズ(インチ)を返す
	float GetDisplayInch() {
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		// Example: 1080x1920 pixels at 440 dpi gives 2.45 and 4.36 inches, so the diagonal is
		// about 5.0 inches.
		float wi = (float) dm.widthPixels / dm.xdpi;
		float hi = (float) dm.heightPixels / dm.ydpi;
		float di = (float) Math.sqrt(wi * wi + hi * hi);
		
		return di;
	}
	
	
	// デコードする画像ファイルのパスを返す (RAW以外でカメラがMPF対応ならMPFのパス)
	String getImageFilePathByCamera(EOSItem eosItem){
		
		String imageFilePath;
		
		// The pattern matches ".cr2" in any letter case anywhere in the name, not only as the
		// extension.
		boolean isRaw = eosItem.getItemName().matches(".*\\.[cC][rR]2.*");	// 注意！：".cr2"
		if( ! isRaw &&
			EOSCore.getInstance().getConnectedCamera().getIsSupportMPF() ) {
			
			imageFilePath = eosItem.getMpfPath();
		}
		else {
			imageFilePath = eosItem.getImagePath();
		}
		
		return imageFilePath;
	}
    /**
     * True only when the given ID equals the current value of the shared counter, so an ID
     * captured before the counter changed no longer matches.
     */
    private static boolean isSameSession(int in_nRCSessionID)
    {
        return ((in_nRCSessionID == g_atomIntRCSessionID.get()));
    }


    @Override
    public void onRestart() {
    	super.onRestart();

		String strDbgHeader = "";
		int nRCSessionID = g_atomIntRCSessionID.get();
		if (ER4CC.isDEBUG())
		{
			strDbgHeader = String.format("[ERRC画面]onRestart(RCSessionID=%d)", nRCSessionID);
			ER4CC.putLogCat(String.format("%s\n", strDbgHeader));
		}

		if (ER4CC.isDEBUG())
		{
			String strLog = "end";
			ER4CC.putLogCat(String.format("%s  %s\n", strDbgHeader, strLog));
		}
	}

    @Override
    public void onStart() {
        super.onStart();

		String strDbgHeader = "";
		int nRCSessionID = g_atomIntRCSessionID.get();
		if (ER4CC.isDEBUG())
		{
			strDbgHeader = String.format("[ERRC画面]onStart(RCSessionID=%d)", nRCSessionID);
			ER4CC.putLogCat(String.format("%s\n", strDbgHeader));
		}

		if (ER4CC.isDEBUG())
		{
			String strLog = "end";
			ER4CC.putLogCat(String.format("%s  %s\n", strDbgHeader, strLog));
		}
    }

    /**
     *  Moves to background from foreground.
     *
     */
	@Override
    public void onUserLeaveHint() {
		super.onUserLeaveHint();

		String strDbgHeader = "";
		int nRCSessionID = g_atomIntRCSessionID.get();
		if (ER4CC.isDEBUG())
		{
			strDbgHeader = String.format("[ERRC画面]onUserLeaveHint(RCSessionID=%d)", nRCSessionID);
			ER4CC.putLogCat(String.format("%s\n", strDbgHeader));
		}

		if (ER4CC.isDEBUG())
		{
			String strLog = "end";
			ER4CC.putLogCat(String.format("%s  %s\n", strDbgHeader, strLog));
		}
    }

    @Override
    public void onStop() {
        super.onStop();

		String strDbgHeader = "";
		int nRCSessionID = g_atomIntRCSessionID.get();
		if (ER4CC.isDEBUG())
		{
			strDbgHeader = String.format("[ERRC画面]onStop(RCSessionID=%d)", nRCSessionID);
			ER4CC.putLogCat(String.format("%s\n", strDbgHeader));
		}

        // The flag makes this block run once per move to the background. A second onStop while
        // still flagged does not stop the movie switch or the live view again.
        if(!mIsBackground) {
            mIsBackground = true;

            // Leaving in movie mode with the switch on turns the switch off. It also records
            // whether live view should come back, from "keyRemoteLivePreviewAutoStart" (default
            // true): 1 if set, 0 if not.
            if(isMovieMode() && m_bMovieSw) {
                switchMovieSw(false);
                Boolean fPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("keyRemoteLivePreviewAutoStart", true);
                if (fPref)
                    m_nSaveDispLivePreview = 1;
                else
                    m_nSaveDispLivePreview = 0;
            }

            // Order matters. A connected NEW_LEO camera always suspends live view, whatever the
            // movie state. The connection check comes first, so getConnectedCamera is never called
            // while disconnected.
            if(((TheApp)getApplication()).isCameraConnected()
                    && EOSCore.getInstance().getConnectedCamera().getTypeOfCamera() == EOSCamera.EOSCameraType.EOS_CAMERA_NEW_LEO)
            {
				setLiveViewModeSuspend();
            }
            else if(isMovieMode() && !m_bMovieSw)
            {
                // (動画モードで動画停止＆LIVE中の場合)
                setLiveViewModeSuspend();
            }
            else
            {
                // Only this path turns live preview off, tagged with the session ID read at the
                // start of onStop.
                switchLivePreview(DISP_OFF, false, nRCSessionID);
            }
        }


		if (ER4CC.isDEBUG())
		{
			String strLog = "end";
			ER4CC.putLogCat(String.format("%s  %s\n", strDbgHeader, strLog));
		}
    }


    @Override
    public void onWindowFocusChanged (boolean hasFocus) {

        super.onWindowFocusChanged(hasFocus);

        updateMenu_layoutAdjuster();
    }


    public void clickedMultiMenu(View view)
    {
        int nResId = view.getId();

        // クリック多重起動防止
        if (m_bTransision2SettingActivity) {
            return;
        }

        if (R.id.capture_menu_button == nResId) {
            clickedMultiMenu_sub__naviMenu();
        } else {
            // Every item except the menu button closes the menu frame. Only rotate lock and
            // unknown IDs also clear the filter. The three settings items leave it as it is.
            m_view4NaviMenu.setVisibility(View.GONE);
            if (R.id.er_rc__topbar_menu_rotate_lock == nResId) {
                // メニューを消灯する。
                setVisibility4MenuFilter(false);
                clickedMultiMenu_sub__menuItem4RotateLock();
            } else if (R.id.er_rc__topbar_menu_quality_setting_show == nResId) {
                clickedMultiMenu_sub__menuItem4QualitySetting();
            } else if (R.id.er_rc__topbar_menu_recording_setting_show == nResId) {
                clickedMultiMenu_sub__menuItem4RecordingSetting();
            } else if (R.id.er_rc__topbar_menu_setting_show == nResId) {
                clickedMultiMenu_sub__menuItem4Setting();
            }
            else {
                // メニューを消灯する。
                setVisibility4MenuFilter(false);
            }
        }
    }


    // ナビメニュー表示ボタンです。
    private void clickedMultiMenu_sub__naviMenu()
    {
        if (View.GONE == m_view4NaviMenu.getVisibility()) {
            // メニューサイズを調整する。
            updateMenu_layoutAdjuster__sub();

            m_view4NaviMenu.setVisibility(View.VISIBLE);
            // メニュー以外の場所は暗くする。
            setVisibility4MenuFilter(true);
        } else {
            m_view4NaviMenu.setVisibility(View.GONE);
            // メニュー以外の場所を明るくする。
            setVisibility4MenuFilter(false);
        }

    }


    // 回転ロック
    private void clickedMultiMenu_sub__menuItem4RotateLock()
    {
        // A non-zero lock toggles back to 0 (unlocked). Otherwise the lock follows the current
        // orientation: 1 for portrait, 2 for landscape. For any other orientation the value stays
        // 0, yet lockScreenRotation still runs.
        if (ROATE_LOCK_OFF != mnRoateLock.intValue()) {
            mnRoateLock = ROATE_LOCK_OFF;
        } else {
            Configuration config = getResources().getConfiguration();
            if(config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                mnRoateLock = ROATE_LOCK_PORTLAIT;
            } else if(config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
               	mnRoateLock = ROATE_LOCK_LANDSCAPE;
            }
        }
        lockScreenRotation();
    }


    //画像のクオリティー設定ボタンです。
    private void clickedMultiMenu_sub__menuItem4QualitySetting()
    {
        Intent intent = new Intent(this, QualitySettingActivity.class);
        startActivity(intent);
        m_bTransision2SettingActivity = true;
    }


    //動画設定ボタンです。
    private void clickedMultiMenu_sub__menuItem4RecordingSetting()
    {
        Intent intent = new Intent(this, RecordingSettingActivity.class);
        startActivity(intent);

        m_bTransision2SettingActivity = true;
    }

    //設定ボタンです。
    private void clickedMultiMenu_sub__menuItem4Setting()
    {
		Intent intent = new Intent(this, RemoteSettingActivity.class);
		startActivity(intent);
		m_bTransision2SettingActivity = true;
    }

    private void initMenu() {
        m_view4NaviMenu = findViewById(R.id.topbar_menu_frame);
        m_filter4Menu = (FileterLayout) findViewById(R.id.topbar_menu_layout);
        View view4MenuList = findViewById(R.id.er_rc__topbar_menu_layout);


        boolean bInitMenuFilterVisible = false;

        // The filter is restored only across a configuration change, and only if no settings
        // screen was opened. In every other case it starts hidden.
        if (m_bConfigurationChangedNow) {
            // ConfigurationChange時は、表示状態を復帰させる。
            if (false == m_bTransision2SettingActivity) {
                bInitMenuFilterVisible = m_bLastDispMenuFilter;
            }
        }
        setVisibility4MenuFilter(bInitMenuFilterVisible);
        view4MenuList.setVisibility(View.VISIBLE);

        // 画面回転ロック
        m_textView4MenuItem_rotateLock	     	= (TextView)findViewById(R.id.er_rc__topbar_menu_rotate_lock);
        // 設定
        m_textView4MenuItem_setting             = (TextView)findViewById(R.id.er_rc__topbar_menu_setting_show);
        // 画像の画質設定
        m_textView4MenuItem_qualitySetting      = (TextView)findViewById(R.id.er_rc__topbar_menu_quality_setting_show);
        // 動画設定
        m_textView4MenuItem_recordingSetting    = (TextView)findViewById(R.id.er_rc__topbar_menu_recording_setting_show);

        updateMenu();
    }


    // メニュー更新を行う。
    private void updateMenu() {
        // メニュー非表示。
        m_view4NaviMenu.setVisibility(View.GONE);

        // Posted rather than run inline. After rotation the views are not laid out yet, so
        // getWidth in the margin step would still give 0.
        if(m_bConfigurationChangedNow)
        {
            // 回転後の位置を計算させるためにHandlerに送り出す。
            mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    updateMenu_layoutAdjuster();
                    updatePowerZoomSettingViewVisibility();
                }
            });
        }
    }


    // メニュー位置合わせ
    private void updateMenu_layoutAdjuster() {
        updateMenu_layoutAdjuster__sub();

        // 移動後、
        if (false == m_bTransision2SettingActivity) {
            if (false == getVisibility4MenuFilter()) {
                // フィルタが非表示なら、メニュー非表示。
                m_view4NaviMenu.setVisibility(View.GONE);
            } else {
                // フィルタが暗いなら、メニュー表示。
                m_view4NaviMenu.setVisibility(View.VISIBLE);
            }
        }
    }


    // メニュー位置合わせ（サブ処理）
    private void updateMenu_layoutAdjuster__sub() {
        ViewGroup.MarginLayoutParams naviMenuParams =
                        	(ViewGroup.MarginLayoutParams)m_view4NaviMenu.getLayoutParams();
        ViewGroup naviBar = (ViewGroup)findViewById(R.id.linearLayoutTitle);
        ViewGroup.MarginLayoutParams naviBarParams =
                            (ViewGroup.MarginLayoutParams)naviBar.getLayoutParams();
        // The menu sits just below the navi bar: bar height plus menuItemListTopMargin.
        naviMenuParams.topMargin = naviBarParams.height + getResources().getDimensionPixelSize(R.dimen.menuItemListTopMargin);

        Configuration cfg = getResources().getConfiguration();
        // Outside portrait, the right margin is rebuilt from 0, because the helper adds with +=.
        // Example: release area 120px, separator 4px and dimen 8px give 0 + 128 + 12 = 140. In
        // portrait the previous rightMargin is kept.
        if(cfg.orientation != Configuration.ORIENTATION_PORTRAIT)
        {
            naviMenuParams.rightMargin = 0;
            updateMenu_layoutAdjuster__sub_addMargin(naviMenuParams, R.id.capture_release_area_layout);
            updateMenu_layoutAdjuster__sub_addMargin(naviMenuParams, R.id.capture_control_separator_tile);
        }
        m_view4NaviMenu.setLayoutParams(naviMenuParams);
    }


    private void updateMenu_layoutAdjuster__sub_addMargin(ViewGroup.MarginLayoutParams in_naviMenuParams, int nResID)
    {
        View view = findViewById(nResID);
        // A missing view adds nothing. A view not yet laid out has width 0 and still adds the
        // dimen.
        if (null != view) {
            in_naviMenuParams.rightMargin += view.getWidth() + getResources().getDimensionPixelSize(R.dimen.menuItemListRightMargin);
        }
    }


    private void putDebugLog_viewSize(String in_strPrefix)
    {
        putDebugLog_viewSize__sub(in_strPrefix, "ナビバー",  R.id.linearLayoutTitle );
        putDebugLog_viewSize__sub(in_strPrefix, "撮影パネル",  R.id.capture_release_area_layout );
    }

    private void putDebugLog_viewSize__sub(String in_strPrefix, String in_strResName, int in_nResID)
    {
        String strTag = "ER:CaptureActivity";
        View view = findViewById(in_nResID);
        if (null == view) {
            // (ビューが無い場合。)
            Log.i(strTag, String.format("[%s:%s](view null)", in_strPrefix, in_strResName));
        } else {
            ViewGroup.MarginLayoutParams viewParams =
                                    (ViewGroup.MarginLayoutParams)view.getLayoutParams();

            // (ビューの情報を出力する。)
            String strWH = "";
            if (null == viewParams) {
                strWH = "(null)";
            } else {
                strWH = String.format("%3d, %3d", viewParams.width, viewParams.height);
            }
            Log.i(strTag, String.format("[%s:%s]\nView(w,h)=%3d, %3d\nLParam(w,h)=%s", in_strPrefix, in_strResName,
                                            view.getWidth(), view.getHeight(), strWH));
        }
    }

    private boolean isDispNaviMenu()
    {
        boolean bRet = true;
        // Outside the foreground this always returns true, whatever the menu's visibility.
        if (TheApp.isForeground() && View.VISIBLE != m_view4NaviMenu.getVisibility()) {
            // (フォアグラウンドでメニューが表示されていない場合、非表示。)
            bRet = false;
        }
        return bRet;
    }


    // フィルタ表示状態取得
    private boolean getVisibility4MenuFilter()
    {
        // The filter counts as shown while it does not pass touches through, so it blocks taps
        // outside the menu.
        return false == m_filter4Menu.isTouchThrow() ;
    }


    // フィルタ表示状態設定
    private void setVisibility4MenuFilter(boolean in_bVisibility) {
        if (in_bVisibility) {
            m_filter4Menu.setTouchThrow(false);
        } else {
            m_filter4Menu.setTouchThrow(true);
        }
        // Remembered so that initMenu can bring back the same state after a configuration change.
        m_bLastDispMenuFilter = in_bVisibility;
    }


    private void createThumbButtonImage_fromCWRC(Bitmap ibmpThumb) {

        ImageButton imgBtn = (ImageButton) findViewById(R.id.capture_thumbnail_button);
        int nViewW, nViewH;
        if (null == imgBtn) {
            nViewW = 0;
            nViewH = 0;
        } else {
            nViewW = imgBtn.getWidth();
            nViewH = imgBtn.getHeight();
        }
        // With a missing button or zero size (before layout), all four bitmaps are cleared instead
        // of drawn. Bitmap.createBitmap rejects a width or height of 0.
        if (0 < nViewW && 0 < nViewH) {

            Bitmap arrbmp[] = new Bitmap[2];
            Point wh4View = new Point(nViewW, nViewH);
            // Two sets are built. One uses the preview frame with no shading. The other uses the
            // sub2 frame with a black overlay of alpha 0x80. If a build fails, that pair keeps its
            // previous bitmaps.
            if (createThumbButtonImage_makeBitmap(wh4View, ibmpThumb, R.drawable.btn_preview, R.drawable.btn_preview_on, 0x00, arrbmp)) {
                mThumbButtonBitmapNormal = arrbmp[0];
                mThumbButtonBitmapPush = arrbmp[1];
            }
            if (createThumbButtonImage_makeBitmap(wh4View, ibmpThumb, R.drawable.btn_sub2, R.drawable.btn_sub2_on, 0x80, arrbmp)) {
                mThumbButtonBitmapNormalOn = arrbmp[0];
                mThumbButtonBitmapPushOn = arrbmp[1];
            }
        } else {
            mThumbButtonBitmapNormal = null;
            mThumbButtonBitmapNormalOn = null;
            mThumbButtonBitmapPush = null;
            mThumbButtonBitmapPushOn = null;
        }
    }


    private boolean createThumbButtonImage_makeBitmap(Point in_wh4View, Bitmap in_bmpThumb, int in_nResID4NormaIcon, int in_nResID4OnIcon, int in_nFilterAlphaBase, Bitmap[] out_arrbmp)
    {
        boolean bRet = false;
        int nViewW = in_wh4View.x;
        int nViewH = in_wh4View.y;
        // The output array needs at least two slots: [0] normal, [1] pushed. With fewer, nothing
        // is drawn and false is returned.
        if (null != out_arrbmp && 2 <= out_arrbmp.length) {
            Bitmap bmp4Normal = null;
            Bitmap bmp4On = null;
            bmp4Normal = Bitmap.createBitmap(nViewW, nViewH, Bitmap.Config.ARGB_8888);
            if (null != bmp4Normal) {
                Canvas canvas = new Canvas(bmp4Normal);
                Resources res = super.getResources();
                Bitmap bmp4Frame = BitmapFactory.decodeResource(res, in_nResID4NormaIcon);
                if (null != bmp4Frame) {
                    Rect rectFrameBmp = new Rect(0, 0, bmp4Frame.getWidth(), bmp4Frame.getHeight());
                    RectF rectView = new RectF(0, 0, nViewW, nViewH);
                    canvas.drawBitmap(bmp4Frame, rectFrameBmp, rectView, null);
                    if (null != in_bmpThumb) {
                        // 収まるように拡縮させつつ中身を入れる。
                        int nThumbW = in_bmpThumb.getWidth();
                        int nThumbH = in_bmpThumb.getHeight();
                        RectF rectThumb    = new RectF(0, 0, nThumbW, nThumbH);
                        RectF rectViewInBox = new RectF(0, 0, nViewW, nViewH);
                        // The thumbnail box shrinks by scrDPI(6) on each side. CENTER keeps the
                        // aspect ratio. Example: a 200x100 thumbnail in an 80x80 box scales by 0.4
                        // to 80x40, centred with 20 above and below.
                        rectViewInBox.inset(MyUtilLib.scrDPI(6), MyUtilLib.scrDPI(6));
                        Matrix matrix = new Matrix();
                        matrix.setRectToRect(rectThumb, rectViewInBox, Matrix.ScaleToFit.CENTER);
                        canvas.drawBitmap(in_bmpThumb, matrix, null);
                        if (0 < in_nFilterAlphaBase) {
                            createThumbButtonImage_makeBitmap_drawFilter(matrix, nThumbW, nThumbH, in_nFilterAlphaBase, canvas);
                        }

                        bmp4On = Bitmap.createBitmap(nViewW, nViewH, Bitmap.Config.ARGB_8888);
                        Canvas canvasPush = new Canvas(bmp4On);
                        // (プッシュ用)
                        bmp4Frame = BitmapFactory.decodeResource(res, in_nResID4OnIcon);
                        // Returning here gives false and leaves out_arrbmp untouched, so the
                        // caller keeps its old bitmaps.
                        if (null == bmp4Frame) {
                            return bRet;
                        }
                        canvasPush.drawBitmap(bmp4Frame, rectFrameBmp, rectView, null);
                        canvasPush.drawBitmap(in_bmpThumb, matrix, null);
                        if (0 < in_nFilterAlphaBase) {
                            createThumbButtonImage_makeBitmap_drawFilter(matrix, nThumbW, nThumbH, in_nFilterAlphaBase, canvasPush);
                        }
                    }
                    bRet = true;

                    // Without a thumbnail no pushed image is drawn, and both slots hold the same
                    // bitmap object.
                    if (null == bmp4On) {
                        bmp4On = bmp4Normal;
                    }
                    out_arrbmp[0] = bmp4Normal;
                    out_arrbmp[1] = bmp4On;
                }
            }
        }
        return bRet;
    }

    private void createThumbButtonImage_makeBitmap_drawFilter(Matrix in_matrix, int in_nThumbW, int in_nThumbH, int in_nFilterAlpha, Canvas io_canvas)
    {
        Paint paint = new Paint();
        paint.setARGB(in_nFilterAlpha, 0x00, 0x00, 0x00);
        RectF rectBitmap = new RectF(0, 0, in_nThumbW, in_nThumbH);
        // The shade is mapped through the same matrix as the thumbnail, so it darkens only the
        // picture, not the frame.
        in_matrix.mapRect(rectBitmap);
        io_canvas.drawRect(rectBitmap, paint);
    }

    private void loadTabletJudgmentData() {
        // タブレット端末ならプレビューエリアサイズを小とする。
        MyUtilLib.analyzeDevice(this);

        // Tablets force preview area size 1. On other devices mnPreviewAreaSize is left unchanged.
        if (MyUtilLib.isTabletDevice()) {
            mnPreviewAreaSize = PREVIEW_LARGE;
        }

    }


    /**
     * True only when the counter is exactly 1; 0 or any later count gives false.
     */
    private boolean is1stOnResume() {
        final int nVal4onResume1st = 1;
        boolean bRet = true;
        if (nVal4onResume1st != m_nCount4onResume) {
            bRet = false;
        }
        return bRet;
    }


    /**
     * live preview on/off.
     *
     */
    private void updateLiveViewState(int in_nDispOnOff) {
        // Candle light mode forces live preview to 0, whatever value is passed in.
        if(isCandleLightMode()) {
            mnDispLivePreview = DISP_OFF;
        }
        else {
            mnDispLivePreview = in_nDispOnOff;
        }

        if(mLivePreview != null)  {
            mLivePreview.updateLivePreview();
        }

    }


    /**
     * switch movie this sw.
     *
     * @param in_bOnOff   : on/off
     */
    private void switchMovieSw(boolean in_bOnOff) {

		boolean isSwitch = true;

		TheApp myApp = (TheApp)getApplication();
		if(myApp.isCameraConnected()) {
    		// 下記の場合は切り替えない。
    		EOSCamera eosCam = EOSCore.getInstance().getConnectedCamera();
            // Lens status 0 and temperature status 3 block only switching on from off (m_bMovieSw
            // false). Releasing or a switch still in progress blocks either direction.
            if (eosCam.getLensStatus() == 0 && !m_bMovieSw) {
            	isSwitch = false;
            }
            if(eosCam.getTempStatus() == 3 && !m_bMovieSw) {
            	isSwitch = false;
            }
            if (isReleasing(eosCam.getDispInfoState())) {
                isSwitch = false;
            }
            if(m_isExecMovieSw) {
                isSwitch = false;
            }
            // When the switch is refused, the on-screen switch goes back to the camera's current
            // mode, so it never shows a state that was not applied.
            if (!isSwitch) {
            	// スイッチ表示を現在のモードに戻す。
            	if (isMovieMode()) {
                    mMovieModeSw.setSwitch(1);
            	} else {
                    mMovieModeSw.setSwitch(0);
            	}
            } else {
                // Set before the asynchronous call so that further taps are refused. In this
                // callback only the error path clears it and restores the switch.
                m_isExecMovieSw = true;
		        // エラー時はスイッチ表示を元に戻す。
                eosCam.movieSw(in_bOnOff, false,  new EOSCamera.EOSCompleteOperation(){
                    @Override
                    public void handleComplete(EOSError error){
                        if (error.getErrorID() != EOSError.EOS_ERR_OK) {
                            if (isMovieMode()) {
                        		mMovieModeSw.setSwitch(1);
                        	} else {
                        		mMovieModeSw.setSwitch(0);
                        	}
                            m_isExecMovieSw = false;
                        }
                    }
                });
            }
    	} else {
    		// With no camera connected, both flags are reset and no camera call is made.
    		m_bMovieSw = false;
            m_isExecMovieSw = false;
    	}
    }


    private void updatePowerZoomSettingViewVisibility()
    {
        // All of this is skipped unless the version supports power zoom, the view exists and
        // isDispPowerZoom is true. updateLayout always runs after enabled.
        if (mIsSupportedVersion4Pza && null != mPzView && isDispPowerZoom()) {
            if (isEnablePowerZoom()) {
                // (プロパティとサムネイルが共に非表示の場合)
                if (mnDispProperty.intValue() == DISP_OFF && mnDispThumbnaile.intValue() == DISP_OFF) {
                    // 15 when property and thumbnail displays are both 0, 12 when either is shown.
                    // 0 is used when power zoom is not enabled.
                    mPzView.enabled(15);
                } else {
                    mPzView.enabled(12);
                }
            } else {
                mPzView.enabled(0);
            }
            mPzView.updateLayout();
        }
    }
	
	/**
	 * Passed to dispMessage to pick which restriction message is shown.
	 */
	public enum MessageType{
		DigitalZoom,	    /* not available during digital zoom */
		LiveView4Pza,	    /* Power Zoom Adjust cannot be performed while the live view is turned off. */
		Battery4Pza,	    /* Power Zoom Adjust cannot be performed.               */
		ZoomLock4Pza,	    /* Use the zoom lever to cancel Power Zoom Adjust.      */
		HighTemp4Pza,	    /* Power Zoom Adjust cannot be performed.               */
		MovRecording	    /* Power Zoom Adjust cannot be performed during movie recording. */
	};

	private void dispPowerZoomSettingView() {
		if (!mIsSupportedVersion4Pza) {
			return;
		}
		// Built only once; repeated calls while it is shown do nothing. closePowerZoomSettingView
		// nulls the field, so the next call rebuilds it for the current orientation.
		if (mPzView == null) {
			mPzView = new PowerZoomSettingView(this);
			mPzView.setListener(this);
			// Consumes every touch so it never falls through to the views beneath the panel.
			mPzView.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});			

			// Height depends on device type and orientation: portrait is 102 on both, landscape is
			// 72 on phones and 84 on tablets. Index 0 puts the panel first in the area.
			Configuration config = getResources().getConfiguration();
			if(!MyUtilLib.isTabletDevice()){
				if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
					ViewGroup.LayoutParams layoutParams =
					new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT,
							MyUtilLib.scrDPI(102));
					((LinearLayout)findViewById(R.id.capture_power_zoom_area)).addView(mPzView,0,layoutParams);
				} else {
					ViewGroup.LayoutParams layoutParams =
					new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT,
							MyUtilLib.scrDPI(72));
					((LinearLayout)findViewById(R.id.capture_power_zoom_area)).addView(mPzView,0,layoutParams);
				}
			} else {
				if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
					ViewGroup.LayoutParams layoutParams =
					new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT,
							MyUtilLib.scrDPI(102));
					((LinearLayout)findViewById(R.id.capture_power_zoom_area)).addView(mPzView,0,layoutParams);
				} else {
					ViewGroup.LayoutParams layoutParams =
					new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT,
							MyUtilLib.scrDPI(84));
					((LinearLayout)findViewById(R.id.capture_power_zoom_area)).addView(mPzView,0,layoutParams);
				}
				
			}
			
			// Set only when the panel is first created, not on every call.
			mnPreviewAreaSize = PREVIEW_LARGE;
			
			// Posted with zero delay so the visibility update runs as a later message on the
			// handler's queue, after the view has been added, not inline.
			mHandler.postDelayed(new Runnable() {
				public void run() {
					updatePowerZoomSettingViewVisibility();
				}
			}, 0);
		}
	}

	private void closePowerZoomSettingView() {
		if (!mIsSupportedVersion4Pza) {
			return;
		}

		if (mPzView != null) {
			// Zoom is cancelled before the listener is cleared, and the listener is cleared before
			// removal, so no callback arrives for a detached panel.
			mPzView.cancelZoom();
			mPzView.setListener(null);
			((LinearLayout)findViewById(R.id.capture_power_zoom_area)).removeView(mPzView);
			mPzView = null;
		}
	}

	private boolean isDispPowerZoom(){
		if (!mIsSupportedVersion4Pza) {
			return false;
		}

		boolean bRet = false;

		EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
		if( camera != null ){
			int stat = camera.getPowerZoomStatus() ;
			bRet = PowerZoomSettingView.IsPzaFit(stat) ;
		}

		return bRet;
	}

	private boolean isEnablePowerZoom(){
		if (!mIsSupportedVersion4Pza) {
			return false;
		}

		boolean	bRet = false;
		
		EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
		if( camera != null ){
			// All must hold: remote live view on, live view mode not 2, not digital zoom in movie
			// mode, and AE mode not 28.
			if (camera.getLiveViewState().getRemoteState() != 0
					&& camera.getLiveViewState().getLiveViewMode() != 2
					&& (!isMovieMode() || !isDZoomMode())
					&& !isCandleLightMode()
			) {
				bRet = true;
			}
		}
		return bRet;
	}

	private boolean isCandleLightMode(){
		boolean	bRet = false;

		EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
		if( camera != null ){
			EOSProperty prop = camera.getAEMode();
			if( prop != null ){
				if( 28 == ((Integer)prop.getData()) ){
					bRet = true;
				}
			}
		}
		return bRet; 
	}
	/**
	 * AE mode values 0 to 4 count as creative zone; any other value, or no camera, is false.
	 */
	private boolean isCreativeZoneMode(){
		boolean	bRet = false;

		EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
		if( camera == null ) return bRet;

		EOSProperty prop = camera.getAEMode();
		if( prop == null ) return bRet;
		
		switch((Integer)prop.getData()){
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:	bRet = true;	break;
		default:	break;
		}

		return bRet; 
	}

	private boolean isEnableZoom() {
		// Starts true and each check below can only clear it; with no camera the result is false.
		boolean bRet = true;
		
		EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
		if (camera == null)	return false;

		// during movie recording
		if(isRecordingMovie())
		{
			bRet = false;
		}
		
		EOSProperty property = camera.getCreativeFilter();
		if ((property != null) && (property.getData() != null)) {
			int nCreativeFilterProperty = (Integer) property.getData();

			// Only creative filter values 0 and 4096 allow zoom; any other value disables it.
			if (nCreativeFilterProperty != 0
					&& nCreativeFilterProperty != 4096) {
				bRet = false;
			}
		}
		EOSProperty propertyTmp = camera.getEvfAfMode();
		camera.getAFMode();
		if ((propertyTmp != null) && (propertyTmp.getData() != null)) {
			int afMode = ((Integer) propertyTmp.getData()).intValue();
			if (afMode == 2) {
				bRet = false;
			}
		}
		return bRet;
	}

	private boolean isSupportMovieMode() {
		boolean bRet = false;
		EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
		if (camera == null) return bRet;
		if (!camera.getIsSupportWifiMovie()) return bRet;
		bRet = true;
		return bRet;
	}

	private boolean isSupportVirtualMovie() {
		boolean bRet = false;
		EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
		if (camera == null) return bRet;
		bRet = camera.getIsSupportMovieSwOnOff();
		return bRet;
	}

	private boolean isLiveViewStateOn() {
		boolean bRet = false;
		EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
		if (camera == null) return bRet;
		BitFlagsDecoder state = camera.getLiveViewState();
		if (state == null) return bRet;
		if (state.getRemoteState() == 0) return bRet;
		bRet = true;
		return bRet;
	}

	private boolean isMovieMode() {
		boolean bRet = false;
		EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
		if (camera == null) return bRet;
		bRet = camera.getIsSupportWifiMovie();
		if (!bRet) return bRet;
		EOSProperty prop = camera.getEvfMode();
		if (prop == null) return false;
		// EVF mode 2 is movie mode
		bRet = 2 == ((Integer)prop.getData()) ? true : false;
		return bRet;
	}

	private boolean isFixedMovieOn() {
		boolean bRet = false;
		EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
		if (camera == null) return bRet;
		bRet = camera.getIsSupportWifiMovie();
		if (!bRet) return bRet;
		EOSProperty prop = camera.getFixedMovie();	
		if (prop == null) return false;
		bRet = 0 == ((Integer)prop.getData()) ? true : false;
		return bRet;
	}

	private boolean isRecordingMovie() {
		boolean bRet = false;
		EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
		if (camera == null) return bRet;
		bRet = camera.getIsSupportWifiMovie();
		if (!bRet) return bRet;
		int retInt = camera.getRecord();
		bRet = 4 == retInt ? true : false;
		return bRet;
	}

	private boolean isDZoomMode() {
		boolean bRet = false;
		EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
		if (camera == null) return bRet;
		bRet = camera.getIsSupportWifiMovie();
		if (!bRet) return bRet;
		EOSProperty prop = camera.getMovieSetting();	
		if (prop == null) return false;
		// テレではない時はFALSE
		bRet =  ((FirmwareVersion)prop.getData()).getZoom() == 0? false : true;
		// Digital zoom counts only while movie mode is on, so a nonzero zoom setting in photo mode
		// reads as false.
		bRet = bRet && isMovieMode();
		return bRet;
	}

	private boolean isMovRecording() {
		boolean bRet = false;
		EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
		if (camera == null) return bRet;
		bRet = camera.getIsSupportWifiMovie();
		if (!bRet) return bRet;
		EOSProperty prop = camera.getMovieSetting();
		if (prop == null) return false;
		// True when the movie container value is 0.
		bRet = 0 ==((FirmwareVersion)prop.getData()).getContainer() ? true : false;
		return bRet;
	}

	private boolean isSelfTimerDriveMode() {
		boolean bRet = false;
		EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
		if (camera == null) return bRet;
		EOSProperty prop = camera.getDriveMode();	
		if (prop == null) return bRet;
		// Drive modes 7, 16 and 17 count as self-timer; every other value is false.
		switch( (Integer)prop.getData() ){
		case 7:
		case 16:
		case 17:
			bRet = true;
			break;
		default:
			bRet = false;
			break;
		}
		return bRet;
	}

	private boolean isMirrorUpShooting() {
		boolean bRet = false;
		EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
		if (camera == null) return bRet;
		EOSProperty prop = camera.getMirrorUp();	
		if (prop == null) return bRet;
		if(prop.getData() == null) return false;
		// Mirror up counts only when it is set and live view is not on.
		bRet = 0 ==((Integer) prop.getData()) ? false : true;
		if (bRet)
		{
			BitFlagsDecoder state = camera.getLiveViewState();
			if (state == null) return false;
			bRet = !state.getIsLiveView();
		}
		return bRet;
	}
	private void startRecCount() {
		// Only one timer at a time; a second start while counting keeps the original start time.
		// stopRecCount nulls the field so the next start begins from zero.
		if(countTimer != null) return;
		currentTime = System.currentTimeMillis();
		// Daemon timer, so it never keeps the process alive. Its task runs off the main thread,
		// which is why all view work is posted to mHandler.
		countTimer = new Timer(true);
		countTimer.schedule(new TimerTask() {
			public void run() {
				mHandler.post(new Runnable() {
					public void run() {
						// Re-checked on the main thread because stopRecCount may run after this
						// runnable was posted; a runnable still queued after cancel then hides the
						// indicator instead of showing a stale time.
						if (countTimer == null || !isRecordingMovie()) {
							findViewById(R.id.capture_property_movie_recording).setVisibility(View.INVISIBLE);
							((TextView)findViewById(R.id.capture_property_timer_text)).setText("");
						} else {
							// Whole seconds since startRecCount, shown as minutes:seconds; 125 s
							// gives "02:05". Minutes are not capped at 59, so 6000 s gives
							// "100:00".
							long count = (System.currentTimeMillis() - currentTime) / 1000;
							findViewById(R.id.capture_property_movie_recording).setVisibility(View.VISIBLE);
							((TextView)findViewById(R.id.capture_property_timer_text)).setText(
									String.format("%02d:%02d", count / 60, count % 60));
						}
					}
				});
			}
		}, 0, 200);
	}

	private void stopRecCount() {
		if(countTimer == null) return;
		currentTime = 0;
		countTimer.cancel();
		countTimer = null;
		findViewById(R.id.capture_property_movie_recording).setVisibility(View.INVISIBLE);
		((TextView)findViewById(R.id.capture_property_timer_text)).setText("");
	}
	
	private void switchRemoteLiveView(){
		int nRCSessionID = g_atomIntRCSessionID.get() ;
		// Sends 1 (on) when mnDispLivePreview is 0, else 0; the power zoom message is shown only
		// when turning the preview off while the panel is shown.
		boolean dispON = ( mnDispLivePreview == DISP_OFF)?true:false ;
		if(ER4CC.isDEBUG())ER4CC.putLogCat(String.format(" CaptureActivity#switchRemoteLiveView()| switchLivePreview()要求  dispON=%d\n",dispON?1:0));
		if( !dispON && isDispPowerZoom() ) {	// パワーズームの機能制約
			dispMessage( CaptureActivity.MessageType.LiveView4Pza );
		}
		this.switchLivePreview(dispON?DISP_ON:DISP_OFF,false,nRCSessionID);
	};
	
	//-------------------------------------------------------------------------------------------
	// switch servo af
	//-------------------------------------------------------------------------------------------
	private void switchServoAf() {
		if (!isSupportMovieMode()) return;
		EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
		if (camera == null) return;
		EOSProperty prop = camera.getMmovieServoAf();
		if (prop == null) return;
		Integer value = 0;
		// Toggles: 0 becomes 1, any nonzero value becomes 0.
		value = 0 == ((Integer)prop.getData()) ? 1 : 0; 	
		// The property id is written as an unsigned 32-bit value.
		EOSProperty setProp = EOSProperty.newInstanceProperty( 
				EOSProperty.EOS_PropID_MovieServoAf, 
				EOSProperty.EOSDataType.EOS_DATA_TYPE_UINT32, 
				value); 
		EOSCore.getInstance().getConnectedCamera().setPropertyData(setProp, false, null); 
	}

	private void updateServoAfButton() {

		// 門バリ表示制御
		if ( mnDispThumbnaile == DISP_SELECTED_PICTURE ) {
			((ImageButton)findViewById(R.id.capture_movie_servo_af_button)).setVisibility(View.INVISIBLE);
			return;
		}

		// Info表示中はButtonを消す
		if ( mnDispInformation == DISP_INFO_OFF ) {
			((ImageButton)findViewById(R.id.capture_movie_servo_af_button)).setVisibility(View.INVISIBLE);
			return;
		}

		EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
		// With no camera, or no servo AF property below, the button keeps whatever visibility it
		// had.
		if (camera == null) return;

		// movie servo af
		if (!camera.getIsSupportWifiMovie()) {
			((ImageButton)findViewById(R.id.capture_movie_servo_af_button)).setVisibility(View.INVISIBLE);
			return;
		}

		// movie servo af
		EOSProperty prop = camera.getMmovieServoAf();
		if (prop == null) return;

		// movie mode
		boolean isMovie = isMovieMode();
		if (!isMovie) {
			((ImageButton)findViewById(R.id.capture_movie_servo_af_button)).setVisibility(View.INVISIBLE);
			return;
		}

		// af mode
		EOSProperty afModeProp = camera.getAFMode();
		int nAfModeProperty = 0;
		if ((afModeProp != null) && (afModeProp.getData() != null)) {
			nAfModeProperty = (Integer) afModeProp.getData();		
		}

		// レンズステータス無し
		if (camera.getLensStatus() == 0) {
			((ImageButton)findViewById(R.id.capture_movie_servo_af_button)).setVisibility(View.INVISIBLE);
		} 
		// manual focus
		else if (3 == nAfModeProperty)
		{
			((ImageButton)findViewById(R.id.capture_movie_servo_af_button)).setVisibility(View.INVISIBLE);
		}
		else {
		// Show servo af button
			if (camera.getRecord() != 4) {

				// on or off
				if (0 !=((Integer)prop.getData())) {
					((ImageButton)findViewById(R.id.capture_movie_servo_af_button)).setImageResource(R.drawable.movie_servoaf_on);
				} else {
					((ImageButton)findViewById(R.id.capture_movie_servo_af_button)).setImageResource(R.drawable.movie_servoaf_off);
				}

				// enable
				((ImageButton)findViewById(R.id.capture_movie_servo_af_button)).setEnabled(true);

			} else {
				// on or off
				if (0 !=((Integer)prop.getData())) {
					((ImageButton)findViewById(R.id.capture_movie_servo_af_button)).setImageResource(R.drawable.movie_servoaf_on_disable);
				} else {
					((ImageButton)findViewById(R.id.capture_movie_servo_af_button)).setImageResource(R.drawable.movie_servoaf_off_disable);
				}

				// disable
				((ImageButton)findViewById(R.id.capture_movie_servo_af_button)).setEnabled(false);
			}
			((ImageButton)findViewById(R.id.capture_movie_servo_af_button)).setVisibility(View.VISIBLE);
		}
	}

	//-------------------------------------------------------------------------------------------
	//  function for movie mode
	//-------------------------------------------------------------------------------------------
	private void updateLiveViewButton() {
		// GONE frees the button's layout space, unlike the INVISIBLE used for the other controls.
		if (!isSupportLiveViewSw()) {
			((ImageButton)findViewById(R.id.capture_livepreview_button)).setVisibility(View.GONE);
			return;
		} else {
			((ImageButton)findViewById(R.id.capture_livepreview_button)).setVisibility(View.VISIBLE);
		}

		// The live preview button stays visible but disabled in movie mode.
		if (isMovieMode()) {		// movie mode is on
			((ImageButton)findViewById(R.id.capture_livepreview_button)).setEnabled(false);
		} else {	// movie mode is off
			((ImageButton)findViewById(R.id.capture_livepreview_button)).setEnabled(true);
		}
	}

	private void updateMovieModeSwitch() {
		// support movie
		if (!isSupportMovieSw()) {
			((LinearLayout)findViewById(R.id.capture_moviemode_sw_layout)).setVisibility(View.INVISIBLE);
			return;
		} else {
			((LinearLayout)findViewById(R.id.capture_moviemode_sw_layout)).setVisibility(View.VISIBLE);
		}

		// judge conditions
		boolean isMovie = isMovieMode();
		boolean isEnable = false;
		// Entering movie mode needs a lens, temperature status not 3 and no release in progress;
		// leaving it follows the state the camera last reported in m_bMovieSw.
		if (!isMovie) {		// to movie mode
			EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
		    // Returns before the switch is updated, so it keeps its previous state.
		    if (camera == null) return;
		        // レンズステータス無し
		        if (camera.getLensStatus() != 0 &&
		        	// 高温状態
		        	camera.getTempStatus() != 3 &&
		        	// 機種・状況 縮小鏡筒・起動シーケンス中
		        	!isReleasing(camera.getDispInfoState())
					) {
					isEnable = true;
		        }
		} else {			// to photograph mode
			//配信された情報をもとに有効無効を設定する
			isEnable = m_bMovieSw;
		}

		// set
		if(isEnable == true)
		{
			mMovieModeSw.setEnabled(true);
			ImageView imgswitch = (ImageView)findViewById(R.id.v_imgMovieMode);
			imgswitch.setImageResource(R.drawable.switch_moviemode);
		}else{
			mMovieModeSw.setEnabled(false);
			ImageView imgswitch = (ImageView)findViewById(R.id.v_imgMovieMode);
			imgswitch.setImageResource(R.drawable.switch_moviemode_disable);
		}
		// The switch position always follows the current mode, even when the switch is disabled.
		mMovieModeSw.setSwitch(isMovie ? 1 : 0);
	}


	private void updateAudioInfoView() {

		// 門バリ表示制御
		if ( mnDispThumbnaile == DISP_SELECTED_PICTURE ) {
			((AudioInfoView)findViewById(R.id.capture_information_layout_audio)).setVisibility(View.INVISIBLE);
			return;
		}

		// Info表示中はButtonを消す
		if ( mnDispInformation == DISP_INFO_OFF ) {
			((AudioInfoView)findViewById(R.id.capture_information_layout_audio)).setVisibility(View.INVISIBLE);
			return;
		}

		// Dual and Digital Audio
		if (!isSupportAudioSetting()) {
			((AudioInfoView)findViewById(R.id.capture_information_layout_audio)).setVisibility(View.INVISIBLE);
		} else {
			if (isMovieMode()) {	// in MovieMode
				((AudioInfoView)findViewById(R.id.capture_information_layout_audio)).setVisibility(View.VISIBLE);
			}
			else {	// in Photograph Mode
				((AudioInfoView)findViewById(R.id.capture_information_layout_audio)).setVisibility(View.INVISIBLE);
			}
		}
	}
	/**
	 * Refreshes every movie-related control from the current camera state in one pass.
	 */
	private void updateControl4MovieMode() {
		updateLiveViewButton();
		updateMovieModeSwitch();
		updateAudioInfoView();
		updateServoAfButton();
		updateMenu4CameraStatus();
	}
    
	
	/**
	 * Decodes one preview bitmap off the UI thread. Requests queued while it runs are merged, so
	 * only the newest item is decoded and stale ones are dropped.
	 */
	public class AsyncDecodeImageTask extends AsyncTask<Void, Void, Bitmap> {
		List<EOSItem> mEosItemList = new ArrayList<EOSItem>();
		EOSItem mDecodeEosItem;
		
		AsyncDecodeImageTask(EOSItem iEosItem) {
			request_decode(iEosItem);
		}

		/**
		 * Can be called from the UI thread while doInBackground runs, so the queue is guarded by
		 * its own lock.
		 */
		void request_decode(EOSItem iEosItem) {
			synchronized(mEosItemList) {
				mEosItemList.add(iEosItem);
			}
		}
		
		@Override
		protected Bitmap doInBackground(Void... params) {
			Bitmap bmpReturn = null;
			// Lowest priority keeps decoding from competing with the UI and camera event threads.
			Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
			
			// Keeps looping while new requests arrive during a decode. The size check outside the
			// lock is only a hint, and the locked read below handles an empty list.
			while (mEosItemList.size() > 0) {
				synchronized(mEosItemList) {
					// Takes the last queued item and discards the rest. For example, a queue of A,
					// B, C decodes only C.
					mDecodeEosItem = (mEosItemList.size() > 0)? mEosItemList.get(mEosItemList.size() -1): null;
					mEosItemList.clear();
				}
				if (mDecodeEosItem == null) {
					continue;
				}
				if (getImageFilePathByCamera(mDecodeEosItem) != null) {	//ファイルが存在するときのみ実行
					// A newer request replaces the bitmap decoded before it. The earlier one is
					// recycled so only one large bitmap is held at a time.
					if (bmpReturn != null){
						bmpReturn.recycle();
					}
					bmpReturn = DecodeResizeImage(mDecodeEosItem);
				}
			}
			return bmpReturn;
		}

		@Override
		protected void onPostExecute(Bitmap iBitmap) {
			// Cleared first so the next request starts a new task rather than queuing on this
			// finished one.
			mAsyncDecodeImageTask = null;
			// The user may have moved to another item during the decode. The result is shown only
			// if it still matches the item on display.
			if ((iBitmap != null) && isPreviewDisplayItem(mDecodeEosItem)) {
				mSlideView.set_Image(0, iBitmap, true);
			}
			mDecodeEosItem = null;
		}
	}
	

    private void updateMenu4CameraStatus() {
    	// Recording setting visibility starts from the quality setting's value, so hiding quality
    	// also hides recording.
    	int nVisibility = (QualitySettingActivity.isSupportSetting() && !isDZoomMode())? View.VISIBLE: View.GONE;
    	if (m_textView4MenuItem_qualitySetting != null) {
    		((FrameLayout) findViewById(R.id.er_rc__topbar_menu_quality_setting_show_separator)).setVisibility(nVisibility);
    		m_textView4MenuItem_qualitySetting.setVisibility(nVisibility);
    	}
    	//画質設定を隠す場合は録画設定も隠す
    	if (!RecordingSelectActivity.isSupportSetting()) {
    		nVisibility = View.GONE;
    	}
    	if (m_textView4MenuItem_recordingSetting != null) {
    		((FrameLayout) findViewById(R.id.er_rc__topbar_menu_recording_setting_show_separator)).setVisibility(nVisibility);
    		m_textView4MenuItem_recordingSetting.setVisibility(nVisibility);
    	}
    }
    
    private boolean isSupportLiveViewSw() {
        boolean bRet = false;
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        if (camera == null) {
            bRet = false;
        } else {
            // Only type 1 counts as supporting the live view switch. Any other value, or no
            // camera, gives false.
            int nType = camera.getTypeOfUserHadlingLvOnOff();
            if (nType != 1) {
            	bRet = false;
            }
            else {
            	bRet = true;
            }
        }
        return bRet;
    }
    
    private boolean isSupportMovieSw() {
        boolean bRet = false;
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        if (camera == null) {
            bRet = false;
        } else {
            if (isSupportVirtualMovie() == false) {
            	bRet = false;
            }
            else {
            	bRet = true;
            }
        }
        return bRet;
    }
    
    private boolean isSupportAudioSetting() {
        boolean bRet = false;
        
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        if( camera == null ) {
            bRet = false;
        }
        else {
            // Audio setting needs both Wi-Fi movie support and audio support on the connected
            // camera.
            if(camera.getIsSupportWifiMovie() == false) {
                bRet = false;
            }
            else if(camera.getIsSupportAudio() == false) {
                bRet = false;
            }
            else {
                bRet = true;
            }
        }
        
        return bRet;
    }
    
    private boolean isReleasing(int dispInfoState) {
        boolean bRet = false;

        // While the movie switch is locked, this reports releasing whatever the display state is.
        if (mIsLockMovieSw == true) {
            //ムービーロック中
            bRet = true;
        } else {
            // Display states 4 to 7 are treated as releasing.
            switch (dispInfoState) {
                case 4:
                case 5:
                case 6:
                case 7:
                    bRet = true;
                    break;

                default:
                    break;
            }
        }

        return bRet;
    }

    private boolean isBulbMode() {
        boolean bRet = false;
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        if (camera == null) {
            bRet = false;
        } else {
            if (camera.getIsBulbMode() == true) {
                bRet = true;
            } else {
                bRet = false;
            }
        }
        return bRet;
    }

    private boolean isBulbing() {
        boolean bRet = false;
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        if (camera == null) {
            bRet = false;
        } else if(camera.getIsBulbMode() == false) {
        	bRet = false;
        }else {
            int dispInfoState = camera.getDispInfoState();
            // Display state 6 counts as bulbing, and only while the camera is in bulb mode.
            if (dispInfoState == 6) {
                bRet = true;
            } else {
                bRet = false;
            }
        }
        return bRet;
    }
    
    private boolean isBulbTimer(){

        boolean bRet = false;
        EOSCamera eosCamera = EOSCore.getInstance().getConnectedCamera();
        if (eosCamera == null) {
            bRet = false;
        } else {
            EOSProperty _eosProperty = eosCamera.getBulbTimer();
            if (_eosProperty == null) {
                bRet = false;
            } else {
                EOSData.EOSHeaderInfo _eosBulbTimer = (EOSData.EOSHeaderInfo) _eosProperty.getData();
                if (_eosBulbTimer == null) {
                    bRet = false;
                } else {
                    // Only a setting of 1 means the bulb timer is on. A missing property or
                    // missing data gives false.
                    if (_eosBulbTimer.getSetting() == 1) {
                        bRet = true;
                    } else {
                        bRet = false;
                    }
                }
            }
        }
        return bRet;
    }

    private void dispMessage(MessageType inType) {
        // No dialogs while in the background. The one-shot flags stay unset, so the message can
        // still appear after returning.
        if (mIsBackground) {
            return;
        }

        switch(inType) {
            case DigitalZoom:
                // The flag is set only when the dialog actually opened. If another dialog was
                // already up, the message is tried again next time.
                if ((mIsDispDigitalZoomMsg == false)
                        &&(dispAlertDialog(R.string.Message_UIAlert_LiveViewDegitalZoom) == true)) {
                    mIsDispDigitalZoomMsg = true;
                }
                break;
            case LiveView4Pza:
                if ((mIsSupportedVersion4Pza == true) && (mIsLiveViewOffMsg == false)
                        &&(dispAlertDialog(R.string.Message_UIAlert_PzaNaByLvOff) == true)) {
            		mIsLiveViewOffMsg = true;
            	}
            	break;
            // Battery and high-temperature messages have no one-shot flag and show on every failed
            // check.
            case Battery4Pza:
                if (mIsSupportedVersion4Pza == true) {
                    dispAlertDialog(R.string.Message_UIAlert_PzaNaByLowBatAndAttachErr);
                }
                break;
            case ZoomLock4Pza:
                if ((mIsSupportedVersion4Pza == true) && (mIsDispZoomLockMsg == false)
                        &&(dispAlertDialog(R.string.Message_UIAlert_PzaNaByLockedLends) == true)) {
                	mIsDispZoomLockMsg = true;
                }
                break;
            case HighTemp4Pza:
                if (mIsSupportedVersion4Pza == true) {
                    dispAlertDialog(R.string.Message_UIAlert_PzaHighTemperature);
                }
                break;
            case MovRecording:
                if (mIsDispMovRecordingMsg == false) {
                    String key = "MovRecordingNodisplay";
                    if (dispConfirmDialog(R.string.Message_UIAlert_MovieRecordingMOV, key) == true) {
                    	mIsDispMovRecordingMsg = true;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only one dialog is shown at a time. Returns false without showing anything when one is
     * already open.
     */
    private boolean dispAlertDialog(int in_nResID) {
    	boolean bRet = false;

        if ( m_alertDialog != null ) {
        	bRet = false;
        }
        else {
            m_alertDialog = displayAlertDialog(CaptureActivity.this, in_nResID, null, null, new DialogInterface.OnClickListener() {
                @Override
				public void onClick(DialogInterface dialog, int whichButton) {
                    closeMessage();
                }
            } );
            bRet = true;
        }
        
        return bRet;
    }

    private boolean dispConfirmDialog(int in_nResID, final String in_key) {
    	boolean bRet = false;

        if ( m_alertDialog != null ) {
        	bRet = false;
        }
        else {
            LayoutInflater inflater = LayoutInflater.from(CaptureActivity.this);
            View view = inflater.inflate(R.layout.nodisplay_dialog, null);
            final CheckBox check = (CheckBox)view.findViewById(R.id.check);
            TextView text = (TextView)view.findViewById(R.id.text);
            final String key = in_key;
            // The key passed in is the one checkMovRecording reads. Ticking the box stores true
            // there, which suppresses the message from then on.
            text.setText(this.getResources().getString(in_nResID));
            m_alertDialog = displayAlertDialog(CaptureActivity.this, 0, view, null, new DialogInterface.OnClickListener() {
                @Override
				public void onClick(DialogInterface dialog, int whichButton) {
                    if ( check.isChecked() == true ) {
                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putBoolean(key, true);
                        editor.commit();
                    }
                    closeMessage();
                }
            } );
            bRet = true;
        }
        
        return bRet;
    }

    private void closeMessage() {
        if ( m_alertDialog != null ) {
            if ( m_alertDialog.isShowing() ) {
                m_alertDialog.dismiss();
            }
            m_alertDialog = null;
        }
    }

    private AlertDialog displayAlertDialog(Context in_context, int in_nResID, View in_setView,
            DialogInterface.OnShowListener in_showListener, DialogInterface.OnClickListener in_okListener) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(in_context);

        // A resource ID of 0 means no message text. The confirm dialog supplies its own view
        // instead.
        if ( in_nResID != 0 ) {
            dialogBuilder.setMessage(in_nResID);
        }
        if ( in_okListener != null ) {
            dialogBuilder.setPositiveButton(R.string.Common_AnyCtrl_OK, in_okListener);
        }
        if ( in_setView != null ) {
            dialogBuilder.setView(in_setView);
        }
        AlertDialog alertDialog = dialogBuilder.create();

        if ( in_okListener != null ) {
            alertDialog.setOnShowListener(in_showListener);
        }

        // Touching outside does not cancel the dialog, so m_alertDialog is cleared only through
        // the OK button.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        return alertDialog;
    }

    private boolean checkDigitalZoom() {
        boolean bRet = true;

        if( isMovieMode() && isDZoomMode() ) {
            //ライブビューデジタルズーム中
            bRet = false;
            dispMessage(MessageType.DigitalZoom);
        }

        return bRet;
    }
    
    /**
     * Each PZA check returns true when the action may proceed. It also returns true when the
     * version is unsupported or no camera is connected, and blocks only when a PZA is fitted.
     */
    private boolean checkLiveView4Pza() {
    	boolean bRet = true;
    	
    	if (mIsSupportedVersion4Pza == false) {
    		bRet = true;
    	} else {
    		EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
    		if ((camera == null) || (camera.isConnected() == false)) {
    			return bRet;
    		}
    		if (PowerZoomSettingView.IsPzaFit(camera.getPowerZoomStatus()) == true) {
    			if (camera.getLiveViewState().getRemoteState() == 0) {
    				//ライブビューOFF
    				bRet = false;
    				dispMessage(MessageType.LiveView4Pza);
    			}
    		}
    	}
    	
    	return bRet;
    }
    
    private boolean checkBattery4Pza() {
    	boolean bRet = true;
    	
    	if (mIsSupportedVersion4Pza == false) {
    		bRet = true;
    	} else {
    		EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
    		if ((camera == null) || (camera.isConnected() == false)) {
    			return bRet;
    		}
    		int status = camera.getPowerZoomStatus();
    		if (PowerZoomSettingView.IsPzaFit(status) == true) {
    			if (PowerZoomSettingView.IsPzaBatteryOK(status) == false) {
    				//バッテリーアウト
    				bRet = false;
    				dispMessage(MessageType.Battery4Pza);
    			}
    		}
    	}
    	
    	return bRet;
    }
    
    private boolean checkZoomLock4Pza() {
    	boolean bRet = true;
    	
    	if (mIsSupportedVersion4Pza == false) {
    		bRet = true;
    	} else {
    		EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
    		if ((camera == null) || (camera.isConnected() == false)) {
    			return bRet;
    		}
    		int status = camera.getPowerZoomStatus();
    		if (PowerZoomSettingView.IsPzaFit(status) == true) {
    			if (PowerZoomSettingView.IsPzaUnlock(status) == false) {
    				//Zoomロック中
    				bRet = false;
    				dispMessage(MessageType.ZoomLock4Pza);
    			}
    		}
    	}
    	
    	return bRet;
    }
    
    private boolean checkHighTemp4Pza() {
    	boolean bRet = true;
    	
    	if (mIsSupportedVersion4Pza == false) {
    		bRet = true;
    	} else {
    		EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
    		if ((camera == null) || (camera.isConnected() == false)) {
    			return bRet;
    		}
    		int status = camera.getPowerZoomStatus();
    		if (PowerZoomSettingView.IsPzaFit(status) == true) {
    			if (PowerZoomSettingView.IsPzaTemp(status) == true) {
    				bRet = false;
    				dispMessage(MessageType.HighTemp4Pza);
    			}
    		}
    	}

    	return bRet;
    }
    
    private boolean checkMovRecording() {
    	boolean bRet = true;
    	
        // The static foreground flag is shared by all instances. When false, the check passes
        // without reading preferences.
        if (mIsForeground == false) {
        	bRet = true;
        	return bRet;
        }
    	
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        boolean isNoDisp = sp.getBoolean("MovRecordingNodisplay", false);
        
        if ( isNoDisp ) {
        	bRet = true;
        	return bRet;
        }        

        if (isMovieMode() && isMovRecording()) {
            bRet = false;
            dispMessage(MessageType.MovRecording);
        }
        
        return bRet;
    }

	@Override
	public void notifyUserAction(View sender) {
		
		// The result is ignored. A user action only triggers the battery warning.
		checkBattery4Pza();
	}
	
	private int getCurrentStorageID() {
        // Returns 0 when there is no connected camera or no current storage info.
        int nRet = 0;
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        if (camera != null) {
            if( camera.isConnected() ) {
                EOSStorageInfo storageInfo = camera.getCurrentStorageInfo();
                if (storageInfo != null) {
                    nRet = storageInfo.getStorageId();
                }
            }
        }
        return nRet;
    }
	
    private void clearThumbnailList() {
        mEOSItemList.clear();
        mThumbnailGalleryAdapter.notifyDataSetChanged();
        Gallery gallery = (Gallery) findViewById(R.id.capture_thumbnail_gallery);
        gallery.invalidate();
        // mnDispThumbnaile must be non-null, since comparing the Integer unboxes it. The layout is
        // refreshed only when the value actually changes.
        if (mnDispThumbnaile != DISP_OFF) {
            mnDispThumbnaile = DISP_OFF;
            displayOptionLayout();
        }
        updateThumbButton();
    }
    
    /**
     * True for version names 1.2.30 and later, 1.3 and later, or 2 and later. For example, 1.2.29
     * is false, 1.2.30 true, 1.3.0 true. A name with fewer than three dot-separated parts is
     * always false.
     */
    private boolean isSupportedVersion4Pza() {
    	
    	boolean bRet = true;
    	
    	int versionMajor = 0;
    	int versionMinor = 0;
    	int versionRev = 0;
    	
    	String[] arrVerNum; 
    	try{
    		PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
    		arrVerNum = pInfo.versionName.split("\\.");
    	}catch (PackageManager.NameNotFoundException    exception){
    		bRet = false;
    		return bRet;
    	}
    	
    	if( (arrVerNum == null) || (arrVerNum.length < 3) ) {
    		bRet = false;
    	}
    	else {
    		try {
    			versionMajor = Integer.parseInt(arrVerNum[0]);
    			// Later parts are parsed only as needed. For example, 2.x.y is true even if x or y
    			// is not numeric.
    			if (versionMajor == 1) {
    				versionMinor = Integer.parseInt(arrVerNum[1]);
    				if (versionMinor == 2) {
    					versionRev = Integer.parseInt(arrVerNum[2]);
    					if (versionRev >= 30) {
    						bRet = true;
    					} else {
    						bRet = false;
    					}
    				} else if (versionMinor >= 3) {
    					bRet = true;
    				} else {
    					bRet = false;
    				}
    			} else if (versionMajor >= 2) {
    				bRet = true;
    			} else {
    				bRet = false;
    			}
    		} catch (NumberFormatException e) {
    			bRet = false;
    		}
    	}
    	
    	return bRet;
    }
	
	public class AsyncReleaseTask extends AsyncTask<Boolean, Void, EOSError> {
		// 1=1st release, 2=2nd release, 3=rec
		private int			mnReleaseSw;
		/**
		 * Volatile because the UI thread and completion callbacks write these while the worker
		 * thread polls them.
		 */
		private volatile boolean mfShootInSw1;
		
		private volatile boolean	mfButtonDown = true;
		private volatile boolean	mfMoveInSw1;
		private volatile boolean	mfReleaseSw2;

		
		public AsyncReleaseTask(int inReleaseSw) {
			mnReleaseSw = inReleaseSw;
			mfMoveInSw1 = false;
			mfReleaseSw2 = false;
		}
		
		void buttonUp() {
			mfButtonDown = false;
		}
		
		@Override
		protected EOSError doInBackground(Boolean... params) {
			EOSError error = null;
			// The worker runs at minimum priority, since its 1 ms polling would otherwise compete
			// with the UI thread.
			Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
			
			if ( mnReleaseSw == RELEASE_BUTTON_SW1) {
				error = releaseSw1();
			} else if ( mnReleaseSw == RELEASE_BUTTON_SW2) {
				error = releaseSw2();
			} else if ( mnReleaseSw == RELEASE_BUTTON_REC) {
				error = releaseRec();
			}
			
			try {
				Thread.sleep(1);
			} catch (Exception e) {
				// 処理なし
			}
			return error;
		}
		
		@Override
		protected void onPostExecute(EOSError result) {
			
			// Clearing the reference lets a new release task be created.
			mAsyncReleaseTask = null;;
		}
		
		void setMoveInSw1(Boolean ifMoveIn) {
			mfMoveInSw1 = ifMoveIn;
		}
		
		void setReleaseSw2(Boolean ifReleaseSw2) {
			mfReleaseSw2 = ifReleaseSw2;
		}
		
		//----------------------------------------------------------------
		
		EOSError releaseSw1() {
			
			mfShootInSw1 = false;
			
			if ( EOSCore.getInstance().getConnectedCamera() != null) {
				if ( EOSCore.getInstance().getConnectedCamera().getLiveViewState().getRemoteState() == 0) {
					// LiveView OFF
					
					mRequestShootType = EOSCamera.EOSShootType.EOS_SHOOT_TYPE_HALFWAY;
					EOSCore.getInstance().getConnectedCamera().shooting(mRequestShootType, true, false, new EOSCompleteOperation() {
						
						@Override
						public void handleComplete(EOSError error) {
							if ( error.getErrorID() == EOSError.EOS_ERR_OK) {
								mCurrentShootType = mRequestShootType;
							} else {
								mRequestShootType = mCurrentShootType;
								
								// Any error other than 36097 clears the button-down flag so the
								// loop below exits; with 36097 the loop keeps waiting for the
								// button.
								if ( error.getErrorID() != EOSError.EOS_ERR_TAKE_PICTURE_AF_NG) {
									buttonUp();
								}
							}
						}
					});
				} else {
					// LiveView ON
					
					mRequestAfMode = AutoFocusMode.AF_MODE_AUTO_FOCUS;
					EOSCore.getInstance().getConnectedCamera().autofocus(1, false,
							new EOSCompleteOperation() {
						
						@Override
						public void handleComplete(EOSError error) {
							if ( error.getErrorID() == EOSError.EOS_ERR_OK) {
								mCurrentAfMode = mRequestAfMode;
							} else {
								mRequestAfMode = mCurrentAfMode;
								
								if ( error.getErrorID() != EOSError.EOS_ERR_TAKE_PICTURE_AF_NG) {
									buttonUp();
								}
							}
						}
					});
				}
			}
			
			if ( EOSCore.getInstance().getConnectedCamera() != null) {
				// Polls every 1 ms while the shutter is held, while a full press is active, or
				// while the second-release flag is set. It escalates to a full press once the
				// finger moves in or the second release is requested, and returns to OFF when the
				// button is released or both flags drop.
				while ( 	mfButtonDown
						||	mfShootInSw1
						||	mfReleaseSw2) {
					
					if ( 	mfButtonDown
						&&	mfShootInSw1 == false
						&&	(	mfMoveInSw1
						||		mfReleaseSw2)) {
						
						// シャッター全押し
						
						mfShootInSw1 = true;
						mRequestShootType = EOSShootType.EOS_SHOOT_TYPE_COMPLETELY;
						EOSCore.getInstance().getConnectedCamera().shooting(mRequestShootType, false, false, new EOSCompleteOperation() {
							
							@Override
							public void handleComplete(EOSError error) {
								int nErrorID = error.getErrorID();
								
								if ( nErrorID == EOSError.EOS_ERR_OK) {
									mCurrentShootType = mRequestShootType;
									if ( isSelfTimerDriveMode() == false &&
											isMirrorUpShooting() == false) {
										mfReleaseButtonPushed = true;
									}
								} else {
									mRequestShootType = mCurrentShootType;
									if ( mfReleaseButtonPushed == true) {
										// Error 129 leaves mfReleaseButtonPushed as it was; every
										// other error clears it.
										if ( nErrorID != EOSError.EOS_ERR_DEVICE_BUSY) {
											mfReleaseButtonPushed = false;
										}
									}
									releaseCancel();
									
									buttonUp();
								}
								
								// バルブ撮影・ミラーアップ撮影でバルブ中でなければレリーズ操作を復帰する
								if ( mnBulbMode.intValue() == BULB_2TAP && isBulbMode() && isMirrorUpShooting() && !isBulbing()) {
									recoveryReleaseOperation();
									buttonUp();
								}
								mLivePreview.updateLivePreview();
							}
						});
						
						// Returns while the camera is still fully pressed, skipping the
						// releaseCancel at the end, so a bulb exposure without a bulb timer stays
						// open until releaseSw2 ends it.
						if (	mnBulbMode.intValue() == BULB_2TAP
							&&	isBulbMode()
							&& !isBulbTimer()) {
							// バルブ撮影でバルブタイマー以外の時はreleaseSw1の処理を終了
							return null;
						}
						
					} else if (	mfButtonDown == false
							|| (	mfShootInSw1
							&	(	mfMoveInSw1 == false
							&		mfReleaseSw2 == false))
								)
								 {
						mfShootInSw1 = false;
						
						// シャッターOFF
						mRequestShootType = EOSCamera.EOSShootType.EOS_SHOOT_TYPE_OFF;
						EOSCore.getInstance().getConnectedCamera().shooting(mRequestShootType, true, false, new EOSCompleteOperation() {
							
							@Override
							public void handleComplete(EOSError error) {
								if ( error.getErrorID() == EOSError.EOS_ERR_OK) {
									mCurrentShootType = mRequestShootType;
								} else {
									mRequestShootType = mCurrentShootType;
								}
							}
						});
					}
					
					try {
						Thread.sleep(1);
					} catch (Exception e) {
						// 処理なし
					}
				}
			}
			
			if ( EOSCore.getInstance().getConnectedCamera() != null) {
				releaseCancel();
			}
			
			return null;
		}
		
		//----------------------------------------------------------------
		
		EOSError releaseSw2() {
			// A second release during a bulb exposure without a bulb timer only ends the exposure;
			// it does not shoot again.
			if ( 	isBulbing()
				&&	mnBulbMode.intValue() == BULB_2TAP
				&& !isBulbTimer()) {
				// バルブ中でバルブタイマー以外の場合、レリーズを解除して終了
				releaseCancel();
				buttonUp();
				
			} else {
				
				// 通常の撮影処理
				Boolean fAutoFocus = true;
				
				// AF is skipped when release mode is 1, or when it is 0 and the display property
				// is 3.
				if ( 	mnReleaseMode.intValue() == RELEASE_DOUBLE
					||	(	mnReleaseMode.intValue() == RELEASE_SINGLE
					&&		mnDispProperty.intValue() == DISP_MF_SETTING)) {
					// AF Off
					fAutoFocus = false;
				}

				mRequestShootType = EOSCamera.EOSShootType.EOS_SHOOT_TYPE_COMPLETELY;
				EOSCore.getInstance().getConnectedCamera().shooting(mRequestShootType, fAutoFocus, false, new EOSCompleteOperation() {
					
					@Override
					public void handleComplete(EOSError error) {
						int nErrorID = error.getErrorID();
						
						if ( nErrorID == EOSError.EOS_ERR_OK) {
							mCurrentShootType = mRequestShootType;
							if ( isSelfTimerDriveMode() == false &&
									isMirrorUpShooting() == false) {
								CaptureActivity.this.mfReleaseButtonPushed = true;
							}
						} else {
							mRequestShootType = mCurrentShootType;
							if ( CaptureActivity.this.mfReleaseButtonPushed == true) {
								if ( nErrorID != EOSError.EOS_ERR_DEVICE_BUSY) {
									CaptureActivity.this.mfReleaseButtonPushed = false;
								}
							}
							
							buttonUp();
						}
						
						if (	mnBulbMode.intValue() == BULB_2TAP
							&&	isBulbMode()
							&&	isMirrorUpShooting()
							&& !isBulbing()) {
							// バルブ撮影・ミラーアップ撮影でバルブ中でなければレリーズ操作を復帰する
							recoveryReleaseOperation();
							buttonUp();
						}						
						mLivePreview.updateLivePreview();
					}
				});
				
				// Same bulb exception: return without waiting for button up, so the next second
				// release takes the isBulbing branch above and ends the exposure.
				if (	mnBulbMode.intValue() == BULB_2TAP
					&&	isBulbMode()
					&&	isBulbTimer() == false) {
					// バルブ撮影でバルブタイマー以外の時はボタンの解除を待たずに終了
					return null;
				}
				
				// Busy-waits until buttonUp() is called from the UI side or from a failed
				// completion callback.
				while ( mfButtonDown) {
					try {
						Thread.sleep(1);
					} catch (Exception e) {
						// 処理なし
					}
				}
				
				recoveryReleaseOperation();
				buttonUp();
			}
			
			return null;
		}
		
		//----------------------------------------------------------------
		
		EOSError releaseRec() {
			if ( isRecOK) {
				int nRecType = 0;
				
				// Record state 4 means recording, so type 0 is sent to stop it; otherwise type 4
				// starts it. isRecOK blocks further start presses for 1000 ms.
				if ( EOSCore.getInstance().getConnectedCamera().getRecord() != 4) {
					// 動画撮影中以外の時
					nRecType = 4;
					
					isRecOK = false;
					try {
						mHandler.postDelayed(new Runnable() { public void run() { isRecOK = true; } }, 1000);
					} catch (Exception e) {
						isRecOK = true;
						return null;
					}
					startRecCount();
				}
				
				EOSCore.getInstance().getConnectedCamera().record(nRecType, false, new EOSCompleteOperation() {
					
					@Override
					public void handleComplete(EOSError error) {
						if ( error.getErrorID() != EOSError.EOS_ERR_OK) {
							stopRecCount();
							buttonUp();
						}
					}
				});
			}
			return null;
		}
	}
	
	public class AsyncDownloadRequestTask extends AsyncTask<Void, Void, EOSError> {
		
		List<EOSItem> mEosItemList = new ArrayList<EOSItem>();
		volatile EOSItem mRequestEosItem = null;
		volatile Boolean mfLoop = true;
		
		void request_decode(EOSItem eosItem) {
			synchronized (mEosItemList) {
				mEosItemList.add(eosItem);
			}
		}
		
		AsyncDownloadRequestTask(EOSItem eosItem) {
			request_decode(eosItem);
		}
		
		EOSError downloadEosCamera(final EOSItem eosItem, final EOSCompleteOperation inOperation) {
			
			EOSError error = null;
			synchronized ( cancelObject) {
				// Pending image downloads are cancelled first; if this fails, only the error check
				// below runs and reports to the caller.
				error = EOSCore.getInstance().getConnectedCamera().downloadCancelAll(EOSCancelTarget.EOS_CANCEL_TARGET_IMAGE, true, null);
			}
			if ( error.getErrorID() == EOSError.EOS_ERR_OK) {
				boolean isSupportItem = false;
				synchronized ( cancelObject) {
					if (((TheApp)getApplication()).getEosItemSupportStatus(eosItem) == 1) {
						isSupportItem = true;
					}
				}
				String strExt;
				boolean isRaw = false;
				
				if ( isSupportItem) {
					strExt = eosItem.getItemName();
					// A .CR2 extension, in any letter case and anywhere in the name, marks RAW,
					// for which only the preview is fetched.
					isRaw = strExt.matches(".*\\.[cC][rR]2.*");
					if ( isRaw) {
						// RAW画像はプレビューを取得する
						error = EOSCore.getInstance().getConnectedCamera().downloadPreview(eosItem, false, new EOSCompleteOperation() {
							
							@Override
							public void handleComplete(EOSError error) {
								myHandleComplete(eosItem, inOperation, error);
							}
						});
					} else if ( EOSCore.getInstance().getConnectedCamera().getIsSupportMPF()) {
						// MPF画像表示
						error = EOSCore.getInstance().getConnectedCamera().downloadMPF(eosItem, false, new EOSCompleteOperation() {
							@Override
							public void handleComplete(EOSError error) {
								myHandleComplete(eosItem, inOperation, error);
							}
						},
						null);
					} else if (	EOSCore.getInstance().getConnectedCamera().getIsSupportResizeDownload() == true &&
								eosItem.getIsOtherCamera() == false &&
								eosItem.getIsTrimming() == false &&
								EOSCore.getInstance().getConnectedCamera().isUsbConnected() == false) {
						
						// リサイズ画像表示
						error = EOSCore.getInstance().getConnectedCamera().downloadResizeImage(eosItem, new EOSCompleteOperation() {
							
							@Override
							public void handleComplete(EOSError error) {
								myHandleComplete(eosItem, inOperation, error);
							}
						});
						// A null result means no resize image is available, so the full image is
						// downloaded instead.
						if (error == null) {
							// リサイズ画像を取得できない場合は通常のダウンロード処理を行う
							error = EOSCore.getInstance().getConnectedCamera().downloadImage(eosItem, false, null,
									new EOSCompleteOperation() {
		
								@Override
								public void handleComplete(EOSError error) {
									myHandleComplete(eosItem, inOperation, error);
								}
							},
							null);
						}
					} else {
						error = EOSCore.getInstance().getConnectedCamera().downloadImage(eosItem, false, null,
							new EOSCompleteOperation() {

							@Override
							public void handleComplete(EOSError error) {
								myHandleComplete(eosItem, inOperation, error);
							}
						},
						null);
					}
				} else {
					// 非対応の画像
					inOperation.handleComplete(error);
				}
			}
			if (error == null || error.getErrorID() != EOSError.EOS_ERR_OK) {
				// 各ダウンロード処理内でエラーになった時
				inOperation.handleComplete(error);
			}
			
			return error;
		}
		
		void myHandleComplete(EOSItem eosItem, EOSCompleteOperation inOperation, EOSError error) {
			if (((TheApp)getApplication()).needRetryDownloadError(error.getErrorID())) {
				// リトライするエラーの時
				if (eosItem == mRequestEosItem) {
					inOperation.handleComplete(error);
					
					// 少し時間をあけて、もう一度同じ画像のダウンロードを試みる
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							request_decode(eosItem);
						}
					},
					2000);
				}
			} else {
				// リトライしないエラーの時
				inOperation.handleComplete(error);
			}
		}
		
		@Override
		protected EOSError doInBackground(Void... params) {
			
			Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
			
			for (;;) {
				if (mfLoop == false) {
					break;
				}
				
				// Size is read without the lock as a cheap check and read again under the lock
				// below.
				if ( mEosItemList.size() > 0) {
					
					// サムネイルダウンロード中は処理を待つ
					while ( mDownloadThumbnailList.size() > 0) {
						try {
							Thread.sleep(1);
						} catch (Exception e) {
							// 処理なし
						}
					}
					
					final EOSItem eosItem;
					synchronized (mEosItemList) {
						if ( mEosItemList.size() > 0) {
							// Only the newest request is downloaded; older queued items are
							// dropped.
							eosItem = mEosItemList.get(mEosItemList.size()-1);
						} else {
							eosItem = null;
						}
						mEosItemList.clear();
					}
					// Skips a request for the item already being downloaded, and skips while
					// display info state is 4.
					if ( eosItem != null &&
							mRequestEosItem != eosItem &&
							((TheApp)getApplication()).isCameraConnected() &&
							EOSCore.getInstance().getConnectedCamera().getDispInfoState() != 4) {
						mRequestEosItem = eosItem;
						downloadEosCamera( mRequestEosItem, new EOSCompleteOperation() {
							
							@Override
							public void handleComplete(EOSError error) {
								mRequestEosItem = null;
							}
						});
					}
				}
				
				try {
					Thread.sleep(1);
				} catch (Exception e) {
					// 処理なし
				}
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(EOSError result) {
			mAsyncDownloadRequestTask = null;
		}
	}

    // スレッド間の待ち合わせ用イベント
    /**
     * Bare wait and notify: a SetEvent with no thread waiting is not remembered, and an interrupt
     * just ends the wait.
     */
    class MyEvent {
        Object mLock = new Object();

        // SetEvent() が呼ばれるまで待機する
        void WaitEvent() {
            synchronized (mLock) {
                try {
                    // wait() may also return without any SetEvent (a spurious wakeup). An
                    // interrupt is only logged and the method returns as if signalled, so callers
                    // must tolerate a pass with no new data.
                    mLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return;
            }
        }

        // 待機中のスレッドを1つ起こす
        void SetEvent() {
            synchronized (mLock) {
                // notify() wakes at most one waiting thread and is not remembered. A SetEvent made
                // while no thread is inside WaitEvent wakes nobody, and the next WaitEvent blocks
                // until a later SetEvent.
                mLock.notify();
                return;
            }
        }
    }

    
    ////////////////////////////////////////////////////////////////////
    // プロパティ操作クラス
    //
    class PropertyControl {
        EOSProperty     mProperty;
        EOSDispInfo     mDispInfo;
        Integer         mnPropertyID;
        Integer         mnPropertyType;
        Integer         mnPropertyValue;
        Integer         mnViewType;
        Integer         mnSelectorPage;
        Boolean         mfEnableCamera;
        Boolean         mfSelectorDisplay;
        
        View            mDispView;
        View            mSelectorView;
        View            mSelectorTextButtonView;
        View            mSelectorImageButtonView;
        View            mIconView;
        
        Boolean         mfBlink;
        
        // コンストラクタ
        PropertyControl(int inPropertyID, int inPropertyType) {
            mnPropertyID = inPropertyID;
            mnPropertyType = inPropertyType;
            mfBlink = false;
            // Starts with no views bound. Zero IDs leave every view field null, and displayControl
            // skips null views. Selector page -1 is stored as given.
            addInfoView(PROPERTY_VIEW_NONE,
                        0,
                        0);
            addSelecter(                  -1,
                        0,
                        0,
                        0);
        }

        // View追加
        void addInfoView(int inViewType, int inViewCtrl, int inViewIcon) {
            mnViewType = inViewType;
            
            mDispView = null;
            // A view ID of 0 means no view. The assert is checked only when assertions are
            // enabled, so a wrong ID otherwise leaves the field null.
            if (inViewCtrl != 0) {
                mDispView = findViewById(inViewCtrl);
                assert(null != mDispView);
            }
            
            mIconView = null;
            if (inViewIcon != 0) {
                mIconView = findViewById(inViewIcon);
                assert(null != mIconView);
            }
        }
        
        // セレクター追加
        void addSelecter(int inSelectPage, int inSelectCtrl, int inSelectButtonText, int inSelectButtonImage) {
            mfSelectorDisplay = false;
            // Each call resets mfSelectorDisplay to false until the next displayControl.
            mnSelectorPage = inSelectPage;
            
            mSelectorView = null;
            if (inSelectCtrl != 0) {
                mSelectorView = findViewById(inSelectCtrl);
                assert(null != mSelectorView);
            }
            
            mSelectorTextButtonView = null;
            if (inSelectButtonText != 0) {
                mSelectorTextButtonView = findViewById(inSelectButtonText);
                assert(null != mSelectorTextButtonView);
            }

            mSelectorImageButtonView = null;
            if (inSelectButtonImage != 0) {
                mSelectorImageButtonView = findViewById(inSelectButtonImage);
                assert(null != mSelectorImageButtonView);
            }
        }
        
        // カメラ情報からプロパティを更新
        void update() {
            
            //-------------------------------------------
            // カメラ情報取得
            //-------------------------------------------
            EOSCamera camera;
            camera = EOSCore.getInstance().getConnectedCamera();
            
            // カメラが有効かチェック
            mfEnableCamera = (null != camera) && camera.isConnected();
            
            // 各プロパティの取得
            if (mfEnableCamera) {
                // Each control has one fixed ID, so only its own case ever writes these fields.
                // Fields a case does not set keep their previous value until a disconnect or an
                // unsupported movie mode resets them.
                switch (mnPropertyID) {
                    // バッテリ
                    case EOSProperty.EOS_PropID_BatteryLevel:
                        mnPropertyValue = camera.getBatteryLevel();
                        break;
                    // AEMode
                    case EOSProperty.EOS_PropID_AEMode:
                        mProperty = camera.getAEMode();
                        break;
                    // Tv
                    case EOSProperty.EOS_PropID_Tv:
                        mProperty = camera.getTv();
                        mDispInfo = camera.getTvDisp();
                        break;
                    // Av
                    case EOSProperty.EOS_PropID_Av:
                        mProperty = camera.getAv();
                        mDispInfo = camera.getAvDisp();
                        break;
                    // MeteringMode
                    case EOSProperty.EOS_PropID_MeteringMode:
                        mProperty = camera.getMeteringMode();
                        break;
                    // AFMode
                    case EOSProperty.EOS_PropID_AFMode:
                        mProperty = camera.getAFMode();
                        // Without user LiveView switching, the EVF AF mode is always used.
                        // Otherwise the still AF mode is read first only to get afMode. The EVF
                        // mode replaces it while LiveView is on, unless afMode is 3.
                        if ( mCanUserSwitchLVOnOff == false)
                        {
                            mProperty = camera.getEvfAfMode();
                        }
                        else
                        {
                            int     afMode = ((Integer)mProperty.getData());
                            
                            if ((false != camera.getLiveViewState().getIsLiveView()) && (afMode != 3)){
                                mProperty = camera.getEvfAfMode();
                            }
                            else
                            {
                                mProperty = camera.getAFMode();
                            }
                        }
                        break;
                    // ExpComp
                    case EOSProperty.EOS_PropID_ExposureCompensation:
                        mProperty = camera.getExpComp();
                        break;
                    // DriveMode
                    case EOSProperty.EOS_PropID_DriveMode:
                        mProperty = camera.getDriveMode();
                        // DriveMode sets both the property and the plain value.
                        mnPropertyValue = (Integer) camera.getDriveMode().getData();
                        break;
                    // 残り枚数
                    case EOSProperty.EOS_PropID_AvailableShots:
                        mnPropertyValue = camera.getAvailableShots();
                        break;
                    // AEModeの値(動画対応時のみ)
                    case EOSProperty.EOS_PropID_AEModeMovie:
                        // When movie mode is unsupported, movie-only properties report -1 and drop
                        // cached data, the same as a disconnected camera.
                        if (isSupportMovieMode()) {
                            mnPropertyValue = (Integer) camera.getAEMode().getData();
                        }
                        else {
                            mnPropertyValue = -1;
                            mProperty = null;
                            mDispInfo = null;
                        }
                        break;
                    // 動画サイズ
                    case PropertyTable.RC_PropID_MovieSize:
                        if (isSupportMovieMode()) {
                            mnPropertyValue = ( (FirmwareVersion)camera.getMovieSetting().getData() ).getSize();
                        }
                        else {
                            mnPropertyValue = -1;
                            mProperty = null;
                            mDispInfo = null;
                        }
                        break;
                    // フレームレート
                    case PropertyTable.RC_PropID_MovieFrameRate:
                        if (isSupportMovieMode()) {
                            mnPropertyValue = ( (FirmwareVersion)camera.getMovieSetting().getData() ).getFramerate();
                        }
                        else {
                            mnPropertyValue = -1;
                            mProperty = null;
                            mDispInfo = null;
                        }
                        break;
                    // 動作品質
                    case PropertyTable.RC_PropID_MovieStructure:
                        if (isSupportMovieMode()) {
                            mnPropertyValue = ( (FirmwareVersion)camera.getMovieSetting().getData() ).getStructure();
                            if( mnPropertyValue == 3 ){
                                // Structure 3 is combined with quality into one code. For example,
                                // quality 2 gives 3 + 2*10 = 23.
                                mnPropertyValue = mnPropertyValue + ( ( (FirmwareVersion)camera.getMovieSetting().getData() ).getQuality() ) * 10;
                            }
                        }
                        else {
                            mnPropertyValue = -1;
                            mProperty = null;
                            mDispInfo = null;
                        }
                        break;
                    // ファイル形式
                    case PropertyTable.RC_PropID_MovieContainer:
                        if (isSupportMovieMode()) {
                            mnPropertyValue = ( (FirmwareVersion)camera.getMovieSetting().getData() ).getContainer();
                        }
                        else {
                            mnPropertyValue = -1;
                            mProperty = null;
                            mDispInfo = null;
                        }
                        break;
                    // 画質(JPEG)
                    case EOSProperty.EOS_PropID_ImageQuality:
                        mProperty = camera.getImageQuality();
                        break;
                    case EOSProperty.EOS_PropID_TempStatus:
                        mnPropertyValue = camera.getTempStatus();
                        break;
                    case EOSProperty.EOS_PropID_Evf_AFMode:
                        mProperty = camera.getEvfAfMode();
                        break;
                    case EOSProperty.EOS_PropID_WhiteBalance:
                        mProperty = camera.getWB();
                        break;
                    case EOSProperty.EOS_PropID_MovieSoundRecord:
                        mProperty = camera.getMovieSoundRecord();
                        break;
                    case EOSProperty.EOS_PropID_WindCut:
                        mProperty = camera.getWindCut();
                        break;
                    case EOSProperty.EOS_PropID_Attenuator:
                        mProperty = camera.getAttenuator();
                        break;
                    case EOSProperty.EOS_PropID_ISOSpeed:
                        mProperty = camera.getISO();
                        mDispInfo = camera.getISODisp();
                        break;
                    default:
                        mnPropertyValue = -1;
                        mProperty = null;
                        mDispInfo = null;
                        break;
                }
            }
            // カメラ未接続の場合、キャッシュクリア
            else {
                mnPropertyValue = -1;
                mProperty = null;
                mDispInfo = null;
            }
        }
        
        // プロパティ反映
        void displayControl() {
            //-------------------------------------------
            // カメラ情報に接続有効性チェック
            //-------------------------------------------
            Boolean fExist = false;
            Boolean fExistList = false;
            // Type 0 is a plain value, shown whenever the camera is connected. Type 1 needs a
            // property with non-null data. Any other type is never shown.
            if (mnPropertyType == PROPERTY_VALUE_INTEGER) {
                fExist = mfEnableCamera;
            } else if (mnPropertyType == PROPERTY_VALUE_CLASS) {
                fExist = ((null != mProperty) && (null != mProperty.getData())) ? mfEnableCamera:false;
                if (fExist) {
                    // The selector counts as available only with a non-empty list of choices.
                    fExistList = ((null != mProperty.getAvailList()) && (mProperty.getAvailList().size() > 0));
                }
                
                // 露出補正
                if (mnPropertyID == EOSProperty.EOS_PropID_ExposureCompensation) {
                    // Exposure compensation is hidden entirely, not just its selector, when there
                    // are no choices.
                    if (false == fExistList) {
                        // 選択肢リストがない場合は表示しない
                        fExist = false;  // 表示しない
                        
                        if (ER4CC.isDEBUG()) {
                            ER4CC.putLogCat(String.format(" --- Property#displayControl() - AvailList が空のため表示キャンセル  propID=0x%04x\n", mnPropertyID));
                        }
                    }
                }
            }
            
            if (false == fExist) {
                //-------------------------------------------
                // 非表示
                //-------------------------------------------
                // dispView
                if (null != mIconView) {
                    mIconView.setVisibility(View.INVISIBLE);
                }
                if (null != mDispView) {
                    mDispView.setVisibility(View.INVISIBLE);
                }
                
                // selector
                mfSelectorDisplay = false;
                if (null != mSelectorView) {
                    mSelectorView.setVisibility(View.GONE);
                }
                
            } else {
                //-------------------------------------------
                // 表示
                //-------------------------------------------
                
                // dispView
                if (null != mIconView) {
                    mIconView.setVisibility(View.VISIBLE);
                }
                if (null != mDispView) {
                    mDispView.setVisibility(View.VISIBLE);
                }
                
                // selector
                mfSelectorDisplay = fExistList;
                if (null != mSelectorView) {
                    int nVisibility = View.GONE;
                    // The selector is shown only when it has choices and belongs to the current
                    // selector page. Its ID is then appended to maPropertySelectorList, which this
                    // method never clears.
                    if (fExistList && (mnSelectorPage == mnPropertySelectorPage)) {
                        nVisibility = View.VISIBLE;
                    }
                    mSelectorView.setVisibility(nVisibility);
                    if (View.VISIBLE == nVisibility) {
                        maPropertySelectorList.add(mnPropertyID);
                    }
                }
                
                int nSelectValue = 0;
                if (mnPropertyType == PROPERTY_VALUE_INTEGER) {
                    nSelectValue = mnPropertyValue;
                } else {
                    nSelectValue = (Integer)mProperty.getData();
                }
                
                // A display value (Tv, Av, ISO) takes precedence over the raw selected value. The
                // raw value remains what the selector button shows.
                int nDispValue = 0;
                if (null != mDispInfo) {
                    nDispValue = mDispInfo.getValue();
                } else {
                    nDispValue = nSelectValue;
                }
                
                // The ID of the property actually fetched. For AFMode (1028), update() may have
                // stored the EVF AF mode property, so table lookups must use that ID rather than
                // mnPropertyID.
                int nDispPropertyID = 0;
                if (null != mProperty) {
                    nDispPropertyID = mProperty.getPropertyID();
                } else {
                    nDispPropertyID = mnPropertyID;
                }
                
                if (mnViewType == PROPERTY_VIEW_TEXT) {
                    mfBlink = false;
                    
                    if (null != mDispView) {
                        // テキスト表示コントロール
                        
                        // ブリンク状態の反映
                        if (null != mDispInfo) {
                            // 表示状態 : 非表示
                            if (mDispInfo.getKind() == 0) {
                                ((TextView) mDispView).setTextColor(0x00000000);
                            } else {
                                ((TextView) mDispView).setTextColor(0xFFFFFFFF);
                            }
                            
                            // 表示状態 : ブリンク
                            if (mDispInfo.getKind() == 2) {
                                mfBlink = true;
                            }
                        }
                        
                        // 表示値のセット
                        // 撮影可能枚数
                        if (mnPropertyID == EOSProperty.EOS_PropID_AvailableShots) {
                            // LiveView状態取得
                            EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
                            EOSProperty property = camera.getEvfMode();
                            boolean bLiveView = false;
                            // EVF mode 2 counts as LiveView here. The shot count is hidden only
                            // when movie mode is also supported.
                            if ((null != property) && (((Integer)property.getData()).intValue() == 2)) {
                                // 動画対応時のLiveView中は撮影可能枚数を非表示とする
                                if (isSupportMovieMode()) {
                                    bLiveView = true;
                                }
                            }
                            
                            if (bLiveView) {
                                ((TextView) mDispView).setVisibility(View.GONE);
                            }
                            else {
                                if (nDispValue == -1) {
                                    ((TextView) mDispView).setVisibility(View.GONE);    // 非表示
                                }
                                // For example, 123 gives "[ 123 ]".
                                String strValue = String.format("[ %d ]",
                                                                nDispValue);
                                ((TextView) mDispView).setText(strValue);
                            }
                        } else {
                        
                            boolean fDispOff = false;
                            if ((null != mDispInfo) && (mDispInfo.getKind() == 0)) {
                                fDispOff = true;
                            }
                            // Kind 0 shows an empty string instead of looking the value up.
                            String strValue = fDispOff? "" : PropertyTable.getPropertyValueStringLong( nDispPropertyID, nDispValue );
                            ((TextView) mDispView).setText(strValue);
                            
                            //プロパティ表示なしなら、ISOアイコンも表示なし
                            if ((mnPropertyID == EOSProperty.EOS_PropID_ISOSpeed) && fDispOff) {
                                if( mIconView != null ){
                                    mIconView.setVisibility(View.INVISIBLE);
                                }
                                if (null != mDispView) {
                                    mDispView.setVisibility(View.INVISIBLE);
                                }
                            }
                            
                            // セレクター側の表示値を更新(テキスト表示タイプのみ)
                            if (null != mSelectorTextButtonView) {
                                String strButtonText;
                                strButtonText = PropertyTable.getPropertyValueString(nDispPropertyID, nSelectValue);
                                ((Button)mSelectorTextButtonView).setText(strButtonText);
                            }
                        }
                        updateBlinkStatus();
                    }
                } else if (mnViewType == PROPERTY_VIEW_IMAGE) {
                    // 画像表示コントロール(毎回、表示切替を行なう)
                    if (null != mDispView) {
                        boolean fDouga = false;
                        if (isSupportMovieMode()) {
                            EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
                            EOSProperty fixedMovie = camera.getFixedMovie();
                            // Fixed movie data 1 hides still-only items and reduces image quality
                            // to its summary form.
                            if ((null != fixedMovie) && (((Integer)fixedMovie.getData()) == 1)) {
                                fDouga = true;
                            }
                        }
                        
                        if (fDouga) {
                            switch (mnPropertyID) {
                            // 動画固定中はこちらの項目は非表示
                            case EOSProperty.EOS_PropID_AEMode:
                            case EOSProperty.EOS_PropID_DriveMode:
                            case EOSProperty.EOS_PropID_MeteringMode:
                                ((ImageView) mDispView).setVisibility(View.GONE);
                                break;
                            // 動画固定中は画質JPEGを詳細表示しない
                            case EOSProperty.EOS_PropID_ImageQuality:
                                // -1 requests the reduced image-quality display instead of the
                                // current value.
                                PropertyTable.assignImageQualityBitmap( mDispView, -1);
                                break;
                            default:
                                ((ImageView) mDispView).setVisibility(View.VISIBLE);
                            
                                int nID = PropertyTable.getPropertyValueImage( nDispPropertyID, nDispValue );
                                ((ImageView) mDispView).setImageResource(nID);
                                break;
                            }
                        }
                        else {
                            switch (mnPropertyID) {
                                // 動画専用プロパティの場合は動画モード時のみ表示
                                case EOSProperty.EOS_PropID_AEModeMovie:
                                case PropertyTable.RC_PropID_MovieSize:
                                case PropertyTable.RC_PropID_MovieFrameRate:
                                case PropertyTable.RC_PropID_MovieStructure:
                                case PropertyTable.RC_PropID_MovieContainer:
                                    ((ImageView) mDispView).setVisibility(View.GONE);
                                    break;
                                case EOSProperty.EOS_PropID_ImageQuality:
                                    PropertyTable.assignImageQualityBitmap( mDispView, nDispValue);
                                    break;
                                default:
                                    ((ImageView) mDispView).setVisibility(View.VISIBLE);
                                
                                    int nID = PropertyTable.getPropertyValueImage( nDispPropertyID, nDispValue );
                                    ((ImageView) mDispView).setImageResource(nID);
                                    break;
                            }
                        }
                    }
                    
                    // セレクター側の表示値を更新(画像ボタンのみ)
                    if (null != mSelectorImageButtonView) {
                        int nImageID = PropertyTable.getPropertyValueButtonImage(nDispPropertyID, nSelectValue);
                        ((ImageButton)mSelectorImageButtonView).setImageResource(nImageID);
                    }
                }
            }
        }
        
        void updateBlinkStatus() {
            if (null != mDispView) {
                if (false == mfBlink) {
                    // After blinking stops, a view left INVISIBLE by the last phase is made
                    // visible again. A GONE view is left alone.
                    if (((TextView) mDispView).getVisibility() == View.INVISIBLE) {
                        ((TextView) mDispView).setVisibility(View.VISIBLE);
                    }
                }
                else {
                    int nVisibility;
                    
                    // 250ミリ秒ごとに表示/非表示を切り替える
                    int nCnt = (int)((System.currentTimeMillis()/125L/2L) % 2L);
                    if (0 == nCnt) {
                        // 非表示
                        nVisibility = View.INVISIBLE;
                    } else {
                        // 表示
                        nVisibility = View.VISIBLE;
                    }
                    // A view hidden with GONE by displayControl is never brought back by the
                    // blink. Visibility is set only when it actually changes.
                    if ((((TextView)mDispView).getVisibility() != View.GONE) && (((TextView)mDispView).getVisibility() != nVisibility)) {
                        ((TextView)mDispView).setVisibility(nVisibility);
                    }
                    // Reposts every 125/4L = 31 ms (an int divided by a long), well inside the 250
                    // ms phase, so each flip shows within about 31 ms. The chain ends only when a
                    // run finds mfBlink false.
                    mHandler.postDelayed(new Runnable() {
                        public void run() {
                            updateBlinkStatus();
                        }
                    }, 125 / 4L);
                }
            }
        }
    }
    
    // 主にスレッドと描画をつかさどります。
    // Surface that renders the live view image together with its focus frames
    // --------------------------------------------------------------------------------------------
    //   LiveView SurfaceView
    // --------------------------------------------------------------------------------------------
    class LivePreviewSurface extends SurfaceView implements SurfaceHolder.Callback ,Runnable {
        
        private MyEvent mKey = new MyEvent();
        
        private Thread mMainThread;
        private volatile Boolean mfThreadLoop;
        
        // 全体枠
        RectF mBorderRect = new RectF();
        
        // 焦点の描画回転アングル
        private float mDrawAngleAdd = 0;

        // 表示画像
        Bitmap mBitmap = null;
        
        // ピント情報
        EOSData.EOSFocusInfoData mFocusInfoData = null;
        
        // 表示画像描画位置
        RectF mrcDrawImage = new RectF();

        PictureViewSlideView.PictureViewSlideViewI mListener = null;
        
        //--------------------------------------------
        // 動画情報
        //--------------------------------------------
        Framerate mFramerate = new Framerate();
        
        //--------------------------------------------
        // LiveView用情報
        //--------------------------------------------
        Bitmap mLvBitmap = null;
        int[]  mLvPixels = null;
        private final Lock mLvDataLock = new ReentrantLock();
        EOSData.EOSLiveViewData mEOSLiveViewData = null;
        
        // 焦点の色
        final int PATH_SHADOW_BLACK = 0;
        final int PATH_SHADOW_DARKGRAY = 1;
        final int PATH_SHADOW_GRAY = 2;
        final int PATH_WHITE = 3;
        final int PATH_GRAY = 4;
        final int PATH_DARK_GRAY = 5;
        final int PATH_BLUE = 6;
        final int PATH_GREEN = 7;
        final int PATH_ORANGE = 8;
        /**
         * PATH_MAX is one past the last color index, giving nine colors numbered 0 to 8.
         */
        final int PATH_MAX = 9;
        
        //--------------------------------------------
        // イベント押下座標の保持用
        //--------------------------------------------
        private class EventRrcord {
            float  x, y;
            long   time;
            
            private EventRrcord(float ix, float iy, long iTime) {
                set(ix, iy, iTime);
            }
            public void set(float ix, float iy, long iTime) {
                x = ix; y = iy; time = iTime;
            }
            float getX() { return x; }
            float getY() { return y; }
            long getEventTime() { return time; }
            
            // src を元に、dist に指定した距離で指定時間内にタッチしていること。
            /**
             * Box test on each axis plus a time window; values equal to the limit still count as
             * near.
             */
            boolean isNear(EventRrcord src, float dist, long nearTime ) {
                // Every bound is inclusive. With dist 10, offsets of 10 on x and y still count as
                // near, while 10.5 does not.
                if(Math.abs(src.getX() - getX()) > dist)
                    return false;
                else if(Math.abs(src.getY() - getY()) > dist)
                    return false;
                else if(Math.abs(src.getEventTime() - getEventTime()) > nearTime)
                    return false;
                /* 距離・時間ともに近いので、近いと判断する。 */
                return true;
            }
        }
        /**
         * Three slots that start as null entries.
         */
        private EventRrcord[] aEventRrcord = new EventRrcord[3];
        private volatile int mnMotionEventCount = 0;


        // モード
        final int MODE_NONE = 0;
        final int MODE_SINGLE = 1;
        final int MODE_DOUBLE = 2;
        int          mnMode = MODE_NONE;

        // Zoom Parameters
        int          mnZoom;
        Rect                  mrcZoomRect;
        Rect                  mrcClipRect;

        // Rectに対する表示座標領域
        RectF              mrcCoordinate;
        
        // Drag領域
        int          mnZoomDrag;
        float mdZoomDragX;
        float mdZoomDragY;

        // ピント合焦サイン
        boolean mIsClear;
        
        int errCount;

        MyMathVector baseVector = new MyMathVector();
        int    first = 0;
        int    second = 1;
        float speedX = 0;
        float speedY = 0;
        
        private SurfaceHolder mSurfaceHolder;

        public LivePreviewSurface(Context context) {
            super(context);
            mSurfaceHolder = getHolder();
            getHolder().addCallback(this);
            // Requests 32-bit RGBA pixels for the surface.
            getHolder().setFormat(PixelFormat.RGBA_8888);

            // The context must implement PictureViewSlideViewI, or this cast throws.
            this.mListener = (PictureViewSlideView.PictureViewSlideViewI)context;
            
            mBitmap = null;
            mFocusInfoData = null;

            // -1 means no zoom level has been set yet. Rectangles stay null until then.
            this.mnZoom = -1;
            this.mrcZoomRect = null;
            this.mrcClipRect = null;
            this.mrcCoordinate = null;
            this.mnZoomDrag = PREVIEW_ZOOM_DRAG_NO;
            this.mdZoomDragX = 0.0f;
            this.mdZoomDragY = 0.0f;

            this.mIsClear = false;
            this.errCount = 0;
        }
        
        @Override
        public void run() {
            // mfThreadLoop is volatile so the worker sees the false written by surfaceDestroyed on
            // another thread. Each wake-up runs exactly one decode followed by one draw, always in
            // that order.
            while (mfThreadLoop) {
                mKey.WaitEvent();
                doDecode();
                doDraw();
            }
        }
        
        void updateLivePreview() {
            mKey.SetEvent();
        }

        @Override
        public void surfaceChanged(
                SurfaceHolder holder,
                int format,
                int width,
                int height) {
            // The border always matches the current surface size and is redrawn at once.
            mBorderRect = new RectF(0,0,width,height);
            doDraw();
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // The flag is set before start() so run() never reads the unset Boolean or a false
            // left over from the previous surface.
            mfThreadLoop = true;
            mMainThread = new Thread(this);
            mMainThread.start();
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Clear the loop flag before waking the worker. If the worker woke with the flag still
            // true, run() would decode, draw and block in WaitEvent again, and the join() below
            // would never return.
            mfThreadLoop = false;
            updateLivePreview();
            try {
                // Blocks until the worker finishes its current doDecode/doDraw pass and leaves
                // run(), so nothing is still drawing from the bitmap recycled below.
                mMainThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mMainThread = null;
            if( mLvBitmap != null ){
                // Recycling happens only after the join, under the bitmap's own monitor. mBitmap
                // is dropped at the same moment, so neither field is left referring to a recycled
                // bitmap.
                synchronized (mLvBitmap) {
                    mLvBitmap.recycle();
                    mLvBitmap = null;
                    mBitmap = null;
                }
            }
            mLvPixels = null;
        }

        void old_setEOSLiveViewData(EOSData.EOSLiveViewData efvData)
        {
            Bitmap liveBitmap = efvData.getLiveViewImage();
            EOSData.EOSFocusInfoData liveFocus = efvData.getFocusInfo();
            int nZoom = efvData.getZoom();
            Rect rcZoom = efvData.getZoomRect();
            EOSData.EOSSize eosSize = efvData.getCoordinateSystem();
            Rect rcClip = efvData.getClipRect();
            RectF rcCoordinate  = new RectF(0, 0, eosSize.getWidth(), eosSize.getHeight());

            if (liveBitmap != null) {
                int width = liveBitmap.getWidth();
                int height = liveBitmap.getHeight();

                if (mLvBitmap != null &&
                        (mLvBitmap.getWidth() != width || mLvBitmap.getHeight() != height)) {
                    // Recycling is done while holding the old bitmap's monitor, the same one
                    // doDraw holds while drawing mBitmap, so a recycled bitmap is never drawn.
                    // mBitmap is cleared with it because it may point to the same object.
                    synchronized(mLvBitmap) {
                        mLvBitmap.recycle();
                        mLvBitmap = null;
                        mBitmap = null;
                    }
                }
                if (mLvBitmap == null) {
                    mLvBitmap = Bitmap.createBitmap(width, height,
                            Bitmap.Config.ARGB_8888);
                }
                // ARGB_8888 stores one int per pixel, so the array needs exactly width*height
                // entries. For example 960x640 needs 614400.
                if (mLvPixels == null ||
                        (mLvPixels != null && mLvPixels.length != width*height)) {
                    mLvPixels = new int[width * height];
                }

                if (mLvBitmap != null && mLvPixels != null) {
                    IntBuffer buf = IntBuffer.wrap(mLvPixels);
                    synchronized(liveBitmap) {
                        liveBitmap.copyPixelsToBuffer(buf);
                    }
                    // copyPixelsToBuffer leaves the position at the end of the pixel data. Without
                    // this rewind copyPixelsFromBuffer would start reading there and find no
                    // pixels left.
                    buf.position(0);
                    synchronized(mLvBitmap) {
                        mLvBitmap.copyPixelsFromBuffer(buf);
                    }
                }
                // The frame's zoom, clip and focus data are published only together with a usable
                // bitmap. A frame with no image leaves the previous frame's state in place.
                if (mLvBitmap != null) {
                    mBitmap = mLvBitmap;
                    mrcCoordinate = rcCoordinate;
                    mFocusInfoData = liveFocus;
                    mnZoom = nZoom;
                    mrcZoomRect = rcZoom;
                    mrcClipRect = rcClip;
                }
            }

        }
        void doDecode()
        {
            // The lock covers only the hand-off. Taking the frame and clearing the slot together
            // means each frame is decoded once, and decoding runs outside the lock so
            // setLivePreview's tryLock rarely fails.
            mLvDataLock.lock();
            EOSData.EOSLiveViewData doEOSLiveViewData = mEOSLiveViewData;
            mEOSLiveViewData = null;
            mLvDataLock.unlock();
            if (doEOSLiveViewData != null) {
                mFramerate.count();
                old_setEOSLiveViewData(doEOSLiveViewData);
            }
        }
        void setLivePreview(EOSData.EOSLiveViewData efvData)
        {
            // tryLock never waits: if doDecode holds the lock, this frame is dropped instead of
            // blocking the caller. Otherwise it replaces any frame not yet decoded, so only the
            // newest one is drawn.
            if (mLvDataLock.tryLock()) {
                mEOSLiveViewData = efvData;
                mLvDataLock.unlock();
                updateLivePreview();
            }
        }

        void setFoucsPathColor(Paint paint, int nColor)
        {
            // Codes outside 0 to 8 leave the paint colour as it was. The aPath array has exactly
            // nine entries so that each index is a valid code here.
            switch (nColor) {
                case PATH_SHADOW_BLACK:
                    paint.setColor(Color.BLACK);
                    break;
                case PATH_SHADOW_DARKGRAY:
                    paint.setColor(Color.DKGRAY);
                    break;
                case PATH_SHADOW_GRAY:
                    paint.setColor(Color.GRAY);
                    break;
                case PATH_WHITE:
                    paint.setColor(Color.WHITE);
                    break;
                case PATH_GRAY:
                    paint.setColor(Color.GRAY);
                    break;
                case PATH_DARK_GRAY:
                    paint.setColor(Color.DKGRAY);
                    break;
                case PATH_BLUE:
                    paint.setColor(Color.rgb(65, 148, 232));
                    break;
                case PATH_GREEN:
                    paint.setColor(Color.GREEN);
                    break;
                case PATH_ORANGE:
                    paint.setColor(Color.rgb(255, 128, 40));
                    break;
            }
        }

        void drawFaceFocusRect(Path path, RectF rect)
        {
            // Each corner leg is a third of the side. A 90x60 rect gets legs of 30 and 20, leaving
            // the middle third of each side open.
            float spaceWi = rect.width() / 3;
            float spaceHi = rect.height() / 3;

            path.moveTo(rect.left, rect.top + spaceHi);
            path.lineTo(rect.left, rect.top);
            path.lineTo(rect.left + spaceWi, rect.top);

            path.moveTo(rect.right - spaceWi, rect.top);
            path.lineTo(rect.right, rect.top);
            path.lineTo(rect.right, rect.top + spaceHi);

            path.moveTo(rect.right, rect.bottom - spaceHi);
            path.lineTo(rect.right, rect.bottom);
            path.lineTo(rect.right - spaceWi, rect.bottom);

            path.moveTo(rect.left + spaceWi, rect.bottom);
            path.lineTo(rect.left, rect.bottom);
            path.lineTo(rect.left, rect.bottom - spaceHi);
        }

        void drawTrackingFocusRect(Canvas canvas, RectF rect, Paint paint, Matrix matrix,  int nLineCol, int nShadowCol)
        {
            Path path = new Path();
            // The brackets are built 2 bitmap pixels outside the point's rect. The rect is shrunk
            // back afterwards because it belongs to the caller.
            rect.inset(-2, -2);
            drawFaceFocusRect(path, rect);
            rect.inset(2, 2);
            // This uses matrix, not the drag-shifted matrix, so these brackets line up with the
            // other overlays. They are drawn straight away and are not added to aPath.
            path.transform(matrix);

            paint.setStyle(Paint.Style.STROKE);

            // Three passes: shadow colour shifted 1dp, then line colour in place at the same 4dp
            // width, then a 0.25dp black outline. The paint keeps the 0.25dp width afterwards.
            setFoucsPathColor(paint, nShadowCol);
            path.offset(MyUtilLib.scrDPI(1.0f), MyUtilLib.scrDPI(1.0f));
            paint.setStrokeWidth(MyUtilLib.scrDPI(4.0f));
            canvas.drawPath(path, paint);
            path.offset(-MyUtilLib.scrDPI(1.0f), -MyUtilLib.scrDPI(1.0f));

            setFoucsPathColor(paint, nLineCol);
            canvas.drawPath(path, paint);

            paint.setColor(Color.BLACK);
            paint.setStrokeWidth(MyUtilLib.scrDPI(0.25f));
            canvas.drawPath(path, paint);


        }

        public void startLivePreviewUpdate()
        {
            mIsClear = false;
            updateLivePreview();
        }

        public void stopLivePreviewUpdate()
        {
            mIsClear = true;
            updateLivePreview();
        }

        private void doDraw()
        {
            if (mPreDistStatus != 4 && mPreDistStatus != 6) {
            }

            boolean fReleaseNow;
            // The flag is read once so the image and the message below agree within one frame even
            // if it changes mid-draw.
            if (mfReleaseButtonPushed) { // Release Now!!!!!!
                fReleaseNow = true;
            } else {
                fReleaseNow = false;
            }
            Canvas canvas = null;
            try {
                canvas = mSurfaceHolder.lockCanvas();
                if (canvas != null) {
                    Paint paint = new Paint();
                    paint.setAntiAlias(true);
                    canvas.drawColor(m_nCol4ImageBack);

                    // Live Preview Image ///////////////////////////////////////////
                    do {  // (dummy for break)
                        // do/while(false) lets the missing-camera check break out while the
                        // background is still posted by the finally block.
                        if (mnDispLivePreview == DISP_ON) {
                            if (mBitmap != null) {
                                if (EOSCore.getInstance().getConnectedCamera() == null) break;
                                // After stopLivePreviewUpdate sets mIsClear, frames show only the
                                // background colour.
                                if (!mIsClear) {
                                    try {
                                        EOSProperty evfAfModeProperty = EOSCore.getInstance().getConnectedCamera().getEvfAfMode();
                                        int nEvfAfModeProperty = 0;
                                        if (evfAfModeProperty != null && evfAfModeProperty.getData() != null) {
                                            nEvfAfModeProperty = (Integer) evfAfModeProperty.getData();
                                        }
                                        EOSProperty afModeProperty = EOSCore.getInstance().getConnectedCamera().getAFMode();
                                        int nAfModeProperty = 0;
                                        if (afModeProperty != null && afModeProperty.getData() != null) {
                                            nAfModeProperty = (Integer) afModeProperty.getData();
                                        }
                                        EOSProperty aspectModeProperty = EOSCore.getInstance().getConnectedCamera().getAspect();
                                        // A missing aspect value falls back to 7, so the 16:9 mask
                                        // is drawn by default. Missing AF values fall back to 0.
                                        int nAspectModeProperty = 7;
                                        if (aspectModeProperty != null && aspectModeProperty.getData() != null) {
                                            nAspectModeProperty = (Integer) aspectModeProperty.getData();
                                        }

                                        //////////////////////////////////////////////////////////////////
                                        // Position of liveView and FoucsPath
                                        Matrix matrix = new Matrix();
                                        RectF rcSrcBitmap = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
                                        // For 90 and 270 degrees the source size is swapped so the
                                        // fit scale uses the rotated image. Example: a 640x480
                                        // bitmap in a 480x640 border scales by 1, not 0.75.
                                        if (mLivePreviewAngle == 90 || mLivePreviewAngle == 270) {
                                            rcSrcBitmap.set(0, 0, mBitmap.getHeight(), mBitmap.getWidth());
                                        }
                                        matrix.setRectToRect(rcSrcBitmap, mBorderRect, Matrix.ScaleToFit.CENTER);
                                        // The rotation is about the origin and moves the image
                                        // off-centre. The next lines take the rotated bounds'
                                        // centre to the origin, then to the border centre. In the
                                        // 90-degree example the bounds are x -480..0, y 0..640,
                                        // centre (-240,320), which ends up at (240,320).
                                        matrix.postRotate(mLivePreviewAngle + mDrawAngleAdd);
                                        RectF rcc = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
                                        matrix.mapRect(rcc);
                                        matrix.postTranslate(-rcc.centerX(), -rcc.centerY());
                                        matrix.postTranslate(mBorderRect.width() / 2, mBorderRect.height() / 2);
                                        // Everything after this point is built in unrotated bitmap
                                        // pixels and mapped by matrix, so the size is reset to the
                                        // bitmap's own width and height.
                                        rcSrcBitmap.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
                                        mrcDrawImage.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
                                        matrix.mapRect(mrcDrawImage);
                                        // Only the image follows the zoom drag offset. Overlays
                                        // use matrix and stay fixed while the image is dragged.
                                        Matrix matrixBitmap = new Matrix(matrix);
                                        if (mnZoomDrag != PREVIEW_ZOOM_DRAG_NO) {
                                            matrixBitmap.postTranslate(mdZoomDragX, mdZoomDragY);
                                        }

                                        if (fReleaseNow) { // Release Now!!!!!!
                                            Path path = new Path();
                                            RectF rc = new RectF(0, 0, rcSrcBitmap.width(), rcSrcBitmap.height());
                                            path.addRect(rc, Path.Direction.CW);
                                            path.transform(matrix);
                                            paint.setColor(Color.BLACK);
                                            paint.setStyle(Paint.Style.FILL);
                                            canvas.drawPath(path, paint);
                                        } else {
                                            // Holds the same monitor that decoding holds while
                                            // recycling or refilling this bitmap.
                                            synchronized (mBitmap) {
                                                canvas.drawBitmap(mBitmap, matrixBitmap, null);
                                            }

                                            Path[] aPath = new Path[PATH_MAX];
                                            for (int i = 0; i < aPath.length; i++) {
                                                aPath[i] = new Path();
                                            }
                                            if (mnZoom == 1) { // Fit
                                                if (mrcZoomRect != null && mrcClipRect != null
                                                        && isEnableZoom()) {
                                                    RectF rectF = new RectF(mrcZoomRect);
                                                    rectF.offset(-mrcClipRect.left, -mrcClipRect.top);
                                                    // Converts the zoom rect from camera coordinates to
                                                    // bitmap pixels: subtract the clip origin, then
                                                    // scale by bitmap size over clip size. Example: with
                                                    // clip 6000 wide and bitmap 960 wide the factor is
                                                    // 0.16, so left 3000 becomes 480.
                                                    rectF.left = rcSrcBitmap.left + rectF.left * rcSrcBitmap.width() / mrcClipRect.width();
                                                    rectF.top = rcSrcBitmap.top + rectF.top * rcSrcBitmap.height() / mrcClipRect.height();
                                                    rectF.right = rcSrcBitmap.left + rectF.right * rcSrcBitmap.width() / mrcClipRect.width();
                                                    rectF.bottom = rcSrcBitmap.top + rectF.bottom * rcSrcBitmap.height() / mrcClipRect.height();
                                                    aPath[PATH_WHITE].addRect(rectF, Path.Direction.CW);
                                                    // The shadow copy sits half a bitmap pixel lower
                                                    // right, in path 0 (black) under path 3 (white).
                                                    rectF.offset(0.5f, 0.5f);
                                                    aPath[PATH_SHADOW_BLACK].addRect(rectF, Path.Direction.CW);
                                                }
                                            }
                                            boolean fDisableDraw = false;
                                            // No focus points are drawn while the AF mode value is
                                            // 3, or while the EVF AF value is 0 and the view is
                                            // zoomed in.
                                            if (((nEvfAfModeProperty == 0) && (mnZoom != 1)) || nAfModeProperty == 3) {
                                                fDisableDraw = true;
                                            }

                                            if (mFocusInfoData != null && !fDisableDraw) {
                                                for (int i = 0; i < mFocusInfoData.getFocusPoint().size(); i++) {
                                                    EOSData.EOSFocusInfoData.EOSFocusPointData focusPoint = mFocusInfoData.getFocusPoint().get(i);
                                                    if (focusPoint.mValid == 1) {
                                                        int nLineColor;
                                                        int nShadowColor;
                                                        // The low nibble of mJustFocus picks the line and
                                                        // shadow colours. Any value other than 1 to 4 falls
                                                        // back to the selection state. The high nibble at
                                                        // 369 picks the shape.
                                                        if ((focusPoint.mJustFocus & 0xf) == 1) {
                                                            nLineColor = PATH_GREEN;
                                                            nShadowColor = PATH_SHADOW_GRAY;
                                                        } else if ((focusPoint.mJustFocus & 0xf) == 2) {
                                                            nLineColor = PATH_ORANGE;
                                                            nShadowColor = PATH_SHADOW_GRAY;
                                                        } else if ((focusPoint.mJustFocus & 0xf) == 3) {
                                                            nLineColor = PATH_GRAY;
                                                            nShadowColor = PATH_SHADOW_DARKGRAY;
                                                        } else if ((focusPoint.mJustFocus & 0xf) == 4) {
                                                            nLineColor = PATH_BLUE;
                                                            nShadowColor = PATH_SHADOW_GRAY;
                                                        } else    {
                                                            if (focusPoint.mSelected == 1) {
                                                                nLineColor = PATH_WHITE;
                                                                nShadowColor = PATH_SHADOW_GRAY;
                                                            } else        {
                                                                nLineColor = PATH_DARK_GRAY;
                                                                nShadowColor = PATH_WHITE;
                                                            }
                                                        }
                                                        Path pathLine = aPath[nLineColor];
                                                        Path pathShdw = aPath[nShadowColor];
                                                        RectF rectF = new RectF(focusPoint.mRect);
                                                        if (((mnZoom == 5) || (mnZoom == 10)) && (mrcClipRect != null)) {
                                                            int n = 1;
                                                            if (mnZoom == 10)    n = 2;
                                                            rectF.offset(-mrcClipRect.left, -mrcClipRect.top);
                                                            // At zoom 5 the divisor is the zoom rect size, and
                                                            // at zoom 10 it is twice that. Example: zoom rect
                                                            // 1200 wide, bitmap 960, zoom 10: the factor is
                                                            // 960/2400 = 0.4.
                                                            rectF.left = rcSrcBitmap.left + (rectF.left * rcSrcBitmap.width()) / (mrcZoomRect.width() * n);
                                                            rectF.top = rcSrcBitmap.top + (rectF.top * rcSrcBitmap.height()) / (mrcZoomRect.height() * n);
                                                            rectF.right = rcSrcBitmap.left + (rectF.right * rcSrcBitmap.width()) / (mrcZoomRect.width() * n);
                                                            rectF.bottom = rcSrcBitmap.top + (rectF.bottom * rcSrcBitmap.height()) / (mrcZoomRect.height() * n);
                                                        } else if ((mnZoom == 1) && (mrcClipRect != null)) {
                                                            rectF.offset(-mrcClipRect.left, -mrcClipRect.top);
                                                            rectF.left = rcSrcBitmap.left + (rectF.left * rcSrcBitmap.width()) / (mrcClipRect.width());
                                                            rectF.top = rcSrcBitmap.top + (rectF.top * rcSrcBitmap.height()) / (mrcClipRect.height());
                                                            rectF.right = rcSrcBitmap.left + (rectF.right * rcSrcBitmap.width()) / (mrcClipRect.width());
                                                            rectF.bottom = rcSrcBitmap.top + (rectF.bottom * rcSrcBitmap.height()) / (mrcClipRect.height());
                                                        }
                                                        if ((focusPoint.mJustFocus & 0xf0) == 32) {
                                                            drawFaceFocusRect(pathLine, rectF);
                                                            rectF.offset(0.5f, 0.5f);
                                                            drawFaceFocusRect(pathShdw, rectF);
                                                        } else if ((focusPoint.mJustFocus & 0xf0) == 48) {
                                                            drawTrackingFocusRect(canvas, rectF, paint, matrix, nLineColor, nShadowColor);
                                                        } else if (focusPoint.mSelected == 1) {
                                                            pathLine.addRect(rectF, Path.Direction.CW);
                                                            rectF.offset(0.5f, 0.5f);
                                                            pathShdw.addRect(rectF, Path.Direction.CW);
                                                        }
                                                    }
                                                }
                                            }
                                            Path focusPath = new Path();
                                            // Paths are stroked in index order 0 to 8. Every
                                            // shadow index chosen below (0 to 3) is lower than its
                                            // line index (3 to 8), so shadows always end up under
                                            // their lines. The index is also the colour code
                                            // passed to setFoucsPathColor.
                                            for (int i = 0; i < aPath.length; i++) {
                                                if (aPath[i].isEmpty()) { // Empty
                                                } else {
                                                    focusPath.reset();
                                                    focusPath.addPath(aPath[i], matrix);
                                                    setFoucsPathColor(paint, i);
                                                    paint.setStyle(Paint.Style.STROKE);
                                                    paint.setStrokeWidth(2);
                                                    canvas.drawPath(focusPath, paint);
                                                }
                                            }
                                            ////////////////////////////////////////////////////////////////////////
                                            // Aspect ratio mask
                                            float dw = rcSrcBitmap.width();
                                            float dh = rcSrcBitmap.height();
                                            // The mask is drawn only at fit zoom and when the
                                            // release button mode is not 2.
                                            if (mReleaseButton.getButtonMode() != CaptureReleaseButton.Button_Movie &&
                                                    mnZoom == 1 && nAspectModeProperty != 0) {
                                                // Example for a 960x640 bitmap: code 1 gives dw 640
                                                // (bars 160 wide), code 2 gives dw 853.3 (bars
                                                // 53.3), code 7 gives dh 540 (bars 50). Other codes,
                                                // or a ratio wider than the bitmap, leave the size
                                                // unchanged and no mask is drawn.
                                                switch (nAspectModeProperty) {
                                                    case 1:
                                                        dw = dh;
                                                        break;
                                                    case 2:
                                                        dw = (4 * dh) / 3f;
                                                        break;
                                                    case 7:
                                                        dh = (9 * dw) / 16f;
                                                        break;
                                                }
                                                if ((dw < rcSrcBitmap.width()) || (dh < rcSrcBitmap.height())) {
                                                    RectF rc0 = new RectF(0, 0, dw, dh);
                                                    rc0.offset((rcSrcBitmap.width() - dw) / 2f, (rcSrcBitmap.height() - dh) / 2f);
                                                    RectF rc1 = new RectF(rcSrcBitmap);
                                                    RectF rc2 = new RectF(rcSrcBitmap);
                                                    if (dw < rcSrcBitmap.width()) {
                                                        // The kept area grows 1 pixel and each bar reaches 1
                                                        // pixel past the image edge, so no image pixels show
                                                        // through at fractional boundaries after scaling.
                                                        rc0.inset(-1, 0);
                                                        rc1.left -= 1;
                                                        rc1.right = rc0.left;
                                                        rc2.left = rc0.right;
                                                        rc2.right += 1;
                                                    }
                                                    if (dh < rcSrcBitmap.height()) {
                                                        rc0.inset(0, -1);
                                                        rc1.top -= 1;
                                                        rc1.bottom = rc0.top;
                                                        rc2.top = rc0.bottom;
                                                        rc2.bottom += 1;
                                                    }
                                                    Path aspectPath = new Path();
                                                    Path pathBase = new Path();
                                                    pathBase.addRect(rc1, Path.Direction.CW);
                                                    pathBase.addRect(rc2, Path.Direction.CW);
                                                    aspectPath.addPath(pathBase, matrix);
                                                    paint.setStyle(Paint.Style.FILL);
                                                    paint.setColor(Color.BLACK);
                                                    canvas.drawPath(aspectPath, paint);
                                                    aspectPath.reset();
                                                    pathBase.reset();
                                                    if (dw < rcSrcBitmap.width()) {
                                                        rc0.inset(-0.0f, 0);
                                                        pathBase.moveTo(rc0.left, rc0.top);
                                                        pathBase.lineTo(rc0.left, rc0.bottom);
                                                        pathBase.moveTo(rc0.right, rc0.top);
                                                        pathBase.lineTo(rc0.right, rc0.bottom);
                                                    }
                                                    if (dh < rcSrcBitmap.height()) {
                                                        rc0.inset(0, -0.0f);
                                                        pathBase.moveTo(rc0.left, rc0.top);
                                                        pathBase.lineTo(rc0.right, rc0.top);
                                                        pathBase.moveTo(rc0.left, rc0.bottom);
                                                        pathBase.lineTo(rc0.right, rc0.bottom);
                                                    }
                                                    aspectPath.addPath(pathBase, matrix);
                                                    paint.setColor(Color.rgb(64, 64, 64));
                                                    paint.setStyle(Paint.Style.STROKE);
                                                    paint.setStrokeWidth(2);
                                                    canvas.drawPath(aspectPath, paint);
                                                }
                                            }
                                        }
                                    } catch (OutOfMemoryError e) {
                                        // A frame that runs out of memory is skipped. The canvas
                                        // obtained so far is still posted by the finally block.
                                        System.gc();
                                        e.printStackTrace();
                                    } // try
                                }
                            }
                        }
                    } while (false);

                    if (fReleaseNow) { // Release Now!!!!!!
                        // 文字描画
                        String strReleaseNow = getResources().getString(R.string.msg_release_now);
                        paint.setTextSize(MyUtilLib.scrDPI(18));
                        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
                        float tw = paint.measureText(strReleaseNow);
                        float th = paint.getTextSize();
                        float px = (mBorderRect.width() - tw) / 2f;
                        float py = ((mBorderRect.height() - th) / 2f);
                        paint.setColor(Color.WHITE);
                        paint.setStyle(Paint.Style.FILL);
                        // The baseline is py minus the ascent, so the glyph box's top sits at py
                        // and the text is centred vertically in the border.
                        canvas.drawText(strReleaseNow, px, (fontMetrics.ascent * -1.0f) + py, paint);

                        // フレーム描画
                        RectF rc = new RectF(0, 0, tw, th);
                        px = (mBorderRect.width() - rc.width()) / 2f;
                        py = ((mBorderRect.height() - rc.height()) / 2f);
                        rc.offset(px, py);
                        // The frame is the text box padded by 3dp on each side. The stroke width
                        // is put back to 1 afterwards.
                        rc.inset(-MyUtilLib.scrDPI(3), -MyUtilLib.scrDPI(3));
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setStrokeWidth(2);
                        canvas.drawRect(rc, paint);
                        paint.setStrokeWidth(1);
                    }
                }
            } finally {
                // unlockCanvasAndPost is called only for a canvas that lockCanvas actually
                // returned.
                if ((canvas != null) && (mSurfaceHolder != null)) {
                    mSurfaceHolder.unlockCanvasAndPost(canvas);
                }
            }
        }
        float startX;
        float startY;
        long startTime;

        /**
         * Maps a touch to AF frame coordinates; returns (-1, -1) when the preview is not shown as
         * 1, there is no bitmap or the touch is outside the drawn image, and the posted callbacks
         * skip that value.
         */
        PointF eventToImagePoint(MotionEvent event) {
            PointF retPoint = new PointF(-1.0f, -1.0f);

            if (mnDispLivePreview == DISP_ON
                    && mBitmap != null) {
                // Coordinate conversion from a touch event to the inside of a bitmap
                float xx = (event.getX() - mrcDrawImage.left) / mrcDrawImage.width();
                float yy = (event.getY() - mrcDrawImage.top) / mrcDrawImage.height();
                // Half-open range: a touch exactly on the right or bottom edge of the image is
                // treated as outside.
                if (0.0 <= xx && xx < 1.0) {
                    if (0.0 <= yy && yy < 1.0) {
                        // Supplement display revolution
                        if (mLivePreviewAngle == 90) {
                            // 0.0<=xx<1.0, 0.0<=yy<1.0
                            float tt = xx; xx = yy; yy = tt;
                            // For 90 the axes swap, then y flips: (0.25, 0.75) becomes (0.75,
                            // 0.75).
                            yy = 1.0f - yy;
                        }
                        else if (mLivePreviewAngle == 180) {
                            xx = 1.0f - xx;
                            yy = 1.0f - yy;
                        }
                        else if (mLivePreviewAngle == 270) {
                            // 0.0<=xx<1.0, 0.0<=yy<1.0
                            float tt = xx; xx = yy; yy = tt;
                            // For 270 the axes swap, then x flips: (0.25, 0.75) becomes (0.25,
                            // 0.25).
                            xx = 1.0f - xx;
                        }

                        // Convert to coordinates of the AF frame coordinate system
                        if (mrcZoomRect != null && mrcClipRect != null) {
                            float clipWidth = mrcClipRect.width();
                            float clipHeight = mrcClipRect.height();
                            // At zoom 10 the clip is taken as twice the zoom rect, e.g. a 100 wide
                            // zoom rect maps over 200 units.
                            if (mnZoom == 10) {
                                clipWidth = mrcZoomRect.width() * 2;
                                clipHeight = mrcZoomRect.height() * 2;
                            }
                            xx *= clipWidth;
                            yy *= clipHeight;
                        } else {
                            xx *= mrcCoordinate.width();
                            yy *= mrcCoordinate.height();
                        }

                        // EVF AF mode and AF mode decide whether the point is centered on the zoom frame
                        EOSProperty prop = EOSCore.getInstance().getConnectedCamera().getEvfAfMode();
                        // A missing property or null data counts as mode 0.
                        int afModeEvf = (prop != null && prop.getData() != null) ? (Integer)prop.getData() : 0;
                        prop = EOSCore.getInstance().getConnectedCamera().getAFMode();
                        int afModeMf = (prop != null && prop.getData() != null) ? (Integer)prop.getData() : 0;
                        EOSCamera.EOSCameraType type = EOSCore.getInstance().getConnectedCamera().getTypeOfCamera();
                        // In these modes the touch becomes the top-left corner of a zoom rect
                        // centred on the finger; the NEW_LEO type always keeps the touch point
                        // itself.
                        if ((afModeMf == 3
                                || (afModeEvf != 2
                                    && afModeEvf != 3))
                                && (type != EOSCamera.EOSCameraType.EOS_CAMERA_NEW_LEO)) {
                            if (mrcZoomRect != null) {
                                xx -= mrcZoomRect.width() / 2;
                                yy -= mrcZoomRect.height() / 2;
                            }
                        }

                        if (mrcClipRect != null) {
                            xx += mrcClipRect.left;
                            yy += mrcClipRect.top;
                        }

                        // Clamped into 0 to width-1 and 0 to height-1 so the point never leaves
                        // the coordinate area.
                        xx = Math.max(0.0f, Math.min(mrcCoordinate.width() - 1, xx));
                        yy = Math.max(0.0f, Math.min(mrcCoordinate.height() - 1, yy));

                        retPoint.set(xx, yy);
                    }
                }
            }
            return retPoint;
        }

        /**
         * Tap and drag state machine held in mnMotionEventCount: 0 idle, 1 finger down, 2
         * single-tap candidate, 3 double tap, 6 finished zoom drag; 4 and 5 only reset to 0.
         */
        void checkClickEvent(MotionEvent event) {
            if (mnDispLivePreview != DISP_OFF
                    && mBitmap != null) {

                // クリック座標の取得
                PointF eventPoint = eventToImagePoint(event);

                // 状態遷移によるクリック判定
                int nAction = event.getAction() & MotionEvent.ACTION_MASK;
                if (nAction == MotionEvent.ACTION_DOWN) {
                    if (mnMotionEventCount == 0) {
                        aEventRrcord[0] = new EventRrcord(event.getX(), event.getY(), event.getEventTime());
                        mnMotionEventCount = 1;
                    } else if (mnMotionEventCount == 2) {
                        aEventRrcord[2] = new EventRrcord(event.getX(), event.getY(), event.getEventTime());
                        // The second tap may land up to scrDPI(36) from the first release and
                        // within 300 ms; looser than the 8 dp first-tap limit.
                        if (aEventRrcord[2].isNear(aEventRrcord[1], MyUtilLib.scrDPI(36), 300)) {
                            mnMotionEventCount = 3;
                        } else {
                            mnMotionEventCount = 0;
                        }
                    } else {
                        mnMotionEventCount = 0;
                    }
                } else if (nAction == MotionEvent.ACTION_UP) {
                    if (mnZoom == 1) {
                        if (mnMotionEventCount == 1) {
                            aEventRrcord[1] = new EventRrcord(event.getX(), event.getY(), event.getEventTime());
                            if (aEventRrcord[1].isNear(aEventRrcord[0], MyUtilLib.scrDPI(8), 300)) {
                                mnMotionEventCount = 2;
                            } else {
                                mnMotionEventCount = 0;
                            }
                        }
                    } else {
                        // 指の移動判定
                        aEventRrcord[1] = new EventRrcord(event.getX(), event.getY(), event.getEventTime());
                        if (aEventRrcord[1].isNear(aEventRrcord[0], MyUtilLib.scrDPI(8), 300)) {
                            mnMotionEventCount = 2;
                        } else {
                            // A release that moved too far only counts as a drag when an axis was
                            // locked during ACTION_MOVE and the touch began with a recorded down.
                            if (mnZoomDrag != PREVIEW_ZOOM_DRAG_NO && mnMotionEventCount == 1) {
                                eventPoint.set(0.0f, 0.0f);
                                mnMotionEventCount = 0;

                                if(mrcZoomRect != null && mrcCoordinate != null) {
                                    float moveX = 0.0f;
                                    float moveY = 0.0f;
                                    // Rotates the screen drag back into camera orientation; an
                                    // angle other than 0, 90, 180 or 270 leaves both moves at
                                    // zero.
                                    switch (mLivePreviewAngle) {
                                        case 0:
                                            moveX = mdZoomDragX;
                                            moveY = mdZoomDragY;
                                            break;
                                        case 90:
                                            moveX = mdZoomDragY;
                                            moveY = -(mdZoomDragX);
                                            break;
                                        case 180:
                                            moveX = -(mdZoomDragX);
                                            moveY = -(mdZoomDragY);
                                            break;
                                        case 270:
                                            moveX = -(mdZoomDragY);
                                            moveY = mdZoomDragX;
                                            break;
                                    }

                                    // Scale the drag distance to the AF frame coordinate system
                                    float clipWidth = mrcZoomRect.width();
                                    float clipHeight = mrcZoomRect.height();
                                    if (mnZoom == 10) {
                                        clipWidth = mrcZoomRect.width() * 2;
                                        clipHeight = mrcZoomRect.height() * 2;
                                    }
                                    // Angle
                                    if (mLivePreviewAngle == 90 || mLivePreviewAngle == 270) {
                                        float tmp = clipWidth;
                                        clipWidth = clipHeight;
                                        clipHeight = tmp;
                                    }

                                    // Screen pixels to AF units, e.g. a 50 px drag on a 500 px
                                    // wide drawn image with a 200 wide clip moves 20 units.
                                    moveX = moveX * clipWidth / mrcDrawImage.width();
                                    moveY = moveY * clipHeight / mrcDrawImage.height();

                                    // draw move -> AF frame move
                                    moveX = mrcZoomRect.left - moveX;
                                    moveY = mrcZoomRect.top - moveY;

                                    moveX = Math.max(0.0f, Math.min(mrcCoordinate.width() - 1, moveX));
                                    moveY = Math.max(0.0f, Math.min(mrcCoordinate.height() - 1, moveY));

                                    eventPoint.set(moveX, moveY);

                                    mnMotionEventCount = 6;
                                }

                            } else {
                                mnMotionEventCount = 0;
                            }
                        }
                    }
                } else if (nAction == MotionEvent.ACTION_POINTER_DOWN) {
                    mnMotionEventCount = 0;
                } else if (nAction == MotionEvent.ACTION_MOVE) {
                    if (mnZoom != 1 && mnMode == MODE_SINGLE && mrcZoomRect != null && mrcCoordinate != null) {
                        aEventRrcord[1] = new EventRrcord(event.getX(), event.getY(), event.getEventTime());
                        float moveX = aEventRrcord[1].getX() - aEventRrcord[0].getX();
                        float moveY = aEventRrcord[1].getY() - aEventRrcord[0].getY();

                        // スワイプ中はリアルタイムでＡＦエフェクトを動かす
                        if (mnZoomDrag == PREVIEW_ZOOM_DRAG_NO && (Math.abs(moveX) > MyUtilLib.scrDPI(4) || Math.abs(moveY) > MyUtilLib.scrDPI(4))) {
                            // Lock the drag to the dominant axis
                            int nZoomDrag = (Math.abs(moveX) > Math.abs(moveY)) ? PREVIEW_ZOOM_DRAG_HORZ : PREVIEW_ZOOM_DRAG_VERT;
                            mnZoomDrag = nZoomDrag;
                        }

                        if (mnZoomDrag != PREVIEW_ZOOM_DRAG_NO) {
                            if (mnZoomDrag != PREVIEW_ZOOM_DRAG_YES && mnZoomDrag != PREVIEW_ZOOM_DRAG_HORZ)
                                moveX = 0.0f;
                            mdZoomDragX = moveX;
                            if (mnZoomDrag != PREVIEW_ZOOM_DRAG_YES && mnZoomDrag != PREVIEW_ZOOM_DRAG_VERT)
                                moveY = 0.0f;
                            mdZoomDragY = moveY;

                            updateLivePreview();
                        }
                    }
                }

                // This must stay after the ACTION_UP branch, which still reads mnZoomDrag to tell
                // a finished drag from a tap; any non-move event ends the axis lock.
                if (nAction != MotionEvent.ACTION_MOVE) {
                    mnZoomDrag = PREVIEW_ZOOM_DRAG_NO;
                }

                if (mnMotionEventCount == 2) {
                    // A lone tap must wait 300 ms in state 2, because a second down inside that
                    // window moves the state to 3 and this runnable then only resets, so a double
                    // tap never also fires the single-tap notification (kind 1).
                    mHandler.postDelayed(new Runnable() {
                        public void run() {
                            if (mnMotionEventCount == 2) {
                                if (eventPoint.x != -1.0f && eventPoint.y != -1.0f) {
                                    mListener.notify_TouchEvent(1, eventPoint);
                                }
                                mnMotionEventCount = 0;
                            } else {
                                mnMotionEventCount = 0;
                            }
                        }
                    }, 300);
                } else if (mnMotionEventCount == 3) {
                    mHandler.postDelayed(new Runnable() {
                        public void run() {
                            if (eventPoint.x != -1.0f && eventPoint.y != -1.0f) {
                                mListener.notify_TouchEvent(2, eventPoint);
                            }
                        }
                    }, 10);
                    // The state resets at once; the runnable only needs the captured eventPoint.
                    mnMotionEventCount = 0;
                } else if (mnMotionEventCount == 4) {
                    mnMotionEventCount = 0;
                } else if (mnMotionEventCount == 5) {
                    mnMotionEventCount = 0;
                } else if (mnMotionEventCount == 6) {
                    mHandler.postDelayed(new Runnable() {
                        public void run() {
                            if (eventPoint.x != -1.0f && eventPoint.y != -1.0f) {
                                mListener.notify_TouchEvent(3, eventPoint);
                            }
                        }
                    }, 10);
                    mnMotionEventCount = 0;
                    mnMotionEventCount = 0;
                }
            }
        }

        /**
         * checkClickEvent runs before mnMode changes, so on a down it still sees the previous
         * mode; all events are consumed.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    checkClickEvent(event);
                    mnMode = MODE_SINGLE;
                    startX = event.getX();
                    startY = event.getY();
                    startTime = event.getEventTime();
                    speedX = 0;
                    speedY = 0;
                    mDrawAngleAdd = 0f;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    checkClickEvent(event);
                    mnMode = MODE_DOUBLE;
                    // Pointer index taken from the action bits; it is later used as an index into
                    // getX and getY.
                    second = (event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
                    baseVector.set(startX, startY, event.getX(second), event.getY(second));
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_UP:
                    checkClickEvent(event);
                    mnMode = MODE_NONE;
                    if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP) {
                        int nIndex = (event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
                        if (nIndex == first) {
                            first = second;
                            second = -1;
                        }
                        // The other of the first two pointers becomes the new single-finger start.
                        startX = event.getX(nIndex==1?0:1);
                        startY = event.getY(nIndex==1?0:1);
                    }
                    if (mnDispLivePreview == DISP_ON && mBitmap != null) {
                        // A twist beyond 3 either way snaps by one 90 step; 0 - 90 gives -90, and
                        // +360 then %360 gives 270, while 270 + 90 gives 0.
                        mLivePreviewAngle += ((mDrawAngleAdd < -3.0) ? -90 : (mDrawAngleAdd > 3.0) ? 90 : 0);
                        mLivePreviewAngle = (mLivePreviewAngle + 360) % 360;
                    }
                    mDrawAngleAdd = 0f;
                    updateLivePreview();
                    break;
                case MotionEvent.ACTION_MOVE:
                    checkClickEvent(event);
                    if (mnMode == MODE_SINGLE) {
                        float moveX = event.getX() - startX;
                        float moveY = event.getY() - startY;
                        long moveTime = event.getEventTime();
                        // Speed in pixels per millisecond since the previous move event.
                        speedX = moveX / (moveTime - startTime);
                        speedY = moveY / (moveTime - startTime);
                        startTime = moveTime;
                        startX = event.getX();
                        startY = event.getY();
                    } else if (mnMode == MODE_DOUBLE) {
                        // Angle is measured against baseVector as it was set at the second
                        // finger's down.
                        MyMathVector nowVector = new MyMathVector(startX, startY, event.getX(second), event.getY(second));
                        mDrawAngleAdd = nowVector.getAngle(baseVector);
                        updateLivePreview();
                    }
                    break;
            }
            return true;
        }

        int getZoom() {
            return  mnZoom;
        }

        class Framerate {
            int _count=0;
            float _framerate=0;
            long _basetime = System.currentTimeMillis();

            public float getFrameRate() {
                return _framerate;
            }

            public void count() {
                _count++;
                long now = System.currentTimeMillis();
                if ((now - _basetime) >= 1000) {
                    // Frames per second over a window of at least one second, e.g. 45 counts in
                    // 1500 ms give 30.0.
                    _framerate = (float) ( 1000 * _count ) /  (now - _basetime);
                    _basetime = now;
                    _count=0;
                }
            }

            public String bar() {
                String str = "";
                // Picks a spinner character from the frame count modulo 8.
                switch( _count % 8) {
                    case 0:
                        str = "-";
                        break;
                    case 1:
                        str = "\\";
                        break;
                    case 2:
                        str = "|";
                        break;
                    case 3:
                        str = "/";
                        break;
                    case 4:
                        str = "-";
                        break;
                    case 5:
                        str = "\\";
                        break;
                    case 6:
                        str = "-";
                        break;
                    case 7:
                        str = "/";
                        break;
                }
                return str;
            }
        }
    } // end of class LivePreviewSurface

    public class ThumbnailGalleryAdapter extends BaseAdapter
    {
        public int getCount() {
            return mEOSItemList.size();
        }

        public Object getItem(int position) {
            return mEOSItemList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                ImageView imageView = new ImageView(CaptureActivity.this);
                imageView.setLayoutParams(new Gallery.LayoutParams(
                        MyUtilLib.scrDPI(48),
                        MyUtilLib.scrDPI(48)));
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setBackgroundColor(Color.argb(208,0, 0, 0));
                convertView = imageView;
            }

            // An out-of-range position returns the view as is, which on reuse still shows its
            // earlier image.
            if (0 <= position && position < mEOSItemList.size()) {
                EOSItem eosItem = mEOSItemList.get(position);

                // アイテムに対応するサムネイルの取得
                AdditionalItemParameter param = ((TheApp)getApplication()).getItemParam(eosItem);
                Bitmap bmpThumb = param.getThumb();
                // With no cached thumbnail, an item without a path is queued for download unless
                // its support value is 2; one with a path is loaded now and cached.
                if (bmpThumb == null) {
                    // あとで画像を更新する
                    if (eosItem.getThumbnailPath() == null) {
                        if (eosItem.getItemSupport() != 2) {
                            addDownloadThumbnailList(eosItem);
                        }
                    } else {
                        bmpThumb = getItemThumbnail(eosItem, null);
                        param.setThumb(bmpThumb);
                    }
                }

                // A fresh 48 dp bitmap is built on every call, even for a reused view.
                Bitmap bmpBack = Bitmap.createBitmap(MyUtilLib.scrDPI(48), MyUtilLib.scrDPI(48), Bitmap.Config.ARGB_8888);
                if (bmpBack != null) {
                    Canvas canvas = new Canvas(bmpBack);
                    canvas.drawColor(Color.argb(0, 0, 0, 0));

                    // The orange border is only drawn for the selected item while mnDispThumbnaile
                    // is 2.
                    if (mnDispThumbnaile == DISP_SELECTED_PICTURE && position == mnSelectItemIndex) {
                        // 選択された画像の場合はボーダーを描画
                        canvas.drawColor(Color.argb( 0, 0, 0, 0));

                        Paint paint = new Paint();
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setStrokeWidth(4.0f);
                        paint.setColor(Color.rgb(255,150,0));
                        Rect rcBack = new Rect(0,0, MyUtilLib.scrDPI(48), MyUtilLib.scrDPI(48));
                        canvas.drawRect(rcBack, paint);
                    }

                    if (bmpThumb != null) {
                        Matrix matrix = new Matrix();
                        RectF rcBack = new RectF(0,0,MyUtilLib.scrDPI(48),MyUtilLib.scrDPI(48));
                        // The 2 px inset keeps the thumbnail inside the 4 px stroke, half of which
                        // lies inside the edge.
                        rcBack.inset(2,2);
                        RectF rcBitmap = new RectF(0, 0, bmpThumb.getWidth(), bmpThumb.getHeight());
                        matrix.setRectToRect(rcBitmap, rcBack, Matrix.ScaleToFit.CENTER);
                        canvas.drawBitmap(bmpThumb, matrix, null);

                        // Icon for the item type
                        Bitmap icon = null;
                        // Patterns match the extension anywhere in the name in any letter case; a
                        // later match overrides an earlier one, so a movie icon wins over the RAW
                        // one.
                        if (eosItem.getItemName().matches(".*\\.[cC][rR]2.*")
                                || eosItem.getImageQuality() == 6618895) {
                            // RAWの場合のアイコン
                            icon = BitmapFactory.decodeResource(getResources(), R.drawable.item_raw);
                        }

                        if (eosItem.getItemName().matches(".*\\.[mM][oO][vV].*"))
                            icon = BitmapFactory.decodeResource( getResources(), R.drawable.item_movie_mov );
                        if (eosItem.getItemName().matches(".*\\.[mM][pP]4.*"))
                            icon = BitmapFactory.decodeResource( getResources(), R.drawable.item_movie_mp4 );
                        if (eosItem.getItemName().matches(".*\\.[aA][vV][iI].*"))
                            icon = BitmapFactory.decodeResource( getResources(), R.drawable.item_movie_avi );

                        if (icon != null) {
                            Paint paint = new Paint();
                            // Icon sits in the bottom-left corner with a 2 px margin.
                            canvas.drawBitmap(icon, 2, MyUtilLib.scrDPI(48) - icon.getHeight() - 2, paint);
                        }
                    }

                    ((ImageView)convertView).setImageBitmap(bmpBack);
                }
            }
            return convertView;
        }
    }

    /**
     * Handles the near/far manual-focus buttons. Each press drives the lens once, holding repeats
     * the drive, and dragging the held button changes the repeat interval.
     */
    class DriveLensButtonTouchListener implements View.OnTouchListener {
        View clickedView = null;
        View balloon = null;

        int defaultViewTop = 0;
        int markDefaultTop = 0;
        int y;
        int actionDownY;

        //Becomes true once the touched button is dragged more than 1/3 of its half height;
        //while false, the touch is treated as a click.
        boolean isMoveEnable = false;

        int drivelensDirection = 0;
        int driveStep = 0;

        static final int LONGCLICK_JUDGE_TIME = 1000;
        static final int MF_DEFAULT_INTERVAL = 500;
        static final int MF_MIN_INTERVAL = 300;
        static final int MF_MAX_INTERVAL = 1200;

        private Thread mKeepSendingCmdThread = null;
        volatile boolean isKeepPressed = true;
        volatile int mMFInterval = MF_DEFAULT_INTERVAL;
        KeepSendingDriveLensCommand keepSendingDriveLensCmndProc = null;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            y = (int) event.getRawY();
            clickedView = v;

            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {
                    defaultViewTop = clickedView.getTop();
                    markDefaultTop = MFIndicatorMark.getTop();
                    actionDownY = y;
                    isMoveEnable = false;
                    balloon = findViewById(relatedBalloon.get(clickedView.getId()));

                    switch (v.getId()) {
                        case R.id.capture_mf_near1_button:
                        case R.id.capture_mf_near2_button:
                        case R.id.capture_mf_near3_button:
                            drivelensDirection = 0x0000;
                            break;
                        case R.id.capture_mf_far1_button:
                        case R.id.capture_mf_far2_button:
                        case R.id.capture_mf_far3_button:
                            drivelensDirection = 0x8000;
                            break;
                        default:
                            break;
                    }

                    switch (v.getId()) {
                        case R.id.capture_mf_near1_button:
                        case R.id.capture_mf_far1_button:
                            driveStep = 1;
                            break;
                        case R.id.capture_mf_near2_button:
                        case R.id.capture_mf_far2_button:
                            driveStep = 2;
                            break;
                        case R.id.capture_mf_near3_button:
                        case R.id.capture_mf_far3_button:
                            driveStep = 3;
                            break;
                        default:
                            break;
                    }

                    // Every press, even a short tap, drives the lens once right away.
                    driveLens(drivelensDirection, driveStep);

                    mMFInterval = MF_DEFAULT_INTERVAL;
                    isKeepPressed = true;
                    if (keepSendingDriveLensCmndProc != null) {
                        mHandler.removeCallbacks(keepSendingDriveLensCmndProc);
                    }
                    keepSendingDriveLensCmndProc = new KeepSendingDriveLensCommand();
                    // A press held past this delay starts repeated lens drives. Any runnable from
                    // an earlier press is removed first so it cannot fire for this one.
                    mHandler.postDelayed(keepSendingDriveLensCmndProc, LONGCLICK_JUDGE_TIME);
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    // Moves that arrive after release are consumed and ignored.
                    if (!isKeepPressed) {
                        return true;
                    }

                    int oldTop = clickedView.getTop();
                    // The button follows the finger's vertical movement but stays within half its
                    // own height of where it started.
                    int currentViweTop = defaultViewTop - (actionDownY - y);
                    int min = defaultViewTop - clickedView.getHeight() / 2;
                    int max = defaultViewTop + clickedView.getHeight() / 2;
                    if (currentViweTop < min) {
                        currentViweTop = min;
                    } else if (max < currentViweTop) {
                        currentViweTop = max;
                    }

                    // The drag threshold is a third of half the button height in integer pixels.
                    // For example, a 90 px button needs more than 15 px.
                    if (Math.abs(actionDownY - y) > clickedView.getHeight() / 2 / 3) {
                        isMoveEnable = true;
                    }

                    if (isMoveEnable && oldTop != currentViweTop) {
                        clickedView.layout(clickedView.getLeft(), currentViweTop, clickedView.getLeft() + clickedView.getWidth(), currentViweTop + clickedView.getHeight());

                        if (MFIndicatorMark.getVisibility() != View.VISIBLE) {
                            MFIndicatorMark.setVisibility(View.VISIBLE);
                        }
                        // The value is positive when the button is dragged upward.
                        updateMFIndicator(defaultViewTop - currentViweTop);

                        //hide balloon
                        if (balloon.getVisibility() == View.VISIBLE) {
                            balloon.setVisibility(View.INVISIBLE);
                        }
                    }
                    break;
                }

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    isKeepPressed = false;

                    if (isMoveEnable) {
                        int translateValue = defaultViewTop - clickedView.getTop();
                        TranslateAnimation animationT = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.ABSOLUTE, translateValue);
                        animationT.setDuration(500);
                        animationT.setAnimationListener(new TranslateAnimation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // The layout is reset to the original top before the animation is
                                // cleared, so the view does not jump when the offset is removed.
                                clickedView.layout(clickedView.getLeft(), defaultViewTop, clickedView.getLeft() + clickedView.getWidth(), defaultViewTop + clickedView.getHeight());
                                clickedView.setEnabled(true);
                                clickedView.setAnimation(null);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });

                        clickedView.startAnimation(animationT);
                        // The view stays disabled while it slides back, so its touch listener gets
                        // no new press until the view is back in place.
                        clickedView.setEnabled(false);
                    }

                    isMoveEnable = false;
                    MFIndicatorMark.setVisibility(View.INVISIBLE);
                    // Puts the mark back at the position saved when the press began.
                    MFIndicatorMark.layout(MFIndicatorMark.getLeft(), markDefaultTop, MFIndicatorMark.getLeft() + MFIndicatorMark.getWidth(), markDefaultTop + MFIndicatorMark.getHeight());

                    findViewById(R.id.capture_mf_arrow_up).setVisibility(View.VISIBLE);
                    findViewById(R.id.capture_mf_arrow_down).setVisibility(View.VISIBLE);

                    if (balloon.getVisibility() == View.VISIBLE) {
                        balloon.setVisibility(View.INVISIBLE);
                    }
                    if (mKeepSendingCmdThread != null) {
                        // Interrupting wakes the sleep, so repeating stops at once instead of
                        // after up to one more interval.
                        mKeepSendingCmdThread.interrupt();
                    }
                    break;
                }
                default:
                    break;
            }

            // Returning false lets the view run its own touch handling as well.
            return false;
        }

        void updateMFIndicator(int ButtonMove) {
            // Scales the button's offset to the indicator's height. For example, with the
            // indicator 200 px tall and the button 100 px tall, a 25 px upward drag moves the mark
            // 50 px.
            int MarkMove = mfCmdIndicatorView.getHeight() * ButtonMove / clickedView.getHeight();
            MFIndicatorMark.layout(MFIndicatorMark.getLeft(), markDefaultTop - MarkMove, MFIndicatorMark.getLeft() + MFIndicatorMark.getWidth(), markDefaultTop - MarkMove + MFIndicatorMark.getHeight());

            int newInterval;
            if (MarkMove > 0) {
                // A drag up by half the indicator height cuts the interval by 200 ms (500 to 300),
                // and a drag down by half adds 700 ms (500 to 1200). So a half-height drag lands
                // exactly on the clamp limits.
                newInterval = 200 * MarkMove / (mfCmdIndicatorView.getHeight() / 2);
            } else if (MarkMove == 0) {
                newInterval = 0;
            } else {
                newInterval = 700 * MarkMove / (mfCmdIndicatorView.getHeight() / 2);
            }
            mMFInterval = MF_DEFAULT_INTERVAL - newInterval;
            mMFInterval = Math.max(mMFInterval, MF_MIN_INTERVAL);
            mMFInterval = Math.min(mMFInterval, MF_MAX_INTERVAL);

            // An arrow is hidden once the interval reaches its limit, showing that dragging
            // further that way changes nothing.
            if (mMFInterval == MF_MIN_INTERVAL) {
                if (findViewById(R.id.capture_mf_arrow_up).getVisibility() != View.INVISIBLE) {
                    findViewById(R.id.capture_mf_arrow_up).setVisibility(View.INVISIBLE);
                }
            } else if (MF_MAX_INTERVAL == mMFInterval) {
                if (findViewById(R.id.capture_mf_arrow_down).getVisibility() != View.INVISIBLE) {
                    findViewById(R.id.capture_mf_arrow_down).setVisibility(View.INVISIBLE);
                }
            } else {
                if (findViewById(R.id.capture_mf_arrow_up).getVisibility() != View.VISIBLE) {
                    findViewById(R.id.capture_mf_arrow_up).setVisibility(View.VISIBLE);
                }
                if (findViewById(R.id.capture_mf_arrow_down).getVisibility() != View.VISIBLE) {
                    findViewById(R.id.capture_mf_arrow_down).setVisibility(View.VISIBLE);
                }
            }
        }

        class KeepSendingDriveLensCommand implements Runnable {
            @Override
            public void run() {
                // The posted runnable is not removed on release, so this check keeps a short tap
                // from starting the repeat after the delay.
                if (isKeepPressed) {
                    MFIndicatorMark.setVisibility(View.VISIBLE);
                    if (!isMoveEnable) {
                        // The balloon appears only on a long press without a drag. Dragging hides
                        // it.
                        balloon.setVisibility(View.VISIBLE);
                    }
                    mKeepSendingCmdThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Runs off the UI thread, so the flags and interval are volatile. The
                            // interval is read on every pass, so dragging changes the repeat rate
                            // while the button is held.
                            while (isKeepPressed) {
                                driveLens(drivelensDirection, driveStep);
                                try {
                                    Thread.sleep(mMFInterval);
                                } catch (InterruptedException e) {
                                    break;
                                }
                            }
                        }
                    });
                    mKeepSendingCmdThread.start();
                }
            }
        }
    }

} // end of class CaptureActivity
