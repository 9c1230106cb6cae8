// Stand-in for ZXing's package-private encoder internals (Data Matrix encoding state, PDF417 barcode row), which the app's copies of ZXing's writers call.
package datamatrix;

import com.google.zxing.datamatrix.encoder.SymbolInfo;

/**
 * The state of a Data Matrix encoding: the input, the codewords written so far (output), the
 * position in the input, the mode to switch to (state, 0 = ASCII), how many characters at the end
 * are left out (offset), and the smallest symbol that holds the codewords (buffer).
 */
public final class DecodeState {
    public final String input;
    public final StringBuilder output = new StringBuilder();
    public int position;
    public int state = -1;
    public int offset;
    public Buffer buffer;

    public DecodeState(String input) {
        this.input = input;
    }

    public boolean hasNext() {
        return position < input.length() - offset;
    }

    public char next() {
        return input.charAt(position);
    }

    public void writeCodeword(char codeword) {
        output.append(codeword);
    }

    /** Picks a symbol large enough for count codewords, unless the current one already is. */
    public void ensure(int count) {
        if (buffer == null || count > buffer.capacity) {
            SymbolInfo info = SymbolInfo.lookup(count);
            buffer = new Buffer(info.getDataCapacity());
        }
    }

    /** A symbol size: how many data codewords it holds. */
    public static final class Buffer {
        public final int capacity;

        public Buffer(int capacity) {
            this.capacity = capacity;
        }
    }
}
