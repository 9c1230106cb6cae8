package h2;

import java.util.ArrayList;

import app.core.message.MessageController;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessagePriority;

/**
 * Single shared queue of message controllers, created on the first getInstance call. Index 0 is
 * the message being shown, and later entries wait behind it.
 */
public final class MessageQueue {
    private static MessageQueue instance = null;

    public final ArrayList<MessageController> entries = new ArrayList<>();

    private MessageQueue() {
    }

    public static synchronized MessageQueue getInstance() {
        if (instance == null) {
            instance = new MessageQueue();
        }
        return instance;
    }

    /**
     * The head, or null when the queue is empty.
     */
    public MessageController current() {
        return entries.size() > 0 ? entries.get(0) : null;
    }

    /**
     * Position of the first entry with PRIORITY_VIEW, or -1 when none is queued.
     */
    public int anchorIndex() {
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).messageDialog == CCMessagePriority.PRIORITY_VIEW) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Removes and returns the entry at index, or null when the index is out of range.
     */
    public MessageController remove(int index) {
        if (index >= 0 && index < entries.size()) {
            return entries.remove(index);
        }
        return null;
    }
}
