/*
 * Callbacks for the start, end and failure of an Rc request; failure also carries an error factor
 * and a pulling flag.
 */
package jp.co.fenrovex.ic.camcomapp.cw.listener;

import jp.co.fenrovex.ic.camcomapp.cw.service.RequestCommand;

public interface RcEventListener {
    void rcStartNotify(RequestCommand request);
    void rcEndNotify(RequestCommand request);
    void rcModeNGNotify(RequestCommand request, long errorFactor, boolean pulling);
}
