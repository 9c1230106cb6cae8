/*
 * Lets a caller request that autofocus be turned on or off.
 */
package jp.co.fenrovex.ic.cameraconnect.capture;

interface RequestAFCallback {
    /*
     * AF要求
     */
    void requestAfOn();

    /*
     * AF解除要求
     */
    void requestAfOff();
}
