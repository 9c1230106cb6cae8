/*
 * Holds the name of the app's own C2D_MESSAGE permission as a constant.
 */
package jp.co.fenrovex.ic.cameraconnect;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "jp.co.fenrovex.ic.cameraconnect.permission.C2D_MESSAGE";
    }
}
