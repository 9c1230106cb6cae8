/*
 * Builds a settings screen for options used while browsing camera images, shown as a preference
 * list inside a black panel sized from the display. The options are resize-on-save and geotag
 * deletion, a portrait-priority check box on non-tablet devices, and a card slot choice when more
 * than one storage is reported. Static helpers read the resize and geotag values from default
 * shared preferences, so other code can query them without this activity. onCreate builds the
 * preference tree and hands dialog info objects to the preference classes; onResume and onPause
 * register and unregister a listener that refreshes summaries. Several camera events, the close
 * button, or a failed connection check on resume finish the activity and set a flag that makes
 * onPause call ExitEDSDK.
 */
package jp.co.fenrovex.ic.eos.eosremote;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSError;
import com.fenrovex.eos.EOSEvent;
import com.fenrovex.eos.EOSEventListener;
import com.fenrovex.eos.EOSItemDatabase;
import com.fenrovex.eos.EOSProperty;
import com.fenrovex.eos.EOSStorageInfo;

import java.util.List;

import jp.co.fenrovex.ic.camcomapp.share.dialog.DialogManager;
import jp.co.fenrovex.ic.camcomapp.share.item.DeleteGeoTagPreference;
import jp.co.fenrovex.ic.camcomapp.share.item.ResizePreference;

/**
 * Camera events arrive through handleEvent; this instance is also passed to InitEDSDK and
 * ExitEDSDK on TheApp.
 */
public class ThumbViewSettingActivity extends PreferenceActivity implements EOSEventListener {

    /**
     * Every Log call in this class is guarded by this flag, so none of the logging runs while it
     * is false.
     */
    private static boolean DEBUG = false;
    private static String TAG = "ThumbViewSettingActivity";

    protected Context mContext;
    protected LinearLayout mLayout;
    /**
     * Applied once to the width and twice to the height in setwindowLayout, on tablets and phones
     * alike.
     */
    private final float TABLET_MENU_SCALE = 0.9f;

    /**
     * Set to true wherever this activity finishes itself; onPause reads it to call ExitEDSDK once
     * and then clears it.
     */
    private boolean mIsTransAnotherActivity;
    /**
     * Set at the end of onCreate so that only the first onResume after creation calls InitEDSDK.
     */
    private boolean mIsCreateNow;

    /**
     * Non-null while the recording alert is open, so repeated property events do not stack a
     * second dialog; cleared when that dialog closes.
     */
    private DialogManager mDialogManager;

    private ResizeDialogInfo4ER m_resizeDlgInfo;
    /**
     * The preference is stored as a string and read with getString, so the default is kept both as
     * an int and as its string form "1".
     */
    public final static int PREFKEY_DEFAULT_VALUE_SaveResizeImage= 1;
    public final static String PREFKEY_DEFAULT_VALUESTR_SaveResizeImage= Integer.toString(PREFKEY_DEFAULT_VALUE_SaveResizeImage);
    public static String PREFKEY_SaveResizeImage = "Resize" ;


    private DeleteGeoTagDialogInfo4ER m_deleteGeoTagDialogInfo;
    /**
     * Because the default is 1, getDeleteOnPreference_asBoolean returns true until a value has
     * been saved.
     */
    public final static int PREFKEY_DEFAULT_VALUE_DeleteGeoTag = 1;
    public final static String PREFKEY_DEFAULT_VALUESTR_DeleteGeoTag = Integer.toString(PREFKEY_DEFAULT_VALUE_DeleteGeoTag);
    public static String PREFKEY_DeleteGioTag = "DeleteGioTag" ;

    /**
     * Key of the check box built in onCreate on non-tablet devices; it reads as true until saved.
     */
    public static String PREFKEY_ScreenLayoutPriority = "keyScreenLayoutPriority" ;

    private CardSelectDialogInfo4ER m_cardSelectDlgInfo;
    public final static int PREFKEY_DEFAULT_VALUE_CardSelect = 0;
    public final static String PREFKEY_DEFAULT_VALUESTR_CardSelect = Integer.toString(PREFKEY_DEFAULT_VALUE_CardSelect);
    public static String PREFKEY_CardSelect = "CardSelect" ;


