package inject;

/** Makes the object it stands for. */
public interface ObjectFactory {
    Object get();
}
