/*
 * Shows the details of one camera item as texts and icons, and decides which of them are visible
 * for that item. setItem first picks a visibility layout from the file type, whether the item has
 * a label, and the media type, then fills the texts. The two passes use separate checks, so a text
 * can be filled while its view stays hidden. INVISIBLE keeps a view's space in the layout while
 * GONE drops it, so the choice between them decides whether neighbouring views shift.
 * setViewInsets pads only the inner info layout, and only sideways.
 */
package jp.co.fenrovex.ic.cameraconnect.image;

import app.media.MediaFormatUtils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.image.GalleryManager;

import com.fenrovex.eos.CameraItem;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.ViewInsetsListener;

import androidx.core.graphics.Insets;

public class CCImageDetailInfoView extends FrameLayout implements ViewInsetsListener {
    /**
     * Container whose left and right padding follows the insets given to setViewInsets.
     */
    public final View infoLayout;
    public final TextView dateText;
    public final TextView nameText;
    public final TextView tvText;
    public final ImageView tvImage;
    public final TextView avText;
    public final ImageView avImage;
    public final TextView isoText;
    public final ImageView isoImage;
    public final TextView compText;
    public final ImageView compImage;
    public final TextView durationText;
    public final ImageView durationImage;
    public final TextView audioText;
    public final ImageView audioImage;
    public final TextView movieFormatText;
    public final ImageView ratingView;
    public final ImageView protectView;

