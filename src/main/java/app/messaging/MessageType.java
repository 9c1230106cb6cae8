/*
 * Lists message kinds. Each constant carries a fixed numeric code, exposed through
 * CodedValue.getCode() for encoding, and UNKNOWN takes 0.
 */
package app.messaging;

import proto.encoding.CodedValue;

public enum MessageType implements CodedValue {
    UNKNOWN(0),
    DATA_MESSAGE(1),
    TOPIC(2),
    DISPLAY_NOTIFICATION(3)
    ;
    public final int code;

    private MessageType(int code) {
        this.code = code;
    }

    @Override
    public final int getCode() {
        return code;
    }
}
