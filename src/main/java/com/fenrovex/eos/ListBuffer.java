package com.fenrovex.eos;

import java.util.LinkedList;

/**
 * Plain field holder. Nothing here keeps size or position within capacity.
 */
public final class ListBuffer {
    public int capacity;

    public int size;

    public int position;

    public LinkedList items;

    // The old API's view of a date group (EOSItemDatabase.EOSDateInfo): year, month and day (-1
    // for a part not grouped on), and the number of items.
    public int getYear() {
        return capacity;
    }

    public int getMonth() {
        return size;
    }

    public int getDay() {
        return position;
    }

    public int getCount() {
        return items != null ? items.size() : 0;
    }
}
