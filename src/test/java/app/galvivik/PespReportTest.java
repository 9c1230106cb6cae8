/*
 * Drives the usage report end to end against LocalServer. setUp puts a connected EOSCamera into
 * the EOSCore singleton and empties the report's temporary directory; tearDown stops the server
 * and resets the shared singletons the tests touch. The first test writes a report with
 * ReportWriter after the walk-through consent and scripts the three server answers. It then lets
 * CCTopActivity start the upload and polls mReportEnabled until it drops. The second test runs the
 * writer without going through consent and expects nothing written.
 */
package app.galvivik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.scene.SceneController;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;
import jp.co.fenrovex.ic.cameraconnect.top.CCTopActivity;
import jp.co.fenrovex.ic.cameraconnect.walkThrough.CCWalkThroughActivity;
import jp.co.fenrovex.ic.cameraconnect.walkThrough.CCWalkThroughActivityTest;
import localserver.LocalServer;

/**
 * The usage report (PESP): with the user's consent, connecting a camera writes a report of it on
 * the phone; back on the home screen the reports are wrapped with their checksum and sent to the
 * report server, and a report the server took is deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class PespReportTest {
    /**
     * Reply body the scripted endpoints return: a RETURN_CODE line followed by 0. The version-list
     * reply appends an ID line to it.
     */
    private static final String OK = "RETURN_CODE\n0\n";

    private LocalServer server;
    private final PespReport report = PespReport.INSTANCE;
    private EOSCamera camera;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
        // Read back in the written report as its ID, wrapped in braces.
        EOSCore.instance.initiatorGuid = "12345678-1234-1234-1234-1234567890ab";
        camera = new EOSCamera(null);
        camera.connected = true;
        // Appears in the written file's name as its hex digits, so the report's name ends in
        // _m80000412.xml.
        camera.modelId = 0x80000412;
        camera.cameraName = "Canon EOS Test";
        camera.serialNumber = "123456";
        camera.firmwareVersion = "1.0.0";
        EOSCore.instance.camera = camera;
        // Created and emptied so that listFiles later counts only what this test writes.
        report.mTmpDir.mkdirs();
        for (File f : report.mTmpDir.listFiles()) {
            f.delete();
        }
    }

    @After
    public void tearDown() {
        server.stop();
        EOSCore.instance.camera = null;
        EOSCore.instance.initiatorGuid = null;
        SceneController.instance.sceneId = 1;
    }

    @Test
    public void connectedCameraIsReportedAndTheReportSent() throws Exception {
        AppPreferences.instance.setEulaAgreed(true);
        CCWalkThroughActivityTest.agreeToUsageData(Robolectric.buildActivity(CCWalkThroughActivity.class).setup().get());
        // The app lets go of this camera object (it has no SDK session) while the walk-through
        // runs; it is put back.
        EOSCore.instance.camera = camera;

        // Runs the writer on the test thread, so its file is there as soon as run returns.
        new ReportWriter(report, 1).run();

        File[] written = report.mTmpDir.listFiles();
        assertEquals(1, written.length);
        assertTrue(written[0].getName().endsWith("_m80000412.xml"));
        String xml = new String(Files.readAllBytes(written[0].toPath()), StandardCharsets.UTF_8);
        // The model name drops the leading Canon of cameraName.
        assertTrue(xml, xml.contains("<ModelName>EOS Test</ModelName>\n"));
        assertTrue(xml, xml.contains("<SerialNumber>123456</SerialNumber>\n"));
        assertTrue(xml, xml.contains("<ID>{12345678-1234-1234-1234-1234567890ab}</ID>\n"));

        server.answer("POST", "reports.example/pesp/GetProhVerListSc", 200, "text/plain",
                (OK + "ID\nS1\n").getBytes(StandardCharsets.UTF_8));
        server.answer("POST", "reports.example/pesp/PutLogFileSc", 200, "text/plain", OK.getBytes(StandardCharsets.UTF_8));
        server.answer("POST", "reports.example/pesp/CancelSc", 200, "text/plain", OK.getBytes(StandardCharsets.UTF_8));
        // The camera went away; the home screen sends what is written once it is back.
        EOSCore.instance.camera = null;
        AppPreferences preferences = AppPreferences.instance;
        preferences.setEulaAgreed(true);
        preferences.setAgreementShown(true);
        preferences.setWalkThroughDone(true);
        Robolectric.buildActivity(CCTopActivity.class).setup();
        // The upload runs off the test thread; this waits up to 200 × 25 ms, about five seconds,
        // for it to clear mReportEnabled.
        for (int i = 0; i < 200 && report.mReportEnabled; i++) {
            Thread.sleep(25);
        }
        assertFalse(report.mReportEnabled);

        // Keeps the last PutLogFileSc request the server saw.
        LocalServer.Request put = null;
        for (LocalServer.Request request : server.requests()) {
            if (request.path.endsWith("/PutLogFileSc")) {
                put = request;
            }
        }
        // The body is form-encoded, so it is decoded before the checks.
        String body = URLDecoder.decode(put.bodyText(), "UTF-8");
        assertTrue(body, body.startsWith("PLI=<?xml version=\"1.0\" encoding=\"UTF-8\"?><CanonICP SUM=\""));
        assertTrue(body, body.contains("<SerialNumber>123456</SerialNumber>"));
        assertTrue(body, body.contains("<Encrypted C=\"N\"><Application Name=\"Camera\">"));
        // The report the server accepted is deleted from the phone.
        assertFalse(written[0].exists());
    }

    @Test
    public void noReportWithoutConsent() {
        new ReportWriter(report, 1).run();

        // Without consent the writer leaves the directory empty.
        assertEquals(0, report.mTmpDir.listFiles().length);
    }
}
