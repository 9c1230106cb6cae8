// Stand-in for the emoji2 library's font loading, which fetches the emoji font from a font provider that this host lacks: the load reports a failure.
package androidx.emoji2.text;

/** Loads emoji data and tells the callback the outcome. */
public interface j_2 {
    void a(l callback);
}
