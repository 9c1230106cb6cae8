// Stand-in for Firebase's common internals (components, executors, event bus, heart beats, installations, messaging data), which need Google Play services and Google's servers.
package app.function;

/**
 * One step applied to a value; the heart-beat store runs its edits as these on the mutable
 * preferences. The return value is the step's result (the store's edits return null).
 */
public interface UnaryAction {
    Object apply(Object obj);
}
