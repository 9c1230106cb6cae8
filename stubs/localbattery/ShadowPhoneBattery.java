package localbattery;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Stand-in for the phone's battery state, which Android always holds as a sticky broadcast
 * (ACTION_BATTERY_CHANGED) and Robolectric holds only once a test has sent one: Robolectric's
 * context shadow, where asking for that broadcast before any was sent finds a charged battery
 * (level 100 of 100, discharging). A battery state that a test sent is found as it was sent.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ShadowPhoneBattery extends ShadowContextImpl {
    @Implementation
    @Override
    protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        IntentFilter battery = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        if (filter.hasAction(Intent.ACTION_BATTERY_CHANGED) && super.registerReceiver(null, battery) == null) {
            sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 100)
                    .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        }
        return super.registerReceiver(receiver, filter);
    }
}
