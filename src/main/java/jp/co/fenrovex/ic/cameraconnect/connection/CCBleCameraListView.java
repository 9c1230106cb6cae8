/*
 * Shows a list of BLE cameras inside a FrameLayout, and depending on the list type either pairs
 * with the tapped camera or hands the pick back to the owner. The constructors store title,
 * message and type, then call initialize. initialize wires the item-click handler and the adapter,
 * registers for core and camera events, and runs updateBleConnectState once. Each handled camera
 * event re-runs updateBleConnectState, which picks a message, may start the pairing wait timer or
 * close the list, and posts an adapter refresh. mConnectState is shared by the click path, the
 * adapter and dismiss: while WAITING the rows come from the connection manager, and afterwards
 * only the selected camera is shown. Closing is reported through
 * CameraListListener.onResult(CLOSE) on the UI handler, and the listener field is cleared before
 * each post so one registration yields at most one CLOSE.
 */
package jp.co.fenrovex.ic.cameraconnect.connection;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Handler;
import androidx.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenrovex.eos.EOSBLECamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSError;
import com.fenrovex.eos.EOSEvent;
import com.fenrovex.eos.EOSEventBroadcaster;
import com.fenrovex.eos.EOSEventListener;

import java.util.ArrayList;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.analytics.CCAnalyticsManager;
import jp.co.fenrovex.ic.cameraconnect.common.CCLog;
import jp.co.fenrovex.ic.cameraconnect.common.CCTimer;

/**
 * BLEカメラリスト(単一選択)の画面を表示する
 *
 * ペアリングエラー(キー不一致など)が発生した場合は、PairingKeyErrorListenerで通知する
 *   cf: BleCameraListView.PairingKeyErrorListener
 *
 */
public class CCBleCameraListView extends FrameLayout implements EOSEventListener {

    /******************************************************************************************/
    /* CONST                                                                                  */
    /******************************************************************************************/
    private static final int UNSELECTED_LIST_VIEW       = -1;                           // リストビュー：BLEカメラ非選択状態

    /**
     * 180000 ms is three minutes; startPairingTimer arms a CCTimer with it, and when it fires the
     * timer calls dismiss(false).
     */
    public static final int DEF_PAIRING_TIMEOUT         = 180000;                       // BLEペアリング待ち受けタイマーの時間
    /**
     * Delay before CLOSE after a tap in the handover, auto-transfer and remote-control list types;
     * dismiss uses its own literal 1000 ms values rather than this constant.
     */
    public static final int DEF_WAIT_TIME               = 1 * 1000;                     // 自動クローズする時間(msec)

    /******************************************************************************************/
    /* PRIVATE DATA                                                                           */
    /******************************************************************************************/
    /**
     * BLEカメラリストの親クラスへ通知する結果
     *   CLOSE:  BLEカメラリストを閉じる
     */
    public enum Result {
        /**
         * The only value; both places in this class that call onResult pass it and ignore the
         * boolean returned.
         */
        CLOSE,
    }

    /**
     * BLEカメラリストの状態
     *   none: 何もしていない状態
     *   connecting: 接続処理中
     */
    public enum State {
        NONE,
        CONNECTING,
    }

    /**
     * BLEキーペアリングエラーを通知するリスナー
     *   BLEカメラ選択後、ペアリングエラー(キー不一致)が発生した際に対応できるようUIの提供依頼するinterface
     */
    public interface PairingKeyErrorListener{
        /**
         * Called on the UI handler when the selected camera is already paired, or when the connect
         * result carries the key-mismatch error ID; the field is cleared right after the call, so
         * it fires at most once per registration.
         */
        public void onKeyError();
    }

    /**
     * カメラリスト選択フラグメントのListener
     */
    public interface CameraListListener {
        /**
         * onResult is invoked from a runnable posted to mHandlerUI, with a delay of 0 or 1000 ms
         * chosen by dismiss, or DEF_WAIT_TIME after a tap.
         */
        public boolean onResult(Result result);
        public void onUpdateState(State state);
    }

    /**
     * Package-private; filled in by the two setCameraListListener overloads, and nulled after each
     * notification.
     */
    PairingKeyErrorListener mPairingKeyErrorListener = null;
    CameraListListener  mCameraListListener     = null;

