/*
 * Cell description that a data source fills and then copies into native views with reflect().
 * reflect first finds or creates the cell's native view from its id, parent id and parent flag,
 * and applies the base properties. It then does the same for the main image, the info image and
 * each extra image by position. Finally it asks the native side to drop images past the end of the
 * list. Changes to fields or images reach the native side only when reflect next runs.
 */
package jp.co.fenrovex.ic.openglui.func.list.parts;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import jp.co.fenrovex.ic.openglui.common.parts.GUViewBase;
import jp.co.fenrovex.ic.openglui.common.parts.GUViewFixedImage;
import jp.co.fenrovex.ic.openglui.common.parts.GUViewScalableImage;

/**
 * ImageInfo
 * <p>
 * 各ＬＩＳＴコントロールでデータソースにて設定可能な画像情報
 * 　
 * View層の画像情報を階層なしにデータ設定
 */
public class GUDataCell extends GUViewBase {

    // CELLID　必須
    private final long mCellId;
    // グループセル用の親セルID
    private long mParentCelId = -1;
    // メイン画像
    @Nullable
    private GUViewScalableImage mMainImage;
    // ＬＩＳＴコントロールでのインフォアイコン
    @Nullable
    private GUViewFixedImage mInfoImage;
    // 追加可変数の画像情報
    @NonNull
    private final List<GUViewFixedImage> mImages = new ArrayList<>();

    // 親セルフラグ
    private boolean mIsParent = false;

    // ＩＤで一意のIndividualInfo作成
    public GUDataCell(int cellId) {
        // The int id is kept as a long for the native calls; getCell narrows it back, so any int
        // round-trips unchanged.
        mCellId = cellId;
    }

    public int getCell() {
        // Returns the cell id given to the constructor.
        return (int) mCellId;
    }

    public void setParentCellId(int cellId) {
        // Stays at -1 until set, and that value goes to findOrCreate as the parent id.
        mParentCelId = cellId;
    }

    public int getParentCellId() {
        return (int) mParentCelId;
    }

    public void setMainImage(@Nullable GUViewScalableImage mainImage) {
        mMainImage = mainImage;
    }

    @Nullable
    public GUViewScalableImage getMainImage() {
        return mMainImage;
    }

    public void setInfoImage(@Nullable GUViewFixedImage infoImage) {
        mInfoImage = infoImage;
    }

    @Nullable
    public GUViewFixedImage getInfoImage() {
        return mInfoImage;
    }

    @NonNull
    public List<GUViewFixedImage> getImages() {
        // Returns the field itself, so images added or removed through this list are the ones
        // reflect walks.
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

    /**
     * Read only by reflect, where it is passed to findOrCreate along with the parent id.
     */
    public void setParentFlag(boolean isParent) {
        mIsParent = isParent;
    }

    public boolean getParentFlag() {
        return mIsParent;
    }

    // Viewの生存チェックと生成（参照・取得）
    public void reflect() {
        // Native View => 自身(GUDataCell)に紐づくNative View を取得
        long handler = findOrCreate(mCellId, mParentCelId, mIsParent);
        // GUViewBase 保持の変更データをNative Viewに反映
        super.reflect(handler);

        // MainImage の生存チェックと生成
        // 監理している Nativeデータ　取得
        if (null != mMainImage) {
            // The handler from the cell lookup has already been used, so the variable is reused
            // for the main image, which is keyed by cell id and image id.
            handler = findOrCreateMainImage(mCellId, mMainImage.getImageId());
            // 情報を　Nativeデータに反映
            mMainImage.reflect(handler);
        }

        // InfoImage の生存チェックと生成
        if (null != mInfoImage) {
            // Unlike the main image, the info image lookup also takes an attribute id.
            handler = findOrCreateInfoImage(mCellId, mInfoImage.getImageId(),
                    mInfoImage.getAttributeId());
            mInfoImage.reflect(handler);
        }

        // i is each image's position in mImages and is sent as its index. For three images,
        // indexes 0, 1 and 2 are found or created, then deleteExcessImages(cellId, 3) drops index
        // 3 and above.
        int i = 0;
        for (GUViewFixedImage item : mImages) {
            // 生成
            handler = findOrCreateImage(mCellId, i, item.getImageId(), item.getAttributeId());
            // 反映
            item.reflect(handler);
            // Increments after every image, so indexes stay contiguous from 0.
            i++;
        } // for

        // 押し出されたNative Viewを削除
        // セルが所有するNativeテーブルに格納されている該当画像（インデックス以降）を削除
        deleteExcessImages(mCellId, mImages.size());
    } // reflect

    /**
     * 古くなったＶｉｅｗの削除
     */
    private native void deleteExcessImages(long cellId, int startIndex);

    /**
     * データのインサート含めたFindOrCreate
     */
    private native long findOrCreate(long cellId, long parentId, boolean isParent);

    private native long findOrCreateMainImage(long cellId, long imageId);

    private native long findOrCreateInfoImage(long cellId, long imageId, int attributeId);

    /**
     * Extra images are located by cell id and list position as well as image and attribute id.
     */
    private native long findOrCreateImage(long cellId, int index, long imageId, int attributeId);
}
