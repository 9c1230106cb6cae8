/*
 * Runs one of three background jobs chosen by type, reading owner and param as the kinds that job
 * expects. Type 0 fetches a JSON document for a ReportUploader, retries once with authorization
 * after a 401, stores its url field in pendingUrl and then wakes the waiting request through
 * cancelTask. Type 1, set by the two-argument constructor, routes an ImageItem into a camera
 * transfer path on a CameraCaptureController, with param as listener. Any other type fetches XML
 * and hands the parser to FirmwareManager.parseFirmwareList, reporting failures through
 * notifyResult. Owner and param are cast without checks, so the type must match the objects passed
 * in.
 */
package app.galvivik;

import android.util.Xml;

import app.exif.ImageFileHelper;
import app.core.ServerAddress;
import app.nordatra.FirmwareManager;

import com.fenrovex.eos.CameraItem;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import app.transfer.DownloadSizeCallback;
import app.transfer.ImageItem;
import app.transfer.TransferStepCallback;
import transfer.DownloadController;

import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;
import jp.co.fenrovex.ic.cameraconnect.common.AppLog;
import jp.co.fenrovex.ic.cameraconnect.common.BackgroundTask;
import jp.co.fenrovex.ic.cameraconnect.top.CameraCaptureController;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import app.util.EventCodeMapper;

public final class NetworkTask extends BackgroundTask {

    public final int type;

    /**
     * Cast per type: ReportUploader for 0, CameraCaptureController for 1, FirmwareManager
     * otherwise; a mismatch throws ClassCastException inside doInBackground.
     */
    public final Object owner;

    /**
     * Null after the first constructor and must be set before the task runs: a String path for
     * type 0 and the default branch, the listener controller for type 1. Type 0 turns a null path
     * into result code 2.
     */
    public Object param;

    public NetworkTask(int type, Object owner) {
        this.type = type;
        this.owner = owner;
        this.param = null;
    }

    /**
     * Fires and clears the uploader's activeRequest once; a second call finds it null and does
     * nothing. The result passed in is not read by this method.
     */
    public void cancelTask(AccountCheckResult accountCheckResult) {
        ReportUploader reportUploader = (ReportUploader) this.owner;
        RequestCallback callback = reportUploader.activeRequest;
        if (callback != null) {
            // Cleared before the waiting uploader goes on, so the request it sets next stays.
            reportUploader.activeRequest = null;
            callback.onComplete();
        }
    }

