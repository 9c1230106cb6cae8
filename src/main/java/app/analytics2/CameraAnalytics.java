/*
 * Turns camera connection outcomes (BLE pairing, hand-over and reconnect, NFC hand-over, Wi-Fi
 * pairing and reconnect, live view, ImageCanon link, guide choice) into Bundles of numeric flags
 * and strings, and passes each one with a fixed event name to a FirebaseAnalytics object, but only
 * while loggingEnabled is true. Result and error codes are reduced to a 0/1 result plus 0/1
 * error-category flags, and some codes return without any event. productId, blePairing,
 * wifiPairing and wifiReconnecting are shared state: several methods write productId and later
 * events read it, and the pairing and reconnect flags gate their log methods and are cleared after
 * one event. Failed pairings and connections also emit cc_unregister_camera_reconnect when
 * CameraConnectManager knows or has saved the camera.
 */
package app.analytics2;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenrovex.eos.CameraErrorCode;
import com.fenrovex.eos.BleConnection2;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.analytics.ConnectivityCheck;

import jp.co.fenrovex.ic.cameraconnect.app.CCApp;
import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;

import app.syvara.ConnectionType;

import app.connect.WifiProfile;
import app.connect.CameraConnectManager;

import app.util.EventCodeMapper;

/**
 * カメラ通信アナリティクスクラス
 */
public final class CameraAnalytics {

    /**
     * INSTANCE, instance and sInstance all hold this one object; the constructor is public, so any
     * other instance gets its own flags and productId.
     */
    public static final CameraAnalytics INSTANCE = new CameraAnalytics();
    public static final CameraAnalytics instance = INSTANCE;
    public static final CameraAnalytics sInstance = INSTANCE;

    public boolean sendEnabled = true;
    public boolean reportEnabled = true;
    /* 各種ログが有効かどうか */
    public boolean loggingEnabled = false;

    /* Google Analytics 用オブジェクト */
    public FirebaseAnalytics firebaseAnalytics;

    /* 汎用的に使う事がある作業用変数 */
    public long timestamp;
    /**
     * Written by toProductId, logBleReconnectFailure, logImageCanonLink and logGuideSelect; the
     * BLE pairing, Wi-Fi pairing, Wi-Fi reconnect and BLE reconnect-failure events send whatever
     * value it holds at that moment, which is empty until one of those runs.
     */
    public String productId = "";

    /* 各種接続用フラグ */
    public boolean wifiPairing = false;
    /**
     * Set through setConnecting; logWifiReconnect logs only while it is true and clears it after
     * its event.
     */
    public boolean wifiReconnecting = false;
    /**
     * Read only by logBlePairingError and logBlePairingEncryptError, which log nothing while it is
     * false and clear it after their one event, so only the first result per pairing is sent.
     */
    public boolean blePairing = false;
    public boolean nfcEnabled = false;
    /** The summer-time switch as last logged; a change of it is logged once. */
    public boolean summerTime = false;

    public CameraAnalytics() {
        // Google Analytics 用オブジェクト取得
        if (CCApp.getInstance() != null) {
            // If CCApp.getInstance() returns null at construction, firebaseAnalytics stays null.
            firebaseAnalytics = FirebaseAnalytics.getInstance(CCApp.getInstance().getApplicationContext());
        }
    }

    // 内部利用フラグ用のプロダクトID文字列変換
    public String toProductId(int camId) {
        // Lowercase hex without padding, e.g. 255 gives "0xff" and -1 gives "0xffffffff"; the
        // result is also kept in productId for later events.
        productId = String.format("0x%x", camId);
        return productId;
    }

    /**
     * アナリティクスイベントトラッキング関数
     * ログ出力有効/無効判定を挟んでトラッキング送信を行う
     */
    public void logEvent(@NonNull String event) {
        if (loggingEnabled) {
            // With no parameters, a null Bundle is passed along with the event name.
            firebaseAnalytics.a(null, event);
        }
    }

