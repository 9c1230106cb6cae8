package u1;

/** Order of an item priority value, which counts from 1 (0: none, gives -1). */
public final class AudioLevelMapper {
    private AudioLevelMapper() {
    }

    public static int orderOf(int priority) {
        return priority - 1;
    }
}
