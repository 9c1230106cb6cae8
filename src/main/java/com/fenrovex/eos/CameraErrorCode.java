package com.fenrovex.eos;

public final class CameraErrorCode {
   /**
    * NO_ERROR carries code 0, the value set by the no-argument constructor.
    */
   public static final CameraErrorCode NO_ERROR = new CameraErrorCode();
   public static final CameraErrorCode ERROR_COMMON_1 = new CameraErrorCode(268435457);
   public static final CameraErrorCode ERROR_COMMON_2 = new CameraErrorCode(268435472);
   public static final CameraErrorCode ERROR_COMMON_3 = new CameraErrorCode(268435473);
   public static final CameraErrorCode ERROR_COMMON_4 = new CameraErrorCode(268435969);
   public static final CameraErrorCode ERROR_COMMON_5 = new CameraErrorCode(268435711);
   public static final CameraErrorCode ERROR_CODE_7 = new CameraErrorCode(7);
   /**
    * Exceptions carry one instance of this class in their error field. The constant list above is
    * not exhaustive.
    */
   public final int code;

   public CameraErrorCode() {
      super();
      this.code = 0;
   }

   public CameraErrorCode(int code) {
      super();
      this.code = code;
   }
}
