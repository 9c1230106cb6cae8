package events;

/** Told of a value under an int code. */
public interface IntKeyedCallback {
    void handle(int code, Object value);
}
