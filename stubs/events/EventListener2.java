// Stand-in for Firebase's common internals (components, executors, event bus, heart beats, installations, messaging data), which need Google Play services and Google's servers.
package events;

/** Told of each event of the type it subscribed to. */
public interface EventListener2 {
    void onEventReceived(Object event);
}
