/*
 * Callback whose behaviour is chosen by kind, with a target whose type depends on which interface
 * method is called. As a FileReadyCallback, it parses a tensor file into a RuleIndex and then
 * loads each RuleRecord in the target list against it, downloading rule files that are missing. As
 * a camera ResultListener, kind 1 releases a Semaphore, kind 2 updates stream-stop state or shows
 * an error, and any other kind resets streaming time or posts a UI runnable. As an
 * AgreementResultCallback, it advances the TaskHolder queue, reapplies the theme and, for kind 4,
 * applies the analytics choice.
 */
package app.rules;

import com.fenrovex.eos.CameraErrorCode;
import com.fenrovex.eos.ResultListener;

import java.io.DataInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Semaphore;

import kotlin.jvm.internal.Intrinsics;
import app.core.message.AgreementResultCallback;
import app.core.message.MessageId;
import app.download.FileDownloadTask;
import app.download.FileReadyCallback;
import app.nordatra.NordatraActionRunnable;
import app.image.TaskHolder;
import app.libversion.MultiHelper;
import app.livestream.listener.ActivityBinding;
import app.livestream.listener.StreamDialogHandler;
import app.safety.CrashShield;
import app.setting.listeners.AgreementDialogHandler;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;
import jp.co.fenrovex.ic.cameraconnect.common.SettingListView;
import jp.co.fenrovex.ic.cameraconnect.liveStream.CCLiveStreamActivity;
import jp.co.fenrovex.ic.cameraconnect.setting.CCAppSettingActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public final class RuleCallback implements FileReadyCallback, ResultListener, AgreementResultCallback {
    public final int kind;
    public final Object target;

    public RuleCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // app.download.FileReadyCallback
    public void loadRules(File file) {
        // For this method the target must be a list of RuleRecord. The cast runs before file is
        // checked for null.
        ArrayList arrayList = (ArrayList) this.target;
        Intrinsics.checkNotNullParameter(file, "file");
        HashMap labelMap = RuleIndex.labelMap;
        HashMap mapWithLabels = null;
        // Layout: 4-byte little-endian header length, a JSON header of tensor names and shapes, then the float data
        readTensors:
        if (!CrashShield.isObjectCrashing(RuleStorage.class)) {
            try (InputStream inputStream = new FileInputStream(file)) {
                // The whole file is read into one array sized by available(), and every later
                // bounds check compares against that count.
                int available = inputStream.available();
                DataInputStream dataInputStream = new DataInputStream(inputStream);
                byte[] bytes = new byte[available];
                dataInputStream.readFully(bytes);
                dataInputStream.close();
                if (available >= 4) {
                    ByteBuffer headerSizeBuffer = ByteBuffer.wrap(bytes, 0, 4);
                    headerSizeBuffer.order(ByteOrder.LITTLE_ENDIAN);
                    int headerSize = headerSizeBuffer.getInt();
                    // offset marks where the next tensor's floats begin. Example: a header length
                    // of 20 puts the first tensor at byte 24.
                    int offset = headerSize + 4;
                    if (available >= offset) {
                        JSONObject header = new JSONObject(new String(bytes, 4, headerSize, StandardCharsets.UTF_8));
                        JSONArray names = header.names();
                        int nameCount = names.length();
                        String[] keys = new String[nameCount];
                        for (int i = 0; i < nameCount; i++) {
                            keys[i] = names.getString(i);
                        }
                        // Tensors are read in sorted name order, not header order, so data offsets
                        // follow the alphabetical sequence of the keys.
                        if (nameCount > 1) {
                            Arrays.sort(keys);
                        }
                        HashMap tensors = new HashMap();
                        for (int i = 0; i < nameCount; i++) {
                            String key = keys[i];
                            if (key != null) {
                                JSONArray shapeArray = header.getJSONArray(key);
                                int dimensions = shapeArray.length();
                                int[] shape = new int[dimensions];
                                int size = 1;
                                for (int j = 0; j < dimensions; j++) {
                                    shape[j] = shapeArray.getInt(j);
                                    size *= shape[j];
                                }
                                // Each float takes four bytes. Example: shape [2, 3] gives size 6,
                                // so 24 bytes are read and offset advances by 24.
                                int byteCount = size * 4;
                                int end = offset + byteCount;
                                // A tensor that runs past the end of the file abandons the whole
                                // map; mapWithLabels stays null, so no partial result is used.
                                if (end > available) {
                                    break readTensors;
                                }
                                ByteBuffer dataBuffer = ByteBuffer.wrap(bytes, offset, byteCount);
                                dataBuffer.order(ByteOrder.LITTLE_ENDIAN);
                                RuleTensor ruleTensor = new RuleTensor(shape);
                                dataBuffer.asFloatBuffer().get(ruleTensor.values, 0, size);
                                tensors.put(key, ruleTensor);
                                offset = end;
                            }
                        }
                        mapWithLabels = tensors;
                    }
                }
            } catch (Exception unused) {
            } catch (Throwable th) {
                CrashShield.handleThrowable(th, RuleStorage.class);
            }
        }
        // Renames tensors through RuleIndex.labelMap. A key found in the map is stored under its
        // label, and a key not found keeps its own name. A key that maps to null discards the
        // whole result.
        if (mapWithLabels != null) {
            HashMap map = new HashMap();
            Map map2 = null;
            if (!CrashShield.isObjectCrashing(RuleIndex.class)) {
                try {
                    map2 = RuleIndex.labelMap;
                } catch (Throwable th) {
                    CrashShield.handleThrowable(th, RuleIndex.class);
                    map2 = null;
                }
            }
            for (Map.Entry entry : (Set<Map.Entry>) mapWithLabels.entrySet()) {
                if (map2 != null && map2.containsKey(entry.getKey())) {
                    String label = (String) map2.get(entry.getKey());
                    if (label == null) {
                        map = null;
                        break;
                    } else {
                        map.put(label, entry.getValue());
                    }
                } else {
                    map.put((String) entry.getKey(), (RuleTensor) entry.getValue());
                }
            }
            mapWithLabels = map;
        }
        // If building the RuleIndex throws, the method also ends without loading any rules.
        RuleIndex ruleIndex = null;
        if (mapWithLabels != null) {
            try {
                ruleIndex = new RuleIndex(mapWithLabels);
            } catch (Exception unused) {
                ruleIndex = null;
            }
        }
        if (ruleIndex == null) {
            return;
        }
        // Every record is loaded against the same RuleIndex. The file name joins name, version and
        // _rule: for example, name ab and version 3 give ab_3_rule inside rulesDir.
        int size = arrayList.size();
        int i = 0;
        while (i < size) {
            RuleRecord ruleRecord = (RuleRecord) arrayList.get(i);
            i++;
            String fileName = ruleRecord.name + "_" + ruleRecord.version + "_rule";
            String url = ruleRecord.url;
            aa.c_2 ruleLoader = new aa.c_2(ruleRecord, 20, ruleIndex);
            File ruleFile = new File(RuleStorage.rulesDir(), fileName);
            // A download starts only when a url exists and the file is absent, and ruleLoader is
            // handed to the FileDownloadTask. Otherwise the local file goes to ruleLoader at once,
            // including the case where url is null and the file does not exist.
            if (url != null && !ruleFile.exists()) {
                new FileDownloadTask(url, ruleFile, ruleLoader).execute(new String[0]);
                continue;
            }
            ruleLoader.loadRules(ruleFile);
        }
    }

    @Override // com.fenrovex.eos.ResultListener
    public void onResult(CameraErrorCode cameraErrorCode, Object result) {
        // Kind 0 and any kind other than 1 and 2 take the default branch, which expects an
        // ActivityBinding target.
        switch (this.kind) {
            default:
                ActivityBinding activityBinding = (ActivityBinding) this.target;
                CCLiveStreamActivity cCLiveStreamActivity = activityBinding.activity;
                // Code 0 means success and resets streamingTime. Any other code posts
                // NordatraActionRunnable 4 to the UI thread.
                if (cameraErrorCode.code != 0) {
                    cCLiveStreamActivity.runOnUiThread(new NordatraActionRunnable(4, activityBinding));
                } else {
                    cCLiveStreamActivity.streamingTime = 0L;
                }
                break;
            case 1:
                Semaphore semaphore = (Semaphore) this.target;
                // Released on failure too, so the waiting thread goes on to send the URL.
                semaphore.release();
                break;
            case 2:
                StreamDialogHandler streamDialogHandler = (StreamDialogHandler) this.target;
                CCLiveStreamActivity cCLiveStreamActivity2 = streamDialogHandler.activity;
                // A non-zero code hides the wait progress before showing the error message; code 0
                // resets streamStopTime instead.
                if (cameraErrorCode.code != 0) {
                    CCLiveStreamActivity.hideWaitProgress();
                    cCLiveStreamActivity2.showMessageResource(R.string.str_livestream_error_camera_other_message, MessageId.MSG_ID_LIVESTREAM_MESSAGE);
                } else {
                    cCLiveStreamActivity2.streamStopTime = 0L;
                }
                break;
        }
    }

    @Override // app.core.message.AgreementResultCallback
    public void onResult(boolean z, boolean z3) {
        // The cast runs before the switch, so every kind needs an AgreementDialogHandler target.
        AgreementDialogHandler agreementDialogHandler = (AgreementDialogHandler) this.target;
        switch (this.kind) {
            default:
                // The default kind advances the TaskHolder queue for this message id and reapplies
                // the theme; both flags are ignored.
                TaskHolder.getInstance().processNext(MessageId.MSG_ID_SETTING_YOUTUBE_PP_VIEW);
                CCAppSettingActivity cCAppSettingActivity = agreementDialogHandler.activity;
                cCAppSettingActivity.applyTheme(AppPreferences.instance.getThemeType());
                break;
            case 4:
                TaskHolder taskHolder = TaskHolder.getInstance();
                MessageId messageId = MessageId.MSG_ID_ANALYTICS_AGREEMENT_VIEW;
                taskHolder.processNext(messageId);
                CCAppSettingActivity cCAppSettingActivity2 = agreementDialogHandler.activity;
                AppPreferences appPreferences = AppPreferences.instance;
                cCAppSettingActivity2.applyTheme(appPreferences.getThemeType());
                // Nothing more happens unless z3 is false. Then z true shows the marketing
                // agreement. z false withdraws analytics consent, advances the same message id a
                // second time and marks the agreement as shown. In both cases the settings list is
                // refreshed if it exists.
                if (!z3) {
                    if (z) {
                        cCAppSettingActivity2.showMarketingAgreement(false);
                    } else {
                        MultiHelper.getInstance().setAnalyticsConsent(false, null, null);
                        TaskHolder.getInstance().processNext(messageId);
                        appPreferences.setAgreementShown(true);
                    }
                    SettingListView settingListView = cCAppSettingActivity2.appSettingView;
                    if (settingListView != null) {
                        settingListView.refresh();
                        break;
                    }
                }
                break;
        }
    }
}
