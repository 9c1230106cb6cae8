/*
 * Supplies the pages of a ViewPager help and connection tutorial from an ordered list of page
 * descriptors, building each page view on demand in instantiateItem. Standard pages inflate one
 * shared layout. Its titles, cautions, image, camera-hint blocks and up to five choice buttons are
 * shown or hidden depending on whether the descriptor's text is empty or its resource id is zero.
 * setLayoutExtension then adjusts each page by name, using BLE, NFC, history and product-id state
 * read from singleton managers. Custom pages are the model-name input view, the walkthrough pages
 * and a start page that lists connection history through a nested list adapter. Button taps go to
 * one registered listener as ClickBtnType values, and the last page built is kept in mView for
 * later progress updates.
 */
package jp.co.fenrovex.ic.cameraconnect.help;

import android.content.Context;
import androidx.viewpager.widget.PagerAdapter;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrovex.eos.EOSBLECamera;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;

import java.util.ArrayList;
import java.util.Date;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.analytics.CCAnalyticsManager;
import jp.co.fenrovex.ic.cameraconnect.connection.CCBleManager;
import jp.co.fenrovex.ic.cameraconnect.connection.CCConnectionHistory;
import jp.co.fenrovex.ic.cameraconnect.connection.CCConnectionManager;
import jp.co.fenrovex.ic.cameraconnect.connection.CCWifiHandOverData;

public class CCHelpPagerAdapter extends PagerAdapter {
    /**
     * Resolved once in the constructor and used to inflate every page and row layout.
     */
    LayoutInflater              mInflater        = null;
    /**
     * Ordered page descriptors; a pager position is an index into this list, so getCount,
     * getPageIndex, instantiateItem and removeOldNextPage all read it.
     */
    ArrayList<CCHelpPageInfo>   mList            = null;
    /**
     * The page view most recently returned by instantiateItem. A ViewPager also builds
     * neighbouring pages ahead of time, so this is not necessarily the page on screen.
     * completeCamSelectSmartDevicePage and updateHandOverDialog change views inside it.
     */
    private View                mView;
    /**
     * Holds the selected history entry that setSelectedHistryInfo writes and
     * getSelectedHistoryInfo and the history-page cases of setLayoutExtension read.
     */
    CCHelpManager               mHelpMan         = null;
    private Context mContext;
    private TextView            mTextView;
    /**
     * Pixel sizes from dimension resources. They are used only when the second choice button's
     * label contains a line break.
     */
    int tutorialControlWidth    = 0;
    int btnMarginTop     = 0;

    private WebView                         mWebView;
    /**
     * Single listener slot. Every click handler reads this field at tap time, so a later register
     * or unregister affects buttons that are already built.
     */
    private onPageBtnClickListener          mOnPageBtnClickListener;
    /**
     * Target to which the model input page forwards its result.
     */
    private CCIHelpModelInputListener       mModelInputListener;
    /**
     * Created lazily and reused each time the model-name page is instantiated. destroyItem
     * detaches it from its wrapper again.
     */
    private CCHelpModelInputView            mModelInputView;

    /**
     * setLayoutExtension reads this flag, so a camera-select page rebuilt after completion shows
     * the check mark instead of the spinner.
     */
    private boolean m_completeCamSelectSmartDevicePage = false; //カメラ側の操作完了フラグ

    public CCHelpPagerAdapter(Context context) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mList = new ArrayList<>();
        mContext = context;

        // Both dimensions are read once here instead of on every page build.
        tutorialControlWidth = mContext.getResources().getDimensionPixelSize(R.dimen.tutorial_width);
        btnMarginTop = mContext.getResources().getDimensionPixelSize(R.dimen.tutorial_margin_top);

