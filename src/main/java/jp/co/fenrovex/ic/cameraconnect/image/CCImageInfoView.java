/*
 * Shows one EOSItem's details in views inflated from image_info_view: name, shooting date, Tv
 * value or movie duration, Av, ISO, exposure compensation, rating and a write-protect mark.
 * setItem first sets each view's visibility through visibleItem and then fills the texts, so both
 * steps read the same item. Items whose getItemSupport returns 2 show only the name. For other
 * items, the Av, ISO and compensation fields appear only for still images. Name, date and rating
 * text comes from CCImageInfoHelper; the other values come straight from the item.
 */
package jp.co.fenrovex.ic.cameraconnect.image;

import android.content.Context;
import androidx.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrovex.eos.EOSItem;

import jp.co.fenrovex.ic.cameraconnect.R;

/**
 * 画像情報表示ビュー
 */
public class CCImageInfoView extends FrameLayout {
    /**
     * These child views are looked up once in initialize, which every constructor calls, so they
     * are all set before setItem can run.
     */
    TextView mNameTextView;
    TextView mDateTextView;
    TextView mTvTextView;
    TextView mAvTextView;
    ImageView mIsoImageView;
    TextView mIsoTextView;
    ImageView mCompImageView;
    TextView mCompTextView;
    TextView mRatingTextView;
    ImageView mProtectView;

    public CCImageInfoView(Context context) {
        super(context);
        initialize(context);
    }

    public CCImageInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public CCImageInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    private void initialize(@NonNull Context context) {

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.image_info_view, this);

        mNameTextView = (TextView)findViewById(R.id.image_info_name_text);
        mDateTextView = (TextView)findViewById(R.id.image_info_date_text);
        mTvTextView = (TextView)findViewById(R.id.image_info_tv_text);
        mAvTextView = (TextView)findViewById(R.id.image_info_av_text);
        mIsoImageView = (ImageView)findViewById(R.id.image_info_iso_image);
        mIsoTextView = (TextView)findViewById(R.id.image_info_iso_text);
        mCompImageView = (ImageView)findViewById(R.id.image_info_comp_image);
        mCompTextView = (TextView)findViewById(R.id.image_info_comp_text);
        mRatingTextView = (TextView)findViewById(R.id.image_info_rating_text);
        mProtectView = (ImageView)findViewById(R.id.image_info_protect_view);
    }

    /**
     * この画像情報表示ビューの表示に設定
     * @param item 画像情報
     */
    public void setItem(EOSItem item) {

        // 表示項目の設定
        visibleItem(item);

        // ファイル名の表示
        String sName = CCImageInfoHelper.getItemNameStr(item);
        // For support type 2 the method stops after the name, so the other views keep the previous
        // item's text; visibleItem has already made them invisible.
        mNameTextView.setText(sName);

        // サポート種別2はファイル名のみ表示
        if( item.getItemSupport() != 2 ) {
            // 日時の表示
            String sDate = CCImageInfoHelper.getItemShootingDateStr(item);
            mDateTextView.setText(sDate);

            // AV
            if( item.getAv() != null && !item.getAv().equals("")) {
                // A null or empty Av clears the view instead of showing a lone prefix; for example
                // "5.6" becomes "F5.6".
                String sAv = "F" + item.getAv();
                mAvTextView.setText(sAv);
            } else {
                mAvTextView.setText("");
            }

            // TV
            if( item.getItemType() == EOSItem.ItemType.EOS_ITEM_TYPE_STILL) {
                // The Tv view does double duty: stills show the Tv string, movies show the movie
                // duration, and any other type clears it.
                String sTv = item.getTv();
                mTvTextView.setText(sTv);
            } else if( item.getItemType() == EOSItem.ItemType.EOS_ITEM_TYPE_MOVIE) {
                String sTv = item.getMovieDuration();
                mTvTextView.setText(sTv);
            } else {
                mTvTextView.setText("");
            }

            // ISO
            String sIso = item.getISO();
            // ISO and compensation text are set even for non-still items; visibleItem hides those
            // views then, so only stills show them.
            mIsoTextView.setText(sIso);

            // EV
            String sComp = item.getExpComp();
            mCompTextView.setText(sComp);

            // レーティング
            String sRating = CCImageInfoHelper.getItemRatingStr(item);
            mRatingTextView.setText(sRating);
        }
    }

    /**
     * 表示項目の設定
     * @param item 画像情報
     */
    private void visibleItem(EOSItem item) {
        // Support type 2 hides everything but the name with INVISIBLE, so the layout keeps their
        // space.
        if( item.getItemSupport() == 2 ) {
            mNameTextView.setVisibility(View.VISIBLE);
            mDateTextView.setVisibility(View.INVISIBLE);
            mTvTextView.setVisibility(View.INVISIBLE);
            mAvTextView.setVisibility(View.INVISIBLE);
            mIsoTextView.setVisibility(View.INVISIBLE);
            mIsoImageView.setVisibility(View.INVISIBLE);
            mCompTextView.setVisibility(View.INVISIBLE);
            mCompImageView.setVisibility(View.INVISIBLE);
            mRatingTextView.setVisibility(View.INVISIBLE);
            mProtectView.setVisibility(View.INVISIBLE);
        } else {
            mNameTextView.setVisibility(View.VISIBLE);
            mDateTextView.setVisibility(View.VISIBLE);

            // Av, ISO and compensation text are visible only for stills, while Tv stays visible
            // because it also carries the movie duration.
            boolean bVisibleStillParam = isVisibleStillParam(item);
            mAvTextView.setVisibility(bVisibleStillParam ? View.VISIBLE : View.INVISIBLE);
            mTvTextView.setVisibility(View.VISIBLE);
            mIsoTextView.setVisibility(bVisibleStillParam ? View.VISIBLE : View.INVISIBLE);
            // An icon is shown only beside a non-empty value; the text view next to it stays
            // visible for stills even when its value is empty.
            mIsoImageView.setVisibility(
                bVisibleStillParam && item.getISO() != null && !item.getISO().equals("")
                    ? View.VISIBLE : View.INVISIBLE);
            mCompTextView.setVisibility(bVisibleStillParam ? View.VISIBLE : View.INVISIBLE);
            mCompImageView.setVisibility(
                bVisibleStillParam && item.getExpComp() != null && !item.getExpComp().equals("")
                    ? View.VISIBLE : View.INVISIBLE);
            mRatingTextView.setVisibility(View.VISIBLE);

            // The protect mark uses GONE when off, so it takes no layout space, unlike the
            // INVISIBLE views above; under support type 2 it is INVISIBLE instead.
            if( item.getIsWriteProtect() ) {
                mProtectView.setVisibility(View.VISIBLE);
            } else {
                mProtectView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 静止画のパラメーターを表示するか
     * @return true 静止画、false それ以外
     */
    private boolean isVisibleStillParam(EOSItem item) {
        // Only EOS_ITEM_TYPE_STILL counts; movies and any other type return false.
        return item.getItemType() == EOSItem.ItemType.EOS_ITEM_TYPE_STILL;
    }

}
