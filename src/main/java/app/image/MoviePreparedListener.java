/*
 * Installs buffering and info listeners on a player once it has finished preparing, and keeps the
 * owning preview layout in a public field.
 */
package app.image;

import android.media.MediaPlayer;

public final class MoviePreparedListener implements MediaPlayer.OnPreparedListener {

    public final VideoPreviewLayout owner;

    /** コンストラクタ */
    public MoviePreparedListener(VideoPreviewLayout videoPreviewLayout) {
        super();
        this.owner = videoPreviewLayout;
    }

    @Override
    public final void onPrepared(MediaPlayer mp) {
        // The buffering listener receives this instance and the player, and a fresh info listener
        // is attached on each preparation.
        mp.setOnBufferingUpdateListener(new BufferingListener(this, mp));
        mp.setOnInfoListener(new MediaInfoListener());
    }
}
