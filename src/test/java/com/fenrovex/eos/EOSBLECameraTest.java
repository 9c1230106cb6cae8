/*
 * Checks that a BLE camera whose advertise data was set with a zero short and null data reports
 * itself as not paired.
 */
package com.fenrovex.eos;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EOSBLECameraTest {
    @Test
    public void aCameraThatAdvertisedNoAppUuidIsNotPaired() {
        EOSBLECamera camera = new EOSBLECamera();
        camera.setAdvertiseData((short) 0, null);
        assertFalse(camera.isCameraPaired());
    }
}
