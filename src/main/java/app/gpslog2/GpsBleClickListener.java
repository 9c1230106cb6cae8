/*
 * Serves several clicks of the GPS BLE activity from one listener whose action code, fixed at
 * construction, picks the branch: 0 closes the activity, 1 opens a model-specific HTML guide, 2
 * hides it, 3 deals with location services and permission, and any other code starts a camera
 * connection. The branches share activity state: the camera, the web view and guide frame, and
 * gpsState, the insets stored by GpsBleCallbacks. A connection returning code 1 queues the
 * wait-progress message that GpsBleCallbacks.onError checks for when the result arrives.
 */
package app.gpslog2;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

import com.fenrovex.eos.BleConnection2;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.CameraHelper;
import jp.co.fenrovex.ic.cameraconnect.gps.CCGpsBleActivity;

import app.analytics2.CameraAnalytics;
import app.connect.CameraConnectManager;
import app.core.message.Message2;
import app.core.message.MessageId;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessagePriority;
import app.image.TaskHolder;
import app.libversion.MultiHelper;

import app.util.EventCodeMapper;

import app.util.StringUtil;

public final class GpsBleClickListener implements View.OnClickListener {

   public final CCGpsBleActivity activity;

   public final int action;

   public GpsBleClickListener(CCGpsBleActivity activity, int action) {
      this.activity = activity;
      this.action = action;
   }

