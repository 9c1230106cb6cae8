/*
 * Immutable holder for two values, compared by value. equals compares both slots with
 * Objects.equals, so a null matches only a null. hashCode XORs the two hashes, counting a null as
 * 0.
 */
package app.collections;

import java.util.Objects;

public final class Pair2 {
    public final Object first;
    public final Object second;

    public Pair2(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (!(obj instanceof Pair2)) {
            return false;
        }
        Pair2 pair2 = (Pair2) obj;
        return Objects.equals(pair2.first, this.first) && Objects.equals(pair2.second, this.second);
    }

    @Override // java.lang.Object
    public final int hashCode() {
        Object obj = this.first;
        int iHashCode = 0;
        int iHashCode2 = obj == null ? 0 : obj.hashCode();
        Object obj2 = this.second;
        if (obj2 != null) {
            iHashCode = obj2.hashCode();
        }
        // XOR makes the hash symmetric: Pair2(a, b) and Pair2(b, a) hash alike, but equals still
        // tells them apart.
        return iHashCode ^ iHashCode2;
    }

    @Override // java.lang.Object
    public final String toString() {
        return "Pair{" + this.first + " " + this.second + "}";
    }
}
