/*
 * Declares a marker interface with no members to implement.
 */
package jp.co.fenrovex.ic.cameraconnect.capture;

public interface CaptureSetStateListener {

}
