// Stand-in for the Facebook SDK's internals (login, app events, settings, view indexer), which need Facebook's servers: logins cancel, app events stay on the phone, no settings are fetched.
package triggers;

import appevents.AppEventRecord;
import ondevice.OnDeviceProcessor;

/** Kind 1: hands one app event of the app id to on-device processing. */
public final class OnDeviceTask implements Runnable {
    public final String appId;
    public final AppEventRecord record;
    public final int kind;

    public OnDeviceTask(String appId, AppEventRecord record, int kind) {
        this.appId = appId;
        this.record = record;
        this.kind = kind;
    }

    @Override
    public void run() {
        OnDeviceProcessor.instance.send(appId, record);
    }
}
