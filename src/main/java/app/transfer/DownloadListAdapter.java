/*
 * Builds the download list's rows from DownloadItem entries. Each row is either an image cell or a
 * date header, and recycled views are reused through their tag holders. For an image row, the
 * entry's index and kind fetch the live item from the host view's controller queue, so name, date,
 * thumbnail and state icon come from the queue rather than the stored entry. The value from
 * EventCodeMapper.ordinal for the item's state decides whether the progress bar and the state icon
 * show, and which icon is drawn.
 */
package app.transfer;

import transfer.DownloadController;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenrovex.eos.CameraItem;

import app.util.EventCodeMapper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.ImageProcessor;
import app.util.StringUtil;

public final class DownloadListAdapter extends ArrayAdapter {
    public static final int NONE = 0;
    /**
     * Owning screen: its controller supplies the queue, and its activity is the context for the
     * placeholder bitmap.
     */
    public final DownloadStateView mHost;

    public DownloadListAdapter(DownloadStateView downloadStateView, Context context) {
        super(context, R.id.download_list_view);
        this.mHost = downloadStateView;
    }

    /**
     * Type 2 items become image cells and every other type becomes a date header row. Visibility
     * values 0 and 4 are View.VISIBLE and View.INVISIBLE, so hidden widgets keep their space in
     * the layout.
     */
    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        DownloadItem downloadItem = (DownloadItem) getItem(i);
        if (downloadItem.type == 2) {
            DownloadStateView downloadStateView = this.mHost;
            DownloadController controller = downloadStateView.cameraController;
            ImageItem entry = downloadItem.entry;
            int index = entry.index;
            int kind = entry.kind;
            // The live queue entry is read each time the row is drawn, and a null result means the
            // queue no longer holds it.
            ImageItem imageItem = controller.queue.getChildItem(index, kind);
            // A recycled view is reused only if its tag is an image-cell holder, so a header view
            // passed in here is replaced by a fresh inflation and the two row kinds do not share
            // holders.
            if (view == null || view.getTag().getClass() != DownloadItemHolder.class) {
                view = ((LayoutInflater) getContext().getSystemService("layout_inflater")).inflate(R.layout.download_state_cell, viewGroup, false);
                DownloadItemHolder downloadItemHolder = new DownloadItemHolder();
                downloadItemHolder.nameText = (TextView) view.findViewById(R.id.download_cel_img_name_text);
                downloadItemHolder.dateText = (TextView) view.findViewById(R.id.download_cel_create_date_text);
                downloadItemHolder.progressBar = (ProgressBar) view.findViewById(R.id.download_state_progress_view);
                downloadItemHolder.stateImage = (ImageView) view.findViewById(R.id.download_state_img_view);
                downloadItemHolder.thumbnailImage = (ImageView) view.findViewById(R.id.download_item_image_view);
                view.setTag(downloadItemHolder);
            }
            // If the queue no longer holds this item, the row is returned without new content.
            if (imageItem == null) {
                return view;
            }
            DownloadItemHolder downloadItemHolder2 = (DownloadItemHolder) view.getTag();
            String resolveLabel = imageItem.resolveLabel();
            downloadItemHolder2.nameText.setText(resolveLabel);
            TextView dateView = downloadItemHolder2.dateText;
            String createdText;
            // A missing creation date leaves the date text empty instead of being formatted.
            if (imageItem.createdAt == null) {
                createdText = "";
            } else {
                // Image dates are formatted in UTC, while header rows below use the device's
                // default time zone. The text is the locale's medium date (style 2), a space, then
                // a 24-hour time such as 14:05:09.
                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                calendar.setTimeInMillis(imageItem.createdAt.getTime());
                DateFormat dateInstance = DateFormat.getDateInstance(2, Locale.getDefault());
                dateInstance.setTimeZone(calendar.getTimeZone());
                String datePart = dateInstance.format(calendar.getTime());
                // Locale.US fixes the digits and pattern of the time part regardless of the device
                // locale.
                DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
                timeFormat.setTimeZone(calendar.getTimeZone());
                createdText = StringUtil.concat(datePart, " ", timeFormat.format(calendar.getTime()));
            }
            dateView.setText(createdText);
            // Both texts are set visible here so the row shows them whatever state the inflated or
            // recycled view was in.
            downloadItemHolder2.nameText.setVisibility(0);
            downloadItemHolder2.dateText.setVisibility(0);
            // File type 2 shows the image_question drawable instead of a thumbnail. Otherwise a
            // thumbnail is loaded only when the source has a label, and the image is cleared so a
            // recycled row does not keep another item's picture.
            if (imageItem.source.getFileType() == 2) {
                ImageProcessor.markInitialized();
                Bitmap bitmap = ImageProcessor.createBitmapFromDrawable(downloadStateView.activity, R.drawable.image_question);
                downloadItemHolder2.thumbnailImage.setImageBitmap(bitmap);
            } else if (imageItem.source.getLabel() != null) {
                Bitmap loadThumbnail = imageItem.loadThumbnail();
                downloadItemHolder2.thumbnailImage.setImageBitmap(loadThumbnail);
            } else {
                downloadItemHolder2.thumbnailImage.setImageBitmap(null);
            }
            // Each branch sets both the progress bar and the state icon, except the default, which
            // leaves them as the recycled or freshly inflated view had them.
            switch (EventCodeMapper.ordinal(imageItem.state)) {
                case 0:
                    downloadItemHolder2.progressBar.setVisibility(4);
                    downloadItemHolder2.stateImage.setVisibility(4);
                    return view;
                case 1:
                case 3:
                case 4:
                    // The bar shows only for 0 to 99 percent: 50 shows it, while 100 or a negative
                    // value hides it.
                    int percent = imageItem.percent;
                    if (percent >= 0 && percent < 100) {
                        downloadItemHolder2.progressBar.setVisibility(0);
                    } else {
                        downloadItemHolder2.progressBar.setVisibility(4);
                    }
                    downloadItemHolder2.stateImage.setVisibility(4);
                    return view;
                case 2:
                    downloadItemHolder2.progressBar.setVisibility(4);
                    downloadItemHolder2.stateImage.setVisibility(0);
                    CameraItem cameraItem = imageItem.source;
                    // An audio channel value of 4 on the camera item swaps the downloaded icon for
                    // the download_delete_gps_fail drawable, and a null source falls back to the
                    // regular downloaded icon.
                    if (cameraItem != null && cameraItem.getAudioChannels() == 4) {
                        downloadItemHolder2.stateImage.setImageResource(R.drawable.download_delete_gps_fail);
                        return view;
                    }
                    downloadItemHolder2.stateImage.setImageResource(R.drawable.download_image_downloaded);
                    return view;
                case 5:
                    // Error code 94 reuses the download_delete_gps_fail icon, and any other error
                    // code shows the generic failure icon.
                    if (imageItem.error.code == 94) {
                        downloadItemHolder2.stateImage.setImageResource(R.drawable.download_delete_gps_fail);
                    } else {
                        downloadItemHolder2.stateImage.setImageResource(R.drawable.download_image_fail);
                    }
                    downloadItemHolder2.progressBar.setVisibility(4);
                    downloadItemHolder2.stateImage.setVisibility(0);
                    return view;
                case 7:
                    downloadItemHolder2.progressBar.setVisibility(4);
                    downloadItemHolder2.stateImage.setVisibility(0);
                    downloadItemHolder2.stateImage.setImageResource(R.drawable.download_image_cancel);
                    return view;
                default:
                    return view;
            }
        }
        // Header rows recycle only views tagged with a HeaderHolder; any other view is replaced by
        // a newly inflated header layout.
        if (view == null || view.getTag().getClass() != HeaderHolder.class) {
            view = ((LayoutInflater) getContext().getSystemService("layout_inflater")).inflate(R.layout.download_state_header, viewGroup, false);
            HeaderHolder newHolder = new HeaderHolder();
            newHolder.dateText = (TextView) view.findViewById(R.id.download_header_date_text);
            view.setTag(newHolder);
        }
        HeaderHolder headerHolder = (HeaderHolder) view.getTag();
        // Header dates use the device's default time zone with the same medium date plus HH:mm:ss
        // layout as image rows.
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        calendar.setTimeInMillis(downloadItem.date.getTime());
        DateFormat dateInstance = DateFormat.getDateInstance(2, Locale.getDefault());
        dateInstance.setTimeZone(calendar.getTimeZone());
        String format = dateInstance.format(calendar.getTime());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
        simpleDateFormat.setTimeZone(calendar.getTimeZone());
        headerHolder.dateText.setText(StringUtil.concat(format, " ", simpleDateFormat.format(calendar.getTime())));
        return view;
    }
}
