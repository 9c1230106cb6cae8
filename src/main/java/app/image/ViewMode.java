package app.image;

/**
 * Image screen modes, each carrying a fixed text label.
 */
public enum ViewMode {
    VIEW_MODE_MULTI("ViewMode:MULTI"),
    VIEW_MODE_SINGLE("ViewMode:SINGLE"),
    VIEW_MODE_GROUP("ViewMode:GROUP"),
    VIEW_MODE_PICKUP("ViewMode:PICKUP"),
    VIEW_MODE_SINGLE_IN_GROUP("ViewMode:SINGLE_IN_GROUP");

    public final String label;

    ViewMode(String label) {
        this.label = label;
    }
}
