package app.textinput;

import android.widget.EditText;

/** The clear button of an input field: editText is the field, refreshState shows its new state. */
public abstract class TextInputHolder {
    public EditText editText;

    public abstract void refreshState();
}
