package jp.co.fenrovex.CKB;

import android.app.Activity;

/**
 * Holder of the NFC key families: JNICKB.getCK01 fills it for the given activity.
 */
public class CK01 {

    private final Activity m_activity;
    private String m_strEnc = null;
    private String m_strMac = null;

    public CK01(Activity activity) {
        m_activity = activity;
    }

    public String get_ck01_enc() {
        return m_strEnc;
    }

    public String get_ck01_mac() {
        return m_strMac;
    }
}
