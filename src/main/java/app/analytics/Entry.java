package app.analytics;

/** One value kept by the analytics code. */
public final class Entry {
    public final Object value;

    public Entry(Object value) {
        this.value = value;
    }
}
