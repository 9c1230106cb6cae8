/*
 * Shows the external apps that CCExternalAppManager offers, puts a check image on the selected row
 * and shows that app's description above the list. Building the view inflates the layout, loads
 * the app list and preselects the app whose package matches the one CCUserSetting last stored.
 * Taps change the selection and redraw the rows. mSelectPosition is shared by the adapter, the
 * description text and getSelectItemInfo, which returns the chosen entry or null.
 */
package jp.co.fenrovex.ic.cameraconnect.external;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.CCLog;
import jp.co.fenrovex.ic.cameraconnect.common.CCUserSetting;

/**
 * Displays the list of external applications to select from.
 *
 */

public class CCExternalAppSelectView extends FrameLayout {

    /* Selected index of the list of displayed external application */
    private final int INVALID_POSITION = -1;
    /**
     * INVALID_POSITION (-1) means nothing is selected: no row shows the check and the description
     * shows the generic prompt string.
     */
    private int mSelectPosition = INVALID_POSITION;
    /* Explanation about external application */
    private TextView mDescriptionView;
    /* List of external application */
    private ListView mListView;
    /* List of displayed external applications */
    private List<CCExternalAppManager.EXTERNAL_APP_INFO> mItemList;
    /* List of external application adapter(custom) */
    private final BaseAdapter mAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            // mItemList must be assigned before the adapter is attached, which is why
            // initializeView loads it before calling setAdapter.
            return mItemList.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row;

            if (convertView == null) {
                row = LayoutInflater.from(getContext()).inflate(
                        R.layout.external_app_select_item, parent, false);
            } else {
                row = convertView;
            }

            CCExternalAppManager.EXTERNAL_APP_INFO info = mItemList.get(position);
            String appName = info.getAppNameStr();

            TextView textView = (TextView) row.findViewById(R.id.external_app_name);
            textView.setText(appName);

            ImageView imageView = (ImageView) row.findViewById(R.id.external_item_check_image);
            // Only the row whose index equals mSelectPosition shows the check. INVISIBLE keeps the
            // image's space, so row text does not shift when the selection moves.
            if (mSelectPosition == position) {
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.INVISIBLE);
            }

            return row;
        }

        // getItem and getItemId return placeholder values because the click listener and
        // getSelectItemInfo work only with positions.
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

    };

    public CCExternalAppSelectView(Context context) {
        this(context, null);
    }

    public CCExternalAppSelectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CCExternalAppSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Each constructor chains to this one, so the layout is inflated and the list loaded
        // exactly once.
        initializeView(context);
    }

    private void initializeView(Context context) {

        /* setting out view*/
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this view as root attaches the children, so the findViewById calls below
        // can find them.
        inflater.inflate(R.layout.external_app_select_view, this);

        /* getting application information */
        mItemList = CCExternalAppManager.getInstance().createDispAppList();

        mDescriptionView = findViewById(R.id.external_app_description);
        mListView = findViewById(R.id.external_app_list);

        /* setting list view */
        mListView.setAdapter(mAdapter);

        /* getting application used at last time */
        String lastAppPackage = CCUserSetting.getInstance().getLastSelectedAppPackage();
        // For example, if the stored package matches the item at index 2, selectPos becomes 2. If
        // nothing is stored or no item matches, it stays -1 and the prompt text is shown.
        int selectPos = INVALID_POSITION;
        if (lastAppPackage != null) {
            for (int i = 0; i < mItemList.size(); i++) {
                String packageName = mItemList.get(i).getPackageName();
                // Only the first matching index is kept, because of the break.
                if (packageName.equals(lastAppPackage)) {
                    selectPos = i;
                    break;
                }
            }
        }

        /* setting initialized values */
        setSelectPosition(selectPos);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.IMG, "onSelectItemClick");
                // invalidateViews redraws every row, so the old check is hidden and the new one is
                // shown in the same pass.
                setSelectPosition(position);
                mListView.invalidateViews();
            }
        });
    }

    /**
     * Get information about selected item.
     *
     * @return Information about selected item.
     *         NULL returns when no selected item.
     */
    public CCExternalAppManager.EXTERNAL_APP_INFO getSelectItemInfo() {
        // Returns null for -1 and for any index outside the current list.
        if ((mSelectPosition < 0) || (mSelectPosition >= mItemList.size())) {
            return null;
        }

        return mItemList.get(mSelectPosition);
    }

    private void setSelectPosition(int position) {
        mSelectPosition = position;

        // Any negative position shows the prompt. A non-negative position must lie within
        // mItemList, because this branch reads the entry without an upper-bound check.
        if (mSelectPosition >= 0) {
            CCExternalAppManager.EXTERNAL_APP_INFO info = mItemList.get(mSelectPosition);
            int resourseId = info.getAppDescriptionStrId();
            mDescriptionView.setText(getResources().getString(resourseId));
        } else {
            mDescriptionView.setText(getResources().getString(R.string.str_external_select_link_app));
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // Empties the list when the view is finalized.
        mItemList.clear();
        super.finalize();
    }

}
