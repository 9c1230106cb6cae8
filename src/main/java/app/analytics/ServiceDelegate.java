/*
 * An AppContext-bound BaseService that reports initializesSelf as false, holds two PushPayload
 * objects with selectors 18 and 11 and an ImageFormat all built around this instance, and lazily
 * makes a main-looper Handler.
 */
package app.analytics;

import android.os.Looper;

import android.os.Handler;

import payload.PushPayload;

public final class ServiceDelegate extends BaseService {
    public boolean enabled = true;
    public final PushPayload ticker = new PushPayload(18, this);
    public final ImageFormat listener = new ImageFormat(this);
    public final PushPayload scheduler = new PushPayload(11, this);
    public Handler handler;

    public ServiceDelegate(AppContext appContext) {
        super(appContext);
    }

    @Override
    public final boolean initializesSelf() {
        return false;
    }

    /**
     * reset runs on every call, while the Handler is made only on the first, so later calls reuse
     * it.
     */
    public final void ensureHandler() {
        reset();
        if (this.handler == null) {
            this.handler = new Handler(Looper.getMainLooper());
        }
    }
}
