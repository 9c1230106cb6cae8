/*
 * Holds two integer event-type codes as constants: busy and finish.
 */
package jp.co.fenrovex.ic.camcomapp.cw.listener;

public class EventType {
    public static final int IMAGE_LINK_BUSY = 0;
    public static final int IMAGE_LINK_FINISH = 1;
}
