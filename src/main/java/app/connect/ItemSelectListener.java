/*
 * Callback interface with one method taking the selection's int value.
 */
package app.connect;

public interface ItemSelectListener {
    void onItemSelected(int i);
}
