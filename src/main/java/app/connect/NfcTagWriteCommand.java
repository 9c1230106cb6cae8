package app.connect;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.fenrovex.eos.BleCameraManager;
import com.fenrovex.eos.BleConnection2;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.ImageLinkManager;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.UUID;

import app.analytics2.CameraAnalytics;
import app.record.CameraKeyRecord;
import app.nfc.BatchLoader;
import app.nfc.TagNetworkRecord;
import app.util.EventCodeMapper;
import jp.co.fenrovex.android.imagelink.ImageLinkService;
import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;
import jp.co.fenrovex.ic.cameraconnect.common.BackgroundTask;

public final class NfcTagWriteCommand extends BackgroundTask
{
    public final ConnectionManager state;

    public final Intent intent;

    public DeviceProfile tagInfo = null;

    public NfcTagWriteCommand(ConnectionManager state, Intent intent)
    {
        this.state = state;
        this.intent = intent;
    }

    public static AccountCheckResult statusToResult(int status)
    {
        AccountCheckResult result = AccountCheckResult.SUCCESS;
        switch (EventCodeMapper.ordinal(status))
        {
            case 1:
                return AccountCheckResult.of(37);
            case 2:
                return AccountCheckResult.of(38);
            case 3:
                return AccountCheckResult.of(39);
            case 4:
                return AccountCheckResult.of(40);
            default:
                return result;
        }
    }

