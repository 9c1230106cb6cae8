package com.fenrovex.eos;

import java.util.EnumSet;
import java.util.List;

/**
 * Writes one camera property. The data type picks the size passed to the SDK and, for some types,
 * unwraps the value held in mData.
 */
class EOSSetPropertyCommand extends EOSCameraCommand
{
    protected int              mPropertyID;
    protected EOSProperty.EOSDataType mDataType;
    protected Object           mData;
    protected int              mParam;

    /*************************************************************************/

    /// <summary>
    /// Constructs a new EOSSetPropertyCommand with request's description specified by given property ID and data type.
    /// Data to set is supplied in <paramref name="data"/> object. 
    /// </summary>
    /// <param name="camera">Camera associated with request.</param>
    /// <param name="propertyID">Property identifier.</param>
    /// <param name="dataType">Data type.</param>
    /// <param name="data">Data to set.</param>
    /// <returns>Sets propertyID to property ID, dataType to data type, data to
    /// requested data, and finally parm is set to 0.</returns>
    public EOSSetPropertyCommand(EOSCamera camera, int propertyID, EOSProperty.EOSDataType dataType,
                                 Object data)
    {
    	super(camera, EnumSet.of(EOSCommand.EOS_CommandID.CameraCommand, EOSCommand.EOS_CommandID.SetPropertyCommand));
        mPropertyID = propertyID;
        mDataType = dataType;
        mData = data;
        mParam = 0;
    }

    /*************************************************************************/

    public int getPropertyID()
    {
        return mPropertyID;
    }

    /*************************************************************************/

    @Override
    public void executeCommand()
    {
        try
        {
        	// A size left at 0 means no SDK call is made, so data types outside the switch
        	// complete silently with no error.
        	int size = 0;
        	Object inBuffer = mData;

        	switch (mDataType) {
        	case EOS_DATA_TYPE_UINT32:
        		size = 9;
        		break;

        	case EOS_DATA_TYPE_DATE:
        		size = 23;
        		break;

        	case EOS_DATA_TYPE_POINT:
                size = 21;
        		break;

        	// mData must be an EOSCustomFunction here. A null or empty value list is rejected
        	// before the SDK call.
        	case EOS_DATA_TYPE_CUSTOM_FUNCTION:
        		inBuffer = ((EOSData.EOSCustomFunction)mData).getValue();
        		EOSException.throwIfNull_(inBuffer, new EOSError(EOSError.ErrorType.EOS_ERR_TYPE_SDK, 268435971));
        		EOSException.throwIf_(((List<?>)inBuffer).size() == 0, new EOSError(EOSError.ErrorType.EOS_ERR_TYPE_SDK, 268435971));
        		// The custom function's ID replaces the default parameter of 0.
        		mParam = ((EOSData.EOSCustomFunction)mData).getId();
        		size = 36;
        		break;

        	case EOS_DATA_TYPE_NFC_APPLIINFO:
        		// Nonzero, so the SDK call below still happens for this type.
        		size = -1;
        		break;

        	case EOS_DATA_TYPE_AUTO_TRANS_MOBILE:
        		// mData must be an EOSPair (mode, image size). Null or empty value lists are rejected, and
        		// the parameter stays 0.
        		inBuffer = ((EOSData.EOSPair)mData).getValue();
        		EOSException.throwIfNull_(inBuffer, new EOSError(EOSError.ErrorType.EOS_ERR_TYPE_SDK, 268435971));
        		EOSException.throwIf_(((List<?>)inBuffer).size() == 0, new EOSError(EOSError.ErrorType.EOS_ERR_TYPE_SDK, 268435971));
        		size = 36;
        		break;

        	default:
        		break;
        	}
        	if (size != 0) {
	            int err = SDK.EdsSetPropertyData(mCamera.getCameraRef(), mPropertyID, mParam,
	                                             size, inBuffer);
	            EOSException.throwIfSDKError_(err);
	        }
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
