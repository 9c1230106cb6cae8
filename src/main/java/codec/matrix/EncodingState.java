/*
 * Immutable snapshot of a bit-stream encoding in progress: the current mode, the number of bytes
 * in a pending binary run, the total bit cost, and a chain of CodeStep nodes recording what to
 * emit. Each operation returns a new state linked to the old chain, so candidate states share
 * prefixes while an encoder compares them with isCheaperThan. Mode-switch codes come from
 * CodeTables.PACKED_PREFIXES, where each entry holds the bit length in its high 16 bits and the
 * code in its low 16 bits.
 */
package codec.matrix;

public final class EncodingState {

    public EncodingState(CodeStep map, int mode, int count, int bits) {
        this.map = map;
        this.mode = mode;
        this.count = count;
        this.bits = bits;
    }

    public static final EncodingState INITIAL = new EncodingState(CodeStep.ROOT, 0, 0, 0);

    /**
     * Mode numbers used as indexes into the CodeTables arrays.
     */
    static final int C_BIT = 0, A_BIT = 2, S_BIT = 4;

    public final CodeStep map;

    public final int mode, count, bits;

    /**
     * Costs each byte by its place in the run: the byte added at count 0 or 31 costs 18 bits, the
     * one at count 62 costs 9, and all others 8. Example: three bytes from an empty run cost 18 +
     * 8 + 8 = 34 bits.
     */
    public EncodingState advance(int n) { // add one byte to the pending binary run

        CodeStep step = map;
        int nextMode = mode;
        int nbits = bits;

        if (nextMode == S_BIT || nextMode == A_BIT) { // switch back to mode 0 first
            int p = CodeTables.PACKED_PREFIXES[nextMode][0];
            int prefixBits = p >> 16, prefix = p & 0xffff;
            step = new FixedBitsStep(step, prefix, prefixBits);
            nbits += prefixBits;
            nextMode = C_BIT;
        }

        EncodingState nextState = new EncodingState(step, nextMode, count + 1,
                nbits + ((count == 0 || count == 31) ? 18 : (count == 62) ? 9 : 8));

        // A run that reaches 2078 bytes is closed at once; passing n + 1 makes it end just after
        // byte n.
        return nextState.count == 2078 ? nextState.flush(n + 1) : nextState;
    }


    public EncodingState flush(int at) { // close the pending binary run
        int runLength = count;
        if (runLength == 0) return this;
        // The run covers the count bytes ending before index at; for at = 10 and count 4 it starts
        // at 6.
        CodeStep step = new RunStep(map, at - runLength, runLength);
        return new EncodingState(step, mode, 0, bits);
    }


    public boolean isCheaperThan(EncodingState e) {

        // Adds the cost of switching from this mode to e's mode, using the length held in the high
        // 16 bits.
        int totalBits = bits + (CodeTables.PACKED_PREFIXES[mode][e.mode] >> 16);
        // 10 extra bits when the other state has a shorter binary run pending
        if (e.count <= 0 || (count != 0 && count <= e.count))
            return totalBits <= e.bits;
        return totalBits + 10 <= e.bits;
    }


    public EncodingState transition(int m, int n) {
        int nbits = bits;
        CodeStep step = map;
        int currentMode = mode;
        // A latch code is added only when the mode changes. Then n is written in 4 bits in A_BIT
        // and in 5 bits otherwise. Example: moving to A_BIT with a 5-bit prefix adds 5 + 4 = 9
        // bits.
        if (m != currentMode) { // latch into the new mode
            int p = CodeTables.PACKED_PREFIXES[currentMode][m];
            int prefixBits = p >> 16, prefix = p & 0xffff;
            step = new FixedBitsStep(step, prefix, prefixBits);
            nbits += prefixBits;
        }
        currentMode = m;
        int width = (currentMode == A_BIT) ? 4 : 5;
        return new EncodingState(new FixedBitsStep(step, n, width), m, 0, nbits + width);
    }


    public EncodingState appendLiteral(int code, int val) {
        // Writes the mode's code from CodeTables.VALUES and then val in 5 bits, keeping the mode;
        // outside A_BIT that costs 5 + 5 = 10 bits.
        int currentMode = mode, width = currentMode == A_BIT ? 4 : 5;
        CodeStep step = new FixedBitsStep(map, CodeTables.VALUES[currentMode][code], width);
        step = new FixedBitsStep(step, val, 5);
        return new EncodingState(step, currentMode, 0, bits + width + 5);
    }

    @Override
    public String toString() {
        return String.format("%s bits=%d bytes=%d", CodeTables.MODE_NAMES[mode], bits, count);
    }
}
