// Stand-in for firebase-encoders-proto's annotations and built-in encoders, which the app's copy of its protobuf encoder (proto/encoding) calls under invented names.
package builtin;

import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import java.io.IOException;
import java.util.Map;

import proto.encoding.ProtobufStreamEncoder;

/**
 * The two encoders that ProtobufStreamEncoder brings with it. Kind 1 writes a map entry as a
 * message with its key under tag 1 and its value under tag 2; kind 2 is the fallback for a type
 * that has no encoder, and refuses it.
 */
public final class BuiltinEncoder implements ObjectEncoder<Object> {
    public final int kind;

    public BuiltinEncoder(int kind) {
        this.kind = kind;
    }

    @Override
    public void encode(Object value, ObjectEncoderContext context) throws IOException {
        if (kind == 1) {
            Map.Entry entry = (Map.Entry) value;
            context.add(ProtobufStreamEncoder.KEY_DESCRIPTOR, entry.getKey());
            context.add(ProtobufStreamEncoder.VALUE_DESCRIPTOR, entry.getValue());
            return;
        }
        throw new EncodingException("Couldn't find encoder for type " + value.getClass().getCanonicalName());
    }
}
