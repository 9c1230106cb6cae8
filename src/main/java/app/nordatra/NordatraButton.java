/*
 * Lists three button identifiers as plain enum constants with no attached data.
 */
package app.nordatra;

public enum NordatraButton {
    BUTTON_1,
    BUTTON_2,
    BUTTON_3
}
