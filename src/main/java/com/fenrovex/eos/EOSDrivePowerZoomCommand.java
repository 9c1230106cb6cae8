/*
 * Sends SDK command 269 to the camera with the caller's parameter, storing an SDK error or, for
 * other exceptions, UNKNOWNERROR.
 */
package com.fenrovex.eos;

class EOSDrivePowerZoomCommand extends EOSCameraCommand {
    /**
     * Forwarded unchanged; no range check is done here.
     */
    private int mParameter;

    public EOSDrivePowerZoomCommand( EOSCamera camera, int parameter ) {
        super( camera );

        mParameter = parameter;
    }

    @Override
    public void executeCommand() {
        try {
            EOSException.throwIfSDKError_(SDK.EdsSendCommand(mCamera.getCameraRef(), 269, mParameter ));
        } catch( EOSException e ) {
            mError = e.getError();
        }
        catch( Exception e ) {
            mError = EOSError.UNKNOWNERROR;
        }
    }
}
