package jp.co.fenrovex.ic.cameraconnect.capture;

import androidx.annotation.StringRes;

/**
 * {@link MovieSoundAdapter} の各項目が保有するデータの構造を定義するクラス。
 */
public final class ListItem {

    /**
     * 各項目を示すラベルの文字列。
     */
    public String text;

    /**
     * 表示文字列のリソースID。
     *
     * {@link #text} が null の場合に使用される。
     */
    @StringRes
    public int resId;

    /**
     * 各項目に関連付けるデータ。
     */
    public Object value;

}
