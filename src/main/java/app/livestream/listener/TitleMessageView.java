/*
 * Shared screen that shows a title and a message from string resources, and pads its scroll view's
 * bottom by the system inset. This class never assigns scrollView, titleText or messageText, so
 * they must be set before setTitle, setMessage or setViewInsets is called. selectCallback is only
 * stored here.
 */
package app.livestream.listener;

import androidx.core.graphics.Insets;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import jp.co.fenrovex.ic.cameraconnect.common.ViewInsetsListener;

/**
 * タイトルメッセージの共通表示
 *
 */
public final class TitleMessageView extends ConstraintLayout implements ViewInsetsListener {

    public ScrollView scrollView;

    /** タイトル */
    public TextView titleText;

    /** メッセージ */
    public TextView messageText;

    public AppState selectCallback;

    /**
     * コンストラクタ
     *
     * @param context  コンテキスト
     * @param attrs    リソースデータ
     * @param defStyle スタイルデータ
     */
    public TitleMessageView(@NonNull final Context context, @Nullable final AttributeSet attrs, final int defStyle, final int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    /**
     * タイトルを設定する
     * @param resId 表示メッセージのリソースID
     */
    public void setTitle(final int resId) {

        this.titleText.setText(resId);
    }
    /**
     * 説明メッセージを設定する
     * @param resid 表示メッセージのリソースID
     */
    public void setMessage(final int resid) {

        // Resource id 0 clears the text, because setText(0) would fail to find the resource and
        // throw.
        if (resid == 0) {
            this.messageText.setText(null);
        } else {
            this.messageText.setText(resid);
        }
    }

    public void setSelectCallback(final AppState someCallback) {
        this.selectCallback = someCallback;
    }

    @Override
    public void setViewInsets(final Insets viewInsets) {
        // The left, top and right padding are reset to 0, and only the bottom inset remains.
        // Turning off clip-to-padding lets the content scroll through that padded area.
        this.scrollView.setPadding(
                0,
                0,
                0,
                viewInsets.bottom
        );
        this.scrollView.setClipToPadding(false);
    }
}
