/*
 * Holds the display settings of the list view: sizes in pixels, ARGB colors, flags and a gravity
 * code. Each setter that takes a Context converts dp to px with GUDisplayConverter, and when the
 * Context is null it leaves the field unchanged. The constructor fills in every default except the
 * per-attribute icon heights. With a null Context, every dp-based field therefore keeps Java's
 * 0.0f, while the flags, colors, gravity and ratio are still set. Only two fields have getters;
 * the rest are read by nothing in this class and take effect only through the native reflect().
 */
package jp.co.fenrovex.ic.openglui.func.list.core;

import android.content.Context;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.fenrovex.ic.openglui.common.support.GUConst;
import jp.co.fenrovex.ic.openglui.helper.GUDisplayConverter;

public class GUListViewConfig {
    /**
     * This is the pattern shared by every Context-taking setter: the dp value is stored in pixels,
     * and a null Context is skipped silently.
     */
    public void setIconDrawMinHeight(@Nullable final Context context, final float heightDp) {
        if (context != null) {
            mIconDrawMinHeight = GUDisplayConverter.calcPxFromDp(context, heightDp);
        }
    }

    /**
     * 属性アイコンの非表示にする高さを設定
     *
     * @param context context
     * @param heightDp 高さ(dp)
     * @param attributeId 属性ID
     */
    public void setAttributeIconDrawMinHeight(@Nullable final Context context, final float heightDp, final int attributeId) {
        // This adds or replaces the pixel height for one attribute in the map, then rebuilds both
        // parallel arrays from the whole map. Setting the same attributeId twice overwrites its
        // height and does not create a duplicate entry.
        if (context != null) {
            mAttributeIconDrawMinHeightMap.put(attributeId, GUDisplayConverter.calcPxFromDp(context, heightDp));

            // The lists collect keys and values in the same pass, so entry i of the key array and
            // entry i of the value array always belong to the same attribute. HashMap order is
            // unspecified, so positions can shift between calls, but the pairs stay aligned.
            List<Integer> keys = new ArrayList<>();
            List<Float> values = new ArrayList<>();
            for (int mapKey : mAttributeIconDrawMinHeightMap.keySet()) {
                keys.add(mapKey);
                // Each key comes from the map's own key set and each stored value is a boxed
                // float, so this lookup cannot return null, and the unboxing below is sound.
                values.add(mAttributeIconDrawMinHeightMap.get(mapKey));
            }

            // アイコンを配置しないときの高さの設定値
            mAttributeIconDrawMinHeightMapKeyArray = new int[keys.size()];
            mAttributeIconDrawMinHeightMapValueArray = new float[values.size()];

            for (int i = 0; i < keys.size(); i++) {
                mAttributeIconDrawMinHeightMapKeyArray[i] = keys.get(i);
                mAttributeIconDrawMinHeightMapValueArray[i] = values.get(i);
            }
        }
    }

    public void setMediumImageLoadHeight(@Nullable final Context context, final float heightDp) {
        if (context != null) {
            mMediumImageLoadHeight = GUDisplayConverter.calcPxFromDp(context, heightDp);
        }
    }

    public void setHideDefaultSectionExpandIcon(final boolean isHide) {
        mIsHideDefaultSectionExpandIcon = isHide;
    }

    /**
     * The gravity code is stored without any range check. The constructor's default is
     * GUConst.GRAVITY_RIGHT_TOP.
     */
    public void setSelectIconGravity(final int gravity) {
        mSelectIconGravity = gravity;
    }

    public void setSelectIconMarginLeft(@Nullable final Context context, final float marginDp) {
        if (context != null) {
            mSelectIconMarginLeft = GUDisplayConverter.calcPxFromDp(context, marginDp);
        }
    }

    public void setSelectIconMarginRight(@Nullable final Context context, final float marginDp) {
        if (context != null) {
            mSelectIconMarginRight = GUDisplayConverter.calcPxFromDp(context, marginDp);
        }
    }

    public void setSelectIconMarginTop(@Nullable final Context context, final float marginDp) {
        if (context != null) {
            mSelectIconMarginTop = GUDisplayConverter.calcPxFromDp(context, marginDp);
        }
    }

