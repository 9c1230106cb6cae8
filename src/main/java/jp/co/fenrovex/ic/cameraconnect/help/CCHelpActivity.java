/*
 * Runs the camera connection guide and the walk-through as a ViewPager of help pages read from CSV
 * assets. onCreate parses the route and page tables into the shared HelpSession. It then follows
 * each page's swipe link from a start page to fill the adapter. When a button, a typed model name
 * or a camera event picks another page, navigateTo trims the adapter list and appends a new chain.
 * CCMessageManager listeners show the confirmations and errors. Adapter callbacks live between
 * onResume and onPause, and camera event listening ends in onDestroy.
 */
package jp.co.fenrovex.ic.cameraconnect.help;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;


import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;

import com.fenrovex.eos.EOSBLECamera;
import com.fenrovex.eos.EOSEvent;
import com.fenrovex.eos.EOSEventBroadcaster;
import com.fenrovex.eos.EOSEventListener;

import cc.app.core.base.lib.analytics.HelpAnalytics;
import cc.app.core.base.lib.connection.CameraSelectDialog;
import cc.app.core.base.lib.help.CameraPickListener;
import cc.app.core.base.lib.help.CameraPicker;
import cc.app.core.base.lib.help.CloseClickListener;
import cc.app.core.base.lib.help.DelayedRefresh;
import cc.app.core.base.lib.help.HandoverListener;
import cc.app.core.base.lib.help.HelpPage;
import cc.app.core.base.lib.help.HelpPagerAdapter;
import cc.app.core.base.lib.help.HelpSession;
import cc.app.core.base.lib.help.NextClickListener;
import cc.app.core.base.lib.help.PageNameInputListener;
import cc.app.core.base.lib.help.PageViewHolder;
import cc.app.core.base.lib.help.PreviousClickListener;
import cc.app.core.base.lib.help.SkipClickListener;
import jp.co.fenrovex.ic.cameraconnect.app.CCAppUtil;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;
import jp.co.fenrovex.ic.cameraconnect.common.CCDialog;
import jp.co.fenrovex.ic.cameraconnect.common.CCError;
import jp.co.fenrovex.ic.cameraconnect.common.CCNotify;
import jp.co.fenrovex.ic.cameraconnect.common.CCViewPagerIndicator;
import jp.co.fenrovex.ic.cameraconnect.connection.CCBleManager;
import jp.co.fenrovex.ic.cameraconnect.connection.CCConnectionHistory;
import jp.co.fenrovex.ic.cameraconnect.connection.CCConnectionManager;
import jp.co.fenrovex.ic.cameraconnect.connection.CCWifiHandOverData;
import jp.co.fenrovex.ic.cameraconnect.external.CCExternalAppManager;
import jp.co.fenrovex.ic.cameraconnect.connection.CCWifiHandOverView;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessageId;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessageManager;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessageParameter;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessagePriority;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.co.fenrovex.android.imagelink.ImageLinkService;
import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.app.CCApp;
import app.scene.AppVisibility;

import org.json.JSONObject;

public class CCHelpActivity extends Activity implements EOSEventListener, HelpPagerAdapter.PagerCallback {

    /**
     * Camera reported by camera event ordinal 5. Event ordinal 8 compares against it by reference
     * to decide whether a pairing finished for the camera this guide saw, and clears it when
     * skipNextBleEvent swallows that completion.
     */
    public EOSBLECamera connectedCamera;
    public CCWifiHandOverView handoverDialog;
    public CameraSelectDialog cameraSelectDialog;
    public ViewPager viewPager = null; // メインのViewPager
    public HelpPagerAdapter pagerAdapter = null;
    public HelpSession helpSession = null;
    public ArrayList<HelpPage> pages = null;
    public CCNotify notifier = null;
    /**
     * Shared connection manager singleton, held once so that handover status, Wi-Fi enabling and
     * SSID-removal errors all go through the same instance.
     */
    public CCConnectionManager connectionState = CCConnectionManager.getInstance();
    /**
     * Set by onConfigurationChanged when the orientation differs. onCreate only consults it on
     * tablets, where it forces the TUTORIAL_ON_THE_WAY action and is reset.
     */
    public boolean configChanged = false;
    /**
     * Baseline for Configuration.diff(). It is refreshed in onResume and after every configuration
     * change, so only the change since the last seen state is reported.
     */
    public Configuration lastConfiguration = new Configuration();
    /**
     * When set, the next pairing completion for connectedCamera in event ordinal 8 is consumed
     * without navigating, and the flag is cleared.
     */
    public boolean skipNextBleEvent = false;
    public CCWifiHandOverData cameraLink = null;
    /**
     * Checked before the close confirmation and the handover camera chooser open. The cancel paths
     * of the Wi-Fi dialogs set it back to false.
     */
    public boolean dialogShowing = false;
    /**
     * Camera whose pairing completed during this guide. When it is non-null, finish() returns
     * RESULT_OK with its Bluetooth address, replacing any result finishHelp set.
     */
    public EOSBLECamera connectedBleCamera = null;

    //============================================================================================

    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Mode ordinal 1 is the mode that loads the walk-through CSV. Only there does every
            // scroll callback refresh the dot indicator and the GIF playback for the reported
            // position, rather than waiting for the scroll to settle.
            if (HelpSession.getInstance().helpMode.ordinal() == 1) {
                updatePageIndicator(CCHelpActivity.this, position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            ViewPager pager = CCHelpActivity.this.viewPager;
            // State 0 is ViewPager.SCROLL_STATE_IDLE. Dragging and settling states are ignored, so
            // selection work runs once, after the pager has come to rest.
            if (state != 0) {
                return;
            }
            int currentIndex = pager.getCurrentItem();
            int modeOrdinal = HelpSession.getInstance().helpMode.ordinal();
            // Modes 2 and 3 (the ones that load the tutorial CSV) run the full selection handling
            // here, because the pager's own onPageSelected callback below is empty. In
            // walk-through mode only the index is recorded.
            if (modeOrdinal == 2 || modeOrdinal == 3) {
                CCHelpActivity.this.onPageSelected(currentIndex);
            }
            // currentIndexを設定
            CCHelpActivity.this.helpSession.currentIndex = currentIndex;
        }

        @Override
        public void onPageSelected(int position) {
        }
    }; // pageChangeListener

    //============================================================================================
    // HelpPagerAdapter.ButtonCallback
    //============================================================================================

