/*
 * Exposes an activity's RequestCommand.RequestSrcType; BaseActivity declares this interface and
 * leaves the method to subclasses.
 */
package jp.co.fenrovex.ic.camcomapp.cw.ui.activity;

import jp.co.fenrovex.ic.camcomapp.cw.service.RequestCommand;

public interface ImageActivityInterface {
    
    public RequestCommand.RequestSrcType getRequestSrcType();

    
}
