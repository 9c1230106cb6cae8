package codec.matrix;

import com.google.zxing.common.BitArray;

/**
 * A binary run: a binary-shift code word and its length, then count raw bytes of the text starting
 * at start. Runs of 1 to 31 bytes take a 5-bit length; longer ones (up to 2078) a 5-bit 0 and an
 * 11-bit length of count - 31, except that 32 to 62 bytes are written as two runs.
 */
public final class RunStep extends CodeStep {

    public final short start;

    public final short count;

    public RunStep(CodeStep previous, int start, int count) {
        super(previous);
        this.start = (short) start;
        this.count = (short) count;
    }

    @Override
    public void write(BitArray bits, byte[] text) {
        for (int i = 0; i < count; i++) {
            if (i == 0 || (i == 31 && count <= 62)) {
                bits.appendBits(31, 5);
                if (count > 62) {
                    bits.appendBits(count - 31, 16);
                } else if (i == 0) {
                    bits.appendBits(Math.min(count, 31), 5);
                } else {
                    bits.appendBits(count - 31, 5);
                }
            }
            bits.appendBits(text[start + i], 8);
        }
    }

    @Override
    public String toString() {
        return "<" + start + "::" + (start + count - 1) + ">";
    }
}
