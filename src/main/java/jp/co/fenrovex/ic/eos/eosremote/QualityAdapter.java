/*
 * Feeds a ListView from a list of QualityInfoCell objects. Each row shows three bitmaps and a
 * radio button taken from its cell.
 */
package jp.co.fenrovex.ic.eos.eosremote;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;

import java.util.ArrayList;

public class QualityAdapter extends BaseAdapter {

    Context mContext;
    LayoutInflater layoutInflater = null;

    /**
     * Holds the caller's list itself. setQualityInfoList must be called before the ListView asks
     * for a count, and later changes to the list need notifyDataSetChanged to appear.
     */
    ArrayList<QualityInfoCell> mQualityList;

    public QualityAdapter(Context context) {
        mContext = context;
        layoutInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
    }

    public void setQualityInfoList(ArrayList<QualityInfoCell> inList) {
        mQualityList = inList;
    }

    @Override
    public int getCount() {
        return mQualityList.size();
    }

    @Override
    public Object getItem(int inPosition) {
        return mQualityList.get(inPosition);
    }

    @Override
    public long getItemId(int inPosition) {
        // Row ids come from the cell, not from the position.
        return mQualityList.get(inPosition).getId();
    }

    @Override
    public View getView(int inPosition, View inView, ViewGroup inParent) {
        View view = inView;

        // セルファクトリ
        if (view == null) {
            // A recycled row is kept and only a missing one is inflated. Every view below is set
            // on each call, so a reused row never shows an earlier cell's data.
            view = layoutInflater.inflate(R.layout.quality_info_cell, inParent, false);
        }

        QualityInfoCell cell = mQualityList.get(inPosition);
        ImageView imgSize = (ImageView) view.findViewById(R.id.v_imgMovieSize);
        ImageView imgFramerate = (ImageView) view.findViewById(R.id.v_imgMovieFramerate);
        ImageView imgStructure = (ImageView) view.findViewById(R.id.v_imgMovieStructure);

        RadioButton rdoButton = (RadioButton) view.findViewById(R.id.v_rdoCell);

        imgSize.setImageBitmap(cell.getMovieSizeImage());
        imgFramerate.setImageBitmap((cell.getMovieFramerateImage()));
        imgStructure.setImageBitmap(cell.getMovieStructureImage());
        rdoButton.setChecked(cell.isChecked());

        return view;
    }
}
