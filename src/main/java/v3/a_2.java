package v3;

/** How a settings store treats a damaged file: f replaces it with the defaults. */
public final class a_2 {
    public static final a_2 f = new a_2(0);

    public final int mode;

    public a_2(int mode) {
        this.mode = mode;
    }
}
