/*
 * Drives a camera's GPS GATT service: setGpsCharacteristics resolves the feature, status and
 * control-point characteristics, and the status byte from reads and notifications is cached as a
 * BLEGpsState. setGpsCommand writes one-byte commands to the control point, and sendGpsLocation
 * writes an opcode plus an encoded location fix. A location is sent only while the cached status
 * is WANTED, so a status read or notification must arrive first. Each write's completion is turned
 * into an EOSError and handed to the callback given with that write, and notifications also fire a
 * status event on the handler's thread.
 */
package com.fenrovex.eos;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.location.Location;
import android.os.Build;
import android.os.Handler;

import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.util.UUID;

@TargetApi(Build.VERSION_CODES.KITKAT)
class EOSBLEGpsService {
    EOSBLECamera mCamera = null;

    /**
     * Lookup keys for setGpsCharacteristics; a characteristic missing from the service leaves its
     * field null, and the write methods then return false.
     */
    public static final String BLE_UUID_GPS_SERVICE =  "00040000-0000-1000-0000-d8492fffa821";
    public static final String BLE_UUID_GPS_FEATURE =  "00040001-0000-1000-0000-d8492fffa821";
    public static final String BLE_UUID_GPS_CP =  "00040002-0000-1000-0000-d8492fffa821";
    public static final String BLE_UUID_GPS_STATUS =  "00040003-0000-1000-0000-d8492fffa821";

    /**
     * Opcodes sent as the first byte of every control-point write: OK, NG and STOP each form a
     * one-byte write, while SETGPSINFO comes before the 19-byte location payload.
     */
    private static final int GPS_CP_OK = 0x01;
    private static final int GPS_CP_NG = 0x02;
    private static final int GPS_CP_STOP = 0x03;
    private static final int GPS_CP_SETGPSINFO = 0x04;

    /**
     * One opcode byte plus the 19-byte BLEGpsData payload: 1 + 19 = 20.
     */
    private static final int kGpsCpSize = 20;

    /**
     * Values of the first byte of the status characteristic, which setBleGpsStateValue maps onto
     * BLEGpsState.
     */
    private static final int GPS_STATE_UNWANTED = 0x01;
    private static final int GPS_STATE_WANTED = 0x02;
    private static final int GPS_STATE_SETUP = 0x03;

    /**
     * Location fix in the layout sent after the SETGPSINFO opcode; the direction chars carry the
     * sign, so the stored magnitudes are never negative.
     */
    public static class BLEGpsData {
        /**
         * Sum of the field sizes written by encodeData: three direction bytes, three 4-byte floats
         * and one 4-byte int, 3 + 12 + 4 = 19.
         */
        private final int mLength = 19;
        public float mLatitude;
        public char mDirectionLatitude;
        public float mLongitude;
        public char mDirectionLongitude;
        public float mAltitude;
        public char mDirectionAltitude;
        public int mDatetime;
        public int getLength() {
            return mLength;
        }
        /**
         * Each field goes into its own small buffer and through EOSBLEAdapter.byteSwap separately,
         * so any reordering stays inside that field. The order is direction then value for
         * latitude, longitude and altitude, then datetime, and each direction char is cast to a
         * byte, keeping its low 8 bits.
         */
        public byte[] encodeData() {
            ByteBuffer buffer = ByteBuffer.allocate(getLength());

            ByteBuffer work;
            work = ByteBuffer.allocate(Byte.SIZE / 8);
            work.put((byte) mDirectionLatitude);
            buffer.put(EOSBLEAdapter.byteSwap(work.array()));

            work = ByteBuffer.allocate(Float.SIZE / 8);
            work.putFloat(mLatitude);
            buffer.put(EOSBLEAdapter.byteSwap(work.array()));

            work = ByteBuffer.allocate(Byte.SIZE / 8);
            work.put((byte) mDirectionLongitude);
            buffer.put(EOSBLEAdapter.byteSwap(work.array()));

            work = ByteBuffer.allocate(Float.SIZE / 8);
            work.putFloat(mLongitude);
            buffer.put(EOSBLEAdapter.byteSwap(work.array()));

            work = ByteBuffer.allocate(Byte.SIZE / 8);
            work.put((byte) mDirectionAltitude);
            buffer.put(EOSBLEAdapter.byteSwap(work.array()));

            work = ByteBuffer.allocate(Float.SIZE / 8);
            work.putFloat(mAltitude);
            buffer.put(EOSBLEAdapter.byteSwap(work.array()));

            work = ByteBuffer.allocate(Integer.SIZE / 8);
            work.putInt(mDatetime);
            buffer.put(EOSBLEAdapter.byteSwap(work.array()));

            return buffer.array();
        }
    }

