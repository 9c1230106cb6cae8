/*
 * Shares one BuiltinEncoder, built with argument 2, as a static default for configurators.
 */
package proto.encoding;

import builtin.BuiltinEncoder;
import com.google.firebase.encoders.config.Configurator;

/** Holds a shared default encoder. */
public abstract class ProtobufDefaults implements Configurator {
  public static final BuiltinEncoder DEFAULT_ENCODING = new BuiltinEncoder(2);
}
