/*
 * Holds the error IDs and component IDs that ALIPLError stores, plus the masks that pack both into
 * one int. Error IDs are shorts kept in the low 16 bits, and component IDs are bytes kept in bits
 * 16 to 23.
 */
package com.fenrovex.ALIPL;

final class ALIPLEnum {
    static final short OK                         = (short)0;
    static final short UNIMPLEMENTED              = (short)1;
    static final short INTERNAL_ERROR             = (short)2;
    static final short MEM_ALLOC_FAILED           = (short)3;
    static final short MEM_FREE_FAILED            = (short)4;
    static final short OPERATION_CANCELLED        = (short)5;
    static final short INCOMPATIBLE_VERSION       = (short)6;
    static final short NOT_SUPPORTED              = (short)7;
    static final short UNEXPECTED_EXCEPTION       = (short)8;
    static final short PROTECTION_VIOLATION       = (short)9;
    static final short MISSING_SUBCOMPONENT       = (short)10;
    static final short SELECTION_UNAVAILABLE      = (short)11;
    /**
     * The IDs are not contiguous: 97 to 100 and 33 to 34 follow the 0 to 11 run.
     */
    static final short INVALID_FN_CALL            = (short)97;
    static final short WAIT_TIMEOUT_ERROR         = (short)98;
    static final short INSUFFICIENT_BUFFER        = (short)99;
    static final short EVENT_CALLBACK_EXIST       = (short)100;
    static final short INVALID_PARAMETER          = (short)33;
    static final short INVALID_HANDLE             = (short)34;
    /**
     * IsError treats NONE and ALIPL as non-error components when the error ID is OK. Any other
     * component counts as an error even with error ID 0.
     */
    static final byte Component_NONE              = (byte)0x00;
    static final byte Component_PTP               = (byte)0x10;
    static final byte Component_CALIB             = (byte)0x20;
    static final byte Component_WIA_STI           = (byte)0x30;
    static final byte Component_WINDOWS           = (byte)0x40;
    static final byte Component_COMIF             = (byte)0x50;
    static final byte Component_unknown           = (byte)0x60;
    static final byte Component_DAL               = (byte)0x61;
    static final byte Component_IPL               = (byte)0x62;
    static final byte Component_IEL               = (byte)0x63;
    static final byte Component_C3S               = (byte)0x64;
    /**
     * Every error this package raises uses this component, and so does ALIPLError's no-argument
     * constructor. Its value 0x69 is listed before LIPL's 0x68.
     */
    static final byte Component_ALIPL             = (byte)0x69;
    static final byte Component_LIPL              = (byte)0x68;
    /**
     * setError4CAL applies these masks. For example, 0x00690021 splits into component 0x69 and
     * error 0x0021, which is 33 (INVALID_PARAMETER).
     */
    static final int   COMPONENTID                = 0x00ff0000;
    static final int   ERRORID                    = 0x0000ffff;
    static final int   APPLICATION                = 0x000f0000;
}
