/*
 * Declares no methods, so implementing it adds no behavior.
 */
package jp.co.fenrovex.ic.cameraconnect.capture;

public interface CaptureObserver {
}
