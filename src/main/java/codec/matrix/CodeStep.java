package codec.matrix;

import com.google.zxing.common.BitArray;

/**
 * One step of an encoding: the steps form a chain back to {@link #ROOT}, and writing the chain in
 * order gives the encoded bits.
 */
public abstract class CodeStep {

    /** The empty start of every chain; it writes nothing. */
    public static final CodeStep ROOT = new FixedBitsStep(null, 0, 0);

    public final CodeStep previous;

    protected CodeStep(CodeStep previous) {
        this.previous = previous;
    }

    /** Appends this step's bits; text holds the bytes that a binary run refers to. */
    public abstract void write(BitArray bits, byte[] text);
}
