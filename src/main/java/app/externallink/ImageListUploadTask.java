/*
 * Background job started by ExternalAppLinkManager.sendImageList. It builds one JSON document
 * describing the camera and the image ids, then inserts it as the list_json value into the
 * manager's uploadUri provider. A missing resolver, a JSON error or an exception from the insert
 * ends the run with no result and no retry.
 */
package app.externallink;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Image list upload task.
 */
public final class ImageListUploadTask implements Runnable {
    public final ExternalAppLinkManager manager;
    public final Context context;
    public final String cameraSerialNumber;
    public final String cameraMacAddress;
    public final int cameraModelId;
    public final String renneRiaUuid;
    public final ArrayList imageIds;

    public ImageListUploadTask(ExternalAppLinkManager manager, Context context, String cameraSerialNumber, String cameraMacAddress, int cameraModelId, String renneRiaUuid, ArrayList imageIds) {
        this.manager = manager;
        this.context = context;
        this.cameraSerialNumber = cameraSerialNumber;
        this.cameraMacAddress = cameraMacAddress;
        this.cameraModelId = cameraModelId;
        this.renneRiaUuid = renneRiaUuid;
        this.imageIds = imageIds;
    }

    @Override
    public final void run() {
        String cameraMacAddress = this.cameraMacAddress;
        int cameraModelId = this.cameraModelId;
        String renneRiaUuid = this.renneRiaUuid;
        ArrayList imageIds = this.imageIds;
        ExternalAppLinkManager externalAppLinkManager = this.manager;
        externalAppLinkManager.getClass();
        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver == null) {
            return;
        }
        String cameraSerialNumber = this.cameraSerialNumber;
        // A null serial is sent as an empty string. The MAC address and UUID go in as given, and
        // JSONObject.put drops a key whose value is null.
        if (cameraSerialNumber == null) {
            cameraSerialNumber = "";
        }
        String listJson = null;
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("FormatVersion", 1);
            jSONObject.put("CameraSerialNumber", cameraSerialNumber);
            jSONObject.put("CameraMacAddress", cameraMacAddress);
            // The model id is written as eight lowercase hex digits: 1025 becomes 0x00000401, and
            // a negative id prints its two's-complement bits, so -1 gives 0xffffffff.
            jSONObject.put("CameraModelId", String.format("0x%08x", Integer.valueOf(cameraModelId)));
            jSONObject.put("RenneRiaUUID", renneRiaUuid);
            JSONArray jSONArray = new JSONArray();
            for (int index = 0; index < imageIds.size(); index++) {
                // Each element must be a String; every id becomes its own object with an Id key in
                // ImageList, in list order.
                String imageId = (String) imageIds.get(index);
                JSONObject jSONObject2 = new JSONObject();
                jSONObject2.put("Id", imageId);
                jSONArray.put(jSONObject2);
            }
            jSONObject.put("ImageList", jSONArray);
            listJson = jSONObject.toString();
        } catch (JSONException e) {
            e.toString();
        }
        // listJson is null only when building failed; an empty id list would still produce a
        // document with an empty ImageList.
        if (listJson == null || listJson.isEmpty()) {
            return;
        }
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("list_json", listJson);
            // The URI returned by the insert is ignored, and security and other exceptions are
            // swallowed.
            contentResolver.insert(externalAppLinkManager.uploadUri, contentValues);
        } catch (SecurityException e) {
            e.toString();
        } catch (Exception e) {
            e.toString();
        }
    }
}
