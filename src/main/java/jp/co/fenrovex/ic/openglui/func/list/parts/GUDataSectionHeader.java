/*
 * Section header description. reflect() finds or creates the header's native view by section id
 * and applies the base properties, then finds or creates one native image for each entry in the
 * image list, keyed by position. Finally it asks the native side to drop images at or past the
 * list size.
 */
package jp.co.fenrovex.ic.openglui.func.list.parts;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import jp.co.fenrovex.ic.openglui.common.parts.GUViewBase;
import jp.co.fenrovex.ic.openglui.common.parts.GUViewFixedImage;

/**
 * ImageInfo
 * <p>
 * セクション画像情報
 * 　
 */

public class GUDataSectionHeader extends GUViewBase {

    // SECTIONID　必須
    private final long mSectionId;
    // セクションヘッダ画像情報
    @NonNull
    private final List<GUViewFixedImage> mImages = new ArrayList<>();

    // ＩＤで一意のIndividualInfo作成
    public GUDataSectionHeader(int sectionId) {
        // The int id is stored as a long for the native calls, and getSectionId narrows it back.
        mSectionId = sectionId;
    }

    public int getSectionId() {
        return (int) mSectionId;
    }

    @NonNull
    public List<GUViewFixedImage> getImages() {
        // Returns the field itself; edits to it are what the next reflect applies.
        return mImages;
    }

    // 開発者の自由に使える領域　レイアウト情報はなし　座標情報なし
    @Nullable
    private Object mTag;

    @Nullable
    public Object getTag() {
        return mTag;
    }

    public void setTag(@Nullable Object tag) {
        mTag = tag;
    }

    // Viewの生存チェックと生成（参照・取得）
    public void reflect() {
        // Native View => 自身(GUDataSectionHeader)に紐づくNative View を取得
        long handler = findOrCreate(mSectionId);
        // GUViewBase 保持の変更データをNative Viewに反映
        super.reflect(handler);

        // ヘッダ画像の生存チェックと生成
        int i = 0;
        // Each image's list position i is passed as its index, so the first image always maps to
        // index 0.
        for (GUViewFixedImage item : mImages) {
            // 生成
            handler = findOrCreateImage(mSectionId, i, item.getImageId(), item.getAttributeId());
            // 反映
            item.reflect(handler);
            i++;
        } // for

        // The start index equals the image count, so with an empty list it is 0.
        deleteExcessImages(mSectionId, mImages.size());
    } // reflect

    /**
     * 古くなったＶｉｅｗの削除
     */
    private native void deleteExcessImages(long sectionId, int startIndex);

    /**
     * データのインサート含めたFindOrCreate
     */
    private native long findOrCreate(long sectionId);

    /**
     * Header images are found by section id and list position as well as image and attribute id.
     */
    private native long findOrCreateImage(long sectionId, int index, long imageId, int attributeId);
}
