/*
 * Lists message event kinds. Each constant carries a fixed numeric code, exposed through
 * CodedValue.getCode() for encoding, and UNKNOWN_EVENT takes 0.
 */
package app.messaging;

import proto.encoding.CodedValue;

public enum MessageEvent implements CodedValue {
    UNKNOWN_EVENT(0),
    MESSAGE_DELIVERED(1),
    MESSAGE_OPEN(2)
    ;
    public final int code;

    private MessageEvent(int code) {
        this.code = code;
    }

    @Override
    public final int getCode() {
        return code;
    }
}
