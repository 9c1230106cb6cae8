package com.fenrovex.eos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.fenrovex.android.imagelink.ImageLinkService;

/**
 * An ImageLink camera answers the camera API with its own variants: it is the DC_IML kind, and the
 * commands the camera builds by class name are the IML ones, the object push ones while the camera
 * pushes images; its download of an image saved before keeps the saved copy when it fails.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageLinkCameraTest {
    @Test
    public void commandsOfAnImageLinkCameraAreItsOwnAndThePushOnesWhileItPushes() {
        EOSCamera camera = new ImageLinkCamera((ImageLinkService.ConnDevInfo) null);
        assertEquals(EOSCamera.EOSCameraType.EOS_CAMERA_DC_IML, camera.getTypeOfCamera());
        assertEquals(EOSCamera.EOSUsecaseMode.EOS_UC_MODE_NONE, camera.getUcMode());

        assertSame(IMLDirectoryTreeCommand.class, camera.findCommandClass("com.fenrovex.eos.EOSDirectoryTreeCommand"));
        assertSame(IMLDownloadImageCommand.class, camera.loadClassFor("com.fenrovex.eos.EOSDownloadImageCommand", null));

        camera.setUcMode(EOSCamera.EOSUsecaseMode.EOS_UC_MODE_OBJECTPUSH);
        assertSame(IMLObjectPushDownloadImageCommand.class, camera.loadClassFor("com.fenrovex.eos.EOSDownloadImageCommand", null));
        // A class without a push variant gives null, as a class without an IML variant does.
        assertEquals(null, camera.loadClassFor("com.fenrovex.eos.EOSDownloadPreviewCommand", null));
    }

    /**
     * An image downloaded again over the copy saved before: when the download fails, the saved
     * copy stays as it was and the command gives no path.
     */
    @Test
    public void aFailedDownloadOverASavedImageKeepsTheSavedOne() throws Exception {
        EOSCamera camera = new ImageLinkCamera((ImageLinkService.ConnDevInfo) null);
        SDK.DirectoryItemInfo info = new SDK.DirectoryItemInfo();
        info.mFileName = "IMG_0001.JPG";
        CameraFolderItem item = new CameraFolderItem(info);
        item.objectId = 12;
        item.setFileSize(3);
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "images");
        assertTrue(dir.mkdirs());
        File saved = new File(dir, "12IMG_0001.JPG");
        Files.write(saved.toPath(), new byte[] {1, 2, 3});
        // The download's temporary file can't be opened: a folder has its name.
        assertTrue(new File(dir, "dummy_12IMG_0001.JPG").mkdir());

        EOSDownloadResizeImageCommand command = (EOSDownloadResizeImageCommand) camera.findCommandClass("com.fenrovex.eos.EOSDownloadResizeImageCommand")
                .getConstructor(EOSCamera.class, CameraItem.class).newInstance(camera, item);
        command.saveDir = dir.getPath();
        command.onExecute();

        assertNotEquals(0, command.status.code);
        assertNull(command.outputPath);
        assertTrue(saved.isFile());
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(saved.toPath()));
    }
}
