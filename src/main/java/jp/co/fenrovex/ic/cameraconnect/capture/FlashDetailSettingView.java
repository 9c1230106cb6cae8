/*
 * Shows the flash detail settings as a scrollable list of rows, each pairing a left item (a
 * group's mode, or NONE) with a right item (that group's output or compensation, or another flash
 * setting), chosen by which properties the current camera reports with at least one item.
 * updateItems collects the pairs into two scratch lists and compares them with the snapshot from
 * the previous build. Only when they differ does it rebuild the rows, reusing an old row view
 * whose pair of property codes matches. onItemReset closes any open detail view, hides the mask
 * and calls updateItems again, and every button reports its clicks through one shared
 * ClickHandler.
 */
package jp.co.fenrovex.ic.cameraconnect.capture;

import androidx.constraintlayout.widget.ConstraintSet;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenrovex.eos.AsyncResult;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;

import app.listeners.ClickHandler;
import app.libversion.MultiHelper;

import java.util.ArrayList;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.CaptureDisplayMapper;

/**
 * ストロボ詳細設定画面
 */
public final class FlashDetailSettingView extends RelativeLayout implements DispItemListener {
    /**
     * Container the rows are added to; it is emptied and refilled on every rebuild.
     */
    public final ViewGroup scrollInnerView;
    public final View settingMaskView;

    /**
     * Row views from the last rebuild, index-aligned with lastSecondaryItems and lastPrimaryItems
     * so a row can be found again by its pair of codes.
     */
    public View[] itemViews;

    /**
     * Candidate right-column items, used only when no group mode has items; their order here
     * becomes the row order in that case.
     */
    public final CaptureParam[] allFlashItems = {
            CaptureParam.FL_SENDER_FIRING,
            CaptureParam.FL_GROUP,
            CaptureParam.FL_GROUP_AB_RATIO,
            CaptureParam.FL_GROUP_A_OUTPUT,
            CaptureParam.FL_GROUP_A_COMP,
            CaptureParam.FL_GROUP_B_OUTPUT,
            CaptureParam.FL_GROUP_B_COMP,
            CaptureParam.FL_GROUP_C_OUTPUT,
            CaptureParam.FL_GROUP_C_COMP,
            CaptureParam.FL_GROUP_D_OUTPUT,
            CaptureParam.FL_GROUP_D_COMP,
            CaptureParam.FL_GROUP_E_OUTPUT,
            CaptureParam.FL_GROUP_E_COMP,
            CaptureParam.FL_RADIO_CHANNEL,
            CaptureParam.FL_RADIO_ID
    };

    /**
     * Group mode properties checked in this order, so the groups that are present appear in the
     * order A to E.
     */
    public final CaptureParam[] groupModeItems = {
            CaptureParam.FL_GROUP_A_MODE,
            CaptureParam.FL_GROUP_B_MODE,
            CaptureParam.FL_GROUP_C_MODE,
            CaptureParam.FL_GROUP_D_MODE,
            CaptureParam.FL_GROUP_E_MODE
    };

    public FlashSettingView activeDetailView = null;
    public CaptureParam selectedItem = null;

    /**
     * Right and left items of the last built list, stored as parallel arrays; null until the first
     * rebuild, which the comparison treats as length zero.
     */
    public CaptureParam[] lastSecondaryItems;
    public CaptureParam[] lastPrimaryItems;

    /**
     * Scratch lists filled by updateItems; entry i of each forms one row, so every add keeps both
     * the same length, and both are cleared before the method leaves once they have been filled.
     */
    public final ArrayList<CaptureParam> leftItems = new ArrayList<>();
    public final ArrayList<CaptureParam> rightItems = new ArrayList<>();

    public CaptureObserver stateCallback = null;

    /**
     * Shared by every button made in createItemButton; the button's tag holds its CaptureParam.
     */
    public final ClickHandler itemClickListener = new ClickHandler(9, this);

    public FlashDetailSettingView(CCCaptureActivity context) {
        super(context, null, 0);

        // Attaches the layout to this view, so the lookups below find its children.
        LayoutInflater.from(context).inflate(R.layout.capture_flash_detail_setting_view, this, true);
        scrollInnerView = findViewById(R.id.capture_flash_detail_scroll_inner_view);

        settingMaskView = findViewById(R.id.capture_flash_detail_setting_mask);
        // A clickable view consumes the touches that reach it, so while the mask is visible the
        // rows beneath it don't react.
        settingMaskView.setClickable(true);

        // Builds the first list at construction; with no usable camera nothing is built until a
        // later updateItems call.
        updateItems();
    }

