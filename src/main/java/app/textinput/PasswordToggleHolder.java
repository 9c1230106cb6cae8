package app.textinput;

import android.widget.EditText;

/** The show/hide button of a password field: inputView is the field, refreshState shows its new state. */
public abstract class PasswordToggleHolder {
    public EditText inputView;

    public abstract void refreshState();
}
