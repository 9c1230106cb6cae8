/*
 * Immutable holder for a single text string.
 */
package video.upload.model;

public final class TextValue {
    public final String text;

    public TextValue(String text) {
        this.text = text;
    }
}