    /**
     * アナリティクスイベントトラッキング関数
     * ログ出力有効/無効判定を挟んでトラッキング送信を行う
     */
    public void logEventLong(@NonNull String event, @NonNull String key, long value) {
        if (loggingEnabled) {
            firebaseAnalytics.a(ConnectivityCheck.longBundle(key, value), event);
        }
    }

    /**
     * アナリティクスイベントトラッキング関数
     * ログ出力有効/無効判定を挟んでトラッキング送信を行う
     */
    public void logEventString(@NonNull String event, @NonNull String key, @NonNull String value) {
        if (loggingEnabled) {
            firebaseAnalytics.a(ConnectivityCheck.stringBundle(key, value), event);
        }
    }
    /**
     * keys[i] is paired with values[i]; values needs at least keys.length entries or an
     * ArrayIndexOutOfBoundsException is thrown, extra values are ignored, a repeated key keeps the
     * later value, and an empty keys array yields an empty Bundle.
     */
    public void logEventWithParams(@NonNull String event, @NonNull String[] keys, @NonNull long[] values) {
        if(loggingEnabled) {
            Bundle bundle = new Bundle();
            for (int i=0; i<keys.length; i++) {
                bundle.putLong(keys[i], values[i]);
            }
            firebaseAnalytics.a(bundle, event);
        }
    }

    /* **************************/
    /*** Analyticsログ送信部分 STRAT ***/
    /* **************************/

    /** BLE接続(ハンドオーバ時)  */
    public void logBleHandOver(@Nullable AccountCheckResult result, boolean reconnect) {
        if (loggingEnabled) {
            // 接続種別
            long type = reconnect ? 1 : 0;

            // エラー種別
            String errorType = "unknown";
            // The four flags are declared without values, so each switch branch must assign all of
            // them before the Bundle is built; result 0 means success and 1 failure.
            long result_int;
            long error_camera_reject;
            long error_os;
            long error_timeout;
            if(result != null){
                errorType = ConnectivityCheck.errorName(result.resultCode);
                // The switch works on EventCodeMapper's index, not the raw code: 0 is success, 53,
                // 64 and 77 return with no event, 57 to 62 set error_camera_reject, 73 sets
                // error_timeout, 76 sets error_os, and any other index is a failure with no
                // category flag.
                switch(EventCodeMapper.toIndex(result.resultCode)){
                    case 0:
                        result_int = 0;
                        error_camera_reject = 0;
                        error_os = 0;
                        error_timeout = 0;
                        break;
                    case 53:
                    case 64:
                    case 77:
                        // 記録対象外
                        return;
                    case 57:
                    case 58:
                    case 59:
                    case 60:
                    case 61:
                    case 62:
                        result_int = 1;
                        error_camera_reject = 1;
                        error_os = 0;
                        error_timeout = 0;
                        break;
                    case 73:
                        result_int = 1;
                        error_camera_reject = 0;
                        error_os = 0;
                        error_timeout = 1;
                        break;
                    case 76:
                        result_int = 1;
                        error_camera_reject = 0;
                        error_os = 1;
                        error_timeout = 0;
                        break;
                    default:
                        // 不明なエラー
                        result_int = 1;
                        error_camera_reject = 0;
                        error_os = 0;
                        error_timeout = 0;
                        break;
                }
            } else {
                // A null result is logged as a failure with every category flag 0 and error_id
                // "unknown".
                result_int = 1;
                error_camera_reject = 0;
                error_os = 0;
                error_timeout = 0;
            }

            // type and type_num carry the same value, 1 for a reconnect and 0 otherwise.
            Bundle bundle = ConnectivityCheck.longBundle("type", type);
            bundle.putLong("type_num", type);
            bundle.putLong("result", result_int);
            bundle.putLong("error_camera_reject", error_camera_reject);
            bundle.putLong("error_os", error_os);
            bundle.putLong("error_timeout", error_timeout);
            bundle.putString("error_id", errorType);
            firebaseAnalytics.a(bundle, "cc_cnct_ble_hand_over");
        }
    }

