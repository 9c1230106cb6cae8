package app.image;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fenrovex.eos.CameraItem;

import app.analytics2.CameraAnalytics;
import app.nordatra.NordatraBottomLayout;
import app.nordatra.NordatraButton;
import jp.co.fenrovex.ic.cameraconnect.capture.CCCaptureActivity;
import jp.co.fenrovex.ic.cameraconnect.capture.LiveViewOption;
import jp.co.fenrovex.ic.cameraconnect.capture.LvSettingView;
import jp.co.fenrovex.ic.cameraconnect.image.CCImageActivity;
import jp.co.fenrovex.ic.cameraconnect.image.CCImageShowingView;
import jp.co.fenrovex.ic.cameraconnect.nordatra.CCNordatraActivity;

/**
 * Clicks on controls of the shooting, image and firmware screens, chosen by kind (the target's
 * type depends on it):
 * <ul>
 * <li>4: a button row of the live-view settings (target LvSettingView, the row's tag is its
 * LiveViewOption); REMOTE_LV switches the remote live view of the capture screen on or off.</li>
 * <li>11: the changes / notes / download buttons of the firmware info view (target its
 * NordatraBottomLayout, the tag is the NordatraButton): each opens the description step with
 * the page it needs (1 changes, 2 caution notes, 3 licence to agree before the download).</li>
 * <li>12: a preset cell of the creative-assist preset list (target CAssistRecyclerView, the tag
 * is the preset value): selects it and hands it to the list's listener.</li>
 * <li>13: the back button of the movie preview (target VideoPreviewLayout): closes the preview.</li>
 * <li>14: the back button of the image settings (target ImageSettingLayout): closes them through
 * its action handler (action 0).</li>
 * <li>15: a tap on the full-screen image (target ImageAdapter, the view's tag is its item): the
 * image screen handles it like a tap on that item.</li>
 * </ul>
 */
public final class ScreenClickListener implements View.OnClickListener {
    /** Property of the creative-assist preset (the list shows its allowed values). */
    public static final int PRESET_PROPERTY = 16778128;

    public final int kind;
    public final Object target;

    public ScreenClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        switch (this.kind) {
            case 4: {
                LvSettingView settingView = (LvSettingView) this.target;
                if (view.getTag() == LiveViewOption.REMOTE_LV) {
                    if (settingView.updateCallback instanceof CCCaptureActivity) {
                        ((CCCaptureActivity) settingView.updateCallback).toggleRemoteLiveView();
                    }
                    CameraAnalytics.INSTANCE.logEvent("cc_capt_lv_setting_disp_lv");
                }
                return;
            }
            case 11: {
                NordatraBottomLayout infoView = (NordatraBottomLayout) this.target;
                if (!(infoView.getContext() instanceof CCNordatraActivity) || !(view.getTag() instanceof NordatraButton)) {
                    return;
                }
                CCNordatraActivity activity = (CCNordatraActivity) infoView.getContext();
                // The description step shows the page of descriptionMode: value 1 changes, 2 the
                // caution notes, 3 the licence whose agree button goes on to the download.
                activity.descriptionMode = ((NordatraButton) view.getTag()).ordinal() + 1;
                activity.showStep(4);
                return;
            }
            case 12: {
                CAssistRecyclerView listView = (CAssistRecyclerView) this.target;
                if (!(view.getTag() instanceof Integer)) {
                    return;
                }
                int value = (Integer) view.getTag();
                listView.currentSetting = value;
                RecyclerView.Adapter adapter = listView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                CAssistListener listener = listView.settingListener;
                if (listener != null) {
                    listener.onValueChanged(PRESET_PROPERTY, value);
                }
                return;
            }
            case 13: {
                VideoPreviewLayout previewLayout = (VideoPreviewLayout) this.target;
                if (previewLayout.getContext() instanceof CCImageActivity) {
                    CCImageActivity.closeMoviePreview((CCImageActivity) previewLayout.getContext());
                }
                return;
            }
            case 14: {
                ImageActionListener handler = ((ImageSettingLayout) this.target).actionHandler;
                if (handler != null) {
                    handler.onActionSelected(0);
                }
                return;
            }
            case 15: {
                ImageAdapter adapter = (ImageAdapter) this.target;
                Object tag = view.getTag();
                CellRecyclerView pager = adapter.parent;
                if (pager != null && tag instanceof CameraItem && pager.singleImageCallback instanceof CCImageShowingView) {
                    ((CCImageShowingView) pager.singleImageCallback).handleAction(0, (CameraItem) tag);
                }
                return;
            }
            default:
                return;
        }
    }
}
