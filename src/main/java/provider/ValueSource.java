package provider;

/** Gives a configured value. */
public interface ValueSource {
    Object getValue();
}
