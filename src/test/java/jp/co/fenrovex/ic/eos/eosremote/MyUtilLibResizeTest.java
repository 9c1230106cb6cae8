/*
 * Checks ImageProcessor.resizeJpeg under Robolectric with real JPEG files. writeJpeg encodes a
 * solid blue bitmap of a chosen size, bounds packs the largest allowed width and height, and
 * sizeOf reads back only the header dimensions of the output. The three cases cover a downscale
 * that keeps the aspect ratio, a 90-degree rotation that swaps width and height, and an image that
 * already fits with no rotation. The call reports that last case as a failure and writes no file.
 */
package jp.co.fenrovex.ic.eos.eosremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.fenrovex.eos.SettingValueSyncer;

import java.io.File;
import java.io.FileOutputStream;

import jp.co.fenrovex.ic.cameraconnect.common.ImageProcessor;
import jp.co.fenrovex.ic.cameraconnect.common.ResizeResult;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main version's JPEG resize reaches the other version's MyUtilLib.resizeJpegJNI. */
@RunWith(RobolectricTestRunner.class)
public class MyUtilLibResizeTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String writeJpeg(int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        // Because the name is fixed, each test can make only one source file;
        // TemporaryFolder.newFile throws if the name already exists.
        File file = folder.newFile("src.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    /**
     * The left and top fields carry the maximum width and height passed to resizeJpeg.
     */
    private static SettingValueSyncer bounds(int width, int height) {
        SettingValueSyncer maxSize = new SettingValueSyncer(0);
        maxSize.left = width;
        maxSize.top = height;
        return maxSize;
    }

    private static BitmapFactory.Options sizeOf(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is parsed: decodeFile returns no bitmap but fills in outWidth and
        // outHeight.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options;
    }

    @Test
    public void resizeJpeg_largeImage_isWrittenWithinBoundsKeepingAspect() throws Exception {
        String src = writeJpeg(400, 300);
        String dst = new File(folder.getRoot(), "dst.jpg").getPath();

        ResizeResult result = ImageProcessor.resizeJpeg(src, bounds(200, 200), 0, dst);

        assertTrue(result.success);
        BitmapFactory.Options written = sizeOf(dst);
        assertEquals(200, written.outWidth);
        // Fitting 400×300 into 200×200, the width limits the scale to 0.5, which gives 200×150.
        assertEquals(150, written.outHeight);
    }

    @Test
    public void resizeJpeg_rotation_turnsTheImage() throws Exception {
        String src = writeJpeg(40, 20);
        String dst = new File(folder.getRoot(), "dst.jpg").getPath();

        ResizeResult result = ImageProcessor.resizeJpeg(src, bounds(100, 100), 90, dst);

        assertTrue(result.success);
        BitmapFactory.Options written = sizeOf(dst);
        // 40×20 already fits in 100×100, so only the turn applies and the sides swap to 20×40.
        assertEquals(20, written.outWidth);
        assertEquals(40, written.outHeight);
    }

    @Test
    public void resizeJpeg_smallImageWithoutRotation_isNotRewritten() throws Exception {
        String src = writeJpeg(40, 20);
        String dst = new File(folder.getRoot(), "dst.jpg").getPath();

        ResizeResult result = ImageProcessor.resizeJpeg(src, bounds(100, 100), 0, dst);

        assertFalse(result.success);
        // Nothing fits outside the bounds and there is no turn, so no output file may be created.
        assertFalse(new File(dst).exists());
    }
}