    /**
     * Returns null when there is no context, so callers must check. The param is stored as the tag
     * so the click handler can tell which setting was tapped.
     */
    public final SettingButtonView createItemButton(CaptureParam param) {
        Context context = getContext();
        if (context == null) {
            return null;
        }
        SettingButtonView button = new SettingButtonView(context, param, true);
        button.setBackgroundResource(R.drawable.selector_capture_frame_btn);
        button.setImageTintList(getResources().getColorStateList(R.color.selector_capture_func_btn, getContext().getTheme()));
        button.setTag(param);
        button.setOnClickListener(itemClickListener);
        return button;
    }

    public final void updateItems() {
        // 操作可能なカメラがない場合は何もしない
        EOSCamera camera = EOSCore.instance.camera;
        // Without a usable camera the list keeps whatever rows it already has.
        if (camera == null || !camera.isDisplayModeSupported()) {
            return;
        }

        // 調光モード読み取り
        for (CaptureParam groupMode : groupModeItems) {
            // A group counts as present only if its mode property reports at least one item.
            AsyncResult modeResult = camera.getPropertyItem(groupMode.getPropertyCode());
            // 調光モードが設定されていないグループは無視
            if (modeResult == null || modeResult.getItemCount() <= 0) {
                continue;
            }

            leftItems.add(groupMode);
            // The output or compensation for the same group; NONE if the camera offers neither,
            // which leaves the right side of that row empty.
            rightItems.add(getGroupOutputComp(groupMode));
        }

        // No group modes at all: fall back to one row per available flash item, each with an empty
        // left side.
        if (leftItems.isEmpty()) {
            for (CaptureParam item : allFlashItems) {
                AsyncResult result = camera.getPropertyItem(item.getPropertyCode());
                if (result != null && result.getItemCount() > 0) {
                    rightItems.add(item);
                    leftItems.add(CaptureParam.NONE);
                }
            }
        } else {
            // 発光
            AsyncResult firingResult = camera.flSenderFiringValue;
            if (firingResult != null && firingResult.getItemCount() > 0) {
                // Inserted at index 0 in both lists, so firing becomes the first row and the lists
                // stay aligned.
                rightItems.add(0, CaptureParam.FL_SENDER_FIRING);
                leftItems.add(0, CaptureParam.NONE);
            }

            // 無線チャンネル
            AsyncResult radioChannelResult = camera.flRadioChannelValue;
            if (radioChannelResult != null && radioChannelResult.getItemCount() > 0) {
                // Radio channel and ID are appended after the group rows.
                rightItems.add(CaptureParam.FL_RADIO_CHANNEL);
                leftItems.add(CaptureParam.NONE);
            }

            // 無線ID
            AsyncResult radioIdResult = camera.flRadioIdValue;
            if (radioIdResult != null && radioIdResult.getItemCount() > 0) {
                rightItems.add(CaptureParam.FL_RADIO_ID);
                leftItems.add(CaptureParam.NONE);
            }
        }

        // 差分があるか比較
        if (rightItems.size() == (lastSecondaryItems != null ? lastSecondaryItems.length : 0) &&
                leftItems.size() == (lastPrimaryItems != null ? lastPrimaryItems.length : 0)) {
            // Equal sizes and the same property code at every index mean the visible rows are
            // already right. Because a missing snapshot counts as length zero, an empty new list
            // with no snapshot also matches and nothing is built. For example, last right codes
            // [X, Y] against new [X, Z] set match to false at index 1.
            boolean match = true;
            if (lastSecondaryItems != null) {
                for (int i = 0; i < lastSecondaryItems.length; i++) {
                    if (lastSecondaryItems[i].getPropertyCode() != rightItems.get(i).getPropertyCode()) {
                        match = false;
                        break;
                    }
                }
            }
            if (lastPrimaryItems != null) {
                for (int i = 0; i < lastPrimaryItems.length; i++) {
                    if (lastPrimaryItems[i].getPropertyCode() != leftItems.get(i).getPropertyCode()) {
                        match = false;
                        break;
                    }
                }
            }
            if (match) {
                // The scratch lists must be emptied here, or the next call would append to these
                // entries and misalign every row.
                leftItems.clear();
                rightItems.clear();
                return;
            }
        }

        // Copies the pairs out before the scratch lists are cleared for the next call.
        CaptureParam[] primaryList = new CaptureParam[leftItems.size()];
        leftItems.toArray(primaryList);
        CaptureParam[] secondaryList = new CaptureParam[rightItems.size()];
        rightItems.toArray(secondaryList);

        leftItems.clear();
        rightItems.clear();

        // リストを構築
        View[] listItems = new View[secondaryList.length];

        // Detaching every old row lets a matching old view be added back below, since it no longer
        // has a parent.
        scrollInnerView.removeAllViews();
        View listView = null;
        for (int index = 0; index < listItems.length; index++) {
            CaptureParam item1 = secondaryList[index];
            CaptureParam item2 = primaryList[index];

            int oldViewCount = (itemViews != null) ? itemViews.length : 0;
            // Reuse is tried only when the stored views and both snapshot arrays share the same
            // non-zero length. The first old row whose right and left codes both equal this row's
            // is moved over as it is, without rebuilding its label or controls.
            if ((oldViewCount != 0) && (oldViewCount == lastSecondaryItems.length) && (oldViewCount == lastPrimaryItems.length)) {
                boolean isFound = false;
                for (int j = 0; j < oldViewCount; j++) {
                    // 以前のListViewと一致するViewが存在する場合は、このViewは有効とする
                    if ((lastSecondaryItems[j].getPropertyCode() == item1.getPropertyCode()) &&
                            (lastPrimaryItems[j].getPropertyCode() == item2.getPropertyCode())) {
                        isFound = true;
                        listView = itemViews[j];
                        break;
                    }
                }
                if (isFound) {
                    listItems[index] = listView;
                    // ListViewを追加する
                    scrollInnerView.addView(listView);
                    continue;
                }
            }

            Context context = getContext();
            // Without a context no row can be inflated, so the method stops here. The snapshot
            // fields keep their earlier values, and the container holds only the rows added so
            // far.
            if (context == null) {
                return;
            }
            // The container is passed only for layout params and the row is not attached yet; it
            // is added at the end of the loop.
            ConstraintLayout itemView = (ConstraintLayout) LayoutInflater.from(context).inflate(R.layout.capture_flash_detail_setting_list_item, scrollInnerView, false);
            TextView textView = itemView.findViewById(R.id.flash_detail_item_label);
            // 左右のアイテムが両方NONEの場合は空の行になる
            buildRow:
            {
                // Right item present: set the label and place a control near the right edge.
                if (item1 != CaptureParam.NONE) {
                    // 右側のラベル決定
                    textView.setText(CaptureDisplayMapper.getFlashLabel(item1.getPropertyCode(), true));

                    // ボタン表示
                    if ((item1 == CaptureParam.FL_RADIO_CHANNEL) || (item1 == CaptureParam.FL_RADIO_ID)) {
                        // ボタンではないアイテムはTextViewのみ表示
                        TextView textItem = new TextView(context);
                        // The shown value is read again from the camera here; if the camera or its
                        // result is missing, the text stays empty.
                        textItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_medium));
                        textItem.setTextColor(Color.WHITE);

                        EOSCamera currentCamera = EOSCore.instance.camera;
                        if (currentCamera != null && currentCamera.isDisplayModeSupported()) {
                            AsyncResult result = currentCamera.getPropertyItem(item1.getPropertyCode());
                            if (result != null && result.getResult() != null) {
                                textItem.setText(CaptureDisplayMapper.INSTANCE.getDisplayText(item1.getPropertyCode(), (int) result.getResult()));
                            }
                        }

                        // A generated id is needed because ConstraintSet refers to views by id.
                        int viewId = View.generateViewId();
                        textItem.setId(viewId);
                        itemView.addView(textItem);

                        // In ConstraintSet, -2 is WRAP_CONTENT, 7, 6, 3 and 4 are the END, START,
                        // TOP and BOTTOM sides, and 0 is PARENT_ID. The view therefore wraps its
                        // content, sits 16 dp from the parent's end and is centered vertically;
                        // with density 2.0 the margin is 32 px.
                        ConstraintSet constraints = new ConstraintSet();
                        constraints.clone(itemView);
                        constraints.constrainWidth(viewId, -2);
                        constraints.constrainHeight(viewId, -2);
                        constraints.connect(viewId, 7, ConstraintSet.PARENT_ID, 7, (int) (16.0f * getResources().getDisplayMetrics().density));
                        constraints.connect(viewId, 3, 0, 3);
                        constraints.connect(viewId, 4, 0, 4);
                        constraints.applyTo(itemView);
                    } else {
                        SettingButtonView itemButton = createItemButton(item1);
                        // A null button jumps out of buildRow and skips the left item as well; the
                        // row is still added below with only its label.
                        if (itemButton == null) {
                            break buildRow;
                        }
                        int viewId = View.generateViewId();
                        itemButton.setId(viewId);
                        itemView.addView(itemButton);

                        ConstraintSet constraints = new ConstraintSet();
                        constraints.clone(itemView);
                        constraints.constrainWidth(viewId, -2);
                        constraints.constrainHeight(viewId, -2);
                        constraints.connect(viewId, 7, ConstraintSet.PARENT_ID, 7, (int) (16.0f * getResources().getDisplayMetrics().density));
                        constraints.connect(viewId, 3, 0, 3);
                        constraints.connect(viewId, 4, 0, 4);
                        // The label's end is tied to the button's start, so the label is laid out
                        // before the button; the text-only branch above has no such link.
                        constraints.connect(R.id.flash_detail_item_label, 7, viewId, 6);
                        constraints.applyTo(itemView);
                    }
                }

                if (item2 != CaptureParam.NONE) {
                    // 左側のラベル決定
                    textView.setText(CaptureDisplayMapper.getFlashLabel(item2.getPropertyCode(), true));

                    // ボタン表示
                    SettingButtonView itemButton = createItemButton(item2);
                    if (itemButton != null) {
                        int viewId = View.generateViewId();
                        itemButton.setId(viewId);
                        itemView.addView(itemButton);

                        ConstraintSet constraints = new ConstraintSet();
                        constraints.clone(itemView);
                        constraints.constrainWidth(viewId, -2);
                        constraints.constrainHeight(viewId, -2);
                        // The left button sits 114 dp from the parent's end, further in than the
                        // right control's 16 dp; with density 2.0 that is 228 px.
                        constraints.connect(viewId, 7, ConstraintSet.PARENT_ID, 7, (int) (114.0f * getResources().getDisplayMetrics().density));
                        constraints.connect(viewId, 3, 0, 3);
                        constraints.connect(viewId, 4, 0, 4);
                        constraints.applyTo(itemView);
                    }
                }
            }

