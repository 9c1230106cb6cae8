/*
 * Holds a shared ISO-style timestamp formatter, built once when the class is first loaded.
 */
package app.server;

import java.text.SimpleDateFormat;
import java.util.Locale;

public abstract class DateFormats {
    public static final SimpleDateFormat isoDateTimeFormat;

    static {
        Locale locale = Locale.ENGLISH;
        // The English locale keeps output independent of the device locale; Z writes the zone as
        // an offset such as +0900.
        isoDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", locale);
        new SimpleDateFormat("yyyy-MM-dd", locale);
        new SimpleDateFormat("HH:mm:ss", locale);
        new SimpleDateFormat("yyyy/MM/dd", locale);
    }
}
