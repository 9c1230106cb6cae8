/*
 * Supplies the image settings list and answers its callbacks. It builds the entries, fills their
 * subtitles from app preferences and the connected camera, and forwards selections to an
 * ImageActionListener. The entries depend on the camera read from EOSCore when the list is
 * requested, so each call to getItems can give a different list. It sets itself as the list's
 * callback on every attach, and selections with titleResId 28 to 31 become action codes 1 to 4,
 * three of them with an analytics event. Subtitles and the checked state are chosen by the mapped
 * ordinal of titleResId, not the raw value.
 */
package jp.co.fenrovex.ic.cameraconnect.image;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;

import java.util.ArrayList;
import java.util.List;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.app.CCApp;
import jp.co.fenrovex.ic.cameraconnect.common.ListItem;
import jp.co.fenrovex.ic.cameraconnect.common.SettingListCallback;
import jp.co.fenrovex.ic.cameraconnect.common.SettingListView;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;

import app.analytics2.CameraAnalytics;

import app.image.ImageActionListener;

import app.util.EventCodeMapper;

public class CCImageSettingView extends SettingListView implements SettingListCallback {
    public ImageActionListener imageActionHandler = null;

    public CCImageSettingView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    /**
     * Returns a new list each time, in this order: media section, save section, resize, transcode,
     * GPS; entries can be left out but are never reordered.
     */
    private List<ListItem> getSettingItems() {
        ArrayList<ListItem> itemList = new ArrayList<>();
        // The camera is read once so both checks below see the same instance.
        EOSCamera cam = EOSCore.instance.camera;
        // The media section is added only for a connected camera with more than one volume; with
        // one volume or none it is left out.
        if (cam != null && cam.connected && cam.volumes.size() > 1) {
            itemList.add(new ListItem(1, 0, this.getResources().getString(R.string.str_image_setting_display)));
            itemList.add(new ListItem(3, 31, this.getResources().getString(R.string.str_image_select_media)));
        }

        // The save section and the resize entry are always listed, even with no camera.
        itemList.add(new ListItem(1, 0, this.getResources().getString(R.string.str_image_setting_save)));
        itemList.add(new ListItem(3, 28, this.getResources().getString(R.string.str_image_setting_resize)));
        if (cam != null && cam.connected) {
            // Only these camera models offer the transcode setting.
            switch (cam.modelId) {
                case -2147482591:
                case -2147482573:
                case -2147482571:
                case -2147482570:
                case -2147482569:
                case -2147482544:
                case -2147482541:
                case -2147482524:
                case -2147482523:
                case -2147482520:
                case -2147482496:
                case -2147482495:
                case -2147482489:
                case -2147482479:
                case -2147482473:
                case -2147482472:
                case -2147482346:
                case -2147482301:
                case 2052:
                case 2053:
                case 2056:
                case 2065:
                case 2066:
                    itemList.add(new ListItem(3, 29, this.getResources().getString(R.string.str_image_setting_transcode)));
                    break;
                default:
                    break;
            }
        }

        // The GPS entry is always listed, and always last.
        itemList.add(new ListItem(3, 30, this.getResources().getString(R.string.str_image_setting_delete_gps_info)));
        return itemList;
    }

