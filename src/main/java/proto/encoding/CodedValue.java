package proto.encoding;

/** An enum that is written by its own code number rather than by its ordinal. */
public interface CodedValue {
    int getCode();
}
