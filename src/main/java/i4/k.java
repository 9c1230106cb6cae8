package i4;

/** Hands one event to a registered listener. */
public interface k {
    void onCallback(Object listener);
}
