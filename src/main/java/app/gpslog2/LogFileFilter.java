/*
 * Accepts names made of nine digits, any one character and LOG, such as 123456789.LOG.
 */
package app.gpslog2;

import java.io.File;
import java.io.FilenameFilter;

public final class LogFileFilter implements FilenameFilter {
    @Override
    public final boolean accept(File dir, String name) {
        return name.matches("[0-9]{9}.LOG");
    }
}
