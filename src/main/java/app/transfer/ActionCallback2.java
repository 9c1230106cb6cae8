/*
 * Callback contract with one no-argument execute method that returns nothing.
 */
package app.transfer;

public interface ActionCallback2 {
    void execute();
}
