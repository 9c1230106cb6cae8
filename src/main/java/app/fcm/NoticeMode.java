/*
 * Two notice modes, NORMAL and PUSH, carrying no behavior.
 */
package app.fcm;

public enum NoticeMode {
    NORMAL,
    PUSH
}
