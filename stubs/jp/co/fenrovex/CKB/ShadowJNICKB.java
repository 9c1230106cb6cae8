package jp.co.fenrovex.CKB;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native library JNICKB behind JNICKB (Robolectric shadow, registered in
 * robolectric.properties). The library hands out its own key families for NFC; they can't be had
 * here, so getCK01 leaves the CK01 as it is and answers -1.
 */
@Implements(className = "jp.co.fenrovex.CKB.JNICKB", isInAndroidSdk = false)
public class ShadowJNICKB {
    public static final int KEYS_UNAVAILABLE = -1;

    @Implementation
    protected static int getCK01(CK01 ck01) {
        return KEYS_UNAVAILABLE;
    }
}
