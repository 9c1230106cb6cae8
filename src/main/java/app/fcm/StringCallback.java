/*
 * Single-method callback for a String value; ConnectionListener passes null to it on cancel.
 */
package app.fcm;

public interface StringCallback {
    void onValue(String value);
}
