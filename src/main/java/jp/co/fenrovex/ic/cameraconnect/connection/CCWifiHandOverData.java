/*
 * Holds the values of one Wi-Fi handover as a plain mutable object: camera type, SSID, network
 * key, MAC, model name, wait time, a PTP flag and whether the handover came by NFC or BLE. Every
 * member is a bare getter or setter with no checks.
 */
package jp.co.fenrovex.ic.cameraconnect.connection;

import com.fenrovex.eos.EOSCamera;

public class CCWifiHandOverData {

    /**
     * Reference fields start null until their setters run.
     */
    private EOSCamera.EOSCameraType mCameraPdt = null;
    private String mSsid = null;
    private String mNetKey = null;
    private String mMac = null;
    private String mCip = null;
    private String mModelName = null;
    /**
     * This field is not initialised, so it reads 0 until setWaitTime runs. This class sets no unit
     * for it.
     */
    private int mWaitTime;
    private boolean mIsPtp = false;
    private HANDOVER_WAY mHoWay;

    /**
     * The two routes a handover can take. getHoWay returns null until setHoWay is called.
     */
    public enum HANDOVER_WAY {
        NFC,
        BLE
    }

    /**
     * Stages listed from prepared to connected. This class has no field of this type.
     */
    public enum HANDOVER_PROGRESS {
        PREPARED,
        SEARCH4NETWORK,
        CONNECTING2NETWORK,
        CONNECTING2CAMERA,
        CONNECTED
    }

    public EOSCamera.EOSCameraType getCameraPdt() {
        return mCameraPdt;
    }

    public String getSsid() {
        return mSsid;
    }

    public String getNetKey() {
        return mNetKey;
    }

    public String getMac() {
        return mMac;
    }

    public String getCip() {
        return mCip;
    }

    public String getModelName() {
        return mModelName;
    }

    public int getWaitTime() {
        return mWaitTime;
    }

    public void setCameraPdt(EOSCamera.EOSCameraType cameraPdt) {
        mCameraPdt = cameraPdt;
    }

    public void setSsid(String ssid) {
        mSsid = ssid;
    }

    public void setNetKey(String netKey) {
        mNetKey = netKey;
    }

    public void setMac(String mac) {
        mMac = mac;
    }

    public void setCip(String cip) {
        mCip = cip;
    }

    public void setModelName(String modelName) {
        mModelName = modelName;
    }

    public void setWaitTime(int waitTime) {
        mWaitTime = waitTime;
    }

    public boolean isPtp() {
        return mIsPtp;
    }

    public void setIsPtp(boolean isPtp) {
        mIsPtp = isPtp;
    }

    public HANDOVER_WAY getHoWay() {
        return mHoWay;
    }

    public void setHoWay(HANDOVER_WAY how) {
        mHoWay = how;
    }

}
