package com.fenrovex.eos;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;

import jp.co.fenrovex.ic.eos.eosremote.MyJniUtil;

/**
 * Stand-in for the native library MyJniUtil behind MyUtilLibSDK (Robolectric shadow, registered in
 * robolectric.properties): JPEG header reading and decoding done in Java through MyJniUtil. As the
 * library does, the header call stores width and height into the callers' ObjectContainers.
 */
@Implements(className = "com.fenrovex.eos.MyUtilLibSDK", isInAndroidSdk = false)
public class ShadowMyUtilLibSDK {

    @Implementation
    protected static int tjDecompressJNI(byte[] jpeg, int size, Bitmap target) {
        return MyJniUtil.decompress(jpeg, size, target);
    }

    @Implementation
    protected static int tjDecompressHeaderJNI(byte[] jpeg, int size, Object width, Object height) {
        int[] dimensions = MyJniUtil.jpegSize(jpeg, size);
        if (dimensions == null || !(width instanceof MyUtilLibSDK.ObjectContainer) || !(height instanceof MyUtilLibSDK.ObjectContainer)) {
            return MyJniUtil.FAILURE;
        }
        try {
            Field value = MyUtilLibSDK.ObjectContainer.class.getDeclaredField("mObject");
            value.setAccessible(true);
            value.set(width, dimensions[0]);
            value.set(height, dimensions[1]);
            return MyJniUtil.SUCCESS;
        } catch (ReflectiveOperationException e) {
            return MyJniUtil.FAILURE;
        }
    }
}
