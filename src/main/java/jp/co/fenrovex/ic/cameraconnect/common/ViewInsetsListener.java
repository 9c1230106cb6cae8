package jp.co.fenrovex.ic.cameraconnect.common;

import insets.ViewInsets;

/**
 * Implementers receive the inset values; nothing is returned to the caller.
 */
public interface ViewInsetsListener {
    // ViewInsets を受け取るインターフェース
    void setViewInsets(ViewInsets viewInsets);
}
