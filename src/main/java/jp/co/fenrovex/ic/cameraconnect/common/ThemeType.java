/*
 * Saved as ordinal; LIGHT is both default and fallback value.
 */
package jp.co.fenrovex.ic.cameraconnect.common;

/**
 * テーマタイプ設定値の列挙体
 */
public enum ThemeType {
    LIGHT,
    DARK,
}
