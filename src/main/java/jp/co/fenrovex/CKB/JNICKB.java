package jp.co.fenrovex.CKB;

/**
 * Binding of the native library JNICKB, which fills a CK01.
 */
public class JNICKB {

    static {
        System.loadLibrary("JNICKB");
    }

    public static native int getCK01(CK01 ck01);
}
