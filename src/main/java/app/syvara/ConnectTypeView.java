/*
 * Builds the connection-type selection screen: it inflates its layout, wires six buttons to
 * ConnectTypeClickListener with indexes 0 to 5, and relies on selectCallback to act on the choice.
 * showStep switches between the recommended-BLE layout and the plain list, and the set…Visible
 * methods hide types that are not offered. setViewInsets pushes the bottom inset onto either the
 * other button or the scroll padding. The padding and margin read at construction are kept as
 * baselines, so repeated inset updates do not stack.
 */
package app.syvara;

import androidx.core.graphics.Insets;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.ViewInsetsListener;
import jp.co.fenrovex.ic.cameraconnect.syvaRa.CCSyvaRaActivity;

public final class ConnectTypeView extends ConstraintLayout implements ViewInsetsListener {

    public final ScrollView scrollView;
    public final View recommendSectionTitle;
    public final View bleButton;
    public final View recommendNote;
    public final View otherButton;
    public final View wifiButton;
    public final View nfcButton;
    public final View usbButton;
    public final View recommendBleButton;
    public final View otherSectionTitle;
    /**
     * Baseline bottom padding and margin, read once in the constructor; setViewInsets adds the
     * inset to these rather than to the current values.
     */
    public int scrollPaddingBottom = 0;
    public int buttonBottomMargin = 0;
    /**
     * While this is null, button clicks have no effect.
     */
    public ConnectTypeCallback selectCallback = null;

    public ConnectTypeView(CCSyvaRaActivity context) {
        super(context, null, 0, 0);
        LayoutInflater.from(context).inflate(R.layout.syvara_select_connect_type_view, this);
        setBackgroundColor(getResources().getColor(R.color.syvara_background, context.getTheme()));
        setClickable(true);

        ((TextView) findViewById(R.id.syvara_select_connect_type_message)).setText(
                getResources().getString(R.string.str_syvara_select_connect_type_recommend_message));
        scrollView = findViewById(R.id.syvara_connect_type_scroll_view);
        recommendSectionTitle = findViewById(R.id.syvara_select_connect_type_recommend_section_title);
        recommendNote = findViewById(R.id.syvara_select_connect_type_recommend_note);
        otherSectionTitle = findViewById(R.id.syvara_select_connect_type_other_section_title);
        recommendBleButton = findViewById(R.id.syvara_connect_type_recommend_ble_button);
        bleButton = findViewById(R.id.syvara_connect_type_ble_button);
        usbButton = findViewById(R.id.syvara_connect_type_usb_button);
        nfcButton = findViewById(R.id.syvara_connect_type_nfc_button);
        wifiButton = findViewById(R.id.syvara_connect_type_wifi_button);
        otherButton = findViewById(R.id.syvara_connect_type_other_button);
        // The index passed here selects the type reported on click; the recommended and the plain
        // BLE button both report BLE.
        recommendBleButton.setOnClickListener(new ConnectTypeClickListener(this, 0));
        bleButton.setOnClickListener(new ConnectTypeClickListener(this, 1));
        usbButton.setOnClickListener(new ConnectTypeClickListener(this, 2));
        nfcButton.setOnClickListener(new ConnectTypeClickListener(this, 3));
        wifiButton.setOnClickListener(new ConnectTypeClickListener(this, 4));
        otherButton.setOnClickListener(new ConnectTypeClickListener(this, 5));

        // Read after inflation so the layout's own values become the baselines.
        scrollPaddingBottom = scrollView.getPaddingBottom();
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) otherButton.getLayoutParams();
        buttonBottomMargin = lp.bottomMargin;
    }

    /**
     * When show is false the index is ignored and case 0 runs with GONE. For example, showStep(2,
     * false) hides the plain BLE button, removes the recommended section and blanks the
     * other-section title. It also switches the message to the plain wording. With show true,
     * indexes other than 0 to 2 change nothing.
     */
    public final void showStep(int index, boolean show) {
        int vis = show ? View.VISIBLE : View.GONE;
        switch (show ? index : 0) {
            case 0:
                bleButton.setVisibility(vis);
                recommendBleButton.setVisibility(View.GONE);
                recommendSectionTitle.setVisibility(View.GONE);
                recommendNote.setVisibility(View.GONE);
                // INVISIBLE hides the title but keeps its space in the layout.
                otherSectionTitle.setVisibility(View.INVISIBLE);
                TextView message = findViewById(R.id.syvara_select_connect_type_message);
                message.setText(getResources().getString(R.string.str_syvara_select_connect_type_message));
                break;
            case 1:
                bleButton.setVisibility(View.GONE);
                recommendNote.setVisibility(View.INVISIBLE);
                break;
            case 2:
                bleButton.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void setViewInsets(Insets insets) {
        // Visibility is checked at call time, so setOtherButtonVisible should run before insets
        // are applied. The inset then lifts the other button: margin 16 plus inset 48 gives 64,
        // and the scroll padding goes back to its baseline.
        if (otherButton.getVisibility() == View.VISIBLE) {
            scrollView.setPadding(0, 0, 0, scrollPaddingBottom);
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) otherButton.getLayoutParams();
            lp.bottomMargin = buttonBottomMargin + insets.bottom;
            otherButton.setLayoutParams(lp);
        } else {
            // Without the other button, the scroll content itself takes the inset as extra bottom
            // padding.
            scrollView.setPadding(0, 0, 0, scrollPaddingBottom + insets.bottom);
        }
        // Turning clipping off lets content scroll into the padded area instead of being cut off
        // at it.
        scrollView.setClipToPadding(false);
    }

    public void setSelectCallback(ConnectTypeCallback cb) {
        selectCallback = cb;
    }

    /**
     * GONE rather than INVISIBLE, so a hidden type leaves no gap in the list; the three setters
     * below work the same way.
     */
    public void setWifiButtonVisible(boolean visible) {
        int vis = visible ? View.VISIBLE : View.GONE;
        wifiButton.setVisibility(vis);
    }

    public void setNfcButtonVisible(boolean visible) {
        int vis = visible ? View.VISIBLE : View.GONE;
        nfcButton.setVisibility(vis);
    }

    public void setOtherButtonVisible(boolean visible) {
        int vis = visible ? View.VISIBLE : View.GONE;
        otherButton.setVisibility(vis);
    }

    public void setUsbButtonVisible(boolean visible) {
        int vis = visible ? View.VISIBLE : View.GONE;
        usbButton.setVisibility(vis);
    }
}
