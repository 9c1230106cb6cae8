/*
 * Holds a timestamp split into year, month, day, hour and minute, read from an array, together
 * with the matching Date.
 */
package com.fenrovex.eos;

import java.util.Date;

public final class DateFilter {
    public final int year;
    public final int month;
    public final int day;
    public final int hour;
    public final int minute;
    public final Date date;

    /**
     * dateComponents needs at least five elements or the constructor throws
     * ArrayIndexOutOfBoundsException; elements past index 4 are ignored.
     */
    public DateFilter(int[] dateComponents, Date createdDate) {
        this.year = dateComponents[0];
        this.month = dateComponents[1];
        this.day = dateComponents[2];
        this.hour = dateComponents[3];
        this.minute = dateComponents[4];
        this.date = createdDate;
    }
}
