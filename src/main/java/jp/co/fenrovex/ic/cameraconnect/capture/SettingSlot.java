/*
 * Enumerates five setting slots: main, sub, and three flash variants.
 */
package jp.co.fenrovex.ic.cameraconnect.capture;

public enum SettingSlot
{
    MAIN,
    SUB,
    FLASH_MAIN,
    FLASH_SUB,
    FLASH_ALL
}
