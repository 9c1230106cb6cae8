/*
 * One instance belongs to one ProtobufStreamEncoder, which resets key, skipDefault and valueSet
 * before handing it to a ValueEncoder; each add then writes one value under that key, and a second
 * add before the next reset throws EncodingException.
 */
package proto.encoding;

import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ValueEncoderContext;

import java.io.IOException;

/** Writes a single value for a field through the owning encoder. */
public final class ValueContext implements ValueEncoderContext {
  public FieldDescriptor key;
  public final ProtobufStreamEncoder encoder;
  public boolean valueSet = false;
  public boolean skipDefault = false;

  public ValueContext(ProtobufStreamEncoder encoder) {
    this.encoder = encoder;
  }

  @Override
  public final ValueEncoderContext add(String stringValue) throws IOException {
    if (valueSet) {
      throw new EncodingException("Cannot encode a second value in the ValueEncoderContext");
    }
    valueSet = true;
    // Strings go through encodeValue, so an empty string writes nothing when skipDefault is set.
    encoder.encodeValue(key, stringValue, skipDefault);
    return this;
  }

  @Override
  public final ValueEncoderContext add(boolean boolValue) throws IOException {
    if (valueSet) {
      throw new EncodingException("Cannot encode a second value in the ValueEncoderContext");
    }
    valueSet = true;
    encoder.encodeIntField(key, boolValue ? 1 : 0, skipDefault);
    return this;
  }

  @Override
  public final ValueEncoderContext add(double doubleValue) throws IOException {
    checkNotUsed();
    encoder.encodeValue(key, doubleValue, skipDefault);
    return this;
  }

  @Override
  public final ValueEncoderContext add(float floatValue) throws IOException {
    checkNotUsed();
    encoder.encodeValue(key, floatValue, skipDefault);
    return this;
  }

  @Override
  public final ValueEncoderContext add(int intValue) throws IOException {
    checkNotUsed();
    // An int goes through encodeIntField, where a negative one takes five bytes, while add(long)
    // uses the Number branch of encodeValue, where -1 takes ten.
    encoder.encodeIntField(key, intValue, skipDefault);
    return this;
  }

  @Override
  public final ValueEncoderContext add(long longValue) throws IOException {
    checkNotUsed();
    encoder.encodeValue(key, longValue, skipDefault);
    return this;
  }

  @Override
  public final ValueEncoderContext add(byte[] bytes) throws IOException {
    checkNotUsed();
    encoder.encodeValue(key, bytes, skipDefault);
    return this;
  }

  /**
   * The flag is set before writing, so a value skipped as a default still counts and a second add
   * throws.
   */
  private void checkNotUsed() {
    if (valueSet) {
      throw new EncodingException("Cannot encode a second value in the ValueEncoderContext");
    }
    valueSet = true;
  }
}
