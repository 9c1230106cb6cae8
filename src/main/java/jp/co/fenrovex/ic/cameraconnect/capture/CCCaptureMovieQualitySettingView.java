/*
 * Lets the user pick a movie recording quality for the connected camera from the settings it
 * reports as available. The available settings are split by container value into a MOV list and an
 * MP4 list, and two toggle buttons choose which list the adapter shows. Tapping a row's radio
 * button stores that entry as the selection, packs its fields into one integer property and sends
 * it to the camera. The lists and the initial selection are built once, in the constructor, from
 * the camera's current movie setting.
 */
package jp.co.fenrovex.ic.cameraconnect.capture;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ToggleButton;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSData;
import com.fenrovex.eos.EOSProperty;
import com.fenrovex.eos.FirmwareVersion;

import java.util.ArrayList;
import java.util.List;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.CCPropertyDataManager;

public class CCCaptureMovieQualitySettingView extends FrameLayout {
    private ListView mListView;

    private List<FirmwareVersion> mMovItems = new ArrayList<>();
    private List<FirmwareVersion> mMp4Items = new ArrayList<>();
    private List<FirmwareVersion> mCurrentFormatItems;
    private FirmwareVersion mSelectedParam = null;

    private ToggleButton mMovBtn = null;
    private ToggleButton mMp4Btn = null;

    public CCCaptureMovieQualitySettingView(Context context) {
        this(context, null);
    }

    public CCCaptureMovieQualitySettingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CCCaptureMovieQualitySettingView(Context context,
                                            AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // create view
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.capture_movie_quality_setting_view, this, true);

        mListView = (ListView) findViewById(R.id.movie_param_list);
        // The lists must be filled before the format buttons are enabled below, because each
        // button is enabled only when its list has at least one entry.
        updateListItems();

