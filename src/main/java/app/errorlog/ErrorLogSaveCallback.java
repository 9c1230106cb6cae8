package app.errorlog;

import com.fenrovex.eos.CameraErrorCode;
import com.fenrovex.eos.CameraState2;

import java.io.File;

import app.galvivik.ErrorLogManager;

/**
 * End of downloading the connected camera's error log to a file (CameraConnectManager): a saved
 * file is kept and the folder trimmed to its newest files; a failed download leaves no partial
 * file.
 */
public final class ErrorLogSaveCallback implements CameraState2 {
    public final ErrorLogManager manager;
    public final File file;
    public final String fileName;

    public ErrorLogSaveCallback(ErrorLogManager manager, File file, String fileName) {
        this.manager = manager;
        this.file = file;
        this.fileName = fileName;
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
            manager.trimOldLogs(true);
        }
    }
}
