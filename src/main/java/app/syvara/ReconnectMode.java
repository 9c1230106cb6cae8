/*
 * Three modes of the connection flow: normal, reconnect, or already connected.
 */
package app.syvara;

public enum ReconnectMode {
    NORMAL,
    RECONNECT,
    CONNECTED
}