    /** BLEペアリング結果 */
    public void logBlePairingError(@NonNull CameraErrorCode errorCode, String macAddress) {
        if (loggingEnabled && blePairing) {
            // エラー種別
            String ret_error_id;
            long ret_result;
            long error_encrypt;
            long error_user_cancel;
            long error_os;

            // 0なら成功
            ret_error_id = "EOSError_" + String.format("0x%x", errorCode.code);
            switch (errorCode.code) {
                case 0:         // NOERROR
                    ret_result = 0;
                    error_encrypt = 0;
                    error_user_cancel = 0;
                    error_os = 0;
                    break;
                case 0x10000403:
                    ret_result = 1;
                    error_encrypt = 0;
                    error_user_cancel = 1;
                    error_os = 0;
                    break;
                case 0x10000404:
                    ret_result = 1;
                    error_encrypt = 1;
                    error_user_cancel = 0;
                    error_os = 0;
                    break;
                case 0x10000405:
                    ret_result = 1;
                    error_encrypt = 0;
                    error_user_cancel = 0;
                    error_os = 1;
                    break;
                default:
                    // 不明なエラー
                    ret_result = 1;
                    error_encrypt = 0;
                    error_user_cancel = 0;
                    error_os = 0;
            }

            Bundle bundle = ConnectivityCheck.longBundle("result", ret_result);
            bundle.putLong("error_encrypt", error_encrypt);
            bundle.putLong("error_user_cancel", error_user_cancel);
            bundle.putLong("error_os", error_os);
            // productId is the shared field as last set elsewhere, not derived from the error
            // code.
            bundle.putString("product_id", productId);
            bundle.putString("error_id", ret_error_id);
            firebaseAnalytics.a(bundle, "cc_cnct_ble_pairing");

            // Cleared before the follow-up event, so a repeated call for the same pairing logs
            // nothing.
            blePairing = false;
            // Only on failure with a MAC address: a camera that CameraConnectManager already knows
            // also gets a failed cc_unregister_camera_reconnect, with its hidden flag passed as
            // the KNOWN/UNKNOWN state.
            if (macAddress != null && ret_result != 0) {
                WifiProfile camera = CameraConnectManager.INSTANCE.getKnownCamera(macAddress);
                if (camera != null) {
                    logUnregisterCameraReconnect(false, camera.hidden, ConnectionType.BLE);
                }
            }
        }
    }

    /**
     * Emits cc_cnct_ble_pairing with the same fields as logBlePairingError's encryption case but a
     * fixed error_id "unknown", then clears blePairing and runs the known-camera follow-up
     * whenever a MAC address is given, since this path is always a failure.
     */
    public void logBlePairingEncryptError(String macAddress) {
        if (loggingEnabled && blePairing) {
            String ret_error_id = "unknown";
            long ret_result = 1;
            long error_encrypt = 1;
            long error_user_cancel = 0;
            long error_os = 0;
            Bundle bundle = ConnectivityCheck.longBundle("result", ret_result);
            bundle.putLong("error_encrypt", error_encrypt);
            bundle.putLong("error_user_cancel", error_user_cancel);
            bundle.putLong("error_os", error_os);
            bundle.putString("product_id", productId);
            bundle.putString("error_id", ret_error_id);
            firebaseAnalytics.a(bundle, "cc_cnct_ble_pairing");
            blePairing = false;
            if (macAddress != null) {
                WifiProfile camera = CameraConnectManager.INSTANCE.getKnownCamera(macAddress);
                if (camera != null) {
                    logUnregisterCameraReconnect(false, camera.hidden, ConnectionType.BLE);
                }
            }
        }
    }

