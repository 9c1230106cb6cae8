/*
 * Shows one gallery item as a grid cell. bindItem sets the thumbnail, badges and clickable state
 * from a CameraItem, and asks GalleryManager.sInstance through isActionAllowedInView which badges
 * the item gets. In the wide layout it also fills a side info panel through setInfoContents. Taps
 * and long presses go back through a weakly held ItemTapListener, cast to MultiImageView, whose
 * actionCallback, a CCImageShowingView, handles them. onMeasure sizes the cell from the static
 * sThumbHeight and sWideLayout, which every cell shares, so these must be set before cells are
 * measured or bound.
 */
package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.media.MediaFormatUtils;

import com.fenrovex.eos.CameraItem;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EosFormat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.image.CCImageActivity;
import jp.co.fenrovex.ic.cameraconnect.image.CCImageShowingView;

public final class ImageCellView extends RelativeLayout implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Shared by all cells. When true, bindItem hides the GPS and HDR badges and drops the
     * resolution badge of CRM items.
     */
    public static boolean sLimited = false;
    /**
     * Shared by all cells. When true, cells show the info panel beside the thumbnail, and
     * onMeasure gives the thumbnail a width of 3/2 of its height.
     */
    public static boolean sWideLayout = false;
    /**
     * Shared thumbnail height in pixels, used by onMeasure unless the parent gives an exact
     * height.
     */
    public static int sThumbHeight = 0;
    public static int cellCount = 0;

    /**
     * onClick and onLongClick treat a null or cleared reference as no listener and do nothing.
     */
    public WeakReference itemTappedCallbackRef;
    public int serialNo;
    public View hdrPqImg;
    /**
     * Taps and long presses are ignored while this is negative.
     */
    public int position;
    public ImageView protectView;
    public TextView compText;
    public ImageView thumbnail;
    public View selectCountBack;
    public TextView dateText;
    public ImageView movieSizeImg;
    public View downloadImg;
    public TextView avText;
    public TextView selectCountText;
    public TextView movieFormatText;
    public ImageView tvImage;
    public View gpsImg;
    public View zoomImg;
    /**
     * Null until findInfoViews runs; bindItem uses that null as the sign that the panel still
     * needs inflating.
     */
    public View infoStub;
    public ImageView isoImage;
    public View moviePlayImg;
    public ImageView audioImage;
    public ImageView movieDurationImage;
    public ImageView ratingView;
    public TextView audioText;
    public ImageView avImage;
    public ImageView formatImg;
    public CameraItem item;
    public TextView movieDurationText;
    public View groupImg;
    /**
     * Width that onMeasure gives the info panel in the wide layout.
     */
    public int partInfoWidth;
    public TextView tvText;
    public ImageView compImage;
    public TextView nameText;
    public TextView isoText;
    public View selectImg;

    public CameraItem getItem() {
        return this.item;
    }

    /**
     * Sets the visibility and text of each info panel view for data. Items of file type 2 show
     * only the name. For other items, exposure values belong to media type 2, while duration,
     * audio and format belong to the other types. A label shows for any matching item, but its
     * icon needs a non-empty value, so an empty ISO keeps the ISO text but no icon.
     */
    private void setInfoContents(CameraItem data) {
        if (data.getFileType() == 2) {
            this.nameText.setVisibility(View.VISIBLE);
            this.dateText.setVisibility(View.INVISIBLE);
            this.tvText.setVisibility(View.INVISIBLE);
            this.tvImage.setVisibility(View.INVISIBLE);
            this.avText.setVisibility(View.INVISIBLE);
            this.avImage.setVisibility(View.INVISIBLE);
            this.isoText.setVisibility(View.INVISIBLE);
            this.isoImage.setVisibility(View.INVISIBLE);
            this.compText.setVisibility(View.INVISIBLE);
            this.compImage.setVisibility(View.INVISIBLE);
            this.movieDurationImage.setVisibility(View.INVISIBLE);
            this.movieDurationText.setVisibility(View.INVISIBLE);
            this.audioImage.setVisibility(View.INVISIBLE);
            this.audioText.setVisibility(View.INVISIBLE);
            this.movieFormatText.setVisibility(View.INVISIBLE);
            this.ratingView.setVisibility(View.INVISIBLE);
            this.protectView.setVisibility(View.INVISIBLE);
        } else {
            this.nameText.setVisibility(View.VISIBLE);
            this.dateText.setVisibility(View.VISIBLE);
            boolean isPhoto = data.mediaType == 2;

            this.avText.setVisibility(isPhoto ? View.VISIBLE : View.INVISIBLE);
            this.avImage.setVisibility((isPhoto && data.getAperture() != null && !data.getAperture().isEmpty()) ? View.VISIBLE : View.INVISIBLE);
            // Shutter views use GONE rather than INVISIBLE, so an item without a shutter value
            // frees that space in the panel.
            if (!isPhoto || data.getShutterSpeedValue() == null || data.getShutterSpeedValue().isEmpty()) {
                this.tvImage.setVisibility(View.GONE);
                this.tvText.setVisibility(View.GONE);
            } else {
                this.tvImage.setVisibility(View.VISIBLE);
                this.tvText.setVisibility(View.VISIBLE);
            }

            this.isoText.setVisibility(isPhoto ? View.VISIBLE : View.INVISIBLE);
            this.isoImage.setVisibility((isPhoto && data.getIso() != null && !data.getIso().isEmpty()) ? View.VISIBLE : View.INVISIBLE);
            this.compText.setVisibility(isPhoto ? View.VISIBLE : View.INVISIBLE);
            this.compImage.setVisibility((isPhoto && data.getExposureComp() != null && !data.getExposureComp().isEmpty()) ? View.VISIBLE : View.INVISIBLE);
            // Duration shows only for items that are not media type 2 and have a non-empty
            // duration string.
            if (isPhoto || data.getMovieDuration() == null || data.getMovieDuration().isEmpty()) {
                this.movieDurationImage.setVisibility(View.INVISIBLE);
                this.movieDurationText.setVisibility(View.INVISIBLE);
            } else {
                this.movieDurationImage.setVisibility(View.VISIBLE);
                this.movieDurationText.setVisibility(View.VISIBLE);
            }

            // A chroma sampling of zero hides the audio and format views for non-photo items as
            // well as for photos.
            if (isPhoto || data.getChromaSampling() == 0) {
                this.audioText.setVisibility(View.INVISIBLE);
                this.audioImage.setVisibility(View.INVISIBLE);
                this.movieFormatText.setVisibility(View.INVISIBLE);
            } else {
                int channels = data.getAudioChannels();
                // Channel values 0 and 5 hide only the audio views; the format text stays visible.
                if (channels == 0 || channels == 5) {
                    this.audioText.setVisibility(View.INVISIBLE);
                    this.audioImage.setVisibility(View.INVISIBLE);
                } else {
                    this.audioText.setVisibility(View.VISIBLE);
                    this.audioImage.setVisibility(View.VISIBLE);
                }

                this.movieFormatText.setVisibility(View.VISIBLE);
            }

            if (data.isProtected()) {
                this.protectView.setVisibility(View.VISIBLE);
            } else {
                this.protectView.setVisibility(View.GONE);
            }
        }

        // The name is set for every file type, so items of file type 2 still get their label
        // before the early return.
        String formatLabel = MediaFormatUtils.getFormatLabel(data);
        this.nameText.setText(formatLabel);
        if (data.getFileType() == 2) {
            this.infoStub.setVisibility(View.VISIBLE);
            return;
        }

        String dateTime = MediaFormatUtils.formatDateTime(data);
        this.dateText.setText(dateTime);

        // Aperture text gets an "F" prefix, so "2.8" becomes "F2.8". A missing or empty aperture
        // clears the text, so a reused cell does not keep the old value.
        if (data.getAperture() != null && !data.getAperture().isEmpty()) {
            String apertureLabel = "F" + data.getAperture();
            this.avText.setText(apertureLabel);
        } else {
            this.avText.setText((CharSequence) null);
        }

        // Shutter text is written only for media type 2, and the movie texts only for media type
        // 3.
        if (data.mediaType == 2) {
            String shutterSpeed = data.getShutterSpeedValue();
            this.tvText.setText(shutterSpeed);
        } else if (data.mediaType == 3) {
            GalleryManager manager1 = GalleryManager.sInstance;
            String duration = manager1.getDurationText(data);
            this.movieDurationText.setText(duration);
            String channelLabel = MediaFormatUtils.getAudioChannelLabel(data);
            this.audioText.setText(channelLabel);
            String videoFormat = MediaFormatUtils.getVideoFormatName(data);
            this.movieFormatText.setText(videoFormat);
        }

        String iso = data.getIso();
        this.isoText.setText(iso);
        String exposureComp = data.getExposureComp();
        this.compText.setText(exposureComp);

        // A resource id of 0 means the item has no rating icon.
        int ratingResId = MediaFormatUtils.getRatingIconResId(data);
        if (ratingResId != 0) {
            this.ratingView.setImageResource(ratingResId);
            this.ratingView.setVisibility(View.VISIBLE);
        } else {
            this.ratingView.setVisibility(View.INVISIBLE);
        }

        this.infoStub.setVisibility(View.VISIBLE);
    }

    /**
     * A null callback clears the reference, which turns off taps and long presses for this cell.
     */
    public void setItemTappedCallbackRef(ItemTapListener callback) {
        if (callback != null) {
            this.itemTappedCallbackRef = new WeakReference(callback);
        } else {
            this.itemTappedCallbackRef = null;
        }
    }

    /**
     * Small cells (sLimited) never show the GPS and HDR badges (bindItem keeps them GONE there),
     * so a cell built for that layout starts with them gone.
     */
    public final void applyCompactLayout() {
        if (this.gpsImg != null) {
            this.gpsImg.setVisibility(View.GONE);
        }
        if (this.hdrPqImg != null) {
            this.hdrPqImg.setVisibility(View.GONE);
        }
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public ImageCellView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Inflating replaces the ViewStub, so a second call would find no stub; bindItem calls this
     * only while infoStub is null.
     */
    public final void findInfoViews() {
        this.infoStub = ((ViewStub) this.findViewById(R.id.stub_image_thumb_cell_info)).inflate();
        this.nameText = (TextView) this.findViewById(R.id.image_info_name_text);
        this.dateText = (TextView) this.findViewById(R.id.image_info_date_text);
        this.tvImage = (ImageView) this.findViewById(R.id.image_info_tv_image);
        this.tvText = (TextView) this.findViewById(R.id.image_info_tv_text);
        this.avImage = (ImageView) this.findViewById(R.id.image_info_av_image);
        this.avText = (TextView) this.findViewById(R.id.image_info_av_text);
        this.isoImage = (ImageView) this.findViewById(R.id.image_info_iso_image);
        this.isoText = (TextView) this.findViewById(R.id.image_info_iso_text);
        this.compImage = (ImageView) this.findViewById(R.id.image_info_comp_image);
        this.compText = (TextView) this.findViewById(R.id.image_info_comp_text);
        this.movieDurationImage = (ImageView) this.findViewById(R.id.image_info_movie_duration_image);
        this.movieDurationText = (TextView) this.findViewById(R.id.image_info_movie_duration_text);
        this.audioImage = (ImageView) this.findViewById(R.id.image_info_audio_image);
        this.audioText = (TextView) this.findViewById(R.id.image_info_audio_text);
        this.movieFormatText = (TextView) this.findViewById(R.id.image_info_movie_format_text);
        this.ratingView = (ImageView) this.findViewById(R.id.image_info_rating_view);
        this.protectView = (ImageView) this.findViewById(R.id.image_info_protect_view);
    }

    /**
     * Binds an item to this reused cell. With a null item only item changes, and every view
     * keeps its previous state.
     */
    public final void bindItem(CameraItem item, boolean prefetch) {
        // The item is stored before the null check, so onClick and onLongClick see the new item,
        // or null, at once.
        this.item = item;
        if (this.item != null) {
            // In the wide layout the panel is inflated on first use and then filled. Otherwise an
            // already inflated panel is hidden, and onMeasure also sizes it to 0 by 0.
            if (sWideLayout) {
                if (this.infoStub == null) {
                    this.findInfoViews();
                }
                this.setInfoContents(item);
            } else if (this.infoStub != null) {
                this.infoStub.setVisibility(View.GONE);
            }

            if (this.item != null) {
                // Tags the thumbnail with the item id, so the view carries the id of the item it
                // shows.
                this.thumbnail.setTag(this.item.itemId);
                Bitmap thumb;
                // With a label, HEIF-not-JPEG items get a fixed drawable and the rest get the
                // manager's bitmap. Without a label, file type 2 gets the image_question drawable.
                // Any other item gets an empty image and, when prefetch is set, an info request.
                if (this.item.getLabel() != null) {
                    GalleryManager manager1 = GalleryManager.sInstance;
                    if (GalleryManager.isHeifNotJpeg(this.item)) {
                        this.thumbnail.setImageResource(R.drawable.image_dummy_hdrpq_cr3);
                    } else {
                        thumb = manager1.getThumbnail(this.item);
                        this.thumbnail.setImageBitmap(thumb);
                    }
                } else if (this.item.getFileType() == 2) {
                    this.thumbnail.setImageResource(R.drawable.image_question);
                } else {
                    this.thumbnail.setImageBitmap((Bitmap) null);
                    // Info for the related items is requested before info for the base item, and
                    // each request passes 0 as its first argument.
                    if (prefetch) {
                        GalleryManager manager2 = GalleryManager.sInstance;
                        CameraItem baseItem = this.item;
                        ArrayList items = manager2.findRelatedItems(baseItem, false);
                        if (items != null) {
                            Iterator iterator = items.iterator();

                            while (iterator.hasNext()) {
                                CameraItem item3 = (CameraItem) iterator.next();
                                manager2.loadItemInfo(0, item3);
                            }
                        }

                        manager2.loadItemInfo(0, baseItem);
                    }
                }
            } else {
                this.thumbnail.setTag((Object) null);
                this.thumbnail.setImageBitmap((Bitmap) null);
            }

            // Only items with a label or of file type 2 make the cell clickable, matching the
            // cases above that set an image.
            if (item.getLabel() == null && item.getFileType() != 2) {
                this.setClickable(false);
            } else {
                this.setClickable(true);
            }

            // Hidden badges use GONE. Each badge shows only when GalleryManager allows its
            // numbered action for this item.
            int visibility8 = android.view.View.GONE;
            // The GPS badge is also hidden in the limited layout.
            boolean show = !sLimited && GalleryManager.sInstance.isActionAllowedInView(1, item);
            gpsImg.setVisibility(show ? android.view.View.VISIBLE : visibility8);

            GalleryManager manager = GalleryManager.sInstance;
            downloadImg.setVisibility(manager.isActionAllowedInView(2, item)
                    ? android.view.View.VISIBLE : visibility8);

            // An allowed action 3 still leaves the badge hidden when there is no format icon, that
            // is, a resource id of 0.
            int iconType = 0;
            if (manager.isActionAllowedInView(3, item)) {
                iconType = MediaFormatUtils.getThumbnailResId(item);
            }
            // Unlike the other badges, formatImg and movieSizeImg are null-checked, so a layout may
            // leave them unset.
            if (formatImg != null) {
                if (iconType == 0) {
                    formatImg.setVisibility(visibility8);
                } else {
                    formatImg.setImageResource(iconType);
                    formatImg.setVisibility(android.view.View.VISIBLE);
                }
            }

            // The HDR badge follows the same limited-layout rule as the GPS badge.
            hdrPqImg.setVisibility(!sLimited && manager.isActionAllowedInView(11, item)
                    ? android.view.View.VISIBLE : visibility8);

            int bottomIcon = 0;
            // In the limited layout, CRM items never get a resolution badge, even when action 4 is
            // allowed.
            if (manager.isActionAllowedInView(4, item) && !(sLimited && item.format == EosFormat.EOS_FORMAT_CRM)) {
                bottomIcon = MediaFormatUtils.getResolutionIconResId(item);
            }
            if (movieSizeImg != null) {
                if (bottomIcon == 0) {
                    movieSizeImg.setVisibility(visibility8);
                } else {
                    movieSizeImg.setImageResource(bottomIcon);
                    movieSizeImg.setVisibility(android.view.View.VISIBLE);
                }
            }

            // Action 6 shows the mark as selected and action 7 as unselected. Action 6 wins when
            // both are allowed, and when neither is allowed the mark is hidden.
            if (manager.isActionAllowedInView(6, item)) {
                selectImg.setSelected(true);
                selectImg.setVisibility(android.view.View.VISIBLE);
            } else if (manager.isActionAllowedInView(7, item)) {
                selectImg.setSelected(false);
                selectImg.setVisibility(android.view.View.VISIBLE);
            } else {
                selectImg.setVisibility(visibility8);
            }

            if (manager.isActionAllowedInView(8, item)) {
                // Counts the selected items in this item's group and writes the count with "%d",
                // so 3 becomes "3".
                int count = manager.countSelectedInGroup(item.groupId);
                selectCountText.setText(String.format("%d", count));
                selectCountBack.setVisibility(android.view.View.VISIBLE);
                selectCountText.setVisibility(android.view.View.VISIBLE);
            } else {
                selectCountBack.setVisibility(visibility8);
                selectCountText.setVisibility(visibility8);
            }

            groupImg.setVisibility(manager.isActionAllowedInView(5, item)
                    ? android.view.View.VISIBLE : visibility8);
            // The zoom and movie play views are clickable exactly when they are visible. In
            // onClick their tags are 9 and 10, the same numbers that decide their visibility here.
            boolean canCheck = manager.isActionAllowedInView(9, item);
            zoomImg.setClickable(canCheck);
            zoomImg.setVisibility(canCheck ? android.view.View.VISIBLE : visibility8);

            boolean canProtect = manager.isActionAllowedInView(10, item);
            moviePlayImg.setClickable(canProtect);
            moviePlayImg.setVisibility(canProtect ? android.view.View.VISIBLE : visibility8);
        }
    }

    public int getCreateId() {
        return this.serialNo;
    }

    public int getPosition() {
        return this.position;
    }

    /**
     * Maps the clicked view to an action tag: 12 for the cell, 9 for zoom, 5 for group and 10 for
     * movie play. It passes the tag with the item to the CCImageShowingView behind the listener.
     * Any other view maps to 0 and is ignored. Tags 9, 5 and 10 match the actions bindItem checks
     * before showing those views.
     */
    @Override
    public final void onClick(View view) {
        ItemTapListener callback = this.itemTappedCallbackRef == null ? null : (ItemTapListener) this.itemTappedCallbackRef.get();
        if (callback != null && this.item != null && this.position >= 0) {
            int tag = 0;
            if (view == this) {
                tag = 12;
            } else if (view == this.zoomImg) {
                tag = 9;
            } else if (view == this.groupImg) {
                tag = 5;
            } else if (view == this.moviePlayImg) {
                tag = 10;
            }

            if (tag != 0) {
                // The listener is cast to MultiImageView. When its actionCallback is null, the tap
                // is dropped.
                MultiImageView parent = (MultiImageView) callback;
                ImageActionCallback action = parent.actionCallback;
                if (action != null) {
                    ((CCImageShowingView) action).handleAction(tag, this.item);
                }
            }
        }
    }

    /**
     * A long press selects items only when GalleryManager is in image mode 1 and in multi view
     * mode. In every other case it returns false, so the press is not consumed.
     */
    @Override
    public final boolean onLongClick(View view) {
        GalleryManager manager = GalleryManager.sInstance;
        ViewMode mode = manager.viewMode;
        ViewMode multiMode = ViewMode.VIEW_MODE_MULTI;
        // Either condition passes this outer test, but the inner test needs both. For example,
        // multi mode with image mode 0 reaches the return false below.
        if (mode == multiMode || manager.imageMode != 1) {
            ItemTapListener callback = this.itemTappedCallbackRef == null ? null : (ItemTapListener) this.itemTappedCallbackRef.get();
            if (callback != null && this.item != null && this.position >= 0) {
                MultiImageView parent = (MultiImageView) callback;
                ImageActionCallback action = parent.actionCallback;
                if (action != null) {
                    CCImageActivity activity = (CCImageActivity) ((CCImageShowingView) action).activityRef.get();
                    if (activity != null && manager.imageMode == 1 && manager.viewMode == multiMode) {
                        CameraItem tappedItem = this.item;
                        // A grouped burst selects every item of its group from the connected
                        // camera's item database. With no connected camera nothing is selected,
                        // yet the views are still refreshed and the press is consumed.
                        if (GalleryManager.isGroupedBurst(tappedItem)) {
                            EOSCamera camera = EOSCore.instance.camera;
                            if (camera != null && camera.connected) {
                                int groupId = tappedItem.groupId;
                                Iterator iterator = camera.getItemDatabase().itemsOfType(groupId).iterator();

                                while (iterator.hasNext()) {
                                    CameraItem item2 = (CameraItem) iterator.next();
                                    GalleryManager.updateSelection(item2, true);
                                }
                            }
                        } else {
                            GalleryManager.updateSelection(tappedItem, true);
                        }

                        // Redraws the views so the selection marks update.
                        activity.refreshViews();
                        return true;
                    }
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * When the parent does not fix the height, onMeasure takes the height from sThumbHeight,
     * capped by an AT_MOST limit. It sets the thumbnail and info panel sizes in their layout
     * params, then measures with exact specs. Example: sThumbHeight 300 under AT_MOST 250 gives a
     * height of 250. In the wide layout the thumbnail width is then 250 * 3 / 2 = 375; otherwise
     * it is the full width size.
     */
    @Override
    public final void onMeasure(int widthSpec, int heightSpec) {
        int mode = MeasureSpec.getMode(heightSpec);
        // Unless the parent fixes the height, the cell takes the thumbnail height.
        if (mode != MeasureSpec.EXACTLY) {
            int height;
            if (mode == MeasureSpec.AT_MOST) {
                height = Math.min(sThumbHeight, MeasureSpec.getSize(heightSpec));
            } else {
                height = sThumbHeight;
            }
            int widthSize = MeasureSpec.getSize(widthSpec);
            // With integer division the width rounds down, so a height of 251 gives 753 / 2 = 376.
            int DEFAULT_RATIO = 3;

            int thumbWidth = widthSize;
            if (sWideLayout) {
                thumbWidth = height * DEFAULT_RATIO / 2;
            }

            if (this.thumbnail != null) {
                LayoutParams layoutParams = (LayoutParams) this.thumbnail.getLayoutParams();
                layoutParams.width = thumbWidth;
                layoutParams.height = height;
            }

            // Outside the wide layout the panel is sized 0 by 0, so it takes no space even when
            // inflated.
            if (this.infoStub != null) {
                LayoutParams layoutParams = (LayoutParams) this.infoStub.getLayoutParams();
                if (sWideLayout) {
                    layoutParams.width = this.partInfoWidth;
                    layoutParams.height = height;
                } else {
                    layoutParams.width = 0;
                    layoutParams.height = 0;
                }
            }

            // The width size from the spec becomes exact whatever its mode.
            widthSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);
            heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }

        // Children are measured inside super.onMeasure, so the layout params changed above apply
        // to this pass.
        super.onMeasure(widthSpec, heightSpec);
    }
}
