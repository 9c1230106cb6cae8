// Stand-in for the emoji2 library's font loading, which fetches the emoji font from a font provider that this host lacks: the load reports a failure.
package androidx.emoji2.text;

/** The app's shared emoji text configuration (one instance, EmojiCompatHolder.emojiCompat). */
public final class q_2 {
}
