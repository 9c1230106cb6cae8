/*
 * Shared singleton that forwards pullStartERNotify to one registered PtpEventListener and drops
 * the call when none is set. setPtpEventListener replaces any earlier listener.
 */
package jp.co.fenrovex.ic.camcomapp.cw.listener;

import jp.co.fenrovex.ic.camcomapp.cw.service.RequestCommand;

public class PtpEventNotifier {

    private static PtpEventNotifier ptpEventNotifier = null;

    private PtpEventListener ptpEventListener;

    private PtpEventNotifier() {
    }

    public static PtpEventNotifier getInstance() {
        if (ptpEventNotifier == null) {
            ptpEventNotifier = new PtpEventNotifier();
        }

        return ptpEventNotifier;
    }

    public void pullStartERNotify(RequestCommand pullRequest) {
        if (ptpEventListener != null) {
            ptpEventListener.pullStartERNotify(pullRequest);
        }

    }

    public void setPtpEventListener(PtpEventListener in_ptpEventListener) {
        this.ptpEventListener = in_ptpEventListener;
    }

    /**
     * Returns null before any listener is set or after removePtpEventListener.
     */
    public PtpEventListener getPtpEventListener() {
        return ptpEventListener;
    }

    public void removePtpEventListener() {
        ptpEventListener = null;
    }

}
