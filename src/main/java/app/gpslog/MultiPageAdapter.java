/*
 * One adapter serves three different lists, chosen by a view type fixed at construction. Type 0
 * shows four walkthrough pages. Type 1 shows pager indicator dots. Any other value shows one card
 * per camera in the connection history. The host object is cast to the matching screen class in
 * each method, so it must fit the view type. The page count, the holder kind from
 * onCreateViewHolder and the binding in onBindViewHolder all switch on the same field. For camera
 * cards, binding reads the shared connection history and the live BLE, Wi-Fi, USB, GPS and
 * firmware state each time, so a rebind reflects the current connection state.
 */
package app.gpslog;

import android.content.Context;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrovex.eos.BleConnection2;
import com.fenrovex.eos.BleGpsState;
import com.fenrovex.eos.EOSCamera;

import java.util.ArrayList;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.CameraHelper;
import jp.co.fenrovex.ic.cameraconnect.common.CCViewPagerIndicator;
import jp.co.fenrovex.ic.cameraconnect.common.IndicatorViewHolder;
import jp.co.fenrovex.ic.cameraconnect.top.CCTopBottomLayout;
import jp.co.fenrovex.ic.cameraconnect.top.CCTopWifiListener;
import jp.co.fenrovex.ic.cameraconnect.top.TopNavigator;
import jp.co.fenrovex.ic.cameraconnect.walkThrough.CCWalkThroughActivity;

import app.renneria.RenneRiaManager;
import app.connect.CameraConnectManager;
import app.connect.CameraInfo;
import app.connect.ConnectHistory;
import app.nordatra.FirmwareManager;
import app.gpslog2.GpsLogManager;
import app.gpslog2.TrackingState;
import app.libversion.MultiHelper;

import app.widget.ListAdapter;
import app.widget.CellViewHolder;

public final class MultiPageAdapter extends ListAdapter {
    /**
     * Type 0 is the walkthrough, type 1 the pager indicator, and every other value the camera
     * history list; the same value picks the count, the holder and the binding.
     */
    public final int viewType;

    // Walkthrough activity, pager indicator or top screen host, depending on viewType.
    public final KeyEvent.Callback host;

    public MultiPageAdapter(KeyEvent.Callback host, int viewType) {
        this.viewType = viewType;
        this.host = host;
    }

    /**
     * An empty history still reports one item, so the camera list always shows a placeholder card;
     * for example 0 entries give a count of 1, and 3 entries give 3.
     */
    @Override
    public final int getItemCount() {
        int size;
        switch (viewType) {
            case 0: {
                return 4;
            }
            case 1: {
                return ((CCViewPagerIndicator) host).count;
            }
            default: {
                size = ConnectHistory.instance.getHistory().size();
                if (size == 0) {
                    size = 1;
                }
                return size;
            }
        }
    }

