package jp.co.fenrovex.ic.cameraconnect.capture;

import static org.junit.Assert.assertEquals;

import com.fenrovex.eos.CameraErrorCode;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import transfer.DownloadController;

/**
 * The deferred remote stop (kind 10) picks its reason from the camera's link mode and connection
 * kind; in pull mode the camera is told the result that reason maps to.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionRunnableTest {
    private final DownloadController controller = DownloadController.getInstance();
    private final int savedPhase = controller.phase;

    @After
    public void restore() {
        EOSCore.instance.camera = null;
        controller.phase = savedPhase;
    }

    /** A connected camera in link mode 1 of the given connection kind that records the result it is sent. */
    private static final class PullCamera extends EOSCamera {
        private final int connectionType;
        int result;

        PullCamera(int connectionType) {
            super(null);
            this.connectionType = connectionType;
            connected = true;
        }

        @Override
        public int getCameraMode() {
            return 1;
        }

        @Override
        public int getConnectionType() {
            return connectionType;
        }

        @Override
        public CameraErrorCode notifyTransferCount(int imported, boolean sync) {
            return null;
        }

        @Override
        public CameraErrorCode notifyTransferResult(int result, boolean sync) {
            this.result = result;
            return null;
        }
    }

    private int stopResultFor(int connectionType) {
        PullCamera camera = new PullCamera(connectionType);
        EOSCore.instance.camera = camera;
        // Phase 3 is pull mode.
        controller.phase = 3;
        new ActionRunnable(10, camera).run();
        return camera.result;
    }

    @Test
    public void remoteStopInModeOneDependsOnTheConnectionKind() {
        // Code 95 reaches the camera as result 5, code 80 as result 2.
        assertEquals(5, stopResultFor(1));
        assertEquals(2, stopResultFor(6));
        assertEquals(2, stopResultFor(7));
    }
}
