/*
 * Turns every http or https URL in the shown text into a tappable WebLinkSpan. Each setText call
 * rescans the plain string and spans every regex match with its own URL.
 */
package jp.co.fenrovex.ic.cameraconnect.message;

import android.content.Context;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import app.core.message.WebLinkSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CCWebLinkTextView extends AppCompatTextView {
    public CCWebLinkTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, 0);
        // Turns off the platform's auto-linking, so the WebLinkSpans are the only link spans in
        // the text.
        setAutoLinkMask(0);
    }

    @Override
    public final void setText(CharSequence charSequence, TextView.BufferType bufferType) {
        // Null clears the text and leaves the movement method as it was.
        if (charSequence == null) {
            super.setText(null, bufferType);
            return;
        }
        // toString drops any spans the caller passed in, so only the URL spans below remain.
        String text = charSequence.toString();
        SpannableString spannableString = new SpannableString(text);
        Matcher matcher = Pattern.compile("(http|https)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]").matcher(text);
        while (matcher.find()) {
            String group = matcher.group();
            int start = matcher.start();
            int end = matcher.end();
            WebLinkSpan webLinkSpan = new WebLinkSpan();
            webLinkSpan.url = group;
            spannableString.setSpan(webLinkSpan, start, end, 0);
        }
        super.setText(spannableString, bufferType);
        // LinkMovementMethod passes taps through to the clickable spans.
        super.setMovementMethod(new LinkMovementMethod());
    }
}
