/*
 * Static helpers for the ImageLink connection. They map file type codes to object format codes and
 * file extensions, turn an ImageLinkService failure reason into an error code, and gather the
 * phone's own IPv4 address and initiator UUID. initNetworkInfo fills the shared networkInfo array,
 * with the address at index 0 and the UUID at index 1, and must run before any code reads that
 * array. For unknown input the mapping methods fall back to 0, an empty string or a generic error
 * code.
 */
package com.fenrovex.eos;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import jp.co.fenrovex.android.imagelink.ImageLinkService;

public abstract class ImageLinkHelper {
    /**
     * Replaced by a fresh two-element array on every initNetworkInfo call, and null until the
     * first call.
     */
    public static String[] networkInfo;

    /**
     * fileType 1 and 5 share one format code, because 5 falls through to the final return. 255
     * yields 1 and any unlisted type yields 0; for example, 3 gives 0.
     */
    public static int getObjectFormat(int fileType) {
        if (fileType != 1) {
            if (fileType == 2) {
                return 45317;
            }
            if (fileType == 4) {
                return 45315;
            }
            if (fileType != 5) {
                if (fileType != 8) {
                    if (fileType != 16) {
                        if (fileType != 64) {
                            if (fileType != 128) {
                                if (fileType != 255) {
                                    return 0;
                                }
                                return 1;
                            }
                            return 47490;
                        }
                        return 45316;
                    }
                    return 12298;
                }
                return 45313;
            }
        }
        return 14337;
    }

    /**
     * A specific code is returned only when both the action status and the reason text match
     * exactly, and each such code repeats the decimal status in its low hex digits. For example,
     * status 803 with Not Enough Storage gives 0x10000803, while 803 with other text, or any
     * unlisted status, gives 0x100000ff.
     */
    public static int toErrorCode(ImageLinkService.ActionFailReason reason) {
        if (reason.getActionStatus() == 801 && reason.getReason().equals("Write File Error")) {
            return 0x10000801;
        }
        if (reason.getActionStatus() == 802 && reason.getReason().equals("No Storage")) {
            return 0x10000802;
        }
        if (reason.getActionStatus() == 803 && reason.getReason().equals("Not Enough Storage")) {
            return 0x10000803;
        }
        if (reason.getActionStatus() == 804 && reason.getReason().equals("Write Protected")) {
            return 0x10000804;
        }
        if (reason.getActionStatus() == 805 && reason.getReason().equals("File Create Error")) {
            return 0x10000805;
        }
        if (reason.getActionStatus() == 806 && reason.getReason().equals("Not Supported Usecase")) {
            return 0x10000806;
        }
        if (reason.getActionStatus() == 807 && reason.getReason().equals("Not Supported Object Format")) {
            return 0x10000807;
        }
        if (reason.getActionStatus() == 808 && reason.getReason().equals("Invalid ObjID")) {
            return 0x10000808;
        }
        if (reason.getActionStatus() == 809 && reason.getReason().equals("Resize Failed")) {
            return 0x10000809;
        }
        if (reason.getActionStatus() == 810 && reason.getReason().equals("Temporary Unable to Start")) {
            return 0x10000810;
        }
        if (reason.getActionStatus() == 811 && reason.getReason().equals("Battery Low")) {
            return 0x10000811;
        }
        return (reason.getActionStatus() == 812 && reason.getReason().equals("USB Battery Charging")) ? 0x10000812 : 0x100000ff;
    }

