/*
 * Shows one grid cell per function in the bound list: its icon, its title, an optional status
 * mark, and an enabled or dimmed state. The owning view sets the inflater, cell layout, function
 * list and the two state flags, then calls notifyDataSetChanged. For each cell, getView picks the
 * mark and the enabled state from the function's enum ordinal and those flags. Until a list is
 * assigned, the adapter reports no cells.
 */
package jp.co.fenrovex.ic.cameraconnect.top;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrovex.eos.EOSCore;

import app.connect.CameraConnectManager;

import app.gpslog2.GpsLogManager;

import java.util.ArrayList;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.AppScreen;
import jp.co.fenrovex.ic.cameraconnect.common.CameraHelper;

public final class CameraFunctionTabAdapter extends BaseAdapter {
    /**
     * Read only inside getView, so a new value shows only after the owner calls
     * notifyDataSetChanged.
     */
    public boolean cameraConnected;
    public int cellLayoutId;
    /**
     * Opacity for disabled cells; at 0.25 a disabled cell is drawn at a quarter of full opacity.
     */
    public double disabledAlpha;
    /**
     * Untyped list whose elements getView casts to AppScreen, so any other element type fails when
     * its cell is drawn.
     */
    public ArrayList functions;
    public LayoutInflater inflater;
    public boolean sessionActive;

    @Override
    public final int getCount() {
        ArrayList functions = this.functions;
        if (functions == null) {
            return 0;
        }
        return functions.size();
    }

    @Override // android.widget.Adapter
    public final Object getItem(int position) {
        return null;
    }

    @Override // android.widget.Adapter
    public final long getItemId(int position) {
        return 0L;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        TabCellHolder holder;
        // A new cell is inflated once and its three subviews are stored in a holder kept in the
        // view's tag. A recycled cell reuses that holder and skips the lookups.
        if (convertView == null) {
            convertView = inflater.inflate(cellLayoutId, parent, false);
            holder = new TabCellHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.top_button_image);
            holder.label = (TextView) convertView.findViewById(R.id.top_button_text);
            holder.markIcon = (ImageView) convertView.findViewById(R.id.top_button_onmark);
            convertView.setTag(holder);
        } else {
            holder = (TabCellHolder) convertView.getTag();
        }
        AppScreen screen = (AppScreen) functions.get(position);
        holder.icon.setImageResource(CameraHelper.getAppImageResId(screen));
        holder.label.setText(CameraHelper.getAppTitle(screen));
        ImageView imageView = holder.markIcon;
        boolean isCamera = this.cameraConnected;
        // Zero means no mark, and setImageResource(0) clears any mark left from a recycled cell.
        int screenStatusResId = 0;
        // By ordinal: ordinal 2 gets a mark only when its camera conditions hold. Ordinal 4 gets
        // one when the GPS log status code is 4. Ordinal 7 always gets one. Every other ordinal
        // gets none.
        switch (screen.ordinal()) {
            case 2:
                if (isCamera) {
                    // The cyrerel mark needs a connected camera, standby mode 2 and no
                    // power-save flag, all at once.
                    if (CameraConnectManager.getCameraStandbyMode() == 2 && !CameraConnectManager.hasPowerSaveFlag(EOSCore.instance.camera)) {
                        screenStatusResId = R.drawable.top_status_cyrerel_on;
                    }
                }
                break;
            case 4:
                if (GpsLogManager.getInstance().computeStatusCode() == 4) {
                    screenStatusResId = R.drawable.top_status_gps_logging;
                }
                break;
            case 7:
                screenStatusResId = R.drawable.top_menu_outer_link;
                break;
        }
        imageView.setImageResource(screenStatusResId);
        int position2 = position;
        AppScreen appScreen = (AppScreen) this.functions.get(position2);
        boolean isCamera2 = this.cameraConnected;
        boolean isScreen = this.sessionActive;
        // Whether the function can be used in the current connection state
        switch (appScreen.ordinal()) {
            // Ordinals 0, 1, 2 and 6 are enabled when either flag is true; for example, a
            // disconnected camera with an active session still enables them. Ordinals 3, 5, 8 and
            // 9 follow sessionActive alone. Ordinals 4, 7, 13 and 14 are always enabled. All
            // others are disabled.
            case 0:
            case 1:
            case 2:
            case 6:
                if (!isCamera2 && !isScreen) {
                    isCamera2 = false;
                    break;
                } else {
                    isCamera2 = true;
                    break;
                }
            case 3:
            case 5:
            case 8:
            case 9:
                isCamera2 = isScreen;
                break;
            case 4:
            case 7:
            case 13:
            case 14:
                isCamera2 = true;
                break;
            case 10:
            case 11:
            case 12:
            default:
                isCamera2 = false;
                break;
        }
        convertView.setEnabled(isCamera2);
        // Enabled cells are fully opaque; disabled ones take disabledAlpha, narrowed to float.
        convertView.setAlpha((float) (isCamera2 ? 1.0d : this.disabledAlpha));
        return convertView;
    }
}