    // リストのポジション
    private int mSelectListViewPosition = UNSELECTED_LIST_VIEW;

    // ハンドラ
    private CCTimer  mPairingTimer;                             // BLEペアリング待ち受けタイマー

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the view; every title update, adapter refresh and CLOSE notification is posted here.
     */
    private final Handler mHandlerUI = new Handler();           // UIハンドラ

    // カメラリストの画面関連変数
    private TextView mTitleTextView = null;               // タイトル
    private TextView mBleMessageTextView = null;          // メッセージ
    private ListView mBleCameraListView = null;           // 新規BLEカメラリスト
    /**
     * The adapter calls getCameraList on every query, so the rows it shows follow mConnectState
     * rather than a stored copy.
     */
    private CameraListAdapter mAdapter = null;  // 新規BLEカメラリストのアダプター

    private Button   mBleSettingBtn = null;               // BLE設定ボタン

    private String mTitle   = "";                         // タイトル設定
    private String mMessage = "";                         // メッセージ設定
    /**
     * Set only by updateSelectBleCamera while WAITING; once the state leaves WAITING,
     * getCameraList returns a one-element list holding this camera.
     */
    private EOSBLECamera mSelectBleCamera;                      // 選択されたBLEカメラ

    private LayoutInflater mLayoutInflater;
    private Context mContext = null;

    private boolean mIsBleAutoConnection = false;         // BLEカメラペアリングの自動接続フラグ

    /**
     * Cleared by notifyTransitBackground and set again by notifyTransitForeground; when the state
     * is not WAITING, dismiss(false) posts a CLOSE only while this is true.
     */
    private boolean mIsForeground = true;

    /**
     * BLE接続状態
     */
    enum ConnectState {
        WAITING,        /* 接続前の状態 */
        CONNECTING,     /* 選択したBLEカメラに接続した時 */
        CONNECTED,      /* 選択したBLEカメラとの接続に成功した時 */
        UNCONNECTED,    /* 接続に失敗した場合 */
    }

    /**
     * Moves from WAITING to CONNECTING when a pairing request is issued, and then to CONNECTED or
     * UNCONNECTED in its result callback, or straight to UNCONNECTED if the camera is already
     * paired; nothing in this class sets it back to WAITING.
     */
    private ConnectState mConnectState = ConnectState.WAITING;

    /**
     * Stays DETECT_CAMERA_LIST when the one-argument constructor is used; that type falls to the
     * last branch of updateBleConnectState, and a tap on it only records the selection.
     */
    private CCBleManager.BleCameraListType mBleCameraListType = CCBleManager.BleCameraListType.DETECT_CAMERA_LIST;


    /******************************************************************************************/
    /* PUBLIC FUNCTIONS                                                                       */
    /******************************************************************************************/
    /**
     * コンストラクタ
     *
     */
    public CCBleCameraListView(Context context) {
        super(context);
        // The adapter uses mContext when building each row.
        mContext = context;
        this.initialize(context);
    }

    /**
     * コンストラクタ
     *
     * @param context   コンテキスト
     * @param title     タイトル
     * @param message   メッセージ
     * @param bleCameraListType BLEカメラリストタイプ
     */
    public CCBleCameraListView(Context context, String title, String message, CCBleManager.BleCameraListType bleCameraListType) {
        super(context);
        mContext = context;

        // Title and message must be stored before initialize runs, because initialize copies them
        // into the text views and hides any that are null or empty.
        mTitle = title;
        mMessage = message;

        // タイプの指定
        mBleCameraListType = bleCameraListType;

        this.initialize(context);
    }

    /**
     * ペアリング対象のBLEカメラを返す
     *
     */
    public EOSBLECamera getSelectBleCamera() {
        return mSelectBleCamera;
    }

    /**
     * BLEカメラリストタイプを返す
     *
     */
    public CCBleManager.BleCameraListType getBleCameraListType() {
        return mBleCameraListType;
    }

    /**
     * BLEカメラリストタイプを設定する
     *
     */
    public void setBleCameraListType(CCBleManager.BleCameraListType type) {
        // Changing the type does not re-run updateBleConnectState; the new type takes effect on
        // the next event, tap or adapter refresh.
        mBleCameraListType = type;
    }

