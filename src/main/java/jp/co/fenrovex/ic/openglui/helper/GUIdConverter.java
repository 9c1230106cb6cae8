/*
 * Gives each distinct string ID a sequential number starting at 1, keeping two maps so lookups
 * work in both directions. Both methods synchronize on the instance, so the counter and both maps
 * change together.
 */
package jp.co.fenrovex.ic.openglui.helper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.HashMap;

public class GUIdConverter implements Serializable {
    /** 直列化に対応するためserialversionuid定義 */
    static final private long serialVersionUID = 1l;
    /** 文字列 ID → 連番ID のマップ */
    @NonNull
    private final HashMap<String, Integer> mStringNumberMap = new HashMap<>();
    /** 連番ID → 文字列 ID のマップ */
    @NonNull
    private final HashMap<Integer, String> mNumberStringMap = new HashMap<>();
    /** 現在の連番ID */
    private int mCurrentNumber = 1;

    /**
     * 新しく連番IDを発行する。既に発行された連番IDが存在する場合はそちらを返す。
     */
    public synchronized long findOrCreate(@NonNull String stringId) {
        // A repeated string gets its existing number and does not advance the counter.
        if (mStringNumberMap.containsKey(stringId)) {
            return mStringNumberMap.get(stringId);
        }

        // For example, the first new string gets 1 and the counter becomes 2.
        final int retVal = mCurrentNumber;

        mCurrentNumber++;
        mStringNumberMap.put(stringId, retVal);
        // Without this reverse entry, findId would return null for the number just issued.
        mNumberStringMap.put(retVal, stringId);

        return retVal;
    }

    /**
     * 指定した連番IDから文字列IDを調べる。無い場合はnullを返す。
     */
    @Nullable
    public synchronized String findId(int numberId) {
        // Numbers never issued, such as 0, give null.
        if (mNumberStringMap.containsKey(numberId)) {
            return mNumberStringMap.get(numberId);
        }
        return null;
    }
}
