package b5;

/** Checks a location priority value (100, 102, 104 or 105). */
public final class e_2 {
    private e_2() {
    }

    public static void a(int priority) {
        if (priority != 100 && priority != 102 && priority != 104 && priority != 105) {
            throw new IllegalArgumentException("priority " + priority + " is not valid");
        }
    }
}
