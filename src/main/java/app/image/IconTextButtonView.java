/*
 * Combines an icon, a label and a change marker in one frame. The marker shows only while the
 * button is both enabled and flagged as changed. setEnabled and setIsChange each recompute this,
 * so they can be called in either order.
 */
package app.image;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * アイコン＋テキストのボタン
 */
public final class IconTextButtonView extends FrameLayout {

    /** アイコン */
    public ImageView icon;
    /** テキスト */
    public TextView label;
    /** 変更状態の表示 */
    public View container;
    /** 変更状態 */
    public boolean changed;

    /** {@inheritDoc} */
    @Override
    public final void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        // 有効 & 変更状態 で 表示
        int visibility = (changed && isEnabled()) ? VISIBLE : INVISIBLE;
        // INVISIBLE keeps the marker's space in the layout. container must be set before either
        // method runs, because it is not null-checked.
        container.setVisibility(visibility);
    }

    /**
     * アイコン変更
     */
    public final void setImage(int image) {
        if (icon != null) {
            icon.setImageResource(image);
        }
    }

    /**
     * 変更状態を設定
     */
    public final void setIsChange(boolean change) {
        this.changed = change;

        // 有効 & 変更状態 で 表示
        int visibility = (change && isEnabled()) ? VISIBLE : INVISIBLE;
        container.setVisibility(visibility);
    }

    /**
     * テキスト変更
     */
    public final void setText(int text) {
        if (label != null) {
            label.setText(text);
        }
    }

    /** コンストラクタ */
    public IconTextButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