    public HelpPagerAdapter.ButtonCallback adapterCallback = new HelpPagerAdapter.ButtonCallback() {

        // Routes a button press by the ordinal of the current page's PageName and the ordinal of
        // the pressed ButtonChoice. Pages that match no case fall to the default, which follows
        // buttonNextPages at the choice index. Nothing happens while a CCMessageManager dialog is
        // showing, so a press can't navigate beneath a modal. Most paths pass currentItem + 1 as
        // the index: the pages after the current one are replaced by the chosen chain, and the
        // trail behind it stays.
        @Override
        public void onButtonPressed(HelpSession.ButtonChoice clicked) {
            CCBleManager.BleCameraListType handoverKind = CCBleManager.BleCameraListType.HANDOVER_CAMERA_LIST;
            // モーダルダイアログの表示中は何もしない
            if (CCMessageManager.getInstance().isShowing()) {
                return;
            }
            // The adapter is read from the view tree rather than from the pagerAdapter field.
            // onCreate sets pagerAdapter on this pager, so both refer to the same page list.
            ViewPager viewPager = (ViewPager) CCHelpActivity.this.findViewById(R.id.help_viewpager);
            int currentItem = viewPager.getCurrentItem();
            HelpPagerAdapter adapter = (HelpPagerAdapter) viewPager.getAdapter();
            ArrayList<HelpPage> targetPages = adapter.pages;
            int pageOrdinal = targetPages.get(currentItem).pageName.ordinal();
            int choice = clicked.ordinal();

            // Page ordinal 0 handles the history-list buttons. Choice 6 continues with the
            // selected history entry, 7 asks to delete it and 8 opens the handover camera chooser.
            // Any other choice on this page does nothing.
            if (pageOrdinal == 0) {
                if (choice == 6) {
                    // 接続済みカメラに履歴のカメラがあれば完了ページへ
                    boolean found = false;
                    // If a camera matching the history entry is already among the connected BLE
                    // cameras, the guide jumps straight to the history pairing-complete page.
                    // goToPage passes index 0, so the whole page list is replaced.
                    Iterator<EOSBLECamera> iterator = CCConnectionManager.getInstance().getBleCameraList(CCBleManager.BleCameraListType.CONNECTED_CAMERA_LIST).iterator();
                    while (iterator.hasNext()) {
                        if (isSameCamera(iterator.next())) {
                            found = true;
                            break;
                        }
                    }
                    if (found) {
                        goToPage(CCHelpActivity.this, false, CCHelpPageInfo.PageName.Page_History_BLE_Pairing_Complete);
                        return;
                    }
                    // Default target. It stays in place when the selected row is the last one in
                    // historyList, leading to the model-name input instead of a stored route.
                    CCHelpPageInfo.PageName targetName = CCHelpPageInfo.PageName.Page_Input_Model_Name;
                    if (adapter.selectedHistoryIndex != adapter.historyList.size() - 1) {
                        CCConnectionHistory.HistoryInfo historyEntry = adapter.session.historyEntry;
                        int modelId = historyEntry.getCameraModelID();
                        EOSCamera.EOSCameraType cameraType = historyEntry.getCameraType();
                        // The key is the product id of the entry's model, for its camera type, in
                        // lowercase hex without a prefix; for example, 3235 gives "ca3".
                        String modelKey = String.format("%x",
                                Integer.valueOf(EOSCore.getInstance().getProductId(modelId, cameraType)));
                        HelpSession.getInstance().selectedKey = modelKey;
                        HelpAnalytics.instance.onSelectCamera(modelKey);
                        CCConnectionHistory.HistoryInfo entry = adapter.session.historyEntry;
                        // The route depends on how the history entry last connected. NFC takes
                        // routePages[5] (the history_NFC column), BLE asks HelpSession for the
                        // history BLE page, and anything else takes routePages[4] (the
                        // history_Wi-Fi column). A model key absent from routelist.csv leaves
                        // routePage null.
                        if (entry.isDidNFCConnectFlag()) {
                            CCHelpPageInfo.PageName routePage = null;
                            HelpSession.RouteEntry route = HelpSession.getInstance().routeMap.get(modelKey);
                            if (route != null) {
                                CCHelpPageInfo.PageName[] routePages = route.pageNames;
                                if (routePages != null) {
                                    routePage = routePages[5];
                                }
                            }
                            HelpSession.getInstance().setSelection(HelpSession.HelpSelection.SELECT_HISTORY_NFC);
                            targetName = routePage;
                        } else if (entry.isDidBleConnectFlag()) {
                            targetName = HelpSession.getInstance().getHistoryBlePage(modelKey);
                            HelpSession.getInstance().setSelection(HelpSession.HelpSelection.SELECT_HISTORY_BLE);
                            // With a camera already connected, the history BLE page itself is
                            // skipped. The target becomes the swipeNextPage of that page as found
                            // in the activity's full page list.
                            if (CCConnectionManager.checkCameraConnection()) {
                                HelpPagerAdapter.PagerCallback callback = adapter.pagerCallback;
                                if (callback != null) {
                                    CCHelpActivity activity = (CCHelpActivity) callback;
                                    ArrayList<HelpPage> allPages = activity.pages;
                                    HelpPage page = allPages != null ? activity.findPage(targetName, allPages) : null;
                                    targetName = page.swipeNextPage;
                                }
                            }
                        } else {
                            CCHelpPageInfo.PageName routePage = null;
                            HelpSession.RouteEntry route = HelpSession.getInstance().routeMap.get(modelKey);
                            if (route != null) {
                                CCHelpPageInfo.PageName[] routePages = route.pageNames;
                                if (routePages != null) {
                                    routePage = routePages[4];
                                }
                            }
                            HelpSession.getInstance().setSelection(HelpSession.HelpSelection.SELECT_HISTORY_WIFI);
                            targetName = routePage;
                        }
                    }
                    goToPageAt(CCHelpActivity.this, false, targetName, currentItem + 1);
                    return;
                }
                if (choice == 7) {
                    showDeleteHistoryDialog(CCHelpActivity.this, adapter.session.historyEntry);
                } else if (choice == 8 && !CCMessageManager.getInstance().isShowing() && !dialogShowing) {
                    ArrayList<EOSBLECamera> cameraList = CCConnectionManager.getInstance().getBleCameraList(handoverKind);
                    if (cameraList != null && cameraList.size() > 0) {
                        ArrayList<EOSBLECamera> handoverList = CCConnectionManager.getInstance().getBleCameraList(handoverKind);
                        if (handoverList != null && handoverList.size() > 0) {
                            CameraPicker picker = new CameraPicker(CCHelpActivity.this);
                            ArrayList<EOSBLECamera> candidates = CCConnectionManager.getInstance().getBleCameraList(handoverKind);
                            boolean shown = true;
                            if (candidates.size() > 1) { // 複数選択肢があれば選ばせる
                                if (cameraSelectDialog == null) {
                                    cameraSelectDialog = new CameraSelectDialog();
                                }
                                shown = cameraSelectDialog.showChooser(
                                        CCHelpActivity.this,
                                        handoverKind,
                                        new CameraPickListener(CCHelpActivity.this, picker));
                            } else if (candidates.size() == 1) {
                                picker.pick(candidates.get(0));
                            } else {
                                picker.pick(null);
                            }
                            if (!shown) {
                                showMessageDialog(0, R.string.str_connect_fail_connect_wifi_camera_state);
                            }
                        }
                    } else {
                        showMessageDialog(0, R.string.str_connect_fail_connect_wifi_camera_state);
                    }
                }
                return;
            }

            // Remaining pages are matched by PageName ordinal, with groups of ordinals sharing one
            // behaviour. Inserting a constant early in PageName shifts every ordinal after it,
            // which moves pages into different branches here and in onPageSelected.
            switch (pageOrdinal) {
                case 3:
                    // Choice 0 goes back one position to Page_Input_Model_Name, trimming the
                    // current page. Choice 1 opens the store listing.
                    if (choice == 0) {
                        goToPageAt(CCHelpActivity.this, false, CCHelpPageInfo.PageName.Page_Input_Model_Name, currentItem - 1);
                    } else if (choice == 1) {
                        openStorePage(CCHelpActivity.this);
                    }
                    return;
                case 4: {
                    // 選択したBtnの種別で処理を変える
                    String targetKey = HelpSession.getInstance().selectedKey;
                    CCHelpPageInfo.PageName targetName = null;
                    if (choice == 0) {
                        targetName = HelpSession.getInstance().getBlePage(targetKey);
                        HelpSession.getInstance().setSelection(HelpSession.HelpSelection.SELECT_BLE);
                    } else if (choice == 1) {
                        targetName = HelpSession.getInstance().getWifiPage(targetKey);
                        HelpSession.getInstance().setSelection(HelpSession.HelpSelection.SELECT_WIFI);
                    } else if (choice == 2) {
                        targetName = HelpSession.getInstance().getNfcPage(targetKey);
                        HelpSession.getInstance().setSelection(HelpSession.HelpSelection.SELECT_NFC);
                    }
                    if (targetName != null) {
                        goToPageAt(CCHelpActivity.this, false, targetName, currentItem + 1);
                    }
                    return;
                }
                case 6:
                case 12:
                case 19:
                case 24:
                case 30:
                case 40:
                case 49:
                case 55:
                case 73:
                case 191:
                    // Pages in this group only handle choice 0, opening the phone's Bluetooth
                    // settings; other buttons on them do nothing.
                    if (choice == 0) {
                        // スマートフォンのBluetooth設定画面を開く
                        openBluetoothSettings(CCHelpActivity.this);
                    }
                    return;
                case 36:
                case 62:
                case 64:
                case 72:
                case 80:
                case 87:
                case 182:
                    // Choice 2 restarts at Page_Start. Index 0 clears every page before the new
                    // chain is appended.
                    if (choice == 2) {
                        goToPageAt(CCHelpActivity.this, false, CCHelpPageInfo.PageName.Page_Start, 0);
                    }
                    return;
                case 103:
                case 114:
                case 120:
                case 196:
                case 229:
                    if (choice == 0) {
                        openNfcSettings(CCHelpActivity.this);
                    } else if (choice == 2) {
                        int nextItem = CCHelpActivity.this.pagerAdapter.indexOf(CCHelpPageInfo.PageName.Page_Select_Connect_Type);
                        navigateTo(false, CCHelpPageInfo.PageName.Page_Select_Connect_Type, nextItem);
                    }
                    return;
                case 125:
                case 126:
                case 155:
                case 203:
                case 223:
                    // Every button on these pages opens Wi-Fi settings, whatever its choice.
                    openWifiSettings(CCHelpActivity.this);
                    return;
                case 157:
                case 210:
                case 239:
                    if (choice == 0) {
                        openNfcSettings(CCHelpActivity.this);
                    } else if (choice == 1) {
                        goToPageAt(CCHelpActivity.this, false, CCHelpPageInfo.PageName.Page_Start, 0);
                    }
                    return;
                case 162:
                case 174:
                case 183:
                case 189:
                case 215:
                    if (choice == 1) {
                        openWifiSettings(CCHelpActivity.this);
                    } else if (choice == 2) {
                        goToPageAt(CCHelpActivity.this, false, CCHelpPageInfo.PageName.Page_Start, 0);
                    }
                    return;
                case 166:
                case 234:
                    if (choice == 1) {
                        openWifiSettings(CCHelpActivity.this);
                    } else if (choice == 2 || choice == 3) {
                        // Choices 2 and 3 use buttonNextPages at the choice's ordinal. The
                        // @-separated nextPageForBtn cell in the CSV therefore needs an entry at
                        // that position.
                        CCHelpPageInfo.PageName targetName = targetPages.get(currentItem).buttonNextPages.get(choice);
                        goToPageAt(CCHelpActivity.this, false, targetName, currentItem + 1);
                    }
                    return;
                // Ordinal 248 closes the guide on any button, and 240 to 243 only on choice 1.
                // requestFinish passes btnPress false, so result code 1001 is not set from here.
                case 248:
                    requestFinish(CCHelpActivity.this, false);
                    return;
                case 240:
                case 241:
                case 242:
                case 243:
                    if (choice == 1) {
                        requestFinish(CCHelpActivity.this, false);
                    }
                    return;
                default: {
                    // ボタンに紐づくページへ移動
                    CCHelpPageInfo.PageName targetName = targetPages.get(currentItem).buttonNextPages.get(choice);
                    goToPageAt(CCHelpActivity.this, false, targetName, currentItem + 1);
                    return;
                }
            }
        }
    }; // adapterCallback

    /**
     * Receives the model name typed on the input page together with the key it resolved to. A
     * found key is parked in pendingName and pendingKey until the confirmation dialog answers. A
     * null key stores the text in errorName, clears the text box and opens the error page right
     * after the current index.
     */
    public PageNameInputListener pageNameInputListener = new PageNameInputListener() {
        @Override
        public void onSubmit(String pageName, String modelKey) {
            if (modelKey != null) {
                HelpSession.getInstance().pendingName = pageName;
                HelpSession.getInstance().pendingKey = modelKey;
                // "ご購入のカメラ(***-***-***)と接続してもよろしいですか" ダイアログを表示
                showConfirmConnectDialog(CCHelpActivity.this, pageName);
            } else {
                // エラー表示画面へ
                HelpSession.getInstance().errorName = pageName;
                PageViewHolder holder = CCHelpActivity.this.pagerAdapter.holder;
                if (holder != null) {
                    AutoCompleteTextView nameInput = holder.nameInput;
                    if (nameInput != null) {
                        nameInput.setText(null);
                    }
                }
                CCHelpActivity.this.navigateTo(false, CCHelpPageInfo.PageName.Page_Error_Input_Name,
                        HelpSession.getInstance().currentIndex + 1);
            }
        }
    };

    /**
     * Arguments of a navigateTo call deferred after trimming. The posted runnable reads these
     * fields when it runs, so a second navigateTo before then replaces them and only the newest
     * target is shown.
     */
    public boolean pendingNotify = false;
    public CCHelpPageInfo.PageName pendingPage = CCHelpPageInfo.PageName.Page_Unknown;
    public int pendingIndex = 0;

    //============================================================================================
    // Dialog Listener
    //============================================================================================

