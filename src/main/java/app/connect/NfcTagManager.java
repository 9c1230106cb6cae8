package app.connect;

import android.content.Intent;
import android.nfc.tech.IsoDep;

import java.io.UnsupportedEncodingException;
import java.util.regex.Pattern;

public final class NfcTagManager {
    public static NfcTagManager instance;
    /**
     * Shared 48-byte buffer that hasSdProduct reads as ASCII.
     */
    public static byte[] tagData = new byte[48];
    public Intent intent;
    public IsoDep isoDep;
    public int state;

    /**
     * With spaced true, bytes are space-separated and trim drops the trailing space. For example,
     * {0x0A, 0xFF} gives "0A FF", or "0AFF" when spaced is false.
     */
    public static String toHexString(byte[] bytes, boolean spaced) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            String format = String.format("%02X", new Object[]{Byte.valueOf(b)});
            if (spaced) {
                sb.append(format).append(" ");
            } else {
                sb.append(format);
            }
        }
        return sb.toString().trim();
    }

    /**
     * Created lazily on first call, with state -1 and no intent or IsoDep.
     */
    public static NfcTagManager getInstance() {
        if (instance == null) {
            instance = new NfcTagManager();
            instance.state = -1;
            instance.intent = null;
            instance.isoDep = null;
        }
        return instance;
    }

    public static boolean hasSdProduct() {
        String text = null;
        try {
            text = new String(tagData, "US-ASCII");
            new StringBuilder("realDataStr :").append(text);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Matches "pdt=sd" anywhere in the buffer text. US-ASCII is a charset every Java runtime
        // must support, so text is set before this line.
        return Pattern.compile("pdt=sd").matcher(text).find();
    }
}
