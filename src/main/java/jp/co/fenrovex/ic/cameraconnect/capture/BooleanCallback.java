/*
 * Single-method callback that hands a changed boolean value to its implementer.
 */
package jp.co.fenrovex.ic.cameraconnect.capture;

public interface BooleanCallback
{
    void onChanged(boolean value);
}