    public CCMessageManager.CCIRequestListener deleteHistoryDialog = new CCMessageManager.CCAbstractListener() {
        // Yes/No confirmation built with the activity as context. showDeleteHistoryDialog queues
        // it under MSG_ID_HELP_DELETE_HISTORY.
        @Override
        public Object getTargetInstance(CCMessageParameter dialog) {
            CCDialog confirmDialog = new CCDialog(null);
            String message = CCHelpActivity.this.getResources().getString(R.string.str_help_tutorial_delete_history);
            confirmDialog.create(
                    CCHelpActivity.this,
                    null,
                    null,
                    message,
                    R.string.str_common_yes,
                    R.string.str_common_no,
                    false,
                    true);
            return confirmDialog;
        }

        @Override
        public boolean onDismiss(CCMessageParameter dialog) {
            // On the result with ordinal 1, it rebuilds a JSON entry from the stored HistoryInfo
            // and loads the saved history. It merges the two only when shouldMerge agrees, commits
            // the text under CAMERA_CONNECTION_HISTORY and removes the row at selectedHistoryIndex
            // from the list. The history entry is taken from MESSAGE_HELP_HISTORY in the parameter
            // map, and is null when the map is missing.
            CCDialog.DialogResult result = dialog.getResult();
            Map<CCMessageParameter.id, Object> extras = dialog.getParameterMap();
            CCConnectionHistory.HistoryInfo historyEntry;
            if (extras != null) {
                historyEntry = (CCConnectionHistory.HistoryInfo) extras.get(CCMessageParameter.id.MESSAGE_HELP_HISTORY);
            } else {
                historyEntry = null;
            }
            if (result.ordinal() == 1) {
                CCConnectionHistory json = CCConnectionHistory.getInstance();
                JSONObject newEntry = json.createEntry(
                        historyEntry.getCameraModelName(),
                        historyEntry.getCameraNickName(),
                        historyEntry.getCameraWiFiMacAddress(),
                        historyEntry.getCameraType(),
                        historyEntry.isDidNFCConnectFlag(),
                        historyEntry.isDidBleConnectFlag(),
                        (String) DateFormat.format("yyyyMMddkkmmss", historyEntry.getSaveDate()),
                        historyEntry.getConnectionCount(),
                        historyEntry.getCameraModelID(),
                        historyEntry.getWiFiSSID());
                JSONObject jsonObject = json.load();
                JSONObject merged = json.shouldMerge(jsonObject, newEntry) ? json.merge(jsonObject, newEntry) : jsonObject;
                AppPreferences preferences = AppPreferences.instance;
                String historyText = merged.toString();
                SharedPreferences.Editor editor = preferences.editor;
                // Without a preferences editor nothing is stored, yet the row below is still
                // removed from the visible list.
                if (editor != null) {
                    editor.putString("CAMERA_CONNECTION_HISTORY", historyText);
                    preferences.editor.commit();
                }
                HelpPagerAdapter adapter = (HelpPagerAdapter) ((ViewPager) CCHelpActivity.this
                        .findViewById(R.id.help_viewpager)).getAdapter();
                HelpPagerAdapter.HistoryListAdapter historyAdapter = adapter.historyAdapter;
                int selectedIndex = adapter.selectedHistoryIndex;
                historyAdapter.items.remove(selectedIndex);
                adapter.historyAdapter.notifyDataSetChanged();
            }
            return true;
        }
    };
    public CCMessageManager.CCIRequestListener closeConnectionDialog = new CCMessageManager.CCAbstractListener() {
        // Yes/No prompt before leaving the guide. A result with ordinal 1 finishes through
        // requestFinish without the button flag.
        @Override
        public Object getTargetInstance(CCMessageParameter dialog) {
            CCDialog confirmDialog = new CCDialog(null);
            String message = CCHelpActivity.this.getResources()
                    .getString(R.string.str_help_tutorial_close_connection_guide);
            confirmDialog.create(CCHelpActivity.this,
                    null,
                    null,
                    message,
                    R.string.str_common_yes,
                    R.string.str_common_no,
                    false,
                    true);
            return confirmDialog;
        }

        @Override
        public boolean onDismiss(CCMessageParameter dialog) {
            if (dialog.getResult().ordinal() == 1) {
                requestFinish(CCHelpActivity.this, false);
            }
            return true;
        }
    };
    public CCMessageManager.CCIRequestListener wifiHandoverDialog = new CCMessageManager.CCAbstractListener() {
        // Handover progress dialog: the CCWifiHandOverView is the content and Cancel is the only
        // labelled button. showWifiHandoverDialog queues it at high priority.
        @Override
        public Object getTargetInstance(CCMessageParameter dialog) {
            CCHelpActivity activity = CCHelpActivity.this;
            if (activity.handoverDialog == null) {
                // One CCWifiHandOverView is created and reused as the content view of the
                // confirmation.
                activity.handoverDialog = new CCWifiHandOverView(CCHelpActivity.this);
            }
            CCDialog confirmDialog = new CCDialog(null);
            confirmDialog.create(CCHelpActivity.this,
                    CCHelpActivity.this.handoverDialog,
                    null,
                    null,
                    0,
                    R.string.str_common_cancel,
                    true,
                    true);
            return confirmDialog;
        }

        @Override
        public boolean onDismiss(CCMessageParameter dialog) {
            // Any result other than OK aborts the handover. The manager cancels it, the pending
            // Wi-Fi flag in preferences is cleared, and the view is dropped so the next dialog
            // builds a new one. The stop message is then shown. Unlike the Yes/No dialogs, this
            // listener returns false.
            if (dialog.getResult() != CCDialog.DialogResult.OK) {
                CCHelpActivity.this.connectionState.cancelHandOver();
                AppPreferences.instance.setWifiPending(false);
                CCHelpActivity activity = CCHelpActivity.this;
                activity.handoverDialog = null;
                activity.dialogShowing = false;
                activity.showCustomMessage(R.string.str_connect_stop_camera_wifi);
            }
            return false;
        }
    };
    public CCMessageManager.CCIRequestListener removeSsidDialog = new CCMessageManager.CCAbstractListener() {
        // OK-only dialog showing the SSID that the connection manager reports as not removed. The
        // layout is inflated afresh on each show.
        @Override
        public Object getTargetInstance(CCMessageParameter dialog) {
            View dialogContent = LayoutInflater.from(CCHelpActivity.this)
                    .inflate(R.layout.connection_handover_err_remove_ssid_dialog, null);
            String ssid = CCHelpActivity.this.connectionState.getRemoveErrSsid();
            TextView ssidTextView = (TextView) dialogContent
                    .findViewById(R.id.connection_handover_err_remove_ssid_dialog_sub_msg);
            ssidTextView.setText(ssid);
            CCDialog confirmDialog = new CCDialog(null);
            confirmDialog.create(CCHelpActivity.this,
                    dialogContent,
                    null,
                    null,
                    R.string.str_common_ok,
                    0,
                    true,
                    false);
            return confirmDialog;
        }
    };
    public CCMessageManager.CCIRequestListener wifiSettingDialog = new CCMessageManager.CCAbstractListener() {
        // Asks to turn Wi-Fi on. OK enables it through the connection manager. CANCEL clears
        // dialogShowing and, if a handover view exists, also asks the manager to dismiss the
        // handover dialog, so the two close together.
        @Override
        public Object getTargetInstance(CCMessageParameter dialog) {
            CCDialog confirmDialog = new CCDialog(null);
            String message = CCHelpActivity.this.getResources().getString(R.string.str_connect_wifi_setting_on);
            confirmDialog.create(CCHelpActivity.this,
                    null,
                    null,
                    message,
                    R.string.str_common_ok,
                    R.string.str_common_cancel,
                    true,
                    true);
            return confirmDialog;
        }

        @Override
        public boolean onDismiss(CCMessageParameter dialog) {
            CCDialog.DialogResult result = dialog.getResult();
            if (result.equals(CCDialog.DialogResult.OK)) {
                // WiFi有効化
                CCHelpActivity.this.connectionState.enableWifi();
            } else if (result.equals(CCDialog.DialogResult.CANCEL)) {
                CCHelpActivity activity = CCHelpActivity.this;
                activity.dialogShowing = false;
                CCWifiHandOverView handoverDialog = activity.handoverDialog;
                if (handoverDialog != null) {
                    CCMessageManager.getInstance().requestDismiss(CCMessageId.MSG_ID_HELP_WIFI_HANDOVER);
                }
            }
            return false;
        }
    };
    public CCMessageManager.CCIRequestListener confirmConnectDialog = new CCMessageManager.CCAbstractListener() {
        // Supplies no dialog of its own, since getTargetInstance returns null. The text and Yes/No
        // buttons come from addDialogAttribute in showConfirmConnectDialog; this listener only
        // handles the answer.
        @Override
        public Object getTargetInstance(CCMessageParameter dialog) {
            return null;
        }

        @Override
        public boolean onDismiss(CCMessageParameter dialog) {
            // On the result with ordinal 1, the key parked by pageNameInputListener becomes
            // selectedKey and is reported. The next page goes in at index + 1, keeping the current
            // page in the trail. The selection is only marked here when the Wi-Fi page is chosen
            // directly.
            if (dialog.getResult().ordinal() == 1) {
                int index = getCurrentPageIndex(CCHelpActivity.this);
                String targetKey = HelpSession.getInstance().pendingKey;
                String modelName = HelpSession.getInstance().pendingName;
                HelpSession.getInstance().selectedKey = targetKey;
                HelpAnalytics.instance.onSelectCamera(targetKey);
                // Bluetooth・NFCのページが無い場合はWi-Fiのページに飛ばす
                if (HelpSession.getInstance().getBlePage(targetKey) == null
                        && HelpSession.getInstance().getNfcPage(targetKey) == null) {
                    CCHelpActivity.this.navigateTo(false, HelpSession.getInstance().getWifiPage(targetKey), index + 1);
                    HelpSession.getInstance().setSelection(HelpSession.HelpSelection.SELECT_WIFI);
                } else {
                    CCHelpActivity.this.navigateTo(false, CCHelpPageInfo.PageName.Page_Select_Connect_Type, index + 1);
                }
            }
            return true;
        }
    };
    public CCMessageManager.CCIRequestListener operateCameraDialog = new CCMessageManager.CCAbstractListener() {
        // Builds its view from the context carried in the parameter and shows the detail text in
        // the top line. It hides the title, bottom text and phone-name parts of the shared operate
        // layout. OK is the positive button and 0 is passed for the negative.
        @Override
        public Object getTargetInstance(CCMessageParameter dialog) {
            LayoutInflater layoutInflater = LayoutInflater.from(dialog.getContext());
            View dialogContent = layoutInflater.inflate(R.layout.connection_camera_operate_view, null);

            TextView titleContentTextView = (TextView) dialogContent.findViewById(R.id.title_text);
            titleContentTextView.setVisibility(View.GONE);
            TextView topMsgContentTextView = (TextView) dialogContent.findViewById(R.id.top_message_text);
            topMsgContentTextView.setText(dialog.getDialogDetail());
            TextView bottomMessageContentTextView = (TextView) dialogContent.findViewById(R.id.bottom_message_text);
            bottomMessageContentTextView.setVisibility(View.GONE);
            TextView phoneNameLabelTextView = (TextView) dialogContent.findViewById(R.id.phone_name_label);
            phoneNameLabelTextView.setVisibility(View.GONE);
            TextView phoneNameTextTextView = (TextView) dialogContent.findViewById(R.id.phone_name_text);
            phoneNameTextTextView.setVisibility(View.GONE);
            CCDialog confirmDialog = new CCDialog(null);
            confirmDialog.create(dialog.getContext(),
                    dialogContent,
                    null,
                    null,
                    R.string.str_common_ok,
                    0,
                    true,
                    false);
            return confirmDialog;
        }
    };

    /**
     * Delay in milliseconds before launchSettingsAction posts its local notification; 3000 means
     * three seconds after the settings call.
     */
    public int delayMillis = 3000;
    /**
     * Settings action that the delayed runnable reads when it fires, not when it was posted.
     */
    public String pendingAction = "";

    /**
     * Listener for plain messages: it has no custom view, accepts every dismissal, and on show
     * asks the manager to set the button state for the parameter.
     */
    public CCMessageManager.CCIRequestListener plainMessageDialog = new CCMessageManager.CCIRequestListener() {
        @Override
        public Object getTargetInstance(CCMessageParameter dialog) {
            return null;
        }

        @Override
        public boolean onDismiss(CCMessageParameter dialog) {
            return true;
        }

        @Override
        public boolean willDismiss(CCMessageParameter dialog) {
            return true;
        }

        @Override
        public void onShow(CCMessageParameter dialog) {
            CCMessageManager.getInstance().setEnableBtnState(dialog);
        }

        public void onDismissed(CCMessageParameter dialog) {
        }
    };
    public CCMessageManager.CCIRequestListener externalErrorDialog = new CCMessageManager.CCAbstractListener() {
        // Builds the dialog from the title, detail and button ids carried by the parameter, so
        // onResume's addDialogAttribute call decides its content.
        @Override
        public Object getTargetInstance(CCMessageParameter dialog) {
            CCDialog confirmDialog = new CCDialog(null);
            confirmDialog.create(
                    CCHelpActivity.this,
                    null,
                    dialog.getDialogTitle(),
                    dialog.getDialogDetail(),
                    dialog.getDialogPositiveResId(),
                    dialog.getDialogNegativeResId(),
                    true,
                    false);
            return confirmDialog;
        }
    };

    //============================================================================================
    // walkthroughページの更新
    //============================================================================================

    public static void updatePageIndicator(CCHelpActivity activity, int position) {
        // Walk-through refresh for one position. It moves the dot indicator, hides the skip button
        // on Page_WalkThrough_Finish, and starts the GIF on the page at position. It stops the
        // GIFs at position - 1 and position + 1, the neighbours a ViewPager keeps built. At
        // position 0 a page with progress GONE hides the indicator again.
        ArrayList<HelpPage> dataset = ((HelpPagerAdapter) ((ViewPager) activity.findViewById(R.id.help_viewpager))
                .getAdapter()).pages;

        if (dataset == null) {
            return;
        }

        ((TextView) activity.findViewById(R.id.help_pageName_textView)).setVisibility(View.GONE);
        ((CCViewPagerIndicator) activity.findViewById(R.id.help_progress_page_control)).setCurrentPosition(position);
        ((CCViewPagerIndicator) activity.findViewById(R.id.help_progress_page_control)).setVisibility(View.VISIBLE);

        // 最終画面ではスキップボタンを非表示とする
        if (dataset.get(position).pageName == CCHelpPageInfo.PageName.Page_WalkThrough_Finish) {
            ((Button) activity.findViewById(R.id.help_walk_skip_btn)).setVisibility(View.GONE);
        } else {
            ((Button) activity.findViewById(R.id.help_walk_skip_btn)).setVisibility(View.VISIBLE);
        }

        // Gif Animation
        CCGifMovieView movie = activity.getGifViewAt(position);
        // A page not yet built gives null and is skipped. Otherwise the flags are reset before
        // invalidate() so the view redraws as animating from a zeroed start time.
        if (movie != null) {
            // アニメ開始
            movie.animating = true;
            movie.animationEnded = false;
            movie.startTime = 0L;
            movie.invalidate();
        }
        CCGifMovieView previousMovie = activity.getGifViewAt(position - 1);
        if (previousMovie != null) {
            previousMovie.animating = false;
            previousMovie.invalidate();
        }
        CCGifMovieView nextMovie = activity.getGifViewAt(position + 1);
        if (nextMovie != null) {
            nextMovie.animating = false;
            nextMovie.invalidate();
        }

        if (dataset.get(position).progress == CCHelpPageInfo.PageProgress.GONE && position == 0) {
            ((CCViewPagerIndicator) activity.findViewById(R.id.help_progress_page_control)).setVisibility(View.GONE);
        }
    }

    public static void openBluetoothSettings(CCHelpActivity activity) {
        // Opens the OS Bluetooth settings, then schedules the matching local notification through
        // launchSettingsAction.
        CCAppUtil.getInstance().callOSSetting(
                CCAppUtil.OsSettingType.OS_SETTING_BLUETOOTH,
                activity.getApplicationContext());
        activity.launchSettingsAction("INTENT_ACTION_BLUETOOTH_SETTING");
    }

