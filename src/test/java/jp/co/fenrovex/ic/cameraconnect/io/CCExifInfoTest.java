/*
 * Tests that CCExifInfo keeps a JPEG's metadata consistent when it loads, edits and writes it.
 * Each test builds a small JPEG in the temporary folder from helpers shared with another test
 * class, loads it, changes tags, and writes a second file. The test then reads that file back,
 * either as raw bytes through a ByteBuffer or as the list of IFD0 tag numbers from ifd0Tags.
 * Loading always comes before any tag call and before writing, because writing serialises whatever
 * the object currently holds.
 */
package jp.co.fenrovex.ic.cameraconnect.io;

import static jp.co.fenrovex.ic.eos.eosremote.ExifInfoTest.SOI;
import static jp.co.fenrovex.ic.eos.eosremote.ExifInfoTest.TAIL;
import static jp.co.fenrovex.ic.eos.eosremote.ExifInfoTest.TIFF_START;
import static jp.co.fenrovex.ic.eos.eosremote.ExifInfoTest.exifApp1;
import static jp.co.fenrovex.ic.eos.eosremote.ExifInfoTest.ifd0Tags;
import static jp.co.fenrovex.ic.eos.eosremote.ExifInfoTest.segment;
import static jp.co.fenrovex.ic.eos.eosremote.ExifInfoTest.writeFile;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CCExifInfoTest {

    /**
     * Gives each test a fresh directory that is removed afterwards, so the source and destination
     * files of one test never meet another's.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void writeExifInfo_loadedTags_keepNextIfdOffsetZero() throws Exception {
        String src = writeFile(folder, SOI, exifApp1(0), TAIL);
        File dst = new File(folder.getRoot(), "dst.jpg");

        CCExifInfo exifInfo = new CCExifInfo();
        exifInfo.loadExifInfo(src, true);
        exifInfo.writeExifInfo(dst.getPath());

        ByteBuffer out = ByteBuffer.wrap(Files.readAllBytes(dst.toPath()));
        // Offset 4 of the TIFF header holds IFD0's offset relative to the header's start.
        // ByteBuffer reads big-endian by default, so this read matches a big-endian TIFF header.
        int ifd0 = TIFF_START + out.getInt(TIFF_START + 4);
        int entries = out.getShort(ifd0);
        // Each IFD entry is 12 bytes and the 4-byte next-IFD offset follows the entries. For 3
        // entries it is read at ifd0 + 2 + 36, and 0 there means no further IFD is chained.
        assertEquals(0, out.getInt(ifd0 + 2 + 12 * entries));
    }

    @Test
    public void writeExifInfo_segmentsLongerThan32767_areCutBeforeImageData() throws Exception {
        // 40000 is above 32767, the largest value a signed 16-bit length can hold, for both the
        // Exif segment and the extra APP2 segment.
        String src = writeFile(folder, SOI, exifApp1(40000), segment(0xffe2, new byte[0], new byte[40000]), TAIL);
        File dst = new File(folder.getRoot(), "dst.jpg");

        CCExifInfo exifInfo = new CCExifInfo();
        exifInfo.loadExifInfo(src, false);
        exifInfo.setMandatoryTag();
        exifInfo.writeExifInfo(dst.getPath());

        byte[] out = Files.readAllBytes(dst.toPath());
        // The length at offset 4 follows SOI and the APP1 marker and counts its own two bytes, so
        // the segment ends at 4 + length. The mask reads it unsigned: a stored 0x8000 would be
        // -32768 as a short but 32768 after the mask.
        int app1End = 4 + (ByteBuffer.wrap(out).getShort(4) & 0xffff);
        // Everything after APP1 must be exactly TAIL, so the long APP2 segment does not survive
        // into the output.
        assertArrayEquals(TAIL, Arrays.copyOfRange(out, app1End, out.length));
    }

    @Test
    public void deleteTag_lastExifTag_dropsExifPointer() throws Exception {
        String src = writeFile(folder, SOI, exifApp1(0), TAIL);
        File dst = new File(folder.getRoot(), "dst.jpg");

        CCExifInfo exifInfo = new CCExifInfo();
        exifInfo.loadExifInfo(src, true);
        // Per the test's name this removes the Exif IFD's last tag, and the writer must then leave
        // the pointer to that empty IFD out of IFD0.
        exifInfo.deleteTag(CCExifInfo.TAG_ColorSpace);
        exifInfo.writeExifInfo(dst.getPath());

        assertFalse(ifd0Tags(dst).contains(CCExifInfo.TAG_ExifIFDPointer));
    }

    @Test
    public void clearTag_keepingOnlyGpsVersion_dropsGpsIfd() throws Exception {
        CCExifInfo exifInfo = new CCExifInfo();
        exifInfo.loadExifInfo(writeFile(folder, SOI, exifApp1(0), TAIL), true);
        // The list names the tags to keep. With only the GPS version left, that tag is no longer
        // readable afterwards.
        exifInfo.clearTag(true, Arrays.asList((short) CCExifInfo.TAG_GPSVersionID));

        assertNull(exifInfo.getExifInfo(CCExifInfo.TAG_GPSVersionID));
    }

    @Test
    public void clearTag_keepingDateTimeOriginal_keepsExifPointer() throws Exception {
        String src = writeFile(folder, SOI, exifApp1(0), TAIL);
        File dst = new File(folder.getRoot(), "dst.jpg");

        CCExifInfo exifInfo = new CCExifInfo();
        exifInfo.loadExifInfo(src, true);
        exifInfo.setExifInfo(CCExifInfo.TAG_DateTimeOriginal, "2020:01:02 03:04:05");
        // DateTimeOriginal is set before clearing, so after the clear IFD0 must still point to the
        // Exif IFD that holds it, and hold nothing else.
        exifInfo.clearTag(false, false, true, false);
        exifInfo.writeExifInfo(dst.getPath());

        assertEquals(Arrays.asList(CCExifInfo.TAG_ExifIFDPointer), ifd0Tags(dst));
    }

    @Test
    public void setExifInfo_exifTagWithoutExifIfd_addsExifPointer() throws Exception {
        File dst = new File(folder.getRoot(), "dst.jpg");

        CCExifInfo exifInfo = new CCExifInfo();
        // The source has no APP1 at all, so there is no Exif IFD to begin with.
        exifInfo.loadExifInfo(writeFile(folder, SOI, TAIL), false);
        exifInfo.setExifInfo(CCExifInfo.TAG_ColorSpace, new byte[4]);
        exifInfo.writeExifInfo(dst.getPath());

        assertEquals(Arrays.asList(CCExifInfo.TAG_ExifIFDPointer), ifd0Tags(dst));
    }

    @Test
    public void setExifInfo_stringForTagOutsideDictionary_returnsFalse() {
        // No file is loaded, and the string setter refuses this tag and returns false.
        assertFalse(new CCExifInfo().setExifInfo(CCExifInfo.TAG_Artist, "name"));
    }

    @Test
    public void setMandatoryTag_afterLoad_addsNoSecondEntry() throws Exception {
        String src = writeFile(folder, SOI, exifApp1(0), TAIL);
        File dst = new File(folder.getRoot(), "dst.jpg");

        CCExifInfo exifInfo = new CCExifInfo();
        exifInfo.loadExifInfo(src, true);
        exifInfo.setMandatoryTag();
        exifInfo.writeExifInfo(dst.getPath());

        List<Integer> tags = ifd0Tags(dst);
        // Equal counts mean no tag number appears twice in IFD0, even though the loaded file
        // already carries the mandatory tags.
        assertEquals(tags.size(), tags.stream().distinct().count());
    }
}
