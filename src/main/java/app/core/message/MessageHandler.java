package app.core.message;

public interface MessageHandler {
    /**
     * cleanup is the only method that has a default; every other method must be implemented.
     */
    default void cleanup() {
    }

    Object createDialog(Message2 message);

    boolean handle(Message2 message);

    boolean isEnabled(Message2 message);

    void onStart(Message2 message);
}
