package sync;

/** What the uploader's event work runs under: the event store, which runs it in a transaction. */
public interface SynchronizationGuard {
}
