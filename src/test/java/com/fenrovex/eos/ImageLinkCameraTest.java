package com.fenrovex.eos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.fenrovex.android.imagelink.ImageLinkService;

/**
 * An ImageLink camera answers the camera API with its own variants: it is the DC_IML kind, and the
 * commands the camera builds by class name are the IML ones, the object push ones while the camera
 * pushes images.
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
}
