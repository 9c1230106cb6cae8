/*
 * Wraps in-app broadcasts so that one CCNotify instance can either listen for a single action or
 * send notifications. sendNotify builds an Intent whose action is the notify type. It encodes the
 * payload with setSender as a type tag plus a value extra, adds a sender-info string, and limits
 * delivery to the app's own package. On the receiving side, registerNotify installs a
 * CCNotifyReceiver whose onReceive decodes the payload with getSender and passes the action and
 * the value to the registered handler. Payloads may be an Integer, String, AppVisibility or
 * GpsTrackStatus; anything else arrives as null, and unregisterNotify releases the receiver.
 */
package jp.co.fenrovex.ic.cameraconnect.common;

import app.scene.AppVisibility;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import jp.co.fenrovex.ic.cameraconnect.app.CCApp;
import jp.co.fenrovex.ic.cameraconnect.gps.CCGpsLogManager;

/**
 * 共通スレッド間通知クラス
 *
 * 本クラスはAndroid内部ブロードキャストをラップしたクラスで、Intent、IntentFilter、BroadcastReceiverオブジェクトの生成等を隠蔽する。
 * また、送信元の名前と値を付加して送信する。
 *
 *
 */
public class CCNotify {

    // 通知する情報を示す定数
    /** 完了通知 */
    public static final String CC_NOTIFY_TYPE_COMPLETE = "CC_NOTIFY_TYPE_COMPLETE";

    /** CameraConnectの状態をAppStatus(enum)で通知 */
    public static final String CC_NOTIFY_APP_LIFE_STATE = "CC_NOTIFY_APP_LIFE_STATE";
    /** CameraConnectのGPSを使った位置情報記録の状態をGpsTrackStatus(enum)で通知 */
    public static final String CC_NOTIFY_GPS_TRACK_STATUS_CHANGED = "CC_NOTIFY_GPS_TRACK_STATUS_CHANGED";
    /** CameraConnectでBluetooth Low Energy機器を検出 */
    public static final String CC_NOTIFY_BLE_DETECTED = "CC_NOTIFY_BLE_DETECTED";
    /** CameraConnectでBluetooth Low Energy機器と接続 */
    public static final String CC_NOTIFY_BLE_CONNECTED = "CC_NOTIFY_BLE_CONNECTED";
    /** CameraConnectでBluetooth Low Energy機器との接続が解除 */
    public static final String CC_NOTIFY_BLE_DISCONNECTED = "CC_NOTIFY_BLE_DISCONNECTED";
    /** CameraConnectでBluetooth Low Energyの初期化 */
    public static final String CC_NOTIFY_BLE_INITIALIZED = "CC_NOTIFY_BLE_INITIALIZED";
    /** CameraConnectの接続情報 */
    public static final String CC_NOTIFY_CONNECTION_INFO = "CC_NOTIFY_CONNECTION_INFO";
    /** ヘルプサービスへの通知 */
    public static final String CC_NOTIFY_TO_HELP_SERVICE = "CC_NOTIFY_TO_HELP_SERVICE";

    // 送信元の名前を設定し、格納情報を示す定数
    private static final String CC_NOTIFY_SENDER_INFO = "CC_NOTIFY_SENDER_INFO";
    // 送信先に格納情報のタイプを示す定数
    private static final String CC_NOTIFY_SENDER_TYPE = "CC_NOTIFY_SENDER_TYPE";
    // 送信先に格納情報の値を示す定数
    private static final String CC_NOTIFY_SENDER_VALUE = "CC_NOTIFY_SENDER_VALUE";

    /**
     * Tag values stored under CC_NOTIFY_SENDER_TYPE. setSender picks one from the payload's
     * runtime class, and getSender uses it to decide how to read CC_NOTIFY_SENDER_VALUE.
     */
    private static final String CC_NOTIFY_TYPE_OF_INTEGER = "CC_NOTIFY_TYPE_OF_INTEGER";
    private static final String CC_NOTIFY_TYPE_OF_STRING = "CC_NOTIFY_TYPE_OF_STRING";
    private static final String CC_NOTIFY_TYPE_OF_APP_STATUS = "CC_NOTIFY_TYPE_OF_APP_STATUS";
    private static final String CC_NOTIFY_TYPE_OF_GPS_TRACK_STATUS = "CC_NOTIFY_TYPE_OF_GPS_TRACK_STATUS";
    /**
     * Tag for a null or unsupported payload. No value extra is written with it, and getSender has
     * no branch for it, so the receiver gets null.
     */
    private static final String CC_NOTIFY_TYPE_OF_NULL = "CC_NOTIFY_TYPE_OF_NULL";

