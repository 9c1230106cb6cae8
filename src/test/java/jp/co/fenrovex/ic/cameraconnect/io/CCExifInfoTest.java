package jp.co.fenrovex.ic.cameraconnect.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CCExifInfoTest {

    private static final byte[] SOI = {(byte) 0xff, (byte) 0xd8};
    private static final byte[] TAIL = {(byte) 0xff, (byte) 0xdb, 0, 2, (byte) 0xff, (byte) 0xd9};
    private static final int TIFF_START = 12;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static void entry(ByteBuffer tiff, int id, int type, int count, int value) {
        tiff.putShort((short) id).putShort((short) type).putInt(count).putInt(value);
    }

    /** An Exif APP1 segment (big-endian) with IFD0 and an Exif IFD, its data padded by zeros. */
    private static byte[] exifApp1(int padding) {
        ByteBuffer tiff = ByteBuffer.allocate(88 + padding);
        tiff.put((byte) 'M').put((byte) 'M').putShort((short) 42).putInt(8);
        tiff.putShort((short) 4);
        entry(tiff, CCExifInfo.TAG_Orientation, CCExifInfo.IFD_TYPE_SHORT, 1, 0x00060000);
        entry(tiff, CCExifInfo.TAG_XResolution, CCExifInfo.IFD_TYPE_RATIONAL, 1, 62);
        entry(tiff, CCExifInfo.TAG_ResolutionUnit, CCExifInfo.IFD_TYPE_SHORT, 1, 0x00020000);
        entry(tiff, CCExifInfo.TAG_ExifIFDPointer, CCExifInfo.IFD_TYPE_LONG, 1, 70);
        tiff.putInt(0);
        tiff.putInt(72).putInt(1);
        tiff.putShort((short) 1);
        entry(tiff, CCExifInfo.TAG_ColorSpace, CCExifInfo.IFD_TYPE_SHORT, 1, 0x00010000);
        tiff.putInt(0);
        return segment(0xffe1, "Exif\0\0".getBytes(), tiff.array());
    }

    private static byte[] segment(int marker, byte[] head, byte[] data) {
        ByteBuffer segment = ByteBuffer.allocate(4 + head.length + data.length);
        segment.putShort((short) marker).putShort((short) (2 + head.length + data.length));
        return segment.put(head).put(data).array();
    }

    private String writeFile(byte[]... parts) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part);
        }
        File file = folder.newFile();
        Files.write(file.toPath(), out.toByteArray());
        return file.getPath();
    }

    @Test
    public void writeExifInfo_loadedTags_keepNextIfdOffsetZero() throws Exception {
        String src = writeFile(SOI, exifApp1(0), TAIL);
        File dst = new File(folder.getRoot(), "dst.jpg");

        CCExifInfo exifInfo = new CCExifInfo();
        exifInfo.loadExifInfo(src, true);
        exifInfo.writeExifInfo(dst.getPath());

        ByteBuffer out = ByteBuffer.wrap(Files.readAllBytes(dst.toPath()));
        int ifd0 = TIFF_START + out.getInt(TIFF_START + 4);
        int entries = out.getShort(ifd0);
        assertEquals(0, out.getInt(ifd0 + 2 + 12 * entries));
    }

    @Test
    public void writeExifInfo_segmentsLongerThan32767_areCutBeforeImageData() throws Exception {
        String src = writeFile(SOI, exifApp1(40000), segment(0xffe2, new byte[0], new byte[40000]), TAIL);
        File dst = new File(folder.getRoot(), "dst.jpg");

        CCExifInfo exifInfo = new CCExifInfo();
        exifInfo.loadExifInfo(src, false);
        exifInfo.setMandatoryTag();
        exifInfo.writeExifInfo(dst.getPath());

        byte[] out = Files.readAllBytes(dst.toPath());
        int app1End = 4 + (ByteBuffer.wrap(out).getShort(4) & 0xffff);
        assertArrayEquals(TAIL, Arrays.copyOfRange(out, app1End, out.length));
    }
}
