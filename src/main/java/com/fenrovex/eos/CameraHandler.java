/*
 * Handles messages in one of two modes fixed by the constructor. The Looper constructor gives mode
 * 0, which routes camera event messages to EOSCore or its current camera. The no-argument
 * constructor gives mode 1, which serves dialog messages. cameraRef must be set before messages
 * arrive, to an EOSCore in mode 0 or a DialogInterface in mode 1.
 */
package com.fenrovex.eos;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public final class CameraHandler extends Handler {
	public WeakReference cameraRef;
	public final int mode;

	public CameraHandler() {
		super();
		this.mode = 1;
	}

	@Override
	public final void handleMessage(final Message message) {
		switch (this.mode) {
			case 0: {
				// Camera event notification carrying the camera reference in obj
				if (message.what == 49409) {
					final long eventRef = (Long) message.obj;
					if (eventRef != 0L) {
						final EOSCore core = (EOSCore) this.cameraRef.get();
						// A non-zero arg2 sends the event only to the current camera, and only
						// when its cameraRef matches. Otherwise the core checks the event itself.
						if (message.arg2 != 0) {
							final EOSCamera camera = core != null ? core.camera : null;
							if (camera != null && camera.cameraRef == eventRef) {
								camera.handleCameraEvent();
							}
						} else if (core != null) {
							EOSCore.checkCameraEvent(core, eventRef);
						}
					}
				}
				return;
			}
			default: {
				final int what = message.what;
				// -1, -2 and -3 are the DialogInterface button ids, passed on to the click
				// listener. what 1 dismisses the dialog, and any other value is ignored.
				if (what != -3 && what != -2 && what != -1) {
					if (what == 1) {
						((DialogInterface) message.obj).dismiss();
					}
				} else {
					((DialogInterface.OnClickListener) message.obj)
							.onClick((DialogInterface) this.cameraRef.get(), message.what);
				}
				return;
			}
		}
	}

	public CameraHandler(final Looper looper) {
		super(looper);
		this.mode = 0;
	}
}
