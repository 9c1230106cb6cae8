package status;

import app.core.message.MessageId;
import app.image.TaskHolder;

/**
 * Names of the live streaming services and transfer steps for analytics and logs, and the id of
 * the message shown now. Streaming services count from 1: none, RTMP address, YouTube, Facebook,
 * Twitch.
 */
public final class ConnectionStatusProvider {
    private static final String[] SERVICES = {"none", "rtmp", "youtube", "facebook", "twitch"};

    private ConnectionStatusProvider() {
    }

    public static String getTypeName(int service) {
        return service >= 1 && service <= SERVICES.length ? SERVICES[service - 1] : "unknown";
    }

    public static String getServiceName(int service) {
        return getTypeName(service);
    }

    /** Id of the message at the head of the message queue, MSG_ID_INVALID_VALUE when none. */
    public static MessageId getCurrentMessageId() {
        return TaskHolder.currentMessageId();
    }

    public static String nameOfStep(int step) {
        return "step" + step;
    }

    /** Tag under which a transferred file of the given stage is logged. */
    public static String fileNameOf(int stage) {
        return "stage" + stage;
    }
}
