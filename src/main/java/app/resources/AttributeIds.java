/*
 * Holds static arrays of attribute resource ids. The pair array is built from generated R.attr
 * constants, and the group array is written out as raw resource ids.
 */
package app.resources;

import jp.co.fenrovex.ic.cameraconnect.R;

public abstract class AttributeIds {
    public static final int[] pairAttrIds = {
        R.attr.labelButtonImage,
        R.attr.labelButtonText
    };

    public static final int[] groupAttrIds = {
        2130903158,
        2130903159,
        2130903837,
        2130903838,
        2130903839,
        2130904327,
        2130904328,
        2130904329
    };
}
