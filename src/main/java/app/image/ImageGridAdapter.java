/*
 * Supplies the image grid with two row types: type 1 is a section header bound to an
 * ImageSectionHeaderView, and type 2 is an ImageCellView bound to a CameraItem. Multi view
 * positions are mapped to items through GalleryManager.calcIndexPosition, where a top of -1 marks
 * a header and left gives the section. Group views index the LinkedList in groupState.secondary
 * directly. Header and cell callbacks are held weakly and attached only when a view holder is
 * created.
 */
package app.image;

import androidx.recyclerview.widget.RecyclerView;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrovex.eos.CameraItem;
import com.fenrovex.eos.SettingValueSyncer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Locale;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.app.CCApp;

/**
 * Rows are read from GalleryManager.sInstance at each call, not copied, so counts and items follow
 * the shared sections list.
 */
public final class ImageGridAdapter extends RecyclerView.Adapter {
    public final ViewMode viewMode;

    /**
     * When true, every section adds one header row to the positions this adapter reports.
     */
    public final boolean sectionMode;

    /**
     * Read only in onCreateViewHolder, so headers created before it is set never receive the host.
     */
    public WeakReference headerCallbackRef = null;

    public WeakReference itemTapCallbackRef = null;

    /**
     * While true, cells are bound with false as bindItem's second argument.
     */
    public boolean fastScrolling = false;

    public ImageGridAdapter(Context context, ViewMode viewMode, boolean sectionMode) {
        LayoutInflater.from(context);
        this.viewMode = viewMode;
        this.sectionMode = sectionMode;
    }

    @Override
    public final int getItemCount() {
        GalleryManager model = GalleryManager.sInstance;
        ViewMode viewMode = this.viewMode;
        boolean sectionMode = this.sectionMode;
        // Count comes from the last section alone: its offset, plus its item count when selected,
        // plus one header per section in sectionMode. With 2 sections where the last has offset 3
        // and is not selected, its items add 0, so sectionMode gives 3 + 0 + 2 = 5 and plain mode
        // gives 3.
        if (viewMode == ViewMode.VIEW_MODE_MULTI) {
            int count = 0;
            synchronized (model.sections) {
                int size = model.sections.size();
                if (size > 0) {
                    SectionInfo sectionInfo = (SectionInfo) model.sections.get(size - 1);
                    if (sectionInfo.selected) {
                        count = sectionInfo.items.size();
                    }
                    if (sectionMode) {
                        return sectionInfo.offset + count + size;
                    }
                    return count + sectionInfo.offset;
                }
            }
        }
        // An empty sections list in multi view falls through to here and returns 0, as does a
        // group view whose secondary list is null.
        if (viewMode == ViewMode.VIEW_MODE_GROUP) {
            LinkedList linkedList = (LinkedList) model.groupState.secondary;
            if (linkedList != null) {
                return linkedList.size();
            }
        }
        return 0;
    }

    @Override
    public final long getItemId(int position) {
        GalleryManager model = GalleryManager.sInstance;
        SettingValueSyncer indexPosition = model.calcIndexPosition(position, this.viewMode, this.sectionMode);
        int itemIndex = indexPosition.top;
        // Setting bit 32 on the section index, so that section 2 becomes 4294967298, keeps header
        // ids apart from the int item ids.
        if (itemIndex == -1) {
            // Section headers get ids outside the item id range
            return indexPosition.left | 4294967296L;
        }
        // Item lookup follows the gallery's current viewMode, not this adapter's, and a missing
        // item gives id -1.
        ViewMode currentMode = model.viewMode;
        CameraItem itemAt = (currentMode == ViewMode.VIEW_MODE_GROUP || currentMode == ViewMode.VIEW_MODE_SINGLE_IN_GROUP) ? (CameraItem) ((LinkedList) model.groupState.secondary).get(itemIndex) : model.getItemAt(indexPosition);
        if (itemAt != null) {
            return itemAt.itemId;
        }
        return -1L;
    }

