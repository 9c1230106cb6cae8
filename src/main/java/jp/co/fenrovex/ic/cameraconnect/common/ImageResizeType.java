/*
 * Stored in preferences by ordinal, so the constant order must not change.
 */
package jp.co.fenrovex.ic.cameraconnect.common;

/**
 * リサイズタイプ設定値の列挙体
 */
public enum ImageResizeType {
    IMAGE_RESIZE_TYPE_ON,
    IMAGE_RESIZE_TYPE_NONE,
    IMAGE_RESIZE_TYPE_SELECT,
}
