/*
 * Singleton that discovers nearby cameras over Bluetooth Low Energy, keeps them in a detected list
 * and a connected list, and routes GATT callbacks to the matching EOSBLECamera. initialize must
 * run first: it stores the application context and handler, registers for adapter on/off
 * broadcasts and builds the scan callback for the running API level. scan then starts or stops
 * discovery, and each advertisement's manufacturer data is parsed by the nested parser class; a
 * qualifying camera is added to the detected list and announced as an event posted on the handler.
 * connectBleCamera opens a GATT link whose shared callback moves the camera to the connected list
 * on connect, forwards later GATT events to it, and drops it from both lists on disconnect. Both
 * lists are read and changed under this object's monitor.
 */
package com.fenrovex.eos;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.ParcelUuid;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Holds all adapter-wide BLE state; the private constructor and sInstance give one shared
 * instance, reached through getInstance.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class EOSBLEAdapter {
	// OS Setting Check
	// - BLE機能がサポートされている
	// - BLE機能がONの状態
	
	public static final int BLUETOOTH_SCANNER_USED_MIN_OS_VERSION = Build.VERSION_CODES.LOLLIPOP;	//  = 21

	
	/**
	 * Only seeds mSdkParingConnectMode, which setParingConnectMode can change at run time; this
	 * class itself only stores and reports the value.
	 */
	public static final boolean SDK_PARING_CONNECT_MODE = true;  // true:初回接続時にペアリング操作を行う false:カメラとの連携通信時に行う。(Type1/2対応）
	
	/**
	 * Compared with EOSBLECamera.getBleConnectState in connectBleCamera, where only the CONNECTING
	 * value is checked, to refuse a second connect while one is pending.
	 */
	private static final int STATE_BLE_CAM_DISCONNECTED = 0;
	private static final int STATE_BLE_CAM_CONNECTING = 1;
	private static final int STATE_BLE_CAM_CONNECTED = 2;

	/**
	 * Length of each scan window and of each pause in the repeating cycle run by updateScanDevice,
	 * in milliseconds.
	 */
	private static final long SCAN_PERIOD = 10000; // 10 [s] 
	/**
	 * Set by setConstantSearchMode; when true, updateScanDevice schedules the stop-and-restart
	 * cycle instead of scanning without end.
	 */
	private boolean mScanRetry = false;

	// ペアリング要求しているカメラがある場合、そのカメラインスタンスが設定されます。
	private EOSBLECamera mRequestParingCamera = null;
	private EOSBLECamera mRequestConnectCamera = null;
	boolean mSdkParingConnectMode = SDK_PARING_CONNECT_MODE;
	// For AdvertiseData
	private static final int ADV_CONNECTABLE_ALWAYS = 0;		// Warp, Musa
	private static final int ADV_CONNECTABLE_NECESSARY = 1;		// Warp, Musa

	/**
	 * Values of the two-bit power field taken from bits 1 and 2 of the type byte; a value of 3
	 * matches no case in setAdvDataType.
	 */
	private static final int ADV_PW_STATE_AUTO_PW_OFF = 0;	// Musa Only
	private static final int ADV_PW_STATE_PW_ON = 1;		// Musa Only
	private static final int ADV_PW_STATE_PW_SW_OFF = 2;
	
	/**
	 * Application context taken in initialize and used to register the receiver, open GATT links
	 * and initialize new cameras; null before initialize and after terminate.
	 */
	private Context mAppContext;
	/**
	 * Handler supplied to initialize; all events and the legacy scan timers are posted to it, so
	 * it must be set before scan or any callback runs.
	 */
	private Handler mHandler;

	
	private boolean mInitialized = false;
	
	
	/**
	 * Copied into each newly detected camera in handleDeviceScanResult.
	 */
	private String mAppName = "";

	/**
	 * The requested scan state; scan compares against it to ignore repeated requests and may reset
	 * it to false when no LE scanner exists.
	 */
	private boolean mScanEnable;

	// BLE Scan (Detector)
	private boolean mScanning;

	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothManager mBluetoothManager;

	private static final int REQUEST_ENABLE_BT = 1;

	/**
	 * Registered in initialize for adapter state changes. Both the on and off states clear the
	 * detected and connected lists and then post a device-setting event carrying true for on and
	 * false for off; the turning states only log.
	 */
	private BroadcastReceiver mDeviceReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
				switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
						BluetoothAdapter.ERROR)) {
				case BluetoothAdapter.STATE_OFF:
					LogBle("DeviceState: Bluetooth off [Clear DetectList]");
					resetDetectBleCamera();
					resetConnectBleCamera();

					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// 通知を発行する
							EOSEvent ev = new EOSEvent(
									EOSEvent.EventID.EOS_EVENT_BLE_DEVICE_SETTING_STATE,
									false);
							EOSEventBroadcaster.getInstance().fireEvent(
									EOSEvent.EventType.EOS_CORE_EVENT,
									EOSCore.getInstance(), ev);
						}
					});

					break;
				case BluetoothAdapter.STATE_TURNING_OFF:
					LogBle("DeviceState: Turning Bluetooth off...");
					break;
				case BluetoothAdapter.STATE_ON:
					LogBle("DeviceState: Bluetooth on [Clear DetectList]");

					resetDetectBleCamera();
					resetConnectBleCamera();
					
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// 通知を発行する
							EOSEvent ev = new EOSEvent(
									EOSEvent.EventID.EOS_EVENT_BLE_DEVICE_SETTING_STATE,
									true);
							EOSEventBroadcaster.getInstance().fireEvent(
									EOSEvent.EventType.EOS_CORE_EVENT,
									EOSCore.getInstance(), ev);
						}
					});

					break;
				case BluetoothAdapter.STATE_TURNING_ON:
					LogBle("DeviceState: Turning Bluetooth on...");

					break;
				}
			}
		}
	};

	public boolean isScanBleCamera() {
		return mScanEnable;
	}

	public boolean isParingConnectMode() {
		return mSdkParingConnectMode;
	}

	public void setParingConnectMode(boolean on) {
		mSdkParingConnectMode = on;
	}

	/**
	 * Controls whether LogBle also posts each line as a debug-log event; static, so it applies to
	 * every log call from any instance.
	 */
	public static void setNotifyDebugLog(boolean on) {
		NOTIFY_DEBUG_LOG = on;
	}

	private static boolean NOTIFY_DEBUG_LOG = false;
	/**
	 * Created when the class loads, so it posts to the looper of the thread that first touches
	 * this class.
	 */
	private static Handler mNotifyDebugHandler = new Handler();

	public boolean isInitialized() {
		return mInitialized;
	}
	// Singleton Object
	private static final EOSBLEAdapter sInstance = new EOSBLEAdapter();

	private EOSBLEAdapter() {

	}

	public static EOSBLEAdapter getInstance() {
		return sInstance;
	}

	/*
	 * Manage Detect BLE Device List
	 */
	private ArrayList<EOSBLECamera> mDetectBleCameraList = new ArrayList<EOSBLECamera>();
	/**
	 * Detected cameras (qualifying devices found by scanning, at most one per BLE address) and
	 * connected cameras (moved here when GATT reports connected).
	 */
	private ArrayList<EOSBLECamera> mConnectBleCameraList = new ArrayList<EOSBLECamera>();

	/**
	 * Reverses the array in place and returns the same array, turning little-endian bytes into the
	 * big-endian order ByteBuffer reads by default; e.g. {0x34, 0x12} becomes {0x12, 0x34}, read
	 * as 0x1234.
	 */
	public static byte[] byteSwap(byte[] data) {
        int start = 0;
        int end = data.length - 1;

        while (start < end) {
            byte temp = data[start];
            data[start] = data[end];
            data[end] = temp;
            start++;
            end--;
        }

        return data;
    }

	/**
	 * Formats only when arguments are given, so a message holding a literal percent sign and no
	 * arguments passes through unchanged; every line gets the (-BLE-) prefix and a newline before
	 * going to EOSCore's log.
	 */
	public static void LogBle(String format, Object... args) {
		String sLog = "";
		if (args != null && args.length != 0) {
			sLog = String.format(format, args);
		} else {
			sLog = format;
		}
		sLog = "(-BLE-) " + sLog + "\n";
		final String sTempLog = sLog;

		EOSCore.getInstance().outputLog(sTempLog);
		
		// With debug notification on, the finished line is also posted as a debug-log event
		// through the class-level notify handler.
		if (NOTIFY_DEBUG_LOG) {
			mNotifyDebugHandler.post(new Runnable() {
				@Override
				public void run() {
					EOSEvent ev = new EOSEvent(
							EOSEvent.EventID.EOS_EVENT_BLE_DEBUG_LOG,
							String.valueOf(sTempLog));
					EOSEventBroadcaster.getInstance().fireEvent(
							EOSEvent.EventType.EOS_CORE_EVENT,
							EOSCore.getInstance(), ev);
				}
			});
		}
	}

	/**
	 * Starts the system enable-Bluetooth request when the adapter is off; FLAG_ACTIVITY_NEW_TASK
	 * is required because the activity is started from the application context rather than an
	 * Activity. Needs initialize to have set the adapter.
	 */
	public void checkBluetoothOnOff() {

		if (mBluetoothAdapter.isEnabled() || mBluetoothAdapter.isEnabled()) {
			// 既に有効化されている場合（有効化されたとき、Bluetoothを有効にしている場合）
		} else {
			// 有効化されていない場合は有効化を促すダイアログ表示
			Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mAppContext.startActivity(intent);
		}
	}

	/**
	 * Looks up a connected camera by its auto-connect BSSID, not by BLE address as the other
	 * lookups do; returns the first match, or null for a null id or no match.
	 */
	public synchronized EOSBLECamera getConnectedBleCamera(String cameraId) {
		if (cameraId == null) {
			return null;
		}
		EOSBLECamera getCamera = null;
		for(EOSBLECamera camera :mConnectBleCameraList ) {
			if (camera.getAutoConnectBssid().equals(cameraId)) {
				getCamera = camera;
				break;
			}
		}
		return getCamera;
	}
	
	
	/**
	 * Returns 0 when set up and 7 when the device lacks the BLE feature. Must precede scan and
	 * connectBleCamera, which use the adapter and handler set here.
	 */
	public int initialize(Context context, Handler handler) {
		try {
			mAppContext = context.getApplicationContext();

			if (isSupportBleFunc(context) == true) {
				// connect gatt
				mBluetoothManager = (BluetoothManager) mAppContext
						.getSystemService(Context.BLUETOOTH_SERVICE);
				mBluetoothAdapter = mBluetoothManager.getAdapter();

				mHandler = handler; // callback

				IntentFilter filter = new IntentFilter(
						BluetoothAdapter.ACTION_STATE_CHANGED);
				// Paired with the unregister call in terminate.
				mAppContext.registerReceiver(this.mDeviceReceiver, filter);

				// Builds the scan callback that scan and updateScanDevice later hand to the
				// platform.
				initScanCallback();

				mInitialized = true;
				return 0;
			} else {
				return 7;
			}

		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * False for a null context or package manager, otherwise whether the system reports the BLE
	 * feature; it says nothing about whether Bluetooth is switched on, which isEnableBleOsSetting
	 * checks.
	 */
	public boolean isSupportBleFunc(Context context) {
		

		// ハードウェア対応チェック
		if (context == null || context.getPackageManager() == null) {
			return false;

		}

		if (context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE) == false) {
			return false;
		}
		return true;
	}

	/**
	 * ＜機能＞ BLEがおかれた端末がBluetoothの接続ONの状態にあるかチェックする。<BR>
	 * 
	 * ＜戻り値＞
	 * <ul>
	 * <li>true = ON(設定済み) </li>
	 * <li>false = OFF（未設定）</li>
	 * </ul>
	 */
	public boolean isEnableBleOsSetting() {

		// False before initialize, since the adapter is only set there.
		if (mBluetoothAdapter == null) {
			return false;
		} 
		
		if (mBluetoothAdapter.isEnabled() == false) {
			// 設定OFF
			return false;

		}
		// 正常
		return true;
	}

	/**
	 * Stores the name for cameras detected from now on; always returns 0.
	 */
	public int setApplicationName(String appName) {
		mAppName = appName;
		return 0;
	}

	

	/**
	 * Opens a direct GATT link (autoConnect false) whose events all arrive at the shared
	 * mGattCallback; storing the returned gatt on the camera is what lets getTargetCamera and the
	 * disconnect path match later callbacks to it.
	 */
	private void startConnectCamera(BluetoothDevice device, EOSBLECamera bleCamera) {

		// We want to directly connect to the device, so we are setting the
		// autoConnect
		// parameter to false.
		
		LogBle("BLE Device Connection Start:"
				+ device.getName());
		BluetoothGatt gatt = device.connectGatt(mAppContext, false, mGattCallback);
		bleCamera.setBluetoothGatt(gatt);
		
		
	}

	/**
	 * Refuses when the adapter is missing, the camera has no address, or its connection is already
	 * in progress; otherwise logs the bond state and starts the connection. True means the attempt
	 * began, not that it succeeded; the outcome arrives later in onConnectionStateChange.
	 */
	public boolean connectBleCamera(EOSBLECamera bleCamera) {
		if (mBluetoothAdapter == null
				|| bleCamera.getBluetoothDeviceAddress() == null) {
			LogBle("Error: BluetoothAdapter not initialized or unspecified address.");
			return false;
		}

		// 今回接続しようとしているカメラのペアリングに関する状態
		if (bleCamera.getBleConnectState() ==STATE_BLE_CAM_CONNECTING) {
			LogBle("Error: Now Ble Device Connecting.");
			return false;
		}

		BluetoothDevice device = mBluetoothAdapter
				.getRemoteDevice(bleCamera.getBluetoothDeviceAddress());

		if (device == null) {
			LogBle("Error: Device not found.  Unable to connect.");
			return false;
		} else {

			// デバイス側でBLEペアリングの状態を確認する。
			LogBle("Connect BLE Device" 
					+ " BoundState: "
					+ getBleBondState(device.getBondState()) + "=" + String.valueOf(device.getBondState()));
			
			
			startConnectCamera(device, bleCamera);
		}

		return true;

	}

	
	/**
	 * mAppContext is cleared after unregistering, so a second call does not unregister
	 * again.
	 */
	public int terminate() {
		try {
			if (mAppContext != null) {
				if (mDeviceReceiver != null) {
					mAppContext.unregisterReceiver(this.mDeviceReceiver);
				}
			}
			// Stopping goes through scan, which also clears the detected list and posts a scan
			// event, so mHandler must still be set here.
			if (mScanEnable) {
				scan(false);
			}
			mAppContext = null;
			mInitialized = false;
		} catch (Exception e) {
		}

		return 0;
	}

	/*
	 * BLEスキャンをカメラのペアリングモードに関わらず、常時スキャン
	 */
	private void updateScanDevice() {
		// Legacy scan path, used by scan only below API 21.
		Log.e("Check", "----- [BluetoothAdapter] updateScanDevice");

		if (mScanEnable) {
			// 常時検索モードでは10秒後にスキャンを停止し、さらに10秒後に再実行する。

			if (mScanRetry == true) {
				// With constant search on, each call schedules a stop after SCAN_PERIOD and a
				// further call after another SCAN_PERIOD, so a scan started at 0 s stops at 10 s
				// and restarts at 20 s, repeating while scanning stays enabled.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (mScanning) {
							mScanning = false;
							Log.e("Check", "----- [BluetoothAdapter] stopLeScan");
							mBluetoothAdapter.stopLeScan(mLeScanCallback);
						}

						// 10秒後にもう一度呼び出し
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								updateScanDevice();
							}

						}, SCAN_PERIOD);
					}
				}, SCAN_PERIOD);

			}

			// スキャン中の場合は再度開始しない。

			if (mScanning) {
				// The running flag keeps a repeat call from starting a second scan with the same
				// callback.
				return;
			}
			mScanning = true;
			Log.e("Check", "----- [BluetoothAdapter] startLeScan");
			// No UUID filter here, so every advertiser reaches onLeScan and is screened by its
			// manufacturer data.
			mBluetoothAdapter.startLeScan(mLeScanCallback);

		} else {
			// Timers already posted still fire; with mScanEnable false their re-call lands here
			// and only stops again.
			mScanning = false;
			Log.e("Check", "----- [BluetoothAdapter] stopLeScan");
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
	}

	/**
	 * Clears the detected list; called on adapter on/off and at every scan toggle, so detections
	 * are reported afresh.
	 */
	public synchronized boolean resetDetectBleCamera() {
		if (mDetectBleCameraList != null) {
			LogBle(" - reset DetectBleCamera List -");
			mDetectBleCameraList.clear();
		} else {
			return false;
		}

		return true;

	}


	/**
	 * Only clears the list; nothing is called on the removed cameras or their GATT links.
	 */
	public synchronized boolean resetConnectBleCamera() {
		if (mConnectBleCameraList != null) {
			LogBle(" - reset ConnectBleCamera List -");
			mConnectBleCameraList.clear();
		} else {
			return false;
		}

		return true;

	}

	
	// API Level 21以上ではBluetoothLeScannerを利用し、それ未満ではBluetoothAdapterのLEスキャンを利用する。
	public void scan(boolean enable) {
		// A repeated request only logs, so no event is posted and the detected list is kept.
		if (mScanEnable == enable) {
			LogBle("Error: Already Scan :" + ((enable) ? "ON" : "OFF") );
			return;
		}
		// The flag is set before the platform call; a missing scanner resets it to false below.
		mScanEnable = enable;
		LogBle("StartBleCamera Scan:" + ((enable) ? "ON" : "OFF") );
	
		// メンテ用強制リセット
		resetDetectBleCamera();
		
		// On API 21 and later scanning uses BluetoothLeScanner, filtered on the session service
		// UUID in low-latency mode; below that, updateScanDevice drives the older adapter scan.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			
			LogBle("scan using BluetoothLeScanner. (API Level 21 later)");
			BluetoothLeScanner bluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
			if (bluetoothLeScanner == null) {
				LogBle("Error: BluetoothLeScanner not available.");
				// Without a scanner the request is dropped and the posted event reports false.
				mScanEnable = false;
			} else if(enable){
			
				List<ScanFilter> filters = new ArrayList<ScanFilter>();
				filters.add(new ScanFilter.Builder()
									.setServiceUuid(ParcelUuid.fromString(EOSBLESessionService.BLE_UUID_IC_SS_SERVICE))
				            .build());
				
				ScanSettings settings = new ScanSettings.Builder()
																					.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
																					.build();
				// Results arrive on mScanCallback; stopScan below must be given the same callback
				// object to end this scan.
				bluetoothLeScanner.startScan(filters, settings, mScanCallback);

			} else {
				bluetoothLeScanner.stopScan(mScanCallback);
			}

		} else {
			LogBle("scan using BluetoothAdapter. (API Level 21 - 22)");
			updateScanDevice();
		}

		// The event reads mScanEnable when the runnable runs on mHandler, so it reports the state
		// at that moment rather than the argument.
		mHandler.post(new Runnable() {
			@Override
			public void run() {

				// 通知を発行する
				EOSEvent ev = new EOSEvent(EOSEvent.EventID.EOS_EVENT_BLE_CAMERA_SCAN,
						mScanEnable);
				EOSEventBroadcaster.getInstance().fireEvent(
						EOSEvent.EventType.EOS_CORE_EVENT, EOSCore.getInstance(),
						ev);
			}
		});

	}

	/**
	 * Only read by updateScanDevice, so it takes effect on the legacy path alone.
	 */
	public void setConstantSearchMode(boolean enable) {
		mScanRetry = enable;
	}



	/**
	 * Synchronized because both scan callbacks call it and it changes the detected list. Invalid
	 * manufacturer data is ignored. A camera not yet listed by BLE address is built, filled from
	 * the advertisement and kept only if it requests pairing or is already paired, then announced
	 * as detected; a listed camera is updated and announced as changed only when its standby flag
	 * or power state differs from before. The result is always false.
	 */
	private synchronized boolean handleDeviceScanResult(BluetoothDevice device, byte[] advRecord) {
		boolean bDeviceBoundStateCheck = false;

		/*
		 * Canon BLE Camera個別処理
		 */
		// 検出リストに無いカメラは、ペアリング要求がある/ペアリング済の場合にリストへ追加してDetectイベントを通知する。
		// 検出リストにあるカメラは、アドバタイズの状態が変化した場合に通知する。

		CanonManufactureData canonAdVData = new CanonManufactureData(advRecord);

		if (canonAdVData.isValid() == true) {
			LogBle("<< ================ Canon BLE Camera: DeviceName = "
					+ device.getName());
			LogBle("Discoverd Canon Camera valid:" + canonAdVData.isValid()
					+ ", organize: "
					+ String.format("0x%02x ", canonAdVData.getOrganize())
					+ ", usbId: "
					+ String.format("0x%04x ", canonAdVData.getUsbID())
					+ ", uuid: " + canonAdVData.getAppUuid().toString()+ "]");

			// 今回のBLEデバイスと一致するEOSBLECameraをリストに保持しているカメラリストから検索する。
			if (isContentsBleCameraList(device.getAddress(),
					mDetectBleCameraList) == false) {

				// Built before the pairing check, so a camera that does not qualify is created and
				// then simply not kept.
				final EOSBLECamera detectCamera = new EOSBLECamera();
				detectCamera.initialize(mAppContext, device, mHandler);
				detectCamera.setApplicationName(mAppName);

				detectCamera.setAdvDataGeneration(canonAdVData.mGeneration);
				detectCamera.setAdvertiseData(canonAdVData.getUsbID(),
						canonAdVData.getAppUuid());
				setAdvDataType(detectCamera, canonAdVData);

				// リストに初めて追加されるカメラ
				boolean requestParing = detectCamera.isCameraParingRequest();
				boolean bondedState = detectCamera.isCameraPaired();
				if (requestParing || bondedState) {
					mDetectBleCameraList.add(detectCamera);

					// 通知を発行する
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							EOSEvent ev = new EOSEvent(
									EOSEvent.EventID.EOS_EVENT_BLE_CAMERA_DETECTED,
									detectCamera);
							EOSEventBroadcaster
									.getInstance()
									.fireEvent(
											EOSEvent.EventType.EOS_CORE_EVENT,
											EOSCore.getInstance(), ev);
						}
					});
				} else {
					// 対象の条件外のカメラ
				}
			} else {

				boolean isStandby = false;

				// Cannot be null here: the list was just checked under the same lock.
				final EOSBLECamera checkCamera = getBleCamera(
						device.getAddress(), mDetectBleCameraList);
				// The old values are captured before setAdvDataType overwrites them, so the
				// comparison below sees any change.
				isStandby = checkCamera.getIsStandby();
				EOSBLECamera.CameraPowerState checkPowerStatus = checkCamera.getCameraPowerStatus();
				setAdvDataType(checkCamera, canonAdVData);
				// カメラの状態変更が無い場合はイベント通知しない。
				if ((isStandby != checkCamera.getIsStandby()) || (checkPowerStatus != checkCamera.getCameraPowerStatus())) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							EOSEvent ev = new EOSEvent(
									EOSEvent.EventID.EOS_EVENT_BLE_CAMERA_ADV_CHANGED,
									checkCamera);
							EOSEventBroadcaster
									.getInstance()
									.fireEvent(
											EOSEvent.EventType.EOS_CORE_EVENT,
											EOSCore.getInstance(), ev);
						}
					});
				}

			}
		}

		return bDeviceBoundStateCheck;

	}

	/**
	 * Copies the parsed connectable and power fields onto the camera; a value with no case, such
	 * as power field 3, leaves that property unchanged.
	 */
	private void setAdvDataType(EOSBLECamera camera, CanonManufactureData canonAdVData) {
		
		// ### アドバタイズから取得できた情報をEOSBLECameraインスタンスに設定する ###
		
		// 接続待ち受け状態
		switch(canonAdVData.getAdvTypeConnectable()){
		case ADV_CONNECTABLE_ALWAYS:
			camera.setIsStandby(false);
			break;

		case ADV_CONNECTABLE_NECESSARY:
			camera.setIsStandby(true);
			break;

		}

		// カメラの電源状態
		switch(canonAdVData.getAdvTypePowerState()){
		case ADV_PW_STATE_AUTO_PW_OFF:
			camera.setCameraPowerStatus(EOSBLECamera.CameraPowerState.BLE_CAMERA_AUTO_POWER_OFF);
			break;
		case ADV_PW_STATE_PW_ON:
			camera.setCameraPowerStatus(EOSBLECamera.CameraPowerState.BLE_CAMERA_POWER_ON);
			break;
		case ADV_PW_STATE_PW_SW_OFF:
			camera.setCameraPowerStatus(EOSBLECamera.CameraPowerState.BLE_CAMERA_POWER_SW_OFF);
			break;
		}
	}

	private ScanCallback mScanCallback = null;
	private BluetoothAdapter.LeScanCallback mLeScanCallback  = null;
    /**
     * Builds only the callback for the running API level; the other field stays null, matching the
     * branch scan takes.
     */
    private void initScanCallback() {	
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// For OS 5.0 later(API Level 21)
			mScanCallback = new ScanCallback() {
				@TargetApi(21)
				@Override
				public void onScanResult(int callbackType, ScanResult result) {
					super.onScanResult(callbackType, result);
					LogBle("-- BLE Device(onScanResult[OS.6.x ->]):Name = "
							+ result.getDevice().getName());

					BluetoothDevice device = result.getDevice();
					// The platform returns the payload already stripped of length, type and
					// company ID, the same bytes the static extractor returns on the legacy path;
					// null means the device sent no data under that company ID.
					byte[] canonManufactureData = result.getScanRecord().getManufacturerSpecificData(CanonManufactureData.CANON_MANUFACTURE_CAMPANY);
					if (canonManufactureData != null) {
						handleDeviceScanResult(device, canonManufactureData);
					}


				}

				// Failures and batch results are ignored; with the default zero report delay
				// results come one at a time through onScanResult.
				@Override
				public void onScanFailed(int errorCode) {
					super.onScanFailed(errorCode);
				}

				@Override
				public void onBatchScanResults(List<ScanResult> results) {
					super.onBatchScanResults(results);
				}

			};
		} else {
			// For OS　5.0 under

			mLeScanCallback = new BluetoothAdapter.LeScanCallback() {


			@Override
				public void onLeScan(final BluetoothDevice device, int rssi,
						byte[] scanRecord) {

					LogBle("-- BLE Device(onLeScan[BluetoothAdapter]):Name = "
							+ device.getName());

					// ManufacturerSpecificDataの指定範囲のデータ部を取得する。

					byte[] canonManufactureData = getCanonManufactureByteArray(scanRecord);
					// scanRecord is the raw advertisement, so the manufacturer section was cut out
					// by hand just above.
					if (canonManufactureData != null) {
						handleDeviceScanResult(device, canonManufactureData);
					}

				}
			};
		}
	}

	private boolean isContentsBleCameraList(String bleAddress,
			ArrayList<EOSBLECamera> targetList) {


		EOSBLECamera checkCamera = null;
		checkCamera = getBleCamera(bleAddress, targetList);

		if (checkCamera != null) {
			return true;
		}

		return false;
	}

	/**
	 * Removes the first camera with this address and reports whether one was found.
	 */
	private boolean removeBleCamera(String macAddress,
			ArrayList<EOSBLECamera> targetList) {
		EOSBLECamera bleCamera = getBleCamera(macAddress, targetList);
		if (bleCamera != null) {
			// 削除対象のカメラがリストに存在している場合
			targetList.remove(bleCamera);
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Linear search by BLE address returning the first match or null; every caller in this class
	 * holds this object's monitor.
	 */
	private EOSBLECamera getBleCamera(String macAddress,
			ArrayList<EOSBLECamera> targetList) {
		EOSBLECamera bleCamera = null;
		for (EOSBLECamera conCamera : targetList) {

			if (conCamera.getBleAddress().equals(macAddress)) {
				bleCamera = conCamera;
				break;
			}
		}
		return bleCamera;
	}

	/**
	 * Two lowercase hex digits and a space per byte, e.g. {0x0A, (byte) 0xFF} gives "0a ff ".
	 */
	public static String ByteArrayToString(byte[] ba) {
		int i;
		String s = "";
		for (i = 0; i < ba.length; i++)
			s += String.format("%02x ", ba[i]);
		return s;
	}

	/*
	 * Connection Interface
	 */
	public ArrayList<EOSBLECamera> getDetectBleCameraList() {
		// Returns the live list itself, which scanning and GATT callbacks change under this
		// object's monitor.
		return mDetectBleCameraList;

	}

	public ArrayList<EOSBLECamera> getConnectBleCameraList() {
		return mConnectBleCameraList;

	}
	// / <summary>
	// / Gets the specific manufacture data by company ID.
	// / </summary>
	// / <param name="advRecord">The adv record.</param>
	// / <returns></returns>
	public static byte[] getCanonManufactureByteArray(byte[] advRecord) {

        // Walks AD structures, each a length byte followed by that many bytes starting with the
        // type. It stops at a zero length, a length running past the array, or a zero type. For
        // type 0xFF the next two bytes are the little-endian company ID. Example: {5, 0xFF, lo,
        // hi, a, b} gives length 5, an ID built from lo and hi, and, on a match, a section of 5 -
        // 3 = 2 bytes, {a, b}.
        int i = 0;
        int recordLength = 0;
        for (i = 0; i < advRecord.length; ) {
            recordLength = advRecord[i++] & 0xFF;
            if (recordLength == 0) {
                break; // bail out
            }
            if (recordLength > advRecord.length - i) {
                break;
            }

            byte stype = advRecord[i++];
            if (stype == 0) {
                break;
            }

            // FF= manufacturer specific data
            if (stype == (byte) 0xFF && recordLength >= 3) {
                byte[] manufacturerId = new byte[2];
                System.arraycopy(advRecord, i, manufacturerId, 0, 2);
                // byteSwap turns the little-endian ID into the big-endian order getShort expects;
                // comparing with the int constant works because that value fits in a positive
                // short.
                short id = ByteBuffer.wrap(byteSwap(manufacturerId)).getShort();
                if (id == CanonManufactureData.CANON_MANUFACTURE_CAMPANY) {
                    int startIndex = i + 2;
                    int sectionLength = recordLength - 3; /**
                     * subtract 1 type byte, 2
                     * companyID bytes
                     */

                    return Arrays.copyOfRange(advRecord, startIndex, sectionLength + startIndex);

                }

            }

            // The type byte is already consumed, so the remaining recordLength - 1 bytes are
            // skipped; in the example i moves from 2 to 6, the next length byte.
            i += recordLength - 1; /**
             * 次のAdvDataRecordの先頭へずらしている
             */
        }

        return null;
    }

	/**
	 * Parses one manufacturer payload, given without its company ID, into organize code, USB ID,
	 * application UUID and advertising type. It is valid only when the first byte equals the
	 * organize constant and the length is exactly 19 or 6; anything else leaves mValid false and
	 * the getters at their defaults.
	 */
	public static class CanonManufactureData {

		private static final int CANON_MANUFACTURE_CAMPANY = 0x01A9;

		/**
		 * Generation 1 payload: organize byte, two USB ID bytes and a 16-byte UUID, 1 + 2 + 16 =
		 * 19.
		 */
		private static final int CANON_BLE_CAMERA_MANUFACTURE_LENGTH = 19;		
		// ＜推奨/Warp以降＞ CanonBLECameraManufacture::ManufactureAdvertiseData structure参照
		public static final int CANON_BLE_ADV_GEN_SINCE_16S2_MUSA = 1;
		
		// ＜MUSA Sampleコード＞
		// 否: 接続可能時のみ　00:接続時間無制限[Warp:0x0000]
		// 是: 接続可能時　01:接続時間無制限[Warp:0x6000]
		// 電源状態: 3byte目の2,3bitが有効（CU3）
		// 00:自動電源OFF設定時にオフになった状態
		// 01:ON状態
		// 10:クリップOFF,スイッチOFF状態（スイッチが入っているが、クリップでONの場合は01）[Warp:0x6000]
		private static final int	CANON_BLE_CAMERA_MANUFACTURE_LENGTH_18S1 = 6;
		
		public static final int CANON_BLE_ADV_GEN_SINCE_18S1_WARP = 2;
		
		private static final int CANON_MANUFACTURE_ORGANIZE_IC = 1;

		private static final int CANON_MANUFACTURE_DATA_OFFSET_CAMPANY = 0;
		private static final int CANON_MANUFACTURE_DATA_SIZE_CAMPANY = 2;

		private static final int CANON_MANUFACTURE_DATA_OFFSET_ORGANIZE = 0;
		private static final int CANON_MANUFACTURE_DATA_SIZE_ORGANIZE = 1;

		private static final int CANON_MANUFACTURE_DATA_OFFSET_USBID = 1;
		private static final int CANON_MANUFACTURE_DATA_SIZE_USBID = 2;

		private static final int CANON_MANUFACTURE_DATA_OFFSET_APPUUID = 3;
		private static final int CANON_MANUFACTURE_DATA_SIZE_APPUUID = 16;

		private static final int CANON_MANUFACTURE_DATA_OFFSET_APPUUID_18S1 = 3;
		private static final int CANON_MANUFACTURE_DATA_SIZE_APPUUID_18S1 = 2;

		
		// Added for 18S1([接続待ち受け状態][カメラ電源状態])
		private static final int CANON_MANUFACTURE_DATA_OFFSET_ADVTYPE_18S1 = 5;
		private static final int CANON_MANUFACTURE_DATA_SIZE_ADVTYPE_18S1 = 1;
		
		private boolean mValid = false;

		private short mCampany = 0;
		private byte mOrganize = 0;
		private short mUsbID = 0;
		private UUID mAppUuid = null;
		
		private byte mAdvType = 0;

		private int mAdvTypeConnectable = 0;
		private int mAdvTypePowerState = 0;
		
		private int mGeneration = 0;
		public CanonManufactureData(byte[] advData) {

			mValid = false;			
			// At least 3 bytes (organize plus USB ID) are needed before any read.
			if (advData == null
					|| advData.length < CANON_MANUFACTURE_DATA_OFFSET_USBID + CANON_MANUFACTURE_DATA_SIZE_USBID) {
				return;
			}
			byte[] organizeBuffer = new byte[CANON_MANUFACTURE_DATA_SIZE_ORGANIZE];
			System.arraycopy(advData, 0, organizeBuffer, 0, CANON_MANUFACTURE_DATA_SIZE_ORGANIZE);
			mOrganize = organizeBuffer[0];
			if (mOrganize != CANON_MANUFACTURE_ORGANIZE_IC) {
				// IC以外の場合はリターンする
				return;
			} 

			// 2Byte
			byte[] usbIdBuffer = new byte[CANON_MANUFACTURE_DATA_SIZE_USBID];
			System.arraycopy(advData, CANON_MANUFACTURE_DATA_OFFSET_USBID, usbIdBuffer, 0, CANON_MANUFACTURE_DATA_SIZE_USBID);
			// The USB ID is little-endian: bytes 0x34 0x12 at offsets 1 and 2 give 0x1234.
			mUsbID = ByteBuffer.wrap(byteSwap(usbIdBuffer)).getShort();

			// The generation is chosen by exact length; generation 1 carries the full UUID and
			// implies standby off and power on.
			if (advData.length == CANON_BLE_CAMERA_MANUFACTURE_LENGTH) {
				
				// ＜推奨/Warp以降＞ CanonBLECameraManufacture::ManufactureAdvertiseData structure参照		
				mGeneration = CANON_BLE_ADV_GEN_SINCE_16S2_MUSA;
				mValid = true;
				
				// (3) アプリケーションID
				byte[] appUuidBytes = new byte[CANON_MANUFACTURE_DATA_SIZE_APPUUID];
				System.arraycopy(advData, CANON_MANUFACTURE_DATA_OFFSET_APPUUID, appUuidBytes, 0, CANON_MANUFACTURE_DATA_SIZE_APPUUID);
				// Reversing all 16 bytes makes the last payload byte the UUID's most significant
				// byte.
				byte[] byteAppUuidBytes = byteSwap(appUuidBytes);
				if (byteAppUuidBytes.length > 0) {
					ByteBuffer bb = ByteBuffer.wrap(byteAppUuidBytes);
					long mostSigBits = bb.getLong(0);
					long leastSigBits = bb.getLong(8);
					mAppUuid = new UUID(mostSigBits, leastSigBits);
				}

				// 接続待ち受け状態 Typeは常に接続可能
				mAdvTypeConnectable = ADV_CONNECTABLE_ALWAYS;
				
				// カメラの電源状態 は常にON
				mAdvTypePowerState = ADV_PW_STATE_PW_ON;
				
			} else if (advData.length == CANON_BLE_CAMERA_MANUFACTURE_LENGTH_18S1) {
				// ＜Android対応時/Warp＞ 
				mGeneration = CANON_BLE_ADV_GEN_SINCE_18S1_WARP;
				mValid = true;
				
				// (3) アプリケーションID
				byte[] appUuidBytes = new byte[CANON_MANUFACTURE_DATA_SIZE_APPUUID];
				byte[] appUuidTail2Bytes = new byte[CANON_MANUFACTURE_DATA_SIZE_APPUUID_18S1];	// 16S2とUUID Sizeが異なるので、ここでも区別している。
				
				System.arraycopy(advData, CANON_MANUFACTURE_DATA_OFFSET_APPUUID_18S1, appUuidTail2Bytes, 0, CANON_MANUFACTURE_DATA_SIZE_APPUUID_18S1);
				// The swap and the reversed placement below cancel out: payload bytes A, B at
				// offsets 3 and 4 give a UUID ending in A B, with every other byte zero.
				byte[] byteAppUuidBytes =  byteSwap(appUuidTail2Bytes);

				//　0で初期化した後に末尾2バイトをセットしている。
				for (int i = 0; i < appUuidBytes.length; i++) {
					appUuidBytes[i] = 0;
				}
				// byteSwap済みなので上位、下位の順序に注意
				appUuidBytes[15] = byteAppUuidBytes[0];
				appUuidBytes[14] = byteAppUuidBytes[1];
				
				if (appUuidBytes.length > 0) {
					
					ByteBuffer bb = ByteBuffer.wrap(appUuidBytes);
					long mostSigBits = bb.getLong(0);
					long leastSigBits = bb.getLong(8);
					mAppUuid = new UUID(mostSigBits, leastSigBits);
				}
				
				// (4) Type
				// Warp以降のAdvの拡張
				byte[] advTypeBuffer = new byte[CANON_MANUFACTURE_DATA_SIZE_ADVTYPE_18S1];
				System.arraycopy(advData, CANON_MANUFACTURE_DATA_OFFSET_ADVTYPE_18S1, advTypeBuffer, 0, CANON_MANUFACTURE_DATA_SIZE_ADVTYPE_18S1);
				mAdvType = advTypeBuffer[0];

				// 接続待ち受け状態
					mAdvTypeConnectable = mAdvType & 0x01;
				// カメラの電源状態
				mAdvTypePowerState = (mAdvType >> 1) & 0x03;
				
			} else {
				// 上記以外の場合はリターンする
				return;
			}
			
			
			

		}

		public boolean isValid() {
			return mValid;
		}

		public short getCampany() {
			return mCampany;
		}

		public byte getOrganize() {
			return mOrganize;
		}

		public short getUsbID() {
			return mUsbID;
		}
		
		
		public UUID getAppUuid() {
			return mAppUuid;
		}

		public int getAdvTypeConnectable() {
			return mAdvTypeConnectable;
		}
		
		public int getAdvTypePowerState() {
			return mAdvTypePowerState;
		}
		
	}

	/**
	 * Readable label for a bond state, used in connectBleCamera's log; any other value gets the
	 * unknown label.
	 */
	public static final String getBleBondState(int bondState) {
		switch (bondState) {
		case BluetoothDevice.BOND_NONE:
			return "ペアリング無し";
		case BluetoothDevice.BOND_BONDING:
			return "ペアリング最中";
		case BluetoothDevice.BOND_BONDED:
			return "ペアリング済み";
		default:
			return "ペアリング状態不明";
		}
	}

	// For GATT Service
	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(
				final BluetoothGatt gatt, int status, int newState) {

			LogBle("onConnectionStateChange Status:" + status + ", newState:" + String.valueOf(newState));
			
			// 接続開始/接続完了/接続終了 の時系列
//			connecting
//			onConnectionStateChange status=0 newState=2
//			connected
//			disconnecting
//			onConnectionStateChange status=0 newState=0
//			disconnected
			
			// 切断時に status=0 または status=133(0x85) の場合は再スキャンを行う。

			//----------------------------------------------------------------------
			// 接続成功時->接続
			//----------------------------------------------------------------------
			synchronized (EOSBLEAdapter.this) {
			// On connect the camera is looked up in the detected list and then in the connected
			// list; if it is in both, the connected-list instance wins. It is removed wherever
			// found and appended to the connected list, so it appears there once, then handles the
			// state change itself; an unknown device is ignored.
			if (    (newState == BluetoothProfile.STATE_CONNECTED)) {

				// 接続したカメラのインスタンスを検出リスト・接続リストから検索する
				EOSBLECamera tempConnectCamera = null;				
				if (isContentsBleCameraList(gatt.getDevice().getAddress(),
						mDetectBleCameraList)) {
					tempConnectCamera = getBleCamera(gatt.getDevice()
							.getAddress(), mDetectBleCameraList);
					// 接続済み状態としてLIST移動
					removeBleCamera(gatt.getDevice().getAddress(),
							mDetectBleCameraList);
				}

				if (isContentsBleCameraList(gatt.getDevice().getAddress(),
						mConnectBleCameraList)) {
					tempConnectCamera = getBleCamera(gatt.getDevice()
							.getAddress(), mConnectBleCameraList);
					// 接続済み状態としてLIST移動
					removeBleCamera(gatt.getDevice().getAddress(),
							mConnectBleCameraList);
				}

				if (tempConnectCamera != null) {

					// 接続リストにカメラを移行して接続イベントを処理する
					mConnectBleCameraList.add(tempConnectCamera);
					
					tempConnectCamera.handleConnectionStateChange(gatt, status, newState);

				} else {

					// 接続リストに対象の接続カメラが見つからない場合
				}

			//----------------------------------------------------------------------
			// 切断時
			//----------------------------------------------------------------------
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {

				// For status 133 or success, cameras still in the detected list with this gatt are
				// told of the disconnect, then scanning restarts. scan(false) then scan(true) ends
				// with scanning on either way: if scanning was off, the first call returns early
				// and the second starts it. Each real toggle also clears the detected list.
				if ((status == 133) ||(status == BluetoothGatt.GATT_SUCCESS)){					
					

					// 終了処理
					for(EOSBLECamera camera:mDetectBleCameraList) {
						if (camera.getBluetoothGatt() == gatt) {
							if (camera != null) {
								camera.handleConnectionStateChange(gatt, status, newState);
							}
						}
					}
					
					LogBle("onConnectionStateChange - rescan!!!");
					scan(false);
					scan(true);

				}
				
				// Gattがある場合は、切断処理の終了と判断する。
				if (gatt != null) {

					// Whatever the status, the connected camera for this gatt handles the
					// disconnect and is then removed from both lists.
					EOSBLECamera connectCamera = getTargetCamera(gatt);
					if (connectCamera != null) {
						connectCamera.handleConnectionStateChange(gatt, status, newState);
						
						// リストからの対象を取り除く
						if (isContentsBleCameraList(
								connectCamera.getBleAddress(),
								mConnectBleCameraList)) {
							mConnectBleCameraList.remove(connectCamera);
						}
						if (isContentsBleCameraList(
								connectCamera.getBleAddress(),
								mDetectBleCameraList)) {
							mDetectBleCameraList.remove(connectCamera);
						}
					}
				}
			}
			}

		}

		@Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			LogBle("onServicesDiscovered status: " + status);
			// Forwarded unchanged to the camera owning this gatt; events for a gatt not in the
			// connected list are dropped.
			EOSBLECamera camera = getTargetCamera(gatt);
			if (camera != null) {
				camera.handleServicesDiscovered(gatt, status);
			}
		}

		@Override
        public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			EOSBLECamera camera = getTargetCamera(gatt);
			if (camera != null) {
				camera.handleCharacteristicRead(gatt, characteristic, status);
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			EOSBLECamera camera = getTargetCamera(gatt);
			if (camera != null) {
				camera.handleCharacteristicChanged(gatt, characteristic);
			}

		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			EOSBLECamera camera = getTargetCamera(gatt);
			if (camera != null) {
				camera.handleCharacteristicWrite(gatt,  characteristic,  status);
			}
		}

		// Reliable-write completion is not forwarded.
		@Override
		public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt,
				BluetoothGattDescriptor descriptor, int status) {
			LogBle("onDescriptorWrite status:" + status + " descriptor:" + descriptor.getUuid().toString());
			
			EOSBLECamera camera = getTargetCamera(gatt);
			if (camera != null) {
				camera.handleDescriptorWrite(gatt, descriptor,  status);
			}
		}
		

	};

	
	/**
	 * Compares by reference, since each link has its own BluetoothGatt object; with duplicates the
	 * last match in the connected list wins.
	 */
	private synchronized EOSBLECamera getTargetCamera(BluetoothGatt gatt) {

		EOSBLECamera foundCamera = null;

		for (EOSBLECamera camera : mConnectBleCameraList) {
			if (camera.getBluetoothGatt() == gatt) {
				foundCamera = camera;
			}

		}
		
		return foundCamera;
	}

}
