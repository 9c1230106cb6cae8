package app.analytics;

import android.os.Looper;

import app.handler.MainHandler;
import app.listeners.ScheduleTask;
import app.push.PushPayload;

public final class ServiceDelegate extends BaseService {
    public boolean enabled = true;
    public final PushPayload ticker = new PushPayload(18, this);
    public final ImageFormat listener = new ImageFormat(this);
    public final ScheduleTask scheduler = new ScheduleTask(11, this);
    public MainHandler handler;

    public ServiceDelegate(AppContext appContext) {
        super(appContext);
    }

    @Override
    public final boolean initializesSelf() {
        return false;
    }

    /**
     * Calls reset() every time, but creates the main-looper handler only once and then reuses it.
     */
    public final void ensureHandler() {
        reset();
        if (this.handler == null) {
            this.handler = new MainHandler(Looper.getMainLooper(), 1);
        }
    }
}
