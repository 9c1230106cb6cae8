/*
 * Hosts one tick-scale scroller bound to a camera property and keeps the camera and the scale in
 * step in both directions. Construction inflates the horizontal or vertical layout, finds the
 * scroll view and registers this as its scroll listener, picks the property from the connected
 * camera by the item's code, and subscribes to core and camera events. Property events for the
 * same property object move the cursor or rebuild the scale, while a scroll stop that lands on a
 * different value is written to the camera, and a failed write moves the cursor back. Only one of
 * mScrollView and mHorizontalScrollView is assigned, chosen by mIsHorizontalScroll, and
 * onDetachedFromWindow undoes the registrations.
 */
package jp.co.fenrovex.ic.cameraconnect.capture;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSError;
import com.fenrovex.eos.EOSEvent;
import com.fenrovex.eos.EOSEventBroadcaster;
import com.fenrovex.eos.EOSEventListener;
import com.fenrovex.eos.EOSProperty;

import jp.co.fenrovex.ic.cameraconnect.R;

/**
 * 撮影画面目盛り設定VIewクラス.
 *
 */
public class CCScaleSettingView extends FrameLayout implements EOSEventListener, CCScaleScrollListener {

    // 目盛りスクロールでのプロパティの限界時設定間隔（ms）
    private static final int        SETTING_DELAY        = 200;

    // 目盛り線スクロールView（縦）
    CCScaleScrollView mScrollView;
    // 目盛り線スクロールView（横）
    CCScaleHorizontalScrollView mHorizontalScrollView;

    // 表示アイテムリスナ
    private CCDispItemListener mListener;
    // 対応アイテム情報
    private CaptureParam mItem;
    // プロパティクラス
    private EOSProperty mProperty;
    // 遅延処理用Handler
    private Handler                 mDelayHandler        = new Handler();
    // 横方向スクロールフラグ
    private boolean                 mIsHorizontalScroll;

    private CCScaleSettingView(Context context) {
        this(context, null, 0);
    }

    private CCScaleSettingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private CCScaleSettingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 目盛りList用のコンストラクタ.
     *
     * @param context コンテキスト
     * @param item ダイアルのオプション情報
     * @param horizontal 横方向true
     */
    public CCScaleSettingView(Context context, CaptureParam item, boolean horizontal) {
        // initializeView must run first because it assigns the scroll view fields that
        // initializeProperty calls into.
        super(context);

        mItem = item;
        mIsHorizontalScroll = horizontal;
        initializeView(context);

        initializeProperty(mItem.getPropertyCode());

        // カメライベントの追加(プロパティ変更)
        EOSEventBroadcaster.getInstance().addEventListener(EOSEvent.EventType.EOS_CORE_EVENT, this);
        // Both event types reach handleEvent, which filters by event ID and property rather than
        // by type.
        EOSEventBroadcaster.getInstance().addEventListener(EOSEvent.EventType.EOS_CAMERA_EVENT, this);

    }

    /**
     * 初期化処理.
     *
     * @param context コンテキスト
     */
    private void initializeView(Context context) {

        int layoutId;

        // 横スクロールの時はH、縦スクロールの時はVのlayoutのViewを作成
        layoutId = (mIsHorizontalScroll) ? R.layout.capture_scale_setting_view_h : R.layout.capture_scale_setting_view_v;
        // Inflating with this as the root adds the layout's children to this frame.
        LayoutInflater.from(context).inflate(layoutId, this);

        initializeScaleLayout();
    }

    /**
     * 引数のプロパティIDからプロパティを取得し、目盛りViewに設定.
     *
     * @param id プロパティID
     */
    private void initializeProperty(int id) {
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();

        // Each listed code selects a camera getter; any other code leaves mProperty null, and null
        // is then passed to the scroll view.
        switch( id ) {
            // ISO設定
            case 1026: {
                mProperty = camera.getISO();
                break;
            }
            // Av設定
            case 1029: {
                mProperty = camera.getAv();
                break;
            }
            // Tv設定
            case 1030: {
                mProperty = camera.getTv();
                break;
            }
            // 露出補正設定
            case 1031: {
                mProperty = camera.getExpComp();
                break;
            }
        }

        if (mIsHorizontalScroll) {
            mHorizontalScrollView.setProperty(mProperty);
        } else {
            mScrollView.setProperty(mProperty);
        }
    }

