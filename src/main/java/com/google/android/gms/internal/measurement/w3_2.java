package com.google.android.gms.internal.measurement;

/**
 * Byte-order helpers for EXIF data. {@code order} is the TIFF byte-order mark: 0x4D4D ("MM") is
 * big endian, 0x4949 ("II") little endian.
 */
public final class w3_2 {
    private w3_2() {
    }

    private static boolean bigEndian(int order) {
        return (short) order != (short) 0x4949;
    }

    /** Reads a 16-bit value from the start of buf. */
    public static short e(int order, byte[] buf) {
        int b0 = buf[0] & 0xFF;
        int b1 = buf[1] & 0xFF;
        return (short) (bigEndian(order) ? (b0 << 8) | b1 : (b1 << 8) | b0);
    }

    /** Reads a 32-bit value from the start of buf. */
    public static int f(int order, byte[] buf) {
        int v = 0;
        for (int i = 0; i < 4; i++) {
            int b = buf[bigEndian(order) ? i : 3 - i] & 0xFF;
            v = (v << 8) | b;
        }
        return v;
    }

    /** Size in bytes of count values of the EXIF type (1 BYTE, 2 ASCII, 3 SHORT, 4 LONG, 5 RATIONAL, 7 UNDEFINED, 9 SLONG, 10 SRATIONAL). */
    public static int b(int type, int count) {
        int unit;
        switch (type) {
            case 3:
                unit = 2;
                break;
            case 4:
            case 9:
                unit = 4;
                break;
            case 5:
            case 10:
                unit = 8;
                break;
            default:
                unit = 1;
                break;
        }
        return unit * count;
    }

    /** Writes a 16-bit value to the start of buf. */
    public static void h(int order, byte[] buf, int value) {
        if (bigEndian(order)) {
            buf[0] = (byte) (value >> 8);
            buf[1] = (byte) value;
        } else {
            buf[0] = (byte) value;
            buf[1] = (byte) (value >> 8);
        }
    }

    /** Writes a 32-bit value to the start of buf. */
    public static void i(int order, byte[] buf, int value) {
        writeInt(order, buf, 0, value);
    }

    /** Writes a rational (numerator, denominator) to the start of buf. */
    public static void j(int order, byte[] buf, int numerator, int denominator) {
        writeInt(order, buf, 0, numerator);
        writeInt(order, buf, 4, denominator);
    }

    private static void writeInt(int order, byte[] buf, int at, int value) {
        for (int k = 0; k < 4; k++) {
            int shift = bigEndian(order) ? 24 - 8 * k : 8 * k;
            buf[at + k] = (byte) (value >> shift);
        }
    }
}
