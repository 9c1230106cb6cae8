/*
 * Single-method callback that passes an androidx Insets value to whatever implements it.
 */
package jp.co.fenrovex.ic.cameraconnect.common;

import androidx.core.graphics.Insets;

public interface ViewInsetsListener {
    // Insets を受け取るインターフェース
    void setViewInsets(Insets viewInsets);
}
