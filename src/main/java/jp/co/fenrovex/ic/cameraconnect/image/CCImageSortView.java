/*
 * Shows a sort settings panel with two order buttons (high to low, low to high) and three sort-key
 * radios (folder, date, rating). The panel starts from the values stored in CCUserSetting. Each
 * click only updates the view's own fields and redraws the checked states; callers read the choice
 * through the package-private getters. The rating row is hidden when a connected camera reports it
 * cannot set ratings.
 */
package jp.co.fenrovex.ic.cameraconnect.image;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ToggleButton;

import com.fenrovex.eos.SortOrder;
import com.fenrovex.eos.DatabaseInfoType;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSItemDatabase;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.CCUserSetting;

public class CCImageSortView extends LinearLayout{

    // Buttons on view.
    ToggleButton mHighToLowBtn;
    ToggleButton mLowToHighBtn;
    RadioButton  mFolderRadio;
    RadioButton  mDateRadio;
    RadioButton  mRatingRadio;
    
    // Sort setting info.
    private DatabaseInfoType mInfoType = CCUserSetting.getInstance().getImageSortType();
    private SortOrder mOrderType = CCUserSetting.getInstance().getImageOrderType();

    public CCImageSortView(Context context) {
        super(context);

        // Inflate contents.
        LayoutInflater.from(context).inflate(R.layout.image_sort_view, this);
        // Must follow the inflate, because it looks up the buttons that the layout just added.
        initializeSortView();
    }

    // Get current display setting.
    DatabaseInfoType getInfoType() {
        return mInfoType;
    }

    SortOrder getOrderType() {
        return mOrderType;
    }

    // Keep exactly one of the order buttons checked.
    private void updateOrderType() {
        // Both buttons are set explicitly because a ToggleButton flips itself on click. Clicking
        // the checked one would uncheck it, and this puts it back. A value not listed leaves both
        // buttons as they were.
        switch (mOrderType) {
            case EOS_ORDER_HIGH_TO_LOW:
                mHighToLowBtn.setChecked(true);
                mLowToHighBtn.setChecked(false);
                break;
            case EOS_ORDER_LOW_TO_HIGH:
                mHighToLowBtn.setChecked(false);
                mLowToHighBtn.setChecked(true);
                break;
        }
    }

    private void updateInfoType() {
        // All three radios are set each time, so their state follows mInfoType however the layout
        // groups them. A value not listed changes nothing.
        switch (mInfoType) {
            case EOS_DATABASE_INFO_DIRECTORY:
                mFolderRadio.setChecked(true);
                mDateRadio.setChecked(false);
                mRatingRadio.setChecked(false);
                break;
            case EOS_DATABASE_INFO_RATING:
                mFolderRadio.setChecked(false);
                mDateRadio.setChecked(false);
                mRatingRadio.setChecked(true);
                break;
            case EOS_DATABASE_INFO_DATE_YEAR_MONTH_DAY:
                mFolderRadio.setChecked(false);
                mDateRadio.setChecked(true);
                mRatingRadio.setChecked(false);
                break;
        }
    }

    // Default configuration.
    public void initializeSortView() {
        // Assign button objects and set the click event.
        mHighToLowBtn = (ToggleButton)findViewById(R.id.image_sort_high_to_low);
        mLowToHighBtn = (ToggleButton)findViewById(R.id.image_sort_low_to_high);
        mHighToLowBtn.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                mOrderType = SortOrder.EOS_ORDER_HIGH_TO_LOW;
                updateOrderType();
            }
        });
        mLowToHighBtn.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                mOrderType = SortOrder.EOS_ORDER_LOW_TO_HIGH;
                updateOrderType();
            }
        });

        mFolderRadio = (RadioButton)findViewById(R.id.image_sort_type_folder_radio);
        mDateRadio = (RadioButton)findViewById(R.id.image_sort_type_date_radio);
        mRatingRadio = (RadioButton)findViewById(R.id.image_sort_type_rating_radio);
        mFolderRadio.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                mInfoType = DatabaseInfoType.EOS_DATABASE_INFO_DIRECTORY;
                updateInfoType();
            }
        });
        mDateRadio.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                mInfoType = DatabaseInfoType.EOS_DATABASE_INFO_DATE_YEAR_MONTH_DAY;
                updateInfoType();
            }
        });
        mRatingRadio.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                mInfoType = DatabaseInfoType.EOS_DATABASE_INFO_RATING;
                updateInfoType();
            }
        });

        View rating_layout = findViewById(R.id.rating_item);
        // Hide rating when the connected camera cannot set it.
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        // The row stays visible unless there is a camera, it is connected and it says rating
        // cannot be set. Even when the row is hidden, a stored rating choice still checks the
        // rating radio below.
        if (null != camera) {
            if (camera.isConnected() ){
                boolean isSupportSetRating = camera.getIsSupportSetRating();
                if (!isSupportSetRating) {
                    rating_layout.setVisibility(View.GONE);
                }
            }
        }

        // Syncs the buttons with the loaded settings last, after every lookup is done, so the
        // update methods never see null buttons.
        updateInfoType();
        updateOrderType();
    }
}
