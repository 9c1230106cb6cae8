package d7;

/** A way of carrying a trace's context in request headers; subclasses name the header. */
public abstract class TraceFormat {
}
