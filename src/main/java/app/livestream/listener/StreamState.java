/*
 * Screen display states of the live stream activity; ActionClickListener sets SELECT.
 */
package app.livestream.listener;

/* Activity画面表示制御 */
public enum StreamState {
    NONE,
    WAIT,
    SELECT,
    CONFIG,
    READY,
    STREAMING,
    FINISH,
}
