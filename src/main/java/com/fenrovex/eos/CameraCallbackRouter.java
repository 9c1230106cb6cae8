package com.fenrovex.eos;

import android.bluetooth.BluetoothGatt;

/**
 * Carries the result of one BLE request of a camera to the app callback that the request is for.
 * kind names the request: 1 session feature read, 2 remote-control start, 3 pairing request,
 * 4 remote button, 5 remote shot, 6 hand-over start, 7 hand-over data (session), 8 hand-over stop,
 * 10 and 11 GPS, 12 live-stream state, 13 quality list, 14 quality, 15 stream URL, 16 Wi-Fi scan,
 * 17 Wi-Fi security types.
 */
public final class CameraCallbackRouter implements DataListener, ResultListener {
    public final int kind;
    public final BleConnection2 owner;

    public CameraCallbackRouter(int kind, BleConnection2 owner) {
        this.kind = kind;
        this.owner = owner;
    }

    /** The GATT operation that this router was queued with completed. */
    @Override
    public void onDataReceived(int status, byte[] data) {
        switch (kind) {
            case 1:
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    owner.startSession();
                } else {
                    BleConnection2.completeWithError(owner, new CameraErrorCode(268436482), status);
                }
                return;
            case 3:
                owner.onPairingRequested(this, status);
                return;
            default:
                onResult(status == BluetoothGatt.GATT_SUCCESS ? CameraErrorCode.NO_ERROR : CameraErrorCode.ERROR_COMMON_3, data);
        }
    }

    /**
     * Hands the result to the app callback of the request. The live-stream and Wi-Fi callbacks
     * hold one request at a time, so they are freed before they are called.
     */
    @Override
    public void onResult(CameraErrorCode error, Object result) {
        ResultListener target;
        switch (kind) {
            case 2:
                target = owner.resetListener;
                break;
            case 4:
                target = owner.remoteKeyCallback;
                break;
            case 5:
                target = owner.shootCallback;
                break;
            case 6:
            case 8:
                target = owner.handOverCallback;
                break;
            case 10:
            case 11:
                target = owner.gpsCallback;
                break;
            case 12:
            case 13:
            case 14:
            case 15:
                target = owner.completionCallback;
                owner.completionCallback = null;
                break;
            case 16:
            case 17:
                target = owner.wifiCallback;
                owner.wifiCallback = null;
                break;
            default:
                target = null;
                break;
        }
        if (target != null) {
            target.onResult(error, result);
        }
    }
}
