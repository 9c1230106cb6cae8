/*
 * Decides how a remote-control error reported over BLE is shown: isNeedToast says whether an error
 * mode and detail pair should raise a toast, and getErrorString gives the text for a detail. The
 * two lists differ, so a detail can have text without being toasted. LENS_CAUTION and
 * UNSUPPORT_CODE have text but never yield true. BATTERY_LOW yields true only in SESSION mode,
 * while the card, shooting and focus details do so only in SHOOT mode.
 */
package jp.co.fenrovex.ic.cameraconnect.blepairing;

import android.content.Context;

import com.fenrovex.eos.EOSBLERemoteControlService.REMOCON_ERROR_DETAIL;
import com.fenrovex.eos.EOSBLERemoteControlService.REMOCON_ERROR_MODE;

import jp.co.fenrovex.ic.cameraconnect.R;

/**
 * ソフトトリガー時のエラー表示チェッククラス
 */
public class BleErrorChecker {

    /**
     * Toast表示の有無のチェック
     * @param errMode エラーモード種別
     * @param errKind エラー詳細
     * @return          Toast表示有無(true:表示する　false:表示しない)
     */
    public static boolean isNeedToast(REMOCON_ERROR_MODE errMode, REMOCON_ERROR_DETAIL errKind) {
        boolean isNeedToast = false;
        // Any mode other than SESSION or SHOOT, including null, falls through and returns false.
        if( errMode == REMOCON_ERROR_MODE.SESSION ) {
            if( errKind == REMOCON_ERROR_DETAIL.NEED_CHECK_CAMERA ) {
                isNeedToast = true;
            } else if( errKind == REMOCON_ERROR_DETAIL.BUSY ) {
                isNeedToast = true;
            } else if( errKind == REMOCON_ERROR_DETAIL.BATTERY_LOW ) {
                isNeedToast = true;
            }
        } else if( errMode == REMOCON_ERROR_MODE.SHOOT ) {
            if( errKind == REMOCON_ERROR_DETAIL.NEED_CHECK_CAMERA ) {
                isNeedToast = true;
            } else if( errKind == REMOCON_ERROR_DETAIL.BUSY ) {
                isNeedToast = true;
            } else if( errKind == REMOCON_ERROR_DETAIL.CARD_LOCK ) {
                isNeedToast = true;
            } else if( errKind == REMOCON_ERROR_DETAIL.CARD_FULL ) {
                isNeedToast = true;
            } else if( errKind == REMOCON_ERROR_DETAIL.SHOOT_FAILED ) {
                isNeedToast = true;
            } else if( errKind == REMOCON_ERROR_DETAIL.AF_UNFOCUS ) {
                isNeedToast = true;
            }
        }

        return isNeedToast;
    }

    /**
     * エラーメッセージ取得
     * @param context コンテキスト
     * @param errKind エラー詳細
     * @return          エラーメッセージ(nullは指定詳細なし)
     */
    public static String getErrorString(Context context, REMOCON_ERROR_DETAIL errKind) {
        String errStr = null;
        // With a null context, or a detail not matched below, the result is null, so callers must
        // handle a missing message.
        if( context != null ) {
            if( errKind == REMOCON_ERROR_DETAIL.UNSUPPORT_CODE ) {
                // Only this detail uses a fixed literal instead of a string resource, so its text
                // does not change with the device language.
                errStr = "未サポートOp Code";
            } else if( errKind == REMOCON_ERROR_DETAIL.NEED_CHECK_CAMERA ) {
                errStr = context.getString( R.string.msg_capture_error );
            } else if( errKind == REMOCON_ERROR_DETAIL.BUSY ) {
                errStr = context.getString( R.string.msg_camera_busy );
            } else if( errKind == REMOCON_ERROR_DETAIL.CARD_LOCK ) {
                errStr = context.getString( R.string.msg_capture_card_locked );
            } else if( errKind == REMOCON_ERROR_DETAIL.CARD_FULL ) {
                errStr = context.getString( R.string.msg_capture_card_full );
            } else if( errKind == REMOCON_ERROR_DETAIL.SHOOT_FAILED ) {
                errStr = context.getString( R.string.msg_capture_failed );
            } else if( errKind == REMOCON_ERROR_DETAIL.AF_UNFOCUS ) {
                errStr = context.getString( R.string.msg_capture_focus_failure );
            } else if( errKind == REMOCON_ERROR_DETAIL.BATTERY_LOW ) {
                errStr = context.getString( R.string.msg_capture_low_bat );
            } else if( errKind == REMOCON_ERROR_DETAIL.LENS_CAUTION ) {
                errStr = context.getString( R.string.Message_UIAlert_BleRemoteControl_LensBarrelExtends );
            }

        }
        return errStr;
    }
}
