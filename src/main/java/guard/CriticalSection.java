package guard;

/** Work that runs while the event store is held, in one database transaction. */
public interface CriticalSection {
    Object execute();
}
