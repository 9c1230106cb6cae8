package priority;

/** The priority of a logged event's upload. */
public enum Priority {
    DEFAULT,
    VERY_LOW,
    HIGHEST
}
