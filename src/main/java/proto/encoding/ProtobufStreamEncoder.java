/*
 * Writes objects as protobuf wire-format bytes into out, choosing an encoding by value type:
 * varints for integers and booleans, fixed little-endian bytes for doubles and floats,
 * length-delimited bytes for strings, byte arrays and nested objects. Other objects are looked up
 * by class in fieldEncoders, then in encoders, then treated as coded values or enums, and finally
 * handed to fallbackEncoder. encodeLengthDelimited swaps out for a byte counter to measure a body
 * before writing it for real, so each write goes through the out field as it stands at that
 * moment. Single values from a ValueEncoder come back through the shared valueContext.
 */
package proto.encoding;

import builtin.BuiltinEncoder;

import com.google.api.client.util.ByteCounterStream;
import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import com.google.firebase.encoders.ValueEncoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * An {@link ObjectEncoderContext} that encodes the data given to it in the Protobuf format into an
 * {@link OutputStream}.
 */
public final class ProtobufStreamEncoder implements ObjectEncoderContext {
  public static final Charset UTF_8 = Charset.forName("UTF-8");
  public OutputStream out;
  public final HashMap encoders;
  public final HashMap fieldEncoders;
  public final ValueContext valueContext;
  public final ObjectEncoder fallbackEncoder;

  public ProtobufStreamEncoder(
      ByteArrayOutputStream out,
      HashMap fieldEncoders,
      HashMap encoders,
      ObjectEncoder fallbackEncoder) {
    this.valueContext = new ValueContext(this);
    this.out = out;
    this.fieldEncoders = fieldEncoders;
    this.encoders = encoders;
    this.fallbackEncoder = fallbackEncoder;
  }

  /**
   * Encoder used for each map entry, written as a nested message under the map's field tag.
   */
  public static final BuiltinEncoder LONG_ENCODER = new BuiltinEncoder(1);

  /**
   * Field named key with tag 1; VALUE_DESCRIPTOR below is named value with tag 2.
   */
  public static final FieldDescriptor KEY_DESCRIPTOR =
      FieldDescriptor.builder("key").withProperty(new ProtobufTag(1)).build();

  public static final FieldDescriptor VALUE_DESCRIPTOR =
      FieldDescriptor.builder("value").withProperty(new ProtobufTag(2)).build();

  /**
   * Throws EncodingException when the field has no ProtoField property; a ProtoField that is not a
   * ProtobufTag fails the cast.
   */
  public static int tagOf(FieldDescriptor field) {
    ProtoField protobuf =
        field.getProperty(ProtoField.class);
    if (protobuf == null) {
      throw new EncodingException("Field has no @Protobuf config");
    }
    return ((ProtobufTag) protobuf).tag;
  }

  @Override
  public final ObjectEncoderContext add(FieldDescriptor field, long value) throws IOException {
    // Zero is skipped before the tag is looked up, so a field with no protobuf config passes
    // without error for 0.
    if (value == 0) {
      return this;
    }
    ProtoField protobuf =
        field.getProperty(ProtoField.class);
    if (protobuf == null) {
      throw new EncodingException("Field has no @Protobuf config");
    }

    // Shifting the tag left three bits leaves wire type 0 (varint): tag 3 with value 1 writes 0x18
    // 0x01.
    writeVarint32(((ProtobufTag) protobuf).tag << 3);
    writeVarint64(value);

    return this;
  }

  @Override
  public final ObjectEncoderContext add(FieldDescriptor field, int value) throws IOException {
    encodeIntField(field, value, true);
    return this;
  }

  public final void encodeIntField(FieldDescriptor field, int value, boolean skipDefault)
      throws IOException {
    // skipDefault drops 0 (and false, passed as 0); collection elements pass false so zeros inside
    // a list are still written.
    if (skipDefault && value == 0) {
      return;
    }
    ProtoField protobuf =
        field.getProperty(ProtoField.class);
    if (protobuf == null) {
      throw new EncodingException("Field has no @Protobuf config");
    }

    writeVarint32(((ProtobufTag) protobuf).tag << 3);

    // A negative int goes out as its unsigned 32-bit pattern, so -1 takes five bytes: 0xFF 0xFF
    // 0xFF 0xFF 0x0F.
    writeVarint32(value);
  }

