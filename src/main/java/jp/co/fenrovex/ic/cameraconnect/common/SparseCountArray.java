/*
 * Adds no members to SparseIntArray and only gives the int-to-int map its own type name.
 */
package jp.co.fenrovex.ic.cameraconnect.common;

import android.util.SparseIntArray;

public final class SparseCountArray extends SparseIntArray {
}
