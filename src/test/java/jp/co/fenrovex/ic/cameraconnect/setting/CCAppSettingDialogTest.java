/*
 * Drives the settings screen under Robolectric, checking how its dialogs validate, save and
 * display choices. openSettings reaches the list from the top activity, and row locates an entry
 * by its titleResId. tapRow and press click, then idle the main looper so dialogs and posted work
 * exist before anything is asserted. The tests then check AppPreferences, the row's detail text,
 * recorded analytics events and started activities. tearDown cancels TaskHolder's tasks so work
 * started by one test cannot run on into the next.
 */
package jp.co.fenrovex.ic.cameraconnect.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.analytics2.CameraAnalytics;
import app.image.TaskHolder;
import app.renneria.RenneRiaManager;
import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;
import jp.co.fenrovex.ic.cameraconnect.common.AppScreen;
import jp.co.fenrovex.ic.cameraconnect.common.ListItem;
import jp.co.fenrovex.ic.cameraconnect.common.ThemeType;
import jp.co.fenrovex.ic.cameraconnect.renneRia.CCRenneRiaAuthenticateActivity;
import jp.co.fenrovex.ic.cameraconnect.top.CCTopActivity;
import jp.co.fenrovex.ic.cameraconnect.top.CCTopActivityTest;

/**
 * The app settings' dialogs (job: app settings): OK checks the input before the dialog closes, and
 * the choice is saved once it has closed.
 */
@RunWith(RobolectricTestRunner.class)
public class CCAppSettingDialogTest {

    @After
    public void tearDown() {
        // Runs after every test, even a failed one, so leftover work cannot run into the next
        // test.
        TaskHolder.getInstance().cancelAll();
    }

    /**
     * Marks the walk-through passed before the top activity starts, then selects the SETTING tab
     * and takes the activity that the tab started; its appSettingView is the list that every test
     * taps.
     */
    private static CCAppSettingView openSettings() throws Exception {
        CCTopActivityTest.passWalkThrough();
        CCTopActivity top = CCTopActivityTest.startTop();
        top.onTabItemSelected(AppScreen.SETTING, true);
        return ((CCAppSettingActivity) CCTopActivityTest.openStarted(top)).appSettingView;
    }

