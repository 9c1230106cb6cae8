/*
 * Pushes NFC application data to the camera and mirrors it in the camera's property cache. It acts
 * only for EOS_PropID_NfcAppliInfo. For that property it wraps the AAR and URI in an
 * "UpdateNFCData" extensional action and sends it with request 255. When the request returns 0, it
 * stores a fresh EOSNfcData on mCamera and posts a property-update notification through mHandler.
 * For any other property ID it does nothing.
 */
package com.fenrovex.eos;

import jp.co.fenrovex.android.imagelink.ImageLinkService;

class IMLSetPropertyCommand extends EOSSetPropertyCommand {
    public IMLSetPropertyCommand(EOSCamera mCamera, int propertyId, EOSProperty.EOSDataType dataType, Object data) {
        super(mCamera, propertyId, dataType, data);
    }

    @Override
    public void executeCommand() {
        try {
            // For other property IDs, mError is left as it was and no request is made.
            if (mPropertyID == EOSProperty.EOS_PropID_NfcAppliInfo) {

                EOSData.EOSNfcData data = (EOSData.EOSNfcData)mData;
                // A null payload fails here, before anything is sent. A payload that is not an
                // EOSNfcData fails on the cast above and ends as UNKNOWNERROR.
                EOSException.throwIfNull_(data, new EOSError(EOSError.ErrorType.EOS_ERR_TYPE_SDK ,268435457));
                ImageLinkService.ExtensionalActionNameValue[] inArgs = {
                new ImageLinkService.ExtensionalActionNameValue("AARData", data.getAAR(),0,0),
                new ImageLinkService.ExtensionalActionNameValue("URIData", data.getURI(),0,0)
                };
                // The count 2 matches the two entries in inArgs.
                ImageLinkService.ExtensionalActionArgument argument = new ImageLinkService.ExtensionalActionArgument(2, inArgs);
                ImageLinkService.ExtensionalActionIn action = new ImageLinkService.ExtensionalActionIn("UpdateNFCData", 16, null, argument);

                EOSException.throwIf_(IMLImageLinkUtil.getInstance().request(255, action,
                        new ImageLinkService.ResponseListener() {
                            public int onResponse(int imlAckCode, Object value) {
                                // The listener only passes the ack code back, so any non-zero code
                                // fails the throwIf_ check below.
                                return imlAckCode;
                            }
                        }) != 0, new EOSError(EOSError.ErrorType.EOS_ERR_TYPE_SDK, 268435473));

				// This runs only after the request succeeded, so the cached value changes only
				// once the camera has accepted the data.
				mCamera.setPropertyValue(EOSProperty.EOS_PropID_NfcAppliInfo,
						new EOSData.EOSNfcData(data.getVersion(),
								data.getAAR(),
								data.getURI()));

                // The notification is posted to mHandler instead of being called directly, so
                // listeners run on that handler's thread after the cache update.
                mHandler.post(new Runnable() {
                    public void run()
                    {
                        mCamera.notifyPropertyUpdate(EOSProperty.EOS_PropID_NfcAppliInfo);
                    }
                });

            }
		} catch (EOSException e) {
			mError = e.getError();
		} catch (Exception e) {
			mError = EOSError.UNKNOWNERROR;
		}
	}
}
