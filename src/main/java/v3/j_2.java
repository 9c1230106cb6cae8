package v3;

/** The stored settings that a settings store starts from. */
public class j_2 {
}
