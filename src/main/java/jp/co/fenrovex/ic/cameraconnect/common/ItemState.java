package jp.co.fenrovex.ic.cameraconnect.common;

/**
 * ItemStateクラス
 */
final public class ItemState {
    /**
     * The no-argument constructor leaves name and value null and enabled false.
     */
    public String name;
    public boolean enabled;
    public Object value;

    /**
     * コンストラクタ
     * @param name      項目名
     * @param enabled   有効状態
     * @param value     設定している値
     */
    public ItemState(final String name, final boolean enabled, final Object value) {
        this.name = name;
        this.enabled = enabled;
        this.value = value;
    }

    /**
     * デフォルトコンストラクタ
     */
    public ItemState() {}
}
