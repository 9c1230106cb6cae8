/*
 * Stamps an item's update time. When analytics logging is on, it also reports a cc_download_skip
 * event with the file's extension and how long the item took.
 */
package app.transfer;

import transfer.DownloadController;

import android.os.Bundle;

import app.analytics2.CameraAnalytics;

import java.util.Calendar;
import java.util.Date;

public final class SkipReporter implements ItemReadyListener {
    public final DownloadController controller;

    public SkipReporter(DownloadController controller) {
        this.controller = controller;
    }

    @Override
    public void onItemReady(ImageItem item) {
        if (item == null) {
            return;
        }

        // The timestamp is stored before the logging check, so it is set even when nothing is
        // reported.
        item.updatedAt = Calendar.getInstance().getTime();
        CameraAnalytics analytics = CameraAnalytics.INSTANCE;

        if (!analytics.loggingEnabled) {
            return;
        }

        String name = item.source.fileName;
        // The extension keeps its dot: IMG_0001.JPG gives .JPG.
        String ext = name.substring(name.lastIndexOf('.'), name.length());

        long duration = 0;
        Date endedAt = item.updatedAt;
        // The duration stays 0 unless both times are set; otherwise it is updatedAt minus
        // startedAt, in milliseconds.
        if (endedAt != null && item.startedAt != null) {
            duration = endedAt.getTime() - item.startedAt.getTime();
        }

        Bundle params = new Bundle();
        params.putString("file", ext);
        params.putLong("time", duration);

        analytics.firebaseAnalytics.logEvent(params, "cc_download_skip");
    }
}
