package app.core.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.image.TaskHolder;
import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.gps.CCGpsLogActivity;

/**
 * A screen's message request through the message queue: the GPS log screen asks for location
 * that was refused before, the queue shows the permission alert as a dialog, and its settings
 * button opens the app's system settings.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionAlertHandlerTest {

    @Before
    @After
    public void emptyQueue() {
        TaskHolder.getInstance().cancelAll();
    }

    @Test
    public void refusedLocationAlertOpensTheAppSettings() {
        Application application = RuntimeEnvironment.getApplication();
        // Location was asked for once and refused.
        application.getSharedPreferences("PERMISSION_REQUESTED", Context.MODE_PRIVATE)
                .edit().putBoolean("3", true).commit();
        // The phone's battery state, which the system keeps as a sticky broadcast.
        application.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_STATUS, 3));
        CCGpsLogActivity activity = Robolectric.buildActivity(CCGpsLogActivity.class).setup().get();

        activity.mGpsLogBtn.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(MessageId.MSG_ID_MESSAGE_GPS_CERTIFICATION, TaskHolder.currentMessageId());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(application.getString(R.string.str_common_permission_location_permission),
                ((TextView) dialog.findViewById(R.id.message_text)).getText().toString());

        dialog.findViewById(R.id.message_positive_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent settings = shadowOf(application).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(MessageId.MSG_ID_INVALID_VALUE, TaskHolder.currentMessageId());
    }
}
