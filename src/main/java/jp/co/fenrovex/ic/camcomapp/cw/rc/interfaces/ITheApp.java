package jp.co.fenrovex.ic.camcomapp.cw.rc.interfaces;

import jp.co.fenrovex.ic.camcomapp.cw.rc.ForDC_TheApp;

/**
 * Implemented by the Application that hosts the remote-capture screens.
 */
public interface ITheApp {
    ForDC_TheApp getTheApp4CW();
}
