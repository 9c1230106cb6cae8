/*
 * Receiver for the two clicks SelectClickListener forwards from WifiSettingStartView: the password
 * toggle and the security row.
 */
package app.callbacks;

public interface SelectCallback3 {
    void onPasswordToggleClick();

    void onSecurityClick();
}