   @Override
   public final void onClick(View view) {
      CCGpsBleActivity activity = this.activity;
      switch (action) {
         case 0: {
            activity.finish();
            return;
         }
         case 1: {
            int modelCode = activity.camera.getModelId();
            String baseUrl = "file:///android_asset/html/".concat(CameraHelper.getLanguageFolder());
            String guideUrl = "";
            // Pick the guide page matching the camera model.
            switch (modelCode) {
               case -2147482601:
               case -2147482588:
               case -2147482573:
                  guideUrl = StringUtil.join(baseUrl, "/gpsble_guide_spaner_3item.html");
                  break;
               case -2147482591:
               case -2147482571:
               case -2147482570:
               case -2147482569:
               case -2147482541:
               case -2147482524:
               case -2147482523:
               case 1073742360:
                  guideUrl = StringUtil.join(baseUrl, "/gpsble_guide_wireless_3item.html");
                  break;
               case -2147482521:
                  guideUrl = StringUtil.join(baseUrl, "/gpsble_guide_wireless_2item_zoom.html");
                  break;
               case -2147482520:
               case -2147482473:
               case -2147482472:
               case 2056:
               case 2065:
               case 2066:
                  guideUrl = StringUtil.join(baseUrl, "/gpsble_guide_wireless_2item.html");
                  break;
               case 1042:
               case 2049:
               case 2052:
               case 2053:
               case 60293120:
               case 68681728:
                  guideUrl = StringUtil.join(baseUrl, "/gpsble_guide_spaner_2item.html");
                  break;
               case 68616192:
                  guideUrl = StringUtil.join(baseUrl, "/gpsble_guide_hammer_2item.html");
                  break;
            }
            // A model code missing from the switch leaves guideUrl at its initial value, and that
            // is what gets loaded.
            activity.webView.loadUrl(guideUrl);
            // On API level 35 and later the frame is padded from the stored insets, the bottom
            // inset on the frame and the top inset on its navigation view.
            if (Build.VERSION.SDK_INT >= 35) {
               View frameView = activity.findViewById(R.id.gps_ble_html_frame_view);
               View frameNaviView = activity.findViewById(R.id.gps_ble_html_frame_navi_view);
               frameView.setPadding(0, 0, 0, activity.gpsState.bottom);
               frameNaviView.setPadding(0, activity.gpsState.top, 0, 0);
            }
            // Shows the frame (0 is View.VISIBLE) and notifies the activity before the slide-in
            // starts.
            activity.htmlFrameView.setVisibility(0);
            activity.notifyHtmlFrameVisibility();
            // Both X values are absolute zero, and Y runs from one full frame height below
            // (relative-to-self 1.0) to its place, so the guide slides up over 500 ms, slowing
            // toward the end.
            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0.0f, 0, 0.0f, 1, 1.0f, 1, 0.0f);
            translateAnimation.setInterpolator(new DecelerateInterpolator());
            translateAnimation.setDuration(500L);
            activity.htmlFrameView.startAnimation(translateAnimation);
            BleConnection2 camera = activity.camera;
            if (camera != null) {
               // The product id arrives as hex text, is parsed base 16 and printed back as
               // lowercase hex with a 0x prefix: "1A2B" becomes 6699 and then "0x1a2b". Text that
               // is not hex throws NumberFormatException.
               Integer productId = Integer.parseInt(camera.getProductIdHex(), 16);
               CameraAnalytics analytics = CameraAnalytics.INSTANCE;
               // The formatted id is stored on the analytics singleton, and the cc_gps_ble_html
               // event is sent only when logging is enabled.
               if (analytics.loggingEnabled) {
                  Bundle bundle = new Bundle();
                  bundle.putString("product_id", analytics.productId = String.format("0x%x", productId));
                  analytics.firebaseAnalytics.a(bundle, "cc_gps_ble_html");
               }
            }
            return;
         }
         case 2: {
            activity.hideHtmlFrame();
            return;
         }
         case 3: {
            GpsLogManager.getInstance();
            // With location services off, settings are opened with code 5 and the permission state
            // is not acted on.
            boolean locationEnabled = GpsLogManager.isLocationEnabled();
            MultiHelper.getInstance();
            int permissionState = MultiHelper.getPermissionState(3, activity);
            if (locationEnabled) {
               // The permission state becomes an index: 0 requests the permission with request
               // code 1002, 1 opens settings with code 1, 2 asks for background location, and any
               // other index does nothing.
               int stateIndex = EventCodeMapper.toIndex(permissionState);
               if (stateIndex == 0) {
                  MultiHelper.getInstance();
                  MultiHelper.requestPermissions(activity, 3, 1002);
               } else if (stateIndex == 1) {
                  MultiHelper multiHelper = MultiHelper.getInstance();
                  Context applicationContext = activity.getApplicationContext();
                  multiHelper.getClass();
                  MultiHelper.openSettings(applicationContext, 1);
               } else if (stateIndex == 2) {
                  activity.requestBackgroundLocationPermission();
               }
            } else {
               MultiHelper multiHelper2 = MultiHelper.getInstance();
               Context applicationContext2 = activity.getApplicationContext();
               multiHelper2.getClass();
               MultiHelper.openSettings(applicationContext2, 5);
            }
            return;
         }
         default: {
            // A new GpsBleCallbacks is passed so the connection result reaches onError for this
            // activity; the returned code picks the next step here.
            int resultCode = CameraConnectManager.INSTANCE.connectCamera(activity.cameraImage, new GpsBleCallbacks(activity)).code;
            if (resultCode == 1) {
               TaskHolder taskHolder = TaskHolder.getInstance();
               CCMessagePriority messagePriority = CCMessagePriority.PRIORITY_LOW;
               BleGpsDialogHandler detailsCallback = activity.resultCallback;
               MessageId messageId = MessageId.MSG_ID_GPS_BLE_WAIT_PROGRESS;
               // The message is enqueued only when addEntry accepts it at low priority with the
               // activity's resultCallback.
               if (taskHolder.addEntry(messageId, messagePriority, detailsCallback)) {
                  Message2 message = new Message2(messageId);
                  TaskHolder.getInstance().enqueueMessage(message, false, false, true);
               }
            } else if (resultCode == 67) {
               // Code 67 goes to the camera setting dialog; any other code does nothing here.
               activity.showCameraSettingDialog();
            }
            return;
         }
      }
   }
}
