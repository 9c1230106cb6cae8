/*
 * Row data for the download list; type 2 marks an image row, any other type a date header.
 */
package app.transfer;

import java.util.Date;

public final class DownloadItem {
    public Date date = null;
    public ImageItem entry = null;
    public int type = 0;
}
