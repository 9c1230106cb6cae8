/*
 * Shows the connected camera's available movie-quality settings for one container as a
 * single-choice list. The fragment's tag picks the container, and cells built from matching
 * settings go to a QualityAdapter. A tap checks exactly one cell and calls its selectCell,
 * onResume scrolls to the checked cell, and onDestroyView removes every cell from the event
 * broadcaster.
 */
package jp.co.fenrovex.ic.eos.eosremote;

import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSData;
import com.fenrovex.eos.EOSEventBroadcaster;
import com.fenrovex.eos.FirmwareVersion;

import java.util.ArrayList;

public class QualityFragment extends Fragment {

    protected Context mContext;
    private ListView mQualityList;
    private QualityAdapter mAdapter;
    private int mMovieContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        mMovieContainer = 0;
        View layout = inflater.inflate(R.layout.quality_fragment, container, false);

        // The context is taken from the inflated layout and handed to every cell and to the
        // adapter.
        mContext = layout.getContext();
        mQualityList = (ListView) layout.findViewById(R.id.v_lstQuality);

        // 画質のリスト作成
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();

        // Without a connected camera or its movie setting no adapter is created here and the list
        // stays empty.
        if (camera != null && camera.getMovieSetting() != null) {
            int movieContainer = 0;
            String tag = this.getTag();

            // A tag equal to the MOV string selects container 0 and the MP4 string selects 1. Any
            // other tag, including null, falls back to 0.
            if (getResources().getString(R.string.file_type_mov).equals(tag))
                movieContainer = 0;
            else if (getResources().getString(R.string.file_type_mp4).equals(tag))
                movieContainer = 1;

            ArrayList<QualityInfoCell> qualityList = new ArrayList<QualityInfoCell>();
            FirmwareVersion movieParam;

            // Only settings whose container matches become cells, in the order of the available
            // list.
            for (int i = 0; i < camera.getMovieSetting().getAvailListCount(); i++) {
                movieParam = (FirmwareVersion) camera.getMovieSetting().getAvailList().get(i);

                if (movieParam.getContainer() == movieContainer) {
                    QualityInfoCell newItem = new QualityInfoCell(mContext);

                    newItem.setMovieParam(movieParam);

                    // リストに追加
                    qualityList.add(newItem);
                }
            }

            mAdapter = new QualityAdapter(mContext);

            mAdapter.setQualityInfoList(qualityList);

            mQualityList.setAdapter(mAdapter);

            mQualityList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

            mQualityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // Every cell is unchecked before the tapped one is checked, which keeps
                    // exactly one checked. notifyDataSetChanged then redraws the radio buttons
                    // from those flags.
                    ListView listView = (ListView) adapterView;

                    // 全ての選択状況をクリア
                    for (int i = 0; i < mAdapter.getCount(); i++) {
                        QualityInfoCell cell = (QualityInfoCell) mAdapter.getItem(i);

                        cell.setChecked(false);
                    }

                    // 選択セル
                    QualityInfoCell selectCell = (QualityInfoCell) listView.getItemAtPosition(position);

                    selectCell.setChecked(true);
                    selectCell.selectCell();

                    mAdapter.notifyDataSetChanged();
                }
            });
        }

        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Defaults to the first row when no cell is checked or no adapter was made.
        int select = 0;

        // 現在選択している画質を探す
        for (int i = 0; mAdapter != null && i < mAdapter.getCount(); i++) {
            QualityInfoCell cell = (QualityInfoCell) mAdapter.getItem(i);

            if (cell.isChecked()) {
                select = i;
                break;
            }
        }

        // 選択して表示
        mQualityList.setSelection(select);
    }

    @Override
    public void onDestroyView() {
        // 画質セルのイベント受信を解除
        for (int i = 0; mAdapter != null && i < mAdapter.getCount(); i++) {
            // The adapter's cells are unregistered one by one before the view is torn down. With
            // no adapter, nothing is removed.
            EOSEventBroadcaster.getInstance().removeEventListener((QualityInfoCell) mAdapter.getItem(i));
        }
        super.onDestroyView();
    }

}
