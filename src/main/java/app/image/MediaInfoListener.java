/*
 * Logs media player info events, naming the few codes it recognises, and leaves every event
 * unhandled.
 */
package app.image;

import android.media.MediaPlayer;

import jp.co.fenrovex.ic.cameraconnect.common.AppLog;

public final class MediaInfoListener implements MediaPlayer.OnInfoListener {
    /** コンストラクタ */
    public MediaInfoListener() {
    }

    @Override
    public final boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        // Codes not listed below keep an empty name in the log.
        String infoName = "";
        // These values are the MediaPlayer MEDIA_INFO constants whose names are printed.
        if (what == 702) {
            infoName = "MEDIA_INFO_BUFFERING_END";
        } else if (what == 800) {
            infoName = "MEDIA_INFO_BAD_INTERLEAVING";
        } else if (what == 701) {
            infoName = "MEDIA_INFO_BUFFERING_START";
        } else if (what == 3) {
            infoName = "MEDIA_INFO_VIDEO_RENDERING_START";
        } else if (what == 703) {
            infoName = "MEDIA_INFO_NETWORK_BANDWIDTH (extra = kbps)";
        }
        String.format("Info:MoviePlayer Info What:%d(%s), Extra:%d", what, infoName, extra);
        AppLog.instance.getClass();
        // false reports the info as not handled.
        return false;
    }
}
