package datamatrix;

/** One Data Matrix encodation mode: writes codewords for the context's input from its position on. */
public interface Decoder {
    void decode(DecodeState context);
}
