/*
 * A RelativeLayout that shows one slot of capture-setting buttons in a scrolling strip and picks
 * which buttons appear from the state of the connected camera. setType chooses the candidate list
 * for the slot, inflates a vertical or horizontal layout and calls refreshItems. refreshItems
 * filters the candidates through calcItem, rebuilds the SettingScrollView only when the filtered
 * order changed, and then marks the button for the current capture parameter through
 * updateSelection. While attached, the view listens on the event bus and runs refreshItems again
 * when camera events relevant to its slot arrive. Button clicks, and current parameters that
 * cannot be shown, go to the DispItemListener as onItemChanged and onItemReset.
 */
package jp.co.fenrovex.ic.cameraconnect.capture;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.fenrovex.eos.AsyncResult;
import com.fenrovex.eos.CameraEventListener2;
import com.fenrovex.eos.CameraEventTask2;
import com.fenrovex.eos.EventType;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSProperty;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EventBus;

import java.util.ArrayList;
import java.util.Arrays;

import jp.co.fenrovex.ic.cameraconnect.R;

// ---------------------------------------------------------
// 設定選択View
// ---------------------------------------------------------
public class CCSelectSettingView extends RelativeLayout
        implements
        CameraEventListener2,
        View.OnClickListener,
        ScrollViewListener {

    // ---------------------------------------------------------
    // 定数
    // ---------------------------------------------------------
    // --------------------------------------------------
    // 設定項目構成定義
    // --------------------------------------------------
    // ベーシック
    public final CaptureParam[] basicSettings = {
            CaptureParam.AE_MODE,
            CaptureParam.TV,
            CaptureParam.AV,
            CaptureParam.COMP,
            CaptureParam.COMP_ADJECTIVE,
            CaptureParam.ISO
    };

    // 全項目
    public final CaptureParam[] shootingSettings = {
            CaptureParam.DC_ZOOM,
            CaptureParam.DC_STROBE,
            CaptureParam.POWER_ZOOM,
            CaptureParam.TOGGLE_ZOOM,
            CaptureParam.FOCUS_LOCK,
            CaptureParam.WB,
            CaptureParam.METERING_MODE,
            CaptureParam.AF_MODE,
            CaptureParam.EVFAF,
            CaptureParam.DRIVE,
            CaptureParam.FLASH,
            CaptureParam.MOVIE_SELF_TIMER,
            CaptureParam.STILL_QUALITY,
            CaptureParam.MOVIE_QUALITY,
            CaptureParam.MOVIE_QUALITY_EX,
            CaptureParam.MOVIE_SOUND,
            CaptureParam.MOVIE_SOUND_4CH,
            CaptureParam.MOVIE_SERVO,
            CaptureParam.MF,
            CaptureParam.DIGITAL_ZOOM_RATE,
            CaptureParam.COLOR_FILTER,
            CaptureParam.CINEMA_VIEW,
            CaptureParam.WB_SHIFT,
            CaptureParam.MOVIE_PRE_REC
    };

    // クイック
    public final CaptureParam[] quickSettings = {
            CaptureParam.FOCUS_LOCK,
            CaptureParam.STILL_QUALITY,
            CaptureParam.MOVIE_QUALITY,
            CaptureParam.EVFAF,
            CaptureParam.DIGITAL_ZOOM_RATE,
            CaptureParam.COLOR_FILTER,
            CaptureParam.WB_SHIFT,
            CaptureParam.MOVIE_SOUND,
            CaptureParam.WB,
            CaptureParam.MOVIE_SELF_TIMER,
            CaptureParam.DRIVE
    };

    // フラッシュ
    public final CaptureParam[] flashSettings = {
            CaptureParam.FL_MODE,
            CaptureParam.FL_COMP,
            CaptureParam.FL_OUTPUT,
            CaptureParam.FL_SIMPLE_OUTPUT,
            CaptureParam.FL_ZOOM
    };

    // 詳細設定
    public final CaptureParam[] flashDetailSettings = {
            CaptureParam.FL_SYNCHRO_TIMING,
            CaptureParam.FL_FEB,
            CaptureParam.FL_COUNT,
            CaptureParam.FL_FREQUENCY,
            CaptureParam.FL_WIRELESS,
            CaptureParam.FL_RATIO_CONTROL,
            CaptureParam.FL_GROUP_DETAIL,
            CaptureParam.FL_WIRELESS_DETAIL
    };

    // 全項目
    public final CaptureParam[] flashAllSettings = {
            CaptureParam.FL_MODE,
            CaptureParam.FL_COMP,
            CaptureParam.FL_OUTPUT,
            CaptureParam.FL_SIMPLE_OUTPUT,
            CaptureParam.FL_ZOOM,
            CaptureParam.FL_SYNCHRO_TIMING,
            CaptureParam.FL_FEB,
            CaptureParam.FL_COUNT,
            CaptureParam.FL_FREQUENCY,
            CaptureParam.FL_WIRELESS,
            CaptureParam.FL_RATIO_CONTROL,
            CaptureParam.FL_GROUP_DETAIL,
            CaptureParam.FL_WIRELESS_DETAIL
    };

    // ---------------------------------------------------------
    // メンバ変数
    // ---------------------------------------------------------
    public SettingSlot                    viewType        = null;
    /**
     * Candidate parameters for this slot, copied by setType from one of the arrays above.
     * refreshItems iterates it and updateSelection checks membership in it, so both expect setType
     * to have run first. The list is raw and its elements are cast to CaptureParam when read.
     */
    public ArrayList                      currentItems    = null;
    /**
     * Cache of buttons keyed by CaptureParam ordinal. A button made once is reused on every later
     * refresh, even after it drops out of the strip, so its tag and click listener are set only
     * when it is created.
     */
    public final SparseArray              buttonViews     = new SparseArray<>();

    /**
     * Assigned in setType from the inflated layout, and then used by refreshItems, updateSelection
     * and onDetachedFromWindow.
     */
    public SettingScrollView              scrollView      = null;
    /**
     * Root of the inflated contents layout, found by ID in setType.
     */
    public View                           contentsView    = null;

    /**
     * Parameters currently in the scroll view, in display order. refreshItems compares the new
     * filtered list against this one to decide whether the strip must be rebuilt.
     */
    public final ArrayList<CaptureParam>  shownItems      = new ArrayList<>();
    /**
     * Scratch list that refreshItems fills and then clears within one call, so it is empty between
     * calls.
     */
    public final ArrayList<CaptureParam>  pendingItems    = new ArrayList<>();

    /**
     * Receives clicked parameters and reset requests. Every call site checks it for null, so the
     * view also runs without a listener.
     */
    public DispItemListener               dispListener    = null;
    /**
     * Button currently treated as the selection, or null. updateSelection compares its tag with
     * the capture mode to skip work when nothing changed.
     */
    public View                           selectedView    = null;

    /**
     * Chooses between the _h and _v layouts in setType and is passed to each new
     * SettingButtonView.
     */
    public boolean                        isHorizontal    = false;


    // ---------------------------------------------------------
    // コンストラクタ・デストラクタ
    // ---------------------------------------------------------
    public CCSelectSettingView(CCCaptureActivity context, boolean horizontal) {
        // Programmatic constructor. The view has no children until setType inflates them.
        super(context);

        // Must be set before setType, because the layout choice and button construction both read
        // it.
        isHorizontal = horizontal;
    }

    public CCSelectSettingView(Context context, AttributeSet attrs) {

        // XML constructor, with default style attribute 0.
        super(context, attrs, 0);

        // The TypedArray is opened in try-with-resources so it is released once the orientation
        // has been read.
        try (TypedArray a = context.obtainStyledAttributes(
                attrs,
                new int[]{
                        android.R.attr.orientation
                })) {
            // 固定値"horizontal"の値を取得
            int typeHorizontal = 0;
            // Index 0 is the only attribute in the array above, and the fallback is also 0, so a
            // layout that omits android:orientation is treated as horizontal.
            int orientation = a.getInt(
                    typeHorizontal,
                    typeHorizontal);
            // Only the value 0 counts as horizontal; any other orientation value gives the
            // vertical layout.
            isHorizontal = (orientation == typeHorizontal);
        }
    }


    // ---------------------------------------------------------
    // カメラ関連
    // ---------------------------------------------------------
    // カメラの準備が完了しているかを取得
    public static boolean isCameraReady() {
        // Ready needs a camera in mode 7. If its EVF AF mode property has items, that alone is
        // enough. If that property is null or empty, the camera counts as ready only in locked
        // function mode and with a non-empty AF mode property. For example, mode 7 with an empty
        // EVF list, locked mode on and two AF items gives true; the same state with locked mode
        // off gives false.
        EOSCore core            = EOSCore.instance;
        EOSCamera mCam          = core.camera;

        // No camera, or any mode other than 7, falls through to false.
        if ((mCam != null) &&
            (mCam.getCameraMode() == 7)) {

            AsyncResult evfAfMode = mCam.evfAfModeProperty;
            if ((evfAfMode == null) ||
                (evfAfMode.getItemCount() <= 0)) {

                // 機能制限モードでない場合は不可
                if (!CameraSettings.getInstance().isLockedFunctionMode()) {
                    return false;
                }
                // Fallback check, reached only in locked function mode.
                AsyncResult afMode = mCam.afModeProperty;
                if ((afMode == null) ||
                    (afMode.getItemCount() <= 0)) {

                    // 不可
                    return false;
                }
            }

            // 可能
            return true;
        }

        // カメラ未接続または状態が異なる場合は不可
        return false;
    }

    // スクロール状態に応じてスライドマークの表示を切り替え
    @Override
    public final void onScrollStateChanged(int scrollState) {
        // Both marks are looked up on every call. setType registers this listener only for slots
        // other than MAIN, whose layouts are expected to contain both marks.
        View mStartMark = findViewById(R.id.slide_start_mark);
        View mEndMark   = findViewById(R.id.slide_end_mark);

        // State 1 hides both marks; every other state, including 0, shows them again.
        if (scrollState == 1) {
            mStartMark.setVisibility(View.INVISIBLE);
            mEndMark.setVisibility(View.INVISIBLE);
        }
        else {
            mStartMark.setVisibility(View.VISIBLE);
            mEndMark.setVisibility(View.VISIBLE);
        }
    }


    // ---------------------------------------------------------
    // View取得
    // ---------------------------------------------------------
    // ボタンViewを取得(なければ生成)
    public final SettingButtonView getOrCreateButton(CaptureParam param) {
        SettingButtonView button    = null;

        // Lookup by ordinal means at most one button exists per CaptureParam for the life of this
        // view.
        button = (SettingButtonView)buttonViews.get(param.ordinal());
        if (button == null) {
            button = new SettingButtonView(
                    getContext(),
                    param,
                    isHorizontal);
            // The tag carries the parameter to onClick and lets updateSelection find this button
            // with findViewWithTag.
            button.setTag(param);
            button.setOnClickListener(this);
            buttonViews.put(param.ordinal(), button);
        }
        else {
            // A reused button is reset to unselected and refreshed from the current camera state.
            // updateSelection, which refreshItems runs afterwards, restores the selection.
            button.setSelected(false);
            button.updateValue();
            button.updateEnabled();
        }

        return button;
    }

    // 選択状態を更新
    public final void updateSelection() {
        // Selects the button whose tag equals the current capture mode. If that parameter belongs
        // to this slot but cannot be shown, the listener is asked to reset it instead.
        CameraSettings   captureStatus = CameraSettings.getInstance();

        // 撮影パラメータを取得
        CaptureParam currentParam = captureStatus.captureMode;
        // Nothing happens when the selected button already belongs to the current capture
        // parameter. refreshItems clears selectedView first to force a full pass.
        if ((selectedView == null) ||
           (currentParam != selectedView.getTag())) {

            // 選択状態を解除
            if (selectedView != null) {
                // The old button is unselected before any new lookup, so at most one button is
                // drawn as selected.
                selectedView.setSelected(false);
                selectedView = null;
            }
            // リストにある場合は選択状態に
            if (currentItems.contains(currentParam)) {

                // ビューを取得
                selectedView =
                        ((View) scrollView).findViewWithTag(currentParam);
                // The button is searched for under the scroll view by tag. An absent or hidden
                // button is handled like a parameter that cannot be shown.
                if ((selectedView != null) &&
                        (selectedView.getVisibility() == View.VISIBLE)) {
                    // MOVIE_SERVOが選択できない場合は
                    // 選択しないで設定モードの復元を行う
                    if ((currentParam == CaptureParam.MOVIE_SERVO) &&
                            (CameraSettings.getInstance().isTouchShutterAvailable() == false)) {

                        // For MOVIE_SERVO without touch shutter, the listener restores the setting
                        // mode instead. selectedView still points at the unselected button, so a
                        // later call with the same capture mode skips this whole block.
                        if (dispListener != null) {
                            // 設定モードの復元
                            dispListener.onItemReset(currentParam);
                        }
                    }
                    else {

                        //選択状態を有効に
                        selectedView.setSelected(true);
                    }
                }
                else {

                    // COMP_ADJECTIVE is exempt: when its button is missing or hidden no reset is
                    // requested, and selectedView keeps whatever findViewWithTag returned.
                    if (currentParam != CaptureParam.COMP_ADJECTIVE) {

                        if (dispListener != null) {

                            // 設定モードの復元
                            dispListener.onItemReset(currentParam);
                        }
                    }
                }
            }
            else {
                // Parameters outside this slot's list leave nothing selected.
                selectedView = null;
            }
        }
    }

    // 項目の配置
    public final void refreshItems() {
        // Does nothing unless a camera is connected and the touch panel is enabled; otherwise the
        // strip keeps its old contents.
        EOSCore     core        = EOSCore.instance;
        EOSCamera   mCam        = core.camera;

        if (mCam != null && mCam.connected) {
            // カメラ接続済みでタッチパネル有効時
            if (CameraSettings.getInstance().isTouchPanelEnabled) {

                CaptureParam        itemData    = null;
                ArrayList           items       = currentItems;
                boolean             hasChanged  = false;

                // 項目構成を再作成
                for (Object obj : items) {
                    // currentItems is raw, so each element is cast back to CaptureParam here.
                    itemData    = (CaptureParam)obj;

                    // 項目表示可能かを判定
                    if (calcItem(itemData)) {
                        // Visible items keep the order they have in currentItems.
                        pendingItems.add(itemData);
                    }
                }

                // Order matters as well as membership. Shown [AE_MODE, TV, ISO] against pending
                // [AE_MODE, TV, AV, ISO] differs in size and triggers a rebuild. Shown [TV, AV]
                // against pending [AV, TV] has the same size but fails at index 0, so it also
                // rebuilds.
                if (shownItems.size() == pendingItems.size()) {
                    for (int i = 0; i < shownItems.size(); i++) {
                        // Enum constants are compared by identity, which is exact for enums.
                        if (shownItems.get(i) != pendingItems.get(i)) {
                            hasChanged = true;
                            break;
                        }
                    }
                }
                else {
                    hasChanged = true;
                }

                // 項目構成が変化した場合
                if (hasChanged) {
                    // The strip is emptied and refilled in pending order, with cached buttons
                    // reused and missing ones created.
                    scrollView.clear();
                    for (CaptureParam param : pendingItems) {
                        scrollView.addItem(
                                getOrCreateButton(param));
                    }
                    shownItems.clear();
                    shownItems.addAll(pendingItems);
                }
                else {
                    // 項目構成が変化していない場合
                    for (CaptureParam param : pendingItems) {
                        // Without a rebuild, each visible button still goes through
                        // getOrCreateButton so its value and enabled state follow the camera.
                        getOrCreateButton(param);
                    }
                }
                // Clearing here keeps pendingItems empty for the next call, since the loop above
                // only appends to it.
                pendingItems.clear();

                // 選択状態をリセットする
                selectedView = null;
                // 選択状態を更新する
                updateSelection();
            }
        }
    }

    // スロットごとにカメライベントを処理
    @Override
    public final void onCameraEvent(Object sender, CameraEventTask2 args) {

        // Events are ignored until setType has assigned a slot.
        if (viewType != null) {

            int kind        = args.kind;
            Object target   = args.target;

            // スロット種別
            SettingSlot main = SettingSlot.MAIN;
            SettingSlot sub  = SettingSlot.SUB;

            // Kinds 38 and 39 both carry an AsyncResult whose own kind decides which slots
            // refresh. Kind 72 refreshes the SUB slot only for the listed model IDs.
            if (kind == 38) {

                AsyncResult result = (AsyncResult) target;
                if (result != null) {

                    switch (result.kind) {

                        case 1024:
                        case 1025:
                        case 1046:
                        case 1280:
                        case 1281:
                        case 16778274:
                        case 16778275:

                            // These result kinds refresh only MAIN and SUB; every other slot
                            // returns.
                            if (!((viewType == main) || (viewType == sub))) {
                                return;
                            }
                            refreshItems();
                            break;

                        case 1028:
                        case 16778289:

                            // These two result kinds refresh only the SUB slot.
                            if (viewType == sub) {

                                refreshItems();
                            }
                            break;

                        default:
                            break;
                    }
                }
            }

            else if (kind == 39) {

                AsyncResult result = (AsyncResult) target;
                if (result != null) {

                    switch (result.kind) {

                        case 1025:
                        case 1028:
                        case 1046:
                        case 1280:
                        case 1281:
                        case 16778274:
                        case 16778275:

                            // Same slot rule as the matching cases under kind 38, except that 1028
                            // here also refreshes MAIN.
                            if (!((viewType == main) || (viewType == sub))) {
                                return;
                            }
                            refreshItems();
                            return;

                        case 1031:
                        case 1155:

                            // 1031 and 1155 break instead of returning. After this MAIN refresh,
                            // the check below the switch also refreshes SUB, so SUB gets one
                            // refresh and other slots get none.
                            if (viewType == main) {
                                refreshItems();
                            }
                            break;

                        // These result kinds do nothing in the switch and go on to the SUB refresh
                        // after it.
                        case 1143:
                        case 1152:
                        case 16777736:
                            break;

                        case 8198:
                        case 8200:
                        case 8203:
                        case 8208:
                        case 8210:
                        case 8230:
                        case 8241:
                        case 8242:

                            // These result kinds concern only the FLASH_SUB and FLASH_ALL slots.
                            if (!((viewType == SettingSlot.FLASH_SUB) || (viewType == SettingSlot.FLASH_ALL))) {
                                return;
                            }
                            refreshItems();
                            return;

                        case 8199:
                        case 8202:
                        case 8206:

                            // These result kinds concern only the FLASH_MAIN and FLASH_ALL slots.
                            if (!((viewType == SettingSlot.FLASH_MAIN) || (viewType == SettingSlot.FLASH_ALL))) {
                                return;
                            }
                            refreshItems();
                            return;

                        default:
                            // Unlisted result kinds return without reaching the SUB refresh.
                            return;
                    }

                    // Reached only by the cases that break: 1031, 1155, 1143, 1152 and 16777736.
                    if (viewType == sub) {
                        refreshItems();
                    }
                }
            }
            else if (kind == 72) {
                // The model list here is identical to the one in calcItem's ordinal 8 branch, so a
                // refresh is requested exactly for the models whose item there can appear.
                if (viewType == sub) {
                    EOSCore core            = EOSCore.instance;
                    EOSCamera mCam          = core.camera;
                    // カメラ種別をチェック
                    if (mCam != null) {
                        switch(mCam.modelId) {
                            case -2147482800:
                            case -2147482619:
                            case -2147482616:
                            case -2147482601:
                            case -2147482591:
                            case -2147482571:
                            case -2147482570:
                            case -2147482569:
                            case -2147482544:
                            case -2147482475:
                            case -2147482474:
                            case -2147482346:
                            case -2147482345:
                            case -2147482344:
                            case -2147482301:
                            case 1073742360:
                            case 1073742375:
                                refreshItems();
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
    }

    // 項目を表示可能かを判定(項目の並び順で分岐)
    private boolean calcItem(CaptureParam itemData) {
        // Starts from false, so a disconnected camera, or any ordinal without a branch, hides the
        // item. Branches key on CaptureParam ordinals, so reordering or inserting enum constants
        // moves items under other rules.
        boolean result              = false;
        EOSCore core                = EOSCore.instance;
        EOSCamera mCam              = core.camera;

        if (mCam != null && mCam.connected) {
            CameraSettings captureStatus = CameraSettings.getInstance();
            AsyncResult value;
            switch (itemData.ordinal()) {
                case 1: {
                    result = mCam.isPropertyAvailable(1024);
                    break;
                }
                case 2: {
                    // Shown when either the item's own property code or 16778347 is available.
                    result = mCam.isPropertyAvailable(itemData.getPropertyCode()) ||
                             mCam.isPropertyAvailable(16778347);
                    break;
                }
                case 3:
                case 6:
                case 31: {
                    // 可能な項目かをチェック
                    result = mCam.isPropertyAvailable(itemData.getPropertyCode());
                    break;
                }
                case 4: {
                    // This item depends on its property only when isCameraReady is false; when the
                    // camera is ready it stays hidden.
                    if (!isCameraReady()) {
                        result = mCam.isPropertyAvailable(itemData.getPropertyCode());
                    }
                    break;
                }
                case 5: {
                    // Shown exactly when isCameraReady is true, which complements the ordinal 4
                    // rule.
                    result = isCameraReady();
                    break;
                }
                case 7: {
                    result = (mCam.getCameraMode() == 4) ||
                             (mCam.getCameraMode() == 3);
                    break;
                }
                case 8: {
                    // Only the listed models can show this item, and then only when
                    // hasExtendedFeature returns true.
                    switch(mCam.modelId) {
                        case -2147482800:
                        case -2147482619:
                        case -2147482616:
                        case -2147482601:
                        case -2147482591:
                        case -2147482571:
                        case -2147482570:
                        case -2147482569:
                        case -2147482544:
                        case -2147482475:
                        case -2147482474:
                        case -2147482346:
                        case -2147482345:
                        case -2147482344:
                        case -2147482301:
                        case 1073742360:
                        case 1073742375: {
                            result = CameraSettings.hasExtendedFeature();
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                }
                case 9: {
                    result = (mCam.getCameraMode() == 6);
                    break;
                }
                case 10: {
                    // Models -2147482524 and -2147482523 never show it; other models need a
                    // non-empty flash property list.
                    switch(mCam.modelId) {
                        case -2147482524:
                        case -2147482523:
                            break;
                        default: {
                            value = mCam.flashProp;
                            result = (value != null && value.getItemCount() > 0);
                            break;
                        }
                    }
                    break;
                }
                case 11: {
                    // Needs mode 3 or 4, remote mode off and property 1537.
                    result = ((mCam.getCameraMode() == 4) ||
                              (mCam.getCameraMode() == 3)) &&
                             !captureStatus.isRemoteModeActive() &&
                             mCam.isPropertyAvailable(1537);
                    break;
                }
                case 12: {
                    // Mode 6 hides it regardless of property 262.
                    if (mCam.getCameraMode() != 6) {
                        result = mCam.isPropertyAvailable(262);
                    }
                    break;
                }
                case 13: {
                    result = (mCam.getCameraMode() != 6) &&
                             !captureStatus.isRemoteModeActive() &&
                             mCam.isPropertyAvailable(1027);
                    break;
                }
                case 14: {
                    // Property 1028 must be available, and either a movie setting exists and cannot
                    // be written (disabled), or the movie setting property value is 3.
                    result = mCam.isPropertyAvailable(1028) &&
                             ((mCam.getMovieSetting() != null &&
                               (mCam.getMovieSetting().getPropAccess() & EOSProperty.EOS_PROP_ACCESS_WRITE) == 0) ||
                              (mCam.movieSettingProp != null && mCam.movieSettingProp.getValue() != null && ((Integer) mCam.movieSettingProp.getValue()).intValue() == 3));
                    break;
                }
                case 15: {
                    result = (mCam.isPropertyAvailable(1294) &&
                              mCam.getMovieSetting() != null &&
                              (mCam.getMovieSetting().getPropAccess() & EOSProperty.EOS_PROP_ACCESS_WRITE) != 0);
                    break;
                }
                case 16: {
                    result = !captureStatus.isRemoteModeActive() &&
                             mCam.isPropertyAvailable(1025);
                    break;
                }
                // Hidden only while the capture screen is in mode 1 (CameraSettings.exposureMode
                // mirrors CCCaptureActivity.captureMode).
                case 17: {
                    result = (CameraSettings.getInstance().exposureMode != 1);
                    break;
                }
                case 18: {
                    // Mode 6 never shows it, and mode 4 shows it only while live view is running;
                    // property 256 and remote mode off are also required.
                    result = (mCam.getCameraMode() != 6) &&
                             ((mCam.getCameraMode() != 4) || mCam.isLiveViewRunning()) &&
                             mCam.isPropertyAvailable(256) &&
                             !captureStatus.isRemoteModeActive();
                    break;
                }
                case 19: {
                    result = (mCam.getCameraMode() == 1) ||
                             (mCam.getCameraMode() == 2);
                    break;
                }
                case 20: {
                    result = !captureStatus.isWirelessConnected() &&
                             captureStatus.isRemoteModeActive() &&
                             mCam.isPropertyAvailable(16778275);
                    break;
                }
                case 21: {
                    result = !captureStatus.isWirelessConnected() &&
                             captureStatus.isRemoteModeActive() &&
                             mCam.isPropertyAvailable(17827014);
                    break;
                }
                case 22:
                case 23: {
                    // Ordinals 22 and 23 share one rule and are told apart by
                    // isLegacyFocusSupported: 23 needs it true and 22 needs it false, so at most
                    // one of the two can be visible for a given state.
                    boolean legacyExpected = (itemData.ordinal() == 23);
                    if ((captureStatus.isLegacyFocusSupported == legacyExpected) &&
                        captureStatus.isRemoteModeActive()) {
                        switch (mCam.modelId) {
                            case -2147482807:
                            case -2147482619:
                            case -2147482618:
                            case -2147482616:
                            case -2147482601:
                            case -2147482591:
                            case -2147482588:
                            case -2147482584:
                            case -2147482573:
                            case -2147482571:
                            case -2147482570:
                            case -2147482569:
                            case -2147482544:
                            case -2147482541:
                            case -2147482524:
                            case -2147482523:
                            case -2147482520:
                            case -2147482496:
                            case -2147482495:
                            case -2147482489:
                            case -2147482479:
                            case -2147482475:
                            case -2147482474:
                            case -2147482473:
                            case -2147482472:
                            case -2147482346:
                            case -2147482345:
                            case -2147482344:
                            case -2147482301:
                            case 1042:
                            case 2053:
                            case 2056:
                            case 2065:
                            case 2066:
                                result = mCam.isPropertyAvailable(16778279);
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                }
                case 24: {
                    result = captureStatus.isRemoteModeActive() &&
                             captureStatus.isCachedFeatureEnabled();
                    break;
                }
                case 25: {
                    result = captureStatus.isRemoteModeActive() &&
                             mCam.isPropertyAvailable(16778328);
                    break;
                }
                case 26: {
                    // Three models never show this item. Others need the property, remote mode and
                    // no movie recording in progress.
                    switch (mCam.modelId) {
                        case -2147482524:
                        case -2147482523:
                        case -2147482496:
                            break;
                        default:
                            result = mCam.isPropertyAvailable(itemData.getPropertyCode()) &&
                                     !mCam.isMovieRecording() &&
                                     captureStatus.isRemoteModeActive();
                            break;
                    }
                    break;
                }
                case 29: {
                    // Only mode 7 can show it, and then only when the quick property list has
                    // items.
                    if (mCam.getCameraMode() == 7) {
                        value = mCam.quickProp;
                        result = (value != null && value.getItemCount() > 0);
                    }
                    break;
                }
                case 27:
                case 28:
                case 30:
                case 32:
                case 33:
                case 34:
                case 35:
                case 36:
                case 37:
                case 38:
                case 39:
                case 40:
                case 41:
                case 42:
                case 64: {
                    // 設定可能な値があるかをチェック
                    value = mCam.getPropertyItem(itemData.getPropertyCode());
                    // General rule for the remaining ordinals: shown when the camera reports at
                    // least one selectable value for the item's property code.
                    result = (value != null && value.getItemCount() > 0);
                    break;
                }
                default:break;
            }
        }
        return result;
    }

    public View getContentsView() {
        return contentsView;
    }


    // ---------------------------------------------------------
    // 画面描画関連
    // ---------------------------------------------------------

    // ---------------------------------------------------------
    // Viewが付加されたタイミングでの処理
    // ---------------------------------------------------------
    @Override
    public final void onAttachedToWindow() {
        // Registration here and removal in onDetachedFromWindow limit camera events to the time
        // the view is attached.
        super.onAttachedToWindow();

        // Removing before adding keeps a view that is attached again from being registered twice.
        EventBus eventBus = EventBus.instance;

        // 一旦イベントリスナを削除
        eventBus.removeListener(this);

        // イベントリスナを登録
        eventBus.addListener(EventType.EOS_CORE_EVENT, this);
        eventBus.addListener(EventType.EOS_CAMERA_EVENT, this);
    }

    // ---------------------------------------------------------
    // Viewが取り外されたタイミングでの処理
    // ---------------------------------------------------------
    @Override
    public final void onDetachedFromWindow() {
        EventBus eventBus = EventBus.instance;
        // Unregistering first stops refreshItems from running on a detached view.
        eventBus.removeListener(this);

        // Uses scrollView, so setType must have run before the view is detached.
        scrollView.setScrollViewListener(null);

        super.onDetachedFromWindow();
    }


    // ---------------------------------------------------------
    // イベント処理
    // ---------------------------------------------------------

    // ---------------------------------------------------------
    // ボタン押下処理
    // ---------------------------------------------------------
    @Override
    public final void onClick(View view) {

        // 設定項目選択
        if (dispListener != null) {
            // The tag is the CaptureParam set in getOrCreateButton; the listener decides what
            // selecting it means.
            dispListener.onItemChanged(
                    (CaptureParam)view.getTag());
        }
    }


    // ---------------------------------------------------------
    // セッター
    // ---------------------------------------------------------

    // 表示項目リストリスナ
    public void setDispListener(DispItemListener listener) {
        dispListener = listener;
    }

    // スロットタイプを設定
    public void setType(SettingSlot baseType) {
        // viewType is assigned before the list so that onCameraEvent can act on it. The switch
        // keys on SettingSlot ordinals, and an ordinal without a case leaves currentItems as it
        // was, which may be null.
        viewType = baseType;

        // リストを作成(スロット種別の並び順で分岐)
        switch (baseType.ordinal()) {
            case 0:
                // Each case copies its array into a new list, so later changes to currentItems do
                // not write through to the array.
                currentItems = new ArrayList<>(
                        Arrays.asList(basicSettings));
                break;
            // Ordinal 1 shows the quick list when the camera is in mode 7. Otherwise, including
            // when no camera is present, it shows the full shooting list.
            case 1:
                // カメラの状態を取得
                EOSCore core   = EOSCore.instance;
                EOSCamera mCam = core.camera;

                if (mCam != null) {
                    if (mCam.getCameraMode() == 7) {
                        // クイック設定項目側を表示

                        currentItems = new ArrayList<>(
                                Arrays.asList(quickSettings));
                        break;
                    }
                }
                currentItems = new ArrayList<>(
                        Arrays.asList(shootingSettings));
                break;
            case 2:
                currentItems = new ArrayList<>(
                        Arrays.asList(flashSettings));
                break;
            case 3:
                currentItems = new ArrayList<>(
                        Arrays.asList(flashDetailSettings));
                break;
            case 4:
                currentItems = new ArrayList<>(
                        Arrays.asList(flashAllSettings));
                break;
            default:
                break;
        }

        // 項目選択contentsViewを作成(縦横で変更する)
        int contentsId = isHorizontal?
                R.layout.capture_slide_btn_setting_view_h:
                R.layout.capture_slide_btn_setting_view_v;

        // 項目選択contentsViewを作成
        LayoutInflater.from(getContext()).inflate(
                contentsId,
                this);
        // Inflation attaches the chosen layout under this view, so the children below can then be
        // found by ID.
        contentsView = findViewById(R.id.capture_prop_setting_contents_view);

        // スクロールViewを取得
        scrollView = (SettingScrollView)findViewById(
                R.id.setting_scroll_view);

        // メイン設定時
        if( (viewType != null) && (viewType == SettingSlot.MAIN)) {
            // MAIN removes both slide marks from the layout and never registers a scroll listener,
            // so onScrollStateChanged never makes them visible again.
            View mStartMark = findViewById(R.id.slide_start_mark);
            if (mStartMark != null) {
                mStartMark.setVisibility(View.GONE);
            }
            View mEndMark   = findViewById(R.id.slide_end_mark);
            if(mEndMark != null) {
                mEndMark.setVisibility(View.GONE);
            }
        }
        else {
            // スクロールリスナの登録
            scrollView.setScrollViewListener(this);
        }

        // 項目の再配置
        refreshItems();
    }
}
