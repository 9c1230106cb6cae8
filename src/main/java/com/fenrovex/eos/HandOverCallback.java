/*
 * Handles BLE replies during a camera hand-over, with one reply kind per mode. Modes 0 to 2 record
 * progress in session.state and report through the session's step callbacks. Modes 3, 4 and the
 * default store the SSID, the password or the list of supported operations. Each of these sets its
 * own bit in session.stateFlags and then calls BleConnection.advanceIfReady. A non-zero status
 * changes nothing in any data mode.
 */
package com.fenrovex.eos;

import enums.EnumCodes;
import strings.StringConcat;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public final class HandOverCallback implements DataListener {
    public final BleConnection session;
    public final int mode; // 0=connect, 1=wifi, 2=finish, 3=ssid, 4=password, other=security type

    public HandOverCallback(BleConnection session, int mode) {
        this.mode = mode;
        this.session = session;
    }

    @Override // DataListener
    public final void onDataReceived(int status, byte[] data) {
        switch (mode) {
            case 0: {
                BleConnection session = this.session;
                // A non-zero status leaves state as it was.
                if (status == 0) {
                    session.state = 1;
                }
                CameraCallbackRouter callback = session.connectStep;
                // The step callback is reached only on failure, and only through a queued request
                // while the session is not complete. Success only records the state.
                if (callback != null && status != 0) {
                    BleConnection2 camera = callback.owner;
                    if (!camera.sessionComplete) {
                        camera.commandBuilder.sendCommand(BleParameterType.SUCCESS, new GenericResponseHandler(7, callback));
                    }
                }
                break;
            }

            case 1: {
                BleConnection session = this.session;
                if (status == 0) {
                    session.state = 2;
                }
                CameraCallbackRouter callback = session.wifiStep;
                if (callback != null) {
                    // On failure the callback gets ERROR_COMMON_3 with the state from before this
                    // reply, because state is set only on success.
                    callback.onResult(
                            status == 0 ? CameraErrorCode.NO_ERROR : CameraErrorCode.ERROR_COMMON_3,
                            session.state);
                }
                break;
            }

            case 2: {
                BleConnection session = this.session;
                if (status == 0) {
                    session.state = 2;
                }
                CameraCallbackRouter callback = session.finishStep;
                if (callback != null) {
                    // Unlike mode 1, the finish step passes null in place of the state.
                    callback.onResult(
                            status == 0 ? CameraErrorCode.NO_ERROR : CameraErrorCode.ERROR_COMMON_3,
                            null);
                }
                break;
            }

            case 3: {
                BleConnection session = this.session;
                if (status == 0) {
                    try {
                        String raw = new String(data, "US-ASCII");
                        session.ssid = raw;
                        // trim removes every character up to U+0020 at either end, so spaces and
                        // NUL padding are dropped.
                        session.ssid = raw.trim();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    StringBuilder sb = new StringBuilder("handOverCamSSID:");
                    BleCameraManager.log(sb.append(session.ssid).toString());
                    session.stateFlags |= 1;
                    BleConnection.advanceIfReady(session);
                }
                break;
            }

            case 4: {
                BleConnection session = this.session;
                if (status == 0) {
                    try {
                        String raw = new String(data, "US-ASCII");
                        session.password = raw;
                        session.password = raw.trim();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    StringBuilder sb = new StringBuilder("handOverCamPassword:");
                    // Only a fixed mask is logged, never the password itself.
                    BleCameraManager.log(sb.append("****").toString());
                    session.stateFlags |= 16;
                    BleConnection.advanceIfReady(session);
                }
                break;
            }

            default: {
                if (status == 0) {
                    BleCameraManager.reverseBytes(data);
                    // Only whole 4-byte groups are read; 1 to 3 trailing bytes are ignored.
                    int count = data.length / 4;
                    Integer[] ops = new Integer[count];
                    BleConnection session = this.session;
                    session.supportedOps = ops;
                    for (int i = 0; i < count; i++) {
                        ByteBuffer buf = ByteBuffer.wrap(data, i * 4, 4);
                        // ByteBuffer reads big-endian, and slots fill from the end: with 8 bytes,
                        // bytes 0–3 go to supportedOps[1] and bytes 4–7 go to supportedOps[0].
                        session.supportedOps[(count - 1) - i] = Integer.valueOf(buf.getInt());
                    }
                    Integer[] supported = session.supportedOps;
                    String line = "";
                    for (Integer op : supported) {
                        // Builds a space-separated list of the codes, with a trailing space, for
                        // the log line.
                        line = EnumCodes.newBuilder(line).append(op.toString()).append(" ").toString();
                    }
                    BleCameraManager.log(StringConcat.concat("handOverCamSecurityType: ", line));
                    // The three data modes use separate bits (1, 16, 1048576), so each value is
                    // recorded independently before advanceIfReady runs.
                    session.stateFlags |= 1048576;
                    BleConnection.advanceIfReady(session);
                }
                break;
            }
        }
    }
}
