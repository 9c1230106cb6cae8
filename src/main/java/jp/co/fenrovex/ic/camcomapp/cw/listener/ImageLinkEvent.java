/*
 * Immutable record of one image-link event, holding an event type, a data type, a progress
 * position and an image id. All four are fixed by the constructor and read back through getters.
 */
package jp.co.fenrovex.ic.camcomapp.cw.listener;

public class ImageLinkEvent {

    private final int eType;
    private final int dType;
    private final int position;
    private final long id;

    public ImageLinkEvent(final int eventType, final int dataType, final int progressPosition, final long imageId) {
        eType = eventType;
        dType = dataType;
        position = progressPosition;
        id = imageId;
    }

    public int getEventType() {
        return eType;
    }

    public int getDataType() {
        return dType;
    }

    public int getProgressPosition() {
        return position;
    }

    public long getId() {
        return id;
    }

}
