package y8;

/** What a CallbackRelay of type 9 relays to. */
public final class a_2 {
}