            listItems[index] = itemView;
            scrollInnerView.addView(itemView);
        }
        // These are stored only after a full build, and become the reference for the next
        // comparison and for view reuse.
        lastSecondaryItems = secondaryList;
        lastPrimaryItems = primaryList;
        itemViews = listItems;
    }

    /**
     * Picks the control shown beside a group's mode: compensation if the camera reports items for
     * it, otherwise output, otherwise NONE. NONE is also returned without a usable camera, or when
     * the mode param's property code matches no case label.
     */
    private CaptureParam getGroupOutputComp(CaptureParam param) {
        EOSCamera camera = EOSCore.instance.camera;
        if (camera == null || !camera.isDisplayModeSupported()) {
            return CaptureParam.NONE;
        }
        switch (param.getPropertyCode()) {
            case 8230: // A調光モード
                if ((camera.flGroupACompValue != null) && (camera.flGroupACompValue.getItemCount() > 0)) {
                    return CaptureParam.FL_GROUP_A_COMP;
                } else if ((camera.flGroupAOutputValue != null) && (camera.flGroupAOutputValue.getItemCount() > 0)) {
                    return CaptureParam.FL_GROUP_A_OUTPUT;
                }
                break;
            case 8232: // B調光モード
                if ((camera.flGroupBCompValue != null) && (camera.flGroupBCompValue.getItemCount() > 0)) {
                    return CaptureParam.FL_GROUP_B_COMP;
                } else if ((camera.flGroupBOutputValue != null) && (camera.flGroupBOutputValue.getItemCount() > 0)) {
                    return CaptureParam.FL_GROUP_B_OUTPUT;
                }
                break;
            case 8234: // C調光モード
                if ((camera.flGroupCCompValue != null) && (camera.flGroupCCompValue.getItemCount() > 0)) {
                    return CaptureParam.FL_GROUP_C_COMP;
                } else if ((camera.flGroupCOutputValue != null) && (camera.flGroupCOutputValue.getItemCount() > 0)) {
                    return CaptureParam.FL_GROUP_C_OUTPUT;
                }
                break;
            case 8235: // D調光モード
                if ((camera.flGroupDCompValue != null) && (camera.flGroupDCompValue.getItemCount() > 0)) {
                    return CaptureParam.FL_GROUP_D_COMP;
                } else if ((camera.flGroupDOutputValue != null) && (camera.flGroupDOutputValue.getItemCount() > 0)) {
                    return CaptureParam.FL_GROUP_D_OUTPUT;
                }
                break;
            case 8238: // E調光モード
                if ((camera.flGroupECompValue != null) && (camera.flGroupECompValue.getItemCount() > 0)) {
                    return CaptureParam.FL_GROUP_E_COMP;
                } else if ((camera.flGroupEOutputValue != null) && (camera.flGroupEOutputValue.getItemCount() > 0)) {
                    return CaptureParam.FL_GROUP_E_OUTPUT;
                }
                break;
        }
        return CaptureParam.NONE;
    }

    @Override
    public void onItemReset(CaptureParam item) {
        // Only an open detail view is removed, the mask hidden and the close button disabled; the
        // list is refreshed in either case.
        if (activeDetailView != null) {
            removeView(activeDetailView);
            activeDetailView = null;
            selectedItem = null;

            // マスク非表示
            settingMaskView.setVisibility(View.GONE);
            if (stateCallback != null) {
                ((MultiHelper) stateCallback).setCloseButtonEnabled(false);
            }
        }
        updateItems();
    }

    @Override
    public void onItemChanged(CaptureParam item) {

    }

    public void setStateCallback(CaptureObserver callback) {
        stateCallback = callback;
    }
}
