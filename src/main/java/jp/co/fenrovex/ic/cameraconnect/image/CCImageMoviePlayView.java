/*
 * Provides a full-screen movie player panel that wraps a VideoView with a MediaController and a
 * toolbar whose home button asks the owner to close it. The owner sets a MoviePlayViewCallback,
 * starts playback from an EOSItem or a Uri, and calls closeMoviePlayView to stop. Listeners
 * registered on the MediaPlayer once it is prepared only log buffering and info events and do not
 * change playback.
 */
package jp.co.fenrovex.ic.cameraconnect.image;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import androidx.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.VideoView;

import com.fenrovex.eos.EOSItem;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.CCLog;

public class CCImageMoviePlayView extends FrameLayout {

    VideoView mVideoView = null;
    Context mContext = null;
    MediaController mMediaController = null;
    /**
     * The last buffering percent reported. It starts at -1, so the restart log can only fire after
     * a reading of exactly 0.
     */
    int currentBufferPercent = -1;
    /**
     * Null until setCallback is called; the home button does nothing while it is null.
     */
    MoviePlayViewCallback mMoviePlayViewCallback = null;

    public CCImageMoviePlayView(Context context) {
        super(context);
        initialize(context);
    }

    public CCImageMoviePlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public CCImageMoviePlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    /**
     * Every constructor runs this, so the layout must contain the video view and home button ids
     * looked up here.
     */
    private void initialize(@NonNull Context context) {
        // Layout setting.
        LayoutInflater.from(context).inflate(R.layout.image_movie_play_view, this);

        // Create view.
        mContext = context;
        mVideoView = (VideoView) findViewById(R.id.image_movie_play_video_view);
        mMediaController = new MediaController(context) {
        };

        // Do not stop playing by touching.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes each touch event delivered to this frame's own listener.
                return true;
            }
        });

        // Initialize View.
        mVideoView.setMediaController(mMediaController);
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(final MediaPlayer mp) {
                mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                    @Override
                    public void onBufferingUpdate(MediaPlayer player, final int percent) {
                        CCLog.out(CCLog.TAG.IMG, "Movie Play Buffering update: " + percent + "%");
                        // Logs a restart only on the step from 0 to a positive value while
                        // playing. For example, readings 0 then 15 log it, but -1 then 15 do not.
                        if(currentBufferPercent == 0 && percent > 0 && mp.isPlaying()) {
                            CCLog.out(CCLog.TAG.IMG, "Movie Play Restart");
                        }
                        currentBufferPercent = percent;
                    }
                });
                mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        // Codes not listed keep an empty label but are still logged with their
                        // numbers.
                        String strInfo = "";
                        if( MediaPlayer.MEDIA_INFO_BUFFERING_START == what ) {
                            strInfo = "MEDIA_INFO_BUFFERING_START";
                        }
                        else if( MediaPlayer.MEDIA_INFO_BUFFERING_END == what ) {
                            strInfo = "MEDIA_INFO_BUFFERING_END";
                        }
                        else if( MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START == what ) {
                            strInfo = "MEDIA_INFO_VIDEO_RENDERING_START";
                        }
                        else if( MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING == what ) {
                            strInfo = "MEDIA_INFO_BAD_INTERLEAVING";
                        }
                        else if( 703 == what ) {
                            strInfo = "MEDIA_INFO_NETWORK_BANDWIDTH (extra = kbps)";
                        }
                        CCLog.out(CCLog.TYPE.ERROR, CCLog.TAG.IMG, String.format("Info:MoviePlayer Info What:%d(%s), Extra:%d", what, strInfo, extra));
                        // Returning false reports the event as not handled, so default processing
                        // continues.
                        return false;
                    }
                });
            }
        });

        // Home button.
        ImageButton homeBackBtn = (ImageButton) findViewById(R.id.movie_play_toolbar_home_back);
        homeBackBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if(mMoviePlayViewCallback != null) {
                    mMoviePlayViewCallback.requestClose();
                }
            }
        });
    }

    public void setCallback(MoviePlayViewCallback callback) {
        mMoviePlayViewCallback = callback;
    }

    public interface  MoviePlayViewCallback {
        public void requestClose();
    }

    /**
     * Does nothing when the item has no URL. The error listener is attached after start, and it
     * remains on the VideoView for later plays, including the Uri overload.
     */
    public void startMoviePlay(@NonNull EOSItem item) {

        // Get URI
        Uri uri = item.getUrl();

        if (uri != null) {
            // Start playing
        	mVideoView.setVideoURI(uri);
        	mVideoView.start();
            mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    CCLog.out(CCLog.TYPE.ERROR, CCLog.TAG.IMG,
                            String.format("Error:Play Movie What:%d, Extra:%d", what, extra));
                    // Returning false leaves the VideoView's own error handling in place after
                    // logging.
                    return false;
                }
            });
            CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.IMG, "Play Movie URI:" + uri.toString());
        }
    }

    /**
     * Plays the given Uri directly with no null check and no error listener of its own.
     */
    public void startMoviePlay(@NonNull Uri uri) {
            // Start playing
            mVideoView.setVideoURI(uri);
            mVideoView.start();
    }

    /**
     * The controller is hidden and dropped, so a second call skips that branch. Playback started
     * after this runs without a controller, because the field stays null and the VideoView's
     * controller is detached.
     */
    public void closeMoviePlayView() {
    	if(mMediaController != null) {
    		mMediaController.hide();
    		mMediaController = null;
    	}
    	if(mVideoView != null) {
    		mVideoView.stopPlayback();
    		mVideoView.setMediaController(null);
    	}
    }
}
