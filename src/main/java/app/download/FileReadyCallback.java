package app.download;

import java.io.File;

/** Gets a rule file once it is on the phone (downloaded, or found already there). */
public interface FileReadyCallback {
    void loadRules(File file);
}
