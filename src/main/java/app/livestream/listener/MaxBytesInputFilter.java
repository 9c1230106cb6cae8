/*
 * Caps an input field at maxBytes bytes of UTF-8 by cutting incoming text to the longest prefix
 * that fits. It measures the current text without the range being replaced, passes the input
 * unchanged when it fits, and drops it when no room is left. Otherwise it encodes into a buffer of
 * exactly the free size and decodes the result to count how many characters survive.
 */
package app.livestream.listener;

import android.text.InputFilter;
import android.text.Spanned;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;

/**  最大バイト数を制限するためのカスタムフィルタ */
public final class MaxBytesInputFilter implements InputFilter {
    public final int maxBytes;

    public MaxBytesInputFilter(int maxBytes) {
        this.maxBytes = maxBytes;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // 常にUTF-8形式（Charset.forName("UTF-8")）を指定すること
        int destLen = dest.toString().getBytes(StandardCharsets.UTF_8).length;
        int destPart0Len = dest.subSequence(0, dstart).toString().getBytes(StandardCharsets.UTF_8).length;
        int destPart1Len = dest.subSequence(0, dend).toString().getBytes(StandardCharsets.UTF_8).length;

        /* 「入カ前の値」から「選択範囲削除後の値」のバイト数を削り、入力の最大バイト数から引き算して入力可能なバイト数を求める */
        int avail = maxBytes - (destLen - (destPart1Len - destPart0Len));

        // source全体のバイト数と、実際に入力しようとしているバイト数
        int encodeLenTotal = source.subSequence(0, end).toString().getBytes(StandardCharsets.UTF_8).length;
        int encodeLenKeyIn = source.subSequence(0, start).toString().getBytes(StandardCharsets.UTF_8).length;

        // No room left: the whole insertion is dropped.
        if (avail <= 0) {
            return "";

        } else if (avail >= (encodeLenTotal - encodeLenKeyIn)) {
            return null; // 置き換え無し（元データそのまま）
        }

        CharsetEncoder encoder = StandardCharsets.UTF_8.newEncoder()
                .onMalformedInput(CodingErrorAction.IGNORE)
                .onUnmappableCharacter(CodingErrorAction.IGNORE)
                .reset();

        // With exactly avail bytes of room the encoder stops with overflow before a character
        // whose bytes don't all fit, so no partial character is written.
        ByteBuffer bb = ByteBuffer.allocate(avail);
        CharBuffer cb = CharBuffer.wrap(source, start, end);

        CoderResult encoded = encoder.encode(cb, bb, true);
        encoder.flush(bb);
        ((Buffer) bb).flip();
        if (encoded.isUnderflow()) { // encoder.encode()が入力しきった場合、置き換え無し（元データそのまま）
            return null;
        }

        cb = CharBuffer.allocate(source.length()); // 新しいCharBuffer生成
        CharsetDecoder decoder = StandardCharsets.UTF_8.newDecoder()
                .onMalformedInput(CodingErrorAction.IGNORE)
                .onUnmappableCharacter(CodingErrorAction.IGNORE)
                .reset();
        decoder.decode(bb, cb, true);
        decoder.flush(cb);
        ((Buffer) cb).flip();
        // Example: avail 4 and source "aあい" encode "aあ" in 4 bytes, decode back to 2 characters,
        // and return "aあ".
        return source.subSequence(start, start + cb.toString().length());
    }
}
