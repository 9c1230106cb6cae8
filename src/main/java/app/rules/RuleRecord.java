package app.rules;

import java.io.File;

/**
 * One rule entry. Its local file is named name_version_rule; for example, name "foo" and version 3
 * give foo_3_rule. It is fetched from url when that file is absent.
 */
public final class RuleRecord {
    public final float[] data;
    public File file;
    public RuleIndex index;
    public Runnable callback;
    public final String name;
    public final String type;
    public final String url;
    public final int version;

    public RuleRecord(String str, String str2, String str3, int i, float[] fArr) {
        this.name = str;
        this.type = str2;
        this.url = str3;
        this.version = i;
        this.data = fArr;
    }
}
