package e6;

import java.util.function.Supplier;

/** A supplier that always gives the same object, p. */
public final class f_2 implements Supplier {
    public final Object p;

    public f_2(Object p) {
        this.p = p;
    }

    @Override
    public Object get() {
        return p;
    }
}
