// Stand-in for Firebase's common internals (components, executors, event bus, heart beats, installations, messaging data), which need Google Play services and Google's servers.
package app.provider;

/**
 * Hands out an object on request (built each time or cached, as the implementation decides).
 */
public interface InstanceProvider {
    Object get();
}
