package com.fenrovex.eos;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class ImageHeader {

    /* image header (little endian) */
    public final int type;

    /**
     * Reads four little-endian ints from the start of src and keeps only the first, so src must
     * hold at least 16 bytes or a BufferUnderflowException is thrown.
     */
    public ImageHeader(byte[] src) {
        ByteBuffer buffer = ByteBuffer.wrap(src);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        type   = buffer.getInt();
        /* the remaining three header ints are skipped */
                   buffer.getInt();
                   buffer.getInt();
                   buffer.getInt();
    }
}
