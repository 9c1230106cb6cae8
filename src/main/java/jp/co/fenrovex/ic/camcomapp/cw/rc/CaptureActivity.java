package jp.co.fenrovex.ic.camcomapp.cw.rc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSEventListener;
import com.fenrovex.eos.EOSItem;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import jp.co.fenrovex.ic.camcomapp.cw.rc.debug.LVFpsLabel;
import jp.co.fenrovex.ic.camcomapp.cw.rc.debug.ZoomValueLabel;
import jp.co.fenrovex.ic.camcomapp.cw.rc.interfaces.ITheApp;
import jp.co.fenrovex.ic.camcomapp.cw.rc.uiparts_capture_setting.ForDC_ParameterSelector;
import jp.co.fenrovex.ic.camcomapp.cw.rc.uiparts_zoom.ForDC_ZoomSlider;
import jp.co.fenrovex.ic.camcomapp.share.view.FileterLayout;

import norverix.c_sharp.CSManualResetEvent;

/**
 * RC画像描画画面.
 */
public abstract class CaptureActivity extends Activity implements EOSEventListener,
PictureViewSlideView.IPictureViewSlideView, CaptureReleaseButton.ICaptureReleaseButton {
    /**
     * -1 marks that no zoom value is held.
     */
    public static final int DEF_ZOOMVALUE_EMPTY = -1;

    /*
     * AF方式
     */
    public enum AutoFocusMode {
        AF_MODE_NONE,       // AF不要状態
        AF_MODE_AUTO_FOCUS, // AF必要
    }

    /*
     * プロパティのViewがどのような状態か.
     */
    static final int    PROPERTY_VIEW_NONE          = 0;        // 無し.
    static final int    PROPERTY_VIEW_TEXTb         = 1;        // TextView.
    static final int    PROPERTY_VIEW_IMAGEb        = 2;        // ImageView.

    /*
     * EOSのプロパティが選択候補が存在するタイプかどうか.
     */
    static final int    PROPERTY_AVAILLIST_NA       = 0;        // 選択候補なし(選択不可).
    static final int    PROPERTY_AVAILLIST_EXIST    = 1;        // 選択候補あり(選択可能).

    /**
     * -1 marks that no valid availList length was obtained. It stays distinct from a real length
     * of 0.
     */
    private static final int    DEF_AVAILLIST_EMPTY = -1;       // availList:length(有効な存在しなかったことを示す値)

    /**
     * AvailableShots and BatteryLevel are tagged G14S1 but appear in both layout arrays.
     */
    static final private DATA4PropCtrl  g_DATA4PropCtrl_AvailableShots = DATA4PropCtrl.setView(
        PropertyTable.e_UILayoutType.G14S1
        , 1034
        , PROPERTY_AVAILLIST_NA
        , PROPERTY_VIEW_TEXTb
        , R.id.capture_property_available_shots_text
        , 0
    );
    static final private DATA4PropCtrl  g_DATA4PropCtrl_BatteryLevel = DATA4PropCtrl.setView(
        PropertyTable.e_UILayoutType.G14S1
        , 8
        , PROPERTY_AVAILLIST_NA
        , PROPERTY_VIEW_IMAGEb
        , R.id.capture_property_battery_level_image
        , 0
    );
    /**
     * This shares property id 16778753 with the 15s1duke strobe entry. Only the 14s1 array uses
     * this one; the two differ in their views, buttons and the value after the second view id
     * (Integer.MIN_VALUE here, 1 there).
     */
    static final private DATA4PropCtrl  g_DATA4PropCtrl_DCStrobe_14s1 = DATA4PropCtrl.setAll(
        PropertyTable.e_UILayoutType.G14S1
        , 16778753
        , PROPERTY_AVAILLIST_EXIST
        , PROPERTY_VIEW_IMAGEb
        , R.id.capture_property_strobe_image
        , 0
        , Integer.MIN_VALUE
        , R.id.cw_rc__capture_property_strobe_button_framelayout
        , 0                                                 // parameterボタン.
        , R.id.cw_rc__capture_property_strobe_image_button  // sliderボタン.
    );
    static final private DATA4PropCtrl  g_DATA4PropCtrl_DCStrobe_15s1duke = DATA4PropCtrl.setAll(
        PropertyTable.e_UILayoutType.G15S1_DUKE
        , 16778753
        , PROPERTY_AVAILLIST_EXIST
        , PROPERTY_VIEW_IMAGEb
        , R.id.capture_property_strobe_image
        , 0
        , 1
        , R.id.capture_property_strobe_button
        , 0                                     // parameterボタン.
        , R.id.capture_property_strobe_button   // sliderボタン.
    );
    static final private DATA4PropCtrl  g_DATA4PropCtrl_AEMode = DATA4PropCtrl.setView(
        PropertyTable.e_UILayoutType.G15S1_DUKE
        , 1024
        , PROPERTY_AVAILLIST_EXIST
        , PROPERTY_VIEW_IMAGEb
        , R.id.cw_rc__capture_property_ae_mode_image
        , 0
    );
    static final private DATA4PropCtrl  g_DATA4PropCtrl_WhiteBalance = DATA4PropCtrl.setView(
        PropertyTable.e_UILayoutType.G15S1_DUKE
        , 262
        , PROPERTY_AVAILLIST_EXIST
        , PROPERTY_VIEW_IMAGEb
        , R.id.cw_rc__capture_property_wb_image
        , 0
    );
    static final private DATA4PropCtrl  g_DATA4PropCtrl_MeteringMode = DATA4PropCtrl.setView(
        PropertyTable.e_UILayoutType.G15S1_DUKE
        , 1027
        , PROPERTY_AVAILLIST_EXIST
        , PROPERTY_VIEW_IMAGEb
        , R.id.cw_rc__capture_property_metering_mode_image
        , 0
    );
    static final private DATA4PropCtrl  g_DATA4PropCtrl_AFMode = DATA4PropCtrl.setView(
        PropertyTable.e_UILayoutType.G15S1_DUKE
        , 1028
        , PROPERTY_AVAILLIST_EXIST
        , PROPERTY_VIEW_IMAGEb
        , R.id.cw_rc__capture_property_af_mode_image
        , 0
    );
    /**
     * The first view id is 0 here, unlike the other image entries. Only the button ids are set.
     */
    static final private DATA4PropCtrl  g_DATA4PropCtrl_Evf_AFMode = DATA4PropCtrl.setAll(
        PropertyTable.e_UILayoutType.G15S1_DUKE
        , 1294
        , PROPERTY_AVAILLIST_EXIST
        , PROPERTY_VIEW_IMAGEb
        , 0
        , 0
        , 1
        , R.id.capture_property_evfafmode_button
        , 0                                             // parameterボタン.
        , R.id.capture_property_evfafmode_button        // sliderボタン.
    );
    /**
     * Same property id (1025) and image view as g_DATA4PropCtrl_DriveMode. The 14s1 array holds
     * this entry, and the 15s1duke array holds DriveMode instead.
     */
    static final private DATA4PropCtrl  g_DATA4PropCtrl_SelfTimer = DATA4PropCtrl.setAll(
        PropertyTable.e_UILayoutType.G14S1
        , 1025
        , PROPERTY_AVAILLIST_EXIST
        , PROPERTY_VIEW_IMAGEb
        , R.id.cw_rc__capture_property_drive_mode_image
        , 0
        , Integer.MIN_VALUE
        , R.id.cw_rc__capture_property_self_timer_button_framelayout
        , 0                                                     // parameterボタン.
        , R.id.cw_rc__capture_property_self_timer_image_button  // sliderボタン.
    );
    static final private DATA4PropCtrl  g_DATA4PropCtrl_DriveMode = DATA4PropCtrl.setAll(
        PropertyTable.e_UILayoutType.G15S1_DUKE
        , 1025
        , PROPERTY_AVAILLIST_EXIST
        , PROPERTY_VIEW_IMAGEb
        , R.id.cw_rc__capture_property_drive_mode_image
        , 0
        , 1
        , R.id.capture_property_drivemode_button
        , 0                                             // parameterボタン.
        , R.id.capture_property_drivemode_button        // sliderボタン.
    );
    static final private DATA4PropCtrl  g_DATA4PropCtrl_ImageQuality = DATA4PropCtrl.setView(
        PropertyTable.e_UILayoutType.G15S1_DUKE
        , 256
        , PROPERTY_AVAILLIST_EXIST
        , PROPERTY_VIEW_IMAGEb
        , R.id.cw_rc__capture_property_imageq_quality_layout
        , 0
    );

    static final private DATA4PropCtrl  g_DATA4PropCtrl_Tv = DATA4PropCtrl.setAll(
        PropertyTable.e_UILayoutType.G15S1_DUKE
        , 1030
        , PROPERTY_AVAILLIST_EXIST
        , PROPERTY_VIEW_TEXTb
        , R.id.cw_rc__capture_property_tv_text
        , 0
        , 0
        , R.id.capture_property_tv_button_framelayout
        , R.id.capture_property_tv_button   // parameterボタン.
        , 0
    );
    static final private DATA4PropCtrl  g_DATA4PropCtrl_Av = DATA4PropCtrl.setAll(
        PropertyTable.e_UILayoutType.G15S1_DUKE
        , 1029
        , PROPERTY_AVAILLIST_EXIST
        , PROPERTY_VIEW_TEXTb
        , R.id.cw_rc__capture_property_av_text
        , 0
        , 0
        , R.id.capture_property_av_button_framelayout
        , R.id.capture_property_av_button   // parameterボタン.
        , 0
    );
    static final private DATA4PropCtrl  g_DATA4PropCtrl_ExposureCompensation = DATA4PropCtrl.setAll(
        PropertyTable.e_UILayoutType.G15S1_DUKE
        , 1031
        , PROPERTY_AVAILLIST_EXIST
        , PROPERTY_VIEW_TEXTb
        , R.id.cw_rc__capture_property_exp_text
        , R.id.cw_rc__capture_property_exp_image
        , 0
        , R.id.capture_property_exp_button_framelayout
        , R.id.capture_property_exp_button  // parameterボタン.
        , 0
    );
    static final private DATA4PropCtrl  g_DATA4PropCtrl_ISOSpeed = DATA4PropCtrl.setAll(
        PropertyTable.e_UILayoutType.G15S1_DUKE
        , 1026
        , PROPERTY_AVAILLIST_EXIST
        , PROPERTY_VIEW_TEXTb
        , R.id.cw_rc__capture_property_iso_text
        , R.id.cw_rc__capture_property_iso_image
        , 0
        , R.id.capture_property_iso_button_framelayout
        , R.id.capture_property_iso_button  // parameterボタン.
        , 0
    );
    /**
     * Built with setBase, so no view or button ids are given. It is listed in both layout arrays.
     */
    static final private DATA4PropCtrl  g_DATA4PropCtrl_DCZoom = DATA4PropCtrl.setBase(
        PropertyTable.e_UILayoutType.G14S1
        , 16778752
        , PROPERTY_AVAILLIST_EXIST
    );

    /*
     * 各レイアウト種別に対応するプロパティの設定値のリスト
     */
    private static final DATA4PropCtrl[]    g_arrDATA4PropCtrl__14s1 = {
        g_DATA4PropCtrl_AvailableShots
        , g_DATA4PropCtrl_BatteryLevel
        , g_DATA4PropCtrl_DCStrobe_14s1
        , g_DATA4PropCtrl_SelfTimer
        , g_DATA4PropCtrl_DCZoom
    };
    /**
     * This holds fifteen entries against five for 14s1. Entries shared with that array are the
     * same objects, not copies.
     */
    private static final DATA4PropCtrl[]    g_arrDATA4PropCtrl__15s1duke = {
        g_DATA4PropCtrl_AvailableShots
        , g_DATA4PropCtrl_BatteryLevel
        , g_DATA4PropCtrl_DCStrobe_15s1duke
        , g_DATA4PropCtrl_AEMode
        , g_DATA4PropCtrl_WhiteBalance
        , g_DATA4PropCtrl_MeteringMode
        , g_DATA4PropCtrl_AFMode
        , g_DATA4PropCtrl_Evf_AFMode
        , g_DATA4PropCtrl_DriveMode
        , g_DATA4PropCtrl_ImageQuality
        , g_DATA4PropCtrl_Tv
        , g_DATA4PropCtrl_Av
        , g_DATA4PropCtrl_ExposureCompensation
        , g_DATA4PropCtrl_ISOSpeed
        , g_DATA4PropCtrl_DCZoom
    };

    /**
     * Set by onCreateMain, so it refers to the last instance that ran it. A later instance
     * replaces it.
     */
    public static CaptureActivity  g_This           = null;
    private static AtomicInteger   g_atomIntRCSessionID = new AtomicInteger();

    private AlertDialog             m_alertDialog;	// アラート.
    private ForDC_TheApp            m_app;
    private EOSCamera               m_eosCam;
    
    private int                     m_nCount4onResume;

    Context         mContext;
    boolean         m_bDbgLogStat;
    AsyncReleaseTask            mAsyncReleaseTask           = null;
    AsyncDownloadRequestTask    mAsyncDownloadRequestTask   = null;
    AsyncDecodeImageTask        mAsyncDecodeImageTask       = null;
    List<EOSItem>               mEOSItemList                = new ArrayList<EOSItem>();
    int                         mPreDistStatus;
    private CaptureReleaseButton mReleaseButton;
    private boolean             mfReleaseButtonPushed;
    private Handler             mHandler;
    PictureViewSlideView        mSlideView;
    Integer                     mnPreviewAreaSize;
    Integer                     mnPreviewRotateAngle;
    Integer                     mnBulbMode;
    LivePreviewSurface          mLivePreview                = null;
    /**
     * Only 0, 90, 180 or 270 are stored.
     */
    int                         mLivePreviewAngle           = 0;                // プレビュー画像の回転角 0, 90, 180, 270 で代入.
    Boolean         mfDownloadThumbnailThread;
    private Thread  mDownloadThumbnailThread;
    Runnable4SelfTimer m_runnable4SelfTimer                 = new Runnable4SelfTimer(); //セルフタイマー用.
    /**
     * -1 means no item is selected.
     */
    int                         mnSelectItemIndex           = -1;
    private ZoomValueLabel      m_zoomValueLabel;

    /**
     * Volatile so a start time written on one thread is seen by another without locking.
     */
    private volatile long       mWaitLvOffStartTime         = 0;                // LVOFF待ち開始時間.
    private Thread              mWaitLvOffThread            = null;
    
    private LVFpsLabel          m_lvfpsLabel;
    /**
     * 30000 ms = 30 seconds.
     */
    private static final int    WAIT_LVOFF_TIME             = 30000;            // LVOFF待ちのタイムアウト(ミリ秒).
    Object          cancelObject                            = new Object(); 
    /**
     * Both events start signaled, so a wait made before any thumbnail download has begun returns
     * at once instead of blocking.
     */
    private CSManualResetEvent  m_eventObj4ThumbDLCmpl      = new CSManualResetEvent( true );      // DL完了待ち受け用.
    private CSManualResetEvent  m_eventObj4ThumbDLEmpty     = new CSManualResetEvent( true );      // DLリスト空き待ち受け用.
    /**
     * Single calls are synchronized. Iterating still needs a synchronized block on this list, per
     * the Collections.synchronizedList contract.
     */
    List<EOSItem>               mDownloadThumbnailList      = Collections.synchronizedList( new ArrayList<EOSItem>() );
    private Gallery             m_gallery4Thumb             = null;		            // サムネイルギャラリー.
    ThumbnailGalleryAdapter     mThumbnailGalleryAdapter;

    Integer                     mnReleaseMode;
    Bitmap                      mThumbButtonBitmapNormal;
    Bitmap                      mThumbButtonBitmapPush;
    Bitmap                      mThumbButtonBitmapNormalOn;
    Bitmap                      mThumbButtonBitmapPushOn;
    LinearLayout                m_layout4CaptureParam;
    LinearLayout.LayoutParams   m_layoutParam4ParameterBtn;
    int                         m_nPaddLR4ParameterBtn;
    int                         m_nPaddTB4ParameterBtn;
    int                         m_nTargetPropValue;
    
    ToggleButton                m_toggleBtn4DbgLog;
    private ViewGroup           m_vgDebugDisp;

    private List<Integer>       maPropertySelectorList      = new ArrayList<Integer>();
    private int                 mnPropertySelectorPage;
    ForDC_ParameterSelector     m_parameterSelector;
    ForDC_ZoomSlider            m_zoomSlider;
    TextView                    m_textView4SelfTimerInfo;
    private TextView            m_textView4BulbTimerCount;

    private boolean             m_bResumeMain;

    private FileterLayout           m_filter4Menu;            // メニュー.

    // メニュー周り
    private View  m_view4NaviMenu;
    private TextView m_textView4MenuItem_setting;
    private TextView m_textView4MenuItem_rotateLock;

    // 設定画面遷移時に使用
    private boolean             m_bTransision2SettingActivity;
    private boolean             m_bConfigurationChangedMainNow;
    private boolean             m_bLastDispMenuFilter;

    /**
     * Request and current start equal (NONE, and OFF below), so nothing is pending when the screen
     * opens.
     */
    private AutoFocusMode               mRequestAfMode    = AutoFocusMode.AF_MODE_NONE;
    private AutoFocusMode               mCurrentAfMode    = AutoFocusMode.AF_MODE_NONE;
    private EOSCamera.EOSShootType      mRequestShootType = EOSCamera.EOSShootType.EOS_SHOOT_TYPE_OFF;
    private EOSCamera.EOSShootType      mCurrentShootType = EOSCamera.EOSShootType.EOS_SHOOT_TYPE_OFF;

    private int     m_nModelID;                         // モデルID.
    private PropertyTable.e_UILayoutType m_layoutType;                       // UIレイアウト種別.
    private int     m_nNowLayoutIndex;

    /**
     * Phone or tablet crossed with portrait or landscape gives four combinations, indices 0 to 3.
     */
    final int LAYOUT_ARRAY_IDX__PHONE_PT   = 0;
    final int LAYOUT_ARRAY_IDX__PHONE_LAND = 1;
    final int LAYOUT_ARRAY_IDX__TABLET_PT  = 2;
    final int LAYOUT_ARRAY_IDX__TABLET_LAND= 3;

    private int[] m_arrLayoutAdjuster_overlayinfoCenter__timerCountTextTextSize;
    private int[] m_arrLayoutAdjuster_overlayinfoCenter__timerTextTextSize;
    private int[] m_arrLayoutAdjuster_overlayinfoCenter__timerTextPaddingTB;
    private int[] m_arrLayoutAdjuster_overlayinfoCenter__timerTextPaddingLR;
    private int[] m_arrLayoutAdjuster_navibar_area_height;
    private int[] m_arrLayoutAdjuster_navibar_area_paddingTop;
    private int[] m_arrLayoutAdjuster_overlayinfoBottom_area_marginLeft;
    private int[] m_arrLayoutAdjuster_overlayinfoBottom_area_marginBottom;
    private int[] m_arrLayoutAdjuster_overlayinfoTop_area_paddingLeft;
    private int[] m_arrLayoutAdjuster_overlayinfoLeft_area_paddingLeft;
    private int[] m_arrLayoutAdjuster_zoomSlider_seekBarWidth;
    private int[] m_arrLayoutAdjuster_propSelectBtnMargin; // prop select button周りのマージン

    private boolean m_bSupported_TouchAF;
    private boolean m_bSupported_SyncStartRecMode;

    Integer             mnDispLivePreview;
    Integer             mnDispProperty;
    Integer             mnDispThumbnaile;
    Integer             mnDispSliderPropID;
    Integer             mnDispInformation;
    Integer             mnRoateLock;

    /**
     * Several constants below share values (DISP_ON, DISP_THUMB_SELECTOR, DISP_PROP_SELECTOR and
     * DISP_PROP_TV are all 1). Compare each field only against its own group.
     */
    final int PREVIEW_STANDERD      = 0;
    final int PREVIEW_LARGE         = 1;
    final int DISP_OFF              = 0;
    final int DISP_ON               = 1;
    final int DISP_THUMB_SELECTOR        = 1;    // カメラから取り込めるサムネイルの選択用画面.
    final int DISP_THUMB_SELECTED_PICTURE    = 2;    // 選択されたサムネイルの表示へ.
    final int DISP_PROP_SELECTOR    = 1;    // プロパティ リスト表示.
    final int DISP_PROP_PARAMETER   = 2;    // プロパティ 設定値.
    final int DISP_PROP_SLIDER      = 3;    // プロパティ スライダー.
    final int DISP_PROP_NO          = 0;
    final int DISP_PROP_TV          = 1;
    final int DISP_PROP_AV          = 2;
    final int DISP_PROP_ISO         = 3;
    final int ROATE_LOCK_OFF        = 0;
    final int ROATE_LOCK_PORTLAIT   = 1;
    final int ROATE_LOCK_LANDSCAPE  = 2;
    final int PREVIEW_ROATE_0       = 0;
    final int PREVIEW_ROATE_90      = 90;
    final int PREVIEW_ROATE_180     = 180;
    final int PREVIEW_ROATE_270     = 270;
    final int DISP_INFO_OFF         = 0;
    final int DISP_INFO_MIDDLE      = 1;
    final int DISP_INFO_FULL        = 2;
    /**
     * The info display defaults to the middle level, 1.
     */
    final int DISP_INFO_DEFAULT     = DISP_INFO_MIDDLE;
    final int RELEASE_SINGLE        = 0;
    final int RELEASE_DOUBLE        = 1;
    final int RELEASE_VIDEO         = 2;
    final int BULB_2TAP             = 0;
    final int BULB_LONGTAP          = 1;
    final int PREVIEW_ZOOM_DRAG_NO      = 0;
    final int PREVIEW_ZOOM_DRAG_YES     = 1;
    final int PREVIEW_ZOOM_DRAG_HORZ    = 2;
    final int PREVIEW_ZOOM_DRAG_VERT    = 3;

    // ボタン状態
    final int RELEASE_BUTTON_SW1                = 1;        // SW1状態.
    final int RELEASE_BUTTON_SW2                = 2;        // SW2状態.

    // プロパティページ指定
    final int PROP_PAGE_SELECT_0                = 0;        // プロパティページ先頭.
    /**
     * Page commands start at 10 and checks at 20, keeping them apart from the page number 0 above.
     */
    final int PROP_PAGE_CHECK_ENABLE            = 10;
    final int PROP_PAGE_FIND_ENABLE             = 11;
    final int PROP_PAGE_PREV                    = 12;       // 前ページ.
    final int PROP_PAGE_NEXT                    = 13;       // 次ページ.
    // その他
    final int PROP_PAGE_CHECK_MULTI_PAGE        = 20;
    final int PROP_PAGE_CHECK_MULTI_BUTTON      = 21;

    /** プロパティ設定保存用. */
    @SuppressLint("UseSparseArrays")
    Map<Integer, PropertyControl> mPropCtrlMap = new HashMap<Integer, PropertyControl>();

    /**
     * Returns true only while the given id equals the current global session counter, so work
     * tagged with an older session id is recognised as stale once the counter has moved on. The
     * counter starts at 0.
     */
    static private boolean isSameSession(int in_nRCSessionID) {
        return in_nRCSessionID == g_atomIntRCSessionID.get();
    }

    /*
     * onCreate.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only the framework call happens here. The screen's setup is in onCreateMain, which this
        // method does not call.
        super.onCreate(savedInstanceState);
    }

    public void onCreateMain(Bundle savedInstanceState) {
        String strDbgHeader = "";

        // The resume counter restarts at 0 on each onCreateMain.
        m_nCount4onResume = 0;

        if ( RC4CW.isDEBUG() )
        {
            // debug用.
            strDbgHeader  = "[RC画面]onCreate()";
            RC4CW.putLogCat(String.format("%s\n", strDbgHeader));
        }

        try
        {
            // These static back-references are set first inside the try, so they are in place even
            // if a later setup step throws.
            g_This = this;
            PropertyControl.g_activity = this;
            
            /** アプリケーションからCW用アプリ情報を取得. */
            Application app = getApplication();
            // If the Application does not implement ITheApp, this cast throws ClassCastException.
            // The catch below logs it, and every field after this point stays unset.
            ITheApp itfTheApp = (ITheApp) app;
            this.m_app = itfTheApp.getTheApp4CW();

            /*
             * EDSDKを初期化する.
             */
            m_app.InitEDSDK(this, super.getApplicationContext(), this);

            this.mContext = this;

            // A Handler built without a Looper binds to the calling thread's looper. Its posts run
            // on the main thread only if onCreateMain is called there.
            mHandler = new Handler(); //初回Handler生成(メインスレッド).

            m_bConfigurationChangedMainNow  = false;
            m_bTransision2SettingActivity   = false;

            m_app.clearStat_usbCharging();

            // 変数初期化.
            this.m_alertDialog = null;
            // The list is created empty with the field, but it is cleared again so that a repeated
            // onCreateMain on this instance starts with no items.
            mEOSItemList.clear();

            mSlideView          = new PictureViewSlideView(this, this, null, 0);
            mLivePreview        = new LivePreviewSurface(this);
            mReleaseButton      = new CaptureReleaseButton(this); 
            mThumbnailGalleryAdapter = new ThumbnailGalleryAdapter();

            // Honeycomb以上なら、ハードウェアアクセラレーションを設定
            if ( Build.VERSION.SDK_INT > 10 ) {
                getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                    , WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                );
            }

            mnPropertySelectorPage      = PROP_PAGE_SELECT_0;
        }
        catch (Exception ex) {
            // Any failure skips the remaining setup steps. Fields such as mSlideView or mHandler
            // can then stay null for the rest of the lifecycle.
            RC4CW.putExceptionLogAndAssert(ex);
        }

        if ( RC4CW.isDEBUG() ) 
        {
            // debug用.
            String strLog = "end";
            RC4CW.putLogCat(String.format("%s  %s\n", strDbgHeader, strLog));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // まずライフサイクルフラグの初期化
        m_bResumeMain = false;

        if ( RC4CW.isDEBUG() ) 
        {
            // debug用.
            String strDbgHeader = "[RC画面]onResume()";
            String strLog       = RC4CW.getDbgStr_isCameraConnected();
            RC4CW.putLogCat(
                String.format("%s  %s\n", strDbgHeader, strLog)
            );
        }
    }
}
