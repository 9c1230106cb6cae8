/*
 * Carries a protobuf field number as a ProtoField value; ProtobufStreamEncoder reads it back
 * through FieldDescriptor.getProperty and uses tag for each key.
 */
package proto.encoding;

/** Runtime instance of the {@link ProtoField} annotation. */
public final class ProtobufTag implements ProtoField {
  public final int tag;

  public ProtobufTag(int tag) {
    this.tag = tag;
  }

  @Override
  public final Class annotationType() {
    return ProtoField.class;
  }

  @Override
  public final boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ProtobufTag) {
      ProtobufTag that = (ProtobufTag) o;
      return this.tag == that.tag
          && IntegerEncoding.DEFAULT.equals(IntegerEncoding.DEFAULT);
    }
    return false;
  }

  @Override
  public final int hashCode() {
    // The encoding part of the hash is the same for every instance, so the hash varies only with
    // tag.
    return (tag ^ 0xde0d66) + (IntegerEncoding.DEFAULT.hashCode() ^ 0x79ad669e);
  }

  @Override
  public final String toString() {
    return "@com.google.firebase.encoders.proto.Protobuf("
        + "tag=" + tag
        + ", intEncoding=" + IntegerEncoding.DEFAULT
        + ")";
  }
}