    /**
     * コンポーネントのリスナ設定（外部提供）
     *
     */
    public void setCameraListListener(CameraListListener listener) {

        mCameraListListener = listener;
    }

    /**
     * Overloaded on the parameter type; despite the name, this one registers the pairing key error
     * listener.
     */
    public void setCameraListListener(PairingKeyErrorListener listener) {

        mPairingKeyErrorListener = listener;
    }

    /******************************************************************************************/
    /* PRIVATE FUNCTIONS                                                                      */
    /******************************************************************************************/
    /**
     * 初期化
     *
     * @param context   コンテキスト
     */
    public void initialize(@NonNull Context context) {

        /* Viewの反映 */
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Inflating with this view as root attaches the layout's children to this FrameLayout,
        // which the findViewById calls below depend on.
        layoutInflater.inflate(R.layout.connection_ble_camera_list_view, this);

        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        /* リストビュー設定 */
        mBleCameraListView = (ListView) findViewById(R.id.ble_camera_list_view);
        mBleCameraListView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id ) {

                // The position indexes the list that getCameraList returns at tap time, which is
                // the manager's list while WAITING.
                mSelectListViewPosition = position;

                updateSelectBleCamera(); // BLEカメラ選択

                // Only the pairing type connects on tap; the three types below close the list
                // after a delay, and any other type just keeps the selection.
                if( mBleCameraListType == CCBleManager.BleCameraListType.PAIRING_CAMERA_LIST ) {
                    connectSelectedBleCamera(); // BLEペアリング・接続処理
                }
                else if (mBleCameraListType == CCBleManager.BleCameraListType.HANDOVER_CAMERA_LIST
                       || mBleCameraListType == CCBleManager.BleCameraListType.AUTO_TRANS_CAMERA_LIST
                       || mBleCameraListType == CCBleManager.BleCameraListType.REMOCON_CAMERA_LIST) {

                    // Capturing and then clearing the field means a second tap within
                    // DEF_WAIT_TIME posts a runnable that holds null, so no second CLOSE is sent.
                    final CameraListListener listner = mCameraListListener;

                        // コールバックを初期化して連続呼び出しを防止
                    mCameraListListener = null;

                    // For example, a tap at time t in a handover list delivers CLOSE at t + 1000
                    // ms.
                    mHandlerUI.postDelayed(new Runnable() {	@Override public void run() { if (listner != null) listner.onResult(Result.CLOSE); }}, DEF_WAIT_TIME) ;
                }
            }
        });

        /* タイトル */
        mTitleTextView = (TextView) findViewById(R.id.ble_camera_list_title_text);
        mTitleTextView.setText(mTitle);

        // A hidden title is shown again by updateMessage once it receives a non-empty string.
        if( mTitle == null || "".equals(mTitle)) {
            mTitleTextView.setVisibility(GONE);
        }

        /* 新規検出時メッセージ */
        mBleMessageTextView = (TextView) findViewById(R.id.ble_camera_list_message_text);
        mBleMessageTextView.setText(mMessage);

        if( mMessage == null || "".equals(mMessage)) {
            mBleMessageTextView.setVisibility(GONE);
        }

        // The adapter is attached before event registration, so refreshes triggered by early
        // events have an adapter to notify.
        mAdapter = new CameraListAdapter();
        mBleCameraListView.setAdapter(mAdapter);

        /* イベントの受け取り準備 */
        EOSEventBroadcaster.getInstance().addEventListener(EOSEvent.EventType.EOS_CORE_EVENT, this);
        // Both registrations are removed together in onDetachedFromWindow.
        EOSEventBroadcaster.getInstance().addEventListener(EOSEvent.EventType.EOS_CAMERA_EVENT, this);

        // This first pass can already start the pairing timer, or schedule a close when no
        // matching camera exists.
        updateBleConnectState();

    }

    public void notifyTransitBackground() {

        mIsForeground = false;

        // Only WAITING closes at once: dismiss(true) posts CLOSE with no delay; a pairing that is
        // CONNECTING keeps running in the background.
        if (mConnectState == ConnectState.WAITING) {
            // 接続待ちの場合は、強制的に破棄する
            dismiss(true);
        }
    }

    public void notifyTransitForeground() {

        boolean orgIsForeground = mIsForeground;
        mIsForeground = true;

        // Acts only on a real return from the background. Example: pairing succeeds while in the
        // background, so dismiss(false) sees the view as not foreground, sends nothing and keeps
        // the listener; on return the state is CONNECTED, and this call posts CLOSE after 1000 ms.
        if (orgIsForeground == false) {

            if (mConnectState == ConnectState.CONNECTED) {
                dismiss(false);
            }
        }
    }

    /**
     * BLEカメラリストを閉じる
     *
     * @param isCancel 即時に閉じる場合はtrue
     * @return 閉じる通知をした場合はtrue
     */
    public boolean dismiss(boolean isCancel) {

        boolean ret = false;
        int waitTime = 1000;

        // With the listener already cleared by an earlier CLOSE, the call only stops the pairing
        // timer and returns false.
        if( mCameraListListener != null ) {

            // Decision table: cancel gives CLOSE at 0 ms; WAITING gives 1000 ms; in the
            // foreground, CONNECTING cancels pairing and gives 0 ms, CONNECTED gives 1000 ms, and
            // UNCONNECTED sends nothing; in the background, any state other than WAITING sends
            // nothing.
            if (isCancel == true) {

                waitTime = 0;
                ret = true;

            } else {

                // ペアリング待ち時 BACKキー
                if (mConnectState == ConnectState.WAITING) {
                    ret = true;
                    waitTime = 1000;
                }
                // フォアグラウンドの場合
                else if ( mIsForeground ) {

                    waitTime = 1000;

                    // BLEペアリング中 BACKキー
                    if (mConnectState == ConnectState.CONNECTING) {

                        cancelPairing(); // BLEペアリング中止
                        waitTime = 0; // 遅延させず即クローズさせる
                        ret = true;
                    }
                    // BLE接続済 BACKキー
                    else if (mConnectState == ConnectState.CONNECTED) {
                        ret = true;
                        waitTime = 1000;
                    }
                    else {

                        // UNCONNECTED in the foreground leaves the list open, so the user can read
                        // the failure message that the connect path posted.
                        waitTime = 0;
                    }
                }
                else {

                    // In the background, a state other than WAITING sends no CLOSE here;
                    // notifyTransitForeground retries when the state is CONNECTED.
                    waitTime = 0;
                }
            }

            if (ret) {

                // The listener is captured before the field is cleared, so the delayed runnable
                // still reaches the current owner while any later dismiss finds null.
                final CameraListListener listner = mCameraListListener;

                // コールバックを初期化して連続呼び出しを防止
                mCameraListListener = null;

                mHandlerUI.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if (listner != null) {

                            listner.onResult(Result.CLOSE);
                        }
                    }
                }, waitTime);
            }
        }

        // タイマー停止
        stopPairingTimer();

        // True only when a CLOSE was scheduled; the pairing timer is stopped in every case.
        return ret;
    }

    /**
     * BLEカメラ選択（カメラリストから選択された項目からBLEカメラ関連情報を保持）
     *
     */
    private void updateSelectBleCamera() {

        // The selection is frozen once pairing has started; later taps leave mSelectBleCamera
        // unchanged.
        if( mConnectState == ConnectState.WAITING) {

            // 表示リストを更新
            ArrayList<EOSBLECamera> cameraList = getCameraList();

            // When the list is empty, mSelectBleCamera keeps its previous value.
            if (mSelectListViewPosition == UNSELECTED_LIST_VIEW) {

                mSelectBleCamera = null;
            }
            else if(cameraList.size() > 0) {

                mSelectBleCamera = cameraList.get(mSelectListViewPosition);
            }
        }
    }

    /**
      * BLEペアリング待ち受けタイマー起動
     */
    private void startPairingTimer() {

        // Does nothing while a timer exists, so repeated scan events in WAITING do not restart the
        // countdown; a new timer starts only after stopPairingTimer has nulled the field.
        if( mPairingTimer == null ) {

            CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.BLE, "BLE Pairing Timer START");
            mPairingTimer = new CCTimer(DEF_PAIRING_TIMEOUT, false);
            mPairingTimer.start(new CCTimer.CCTimerListener() {

                @Override
                public void onFire() {

                    CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.BLE, "BLE Pairing Timer FIRE");

                    // If no camera is tapped within 180000 ms, the state is still WAITING, so this
                    // posts CLOSE after 1000 ms.
                    dismiss(false);
                }

                @Override
                public void onStop() {

                }
            });
        }
    }

    /**
      * BLEペアリング待ち受けタイマー停止
     */
    private boolean stopPairingTimer() {

        // Returns true when there is no timer, and otherwise whatever CCTimer.stop reports; the
        // field is nulled either way, so the next startPairingTimer creates a fresh timer.
        // connectSelectedBleCamera aborts when this returns false.
        boolean ret = true;

        if (mPairingTimer != null) {

            ret = mPairingTimer.stop();

            if (ret == true) {

                CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.BLE, "BLE Pairing Timer STOP");
            }

            mPairingTimer = null;
        }

        return ret;
    }

    /**
      * メッセージ更新
      *
     */
    private void updateMessage(final String message) {

        mHandlerUI.post(new Runnable() {
            @Override
            public void run() {

                // Writes into the title view and overwrites mTitle; the separate message view
                // filled by initialize is never changed afterwards.
                mTitle = message;

                mTitleTextView = (TextView) findViewById(R.id.ble_camera_list_title_text);
                mTitleTextView.setText(mTitle);

                // A null or empty message sets empty text but leaves the view's visibility as it
                // was.
                if( mTitle != null && !"".equals(mTitle)) {
                    mTitleTextView.setVisibility(VISIBLE);
                }

            }
        });
    }

    /**
     * BLEリストを取得
     *
     */
    private ArrayList<EOSBLECamera> getCameraList() {
        ArrayList<EOSBLECamera> camList;
        // While WAITING this is the manager's list for the current type; in any other state it is
        // a one-element list holding the selected camera, so the adapter shows exactly one row.
        if (mConnectState == ConnectState.WAITING) {
            // 表示リストを更新
            camList = CCConnectionManager.getInstance().getBleCameraList( mBleCameraListType );
        } else {
            // 選択されたカメラのみ
            camList = new ArrayList<EOSBLECamera>();
            camList.add(mSelectBleCamera);
        }
        return camList;
    }

    /**
     * BLE接続状態に応じてメッセージとリストビューを更新
     *
     */
    private void updateBleConnectState() {

        // Three branches: a pairing list closes when empty and otherwise starts the timer while
        // WAITING; a connected-cameras list only changes the message; every other type closes when
        // empty.
        if( mBleCameraListType == CCBleManager.BleCameraListType.PAIRING_CAMERA_LIST ) {

            // 接続可能なペアリングカメラ有無で表示を分ける
            if (getCameraList().size() == 0) {

                // 接続可能なカメラが存在しない場合
                updateMessage(getResources().getString(R.string.str_connect_not_exist_ble_connected_camera));

                // Size 0 can only happen while WAITING, since other states list the selected
                // camera, so this dismiss posts CLOSE after 1000 ms.
                dismiss(false);
            } else if (mConnectState == ConnectState.WAITING) {

                // 新規BLEカメラが見つかった場合
                updateMessage(getResources().getString(R.string.str_connect_new_ble_camera_found));

                // BLEペアリングタイマ起動
                startPairingTimer();
            }
        }
        else if( mBleCameraListType == CCBleManager.BleCameraListType.CONNECTED_CAMERA_LIST) {
            // 接続済カメラ
            if (getCameraList().size() == 0) {

                // A connected-cameras list never closes itself here, even when empty.
                updateMessage(getResources().getString(R.string.str_connect_not_exist_ble_connected_camera));
            } else {

                updateMessage(getResources().getString(R.string.str_connect_list_ble_connected_camera));
            }
        }
        else {
            // 上記以外
            if (getCameraList().size() == 0) {

                updateMessage(getResources().getString(R.string.str_connect_not_exist_ble_connected_camera));

                // For example, a handover list that becomes empty after a disconnect event shows
                // the not-found text and posts CLOSE 1000 ms later.
                dismiss(false);
            } else {

                updateMessage(getResources().getString(R.string.str_connect_select_camera_use_function));
            }
        }
        // Posted after the message, so the title changes before the rows are redrawn.
        notifyDataSetChanged();
    }

    /**
    * BLEペアリング処理の中断
    *
    */
    private void cancelPairing() {

        // 選択されたカメラの切断
        if( mSelectBleCamera != null ) {
            // Used both when the user backs out during CONNECTING and on two of the pairing
            // failure branches.
            mSelectBleCamera.disconnect();
        }
    }

    /**
     * BLEカメラの表示更新（アダプターへの依頼）
     *
     */
    private void notifyDataSetChanged() {

        mHandlerUI.post(new Runnable() {
            @Override
            public void run() {

                // Running on the handler keeps the adapter refresh on the looper that owns the
                // views, even when the request comes from an event or a connection callback.
                mAdapter.notifyDataSetChanged();

            }
         });
    }

    /**
     * BLEカメラ選択後の接続処理
     *
     */
    private void connectSelectedBleCamera() {

        // Guards against a second tap: once the state leaves WAITING, taps do nothing here.
        if( mSelectBleCamera != null && mConnectState == ConnectState.WAITING ) {

            // タイマーの停止
            if (stopPairingTimer() == false) return;

            // サポート対象のカメラか？
            EOSCore.getInstance();
            // The advertised USB id string is parsed as base 16, for example "1A" becomes 26,
            // before the support check.
            int ret = EOSCore.getIsSupportCamera(Integer.parseInt(mSelectBleCamera.getAdDataUsbid(), 16));
            // On this branch the state stays WAITING, so another row can still be tapped; the
            // pairing timer stopped above is not restarted.
            if (ret == -2) { // 未サポートのカメラ

                updateMessage(getResources().getString(R.string.str_common_not_support_camera));
            }

            // 既にペアリングされている場合
            else if (mSelectBleCamera.getIsBlePairing() == true) {
                // Marks the attempt failed without connecting; with one listed camera and a
                // non-WAITING state, updateBleConnectState in a pairing list only refreshes the
                // rows.
                mConnectState = ConnectState.UNCONNECTED;

                updateBleConnectState();
                mAdapter.notifyDataSetChanged();

                // The rerun of updateBleConnectState above posts no message for a pairing list
                // here, so this is the text left showing.
                updateMessage(getResources().getString(R.string.str_connect_fail_pairing_remove_ble_setting));
                // ペアリングエラーを通知するためinterface発火
                if( mPairingKeyErrorListener != null ) {
                    mHandlerUI.post(new Runnable() {
                        @Override
                        public void run() {

                            // Checked again inside the runnable because another posted
                            // notification may already have fired and cleared the field.
                            if (mPairingKeyErrorListener != null) {

                                mPairingKeyErrorListener.onKeyError();
                                mPairingKeyErrorListener = null;
                            }
                        }
                    });
                }

                // Analytics is given a null error on this path.
                CCAnalyticsManager.getInstance().setEventBlePairing(mSelectBleCamera, null);
            }
            // ペアリングされていない場合
            else {

                CCBleManager.getInstance().connectBleCamera(mSelectBleCamera, new CCBleManager.BleConnectionResultListener() {

                    @Override
                    public void connectionResult(EOSError err) {

                        // A null error or an error ID of 0 counts as success.
                        if (err != null && err.getErrorID() != 0) {

                            // ペアリングエラー
                            mConnectState = ConnectState.UNCONNECTED;
                            // In this state the refreshed rows show neither progress nor the check
                            // mark, and the list is disabled.
                            notifyDataSetChanged();

                            // Of the branches below, the first and the fallback disconnect through
                            // cancelPairing; the middle two only post a message.
                            if (err.getErrorID() == 268436484) {

                                // ペアリングエラー(キー不一致)
                                cancelPairing(); // BLEペアリング中止

                                updateMessage(getResources().getString(R.string.str_connect_fail_pairing_remove_ble_setting));
                                // ペアリングエラーを通知するためinterface発火
                                if (mPairingKeyErrorListener != null) {
                                    mHandlerUI.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mPairingKeyErrorListener != null) {

                                                mPairingKeyErrorListener.onKeyError();
                                                mPairingKeyErrorListener = null;
                                            }
                                        }
                                    });
                                }
                            } else if (err.getErrorID() == 268436483) {
                                // ペアリングキャンセル
                                updateMessage(getResources().getString(R.string.str_connect_pairing_canceled_camera_operation));
                            } else if (err.getErrorID() == 268436485) {
                                // もう一度やり直させる
                                updateMessage(getResources().getString(R.string.str_connect_fail_pairing_ble_start_again));
                            } else {

                                // ペアリングエラー
                                cancelPairing(); // BLEペアリング中止
                                updateMessage(getResources().getString(R.string.str_connect_fail_pairing_ble));
                            }
                        } else {

                            // ペアリング中にしていたメッセージを「ペアリング成功の旨」に更新
                            mConnectState = ConnectState.CONNECTED;
                            // With the state CONNECTED, this pass posts no message for a pairing
                            // list and only refreshes the rows to show the check mark.
                            updateBleConnectState();
                            updateMessage(getResources().getString(R.string.str_connect_complete_ble_pairing));

                            // In the foreground this posts CLOSE after 1000 ms, so the success
                            // text stays visible for about a second; in the background the close
                            // waits for notifyTransitForeground.
                            dismiss(false); // ペアリング成功
                        }

                        {CCLog.out(CCLog.TYPE.ERROR, CCLog.TAG.TOP, "ぺありんぐ開始------------------------");}
                        // Every connect result, success or error, is reported to analytics with
                        // the selected camera.
                        CCAnalyticsManager.getInstance().setEventBlePairing(mSelectBleCamera, err);
                    }
                });

                // Set after the request is issued; the refresh below then disables the list and
                // shows the progress indicator.
                mConnectState = ConnectState.CONNECTING;

                // 処理中は何もさせない旨をメッセージに表示
                updateMessage(getResources().getString(R.string.str_connect_connecting_camera));

                // Called directly here, unlike the posted refresh used by notifyDataSetChanged.
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * EOSのイベントリスナ
     *
     * @param eventType EOSイベントタイプ
     * @param eventData イベントデータ
     *
     */
    @TargetApi(16)
    @Override
    public void handleEvent(EOSEvent.EventType eventType, Object eventData, EOSEvent event) {

        // Core and camera events both arrive here and are told apart only by their event ID.
        EOSEvent.EventID eventID = event.getEventID();

        switch(eventID) {

            // Pairing start only changes the title text; the state and rows stay as they were.
            case EOS_EVENT_BLE_CAMERA_PAIRING_START:
                // BLEペアリング開始
                updateMessage(getResources().getString(R.string.str_connect_operate_camera_to_connect));
                break;
            // Scan, detection, initialization, disconnection, GPS and device-setting events all
            // re-run updateBleConnectState, which can close an emptied list.
            case EOS_EVENT_BLE_CAMERA_SCAN:
                // BLEスキャン更新
                updateBleConnectState();
                break;
            case EOS_EVENT_BLE_CAMERA_DETECTED:
                // BLEカメラ検出
                updateBleConnectState();
                break;
            case EOS_EVENT_BLE_CAMERA_INITIALIZED:
                // BLEカメラ接続完了
                updateBleConnectState();
                break;
            case EOS_EVENT_BLE_CAMERA_DISCONNECTED:
                // BLEカメラ切断
                updateBleConnectState();
                break;
            case EOS_EVENT_BLE_CAMERA_GPS_STATUS:
                // GPS状態更新
                updateBleConnectState();
                break;
            case EOS_EVENT_BLE_DEVICE_SETTING_STATE:
        		// デバイス設定状態更新
        		updateBleConnectState();
                break;

            // All other event IDs are ignored.
            default:
                break;
        }
    }

    /**
     * ビュー削除
     *
     */
    @Override
    protected void onDetachedFromWindow() {
        // Unregisters from every event type, undoing both registrations made in initialize.
        super.onDetachedFromWindow();

        // イベントの受け取り準備解除
        EOSEventBroadcaster.getInstance().removeEventListener(this);
    }

    /******************************************************************************************/
    /* “CLASS” CameraListAdapter                                                               */
    /******************************************************************************************/
    /**
     * BLE接続可能カメラリスト用のカスタムアダプタークラス
     *
     */
    private class CameraListAdapter extends BaseAdapter {

        /**
         * アイテム数を返す
         * @return アイテム数
         */
        @Override
        public int getCount() {
            // Recomputed on each call, so the count is one whenever the state is not WAITING.
            ArrayList<EOSBLECamera> cameraList = getCameraList();

            return cameraList != null ? cameraList.size() : 0;
        }

        /**
         * アイテムを取得
         * @param position 取得したいアイテムの位置
         * @return 取得したいアイテム
         */
        @Override
        public Object getItem(int position) {
            ArrayList<EOSBLECamera> cameraList = getCameraList();

            // The position is expected to be in range of the current list.
            return cameraList != null ? cameraList.get(position) : null;
        }

        /**
         * アイテムのIDを渡す
         * @param position 取得したいアイテムの位置
         * @return アイテムID
         */
        @Override
        public long getItemId(int position) {
            // The row position doubles as the item ID.
            return position;
        }

        /**
         * アイテムが選択可能かどうか
         *
         */
        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        /**
         * アイテム表示
         * @param position 表示したいアイテムの位置
         * @param convertView アイテムのビュー
         * @param parent 親のViewGroup
         * @return 作成もしくは再利用したアイテムビュー
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Reads the list fresh, so the row matches whatever getCount reported for the current
            // state.
            EOSBLECamera camera = getCameraList().get(position);
            LinearLayout ll_item = new LinearLayout(mContext);
            ll_item.setOrientation(LinearLayout.VERTICAL);

            if (convertView == null) {
                // Inflated without a parent; recycled views are refilled below instead of being
                // recreated.
                convertView = mLayoutInflater.inflate(R.layout.connection_ble_camera_list_item, null);
            }

            TextView textView;

            // カメラ名を表示
            textView = (TextView) convertView.findViewById(R.id.connect_ble_item_camera_text);
            textView.setText(camera.getBleDeviceName());

            // 選択済カメラとの比較（結果は表示に反映しない）
            EOSBLECamera mCamera = CCConnectionManager.getInstance().getSelectedCamera();

            if (mCamera != null && camera.getBleAddress().compareTo(mCamera.getBleAddress()) == 0) {
            }

            ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.connect_ble_item_progress);
            ImageView checkView = (ImageView) convertView.findViewById(R.id.connect_ble_item_check_image);
            ImageView gpsView = (ImageView) convertView.findViewById(R.id.connect_ble_item_gps_image);

            // Per-state row look: WAITING enables the list and shows the GPS icon only when GPS is
            // wanted; CONNECTING shows progress; CONNECTED shows the check mark; UNCONNECTED shows
            // neither. Each call also sets the enabled state of the whole list.
            switch( mConnectState ) {
                case WAITING: // 未接続
                    // ビューのリスナが有効
                    mBleCameraListView.setEnabled(true);

                    // プログレスを表示しない
                    progressBar.setVisibility(View.INVISIBLE);
                    checkView.setVisibility(View.INVISIBLE);

                    // GPS状態の表示
                    if( camera.getGpsStatus() == EOSBLECamera.BLEGpsState.BLE_GPS_STATE_WANTED ) {
                        // Only BLE_GPS_STATE_WANTED shows the icon; every other GPS status hides
                        // it.
                        gpsView.setVisibility(View.VISIBLE);
                    }
                    else {
                        gpsView.setVisibility(View.INVISIBLE);
                    }
                    break;
                case CONNECTING:
                    // ビューのリスナを無効化
                    mBleCameraListView.setEnabled(false);

                    progressBar.setVisibility(View.VISIBLE);
                    checkView.setVisibility(View.INVISIBLE);

                    // ペアリング中は非表示
                    gpsView.setVisibility(View.INVISIBLE);
                    break;
                case CONNECTED:
                    // ビューのリスナを無効化
                    mBleCameraListView.setEnabled(false);

                    progressBar.setVisibility(View.INVISIBLE);
                    checkView.setVisibility(View.VISIBLE);

                    // ペアリング済は非表示
                    gpsView.setVisibility(View.INVISIBLE);
                    break;
                case UNCONNECTED:
                    // ビューのリスナを無効化
                    mBleCameraListView.setEnabled(false);

                    progressBar.setVisibility(View.INVISIBLE);
                    checkView.setVisibility(View.INVISIBLE);

                    // 非接続は非表示
                    gpsView.setVisibility(View.INVISIBLE);
                    break;
                default:
                    break;
            }

            // The view is returned whether it was newly inflated or recycled.
            return convertView;
        }
    }
}
