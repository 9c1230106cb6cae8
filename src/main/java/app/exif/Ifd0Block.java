/*
 * Serializes IFD0 like any other block, then records its GPS and Exif pointer entries and passes
 * each one's byte order and data to w3_2.f.
 */
package app.exif;

import com.google.android.gms.internal.measurement.w3_2;

public final class Ifd0Block extends IfdBlock {
    /**
     * Both fields stay null until writeEntries runs, and stay null afterward if the tag is absent.
     */
    public IfdEntry exifPointer;
    public IfdEntry gpsPointer;

    @Override
    public final void writeEntries(byte[] output) {
        super.writeEntries(output);
        // tag 0x8825: GPS IFD pointer
        IfdEntry entry = getEntry((short) -30683);
        this.gpsPointer = entry;
        if (entry != null) {
            w3_2.f(entry.byteOrder, entry.data);
        }
        // tag 0x8769: Exif IFD pointer
        IfdEntry entry2 = getEntry((short) -30871);
        this.exifPointer = entry2;
        if (entry2 != null) {
            w3_2.f(entry2.byteOrder, entry2.data);
        }
    }

    public Ifd0Block(ExifEditor exifEditor) {
        super(exifEditor);
    }
}
