/*
 * Holds one directory's entries sorted by tag and writes them into a caller's byte array. Call
 * setRange first to set the base offset and the write position. At least one entry must also be
 * added first, because writeEntries reads the list size without a null check.
 */
package app.exif;

import com.google.android.gms.internal.measurement.w3_2;

import java.util.ArrayList;

public abstract class IfdBlock {
    /**
     * Reused for every number written; only its first 2 or 4 bytes are copied out each time.
     */
    public final byte[] scratch = new byte[1024];
    public short byteOrder = 19789;
    public int start = 0;
    public int dataOffset = 0;
    public int position = 0;
    public int length = 0;
    public ArrayList entries;

    public IfdBlock(ExifEditor editor) {
    }

    // keeps the entries sorted by unsigned tag
    public final boolean addEntry(IfdEntry entry) {
        ArrayList arrayList;
        if (this.entries == null) {
            this.entries = new ArrayList();
        }
        int i = 0;
        while (true) {
            arrayList = this.entries;
            if (i >= arrayList.size()) {
                return arrayList.add(entry);
            }
            // Masking turns a tag such as -30683 back into 34853, so high tags sort after low
            // ones. Because the test is strict less-than, a duplicate tag goes after the entries
            // that already hold it.
            if ((entry.tag & 65535) < (((IfdEntry) arrayList.get(i)).tag & 65535)) {
                break;
            }
            i++;
        }
        arrayList.add(i, entry);
        return true;
    }

    /**
     * Linear search that compares signed shorts, so callers must pass the tag in its short form.
     * Returns the first match, or null if no entries exist.
     */
    public final IfdEntry getEntry(short tag) {
        ArrayList arrayList = this.entries;
        if (arrayList != null) {
            int size = arrayList.size();
            for (int i = 0; i < size; i++) {
                IfdEntry ifdEntry = (IfdEntry) arrayList.get(i);
                if (ifdEntry.tag == tag) {
                    return ifdEntry;
                }
            }
        }
        return null;
    }

    /**
     * start is the base that value offsets are measured from. position is where writing begins,
     * and writeEntries advances it.
     */
    public final void setRange(int start, int position) {
        this.start = start;
        this.position = position;
        this.length = position - start;
    }

    /**
     * Layout from position: a 2-byte entry count, then 12 bytes per entry (tag, type, count and a
     * 4-byte value slot), then 4 unwritten bytes at dataOffset, then the out-of-line values.
     * Example with start 8, position 8 and two entries: the count fills 8 to 9 and the entries
     * fill 10 to 33. dataOffset is 34, and the first long value lands at 38, with offset 30
     * written into its slot.
     */
    public void writeEntries(byte[] source) {
        ArrayList pending = new ArrayList();
        short s = (short) this.entries.size();
        byte[] buffer = this.scratch;
        w3_2.h(this.byteOrder, buffer, s);
        System.arraycopy(buffer, 0, source, this.position, 2);
        this.position = 2 + this.position;
        int size = this.entries.size();
        for (int i = 0; i < size; i++) {
            IfdEntry ifdEntry = (IfdEntry) this.entries.get(i);
            short tag = ifdEntry.tag;
            short type = ifdEntry.type;
            int count = ifdEntry.count;
            w3_2.h(this.byteOrder, buffer, tag);
            System.arraycopy(buffer, 0, source, this.position, 2);
            this.position += 2;
            w3_2.h(this.byteOrder, buffer, type);
            System.arraycopy(buffer, 0, source, this.position, 2);
            this.position += 2;
            w3_2.i(this.byteOrder, buffer, count);
            System.arraycopy(buffer, 0, source, this.position, 4);
            this.position += 4;
            // Records the slot so its offset can be patched in once the long value's place is
            // known.
            ifdEntry.valueOffset = this.position;
            // values longer than 4 bytes are written after the entries and referenced by offset
            if (w3_2.b(type, count) > 4) {
                pending.add(ifdEntry);
            } else {
                byte[] inlineData = ifdEntry.data;
                System.arraycopy(inlineData, 0, source, this.position, inlineData.length);
            }
            this.position += 4;
        }
        this.dataOffset = this.position;
        this.position += 4;
        int pendingSize = pending.size();
        for (int i = 0; i < pendingSize; i++) {
            IfdEntry pendingEntry = (IfdEntry) pending.get(i);
            byte[] valueData = pendingEntry.data;
            System.arraycopy(valueData, 0, source, this.position, valueData.length);
            // Offsets are relative to start, not to the array.
            w3_2.i(this.byteOrder, buffer, this.position - this.start);
            System.arraycopy(buffer, 0, source, pendingEntry.valueOffset, 4);
            this.position += valueData.length;
        }
    }
}
