package app.listeners;

/** A pending request that a cancel button or a cancelled dialog can stop. */
public interface ResponseHandler {
    void cancel();
}
