/*
 * Enumerates the kinds of capture setting and maps each kind to two integers: a camera property
 * code from getPropertyCode and a drawable id from getIconResId. Both lookups are switches on this
 * constant that fall back to 0, so callers must read 0 as "no property" or "no icon".
 * COMP_ADJECTIVE is the one kind that reads outside state: its code depends on the function-lock
 * flag of the CameraSettings singleton at call time, so two calls can give different codes. Some
 * constants share one code, so a code cannot always be turned back into a single constant.
 */
package jp.co.fenrovex.ic.cameraconnect.capture;

import jp.co.fenrovex.ic.cameraconnect.R;

/**
 * 撮影パラメーターの種別.
 */
public enum CaptureParam {

    /**
     * 無効値
     */
    NONE,

    /**
     * 撮影モード
     */
    AE_MODE,

    /**
     * シャッタースピード値（時間制御）
     */
    TV,

    /**
     * 絞り値（Av制御）
     */
    AV,

    /**
     * 露出補正値
     */
    COMP,

    /**
     * 微調露出補正値
     */
    COMP_ADJECTIVE,

    /**
     * ISO感度値
     */
    ISO,

    /**
     * デジタルズーム値
     */
    DC_ZOOM,

    /**
     * パワーズーム値
     */
    POWER_ZOOM,

    /**
     * ズーム値
     */
    TOGGLE_ZOOM,

    /**
     *　デジタルズーム倍率
     */
    DIGITAL_ZOOM_RATE,

    /**
     * 外部スピードライト有無変更
     */
    DC_STROBE,

    /**
     * ホワイトバランス値
     */
    WB,

    /**
     * 測光モード
     */
    METERING_MODE,

    /**
     * AFモード
     */
    AF_MODE,

    /**
     * EVFAF
     */
    EVFAF,

    /**
     * ドライブモード
     */
    DRIVE,

    /**
     * フラッシュ発光/非発光
     */
    FLASH,

    /**
     * 記録画素数/画像記録画質
     */
    STILL_QUALITY,

    /**
     * MFモード
     */
    MF,

    /**
     * 動画画質パラメータ（形式・画像サイズ・フレームレート）
     */
    MOVIE_QUALITY,

    /**
     * 動画画質パラメータ（形式・画像サイズ・フレームレート）
     */
    MOVIE_QUALITY_EX,

    /**
     * 動画の録音パラメーター
     */
    MOVIE_SOUND,

    /**
     * 動画の4ch収録時の録音パラメーター
     */
    MOVIE_SOUND_4CH,

    /**
     * 動画のサーボAF
     */
    MOVIE_SERVO,

    /**
     * 動画のセルフタイマー
     */
    MOVIE_SELF_TIMER,

    /**
     * 動画のプリレック
     */
    MOVIE_PRE_REC,

    /**
     * カラーフィルター
     */
    COLOR_FILTER,

    /**
     * フォーカスロック
     */
    FOCUS_LOCK,

    /**
     * getPropertyCode gives 16777736 for this kind, and getIconResId gives 0.
     */
    WB_SHIFT,

    /**
     * getPropertyCode gives 16778437 for this kind, and there is no icon.
     */
    CINEMA_VIEW,

    /**
     * フラッシュモード
     */
    FL_MODE,

    /**
     * フラッシュの調光補正
     */
    FL_COMP,

    /**
     * フラッシュの出力
     */
    FL_OUTPUT,

    /**
     * Its code is 8206, separate from the 8202 that FL_OUTPUT gets.
     */
    FL_SIMPLE_OUTPUT,

    /**
     * フラッシュのズーム
     */
    FL_ZOOM,

    /**
     * フラッシュのシンクロ
     */
    FL_SYNCHRO_TIMING,

    /**
     * AEBフラッシュ
     */
    FL_FEB,

    /**
     * フラッシュの回数
     */
    FL_COUNT,

    /**
     * フラッシュの周期
     */
    FL_FREQUENCY,

    /**
     * Gets code 8208, one below the 8209 that FL_SENDER_FIRING gets.
     */
    FL_WIRELESS,

    /**
     * Shares code 8210 with FL_GROUP, so a lookup by code cannot tell these two apart.
     */
    FL_GROUP_DETAIL,

    /**
     * フラッシュの無線の詳細設定
     */
    FL_WIRELESS_DETAIL,

    /**
     * Gets code 8209.
     */
    FL_SENDER_FIRING,

