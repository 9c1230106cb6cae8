/*
 * Agreement panel that inflates the message_agreement layout, shows a scrollable body and reports
 * the user's choice through AgreementResultCallback. The agree and no-agree buttons start
 * disabled. Scroll events go to AgreementScrollListener, which sets scrolledToEnd and calls
 * updateButtons to enable them. The constructors choose the body: a text message with an optional
 * checkbox, an information form with only a close button, or a marketing page in a second scroll
 * view. setViewInsets moves the title and buttons off the system bars, starting from margins
 * captured at construction.
 */
package app.core.message;

import androidx.core.graphics.Insets;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.syvara.CheckedChangeDispatcher;
import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.ViewInsetsListener;
import layout.LayoutChangeListener;

public final class AgreementView extends FrameLayout implements ViewInsetsListener {
    public final Button agreeButton;
    public final CheckBox agreeCheckBox;
    public View contentView;
    public final Button noAgreeButton;
    public final Button okButton;
    public AgreementResultCallback resultCallback;
    public ScrollView scrollView;
    /**
     * Starts false, so both decision buttons stay disabled until the scroll listener finds the end
     * of the content in view.
     */
    public boolean scrolledToEnd;
    public final TextView titleText;
    /**
     * Base margins are read from the inflated layout before any insets apply, so setViewInsets
     * adds insets to a fixed base and does not accumulate; for example, a default of 16 with a top
     * inset of 24 gives 40 on every call.
     */
    public int titleTopMarginDefault;
    public int buttonBottomMarginDefault;

    public AgreementView(Context context) {
        super(context);
        this.scrolledToEnd = false;
        this.titleTopMarginDefault = 0;
        this.buttonBottomMarginDefault = 0;
        LayoutInflater.from(context).inflate(R.layout.message_agreement, this);
        this.titleText = (TextView) findViewById(R.id.message_agreement_title);
        this.agreeButton = (Button) findViewById(R.id.message_agreement_yes);
        this.noAgreeButton = (Button) findViewById(R.id.message_agreement_no);
        this.agreeCheckBox = (CheckBox) findViewById(R.id.message_agreement_checkbox);
        // Both decision buttons stay disabled until updateButtons sees scrolledToEnd.
        this.agreeButton.setEnabled(false);
        this.agreeButton.setOnClickListener(new AgreementButtonListener(this, 0));
        this.noAgreeButton.setEnabled(false);
        this.noAgreeButton.setOnClickListener(new AgreementButtonListener(this, 1));
        this.okButton = (Button) findViewById(R.id.message_agreement_close);
        // Type 2 falls into the listener's default branch, which reports a close rather than a
        // choice.
        this.okButton.setOnClickListener(new AgreementButtonListener(this, 2));
        this.titleTopMarginDefault = ((MarginLayoutParams) this.titleText.getLayoutParams()).topMargin;
        this.buttonBottomMarginDefault = ((MarginLayoutParams) this.agreeButton.getLayoutParams()).bottomMargin;
    }

    /**
     * Adds viewInsets.top to the captured title margin and viewInsets.bottom to the captured button
     * margins on every call.
     */
    @Override
    public void setViewInsets(Insets viewInsets) {
        ((MarginLayoutParams) this.titleText.getLayoutParams()).topMargin = this.titleTopMarginDefault + viewInsets.top;
        setButtonsMargin(viewInsets);
    }

    private void setButtonsMargin(Insets viewInsets) {
        MarginLayoutParams btnMrgnParam = (MarginLayoutParams) this.agreeButton.getLayoutParams();
        btnMrgnParam.bottomMargin = this.buttonBottomMarginDefault + viewInsets.bottom;
        this.agreeButton.setLayoutParams(btnMrgnParam);
        btnMrgnParam = (MarginLayoutParams) this.noAgreeButton.getLayoutParams();
        btnMrgnParam.bottomMargin = this.buttonBottomMarginDefault + viewInsets.bottom;
        this.noAgreeButton.setLayoutParams(btnMrgnParam);
        // The close button's margin is updated only while it is not GONE; otherwise it keeps its
        // earlier margin.
        if (this.okButton.getVisibility() != GONE) {
            btnMrgnParam = (MarginLayoutParams) this.okButton.getLayoutParams();
            btnMrgnParam.bottomMargin = this.buttonBottomMarginDefault + viewInsets.bottom;
            this.okButton.setLayoutParams(btnMrgnParam);
        }
    }

