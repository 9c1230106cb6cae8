/*
 * Base handler whose handle returns true only when the object is a DateSettingDialogTask; onStart
 * and cleanup do nothing, and isEnabled always returns true.
 */
package app.core.message;

import app.callback.DateSettingDialogTask;

public abstract class AbstractMessageHandler implements MessageHandler {
    @Override
    public boolean handle(Message2 msg) {
        return this instanceof DateSettingDialogTask;
    }

    @Override
    public void onStart(Message2 msg) {
    }

    @Override
    public boolean isEnabled(Message2 msg) {
        return true;
    }

    @Override
    public void cleanup() {
    }
}
