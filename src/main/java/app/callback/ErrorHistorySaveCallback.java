package app.callback;

import com.fenrovex.eos.CameraErrorCode;
import com.fenrovex.eos.CameraState2;

import java.io.File;

import app.galvivik.ErrorLogManager;

/**
 * End of saving the connected camera's error history to a file (CameraConnectManager, after a
 * connect with error-log consent): a saved file is kept and the folder trimmed to its newest
 * files; a failed save leaves no partial file.
 */
public final class ErrorHistorySaveCallback implements CameraState2 {
    public final ErrorLogManager manager;
    public final File file;
    public final String fileName;
    public final int kind;

    public ErrorHistorySaveCallback(ErrorLogManager manager, File file, String fileName, int kind) {
        this.manager = manager;
        this.file = file;
        this.fileName = fileName;
        this.kind = kind;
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
            manager.trimOldLogs(false);
        }
    }
}
