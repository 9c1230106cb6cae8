/*
 * Runs a remote-capture screen for a camera reached through the EOS SDK, with live view, camera
 * settings, a thumbnail strip and a release button. onCreateMain builds the shared views once.
 * onResumeMain reads the camera model and preferences, starts the thumbnail thread and calls
 * loadLayout, and onPauseMain stops tasks and saves preferences. handleEvent routes each camera
 * event to PropertyControl refreshes, LivePreviewSurface frames and the download queues. Live-view
 * commands carry the session number in g_atomIntRCSessionID, which each resume and pause raises,
 * so stale retries drop out. Handlers that change the mnDisp* fields call displayOptionLayout to
 * apply them.
 */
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
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSData;
import com.fenrovex.eos.EOSProperty;
import jp.co.fenrovex.ic.camcomapp.share.util.ToastUtil;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.Toast;
import com.fenrovex.eos.EOSError;
import com.fenrovex.eos.EOSEvent;
import jp.co.fenrovex.ic.camcomapp.cw.rc.aesdk_util.EOSPropUtil;
import jp.co.fenrovex.ic.eos.eosremote.ForDC_MyUtilLib;
import jp.co.fenrovex.ic.eos.eosremote.TheApp;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.content.pm.ActivityInfo;
import android.widget.CompoundButton;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageView;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import com.fenrovex.eos.EOSDispInfo;
import com.fenrovex.eos.BitFlagsDecoder;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PixelFormat;
import java.nio.IntBuffer;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import android.widget.BaseAdapter;

/**
 * RC画像描画画面.
 */
// Covers the activity's resume, pause and destroy flow, configuration handling,
// and the handling of release button and touch input.
/**
 * Capture screen driven by camera events. Every EOS event passes through handleEvent, which can
 * call several sub-handlers for one event.
 */
// This file shows one section of the CaptureActivity class: the layout loading, debug
// label setup, and click/touch wiring for the capture screen controls. Members declared
// elsewhere in the class that this section uses:
//   private void _initLayout__15s1duke()
//   private void _initLayout__zoomSlider()
//   private void _initLayout__debugButton()
//   private void resizeLayoutForPortrait()
//   private void resizeLayoutForLandscape()
//   private boolean isEnablePropertyCtrlSelector(int nMode)
//   private void displayOptionLayout()
//   public void dispPropertyParameterSelector()
//   private void dispPropertyParameterSelector(int inPropID)
//   private void initMenu()
//   private void requestFinish()
//   private PropertyTable.e_UILayoutType getLayoutType()
//   private class LivePreviewSurface extends SurfaceView implements SurfaceHolder.Callback, Runnable
//   private class ThumbnailGalleryAdapter extends BaseAdapter
/**
 * リモートキャプチャ画面
 */
