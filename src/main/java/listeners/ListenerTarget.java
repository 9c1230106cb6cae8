package listeners;

/**
 * Told when a back callback is turned on or off.
 */
public interface ListenerTarget {
    void onEnabledChanged(boolean enabled);
}