    /**
     * Always reports result 1 with error_encrypt 1 and a fixed error_id; with a null connection
     * the previous productId is sent unchanged.
     */
    public void logBleReconnectFailure(@Nullable BleConnection2 bleConnection) {
        if(!loggingEnabled){
            return;
        }
        if(bleConnection != null) {
            // Overwrites the shared productId, so later pairing and Wi-Fi events carry this
            // camera's ID too.
            productId = "0x" + bleConnection.getProductIdHex();
        }
        long ret_result = 1;
        String ret_error_id = "CC_ERROR_BLE_FAIL_CONNECT_ENCRYPT";
        long error_encrypt = 1;
        long error_os = 0;
        Bundle bundle = ConnectivityCheck.longBundle("result", ret_result);
        bundle.putString("product_id", productId);
        bundle.putLong("error_encrypt", error_encrypt);
        bundle.putLong("error_os", error_os);
        bundle.putString("error_id", ret_error_id);
        firebaseAnalytics.a(bundle, "cc_cnct_ble_reconnect");
    }

    /**
     * Emits cc_cnct_connect_ble_camera first, then adds the reconnect keys to the same Bundle and
     * emits cc_cnct_ble_reconnect, so that second event also carries result and product_id; a null
     * connection logs nothing at all.
     */
    public void logBleConnect(@Nullable BleConnection2 bleConnection, long result, long errorOS, @NonNull String errorId, boolean isReconnect) {
        FirebaseAnalytics pushLog = firebaseAnalytics;
        if (!loggingEnabled || bleConnection == null) {
            return;
        }
        // A local variable that shadows the field, so the shared productId is not changed here.
        String productId = "0x" + bleConnection.getProductIdHex();
        Bundle b = new Bundle();
        b.putLong("result", result);
        b.putString("product_id", productId);
        pushLog.a(b, "cc_cnct_connect_ble_camera");
        if(isReconnect){
            b.putLong("error_encrypt", 0L);
            b.putLong("error_os", errorOS);
            b.putString("error_id", errorId);
            pushLog.a(b, "cc_cnct_ble_reconnect");
        } else {
            boolean isRegisteredCamera = false;
            boolean hidden = false;
            String macAddress = bleConnection.address;
            // A saved camera is always reported with state KNOWN; otherwise a known-camera profile
            // supplies the hidden flag, and a camera found by neither check emits no follow-up
            // event.
            if (CameraConnectManager.isSavedCamera(macAddress)) {
                //すでにペアリング済みだったとき
                hidden = true;
                isRegisteredCamera = true;
            } else {
                String camMac = bleConnection.address;
                if (camMac != null) {
                    WifiProfile camera = CameraConnectManager.INSTANCE.getKnownCamera(camMac);
                    if (camera != null) {
                        isRegisteredCamera = true;
                        hidden = camera.hidden;
                    }
                }
            }
            if (isRegisteredCamera) {
                // result 0 counts as success and any other value as failure.
                logUnregisterCameraReconnect(result == 0L, hidden, ConnectionType.BLE);
            }
        }
    }

    public void logBleConnectError(@Nullable BleConnection2 bleConnection, @NonNull CameraErrorCode errorCode, boolean isReconnect) {
        if(!loggingEnabled){
            return;
        }
        // Reduces the code to result and errOs: 0 gives 0 and 0, 0x10000405 gives 1 and 1,
        // anything else 1 and 0; logBleConnect then applies its own null-connection check.
        String errId = "EOSError_" + String.format("0x%x", errorCode.code);
        long errOs = 0;
        long result = 0;
        if(errorCode.code == 0){
            result = 0;
            errOs = 0;
        } else if(errorCode.code == 0x10000405){
            result = 1;
            errOs = 1;
        } else {
            result = 1;
            errOs = 0;
        }
        logBleConnect(bleConnection, result, errOs, errId, isReconnect);
    }

    /** ImageCanonLink * */
    public void logImageCanonLink(Integer camProductId, boolean isLogin) {
        if(!loggingEnabled){
            return;
        }

        // ImageCanon連携ログ
        long linkLog = isLogin ? 1 : 0;
        // A null product ID is logged as "0" and leaves the shared productId untouched; otherwise
        // the hex form, e.g. "0x1a" for 26, is written to both.
        String productIdStr;
        if(camProductId == null){
            productIdStr = "0";
        } else {
            productId = productIdStr = String.format("0x%x", camProductId);
        }

        Bundle bundle = new Bundle();
        // type_num is 1 for a login and 0 otherwise.
        bundle.putLong("type_num", linkLog);
        bundle.putString("product_id", productIdStr);
        firebaseAnalytics.a(bundle, "cc_external_app_imagecanon_link");
    }

