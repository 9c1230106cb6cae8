/*
 * Shows a three-step progress panel for a Wi-Fi handover to the camera and relays the handover's
 * callbacks to one HandOverViewListener. A caller builds the view, then calls startNfcHandover or
 * startBleHandover. Each call stores the listener in mListener, starts the handover through
 * CCConnectionManager and returns that call's immediate error. Every progress update redraws the
 * panel first, then PREPARED is forwarded as onPrepared and CONNECTED schedules an OK result 500
 * ms later. mListener is shared by both paths and by the delayed runnable; the runnable and the
 * BLE onResult clear it after reporting, so of those two the first to run is the only one to
 * deliver a result.
 */
package jp.co.fenrovex.ic.cameraconnect.connection;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import androidx.annotation.NonNull;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.analytics.CCAnalyticsManager;
import jp.co.fenrovex.ic.cameraconnect.app.CCAppUtil;
import jp.co.fenrovex.ic.cameraconnect.common.CCError;
import jp.co.fenrovex.ic.cameraconnect.common.CCLog;
import jp.co.fenrovex.ic.cameraconnect.common.CCUserSetting;

public class CCWifiHandOverView extends FrameLayout {

    /**
     * Delay in milliseconds between the CONNECTED update and the OK result posted by
     * onDelayResult, so changing it changes how long the panel shows all three checks before the
     * listener is told of success.
     */
    public static final int DISMISS_DELAY_HANDOVER_DIALOG = 500;

    /**
     * Callbacks the caller receives; onResult may come either from the manager's own result or
     * from the delayed OK sent after CONNECTED.
     */
    public interface HandOverViewListener {
        // 事前準備終了
        void onPrepared();
        // WiFi無効許可要求
        void onNotifyWifiEnable();
        // 接続結果
        void onResult(CCError error);
        // Bluetoothの接続状態更新
        void onBleConnectionUpdate(CCConnectionManager.BLE_RECONNECTION_STATUS status);
    }

    private Context mContext;
    /**
     * Replaced by each start call and set to null once a BLE result or the delayed OK has been
     * delivered; every callback checks it for null before use.
     */
    private HandOverViewListener mListener;

    public CCWifiHandOverView(@NonNull Context context) {
        super(context);
        mContext = context;
        // Must run after super so the layout is inflated into this view before
        // updateHandOverDialog looks up its children.
        initialize();
    }

    public CCError startNfcHandover(final Intent intent, HandOverViewListener listener) {
        CCError error;
        mListener = listener;
        // EULAの同意、使用アンケート確認後のNFCタッチなら、スプラッシュなし、使用アンケート確認なし
        boolean isFromSettings = !CCUserSetting.getInstance().isPreScreenEULAAlreadyAgree()
                || (!CCUserSetting.getInstance().isUsageSurveyShown()
                        && CCAppUtil.getInstance().isUsageSurveySupportCountry());
        // isFromSettings is true when the EULA is not yet agreed, or when the usage survey has not
        // been shown in a country that supports it; for example, an agreed EULA and a survey
        // already shown give false. The flag is passed to the manager unchanged.
        error = CCConnectionManager.getInstance().startNfcHandOver(
                intent,
                isFromSettings,
                new CCConnectionManager.HandOverResultListener() {
            @Override
            public void onUpdate(CCWifiHandOverData.HANDOVER_PROGRESS progress) {
                // Redraws before notifying, so the panel already reflects CONNECTED when the
                // delayed result is scheduled; PREPARED falls to the default branch of the switch
                // and leaves the views as they were.
                updateHandOverDialog(progress);
                if (progress.equals(CCWifiHandOverData.HANDOVER_PROGRESS.PREPARED)) {
                    // 事前準備終了
                    if (mListener != null) {
                        mListener.onPrepared();
                    }
                } else if (progress.equals(CCWifiHandOverData.HANDOVER_PROGRESS.CONNECTED)) {
                    // CONNECTED状態になったら500ms後に接続完了とする
                    onDelayResult();
                }
            }

            @Override
            public void onWifiDisable() {
                // WiFiが無効の場合
                if (mListener != null) {
                    mListener.onNotifyWifiEnable();
                }
            }

            @Override
            public void onResult(CCError error) {
                // Logged at ERROR level for every result, success included.
                CCLog.out(CCLog.TYPE.ERROR , CCLog.TAG.COMM ,
                        "CCWifiHandOverView.startNfcHandover - onResult : " + error.getError());
                if(mListener != null) {
                    mListener.onResult(error);
                }
                // アナリティクス：NFC連携の結果
                CCAnalyticsManager.getInstance().setEventNfcHandover(error);
            }

            @Override
            public void onBleConnectionUpdate(CCConnectionManager.BLE_RECONNECTION_STATUS status) {
                // NFC接続では通知されない
            }
        });
        return error;
    }

