/*
 * Turns touches on a remote-shoot screen into release, movie and zoom commands for a BLE-connected
 * camera through EOSBLECamera, and keeps the button images in line with both the touches and the
 * camera's reported state. setBleCamera must come before setCanvas, whose callback registration
 * leads to surfaceChanged, where views are found, listeners attached and the current camera state
 * applied. A center press sends a mode-dependent command, lists it in mShootControlList and raises
 * isWaitReplyShootStatusChanged; onEventShootStatusChanged clears the flag and retires entries as
 * states arrive. setImage redraws from position, mode, pending commands and live camera state.
 */
package jp.co.fenrovex.ic.cameraconnect.ui.surface;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import com.fenrovex.eos.EOSBLECamera;
import com.fenrovex.eos.EOSBLERemoteControlService.REMOCON_SHOOT_CONTROL;
import com.fenrovex.eos.EOSBLERemoteControlService.REMOCON_SHOOT_STATE;
import com.fenrovex.eos.EOSBLERemoteControlService.RemoconShootStateList;

import java.util.HashSet;
import java.util.Set;

import jp.co.fenrovex.ic.camcomapp.cw.util.CmnInfo;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnUtil;
import jp.co.fenrovex.ic.cameraconnect.R;

/**
 * Draws nothing on its own surface; it swaps drawables on ImageViews looked up in the hosting
 * Activity, so the Context given to the constructor must be that Activity.
 */
