/*
 * Checks how EOSCamera turns raw property payloads into the values the screens read: the link mode
 * and sub-mode from either link-mode property, the two movie-quality properties split into named
 * bit fields, and setRemoteMode, which is refused while the camera is not connected. Only
 * setRemoteMode needs a live session, made through the core to the simulated camera; the other
 * tests feed values straight into setPropertyValue on an unconnected camera.
 */
package com.fenrovex.eos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The camera state the screens read under their own names: the link mode of property
 * 16778322/16778363 (the scene and top screens pick remote or image sessions by it) and the movie
 * recording parameters of 16778275/17827014 (the movie quality screens).
 */
@RunWith(RobolectricTestRunner.class)
public class EOSCameraMembersTest {
    private EOSCamera camera;

    @Before
    public void setUp() {
        camera = new EOSCamera(null);
    }

    /**
     * Packs each int into four bytes, lowest first, as the camera sends array properties;
     * littleEndian(4, 1, 7) gives twelve bytes: 04 00 00 00 01 00 00 00 07 00 00 00.
     */
    private static byte[] littleEndian(int... values) {
        ByteBuffer buffer = ByteBuffer.allocate(values.length * 4).order(ByteOrder.LITTLE_ENDIAN);
        for (int value : values) {
            buffer.putInt(value);
        }
        return buffer.array();
    }

    @Test
    public void theLinkModeIsTheFirstValueAndTheSubModeTheSecondOfWhatTheCameraReports() {
        assertEquals(0, camera.getCameraMode());

        // Three values are sent, but only the first two become the mode (4) and the sub-mode (1).
        camera.setPropertyValue(16778363, littleEndian(4, 1, 7));
        assertEquals(4, camera.getCameraMode());
        assertEquals(1, camera.getCameraSubMode());

        EOSCamera pairCamera = new EOSCamera(null);
        pairCamera.setPropertyValue(16778322, littleEndian(3, 0));
        assertEquals(3, pairCamera.getCameraMode());
        assertEquals(0, pairCamera.getCameraSubMode());
    }

    @Test
    public void setRemoteModeWritesTheNewModeToTheCamera() {
        // A camera made with null has not connected, so the call returns the NOT_CONNECTED object
        // itself without touching the SDK.
        assertEquals(CameraErrorCode.NOT_CONNECTED, camera.setRemoteMode(3, 1, true, null));

        // Connected directly through the core; the camera has reported a two-value link mode.
        // The camera's Wi-Fi is on: an earlier session's end took it off the network.
        SimulatedCamera.get().turnWifiOn();
        // The try block resets this setting and clears core.camera even when an assertion fails,
        // so later tests start without a camera.
        EOSCore.applySetting(268435461, true);
        try {
            assertEquals(0, EOSCore.instance.connect(SimulatedCamera.IP_ADDRESS, true, null).code);
            shadowOf(Looper.getMainLooper()).idle();
            EOSCamera connected = EOSCore.instance.camera;
            // The link mode is seeded with two values, so setRemoteMode writes back a two-value
            // array, here (3, 1).
            connected.setPropertyValue(16778322, littleEndian(6, 0));

            assertEquals(0, connected.setRemoteMode(3, 1, true, null).code);
            SDK.ObjectContainer container = new SDK.ObjectContainer();
            // The value is read back from the SDK's copy of the property, not from the camera
            // object's cache.
            assertEquals(0, SDK.EdsGetPropertyData(connected.cameraRef, 16778322, 0, container));
            assertArrayEquals(littleEndian(3, 1), (byte[]) container.getObject());
            connected.disconnect();
        } finally {
            EOSCore.applySetting(268435461, false);
            EOSCore.instance.camera = null;
        }
    }

    @Test
    public void movieParametersDecodeInTheLayoutTheQualityScreenSendsBack() {
        // 0x10030512 splits by byte and nibble: 0x10 gives sizeVariant 16, 0x03 gives size 3, 0x05
        // gives format 0 and frameRate 5, and 0x12 gives structure 1 and structureVariant 2.
        camera.setPropertyValue(16778275, 0x10030512);
        FirmwareVersion param = (FirmwareVersion) camera.movieQualityProperty.getResult();
        assertEquals(16, param.sizeVariant);
        assertEquals(3, param.size);
        assertEquals(0, param.format);
        assertEquals(5, param.frameRate);
        assertEquals(1, param.structure);
        assertEquals(2, param.structureVariant);

        // Across 0x12 34 56 78 9A BC, slowFastFrameRate is the byte 0x34, size the middle nibbles
        // 6 and 7, and frameRate the byte 0x9A; toData must rebuild the whole value.
        camera.setPropertyValue(17827014, 0x123456789ABCL);
        PackedFieldsLong paramEx = (PackedFieldsLong) camera.movieQualityExProperty.getResult();
        assertEquals(0x34, paramEx.slowFastFrameRate);
        assertEquals(0x67, paramEx.size);
        assertEquals(0x9A, paramEx.frameRate);
        assertTrue(paramEx.toData() == 0x123456789ABCL);
    }
}
