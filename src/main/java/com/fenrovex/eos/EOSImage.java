package com.fenrovex.eos;

public class EOSImage {

    // Function: deleteGpsInfo
    // Description:
    // Delete GPS information from an image file
    //
    // Parameters:
    //  in num filePath : The filepath of the image.
    public EOSError deleteGpsInfo(String filePath) {
        EOSError eosError = EOSError.NOERR;
        int err = SDK.DeleteGpsInfo(filePath);
        if (err != 0) {
            long longErr = err;
            // SDK codes 0x22 and 0x28 both map to the same internal error; every other nonzero
            // code is passed through unchanged.
            if (longErr == 0x22 || longErr == 0x28)
                eosError = new EOSError(EOSError.ErrorType.EOS_ERR_TYPE_INTERNAL, 0x10000205);
            else
                eosError = new EOSError(EOSError.ErrorType.EOS_ERR_TYPE_INTERNAL, err);
        }

        return eosError;
    }
}
