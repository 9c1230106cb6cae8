package codec.matrix;

public final class EncodingState {

    public EncodingState(CodeStep state, int mType, int consec, int nbits) {
        map = state;
        mode = mType;
        count = consec;
        this.bits = nbits;
    }

    public static final EncodingState INITIAL = new EncodingState(CodeStep.ROOT, 0, 0, 0);

    static final int C_BIT = 0, A_BIT = 2, S_BIT = 4;

    public final CodeStep map;

    public final int mode, count, bits;

    public EncodingState advance(int n) { // add one byte to the pending binary run

        CodeStep mi = map;
        int ms = mode;
        int nbits = bits;

        if (ms == S_BIT || ms == A_BIT) { // switch back to mode 0 first
            int p = CodeTables.PACKED_PREFIXES[ms][0];
            int nbp = p >> 16, prefix = p & 0xffff;
            mi = new FixedBitsStep(mi, prefix, nbp);
            nbits += nbp;
            ms = C_BIT;
        }

        EncodingState nextState = new EncodingState(mi, ms, count + 1,
                nbits + ((count == 0 || count == 31) ? 18 : (count == 62) ? 9 : 8));

        return nextState.count == 2078 ? nextState.flush(n + 1) : nextState;
    }


    public EncodingState flush(int at) { // close the pending binary run
        int nlf = count;
        if (nlf == 0) return this;
        CodeStep m = new RunStep(map, at - nlf, nlf);
        return new EncodingState(m, mode, 0, bits);
    }


    public boolean isCheaperThan(EncodingState e) {

        int nbt = bits + (CodeTables.PACKED_PREFIXES[mode][e.mode] >> 16);
        // 10 extra bits when the other state has a shorter binary run pending
        if (e.count <= 0 || (count != 0 && count <= e.count))
            return nbt <= e.bits;
        return nbt + 10 <= e.bits;
    }


    public EncodingState transition(int m, int n) {
        int nbits = bits;
        CodeStep cs = map;
        int ms = mode;
        if (m != ms) { // latch into the new mode
            int p = CodeTables.PACKED_PREFIXES[ms][m];
            int nbp = p >> 16, prefix = p & 0xffff;
            cs = new FixedBitsStep(cs, prefix, nbp);
            nbits += nbp;
        }
        ms = m;
        int nb = (ms == A_BIT) ? 4 : 5;
        return new EncodingState(new FixedBitsStep(cs, n, nb), m, 0, nbits + nb);
    }


    public EncodingState appendLiteral(int code, int val) {
        int mt = mode, nb = mt == A_BIT ? 4 : 5;
        CodeStep o = new FixedBitsStep(map, CodeTables.VALUES[mt][code], nb);
        o = new FixedBitsStep(o, val, 5);
        return new EncodingState(o, mt, 0, bits + nb + 5);
    }

    @Override
    public String toString() {
        return String.format("%s bits=%d bytes=%d", CodeTables.MODE_NAMES[mode], bits, count);
    }
}
