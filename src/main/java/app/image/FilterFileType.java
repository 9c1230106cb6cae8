/*
 * File-type choices for filtering: still, movie, or CR3.
 */
package app.image;

public enum FilterFileType {
    FILTER_FILE_TYPE_STILL,
    FILTER_FILE_TYPE_MOVIE,
    FILTER_FILE_TYPE_CR3;

    FilterFileType() {
    }
}
