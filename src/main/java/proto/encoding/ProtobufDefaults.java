package proto.encoding;

import builtin.BuiltinEncoder;
import config.EncoderSetup;

/** Holds a shared default encoder. */
public abstract class ProtobufDefaults implements EncoderSetup {
  /**
   * One shared instance, built once when the class loads.
   */
  public static final BuiltinEncoder DEFAULT_ENCODING = new BuiltinEncoder(2);
}
