// Stand-in for the emoji2 library's font loading, which fetches the emoji font from a font provider that this host lacks: the load reports a failure.
package androidx.emoji2.text;

/** An emoji configuration: b the loader of its data. */
public final class f_2 {
    public final Object b;

    public f_2(Object b) {
        this.b = b;
    }
}
