package app.syvara;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * The keyboard's action key in the model search box: closes the keyboard and leaves the box,
 * keeping the filtered grid.
 */
public final class SearchEditorActionListener implements TextView.OnEditorActionListener {
    public final SelectCameraView view;

    public SearchEditorActionListener(SelectCameraView view) {
        this.view = view;
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        if (view.inputMethodManager != null) {
            view.inputMethodManager.hideSoftInputFromWindow(textView.getWindowToken(), 0);
        }
        textView.clearFocus();
        return true;
    }
}
