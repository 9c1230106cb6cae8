/*
 * Builds the page shown while streaming. It inflates its layout, looks up the URL, open-app, copy
 * and stop controls, and wires them to StreamingPanelClickListener with codes 0, 1 and 2. Those
 * listeners reach the activity through selectCallback, which starts null and is filled in by
 * setSelectCallback, so taps do nothing until it is set. Insets size a top spacer and pad the stop
 * area. Each measure pass sets the scroll view's bottom padding from the stop area or from the
 * insets.
 */
package app.livestream.listener;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.ViewInsetsListener;

/**
 * ライブ配信(ストリーミングページ)
 */
public final class StreamingView extends ConstraintLayout implements ViewInsetsListener {

    /** スクロールビュー */
    public final ScrollView scrollView;

    /** ページのURL表示用TextView */
    public final TextView urlText;

    /** 他のアプリでURLを開くボタン */
    public final Button openAppButton;

    /** URLをコピーするボタン */
    public final View urlCopyArea;

    /** ストリーミング停止ボタン */
    public final Button stopButton;

    /** ストリーミング停止ボタン領域 */
    public final View stopButtonArea;

    /** 背景 */
    public final View stopButtonBackground;

    /** 状態表示トップ部分追加領域 */
    public final View topAdditionalView;

    /** 画面クリック処置 **/
    public ActivityHolder selectCallback = null;

    /** 表示insets領域 */
    public Insets viewInsets = Insets.NONE;

    /**
     * コンテント設定
     * @param activity  Activity
     */
    public StreamingView(@NonNull final AppCompatActivity activity) {
        super(activity, null, 0, 0);

        // View表示
        final LayoutInflater inflator = LayoutInflater.from(activity);
        // Passing this view as the root attaches the inflated content directly, so the
        // findViewById calls below search it.
        inflator.inflate(R.layout.livestream_streaming_view, this);

        // 背景色の設定
        setBackgroundColor(getResources().getColor(R.color.live_stream_common_background, activity.getTheme()));
        // Making this view clickable means taps on empty parts of the page are consumed here and
        // do not reach views beneath it.
        setClickable(true);

        // 各View取得
        scrollView = findViewById(R.id.livestream_streaming_scroll_view);

        // メッセージエリアを取得
        final TextView streamingMessage = findViewById(R.id.livestream_streaming_message);

        // URLエリア
        urlText = findViewById(R.id.livestream_streaming_url);
        openAppButton = findViewById(R.id.livestream_streming_open_other_app_button);
        urlCopyArea = findViewById(R.id.livestream_streaming_url_copy_area);

        // 配信中止ボタン周り
        stopButton = findViewById(R.id.livestream_streaming_stop_button);
        stopButtonArea = findViewById(R.id.livestream_streaming_stop_button_area);
        stopButtonBackground = findViewById(R.id.livestream_streaming_stop_button_background);

        // トップ周り
        topAdditionalView = findViewById(R.id.livestream_streaming_top_additional_view);

        // ボタンの設定
        openAppButton.setOnClickListener(new StreamingPanelClickListener(this, 0));
        urlCopyArea.setOnClickListener(new StreamingPanelClickListener(this, 1));
        stopButton.setOnClickListener(new StreamingPanelClickListener(this, 2));
        // The stop background is clickable for the same reason, so taps on it, including its
        // bottom inset padding, stay within it.
        stopButtonBackground.setClickable(true);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The marker's background animation starts each time the view is attached. The null check
        // skips views that have no background drawable.
        final ImageView markImageView = findViewById(R.id.livestream_streaming_mark);
        final AnimationDrawable animationDrawable = (AnimationDrawable) markImageView.getBackground();
        if (animationDrawable != null) {
            animationDrawable.start();
        }
    }

    /**
     * URLを連携するアプリで開くボタンの表示、非表示設定
     * @param show  true : 表示 false : 非表示
     */
    public void setOpenUrlAreaVisible(final boolean show) {
        // GONE hides both URL actions and removes the space they take. VISIBLE restores both.
        final int visibility = show ? View.VISIBLE : View.GONE;
        openAppButton.setVisibility(visibility);
        urlCopyArea.setVisibility(visibility);
    }

    /**
     * URLのテキストエリアを更新
     * @param url   URL
     */
    public void setUrlText(final String url) {
        urlText.setText(url);
    }

    /**
     * 操作Callback設定
     * @param callback 操作Callback
     */
    public void setSelectCallback(@Nullable final ActivityHolder callback) {
        // Passing null turns all three button actions into no-ops.
        selectCallback = callback;
    }

    @Override
    public void setViewInsets(@NonNull final Insets viewInsets) {
        this.viewInsets = viewInsets;
        // 上部追加Viewの高さの変更
        final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) topAdditionalView.getLayoutParams();
        // The top spacer's height equals the top inset, so a 24 px inset gives a 24 px spacer.
        // setLayoutParams requests a new layout, and the scroll padding is refreshed on the next
        // measure.
        params.height = this.viewInsets.top;
        topAdditionalView.setLayoutParams(params);

        // ボタン部分のほかに、ナビボタン分のpadding設定
        final Insets insets = this.viewInsets;
        // The stop button background is padded by viewInsets.bottom below the button.
        stopButtonBackground.setPadding(0, 0, 0, insets.bottom);
    }

    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // For example, a visible stop area measuring 200 px gives a scroll bottom padding of 200,
        // so the last content can scroll clear of the stop button.
        int bottomInset;
        // A visible stop area sets the scroll bottom padding to its measured height, read after
        // super.onMeasure. Otherwise viewInsets.bottom is used.
        if (stopButtonArea.getVisibility() == View.VISIBLE) {
            this.requestLayout();
            // 停止ボタン領域の高さ
            bottomInset = this.stopButtonArea.getMeasuredHeight();
        } else {
            // viewInsets starts as Insets.NONE, so this also works before setViewInsets has been
            // called.
            bottomInset = viewInsets.bottom;
        }
        this.scrollView.setPadding(
                this.scrollView.getPaddingLeft(),
                this.scrollView.getPaddingTop(),
                this.scrollView.getPaddingRight(),
                bottomInset
        );
    }
}
