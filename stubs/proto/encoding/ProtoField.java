// Stand-in for firebase-encoders-proto's annotations and built-in encoders, which the app's copy of its protobuf encoder (proto/encoding) calls under invented names.
package proto.encoding;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field descriptor with its protobuf settings; {@link ProtobufTag} is the runtime instance
 * that carries the tag number.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ProtoField {
}
