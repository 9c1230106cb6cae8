/*
 * Builds and answers the selection dialogs of the image screen, one kind per mode fixed at
 * construction. Mode 0 jumps to a gallery section, 1 sets the resize type, 2 sets transcoding and
 * 3 sets GPS-info deletion; any other value picks the camera's working storage volume.
 * createDialog fills an ActionSelectView with ItemState entries, keeps it in selectionList and
 * shows it inside a CommonDialog, or returns null when there is nothing to offer. On OK, handle
 * reads the chosen item's value from that same list, writes it to AppPreferences or the camera,
 * refreshes the activity and clears selectionList. handle therefore relies on a prior createDialog
 * that built a list.
 */
package app.image;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.StorageVolume;

import app.analytics2.CameraAnalytics;
import app.core.message.AbstractMessageHandler;
import app.core.message.Message2;
import app.gpslog2.GpsSettingsHandler;
import app.selection.SelectionCallback;
import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.ActionSelectView;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;
import jp.co.fenrovex.ic.cameraconnect.common.CommonDialog;
import jp.co.fenrovex.ic.cameraconnect.common.DialogResult;
import jp.co.fenrovex.ic.cameraconnect.common.ImageResizeType;
import jp.co.fenrovex.ic.cameraconnect.common.ItemState;
import jp.co.fenrovex.ic.cameraconnect.image.CCImageActivity;
import jp.co.fenrovex.ic.cameraconnect.image.CCImageSettingView;
import jp.co.fenrovex.ic.cameraconnect.image.CCImageShowingView;

import java.util.ArrayList;
import java.util.List;

// ---------------------------------------------------------------------------------
//  CCImageActivityのMessageHandler
// ---------------------------------------------------------------------------------
public final class ImageSettingHandler extends AbstractMessageHandler {
    // 表示ナンバー
    public final int mode;

    // 呼び出し元のActivity
    public final CCImageActivity activity;

    // リスト
    public ActionSelectView selectionList;

    /**
     * selectionList starts null and only createDialog sets it. handle reads it when the result is
     * OK, so it needs a list built beforehand.
     */
    public ImageSettingHandler(CCImageActivity activity, int mode) {
        super();
        this.mode = mode;
        this.activity = activity;
        this.selectionList = null;
    }

