// Stand-in for firebase-encoders-proto's annotations and built-in encoders, which the app's copy of its protobuf encoder (proto/encoding) calls under invented names.
package proto.encoding;

/** How an integer field goes out: as a plain varint (DEFAULT), zig-zag (SIGNED) or fixed width. */
public enum IntegerEncoding {
    DEFAULT,
    SIGNED,
    FIXED
}
