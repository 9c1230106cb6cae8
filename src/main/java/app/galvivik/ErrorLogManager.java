/*
 * Stores error logs as .bin files in two folders under the app's files directory, trims a folder
 * down to ten files on request and sends the files off on a background thread. The constructor
 * creates both folders. startUpload checks canUpload and the busy flag under lock before it starts
 * a DispatchRunnable thread. sendLogs gives each file from both folders to ReportUploader and
 * deletes the ones it accepts. The shown code only ever sets busy to true.
 */
package app.galvivik;

import android.content.Context;
import android.content.SharedPreferences;

import app.scene.SceneController;
import app.scroll.DispatchRunnable;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import jp.co.fenrovex.ic.cameraconnect.app.CCApp;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;

public final class ErrorLogManager {

    /**
     * Built when the class loads, so CCApp.getInstance must already return a context by then or
     * both folders stay null.
     */
    public static final ErrorLogManager instance = new ErrorLogManager();

    public final Object lock = new Object();

    /**
     * Like ciaoDir, this stays null when no context was available at construction, and getLogFiles
     * then returns an empty list for that folder.
     */
    public File errorLogDir;

    public File ciaoDir;

    public boolean busy = false;

    public ErrorLogManager() {
        Context context = CCApp.getInstance();
        if (context != null) {
            Context applicationContext = context.getApplicationContext();
            if (applicationContext != null) {
                String basePath = applicationContext.getFilesDir() + "/";
                errorLogDir = new File(basePath + "errorLog");
                this.errorLogDir.mkdirs();
                this.ciaoDir = new File(basePath + "ciao");
                this.ciaoDir.mkdirs();
            }
        }
    }

    // Logs may be sent only with the user's consent and while no camera is connected.
    public static boolean canUpload() {
        // All four must hold: the app life state is past its first value, the error-log consent
        // flag is true (false when preferences are missing), the scene id is 2, and no connected
        // camera exists.
        if (CCApp.getInstance().appLifeState.ordinal() > 0) {
            SharedPreferences sharedPreferences = AppPreferences.instance.preferences;
            if ((sharedPreferences != null ? sharedPreferences.getBoolean("ANALYTICS_SET_AGREE_ERROR_LOG", false) : false) && SceneController.instance.sceneId == 2) {
                EOSCamera camera = EOSCore.instance.camera;
                if (camera == null || !camera.connected) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Starts one background upload of the stored logs (DispatchRunnable 15) when logs may be sent
     * and no upload is running; busy stays set until that upload is over.
     */
    public final void startUpload() {
        // The check and the setting of busy happen under one lock, so two callers cannot both
        // start an upload; the thread itself starts after the lock is released.
        synchronized (lock) {
            if (busy || !canUpload()) {
                return;
            }
            busy = true;
        }
        new Thread(new DispatchRunnable(15, this)).start();
    }

    /** A log file has reached the phone (sent true): it is uploaded as soon as logs may be sent. */
    public final void setSent(boolean sent) {
        if (sent) {
            startUpload();
        }
    }

    // Deletes the oldest log files until at most 10 remain.
    public final void trimOldLogs(boolean useCiaoDir) {
        // The list comes back sorted by path, so index 0 is the name that sorts first; with 13
        // files the first 3 go. A file whose delete returns false still counts as removed and is
        // not tried again here.
        ArrayList<File> files = getLogFiles(useCiaoDir);
        int size = files.size();
        while (true) {
            if (size > 10) {
                File file = files.get(0);
                try {
                    file.delete();
                    file.getName();
                } catch (Exception e) {
                    file.getName();
                }
                files.remove(file);
                size--;
            } else {
                return;
            }
        }
    }

    public final ArrayList getLogFiles(boolean useCiaoDir) {
        ArrayList<File> arrayList = new ArrayList<>();
        File file = useCiaoDir ? this.ciaoDir : this.errorLogDir;
        if (file == null) {
            return arrayList;
        }
        // listFiles returns null when the folder is missing or cannot be read, which yields an
        // empty list.
        File[] listFiles = new File(file.getPath()).listFiles();
        if (listFiles != null) {
            for (File file2 : listFiles) {
                String name = file2.getName();
                if (name.substring(name.lastIndexOf(".")).equals(".bin")) {
                    arrayList.add(file2);
                }
            }
        }
        // File compares by path name, so within one folder the order is lexicographic on file
        // names.
        Collections.sort(arrayList);
        return arrayList;
    }

    /**
     * Children are deleted before the folder itself, recursing into subfolders; any exception ends
     * the walk silently and leaves the rest in place.
     */
    public static void deleteDirectory(File file) {
        try {
            if (!(file == null || !file.exists() || !file.isDirectory())) {
                File[] listFiles = file.listFiles();
                if (listFiles != null) {
                    for (File file2 : listFiles) {
                        if (file2.isDirectory()) {
                            deleteDirectory(file2);
                        } else {
                            file2.delete();
                        }
                    }
                    file.delete();
                }
            }
        } catch (Exception e) {
        }
    }

    // Hands every stored log to the upload queue and deletes the ones it accepted.
    public static void sendLogs(ErrorLogManager manager) {
        // Files that submitReport refuses stay on disk and are offered again on the next run;
        // errorLog files are sent with false, ciao files with true.
        ArrayList errorLogFiles = manager.getLogFiles(false);
        if (!errorLogFiles.isEmpty()) {
            Iterator it = errorLogFiles.iterator();
            while (it.hasNext()) {
                File file = (File) it.next();
                if (ReportUploader.INSTANCE.submitReport(false, file)) {
                    file.delete();
                }
            }
        }
        ArrayList ciaoFiles = manager.getLogFiles(true);
        if (!ciaoFiles.isEmpty()) {
            Iterator it2 = ciaoFiles.iterator();
            while (it2.hasNext()) {
                File file2 = (File) it2.next();
                if (ReportUploader.INSTANCE.submitReport(true, file2)) {
                    file2.delete();
                }
            }
        }
    }
}
