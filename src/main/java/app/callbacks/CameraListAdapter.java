/*
 * Backs several list views with one BaseAdapter: adapterType picks which owner object's list is
 * counted, fetched and bound, and source is that owner. getCount reports the size of the owner's
 * list. getItem fetches one entry and turns an out-of-range index into null. getView reuses or
 * inflates a row layout and fills it, either from getItem or straight from the owner's list.
 * Nothing is cached here; each call rereads the owner's fields, so rows follow whatever the owner
 * currently holds. For the camera selection list, getView asks isEnabled per row, so greyed-out
 * rows and non-clickable rows stay in step.
 */
package app.callbacks;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrovex.eos.BleConnection2;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.FirmwareVersion;
import com.fenrovex.eos.NetworkAuthMode;
import com.fenrovex.eos.WifiScanResult;
import com.fenrovex.eos.WifiSecurityPair;

import java.util.ArrayList;
import java.util.Map;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.app.CCApp;
import jp.co.fenrovex.ic.cameraconnect.camWifi.CCCameraWifiSettingActivity;
import jp.co.fenrovex.ic.cameraconnect.common.CaptureDisplayMapper;
import jp.co.fenrovex.ic.cameraconnect.inAppNotice.CCInAppNoticeActivity;

import app.connect.CameraConnectController;
import app.connect.CameraConnectManager;
import app.connect.CameraInfo;
import app.connect.WifiConnectController;
import app.externallink.ExternalAppInfo;
import app.externallink.ExternalAppSelectView;
import app.fcm.InAppNotice;
import app.nordatra.CameraSelectLayout;
import audio.AudioLevelMapper;
import app.util.StringUtil;

/**
 * The types map to owners as follows: 0 is the camera Wi-Fi settings activity's scan results, 1
 * the manual-input security suggestions, 2 movie quality options, 3 action choices, 4
 * BleConnection2 devices, 5 detected Wi-Fi cameras, 6 external apps and 7 camera selection. Any
 * other value means in-app notices.
 */
public final class CameraListAdapter extends BaseAdapter {
    // Selects which owner's list this adapter shows
    public final int adapterType;
    /**
     * The owner whose fields supply the rows. Its runtime class must match adapterType, because
     * every branch casts it without a check, and a mismatch throws ClassCastException at the first
     * call.
     */
    public final Object source;

    /**
     * Nothing is validated here; adapterType and source are first checked when a method casts
     * source.
     */
    public CameraListAdapter(int adapterType, Object source) {
        this.adapterType = adapterType;
        this.source = source;
    }

    /**
     * Only type 7 overrides the default. While EOSCore.instance.camera is connected, a row is
     * enabled only if its CameraInfo macAddress equals the connected camera's address after
     * masking. For example, with the masked address X, a row holding X is enabled and a row
     * holding any other address is not. A null item or a null masked address disables the row.
     * With no camera, or one that is not connected, every row is enabled.
     */
    public final boolean isEnabled(int position) {
        switch (adapterType) {
            case 7:
                EOSCamera eOSCamera = EOSCore.instance.camera;
                if (eOSCamera != null && eOSCamera.connected) {
                    Object item = getItem(position);
                    if (item != null) {
                        String macAddress = CameraConnectManager.maskMacAddress(eOSCamera.macAddress);
                        // The camera's address is masked before comparing, so the stored
                        // CameraInfo.macAddress must be in masked form to match. getItem applies
                        // the reversed index, so position here is the display position.
                        if (macAddress != null && macAddress.equals(((CameraInfo) item).macAddress)) {
                            return true;
                        }
                    }
                    return false;
                }
                return true;
            default:
                return super.isEnabled(position);
        }

    }

