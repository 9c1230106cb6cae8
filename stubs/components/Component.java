// Stand-in for Firebase's common internals (components, executors, event bus, heart beats, installations, messaging data), which need Google Play services and Google's servers.
package components;

/** A registered component: factory makes its instance. */
public final class Component {
    public final Provider factory;

    public Component(Provider factory) {
        this.factory = factory;
    }
}
