/*
 * Holds a scroll view, four buttons and a nullable controller that TwitchLoginClickListener reads
 * on each tap. setViewInsets pads the scroll view's bottom by the system inset and turns off
 * clip-to-padding, so the content can scroll through that space. This class never assigns
 * scrollView, so it must be set before setViewInsets runs.
 */
package app.livestream.listener;

import androidx.core.graphics.Insets;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import control.LoadRequest;
import jp.co.fenrovex.ic.cameraconnect.common.ViewInsetsListener;

public final class TwitchLoginLayout extends ConstraintLayout implements ViewInsetsListener {

    /** 説明画面表示スクロールビュー */
    public ScrollView scrollView;

    public Button twitchLoginButton;

    public Button startButton;

    public Button backButton;

    public Button cancelButton;

    /** Activity */
    @Nullable
    public LoadRequest controller;

    /**
     * コンストラクタ
     *
     * @param context  コンテキスト
     * @param attrs    リソースデータ
     * @param defStyle スタイルデータ
     */
    public TwitchLoginLayout(@NonNull final Context context, @Nullable final AttributeSet attrs, final int defStyle, final int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);

    }

    @Override
    public void setViewInsets(final Insets viewInsets) {
        // The left, top and right padding are reset to 0, replacing any padding the scroll view
        // had from its layout.
        this.scrollView.setPadding(
                0,
                0,
                0,
                viewInsets.bottom
        );
        this.scrollView.setClipToPadding(false);
    }
}
