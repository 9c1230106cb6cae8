package app.setting.listeners;

/**
 * How the settings screen opens: its menu, or straight at the list of registered cameras.
 */
public enum SettingScreen {
    NORMAL,
    CAMERA_LIST
}
