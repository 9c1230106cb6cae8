/*
 * One node of a CodeStep chain that emits a fixed-width bit field when the chain is written out,
 * ignoring the byte array.
 */
package codec.matrix;

import com.google.zxing.common.BitArray;

public final class FixedBitsStep extends CodeStep{

    public final short value;

    public final short width;


    public FixedBitsStep(CodeStep previous, int value, int width) {
        super(previous);
        // Both are narrowed to short, so only values that fit in 16 bits are kept.
        this.value = (short) value;
        this.width = (short) width;
    }

    @Override
    public final void write(BitArray v, byte[] bytes) {
        v.appendBits(value, width);
    }

    @Override
    public final String toString() {
        // Setting bit width and then dropping the leading digit gives a zero-padded string: value
        // 3 with width 5 gives 100011, shown as <00011>.
        int x = (1 << width) - 1, y = (1 << width);
        return "<" + Integer.toBinaryString(value & x | y)
                .substring(1) + ">";
    }
}
