package w6;

/** A source whose subscribers a TaskHolder of kind 7 keeps in a set. */
public interface b_2 {
}