        // mHelpMan starts as null, so this lookup runs on every construction.
        if (mHelpMan==null) {
            mHelpMan = CCHelpManager.getInstance();
        }
    }

    /**
     * Appends to the end of the page list. Because getItemPosition returns POSITION_NONE, a
     * notifyDataSetChanged afterwards rebuilds every page with the new count.
     */
    public void add(CCHelpPageInfo helpPageInfo) {
        mList.add(helpPageInfo);
    }

    /**
     * Returns the adapter's own list object, so changes made through it change the pages the
     * adapter serves.
     */
    public ArrayList<CCHelpPageInfo> getAllPageInfo() {
        return mList;
    }

    /**
     * Linear scan returning the first index whose page name is equal, or -1. For pages [A, B, A],
     * looking up A returns 0.
     */
    public int getPageIndex( CCHelpPageInfo.PageName pageName ) {
        for( int i=0 ; i<mList.size() ; i++ ) {
            CCHelpPageInfo pageInfo = mList.get(i);
            if( pageInfo.getPageName().equals(pageName) ) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Replaces any previously registered listener; only one is held at a time.
     */
    public void registerPageBtnClickListener(onPageBtnClickListener	listener)
    {
        mOnPageBtnClickListener = listener;
    }
    public void unregisterPageBtnClickListner()
    {
        mOnPageBtnClickListener = null;
    }
    /**
     * Also a single slot; the model input page's forwarding listener reads it when input arrives.
     */
    public void registerModelInputListener(CCIHelpModelInputListener listener)
    {
        mModelInputListener = listener;
    }
    public void unregisterModelInputListener()
    {
        mModelInputListener = null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View pageView;
        if (!mList.get(position).isCustomPage()) {
            pageView = mInflater.inflate(R.layout.help_tutorial_page_scroll_view, null);

            // When inflation yields nothing, the container gets no child and null is returned as
            // the key.
            if( pageView==null ) {
                return null;
            }
            setLayout( (LinearLayout)pageView, position );
        }else{
            // Custom views are wrapped in a fresh LinearLayout. The shared mModelInputView can
            // then be removed from the old wrapper in destroyItem and added to a new wrapper
            // later, since a View can have only one parent at a time.
            pageView =  new LinearLayout(mContext);
            View v = getCustomLayout(position);
            ((LinearLayout) pageView).addView(v);
        }
        container.addView(pageView);

        // Overwritten on every instantiation, including pages built ahead of the one being shown.
        mView = pageView;

        return pageView;
    }

    private void setLayout( LinearLayout mainLayout, int position )
    {
        // Each text getter must return a non-null string, because length() is called on it. An
        // empty string hides the matching view.
        CCHelpPageInfo pageInfo = mList.get(position);

        // 大見出し（タイトル）セット
        TextView titleTextView = (TextView) mainLayout.findViewById(R.id.help_question_title_textView);
        if( pageInfo.getStrQuestion().length()==0 ) {
            titleTextView.setVisibility(View.GONE);
        }else{
            titleTextView.setVisibility(View.VISIBLE);
            titleTextView.setText(pageInfo.getStrQuestion());
        }

        // 中見出し（サブタイトル）セット
        TextView subTitleTextView = (TextView) mainLayout.findViewById(R.id.help_question_subtitle_textView);
        if( pageInfo.getStrQuestionSub().length()==0 ) {
            subTitleTextView.setVisibility(View.GONE);
        }else{
            subTitleTextView.setVisibility(View.VISIBLE);
            subTitleTextView.setText(pageInfo.getStrQuestionSub());
        }

        // 注意書き（その１〜その５）設定
        TextView chuiTextView = (TextView) mainLayout.findViewById(R.id.help_caution_01_textView);
        if( pageInfo.getStrCaution01().length()==0 ) {
            chuiTextView.setVisibility(View.GONE);
        }else {
            chuiTextView.setVisibility(View.VISIBLE);
            chuiTextView.setText(pageInfo.getStrCaution01());
        }
        chuiTextView = (TextView) mainLayout.findViewById(R.id.help_caution_02_textView);
        if( pageInfo.getStrCaution02().length()==0 ) {
            chuiTextView.setVisibility(View.GONE);
        }else{
            chuiTextView.setVisibility(View.VISIBLE);
            chuiTextView.setText(pageInfo.getStrCaution02());
        }
        chuiTextView = (TextView) mainLayout.findViewById(R.id.help_caution_03_textView);
        if( pageInfo.getStrCaution03().length()==0 ) {
            chuiTextView.setVisibility(View.GONE);
        }else{
            chuiTextView.setVisibility(View.VISIBLE);
            chuiTextView.setText(pageInfo.getStrCaution03());
        }
        chuiTextView = (TextView) mainLayout.findViewById(R.id.help_caution_04_textView);
        if( pageInfo.getStrCaution04().length()==0 ) {
            chuiTextView.setVisibility(View.GONE);
        }else{
            chuiTextView.setVisibility(View.VISIBLE);
            chuiTextView.setText(pageInfo.getStrCaution04());
        }
        chuiTextView = (TextView) mainLayout.findViewById(R.id.help_caution_05_textView);
        if( pageInfo.getStrCaution05().length()==0 ) {
            chuiTextView.setVisibility(View.GONE);
        }else{
            chuiTextView.setVisibility(View.VISIBLE);
            chuiTextView.setText(pageInfo.getStrCaution05());
        }

        // A resource id of zero is treated as no image and hides the view.
        ImageView   ImageView = null;
        ImageView = (ImageView) mainLayout.findViewById(R.id.help_image_01_imageView);
        if( pageInfo.getImgResId()==0 ) {
            ImageView.setVisibility(View.GONE);
        }else{
            ImageView.setVisibility(View.VISIBLE);
            ImageView.setImageResource(pageInfo.getImgResId());
        }

        // カメラ操作案内の表示切替え
        LinearLayout ucLayout = (LinearLayout) mainLayout.findViewById(R.id.help_use_camera_layout_0);
        // The two camera-operation blocks are toggled independently by boolean flags, not by text
        // content.
        if( pageInfo.isUseCamString01()==false ) {
            ucLayout.setVisibility( View.GONE );
        }else {
            ucLayout.setVisibility( View.VISIBLE );
        }
        ucLayout = (LinearLayout) mainLayout.findViewById(R.id.help_use_camera_layout);
        if( pageInfo.isUseCamString02()==false ) {
            ucLayout.setVisibility( View.GONE );
        }else {
            ucLayout.setVisibility( View.VISIBLE );
        }

        // 選択ボタン設定
        Button choiceBtn = (Button) mainLayout.findViewById(R.id.help_choice_01_btn);
        // Choice buttons 1 to 5 follow one pattern: an empty label hides the button, and otherwise
        // the button shows the label and reports a fixed ClickBtnType on click.
        if( pageInfo.getStrBtn01().length()==0 ) {
            choiceBtn.setVisibility( View.GONE );
        }else {
            choiceBtn.setVisibility(View.VISIBLE);
            choiceBtn.setText(pageInfo.getStrBtn01());
            // A label with a line break switches the height in the existing layout params to wrap
            // content, so both lines fit. This takes effect at the next layout pass.
            if( pageInfo.getStrBtn01().contains("\n") ) {
                choiceBtn.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            choiceBtn.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if( mOnPageBtnClickListener!=null ) {
                        mOnPageBtnClickListener.OnPageBtnClick( CCHelpManager.ClickBtnType.BUTTON_01 );
                    }
                }
            });
        }
        choiceBtn = (Button) mainLayout.findViewById(R.id.help_choice_02_btn);
        if( pageInfo.getStrBtn02().length()==0 ) {
            choiceBtn.setVisibility( View.GONE );
        }else {
            // The second button handles a multi-line label differently. It replaces its layout
            // params outright with the tutorial width, wrap-content height and a top margin of
            // btnMarginTop, so any other params from the XML are dropped.
            if(pageInfo.getStrBtn02().contains("\n") ) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(tutorialControlWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, btnMarginTop, 0, 0);
                choiceBtn.setLayoutParams(layoutParams);
            }
            choiceBtn.setVisibility( View.VISIBLE );
            choiceBtn.setText(pageInfo.getStrBtn02());
            choiceBtn.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if( mOnPageBtnClickListener!=null ) {
                        mOnPageBtnClickListener.OnPageBtnClick( CCHelpManager.ClickBtnType.BUTTON_02 );
                    }
                }
            });
        }
        choiceBtn = (Button) mainLayout.findViewById(R.id.help_choice_03_btn);
        if( pageInfo.getStrBtn03().length()==0 ) {
            choiceBtn.setVisibility( View.GONE );
        }else {
            choiceBtn.setVisibility( View.VISIBLE );
            choiceBtn.setText(pageInfo.getStrBtn03());
            if( pageInfo.getStrBtn03().contains("\n") ) {
                choiceBtn.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            choiceBtn.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if( mOnPageBtnClickListener!=null ) {
                        mOnPageBtnClickListener.OnPageBtnClick( CCHelpManager.ClickBtnType.BUTTON_03 );
                    }
                }
            });
        }
        choiceBtn = (Button) mainLayout.findViewById(R.id.help_choice_04_btn);
        if( pageInfo.getStrBtn04().length()==0 ) {
            choiceBtn.setVisibility( View.GONE );
        }else {
            choiceBtn.setVisibility( View.VISIBLE );
            choiceBtn.setText(pageInfo.getStrBtn04());
            if( pageInfo.getStrBtn04().contains("\n") ) {
                choiceBtn.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            choiceBtn.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if( mOnPageBtnClickListener!=null ) {
                        mOnPageBtnClickListener.OnPageBtnClick( CCHelpManager.ClickBtnType.BUTTON_04 );
                    }
                }
            });
        }
        choiceBtn = (Button) mainLayout.findViewById(R.id.help_choice_05_btn);
        if( pageInfo.getStrBtn05().length()==0 ) {
            choiceBtn.setVisibility( View.GONE );
        }else {
            choiceBtn.setVisibility( View.VISIBLE );
            choiceBtn.setText(pageInfo.getStrBtn05());
            if( pageInfo.getStrBtn05().contains("\n") ) {
                choiceBtn.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            choiceBtn.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if( mOnPageBtnClickListener!=null ) {
                        mOnPageBtnClickListener.OnPageBtnClick( CCHelpManager.ClickBtnType.BUTTON_05 );
                    }
                }
            });
        }
        // The camera-progress block starts hidden on every standard page. Only the two
        // camera-select cases in setLayoutExtension show it again.
        mainLayout.findViewById(R.id.help_use_camera_progress_layout).setVisibility(View.GONE);


        // Runs last so that its per-page overrides win over the generic visibility set above.
        setLayoutExtension( mainLayout, pageInfo );
        return;
    }

    private void setLayoutExtension( LinearLayout mainLayout, CCHelpPageInfo pageInfo )
    {
        CCHelpPageInfo.PageName pageName = pageInfo.getPageName();
        switch( pageName ) {
            case Page_Select_Connect_Type:
            {
                // The model name read here ends up as the subtitle and replaces whatever subtitle
                // the descriptor set.
                String id = CCHelpManager.getInstance().getModelName();

                String productId =  CCHelpManager.getInstance().getProductId();
                // Without a BLE page for the current product id, choice button 1 and caution 1 are
                // hidden. Otherwise the device is checked, and str stays empty when BLE hardware
                // and OS version are both supported.
                if( CCHelpManager.getInstance().getBlePageName( productId )==null ) {
                    mainLayout.findViewById(R.id.help_choice_01_btn).setVisibility(View.GONE);
                    mainLayout.findViewById(R.id.help_caution_01_textView).setVisibility(View.GONE);
                }else {
                    // BLE対応チェック
                    String str = "";
                    if (CCConnectionManager.getInstance().isBleSupported() == false) {
                        //Android端末が非対応
                        str = mContext.getString(R.string.str_connect_not_support_ble_smartphone);
                    } else {
                        // The OS-version check runs only when the hardware supports BLE, so at
                        // most one reason message is chosen.
                        if(CCConnectionManager.getInstance().isBleFunctionSupportOSVersion() == false){
                            //OS バージョンが対応しない
                            str = mContext.getString(R.string.str_connect_not_support_ble_os);
                        }
                    }
                    // When unsupported, caution 1 shows the reason and button 1 stays visible but
                    // is disabled.
                    if (str.isEmpty() == false) {
                        ((TextView) mainLayout.findViewById(R.id.help_caution_01_textView)).setText(str);
                        mainLayout.findViewById(R.id.help_caution_01_textView).setVisibility(View.VISIBLE);
                        mainLayout.findViewById(R.id.help_choice_01_btn).setEnabled(false);
                    }
                }
                // NFC gets the same treatment with caution 3 and button 3, but there is only one
                // check, the device's NFC support.
                if( CCHelpManager.getInstance().getNfcPageName(productId)==null ) {
                    mainLayout.findViewById(R.id.help_choice_03_btn).setVisibility(View.GONE);
                    mainLayout.findViewById(R.id.help_caution_03_textView).setVisibility(View.GONE);
                }else{
                    //NFC対応チェック
                    //Android端末が非対応
                    if(  CCConnectionManager.getInstance().isNfcSupported() == false ) {
                        String str = mContext.getString(R.string.str_help_tutorial_smartphone_not_support_nfc);
                        ((TextView) mainLayout.findViewById(R.id.help_caution_03_textView)).setText(str);
                        mainLayout.findViewById(R.id.help_caution_03_textView).setVisibility(View.VISIBLE);
                        mainLayout.findViewById(R.id.help_choice_03_btn).setEnabled(false);
                    }
                }

                // Forced visible even if the descriptor's subtitle was empty, because the model
                // name always replaces it.
                TextView subTitleView = (TextView) mainLayout.findViewById(R.id.help_question_subtitle_textView);
                subTitleView.setVisibility(View.VISIBLE);

                // モデル名設定
                subTitleView.setText(id);
            }
            break;

            case Page_Error_Input_Name:
            {
                // The subtitle shows the model name held by the manager for the error-input page.
                String modelName = "";
                modelName = CCHelpManager.getInstance().getErrorInputModelName();
                TextView subTitleView = (TextView) mainLayout.findViewById(R.id.help_question_subtitle_textView);
                subTitleView.setVisibility(View.VISIBLE);
                subTitleView.setText(modelName);
            }
            break;

            case Page_DS_BLE_Cam_Select_Menu_r1:
            case Page_DC_BLE_Cam_Select_Menu_r7:
                // When Bluetooth is already enabled, the subtitle and first choice button are
                // hidden. Otherwise the layout from setLayout stays as it was.
                if( CCConnectionManager.getInstance().isBleEnabled() ) {
                    TextView textView = (TextView) mainLayout.findViewById(R.id.help_question_subtitle_textView);
                    textView.setVisibility(View.GONE);
                    Button button = (Button) mainLayout.findViewById(R.id.help_choice_01_btn);
                    button.setVisibility(View.GONE);
                }
                break;

            case Page_DS_BLE_Cam_Select_Menu_r12:
                // Same rule as the r1 and r7 pages above, for this page.
                if( CCConnectionManager.getInstance().isBleEnabled() ) {
                    TextView textView = (TextView) mainLayout.findViewById(R.id.help_question_subtitle_textView);
                    textView.setVisibility(View.GONE);
                    Button button = (Button) mainLayout.findViewById(R.id.help_choice_01_btn);
                    button.setVisibility(View.GONE);
                }
                break;

            case Page_DS_A_NFC_Touch_r3n:
            case Page_DS_B_NFC_Touch_r4n:
            case Page_DS_C_NFC_Touch_r5n:
            case Page_DC_NFC_Touch:
            case Page_DV_NFC_Touch:
            case Page_History_DS_NFC_Touch:
            case Page_History_DC_NFC_Touch:
            case Page_History_DV_NFC_Touch:
                // For the NFC touch pages, the subtitle and first button are hidden when NFC is
                // already enabled.
                if( CCConnectionManager.getInstance().isNfcEnabled() ) {
                    TextView textView = (TextView) mainLayout.findViewById(R.id.help_question_subtitle_textView);
                    textView.setVisibility(View.GONE);
                    Button button = (Button) mainLayout.findViewById(R.id.help_choice_01_btn);
                    button.setVisibility(View.GONE);
                }
                break;

            // 接続履歴のSSIDを注意書き（その２）に表示させる
            case Page_History_DS_Normal_SD_Select_WiFi_r3:
            case Page_History_DS_Normal_Cam_Select_Paring_r4:
            case Page_History_DS_Normal_SD_Select_WiFi_r13:
            case Page_History_DC_Normal_SD_Select_WiFi_r9:
            case Page_History_DV_SD_Select_WiFi:
            {
                // With no selected history entry, the method returns and caution 2 keeps the
                // descriptor's text and visibility.
                CCConnectionHistory.HistoryInfo historyInfo = mHelpMan.getSelectedHistoryInfo();
                if( historyInfo==null ) {
                    return;
                }
                TextView cautionView = (TextView) mainLayout.findViewById(R.id.help_caution_02_textView);
                cautionView.setVisibility(View.VISIBLE);
                cautionView.setText(historyInfo.getWiFiSSID());
            }
            break;

            case Page_DC_Normal_Cam_Select_ImgFilter:
                ((TextView) mainLayout.findViewById(R.id.help_use_camera_progress_textView)).setText(R.string.str_help_tutorial_operate_camera_next_page);
                mainLayout.findViewById(R.id.help_use_camera_progress_layout).setVisibility(View.VISIBLE);
                mainLayout.findViewById(R.id.help_use_camera_ok_imgView).setVisibility(View.INVISIBLE);
                if (m_completeCamSelectSmartDevicePage == true) {
                    mainLayout.findViewById(R.id.help_use_camera_ok_imgView).setVisibility(View.VISIBLE);
                    mainLayout.findViewById(R.id.help_use_camera_progressBar).setVisibility(View.INVISIBLE);
                }
                break;
            case Page_DS_Normal_Cam_Select_SD:
                ((TextView) mainLayout.findViewById(R.id.help_use_camera_progress_textView)).setText(R.string.str_help_tutorial_operate_camera_next_page);
                mainLayout.findViewById(R.id.help_use_camera_progress_layout).setVisibility(View.VISIBLE);
                mainLayout.findViewById(R.id.help_use_camera_ok_imgView).setVisibility(View.INVISIBLE);
                if (m_completeCamSelectSmartDevicePage == true) {
                    mainLayout.findViewById(R.id.help_use_camera_ok_imgView).setVisibility(View.VISIBLE);
                    mainLayout.findViewById(R.id.help_use_camera_progressBar).setVisibility(View.INVISIBLE);
                }
                break;
            case Page_DC_BLE_Cam_Do_Pairing_r7:
                // For three listed product ids, the title text is replaced. For any other non-null
                // product id the subtitle is hidden. A null product id leaves the page as
                // setLayout built it.
                String thisProductId =  CCHelpManager.getInstance().getProductId();
                if( thisProductId != null) {
                    if (thisProductId.equals("32e4") || thisProductId.equals("32e5") || thisProductId.equals("32ee")) {
                        TextView titleView = (TextView) mainLayout.findViewById(R.id.help_question_title_textView);
                        titleView.setText(mContext.getString(R.string.str_help_tutorial_select_ble_smartphone));
                    } else {
                        TextView titleView = (TextView) mainLayout.findViewById(R.id.help_question_subtitle_textView);
                        titleView.setVisibility(View.GONE);
                    }
                }
                break;
        }
    }

    /**
     * Updates the current page at once when one exists, and sets the flag so any page rebuilt
     * later also shows the finished state. mView must contain the check and spinner views for the
     * first part.
     */
    public void completeCamSelectSmartDevicePage() {
        if( mView!=null ) {
            mView.findViewById(R.id.help_use_camera_ok_imgView).setVisibility(View.VISIBLE);
            mView.findViewById(R.id.help_use_camera_progressBar).setVisibility(View.INVISIBLE);
        }
        m_completeCamSelectSmartDevicePage = true;
    }

    /**
     * Filled by getStartPage with the stored history plus one placeholder row at the end. The
     * nested adapter holds this same list object.
     */
    ArrayList<CCConnectionHistory.HistoryInfo> mHistoryList = null;
    public void clearModelTextInput()
    {
        // Does nothing until the model-name page has been built once.
        if(mModelInputView!=null) {
            mModelInputView.clearTextInput();
        }
    }

    private View getCustomLayout(int position) {
        // Page names not handled in the switch leave view as null.
        CCHelpPageInfo pageInfo = mList.get(position);
        CCHelpPageInfo.PageName pageName = pageInfo.getPageName();
        View view = null;
        switch( pageName ) {
            case Page_Input_Model_Name: // モデル名入力画面
                // The same input view is reused. A new forwarding listener is registered on each
                // build and reads mModelInputListener only when input arrives.
                if(mModelInputView==null) mModelInputView = new CCHelpModelInputView(mContext);
                view = mModelInputView;
                mModelInputView.registerInputListener(new CCIHelpModelInputListener() {
                    @Override
                    public void onInputResult(String manufacture, String model) {
                        if (mModelInputListener != null) {
                            mModelInputListener.onInputResult(manufacture, model);
                        }
                    }
                });
                break;

            case Page_WalkThrough_01: // ウォークスルー画面(1)
                // Walkthrough pages 1 to 4 share one builder, which branches on the page name
                // again.
                view = getPageWalkThrough( position );
                break;

            case Page_WalkThrough_02: // ウォークスルー画面(2)
                view = getPageWalkThrough( position );
                break;

            case Page_WalkThrough_03: // ウォークスルー画面(3)
                view = getPageWalkThrough( position );
                break;

            case Page_WalkThrough_04: // ウォークスルー画面(4)
                view = getPageWalkThrough( position );
                break;

            case Page_WalkThrough_Finish: // ウォークスルー画面(Finish)
                view = getPageWalkThroughFinish( position );
                break;

            case Page_Start: // 接続履歴選択画面
                view = getStartPage();
                break;
        }
        return view;
    }

    /**
     * ウォークスルー画面の表示に使うViewを取得します。
     * @param position viewPagerのポジション
     * @return ウォークスルー画面(1)～(4)に使うView
     */
    private View getPageWalkThrough(int position) {
        // The root is tagged with its pager position. Page 1 shows the welcome block and top image
        // from getImgResId. Pages 2 to 4 show the description text and the movie from getMovResId
        // instead.
        View pageView = mInflater.inflate(R.layout.help_walkthrough_page_view, null);
        pageView.setTag(position);
        CCGifMovieView moviewView = (CCGifMovieView) pageView.findViewById(R.id.walkthrough_viewpager_basic_movieView);
        CCHelpPageInfo wtBasicPageInfo = mList.get(position);
        switch( wtBasicPageInfo.getPageName() ) {
            case Page_WalkThrough_01: // ウォークスルー画面(1)
                pageView.findViewById(R.id.walkthrough_viewpager_basic_description_textlayout).setVisibility(View.GONE);
                moviewView.setVisibility(View.GONE);
                pageView.findViewById(R.id.walkthrough_viewpager_basic_welcome_camcom_layout).setVisibility(View.VISIBLE);
                pageView.findViewById(R.id.walkthrough_viewpager_basic_camcom_imageView).setVisibility(View.VISIBLE);
                ImageView indexImageView = (ImageView) pageView.findViewById(R.id.walkthrough_viewpager_top_imageView);
                indexImageView.setVisibility(View.VISIBLE);
                indexImageView.setImageResource(wtBasicPageInfo.getImgResId());

                break;

            case Page_WalkThrough_02: // ウォークスルー画面(2)
            case Page_WalkThrough_03: // ウォークスルー画面(3)
            case Page_WalkThrough_04: // ウォークスルー画面(4)
                pageView.findViewById(R.id.walkthrough_viewpager_basic_welcome_camcom_layout).setVisibility(View.GONE);
                pageView.findViewById(R.id.walkthrough_viewpager_top_imageView).setVisibility(View.GONE);
                pageView.findViewById(R.id.walkthrough_viewpager_basic_description_textlayout).setVisibility(View.VISIBLE);
                pageView.findViewById(R.id.walkthrough_viewpager_basic_movieView).setVisibility(View.VISIBLE);

                // The movie comes from the descriptor's movie id, and the description text reuses
                // the descriptor's subtitle field.
                moviewView.setMovieResource( wtBasicPageInfo.getMovResId() );
                TextView textView = (TextView) pageView.findViewById(R.id.walkthrough_viewpager_basic_textView);
                textView.setText( wtBasicPageInfo.getStrQuestionSub() );

                break;
        }
        return pageView;
    }

    /**
     * ウォークスルー(Finish)画面の表示に使うViewを取得します。
     * @param position viewPagerのポジション
     * @return ウォークスルー(Finish)画面に使うView
     */
    private View getPageWalkThroughFinish(int position) {
        // The descriptor fields are reused here: the subtitle becomes the main message, caution 1
        // the sub-message and caution 2 the guide button label.
        View pageView = mInflater.inflate(R.layout.help_walkthrough_finish_view, null);
        CCHelpPageInfo helpPageInfoFinish = mList.get(position);
        TextView tv;
        String str = helpPageInfoFinish.getStrQuestionSub();
        tv = (TextView) pageView.findViewById( R.id.help_walk_through_msg );
        tv.setText(str);

        str = helpPageInfoFinish.getStrCaution01();
        tv = (TextView) pageView.findViewById( R.id.help_walk_through_msg_sub );
        tv.setText(str);

        Button btn = (Button) pageView.findViewById( R.id.help_walk_through_conduct_guide_btn );
        btn.setText( helpPageInfoFinish.getStrCaution02() );
        btn.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( mOnPageBtnClickListener!=null ) {
                    // 使い方ガイド画面へ遷移
                    mOnPageBtnClickListener.OnPageBtnClick( CCHelpManager.ClickBtnType.CONDUCT_GUIDE_BUTTON );
                    // The analytics event is sent only when a listener is registered, together
                    // with the click report.
                    CCAnalyticsManager.getInstance().setEvent( "cc_walk_through_to_guide" );
                }
            }
        });

        // カメラ接続中はガイドボタンを表示しない
        if (checkConnectionCamera()) {
            // Visibility is decided once, when the page is built. A camera that connects later
            // does not hide the button on a page that already exists.
            btn.setVisibility(View.GONE);
        } else {
            btn.setVisibility(View.VISIBLE);
        }
        return pageView;

    }

    /**
     * カメラ接続判定
     * @return true or false
     */
    private boolean checkConnectionCamera() {
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        // Counts as connected only when the core returns a camera and that camera reports itself
        // connected.
        if((camera != null) && (camera.isConnected())) {
            // カメラ接続
            return true;
        }
        return false;
    }



    /**
     * リソースからテキストを取得
     * @param id 文字列のリソース名
     * @return 検出時は文字列。未検出の場合は指定IDで返す。
     */
    private String getStringFromResource( String id ) {
        String strString;
        try {
            // getIdentifier returns 0 for an unknown name, and getString(0) then throws. The catch
            // returns the name itself, so a missing resource "foo" yields "foo".
            int stringId = mContext.getResources().getIdentifier(id, "string", mContext.getPackageName());
            strString = mContext.getResources().getString(stringId);
        }catch( Exception excp ) {
            excp.printStackTrace();
            strString = id;
        }
        return strString;
    }

    /**
     * Builds the Wi-Fi wait-connect layout, whose cancel button reports NFC_CANCEL_BUTTON.
     */
    private View getPageNFCWait4Connect()
    {
        RelativeLayout layout = (RelativeLayout) mInflater.inflate(
                R.layout.help_tutorial_wifi_wait_connect, null);
        Button btn = (Button) layout.findViewById(R.id.help_viewpager_nfc_wait4connect_cancel_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnPageBtnClickListener != null) {
                    mOnPageBtnClickListener.OnPageBtnClick(CCHelpManager.ClickBtnType.NFC_CANCEL_BUTTON);
                }
            }
        });
        return layout;
    }

    /**
     * Replaced each time the start page is built. The list listeners read this field at tap time,
     * so they always use the newest adapter.
     */
    CCHelpHistoryCustomListViewAdapter mHistoryListViewAdapter = null;
    private View getStartPage()
    {
        // Each build reloads the history and rebuilds the list from scratch.
        mHistoryList = CCConnectionHistory.getInstance().loadConnectionHistory();
        // 末尾に新規接続用の項目を追加
        CCConnectionHistory.HistoryInfo historyInfo =
                CCConnectionHistory.getInstance().createHistoryInfo("", "",
                        "", EOSCamera.EOSCameraType.EOS_CAMERA_DSLR, false, new Date(), 0, -1, "" );
        // The placeholder row is appended last, so its index is always size()-1. getView, the
        // long-click handler and getSelectedHistoryPageName all rely on that index.
        mHistoryList.add(historyInfo);
        View layout = mInflater.inflate(
                R.layout.help_select_history_view, null);
        ListView listview = (ListView) layout.findViewById(R.id.help_select_history_listView);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                // A tap on the load-more index moves the threshold and refreshes the list, and
                // the row is then selected like any other.
                if( mHistoryListViewAdapter.isNeedLoadMoreHistory(position)==true ) {
                    mHistoryListViewAdapter.updateLoadMorePosition();
                    mHistoryListViewAdapter.notifyDataSetChanged();
                }
                // The placeholder row is reported as SELECT_HISTORY_BUTTON too;
                // getSelectedHistoryPageName tells it apart by its position.
                setSelectedHistryInfo( position );
                if (mOnPageBtnClickListener != null) {
                    mOnPageBtnClickListener.OnPageBtnClick( CCHelpManager.ClickBtnType.SELECT_HISTORY_BUTTON );
                }
            }
        });
        listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press on the placeholder row is consumed without action. A long press on
                // the load-more index is left unconsumed.
                if( position==mHistoryList.size()-1 ) {
                    return true;
                }
                if( mHistoryListViewAdapter.isNeedLoadMoreHistory(position)==true ) {
                    return false;
                }
                // The selection is recorded only when a listener is registered to receive the long
                // tap.
                if( mOnPageBtnClickListener!=null ) {
                    setSelectedHistryInfo( position );
                    mOnPageBtnClickListener.OnPageBtnClick( CCHelpManager.ClickBtnType.SELECT_HISTORY_BUTTON_LONG_TAP );
                }
                return true;
            }
        });

        // The adapter ignores its resource argument and keeps the same list object as
        // mHistoryList.
        mHistoryListViewAdapter = new CCHelpHistoryCustomListViewAdapter(mContext, 0, mHistoryList);
        listview.setAdapter(mHistoryListViewAdapter);

        Button handoverBtn = (Button) layout.findViewById(R.id.help_handover_btn);
        handoverBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnPageBtnClickListener != null) {
                    CCAnalyticsManager.getInstance().setEvent( "cc_guide_ho_start_page" );
                    mOnPageBtnClickListener.OnPageBtnClick( CCHelpManager.ClickBtnType.WIFI_HANDOVER_BUTTON );
                }
            }
        });

        // ハンドオーバー対象のカメラがない場合はボタンを表示しない
        ArrayList<EOSBLECamera> ary = CCBleManager.getInstance().
                getBleCameraList( CCBleManager.BleCameraListType.HANDOVER_CAMERA_LIST );
        // The handover button is hidden when the BLE manager returns no list or an empty one. This
        // is checked only when the page is built.
        if( ary==null || ary.size()==0 ) {
            handoverBtn.setVisibility( View.GONE );
        }

        return layout;
    }

    /**
     * Index into mHistoryList of the last row chosen. The value is kept after rows are deleted.
     */
    private int mSelectedHistoryPosition = -1;
    private void setSelectedHistryInfo(int position)
    {

        // The entry is stored in the shared help manager, so other pages and
        // getSelectedHistoryInfo see it. The row index is kept locally for deletion and page
        // lookup.
        CCConnectionHistory.HistoryInfo historyInfo = mHistoryList.get(position);

        // データ設定（現在選択しているhistoryInfo）
        mHelpMan.setSelectedHistoryInfo( historyInfo );

        // 以降の処理のために選択したlistviewの行を登録
        mSelectedHistoryPosition = position;
    }

    public CCConnectionHistory.HistoryInfo getSelectedHistoryInfo()
    {
        // Reads from the manager, so it returns whatever entry was stored there last, even if it
        // was set elsewhere.
        return mHelpMan.getSelectedHistoryInfo();
    }

    /** Row of the history list chosen last, -1 before any choice. */
    public int getSelectedHistoryPosition()
    {
        return mSelectedHistoryPosition;
    }

    /** The rows of the history list, the new-connection placeholder last. */
    public ArrayList<CCConnectionHistory.HistoryInfo> getHistoryList()
    {
        return mHistoryList;
    }

    /** Redraws the history list after its rows changed. */
    public void notifyHistoryListChanged()
    {
        if( mHistoryListViewAdapter!=null ) {
            mHistoryListViewAdapter.notifyDataSetChanged();
        }
    }
    public void deleteSelectedHistoryFromListView()
    {
        // The adapter removes from the same list object as mHistoryList, so mHistoryList shrinks
        // too. A row must have been selected first, because mSelectedHistoryPosition is used as
        // the index.
        mHistoryListViewAdapter.removeItem( mSelectedHistoryPosition );
        mHistoryListViewAdapter.notifyDataSetChanged();
    }

    /**
     * Picks the next tutorial page for the chosen row. The placeholder row leads to model-name
     * input. Any other row first stores its product id and model name in the manager and records
     * analytics, then chooses the NFC or Wi-Fi history page by the entry's NFC flag.
     */
    public CCHelpPageInfo.PageName getSelectedHistoryPageName()
    {
        // 接続履歴が最後（+新規接続）
        if( mSelectedHistoryPosition==mHistoryList.size()-1 ) {
            return CCHelpPageInfo.PageName.Page_Input_Model_Name;
        }
        CCHelpPageInfo.PageName pageName = CCHelpPageInfo.PageName.Page_Unknown;

        CCConnectionHistory.HistoryInfo historyInfo = getSelectedHistoryInfo();
        EOSCamera.EOSCameraType eosCameraType = historyInfo.getCameraType();
        final int camPID = EOSCore.getInstance().getProductId( historyInfo.getCameraModelID(), eosCameraType );
        // Lowercase hex with no prefix or padding; for example, a product id of 12345 becomes
        // "3039". The manager's page lookups are keyed by this string.
        String productId = String.format( "%x", camPID );
        // Later pages read the product id from the manager, so it must be set before the page name
        // is resolved.
        CCHelpManager.getInstance().setProductId( productId );

        String modelName = historyInfo.getCameraModelName();
        CCHelpManager.getInstance().setModelName( modelName );

        CCAnalyticsManager.getInstance().setEventTutorialInputName( productId );

        if( getSelectedHistoryInfo().isDidNFCConnectFlag() ) {
            pageName = CCHelpManager.getInstance().getNfcHistoryPageName(productId);
            CCAnalyticsManager.getInstance().setTutorialConnectType(
                    CCAnalyticsManager.TutorialConnectType.SELECT_HISTORY_NFC );
        }else {
            pageName = CCHelpManager.getInstance().getWifiHistoryPageName(productId);
            CCAnalyticsManager.getInstance().setTutorialConnectType(
                    CCAnalyticsManager.TutorialConnectType.SELECT_HISTORY_WIFI );
        }
        return pageName;
    }

    /**
     * Drops every page from position to the end, walking backwards so the indices still to be
     * removed stay valid. With 5 pages and position 2, it removes 4, 3 and 2, leaving 2 pages. A
     * position past the last index changes nothing.
     */
    public void removeOldNextPage( int position ) {
        if( position>getCount()-1 ) {
            return;
        }
        for( int i=getCount()-1 ; i>=position ; i-- ) {
            mList.remove(i);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        // If the shared model input view sits inside this page's wrapper, its listener is
        // unregistered and it is detached. Adding it to a new wrapper later then does not fail
        // because it still has a parent.
        container.removeView(view);
        if( mModelInputView!=null ) {
            View parentView = (View)mModelInputView.getParent();
            if( parentView==view ) {
                mModelInputView.unregisterInputListener();
                ((ViewGroup) view).removeView(mModelInputView);
            }
        }
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Page keys are the page views themselves, as returned by instantiateItem.
        return view.equals(object);
    }

    public void updateHandOverDialog( CCWifiHandOverData.HANDOVER_PROGRESS progress )
    {
        switch( progress )
        {
            case SEARCH4NETWORK:
                mView.findViewById(R.id.progressBar01).setVisibility(View.VISIBLE);
                mView.findViewById(R.id.progressBar02).setVisibility(View.INVISIBLE);
                mView.findViewById(R.id.progressBar03).setVisibility(View.INVISIBLE);
                mView.findViewById(R.id.img_check01).setVisibility(View.INVISIBLE);
                mView.findViewById(R.id.img_check02).setVisibility(View.INVISIBLE);
                mView.findViewById(R.id.img_check03).setVisibility(View.INVISIBLE);
           break;
            case CONNECTING2NETWORK:
                mView.findViewById(R.id.progressBar01).setVisibility(View.INVISIBLE);
                mView.findViewById(R.id.progressBar02).setVisibility(View.VISIBLE);
                mView.findViewById(R.id.progressBar03).setVisibility(View.INVISIBLE);
                mView.findViewById(R.id.img_check01).setVisibility(View.VISIBLE);
                mView.findViewById(R.id.img_check02).setVisibility(View.INVISIBLE);
                mView.findViewById(R.id.img_check03).setVisibility(View.INVISIBLE);
                break;
            case CONNECTING2CAMERA:
                mView.findViewById(R.id.progressBar01).setVisibility(View.INVISIBLE);
                mView.findViewById(R.id.progressBar02).setVisibility(View.INVISIBLE);
                mView.findViewById(R.id.progressBar03).setVisibility(View.VISIBLE);
                mView.findViewById(R.id.img_check01).setVisibility(View.VISIBLE);
                mView.findViewById(R.id.img_check02).setVisibility(View.VISIBLE);
                mView.findViewById(R.id.img_check03).setVisibility(View.INVISIBLE);
                break;
            case CONNECTED:
                mView.findViewById(R.id.progressBar01).setVisibility(View.INVISIBLE);
                mView.findViewById(R.id.progressBar02).setVisibility(View.INVISIBLE);
                mView.findViewById(R.id.progressBar03).setVisibility(View.INVISIBLE);
                mView.findViewById(R.id.img_check01).setVisibility(View.VISIBLE);
                mView.findViewById(R.id.img_check02).setVisibility(View.VISIBLE);
                mView.findViewById(R.id.img_check03).setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // 常にページを再生成させる
        return POSITION_NONE;
    }

    /**
     * Backs the history ListView with the caller's list, treating its last row as the
     * new-connection entry. It also holds a load-more threshold index that the start page's tap
     * handlers query.
     */
    private static class CCHelpHistoryCustomListViewAdapter extends BaseAdapter {
        private Context mContext;
        private LayoutInflater mLayoutInflater;
        private ArrayList<CCConnectionHistory.HistoryInfo> mListViewData = null;

        /**
         * The threshold starts at index 30. A tap on row 30 counts as a load-more tap until
         * updateLoadMorePosition moves the threshold.
         */
        private int DEFAULT_LOAD_MORE_POSITION = 30;
        private int mLoadMorePosition = 0;

        public CCHelpHistoryCustomListViewAdapter(Context context, int resource, ArrayList<CCConnectionHistory.HistoryInfo> listViewData) {
            mContext = context;
            mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mListViewData = listViewData;
            mLoadMorePosition = DEFAULT_LOAD_MORE_POSITION;
        }

        @Override
        public int getCount() {
            mListViewData.size();
            // The row count includes the placeholder row.
            return mListViewData.size();
        }

        @Override
        public Object getItem(int position) {
            return mListViewData.get(position);
        }

        public void removeItem(int position) {
            mListViewData.remove(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled. Each branch below sets the visibility of all four text views, so
            // a reused row keeps nothing from its earlier role.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.help_select_history_listitem, parent, false);
            }
            if( position==mListViewData.size()-1 ) {
                setNewUserListViewItemLayout( convertView );
            }else {
                setHistoryListViewItemLayout( position, convertView );
            }
            return convertView;
        }

        private void setNewUserListViewItemLayout(View convertView) {
            TextView newConectionTextView = (TextView) convertView.findViewById(R.id.help_connect_list_new_user_textView);
            TextView modelNameTextView = (TextView) convertView.findViewById(R.id.help_connect_list_modelname_textView);
            TextView nicknameTextView = (TextView) convertView.findViewById(R.id.help_connect_list_nickname_textView);
            TextView connectionTypeTextView = (TextView) convertView.findViewById(R.id.help_connect_list_connect_type_textView);

            // A size of 1 means the placeholder is the only row, so there is no history and the
            // first-connection text is shown. Otherwise the next-connection text is shown.
            if( mListViewData.size()==1 ) {
                newConectionTextView.setText( mContext.getString(R.string.str_help_tutorial_first_connection_btn) );
            }else{
                newConectionTextView.setText( mContext.getString(R.string.str_help_tutorial_next_connection_btn) );
            }

            newConectionTextView.setVisibility(View.VISIBLE);
            modelNameTextView.setVisibility(View.INVISIBLE);
            connectionTypeTextView.setVisibility(View.INVISIBLE);
            nicknameTextView.setVisibility(View.INVISIBLE);
        }
        private void setLoadMoreListViewItemLayout(int position, View convertView)
        {
            // Blanks all four text views of a row while keeping their space.
            TextView newUserTextView = (TextView) convertView.findViewById(R.id.help_connect_list_new_user_textView);
            TextView modelNameTextView = (TextView) convertView.findViewById(R.id.help_connect_list_modelname_textView);
            TextView nicknameTextView = (TextView) convertView.findViewById(R.id.help_connect_list_nickname_textView);
            TextView connectionTypeTextView = (TextView) convertView.findViewById(R.id.help_connect_list_connect_type_textView);

            newUserTextView.setVisibility(View.INVISIBLE);
            modelNameTextView.setVisibility(View.INVISIBLE);
            nicknameTextView.setVisibility(View.INVISIBLE);
            connectionTypeTextView.setVisibility(View.INVISIBLE);
        }

        private void setHistoryListViewItemLayout(int position, View convertView) {
            TextView newUserTextView = (TextView) convertView.findViewById(R.id.help_connect_list_new_user_textView);
            TextView modelNameTextView = (TextView) convertView.findViewById(R.id.help_connect_list_modelname_textView);
            TextView nicknameTextView = (TextView) convertView.findViewById(R.id.help_connect_list_nickname_textView);
            TextView connectionTypeTextView = (TextView) convertView.findViewById(R.id.help_connect_list_connect_type_textView);

            // The new-connection label is gone here, while the other three fields are shown.
            newUserTextView.setVisibility(View.GONE);

            CCConnectionHistory.HistoryInfo historyInfo = mListViewData.get(position);

            modelNameTextView.setText(historyInfo.getCameraModelName());
            modelNameTextView.setVisibility(View.VISIBLE);

            String nickName = historyInfo.getCameraNickName();
            // A null or empty nickname leaves the field visible but empty. Otherwise it reads as
            // the localised nickname label, a colon and the name.
            if( nickName==null || nickName.equals("")) {
                nicknameTextView.setText("");
            }else{
                nicknameTextView.setText(mContext.getString(R.string.str_connect_nickname) + ": " + nickName);
            }
            nicknameTextView.setVisibility(View.VISIBLE);

            // NFC or WiFi
            String connectionType = "";
            // The label follows the entry's NFC flag: NFC if set, Wi-Fi otherwise.
            if( historyInfo.isDidNFCConnectFlag() ) {
                connectionType = mContext.getString( R.string.str_help_tutorial_nfc_connection);
            }else {
                connectionType = mContext.getString( R.string.str_help_tutorial_wifi_connection);
            }
            connectionTypeTextView.setVisibility(View.VISIBLE);
            connectionTypeTextView.setText(connectionType);

            // 日時書式を取得するのみで表示には使わない
            if (mListViewData.get(position).getSaveDate() != null) {
                // The returned formats are discarded, so the save date does not appear in the row.
                DateFormat.getDateFormat(mContext);
                DateFormat.getTimeFormat(mContext);
            }
        }

        public boolean isNeedLoadMoreHistory(int position) {
            // Exact match only: with the threshold at 30, only row 30 returns true.
            if (position == mLoadMorePosition) {
                return true;
            }
            return false;
        }

        public void updateLoadMorePosition() {
            // Moves the threshold to the current row count, one past the last index, so no
            // existing row matches until the list grows. With 41 rows the threshold becomes 41.
            mLoadMorePosition = mListViewData.size();
        }

    }

    public interface onPageBtnClickListener
    {
        /**
         * Receives which button was tapped; the argument is a button type even though it is named
         * pageName.
         */
        void OnPageBtnClick(CCHelpManager.ClickBtnType pageName);
    }
}