    @Override
    public final Object doInBackground(Object obj) {
        switch (this.type) {
            case 0: {
                ReportUploader reportUploader = (ReportUploader) this.owner;
                String str = (String) this.param;
                if (str == null) {
                    cancelTask(AccountCheckResult.of(2));
                } else {
                    HttpURLConnection httpURLConnection = null;
                    HttpURLConnection authorizedConnection = null;
                    try {
                        httpURLConnection = (HttpURLConnection) new URL(ServerAddress.resolve(str)).openConnection();
                        httpURLConnection.setRequestMethod("GET");
                        // Redirects are not followed, so a 3xx answer counts like any other
                        // unexpected code and ends with 142.
                        httpURLConnection.setInstanceFollowRedirects(false);
                        httpURLConnection.connect();
                        int responseCode = httpURLConnection.getResponseCode();
                        DataInputStream dataInputStream;
                        if (responseCode == 200) {
                            dataInputStream = new DataInputStream(httpURLConnection.getInputStream());
                        } else {
                            // Only 200 and 401 go on; every other code reports 142 without reading
                            // a body.
                            if (responseCode != 401) {
                                httpURLConnection.getResponseCode();
                                cancelTask(AccountCheckResult.of(142));
                                return null;
                            }
                            // Retry the request with authorization.
                            authorizedConnection = ReportUploader.retryWithDigestAuth(reportUploader, httpURLConnection);
                            authorizedConnection.connect();
                            // The retried request must itself answer 200, and any other code also
                            // gives 142.
                            if (authorizedConnection.getResponseCode() != 200) {
                                httpURLConnection.getResponseCode();
                                cancelTask(AccountCheckResult.of(142));
                                return null;
                            }
                            authorizedConnection.getInputStream().toString();
                            dataInputStream = new DataInputStream(authorizedConnection.getInputStream());
                        }
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(dataInputStream, "UTF-8"));
                        StringBuilder sb = new StringBuilder();
                        while (true) {
                            String readLine = bufferedReader.readLine();
                            if (readLine == null) {
                                break;
                            }
                            sb.append(readLine);
                            sb.append(";");
                        }
                        bufferedReader.close();
                        // pendingUrl is set before cancelTask runs the callback, so the woken
                        // request can read it. getString throws when the body is not JSON or lacks
                        // a url field; the catch below then reports 142 and pendingUrl stays
                        // unchanged.
                        reportUploader.pendingUrl = new JSONObject(sb.toString()).getString("url");
                        cancelTask(AccountCheckResult.of(1));
                        return null;
                    } catch (Exception e) {
                        // Any exception from the network, the reader or JSON parsing ends in code
                        // 142.
                        e.toString();
                        cancelTask(AccountCheckResult.of(142));
                    } finally {
                        // This also runs after the early returns, so both connections are closed
                        // on every path.
                        if (authorizedConnection != null) {
                            authorizedConnection.disconnect();
                        }
                        if (httpURLConnection != null) {
                            httpURLConnection.disconnect();
                        }
                    }
                }
                return null;
            }
            case 1: {
                // Anything other than an ImageItem, null included, ends the task with no effect.
                ImageItem imageItem = obj instanceof ImageItem ? (ImageItem) obj : null;
                if (imageItem != null) {
                    CameraItem cameraItem = imageItem.source;
                    // An item whose state matches 8 skips the transfer and goes straight to the
                    // listener.
                    if (EventCodeMapper.equal(imageItem.state, 8)) {
                        ((CameraCaptureController) this.param).handleCaptureResult(imageItem);
                    } else if (cameraItem.mediaType == 2) {
                        // Items of media type 2 reset progress, move to state 2 and then branch on
                        // the ordinal of mode; ordinals 0 to 5 each start one transfer, and any
                        // other ordinal leaves the item notified but idle.
                        AppLog appLogger = AppLog.instance;
                        imageItem.percent = 0;
                        imageItem.setState(2);
                        DownloadController.getInstance().notifyItem(imageItem);
                        int typeIndex = EventCodeMapper.ordinal(imageItem.mode);
                        if (typeIndex == 0) {
                            CameraCaptureController.startFileTransfer((CameraCaptureController) this.owner, imageItem, (CameraCaptureController) this.param);
                        } else if (typeIndex == 1) {
                            CameraCaptureController cameraCaptureController = (CameraCaptureController) this.owner;
                            CameraCaptureController listener = (CameraCaptureController) this.param;
                            CameraItem target = imageItem.source;
                            // True when the item is not downloadable, and the same value goes to
                            // both the camera call and its callback. The callback's last argument
                            // tells the three camera calls apart: 3 for resize, 0 for full
                            // download, 1 for image file.
                            boolean useSecondary = !imageItem.downloadable;
                            EOSCore.instance.camera.resizeDownload(target, useSecondary, new TransferStepCallback(cameraCaptureController, imageItem, listener, useSecondary, target, 3));
                        } else if (typeIndex == 2) {
                            CameraCaptureController cameraCaptureController = (CameraCaptureController) this.owner;
                            CameraCaptureController listener = (CameraCaptureController) this.param;
                            CameraItem target = imageItem.source;
                            boolean useSecondary = !imageItem.downloadable;
                            EOSCore.instance.camera.downloadFull(target, false, useSecondary, new TransferStepCallback(cameraCaptureController, imageItem, listener, useSecondary, target, 0), null);
                        } else if (typeIndex == 3) {
                            CameraCaptureController cameraCaptureController = (CameraCaptureController) this.owner;
                            CameraCaptureController listener = (CameraCaptureController) this.param;
                            CameraItem target = imageItem.source;
                            boolean useSecondary = !imageItem.downloadable;
                            EOSCore.instance.camera.downloadImageFile(target, false, useSecondary, new TransferStepCallback(cameraCaptureController, imageItem, listener, useSecondary, target, 1));
                        } else if (typeIndex == 4) {
                            // Ordinals 4 and 5 share startItemTransfer and differ only in the
                            // boolean, false and then true.
                            CameraCaptureController.startItemTransfer((CameraCaptureController) this.owner, imageItem, false, (CameraCaptureController) this.param);
                        } else if (typeIndex == 5) {
                            CameraCaptureController.startItemTransfer((CameraCaptureController) this.owner, imageItem, true, (CameraCaptureController) this.param);
                        }
                    } else {
                        File directory = imageItem.file;
                        // A unique file name is derived from the item's folder path and source
                        // before any transfer starts.
                        imageItem.name = new String(ImageFileHelper.buildUniquePath(directory.getAbsolutePath(), imageItem.source, false));
                        if (cameraItem.mediaType != 2) {
                            EOSCore eosCore = EOSCore.instance;
                            // When a camera is present, can transfer and the item is not
                            // protected, the item takes mode 2 and state 4 and the size estimate
                            // with callback variant 0 carries the work on; the return keeps the
                            // later branches from running.
                            if (eosCore.camera != null && eosCore.camera.isTransferPossible() && !cameraItem.isProtected()) {
                                imageItem.mode = 2;
                                imageItem.percent = 0;
                                imageItem.setState(4);
                                DownloadController.getInstance().notifyItem(imageItem);
                                CameraCaptureController cameraCaptureController = (CameraCaptureController) this.owner;
                                CameraCaptureController listener = (CameraCaptureController) this.param;
                                CameraItem target = imageItem.source;
                                eosCore.camera.requestEstimateTranscodeSize(target, false, new DownloadSizeCallback(cameraCaptureController, imageItem, listener, target, 0));
                                return null;
                            }
                        }
                        // A transcoded item needs a connected camera: without one, only the
                        // progress reset is notified and nothing starts.
                        if (CameraCaptureController.needsTranscode(cameraItem)) {
                            imageItem.percent = 0;
                            DownloadController.getInstance().notifyItem(imageItem);
                            EOSCore eosCore = EOSCore.instance;
                            EOSCamera camera = eosCore.camera;
                            if (camera != null && camera.connected) {
                                imageItem.mode = 2;
                                CameraCaptureController cameraCaptureController = (CameraCaptureController) this.owner;
                                CameraCaptureController listener = (CameraCaptureController) this.param;
                                CameraItem target = imageItem.source;
                                // State 7 goes straight to the file transfer; other states first
                                // ask for a size estimate, using callback variant 1.
                                if (imageItem.state == 7) {
                                    CameraCaptureController.startFileTransfer(cameraCaptureController, imageItem, listener);
                                } else {
                                    eosCore.camera.requestEstimateTranscodeSize(target, false, new DownloadSizeCallback(cameraCaptureController, imageItem, listener, target, 1));
                                }
                            }
                        } else {
                            // No transcode is needed: mode 1 and state 2, then the direct file
                            // transfer.
                            imageItem.mode = 1;
                            imageItem.percent = 0;
                            imageItem.setState(2);
                            DownloadController.getInstance().notifyItem(imageItem);
                            CameraCaptureController.startFileTransfer((CameraCaptureController) this.owner, imageItem, (CameraCaptureController) this.param);
                        }
                    }
                }
                return null;
            }
            default: {
                HttpURLConnection httpURLConnection = null;
                InputStream inputStream = null;
                try {
                    httpURLConnection = (HttpURLConnection) new URL(ServerAddress.resolve((String) this.param)).openConnection();
                    httpURLConnection.setRequestMethod("GET");
                    // getResponseCode sends the request, so no explicit connect is needed; any
                    // code but 200 reports 132.
                    int responseCode = httpURLConnection.getResponseCode();
                    if (responseCode != 200) {
                        httpURLConnection.getResponseCode();
                        ((FirmwareManager) this.owner).notifyResult(AccountCheckResult.of(132));
                        return null;
                    }
                    inputStream = httpURLConnection.getInputStream();
                    if (inputStream == null) {
                        AppLog appLogger = AppLog.instance;
                        ((FirmwareManager) this.owner).notifyResult(AccountCheckResult.of(132));
                    } else if (stopped) {
                        AppLog appLogger = AppLog.instance;
                    } else {
                        XmlPullParser newPullParser = Xml.newPullParser();
                        try {
                            // With namespace processing off, element names are matched as written,
                            // prefixes included.
                            newPullParser.setFeature("http://xmlpull.org/v1/doc/features.html#process-namespaces", false);
                            // A null encoding lets the parser detect the encoding from the
                            // document.
                            newPullParser.setInput(inputStream, null);
                            FirmwareManager.parseFirmwareList((FirmwareManager) this.owner, newPullParser);
                        } catch (XmlPullParserException e) {
                            e.toString();
                            ((FirmwareManager) this.owner).notifyResult(AccountCheckResult.of(132));
                        }
                    }
                    return null;
                } catch (MalformedURLException e) {
                    e.toString();
                    ((FirmwareManager) this.owner).notifyResult(AccountCheckResult.of(132));
                } catch (IOException e) {
                    e.toString();
                    ((FirmwareManager) this.owner).notifyResult(AccountCheckResult.of(131));
                } finally {
                    // The stream is closed before the connection is dropped, and a failing close
                    // is ignored.
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.toString();
                        }
                    }
                    if (httpURLConnection != null) {
                        httpURLConnection.disconnect();
                    }
                }
                return null;
            }
        }
    }

    /**
     * Fixes type 1 and sets param at once, so this task is ready to run with the listener in
     * place.
     */
    public NetworkTask(CameraCaptureController cameraCaptureController, CameraCaptureController listener) {
        this.type = 1;
        this.owner = cameraCaptureController;
        this.param = listener;
    }
}
