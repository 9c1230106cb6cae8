/*
 * Robolectric shadow for NfcService's native parse and generate: nativeGenerate writes a
 * DevSrvInfo or NfcNiInfo field by field with DataOutputStream, and nativeParse reads the fields
 * back in the same order. An unknown type, a mismatched object or an unreadable payload gives
 * null. A null vendor extension version comes back as "".
 */
package jp.co.fenrovex.android.nfc;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import jp.co.fenrovex.android.imagelink.ImageLinkService;

/**
 * Stand-in for the native libraries treve and trevejni behind NfcService (Robolectric shadow,
 * registered in robolectric.properties): they turn the two NFC service records into payload bytes
 * and back. This stand-in writes its own payload layout, the fields in order with DataOutputStream,
 * so that what it generates it parses again; a payload it can't read gives null.
 */
@Implements(className = "jp.co.fenrovex.android.nfc.NfcService", isInAndroidSdk = false)
public class ShadowNfcService {
    static final long SERVICE_IML = 0x00030001;
    static final long SERVICE_NI = 0x00030002;

    @Implementation
    protected Object nativeParse(long serviceType, byte[] payload) {
        if (payload == null) {
            return null;
        }
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(payload))) {
            if (serviceType == SERVICE_IML) {
                return new ImageLinkService.DevSrvInfo(in.readInt(), in.readLong(), in.readLong(), in.readLong(),
                        in.readLong(), in.readUTF());
            }
            if (serviceType == SERVICE_NI) {
                return new NfcService.NfcNiInfo(in.readUTF(), in.readUTF(), in.readUTF());
            }
        } catch (IOException e) {
            return null;
        }
        return null;
    }

    @Implementation
    protected byte[] nativeGenerate(long serviceType, Object object) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            if (serviceType == SERVICE_IML && object instanceof ImageLinkService.DevSrvInfo) {
                ImageLinkService.DevSrvInfo info = (ImageLinkService.DevSrvInfo) object;
                ImageLinkService.ServiceInfo service = info.getSrvInfo();
                out.writeInt(service.getPortNum());
                out.writeLong(service.getServiceType());
                out.writeLong(service.getServiceVer());
                out.writeLong(info.getExtActVer().getMajorVersion());
                out.writeLong(info.getExtActVer().getMinorVersion());
                out.writeUTF(info.getVendExtVer() == null ? "" : info.getVendExtVer());
            } else if (serviceType == SERVICE_NI && object instanceof NfcService.NfcNiInfo) {
                NfcService.NfcNiInfo info = (NfcService.NfcNiInfo) object;
                out.writeUTF(info.getIPAddr());
                out.writeUTF(info.getUUID());
                out.writeUTF(info.getInstanceName());
            } else {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        return bytes.toByteArray();
    }
}
