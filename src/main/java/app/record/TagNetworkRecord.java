package app.record;

import java.util.ArrayList;

/**
 * The in-app notice topic information (TopicInfo.json): the topics that the registered cameras
 * follow and whether the user agreed to marketing notices. InAppNoticeManager builds, saves and
 * registers it. As the target of a topic registration's result (AppCallbackHub), the record also
 * names the notice manager, the topic record that the registration was for and the caller's
 * callback.
 */
public final class TagNetworkRecord {
    public ArrayList topics;
    public boolean agreed;
    /** The InAppNoticeManager that registers the topics (registration result only). */
    public Object manager;
    /** The topic record being registered (registration result only). */
    public Object target;
    /** The callback of the registration's caller, told the result (registration result only). */
    public Object payload;
}
