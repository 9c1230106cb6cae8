package jp.co.fenrovex.ic.cameraconnect.top;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import camera.sdk.core.CameraDevice;
import camera.sdk.core.CameraEvent;
import camera.sdk.core.EventBus;
import camera.sdk.core.EventListener;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;

import app.core.base.shared.module.scene.SceneRegistry;
import app.core.base.shared.module.image.BitmapCache;
import app.core.base.shared.module.device.CameraListKind;
import app.core.base.shared.module.device.CameraManager;
import app.core.base.shared.module.location.GpsStatusHolder;
import app.core.base.shared.module.listener.BleStateClickListener;
import app.core.base.shared.module.listener.DisconnectClickListener;

import java.util.ArrayList;
import java.util.Iterator;

import jp.co.fenrovex.ic.cameraconnect.R;

/**
 * Top-screen panel showing Wi-Fi and BLE connection state. It refreshes on core and camera events
 * and unregisters on detach.
 */
public class CCTopConnectStateView extends FrameLayout implements EventListener {
    public Context context;
    public ImageView protectView;
    public StateCallback callback = null;

    public CCTopConnectStateView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.top_connect_state_view, this);

        this.context = context;
        this.protectView = (ImageView) findViewById(R.id.image_info_protect_view);
        findViewById(R.id.top_wifi_disconnect_btn).setOnClickListener(new DisconnectClickListener(this));
        findViewById(R.id.top_ble_state_btn).setOnClickListener(new BleStateClickListener(this));

        EventBus.instance.register(CameraEvent.Category.EOS_CORE_EVENT, this);
        EventBus.instance.register(CameraEvent.Category.EOS_CAMERA_EVENT, this);
    }

    /**
     * Detected cameras that are available and report power on go into powerOffCameraList; the
     * other available ones go into connectingPeripheralList. Connected BLE cameras that are
     * available and not initializing go into initializingList.
     */
    private String getBleConnectStatusString() {

        ArrayList<CameraDevice> powerOffCameraList = new ArrayList<>();
        ArrayList<CameraDevice> connectingPeripheralList = new ArrayList<>();
        ArrayList<CameraDevice> initializingList = new ArrayList<>();

        CameraManager cameraManager = CameraManager.instance;
        CameraListKind.Kind cameraListKind = CameraListKind.Kind.DETECT_CAMERA_LIST;
        ArrayList<CameraDevice> detectList = cameraManager.cameraLists.getList(cameraListKind);
        ArrayList<CameraDevice> connectedListBLE = EOSCore.instance.getConnectedBleCameras();
        CameraManager.instance.cameraLists.getList(CameraListKind.Kind.CONNECTED_CAMERA_LIST);

        if (detectList != null) {
            Iterator iterator = detectList.iterator();
            while (iterator.hasNext()) {
                CameraDevice cam = (CameraDevice) iterator.next();
                if (cam.isAvailable()) {
                    if (cam.isPowerOn()) {
                        powerOffCameraList.add(cam);
                    } else {
                        connectingPeripheralList.add(cam);
                    }
                }
            }
        }

        if (connectedListBLE != null) {
            Iterator iterator = connectedListBLE.iterator();
            while (iterator.hasNext()) {
                CameraDevice cam = (CameraDevice) iterator.next();
                if ((cam.isAvailable()) && (!cam.initializing)) {
                    initializingList.add(cam);
                }
            }
        }

        // Precedence: the first entry of initializingList wins. Otherwise the first connecting
        // camera is shown unless its connect state is 2. Otherwise exactly one camera in
        // powerOffCameraList with main-switch or auto power off is shown. Every other case yields
        // the empty string.
        String resultString = "";
        if (initializingList.size() > 0) {
            CameraDevice cam = initializingList.get(0);
            resultString = "[ " + cam.name + " initializing... ]";
        }
        else {
            if (connectingPeripheralList.size() > 0) {
                CameraDevice cam = connectingPeripheralList.get(0);

                if (cam.getConnectState() != 2) {
                    return "[ " + cam.name + " connecting... ]";
                }
            } else if (powerOffCameraList.size() > 0) {
                // More than one camera in this list yields the empty string.
                if (powerOffCameraList.size() != 1) {
                    return resultString;
                }
                CameraDevice cam = powerOffCameraList.get(0);

                if (cam.getBlePowerStatus() == CameraDevice.BlePowerStatus.BLE_CAMERA_POWER_SW_OFF) {
                    return " [ MainSW OFF ]";
                }

                if (cam.getBlePowerStatus() == CameraDevice.BlePowerStatus.BLE_CAMERA_AUTO_POWER_OFF) {
                    return " [ AutoPW OFF ]";
                }
            }
        }
        return resultString;
    }

    @Override
    public void onEvent(CameraEvent.Category type, Object object, CameraEvent event) {
        CameraEvent.Type eventType = event.type;

        if (eventType == CameraEvent.Type.EOS_EVENT_CAMERA_CONNECTED) {
            refreshState();
        }
        else if (eventType == CameraEvent.Type.EOS_EVENT_CAMERA_DISCONNECTED) {
            refreshState();
        }
        else if (eventType == CameraEvent.Type.EOS_EVENT_CAMERA_DETECTED) {
        }
        else if (eventType == CameraEvent.Type.EOS_EVENT_BLE_CAMERA_DETECTED) {
            refreshState();
        }
        else if (eventType == CameraEvent.Type.EOS_EVENT_BLE_CAMERA_ADV_CHANGED) {
            refreshState();
        }
        else if (eventType == CameraEvent.Type.EOS_EVENT_BLE_CAMERA_CONNECTED) {
            refreshState();
        }
        else if (eventType == CameraEvent.Type.EOS_EVENT_BLE_CAMERA_INITIALIZED) {
            refreshState();
        }
        else if (eventType == CameraEvent.Type.EOS_EVENT_BLE_CAMERA_DISCONNECTED) {
            refreshState();
        }
        else if (eventType == CameraEvent.Type.EOS_EVENT_BLE_CAMERA_GPS_STATUS) {
            refreshState();
        }
        else if (eventType == CameraEvent.Type.EOS_EVENT_BLE_DEVICE_SETTING_STATE) {
            // Unboxing requires the data of this event to be a non-null Boolean. Only a false
            // value triggers a refresh.
            if (!(Boolean) event.data) {
                refreshState();
            }
        }
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must run on a thread that has
     * one. The runnable touches views, so that should be the main thread. Each call posts its own
     * run, and each run reads state at the time it executes.
     */
    public void refreshState() {

        // 200ms待ってから表示を更新する
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                CameraListKind.Kind cameraListKind = CameraListKind.Kind.CONNECTED_CAMERA_LIST;
                TextView connectText = (TextView) findViewById(R.id.top_connect_text);
                TextView connectCameraText = (TextView) findViewById(R.id.top_connect_camera_text);
                ImageView wifiLineView = (ImageView) findViewById(R.id.top_wifi_connect_line_view);
                ImageView bleLineView = (ImageView) findViewById(R.id.top_ble_connect_line_view);
                String bleStateText = CameraManager.instance.getConnectedText(context);
                ImageView cameraIconView = (ImageView) findViewById(R.id.top_camera_image_view);
                ImageView wifiIconView = (ImageView) findViewById(R.id.top_wifi_icon_view);
                Button wifiDisconnectButton = (Button) findViewById(R.id.top_wifi_disconnect_btn);
                EOSCamera eOSCamera = EOSCore.instance.camera;
                boolean isWifiConnected = eOSCamera != null && eOSCamera.connected;
                if (isWifiConnected) {
                    wifiIconView.setEnabled(true);
                    // connectText always gets the text from CameraManager, whether or not Wi-Fi is
                    // connected.
                    connectText.setText(bleStateText);
                    wifiDisconnectButton.setVisibility(View.VISIBLE);
                    wifiLineView.setVisibility(View.VISIBLE);
                } else {
                    wifiIconView.setEnabled(false);
                    connectText.setText(bleStateText);
                    // The camera text is decided again further down, so this value is overwritten.
                    connectCameraText.setText(CCTopConnectStateView.this.getResources().getString(R.string.str_connect_state_no_connected_camera));
                    wifiDisconnectButton.setVisibility(View.GONE);
                    wifiLineView.setVisibility(View.INVISIBLE);
                }
                boolean isBleConnected = false;
                ArrayList<CameraDevice> bleConnectedList = null;
                ImageView bleIconView = (ImageView) findViewById(R.id.top_ble_icon_view);
                // Without BLE support, bleConnectedList stays null and isBleConnected stays false,
                // so the branch that reads the list further down is never reached.
                if (!CameraManager.instance.isBleSupported()) {
                    findViewById(R.id.top_ble_state_btn).setVisibility(View.GONE);
                    findViewById(R.id.top_ble_icon_view).setVisibility(View.GONE);
                    bleLineView.clearAnimation();
                    bleLineView.setVisibility(View.INVISIBLE);
                } else {
                    bleConnectedList = CameraManager.instance.cameraLists.getList(cameraListKind);
                    isBleConnected = bleConnectedList.size() > 0;
                    if (isBleConnected) {
                        bleIconView.setEnabled(true);
                    } else {
                        bleIconView.setEnabled(false);
                    }
                    if (isBleConnected) {
                        bleLineView.setVisibility(View.VISIBLE);
                        GpsStatusHolder gpsHolder = GpsStatusHolder.get();
                        GpsStatusHolder.GpsStatus currentGpsStatus = gpsHolder.status;
                        CameraManager cameraManager2 = CameraManager.instance;
                        CameraListKind.Kind gpsCameraListKind = CameraListKind.Kind.GPS_WANTED_CAMERA_LIST;
                        if (cameraManager2.cameraLists.getList(gpsCameraListKind).size() > 0) {
                            int statusOrdinal = currentGpsStatus.ordinal();
                            // GPS status ordinal 2 shows the GPS line blinking, ordinal 3 shows it
                            // steady, and any other value shows the plain line.
                            if (statusOrdinal != 2) {
                                if (statusOrdinal != 3) {
                                    bleLineView.setImageResource(R.drawable.top_status_line);
                                    bleLineView.clearAnimation();
                                } else {
                                    bleLineView.setImageResource(R.drawable.top_status_line_gps);
                                    bleLineView.clearAnimation();
                                }
                            } else {
                                bleLineView.setImageResource(R.drawable.top_status_line_gps);
                                SceneRegistry sceneRegistry = SceneRegistry.current;
                                // Outside the top scene the blink is neither started nor cleared.
                                boolean isTopScene = sceneRegistry.scene == SceneRegistry.SceneType.SCENE_TOP;
                                if (isTopScene) {
                                    // Starting the animation only when none is running keeps
                                    // repeated refreshes from restarting the blink.
                                    if (bleLineView.getAnimation() == null) {
                                        Context context = getContext();
                                        bleLineView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.cc_blink));
                                    }
                                }
                            }
                        } else {
                            bleLineView.setImageResource(R.drawable.top_status_line);
                            bleLineView.clearAnimation();
                        }
                    } else {
                        bleLineView.setVisibility(View.INVISIBLE);
                        bleLineView.setImageResource(R.drawable.top_status_line);
                        bleLineView.clearAnimation();
                    }
                }
                Resources res;
                // Text priority: the Wi-Fi camera's name, then a single BLE camera's name or the
                // plural string, then the no-camera string.
                if (isWifiConnected) {
                    connectCameraText.setText(eOSCamera.cameraName);
                } else if (isBleConnected) {
                    if (bleConnectedList.size() == 1) {
                        connectCameraText.setText(bleConnectedList.get(0).name);
                    } else {
                        connectCameraText.setText(CCTopConnectStateView.this.getResources().getString(R.string.str_connect_state_ble_cameras));
                    }
                } else {
                    if ("" != "") {
                        connectCameraText.setText("");
                    } else {
                        TextView textView = connectCameraText;
                        res = CCTopConnectStateView.this.getResources();
                        textView.setText(res.getString(R.string.str_connect_state_no_connected_camera));
                    }
                }

                CameraManager cameraManager3 = CameraManager.instance;
                CameraListKind.Kind cameraListKind2 = CameraListKind.Kind.CONNECTED_CAMERA_LIST;
                ArrayList<CameraDevice> connectedList = cameraManager3.cameraLists.getList(cameraListKind2);
                // With Wi-Fi, an empty connected list, or a single camera that is the priority
                // camera, shows the connected icon. Any other non-empty case shows the
                // multi-camera priority icon. Without Wi-Fi, zero, one, or two or more cameras
                // pick the disconnected, connected or multi-camera icon respectively.
                if (isWifiConnected) {
                    if (connectedList.isEmpty()) {
                        BitmapCache cache = BitmapCache.getInstance();
                        cameraIconView.setImageBitmap(cache.load(context, R.drawable.top_status_connected_camera));
                    } else {
                        int connectedSize = connectedList.size();
                        if (connectedSize == 1) {
                            CameraDevice priorityCamera = CameraManager.instance.getPriorityCamera(eOSCamera);
                            if (connectedList.contains(priorityCamera)) {
                                BitmapCache cache = BitmapCache.getInstance();
                                cameraIconView.setImageBitmap(cache.load(context, R.drawable.top_status_connected_camera));
                            } else {
                                BitmapCache cache = BitmapCache.getInstance();
                                cameraIconView.setImageBitmap(cache.load(context, R.drawable.top_status_connected_bt_cameras_priority));
                            }
                        } else if (connectedSize >= 2) {
                            BitmapCache cache = BitmapCache.getInstance();
                            cameraIconView.setImageBitmap(cache.load(context, R.drawable.top_status_connected_bt_cameras_priority));
                        }
                    }
                } else {
                    if (connectedList.isEmpty()) {
                        BitmapCache cache = BitmapCache.getInstance();
                        cameraIconView.setImageBitmap(cache.load(context, R.drawable.top_status_disconnected_camera));
                    } else {
                        int connectedSize = connectedList.size();
                        if (connectedSize == 1) {
                            BitmapCache cache = BitmapCache.getInstance();
                            cameraIconView.setImageBitmap(cache.load(context, R.drawable.top_status_connected_camera));
                        } else if (connectedSize >= 2) {
                            BitmapCache cache = BitmapCache.getInstance();
                            cameraIconView.setImageBitmap(cache.load(context, R.drawable.top_status_connected_bt_cameras));
                        }
                    }
                }
            }
        },200);
    }

    @Override
    public void onDetachedFromWindow() {
        // Balances both registrations made in the constructor.
        EventBus.instance.unregister(this);
        super.onDetachedFromWindow();
    }

    public void setTopConnectStateCallback(StateCallback callback) {
        this.callback = callback;
    }

    public interface StateCallback {
    }
}