    /**
     * Each branch returns the owner's list size, or 0 when that list is null.
     */
    public final int getCount() {
        switch (adapterType) {
            case 0:
                CCCameraWifiSettingActivity cCCameraWifiSettingActivity = (CCCameraWifiSettingActivity) this.source;
                // While a scan runs the count is 0 even if older results are still held, so the
                // list shows empty until the scan flag clears.
                if (cCCameraWifiSettingActivity.scanInProgress || cCCameraWifiSettingActivity.pendingResults == null) {
                    return 0;
                }
                return cCCameraWifiSettingActivity.pendingResults.size();
            case 1:
                ArrayList manualList = ((WifiManualInputView) this.source).availableNetworks;
                if (manualList != null) {
                    return manualList.size();
                }
                return 0;
            case 2:
                // Types 2, 3 and 6 read their lists with no null check, so the owner must have the
                // list set before the adapter is attached.
                return ((jp.co.fenrovex.ic.cameraconnect.capture.MovieQualityView) this.source).currentItems.size();
            case 3:
                return ((jp.co.fenrovex.ic.cameraconnect.common.ActionSelectView) this.source).items.size();
            case 4:
                ArrayList bleList = ((CameraConnectController) this.source).deviceList;
                if (bleList != null) {
                    return bleList.size();
                }
                return 0;
            case 5:
                ArrayList wifiCameraList = ((WifiConnectController) this.source).cameras;
                if (wifiCameraList != null) {
                    return wifiCameraList.size();
                }
                return 0;

            case 6:
                return ((ExternalAppSelectView) this.source).apps.size();
            case 7:
                ArrayList cameraList = ((CameraSelectLayout) this.source).items;
                if (cameraList != null) {
                    return cameraList.size();
                }
                return 0;
            // Any type outside 0 to 7 is treated as the in-app notice activity.
            default:
                ArrayList noticeList = ((CCInAppNoticeActivity) this.source).noticeList;
                if (noticeList != null) {
                    return noticeList.size();
                }
                return 0;
        }
    }

    /**
     * Returns the entry at position, or null when the list is null, empty or too short; the
     * IndexOutOfBoundsException from ArrayList.get is caught for that. Types 2, 3 and 6 return
     * null for every position, so their getView branches read the owner's list directly instead.
     */
    public final Object getItem(int position) {
        switch (this.adapterType) {
            case 0:
                CCCameraWifiSettingActivity activity = (CCCameraWifiSettingActivity) this.source;
                ArrayList arrayList = activity.pendingResults;
                // The emptiness check is checked before get, so an empty list returns null without
                // entering the try block.
                if (arrayList != null && !arrayList.isEmpty()) {
                    try {
                        return activity.pendingResults.get(position);
                    } catch (IndexOutOfBoundsException ignored) {
                    }
                }
                return null;
            case 1:
                ArrayList manualList = ((WifiManualInputView) this.source).availableNetworks;
                Object item = null;
                if (manualList != null) {
                    try {
                        item = manualList.get(position);
                    } catch (IndexOutOfBoundsException ignored) {
                    }
                }
                return item;
            case 2:
                return null;
            case 3:
                return null;
            case 4:
                ArrayList bleList = ((CameraConnectController) this.source).deviceList;
                if (bleList != null) {
                    try {
                        return bleList.get(position);
                    } catch (IndexOutOfBoundsException ignored) {
                    }
                }
                return null;
            case 5:
                ArrayList wifiCameraList = ((WifiConnectController) this.source).cameras;
                Object cameraEntry = null;
                if (wifiCameraList != null) {
                    try {
                        cameraEntry = wifiCameraList.get(position);
                    } catch (IndexOutOfBoundsException ignored) {
                    }
                }
                return cameraEntry;
            case 6:
                return null;
            case 7:
                CameraSelectLayout cameraSelectLayout = (CameraSelectLayout) this.source;
                ArrayList cameraList = cameraSelectLayout.items;
                if (cameraList != null && !cameraList.isEmpty()) {
                    try {
                        // Items are shown in reverse order of the list
                        ArrayList currentList = cameraSelectLayout.items;
                        // With 3 items, position 0 maps to index 2 and position 2 to index 0.
                        // Position 3 gives index -1, which get rejects and the catch below turns
                        // into null.
                        return currentList.get(currentList.size() - position - 1);
                    } catch (IndexOutOfBoundsException ignored) {
                    }
                }
                return null;
            default:
                CCInAppNoticeActivity cCInAppNoticeActivity = (CCInAppNoticeActivity) this.source;
                ArrayList noticeList = cCInAppNoticeActivity.noticeList;
                if (noticeList != null && !noticeList.isEmpty()) {
                    try {
                        return cCInAppNoticeActivity.noticeList.get(position);
                    } catch (IndexOutOfBoundsException ignored) {
                    }
                }
                return null;
        }
    }

