/*
 * Holds the NFC connection state and turns the tag records loaded into cameraSession into a
 * ConnectionInfo for a Wi-Fi connection. handleCommandResult reacts to a command result. For error
 * index 0 it checks Wi-Fi, reports PREPARED and starts a Wi-Fi connect with the connect manager's
 * nfcState.createConnectionInfo(). Index 23 is ignored, and every other index is reported as a
 * connect error. reset and finalize return the state to 1.
 */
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

public final class ConnectionManager {
    public static ConnectionManager instance = null;
    /**
     * createConnectionInfo picks the first entry, in this order, that contains the tag's model
     * name. A tag model "SX710 HS" gives "Canon PowerShot SX710 HS", while a bare "PowerShot"
     * matches the first entry, "Canon PowerShot G3 X".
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
        switch (EventCodeMapper.toIndex(accountCheckResult.errorType)) {
            case 0:
                // With Wi-Fi off, an error built from code 76 is reported and no connection is
                // attempted.
                if (!topActivityRoleController.wifiController.isWifiEnabled()) {
                    topActivityRoleController.notifyConnectError(AccountCheckResult.fromCode(76));
                    return;
                }
                if (topActivityRoleController.connectCallback != null) {
                    topActivityRoleController.connectCallback.onStateChanged(ConnectionPhase.PREPARED);
                }
                // createConnectionInfo returns null when required tag fields are missing, and that
                // null is passed on as is.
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
        // The reset is skipped only when state is nonzero and EventCodeMapper.isEqual(state, 1)
        // holds. A state of 0 always resets.
        if (this.state == 0 || !EventCodeMapper.isEqual(this.state, 1)) {
            if (this.nfcHandler != null) {
                // The handler is marked stopped before its reference is dropped, so the running
                // command can see that it was cancelled.
                this.nfcHandler.stopped = true;
                this.nfcHandler = null;
            }
            // The session object itself is kept; only its four tag records are cleared.
            if (this.cameraSession != null) {
                BatchLoader batchLoader = this.cameraSession;
                if (((DeviceProfile) batchLoader.tagInfo) != null) {
                    batchLoader.tagInfo = null;
                }
                if (((CameraKeyRecord) batchLoader.cameraKey) != null) {
                    batchLoader.cameraKey = null;
                }
                if (((ServerInfo) batchLoader.serverInfo) != null) {
                    batchLoader.serverInfo = null;
                }
                if (((TagNetworkRecord) batchLoader.tagNetwork) != null) {
                    batchLoader.tagNetwork = null;
                }
            }
            this.state = 1;
        }
    }

    public final ConnectionInfo createConnectionInfo() {
        BatchLoader batchLoader = this.cameraSession;
        DeviceProfile deviceProfile = (DeviceProfile) batchLoader.tagInfo;
        // Any missing ssid, network key, device id or model name, or a negative waitTime, yields
        // null instead of a partial connection.
        if (deviceProfile.ssid == null || deviceProfile.networkKey == null || deviceProfile.deviceId == null || deviceProfile.modelName == null || Integer.valueOf(deviceProfile.waitTime).intValue() < 0) {
            return null;
        }
        ConnectionInfo connectionInfo = new ConnectionInfo();
        // The kind comes from productType: null gives 0, "dslr" 1, "dslnr" 2, "dsc" 4 and "dvc" 5.
        // Any other string keeps 1.
        int kind = 1;
        if (deviceProfile.productType == null) {
            kind = 0;
        } else if (!deviceProfile.productType.equals("dslr")) {
            if (deviceProfile.productType.equals("dslnr")) {
                kind = 2;
            } else if (deviceProfile.productType.equals("dsc")) {
                kind = 4;
            } else if (deviceProfile.productType.equals("dvc")) {
                kind = 5;
            }
        }
        connectionInfo.deviceKind = kind;
        connectionInfo.ssid = deviceProfile.ssid;
        connectionInfo.passphrase = deviceProfile.networkKey;
        connectionInfo.address = deviceProfile.deviceId;
        connectionInfo.hostAddress = deviceProfile.cameraIp;
        ServerInfo serverInfo = (ServerInfo) batchLoader.serverInfo;
        TagNetworkRecord pushRecord = (TagNetworkRecord) batchLoader.tagNetwork;
        String modelName = null;
        // Full-name lookup needs a paired server record, a valid network record and a generation
        // from 1403 to 1501 inclusive. For example, 1500 qualifies and 1502 does not.
        if (serverInfo != null && pushRecord != null && serverInfo.paired && pushRecord.valid && Integer.valueOf(deviceProfile.generation).intValue() >= 1403 && Integer.valueOf(deviceProfile.generation).intValue() <= 1501) {
            for (int i = 0; i < 7; i++) {
                String candidate = supportedModels[i];
                if (candidate.contains(deviceProfile.modelName)) {
                    modelName = candidate;
                    break;
                }
            }
        }
        if (modelName == null) {
            modelName = deviceProfile.modelName;
        }
        connectionInfo.name = modelName;
        connectionInfo.friendlyName = modelName;
        connectionInfo.delayMillis = Integer.valueOf(deviceProfile.waitTime);
        String t = deviceProfile.revision != null && deviceProfile.revision.length() >= 2 ? deviceProfile.revision.substring(0, 2) : null;
        if (t != null) {
            boolean equals = t.equals("01");
        }
        connectionInfo.nfcEnabled = this.nfcEnabled;
        connectionInfo.connectionType = 1;
        // When both records are present, hostAddress from cameraIp is replaced by "iml:" plus the
        // record's IP, and the device and service details are passed to EOSCore.
        if (serverInfo != null && pushRecord != null && serverInfo.paired && pushRecord.valid) {
            ImageLinkService.ConnDevInfo connDevInfo = new ImageLinkService.ConnDevInfo(new ImageLinkService.DevSrvInfo(serverInfo.state, serverInfo.type, serverInfo.subType, serverInfo.majorVersion, serverInfo.minorVersion, serverInfo.label), pushRecord.ip, pushRecord.uuid, pushRecord.info, deviceProfile.modelName, "");
            connectionInfo.hostAddress = "iml:" + pushRecord.ip;
            EOSCore.applySetting(268435464, connDevInfo);
        }
        return connectionInfo;
    }

    @Override
    public final void finalize() {
        this.connectionHandler = null;
        this.state = 1;
        this.previousState = 1;
    }
}
