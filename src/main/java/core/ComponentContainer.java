package core;

/** Gives the instance registered under a key: a type, or a type with a qualifier. */
public interface ComponentContainer {
    Object get(Object key);
}
