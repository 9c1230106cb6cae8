/*
 * Reads a time value from the connected camera through the shared IMLImageLinkUtil and keeps it as
 * a Date. executeCommand sends request 30 with no payload. Its response listener parses the
 * returned string and stores the result in mGPSTime, which getGPSTime then returns. A non-zero
 * request result, or any exception outside the parse, is recorded in mError rather than thrown.
 */
package com.fenrovex.eos;

import android.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.co.fenrovex.android.imagelink.ImageLinkService;

class IMLRequestGetGPSTimeCommand extends EOSCameraCommand {

    /**
     * Stays null unless the listener receives ack code 0 and the string parses.
     */
    private Date mGPSTime = null;

    public IMLRequestGetGPSTimeCommand(EOSCamera camera) {
        super(camera);
    }

    public Date getGPSTime() {
        return mGPSTime;
    }

    @Override
    public void executeCommand() {
        IMLImageLinkUtil util = IMLImageLinkUtil.getInstance();

        try {
            EOSException.throwIf_(
                    util.request(30, null,
                            new ImageLinkService.ResponseListener() {
                                @Override
                                public int onResponse(int imlAckCode, Object value) {
                                    // Only ack code 0 is parsed. The code is returned unchanged
                                    // either way, so it becomes the value that request reports.
                                    if (imlAckCode == 0) {
                                        if (IMLUtil.DEBUG) {
                                            Log.v("ImageLinkUtil", "GET_GPS_TIME Value: " + (String)value);
                                        }
                                        try {
                                            String dateText = (String) value;
                                            // The pattern has no zone field, so SimpleDateFormat
                                            // reads the text in its default time zone.
                                            DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
                                            mGPSTime = format.parse(dateText);
                                        } catch (Exception e) {
                                        }
                                    }
                                    return imlAckCode;
                                }
                            })!= 0,
                    new EOSError(EOSError.ErrorType.EOS_ERR_TYPE_SDK,
                            268435473));

        } catch (EOSException e) {
            mError = e.getError();
        } catch (Exception e) {
            // Any exception other than EOSException maps to UNKNOWNERROR.
            mError = EOSError.UNKNOWNERROR;
        }//end of try-catch
    }
}