    /**
     * 目盛りViewの設定を行う.
     */
    private void initializeScaleLayout() {

        if (mIsHorizontalScroll) {
            // Both layouts use the same view id, so the cast depends on which layout was inflated.
            mHorizontalScrollView = (CCScaleHorizontalScrollView) findViewById(R.id.scale_scroll_view);
        } else {
            mScrollView = (CCScaleScrollView) findViewById(R.id.scale_scroll_view);
        }

        if (mIsHorizontalScroll) {
            mHorizontalScrollView.setScaleScrollViewListener(this);
        } else {
            mScrollView.setScaleScrollViewListener(this);
        }
    }

    /**
     * 目盛りのカーソル位置の更新処理呼び出し.
     */
    private void updatePosition() {
        if (mIsHorizontalScroll) {
            mHorizontalScrollView.updatePosition();
        } else {
            mScrollView.updatePosition();
        }
    }

    /**
     * 目盛りのデータの更新処理を呼び出し.
     */
    private void updatePropScale() {
        if (mIsHorizontalScroll) {
            mHorizontalScrollView.updatePropScale();
        } else {
            mScrollView.updatePropScale();
        }
    }

    /**
     * スクロール停止時のプロパティ値をカメラへセット.
     *
     * @param data 設定値
     */
    private void setToCamera(final int data) {

        // カメラの取得
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        // With no connected camera nothing is sent and the cursor is not moved back.
        if( camera == null ) {
            return;
        }

        // プロパティ値生成
        EOSProperty propValue = EOSProperty.newInstanceProperty(mProperty.getPropertyID(), EOSProperty.EOSDataType.EOS_DATA_TYPE_UINT32, data);
        // The value is sent as an unsigned 32-bit property; any nonzero error ID in the callback
        // re-runs updatePosition so the cursor returns to the camera's current value.
        camera.setPropertyData(propValue, false, new EOSCamera.EOSCompleteOperation() {
            @Override
            public void handleComplete(EOSError error) {
                if( error.getErrorID() != 0 ) {
                    // エラー発生時は現在のプロパティ値に戻す
                    updatePosition();
                }
            }
        } );
    }

    /**
     * 表示アイテムリスナの設定.
     *
     * @param listener 表示アイテムリスナ
     */
    public void setRemoveListener(CCDispItemListener listener) {
        mListener = listener;
    }

    @Override
    public void handleEvent(EOSEvent.EventType eventType, Object sender, EOSEvent event) {

        // Events are matched by object identity, so only the exact property instance held here
        // triggers updates.
        if (event.getEventID() == EOSEvent.EventID.EOS_EVENT_PROPERTY_CHANGED) {
            EOSProperty prop = (EOSProperty) event.getEventArg();
            if ( prop != null && prop == mProperty ) {
                updatePosition();
            }
        } else if (event.getEventID() == EOSEvent.EventID.EOS_EVENT_PROPERTY_AVAILLIST_CHANGED) {
            EOSProperty prop = (EOSProperty) event.getEventArg();
            if( prop != null && prop == mProperty ) {
                // 選択できる項目数が0になった場合
                if( mProperty.getAvailListCount() == 0 ) {
                    // 無効化処理
                    if( mListener != null ) {
                        // With no listener set, nothing happens here and the scale keeps its old
                        // ticks.
                        mListener.removeItem(mItem);
                    }
                } else {
                    // 選択可能データリスト再設定
                    updatePropScale();
                }
            }
        }
    }

    @Override
    public void onScrollValueStopped(int currentVal) {

        // カメラ接続状態チェック
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        // If the camera is gone or disconnected the stop is ignored and the cursor stays where
        // scrolling left it.
        if( camera == null || camera.isConnected() == false ) {
            // カメラが接続されていない場合は処理しない
            return;
        }

        // プロパティの値から目盛り値に変化があった場合のみカメラに設定を行う
        if (((Integer)mProperty.getData()).intValue() == currentVal) {
            // An unchanged value is not written; the cursor is only re-aligned to the current
            // value.
            updatePosition();
        } else {
            setToCamera( currentVal );
        }
    }

    /**
     * Unregisters from the broadcaster, drops pending delayed work and the item listener, detaches
     * the scroll listener, and only then calls the superclass.
     */
    @Override
    protected void onDetachedFromWindow() {
        // リスナを削除
        EOSEventBroadcaster.getInstance().removeEventListener(this);

        // 遅延処理の解除
        mDelayHandler.removeCallbacksAndMessages(null);

        // リスナ削除
        mListener = null;

        if (mIsHorizontalScroll) {
            mHorizontalScrollView.removeListener();
        } else {
            mScrollView.removeListener();
        }

        super.onDetachedFromWindow();
    }

}
