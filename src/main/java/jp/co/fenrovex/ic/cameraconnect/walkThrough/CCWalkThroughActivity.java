package jp.co.fenrovex.ic.cameraconnect.walkThrough;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import app.core.message.AgreementView;
import app.core.message.Message2;
import app.core.message.MessageId;
import app.gpslog.CallbackAdapter;
import app.gpslog.LaunchMode;
import app.gpslog.MultiPageAdapter;
import app.gpslog.WalkThroughClickListener;
import app.gpslog.WalkThroughEventHandler;
import app.gpslog.WalkThroughStepHandler;
import app.image.TaskHolder;
import app.libversion.MultiHelper;
import app.renneria.AuthAction;

import androidx.appcompat.app.AppCompatActivity;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;
import jp.co.fenrovex.ic.cameraconnect.common.CCPagingRecyclerView;
import jp.co.fenrovex.ic.cameraconnect.common.CCViewPagerIndicator;
import jp.co.fenrovex.ic.cameraconnect.common.ViewInsetsListener;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessagePriority;
import jp.co.fenrovex.ic.cameraconnect.renneRia.CCRenneRiaAuthenticateActivity;

/**
 * First-run walk-through: the licence agreement, the analytics agreement and its details, the
 * introduction pages and the permission page. A declined licence finishes with result 100, which
 * closes the app; every other path marks the walk-through done and returns to the top screen.
 */
public class CCWalkThroughActivity extends AppCompatActivity {
    /** Pages: the introduction pager, the permission page, the login result and the consents. */
    public static final int DEFAULT_PAGE = 0;
    public static final int PAGE_PERMISSION = 3;
    public static final int PAGE_LOGIN_COMPLETE = 7;
    public static final int PAGE_CONSENT = 9;

    /** Steps that nextStep returns and showStep shows; 1 means nothing is left to show. */
    public static final int STEP_FINISH = 1;
    public static final int STEP_EULA = 2;
    public static final int STEP_ANALYTICS = 3;
    public static final int STEP_INTRODUCTION = 4;
    public static final int STEP_PERMISSION = 5;

    /** Result code of a declined licence agreement. */
    public static final int RESULT_EULA_DECLINED = 100;

    /** Request codes of the permission requests made here. */
    public static final int REQUEST_NOTIFICATION_PERMISSION = 1000;
    public static final int REQUEST_LOCATION_PERMISSION = 2000;

    public LaunchMode launchMode = LaunchMode.NORMAL;
    public int currentPage = -1;

    // Views
    public FrameLayout centerContainer = null;
    public View topArea = null;
    public View buttonArea = null;
    public View introductionView = null;
    public CCPagingRecyclerView pagerView = null;
    public CCViewPagerIndicator pageIndicator = null;
    public View nextButton = null;
    public View startButton = null;
    public View permissionView = null;
    public View permissionTitle = null;
    public View permissionNextButton = null;
    public View loginCompleteView = null;
    public View loginCompleteTitle = null;
    public View loginCompleteNextButton = null;
    public View analyticsMessageHandler = null;
    public int permissionTitleTopMargin = 0;
    public int permissionNextBottomMargin = 0;
    public int loginCompleteTitleTopMargin = 0;
    public int loginCompleteNextBottomMargin = 0;
    public Insets windowInsets = Insets.NONE;

    // Agreements and dialogs
    public AgreementView eulaView = null;
    public AgreementView agreementView = null;
    public Dialog waitDialog = null;
    public String savedAccountName = null;
    public final WalkThroughStepHandler eulaHandler = new WalkThroughStepHandler(this, WalkThroughStepHandler.STEP_EULA);
    public final WalkThroughStepHandler analyticsHandler = new WalkThroughStepHandler(this, WalkThroughStepHandler.STEP_ANALYTICS);
    public final WalkThroughStepHandler marketingHandler = new WalkThroughStepHandler(this, WalkThroughStepHandler.STEP_MARKETING);
    public final WalkThroughStepHandler offlineCallback = new WalkThroughStepHandler(this, WalkThroughStepHandler.STEP_REGISTRATION_BLOCKED);
    public final WalkThroughStepHandler permissionCallback = new WalkThroughStepHandler(this, WalkThroughStepHandler.STEP_NOTIFICATION_SETTINGS);

