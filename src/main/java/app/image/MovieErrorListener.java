/*
 * Logs movie playback errors with their what and extra codes.
 */
package app.image;

import android.media.MediaPlayer;

import jp.co.fenrovex.ic.cameraconnect.common.AppLog;

public final class MovieErrorListener implements MediaPlayer.OnErrorListener {
    /** コンストラクタ */
    public MovieErrorListener() {
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        String.format("Error:Play Movie What:%d, Extra:%d", what, extra);
        AppLog.instance.getClass();
        // Returning false tells MediaPlayer the error was not handled, so it goes on to call its
        // OnCompletionListener.
        return false;
    }
}
