// Stand-in for Firebase's common internals (components, executors, event bus, heart beats, installations, messaging data), which need Google Play services and Google's servers.
package inject;

/** Makes the object it stands for. */
public interface ObjectFactory {
    Object get();
}