    /** {@inheritDoc} */
    @Override
    public Object createDialog(Message2 message) {

        // Modes 1 to 3 always return a shown dialog. Only mode 0 and the default branch return
        // null, when they find nothing to list.
        switch (this.mode) {
        case 0:
        {
            CCImageShowingView imageshowingview = activity.showingView;
            if (imageshowingview != null) {
                // Sections come from the shared GalleryManager singleton. A zero count skips the
                // list entirely and leads to null.
                final int count = GalleryManager.sInstance.getSectionCount();
                if (count > 0) {
                    int currentSectionNo = activity.showingView.getCurrentSectionNo();
                    ArrayList<ItemState> itemList = new ArrayList<ItemState>();

                    for (int i = 0; i < count; i++) {
                        GalleryManager reference = GalleryManager.sInstance;
                        String sectionString;
                        // Each title is read under the lock on the sections list. If the list
                        // shrank after getSectionCount, the index yields no title, which becomes
                        // an empty name.
                        synchronized (reference.sections) {
                            sectionString = null;
                            try {
                                sectionString = ((SectionInfo) reference.sections.get(i)).title;
                            } catch (IndexOutOfBoundsException e) {
                                // 範囲外のセクションは名前なし
                            }
                        }
                        if (sectionString == null) {
                            sectionString = "";
                        }

                        // 接続中のカメラがある場合のみ画像数を数える
                        GalleryManager imageReference = GalleryManager.sInstance;
                        EOSCamera camera = EOSCore.instance.camera;
                        int imageCount = 0;
                        // Image counts stay 0 unless a camera is connected, so with no connection
                        // every section is skipped and the method returns null.
                        if (camera != null && camera.connected && imageReference.sections != null) {
                            synchronized (imageReference.sections) {
                                try {
                                    imageCount = ((SectionInfo) imageReference.sections.get(i)).items.size();
                                } catch (IndexOutOfBoundsException e) {
                                    // 範囲外のセクションは画像なし
                                }
                            }
                        }

                        // Only sections with images are listed, and each item keeps its section
                        // number as value because list positions drift once empty sections are
                        // skipped. For example, sections with 5, 0 and 2 images and current
                        // section 2 give two items: value 0 with enabled false and value 2 with
                        // enabled true.
                        if (imageCount > 0) {
                            if (currentSectionNo == i) {
                                ItemState itemState = new ItemState();
                                itemState.value = Integer.valueOf(i);
                                itemState.name = sectionString;
                                itemState.enabled = true;
                                itemList.add(itemState);
                            }
                            else {
                                ItemState itemState = new ItemState();
                                itemState.enabled = false;
                                itemState.value = Integer.valueOf(i);
                                itemState.name = sectionString;
                                itemList.add(itemState);
                            }
                        }
                    }

                    if (!itemList.isEmpty()) {
                        // This list uses SelectionCallback tag 5, and the dialog is shown without
                        // a title.
                        selectionList = new ActionSelectView(activity, itemList, new SelectionCallback(5));

                        CommonDialog dialog = new CommonDialog(null);
                        dialog.showViewDialog(activity, selectionList, null, null, R.string.str_common_ok, R.string.str_common_cancel, true, false);

                        return dialog;
                    }
                }
            }

            return null;
        }
        case 1:
        {
            CCImageActivity ccimageactivity = this.activity;
            CommonDialog dialog = new CommonDialog(null);

            ImageResizeType resizetype = AppPreferences.instance.getResizeType();
            boolean flag = false;
            boolean flag1 = false;
            boolean flag2 = false;
            // The stored type's ordinal decides which item starts flagged: 0 flags the first (on),
            // 1 the second (none) and 2 the third (select). Any other ordinal leaves all three
            // false.
            switch (resizetype.ordinal()) {
            case 0: // '\0'
                flag2 = true;
                break;

            case 1: // '\001'
                flag1 = true;
                break;

            case 2: // '\002'
                flag = true;
                break;
            }
            ArrayList<ItemState> itemlist = new ArrayList<ItemState>();
            itemlist.add(new ItemState(ccimageactivity.getString(R.string.str_image_setting_resize_on), flag2, ImageResizeType.IMAGE_RESIZE_TYPE_ON));
            itemlist.add(new ItemState(ccimageactivity.getString(R.string.str_image_setting_resize_off), flag1, ImageResizeType.IMAGE_RESIZE_TYPE_NONE));
            itemlist.add(new ItemState(ccimageactivity.getString(R.string.str_image_setting_resize_select), flag, ImageResizeType.IMAGE_RESIZE_TYPE_SELECT));
            // Like mode 3, this list takes a GpsSettingsHandler as its callback, while modes 0, 2
            // and the volume mode use numbered SelectionCallback instances.
            selectionList = new ActionSelectView(ccimageactivity, itemlist, new GpsSettingsHandler());
            // The description row is filled only if the list's layout contains it; if it is
            // absent, the step is skipped without error.
            TextView textviewdiscription = (TextView)selectionList.findViewById(R.id.description_text_view);
            if (textviewdiscription != null) {
                textviewdiscription.setText(R.string.str_image_setting_resize_description);
                textviewdiscription.setVisibility(View.VISIBLE);
            }
            String title = ccimageactivity.getResources().getString(R.string.str_image_setting_resize);
            dialog.showViewDialog(ccimageactivity, selectionList, title, null, R.string.str_common_ok, R.string.str_common_cancel, true, false);
            return dialog;
        }
        case 2:
        {
            CCImageActivity ccimageactivity2 = this.activity;
            CommonDialog dialog2 = new CommonDialog(null);
            SharedPreferences preferences = AppPreferences.instance.preferences;
            boolean flagtranscode;
            // A missing key counts as transcoding on. A null preferences object flags the off item
            // instead.
            if (preferences != null) {
                flagtranscode = preferences.getBoolean("IMAGE_SET_TRANSCODE_TYPE", true);
            } else {
                flagtranscode = false;
            }
            boolean notflagtranscode = !flagtranscode;
            ArrayList<ItemState> itemlist2 = new ArrayList<ItemState>();
            // Boolean.TRUE and Boolean.FALSE are the item values that handle later unboxes into
            // the stored setting.
            itemlist2.add(new ItemState(ccimageactivity2.getString(R.string.str_image_setting_transcode_on), flagtranscode, Boolean.TRUE));
            itemlist2.add(new ItemState(ccimageactivity2.getString(R.string.str_image_setting_transcode_off), notflagtranscode, Boolean.FALSE));
            selectionList = new ActionSelectView(ccimageactivity2, itemlist2, new SelectionCallback(6));
            TextView textviewdiscription2 = (TextView)selectionList.findViewById(R.id.description_text_view);
            if (textviewdiscription2 != null) {
                textviewdiscription2.setText(R.string.str_image_setting_transcode_description);
                textviewdiscription2.setVisibility(View.VISIBLE);
            }
            String title2 = ccimageactivity2.getResources().getString(R.string.str_image_setting_transcode);
            dialog2.showViewDialog(ccimageactivity2, selectionList, title2, null, R.string.str_common_ok, R.string.str_common_cancel, true, false);
            return dialog2;
        }
        case 3:
        {
            CommonDialog dialog3 = new CommonDialog(null);
            AppPreferences preferences3 = AppPreferences.instance;
            // Exactly one of the two items is flagged, based on the current delete-GPS preference.
            boolean flagdeletegps = preferences3.isDeleteGpsInfo();
            boolean notflagdeletegps = !preferences3.isDeleteGpsInfo();
            ArrayList<ItemState> itemlist3 = new ArrayList<ItemState>();
            itemlist3.add(new ItemState(activity.getString(R.string.str_image_setting_delete_gps_info_on), flagdeletegps, GpsDeleteSetting.DELETE_GPS_INFO_ON));
            itemlist3.add(new ItemState(activity.getString(R.string.str_image_setting_delete_gps_info_off), notflagdeletegps, GpsDeleteSetting.DELETE_GPS_INFO_OFF));
            selectionList = new ActionSelectView(activity, itemlist3, new GpsSettingsHandler());
            TextView textviewdiscription3 = (TextView)selectionList.findViewById(R.id.description_text_view);
            if (textviewdiscription3 != null) {
                textviewdiscription3.setText(R.string.str_image_setting_delete_gps_info_description);
                textviewdiscription3.setVisibility(View.VISIBLE);
            }
            String title3 = activity.getResources().getString(R.string.str_image_setting_delete_gps_info);
            dialog3.showViewDialog(activity, selectionList, title3, null, R.string.str_common_ok, R.string.str_common_cancel, true, false);
            return dialog3;
        }
        default:
        {
            ArrayList<ItemState> itemlist4 = new ArrayList<ItemState>();
            EOSCamera camera = EOSCore.instance.camera;
            // Only accessible volumes of a connected camera are offered. The working volume is
            // marked by reference comparison, not equals.
            if ((camera != null) && (camera.connected)) {
                List<StorageVolume> mediaList = camera.volumes;
                for (StorageVolume vol : mediaList) {
                    if (vol.accessible) {
                        boolean selected = (vol == camera.getWorkingVolume());
                        itemlist4.add(new ItemState(CCImageSettingView.getMediaTypeName(vol.storageType), selected, vol));
                    }
                }
            }

            int count = itemlist4.size();
            // A dialog appears only when at least two volumes are available to choose between.
            // With zero or one, nothing is shown and null is returned.
            if (count > 1) {
                CommonDialog dialog = new CommonDialog(null);
                this.selectionList = new ActionSelectView(activity, itemlist4, new SelectionCallback(7));

                String title = activity.getResources().getString(R.string.str_image_select_media);
                dialog.showViewDialog(activity, this.selectionList, title, null, R.string.str_common_ok, R.string.str_common_cancel, true, false);
                return dialog;
            }

            return null;
        }
        } // switch
    } // createDialog

