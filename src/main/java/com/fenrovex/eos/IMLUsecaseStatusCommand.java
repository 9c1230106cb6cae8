/*
 * Tells the camera the status of a usecase. It maps the mode to a usecase name and sends it with
 * mStatus as UsecaseInformation through request 26. For remote capture with status 2, it closes
 * the PTP capture link before sending. For status 1, it sets EOSCore options after the camera
 * accepts, opens a direct PTP/IP connection, and then calls ptpCaptureConnect. Each step stops the
 * sequence on failure and records the error in mError.
 */
package com.fenrovex.eos;

import jp.co.fenrovex.android.imagelink.ImageLinkService;

class IMLUsecaseStatusCommand extends EOSCameraCommand {
	EOSCamera.EOSUsecaseMode mMode = null;
	int mStatus = -1;

    /**
     * Filled only by the response listener. A non-zero value is raised before the generic ack
     * error.
     */
    private int mIMLFailReason = 0;

    public IMLUsecaseStatusCommand(EOSCamera camera, EOSCamera.EOSUsecaseMode usecaseMode, int status) {
		super(camera);
		mMode = usecaseMode;
		mStatus = status;
	}

	@Override
	public void executeCommand() {
		try {
			int ack = 0;
			String usecaseName = null;

			// A mode without a case leaves usecaseName null, and the check below turns that into
			// an SDK error. A null mMode throws on the switch and ends as UNKNOWNERROR.
			switch (mMode) {

			case EOS_UC_MODE_OBJECTPUSH:
				usecaseName = "ObjectPush";
				break;

			case EOS_UC_MODE_OBJECTPULL:
				usecaseName = "ObjectPull";
				break;

			case EOS_UC_MODE_CAPABILITYPUSH:
				usecaseName = "CapabilityPush";
				break;

			case EOS_UC_MODE_DISSCONNECT:
				usecaseName = "Disconnect";
				break;

			case EOS_UC_MODE_REMOTECAPTURE:
				usecaseName = "RemoteCapture";
				break;

			case EOS_UC_MODE_CONNECTIONCHECK:
				usecaseName = "ConnectionCheck";
				break;
			}

			EOSException.throwIfNull_(usecaseName, new EOSError(EOSError.ErrorType.EOS_ERR_TYPE_SDK, 268435457));

			if (mMode == EOSCamera.EOSUsecaseMode.EOS_UC_MODE_REMOTECAPTURE 
					&& mStatus == 2){
				
				// If the disconnect returns false, the status request is never sent.
				EOSException.throwIf_(
						!((IMLCamera)mCamera).ptpCaptureDisConnect(), 
						new EOSError(EOSError.ErrorType.EOS_ERR_TYPE_SDK, 268435714));
								
			}

            // The name and mStatus vary per call; the middle two arguments are fixed at 1 and 0.
            ImageLinkService.UsecaseInformation useCase = new ImageLinkService.UsecaseInformation(usecaseName,
                    1,
                    0,
                    mStatus);

            ack = IMLImageLinkUtil.getInstance().request(26, useCase, new ImageLinkService.ResponseListener() {
                public int onResponse(int imlAckCode, Object value) {
                    // Only ack code -1 is inspected, and only an ActionFailReason value is
                    // converted into an EOS error code.
                    if (imlAckCode == -1) {
                        if (value instanceof ImageLinkService.ActionFailReason) {
                            mIMLFailReason = IMLUtil.getEOSErrorWithActionFailReason((ImageLinkService.ActionFailReason) value);
                        }
                    }
                    return imlAckCode;
                }
            });

            // The specific failure reason is checked first, so it wins over the generic error when
            // both apply.
            EOSException.throwIf_(mIMLFailReason != 0, new EOSError(EOSError.ErrorType.EOS_ERR_TYPE_SDK, mIMLFailReason));
            EOSException.throwIf_(ack != 0, new EOSError(EOSError.ErrorType.EOS_ERR_TYPE_SDK, 268435473));

			// Remote-capture setup runs only after the camera has accepted the status.
			if (mMode == EOSCamera.EOSUsecaseMode.EOS_UC_MODE_REMOTECAPTURE){
				if(mStatus == 1){
					
                    // リモート撮影開始時の EOSCore オプション設定
                    EOSError err = EOSCore.getInstance().setOption(268435461, true);
                    // Each setOption result is checked in turn, and the first failure skips the
                    // remaining options and the connection.
                    EOSException.throwIf_((err != EOSError.NOERR), err);

					// This option is set only when the camera lacks remote continuous-shooting
					// support.
					if(false == ((IMLCamera)mCamera).getIsSupportRemoteContinuousShooting()){
                        err = EOSCore.getInstance().setOption(268435462, 1);
                        EOSException.throwIf_((err != EOSError.NOERR), err);
					}

                    err = EOSCore.getInstance().setOption(268435463, 1);
                    EOSException.throwIf_((err != EOSError.NOERR), err);

                    // SDK.EdsDirectConnectPtpipCamera() の処理
                    EOSException.throwIfSDKError_(SDK.EdsDirectConnectPtpipCamera(
                                        ((IMLCamera)mCamera).getIPAddress(),
                                        EOSCore.getInstance().nickName,
                                        EOSCore.getGUIDStringToByteArray(EOSCore.getInstance().getInitiatorGUID().toString())));
					
					// The PTP capture link opens only after the direct PTP/IP connection
					// succeeded. A false return becomes an SDK error.
					EOSException.throwIf_(
							!((IMLCamera)mCamera).ptpCaptureConnect(), 
							new EOSError(EOSError.ErrorType.EOS_ERR_TYPE_SDK, 268435714));
					
				}
			}
		}catch(EOSException e){
			// Exceptions are stored in mError, so executeCommand never throws to its caller.
			mError = e.getError();
		}catch(Exception e){
			mError = EOSError.UNKNOWNERROR;
		}//end of try-catch
	}
}
