package proto.encoding;

import com.google.firebase.encoders.EncodingException;

import encoders.FieldSpec;
import encoders.ValueOutput;

import java.io.IOException;

/** Writes a single value for a field through the owning encoder. */
public final class ValueContext implements ValueOutput {
  public FieldSpec key;
  public final ProtobufStreamEncoder encoder;
  /**
   * Reset by the encoder before each use, so only one value can be written for a field.
   */
  public boolean valueSet = false;
  public boolean skipDefault = false;

  public ValueContext(ProtobufStreamEncoder encoder) {
    this.encoder = encoder;
  }

  @Override
  public final ValueOutput addString(String stringValue) throws IOException {
    if (valueSet) {
      throw new EncodingException("Cannot encode a second value in the ValueEncoderContext");
    }
    valueSet = true;
    encoder.encodeValue(key, stringValue, skipDefault);
    return this;
  }

  @Override
  public final ValueOutput addBoolean(boolean boolValue) throws IOException {
    if (valueSet) {
      throw new EncodingException("Cannot encode a second value in the ValueEncoderContext");
    }
    valueSet = true;
    // A boolean goes out as varint 1 or 0. With skipDefault set, false writes nothing.
    encoder.encodeIntField(key, boolValue ? 1 : 0, skipDefault);
    return this;
  }
}
