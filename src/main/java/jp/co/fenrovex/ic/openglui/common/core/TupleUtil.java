/*
 * Immutable three-value tuple whose equals and hashCode depend on its values, so it can serve as a
 * map or set key. Tuple.of is the public factory, because the Tuple3 constructor is
 * package-private.
 */
package jp.co.fenrovex.ic.openglui.common.core;

/**
 * Value tuples usable as map keys.
 */
public final class TupleUtil {

    private TupleUtil() {
    }

    public static final class Tuple {
        private Tuple() {
        }

        public static <A, B, C> Tuple3<A, B, C> of(A a, B b, C c) {
            return new Tuple3<A, B, C>(a, b, c);
        }
    }

    public static final class Tuple3<A, B, C> {
        public final A first;
        public final B second;
        public final C third;

        Tuple3(A first, B second, C third) {
            this.first = first;
            this.second = second;
            this.third = third;
        }

        @Override
        public boolean equals(Object o) {
            // instanceof rejects null. Generics are erased at runtime, so only the three element
            // values are compared.
            if (!(o instanceof Tuple3)) {
                return false;
            }
            Tuple3<?, ?, ?> t = (Tuple3<?, ?, ?>) o;
            // Objects.equals makes null elements compare safely: two null firsts are equal.
            return java.util.Objects.equals(first, t.first) && java.util.Objects.equals(second, t.second)
                    && java.util.Objects.equals(third, t.third);
        }

        @Override
        public int hashCode() {
            // Hashes the same three fields that equals compares, so equal tuples always give equal
            // hashes.
            return java.util.Objects.hash(first, second, third);
        }
    }
}