    @Override
    public final int getItemViewType(int position) {
        GalleryManager model = GalleryManager.sInstance;
        // Headers exist only in the enabled multi view, and header detection follows this
        // adapter's sectionMode.
        if (model.enabled && this.viewMode == ViewMode.VIEW_MODE_MULTI && model.calcIndexPosition(position, ViewMode.VIEW_MODE_MULTI, this.sectionMode).top == -1) {
            return 1;
        }
        return 2;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int identifier = -1;
        int viewType = holder.getItemViewType();
        // A header is refreshed only when its position still maps to a header; otherwise the
        // holder is left as it was.
        if (viewType == 1) {
            SectionHeaderHolder sectionHeaderHolder = (SectionHeaderHolder) holder;
            SettingValueSyncer indexPosition = GalleryManager.sInstance.calcIndexPosition(position, this.viewMode, this.sectionMode);
            ImageSectionHeaderView imageSectionHeaderView = (ImageSectionHeaderView) sectionHeaderHolder.itemView;
            if (indexPosition.top == -1) {
                imageSectionHeaderView.setSectionNo(indexPosition.left);
                imageSectionHeaderView.updateHeader();
            }
            return;
        }
        ImageCellView imageCellView = (ImageCellView) holder.itemView;
        imageCellView.setPosition(position);
        // Cells among the first 120 multi-view positions may get a resource id named
        // RID_image_thumbNoNN from a thumbnail number below 100; every other cell is set to -1.
        if (this.viewMode == ViewMode.VIEW_MODE_MULTI && position < 120) {
            Context context = CCApp.getInstance();
            if (context != null) {
                GalleryManager galleryManager = GalleryManager.sInstance;
                int thumbNo;
                if (this.sectionMode) {
                    synchronized (galleryManager.sections) {
                        thumbNo = 0;
                        int itemTotal = 0;
                        // Subtracts the headers passed so far, counting each section as its items
                        // plus one header: with sections of 3 and 5 items, position 5 stops in
                        // section 1 (total 10) and yields 5 - 2 = 3.
                        for (int section = 0; section < galleryManager.sections.size(); section++) {
                            SectionInfo sectionInfo = (SectionInfo) galleryManager.sections.get(section);
                            itemTotal += sectionInfo.items.size() + 1;
                            if (itemTotal > position) {
                                thumbNo = position - (section + 1);
                                break;
                            }
                        }
                    }
                } else {
                    thumbNo = position;
                }
                if (thumbNo < 100) {
                    // Locale.US keeps the two-digit name stable; getIdentifier returns 0 when no
                    // such resource exists.
                    identifier = context.getResources().getIdentifier(String.format(Locale.US, "RID_image_thumbNo%02d", Integer.valueOf(thumbNo)), "id", context.getPackageName());
                }
            }
        }
        imageCellView.setId(identifier);
        GalleryManager model = GalleryManager.sInstance;
        ViewMode viewMode = this.viewMode;
        boolean sectionMode = this.sectionMode;
        CameraItem cameraItem = null;
        // Group lists are bounds-checked, leaving cameraItem null past the end; the multi lookup
        // runs under the sections lock, the same one getItemCount takes.
        if (viewMode == ViewMode.VIEW_MODE_GROUP || viewMode == ViewMode.VIEW_MODE_SINGLE_IN_GROUP) {
            TaskHolder taskHolder = model.groupState;
            LinkedList linkedList = (LinkedList) taskHolder.secondary;
            if (linkedList != null && linkedList.size() > position) {
                cameraItem = (CameraItem) ((LinkedList) taskHolder.secondary).get(position);
            }
        } else {
            ArrayList arrayList = model.sections;
            synchronized (arrayList) {
                cameraItem = model.getItemAt(model.calcIndexPosition(position, viewMode, sectionMode));
            }
        }
        imageCellView.bindItem(cameraItem, !this.fastScrolling);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Header views get the host callback only if the weak reference still resolves.
        if (viewType == 1) {
            ImageSectionHeaderView imageSectionHeaderView = new ImageSectionHeaderView(parent.getContext());
            WeakReference weakReference = this.headerCallbackRef;
            if (weakReference != null) {
                SectionHeaderHost headerHost = (SectionHeaderHost) weakReference.get();
                if (headerHost != null) {
                    imageSectionHeaderView.setHeaderActionCallbackRef(headerHost);
                }
            }
            return new SectionHeaderHolder(imageSectionHeaderView);
        }
        Context context = parent.getContext();
        ImageCellView imageCellView = new ImageCellView(context, null, 0);
        imageCellView.item = null;
        imageCellView.position = -1;
        imageCellView.partInfoWidth = 0;
        imageCellView.itemTappedCallbackRef = null;
        // serialNo takes the static cellCount before it is incremented, so cells are numbered 0,
        // 1, 2 in creation order.
        ImageCellView.cellCount = (imageCellView.serialNo = ImageCellView.cellCount) + 1;
        // Child lookups must follow inflation, since the ids are found inside the inflated layout.
        LayoutInflater.from(context).inflate(R.layout.image_thumb_cell, imageCellView);
        imageCellView.thumbnail = (ImageView) imageCellView.findViewById(R.id.image_thumbnail_image);
        imageCellView.selectImg = imageCellView.findViewById(R.id.image_thumbnail_select_img);
        imageCellView.selectCountBack = imageCellView.findViewById(R.id.image_thumbnail_select_count_back);
        imageCellView.selectCountText = (TextView) imageCellView.findViewById(R.id.image_thumbnail_select_count_text);
        imageCellView.gpsImg = imageCellView.findViewById(R.id.image_thumbnail_gps_img);
        imageCellView.formatImg = (ImageView) imageCellView.findViewById(R.id.image_thumbnail_format_img);
        imageCellView.movieSizeImg = (ImageView) imageCellView.findViewById(R.id.image_thumbnail_movie_size_img);
        imageCellView.downloadImg = imageCellView.findViewById(R.id.image_thumbnail_download_img);
        imageCellView.zoomImg = imageCellView.findViewById(R.id.image_thumbnail_zoom_img);
        imageCellView.groupImg = imageCellView.findViewById(R.id.image_thumbnail_group_img);
        imageCellView.moviePlayImg = imageCellView.findViewById(R.id.image_thumbnail_movie_play_img);
        imageCellView.hdrPqImg = imageCellView.findViewById(R.id.image_thumbnail_hdrpq_img);
        // When the static sLimited flag is set, every new cell gets the compact layout.
        if (ImageCellView.sLimited) {
            imageCellView.applyCompactLayout();
        }
        imageCellView.partInfoWidth = imageCellView.getResources().getDimensionPixelSize(R.dimen.image_multi_cell_part_info_width);
        // The cell handles its own clicks, including those on the zoom, group and movie-play
        // icons, and its own long clicks.
        imageCellView.setOnClickListener(imageCellView);
        imageCellView.zoomImg.setOnClickListener(imageCellView);
        imageCellView.groupImg.setOnClickListener(imageCellView);
        imageCellView.moviePlayImg.setOnClickListener(imageCellView);
        imageCellView.setOnLongClickListener(imageCellView);
        WeakReference weakReference2 = this.itemTapCallbackRef;
        if (weakReference2 != null) {
            ItemTapListener itemTapListener = (ItemTapListener) weakReference2.get();
            if (itemTapListener != null) {
                imageCellView.setItemTappedCallbackRef(itemTapListener);
            }
        }
        return new FooterHolder(imageCellView);
    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Only cells are cleared; dropping the bitmap and tag keeps a reused cell from showing the
        // previous item's thumbnail.
        if (holder.getItemViewType() == 2) {
            View view = holder.itemView;
            if (view != null) {
                ImageCellView imageCellView = (ImageCellView) view;
                imageCellView.item = null;
                imageCellView.position = -1;
                imageCellView.thumbnail.setTag(null);
                imageCellView.thumbnail.setImageBitmap(null);
            }
        }
    }
}
