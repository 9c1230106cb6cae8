/*
 * Lazily builds a single shared instance on the first getInstance call; construction runs
 * allClear, whose body is empty.
 */
package jp.co.fenrovex.ic.camcomapp.cw.data;

public class CacheManager {

    private static CacheManager instance = null;

    private CacheManager() {
        allClear();
    }

    static CacheManager getInstance() {
        if( instance == null ) {
            instance = new CacheManager();
        }
        return instance;
    }

    private void allClear() {
    }
}
