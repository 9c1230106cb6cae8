// Stand-in for firebase-encoders-proto's annotations and built-in encoders, which the app's copy of its protobuf encoder (proto/encoding) calls under invented names.
package proto.encoding;

/** An enum that is written by its own code number rather than by its ordinal. */
public interface CodedValue {
    int getCode();
}
