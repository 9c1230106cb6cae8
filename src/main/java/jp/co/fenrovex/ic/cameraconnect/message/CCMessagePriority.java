/*
 * Ranks message priorities by integer level, from 0 for unknown up to 40 for the view priority.
 */
package jp.co.fenrovex.ic.cameraconnect.message;

public enum CCMessagePriority {
    PRIORITY_UNKNOWN(0),
    PRIORITY_LOW(10),
    PRIORITY_MID(20),
    PRIORITY_HIGH(30),
	PRIORITY_VIEW(40);

    public final int level;

    CCMessagePriority(int level) {

        this.level = level;
    }

    public int getVal(){
        return this.level;
    }
}
