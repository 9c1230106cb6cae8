/*
 * Holds one message-list entry: a date, a type of ERROR or MESSAGE, and an integer ID. Two
 * constructors are provided, one of which takes the type as its stored integer code.
 */
package jp.co.fenrovex.ic.cameraconnect.message;

import java.util.Date;

public class CCMessageItem {

    /** 日付 */
    Date mDate;
    /** メッセージ種別 */
    MessageType mType;
    /** メッセージID */
    int mId;

    /* 日付 */
    public Date getDate() {
        return mDate;
    }
    public void setDate(Date date) {
        mDate = date;
    }
    /* メッセージ種別 */
    public MessageType getType() {
        return mType;
    }
    public void setType(MessageType type) {
        mType = type;
    }
    /* メッセージID */
    public int getId() {
        return mId;
    }
    public void setId(int id) {
        mId = id;
    }
    /* コンストラクタ */
    public CCMessageItem(Date date,
            MessageType type, int id) {
        mDate = date;
        mType = type;
        mId = id;
    }
    /**
     * An unknown code gives a null type. For example, 2 matches neither ERROR (0) nor MESSAGE (1),
     * so mType becomes null.
     */
    public CCMessageItem(Date date,
            int type, int id) {
        mDate = date;
        mType = MessageType.getType(type);
        mId = id;
    }
    /**
     * メッセージのタイプ
     */
    enum MessageType {
        /** エラー */
        ERROR(0),
        /** メッセージ */
        MESSAGE(1);

        /**
         * The integer code for each type; getType maps a code back to its constant.
         */
        private final int id;

        // コンストラクタ
        MessageType(int id) {
            this.id = id;
        }

        public int getInt() {
            return this.id;
        }

        /**
         * Scans the constants in order and returns the first one whose code matches, or null when
         * none does.
         */
        public static MessageType getType(int id) {
            MessageType ret = null;
            for (MessageType types : MessageType.values()) {
                if (types.getInt() == id) {
                    ret = types;
                    break;
                }
            }
            return ret;
        }
    }
}