    public static void showDeleteHistoryDialog(CCHelpActivity activity, CCConnectionHistory.HistoryInfo historyEntry) {
        CCMessageId msgId = CCMessageId.MSG_ID_HELP_DELETE_HISTORY;
        // When registerAgent accepts the listener for this id, the parameter is built and queued;
        // otherwise nothing is shown. The history entry travels inside a nested option parameter
        // stored under MESSAGE_DIALOG_CLOSE_OPTION.
        if (CCMessageManager.getInstance().registerAgent(msgId, CCMessagePriority.PRIORITY_MID, activity.deleteHistoryDialog)) {
            CCMessageParameter dialogOption = new CCMessageParameter();
            Map<CCMessageParameter.id, Object> optionExtras = dialogOption.getParameterMap();
            if (optionExtras != null) {
                optionExtras.put(CCMessageParameter.id.MESSAGE_HELP_HISTORY, historyEntry);
            }

            CCMessageParameter dialog = new CCMessageParameter(msgId);
            Map<CCMessageParameter.id, Object> extras = dialog.getParameterMap();
            if (extras != null) {
                extras.put(CCMessageParameter.id.MESSAGE_DIALOG_CLOSE_OPTION, dialogOption);
            }
            CCMessageManager.getInstance().requestShow(dialog, false, false, false);
        }
    } // showDeleteHistoryDialog()

