/*
 * Accepts inserted text only when every character lies from space to tilde; otherwise it is
 * replaced with nothing.
 */
package app.livestream.listener;

import android.text.InputFilter;
import android.text.Spanned;

public final class AsciiInputFilter implements InputFilter {
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String text = source.toString();
        return text.matches("^[\\u0020-\\u007E]+$") ? source : "";
    }
}
