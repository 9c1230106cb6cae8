/*
 * Declares three launch modes, NORMAL, FORCE_RESET and INTRODUCTION, with no fields or behavior.
 */
package app.gpslog;

public enum LaunchMode {
    NORMAL,
    FORCE_RESET,
    INTRODUCTION,
}
