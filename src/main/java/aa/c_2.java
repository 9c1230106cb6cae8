package aa;

import app.download.FileReadyCallback;
import app.rules.RuleIndex;
import app.rules.RuleRecord;

import java.io.File;

/**
 * Kind 20: receives the local file of one rule record (downloaded by FileDownloadTask or already
 * on disk, RuleCallback) and attaches it to the record with the rule index it was loaded for; the
 * record's callback, if one waits, runs then.
 */
public final class c_2 implements FileReadyCallback {
    public final Object target;
    public final int kind;
    public final Object extra;

    public c_2(Object target, int kind, Object extra) {
        this.target = target;
        this.kind = kind;
        this.extra = extra;
    }

    @Override
    public void loadRules(File file) {
        switch (kind) {
            case 20: {
                RuleRecord record = (RuleRecord) target;
                record.file = file;
                record.index = (RuleIndex) extra;
                Runnable callback = record.callback;
                if (callback != null) {
                    callback.run();
                }
                return;
            }
            default:
                return;
        }
    }
}