    public static void openStorePage(CCHelpActivity activity) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse("market://details?id=jp.co.fenrovex.ic.cameraconnect"));
        activity.startActivity(intent);
    }

    public static void requestFinish(CCHelpActivity activity, boolean btnPress) {
        // Static entry for the listener classes; btnPress decides whether finishHelp sets result
        // code 1001.
        activity.finishHelp(btnPress);
    }

    public static void showConfirmConnectDialog(CCHelpActivity activity, String pageName) {
        // ご購入のカメラ(***-***-***)と接続してもよろしいですか
        CCMessageId msgId = CCMessageId.MSG_ID_HELP_MESSAGE_DIALOG;
        // The confirmation text is the fixed question, a blank line and the typed name. The
        // activity is passed as MESSAGE_CONTEXT.
        if (CCMessageManager.getInstance().registerAgent(msgId, CCMessagePriority.PRIORITY_MID, activity.confirmConnectDialog)) {
            CCMessageParameter dialog = new CCMessageParameter(msgId);
            Map<CCMessageParameter.id, Object> extras = dialog.getParameterMap();
            if (extras != null) {
                extras.put(CCMessageParameter.id.MESSAGE_CONTEXT, activity);
            }
            dialog.addDialogAttribute(null,
                    activity.getString(R.string.str_help_tutorial_confirm_connect_camera) + "\n\n" + pageName,
                    R.string.str_common_yes, R.string.str_common_no, true, true);
            CCMessageManager.getInstance().requestShow(dialog, false, false, false);
        }
    }

    public static void showWifiHandoverDialog(CCHelpActivity activity) {
        CCMessageId msgId = CCMessageId.MSG_ID_HELP_WIFI_HANDOVER;
        // Registered at PRIORITY_HIGH, and the last requestShow flag is true, unlike the other
        // dialogs in this class.
        if (CCMessageManager.getInstance().registerAgent(msgId, CCMessagePriority.PRIORITY_HIGH, activity.wifiHandoverDialog)) {
            CCMessageParameter dialog = new CCMessageParameter(msgId);
            CCMessageManager.getInstance().requestShow(dialog, false, false, true);
        }
    }

    public static void showWifiServiceEnableDialog(CCHelpActivity activity) {
        CCMessageId msgId = CCMessageId.MSG_ID_HELP_WIFI_SERVICE_ENABLE;
        if (CCMessageManager.getInstance().registerAgent(msgId, CCMessagePriority.PRIORITY_MID, activity.wifiSettingDialog)) {
            CCMessageParameter dialog = new CCMessageParameter(msgId);
            CCMessageManager.getInstance().requestShow(dialog, false, false, false);
        }
    }

    public static int getCurrentPageIndex(CCHelpActivity activity) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.help_viewpager);
        // Returns 0 when the layout has no pager.
        return pager != null ? pager.getCurrentItem() : 0;
    }

    public static void requestClose(CCHelpActivity activity) {
        // Static entry for the listener classes; showCloseConfirm does the dialogShowing check.
        activity.showCloseConfirm();
    }

    public static void goToPage(CCHelpActivity activity, boolean notify, CCHelpPageInfo.PageName targetPage) {
        // Index 0 means a call without notify removes every page before appending the chain that
        // starts at targetPage.
        activity.navigateTo(notify, targetPage, 0);
    }

    public static void openWifiSettings(CCHelpActivity activity) {
        CCAppUtil.getInstance().callOSSetting(
                CCAppUtil.OsSettingType.OS_SETTING_WIFI,
                activity.getApplicationContext());
        activity.launchSettingsAction("INTENT_ACTION_WIFI_SETTING");
    }

    public static void goToPageAt(CCHelpActivity activity, boolean notify, CCHelpPageInfo.PageName targetPage, int targetIndex) {
        // Static form of navigateTo; targetIndex is where the current list is cut before the new
        // chain is appended.
        activity.navigateTo(notify, targetPage, targetIndex);
    }

    public static void openNfcSettings(CCHelpActivity activity) {
        CCAppUtil.getInstance().callOSSetting(
                CCAppUtil.OsSettingType.OS_SETTING_NFC,
                activity.getApplicationContext());
        activity.launchSettingsAction("INTENT_ACTION_NFC_SETTING");
    }

    //============================================================================================

    public final void showCloseConfirm() {
        // Skipped while dialogShowing is set, so the close prompt doesn't open on top of the Wi-Fi
        // handover flow.
        CCMessageId msgId = CCMessageId.MSG_ID_HELP_CLOSING_JUDGEMENT;
        if (dialogShowing) {
            return;
        }
        if (CCMessageManager.getInstance().registerAgent(msgId, CCMessagePriority.PRIORITY_MID, closeConnectionDialog)) {
            CCMessageParameter dialog = new CCMessageParameter(msgId);
            CCMessageManager.getInstance().requestShow(dialog, false, false, false);
        }
    } // showCloseConfirm()

    public final void handleConnectionError(CCError errorInfo) {
        // A null error does nothing. A failed SSID removal gets its own dialog, and a user cancel
        // shows the stop message. Any other error is turned into a string id by the connection
        // manager.
        if (errorInfo == null) {
            return;
        }
        CCError.TYPE errorCode = errorInfo.getError();
        if (errorCode == CCError.TYPE.CC_ERROR_WIFI_FAILED_REMOVE_CONFIG) {
            CCMessageId msgId = CCMessageId.MSG_ID_HELP_WIFI_CONFIG_REMOVE_ERROR;
            if (CCMessageManager.getInstance().registerAgent(msgId, CCMessagePriority.PRIORITY_MID, removeSsidDialog)) {
                CCMessageParameter dialog = new CCMessageParameter(msgId);
                CCMessageManager.getInstance().requestShow(dialog, false, false, false);
            }
        } else if (errorCode == CCError.TYPE.CC_ERROR_USER_CANCELLED) {
            showCustomMessage(R.string.str_connect_stop_camera_wifi);
        } else {
            int messageId = CCConnectionManager.getInstance().getErrorStringId(errorInfo);
            // An id of 0 means no message text is known for the error, so nothing is shown.
            if (messageId != 0) {
                showMessageDialog(0, messageId);
            }
        }
    }

    public final void showMessageDialog(int titleId, int textId) {
        CCMessageId msgId = CCMessageId.MSG_ID_HELP_MESSAGE_DIALOG;

        // Both ids 0 show nothing, and a single 0 leaves that part null. The activity is the
        // dialog context, with OK as the positive button.
        if (titleId == 0 && textId == 0) {
            return;
        }

        String messageTitle = titleId != 0 ? getResources().getString(titleId) : null;
        String messageText = textId != 0 ? getResources().getString(textId) : null;

        if (CCMessageManager.getInstance().registerAgent(msgId, CCMessagePriority.PRIORITY_MID, plainMessageDialog)) {
            CCMessageParameter dialog = new CCMessageParameter(msgId);
            Map<CCMessageParameter.id, Object> extras = dialog.getParameterMap();
            if (extras != null) {
                extras.put(CCMessageParameter.id.MESSAGE_CONTEXT, this);
            }
            dialog.addDialogAttribute(messageTitle, messageText, R.string.str_common_ok, 0, true, true);
            CCMessageManager.getInstance().requestShow(dialog, false, false, false);
        }
    } // showMessageDialog()

    /**
     * メッセージを表示します。
     * @param textId
     */
    public final void showCustomMessage(int textId) {
        // Shows the text through operateCameraDialog's layout, with the activity as context.
        CCMessageId msgId = CCMessageId.MSG_ID_HELP_CUSTOM_MESSAGE_DIALOG;
        if (CCMessageManager.getInstance().registerAgent(msgId, CCMessagePriority.PRIORITY_MID, operateCameraDialog)) {
            CCMessageParameter dialog = new CCMessageParameter(msgId);
            Map<CCMessageParameter.id, Object> extras = dialog.getParameterMap();
            if (extras != null) {
                extras.put(CCMessageParameter.id.MESSAGE_CONTEXT, this);
            }
            dialog.addDialogDetail(getResources().getString(textId));
            CCMessageManager.getInstance().requestShow(dialog, false, false, false);
        }
    } // showCustomMessage()

    //============================================================================================
    // EventListener
    //============================================================================================

    @Override
    public void handleEvent(EOSEvent.EventType eventType, Object owner, EOSEvent event) {
        // Dispatches on the ordinal of the event id. Event 0 inspects detected cameras, and 1
        // moves to an end page. Event 2 toasts a disconnection, and 3 and 12 handle BLE cameras
        // while a page waits for a BLE connection. Event 5 remembers the reporting camera, and 8
        // handles a finished pairing.
        CCHelpPageInfo.PageName dcSelectSdPage = CCHelpPageInfo.PageName.Page_DC_Normal_Cam_Select_SD;
        CCHelpPageInfo.PageName pairingCompletePage = CCHelpPageInfo.PageName.Page_BLE_Pairing_Complete;
        AppVisibility foreground = AppVisibility.FOREGROUND;
        CCHelpPageInfo.PageName endPage = CCHelpPageInfo.PageName.Page_End;
        CCHelpPageInfo.PageName dsSelectSdPage = CCHelpPageInfo.PageName.Page_DS_Normal_Cam_Select_SD;
        switch (event.getEventID().ordinal()) {
            case 0: {
                // 切り替え中は以降の処理をせず終了する
                if (CCConnectionManager.getInstance().getHandoverStatus() == CCConnectionManager.HandoverStatus.PROCESSING) {
                    break;
                }
                // Each detected camera is a key/value map. An entry with the pairing key is always
                // consumed by continue, even when its flag is false. USB entries connect and
                // append the end page. Other entries go to the DC select-SD page only when their
                // image-link flag is true.
                for (Map<String, Object> cameraInfo : (ArrayList<Map<String, Object>>) (ArrayList) EOSCore.getInstance().getDetectCameraList()) {
                    if (cameraInfo.containsKey("EOS_DETECT_CAMERA_PAREING")) {
                        boolean isPairing = (Boolean) cameraInfo.get("EOS_DETECT_CAMERA_PAREING");
                        String macAddress = (String) cameraInfo.get("EOS_DETECT_CAMERA_MAC_ADDRESS");
                        if (isPairing) {
                            int modelId = (Integer) cameraInfo.get("EOS_DETECT_CAMERA_MODEL_ID");
                            EOSCamera camera = new EOSCamera(cameraInfo);
                            camera.modelId = modelId;
                            EOSCamera.EOSCameraType cameraType = camera.getTypeOfCamera();
                            // タイプ別に移動先ページを切り替える
                            if (cameraType == EOSCamera.EOSCameraType.EOS_CAMERA_DSLR) {
                                // The two model ids listed get the 6D variant of the DSLR
                                // select-SD page; every other DSLR gets the normal one.
                                navigateTo(false, modelId != -2147482843 && modelId != -2147482878 ? dsSelectSdPage
                                        : CCHelpPageInfo.PageName.Page_DS_Normal_Cam_Select_SD_6D, 0);
                            } else if (cameraType == EOSCamera.EOSCameraType.EOS_CAMERA_NEW_LEO) {
                                // These five model ids take the image-filter page; other cameras
                                // of this type get the DS select-SD page.
                                boolean isFilterCamera = modelId == 57933824 || modelId == 58982400
                                        || modelId == 60030976 || modelId == 60293120 || modelId == 67567616;
                                navigateTo(false, isFilterCamera
                                        ? CCHelpPageInfo.PageName.Page_DC_Normal_Cam_Select_ImgFilter : dsSelectSdPage, 0);
                            } else if (cameraType != EOSCamera.EOSCameraType.EOS_CAMERA_DC
                                    && cameraType != EOSCamera.EOSCameraType.EOS_CAMERA_DC_IML) {
                                if (cameraType == EOSCamera.EOSCameraType.EOS_CAMERA_LENS_Q) {
                                    navigateTo(false, CCHelpPageInfo.PageName.Page_DS_Normal_Cam_Select_SD_r17, 0);
                                }
                            } else {
                                // DC cameras whose app-sync type is concurrent use share the DS
                                // page; the rest get the DC page.
                                navigateTo(false, camera.getTypeOfCameraAppSyncUse() == EOSCamera.EOSCameraAppSyncUseType.EOS_CAMERA_APP_CONCURRENT_USE
                                        ? dsSelectSdPage : dcSelectSdPage, 0);
                            }
                            // UIの更新
                            new Handler().postDelayed(new DelayedRefresh(this), 0L);
                        }
                        continue;
                    }
                    if (cameraInfo.containsKey("EOS_DETECT_CAMERA_USB_ID")) {
                        // USBカメラが接続された
                        CCConnectionManager.connectUsbCamera();
                        // notify true skips trimming, so the end page chain is appended after the
                        // existing pages rather than replacing them.
                        navigateTo(true, endPage, 0);
                        continue;
                    }
                    if ((Boolean) cameraInfo.get("EOS_DETECT_CAMERA_IMAGE_LINK")) {
                        navigateTo(false, dcSelectSdPage, 0);
                    }
                }
                break;
            }
            case 1: {
                // DV cameras get their own end page; every other type goes to Page_End.
                EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
                camera.getTypeOfCamera();
                if (camera.getTypeOfCamera() == EOSCamera.EOSCameraType.EOS_CAMERA_DV) {
                    navigateTo(false, CCHelpPageInfo.PageName.Page_DV_End, 0);
                } else {
                    navigateTo(false, endPage, 0);
                }
                break;
            }
            case 2:
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.str_connect_camera_disconnected), Toast.LENGTH_SHORT).show();
                break;
            case 3: {
                // Event 3 falls through into the event 12 handling.
                String name = ((EOSBLECamera) event.getEventArg()).getBluetoothDeviceName();
            }
            // fall through
            case 12: {
                EOSBLECamera camera = (EOSBLECamera) event.getEventArg();
                // Only acted on while the current page's progress is WAIT_FOR_BLE_CONNECTED.
                if (HelpSession.getInstance().currentPage.progress == CCHelpPageInfo.PageProgress.WAIT_FOR_BLE_CONNECTED) {
                    // 新規接続機器
                    if (camera.isCameraParingRequest()) {
                        // Pairing requests open the camera selection dialog, reused across events.
                        // It opens only while the app is in the foreground and this activity isn't
                        // finishing.
                        if (CCApp.getInstance().appLifeState == foreground && !isFinishing()) {
                            if (cameraSelectDialog == null) {
                                cameraSelectDialog = new CameraSelectDialog();
                            }
                            cameraSelectDialog.show(this, false, false, null);
                        }
                    } else if (camera.isCameraInitialized() && camera.isCameraInitialized()) {
                        // An initialized camera that is already paired is connected, unless its
                        // BLE state is already connected.
                        if (camera.isCameraPaired()) {
                            if (camera.getBleConnectState() != EOSBLECamera.STATE_BLE_CAM_CONNECTED) {
                                CCConnectionManager.getInstance().connectPairedBleCamera(camera, null);
                            }
                        } else if (CCApp.getInstance().appLifeState == foreground) {
                            String selectedKey = HelpSession.getInstance().selectedKey;
                            if (isSameCamera(camera)) {
                                CCHelpPageInfo.PageName historyPage = HelpSession.getInstance().getHistoryBlePage(selectedKey);
                                if (historyPage != null) {
                                    switch (historyPage.ordinal()) {
                                        case 30:
                                            navigateTo(false, CCHelpPageInfo.PageName.Page_History_DS_BLE_SD_Remove_Ble_Setting_r1, 0);
                                            break;
                                        case 40:
                                            navigateTo(false, CCHelpPageInfo.PageName.Page_History_DS_BLE_SD_Remove_Ble_Setting_r7, 0);
                                            break;
                                        case 49:
                                            navigateTo(false, CCHelpPageInfo.PageName.Page_History_DS_BLE_SD_Remove_Ble_Setting_r14, 0);
                                            break;
                                        case 55:
                                            navigateTo(false, CCHelpPageInfo.PageName.Page_History_DS_BLE_SD_Remove_Ble_Setting_r12, 0);
                                            break;
                                        case 73:
                                            navigateTo(false, CCHelpPageInfo.PageName.Page_History_DS_BLE_SD_Remove_Ble_Setting_r16, 0);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                if (camera.getBleConnectState() != EOSBLECamera.STATE_BLE_CAM_CONNECTED) {
                                    HelpAnalytics.instance.trackDevice(camera);
                                }
                            }
                        }
                    }
                }
                break;
            }
            case 5: {
                // Remembers which camera object reported this event, so event 8 can match it by
                // reference.
                EOSBLECamera camera = (EOSBLECamera) event.getEventArg();
                String name = camera.getBluetoothDeviceName();
                connectedCamera = camera;
                break;
            }
            case 6: {
                String name = ((EOSBLECamera) event.getEventArg()).getBluetoothDeviceName();
                break;
            }
            case 8: {
                EOSBLECamera camera = (EOSBLECamera) event.getEventArg();
                if (camera == null) {
                    break;
                }
                // With a BLE history entry selected, only the camera whose address matches that
                // entry completes the pairing. The history reason gathered in onPageSelected is
                // reported before moving to the pairing-complete page.
                if (isWifiHandoverActive()) {
                    if (isSameCamera(camera)) {
                        HelpAnalytics.instance.trackHistoryReason(HelpSession.getInstance().historyReason);
                        navigateTo(false, pairingCompletePage, 0);
                        connectedBleCamera = camera;
                    }
                    break;
                }
                // Otherwise completion counts only for the same object recorded by event 5. When
                // skipNextBleEvent is set, that one completion is consumed and connectedCamera is
                // cleared instead of navigating.
                if (connectedCamera == camera) {
                    if (skipNextBleEvent) {
                        skipNextBleEvent = false;
                        connectedCamera = null;
                        break;
                    }
                    // Page_BLE_Pairing_Completeに遷移
                    navigateTo(false, pairingCompletePage, 0);
                    connectedBleCamera = camera;
                }
                break;
            }
            case 11:
                String.format("BLE Camera SCAN");
                break;
            default:
                break;
        }
    } // onEvent()

    //============================================================================================

    @Override
    public boolean dispatchKeyEvent(KeyEvent kev) {
        // MENU and SEARCH are swallowed. BACK is consumed on both down and up but opens the close
        // prompt only on key up, so one press shows one prompt and the guide isn't finished
        // directly.
        boolean exit = false;
        int keyCode = kev.getKeyCode();
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_SEARCH:
                exit = true;
                break;
            case KeyEvent.KEYCODE_BACK:
                // walkthroughの場合は無効なので終了しない
                if (HelpSession.getInstance().helpMode == HelpSession.HelpMode.WALK_THROUGH) {
                    // Returns false without passing the key to super, so the activity's own back
                    // handling isn't run from here in walk-through mode.
                    return false;
                }
                exit = true;
                if (kev.getAction() == KeyEvent.ACTION_UP) {
                    showCloseConfirm();
                }
                break;
        }
        if (exit) {
            return true;
        }
        return super.dispatchKeyEvent(kev);
    } // dispatchKeyEvent()

    @Override
    public void finish() {
        // キューに残ったダイアログをすべてキャンセル
        CCMessageManager.getInstance().closeAllItem();
        // All queued messages are closed first. A recorded pairing replaces any result chosen by
        // finishHelp with RESULT_OK and the camera's Bluetooth address.
        if (connectedBleCamera != null) {
            Intent intent = new Intent();
            intent.putExtra("IS_CONNECTED_BLE_CAMERA", true);
            intent.putExtra("CONNECTED_BLE_CAMERA_MAC_ADDRESS", connectedBleCamera.getBluetoothDeviceAddress());
            setResult(RESULT_OK, intent);
        }
        super.finish();
    } // finish()

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The diff has CONFIG_ORIENTATION set only when the orientation field changed, e.g.
        // portrait to landscape. Other changes, such as a locale switch, leave configChanged
        // alone.
        if ((lastConfiguration.diff(newConfig) & ActivityInfo.CONFIG_ORIENTATION) != 0) {
            // orientation が変更された
            configChanged = true;
        }
        lastConfiguration.setTo(newConfig);
    } // onConfigurationChanged()

    //============================================================================================
    // LifeCycle
    //============================================================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        CCAppUtil.CCDevType phone = CCAppUtil.CCDevType.PHONE;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_activity);

        // Analytics events collected by a previous guide run are cleared before this one starts.
        HelpAnalytics.instance.reportEvents.clear();

        // Intentの取得
        String action = getIntent().getAction();

        // A smallest width of 600 dp or more counts as a tablet. For example, 411 dp is a phone
        // and is locked to portrait.
        if ((getApplicationContext().getResources().getConfiguration().smallestScreenWidthDp >= 600
                ? CCAppUtil.CCDevType.TABLET : phone) == phone) {
            // スマートフォンは縦画面で固定
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (configChanged) {
            // On a tablet, a rotation-driven recreate switches the action to TUTORIAL_ON_THE_WAY
            // instead of using the intent's own action.
            configChanged = false;
            action = "INTENT_ACTION_TUTORIAL_ON_THE_WAY";
        }

        // 移動先ページ
        CCHelpPageInfo.PageName nextPageName = CCHelpPageInfo.PageName.Page_Unknown;

        HelpSession.HelpMode walkThrough = HelpSession.HelpMode.WALK_THROUGH;

        // Created once per activity; the same adapter is set on the pager below and receives
        // callbacks in onResume.
        if (pagerAdapter == null) {
            pagerAdapter = new HelpPagerAdapter(this);
        }

        // HelpSessionのインスタンスを取得
        if (this.helpSession == null) {
            this.helpSession = HelpSession.getInstance();
        }
        HelpSession helpSession = this.helpSession;
        // HelpModeの選択
        if ("INTENT_ACTION_WALK_THROUGH".equals(action)) {
            helpSession.helpMode = walkThrough;
        }
        if ("INTENT_ACTION_TUTORIAL".equals(action)) {
            helpSession.helpMode = HelpSession.HelpMode.TUTORIAL;
        }
        if ("INTENT_ACTION_TUTORIAL_ON_THE_WAY".equals(action)) {
            helpSession.helpMode = HelpSession.HelpMode.TUTORIAL_ON_THE_WAY;
        }
        HelpSession.HelpMode targetHelpMode = HelpSession.getInstance().helpMode;

        // ルートリストをロード
        HelpSession routeSession = this.helpSession;
        // The route table is parsed once per HelpSession; later activities reuse routeMap and keep
        // currentPage. The file is read as Shift_JIS text.
        if (routeSession.routeMap == null) {
            routeSession.routeMap = new HashMap<>();
            routeSession.currentPage = new HelpPage();
            AssetManager assets = getResources().getAssets();
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new InputStreamReader(assets.open("routelist.csv"), "SJIS"));
                int bleColumn = 0;
                int wifiColumn = 0;
                int nfcColumn = 0;
                int historyBleColumn = 0;
                int historyWifiColumn = 0;
                int historyNfcColumn = 0;
                int pidColumn = 0;
                boolean isHeader = true;
                String line;
                while ((line = reader.readLine()) != null) {
                    // Limit -1 keeps trailing empty fields, so a row ending in empty route cells
                    // still reaches every header column. For example, "a,," gives three fields,
                    // not one.
                    String[] columns = line.split(",", -1);
                    if (isHeader) {
                        // ヘッダ行から各列の位置を取得
                        for (int i = 0; i < columns.length; i++) {
                            if (columns[i].equals("PID")) {
                                Integer.toString(i);
                                pidColumn = i;
                            } else if (columns[i].equals("BLE")) {
                                bleColumn = i;
                            } else if (columns[i].equals("Wi-Fi")) {
                                wifiColumn = i;
                            } else if (columns[i].equals("NFC")) {
                                nfcColumn = i;
                            } else if (columns[i].equals("history_BLE")) {
                                historyBleColumn = i;
                            } else if (columns[i].equals("history_Wi-Fi")) {
                                historyWifiColumn = i;
                            } else if (columns[i].equals("history_NFC")) {
                                historyNfcColumn = i;
                            }
                        }
                        isHeader = false;
                        continue;
                    }
                    // Slot order is BLE, Wi-Fi, NFC, history BLE, history Wi-Fi, history NFC,
                    // which is why adapterCallback reads slots 4 and 5 for the history routes. A
                    // cell that isn't a PageName constant, an empty one included, stays null.
                    CCHelpPageInfo.PageName[] routePages = new CCHelpPageInfo.PageName[6];
                    int[] routeColumns = {bleColumn, wifiColumn, nfcColumn, historyBleColumn, historyWifiColumn,
                            historyNfcColumn};
                    for (int k = 0; k < routeColumns.length; k++) {
                        String value = columns[routeColumns[k]];
                        CCHelpPageInfo.PageName routePage = null;
                        try {
                            routePage = CCHelpPageInfo.PageName.valueOf(value);
                        } catch (Exception e) {
                            // 不明なページ名は null のままとする
                        }
                        routePages[k] = routePage;
                    }
                    HelpSession.RouteEntry route = routeSession.new RouteEntry(routePages);
                    // Keyed by the raw PID text. Lookups use lowercase hex product ids, so a route
                    // is found only where the PID cell is written the same way.
                    routeSession.routeMap.put(columns[pidColumn], route);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // PageListをロード
        if (pages == null) {
            HelpSession pageSession = this.helpSession;
            Context applicationContext = getApplicationContext();
            // Pages are loaded once per activity instance. Mode ordinal 1 reads the walk-through
            // CSV and ordinals 2 or 3 the tutorial CSV; any other mode leaves pages null.
            ArrayList<HelpPage> list = new ArrayList<>(CCHelpPageInfo.PageName.values().length);
            AssetManager assets = applicationContext.getResources().getAssets();
            int modeOrdinal = targetHelpMode.ordinal();
            if (modeOrdinal != 1 && modeOrdinal != 2 && modeOrdinal != 3) {
                list = null;
            } else {
                BufferedReader reader = null;
                try {
                    String fileName = modeOrdinal == 1 ? "CCWalkThroughData.csv" : "CCTutorialData.csv";
                    reader = new BufferedReader(new InputStreamReader(assets.open(fileName), "SJIS"));
                    int lineNumber = 1;
                    String line;
                    while ((line = reader.readLine()) != null) {
                        String[] columns = line.split(",");
                        if (lineNumber == 1) {
                            // 1行目はヘッダ
                            pageSession.csvHeaders = new ArrayList<>();
                            for (int i = 0; i < columns.length; i++) {
                                pageSession.csvHeaders.add(columns[i]);
                            }
                        } else {
                            HelpPage page = new HelpPage();
                            pageSession.getText(applicationContext, columns[pageSession.columnIndex("Memo")]);
                            page.custom = Boolean.valueOf(columns[pageSession.columnIndex("Custom")]);
                            page.pageName = CCHelpPageInfo.PageName.valueOf(columns[pageSession.columnIndex("pageName")]);
                            ArrayList<CCHelpPageInfo.PageName> buttonPages;
                            if (!columns[pageSession.columnIndex("nextPageForBtn")].equals("")) {
                                // Button targets are separated by @, and position i is the page
                                // for button choice ordinal i. For example, "Page_Start@Page_End"
                                // sends choice 1 to Page_End.
                                String[] buttonPageNames = columns[pageSession.columnIndex("nextPageForBtn")].split("@");
                                buttonPages = new ArrayList<>();
                                for (int i = 0; i < buttonPageNames.length; i++) {
                                    buttonPages.add(CCHelpPageInfo.PageName.valueOf(buttonPageNames[i]));
                                }
                            } else {
                                buttonPages = null;
                            }
                            page.buttonNextPages = buttonPages;
                            // An empty swipe cell uses nextPageName, still Page_Unknown here,
                            // which buildPageChain treats as the end of a chain.
                            page.swipeNextPage = !columns[pageSession.columnIndex("nextPageForSwipe")].equals("")
                                    ? CCHelpPageInfo.PageName.valueOf(columns[pageSession.columnIndex("nextPageForSwipe")])
                                    : nextPageName;
                            page.progress = CCHelpPageInfo.PageProgress.valueOf(columns[pageSession.columnIndex("pageProgress")]);
                            page.question = pageSession.getText(applicationContext, columns[pageSession.columnIndex("Question")]);
                            page.questionSub = pageSession.getText(applicationContext, columns[pageSession.columnIndex("QuestionSub")]);
                            page.button01 = pageSession.getText(applicationContext, columns[pageSession.columnIndex("Btn01")]);
                            page.button02 = pageSession.getText(applicationContext, columns[pageSession.columnIndex("Btn02")]);
                            page.button03 = pageSession.getText(applicationContext, columns[pageSession.columnIndex("Btn03")]);
                            page.button04 = pageSession.getText(applicationContext, columns[pageSession.columnIndex("Btn04")]);
                            page.button05 = pageSession.getText(applicationContext, columns[pageSession.columnIndex("Btn05")]);
                            page.caution01 = pageSession.getText(applicationContext, columns[pageSession.columnIndex("Caution01")]);
                            page.caution02 = pageSession.getText(applicationContext, columns[pageSession.columnIndex("Caution02")]);
                            page.caution03 = pageSession.getText(applicationContext, columns[pageSession.columnIndex("Caution03")]);
                            page.caution04 = pageSession.getText(applicationContext, columns[pageSession.columnIndex("Caution04")]);
                            page.caution05 = pageSession.getText(applicationContext, columns[pageSession.columnIndex("Caution05")]);
                            page.useCamera01 = Boolean.valueOf(columns[pageSession.columnIndex("UseCamera01")]);
                            page.useCamera02 = Boolean.valueOf(columns[pageSession.columnIndex("UseCamera02")]);
                            // Image and movie cells are resource names looked up in this package's
                            // drawable and raw types; getIdentifier gives 0 for a name that isn't
                            // found.
                            page.imageResId = applicationContext.getResources()
                                    .getIdentifier(columns[pageSession.columnIndex("ImageViewId")], "drawable",
                                    applicationContext.getPackageName());
                            page.movieResId = applicationContext.getResources()
                                    .getIdentifier(columns[pageSession.columnIndex("MovieName")], "raw",
                                    applicationContext.getPackageName());
                            list.add(page);
                        }
                        lineNumber++;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            pages = list;
        }

        // 1番目のページを currentPage に設定
        HelpSession.getInstance().currentPage = pages.get(0);

        // HelpSessionのモードにより、ページリストを取得する
        int modeOrdinal = targetHelpMode.ordinal();
        ArrayList<HelpPage> targetPages;
        // Walk-through starts from Page_WalkThrough_01, and the tutorial starts from Page_Start
        // with the selection reset. Ordinal 3 restores the list that populatePages saved in the
        // session, and any other mode chains from Page_Unknown.
        if (modeOrdinal == 1) {
            targetPages = buildPageChain(CCHelpPageInfo.PageName.Page_WalkThrough_01, pages);
        } else if (modeOrdinal == 2) {
            targetPages = buildPageChain(CCHelpPageInfo.PageName.Page_Start, pages);
            HelpSession.getInstance().setSelection(HelpSession.HelpSelection.SELECT_NONE);
        } else if (modeOrdinal == 3) {
            targetPages = this.helpSession.savedPages;
            if (targetPages == null) {
                targetPages = new ArrayList<>();
            }
        } else {
            targetPages = buildPageChain(nextPageName, pages);
        }

        // An empty list ends the guide at once, though the click listeners below are still
        // attached.
        if (targetPages.size() == 0) {
            // ページが無い場合はヘルプを終了する
            finishHelp(false);
        } else {
            // Appends the chain to the adapter before it is set on the pager and saves a copy in
            // the session.
            populatePages(targetPages);

            // ページをActivityに設定
            if (viewPager == null) {
                viewPager = (ViewPager) findViewById(R.id.help_viewpager);
            }
            viewPager.setAdapter(pagerAdapter);

            // WalkThroughモードか否かでレイアウトを切り替える
            if (HelpSession.getInstance().helpMode == walkThrough) {
                // Progress 系のViewを非表示にする
                ((ProgressBar) findViewById(R.id.help_progress_progressBar)).setVisibility(View.GONE);
                ((CCViewPagerIndicator) findViewById(R.id.help_progress_page_control)).setCount(pagerAdapter.getCount());
                ((Button) findViewById(R.id.help_previous_btn)).setVisibility(View.INVISIBLE);
                ((Button) findViewById(R.id.help_next_btn)).setVisibility(View.INVISIBLE);
                (findViewById(R.id.help_close_imageBtn)).setVisibility(View.INVISIBLE);
                ((TextView) findViewById(R.id.help_pageName_textView)).setVisibility(View.GONE);
                // インデックスは0番から
                this.helpSession.currentIndex = 0;
            } else {
                // Progress 系のViewを表示する
                ProgressBar progressBar = (ProgressBar) findViewById(R.id.help_progress_progressBar);
                progressBar.setVisibility(View.VISIBLE);
                // The maximum is the number of PageProgress constants minus 4, and onPageSelected
                // sets each page's progress ordinal as the value. With 12 constants, for instance,
                // the maximum is 8.
                progressBar.setMax(CCHelpPageInfo.PageProgress.values().length - 4);
                ((Button) findViewById(R.id.help_previous_btn)).setVisibility(View.INVISIBLE);
                ((Button) findViewById(R.id.help_next_btn)).setVisibility(View.INVISIBLE);
                ((TextView) findViewById(R.id.help_pageName_textView)).setVisibility(View.GONE);
            }
            viewPager.addOnPageChangeListener(this.pageChangeListener);
            // Restores the index kept in HelpSession, which walk-through mode has just set to 0.
            viewPager.setCurrentItem(this.helpSession.currentIndex, true);
        }

        // 基本click listenerを設定
        ((Button) findViewById(R.id.help_previous_btn)).setOnClickListener(new PreviousClickListener(this));
        ((Button) findViewById(R.id.help_next_btn)).setOnClickListener(new NextClickListener(this));
        (findViewById(R.id.help_close_imageBtn)).setOnClickListener(new CloseClickListener(this));
        ((Button) findViewById(R.id.help_walk_skip_btn)).setOnClickListener(new SkipClickListener(this));

        // registerNotifier returns early while a notifier exists, so the call in the following
        // onResume does nothing until onPause clears it.
        registerNotifier();

    } // onCreate()

    @Override
    public void onDestroy() {
        // Cancels any open camera chooser and stops camera events reaching this activity. It then
        // stops the camera search that Wi-Fi wait pages start.
        CameraSelectDialog cameraSelectDialog = this.cameraSelectDialog;
        if (cameraSelectDialog != null) {
            cameraSelectDialog.cancel();
            this.cameraSelectDialog = null;
        }
        EOSEventBroadcaster.getInstance().removeEventListener(this);
        super.onDestroy();
        CCConnectionManager.getInstance().stopSearchCameraRequest();
    } // onDestroy()

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String.format("onNewIntent(Intent intent = %s)", intent.getAction());
        // Walk-through mode ignores new intents. Otherwise a waiting camera chooser is cancelled
        // and, when no message is showing, a fresh CCWifiHandOverView tries an NFC handover from
        // the intent.
        if (HelpSession.getInstance().helpMode == HelpSession.HelpMode.WALK_THROUGH) {
            return;
        }
        CameraSelectDialog cameraSelectDialog = this.cameraSelectDialog;
        if (cameraSelectDialog != null && cameraSelectDialog.state == CameraSelectDialog.State.WAITING) {
            cameraSelectDialog.cancel();
        }
        if (!CCMessageManager.getInstance().isShowing()) {
            CCError errorInfo = (handoverDialog = new CCWifiHandOverView(this)).startNfcHandover(intent, new HandoverListener(this));
            if (!CCError.isErrorOK(errorInfo)) {
                // Error ordinal 26 is shown as a short toast; other errors go through
                // handleConnectionError as dialogs.
                if (errorInfo.getError().ordinal() != 26) {
                    handleConnectionError(errorInfo);
                } else {
                    Toast.makeText(getApplicationContext(), CCConnectionManager.getInstance().getErrorStringId(errorInfo),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    } // onNewIntent()

    @Override
    public void onPause() {
        super.onPause();
        // MessageManager に一時停止を通知
        CCMessageManager.getInstance().closeViewOnItem();

        // The notifier is unregistered and cleared so that onResume registers a new one.
        CCNotify notifier = this.notifier;
        if (notifier != null) {
            notifier.unregisterNotify();
            this.notifier = null;
        }

        // adapterから参照されないようにする
        HelpPagerAdapter pagerAdapter = this.pagerAdapter;
        // Clearing the callbacks keeps a paused activity from reacting to adapter buttons, text
        // input or pager callbacks; onResume sets all three again.
        pagerAdapter.buttonCallback = null;
        pagerAdapter.inputListener = null;
        pagerAdapter.pagerCallback = null;
    } // onPause()

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        String permission;
        // Maps the request code to a permission name and hands it to CCMessageManager with code 0;
        // unknown codes do nothing.
        switch (requestCode) {
            case 268500978:
                permission = "android.permission.ACCESS_FINE_LOCATION";
                break;
            case 268500979:
                permission = "android.permission.WRITE_EXTERNAL_STORAGE";
                break;
            default:
                permission = null;
                break;
        }
        if (permission != null) {
            CCMessageManager.getInstance().isShownPermissionOSAlert(this, permission, 0);
        }
    } // onRequestPermissionsResult()

    @Override
    public void onResume() {
        super.onResume();
        // The baseline is refreshed so onConfigurationChanged measures changes from the resumed
        // state.
        lastConfiguration.setTo(getResources().getConfiguration());
        registerNotifier();
        HelpPagerAdapter pagerAdapter = this.pagerAdapter;
        pagerAdapter.buttonCallback = adapterCallback;
        pagerAdapter.inputListener = pageNameInputListener;
        pagerAdapter.pagerCallback = this;
        // walkthroughの場合はEventBusによるイベント通知は行なわない
        if (HelpSession.getInstance().helpMode != HelpSession.HelpMode.WALK_THROUGH) {
            // EventBus に このActivityを登録する
            EOSEventBroadcaster.getInstance().addEventListener(EOSEvent.EventType.EOS_CORE_EVENT, this);
            EOSEventBroadcaster.getInstance().addEventListener(EOSEvent.EventType.EOS_CAMERA_EVENT, this);
            // index starts at Integer.MAX_VALUE, so the size check below fails unless both the
            // adapter and the session were found.
            int index = Integer.MAX_VALUE;
            ArrayList<HelpPage> targetPages = null;
            ViewPager pager = (ViewPager) findViewById(R.id.help_viewpager);
            if (pager != null) {
                HelpPagerAdapter adapter = (HelpPagerAdapter) pager.getAdapter();
                if (adapter != null) {
                    HelpSession helpSession = this.helpSession;
                    if (helpSession != null) {
                        targetPages = adapter.pages;
                        index = helpSession.currentIndex;
                    }
                }
            }
            // The location permission dialog appears on resume when the current page is one of the
            // six BLE pairing pages, the same list that onPageSelected checks.
            if (targetPages != null && targetPages.size() > index
                    && (targetPages.get(index).pageName == CCHelpPageInfo.PageName.Page_DS_BLE_Cam_Do_Pairing_r1
                    || targetPages.get(index).pageName == CCHelpPageInfo.PageName.Page_DC_BLE_Cam_Do_Pairing_r7
                    || targetPages.get(index).pageName == CCHelpPageInfo.PageName.Page_DS_BLE_Cam_Do_Pairing_r12
                    || targetPages.get(index).pageName == CCHelpPageInfo.PageName.Page_DS_BLE_Cam_Do_Pairing_r14
                    || targetPages.get(index).pageName == CCHelpPageInfo.PageName.Page_History_DS_BLE_Cam_Do_Pairing_r1
                    || targetPages.get(index).pageName == CCHelpPageInfo.PageName.Page_History_DS_BLE_Cam_Do_Pairing_r12)) {
                CCMessageManager messageManager = CCMessageManager.getInstance();
                Boolean disabled = Boolean.FALSE;
                messageManager.showRequestLocationPermissionDialog(this, disabled, disabled, disabled, disabled);
            }
        } else {
            // 権限取得
            CCMessageManager.getInstance().isShownPermissionOSAlert(this,
                    "android.permission.WRITE_EXTERNAL_STORAGE", 268500978);
            // Walk-through mode registers no camera events and instead runs these two permission
            // checks, each with its own request code.
            CCMessageManager.getInstance().isShownPermissionOSAlert(this,
                    "android.permission.ACCESS_FINE_LOCATION", 268500979);
        }

        // On a page waiting for a BLE connection, the BLE search is refreshed and the general
        // camera search is stopped.
        if (HelpSession.getInstance().currentPage.progress == CCHelpPageInfo.PageProgress.WAIT_FOR_BLE_CONNECTED) {
            CCConnectionManager.getInstance().refreshSearchBleCamera(true);
            CCConnectionManager.getInstance().stopSearchCameraRequest();
        }

        // 外部連携のエラーを通知する
        CCMessageId msgId = CCMessageId.MSG_ID_COMMON_EXTERNAL_ERR;
        // Only the prohibit-state error shows the back-to-top message and clears the display flag;
        // other pending external errors stay flagged.
        if (CCExternalAppManager.getInstance().isNeedDispMessage()) {
            CCError errInfo = CCExternalAppManager.getInstance().getMessageError();
            if (errInfo != null && errInfo.getError() == CCError.TYPE.CC_ERROR_EXT_PROHIBIT_STATE) {
                if (CCMessageManager.getInstance().registerAgent(msgId, CCMessagePriority.PRIORITY_LOW, externalErrorDialog)) {
                    CCMessageParameter dialog = new CCMessageParameter(msgId);
                    dialog.addDialogAttribute(
                            null,
                            getString(R.string.str_external_disable_link_mode_back_top),
                            R.string.str_common_ok,
                            0,
                            true,
                            true);
                    CCMessageManager.getInstance().requestShow(dialog, false, false, false);
                }
                CCExternalAppManager.getInstance().setNeedDispMessage(false);
            }
        }

    } // onResume()

    //============================================================================================

    public final void populatePages(ArrayList<HelpPage> targetPages) {
        // Appends every page to the adapter's list without notifying it; navigateTo calls
        // notifyDataSetChanged afterwards. The session's savedPages is then replaced by a copy of
        // the whole adapter list, which mode ordinal 3 in onCreate rebuilds from.
        for (int i = 0; i < targetPages.size(); i++) {
            HelpPagerAdapter pagerAdapter = this.pagerAdapter;
            HelpPage page = targetPages.get(i);
            pagerAdapter.pages.add(page);
        }
        // 表示中のページリストをセッションに保存
        HelpSession session = HelpSession.getInstance();
        ArrayList<HelpPage> dataset = this.pagerAdapter.pages;
        ArrayList<HelpPage> savedPages = session.savedPages;
        if (savedPages != null) {
            // The old list is cleared rather than kept, so any code still holding that list sees
            // it empty.
            savedPages.clear();
            session.savedPages = null;
        }
        session.savedPages = new ArrayList<>(dataset);
    } // populatePages()

    public final void launchSettingsAction(String action) {
        // The action goes into a field that the runnable reads when it fires. Two calls within
        // delayMillis, e.g. Wi-Fi then NFC, therefore post two NFC notifications. Each known
        // action posts a local notification of the matching type naming this activity class; an
        // unknown action posts none.
        pendingAction = action;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                String pendingAction = CCHelpActivity.this.pendingAction;
                switch (pendingAction) {
                    case "INTENT_ACTION_WIFI_SETTING":
                        CCAppUtil.getInstance().callLocalNotification(
                                CCHelpActivity.this.getApplicationContext(),
                                CCHelpActivity.class,
                                CCAppUtil.NotificationType.NOTIFY_SELECT_WIFI);
                        break;
                    case "INTENT_ACTION_NFC_SETTING":
                        CCAppUtil.getInstance().callLocalNotification(
                                CCHelpActivity.this.getApplicationContext(),
                                CCHelpActivity.class,
                                CCAppUtil.NotificationType.NOTIFY_ENABLE_NFC);
                        break;
                    case "INTENT_ACTION_BLUETOOTH_SETTING":
                        CCAppUtil.getInstance().callLocalNotification(
                                CCHelpActivity.this.getApplicationContext(),
                                CCHelpActivity.class,
                                CCAppUtil.NotificationType.NOTIFY_ENABLE_BLUETOOTH);
                        break;
                    default:
                        break;
                }
            }
        }, delayMillis);
    }

    public ArrayList<HelpPage> buildPageChain(CCHelpPageInfo.PageName start, ArrayList<HelpPage> dataset) {
        // Starts at the page named start in dataset and follows swipeNextPage links, looking each
        // next page up in the activity's pages list. The chain stops after a page whose link is
        // Page_Unknown or whose target isn't found. An unknown start gives an empty list;
        // A→B→Page_Unknown yields [A, B].
        ArrayList<HelpPage> targetPages = new ArrayList<>();
        HelpPage page = findPage(start, dataset);
        if (page == null) {
            return targetPages;
        }
        // スワイプ先のページを順にたどる
        do {
            targetPages.add(page);
            if (page.swipeNextPage == CCHelpPageInfo.PageName.Page_Unknown) {
                return targetPages;
            }
            page = findPage(page.swipeNextPage, pages);
        } while (page != null);
        return targetPages;
    }

    public final CCGifMovieView getGifViewAt(int index) {
        // Page views carry their position index as tag, so a page the pager hasn't built returns
        // null and callers skip it.
        ViewGroup vp = (ViewPager) findViewById(R.id.help_viewpager);
        if (vp == null) {
            return null;
        }
        View view = vp.findViewWithTag(index);
        if (view == null) {
            return null;
        }
        return (CCGifMovieView) view.findViewById(R.id.walkthrough_viewpager_basic_movieView);
    }

    public final HelpPage findPage(CCHelpPageInfo.PageName nameKey, ArrayList<HelpPage> dataset) {
        // Linear search returning the first page with that name, or null when none matches.
        for (int i = 0; i < dataset.size(); i++) {
            if (dataset.get(i).pageName == nameKey) {
                return dataset.get(i);
            }
        }
        return null;
    }

    public final void navigateTo(boolean notify, CCHelpPageInfo.PageName targetPage, int pageIndex) {
        // Without notify, and while pageIndex is below the adapter count, pages from pageIndex on
        // are removed and the call is re-posted to the UI thread with the same arguments. When no
        // trimming is left to do, the chain from targetPage is appended, the adapter is notified
        // and the pager moves to the target.
        HelpPagerAdapter adapter = (HelpPagerAdapter) ((ViewPager) findViewById(R.id.help_viewpager)).getAdapter();

        if (pageIndex < adapter.getCount() && !notify) {
            // 指定位置以降のページを削除する
            if (pageIndex <= adapter.getCount() - 1) {
                // Both bounds are re-read on each pass while the list shrinks. If the count tracks
                // the list size, 5 pages with pageIndex 2 lose two here, the rerun removes the
                // third, and a third run appends.
                for (int i = pageIndex; i < adapter.getCount() + 1; i++) {
                    adapter.pages.remove(pageIndex);
                }
            }
            this.pendingNotify = notify;
            this.pendingPage = targetPage;
            this.pendingIndex = pageIndex;

            // UIスレッドに処理を譲る
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CCHelpActivity activity = CCHelpActivity.this;
                    activity.navigateTo(activity.pendingNotify, activity.pendingPage, activity.pendingIndex);
                }
            });
            return;
        }
        populatePages(buildPageChain(targetPage, pages));
        adapter.notifyDataSetChanged();
        int targetIndex = pagerAdapter.indexOf(targetPage);
        // The pager moves to the first page with the target name; -1 means it isn't in the list,
        // and the current page stays.
        if (targetIndex != -1) {
            viewPager.setCurrentItem(targetIndex, true);
            onPageSelected(targetIndex);
        }
    } // navigateTo()

    public final void finishHelp(boolean btnPress) {
        // Notificationを消す
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(1);

        // BTNからの終了か
        if (btnPress) {
            // Result codes overwrite one another in order: 1001 for a button close, then 1002 when
            // a camera is connected, else 1003 after a completed handover to a full-feature
            // camera. finish() may still replace the result with RESULT_OK.
            setResult(1001);
        }

        if (CCConnectionManager.checkCameraConnection()) {
            setResult(1002);
        } else if (connectionState.getHandoverStatus() == CCConnectionManager.HandoverStatus.COMPLETED
                && (EOSCore.getInstance().getConnectedCamera() != null && EOSCore.getInstance().getConnectedCamera().isFullFeatureModel())) {
            setResult(1003);
        }

        // 記録されたイベントを送信
        HelpAnalytics analytics = HelpAnalytics.instance;
        Bundle bundle = new Bundle();
        // Each collected event is logged with a success value of 1 or 0. A single Bundle is
        // reused, and its value is set again before every log call.
        for (Map.Entry<String, Boolean> entry : analytics.reportEvents.entrySet()) {
            bundle.putLong("success", entry.getValue().booleanValue() ? 1L : 0L);
            analytics.tracker.logEvent(entry.getKey(), bundle);
        }

        finish();
    } // finishHelp()

    public void registerNotifier() {
        // Registers once for CC_NOTIFY_TO_HELP_SERVICE. Only CC_NOTIFY_CONNECTION_INFO with
        // non-null data shows its text as a long toast.
        if (notifier != null) {
            return;
        }
        (notifier = new CCNotify()).registerNotify("CC_NOTIFY_TO_HELP_SERVICE", this, new CCNotify.CCNotifyHandler() {
            @Override
            public void notifyHandler(Context context, String notifyName, Object data) {
                if (data == null) {
                    return;
                }
                if ("CC_NOTIFY_CONNECTION_INFO".equals(notifyName)) {
                    Toast.makeText(CCHelpActivity.this.getApplicationContext(), data.toString(), Toast.LENGTH_LONG).show();
                }
            }
        });
    } // registerNotifier()

    public boolean isSameCamera(EOSBLECamera camera) {
        // Compares the BLE camera's address with the history entry's Wi-Fi MAC with colons
        // removed, e.g. "00:11:22:33:44:55" becomes "001122334455". Returns false when no BLE
        // history entry is selected.
        if (!isWifiHandoverActive()) {
            return false;
        }
        String rosTarget = HelpSession.getInstance().historyEntry.getCameraWiFiMacAddress().replaceAll(":", "");
        return camera.getBluetoothDeviceAddress().equals(rosTarget);
    }

    public boolean isWifiHandoverActive() {
        // True only when the adapter's session holds a history entry that last connected over BLE.
        CCConnectionHistory.HistoryInfo historyEntry = ((HelpPagerAdapter) ((ViewPager) findViewById(R.id.help_viewpager))
                .getAdapter()).session.historyEntry;
        return historyEntry != null ? historyEntry.isDidBleConnectFlag() : false;
    }

    // ページ選択時のイベント処理
    public final void onPageSelected(int position) {
        // Runs after every settled page change in tutorial modes and after each navigateTo. It
        // sets currentPage, reports analytics and starts or stops camera search for the page's
        // progress. It also updates the buttons, the progress bar and the pairing guidance.
        ArrayList<HelpPage> targetPages = ((HelpPagerAdapter) ((ViewPager) findViewById(R.id.help_viewpager))
                .getAdapter()).pages;
        if (targetPages == null) {
            return;
        }
        CCHelpPageInfo.PageName pageName = targetPages.get(position).pageName;
        HelpSession.getInstance().currentPage = targetPages.get(position);

        HelpAnalytics analytics = HelpAnalytics.instance;
        HelpSession.HelpSelection selection = HelpSession.getInstance().selection;
        // Analytics run only when enabled and when the position or page differs from the last
        // reported one. A repeated call for the same page therefore logs nothing twice.
        if (analytics.enabled && (analytics.lastIndex != position || analytics.lastPage != pageName)) {
            switch (pageName.ordinal()) {
                case 0:
                    // Reaching page ordinal 0 drops the events collected so far, so finishHelp
                    // reports only those gathered after it.
                    analytics.reportEvents.clear();
                    break;
                case 11:
                case 18:
                case 23:
                case 29:
                case 194:
                    // selectionLogged lets only the first BLE, NFC or Wi-Fi selection page reached
                    // log a selection event.
                    if (!analytics.selectionLogged) {
                        analytics.tracker.logEvent("cc_guide_select_ble_pairing", null);
                        analytics.selectionLogged = true;
                    }
                    break;
                case 103:
                case 114:
                case 120:
                case 196:
                case 229:
                    if (!analytics.selectionLogged) {
                        analytics.tracker.logEvent("cc_guide_select_nfc_touch", null);
                        analytics.selectionLogged = true;
                    }
                    break;
                case 125:
                case 126:
                case 155:
                case 203:
                case 223:
                    if (!analytics.selectionLogged) {
                        analytics.tracker.logEvent("cc_guide_select_wifi_connect", null);
                        analytics.selectionLogged = true;
                    }
                    break;
                case 240:
                case 243: {
                    // Completion pages log by selection ordinal: 1, 2, 4 and 5 log Wi-Fi, NFC,
                    // history Wi-Fi and history NFC completion, and any other selection logs
                    // nothing.
                    int selectionOrdinal = selection.ordinal();
                    if (selectionOrdinal == 1) {
                        analytics.tracker.logEvent("cc_guide_select_wifi_comp", null);
                    } else if (selectionOrdinal == 2) {
                        analytics.tracker.logEvent("cc_guide_select_nfc_comp", null);
                    } else if (selectionOrdinal == 4) {
                        analytics.tracker.logEvent("cc_guide_history_wifi_comp", null);
                    } else if (selectionOrdinal == 5) {
                        analytics.tracker.logEvent("cc_guide_history_nfc_comp", null);
                    }
                    break;
                }
                case 241:
                    if (selection == HelpSession.HelpSelection.SELECT_BLE) {
                        analytics.tracker.logEvent("cc_guide_select_ble_comp", null);
                        break;
                    }
                    if (selection == HelpSession.HelpSelection.SELECT_HISTORY_BLE) {
                        analytics.tracker.logEvent("cc_guide_history_ble_comp", null);
                    }
                    break;
                default:
                    break;
            }
            // 1ページ戻った場合
            if (analytics.lastIndex - position == 1) {
                Bundle bundle = new Bundle();
                bundle.putString("page_name", analytics.lastPage.toString());
                analytics.tracker.logEvent("cc_guide_page_back", bundle);
            }
            HelpSession session = HelpSession.getInstance();
            HelpSession.HistoryReason unknownReason = HelpSession.HistoryReason.UNKNOWN;
            HelpSession.HistoryReason reason;
            // Page ordinals map to a reason a BLE history connection failed. UNKNOWN leaves the
            // session's last reason in place, so event 8 reports the most recent known cause.
            switch (pageName.ordinal()) {
                case 30:
                case 40:
                case 49:
                case 55:
                    reason = HelpSession.HistoryReason.BLE_HIST_PHONE_BLE_OFF;
                    break;
                case 31:
                case 41:
                case 50:
                case 56:
                    reason = HelpSession.HistoryReason.BLE_HIST_CAMERA_POWER_OFF;
                    break;
                case 32:
                case 33:
                case 42:
                case 43:
                case 51:
                case 52:
                case 57:
                case 58:
                    reason = HelpSession.HistoryReason.BLE_HIST_CAMERA_BLE_OFF;
                    break;
                case 34:
                case 35:
                case 44:
                case 45:
                case 59:
                case 60:
                case 61:
                case 62:
                case 63:
                case 64:
                    reason = HelpSession.HistoryReason.BLE_HIST_CAMERA_UNPAIRED_OR_OTHER_PHONE;
                    break;
                case 37:
                case 38:
                case 39:
                case 46:
                case 47:
                case 48:
                case 53:
                case 54:
                case 65:
                case 66:
                case 67:
                case 68:
                case 69:
                case 70:
                case 71:
                case 72:
                    reason = HelpSession.HistoryReason.BLE_HIST_PHONE_ERROR_ENCRYPT;
                    break;
                default:
                    reason = unknownReason;
                    break;
            }
            if (reason != unknownReason) {
                session.historyReason = reason;
            }
            // The reason's event name is added once with FALSE, and finishHelp later logs it with
            // success 0 unless TRUE was stored for it first.
            String eventName = analytics.getReasonEventName(reason);
            if (eventName != null && !analytics.reportEvents.containsKey(eventName)) {
                analytics.reportEvents.put(eventName, Boolean.FALSE);
            }
            analytics.lastIndex = position;
            analytics.lastPage = pageName;
        }

        // Camera search follows the page: waiting for BLE stops it, and waiting for a Wi-Fi join
        // starts it.
        if (HelpSession.getInstance().currentPage.progress == CCHelpPageInfo.PageProgress.WAIT_FOR_BLE_CONNECTED) {
            CCConnectionManager.getInstance().stopSearchCameraRequest();
        }
        if (HelpSession.getInstance().currentPage.progress == CCHelpPageInfo.PageProgress.WAIT_FOR_WIFI_JOIN) {
            CCConnectionManager.getInstance().startSearchCameraRequest();
        }
        // テキスト情報（pageName）を非表示にする
        ((TextView) findViewById(R.id.help_pageName_textView)).setVisibility(View.GONE);

        // backボタン
        if (position == 0) {
            ((Button) findViewById(R.id.help_previous_btn)).setVisibility(View.INVISIBLE);
        } else {
            ((Button) findViewById(R.id.help_previous_btn)).setVisibility(View.VISIBLE);
        }

        // nextボタン
        if (position == targetPages.size() - 1) {
            ((Button) findViewById(R.id.help_next_btn)).setVisibility(View.INVISIBLE);
        } else {
            ((Button) findViewById(R.id.help_next_btn)).setVisibility(View.VISIBLE);
        }

        ((ProgressBar) findViewById(R.id.help_progress_progressBar)).setProgress(targetPages.get(position).progress.ordinal());

        // 終了ページでは閉じるボタンを表示しない
        if (pageName == CCHelpPageInfo.PageName.Page_End
                || pageName == CCHelpPageInfo.PageName.Page_DV_End
                || pageName == CCHelpPageInfo.PageName.Page_BLE_Pairing_Complete
                || pageName == CCHelpPageInfo.PageName.Page_History_BLE_Pairing_Complete) {
            (findViewById(R.id.help_close_imageBtn)).setVisibility(View.GONE);
        }

        // EditTextにフォーカスが残っていれば外す
        if (pageName != CCHelpPageInfo.PageName.Page_Input_Model_Name) {
            // Leaving the model-name page drops focus from any EditText that still holds it.
            View focusedView = getCurrentFocus();
            if (focusedView instanceof EditText) {
                focusedView.clearFocus();
            }
        }

        // ペアリングページではペアリングガイドを表示する
        if (pageName == CCHelpPageInfo.PageName.Page_DS_BLE_Cam_Do_Pairing_r1
                || pageName == CCHelpPageInfo.PageName.Page_DC_BLE_Cam_Do_Pairing_r7
                || pageName == CCHelpPageInfo.PageName.Page_DS_BLE_Cam_Do_Pairing_r12
                || pageName == CCHelpPageInfo.PageName.Page_DS_BLE_Cam_Do_Pairing_r14
                || pageName == CCHelpPageInfo.PageName.Page_History_DS_BLE_Cam_Do_Pairing_r1
                || pageName == CCHelpPageInfo.PageName.Page_History_DS_BLE_Cam_Do_Pairing_r12) {
            // The same six pairing pages checked in onResume bring up the location permission
            // dialog each time they are selected.
            CCMessageManager messageManager = CCMessageManager.getInstance();
            Boolean disabled = Boolean.FALSE;
            messageManager.showRequestLocationPermissionDialog(this, disabled, disabled, disabled, disabled);
        }
    } // onPageSelected()
} //CCHelpActivity