    /**
     * Context the receiver was registered on, kept so unregisterNotify can unregister through it.
     */
    private Context mContext = null;

    private CCNotifyHandler mNotifyHandler = null;
    /**
     * Non-null only while registered. registerNotify checks it to skip a second registration, and
     * unregisterNotify resets it to null.
     */
    private CCNotifyReceiver mReceiver = null;
    /**
     * Caller description captured at registration and printed with each received notification, so
     * the log shows which registration handled it.
     */
    private String mRegisterInfo;

    /**
     * 受信ハンドラインターフェース
     *
     *
     */
    public interface CCNotifyHandler {
        /**
         * 受信設定時に引き渡したハンドラのメソッド
         *
         * @param context コンテキスト
         * @param type 受信した情報タイプ
         * @param values 送信するオブジェクト
         */
        public void notifyHandler(Context context, String type, Object values);
    }

    /**
     * ブロードキャスト受信
     */
    private class CCNotifyReceiver extends BroadcastReceiver { 
        /**
         * 送信されたきたブロードキャストを受け取る処理
         *
         * @param context 送信先を引き受けたコンテキスト
         * @param intent 送信されたBroadcastパラメータ
         */
        // 送信されたきたブロードキャストを受け取る
        @Override
        public void onReceive(Context context, Intent intent){ 
            // Broadcasts that arrive while no handler is set are dropped. The handler receives the
            // intent action as its type, which is the type string passed to sendNotify.
            if (null != mNotifyHandler) {
                String sendInfo = intent.getStringExtra(CC_NOTIFY_SENDER_INFO);
                CCLog.out(CCLog.TAG.APP, String.format("notifyReceive:from%s -> to%s",sendInfo,mRegisterInfo));
                mNotifyHandler.notifyHandler(context, intent.getAction(), getSender(intent));
            }
        } 
    } 