  @Override
  public final ObjectEncoderContext add(FieldDescriptor field, Object value) throws IOException {
    encodeValue(field, value, true);
    return this;
  }

  @Override
  public final ObjectEncoderContext add(FieldDescriptor field, double value) throws IOException {
    encodeValue(field, value, true);
    return this;
  }

  @Override
  public final ObjectEncoderContext add(FieldDescriptor field, float value) throws IOException {
    encodeValue(field, value, true);
    return this;
  }

  @Override
  public final ObjectEncoderContext add(FieldDescriptor field, boolean value) throws IOException {
    encodeIntField(field, value ? 1 : 0, true);
    return this;
  }

  /** A field given by name alone has no tag, so these end in the missing-config exception. */
  @Override
  public final ObjectEncoderContext add(String name, Object value) throws IOException {
    // Zero, false, null and empty values return before any tag lookup, so these calls throw only
    // for values that would be written.
    return add(FieldDescriptor.of(name), value);
  }

  @Override
  public final ObjectEncoderContext add(String name, double value) throws IOException {
    return add(FieldDescriptor.of(name), value);
  }

  @Override
  public final ObjectEncoderContext add(String name, int value) throws IOException {
    return add(FieldDescriptor.of(name), value);
  }

  @Override
  public final ObjectEncoderContext add(String name, long value) throws IOException {
    return add(FieldDescriptor.of(name), value);
  }

  @Override
  public final ObjectEncoderContext add(String name, boolean value) throws IOException {
    return add(FieldDescriptor.of(name), value);
  }

  /** Writes the fields of value into the current message, with its own encoder or the fallback. */
  @Override
  public final ObjectEncoderContext inline(Object value) throws IOException {
    if (value == null) {
      return this;
    }
    // No tag and no length are written: the value's fields land directly among the current
    // message's fields.
    ObjectEncoder objectEncoder = (ObjectEncoder) fieldEncoders.get(value.getClass());
    (objectEncoder != null ? objectEncoder : fallbackEncoder).encode(value, this);
    return this;
  }

  /** A nested message needs its length first, so protobuf output has no open-ended nesting. */
  @Override
  public final ObjectEncoderContext nested(String name) throws IOException {
    throw new EncodingException("nested() is not implemented for protobuf encoding.");
  }

  @Override
  public final ObjectEncoderContext nested(FieldDescriptor field) throws IOException {
    throw new EncodingException("nested() is not implemented for protobuf encoding.");
  }