    /** Login to the account; its result comes back to WalkThroughEventHandler.onEvent. */
    public final ActivityResultLauncher<Intent> loginLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new WalkThroughEventHandler(this));

    /**
     * The next step for the mode: the licence, then the analytics agreement, then the
     * introduction and the permissions; STEP_FINISH once all have been gone through.
     */
    public static int nextStep(LaunchMode mode, CCWalkThroughActivity activity) {
        AppPreferences preferences = AppPreferences.instance;
        if (mode == LaunchMode.INTRODUCTION) {
            return activity.currentPage == DEFAULT_PAGE ? STEP_FINISH : STEP_INTRODUCTION;
        }
        if (!preferences.isEulaAgreed()) {
            return STEP_EULA;
        }
        if (!preferences.isAgreementShown()) {
            return STEP_ANALYTICS;
        }
        if (!preferences.isWalkThroughDone() || mode == LaunchMode.FORCE_RESET) {
            if (activity.currentPage < DEFAULT_PAGE) {
                return STEP_INTRODUCTION;
            }
            if (activity.currentPage == DEFAULT_PAGE && MultiHelper.getPermissionState(1, activity) == MultiHelper.PERMISSION_NOT_GRANTED) {
                return STEP_PERMISSION;
            }
        }
        return STEP_FINISH;
    }

    /**
     * The agreement views are laid over the pages, in the middle of the screen.
     */
    public static void addCenteredView(CCWalkThroughActivity activity, View view) {
        if (view.getParent() != null) {
            return;
        }
        activity.centerContainer.addView(view, new FrameLayout.LayoutParams(-1, -1, Gravity.CENTER));
        applyViewInsets(view, activity.windowInsets);
    }

    public static void applyViewInsets(Object view, Insets insets) {
        if (view instanceof ViewInsetsListener) {
            ((ViewInsetsListener) view).setViewInsets(insets);
        }
    }

    /**
     * Result of the message that told of a blocked account registration: the walk-through goes
     * on without the account.
     */
    public static void onMessageResult(CCWalkThroughActivity activity, Boolean result) {
        if (!result) {
            activity.proceed();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        LaunchMode mode = (LaunchMode) getIntent().getSerializableExtra("WALKTHROUGH_LAUNCH_MODE");
        if (mode != null) {
            this.launchMode = mode;
        }
        setContentView(R.layout.walkthrough_activity);
        this.centerContainer = (FrameLayout) findViewById(R.id.walkthrough_center_container);
        this.topArea = findViewById(R.id.walkthrough_top_area);
        this.buttonArea = findViewById(R.id.walkthrough_button_area);
        this.introductionView = findViewById(R.id.walkthrough_introduction_view);
        this.pagerView = (CCPagingRecyclerView) findViewById(R.id.walkthrough_pager_view);
        this.pagerView.setAdapter(new MultiPageAdapter(this, 0));
        this.pagerView.setPageChangedCallback(new WalkThroughPager(this));
        this.pageIndicator = (CCViewPagerIndicator) findViewById(R.id.walkthrough_page_indicator);
        this.pageIndicator.setCount(4);
        this.pageIndicator.setCurrentPosition(0);
        this.nextButton = findViewById(R.id.walkthrough_next_button);
        this.nextButton.setOnClickListener(new WalkThroughPager(this));
        this.startButton = findViewById(R.id.walkthrough_start_button);
        this.startButton.setOnClickListener(new WalkThroughClickListener(this, 1));
        findViewById(R.id.walkthrough_skip_button).setOnClickListener(new WalkThroughClickListener(this, 0));
        findViewById(R.id.walkthrough_login_button).setOnClickListener(new WalkThroughPager(this));

        this.permissionView = findViewById(R.id.walkthrough_permission_view);
        this.permissionTitle = findViewById(R.id.walkthrough_permission_title);
        this.permissionNextButton = findViewById(R.id.walkthrough_permission_next_button);
        this.permissionNextButton.setOnClickListener(new WalkThroughClickListener(this, 5));
        this.permissionTitleTopMargin = ((ViewGroup.MarginLayoutParams) this.permissionTitle.getLayoutParams()).topMargin;
        this.permissionNextBottomMargin = ((ViewGroup.MarginLayoutParams) this.permissionNextButton.getLayoutParams()).bottomMargin;

        this.loginCompleteView = findViewById(R.id.walkthrough_login_complete_view);
        this.loginCompleteTitle = findViewById(R.id.walkthrough_login_complete_title);
        this.loginCompleteNextButton = findViewById(R.id.walkthrough_login_complete_next_button);
        this.loginCompleteNextButton.setOnClickListener(new WalkThroughClickListener(this, 1));
        this.loginCompleteTitleTopMargin = ((ViewGroup.MarginLayoutParams) this.loginCompleteTitle.getLayoutParams()).topMargin;
        this.loginCompleteNextBottomMargin = ((ViewGroup.MarginLayoutParams) this.loginCompleteNextButton.getLayoutParams()).bottomMargin;

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.walkthrough_root_layout), new WalkThroughEventHandler(this));

        // Nothing is shown until the first step decides what comes first.
        this.introductionView.setVisibility(View.GONE);
        this.permissionView.setVisibility(View.GONE);
        this.loginCompleteView.setVisibility(View.GONE);
        this.buttonArea.setVisibility(View.GONE);
        advanceStartup();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_LOCATION_PERMISSION) {
            completeWalkThrough();
        } else if (requestCode == REQUEST_NOTIFICATION_PERMISSION) {
            // Asked for after the news agreement, which stays up until it is answered: as with the
            // settings dialog of a refused permission, its message is closed before going on.
            TaskHolder.getInstance().processNext(MessageId.MSG_ID_MARKETING_AGREEMENT_VIEW);
            proceed();
        }
    }

    @Override
    public void onBackPressed() {
        // The agreements must be answered; back leaves only the pages, as skip does.
        if (this.eulaView != null || this.agreementView != null) {
            return;
        }
        completeWalkThrough();
    }

    /** Shows the first step that is still to be gone through. */
    public void advanceStartup() {
        showStep(nextStep(this.launchMode, this));
    }

    public void showStep(int step) {
        switch (step) {
            case STEP_EULA:
                queueStep(MessageId.MSG_ID_EULA_VIEW, this.eulaHandler);
                return;
            case STEP_ANALYTICS:
                queueStep(MessageId.MSG_ID_ANALYTICS_AGREEMENT_VIEW, this.analyticsHandler);
                return;
            case STEP_INTRODUCTION:
                showPage(DEFAULT_PAGE);
                return;
            case STEP_PERMISSION:
                showPage(PAGE_PERMISSION);
                return;
            default:
                completeWalkThrough();
        }
    }

    public void queueStep(MessageId id, WalkThroughStepHandler handler) {
        if (TaskHolder.getInstance().addEntry(id, CCMessagePriority.PRIORITY_VIEW, handler)) {
            Message2 message = new Message2(id);
            message.setContext(this);
            TaskHolder.getInstance().enqueueMessage(message, false, false, false);
        }
    }

    /**
     * Shows one page: the introduction pager, the permission page, the page after a login, or
     * the details of the analytics consent.
     */
    public void showPage(int page) {
        if (page == PAGE_CONSENT) {
            queueStep(MessageId.MSG_ID_MARKETING_AGREEMENT_VIEW, this.marketingHandler);
            return;
        }
        this.currentPage = page;
        this.introductionView.setVisibility(page == DEFAULT_PAGE ? View.VISIBLE : View.GONE);
        this.permissionView.setVisibility(page == PAGE_PERMISSION ? View.VISIBLE : View.GONE);
        this.loginCompleteView.setVisibility(page == PAGE_LOGIN_COMPLETE ? View.VISIBLE : View.GONE);
        setFooterVisibility(page == DEFAULT_PAGE ? View.VISIBLE : View.GONE);
        if (page == DEFAULT_PAGE) {
            this.pagerView.scrollToPage(0);
            onIntroductionPageChanged(0);
        }
    }

    public void onIntroductionPageChanged(int position) {
        this.pageIndicator.setCurrentPosition(position);
        boolean last = position >= this.pageIndicator.count - 1;
        this.nextButton.setVisibility(last ? View.GONE : View.VISIBLE);
        this.startButton.setVisibility(last ? View.VISIBLE : View.GONE);
    }

    public void showNextIntroductionPage() {
        int page = Math.max(this.pagerView.getCurrentPage(), 0) + 1;
        this.pagerView.scrollToPage(page);
        onIntroductionPageChanged(page);
    }

    public void setFooterVisibility(int visibility) {
        this.buttonArea.setVisibility(visibility);
    }

    /** Goes on from the page that is shown to the next one, or ends the walk-through. */
    public void proceed() {
        int step = nextStep(this.launchMode, this);
        if (step == STEP_INTRODUCTION && this.currentPage == DEFAULT_PAGE) {
            step = STEP_FINISH;
        }
        showStep(step);
    }

    /** The analytics agreement was declined: the walk-through goes on without analytics. */
    public void finishAgreement() {
        AppPreferences.instance.setAgreementShown(true);
        advanceStartup();
    }

    /** Records the answer about receiving news from the app, then goes on. */
    public void setAgreement(boolean agreed) {
        AppPreferences.instance.setMarketingAgreed(agreed);
        proceed();
    }

    /** Opens the account login; WalkThroughEventHandler takes its result. */
    public void startLogin() {
        this.savedAccountName = AppPreferences.instance.getUuid();
        Intent intent = new Intent(this, CCRenneRiaAuthenticateActivity.class);
        intent.putExtra("RENNERIA_AUTH_ACTION", AuthAction.LOGIN);
        this.loginLauncher.launch(intent);
    }

    public void completeWalkThrough() {
        AppPreferences.instance.setWalkThroughDone(true);
        setResult(RESULT_OK);
        finish();
    }

    /** Follows the introduction pager: the dots, the last page's start button and the login button. */
    public static final class WalkThroughPager implements jp.co.fenrovex.ic.cameraconnect.common.PositionListener, View.OnClickListener {
        public final CCWalkThroughActivity activity;

        public WalkThroughPager(CCWalkThroughActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onPositionChanged(int position) {
            this.activity.onIntroductionPageChanged(position);
        }

        /** Next shows the following page; the login button opens the account login. */
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.walkthrough_login_button) {
                this.activity.startLogin();
                return;
            }
            this.activity.showNextIntroductionPage();
        }
    }
}
