package codec.matrix;

import app.camera.ui.i_2;

public abstract class MatrixCodec {

    public static final int [] emptyInts = {};

    public static void plotCorners(k8.b_2 bw, int c, int n) {
        for (int i = 0; i < n; i += 2) {
            for (int j = c - i; j <= c + i; j++) {
                bw.b(j, c - i);
                bw.b(j, c + i);
                bw.b(c - i, j);
                bw.b(c + i, j);
            }
        }
        int a = c - n;
        bw.b(a, a);
        bw.b(a + 1, a);
        bw.b(a, a + 1);
        int b = c + n;
        bw.b(b, a);
        bw.b(b, a + 1);
        bw.b(b, b - 1);
    }

    public static k8.a_2 encodeWords(k8.a_2 bits0, int codeTotalBits, int n_bits_per_word) {

        int nbits0 = bits0.q, n_data_words0 = nbits0 / n_bits_per_word;

        // compute Reed-Solomon check words

        l8.a_2 gf;
        switch (n_bits_per_word) { // Galois field for the word size
            case 4 : gf = l8.a_2.j; break;
            case 6 : gf = l8.a_2.i; break;
            case 8 : gf = l8.a_2.l; break;
            case 10: gf = l8.a_2.h; break;
            case 12: gf = l8.a_2.g; break;
            default: throw new IllegalArgumentException("Unsupported word size " + n_bits_per_word);
        }
        i_2 e = new i_2(gf);

        int[] words = new int[codeTotalBits / n_bits_per_word];
        int N = bits0.q / n_bits_per_word; // data words
        for (int i = 0; i < N; i++) {
            int c = 0;
            for (int j = 0; j < n_bits_per_word; j++)
                c |= bits0.d(i * n_bits_per_word + j) ? 1 << (n_bits_per_word - j - 1) : 0;
            words[i] = c;
        }

        e.r(words, words.length - n_data_words0);


        k8.a_2 bitsR = new k8.a_2();

        int nPad = codeTotalBits % n_bits_per_word;
        bitsR.b(0, nPad); // leading padding bits

        for (int p = 0; p < words.length; p++)
            bitsR.b((words[p]), n_bits_per_word);

        return bitsR;
    }

    public static k8.a_2 stuffBits(k8.a_2 v, int nbpw) {
        k8.a_2 stuffed = new k8.a_2();
        int nbits = v.q;
        int MASK = (1 << nbpw) - 2;
        for (int i = 0; i < nbits; i += nbpw) {
            int bnx = 0;
            for (int j = 0; j < nbpw; j++) {
                int k = i + j;
                if (k >= nbits) {
                    bnx = bnx | (1 << (nbpw - 1 - j));
                    continue;
                }
                bnx = bnx | (v.d(k) ? (1 << (nbpw - 1 - j)) : 0);
            }

            // words whose upper bits are all ones or all zeros take one stuffed bit,
            // so the next word starts one bit earlier
            int x = bnx & MASK;
            if (x == MASK) {
                stuffed.b(x, nbpw);
                i--;
            } else if (x == 0) {
                stuffed.b(bnx | 1 , nbpw);
                i--;
            } else {
                stuffed.b(bnx, nbpw);
            }
        }

        return stuffed;
    }
}
