/*
 * Shows in-app notices either as a list or as a single detail view, both stretched over the same
 * content frame. The launch mode from the intent decides which one opens. PUSH mode builds the
 * detail view straight from intent extras. Every other mode fetches the topic notices, shows them
 * in the list, and registers a listener through dataLoader. updateViewState keys the title, list,
 * empty text and the three buttons off whether a detail view exists and off the launch mode.
 * Category strings map to a label and a background color. Errors are reported as OK-only messages
 * queued through TaskHolder.
 */
package jp.co.fenrovex.ic.cameraconnect.inAppNotice;

import androidx.constraintlayout.widget.ConstraintSet;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.emoji2.text.s_2;

import app.callbacks.ActionHandler;
import app.callbacks.AdapterItemClickListener;
import app.callbacks.CameraListAdapter;
import app.externallink.ExternalAppLinkManager;
import app.fcm.InAppNotice;
import app.fcm.InAppNoticeListener;
import app.fcm.InAppNoticeManager;
import app.fcm.NoticeButtonListener;
import app.fcm.NoticeDialogCallback;
import app.fcm.NoticeItemView;
import app.fcm.NoticeListView;
import app.fcm.NoticeMode;
import app.gpslog.CallbackHolder;
import app.gpslog2.AppCallbackHub;
import app.libversion.MultiHelper;



import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.WeakHashMap;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;
import jp.co.fenrovex.ic.cameraconnect.common.ThemeType;


import androidx.core.graphics.Insets;
import androidx.core.content.ContextCompat;

import app.image.TaskHolder;


import app.core.message.Message2;
import app.core.message.MessageId;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessagePriority;

public class CCInAppNoticeActivity extends AppCompatActivity {
    /**
     * Passed as the last constructor argument of every list and detail view this activity builds.
     */
    public static final int DEFAULT_FLAGS = 0;

    /**
     * Refers to the same list object as InAppNoticeManager.notices, not a copy. Null means no list
     * was loaded, as in PUSH mode.
     */
    public ArrayList noticeList = null;
    public NoticeListView listView = null;
    /**
     * Null until showDetail runs. updateViewState uses its presence to choose between the list
     * layout and the detail layout.
     */
    public NoticeItemView detailView = null;
    /**
     * Stays NORMAL unless the intent's IN_APP_NOTICE_LAUNCH_MODE extra holds a mode.
     */
    public NoticeMode launchMode = NoticeMode.NORMAL;

    /**
     * onCreate calls z on this object in non-PUSH modes, and onDestroy calls F on it in every
     * mode.
     */
    public final s_2 dataLoader = new s_2(19);

    public Insets viewInsets = Insets.NONE;
    public ConstraintLayout contentFrame;
    public LayoutInflater layoutInflater;
    public TextView titleView;
    public TextView noMessageText;
    public Button closeButton;
    public Button backButton;
    public Button allReadButton;
    public View toolbarLayout;

    /**
     * These callback and adapter objects are each built once with this activity. The back-press
     * callback is registered in onCreate, before the content view is set.
     */
    public final CallbackHolder backPressCallback = new CallbackHolder(this, 11);
    public final NoticeDialogCallback closeListener = new NoticeDialogCallback(this, 0);
    public final NoticeDialogCallback messageListener = new NoticeDialogCallback(this, 1);
    public final ActionHandler noticeCallback = new ActionHandler(this, 12);
    public final CameraListAdapter noticeAdapter = new CameraListAdapter(8, this);

