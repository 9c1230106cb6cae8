/*
 * Runs the settings screen, whose layout and animations depend on a launch mode read from the
 * intent. Between onResume and onPause it listens to the settings view and to EventBus camera
 * events, and onPause detaches both. Sign-out and login arrive as data URIs through onNewIntent
 * and go to RenneRiaManager. Every dialog is first registered with TaskHolder.addEntry under a
 * MessageId and a reusable handler, and a Message2 is queued only if that entry is accepted. The
 * registered-camera list is built from ConnectHistory on first use and rebuilt on each later call.
 */
package jp.co.fenrovex.ic.cameraconnect.setting;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import app.analytics.UiActionRunnable;
import app.callbacks.ActionHandler;
import app.renneria.RenneRiaManager;
import app.renneria.SettingsEventListener;
import app.renneria.SettingsListener;
import app.connect.CameraInfo;
import app.connect.ConnectHistory;
import app.core.message.Message2;
import app.core.message.MessageId;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessagePriority;
import app.externallink.ExternalAppLinkManager;
import app.gpslog.CallbackHolder;
import app.gpslog2.AppCallbackHub;
import app.image.TaskHolder;
import app.libversion.MultiHelper;
import app.setting.listeners.AgreementDialogHandler;
import app.setting.listeners.AppSettingViewListener;
import app.setting.listeners.CameraSettingDialogHandler;
import app.setting.listeners.RegisteredCameraAdapter;
import app.setting.listeners.RegisteredCameraItem;
import app.setting.listeners.SettingCloseClickListener;
import app.setting.listeners.SettingInsetsListener;
import app.setting.listeners.SettingMenuClickListener;
import app.setting.listeners.SettingScreen;
import app.transfer.AnimationEndListener;


import com.fenrovex.eos.CameraEventListener2;
import com.fenrovex.eos.CameraEventTask2;
import com.fenrovex.eos.EventBus;
import com.fenrovex.eos.EventType;

import androidx.core.graphics.Insets;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.WeakHashMap;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.capture.ActionRunnable;
import jp.co.fenrovex.ic.cameraconnect.capture.ActivityCallback;
import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;
import jp.co.fenrovex.ic.cameraconnect.common.AppLog;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;
import jp.co.fenrovex.ic.cameraconnect.common.DispatchRunnable;
import jp.co.fenrovex.ic.cameraconnect.common.ThemeType;
import jp.co.fenrovex.ic.cameraconnect.common.ViewInsetsListener;

import app.util.EventCodeMapper;



/**
 * Settings screen: a slide-in menu over a tap-to-close overlay, an optional registered-camera
 * list, and login or logout through RenneRiaManager redirects.
 */
