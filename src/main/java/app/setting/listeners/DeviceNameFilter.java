/*
 * Filters edits to the device name by checking the text as it would read after the edit; a
 * rejected edit leaves the field unchanged.
 */
package app.setting.listeners;

import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import jp.co.fenrovex.ic.cameraconnect.R;

/**
 * デバイス名フィルター
 */
public final class DeviceNameFilter implements InputFilter {

    public final DeviceNameLayout owner;

    public DeviceNameFilter(DeviceNameLayout deviceNameLayout) {
        owner = deviceNameLayout;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String valueOf = String.valueOf(source.subSequence(start, end));
        StringBuilder sb = new StringBuilder();
        sb.append(dest);
        sb.replace(dstart, dend, valueOf);
        String newText = sb.toString();
        boolean isValueSlect = true;
        if (newText != null && newText.length() >= 1) {
            // Allows only printable ASCII from 0x20 to 0x7E, up to 16 characters; an empty result,
            // as after deleting everything, passes.
            if (!newText.matches("^[\\u0020-\\u007E]+$") || newText.length() > 16) {
                isValueSlect = false;
            }
        }
        if (!isValueSlect) {
            // Returning the replaced span of dest keeps the old text, which cancels the edit.
            return dest.subSequence(dstart, dend);
        }
        // Checked only when text is inserted at position 0. Its first character must be a letter
        // or digit, so a leading space or hyphen is refused and the rule message is shown in
        // setting_dev_info_text.
        if (dstart == 0 && valueOf != null && valueOf.length() != 0) {
            if (valueOf.length() >= 1) {
                isValueSlect = !valueOf.substring(0, 1).matches("^[a-zA-Z0-9]+$");
            }
            if (isValueSlect) {
                View layout = owner;
                ((TextView) layout.findViewById(R.id.setting_dev_info_text)).setText(layout.getResources().getText(R.string.str_appset_smartphone_name_rule));
                return dest.subSequence(dstart, dend);
            }
        }
        return source;
    }
}