    @Override
    public final Object doInBackground(Object param)
    {
        AccountCheckResult result = AccountCheckResult.SUCCESS;

        ConnectionManager state = this.state;
        BatchLoader data = state.cameraSession;

        state.previousState = 2;

        NdefMessage message = null;
        Ndef ndef = Ndef.get((Tag) this.intent.getParcelableExtra("android.nfc.extra.TAG"));
        if (ndef != null)
        {
            message = ndef.getCachedNdefMessage();
        }
        if (message == null)
        {
            result = AccountCheckResult.of(31);
        } else
        {
            NdefRecord[] nr = message.getRecords();
            String scheme = null;
            if (nr != null)
            {
                if (nr.length >= 1)
                {
                    String uri = null;
                    try
                    {
                        uri = new String(nr[0].getPayload(), "US-ASCII");
                        uri = uri.substring(1);
                    } catch(UnsupportedEncodingException exc)
                    {
                        exc.printStackTrace();
                    }
                    if (uri != null)
                    {
                        Uri tagUri = Uri.parse(uri);
                        if (tagUri != null)
                        {
                            scheme = tagUri.getScheme();
                        }
                    }
                }
            }
            if (scheme == null)
            {
                result = AccountCheckResult.of(32);
            } else if (scheme.equals("canon-a01-cw") ||
            scheme.equals("canon-a01-er") || scheme.equals("canon-a01"))
            {
                NdefRecord[] records = message.getRecords();
                if (records == null || records.length == 0)
                {
                    records = null;
                }
                boolean parsed = false;
                parse:
                {
                    if (records == null)
                    {
                        break parse;
                    }
                    if (records.length >= 1)
                    {
                        if (data.tagInfo == null)
                        {
                            DeviceProfile newProfile = new DeviceProfile();
                            newProfile.uri = null;
                            newProfile.version = null;
                            newProfile.revision = null;
                            newProfile.productType = null;
                            newProfile.generation = null;
                            newProfile.modelId = null;
                            newProfile.modelName = null;
                            newProfile.deviceId = null;
                            newProfile.tagState = null;
                            newProfile.ngCode = null;
                            newProfile.ssid = null;
                            newProfile.networkKey = null;
                            newProfile.cameraIp = null;
                            newProfile.waitTime = null;
                            newProfile.valid = false;
                            data.tagInfo = newProfile;
                        }
                        String uriText;
                        try
                        {
                            uriText = new String(records[0].getPayload(), "US-ASCII").substring(1);
                        } catch (UnsupportedEncodingException exc)
                        {
                            exc.printStackTrace();
                            break parse;
                        }
                        DeviceProfile profile = (DeviceProfile) data.tagInfo;
                        profile.uri = Uri.parse(uriText);
                        Uri tagUri = profile.uri;
                        if (tagUri == null)
                        {
                            break parse;
                        }
                        tagUri.getScheme();
                        profile.version = profile.uri.getQueryParameter("vsn");
                        profile.revision = profile.uri.getQueryParameter("_rev");
                        profile.productType = profile.uri.getQueryParameter("pdt");
                        profile.generation = profile.uri.getQueryParameter("gen");
                        profile.modelId = profile.uri.getQueryParameter("mid");
                        profile.modelName = profile.uri.getQueryParameter("mn");
                        profile.deviceId = profile.uri.getQueryParameter("_id");
                        profile.tagState = profile.uri.getQueryParameter("_st");
                        profile.ngCode = profile.uri.getQueryParameter("_ng");
                        profile.ssid = profile.uri.getQueryParameter("_ssid");
                        profile.networkKey = profile.uri.getQueryParameter("_nkey");
                        profile.cameraIp = profile.uri.getQueryParameter("_cip");
                        profile.waitTime = profile.uri.getQueryParameter("_wtime");
                        profile.valid = true;
                    }
                    if (records.length >= 2)
                    {
                        if (data.cameraKey == null)
                        {
                            CameraKeyRecord newKey = new CameraKeyRecord();
                            newKey.key = null;
                            newKey.valid = false;
                            data.cameraKey = newKey;
                        }
                        CameraKeyRecord cameraKey = (CameraKeyRecord) data.cameraKey;
                        try
                        {
                            cameraKey.key = new String(records[1].getPayload(), "US-ASCII");
                        } catch (UnsupportedEncodingException exc)
                        {
                            exc.printStackTrace();
                            break parse;
                        }
                        if (cameraKey.key == null)
                        {
                            break parse;
                        }
                        cameraKey.valid = true;
                    }
                    if (records.length >= 3)
                    {
                        if (data.serverInfo == null)
                        {
                            ServerInfo newServer = new ServerInfo();
                            newServer.type = 0L;
                            newServer.subType = 0L;
                            newServer.state = 0;
                            newServer.majorVersion = 0L;
                            newServer.minorVersion = 0L;
                            newServer.label = null;
                            newServer.paired = false;
                            data.serverInfo = newServer;
                        }
                        ServerInfo server = (ServerInfo) data.serverInfo;
                        byte[] payload = records[2].getPayload();
                        byte[] typeBytes = BatchLoader.readTlvValue(0, payload);
                        if (typeBytes == null || typeBytes.length < 1)
                        {
                            break parse;
                        }
                        server.type = typeBytes[0];
                        int offset1 = BatchLoader.nextTlvOffset(0, payload);
                        byte[] subTypeBytes = BatchLoader.readTlvValue(offset1, payload);
                        if (subTypeBytes == null || subTypeBytes.length < 1)
                        {
                            break parse;
                        }
                        server.subType = subTypeBytes[0];
                        int offset2 = BatchLoader.nextTlvOffset(offset1, payload);
                        byte[] stateBytes = BatchLoader.readTlvValue(offset2, payload);
                        if (stateBytes == null || stateBytes.length != 2)
                        {
                            break parse;
                        }
                        // Two bytes, low byte first, combined nibble by nibble
                        byte high = stateBytes[1];
                        int highNibble = high >> 4;
                        int highValue = (high & 0xf) * 256 + (high < 0 ? highNibble + 16 : highNibble) * 4096;
                        byte low = stateBytes[0];
                        server.state = (low >> 4) * 16 + highValue + (low & 0xf);
                        int offset3 = BatchLoader.nextTlvOffset(offset2, payload);
                        byte[] versionBytes = BatchLoader.readTlvValue(offset3, payload);
                        if (versionBytes == null || versionBytes.length < 1)
                        {
                            break parse;
                        }
                        server.majorVersion = versionBytes[0] >> 4;
                        server.minorVersion = versionBytes[0] & 0xf;
                        int offset4 = BatchLoader.nextTlvOffset(offset3, payload);
                        try
                        {
                            server.label = new String(BatchLoader.readTlvValue(offset4, payload), "US-ASCII");
                        } catch (UnsupportedEncodingException exc)
                        {
                            exc.printStackTrace();
                            break parse;
                        }
                        server.paired = true;
                    }
                    if (records.length >= 4)
                    {
                        if (data.tagNetwork == null)
                        {
                            TagNetworkRecord newNetwork = new TagNetworkRecord();
                            newNetwork.ip = null;
                            newNetwork.uuid = null;
                            newNetwork.info = null;
                            newNetwork.valid = false;
                            data.tagNetwork = newNetwork;
                        }
                        TagNetworkRecord network = (TagNetworkRecord) data.tagNetwork;
                        byte[] payload = records[3].getPayload();
                        byte[] ipBytes = BatchLoader.readTlvValue(0, payload);
                        if (ipBytes == null || ipBytes.length < 4)
                        {
                            break parse;
                        }
                        // Bytes are signed, octets are shown unsigned
                        int octet1 = ipBytes[0] < 0 ? ipBytes[0] + 256 : ipBytes[0];
                        int octet2 = ipBytes[1] < 0 ? ipBytes[1] + 256 : ipBytes[1];
                        int octet3 = ipBytes[2] < 0 ? ipBytes[2] + 256 : ipBytes[2];
                        int octet4 = ipBytes[3] < 0 ? ipBytes[3] + 256 : ipBytes[3];
                        network.ip = String.valueOf(octet1) + "." + String.valueOf(octet2) + "."
                                + String.valueOf(octet3) + "." + String.valueOf(octet4);
                        Object[] uuidBytes = new Object[16];
                        int uuidOffset = BatchLoader.nextTlvOffset(0, payload);
                        byte[] rawUuid = BatchLoader.readTlvValue(uuidOffset, payload);
                        if (rawUuid == null || rawUuid.length < 16)
                        {
                            break parse;
                        }
                        uuidBytes[0] = rawUuid[0];
                        uuidBytes[1] = rawUuid[1];
                        uuidBytes[2] = rawUuid[2];
                        uuidBytes[3] = rawUuid[3];
                        uuidBytes[4] = rawUuid[4];
                        uuidBytes[5] = rawUuid[5];
                        uuidBytes[6] = rawUuid[6];
                        uuidBytes[7] = rawUuid[7];
                        uuidBytes[8] = rawUuid[8];
                        uuidBytes[9] = rawUuid[9];
                        uuidBytes[10] = rawUuid[10];
                        uuidBytes[11] = rawUuid[11];
                        uuidBytes[12] = rawUuid[12];
                        uuidBytes[13] = rawUuid[13];
                        uuidBytes[14] = rawUuid[14];
                        uuidBytes[15] = rawUuid[15];
                        network.uuid = String.format("%02X%02X%02X%02X-%02X%02X-%02X%02X-%02X%02X-%02X%02X%02X%02X%02X%02X",
                                uuidBytes);
                        int infoOffset = BatchLoader.nextTlvOffset(uuidOffset, payload);
                        if (payload.length <= infoOffset)
                        {
                            network.valid = true;
                        } else
                        {
                            try
                            {
                                network.info = new String(BatchLoader.readTlvValue(infoOffset, payload), "US-ASCII");
                            } catch (UnsupportedEncodingException exc)
                            {
                                exc.printStackTrace();
                                break parse;
                            }
                            network.valid = true;
                        }
                    }
                    parsed = true;
                }
                if (!parsed)
                {
                    result = AccountCheckResult.of(31);
                } else
                {
                    this.tagInfo = (DeviceProfile) data.tagInfo;
                    float version = (this.tagInfo.version == null) ? 0f : Float.valueOf(this.tagInfo.version);
                    if (version != 1.0f && version != 1.1f)
                    {
                        result = AccountCheckResult.of(33);
                    } else if (version == 1.0f)
                    {
                        result = AccountCheckResult.of(35);
                    } else
                    {
                        if (this.tagInfo.revision != null && this.tagInfo.revision.startsWith("01"))
                        {
                            result = AccountCheckResult.SUCCESS;
                            EOSCore core = EOSCore.instance;
                            String modelId = this.tagInfo.modelId;
                            int modelType = (modelId == null) ? -2
                                    : EOSCore.isCameraSupported(Integer.parseInt(modelId, 16));
                            if ((modelId == null) || (modelType == -2))
                            {
                                result = AccountCheckResult.of(36);
                            } else if (EventCodeMapper.matches(this.tagInfo.getCategory(), 1))
                            {
                                result = statusToResult(this.tagInfo.getStatus());
                            } else if (EventCodeMapper.matches(this.tagInfo.getCategory(), 4))
                            {
                                result = AccountCheckResult.of(46);
                            }
                        } else
                        {
                            result = AccountCheckResult.SUCCESS;
                            if (Integer.valueOf(this.tagInfo.generation).intValue() > 1502)
                            {
                                result = AccountCheckResult.of(42);
                            } else if (!EventCodeMapper.matches(this.tagInfo.getCategory(), 2))
                            {
                                result = statusToResult(this.tagInfo.getStatus());
                            } else
                            {
                                boolean isError = false;
                                DeviceProfile profile = (DeviceProfile) data.tagInfo;
                                CameraKeyRecord cameraKey = (CameraKeyRecord) data.cameraKey;
                                ServerInfo server = (ServerInfo) data.serverInfo;
                                if (profile == null)
                                {
                                    isError = true;
                                } else if (cameraKey == null)
                                {
                                    isError = true;
                                } else if (!profile.valid)
                                {
                                    isError = true;
                                } else if (!cameraKey.valid)
                                {
                                    isError = true;
                                } else if (server != null)
                                {
                                    if (server.paired)
                                    {
                                        if (server.state == 0)
                                        {
                                            isError = true;
                                        }
                                    }
                                }
                                if (!isError)
                                {
                                    TagNetworkRecord network = (TagNetworkRecord) data.tagNetwork;
                                    if (network != null)
                                    {
                                        if (network.valid)
                                        {
                                            if ((network.ip == null) || (network.uuid == null))
                                            {
                                                isError = true;
                                            }
                                        }
                                    }
                                }
                                if (!isError)
                                {
                                    ImageLinkService imageLinkService = ImageLinkManager.instance.imageLinkService;
                                    if (imageLinkService == null)
                                    {
                                        result = AccountCheckResult.of(43);
                                    } else if (imageLinkService.getServiceInfo(new ImageLinkService.ServiceInfo()) != 0)
                                    {
                                        result = AccountCheckResult.of(43);
                                    }
                                } else
                                {
                                    result = AccountCheckResult.of(44);
                                }
                            }
                        }
                        if (AccountCheckResult.isSuccess(result))
                        {
                            // Look for an existing BLE connection to this camera
                            String bleDeviceId = this.tagInfo.deviceId;
                            BleConnection2 btConn = null;
                            if (EOSCore.instance.hasBluetoothLe())
                            {
                                com.fenrovex.eos.BleCameraManager manager = com.fenrovex.eos.BleCameraManager.instance;
                                if (bleDeviceId != null)
                                {
                                    ArrayList connections = manager.connectedDevices;
                                    int size = connections.size();
                                    for (int i = 0; i < size; i++)
                                    {
                                        BleConnection2 conn = (BleConnection2) connections.get(i);
                                        if (conn.address.equals(bleDeviceId))
                                        {
                                            btConn = conn;
                                            break;
                                        }
                                    }
                                }
                            }
                            if (btConn != null)
                            {
                                result = AccountCheckResult.of(41);
                            }
                            String firmVer = this.tagInfo.revision;
                            if (!this.tagInfo.productType.equals("dvc"))
                            {
                                boolean isCreator;
                                if ("01.03".equals(firmVer))
                                {
                                    isCreator = true;
                                    this.state.nfcEnabled = isCreator;
                                } else
                                {
                                    isCreator = false;
                                    this.state.nfcEnabled = isCreator;
                                    String model = this.tagInfo.modelId;
                                    switch(model.toUpperCase())
                                    {
                                        case "3281":
                                        case "32A1":
                                        case "32B4":
                                        case "32BC":
                                        case "32C9":
                                        case "32CA":
                                        case "32CB":
                                        case "32CC":
                                        case "32D1":
                                        case "32D2":
                                        case "32E1":
                                            result = AccountCheckResult.of(48);
                                            break;
                                        default:
                                            result = AccountCheckResult.of(47);
                                            break;
                                    }
                                }

                                // Send analytics info
                                CameraAnalytics analytics = CameraAnalytics.INSTANCE;
                                String model = this.tagInfo.modelId;
                                boolean isSupportNfc;
                                switch(model.toUpperCase())
                                {
                                    case "3281":
                                    case "32A1":
                                    case "32B4":
                                    case "32BC":
                                    case "32C9":
                                    case "32CA":
                                    case "32CB":
                                    case "32CC":
                                    case "32D1":
                                    case "32D2":
                                    case "32E1":
                                        isSupportNfc = true;
                                        break;
                                    default:
                                        isSupportNfc = false;
                                        break;
                                }
                                FirebaseAnalytics firebaseAnalytics = analytics.firebaseAnalytics;
                                if (analytics.loggingEnabled)
                                {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("product_id", "0x" + model.toLowerCase());
                                    if (!isSupportNfc)
                                    {
                                        firebaseAnalytics.a(bundle, "cc_cnct_nfc_unavailable_a10");
                                    } else
                                    {
                                        if (isCreator)
                                        {
                                            bundle.putLong("nordatra", 1L);
                                        } else
                                        {
                                            bundle.putLong("nordatra", 0L);
                                        }
                                        firebaseAnalytics.a(bundle, "cc_cnct_nfc_available_a10");
                                    }
                                }
                            }
                        }
                    }
                }
            } else
            {
                result = AccountCheckResult.of(32);
            }
        }
        if (EventCodeMapper.matches(result.category, 1))
        {
            result = AccountCheckResult.SUCCESS;
            NdefMessage createMessage;
            String revVer = null;
            DeviceProfile profile = (DeviceProfile) data.tagInfo;
            if (profile != null && profile.revision != null && profile.revision.length() >= 2)
            {
                revVer = profile.revision.substring(0, 2);
            }
            if ((revVer == null) ? false : revVer.equals("01"))
            {
                createMessage = createCreatorNdefMessage();
            } else
            {
                createMessage = createSmartDeviceNdefMessage();
            }

            Ndef ndef2 = Ndef.get((Tag) this.intent.getParcelableExtra("android.nfc.extra.TAG"));
            if (ndef2 == null)
            {
                result = AccountCheckResult.of(49);
            } else
            {
                boolean failed = false;
                try
                {
                    ndef2.connect();
                } catch (IOException exc)
                {
                    result = AccountCheckResult.of(50);
                    exc.printStackTrace();
                    failed = true;
                }
                if (!failed)
                {
                    try
                    {
                        ndef2.writeNdefMessage(createMessage);
                    } catch (FormatException exc)
                    {
                        result = AccountCheckResult.of(50);
                        exc.printStackTrace();
                        failed = true;
                    } catch (IOException exc)
                    {
                        result = AccountCheckResult.of(50);
                        exc.printStackTrace();
                        failed = true;
                    }
                }
                if (ndef2.isConnected())
                {
                    try
                    {
                        ndef2.close();
                    } catch (IOException exc)
                    {
                        exc.printStackTrace();
                    }
                }
            }
        }
        if (AccountCheckResult.isSuccess(result))
        {
            publishProgress(AccountCheckResult.of(24));

            state.state = 4;
            if (EventCodeMapper.matches(state.previousState, 4))
            {
                return null;
            }
            publishProgress(result);
            return null;
        }
        publishProgress(result);
        return null;
    }