public class CCAppSettingActivity extends AppCompatActivity implements CameraEventListener2, AppSettingViewListener, SettingsListener, SettingsEventListener {
    /**
     * Also serves as plain 0 for the loop start, list padding and dialog flags. As a visibility
     * value it equals View.VISIBLE.
     */
    public static final int NO_FLAGS = 0;
    public Dialog dialog;
    /**
     * These view references stay null until onCreate or showRegisteredCameraList fills them, and
     * finish nulls most of them again. Code that runs late, such as onCameraEvent and
     * hideSettingViews, checks for null first.
     */
    public View registeredCameraToolbar = null;
    /** The licence and patents pages, made when first opened from the menu. */
    public View licenseView = null;
    public View patentsView = null;
    public View registeredCameraBackButton = null;
    public View registeredCameraLayout = null;
    public View registeredCameraContainer = null;
    public View registeredCameraListView = null;
    public ViewGroup fullLayout = null;
    public ViewGroup settingLayout = null;
    public View overlayTouchView = null;
    public CCAppSettingView appSettingView = null;
    public RegisteredCameraItem selectedSettingItem = null;
    /**
     * Stays NORMAL unless the launch intent carries a SettingScreen extra.
     */
    public SettingScreen launchMode = SettingScreen.NORMAL;
    /**
     * Set by the first hideSettingViews call, so later close taps don't restart the exit
     * animation.
     */
    public boolean exitStarted = false;
    /**
     * Taken from the toolbar's layout params in onCreate.
     */
    public int toolbarHeight = 0;
    /**
     * Insets.NONE is zero on every side. Until this field is replaced, addFullScreenView and
     * showRegisteredCameraList add no inset margins or padding.
     */
    public Insets windowInsets = Insets.NONE;
    /**
     * Each handler is made once and reused, so every dialog of a kind registers the same instance.
     * externalErrorCallback serves both the external-link error and the plain message dialog, and
     * progressCallback serves the login progress dialog.
     */
    public final CameraSettingDialogHandler backCallback = new CameraSettingDialogHandler(this, 3);
    public final CameraSettingDialogHandler startCallback = new CameraSettingDialogHandler(this, 4);
    public final CameraSettingDialogHandler progressCallback = new CameraSettingDialogHandler(this, 5);
    public final CameraSettingDialogHandler externalErrorCallback = new CameraSettingDialogHandler(this, 1);
    public final AgreementDialogHandler agreementCallback = new AgreementDialogHandler(this, 0);
    public final AgreementDialogHandler marketingCallback = new AgreementDialogHandler(this, 1);
    public final AgreementDialogHandler cameraEventCallback = new AgreementDialogHandler(this, 2);
    public final ActionHandler loginCallback = new ActionHandler(this, 14);
    /**
     * registerForActivityResult must be called before the activity reaches CREATED. Field
     * initializers run in the constructor, which meets that rule.
     */
    public final ActivityResultLauncher<Intent> permissionLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new SettingInsetsListener(this, 1));
    public final ActivityResultLauncher<Intent> activityLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new SettingInsetsListener(this, 2));
    /**
     * onCreate attaches this callback with the activity as lifecycle owner, so it handles back
     * presses only while the activity is active.
     */
    public final CallbackHolder backPressCallback = new CallbackHolder(this, 13);

    /**
     * Adds the view to fill fullLayout and hands it the current insets. It then switches the
     * system bars to the light style. fullLayout must be set, that is, after onCreate and before
     * finish.
     */
    public static void addFullScreenView(CCAppSettingActivity activity, View view) {
        view.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
        activity.fullLayout.addView(view);
        Insets viewInsets = activity.windowInsets;
        // Only views that implement ViewInsetsListener receive the insets, and only on API 35 or
        // higher, where apps draw edge to edge.
        if (Build.VERSION.SDK_INT >= 35 && (view instanceof ViewInsetsListener)) {
            ((ViewInsetsListener) view).setViewInsets(viewInsets);
        }
        MultiHelper.setStatusBarLight(activity, true);
        MultiHelper.setSystemBarsStyle(activity, true, false);
    }

    @Override
    public final void onResponse(AccountCheckResult accountCheckResult, String str) {
        // On failure the method returns without starting the follow-up thread.
        if (!AccountCheckResult.isSuccess(accountCheckResult)) {
            AppLog logger = AppLog.instance;
            return;
        }
        AppLog logger = AppLog.instance;
        RenneRiaManager instance = RenneRiaManager.getInstance();
        instance.getClass();
        // The follow-up RenneRiaManager work runs on a new thread, off the main thread.
        new Thread(new ActionRunnable(instance, this)).start();
    }

    @Override
    public final void onStateChanged(boolean connected) {
        // runOnUiThread runs the runnable at once on the main thread and otherwise posts it there,
        // so callers on any thread are handled.
        runOnUiThread(new UiActionRunnable(4, connected, this));
    }

    @Override
    public final void onCameraEvent(Object obj, CameraEventTask2 cameraEventTask2) {
        // The raw event value is mapped to a numeric code. Only codes 1, 2, 9, 11 and 32 redraw
        // the list. The list must also be inflated, because registeredCameraLayout is null before
        // showRegisteredCameraList and after finish.
        int eventCode = EventCodeMapper.toCode(cameraEventTask2.value);
        if ((eventCode == 1 || eventCode == 2 || eventCode == 9 || eventCode == 11 || eventCode == 32) && this.registeredCameraLayout != null) {
            ListView listView = (ListView) findViewById(R.id.setting_registered_camera_list_view);
            if (listView != null) {
                ((RegisteredCameraAdapter) listView.getAdapter()).notifyDataSetChanged();
            }
        }
    }

    @Override
    public final void finish() {
        // Pending TaskHolder entries are cancelled before the activity finishes, so none of its
        // queued dialogs show afterwards.
        TaskHolder.getInstance().cancelAll();
        super.finish();
        // Zero for both resources removes the exit transition.
        overridePendingTransition(0, 0);
        // Clearing these fields makes later callbacks see no views: onCameraEvent skips the
        // refresh and hideSettingViews skips the animation.
        this.registeredCameraLayout = null;
        this.registeredCameraContainer = null;
        this.registeredCameraListView = null;
        this.fullLayout = null;
        this.settingLayout = null;
        this.overlayTouchView = null;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getOnBackPressedDispatcher().addCallback(this, this.backPressCallback);
        // The extra may be absent, in which case launchMode keeps NORMAL.
        SettingScreen settingScreen = (SettingScreen) getIntent().getSerializableExtra("SETTING_ACTIVITY_LAUNCH_MODE");
        if (settingScreen != null) {
            this.launchMode = settingScreen;
        }
        setContentView(R.layout.setting_activity);
        this.appSettingView = (CCAppSettingView) findViewById(R.id.setting_view);
        View toolbar = findViewById(R.id.setting_registered_camera_toolbar);
        this.registeredCameraToolbar = toolbar;
        // The cast assumes the toolbar's parent gives it margin layout params.
        this.toolbarHeight = ((ViewGroup.MarginLayoutParams) toolbar.getLayoutParams()).height;
        View backButton = findViewById(R.id.setting_registered_camera_toolbar_back);
        this.registeredCameraBackButton = backButton;
        backButton.setOnClickListener(new SettingMenuClickListener(this, 1));
        View overlayView = findViewById(R.id.setting_overlay_touch_view);
        this.overlayTouchView = overlayView;
        SettingScreen currentMode = this.launchMode;
        SettingScreen cameraListMode = SettingScreen.CAMERA_LIST;
        // In CAMERA_LIST mode the overlay neither fades in nor closes the screen on tap, and the
        // menu does not slide in. The camera list opens at once instead.
        if (currentMode != cameraListMode) {
            overlayView.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
            this.overlayTouchView.setOnClickListener(new SettingMenuClickListener(this, 2));
        }
        this.fullLayout = (ViewGroup) findViewById(R.id.setting_full_layout);
        this.settingLayout = (ViewGroup) findViewById(R.id.setting_layout);
        // The insets listener is installed only on API 35 or higher. Below that, windowInsets
        // keeps its initial zero value as far as this method is concerned.
        if (Build.VERSION.SDK_INT >= 35) {
            View fullLayoutView = findViewById(R.id.setting_full_layout);
            SettingInsetsListener settingInsetsListener = new SettingInsetsListener(this, 0);
            ViewCompat.setOnApplyWindowInsetsListener(fullLayoutView, settingInsetsListener);
        }
        applyTheme(AppPreferences.instance.getThemeType());
        // Only NORMAL slides the menu in, so any other mode shows it without that animation.
        if (this.launchMode == SettingScreen.NORMAL) {
            this.settingLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.cc_menu_slide_in_right));
        }
        if (this.launchMode == cameraListMode) {
            showRegisteredCameraList();
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents without data, or with data that is neither URI kind, change nothing.
        if (intent.getDataString() != null) {
            String dataString = intent.getDataString();
            AppLog logger = AppLog.instance;
            RenneRiaManager.getInstance().getClass();
            // Sign-out is checked first. It clears the stored tokens, refreshes the view and
            // returns before the redirect check.
            if (RenneRiaManager.isSignoutUri(dataString)) {
                RenneRiaManager.getInstance().clearTokens();
                this.appSettingView.refresh();
                return;
            }
            RenneRiaManager.getInstance().getClass();
            if (RenneRiaManager.isRedirectUri(dataString)) {
                // The progress dialog is queued before the login starts. onLoginResult later
                // removes it with processNext on MSG_ID_SETTING_PROGRESS.
                showProgressDialog(R.string.str_renneria_login_progress);
                RenneRiaManager.getInstance().startLogin(dataString);
            }
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Pairs with onResume, so view and camera callbacks reach this activity only while it is
        // resumed.
        this.appSettingView.setAppSettingViewListener(null);
        EventBus eventBus = EventBus.instance;
        eventBus.removeListener(this);
    }

    @Override
    public final void onResume() {
        super.onResume();
        this.appSettingView.setAppSettingViewListener(this);
        CCAppSettingView settingView = this.appSettingView;
        // The flag is cleared after the message is queued, so the account-deleted notice and the
        // async call run once for each opening of the page.
        if (settingView.myPageOpened) {
            RenneRiaManager.getInstance().runAsync(this);
            settingView.showMessageDialog(settingView.getResources().getString(R.string.str_renneria_logout_when_account_deleted));
            settingView.myPageOpened = false;
        }
        EventBus eventBus = EventBus.instance;
        eventBus.addListener(EventType.EOS_CORE_EVENT, this);
        eventBus.addListener(EventType.EOS_CAMERA_EVENT, this);
        // The link check runs only while an external link is connecting.
        if (!ExternalAppLinkManager.getInstance().connecting) {
            return;
        }
        AccountCheckResult accountCheckResult = ExternalAppLinkManager.getInstance().lastResult;
        // Only result code 111 queues the back-to-top error dialog. Any other result, or none,
        // just resets the link state below.
        if (accountCheckResult != null && accountCheckResult.code == 111) {
            TaskHolder taskHolder = TaskHolder.getInstance();
            CCMessagePriority messagePriority = CCMessagePriority.PRIORITY_MID;
            CameraSettingDialogHandler cameraSettingDialogHandler = this.externalErrorCallback;
            MessageId messageId = MessageId.MSG_ID_COMMON_EXTERNAL_ERR;
            if (taskHolder.addEntry(messageId, messagePriority, cameraSettingDialogHandler)) {
                Message2 message = new Message2(messageId);
                message.setDialog(null, getString(R.string.str_external_disable_link_mode_back_top), R.string.str_common_ok, NO_FLAGS, true, true);
                TaskHolder.getInstance().enqueueMessage(message, false, false, false);
            }
        }
        // Reached whenever a link was connecting, whatever its result, so the check is not
        // repeated on the next resume.
        ExternalAppLinkManager.getInstance().resetLinkState();
    }

    /**
     * The fade-out and slide-out start together, and AnimationEndListener is attached to the
     * slide-out only. If finish has already cleared the views, the flag is still set and nothing
     * animates.
     */
    public final void hideSettingViews() {
        if (this.exitStarted) {
            return;
        }
        this.exitStarted = true;
        View view = this.overlayTouchView;
        if (view != null && this.settingLayout != null) {
            Animation loadAnimation = AnimationUtils.loadAnimation(this, R.anim.cc_menu_slide_out_right);
            loadAnimation.setAnimationListener(new AnimationEndListener(1, this));
            this.overlayTouchView.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
            this.settingLayout.startAnimation(loadAnimation);
        }
    }

    public final void showRegisteredCameraList() {
        // The first call inflates and wires the list. Later calls reuse the adapter, reload its
        // items and make the layout visible again.
        if (this.registeredCameraLayout == null) {
            // Passing true attaches the inflated layout to fullLayout, so the findViewById calls
            // that follow can find its children.
            LayoutInflater.from(this).inflate(R.layout.setting_registered_camera_list_view, this.fullLayout, true);
            View layout = findViewById(R.id.setting_registered_camera_layout);
            this.registeredCameraLayout = layout;
            TextView textView = (TextView) layout.findViewById(R.id.setting_registered_camera_toolbar);
            textView.setText(getResources().getString(R.string.str_registcamera_list_title));
            ImageView imageView = (ImageView) this.registeredCameraLayout.findViewById(R.id.setting_registered_camera_close_btn);
            // One RegisteredCameraItem per history entry, in history order. An empty history gives
            // an empty list.
            ArrayList history = ConnectHistory.instance.getHistory();
            ArrayList items = new ArrayList();
            for (int i = NO_FLAGS; i < history.size(); i++) {
                items.add(new RegisteredCameraItem((CameraInfo) history.get(i)));
            }
            RegisteredCameraAdapter registeredCameraAdapter = new RegisteredCameraAdapter(this, R.layout.setting_registered_camera_list_item, items);
            registeredCameraAdapter.itemLayoutId = R.layout.setting_registered_camera_list_item;
            registeredCameraAdapter.items = items;
            // "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
            registeredCameraAdapter.inflater = (LayoutInflater) getSystemService("layout_inflater");
            registeredCameraAdapter.host = new AppCallbackHub(21, this);
            findViewById(R.id.setting_registered_camera_close_btn).setOnClickListener(new SettingCloseClickListener(this, 0));
            ListView listView = (ListView) findViewById(R.id.setting_registered_camera_list_view);
            listView.setAdapter(registeredCameraAdapter);
            // The top inset moves the title and close button below the status bar, and the bottom
            // inset becomes list padding. With setClipToPadding false, rows can scroll into that
            // padding. For example, insets of 80 top and 40 bottom give both views an 80 top
            // margin and the list a 40 bottom padding.
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) textView.getLayoutParams();
            Insets viewInsets = this.windowInsets;
            marginLayoutParams.topMargin = viewInsets.top;
            textView.setLayoutParams(marginLayoutParams);
            ViewGroup.MarginLayoutParams closeButtonParams = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
            closeButtonParams.topMargin = viewInsets.top;
            imageView.setLayoutParams(closeButtonParams);
            listView.setPadding(NO_FLAGS, NO_FLAGS, NO_FLAGS, viewInsets.bottom);
            listView.setClipToPadding(false);
        } else {
            ArrayList history = ConnectHistory.instance.getHistory();
            ArrayList items = new ArrayList();
            for (int i = NO_FLAGS; i < history.size(); i++) {
                items.add(new RegisteredCameraItem((CameraInfo) history.get(i)));
            }
            RegisteredCameraAdapter adapter = (RegisteredCameraAdapter) ((ListView) findViewById(R.id.setting_registered_camera_list_view)).getAdapter();
            // Replacing the adapter's contents keeps the same ListView and adapter while showing
            // the current history.
            adapter.clear();
            adapter.addAll(items);
            adapter.notifyDataSetChanged();
            this.registeredCameraLayout.setVisibility(NO_FLAGS);
        }
        // The background task gets the activity only through a WeakReference, so the running
        // thread does not keep a finished activity reachable.
        WeakReference weakReference = new WeakReference(this);
        RenneRiaManager instance = RenneRiaManager.getInstance();
        ActivityCallback activityCallback = new ActivityCallback(weakReference, 2);
        instance.getClass();
        new Thread(new DispatchRunnable(instance, 3, activityCallback)).start();
    }

    public final void applyTheme(ThemeType themeType) {
        // Only ThemeType.LIGHT selects light system bars, and any other theme selects dark.
        boolean light = themeType == ThemeType.LIGHT;
        MultiHelper.setStatusBarLight(this, light);
        MultiHelper.setSystemBarsStyle(this, light, true);
    }

    /** The account login that a redirect started has been checked. */
    public final void onLoginResult(AccountCheckResult result) {
        // The progress entry is closed first, whatever the result. A failed check then queues a
        // message, and the view is refreshed in both cases.
        TaskHolder.getInstance().processNext(MessageId.MSG_ID_SETTING_PROGRESS);
        if (!AccountCheckResult.isSuccess(result)) {
            showMessageDialog(getString(R.string.str_renneria_fail_login_update_app));
        }
        this.appSettingView.refresh();
    }

    public final void showMarketingAgreement(boolean backEnabled) {
        MessageId messageId;
        // The choice decides only which MessageId the agreement is registered and queued under.
        if (backEnabled) {
            messageId = MessageId.MSG_ID_MARKETING_AGREEMENT_VIEW;
        } else {
            messageId = MessageId.MSG_ID_MARKETING_AGREEMENT_VIEW_DISABLE_BACK;
        }
        if (TaskHolder.getInstance().addEntry(messageId, CCMessagePriority.PRIORITY_VIEW, this.marketingCallback)) {
            Message2 message = new Message2(messageId);
            // The message is attached to this activity before it is queued.
            message.attach(this);
            TaskHolder.getInstance().enqueueMessage(message, false, false, false);
        }
    }

    public final void showMessageDialog(String str) {
        TaskHolder taskHolder = TaskHolder.getInstance();
        CCMessagePriority messagePriority = CCMessagePriority.PRIORITY_MID;
        CameraSettingDialogHandler cameraSettingDialogHandler = this.externalErrorCallback;
        MessageId messageId = MessageId.MSG_ID_SETTING_MESSAGE_DIALOG;
        // Shares externalErrorCallback with the external-link error in onResume, under its own
        // MessageId.
        if (taskHolder.addEntry(messageId, messagePriority, cameraSettingDialogHandler)) {
            Message2 message = new Message2(messageId);
            message.setDialog(null, str, R.string.str_common_ok, 0, true, false);
            TaskHolder.getInstance().enqueueMessage(message, false, false, false);
        }
    }

    public final void showProgressDialog(int messageResId) {
        TaskHolder taskHolder = TaskHolder.getInstance();
        CCMessagePriority messagePriority = CCMessagePriority.PRIORITY_MID;
        CameraSettingDialogHandler cameraSettingDialogHandler = this.progressCallback;
        MessageId messageId = MessageId.MSG_ID_SETTING_PROGRESS;
        if (taskHolder.addEntry(messageId, messagePriority, cameraSettingDialogHandler)) {
            Message2 message = new Message2(messageId);
            message.setMessage(getString(messageResId));
            // Unlike the other dialogs here, the progress message is queued with its last flag set
            // to true.
            TaskHolder.getInstance().enqueueMessage(message, false, false, true);
        }
    }
}