    /** アンマッチガイド（guide_select） */
    public void logGuideSelect(boolean isReconnect, @Nullable Integer camProdid, @NonNull ConnectionType connectionType) {
        // A null product ID skips the event entirely, unlike logImageCanonLink which sends "0";
        // the event name depends on isReconnect and the hex ID also replaces the shared productId.
        if(loggingEnabled && camProdid != null) {
            String event = isReconnect ? "cc_guide_v3_select_reconnect" : "cc_guide_v3_select_new";
            String connect_camera_product_id = String.format("0x%x", camProdid);
            productId = connect_camera_product_id;
            Bundle bundle = new Bundle();
            bundle.putString("input_product_id", connect_camera_product_id);
            bundle.putString("type", connectionType.name());
            firebaseAnalytics.a(bundle, event);
        }
    }

    public void logUnregisterCameraDetect(@NonNull ConnectionType type, boolean known) {
        if(!loggingEnabled){
            return;
        }

        // state is KNOWN or UNKNOWN from known, and type is the enum constant's name.
        String validLog = known ? "KNOWN" : "UNKNOWN";
        Bundle bundle = ConnectivityCheck.stringBundle("state", validLog);
        bundle.putString("type", type.name());
        firebaseAnalytics.a(bundle, "cc_unregister_camera_detect");

    }

    public void logUnregisterCameraReconnect(boolean ok, boolean known, @NonNull ConnectionType connectionType) {
        if(!loggingEnabled){
            return;
        }

        // ok maps to result 0 and failure to 1, the same convention as the other result fields.
        long success = ok ? 0 : 1;
        String validLog = known ? "KNOWN" : "UNKNOWN";
        Bundle bundle = new Bundle();
        bundle.putLong("result", success);
        bundle.putString("state", validLog);
        bundle.putString("type", connectionType.name());
        firebaseAnalytics.a(bundle, "cc_unregister_camera_reconnect");
    }

    /**
     * Runs only while wifiPairing is set and clears it after one event; the failure follow-up
     * looks the camera up by ipAddress, reports a saved camera without a profile as KNOWN, and
     * emits nothing further for an address found by neither check.
     */
    public void logWifiPairing(CameraErrorCode errorCode, String ipAddress) {
        if (loggingEnabled && wifiPairing) {
            String ret_error_id;
            long ret_result;
            long error_user_cancel;
            // 0なら成功
            if(errorCode != null) {
                // e.g. code 0 gives "EOSError_0x0" with result 0, while 0x10000103 gives result 1
                // with error_user_cancel set.
                ret_error_id = "EOSError_" + String.format("0x%x", errorCode.code);
                switch (errorCode.code) {
                    case 0:         // NOERROR
                        ret_result = 0;
                        error_user_cancel = 0;
                        break;
                    case 0x1000_0103:       // ユーザキャンセル
                        ret_result = 1;
                        error_user_cancel = 1;
                        break;
                    default:
                        // 不明なエラー
                        ret_result = 1;
                        error_user_cancel = 0;
                }
            } else {
                // A null error code is logged as a failure with error_id "unknown".
                ret_error_id = "unknown";
                ret_result = 1;
                error_user_cancel = 0;
            }

            Bundle bundle = ConnectivityCheck.longBundle("result", ret_result);
            bundle.putLong("error_user_cancel", error_user_cancel);
            bundle.putString("product_id", productId);
            bundle.putString("error_id", ret_error_id);
            firebaseAnalytics.a(bundle, "cc_cnct_wifi_pairing");

            wifiPairing = false;
            if (ipAddress != null && ret_result != 0) {
                WifiProfile camera = CameraConnectManager.INSTANCE.getKnownCamera(ipAddress);
                boolean isKnown = true;
                boolean isHidden;
                if (camera != null) {
                    isHidden = camera.hidden;
                } else if(CameraConnectManager.isSavedCamera(ipAddress)){
                    isHidden = true;
                } else {
                    isKnown = false;
                    isHidden = false;
                }
                if(isKnown){
                    logUnregisterCameraReconnect(false, isHidden, ConnectionType.WIFI);
                }
            }
        }
    }

