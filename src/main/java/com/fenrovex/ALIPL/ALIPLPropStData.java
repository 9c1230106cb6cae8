/*
 * Holds aperture, shutter speed, ISO and exposure compensation as strings. It is passed to the
 * native GetPropertyStringsForALIPL call and read through IALIPLPropStData.
 */
package com.fenrovex.ALIPL;

public class ALIPLPropStData implements IALIPLPropStData {
    /**
     * No constructor sets these fields, so each getter returns null until its setter runs. Values
     * are stored as given, without parsing.
     */
    private String m_av;
    private String m_tv;
    private String m_iso;
    private String m_ExposureCompensation;

    @Override
    public String AvApertureValue() {
        return m_av;
    }

    @Override
    public void AvApertureValue(String val) {
        this.m_av = val;
    }

    @Override
    public String TvShutterSpeed() {
        return m_tv;
    }

    @Override
    public void TvShutterSpeed(String val) {
        this.m_tv = val;
    }

    @Override
    public String ISOSpeed() {
        return m_iso;
    }

    @Override
    public void ISOSpeed(String val) {
        this.m_iso = val;
    }

    @Override
    public String ExposureCompensation() {
        return m_ExposureCompensation;
    }

    @Override
    public void ExposureCompensation(String val) {
        this.m_ExposureCompensation = val;
    }
}
