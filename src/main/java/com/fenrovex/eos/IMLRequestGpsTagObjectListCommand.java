/*
 * Requests the objects captured between the start and end dates page by page, through command 31
 * and a CaptureTimeListener that shares this command's counters and date formatter.
 */
package com.fenrovex.eos;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.co.fenrovex.android.imagelink.ImageLinkService;

class IMLRequestGpsTagObjectListCommand extends EOSRequestGpsTagObjectListCommand {
    public int totalCount = 0;
    public int currentIndex = 0;
    public int resultCode = 0;

    public IMLRequestGpsTagObjectListCommand(EOSCamera camera, Date startDate, Date endDate) {
        super(camera, startDate, endDate);
    }

    @Override
	public final void onExecute() {
    	int result;
    	ImageLinkManager cm = ImageLinkManager.instance;
        try {
            // Locale.US keeps the digits ASCII; the time zone is the device default.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            ImageLinkService.RequestTimeList timeList = new ImageLinkService.RequestTimeList(sdf.format(this.start), sdf.format(this.end), 0L, 0L);
            // The loop ends when currentIndex reaches totalCount or a send fails; since totalCount
            // starts at zero, only one request goes out unless the listener raises it.
            do {
            	// The request index is one-based, one past the entries already received.
            	timeList.setIndex(this.currentIndex + 1);
            	result = cm.sendCommand(
						31,
						timeList,
						new CaptureTimeListener(this, sdf), null);
			} while ((this.currentIndex < this.totalCount) && (result == 0));

            // A camera-reported result code is checked before a failed send, so it wins when both
            // occur.
            SdkException.throwIfConditionMet((this.resultCode != 0), new CameraErrorCode(this.resultCode));
            SdkException.throwIfConditionMet((result != 0), new CameraErrorCode(268435473));
        } catch (SdkException e) {
            this.status = e.error;
        } catch(Exception e) {
            this.status = CameraErrorCode.ERROR_GENERIC;
        }
    }
}
