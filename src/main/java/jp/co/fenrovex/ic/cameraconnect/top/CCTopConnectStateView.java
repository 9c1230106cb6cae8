/*
 * Shows a top-screen summary of camera links on this panel: Wi-Fi through EOSCore's camera and BLE
 * through CCBleManager's camera lists. The summary uses icons, connection lines, a status text and
 * a camera name. Core and camera events and taps on the BLE button call refreshState. It posts a
 * delayed runnable that rereads all state and rewrites every child view, using
 * getBleConnectStatusString for the bracketed BLE text. The listener registered here is removed on
 * detach.
 */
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

import com.fenrovex.eos.EOSBLECamera;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSEvent;
import com.fenrovex.eos.EOSEventBroadcaster;
import com.fenrovex.eos.EOSEventListener;

import jp.co.fenrovex.ic.cameraconnect.app.CCAppModeManager;
import jp.co.fenrovex.ic.cameraconnect.connection.CCBleManager;
import jp.co.fenrovex.ic.cameraconnect.connection.CCConnectionManager;
import jp.co.fenrovex.ic.cameraconnect.gps.CCGpsLogManager;

import java.util.ArrayList;
import java.util.Iterator;

import jp.co.fenrovex.ic.cameraconnect.R;

public class CCTopConnectStateView extends FrameLayout implements EOSEventListener {
    public Context context;
    public ImageView protectView;
    public StateCallback callback = null;

