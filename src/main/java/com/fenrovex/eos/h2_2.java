package com.fenrovex.eos;

/**
 * One EXIF tag of the editor's tag table (ExifEditor.tags): a = tag number, b = type code
 * (2 ASCII, 3 SHORT, 4 LONG, 5 RATIONAL, 7 UNDEFINED), c = value count (-1: taken from the data),
 * d = the IFD it belongs to (0 IFD0, 1 Exif IFD, 2 GPS IFD), e = 0 when writeAllTags writes a
 * placeholder entry for it.
 */
public final class h2_2 {
    public final int a;
    public final int b;
    public final int c;
    public final int d;
    public final int e;

    public h2_2(int a, int b, int c, int d, int e) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
    }
}
