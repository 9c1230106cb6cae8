// Stand-in for the Facebook SDK's internals (login, app events, settings, view indexer), which need Facebook's servers: logins cancel, app events stay on the phone, no settings are fetched.
package ondevice;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import appevents.AppEventRecord;

/**
 * Hands app events to the on-device processing service of the Facebook app, which is not
 * installed here (isAvailable is false). set names the automatically logged events it takes.
 */
public final class OnDeviceProcessor {
    public static final OnDeviceProcessor instance = new OnDeviceProcessor();
    public static final Set<String> set = new HashSet<>();
    public final ArrayList<AppEventRecord> sent = new ArrayList<>();

    private OnDeviceProcessor() {
    }

    public static boolean isAvailable() {
        return false;
    }

    public synchronized void send(String appId, AppEventRecord record) {
        sent.add(record);
    }
}
