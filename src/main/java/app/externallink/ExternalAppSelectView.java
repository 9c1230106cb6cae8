/*
 * A frame view that lists the partner apps a user can pick for linking and shows the description
 * of the selected one. The constructor keeps the EXTERNAL_APPS entries that pass the same
 * installed-version or installUrl test as hasAvailableApp and orders them by select count. It then
 * preselects the entry whose package matches the one last stored in preferences. Item clicks go to
 * a GridItemClickListener, and getSelectItemInfo returns the chosen entry or null.
 */
package app.externallink;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.ui.GridItemClickListener;

import app.callbacks.CameraListAdapter;

import java.util.ArrayList;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.app.CCApp;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;

import androidx.core.content.pm.PackageInfoCompat;

public final class ExternalAppSelectView extends FrameLayout {
    public final TextView descriptionView;
    public final CameraListAdapter adapter;
    public final ListView appList;
    /**
     * Filled once in the constructor; selectedPosition indexes into this list.
     */
    public final ArrayList apps;
    /**
     * -1 means nothing is selected, and the prompt text is shown instead of a description.
     */
    public int selectedPosition;

    public ExternalAppSelectView(Context context) {
        super(context, null, 0);
        this.selectedPosition = -1;
        this.adapter = new CameraListAdapter(6, this);
        LayoutInflater.from(context).inflate(R.layout.external_app_select_view, this);
        ExternalAppLinkManager.getInstance();
        ArrayList arrayList = new ArrayList();
        // apps sorted by descending select count
        for (ExternalAppInfo externalAppInfo : ExternalAppLinkManager.EXTERNAL_APPS) {
            PackageManager packageManager = CCApp.getInstance().getPackageManager();
            int packageVersionCode;
            if (packageManager != null) {
                try {
                    packageVersionCode = (int) (PackageInfoCompat.getLongVersionCode(packageManager.getPackageInfo(externalAppInfo.packageName, 1)) & 0xffffffffL);
                } catch (PackageManager.NameNotFoundException e) {
                    packageVersionCode = -1;
                }
            } else {
                packageVersionCode = -1;
            }
            if (packageVersionCode >= externalAppInfo.minVersionCode || externalAppInfo.installUrl != null) {
                int select_count = ExternalAppLinkManager.getSelectCount(externalAppInfo);
                int insertIndex = 0;
                // Moves past every entry whose count is greater or equal, so ties keep table
                // order: counts 2, 5, 2 in table order end up as 5, 2, 2, with the two 2s in their
                // original order.
                while (insertIndex < arrayList.size() && select_count <= ExternalAppLinkManager.getSelectCount((ExternalAppInfo) arrayList.get(insertIndex))) {
                    insertIndex++;
                }
                arrayList.add(insertIndex, externalAppInfo);
            }
        }
        this.apps = arrayList;
        this.descriptionView = (TextView) findViewById(R.id.external_app_description);
        this.appList = (ListView) findViewById(R.id.external_app_list);
        this.appList.setAdapter(adapter);
        int selected = -1;
        String lastSelectedPackage = null;
        SharedPreferences preferences = AppPreferences.instance.preferences;
        if (preferences != null) {
            lastSelectedPackage = preferences.getString("EXTERNAL_LAST_SELECTED_APP_PACKAGE", null);
        }
        // When no package is stored or it is not in the list, selected stays -1 and the prompt is
        // shown.
        if (lastSelectedPackage != null) {
            int index = 0;
            while (true) {
                if (index >= arrayList.size()) {
                    break;
                }
                if (((ExternalAppInfo) arrayList.get(index)).packageName.equals(lastSelectedPackage)) {
                    selected = index;
                    break;
                }
                index++;
            }
        }
        setSelectPosition(selected);
        this.appList.setOnItemClickListener(new GridItemClickListener(8, this));
    }

    public static void selectPosition(ExternalAppSelectView view, int position) {
        view.setSelectPosition(position);
    }

    /**
     * A non-negative position must lie inside apps, because it indexes the list with no bounds
     * check.
     */
    private void setSelectPosition(int position) {
        this.selectedPosition = position;
        if (position < 0) {
            this.descriptionView.setText(getResources().getString(R.string.str_external_select_link_app));
        } else {
            this.descriptionView.setText(getResources().getString(((ExternalAppInfo) this.apps.get(position)).descriptionResId));
        }
    }

    @Override
    public final void finalize() throws Throwable {
        this.apps.clear();
        super.finalize();
    }

    /**
     * Checks the stored position against the list bounds, so -1 or an out-of-range index returns
     * null.
     */
    public ExternalAppInfo getSelectItemInfo() {
        int position = this.selectedPosition;
        if (position >= 0 && position < apps.size()) {
            return (ExternalAppInfo) apps.get(this.selectedPosition);
        }
        return null;
    }
}
