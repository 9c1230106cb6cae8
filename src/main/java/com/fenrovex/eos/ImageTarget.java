package com.fenrovex.eos;

import java.util.LinkedList;
import java.util.List;

/**
 * Immutable holder pairing two ints with a list; the given list is stored as it is.
 */
public final class ImageTarget {
    public final int first;
    public final List items;
    public final int second;

    public ImageTarget(int first, int second, LinkedList items) {
        this.first = first;
        this.second = second;
        this.items = items;
    }
}