    @Override
    public final void onPostExecute(Object result)
    {
        this.state.previousState = 1;
    }

    @Override
    public final void onPreExecute()
    {
        this.state.state = 3;
    }

    @Override
    public final void onProgress(Object result)
    {
        if (result instanceof AccountCheckResult)
        {
            this.state.handleCommandResult((AccountCheckResult) result);
        }
    }

    private NdefMessage createSmartDeviceNdefMessage()
    {
        BatchLoader data = state.cameraSession;

        EOSCore core = EOSCore.instance;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(core.context);
        String uuidStr = pref.getString("UUIDkey", null);

        UUID myuuid = UUID.fromString(uuidStr == null ? core.initiatorGuid : uuidStr);
        String ssid = AppPreferences.instance.getSmartDeviceName();

        StringBuilder theUri = new StringBuilder("\u0000");
        String uriPrefix = "1403".equals(this.tagInfo.generation) ? "://?vsn=1.1&pdt=sd&aid=a01-cw"
                : "://?vsn=1.1&pdt=sd";
        theUri.append(EventCodeMapper.concat(uriPrefix, "&_id=").append(myuuid.toString()).append("&_ssid=")
                .append(this.getEncodedSsid()));
        theUri.append("&_nkey=").append(((DeviceProfile) data.tagInfo).networkKey);
        NdefRecord uriRecord = new NdefRecord((short) 1, NdefRecord.RTD_URI, new byte[0], theUri.toString().getBytes());

        String appPackage = "fenrovex.com:imink";
        byte[] appDataArray = { 0x1, 0x1,
                0x2, 0x2, 0x1, 0x1,
                0x3, 0x2, 0x21, (byte) 0xA7, 0x4, 0x1, 0x10 };
        // client version
        byte[] clientVersion = "1-1502.0.0.0".getBytes();
        byte[] app_data = new byte[appDataArray.length + (2 + clientVersion.length)];
        // copy array to appdata
        System.arraycopy(appDataArray, 0, app_data, 0, appDataArray.length);
        byte[] addField = { 0x05 };
        System.arraycopy(addField, 0, app_data, clientVersion.length + 1, 1);
        ByteBuffer bytes = ByteBuffer.allocate(4);
        bytes.putInt(clientVersion.length);
        byte[] lengthByte = bytes.array();
        System.arraycopy(lengthByte, 3, app_data, clientVersion.length + 2, 1);
        System.arraycopy(clientVersion, 0, app_data, clientVersion.length + 3, clientVersion.length);
        byte[] appData = app_data;
        NdefRecord record = new NdefRecord(NdefRecord.TNF_EXTERNAL_TYPE, appPackage.getBytes(), new byte[0], appData);

        byte[] emptyByte = {};
        String appPackage2 = "fenrovex.com:Ni";
        // BLE uuid
        bytes = ByteBuffer.allocate(16)
                .putLong(myuuid.getMostSignificantBits())
                .putLong(myuuid.getLeastSignificantBits());
        byte[] bytesBLEuuid = bytes.array();

        // SSID
        byte[] type = { 7, 16 };
        byte[] bytesBLEssid = ssid.getBytes();
        byte[] appData2 = new byte[bytesBLEuuid.length + 4 + bytesBLEssid.length];
        // copy type
        System.arraycopy(type, 0, appData2, 0, type.length);
        // copy BLE uuid
        System.arraycopy(bytesBLEuuid, 0, appData2, type.length, bytesBLEuuid.length);
        // SSID size
        bytes = ByteBuffer.allocate(4);
        bytes.putInt(bytesBLEssid.length);
        byte[] IntlengthByte = bytes.array();
        byte[] Int8 = { 0x08 };// 0x08 SSID
        System.arraycopy(Int8, 0, appData2, bytesBLEuuid.length + type.length, 1);
        System.arraycopy(IntlengthByte, 3, appData2, bytesBLEuuid.length + type.length + 1, 1);
        System.arraycopy(bytesBLEssid, 0, appData2, (bytesBLEuuid.length + type.length + 1) + 1, bytesBLEssid.length);
        NdefRecord record2 = new NdefRecord(NdefRecord.TNF_EXTERNAL_TYPE, appPackage2.getBytes(), emptyByte, appData2);

        return new NdefMessage(new NdefRecord[] { uriRecord, record, record2 });
    }

    private NdefMessage createCreatorNdefMessage()
    {
        NdefRecord[] record = new NdefRecord[1];
        String ssid = this.getEncodedSsid();

        EOSCore core = EOSCore.instance;

        byte[] bytes = Uri.parse("://?vsn=1.1&pdt=sd&_id="
                + UUID.fromString(core.initiatorGuid).toString().toUpperCase()
                + "&_ssid=" + ssid + "&_nkey=" + this.tagInfo.networkKey)
                .toString().getBytes(Charset.forName("US-ASCII"));
        byte[] recordPayload = new byte[bytes.length + 1];
        recordPayload[0] = 0;
        System.arraycopy(bytes, 0, recordPayload, 1, bytes.length);

        record[0] = new NdefRecord((short) 1, NdefRecord.RTD_URI, new byte[0], recordPayload);
        return new NdefMessage(record);
    }

    public final String getEncodedSsid()
    {
        String result = "";
        if(this.tagInfo.ssid != null && !"".equals(this.tagInfo.ssid))
        {
            result = URLEncoder.encode(this.tagInfo.ssid);
            if (result != null)
            {
                result = result.replace("+", "%20");
            }
        }
        return result;
    }

}