    /**
     * Every branch returns 0, so no row carries a distinct id.
     */
    public final long getItemId(int position) {
        switch (this.adapterType) {
            case 0:
                return 0;
            case 1:
                return 0;
            case 2:
                return 0;
            case 3:
                return 0;
            case 4:
                return 0;
            case 5:
                return 0;
            case 6:
                return 0;
            case 7:
                return 0;
            default:
                return 0;
        }
    }

    /**
     * Most branches reuse the passed view when it is non-null and otherwise inflate their layout
     * into viewGroup without attaching it. Types 0, 1, 4, 5, 7 and the default use the owner's
     * inflater and return null when it is null. label collects optional text, and a null label
     * clears a recycled row's text.
     */
    public final View getView(int position, View view, ViewGroup viewGroup) {
        String label = null;
        switch (this.adapterType) {
            case 0:
                CCCameraWifiSettingActivity activity = (CCCameraWifiSettingActivity) this.source;
                if (view == null) {
                    LayoutInflater layoutInflater = activity.layoutInflater;
                    if (layoutInflater == null) {
                        return null;
                    }
                    view = layoutInflater.inflate(R.layout.camera_wifi_select_wifi_list_item, viewGroup, false);
                }
                Object item = getItem(position);
                // A row is filled only when the item is a WifiScanResult; otherwise the view is
                // returned unchanged.
                if (item instanceof WifiScanResult) {
                    WifiScanResult wifiScanResult = (WifiScanResult) getItem(position);
                    ((TextView) view.findViewById(R.id.camera_wifi_item_text)).setText(wifiScanResult.ssid);
                    // The lock mark is VISIBLE for any authType other than open and otherwise
                    // INVISIBLE, which keeps its space. The registered mark follows validSaveRom
                    // in the same way.
                    view.findViewById(R.id.camera_wifi_item_mark_with_password_image).setVisibility(wifiScanResult.authType != NetworkAuthMode.NETWORK_AUTHENTICATION_OPEN ? 0 : 4);
                    view.findViewById(R.id.camera_wifi_item_registered_image).setVisibility(wifiScanResult.validSaveRom ? 0 : 4);
                }
                return view;
            case 1:
                WifiManualInputView wifiManualInputView = (WifiManualInputView) this.source;
                if (view == null) {
                    LayoutInflater manualInputInflater = wifiManualInputView.layoutInflater;
                    if (manualInputInflater == null) {
                        return null;
                    }
                    view = manualInputInflater.inflate(R.layout.camera_wifi_select_wifi_list_item, viewGroup, false);
                }
                // The background and text colours are set on every bind so the suggestion rows
                // match the SSID field. That field's colour state list is copied as a whole, so
                // enabled and disabled colours carry over too.
                view.setBackgroundColor(wifiManualInputView.getContext().getColor(R.color.camwifi_setting_network_textfield_background));
                TextView textView = (TextView) view.findViewById(R.id.camera_wifi_item_text);
                textView.setTextColor(wifiManualInputView.ssidInput.getTextColors());
                // A missing suggestion leaves label null, which clears the text of a recycled row.
                WifiSecurityPair wifiSecurityPair = (WifiSecurityPair) getItem(position);
                if (wifiSecurityPair != null) {
                    label = wifiManualInputView.getSecurityLabel(wifiSecurityPair.authType, wifiSecurityPair.encryptionType);
                }
                textView.setText(label);
                return view;
            case 2:
                jp.co.fenrovex.ic.cameraconnect.capture.MovieQualityView qualitySelectView = (jp.co.fenrovex.ic.cameraconnect.capture.MovieQualityView) this.source;
                // Types 2, 3 and 6 build their inflater from the owner's context rather than a
                // stored field.
                LayoutInflater qualityInflater = LayoutInflater.from(qualitySelectView.getContext());
                if (view == null) {
                    view = qualityInflater.inflate(R.layout.capture_movie_quality_list_item, viewGroup, false);
                }
                // The list is read directly, so position must lie within qualityList.
                FirmwareVersion firmwareVersion = (FirmwareVersion) qualitySelectView.currentItems.get(position);
                ImageView imageView = (ImageView) view.findViewById(R.id.movie_size_img);
                ImageView frameRateImage = (ImageView) view.findViewById(R.id.movie_framerate_img);
                ImageView structureImage = (ImageView) view.findViewById(R.id.movie_structure_img);
                RadioButton radioButton = (RadioButton) view.findViewById(R.id.radio_btn);
                // The size icon depends on four inputs: size and format from the row, one flag
                // from CameraSettings and one from the view itself.
                boolean cameraAltIcon = jp.co.fenrovex.ic.cameraconnect.capture.CameraSettings.getInstance().isSourceSupported();
                CaptureDisplayMapper captureDisplayMapper = CaptureDisplayMapper.INSTANCE;
                boolean viewAltIcon = qualitySelectView.alternateSizeIcon;
                int movieFormat = firmwareVersion.format;
                int movieSize = firmwareVersion.size;
                imageView.setImageResource(captureDisplayMapper.getMovieQualityResId(movieSize, movieFormat, cameraAltIcon, viewAltIcon));
                frameRateImage.setImageResource(captureDisplayMapper.movieFrameMap.get(firmwareVersion.frameRate));
                structureImage.setImageResource(captureDisplayMapper.getStructureResIdFromSetting(firmwareVersion));
                // Rows whose parameters match selectedParam under sameParam are checked. Every
                // other row is unchecked explicitly, because a recycled view may still be checked
                // from earlier.
                if (jp.co.fenrovex.ic.cameraconnect.capture.MovieQualityView.sameParam(firmwareVersion, qualitySelectView.selectedParam)) {
                    radioButton.setChecked(true);
                } else {
                    radioButton.setChecked(false);
                }
                // The row view carries the FirmwareVersion it shows as its tag.
                view.setTag(firmwareVersion);
                return view;
            case 3:
                jp.co.fenrovex.ic.cameraconnect.common.ActionSelectView actionSelectView = (jp.co.fenrovex.ic.cameraconnect.common.ActionSelectView) this.source;
                // A state of 2 shows a check box, 3 a radio button, and any other value neither.
                // Only the visible control's checked state is updated.
                int selectMode = actionSelectView.state;
                LayoutInflater actionInflater = LayoutInflater.from(actionSelectView.getContext());
                if (view == null) {
                    view = actionInflater.inflate(R.layout.common_action_select_item, viewGroup, false);
                }
                jp.co.fenrovex.ic.cameraconnect.common.ItemState actionItem = (jp.co.fenrovex.ic.cameraconnect.common.ItemState) actionSelectView.items.get(position);
                String title = actionItem.name;
                // Selection compares identity with selectItem, not equals, so only that same
                // instance counts as selected.
                boolean selected = actionItem == actionSelectView.selectItem;
                TextView actionText = (TextView) view.findViewById(R.id.image_action_select_item_text);
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.image_action_select_item_check);
                RadioButton actionRadio = (RadioButton) view.findViewById(R.id.image_action_select_item_radio);
                if (selectMode == 3) {
                    actionRadio.setChecked(selected);
                } else if (selectMode == 2) {
                    checkBox.setChecked(selected);
                }
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) actionText.getLayoutParams();
                if (selectMode == 2) {
                    // Rule 16 is RelativeLayout.START_OF. It places the text before the visible
                    // control so the two do not overlap.
                    layoutParams.addRule(16, checkBox.getId());
                    actionText.setLayoutParams(layoutParams);
                    // A visibility of 0 is VISIBLE and 8 is GONE, so the hidden control takes no
                    // space.
                    checkBox.setVisibility(0);
                    actionRadio.setVisibility(8);
                } else if (selectMode == 3) {
                    layoutParams.addRule(16, actionRadio.getId());
                    actionText.setLayoutParams(layoutParams);
                    checkBox.setVisibility(8);
                    actionRadio.setVisibility(0);
                } else {
                    checkBox.setVisibility(8);
                    actionRadio.setVisibility(8);
                }
                actionText.setText(title);
                return view;
            case 4:
                if (view == null) {
                    LayoutInflater bleInflater = ((CameraConnectController) this.source).inflater;
                    if (bleInflater == null) {
                        return null;
                    }
                    view = bleInflater.inflate(R.layout.connection_ble_camera_list_item, viewGroup, false);
                }
                // A null device, for example from a position past the end, leaves label null and
                // clears the name.
                BleConnection2 bleCamera = (BleConnection2) getItem(position);
                if (bleCamera != null) {
                    label = bleCamera.deviceName;
                }
                ((TextView) view.findViewById(R.id.connect_ble_item_camera_text)).setText(label);
                ((ImageView) view.findViewById(R.id.connect_ble_item_gps_image)).setVisibility(4);
                return view;
            case 5:
                WifiConnectController wifiConnectController = (WifiConnectController) this.source;
                if (view == null) {
                    LayoutInflater wifiInflater = wifiConnectController.inflater;
                    if (wifiInflater == null) {
                        return null;
                    }
                    view = wifiInflater.inflate(R.layout.connection_camera_list_item, viewGroup, false);
                }
                Object cameraEntry = getItem(position);
                String cameraName = null;
                String nickname = null;
                String macAddress = null;
                // All three texts stay null, and so clear a recycled row, when there is no entry
                // or the controller has no activity to read strings from.
                if (cameraEntry != null && wifiConnectController.activity != null) {
                    // Entries are maps keyed by the EOS_DETECT_CAMERA_* strings, and each field is
                    // shown only when its key is present.
                    Map map = (Map) cameraEntry;
                    if (map.containsKey("EOS_DETECT_CAMERA_NAME")) {
                        cameraName = (String) map.get("EOS_DETECT_CAMERA_NAME");
                    }
                    // The nickname text is the localized label, one space, then the value: label L
                    // and value V give "L V". The MAC address text joins its label and value with
                    // no separator.
                    nickname = map.containsKey("EOS_DETECT_CAMERA_NICK_NAME") ? String.format("%s %s", wifiConnectController.activity.getResources().getString(R.string.str_connect_nickname), map.get("EOS_DETECT_CAMERA_NICK_NAME")) : null;
                    if (map.containsKey("EOS_DETECT_CAMERA_MAC_ADDRESS")) {
                        macAddress = String.format("%s%s", wifiConnectController.activity.getResources().getString(R.string.str_connect_mac_address), map.get("EOS_DETECT_CAMERA_MAC_ADDRESS"));
                    }
                }
                ((TextView) view.findViewById(R.id.connect_item_camera_text)).setText(cameraName);
                ((TextView) view.findViewById(R.id.connect_item_nickname_text)).setText(nickname);
                ((TextView) view.findViewById(R.id.connect_item_mac_address_text)).setText(macAddress);
                return view;
            case 6:
                ExternalAppSelectView externalAppSelectView = (ExternalAppSelectView) this.source;
                if (view == null) {
                    view = LayoutInflater.from(externalAppSelectView.getContext()).inflate(R.layout.external_app_select_item, viewGroup, false);
                }
                // The apps list is read directly, so position must lie within it. A nameResId of 0
                // falls back to a fixed literal label. A null application context leaves label
                // null.
                int nameResId = ((ExternalAppInfo) externalAppSelectView.apps.get(position)).nameResId;
                if (nameResId == 0) {
                    label = "Test App 1";
                } else {
                    Context applicationContext = CCApp.getInstance().getApplicationContext();
                    if (applicationContext != null) {
                        label = applicationContext.getString(nameResId);
                    }
                }
                ((TextView) view.findViewById(R.id.external_app_name)).setText(label);
                ImageView checkImage = (ImageView) view.findViewById(R.id.external_item_check_image);
                // Only the row at selectedPosition shows the check image. Other rows use
                // INVISIBLE, so the names line up.
                if (externalAppSelectView.selectedPosition == position) {
                    checkImage.setVisibility(0);
                } else {
                    checkImage.setVisibility(4);
                }
                return view;
            case 7:
                CameraSelectLayout cameraSelectLayout = (CameraSelectLayout) this.source;
                if (view == null) {
                    LayoutInflater cameraInflater = cameraSelectLayout.inflater;
                    if (cameraInflater == null) {
                        return null;
                    }
                    view = cameraInflater.inflate(R.layout.connection_camera_list_item, viewGroup, false);
                }
                // This layout is shared with type 5, but only here is the custom divider made
                // visible and the light background set.
                view.findViewById(R.id.connect_item_custom_divider).setVisibility(0);
                Object cameraItem = getItem(position);
                Context context = cameraSelectLayout.getContext();
                // The colour is resolved against the context's theme, since getColor with a theme
                // argument is used.
                view.setBackgroundColor(cameraSelectLayout.getResources().getColor(R.color.common_background_light, context.getTheme()));
                String modelName = null;
                String nicknameLabel = null;
                String versionLabel = null;
                // A null item, meaning a bad position or an empty list, leaves all three texts
                // null.
                if (cameraItem != null) {
                    CameraInfo cameraInfo = (CameraInfo) cameraItem;
                    modelName = cameraInfo.modelName;
                    // The nickname line is the localized label, two spaces, then nickName. The
                    // version line is the literal "Ver. " prefix followed by firmwareVersion.
                    nicknameLabel = StringUtil.concat(context.getResources().getString(R.string.str_connect_nickname), "  ", cameraInfo.nickName);
                    versionLabel = AudioLevelMapper.concat("Ver. ", cameraInfo.firmwareVersion);
                }
                // Disabled rows take the disabled colour from the selector and lose the next mark,
                // matching isEnabled(position).
                boolean isEnabled = isEnabled(position);
                TextView cameraText = (TextView) view.findViewById(R.id.connect_item_camera_text);
                cameraText.setText(modelName);
                // Colours come from a selector list, so setEnabled(false) below switches each text
                // to its disabled colour.
                cameraText.setTextColor(cameraSelectLayout.getResources().getColorStateList(R.color.selector_list_text_disable_color_light, context.getTheme()));
                cameraText.setEnabled(isEnabled);
                TextView nicknameText = (TextView) view.findViewById(R.id.connect_item_nickname_text);
                nicknameText.setText(nicknameLabel);
                nicknameText.setTextColor(cameraSelectLayout.getResources().getColorStateList(R.color.selector_list_text_disable_color_light, context.getTheme()));
                nicknameText.setEnabled(isEnabled);
                TextView versionText = (TextView) view.findViewById(R.id.connect_item_mac_address_text);
                versionText.setText(versionLabel);
                versionText.setTextColor(cameraSelectLayout.getResources().getColorStateList(R.color.selector_list_text_disable_color_light, context.getTheme()));
                versionText.setEnabled(isEnabled);
                // The next mark is shown only on enabled rows. INVISIBLE keeps the row's layout
                // width the same.
                view.findViewById(R.id.connect_item_next_mark).setVisibility(isEnabled ? 0 : 4);
                return view;
            // Rows are filled only when the item is an InAppNotice; otherwise the view is returned
            // unchanged.
            default:
                CCInAppNoticeActivity cCInAppNoticeActivity = (CCInAppNoticeActivity) this.source;
                if (view == null) {
                    LayoutInflater noticeInflater = cCInAppNoticeActivity.layoutInflater;
                    if (noticeInflater == null) {
                        return null;
                    }
                    view = noticeInflater.inflate(R.layout.in_app_notice_list_item, viewGroup, false);
                }
                Object noticeItem = getItem(position);
                if (noticeItem instanceof InAppNotice) {
                    InAppNotice inAppNotice = (InAppNotice) noticeItem;
                    String noticeType = inAppNotice.category;
                    TextView typeText = (TextView) view.findViewById(R.id.in_app_notice_list_item_type_text);
                    typeText.setText(cCInAppNoticeActivity.categoryLabel(noticeType));
                    // mutate() gives this row's badge its own drawable state. Without it,
                    // recolouring one category badge would also recolour other rows sharing the
                    // same background resource.
                    GradientDrawable gradientDrawable = (GradientDrawable) typeText.getBackground().mutate();
                    gradientDrawable.setColor(cCInAppNoticeActivity.categoryColor(noticeType));
                    typeText.setBackground(gradientDrawable);
                    ((TextView) view.findViewById(R.id.in_app_notice_list_item_title)).setText(inAppNotice.title);
                    // Unopened notices show the mark, and opened ones hide it with GONE.
                    view.findViewById(R.id.in_app_notice_list_item_no_opened_mark).setVisibility(inAppNotice.opened ? 8 : 0);
                    ImageView detailIcon = (ImageView) view.findViewById(R.id.in_app_notice_list_item_show_detail_icon);
                    ImageView linkIcon = (ImageView) view.findViewById(R.id.in_app_notice_list_item_outer_link_icon);
                    // A non-null url swaps the detail icon for the external-link icon, so exactly
                    // one of the two is visible.
                    if (inAppNotice.url != null) {
                        detailIcon.setVisibility(8);
                        linkIcon.setVisibility(0);
                    } else {
                        detailIcon.setVisibility(0);
                        linkIcon.setVisibility(8);
                    }
                    ((TextView) view.findViewById(R.id.in_app_notice_list_item_message)).setText(inAppNotice.message);
                    ((TextView) view.findViewById(R.id.in_app_notice_list_item_date_text)).setText(CCInAppNoticeActivity.formatDate(inAppNotice.date));
                }
                return view;
        }
    }
}