    public void logWifiReconnect(CameraErrorCode errorCode) {
        if (loggingEnabled && wifiReconnecting) {
            // A null code or any nonzero code gives 1; only code 0 gives 0.
            long ret_result = errorCode == null || errorCode.code != 0 ? 1 : 0;
            Bundle bundle = ConnectivityCheck.longBundle("result", ret_result);
            bundle.putString("product_id", productId);
            firebaseAnalytics.a(bundle, "cc_cnct_wifi_reconnect");
            wifiReconnecting = false;
        }

    }

    /**
     * Marks whether a Wi-Fi reconnection of the camera is under way; its result is logged once
     * (logWifiReconnect) while this is set.
     */
    public void setConnecting(boolean connecting) {
        wifiReconnecting = connecting;
    }

    public void logLiveStream(boolean ok) {
        if(!loggingEnabled){
            return;
        }
        // ok gives result 0 and failure 1; nothing else is attached.
        long ret_result = ok ? 0 : 1;
        Bundle bundle = ConnectivityCheck.longBundle("result", ret_result);
        firebaseAnalytics.a(bundle, "cc_livestream_liveview");
    }

    /** NFC接続 */
    public void logNfcHandOver(@Nullable AccountCheckResult result) {
        if (loggingEnabled) {
            // エラー種別
            String errorType = "unknown";
            long result_int, error_camera_reject, error_timeout, error_os;
            if(result != null) {
                errorType = ConnectivityCheck.errorName(result.resultCode);
                // Indexed like logBleHandOver but with other cases: 25, 26, 28, 30 to 35, 38, 40,
                // 42, 43 and 46 to 49 return with no event, 37 and 39 set error_camera_reject, 36
                // and 73 set error_timeout, and error_os is 0 on every path.
                switch(EventCodeMapper.toIndex(result.resultCode)){
                    case 0:
                        result_int = 0;
                        error_camera_reject = 0;
                        error_timeout = 0;
                        error_os = 0;
                        break;
                    case 25:
                    case 26:
                    case 28:
                    case 30:
                    case 31:
                    case 32:
                    case 33:
                    case 34:
                    case 35:
                    case 38:
                    case 40:
                    case 42:
                    case 43:
                    case 46:
                    case 47:
                    case 48:
                    case 49:
                        // 記録対象外
                        return;
                    case 37:
                    case 39:
                        result_int = 1;
                        error_camera_reject = 1;
                        error_timeout = 0;
                        error_os = 0;
                        break;
                    case 36:
                    case 73:
                        result_int = 1;
                        error_camera_reject = 0;
                        error_timeout = 1;
                        error_os = 0;
                        break;
                    default:
                        // 不明なエラー
                        result_int = 1;
                        error_camera_reject = 0;
                        error_timeout = 0;
                        error_os = 0;
                        break;
                }
            } else {
                // A null result is a failure with no category flag and error_id "unknown".
                result_int = 1;
                error_camera_reject = 0;
                error_timeout = 0;
                error_os = 0;
            }
            // Unlike the BLE hand-over event, there is no type or type_num field.
            Bundle bundle = ConnectivityCheck.longBundle("result", result_int);
            bundle.putLong("error_camera_reject", error_camera_reject);
            bundle.putLong("error_timeout", error_timeout);
            bundle.putLong("error_os", error_os);
            bundle.putString("error_id", errorType);
            firebaseAnalytics.a(bundle, "cc_cnct_nfc_hand_over");
        }
    }
}
