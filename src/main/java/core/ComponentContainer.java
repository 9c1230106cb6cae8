package core;

/** Gives the instance registered for a type. */
public interface ComponentContainer {
    Object get(Class type);
}
