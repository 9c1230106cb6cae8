package jp.co.fenrovex.ic.cameraconnect.common;

/**
 * ListItemクラス
 */
public final class ListItem {
    public final String label;
    public String subtitle;
    public final int itemIndex;
    public final int titleResId;
    public int level;
    public int flags;
    public int badgeCount;

    /**
     * コンストラクタ
     */
    public ListItem(final int i, final int i2, final String s) {
        badgeCount = 0;
        // subtitle starts empty rather than null.
        subtitle = "";
        flags = 0;
        // level defaults to 1, and the four-argument constructor overrides it.
        level = 1;
        itemIndex = i;
        titleResId = i2;
        label = s;
        return;
    }

    public ListItem(final int n, final int n2, final String label, final int level) {
        this(n, n2, label);
        this.level = level;
    }
}
