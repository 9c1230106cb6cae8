/*
 * Data holder for one list row: index, title resource and label are fixed, while subtitle, level,
 * flags and badge count can change.
 */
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
    public ListItem(final int itemIndex, final int titleResId, final String label) {
        badgeCount = 0;
        // Defaults are an empty subtitle, no flags, no badge and level 1, which the four-argument
        // constructor overrides.
        subtitle = "";
        flags = 0;
        level = 1;
        this.itemIndex = itemIndex;
        this.titleResId = titleResId;
        this.label = label;
        return;
    }

    public ListItem(final int itemIndex, final int titleResId, final String label, final int level) {
        this(itemIndex, titleResId, label);
        this.level = level;
    }
}
