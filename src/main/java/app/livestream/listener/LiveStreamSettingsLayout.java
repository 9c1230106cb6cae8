/*
 * Lays out the live-stream settings screen and keeps the scroll view's bottom padding matched to
 * either a visible bottom view or the system insets. setViewInsets stores the insets, pads the
 * inset spacer and recomputes the padding, and every measure pass recomputes it as well. This
 * class never assigns its view fields. It expects bottomView and scrollView to be set before the
 * first measure, and viewInsets to be set whenever bottomView is not visible.
 */
package app.livestream.listener;

import androidx.core.graphics.Insets;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import jp.co.fenrovex.ic.cameraconnect.common.ViewInsetsListener;

/**
 * 撮影準備画面
 */
public final class LiveStreamSettingsLayout extends ConstraintLayout implements ViewInsetsListener {

    /** タイトル */
    public TextView titleView;

    /** ヘッダー */
    public View headerView;

    /** スクロールビュー */
    public ScrollView scrollView;

    /** 左ボタン */
    public Button primaryButton;

    /** 右ボタン */
    public Button secondaryButton;

    /** insetPadding */
    public View insetPaddingView;

    /** View inset情報 */
    public Insets viewInsets;

    /** 下部View */
    public View bottomView;

    /** Activity */
    @Nullable
    public ActivityBinding controller;


    /**
     * コンストラクタ
     *
     * @param context  コンテキスト
     * @param attrs    リソースデータ
     * @param defStyle スタイルデータ
     */
    public LiveStreamSettingsLayout(@NonNull final Context context, @Nullable final AttributeSet attrs, final int defStyle, final int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);

    }

    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // 下にpadding設定
        this.updateBottomPadding();
    }

    /**
     * 下にpadding設定
     */
    public void updateBottomPadding() {
        // For example, a visible bottom view measuring 120 px gives a bottom padding of 120. A
        // hidden one with a bottom inset of 48 gives 48. The left, top and right padding are kept
        // as they are.
        int bottomInset;
        // A visible bottom view sets the scroll padding to its measured height. Otherwise
        // viewInsets.bottom is used.
        if (this.bottomView.getVisibility() == View.VISIBLE) {
            this.requestLayout();
            bottomInset = this.bottomView.getMeasuredHeight();
        } else {
            bottomInset = this.viewInsets.bottom;
        }
        this.scrollView.setPadding(
                this.scrollView.getPaddingLeft(),
                this.scrollView.getPaddingTop(),
                this.scrollView.getPaddingRight(),
                bottomInset
        );
    }

    @Override
    public void setViewInsets(final Insets viewInsets) {
        this.viewInsets = viewInsets;
        // Turning off clip-to-padding lets the scroll content draw into the padded bottom area
        // instead of being cut off above it.
        this.scrollView.setClipToPadding(false);
        this.insetPaddingView.setPadding(
                0,
                0,
                0,
                this.viewInsets.bottom
        );
        // This runs after the new insets are stored, so the hidden-bottom-view case reads the new
        // bottom inset.
        this.updateBottomPadding();
    }
}
