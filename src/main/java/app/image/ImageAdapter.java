/*
 * Supplies one full-screen CCScalableImageView per gallery item to a RecyclerView. On each bind it
 * decides whether to show a thumbnail, a converted preview or a placeholder, or to request a
 * download or conversion. The item count and the item at each position come from the
 * GalleryManager singleton, and loading starts only for the anchor item while the list is idle.
 * Each view's tag holds its bound CameraItem, which is how results are matched to views. A
 * conversion result arrives in onResult, which applies it to the view still tagged with that item
 * or keeps it in currentBitmap and currentItem for a later bindImage of the same item.
 */
package app.image;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenrovex.eos.CameraItem;

import transfer.DownloadController;
import app.loader.LoadRequest;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.CCScalableImageView;
import jp.co.fenrovex.ic.cameraconnect.common.DisplayImageType;
import jp.co.fenrovex.ic.cameraconnect.common.ImageProcessor;
import jp.co.fenrovex.ic.cameraconnect.common.PreviewCallback;
import jp.co.fenrovex.ic.cameraconnect.common.ResizeResult;

/**********************************************************************************
 * フルスクリーン表示用アダプター
 **********************************************************************************/
public final class ImageAdapter extends RecyclerView.Adapter implements PreviewCallback {
    /*******************************************************************************
     * メンバ変数
     *******************************************************************************/

    // データのあるオブジェクト
    public final CellRecyclerView parent;

    /**
     * 表示先のRecyclerView
     */
    public RecyclerView recyclerView = null;

    /**
     * クリックイベントリスナーを定義
     */
    public final ScreenClickListener clickListener =
            new ScreenClickListener(15, this);

    /**
     * 現在表示中のビットマップ
     */
    public Bitmap currentBitmap = null;

    /**
     * 現在表示中のCameraItem
     */
    public CameraItem currentItem = null;

    /**
     * 初期処理
     * @param parent 親のインスタンス
     */
    public ImageAdapter(CellRecyclerView parent) {
        // Item ids are stable (getItemId), so the adapter says so before it is attached.
        this.parent = parent;
        setHasStableIds(true);
    }

    /**********************************************************************************
     * Override関数
     **********************************************************************************/

    /**
     * 処理結果の受け取り
     * @param result リサイズしたBitmapと対象アイテムを引数のResizeResultから取得する
     */
    @Override
    public final void onResult(ResizeResult result) {
        // A null bitmap leaves any earlier stored result untouched.
        Bitmap bitmap = result.bitmap;
        if (null != bitmap) {
            currentBitmap = bitmap;
            currentItem = result.imageInfo;

            String message = currentItem.fileName;

            View targetView = null;
            Reference listenerRef = result.listenerRef;
            if (null != listenerRef) {
                CCScalableImageView imageView = (CCScalableImageView) listenerRef.get();
                // The tag check drops the result for a view that was rebound to another item
                // meanwhile. The bitmap then stays in currentBitmap for bindImage to use.
                if ((null != imageView) && (currentItem == imageView.getTag())) {
                    targetView = imageView;
                }
            }
            if (null != targetView) {
                CCScalableImageView imageView = (CCScalableImageView)targetView;

                if (null == currentBitmap) {
                    imageView.displayImageType = DisplayImageType.NONE;
                } else {
                    imageView.displayImageType = DisplayImageType.PREVIEW;
                }
                imageView.applyBitmap(currentBitmap, true);
                // Clearing after applying hands the bitmap over to the view, so onDetachedFromRecyclerView() never recycles
                // a bitmap that is on screen.
                currentBitmap = null;
                currentItem = null;
            }
        }
    }

    /**
     * 一覧表示用のデータのアイテム数を返却
     * @return アイテム数
     */
    public final @Override int getItemCount() {
        // Single mode counts all items, and single-in-group mode counts the group's secondary
        // list. Any other mode gives 0, so the list is empty.
        int ret = 0;

        GalleryManager sInstance = GalleryManager.sInstance;
        ViewMode mode = sInstance.viewMode;
        if (mode == ViewMode.VIEW_MODE_SINGLE) {
            ret = sInstance.itemCount;
        } else if (mode == ViewMode.VIEW_MODE_SINGLE_IN_GROUP) {
            // secondary is cast to LinkedList, so it must have that type in group mode.
            ret = ((LinkedList) sInstance.groupState.secondary).size();
        }
        return ret;
    }

    /**
     * 一覧表示のアイテムIDを返却
     * @return アイテムID
     */
    public final @Override long getItemId(int position) {

        // Positions without an item report -1, which equals RecyclerView.NO_ID.
        long itemId = -1;

        CameraItem item = GalleryManager.sInstance.getItemForPosition(position);
        if (null != item) {
            itemId = item.itemId;
        }

        return itemId;
    }

