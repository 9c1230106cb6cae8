// Stand-in for ZXing's package-private encoder internals (Data Matrix encoding state, PDF417 barcode row), which the app's copies of ZXing's writers call.
package datamatrix;

/** One Data Matrix encodation mode: writes codewords for the context's input from its position on. */
public interface Decoder {
    void decode(DecodeState context);
}
