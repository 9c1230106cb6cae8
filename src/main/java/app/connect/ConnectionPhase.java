/*
 * Five ordered stages of a connection, from prepared to connected.
 */
package app.connect;

public enum ConnectionPhase {
    PREPARED,
    SEARCH4NETWORK,
    CONNECTING2NETWORK,
    CONNECTING2CAMERA,
    CONNECTED
}
