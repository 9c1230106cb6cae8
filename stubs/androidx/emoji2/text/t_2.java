// Stand-in for the emoji2 library's font loading, which fetches the emoji font from a font provider that this host lacks: the load reports a failure.
package androidx.emoji2.text;

import android.content.pm.ProviderInfo;

import java.util.concurrent.Executor;

/**
 * Loads the emoji font from a font provider (provider) on executor f; d is the lock that guards
 * f. Fetching fonts from a provider is not possible here, so the load reports a failure.
 */
public final class t_2 implements j_2 {
    public final Object d = new Object();
    public Executor f;
    public final ProviderInfo provider;

    public t_2(ProviderInfo provider) {
        this.provider = provider;
    }

    @Override
    public void a(final l callback) {
        final Executor executor;
        synchronized (d) {
            executor = f;
        }
        Runnable load = new Runnable() {
            @Override
            public void run() {
                callback.onFailed(new RuntimeException("Can't load the emoji font from " + provider.authority));
            }
        };
        if (executor != null) {
            executor.execute(load);
        } else {
            load.run();
        }
    }
}
