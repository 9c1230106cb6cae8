package com.fenrovex.eos;

import java.util.Comparator;

/**
 * Orders the groups EOSItemDatabase.groupItems builds: folders by name, rating buckets by their
 * priority value, date buckets by year, then month, then day (-1 where not grouped on). LOW_TO_HIGH
 * sorts ascending and HIGH_TO_LOW descending.
 */
public final class GroupComparator implements Comparator<Object> {
    public final DatabaseInfoType infoType;
    public final SortOrder order;

    public GroupComparator(DatabaseInfoType infoType, SortOrder order) {
        this.infoType = infoType;
        this.order = order;
    }

    @Override
    public int compare(Object first, Object second) {
        int result;
        if (infoType == DatabaseInfoType.EOS_DATABASE_INFO_DIRECTORY) {
            String name = ((FolderGroup) first).name;
            String otherName = ((FolderGroup) second).name;
            result = name == null ? (otherName == null ? 0 : -1) : otherName == null ? 1 : name.compareTo(otherName);
        } else if (infoType == DatabaseInfoType.EOS_DATABASE_INFO_RATING) {
            result = Integer.compare(((DirectoryEntries) first).count, ((DirectoryEntries) second).count);
        } else {
            ListBuffer date = (ListBuffer) first;
            ListBuffer otherDate = (ListBuffer) second;
            result = Integer.compare(date.capacity, otherDate.capacity);
            if (result == 0) {
                result = Integer.compare(date.size, otherDate.size);
            }
            if (result == 0) {
                result = Integer.compare(date.position, otherDate.position);
            }
        }
        return order == SortOrder.EOS_ORDER_HIGH_TO_LOW ? -result : result;
    }
}
