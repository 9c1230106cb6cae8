package app.provider;

/**
 * Hands out an object on request (built each time or cached, as the implementation decides).
 */
public interface InstanceProvider {
    Object get();
}
