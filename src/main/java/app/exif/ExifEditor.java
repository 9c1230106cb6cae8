/*
 * Edits image metadata by rebuilding the file's metadata segment around a shared ExifReader
 * context. scanJpegSegments records the source path and the byte position where the leading APPn
 * segments end, and saveAs later relies on both. setStringTag, writeTagBytes and writeAllTags
 * lazily create the context and fill its entry blocks from the static tags table. saveAs then
 * writes a fresh APP1 header, the blocks held by the context and their patched offsets, and copies
 * the rest of the source after the old segments.
 */
package app.exif;

import com.fenrovex.eos.h2_2;
import com.google.android.gms.internal.measurement.w3_2;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public final class ExifEditor {
    /**
     * Set by scanJpegSegments; while it is null, saveAs returns without creating any output.
     */
    public String sourcePath;
    /**
     * Stays null until a write method creates it. saveAs writes only the start-of-image bytes when
     * it is null.
     */
    public ExifReader context;
    /**
     * Set to -1 at the start of each scan, then to a stream position. saveAs skips the source up
     * to here and treats -1 as 0.
     */
    public int exifOffset;

    /**
     * Rows are matched on their first argument by setStringTag. writeAllTags builds an entry only
     * for rows whose fifth argument is 0, and places it by the fourth argument: 0 goes to ifd0, 1
     * goes to exifIfd, and any other value is dropped. A third argument of -1 is used as a count
     * of 1.
     */
    public static final h2_2[] tags = {
            new h2_2(270, 2, -1, 0, 1),
            new h2_2(271, 2, -1, 0, 1),
            new h2_2(272, 2, -1, 0, 1),
            new h2_2(274, 3, 1, 0, 1),
            new h2_2(282, 5, 1, 0, 0),
            new h2_2(283, 5, 1, 0, 0),
            new h2_2(296, 3, 1, 0, 0),
            new h2_2(306, 2, 20, 0, 1),
            new h2_2(531, 3, 1, 0, 0),
            new h2_2(34665, 4, 1, 0, 0),
            new h2_2(34853, 4, 1, 0, 2),
            new h2_2(36864, 7, 4, 1, 0),
            new h2_2(40960, 7, 4, 1, 0),
            new h2_2(40961, 3, 1, 1, 0),
            new h2_2(37121, 7, 4, 1, 0),
            new h2_2(40962, 4, 1, 1, 0),
            new h2_2(40963, 4, 1, 1, 0),
            new h2_2(36867, 2, 20, 1, 2),
            new h2_2(40965, 4, 1, 1, 2),
            new h2_2(0, 1, 4, 2, 2),
            new h2_2(1, 2, 2, 2, 2),
            new h2_2(2, 5, 3, 2, 2),
            new h2_2(3, 2, 2, 2, 2),
            new h2_2(4, 5, 3, 2, 2),
            new h2_2(5, 1, 1, 2, 2),
            new h2_2(6, 5, 1, 2, 2),
            new h2_2(7, 5, 3, 2, 2),
            new h2_2(8, 2, -1, 2, 2),
            new h2_2(9, 2, 2, 2, 2),
            new h2_2(10, 2, 2, 2, 2),
            new h2_2(11, 5, 1, 2, 2),
            new h2_2(12, 2, 2, 2, 2),
            new h2_2(13, 5, 1, 2, 2),
            new h2_2(14, 2, 2, 2, 2),
            new h2_2(15, 5, 1, 2, 2),
            new h2_2(16, 2, 2, 2, 2),
            new h2_2(17, 5, 1, 2, 2),
            new h2_2(18, 2, -1, 2, 2),
            new h2_2(19, 2, 2, 2, 2),
            new h2_2(20, 5, 3, 2, 2),
            new h2_2(21, 2, 2, 2, 2),
            new h2_2(22, 5, 3, 2, 2),
            new h2_2(23, 2, 2, 2, 2),
            new h2_2(24, 5, 1, 2, 2),
            new h2_2(25, 2, 2, 2, 2),
            new h2_2(26, 5, 1, 2, 2),
            new h2_2(27, 7, -1, 2, 2),
            new h2_2(28, 7, -1, 2, 2),
            new h2_2(29, 2, 11, 2, 2),
            new h2_2(30, 3, 1, 2, 2),
            new h2_2(31, 5, 1, 2, 2)
    };

    // Walks the JPEG markers and records where the APPn segments end.
    public final void scanJpegSegments(String path) throws IOException {
        // pos tracks the absolute stream offset of the marker just read, so every case must
        // advance pos by exactly the bytes it consumed.
        BufferedInputStream in = new BufferedInputStream(new FileInputStream(path), 0x10000);
        context = null;
        exifOffset = -1;
        byte[] buf = new byte[8192];
        sourcePath = path;
        int pos = 0;
        boolean jpegFound = false;

        // Each pass reads a two-byte marker, passes it to w3_2.e with order 0x4D4D, and switches
        // on the result. The loop ends on end of stream or after a stopping marker.
        while (in.read(buf, 0, 2) > 0 && !jpegFound) {
            int offset = pos + 2;
            int marker = w3_2.e((short) 0x4D4D, buf);
            switch (marker) {
                case -64:
                case -60:
                case -37:
                case -35:
                case -38:
                    // exifOffset becomes the start of this marker, so everything before it counts
                    // as leading segments that saveAs replaces.
                    exifOffset = pos;
                    jpegFound = true;
                    pos = offset;
                    break;
                case -31:
                    // Reads the two length bytes and then six identifier bytes, and keeps the
                    // first four as a string. pos is moved past all ten bytes.
                    in.read(buf, 0, 2);
                    short segLen = w3_2.e((short) 0x4D4D, buf);
                    in.read(buf, 0, 6);
                    String exifId = new String(buf, 0, 4);
                    pos = offset + 8;
                    // pos - 8 equals offset, so this is offset plus the segment length, which is
                    // the segment's end. For example, a marker at 2 with length 100 gives offset 4
                    // and pos 14, and the segment ends at 104.
                    int skip = (segLen & 0xFFFF) + pos - 8;
                    boolean isExif = exifId.equals("Exif");
                    exifOffset = skip;
                    // The length field counts itself, so segLen - 8 bytes are still unread. In the
                    // example above that is 90.
                    int remaining = exifOffset - pos;
                    while (remaining > 0) {
                        // skip may return fewer bytes than asked for, so the loop repeats until
                        // done. It stops when skip returns 0 or less, so a truncated file cannot
                        // loop forever.
                        long skipped = in.skip((long) remaining);
                        if (skipped <= 0) {
                            break;
                        }
                        remaining -= (int) skipped;
                    }
                    pos = exifOffset;
                    break;
                case -32:
                case -30:
                case -29:
                case -28:
                case -27:
                case -26:
                case -25:
                case -24:
                case -23:
                case -22:
                case -21:
                case -20:
                case -19:
                case -18:
                case -17:
                    in.read(buf, 0, 2);
                    short len2 = w3_2.e((short) 0x4D4D, buf);
                    // This handles other APPn segments. Only the length is read here, so len2 - 2
                    // bytes remain to skip. For example, a marker at 20 with len2 16 gives offset
                    // 22, an end at 38, and 14 bytes to skip.
                    exifOffset = offset + (len2 & 0xFFFF);
                    int skip2 = exifOffset - (offset + 2);
                    while (skip2 > 0) {
                        long skipped2 = in.skip((long) skip2);
                        if (skipped2 <= 0) {
                            break;
                        }
                        skip2 -= (int) skipped2;
                    }
                    pos = exifOffset;
                    break;
                default:
                    // Any other marker advances two bytes with no skipping. This includes the very
                    // first two bytes of the file.
                    pos = offset;
                    break;
            }
        }
        in.close();
    }

    public final void setStringTag(String value, int tagId) {
        h2_2 tag = null;
        // Only the first row with a matching id is used.
        for (int i = 0; i < tags.length; i++) {
            if (tags[i].a == tagId) {
                tag = tags[i];
                break;
            }
        }
        // For this type the value is written with a trailing zero byte, so "abc" becomes four
        // bytes ending in 0. Type 7 gets the raw bytes with no terminator. Any other type writes
        // nothing.
        if (tag.b == 2) {
            byte[] data = new byte[value.length() + 1];
            System.arraycopy(value.getBytes(), 0, data, 0, value.length());
            data[value.length()] = 0;
            writeTagBytes(tagId, data);
        } else if (tag.b == 7) {
            byte[] data = new byte[value.length()];
            System.arraycopy(value.getBytes(), 0, data, 0, value.length());
            writeTagBytes(tagId, data);
        }
    }

    /**
     * On the first call this creates the context with an empty ifd0 block. The result is whatever
     * context.readEntry returns for the tag id and bytes.
     */
    public final boolean writeTagBytes(int tagId, byte[] data) {
        if (context == null) {
            context = new ExifReader(this);
            context.ifd0 = new Ifd0Block(this);
        }
        return context.readEntry(tagId, data);
    }

    public final void writeAllTags() {
        if (context == null) {
            context = new ExifReader(this);
            context.ifd0 = new Ifd0Block(this);
        }
        // A context can exist without blocks. New blocks take the context's byte order so their
        // entries encode the same way.
        if (context.ifd0 == null) {
            context.ifd0 = new Ifd0Block(this);
            context.ifd0.byteOrder = context.byteOrder;
        }
        if (context.exifIfd == null) {
            context.exifIfd = new SubIfdBlock(this);
            context.exifIfd.byteOrder = context.byteOrder;
        }
        // Eight bytes are reserved ahead of the entries. saveAs resets both length and offset
        // before writing.
        context.length = 8;
        for (int i = 0; i < tags.length; i++) {
            h2_2 tag = tags[i];
            IfdBlock target = null;
            if (tag.e == 0) {
                int val;
                int computed;
                byte[] dataBytes;
                IfdEntry entry;
                val = tag.c;
                if (val == -1) {
                    val = 1;
                }
                // Each entry gets a zeroed data buffer. Its size comes from w3_2.b for the row's
                // type and count, and it is never less than four bytes.
                computed = w3_2.b((short) tag.b, val);
                if (computed < 4) {
                    computed = 4;
                }
                dataBytes = new byte[computed];
                entry = new IfdEntry();
                entry.setValues((short) tag.a, (short) tag.b, val, context.byteOrder, dataBytes);
                if (tag.d == 0) {
                    target = context.ifd0;
                } else if (tag.d == 1) {
                    target = context.exifIfd;
                }
                if (target != null) {
                    target.addEntry(entry);
                }
            }
        }

        // These lookups find entries that the loop above added, so the loop must run first. The
        // same 16-byte buffer fills both tags 282 and 283.
        IfdEntry e282 = context.findEntry(282);
        byte[] buf282 = new byte[16];
        w3_2.j(context.byteOrder, buf282, 72, 1);
        e282.fillFrom(buf282);

        IfdEntry e283 = context.findEntry(283);
        e283.fillFrom(buf282);

        IfdEntry e296 = context.findEntry(296);
        byte[] buf296 = new byte[4];
        w3_2.h(context.byteOrder, buf296, (short) 2);
        e296.fillFrom(buf296);

        IfdEntry e531 = context.findEntry(531);
        byte[] buf531 = new byte[4];
        w3_2.h(context.byteOrder, buf531, (short) 1);
        e531.fillFrom(buf531);

        // These three entries get no data bytes, while 40961 gets a value of 1 in the context byte
        // order.
        IfdEntry e36864 = context.findEntry(36864);
        e36864.fillFrom(new byte[]{});
        IfdEntry e40960 = context.findEntry(40960);
        e40960.fillFrom(new byte[]{});
        IfdEntry e40961 = context.findEntry(40961);
        byte[] buf40961 = new byte[4];
        w3_2.h(context.byteOrder, buf40961, (short) 1);
        e40961.fillFrom(buf40961);
        IfdEntry e37121 = context.findEntry(37121);
        e37121.fillFrom(new byte[]{});
    }

    public final void writeValueAt(byte[] buffer, int offset, int value) {
        // Uses the context byte order when a context exists, and 0x4D4D before the context has
        // been created.
        short order = context != null ? context.byteOrder : (short) 0x4D4D;
        w3_2.j(order, buffer, offset, value);
    }

    public final void saveAs(String outputPath) throws IOException {
        if (sourcePath == null) return;
        File outFile = new File(outputPath);
        outFile.createNewFile();
        FileOutputStream out = new FileOutputStream(outFile);
        FileInputStream in = new FileInputStream(sourcePath);

        byte[] srcBuf = new byte[1024];
        byte[] outBuf = new byte[65536];
        // The first two source bytes are copied unchanged into the output and are not read again.
        in.read(srcBuf, 0, 2);
        System.arraycopy(srcBuf, 0, outBuf, 0, 2);

        int written = 0;
        int exifStart = 0;
        if (context == null) {
            written = 2;
        } else {
            // The new segment starts at output index 2. Its marker goes to bytes 2 to 3 and its
            // length field to bytes 4 to 5 (lenPos).
            context.offset = 2;
            byte[] buf = context.buffer;
            w3_2.h((short) 0x4D4D, buf, (short) 0xFFE1);
            System.arraycopy(buf, 0, outBuf, context.offset, 2);
            int lenPos = context.offset + 2;
            context.offset += 5;
            outBuf[lenPos + 2] = 69; // 'E'
            context.offset++;
            outBuf[lenPos + 3] = 120; // 'x'
            context.offset++;
            outBuf[lenPos + 4] = 105; // 'i'
            context.offset++;
            outBuf[lenPos + 5] = 102; // 'f'
            context.offset++;
            outBuf[lenPos + 6] = 0;
            context.offset++;
            outBuf[lenPos + 7] = 0;
            // After the marker, the length field and the six identifier bytes at 6 to 11, offset
            // is 12. That position is stored in length, so later offsets are measured from there.
            context.length = context.offset;

            // The header holds the byte-order mark, the value 42 and the value 8, which fills
            // output bytes 12 to 19 and leaves offset at 20.
            w3_2.h((short) 0x4D4D, buf, context.byteOrder);
            System.arraycopy(buf, 0, outBuf, context.offset, 2);
            context.offset += 2;
            w3_2.h(context.byteOrder, buf, (short) 42);
            System.arraycopy(buf, 0, outBuf, context.offset, 2);
            context.offset += 2;
            w3_2.i(context.byteOrder, buf, 8);
            System.arraycopy(buf, 0, outBuf, context.offset, 4);
            context.offset += 4;

            // Each block is placed at the current offset, and its position afterwards becomes the
            // next start. Because of this the blocks must be written in this order.
            context.ifd0.setRange(context.length, context.offset);
            context.ifd0.writeEntries(outBuf);
            context.offset = context.ifd0.position;

            int exifIfdLen = 0;
            if (context.exifIfd != null) {
                // This is the exif block's start relative to the index-12 base. It is patched
                // later into ifd0's exif pointer.
                exifIfdLen = context.offset - context.length;
                context.exifIfd.setRange(context.length, context.offset);
                context.exifIfd.writeEntries(outBuf);
                context.offset = context.exifIfd.position;
            }

            int gpsIfdLen = 0;
            if (context.gpsIfd != null) {
                gpsIfdLen = context.offset - context.length;
                context.gpsIfd.setRange(context.length, context.offset);
                context.gpsIfd.writeEntries(outBuf);
                context.offset = context.gpsIfd.position;
            }

            if (context.interopIfd != null) {
                context.interopIfd.setRange(context.length, context.offset);
                context.interopIfd.writeEntries(outBuf);
                context.offset = context.interopIfd.position;
                w3_2.i(context.byteOrder, buf, context.interopIfd.length);
                System.arraycopy(buf, 0, outBuf, context.ifd0.dataOffset, 4);
            }

            // The segment length excludes the four bytes before lenPos. For example, a final
            // offset of 200 stores 196.
            w3_2.h((short) 0x4D4D, buf, (short) (context.offset - 4));
            System.arraycopy(buf, 0, outBuf, lenPos, 2);

            if (context.exifIfd != null) {
                w3_2.i(context.byteOrder, buf, exifIfdLen);
                System.arraycopy(buf, 0, outBuf, context.ifd0.exifPointer.valueOffset, 4);
            }
            if (context.gpsIfd != null) {
                w3_2.i(context.byteOrder, buf, gpsIfdLen);
                System.arraycopy(buf, 0, outBuf, context.ifd0.gpsPointer.valueOffset, 4);
            }

            // Everything written must fit inside the 65536-byte outBuf.
            written = context.offset;
            exifStart = exifOffset;
            if (exifStart == -1) {
                exifStart = 0;
            }
        }

        out.write(outBuf, 0, written);

        // Skip the original APPn segments; the SOI marker was already copied.
        int remaining = exifStart - 2;
        while (remaining > 0) {
            long skipped = in.skip((long) remaining);
            if (skipped <= 0) {
                break;
            }
            remaining -= (int) skipped;
        }

        int bytesRead;
        // Everything after the skipped region, including image data, is copied unchanged until end
        // of stream.
        while ((bytesRead = in.read(srcBuf)) != -1) {
            out.write(srcBuf, 0, bytesRead);
        }

        in.close();
        out.close();
    }
}
