/*
 * Lists the two autofocus modes: normal autofocus and fixed autofocus.
 */
package jp.co.fenrovex.ic.cameraconnect.capture;

public enum AfMode {
    NORMAL,     // 通常のAF
    FIXED_AF    // 固定AF
}
