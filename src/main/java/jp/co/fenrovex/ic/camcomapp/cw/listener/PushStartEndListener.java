/*
 * Start and end callbacks for a push transfer, delivered through PushEventNotifier.
 */
package jp.co.fenrovex.ic.camcomapp.cw.listener;

public interface PushStartEndListener {
    void pushStart();
    void pushEnd(int totalNumber, int captureNumber, boolean slot);
}
