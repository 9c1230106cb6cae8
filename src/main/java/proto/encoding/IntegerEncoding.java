package proto.encoding;

/** How an integer field goes out: as a plain varint (DEFAULT), zig-zag (SIGNED) or fixed width. */
public enum IntegerEncoding {
    DEFAULT,
    SIGNED,
    FIXED
}
