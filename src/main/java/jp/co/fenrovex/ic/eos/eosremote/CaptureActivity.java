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
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicInteger;
import jp.co.fenrovex.ic.camcomapp.share.view.FileterLayout;

/**
 * Capture screen. It receives camera events from the SDK and callbacks from the slide view, the
 * release button and the power zoom setting view.
 */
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
    private static AtomicInteger g_atomIntRCSessionID = new AtomicInteger();    //RCスレッドID生成用
    private static final String MOV_RECORDING_NODISPLAY_KEY = "MovRecordingNodisplay";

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

    public static enum AutoFocusMode {
        AF_MODE_NONE,
        AF_MODE_AUTO_FOCUS
    }
    private AutoFocusMode mCurrentAfMode = AutoFocusMode.AF_MODE_NONE;
    private AutoFocusMode mRequestAfMode = AutoFocusMode.AF_MODE_NONE;
    private EOSCamera.EOSShootType mRequestShootType = EOSCamera.EOSShootType.EOS_SHOOT_TYPE_OFF;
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

    //アプリ実体(プロファイル管理、設定情報、スレッド制御等)
    private TheApp m_app;

    private Handler mHandler;

    PictureViewSlideView mSlideView;			//上部画像選択スライダー
    LivePreviewSurface mLivePreview = null;			//ライブビュー画像表示部
    int mLivePreviewAngle = 0;
    boolean mCanUserSwitchLVOnOff = true;

    Timer countTimer;						//Timer
    long currentTime;
    CaptureReleaseButton mReleaseButton;		//撮影ボタン
    ThumbnailGalleryAdapter mThumbnailGalleryAdapter;	//サムネGallery要のアダプタ
    AudioInfoView mAudioInfoView;

    //以下、アイコン画像読み込みのためのBitmap
    Bitmap mThumbButtonBitmapNormal;
    Bitmap mThumbButtonBitmapPush;
    Bitmap mThumbButtonBitmapNormalOn;
    Bitmap mThumbButtonBitmapPushOn;

    boolean mIsBackground;								//バックグランドへの遷移を記憶する

    private View m_view4NaviMenu;						//ナビゲーションメニューData
    private FileterLayout m_filter4Menu;				//フィルターData
    private boolean m_bLastDispMenuFilter;
    private TextView m_textView4MenuItem_setting;		//設定メニュー項目
    private TextView m_textView4MenuItem_recordingSetting;//記録媒体設定メニュー項目
    private TextView m_textView4MenuItem_qualitySetting;	//画質設定メニュー項目
    private TextView m_textView4MenuItem_rotateLock;		//画像ロックメニュー項目

    Boolean mfDownloadThumbnailThread;					//サムネダウンロードスレッド実行中

    private AlertDialog m_alertDialog;					//モーダルダイアログ

    int mPreDistStatus;

    private Thread mDownloadThumbnailThread;			//サムネイルダウンロードスレッド
    List<EOSItem> mDownloadThumbnailList = new ArrayList<EOSItem>();
    /**
     * Declared volatile so a write from another thread is seen without locking.
     */
    volatile boolean mIsDownloadFinished = false;
    Object cancelObject = new Object();

    boolean mfReleaseButtonPushed;						//シャッターボタンが押された

    boolean mIsDispMovRecordingMsg;						//動画記録中メッセージの表示・非表示
    boolean mIsDispDigitalZoomMsg;						//デジタルズームメッセージの表示・非表示
    boolean mIsLiveViewOffMsg;							//ライブビューOFFメッセージの表示・非表示
    boolean mIsDispZoomLockMsg;							//ズームカメラのVFオートパワーオフメッセージの表示・非表示

    AppMainPreferenceSlideSwitch mMovieModeSw;			//動画モードスイッチ

    int mnPropertySelectorPage;							//表示中のメニュー項目ページ
    PowerZoomSettingView mPzView;						//パワーズーム設定GUI

    //表示・動作設定
    Integer mnBulbMode;
    Integer mnDispInformation;
    Integer mnDispLivePreview;
    Integer mnDispProperty;
    Integer mnDispPropertyType;
    Integer mnDispThumbnaile;
    Integer mnMovieMode;
    Integer mnPreviewAreaSize;
    Integer mnPreviewRotateAngle;
    Integer mnReleaseMode;
    Integer mnRoateLock;

    //非同期タスク
    AsyncReleaseTask mAsyncReleaseTask = null;
    AsyncDownloadRequestTask mAsyncDownloadRequestTask = null;
    AsyncDecodeImageTask mAsyncDecodeImageTask = null;

    List<EOSItem> mEOSItemList = new ArrayList<EOSItem>();
    /**
     * -1 means no item is selected.
     */
    int mnSelectItemIndex = -1;

    boolean mfMFButtonEnable = false;			//MFボタンが表示・非表示を切り替えられるか
    boolean mIsLockMovieSw;

    List<Integer> maPropertySelectorList = new ArrayList<Integer>();	//メニュープロパティIDが格納されたリスト
    Map<Integer, PropertyControl> mPropCtrlMap = new HashMap<Integer, PropertyControl>();

    private boolean m_bTransision2SettingActivity;	//設定画面に遷移したことを示すフラグ

    private boolean m_bResume;						//このActivityに復帰したことを示すフラグ

    private boolean m_bMovieSw;						//動画撮影動作中なら True
    private boolean m_isExecMovieSw;

    private int m_nSaveDispLivePreview;

    private boolean m_bConfigurationChangedNow;	//UIの向き切り替え中
    private int m_nCount4onResume;

    //リソース
    private int m_nCol4ImageBack;
    private int m_nCol4CaptureOptionLayout;
    private int m_nDimen4LVAreaStandard;
    private int m_nDimen4LVAreaWide;


    boolean isRecOK = true;								//動画記録中に動画ボタンを押したか？
    boolean isSupportedMovieMode = false;					//動画モードをサポートしているか？

    //-- SDK restriction の確認用
    boolean mIsUpdateLimitStatus = false; 			//restriction更新中なら True
    boolean mIsSupportedVersion4Pza = false;		//パワーズーム対応バージョンか
    boolean mIsTryingLiveViewOn = false;			//ライブビューON処理中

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
            parent = (FrameLayout) ((FrameLayout) mSlideView.getParent());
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
            parent = (FrameLayout) ((FrameLayout) mReleaseButton.getParent());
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
                nDirect = mnPreviewAreaSize == PREVIEW_STANDERD ? 0 : 1;
                // nButton is 0 for single release and 1 for any other release mode. Later steps
                // may override it with 2 for movie mode or 3 for BULB.
                nButton = ( mnReleaseMode == RELEASE_SINGLE ) ? 0 : 1;
            } else {
                nDirect = 2;
                nButton = ( mnReleaseMode == RELEASE_SINGLE ) ? 0 : 1;
            }
            nMovie = 0;		//0はノーマル

            //動画モード
            if( evf_mode == 2 ){
                nButton = 2;

                //Recボタンの表示切替
                if( isRecordingMovie() ){
                    nMovie = 1;
                }else{
                    nMovie = 0;
                }

            }


            //----------------------------------------------------------------------
            //　BULB撮影中
            //----------------------------------------------------------------------
            if( isBulbing() ){
                if( ( isBulbTimer() ) ||
                        ( mnBulbMode == BULB_2TAP ) ){
                    nButton = 3;		//3はBULB撮影中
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

}
