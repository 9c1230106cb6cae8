/*
 * Holds one directory entry's tag, type, count and byte order plus its own copy of the value
 * bytes. IfdBlock sets valueOffset when it writes the entry.
 */
package app.exif;

import com.google.android.gms.internal.measurement.w3_2;

public final class IfdEntry {
    public short byteOrder = 0;
    public byte[] data;
    public int count = 0;
    public short tag = 0;
    public short type = 0;
    public int valueOffset = 0;

    /**
     * Input shorter than w3_2.b(type, count) is refused and the entry is left unchanged. Otherwise
     * only the data is replaced.
     */
    public final boolean fillFrom(byte[] delta) {
        if (delta.length >= w3_2.b(this.type, this.count)) {
            setValues(this.tag, this.type, this.count, this.byteOrder, delta);
            return true;
        }
        return false;
    }

    public final void setValues(short tag, short type, int count, short byteOrder, byte[] valueData) {
        this.tag = tag;
        this.type = type;
        this.count = count;
        this.byteOrder = byteOrder;
        int size = w3_2.b(type, count);
        // Above 4, exactly that many bytes are kept and extra input is dropped; otherwise the
        // whole input array is kept.
        if (size > 4) {
            this.data = new byte[size];
            System.arraycopy(valueData, 0, this.data, 0, size);
        } else {
            this.data = new byte[valueData.length];
            System.arraycopy(valueData, 0, this.data, 0, valueData.length);
        }
    }
}
