package androidx.emoji2.text;

/** The app's shared emoji text configuration (one instance, EmojiCompatHolder.emojiCompat). */
public final class q_2 {
}
