package app.scene;

/**
 * 앱 Foreground/Background 상태 구분
 */
public enum AppVisibility {
    /**
     * Only two states; there is no separate value for partly visible or starting.
     */
    BACKGROUND,
    FOREGROUND
}
