/*
 * Callback that PtpEventNotifier hands the RequestCommand through pullStartERNotify.
 */
package jp.co.fenrovex.ic.camcomapp.cw.listener;

import jp.co.fenrovex.ic.camcomapp.cw.service.RequestCommand;

public interface PtpEventListener {
    void pullStartERNotify(RequestCommand request);
}