    public CCTopConnectStateView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.top_connect_state_view, this);

        this.context = context;
        this.protectView = (ImageView) findViewById(R.id.image_info_protect_view);
        // The Wi-Fi button disconnects the camera; the BLE button refreshes the BLE state.
        findViewById(R.id.top_wifi_disconnect_btn).setOnClickListener(v -> CCConnectionManager.getInstance().disconnectCamera());
        findViewById(R.id.top_ble_state_btn).setOnClickListener(v -> refreshState());

        // Both event streams go to handleEvent, which filters them by event ID.
        EOSEventBroadcaster.getInstance().addEventListener(EOSEvent.EventType.EOS_CORE_EVENT, this);
        EOSEventBroadcaster.getInstance().addEventListener(EOSEvent.EventType.EOS_CAMERA_EVENT, this);
    }

    /**
     * Detected cameras that are available and do not report power on go into powerOffCameraList;
     * the other available ones go into connectingPeripheralList. Connected BLE cameras that are
     * available and not yet initialized go into initializingList.
     */
    private String getBleConnectStatusString() {

        ArrayList<EOSBLECamera> powerOffCameraList = new ArrayList<>();
        ArrayList<EOSBLECamera> connectingPeripheralList = new ArrayList<>();
        ArrayList<EOSBLECamera> initializingList = new ArrayList<>();

        CCBleManager cameraManager = CCBleManager.getInstance();
        CCBleManager.BleCameraListType cameraListKind = CCBleManager.BleCameraListType.DETECT_CAMERA_LIST;
        ArrayList<EOSBLECamera> detectList = cameraManager.getBleCameraList(cameraListKind);
        ArrayList<EOSBLECamera> connectedListBLE = cameraManager.getBleCameraList(CCBleManager.BleCameraListType.CONNECTED_CAMERA_LIST);

        // Either list may be null, and then it contributes no cameras. Only paired cameras are
        // sorted.
        if (detectList != null) {
            Iterator iterator = detectList.iterator();
            while (iterator.hasNext()) {
                EOSBLECamera cam = (EOSBLECamera) iterator.next();
                if (cam.isCameraPaired()) {
                    if (cam.getCameraPowerStatus() != EOSBLECamera.CameraPowerState.BLE_CAMERA_POWER_ON) {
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
                EOSBLECamera cam = (EOSBLECamera) iterator.next();
                if ((cam.isCameraPaired()) && (!cam.isCameraInitialized())) {
                    initializingList.add(cam);
                }
            }
        }

        // The first initializing camera wins. Otherwise the first connecting camera is shown, but
        // only when its getBleConnectState() is not 2. Otherwise power-off text appears only when
        // exactly one camera is off and its status is main-switch off or auto power off. Every
        // other case returns the empty string. That includes a connecting camera in state 2, which
        // hides any power-off cameras, and two power-off cameras with nothing else.
        String resultString = "";
        if (initializingList.size() > 0) {
            EOSBLECamera cam = initializingList.get(0);
            resultString = "[ " + cam.getBluetoothDeviceName() + " initializing... ]";
        }
        else {
            if (connectingPeripheralList.size() > 0) {
                EOSBLECamera cam = connectingPeripheralList.get(0);

                if (cam.getBleConnectState() != 2) {
                    return "[ " + cam.getBluetoothDeviceName() + " connecting... ]";
                }
            } else if (powerOffCameraList.size() > 0) {
                if (powerOffCameraList.size() != 1) {
                    return resultString;
                }
                EOSBLECamera cam = powerOffCameraList.get(0);

                if (cam.getCameraPowerStatus() == EOSBLECamera.CameraPowerState.BLE_CAMERA_POWER_SW_OFF) {
                    return " [ MainSW OFF ]";
                }

                if (cam.getCameraPowerStatus() == EOSBLECamera.CameraPowerState.BLE_CAMERA_AUTO_POWER_OFF) {
                    return " [ AutoPW OFF ]";
                }
            }
        }
        return resultString;
    }

    @Override
    public void handleEvent(EOSEvent.EventType type, Object object, EOSEvent event) {
        // Connection, detection, advertisement, initialization and GPS events all trigger a
        // refresh. EOS_EVENT_CAMERA_DETECTED is matched but does nothing, and unlisted IDs are
        // ignored.
        EOSEvent.EventID eventType = event.getEventID();

        if (eventType == EOSEvent.EventID.EOS_EVENT_CAMERA_CONNECTED) {
            refreshState();
        }
        else if (eventType == EOSEvent.EventID.EOS_EVENT_CAMERA_DISCONNECTED) {
            refreshState();
        }
        else if (eventType == EOSEvent.EventID.EOS_EVENT_CAMERA_DETECTED) {
        }
        else if (eventType == EOSEvent.EventID.EOS_EVENT_BLE_CAMERA_DETECTED) {
            refreshState();
        }
        else if (eventType == EOSEvent.EventID.EOS_EVENT_BLE_CAMERA_ADV_CHANGED) {
            refreshState();
        }
        else if (eventType == EOSEvent.EventID.EOS_EVENT_BLE_CAMERA_CONNECTED) {
            refreshState();
        }
        else if (eventType == EOSEvent.EventID.EOS_EVENT_BLE_CAMERA_INITIALIZED) {
            refreshState();
        }
        else if (eventType == EOSEvent.EventID.EOS_EVENT_BLE_CAMERA_DISCONNECTED) {
            refreshState();
        }
        else if (eventType == EOSEvent.EventID.EOS_EVENT_BLE_CAMERA_GPS_STATUS) {
            refreshState();
        }
        else if (eventType == EOSEvent.EventID.EOS_EVENT_BLE_DEVICE_SETTING_STATE) {
            // The argument is unboxed as a Boolean, so it must be a non-null Boolean. Only false
            // triggers a refresh.
            if (!(Boolean) event.getEventArg()) {
                refreshState();
            }
        }
    }

    /**
     * Each call posts its own runnable through a Handler bound to the calling thread's Looper, so
     * the caller needs a Looper, normally the main thread. Several events in quick succession
     * produce several refreshes, and each reads the state current when it runs.
     */
    public void refreshState() {

        // 200ms待ってから表示を更新する
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                CCBleManager.BleCameraListType cameraListKind = CCBleManager.BleCameraListType.CONNECTED_CAMERA_LIST;
                TextView connectText = (TextView) findViewById(R.id.top_connect_text);
                TextView connectCameraText = (TextView) findViewById(R.id.top_connect_camera_text);
                ImageView wifiLineView = (ImageView) findViewById(R.id.top_wifi_connect_line_view);
                ImageView bleLineView = (ImageView) findViewById(R.id.top_ble_connect_line_view);
                String bleStateText = getBleConnectStatusString();
                ImageView cameraIconView = (ImageView) findViewById(R.id.top_camera_image_view);
                ImageView wifiIconView = (ImageView) findViewById(R.id.top_wifi_icon_view);
                Button wifiDisconnectButton = (Button) findViewById(R.id.top_wifi_disconnect_btn);
                EOSCamera eOSCamera = EOSCore.instance.camera;
                // Wi-Fi counts as connected when EOSCore holds a camera whose connected flag is
                // set. The text line gets the BLE status string in both branches.
                boolean isWifiConnected = eOSCamera != null && eOSCamera.connected;
                if (isWifiConnected) {
                    wifiIconView.setEnabled(true);
                    connectText.setText(bleStateText);
                    wifiDisconnectButton.setVisibility(View.VISIBLE);
                    wifiLineView.setVisibility(View.VISIBLE);
                } else {
                    wifiIconView.setEnabled(false);
                    connectText.setText(bleStateText);
                    // The naming block further down sets this text again for the same disconnected
                    // case.
                    connectCameraText.setText(CCTopConnectStateView.this.getResources().getString(R.string.str_connect_state_no_connected_camera));
                    wifiDisconnectButton.setVisibility(View.GONE);
                    wifiLineView.setVisibility(View.INVISIBLE);
                }
                boolean isBleConnected = false;
                ArrayList<EOSBLECamera> bleConnectedList = null;
                ImageView bleIconView = (ImageView) findViewById(R.id.top_ble_icon_view);
                // Without BLE support, the BLE button and icon are hidden and bleConnectedList
                // stays null. The list is read below only when isBleConnected is true, which
                // cannot happen on this path.
                if (!CCBleManager.getInstance().isSupportBle()) {
                    findViewById(R.id.top_ble_state_btn).setVisibility(View.GONE);
                    findViewById(R.id.top_ble_icon_view).setVisibility(View.GONE);
                    bleLineView.clearAnimation();
                    bleLineView.setVisibility(View.INVISIBLE);
                } else {
                    bleConnectedList = CCBleManager.getInstance().getBleCameraList(cameraListKind);
                    isBleConnected = bleConnectedList.size() > 0;
                    if (isBleConnected) {
                        bleIconView.setEnabled(true);
                    } else {
                        bleIconView.setEnabled(false);
                    }
                    if (isBleConnected) {
                        bleLineView.setVisibility(View.VISIBLE);
                        // With a BLE link, the line image follows the GPS tracking status only
                        // when some camera is in the GPS-wanted list. Otherwise the plain line is
                        // shown with no animation.
                        CCGpsLogManager.GpsTrackStatus currentGpsStatus = CCGpsLogManager.getInstance().getGpsTrackStatus();
                        CCBleManager cameraManager = CCBleManager.getInstance();
                        CCBleManager.BleCameraListType gpsCameraListKind = CCBleManager.BleCameraListType.GPS_WANTED_CAMERA_LIST;
                        if (cameraManager.getBleCameraList(gpsCameraListKind).size() > 0) {
                            // Ordinal 2 shows the GPS line and blinks it only on the top scene.
                            // The blink starts only if no animation is running, so repeated
                            // refreshes do not restart it. Ordinal 3 shows the GPS line steadily,
                            // and any other ordinal shows the plain line.
                            int statusOrdinal = currentGpsStatus.ordinal();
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
                                boolean isTopScene = CCAppModeManager.getInstance().getAppScene() == CCAppModeManager.CCAppScene.SCENE_TOP;
                                if (isTopScene) {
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
                        // Without a BLE link the line is hidden and reset to the plain, unanimated
                        // image, so a later link starts from the non-GPS look.
                        bleLineView.setVisibility(View.INVISIBLE);
                        bleLineView.setImageResource(R.drawable.top_status_line);
                        bleLineView.clearAnimation();
                    }
                }
                Resources res;
                // The name comes from the first of these that applies: the Wi-Fi camera's name,
                // the single BLE camera's device name, a multiple-camera string, or the no-camera
                // string.
                if (isWifiConnected) {
                    connectCameraText.setText(eOSCamera.cameraName);
                } else if (isBleConnected) {
                    if (bleConnectedList.size() == 1) {
                        connectCameraText.setText(bleConnectedList.get(0).getBluetoothDeviceName());
                    } else {
                        connectCameraText.setText(CCTopConnectStateView.this.getResources().getString(R.string.str_connect_state_ble_cameras));
                    }
                } else {
                    // Both literals are the same interned constant, so this reference comparison
                    // is false and the else branch sets the no-camera string.
                    if ("" != "") {
                        connectCameraText.setText("");
                    } else {
                        TextView textView = connectCameraText;
                        res = CCTopConnectStateView.this.getResources();
                        textView.setText(res.getString(R.string.str_connect_state_no_connected_camera));
                    }
                }

                // With Wi-Fi and no BLE cameras, or one BLE camera that is the selected one, the
                // connected icon is shown. One other BLE camera, or two or more, shows the
                // priority variant. Without Wi-Fi, zero, one, and two or more BLE cameras show the
                // disconnected, connected and multiple-camera icons.
                CCBleManager cameraManager = CCBleManager.getInstance();
                CCBleManager.BleCameraListType cameraListKind2 = CCBleManager.BleCameraListType.CONNECTED_CAMERA_LIST;
                ArrayList<EOSBLECamera> connectedList = cameraManager.getBleCameraList(cameraListKind2);
                if (isWifiConnected) {
                    if (connectedList.isEmpty()) {
                        cameraIconView.setImageResource(R.drawable.top_status_connected_camera);
                    } else {
                        int connectedSize = connectedList.size();
                        if (connectedSize == 1) {
                            EOSBLECamera priorityCamera = CCBleManager.getInstance().getSelectedBleCamera();
                            if (connectedList.contains(priorityCamera)) {
                                cameraIconView.setImageResource(R.drawable.top_status_connected_camera);
                            } else {
                                cameraIconView.setImageResource(R.drawable.top_status_connected_bt_cameras_priority);
                            }
                        } else if (connectedSize >= 2) {
                            cameraIconView.setImageResource(R.drawable.top_status_connected_bt_cameras_priority);
                        }
                    }
                } else {
                    if (connectedList.isEmpty()) {
                        cameraIconView.setImageResource(R.drawable.top_status_disconnected_camera);
                    } else {
                        int connectedSize = connectedList.size();
                        if (connectedSize == 1) {
                            cameraIconView.setImageResource(R.drawable.top_status_connected_camera);
                        } else if (connectedSize >= 2) {
                            cameraIconView.setImageResource(R.drawable.top_status_connected_bt_cameras);
                        }
                    }
                }
            }
        },200);
    }

    @Override
    public void onDetachedFromWindow() {
        // Unregisters before the base detach, so broadcaster events stop reaching the view once it
        // leaves the window.
        EOSEventBroadcaster.getInstance().removeEventListener(this);
        super.onDetachedFromWindow();
    }

    public void setTopConnectStateCallback(StateCallback callback) {
        this.callback = callback;
    }

    public interface StateCallback {
    }
}
