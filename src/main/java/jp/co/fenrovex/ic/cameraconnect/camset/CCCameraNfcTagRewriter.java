/*
 * Works out from the connected camera's type and model ID how its NFC tag is rewritten, and then
 * rewrites it. A single shared instance listens for EOS events. sendCommunicationNfcTagInfoCC
 * registers the listener, stores a callback, and writes the app package and a fixed URI into the
 * tag's application info property. When the camera reports a change to that property, handleEvent
 * runs the callback once and unregisters. Touch rewrites go to NfcTransceiveManager instead.
 */
package jp.co.fenrovex.ic.cameraconnect.camset;

import android.content.Context;
import android.content.Intent;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSData;
import com.fenrovex.eos.EOSEvent;
import com.fenrovex.eos.EOSEventBroadcaster;
import com.fenrovex.eos.EOSEventListener;
import com.fenrovex.eos.EOSProperty;

import jp.co.fenrovex.ic.cameraconnect.analytics.CCAnalyticsManager;
import jp.co.fenrovex.ic.cameraconnect.app.CCApp;
import jp.co.fenrovex.ic.cameraconnect.common.CCError;
import jp.co.fenrovex.ic.cameraconnect.common.CCLog;
import jp.co.fenrovex.ic.cameraconnect.connection.CCConnectionManager;
import jp.co.fenrovex.ic.camcomapp.cw.nfc.NfcTransceiveManager;

public class CCCameraNfcTagRewriter implements EOSEventListener {

	/**
	 * COMMUNICATION is the only value that enables the property write in
	 * sendCommunicationNfcTagInfo and the check in isNeedWifiRewrite.
	 */
	enum REWRITE_TYPE {NONE, TOUCH, COMMUNICATION};

	//***********************************************************************
	// Callback
	//***********************************************************************
	public interface RewriteCommunicationNfcTagCallback {
		void onRewrite();
	}

	/**
	 * Set by sendCommunicationNfcTagInfoCC and cleared on the first matching event in handleEvent,
	 * so each request notifies at most once.
	 */
	private RewriteCommunicationNfcTagCallback mRewriteCallback = null;
	private static CCCameraNfcTagRewriter ourInstance = new CCCameraNfcTagRewriter();
	private Context mContext;

	public static CCCameraNfcTagRewriter getInstance() {
		return ourInstance;
	}

	/**
	 * Registers for both core and camera events. finalize, or a matching NfcAppliInfo change in
	 * handleEvent, removes the registration again.
	 */
	public void initialize( Context context ) {
		mContext = context;

		EOSEventBroadcaster.getInstance().addEventListener( EOSEvent.EventType.EOS_CORE_EVENT, this );
		EOSEventBroadcaster.getInstance().addEventListener( EOSEvent.EventType.EOS_CAMERA_EVENT, this );
	}

	@Override
	public void finalize() {
		EOSEventBroadcaster.getInstance().removeEventListener( this );

		mContext = null;
	}

	/**
	 * Returns NONE unless a camera is connected. DC_IML cameras are classified by model ID:
	 * 57016320 gives TOUCH, and an unlisted ID stays NONE. For any other camera type, only model
	 * 57933824 gives COMMUNICATION.
	 */
	static REWRITE_TYPE typeOfNFCInfoReWrite() {

		REWRITE_TYPE ret = REWRITE_TYPE.NONE;

		EOSCamera ec = EOSCore.getInstance().getConnectedCamera();
		if( ec != null && ec.isConnected() ) {

			if( ec.getTypeOfCamera() == EOSCamera.EOSCameraType.EOS_CAMERA_DC_IML ) {
				// Model IDs decide how the NFC tag is rewritten
				switch( ec.getModelId() ) {
					case 56688640:
					case 56885248:
					case 57016320:
					case 57081856:
					case 57671680:
						ret = REWRITE_TYPE.TOUCH;
						break;
					case 57999360:
					case 58195968:
					case 58261504:
					case 58720256:
						ret = REWRITE_TYPE.COMMUNICATION;
						break;
				}
			}
			else if( ec.getModelId() == 57933824 ) {
				ret = REWRITE_TYPE.COMMUNICATION;
			}

		}

		return ret;
	}

