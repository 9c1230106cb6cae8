/*
 * Names the two launch modes of the top screen, NORMAL and LAUNCH_PUSH.
 */
package jp.co.fenrovex.ic.cameraconnect.top;

public enum TopLaunchMode {
    NORMAL,
    LAUNCH_PUSH
}
