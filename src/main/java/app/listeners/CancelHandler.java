/*
 * Cancel listener for dialogs whose int type decides what cancelling does: type 0 cancels a
 * ResponseHandler target, and every other type clears the date picker dialog reference held by a
 * FilterClickListener's filter view.
 */
package app.listeners;

import android.content.DialogInterface;

import app.image.FilterClickListener;

public final class CancelHandler implements DialogInterface.OnCancelListener {

    public final int type;
    public final Object target;

    public CancelHandler(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        Object target = this.target;
        switch (type) {
            case 0:
                // The target must match the type given at construction, or this cast throws
                // ClassCastException on cancel.
                ResponseHandler responseHandler = (ResponseHandler) target;
                responseHandler.cancel();
                return;
            default:
                FilterClickListener filterClickListener = (FilterClickListener) target;
                filterClickListener.filterView.datePickerDialog = null;
        }
    }
}