    /**
     * Opens urlStr with an ACTION_VIEW intent. A null string is ignored. When no installed app can
     * handle the intent, the browser-setting error is shown instead of a crash.
     */
    public static void openUrl(CCInAppNoticeActivity activity, String urlStr) {

        if (urlStr == null) {
            return;
        }

        Uri uri = Uri.parse(urlStr);
        if (uri == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlStr));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            activity.showMessage(R.string.str_common_browser_setting_error);
        }
    }

    /**
     * Turns a notice timestamp in the pattern below into a short numeric date in the device
     * locale. It returns null when the text does not match the pattern.
     */
    public static String formatDate(String date) {

        String result = null;
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // The quoted T and Z are literal characters, so the format applies its own default time
        // zone while parsing.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

        try {
            Date parse = simpleDateFormat.parse(date);
            if (parse != null) {
                // Shift by the local offset so the date is shown in the device's time zone
                TimeZone defaultTimeZone = TimeZone.getDefault();
                // DST savings are added only when they apply at that instant. A zone with a 9 h raw
                // offset and no DST adds 32,400,000 ms.
                int savings = defaultTimeZone.getOffset(parse.getTime());
                // The calendar is in UTC, but its getTime() only carries the shifted instant on to
                // the device-locale formatter.
                calendar.setTimeInMillis(parse.getTime() + savings);

                // A numeric date in the device locale.
                result = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()).format(calendar.getTime());
            }
        } catch (ParseException e) {
            e.toString();
        }

        return result;
    }

    /**
     * With no detail view, the title and close button show. The list and all-read button show only
     * for a non-empty list, and the no-message text only for a null or empty one.
     */
    public final void updateViewState() {

        if (detailView == null) {
            titleView.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.GONE);
            closeButton.setVisibility(View.VISIBLE);
            if (noticeList == null || noticeList.isEmpty()) {
                listView.setVisibility(View.GONE);
                allReadButton.setVisibility(View.GONE);
                noMessageText.setVisibility(View.VISIBLE);
            } else {
                listView.setVisibility(View.VISIBLE);
                allReadButton.setVisibility(View.VISIBLE);
                noMessageText.setVisibility(View.GONE);
            }
        } else {
            // 8 and 0 are View.GONE and View.VISIBLE. A PUSH launch shows only the close button, a
            // NORMAL launch only the back button, and any other mode hides both.
            int i = 8;
            titleView.setVisibility(View.GONE);
            allReadButton.setVisibility(View.GONE);
            closeButton.setVisibility(this.launchMode == NoticeMode.PUSH ? View.VISIBLE : View.GONE);
            Button button = this.backButton;
            if (this.launchMode == NoticeMode.NORMAL) {
                i = 0;
            }
            button.setVisibility(i);
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {

        super.onCreate(bundle);

        getOnBackPressedDispatcher().addCallback(this, this.backPressCallback);

        setContentView(R.layout.in_app_notice_activity);

        this.toolbarLayout = findViewById(R.id.in_app_notice_toolbar_layout);

        this.contentFrame = findViewById(R.id.in_app_notice_content_frame_view);
        // The service name is Context.LAYOUT_INFLATER_SERVICE.
        this.layoutInflater = (LayoutInflater) getSystemService("layout_inflater");

        this.titleView = findViewById(R.id.in_app_notice_title);
        this.noMessageText = findViewById(R.id.in_app_notice_no_message_text);
        this.closeButton = findViewById(R.id.in_app_notice_close_btn);
        this.backButton = findViewById(R.id.in_app_notice_back_btn);
        this.allReadButton = findViewById(R.id.in_app_notice_all_read_btn);

        this.titleView.setText(R.string.str_common_notification_announcement);
        this.noMessageText.setText(R.string.str_notification_no_message);

        this.backButton.setOnClickListener(new NoticeButtonListener(this, 0));
        this.closeButton.setOnClickListener(new NoticeButtonListener(this, 1));
        this.allReadButton.setOnClickListener(new NoticeButtonListener(this, 2));

        int i = Build.VERSION.SDK_INT;
        // Below API 35 no window-insets listener is attached, and viewInsets stays NONE.
        if (i >= 35) {
            // Handle the window insets of the layout on API 35 and later
            View noticeLayout = findViewById(R.id.in_app_notice_layout);
            InAppNoticeListener inAppNoticeListener = new InAppNoticeListener(this);
            ViewCompat.setOnApplyWindowInsetsListener(noticeLayout, inAppNoticeListener);
        }

        boolean lightTheme = AppPreferences.instance.getThemeType() == ThemeType.LIGHT;
        MultiHelper.setStatusBarLight(this, lightTheme);
        MultiHelper.setSystemBarsStyle(this, lightTheme, true);

        Intent intent = getIntent();
        // A missing or null extra keeps launchMode as NORMAL.
        NoticeMode noticeMode = (NoticeMode) intent.getSerializableExtra("IN_APP_NOTICE_LAUNCH_MODE");
        if (noticeMode != null) {
            this.launchMode = noticeMode;
        }
        // A push launch skips fetching, the list and the dataLoader registration entirely.
        if (this.launchMode == NoticeMode.PUSH) {
            showDetail(null, intent);
            return;
        }

        InAppNoticeManager inAppNoticeManager = InAppNoticeManager.INSTANCE;
        inAppNoticeManager.fetchTopicNotices();
        // Fetching runs before the list is taken and built, so showList's adapter refresh sees
        // whatever the manager holds at that point.
        this.noticeList = inAppNoticeManager.notices;

        showList();

        InAppNoticeListener inAppNoticeListener = new InAppNoticeListener(this);
        this.dataLoader.z("CC_NOTIFY_IN_APP_NOTICE_DATA", this, inAppNoticeListener);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        this.dataLoader.F();
    }

    @Override
    public final void onResume() {
        super.onResume();

        // The intent is copied before it is read. A push extra shows the detail only when none is
        // on screen yet, so resuming does not stack a second detail view.
        Intent intent = new Intent(getIntent());
        NoticeMode noticeMode = (NoticeMode) intent.getSerializableExtra("IN_APP_NOTICE_LAUNCH_MODE");
        if (this.detailView == null) {
            if (noticeMode == NoticeMode.PUSH) {
                showDetail(null, intent);
            }
        }

        ExternalAppLinkManager instance = ExternalAppLinkManager.getInstance();
        if (!instance.connecting) {
            return;
        }

        // The message for result code 111 is shown only when a link attempt was in progress. That
        // attempt's state is reset on every such resume.
        AccountCheckResult accountCheckResult = ExternalAppLinkManager.getInstance().lastResult;
        if (accountCheckResult != null && accountCheckResult.resultCode == 111) {
            showMessage(R.string.str_external_disable_link_mode_back_top);
        }
        ExternalAppLinkManager.getInstance().resetLinkState();
    }

    /**
     * Maps a category key to its localized label. Null or an unknown key gives null.
     */
    public final String categoryLabel(String category) {

        if (category == null) {
            return null;
        }

        switch (category) {
            case "important":
                return getResources().getString(R.string.str_notification_item_category_important);
            case "recommend":
                return getResources().getString(R.string.str_notification_item_category_recommend);
            case "newproduct":
                return getResources().getString(R.string.str_notification_item_category_new_product);
            case "support":
                return getResources().getString(R.string.str_notification_item_category_support_info);
            case "specialoffer":
                return getResources().getString(R.string.str_notification_item_category_useful_info);
            case "func":
                return getResources().getString(R.string.str_notification_item_category_feature_intoroduction);
            default:
                return null;
        }
    }

    /**
     * Same keys as categoryLabel, mapped to background colors. Null or an unknown key gives 0.
     */
    public final int categoryColor(String category) {

        if (category == null) {
            return 0;
        }

        switch (category) {
            case "important":
                return ContextCompat.getColor(this, R.color.in_app_notice_important_background);
            case "recommend":
                return ContextCompat.getColor(this, R.color.in_app_notice_recommend_background);
            case "newproduct":
                return ContextCompat.getColor(this, R.color.in_app_notice_new_product_background);
            case "support":
                return ContextCompat.getColor(this, R.color.in_app_notice_support_background);
            case "specialoffer":
                return ContextCompat.getColor(this, R.color.in_app_notice_special_offer_background);
            case "func":
                return ContextCompat.getColor(this, R.color.in_app_notice_func_background);
            default:
                return 0;
        }
    }

    /**
     * Pins a child of contentFrame to the frame's edges. The child must already be added to
     * contentFrame.
     */
    public final void applyCenteredConstraints(ConstraintLayout constraintLayout) {

        int id = constraintLayout.getId();
        // A view without an id cannot be constrained, so one is generated and set first.
        if (id == -1) {
            id = View.generateViewId();
            constraintLayout.setId(id);
        }

        // Stretch the view to all four edges of the content frame
        ConstraintSet constraints = new ConstraintSet();
        constraints.clone(this.contentFrame);
        // Size 0 is match-constraint. Sides 6, 7, 3 and 4 are START, END, TOP and BOTTOM, and
        // target 0 is the parent, so the view fills the frame.
        constraints.constrainWidth(id, 0);
        constraints.constrainHeight(id, 0);
        constraints.connect(id, 6, 0, 6);
        constraints.connect(id, 7, 0, 7);
        constraints.connect(id, 3, 0, 3);
        constraints.connect(id, 4, 0, 4);
        constraints.applyTo(this.contentFrame);
    }

    /**
     * Builds a new detail view over the content frame and fills it from the notice in NORMAL mode,
     * or from intent extras otherwise. With neither source, the view is left empty.
     */
    public final void showDetail(InAppNotice inAppNotice, Intent intent) {

        NoticeItemView noticeItemView = new NoticeItemView(this, null, 0, DEFAULT_FLAGS);
        LayoutInflater.from(this).inflate(R.layout.in_app_notice_detail_view, noticeItemView);
        noticeItemView.setBackgroundColor(noticeItemView.getResources().getColor(R.color.setting_background, getTheme()));
        noticeItemView.setClickable(true);
        noticeItemView.noticeType = (TextView) noticeItemView.findViewById(R.id.in_app_notice_detail_type_text);
        noticeItemView.title = (TextView) noticeItemView.findViewById(R.id.in_app_notice_detail_title);
        noticeItemView.message = (TextView) noticeItemView.findViewById(R.id.in_app_notice_detail_message);
        noticeItemView.date = (TextView) noticeItemView.findViewById(R.id.in_app_notice_detail_date_text);
        // Assigned before updateViewState runs, so that call already lays out the screen for the
        // detail view.
        this.detailView = noticeItemView;

        this.contentFrame.addView(noticeItemView);
        applyCenteredConstraints(this.detailView);

        this.noMessageText.setVisibility(View.GONE);

        updateViewState();
        // A notice passed in a non-NORMAL mode is ignored, and the intent is read instead.
        if (this.launchMode == NoticeMode.NORMAL && inAppNotice != null) {
            String category = inAppNotice.category;
            this.detailView.setNoticeTypeText(categoryLabel(category));
            this.detailView.setNoticeTypeBackground(categoryColor(category));
            this.detailView.setTitleText(inAppNotice.title);
            this.detailView.setMessage(inAppNotice.message);
            this.detailView.setDateText(formatDate(inAppNotice.date));
            return;
        }
        if (intent != null) {
            this.detailView.setTitleText(intent.getStringExtra("title"));
            this.detailView.setMessage(intent.getStringExtra("message"));
            String stringExtra = intent.getStringExtra("type");
            // The category is the part of the type before the first underscore
            if (stringExtra != null) {
                // For example, a type of "support_01" keeps "support", while a type with no
                // underscore becomes null, which gives no label and color 0.
                int iIndexOf = stringExtra.indexOf("_");
                if (iIndexOf != -1) {
                    stringExtra = stringExtra.substring(0, iIndexOf);
                } else {
                    stringExtra = null;
                }
            }
            this.detailView.setNoticeTypeText(categoryLabel(stringExtra));
            this.detailView.setNoticeTypeBackground(categoryColor(stringExtra));
        }
    }

    /**
     * Builds the list view only on the first call, wiring the shared adapter and select callback.
     * Every call then updates the screen state.
     */
    public final void showList() {

        if (this.listView == null) {
            NoticeListView noticeListView = new NoticeListView(this, null, 0, DEFAULT_FLAGS);
            noticeListView.selectCallback = null;
            LayoutInflater.from(this).inflate(R.layout.in_app_notice_list_view, noticeListView);
            noticeListView.setBackgroundColor(noticeListView.getResources().getColor(R.color.setting_background, getTheme()));
            noticeListView.setClickable(true);
            noticeListView.listView = noticeListView.findViewById(R.id.in_app_notice_list_view);
            noticeListView.listView.setOnItemClickListener(new AdapterItemClickListener(noticeListView, 5));
            this.listView = noticeListView;

            this.contentFrame.addView(noticeListView);
            applyCenteredConstraints(this.listView);

            NoticeListView noticeListView2 = this.listView;
            BaseAdapter adapter = this.noticeAdapter;
            noticeListView2.setAdapter(adapter);
            // The adapter is refreshed after it is attached, so the list shows the notices already
            // loaded.
            this.listView.setSelectCallback(new AppCallbackHub(11, this));
            adapter.notifyDataSetChanged();
        }
        updateViewState();
    }

    /**
     * Queues an OK-only message with the given string resource. A resource id of 0 shows nothing.
     */
    public final void showMessage(int i) {

        if (i != 0) {
            String string = getString(i);
            TaskHolder taskHolderWithStartNewNormal = TaskHolder.getInstance();
            // The message is queued only when TaskHolder accepts the entry for this message id. A
            // refused entry drops the message without notice.
            int iAddEntry = taskHolderWithStartNewNormal.addEntry(MessageId.MSG_ID_IN_APP_NOTICE_MESSAGE, CCMessagePriority.PRIORITY_MID, this.messageListener) ? 1 : 0;
            if (iAddEntry != 0) {
                Message2 message2 = new Message2(MessageId.MSG_ID_IN_APP_NOTICE_MESSAGE);
                message2.configure(null, string, R.string.str_common_ok, 0, true, false);
                TaskHolder.getInstance().enqueueMessage(message2, false, false, false);
            }
        }
    }

}
