package jp.co.fenrovex.ic.cameraconnect.nordatra;

import androidx.constraintlayout.widget.ConstraintSet;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import app.callbacks.AdapterItemClickListener;
import app.callbacks.CameraListAdapter;
import app.connect.CameraConnectManager;
import app.connect.CameraInfo;
import app.connect.ConnectHistory;
import app.connect.HandoverController;
import app.connect.WifiConnectionManager;
import app.image.TaskHolder;
import app.externallink.ExternalAppLinkManager;
import app.nordatra.DownloadTask;
import app.nordatra.FileEntry;
import app.image.ScreenClickListener;
import app.nordatra.FirmInfo;
import app.nordatra.NordatraBottomLayout;
import app.nordatra.NordatraButton;
import app.nordatra.NordatraClickListener;
import app.nordatra.NordatraCallbackAdapter;
import app.nordatra.NordatraInsetsListener;
import app.nordatra.NordatraMessageHandler;
import app.nordatra.NordatraProgressLayout;
import app.nordatra.CameraEventHandler;
import app.nordatra.FirmwareManager;
import app.nordatra.NordatraStep;
import app.nordatra.CameraSelectLayout;
import app.gpslog.CallbackHolder;
import app.gpslog.TaskDispatcher;
import app.libversion.MultiHelper;
import app.listeners.ClickHandler;
import listeners.WebPageClient;
import app.core.message.Message2;
import app.core.message.MessageId;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessagePriority;
import app.camera.ui.RemoteWorker;
import app.util.EventCodeMapper;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.fenrovex.eos.AsyncCommand;
import com.fenrovex.eos.BleConnection2;
import com.fenrovex.eos.CameraErrorCode;
import com.fenrovex.eos.CameraEventHandler2;
import com.fenrovex.eos.CameraEventListener2;
import com.fenrovex.eos.CameraEventTask2;
import com.fenrovex.eos.TaskQueue;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EventBus;
import com.fenrovex.eos.EventType;
import com.fenrovex.eos.SdkException;
import com.fenrovex.eos.SendFirmwareCommand;



import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;
import jp.co.fenrovex.ic.cameraconnect.common.CameraHelper;
import jp.co.fenrovex.ic.cameraconnect.common.TimeoutTimer;
import jp.co.fenrovex.ic.cameraconnect.common.ViewInsetsListener;

import androidx.core.graphics.Insets;


import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import jp.co.fenrovex.ic.cameraconnect.top.CameraCaptureController;

/**
 * Main Activity class for Firmware Update
 * Provides step-by-step firmware upgrade operation screen
 */
public class CCNordatraActivity extends AppCompatActivity implements CameraEventListener2 {

    public static final int DEFAULT_INT_VALUE;

    static {
        DEFAULT_INT_VALUE = 0;
    }
	
	/* Launch mode of this screen */
	public NordatraStep launchMode = NordatraStep.CAMERA_LIST;

	/* Description screen mode (1 and 3 show pages of the released firmware, 2 shows the caution page) */
	public int descriptionMode = 1;
	
	/* Current processing step (1-9) */
	public int step = 2;

	// The root layout for constructing the screen
    public ConstraintLayout baseView;
	
    // Title UI element components
    public TextView titleView;

    public View backButton;
    public View closeButton;
    public View indicatorView;
	
	// Camera list view
    public CameraSelectLayout cameraListView;
	
	// Firmware information view
    public NordatraBottomLayout firmInfoView;
	
	// Description (web page) view
    public NordatraBottomLayout descriptionView;
	
	// Container view for displaying progress
    public NordatraProgressLayout progressView;
	
	// The selected camera
    public CameraInfo cameraInfo = null;
	
	// Released firmware information
    public FirmInfo releasedFirmInfo = null;
	
	// Downloaded firmware file information
    public FileEntry firmFileInfo = null;
	
	// Flag telling if download has been completed
	public boolean downloadComplete;
	
	// Handlers for camera connection
    public TimeoutTimer pendingRequest = null;
    /**
     * Non-null while a handover connection is in progress. Step 6 then starts no new attempt.
     */
    public HandoverController cameraConnector;
    public int retryCount = 0;
	
    // Window insets applied to the added views
    public Insets windowInsets = Insets.NONE;
    
    // Toolbar top guideline offset from layout XML (used for WindowInsets adjustment)
    public int toolbarTopOffset = 0;
    
	// Application-level message listener
    public final NordatraMessageHandler closeMessageListener = new NordatraMessageHandler(this, 0);
    /**
     * Used for showMessage and the link-mode dialog. closeMessageListener serves only the pairing
     * message.
     */
    public final NordatraMessageHandler linkModeListener = new NordatraMessageHandler(this, 1);
	
