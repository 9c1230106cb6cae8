package time;

/** A clock: now() in milliseconds. */
public interface TimeSource {
    long now();
}