    public void setSelectIconMarginBottom(@Nullable final Context context, final float marginDp) {
        if (context != null) {
            mSelectIconMarginBottom = GUDisplayConverter.calcPxFromDp(context, marginDp);
        }
    }

    /**
     * A unitless ratio, stored as given with no dp conversion. The default is 1.0.
     */
    public void setCellHeightPerWidth(final float cellHeightPerWidth) {
        mCellHeightPerWidth = cellHeightPerWidth;
    }

    public float getCellHeightPerWidth() {
        return mCellHeightPerWidth;
    }

    /**
     * A packed 0xAARRGGBB color. The default 0xFF000000 is opaque black.
     */
    public void setBgArgb(final int argb) {
        mArgb = argb;
    }

    public int getBgArgb() {
        return mArgb;
    }

    public void setMultiSectionDefaultExpand(final boolean isDefaultExpand) {
        mIsMultiSectionDefaultExpand = isDefaultExpand;
    }

    public void setMultiOuterMargin(@Nullable final Context context, final float marginDp) {
        if (context != null) {
            mMultiOuterMargin = GUDisplayConverter.calcPxFromDp(context, marginDp);
        }
    }

    public void setMultiInnerMargin(@Nullable final Context context, final float marginDp) {
        if (context != null) {
            mMultiInnerMargin = GUDisplayConverter.calcPxFromDp(context, marginDp);
        }
    }

    public void setMultiDefaultHeight(@Nullable final Context context, final float heightDp) {
        if (context != null) {
            mMultiDefaultHeight = GUDisplayConverter.calcPxFromDp(context, heightDp);
        }
    }

    /**
     * The default, minimum and maximum multi heights are each stored as given; no setter checks
     * them against one another.
     */
    public void setMultiMinHeight(@Nullable final Context context, final float heightDp) {
        if (context != null) {
            mMultiMinHeight = GUDisplayConverter.calcPxFromDp(context, heightDp);
        }
    }

    public void setMultiMaxHeight(@Nullable final Context context, final float heightDp) {
        if (context != null) {
            mMultiMaxHeight = GUDisplayConverter.calcPxFromDp(context, heightDp);
        }
    }

    public void setMultiHeaderHeight(@Nullable final Context context, final float heightDp) {
        if (context != null) {
            mMultiHeaderHeight = GUDisplayConverter.calcPxFromDp(context, heightDp);
        }
    }

    public void setPickupImageDefaultHeight(@Nullable final Context context, final float heightDp) {
        if (context != null) {
            mPickupImageDefaultHeight = GUDisplayConverter.calcPxFromDp(context, heightDp);
        }
    }

    public void setPickupDeleteAreaHeight(@Nullable final Context context, final float heightDp) {
        if (context != null) {
            mPickupDeleteAreaHeight = GUDisplayConverter.calcPxFromDp(context, heightDp);
        }
    }

    public void setPickupDeleteOneArgb(final int argb) {
        mPickupDeleteOneArgb = argb;
    }

    public void setPickupDeleteOnePressArgb(final int argb) {
        mPickupDeleteOnePressArgb = argb;
    }

    /**
     * Despite the Rgba name, this stores into mPickupDeleteOtherArgb, and the constructor passes
     * its default in the same 0xAARRGGBB form as the other colors.
     */
    public void setPickupDeleteOtherRgba(final int argb) {
        mPickupDeleteOtherArgb = argb;
    }

    public void setPickupDeleteOtherPressArgb(final int argb) {
        mPickupDeleteOtherPressArgb = argb;
    }

    public void setPickupInnerMargin(@Nullable final Context context, final float marginDp) {
        if (context != null) {
            mPickupInnerMargin = GUDisplayConverter.calcPxFromDp(context, marginDp);
        }
    }

    public void setPickupOuterMargin(@Nullable final Context context, final float marginDp) {
        if (context != null) {
            mPickupOuterMargin = GUDisplayConverter.calcPxFromDp(context, marginDp);
        }
    }

