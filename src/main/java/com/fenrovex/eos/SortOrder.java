package com.fenrovex.eos;

/**
 * Direction of ordering by a value, ascending or descending.
 */
public enum SortOrder {
    EOS_ORDER_LOW_TO_HIGH,
    EOS_ORDER_HIGH_TO_LOW;

    SortOrder() {
    }
}
