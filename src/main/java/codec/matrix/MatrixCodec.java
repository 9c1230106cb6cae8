/*
 * Static helpers for a square 2D code built on ZXing types. plotCorners draws the central ring
 * pattern. encodeWords packs a bit stream into words and appends Reed-Solomon check words.
 * stuffBits reshapes a bit stream so that no word has all-equal upper bits.
 */
package codec.matrix;

import com.google.zxing.common.BitArray;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.reedsolomon.GenericGF;
import com.google.zxing.common.reedsolomon.ReedSolomonEncoder;

public abstract class MatrixCodec {

    public static final int [] emptyInts = {};

    /**
     * Draws square rings around centre c at distances 0, 2, 4 and so on below n. It then sets
     * three modules at corner (c-n, c-n), two at (c+n, c-n) and (c+n, c-n+1), and one at (c+n,
     * c+n-1).
     */
    public static void plotCorners(BitMatrix bw, int c, int n) {
        for (int i = 0; i < n; i += 2) {
            for (int j = c - i; j <= c + i; j++) {
                bw.set(j, c - i);
                bw.set(j, c + i);
                bw.set(c - i, j);
                bw.set(c + i, j);
            }
        }
        int a = c - n;
        bw.set(a, a);
        bw.set(a + 1, a);
        bw.set(a, a + 1);
        int b = c + n;
        bw.set(b, a);
        bw.set(b, a + 1);
        bw.set(b, b - 1);
    }

    public static BitArray encodeWords(BitArray bits0, int codeTotalBits, int n_bits_per_word) {

        // Words are read most significant bit first. Bits past the last whole word are ignored,
        // and the word slots after the data words get the check words.
        int nbits0 = bits0.getSize(), n_data_words0 = nbits0 / n_bits_per_word;

        // compute Reed-Solomon check words

        GenericGF gf;
        switch (n_bits_per_word) { // Galois field for the word size
            case 4 : gf = GenericGF.AZTEC_PARAM; break;
            case 6 : gf = GenericGF.AZTEC_DATA_6; break;
            case 8 : gf = GenericGF.AZTEC_DATA_8; break;
            case 10: gf = GenericGF.AZTEC_DATA_10; break;
            case 12: gf = GenericGF.AZTEC_DATA_12; break;
            default: throw new IllegalArgumentException("Unsupported word size " + n_bits_per_word);
        }
        ReedSolomonEncoder e = new ReedSolomonEncoder(gf);

        int[] words = new int[codeTotalBits / n_bits_per_word];
        int N = bits0.getSize() / n_bits_per_word; // data words
        for (int i = 0; i < N; i++) {
            int c = 0;
            for (int j = 0; j < n_bits_per_word; j++)
                c |= bits0.get(i * n_bits_per_word + j) ? 1 << (n_bits_per_word - j - 1) : 0;
            words[i] = c;
        }

        // Example: codeTotalBits 100, word size 6 and 60 data bits give 16 words, 10 for data and
        // 6 for checks, plus 4 leading zero pad bits.
        e.encode(words, words.length - n_data_words0);


        BitArray bitsR = new BitArray();

        int nPad = codeTotalBits % n_bits_per_word;
        bitsR.appendBits(0, nPad); // leading padding bits

        for (int p = 0; p < words.length; p++)
            bitsR.appendBits((words[p]), n_bits_per_word);

        return bitsR;
    }

    /**
     * Bits past the end count as ones, so a last partial word is filled with 1s.
     */
    public static BitArray stuffBits(BitArray v, int nbpw) {
        BitArray stuffed = new BitArray();
        int nbits = v.getSize();
        // All bits set except the lowest; for nbpw 6 it is 62 (111110).
        int MASK = (1 << nbpw) - 2;
        for (int i = 0; i < nbits; i += nbpw) {
            int bnx = 0;
            for (int j = 0; j < nbpw; j++) {
                int k = i + j;
                if (k >= nbits) {
                    bnx = bnx | (1 << (nbpw - 1 - j));
                    continue;
                }
                bnx = bnx | (v.get(k) ? (1 << (nbpw - 1 - j)) : 0);
            }

            // words whose upper bits are all ones or all zeros take one stuffed bit,
            // so the next word starts one bit earlier
            int x = bnx & MASK;
            // Example with nbpw 6: 111111 is written as 111110, and 000000 as 000001. In both
            // cases i-- makes the loop advance only 5 bits, so the word's last input bit is read
            // again as the first bit of the next word.
            if (x == MASK) {
                stuffed.appendBits(x, nbpw);
                i--;
            } else if (x == 0) {
                stuffed.appendBits(bnx | 1 , nbpw);
                i--;
            } else {
                stuffed.appendBits(bnx, nbpw);
            }
        }

        return stuffed;
    }
}
