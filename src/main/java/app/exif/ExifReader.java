/*
 * Builds EXIF directories in memory, one IFD0 block and up to three sub-blocks, placing each tag
 * value in the block that its row in a static descriptor table names. readEntry first tries to
 * update an entry that findEntry locates. Otherwise it finds the tag's row in ExifEditor.tags,
 * builds a new IfdEntry and adds it to that row's block. Each block is created on first use and
 * given the reader's byte order. Creating the GPS block also adds a pointer entry to IFD0 and
 * writes tag 0 through the editor.
 */
package app.exif;

import com.fenrovex.eos.h2_2;
import com.google.android.gms.internal.measurement.w3_2;

public final class ExifReader {
    public final byte[] buffer;
    public Ifd0Block ifd0;
    public final ExifEditor input;
    /**
     * Set once in the constructor and copied into every block and entry this reader creates, so
     * all of them serialize in the same order.
     */
    public final short byteOrder;
    public int offset;
    public int length;
    public SubIfdBlock exifIfd;
    public SubIfdBlock gpsIfd;
    public SubIfdBlock interopIfd;

    public ExifReader(ExifEditor exifEditor) {
        this.input = exifEditor;
        // "MM": big-endian byte order
        this.byteOrder = (short) 19789;
        this.offset = 0;
        this.length = 0;
        this.buffer = new byte[1024];
    }

    /**
     * Searches IFD0, then the Exif, interop and GPS blocks, and returns the first match. Blocks
     * not yet created are skipped, and null means no block holds the tag. The int is cast to short
     * to match stored tags, so 34853 is looked up as -30683.
     */
    public final IfdEntry findEntry(int tag) {
        IfdEntry ifdEntry = null;
        Ifd0Block ifd0Block = this.ifd0;
        if (ifd0Block != null) {
            ifdEntry = ifd0Block.getEntry((short) tag);
        }
        IfdBlock exifBlock = this.exifIfd;
        if (exifBlock != null && ifdEntry == null) {
            ifdEntry = exifBlock.getEntry((short) tag);
        }
        IfdBlock interopBlock = this.interopIfd;
        if (interopBlock != null && ifdEntry == null) {
            ifdEntry = interopBlock.getEntry((short) tag);
        }
        IfdBlock gpsBlock = this.gpsIfd;
        return (gpsBlock == null || ifdEntry != null) ? ifdEntry : gpsBlock.getEntry((short) tag);
    }

    /**
     * Returns the result of fillFrom or addEntry. It returns false when the tag has no row among
     * the first 51 table entries, or when the row names an IFD index outside 0 to 3. An existing
     * entry keeps its type and count, so new data shorter than that size is refused rather than
     * resized.
     */
    public final boolean readEntry(int tag, byte[] data) {
        IfdEntry existing = findEntry(tag);
        if (existing != null) {
            return existing.fillFrom(data);
        }
        for (int i = 0; i < 51; i++) {
            // Row field a is used as the tag, b as the type, c as the count (-1 meaning variable)
            // and d as the IFD index.
            h2_2 conditionMask = ExifEditor.tags[i];
            if (conditionMask.a == tag) {
                IfdEntry ifdEntry = new IfdEntry();
                int type = conditionMask.b;
                int count = conditionMask.c;
                // Example: type 3 with 6 bytes of data gives count 3, and type 5 with 16 bytes
                // gives 2. Any type other than 3, 4 or 5 counts one value per byte.
                if (count == -1) {
                    // derive the count from the data length and the size of one value
                    if (type == 3) {
                        count = data.length / 2;
                    } else if (type != 4) {
                        count = type != 5 ? data.length : data.length / 8;
                    } else {
                        count = data.length / 4;
                    }
                }
                int ifdIndex = conditionMask.d;
                ifdEntry.setValues((short) tag, (short) type, count, this.byteOrder, data);
                ExifEditor exifEditor = this.input;
                // Each block is created lazily and gets this reader's byte order before its first
                // entry is added.
                if (ifdIndex == 0) {
                    if (this.ifd0 == null) {
                        Ifd0Block block = new Ifd0Block(exifEditor);
                        this.ifd0 = block;
                        block.byteOrder = this.byteOrder;
                    }
                    return this.ifd0.addEntry(ifdEntry);
                }
                if (ifdIndex == 1) {
                    if (this.exifIfd == null) {
                        SubIfdBlock block = new SubIfdBlock(exifEditor);
                        this.exifIfd = block;
                        block.byteOrder = this.byteOrder;
                    }
                    return this.exifIfd.addEntry(ifdEntry);
                }
                if (ifdIndex == 2) {
                    // The pointer and version steps below run only when the first GPS entry is
                    // added, while gpsIfd is still null.
                    if (this.gpsIfd == null) {
                        this.gpsIfd = new SubIfdBlock(exifEditor);
                        SubIfdBlock block = this.gpsIfd;
                        block.byteOrder = this.byteOrder;
                        // add the GPS IFD pointer tag to IFD0
                        for (int j = 0; j < 51; j++) {
                            h2_2 pointerMask = ExifEditor.tags[j];
                            int pointerTag = pointerMask.a;
                            int pointerType = pointerMask.b;
                            // This is the tag Ifd0Block reads as the GPS pointer (-30683 as a
                            // short). The scan does not stop, so every matching row adds one
                            // entry.
                            if (pointerTag == 34853) {
                                IfdEntry pointerEntry = new IfdEntry();
                                int size = w3_2.b((short) pointerType, pointerMask.c);
                                // The pointer's data is padded to at least 4 zero bytes so it
                                // fills the whole 4-byte value slot when IFD0 is written.
                                if (size < 4) {
                                    size = 4;
                                }
                                pointerEntry.setValues((short) pointerMask.a, (short) pointerType, pointerMask.c, this.byteOrder, new byte[size]);
                                if (this.ifd0 == null) {
                                    Ifd0Block ifd0Block = new Ifd0Block(exifEditor);
                                    this.ifd0 = ifd0Block;
                                    ifd0Block.byteOrder = this.byteOrder;
                                }
                                this.ifd0.addEntry(pointerEntry);
                            }
                        }
                        byte[] bytes = new byte[4];
                        // The same four bytes are stored reversed for little-endian; they are
                        // written as tag 0 (the GPS version).
                        if (this.byteOrder == 19789) {
                            bytes[0] = 2;
                            bytes[1] = 3;
                            bytes[2] = 0;
                            bytes[3] = 0;
                        } else {
                            bytes[0] = 0;
                            bytes[1] = 0;
                            bytes[2] = 3;
                            bytes[3] = 2;
                        }
                        exifEditor.writeTagBytes(0, bytes);
                    }
                    return this.gpsIfd.addEntry(ifdEntry);
                }
                if (ifdIndex != 3) {
                    return false;
                }
                if (this.interopIfd == null) {
                    SubIfdBlock block = new SubIfdBlock(exifEditor);
                    this.interopIfd = block;
                    block.byteOrder = this.byteOrder;
                }
                return this.interopIfd.addEntry(ifdEntry);
            }
        }
        return false;
    }
}
