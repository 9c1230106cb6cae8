/*
 * Concrete directory block with no behavior beyond IfdBlock's.
 */
package app.exif;

public final class SubIfdBlock extends IfdBlock {
    public SubIfdBlock(ExifEditor exifEditor) {
        super(exifEditor);
    }
}
