/*
 * Holds the timing and velocity state of one auto-scroll, and maps a time to progress that rises
 * from 0 to 0.5 over rampDuration after startTime and, after stopTime, goes from 1 - blendFactor
 * up to 1 over elapsedTime ms.
 */
package app.scroll;

public final class ScrollAnimation {
    public float blendFactor;
    public int elapsedTime;
    public int maxDuration;
    public int rampDuration;
    public float velocityX;
    public float velocityY;
    public long startTime;
    public long stopTime;
    public long lastUpdateTime;

    public final float interpolateAt(long t) {
        long start = this.startTime;
        if (t < start) {
            return 0.0f;
        }
        long stop = this.stopTime;
        if (stop < 0 || t < stop) {
            float ratio = AutoScrollListener.clamp((float) (t - start) / (float) this.rampDuration, 0.0f, 1.0f);
            return ratio * 0.5f;
        }
        float ratio = AutoScrollListener.clamp((float) (t - stop) / (float) this.elapsedTime, 0.0f, 1.0f);
        return this.blendFactor * ratio + (1.0f - this.blendFactor);
    }
}
