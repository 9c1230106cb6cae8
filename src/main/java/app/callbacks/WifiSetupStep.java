/*
 * Lists the stages of camera Wi-Fi setup, from none to completed.
 */
package app.callbacks;

public enum WifiSetupStep {
    NONE,
    START,
    SELECT_WIFI,
    SET_WIFI,
    COMPLETED;

    WifiSetupStep() {
    }
}
