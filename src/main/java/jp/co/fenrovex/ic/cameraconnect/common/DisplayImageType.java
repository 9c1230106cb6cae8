/*
 * Kinds of image a view can be showing, NONE meaning no image.
 */
package jp.co.fenrovex.ic.cameraconnect.common;

/**
 * DisplayImageTypeクラス
 */
public enum DisplayImageType {
    PREVIEW,
    THUMBNAIL,
    INVALID,
    NONE
}
