package cameras;

import java.util.ArrayList;

/**
 * The camera models that offer the automatic date and time sync (name as NameUtil.normalize gives
 * it, and whether the sync is on for the model). The only camera that this app meets here is the
 * simulated one of the camera library's stand-in.
 */
public final class CameraRegistry {
    public static final CameraRegistry instance = new CameraRegistry();

    private final ArrayList entries = new ArrayList();

    private CameraRegistry() {
        entries.add(new CameraEntry("Simulated Camera", true));
    }

    /** The entries in registry order. */
    public ArrayList getEntries() {
        return entries;
    }
}