    /**
     * Reads the Wi-Fi address and the UUID first, then returns early when Wi-Fi reports an SSID
     * and a nonzero address; otherwise networkInfo[0] is overwritten from the network interfaces.
     */
    public static void initNetworkInfo(Context context) {
        networkInfo = new String[2];
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // The address int holds its octets lowest byte first, so 0x0100A8C0 is written as
        // 192.168.0.1.
        int ip = wifiInfo.getIpAddress();
        StringBuilder sb = new StringBuilder();
        sb.append("");
        sb.append("" + (ip & 255));
        sb.append(".");
        String ipText = sb.toString();
        StringBuilder sb2 = new StringBuilder();
        sb2.append(ipText);
        sb2.append("" + ((ip >> 8) & 255));
        sb2.append(".");
        ipText = sb2.toString();
        sb2 = new StringBuilder();
        sb2.append(ipText);
        sb2.append("" + ((ip >> 16) & 255));
        sb2.append(".");
        ipText = sb2.toString();
        sb2 = new StringBuilder();
        sb2.append(ipText);
        sb2.append("" + ((ip >> 24) & 255));
        ipText = sb2.toString();
        networkInfo[0] = ipText;
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // The UUID comes from the default preferences under UUIDkey, falling back to initiatorGUID
        // in the AESDKSettings file; if neither exists, networkInfo[1] stays null.
        String uuid = sharedPref.getString("UUIDkey", null);
        if (uuid == null) {
            SharedPreferences sharedPr = context.getSharedPreferences("AESDKSettings", Context.MODE_PRIVATE);
            uuid = sharedPr.getString("initiatorGUID", null);
        }
        networkInfo[1] = uuid;
        if (wifiInfo.getSSID() != null && ip != 0) {
            wifiInfo.getSSID();
            return;
        }
        // no usable Wi-Fi address: look for one on the network interfaces, preferring "wl*" ones
        ipText = "127.0.0.1";
        Enumeration<NetworkInterface> networkInterfaceEnumeration = null;
        try {
            networkInterfaceEnumeration = NetworkInterface.getNetworkInterfaces();
        } catch (SocketException e) {
            e.printStackTrace();
        }
        if (networkInterfaceEnumeration != null) {
            while (networkInterfaceEnumeration.hasMoreElements()) {
                NetworkInterface item = networkInterfaceEnumeration.nextElement();
                Enumeration<InetAddress> enumAddr = item.getInetAddresses();
                while (enumAddr.hasMoreElements()) {
                    InetAddress address = enumAddr.nextElement();
                    String addrpadding = address.getHostAddress();
                    if (!("127.0.0.1".equals(addrpadding) || "0.0.0.0".equals(addrpadding)) && addrpadding.matches("\\d{1,3}.\\d{1,3}.\\d{1,3}.\\d{1,3}") && item.getName().indexOf("wl") == 0) {
                        networkInfo[0] = addrpadding;
                        return;
                    }
                }
            }
            // Second pass: the same address test on every interface whatever its name, so an
            // address on an interface not starting with wl is taken only when no wl interface
            // offers one.
            Enumeration<NetworkInterface> allInterfaces = null;
            try {
                allInterfaces = NetworkInterface.getNetworkInterfaces();
            } catch (SocketException e) {
                e.printStackTrace();
            }
            if (allInterfaces != null) {
                while (allInterfaces.hasMoreElements()) {
                    Enumeration<InetAddress> enumAddr = allInterfaces.nextElement().getInetAddresses();
                    while (enumAddr.hasMoreElements()) {
                        String addrpadding = enumAddr.nextElement().getHostAddress();
                        if (!("127.0.0.1".equals(addrpadding) || "0.0.0.0".equals(addrpadding)) && addrpadding.matches("\\d{1,3}.\\d{1,3}.\\d{1,3}.\\d{1,3}")) {
                            networkInfo[0] = addrpadding;
                            return;
                        }
                    }
                }
                ipText = "";
            }
        }
        networkInfo[0] = ipText;
    }

    /**
     * Types 2 and 64 both fall through to MOV, and 5 gives the combined CR2+JPG; 255 gives ALL and
     * any unlisted type gives an empty string.
     */
    public static String getFileExtension(int fileType) {
        if (fileType != 1) {
            if (fileType != 2) {
                if (fileType == 4) {
                    return "CR2";
                }
                if (fileType == 5) {
                    return "CR2+JPG";
                }
                if (fileType == 8) {
                    return "CRW";
                }
                if (fileType == 16) {
                    return "AVI";
                }
                if (fileType != 64) {
                    if (fileType != 128) {
                        if (fileType != 255) {
                            return "";
                        }
                        return "ALL";
                    }
                    return "MP4";
                }
            }
            return "MOV";
        }
        return "JPG";
    }
}
