/*
 * Implements the parser interface around its own JNIALCIOS instance. Initialize calls
 * StarJNIALCIOS, Uninitialize calls EndJNIALCIOS, and the parse and GPS-deletion methods call into
 * the same instance. Every method returns a new ALIPLError that stays in the success state unless
 * an argument check fails or the native call returns a non-OK code. Parsed data comes back in
 * element 0 of a caller-supplied array, which is written only on success.
 */
package com.fenrovex.ALIPL;

import java.io.File;

class ALIPLParse implements IALIPLParser {

    private JNIALCIOS m_jniALCIOS;

    public ALIPLParse() {
        m_jniALCIOS = new JNIALCIOS();
    }

    public ALIPLError Initialize() {
        ALIPLError err = new ALIPLError();
        int res = m_jniALCIOS.StarJNIALCIOS();
        if (res != ALCIOSError.OK) {
            ALIPLCommon.ChangeALIPLErrorFromALCIOS(err, res);
        }
        return err;
    }

    public ALIPLError Uninitialize() {
        ALIPLError err = new ALIPLError();
        int res = m_jniALCIOS.EndJNIALCIOS();
        if (res != ALCIOSError.OK) {
            ALIPLCommon.ChangeALIPLErrorFromALCIOS(err, res);
        }

        return err;
    }

    @Override
    public ALIPLError ParseByALCIOS(byte[] src, IALIPLExifData[] iExifData, long fileSize) {
        ALIPLError err = new ALIPLError();
        ALIPLExifData aliplExifData = new ALIPLExifData();

        // A null or empty buffer returns INVALID_PARAMETER without any native call. fileSize is
        // passed on unchecked.
        if (src != null && src.length != 0) {
            // The path argument is null here. ParseByALCIOSFromFullPath instead passes a path with
            // a null buffer.
            int res = m_jniALCIOS.GetImagePropertiesForALIPL(null, src, fileSize, aliplExifData);
            if (res != ALCIOSError.OK) {
                ALIPLCommon.ChangeALIPLErrorFromALCIOS(err, res);
            } else {
                // On failure this slot keeps whatever it held before. A null array throws
                // NullPointerException here, and a zero-length array throws
                // ArrayIndexOutOfBoundsException.
                iExifData[0] = aliplExifData;
            }
        } else {
            err.SetError(ALIPLEnum.Component_ALIPL, ALIPLEnum.INVALID_PARAMETER);
        }
        return err;
    }

    @Override
    public ALIPLError ParseByALCIOSFromFullPath(String filePath, IALIPLExifData[] iExifData) {
        ALIPLError err = new ALIPLError();
        File file = new File(filePath);
        ALIPLExifData aliplExifData = new ALIPLExifData();

        // A missing file returns INVALID_PARAMETER without a native call. A null filePath makes
        // the File constructor throw NullPointerException.
        if (!file.exists()) {
            err.SetError(ALIPLEnum.Component_ALIPL, ALIPLEnum.INVALID_PARAMETER);
        } else {
            // Get file size
            long fileSize = new File(filePath).length();
            int res = m_jniALCIOS.GetImagePropertiesForALIPL(filePath, null, fileSize, aliplExifData);
            if (res != ALCIOSError.OK) {
                ALIPLCommon.ChangeALIPLErrorFromALCIOS(err, res);
            } else {
                iExifData[0] = aliplExifData;
            }
        }
        return err;
    }

    @Override
    public ALIPLError DeleteGPSInfoByALCIOS(String filePath) {
        ALIPLError err = new ALIPLError();
        File file = new File(filePath);
        if (!file.exists()) {
            err.SetError(ALIPLEnum.Component_ALIPL, ALIPLEnum.INVALID_PARAMETER);
        } else {
            // Only existence is checked before this call. Any other failure comes back as a native
            // code and is mapped by ChangeALIPLErrorFromALCIOS.
            int res = m_jniALCIOS.DeleteGPSInfoForALIPL(filePath);
            if (res != ALCIOSError.OK) {
                ALIPLCommon.ChangeALIPLErrorFromALCIOS(err, res);
            }
        }
        return err;
    }
}
