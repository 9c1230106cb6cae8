/*
 * Keeps one shared, lazily created holder for the BLE camera chosen for the current connection. It
 * also holds that camera's display name, its play-button list and the function the user picked.
 * The Wi-Fi getters read the auto-connect SSID, passphrase, BSSID and IP address from the stored
 * camera each time they are called, so they follow that object's current values. After
 * clearInstance drops the holder, the next getInstance call starts again with every field null and
 * the function NONE.
 */
package jp.co.fenrovex.ic.cameraconnect.blepairing;

import com.fenrovex.eos.EOSBLECamera;
import com.fenrovex.eos.EOSBLERemoteControlService.RemoconPlayBtnList;

/**
 * BLE接続カメラ情報取得用使い捨てクラス
 */
public class BleCameraInfo {
    /**
     * BLEカメラ情報
     */
    private EOSBLECamera mBleCamera;

    /**
     * BLEカメラ名
     */
    private String mBleCameraName;

    /**
     * Playボタンリスト
     */
    private RemoconPlayBtnList mPlayBtnList;

    /**
     * 選択された機能
     */
    private Function mFunction = Function.NONE;

    /**
     * インスタンス
     */
    private static BleCameraInfo mInstance = null;

    public static boolean isBleHandover = false;

    /**
     * Creates the holder on first use and returns that same object until clearInstance runs.
     */
    public static BleCameraInfo getInstance() {
        if (mInstance == null) {
            mInstance = new BleCameraInfo();
        }
        return mInstance;
    }

    /**
     * Callers that already hold the old object keep it; only later getInstance calls see the fresh
     * one.
     */
    public static void clearInstance() {
        mInstance = null;
    }

    private BleCameraInfo() {
        mBleCamera = null;
        mPlayBtnList = null;
        mFunction = Function.NONE;
        mBleCameraName = null;
    }

    public void setBleCamera(EOSBLECamera camera) {
        mBleCamera = camera;
    }

    public EOSBLECamera getBleCamera() {
        return mBleCamera;
    }

    public RemoconPlayBtnList getPlayBtnList() {
        return mPlayBtnList;
    }

    public void setPlayBtnList(RemoconPlayBtnList list) {
        mPlayBtnList = list;
    }

    public Function getFunction() {
        return mFunction;
    }

    public void setFunction(Function function) {
        mFunction = function;
    }

    public String getName() {
        return mBleCameraName;
    }

    public void setName(String BleCameraName) {
        mBleCameraName = BleCameraName;
    }

    /**
     * Each of the four Wi-Fi getters returns null while no camera has been set.
     */
    public String getSsid() {
        return mBleCamera == null ? null : mBleCamera.getAutoConnectSsid();
    }

    public String getNetKey() {
        return mBleCamera == null ? null : mBleCamera.getAutoConnectPass();
    }

    public String getMac() {
        return mBleCamera == null ? null : mBleCamera.getAutoConnectBssid();
    }

    public String getCip() {
        return mBleCamera == null ? null : mBleCamera.getAutoConnectIpadd();
    }

    public enum Function {
        NONE,
        TOP_MENU,
        THUMBNAIL_VIEW,
        REMOTE_CAPTURE,
        REMOTE_CONTROLLER,
        CAMERA_SETTING,
        LOCATION_ADD
    }
}
