/*
 * Each CameraErrorCode pairs an error type with a numeric code, and shared constants name the
 * common results. Neither equals nor hashCode is overridden, so identity decides comparison. Two
 * objects built from the same code, such as a new CameraErrorCode(268435457) and ERROR_COMMON_1,
 * are not equal, while aliases that reuse an instance compare equal.
 */
package com.fenrovex.eos;

public final class CameraErrorCode {
   /**
    * Code 0 and type 0; the no-argument constructor builds exactly this pair.
    */
   public static final CameraErrorCode NO_ERROR = new CameraErrorCode();
   public static final CameraErrorCode ERROR_COMMON_1 = new CameraErrorCode(268435457);
   public static final CameraErrorCode ERROR_COMMON_2 = new CameraErrorCode(268435472);
   public static final CameraErrorCode ERROR_COMMON_3 = new CameraErrorCode(268435473);
   public static final CameraErrorCode ERROR_COMMON_4 = new CameraErrorCode(268435969);
   public static final CameraErrorCode ERROR_COMMON_5 = new CameraErrorCode(268435711);
   public static final CameraErrorCode ERROR_CODE_7 = new CameraErrorCode(7);
   /**
    * Other names of the same results. Each refers to one of the instances above, so callers may
    * compare with == whichever name they use.
    */
   public static final CameraErrorCode SUCCESS = NO_ERROR;
   public static final CameraErrorCode ERROR_NONE = NO_ERROR;
   public static final CameraErrorCode INVALID_PARAMETER = ERROR_COMMON_1;
   public static final CameraErrorCode INVALID_ARGUMENT = ERROR_COMMON_1;
   public static final CameraErrorCode ERROR_INVALID_ARGUMENT = ERROR_COMMON_1;
   public static final CameraErrorCode INVALID_STATE = ERROR_COMMON_3;
   public static final CameraErrorCode NOT_CONNECTED = ERROR_COMMON_4;
   public static final CameraErrorCode ERROR_CAMERA_UNAVAILABLE = ERROR_COMMON_4;
   public static final CameraErrorCode UNEXPECTED_ERROR = ERROR_COMMON_5;
   public static final CameraErrorCode ERROR_GENERIC = ERROR_COMMON_5;
   /**
    * A separate instance, so only ERROR_INTERNAL compares equal to it with ==.
    */
   public static final CameraErrorCode INTERNAL_ERROR = new CameraErrorCode(EOSError.EOS_ERR_INTERBAL_ERROR);
   public static final CameraErrorCode ERROR_INTERNAL = INTERNAL_ERROR;
   public static final CameraErrorCode BUSY = new CameraErrorCode(EOSError.EOS_ERR_DEVICE_BUSY);
   public static final CameraErrorCode ERROR_BUSY = BUSY;
   public static final CameraErrorCode PROPERTY_UNAVAILABLE = new CameraErrorCode(EOSError.EOS_ERR_PROPERTIES_UNAVAILABLE);
   public final int code;
   /**
    * The EOSError.ErrorType ordinal the code belongs to; 0 (SDK) unless a constructor is given one.
    */
   public final int type;

   public CameraErrorCode() {
      super();
      this.code = 0;
      this.type = 0;
   }

   public CameraErrorCode(int code) {
      super();
      this.code = code;
      this.type = 0;
   }

   /**
    * Only this constructor sets a type other than 0.
    */
   public CameraErrorCode(int type, int code) {
      super();
      this.code = code;
      this.type = type;
   }

   /**
    * Returns the code alone; the type plays no part in the result.
    */
   public int getErrorID() {
      return code;
   }

   @Override
   public String toString() {
      // Prints the type in decimal and the code in hex, e.g. ERROR_COMMON_1 gives
      // "CameraErrorCode(0, 0x10000001)".
      return "CameraErrorCode(" + type + ", 0x" + Integer.toHexString(code) + ")";
   }
}