    public static String getMediaTypeName(int mediaType) {
        // Matches the mapped ordinal, not the raw value; ordinal 8 gives the localized internal
        // memory name, and ordinals 4 to 6 or any other unlisted value give "Unknown".
        switch (EventCodeMapper.ordinal(mediaType)) {
            case 0:
                return "SD";
            case 1:
                return "SD 1";
            case 2:
                return "SD 2";
            case 3:
                return "CF";
            case 7:
                return "CFast";
            case 8:
                return CCApp.getInstance().getString(R.string.str_common_internal_mem);
            case 9:
                return "CFexpress";
            case 10:
                return "CFexpress 1";
            case 11:
                return "CFexpress 2";
            default:
                return "Unknown";
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Sets this view as the list's callback each time it is attached.
        this.setCallback(this);
    }

    public void setImageActionHandler(ImageActionListener handler) {
        this.imageActionHandler = handler;
    }

    @Override
    public final void onItemSelected(ListItem item) {
        int type = item.titleResId;
        // Each action is forwarded only when a handler is set, but the analytics event is logged
        // either way; 29 forwards action 2 without logging.
        if (type == 28) {
            if (this.imageActionHandler != null) {
                this.imageActionHandler.onActionSelected(1);
            }
            CameraAnalytics.INSTANCE.logEvent("cc_image_change_resize_setting");
        } else if (type == 29) {
            if (this.imageActionHandler != null) {
                this.imageActionHandler.onActionSelected(2);
            }
        } else if (type == 30) {
            if (this.imageActionHandler != null) {
                this.imageActionHandler.onActionSelected(3);
            }
            CameraAnalytics.INSTANCE.logEvent("cc_image_change_gps_setting");
        } else if (type == 31) {
            if (this.imageActionHandler != null) {
                this.imageActionHandler.onActionSelected(4);
            }
            CameraAnalytics.INSTANCE.logEvent("cc_image_change_media_setting");
        }

    }

    @Override
    public final int getSwitchState(ListItem item) {
        // Every item reports switch state 1, whatever its type.
        return 1;
    }

    @Override
    public final List getItems() {
        // Rebuilt on each call, so it follows the current camera connection and volume count.
        return this.getSettingItems();
    }

    @Override
    public final void loadImage(ListItem item) {
    }

    @Override
    public final void loadNextImage(ListItem item) {
    }

    @Override
    public final void loadDetail(ListItem item) {
        // Starts empty, so an unmatched resize type leaves the subtitle empty.
        String subtitle = "";
        switch (EventCodeMapper.ordinal(item.titleResId)) {
            case 27:
                // Resize type ordinals 0, 1 and 2 select the on, off and select texts.
                int ordinal = AppPreferences.instance.getResizeType().ordinal();
                switch (ordinal) {
                    case 0:
                        subtitle = this.getResources().getString(R.string.str_image_setting_resize_on);
                        break;
                    case 1:
                        subtitle = this.getResources().getString(R.string.str_image_setting_resize_off);
                        break;
                    case 2:
                        subtitle = this.getResources().getString(R.string.str_image_setting_resize_select);
                        break;
                }

                item.subtitle = subtitle;
                break;
            case 28:
                SharedPreferences preferences = AppPreferences.instance.preferences;
                // A missing key reads as true, while a null preferences object reads as false.
                boolean transcode = preferences != null ? preferences.getBoolean("IMAGE_SET_TRANSCODE_TYPE", true) : false;
                subtitle = transcode ? this.getResources().getString(R.string.str_image_setting_transcode_on) : this.getResources().getString(R.string.str_image_setting_transcode_off);
                item.subtitle = subtitle;
                break;
            case 29:
                boolean loc = AppPreferences.instance.isDeleteGpsInfo();
                subtitle = this.getResources().getString(loc ? R.string.str_image_setting_delete_gps_info_on : R.string.str_image_setting_delete_gps_info_off);
                item.subtitle = subtitle;
                break;
            case 30:
                EOSCamera cam = EOSCore.instance.camera;
                // With no connected camera the subtitle is left unchanged and keeps any earlier
                // value.
                if (cam != null && cam.connected) {
                    item.subtitle = getMediaTypeName(cam.findCurrentVolume().storageType);
                }
                break;
            default:
                // Any other ordinal clears the subtitle.
                item.subtitle = "";
        }

    }

    @Override
    public final void updateState(ListItem item) {
    }

    @Override
    public final void setItemChecked(ListItem item, boolean isChecked) {
        // Only ordinal 29 is stored, as the delete-GPS preference; checks on any other item are
        // ignored.
        switch (EventCodeMapper.ordinal(item.titleResId)) {
            case 29:
                AppPreferences.instance.setDeleteGpsInfo(isChecked);
                break;
            default:
        }
    }
}
