/*
 * Connects to a camera over ImageLinkService by one of two paths, chosen by mIsDirectConnect from
 * the parent class. The direct path takes the ConnDevInfo held in the static EOSCore.connDevInfo,
 * requires its IP address to equal the camera identifier, and calls fastConnectTo on a new
 * IMLCamera. The search path looks up the peer device by identifier, builds a detection map from
 * it and calls connect. In both paths mConnectedCamera is assigned before the connection attempt,
 * so it is set even when the attempt then fails. Every failure is stored in mError.
 */
package com.fenrovex.eos;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import jp.co.fenrovex.android.imagelink.ImageLinkService;

class IMLConnectCameraCommand extends EOSConnectCameraCommand {

	/**
	 * Passes the identifier, protocol and GUID to EOSConnectCameraCommand unchanged.
	 */
	public IMLConnectCameraCommand (String identifier, String connectionProtocol, String IMLGuid) {
		super(identifier, connectionProtocol, IMLGuid);
	}

	/**
	 * Builds, from the peer's data, the detection map that an IMLCamera is constructed from in the
	 * search path.
	 */
	private Map<String, Object> getUPnPConnectionInfoFromCamera(ImageLinkService.PeerDeviceInformation peerDeviceInfo) {
		Map<String, Object> cameraInfo = new HashMap<String, Object>();
		// A model name containing a slash keeps only its second part, so "X/Y/Z" gives "Y". split
		// with limit 0 drops trailing empty strings, so "X/" gives a length of 1 and the whole
		// name "X/" is used.
		String[] modelName  = peerDeviceInfo.getModelName().split("/", 0);
		if(1 < modelName.length) {
			cameraInfo.put("EOS_DETECT_CAMERA_NAME", modelName[1]);
		} else {
			cameraInfo.put("EOS_DETECT_CAMERA_NAME", peerDeviceInfo.getModelName());
		}
		// The target ID fills both the MAC-address entry and the UUID entry.
		cameraInfo.put("EOS_DETECT_CAMERA_MAC_ADDRESS", peerDeviceInfo.getTargetID());
		cameraInfo.put("EOS_DETECT_CAMERA_IP_ADDRESS", peerDeviceInfo.getIPAdress());
		cameraInfo.put("EOS_DETECT_CAMERA_NICK_NAME", peerDeviceInfo.getHostName());
		cameraInfo.put(IMLUtil.EOS_DETECT_CAMERA_VENDEXTVER, peerDeviceInfo.getVenderExtentionVersion());
		cameraInfo.put("EOS_DETECT_CAMERA_UUID", peerDeviceInfo.getTargetID());
		cameraInfo.put("EOS_DETECT_CAMERA_IMAGE_LINK", true);

		return cameraInfo;
	}