    /**
     * Scans the adapter for the first item whose titleResId matches, and its index is also the
     * click position. A missing row throws AssertionError, so the test fails here rather than
     * clicking position -1.
     */
    private static int row(ListView list, int titleResId) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((ListItem) list.getAdapter().getItem(i)).titleResId == titleResId) {
                return i;
            }
        }
        throw new AssertionError("no row " + titleResId);
    }

    /** Taps the row of the given item and returns the dialog that it opens. */
    public static Dialog tapRow(ListView list, int titleResId) {
        int i = row(list, titleResId);
        // Builds the row view afresh from the adapter and passes the index as both position and
        // id, which calls the list's item click listener the way a tap would.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        // Idling here lets the dialog that the click handler shows exist before getLatestDialog
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
        // If the tap opened no dialog, this is whatever dialog was shown last, or null.
        return ShadowDialog.getLatestDialog();
    }

    private static void press(Dialog dialog, int buttonId) {
        press(dialog.findViewById(buttonId));
    }

    public static void press(View button) {
        // Fails on a disabled button, since a user could not tap it. It also fails when
        // performClick returns false, which happens when no click listener ran.
        assertTrue(button.isEnabled());
        assertTrue(button.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the row of the given item shows beside its title. */
    public static String shown(ListView list, int titleResId) {
        // Renders the row anew from the adapter, so the text reflects the current item data rather
        // than a view that may be stale.
        TextView detail = list.getAdapter().getView(row(list, titleResId), null, list).findViewById(R.id.setting_list_item_detail_text);
        return detail.getText().toString();
    }

    private static Dialog enterName(ListView list, String name) {
        // The row with titleResId 3 opens the dialog that holds setting_dev_name_edit.
        Dialog dialog = tapRow(list, 3);
        ((EditText) dialog.findViewById(R.id.setting_dev_name_edit)).setText(name);
        press(dialog, R.id.message_positive_btn);
        return dialog;
    }

    @Test
    public void deviceNameIsCheckedSavedAndShown() throws Exception {
        CCAppSettingView list = openSettings();

        // Two names in turn check a first save and then an overwrite. Each time, OK closes the
        // dialog, and both the preference and the row detail show the new name.
        for (String name : new String[]{"Phone A", "Tablet 2"}) {
            assertFalse(enterName(list, name).isShowing());
            assertEquals(name, AppPreferences.instance.getSmartDeviceName());
            assertEquals(name, shown(list, 3));
        }

        // An empty name is refused: the dialog stays, and so does the name.
        Dialog dialog = enterName(list, "");
        assertTrue(dialog.isShowing());
        // A name that no longer starts with a letter or digit is refused with the naming rule.
        EditText edit = dialog.findViewById(R.id.setting_dev_name_edit);
        edit.setText("X Phone");
        // Deleting the first character of "X Phone" leaves " Phone", which begins with a space.
        // The change goes through the field's Editable as an edit rather than as a replaced text.
        edit.getText().delete(0, 1);
        press(dialog, R.id.message_positive_btn);
        assertTrue(dialog.isShowing());
        // The refusal shows the naming-rule string in the info text under the field.
        assertEquals(list.getResources().getString(R.string.str_appset_smartphone_name_rule),
                ((TextView) dialog.findViewById(R.id.setting_dev_info_text)).getText().toString());
        // Cancel closes the dialog without saving, so the last accepted name, "Tablet 2", stays.
        press(dialog, R.id.message_negative_btn);
        assertFalse(dialog.isShowing());
        assertEquals("Tablet 2", AppPreferences.instance.getSmartDeviceName());
    }

    @Test
    public void thirdPartySoftwareInformationShowsTheLicences() throws Exception {
        CCAppSettingView list = openSettings();

        // This row opens no dialog, so its result is read from the activity's licenseView instead.
        tapRow(list, 22);

        TextView licences = ((CCAppSettingActivity) list.getContext()).licenseView.findViewById(R.id.license_text);
        assertTrue(licences.getText().toString().startsWith("Third-party software licenses"));
    }

    @Test
    public void darkThemeIsChosen() throws Exception {
        CCAppSettingView list = openSettings();

        Dialog dialog = tapRow(list, 4);
        ListView choices = dialog.findViewById(R.id.image_action_list);
        // Picks the second choice, position 1, and OK then stores ThemeType.DARK.
        choices.performItemClick(choices.getChildAt(1), 1, 1);
        press(dialog, R.id.message_positive_btn);

        assertFalse(dialog.isShowing());
        assertEquals(ThemeType.DARK, AppPreferences.instance.getThemeType());
    }

    @Test
    public void usageDataConsentTurnsAnalyticsOnAndOff() throws Exception {
        CCAppSettingView list = openSettings();
        CCAppSettingActivity settings = (CCAppSettingActivity) list.getContext();
        CameraAnalytics analytics = CameraAnalytics.INSTANCE;
        // Reads the event list recorded by the analytics object. start is its size before this
        // test, so only events logged here are counted.
        List<Pair<String, Bundle>> events = analytics.firebaseAnalytics.a.events;
        int start = events.size();
        // Logged before any consent answer; the count at the end shows it was not recorded.
        analytics.logEvent("cc_before_consent");

        // Usage data: agreed, then the news agreement: No.
        tapRow(list, 26);
        // Agreeing in the usage-data view leads on to the view held by marketingCallback.
        press(settings.agreementCallback.view.agreeButton);
        press(settings.marketingCallback.view.noAgreeButton);
        // Answering clears the marketing callback's view.
        assertNull(settings.marketingCallback.view);
        analytics.logEvent("cc_after_consent");
        // Usage data: declined; then the news row (greyed now) is tapped and answered Yes.
        tapRow(list, 26);
        press(settings.agreementCallback.view.noAgreeButton);
        tapRow(list, 27);
        press(settings.marketingCallback.view.agreeButton);
        analytics.logEvent("cc_after_refusal");

        // Of the three events logged, only the one logged between agreeing and declining is
        // recorded, so exactly one event follows start.
        assertEquals(1, events.size() - start);
        assertEquals("cc_after_consent", events.get(start).first);
        assertEquals(list.getResources().getString(R.string.str_eula_agree), shown(list, 27));
        assertEquals(list.getResources().getString(R.string.str_eula_not_agree), shown(list, 26));
    }

    @Test
    public void logoutSignsOutOnceAndComesBackToTheSettings() throws Exception {
        // Stores a logged-in state before the screen opens, so the RenneRia rows start from a
        // signed-in user.
        AppPreferences.instance.editor.putBoolean("RENNERIA_IS_LOGIN", true).putString("RENNERIA_EMAIL", "a@b").commit();
        CCAppSettingView list = openSettings();
        CCAppSettingActivity settings = (CCAppSettingActivity) list.getContext();
        // The phone has a browser.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        // Registers an activity for https VIEW intents, so the sign-out page has an app to resolve
        // to.
        shadowOf(settings.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter pages = new IntentFilter(Intent.ACTION_VIEW);
        pages.addCategory(Intent.CATEGORY_DEFAULT);
        pages.addDataScheme("https");
        shadowOf(settings.getPackageManager()).addIntentFilterForActivity(browser, pages);

        Dialog dialog = tapRow(list, 10);
        press(dialog, R.id.message_positive_btn);

        assertFalse(dialog.isShowing());
        Intent signOut = shadowOf(settings).getNextStartedActivity();
        // A second null read shows the logout started exactly one activity.
        assertNull(shadowOf(settings).getNextStartedActivity());
        // setup runs the activity to resumed, and during that it opens the sign-out page.
        ActivityController<CCRenneRiaAuthenticateActivity> auth = Robolectric.buildActivity(CCRenneRiaAuthenticateActivity.class, signOut).setup();
        Intent page = shadowOf(auth.get()).getNextStartedActivity();
        assertTrue(page.getDataString(), page.getDataString().startsWith(RenneRiaManager.SERVICE_URL + "/oauth2/signout"));
        assertNull(shadowOf(auth.get()).getNextStartedActivity());

        // The service sends the browser back to the app, which the manifest hands to the sign-in screen.
        Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse(page.getData().getQueryParameter("redirect_uri")));
        // The redirect URI must resolve through the manifest to the authenticate activity, or the
        // browser could not return to it.
        assertEquals(CCRenneRiaAuthenticateActivity.class.getName(), settings.getPackageManager().resolveActivity(back, 0).activityInfo.name);
        // Delivers the redirect to the running activity as a new intent, as a browser return
        // would.
        auth.newIntent(back);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(auth.get().isFinishing());
        // Hands the authenticate activity's result code to the settings activity for the signOut
        // request.
        shadowOf(settings).receiveResult(signOut, shadowOf(auth.get()).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();

        // A result code of 200, a login status of 1 and a settings screen left open show the round
        // trip ended back in the settings.
        assertEquals(200, shadowOf(auth.get()).getResultCode());
        assertEquals(1, RenneRiaManager.getInstance().getLoginStatus());
        assertFalse(settings.isFinishing());
    }
}
