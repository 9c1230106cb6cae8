// Stand-in for Firebase's common internals (components, executors, event bus, heart beats, installations, messaging data), which need Google Play services and Google's servers.
package core;

/** Gives the instance registered under a key: a type, or a type with a qualifier. */
public interface ComponentContainer {
    Object get(Object key);
}