    /**
     * Each branch casts both the holder and the host to the kinds that onCreateViewHolder made for
     * the same view type, so the two methods must stay in step.
     */
    @Override
    public final void onBindViewHolder(CellViewHolder cellViewHolder, int position) {
        switch (viewType) {
            case 0: {
                int textResId;
                int imageResId;
                String text;
                int blockedTextResId;
                WalkThroughPageViewHolder holder = (WalkThroughPageViewHolder) cellViewHolder;
                CCWalkThroughActivity activity = (CCWalkThroughActivity) host;
                // Positions 0 to 3 each choose a title, a description and an image; any other
                // position returns and leaves the holder unchanged.
                if (position != 0) {
                    if (position != 1) {
                        if (position != 2) {
                            if (position != 3) {
                                return;
                            }
                            RenneRiaManager.getInstance();
                            blockedTextResId = R.string.str_help_walk_title_4;
                            // When registration is blocked the last page shows a single
                            // description. Otherwise it shows two strings joined with no
                            // separator.
                            if (RenneRiaManager.isRegistBlocked()) {
                                text = activity.getString(R.string.str_help_walk_description_experience);
                            } else {
                                text = activity.getString(R.string.str_help_walk_description_experience_with_renneria)
                                        + activity.getString(R.string.str_help_walk_description_experience_notification);
                            }
                            imageResId = R.drawable.walkthrough_image_04;
                            textResId = blockedTextResId;
                        } else {
                            text = activity.getString(R.string.str_help_walk_description_remote_capture);
                            imageResId = R.drawable.walkthrough_image_03;
                            blockedTextResId = R.string.str_help_walk_title_remote_capture;
                        }
                    } else {
                        text = activity.getString(R.string.str_help_walk_description_import_picture);
                        imageResId = R.drawable.walkthrough_image_02;
                        blockedTextResId = R.string.str_help_walk_title_import_picture;
                    }
                    // The last page has already set both resource ids and does not reach this
                    // line; pages 1 and 2 copy their title id here.
                    textResId = blockedTextResId;
                } else {
                    text = activity.getString(R.string.str_help_walk_description_connect_canon);
                    imageResId = R.drawable.walkthrough_image_01;
                    textResId = R.string.str_help_walk_title_1;
                }
                holder.titleView.setText(textResId);
                holder.textView.setText(text);
                holder.imageView.setImageResource(imageResId);
                return;
            }
            case 1: {
                IndicatorViewHolder indicatorHolder = (IndicatorViewHolder) cellViewHolder;
                ImageView imageView = indicatorHolder.indicatorImage;
                CCViewPagerIndicator pagerIndicator = (CCViewPagerIndicator) host;
                ArrayList pageIcons = pagerIndicator.pageIcons;
                // The icon list can be shorter than the page count. For example, with a count of 5
                // and 3 icons, positions 3 and 4 fall back to the plain page drawable.
                if (pageIcons.size() > position) {
                    imageView.setImageResource(((Integer) pageIcons.get(position)).intValue());
                } else {
                    imageView.setImageResource(R.drawable.top_pagecontrol_page);
                }
                // Only the dot at the indicator's current position is marked selected, so the
                // selector color shows which page is active.
                imageView.setSelected(pagerIndicator.currentPosition == position);
                return;
            }
            default: {
                TopNavigator navigator = (TopNavigator) cellViewHolder;
                ArrayList history = ConnectHistory.instance.getHistory();
                CameraInfo cameraInfo = null;
                // A position past the end of the history happens only for the single placeholder
                // item that getItemCount adds when the history is empty; cameraInfo stays null
                // there.
                if (position < history.size()) {
                    cameraInfo = (CameraInfo) history.get(position);
                }
                CCTopBottomLayout layout = navigator.host;
                if (cameraInfo != null) {
                    int productId = cameraInfo.modelId;
                    // The main image comes from the camera property looked up by model id; the
                    // shadow below is chosen separately from the raw model id.
                    int imageResId = CameraHelper.getCameraImageResId(CameraHelper.getCameraProperty(productId));
                    layout.firstImage.setImageResource(imageResId);
                    // Shadow image for the camera's model id.
                    int shadowDrawable = R.drawable.camera_shadow_001;
                    // Any model id not listed keeps the default shadow set above.
                    switch (productId) {
                        case 1073742360:
                        case -2147482591:
                        case -2147482541: {
                            shadowDrawable = R.drawable.camera_shadow_003;
                            break;
                        }
                        case 1074258372: {
                            shadowDrawable = R.drawable.camera_shadow_005;
                            break;
                        }
                        case -2147482584:
                        case -2147482840: {
                            shadowDrawable = R.drawable.camera_shadow_007;
                            break;
                        }
                        case 58261504:
                        case 54042624:
                        case 54001664: {
                            shadowDrawable = R.drawable.camera_shadow_002;
                            break;
                        }
                        case -2147482475:
                        case -2147482544: {
                            shadowDrawable = R.drawable.camera_shadow_004;
                            break;
                        }
                        case -2147482521: {
                            shadowDrawable = R.drawable.camera_shadow_006;
                            break;
                        }
                        case -2147482479: {
                            shadowDrawable = R.drawable.camera_shadow_008;
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    layout.secondImage.setImageResource(shadowDrawable);
                    String nickname = cameraInfo.nickName;
                    String displayName = nickname;
                    // A null or empty nickname falls back to the model name for the card title.
                    if (nickname == null || nickname.isEmpty()) {
                        displayName = cameraInfo.modelName;
                    }
                    layout.titleText.setText(displayName);
                    layout.fifthView.setVisibility(View.VISIBLE);
                    int firmVisibility = View.GONE;
                    FirmwareManager fm = FirmwareManager.INSTANCE;
                    String fwUrl = fm.getFirmwareUrl(cameraInfo);
                    // The firmware button appears only when a firmware URL exists and either no
                    // firmware version is stored or isVersionNewer reports the URL as newer than
                    // the stored version.
                    if (fwUrl != null && (cameraInfo.firmwareVersion == null || MultiHelper.isVersionNewer(fwUrl, cameraInfo.firmwareVersion))) {
                        firmVisibility = View.VISIBLE;
                    }
                    layout.secondButton.setVisibility(firmVisibility);
                    boolean isBleConnected = false;
                    // Only BLE-enabled cameras show the BLE icon. The icon is selected when a BLE
                    // connection is found for this model id and nickname.
                    if (cameraInfo.useBle) {
                        CameraConnectManager manager = CameraConnectManager.INSTANCE;
                        BleConnection2 bleConnection = manager.findBleCamera(3, productId, cameraInfo.nickName);
                        layout.firstView.setVisibility(View.VISIBLE);
                        isBleConnected = bleConnection != null;
                        layout.firstView.setSelected(isBleConnected);
                        // The GPS icon needs all three conditions: a live BLE connection, a GPS
                        // state of WANTED, and active GPS log tracking. Any one missing hides it.
                        if (bleConnection == null || bleConnection.getGpsState() != BleGpsState.BLE_GPS_STATE_WANTED ||
                                GpsLogManager.getInstance().trackingStatus != TrackingState.TRACKING) {
                            layout.secondView.setVisibility(View.GONE);
                        } else {
                            layout.secondView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        layout.firstView.setVisibility(View.GONE);
                        layout.secondView.setVisibility(View.GONE);
                    }
                    String address = cameraInfo.macAddress;
                    // A camera connected by MAC address counts as USB or Wi-Fi: any connection
                    // that is not USB is treated as Wi-Fi.
                    EOSCamera connectedCamera = CameraConnectManager.findConnectedCamera(address);
                    boolean usbConnected = false;
                    boolean isWifiConnected = false;
                    if (connectedCamera != null) {
                        usbConnected = connectedCamera.isUsbConnection();
                        isWifiConnected = !usbConnected;
                    }
                    // A Wi-Fi connection shows a disconnect button, a USB or BLE connection hides
                    // the button, and no connection at all shows a reconnect button.
                    if (isWifiConnected) {
                        layout.firstButton.setText(R.string.str_top_camera_button_wifi_disconnect);
                        layout.firstButton.setVisibility(View.VISIBLE);
                    } else if (isWifiConnected || usbConnected || isBleConnected) {
                        layout.firstButton.setVisibility(View.GONE);
                    } else {
                        layout.firstButton.setText(R.string.str_top_camera_button_reconnect);
                        layout.firstButton.setVisibility(View.VISIBLE);
                    }
                    // The Wi-Fi icon is shown when the camera uses BLE, manual Wi-Fi or NFC, and
                    // it is selected only while a Wi-Fi connection is live.
                    if (!cameraInfo.useBle && !cameraInfo.useManualWifi && !cameraInfo.useNfc) {
                        layout.thirdView.setVisibility(View.GONE);
                    } else {
                        layout.thirdView.setSelected(isWifiConnected);
                        layout.thirdView.setVisibility(View.VISIBLE);
                    }
                    if (usbConnected) {
                        layout.fourthView.setVisibility(View.VISIBLE);
                    } else {
                        layout.fourthView.setVisibility(View.GONE);
                    }
                } else {
                    // Every view that the camera branch sets is reset here, so a cell bound
                    // earlier to a camera keeps none of its icons, buttons or shadow.
                    layout.firstImage.setImageResource(R.drawable.top_status_no_regist_camera_image);
                    layout.secondImage.setImageDrawable(null);
                    layout.titleText.setText(R.string.str_top_camera_text_unregist);
                    layout.fifthView.setVisibility(View.GONE);
                    layout.firstView.setVisibility(View.GONE);
                    layout.secondView.setVisibility(View.GONE);
                    layout.thirdView.setVisibility(View.GONE);
                    layout.fourthView.setVisibility(View.GONE);
                    layout.firstButton.setVisibility(View.GONE);
                    layout.secondButton.setVisibility(View.GONE);
                }
                return;
            }
        }
    }

    @Override
    public final CellViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Switches on the adapter's field, not on the viewType parameter, so every holder this
        // adapter creates is of the one kind its own binding expects.
        switch (this.viewType) {
            case 0: {
                View inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.walkthrough_in_page_view, parent, false);
                // Full-size layout parameters make each walkthrough page fill the pager.
                inflatedView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return new WalkThroughPageViewHolder(inflatedView);
            }
            case 1: {
                View indicatorView = LayoutInflater.from(parent.getContext()).inflate(R.layout.common_view_pager_indicator_item, parent, false);
                ImageView indicatorImage = (ImageView) indicatorView.findViewById(R.id.view_pager_indicator_image_view);
                CCViewPagerIndicator pagerIndicator = (CCViewPagerIndicator) host;
                // forceLightColor picks the light selector, and the tint is resolved against the
                // indicator's context theme.
                boolean isLight = pagerIndicator.forceLightColor;
                int colorResId;
                if (isLight) {
                    colorResId = R.color.selector_common_page_control_indicator_light;
                } else {
                    colorResId = R.color.selector_common_page_control_indicator;
                }
                Resources resources = pagerIndicator.getResources();
                Context ctx = pagerIndicator.getContext();
                indicatorImage.setImageTintList(resources.getColorStateList(colorResId, ctx.getTheme()));
                return new IndicatorViewHolder(indicatorView);
            }
            default: {
                // The cell is built in code, and the row layout is inflated into it. Its child
                // views are then stored in the layout's fields, which onBindViewHolder reads, so
                // each lookup must match an id in that row layout.
                CCTopBottomLayout bottomLayout = new CCTopBottomLayout(parent.getContext(), null, 0, 0);
                LayoutInflater.from(parent.getContext()).inflate(R.layout.top_camera_image_cell, (ViewGroup) bottomLayout);
                Context ctx = parent.getContext();
                Resources resources = bottomLayout.getResources();
                int backgroundColor = resources.getColor(R.color.common_background, ctx.getTheme());
                bottomLayout.setBackgroundColor(backgroundColor);
                bottomLayout.setClickable(true);
                bottomLayout.titleText = (TextView) bottomLayout.findViewById(R.id.top_camera_text_view);
                bottomLayout.firstImage = (ImageView) bottomLayout.findViewById(R.id.top_camera_image_view);
                bottomLayout.secondImage = (ImageView) bottomLayout.findViewById(R.id.top_camera_shadow_image_view);
                bottomLayout.firstButton = (Button) bottomLayout.findViewById(R.id.top_camera_button);
                bottomLayout.firstView = bottomLayout.findViewById(R.id.top_camera_ble_image);
                bottomLayout.secondView = bottomLayout.findViewById(R.id.top_camera_gps_image);
                bottomLayout.thirdView = bottomLayout.findViewById(R.id.top_camera_wifi_image);
                bottomLayout.fourthView = bottomLayout.findViewById(R.id.top_camera_usb_image);
                bottomLayout.fifthView = bottomLayout.findViewById(R.id.top_camera_space_text_top_normal);
                bottomLayout.secondButton = (Button) bottomLayout.findViewById(R.id.top_camera_firm_up_notify_button);
                // The same listener class serves both buttons; 0 marks the reconnect/disconnect
                // button and 1 the firmware button.
                bottomLayout.firstButton.setOnClickListener(new CCTopWifiListener(bottomLayout, 0));
                bottomLayout.secondButton.setOnClickListener(new CCTopWifiListener(bottomLayout, 1));
                bottomLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // onBindViewHolder reaches this cell's views through the navigator's host field.
                return new TopNavigator(this, bottomLayout);
            }
        }
    }
}
