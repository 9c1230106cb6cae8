/*
 * Empty interface; HomeTabsLayout keeps an instance through setSelectCallback.
 */
package jp.co.fenrovex.ic.cameraconnect.top;

public interface TopSelectCallback {}
