package jp.co.fenrovex.ic.cameraconnect.common;

import android.os.Environment;
import android.os.StatFs;

import java.util.HashMap;

/**
 * Result code of the app's checks, connections and server requests. Code 1 is success, every
 * other code names one failure (the screens map codes to their messages; codes count from 1 in
 * declaration order, so EventCodeMapper.ordinal(code) is code - 1). of, fromCode and fromValue
 * hand out one shared instance per code, so results compare with == as well as with equals.
 * The other int fields are the names under which callers read the same code. A failure can also
 * be thrown as it is (e.g. GalleryManager.loadHdrCameraIds).
 */
public final class AccountCheckResult extends RuntimeException {
    private static final HashMap<Integer, AccountCheckResult> cache = new HashMap<>();

    public static final AccountCheckResult SUCCESS = of(1);
    public static final AccountCheckResult OK = SUCCESS;
    public static final AccountCheckResult COMPLETED = SUCCESS;
    /** Wi-Fi connection to the camera failed. */
    public static final AccountCheckResult CONNECT_FAILED = of(72);

    public final int code;
    public final int status;
    public final int resultCode;
    public final int resultType;
    public final int errorCode;
    public final int errorType;
    public final int category;
    public final int type;

    public AccountCheckResult(int code) {
        super("result code " + code);
        this.code = code;
        this.status = code;
        this.resultCode = code;
        this.resultType = code;
        this.errorCode = code;
        this.errorType = code;
        this.category = code;
        this.type = code;
    }

    public static AccountCheckResult of(int code) {
        synchronized (cache) {
            AccountCheckResult result = cache.get(code);
            if (result == null) {
                result = new AccountCheckResult(code);
                cache.put(code, result);
            }
            return result;
        }
    }

    public static AccountCheckResult fromCode(int code) {
        return of(code);
    }

    public static AccountCheckResult fromValue(int code) {
        return of(code);
    }

    public static boolean isSuccess(AccountCheckResult result) {
        return result != null && result.code == 1;
    }

    public static boolean hasError(AccountCheckResult result) {
        return !isSuccess(result);
    }

    /**
     * Success, and the two NFC read outcomes (26: tag seen through TECH_DISCOVERED, 45: tag
     * without usable hand-over data) after which the connection still goes on over Wi-Fi.
     */
    public static boolean canContinue(AccountCheckResult result) {
        return result != null && (result.code == 1 || result.code == 26 || result.code == 45);
    }

    /**
     * True when the external storage is mounted and has at least size bytes available.
     */
    public static boolean hasFreeSpace(long size) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return false;
        }
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
        return stat.getAvailableBytes() >= size;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof AccountCheckResult && ((AccountCheckResult) other).code == code;
    }

    @Override
    public int hashCode() {
        return code;
    }

    @Override
    public String toString() {
        return "AccountCheckResult(" + code + ")";
    }
}
