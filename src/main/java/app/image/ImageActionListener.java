/*
 * Callback contract that takes one integer action code for each selection.
 */
package app.image;

public interface ImageActionListener {
    void onActionSelected(int action);
}