        mMovBtn = (ToggleButton) findViewById(R.id.movie_mov);
        mMp4Btn = (ToggleButton) findViewById(R.id.movie_mp4);
        mMovBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handleFormatBtnClicked(v);
            }
        });
        mMp4Btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                handleFormatBtnClicked(v);
            }
        });
        mMovBtn.setEnabled(mMovItems.size() > 0);
        mMp4Btn.setEnabled(mMp4Items.size() > 0);

        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        // The adapter is attached only here, so with no connected camera or no movie setting the
        // list stays empty and mCurrentFormatItems stays null.
        if (camera != null && camera.isConnected() && camera.getMovieSetting() != null) {
            // current movie param
            FirmwareVersion data = (FirmwareVersion) camera.getMovieSetting().getData();
            // container 0: MOV
            if (data.getContainer() == 0) {
                mCurrentFormatItems = mMovItems;
                mMovBtn.setChecked(true);
                mMp4Btn.setChecked(false);
            } else {
                mCurrentFormatItems = mMp4Items;
                mMovBtn.setChecked(false);
                mMp4Btn.setChecked(true);
            }
            // The match is looked up only within the list chosen just above, so a current setting
            // that is not in the available list leaves no row checked.
            mSelectedParam = tryGetParamItemInList(data);
            mListView.setAdapter(mAdapter);
        }
    }

    /**
     * 画質設定 が行えるかどうかを確認します。
     */
    public static boolean isEnableSetting() {
        // Settings can be changed only when a camera is connected, capture is in movie mode, the
        // camera's record state is not 4, zoom in the current setting is 0 and there is more than
        // one available setting; a null movie setting passes the last two checks.
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        return ((camera != null && camera.isConnected())
                && CCCaptureManager.getInstance().isMovieMode()
                && camera.getRecord() != 4
                && (camera.getMovieSetting() == null || ((FirmwareVersion) camera.getMovieSetting().getData()).getZoom() == 0)
                && (camera.getMovieSetting() == null || camera.getMovieSetting().getAvailListCount() > 1));
    }

    private void setToCamera() {
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        // Nothing is sent until a row has been chosen.
        if (mSelectedParam == null || camera == null || !camera.isConnected()) {
            return;
        }

        // bit field encode
        int val = 0
                | (mSelectedParam.getMode() << 24)
                | (0) /* always set 0 */
                | (mSelectedParam.getZoom() << 20)
                | (mSelectedParam.getSize() << 16)
                | (mSelectedParam.getContainer() << 12)
                | (mSelectedParam.getFramerate() << 8)
                | (mSelectedParam.getStructure() << 4)
                | (mSelectedParam.getQuality());

        // The packed fields sit in separate slots: mode from bit 24, zoom from bit 20, size 16,
        // container 12, frame rate 8, structure 4, quality 0. For example mode 1, zoom 0, size 2,
        // container 1, frame rate 3, structure 0, quality 5 gives 0x01021305. Because the fields
        // are ORed, any field wider than its slot spills into the next one.
        EOSProperty property = EOSProperty.newInstanceProperty(16778275, EOSProperty.EOSDataType.EOS_DATA_TYPE_UINT32, val);
        camera.setPropertyData(property, false, null);
    }

    private void updateListItems() {
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        if (camera != null && camera.isConnected() && camera.getMovieSetting() != null) {
            // create list data
            mMovItems.clear();
            mMp4Items.clear();
            // Entries whose container is neither 0 nor 1 go into neither list and cannot be
            // chosen.
            ArrayList<FirmwareVersion> Items = (ArrayList<FirmwareVersion>) (ArrayList) camera.getMovieSetting().getAvailList();
            for (FirmwareVersion item : Items) {
                // container 1: MP4, 0: MOV
                if (item.getContainer() == 1) {
                    mMp4Items.add(item);
                } else if (item.getContainer() == 0) {
                    mMovItems.add(item);
                }
            }
        }
    }

    /**
     * リストがデータを表示するための BaseAdapter
     */
    private final BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return mCurrentFormatItems.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            if (convertView == null) {
                // Rows are recycled, so every field below, including the checked state and click
                // listener, is set again on each call rather than only when a row is first
                // inflated.
                convertView = inflater.inflate(R.layout.capture_movie_quality_list_item, parent, false);
            }

            // data
            final FirmwareVersion item = mCurrentFormatItems.get(position);
            ImageView movieSizeImg = (ImageView) convertView.findViewById(R.id.movie_size_img);
            ImageView movieFrameRateImg = (ImageView) convertView.findViewById(R.id.movie_framerate_img);
            ImageView movieStructureImg = (ImageView) convertView.findViewById(R.id.movie_structure_img);
            RadioButton radioButton = (RadioButton) convertView.findViewById(R.id.radio_btn);

            movieSizeImg.setImageResource(CCPropertyDataManager.getInstance().getMovieQualityImgId(CCPropertyDataManager.MOIVE_QUALITY_TYPE.MOVIE_SIZE, item));
            movieFrameRateImg.setImageResource(CCPropertyDataManager.getInstance().getMovieQualityImgId(CCPropertyDataManager.MOIVE_QUALITY_TYPE.MOVIE_FRAMERATE, item));
            movieStructureImg.setImageResource(CCPropertyDataManager.getInstance().getMovieQualityImgId(CCPropertyDataManager.MOIVE_QUALITY_TYPE.MOVIE_STRUCTURE, item));

            // The selection is held as one of the list's own entries, so only the row holding that
            // entry shows as checked.
            if (mSelectedParam != null && mSelectedParam.equals(item)) {
                radioButton.setChecked(true);
            } else {
                radioButton.setChecked(false);
            }

            // Each row's listener captures its own entry, so a tap selects that entry whatever
            // position the recycled view later takes.
            radioButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedParam(item);
                }
            });

            return convertView;
        }
    };


    private FirmwareVersion tryGetParamItemInList(FirmwareVersion param) {
        for (FirmwareVersion item : mCurrentFormatItems) {
            // Container, zoom and mode are not compared, because the list searched already holds
            // only entries of one container. The first entry that matches all four fields is
            // returned; none gives null.
            if (param.getQuality() == item.getQuality() &&
                    param.getFramerate() == item.getFramerate() &&
                    param.getSize() == item.getSize() &&
                    param.getStructure() == item.getStructure()) {
                return item;
            }
        }
        return null;
    }

    private void handleFormatBtnClicked(View v) {
        // A toggle button flips its own state when tapped, so it is checked again here to keep a
        // second tap from switching the active format off. The list is refreshed only when the
        // format really changes; the selection is kept, so it may belong to the list now hidden.
        if (v == mMovBtn) {
            mMovBtn.setChecked(true);
            if (mCurrentFormatItems != mMovItems) {
                mMp4Btn.setChecked(false);
                mCurrentFormatItems = mMovItems;
                mAdapter.notifyDataSetChanged();
            }
        } else if (v == mMp4Btn) {
            mMp4Btn.setChecked(true);
            if (mCurrentFormatItems != mMp4Items) {
                mMovBtn.setChecked(false);
                mCurrentFormatItems = mMp4Items;
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    private void setSelectedParam(FirmwareVersion param) {
        // Comparing references means tapping the already selected row sends nothing to the camera.
        if (mSelectedParam != param) {
            mSelectedParam = param;
            setToCamera();
            // Redrawing every visible row moves the check mark, so the previously selected row is
            // unchecked.
            mListView.invalidateViews();
        }
    }

}
