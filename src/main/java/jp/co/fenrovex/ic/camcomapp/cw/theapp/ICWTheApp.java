package jp.co.fenrovex.ic.camcomapp.cw.theapp;

import jp.co.fenrovex.ic.camcomapp.cw.rc.interfaces.ITheApp;

/**
 * Implemented by the launcher's Application, which owns the DC part (ForDC_TheApp).
 */
public interface ICWTheApp extends ITheApp {
}
