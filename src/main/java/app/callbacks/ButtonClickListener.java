/*
 * Handles the two buttons of a MessageListLayout: type 0 reports cancel to the layout's
 * SelectCallback and any other type reports retry, and with no callback set a click does nothing.
 */
package app.callbacks;

import android.view.View;

public final class ButtonClickListener implements View.OnClickListener {
    public final int type;
    public final MessageListLayout owner;

    public ButtonClickListener(MessageListLayout owner, int type) {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (type) {
            case 0: {
                SelectCallback callback = owner.selectCallback;
                if (callback != null) callback.onCancel();
                break;
            }
            default: {
                SelectCallback callback = owner.selectCallback;
                if (callback != null) callback.onRetry();
                break;
            }
        }
    }
}
