package app.errorlog;

import com.fenrovex.eos.CameraErrorCode;
import com.fenrovex.eos.CameraState2;

import java.io.File;

import app.galvivik.ErrorLogManager;

/**
 * End of saving the connected camera's error log or error history to a file (CameraConnectManager):
 * a saved file is kept and its folder (the log folder, or the history folder) trimmed to its newest
 * files; a failed save leaves no partial file.
 */
public final class ErrorLogSaveCallback implements CameraState2 {
    public final ErrorLogManager manager;
    public final File file;
    public final String fileName;
    public final boolean logFolder;

    public ErrorLogSaveCallback(ErrorLogManager manager, File file, String fileName, boolean logFolder) {
        this.manager = manager;
        this.file = file;
        this.fileName = fileName;
        this.logFolder = logFolder;
    }

    @Override
    public void onComplete(CameraErrorCode error) {
        synchronized (manager.lock) {
            if (error == null || error.code != 0) {
                if (file.exists()) {
                    file.delete();
                }
                return;
            }
            manager.trimOldLogs(logFolder);
        }
    }
}
