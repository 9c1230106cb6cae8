package app.selection;

import jp.co.fenrovex.ic.cameraconnect.common.Marker;

/**
 * Marks which list an ActionSelectView of the image settings shows (5 the section jump, 6 the
 * transcode switch, 7 the card select); the list reads the chosen row back through its dialog.
 */
public final class SelectionCallback implements Marker {
    public final int kind;

    public SelectionCallback(int kind) {
        this.kind = kind;
    }
}
