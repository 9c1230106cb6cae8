package eventstore;

/** Work on the event database (or on one of its cursors) that gives a result. */
public interface Function {
    Object apply(Object input);
}
