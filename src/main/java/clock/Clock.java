package clock;

/** A source of time in milliseconds: the wall clock or the uptime clock of the event uploader. */
public interface Clock {
    long getTime();
}
