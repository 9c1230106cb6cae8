/*
 * Handles one ImageLink capture-time list response for an IMLRequestGpsTagObjectListCommand. On
 * success it appends one stamp per returned entry to the command's locations, holding the object
 * id and the parsed time, and it advances the command's paging counters. On a failure it stores a
 * mapped error code. The result code is always returned unchanged.
 */
package com.fenrovex.eos;

import java.text.SimpleDateFormat;
import java.util.List;

import jp.co.fenrovex.android.imagelink.ImageLinkService;

public final class CaptureTimeListener implements ImageLinkService.ResponseListener {
    public final IMLRequestGpsTagObjectListCommand command;
    public final SimpleDateFormat dateFormat;

    @Override // jp.co.fenrovex.android.imagelink.ImageLinkService.ResponseListener
    public final int onResponse(int result, Object data) {
        IMLRequestGpsTagObjectListCommand imlRequestGpsTagObjectListCommand = this.command;
        if (result == 0) {
            if (data instanceof ImageLinkService.CaptureTimeList) {
                ImageLinkService.CaptureTimeList ctl = (ImageLinkService.CaptureTimeList) data;
                int queryCount = (int) ctl.getListNumber();
                imlRequestGpsTagObjectListCommand.totalCount = (int) ctl.getTotalNumber();
                // currentIndex grows by this page's count, for example from 0 to 20 after a
                // 20-entry page, while totalCount holds the total that the camera reports.
                imlRequestGpsTagObjectListCommand.currentIndex += queryCount;
                List captureTimeList = ctl.getCaptureTimeList();
                for (int i = 0; i < queryCount; i++) {
                    // An entry whose time string fails to parse with dateFormat, or that fails in
                    // any other way, is skipped and the loop goes on to the next one.
                    try {
                        imlRequestGpsTagObjectListCommand.locations.add(new VersionedStamp((int) ((ImageLinkService.CaptureTime) captureTimeList.get(i)).getObjectId(), this.dateFormat.parse(((ImageLinkService.CaptureTime) captureTimeList.get(i)).getTime())));
                    } catch (Exception e) {
                    }
                }
            }
        } else if (result == -1 && (data instanceof ImageLinkService.ActionFailReason)) {
            // Only a -1 result that carries an ActionFailReason sets resultCode, so any other
            // non-zero result leaves the command unchanged.
            imlRequestGpsTagObjectListCommand.resultCode = ImageLinkHelper.toErrorCode((ImageLinkService.ActionFailReason) data);
        }
        return result;
    }

    public CaptureTimeListener(IMLRequestGpsTagObjectListCommand command, SimpleDateFormat simpleDateFormat) {
        this.command = command;
        this.dateFormat = simpleDateFormat;
    }
}
