/*
 * Lists client platform kinds. Each constant carries a fixed numeric code, exposed through
 * CodedValue.getCode() for encoding, and UNKNOWN_OS takes 0.
 */
package app.messaging;

import proto.encoding.CodedValue;

public enum PlatformType implements CodedValue {
    UNKNOWN_OS(0),
    ANDROID(1),
    IOS(2),
    WEB(3)
    ;
    public final int code;

    private PlatformType(int code) {
        this.code = code;
    }

    @Override
    public final int getCode() {
        return code;
    }
}