	/**
	 * True only when NFC is supported, a camera is connected outside limited mode, its model
	 * rewrites by communication, and its tag URI differs from the one
	 * sendCommunicationNfcTagInfoCC writes. A null URI also counts as different; missing tag data
	 * gives false.
	 */
	public boolean isNeedWifiRewrite() {
		boolean ret = false;
		if( CCConnectionManager.getInstance().isNfcSupported() == false ) {
			return false;
		}

		EOSCamera ec = EOSCore.getInstance().getConnectedCamera();
		if( ec != null && ec.isConnected() ) {
			if(ec.getShowLimitedMode() != 0){
				return false;
			}

			if( typeOfNFCInfoReWrite() == REWRITE_TYPE.COMMUNICATION ) {
				EOSData.EOSNfcData data = (EOSData.EOSNfcData)ec.getNfc().getData();
				if(data!=null) {
					String uri = data.getURI();
					if( ! "canon-a01".equals( uri ) ) {
						ret = true;
					}
				}
			}
		}
		return ret;
	}

	// Communication
	public boolean sendCommunicationNfcTagInfoCC( Context context,  RewriteCommunicationNfcTagCallback callback ) {
		// The listener and callback are in place before the write, so the property-change event
		// that follows can reach the callback. The model check stays on (bUnconditional is false).
		this.initialize( context );
		mContext = context;
		mRewriteCallback = callback;

		String app = CCApp.getInstance().getPackageName();

		CCAnalyticsManager.getInstance().setEvent( "cc_top_nfc_rewrite" );
		boolean ret = this.sendCommunicationNfcTagInfo( app, "canon-a01", false );
		return ret;
	}

	/**
	 * Writes aar and uri into the camera's current tag data and sends it. bUnconditional skips the
	 * model check. Returns false with no connected camera, a model that does not qualify, no tag
	 * data, or a non-zero error ID.
	 */
	public boolean sendCommunicationNfcTagInfo( String aar, String uri, boolean bUnconditional ) {
		boolean ret = true;
		EOSCamera ec = EOSCore.getInstance().getConnectedCamera();
		if( ec != null && ec.isConnected() ) {
			if( typeOfNFCInfoReWrite() == REWRITE_TYPE.COMMUNICATION || bUnconditional ) {
				// The tag data is fetched again through EOSCore, not from ec. AAR and URI are
				// changed on that object, which is then sent back whole. Success means
				// setPropertyData returned error ID 0.
				EOSData.EOSNfcData data = (EOSData.EOSNfcData) EOSCore.getInstance().getConnectedCamera().getNfc().getData();
				if( data == null ) {
					return false;
				}
				data.setAAR( aar );
				data.setURI( uri );
				CCLog.out( CCLog.TAG.CSET, "NFC Tag Change: AAR="+aar + "URI="+ uri );
				// 16780931: NFC tag application info property
				ret = ec.setPropertyData(
							EOSProperty.newInstanceProperty(
								16780931,
								EOSProperty.EOSDataType.EOS_DATA_TYPE_NFC_APPLIINFO,
								data
							), true,
							null
					).getErrorID() == 0;
			}
			else {
				ret = false;
			}
		}
		else {
			ret = false;
		}
		return ret;
	}

	// Touch
	public CCError sendTouchNfcTagInfo( Intent intent, Context context, boolean hasFirmLock ) {
		CCLog.out( CCLog.TAG.COMM, "CCCameraNfcTagInfo - action : "+ intent.getAction() );
		mContext = context;
		// No rewrite while the firmware lock is set
		NfcTransceiveManager.getInstance().setIsRewite( !hasFirmLock );
		// The firmware lock only controls whether NfcTransceiveManager may rewrite; the transceive
		// starts either way. A false start result maps to CC_ERROR_NFC_WRITE_OTHER.
		return NfcTransceiveManager.getInstance().startNfcTranceive( intent, 0, 1, 1 )
				? CCError.ERROR_OK : CCError.create( CCError.TYPE.CC_ERROR_NFC_WRITE_OTHER );
	}

	// EOSEventListener
	@Override
	public void handleEvent( EOSEvent.EventType eventType, Object o, EOSEvent eosEvent ) {
		EOSEvent.EventID id = eosEvent.getEventID();
		switch ( id ) {
			case EOS_EVENT_PROPERTY_CHANGED:
				EOSProperty p = (EOSProperty) eosEvent.getEventArg();
				// A change to this property ends the pending request. The callback, if any, runs
				// once, and the listener is removed from the broadcaster, so each later request
				// registers again through initialize.
				if( p.getPropertyID() == EOSProperty.EOS_PropID_NfcAppliInfo ) {
					if( mRewriteCallback != null ) {
						mRewriteCallback.onRewrite();
					}
					mRewriteCallback = null;
					EOSEventBroadcaster.getInstance().removeEventListener( this );
				}

				break;
			default:
				break;
		}
	}

}