    /**
     * Returns the saved string, or "1" when the key has never been written.
     */
    public static String getResizeOnPreference_asString(Context in_ctx) {
        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(in_ctx);
        String strResize = sPref.getString(PREFKEY_SaveResizeImage, PREFKEY_DEFAULT_VALUESTR_SaveResizeImage);
        return strResize;
    }

    public static int getResizeOnPreference_asInt(Context in_ctx) {
        // Integer.parseInt throws NumberFormatException if the saved string is not a decimal
        // integer.
        return Integer.parseInt(getResizeOnPreference_asString(in_ctx));
    }

    /**
     * Compares the caller's value with the saved one. For example, with "2" saved, isResize(2) is
     * true and isResize(1) is false; with nothing saved, only 1 matches.
     */
    public static boolean isResize(int in_nResize, Context in_ctx){
        int nResizeOnPref= Integer.parseInt(getResizeOnPreference_asString(in_ctx));
        boolean bRet;
        if(in_nResize == nResizeOnPref){
            bRet= true;
        }else{
            bRet= false;
        }
        return bRet;
    }


    public static String getDeleteOnPreference_asString(Context in_ctx){
        SharedPreferences sPref= PreferenceManager.getDefaultSharedPreferences(in_ctx);
        String strDelete= sPref.getString(PREFKEY_DeleteGioTag, PREFKEY_DEFAULT_VALUESTR_DeleteGeoTag);
        return strDelete;
    }

    public static int getDeleteOnPreference_asInt(Context in_ctx){
        return(  Integer.parseInt( getDeleteOnPreference_asString(in_ctx)  ) );
    }

    /**
     * Only a saved value of exactly 1 gives true; "0" or "2" give false, and an unset key gives
     * true through the default "1".
     */
    public static boolean getDeleteOnPreference_asBoolean(Context in_ctx){
        boolean bRet;
        int nValue= Integer.parseInt( getDeleteOnPreference_asString(in_ctx) );
        if(1==nValue){
            bRet= true;
        }else{
            bRet= false;
        }
        return(bRet);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(DEBUG){
            Log.v(TAG, "onCreate");
        }
        // The content view must be set before any findViewById call, and mLayout found here is
        // resized later by setwindowLayout.
        setContentView(R.layout.preference_base);

        mLayout = (LinearLayout)findViewById(R.id.preference_base_layout);

        findViewById(R.id.topbar_button).setVisibility(View.GONE);
        findViewById(R.id.topbar_close_button).setVisibility(View.VISIBLE);

        PreferenceCategory prefCategory= null;
        CheckBoxPreference checkBoxPref= null;

        // On phones the orientation is locked, and the category and check box are created. On
        // tablets both stay null, which decides later whether the card category has to be built.
        if (!MyUtilLib.isTabletDevice()) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  // Force to portrait
            prefCategory= new PreferenceCategory(this);
            checkBoxPref = new CheckBoxPreference(this);
        }

        mContext = this;

        Context appContext = getApplicationContext();

        ((TextView)findViewById(R.id.topbar_text)).setText("");
        // The resize and geotag preferences that updateResizeSummaryString and
        // updateDeleteSummaryString look up by key must come from this resource, so it has to be
        // loaded before those calls.
        addPreferencesFromResource(R.layout.thumb_view_setting);

        // True only on non-tablet devices, where both objects were created above.
        if (prefCategory != null && checkBoxPref != null) {
            SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            boolean isChecked = sPref.getBoolean(PREFKEY_ScreenLayoutPriority, true);

            prefCategory.setTitle(R.string.main_picure_btn_txt);
            checkBoxPref.setTitle(R.string.pref_priorportrait_checkpref_title);
            checkBoxPref.setKey(PREFKEY_ScreenLayoutPriority);
            checkBoxPref.setChecked(isChecked);

            getPreferenceScreen().addPreference(prefCategory);
            prefCategory.addPreference(checkBoxPref);
        }


