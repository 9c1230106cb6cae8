package com.google.android.gms.internal.measurement;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.fenrovex.eos.CameraErrorCode;
import com.fenrovex.eos.CameraItem;
import com.fenrovex.eos.CameraState2;
import com.fenrovex.eos.DownloadCallback;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import app.exif.ImageFileHelper;
import app.exif.ResultListener;
import app.transfer.ImageItem;

import jp.co.fenrovex.ic.cameraconnect.app.CCApp;

/** Small checks, and the saving of an image into the phone's pictures. */
public final class c4_2 {
    private c4_2() {
    }

    /** Throws IllegalArgumentException when the condition does not hold. */
    public static void e(boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Puts an image into the phone's pictures (DCIM) on a worker thread and tells the listener
     * (an app.exif.ResultListener) whether it worked and the image's Uri: a downloaded queue item's
     * file, or else the camera item, which is first downloaded (the listener also gets the
     * download's progress and completion when it takes them). Where the pictures can't be written
     * the file's own Uri is given.
     */
    public static void s(Object queuedItem, Object cameraItem, final Object listener) {
        if (queuedItem == null && cameraItem == null) {
            throw new IllegalArgumentException("no item");
        }
        final Context context = CCApp.getInstance().getApplicationContext();
        if (queuedItem != null) {
            final File file = fileOf((ImageItem) queuedItem);
            final CameraItem source = ((ImageItem) queuedItem).source;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    deliver(listener, file, savePicture(context, file, source));
                }
            }).start();
            return;
        }
        final CameraItem item = (CameraItem) cameraItem;
        EOSCamera camera = EOSCore.instance.camera;
        if (camera == null || !camera.connected) {
            deliver(listener, null, null);
            return;
        }
        final File file = new File(context.getCacheDir(), item.fileName);
        camera.downloadImage(item, false, file.getAbsolutePath(), false, false, new CameraState2() {
            @Override
            public void onComplete(CameraErrorCode error) {
                if (listener instanceof CameraState2) {
                    ((CameraState2) listener).onComplete(error);
                }
                if (error == null || error.code != 0) {
                    deliver(listener, null, null);
                    return;
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        deliver(listener, file, savePicture(context, file, item));
                    }
                }).start();
            }
        }, new DownloadCallback() {
            @Override
            public void onProgress(int progress) {
                if (listener instanceof DownloadCallback) {
                    ((DownloadCallback) listener).onProgress(progress);
                }
            }
        });
    }

    private static File fileOf(ImageItem item) {
        File file = item.file;
        if (file != null && file.isDirectory()) {
            // item.name is already the whole path that the transfer chose (ImageFileHelper.buildUniquePath)
            file = item.name != null ? new File(item.name) : new File(file, item.source.fileName);
        }
        return file;
    }

    private static void deliver(Object listener, File file, Uri saved) {
        Uri uri = saved;
        if (uri == null && file != null && file.isFile()) {
            uri = Uri.fromFile(file);
        }
        ((ResultListener) listener).onResult(uri != null, uri);
    }

    /**
     * The Uri of the copy in the phone's pictures, or null when it can't be made. The copy has the
     * name that ImageFileHelper builds for the picture, with the extension of the downloaded file
     * (whose own name may be the SDK's cache name, such as "4IMG_0003.JPG").
     */
    private static Uri savePicture(Context context, File file, CameraItem item) {
        if (file == null || !file.isFile()) {
            return null;
        }
        String name = file.getName();
        String extension = name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        name = ImageFileHelper.getFileNameBase(item) + name.substring(name.lastIndexOf('.') < 0 ? name.length() : name.lastIndexOf('.'));
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        boolean video = mimeType != null && mimeType.startsWith("video/");
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        if (mimeType != null) {
            values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        }
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
        ContentResolver resolver = context.getContentResolver();
        Uri uri;
        try {
            uri = resolver.insert(video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (RuntimeException e) {
            return null;
        }
        if (uri == null) {
            return null;
        }
        try (InputStream in = new FileInputStream(file); OutputStream out = resolver.openOutputStream(uri)) {
            if (out == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } catch (IOException | RuntimeException e) {
            resolver.delete(uri, null, null);
            return null;
        }
        return uri;
    }
}