public abstract class CaptureActivity extends Activity implements EOSEventListener,
PictureViewSlideView.IPictureViewSlideView, CaptureReleaseButton.ICaptureReleaseButton {
    public static final int DEF_ZOOMVALUE_EMPTY = -1;

    /*
     * AF方式
     */
    //=============================================================================
    // グローバル変数(同じファイル内からのみ参照)
    //=============================================================================
    // カメラ-プロパティステータス問い合わせモード
    /**
     * Auto focus mode
     */
    public enum AutoFocusMode {
        // Do nothing.
        // オートフォーカス単体
        /**
         * AF Mode : no setting
         */
        /**
         * AF Mode : Focus
         */
        AF_MODE_NONE,       // AF不要状態
        /**
         * releaseSw1 sets mRequestAfMode to AF_MODE_AUTO_FOCUS before it asks the camera to focus.
         * releaseCancel calls autofocusOff whenever either the requested or the confirmed mode
         * still holds this value.
         */
        AF_MODE_AUTO_FOCUS, // AF必要
    }

    /*
     * プロパティのViewがどのような状態か.
     */
    static final int    PROPERTY_VIEW_NONE          = 0;        // 無し.
    /**
     * PROPERTY_VIEW_TEXTb and PROPERTY_VIEW_IMAGEb are tested as bits with & in
     * PropertyControl.displayControl, so a view type of 3 would run both the text branch and the
     * image branch for one entry.
     */
    static final int    PROPERTY_VIEW_TEXTb         = 1;        // TextView.
    static final int    PROPERTY_VIEW_IMAGEb        = 2;        // ImageView.

    /*
     * EOSのプロパティが選択候補が存在するタイプかどうか.
     */
    static final int    PROPERTY_AVAILLIST_NA       = 0;        // 選択候補なし(選択不可).
    /**
     * With PROPERTY_AVAILLIST_NA, displayControl shows the entry whenever the camera is connected
     * and takes its value from mnPropertyValue. With PROPERTY_AVAILLIST_EXIST it also needs a
     * non-null mProperty, and it reads both the value and the selectable count from that property.
     */
    static final int    PROPERTY_AVAILLIST_EXIST    = 1;        // 選択候補あり(選択可能).

    private static final int    DEF_AVAILLIST_EMPTY = -1;       // availList:length(有効な存在しなかったことを示す値)

    /**
     * Fixed-value entry: update_sub_switchCase stores getAvailableShots in mnPropertyValue, and
     * displayControl prints it as "[ %d ]", so 250 becomes "[ 250 ]".
     */
    static final private DATA4PropCtrl  g_DATA4PropCtrl_AvailableShots = DATA4PropCtrl.setView(
        PropertyTable.e_UILayoutType.G14S1
        , EOSProperty.EOS_PropID_AvailableShots
        , PROPERTY_AVAILLIST_NA
        , PROPERTY_VIEW_TEXTb
        , R.id.capture_property_available_shots_text
        , 0
    );
    /**
     * Fixed-value entry whose mnPropertyValue comes from getBatteryLevel and is turned into an
     * image resource through PropertyTable.getPropertyValueImage.
     */
    static final private DATA4PropCtrl  g_DATA4PropCtrl_BatteryLevel = DATA4PropCtrl.setView(
        PropertyTable.e_UILayoutType.G14S1
        , EOSProperty.EOS_PropID_BatteryLevel
        , PROPERTY_AVAILLIST_NA
        , PROPERTY_VIEW_IMAGEb
        , R.id.capture_property_battery_level_image
        , 0
    );
    /**
     * G14S1 entry for the ID that update_sub_switchCase fills from getDCStrobe. Its selector page
     * is Integer.MIN_VALUE, so the G15 page counting never includes it. On G14S1 the selector
     * frame layout is shown whenever the property has at least one selectable value, and the image
     * button listener set in _initLayout__14s1 opens the parameter row.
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
    /**
     * Same property ID as the G14S1 strobe entry, but placed on selector page 1, with one view
     * acting as both selector group and image button. Only one of the two tables is loaded into
     * mPropCtrlMap, so the shared ID never clashes as a map key.
     */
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
    /**
     * View-only entry. setView leaves the selector page at Integer.MIN_VALUE and sets no selector
     * buttons, so the AE mode is shown as an image but never enters maPropertySelectorList.
     */
    static final private DATA4PropCtrl  g_DATA4PropCtrl_AEMode = DATA4PropCtrl.setView(
        PropertyTable.e_UILayoutType.G15S1_DUKE
        , EOSProperty.EOS_PropID_AEMode
        , PROPERTY_AVAILLIST_EXIST
        , PROPERTY_VIEW_IMAGEb
        , R.id.cw_rc__capture_property_ae_mode_image
        , 0
    );
    static final private DATA4PropCtrl  g_DATA4PropCtrl_WhiteBalance = DATA4PropCtrl.setView(
        PropertyTable.e_UILayoutType.G15S1_DUKE
        , EOSProperty.EOS_PropID_WhiteBalance
        , PROPERTY_AVAILLIST_EXIST
        , PROPERTY_VIEW_IMAGEb
        , R.id.cw_rc__capture_property_wb_image
        , 0
    );
    static final private DATA4PropCtrl  g_DATA4PropCtrl_MeteringMode = DATA4PropCtrl.setView(
        PropertyTable.e_UILayoutType.G15S1_DUKE
        , EOSProperty.EOS_PropID_MeteringMode
        , PROPERTY_AVAILLIST_EXIST
        , PROPERTY_VIEW_IMAGEb
        , R.id.cw_rc__capture_property_metering_mode_image
        , 0
    );
    static final private DATA4PropCtrl  g_DATA4PropCtrl_AFMode = DATA4PropCtrl.setView(
        PropertyTable.e_UILayoutType.G15S1_DUKE
        , EOSProperty.EOS_PropID_AFMode
        , PROPERTY_AVAILLIST_EXIST
        , PROPERTY_VIEW_IMAGEb
        , R.id.cw_rc__capture_property_af_mode_image
        , 0
    );
    /**
     * Has no display view, only a selector button on page 1. The same button ID serves as group
     * and image button, so displayControl both shows or hides it and sets its image from the
     * current value.
     */
    static final private DATA4PropCtrl  g_DATA4PropCtrl_Evf_AFMode = DATA4PropCtrl.setAll(
        PropertyTable.e_UILayoutType.G15S1_DUKE
        , EOSProperty.EOS_PropID_Evf_AFMode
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
     * G14S1 self-timer entry keyed on the drive-mode property ID. The G15 table carries a separate
     * drive-mode entry with the same key, which works because the two tables never share one map.
     */
    static final private DATA4PropCtrl  g_DATA4PropCtrl_SelfTimer = DATA4PropCtrl.setAll(
        PropertyTable.e_UILayoutType.G14S1
        , EOSProperty.EOS_PropID_DriveMode
        , PROPERTY_AVAILLIST_EXIST
        , PROPERTY_VIEW_IMAGEb
        , R.id.cw_rc__capture_property_drive_mode_image
        , 0
        , Integer.MIN_VALUE
        , R.id.cw_rc__capture_property_self_timer_button_framelayout
        , 0                                                     // parameterボタン.
        , R.id.cw_rc__capture_property_self_timer_image_button  // sliderボタン.
    );
    /**
     * Page-1 selector for drive mode on G15 layouts. Its button opens the slider through
     * dispPropertySlider.
     */
    static final private DATA4PropCtrl  g_DATA4PropCtrl_DriveMode = DATA4PropCtrl.setAll(
        PropertyTable.e_UILayoutType.G15S1_DUKE
        , EOSProperty.EOS_PropID_DriveMode
        , PROPERTY_AVAILLIST_EXIST
        , PROPERTY_VIEW_IMAGEb
        , R.id.cw_rc__capture_property_drive_mode_image
        , 0
        , 1
        , R.id.capture_property_drivemode_button
        , 0                                             // parameterボタン.
        , R.id.capture_property_drivemode_button        // sliderボタン.
    );
    /**
     * The display view here is a layout rather than an ImageView. displayControl recognises the
     * image-quality ID and hands the view to PropertyTable.assignImageQualityBitmap instead of
     * casting it.
     */
    static final private DATA4PropCtrl  g_DATA4PropCtrl_ImageQuality = DATA4PropCtrl.setView(
        PropertyTable.e_UILayoutType.G15S1_DUKE
        , EOSProperty.EOS_PropID_ImageQuality
        , PROPERTY_AVAILLIST_EXIST
        , PROPERTY_VIEW_IMAGEb
        , R.id.cw_rc__capture_property_imageq_quality_layout
        , 0
    );

    /**
     * Page-0 text entry. displayControl writes the long value text into the Tv text view and the
     * short text into the selector Button; both come from the Tv display info when getTvDisp
     * returns one.
     */
    static final private DATA4PropCtrl  g_DATA4PropCtrl_Tv = DATA4PropCtrl.setAll(
        PropertyTable.e_UILayoutType.G15S1_DUKE
        , EOSProperty.EOS_PropID_Tv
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
        , EOSProperty.EOS_PropID_Av
        , PROPERTY_AVAILLIST_EXIST
        , PROPERTY_VIEW_TEXTb
        , R.id.cw_rc__capture_property_av_text
        , 0
        , 0
        , R.id.capture_property_av_button_framelayout
        , R.id.capture_property_av_button   // parameterボタン.
        , 0
    );
    /**
     * On G15 layouts this is the only entry that displayControl hides when its selectable list is
     * empty. G14 layouts apply that rule to every list entry.
     */
    static final private DATA4PropCtrl  g_DATA4PropCtrl_ExposureCompensation = DATA4PropCtrl.setAll(
        PropertyTable.e_UILayoutType.G15S1_DUKE
        , EOSProperty.EOS_PropID_ExposureCompensation
        , PROPERTY_AVAILLIST_EXIST
        , PROPERTY_VIEW_TEXTb
        , R.id.cw_rc__capture_property_exp_text
        , R.id.cw_rc__capture_property_exp_image
        , 0
        , R.id.capture_property_exp_button_framelayout
        , R.id.capture_property_exp_button  // parameterボタン.
        , 0
    );
    /**
     * ISO entry with both a text view and an icon view; displayControl makes both VISIBLE or hides
     * both together.
     */
    static final private DATA4PropCtrl  g_DATA4PropCtrl_ISOSpeed = DATA4PropCtrl.setAll(
        PropertyTable.e_UILayoutType.G15S1_DUKE
        , EOSProperty.EOS_PropID_ISOSpeed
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
     * Base-only entry with no views and no selector page. It exists so that mPropCtrlMap holds a
     * PropertyControl for the zoom ID. update_sub_switchCase fills its mProperty from getDCZoom,
     * and dispPropertyZoomSlider hands that property to the zoom slider.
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
     * The array order does not decide the display order. initPropertyControlInfo puts the entries
     * into a HashMap, and every later walk, including the one that fills maPropertySelectorList,
     * follows the map's iteration order.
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
     * Set in onCreateMain to the running activity so code outside the instance can reach it.
     */
    public static CaptureActivity  g_This           = null;
    //============================================================
    // RCセッションID（onResumeMain / onPauseMain ごとに更新）
    private static AtomicInteger   g_atomIntRCSessionID = new AtomicInteger();

    /**
     * Holds the USB-charging alert. While it is non-null,
     * handleEvent__EVENT_PROPERTY_CHANGED_sub__ChangeCameraMode shows no second alert; onDestroy
     * dismisses it and sets it back to null.
     */
    private AlertDialog             m_alertDialog;	// アラート.
	//------------------------------------------------------------------------------
	// Data Member defines
	//------------------------------------------------------------------------------
	//---------------------
	// Member
	//---------------------
	private ForDC_TheApp			m_app = null;
    // カメラオブジェクト
    private EOSCamera               m_eosCam;
    
    // onResume回数
    private int                     m_nCount4onResume;

    // ****************************************************************
    // member variables
    // ****************************************************************
    Context         mContext;
	/**
	 * Debug-log switch. onResumeMain loads it from preferences, the debug toggle button changes
	 * it, and onPauseMain writes it back.
	 */
	boolean							m_bDbgLogStat = false;
    /**
     * Non-null while a release operation runs. notify_ReleaseButton starts a new task only when
     * this is null, the task's onPostExecute clears it, and requestFinish will not close the
     * screen while it is set.
     */
    AsyncReleaseTask            mAsyncReleaseTask           = null;
    /**
     * Created by request() on the first full-size request and fed through request_decode
     * afterwards. onPauseMain clears its mfLoop so the background loop ends, and onPostExecute
     * then sets this field back to null.
     */
    AsyncDownloadRequestTask    mAsyncDownloadRequestTask   = null;
    /**
     * Same pattern as the download task: created on demand, fed through request_decode while it
     * runs, and set back to null by its own onPostExecute.
     */
    AsyncDecodeImageTask        mAsyncDecodeImageTask       = null;
    /**
     * Items added by EOS_EVENT_ITEM_ADDED, in arrival order. The gallery adapter, the slide view
     * requests and the thumbnail button all index into this list, and the button always shows the
     * last item.
     */
    List<EOSItem>               mEOSItemList                = new ArrayList<EOSItem>();
    /**
     * Last display-info state read from the camera. onResumeMain and the DISPSTATE handler write
     * it, and LivePreviewSurface.doDraw reads it from the drawing thread.
     */
    int                         mPreDistStatus;

	// view
	private CaptureReleaseButton	mReleaseButton = null;
    // リリースボタン押下中フラグ
    private boolean             mfReleaseButtonPushed;
    /**
     * Created in onCreateMain on the main thread, so Runnables that camera callbacks and
     * background tasks post through it run on the UI thread.
     */
    private Handler             mHandler;
    //============================================================
    // サムネイル画像描画領域
    // Pictureview SlideView
    PictureViewSlideView        mSlideView;
    /**
     * updateReleaseSw picks the wide vertical release button in portrait whenever this is not
     * PREVIEW_STANDERD; onResumeMain sets it to PREVIEW_LARGE.
     */
    Integer                     mnPreviewAreaSize;
    Integer                     mnPreviewRotateAngle;
    /**
     * リモート撮影ボタン押下制御（左）フラグ(Bulb撮影用)
     */
    // 撮影モード
    Integer                     mnBulbMode;
    // liveview
    // ライブビュー
    LivePreviewSurface          mLivePreview                = null;
    /**
     * Rotation of the live view in degrees, always 0, 90, 180 or 270. onTouchEvent changes it in
     * 90-degree steps, and eventToImagePoint undoes it when mapping a touch.
     */
    int                         mLivePreviewAngle           = 0;                // プレビュー画像の回転角 0, 90, 180, 270 で代入.
    // サムネイル画像（再）ダウンロードスレッド関連
    volatile Boolean mfDownloadThumbnailThread;
    /**
     * Thread started by createDownloadThumbnailThread and stopped by joinDownloadThumbnailThread,
     * which also sets this field back to null.
     */
    private Thread  mDownloadThumbnailThread;
    /**
     * One instance serves every self-timer update. Its run removes its own pending callbacks
     * first, so only one blink chain exists at a time.
     */
    Runnable4SelfTimer m_runnable4SelfTimer                 = new Runnable4SelfTimer(); //セルフタイマー用.
    /**
     * Index into mEOSItemList of the picture shown in the slide view, or -1. displayOptionLayout
     * forces it to -1 whenever the selected-picture view is not open.
     */
    int                         mnSelectItemIndex           = -1;
    private ZoomValueLabel      m_zoomValueLabel;

    private volatile long       mWaitLvOffStartTime         = 0;                // LVOFF待ち開始時間.
    private Thread              mWaitLvOffThread            = null;
    
    private LVFpsLabel          m_lvfpsLabel;
    private static final int    WAIT_LVOFF_TIME             = 30000;            // LVOFF待ちのタイムアウト(ミリ秒).
    /**
     * Lock shared by the thumbnail thread and AsyncDownloadRequestTask. The thread holds it for a
     * whole thumbnail download, including its wait, so downloadCancelAll in downloadEosCamera can
     * only run between thumbnail downloads.
     */
    Object          cancelObject                            = new Object(); 
    /**
     * Manual-reset event that starts signalled. takeDownloadThumbnailList and the thread reset it
     * when a thumbnail download begins. It is set again when the head item is dropped, when the
     * camera reports error 129, or when the queue is cleared. The thread waits on it in 100 ms
     * slices.
     */
    private CSManualResetEvent  m_eventObj4ThumbDLCmpl      = new CSManualResetEvent( true );      // DL完了待ち受け用.
    /**
     * Set when the thumbnail queue becomes empty and reset by every add. doInBackground_main waits
     * for it, so picture downloads start only after all queued thumbnails are done.
     */
    private CSManualResetEvent  m_eventObj4ThumbDLEmpty     = new CSManualResetEvent( true );      // DLリスト空き待ち受け用.
    /**
     * Thumbnail download queue whose head is the item being downloaded. The list is synchronized,
     * but the helper methods still lock it explicitly because they combine calls, such as a
     * duplicate check and an insert, that must happen together.
     */
    List<EOSItem>               mDownloadThumbnailList      = Collections.synchronizedList( new ArrayList<EOSItem>() );
    /**
     * Kept only when RC4CW.DEF_BRANCH_CC100AndroidBetaAPL052 is true, so the previous gallery can
     * be passed to RC4CW.releaseGallery before a new layout's gallery replaces it.
     */
    private Gallery             m_gallery4Thumb             = null;		            // サムネイルギャラリー.
    // Thumbnail Gallery
    ThumbnailGalleryAdapter     mThumbnailGalleryAdapter;

    /**
     * リモート撮影ボタン押下制御(右)フラグ
     */
    Integer                     mnReleaseMode;

    /**
     * createThumbButtonImage builds these four bitmaps in pairs: Normal and Push are used while
     * the thumbnail panel is closed, NormalOn and PushOn while it is open. updateThumbButtonImage
     * returns early while Normal is still null.
     */
    Bitmap mThumbButtonBitmapNormal = null;
    Bitmap mThumbButtonBitmapPush = null;
    Bitmap mThumbButtonBitmapNormalOn = null;
    Bitmap mThumbButtonBitmapPushOn = null;
    /**
     * Button row for parameter values on G14S1 layouts only. It stays null on other layouts, so
     * every use checks it first.
     */
    LinearLayout                m_layout4CaptureParam;
    LinearLayout.LayoutParams   m_layoutParam4ParameterBtn;
    int                         m_nPaddLR4ParameterBtn;
    int                         m_nPaddTB4ParameterBtn;
    /**
     * Value drawn as selected in the G14S1 parameter row. It is set from the property when the row
     * opens and replaced by the tag of the button the user taps.
     */
    int                         m_nTargetPropValue;
    
    ToggleButton                m_toggleBtn4DbgLog;
    // debug display
    private ViewGroup           m_vgDebugDisp;

    /**
     * Rebuilt on each displayCameraPropertyInfo. PropertyControl.displayControl adds the ID of
     * every selector view it makes visible on the current page, and the slider's previous and next
     * buttons cycle through this list.
     */
    private List<Integer>       maPropertySelectorList      = new ArrayList<Integer>();
    //=============================================================================
    // データ
    //=============================================================================
    private int                 mnPropertySelectorPage;
    // パラメータセレクターで表示しているページ
    // プロパティ選択時に「Tv→ISO」など必要に応じてセットされる
    // パラメータセレクタ
    ForDC_ParameterSelector     m_parameterSelector;
    // ズームスライダ
    ForDC_ZoomSlider            m_zoomSlider;
    /**
     * Self-timer text view, looked up again after each setContentView. It is null when the layout
     * has no such view, and then the self-timer blinking never starts.
     */
    TextView                    m_textView4SelfTimerInfo;
    /**
     * Bulb elapsed-time label. loadLayout leaves it null for layouts ordered before G15S1_DUKE.
     */
    private TextView            m_textView4BulbTimerCount;

    /**
     * True only between onResumeMain and onPauseMain. onResume clears it first, onPauseMain runs
     * its cleanup only while it is true, and the back key does nothing while it is false.
     */
    private boolean             m_bResumeMain;

    /**
     * Touch filter behind the navigation menu. setVisibility4MenuFilter makes it pass touches
     * through while the menu is closed.
     */
    private FileterLayout           m_filter4Menu;            // メニュー.

    // メニュー周り
    private View  m_view4NaviMenu;
    private TextView m_textView4MenuItem_setting;
    private TextView m_textView4MenuItem_rotateLock;

    // 設定画面遷移時に使用
    ///// Main Screen /////
    private boolean             m_bTransision2SettingActivity;
    /**
     * True only while onConfigurationChangedMain runs. It lets initMenu restore the last
     * menu-filter state and makes updateMenu post a layout adjustment, so sizes from the old
     * orientation are not kept.
     */
    private boolean             m_bConfigurationChangedMainNow;
    /**
     * Last value passed to setVisibility4MenuFilter; initMenu reuses it after an orientation
     * change.
     */
    private boolean             m_bLastDispMenuFilter;

    /**
     * mRequest* is set before a command is sent and copied to mCurrent* on success. On failure the
     * request is set back to the current value.
     */
    // Autofocus
    private AutoFocusMode               mRequestAfMode    = AutoFocusMode.AF_MODE_NONE;
    /**
     * Pairs with mRequestAfMode. A callback copies the request into the current value on success
     * and copies the current value back into the request on failure, so both agree once every
     * command has finished.
     */
    private AutoFocusMode               mCurrentAfMode    = AutoFocusMode.AF_MODE_NONE;
    // 撮影タイプ
    private EOSCamera.EOSShootType      mRequestShootType = EOSCamera.EOSShootType.EOS_SHOOT_TYPE_OFF;
    /**
     * Same request-and-confirm scheme for the shooting state. releaseCancel calls
     * recoveryReleaseOperation while either field is not EOS_SHOOT_TYPE_OFF.
     */
    private EOSCamera.EOSShootType      mCurrentShootType = EOSCamera.EOSShootType.EOS_SHOOT_TYPE_OFF;

    /**
     * -1 when no camera is connected at onResumeMain. Otherwise it is the camera's model ID, which
     * is also passed to PropertyTable.setModelID and shown on the debug panel.
     */
    private int     m_nModelID;                         // モデルID.
    /** レイアウトタイプ */
    private PropertyTable.e_UILayoutType m_layoutType;                       // UIレイアウト種別.
    //---------------------
    // Layout Parameter
    //---------------------
    private int     m_nNowLayoutIndex;

    /**
     * Indices into every m_arrLayoutAdjuster_* array. loadArray picks one by device class and
     * orientation, so each array resource needs at least four entries.
     */
    final int LAYOUT_ARRAY_IDX__PHONE_PT   = 0;
    final int LAYOUT_ARRAY_IDX__PHONE_LAND = 1;
    final int LAYOUT_ARRAY_IDX__TABLET_PT  = 2;
    final int LAYOUT_ARRAY_IDX__TABLET_LAND= 3;

    /**
     * Each array is loaded by loadArray. The two text-size arrays stay as loaded, while the others
     * are passed through ForDC_MyUtilLib.scrDPI_intArray.
     */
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
    /**
     * Margin around the property select buttons. _initLayout__layoutAdjuster_propSelectBtn and the
     * G14S1 parameter buttons split it between the left and right side.
     */
    private int[] m_arrLayoutAdjuster_propSelectBtnMargin; // prop select button周りのマージン

    /**
     * Read from PropertyTable on each onResumeMain. When it is false, notify_TouchEvent ignores
     * every touch.
     */
    private boolean m_bSupported_TouchAF;
    /**
     * When true, loadLayout refreshes the zoom slider after the properties are loaded.
     */
    private boolean m_bSupported_SyncStartRecMode;

    /**
     * Becomes DISP_ON only after a liveView(true) call reports EOS_ERR_OK. The drawing thread and
     * the touch code both check it before using a frame.
     */
    Integer             mnDispLivePreview;
    /**
     * 1 = property select bar, 2 = parameter button row, 3 = property slider.
     */
    // 属性表示状態の切り替え
    Integer             mnDispProperty;
    ///// Capture Button /////
    // サムネイル中
    Integer             mnDispThumbnaile;
    /**
     * ID of the property whose slider or parameter row is open, or EOS_PropID_Unknown when none is
     * open.
     */
    Integer             mnDispSliderPropID;
    /**
     * One of DISP_INFO_OFF, DISP_INFO_MIDDLE or DISP_INFO_FULL. The info button cycles it, and
     * displayOptionLayout uses it to decide which information areas are shown.
     */
    Integer             mnDispInformation;
    /**
     * ROATE_LOCK_* value, saved in preferences and applied by lockScreenRotation.
     */
    Integer             mnRoateLock;

    final int PREVIEW_STANDERD      = 0;
    final int PREVIEW_LARGE         = 1;
    final int DISP_OFF              = 0;
    final int DISP_ON               = 1;
    /**
     * mnDispThumbnaile moves between DISP_OFF, DISP_THUMB_SELECTOR (gallery over the live view)
     * and DISP_THUMB_SELECTED_PICTURE (slide view replaces the live view).
     */
    final int DISP_THUMB_SELECTOR        = 1;    // カメラから取り込めるサムネイルの選択用画面.
    final int DISP_THUMB_SELECTED_PICTURE    = 2;    // 選択されたサムネイルの表示へ.
    /**
     * Values of mnDispProperty: 1 is the selector bar, 2 the G14S1 parameter row and 3 the G15
     * slider. 0 means no property panel is open.
     */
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
    final int DISP_INFO_DEFAULT     = DISP_INFO_MIDDLE;
    /**
     * mnReleaseMode is 1 when the half-press preference is on and 0 otherwise. updateReleaseSw
     * shows the double button for any non-zero value, and releaseSw2 skips autofocus only when it
     * equals 1.
     */
    final int RELEASE_SINGLE        = 0;
    final int RELEASE_DOUBLE        = 1;
    final int RELEASE_VIDEO         = 2;
    /**
     * BULB_2TAP means a first tap starts a bulb exposure and a second tap ends it. The release
     * task and updateReleaseSw test mnBulbMode only against this value.
     */
    final int BULB_2TAP             = 0;
    final int BULB_LONGTAP          = 1;
    final int PREVIEW_ZOOM_DRAG_NO      = 0;
    final int PREVIEW_ZOOM_DRAG_YES     = 1;
    final int PREVIEW_ZOOM_DRAG_HORZ    = 2;
    final int PREVIEW_ZOOM_DRAG_VERT    = 3;

    // ボタン状態
    final int RELEASE_BUTTON_SW1                = 1;        // SW1状態.
    /**
     * Button numbers that CaptureReleaseButton passes to notify_ReleaseButton. SW1 starts a
     * half-press task and SW2 a full-press task.
     */
    final int RELEASE_BUTTON_SW2                = 2;        // SW2状態.

    // プロパティページ指定
    final int PROP_PAGE_SELECT_0                = 0;        // プロパティページ先頭.
    /**
     * Modes for isEnablePropertyCtrlSelector__15s1duke. CHECK_ENABLE tests the current page.
     * FIND_ENABLE also switches to the other page when the current one is empty. PREV and NEXT
     * flip pages. The MULTI modes ask whether there are two pages, or at least two buttons on the
     * current page.
     */
    final int PROP_PAGE_CHECK_ENABLE            = 10;
    final int PROP_PAGE_FIND_ENABLE             = 11;
    final int PROP_PAGE_PREV                    = 12;       // 前ページ.
    final int PROP_PAGE_NEXT                    = 13;       // 次ページ.
    // その他
    final int PROP_PAGE_CHECK_MULTI_PAGE        = 20;
    final int PROP_PAGE_CHECK_MULTI_BUTTON      = 21;

    /** プロパティ設定保存用. */
    // [PropertyControl]
    ////// property control ////////
    @SuppressLint("UseSparseArrays")
    Map<Integer, PropertyControl> mPropCtrlMap = new HashMap<Integer, PropertyControl>();

    /**
     * Compares a session number captured when a command was issued with the current one. Any
     * onResumeMain or onPauseMain in between makes it false.
     */
    static private boolean isSameSession(int in_nRCSessionID) {
        return in_nRCSessionID == g_atomIntRCSessionID.get();
    }

    /*
     * onCreate.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only calls super; the screen's setup is in onCreateMain.
        super.onCreate(savedInstanceState);
    }

    /**
     * Creates the views that every layout reuses and initializes the SDK. Exceptions are logged,
     * and the method returns with whatever was set up before the failure.
     */
    public void onCreateMain(Bundle savedInstanceState) {
        String strDbgHeader = "";

        // Counts onResumeMain calls. is1stOnResume checks for 1, and requestLvFinish and
        // requestFinish set it back to 0 once live view is off.
        m_nCount4onResume = 0;

        if ( RC4CW.isDEBUG() )
        {
            // debug用.
            strDbgHeader  = "[RC画面]onCreate()";
            RC4CW.putLogCat(String.format("%s\n", strDbgHeader));
        }

        try
        {
            // Both static references must be set before initPropertyControlInfo runs, because the
            // PropertyControl constructor calls g_activity.getLayoutType and refreshCache calls
            // g_activity.findViewById.
            g_This = this;
            PropertyControl.g_activity = this;
            
            /** アプリケーションからCW用アプリ情報を取得. */
            Application app = getApplication();
            // The Application must implement ITheApp. Otherwise the ClassCastException is caught
            // below and m_app stays null.
            ITheApp itfTheApp = (ITheApp) app;
            this.m_app = itfTheApp.getTheApp4CW();

            /*
             * EDSDKを初期化する.
             */
            m_app.InitEDSDK(this, super.getApplicationContext(), this);

            this.mContext = this;

            // Created here, on the main thread, so every later post through mHandler runs on the
            // UI thread.
            mHandler = new Handler(); //初回Handler生成(メインスレッド).

            m_bConfigurationChangedMainNow  = false;
            m_bTransision2SettingActivity   = false;

            m_app.clearStat_usbCharging();

            // 変数初期化.
            this.m_alertDialog = null;
            mEOSItemList.clear();

            // These four are created once and moved into each new layout by loadLayout and
            // initLayout, so their state survives orientation changes.
            mSlideView          = new PictureViewSlideView(this, this, null, 0);
            mLivePreview        = new LivePreviewSurface(this);
            mReleaseButton      = new CaptureReleaseButton(this); 
            mThumbnailGalleryAdapter = new ThumbnailGalleryAdapter();

            // Honeycomb以上なら、ハードウェアアクセラレーションを設定
            if ( Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 ) {
                // Hardware acceleration is requested only on API levels above GINGERBREAD_MR1,
                // where FLAG_HARDWARE_ACCELERATED is available.
                getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                    , WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                );
            }

            mnPropertySelectorPage      = PROP_PAGE_SELECT_0;
        }
        catch (Exception ex) {
            RC4CW.putExceptionLogAndAssert(ex);
        }

        if ( RC4CW.isDEBUG() ) 
        {
            // debug用.
            String strLog = "end";
            RC4CW.putLogCat(String.format("%s  %s\n", strDbgHeader, strLog));
        }
    }

    /**
     * Only clears m_bResumeMain and logs; the state setup happens in onResumeMain.
     */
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
	
	
	/**
	 * Rebuilds the screen state for the connected camera. It resets the display state, restores
	 * preferences and starts the thumbnail thread. When the camera is usable it loads the layout
	 * and starts or resumes live view; otherwise it asks to finish.
	 */
	protected void onResumeMain()
	{
		String strDbgHeader = "";
		m_bResumeMain = true;

		m_nCount4onResume += 1;
		// The new session number is passed to switchLivePreview, so isSameSession drops any
		// busy-retry scheduled by an earlier session.
		int nRCSessionID = g_atomIntRCSessionID.incrementAndGet();
		if (RC4CW.isDEBUG())
		{
			//============================================================
			// デバッグ情報付加

			ToastUtil.showToast(this, String.format("RCSessionID = %d", nRCSessionID), 1, false);
			strDbgHeader = String.format("[RC画面]onResumeMain(RCSessionID=%d)", nRCSessionID);
			String strLog = RC4CW.getDbgStr_isCameraConnected();
			RC4CW.putLogCat(String.format("%s  %s\n", strDbgHeader, strLog));
			//============================================================
		}


		// Kept for later use by the self-timer and ChangeCameraMode code; m_nModelID becomes -1
		// when no camera is connected.
		m_eosCam = EOSCore.getInstance().getConnectedCamera();
		if (m_eosCam == null)
		{
			m_nModelID = -1;
		}
		else
		{
			m_nModelID = m_eosCam.getModelId();
		}
		// PropertyTable must know the model before getLayoutType and the capability checks run.
		// m_layoutType then decides which property table and which layout branches are used.
		PropertyTable.setModelID(m_nModelID);
		m_layoutType = PropertyTable.getLayoutType();
		m_bSupported_TouchAF = PropertyTable.isSupportedCapability_TouchAF();
		m_bSupported_SyncStartRecMode = PropertyTable.isSupportedCapability_SyncStartRecMode();

	
		
		//============================================================
		try{
			//============================================================
			mnPreviewAreaSize	= PREVIEW_LARGE;
			// Defaults are set first; some of them are overwritten from preferences below.
			mnPreviewRotateAngle = PREVIEW_ROATE_0;
			mnRoateLock = ROATE_LOCK_OFF;
	
			mnDispLivePreview = DISP_OFF;
			mnDispInformation = DISP_INFO_MIDDLE;
			mnDispThumbnaile  = DISP_OFF;
	
			mnDispProperty = DISP_OFF;
			mnDispSliderPropID = EOSProperty.EOS_PropID_Unknown;
	
			setStat4ReleaseMode(0);
			
			mnBulbMode = BULB_2TAP;


			// For DC cameras, a non-zero live-view remote state is taken to mean that live view is
			// already on.
			if (m_app.isCameraConnected() && EOSCore.getInstance().getConnectedCamera().getTypeOfCamera() == EOSCamera.EOSCameraType.EOS_CAMERA_DC && m_app.isCameraConnected())
			{
				mnDispLivePreview = (EOSCore.getInstance().getConnectedCamera().getLiveViewState().getRemoteState() == 0) ? 0 : 1;
				if (mnDispLivePreview.intValue() == DISP_ON)
				{
				}
			}


			//============================================================
			// 変数初期化追加（onResume）

			boolean bTransision2SettingActivity = false;
			// The settings-screen flag is consumed here. Its value is kept in a local for the
			// finish test below, and the field is cleared so the next resume treats the screen as
			// fresh.
			if (isTransision2SettingActivity())
			{
				bTransision2SettingActivity = true;
				m_bTransision2SettingActivity = false;
			}

			m_bDbgLogStat = false;


			// Clears the queue and starts a new thumbnail thread. onPauseMain joins it, so each
			// resume starts exactly one.
			createDownloadThumbnailThread();

			// With no items yet, the thumbnail button gets an empty frame. If the button has not
			// been measured, all four button bitmaps become null and updateThumbButtonImage leaves
			// the button alone.
			if (mEOSItemList.size() <= 0)
			{
				createThumbButtonImage(null);
			}


			SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

			Boolean fPrefHalfRelease;
			// The stored half-press flag becomes mnReleaseMode 1 or 0.
			fPrefHalfRelease = sPref.getBoolean(RemoteSettingActivity.PREFKEY_SW1, false);
			setStat4ReleaseMode(fPrefHalfRelease?1:0);

			Boolean fPrefBulbLongtap;
			fPrefBulbLongtap = sPref.getBoolean("keyRemoteBulbLongtap", false);
			setStat4BulbMode(fPrefBulbLongtap?BULB_LONGTAP:BULB_2TAP);
			
			mnPreviewAreaSize	= PREVIEW_LARGE;
			
			// Defaults to 1, DISP_INFO_MIDDLE, when nothing is stored.
			mnDispInformation = sPref.getInt("keyRemoteDispInformation", 1);	// [DISP] 1:default
			mnRoateLock = sPref.getInt("keyRemoteRoateLock", 0);
			
			m_bDbgLogStat = sPref.getBoolean("kasago_keyPutLog_enable", false);

			
			ForDC_AsyncUpdateOperation.init();

			//============================================================
			if (m_app.isCameraConnected() && !m_app.isCameraInManualCleaning()
					&& (!bTransision2SettingActivity || !m_app.isStat_usbCharging()))
			{
				// The layout is loaded only when the camera is connected, is not in manual
				// cleaning, and the screen is not returning from the settings screen while USB
				// charging is reported. Every other case goes to requestFinish.
				loadLayout();

				// For non-IML cameras on a later resume, live view is only switched back to normal
				// mode. On the first resume, or for IML cameras, live view is started again, with
				// retries only for cameras in exclusive use.
				if (EOSCore.getInstance().getConnectedCamera().getTypeOfCamera() != EOSCamera.EOSCameraType.EOS_CAMERA_DC_IML && !is1stOnResume())
				{
					setLiveViewModeNormal();
				}
				else
				{
					boolean use_eosLvStatRegisteration = (EOSCore.getInstance().getConnectedCamera().getTypeOfCameraAppSyncUse() == EOSCamera.EOSCameraAppSyncUseType.EOS_CAMERA_APP_EXCLUSIVE_USE);
					// Reset first, because switchLivePreview does nothing when mnDispLivePreview
					// already equals the requested state.
					mnDispLivePreview = DISP_OFF;	// LiveView通信状態リセット
					switchLivePreview(1, use_eosLvStatRegisteration, nRCSessionID);
				}

				// Display-info states 4, 5 and 6 start with the release blackout on, so doDraw
				// paints black instead of a stale frame. Any other state clears it.
				mPreDistStatus = EOSCore.getInstance().getConnectedCamera().getDispInfoState();
				switch (mPreDistStatus)
				{
				case 4:
				case 5:
				case 6:
					setStat4ReleaseBlackout(true);
					break;

				default:
					setStat4ReleaseBlackout(false);
					break;
				}
					
				EOSProperty eosProperty;
				
				// Runs the camera-mode handler once with the current property, so the USB-charging
				// alert can appear on resume, not only when the camera reports a change.
				eosProperty = m_eosCam.getDCChangeCameraMode();
				handleEvent__EVENT_PROPERTY_CHANGED_sub__ChangeCameraMode(eosProperty);
			}
			else
			{
				//============================================================
				if (RC4CW.isDEBUG())
				{
					boolean bConnected = m_app.isCameraConnected();
					String strBoolCleaning;
					if (bConnected)
					{
						strBoolCleaning = Boolean.toString(m_app.isCameraInManualCleaning());
					}
					else
					{
						strBoolCleaning = "(---)";
					}
					
					RC4CW.putLogCat(String.format("[requestFinish()要求]onResume()内  isCameraConnected=%b, isCameraInManualCleaning=%s \n", bConnected, strBoolCleaning));
					RC4CW.putLogCat(String.format("[requestFinish()要求]onResume()内  bTransitionFromSettingActivity=%b, isStat_usbCharging()=%b \n", bTransision2SettingActivity,m_app.isStat_usbCharging()));
				}
				//============================================================

				requestFinish();
			}

			
		}catch (Exception ex)
		{
			RC4CW.putExceptionLogAndAssert(ex);
		}


		if (RC4CW.isDEBUG())
		{
			//============================================================
			// デバッグ情報付加

			String strDbg = RC4CW.getDbgStr_isCameraConnected();
			String	strLog = String.format("end  %s",strDbg);
			RC4CW.putLogCat(String.format("%s  %s\n", strDbgHeader, strLog));
			//============================================================
		}
	}

	
	
	/**
	 * Only logs; cleanup is in onPauseMain.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		
		if (RC4CW.isDEBUG())
		{
			//============================================================
			// デバッグ情報付加

			String strDbgHeader = "[RC画面]onPause()";
			String strLog       = RC4CW.getDbgStr_isCameraConnected();
			String	strDbg4Log  = String.format("%s  %s\n", strDbgHeader, strLog);
			
			RC4CW.putLogCat(strDbg4Log);
			//============================================================
		}
	}

	/**
	 * Stops background work and saves preferences. The session number is raised first, so pending
	 * live-view retries from the resumed session see a different session and stop.
	 */
	protected void onPauseMain()
	{
		String strDbgHeader = "";
		int nRCSessionID = g_atomIntRCSessionID.incrementAndGet();
		if (RC4CW.isDEBUG())
		{
			strDbgHeader = String.format("[RC画面]onPauseMain(RCSessionID=%d)", nRCSessionID);
			RC4CW.putLogCat(String.format("%s\n", strDbgHeader));
		}

		//************************************************************
		if (m_bResumeMain)
		{
			m_bResumeMain = false;

			try{
				// Background work is told to stop before the thumbnail thread is joined: the
				// release task gets buttonUp, and the download loop ends at its next mfLoop check.
				if (mWaitLvOffThread != null)
				{
					mWaitLvOffThread.interrupt();
				}
				if (mAsyncReleaseTask != null)
				{
					mAsyncReleaseTask.buttonUp();
				}
				if (mAsyncDownloadRequestTask != null)
				{
					mAsyncDownloadRequestTask.mfLoop = false;
				}
				
				
				// Blocks the UI thread until the thumbnail thread leaves its loop.
				// joinDownloadThumbnailThread signals both queue events first, so the thread's 100
				// ms waits end.
				joinDownloadThumbnailThread();

				ForDC_AsyncUpdateOperation.exit();
				
				if (EOSCore.getInstance().getConnectedCamera() != null)
				{
					// IML cameras have live view stopped, with retries under the new session.
					// Other cameras are only put into suspend mode.
					if (EOSCore.getInstance().getConnectedCamera().getTypeOfCamera() == EOSCamera.EOSCameraType.EOS_CAMERA_DC_IML)
					{
						// ライブビュー停止
						switchLivePreview(0, false, nRCSessionID);
						requestLvFinish(true, nRCSessionID);
					}
					else
					{
						// スレッド待機状態に移動
						setLiveViewModeSuspend();
					}
				}

				SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				SharedPreferences.Editor editor = sPref.edit();
				// Saved so onResumeMain can restore them. The half-press flag is saved only for
				// layouts from G15S1_DUKE on.
				editor.putInt("keyRemoteDispInformation", mnDispInformation);
				editor.putInt("keyRemoteRoateLock", mnRoateLock);
				editor.putBoolean("kasago_keyPutLog_enable", m_bDbgLogStat);
				// sw1
				if (getLayoutType().asInt() >= PropertyTable.e_UILayoutType.G15S1_DUKE.asInt())
				{
					boolean bSw1Stat = (getStat4ReleaseMode() == 0)?false:true;
					editor.putBoolean(RemoteSettingActivity.PREFKEY_SW1, bSw1Stat);
				}
				boolean bBulbStat = (getStat4BulbMode() == BULB_2TAP)?false:true;
				editor.putBoolean(RemoteSettingActivity.PREFKEY_BULB, bBulbStat);
				editor.commit();

				mSlideView.clear();	// release
			}
			catch (Exception ex)
			{
				RC4CW.putExceptionLogAndAssert(ex);
			}
		}
		//************************************************************
		
		
		if (RC4CW.isDEBUG())
		{
			//============================================================
			// デバッグ情報付加
			//
			// 【デバッグ記録】終了情報

			String strLog = "end";
			RC4CW.putLogCat(String.format("%s  %s\n", strDbgHeader, strLog));
			//============================================================
		}
	}

		
	/**
	 * Uses the current session number without raising it, so the live-view stop below runs under
	 * the session set by the last onPauseMain.
	 */
	@Override
    protected void onDestroy() 
    {
        String strDbgHeader = "";
        int nRCSessionID = g_atomIntRCSessionID.get();
		if (RC4CW.isDEBUG())
		{
			//============================================================
			// デバッグ情報付加

			strDbgHeader  = "[RC画面]onDestroy()";
			RC4CW.putLogCat(String.format("%s\n", strDbgHeader));
			//============================================================
		}
        if (m_alertDialog != null) {
        	if(m_alertDialog.isShowing())
        	{
        		m_alertDialog.dismiss();
        	}
        	m_alertDialog = null;
        }
        
		// Only DC cameras have live view stopped here; m_app.ExitEDSDK then runs for every camera
		// type.
		if (m_app.isCameraConnected() && EOSCore.getInstance().getConnectedCamera().getTypeOfCamera() == EOSCamera.EOSCameraType.EOS_CAMERA_DC)
		{
			// ライブビュー停止
			switchLivePreview(0, false, nRCSessionID);
			requestLvFinish(true, nRCSessionID);
		}
		
		/**EDSDK　終了処理**/
		m_app.ExitEDSDK(this, super.getApplicationContext(), this);

        super.onDestroy();

		if (RC4CW.isDEBUG())
		{
			//============================================================
			// デバッグ情報付加
			//
			// 【デバッグ記録】終了情報

			String strLog       = null;
			strLog = "end";
			RC4CW.putLogCat(String.format("%s  %s\n", strDbgHeader, strLog));
			//============================================================
		}
    }

	/**
	 * Only logs; onConfigurationChangedMain rebuilds the layout.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		if (RC4CW.isDEBUG())
		{
			//============================================================
			// デバッグ情報付加

			String strDbgHeader = "[RC画面]onConfigurationChanged()";
			String strLog = RC4CW.getDbgStr_isCameraConnected();
			RC4CW.putLogCat(String.format("%s  %s\n", strDbgHeader, strLog));
			//============================================================
		}
	}
	

	
	/**
	 * On an orientation change, closes any open property panel and rebuilds the layout for the new
	 * orientation. The flag set around the work lets initMenu restore the menu filter and makes
	 * updateMenu post its adjustment.
	 */
	public void onConfigurationChangedMain(Configuration newConfig)
	{
		String strDbgHeader = "";
		m_bConfigurationChangedMainNow = true;
		if (RC4CW.isDEBUG())
		{
			//============================================================
			// 【デバッグ記録】開始情報
			
			strDbgHeader = "[RC画面]onConfigurationChangedMain()";
			RC4CW.putLogCat(String.format("%s\n", strDbgHeader));
			//============================================================
		}
		
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ||
        		newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
        {
           	// An open slider or parameter row is closed, because loadLayout replaces its views.
           	if (mnDispProperty.intValue() != DISP_OFF)
        	{
    		    mnDispProperty = DISP_OFF;
    		    mnDispSliderPropID = EOSProperty.EOS_PropID_Unknown;
            }
			if (RC4CW.isDEBUG())
			{
				//============================================================
				// デバッグ情報付加

				String strLog = "画面レイアウト更新";
				RC4CW.putLogCat(String.format("%s  %s\n", strDbgHeader, strLog));
				//============================================================
			}
         	loadLayout();
        }


		if (RC4CW.isDEBUG())
		{
			//============================================================
			// デバッグ情報付加
			//
			// 【デバッグ記録】終了情報
			
			String strLog       = "end";
			RC4CW.putLogCat(String.format("%s  %s\n", strDbgHeader, strLog));
			//============================================================
		}
		
		m_bConfigurationChangedMainNow = false;
 	}
	

	/**
	 * Release-button input is ignored while no camera is connected; otherwise it goes to the SW1
	 * or SW2 handler.
	 */
	@Override
	public void notify_ReleaseButton(int nButton, int inAction)
	{
		if (m_app.isCameraConnected())
		{
			switch (nButton)
			{
			// SW1
			case RELEASE_BUTTON_SW1:
				notify_ReleaseButton2_sw1(inAction);
				break;
				
			// SW2
			case RELEASE_BUTTON_SW2:
				notify_ReleaseButton2_sw2(inAction);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * SW1 touch handling. A press starts a half-press task only when none is running, and release
	 * tells the task the button is up. Moving in or out of the shooting area sets the flag that
	 * releaseSw1 polls to start or stop shooting.
	 */
	private void notify_ReleaseButton2_sw1(int inAction)
	{
		switch (inAction)
		{
		case CaptureReleaseButton.Action_Down:
			if (mAsyncReleaseTask == null)
			{
				mAsyncReleaseTask = new AsyncReleaseTask(RELEASE_BUTTON_SW1);
				if (mAsyncReleaseTask != null)
				{
					// Runs on THREAD_POOL_EXECUTOR, so the task's polling loop does not hold up
					// the download and decode tasks, which would otherwise queue behind it.
					mAsyncReleaseTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Boolean[])null);
				}
			}
			break;

		case CaptureReleaseButton.Action_Up:
			if (mAsyncReleaseTask != null)
			{
				mAsyncReleaseTask.buttonUp();
			}
			break;
			
		case CaptureReleaseButton.Action_MoveIn:
			if (mAsyncReleaseTask != null)
			{
				mAsyncReleaseTask.setMoveInSw1(true);
			}
			break;
		case CaptureReleaseButton.Action_MoveOut:
			if (mAsyncReleaseTask != null)
			{
				mAsyncReleaseTask.setMoveInSw1(false);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * SW2 touch handling. If a half-press task is running, pressing SW2 sets its mfReleaseSw2 flag
	 * so that task shoots, and releasing SW2 clears the flag. Otherwise SW2 runs its own
	 * full-press task, which release ends through buttonUp.
	 */
	private void notify_ReleaseButton2_sw2(int inAction)
	{
		switch (inAction)
		{
		case CaptureReleaseButton.Action_Down:
			if (mAsyncReleaseTask == null)
			{
				mAsyncReleaseTask = new AsyncReleaseTask(RELEASE_BUTTON_SW2);
				if (mAsyncReleaseTask != null)
				{
					mAsyncReleaseTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Boolean[])null);
				}
			}
			else
			{
				// Only an SW1 task takes the SW2 flag; a running SW2 task ignores another press.
				if (mAsyncReleaseTask.mnReleaseSw == RELEASE_BUTTON_SW1)
				{
					mAsyncReleaseTask.setReleaseSw2(true);
				}
			}
			break;

		case CaptureReleaseButton.Action_Up:
			if (mAsyncReleaseTask != null)
			{
				if (mAsyncReleaseTask.mnReleaseSw == RELEASE_BUTTON_SW1)
				{
					mAsyncReleaseTask.setReleaseSw2(false);
				}
				else
				{
					mAsyncReleaseTask.buttonUp();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Touch events from LivePreviewSurface: mode 1 is a single tap and mode 2 a double tap.
	 * Nothing happens when touch AF is not supported.
	 */
	@Override
	public void notify_TouchEvent(int i_nEventMode, PointF iPoint)
	{
		if (!m_bSupported_TouchAF)
		{
			// AF不可なのであれば何もせず戻る
			return;
		}

		switch (i_nEventMode)
		{
		case 1:
			notify_TouchEvent_singleTap(i_nEventMode, iPoint);
			break;
		case 2:
			notify_TouchEvent_doubleTap(i_nEventMode, iPoint);
			break;
		case 3:
			notify_TouchEvent_flick(i_nEventMode, iPoint);
			break;
		default:
			break;
		}
		
	}

	/**
	 * Sends a touch-AF position for a single tap, but only while live view is on. For EVF AF modes
	 * 2 and 3, or for DC cameras, the point goes to setTouchAFPosition. Otherwise it is sent as an
	 * EOS_PropID_Evf_ZoomPosition point property.
	 */
	private void notify_TouchEvent_singleTap(int i_nEventMode, PointF iPoint)
	{
		// シングルタップされた場合には選択した位置にAFを行う。
		if ((mnDispLivePreview.intValue() == DISP_ON) && (iPoint != null))
		{
			// A tap while the preview is zoomed does not move the AF point.
			if (mLivePreview.getZoom() != EOSProperty.EOS_LIVEVIEW_ZOOM_X1)
			{
				// ズームされている場合はAFを無効にしておく。
				return;
			}
			EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
			if (null != camera)
			{
				EOSProperty property = camera.getEvfAfMode();
				if (null != property)
				{
					int  value = (Integer) property.getData();
					EOSCamera.EOSCameraType  type = camera.getTypeOfCamera();
					
					// EVF AFモードが 2, 3 以外かつ DC 系以外のカメラでは、1288 のプロパティでタッチ位置を渡す
					if ((value != 2) && (value != 3)
							&& (type != EOSCamera.EOSCameraType.EOS_CAMERA_DC)
							&& (type != EOSCamera.EOSCameraType.EOS_CAMERA_DC_IML))
					{
						// eventToImagePoint has already converted the coordinates to camera space,
						// so they are only truncated to int.
						int x = (int) iPoint.x;
						int y = (int) iPoint.y;
						EOSData.EOSPoint point = EOSData.EOSPoint.newInstancePoint(x, y);
						EOSProperty eosprop = EOSProperty.newInstanceProperty(EOSProperty.EOS_PropID_Evf_ZoomPosition, EOSProperty.EOSDataType.EOS_DATA_TYPE_POINT, point);
						boolean isBackground = false;
						camera.setPropertyData(eosprop, isBackground, null);
					}
					else
					{
						boolean isBackground = false;
						camera.setTouchAFPosition((int) iPoint.x, (int) iPoint.y, isBackground, null);
					}
				}
			}
		}
	}
	
	
	private void notify_TouchEvent_doubleTap(int i_nEventMode, PointF iPoint)
	{
	}

	private void notify_TouchEvent_flick(int i_nEventMode, PointF iPoint)
	{
	}

	@Override
	public void notify_SlideView()
	{
		return;
 	}

	/**
	 * Slide-view callback for an image slot. It fills the slot from the cached thumbnail, then
	 * queues the full picture: an MPF download when the item has no MPF path yet, otherwise a
	 * decode. The item always comes from mnSelectItemIndex; i_nImageIndex only picks the slot.
	 */
	@Override
	public void request(int i_nImageIndex, int i_nImageType)
	{
		if (mnSelectItemIndex >= 0)
		{
			if (mEOSItemList.size() > mnSelectItemIndex)
			{
				EOSItem eosItem = mEOSItemList.get(mnSelectItemIndex);
				if (mSlideView.is_setBitmap(i_nImageIndex) == false)
				{
					Bitmap bmpThumb = eosItem2ThumbBitmap(eosItem);
					boolean	bFlipAtSet;
					// Items marked EOS_ITEM_SUPPORT_NG are set with bFlipAtSet false.
					if (eosItem.getItemSupport() != EOSItem.EOS_ITEM_SUPPORT_NG)
					{
						bFlipAtSet  = true;
					}
					else
					{
						bFlipAtSet  = false;
					}

					// The slot is cleared first, so an item without a cached thumbnail shows an
					// empty slot instead of the previous picture.
					mSlideView.set_Image(i_nImageIndex, null, bFlipAtSet);
					if (bmpThumb != null)
					{
						mSlideView.set_Image(i_nImageIndex, bmpThumb, bFlipAtSet);
					}
				}
				// Without an MPF file on the device the picture must be downloaded first.
				// EOS_EVENT_DOWNLOAD_MPF then hands the item to the decode task.
				if (eosItem.getMpfPath() == null)
				{
					// A running task receives the item through request_decode and keeps only the
					// newest request.
					if (mAsyncDownloadRequestTask == null)
					{
						mAsyncDownloadRequestTask = new AsyncDownloadRequestTask(eosItem);
						mAsyncDownloadRequestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);
					}
					else
					{
						mAsyncDownloadRequestTask.request_decode(eosItem);
					}
				}
				else
				{
					if (mAsyncDecodeImageTask == null)
					{
						mAsyncDecodeImageTask = new AsyncDecodeImageTask(eosItem);
						mAsyncDecodeImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);
					}
					else
					{
						mAsyncDecodeImageTask.request_decode(eosItem);
					}
				}
			}
		}
	}
    // ****************************************************************
    // inner class
    // ****************************************************************

    // "cannot transfer"  OK button listener
    /**
     * カメラからUSB電源供給を外してくださいアラート［OK］ボタンリスナー
     *
     */
    private class AlertOkListener4USBCharging implements DialogInterface.OnClickListener {
        public AlertOkListener4USBCharging() {	// nop
        }
        /*---------------------------*
         * DialogInterface.OnClickListener
         *---------------------------*/
        /**
         * [OK]ボタンが押下された時に通る
         */
        // Activity 終了
        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
            // The OK button of the USB-charging alert closes the screen through requestFinish.
            requestFinish();
        }
    }


    // ****************************************************************
    // #EventListener
    // ****************************************************************

    @Override
    public void  handleEvent(EOSEvent.EventType inEventType, Object inObject, EOSEvent inEvent) {

        // Dispatches one SDK event. Several checks below can match the same event; for example,
        // EOS_EVENT_DISPSTATE_CHANGED refreshes the properties, updates the self-timer display and
        // runs the DISPSTATE handler.
        EOSEvent.EventID eventID = inEvent.getEventID();


        // 切断イベント
        if (eventID == EOSEvent.EventID.EOS_EVENT_CAMERA_DISCONNECTED) {
            if(  RC4CW.isDEBUG() ) {
                RC4CW.putLogCat(
                        String.format("[requestFinish()要求]カメラの切断イベント\n"));
            }
            requestFinish();
        }

        // 動画DISPLAYのステータス変化受信
        else if( eventID == EOSEvent.EventID.EOS_EVENT_DISPSTATE_CHANGED ){
            // For DISPSTATE events the argument is an Integer. The value 24 closes the screen at
            // once with finish, without the live-view stop that requestFinish performs.
            Integer dispStatus =  (Integer) inEvent.getEventArg();

            // 手動センサークリーニング時
            if( dispStatus.intValue() == 24 )
            {
                if( RC4CW.isDEBUG() )
                {
                    RC4CW.putLogCat( String.format("[finish()要求]DISPSTATE_CHANGEDイベント - 手動センサークリーニング時\n") );
                }
                finish();
            }
        }


        // 情報変更 ---
        if( eventID == EOSEvent.EventID.EOS_EVENT_PROPERTY_CHANGED
                || eventID == EOSEvent.EventID.EOS_EVENT_PROPERTY_AVAILLIST_CHANGED
                ){
            // Property changes and available-list changes both refresh the property display; the
            // handler treats a camera-mode change separately.
            handleEvent__EVENT_PROPERTY_CHANGED_or_PROPERTY_AVAILLIST_CHANGED(inEventType,inObject,inEvent
                    ,eventID);
        }
        else if( eventID == EOSEvent.EventID.EOS_EVENT_DISP_INFO_CHANGED
                || eventID == EOSEvent.EventID.EOS_EVENT_DISPSTATE_CHANGED
                ){
            // A display-info change can change what each property control shows, so the values are
            // read again and redrawn.
            updateCameraPropertyInfo();
            displayCameraPropertyInfo();
        }

        // 撮影タイマー変更受信
        handleEvent__EVENT_SelfTimer(inEventType,inObject,inEvent, eventID);


        // アイテム追加
        if( eventID == EOSEvent.EventID.EOS_EVENT_ITEM_ADDED ){
            handleEvent__EVENT_ITEM_ADDED(inEventType,inObject,inEvent);
        }

        // サムネイル画像ダウンロード
        if( eventID == EOSEvent.EventID.EOS_EVENT_DOWNLOAD_THUMBNAIL ){
            handleEvent__EVENT_DOWNLOAD_THUMBNAIL(inEventType,inObject,inEvent);
        }

        // MPF（Multi-Picture Format）ダウンロード
        if( eventID == EOSEvent.EventID.EOS_EVENT_DOWNLOAD_MPF ){
            handleEvent__EVENT_DOWNLOAD_MPF(inEventType,inObject,inEvent);
        }


        // DISPSTATE変化
        if( eventID == EOSEvent.EventID.EOS_EVENT_DISPSTATE_CHANGED ){
            handleEvent__EVENT_DISPSTATE_CHANGED(inEventType, inObject, inEvent);
        }


        // ライブビュー更新
        if(  eventID == EOSEvent.EventID.EOS_EVENT_LIVE_VIEW_UPDATE
                ){
            handleEvent__EOS_EVENT_LIVE_VIEW_UPDATE(inEventType, inObject, inEvent);
        }


        // カメラエラー
        if( eventID == EOSEvent.EventID.EOS_EVENT_CAMERA_ERROR ){
            handleEvent__EVENT_CAMERA_ERROR(inEventType,inObject,inEvent);
        }
    }

    /**
     * Handles a property or available-list change. A camera-mode change only triggers the
     * USB-charging alert. Any other change refreshes all property controls and the release button,
     * then refreshes the zoom slider or, when a parameter row or slider is open for that property,
     * rebuilds it.
     */
    private void handleEvent__EVENT_PROPERTY_CHANGED_or_PROPERTY_AVAILLIST_CHANGED(EOSEvent.EventType inEventType, Object inObject, EOSEvent inEvent
            ,EOSEvent.EventID in_eventID
    ){
        EOSProperty eosProperty = (EOSProperty) inEvent.getEventArg();
        if( eosProperty != null ){
            int nPropID = eosProperty.getPropertyID();

            if( RC4CW.isDEBUG() ){
                handleEvent__EPC_or_PAC_sub__putDebugLog(inEvent, nPropID);
            }

            // 撮影モード変更
            if(    (in_eventID == EOSEvent.EventID.EOS_EVENT_PROPERTY_CHANGED )
                && (nPropID == EOSProperty.DC_PropID_ChangeCameraMode)
                ){
                handleEvent__EVENT_PROPERTY_CHANGED_sub__ChangeCameraMode(eosProperty);
            }
            else {

                updateCameraPropertyInfo();
                displayCameraPropertyInfo();

                // シャッターボタンの有効化／無効化
                updateReleaseSw();

                // ズーム用スライダーの場合は、専用処理
                if( nPropID == 16778752) {
                    dispPropertyZoomSlider();
                }
                else {
                    // Only an open parameter row (2) or slider (3) depends on the changed
                    // property.
                    switch( mnDispProperty.intValue() ){
                        case 2:
                        case 3:{

                            // 表示対象のプロパティならスライダーを表示しなおす
                            if( handleEvent__EPC_or_PAC_sub__checkDispPropID(nPropID) ){

                                // With one selectable value or fewer there is nothing to choose,
                                // so the panel falls back to the property selector bar.
                                int availListCount = EOSPropUtil.getAvailListCount(eosProperty,-1);
                                if( availListCount <= 1 ){
                                    // 対象のプロパティが選択候補が1つしか存在しないとき

                                    mnDispThumbnaile = DISP_OFF;
                                    mnDispProperty   = DISP_PROP_SELECTOR;
                                    mnDispSliderPropID = EOSProperty.EOS_PropID_Unknown;
                                    displayOptionLayout();
                                }
                                else{
                                    // Both calls are made because each acts only on its own
                                    // layouts: dispPropertySlider needs G15S1_DUKE or later, and
                                    // dispPropertyParameterSelector needs G14S1 or earlier.
                                    dispPropertySlider(nPropID);

                                    dispPropertyParameterSelector(nPropID);
                                }

                            }

                }break;

                default:break;
            }	// switch( mnDispProperty.intValue() ){... }
            }	// else
            }


        }	// if{...}
    }

    /**
     * Shows the USB-charging alert only while no alert is held; m_app decides from the property
     * what the dialog shows.
     */
    private void handleEvent__EVENT_PROPERTY_CHANGED_sub__ChangeCameraMode(EOSProperty in_eosProperty) {
        if(  m_alertDialog == null	// 初回の時のみ
                ){
            // エラーメッセージ
            m_alertDialog
                    = m_app.displayAlertDialog4USBCharging(  mContext
                    , this
                    , null
                    , new AlertOkListener4USBCharging()
                    , in_eosProperty
            );
        }
    }

    /**
     * Debug only: logs the event, and warns three times with growing indent when the property has
     * no entry in mPropCtrlMap.
     */
    private void handleEvent__EPC_or_PAC_sub__putDebugLog(EOSEvent inEvent, int in_nPropID){
        RC4CW.putLogCat4EOSEvent(inEvent, "CaptureActivity#handleEvent()");

        // チェック
        PropertyControl propCtr = mPropCtrlMap.get(Integer.valueOf(in_nPropID));
        if( propCtr == null ){
            String strLog
                    = String.format("[WARNING]mPropCtrlMapが未初期化!!  nPropID=0x%08x\n", in_nPropID);
            RC4CW.putLogCat(strLog);
            RC4CW.putLogCat(" " +strLog);
            RC4CW.putLogCat("  " +strLog);
        }
    }


    /**
     * Decides whether a changed property belongs to the open slider. On the test layout it
     * compares the real property ID of the open entry, and an entry that cannot be found counts as
     * a match. On other layouts the IDs are compared directly.
     */
    private boolean handleEvent__EPC_or_PAC_sub__checkDispPropID(int in_nPropID) {

        boolean bRet = false;


        // mPropCtrlMapで表示中のプロパティを探し、実際のプロパティIDを参照する
        if( getLayoutType_fuzzy() == PropertyTable.e_UILayoutType.G15S1_DUKE_test ){

            for( Map.Entry<Integer, PropertyControl> mapEntry : mPropCtrlMap.entrySet() ){
                PropertyControl propCtrl= mapEntry.getValue();
                if( propCtrl.mnPropertyID == mnDispSliderPropID.intValue() ){
                    int nDispActualPropID = propCtrl.mProperty.getPropertyID();

                    if( nDispActualPropID != in_nPropID ){
                        return bRet;
                    }

                    break;
                }
            }	// for(...){...}

            // 該当するプロパティが見つからない場合も表示対象とする
            return true;

        }


        if( mnDispSliderPropID.intValue() == in_nPropID ){
            bRet = true;
        }
        return bRet;
    }




    /**
     * On layouts before G15S1_DUKE, only DISPSTATE changes update the self-timer text. Later
     * layouts pass every event to updateDispInfo4SelfTimer__15s1duke, which picks the ones it
     * handles.
     */
    private void handleEvent__EVENT_SelfTimer(EOSEvent.EventType    inEventType
            , Object            inObject
            , EOSEvent          inEvent
            ,EOSEvent.EventID in_eventID
    ){

        if(   getLayoutType_fuzzy().asInt() < PropertyTable.e_UILayoutType.G15S1_DUKE.asInt()  // 15Sより前の機種
                ){
            if( in_eventID == EOSEvent.EventID.EOS_EVENT_DISPSTATE_CHANGED  // DISPSTATE_CHANGEDイベント受信
                    ){
                updateDispInfo4SelfTimer();
            }

        } else {	// 15S以降の機種

            updateDispInfo4SelfTimer__15s1duke(inEvent, in_eventID);

        }

    }



    /**
     * Adds a new camera item to the thumbnail list and the gallery. CR2 names are skipped when
     * checkCameraSettingContainRawQuality returns true for the current image-quality value.
     */
    private void handleEvent__EVENT_ITEM_ADDED(EOSEvent.EventType inEventType, Object inObject, EOSEvent inEvent){

        if( EOSCore.getInstance().getConnectedCamera() == null ){
            return;
        }

        EOSItem eosItem =  (EOSItem) inEvent.getEventArg();
        if( eosItem != null ){
            boolean fIgnore = false;
            // CR2(RAW)
            if( eosItem.getItemName().matches(".*\\.[cC][rR]2.*") ){ // cr2
                // The name pattern matches ".cr2" in any letter case anywhere in the name, for
                // example IMG_0001.CR2. The value -1 is passed when the quality cannot be read.
                int quality = EOSPropUtil.getData_asInt(EOSCore.getInstance().getConnectedCamera().getImageQuality(), -1);
                fIgnore = m_app.checkCameraSettingContainRawQuality(quality);
            }

            if( fIgnore == false ){
                // アイテムを配列に追加
                mEOSItemList.add(eosItem);

                // 再描画
                mThumbnailGalleryAdapter.notifyDataSetChanged();
                Gallery gallery = (Gallery)findViewById(R.id.capture_thumbnail_gallery);
                gallery.invalidate();

                // PictureViewSlideView用
                // 撮影直後ならスライドを追加
                gallery = (Gallery)findViewById(R.id.capture_thumbnail_gallery);
                // The gallery scrolls to the newest item. If a picture is open, the slide view
                // switches to the new item and its slot is cleared before the view is refreshed.
                gallery.setSelection(mEOSItemList.size() - 1);
                if( mnDispThumbnaile.intValue() == DISP_THUMB_SELECTED_PICTURE ) {
                    mnSelectItemIndex = mEOSItemList.size()-1;
                    mSlideView.set_Image(0, null, true);
                    mSlideView.notifyDataSetChanged();
                }


                // サムネイルボタン表示更新
                Runnable task = new Runnable() {
                    @Override public void run() {
                        updateThumbButton();
                    }};
                // Delayed 200 ms, so the thumbnail button is rebuilt after the current event work;
                // the button always shows the last item.
                mHandler.postDelayed(task, 200);
            }
        }   // if( eosItem != null ){...}
    }

    private void handleEvent__EVENT_ITEM_REMOVED(EOSEvent.EventType inEventType, Object inObject, EOSEvent inEvent){}

    private void handleEvent__EVENT_STORAGE_FORMATED(EOSEvent.EventType inEventType, Object inObject, EOSEvent inEvent){}

    private void handleEvent__EVENT_ITEM_CONTENT_CHANGED(EOSEvent.EventType inEventType, Object inObject, EOSEvent inEvent){}


    /**
     * Caches a downloaded thumbnail, rotated by the item's orientation, on the item's
     * AdditionalItemParameter. It then refreshes the gallery, the slide view when this item is
     * open, and the thumbnail button; a result with no image still refreshes the views.
     */
    private void handleEvent__EVENT_DOWNLOAD_THUMBNAIL(EOSEvent.EventType inEventType, Object inObject, EOSEvent inEvent
    ){
        EOSData.EOSDownloadThumbnail downloadThumbnail =  (EOSData.EOSDownloadThumbnail) inEvent.getEventArg();
        if( downloadThumbnail != null ){
            Bitmap bitmapThumb = downloadThumbnail.getImage();
            if( bitmapThumb != null ){
                EOSItem eosItem = downloadThumbnail.getItem();

                // アイテムパラメータ取得
                AdditionalItemParameter param = m_app.getItemParam(eosItem);

                // 取得したpreviewImageをUI表示用に加工
                bitmapThumb = getItemThumbnail( eosItem, bitmapThumb );

                // パラメータに保持
                param.setThumb(bitmapThumb);
            }

            // 再描画
            mThumbnailGalleryAdapter.notifyDataSetChanged();
            Gallery gallery = (Gallery)findViewById(R.id.capture_thumbnail_gallery);
            gallery.invalidate();

            // スライドビューを更新
            if( eosItemIsPreviewDisplayItem(downloadThumbnail.getItem()) ) {
                mSlideView.notifyDataSetChanged();
            }

            // サムネイルボタン表示更新
            Runnable task = new Runnable() {
                @Override public void run() {
                    updateThumbButton();
                }};
            mHandler.postDelayed(task, 200);

        }   // if( downloadThumbnail != null ){...}

    }


    // MPF（Multi-Picture Format）ダウンロード
    private void handleEvent__EVENT_DOWNLOAD_MPF(EOSEvent.EventType inEventType, Object inObject, EOSEvent inEvent){

        // Starts or feeds the decode task when an MPF file arrives; the task decodes only the
        // newest requested item.
        EOSItem eosItem =  (EOSItem) inEvent.getEventArg();
        if( eosItem != null ) {

            if( mAsyncDecodeImageTask == null ) {
                mAsyncDecodeImageTask = new AsyncDecodeImageTask(eosItem);
                mAsyncDecodeImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
            }
            else{
                mAsyncDecodeImageTask.request_decode(eosItem);
            }
        }

    }


    // DISPSTATE変化
    private void handleEvent__EVENT_DISPSTATE_CHANGED(EOSEvent.EventType inEventType, Object inObject, EOSEvent inEvent){

        // Stores the new display state and sets the release blackout from it. In bulb mode a
        // return to STANDBY cancels shooting and autofocus, and in 2-tap bulb mode the release
        // button is redrawn so its bulbing face follows the state.
        if( m_app.isCameraConnected() ){

            int distStatus = EOSCore.getInstance().getConnectedCamera().getDispInfoState();
            mPreDistStatus = distStatus;

            // 現在の撮影モードがバルブ時の場合
            if( isBulbMode() ){

                // DISP変化 -> キャンセル
                switch (distStatus){
                    case EOSDispInfo.EOS_DispInfoStatus_STANDBY:
                        releaseCancel();
                        break;

                    default:
                        break;
                }	// switch (distStatus){... }

                // mnBulbMode 0 is BULB_2TAP.
                if( mnBulbMode.intValue() == 0 ) {
                    updateReleaseSw();
                }
            }

            // RELEASE, BULB_START and BULBING black out the live view; STANDBY, the metering
            // states and MIRROR_UP clear the blackout. Every case then wakes the drawing thread.
            switch (mPreDistStatus){
                case EOSDispInfo.EOS_DispInfoStatus_STANDBY:
                case EOSDispInfo.EOS_DispInfoStatus_METERING_AE:
                case EOSDispInfo.EOS_DispInfoStatus_METERING_AETIMER:
                    setStat4ReleaseBlackout(false);

                    mLivePreview.updateLivePreview();
                    break;

                case EOSDispInfo.EOS_DispInfoStatus_RELEASE:
                case EOSDispInfo.EOS_DispInfoStatus_BULB_START:
                case EOSDispInfo.EOS_DispInfoStatus_BULBING: {
                    setStat4ReleaseBlackout(true);

                    mLivePreview.updateLivePreview();
                    break;
                }
                case EOSDispInfo.EOS_DispInfoStatus_MIRROR_UP:

                    setStat4ReleaseBlackout(false);

                    mLivePreview.updateLivePreview();
                    break;

                default:
                    break;
            }
        }
    }



    // ライブビュー更新
    private void handleEvent__EOS_EVENT_LIVE_VIEW_UPDATE(EOSEvent.EventType inEventType, Object inObject, EOSEvent inEvent){
        // The frame is only stored here; LivePreviewSurface copies and draws it on its own thread.
        EOSData.EOSLiveViewData efvData =  (EOSData.EOSLiveViewData) inEvent.getEventArg();
        if( efvData != null
                && mLivePreview != null
                ){
            mLivePreview.setLivePreview(efvData);
        }	// if( efvData != null ){...}
    }


    // カメラエラー
    private void handleEvent__EVENT_CAMERA_ERROR(EOSEvent.EventType inEventType, Object inObject, EOSEvent inEvent){

        EOSError eosError =  (EOSError) inEvent.getEventArg();
        displayCameraEventError(eosError.getErrorID() );

    }




    // ****************************************************************
    // Implements
    // ****************************************************************

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // The back key is always consumed on press. With the navigation menu open it closes the
        // menu; otherwise it asks to finish; while the screen is not resumed it does nothing. Key
        // releases and other keys go to the default handling.
        boolean consumed = true;

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK: {

                    if(  RC4CW.isDEBUG() ) {
                        RC4CW.putLogCat(
                                String.format("[requestFinish()要求]戻るボタン押下\n"));
                    }
                    if( m_bResumeMain ){

                        if( m_view4NaviMenu.getVisibility() == View.VISIBLE ){
                            setVisibility4MenuFilter(false);
                            m_view4NaviMenu.setVisibility(View.GONE);
                        }
                        else{
                            requestFinish();

                            if(  RC4CW.isDEBUG() ) {
                                RC4CW.putLogCat(
                                        String.format("[requestFinish()要求]戻るボタン押下 end\n"));
                            }
                        }
                    }
                    break;
                }


                default:
                    consumed = super.dispatchKeyEvent(event);
                    break;
            }
        } else {
            consumed = super.dispatchKeyEvent(event);
        }
        return consumed;
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        super.onWindowFocusChanged(hasFocus);

        if( RC4CW.isDEBUG() )
        {
            putDebugLog_viewSize("2nd");
        }


        // View widths read by updateMenu_layoutAdjuster__sub_addMargin are 0 before the first
        // layout pass, so the menu margins are computed again when focus changes.
        updateMenu_layoutAdjuster();
    }


    /**
     * The menu button toggles the menu. Its margins are recomputed before it opens, so it sits
     * just below the navigation bar.
     */
    private void clickedMultiMenu_sub__naviMenu(){

        if ( m_view4NaviMenu.getVisibility() == View.GONE){

            updateMenu_layoutAdjuster__sub();	// サイズ調整

            m_view4NaviMenu.setVisibility(View.VISIBLE);
            setVisibility4MenuFilter(true);
        }
        else{
            m_view4NaviMenu.setVisibility(View.GONE);
            setVisibility4MenuFilter(false);
        }
    }

    ///////////////////////
    private void clickedMultiMenu_sub__menuItem4RotateLock(){

        // 回転ロック
        if( mnRoateLock.intValue() != ROATE_LOCK_OFF ){
            // Turning the lock on captures the current orientation. A configuration that is
            // neither portrait nor landscape leaves the lock off.
            mnRoateLock = ROATE_LOCK_OFF;
        }
        else{
            Configuration config = getResources().getConfiguration();
            if( config.orientation == Configuration.ORIENTATION_PORTRAIT ){
                mnRoateLock = ROATE_LOCK_PORTLAIT;
            }
            else if( config.orientation == Configuration.ORIENTATION_LANDSCAPE ){
                mnRoateLock = ROATE_LOCK_LANDSCAPE;
            }
        }
        lockScreenRotation();
    }

    /**
     * The flag is set after the settings screen is started. clickedMultiMenu ignores taps while it
     * is set, and onResumeMain clears it and uses it in its finish test.
     */
    private void clickedMultiMenu_sub__menuItem4Setting(){

        Intent intent = new Intent(this, RemoteSettingActivity.class);
        startActivity(intent);
        m_bTransision2SettingActivity = true;

    }

    // マルチメニュー部品がクリックされたときのハンドラ
    public void clickedMultiMenu(View view){

        // メニューボタン取得
        int viewId = view.getId();



        // 設定画面へ遷移中は何もしない
        if( isTransision2SettingActivity() ){
            // Taps are ignored while the settings screen is opening, so a second tap cannot start
            // it twice.
            return;
        }

        // メニューボタン
        if( viewId == R.id.capture_menu_button ){
            clickedMultiMenu_sub__naviMenu();
        }
        else{
            // Any tap other than the menu button closes the menu. The settings item leaves the
            // touch filter as it is.
            m_view4NaviMenu.setVisibility(View.GONE);

            if( viewId == R.id.cw_rc__topbar_menu_rotate_lock ){

                setVisibility4MenuFilter(false);
                clickedMultiMenu_sub__menuItem4RotateLock();
            }
            else if( viewId == R.id.cw_rc__topbar_menu_setting_show ){
                clickedMultiMenu_sub__menuItem4Setting();
            }
            else{
                setVisibility4MenuFilter(false);
            }
        }
    }

    // ****************************************************************
    // method
    // ****************************************************************



    // ********* HELPER *********

    private void toastEOSError(EOSError eosError, String strMessage){
        if( RC4CW.isDEBUG() ){
        }
    }

    /**
     * Turns a camera error into a toast. 129 shows the busy message, 36097 the focus-failure
     * message and the listed capture errors the capture-failed message, each only while connected.
     * Cancel errors are silent, and other IDs only produce a debug toast.
     */
    private void displayCameraEventError(int ieosErrorID){

        String errorMessage = null;
        switch( ieosErrorID ){

            // カメラ動作時エラー(EOS_EVENT_CAMERA_ERROR)
            case 129://カメラビジー
                if( m_app.isCameraConnected() ){
                    errorMessage = getResources().getString(R.string.msg_camera_busy);
                }
                break;

            case 36097://ピント合わせエラー
                if( m_app.isCameraConnected() ){
                    errorMessage = getResources().getString(R.string.msg_capture_focus_failure);
                }
                break;


            case 36098:
            case 36102:
            case 36103:
            case 36104:
            case 36105:
            case 36106:
                if( m_app.isCameraConnected() ){
                    errorMessage = getResources().getString(R.string.msg_capture_failed);
                }
                break;


            default:
            {
                if( m_app.isEOSErrorCancelError(ieosErrorID) == true ){
                    // ユーザのキャンセルによる撮影キャンセル
                }
                else if(  RC4CW.isDEBUG() ){
                    TheApp.myToastDebugMessage(this, String.format("EOS_EVENT_CAMERA_ERROR(0x%08x)", ieosErrorID));
                }
            }
        }	//  switch( ieosErrorID ){

        // メッセージを表示
        if( errorMessage != null ){
            // Shown near the top of the screen, offset by scrDPI(64) from the edge.
            ToastUtil.showToast(this, errorMessage, Toast.LENGTH_SHORT, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, ForDC_MyUtilLib.scrDPI(64));
        }

    }








    ////
    private void loadLayout(){

        // 画面回転状態
        Resources res = getResources();
        // Rebuilds the whole screen for the current orientation, and the order matters. The
        // content view is set first and the reused views are moved into it. initLayout wires the
        // listeners and creates the menu. Only then can displayOptionLayout, lockScreenRotation
        // and the property refresh use the new views.
        Configuration config = res.getConfiguration();


        // ************************
        // 画面構築
        // ************************
        // デバッグ表示
        ForDC_CustomLayout.set__DebugLogFlag(true);

        // Detaches the adapter from the old gallery before setContentView replaces it.
        resetThumbGallery();

        loadLayout_tablet(res, config);


        // セルフタイマー用 ---
        m_textView4SelfTimerInfo = (TextView) findViewById( R.id.capture_property_timer_text );
        if( m_textView4SelfTimerInfo == null ){
            if(  RC4CW.isDEBUG() ){
                String strLog = "[ERROR]セルフタイマー用情報表示項目が存在しない  res=R.id.capture_property_timer_text";
                RC4CW.putLogCat(
                        String.format("%s\n", strLog));
            }
        }
        else{
            // With the view present, the self-timer display is started or stopped to match the
            // camera state.
            updateDispInfo4SelfTimer();
        }

        if( getLayoutType_fuzzy().asInt() < PropertyTable.e_UILayoutType.G15S1_DUKE.asInt() ){
            m_textView4BulbTimerCount = null;
        }
        else{
            m_textView4BulbTimerCount = (TextView) findViewById( R.id.capture_property_timer_count_text );
            if( m_textView4BulbTimerCount == null ){
                if(  RC4CW.isDEBUG() ){
                    String strLog = "[ERROR]バルブ(bulb)撮影タイマー用表示項目が存在しない  res=R.id.capture_property_timer_count_text";
                    RC4CW.putLogCat(
                            String.format("%s\n", strLog));
                }
            }
        }

        // 親から削除（removeView）してから貼り付ける
        if( mSlideView.getParent() != null ){
            // A View can have only one parent, and addView throws while it still has one, so the
            // reused slide view is removed from the previous layout first.
            FrameLayout pframeLayout = (FrameLayout) mSlideView.getParent();
            pframeLayout.removeView(mSlideView);
        }



        // 絵柄設定
        mSlideView.set_MaxPage(1);
        mSlideView.set_SelectImageIndex(0);

        // 画面セット(PictureView)
        FrameLayout frameLayout = (FrameLayout) findViewById( R.id.capture_pictureview_frame_layout );
        // Added at index 0, so the slide view sits under the other children of the frame.
        frameLayout.addView(mSlideView, 0,
                new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));


        // 親から削除（removeView）してから貼り付ける
        if( mReleaseButton.getParent() != null ){
            FrameLayout pframeLayout = (FrameLayout) mReleaseButton.getParent();
            pframeLayout.removeView(mReleaseButton);
        }

        // 画面セット(ReleaseButton)
        frameLayout = (FrameLayout) findViewById( R.id.capture_release_sw_layout );
        // The release button is added at 80 by 122 dp; updateReleaseSw then resizes it from the
        // button's own back size.
        frameLayout.addView(mReleaseButton, 0,
                new ViewGroup.LayoutParams( ForDC_MyUtilLib.scrDPI(80), ForDC_MyUtilLib.scrDPI(120+2) ));


        //////////////////////////////
        // デバッグ用UI
        loadLayout_debugUI();




        // ************************
        // 初期化
        // ************************

        // シャッター有効、無効
        updateReleaseSw();


        // UI初期化 ---
        initLayout();




        // ************************
        // 表示
        // ************************
        displayOptionLayout();

        // Must follow initLayout, because lockScreenRotation writes to
        // m_textView4MenuItem_rotateLock, which initMenu looks up.
        lockScreenRotation();

        // プロパティ関連 ---
        initPropertyControlInfo();
        // カメラのプロパティ表示更新
        updateCameraPropertyInfo();
        // カメラオペレーション表示更新
        displayCameraPropertyInfo();

        if( m_bSupported_SyncStartRecMode ){

            // 動画ズーム用スライダー
            dispPropertyZoomSlider();

        }   // if( m_bSupported_SyncStartRecMode ){...}



        mThumbnailGalleryAdapter.notifyDataSetChanged();    // 画像をリセット

        // ***********************
        // スライドViewを初期化
        mSlideView.notifyDataSetChanged();

        // ****************
        // LivePreview更新
        mLivePreview.updateLivePreview();

    }   // private void loadLayout(){...}

	/**
	 * Picks the layout resource by orientation. It then applies the device analysis, the custom
	 * layout, the adjuster arrays and the orientation-specific resize, in that order.
	 */
	private void loadLayout_tablet(Resources res, Configuration config)
	{
		int nTopLayoutID;
		if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			nTopLayoutID = R.layout.rctop_portrait;
		} else {
			nTopLayoutID = R.layout.rctop_landscape;
		}
		// setContentView replaces every view, so every view reference held in a field must be
		// looked up again afterwards.
		setContentView(nTopLayoutID);

		ForDC_MyUtilLib.analyzeDevice(this);

		ForDC_CustomLayout.applyLayout(this, config.orientation);

		// レイアウト調整に使う配列をロード
		loadArray(res, config);

		// レイアウト調整
		if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			resizeLayoutForPortrait();
		} else {
			resizeLayoutForLandscape();
		}
	}
	/**
	 * On debug builds, adds the LV fps and zoom labels to the left info area and fills in the
	 * model, layout and capability texts. In every build it shows or hides the debug area.
	 */
	private void loadLayout_debugUI() {
		{
			// for TEST (本画面)に表示する LVFPS/ZOOM値
			if (RC4CW.isDEBUG())
			{
				ViewGroup vg =
					(ViewGroup)findViewById(R.id.capture_information_layout_left);
				m_lvfpsLabel = new LVFpsLabel(vg, this);
				m_zoomValueLabel = new ZoomValueLabel(vg, this);
				// 一応、FL値を描画
				m_zoomValueLabel.redraw( EOSCore.getInstance().getConnectedCamera().getDCZoom() );
			}
		}

		int nVisibility;
		{
			// デバッグ用の表示
			if (RC4CW.isDEBUG()==false) {
				nVisibility = View.GONE;
			} else {
				nVisibility = View.VISIBLE;

				// model IDテキスト更新
				{
					TextView modelIdText =
						(TextView)findViewById(R.id.dbgdsp__model_id_text);
					if (modelIdText!=null) {
						modelIdText.setText( String.format("ModelID:0x%08x", m_nModelID) );
					}
				}
				{
					TextView layoutTypeText =
						(TextView)findViewById(R.id.dbgdsp__layout_type_text);
					if (layoutTypeText!=null) {
						layoutTypeText.setText( String.format("Layout:%s", m_layoutType) );
					}
				}
				{
					TextView capabilityText =
						(TextView)findViewById(R.id.dbgdsp__capability_text);
					if (capabilityText!=null)
					{
						// Capability names are joined with commas, with "---" when there are none,
						// so the text reads for example "CAP:TouchAF" or "CAP:---".
						StringBuilder strBld = new StringBuilder(1000);
						if (m_bSupported_TouchAF) {
							if (strBld.length() > 0) { strBld.append(","); }
							strBld.append("TouchAF");
						}
						if (strBld.length() == 0) { strBld.append("---"); }
						capabilityText.setText(
							String.format("CAP:%s", strBld.toString() ) );
					}
				}
			}
			// デバッグ表示領域の表示・非表示
			ViewGroup vg = (ViewGroup)findViewById(R.id.debug_disp_layout);
			m_vgDebugDisp = vg;
			if (m_vgDebugDisp!=null) {
				m_vgDebugDisp.setVisibility( nVisibility );
			}
		}
	}
	/**
	 * Loads the layout-adjuster arrays and picks the index used to read them: phone or tablet,
	 * portrait or landscape.
	 */
	private void loadArray(Resources in_res, Configuration in_config)
	{
		// レイアウト用の配列をロード
		{
			m_arrLayoutAdjuster_navibar_area_paddingTop =
				in_res.getIntArray(R.array.arr_layout_adjuster__navibar__area_paddingTop);
			ForDC_MyUtilLib.scrDPI_intArray(m_arrLayoutAdjuster_navibar_area_paddingTop);

			m_arrLayoutAdjuster_navibar_area_height =
				in_res.getIntArray(R.array.arr_layout_adjuster__navibar__area_height);
			ForDC_MyUtilLib.scrDPI_intArray(m_arrLayoutAdjuster_navibar_area_height);

			m_arrLayoutAdjuster_overlayinfoCenter__timerTextTextSize =
				in_res.getIntArray(R.array.arr_layout_adjuster__overlayinfo_center__timer_text_textSize);

			m_arrLayoutAdjuster_overlayinfoCenter__timerTextPaddingTB =
				in_res.getIntArray(R.array.arr_layout_adjuster__overlayinfo_center__timer_text_paddingTB);
			ForDC_MyUtilLib.scrDPI_intArray(m_arrLayoutAdjuster_overlayinfoCenter__timerTextPaddingTB);

			m_arrLayoutAdjuster_overlayinfoCenter__timerTextPaddingLR =
				in_res.getIntArray(R.array.arr_layout_adjuster__overlayinfo_center__timer_text_paddingLR);
			ForDC_MyUtilLib.scrDPI_intArray(m_arrLayoutAdjuster_overlayinfoCenter__timerTextPaddingLR);

			m_arrLayoutAdjuster_overlayinfoTop_area_paddingLeft =
				in_res.getIntArray(R.array.arr_layout_adjuster__overlayinfo_top__area_paddingLeft);
			ForDC_MyUtilLib.scrDPI_intArray(m_arrLayoutAdjuster_overlayinfoTop_area_paddingLeft);

			m_arrLayoutAdjuster_overlayinfoLeft_area_paddingLeft =
				in_res.getIntArray(R.array.arr_layout_adjuster__overlayinfo_left__area_paddingLeft);
			ForDC_MyUtilLib.scrDPI_intArray(m_arrLayoutAdjuster_overlayinfoLeft_area_paddingLeft);

			m_arrLayoutAdjuster_overlayinfoBottom_area_marginLeft =
				in_res.getIntArray(R.array.arr_layout_adjuster__overlayinfo_bottom__area_marginLeft);
			ForDC_MyUtilLib.scrDPI_intArray(m_arrLayoutAdjuster_overlayinfoBottom_area_marginLeft);

			m_arrLayoutAdjuster_overlayinfoBottom_area_marginBottom =
				in_res.getIntArray(R.array.arr_layout_adjuster__overlayinfo_bottom__area_marginBottom);
			ForDC_MyUtilLib.scrDPI_intArray(m_arrLayoutAdjuster_overlayinfoBottom_area_marginBottom);

			m_arrLayoutAdjuster_overlayinfoCenter__timerCountTextTextSize =
				in_res.getIntArray(R.array.arr_layout_adjuster__overlayinfo_center__timer_count_text_textSize);

			m_arrLayoutAdjuster_zoomSlider_seekBarWidth =
				in_res.getIntArray(R.array.arr_layout_adjuster__zoom_seekbar_width);
			ForDC_MyUtilLib.scrDPI_intArray(m_arrLayoutAdjuster_zoomSlider_seekBarWidth);

			// ボタン類の隙間
			m_arrLayoutAdjuster_propSelectBtnMargin =
				in_res.getIntArray(R.array.arr_layout_adjuster__prop_select_btn_margin);
			ForDC_MyUtilLib.scrDPI_intArray(m_arrLayoutAdjuster_propSelectBtnMargin);
		}

		// 現在のレイアウトのインデックスを取得
		if (ForDC_MyUtilLib.isTabletDevice() == false)
		{
			// スマホモードです
			if (in_config.orientation == Configuration.ORIENTATION_PORTRAIT) {
				m_nNowLayoutIndex = LAYOUT_ARRAY_IDX__PHONE_PT;
			} else {
				m_nNowLayoutIndex = LAYOUT_ARRAY_IDX__PHONE_LAND;
			}
		} else {
			// タブレットモードです
			if (in_config.orientation == Configuration.ORIENTATION_PORTRAIT) {
				m_nNowLayoutIndex = LAYOUT_ARRAY_IDX__TABLET_PT;
			} else {
				m_nNowLayoutIndex = LAYOUT_ARRAY_IDX__TABLET_LAND;
			}
		}
	}

	/**
	 * Wires the screen's buttons and gallery to the display state and places the live view. Every
	 * handler changes mnDisp* fields and then calls displayOptionLayout.
	 */
	private void initLayout()
	{
		// ホームボタン
		findViewById(R.id.capture_home_button)
		.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				if (RC4CW.isDEBUG()) {
					RC4CW.putLogCat(String.format("[requestFinish()要求]ホームボタン押下\n"));
				}

				requestFinish();
		    }
		});

		// 情報表示ボタン
		findViewById(R.id.capture_disp_info_button)
		.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// Cycles the info level OFF, FULL, MIDDLE, OFF: 0 goes to 2, 2 goes to 1, and any
				// other value goes to 0.
				switch (mnDispInformation)
				{
				case 0:
					mnDispInformation = DISP_INFO_FULL;
					break;
				case 2:
					mnDispInformation = DISP_INFO_MIDDLE;
					break;
				default:
					mnDispInformation = DISP_INFO_OFF;
					break;
				}
				displayOptionLayout();
			}
		});

		// 各表示領域のレイアウト調整
		_initLayout__layoutAdjuster_navibarArea();
		_initLayout__layoutAdjuster_overlayinfoCenterArea();
		_initLayout__layoutAdjuster_overlayinfoTopArea();
		_initLayout__layoutAdjuster_overlayinfoLeftArea();
		_initLayout__layoutAdjuster_overlayinfoBottomArea();

		// 本画面左下のサムネールボタンのイベントハンドラ
		findViewById(R.id.capture_thumbnail_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 0でない場合のみ対応とする
				if (mEOSItemList.size()>0)
				{
					// プロパティ設定を [OFF]へ
					mnDispProperty = DISP_OFF;
					mnDispSliderPropID  = EOSProperty.EOS_PropID_Unknown;
					// サムネール表示を切り替え
					int nDV = (mnDispThumbnaile==DISP_OFF) ?1 :0;
					// The thumbnail button toggles only between closed and the gallery. DISP_OFF
					// becomes 1, DISP_THUMB_SELECTOR; any other value, including an open picture,
					// becomes DISP_OFF. The button does nothing while the list is empty.
					mnDispThumbnaile = nDV;

					displayOptionLayout();
				}
			}
		});

		// 本画面下部の真ん中のボタン
		((Button)findViewById(R.id.capture_pictureview_close_button))
		.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// サムネイルVIEWモードなら閉じる＝サムネイルモードへ
				if (mnDispThumbnaile==DISP_THUMB_SELECTED_PICTURE)
				{
					// Closing a picture returns to the gallery rather than to live view.
					mnDispProperty = DISP_OFF;
					mnDispSliderPropID  = EOSProperty.EOS_PropID_Unknown;
					mnDispThumbnaile = DISP_THUMB_SELECTOR;

					displayOptionLayout();
				}
			}
		});

		// 設定ボタンのイベントハンドラ
		findViewById(R.id.capture_property_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 設定SliderViewの有効・無効状態を取得
				Boolean fEnable = isEnablePropertyCtrlSelector(PROP_PAGE_SELECT_0);
				// On G15 layouts the PROP_PAGE_SELECT_0 check also moves the selector to the first
				// page that has buttons. When no page has any, the button does nothing.
				if (fEnable==true)
				{
					// 表示モードは設定項目モード
					mnDispThumbnaile = DISP_OFF;

					// 0 (closed) and 2 (parameter row) open the selector bar; 1 (selector) and 3
					// (slider) close the panel.
					switch (mnDispProperty)
					{
					case 0:
					case 2:
						// 設定SliderViewの表示状態を反転
						mnDispProperty = DISP_PROP_SELECTOR;
						break;
					default:
						mnDispProperty = DISP_OFF;
						break;
					}

					mnDispSliderPropID = EOSProperty.EOS_PropID_Unknown;

					// 設定項目ボタンの表示内容を更新
					displayOptionLayout();
				}
			}
		});

		{
			// 14s1系レイアウトのボタンと関連処理の初期化
			_initLayout__14s1();

			// 15s,1duke系のボタンと関連処理の初期化
			_initLayout__15s1duke();
		}

		// ライブビューの配置
		if (mLivePreview.getParent() !=null)
		{
			// Same moving step as in loadLayout: the live view leaves the old frame before it is
			// added to the new one at index 0, under the overlays.
			FrameLayout fl =
				(FrameLayout)mLivePreview.getParent();
			fl.removeView(mLivePreview);
		}
		FrameLayout.LayoutParams param =
			new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		((FrameLayout)findViewById(R.id.capture_livepreview_layout))
			.addView(mLivePreview, 0, param);

		// メニューの初期化
		initMenu();

		{
			m_app.displayUIBlockFilter(this);
		}

		// サムネイル領域の設定
		{
			Gallery gallery = ((Gallery)findViewById(R.id.capture_thumbnail_gallery));

			// 以前のGalleryを解放してから保持し直す
			if (RC4CW.DEF_BRANCH_CC100AndroidBetaAPL052)
			{
				if (m_gallery4Thumb!=null)
				{
					RC4CW.releaseGallery(m_gallery4Thumb);
				}
				m_gallery4Thumb = gallery;
			}

			gallery.setAdapter(mThumbnailGalleryAdapter);
			gallery.setSpacing(ForDC_MyUtilLib.scrDPI(6));
			gallery.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(
					AdapterView<?> parent, View view, int position, long id)
				{
					// Tapping the picture that is already open does nothing. Any other tap opens
					// the picture view if needed, marks the item as selected so the adapter draws
					// its frame, and clears slot 0 of the slide view before refreshing it.
					if (mnSelectItemIndex != position)
					{
						// サムネイルVIEWモードへ切り替え
						if (mnDispThumbnaile != DISP_THUMB_SELECTED_PICTURE)
						{
							mnDispThumbnaile = DISP_THUMB_SELECTED_PICTURE;
							displayOptionLayout();
						}

						mnSelectItemIndex = position;
						mThumbnailGalleryAdapter .notifyDataSetChanged();
						((Gallery)findViewById(R.id.capture_thumbnail_gallery)).invalidate();

						mSlideView.set_Image( 0, null, true );
						mSlideView.notifyDataSetChanged();
					}
				}
			});
		}

		// ズームスライダーの設定初期化
		{
			_initLayout__zoomSlider();
		}

		// デバッグボタンの初期化
		{
			_initLayout__debugButton();
		}
	}
	/**
	 * Applies the adjuster values for the navigation bar. The expression (n * 2 + 1) / 2 gives
	 * back n for any n of 0 or more; for example 7 gives 15 / 2 = 7.
	 */
	private void _initLayout__layoutAdjuster_navibarArea()
	{
		final View view = findViewById(R.id.linearLayoutTitle);
		// 上パディングのみ配列の値にする（0.5単位の値を整数に丸める）
		{
			int nPaddBottom = view.getPaddingBottom();
			int nPaddLeft = view.getPaddingLeft();
			int nPaddRight = view.getPaddingRight();
			int nPaddTop = m_arrLayoutAdjuster_navibar_area_paddingTop[m_nNowLayoutIndex];
			{
				nPaddTop = (nPaddTop * 2 + 1) / 2;
			}
			view.setPadding(nPaddLeft, nPaddTop, nPaddRight, nPaddBottom);
		}
		// 高さは単に指定する
		{
			ViewGroup.MarginLayoutParams layoutParam =
				(ViewGroup.MarginLayoutParams)view.getLayoutParams();
			int nHeight = m_arrLayoutAdjuster_navibar_area_height[m_nNowLayoutIndex];
			nHeight = (nHeight * 2 + 1) / 2;
			layoutParam.height = nHeight;
			view.setLayoutParams(layoutParam);
		}
	}
	/**
	 * Reads m_textView4SelfTimerInfo, so it must run after loadLayout has looked that view up.
	 * setTextSize with a bare number takes scaled pixels, while the paddings were already
	 * converted by scrDPI_intArray.
	 */
	private void _initLayout__layoutAdjuster_overlayinfoCenterArea()
	{
		// セルフタイマー表示テキスト
		{
			TextView textView = m_textView4SelfTimerInfo;

			int nTextSize = m_arrLayoutAdjuster_overlayinfoCenter__timerTextTextSize[m_nNowLayoutIndex];
			int nPaddingTB = m_arrLayoutAdjuster_overlayinfoCenter__timerTextPaddingTB[m_nNowLayoutIndex];
			int nPaddingLR = m_arrLayoutAdjuster_overlayinfoCenter__timerTextPaddingLR[m_nNowLayoutIndex];

			{
				nPaddingTB = (nPaddingTB      * 2 + 1) / 2;
				nPaddingLR = (nPaddingLR      * 2 + 1) / 2;
			}

			textView.setTextSize(nTextSize);
			textView.setPadding(nPaddingLR, nPaddingTB, nPaddingLR, nPaddingTB);
		}
	}
	private void _initLayout__layoutAdjuster_overlayinfoTopArea()
	{
		// [i] android:id="@+id/capture_information_layout_top"
		{
			ViewGroup vg =
				(ViewGroup)findViewById(R.id.capture_information_layout_top);
			int nPaddTop    = vg.getPaddingTop();
			int nPaddBottom = vg.getPaddingBottom();
			int nPaddRight  = vg.getPaddingRight();
			int nPaddLeft   = m_arrLayoutAdjuster_overlayinfoTop_area_paddingLeft[m_nNowLayoutIndex];
			{
				nPaddLeft   = (nPaddLeft * 2 + 1) / 2;
			}
			vg.setPadding(nPaddLeft, nPaddTop, nPaddRight, nPaddBottom);
		}
		// Bulb撮影のタイムカウント表示
		{
			TextView textView = m_textView4BulbTimerCount;
			if (textView!=null)
			{
				int nTextSize = m_arrLayoutAdjuster_overlayinfoCenter__timerCountTextTextSize[m_nNowLayoutIndex];
				// Here the size is given explicitly in dp, unlike the self-timer text.
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (nTextSize * 2 + 1) / 2);
			}
		}
	}
	private void _initLayout__layoutAdjuster_overlayinfoLeftArea()
	{
		// [i] android:id="@+id/capture_information_layout_left"
		{
			ViewGroup vg =
				(ViewGroup)findViewById(R.id.capture_information_layout_left);
			int nPaddTop    = vg.getPaddingTop();
			int nPaddBottom = vg.getPaddingBottom();
			int nPaddRight  = vg.getPaddingRight();
			int nPaddLeft   = m_arrLayoutAdjuster_overlayinfoLeft_area_paddingLeft[m_nNowLayoutIndex];
			{
				nPaddLeft   = (nPaddLeft * 2 + 1) / 2;
			}
			vg.setPadding(nPaddLeft, nPaddTop, nPaddRight, nPaddBottom);
		}
	}
	private void _initLayout__layoutAdjuster_overlayinfoBottomArea()
	{
		// [i] android:id="@+id/capture_information_layout_bottom"
		{
			View view = findViewById(R.id.capture_information_layout_bottom);
			ViewGroup.MarginLayoutParams layoutParam =
				(ViewGroup.MarginLayoutParams)view.getLayoutParams();
			int nMargin = m_arrLayoutAdjuster_overlayinfoBottom_area_marginLeft[m_nNowLayoutIndex];
			{
				nMargin = (nMargin * 2 + 1) / 2;
			}

			layoutParam.leftMargin = nMargin;

			nMargin = m_arrLayoutAdjuster_overlayinfoBottom_area_marginBottom[m_nNowLayoutIndex];
			{
				nMargin = (nMargin * 2 + 1) / 2;
			}

			layoutParam.bottomMargin = nMargin;

			view.setLayoutParams(layoutParam);
		}
	}
	/**
	 * Splits the margin between left and right, rounding each half up, so 7 gives 4 on each side.
	 * The layout params object is changed in place.
	 */
	private void _initLayout__layoutAdjuster_propSelectBtn(int in_nResID4PropSelectBtn)
	{
		final View view = findViewById(in_nResID4PropSelectBtn);
		ViewGroup.MarginLayoutParams layoutParam =
			(ViewGroup.MarginLayoutParams)view.getLayoutParams();
		int nMargin = m_arrLayoutAdjuster_propSelectBtnMargin[m_nNowLayoutIndex];
		// 左右に同じだけ。
		{
			layoutParam.leftMargin  = (nMargin + 1) / 2;
			layoutParam.rightMargin = (nMargin + 1) / 2;
		}
	}
	/**
	 * For G14S1 and earlier. Blocks touches through the select and parameter layouts, prepares the
	 * parameter button params, and wires the self-timer and strobe buttons to the parameter row.
	 */
	private void _initLayout__14s1()
	{
		if (getLayoutType().asInt() <= PropertyTable.e_UILayoutType.G14S1.asInt())
		{
			// 選択レイアウトへのタッチが下に抜けないようにする
			((LinearLayout)findViewById(R.id.cw_rc__capture_property_select_layout))
			.setOnTouchListener(new View.OnTouchListener()
			{
				// Returning true consumes every touch, so taps on the panel's gaps do not reach
				// the live view underneath.
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					// true:イベントの後続処理を止めます(後続は実行されない)
					return true;
				}
			});

			m_layout4CaptureParam =
				(LinearLayout)findViewById(R.id.cw_rc__capture_property_parameter_select_layout);
			m_layout4CaptureParam.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					// true:イベントの後続処理を止めます(後続は実行されない)
					return true;
				}
			});
			// モードボタン用のパラメータ
			m_layoutParam4ParameterBtn = new LinearLayout.LayoutParams(
				ForDC_MyUtilLib.scrDPI(42), ForDC_MyUtilLib.scrDPI(40));
			{
				int nMargin =
					m_arrLayoutAdjuster_propSelectBtnMargin[m_nNowLayoutIndex];
				// Same rounding as the select buttons: a margin of 7 gives 4 on each side.
				m_layoutParam4ParameterBtn.leftMargin  = (nMargin + 1) / 2;
				m_layoutParam4ParameterBtn.rightMargin = (nMargin + 1) / 2;
			}
			m_layoutParam4ParameterBtn.gravity = Gravity.CENTER;
			// ボタン画像のパディング指定
			m_nPaddTB4ParameterBtn =
				(ForDC_MyUtilLib.scrDPI(14)+1)/2;
			// The parameter buttons' padding is half of scrDPI(14), rounded up.
			m_nPaddLR4ParameterBtn =
				(ForDC_MyUtilLib.scrDPI(14)+1)/2;
			// モード（セルフタイマー・ストロボ）選択ボタン（capture_property_select_layout）の制御
			// セルフタイマーボタン
			((ImageButton)findViewById(R.id.cw_rc__capture_property_self_timer_image_button))
			.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// セルフタイマー
					dispPropertyParameterSelector(EOSProperty.EOS_PropID_DriveMode);
				}
			});
			// ストロボボタン
			((ImageButton)findViewById(R.id.cw_rc__capture_property_strobe_image_button))
			.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// ストロボ
					dispPropertyParameterSelector(16778753);
				}
			});

			// モード（セルフタイマー・ストロボ）選択ボタンのレイアウト
			{
				_initLayout__layoutAdjuster_propSelectBtn(
					R.id.cw_rc__capture_property_self_timer_button_framelayout );
				_initLayout__layoutAdjuster_propSelectBtn(
					R.id.cw_rc__capture_property_strobe_button_framelayout );
			}

			// パラメータSelectorの作成
			m_parameterSelector = new ForDC_ParameterSelector(mContext);
		}
	}


	//------------------------------------------------------------------------------
	// _initLayout__15s1duke
	//------------------------------------------------------------------------------
	private void _initLayout__15s1duke(){
		// For G15S1_DUKE and later. The Tv, Av, exposure, ISO, drive-mode, EVF AF-mode and strobe
		// buttons open the slider for their property. The page buttons flip the selector page, and
		// the slider's arrows move through maPropertySelectorList.
		if( getLayoutType().asInt() < PropertyTable.e_UILayoutType.G15S1_DUKE.asInt() ){
			// not for G14.
			return;
		}

		// Block Touch event for under-layout UI.
		LinearLayout ll = (LinearLayout)findViewById( R.id.capture_property_select_layout );
		ll.setOnTouchListener(
			new View.OnTouchListener(){
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;	// for noDispatch
				}
			}
		);

		// +++  setListener  +++

		((Button)findViewById( R.id.capture_property_tv_button ))	// Tv
				.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dispPropertySlider( EOSProperty.EOS_PropID_Tv );
			} } );

		((Button)findViewById( R.id.capture_property_av_button ))	// Av
				.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dispPropertySlider( EOSProperty.EOS_PropID_Av );
			} } );

		((Button)findViewById( R.id.capture_property_exp_button ))	// EvCompe
				.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dispPropertySlider( EOSProperty.EOS_PropID_ExposureCompensation );
			} } );

		((Button)findViewById( R.id.capture_property_iso_button ))	// ISO Sensitive
				.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dispPropertySlider( EOSProperty.EOS_PropID_ISOSpeed );
			} } );

		((ImageButton)findViewById( R.id.capture_property_drivemode_button ))	// Drive-Mode & Timer-Function
				.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dispPropertySlider( EOSProperty.EOS_PropID_DriveMode );
			} } );

		((ImageButton)findViewById( R.id.capture_property_evfafmode_button ))	// EVF:AF-Mode
				.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dispPropertySlider( EOSProperty.EOS_PropID_Evf_AFMode );
			} } );

		((ImageButton)findViewById( R.id.capture_property_strobe_button ))	// Strobe
				.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dispPropertySlider( 16778753 );
			} } );

		((ImageButton)findViewById( R.id.capture_property_prev_button ))	// Prev-Page
				.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The return value is ignored. The call only flips mnPropertySelectorPage when the
				// other page has buttons, and redraws the properties if it does.
				isEnablePropertyCtrlSelector( PROP_PAGE_PREV );	// change page
				displayOptionLayout();
			} } );

		((ImageButton)findViewById( R.id.capture_property_next_button ))	// Next-Page
				.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isEnablePropertyCtrlSelector( PROP_PAGE_NEXT );	// change page
				displayOptionLayout();
			} } );

		((ImageButton)findViewById( R.id.capture_property_slider_prev_button ))	// Prev-Prop
				.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Moves to the following entry of maPropertySelectorList, wrapping from the last
				// to the first; with three entries, index 2 goes to 0. Nothing happens when the
				// open property is not in the list or the list has fewer than two entries.
				if (maPropertySelectorList.size() > 1) {

					int nIndex = maPropertySelectorList.indexOf( mnDispSliderPropID );

					if (nIndex != -1) {

						if (nIndex == maPropertySelectorList.size() - 1) {
							nIndex = 0;
						}
						else {
							nIndex++;
						}

						dispPropertySlider( maPropertySelectorList.get( nIndex ) );
					}
				}
			} } );

		((ImageButton)findViewById( R.id.capture_property_slider_next_button ))	// Next-Prop
				.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Moves to the preceding entry, wrapping from the first to the last; with three
				// entries, index 0 goes to 2.
				if (maPropertySelectorList.size() > 1) {

					int nIndex = maPropertySelectorList.indexOf( mnDispSliderPropID );

					if (nIndex != -1) {

						if (nIndex == 0) {
							nIndex = maPropertySelectorList.size() - 1;
						}
						else {
							nIndex--;
						}

						dispPropertySlider( maPropertySelectorList.get( nIndex ) );
					}
				}
			} } );

		//---
	}


	//------------------------------------------------------------------------------
	// _initLayout__zoomSlider()
	//------------------------------------------------------------------------------
	private void _initLayout__zoomSlider() {
		// [Zoom Slider]Widgets
		int o_nRid = 0;
		o_nRid = R.id.rcuiparts_zoom;

		View viewTmp = findViewById( o_nRid );
		// When the view is absent or is not a ForDC_ZoomSlider, m_zoomSlider keeps its previous
		// value and no width is applied.
		if (  null == viewTmp
		   || !( viewTmp instanceof ForDC_ZoomSlider )
		) {
			return;
		}

		m_zoomSlider = (ForDC_ZoomSlider) viewTmp;

		//-------------------------
		// Layout Adjust
		//-------------------------
		// seek_bar Original-Width (for Code)
		int nWidth = m_arrLayoutAdjuster_zoomSlider_seekBarWidth[ m_nNowLayoutIndex ] ;
		nWidth = (nWidth * 2 + 1) / 2;
		m_zoomSlider.setLayout_seekBarWidth( nWidth );

		// Sends the current zoom property to the slider. Until initPropertyControlInfo has filled
		// the map there is no entry, and nothing happens.
		dispPropertyZoomSlider();
	}

	private void _initLayout__debugButton(){
		_initLayout__debugButton__logOnOff();
	}

	/**
	 * Binds the debug toggle to m_bDbgLogStat and applies its state at once and on every change.
	 */
	private void _initLayout__debugButton__logOnOff(){
		View viewTmp = findViewById( R.id.for_dc__capture_debug_button );
		if (  null == viewTmp
			|| !( viewTmp instanceof ToggleButton )
				) {
			return;
		}
		m_toggleBtn4DbgLog = (ToggleButton) viewTmp;
		m_toggleBtn4DbgLog.setChecked( m_bDbgLogStat );
		m_toggleBtn4DbgLog.setOnCheckedChangeListener( new ToggleButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
				m_bDbgLogStat = isChecked;
				_initLayout__debugButton__logOnOff_sub();
			}
		} );

		_initLayout__debugButton__logOnOff_sub();
	}

	private void _initLayout__debugButton__logOnOff_sub(){
		int		nPutLogFlag;
		if(m_bDbgLogStat){
			// Flag mask passed to RC4CW.setOpt_debugLog when logging is on; 0 when it is off.
			nPutLogFlag = 0xfffffeff;
		}else{
			nPutLogFlag = 0x00000000;	// NONE
		}
		RC4CW.setOpt_debugLog( m_bDbgLogStat, nPutLogFlag );
		return;
	}

 	private void resizeLayoutForPortrait() {
	}

	/**
	 * In landscape, tablets center the release-switch area and remove its top margin; phones keep
	 * the values from the layout. The layout params are changed in place.
	 */
	private void resizeLayoutForLandscape() {

		// リリーズボタン
		FrameLayout layout4RelSw = (FrameLayout) findViewById(R.id.capture_release_sw_layout);
		FrameLayout.LayoutParams layoutParam = (FrameLayout.LayoutParams) layout4RelSw.getLayoutParams();

		// Viewの再配置
		int iLayoutGravity;
		int iMargin4Top;
		if (ForDC_MyUtilLib.isTabletDevice()) {

			iLayoutGravity    = Gravity.CENTER;
			iMargin4Top       = ForDC_MyUtilLib.scrDPI( 0 );

		}
		else {

			iLayoutGravity    = layoutParam.gravity;
			iMargin4Top       = layoutParam.topMargin;
		}

		layoutParam.gravity   = iLayoutGravity;
		layoutParam.topMargin = iMargin4Top;

	}

	/**
	 * Applies mnRoateLock to the requested orientation. The menu item is set to the action a tap
	 * would take next: lock on while unlocked, lock off while locked.
	 */
	private void lockScreenRotation() {

		if (mnRoateLock == ROATE_LOCK_OFF) {

			setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED );
			m_textView4MenuItem_rotateLock.setText( R.string.Menu_Multi_RotateLockOn );
		}
		else {

			if (mnRoateLock == ROATE_LOCK_PORTLAIT) {
				setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
			}
			else if (mnRoateLock == ROATE_LOCK_LANDSCAPE) {
				setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
			}
			m_textView4MenuItem_rotateLock.setText( R.string.Menu_Multi_RotateLockOff );
		}
	}

	//----------------------------------------------------------------------------
	// ライブビューのリモート状態の取得
	//----------------------------------------------------------------------------
	private int getLiveViewRemoteState(){
	    // Returns 2 for a USB connection and 8 otherwise; every liveView call passes this as the
	    // remote state.
	    int nRemateState = 8;
        if ( EOSCore.getInstance().getConnectedCamera().isUsbConnected() ) {
        	nRemateState = 2;
        }
        return nRemateState;
	}

	//------------------------------------------------------------------------------
	// switchLivePreview
	//------------------------------------------------------------------------------
	private void switchLivePreview(
			int inSwitch, final boolean doRetry, final int in_nRCSessionID4Cmd
	) {


		// Turns live view on (1) or off (0). Without a camera it only marks the view off and
		// redraws. With a camera it acts only when the requested state differs from
		// mnDispLivePreview.
		if ( !m_app.isCameraConnected() ) {
			mnDispLivePreview = DISP_OFF;
			if ( null != mLivePreview ) {
				mLivePreview.updateLivePreview();	// OFF
			}
		}
		else if ( mnDispLivePreview != inSwitch ) {

			if ( 1 == inSwitch ) {

				// A start request from an older session is dropped before it reaches the camera.
				if( !isSameSession( in_nRCSessionID4Cmd ) ){
					return;
				}

				// liveview
				EOSCamera eosCam = EOSCore.getInstance().getConnectedCamera();
				boolean isCameraSync = false;
				// Cameras in concurrent use are sent the sync flag.
				if( EOSCamera.EOSCameraAppSyncUseType.EOS_CAMERA_APP_CONCURRENT_USE == eosCam.getTypeOfCameraAppSyncUse() ){
					isCameraSync = true;
				}

				eosCam.liveView(
						true, getLiveViewRemoteState(), isCameraSync, false
						, new EOSCamera.EOSCompleteOperation() {

							@Override
							public void handleComplete(EOSError eosError) {
								if ( eosError.getErrorID() == EOSError.EOS_ERR_OK ) {
									mnDispLivePreview = DISP_ON;
									mLivePreview.updateLivePreview();	// ON
								}
								else if ( eosError.getErrorID() == EOSError.EOS_ERR_DEVICE_BUSY ) {
									if( !isSameSession( in_nRCSessionID4Cmd ) ){
										// nothing to do.
									}else
									if( doRetry ){
										// retry.
										mHandler.postDelayed(
											new Runnable(){
												@Override
												public void run(){
													switchLivePreview(1, doRetry, in_nRCSessionID4Cmd);
												}
											}
											, 2000L
										);
									}
								}
							}
						}
				);
			}
			else{
				// Turning off goes through requestLvFinish, which retries busy errors under the
				// same session check.
				requestLvFinish( true, in_nRCSessionID4Cmd );
			}
		}
	}

	//------------------------------------------------------------------------------
	// initPropertyControlInfo
	//------------------------------------------------------------------------------
	private void initPropertyControlInfo(){

		// NOT First-Time.
		if ( mPropCtrlMap.size() > 0 ) {
			// On later loads the existing controls only bind their views to the new layout again;
			// values and visibility follow in updateCameraPropertyInfo and
			// displayCameraPropertyInfo.
			for (Map.Entry<Integer, PropertyControl> mapEntry : mPropCtrlMap.entrySet()) {
				PropertyControl entry = mapEntry.getValue();
				entry.refreshCache();
			}
			return;
		}

		// First-Time.
		DATA4PropCtrl arrDATA4PropCtrl[];

		// G14S1 uses the short table. Every other layout type, the test layout included, uses the
		// G15 table.
		if( getLayoutType() == PropertyTable.e_UILayoutType.G14S1 ){
			// g_arrDATA4PropCtrl__14sにて対応プロパティのみ取得
			arrDATA4PropCtrl = g_arrDATA4PropCtrl__14s1;
		}else{
			arrDATA4PropCtrl = g_arrDATA4PropCtrl__15s1duke;
		}

		int nCount = arrDATA4PropCtrl.length;
		for ( int i=0; i < nCount; i++ ) {
			DATA4PropCtrl data = arrDATA4PropCtrl[i];

			PropertyControl entry = data.createPropertyControl();		// Property:Constructor
			// Entries are keyed by property ID, so two entries with the same ID would replace each
			// other; each table holds every ID once.
			mPropCtrlMap.put( data.m_nPropID, entry );
		}
		return;
	}

	//------------------------------------------------------------------------------
	// updateCameraPropertyInfo
	//------------------------------------------------------------------------------
	private void updateCameraPropertyInfo(){

		for ( Map.Entry<Integer, PropertyControl> mapEntry : mPropCtrlMap.entrySet() ) {
			PropertyControl entry = mapEntry.getValue();
			// Reads each control's current value from the camera. Without a connected camera the
			// controls clear their property and set the fixed value to -1.
			entry.update();
		}
	}

	//------------------------------------------------------------------------------
	// updateReleaseSw
	//------------------------------------------------------------------------------
	private void updateReleaseSw()
	{
		// Sets the release button's shape and the switch-area size from orientation, release mode
		// and bulb state. Portrait uses a vertical box, wide when the preview is not standard
		// size; landscape uses a horizontal box. A non-zero release mode gives two buttons, and a
		// running 2-tap bulb exposure overrides both with the bulbing face.
		Configuration config = getResources().getConfiguration();

		if ( mReleaseButton != null ) {

			int nDirect;
			int nButton;

			if ( config.orientation == Configuration.ORIENTATION_PORTRAIT ) {

				nDirect = CaptureReleaseButton.Direct_Vert;
				nButton = CaptureReleaseButton.Button_Single;

				if (mnPreviewAreaSize != PREVIEW_STANDERD) {
					nDirect = CaptureReleaseButton.Direct_VertWide;
				}

				if (getStat4ReleaseMode() != 0) {
					nButton = CaptureReleaseButton.Button_Double;
				}
			}
			else {
				// Landscape
				nDirect = CaptureReleaseButton.Direct_Horz;		// 鉛直
				nButton = CaptureReleaseButton.Button_Single;

				if (getStat4ReleaseMode() != 0) {
					nButton = CaptureReleaseButton.Button_Double;
				}
			}

			// add Bulbing State.
			if ( (mnBulbMode == BULB_2TAP) && isBulbing() ) {
				nButton = CaptureReleaseButton.Button_Bulbing;
			}

			// boxの縦横比
			mReleaseButton.setMode( nDirect, nButton );

			// boxの縦横を入れ替える
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)mReleaseButton.getLayoutParams();
			if(lp != null)
			{
				// The button's layout params take the back size chosen by setMode. Before the
				// button has a parent, getLayoutParams is null and the resize is skipped.
				lp.width  = mReleaseButton.getBackWidth();
				lp.height = mReleaseButton.getBackHeight();
				mReleaseButton.setLayoutParams( lp );
			}

			// ReleaseSw
			lp = (FrameLayout.LayoutParams) findViewById( R.id.capture_release_sw_layout ).getLayoutParams();
			lp.width  = FrameLayout.LayoutParams.WRAP_CONTENT;
			lp.height = FrameLayout.LayoutParams.WRAP_CONTENT;
			lp.rightMargin = 0;

			// 縦箱で、指でタッチする島型のとき、島をサムネイルボタンに突っ付ける
			if ( (nDirect == CaptureReleaseButton.Direct_VertWide) && (nButton == CaptureReleaseButton.Button_Double) ) {

				// Moves the wide two-button box toward the thumbnail button by half the difference
				// between its width and height; a 200 by 120 box gets a right margin of 40.
				lp.rightMargin = (mReleaseButton.getBackWidth() - mReleaseButton.getBackHeight()) / 2;
			}

			findViewById( R.id.capture_release_sw_layout ).setLayoutParams( lp );
		}
	}

	//------------------------------------------------------------------------------
	// isEnablePropertyCtrlSelector
	//------------------------------------------------------------------------------
	private boolean isEnablePropertyCtrlSelector(int nMode ) {

		// G14S1 has no selector pages, so nMode matters only on other layouts.
		if( getLayoutType() == PropertyTable.e_UILayoutType.G14S1 ){
			return isEnablePropertyCtrlSelector__14s1();
		}else{
			return isEnablePropertyCtrlSelector__15s1duke( nMode );
		}
	}

	/////////////////////
	// G14 (Page-Nothing)
	private boolean isEnablePropertyCtrlSelector__14s1() {

		// True when at least one control's selector view is visible.
		boolean fEnable = false;

		if (mPropCtrlMap != null) {

			for (Map.Entry<Integer, PropertyControl> mapEntry : mPropCtrlMap.entrySet()) {

				PropertyControl propCtrl = mapEntry.getValue();
				if ( propCtrl.mSelectorView != null ){
					if( propCtrl.mSelectorView.getVisibility() == View.VISIBLE ){
						fEnable = true;
						break;
					}
				}
			}
		}

		return fEnable;
	}


	/////////////////////////
	// G15 Duke
	private boolean isEnablePropertyCtrlSelector__15s1duke( int nMode ) {

		// Counts the controls shown in the selector on page 0 and on page 1, answers the question
		// nMode asks, and may switch mnPropertySelectorPage. Entries whose page is
		// Integer.MIN_VALUE are never counted.
		boolean fEnable = true;
		int     nPage0Count = 0;
		int     nPage1Count = 0;

		if (mPropCtrlMap != null) {
			// Property-Loop
			for ( Map.Entry<Integer, PropertyControl> entry : mPropCtrlMap.entrySet() ) {

				PropertyControl propCtrl = entry.getValue();

				if ( (propCtrl.mnSelectorPage != Integer.MIN_VALUE) && (propCtrl.mfSelectorDisplay) ) {

					if ( propCtrl.mnSelectorPage == 0 ) {
						nPage0Count++;
					}
					else if ( propCtrl.mnSelectorPage == 1 ) {
						nPage1Count++;
					}
				}
			}
			// Property-Loop

			int nNextPage = mnPropertySelectorPage;

			// Prefers page 0: counts of (0, 2) make the page 1, and (0, 0) returns false.
			if ( nMode == PROP_PAGE_SELECT_0 ) {	// check exist:any page, first page preferred

				if ( nPage0Count > 0 ) {
					nNextPage = 0;
				}
				else if ( nPage1Count > 0 ) {
					nNextPage = 1;
				}
				else {
					fEnable = false;
				}
			}
			else if ( nMode == PROP_PAGE_CHECK_ENABLE ) {	// check exist:current-page ( called from displayCameraPropertyInfo() )

				// For example, with page 1 open and counts of (3, 0) the result is false, and the
				// page stays as it is.
				if ( (mnPropertySelectorPage == 0) && (nPage0Count == 0) ) {
					fEnable = false;
				}
				else if ( (mnPropertySelectorPage == 1) && (nPage1Count == 0) ) {
					fEnable = false;
				}
			}
			else if ( nMode == PROP_PAGE_FIND_ENABLE ) {	// check exist:current-page & auto change page

				if ( (nPage0Count == 0) && (nPage1Count == 0) ) {
					fEnable = false;
				}
				else {
					// Like CHECK_ENABLE, but an empty current page switches to the other page:
					// page 0 with counts of (0, 2) moves to page 1 and returns true.
					if ( (mnPropertySelectorPage == 0) && (nPage0Count == 0) ) {
						nNextPage = 1;
					}
					else if ( (mnPropertySelectorPage == 1) && (nPage1Count == 0) ) {
						nNextPage = 0;
					}
				}
			}
			else if ( (nMode == PROP_PAGE_PREV) || (nMode == PROP_PAGE_NEXT) ) {	// change page ( called from onClick )

				// PREV and NEXT do the same thing because there are only two pages: the page flips
				// when the other page has at least one button.
				if ( (mnPropertySelectorPage == 0) && (nPage1Count > 0) ) {
					nNextPage = 1;
				}
				else if ( (mnPropertySelectorPage == 1) && (nPage0Count > 0) ) {
					nNextPage = 0;
				}
			}
			else if ( nMode == PROP_PAGE_CHECK_MULTI_PAGE ) {	// is two or more pages ?

				// Two pages exist when both counts are above zero; for example, (4, 1) gives 2 and
				// true.
				int nPageCount = (nPage0Count > 0 ? 1 : 0) + (nPage1Count > 0 ? 1 : 0);
				if ( nPageCount >= 2 ) {
					fEnable = true;
				}
				else {
					fEnable = false;
				}
			}
			else if( nMode == PROP_PAGE_CHECK_MULTI_BUTTON ){		// is multi(plural) Ctrl.s in current-page?

				// False when the current page holds at most one button, leaving the slider's
				// arrows nothing to cycle through.
				if( mnPropertySelectorPage==0 && nPage0Count<=1 ){
					fEnable = false;
				}else
				if( mnPropertySelectorPage==1 && nPage1Count<=1 ){
					fEnable = false;
				}
			}

			// A page change redraws the properties. displayCameraPropertyInfo calls back here with
			// CHECK_ENABLE, which finds the page already set and changes nothing more.
			if ( fEnable && (nNextPage != -1) && (nNextPage != mnPropertySelectorPage) ) {

				mnPropertySelectorPage = nNextPage;
				displayCameraPropertyInfo();
			}
		}

		return fEnable;
	}

	//------------------------------------------------------------------------------
	// displayCameraPropertyInfo
	//------------------------------------------------------------------------------
	private void displayCameraPropertyInfo() {

		// Redraws every property control from its cached values and rebuilds
		// maPropertySelectorList. If an open panel no longer has a button on its page, the panel
		// and the thumbnails are closed and the layout is redrawn.
		maPropertySelectorList.clear();

		// CameraInfo
		EOSCamera eosCam = EOSCore.getInstance().getConnectedCamera();

		int nVisibility = View.GONE;
		if ( (eosCam != null) && eosCam.isConnected() ) {
			nVisibility = View.VISIBLE;
		}
		// The whole information overlay is hidden while no camera is connected.
		findViewById(R.id.capture_information_layout).setVisibility(nVisibility);

		for ( Map.Entry<Integer, PropertyControl> mapEntry : mPropCtrlMap.entrySet() ) {
			PropertyControl entry = mapEntry.getValue();
			entry.displayControl();
		}

		if ( mnDispProperty != DISP_OFF ) {

			Boolean fEnable = isEnablePropertyCtrlSelector( PROP_PAGE_CHECK_ENABLE );

			if ( !fEnable ) {
				mnDispThumbnaile = DISP_OFF;	// overwrite
				mnDispProperty   = DISP_OFF;
				mnDispSliderPropID = EOSProperty.EOS_PropID_Unknown;
			}

			// Applied even when the panel stays open, so the selector bar and the page buttons
			// follow the new counts.
			displayOptionLayout();
		}
	}


	//------------------------------------------------------------------------------
	// displayOptionLayout
	//------------------------------------------------------------------------------
	private void displayOptionLayout(){
		// Applies the mnDisp* state to the views. This covers the thumbnail area, the G14 and G15
		// property panels, the option area, the thumbnail button, the switch between live view and
		// slide view, the property button's icon and the information areas.
		int nVisibility;

		// Gallery or PictureView
		nVisibility = mnDispThumbnaile == DISP_OFF ? View.INVISIBLE : View.VISIBLE;
		View view = findViewById( R.id.capture_thumbnail_layout );
		if ( view.getVisibility() != nVisibility ) {
			view.setVisibility(nVisibility);
		}

		displayOptionLayout_sub__14s1();

		displayOptionLayout_sub__15s1duke();

		// Option
		nVisibility = (mnDispThumbnaile == DISP_OFF && mnDispProperty == DISP_OFF ? View.INVISIBLE : View.VISIBLE);
		view = findViewById( R.id.capture_option_layout );
		if ( view.getVisibility() != nVisibility ) {
			view.setVisibility( nVisibility );
		}

		// updateThumbButtonImage picks the closed or the open bitmap pair from mnDispThumbnaile.
		updateThumbButtonImage();

		view = findViewById( R.id.capture_pictureview_layout );
		// An open picture hides the live view and suspends live view on the camera. Any other
		// state clears the selected index, shows the live view and returns live view to normal
		// mode.
		if ( mnDispThumbnaile == DISP_THUMB_SELECTED_PICTURE ) {
			mLivePreview.setVisibility( View.INVISIBLE );	// hidden
			view.setVisibility( View.VISIBLE );
			mSlideView.setVisibility( View.VISIBLE );		// view

			setLiveViewModeSuspend();

		}else{
			mnSelectItemIndex = -1;

			mLivePreview.setVisibility( View.VISIBLE );		// view
			view.setVisibility( View.INVISIBLE );
			mSlideView.setVisibility( View.INVISIBLE );		// hidden

	 		setLiveViewModeNormal();
		}

		// Property, SetupMenu Button
		ImageButton imgBtn = (ImageButton) findViewById( R.id.capture_property_button );

		if ( mnDispProperty == DISP_OFF ) {
			imgBtn.setImageResource( R.drawable.setup );
			imgBtn.setBackgroundResource( R.drawable.cwrc_common_ctrl_btnbase_selector );
		}
		else {
			imgBtn.setImageResource( R.drawable.set_return );
			imgBtn.setBackgroundResource( R.drawable.cwrc_common_ctrl_btnbase_back_selector  );
		}

		int nVisibilityTL;
		int nVisibilityTR;
		int nVisibilityC;
		int nVisibilityB;

		// With a picture open only the top-left area stays. Otherwise the top-right and bottom
		// areas show unless info is OFF, and the left area shows only with DISP_INFO_FULL.
		nVisibilityTL = (mnDispThumbnaile == DISP_THUMB_SELECTED_PICTURE ? View.GONE : View.VISIBLE);
		nVisibilityTR = ((mnDispThumbnaile != DISP_THUMB_SELECTED_PICTURE) && (mnDispInformation != DISP_INFO_OFF) ? View.VISIBLE : View.GONE);
		nVisibilityC  = ((mnDispThumbnaile != DISP_THUMB_SELECTED_PICTURE) && (mnDispInformation == DISP_INFO_FULL) ? View.VISIBLE : View.GONE);
		nVisibilityB  = ((mnDispThumbnaile != DISP_THUMB_SELECTED_PICTURE) && (mnDispInformation != DISP_INFO_OFF) ? View.VISIBLE : View.GONE);

		findViewById( R.id.capture_information_layout_top_left ).setVisibility( nVisibilityTL );
		findViewById( R.id.capture_information_layout_top_right ).setVisibility( nVisibilityTR );
		findViewById( R.id.capture_information_layout_left ).setVisibility( nVisibilityC );
		findViewById( R.id.capture_information_layout_right ).setVisibility( View.GONE );
		findViewById( R.id.capture_information_layout_bottom ).setVisibility( nVisibilityB );

		//---------------------
		// debug Display
		//---------------------
		if(RC4CW.isDEBUG()){
			int i = ( mnDispInformation == DISP_INFO_OFF
					? View.GONE : View.VISIBLE );
			m_vgDebugDisp.setVisibility( i );
		}

		mThumbnailGalleryAdapter.notifyDataSetChanged();

		((Gallery)findViewById( R.id.capture_thumbnail_gallery )).invalidate();
	}

    /**
     * G14S1 panels: the select layout is shown only for DISP_PROP_SELECTOR, and the parameter row
     * only for DISP_PROP_PARAMETER.
     */
    private void displayOptionLayout_sub__14s1() {
        PropertyTable.e_UILayoutType layoutType = getLayoutType();
        int  nVisibility  = View.GONE;

        if (layoutType == PropertyTable.e_UILayoutType.G14S1) {
            if (mnDispProperty == DISP_PROP_SELECTOR) {
                nVisibility = View.VISIBLE;
            }
        }

        View view = findViewById(R.id.cw_rc__capture_property_select_layout);
        if (view.getVisibility() != nVisibility) {
            view.setVisibility(nVisibility);
        }

        if (m_layout4CaptureParam != null) {
            if (mnDispProperty == DISP_PROP_PARAMETER) {
                nVisibility = View.VISIBLE;
            } else {
                nVisibility = View.GONE;
            }

            if (m_layout4CaptureParam.getVisibility() != nVisibility) {
                m_layout4CaptureParam.setVisibility(nVisibility);
            }
        }
    }

    /**
     * G15 panels. Shows the selector bar, with page buttons only when two pages exist, and sizes
     * the button row in portrait. Shows the slider, with its arrows only when the current page
     * holds more than one button.
     */
    private void displayOptionLayout_sub__15s1duke() {
        Configuration config = getResources().getConfiguration();

        PropertyTable.e_UILayoutType layoutType = getLayoutType();
        int  nVisibility;

        if (layoutType.asInt() >= PropertyTable.e_UILayoutType.G15S1_DUKE.asInt()) {
            if (mnDispProperty == DISP_PROP_SELECTOR) {
                nVisibility = View.VISIBLE;
            } else {
                nVisibility = View.GONE;
            }
        } else {
            nVisibility = View.GONE;
        }

        View view = findViewById(R.id.capture_property_select_layout);
        if (view.getVisibility() != nVisibility) {
            view.setVisibility(nVisibility);
        }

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

        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
	        if (mPropCtrlMap != null) {
	            DisplayMetrics dm = new DisplayMetrics();
	            getWindowManager().getDefaultDisplay().getMetrics(dm);

	            float screenWidth = dm.widthPixels;
	            // 前後ボタンの分の幅を差し引く
	            if (isEnablePropertyCtrlSelector(PROP_PAGE_CHECK_MULTI_PAGE)) {
	                // Leaves room for the previous and next page buttons, scrDPI(44) each.
	                screenWidth -= (float) (ForDC_MyUtilLib.scrDPI(44) * 2);
	            }

	            int nCount = 0;
	            for (Map.Entry<Integer, PropertyControl> entry : mPropCtrlMap.entrySet()) {
	                // Counts the buttons shown on the current page. For example, if scrDPI(54) is
	                // 108 px, six buttons need 648 px. On a 720 px screen, minus two 88 px page
	                // buttons, 544 px remain, so the row is clamped to 544 px and the button text
	                // shrinks from 13 to 10 dp.
	                if ((entry.getValue().mnSelectorPage != -1) &&
	                    (entry.getValue().mfSelectorDisplay) &&
	                    (entry.getValue().mnSelectorPage == mnPropertySelectorPage)) {
	                    nCount++;
	                }
	            }

	            float buttonsWidth = ForDC_MyUtilLib.scrDPI(54) * nCount;

	            // プロパティテーブルの表示ボタン群のサイズを調整
	            float nTextSize = 13f;
	            LinearLayout linearLayout = (LinearLayout)findViewById(R.id.capture_property_select_button_layout);
                ViewGroup.LayoutParams lp = linearLayout.getLayoutParams();
	            lp.width = (int)buttonsWidth;
	            if (buttonsWidth > screenWidth) {
                    lp.width = (int)screenWidth;
                    nTextSize = 10f;
	            }
                linearLayout.setLayoutParams(lp);

	            ((Button)findViewById(R.id.capture_property_tv_button)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, nTextSize);
	            ((Button)findViewById(R.id.capture_property_iso_button)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, nTextSize);
	            ((Button)findViewById(R.id.capture_property_exp_button)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, nTextSize);
	        }
        }

        if (mnDispProperty == DISP_PROP_SLIDER) {
            nVisibility = View.VISIBLE;
        } else {
            nVisibility = View.GONE;
        }

        view = findViewById(R.id.capture_property_slider);
        if (view.getVisibility() != nVisibility) {
            view.setVisibility(nVisibility);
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

    }

    /**
     * Reopens the G14S1 parameter row for the property that is already open. It does nothing when
     * none is open or on other layouts.
     */
    public void dispPropertyParameterSelector() {
        if (mnDispSliderPropID != EOSProperty.EOS_PropID_Unknown) {
            if (getLayoutType().asInt() <= PropertyTable.e_UILayoutType.G14S1.asInt()) {
                dispPropertyParameterSelector(mnDispSliderPropID);
            }
        }
    }

    /**
     * Opens the G14S1 parameter row for inPropID, taking the selected value from the control's
     * current property, then builds the buttons and redraws the layout.
     */
    private void dispPropertyParameterSelector(int inPropID) {
        if (inPropID != EOSProperty.EOS_PropID_Unknown) {
            if (getLayoutType().asInt() <= PropertyTable.e_UILayoutType.G14S1.asInt()) {
                mnDispThumbnaile = DISP_OFF;
                mnDispProperty = DISP_PROP_PARAMETER;
                mnDispSliderPropID = inPropID;

                PropertyControl propCtr = mPropCtrlMap.get(inPropID);
                m_nTargetPropValue = EOSPropUtil.getData_asInt(propCtr.mProperty, -1);

                dispPropertyParameterSelector_makeUI();

                displayOptionLayout();
            }
        }
    }

    /**
     * Builds the G14S1 parameter buttons, and the row only grows. With 3 buttons and 5 values, 2
     * are added; later, with 2 values, the third button is set GONE and kept for reuse. Each
     * visible button gets its value's image, the value as its tag, and a selected state.
     */
    private void dispPropertyParameterSelector_makeUI() {
        if (mnDispSliderPropID != EOSProperty.EOS_PropID_Unknown) {
            if (getLayoutType().asInt() <= PropertyTable.e_UILayoutType.G14S1.asInt()) {
                int nPropID = mnDispSliderPropID;
                PropertyControl propCtr = mPropCtrlMap.get(nPropID);
                EOSProperty eosProp = propCtr.mProperty;

                // ボタンを増減
                int nCount4Avail = EOSPropUtil.getAvailListCount(eosProp, -1);
                int nCount4Btn   = m_layout4CaptureParam.getChildCount();
                int nCount4NewBtn = nCount4Avail - nCount4Btn;

                if (nCount4NewBtn >= 0) {
                    for (; nCount4NewBtn > 0; nCount4NewBtn--) {
                        ImageButton imgBtn = new ImageButton(this);

                        imgBtn.setBackgroundResource(
                                R.drawable.cwrc_for_dc__set_base_parameter_button);

                        imgBtn.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        imgBtn.setPadding(m_nPaddLR4ParameterBtn, m_nPaddTB4ParameterBtn,
                                          m_nPaddLR4ParameterBtn, m_nPaddTB4ParameterBtn);
                        m_layout4CaptureParam.addView(imgBtn, m_layoutParam4ParameterBtn);
                    }
                }

                int nTargetValue = m_nTargetPropValue;

                // 表示設定
                nCount4Btn   = m_layout4CaptureParam.getChildCount();
                for (int i = 0; i < nCount4Btn; i++) {
                    ImageButton imgBtn = (ImageButton)m_layout4CaptureParam.getChildAt(i);

                    int nVisible;
                    if (i < nCount4Avail) {
                        nVisible = View.VISIBLE;
                    } else {
                        nVisible = View.GONE;
                    }

                    imgBtn.setVisibility(nVisible);

                    if (nVisible != View.GONE) {
                        // イメージ表示
                        int nListValue = EOSPropUtil.getAvailDataAtIndex_asInt(eosProp, i, -1);
                        int nResID = PropertyTable.getPropertyValueImage4Selector(nPropID, nListValue);

                        imgBtn.setImageResource(nResID);
                        // The tag carries the value, so the click handler can read it without the
                        // list.
                        imgBtn.setTag(Integer.valueOf(nListValue));

                        boolean bSelect;
                        if (nListValue == nTargetValue) {
                            bSelect = true;
                        } else {
                            bSelect = false;
                        }
                        imgBtn.setSelected(bSelect);

                        // A tap makes its value the selected one at once and redraws the row, then
                        // sends the change asynchronously through ForDC_AsyncUpdateOperation.
                        imgBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (mnDispSliderPropID != EOSProperty.EOS_PropID_Unknown) {
                                    PropertyControl propCtr =
                                               mPropCtrlMap.get(mnDispSliderPropID);
                                    EOSProperty eosProp = propCtr.mProperty;
                                    int nPropValue = (Integer)view.getTag();
                                    m_nTargetPropValue = nPropValue;

                                    // 選択状態を変更
                                    dispPropertyParameterSelector_makeUI();

                                    // プロパティ変更
                                    ForDC_AsyncUpdateOperation.execAsyncPropValueChange(
                                            nPropValue, eosProp, m_parameterSelector);
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    private void dispPropertyParameterSelector_resetSelected() {
        int nPropID = mnDispSliderPropID;

        // 表示更新
        PropertyControl propCtr = mPropCtrlMap.get(nPropID);
        int nCount4Avail= EOSPropUtil.getAvailListCount(propCtr.mProperty, -1);

        int nTargetValue = m_nTargetPropValue;

        // 表示設定
        int nCount4Btn   = m_layout4CaptureParam.getChildCount();
        for (int i = 0; i < nCount4Btn; i++) {
            ImageButton imgBtn = (ImageButton)m_layout4CaptureParam.getChildAt(i);

            // イメージ表示
            int nListValue = ((Integer)imgBtn.getTag()).intValue();
            if (i < nCount4Avail) {
                boolean bSelect;
                if (nListValue == nTargetValue) {
                    bSelect = true;
                } else {
                    bSelect = false;
                }
                imgBtn.setSelected(bSelect);
            }
        }
    }

    /**
     * Opens the G15 slider for inPropID. displayOptionLayout runs first so the slider view is
     * visible, and the slider then receives the control's current property if the ID has an entry.
     */
    private void dispPropertySlider(int inPropID) {
        if (inPropID != EOSProperty.EOS_PropID_Unknown) {
            if (getLayoutType().asInt() >= PropertyTable.e_UILayoutType.G15S1_DUKE.asInt()) {
                mnDispThumbnaile = DISP_OFF;
                mnDispProperty = DISP_PROP_SLIDER;
                mnDispSliderPropID = inPropID;

                displayOptionLayout();

                PropertyControl propCtr = mPropCtrlMap.get(inPropID);
                if (propCtr != null) {

                    ((CapturePropertySlider)findViewById(R.id.capture_property_slider))
                            .setProperty(propCtr.mProperty);
                }
            }
        }
    }

    /**
     * Sends the zoom control's property to m_zoomSlider while a camera is connected and not in
     * manual cleaning. Nothing happens when the map has no zoom entry.
     */
    private void dispPropertyZoomSlider() {
        if (m_app.isCameraConnected() && m_app.isCameraInManualCleaning() == false) {
            PropertyControl propCtr = mPropCtrlMap.get(16778752);
            if (propCtr != null) {
                m_zoomSlider.updateEOSProperty(propCtr.mProperty);
            }
        }
    }

    /**
     * Finds the menu views in the new layout, sets the touch filter, hides the settings item on
     * layouts before G15S1_DUKE, and closes the menu.
     */
    private void initMenu() {
        m_view4NaviMenu = findViewById(R.id.topbar_menu_frame);
        m_filter4Menu   = (FileterLayout)findViewById(R.id.topbar_menu_layout);

        View view4MenuList;
        {
            view4MenuList   = findViewById(R.id.cw_rc__topbar_menu_layout);

            boolean  bVisibility;
            // Outside an orientation change, or while the settings screen is opening, the filter
            // starts hidden. During an orientation change it keeps the state it had before.
            if (! m_bConfigurationChangedMainNow) {
                bVisibility = false;
            } else if (isTransision2SettingActivity()) {
                bVisibility = false;
            } else {
                bVisibility = m_bLastDispMenuFilter;
            }
            setVisibility4MenuFilter(bVisibility);

            view4MenuList.setVisibility(View.VISIBLE);
        }

        m_textView4MenuItem_rotateLock = (TextView)findViewById(R.id.cw_rc__topbar_menu_rotate_lock);
        m_textView4MenuItem_setting = (TextView)findViewById(R.id.cw_rc__topbar_menu_setting_show);

        // 詳細設定メニューは、従来どおりの非表示で
        if (getLayoutType().asInt() < PropertyTable.e_UILayoutType.G15S1_DUKE.asInt()) {
            m_textView4MenuItem_setting.setVisibility(View.GONE);
        }

        updateMenu();

    }

    /**
     * Closes the menu. During an orientation change the margin adjustment is posted to run after
     * the current message, when the new views can have their sizes.
     */
    private void updateMenu() {
        m_view4NaviMenu.setVisibility(View.GONE);

        if (RC4CW.isDEBUG()) {
            putDebugLog_viewSize("1st");
        }

        if (m_bConfigurationChangedMainNow) {
          // レイアウト調整は post して後から実行する
          mHandler.post(new Runnable(){
              @Override
              public void run() {
                  if (RC4CW.isDEBUG()) {
                      putDebugLog_viewSize("post");
                  }
                  updateMenu_layoutAdjuster();
              }
          });
        }
    }

    /**
     * Recomputes the margins and reopens the menu if the filter is active, except while the
     * settings screen is opening.
     */
    private void updateMenu_layoutAdjuster() {
        updateMenu_layoutAdjuster__sub();

        if (! isTransision2SettingActivity()) {
            if (getVisibility4MenuFilter() == false) {
                m_view4NaviMenu.setVisibility(View.GONE);
            } else {
                m_view4NaviMenu.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Places the menu below the navigation bar, at the bar's height plus menuItemListTopMargin.
     * Outside portrait it also moves the menu left of the side control panel.
     */
    private void updateMenu_layoutAdjuster__sub() {
        ViewGroup.MarginLayoutParams naviMenuParams =
            (ViewGroup.MarginLayoutParams)m_view4NaviMenu.getLayoutParams();

        ViewGroup naviBar = (ViewGroup)findViewById(R.id.linearLayoutTitle);
        ViewGroup.MarginLayoutParams naviBarParams =
            (ViewGroup.MarginLayoutParams)naviBar.getLayoutParams();
        naviMenuParams.topMargin = naviBarParams.height;
        naviMenuParams.topMargin += getResources().getDimensionPixelSize(
                R.dimen.menuItemListTopMargin);

        Configuration cfg = getResources().getConfiguration();
        if (cfg.orientation != Configuration.ORIENTATION_PORTRAIT) {

            naviMenuParams.rightMargin = 0;

            updateMenu_layoutAdjuster__sub_addMargin(naviMenuParams,
                R.id.capture_control_side_layout);
        }

        m_view4NaviMenu.setLayoutParams(naviMenuParams);
    }

    private void updateMenu_layoutAdjuster__sub_addMargin(
            ViewGroup.MarginLayoutParams in_naviMenuParams, int nResID) {
        View view = findViewById(nResID);
        if (view != null) {
            // The panel's measured width is 0 before its first layout pass, so this margin is
            // correct only once layout has run.
            in_naviMenuParams.rightMargin += view.getWidth();
            in_naviMenuParams.rightMargin += 
                getResources().getDimensionPixelSize(R.dimen.menuItemListRightMargin);
        }
    }

    /**
     * Debug only: logs the measured and requested sizes of the navigation bar and the two
     * control-panel areas.
     */
    private void putDebugLog_viewSize(String in_strPrefix) {
        putDebugLog_viewSize__sub(in_strPrefix, "ナビバー", R.id.linearLayoutTitle);
        putDebugLog_viewSize__sub(in_strPrefix, "撮影パネルエリア", R.id.capture_control_side_layout);
        putDebugLog_viewSize__sub(in_strPrefix, "撮影パネル本体", R.id.capture_control_layout);
    }

    private void putDebugLog_viewSize__sub(
            String in_strPrefix, String in_strResName, int in_nResID) {
        String strTag = "CW_RC:CaptureActivity";

        View    view = findViewById(in_nResID);
        if (view == null) {
            Log.i(strTag, String.format("[%s:%s](view null)", in_strPrefix, in_strResName));
        } else {
            ViewGroup.MarginLayoutParams viewParams =
                        (ViewGroup.MarginLayoutParams)view.getLayoutParams();

            String strWH;
            if (viewParams == null) {
                strWH = "(null)";
            } else {
                strWH = String.format("%3d, %3d", viewParams.width, viewParams.height);
            }

            Log.i(strTag, String.format("[%s:%s]\nView(w,h)=%3d, %3d\nLParam(w,h)=%s",
                    in_strPrefix, in_strResName, view.getWidth(), view.getHeight(), strWH));
        }
    }

    private boolean isDispNaviMenu() {
        boolean bRet = true;

        if (m_bResumeMain && (m_view4NaviMenu.getVisibility() != View.VISIBLE)) {
            bRet = false;
        }
        return bRet;
    }

    protected boolean isTransision2SettingActivity() {
        return m_bTransision2SettingActivity;
    }

    /**
     * The filter counts as visible when it does not pass touches through.
     */
    private boolean getVisibility4MenuFilter() {
        return (! m_filter4Menu.isTouchThrow());
    }
    private void setVisibility4MenuFilter(boolean in_bVisibility) {
        if (in_bVisibility) {
            m_filter4Menu.setTouchThrow(false);
        } else {
            m_filter4Menu.setTouchThrow(true);
        }
        m_bLastDispMenuFilter = in_bVisibility;
    }

    private void resetThumbGallery() {
        Gallery gallery = (Gallery)findViewById(R.id.capture_thumbnail_gallery);
        if (gallery != null && gallery.getAdapter() != null) {
            gallery.setAdapter(null);
        }
    }

    /**
     * Builds the thumbnail button's bitmap pairs at the button's current size. An unmeasured
     * button, of size 0, sets all four to null, which makes updateThumbButtonImage skip the
     * update.
     */
    private void createThumbButtonImage(Bitmap ibmpThumb) {
		ImageButton imgBtn =
		    (ImageButton)findViewById(R.id.capture_thumbnail_button);

		int nViewW, nViewH;
		if (imgBtn == null) {
		    nViewW = nViewH = 0;
		} else {
            nViewW = imgBtn.getWidth();
            nViewH = imgBtn.getHeight();
		}

		if ((nViewW <= 0) || (nViewH <= 0)) {
	           mThumbButtonBitmapNormal = null;
	           mThumbButtonBitmapNormalOn = null;
	           mThumbButtonBitmapPush = null;
	           mThumbButtonBitmapPushOn = null;
		} else {
	        Bitmap[]  arrbmp = new Bitmap[2];
            Point     wh4View = new Point(nViewW, nViewH);

            {
               // ///////// 通常表示時のサムネイル画像 /////////////////
               int nResID_Back, nResID_On;
               int nAlpha;

               nResID_Back = R.drawable.cwrc_common_thumb_btnbase_normal;
               nResID_On   = R.drawable.cwrc_common_thumb_btnbase_on;
               // 0 draws no dark overlay. The pair for the open thumbnail panel uses 0x80, a
               // half-transparent black drawn over the thumbnail.
               nAlpha      = 0x00;

               if (createThumbButtonImage_makeBitmap(wh4View, ibmpThumb,
                       nResID_Back, nResID_On, nAlpha, arrbmp)) {
                  mThumbButtonBitmapNormal = arrbmp[0];
                  mThumbButtonBitmapPush = arrbmp[1];
               }
            }
            {
               // ///////// システムメニュー表示時のサムネイル画像 ////////////
               int nResID_Back, nResID_On;
               final int nAlpha = 0x80;    // 半透明時

               nResID_Back = R.drawable.cwrc_common_ctrl_btnbase_back_normal;
               nResID_On   = R.drawable.cwrc_common_ctrl_btnbase_back_on;

               if (createThumbButtonImage_makeBitmap(wh4View, ibmpThumb,
                          nResID_Back, nResID_On, nAlpha, arrbmp)) {
                     mThumbButtonBitmapNormalOn = arrbmp[0];
                     mThumbButtonBitmapPushOn = arrbmp[1];
               }
            }
		}

    }

    /**
     * Draws the frame resource stretched to the view, then the thumbnail fitted and centered
     * scrDPI(6) inside it, with an optional dark overlay; the pressed bitmap repeats this on the
     * pressed frame. Without a thumbnail, both outputs are the same bitmap. It returns false and
     * leaves out_arrbmp untouched when a frame resource cannot be decoded.
     */
    private boolean createThumbButtonImage_makeBitmap(Point in_wh4View, Bitmap in_bmpThumb,
            int in_nResID4NormaIcon,
            int in_nResID4OnIcon,
            int in_nFilterAlphaBase,
            Bitmap[] out_arrbmp)
    {
        boolean bRet = false;

        final int nViewW = in_wh4View.x;
        final int nViewH = in_wh4View.y;
        if( out_arrbmp == null || out_arrbmp.length < 2 ) {
            return bRet;
        }

        Bitmap bmpOn = null;

        // canvas 初期化
        Bitmap bmpCanvas = Bitmap.createBitmap(nViewW, nViewH, Bitmap.Config.ARGB_8888);
        if( bmpCanvas == null ) {
            return bRet;
        }
        Canvas canvas = new Canvas(bmpCanvas);

        final Resources res = super.getResources();
        Bitmap bmpImage = BitmapFactory.decodeResource(res, in_nResID4NormaIcon);
        if( bmpImage == null ) {
            return bRet;
        }

        // Frame描画エリア
        final Rect rectFrameBmp = new Rect(0, 0, bmpImage.getWidth(), bmpImage.getHeight());
        final RectF rectView = new RectF(0, 0, nViewW, nViewH);

        // Frame描画
        canvas.drawBitmap(bmpImage, rectFrameBmp, rectView, null);

        if( in_bmpThumb != null ) {
            final int nThumbW = in_bmpThumb.getWidth();
            final int nThumbH = in_bmpThumb.getHeight();
            // Thumbnail描画エリア
            final RectF rectThumb = new RectF(0, 0, nThumbW, nThumbH);
            final RectF rectViewInBox = new RectF(0, 0, nViewW, nViewH);
            rectViewInBox.inset(ForDC_MyUtilLib.scrDPI(6),
                    ForDC_MyUtilLib.scrDPI(6));

            // Matrix設定
            final Matrix matrix = new Matrix();
            // For example, if scrDPI(6) is 6, a 160 by 120 thumbnail in a 100 by 100 view goes
            // into an 88 by 88 box, is scaled by 0.55 to 88 by 66, and is centered vertically.
            matrix.setRectToRect(rectThumb, rectViewInBox, Matrix.ScaleToFit.CENTER);

            canvas.drawBitmap(in_bmpThumb, matrix, null);

            final int nFilterAlphaBase = in_nFilterAlphaBase;
            if( nFilterAlphaBase > 0 ) {
                createThumbButtonImage_makeBitmap_drawFilter(
                        matrix, nThumbW, nThumbH, nFilterAlphaBase, canvas);
            }

            // On状態の bitmap
            bmpOn = Bitmap.createBitmap(nViewW, nViewH, Bitmap.Config.ARGB_8888);
            Canvas canvasPush = new Canvas(bmpOn);

            bmpImage = BitmapFactory.decodeResource(res, in_nResID4OnIcon);
            if( bmpImage == null ) {
                return bRet;
            }
            canvasPush.drawBitmap(bmpImage, rectFrameBmp, rectView, null);

            // bmpPush変化点
            canvasPush.drawBitmap(in_bmpThumb, matrix, null);

            if( nFilterAlphaBase > 0 ) {
                createThumbButtonImage_makeBitmap_drawFilter(
                        matrix, nThumbW, nThumbH, nFilterAlphaBase, canvasPush);
            }
        }

        bRet = true;

        if( bmpOn == null ) {
            bmpOn = bmpCanvas;
        }

        out_arrbmp[0] = bmpCanvas;
        out_arrbmp[1] = bmpOn;

        return bRet;
    }

    /**
     * Maps the thumbnail's own rectangle through the same matrix, so the overlay covers exactly
     * the drawn thumbnail.
     */
    private void createThumbButtonImage_makeBitmap_drawFilter(Matrix in_matrix,
            int in_nThumbW, int in_nThumbH, int in_nFilterAlpha, Canvas io_canvas)
    {
        Paint paint = new Paint();
        paint.setARGB(in_nFilterAlpha, 0, 0, 0);
        RectF rectBitmap = new RectF(0, 0, in_nThumbW, in_nThumbH);
        in_matrix.mapRect(rectBitmap);
        io_canvas.drawRect(rectBitmap, paint);
    }

    /**
     * Rebuilds the thumbnail button from the last item. With items but no cached thumbnail yet,
     * the button is left as it was; eosItem2ThumbBitmap queues the download, and the thumbnail
     * event posts another call here.
     */
    private void updateThumbButton()
    {
        int nItemNum = mEOSItemList.size();
        if( nItemNum <= 0 ) {
            createThumbButtonImage(null);

            // UI bitmap updated
            updateThumbButtonImage();
        } else {
            EOSCamera eosCam = EOSCore.getInstance().getConnectedCamera();
            if( eosCam != null && eosCam.isConnected() ) {
                EOSItem eosItem = mEOSItemList.get(nItemNum - 1);

                Bitmap bmpThumb = eosItem2ThumbBitmap(eosItem);
                if( bmpThumb != null ) {
                    // create thumbnail button image
                    createThumbButtonImage(bmpThumb);

                    // UI bitmap updated
                    updateThumbButtonImage();
                }
            }
        }
    }

    private void updateThumbButtonImage()
    {
        if( mThumbButtonBitmapNormal == null ) {
            return;
        }

        ImageButton imgBtn = findViewById(R.id.capture_thumbnail_button);
        int icon_thumb = R.drawable.toolbaricon_back;
        if( mnDispThumbnaile == DISP_OFF ) {
            icon_thumb = R.drawable.toolbaricon_back;
        } else {
            icon_thumb = R.drawable.set_return;
        }
        imgBtn.setImageResource(icon_thumb);

        // サムネィルボタン背景更新
        final StateListDrawable d = new StateListDrawable();
        // A StateListDrawable uses the first matching state, so the pressed and focused states
        // must come before the enabled state.
        if( mnDispThumbnaile == DISP_OFF ) {
            d.addState(new int[]{ android.R.attr.state_pressed },
                    new BitmapDrawable(mThumbButtonBitmapPush));
            d.addState(new int[]{ android.R.attr.state_focused },
                    new BitmapDrawable(mThumbButtonBitmapPush));
            d.addState(new int[]{ android.R.attr.state_enabled },
                    new BitmapDrawable(mThumbButtonBitmapNormal));
        } else {
            d.addState(new int[]{ android.R.attr.state_pressed },
                    new BitmapDrawable(mThumbButtonBitmapPushOn));
            d.addState(new int[]{ android.R.attr.state_focused },
                    new BitmapDrawable(mThumbButtonBitmapPushOn));
            d.addState(new int[]{ android.R.attr.state_enabled },
                    new BitmapDrawable(mThumbButtonBitmapNormalOn));
        }
        imgBtn.setBackgroundDrawable(d);
    }

    /**
     * Returns the thumbnail of the item, decoding it from the thumbnail file when needed.
     * If there is no thumbnail file yet, the item is queued for download and null is returned.
     * @return Thumbnail相当のBitmap、または null
     */
    private Bitmap eosItem2ThumbBitmap(EOSItem in_eosItem)
    {
        Bitmap bmpThumb = null;
        if( in_eosItem != null ) {
            AdditionalItemParameter param = m_app.getItemParam(
                    in_eosItem);

            bmpThumb = param.getThumb();
            if( bmpThumb == null ) {
                // With no thumbnail file, the item is queued for download unless the camera marks
                // it unsupported. With a file, the thumbnail is decoded, rotated and cached on the
                // item parameter.
                if( in_eosItem.getThumbnailPath() == null ) {
                    // no thumbnail file yet: queue it for download
                    if( in_eosItem.getItemSupport() != EOSItem.EOS_ITEM_SUPPORT_NG ) {
                        addDownloadThumbnailList(in_eosItem);
                    }
                } else {
                    bmpThumb = getItemThumbnail(in_eosItem, null);

                    param.setThumb(bmpThumb);
                }
            }
        }

        return bmpThumb;
    }

    /**
     * Converts the orientation of the item to a rotation angle in degrees.
     */
    private int eosItem2RotationAsDeg(EOSItem in_eosItem)
    {
        // Orientation values 3, 6 and 8 map to 180, 90 and 270 degrees; every other value means no
        // rotation.
        int nRotate = 0;
        switch( in_eosItem.getOrientation() ) {  // Rotation of the picture.
        case 3:
            nRotate = 180;
            break;
        case 6:
            nRotate = 90;
            break;
        case 8:
            nRotate = 270;
            break;
        default:
            nRotate = 0;
            break;
        }
        return nRotate;
    }

    /**
     * @return rotated bitmap by iEosItem
     */
    private Bitmap eosItemDecodeResizeImage(EOSItem iEosItem)
    {
        // Decodes the MPF file at a reduced size for the slide view. For a 6000 by 4000 file the
        // bounds become 1920 by 1280, the needed factor of 3.125 rounds to an inSampleSize of 4,
        // and about 1500 by 1000 pixels are decoded. The matrix only rotates; the size comes from
        // inSampleSize.
        Bitmap bmpReturn = null;
        Bitmap bitmapOrg = null;
        Matrix matrix = null;
        int dwi = 0, dhi = 0;
        int owi = 0, ohi = 0;

        String strPath = iEosItem.getMpfPath();
        if (strPath != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(strPath, options);
            if (options.outWidth > 0 && options.outHeight > 0) {
                owi = options.outWidth;
                ohi = options.outHeight;
                dwi = Math.min(1920, options.outWidth);
                dhi = Math.min(1280, options.outHeight);
                // Keeps the aspect ratio inside 1920 by 1280; a 3000 by 3000 file gives 1280 by
                // 1280.
                if ( owi * dhi > ohi * dwi ) {
                    dhi = ohi * dwi / owi;
                } else {
                    dwi = owi * dhi / ohi;
                }

                options.inJustDecodeBounds = false;
                float dSampleSize = Math.max(
                        (float)options.outWidth / dwi,
                        (float)options.outHeight / dhi);
                // The factor is rounded up to a power of two with a 0.01 margin: 2.0 gives 2, 2.3
                // gives 4, and anything above 4.01 gives 8.
                options.inSampleSize = (dSampleSize < 1.01) ? 1 :
                        (dSampleSize < 2.01) ? 2 :
                        (dSampleSize < 4.01) ? 4 :
                        8;
                try {
                    bitmapOrg = BitmapFactory.decodeFile(strPath, options);
                } catch(OutOfMemoryError e1) {
                    try {
                        // Each OutOfMemoryError doubles the sample size, at most twice. After a
                        // third failure the method returns null.
                        options.inSampleSize *= 2;
                        bitmapOrg = BitmapFactory.decodeFile(strPath, options);
                    } catch(OutOfMemoryError e2) {
                        try {
                            options.inSampleSize *= 2;
                            bitmapOrg = BitmapFactory.decodeFile(strPath, options);
                        } catch(OutOfMemoryError e3) {
                            e3.printStackTrace();
                        }
                    }
                }

                if( bitmapOrg != null ) {
                    owi = bitmapOrg.getWidth();
                    ohi = bitmapOrg.getHeight();
                    dwi = Math.min(dwi, owi);
                    dhi = Math.min(dhi, ohi);

                    int nRotate = eosItem2RotationAsDeg(iEosItem);
                    if (nRotate != 0 || dwi != owi || dhi != ohi) {
                        matrix = new Matrix();
                        matrix.postRotate(nRotate);
                        Bitmap bitmap1 = Bitmap.createBitmap(bitmapOrg, 0, 0, owi, ohi, matrix, true);
                        if( bitmap1 != null ) {
                            bitmapOrg.recycle();
                            bitmapOrg = bitmap1;
                        }
                    }
                    bmpReturn = bitmapOrg;
                }
            }
        }
        return bmpReturn;
    }

    /**
     * @param iEosItem
     * @return false:  Not preview displayed item.
     */
    private boolean eosItemIsPreviewDisplayItem(EOSItem iEosItem)
    {
        // True only when the picture view is open and the item is the selected one.
        boolean fDisplayed = false;
        if( mnDispThumbnaile == DISP_THUMB_SELECTED_PICTURE ) {
            int nIndex = m_app.indexOfEOSItem(mEOSItemList, iEosItem);
            if( nIndex != -1 && nIndex == mnSelectItemIndex ) {
                fDisplayed = true;
            }
        }

        return fDisplayed;
    }

    /**
     * @return rotated thubnail bitmap
     * @see #eosItem2ThumbBitmap(EOSItem)
     */
    private Bitmap getItemThumbnail(EOSItem eosItem, Bitmap iThumb)
    {
        // Returns iThumb, or the thumbnail file decoded, rotated by the item's orientation. When a
        // rotation is applied the source bitmap is recycled, so a caller must not use a bitmap it
        // passed in afterwards.
        Bitmap bmpReturn = null;
        Bitmap bitmapOrg = iThumb;
        if (bitmapOrg == null) {
            try {
                bitmapOrg = BitmapFactory.decodeFile(eosItem.getThumbnailPath());
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                bitmapOrg = null;
            }
        }
        if (bitmapOrg != null) {
            Matrix matrix = new Matrix();
            int nRotate = eosItem2RotationAsDeg(eosItem);

            matrix.postRotate(nRotate);
            if( nRotate != 0 ) {
                bmpReturn = Bitmap.createBitmap(bitmapOrg,
                        0, 0,
                        bitmapOrg.getWidth(), bitmapOrg.getHeight(),
                        matrix, true);
                bitmapOrg.recycle();
            } else {
                bmpReturn = bitmapOrg;
            }
        }
        return bmpReturn;
    }

    /**
     * Sends a shutter release to the camera and updates the shoot-type pair. Any failure, whether
     * returned at once or reported by the callback, posts another attempt to the UI thread, and
     * attempts continue as long as the camera stays connected.
     */
    private void recoveryReleaseOperation()
    {
        if( m_app.isCameraConnected() ) {
            final EOSCamera eosCam = EOSCore.getInstance().getConnectedCamera();
            mRequestShootType = EOSCamera.EOSShootType.EOS_SHOOT_TYPE_OFF;
            EOSError eosError = eosCam.shooting(
                    mRequestShootType, true, false,
                    new EOSCamera.EOSCompleteOperation() {
                        @Override
                        public void handleComplete(EOSError eosError)
                        {
                            if( eosError.getErrorID() == EOSError.EOS_ERR_OK ) {
                                mCurrentShootType = mRequestShootType;
                            } else {
                                mRequestShootType = mCurrentShootType;

                                mHandler.post(new Runnable() {
                                    public void run()
                                    {
                                        recoveryReleaseOperation();
                                    }
                                });
                            }
                        }
                    });

            if( eosError.getErrorID() != EOSError.EOS_ERR_OK) {
                mHandler.post(new Runnable() {
                    public void run()
                    {
                        recoveryReleaseOperation();
                    }
                });
            }
        }
    }

    /**
     * Returns the camera to idle. A release is sent while either shoot-type field is not OFF, and
     * autofocus is stopped while either AF field is AUTO_FOCUS.
     */
    private void releaseCancel()
    {
        if( mRequestShootType != EOSCamera.EOSShootType.EOS_SHOOT_TYPE_OFF
                || mCurrentShootType != EOSCamera.EOSShootType.EOS_SHOOT_TYPE_OFF ) {
            recoveryReleaseOperation();
        }

        if( mRequestAfMode == AutoFocusMode.AF_MODE_AUTO_FOCUS
                || mCurrentAfMode == AutoFocusMode.AF_MODE_AUTO_FOCUS ) {
            autofocusOff();
        }
    }

    /**
     * Turns autofocus off; retries after 200 ms while the camera is busy.
     */
    private void autofocusOff()
    {
        if (EOSCore.getInstance().getConnectedCamera() == null) {
            return;
        }

        // The request is marked NONE before the call; the callback either confirms it or restores
        // it from the current mode.
        mRequestAfMode = AutoFocusMode.AF_MODE_NONE;
        EOSCore.getInstance().getConnectedCamera().autofocus(0, false,
                new EOSCamera.EOSCompleteOperation() {
                    @Override
                    public void handleComplete(EOSError eosError)
                    {
                        if (eosError.getErrorID() == EOSError.EOS_ERR_OK) {
                            mCurrentAfMode = mRequestAfMode;

                        } else {
                            // restore
                            mRequestAfMode = mCurrentAfMode;
                            if( eosError.getErrorID() == EOSError.EOS_ERR_DEVICE_BUSY ) {
                                mHandler.postDelayed(
                                        new Runnable() {
                                            @Override
                                            public void run()
                                            {
                                                autofocusOff();
                                            }
                                        },
                                        200L
                                );
                            }
                        }
                    }
                });
    }

    /**
     * Stops live view with the session check and the busy retry. DC cameras with a resume count of
     * 0 are skipped, and a request whose session has ended is dropped before it reaches the
     * camera.
     */
    private void requestLvFinish(final boolean ifRetry,
            final int in_nRCSessionID4Cmd)
    {
        requestLvFinish__putLog_request(ifRetry, in_nRCSessionID4Cmd);
        final EOSCamera eosCam = EOSCore.getInstance().getConnectedCamera();
        if( eosCam == null ) {
            requestLvFinish__putLog_camNotFound_requestCancel(ifRetry, in_nRCSessionID4Cmd);
            return;
        }
        if( eosCam.getTypeOfCamera() == EOSCamera.EOSCameraType.EOS_CAMERA_DC ) {
            // DC camera: nothing to finish while m_nCount4onResume is 0
            if( m_nCount4onResume == 0 ) {
                return;
            }
        }

        boolean isCameraSync = false;
        if( eosCam.getTypeOfCameraAppSyncUse()
                == EOSCamera.EOSCameraAppSyncUseType.EOS_CAMERA_APP_CONCURRENT_USE ) {
            isCameraSync = true;
        }

        if( !isSameSession(in_nRCSessionID4Cmd) ) {
            requestLvFinish__putLog_sessionChanged_requestCancel(ifRetry, in_nRCSessionID4Cmd);
            return;
        }

        final int nEvProcMode = getLiveViewRemoteState();
        eosCam.liveView(false,
                nEvProcMode,
                // getTypeOfCameraAppSyncUse() == EOS_CAMERA_APP_CONCURRENT_USE
                isCameraSync,
                false,
                new EOSCamera.EOSCompleteOperation() {
            @Override
            public void handleComplete(EOSError eosError) {
                if (eosError.getErrorID() == EOSError.EOS_ERR_OK) {
                    putLog_noError(eosError);
                    mnDispLivePreview = DISP_OFF;
                    // The counter is reset, so a later requestFinish or requestLvFinish on a DC
                    // camera treats live view as already stopped.
                    CaptureActivity.this.m_nCount4onResume = 0;
                    if( mLivePreview != null ) {
                        mLivePreview.updateLivePreview();  // Update LiveView image.
                    }
                } else if (eosError.getErrorID() == EOSError.EOS_ERR_DEVICE_BUSY) {
                    if( !ifRetry ) {
                        putLog_busyError_noRetry(eosError);
                    } else if( !isSameSession(in_nRCSessionID4Cmd) ) {
                        putLog_busyError_sessionChanged_retryCancel(eosError);
                    } else {
                        putLog_busyError_postRetry(eosError);
                        // Busy errors are retried every 2000 ms while ifRetry is set and the
                        // session is unchanged; other errors are only logged.
                        CaptureActivity.this.mHandler.postDelayed(new Runnable() {
                            public void run() {
                                requestLvFinish(true, in_nRCSessionID4Cmd);
                            }
                        }, 2000);
                    }

                } else {
                    putLog_otherError_noRetry(eosError);
                }
            }
            private void putLog_noError(EOSError eosError) {
                if( RC4CW.isDEBUG() ) {
                    String strLog = String.format(
                            "■requestLvFinish()"
                            + " - [成功]ライブプレビューの表示を切る"
                            + " - [CmdSessionID, NowSessionID]=(%d, %d)\n",
                            in_nRCSessionID4Cmd, g_atomIntRCSessionID.get());
                    RC4CW.putLogCat(strLog);
                }
            }
            private void putLog_busyError_noRetry(EOSError eosError) {
                if( RC4CW.isDEBUG() ) {
                    String strLog = String.format(
                            "■requestLvFinish()"
                            + " - [BUSYエラー]リトライなし"
                            + " - [CmdSessionID, NowSessionID]=(%d, %d)\n",
                            in_nRCSessionID4Cmd, g_atomIntRCSessionID.get());
                    RC4CW.putLogCat(strLog);
                }
            }
            private void putLog_busyError_sessionChanged_retryCancel(EOSError eosError) {
                if( RC4CW.isDEBUG() ) {
                    String strLog = String.format(
                            "■requestLvFinish()"
                            + " - [BUSYエラー]セッションIDが変化したのでリトライ中止"
                            + " - [CmdSessionID, NowSessionID]=(%d, %d)\n",
                            in_nRCSessionID4Cmd, g_atomIntRCSessionID.get());
                    RC4CW.putLogCat(strLog);
                }
            }
            private void putLog_busyError_postRetry(EOSError eosError) {
                if( RC4CW.isDEBUG() ) {
                    String strLog = String.format(
                            "■requestLvFinish()"
                            + " - [BUSYエラー]リトライ(postDelayed(2000ms))"
                            + " - [CmdSessionID, NowSessionID]=(%d, %d)\n",
                            in_nRCSessionID4Cmd, g_atomIntRCSessionID.get());
                    RC4CW.putLogCat(strLog);
                }
            }
            private void putLog_otherError_noRetry(EOSError eosError) {
                if( RC4CW.isDEBUG() ) {
                    String strLog = String.format(
                            "■requestLvFinish()"
                            + " - [想定外エラー(0x%08x)]リトライなし"
                            + " - [CmdSessionID, NowSessionID]=(%d, %d)\n",
                            eosError.getErrorID(),
                            in_nRCSessionID4Cmd, g_atomIntRCSessionID.get());
                    RC4CW.putLogCat(strLog);
                }
            }
        });
    }

    private void requestLvFinish__putLog_request(boolean ifRetry, int in_nRCSessionID4Cmd)
    {
        if( RC4CW.isDEBUG() ) {
            String strLog = String.format(
                    "■requestLvFinish() - LiveView 終了要求 - retry=%b,"
                            + " [CmdSessionID, NowSessionID]=(%d, %d)\n",
                    ifRetry, in_nRCSessionID4Cmd, g_atomIntRCSessionID.get());
            RC4CW.putLogCat(strLog);
        }
    }

    private void requestLvFinish__putLog_camNotFound_requestCancel(boolean ifRetry, int in_nRCSessionID4Cmd)
    {
        if( RC4CW.isDEBUG() ) {
            String strLog = String.format(
                    "■requestLvFinish() - 接続中のカメラが存在しないのでリクエスト中止"
                      + " - retry=%b,"
                      + " [CmdSessionID, NowSessionID]=(%d, %d)\n",
                    ifRetry, in_nRCSessionID4Cmd, g_atomIntRCSessionID.get());
            RC4CW.putLogCat(strLog);
        }
    }

    private void requestLvFinish__putLog_sessionChanged_requestCancel(boolean ifRetry, int in_nRCSessionID4Cmd)
    {
        if( RC4CW.isDEBUG() ) {
            String strLog = String.format(
                    "■requestLvFinish() - セッションIDが変化したのでリクエスト中止"
                    + " - retry=%b,"
                    + " [CmdSessionID, NowSessionID]=(%d, %d)\n",
                    ifRetry, in_nRCSessionID4Cmd, g_atomIntRCSessionID.get());
            RC4CW.putLogCat(strLog);
        }
    }

	/**
	 * Activity 終了要求（接続中はライブビューを終了してから閉じる）
	 */
	private void requestFinish() {

		// Closes the screen, stopping live view first while a camera is connected and not in
		// manual cleaning. In that case it does nothing while a self-timer counts down, while a
		// release task runs, or for a DC camera whose resume count is 0. The screen finishes when
		// the stop succeeds or fails with anything but busy; a busy error leaves it open.
		if (m_app.isCameraConnected() && !m_app.isCameraInManualCleaning()) {
			EOSCamera eosCam = EOSCore.getInstance().getConnectedCamera();
			if ((eosCam.getTypeOfCamera() != EOSCamera.EOSCameraType.EOS_CAMERA_DC || m_nCount4onResume != 0)
					&& eosCam.getDispInfoState() != EOSDispInfo.EOS_DispInfoStatus_SELF_COUNTDOWN && mAsyncReleaseTask == null) {
				boolean isCameraSync;
				if (eosCam.getTypeOfCameraAppSyncUse() == EOSCamera.EOSCameraAppSyncUseType.EOS_CAMERA_APP_CONCURRENT_USE) {
					isCameraSync = true;
				} else {
					isCameraSync = false;
				}
				eosCam.liveView(false, getLiveViewRemoteState(), isCameraSync, false, new EOSCamera.EOSCompleteOperation() {
					@Override
					public void handleComplete(EOSError eosError) {
						if (eosError.getErrorID() == EOSError.EOS_ERR_OK) {
							m_nCount4onResume = 0;
							CaptureActivity.this.finish();
						} else if (eosError.getErrorID() != EOSError.EOS_ERR_DEVICE_BUSY) {
							// On an error other than busy, the app is moved to its camera-shutdown
							// state before the screen finishes.
							RC4CW.getInstance().shiftStateCameraShutdown();
							CaptureActivity.this.finish();
						}
					}
				});
			}
		} else {
			finish();
		}
	}

	/**
	 * ライブビューモードをサスペンドに設定
	 */
	private void setLiveViewModeSuspend() {

		// Sets live-view mode 2 when live view is on remotely and not already in that mode.
		if (m_app.isCameraConnected()) {
			EOSCamera eosCam = EOSCore.getInstance().getConnectedCamera();
			BitFlagsDecoder lvState = eosCam.getLiveViewState();
			if (lvState != null && lvState.getRemoteState() != 0 && lvState.getLiveViewMode() != 2) {
				eosCam.setLiveViewMode(2);
			}
		}
	}

	/**
	 * ライブビューモードを通常に設定
	 */
	private void setLiveViewModeNormal() {

		// Sets live-view mode 0 when a camera object exists and it is not connected, or no state
		// is known, or live view is on remotely in another mode.
		boolean bSetMode = false;
		EOSCamera eosCam = EOSCore.getInstance().getConnectedCamera();
		if (eosCam != null) {
			if (!m_app.isCameraConnected()) {
				bSetMode = true;
			} else {
				BitFlagsDecoder lvState = eosCam.getLiveViewState();
				if (lvState == null) {
					bSetMode = true;
				} else if (lvState.getRemoteState() != 0 && lvState.getLiveViewMode() != 0) {
					bSetMode = true;
				}
			}
		}
		if (bSetMode) {
			eosCam.setLiveViewMode(0);
		}
	}

	/**
	 * Starts or stops the self-timer blink, but only when the layout has the text view.
	 */
	private void updateDispInfo4SelfTimer() {

		if (m_textView4SelfTimerInfo != null) {
			m_runnable4SelfTimer.updateTimer();
		}
	}

	/**
	 * G15 self-timer and bulb display. While bulbing, the countdown value is shown as minutes and
	 * seconds, so 125 gives "02:05"; during the self-timer countdown the blink keeps going. A
	 * DISPSTATE change updates the blink and clears the bulb count unless the self-timer is
	 * counting.
	 */
	private void updateDispInfo4SelfTimer__15s1duke(EOSEvent inEvent, EOSEvent.EventID in_eventID) {

		if (m_textView4SelfTimerInfo == null) {
			return;
		}

		switch (in_eventID) {
		case EOS_EVENT_DISP_INFO_CHANGED:
			if (m_app.isCameraConnected()) {
				EOSDispInfo dispInfo = (EOSDispInfo) inEvent.getEventArg();
				if (dispInfo.getType() == EOSDispInfo.EOS_DispInfoId_CountDown) {
					int distStatus = EOSCore.getInstance().getConnectedCamera().getDispInfoState();
					if (distStatus == EOSDispInfo.EOS_DispInfoStatus_BULBING) {
						// 経過時間を 分:秒 で表示
						if (m_textView4BulbTimerCount != null) {
							int nVal = dispInfo.getValue();
							m_textView4BulbTimerCount.setText(String.format("%02d:%02d",
									Integer.valueOf(nVal / 60), Integer.valueOf(nVal % 60)));
						}
						break;
					}
					if (distStatus == EOSDispInfo.EOS_DispInfoStatus_SELF_COUNTDOWN) {
						m_runnable4SelfTimer.updateTimer();
					}
				}
			}
			break;
		case EOS_EVENT_DISPSTATE_CHANGED:
			{
				updateDispInfo4SelfTimer();
				int distStatus = EOSCore.getInstance().getConnectedCamera().getDispInfoState();
				if (distStatus != EOSDispInfo.EOS_DispInfoStatus_SELF_COUNTDOWN && m_textView4BulbTimerCount != null) {
					m_textView4BulbTimerCount.setText("");
				}
				break;
			}
		default:
			break;
		}
	}

	/**
	 * Background loop that downloads MPF pictures for slide-view requests. Only the newest request
	 * is kept, downloads wait for the thumbnail queue to drain, and the loop runs until
	 * onPauseMain clears mfLoop.
	 */
	private class AsyncDownloadRequestTask extends AsyncTask<Void, Void, EOSError> {
		List<EOSItem> mEosItemList = new ArrayList<EOSItem>();
		/**
		 * The item being downloaded, or null; a repeated request for the same item is ignored.
		 */
		volatile EOSItem mRequestEosItem = null;
		volatile Boolean mfLoop = true;

		AsyncDownloadRequestTask(EOSItem iEosItem) {
			request_decode(iEosItem);
		}

		void request_decode(EOSItem iEosItem) {
			synchronized (mEosItemList) {
				mEosItemList.add(iEosItem);
			}
		}

		/**
		 * Cancels every running image download, then downloads the MPF when both the item and the
		 * camera support it; otherwise it completes at once with the cancel result. A failed
		 * cancel or a failed download start also completes inOperation.
		 */
		EOSError downloadEosCamera(final EOSItem eosItem, final EOSCamera.EOSCompleteOperation inOperation) {
			EOSError error;
			EOSCamera eosCam = EOSCore.getInstance().getConnectedCamera();

			synchronized (cancelObject) {
				error = eosCam.downloadCancelAll(EOSCamera.EOSCancelTarget.EOS_CANCEL_TARGET_IMAGE, true, null);
			}
			if (error.getErrorID() == EOSError.EOS_ERR_OK) {
				boolean isSupportItem;

				synchronized (cancelObject) {
					if (m_app.getEosItemSupportStatus(eosItem) == 1) {
						isSupportItem = true;
					} else {
						isSupportItem = false;
					}
				}
				if ((isSupportItem == true) && (eosCam.getIsSupportMPF() == true)) {
					error = eosCam.downloadMPF(eosItem, false, new EOSCamera.EOSCompleteOperation() {
						@Override
						public void handleComplete(EOSError inError) {

							myHandleComplete(eosItem, inOperation, inError);
						}
					}, null);
				} else {
					inOperation.handleComplete(error);
				}
			}
			if ((error == null) || (error.getErrorID() != EOSError.EOS_ERR_OK)) {
				inOperation.handleComplete(error);
			}
			return error;
		}

		/**
		 * For errors that m_app says need a retry, and only while the item is still the current
		 * request, the item is queued again after 2000 ms. inOperation runs first and clears
		 * mRequestEosItem, so the queued item is not ignored as a duplicate.
		 */
		void myHandleComplete(final EOSItem eosItem, final EOSCamera.EOSCompleteOperation inOperation, final EOSError inError) {

			if (m_app.needRetryDownloadError(inError.getErrorID()) == true) {
				if (eosItem == mRequestEosItem) {
					inOperation.handleComplete(inError);
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							request_decode(eosItem);
						}
					}, 2000);
				}
			} else {
				inOperation.handleComplete(inError);
			}
		}

		@Override
		protected EOSError doInBackground(Void... arg0) {

			Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
			// Polls every 1 ms. onPauseMain clears mfLoop, and onPostExecute then clears the task
			// field.
			while (mfLoop) {
				if (mEosItemList.size() > 0) {
					doInBackground_main();
				}
				try {
					Thread.sleep(1);
				} catch (Exception ex) {
					RC4CW.putExceptionLog("\u2605 \u4f8b\u5916\u3092\u63e1\u308a\u3064\u3076\u3057 \u2605", ex);
				}
			}
			return null;
		}
		/**
		 * Waits until the thumbnail queue is empty, takes the newest request and drops the older
		 * ones. It skips the request when it is already downloading, the camera is gone, or the
		 * camera is releasing; a skipped request is not queued again.
		 */
		private void doInBackground_main() {
			EOSItem eosItem;

			// サムネイルのダウンロードが終わるのを待つ
			do {
				try {
					if (m_eventObj4ThumbDLEmpty.waitOne(100)) break;
				} catch (InterruptedException ex) {
					RC4CW.putExceptionLog("\u2605 \u4f8b\u5916\u3092\u63e1\u308a\u3064\u3076\u3057 \u2605", ex);
				}
			} while (!isEmptyDownloadThumbnailList());

			// 最後の一つを取得
			synchronized (mEosItemList) {
				if (mEosItemList.size() > 0) {
					eosItem = mEosItemList.get(mEosItemList.size() - 1);
				} else {
					eosItem = null;
				}
				mEosItemList.clear();
			}

			if (eosItem == null) return;
			if (mRequestEosItem == eosItem) return;

			// カメラの切断を確認
			if (!m_app.isCameraConnected()) return;

			// カメラの状態確認
			EOSCamera eosCam = EOSCore.getInstance().getConnectedCamera();
			int nDistState = eosCam.getDispInfoState();
			if (nDistState == EOSDispInfo.EOS_DispInfoStatus_RELEASE) return;

			mRequestEosItem = eosItem;
			downloadEosCamera(mRequestEosItem, new EOSCamera.EOSCompleteOperation() {
				@Override
				public void handleComplete(EOSError arg0) {
					mRequestEosItem = null;
				}
			});
		}

		@Override
		protected void onPostExecute(EOSError eosError) {
			mAsyncDownloadRequestTask = null;
		}

	}

	/**
	 * サムネイル画像（再）ダウンロード スレッド生成
	 */
	private void createDownloadThumbnailThread() {

		// Any queue left from a previous session is cleared, which also signals both events.
		clearDownloadThumbnailList();

		mfDownloadThumbnailThread = true;
		// Downloads queued thumbnails one at a time. The camera is read once when the thread
		// starts, and every item is checked against the connection and its download state. The
		// thread holds cancelObject from the check until the download has finished or the queue
		// has emptied.
		mDownloadThumbnailThread = new Thread(new Runnable() {
			@Override
			public void run() {

				EOSCamera eosCam = EOSCore.getInstance().getConnectedCamera();

				while (mfDownloadThumbnailThread) {
					// Looks at the head without removing it; an item leaves the queue only through
					// dropDownloadThumbnailList.
					final EOSItem eosItem = takeDownloadThumbnailList();

					if (eosItem == null) {
						try {
							Thread.sleep(1);
						} catch (Exception ex) {
							RC4CW.putExceptionLog("\u2605 \u4f8b\u5916\u3092\u63e1\u308a\u3064\u3076\u3057 \u2605", ex);
						}
						continue;
					}

					synchronized (cancelObject) {
						EOSError eosError;

						if (eosCam == null) {
							// カメラの接続なし
							dropDownloadThumbnailList();
							continue;
						} else if (eosCam.isConnected() != true) {
							// カメラの切断を確認
							dropDownloadThumbnailList();
							continue;
						} else if (eosItem.getThumbnailPath() != null) {
							// 既にダウンロード済みのサムネイル画像
							dropDownloadThumbnailList();
							continue;
						} else if (eosItem.getDownloadStateThumbnail() != EOSItem.DownloadState.EOS_DOWNLOAD_STATE_NONE) {
							// 次のサムネイル画像へ
							dropDownloadThumbnailList();
							continue;
						}
						// ダウンロード成功もしくはエラーを待つ
						m_eventObj4ThumbDLCmpl.reset();

						// サムネイル画像（再）ダウンロード
						eosError = eosCam.downloadThumbnail(eosItem, false, new EOSCamera.EOSCompleteOperation() {

							@Override
							public void handleComplete(EOSError eosError) {

								// Error 129 only signals completion and leaves the head in the
								// queue, so the same item is tried again on the next pass. Any
								// other result, success included, drops the head.
								switch (eosError.getErrorID()) {
								case 129:
									m_eventObj4ThumbDLCmpl.set();
									break;
								default:
									// 次のサムネイル画像へ
									dropDownloadThumbnailList();
									break;
								}
							}
						});
						if (eosError.getErrorID() != EOSError.EOS_ERR_OK) {

							switch (eosError.getErrorID()) {
							case 129:
								m_eventObj4ThumbDLCmpl.set();
								break;
							default:
								// 次のサムネイル画像へ
								dropDownloadThumbnailList();
								break;
							}
							continue;
						}

						// ダウンロード成功もしくはエラーを待つ
						do {
							try {
								// Waits until the completion event is set or the queue is emptied,
								// for example by clearDownloadThumbnailList during pause.
								if (m_eventObj4ThumbDLCmpl.waitOne(100)) break;
							} catch (InterruptedException ex) {
								RC4CW.putExceptionLog("\u2605 \u4f8b\u5916\u3092\u63e1\u308a\u3064\u3076\u3057 \u2605", ex);
							}
						} while (!isEmptyDownloadThumbnailList());
					}
				}
			}
		});
		mDownloadThumbnailThread.start();
	}


	/**
	 * サムネイル画像（再）ダウンロード スレッド停止
	 */
	private void joinDownloadThumbnailThread() {

		// The queue is cleared first, signalling both events so the thread's waits end. The thread
		// is joined after its flag is lowered.
		clearDownloadThumbnailList();

		// This lowers the flag, then waits for the thread to leave at its next loop check.
		Thread thread = mDownloadThumbnailThread;
		mfDownloadThumbnailThread = false;
		mDownloadThumbnailThread = null;
		if (thread != null) {
			try {
				thread.join();
			} catch (InterruptedException ex) {
				// The interrupt status is restored so it is not lost.
				Thread.currentThread().interrupt();
			}
		}
	}

	/**
	 * Returns the raw layout type, the test value included; getLayoutType maps the test value to
	 * G15S1_DUKE.
	 */
	private PropertyTable.e_UILayoutType getLayoutType_fuzzy() {

		return m_layoutType;
	}

	/**
	 * UILayout を取得
	 */
	private PropertyTable.e_UILayoutType getLayoutType() {

		PropertyTable.e_UILayoutType ret;

		// 代入
		switch (m_layoutType) {
		case G15S1_DUKE_test:
			ret = PropertyTable.e_UILayoutType.G15S1_DUKE;
			break;
		default:
			ret = m_layoutType;
			break;
		}
		return ret;
	}

	/**
	 * Blinks the self-timer text while the camera reports SELF_COUNTDOWN. Ticks are scheduled 400
	 * ms apart and corrected for lateness: a tick expected at 1000 that runs at 1030 waits 370 ms,
	 * and the next one is expected at 1400.
	 */
	private class Runnable4SelfTimer implements Runnable {

		private static final int DEF_BLINK_INTERVAL = 400;

		private boolean m_bDisp;
		private boolean m_bActive;
		private String m_strSelfTimer;
		private long m_nNextTick;

		public Runnable4SelfTimer() {

			super();

			m_bDisp = false;
			m_bActive = false;
			m_strSelfTimer = null;
		}

		public void updateTimer() {

			// The first call starts the chain. Later calls run it only once the countdown has
			// ended, which stops the chain and hides the text.
			if (m_bActive == false) {
				// アクティブとする
				m_bActive = true;

				// 初期設定
				m_bDisp = true;
				m_nNextTick = System.currentTimeMillis();
				if (m_strSelfTimer == null) {
					m_strSelfTimer = CaptureActivity.this.getResources().getString(R.string.msg_capture_selftimer);
				}

				// 実行
				run();
			} else {
				EOSCamera eosCam = m_eosCam;
				int nDispStat;

				if (eosCam == null) {
					// アプリ起動直後などの状態
					nDispStat = EOSDispInfo.EOS_DispInfoStatus_STANDBY;
				} else {
					nDispStat = eosCam.getDispInfoState();
				}

				// ｾﾙﾌﾀｲﾏｰ カウント中でない場合
				if (nDispStat != EOSDispInfo.EOS_DispInfoStatus_SELF_COUNTDOWN) {
					// 実行
					run();
				}
			}
		}

		@Override
		public void run() {

			// 指定されたオブジェクトを Runnable キューから削除する
			CaptureActivity.this.mHandler.removeCallbacks(CaptureActivity.this.m_runnable4SelfTimer);

			EOSCamera eosCam = m_eosCam;
			int nDispStat;

			if (eosCam == null) {
				// アプリ起動直後などの状態
				nDispStat = EOSDispInfo.EOS_DispInfoStatus_STANDBY;
			} else {
				nDispStat = eosCam.getDispInfoState();
			}

			// When the countdown has ended the flags are reset, and blinkText, seeing m_bDisp
			// false, hides and clears the text.
			if (nDispStat == EOSDispInfo.EOS_DispInfoStatus_SELF_COUNTDOWN) {
				// 期待呼び出し時刻
				long nScheduleTick = m_nNextTick;

				// 実際の呼び出し時刻
				long nActualTick = System.currentTimeMillis();

				// 次回の待ち時間
				long nInterval = DEF_BLINK_INTERVAL - (nActualTick - nScheduleTick);

				// 次回の期待呼び出し時刻
				m_nNextTick = nActualTick + nInterval;

				// 呼び出しリクエスト
				CaptureActivity.this.mHandler.postDelayed(CaptureActivity.this.m_runnable4SelfTimer, nInterval);
			} else {
				// 非アクティブとする
				m_bActive = false;
				m_bDisp = false;
			}

			// テキスト点滅
			blinkText();
		}

		/**
		 * Alternates between showing and hiding the text, toggling m_bDisp on each call.
		 */
		private void blinkText() {

			if (m_bDisp) {
				// ﾃｷｽﾄに値を設定
				CaptureActivity.this.m_textView4SelfTimerInfo.setText(m_strSelfTimer);

				// 表示
				CaptureActivity.this.m_textView4SelfTimerInfo.setVisibility(View.VISIBLE);

				m_bDisp = false;
			} else {
				// 非表示
				CaptureActivity.this.m_textView4SelfTimerInfo.setVisibility(View.GONE);

				// ﾃｷｽﾄをクリア
				CaptureActivity.this.m_textView4SelfTimerInfo.setText("");

				m_bDisp = true;
			}
		}
	}

	/**
	 * カメラがバルブモードか
	 */
	private boolean isBulbMode() {

		EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
		if (camera == null) {
			return false;
		} else if (camera.getIsBulbMode() == false) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * True only while the camera is in bulb mode and its display state is BULBING.
	 */
	private boolean isBulbing() {

		EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
		if (camera == null) {
			return false;
		} else if (camera.getIsBulbMode() == false) {
			return false;
		} else {
			if (camera.getDispInfoState() == EOSDispInfo.EOS_DispInfoStatus_BULBING) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * True only on the first onResumeMain since the count was last reset to 0.
	 */
	private boolean is1stOnResume() {

		boolean ret;

		if (m_nCount4onResume == 1) {
			ret = true;
		} else {
			ret = false;
		}
		return ret;
	}

	/**
	 * Layouts ordered before G15S1_DUKE_test always use the single-button release mode, whatever
	 * value is stored.
	 */
	private int getStat4ReleaseMode() {

		int ret;

		if (getLayoutType_fuzzy().asInt() < PropertyTable.e_UILayoutType.G15S1_DUKE_test.asInt()) {
			ret = 0;
		} else {
			ret = mnReleaseMode;
		}
		return ret;
	}

	private void setStat4ReleaseMode(int in_nMode) {

		mnReleaseMode = in_nMode;
	}

	private int getStat4BulbMode() {

		int ret;

		ret = mnBulbMode;
		return ret;
	}

	private void setStat4BulbMode(int in_nMode) {

		mnBulbMode = in_nMode;
	}

	/**
	 * The blackout flag counts only on layouts from G15S1_DUKE_test on; earlier layouts never
	 * black out the live view.
	 */
	private boolean getStat4ReleaseBlackout() {

		boolean ret;

		if (getLayoutType_fuzzy().asInt() < PropertyTable.e_UILayoutType.G15S1_DUKE_test.asInt()) {
			ret = false;
		} else {
			ret = mfReleaseButtonPushed;
		}
		return ret;
	}
	private void setStat4ReleaseBlackout(boolean in_bBlackOut) {

		mfReleaseButtonPushed = in_bBlackOut;
	}

	/** 画像デコードTask */
	private class AsyncDecodeImageTask extends AsyncTask<Void, Void, Bitmap> {

		/**
		 * Item being decoded. onPostExecute reads it to check that the item is still the open
		 * picture.
		 */
		EOSItem mDecodeEosItem;
		List<EOSItem> mEosItemList = new ArrayList<EOSItem>();

		AsyncDecodeImageTask(EOSItem iEosItem) {

			request_decode(iEosItem);
		}

		void request_decode(EOSItem iEosItem) {

			synchronized (mEosItemList) {
				mEosItemList.add(iEosItem);
			}
		}

		@Override
		protected Bitmap doInBackground(Void... arg0) {

			Bitmap bmpReturn = null;

			Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

			// The size is read without the lock; the locked block checks it again before taking an
			// item.
			while (mEosItemList.size() > 0) {
				synchronized (mEosItemList) {
					mDecodeEosItem = mEosItemList.size() > 0 ? mEosItemList.get(mEosItemList.size() - 1) : null;
					mEosItemList.clear();
				}

				if (mDecodeEosItem != null) {
					if (mDecodeEosItem.getMpfPath() != null) {
						if (bmpReturn != null) {
							bmpReturn.recycle();
						}
						bmpReturn = eosItemDecodeResizeImage(mDecodeEosItem);
					}
				}
			}
			return bmpReturn;
		}

		@Override
		protected void onPostExecute(Bitmap iBitmap) {

			// The task field is cleared first, so the next request starts a new task. The bitmap
			// is shown only if its item is still the open picture.
			mAsyncDecodeImageTask = null;
			if (iBitmap != null) {
				if (eosItemIsPreviewDisplayItem(mDecodeEosItem)) {
					mSlideView.set_Image(0, iBitmap, true);
				}
			}
			mDecodeEosItem = null;
		}
	}

	/**
	 * Ignores null and duplicates. An empty queue gets the item at the head. While a download is
	 * in progress (completion event not set) the item goes to index 1, behind the item in progress
	 * and ahead of older waiting items, so [A, B] becomes [A, C, B]. Otherwise it goes to the
	 * head.
	 */
	private void addDownloadThumbnailList(EOSItem eosItem) {

		if (eosItem == null) return;

		synchronized (mDownloadThumbnailList) {
			if (mDownloadThumbnailList.indexOf(eosItem) != -1) return;

			int nIndex = 0;
			if (mDownloadThumbnailList.isEmpty()) {
				nIndex = 0;
			} else if (m_eventObj4ThumbDLCmpl.isSignal() != true) {
				nIndex = 1;
			}
			mDownloadThumbnailList.add(nIndex, eosItem);
			// The queue is no longer empty, so picture downloads must wait.
			m_eventObj4ThumbDLEmpty.reset();
		}
	}

	private boolean isEmptyDownloadThumbnailList() {

		synchronized (mDownloadThumbnailList) {
			return mDownloadThumbnailList.isEmpty();
		}
	}

	private EOSItem takeDownloadThumbnailList() {

		synchronized (mDownloadThumbnailList) {
			if (mDownloadThumbnailList.isEmpty()) {
				return null;
			}
			EOSItem eosItem = mDownloadThumbnailList.get(0);
			// Marks the head as in progress by resetting the completion event.
			m_eventObj4ThumbDLCmpl.reset();
			return eosItem;
		}
	}

	/**
	 * Removes the head, signals the empty event when the queue becomes empty, and always signals
	 * completion so the waiting loops move on.
	 */
	private void dropDownloadThumbnailList() {

		synchronized (mDownloadThumbnailList) {
			if (!mDownloadThumbnailList.isEmpty()) {
				mDownloadThumbnailList.remove(0);
				if (mDownloadThumbnailList.isEmpty()) {
					m_eventObj4ThumbDLEmpty.set();
				}
			}
			m_eventObj4ThumbDLCmpl.set();
		}
	}

	private void clearDownloadThumbnailList() {

		synchronized (mDownloadThumbnailList) {
			mDownloadThumbnailList.clear();
			m_eventObj4ThumbDLEmpty.set();
			m_eventObj4ThumbDLCmpl.set();
		}
	}

	// リリース動作
	private class AsyncReleaseTask extends AsyncTask<Boolean, Void, EOSError> {

		/**
		 * True from the press until buttonUp; the loops poll it.
		 */
		private volatile boolean mfButtonDown;					// ボタンが押されている = タッチされている
		/**
		 * True from the moment releaseSw1 sends a full press until it sends the release.
		 */
		private volatile boolean mfShootInSw1;					// 撮影スレッドが動作中
		/**
		 * Set by Action_MoveIn and Action_MoveOut from the SW1 button.
		 */
		private volatile boolean mfMoveInSw1;					// カーソールがボタン領域内にあるか
		/**
		 * Set while SW2 is held during a half press.
		 */
		private volatile boolean mfReleaseSw2;
		/**
		 * Which button started the task; notify_ReleaseButton2_sw2 reads it to route SW2 into a
		 * running SW1 task.
		 */
		private int mnReleaseSw;

		public AsyncReleaseTask(int inReleaseSw) {
			mfButtonDown = true;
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
			Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
			if (mnReleaseSw == RELEASE_BUTTON_SW1) {
				error = releaseSw1();
			} else if (mnReleaseSw == RELEASE_BUTTON_SW2) {
				error = releaseSw2();
			}
			try{
				Thread.sleep( 1 ); // 1ms処理中断
			}catch( Exception ex ){
				RC4CW.putExceptionLog("★ 例外を握りつぶし ★", ex);
			}
			return(error);
		}

		@Override
		protected void onPostExecute(EOSError error) {
			// Clearing the field lets the next press start a new task and lets requestFinish close
			// the screen.
			mAsyncReleaseTask = null;
		}

		void setMoveInSw1(Boolean ifMoveIn) {
			mfMoveInSw1 = ifMoveIn;
		}
		void setReleaseSw2(Boolean ifReleaseSw2) {
			mfReleaseSw2 = ifReleaseSw2;
		}

		// ボタンの機能＝ＡＦ
		EOSError releaseSw1() {
			// Half-press operation. It starts autofocus, then loops until the button is released
			// and any shot has been let go. It presses fully when the finger moves into the
			// shooting area or SW2 is held, and releases when neither holds. At the end it cancels
			// shooting and autofocus.
			mfShootInSw1 = false;
			if (EOSCore.getInstance().getConnectedCamera() != null) {
				// ステータス問い合わせ：＝オートフォーカス
				mRequestAfMode = AutoFocusMode.AF_MODE_AUTO_FOCUS;
				EOSCore.getInstance().getConnectedCamera().autofocus(1, false, new EOSCamera.EOSCompleteOperation() {
					@Override
					public void handleComplete(EOSError error) {
						if (error.getErrorID() == EOSError.EOS_ERR_OK) {
							mCurrentAfMode = mRequestAfMode;
						} else {
							// エラーだったら元に戻す...
							mRequestAfMode = mCurrentAfMode;
							// EOS_ERR_TAKE_PICTURE_AF_NG keeps the task running; any other AF
							// error ends it.
							if (error.getErrorID() != EOSError.EOS_ERR_TAKE_PICTURE_AF_NG) {
								// エラーが発生したら終了
								buttonUp();
							}
						}
					}});
			}
			if (EOSCore.getInstance().getConnectedCamera() != null) {
				// ボタンが離され、撮影も解除されるまで繰り返す
				while (mfButtonDown || mfShootInSw1 || mfReleaseSw2) {
					// Presses when the button is down, nothing is pressed yet, and either the
					// finger is in the shooting area or SW2 is held. The next branch releases when
					// the button is up, or when a pressed shot has neither condition left.
					if (mfButtonDown && !mfShootInSw1 && (mfMoveInSw1 || mfReleaseSw2)) {
						// 押され
						mfShootInSw1 = true;
						// ステータス問い合わせ：＝シャッター押す(完全)
						mRequestShootType = EOSCamera.EOSShootType.EOS_SHOOT_TYPE_COMPLETELY;
						EOSCore.getInstance().getConnectedCamera().shooting(mRequestShootType, false, false, new EOSCamera.EOSCompleteOperation() {
							@Override
							public void handleComplete(EOSError error) {
								final int nErrorID = error.getErrorID();
								if (nErrorID == EOSError.EOS_ERR_OK) {
									mCurrentShootType = mRequestShootType;
									// ＷＯＲＫ ＯＵＴ ＢＬＡＣＫ ＯＵＴ 処理
									setStat4ReleaseBlackout(true);
									final EOSCamera eosCam = EOSCore.getInstance().getConnectedCamera();
									if (eosCam != null) {
										if (eosCam.isConnected()) {
											final EOSProperty driveModeProperty = eosCam.getDriveMode();
											// Drive modes 7, 16 and 17 do not black out the live
											// view after a successful press.
											final int nDriveMode = (driveModeProperty != null && driveModeProperty.getData() != null) ? (int)(Integer)driveModeProperty.getData() : -1;
											if ((nDriveMode == 7)
											  ||(nDriveMode == 16)
											  ||(nDriveMode == 17)) {
												// ブラックアウトせず
												setStat4ReleaseBlackout(false);
											}
										}
									}
								} else {
									// ブラックアウト前にエラーがあれば、同じ状態をキープ
									mRequestShootType = mCurrentShootType;
									if (getStat4ReleaseBlackout()) {
										if (nErrorID != EOSError.EOS_ERR_DEVICE_BUSY) {
											// ブラックアウトせず
											setStat4ReleaseBlackout(false);
										}
									}
									// エラーが発生したら終了
									releaseCancel();
									buttonUp();
								}
								mLivePreview.updateLivePreview();
							}});
						// In 2-tap bulb mode the task ends while the shutter stays pressed,
						// without releaseCancel. A later SW2 press while bulbing ends the exposure
						// through releaseSw2.
						if (mnBulbMode == BULB_2TAP && isBulbMode()) {
							// 押してバルブモードはループ終了
							return null;
						}
					} else if (!mfButtonDown || (mfShootInSw1 && !mfMoveInSw1 && !mfReleaseSw2)) {
						// 離され
						mfShootInSw1 = false;
						// ステータス問い合わせ：＝シャッター解除
						mRequestShootType = EOSCamera.EOSShootType.EOS_SHOOT_TYPE_OFF;
						EOSCore.getInstance().getConnectedCamera().shooting(mRequestShootType, true, false, new EOSCamera.EOSCompleteOperation() {
							@Override
							public void handleComplete(EOSError error) {
								if (error.getErrorID() == EOSError.EOS_ERR_OK) {
									mCurrentShootType = mRequestShootType;
								} else {
									mRequestShootType = mCurrentShootType;
								}
							}});
					}
					try{
						Thread.sleep( 1 ); // 1ms処理中断
					}catch( Exception ex ){}
				}
			}
			// Leaves the camera idle after the loop; skipped when the camera is gone.
			if (EOSCore.getInstance().getConnectedCamera() != null) {
				releaseCancel();
			}
			return(null);
		}

		// ボタンの機能＝全押し
		EOSError releaseSw2(){
			EOSCamera eosCam;
			eosCam = EOSCore.getInstance().getConnectedCamera();
			// Full-press operation. During a 2-tap bulb exposure this tap ends it. Otherwise it
			// sends a full press, with autofocus unless half-press mode is on, waits for the
			// finger to lift, and releases the shutter.
			if (mnBulbMode == BULB_2TAP && isBulbing()) {
				// 半押し解除
				releaseCancel();
				// 全押し解除
				buttonUp();
			} else {
				boolean fAutoFocus;
				fAutoFocus = (getStat4ReleaseMode() != 1) ? true : false;
				// ステータス問い合わせ：＝全押し
				mRequestShootType = EOSCamera.EOSShootType.EOS_SHOOT_TYPE_COMPLETELY;
				eosCam.shooting(mRequestShootType, fAutoFocus, false, new EOSCamera.EOSCompleteOperation() {
					@Override
					public void handleComplete(EOSError error) {
						final int nErrorID = error.getErrorID();
						if (nErrorID == EOSError.EOS_ERR_OK) {
							mCurrentShootType = mRequestShootType;
							EOSCamera eosCam = EOSCore.getInstance().getConnectedCamera();
							// ＷＯＲＫ ＯＵＴ ＢＬＡＣＫ ＯＵＴ 処理
							setStat4ReleaseBlackout(true);
							if (eosCam != null) {
								if (eosCam.isConnected()) {
									final int nDriveMode = EOSPropUtil.getData_asInt(eosCam.getDriveMode(), -1);
									if ((nDriveMode == 7)
									  ||(nDriveMode == 16)
									  ||(nDriveMode == 17)) {
										// ブラックアウトせず
										setStat4ReleaseBlackout(false);
									}
								}
							}
						} else {
							// ブラックアウト前にエラーがあれば、同じ状態をキープ
							mRequestShootType = mCurrentShootType;
							if (getStat4ReleaseBlackout()) {
								if (nErrorID != EOSError.EOS_ERR_DEVICE_BUSY) {
									// ブラックアウトせず
									setStat4ReleaseBlackout(false);
								}
							}
							// エラーが発生したら終了
							buttonUp();
						}
						mLivePreview.updateLivePreview();
					}});
				// A 2-tap bulb exposure keeps the shutter pressed after this tap; the next tap
				// ends it.
				if (mnBulbMode == BULB_2TAP && isBulbMode()) {
					// 押してバルブモードはループ終了
				} else {
					// 押す前に離してしまう（解除）を待つ
					while (mfButtonDown) {
						try{
							Thread.sleep( 1 ); // 1ms処理中断
						}catch( Exception ex ){
							RC4CW.putExceptionLog("★ 例外を握りつぶし ★", ex);
						}
					}
					// ＷＯＲＫ ＯＵＴ ＳＴＡＴ 処理
					recoveryReleaseOperation();
					// 全押し解除
					buttonUp();
				}
			}
			return(null);
		}

	}

//#########################################################################
	// イベントリスナー結果待ち用
	/**
	 * SetEvent records a flag and wakes at most one waiting thread, so a call made before
	 * WaitEvent still releases it. An interrupt ends the wait early.
	 */
	private class MyEvent {
		/**
		 * Guards mSignaled. A SetEvent sent before WaitEvent is remembered. An interrupt is
		 * printed and WaitEvent returns as if signalled.
		 */
		Object mLock = new Object();
		private boolean mSignaled = false;

		/**
		 * Event受信待ち
		 */
		// An interrupt is swallowed, and WaitEvent returns as if signalled.
		void WaitEvent() {
			synchronized ( mLock ) {
				try {
					while ( !mSignaled ) {
						mLock.wait();
					}
				} catch ( InterruptedException e ) {
					e.printStackTrace();
				}
				// Clearing after the wait makes the event reset itself. Several SetEvent calls
				// before one WaitEvent wake it only once, so frames that arrive while a draw is
				// running collapse into one more draw.
				mSignaled = false;
			}
		}

		/**
		 * Event発生通知
		 */
		/**
		 * notify wakes at most one thread that is already waiting. A signal sent while nobody
		 * waits is kept, and the next WaitEvent returns at once.
		 */
		void SetEvent() {
			synchronized ( mLock ) {
				mSignaled = true;
				mLock.notify();
			}
		}
		
		MyEvent(){
			mLock = new Object();
		}
	}

//#########################################################################
	// プロパティコントロール
	private static class PropertyControl {

		/**
		 * Set by onCreateMain. Every control reads the layout type and looks up its views through
		 * it.
		 */
		private static CaptureActivity g_activity;
		EOSProperty mProperty;
		EOSDispInfo mDispInfo;
		/**
		 * Bits taken from PROPERTY_VIEW_TEXTb and PROPERTY_VIEW_IMAGEb.
		 */
		int mnViewType;
		// Display
		View mDispView;				// TextViewまたはImageViewクラス
		// Icon
		View mIconView;
		// Selector
		boolean mfSelectorDisplay;
		/**
		 * Selector page from the table; Integer.MIN_VALUE means no page.
		 */
		int mnSelectorPage;
		View mSelectorView;
		View mSelectorTextButtonView;	// Buttonクラス
		View mSelectorImageButtonView;	// ImageButtonクラス
		// -
		int mnPropertyID;
		int mnPropertyType;
		/**
		 * True only when update found a connected camera.
		 */
		boolean mfEnableCamera;
		/**
		 * Hidden state. It is GONE when the screen's layout type orders before the entry's scene,
		 * and INVISIBLE otherwise, so the entry keeps its space. For example, the available-shots
		 * entry, whose scene is G14S1, uses INVISIBLE on a G15 layout.
		 */
		int m_nHide;  // View.GONE or View.INVISIBLE

		// プロパティタイプ＝固定値
		int mnPropertyValue;

		DATA4PropCtrl m_data4PropCtrl;

		/**
		 * Needs g_activity set and the content view loaded, because refreshCache looks up views
		 * right away.
		 */
		PropertyControl(DATA4PropCtrl in_data4PropCtrl) {
			m_data4PropCtrl = in_data4PropCtrl;

			mnPropertyID = in_data4PropCtrl.m_nPropID;
			mnPropertyType = in_data4PropCtrl.m_nAvailListType;
			refreshCache();

			// 非表示時の GONE or INVISIBLE
			int nLayoutType = g_activity.getLayoutType().asInt();
			if (nLayoutType < m_data4PropCtrl.m_sence.asInt()) {
				m_nHide = View.GONE;
			} else {
				m_nHide = View.INVISIBLE;
			}
		}

		/**
		 * Looks up every view again by resource ID. It is called after each setContentView, so no
		 * reference points into a replaced layout; a resource ID of 0 leaves the view null.
		 */
		void refreshCache() {
			// Initialize Information View
			addInfoView(m_data4PropCtrl.m_nViewType, m_data4PropCtrl.m_nResID4ViewCtrl, m_data4PropCtrl.m_nResID4ViewIcon);
			// Initialize Selector View
			addSelecter(m_data4PropCtrl.m_nSelectorPage, m_data4PropCtrl.m_nResID4SelectorViewGroup, m_data4PropCtrl.m_nResID4SelectorTextBtnView, m_data4PropCtrl.m_nResID4SelectorImageBtnView);
		}

		private void addInfoView(int inViewType, int inViewCtrl, int inViewIcon) {
			mnViewType = inViewType;
			// Display of Property
			mDispView = null;
			if (inViewCtrl != 0) {
				mDispView = g_activity.findViewById(inViewCtrl);
				assert mDispView != null;
			}
			// Display of Icon
			mIconView = null;
			if (inViewIcon != 0) {
				mIconView = g_activity.findViewById(inViewIcon);
				assert mIconView != null;
			}
		}

		private void addSelecter(int inSelectPage, int inSelectCtrl, int inSelectButtonText, int inSelectButtonImage) {
			// mfSelectorDisplay starts false, and displayControl sets it.
			mfSelectorDisplay = false;
			mnSelectorPage = inSelectPage;
			// group of Selecter
			mSelectorView = null;
			if (inSelectCtrl != 0) {
				mSelectorView = g_activity.findViewById(inSelectCtrl);
				assert mSelectorView != null;
			}
			// Display of Selector
			mSelectorTextButtonView = null;
			if (inSelectButtonText != 0) {
				mSelectorTextButtonView = g_activity.findViewById(inSelectButtonText);
				assert mSelectorTextButtonView != null;
			}
			mSelectorImageButtonView = null;
			if (inSelectButtonImage != 0) {
				mSelectorImageButtonView = g_activity.findViewById(inSelectButtonImage);
				assert mSelectorImageButtonView != null;
			}
		}

		// 設定プロパティがカメラ機からグラブ
		void update() {
			// Refreshes the cached value from the connected camera. Without a connection the
			// property, the display info and the fixed value are cleared.
			EOSCamera eosCam = EOSCore.getInstance().getConnectedCamera();
			if (eosCam != null) {
				if (eosCam.isConnected()) {
					mfEnableCamera = true;
				} else {
					mfEnableCamera = false;
				}
			} else {
				mfEnableCamera = false;
			}
			// プロパティ有効＝機種により有無・カメラ接続有無
			if (mfEnableCamera) {
				if (g_activity.getLayoutType_fuzzy() != PropertyTable.e_UILayoutType.G15S1_DUKE_test) {
					update_sub_switchCase(eosCam);
				} else {
					update_sub_switchCase__debug(eosCam);
				}
			} else {
				// 特別な処理
				mProperty = null;
				mDispInfo = null;
				mnPropertyValue = -1;
			}
		}

		/**
		 * Test-layout branch: the listed property IDs read getDCStrobe, and all other IDs use the
		 * normal mapping.
		 */
		void update_sub_switchCase__debug(EOSCamera in_eosCam) {
			switch (mnPropertyID) {
			case EOSProperty.EOS_PropID_ImageQuality:
			case EOSProperty.EOS_PropID_WhiteBalance:
			case EOSProperty.EOS_PropID_AEMode:
			case EOSProperty.EOS_PropID_MeteringMode:
			case EOSProperty.EOS_PropID_AFMode:
			case EOSProperty.EOS_PropID_ExposureCompensation:
			case EOSProperty.EOS_PropID_Evf_AFMode:
				mProperty = in_eosCam.getDCStrobe();
				break;

			case EOSProperty.EOS_PropID_ISOSpeed:
			case EOSProperty.EOS_PropID_Av:
			case EOSProperty.EOS_PropID_Tv:
				mProperty = in_eosCam.getDCStrobe();
				mDispInfo = null;
				break;

			default:
				update_sub_switchCase(in_eosCam);
				break;
			}
		}
		/**
		 * Maps the property ID to its camera getter. Property entries fill mProperty; Tv, Av and
		 * ISO also fill mDispInfo; available shots and battery fill only mnPropertyValue. An
		 * unknown ID clears all three.
		 */
		void update_sub_switchCase(EOSCamera in_eosCam) {
			switch (mnPropertyID) {
			// プロパティタイプのあるもの
			case EOSProperty.EOS_PropID_ImageQuality:
				mProperty = in_eosCam.getImageQuality();
				break;
			case EOSProperty.EOS_PropID_AEMode:
				mProperty = in_eosCam.getAEMode();
				break;
			case EOSProperty.EOS_PropID_DriveMode:
				mProperty = in_eosCam.getDriveMode();
				break;
			case EOSProperty.EOS_PropID_ISOSpeed:
				mProperty = in_eosCam.getISO();
				mDispInfo = in_eosCam.getISODisp();
				break;
			case EOSProperty.EOS_PropID_WhiteBalance:
				mProperty = in_eosCam.getWB();
				break;
			case EOSProperty.EOS_PropID_MeteringMode:
				mProperty = in_eosCam.getMeteringMode();
				break;
			case EOSProperty.EOS_PropID_AFMode:
				mProperty = in_eosCam.getEvfAfMode();
				break;
			case EOSProperty.EOS_PropID_Av:
				mProperty = in_eosCam.getAv();
				mDispInfo = in_eosCam.getAvDisp();
				break;
			case EOSProperty.EOS_PropID_Tv:
				mProperty = in_eosCam.getTv();
				mDispInfo = in_eosCam.getTvDisp();
				break;
			case EOSProperty.EOS_PropID_ExposureCompensation:
				mProperty = in_eosCam.getExpComp();
				break;

			case 16778752:
				mProperty = in_eosCam.getDCZoom();
				break;
			case 16778753:
				mProperty = in_eosCam.getDCStrobe();
				break;

			// プロパティでない(＝固定値)
			case EOSProperty.EOS_PropID_AvailableShots:
				mnPropertyValue = in_eosCam.getAvailableShots();
				break;
			case EOSProperty.EOS_PropID_BatteryLevel:
				mnPropertyValue = in_eosCam.getBatteryLevel();
				break;
			case EOSProperty.EOS_PropID_Evf_AFMode:
				mProperty = in_eosCam.getEvfAfMode();
				break;

			default:
				mProperty = null;
				mDispInfo = null;
				mnPropertyValue = -1;
				break;
			}
		}

		/**
		 * Shows or hides the control's views from its cached value and fills in their text or
		 * image. The do-while(false) block lets each failed check break out to the hiding code.
		 */
		void displayControl() {
			// プロパティ有効＝機種により有無・カメラ接続有無
			boolean fExist;

			boolean fExistList;
			fExistList = false;
			int nAvailCount;
			nAvailCount = 0;

			do {

				if (mnPropertyType == PROPERTY_AVAILLIST_NA) {

					fExist = mfEnableCamera;

				} else {

					if (mProperty == null) {
						fExist = false;
						break;
					} else {
						fExist = mfEnableCamera;
					}
					// 通常 & カメラ接続有
					if (fExist) {
						nAvailCount = EOSPropUtil.getAvailListCount(mProperty, -1);
						if (nAvailCount <= 0) {
							fExistList = false;
						} else {
							fExistList = true;
						}

						// Before G15S1_DUKE every list property, and on later layouts exposure
						// compensation, is hidden entirely when its selectable list is empty.
						if ((g_activity.getLayoutType_fuzzy().asInt() < PropertyTable.e_UILayoutType.G15S1_DUKE.asInt()) ||
							  (mnPropertyID == EOSProperty.EOS_PropID_ExposureCompensation)) {
							// 一覧リストの１個＝値がない＝ボタンとしての活性NOT→のみの場合→機能タイトル画像ふくめて表示ナシ
							if (!fExistList) {
								// Value無し　動作ナシ
								fExist = false;
								// log
								if (RC4CW.isDEBUG()){
									RC4CW.putLogCat(String.format(" --- Property#displayControl() - AvailList が空のため表示キャンセル  propID=0x%04x\n", mnPropertyID));
								}
								break;
							}
						}
					}
				}

				// サポート関数かを確認
				if (fExist) {
					final EOSCamera eosCam = EOSCore.getInstance().getConnectedCamera();
					if (eosCam != null) {
						// The camera can report a property as not available, which also hides it.
						if (!eosCam.getIsPropertiesAvailable(mnPropertyID)) {
							// サポート外の機能は無視
							fExist = false;
						}
					}
				}

			} while (false);  // 一度きりの分岐用

			// プロパティ有効＝機種により有無・カメラ接続有無
			if (!fExist) {
				// View GONE or INVISIBLE
				if (mIconView != null) {
					mIconView.setVisibility(m_nHide);
				}
				if (mDispView != null) {
					mDispView.setVisibility(m_nHide);
				}
				mfSelectorDisplay = false;
				if (mSelectorView != null) {
					mSelectorView.setVisibility(View.GONE);
				}
				return;
			}

			// View VISIBLE
			if (mIconView != null) {
				mIconView.setVisibility(View.VISIBLE);
			}
			if (mDispView != null) {
				mDispView.setVisibility(View.VISIBLE);
			}

			// AvailableValue有り＝セレクターコントロール
			mfSelectorDisplay = fExistList;
			if (mSelectorView != null) {
				if (g_activity.getLayoutType() == PropertyTable.e_UILayoutType.G14S1) {
					mSelectorView.setVisibility(fExistList ? View.VISIBLE : View.GONE);
				} else {
					int nVisibility;
					// On G15 layouts a selector is shown only on its own page. Visible selectors
					// are added to maPropertySelectorList for the slider's arrows.
					nVisibility = (fExistList && (mnSelectorPage == g_activity.mnPropertySelectorPage)) ? View.VISIBLE : View.GONE;
					mSelectorView.setVisibility(nVisibility);
					if (nVisibility == View.VISIBLE) {
						g_activity.maPropertySelectorList.add(mnPropertyID);
					}
				}
			}

//#----
			int nSelectValue;
			if (mnPropertyType == PROPERTY_AVAILLIST_NA) {
				nSelectValue = mnPropertyValue;
			} else {
				nSelectValue = EOSPropUtil.getData_asInt(mProperty, -1);
			}

//#----
			int nDispValue;
			// When the camera sends display info, it supplies the shown value; the selector image
			// and short text use the property's own value.
			nDispValue = ((mDispInfo != null) ? mDispInfo.getValue() : nSelectValue);
			if (g_activity.getLayoutType_fuzzy() == PropertyTable.e_UILayoutType.G15S1_DUKE_test) {
				nSelectValue = displayControl_sub__debug_convertValue(mnPropertyID, nSelectValue);
				nDispValue = nSelectValue;
			}

			int nDispPropertyID;
			if (g_activity.getLayoutType_fuzzy() == PropertyTable.e_UILayoutType.G15S1_DUKE_test) {
				nDispPropertyID = mnPropertyID;
			} else {
				nDispPropertyID = ((mProperty != null) ? mProperty.getPropertyID() : mnPropertyID);
			}

//#----
			if ((mnViewType & PROPERTY_VIEW_TEXTb) != 0) {
				// 情報
				if (mDispView != null) {
					if (mnPropertyID == EOSProperty.EOS_PropID_AvailableShots) {
						String string = String.format("[ %d ]", nDispValue);
						((TextView)mDispView).setText(string);
					} else {
						boolean bDisp;
						// Display info of kind OFF blanks both the long text and the short text.
						bDisp = !((mDispInfo != null) && (mDispInfo.getKind() == EOSDispInfo.EOS_DispInfoKind_OFF)) ? true : false;

						String string;
						if (!bDisp) {
							string = "";
						} else {
							string = PropertyTable.getPropertyValueStringLong(nDispPropertyID, nDispValue);
						}
						((TextView)mDispView).setText(string);

						if (mSelectorTextButtonView != null) {
							string = !bDisp ? "" : PropertyTable.getPropertyValueString(nDispPropertyID, nSelectValue);
							((Button)mSelectorTextButtonView).setText(string);
						}
					}
				}
				// セレクター
				if (mSelectorTextButtonView != null) {
					displayControl_sub_btnSetEnabled(mSelectorTextButtonView, nAvailCount);
				}
			}
			if ((mnViewType & PROPERTY_VIEW_IMAGEb) != 0) {
				// 画像
				if (mDispView != null) {
					if (mnPropertyID == EOSProperty.EOS_PropID_ImageQuality) {
						PropertyTable.assignImageQualityBitmap(mDispView, nDispValue);
					} else {
						ImageView imgView = (ImageView)mDispView;
						int resID = PropertyTable.getPropertyValueImage(nDispPropertyID, nDispValue);
						imgView.setImageResource(resID);
					}
				}
				// セレクター
				if (mSelectorImageButtonView != null) {
					displayControl_sub_btnSetEnabled(mSelectorImageButtonView, nAvailCount);
					final ImageButton imgBtn = (ImageButton)mSelectorImageButtonView;
					imgBtn.setImageResource(PropertyTable.getPropertyValueImage4Selector(nDispPropertyID, nSelectValue));
				}
			}
		}

		/**
		 * Test layout only: replaces a value of 0 to 3 with the entry at that index in the row for
		 * the property. Other IDs keep their value.
		 */
		private int displayControl_sub__debug_convertValue(int in_nPropID, int in_nValue) {
			final int nConvValue[][] = {
				// IMAGE
				{
					6553619,
					23334675,
					40108560,
					1113871,
				},
				// ISO
				{
					0x00,
					0x48,
					0x68,
					0x88,
				},
				// Metering Mode
				{
					1, 3, 4, 5,
				},

				// Av
				{
					0x00,
					0x1c,
					0x3c,
					0x70,
				},
				// Tv
				{
					12, 29, 53, 104,
				},
				// ExposureComp
				{
					0x00,
					0x05,
					0x2b,
					0xD0,
				},
			};

			switch (in_nPropID) {
			// PROPERTY
			case EOSProperty.EOS_PropID_ImageQuality:
				in_nValue = nConvValue[0][in_nValue];
				break;
			case EOSProperty.EOS_PropID_ISOSpeed:
				in_nValue = nConvValue[1][in_nValue];
				break;
			case EOSProperty.EOS_PropID_MeteringMode:
				in_nValue = nConvValue[2][in_nValue];
				break;
			case EOSProperty.EOS_PropID_Av:
				in_nValue = nConvValue[3][in_nValue];
				break;
			case EOSProperty.EOS_PropID_Tv:
				in_nValue = nConvValue[4][in_nValue];
				break;
			case EOSProperty.EOS_PropID_ExposureCompensation:
				in_nValue = nConvValue[5][in_nValue];
				break;
			default:
				break;
			}
			return (in_nValue);
		}

		private void displayControl_sub_btnSetEnabled(View in_view, int in_nAvailCount) {
			// A button is enabled only when there is more than one value to choose; a count of 1
			// disables it.
			final boolean bEnable = ((in_nAvailCount <= 1) ? false : true);
			in_view.setEnabled(bEnable);
		}

	}

//#########################################################################
	// SurfaceViewクラス
	// Live-preview Surface class.
	/*************************
	 *  LivePreviewSurface
	 */
	// LiveView surface with its touch input handling
	private class LivePreviewSurface extends SurfaceView
							implements SurfaceHolder.Callback, Runnable {
		/**
		 * Drawing thread, started in surfaceCreated and joined in surfaceDestroyed.
		 */
		private Thread mMainThread;
		private volatile Boolean mfThreadLoop;
        private RectF mBorderRect = new RectF();

        /**
         * Angle added while two fingers rotate; onTouchEvent snaps it into mLivePreviewAngle when
         * the fingers lift.
         */
        private float mDrawAngleAdd = 0;

        /**
         * Wakes the drawing thread; several wake-ups before the thread waits collapse into one.
         */
        private MyEvent mKey = new MyEvent();

		private float startX;
		private float startY;

        // 未タッチ
        private final int TOUCH_STAT_NONE = 0;
        // タッチされている
        private final int TOUCH_STAT_SINGLE_DOWN = 1;  // single-down
        // タップを検知
        private final int TOUCH_STAT_SINGLE_TAP = 2;   // single-tap
        // ダブルタップを検知
        private final int TOUCH_STAT_DOUBLE_TAP = 3;   // double-tap
        private SurfaceHolder mSurfaceHolder;

        private Bitmap mBitmap = null;
        private EOSData.EOSFocusInfoData mFocusInfoData = null;
        private RectF mrcDrawImage = new RectF();
        /**
         * Position and time of one touch event; isNear compares two of them to detect taps.
         */
        private class EventRrcord {
            float x;
            float y;
            long time;
            private EventRrcord(float ix, float iy, long iTime)
            {
                set(ix,iy,iTime);
            }
            public void set(float ix, float iy, long iTime)
            {
                x = ix;
                y = iy;
                time = iTime;
            }

            float getX() { return x;}
            float getY() { return y;}
            long getEventTime() { return time;}

            /**
             * Near means within dist on both axes and within nearTime milliseconds.
             */
            boolean isNear(EventRrcord src, float dist, long nearTime)
            {
                boolean fRet = true;
                if (Math.abs(src.getX() - getX()) > dist ) {
                    fRet = false;
                }
                else if (Math.abs(src.getY() - getY()) > dist){
                    fRet = false;
                }
                else if(Math.abs(src.getEventTime() - getEventTime()) > nearTime){
                    fRet = false;
                }
                return fRet;
            }
        }
        private EventRrcord[] aEventRrcord = new EventRrcord[3];
        /**
         * Tap state: 0 idle, 1 finger down, 2 a tap waiting to see whether a second tap follows, 3
         * a double tap.
         */
        private volatile int mnMotionEventCount = 0;

        /**
         * Zoom of the last frame, or -1 before any frame; getZoom returns it, and single taps need
         * EOS_LIVEVIEW_ZOOM_X1.
         */
        private int mnZoom;
        // zoom rect information
        private Rect mrcZoomRect;
        // clip rect information
        private Rect mrcClipRect;
        /**
         * Size of the camera coordinate system. surfaceChanged and each frame set it, and it is
         * used to scale and clamp touch points.
         */
        private RectF mrcCoordinate;

        // Touch End
        PictureViewSlideView.IPictureViewSlideView mListener = null;

        /**
         * Reusable copy of the frame. doDraw draws it through mBitmap, and the copy code
         * synchronizes on it.
         */
        private Bitmap mLvBitmap = null;
        private int[] mLvPixels = null;
        /**
         * Guards the hand-over of mEOSLiveViewData between the event thread and the drawing
         * thread.
         */
        private final Lock mLvDataLock = new ReentrantLock();
        /**
         * Newest frame not yet taken by doDecode, or null.
         */
        EOSData.EOSLiveViewData mEOSLiveViewData = null;

        // Focus path color indices.
        final int PATH_SHADOW_BLACK = 0;
        /**
         * Each value indexes a path in doDraw_drawLiveView_sub_focusFrame and picks its color in
         * setFoucsPathColor.
         */
        final int PATH_SHADOW_GRAY = 1;
        final int PATH_WHITE = 2;
        final int PATH_GRAY = 3;
        final int PATH_DARK_GRAY = 4;
        final int PATH_BLUE = 5;
        final int PATH_GREEN = 6;
        final int PATH_ORANGE = 7;
        final int PATH_MAX = 8;

        private final int MODE_NONE = 0;
        private final int MODE_SINGLE = 1;
        private final int MODE_DOUBLE = 2;
        private int mnMode = MODE_NONE;
        // Touch Begin
        private MyMathVector baseVector = new MyMathVector();
        /**
         * Pointer indices of the first and second finger in the rotation gesture.
         */
        private int first = 0;
        private int second = 1;

        /**
         * Constructor
         * @param context   Context
         */
        // Constructor
        public LivePreviewSurface(Context context) {
            super(context);

            mSurfaceHolder = getHolder();
            getHolder().addCallback(this);  // Set SurfaceHolder.Callback
            getHolder().setFormat(PixelFormat.RGBA_8888);	// "PixelFormat.RGBA_8888" specified.

            // The context must implement IPictureViewSlideView. CaptureActivity does, and taps are
            // reported to it.
            mListener = (PictureViewSlideView.IPictureViewSlideView)context;

            mBitmap = null;
            mFocusInfoData = null;
            mnZoom = -1;
            mrcZoomRect = null;
            mrcClipRect = null;
            mrcCoordinate = null;
			baseVector 		= new MyMathVector(0 , 0 , 0 , 0);
			aEventRrcord	= new EventRrcord[]{
								new EventRrcord(-1 , -1 , -1),
								new EventRrcord(-1 , -1 , -1),
								new EventRrcord(-1 , -1 , -1),		
			};
			first = -1;
			second = -1;
        }


        /**
         * run processing
         */
        // Runnable
        @Override
        public void run() {
            // Each wake-up takes the newest frame and redraws. An exception ends the thread after
            // it is logged.
            try {
                while (mfThreadLoop) {
                    // Blocks until updateLivePreview is called; surfaceDestroyed calls it after
                    // lowering the flag, so the loop can end.
                    mKey.WaitEvent();
                    doDecode();
                    doDraw();
                }
            } catch (Exception ex) {
                RC4CW.putExceptionLogAndAssert(ex);
            }
        }

        void updateLivePreview() {
            mKey.SetEvent();
        }

        /**
         * surfaceChanged processing
         * @param holder   SurfaceHolder
         * @param format   Desired pixel format.
         * @param width    New width of the surface.
         * @param height   New height of the surface.
         */
        // SurfaceHolder.Callback
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // The whole surface is the area the frame is fitted into.
            mBorderRect = new RectF(0.0f, 0.0f, (float) width, (float) height);
			// mrcCoordinate is set here and by each live view frame, so eventToImagePoint needs
			// surfaceChanged to have run first.
			mrcCoordinate = new RectF(0,0,width,height);
            doDraw();
        }


        /**
         * surfaceCreated processing
         * @param holder   SurfaceHolder
         */
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // A new thread is made for each surface lifetime, since surfaceDestroyed joins and
            // discards the previous one.
            mfThreadLoop = true;
            mMainThread= new Thread(this);
            mMainThread.start();
        }


        /**
         * surfaceDestroyed processing
         * @param holder   SurfaceHolder
         */
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // The flag is lowered before the wake-up so the thread leaves its loop, and the join
            // ensures no draw uses mLvBitmap when it is recycled below.
            mfThreadLoop = false;
            updateLivePreview();
            try {
                mMainThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mMainThread = null;
            if (mLvBitmap != null) {
                synchronized (mLvBitmap) {
                    mLvBitmap.recycle();
                    mLvBitmap = null;
                    mBitmap = null;
                }
            }
            mLvPixels = null;
        }

        /**
         * Copies the SDK frame's pixels into a reusable bitmap of the same size, recreating it
         * when the size changes, and stores the frame's focus data, zoom and rectangles for
         * drawing. Any zoom value other than X1 is stored as X1.
         */
        void old_setEOSLiveViewData(EOSData.EOSLiveViewData efvData) {
            Bitmap bitmap = efvData.getLiveViewImage();
            EOSData.EOSFocusInfoData focusInfoData = efvData.getFocusInfo();
            int nZoom = efvData.getZoom();
            Rect rcZoom = efvData.getZoomRect();
            EOSData.EOSSize eosSize = efvData.getCoordinateSystem();
            Rect rcClip = efvData.getClipRect();
            RectF rcCoordinate = new RectF(0, 0, 0, 0);

            if (eosSize != null) {
                rcCoordinate.set(0, 0, eosSize.getWidth(), eosSize.getHeight());
            }

            if (bitmap != null) {
                switch (nZoom) {
                    case EOSProperty.EOS_LIVEVIEW_ZOOM_X1:
                        break;
                    default:
                        nZoom = EOSProperty.EOS_LIVEVIEW_ZOOM_X1;
                        break;
                }

                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                if ( (mLvBitmap != null) &&
                     ((mLvBitmap.getWidth() != width) || (mLvBitmap.getHeight() != height)) ) {
                    synchronized (mLvBitmap) {
                        mLvBitmap.recycle();
                        mLvBitmap = null;
                        mBitmap = null;
                    }
                }
                if (mLvBitmap == null) {
                    mLvBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                }
                // The pixel buffer is reallocated only when the frame size changes; a 640 by 480
                // frame needs 307200 ints.
                if ((mLvPixels == null) || ((mLvPixels != null) && (mLvPixels.length != (width * height)))) {
                    mLvPixels = new int[width*height];
                }
                if ( (mLvBitmap != null) && (mLvPixels != null) ) {
                    // copy to int[].
                    IntBuffer buf = IntBuffer.wrap(mLvPixels);
                    synchronized (bitmap) {
                        bitmap.copyPixelsToBuffer(buf);
                    }
                    // copy to LvBitmap.
                    buf.position(0);
                    // The copy is made while holding the bitmap's monitor, the same one that
                    // surfaceDestroyed and the draw code take.
                    synchronized (mLvBitmap) {
                        mLvBitmap.copyPixelsFromBuffer(buf);
                    }
                }
                if (mLvBitmap != null) {
                    mBitmap = mLvBitmap;
                    mrcCoordinate = rcCoordinate;
                    mFocusInfoData = focusInfoData;
                    mnZoom = nZoom;
                    mrcZoomRect = rcZoom;
                    mrcClipRect = rcClip;
                }
            }

        }

        /**
         * Takes the newest frame and clears the slot under the lock, then copies the frame outside
         * the lock, so the event thread is not held during the copy.
         */
        void doDecode()
        {
            EOSData.EOSLiveViewData doEOSLiveViewData = null;
            mLvDataLock.lock();
            doEOSLiveViewData = mEOSLiveViewData;
            mEOSLiveViewData = null;
            mLvDataLock.unlock();

            if (doEOSLiveViewData != null) {
                old_setEOSLiveViewData(doEOSLiveViewData);
            }
        }

        // Set liveView image in the live-preview surface.
        void setLivePreview(EOSData.EOSLiveViewData efvData) {
            // tryLock drops the frame rather than block the event thread while doDecode holds the
            // lock; the next frame replaces it.
            if (mLvDataLock.tryLock()) {
                mEOSLiveViewData = efvData;
                mLvDataLock.unlock();
                updateLivePreview();
            }
        }

        void setFoucsPathColor(Paint paint, int nColor)
        {
            // Work color setting.
            switch(nColor) {
                case PATH_SHADOW_BLACK:
                    paint.setColor(Color.BLACK);
                    break;
                case PATH_SHADOW_GRAY:
                    paint.setColor(Color.DKGRAY);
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
                    paint.setColor(Color.rgb(65,148,232));
                    break;
                case PATH_GREEN:
                    paint.setColor(Color.GREEN);
                    break;
                case PATH_ORANGE:
                    paint.setColor(Color.rgb(255,128,40));
                    break;
            }
        }

        /**
         * Draws only the corners of rect, each arm a third of the side; a 90 by 60 rectangle gets
         * 30-pixel horizontal arms and 20-pixel vertical arms.
         */
        void drawFaceFocusRect(Path path, RectF rect)
        {
            float spaceWi = (rect.width()/3);
            float spaceHi = (rect.height()/3);
            // Left-Top
            path.moveTo(rect.left, rect.top + spaceHi);
            path.lineTo(rect.left, rect.top);
            path.lineTo(rect.left + spaceWi, rect.top);
            // Right-Top
            path.moveTo(rect.right - spaceWi, rect.top);
            path.lineTo(rect.right, rect.top);
            path.lineTo(rect.right, rect.top + spaceHi);
            // Right-Under
            path.moveTo(rect.right, rect.bottom - spaceHi);
            path.lineTo(rect.right, rect.bottom);
            path.lineTo(rect.right - spaceWi, rect.bottom);
            // Left-Under
            path.moveTo(rect.left + spaceWi, rect.bottom);
            path.lineTo(rect.left, rect.bottom);
            path.lineTo(rect.left, rect.bottom - spaceHi);
        }

        void drawTrackingFocusRect(Canvas canvas, RectF rect, Paint paint, Matrix in_matrix, int nLineCol, int nShadowCol)
        {
            final int FOCUS_FRAME_ADJUST = 2;
            Path path = new Path();

            rect.inset(-FOCUS_FRAME_ADJUST, -FOCUS_FRAME_ADJUST);
            drawFaceFocusRect(path, rect);
            rect.inset(FOCUS_FRAME_ADJUST, FOCUS_FRAME_ADJUST);
            path.transform(in_matrix);
            paint.setStyle(Paint.Style.STROKE);

            // Shadow
            setFoucsPathColor(paint, nShadowCol);
            path.offset(ForDC_MyUtilLib.scrDPI(1.0f), ForDC_MyUtilLib.scrDPI(1.0f));
            paint.setStrokeWidth(ForDC_MyUtilLib.scrDPI(4.0f));
            canvas.drawPath(path, paint);
            // Line
            path.offset(-ForDC_MyUtilLib.scrDPI(1.0f), -ForDC_MyUtilLib.scrDPI(1.0f));
            setFoucsPathColor(paint, nLineCol);
            canvas.drawPath(path, paint);
            // Center-Line
            paint.setColor(Color.BLACK);
            paint.setStrokeWidth(ForDC_MyUtilLib.scrDPI(0.25f));
            canvas.drawPath(path, paint);

        }

        private void doDraw() {
            int nDispZoomStatus = mPreDistStatus;
            switch (nDispZoomStatus) {
            case 4:
            case 6:
                break;
            }
            boolean fReleaseNow = false;
            if (getStat4ReleaseBlackout()) {
                fReleaseNow = true;
            }

            Canvas canvas = null;
            try {
                canvas = mSurfaceHolder.lockCanvas();
                if (canvas != null) {
                    Paint paint = new Paint();
                    paint.setAntiAlias(true);
                    // Draw Background
                    canvas.drawColor(getResources().getColor(R.color.CommonBackground));

                    // Draw LiveView
                    if ((mnDispLivePreview.intValue() == DISP_ON) && (mBitmap != null) &&
                            (EOSCore.getInstance().getConnectedCamera() != null)) {
                        doDraw_drawLiveView(canvas, paint, fReleaseNow);
                    }

                    // Draw Release-now TEXT
                    doDraw_drawCapturingText(canvas, paint, fReleaseNow);
                }
            } finally {
                if (canvas != null && mSurfaceHolder != null) {
                    mSurfaceHolder.unlockCanvasAndPost(canvas);
                }
            }
        }

        private void doDraw_drawLiveView(Canvas in_canvas, Paint in_paint, boolean in_fReleaseNow) {
            try {
                boolean bMirrorImage = false;
                int nBmpW = mBitmap.getWidth();
                int nBmpH = mBitmap.getHeight();

                float fBorderW_half = mBorderRect.width() / 2;
                float fBorderH_half = mBorderRect.height() / 2;

                Matrix matrix = new Matrix();

                RectF rcSrcBitmap = new RectF(0, 0, nBmpW, nBmpH);
                if (mLivePreviewAngle == 90 || mLivePreviewAngle == 270) {
                    rcSrcBitmap.set(0, 0, nBmpH, nBmpW);
                }

                matrix.setRectToRect(rcSrcBitmap, mBorderRect, Matrix.ScaleToFit.CENTER);
                matrix.postRotate(mLivePreviewAngle + mDrawAngleAdd);

                RectF rcc = new RectF(0.0f, 0.0f, nBmpW, nBmpH);
                matrix.mapRect(rcc);
                matrix.postTranslate(-rcc.centerX(), -rcc.centerY());
                matrix.postTranslate(fBorderW_half, fBorderH_half);
                rcSrcBitmap.set(0, 0, nBmpW, nBmpH);
                mrcDrawImage.set(0, 0, nBmpW, nBmpH);
                matrix.mapRect(mrcDrawImage);

                Matrix matrixBitmap = new Matrix(matrix);

                if (bMirrorImage) {
                    in_canvas.save();
                    in_canvas.scale(-1.0f, 1.0f, fBorderW_half, fBorderH_half);
                }

                // Draw LiveView.
                if (in_fReleaseNow) {
                    // Draw black paper.
                    Path path = new Path();
                    // Set rectangle.
                    RectF rc = new RectF(0, 0, rcSrcBitmap.width(), rcSrcBitmap.height());
                    path.addRect(rc,  Path.Direction.CW);
                    // Path translation.
                    path.transform(matrix);
                    // paint settings and draw.
                    in_paint.setColor(Color.BLACK);
                    in_paint.setStyle(Paint.Style.FILL);
                    in_canvas.drawPath(path, in_paint);
                }
                else {

                    synchronized (mBitmap) {
                        in_canvas.drawBitmap(mBitmap, matrixBitmap, null);
                    }

                    doDraw_drawLiveView_sub_focusFrame(in_canvas, in_paint, matrix, rcSrcBitmap);
                }

                if (bMirrorImage) {
                    in_canvas.restore();
                }
            } catch (OutOfMemoryError e) {
                System.gc();
                e.printStackTrace();
            }
        }
        private void doDraw_drawLiveView_sub_focusFrame(Canvas in_canvas, Paint in_paint, Matrix in_matrix, RectF in_rcSrcBitmap) {
            // Draw Focus frame.
            if (mFocusInfoData != null) {
                int nPathColor = PATH_MAX;
                Path[] aPath = new Path[PATH_MAX];
                for (int i=0; i < PATH_MAX; i++) {
                    aPath[i] = new Path();
                }
                int nEvfAfModeProperty = 0;
                EOSProperty evfAfModeProperty = EOSCore.getInstance().getConnectedCamera().getEvfAfMode();
                if ( (evfAfModeProperty != null) && (evfAfModeProperty.getData() != null)) {
                    nEvfAfModeProperty = (int)(Integer)evfAfModeProperty.getData();
                }
                int nAfModeProperty = 0;
                EOSProperty afModeProperty = EOSCore.getInstance().getConnectedCamera().getAFMode();
                if ((afModeProperty != null) && (afModeProperty.getData() != null)) {
                    nAfModeProperty = (int)(Integer)afModeProperty.getData();
                }
                boolean fDisableDraw = false;

                if (nEvfAfModeProperty == 0 && (mnZoom != 1 || nAfModeProperty == 3)) {
                    fDisableDraw = true;
                }
                else {
                    fDisableDraw = false;
                }

                if (fDisableDraw == false) {
                    // Face detection frame.
                    // Tracking frame.
                    for (int i = 0; i < mFocusInfoData.getFocusPoint().size(); i++) {
                        EOSData.EOSFocusInfoData.EOSFocusPointData focusPoint = mFocusInfoData.getFocusPoint().get(i);
                        if (focusPoint.mValid == 1) {
                            nPathColor = PATH_WHITE;
                            int nPathShadowColor = PATH_SHADOW_GRAY;

                            if ((focusPoint.mJustFocus & 0x0F) == 1) {
                                nPathColor = PATH_GREEN;
                            }
                            else if ((focusPoint.mJustFocus & 0x0F) == 2) {
                                nPathColor = PATH_ORANGE;
                            }
                            else if ((focusPoint.mJustFocus & 0x0F) == 3) {
                                nPathColor = PATH_GRAY;
                            }
                            else if ((focusPoint.mJustFocus & 0x0F) == 4) {
                                nPathColor = PATH_BLUE;
                            }
                            else if ((focusPoint.mSelected == 1)) {
                                nPathColor = PATH_WHITE;
                            }
                            else { // Unselected focus point
                                nPathColor = PATH_DARK_GRAY;
                                nPathShadowColor = PATH_SHADOW_BLACK;
                            }

                            Path pathLine = aPath[nPathColor];
                            Path pathShdw = aPath[nPathShadowColor];
                            RectF rectF = new RectF(focusPoint.mRect);

                            if ( (mnZoom == EOSProperty.EOS_LIVEVIEW_ZOOM_X5 || mnZoom == EOSProperty.EOS_LIVEVIEW_ZOOM_X10) && mrcClipRect != null ) {
                                int nScale = 1;
                                if (mnZoom == EOSProperty.EOS_LIVEVIEW_ZOOM_X10) {
                                    nScale = 2;
                                }
                                rectF.offset(-mrcClipRect.left, -mrcClipRect.top);
                                rectF.left = in_rcSrcBitmap.left +
                                        rectF.left * in_rcSrcBitmap.width() / (mrcZoomRect.width() * nScale);
                                rectF.top = in_rcSrcBitmap.top +
                                        rectF.top * in_rcSrcBitmap.height() / (mrcZoomRect.height() * nScale);
                                rectF.right= in_rcSrcBitmap.left +
                                        rectF.right* in_rcSrcBitmap.width() / (mrcZoomRect.width() * nScale);
                                rectF.bottom = in_rcSrcBitmap.top +
                                        rectF.bottom* in_rcSrcBitmap.height() / (mrcZoomRect.height() * nScale);
                            }
                            else if ( (mnZoom == EOSProperty.EOS_LIVEVIEW_ZOOM_X1) && (mrcClipRect != null) ) {
                                rectF.offset(-mrcClipRect.left, -mrcClipRect.top);
                                rectF.left = in_rcSrcBitmap.left +
                                        rectF.left * in_rcSrcBitmap.width() / mrcClipRect.width();
                                rectF.top = in_rcSrcBitmap.top +
                                        rectF.top * in_rcSrcBitmap.height() / mrcClipRect.height();
                                rectF.right= in_rcSrcBitmap.left +
                                        rectF.right* in_rcSrcBitmap.width() / mrcClipRect.width();
                                rectF.bottom = in_rcSrcBitmap.top +
                                        rectF.bottom* in_rcSrcBitmap.height() / mrcClipRect.height();
                            }

                            if ((focusPoint.mJustFocus & 0xF0) == 0x20) {
                                // Face detection frame.
                                drawFaceFocusRect(pathLine, rectF);
                                rectF.offset(1,1);
                                drawFaceFocusRect(pathShdw, rectF);
                            }
                            else if ((focusPoint.mJustFocus & 0xF0) == 0x30) {
                                // Tracking frame.
                                drawTrackingFocusRect(in_canvas, rectF, in_paint, in_matrix, nPathColor, nPathShadowColor);
                            }
                            else {
                                // Other focus frame.
                                pathLine.addRect(rectF,  Path.Direction.CW);
                                rectF.offset(1,1);
                                pathShdw.addRect(rectF,  Path.Direction.CW);
                            }
                        }
                    }
                }

                //　Path translation.
                Path focusPath = new Path();
                for (int i = 0; i < PATH_MAX; i++) {
                    if (! aPath[i].isEmpty()) {
                        focusPath.reset();
                        focusPath.addPath(aPath[i], in_matrix);
                        setFoucsPathColor(in_paint, i);
                        in_paint.setStyle(Paint.Style.STROKE);
                        in_paint.setStrokeWidth(2.0f);
                        in_canvas.drawPath(focusPath, in_paint);

                    }
                }
            }
        }
        private void doDraw_drawCapturingText(Canvas in_canvas, Paint in_paint, boolean in_fReleaseNow) {
            float px;
            float py;

            // Draw release-now message.
            if (in_fReleaseNow) {
                String strReleaseNow = getResources().getString(R.string.msg_release_now);

                in_paint.setTextSize(ForDC_MyUtilLib.scrDPI(18));
                Paint.FontMetrics fontMetrics = in_paint.getFontMetrics();
                float tw = in_paint.measureText(strReleaseNow);
                float th = in_paint.getTextSize();

                px = (mBorderRect.width() - tw) / 2;
                py = (mBorderRect.height() - th) / 2;
                in_paint.setColor(Color.WHITE);
                in_paint.setStyle(Paint.Style.FILL);
                in_canvas.drawText(strReleaseNow, px, (fontMetrics.ascent * (-1) + py), in_paint);

                RectF rc = new RectF(0, 0, tw, th);
                px = (mBorderRect.width() - rc.width()) / 2;
                py = (mBorderRect.height() - rc.height()) / 2;
                rc.offset(px, py);
                rc.inset(-ForDC_MyUtilLib.scrDPI(3), -ForDC_MyUtilLib.scrDPI(3));
                in_paint.setStyle(Paint.Style.STROKE);
                in_paint.setStrokeWidth(2.0f);
                in_canvas.drawRect(rc, in_paint);
                in_paint.setStrokeWidth(1.0f);
            }
        }

		PointF eventToImagePoint(MotionEvent event) {
			PointF retPoint = new PointF(-1, -1);
			
			if(CaptureActivity.this.mnDispLivePreview.intValue() == DISP_ON && mBitmap != null){					
				float xx =(1.0f * (event.getX() - mrcDrawImage.left))/mrcDrawImage.width();
				float yy = (1.0f * (event.getY() - mrcDrawImage.top))/mrcDrawImage.height();
				
				if(0<= xx && xx < 1 && 0 <= yy && yy < 1){
					
					if(CaptureActivity.this.mLivePreviewAngle == 90){
						float tt = xx;
						xx = yy;
						yy = tt;
						
						yy = 1.0f - yy;
						
					}else if(CaptureActivity.this.mLivePreviewAngle == 180){
						xx = 1.0f - xx;
						yy = 1.0f - yy;
					}else if(CaptureActivity.this.mLivePreviewAngle == 270){
						float tt = xx;
						xx = yy;
						yy = tt;
						
						xx = 1.0f - xx;
					}
					
					
					
					if(mrcZoomRect != null && mrcClipRect != null){
						
						float clipWidth = mrcClipRect.width();
						float clipHeight = mrcClipRect.height();
						
						xx *= clipWidth;
						yy *= clipHeight;
						
						
					}else{ 
						xx *= mrcCoordinate.width();
						yy *= mrcCoordinate.height();
					}
					
					EOSCamera eosCam = EOSCore.getInstance().getConnectedCamera();
					EOSProperty evfAfModeProperty = eosCam.getEvfAfMode();
					 
					int nEvfAfModeProperty;
					// get evfAFMode value
					if ( evfAfModeProperty == null) {
						nEvfAfModeProperty =  0;
					}
					else {
						nEvfAfModeProperty = EOSPropUtil.getData_asInt(evfAfModeProperty, 0);
					}
		

					EOSCamera.EOSCameraType typeOfCamera = EOSCore.getInstance().getConnectedCamera().getTypeOfCamera();
					
					// AF modes 2 and 3 and DC cameras take the point as is
					if( (nEvfAfModeProperty != 2) 
							&& (nEvfAfModeProperty != 3) 
							&& (typeOfCamera != EOSCamera.EOSCameraType.EOS_CAMERA_DC )
							&& (typeOfCamera != EOSCamera.EOSCameraType.EOS_CAMERA_DC_IML )
							){
						if(mrcZoomRect != null){
							xx -= mrcZoomRect.width()/2;
							yy -= mrcZoomRect.height()/2;
						}
						
					}
					
					if(mrcClipRect != null){
						xx += mrcClipRect.left;
						yy += mrcClipRect.top;
						
					}
					
					xx = Math.max(0, Math.min(mrcCoordinate.width() - 1, xx));
					
					yy = Math.max(0, Math.min(mrcCoordinate.height() - 1, yy));
					
					
					retPoint.set(xx  ,  yy );
				}
			}

			return retPoint;
		}
		
		void checkClickEvent(MotionEvent event){

			if(CaptureActivity.this.mnDispLivePreview.intValue() == DISP_OFF || mBitmap == null){
				return;
			}
			
			
			final PointF f_ImagePoint = eventToImagePoint(event);
			
			int nAction = (event.getAction() & MotionEvent.ACTION_MASK);
			switch(nAction){
			case MotionEvent.ACTION_DOWN:
				if(mnMotionEventCount == 0){
					aEventRrcord[0] = new EventRrcord(event.getX() , event.getY() , event.getEventTime());
					
					mnMotionEventCount = 1;
				}else if(mnMotionEventCount == 2){
					aEventRrcord[2] = new EventRrcord(event.getX() , event.getY() , event.getEventTime());
					// second press close to the first click: double click
					if(aEventRrcord[2].isNear(aEventRrcord[1] , ForDC_MyUtilLib.scrDPI(36) ,  300L)){
						mnMotionEventCount = 3;
					}else{
						mnMotionEventCount = 0;
					}
				}else{
					mnMotionEventCount = 0;
				}
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				mnMotionEventCount = 0;
				break;
			case MotionEvent.ACTION_UP:
				if(getZoom() == 1 && mnMotionEventCount == 1){
					aEventRrcord[1] = new EventRrcord(event.getX() , event.getY() , event.getEventTime());
					// release close to the press: click
					if(aEventRrcord[1].isNear(aEventRrcord[0] , ForDC_MyUtilLib.scrDPI(8) ,  300L)){
						mnMotionEventCount = 2;
					}else{
						mnMotionEventCount = 0;
					}
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_OUTSIDE:
			case MotionEvent.ACTION_MOVE:
				break;
			}
			switch(mnMotionEventCount){
			case 2: // single touch
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if(mnMotionEventCount == 2){
							if(f_ImagePoint.x != -1 && f_ImagePoint.y != -1){
								mListener.notify_TouchEvent(1, f_ImagePoint);
							}
							mnMotionEventCount = 0;
						}else{
							mnMotionEventCount = 0;
						}
					}
				}, 300L );
				break;
			case 3: // double touch
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if(f_ImagePoint.x != -1 && f_ImagePoint.y != -1){
							mListener.notify_TouchEvent(2, f_ImagePoint);
						}
					}
				}, 10);
				mnMotionEventCount = 0;
				break;
			}
		}
		
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				checkClickEvent(event);
				mnMode = 1;
				startX = event.getX();
				startY = event.getY();
				mDrawAngleAdd = 0;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				checkClickEvent(event);
				mnMode = 2;
				second = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				baseVector.set(startX, startY, event.getX(second), event.getY(second));
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				checkClickEvent(event);
				mnMode = 0;
				if((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP){
					int nIndex =  (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
					if(nIndex == first){
						first = second;
						second = -1;
					}
					
					startX = event.getX( (nIndex == 1 ) ? 0:1 );
					startY = event.getY( (nIndex == 1 ) ? 0:1 );
					
				}
				// a two finger rotation snaps the preview by 90 degrees
				if(mnDispLivePreview.intValue() == DISP_ON && mBitmap != null){
					mLivePreviewAngle += (mDrawAngleAdd <-3)?-90:(mDrawAngleAdd > 3)?90:0;
					mLivePreviewAngle = (360 + mLivePreviewAngle)%360;
				}
				mDrawAngleAdd = 0;
				updateLivePreview();
				break;
			case MotionEvent.ACTION_MOVE:
				checkClickEvent(event);
				if (mnMode == 1) {
					startX = event.getX();
					startY = event.getY();
				} else if (mnMode == 2) {
					MyMathVector nowVector = new MyMathVector(startX, startY, event.getX(second), event.getY(second));
					mDrawAngleAdd = nowVector.getAngle(baseVector);
					updateLivePreview();
				}
				break;
			}
			return true;
		}

		int getZoom(){
			return mnZoom;
		}

	}
	private class ThumbnailGalleryAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return mEOSItemList.size();
		}

		@Override
		public Object getItem(int position) {
			return mEOSItemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int nWidth = ForDC_MyUtilLib.scrDPI(48);
			int nHeight = nWidth;
			
			if(convertView == null){
				ImageView imageView = new ImageView(CaptureActivity.this);
				imageView.setLayoutParams(new Gallery.LayoutParams(nWidth, nHeight));
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				imageView.setBackgroundColor(Color.argb(208, 0, 0, 0));
				convertView = imageView;
			}
			
			if(0 <= position && mEOSItemList.size() > position){
				
				EOSItem eosItem = mEOSItemList.get(position);
				Bitmap bmpThumb = eosItem2ThumbBitmap(eosItem);
				
				Bitmap bmpBack = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.ARGB_8888);
				if(bmpBack != null){
					Canvas canvas = new Canvas(bmpBack);
					canvas.drawColor(Color.argb(0, 0, 0, 0));
					if(mnDispThumbnaile.intValue() == DISP_THUMB_SELECTED_PICTURE && position == mnSelectItemIndex){
						
						// draw selected item surround.
						canvas.drawColor(Color.argb(0, 0, 0, 0));
						Paint paint = new Paint();
						paint.setStyle(Paint.Style.STROKE);
						paint.setStrokeWidth(4);
						paint.setColor(Color.rgb(255,150,0));
						
						Rect rcBack = new Rect(0,0, nWidth, nHeight) ;
						canvas.drawRect(rcBack, paint);
					}
					if(bmpThumb != null){
					
						Matrix matrix = new Matrix();
						RectF rcBack = new RectF(0,0, nWidth, nHeight) ;
						rcBack.inset(2, 2);
						RectF rcBitmap = new RectF(0,0, bmpThumb.getWidth(), bmpThumb.getHeight());
						matrix.setRectToRect(rcBitmap, rcBack, Matrix.ScaleToFit.CENTER);
						canvas.drawBitmap(bmpThumb, matrix, null);
					}
					

					((ImageView)convertView).setImageBitmap(bmpBack);
				}
			}
			
			return convertView;
		}
		
	}
	
	private static class DATA4PropCtrl {
		public PropertyTable.e_UILayoutType m_sence;
		public int m_nPropID = 0;
		public int m_nAvailListType = 0;

		public int m_nViewType = 0;
		public int m_nResID4ViewCtrl = 0;
		public int m_nResID4ViewIcon = 0;

		public int m_nSelectorPage = Integer.MIN_VALUE;
		public int m_nResID4SelectorViewGroup = 0;
		public int m_nResID4SelectorTextBtnView = 0;
		public int m_nResID4SelectorImageBtnView = 0;

		public static DATA4PropCtrl setAll(
				PropertyTable.e_UILayoutType in_sence,
				int in_nPropID,
				int in_nAvailListType,

				int in_nViewType,
				int in_nResID4ViewCtrl,
				int in_nResID4ViewIcon,

				int in_nSelectorPage,
				int in_nResID4SelectorViewGroup,
				int in_nResID4SelectorTextBtnView,
				int in_nResID4SelectorImageBtnView) {

			DATA4PropCtrl propCtrl = new DATA4PropCtrl();
			propCtrl.m_sence = in_sence;
			propCtrl.m_nPropID = in_nPropID;
			propCtrl.m_nAvailListType = in_nAvailListType;

			propCtrl.m_nViewType = in_nViewType;
			propCtrl.m_nResID4ViewCtrl = in_nResID4ViewCtrl;
			propCtrl.m_nResID4ViewIcon = in_nResID4ViewIcon;

			propCtrl.m_nSelectorPage = in_nSelectorPage;
			propCtrl.m_nResID4SelectorViewGroup = in_nResID4SelectorViewGroup;
			propCtrl.m_nResID4SelectorTextBtnView = in_nResID4SelectorTextBtnView;
			propCtrl.m_nResID4SelectorImageBtnView = in_nResID4SelectorImageBtnView;

			return propCtrl;
		}

		public static DATA4PropCtrl setView(
				PropertyTable.e_UILayoutType in_sence,
				int in_nPropID,
				int in_nAvailListType,

				int in_nViewType,
				int in_nResID4ViewCtrl,
				int in_nResID4ViewIcon) {
			return setAll(in_sence, in_nPropID, in_nAvailListType,
					in_nViewType, in_nResID4ViewCtrl, in_nResID4ViewIcon,
					Integer.MIN_VALUE, 0, 0, 0);
		}

		public static DATA4PropCtrl setBase(
				PropertyTable.e_UILayoutType in_sence,
				int in_nPropID,
				int in_nAvailListType) {
			return setAll(in_sence, in_nPropID, in_nAvailListType,
					0, 0, 0,
					Integer.MIN_VALUE, 0, 0, 0);
		}

		public PropertyControl createPropertyControl() {

			PropertyControl propCtrl = new PropertyControl(this);

			return propCtrl;
		}
	}
}
