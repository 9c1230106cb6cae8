/*
 * Declares a no-argument callback that MessageLayout can hold.
 */
package app.callbacks;

public interface SelectCallback2 {
    public abstract void onSelect();
}
