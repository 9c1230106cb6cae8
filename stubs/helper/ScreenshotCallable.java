// Stand-in for the Facebook SDK's internals (login, app events, settings, view indexer), which need Facebook's servers: logins cancel, app events stay on the phone, no settings are fetched.
package helper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Base64;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.Callable;

/** Draws a view into a bitmap and gives it as a Base64 JPEG ("" for a view without size). */
public final class ScreenshotCallable implements Callable<String> {
    private final View rootView;

    public ScreenshotCallable(View rootView) {
        this.rootView = rootView;
    }

    @Override
    public String call() {
        if (rootView.getWidth() <= 0 || rootView.getHeight() <= 0) {
            return "";
        }
        Bitmap bitmap = Bitmap.createBitmap(rootView.getWidth(), rootView.getHeight(), Bitmap.Config.RGB_565);
        rootView.draw(new Canvas(bitmap));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 10, out);
        bitmap.recycle();
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
