// Stand-in for Firebase's common internals (components, executors, event bus, heart beats, installations, messaging data), which need Google Play services and Google's servers.
package components;

import core.ComponentContainer;

/** Makes a component's instance, looking up what it depends on in the container. */
public interface Provider {
    Object create(ComponentContainer container);
}