    public void setPickupVerticalPadding(@Nullable final Context context, final float paddingDp) {
        if (context != null) {
            mPickupVerticalPadding = GUDisplayConverter.calcPxFromDp(context, paddingDp);
        }
    }

    /**
     * This is the point where the settings reach native code. A GUListViewConfig changed after
     * this call has no effect until reflect runs again.
     */
    public native void reflect();

    /**
     * All sizes are passed in dp. Each setter writes only its own field, so the order of these
     * calls does not matter. The field initializers below run before this body, even though they
     * appear later in the source.
     */
    public GUListViewConfig(@Nullable final Context context) {

        setIconDrawMinHeight(context, 100.0f);
        setMediumImageLoadHeight(context, 300.0f);

        setHideDefaultSectionExpandIcon(false);
        setSelectIconGravity(GUConst.GRAVITY_RIGHT_TOP);
        setSelectIconMarginLeft(context, 0.0f);
        setSelectIconMarginRight(context, 4.0f);
        setSelectIconMarginTop(context, 4.0f);
        setSelectIconMarginBottom(context, 0.0f);

        setCellHeightPerWidth(1.0f);
        setBgArgb(0xFF000000);

        setMultiSectionDefaultExpand(true);
        setMultiOuterMargin(context, 4.0f);
        setMultiInnerMargin(context, 4.0f);
        setMultiDefaultHeight(context, 80.0f);
        setMultiMinHeight(context, 100.0f);
        setMultiMaxHeight(context, 480.0f);
        setMultiHeaderHeight(context, 40.0f);

        setPickupImageDefaultHeight(context, 200.0f);
        setPickupDeleteAreaHeight(context, 48.0f);
        setPickupDeleteOneArgb(0xFFFF3131);
        setPickupDeleteOnePressArgb(0xFF313131);
        setPickupDeleteOtherRgba(0xFFFF8031);
        setPickupDeleteOtherPressArgb(0xFF313131);
        setPickupInnerMargin(context, 4.0f);
        setPickupOuterMargin(context, 8.0f);
        setPickupVerticalPadding(context, 8.0f);
    }

    // IconImageのみ非表示にする高さの設定値
    private float mIconDrawMinHeight;

    /**
     * The map is the source of truth, and the two arrays below are rebuilt copies of it in
     * parallel form. The map is initialized at construction, so setAttributeIconDrawMinHeight can
     * be called right after new.
     */
    private HashMap<Integer, Float> mAttributeIconDrawMinHeightMap = new HashMap<>();
    private int[] mAttributeIconDrawMinHeightMapKeyArray = {};
    private float[] mAttributeIconDrawMinHeightMapValueArray = {};

    /**
     * This and every other float size below hold pixels after conversion, not dp.
     */
    private float mMediumImageLoadHeight;

    // デフォルトセクションの展開アイコンを非表示にする
    private boolean mIsHideDefaultSectionExpandIcon;

    // 選択状態アイコン自体に設定
    private int mSelectIconGravity;
    private float mSelectIconMarginLeft;
    private float mSelectIconMarginRight;
    private float mSelectIconMarginTop;
    private float mSelectIconMarginBottom;

    // RealListView用設定
    private float mCellHeightPerWidth;

    // RealListView背景
    private int mArgb;

    // MultiView用設定
    private boolean mIsMultiSectionDefaultExpand;
    private float mMultiOuterMargin;
    private float mMultiInnerMargin;
    private float mMultiDefaultHeight;
    private float mMultiMinHeight;
    private float mMultiMaxHeight;
    private float mMultiHeaderHeight;
    // PickupView用設定
    private float mPickupImageDefaultHeight;
    private float mPickupDeleteAreaHeight;
    /**
     * The pickup delete colors form normal and pressed pairs for the "one" and "other" cases, all
     * in ARGB form.
     */
    private int mPickupDeleteOneArgb;
    private int mPickupDeleteOnePressArgb;
    private int mPickupDeleteOtherArgb;
    private int mPickupDeleteOtherPressArgb;
    private float mPickupInnerMargin;
    private float mPickupOuterMargin;
    private float mPickupVerticalPadding;
}
