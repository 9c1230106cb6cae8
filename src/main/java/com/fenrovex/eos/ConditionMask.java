package com.fenrovex.eos;

/**
 * The audio meter of a live-view frame, from the five values the SDK gives: level and peak of the
 * first channel (mask, second), level and peak of the second channel (first, value), and the
 * meter scale (third; 1 is the scale with 0 dB at the top).
 */
public final class ConditionMask {
    public final int mask;
    public final int second;
    public final int first;
    public final int value;
    public final int third;

    public ConditionMask(int mask, int second, int first, int value, int third) {
        this.mask = mask;
        this.second = second;
        this.first = first;
        this.value = value;
        this.third = third;
    }
}
