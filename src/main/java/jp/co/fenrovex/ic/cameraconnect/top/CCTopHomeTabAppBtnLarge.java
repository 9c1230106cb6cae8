/*
 * A large app button: a clickable, focusable ConstraintLayout that inflates its own layout holding
 * an app image, a description and an app name, then exposes setters that fill those three views
 * from resource IDs or plain strings.
 */
package jp.co.fenrovex.ic.cameraconnect.top;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import jp.co.fenrovex.ic.cameraconnect.R;

/**
 * 大アプリボタンクラス<br>
 * <p>CCTopHomeTabAppBtnLargeクラス。</p>
 */
public class CCTopHomeTabAppBtnLarge extends ConstraintLayout {

    /** アプリイメージ */
    public ImageView appImageView;
    /** 説明文 */
    public TextView infoTextView;
    /** アプリ名 */
    public TextView nameTextView;

    /**
     * コンストラクタ<br>
     * <p>アプリイメージ、説明、アプリ名の設定</p>
     *
     * @param context コンテキスト
     * @param attrs アトリビュートセット
     */
    public CCTopHomeTabAppBtnLarge(Context context, AttributeSet attrs) {
        // Zero for both style arguments means no default style attribute or style resource is
        // applied beyond the XML attributes.
        super(context, attrs, 0, 0);

        // With this view as root, the inflated children attach directly under it, so the lookups
        // below can find them.
        LayoutInflater.from(context).inflate(R.layout.top_home_tab_app_btn_large, this);

		// Clickable and focusable let the whole button take taps and show the selector's pressed
		// and focused states.
		this.setClickable(true);
		this.setFocusable(true);
        this.setBackgroundResource(R.drawable.selector_top_app_btn);

        // Lookups must follow inflation; an ID absent from the layout leaves its field null.
        appImageView  = findViewById(R.id.top_home_app_image_large);
        infoTextView  = findViewById(R.id.top_home_app_info_large);
        nameTextView  = findViewById(R.id.top_home_app_name_large);
    }

    /**
     * アプリイメージのリソースを設定<br>
     * <p>アプリイメージのリソースを設定</p>
     *
     * @param imageResId イメージリソースID
     */
    public void setImageViewResource(int imageResId) {
        appImageView.setImageResource(imageResId);
    }

    /**
     * 説明テキストを設定<br>
     * <p>説明テキストを設定</p>
     *
     * @param textResId 説明文字列リソースID
     */
    public void setInfoText(int textResId) {
        // The int is read as a string resource ID, not as a number to display.
        infoTextView.setText(textResId);
    }

    /**
     * アプリ名テキストを設定<br>
     * <p>アプリ名テキストを設定</p>
     *
     * @param textResId アプリ名リソースID
     */
    public void setNameText(int textResId) {
        nameTextView.setText(textResId);
    }

    /**
     * 説明テキストを設定<br>
     * <p>説明テキストを設定</p>
     *
     * @param text 説明文字列
     */
    public void setInfoText(String text) {
        infoTextView.setText(text);
    }

    /**
     * アプリ名テキストを設定<br>
     * <p>アプリ名テキストを設定</p>
     *
     * @param text アプリ名文字列
     */
    public void setNameText(String text) {
        nameTextView.setText(text);
    }
}