    private Handler mHandler = null;
    private BluetoothGattCharacteristic mGpsFeature = null;
    private BluetoothGattCharacteristic mGpsState = null;
    private BluetoothGattCharacteristic mGpsCp = null;
    /**
     * Starts as UNKNOWN and changes only through setBleGpsStateValue.
     */
    private EOSBLECamera.BLEGpsState mGpsStatus = EOSBLECamera.BLEGpsState.BLE_GPS_STATE_UNKNOWN;

    public EOSBLEGpsService(Handler h, EOSBLECamera camera) {
        mHandler = h;
        mCamera = camera;
    }

    public EOSBLECamera.BLEGpsState getGpsStatus() { return mGpsStatus; }

    /**
     * Must run before handleRead or handleNotification, since both call equals on mGpsState and
     * need it non-null.
     */
    public void setGpsCharacteristics(BluetoothGattService gpsService) {
        mGpsFeature = gpsService.getCharacteristic(UUID.fromString( BLE_UUID_GPS_FEATURE));
        mGpsState = gpsService.getCharacteristic(UUID.fromString(BLE_UUID_GPS_STATUS));
        mGpsCp = gpsService.getCharacteristic(UUID.fromString(BLE_UUID_GPS_CP));
    }

    public BluetoothGattCharacteristic getGpsFeature() { return mGpsFeature; }
    public BluetoothGattCharacteristic getGpsState() { return mGpsState; }
    public BluetoothGattCharacteristic getGpsCp() { return mGpsCp; }

    /**
     * Updates the cached status without firing an event, unlike handleNotification.
     */
    public void handleRead(BluetoothGattCharacteristic characteristic) {
        if (mGpsState.equals(characteristic)) {
            setBleGpsStateValue(characteristic);
        }
    }

