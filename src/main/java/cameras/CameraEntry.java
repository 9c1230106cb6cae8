package cameras;

/** One camera model of the registry: its model name and whether the model's feature is on. */
public final class CameraEntry {
    public final String name;
    public final boolean enabled;

    public CameraEntry(String name, boolean enabled) {
        this.name = name;
        this.enabled = enabled;
    }
}
