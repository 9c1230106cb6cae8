package cameras;

/** Model names as the registry compares them. */
public final class NameUtil {
    private NameUtil() {
    }

    /** The model name without surrounding blanks and with runs of blanks inside made one space. */
    public static String normalize(String modelName) {
        return modelName.trim().replaceAll("\\s+", " ");
    }
}
