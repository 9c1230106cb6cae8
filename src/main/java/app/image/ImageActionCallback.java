package app.image;

import com.fenrovex.eos.CameraItem;

/**
 * Receives a tap on an item of the image grid: the action code of the tapped area and the item.
 */
public interface ImageActionCallback {
    void handleAction(int action, CameraItem cameraItem);
}
