/*
 * Records the latest buffering percentage from a MediaPlayer as the state of the
 * VideoPreviewLayout reached through the owning MoviePreparedListener.
 */
package app.image;

import android.media.MediaPlayer;

public final class BufferingListener implements MediaPlayer.OnBufferingUpdateListener {
    public final MoviePreparedListener owner;
    public final MediaPlayer player;

    public BufferingListener(MoviePreparedListener owner, MediaPlayer player) {
        this.owner = owner;
        this.player = player;
    }

    @Override
    public final void onBufferingUpdate(MediaPlayer mp, int percent) {
        VideoPreviewLayout videoPreviewLayout = this.owner.owner;
        if (videoPreviewLayout.state == 0 && percent > 0) {
            this.player.isPlaying();
        }
        // The percentage is stored after the check, so the test above compares against the
        // previous update. Example: updates 0 then 35 leave state at 35.
        videoPreviewLayout.state = percent;
    }
}
