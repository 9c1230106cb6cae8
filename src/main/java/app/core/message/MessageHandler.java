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

    /** The queue calls this when a waiting message is dropped; it runs cleanup. */
    default void onCancel() {
        cleanup();
    }

    /** The queue calls this once the message's dialog is shown; it runs onStart. */
    default void onShown(Message2 message) {
        onStart(message);
    }

    /**
     * The pressed result, asked by the dialog's callback before the dialog closes: isEnabled
     * decides whether it may close. handle runs once, when it has closed.
     */
    default boolean dispatch(Message2 message) {
        return isEnabled(message);
    }
}
