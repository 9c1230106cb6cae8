/*
 * Overrides the generic property write for the NfcAppliInfo property only: any other id does
 * nothing and never reaches SetPropertyTask's logic. The AAR and URI strings are packed into an
 * UpdateNFCData action and sent through ImageLinkManager. After a successful send, the value is
 * cached on the camera and an EventRunnable of kind 11 is posted.
 */
package com.fenrovex.eos;

import jp.co.fenrovex.android.imagelink.ImageLinkService;

public final class UpdateNfcDataTask extends SetPropertyTask {
	public UpdateNfcDataTask(final EOSCamera eosCamera, final int n, final int n2, final Object o) {
		super(eosCamera, n, n2, o);
	}

	@Override
	public final void onExecute() {
		try {
			if (this.propertyId == EOSProperty.EOS_PropID_NfcAppliInfo) {
				final ImageLinkService.ExtensionalActionNameValue[] values = new ImageLinkService.ExtensionalActionNameValue[2];
				final EOSData.EOSNfcData eosNfcData = (EOSData.EOSNfcData) this.value;
				// A null value fails with 268435457 before anything is sent.
				SdkException.throwIfNullWithError(new CameraErrorCode(268435457), eosNfcData);
				values[0] = new ImageLinkService.ExtensionalActionNameValue("AARData", eosNfcData.getAAR(), 0L, 0L);
				values[1] = new ImageLinkService.ExtensionalActionNameValue("URIData", eosNfcData.getURI(), 0L, 0L);
				final ImageLinkService.ExtensionalActionArgument extensionalActionArgument = new ImageLinkService.ExtensionalActionArgument(2, values);
				final ImageLinkService.ExtensionalActionIn extensionalActionIn = new ImageLinkService.ExtensionalActionIn("UpdateNFCData", 16, null, extensionalActionArgument);
				// A non-zero send result sets status to 268435473, so the cache update and the
				// event below happen only after a send that returns 0.
				SdkException.throwIfConditionMet(ImageLinkManager.instance.sendCommand(255, extensionalActionIn, new NoopResponseListener(), null) != 0, new CameraErrorCode(268435473));
				// The cache gets a new object holding the same version, AAR and URI, not the value
				// that was passed in.
				this.camera.setPropertyValue(EOSProperty.EOS_PropID_NfcAppliInfo, new EOSData.EOSNfcData(eosNfcData.getVersion(), eosNfcData.getAAR(), eosNfcData.getURI()));
				this.handler.post(new EventRunnable(11, this));
				return;
			}
		}
		catch (SdkException ex) {
			this.status = ex.error;
		}
		catch (Exception ex2) {
			this.status = CameraErrorCode.INTERNAL_ERROR;
		}
	}
}
