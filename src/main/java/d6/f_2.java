package d6;

/**
 * A pending call: built with a(), it keeps its settings (b: still pending, c: method or target
 * state, d: feature set, e: target object) and the listener added with a(listener).
 */
public final class f_2 {
    public boolean b;
    public int c;
    public Object d;
    public Object e;
    public Object listener;

    public f_2 a() {
        return this;
    }

    public f_2 a(Object listener) {
        this.listener = listener;
        return this;
    }

    public void b(int state) {
        this.c = state;
        this.b = true;
    }
}
