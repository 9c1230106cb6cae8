/*
 * Offers four buttons for choosing the multi-view cell type, each tagged with its
 * CCUserSetting.MultiViewType value. On creation, the button that matches the stored setting is
 * marked selected. A tap then moves the mark to the tapped button and passes its type to the
 * callback, without writing the setting itself. mSelectedView tracks the one marked button across
 * these two paths.
 */
package jp.co.fenrovex.ic.cameraconnect.image;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.CCUserSetting;

public class CCImageCellTypeSetView extends FrameLayout
        implements View.OnClickListener {

    interface CellTypeActionCallback {
        void onSelectCellTypeAction(CCUserSetting.MultiViewType type);
    }

    /** コールバック */
    private CellTypeActionCallback mCallback = null;

    public CCImageCellTypeSetView(Context context) {
        super(context);
        initialize(context);
    }

    public CCImageCellTypeSetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public CCImageCellTypeSetView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    /**
     * コンストラ
     */
    public CCImageCellTypeSetView(Context context, CellTypeActionCallback callback) {
        // Delegates to the one-argument constructor, so the layout is built and the stored setting
        // shown before the callback is attached.
        this(context);

        mCallback = callback;
    }

    /**
     * The button currently drawn as selected, or null. Both updateSelectedButton and onClick clear
     * its mark before marking another button.
     */
    private View mSelectedView;

    private void updateSelectedButton() {
        CCUserSetting.MultiViewType type = CCUserSetting.getInstance().getMultiViewType();
        // The tags are the enum values, so this finds the button for the stored type, or null if
        // none matches. A null result only clears the old mark.
        View selectButton = findViewWithTag(type);
        if (mSelectedView != null) {
            if (mSelectedView == selectButton) {
                //同じだったら、すでにフラグ管理されているのでスルー
                return;
            }
            mSelectedView.setSelected(false);
        }
        if (selectButton != null) {
            selectButton.setSelected(true);
        }
        mSelectedView = selectButton;
    }

    private void initialize(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);

        inflater.inflate(R.layout.image_cell_type_set_view, this);

        View typeLarge =    findViewById(R.id.image_cell_type_large);
        View typeMiddle =   findViewById(R.id.image_cell_type_middle);
        View typeSmall =    findViewById(R.id.image_cell_type_small);
        View typeInfo =     findViewById(R.id.image_cell_type_info);

        typeLarge.setTag(CCUserSetting.MultiViewType.LARGE);
        typeMiddle.setTag(CCUserSetting.MultiViewType.MIDDLE);
        typeSmall.setTag(CCUserSetting.MultiViewType.SMALL);
        typeInfo.setTag(CCUserSetting.MultiViewType.INFO);

        typeLarge.setOnClickListener(this);
        typeMiddle.setOnClickListener(this);
        typeSmall.setOnClickListener(this);
        typeInfo.setOnClickListener(this);

        // The container itself has no tag, so taps on it reach onClick but are ignored there.
        setOnClickListener(this);

        //現在の設定を選択状態に反映
        updateSelectedButton();
    }

    @Override
    public void onClick(View v) {
        CCUserSetting.MultiViewType type = (CCUserSetting.MultiViewType) v.getTag();

        if (type != null) {
            if (mSelectedView != null) {
                mSelectedView.setSelected(false);
            }
            v.setSelected(true);
            mSelectedView = v;
            if (mCallback != null) {
                mCallback.onSelectCellTypeAction(type);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dropped on detach so that a view outliving its window no longer reaches the callback's
        // owner.
        mCallback = null;
    }

}
