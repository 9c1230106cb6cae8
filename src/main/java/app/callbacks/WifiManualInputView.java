/*
 * Builds a form for entering a Wi-Fi network by hand: an SSID, a password with a reveal button,
 * and a security row. The constructor inflates the layout, looks up the child views and fills in
 * the SSID. It then calls updateSecurity, which stores the auth and encryption pair, shows its
 * label and sets which rows are visible. Callers read the result through getSsidName, getPassword
 * and the two type getters, and getPassword depends on the visibility that updateSecurity last
 * set.
 */
package app.callbacks;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrovex.eos.NetworkAuthMode;
import com.fenrovex.eos.NetworkEncryptionMode;

import java.util.ArrayList;

import jp.co.fenrovex.ic.cameraconnect.R;

public final class WifiManualInputView extends RelativeLayout {
    public final InputMethodManager inputMethodManager;
    public final LayoutInflater layoutInflater;
    public View rootView = null;
    public EditText ssidInput = null;
    public View passwordLayout = null;
    public EditText passwordInput = null;
    public ImageView passwordEyeButton = null;
    public ListView networkList = null;
    public View securityTitleView = null;
    public TextView securityValueText = null;
    public View securityRightMark = null;
    public View placeholderView = null;

    /**
     * Raw list whose null-or-empty state alone decides whether the security row is shown; its
     * elements are not read here.
     */
    public ArrayList availableNetworks = null;
    public NetworkAuthMode authenticationType = NetworkAuthMode.NETWORK_AUTHENTICATION_INVALID;
    public NetworkEncryptionMode encryptionType = NetworkEncryptionMode.NETWORK_ENCRYPTION_INVALID;

    public WifiManualInputView(Context context, String ssid, NetworkAuthMode authMode, NetworkEncryptionMode encMode, ArrayList networks) {
        super(context, (AttributeSet) null, 0, 0);
        // The string is the value of Context.INPUT_METHOD_SERVICE, so this returns the keyboard
        // service.
        this.inputMethodManager = (InputMethodManager) context.getSystemService("input_method");
        LayoutInflater from = LayoutInflater.from(context);
        this.layoutInflater = from;
        // Child views are looked up only after inflating into this layout, because findViewById
        // finds nothing before that.
        if (from != null) {
            from.inflate(R.layout.camera_wifi_setting_manual_input_view, this);
            this.rootView = findViewById(R.id.camera_wifi_manual_input_main_view_root);
            this.ssidInput = findViewById(R.id.camera_wifi_ssid_text_input);
            this.passwordLayout = findViewById(R.id.camera_wifi_setting_network_password);
            this.passwordInput = findViewById(R.id.camera_wifi_password_text_input);
            this.passwordEyeButton = findViewById(R.id.camera_wifi_password_eye_button);
            this.securityTitleView = findViewById(R.id.camera_wifi_setting_security_title_text);
            this.securityValueText = findViewById(R.id.camera_wifi_security_value_text);
            this.securityRightMark = findViewById(R.id.camera_wifi_security_right_mark);

            setClickable(true);
            // text input with password variation
            this.passwordInput.setInputType(129);
            // Clicks on the eye button go to a WifiClickListener with id 0, and clicks on the
            // security value go to one with id 1.
            this.passwordEyeButton.setOnClickListener(new WifiClickListener(this, 0));

            this.securityValueText.setOnClickListener(new WifiClickListener(this, 1));
        }

        //SSIDの設定
        this.ssidInput.setText(ssid);

        //セキュリティ設定
        this.availableNetworks = networks;
        // availableNetworks is assigned first because updateSecurity reads it to decide whether
        // the security row is visible.
        updateSecurity(authMode, encMode);
    }

    /**
     * Maps five known auth and encryption pairs to a string resource. Any other pair leaves resId
     * at 0 and returns null, and a missing Resources also returns null. For example, OPEN with AES
     * gives the enhanced-open label, while WPA_WPA2_WPA3_PERSONAL with NONE gives null.
     */
    public final String getSecurityLabel(NetworkAuthMode auth, NetworkEncryptionMode enc) {
        int resId = 0;
        if (auth == NetworkAuthMode.NETWORK_AUTHENTICATION_OPEN && enc == NetworkEncryptionMode.NETWORK_ENCRYPTION_NONE) {
            resId = R.string.str_camwifi_security_none;
        } else if (auth == NetworkAuthMode.NETWORK_AUTHENTICATION_OPEN && enc == NetworkEncryptionMode.NETWORK_ENCRYPTION_AES) {
            resId = R.string.str_camwifi_security_enhanced_open;
        } else if (auth == NetworkAuthMode.NETWORK_AUTHENTICATION_WPA_WPA2_WPA3_PERSONAL && enc == NetworkEncryptionMode.NETWORK_ENCRYPTION_AES) {
            resId = R.string.str_camwifi_security_wpa123_personal;
        } else if (auth == NetworkAuthMode.NETWORK_AUTHENTICATION_WPA_WPA2_WPA3_EAP && enc == NetworkEncryptionMode.NETWORK_ENCRYPTION_AES) {
            resId = R.string.str_camwifi_security_wpa123_enterprise;
        } else if (auth == NetworkAuthMode.NETWORK_AUTHENTICATION_WPA3_EAP_192BIT && enc == NetworkEncryptionMode.NETWORK_ENCRYPTION_AES) {
            resId = R.string.str_camwifi_security_wpa3_enterprise_192bit;
        }
        if (!(resId == 0 || getResources() == null)) {
            return getResources().getString(resId);
        }
        return null;
    }

    public final void updateSecurity(NetworkAuthMode auth, NetworkEncryptionMode enc) {
        this.authenticationType = auth;
        this.encryptionType = enc;

        this.securityValueText.setText(getSecurityLabel(auth, enc));

        // security row only with known networks, password row hidden for open networks
        int i = 8;
        // The security title, value and arrow are GONE (8) when the list is null or empty, and
        // VISIBLE (0) otherwise.
        int visibility = (this.availableNetworks == null || this.availableNetworks.isEmpty()) ? 8 : 0;
        this.securityTitleView.setVisibility(visibility);
        this.securityValueText.setVisibility(visibility);
        this.securityRightMark.setVisibility(visibility);

        // Every auth mode except OPEN shows the password row, including the INVALID default. An
        // OPEN network hides the layout, the field and the eye button.
        if (auth != NetworkAuthMode.NETWORK_AUTHENTICATION_OPEN) {
            i = 0;
        }
        this.passwordLayout.setVisibility(i);
        this.passwordInput.setVisibility(i);
        this.passwordEyeButton.setVisibility(i);
    }

    public NetworkAuthMode getAuthenticationType() {
        return this.authenticationType;
    }

    public NetworkEncryptionMode getEncryptionType() {
        return this.encryptionType;
    }

    public String getPassword() {
        // Returns null rather than any leftover text when updateSecurity has hidden the field, so
        // an open network never yields a stale password.
        if (this.passwordInput.getVisibility() != 0) {
            return null;
        }
        return this.passwordInput.getText().toString();
    }

    public String getSsidName() {
        return this.ssidInput.getText().toString();
    }
}
