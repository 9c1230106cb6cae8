package com.fenrovex.eos;

/**
 * One object serves three callback roles. The kind only changes onResponse; the other two
 * callbacks ignore it.
 */
public final class CameraEventListener implements ResponseCallback, CompletionListener, CameraState2 {
	public final int kind;

	public final EOSCamera camera;

	public CameraEventListener(final EOSCamera eosCamera, final int n) {
		super();
		this.kind = n;
		this.camera = eosCamera;
	}

	@Override
	public void onResponse(final AsyncCommand command) {
		// Kind 0 (lock) increments the camera's lock count and any other kind (unlock) decrements
		// it, in both cases only when the command result code is 0.
		switch (this.kind) {
			case 0:
				if (((CommandTask) command).status.code == 0) {
					this.camera.lockCount++;
				}
				return;
			default:
				if (((CommandTask) command).status.code == 0) {
					this.camera.lockCount--;
				}
				return;
		}
	}

	@Override
	public void onCompleted(final CameraErrorCode c, final Object result) {
		final Boolean limited = (Boolean) result;
		// A null or failed result leaves limitedMode unchanged.
		if (c != null && c.code == 0) {
			this.camera.limitedMode = limited;
		}
	}

	@Override
	public void onComplete(final CameraErrorCode cameraResult) {
		// Cancels the camera's transcode whatever the completion result was.
		this.camera.cancelTranscode(this.camera.transcodeItem, true, null);
	}
}
