package app.connect;

import android.app.Activity;
import android.nfc.NfcAdapter;

import com.fenrovex.eos.EOSCore;

import app.nfc.BatchLoader;
import app.nfc.TagNetworkRecord;

import app.record.CameraKeyRecord;

import app.util.EventCodeMapper;

import jp.co.fenrovex.android.imagelink.ImageLinkService;
import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;
import jp.co.fenrovex.ic.cameraconnect.common.AppLog;

/**
 * Keeps NFC-derived session records and turns them into a ConnectionInfo for the Wi-Fi connect.
 */
public final class ConnectionManager {
    public static ConnectionManager instance = null;
    /**
     * createConnectionInfo loops over exactly seven entries, so the loop bound must change with
     * this array.
     */
    public final static String[] supportedModels = {"Canon PowerShot G3 X", "Canon PowerShot SX710 HS", "Canon PowerShot SX610 HS", "Canon IXY 640", "Canon PowerShot ELPH 350 HS", "Canon IXUS 275 HS", "Canon PowerShot SX530 HS"};
    public BatchLoader cameraSession;
    public WifiStateListener connectionHandler;
    public Activity activity;
    public int state;
    public int previousState;
    public NfcAdapter nfcAdapter;
    public boolean nfcEnabled;
    public NfcTagWriteCommand nfcHandler;

    public final void handleCommandResult(AccountCheckResult accountCheckResult) {
        CameraConnectManager topActivityRoleController = this.connectionHandler.connectManager;
        // Index 0 continues to the Wi-Fi connect, index 23 is ignored without any report, and
        // every other index is reported as an error.
        switch (EventCodeMapper.toIndex(accountCheckResult.errorType)) {
            case 0:
                // With Wi-Fi off, error code 76 is reported instead of attempting a connection.
                if (!topActivityRoleController.wifiController.isEnabled()) {
                    topActivityRoleController.notifyConnectError(AccountCheckResult.fromCode(76));
                    return;
                }
                if (topActivityRoleController.connectCallback != null) {
                    topActivityRoleController.connectCallback.onStateChanged(ConnectionPhase.PREPARED);
                }
                topActivityRoleController.startWifiConnect(topActivityRoleController.nfcState.createConnectionInfo(), Boolean.FALSE);
                return;
            case 23:
                return;
            default:
                topActivityRoleController.notifyConnectError(accountCheckResult);
                return;
        }
    }

    public final void reset() {
        // Runs unless state already matches 1, and it ends by setting 1, so a repeated call does
        // nothing.
        if (this.state == 0 || !EventCodeMapper.isEqual(this.state, 1)) {
            if (this.nfcHandler != null) {
                this.nfcHandler.stopped = true;
                this.nfcHandler = null;
            }
            // Clears the four records but keeps the session object itself.
            if (this.cameraSession != null) {
                BatchLoader batchLoader = this.cameraSession;
                if (((DeviceProfile) batchLoader.profile) != null) {
                    batchLoader.profile = null;
                }
                if (((CameraKeyRecord) batchLoader.keyRecord) != null) {
                    batchLoader.keyRecord = null;
                }
                if (((ServerInfo) batchLoader.serverInfo) != null) {
                    batchLoader.serverInfo = null;
                }
                if (((TagNetworkRecord) batchLoader.networkRecord) != null) {
                    batchLoader.networkRecord = null;
                }
            }
            AppLog appLogger = AppLog.instance;
            this.state = 1;
        }
    }

    public final ConnectionInfo createConnectionInfo() {
        BatchLoader batchLoader = this.cameraSession;
        DeviceProfile deviceProfile = (DeviceProfile) batchLoader.profile;
        // Returns null if any required profile field is missing or the network index is negative,
        // so callers must accept null.
        if (deviceProfile.networkName == null || deviceProfile.networkKey == null || deviceProfile.hardwareAddress == null || deviceProfile.modelName == null || Integer.valueOf(deviceProfile.networkIndex).intValue() < 0) {
            return null;
        }
        ConnectionInfo connectionInfo = new ConnectionInfo();
        // Mapping: "dslr" to 1, "dslnr" to 2, "dsc" to 4, "dvc" to 5, null to 0. Any other
        // non-null string stays 1.
        int kind = 1;
        if (deviceProfile.deviceType == null) {
            kind = 0;
        } else if (!deviceProfile.deviceType.equals("dslr")) {
            if (deviceProfile.deviceType.equals("dslnr")) {
                kind = 2;
            } else if (deviceProfile.deviceType.equals("dsc")) {
                kind = 4;
            } else if (deviceProfile.deviceType.equals("dvc")) {
                kind = 5;
            }
        }
        connectionInfo.deviceKind = kind;
        connectionInfo.networkName = deviceProfile.networkName;
        connectionInfo.networkKey = deviceProfile.networkKey;
        connectionInfo.hardwareAddress = deviceProfile.hardwareAddress;
        connectionInfo.hostAddress = deviceProfile.hostAddress;
        ServerInfo serverInfo = (ServerInfo) batchLoader.serverInfo;
        TagNetworkRecord pushRecord = (TagNetworkRecord) batchLoader.networkRecord;
        String str = null;
        // The model name is swapped for a listed name only when the server is available, the push
        // record is enabled, and protocolVersion is from 1403 to 1501 inclusive. Matching uses
        // contains, so a short profile name picks the first listed entry containing it.
        if (serverInfo != null && pushRecord != null && serverInfo.available && pushRecord.enabled && Integer.valueOf(deviceProfile.protocolVersion).intValue() >= 1403 && Integer.valueOf(deviceProfile.protocolVersion).intValue() <= 1501) {
            for (int i = 0; i < 7; i++) {
                String str2 = supportedModels[i];
                if (str2.contains(deviceProfile.modelName)) {
                    str = str2;
                    break;
                }
            }
        }
        if (str == null) {
            str = deviceProfile.modelName;
        }
        connectionInfo.modelName = str;
        connectionInfo.networkIndex = Integer.valueOf(deviceProfile.networkIndex);
        String t = deviceProfile != null ? deviceProfile.productId.substring(0, 2) : null;
        if (t != null) {
            boolean equals = t.equals("01");
        }
        connectionInfo.nfcEnabled = this.nfcEnabled;
        connectionInfo.connectionType = 1;
        // With push data present, the host address from the profile is replaced by "iml:" plus the
        // push device id. The push details are then applied to EOSCore.
        if (serverInfo != null && pushRecord != null && serverInfo.available && pushRecord.enabled) {
            ImageLinkService.ConnDevInfo connDevInfo = new ImageLinkService.ConnDevInfo(new ImageLinkService.DevSrvInfo(serverInfo.state, serverInfo.createTime, serverInfo.updateTime, serverInfo.lastUpdateTime, serverInfo.expireTime, serverInfo.serialNumber), (String) pushRecord.deviceId, (String) pushRecord.deviceName, (String) pushRecord.deviceKey, deviceProfile.modelName, "");
            connectionInfo.hostAddress = "iml:" + ((String) pushRecord.deviceId);
            EOSCore.applySetting(268435464, connDevInfo);
        }
        return connectionInfo;
    }

    @Override
    public final void finalize() {
        this.connectionHandler = null;
        AppLog appLogger = AppLog.instance;
        this.state = 1;
        this.previousState = 1;
    }
}
