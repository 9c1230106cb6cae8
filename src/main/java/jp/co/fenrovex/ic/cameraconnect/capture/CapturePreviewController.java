/*
 * Keeps the list of captured camera items behind a capture screen's thumbnail strip and full-size
 * preview, and keeps both views in step with camera and transfer events. Camera events add,
 * replace, re-rate or clear entries in the shared lists, and then refresh the thumbnail adapter
 * and the head-of-list preview button. Selecting an item goes through setCurrentItem, which either
 * asks ImageProcessor for the image asynchronously or decodes it directly, and showPreviewBitmap
 * puts the result on screen. showThumbnails and hidePreview open and close the preview, and
 * updateAutoLoad turns automatic full-image requests on or off.
 */
package jp.co.fenrovex.ic.cameraconnect.capture;

import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.fenrovex.eos.AsyncResult;
import com.fenrovex.eos.CameraEventListener2;
import com.fenrovex.eos.CameraEventTask2;
import com.fenrovex.eos.CameraItem;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EosFormat;
import com.fenrovex.eos.StorageVolume;
import com.google.android.gms.internal.measurement.b4_2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.analytics.ConnectivityCheck;
import app.image.GalleryManager;
import loader.BatchLoader;
import app.transfer.ImageItem;
import app.transfer.TransferListener;
import transfer.DownloadController;
import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.CCScalableImageView;
import jp.co.fenrovex.ic.cameraconnect.common.CaptureDisplayMapper;
import jp.co.fenrovex.ic.cameraconnect.common.ImageProcessor;
import jp.co.fenrovex.ic.cameraconnect.image.CCImageRatingView;

/**
 * Listens to camera events, capture callbacks and transfer progress, all of which update the same
 * item lists and views.
 */
public final class CapturePreviewController implements CameraEventListener2, CaptureCallback, TransferListener {
    public CCCaptureActivity captureActivity;
    public View container;
    public TextView counterView;
    /**
     * Compared with each item's refCount and with a storage volume's index, so that only items
     * from the matching volume reach the lists. Recomputed on AsyncResult kind 12.
     */
    public int cameraId;
    public CCImageRatingView ratingView;
    public TextView fileNameView;
    /**
     * Items whose parsed sequence number is above 1. They stay out of the thumbnail list and are
     * fetched only together with their first frame in requestFullImage.
     */
    public ArrayList hiddenItems;
    /**
     * Newest first, because additions are inserted at index 0. Index 0 drives the preview button
     * through updateCurrentItem.
     */
    public ArrayList items;
    /**
     * Item last shown on the activity's preview button. It is compared by identity so that the
     * button is only redecoded when the list head changes.
     */
    public CameraItem previewItem;
    /**
     * RAW items keyed by groupId that are kept out of items. getFileName prefers them, and they
     * take the list slot when their JPEG or HEIF partner is removed.
     */
    public SparseArray pairedItems;
    /**
     * Item open in the full-size preview. It is separate from previewItem, which only tracks the
     * list head.
     */
    public CameraItem currentItem;
    public Bitmap currentBitmap;
    /**
     * Set by showThumbnails(false) and consumed by the next showPreviewBitmap, which applies that
     * one bitmap with false as its second argument.
     */
    public boolean resetZoom;
    /**
     * Cached result of updateAutoLoad. requestFullImage does nothing while it is false.
     */
    public boolean autoLoadEnabled;
    public boolean ratingEnabled;
    /**
     * Becomes true on the first showThumbnails. Later calls therefore skip the auto-scroll, and
     * setPreviewItem may return to live view when the list empties.
     */
    public boolean active;
    public CCScalableImageView imageView;
    public CCCaptureThumbnailView thumbnailView;

    @Override // app.transfer.TransferListener
    public final void onStart(ImageItem imageItem) {
    }

