/*
 * Serves two controls of WifiManualInputView, and the action given at construction picks the
 * behaviour. Action 0 toggles password visibility and keeps the cursor in place. Any other value
 * opens the network suggestion panel once: it hides the keyboard, clears focus and inflates the
 * sub-view. It then wires a list to a type-1 CameraListAdapter, which reads inputView's
 * availableNetworks. The listener itself holds no state beyond its owner; the open-once guard
 * lives in the owner's placeholderView field.
 */
package app.callbacks;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;

import jp.co.fenrovex.ic.cameraconnect.R;

public final class WifiClickListener implements View.OnClickListener {
    /**
     * A value of 0 means the password eye button; every other value opens the suggestion panel.
     */
    public final int action;
    public final WifiManualInputView owner;

    public WifiClickListener(WifiManualInputView wifiManualInputView, int action) {
        this.action = action;
        this.owner = wifiManualInputView;
    }

    public final void onClick(View view) {
        switch (action) {
            case 0:
                // Toggle password visibility, keeping the cursor position
                WifiManualInputView wifiManualInputView = owner;
                ImageView imageView = wifiManualInputView.passwordEyeButton;
                imageView.setSelected(!imageView.isSelected());
                // The selection start is saved before the input type changes and restored after,
                // so the cursor stays where it was.
                int selectionStart = wifiManualInputView.passwordInput.getSelectionStart();
                if (wifiManualInputView.passwordEyeButton.isSelected()) {
                    // 145 is a text class with the visible-password variation, and 129 is a text
                    // class with the hidden-password variation.
                    wifiManualInputView.passwordInput.setInputType(145);
                } else {
                    wifiManualInputView.passwordInput.setInputType(129);
                }
                wifiManualInputView.passwordInput.setSelection(selectionStart);
                return;
            default:
                WifiManualInputView inputView = owner;
                // The panel is built only while placeholderView is null, so later clicks do
                // nothing.
                if (inputView.placeholderView == null) {
                    Context context = inputView.getContext();
                    if (context == null) {
                        return;
                    }
                    InputMethodManager inputMethodManager = inputView.inputMethodManager;
                    if (inputMethodManager != null) {
                        // Flag 2 is HIDE_NOT_ALWAYS. A null manager just skips hiding the
                        // keyboard.
                        inputMethodManager.hideSoftInputFromWindow(inputView.getWindowToken(), 2);
                    }
                    inputView.ssidInput.clearFocus();
                    inputView.passwordInput.clearFocus();
                    // Inflating with inputView as root attaches the sub-view and returns inputView
                    // itself, so the panel root is then looked up by id.
                    inputView.placeholderView = LayoutInflater.from(context).inflate(R.layout.camera_wifi_setting_manual_input_sub_view, inputView).findViewById(R.id.camera_wifi_setting_sub_view_root);
                    inputView.networkList = (ListView) inputView.placeholderView.findViewById(R.id.camera_wifi_setting_sub_view_list_view);
                    // The list is clipped to its outline so its content follows that outline's
                    // shape.
                    inputView.networkList.setOutlineProvider(new RoundedOutlineProvider(1));
                    inputView.networkList.setClipToOutline(true);
                    inputView.securityRightMark.setVisibility(4);
                    // Adapter type 1 reads this view's availableNetworks and binds security
                    // labels, and the item listener uses the same view.
                    inputView.networkList.setAdapter(new CameraListAdapter(1, inputView));
                    inputView.networkList.setOnItemClickListener(new AdapterItemClickListener(inputView, 1));
                    return;
                }
                return;

        }
    }
}
