/*
 * Copies a look file the user picks into app storage, asks the user to confirm it, and starts the
 * send once an account check succeeds; it also handles camera events and window insets for the
 * look-file settings screen. The picked document goes through checks on extension, name length,
 * characters and size, then it is copied into the app's files directory and stored in
 * activity.pendingFile. An account-check result of 1 with a pending file posts LookFileTask code 5
 * to the main thread, which hands pendingFile to a background thread. Every callback reads and
 * writes fields of the one activity passed to the constructor.
 */
package app.callback;

import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import app.connect.CameraEventListener;
import app.connect.ConnectStateCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import app.core.message.Message2;
import app.core.message.MessageId;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessagePriority;
import app.exif.ImageFileHelper;
import androidx.core.graphics.Insets;
import app.image.TaskHolder;

import com.fenrovex.eos.BleConnection2;

import app.util.EventCodeMapper;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.camset.CCLookFileSettingActivity;
import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;

/**
 * One instance serves as the activity-result, insets, camera-event and connect-state callback, so
 * each method below works on the same activity object.
 */
public final class LookFileCallback implements ActivityResultCallback<ActivityResult>, OnApplyWindowInsetsListener, CameraEventListener, ConnectStateCallback {

    public final CCLookFileSettingActivity activity;

    public LookFileCallback(CCLookFileSettingActivity activity) {
        this.activity = activity;
    }

    /**
     * Always clears wifiConnector first, so the connector is dropped whether or not the send goes
     * ahead.
     */
    @Override
    public void onResult(AccountCheckResult result) {
        CCLookFileSettingActivity activity = this.activity;
        activity.wifiConnector = null;
        // Only code 1 with a file already copied by onActivityResult continues; any other code, or
        // no pending file, ends the flow here.
        if (result.code != 1 || activity.pendingFile == null) {
            return;
        }
        // Code 5 in LookFileTask starts a background thread with pendingFile; the 200 ms delay
        // runs it on the main looper after this callback returns.
        new Handler(Looper.getMainLooper()).postDelayed(new LookFileTask(activity, 5), 200L);
    }

    @Override
    public void onCameraEvent(int eventId, BleConnection2 bleConnection) {
        CCLookFileSettingActivity activity = this.activity;
        // The selection dialog reference is dropped on every event, even when no connection came
        // back.
        activity.selectListDialog = null;
        if (bleConnection != null) {
            activity.connectCamera(bleConnection);
        }
    }

