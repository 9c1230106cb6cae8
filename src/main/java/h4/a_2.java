package h4;

/** Options of a client API (none here). */
public final class a_2 {
}
