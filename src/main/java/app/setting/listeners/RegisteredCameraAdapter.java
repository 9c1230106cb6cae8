/*
 * Builds each row of the registered-camera list in the settings screen from a CameraInfo, and
 * wires the row's delete, firmware-update and product-registration buttons to
 * RegisteredCameraClickListener instances tagged 0, 1 and 2. getView reuses or inflates the row,
 * then fills it from several shared singletons: BLE and connected-camera lookups in
 * CameraConnectManager, the GPS log's tracking state, the template camera selected through
 * CameraHelper, the current EOSCore camera, login state and the product registration state. Rows
 * are read from items and inflated with inflater and itemLayoutId, so those fields must be set
 * before the list is drawn; the list passed to the constructor only reaches the superclass.
 */
package app.setting.listeners;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrovex.eos.BleConnection2;
import com.fenrovex.eos.BleGpsState;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;
import jp.co.fenrovex.ic.cameraconnect.common.CameraHelper;

import app.renneria.RenneRiaManager;

import app.connect.CameraConnectManager;
import app.connect.CameraInfo;

import app.gpslog2.AppCallbackHub;
import app.gpslog2.GpsLogManager;
import app.gpslog2.TrackingState;

import app.util.StringUtil;

import app.util.EventCodeMapper;

public final class RegisteredCameraAdapter extends ArrayAdapter {
    public int itemLayoutId;
    /**
     * getView indexes this by position, while the row count comes from the list given to the
     * superclass, so the two must stay the same length and order.
     */
    public ArrayList items;
    public LayoutInflater inflater;
    /**
     * Holder whose target the click listeners cast to the settings activity; while it is null,
     * every button on every row does nothing when tapped.
     */
    public AppCallbackHub host;

    public RegisteredCameraAdapter(Context context, int resource, List list) {
        super(context, resource, list);
    }

