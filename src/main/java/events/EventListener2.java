package events;

/** Told of each event of the type it subscribed to. */
public interface EventListener2 {
    void onEventReceived(Object event);
}
