package app.setting.listeners;

/**
 * The screen that shows a CCAppSettingView; the view's rows act on it (CCAppSettingActivity).
 */
public interface AppSettingViewListener {
}
