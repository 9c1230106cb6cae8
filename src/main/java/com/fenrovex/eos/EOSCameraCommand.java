/*
 * Command bound to a camera. After the base completion runs, a nonzero error is reported to the
 * camera through notifyCommandError: directly when the command ran inline, or posted to mHandler
 * otherwise.
 */
package com.fenrovex.eos;

import android.os.Handler;

import java.util.EnumSet;

class EOSCameraCommand extends EOSCommand {
    protected EOSCamera mCamera;

    public EOSCameraCommand(EOSCamera camera) {
        super(EnumSet.of(EOSCommand.EOS_CommandID.CameraCommand));
        mCamera = camera;
    }

    public EOSCameraCommand(EOSCamera camera, EnumSet<EOS_CommandID> commandID) {
        super(commandID);
        mCamera = camera;
    }

    /**
     * Replaces the shared main-looper handler from EOSCommand, so both posted completions and
     * posted error reports run on this handler's thread.
     */
    public EOSCameraCommand(EOSCamera camera, Handler handler) {
        this(camera);
        mHandler = handler;
    }

    public EOSCamera getCamera() {
        return mCamera;
    }

    @Override
    public boolean isConcurrent() {
        return mIsConcurrent.get();
    }

    @Override
    public void notifyCompletion(boolean isRunThread) {
        super.notifyCompletion(isRunThread);
        if( isRunThread == true ) {
            if( mError.getErrorID() != 0 && mCamera != null ) {
                mCamera.notifyCommandError(mError, this);
            }
        } else {
            // mError is checked before posting, and the runnable reads the field again at the
            // moment it runs.
            if( mError.getErrorID() != 0 && mCamera != null ) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mCamera.notifyCommandError(mError, EOSCameraCommand.this);
                    }
                });
            }
        }
    }
}
