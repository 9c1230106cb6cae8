/*
 * Click listener for the agreement panel's buttons that reads the owning view's callback at click
 * time, so a callback set after the view is built is still used, and reports a result chosen by
 * buttonType.
 */
package app.core.message;

import android.view.View;

public final class AgreementButtonListener implements View.OnClickListener {
    public final int buttonType;
    public final AgreementView agreementView;

    public AgreementButtonListener(AgreementView view, int buttonType) {
        this.buttonType = buttonType;
        this.agreementView = view;
    }

    @Override
    public final void onClick(View view) {
        AgreementResultCallback callback;
        // Type 0 reports agreed and not closed, 1 reports not agreed and not closed, and any other
        // value, such as the 2 used for the close button, reports not agreed and closed; a null
        // callback makes the click do nothing.
        switch (buttonType) {
            case 0:
                callback = agreementView.resultCallback;
                if (callback != null) {
                    callback.onResult(true, false);
                    return;
                }
                return;
            case 1:
                callback = agreementView.resultCallback;
                if (callback != null) {
                    callback.onResult(false, false);
                    return;
                }
                return;
            default:
                callback = agreementView.resultCallback;
                if (callback != null) {
                    callback.onResult(false, true);
                    return;
                }
                return;
        }
    }
}
