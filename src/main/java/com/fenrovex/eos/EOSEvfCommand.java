/*
 * Turns the camera's electronic viewfinder output on or off for the bits in mLvType. It leaves the
 * other output bits already reported by the camera unchanged, and each path returns its error
 * instead of throwing.
 */
package com.fenrovex.eos;

class EOSEvfCommand extends EOSCameraCommand {

    /**
     * True starts output through startEvf; false ends it through endEvf.
     */
    public final boolean mIsOnoff;
    /**
     * Bit mask combined with the camera's current output value; it is not a complete device value.
     */
    public final int     mLvType;

    public EOSEvfCommand(EOSCamera camera, boolean onoff, int lvType) {
        super(camera);

        mIsOnoff = onoff;
        mLvType  = lvType;
    }

    @Override
    public void executeCommand() {
        mError = (mIsOnoff) ? startEvf() : endEvf();
    }

    /**
     * Reads the current output bits from property 1280 and ORs in mLvType. For example, 0b01 |
     * 0b10 = 0b11. A camera that has not reported the property yet ends as UNKNOWNERROR.
     */
    private EOSError startEvf() {
        EOSError error = EOSError.NOERR;
        try {
            BitFlagsDecoder lvs = mCamera.getLiveViewState();
            int evfOutputDevice = lvs.getDeviceValue();
            evfOutputDevice |= mLvType;
            EOSException.throwIfSDKError_(SDK.StartEvf(mCamera.getCameraRef(), evfOutputDevice));
        } catch (EOSException e) {
            error = e.getError();
        } catch (Exception e) {
            error = EOSError.UNKNOWNERROR;
        }
        return error;
    }

    /**
     * Clears only the mLvType bits from the current value. For example, 0b11 & ~0b10 = 0b01, so
     * any other device keeps its output. Failures map to errors the same way as in startEvf.
     */
    private EOSError endEvf() {
        EOSError e = EOSError.NOERR;
        try {
            BitFlagsDecoder lvs = mCamera.getLiveViewState();
            int evfOutputDevice = lvs.getDeviceValue();
            evfOutputDevice &= ~mLvType;
            EOSException.throwIfSDKError_(SDK.EndEvf(mCamera.getCameraRef(), evfOutputDevice));
        } catch (EOSException ex) {
            e = ex.getError();
        } catch (Exception ex) {
            e = EOSError.UNKNOWNERROR;
        }
        return e;
    }

}; /* EOSEvfCommand */