    /** {@inheritDoc} */
    @Override
    public boolean handle(Message2 message) {

        // handle returns false for mode 0 and the volume mode and true for modes 1 to 3. Every
        // branch clears selectionList whatever the dialog result.
        switch (this.mode) {
        case 0:
        {
            CCImageActivity ccimageactivity = activity;
            if (message.getResult().equals(DialogResult.OK)) {
                if (ccimageactivity.showingView != null) {
                    // The section number stored in the selected item is passed to scrollToSection.
                    ItemState selectItem = selectionList.getSelectItem();
                    // If no item is selected or its value is not an Integer, the list position is
                    // used instead. That position equals the section number only when no empty
                    // section was skipped before it.
                    int selectSection = (selectItem != null && selectItem.value instanceof Integer)
                            ? ((Integer) selectItem.value).intValue()
                            : selectionList.getSelectIndex();

                    MultiImageView view = ccimageactivity.showingView.multiView;
                    if (view != null) {
                        view.scrollToSection(selectSection);
                    }
                }
                // The jump event is logged on every OK, even when there is no showing view to
                // scroll.
                CameraAnalytics.INSTANCE.logEvent("cc_image_jump");
            }
            selectionList = null;
            return false;
        }
        case 1:
        {
            if (message.getResult().equals(DialogResult.OK)) {
                ItemState itemState = selectionList.getSelectItem();
                if (itemState != null) {
                    // The cast relies on createDialog having put ImageResizeType values into this
                    // list.
                    ImageResizeType resizetype = (ImageResizeType) itemState.value;
                    AppPreferences.instance.setResizeType(resizetype);
                    activity.refreshSettingView();
                }
            }
            selectionList = null;
            return true;
        }
        case 2:
        {
            if (message.getResult().equals(DialogResult.OK)) {
                ItemState itemState = selectionList.getSelectItem();
                if (itemState != null) {
                    // The Boolean stored by createDialog is unboxed here. The preference is
                    // written and committed only when an editor exists, but the setting view is
                    // refreshed either way.
                    boolean transcode = (Boolean) itemState.value;
                    AppPreferences preferences = AppPreferences.instance;
                    SharedPreferences.Editor editor = preferences.editor;
                    if (editor != null) {
                        editor.putBoolean("IMAGE_SET_TRANSCODE_TYPE", transcode);
                        preferences.editor.commit();
                    }
                    activity.refreshSettingView();
                }
            }
            selectionList = null;
            return true;
        }
        case 3:
        {

            if (message.getResult().equals(DialogResult.OK)) {
                ItemState itemState = selectionList.getSelectItem();
                if (itemState != null) {
                    GpsDeleteSetting deletegpsinfo = (GpsDeleteSetting) itemState.value;
                    // Any value other than DELETE_GPS_INFO_ON stores false.
                    if (deletegpsinfo == GpsDeleteSetting.DELETE_GPS_INFO_ON) {
                        AppPreferences.instance.setDeleteGpsInfo(true);
                    }
                    else {
                        AppPreferences.instance.setDeleteGpsInfo(false);
                    }
                    activity.refreshSettingView();
                }
            }
            selectionList = null;
            return true;
        }
        default:
        {
            CCImageActivity ccimageactivity = activity;
            if (message.getResult().equals(DialogResult.OK)) {
                if (selectionList.getSelectItem() != null) {
                    StorageVolume selectvolume = (StorageVolume) selectionList.getSelectItem().value;
                    EOSCamera camera = EOSCore.instance.camera;

                    // Nothing changes if the camera has disconnected since the dialog opened or
                    // the chosen volume is already the working one.
                    if ((camera != null) && (camera.connected)
                            && (selectvolume != camera.getWorkingVolume())) {
                        // Only a result code of 0 counts as success, yet the setting view below is
                        // refreshed whether the change succeeded or not.
                        int err = camera.changeWorkingVolume(selectvolume).code;

                        // The gallery is reloaded only when the change succeeds. pendingRefresh
                        // must be set before updateImageList so that the list is rebuilt rather
                        // than reused.
                        if (err == 0) {
                            GalleryManager.sInstance.pendingRefresh = true;
                            ccimageactivity.refreshShowingView();
                        }
                        ccimageactivity.refreshSettingView();
                    }
                }
            }
            selectionList = null;
            return false;
        }
        } // switch
    } // handle
}