	/**
	 * Applies window insets to the specified view (Android 15+).
	 * 
	 * @param view  the view to apply insets to
	 * @param insets the window insets to apply
	 */
	public static void applyViewInsets(final View view, final Insets insets) {
		// Android 15 (API 35) 以降の場合のみ処理
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
			// Only views implementing ViewInsetsListener receive the insets. Below API 35 nothing
			// is applied.
			if (view instanceof ViewInsetsListener) {
				((ViewInsetsListener) view).setViewInsets(insets);
			}
		}
	}

	/**
	 * Handles camera selection from the list.
	 * Initiates firmware update or connection flow based on firmware availability.
	 * 
	 * @param info CameraInfo of the selected camera
	 */
	public final void handleCameraSelected(final CameraInfo info) {
		// Set before any check so that later steps and the title can use it. It is cleared again
		// when the camera already runs the latest version.
		cameraInfo = info;

		// Check if a downloaded firmware is available
		final FileEntry releasedFirm;
		// A modelId of 0 skips the firmware lookup, so the camera takes the connection and request
		// path below.
		if (info.modelId != 0) {
			// Search for available firmware for this camera model
			releasedFirm = FirmwareManager.INSTANCE.findFirmwareById(info.modelId);
		} else {
			releasedFirm = null;
		}

		if (releasedFirm != null) {
			// Firmware available - check if it's newer than current version
			if(!MultiHelper.isVersionNewer(releasedFirm.name, info.firmwareVersion)) {
				// Current version is latest - no update needed
				cameraInfo = null;
				// This message closes the screen after the dialog is dismissed.
				showMessage(R.string.str_nordatra_using_latest_version, true);
				return;
			}
			// Store firmware info and proceed to send firmware phase
			firmFileInfo = releasedFirm;
			final EOSCamera eosCamera = EOSCore.instance.camera;
			// With a firmware file already on hand, a connected camera goes straight to step 8.
			// Otherwise it goes to step 6.
			if (eosCamera != null && eosCamera.connected) {
				// Camera is connected - proceed directly to send firmware
				showStep(8);
				return;
			}
			// Camera not connected - proceed to connect phase
			showStep(6);
			return;
		}
		
		// No downloaded firmware - check camera connection status
		final EOSCore core = EOSCore.instance;
		final EOSCamera eosCamera = core.camera;
		if ((eosCamera != null) && (eosCamera.connected)) {
			// Camera is already connected
			if (CameraConnectManager.INSTANCE.handoverState == 4) {
				setIndicatorClickable(false);
				// Disconnect the camera
				final EOSCamera camera = core.camera;
				if ((camera != null) && (camera.connected)) {
					if (core.disconnectCamera(camera).code != 0) {
						hideIndicator();
						return;
					}
				}
			} else {
				// On this SSID, a camera that cannot pair gets a message instead of the firmware
				// request. The message is enqueued only when addEntry accepts it.
				if(WifiConnectionManager.getCurrentSsid(this).contains("_Canon0")) {
					if(!eosCamera.canPairing()) {
						if(TaskHolder.getInstance().addEntry(MessageId.MSG_ID_NORDATRA_MESSAGE, CCMessagePriority.PRIORITY_MID, closeMessageListener)) {
							Message2 msg = new Message2(MessageId.MSG_ID_NORDATRA_MESSAGE);
							TaskHolder.getInstance().enqueueMessage(msg, false, false, false);
						}
						hideIndicator();
						return;
					}
				}
			}
		}
		// Request the firmware information for the camera
		setIndicatorClickable(false);
		startCameraConnection(info, 0);
	}
	
	// Shows the indicator view; it blocks clicks unless enabled is true
	public final void setIndicatorClickable(final boolean enabled) {
		// The flag is inverted. Passing true leaves the indicator non-clickable, so touches reach
		// the views below it. Passing false makes it consume touches. The indicator is made
		// visible in both cases.
		indicatorView.setClickable(!enabled);
		indicatorView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Displays a message dialog to the user.
	 * 
	 * @param messageId the message string resource ID to display
	 * @param backTop   {@code true} to close the screen after dialog closes; 
	 *                 {@code false} to stay on current screen
	 */
	public final void showMessage(final int messageId, final boolean backTop) {
		// A message id of 0 shows nothing.
		if (messageId != 0) {
			// Load the message string from resources
			final String msg = this.getString(messageId);
			final MessageId msgId;
			if (backTop) {
				msgId = MessageId.MSG_ID_NORDATRA_MESSAGE_CLOSE_SCREEN;
			} else {
				msgId = MessageId.MSG_ID_NORDATRA_MESSAGE;
			}
			// When addEntry refuses the entry, no dialog is shown.
			if (TaskHolder.getInstance().addEntry(msgId, CCMessagePriority.PRIORITY_MID, linkModeListener)) {
				// Initialize message dialog
				final Message2 message = new Message2(msgId);
				// Set message and OK button
				message.setDialog(null, msg, R.string.str_common_ok, 0, true, false);
				// Enqueue the message for display
				TaskHolder.getInstance().enqueueMessage(message, false, false, false);
			}
		}
	}
	
	/**
	 * Displays error message corresponding to firmware update failure.
	 * Converts error code to user-friendly message string resource.
	 * 
	 * @param result the AccountCheckResult containing error code
	 */
	public final void showResultError(final AccountCheckResult result) {
		// Every dialog shown here closes the screen. Events without a case show nothing.
		final int event = EventCodeMapper.convertCodeToEvent(result.code);
		int strId = 0;

		switch (event) {
		case 7:
			strId = R.string.str_nordatra_camera_card_protected;
			break;
		case 8:
			strId = R.string.str_nordatra_camera_card_full;
			break;
		case 9:
			strId = R.string.str_nordatra_camera_card_error;
			break;
		case 10:
			strId = R.string.str_nordatra_camera_low_battery;
			break;
		case 130:
			strId = R.string.str_nordatra_fail_access_internet;
			break;
		case 131:
			strId = R.string.str_nordatra_fail_access_server;
			break;
		case 132:
			strId = R.string.str_nordatra_camera_already_updated;
			break;
		case 133:
			strId = R.string.str_nordatra_fail_download_firm;
			break;
		// Event 2, and event 141 of a send that could not start or failed, share the send-failure
		// text with event 134.
		case 2:
		case 134:
		case 141:
			strId = R.string.str_nordatra_fail_send_firm;
			break;
		// Default: No specific message for other errors
		default:
			break;
		}
		if (strId != 0) {
			showMessage(strId, true);
		}
	}
	
	/**
	 * Updates the connect button visibility and enable state on the progress layout.
	 */
	public final void updateConnectButton() {
		// Acts only while the step is 6 or 7. In other steps the buttons keep what
		// updateProgressView set.
		if (progressView != null && (step == 6 || step == 7)) {
			final EOSCamera camera = EOSCore.instance.camera;
			// With neither a Wi-Fi/BLE match for cameraInfo nor a connected camera, the button is
			// hidden and its listener removed.
			if ((findConnectedCamera() == null) && (camera == null || !camera.connected)) {
				progressView.cancelButton.setOnClickListener(null);
				progressView.cancelButton.setVisibility(View.INVISIBLE);
				return;
			}
			progressView.cancelButton.setText(R.string.str_nordatra_step_connect_camera);
			progressView.cancelButton.setVisibility(View.VISIBLE);
			progressView.cancelButton.setOnClickListener(new NordatraClickListener(this, 0));
		}
	}
	
	/**
	 * Updates the progress layout (NordatraProgressLayout) UI based on the current processing step.
	 * Creates the layout if it doesn't exist yet.
	 */
	public final void updateProgressView() {
		// Create layout on first call if not already created
		if (progressView == null) {
			// Built once and reused for every progress step. Later calls only reconfigure it.
			final NordatraProgressLayout object = new NordatraProgressLayout(this, null, 0);
			object.baseBottomMargin = 0;
			object.setBackgroundColor(Color.WHITE);
			object.setClickable(true);
			final LayoutInflater inflater = LayoutInflater.from(this);
			inflater.inflate(R.layout.nordatra_progress_view, object);
			
			// Initialize title and status text views
			object.titleText = (TextView) object.findViewById(R.id.nordatra_progress_version_text);
			object.subtitleText = (TextView) object.findViewById(R.id.nordatra_progress_step);
			object.statusText = (TextView) object.findViewById(R.id.nordatra_progress_step_message);
			
			// Initialize detail text (step 2, 4)
			object.detailText = (TextView) object.findViewById(R.id.nordatra_message);
			// Initialize count text (step 1, 3)
			object.countText = (TextView) object.findViewById(R.id.nordatra_progress_message);
			// Initialize progress bar
			object.progressBar = (ProgressBar) object.findViewById(R.id.nordatra_progress);
			// Initialize file name text (step 4)
			object.hintText = (TextView) object.findViewById(R.id.nordatra_progress_file_name_value);
			
			// Initialize upper button (connect camera)
			object.cancelButton = (Button) object.findViewById(R.id.nordatra_progress_upper_button);
			// Initialize lower button (cancel, back to top or close)
			object.nextButton = (Button) object.findViewById(R.id.nordatra_progress_lower_button);
			
			// Group of the progress section
			object.topView = object.findViewById(R.id.group_nordatra_progress);
			// Group of the completion section
			object.bottomView = object.findViewById(R.id.group_nordatra_complete);
			
			// Set the maximum progress value to 100
			object.progressBar.setMax(100);
			// Save the bottom margin of the lower button
			object.baseBottomMargin = ((ViewGroup.MarginLayoutParams) object.nextButton.getLayoutParams()).bottomMargin;
			// Attach the layout object to this
			this.addViewToLayout(object);
			// Save the layout object for future use
			progressView = object;
		}
		
		// Reset Click Listener
		progressView.cancelButton.setOnClickListener(null);
		progressView.nextButton.setOnClickListener(null);

		// Set version text in the layout object
		final String originalVersion;
		if (cameraInfo != null) {
			originalVersion = cameraInfo.firmwareVersion;
		} else {
			originalVersion = null;
		}
		String updateVersion = null;
		if (firmFileInfo != null) {
			updateVersion = firmFileInfo.name;
		} else if (releasedFirmInfo != null) {
			updateVersion = releasedFirmInfo.version;
		}
		// The title is set only when both versions are known, and otherwise keeps its previous
		// text. A file entry name wins over the released version. For example, 1.0.0 and 1.1.0
		// give "Ver. 1.0.0  >>>  1.1.0".
		if ((originalVersion != null) && (updateVersion != null)) {
			progressView.titleText.setText("Ver. " + originalVersion + "  >>>  " + updateVersion);
		}
		// Set Status task part at Step 1, 2, 3, and 4
		final int stepCode = EventCodeMapper.convertCodeToEvent(step);
		switch (stepCode) {
		    case 4:
			progressView.subtitleText.setText(R.string.str_nordatra_step_1);
			progressView.statusText.setText(R.string.str_nordatra_step_firm_download);
			// Set progress bar position to 0%
			progressView.progressBar.setProgress(0);
			// Set count text at phase 1
			progressView.countText.setText(R.string.str_nordatra_downloading_to_smartphone);
			// Hide detail text section
			progressView.detailText.setVisibility(View.INVISIBLE);
			// Hide completion close button section
			progressView.bottomView.setVisibility(View.INVISIBLE);
			// Hide connect button
			progressView.cancelButton.setVisibility(View.INVISIBLE);
			// Configure cancel download button
			progressView.nextButton.setText(R.string.str_common_cancel);
			// Set progress cancellation click listener
			progressView.nextButton.setOnClickListener(new NordatraClickListener(this, 3));
			// Show the Step1- button
			progressView.nextButton.setVisibility(View.VISIBLE);
			break;
		case 5:
		case 6:
			progressView.subtitleText.setText(R.string.str_nordatra_step_2);
			progressView.statusText.setText(R.string.str_nordatra_step_connect_camera);
			// Hide progress section
			progressView.topView.setVisibility(View.INVISIBLE);
			String message;
			// After a finished download, the completion line is placed before the connect request.
			if (downloadComplete) {
				// Display firmware file download completion at step 2
				message = this.getString(R.string.str_nordatra_complete_download_firm) + "\n"
						+ this.getString(R.string.str_nordatra_connect_camera_to_nordatra);
			} else {
				// Show only the device connection request message
				message = this.getString(R.string.str_nordatra_connect_camera_to_nordatra);
			}
			progressView.detailText.setText(message);
			// Show detail text
			progressView.detailText.setVisibility(View.VISIBLE);
			// Hide completion close button section
			progressView.bottomView.setVisibility(View.INVISIBLE);
			// The upper button is decided by updateConnectButton, which acts only while step is 6
			// or 7.
			updateConnectButton();
			// Configure back to top button
			progressView.nextButton.setText(R.string.str_nordatra_back_top);
			// Show the back to top button
			progressView.nextButton.setVisibility(View.VISIBLE);
			// Set the click listener for the "back to top screen" button
			progressView.nextButton.setOnClickListener(new NordatraClickListener(this, 4));
			break;
		case 7:
			progressView.subtitleText.setText(R.string.str_nordatra_step_3);
			progressView.statusText.setText(R.string.str_nordatra_step_send_firm_to_camera);
			// Set progress bar position to 0%
			progressView.progressBar.setProgress(0);
			// Set count text at step 3
			progressView.countText.setText(R.string.str_nordatra_sending);
			// Show progress section
			progressView.topView.setVisibility(View.VISIBLE);
			// Hide detail text
			progressView.detailText.setVisibility(View.INVISIBLE);
			// Hide completion close button section
			progressView.bottomView.setVisibility(View.INVISIBLE);
			// Hide Connect Button Section
			progressView.cancelButton.setVisibility(View.INVISIBLE);
			// Hide Close Button Section
			progressView.nextButton.setVisibility(View.INVISIBLE);
			break;
		case 8:
			progressView.subtitleText.setText(R.string.str_nordatra_step_4);
			progressView.statusText.setText(R.string.str_nordatra_step_execte_nordatra);
			// Hide progress section
			progressView.topView.setVisibility(View.INVISIBLE);
			// Display to show the update start message on the camera side.
			progressView.detailText.setText(R.string.str_nordatra_start_camera_nordatra);
			// Show detail text
			progressView.detailText.setVisibility(View.VISIBLE);
			// Show the firmware file name
			if ((firmFileInfo != null) && (firmFileInfo.path != null)) {
				final String filePath = firmFileInfo.path;
				// The name after the last '/' is shown, so "a/b/firm.bin" shows "firm.bin". A path
				// without '/' leaves the previous text.
				final int index = filePath.lastIndexOf("/");
				if (index != -1) {
					final String fileName = firmFileInfo.path.substring(index + 1);
					progressView.hintText.setText(fileName);
				}
			}
			// Show completion close button section
			progressView.bottomView.setVisibility(View.VISIBLE);
			// Hide Connect Button Section
			progressView.cancelButton.setVisibility(View.INVISIBLE);
			// Configure close button
			progressView.nextButton.setText(R.string.str_common_close);
			// Show the Step4's only button
			progressView.nextButton.setVisibility(View.VISIBLE);
			// Set the click listener
			progressView.nextButton.setOnClickListener(new NordatraClickListener(this, 5));
			break;

		default:
			break;
		}
	}
	
	/**
	 * Called for the EOS core and camera events registered in onResume.
	 * Refreshes the camera list and the connect button.
	 */
	@Override
	public final void onCameraEvent(final Object sender, final CameraEventTask2 event) {
		// Event 2 also refreshes the camera list. The other listed events only refresh the connect
		// button.
		final int raw = event.value;
		final int evt = EventCodeMapper.convertCodeToEvent(raw);
		switch (evt) {
			case 2:
				// Refresh Camera List View
				final CameraSelectLayout drawerView = cameraListView;
				if (drawerView != null) {
					// Update camera list items and re-draw
					drawerView.adapter.notifyDataSetChanged();
					drawerView.updateHint();
				}
				updateConnectButton();
				break;
			case 6:
			case 9:
			case 11:
			case 32:
				updateConnectButton();
				break;
			default:
				break;
		} // switch (evt)
	}
	
	/* Finishes the current Activity and resumes BLE handling. */
	@Override
	public final void finish() {
		// Call superclass finish
		super.finish();
		// Every exit through finish resumes BLE connection and scanning, including a failed
		// firmware request.
		final CameraConnectManager appState = CameraConnectManager.INSTANCE;
		// Resume BLE connection after closing this Activity
		appState.resumeBleConnect();
		// Start BLE scanning
		appState.startBleScan(true);
	}
	
	/**
	 * Called when the Activity is first created.
	 * Initializes the UI components and sets up the step-based navigation.
	 * 
	 * @param savedInstanceState saved state from previous session
	 */
	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Register a callback to be invoked when hardware back key presses.
		getOnBackPressedDispatcher().addCallback(this, this.backPressCallback);

		final Intent intent = this.getIntent();
		Object camera = null;
		Object releasedFirm = null;
		Object firmInfo = null;
		// Screen mode for starting
		launchMode = ((NordatraStep) intent.getSerializableExtra("NORDATRA_LAUNCH_MODE"));
		if(launchMode != null) {
			camera = intent.getSerializableExtra("NORDATRA_CAMERA_INFO");
			releasedFirm = intent.getSerializableExtra("NORDATRA_RELEASED_FIRM_INFO");
			firmInfo = intent.getSerializableExtra("NORDATRA_FIRM_FILE_INFO");
		} else {
			launchMode = NordatraStep.CAMERA_LIST;
		}
		
		// Set the screen
		this.setContentView(R.layout.nordatra_activity);
		
		// Initialize layout reference
		ConstraintLayout layout = (ConstraintLayout) this.findViewById(R.id.nordatra_base_view);
		baseView = layout;

		// Store references to UI components
		titleView = (TextView) this.findViewById(R.id.nordatra_navibar_title);
		backButton = this.findViewById(R.id.nordatra_navibar_back_btn);
		closeButton = this.findViewById(R.id.nordatra_navibar_close_btn);
		indicatorView = this.findViewById(R.id.nordatra_indicator_view);
		backButton.setOnClickListener(new NordatraClickListener(this, 1));
		closeButton.setOnClickListener(new NordatraClickListener(this, 2));
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
			// Set the application's inset listener (Android 15+)
			ViewCompat.setOnApplyWindowInsetsListener(this.findViewById(R.id.nordatra_base_view), new NordatraInsetsListener(this));
		}

		// Initialize system bar appearance
		MultiHelper.setStatusBarLight(this, false);
		MultiHelper.setSystemBarsStyle(this, true, false);
		
		// Cache toolbar top guideline offset from XML for WindowInsets adjustment (Android 15+)
		final Guideline topGuideline = (Guideline) this.findViewById(R.id.nordatra_toolbar_top_guideline);
		// Read before any view is added and before insets are applied, so it keeps the value from
		// the layout XML that addViewToLayout adds the inset to.
		this.toolbarTopOffset = ((ConstraintLayout.LayoutParams) topGuideline.getLayoutParams()).guideBegin;

		// Screen transit process
		switch (launchMode.ordinal()) {
		case 0:
			cameraInfo = (CameraInfo) camera;
			showStep(1);
			break;
		case 1:
			showStep(2);
			break;
		case 2:
			// If a required extra is missing, onCreate returns without showing any step view.
			if((camera == null) || (releasedFirm == null)) return;
			cameraInfo = (CameraInfo) camera;
			releasedFirmInfo = (FirmInfo) releasedFirm;
			showStep(3);
			break;
		case 3:
			if ((camera == null) || (firmInfo == null)) return;
			cameraInfo = (CameraInfo) camera;
			firmFileInfo = (FileEntry) firmInfo;
			final EOSCamera cam = EOSCore.instance.camera;
			// A connected camera goes to step 8. Otherwise the send step 7 runs, and it reports an
			// error when no camera is connected.
			if ((cam != null) && (cam.connected)) {
				showStep(8);
				break;
			}
			showStep(7);
			break;
		case 4:
			if((camera == null) || (firmInfo == null)) return;
			cameraInfo = (CameraInfo) camera;
			firmFileInfo = (FileEntry) firmInfo;
			showStep(8);
			break;

		default:
			break;
		} // switch (launchMode)
	}

	/** (event callback) Called when the Activity has lost focus. */
	@Override
	public final void onPause() {
		super.onPause();
		
		// Stop the listener when the Activity lost focus.
		EventBus.instance.removeListener(this);
	}

	/** (event callback) Called when the Activity comes to the foreground. */
	@Override
	public final void onResume() {
		super.onResume();
		
		// Show a dialog when the external link mode was ended
		if(ExternalAppLinkManager.getInstance().connecting) {
			final AccountCheckResult result = ExternalAppLinkManager.getInstance().lastResult;
			// Only result code 111 shows the dialog. The link state is reset in either case.
			if((result != null) && (result.code == 111)) {
				if(TaskHolder.getInstance().addEntry(MessageId.MSG_ID_NORDATRA_MESSAGE, CCMessagePriority.PRIORITY_LOW, linkModeListener)) {
					final Message2 msg = new Message2(MessageId.MSG_ID_NORDATRA_MESSAGE);
					msg.setDialog(null, this.getString(R.string.str_external_disable_link_mode_back_top), R.string.str_common_ok, 0, true, true);
					TaskHolder.getInstance().enqueueMessage(msg, false, false, false);
				}
			}
			ExternalAppLinkManager.getInstance().resetLinkState();
		}
		
		// Reflects the latest camera connection status
		final CameraSelectLayout drawerView = cameraListView;
		if (drawerView != null) {
			// Update the camera list content
			drawerView.adapter.notifyDataSetChanged();
			drawerView.updateHint();
		}
		// Update the connect button state
		updateConnectButton();
		
		// Register this class as a listener in EventBus for camera status call backs.
		final EventBus eventBus = EventBus.instance;
		// Registered after the list and button are refreshed, so both reflect the state at resume.
		eventBus.addListener(EventType.EOS_CORE_EVENT, this);
		eventBus.addListener(EventType.EOS_CAMERA_EVENT, this);
	}
	
	/**
	 * Adds a view to the layout with constraints.
	 * Creates layout parameters and applies to base view container.
	 * 
	 * @param view the view to add to layout
	 */
	public final void addViewToLayout(final View view) {
		// Check if view already has parent
		if (view.getParent() != null) {
			return;
		}
		// Generate and assign view ID
		final int vid = View.generateViewId();
		view.setId(vid);
		// Add view to layout hierarchy
		baseView.addView(view);
		// Fill the parent horizontally and to the bottom, below the navigation bar
		final ConstraintSet cs = new ConstraintSet();
		cs.clone(baseView);
		cs.constrainWidth(vid, ConstraintSet.MATCH_CONSTRAINT);
		cs.constrainHeight(vid, ConstraintSet.MATCH_CONSTRAINT);
		cs.connect(vid, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
		cs.connect(vid, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
		cs.connect(vid, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
		cs.connect(vid, ConstraintSet.TOP, R.id.nordatra_navibar_view, ConstraintSet.BOTTOM);
		cs.applyTo(baseView);
		
		final Insets insets = windowInsets;
		// Apply toolbar top guideline offset (baseOffset + insets.top)
		final Guideline guideline = (Guideline) this.findViewById(R.id.nordatra_toolbar_top_guideline);
		final ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) guideline.getLayoutParams();
		// The guideline is recomputed from the offset cached in onCreate on every call, so adding
		// several views never stacks the inset. An offset of 40 with an inset of 60 gives 100 each
		// time.
		params.guideBegin = toolbarTopOffset + insets.top;
		guideline.setLayoutParams(params);
		// Apply view-specific insets
		applyViewInsets(view, windowInsets);
		
		// Ensure indicator view is on the top in Z-Axis
		indicatorView.bringToFront();
	}
	
	/**
	 * Displays the specified step in the firmware update process.
	 * Loads appropriate layout for the step and initializes UI components.
	 * 
	 * @param swipeStep the step to display (1-9)
	 */
	public final void showStep(final int swipeStep) {
		// Update current step
		final int target = step = swipeStep;
		// Update Title and Navigation buttons visibility
		switch (EventCodeMapper.convertCodeToEvent(target)) {
		default:
		    if(cameraInfo != null) titleView.setText(cameraInfo.modelName);
		    backButton.setVisibility(View.INVISIBLE);
		    closeButton.setVisibility(View.INVISIBLE);
			break;
		case 1:
		    titleView.setText(R.string.str_nordatra_firmware_update);
		    backButton.setVisibility(View.VISIBLE);
		    closeButton.setVisibility(View.INVISIBLE);
			break;
		case 3:
		    if(cameraInfo != null) titleView.setText(cameraInfo.modelName);
		    backButton.setVisibility(View.VISIBLE);
		    closeButton.setVisibility(View.INVISIBLE);
			break;
		case 2:
		    if(cameraInfo != null) titleView.setText(cameraInfo.modelName);
		    backButton.setVisibility(View.INVISIBLE);
		    closeButton.setVisibility(View.VISIBLE);
			break;
		}

		switch (EventCodeMapper.convertCodeToEvent(target)) {
		case 0: {
			// Start with the camera given at launch
			if (cameraInfo != null) {
				handleCameraSelected(cameraInfo);
				break;
			}
			this.finish();
			break;
		}
		case 1:
			// The list is built once. Returning to this step keeps the existing view.
			if(cameraListView != null) break;

			// Full screen layout for camera selection
			final CameraSelectLayout drawerView = new CameraSelectLayout(this, null, 0);
			drawerView.inflater = null;
			drawerView.items = new ArrayList<>();
			drawerView.hintView = null;
			drawerView.adapter = new CameraListAdapter(7, drawerView);
			drawerView.setBackgroundColor(Color.WHITE);
			drawerView.setClickable(true);
			final LayoutInflater inflater = LayoutInflater.from(this);
			drawerView.inflater = inflater;
			inflater.inflate(R.layout.nordatra_camera_list_view, drawerView);

			// Prepare Camera List Data
			final ArrayList history = ConnectHistory.instance.getHistory();
			for (final Object device : history) {
				final CameraInfo saved = (CameraInfo) device;
				// History entries without a firmware version never appear. isSupported is read
				// right after setCurrentCamera for the same model.
				if (saved.firmwareVersion == null) {
					continue;
				}
				// Keep only supported models
				CameraHelper.setCurrentCamera(saved.modelId);
				if(CameraHelper.camera.isNordatraSupported()) {
					drawerView.items.add(saved);
				}
			}
			
			// Get ListView from the layout to fill up
			final ListView listView = (ListView) drawerView.findViewById(R.id.nordatra_camera_list);
			listView.setAdapter(drawerView.adapter);
			listView.setOnItemClickListener(new AdapterItemClickListener(drawerView, 4));
			// Get the title hint view and update
			drawerView.hintView = (TextView) drawerView.findViewById(R.id.nordatra_camera_list_title);
			drawerView.updateHint();
			cameraListView = drawerView;
			// Add the layout
			addViewToLayout(drawerView);
			cameraListView.owner = new CameraCaptureController(25, this);
			break;
		case 4: {
			updateProgressView();
			// Download the released firmware
			final FirmInfo released = releasedFirmInfo;
			if (released == null || released.url == null || released.firmwareName == null) break;
			// The firmware file lies beside its details document (released.url), under the name
			// that the document gives.
			final String downloadUrl;
			try {
				downloadUrl = new URL(new URL(released.url), released.firmwareName).toString();
			} catch (MalformedURLException e) {
				break;
			}
			final FirmwareManager manager = FirmwareManager.INSTANCE;
			final NordatraInsetsListener listener = new NordatraInsetsListener(this);
			// A registered downloadListener means a download is in progress, so no second one
			// starts. A null URL or missing release info also skips the download.
			if (manager.listenerHolder != null) break;
			manager.listenerHolder = listener;
			manager.state = 2;
			manager.pendingTask = new DownloadTask(manager);
			manager.pendingTask.setUrl(downloadUrl);
			manager.pendingTask.execute(null);
			break;
		}
		case 5: {
			// BLE scanning, which step 2 stops, is restarted here.
			final CameraConnectManager appState = CameraConnectManager.INSTANCE;
			appState.resumeBleConnect();
			appState.startBleScan(true);
			updateProgressView();
			break;
		}
		case 6: {
			updateProgressView();
			// Only one connection attempt at a time. The connector is cleared when connect returns
			// false, so a later visit can try again.
			if (cameraConnector != null) break;
			// Connect to the camera found by Wi-Fi or BLE
			final BleConnection2 connectable = findConnectedCamera();
			if (connectable == null || cameraConnector != null) break;
			cameraConnector = new HandoverController();
			if (cameraConnector.start(this, connectable, false, false, new NordatraInsetsListener(this))) break;
			cameraConnector = null;
			break;
		}
		case 7: {
			updateProgressView();
			// Nothing is sent without a firmware file path.
			if ((firmFileInfo == null) || (firmFileInfo.path == null)) break;
			final EOSCore core = EOSCore.instance;
			final EOSCamera connectedCamera = core.camera;
			if ((connectedCamera == null) || !connectedCamera.connected) {
				// Camera is not connected
				showResultError(AccountCheckResult.of(3));
				break;
			}
			if (firmFileInfo == null) break;
			final CameraEventHandler transfer = CameraEventHandler.INSTANCE;
			// The transfer registers for events once and stays registered afterwards.
			if (!transfer.updateFlag) {
				final EventBus eventBus = EventBus.instance;
				eventBus.addListener(EventType.EOS_CORE_EVENT, transfer);
				eventBus.addListener(EventType.EOS_CAMERA_EVENT, transfer);
				transfer.updateFlag = Boolean.TRUE;
			}
			final FileEntry entry = firmFileInfo;
			final TaskDispatcher completion = new TaskDispatcher(this, 16, connectedCamera);
			AccountCheckResult result;
			// A pending callback means a transfer is still running, so code 142 is returned.
			if (transfer.callback != null) {
				// A transfer is already running
				result = AccountCheckResult.of(142);
			} else {
				// Check the camera, the firmware file and the card
				final EOSCamera current = core.camera;
				if (current != null) {
					final String path = entry.path;
					// Checks run in this order and the first failure decides the code: model
					// mismatch, version not newer, missing file, no storage info, storage status,
					// then free space. Only code 1 goes on to the send.
					if (entry.kind != current.modelId) {
						result = AccountCheckResult.of(142);
					} else if (!MultiHelper.isVersionNewer(entry.name, current.firmwareVersion)) {
						result = AccountCheckResult.of(133);
					} else if (!new File(path).exists()) {
						result = AccountCheckResult.of(142);
					} else if (current.findCurrentVolume() == null) {
						result = AccountCheckResult.of(142);
					} else if (current.currentVolume.accessMode == 1) {
						result = AccountCheckResult.of(8);
					} else if (current.currentVolume.accessMode != 4 && current.currentVolume.storageType != 7) {
						// entry.size is compared with freeSpace scaled by 1024; with freeSpace
						// 2048 the limit is 2,097,152, so a file of that size or larger gives code
						// 9. The 1024L literal makes the product a long, so large free-space
						// values cannot overflow an int.
						if (current.currentVolume.freeSpace * 1024L <= entry.length) {
							result = AccountCheckResult.of(9);
						} else {
							result = AccountCheckResult.of(1);
						}
					} else {
						result = AccountCheckResult.of(10);
					}
				} else {
					result = AccountCheckResult.of(3);
				}
				if (result.code == 1) {
					// Send the firmware file to the camera
					transfer.callback = completion;
					final EOSCamera sendCamera = core.camera;
					if (sendCamera != null) {
						// A nonzero error from prepareNordatra reports code 142 without sending.
						if (sendCamera.lockSession(true).code != 0) {
							transfer.callback = null;
							result = AccountCheckResult.of(142);
						} else {
							final String firmPath = entry.path;
							final RemoteWorker worker = new RemoteWorker(24, transfer, sendCamera, false);
							try {
								SdkException.throwIf(!sendCamera.connected, CameraErrorCode.NOT_CONNECTED);
								SdkException.throwIfNull(CameraErrorCode.INVALID_ARGUMENT, firmPath);
								final AsyncCommand command = new SendFirmwareCommand(sendCamera, firmPath);
								command.retryCount = 2;
								command.listener = new CameraEventHandler2(sendCamera, 6, worker);
								TaskQueue.instance.enqueue(command);
							} catch (Exception e) {
								result = AccountCheckResult.of(142);
							}
							if (result.code != 1) {
								transfer.callback = null;
								sendCamera.unlockSession(EOSCamera.EOSLockType.EOS_LOCK_TYPE_ALL_CLEAR);
								result = AccountCheckResult.of(142);
							}
						}
					} else {
						result = AccountCheckResult.of(3);
					}
				}
			}
			showResultError(result);
			break;
		}
		case 8:
			updateProgressView();
			break;
		case 3:
			// Built only while no description view exists. handleBack removes it and sets the
			// field to null so it can be rebuilt.
			if(descriptionView != null) break;
			final NordatraBottomLayout termsView = new NordatraBottomLayout(this, null, 0, 0);
			termsView.baseBottomMargin = 0;
			termsView.extraTwo = null;
			termsView.setBackgroundColor(Color.WHITE);
			termsView.setClickable(true);
			final LayoutInflater infTerm = LayoutInflater.from(this);
			infTerm.inflate(R.layout.nordatra_description_view, termsView);
			// Initialize description button
			final Button btnTerm = (Button) termsView.findViewById(R.id.nordatra_description_button);
			termsView.button = btnTerm;
			btnTerm.setOnClickListener(new ClickHandler(13, termsView));
			// Store the button position parameters in the layout
			final ViewGroup.MarginLayoutParams btnLP = (ViewGroup.MarginLayoutParams) termsView.button.getLayoutParams();
			termsView.baseBottomMargin = btnLP.bottomMargin;

			// Initialize Web view
			final WebView webTermsView = (WebView) termsView.findViewById(R.id.nordatra_web_view);
			termsView.view = webTermsView;
			// Set web view to use wide viewport and load with overview mode
			webTermsView.getSettings().setUseWideViewPort(true);
			webTermsView.getSettings().setLoadWithOverviewMode(true);

			webTermsView.setWebViewClient(new WebPageClient(termsView, 1));
			final Button descButton = termsView.button;
			final String url;
			switch (EventCodeMapper.convertCodeToEvent(descriptionMode)) {
			case 0:
				descButton.setText(R.string.str_common_back);
				url = (releasedFirmInfo != null) ? releasedFirmInfo.changes: null;
				break;
			case 1:
				descButton.setText(R.string.str_common_back);
				url = "file:///android_res/raw/nordatra_caution.html";
				break;
			case 2:
				descButton.setText(R.string.str_nordatra_agree_download);
				url = (releasedFirmInfo != null) ? releasedFirmInfo.eula: null;
				break;
			default:
				url = null;
				break;
			}
			// With no URL, the new view is dropped before it is stored, and the indicator is not
			// shown.
			if ((url == null) || (url.isEmpty())) {
				// un-available URL
				break;
			}
			descriptionView = termsView;

			// The agree button stays disabled until enabled by the page
			if (descriptionMode == 3) {
				descButton.setEnabled(false);
			}
			termsView.extraOne = new NordatraInsetsListener(this);
			termsView.owner = new NordatraInsetsListener(this);

			// Show the indicator while loading
			setIndicatorClickable(true);
			addViewToLayout(descriptionView);
			// Request the URL to WebView
			((WebView) descriptionView.view).loadUrl(url);
			break;
		case 2:
			// Stop BLE scanning
			CameraConnectManager.INSTANCE.stopBleScan();
			if(firmInfoView != null) break;
			// No info view is built without released firmware info, so the step shows nothing new.
			if(releasedFirmInfo == null) break;
			final NordatraBottomLayout infoView = new NordatraBottomLayout(this, null, 0, 1);
			infoView.baseBottomMargin = 0;
			// Click listener for the changes, notes and download buttons
			final ScreenClickListener clickTerm = new ScreenClickListener(11, infoView);
			infoView.setBackgroundColor(Color.WHITE);
			infoView.setClickable(true);
			final LayoutInflater infFirm = LayoutInflater.from(this);
			infFirm.inflate(R.layout.nordatra_firm_info_view, infoView);
			// Initialize user interface components for firmware information
			infoView.view = (TextView) infoView.findViewById(R.id.nordatra_firm_info_current_ver_value);
			infoView.extraOne = (TextView) infoView.findViewById(R.id.nordatra_firm_info_latest_ver_value);
			infoView.extraTwo = (TextView) infoView.findViewById(R.id.nordatra_firm_info_file_size_value);
			infoView.button = (Button) infoView.findViewById(R.id.nordatra_download_button);
			// Initialize changes button
			final View vChanges = infoView.findViewById(R.id.nordatra_changes_button);
			vChanges.setTag(NordatraButton.BUTTON_1);
			vChanges.setOnClickListener(clickTerm);
			// Initialize notes button
			final View vNotes = infoView.findViewById(R.id.nordatra_notes_button);
			vNotes.setTag(NordatraButton.BUTTON_2);
			vNotes.setOnClickListener(clickTerm);
			// Initialize download button
			final View rrButton = infoView.button;
			rrButton.setTag(NordatraButton.BUTTON_3);
			rrButton.setOnClickListener(clickTerm);
			// Store the button position
			final ViewGroup.MarginLayoutParams pos = (ViewGroup.MarginLayoutParams) infoView.button.getLayoutParams();
			infoView.baseBottomMargin = pos.bottomMargin;
			firmInfoView = infoView;

			// Set current version
			final String originalVersion;
			if (cameraInfo != null) {
				originalVersion = cameraInfo.firmwareVersion;
			} else {
				originalVersion = null;
			}
			// Set latest version
			final String updateVersion;
			if (firmFileInfo != null) {
				updateVersion = firmFileInfo.name;
			} else if (releasedFirmInfo != null) {
				updateVersion = releasedFirmInfo.version;
			} else {
				updateVersion = null;
			}
			// Set version text in the layout object
			if ((originalVersion != null) && (updateVersion != null)) {
				// Bytes to MB: 52,428,800 bytes gives "50.0 MB". Locale.US keeps '.' as the
				// decimal separator.
				final double mb = releasedFirmInfo.fileSize / 1024.0 / 1024.0;
				final String currentVersion = "Ver. ".concat(originalVersion);
				final String latestVersion = "Ver. ".concat(updateVersion);
				final String fileSize = String.format(Locale.US, "%.1f MB", mb);
				
				((TextView) infoView.view).setText(currentVersion);
				((TextView) infoView.extraOne).setText(latestVersion);
				((TextView) infoView.extraTwo).setText(fileSize);
			}
			firmInfoView.extraTwo = new NordatraInsetsListener(this);
			addViewToLayout(firmInfoView);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Requests the firmware update information for the camera.
	 * Closes the screen if the request cannot be made.
	 * 
	 * @param camInfo CameraInfo of the target camera
	 * @param nextStep value passed to the request handler
	 */
	public final void startCameraConnection(final CameraInfo camInfo, final int nextStep) {
		// nextStep is passed on to the handler. A refused request hides the indicator and closes
		// the screen.
		if(!FirmwareManager.INSTANCE.requestUpdate(camInfo, new NordatraCallbackAdapter(nextStep, this, camInfo))) {
			// Hide indicator view
			hideIndicator();
			// Finish firmware update operation immediately
			this.finish();
		}
	}
	
	// Hides the indicator view
	public final void hideIndicator() {
		indicatorView.setClickable(false);
		indicatorView.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Retrieves the camera to connect to.
	 * Looks it up by its Wi-Fi address first, then among BLE cameras.
	 * 
	 * @return BleConnection2 of the camera, or null if not found
	 */
	public final BleConnection2 findConnectedCamera() {
		// Return if no current camera set
		if ((cameraInfo == null) || (cameraInfo.macAddress == null) || (cameraInfo.nickName == null)) {
			return null;
		}
		// Try finding by WiFi connection first
		final CameraConnectManager appState = CameraConnectManager.INSTANCE;
		// The Wi-Fi lookup by address comes first. The BLE lookup by model and name runs only when
		// it finds nothing.
		final BleConnection2 ble = appState.findWifiCamera(cameraInfo.macAddress);
		if(ble == null) {
			// Try finding by BLE connection
			return appState.findBleCamera(7, cameraInfo.modelId, cameraInfo.nickName);
		}
		return ble;
	}
	
	/**
	 * Handles back button press during firmware update process.
	 * Navigates to previous step or returns to previous screen.
	 */
	public final void handleBack() {
		// Check if back button is visible
		if (backButton.getVisibility() != View.VISIBLE) {
			return;
		}
		final int stepCode = EventCodeMapper.convertCodeToEvent(step);
		switch (stepCode) {
		case 1:
			// Close the Activity and return to previous screen
			this.finish();
			break;
		// Without a description view, back does nothing in this step.
		case 3:
			if (descriptionView != null) {
				// Remove description view from layout hierarchy
				hideIndicator();
				baseView.removeView(descriptionView);
				descriptionView = null;
				// Return to firmware information display
				showStep(3);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Closes the firmware update screen.
	 * Sets a result code when closing while waiting for the camera connection.
	 */
	public final void closeScreen() {
		// Only steps 6 and 7, the connect and send steps, set a result code. Every other step just
		// finishes.
		if((step != 7) && (step != 6)) {
			this.finish();
			return;
		}
		// setResult comes before finish so that the result code is delivered to the caller.
		setResult(-1000);
		this.finish();
	}

	/**
	 * Custom back press handler for hardware back button.
	 */
	public final CallbackHolder backPressCallback = new CallbackHolder(this, 8);
}
