package audio;

/**
 * The type of the camera's audio input behind an input property value: 1 to 4 for the known
 * input types, 0 for none or an unknown value.
 */
public final class InputTypeMapper {
    private InputTypeMapper() {
    }

    public static int fromValue(int value) {
        return value >= 1 && value <= 4 ? value : 0;
    }
}
