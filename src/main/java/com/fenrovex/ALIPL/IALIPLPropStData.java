/*
 * Getter and setter pairs for four camera setting strings. ALIPLPropStData implements them and
 * leaves each one null until it is set.
 */
package com.fenrovex.ALIPL;

public interface IALIPLPropStData {
    String AvApertureValue();

    void AvApertureValue(String val);

    String TvShutterSpeed();

    void TvShutterSpeed(String val);

    String ISOSpeed();

    void ISOSpeed(String val);

    String ExposureCompensation();

    void ExposureCompensation(String val);
}