    @Override // app.transfer.TransferListener
    public final void onProgress(int state) {
        // Only state 4 has an effect. The selected item's pending request is looked up by itemId
        // in the controller's map so that the preview is reloaded from the request's source
        // without forcing visibility.
        if (state == 4) {
            if (isPreviewVisible()) {
                CameraItem selectedItem = this.thumbnailView.getSelectedItem();
                if (selectedItem != null) {
                    ImageItem imageItem = DownloadController.getInstance().requestsById.get(selectedItem.itemId);
                    if (imageItem != null) {
                        loadPreviewImage(imageItem.source, false);
                    }
                }
            }
            // The adapter is refreshed even when no preview is open, so thumbnail rows update in
            // both cases.
            CCCaptureThumbnailView thumbnails = this.thumbnailView;
            CaptureThumbnailAdapter adapter = thumbnails.adapter;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    public final void hidePreview() {
        // The shutter button is only told about the change when the view was actually visible,
        // which avoids a repeated callback.
        if (this.imageView.getVisibility() != View.GONE) {
            this.imageView.setVisibility(View.GONE);
            CCCaptureActivity activity = this.captureActivity;
            if (activity != null) {
                activity.handleShutterButton(false);
            }
        }
        DownloadController.getInstance().setTransferState(false, false, null);
        this.currentItem = null;
        // The bitmap is recycled before setCurrentItem(null) pushes a null bitmap to the view and
        // clears the rating and name fields.
        Bitmap bitmap = this.currentBitmap;
        if (bitmap != null) {
            bitmap.recycle();
            this.currentBitmap = null;
        }
        setCurrentItem(null);
        // Refreshes the row of the previously selected item so that it loses its highlight, then
        // forgets the selection.
        CaptureThumbnailAdapter captureThumbnailAdapter = this.thumbnailView.adapter;
        if (captureThumbnailAdapter != null) {
            CameraItem selected = captureThumbnailAdapter.selectedItem;
            if (selected != null) {
                captureThumbnailAdapter.notifyItemChanged(captureThumbnailAdapter.items.indexOf(selected));
                captureThumbnailAdapter.selectedItem = null;
            }
        }
    }

    public final void showThumbnails(boolean keepZoom) {
        int indexOf;
        boolean scroll;
        // Passing true keeps the zoom for the next bitmap. Passing false makes showPreviewBitmap
        // apply the next one with false as its second argument.
        if (!keepZoom) {
            this.resetZoom = true;
        }
        // Picks the row to select. With an open item it uses that item's index without scrolling.
        // On the first opening it uses 0 and scrolls. When already active with no open item it
        // passes -1, which showPreviewAt turns into 0, or keeps as -1 if the list is empty.
        CameraItem selected = this.currentItem;
        if (selected != null) {
            indexOf = this.items.indexOf(selected);
            scroll = false;
        } else if (!this.active) {
            scroll = true;
            indexOf = 0;
        } else {
            scroll = false;
            indexOf = -1;
        }
        this.active = true;
        showPreviewAt(indexOf, scroll);
        this.thumbnailView.setVisibility(View.VISIBLE);
        this.container.setVisibility(View.VISIBLE);
    }

    public final void requestFullImage(CameraItem item, boolean showResult) {
        EOSCamera camera;
        // Requests only go out while auto-load is enabled, for items whose getLabel() is null, and
        // to a connected camera.
        if (this.autoLoadEnabled && item != null && item.getLabel() == null && (camera = EOSCore.instance.camera) != null && camera.connected) {
            // A first frame of a sequence also pulls in its hidden siblings. They are matched by
            // the first 33 characters of the file name, so a name shorter than that throws, the
            // catch skips the sibling fetch, and the main item is still requested below.
            if (GalleryManager.parseSequenceNumber(item) == 1) {
                try {
                    // Also fetch the hidden items that belong to the same sequence
                    String prefix = item.fileName.substring(0, 33);
                    // Iterates from the end so that removing an entry does not shift entries still
                    // to be visited. Siblings with a non-null label are dropped instead of
                    // fetched.
                    for (int index = this.hiddenItems.size() - 1; index >= 0; index--) {
                        CameraItem hiddenItem = (CameraItem) this.hiddenItems.get(index);
                        if (hiddenItem.getLabel() != null) {
                            this.hiddenItems.remove(index);
                        } else if (hiddenItem.fileName.startsWith(prefix)) {
                            camera.downloadThumbCommand(hiddenItem, false, false, false, null);
                        }
                    }
                } catch (Exception ignored) {
                }
            }
            // Only the main item's request carries a callback object, which is built from this
            // controller, the item, the showResult flag and 4.
            camera.downloadThumbCommand(item, false, false, false, new b4_2(this, item, showResult, 4));
        }
    }

    @Override // com.fenrovex.eos.CameraEventListener2
    public final void onCameraEvent(Object sender, CameraEventTask2 event) {
        int eventId = event.value;
        Object target = event.target;
        // Event 42 routes an item from the matching volume into one of three places: pairedItems,
        // hiddenItems or the head of items.
        if (eventId == 42) {
            CameraItem addedItem = (CameraItem) target;
            if (addedItem != null && addedItem.refCount == this.cameraId) {
                EosFormat eosFormat = addedItem.format;
                // A CR2, CR3 or HDR CR3 item is parked in pairedItems by groupId when the current
                // image-quality setting maps to icons whose entries 0 and 2 are both non-zero.
                // Otherwise it falls through and is listed like any other item.
                if (eosFormat == EosFormat.EOS_FORMAT_CR2 || eosFormat == EosFormat.EOS_FORMAT_CR3 || eosFormat == EosFormat.EOS_FORMAT_HDR_CR3) {
                    CaptureDisplayMapper.INSTANCE.getClass();
                    EOSCamera camera = EOSCore.instance.camera;
                    if (camera != null) {
                        Integer[] stillTypeIcons = CaptureDisplayMapper.getStillTypeIcons((Integer) camera.imageQualityProperty.getValue());
                        if (stillTypeIcons[0].intValue() != 0 && stillTypeIcons[2].intValue() != 0) {
                            this.pairedItems.append(addedItem.groupId, addedItem);
                            return;
                        }
                    }
                }
                // Later frames of a sequence are hidden. Only frame 1, or an item with no sequence
                // number, reaches the list.
                if (GalleryManager.parseSequenceNumber(addedItem) > 1) {
                    this.hiddenItems.add(addedItem);
                    return;
                }
                this.items.add(0, addedItem);
                CCCaptureThumbnailView thumbnails = this.thumbnailView;
                CaptureThumbnailAdapter adapter = thumbnails.adapter;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // Every newly listed item is requested at once, with showResult set to true.
                requestFullImage(addedItem, true);
                return;
            }
            return;
        }
        // Event 43 first purges the item from hiddenItems by itemId, whatever its volume. Only
        // items from the matching volume go on to affect the visible list.
        if (eventId == 43) {
            CameraItem removedItem = (CameraItem) target;
            if (removedItem != null) {
                for (int index = 0; index < this.hiddenItems.size(); index++) {
                    if (((CameraItem) this.hiddenItems.get(index)).itemId == removedItem.itemId) {
                        this.hiddenItems.remove(index);
                        break;
                    }
                }
                if (removedItem.refCount != this.cameraId) {
                    return;
                }
                CameraItem pairedItem = (CameraItem) this.pairedItems.get(removedItem.groupId);
                int indexOf = -1;
                boolean hasPair = true;
                boolean updatePreview = false;
                // When a RAW partner exists, the pair entry is removed first, so getFileName stops
                // substituting the RAW name for this group.
                if (pairedItem != null) {
                    this.pairedItems.remove(removedItem.groupId);
                    EosFormat removedFormat = removedItem.format;
                    // Removing the JPEG or HEIF half puts the RAW item into the same list slot and
                    // requests it. The preview button is refreshed only if that slot is index 0.
                    if (removedFormat == EosFormat.EOS_FORMAT_JPEG || removedFormat == EosFormat.EOS_FORMAT_HEIF) {
                        indexOf = this.items.indexOf(removedItem);
                        if (indexOf != -1) {
                            this.items.set(indexOf, pairedItem);
                            CaptureThumbnailAdapter adapter = this.thumbnailView.adapter;
                            if (adapter != null) {
                                adapter.notifyItemChanged(indexOf);
                            }
                        }
                        requestFullImage(pairedItem, false);
                        updatePreview = indexOf == 0;
                    } else {
                        // Removing the other half leaves the list unchanged and only refreshes the
                        // first row with the same groupId. Its index is kept for the selection
                        // step below.
                        int groupId = removedItem.groupId;
                        for (int index = 0; index < this.items.size(); index++) {
                            if (((CameraItem) this.items.get(index)).groupId == groupId) {
                                CaptureThumbnailAdapter adapter = this.thumbnailView.adapter;
                                if (adapter != null) {
                                    adapter.notifyItemChanged(index);
                                }
                                indexOf = index;
                                break;
                            }
                        }
                    }
                } else {
                    // Unpaired removal deletes the row. updatePreview is set only when the head
                    // was removed, so that the preview button moves to the new head.
                    indexOf = this.items.indexOf(removedItem);
                    if (indexOf != -1) {
                        this.items.remove(indexOf);
                        CaptureThumbnailAdapter adapter = this.thumbnailView.adapter;
                        if (adapter != null) {
                            adapter.notifyItemRemoved(indexOf);
                        }
                    }
                    updatePreview = indexOf == 0;
                    hasPair = false;
                }
                if (updatePreview) {
                    updateCurrentItem();
                }
                // If the open item was removed, the activity goes back to live view when there is
                // no partner. Otherwise the partner is selected at the recorded index and shown.
                CameraItem selected = this.currentItem;
                if (selected != null) {
                    if (selected.itemId == removedItem.itemId) {
                        if (pairedItem == null) {
                            CCCaptureActivity activity = this.captureActivity;
                            if (activity != null) {
                                activity.resetToLiveView();
                                return;
                            }
                            return;
                        }
                        this.thumbnailView.setSelectedItem(indexOf);
                        setCurrentItem(pairedItem);
                        return;
                    }
                    // An open item whose partner was just removed keeps showing, but its name is
                    // reset, because getFileName no longer finds a pair entry for the group.
                    if (hasPair && selected.groupId == removedItem.groupId) {
                        String fileName = getFileName(selected);
                        TextView nameView = this.fileNameView;
                        if (nameView != null) {
                            nameView.setText(fileName);
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            }
            return;
        }
        // Event 40, handled only when rating is enabled, refreshes the rating widget when the open
        // item is affected and redraws the matching thumbnail row, which is found by itemId.
        if (eventId == 40) {
            CameraItem changedItem;
            if (this.ratingEnabled && (changedItem = (CameraItem) target) != null && changedItem.refCount == this.cameraId) {
                CameraItem selected = this.currentItem;
                if (selected != null && selected.itemId == changedItem.itemId) {
                    CCImageRatingView rating = this.ratingView;
                    if (rating != null) {
                        rating.setItem(changedItem);
                    }
                }
                int position = -1;
                ArrayList list = this.items;
                if (list != null && !list.isEmpty()) {
                    for (int index = 0; index < this.items.size(); index++) {
                        if (((CameraItem) this.items.get(index)).itemId == changedItem.itemId) {
                            position = index;
                            break;
                        }
                    }
                }
                if (position != -1) {
                    CCCaptureThumbnailView thumbnails = this.thumbnailView;
                    CaptureThumbnailAdapter adapter;
                    if (thumbnails == null || (adapter = thumbnails.adapter) == null) {
                        return;
                    }
                    adapter.notifyItemChanged(position);
                }
            }
            return;
        }
        // Event 38 carries an AsyncResult whose kind selects the reaction. Kind 12 re-reads the
        // current storage volume, and three other kinds re-evaluate auto-load.
        if (eventId == 38) {
            int kind = ((AsyncResult) target).kind;
            if (kind == 12) {
                // Falls back to 0 when there is no connected camera or no current volume. A change
                // of index drops every listed and paired item, because they belong to the previous
                // volume.
                int storageIndex = 0;
                EOSCamera camera = EOSCore.instance.camera;
                if (camera != null && camera.connected) {
                    StorageVolume storage = camera.findCurrentVolume();
                    if (storage != null) {
                        storageIndex = storage.index;
                    }
                }
                if (this.cameraId != storageIndex) {
                    this.cameraId = storageIndex;
                    this.items.clear();
                    this.pairedItems.clear();
                    CaptureThumbnailAdapter adapter = this.thumbnailView.adapter;
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    updateCurrentItem();
                    return;
                }
                return;
            }
            if (kind == 1296 || kind == 16778360 || kind == 1281) {
                updateAutoLoad();
                return;
            }
            return;
        }
        StorageVolume storage;
        // Event 50 clears the lists only when its volume's index equals cameraId. The empty list
        // then empties the preview button through updateCurrentItem.
        if (eventId == 50 && (storage = (StorageVolume) target) != null && storage.index == this.cameraId) {
            this.items.clear();
            this.pairedItems.clear();
            CaptureThumbnailAdapter adapter = this.thumbnailView.adapter;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            updateCurrentItem();
        }
    }

    @Override // jp.co.fenrovex.ic.cameraconnect.capture.CaptureCallback
    public final void onComplete(ImageItem imageItem) {
    }

    @Override // jp.co.fenrovex.ic.cameraconnect.capture.CaptureCallback
    public final void onCancel() {
    }

    /**
     * Returns null for null. For a grouped pair it returns the RAW partner's name from pairedItems
     * instead of the item's own name.
     */
    public final String getFileName(CameraItem item) {
        if (item == null) {
            return null;
        }
        CameraItem pairedItem = (CameraItem) this.pairedItems.get(item.groupId);
        return (pairedItem != null ? pairedItem : item).fileName;
    }

    public final boolean hasItems() {
        ArrayList items = this.items;
        return (items == null || items.isEmpty()) ? false : true;
    }

    public final boolean isPreviewVisible() {
        View view = this.imageView;
        if (view == null) {
            return false;
        }
        return view.getVisibility() == View.VISIBLE;
    }

    /**
     * Normalises the index before selecting. An empty list gives -1, meaning nothing is selected.
     * Any out-of-range index, such as -1 or 5 with three items, becomes 0. Scrolling happens only
     * for a real row.
     */
    public final void showPreviewAt(int position, boolean scroll) {
        this.imageView.setVisibility(View.VISIBLE);
        if (!hasItems()) {
            position = -1;
        } else if (position < 0 || position >= this.items.size()) {
            position = 0;
        }
        this.thumbnailView.setSelectedItem(position);
        if (scroll && position != -1) {
            this.thumbnailView.scrollToPosition(position);
        }
        updateCounterVisibility();
        CCCaptureActivity activity = this.captureActivity;
        if (activity != null) {
            activity.handleShutterButton(true);
        }
    }

    public final void setNameVisible(boolean visible) {
        View nameView = this.fileNameView;
        if (nameView != null) {
            nameView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Auto-load is on only when ConnectivityCheck does not report a restriction and photo mode is
     * inactive. Action is taken only when the value flips.
     */
    public final void updateAutoLoad() {
        boolean wasEnabled = this.autoLoadEnabled;
        boolean enabled;
        if (!ConnectivityCheck.isRestricted() && !CameraSettings.getInstance().isPhotoModeActive()) {
            enabled = true;
        } else {
            enabled = false;
        }
        if (wasEnabled != enabled) {
            this.autoLoadEnabled = enabled;
            if (!enabled) {
                // Turning auto-load off calls setTransferState with true as its first argument.
                // Turning it on immediately requests the newest item, if there is one.
                DownloadController.getInstance().setTransferState(true, false, null);
            } else {
                if (this.items.isEmpty()) {
                    return;
                }
                requestFullImage((CameraItem) this.items.get(0), true);
            }
        }
    }

    /**
     * The counter view is shown only while the preview is visible and the list is empty.
     */
    public final void updateCounterVisibility() {
        boolean visible;
        View view;
        if (!hasItems() && (view = this.imageView) != null && view.getVisibility() == View.VISIBLE) {
            visible = true;
        } else {
            visible = false;
        }
        this.counterView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public final void updateCurrentItem() {
        // Nothing is done when the head is already the preview item, so repeated refreshes avoid
        // decoding the bitmap again.
        if (this.items.size() != 0 && this.items.get(0) == this.previewItem) {
            return;
        }
        setPreviewItem(this.items.size() == 0 ? null : (CameraItem) this.items.get(0));
    }

    /**
     * previewItem is stored even without an activity. The button decode and its fallback drawable
     * need the activity.
     */
    public final void setPreviewItem(CameraItem cameraItem) {
        this.previewItem = cameraItem;
        if (this.captureActivity != null) {
            Bitmap bitmap;
            if (cameraItem == null) {
                bitmap = null;
            } else {
                ImageProcessor.markInitialized();
                bitmap = ImageProcessor.decodeRotatedImage(this.previewItem);
            }
            CCCaptureActivity activity = this.captureActivity;
            activity.previewImageButton.setImageBitmap(bitmap);
            if (bitmap == null) {
                activity.previewImageButton.setImageResource(R.drawable.capture_preview_btn);
            }
            activity.updatePreviewSelected();
            activity.updateRatingButton();
            // An empty list with no bitmap, once the controller is active, sends the activity back
            // to live view.
            if (bitmap == null && this.active && !hasItems()) {
                this.captureActivity.resetToLiveView();
            }
        }
    }

    /**
     * Three cases. An item with a description is loaded asynchronously through
     * CaptureEventHandler. An item with only a label is decoded here and shown at once. An item
     * with neither leaves the view unchanged.
     */
    public final void loadPreviewImage(CameraItem cameraItem, boolean makeVisible) {
        String description = cameraItem.getDescription();
        if (description != null) {
            ImageProcessor.markInitialized();
            ImageProcessor.INSTANCE.requestImage(description, cameraItem, cameraItem.getOrientation(), null, new CaptureEventHandler(1, makeVisible, this));
            return;
        }
        if (cameraItem.getLabel() != null) {
            ImageProcessor.markInitialized();
            showPreviewBitmap(ImageProcessor.decodeRotatedImage(cameraItem), makeVisible);
            // After a direct decode, an item with mediaType 2 is handed to a BatchLoader, but only
            // when auto-transfer is off, auto-load is on, it still has no description, and
            // live-view mode is off. The loader holds this controller through a WeakReference.
            if (cameraItem.mediaType == 2 && !DownloadController.getInstance().isAutoTransfer() && this.autoLoadEnabled && cameraItem.getDescription() == null) {
                CameraSettings.getInstance().getClass();
                if (!CameraSettings.isLiveViewMode()) {
                    ArrayList list = new ArrayList();
                    list.add(cameraItem);
                    WeakReference reference = new WeakReference(this);
                    DownloadController.getInstance().setTransferState(false, false, new BatchLoader(this, reference, cameraItem, list));
                    return;
                }
                return;
            }
            return;
        }
    }

    public final void showPreviewBitmap(Bitmap bitmap, boolean makeVisible) {
        // The bitmap is stored even when the view is null. The resetZoom flag is cleared only
        // after it has been applied once.
        this.currentBitmap = bitmap;
        CCScalableImageView view = this.imageView;
        if (view != null) {
            if (this.resetZoom) {
                view.applyBitmap(bitmap, false);
                this.resetZoom = false;
            } else {
                view.applyBitmap(bitmap, true);
            }
            // Forcing visibility also tells the activity to update the shutter button, mirroring
            // showPreviewAt.
            if (makeVisible && this.imageView.getVisibility() != View.VISIBLE) {
                this.imageView.setVisibility(View.VISIBLE);
                CCCaptureActivity activity = this.captureActivity;
                if (activity != null) {
                    activity.handleShutterButton(true);
                }
            }
        }
    }

    /**
     * The single place that changes the open item. A non-null item starts an image load that
     * forces the preview visible, and null blanks the view. The rating, name and counter are
     * refreshed in both cases.
     */
    public final void setCurrentItem(CameraItem item) {
        this.currentItem = item;
        if (item != null) {
            loadPreviewImage(item, true);
        } else {
            this.currentBitmap = null;
            CCScalableImageView view = this.imageView;
            if (view != null) {
                view.applyBitmap(null, true);
            }
        }
        CCImageRatingView rating = this.ratingView;
        if (rating != null) {
            rating.setItem(item);
        }
        String fileName = getFileName(item);
        TextView nameView = this.fileNameView;
        if (nameView != null) {
            nameView.setText(fileName);
        }
        updateCounterVisibility();
    }
}
