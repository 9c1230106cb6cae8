/*
 * The controller is set up by hand as if a message were being shown: its id, a handler that
 * records what it gets, the close option from the shown request, an OK result and the busy flag.
 * finish is then called twice, and the handler must get a single new message built from that
 * state.
 */
package app.core.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import jp.co.fenrovex.ic.cameraconnect.common.DialogResult;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessageParameter;

/**
 * Closing a message: the handler gets the result once, together with the entries of the close
 * option that the request carried.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageControllerTest {

    @Test
    public void finishHandsResultAndCloseOptionToTheHandlerOnce() {
        // Each message that handle gets; its size counts the calls.
        ArrayList<Message2> handled = new ArrayList<>();
        MessageController controller = new MessageController();
        controller.messageId = MessageId.MSG_ID_SETTING_DEVICE_NAME;
        controller.callback = new AbstractMessageHandler() {
            @Override
            public Object createDialog(Message2 message) {
                return null;
            }

            @Override
            public boolean handle(Message2 message) {
                handled.add(message);
                return true;
            }
        };
        // As CCAppSettingView does: the shown request carries its view in a close option.
        View settingView = new View(RuntimeEnvironment.getApplication());
        Message2 option = new Message2();
        option.setView(settingView);
        Message2 shown = new Message2(MessageId.MSG_ID_SETTING_DEVICE_NAME);
        shown.setResult(option);
        // The close option is read back from the shown request's attributes, the same way the
        // controller gets it in use.
        controller.lastRequest = (Message2) shown.attributes.get(CCMessageParameter.id.MESSAGE_DIALOG_CLOSE_OPTION);
        controller.resultType = DialogResult.OK;
        // Busy as while a message is shown; finish must clear it.
        controller.busy = true;

        Message2 request = new Message2(MessageId.MSG_ID_SETTING_DEVICE_NAME);
        controller.finish(request);
        // The second call must not reach the handler again, since the first one cleared the
        // callback.
        controller.finish(request);

        assertEquals(1, handled.size());
        Message2 result = handled.get(0);
        // The handler gets a new message carrying the result, not the request passed to finish.
        assertNotSame(request, result);
        assertEquals(DialogResult.OK, result.getResult());
        // The target comes from the close option's view.
        assertSame(settingView, result.getTarget());
        assertEquals(MessageId.MSG_ID_SETTING_DEVICE_NAME, result.getMessageId());
        assertFalse(controller.busy);
        assertNull(controller.callback);
    }
}