        // CardSlots
        List<EOSStorageInfo> listEOSStorageInfo;
        listEOSStorageInfo = ((TheApp)getApplication()).getStorageInfoList();
        // A card slot choice is offered only with two or more storages. With zero or one, no card
        // preference or card dialog info is created.
        if (listEOSStorageInfo.size() > 1) {
            final CardSelectPreference cardSelectPref = new CardSelectPreference(this);
            cardSelectPref.setTitle(R.string.Setting_TableView_Card);
            EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
            // When connected, the app's selected storage ID is synced to the camera's current
            // target. The summary names its type: SD, CFast, or CF for any other type.
            if (true == camera.isConnected()) {
                int newId = camera.getCameraItemDatabase().getTargetStorage().getStorageId();
                ((TheApp)getApplication()).setSelectStorageID(newId);
                if (camera.getCameraItemDatabase().getTargetStorage().getStorageType() == EOSStorageInfo.EOSStorageType.EOS_STORAGE_SD) {
                    cardSelectPref.setSummary(R.string.Common_AnyCtrl_CardSD);
                } else if (camera.getCameraItemDatabase().getTargetStorage().getStorageType() == EOSStorageInfo.EOSStorageType.EOS_STORAGE_CFast) {
                    cardSelectPref.setSummary(R.string.Common_AnyCtrl_CardCFast);
                } else {
                    cardSelectPref.setSummary(R.string.Common_AnyCtrl_CardCF);
                }
            }


            // Tablets have no category yet, so one is made here; phones reuse the category that
            // already holds the check box.
            if( MyUtilLib.isTabletDevice()){
                if (null == prefCategory) {
                    prefCategory= new PreferenceCategory(this);
                    prefCategory.setTitle(R.string.main_picure_btn_txt);
                }
            }

            cardSelectPref.setKey(PREFKEY_CardSelect);

            cardSelectPref.setStorageInfoList(listEOSStorageInfo);
            // This is the camera's current target when connected; otherwise it is whatever ID
            // TheApp already held.
            cardSelectPref.setSelectStorageId(((TheApp)getApplication()).getSelectStorageID());

            getPreferenceScreen().addPreference(prefCategory);
            prefCategory.addPreference(cardSelectPref);

            m_cardSelectDlgInfo = new CardSelectDialogInfo4ER(appContext);
            // Handed over through a static setter, so the preference class reaches the dialog info
            // without a reference to this activity.
            CardSelectPreference.setCardSelectInfo(m_cardSelectDlgInfo);

            m_cardSelectDlgInfo.setListener(new CardSelectDialogInfo4ER.CardSelectDialogInfo4ER_Interface() {

                @Override
                public void onChangedCardSelect() {
                    TheApp theApp = (TheApp) getApplication();
                    if (theApp != null && m_cardSelectDlgInfo != null) {
                        int lastSet = m_cardSelectDlgInfo.getLastChoiceCardSelect();
                        int nStorageId = theApp.getStorageInfoList().get(lastSet).getStorageId();
                        if (nStorageId != theApp.getSelectStorageID()) {
                            theApp.setSelectStorageID(nStorageId);
                            EOSCamera camera = EOSCore.getInstance().getConnectedCamera();

                            if (camera.isConnected()) {
                                EOSItemDatabase itemDB = camera.getCameraItemDatabase();
                                EOSError err = itemDB.changeTargetStorage(theApp.getSelectedEOSStorageInfo());
                                // A failed target change is only logged; the app's selected ID and
                                // the summary are updated anyway.
                                if (err.getErrorID() != EOSError.EOS_ERR_OK) {
                                    if (DEBUG) {
                                        Log.v("CardSelectDialogInfo4ER", "ErrorID : " + err.getErrorID());
                                    }
                                }
                            }

                            if (theApp.getStorageInfoList().get(lastSet).getStorageType() == EOSStorageInfo.EOSStorageType.EOS_STORAGE_SD) {
                                cardSelectPref.setSummary(R.string.Common_AnyCtrl_CardSD);
                            } else if (theApp.getStorageInfoList().get(lastSet).getStorageType() == EOSStorageInfo.EOSStorageType.EOS_STORAGE_CFast) {
                                cardSelectPref.setSummary(R.string.Common_AnyCtrl_CardCFast);
                            } else {
                                cardSelectPref.setSummary(R.string.Common_AnyCtrl_CardCF);
                            }
                        }
                    }
                }
            });
        }