    /**
     * RecyclerViewのインスタンスを保存する
     * @param recyclerView RecyclerView のインスタンス
     */
    public final @Override void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Kept so bindImage can check the scroll state. While it is null, bindImage starts no
        // conversion or download.
        this.recyclerView = recyclerView;
    }

    /**
     * データをセットする
     * @param holder ScalableImageViewHolder
     * @param position 対象データのポジション
     */
    public final @Override void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ScalableImageViewHolder scalableImageViewHolder = (ScalableImageViewHolder)holder;
        // preBitmap is null here, so any thumbnail comes from GalleryManager.
        this.bindImage(GalleryManager.sInstance.getItemForPosition(position), null, scalableImageViewHolder.scalableImageView);
    }

    /**
     * RecyclerViewで表示するためのビューを生成する
     * @param parent 親ViewGroup
     * @param viewType ビュータイプ
     * @return ScalableImageViewHolder
     */
    public final @Override RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CCScalableImageView imageView = new CCScalableImageView(parent.getContext(), null);
        // MATRIX makes the view draw with its image matrix rather than a fixed fit.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        // -1 is MATCH_PARENT for both sides, so each page fills the list.
        imageView.setLayoutParams(new RecyclerView.LayoutParams(-1, -1));
        ScalableImageViewHolder holder = new ScalableImageViewHolder(imageView);
        // All pages share the one listener.
        holder.scalableImageView.setOnClickListener(clickListener);
        return holder;
    }

    /**
     * 保持している参照を解放する
     */
    public final @Override void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = null;
        // Recycles only a converted bitmap that was never handed to a view. A bitmap already
        // applied was cleared in onResult or bindImage.
        if (currentBitmap != null && !currentBitmap.isRecycled()) {
            currentBitmap.recycle();
        }
        currentBitmap = null;
        currentItem = null;
    }

    /**
     * ImageView の表示状態をリセットする
     * @param holder ScalableImageViewHolder
     */
    public final @Override void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        ((ScalableImageViewHolder)holder).scalableImageView.fitToView(false);
    }

    /**
     * ImageView の画像とタグをクリアする
     * @param holder ScalableImageViewHolder
     */
    public final @Override void onViewRecycled(RecyclerView.ViewHolder holder) {
        final ScalableImageViewHolder imageHolder = (ScalableImageViewHolder)holder;
        // Clearing the tag makes the next bindImage of this holder treat its item as new, which
        // resets the display type.
        imageHolder.scalableImageView.setImageBitmap(null);
        imageHolder.scalableImageView.setTag(null);
    }

    /**********************************************************************************
     * 実装関数
     **********************************************************************************/

    /**
     * 画像を表示する
     */
    public final void bindImage(CameraItem item, Bitmap preBitmap, CCScalableImageView scalableImageView) {

        String imgLabel = null;
        DisplayImageType dispImgType = DisplayImageType.INVALID;
        DisplayImageType orgDispImageType = DisplayImageType.INVALID;
        Bitmap bitmap;
        boolean bNotice = false;        // 画像表示の意識フラグ
        boolean bForceUpdate = false;   // 画像表示の更新フラグ

        // The old tag is read before the new item is stored, so a rebind of the same item can be
        // told apart from a different item.
        CameraItem oldItem = (CameraItem)scalableImageView.getTag();
        scalableImageView.setTag(item);

        // do-while(false) lets each case leave with break and reach the final label read.
        do {
            if (null == item) {
                scalableImageView.setImageBitmap(null);
                break;
            }

            // For the same item, pendingState is checked against the current display type. At
            // ordinal 0 with mask 2 set, a conversion is forced and the type is reset; at ordinal
            // 1 with mask 1 set, only the type is reset. Example: pendingState 3 at ordinal 1
            // resets the type without forcing a conversion.
            if (item == oldItem) {
                int itemPending = item.pendingState;
                if (itemPending != 0) {
                    // ペンディング状態の確認
                    int ordinal = scalableImageView.getDispImageType().ordinal();
                    if (ordinal == 0) {
                        if ((itemPending & 2) != 0) {
                            bForceUpdate = true;
                            scalableImageView.displayImageType = DisplayImageType.INVALID;
                        }
                    } else if (ordinal == 1) {
                        if ((itemPending & 1) != 0) {
                            scalableImageView.displayImageType = DisplayImageType.INVALID;
                        }
                    }
                }
                // bNotice is true only when the same item is rebound, and it is passed to every
                // applyBitmap call here.
                bNotice = true;
            } else {
                // A different item always starts from INVALID, so no view keeps the old item's
                // display type.
                scalableImageView.displayImageType = DisplayImageType.INVALID;
            }
            // Pending flags are cleared once they have been read, on every path that has an item.
            item.pendingState = 0;
            // Items that have a description and can be processed take the preview path. All others
            // go on to the label path below.
            if ((null != item.getDescription()) && GalleryManager.canProcess(item)) {
                // A view already showing PREVIEW is left as it is.
                if (scalableImageView.getDispImageType() != DisplayImageType.PREVIEW) {
                    // A stored conversion result for this item is applied now and then cleared. It
                    // is used once and is never recycled on detach.
                    if ((null != currentItem) && (item.itemId == currentItem.itemId)) {
                        int orientation = item.getOrientation();
                        if (null == currentBitmap) {
                            scalableImageView.displayImageType = DisplayImageType.NONE;
                        } else {
                            scalableImageView.displayImageType = DisplayImageType.PREVIEW;
                        }
                        scalableImageView.applyBitmap(currentBitmap, bNotice);
                        item.pendingState = 0;
                        currentItem = null;
                        currentBitmap = null;
                    } else {
                        // サムネイルの設定
                        if (scalableImageView.getDispImageType() != DisplayImageType.THUMBNAIL) {
                            // サムネイルを表示する
                            bitmap = (null != preBitmap) ? preBitmap : GalleryManager.sInstance.getThumbnail(item);
                            // The thumbnail is shown first so the view has an image while a
                            // conversion is pending.
                            if (null != bitmap) {
                                dispImgType = DisplayImageType.THUMBNAIL;
                                scalableImageView.displayImageType = dispImgType;
                                scalableImageView.applyBitmap(bitmap, bNotice);
                            }
                        }

                        int orientation = item.getOrientation();

                        // 画像の読み込み処理
                        if (null != recyclerView) {
                            // Conversion is requested only when the list is idle and this item is
                            // the anchor, so scrolling past pages queues no work.
                            if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE &&
                                    item == GalleryManager.sInstance.anchorItem) {
                                // 非スクロール中の場合、画像を読み込む
                                // コンテンツのパス名を取得
                                String path = item.getDescription();
                                if (null != path) {
                                    // 条件によっては画像の変換を行う
                                    if (!bForceUpdate) {
                                        ImageProcessor.markInitialized();
                                        // Unless an update is forced, no conversion is requested
                                        // for an item that is already ImageProcessor's current
                                        // image.
                                        if (item == ImageProcessor.INSTANCE.currentImage) {
                                            break;
                                        }
                                    }
                                    ImageProcessor.markInitialized();
                                    // The view is held weakly, and onResult matches it to the item
                                    // again by its tag.
                                    ImageProcessor.INSTANCE.requestImage(path, item, item.getOrientation(), new WeakReference<>(scalableImageView), this);
                                }
                            }
                        }
                    }
                }
                // The preview path never reaches the label path.
                break;
            }
            // For an item with a label, a thumbnail or placeholder is shown and a download may be
            // requested. Without a label, file type 2 gets the question-mark image, and other
            // types load item info for the related items first and then for the item itself.
            imgLabel = item.getLabel();
            if (null != imgLabel) {
                orgDispImageType = scalableImageView.getDispImageType();
                if (orgDispImageType != DisplayImageType.THUMBNAIL) {
                    // Items for which isHeifNotJpeg holds get the image_dummy_hdrpq_cr3 resource
                    // instead of a thumbnail.
                    if (GalleryManager.isHeifNotJpeg(item)) {
                        scalableImageView.setResourceImage(R.drawable.image_dummy_hdrpq_cr3);
                    } else {
                        // サムネイルを表示する
                        bitmap = (null != preBitmap) ? preBitmap : GalleryManager.sInstance.getThumbnail(item);
                        if (null != bitmap) {
                            dispImgType = DisplayImageType.THUMBNAIL;
                            scalableImageView.displayImageType = dispImgType;
                            scalableImageView.applyBitmap(bitmap, bNotice);
                        }
                    }
                }

                // 画像の読み込み処理
                if (item == GalleryManager.sInstance.anchorItem) {
                    if (null != recyclerView) {
                        if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                            if (GalleryManager.canProcess(item)) {
                                // A download is requested only for the idle anchor item, only
                                // while allowLoad is set, and only when the item has no
                                // description yet.
                                if (GalleryManager.sInstance.allowLoad) {
                                    if (null == item.getDescription()) {
                                        if (GalleryManager.canProcess(item)) {
                                            // 画像の取得を要求する
                                            WeakReference<ImageAdapter> weakReference = new WeakReference<>(this);
                                            WeakReference<CCScalableImageView> imageViewWeakRef = new WeakReference<>(scalableImageView);
                                            ArrayList<CameraItem> itemList = new ArrayList<>(1);
                                            itemList.add(item);

                                            // The request carries the single item, a weak
                                            // reference to this adapter and the view.
                                            // CallbackRelay.onResult later reads them to start the
                                            // conversion.
                                            DownloadController.getInstance().setTransferState(false, false,
                                                    new LoadRequest(itemList,
                                                            weakReference,
                                                            imageViewWeakRef,
                                                            5));
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                int fileType = item.getFileType();
                if (fileType == 2) {
                    scalableImageView.setResourceImage(R.drawable.image_question);
                } else {
                    GalleryManager mgr = GalleryManager.sInstance;
                    ArrayList<CameraItem> items = mgr.findRelatedItems(item, false);
                    if (null != items) {
                        for (CameraItem aItem : items) {
                            mgr.loadItemInfo(0, aItem);
                        }
                    }
                    mgr.loadItemInfo(0, item);
                }
            }
        } while (false);

        if (null != item) {
            imgLabel = item.getLabel();
        }
    }
}
