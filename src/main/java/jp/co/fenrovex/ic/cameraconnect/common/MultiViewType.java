/*
 * Saved as ordinal; reordering constants changes what stored values mean.
 */
package jp.co.fenrovex.ic.cameraconnect.common;

/**
 * 表示タイプ設定値の列挙体
 */
public enum MultiViewType {
    INFO,
    LARGE,
    MIDDLE,
    SMALL,
}
