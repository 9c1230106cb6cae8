package app.textinput;

/** The custom button at the end of an input field. */
public interface ActionHolder {
    void performAction();
}
