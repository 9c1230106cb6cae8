package camera.sdk.core;

/**
 * Audio levels of the two meter channels in dB, from -40 (silent) to 0 (full scale): the current
 * level and the held peak of each channel.
 */
public final class MeterLevels {
    public int leftLevel;
    public int rightLevel;
    public int leftPeak;
    public int rightPeak;
}
