package com.fenrovex.eos;

/**
 * One object serves three callback roles. The kind only changes onResponse; the other two
 * callbacks ignore it.
 */
public final class CameraEventListener implements ResponseCallback, PropertyResultListener, CompletionListener {
	public final int kind;

	public final EOSCamera camera;

	public CameraEventListener(final EOSCamera eosCamera, final int n) {
		super();
		this.kind = n;
		this.camera = eosCamera;
	}

	@Override
	public void onResponse(final AsyncCommand command) {
		// Kind 0 increments the camera's counter and any other kind decrements it, in both cases
		// only when the command result code is 0.
		switch (this.kind) {
			case 0:
				if (((CommandTask) command).status.code == 0) {
					this.camera.commandCounter++;
				}
				return;
			default:
				if (((CommandTask) command).status.code == 0) {
					this.camera.commandCounter--;
				}
				return;
		}
	}

	@Override
	public void onPropertyResult(final CameraErrorCode c, final Object v3) {
		final Boolean v4 = (Boolean) v3;
		// A null or failed result leaves lastBooleanResult unchanged.
		if (c != null && c.code == 0) {
			this.camera.lastBooleanResult = v4;
		}
	}

	@Override
	public void onComplete(final CameraErrorCode cameraResult) {
		// Reapplies the camera's current setting whatever the completion result was.
		this.camera.applySetting(this.camera.currentSetting, null);
	}
}
