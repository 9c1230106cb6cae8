/*
 * Issues a BLE request to the camera and picks the payload from the request value. Request 1 sends
 * the initiator GUID as a byte array with its length, and request 2 sends no data.
 */
package com.fenrovex.eos;

class EOSRequestBLECommand extends EOSCameraCommand
{
    private final int mRequest;

    /*************************************************************************/

    /// <summary>
    /// Constructs a new EOSRequestBLECommand associated with particular camera.
    /// </summary>
    public EOSRequestBLECommand(EOSCamera camera, int request)
    {
        super(camera);
        mRequest = request;
    }

    /*************************************************************************/

    @Override
    public void executeCommand()
    {
        try
        {
            // Starts at 0, so any request other than 1 or 2 makes no SDK call and passes the error
            // check below with no error.
            int err = 0;
            if (mRequest == 1)
            {
                // The initiator GUID from the EOSCore singleton is turned into bytes by
                // getGUIDStringToByteArray, and the array length is passed as the buffer size.
                byte[] winGuidByte = EOSCore.getGUIDStringToByteArray(EOSCore.getInstance().getInitiatorGUID().toString());
                err = SDK.EdsRequestBLE(mCamera.getCameraRef(), mRequest, winGuidByte.length, winGuidByte);
            }
            else if (mRequest == 2)
            {
            	err = SDK.EdsRequestBLE(mCamera.getCameraRef(), mRequest, 0, null);
            }
            EOSException.throwIfSDKError_(err);
        }
        catch (EOSException ex)
        {
            mError = ex.getError();
        }
        catch (Exception ex)
        {
            mError = EOSError.UNKNOWNERROR;
        }
    }

    /*************************************************************************/
}
