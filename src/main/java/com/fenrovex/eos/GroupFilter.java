/*
 * Group filter choices; ordinals follow declaration order, with EOS_GROUP_FILTER_NONE as zero.
 */
package com.fenrovex.eos;

public enum GroupFilter {
    EOS_GROUP_FILTER_NONE,
    EOS_GROUP_FILTER_RAW_AND_JPEG,
    EOS_GROUP_FILTER_CREATIVE_SHOT,
    EOS_GROUP_FILTER_CONTI_SHOT,
    EOS_GROUP_FILTER_TIME_LAPSE;
}
