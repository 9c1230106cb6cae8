package app.listeners;

import android.view.View;

import app.syvara.SelectCameraView;

/**
 * The model search box (kind 2): when it loses the focus, its keyboard is closed.
 */
public final class SearchFocusListener implements View.OnFocusChangeListener {
    public final int kind;
    public final SelectCameraView view;

    public SearchFocusListener(int kind, SelectCameraView view) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus && view.inputMethodManager != null) {
            view.inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }
}
