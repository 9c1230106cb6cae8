package app.status;

import app.core.message.MessageId;
import app.image.TaskHolder;

/**
 * Status helpers of the connection, streaming and transfer code: the id of the message shown now,
 * and the labels under which numeric states are logged.
 */
public final class ConnectionStatusProvider {
    private ConnectionStatusProvider() {
    }

    /** Id of the message at the head of the message queue, MSG_ID_INVALID_VALUE when none. */
    public static MessageId getCurrentMessageId() {
        return TaskHolder.currentMessageId();
    }

    /** Label of a connection type for logs and analytics. */
    public static String getLabel(int connectionType) {
        return "type" + connectionType;
    }

    public static String reportResult(int result) {
        return "result" + result;
    }

    public static String setStatus(int status) {
        return "status" + status;
    }

    public static String describeState(int state) {
        return "state" + state;
    }
}
