/*
 * Exercises the TaskHolder singleton's message queue with handlers that log each show and close
 * into events instead of opening dialogs. Each message id is first registered with addEntry, which
 * fixes its priority and handler, and only then enqueued. currentMessageId reports what is shown.
 * The queue is emptied with cancelAll before and after each test because its state is shared.
 */
package app.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import app.core.message.AbstractMessageHandler;
import app.core.message.Message2;
import app.core.message.MessageId;
import jp.co.fenrovex.ic.cameraconnect.common.DialogResult;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessagePriority;

/**
 * The message queue shows one message at a time: a message of higher priority replaces the shown
 * one (which is closed with CANCEL), one of lower priority is refused, and a queued message is
 * shown when the one before it finishes.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageQueuePriorityTest {
    /**
     * Used only as distinct keys; their priorities come from addEntry below.
     */
    private static final MessageId LOW = MessageId.MSG_ID_SETTING_LOG_OUTPUT;
    private static final MessageId MID = MessageId.MSG_ID_SETTING_LOG_DUMP;
    private static final MessageId HIGH = MessageId.MSG_ID_SETTING_CONNECT_HISTORY;
    private static final MessageId QUEUED = MessageId.MSG_ID_SETTING_LIGHT_DARK;

    private final ArrayList<String> events = new ArrayList<>();

    /**
     * Builds a handler that records show plus its name on createDialog, and close plus its name
     * and the message result on handle.
     */
    private AbstractMessageHandler handler(String name) {
        return new AbstractMessageHandler() {
            @Override
            public Object createDialog(Message2 message) {
                events.add("show " + name);
                // Anything but a Dialog counts as shown.
                return new Object();
            }

            @Override
            public boolean handle(Message2 message) {
                events.add("close " + name + " " + message.getResult());
                return true;
            }
        };
    }

    @Before
    @After
    public void emptyQueue() {
        // Clears whatever a previous test left in the shared queue.
        TaskHolder.getInstance().cancelAll();
    }

    @Test
    public void higherPriorityReplacesAndLowerIsRefused() {
        TaskHolder queue = TaskHolder.getInstance();

        assertTrue(queue.addEntry(MID, CCMessagePriority.PRIORITY_MID, handler("mid")));
        assertTrue(queue.enqueueMessage(new Message2(MID), false, false, false));
        assertEquals(MID, TaskHolder.currentMessageId());

        assertTrue(queue.addEntry(LOW, CCMessagePriority.PRIORITY_LOW, handler("low")));
        // Lower than the shown MID, so enqueueMessage returns false and the low handler is never
        // shown.
        assertFalse(queue.enqueueMessage(new Message2(LOW), false, false, false));
        assertEquals(MID, TaskHolder.currentMessageId());

        assertTrue(queue.addEntry(HIGH, CCMessagePriority.PRIORITY_HIGH, handler("high")));
        assertTrue(queue.enqueueMessage(new Message2(HIGH), false, false, false));
        assertEquals(HIGH, TaskHolder.currentMessageId());
        assertTrue(events.contains("close mid " + DialogResult.CANCEL));
        assertFalse(events.contains("show low"));
    }

    @Test
    public void aQueuedMessageFollowsWhenTheShownOneFinishes() {
        TaskHolder queue = TaskHolder.getInstance();
        queue.addEntry(MID, CCMessagePriority.PRIORITY_MID, handler("mid"));
        queue.enqueueMessage(new Message2(MID), false, false, false);

        queue.addEntry(QUEUED, CCMessagePriority.PRIORITY_MID, handler("queued"));
        // With the first flag set, a message of equal priority is accepted but held behind the
        // shown one.
        assertTrue(queue.enqueueMessage(new Message2(QUEUED), true, false, false));
        assertEquals(MID, TaskHolder.currentMessageId());
        assertFalse(events.contains("show queued"));

        Message2 result = new Message2(MID);
        result.setResult(DialogResult.OK);
        // An OK result for MID finishes it, which brings QUEUED forward and shows it.
        queue.onMessageResult(result);

        assertEquals(QUEUED, TaskHolder.currentMessageId());
        assertTrue(events.contains("show queued"));
    }
}