    /**
     * Gets the same code 8210 as FL_GROUP_DETAIL.
     */
    FL_GROUP,

    /**
     * フラッシュAグループの出力
     */
    FL_GROUP_A_OUTPUT,

    /**
     * フラッシュBグループの出力
     */
    FL_GROUP_B_OUTPUT,

    /**
     * フラッシュCグループの出力
     */
    FL_GROUP_C_OUTPUT,

    /**
     * フラッシュDグループの出力
     */
    FL_GROUP_D_OUTPUT,

    /**
     * フラッシュEグループの出力
     */
    FL_GROUP_E_OUTPUT,

    /**
     * フラッシュAグループの調光補正
     */
    FL_GROUP_A_COMP,

    /**
     * フラッシュBグループの調光補正
     */
    FL_GROUP_B_COMP,

    /**
     * フラッシュCグループの調光補正
     */
    FL_GROUP_C_COMP,

    /**
     * フラッシュDグループの調光補正
     */
    FL_GROUP_D_COMP,

    /**
     * フラッシュEグループの調光補正
     */
    FL_GROUP_E_COMP,

    /**
     * Gets code 8217, which is separate from the per-group compensation codes of A to E.
     */
    FL_GROUP_AB_COMP,

    /**
     * フラッシュAグループの発光モード
     */
    FL_GROUP_A_MODE,

    /**
     * フラッシュBグループの発光モード
     */
    FL_GROUP_B_MODE,

    /**
     * フラッシュCグループの発光モード
     */
    FL_GROUP_C_MODE,

    /**
     * フラッシュDグループの発光モード
     */
    FL_GROUP_D_MODE,

    /**
     * フラッシュEグループの発光モード
     */
    FL_GROUP_E_MODE,

    /**
     * Gets code 8212.
     */
    FL_GROUP_AB_RATIO,

    /**
     * Gets code 8211.
     */
    FL_RADIO_CHANNEL,

    /**
     * Gets code 8228.
     */
    FL_RADIO_ID,

    /**
     * Gets code 8242, the highest flash code in the table.
     */
    FL_RATIO_CONTROL;

