/*
 * Shows one section header of the image grid: a title with an item count, an open indicator and a
 * select-all button, all read from GalleryManager.sections at the index held in sectionNo. The
 * constructor wires the whole view, the open icon and the button to ImageClickHandler instances
 * with codes 0, 1 and 2, and adds an ImageLongClickListener. handleClick forwards clicks to the
 * MultiImageView host, which either toggles the section and shifts later offsets or starts a
 * DeleteImagesTask for it. updateHeader redraws the text, indicator and button from the shared
 * state.
 */
package app.image;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.image.CCImageActivity;
import jp.co.fenrovex.ic.cameraconnect.image.CCImageShowingView;

public final class ImageSectionHeaderView extends FrameLayout {

    public final TextView sectionText;

    public final ImageView openImg;

    public final ImageView selectAllBtn;

    /**
     * Weak so the header does not keep its host alive; set through setHeaderActionCallbackRef.
     */
    public WeakReference headerActionCallbackRef;

    /**
     * -1 means unbound; updateHeader then does nothing.
     */
    public int sectionNo = -1;

    public ImageSectionHeaderView(Context context) {
        super(context, null, 0);

        LayoutInflater.from(context).inflate(R.layout.image_header_view, this);

        this.sectionText = (TextView) findViewById(R.id.image_section_text);
        this.openImg = (ImageView) findViewById(R.id.image_section_open_img);
        this.selectAllBtn = (ImageView) findViewById(R.id.image_section_select_btn);

        setClickable(true);
        setOnClickListener(new ImageClickHandler(this, 0));
        setOnLongClickListener(new ImageLongClickListener(this));

        this.openImg.setClickable(true);
        this.openImg.setOnClickListener(new ImageClickHandler(this, 1));
        this.selectAllBtn.setClickable(true);
        this.selectAllBtn.setOnClickListener(new ImageClickHandler(this, 2));
    }

    public static void handleClick(ImageSectionHeaderView header, View clickedView) {
        int action;
        // Nothing happens without a callback reference or once its host is collected; the host
        // must be a MultiImageView.
        if (header.headerActionCallbackRef != null) {
            SectionHeaderHost service = (SectionHeaderHost) header.headerActionCallbackRef.get();
            if (service == null) {
                return;
            }
            // 2: select all items of the section, 1: toggle the section open state
            if (clickedView.equals(header.selectAllBtn)) {
                action = 2;
            } else {
                action = 1;
            }
            int sectionNo = header.sectionNo;
            MultiImageView multiImageView = (MultiImageView) service;
            if (multiImageView.actionCallback != null) {
                if (action == 1) {
                    GalleryManager model = GalleryManager.sInstance;
                    synchronized (model.sections) {
                        // A sectionNo at or past the list size skips the toggle, but the layout is
                        // still updated.
                        if (model.sections.size() > sectionNo) {
                            SectionInfo sectionInfo = (SectionInfo) model.sections.get(sectionNo);
                            boolean wasOpen = sectionInfo.selected;
                            sectionInfo.selected = !wasOpen;
                            // Later sections shift by the toggled section's item count: sections
                            // of 4, 2 and 3 items at offsets 0, 4 and 6, all open, go to offsets
                            // 0, 0 and 2 when section 0 closes. getItemCount relies on this
                            // through the last offset.
                            int rowCount = wasOpen ? -sectionInfo.items.size() : sectionInfo.items.size();
                            for (int next = sectionNo + 1; next < model.sections.size(); next++) {
                                ((SectionInfo) model.sections.get(next)).offset += rowCount;
                            }
                        }
                    }
                    // The scroll happens only when this header is the host's headerView instance,
                    // and it comes before the layout refresh.
                    if (header.equals(multiImageView.headerView)) {
                        multiImageView.scrollToSection(sectionNo);
                    }
                    multiImageView.updateLayout(false);
                    CCImageActivity shownActivity = (CCImageActivity) ((CCImageShowingView) multiImageView.actionCallback).activityRef.get();
                } else {
                    CCImageActivity activity = (CCImageActivity) ((CCImageShowingView) multiImageView.actionCallback).activityRef.get();
                    if (activity != null) {
                        // Both flags are set on the activity before the task starts, and the task
                        // holds the activity only through a weak reference.
                        activity.taskRunning = true;
                        activity.touchBlocked = true;
                        WeakReference weakReference = new WeakReference<>(activity);
                        DeleteImagesTask deleteImagesTask = new DeleteImagesTask();
                        deleteImagesTask.changed = false;
                        deleteImagesTask.sectionIndex = sectionNo;
                        deleteImagesTask.activityRef = weakReference;
                        deleteImagesTask.execute(null);
                    }
                }
            }
        }
    }