    public CCError startBleHandOver(CCConnectionManager.CCHandOverScene handOverScene, HandOverViewListener listener) {
        CCError error;
        mListener = listener;
        error = CCConnectionManager.getInstance().startBleHandover(handOverScene,
                new CCConnectionManager.HandOverResultListener() {
            @Override
            public void onUpdate(CCWifiHandOverData.HANDOVER_PROGRESS progress) {
                // Same redraw-then-notify order as the NFC path, so both paths drive the panel
                // identically.
                updateHandOverDialog(progress);
                if (progress.equals(CCWifiHandOverData.HANDOVER_PROGRESS.PREPARED)) {
                    // 事前準備終了
                    if (mListener != null) {
                        mListener.onPrepared();
                    }
                } else if (progress.equals(CCWifiHandOverData.HANDOVER_PROGRESS.CONNECTED)) {
                    // CONNECTED状態になったら500ms後に接続完了とする
                    onDelayResult();
                }
            }

            @Override
            public void onWifiDisable() {
                if (mListener != null) {
                    mListener.onNotifyWifiEnable();
                }
            }

            @Override
            public void onResult(CCError error) {
                CCLog.out(CCLog.TYPE.ERROR , CCLog.TAG.COMM ,
                        "CCWifiHandOverView.startBleHandover - onResult : " + error.getError());
                if(mListener != null) {
                    mListener.onResult(error);
                    // Cleared after delivery so a delayed OK posted by an earlier CONNECTED update
                    // finds null and does not report a second time.
                    mListener = null;
                }
                // システムがWakeLockを保持していれば解除する
                if(error.getError() != CCError.TYPE.CC_ERROR_OK){
                    CCAppUtil.getInstance().releaseDeviceWakeLock();
                }
                // アナリティクス：BLE連携の結果
                CCAnalyticsManager.getInstance().setEventBleHandover(handOverScene, error);
            }

            @Override
            public void onBleConnectionUpdate(CCConnectionManager.BLE_RECONNECTION_STATUS status) {
                // Bluetoothの接続状態更新を通知
                if (mListener != null) {
                    // Only the BLE path forwards reconnection status; the NFC listener leaves this
                    // callback empty.
                    mListener.onBleConnectionUpdate(status);
                }
            }
        });
        return error;
    }

    /**
     * Maps each of the four drawn stages to one spinning bar plus the checks of the stages before
     * it: SEARCH4NETWORK shows bar 1 and no checks, CONNECTING2NETWORK bar 2 and check 1,
     * CONNECTING2CAMERA bar 3 and checks 1 and 2, CONNECTED no bar and all three checks. Any other
     * progress value returns at default and leaves the views untouched.
     */
    public void updateHandOverDialog(CCWifiHandOverData.HANDOVER_PROGRESS progress) {
        switch (progress) {
            case SEARCH4NETWORK:
                this.findViewById(R.id.progressBar01).setVisibility(VISIBLE);
                this.findViewById(R.id.progressBar02).setVisibility(INVISIBLE);
                this.findViewById(R.id.progressBar03).setVisibility(INVISIBLE);
                this.findViewById(R.id.img_check01).setVisibility(INVISIBLE);
                this.findViewById(R.id.img_check02).setVisibility(INVISIBLE);
                this.findViewById(R.id.img_check03).setVisibility(INVISIBLE);
                break;
            case CONNECTING2NETWORK:
                this.findViewById(R.id.progressBar01).setVisibility(INVISIBLE);
                this.findViewById(R.id.progressBar02).setVisibility(VISIBLE);
                this.findViewById(R.id.progressBar03).setVisibility(INVISIBLE);
                this.findViewById(R.id.img_check01).setVisibility(VISIBLE);
                this.findViewById(R.id.img_check02).setVisibility(INVISIBLE);
                this.findViewById(R.id.img_check03).setVisibility(INVISIBLE);
                break;
            case CONNECTING2CAMERA:
                this.findViewById(R.id.progressBar01).setVisibility(INVISIBLE);
                this.findViewById(R.id.progressBar02).setVisibility(INVISIBLE);
                this.findViewById(R.id.progressBar03).setVisibility(VISIBLE);
                this.findViewById(R.id.img_check01).setVisibility(VISIBLE);
                this.findViewById(R.id.img_check02).setVisibility(VISIBLE);
                this.findViewById(R.id.img_check03).setVisibility(INVISIBLE);
                break;
            case CONNECTED:
                this.findViewById(R.id.progressBar01).setVisibility(INVISIBLE);
                this.findViewById(R.id.progressBar02).setVisibility(INVISIBLE);
                this.findViewById(R.id.progressBar03).setVisibility(INVISIBLE);
                this.findViewById(R.id.img_check01).setVisibility(VISIBLE);
                this.findViewById(R.id.img_check02).setVisibility(VISIBLE);
                this.findViewById(R.id.img_check03).setVisibility(VISIBLE);
                break;
            default:
                return;
        }
    }

    /**
     * Posts the OK result instead of sending it at once, so the all-checked panel stays on screen
     * for DISMISS_DELAY_HANDOVER_DIALOG ms first.
     */
    private void onDelayResult() {
        CCLog.out(CCLog.TYPE.ERROR , CCLog.TAG.COMM , ">>>>> onDelayResult 遅延消去開始");
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Delivers only if the listener is still set, then clears it, so nothing is sent
                // when a BLE onResult has already reported.
                if(mListener != null) {
                    mListener.onResult(CCError.create(CCError.TYPE.CC_ERROR_OK));
                    mListener = null;
                }
            }
        };

        // new Handler() binds to the calling thread's Looper, so onDelayResult must be called on a
        // thread that has one; the runnable then runs on that same thread.
        Handler handler = new Handler();
        handler.postDelayed(runnable, DISMISS_DELAY_HANDOVER_DIALOG);
    }

    private void initialize() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflates with this as root so the layout's views become children of this FrameLayout and
        // findViewById on this finds them.
        inflater.inflate(R.layout.connection_handover_view,
                this);

        // ダイアログ表示初期化
        updateHandOverDialog(CCWifiHandOverData.HANDOVER_PROGRESS.SEARCH4NETWORK);
    }
}