    /**
     * パラメーター種別に対応するプロパティコードを取得.
     *
     * @return プロパティコード（対応なしは0）
     */
    public final int getPropertyCode() {
        // Seven kinds have no case and fall through to 0: NONE, POWER_ZOOM, FLASH, MF,
        // MOVIE_QUALITY, MOVIE_QUALITY_EX and MOVIE_SOUND.
        switch (this) {
            case AE_MODE:   // モードダイアル
                return 1024;
            case TV:        // シャッタースピード
                return 1030;
            case AV:        // 絞り
                return 1029;
            case COMP:      // 露出補正
                return 1031;
            case COMP_ADJECTIVE:      // 微調露出補正
                // 機能設定ロック状態を確認
                CameraSettings cameraSettings = CameraSettings.getInstance();
                boolean functionLock = cameraSettings.isLockedFunctionMode();
                // When the function mode is unlocked this gives 1155. When it is locked it gives
                // 1031, the COMP code, so the fine adjustment then targets the same property as
                // ordinary compensation.
                if (!functionLock) {
                    return 1155;
                } else {
                    return 1031;
                }

            case ISO:       // ISO感度
                return 1026;
            case DC_ZOOM:   // デジタルズーム
            // DC_ZOOM and TOGGLE_ZOOM both map to 1536. POWER_ZOOM has no case here and gets 0,
            // even though it has an icon.
            case TOGGLE_ZOOM:   // 長焦点/短焦点
                return 1536;
            case DIGITAL_ZOOM_RATE:   // デジタルズーム倍率
                return 1143;

            case DC_STROBE: // DCストロボ
                return 1537;
            case FOCUS_LOCK: // フォーカスロック
                return 1152;

            case WB:        // ホワイトバランス
                return 262;

            case METERING_MODE:   // 測光モード
                return 1027;
            case AF_MODE:        // AFモード
                return 1028;

            case EVFAF:        // EVF/AFモード
                return 1294;

            case DRIVE: // ドライブモード
                return 1025;

            case STILL_QUALITY: // 記録画素数/画像記録画質
                return 256;

            case MOVIE_SOUND_4CH: // 動画の4ch収録時の録音レベル
                return 16778279;

            case MOVIE_SERVO: // 動画のサーボAF
                return 16778302;

            case MOVIE_SELF_TIMER: // 動画のセルフタイマー
                return 16778328;

            case MOVIE_PRE_REC: // 動画のプリレック
                return 16778360;

            case WB_SHIFT: // WBずらし
                return 16777736;

            case CINEMA_VIEW: // シネマプレビュー
                return 16778437;

            case COLOR_FILTER: // カラーフィルター
                return 1151;

            case FL_MODE:
                return 8195;
            case FL_COMP:
                return 8199;
            case FL_OUTPUT:
                return 8202;
            case FL_SIMPLE_OUTPUT:
                return 8206;
            case FL_ZOOM:
                return 8197;
            case FL_SYNCHRO_TIMING:
                return 8200;
            case FL_COUNT:
                return 8203;
            case FL_FEB:
                return 8198;
            case FL_FREQUENCY:
                return 8241;
            case FL_WIRELESS:
                return 8208;
            case FL_GROUP_DETAIL:
            case FL_GROUP:
                return 8210;
            case FL_WIRELESS_DETAIL:
            // FL_WIRELESS_DETAIL and FL_GROUP_A_MODE share 8230. Group B to E modes use their own
            // codes in the 8232 to 8238 range.
            case FL_GROUP_A_MODE:
                return 8230;
            case FL_SENDER_FIRING:
                return 8209;
            case FL_GROUP_A_OUTPUT:
                return 8214;
            case FL_GROUP_B_OUTPUT:
                return 8215;
            case FL_GROUP_C_OUTPUT:
                return 8216;
            case FL_GROUP_D_OUTPUT:
                return 8237;
            case FL_GROUP_E_OUTPUT:
                return 8240;
            case FL_GROUP_A_COMP:
                return 8231;
            case FL_GROUP_B_COMP:
                return 8233;
            case FL_GROUP_C_COMP:
                return 8213;
            case FL_GROUP_D_COMP:
                return 8236;
            case FL_GROUP_E_COMP:
                return 8239;
            case FL_GROUP_AB_COMP:
                return 8217;
            case FL_GROUP_B_MODE:
                return 8232;
            case FL_GROUP_C_MODE:
                return 8234;
            case FL_GROUP_D_MODE:
                return 8235;
            case FL_GROUP_E_MODE:
                return 8238;
            case FL_GROUP_AB_RATIO:
                return 8212;
            case FL_RADIO_CHANNEL:
                return 8211;
            case FL_RADIO_ID:
                return 8228;
            case FL_RATIO_CONTROL:
                return 8242;

            // Any kind without a case above leaves the switch and returns 0.
            default:
                break;
        }
        return 0;
    }

    /**
     * パラメーター種別に対応するアイコンリソースIDを取得.
     *
     * @return アイコンリソースID
     */
    public final int getIconResId() {
        // Thirteen kinds get a drawable: TV, AV, COMP, COMP_ADJECTIVE, ISO, the three zoom kinds,
        // MF, FL_COMP, FLASH, FL_ZOOM and FL_FEB. Every other kind, AE_MODE included even though
        // it has a property code, gets 0.
        switch (this) {
            // NONE breaks out to the shared return of 0 like the default case.
            case NONE:   // 無し
                break;
            case TV:        // シャッター優先
                return R.drawable.capture_param_setting_tv;
            case AV:        // 絞り優先
                return R.drawable.capture_param_setting_av;
            case COMP:      // 露出補正
                return R.drawable.capture_param_setting_comp;
            case COMP_ADJECTIVE:      // 微調露出補正
                return R.drawable.capture_param_setting_comp_adjective;
            case ISO:       // ISO感度
                return R.drawable.capture_param_setting_iso;
            case DC_ZOOM:   // デジタルズーム
            case POWER_ZOOM:   // パワーズーム
            case TOGGLE_ZOOM:   // 長短切り替え
                // DC_ZOOM, POWER_ZOOM and TOGGLE_ZOOM share one drawable, so the icon alone does
                // not show which zoom kind is meant.
                return R.drawable.capture_param_setting_zoom;
            case MF:   // MF
                return R.drawable.capture_param_setting_mf;
            case FL_COMP:   // フラッシュ調光補正
                return R.drawable.capture_flash_comp;
            case FLASH: // フラッシュ設定
                return R.drawable.capture_flash_setting_ext;
            case FL_ZOOM:   // フラッシュズーム
                return R.drawable.capture_flash_zoom;
            case FL_FEB:   // フラッシュFEB
                return R.drawable.capture_flash_feb;
            default:
                break;
        }
        return 0;
    }
}
