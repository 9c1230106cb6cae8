package com.fenrovex.eos;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The live view output state (property 1280) as the camera reports it: the output device bits,
 * bit 0, and the request counter that the live view thread follows.
 */
public final class BitFlagsDecoder
{
    public final int flags;
    public final int outputDevice;
    public final int status;
    public final boolean running;
    public final AtomicInteger requestState;

    /**
     * value must be an Integer. outputDevice keeps only the first set bit, checked in the order
     * 0x2, 0x4, 0x8. For example, flags 0xC gives 0x4, and none of them set gives 0.
     */
    public BitFlagsDecoder(Object value)
    {
        this.flags = (Integer) value;
        int m = 0;
        if ((this.flags & 0x2) == 0x2) m = 0x2;
        else if ((this.flags & 0x4) == 0x4) m = 0x4;
        else if ((this.flags & 0x8) == 0x8) m = 0x8;
        this.outputDevice = m;
        this.status = ((this.flags & 0x1) == 0x1) ? 1 : 0;
        this.running = (this.flags != 0);
        this.requestState = new AtomicInteger(0);
    }

    // The old API's names for the live view state (EOSData.EOSLiveViewState).
    public int getDeviceValue() {
        return flags;
    }

    public int getLiveViewMode() {
        return outputDevice;
    }

    public boolean getIsLiveView() {
        return running;
    }

    public int getRemoteState() {
        return requestState.get();
    }

    /**
     * 1 while the camera's own screen shows live view (bit 0).
     */
    public int getCameraState() {
        return status;
    }
}
