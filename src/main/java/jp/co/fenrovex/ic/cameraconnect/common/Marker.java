/*
 * Declares an empty interface; implementing it adds no methods.
 */
package jp.co.fenrovex.ic.cameraconnect.common;

public interface Marker {
}
