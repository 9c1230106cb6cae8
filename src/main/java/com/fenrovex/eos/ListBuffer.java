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
}
