package p1;

/** One entry of a view-model factory: a is the view-model class it makes. */
public final class c_2 {
    public final Class a;

    public c_2(Class a) {
        this.a = a;
    }
}
