/*
 * Locates a camera and connects to it in one of three ways chosen in executeCommand. With direct
 * mode set, it connects over PTP/IP by the identifier. With an identifier lacking "USBID", it
 * scans the UPnP camera list for a MAC address equal to the identifier, checks support and pairs.
 * Otherwise, on API 14 or later, it checks the hex product ID after ':' and reads the attached USB
 * device's info. Each path builds an EOSCamera from a connection-info map and calls connect.
 * Failures are stored in mError rather than thrown. The setters must run before execution, since
 * executeCommand reads their fields.
 */
package com.fenrovex.eos;

import android.annotation.SuppressLint;
import android.os.Build;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * ICのRef検索、接続、ペアリング
 */
class EOSConnectCameraCommand extends EOSCommand {

	protected String mCameraIdentifier;
	private String mInitiatorGUID;
	private String mMobileDevName;
	public EOSCamera mConnectedCamera;
	private int mWirelessConnect;
	private int mIgnoreSupportCamera;
	protected boolean mIsDirectConnect;

	public EOSConnectCameraCommand(String cameraIdentifier, String mobileName, String initiatorGUID) {
		super(EnumSet.of(EOS_CommandID.Command));
		mCameraIdentifier = cameraIdentifier;
		mMobileDevName = mobileName;
		mInitiatorGUID = initiatorGUID;
		mConnectedCamera = null;
		mWirelessConnect = 0;
		mIgnoreSupportCamera = 0;
		mIsDirectConnect = false;
	}

	/**
	 * Returns an empty map if the device info call fails. Otherwise it fills name, MAC, IP,
	 * nickname, model ID (-2 when the SDK gives none) and a pairing flag.
	 */
	private Map<String, Object> getUPnPConnectionInfoFromCamera(long camera) {
		Map<String, Object> connectionInfo = new HashMap<String, Object>();

		SDK.ObjectContainer container = new SDK.ObjectContainer();
		if (SDK.EdsGetUPnPDeviceInfo(camera, container) == 0) {
			SDK.UPnPDeviceInfo info = (SDK.UPnPDeviceInfo) container.getObject();
			connectionInfo.put("EOS_DETECT_CAMERA_NAME", info.mFriendlyName);
			connectionInfo.put("EOS_DETECT_CAMERA_MAC_ADDRESS", info.mMacAddress);
			connectionInfo.put("EOS_DETECT_CAMERA_IP_ADDRESS", info.mIPAddress);
			connectionInfo.put("EOS_DETECT_CAMERA_NICK_NAME", info.mNickName);

			boolean isPairingFlag = true;
			if (!EOSCore.matchesInitiatorUuid(mInitiatorGUID, info.mInitiatorUUID)) {
				byte[] tmp = EOSCore.getGUIDStringToByteArray(mInitiatorGUID);
				// Compares the first 16 bytes of the converted GUID with the camera's initiator
				// UUID and stops at the first difference.
				for (int i = 0; isPairingFlag && i < 16; ++i) {
					if (tmp[i] != info.mInitiatorUUID[i]) {
						isPairingFlag = false;
					}
				}
			}

			// カメラモデル情報の取得
			SDK.ObjectContainer container2 = new SDK.ObjectContainer();
			SDK.EdsGetDeviceModelID(info.mUsbId, container2);
			if (container2.getObject() != null) {
				connectionInfo.put("EOS_DETECT_CAMERA_MODEL_ID", container2.getInteger());
			} else {
				// カメラモデル情報が存在しない場合
				connectionInfo.put("EOS_DETECT_CAMERA_MODEL_ID", -2);
			}

			// Stored negated: true means the camera's initiator does not match this device's GUID.
			connectionInfo.put("EOS_DETECT_CAMERA_PAREING", !isPairingFlag);
		}

		return connectionInfo;
	}

	public EOSCamera getEosCamera() {
		return mConnectedCamera;
	}