public class BleRecSurface extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = "BleRecSurface";

    /**
     * Read once when the class loads; gates the verbose logging calls below.
     */
    private static boolean DEBUG = CmnUtil.getLogStatus();

    private static final boolean isDebugDraw = false;
    private static final boolean isDebugToast = false;

    /**
     * Cast to Activity on every view lookup, so a non-Activity context fails there with a
     * ClassCastException.
     */
    private Context mContext = null;

    // 描画領域保持用
    private Rect mCanvasRect;

    /**
     * Holder taken in createSurface; this view registers itself on it as the callback.
     */
    private SurfaceHolder mHolder;

    // ボタンの選択位置
    enum SelectPosStatus {
        /**
         * setImage highlights only LEFT_BOTTOM, RIGHT_BOTTOM and CENTER and draws every other
         * value like POS_NONE.
         */
        POS_NONE,				// 範囲外
        POS_LEFT_TOP,			// 左上
        POS_RIGHT_TOP,			// 右上
        POS_LEFT_BOTTOM,		// 左下
        POS_RIGHT_BOTTOM,		// 右下
        POS_CENTER,				// 中央
        POS_RIGHT,				// 右
        POS_BOTTOM,				// 下
        POS_LEFT,				// 左
        POS_TOP,				// 上
    }

    /**
     * Kind of release icon picked in setImage; when the camera reports busy, setImage uses it to
     * choose the matching disabled drawable.
     */
    public enum ReleaseMark{
        CAMERA_MARK,
        CIRCLE_MARK,
        SQUARE_MARK,
        SELF_TIMER_MARK
    }


    /**
     * Radius in pixels of the center hit circle: half the diameter dimension, truncated to int,
     * e.g. 121 px gives 60.5 and then 60. Field initializers run after the SurfaceView
     * constructor, so getResources() is already usable here.
     */
    private final int RELEASE_RADIUS =
            (int)(((float)getResources().getDimensionPixelSize(R.dimen.ble_rec_center_circle_diameter) / 2.0f));

    // タッチ無効
    private boolean isNoMoreTouch;

    // 撮影処理中か
    private boolean isWaitReplyShootStatusChanged = false;

    /**
     * Raised when a BULB or HOLD press sends AF_REL_ON; setImage lights the center button in those
     * modes only while it is set, and lowers it whenever it draws PICTURE or MOVIE mode.
     */
    private boolean mStopBulbStatus;

    private ImageView mReleaseMark;
    private ImageView mCenterImage;
    private ImageView mLeftBottomImage;
    private ImageView mRightBottomImage;

    /**
     * True once the camera reports MOV_ON while no MOVIE_START from this view is pending, and
     * false again on MOV_OFF; while true, a center tap in MOVIE mode sends MOVIE_STOP instead of
     * MOVIE_START.
     */
    private boolean isReceivedMovOn;

    /**
     * Decides once per instance whether each release drawable below uses its tablet variant.
     */
    private final boolean   isTab		   = CmnInfo.getInstance().isTabletDevice();

    /**
     * Each pair is an enabled and a disabled release icon; setImage switches to the disabled one
     * when the camera is busy or counting down.
     */
    private final int RES_DRAW_RELEASE_SELF_TIMER     = isTab? R.drawable.blerc_release_selftimer_tab         : R.drawable.blerc_release_selftimer;
    private final int RES_DRAW_RELEASE_SELF_TIMER_DIS = isTab? R.drawable.blerc_release_selftimer_disable_tab : R.drawable.blerc_release_selftimer_disable;
    private final int RES_DRAW_RELEASE_RECORD         = isTab? R.drawable.blerc_release_record_tab            : R.drawable.blerc_release_record;
    private final int RES_DRAW_RELEASE_RECORD_DIS     = isTab? R.drawable.blerc_release_record_disable_tab    : R.drawable.blerc_release_record_disable;
    private final int RES_DRAW_RELEASE_SHOOT          = isTab? R.drawable.blerc_release_shoot_tab             : R.drawable.blerc_release_shoot;
    private final int RES_DRAW_RELEASE_SHOOT_DIS      = isTab? R.drawable.blerc_release_shoot_disable_tab     : R.drawable.blerc_release_shoot_disable;
    private final int RES_DRAW_RELEASE_STOP           = isTab? R.drawable.blerc_release_stop_tab              : R.drawable.blerc_release_stop;
    private final int RES_DRAW_RELEASE_STOP_DIS       = isTab? R.drawable.blerc_release_stop_disable_tab      : R.drawable.blerc_release_stop_disable;
    private final int RES_DRAW_RELEASE_BASE           = isTab? R.drawable.blerc_release_btnbase_tab           : R.drawable.blerc_release_btnbase;
    private final int RES_DRAW_RELEASE_BASE_ON        = isTab? R.drawable.blerc_release_btnbase_on_tab        : R.drawable.blerc_release_btnbase_on;
    private final int RES_DRAW_RELEASE_BASE_DIS       = isTab? R.drawable.blerc_release_btnbase_disable_tab   : R.drawable.blerc_release_btnbase_disable;
    /**
     * The zoom button bases have no tablet variant.
     */
    private final int RES_DRAW_CIRCLE_BASE            = R.drawable.blerc_cercle_btnbase;
    private final int RES_DRAW_CIRCLE_BASE_ON         = R.drawable.blerc_cercle_btnbase_on;

    /**
     * Lock held by onEventShootStatusChanged for its whole body.
     */
    private Object syncObj = new Object();

    /**
     * While set, checkEvent consumes center-circle touches without sending commands or redrawing.
     */
    public void setNoMoreTouch(boolean isDisable) {
        isNoMoreTouch = isDisable;
    }

    /**
     * Read by the zoom listeners to ignore touches while a release or movie command still awaits
     * the camera's state reply.
     */
    public boolean isWaitReplyShootStatusChanged() {
        if (DEBUG) { Log.v(TAG, "isWaitReplyShootStatusChanged : "+isWaitReplyShootStatusChanged); }
        return isWaitReplyShootStatusChanged;
    }

    /**
     * Position of the current press; a MOVE keeps a button highlighted only if it matches this,
     * and a REL_OFF report keeps AF_REL_ON pending while it is POS_CENTER.
     */
    private SelectPosStatus mLastStatus = SelectPosStatus.POS_NONE;

    // 撮影モード
    public enum ShootMode {
        PICTURE,
        BULB,
        HOLD,
        MOVIE
    };

    /**
     * Chooses which command a center press sends and which icons setImage draws; PICTURE until
     * setShootMode is called.
     */
    private ShootMode mShootMode = ShootMode.PICTURE;

    // 撮影制御が実行中のリスト
    private Set<REMOCON_SHOOT_CONTROL> mShootControlList = null;
    /**
     * Must be set through setBleCamera before the first surfaceChanged, because
     * setTouchEventListener calls getFeatrueList on it without a null check.
     */
    private EOSBLECamera mBleCamera = null;

    /**
     * Set in surfaceChanged once the views are found; setShootMode and onEventShootStatusChanged
     * redraw only after this, since setImage dereferences those views.
     */
    private boolean isInitialized = false;

    /**
     * コンストラクタ
     * @param context
     */
    public BleRecSurface(Context context) {
        super(context);
        mContext = context;
        // The field starts null, so each constructor creates the set of commands sent whose stop
        // or confirming state has not yet arrived. Being a set, adding a command that is already
        // pending changes nothing.
        if ( mShootControlList == null ) {
            mShootControlList = new HashSet<REMOCON_SHOOT_CONTROL>();
        }
    }

    public BleRecSurface(Context context, AttributeSet attrs) {
        super(context,attrs);
        mContext = context;
        if ( mShootControlList == null ) {
            mShootControlList = new HashSet<REMOCON_SHOOT_CONTROL>();
        }
    }

    public BleRecSurface(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        if ( mShootControlList == null ) {
            mShootControlList = new HashSet<REMOCON_SHOOT_CONTROL>();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (DEBUG) { Log.w(TAG, "surfaceCreated"); }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder,int format, int width, int height) {
        if (DEBUG) { Log.w(TAG, "surfaceChanged"); }
        // Runs after each format or size change of the surface, so the lookups and listener setup
        // repeat; setOnTouchListener replaces the previous listener rather than adding another.
        mReleaseMark = (ImageView)((Activity)mContext).findViewById(R.id.release_mark_ImageView);
        setTouchEventListener();
        isInitialized = true;
        // Pushes the camera's current state through the event handler so buttons and pending
        // commands match a camera that changed state before these views existed.
        checkRemoteShootState();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (DEBUG) { Log.w(TAG, "surfaceDestroyed"); }
    }

    public void setBleCamera(EOSBLECamera cam) {
        mBleCamera = cam;
    }

    public ShootMode getShootMode() {
        return mShootMode;
    }

    public void setShootMode(ShootMode mode) {
        // A null mode is ignored. Switching modes releases the wait on a command that belongs to
        // the other side: entering MOVIE drops the wait for a pending still release, leaving MOVIE
        // drops the wait for a pending MOVIE_START; the commands themselves stay listed.
        if (mode != null) {
            if (mode == ShootMode.MOVIE) {
                if (mShootControlList.contains(REMOCON_SHOOT_CONTROL.AF_REL_ON)
                || mShootControlList.contains(REMOCON_SHOOT_CONTROL.REL_ON)) {
                    isWaitReplyShootStatusChanged = false;
                }
            }
            else {
                if (mShootControlList.contains(REMOCON_SHOOT_CONTROL.MOVIE_START)) {
                    isWaitReplyShootStatusChanged = false;
                }
            }
            mShootMode = mode;
            // Before surfaceChanged the views are not yet found, so only the mode is stored.
            if (isInitialized) {
                setImage(SelectPosStatus.POS_NONE);
            }
        }
    }


    /**
     * 描画領域設定
     * @param vw
     */
    public void setCanvas(View vw) {
        if (DEBUG) { Log.w(TAG, "setCanvas("+vw.getAlpha()+")"); }
        // vw must already be laid out: before layout its width and height are 0, giving a rect
        // centred at (0,0), and the hit circle would sit at that corner.
        mCanvasRect = new Rect(0,0,vw.getWidth(),vw.getHeight());
        // In this class only createSurface registers the SurfaceHolder callback, so setCanvas has
        // to run before surfaceChanged can attach any listener.
        createSurface();
    }

    /**
     * Reconciles the pending-command set with the movie and release states the camera reports,
     * then redraws. A matching state clears isWaitReplyShootStatusChanged so the center and zoom
     * buttons accept touches again; entries leave the set only when a state shows the command
     * finished or was overtaken.
     */
    public void onEventShootStatusChanged(REMOCON_SHOOT_STATE movState, REMOCON_SHOOT_STATE relState) {

        synchronized(syncObj) {

            // MOV_ON with our own MOVIE_START pending is only the confirmation; MOVIE_START stays
            // listed so the next tap in MOVIE mode sends MOVIE_STOP. Without it, recording this
            // view did not request has begun: the flag is set and any pending still release is
            // stopped and dropped.
            if (movState == REMOCON_SHOOT_STATE.MOV_ON) {
                if (mShootControlList.contains(REMOCON_SHOOT_CONTROL.MOVIE_START)) {
                    isWaitReplyShootStatusChanged = false;
                }
                else {
                    isReceivedMovOn = true;
                    if (mShootControlList.contains(REMOCON_SHOOT_CONTROL.AF_REL_ON)) {
                        mBleCamera.requestToRemoteShootCp(
                                REMOCON_SHOOT_CONTROL.AF_REL_OFF,
                                false, null);
                        mShootControlList.remove(REMOCON_SHOOT_CONTROL.AF_REL_ON);
                    }
                    if (mShootControlList.contains(REMOCON_SHOOT_CONTROL.REL_ON)) {
                        mBleCamera.requestToRemoteShootCp(
                                REMOCON_SHOOT_CONTROL.REL_OFF,
                                false, null);
                        mShootControlList.remove(REMOCON_SHOOT_CONTROL.REL_ON);
                    }
                }
            }
            else if (movState == REMOCON_SHOOT_STATE.MOV_OFF) {
                // Recording has ended, so both movie commands are retired and the wait released.
                isReceivedMovOn = false;
                if (mShootControlList.contains(REMOCON_SHOOT_CONTROL.MOVIE_START)) {
                    mShootControlList.remove(REMOCON_SHOOT_CONTROL.MOVIE_START);
                    isWaitReplyShootStatusChanged = false;
                }
                if (mShootControlList.contains(REMOCON_SHOOT_CONTROL.MOVIE_STOP)) {
                    mShootControlList.remove(REMOCON_SHOOT_CONTROL.MOVIE_STOP);
                    isWaitReplyShootStatusChanged = false;
                }
            }
            else if (movState == REMOCON_SHOOT_STATE.MOV_BUSY || movState == REMOCON_SHOOT_STATE.MOV_COUNTDOWN) {
                // A start that reaches busy or countdown is retired early, so the later MOV_ON
                // takes the other branch. E.g. tap: MOVIE_START listed; MOV_BUSY removes it;
                // MOV_ON sets isReceivedMovOn; next tap sends MOVIE_STOP; MOV_OFF clears
                // everything.
                if (mShootControlList.contains(REMOCON_SHOOT_CONTROL.MOVIE_START)) {
                    mShootControlList.remove(REMOCON_SHOOT_CONTROL.MOVIE_START);
                    isWaitReplyShootStatusChanged = false;
                }
            }

            // This and the next three release states confirm a pending AF_REL_ON but leave it
            // listed, since the finger may still be down and the release path in checkEvent must
            // still send AF_REL_OFF for it.
            if (relState == REMOCON_SHOOT_STATE.REL_ON) {
                if (mShootControlList.contains(REMOCON_SHOOT_CONTROL.AF_REL_ON)) {
                    isWaitReplyShootStatusChanged = false;
                }
            }
            else if (relState == REMOCON_SHOOT_STATE.REL_BULB_ON) {
                if (mShootControlList.contains(REMOCON_SHOOT_CONTROL.AF_REL_ON)) {
                    isWaitReplyShootStatusChanged = false;
                }
            }
            else if (relState == REMOCON_SHOOT_STATE.REL_ON_HOLD) {
                if (mShootControlList.contains(REMOCON_SHOOT_CONTROL.AF_REL_ON)) {
                    isWaitReplyShootStatusChanged = false;
                }
            }
            else if (relState == REMOCON_SHOOT_STATE.REL_COUNTDOWN) {
                if (mShootControlList.contains(REMOCON_SHOOT_CONTROL.AF_REL_ON)) {
                    isWaitReplyShootStatusChanged = false;
                }
            }
            else if (relState == REMOCON_SHOOT_STATE.REL_BUSY) {
                // REL_BUSY means the shot is under way, so both release entries are retired here.
                if (mShootControlList.contains(REMOCON_SHOOT_CONTROL.AF_REL_ON)) {
                    mShootControlList.remove(REMOCON_SHOOT_CONTROL.AF_REL_ON);
                    isWaitReplyShootStatusChanged = false;
                }
                if (mShootControlList.contains(REMOCON_SHOOT_CONTROL.REL_ON)) {
                    mShootControlList.remove(REMOCON_SHOOT_CONTROL.REL_ON);
                    isWaitReplyShootStatusChanged = false;
                }
            } else if (relState == REMOCON_SHOOT_STATE.REL_OFF) {
                // While the finger is still on the center circle the entry is kept, so a held
                // press stays active and lifting it later still sends AF_REL_OFF; otherwise the
                // entry is dropped.
                if (mShootControlList.contains(REMOCON_SHOOT_CONTROL.AF_REL_ON)) {
                    if (mLastStatus != SelectPosStatus.POS_CENTER)
                        mShootControlList.remove(REMOCON_SHOOT_CONTROL.AF_REL_ON);
                    isWaitReplyShootStatusChanged = false;
                }
                if (mShootControlList.contains(REMOCON_SHOOT_CONTROL.REL_ON)) {
                    if (mLastStatus != SelectPosStatus.POS_CENTER)
                        mShootControlList.remove(REMOCON_SHOOT_CONTROL.REL_ON);
                    isWaitReplyShootStatusChanged = false;
                }
            }

            // Redraws with the last touched position rather than POS_NONE, so a held button stays
            // highlighted across state updates.
            if ( isInitialized )
                setImage(mLastStatus);

        }
    }

    /**
     * 実行中の撮影制御を強制的に解除する
     * AF_REL_ON , MOVIE_START , ZOOM_START_TELE , ZOOM_START_WIDE , REL_ON
     */
    public void forcedClearShootControl() {
        // Unlike clearShootControl, each stop here also removes its start entry at once, and
        // MOVIE_STOP is sent in any mode. Nothing runs without a camera or with nothing pending,
        // and the buttons are not redrawn afterwards.
        if ( mBleCamera != null && mShootControlList != null && mShootControlList.size() > 0 ) {
            if (mShootControlList.contains(REMOCON_SHOOT_CONTROL.AF_REL_ON)) {
                if ( mShootMode == ShootMode.BULB || mShootMode == ShootMode.HOLD ) {
                    // BULB/HOLDはAF_REL_ON→AF_REL_OFFの順に実行
                    mBleCamera.requestToRemoteShootCp(REMOCON_SHOOT_CONTROL.AF_REL_ON, false, null);
                    mBleCamera.requestToRemoteShootCp(REMOCON_SHOOT_CONTROL.AF_REL_OFF, false, null);
                    mShootControlList.remove(REMOCON_SHOOT_CONTROL.AF_REL_ON);
                }
                else {
                    mBleCamera.requestToRemoteShootCp(REMOCON_SHOOT_CONTROL.AF_REL_OFF, false, null);
                    mShootControlList.remove(REMOCON_SHOOT_CONTROL.AF_REL_ON);
                }
                isWaitReplyShootStatusChanged = false;
            }
            if (mShootControlList.contains(REMOCON_SHOOT_CONTROL.MOVIE_START)) {
                mBleCamera.requestToRemoteShootCp(REMOCON_SHOOT_CONTROL.MOVIE_STOP, false, null);
                mShootControlList.remove(REMOCON_SHOOT_CONTROL.MOVIE_START);
                isWaitReplyShootStatusChanged = false;
            }
            // The zoom entries are removed without touching the wait flag, since no zoom press
            // raises it.
            if (mShootControlList.contains(REMOCON_SHOOT_CONTROL.ZOOM_START_TELE)) {
                mBleCamera.requestToRemoteShootCp(REMOCON_SHOOT_CONTROL.ZOOM_STOP_TELE, false, null);
                mShootControlList.remove(REMOCON_SHOOT_CONTROL.ZOOM_START_TELE);
            }
            if (mShootControlList.contains(REMOCON_SHOOT_CONTROL.ZOOM_START_WIDE)) {
                mBleCamera.requestToRemoteShootCp(REMOCON_SHOOT_CONTROL.ZOOM_STOP_WIDE, false, null);
                mShootControlList.remove(REMOCON_SHOOT_CONTROL.ZOOM_START_WIDE);
            }
            if (mShootControlList.contains(REMOCON_SHOOT_CONTROL.REL_ON)) {
                mBleCamera.requestToRemoteShootCp(REMOCON_SHOOT_CONTROL.REL_OFF, false, null);
                mShootControlList.remove(REMOCON_SHOOT_CONTROL.REL_ON);
                isWaitReplyShootStatusChanged = false;
            }
        }
    }

    /**
     * 実行中の撮影制御に停止指示を送る
     * AF_REL_ON , MOVIE_START , ZOOM_START_TELE , ZOOM_START_WIDE , REL_ON
     */
    private void clearShootControl() {
        // Sends the stop for each pending command but removes only the zoom entries; AF_REL_ON and
        // REL_ON stay until onEventShootStatusChanged sees REL_BUSY or REL_OFF. MOVIE_START gets
        // no stop in MOVIE mode, so lifting the finger there does not end a recording and the
        // center acts as a toggle.
        if ( mBleCamera != null && mShootControlList != null && mShootControlList.size() > 0 ) {
            if (mShootControlList.contains(REMOCON_SHOOT_CONTROL.AF_REL_ON)) {
                mBleCamera.requestToRemoteShootCp(REMOCON_SHOOT_CONTROL.AF_REL_OFF, false, null);
            }
            if (mShootControlList.contains(REMOCON_SHOOT_CONTROL.MOVIE_START) && mShootMode != ShootMode.MOVIE) {
                mBleCamera.requestToRemoteShootCp(REMOCON_SHOOT_CONTROL.MOVIE_STOP, false, null);
            }
            if (mShootControlList.contains(REMOCON_SHOOT_CONTROL.ZOOM_START_TELE)) {
                mBleCamera.requestToRemoteShootCp(REMOCON_SHOOT_CONTROL.ZOOM_STOP_TELE, false, null);
                mShootControlList.remove(REMOCON_SHOOT_CONTROL.ZOOM_START_TELE);
            }
            if (mShootControlList.contains(REMOCON_SHOOT_CONTROL.ZOOM_START_WIDE)) {
                mBleCamera.requestToRemoteShootCp(REMOCON_SHOOT_CONTROL.ZOOM_STOP_WIDE, false, null);
                mShootControlList.remove(REMOCON_SHOOT_CONTROL.ZOOM_START_WIDE);
            }
            if (mShootControlList.contains(REMOCON_SHOOT_CONTROL.REL_ON)) {
                mBleCamera.requestToRemoteShootCp(REMOCON_SHOOT_CONTROL.REL_OFF, false, null);
            }
        }
    }

    /**
     * Surfaceの生成
     */
    private void createSurface(){
        // リスナー登録
        mHolder = getHolder();
        mHolder.addCallback(this);

        // Surfaceの設定
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        // A translucent format plus setZOrderOnTop places this surface above the window while its
        // transparent pixels let the views beneath show through.
        setZOrderOnTop(true);
    }

    /**
     * onConfigurationChangedイベント
     */
    public void onConfigurationChanged() {
        // Rebuilds the hit-test rect from this view's own current size, not from the view passed
        // to setCanvas, so the circle center follows this surface after a configuration change.
        mCanvasRect = new Rect(0,0,getWidth(),getHeight());
    }

    /**
     *  タッチイベントの判定
     *  @return イベントを処理したか
     */
    private boolean checkEvent(int id , MotionEvent event){
        // Returns true when touches are disabled or the touch hit a handled button, false
        // otherwise; even for a touch outside the circle, the release path further down still runs
        // while commands are pending.
        boolean bResult = false;

        SelectPosStatus status = SelectPosStatus.POS_NONE;

        if (isNoMoreTouch) {
            bResult = true;
        }
        else {
            // Left/Bottomのチェック
            if (id == R.id.recLeftBottomImageView) {
                bResult = true;
				if(event.getAction() == MotionEvent.ACTION_DOWN || ((mLastStatus == SelectPosStatus.POS_LEFT_BOTTOM) && (event.getAction() == MotionEvent.ACTION_MOVE))) {
					status = SelectPosStatus.POS_LEFT_BOTTOM;
				}
                if (event.getAction() == MotionEvent.ACTION_DOWN ) {
                    if (mBleCamera != null) {
                        mBleCamera.requestToRemoteShootCp(REMOCON_SHOOT_CONTROL.ZOOM_START_WIDE, false, null);
                        mShootControlList.add(REMOCON_SHOOT_CONTROL.ZOOM_START_WIDE);
                    }
                }
            }
            // Right/Bottomのチェック
            else if (id == R.id.recRightBottomImageView) {
                bResult = true;
				if(event.getAction() == MotionEvent.ACTION_DOWN || ((mLastStatus == SelectPosStatus.POS_RIGHT_BOTTOM) && (event.getAction() == MotionEvent.ACTION_MOVE))) {
					status = SelectPosStatus.POS_RIGHT_BOTTOM;
				}
                if (event.getAction() == MotionEvent.ACTION_DOWN ) {
                    if (mBleCamera != null) {
                        mBleCamera.requestToRemoteShootCp(REMOCON_SHOOT_CONTROL.ZOOM_START_TELE, false, null);
                        mShootControlList.add(REMOCON_SHOOT_CONTROL.ZOOM_START_TELE);
                    }
                }
            }
            else if (id == R.id.large_circle_imageView) {
                // The listener has already shifted the coordinates into the parent's space, so
                // they match mCanvasRect when the canvas view shares that space.
                if (checkCenterCircle(event)) {	// 中央の丸
                    bResult = true;
					// A DOWN inside the circle starts a press; a MOVE keeps it only if the press
					// began here, so sliding in from outside highlights nothing. UP never sets a
					// status, which routes it to the release branch below.
					if(event.getAction() == MotionEvent.ACTION_DOWN || ((mLastStatus == SelectPosStatus.POS_CENTER) && (event.getAction() == MotionEvent.ACTION_MOVE))) {
						status = SelectPosStatus.POS_CENTER;
					}
                    if (event.getAction() == MotionEvent.ACTION_DOWN ) {
                        // The wait flag turns a second press before the camera answers into a
                        // no-op, e.g. a quick double tap sends only one AF_REL_ON.
                        if (mBleCamera != null && isWaitReplyShootStatusChanged == false) {
                            isWaitReplyShootStatusChanged = true;
                            if (mShootMode == ShootMode.PICTURE) {
                                mBleCamera.requestToRemoteShootCp(REMOCON_SHOOT_CONTROL.AF_REL_ON, false, null);
                                mShootControlList.add(REMOCON_SHOOT_CONTROL.AF_REL_ON);
                            }
                            else if (mShootMode == ShootMode.BULB) {
                                mBleCamera.requestToRemoteShootCp(REMOCON_SHOOT_CONTROL.AF_REL_ON, false, null);
                                mStopBulbStatus = true;
                                if (mShootControlList.contains(REMOCON_SHOOT_CONTROL.AF_REL_ON) == false) {
                                    mShootControlList.add(REMOCON_SHOOT_CONTROL.AF_REL_ON);
                                }

                            }
                            else if ( mShootMode == ShootMode.HOLD ) {
                                mBleCamera.requestToRemoteShootCp(REMOCON_SHOOT_CONTROL.AF_REL_ON, false, null);
                                mStopBulbStatus = true;
                                if (mShootControlList.contains(REMOCON_SHOOT_CONTROL.AF_REL_ON) == false) {
                                    mShootControlList.add(REMOCON_SHOOT_CONTROL.AF_REL_ON);
                                }

                            }
                            else if (mShootMode == ShootMode.MOVIE) {

                                // MOVIE mode toggles: a pending MOVIE_START or a recording seen
                                // through MOV_ON makes this tap send MOVIE_STOP, otherwise it
                                // sends MOVIE_START.
                                if (mShootControlList.contains(REMOCON_SHOOT_CONTROL.MOVIE_START)) {
                                    mBleCamera.requestToRemoteShootCp(REMOCON_SHOOT_CONTROL.MOVIE_STOP, false, null);
                                    mShootControlList.add(REMOCON_SHOOT_CONTROL.MOVIE_STOP);
                                    mShootControlList.remove(REMOCON_SHOOT_CONTROL.MOVIE_START);
                                }
                                else if (isReceivedMovOn) {
                                    mBleCamera.requestToRemoteShootCp(REMOCON_SHOOT_CONTROL.MOVIE_STOP, false, null);
                                    mShootControlList.add(REMOCON_SHOOT_CONTROL.MOVIE_STOP);
                                }
                                else {
                                    mBleCamera.requestToRemoteShootCp(REMOCON_SHOOT_CONTROL.MOVIE_START, false, null);
                                    mShootControlList.add(REMOCON_SHOOT_CONTROL.MOVIE_START);
                                }
                            }
                        }
                    }
                }
            }

            // A press continues while a status is set and the action is not UP; with nothing
            // pending the status is simply stored. E.g. UP after a PICTURE press: status is
            // POS_NONE and AF_REL_ON is listed, so the else branch runs.
            if (((status != SelectPosStatus.POS_NONE) && (event.getAction() != MotionEvent.ACTION_UP))
                    || mShootControlList == null || mShootControlList.size() <= 0) {
                mLastStatus = status;
            }
            else {
                // タッチが外れた場合は他のイベントは全てOFFにして自分のステータスをNONEに変更する.
                mLastStatus = SelectPosStatus.POS_NONE;
				clearShootControl();
                // If the camera has already answered, no new state event may arrive; reading its
                // state again lets the REL_OFF branch drop AF_REL_ON now that mLastStatus is no
                // longer POS_CENTER.
                if ( ( mShootControlList.contains(REMOCON_SHOOT_CONTROL.AF_REL_ON) ) &&
                        isWaitReplyShootStatusChanged == false ) {
                    checkRemoteShootState();
                }
            }

            // Redraws with the new status even when mLastStatus was not updated to it.
            setImage(status);
        }
        return bResult;
    }

    /**
     * Busy means either state is busy or counting down; with no camera or no state it reports not
     * busy.
     */
    private boolean isCameraRemoteBusy() {
        boolean isBusy = false;
        if ( mBleCamera != null ) {
            RemoconShootStateList shootState = mBleCamera.getRemoteShootState();
            if ( shootState != null ) {
                if ( (shootState.getMovState() == REMOCON_SHOOT_STATE.MOV_BUSY) ||
                        (shootState.getRelState() == REMOCON_SHOOT_STATE.REL_BUSY ) ) {
                    isBusy = true;
                }
                else if ( (shootState.getMovState() == REMOCON_SHOOT_STATE.MOV_COUNTDOWN) ||
                        (shootState.getRelState() == REMOCON_SHOOT_STATE.REL_COUNTDOWN ) ) {
                    isBusy = true;
                }
            }
        }
        return isBusy;
    }

    /**
     * Feeds the camera's current state through the event handler, which also redraws once the
     * views exist.
     */
    private void checkRemoteShootState() {
        if ( mBleCamera != null ) {
            RemoconShootStateList shootState = mBleCamera.getRemoteShootState();
            if ( shootState != null ) {
                onEventShootStatusChanged(shootState.getMovState(), shootState.getRelState());
            }
        }
    }

    /**
     * リスナ設定
    */
    private void setTouchEventListener() {
        // Looks up the center and zoom views in the Activity and wires their listeners; the zoom
        // buttons are shown and wired only when the camera's feature list reports shoot zoom
        // support, otherwise they are hidden and get no listener.
        mCenterImage = (ImageView)((Activity)mContext).findViewById(R.id.large_circle_imageView);
        mCenterImage.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean ret = false;
                // While the camera is busy or counting down only UP gets through, so a press
                // already in progress can still end.
                if ( isCameraRemoteBusy() == false || event.getAction() == MotionEvent.ACTION_UP ) {
                    // Shifts view-local coordinates by the view's left and top into its parent's
                    // space, which checkCenterCircle compares with mCanvasRect; e.g. a touch at
                    // (40,50) in a view placed at (160,150) becomes (200,200).
                    event.setLocation(v.getLeft() + event.getX(), v.getTop() + event.getY());
                    ret = checkEvent(v.getId(), event);
                }
                return ret;
            }
        });

        boolean isSupportZoom = false;
        // A missing feature list counts as no zoom support.
        if ( mBleCamera.getFeatrueList() != null ) {
            isSupportZoom = mBleCamera.getFeatrueList().isSupportShootZoom();
        }
        mLeftBottomImage = (ImageView)((Activity)mContext).findViewById(R.id.recLeftBottomImageView);
        mRightBottomImage = (ImageView)((Activity)mContext).findViewById(R.id.recRightBottomImageView);
        View zoomWideImage = ((Activity)mContext).findViewById(R.id.rec_wide_ImageView);
        View zoomTeleImage = ((Activity)mContext).findViewById(R.id.rec_tele_ImageView);

        if ( isSupportZoom ) {
            zoomWideImage.setVisibility(View.VISIBLE);
            mLeftBottomImage.setVisibility(View.VISIBLE);
            mLeftBottomImage.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Zoom touches are ignored while a release reply is awaited, yet still
                    // consumed, since true is returned.
                    if (isWaitReplyShootStatusChanged() == false && mBleCamera != null) {
                        boolean isInCircle;
                        // The test is the view's own rectangle with exclusive edges: for a 100 px
                        // wide view, x must lie strictly between 0 and 100.
                        if ((0 < event.getX() && event.getX() < (v.getRight() - v.getLeft())) &&
                                (0 < event.getY() && event.getY() < (v.getBottom() - v.getTop())))
                            isInCircle = true;
                        else
                            isInCircle = false;
                        SelectPosStatus status = SelectPosStatus.POS_NONE;
                        if (event.getAction() == MotionEvent.ACTION_DOWN && isInCircle) {
                            status = SelectPosStatus.POS_LEFT_BOTTOM;

                            mBleCamera.requestToRemoteShootCp(REMOCON_SHOOT_CONTROL.ZOOM_START_WIDE, false, null);
                            mShootControlList.add(REMOCON_SHOOT_CONTROL.ZOOM_START_WIDE);
                        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                            if (isInCircle) {
                                if (mShootControlList.contains(REMOCON_SHOOT_CONTROL.ZOOM_START_WIDE)) {
                                    status = SelectPosStatus.POS_LEFT_BOTTOM;
                                }
                            } else {
                                if (mShootControlList.contains(REMOCON_SHOOT_CONTROL.ZOOM_START_WIDE)) {
                                    mBleCamera.requestToRemoteShootCp(REMOCON_SHOOT_CONTROL.ZOOM_STOP_WIDE, false, null);
                                    mShootControlList.remove(REMOCON_SHOOT_CONTROL.ZOOM_START_WIDE);
                                }
                            }
                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                            // UP sends the stop only if the zoom is still running, so a drag that
                            // already stopped it sends nothing more.
                            if (mShootControlList.contains(REMOCON_SHOOT_CONTROL.ZOOM_START_WIDE)) {
                                mBleCamera.requestToRemoteShootCp(REMOCON_SHOOT_CONTROL.ZOOM_STOP_WIDE, false, null);
                                mShootControlList.remove(REMOCON_SHOOT_CONTROL.ZOOM_START_WIDE);
                            }
                        }
                        setImage(status);
                    }
                    // Returning true in every case keeps this view receiving the rest of the
                    // gesture.
                    return true;
                }
            });

            zoomTeleImage.setVisibility(View.VISIBLE);
            mRightBottomImage.setVisibility(View.VISIBLE);
            // Same handling as the wide button, driving ZOOM_START_TELE and ZOOM_STOP_TELE and the
            // right button's highlight.
            mRightBottomImage.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (isWaitReplyShootStatusChanged() == false && mBleCamera != null ) {
                        boolean isInCircle;
                        if ( (0 < event.getX() && event.getX() < (v.getRight() - v.getLeft())) &&
                                (0 < event.getY() && event.getY() < (v.getBottom() - v.getTop())) )
                            isInCircle = true;
                        else
                            isInCircle = false;
                        SelectPosStatus status = SelectPosStatus.POS_NONE;
                        if (event.getAction() == MotionEvent.ACTION_DOWN && isInCircle) {
                            status = SelectPosStatus.POS_RIGHT_BOTTOM;

                            mBleCamera.requestToRemoteShootCp(REMOCON_SHOOT_CONTROL.ZOOM_START_TELE, false, null);
                            mShootControlList.add(REMOCON_SHOOT_CONTROL.ZOOM_START_TELE);
                        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                            if (isInCircle) {
                                if (mShootControlList.contains(REMOCON_SHOOT_CONTROL.ZOOM_START_TELE)) {
                                    status = SelectPosStatus.POS_RIGHT_BOTTOM;
                                }
                            } else {
                                if (mShootControlList.contains(REMOCON_SHOOT_CONTROL.ZOOM_START_TELE)) {
                                    mBleCamera.requestToRemoteShootCp(REMOCON_SHOOT_CONTROL.ZOOM_STOP_TELE, false, null);
                                    mShootControlList.remove(REMOCON_SHOOT_CONTROL.ZOOM_START_TELE);
                                }
                            }
                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                            if (mShootControlList.contains(REMOCON_SHOOT_CONTROL.ZOOM_START_TELE)) {
                                mBleCamera.requestToRemoteShootCp(REMOCON_SHOOT_CONTROL.ZOOM_STOP_TELE, false, null);
                                mShootControlList.remove(REMOCON_SHOOT_CONTROL.ZOOM_START_TELE);
                            }
                        }
                        setImage(status);
                    }
                    return true;
                }
            });
        }
        else {
            zoomWideImage.setVisibility(View.INVISIBLE);
            zoomTeleImage.setVisibility(View.INVISIBLE);
            mLeftBottomImage.setVisibility(View.INVISIBLE);
            mRightBottomImage.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Redraws in three passes: highlight from the touched position, then the mode's release icon
     * and lit center, then disabled icons when the camera cannot shoot. Needs the views found in
     * surfaceChanged.
     */
    private void setImage(SelectPosStatus position) {

        // Default center base; later rules below overwrite it.
        mCenterImage.setImageResource(RES_DRAW_RELEASE_BASE);

        if(position == SelectPosStatus.POS_LEFT_BOTTOM){
            mLeftBottomImage.setImageResource(R.drawable.blerc_cercle_btnbase_on);
            mRightBottomImage.setImageResource(R.drawable.blerc_cercle_btnbase);
            mCenterImage.setImageResource(RES_DRAW_RELEASE_BASE);
        }
        else if(position == SelectPosStatus.POS_RIGHT_BOTTOM){
            mLeftBottomImage.setImageResource(R.drawable.blerc_cercle_btnbase);
            mRightBottomImage.setImageResource(R.drawable.blerc_cercle_btnbase_on);
            mCenterImage.setImageResource(RES_DRAW_RELEASE_BASE);
        }
        else if(position == SelectPosStatus.POS_CENTER){
            mLeftBottomImage.setImageResource(R.drawable.blerc_cercle_btnbase);
            mRightBottomImage.setImageResource(R.drawable.blerc_cercle_btnbase);
            mCenterImage.setImageResource(RES_DRAW_RELEASE_BASE_ON);
        } else {
            mLeftBottomImage.setImageResource(R.drawable.blerc_cercle_btnbase);
            mRightBottomImage.setImageResource(R.drawable.blerc_cercle_btnbase);
            mCenterImage.setImageResource(RES_DRAW_RELEASE_BASE);
        }

        boolean isCountDown = false;
        boolean isMovieRecording = false;
        boolean isBulbShooting = false;
        boolean isShootHolding = false;

        // A release press counts as still held when AF_REL_ON is listed and a reply is awaited,
        // the camera reports REL_ON, a countdown runs or the finger is still on the center.
        // Without a camera state it is just whether AF_REL_ON is listed.
        boolean isHoldTapState = mShootControlList.contains(REMOCON_SHOOT_CONTROL.AF_REL_ON);
        RemoconShootStateList shootState = null;
        if ( mBleCamera != null ) {
            shootState = mBleCamera.getRemoteShootState();
            if (shootState != null) {
                if (shootState.getRelState() == REMOCON_SHOOT_STATE.REL_BULB_ON) {
                    isBulbShooting = true;
                } else
                    isBulbShooting = false;
                if (shootState.getRelState() == REMOCON_SHOOT_STATE.REL_ON_HOLD) {
                    isShootHolding = true;
                } else
                    isShootHolding = false;
                if (shootState.getMovState() == REMOCON_SHOOT_STATE.MOV_ON) {
                    isMovieRecording = true;
                } else
                    isMovieRecording = false;

                if (shootState.getRelState() == REMOCON_SHOOT_STATE.REL_COUNTDOWN
                        || shootState.getMovState() == REMOCON_SHOOT_STATE.MOV_COUNTDOWN) {
                    isCountDown = true;
                } else
                    isCountDown = false;

                isHoldTapState = isHoldTapState && (isWaitReplyShootStatusChanged
                        || (shootState.getRelState() == REMOCON_SHOOT_STATE.REL_ON)
                        || isCountDown
                        || (mLastStatus == SelectPosStatus.POS_CENTER));
            }
        }

        // ReleaseMark, CenterImageの絵柄を設定
        ReleaseMark releaseMarkType = ReleaseMark.CAMERA_MARK;
        // In MOVIE mode the center lights only while a request is in flight: MOVIE_START sent but
        // not yet recording, or MOVIE_STOP sent while still recording.
        if(mShootMode == ShootMode.MOVIE) {
            mReleaseMark.setImageResource(RES_DRAW_RELEASE_RECORD);
            releaseMarkType = ReleaseMark.CIRCLE_MARK;
            if (  (mShootControlList.contains(REMOCON_SHOOT_CONTROL.MOVIE_START) && (isMovieRecording == false)) ||
                    (mShootControlList.contains(REMOCON_SHOOT_CONTROL.MOVIE_STOP) && (isMovieRecording == true)) ) {
                mCenterImage.setImageResource(RES_DRAW_RELEASE_BASE_ON);
            }
            mStopBulbStatus = false;
        }
        else if(mShootMode == ShootMode.BULB) {
            mReleaseMark.setImageResource(RES_DRAW_RELEASE_STOP);
            releaseMarkType = ReleaseMark.SQUARE_MARK;
            // BULB lights the center only while our press is listed, was made in a BULB or HOLD
            // mode and the camera reports REL_BULB_ON; HOLD below uses REL_ON_HOLD the same way.
            if ( mShootControlList.contains(REMOCON_SHOOT_CONTROL.AF_REL_ON) && mStopBulbStatus && isBulbShooting ) {
                mCenterImage.setImageResource(RES_DRAW_RELEASE_BASE_ON);
            }
        }
        else if(mShootMode == ShootMode.HOLD) {
            mReleaseMark.setImageResource(RES_DRAW_RELEASE_STOP);
            releaseMarkType = ReleaseMark.SQUARE_MARK;
            if ( mShootControlList.contains(REMOCON_SHOOT_CONTROL.AF_REL_ON) && mStopBulbStatus && isShootHolding ) {
                mCenterImage.setImageResource(RES_DRAW_RELEASE_BASE_ON);
            }
        }
        else  {
            mReleaseMark.setImageResource(RES_DRAW_RELEASE_SHOOT);
            releaseMarkType = ReleaseMark.CAMERA_MARK;
            if ( mShootControlList.contains(REMOCON_SHOOT_CONTROL.AF_REL_ON) ) {
                mCenterImage.setImageResource(RES_DRAW_RELEASE_BASE_ON);
            }
            mStopBulbStatus = false;
        }

        // カメラが撮影できない状態ならCenter/ReleaseMarkをDisable状態にする.
        if ( (isMovieRecording == false) && (isHoldTapState == false) ) {
            // Disabled icons apply only when neither a recording nor a held press is shown. Busy
            // picks the disabled icon matching releaseMarkType, then a countdown overrides it with
            // the disabled self-timer icon. E.g. a PICTURE press answered by REL_BUSY: AF_REL_ON
            // is dropped, isHoldTapState is false, so the disabled shoot icon and base appear.
            if ( shootState != null ) {
                if ( (shootState.getMovState() == REMOCON_SHOOT_STATE.MOV_BUSY) ||
                        (shootState.getRelState() == REMOCON_SHOOT_STATE.REL_BUSY ) ) {
                    if (releaseMarkType == ReleaseMark.CAMERA_MARK) {
                        mReleaseMark.setImageResource(RES_DRAW_RELEASE_SHOOT_DIS);
                    } else if (releaseMarkType == ReleaseMark.CIRCLE_MARK) {
                        mReleaseMark.setImageResource(RES_DRAW_RELEASE_RECORD_DIS);
                    } else if (releaseMarkType == ReleaseMark.SQUARE_MARK) {
                        mReleaseMark.setImageResource(RES_DRAW_RELEASE_STOP_DIS);
                    } else if (releaseMarkType == ReleaseMark.SELF_TIMER_MARK) {
                        mReleaseMark.setImageResource(RES_DRAW_RELEASE_SELF_TIMER_DIS);
                    }
                    mCenterImage.setImageResource(RES_DRAW_RELEASE_BASE_DIS);
                }

                // カウントダウン中はセルフタイマーのDisable画像をセット
                if ( (shootState.getMovState() == REMOCON_SHOOT_STATE.MOV_COUNTDOWN) ||
                        (shootState.getRelState() == REMOCON_SHOOT_STATE.REL_COUNTDOWN ) ) {
                    mReleaseMark.setImageResource(RES_DRAW_RELEASE_SELF_TIMER_DIS);
                    mCenterImage.setImageResource(RES_DRAW_RELEASE_BASE_DIS);
                }
            }
        }
        // 動画撮影中またはタップ保持中の場合
        else {
            // During a recording or held press, a countdown still shows the disabled self-timer
            // icon; otherwise MOVIE mode shows the stop icon.
            if ( isCountDown ) {
                mCenterImage.setImageResource(RES_DRAW_RELEASE_BASE_DIS);
                mReleaseMark.setImageResource(RES_DRAW_RELEASE_SELF_TIMER_DIS);
            }
            else {
                if (mShootMode == ShootMode.MOVIE) {
                    mReleaseMark.setImageResource(RES_DRAW_RELEASE_STOP);
                }
            }
        }
    }

    /**
     * Maps a touch action to a short label; actions other than down, up, move and cancel share one
     * label.
     */
    private String getActionString(MotionEvent event){
        String action = "";
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:   action = "（ダウン） : ";   break;
            case MotionEvent.ACTION_UP:     action = "（アップ） : ";   break;
            case MotionEvent.ACTION_MOVE:   action = "（ムーブ） : ";   break;
            case MotionEvent.ACTION_CANCEL: action = "（キャンセル） : ";    break;
            default:                        action = "（その他） : ";   break;
        }

        return action;
    }

    /**
     * 中央の丸の当たり判定
     * @param event
     * @return
     */
    private boolean checkCenterCircle(MotionEvent event) {

        getActionString(event);

        boolean ret = false;
        float x = event.getX();
        float y = event.getY();

        // Compares the squared distance with the squared radius, avoiding a square root. E.g. a
        // 400x400 rect gives center (200,200); radius 60 gives 3600; a touch at (230,240) gives
        // 900+1600=2500, so it hits. A point exactly on the circle counts as outside.
        float distance = ((mCanvasRect.centerX() - x) * (mCanvasRect.centerX() - x)) +
                ((mCanvasRect.centerY() - y) * (mCanvasRect.centerY() - y));

        float r2 = RELEASE_RADIUS * RELEASE_RADIUS;

        if(distance < r2) {
            ret = true;
        }

        return ret;
    }
}
