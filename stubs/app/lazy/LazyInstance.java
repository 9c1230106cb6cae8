// Stand-in for Firebase's common internals (components, executors, event bus, heart beats, installations, messaging data), which need Google Play services and Google's servers.
package app.lazy;

import app.provider.InstanceProvider;

/**
 * Builds its object from the given provider on the first {@link #get()} and returns that same
 * object afterwards; the provider is dropped once used.
 */
public final class LazyInstance implements InstanceProvider {
    private volatile Object instance;
    private InstanceProvider provider;

    public LazyInstance(InstanceProvider provider) {
        this.provider = provider;
    }

    @Override
    public final Object get() {
        Object value = this.instance;
        if (value == null) {
            synchronized (this) {
                value = this.instance;
                if (value == null) {
                    value = this.provider.get();
                    this.instance = value;
                    this.provider = null;
                }
            }
        }
        return value;
    }
}