  public final void encodeValue(
      FieldDescriptor field, Object value, boolean skipDefault) throws IOException {
    if (value == null) {
      return;
    }

    // The branches are tested in order, with Double and Float ahead of the general Number branch,
    // which would widen them to long.
    if (value instanceof CharSequence) {
      CharSequence charSequenceValue = (CharSequence) value;
      if (skipDefault && charSequenceValue.length() == 0) {
        return;
      }

      writeVarint32(
          (tagOf(field) << 3) | /* wireType */ 2);

      // The length written is the UTF-8 byte count, not the char count: "é" is one char and writes
      // length 2.
      final byte[] encodedBytes = charSequenceValue.toString().getBytes(UTF_8);
      writeVarint32(encodedBytes.length);

      out.write(encodedBytes);
    } else if (value instanceof Collection) {
      // Each element is written under the same tag with skipDefault off, giving an unpacked
      // repeated field that keeps zeros and empty strings.
      for (Object element : (Collection) value) {
        encodeValue(field, element, false);
      }
    } else if (value instanceof Map) {
      for (Map.Entry entry : ((Map<?, ?>) value).entrySet()) {
        // Each entry becomes its own length-delimited message under the map's tag, with defaults
        // kept.
        encodeLengthDelimited(LONG_ENCODER, field, entry, false);
      }
    } else if (value instanceof Double) {
      double doubleValue = (Double) value;
      if (skipDefault && doubleValue == 0) {
        return;
      }
      writeVarint32((tagOf(field) << 3) | /* wireType */ 1);
      // Wire type 1 carries the 8 IEEE bytes low byte first; with tag 2 the key byte is 0x11.
      out.write(
          ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putDouble(doubleValue).array());
    } else if (value instanceof Float) {
      float floatValue = (Float) value;
      if (skipDefault && floatValue == 0) {
        return;
      }
      writeVarint32((tagOf(field) << 3) | /* wireType */ 5);
      out.write(
          ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(floatValue).array());
    } else if (value instanceof Number) {
      Number numberValue = (Number) value;
      // Other Numbers are widened to long and written as varints, so a negative value takes ten
      // bytes.
      long longValue = numberValue.longValue();
      if (skipDefault && longValue == 0) {
        return;
      }
      ProtoField protobuf =
          field.getProperty(ProtoField.class);
      if (protobuf == null) {
        throw new EncodingException("Field has no @Protobuf config");
      }

      writeVarint32(((ProtobufTag) protobuf).tag << 3);

      writeVarint64(longValue);
    } else if (value instanceof Boolean) {
      boolean booleanValue = (Boolean) value;
      encodeIntField(field, booleanValue ? 1 : 0, skipDefault);
    } else if (value instanceof byte[]) {
      byte[] bytesValue = (byte[]) value;
      if (skipDefault && bytesValue.length == 0) {
        return;
      }
      writeVarint32(
          (tagOf(field) << 3) | /* wireType */ 2);

      writeVarint32(bytesValue.length);

      out.write(bytesValue);
    } else {
      ObjectEncoder objectEncoder = (ObjectEncoder) fieldEncoders.get(value.getClass());
      if (objectEncoder != null) {
        encodeLengthDelimited(objectEncoder, field, value, skipDefault);
        return;
      }
      // The ValueEncoder reuses the single valueContext, so its used flag, key and skip flag are
      // reset before each value.
      ValueEncoder enumEncoder = (ValueEncoder) encoders.get(value.getClass());
      if (enumEncoder != null) {
        valueContext.valueSet = false;
        valueContext.key = field;
        valueContext.skipDefault = skipDefault;
        enumEncoder.encode(value, valueContext);
        return;
      }
      // A CodedValue writes its code and an Enum its ordinal, both skipping 0 whatever skipDefault
      // says.
      if (value instanceof CodedValue) {
        encodeIntField(field, ((CodedValue) value).getCode(), true);
        return;
      }
      if (value instanceof Enum) {
        encodeIntField(field, ((Enum) value).ordinal(), true);
        return;
      }
      encodeLengthDelimited(fallbackEncoder, field, value, skipDefault);
    }
  }

  public final void encodeLengthDelimited(
      ObjectEncoder objectEncoder, FieldDescriptor field, Object value, boolean skipDefault)
      throws IOException {
    // The first pass only counts the encoded length; the value is then encoded again for real.
    final ByteCounterStream outStream = new ByteCounterStream(1);
    outStream.count = 0L;
    long length;
    try {
      final OutputStream previousStream = out;
      out = outStream;
      // The finally puts the real stream back even when the encoder throws, so a failure never
      // leaves later writes going to the counter.
      try {
        objectEncoder.encode(value, this);
      } finally {
        // restore the OutputStream.
        out = previousStream;
      }
      length = outStream.count;
    } catch (Throwable throwable) {
      try {
        outStream.close();
      } catch (Throwable throwable2) {
        throwable.addSuppressed(throwable2);
      }
      throw throwable;
    }
    outStream.close();
    // A body that measures zero bytes is left out entirely when skipDefault is set, tag included.
    if (skipDefault && length == 0) {
      return;
    }
    writeVarint32(
        (tagOf(field) << 3) | /* wireType */ 2);
    writeVarint64(length);
    // The encoder runs twice per nesting level and must write the same bytes both times; a value
    // three levels deep is encoded eight times.
    objectEncoder.encode(value, this);
  }

  public final void writeVarint32(int value) throws IOException {
    while (true) {
      // Seven bits go out per byte, low bits first, with 0x80 marking that more follow: 300 writes
      // 0xAC then 0x02.
      if ((value & ~0x7F) == 0) {
        out.write(value);
        return;
      } else {
        out.write((value & 0x7F) | 0x80);
        value >>>= 7;
      }
    }
  }

  public final void writeVarint64(long value) throws IOException {
    while (true) {
      // Same scheme for long; OutputStream.write keeps only the low eight bits of the int it gets.
      if ((value & ~0x7FL) == 0) {
        out.write((int) value);
        return;
      } else {
        out.write(((int) value & 0x7F) | 0x80);
        value >>>= 7;
      }
    }
  }
}
