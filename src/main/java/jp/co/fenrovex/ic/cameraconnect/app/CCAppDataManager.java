/*
 * Eagerly created singleton with a private constructor, reachable only through getInstance; it has
 * no other fields or methods.
 */
package jp.co.fenrovex.ic.cameraconnect.app;

public class CCAppDataManager {
    private static CCAppDataManager ourInstance = new CCAppDataManager();

    public static CCAppDataManager getInstance() {
        return ourInstance;
    }

    private CCAppDataManager() {
    }
}
