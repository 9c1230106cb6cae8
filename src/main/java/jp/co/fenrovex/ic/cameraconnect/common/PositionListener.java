/*
 * Single-method callback through which a changed position is reported as an int.
 */
package jp.co.fenrovex.ic.cameraconnect.common;

public interface PositionListener {
    // ポジションの変化を受け取るインターフェース
    void onPositionChanged(int position);
}
