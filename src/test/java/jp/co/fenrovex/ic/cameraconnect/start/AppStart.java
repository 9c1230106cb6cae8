/*
 * Runs the app's launch path under Robolectric and reports what ends up on screen. main keeps
 * LocalServer up while JUnitCore runs start, prints each failure, and exits with 0 on success or 1
 * otherwise. start follows the launch intent through up to five activities started in a row. It
 * then prints the visible view tree of the last activity and draws its decor view into a PNG.
 */
package jp.co.fenrovex.ic.cameraconnect.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import localkeystore.AndroidKeyStoreStandIn;
import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app in Robolectric the way the launcher does. Robolectric creates the manifest's
 * Application; this starts the manifest's MAIN/LAUNCHER activity, runs it to resumed (following the
 * screens that it opens at once), prints what the screen shows and saves a PNG of the window under target/.
 * Run with {@code mvn -q test-compile exec:exec@start}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    public static void main(String[] args) throws Exception {
        // The app's server calls go to this machine's stand-in server, not to the hosts the code names.
        LocalServer server = LocalServer.start();
        // Running the class through JUnitCore lets RobolectricTestRunner build the Android
        // environment that start needs.
        Result result = new JUnitCore().run(AppStart.class);
        server.stop();
        for (Failure failure : result.getFailures()) {
            System.err.println("The app did not start: " + failure.getMessage());
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // Installed before the first activity is built, so everything the activities do runs after
        // it.
        AndroidKeyStoreStandIn.install();
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (intent == null) {
            throw new IllegalStateException("the manifest names no MAIN/LAUNCHER activity");
        }
        Activity activity = null;
        // Each hop builds the activity that the intent names, idles the looper, and takes the next
        // activity it started. The loop ends when none was started or after five hops, so
        // activities that keep starting one another cannot loop forever. activity holds the last
        // one built.
        for (int hop = 0; intent != null && hop < 5; hop++) {
            String name = intent.getComponent().getClassName();
            Class<? extends Activity> type;
            try {
                // asSubclass throws ClassCastException when the named class is not an Activity.
                type = Class.forName(name).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("the activity " + name + " is not in the build", e);
            }
            activity = Robolectric.buildActivity(type, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("Activity: " + name + (activity.isFinishing() ? " (finishing)" : ""));
            // Returns null when nothing else was started, which ends the loop.
            intent = shadowOf(activity).getNextStartedActivity();
        }
        View root = activity.getWindow().getDecorView();
        print(root, 0);
        // A view that was never laid out has size 0, and createBitmap refuses a zero width or
        // height, so each side is at least 1.
        int width = Math.max(root.getWidth(), 1);
        int height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        // Creates target/ if it is missing, so the stream can open the file.
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + png.getPath() + " (" + width + "x" + height + ")");
    }

    private static void print(View view, int depth) {
        // Views that are not VISIBLE are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Indents two spaces per level of depth.
        StringBuilder line = new StringBuilder("  ".repeat(depth)).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                line.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), depth + 1);
            }
        }
    }
}
