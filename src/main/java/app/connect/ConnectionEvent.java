/*
 * Serializable holder of a camera info value, a code and flags, all in final fields set once by
 * the constructor.
 */
package app.connect;

import java.io.Serializable;

public final class ConnectionEvent implements Serializable {
    public final int code;
    public final CameraInfo type;
    public final int flags;

    public ConnectionEvent(CameraInfo cameraInfo, int code, int flags) {
        this.type = cameraInfo;
        this.code = code;
        this.flags = flags;
    }
}
