/*
 * Lists the two launch modes, normal and shortcut.
 */
package app.callbacks;

public enum LaunchMode {
    NORMAL,
    SHORTCUT;

    LaunchMode() {
    }
}
