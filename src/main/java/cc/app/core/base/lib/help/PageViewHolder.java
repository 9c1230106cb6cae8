package cc.app.core.base.lib.help;

import android.widget.AutoCompleteTextView;

/**
 * Views of the model-name page that the guide screen reaches into.
 */
public class PageViewHolder {
    public final AutoCompleteTextView nameInput;

    public PageViewHolder(AutoCompleteTextView nameInput) {
        this.nameInput = nameInput;
    }
}