    public void handleNotification(BluetoothGattCharacteristic characteristic) {
        if (mGpsState.equals(characteristic)) {
            setBleGpsStateValue(characteristic);
            // The event fires on the handler's thread, and the runnable reads mGpsStatus when it
            // runs rather than when it is posted, so a newer status set in between is the one
            // reported.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    EOSEvent cameraEvent = new EOSEvent(EOSEvent.EventID.EOS_EVENT_BLE_CAMERA_GPS_STATUS, mGpsStatus);
                    EOSEventBroadcaster.getInstance().fireEvent(EOSEvent.EventType.EOS_CAMERA_EVENT,
                            mCamera, cameraEvent);
                }
            });
        }
    }
    private void setBleGpsStateValue(BluetoothGattCharacteristic characteristic) {
        // Only the first byte counts and it is read as signed; any value other than 1, 2 or 3
        // leaves the previous status unchanged.
        int value = (int)characteristic.getValue()[0];
        switch (value) {
            case GPS_STATE_UNWANTED:
                mGpsStatus = EOSBLECamera.BLEGpsState.BLE_GPS_STATE_UNWANTED;
                break;
            case GPS_STATE_WANTED:
                mGpsStatus = EOSBLECamera.BLEGpsState.BLE_GPS_STATE_WANTED;
                break;
            case GPS_STATE_SETUP:
                mGpsStatus = EOSBLECamera.BLEGpsState.BLE_GPS_STATE_SETUP;
                break;
            default:
                break;
        }
    }

    /**
     * One field shared by both writes: holds the callback of the latest call, while each pending
     * completion reports to the callback passed with its own write.
     */
    EOSBLEGpsCpCompleteIF mWriteGpsCpCallback;
    /**
     * Returns false without writing if the control point was not found; otherwise returns what
     * requestWriteCharValue returns, and the outcome arrives later through callback.
     */
    public boolean setGpsCommand(EOSBLECamera.BLEGpsCommand command, EOSBLEGpsCpCompleteIF callback) {
        if (mGpsCp == null) {
            return false;
        }

        byte[] value = null;
        switch (command) {
            case BLE_COMMAND_OK:
                value = new byte[]{(byte) GPS_CP_OK};
                break;
            case BLE_COMMAND_NG:
                value = new byte[]{(byte) GPS_CP_NG};
                break;
            case BLE_COMMAND_STOP:
                value = new byte[]{(byte) GPS_CP_STOP};
                break;
            default:
                break;
        }

        mWriteGpsCpCallback = callback;
        // Captured in a final local so this write's completion reports to its own callback even
        // after a later call replaces mWriteGpsCpCallback.
        final EOSBLEGpsCpCompleteIF writeCallback = callback;
        return mCamera.requestWriteCharValue(new EOSBLECommandCharParam(mGpsCp, false, new CompleteCommandIF() {
            @Override
            public int completeCommand(int errorid, byte[] data) {
                if (writeCallback != null) {
                    // The raw errorid is wrapped as an SDK-type EOSError, the response bytes pass
                    // through as the result, and 0 is always returned.
                    EOSError error = new EOSError(EOSError.ErrorType.EOS_ERR_TYPE_SDK, errorid);
                    writeCallback.completeHoCommand(error, mCamera, data);
                }
                return 0;
            }
        }), value);
    }

    /**
     * Uses the no-response write, with the same per-write callback capture and error wrapping as
     * setGpsCommand.
     */
    public boolean sendGpsLocation(Location location, EOSBLEGpsCpCompleteIF callback) {
        if (mGpsCp == null)
            return false;
        if (mGpsStatus != EOSBLECamera.BLEGpsState.BLE_GPS_STATE_WANTED)
            return false;

        BLEGpsData gpsData = createGpsDataFromLocation(location);
        byte d[] = gpsData.encodeData();
        ByteBuffer buffer = ByteBuffer.allocate(kGpsCpSize);
        // encodeData allocates exactly getLength() bytes, so the frame is opcode 0x04 followed by
        // the 19-byte payload, filling all 20 bytes.
        if(d.length == gpsData.getLength()){
            buffer.put(new byte[]{(byte) GPS_CP_SETGPSINFO});
            buffer.put(d);
            mWriteGpsCpCallback = callback;
            final EOSBLEGpsCpCompleteIF writeCallback = callback;
            return mCamera.requestWriteNoResponseCharValue(new EOSBLECommandCharParam(mGpsCp, false, new CompleteCommandIF() {
                @Override
                public int completeCommand(int errorid, byte[] data) {
                    if (writeCallback != null) {
                        EOSError error = new EOSError(EOSError.ErrorType.EOS_ERR_TYPE_SDK, errorid);
                        writeCallback.completeHoCommand(error, mCamera, data);
                    }
                    return 0;
                }
            }), buffer.array());
        }
        return false;
    }

    private BLEGpsData createGpsDataFromLocation(Location location) {
        BLEGpsData data = new BLEGpsData();
        // Narrowing to float keeps about seven significant digits. Example: latitude -35.25
        // becomes direction 'S' with value 35.25.
        float latitude = (float)location.getLatitude();
        if (latitude < 0.0f) {
            data.mDirectionLatitude = 'S';
            latitude = -latitude;
        } else {
            data.mDirectionLatitude = 'N';
        }
        data.mLatitude = latitude;

        float longitude = (float)location.getLongitude();
        if (longitude < 0.0f) {
            data.mDirectionLongitude = 'W';
            longitude = -longitude;
        } else {
            data.mDirectionLongitude = 'E';
        }
        data.mLongitude = longitude;

        float altitude = (float)location.getAltitude();
        // When altitude is NaN, the direction and value keep their defaults, the zero char and
        // 0.0f.
        if (Float.isNaN(altitude) == false) {
            if (altitude < 0.0f) {
                data.mDirectionAltitude = '-';
                altitude = -altitude;
            } else {
                data.mDirectionAltitude = '+';
            }
            data.mAltitude = altitude;
        }

        // Milliseconds to seconds, rounded half up
        long time = location.getTime();
        // Example: 1500 ms gives 1.5, which rounds to 2, and 1499 ms gives 1.499, which rounds to
        // 1; intValue keeps only the low 32 bits if the seconds exceed the int range.
        double longDivisor = (double) time / 1000d;
        data.mDatetime = new BigDecimal(longDivisor).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();

        return data;
    }
}