    public CCImageDetailInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.image_detail_info_view, this);
        infoLayout = findViewById(R.id.image_detail_info_layout);
        dateText = (TextView) findViewById(R.id.image_detail_info_date_text);
        nameText = (TextView) findViewById(R.id.image_detail_info_name_text);
        tvImage = (ImageView) findViewById(R.id.image_detail_info_tv_image);
        tvText = (TextView) findViewById(R.id.image_detail_info_tv_text);
        avImage = (ImageView) findViewById(R.id.image_detail_info_av_image);
        avText = (TextView) findViewById(R.id.image_detail_info_av_text);
        isoImage = (ImageView) findViewById(R.id.image_detail_info_iso_image);
        isoText = (TextView) findViewById(R.id.image_detail_info_iso_text);
        compImage = (ImageView) findViewById(R.id.image_detail_info_comp_image);
        compText = (TextView) findViewById(R.id.image_detail_info_comp_text);
        durationImage = (ImageView) findViewById(R.id.image_detail_info_duration_image);
        durationText = (TextView) findViewById(R.id.image_detail_info_duration_text);
        audioImage = (ImageView) findViewById(R.id.image_detail_info_audio_image);
        audioText = (TextView) findViewById(R.id.image_detail_info_audio_text);
        movieFormatText = (TextView) findViewById(R.id.image_detail_info_movie_format_text);
        ratingView = (ImageView) findViewById(R.id.image_detail_info_rating_view);
        protectView = (ImageView) findViewById(R.id.image_detail_info_protect_view);
    }

    public void setItem(CameraItem item) {
        // File type 2 selects the name-only layout, and the same flag later skips every text
        // update except the name.
        boolean isSoundMemo = item.getFileType() == 2;

        if (isSoundMemo) {
            // Only the name is shown for this file type.
            nameText.setVisibility(VISIBLE);
            // INVISIBLE rather than GONE keeps each hidden view's space in the layout.
            dateText.setVisibility(INVISIBLE);
            tvText.setVisibility(INVISIBLE);
            tvImage.setVisibility(INVISIBLE);
            avText.setVisibility(INVISIBLE);
            avImage.setVisibility(INVISIBLE);
            isoText.setVisibility(INVISIBLE);
            isoImage.setVisibility(INVISIBLE);
            compText.setVisibility(INVISIBLE);
            compImage.setVisibility(INVISIBLE);
            durationText.setVisibility(INVISIBLE);
            durationImage.setVisibility(INVISIBLE);
            audioText.setVisibility(INVISIBLE);
            audioImage.setVisibility(INVISIBLE);
            movieFormatText.setVisibility(INVISIBLE);
            ratingView.setVisibility(INVISIBLE);
            protectView.setVisibility(INVISIBLE);
        } else if (item.getLabel() == null) {
            nameText.setVisibility(VISIBLE);
            dateText.setVisibility(VISIBLE);
            if (item.isProtected()) {
                protectView.setVisibility(VISIBLE);
            } else {
                protectView.setVisibility(GONE);
            }
            tvImage.setVisibility(INVISIBLE);
            tvText.setVisibility(INVISIBLE);
            avImage.setVisibility(INVISIBLE);
            avText.setVisibility(INVISIBLE);
            isoImage.setVisibility(INVISIBLE);
            isoText.setVisibility(INVISIBLE);
            compImage.setVisibility(INVISIBLE);
            compText.setVisibility(INVISIBLE);
            durationImage.setVisibility(INVISIBLE);
            durationText.setVisibility(INVISIBLE);
            audioImage.setVisibility(INVISIBLE);
            audioText.setVisibility(INVISIBLE);
            movieFormatText.setVisibility(INVISIBLE);
            ratingView.setVisibility(INVISIBLE);
        } else {
            nameText.setVisibility(VISIBLE);
            dateText.setVisibility(VISIBLE);
            // Exposure texts are shown when the media type is 2, and each icon also needs its
            // value to be non-null and non-empty; for example media type 2 with an empty aperture
            // shows avText but not avImage.
            boolean isMovie = item.mediaType == 2;
            int nextimage = isMovie ? VISIBLE : INVISIBLE;
            avText.setVisibility(nextimage);
            nextimage = isMovie && item.getAperture() != null && !item.getAperture().equals("") ? VISIBLE : INVISIBLE;
            avImage.setVisibility(nextimage);
            // Shutter text and icon appear or disappear together, and are GONE rather than
            // INVISIBLE when absent.
            if (isMovie && item.getShutterSpeedValue() != null && !item.getShutterSpeedValue().isEmpty()) {
                tvText.setVisibility(VISIBLE);
                tvImage.setVisibility(VISIBLE);
            } else {
                tvText.setVisibility(GONE);
                tvImage.setVisibility(GONE);
            }
            nextimage = isMovie ? VISIBLE : INVISIBLE;
            isoText.setVisibility(nextimage);
            nextimage = isMovie && item.getIso() != null && !item.getIso().equals("") ? VISIBLE : INVISIBLE;
            isoImage.setVisibility(nextimage);
            nextimage = isMovie ? VISIBLE : INVISIBLE;
            compText.setVisibility(nextimage);
            nextimage = isMovie && item.getExposureComp() != null && !item.getExposureComp().equals("") ? VISIBLE : INVISIBLE;
            compImage.setVisibility(nextimage);
            // Duration appears only when the media type is not 2 and a non-empty duration exists.
            if (!isMovie && item.getMovieDuration() != null && !item.getMovieDuration().isEmpty()) {
                durationText.setVisibility(VISIBLE);
                durationImage.setVisibility(VISIBLE);
            } else {
                durationText.setVisibility(GONE);
                durationImage.setVisibility(GONE);
            }
            // Audio and movie format need a media type other than 2 and a nonzero chroma sampling
            // value; within that case, channel values 0 and 5 hide only the audio pair while the
            // format text stays visible.
            if (!isMovie && item.getChromaSampling() != 0) {
                int audioChannels = item.getAudioChannels();
                if (audioChannels == 0 || audioChannels == 5) {
                    audioText.setVisibility(GONE);
                    audioImage.setVisibility(GONE);
                } else {
                    audioText.setVisibility(VISIBLE);
                    audioImage.setVisibility(VISIBLE);
                }
                movieFormatText.setVisibility(VISIBLE);
            } else {
                audioText.setVisibility(GONE);
                audioImage.setVisibility(GONE);
                movieFormatText.setVisibility(GONE);
            }
            // The rating icon is shown for every priority except 7.
            if (item.getPriority() != 7) {
                ratingView.setVisibility(VISIBLE);
            } else {
                ratingView.setVisibility(INVISIBLE);
            }
            if (item.isProtected()) {
                protectView.setVisibility(VISIBLE);
            } else {
                protectView.setVisibility(GONE);
            }
        }

        // The name text is set for every item, whichever layout was picked above.
        nameText.setText(MediaFormatUtils.getFormatLabel(item));

        // For file type 2 the other texts keep whatever an earlier item put in them; the first
        // branch has already hidden them.
        if (!isSoundMemo) {
            dateText.setText(MediaFormatUtils.formatDateTime(item));

            // The aperture gets an F prefix, so "2.8" becomes "F2.8"; a missing value clears the
            // text so an earlier item's aperture is not left behind.
            if (item.getAperture() != null && !item.getAperture().equals("")) {
                avText.setText("F" + item.getAperture());
            } else {
                avText.setText("");
            }

            int mediaType = item.mediaType;
            // Shutter speed is written only for media type 2, and duration, audio and format only
            // for media type 3; for any other type these texts keep their previous contents.
            if (mediaType == 2) {
                tvText.setText(item.getShutterSpeedValue());
            } else if (mediaType == 3) {
                durationText.setText(GalleryManager.sInstance.getDurationText(item));
                audioText.setText(MediaFormatUtils.getAudioChannelLabel(item));
                movieFormatText.setText(MediaFormatUtils.getVideoFormatName(item));
            }

            // ISO and exposure compensation are written for every item that is not file type 2,
            // whatever its media type.
            isoText.setText(item.getIso());
            compText.setText(item.getExposureComp());

            int iconResId = MediaFormatUtils.getRatingIconResId(item);
            // A zero resource id leaves the previous rating image in place.
            if (iconResId != 0) {
                ratingView.setImageResource(iconResId);
            }
        }
    }

    @Override
    public void setViewInsets(Insets insets) {
        // Only the horizontal insets are applied; top and bottom padding are forced to 0.
        infoLayout.setPadding(insets.left, 0, insets.right, 0);
    }
}
