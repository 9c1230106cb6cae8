package jp.co.fenrovex.ic.camcomapp.share.key;

/**
 * 共有プリファレンスキークラス
 */
public class PreferenceKey {

    // 削除するGPSタグ
    public static final String DELETE_KEY = "DeleteGioTag";

    // リサイズの設定
    public static final String RESIZE_KEY = "Resize";

    // カードの選択
    public static final String CARD_SELECT_KEY = "CardSelect";

    // リモートバルブ撮影
    public static final String RC_BULB_KEY = "keyRemoteBulbLongtap";

    // リモートシャッタ半押し
    public static final String RC_SW1_KEY = "keyRemoteHalfRelease";
}
