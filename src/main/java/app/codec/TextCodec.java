/*
 * Encodes bytes, digit strings and text into base-900 character values and appends them to a
 * StringBuilder. alphaIndex and punctIndex map a character below 128 to its position in alphaTable
 * or punctTable, or to -1 if it has none; the static initializer builds them once. encodeText
 * returns the submode in effect after its last character, so a later call can continue from it.
 */
package app.codec;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public abstract class TextCodec {
	public static final byte[] alphaIndex = new byte[128];
	public static final byte[] alphaTable = {};
	public static final Charset latin1 = StandardCharsets.ISO_8859_1;
	public static final byte[] punctIndex = new byte[128];
	public static final byte[] punctTable = {};

	static {
		// Only positive table bytes are indexed, so a character whose table entry is 0 keeps the
		// value -1.
		Arrays.fill(alphaIndex, (byte) -1);
		int i = 0;
		while (true) {
			byte[] bArr = alphaTable;
			if (i >= bArr.length) {
				break;
			}
			byte b = bArr[i];
			if (b > 0) {
				alphaIndex[b] = (byte) i;
			}
			i++;
		}
		Arrays.fill(punctIndex, (byte) -1);
		int i2 = 0;
		while (true) {
			byte[] bArr2 = punctTable;
			if (i2 < bArr2.length) {
				byte b2 = bArr2[i2];
				if (b2 > 0) {
					punctIndex[b2] = (byte) i2;
				}
				i2++;
			} else {
				break;
			}
		}
	}

	// Groups of 6 bytes are packed into 5 base-900 digits; the remainder is appended byte by byte.
	public static void appendByteCompaction(byte[] bArr, int i, int i2, StringBuilder sb) {
		// The first char marks the run: 913 for a single byte when i2 is 0, 924 when the length is
		// a multiple of 6, and 901 otherwise. For example, 8 bytes give 901, then 5 digits for the
		// first 6 bytes, then 2 raw bytes.
		if (i == 1 && i2 == 0) {
			sb.append((char) 913);
		} else if (i % 6 == 0) {
			sb.append((char) 924);
		} else {
			sb.append((char) 901);
		}
		int i3 = 0;
		if (i >= 6) {
			char[] cArr = new char[5];
			int i4 = 0;
			// Six bytes make a 48-bit value, and five base-900 digits can hold it, because 900^5
			// is about 5.9e14 and 2^48 is about 2.8e14. The digits are collected least significant
			// first and appended most significant first.
			while (i - i4 >= 6) {
				long j = 0;
				for (int i5 = 0; i5 < 6; i5++) {
					j = (j << 8) + ((long) (bArr[i4 + i5] & 255));
				}
				for (int i6 = 0; i6 < 5; i6++) {
					cArr[i6] = (char) ((int) (j % 900));
					j /= 900;
				}
				for (int i7 = 4; i7 >= 0; i7--) {
					sb.append(cArr[i7]);
				}
				i4 += 6;
			}
			i3 = i4;
		}
		// Bytes left after the last full group of six are appended as raw char values 0 to 255.
		// Reading always starts at bArr[0].
		while (i3 < i) {
			sb.append((char) (bArr[i3] & 255));
			i3++;
		}
	}

	// Digits are taken in chunks of up to 44, prefixed with "1" and converted to base 900.
	public static void appendNumeric(int i, int i2, String str, StringBuilder sb) {
		// i is the start offset in str and i2 is the number of digits.
		StringBuilder sb2 = new StringBuilder((i2 / 3) + 1);
		BigInteger valueOf = BigInteger.valueOf(900);
		BigInteger valueOf2 = BigInteger.valueOf(0);
		int i3 = 0;
		while (i3 < i2) {
			sb2.setLength(0);
			// The leading "1" keeps leading zeros. For example, "007" becomes 1007, which is 1*900
			// + 107, so the chars 1 and 107 are appended.
			StringBuilder sb3 = new StringBuilder("1");
			int min = Math.min(44, i2 - i3);
			int i4 = i + i3;
			sb3.append(str.substring(i4, i4 + min));
			BigInteger bigInteger = new BigInteger(sb3.toString());
			// The do-while emits at least one digit, and the digits are reversed below so the most
			// significant comes first.
			do {
				sb2.append((char) bigInteger.mod(valueOf).intValue());
				bigInteger = bigInteger.divide(valueOf);
			} while (!bigInteger.equals(valueOf2));
			for (int length = sb2.length() - 1; length >= 0; length--) {
				sb.append(sb2.charAt(length));
			}
			i3 += min;
		}
	}

	// Submodes: 0 upper case, 1 lower case, 2 alphaTable, 3 punctTable. A switch re-reads the same character.
	public static int encodeText(String str, int i, int i2, StringBuilder sb, int i3) {
		// sb2 collects submode values 0 to 29, which are paired into output chars at the end. i is
		// the start index, i2 the character count, and i3 the starting submode.
		StringBuilder sb2 = new StringBuilder(i2);
		int i4 = 0;
		while (true) {
			char charAt = str.charAt(i + i4);
			byte[] bArr = alphaIndex;
			byte[] bArr2 = punctIndex;
			if (i3 != 0) {
				if (i3 == 1) {
					// In lower-case mode, 27 followed by a letter encodes one upper-case letter
					// without leaving the mode.
					if (isLowerAlpha(charAt)) {
						if (charAt == ' ') {
							sb2.append((char) 26);
						} else {
							sb2.append((char) (charAt - 97));
						}
					} else if (isUpperAlpha(charAt)) {
						sb2.append((char) 27);
						sb2.append((char) (charAt - 65));
					} else if (bArr[charAt] != -1) {
						sb2.append((char) 28);
						i3 = 2;
						// Each continue skips the i4++, so the same character is encoded again
						// under the new submode.
						continue;
					} else {
						sb2.append((char) 29);
						sb2.append((char) bArr2[charAt]);
					}
				} else if (i3 != 2) {
					// A character missing from punctTable emits 29 and returns to submode 0.
					if (bArr2[charAt] == -1) {
						sb2.append((char) 29);
						i3 = 0;
						continue;
					}
					sb2.append((char) bArr2[charAt]);
				} else {
					byte b = bArr[charAt];
					if (b != -1) {
						sb2.append((char) b);
					} else if (isUpperAlpha(charAt)) {
						sb2.append((char) 28);
						i3 = 0;
						continue;
					} else if (isLowerAlpha(charAt)) {
						sb2.append((char) 27);
						i3 = 1;
						continue;
					} else if (i + i4 + 1 < i2 && bArr2[str.charAt(i + i4 + 1)] != -1) {
						sb2.append((char) 25);
						i3 = 3;
						continue;
					} else {
						sb2.append((char) 29);
						sb2.append((char) bArr2[charAt]);
					}
				}
			} else if (isUpperAlpha(charAt)) {
				if (charAt == ' ') {
					sb2.append((char) 26);
				} else {
					sb2.append((char) (charAt - 65));
				}
			} else if (isLowerAlpha(charAt)) {
				// In submode 0, 27 switches to lower case. In submode 1 the same value shifts a
				// single upper-case letter.
				sb2.append((char) 27);
				i3 = 1;
				continue;
			} else if (bArr[charAt] != -1) {
				sb2.append((char) 28);
				i3 = 2;
				continue;
			} else {
				sb2.append((char) 29);
				sb2.append((char) bArr2[charAt]);
			}
			i4++;
			if (i4 >= i2) {
				int length = sb2.length();
				char c2 = 0;
				// Values are paired as first*30+second. For example, 0,1,2 gives 0*30+1 = 1, and
				// the odd value left over is padded with 29, giving 2*30+29 = 89.
				for (int i5 = 0; i5 < length; i5++) {
					if (i5 % 2 != 0) {
						c2 = (char) ((c2 * 30) + sb2.charAt(i5));
						sb.append(c2);
					} else {
						c2 = sb2.charAt(i5);
					}
				}
				if (length % 2 != 0) {
					sb.append((char) ((c2 * 30) + 29));
				}
				return i3;
			}
		}
	}

	/**
	 * Space counts as both lower and upper case, so submodes 0 and 1 encode it as 26 without
	 * switching.
	 */
	public static boolean isLowerAlpha(char c) {
		return c == ' ' || (c >= 'a' && c <= 'z');
	}

	public static boolean isUpperAlpha(char c) {
		return c == ' ' || (c >= 'A' && c <= 'Z');
	}
}
