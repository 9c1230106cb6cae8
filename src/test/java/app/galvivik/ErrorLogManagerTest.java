/*
 * setUp starts LocalServer, agrees to the EULA and to usage data through the walk-through, sets
 * the scene, clears the camera and empties both log directories of the shared manager. Each test
 * stores log files, scripts the server's answers for the presigned URL and the upload, and starts
 * the upload from the home screen or through startUpload. It then polls the busy flag and checks
 * the requests and which files are left. tearDown stops the server and puts the scene back.
 */
package app.galvivik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.scene.SceneController;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;
import jp.co.fenrovex.ic.cameraconnect.top.CCTopActivity;
import jp.co.fenrovex.ic.cameraconnect.walkThrough.CCWalkThroughActivity;
import jp.co.fenrovex.ic.cameraconnect.walkThrough.CCWalkThroughActivityTest;
import localserver.LocalServer;

/**
 * The camera's error logs stored on the phone go to the log server when the home screen comes up,
 * once the user agreed and while no camera is connected: a presigned URL is asked for each file,
 * the file is sent there, and only a file the server took is deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class ErrorLogManagerTest {
    /**
     * The content of every stored log; each upload body must equal it.
     */
    private static final byte[] LOG = "camera error log".getBytes(StandardCharsets.UTF_8);

    private LocalServer server;
    /**
     * The one shared manager, so files left by one test would reach the next; setUp deletes them.
     */
    private final ErrorLogManager manager = ErrorLogManager.instance;

    @Before
    public void setUp() throws IOException {
        server = LocalServer.start();
        AppPreferences.instance.setEulaAgreed(true);
        CCWalkThroughActivityTest.agreeToUsageData(Robolectric.buildActivity(CCWalkThroughActivity.class).setup().get());
        // Set to 2 for each test and put back to 1 in tearDown.
        SceneController.instance.sceneId = 2;
        // No camera, so the upload is not held back.
        EOSCore.instance.camera = null;
        // mkdirs comes first because listFiles gives null for a missing directory.
        manager.errorLogDir.mkdirs();
        manager.ciaoDir.mkdirs();
        for (File dir : new File[] {manager.errorLogDir, manager.ciaoDir}) {
            for (File f : dir.listFiles()) {
                f.delete();
            }
        }
    }

    @After
    public void tearDown() {
        server.stop();
        SceneController.instance.sceneId = 1;
    }

    private static File store(File dir, String name) throws IOException {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(LOG);
        }
        return file;
    }

    private void uploadAndWait() throws InterruptedException {
        manager.startUpload();
        waitForUpload();
    }

    private void waitForUpload() throws InterruptedException {
        // The upload's network steps begin on the main thread, so it runs while the test waits.
        for (int i = 0; i < 200 && manager.busy; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse("upload still running", manager.busy);
    }

    /** The requests of the upload (the home screen asks the notice server as well). */
    private List<LocalServer.Request> requests(String method) {
        List<LocalServer.Request> found = new ArrayList<>();
        for (LocalServer.Request request : server.requests()) {
            // Leaves out the home screen's notice requests, which start with this path.
            if (request.method.equals(method) && !request.path.startsWith("/messages.example/")) {
                found.add(request);
            }
        }
        return found;
    }

    @Test
    public void storedLogIsSentToItsPresignedUrlAndDeleted() throws Exception {
        // Five underscore-separated parts; the expected query takes the second to fifth parts in
        // order as model_id, serial_no, firm_ver and error_no.
        File log = store(manager.errorLogDir, "20240101120000_80000412_123456_1.0.0_000.bin");
        // The URL in this answer points back at the local server, so the upload lands on the PUT
        // answered below.
        server.answerJson("GET", "logs.service.example/clr.presigned.url", "{\"url\":\"https://upload.example/put/log1\"}");
        server.answer("PUT", "upload.example/put/log1", 200, "text/plain", new byte[0]);
        AppPreferences preferences = AppPreferences.instance;
        preferences.setEulaAgreed(true);
        preferences.setAgreementShown(true);
        preferences.setWalkThroughDone(true);

        // The home screen sends the stored logs when it comes up.
        Robolectric.buildActivity(CCTopActivity.class).setup();
        waitForUpload();

        List<LocalServer.Request> asked = requests("GET");
        assertEquals(1, asked.size());
        String query = asked.get(0).query;
        // Only the prefix is checked; the base64 value at the end is not.
        assertTrue(query, query.startsWith("model_id=80000412&serial_no=123456&firm_ver=1.0.0&error_no=000&base64_code="));
        List<LocalServer.Request> sent = requests("PUT");
        assertEquals(1, sent.size());
        // The server records the host of the upload URL as the first path segment.
        assertEquals("/upload.example/put/log1", sent.get(0).path);
        assertEquals("camera error log", sent.get(0).bodyText());
        assertNotNull(sent.get(0).headers.get("X-amz-meta-hash-value"));
        // A 200 from the upload deletes the file.
        assertFalse(log.exists());
    }

    @Test
    public void logTheServerRefusedStaysForTheNextTime() throws Exception {
        // A file in the other directory has four parts and asks for its own presigned path.
        File log = store(manager.ciaoDir, "20240101120000_80000412_123456_1.0.0.bin");
        server.answerJson("GET", "logs.service.example/ciao.presigned.url", "{\"url\":\"https://upload.example/put/log2\"}");
        // A 500 from the upload must leave the file for a later try.
        server.answer("PUT", "upload.example/put/log2", 500, "text/plain", new byte[0]);

        uploadAndWait();

        assertEquals(1, requests("PUT").size());
        assertTrue(log.exists());
    }

    @Test
    public void nothingIsSentWhileACameraIsConnected() throws Exception {
        File log = store(manager.errorLogDir, "20240101120000_80000412_123456_1.0.0_000.bin");
        EOSCamera camera = new EOSCamera(null);
        camera.connected = true;
        EOSCore.instance.camera = camera;
        try {
            manager.startUpload();
            // With a connected camera, startUpload starts nothing, so busy is already false.
            assertFalse(manager.busy);
        } finally {
            // In finally, so a failed check does not leave a camera that blocks the later tests.
            EOSCore.instance.camera = null;
        }
        assertTrue(server.requests().isEmpty());
        assertTrue(log.exists());
    }

    @Test
    public void aFileNamedOtherwiseIsNotSent() throws Exception {
        // An error log needs five name parts (with the error number); this one has four.
        File log = store(manager.errorLogDir, "20240101120000_80000412_123456_1.0.0.bin");

        // Not even a presigned URL is asked for, since the server gets no request at all.
        uploadAndWait();

        assertTrue(server.requests().isEmpty());
        assertTrue(log.exists());
    }

    @Test
    public void onlyTheTenNewestLogsAreKept() throws Exception {
        // Twelve files, whose first parts end in 10 to 21.
        for (int i = 10; i < 22; i++) {
            store(manager.errorLogDir, "202401011200" + i + "_80000412_123456_1.0.0_000.bin");
        }

        // The server knows no URL for them, so all that stay are kept.
        uploadAndWait();

        // The two files ending in 10 and 11 are gone, and the ten left begin with the one ending
        // in 12.
        List<File> left = manager.getLogFiles(false);
        assertEquals(10, left.size());
        assertEquals("20240101120012_80000412_123456_1.0.0_000.bin", left.get(0).getName());
    }
}
