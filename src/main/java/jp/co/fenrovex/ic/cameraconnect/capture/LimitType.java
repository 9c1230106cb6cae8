/*
 * Two constants, NORMAL and LIMITED, with ordinals 0 and 1.
 */
package jp.co.fenrovex.ic.cameraconnect.capture;

public enum LimitType {
    NORMAL,
    LIMITED
}
