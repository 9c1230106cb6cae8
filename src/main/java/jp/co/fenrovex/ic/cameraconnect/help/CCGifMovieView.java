/*
 * Shows an animated Movie decoded from a raw resource, scaled to fit the view at no more than 3x
 * and centered. setMovieResource starts a background MovieLoadTask, and its result is installed on
 * the main thread together with a recomputed scale. onDraw picks the frame from elapsed time.
 * While animating, it plays three cycles and then holds the final frame.
 */
package jp.co.fenrovex.ic.cameraconnect.help;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public class CCGifMovieView extends View {
    public Context context;
    public Movie movie = null;
    public int movieResId = 0;
    public int loadedResId = 0;
    public long startTime = 0;
    public float scale = 0;
    public float offsetX = 0;
    public float offsetY = 0;
    public boolean animating = false;
    public boolean animationEnded = false;

    public CCGifMovieView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        this.context = context;

        // Movie frames are rendered through a software layer rather than a hardware one.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Example: a 600x400 view and a 200x100 movie give scaleW 3 and scaleH 4, so scale is 3. The
     * offsets are in movie pixels because onDraw applies them after scaling: offsetX is
     * (200-200)/2 = 0 and offsetY is (133.3-100)/2 ≈ 16.7.
     */
    public final void updateScale() {
        if ((movie == null) || (getWidth() == 0) || (getHeight() == 0)) {
            return;
        }

        float scaleW = (float) getWidth() / (float) movie.width();
        float scaleH = (float) getHeight() / (float) movie.height();
        scale = Math.min(scaleW, scaleH);
        scale = Math.min(scale, 3.0f);

        offsetX = ((float) getWidth() / scale - movie.width()) / 2.0f;
        offsetY = ((float) getHeight() / scale - movie.height()) / 2.0f;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (movie == null) {
            return;
        }

        int duration = movie.duration();
        // A zero duration falls back to one second, so the modulo below never divides by zero.
        if (duration == 0) {
            duration = 1000;
        }

        int currentTime = 0;
        if (animating) {
            long now = SystemClock.uptimeMillis();
            // The clock starts at the first animated frame. Once three full durations have passed,
            // the last frame is held and self-invalidation stops.
            if (startTime == 0) {
                startTime = now;
            }
            if (now - startTime > 3 * duration) {
                animationEnded = true;
            }
            if (!animationEnded) {
                currentTime = (int) ((now - startTime) % duration);
            } else {
                currentTime = duration;
            }
        }

        movie.setTime(currentTime);
        canvas.scale(scale, scale);
        canvas.translate(offsetX, offsetY);
        movie.draw(canvas, 0.0f, 0.0f);

        if (animating && !animationEnded) {
            invalidate();
        }
    }

    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        if ((width <= 0) || (height <= 0)) {
            return;
        }

        updateScale();
        invalidate();
    }

    public void setMovieResource(int movieResId) {
        // A repeated nonzero id is ignored, and id 0 clears the movie. After a load, movieResId is
        // reset to 0 while loadedResId keeps the id. Calling again with that id therefore passes
        // the first check but starts no task.
        if ((movieResId != 0) && (this.movieResId == movieResId)) {
            return;
        }

        this.movieResId = movieResId;
        if (movieResId == 0) {
            movie = null;
            loadedResId = 0;
        } else {
            if (this.movieResId != this.loadedResId) {
                new MovieLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this.movieResId);
            }
        }
    }

    public class MovieLoadTask extends AsyncTask<Integer, Void, Movie> {
        /**
         * The reference is weak, so a pending load does not stop the view from being collected.
         */
        public WeakReference<CCGifMovieView> viewRef = null;
        public int resourceId = 0;

        public MovieLoadTask(CCGifMovieView view) {
            viewRef = new WeakReference<>(view);
        }
        @Override
        public Movie doInBackground(Integer... params) {
            resourceId = params[0];
            CCGifMovieView view = viewRef.get();
            if (view == null) {
                return null;
            }
            // The load is dropped if the requested id changed after the task was queued. An
            // already loaded movie is returned as is.
            if (view.movieResId != resourceId) {
                return null;
            }
            if (view.loadedResId == view.movieResId) {
                return view.movie;
            }

            InputStream stream = view.context.getResources().openRawResource(resourceId);
            BufferedInputStream bufferedStream = new BufferedInputStream(stream, 16 * 1024);
            bufferedStream.mark(16 * 1024);

            try {
                return Movie.decodeStream(bufferedStream);
            } finally {
                try {
                    bufferedStream.close();
                } catch (IOException e) {
                    // Nothing more to release.
                }
            }
        }
        @Override
        public void onPostExecute(Movie result) {
            CCGifMovieView view = viewRef.get();
            if (view == null) {
                return;
            }
            // A result for a superseded id is discarded. A failed decode (null) leaves no movie
            // and clears loadedResId.
            if (view.movieResId != resourceId) {
                return;
            }

            view.movie = result;
            view.movieResId = 0;
            if (result != null) {
                view.loadedResId = resourceId;
                view.updateScale();
                view.invalidate();
            } else {
                view.loadedResId = 0;
            }
        }
    }
}
