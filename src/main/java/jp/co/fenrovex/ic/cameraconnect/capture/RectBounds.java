/*
 * Holds two points as an immutable value, ordered so that the first has the smaller x, or the
 * smaller or equal y when x is equal. Because of that ordering, equals and hashCode treat one
 * segment given in either direction as the same. For example, (5, 1, 2, 3) is stored as (2, 3, 5,
 * 1).
 */
package jp.co.fenrovex.ic.cameraconnect.capture;

import java.util.Objects;

public final class RectBounds {
    public final int x1;
    public final int y1;
    public final int x2;
    public final int y2;

    /**
     * <pre>x1 < x2 もしくは {x1 == x2 && y1 <= y2} を満たすようにする</pre>
     */
    public RectBounds(int x1, int y1, int x2, int y2) {
        // Points with equal x and equal y take the swap branch, which leaves the same values in
        // place.
        if (x1 < x2 || x1 == x2 && y1 < y2) {
            this.x1 = x1;
            this.y1 = y1;
            this.x2 = x2;
            this.y2 = y2;
        } else {
            this.x1 = x2;
            this.y1 = y2;
            this.x2 = x1;
            this.y2 = y1;
        }
    }

    @Override
    public boolean equals(Object other) {
        if (this == other)
            return true;
        if (other == null || RectBounds.class != other.getClass())
            return false;

        RectBounds rhs = (RectBounds) other;
        return x1 == rhs.x1
                && y1 == rhs.y1
                && x2 == rhs.x2
                && y2 == rhs.y2;
    }

    @Override
    public int hashCode() {
        return Objects.hash(x1, y1, x2, y2);
    }
}