    /**
     * Detaches the panel from its current ViewGroup; if the panel has no parent, this does
     * nothing.
     */
    public final void removeFromParent() {
        ViewGroup parentView = (ViewGroup) getParent();
        if (parentView != null) {
            parentView.removeView(this);
        }
    }

    public final void setAgreementResultCallback(AgreementResultCallback callback) {
        this.resultCallback = callback;
    }

    public AgreementView(Context context, boolean isInformation) {
        // Uses the str_youtube_pp_title and str_youtube_pp_body strings with no checkbox;
        // isInformation selects the single close-button form.
        this(context, R.string.str_youtube_pp_title, context.getString(R.string.str_youtube_pp_body), false, isInformation);
    }

    public AgreementView(Context context, int titleId, String message, boolean isAgreePoint, boolean isInformation) {
        this(context);
        // A titleId of 0 keeps the title text from the layout.
        if (titleId != 0) {
            ((TextView) findViewById(R.id.message_agreement_title)).setText(titleId);
        }
        TextView bodyText = (TextView) findViewById(R.id.message_agreement_text);
        bodyText.setText(message);
        // Showing the checkbox makes updateButtons also require it to be checked before agree is
        // enabled.
        if (isAgreePoint) {
            this.agreeCheckBox.setVisibility(VISIBLE);
            this.agreeCheckBox.setOnCheckedChangeListener(new CheckedChangeDispatcher(this, 2));
        }
        // Information mode hides both decision buttons and shows only the close button, whose
        // listener reports a close.
        if (isInformation) {
            this.agreeButton.setVisibility(GONE);
            this.noAgreeButton.setVisibility(GONE);
            this.okButton.setVisibility(VISIBLE);
        }
        ScrollView bodyScrollView = (ScrollView) findViewById(R.id.message_agreement_text_scrollview);
        // The scroll listener measures contentView: reading ends once its bottom is at or above
        // scrollY plus the scroll view's height. For example, a bottom of 1200 in an 800-high
        // scroll view needs scrollY of at least 400.
        this.contentView = bodyText;
        this.scrollView = bodyScrollView;
        this.scrollView.setOnScrollChangeListener(new AgreementScrollListener(this));
        this.scrollView.addOnLayoutChangeListener(new LayoutChangeListener(1, this));
    }

    /**
     * Marketing page: hides the text scroll view and shows the marketing scroll view in its place,
     * with no checkbox and no information mode.
     */
    public AgreementView(Context context, int pageType) {
        this(context);
        TextView titleView = (TextView) findViewById(R.id.message_agreement_title);
        titleView.setText(R.string.str_agreement_marketing_from_canon);
        ((ScrollView) findViewById(R.id.message_agreement_text_scrollview)).setVisibility(GONE);
        ScrollView bodyScrollView = (ScrollView) findViewById(R.id.message_agreement_marketing_scrollview);
        bodyScrollView.setVisibility(VISIBLE);
        // Reading is judged by the bottom of the marketing_notification_off_text child, not by the
        // end of the whole scroll content.
        this.contentView = bodyScrollView.findViewById(R.id.marketing_notification_off_text);
        this.scrollView = bodyScrollView;
        this.scrollView.setOnScrollChangeListener(new AgreementScrollListener(this));
        this.scrollView.addOnLayoutChangeListener(new LayoutChangeListener(1, this));
    }

    /**
     * With the checkbox GONE, agree follows scrolledToEnd alone; otherwise, even when the checkbox
     * is INVISIBLE, agree needs both a checked box and scrolledToEnd. No-agree always follows
     * scrolledToEnd.
     */
    public final void updateButtons() {
        if (this.agreeCheckBox.getVisibility() == GONE) {
            this.agreeButton.setEnabled(this.scrolledToEnd);
        } else if (this.agreeCheckBox.isChecked() && this.scrolledToEnd) {
            this.agreeButton.setEnabled(true);
        } else {
            this.agreeButton.setEnabled(false);
        }
        this.noAgreeButton.setEnabled(this.scrolledToEnd);
    }
}