	@SuppressLint("NewApi")
	@Override
	public void executeCommand() {
		boolean b;
		try {
			// Direct mode builds the camera with a null info map and skips the UPnP scan entirely.
			if (mIsDirectConnect) {
				EOSException.throwIfSDKError_(SDK.EdsDirectConnectPtpipCamera(mCameraIdentifier, mMobileDevName, EOSCore.getGUIDStringToByteArray(mInitiatorGUID)));
				mConnectedCamera = new EOSCamera(null);
				b = (mConnectedCamera.connect().getErrorID() == 0);
				EOSException.throwIf_(!b, new EOSError(EOSError.ErrorType.EOS_ERR_TYPE_SDK, 268435714));
				return;
			}

			// WiFiの場合だけ、UPnPを経由して取得
			if (mCameraIdentifier.matches(".*USBID.*") == false) {
				long refItem = 0;
				SDK.ObjectContainer container = new SDK.ObjectContainer();
				EOSException.throwIfSDKError_(SDK.EdsGetUPnPCameraList(container));
				long refList = container.getObjectRef();
				Map<String, Object> connectionInfo = null;
				try {
					EOSException.throwIfSDKError_(SDK.EdsGetChildCount(refList, container));
					int refCount = container.getInteger();

					// Each unmatched child ref is released. The matched ref is kept as refItem and
					// released in the finally after pairing. If the info lookup throws, the ref is
					// released before rethrowing.
					for (int i = 0; i < refCount; ++i) {
						EOSException.throwIfSDKError_(SDK.EdsGetChildAtIndex(refList, i, container));
						long camera = container.getObjectRef();
						try {
							connectionInfo = getUPnPConnectionInfoFromCamera(camera);
						} catch (RuntimeException e) {
							SDK.EdsRelease(camera);
							throw e;
						}
						if (mCameraIdentifier.equals(connectionInfo.get("EOS_DETECT_CAMERA_MAC_ADDRESS"))) {
							refItem = camera;
							break;
						}
						SDK.EdsRelease(camera);
					}
				} finally {
					SDK.EdsRelease(refList);
				}

				// A refItem of 0 means no camera's MAC matched the identifier.
				EOSException.throwIf_(refItem == 0, new EOSError(EOSError.ErrorType.EOS_ERR_TYPE_SDK, 268435715));
				try {
				// 対応カメラチェック
				SDK.ObjectContainer cont = new SDK.ObjectContainer();
				EOSException.throwIfSDKError_(SDK.EdsGetUPnPDeviceInfo(refItem, cont));
				SDK.UPnPDeviceInfo usbcInfo = (SDK.UPnPDeviceInfo) cont.getObject();

				// 無線接続でUSB IDが無い場合はチェックしない
				if (!((0 == usbcInfo.mUsbId) && (1 == mWirelessConnect))) {
					SDK.ObjectContainer container2 = new SDK.ObjectContainer();
					EOSException.throwIfSDKError_(SDK.EdsIsSupportCamera(usbcInfo.mUsbId, container2));
					if (container2.getObject() != null) {
						int iCheck = container2.getInteger();
						// A nonzero ignore flag accepts any camera; otherwise the SDK must report
						// 1. An empty container means no check is made.
						boolean bSupported = (mIgnoreSupportCamera != 0) ? true : (iCheck == 1);
						EOSException.throwIf_(bSupported == false, new EOSError(EOSError.ErrorType.EOS_ERR_TYPE_SDK, 268435716));
					}
				}
				// initiatorGUIDをコンバート
				byte[] initiatorGUID;
				// If the UUIDs match, the GUID string's raw bytes are sent; otherwise the string
				// is converted to its byte form.
				if (EOSCore.matchesInitiatorUuid(mInitiatorGUID, usbcInfo.mInitiatorUUID)) {
					initiatorGUID = mInitiatorGUID.getBytes();
				} else {
					initiatorGUID = EOSCore.getGUIDStringToByteArray(mInitiatorGUID);
				}

				// ペアリング
				b = (SDK.EdsPairingUPnPCamera(refItem, mMobileDevName, initiatorGUID) == 0);
				EOSException.throwIf_(!b, new EOSError(EOSError.ErrorType.EOS_ERR_TYPE_SDK, 268435715));

				} finally {
					SDK.EdsRelease(refItem);
				}

				// connectionInfo here is the map of the camera whose MAC matched.
				mConnectedCamera = new EOSCamera(connectionInfo);
				b = (mConnectedCamera.connect().getErrorID() == 0);
				EOSException.throwIf_(!b, new EOSError(EOSError.ErrorType.EOS_ERR_TYPE_SDK, 268435714));
			} else if (Build.VERSION.SDK_INT >= 14) { // USBの場合
				// 対応カメラチェック
				String[] cameraIdentifier = mCameraIdentifier.split(":");
				// Example: "USBID:1a2b" splits into two parts, and "1a2b" parsed base 16 gives
				// 6699. With fewer than two parts it returns with no error set; a non-hex part
				// ends in UNKNOWNERROR.
				if (2 > cameraIdentifier.length) {
					return;
				}
				String cameraUSBID = cameraIdentifier[1];
				{
					SDK.ObjectContainer container2 = new SDK.ObjectContainer();
					EOSException.throwIfSDKError_(SDK.EdsIsSupportCamera(Integer.parseInt(cameraUSBID, 16), container2));
					if (container2.getObject() != null) {
						int iCheck = container2.getInteger();
						boolean bSupported = (mIgnoreSupportCamera != 0) ? true : (iCheck == 1);
						EOSException.throwIf_(bSupported == false, new EOSError(EOSError.ErrorType.EOS_ERR_TYPE_SDK, 268435716));
					}
				}

				Map<String, Object> connectionInfo = new HashMap<String, Object>();
				// The attached USB camera is the one the identifier names.
				SDK.USBDeviceInfo usbInfo = EOSUSBAdapter.toDeviceInfo(EOSUSBAdapter.instance.connection);

				// The map stays empty when the adapter yields no device info.
				if (usbInfo != null) {
					connectionInfo.put("EOS_DETECT_CAMERA_NAME", usbInfo.mDeviceName);
					// Product ID is written as lowercase hex without a prefix, and the network
					// fields are empty strings.
					connectionInfo.put("EOS_DETECT_CAMERA_USB_ID", String.format("%x", usbInfo.mProductId));
					connectionInfo.put("EOS_DETECT_CAMERA_MAC_ADDRESS", "");
					connectionInfo.put("EOS_DETECT_CAMERA_IP_ADDRESS", "");
					connectionInfo.put("EOS_DETECT_CAMERA_NICK_NAME", "");
				}

				mConnectedCamera = new EOSCamera(connectionInfo);
				b = (mConnectedCamera.connect().getErrorID() == 0);
				EOSException.throwIf_(!b, new EOSError(EOSError.ErrorType.EOS_ERR_TYPE_SDK, 268435714));
			}
		} catch (EOSException e) {
			// Callers learn of failure only through mError; non-EOS exceptions all map to
			// UNKNOWNERROR.
			mError = e.getError();
		} catch (Exception e) {
			mError = EOSError.UNKNOWNERROR;
		}
	}

	public void setWirelessConnects(int wirelessConnect) {
		mWirelessConnect = wirelessConnect;
	}

	public void setIgnoreSupportCamera(int ignoreSupportCamera) {
		mIgnoreSupportCamera = ignoreSupportCamera;
	}

	public void setDirectConnect(boolean isDirectConnect) {
		mIsDirectConnect = isDirectConnect;
	}
}
