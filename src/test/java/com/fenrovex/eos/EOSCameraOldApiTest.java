/*
 * Runs the older screens' API against the simulated camera, connected through the core with
 * connectCamera before each test. A white-balance setting is written through setPropertyData, and
 * its outcome goes to a completion operation that records each EOSError in order. The camera's SDK
 * value is then read back directly. The image test builds the item database for the first storage,
 * waits for it, takes the first item of the first folder and downloads that item's thumbnail to a
 * file.
 */
package com.fenrovex.eos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * The older screens' camera API (EOSItem, EOSProperty, EOSError): settings go through the old
 * commands on the EOSCommandProcessor, and the image list and thumbnails are the camera's item
 * database seen as EOSItems.
 */
@RunWith(RobolectricTestRunner.class)
public class EOSCameraOldApiTest {
    private EOSCamera camera;
    private final List<EOSError> results = new ArrayList<>();
    /**
     * Completions are appended in arrival order, so results.get(1) belongs to the second
     * setPropertyData call of a test.
     */
    private final EOSCamera.EOSCompleteOperation operation = new EOSCamera.EOSCompleteOperation() {
        @Override
        public void handleComplete(EOSError error) {
            results.add(error);
        }
    };

    /**
     * The main looper is idled after connecting so the connection's posted work has run before
     * core.camera is read.
     */
    @Before
    public void setUp() {
        // The older screens connect through the core that the application started, here by the
        // direct PTP/IP connection to the camera's address.
        // The camera's Wi-Fi is on: an earlier session's end took it off the network.
        SimulatedCamera.get().turnWifiOn();
        EOSCore.applySetting(268435461, true);
        assertEquals(EOSError.EOS_ERR_OK,
                EOSCore.instance.connectCamera(SimulatedCamera.IP_ADDRESS, true, null).getErrorID());
        shadowOf(Looper.getMainLooper()).idle();
        camera = EOSCore.instance.camera;
        assertNotNull(camera);
    }

    /**
     * The camera is disconnected and core.camera cleared so the next test's connect starts from no
     * camera.
     */
    @After
    public void tearDown() {
        EOSCore.applySetting(268435461, false);
        camera.disconnect();
        EOSCore.instance.camera = null;
    }

    /**
     * Reads the SDK's current value for the property, asserting a zero SDK result; the cast means
     * it serves only properties held as Integer.
     */
    private static int cameraValue(EOSCamera camera, int propertyId) {
        SDK.ObjectContainer container = new SDK.ObjectContainer();
        assertEquals(0, SDK.EdsGetPropertyData(camera.cameraRef, propertyId, 0, container));
        return (Integer) container.getObject();
    }

    @Test
    public void anOldSettingReachesTheCameraAndItsOutcomeTheOperation() {
        EOSProperty daylight = EOSProperty.newInstanceProperty(EOSProperty.EOS_PropID_WhiteBalance,
                EOSProperty.EOSDataType.EOS_DATA_TYPE_UINT32, EOSProperty.EOS_WhiteBalance_Daylight);
        // A camera that never connected reports the disconnected-camera error at once and never
        // calls the operation, which is why results stays empty.
        EOSError notConnected = new EOSCamera(null).setPropertyData(daylight, true, operation);
        assertEquals(EOSError.EOS_ERR_OPERATED_DISCONNECT_CAMERA, notConnected.getErrorID());
        assertTrue(results.isEmpty());

        // The completion has already been recorded when setPropertyData returns, so results holds
        // one entry without running the looper.
        assertEquals(0, camera.setPropertyData(daylight, true, operation).getErrorID());
        assertEquals(1, results.size());
        assertEquals(0, results.get(0).getErrorID());
        assertEquals(EOSProperty.EOS_WhiteBalance_Daylight, cameraValue(camera, EOSProperty.EOS_PropID_WhiteBalance));

        // A value the camera does not offer is refused, and the setting stays as it was.
        EOSProperty refused = EOSProperty.newInstanceProperty(EOSProperty.EOS_PropID_WhiteBalance,
                EOSProperty.EOSDataType.EOS_DATA_TYPE_UINT32, 0x7777);
        // 0x7777 is not a value the camera offers; the call and its completion both report a
        // non-zero error, and the readback below shows Daylight kept.
        assertNotEquals(0, camera.setPropertyData(refused, true, operation).getErrorID());
        assertNotEquals(0, results.get(1).getErrorID());
        assertEquals(EOSProperty.EOS_WhiteBalance_Daylight, cameraValue(camera, EOSProperty.EOS_PropID_WhiteBalance));
    }

    @Test
    public void theOldImageListShowsTheCardsFoldersWithLastingItemsAndTheirThumbnails() throws InterruptedException {
        List<EOSStorageInfo> storages = camera.getStorageInfoList();
        assertFalse(storages.isEmpty());
        assertEquals(0, camera.initCameraItemDatabase(storages.get(0)).getErrorID());
        // The tree is read on the command queue; its result arrives on the main looper.
        for (int wait = 0; wait < 500 && (camera.getCameraItemDatabase() == null
                || camera.getCameraItemDatabase().fileItems.isEmpty()); wait++) {
            // Idling delivers the database result posted to the main looper, and the sleep gives
            // the command queue's thread time; 500 rounds of 10 ms wait about five seconds at
            // most.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        EOSItemDatabase database = camera.getCameraItemDatabase();
        assertNotNull(database);
        assertEquals(storages.get(0).getStorageId(), database.getTargetStorage().getStorageId());

        List<?> folders = database.getDatabaseInfo(DatabaseInfoType.EOS_DATABASE_INFO_DIRECTORY,
                SortOrder.EOS_ORDER_LOW_TO_HIGH).getInfoList();
        FolderGroup folder = (FolderGroup) folders.get(0);
        EnumSet<GroupFilter> all = EnumSet.of(GroupFilter.EOS_GROUP_FILTER_NONE);
        List<EOSItem> items = database.getItemListFolder(folder.getName(), all);
        assertFalse(items.isEmpty());
        EOSItem item = items.get(0);
        // A second query returns the same EOSItem instance, so download state set on an item is
        // seen by later listings.
        assertSame(item, database.getItemListFolder(folder.getName(), all).get(0));

        assertEquals(0, camera.downloadThumbnail(item, true, operation).getErrorID());
        // The thumbnail's completion is posted to the main looper, so it must be idled before
        // results is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, results.get(0).getErrorID());
        assertEquals(EOSItem.DownloadState.EOS_DOWNLOAD_STATE_DONE, item.getDownloadStateThumbnail());
        assertTrue(new File(item.getThumbnailPath()).exists());
    }
}
