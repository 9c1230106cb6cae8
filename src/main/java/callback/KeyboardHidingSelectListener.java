package callback;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

import app.setting.listeners.ConnectSettingLayout;

/**
 * Selection listener of the model list of the connection test settings (ConnectSettingLayout,
 * kind 1): choosing a model closes the keyboard that the number and name fields opened.
 */
public final class KeyboardHidingSelectListener implements AdapterView.OnItemSelectedListener {
    public final int kind;
    public final Object target;

    public KeyboardHidingSelectListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        InputMethodManager inputMethodManager = ((ConnectSettingLayout) this.target).inputMethodManager;
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(parent.getWindowToken(), 2);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