    /**
     * ブロードキャスト受信設定
     *
     * @param type 受信したい情報のタイプ
     * @param context コンテキスト
     * @param handler 受信時のハンドラ
     */
    // ブロードキャスト受信設定
    public void registerNotify(String type, Context context, CCNotifyHandler handler) {
        // A null context leaves every field unchanged and registers nothing.
        if (null == context) {
            return;
        }
        mContext = context;
        mNotifyHandler = handler;
        // Only the first call after construction or after unregisterNotify creates and registers a
        // receiver. Later calls still replace the context and handler but keep the filter with the
        // first type, so a second type is not listened for.
        if (null == mReceiver) {
            mReceiver = new CCNotifyReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(type);
            // Android 13 (TIRAMISU) added the flags overload; RECEIVER_NOT_EXPORTED means
            // broadcasts from other apps are not delivered to this receiver. Older versions use
            // the plain overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                mContext.registerReceiver(mReceiver, filter);
            }
            mRegisterInfo = CCLog.getCallFuncInfo(4, 4);
            CCLog.out(CCLog.TAG.APP, String.format("registerNotify:%s %s",type, mRegisterInfo));
        }
    }

    /**
     * ブロードキャスト受信解除
     */
    // ブロードキャスト受信解除
    public void unregisterNotify() {
        // Does nothing when not registered. Afterwards registerNotify will create a fresh
        // receiver, while the stored handler and context stay set.
        if ((null != mContext) && (null != mReceiver)) {
            mContext.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    /**
     * ブロードキャスト送信
     *
     * @param context コンテキスト
     * @param type 送信する情報のタイプ
     * @param values 送信するオブジェクト
     */
    // ブロードキャスト送信
    public void sendNotify(Context context,  String type, Object values) {
        // The type becomes the intent action, which is what the receiver's IntentFilter matches
        // against.
        Intent intent = new Intent(type);
        setSender(intent, values);
        // The sender-info string combines the type with caller details from CCLog. It is logged
        // here and also carried to the receiver's log line.
        String sendInfo = String.format("<%s> %s",type,CCLog.getCallFuncInfo(4, 4));
        CCLog.out(CCLog.TAG.APP, String.format("sendNotify:%s",sendInfo));
        intent.putExtra(CC_NOTIFY_SENDER_INFO, sendInfo);
        // Setting the package restricts delivery to receivers inside this app.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     *
     * intentに格納されたタイプに応じて値を取得する
     *
     * @param intent intentパラメータ
     * @return Object型（Integer|String|AppStatus|GpsTrackStatus|null）
     */
    private Object getSender(Intent intent) {
        Object value = null;

        // An intent without the tag extra, or carrying the null tag, matches no branch and yields
        // null.
        String targetType = intent.getStringExtra(CC_NOTIFY_SENDER_TYPE);
        if (CC_NOTIFY_TYPE_OF_INTEGER.equals(targetType)) {
            // The default 0 appears only if the value extra is absent, which setSender does not
            // produce for the integer tag.
            value = intent.getIntExtra(CC_NOTIFY_SENDER_VALUE, 0);
        } else if(CC_NOTIFY_TYPE_OF_STRING.equals(targetType)){
            value = intent.getStringExtra(CC_NOTIFY_SENDER_VALUE);
        } else if(CC_NOTIFY_TYPE_OF_APP_STATUS.equals(targetType)){
            // A missing name, or one matching no constant of the receiving enum, yields null.
            try {
                value = AppVisibility.valueOf(intent.getStringExtra(CC_NOTIFY_SENDER_VALUE));
            } catch (IllegalArgumentException | NullPointerException e) {
                value = null;
            }
        } else if(CC_NOTIFY_TYPE_OF_GPS_TRACK_STATUS.equals(targetType)){
            try {
                // Mirrors the AppVisibility branch: the sender writes name(), the receiver
                // rebuilds the constant with valueOf, and a failed lookup gives null.
                value = CCGpsLogManager.GpsTrackStatus.valueOf(intent.getStringExtra(CC_NOTIFY_SENDER_VALUE));
            } catch (IllegalArgumentException | NullPointerException e) {
                value = null;
            }
        }
        return value;
    }

    /**
     *
     * Intentパラメータに、タイプを付加して値をセットする
     *
     * @param intent intentパラメータ
     * @param values 付加値
     */
    private void setSender(Intent intent, Object values) {

        // Enums are sent by name() rather than as objects, so the receiver rebuilds them with
        // valueOf. A null values fails every instanceof test and gets the null tag.
        if (values instanceof Integer) {
            intent.putExtra(CC_NOTIFY_SENDER_TYPE, CC_NOTIFY_TYPE_OF_INTEGER);
            intent.putExtra(CC_NOTIFY_SENDER_VALUE, (Integer) values);
        } else if (values instanceof String) {
            intent.putExtra(CC_NOTIFY_SENDER_TYPE, CC_NOTIFY_TYPE_OF_STRING);
            intent.putExtra(CC_NOTIFY_SENDER_VALUE, (String)values);
        } else if (values instanceof AppVisibility) {
            intent.putExtra(CC_NOTIFY_SENDER_TYPE, CC_NOTIFY_TYPE_OF_APP_STATUS);
            intent.putExtra(CC_NOTIFY_SENDER_VALUE, ((AppVisibility)values).name());
        } else if (values instanceof CCGpsLogManager.GpsTrackStatus) {
            intent.putExtra(CC_NOTIFY_SENDER_TYPE, CC_NOTIFY_TYPE_OF_GPS_TRACK_STATUS);
            intent.putExtra(CC_NOTIFY_SENDER_VALUE, ((CCGpsLogManager.GpsTrackStatus)values).name());
        } else {
            intent.putExtra(CC_NOTIFY_SENDER_TYPE, CC_NOTIFY_TYPE_OF_NULL);
        }

    }
}