    @Override
    public final View getView(int position, View view, ViewGroup viewGroup) {
        String string;
        // A recycled row is refilled in place, so each part below sets its own text and visibility
        // instead of relying on the layout's defaults.
        if (view == null) {
            view = this.inflater.inflate(this.itemLayoutId, (ViewGroup) null);
        }
        CameraInfo cameraInfo = ((RegisteredCameraItem) this.items.get(position)).camera;
        ImageView imageView = (ImageView) view.findViewById(R.id.setting_registered_camera_image_view);
        imageView.setImageResource(CameraHelper.getCameraImageResId(cameraInfo.modelId));
        TextView textView = (TextView) view.findViewById(R.id.setting_registered_camera_nickname_text_view);
        String nickname = cameraInfo.nickName;
        // The label falls back to the model name when the nickname is null or empty, e.g. nickname
        // "" with model name "X" shows "X".
        if (nickname == null || nickname.isEmpty()) {
            string = cameraInfo.modelName;
        } else {
            string = cameraInfo.nickName;
        }
        textView.setText(string);
        ImageView imageView2 = (ImageView) view.findViewById(R.id.setting_registered_camera_ble_image);
        ImageView imageView3 = (ImageView) view.findViewById(R.id.setting_registered_camera_gps_image);
        ImageView imageView4 = (ImageView) view.findViewById(R.id.setting_registered_camera_wifi_image);
        ImageView imageView5 = (ImageView) view.findViewById(R.id.setting_registered_camera_usb_image);
        boolean bleRegistered = cameraInfo.useBle;
        // BLE and GPS icons only appear for cameras registered for BLE; the BLE icon is shown
        // selected when a live BLE connection matching the model id and nickname is found.
        if (bleRegistered) {
            BleConnection2 findBleCamera = CameraConnectManager.INSTANCE.findBleCamera(3, cameraInfo.modelId, cameraInfo.nickName);
            if (findBleCamera != null) {
                imageView2.setSelected(true);
            } else {
                imageView2.setSelected(false);
            }
            imageView2.setVisibility(0);
            // The GPS icon needs all three together: a live BLE connection, that connection
            // reporting that it wants GPS, and the app's GPS log currently tracking.
            if (findBleCamera != null && findBleCamera.getGpsState() == BleGpsState.BLE_GPS_STATE_WANTED && GpsLogManager.getInstance().trackingStatus == TrackingState.TRACKING) {
                imageView3.setVisibility(0);
            } else {
                imageView3.setVisibility(8);
            }
        } else {
            imageView2.setVisibility(8);
            imageView3.setVisibility(8);
        }
        CameraConnectManager cameraConnectManager = CameraConnectManager.INSTANCE;
        String identifier = cameraInfo.macAddress;
        cameraConnectManager.getClass();
        // Looks up a currently connected camera by the stored MAC address; a null result leaves
        // both the USB and Wi-Fi flags false.
        EOSCamera connectedCamera = CameraConnectManager.findConnectedCamera(identifier);
        boolean usbConnected = false;
        boolean wifiSelected = false;
        boolean hidesVersion = true;
        if (connectedCamera != null) {
            usbConnected = connectedCamera.isUsbConnection();
            // A connected camera that is not on USB counts as connected over Wi-Fi, so at most one
            // of the two icons shows as active.
            wifiSelected = true ^ usbConnected;
        }
        // The Wi-Fi icon appears for a camera registered by BLE, manual Wi-Fi or NFC and is
        // highlighted only while connected over Wi-Fi; the USB icon appears only while connected
        // over USB.
        if (bleRegistered || cameraInfo.useManualWifi || cameraInfo.useNfc) {
            imageView4.setSelected(wifiSelected);
            imageView4.setVisibility(0);
        } else {
            imageView4.setVisibility(8);
        }
        if (usbConnected) {
            imageView5.setVisibility(0);
        } else {
            imageView5.setVisibility(8);
        }
        TextView textView2 = (TextView) view.findViewById(R.id.setting_registered_camera_model_name_text_view);
        StringBuilder sb = new StringBuilder();
        sb.append(view.getResources().getString(R.string.str_registcamera_model_name_title));
        sb.append(" : ");
        String modelName = cameraInfo.modelName;
        // A null model name leaves the row as the title and " : " with nothing after it.
        if (modelName == null) {
            modelName = "";
        }
        sb.append(modelName);
        textView2.setText(sb.toString());
        TextView textView3 = (TextView) view.findViewById(R.id.setting_registered_camera_serial_no_text_view);
        // The serial-number row appears only for models CameraHelper reports as supported.
        if (CameraHelper.isSupportedCamera(cameraInfo.modelId)) {
            StringBuilder sb2 = new StringBuilder();
            sb2.append(view.getResources().getString(R.string.str_registcamera_serial_no_title));
            sb2.append(" : ");
            String serialNumber = cameraInfo.serialNumber;
            if (serialNumber == null) {
                serialNumber = "";
            }
            sb2.append(serialNumber);
            textView3.setText(sb2.toString());
            textView3.setVisibility(0);
        } else {
            textView3.setVisibility(8);
        }
        TextView textView4 = (TextView) view.findViewById(R.id.setting_registered_camera_connect_date_text_view);
        StringBuilder sb3 = new StringBuilder();
        sb3.append(view.getResources().getString(R.string.str_registcamera_connect_date_title));
        sb3.append(" : ");
        // Works on a copy of the stored date; with no date the row shows just the title and
        // separator.
        Date date = cameraInfo.date != null ? (Date) cameraInfo.date.clone() : null;
        String dateText = "";
        if (date != null) {
            Calendar instance = Calendar.getInstance(TimeZone.getDefault());
            instance.setTimeInMillis(date.getTime());
            // The date part uses the locale's medium style (2) and the time part a fixed 24-hour
            // HH:mm:ss with Locale.US digits, both in the device's default time zone, joined by a
            // single space.
            DateFormat dateInstance = DateFormat.getDateInstance(2, Locale.getDefault());
            dateInstance.setTimeZone(instance.getTimeZone());
            String format = dateInstance.format(instance.getTime());
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
            simpleDateFormat.setTimeZone(instance.getTimeZone());
            dateText = StringUtil.concat(format, " ", simpleDateFormat.format(instance.getTime()));
        }
        sb3.append(dateText);
        textView4.setText(sb3.toString());
        TextView textView5 = (TextView) view.findViewById(R.id.setting_registered_camera_version_text_view);
        // Selects the model's template camera in CameraHelper and reads it back through
        // CameraHelper.camera; this same object also decides the firmware-update button further
        // down.
        CameraHelper.setCurrentCamera(cameraInfo.modelId);
        EOSCamera templateCamera = CameraHelper.camera;
        if (templateCamera.isFirmwareVersionHidden()) {
            textView5.setVisibility(8);
        } else {
            // Models whose firmware version is not shown
            int modelCode = templateCamera.modelId;
            // hidesVersion stays true for the listed model codes, so the version row shows only
            // when the template does not hide it and the code is outside this list.
            if (modelCode != 57933824 && modelCode != 58982400 && modelCode != 60030976 && modelCode != 60227584 && modelCode != 60293120 && modelCode != 60358656 && modelCode != 60358657 && modelCode != 67174400 && modelCode != 67239936 && modelCode != 67305472 && modelCode != 67436544 && modelCode != 67502080 && modelCode != 67567616 && modelCode != 68157440 && modelCode != 68419584 && modelCode != 68550656 && modelCode != 68616192 && modelCode != 68681728 && modelCode != 1074258372) {
                hidesVersion = false;
            }
            if (hidesVersion) {
                textView5.setVisibility(8);
            } else {
                StringBuilder sb4 = new StringBuilder();
                sb4.append(view.getResources().getString(R.string.str_registcamera_firmware_version_title));
                sb4.append(" : ");
                String firmwareVersion = cameraInfo.firmwareVersion;
                if (firmwareVersion == null) {
                    firmwareVersion = "";
                }
                sb4.append(firmwareVersion);
                textView5.setText(sb4.toString());
                textView5.setVisibility(0);
            }
        }
        ((ImageButton) view.findViewById(R.id.setting_registered_camera_trash_button)).setOnClickListener(new RegisteredCameraClickListener(this, cameraInfo, 0));
        View findViewById = view.findViewById(R.id.setting_registered_camera_firmware_update_btn);
        CameraHelper.setCurrentCamera(cameraInfo.modelId);
        // The firmware-update button appears only when the template reports Nordatra support and a
        // firmware version is stored for this camera.
        if (templateCamera.isNordatraSupported() && cameraInfo.firmwareVersion != null) {
            findViewById.setVisibility(0);
        } else {
            findViewById.setVisibility(8);
        }
        // While a camera is connected, only that camera can be updated
        EOSCamera eOSCamera = EOSCore.instance.camera;
        if (eOSCamera != null && eOSCamera.connected) {
            if (CameraConnectManager.findConnectedCamera(cameraInfo.macAddress) != null) {
                findViewById.setEnabled(true);
            } else {
                findViewById.setEnabled(false);
            }
        } else {
            findViewById.setEnabled(true);
        }
        findViewById.setOnClickListener(new RegisteredCameraClickListener(this, cameraInfo, 1));
        int registrationState = 0;
        TextView textView6 = (TextView) view.findViewById(R.id.setting_registered_camera_renneria_reg_state_text_view);
        // Registration status is looked up only for supported models while the user is logged in;
        // otherwise registrationState stays 0, the status text is hidden and the register button
        // is hidden too.
        if (CameraHelper.isSupportedCamera(cameraInfo.modelId) && AppPreferences.instance.isLoggedIn()) {
            RenneRiaManager renneRiaManager = RenneRiaManager.getInstance();
            int productId = cameraInfo.modelId;
            String productModel = cameraInfo.modelName;
            String productSerial = cameraInfo.serialNumber;
            String hostAddress = cameraInfo.macAddress;
            renneRiaManager.getClass();
            registrationState = RenneRiaManager.getRegisterState(productId, productModel, productSerial, hostAddress);
            // EventCodeMapper turns the raw state into an index mapped here as 0 registered, 1 not
            // registered, 2 registering; any other index leaves stateTextId at 0 and no status
            // text is set.
            int stateIndex = EventCodeMapper.ordinal(registrationState);
            int stateTextId = 0;
            if (stateIndex != 0) {
                if (stateIndex != 1) {
                    if (stateIndex == 2) {
                        stateTextId = R.string.str_register_product_state_registering;
                    }
                } else {
                    stateTextId = R.string.str_register_product_state_not_registered;
                }
            } else {
                stateTextId = R.string.str_register_product_state_registered;
            }
            if (stateTextId != 0) {
                textView6.setText(getContext().getString(R.string.str_renneria_title) + " : " + getContext().getString(stateTextId));
                textView6.setVisibility(0);
            }
        } else {
            textView6.setVisibility(8);
        }
        View findViewById2 = view.findViewById(R.id.setting_registered_camera_renneria_register_btn);
        findViewById2.setOnClickListener(new RegisteredCameraClickListener(this, cameraInfo, 2));
        // The register button follows the raw value from getRegisterState, not the mapped index:
        // it is visible only when that value equals 2 and gone otherwise.
        findViewById2.setVisibility(2 != registrationState ? 8 : 0);
        return view;
    }
}
