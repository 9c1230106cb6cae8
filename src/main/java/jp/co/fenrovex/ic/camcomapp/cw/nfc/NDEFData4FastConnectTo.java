/*
 * At construction, copies connection details from an NDEFData instance: the Image Link
 * description, camera IP address, UUID, friendly name and model name. The getters return those
 * copies, which later parses of the NDEFData do not change. Vendor name is always empty.
 */
package jp.co.fenrovex.ic.camcomapp.cw.nfc;

import jp.co.fenrovex.android.imagelink.ImageLinkService;
import jp.co.fenrovex.ic.camcomapp.cw.camera.CameraInfo;

public class NDEFData4FastConnectTo 
{
	/**
	 * The strings start empty and the description null, and the getters return these defaults when
	 * the NDEFData has no third record.
	 */
	private ImageLinkService.DevSrvInfo m_devSrvInfo = null;
	private String m_strCameraIPAddress = "";
	private String m_strCameraDeviceUUID = "";
	private String m_strCameraModelName = "";
	private String m_strCameraFriendlyName = "";
	private String m_strCameraVendorName = "";
	
	private NDEFData m_ndefData4cw = null;
	
	public NDEFData4FastConnectTo( NDEFData _ndefData4cw )
	{
		m_ndefData4cw = _ndefData4cw;
		
		setParam4FastConnectTo( m_ndefData4cw );
	}
	
	public ImageLinkService.DevSrvInfo getDevSrvInfo()
	{
		return m_devSrvInfo;
	}
	
	public String getCameraIPAddress()
	{
		return m_strCameraIPAddress;
	}
	
	public String getCameraDeviceUUID()
	{
		return m_strCameraDeviceUUID;
	}
	
	public String getCameraFriendlyName()
	{
		return m_strCameraFriendlyName;
	}
	
	public String getCameraModelName()
	{
		return m_strCameraModelName;
	}
	
	public String getCameraVendorName()
	{
		return m_strCameraVendorName;
	}
	
	private void setParam4FastConnectTo( NDEFData _ndefData4cw )
	{
		if( _ndefData4cw != null && _ndefData4cw.getRecord3rd() != null )
		{
			// CameraInfo's model is filled from the tag only when it holds none, and before the
			// fields below are read.
			if( CameraInfo.getInstance().getModel() == null )
			{
				// モデル名保持クラスに、モデル名が登録されていなかったとき、
				// NFCより取得した情報から登録を行う
				CameraInfo.getInstance().setModelFromNdefData( _ndefData4cw );
			}
			
			m_devSrvInfo = _ndefData4cw.getRecord3rd().getDevSrvInfo();
			// Records 1 and 4 are read without null checks, so they are expected to be present
			// whenever record 3 is.
			m_strCameraIPAddress = _ndefData4cw.getRecord4th().getCameraIPAddress();
			m_strCameraDeviceUUID = _ndefData4cw.getRecord4th().getCameraUUID();
			m_strCameraFriendlyName = _ndefData4cw.getRecord4th().getCameraFriendlyName();
			m_strCameraModelName = _ndefData4cw.getRecord1st().getCameraModelName();
			m_strCameraVendorName = "";	// Currently empty.
		}
	}
	
}
