/*
 * Supplies the rows of the app grid, each showing an image, a title, an introduction text and two
 * optional marks for one AppScreen entry from apps. The owning view sets inflater, layoutRes, apps
 * and viewMode before the grid draws. getView inflates a row only when none is offered for reuse,
 * caches its child views in an AppCellHolder stored as the row's tag, and on every call rebinds
 * those views from CameraHelper lookups for the entry at that position.
 */
package jp.co.fenrovex.ic.cameraconnect.top;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.AppScreen;
import jp.co.fenrovex.ic.cameraconnect.common.CameraHelper;

public final class AppListAdapter extends BaseAdapter {
    public ArrayList<AppScreen> apps;
    public LayoutInflater inflater;
    public int layoutRes;
    /**
     * Model id handed to CameraHelper.getIntroductionTextId, so the same app can show a different
     * introduction text per camera model.
     */
    public int viewMode;

    @Override // android.widget.Adapter
    public final int getCount() {
        // A null list counts as empty, so the grid can be laid out before any app list has been
        // assigned.
        ArrayList<AppScreen> apps = this.apps;
        if (apps == null) {
            return 0;
        }
        return apps.size();
    }

    @Override // android.widget.Adapter
    public final Object getItem(int position) {
        return null;
    }

    @Override // android.widget.Adapter
    public final long getItemId(int position) {
        return 0L;
    }

    @Override // android.widget.Adapter
    public final View getView(int position, View view, ViewGroup viewGroup) {
        AppCellHolder appCellHolder;
        // A new row is inflated without attaching it to the parent, because the list view attaches
        // rows itself; its child views are found once here and kept in the tag.
        if (view == null) {
            view = this.inflater.inflate(this.layoutRes, viewGroup, false);
            AppCellHolder appCellHolder2 = new AppCellHolder();
            appCellHolder2.appImage = (ImageView) view.findViewById(R.id.top_app_image);
            appCellHolder2.appName = (TextView) view.findViewById(R.id.top_app_name);
            appCellHolder2.appInfo = (TextView) view.findViewById(R.id.top_app_info);
            appCellHolder2.markPc = (ImageView) view.findViewById(R.id.top_app_image_mark_pc);
            ImageView imageView = (ImageView) view.findViewById(R.id.top_app_background_image);
            appCellHolder2.appealImage = (ImageView) view.findViewById(R.id.top_app_appeal_image);
            view.setTag(appCellHolder2);
            appCellHolder = appCellHolder2;
        } else {
            // A recycled row already carries the holder stored when it was first inflated, so no
            // findViewById calls are repeated.
            appCellHolder = (AppCellHolder) view.getTag();
        }
        // The position lies within 0 to getCount() - 1, so apps is non-null whenever a row is
        // requested.
        AppScreen appScreen = this.apps.get(position);
        appCellHolder.appImage.setImageResource(CameraHelper.getAppImageResId(appScreen));
        appCellHolder.appName.setText(CameraHelper.getAppTitle(appScreen));
        appCellHolder.appInfo.setText(CameraHelper.getIntroductionTextId(this.viewMode, appScreen));
        // Both marks are set on every bind so a recycled row never keeps the previous app's state.
        appCellHolder.markPc.setVisibility((appScreen == AppScreen.APP_NNUT || appScreen == AppScreen.APP_WEBCAM) ? View.VISIBLE : View.GONE);
        appCellHolder.appealImage.setVisibility((appScreen == AppScreen.APP_IMAGE_CANON || appScreen == AppScreen.APP_CANON_CLUB || appScreen == AppScreen.APP_CTP) ? View.VISIBLE : View.GONE);
        return view;
    }
}
