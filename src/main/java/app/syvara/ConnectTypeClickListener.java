/*
 * Forwards a click on one of the connection-type buttons to the owning view's callback, picking
 * the reported type from a fixed variant index; the view builds one instance per button.
 */
package app.syvara;

import android.view.View;

public final class ConnectTypeClickListener implements View.OnClickListener {
    /**
     * Variant index: 0 and 1 report BLE, 2 USB, 3 NFC, 4 WIFI, and any other value, such as 5,
     * reports a cancellation instead of a type.
     */
    public final int variant;
    public final ConnectTypeView view;

    public ConnectTypeClickListener(ConnectTypeView view, int variant) {
        this.variant = variant;
        this.view = view;
    }

    @Override
    public final void onClick(View v) {
        switch (variant) {
            case 0: {
                // The callback is read on each click, not at construction, so one set after the
                // listener is attached is still used; a null callback makes the click do nothing.
                ConnectTypeCallback cb = view.selectCallback;
                if (cb != null) {
                    cb.onTypeSelected(ConnectionType.BLE);
                }
                return;
            }
            case 1: {
                ConnectTypeCallback cb = view.selectCallback;
                if (cb != null) {
                    cb.onTypeSelected(ConnectionType.BLE);
                }
                return;
            }
            case 2: {
                ConnectTypeCallback cb = view.selectCallback;
                if (cb != null) {
                    cb.onTypeSelected(ConnectionType.USB);
                }
                return;
            }
            case 3: {
                ConnectTypeCallback cb = view.selectCallback;
                if (cb != null) {
                    cb.onTypeSelected(ConnectionType.NFC);
                }
                return;
            }
            case 4: {
                ConnectTypeCallback cb = view.selectCallback;
                if (cb != null) {
                    cb.onTypeSelected(ConnectionType.WIFI);
                }
                return;
            }
            default: {
                ConnectTypeCallback cb = view.selectCallback;
                if (cb != null) {
                    cb.onCancel();
                }
                return;
            }
        }
    }
}
