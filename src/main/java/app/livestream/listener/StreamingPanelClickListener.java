/*
 * Handles taps on the streaming page. Action 0 opens the stream URL in another app and logs the
 * chosen service. Action 1 copies the URL to the clipboard and shows a notice. Any other action
 * queues the stop-confirmation message. Each branch reads the view's selectCallback when the tap
 * happens, reaches the activity through an ActivityReference cast, and does nothing while
 * selectCallback is null.
 */
package app.livestream.listener;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.annotation.NonNull;

import app.analytics2.CameraAnalytics;
import app.core.message.Message2;
import app.core.message.MessageId;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessagePriority;
import app.image.TaskHolder;
import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.liveStream.CCLiveStreamActivity;
import status.ConnectionStatusProvider;

/**
 * ストリーミングパネルのクリック処理ID
 */
public final class StreamingPanelClickListener implements View.OnClickListener {

    /** 処理 */
    public final int action;

    @NonNull
    public final StreamingView view;

    /**
     * コンストラクタ
     * @param view 対象View
     * @param action    処理
     */
    public StreamingPanelClickListener(@NonNull final StreamingView view, final int action) {
        this.action = action;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            case 0:
                // URLを連携するアプリで表示
                final ActivityHolder activity = view.selectCallback;

                if (activity != null) {
                    // selectCallback is declared as a ActivityHolder but is always cast to
                    // ActivityReference. Any other implementation throws ClassCastException in
                    // each branch.
                    final ActivityReference activity1 = (ActivityReference) activity;
                    // An ACTION_VIEW intent with the parsed URL lets the system choose an app that
                    // handles it. The new-task flag is set on the intent.
                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                    final CCLiveStreamActivity activity2 = activity1.activity;
                    intent.setData(Uri.parse(activity2.streamUrlText));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity2.startActivity(intent);

                    // ロギング対応
                    final int selectCallback = activity2.selectedService;
                    // Service 1 is not logged. Any other service is logged under the event
                    // "cc_livestream_view_service", with the name from ConnectionStatusProvider as
                    // the "type" parameter.
                    if (selectCallback != 1) {
                        final String serviceName = ConnectionStatusProvider.getServiceName(selectCallback);
                        CameraAnalytics.INSTANCE.logEventString("cc_livestream_view_service", "type", serviceName);
                    }
                }
                return;

            case 1:
                // クリップボードにURLを追加
                final ActivityHolder controller = view.selectCallback;

                if (controller != null) {
                    // クリップボードにURLを追加
                    final CCLiveStreamActivity controller1 = ((ActivityReference) controller).activity;
                    final ClipboardManager clipboard = (ClipboardManager) controller1.getSystemService(Context.CLIPBOARD_SERVICE);
                    // The clip has an empty label and the activity's current streamUrlText, the
                    // same as the copy action on the settings screen.
                    final ClipData clip = ClipData.newPlainText("", controller1.streamUrlText);
                    clipboard.setPrimaryClip(clip);

                    // クリップボードにコピーしたことを通知
                    controller1.showMessageResource( R.string.str_livestream_streaming_copy_url_message, MessageId.MSG_ID_LIVESTREAM_MESSAGE);
                }
                return;

            default:
                final ActivityHolder errorCallback = view.selectCallback;
                if (errorCallback != null) {
                    // ライブ配信の停止確認を表示
                    final CCLiveStreamActivity selectCallback = ((ActivityReference) errorCallback).activity;
                    final TaskHolder taskHolder = TaskHolder.getInstance();
                    // The confirmation is enqueued only when addEntry accepts the stop-confirm id
                    // with the activity's errorCallback. Otherwise the tap shows nothing.
                    if (taskHolder.addEntry(MessageId.MSG_ID_LIVESTREAM_STOP_CONFIRM, CCMessagePriority.PRIORITY_MID, selectCallback.errorCallback)) {
                        final Message2 message = new Message2(MessageId.MSG_ID_LIVESTREAM_STOP_CONFIRM);
                        TaskHolder.getInstance().enqueueMessage(message, false, false, false);
                    }
                }
        }
    }
}
