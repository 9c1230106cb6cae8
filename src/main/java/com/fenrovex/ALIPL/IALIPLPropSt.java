/*
 * Contract for reading camera setting strings from an image buffer, returned in element 0 of the
 * passed array.
 */
package com.fenrovex.ALIPL;

public interface IALIPLPropSt {
    ALIPLError GetPropertyStrings(byte[] src, IALIPLPropStData[] iPropStData);
}
