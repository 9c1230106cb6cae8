/*
 * Keeps a position, a span and a count, plus a pairs field that holds one of two array types: an
 * int[] of position/distance pairs, or a DownloadController[] of rows. addPosition appends to the
 * int form, while getEntry and expandRows cast pairs to the DownloadController[] form. Each caller
 * must keep pairs in the form its methods expect.
 */
package app.codec;


import app.data.DownloadController;

import java.lang.reflect.Array;
import java.util.Arrays;


public final class PrefetchRecord {
	public int position;
	public int span;
	public int count;
	public Object pairs; // int[] of position/distance pairs, or DownloadController[]

	public void addPosition(int i, int i2) {
		if (i < 0) {
			throw new IllegalArgumentException("Layout positions must be non-negative");
		} else if (i2 < 0) {
			throw new IllegalArgumentException("Pixel distance must be non-negative");
		} else {
			int i3 = this.count;
			int i4 = i3 * 2;
			int[] iArr = (int[]) this.pairs;
			if (iArr == null) {
				// The first array holds two pairs, and every slot is filled with -1, so unused
				// slots read as -1.
				iArr = new int[4];
				this.pairs = iArr;
				Arrays.fill(iArr, -1);
			} else if (i4 >= iArr.length) {
				int[] previous = iArr;
				// The array grows to count*4 ints, which is twice the ints in use. For example, a
				// count of 2 means 4 used ints, so the new array has 8.
				iArr = new int[(i3 * 4)];
				this.pairs = iArr;
				System.arraycopy(previous, 0, iArr, 0, previous.length);
			}
			int[] iArr2 = iArr;
			iArr2[i4] = i;
			iArr2[i4 + 1] = i2;
			this.count++;
		}
	}

	public DownloadController getEntry() {
		DownloadController[] aVarArr = (DownloadController[]) this.pairs;
		return aVarArr[this.position];
	}

	// Each row is widened by i and repeated i2 times; rows are stored bottom first.
	public byte[][] expandRows(int i, int i2) {
		int i5 = this.span;
		int i6 = this.count * i;
		byte[][] bArr = (byte[][]) Array.newInstance(Byte.TYPE, new int[]{i5 * i2, i6});
		int i7 = 0;
		while (true) {
			int i8 = this.span;
			if (i7 >= i8 * i2) {
				return bArr;
			}
			// Each source row is repeated i2 times. With i2 = 3, output rows 0, 1 and 2 all come
			// from source row 0.
			int i9 = i7 / i2;
			byte[] bArr2 = ((DownloadController[]) this.pairs)[i9].data;
			int length = bArr2.length * i;
			byte[] bArr3 = new byte[length];
			int i10 = 0;
			while (true) {
				if (i10 >= length) {
					break;
				}
				// Each byte is repeated i times. With i = 2, the row {a,b} becomes {a,a,b,b}.
				bArr3[i10] = bArr2[i10 / i];
				i10++;
			}
			// Output rows are filled from the end. With span 2 and i2 = 2, output row 0 lands at
			// index 3. Each row preallocated in bArr is replaced, so a row's width follows its
			// data length.
			bArr[(i8 * i2) - i7 - 1] = bArr3;
			i7++;
		}
	}
}
