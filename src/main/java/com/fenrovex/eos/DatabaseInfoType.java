/*
 * Names five kinds of database info: directory, rating, and date at day, month or year level.
 */
package com.fenrovex.eos;

public enum DatabaseInfoType {
    EOS_DATABASE_INFO_DIRECTORY,
    EOS_DATABASE_INFO_RATING,
    EOS_DATABASE_INFO_DATE_YEAR_MONTH_DAY,
    EOS_DATABASE_INFO_DATE_YEAR_MONTH,
    EOS_DATABASE_INFO_DATE_YEAR;

    DatabaseInfoType() {
    }
}
