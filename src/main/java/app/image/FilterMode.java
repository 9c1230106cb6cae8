/*
 * Filtering modes: none, by date, or by file type.
 */
package app.image;

public enum FilterMode {
    FILTER_MODE_NONE,
    FILTER_MODE_DATE,
    FILTER_MODE_FILE_TYPE;

    FilterMode() {
    }
}
