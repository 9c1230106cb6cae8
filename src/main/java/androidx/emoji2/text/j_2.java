package androidx.emoji2.text;

/** Loads emoji data and tells the callback the outcome. */
public interface j_2 {
    void a(l callback);
}
