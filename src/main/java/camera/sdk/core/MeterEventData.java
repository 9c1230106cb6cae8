package camera.sdk.core;

/**
 * Payload of the camera's audio meter event: the levels to draw.
 */
public final class MeterEventData {
    public MeterLevels levels;
}
