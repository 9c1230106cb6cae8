/*
 * Builds small JPEG files by hand, runs them through ExifInfo's load, edit and write calls, and
 * checks the bytes of the written file. exifApp1 lays out a big-endian TIFF block that holds IFD0,
 * an Exif IFD and a GPS IFD. segment wraps that block as an APP1 marker segment, and writeFile
 * joins SOI, the segment and TAIL into a temporary file. Most tests then read IFD0 of the output
 * at the fixed offset TIFF_START, which assumes the written Exif APP1 segment directly follows SOI
 * and stays big-endian.
 */
package jp.co.fenrovex.ic.eos.eosremote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExifInfoTest {

    /**
     * JPEG start-of-image marker; every test file begins with it.
     */
    public static final byte[] SOI = {(byte) 0xff, (byte) 0xd8};
    /**
     * An empty DQT segment, whose length 2 counts only the length field itself, followed by the
     * end-of-image marker, so each file has a segment after the metadata that the writer has to
     * carry over.
     */
    public static final byte[] TAIL = {(byte) 0xff, (byte) 0xdb, 0, 2, (byte) 0xff, (byte) 0xd9};
    /**
     * The TIFF header starts 12 bytes in: 2 for SOI, 2 for the APP1 marker, 2 for its length and 6
     * for the "Exif\0\0" head. IFD offsets inside the TIFF block count from here.
     */
    public static final int TIFF_START = 12;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes one 12-byte IFD entry: tag, type, count and the 4-byte value-or-offset field. In
     * big-endian order a SHORT value sits in the field's upper half, so callers pass 0x00060000
     * for 6.
     */
    private static void entry(ByteBuffer tiff, int id, int type, int count, int value) {
        tiff.putShort((short) id).putShort((short) type).putInt(count).putInt(value);
    }

    /** An Exif APP1 segment (big-endian) with IFD0, an Exif IFD and a GPS IFD, its data padded by zeros. */
    public static byte[] exifApp1(int padding) {
        // 118 bytes are needed: the 8-byte header, then IFD0 at 8 taking 2 + 5×12 + 4 = 66 bytes,
        // the XResolution rational at 74, the Exif IFD at 82 (2 + 12 + 4 = 18 bytes) and the GPS
        // IFD at 100, which ends at 118. padding appends zeros after that.
        ByteBuffer tiff = ByteBuffer.allocate(118 + padding);
        // Byte order "MM", the TIFF magic number 42, and IFD0 at offset 8.
        tiff.put((byte) 'M').put((byte) 'M').putShort((short) 42).putInt(8);
        tiff.putShort((short) 5);
        entry(tiff, ExifInfo.TAG_Orientation, ExifInfo.IFD_TYPE_SHORT, 1, 0x00060000);
        // A rational does not fit in 4 bytes, so the field holds offset 74, where the 72/1 pair is
        // written after IFD0.
        entry(tiff, ExifInfo.TAG_XResolution, ExifInfo.IFD_TYPE_RATIONAL, 1, 74);
        entry(tiff, ExifInfo.TAG_ResolutionUnit, ExifInfo.IFD_TYPE_SHORT, 1, 0x00020000);
        // The pointers 82 and 100 must match where the Exif and GPS IFDs are written below.
        entry(tiff, ExifInfo.TAG_ExifIFDPointer, ExifInfo.IFD_TYPE_LONG, 1, 82);
        entry(tiff, ExifInfo.TAG_GPSInfoIFDPointer, ExifInfo.IFD_TYPE_LONG, 1, 100);
        // A next-IFD offset of 0 means there is no IFD1.
        tiff.putInt(0);
        tiff.putInt(72).putInt(1);
        tiff.putShort((short) 1);
        entry(tiff, ExifInfo.TAG_ColorSpace, ExifInfo.IFD_TYPE_SHORT, 1, 0x00010000);
        tiff.putInt(0);
        tiff.putShort((short) 1);
        // Four BYTE values fit inline in the field, here 2, 3, 0, 0.
        entry(tiff, ExifInfo.TAG_GPSVersionID, ExifInfo.IFD_TYPE_BYTE, 4, 0x02030000);
        tiff.putInt(0);
        // With padding 0 the segment's length field is 2 + 6 + 118 = 126.
        return segment(0xffe1, "Exif\0\0".getBytes(), tiff.array());
    }

    /**
     * The length field counts itself, the head and the data, but not the 2-byte marker. A total
     * above 32767 is still written, as the short's bit pattern.
     */
    public static byte[] segment(int marker, byte[] head, byte[] data) {
        ByteBuffer segment = ByteBuffer.allocate(4 + head.length + data.length);
        segment.putShort((short) marker).putShort((short) (2 + head.length + data.length));
        return segment.put(head).put(data).array();
    }

    /** Writes the parts, one after another, to a new file in the folder and returns its path. */
    public static String writeFile(TemporaryFolder folder, byte[]... parts) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part);
        }
        // newFile creates a uniquely named empty file each time, so one test may call this more
        // than once.
        File file = folder.newFile();
        Files.write(file.toPath(), out.toByteArray());
        return file.getPath();
    }

    /** Returns the tag ids of IFD0 in a written file. */
    public static List<Integer> ifd0Tags(File file) throws Exception {
        ByteBuffer out = ByteBuffer.wrap(Files.readAllBytes(file.toPath()));
        // The IFD0 offset comes from the TIFF header and is relative to TIFF_START.
        int ifd0 = TIFF_START + out.getInt(TIFF_START + 4);
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < out.getShort(ifd0); i++) {
            // Masking makes the tag id unsigned, since ids such as the Exif IFD pointer are above
            // 0x7fff.
            ids.add(out.getShort(ifd0 + 2 + 12 * i) & 0xffff);
        }
        return ids;
    }

    @Test
    public void writeExifInfo_loadedTags_keepNextIfdOffsetZero() throws Exception {
        String src = writeFile(folder, SOI, exifApp1(0), TAIL);
        File dst = new File(folder.getRoot(), "dst.jpg");

        ExifInfo exifInfo = new ExifInfo();
        exifInfo.loadExifInfo(src, true);
        exifInfo.writeExifInfo(dst.getPath());

        ByteBuffer out = ByteBuffer.wrap(Files.readAllBytes(dst.toPath()));
        int ifd0 = TIFF_START + out.getInt(TIFF_START + 4);
        int entries = out.getShort(ifd0);
        // The next-IFD link sits after the 2-byte count and entries × 12 bytes of entries, and it
        // must still be 0 after a round trip.
        assertEquals(0, out.getInt(ifd0 + 2 + 12 * entries));
    }

    @Test
    public void deleteTag_lastGpsTag_dropsGpsPointer() throws Exception {
        String src = writeFile(folder, SOI, exifApp1(0), TAIL);
        File dst = new File(folder.getRoot(), "dst.jpg");

        ExifInfo exifInfo = new ExifInfo();
        exifInfo.loadExifInfo(src, true);
        exifInfo.deleteTag(ExifInfo.TAG_GPSVersionID);
        exifInfo.writeExifInfo(dst.getPath());

        ByteBuffer out = ByteBuffer.wrap(Files.readAllBytes(dst.toPath()));
        int ifd0 = TIFF_START + out.getInt(TIFF_START + 4);
        int entries = out.getShort(ifd0);
        for (int i = 0; i < entries; i++) {
            assertFalse((out.getShort(ifd0 + 2 + 12 * i) & 0xffff) == ExifInfo.TAG_GPSInfoIFDPointer);
        }
    }

    @Test
    public void writeExifInfo_segmentsLongerThan32767_areCutBeforeImageData() throws Exception {
        // Padding of 40000 gives an APP1 length of 40126 and an APP2 length of 40002, both above
        // 32767, so both read as negative if taken as signed shorts.
        String src = writeFile(folder, SOI, exifApp1(40000), segment(0xffe2, new byte[0], new byte[40000]), TAIL);
        File dst = new File(folder.getRoot(), "dst.jpg");

        ExifInfo exifInfo = new ExifInfo();
        exifInfo.loadExifInfo(src, false);
        exifInfo.setMandatoryTag();
        exifInfo.writeExifInfo(dst.getPath());

        byte[] out = Files.readAllBytes(dst.toPath());
        // The written APP1 ends 4 + length bytes in: 2 for SOI, 2 for the marker, and the length
        // covers its own field. The mask keeps a length above 32767 positive.
        int app1End = 4 + (ByteBuffer.wrap(out).getShort(4) & 0xffff);
        // Only TAIL may follow the APP1, so the large APP2 must be absent from the output.
        assertArrayEquals(TAIL, Arrays.copyOfRange(out, app1End, out.length));
    }

    @Test
    public void deleteTag_lastExifTag_dropsExifPointer() throws Exception {
        String src = writeFile(folder, SOI, exifApp1(0), TAIL);
        File dst = new File(folder.getRoot(), "dst.jpg");

        ExifInfo exifInfo = new ExifInfo();
        exifInfo.loadExifInfo(src, true);
        exifInfo.deleteTag(ExifInfo.TAG_ColorSpace);
        exifInfo.writeExifInfo(dst.getPath());

        assertFalse(ifd0Tags(dst).contains(ExifInfo.TAG_ExifIFDPointer));
    }

    @Test
    public void clearTag_keepingOnlyGpsVersion_dropsGpsIfd() throws Exception {
        ExifInfo exifInfo = new ExifInfo();
        exifInfo.loadExifInfo(writeFile(folder, SOI, exifApp1(0), TAIL), true);
        // The cast makes the list element a Short rather than an Integer.
        exifInfo.clearTag(true, Arrays.asList((short) ExifInfo.TAG_GPSVersionID));

        assertNull(exifInfo.getExifInfo(ExifInfo.TAG_GPSVersionID));
    }

    @Test
    public void clearTag_keepingDateTimeOriginal_keepsExifPointer() throws Exception {
        String src = writeFile(folder, SOI, exifApp1(0), TAIL);
        File dst = new File(folder.getRoot(), "dst.jpg");

        ExifInfo exifInfo = new ExifInfo();
        exifInfo.loadExifInfo(src, true);
        exifInfo.setExifInfo(ExifInfo.TAG_DateTimeOriginal, "2020:01:02 03:04:05");
        exifInfo.clearTag(false, false, true, false);
        exifInfo.writeExifInfo(dst.getPath());

        // DateTimeOriginal belongs to the Exif IFD, so after the clear IFD0 must hold nothing but
        // the pointer to that IFD.
        assertEquals(Arrays.asList(ExifInfo.TAG_ExifIFDPointer), ifd0Tags(dst));
    }

    @Test
    public void setExifInfo_exifTagWithoutExifIfd_addsExifPointer() throws Exception {
        File dst = new File(folder.getRoot(), "dst.jpg");

        ExifInfo exifInfo = new ExifInfo();
        // The source has no APP1 at all, only SOI and TAIL.
        exifInfo.loadExifInfo(writeFile(folder, SOI, TAIL), false);
        // ColorSpace is an Exif IFD tag, so setting it must create that IFD and its pointer, which
        // then becomes IFD0's only entry.
        exifInfo.setExifInfo(ExifInfo.TAG_ColorSpace, new byte[4]);
        exifInfo.writeExifInfo(dst.getPath());

        assertEquals(Arrays.asList(ExifInfo.TAG_ExifIFDPointer), ifd0Tags(dst));
    }

    @Test
    public void setExifInfo_stringForTagOutsideDictionary_returnsFalse() {
        assertFalse(new ExifInfo().setExifInfo(ExifInfo.TAG_Artist, "name"));
    }

    @Test
    public void setMandatoryTag_afterLoad_addsNoSecondEntry() throws Exception {
        String src = writeFile(folder, SOI, exifApp1(0), TAIL);
        File dst = new File(folder.getRoot(), "dst.jpg");

        ExifInfo exifInfo = new ExifInfo();
        exifInfo.loadExifInfo(src, true);
        exifInfo.setMandatoryTag();
        exifInfo.writeExifInfo(dst.getPath());

        List<Integer> tags = ifd0Tags(dst);
        // Equal counts mean no tag id appears twice in IFD0, so setMandatoryTag did not duplicate
        // a tag that was already loaded.
        assertEquals(tags.size(), tags.stream().distinct().count());
    }
}
