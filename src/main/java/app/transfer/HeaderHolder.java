/*
 * Caches the date text view of an inflated date header row.
 */
package app.transfer;

import android.widget.TextView;

public final class HeaderHolder {
    public TextView dateText = null;
}
