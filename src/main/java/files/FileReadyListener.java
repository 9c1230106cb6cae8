package files;

import java.io.File;

/** Told when a downloaded file is in place. */
public interface FileReadyListener {
    void onFileReady(File file);
}