    public final void updateHeader() {
        int sectionCount;
        String headerText;
        int sectionNo = this.sectionNo;
        if (sectionNo == -1) {
            return;
        }
        GalleryManager model = GalleryManager.sInstance;
        ArrayList arrayList = model.sections;
        String title = null;
        if (arrayList != null) {
            synchronized (arrayList) {
                sectionCount = 0;
                // An out-of-range index is swallowed, leaving title null and the count 0, so the
                // header text becomes null.
                try {
                    SectionInfo sectionInfo = (SectionInfo) model.sections.get(sectionNo);
                    String sectionTitle = sectionInfo.title;
                    try {
                        sectionCount = sectionInfo.items.size();
                        title = sectionTitle;
                    } catch (IndexOutOfBoundsException ignored) {
                        title = sectionTitle;
                    }
                } catch (IndexOutOfBoundsException ignored) {
                }
            }
        } else {
            sectionCount = 0;
        }
        // A title with 12 items reads "Card (12)", while a zero count shows the bare title; %d
        // follows the default locale.
        if (title != null && sectionCount > 0) {
            headerText = String.format("%s (%d)", title, Integer.valueOf(sectionCount));
        } else {
            headerText = title;
        }
        int currentSectionNo = this.sectionNo;
        boolean selectAllVisible = true;
        boolean isAllSectionSelected = true;
        // In group view the section lookup is skipped and the open flag stays true, so the
        // indicator shows as selected.
        if (model.viewMode != ViewMode.VIEW_MODE_GROUP) {
            synchronized (model.sections) {
                isAllSectionSelected = false;
                try {
                    isAllSectionSelected = ((SectionInfo) model.sections.get(currentSectionNo)).selected;
                } catch (IndexOutOfBoundsException ignored) {
                }
            }
        }
        // Select-all shows only for an open section and never while imageMode is 1 (browsing).
        if (!isAllSectionSelected || GalleryManager.sInstance.imageMode == 1) {
            selectAllVisible = false;
        }
        setText(headerText);
        setOpenImg(isAllSectionSelected);
        setSelectAllVisible(selectAllVisible);
    }

    public int getSectionNo() {
        return this.sectionNo;
    }

    public CharSequence getText() {
        TextView textView = this.sectionText;
        if (textView != null) {
            return textView.getText();
        }
        return null;
    }

    /**
     * A null host clears the reference, so later clicks do nothing.
     */
    public void setHeaderActionCallbackRef(SectionHeaderHost headerHost) {
        if (headerHost != null) {
            this.headerActionCallbackRef = new WeakReference<>(headerHost);
        } else {
            this.headerActionCallbackRef = null;
        }
    }

    public void setOpenImg(boolean open) {
        ImageView imageView = this.openImg;
        if (imageView != null) {
            imageView.setSelected(open);
        }
    }

    public void setSectionNo(int sectionNo) {
        this.sectionNo = sectionNo;
    }

    public void setSelectAllVisible(boolean visible) {
        ImageView imageView = this.selectAllBtn;
        if (imageView != null) {
            if (visible) {
                // 0 is View.VISIBLE and 8 is View.GONE, so a hidden button takes no layout space.
                imageView.setVisibility(0);
            } else {
                imageView.setVisibility(8);
            }
        }
    }

    public void setText(CharSequence charSequence) {
        TextView textView = this.sectionText;
        if (textView != null) {
            textView.setText(charSequence);
        }
    }
}
