/*
 * Declares an empty marker interface with no methods.
 */
package jp.co.fenrovex.ic.cameraconnect.capture;

public interface CaptureCallback {
}
