/*
 * Single-method callback, with no arguments or result, called to make a receiver refresh.
 */
package jp.co.fenrovex.ic.cameraconnect.common;

public interface RefreshListener {
    // 更新を促すインターフェース

    void refresh();
}
