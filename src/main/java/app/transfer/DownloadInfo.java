/*
 * Plain holder for a start date, an end date and an untyped item list, each null until assigned.
 */
package app.transfer;

import java.util.ArrayList;
import java.util.Date;

public final class DownloadInfo {
    public Date startDate = null;

    public Date endDate = null;

    public ArrayList items = null;
}