	@Override
	public void executeCommand() {
		try {
			if (this.mIsDirectConnect) {
				// Connect
				ImageLinkService.ConnDevInfo connDevInfo = EOSCore.connDevInfo;
				// Debug-only dump of the stored connection info. It runs before the null checks
				// below, and only when the info is not null.
				if(IMLImageLinkUtil.DEBUG){
					if(connDevInfo != null) {
						StringBuilder strBuilder = new StringBuilder();
						ImageLinkService.DevSrvInfo devSrvInfo = connDevInfo.getDevSrvInfo();
						ImageLinkService.ServiceInfo srvInfo = devSrvInfo.getSrvInfo();
						ImageLinkService.Version extActVer = devSrvInfo.getExtActVer();
						strBuilder.append( "connDevInfo(" );
						strBuilder.append( "ConnDevInfo.IpAddr" + connDevInfo.getIpAddr() );
						strBuilder.append( ", ConnDevInfo.TargetId" + ":" + connDevInfo.getTargetId() );
						strBuilder.append( ", ConnDevInfo.HostName" + ":" + connDevInfo.getHostName() );
						strBuilder.append( ", ConnDevInfo.ModelName" + ":" + connDevInfo.getModelName() );
						strBuilder.append( ", ConnDevInfo.VenderName" + ":" + connDevInfo.getVenderName() );
						strBuilder.append( ", DevSrvInfo.VendExtVer" + ":" + devSrvInfo.getVendExtVer() );
						strBuilder.append( ", DevSrvInfo.ServiceInfo.PortNum" + ":" + srvInfo.getPortNum()+ "" );
						strBuilder.append( ", DevSrvInfo.ServiceInfo.ServiceType" + ":" + srvInfo.getServiceType() );
						strBuilder.append( ", DevSrvInfo.ServiceInfo.ServiceVer" + ":" + srvInfo.getServiceVer() );
						strBuilder.append( ", DevSrvInfo.Version.MajorVersion" + ":" + extActVer.getMajorVersion() + "" );
						strBuilder.append( ", DevSrvInfo.Version.MinorVersion" + ":" + extActVer.getMinorVersion() + "" );
						strBuilder.append( ")" );

						Log.v(IMLImageLinkUtil.TAG, strBuilder.toString());
					}
				}

				// All three checks use the same error code. The identifier must be non-null before
				// equals is called on it, and it must match the stored IP address exactly.
				EOSException.throwIfNull_(connDevInfo, new EOSError(EOSError.ErrorType.EOS_ERR_TYPE_SDK, 268435715));
				EOSException.throwIfNull_(this.mCameraIdentifier, new EOSError(EOSError.ErrorType.EOS_ERR_TYPE_SDK, 268435715));
				EOSException.throwIf_(this.mCameraIdentifier.equals(connDevInfo.getIpAddr()) == false, new EOSError(EOSError.ErrorType.EOS_ERR_TYPE_SDK, 268435715));

				mConnectedCamera = new IMLCamera(connDevInfo);
				EOSException.throwIfNull_(mConnectedCamera, new EOSError(EOSError.ErrorType.EOS_ERR_TYPE_SDK, 268435472));

				// An error ID of 0 from fastConnectTo counts as success.
				int err = ((IMLCamera)mConnectedCamera).fastConnectTo().getErrorID();
				if (IMLImageLinkUtil.DEBUG)
		        	Log.d(IMLImageLinkUtil.TAG, "fastConnectTo. err" + err);

				// A nonzero result throws here, with a different code from the lookup failures.
				// This also skips clearing EOSCore.connDevInfo below, so the stored info is
				// cleared only after a successful fast connect.
				EOSException.throwIf_( err != 0, new EOSError(EOSError.ErrorType.EOS_ERR_TYPE_SDK, 268435714));

				// reset
				EOSCore.connDevInfo = null;
			} else {
				// Search
				ImageLinkService.PeerDeviceInformation peerDeviceInfo = IMLImageLinkUtil.getInstance().searchPerrDevice(mCameraIdentifier);

				// A null result from searchPerrDevice ends the attempt with the same code as a
				// failed direct lookup.
				EOSException.throwIfNull_(peerDeviceInfo, new EOSError(EOSError.ErrorType.EOS_ERR_TYPE_SDK, 268435715));

				mConnectedCamera = new IMLCamera(getUPnPConnectionInfoFromCamera(peerDeviceInfo));
				EOSException.throwIfNull_(mConnectedCamera, new EOSError(EOSError.ErrorType.EOS_ERR_TYPE_SDK, 268435472));

				// Unlike the direct path, this path uses the regular connect call and leaves
				// EOSCore.connDevInfo untouched.
				int err = mConnectedCamera.connect().getErrorID();
				EOSException.throwIf_( err != 0, new EOSError(EOSError.ErrorType.EOS_ERR_TYPE_SDK, 268435714));
			}
		}catch(EOSException exp) {
			mError = exp.getError();
		}catch(Exception exp) {
			mError = EOSError.UNKNOWNERROR;
		}
    }

}