        m_resizeDlgInfo = new ResizeDialogInfo4ER(appContext);
        ResizePreference.setmResizeInfo(m_resizeDlgInfo);
        // Fills the summary at once so the saved choice shows before any change event arrives.
        updateResizeSummaryString();

        m_deleteGeoTagDialogInfo = new DeleteGeoTagDialogInfo4ER(appContext);
        DeleteGeoTagPreference.setmDeleteGeoTagInfo(m_deleteGeoTagDialogInfo);
        updateDeleteSummaryString();

        mIsCreateNow= true;
        setwindowLayout();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (DEBUG) Log.v(TAG, "onResume()");
        try {
            ((TheApp)getApplication()).notifyActivityResumed();
            // InitEDSDK runs only on the resume that follows onCreate; later resumes skip it.
            if(mIsCreateNow){
                mIsCreateNow= false;
                ((TheApp)getApplication()).InitEDSDK( this);
            }

            // Registered on every resume and unregistered in onPause, so summaries update only
            // while this screen is in the foreground.
            getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(m_listener);

            //Transition to the main screen, such as connection, if is necessary
            if(((TheApp)getApplication()).isCameraConnected() == false ||
                ((TheApp)getApplication()).isCameraInManualCleaning() == true){
                // Marks this as a self-finish so the following onPause calls ExitEDSDK.
                mIsTransAnotherActivity= true;
                finish();
            }

        } catch (Exception e) {
            // Any exception here is printed and swallowed, so a failure does not crash the screen
            // but may leave the listener unregistered.
            e.printStackTrace();
            if (DEBUG) {
                Log.e(TAG, "onResume exception message=" + e.getLocalizedMessage());
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (DEBUG) Log.v(TAG, "onPause()");

        try{
            // The listener is removed first. ExitEDSDK runs only for self-finishes, and
            // notifyActivityPaused is called last in every case that does not throw.
            getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(m_listener);
            if(mIsTransAnotherActivity){
                mIsTransAnotherActivity= false;
                ((TheApp)getApplication()).ExitEDSDK( this);
            }
            ((TheApp)getApplication()).notifyActivityPaused();
        } catch (Exception e) {
            e.printStackTrace();
            if (DEBUG) {
                Log.e(TAG, "onPause exception message=" + e.getLocalizedMessage());
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Recomputes the panel size from the new display dimensions, for example after rotation on
        // a tablet.
        setwindowLayout();
    }

    @Override
    public void handleEvent(EOSEvent.EventType inEventType, Object inObject, EOSEvent inEvent) {
        EOSEvent.EventID eventID = inEvent.getEventID();
        // A disconnect closes the screen the same way as the close button, with the flag set for
        // ExitEDSDK.
        if (EOSEvent.EventID.EOS_EVENT_CAMERA_DISCONNECTED == eventID) {
            mIsTransAnotherActivity= true;
            finish();
        } else if (EOSEvent.EventID.EOS_EVENT_DISPSTATE_CHANGED == inEvent.getEventID()) {
            Integer dispStatus;
            dispStatus = (Integer) inEvent.getEventArg();
            // The display-state argument is unboxed to an Integer and compared with 24. A match
            // closes the screen.
            if(dispStatus == 24) {
                mIsTransAnotherActivity= true;
                finish();
            }

        } else if (EOSEvent.EventID.EOS_EVENT_PROPERTY_CHANGED == inEvent.getEventID()) {
            EOSProperty eosProperty;
            Object data;

            eosProperty = (EOSProperty) inEvent.getEventArg();
            // Only the Record property is handled, and only on cameras that report Wi-Fi movie
            // support.
            if ( (eosProperty != null) &&  (eosProperty.getPropertyID() == EOSProperty.EOS_PropID_Record) ) {
                if (EOSCore.getInstance().getConnectedCamera().getIsSupportWifiMovie() == true) {  //Supports to record movie
                    data = eosProperty.getData();
                    // A value of 4 opens a single OK alert. Closing it sets result 100, flags a
                    // self-finish and clears mDialogManager.
                    if (((Integer)data) == 4) {
                        if (null == mDialogManager) {
                            mDialogManager = new DialogManager(new DialogManager.DialogListener() {
                                @Override
                                public void onOpenDialog() {
                                }

                                @Override
                                public boolean onCloseDialog(DialogManager.DialogResult inResult) {
                                    setResult(100);  //Go to the top screen because the shooting will stop.
                                    mIsTransAnotherActivity = true;
                                    finish();
                                    mDialogManager = null;
                                    return false;
                                }
                            });
                            String tempStr;
                            tempStr = getString(R.string.Message_UIAlert_MovieRecordingReturnToTop);
                            mDialogManager.create(this, null, tempStr, null, R.string.Common_AnyCtrl_OK, 0, true);
                        }
                    }
                }
            }
         }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (DEBUG) {
            Log.v(TAG, "dispatchKeyEvent(keyCode = " + event.getKeyCode() + ")");
        }

        // Swallow long-press MENU and SEARCH
        if (((event.getFlags() & KeyEvent.FLAG_LONG_PRESS) == KeyEvent.FLAG_LONG_PRESS) &&
            (event.getKeyCode() == KeyEvent.KEYCODE_MENU)) {
            return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    public void onBack(View in_view) {
        if (DEBUG) {
            Log.v(TAG, "onBack");
        }
        // Only the top bar close button finishes the screen; any other view passed in is ignored.
        if (in_view.getId() == R.id.topbar_close_button) {
            mIsTransAnotherActivity= true;
            finish();
        }
    }

    private void setwindowLayout() {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);

        WindowManager wsize = (WindowManager) getSystemService(android.content.Context.WINDOW_SERVICE);

        // Worked example: a 1000×2000 display gives a panel 900 wide and 1620 high (2000 × 0.9 ×
        // 0.9), centred.
        lp.width = (int)((float)wsize.getDefaultDisplay().getWidth() * TABLET_MENU_SCALE);
        lp.height = (int)((float)wsize.getDefaultDisplay().getHeight() * TABLET_MENU_SCALE * TABLET_MENU_SCALE);
        lp.gravity = Gravity.CENTER;

        mLayout.setLayoutParams(lp);

        // Opaque black background behind the preference list.
        ColorDrawable backBack = new ColorDrawable(0xFF000000);
        mLayout.setBackgroundDrawable(backBack);
    }

    protected OnSharedPreferenceChangeListener m_listener= new OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences in_sharedPreferences, String in_key)
        {
            if(DEBUG){
                Log.v(TAG, "onSharedPreferenceChanged(key:"+in_key+")");
            }
            // Only the resize and geotag keys refresh a summary. The layout-priority branch does
            // nothing, and any other key is ignored.
            if(in_key.equals(PREFKEY_SaveResizeImage)){
                onSharedPreferenceChanged_sub__saveResizeImage(in_sharedPreferences, in_key);
            } else if (in_key.equals(PREFKEY_DeleteGioTag)) {
                onSharedPreferenceChanged_sub__deleteGioTag(in_sharedPreferences, in_key);
            } else if (in_key.equals(PREFKEY_ScreenLayoutPriority)) {
                onSharedPreferenceChanged_sub__screenLayoutPriority(in_sharedPreferences, in_key);
            }
        }

        private void onSharedPreferenceChanged_sub__saveResizeImage(SharedPreferences in_sharedPreferences, String in_key){
            updateResizeSummaryString();
        }
        private void onSharedPreferenceChanged_sub__deleteGioTag(SharedPreferences in_sharedPreferences, String in_key){
            updateDeleteSummaryString();
        }
        private void onSharedPreferenceChanged_sub__screenLayoutPriority(SharedPreferences in_sharedPreferences, String in_key){
        }
    };

    private void updateResizeSummaryString(){
        // The summary text comes from the dialog info object rather than straight from the stored
        // preference value.
        String strSummary= m_resizeDlgInfo.getResize4SummaryString();
        findPreference(PREFKEY_SaveResizeImage).setSummary( strSummary );
    }

    private void updateDeleteSummaryString(){
        String strSummary= m_deleteGeoTagDialogInfo.getDelete4SummaryString();
        findPreference(PREFKEY_DeleteGioTag).setSummary( strSummary );
    }

}
