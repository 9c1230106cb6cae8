/*
 * Holds one shared q_2 instance, created once when the class loads.
 */
package app.telemetry;

import androidx.emoji2.text.q_2;

public abstract class EmojiCompatHolder {

    public final static q_2 emojiCompat;

    static {
        emojiCompat = new q_2();
    }


}
