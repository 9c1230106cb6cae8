/*
 * Raw-typed SparseArray subclass with no members; the annotation silences raw-type warnings.
 */
package jp.co.fenrovex.ic.cameraconnect.common;

import android.util.SparseArray;

@SuppressWarnings("rawtypes")
public final class SparseViewArray extends SparseArray {
}