    /**
     * Checks the picked document and copies it locally; each failed check shows one error message
     * and stops, leaving pendingFile unchanged.
     */
    @Override
    public void onActivityResult(ActivityResult eventData) {
        Intent intent = eventData.getData();
        // -1 is Activity.RESULT_OK; a cancelled picker or a missing data intent does nothing.
        if (intent == null || eventData.getResultCode() != -1) {
            return;
        }
        Uri data = intent.getData();
        if (data == null) {
            return;
        }
        CCLookFileSettingActivity activity = this.activity;
        String displayName = ImageFileHelper.getDisplayName(activity, data);
        if (displayName == null) {
            return;
        }

        int lastIndexOf = displayName.lastIndexOf(".");
        // Compares the text from the last dot onward, lower-cased: "Film.CUBE" passes, while
        // "a.cube.txt" gives ".txt" and "noext" has no dot, and both are rejected.
        if (lastIndexOf == -1 || !displayName.substring(lastIndexOf).toLowerCase().equals(".cube")) {
            activity.showErrorMessage(R.string.str_camset_not_support_file_format);
            return;
        }

        // Names of 64 characters or fewer pass; 65 or more are rejected.
        if (displayName.length() >= 65) {
            activity.showErrorMessage(R.string.str_camset_warning_max_length_file_name);
            return;
        }

        // Only ASCII letters, digits, underscore, dot, hyphen and whitespace are allowed, so "my
        // look.cube" passes and a name with an accented letter fails.
        if (!displayName.matches("^[a-zA-Z0-9_.\\-\\s]+$")) {
            activity.showErrorMessage(R.string.str_camset_not_available_character);
            return;
        }

        // A size that can't be read stays 0, so an unknown scheme, an empty cursor or a failed
        // column lookup lets the file through the size check.
        long fileSize = 0;
        String scheme = data.getScheme();
        if (scheme == null) {
            fileSize = 0;
        }
        else if (scheme.equals("file")) {
            String path = Uri.decode(data.toString());
            if (path != null) {
                String path2 = path.replace("file://", "");
                if (!path2.isEmpty()) {
                    fileSize = new File(path2).length();
                }
            }
        }
        else if (scheme.equals("content")) {
            // For content URIs the provider's "_size" column is read from the first row; the
            // cursor is closed whether or not a row was found.
            Cursor cursor = activity.getContentResolver().query(data, new String[] { "_size" }, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    try {
                        fileSize = cursor.getLong(cursor.getColumnIndexOrThrow("_size"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                cursor.close();
            }
        }
        // 2097152 bytes is 2 MiB; a file of exactly that size is already rejected.
        if (fileSize >= 2097152) {
            activity.showErrorMessage(R.string.str_camset_warning_max_file_size);
            return;
        }
        String displayName2 = ImageFileHelper.getDisplayName(activity, data);
        File copyIfChanged = null;
        if (displayName2 != null) {
            // Copy the picked document into the app's private files directory, under the name
            // checked above
            File file = new File(activity.getApplicationContext().getFilesDir(), displayName);
            // A file with the same name from an earlier pick is deleted so the new copy replaces
            // it.
            if (file.exists()) {
                try {
                    file.delete();
                } catch (SecurityException e2) {
                    e2.printStackTrace();
                }
            }
            InputStream inputStream = null;
            FileOutputStream fileOutputStream = null;
            try {
                try {
                    inputStream = activity.getContentResolver().openInputStream(data);
                    // A null stream is turned into an exception so it lands in the catch below and
                    // the copy counts as failed.
                    if (inputStream == null) {
                        throw new NullPointerException();
                    }
                    fileOutputStream = new FileOutputStream(file);
                    // The buffer is as large as the maximum allowed file, so a file whose size was
                    // read correctly is usually copied in one read.
                    byte[] buffer = new byte[2097152];
                    while (true) {
                        int read = inputStream.read(buffer);
                        if (read <= 0) {
                            break;
                        }
                        fileOutputStream.write(buffer, 0, read);
                    }
                    copyIfChanged = file;
                } catch (Exception e3) {
                    e3.printStackTrace();
                    // Any open or copy failure leaves no result, which leads to the storage error
                    // below.
                    copyIfChanged = null;
                }
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e4) {
                        e4.printStackTrace();
                    }
                }
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e5) {
                        e5.printStackTrace();
                        // A failed close of the output also counts as a failed copy, since the
                        // written data may be incomplete.
                        copyIfChanged = null;
                    }
                }
            }
        }
        if (copyIfChanged == null) {
            activity.showErrorMessage(R.string.str_image_cassist_fail_start_low_storage);
            return;
        }
        File file2 = copyIfChanged;
        // Stored here so onResult and LookFileTask code 5 can send this file later.
        activity.pendingFile = file2;
        String lastPathSegment = file2.getName();

        // The confirmation is only shown when TaskHolder accepts the entry with closeHandler;
        // otherwise the file stays pending with no prompt.
        if (TaskHolder.getInstance().addEntry(MessageId.MSG_ID_CAMSET_MESSAGE, CCMessagePriority.PRIORITY_MID, activity.closeHandler)) {
            Message2 m = new Message2(MessageId.MSG_ID_CAMSET_MESSAGE);
            // For "my look.cube" the text is that name, a blank line, then the select-file prompt
            // string.
            String messageText = EventCodeMapper.concat(lastPathSegment, "\n\n").append(activity.getString(R.string.str_common_select_file)).toString();
            m.setButtons(R.string.str_common_yes, R.string.str_common_no, null, messageText);
            TaskHolder.getInstance().enqueueMessage(m, false, false, false);
        }
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
        // Mask 7 combines the status bar, navigation bar and caption bar types from
        // WindowInsetsCompat.Type.
        Insets insets = windowInsetsCompat.getInsets(7);
        CCLookFileSettingActivity activity = this.activity;
        activity.connectionMode = insets;
        activity.contentView.setPadding(0, insets.top, 0, 0);
        // Clip-to-padding is turned off so the scrolled content can pass under the bottom inset
        // instead of stopping above it.
        activity.scrollView.setPadding(0, 0, 0, activity.connectionMode.bottom);
        activity.scrollView.setClipToPadding(false);
        // Returning CONSUMED stops child views from applying the same insets again.
        return WindowInsetsCompat.CONSUMED;
    }

}
