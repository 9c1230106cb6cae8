/*
 * Record of a rule's name, type, download url, version and float data. file, index and callback
 * are not set by the constructor and can be assigned afterwards.
 */
package app.rules;

import java.io.File;

public final class RuleRecord {
    public final float[] data;
    public File file;
    public RuleIndex index;
    public Runnable callback;
    public final String name;
    public final String type;
    public final String url;
    public final int version;

    public RuleRecord(String name, String type, String url, int version, float[] fArr) {
        this.name = name;
        this.type = type;
        this.url = url;
        this.version = version;
        this.data = fArr;
    }
}
