/*
 * Reads camera setting strings from an image buffer through its own JNIALCIOS instance. It uses
 * the same Initialize, Uninitialize and error-mapping pattern as ALIPLParse. GetPropertyStrings
 * passes a new ALIPLPropStData to the native call and hands it back in element 0 of the caller's
 * array only when the result is OK.
 */
package com.fenrovex.ALIPL;

public class ALIPLPropSt implements IALIPLPropSt {

    private JNIALCIOS m_jniALCIOS;

    public ALIPLPropSt() {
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
    public ALIPLError GetPropertyStrings(byte[] src, IALIPLPropStData[] iPropStData) {
        ALIPLError err = new ALIPLError();
        ALIPLPropStData propStData = new ALIPLPropStData();

        // Null or empty input returns INVALID_PARAMETER with no native call.
        if (src != null && src.length != 0) {
            int res = m_jniALCIOS.GetPropertyStringsForALIPL(src, propStData);
            if (res != ALCIOSError.OK) {
                ALIPLCommon.ChangeALIPLErrorFromALCIOS(err, res);
            } else {
                // On failure this slot is left unchanged, so callers test IsError before reading
                // it.
                iPropStData[0] = propStData;
            }
        } else {
            err.SetError(ALIPLEnum.Component_ALIPL, ALIPLEnum.INVALID_PARAMETER);
        }
        return err;
    }
}
