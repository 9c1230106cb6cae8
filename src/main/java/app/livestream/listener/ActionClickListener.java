/*
 * Handles button clicks on the live stream settings form, with one listener per button told apart
 * by the action code fixed at construction. Every branch reaches the activity through the form's
 * activityHolder and does nothing while that is null. Actions 2, 3 and any other code post a
 * dialog message through TaskHolder. Action 0 returns the activity to service selection. Action 1
 * checks the typed fields and stores either a request object in pendingResult or a joined address
 * in streamRtmpUrl before asking for the broadcast URL.
 */
package app.livestream.listener;

import android.view.View;

import com.fenrovex.eos.LiveStreamQuality;

import app.core.message.Message2;
import app.core.message.MessageId;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessagePriority;
import app.image.TaskHolder;

import java.util.Date;
import java.util.Map;

import app.util.EventCodeMapper;
import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.liveStream.CCLiveStreamActivity;
import app.util.StringUtil;
import android.text.TextUtils;
import video.upload.model.KidsContentType;
import video.upload.model.PrivacyStatus;
import video.upload.model.PrivacySetting;
import video.upload.model.TextValue;
import video.upload.model.VideoMetadata;

public final class ActionClickListener implements View.OnClickListener {
    /**
     * Picks the branch in onClick: 0 back to selection, 1 submit, 2 quality message, 3 privacy
     * message, and any other value posts MSG_ID_LIVESTREAM_SERVICE_KIDS_CONTENTS_SELECT.
     */
    public final int action;
    public final StreamSettingsView form;

    public ActionClickListener(StreamSettingsView form, int action) {
        this.action = action;
        this.form = form;
    }

    @Override
    public final void onClick(View view) {
        // Each message-posting branch registers its listener at this mid priority.
        CCMessagePriority priority = CCMessagePriority.PRIORITY_MID;
        StreamSettingsView f = form;
        switch (this.action) {
            // Written first but, as a Java default, runs for any action outside 0 to 3.
            default: {
                ActivityReference holder = f.activityHolder;
                if (holder != null) {
                    CCLiveStreamActivity a = holder.activity;
                    MessageId id = MessageId.MSG_ID_LIVESTREAM_SERVICE_KIDS_CONTENTS_SELECT;
                    // The message is enqueued only when addEntry returns true for this id,
                    // priority and readyListener; on false the click has no visible effect.
                    if (TaskHolder.getInstance().addEntry(id, priority,
                            a.readyListener)) {
                        Message2 m = new Message2(id);
                        TaskHolder.getInstance().enqueueMessage(m, false, false,
                                false);
                    }
                }
                break;
            }
            case 0: {
                ActivityReference holder = f.activityHolder;
                if (holder != null) {
                    CCLiveStreamActivity a = holder.activity;
                    // Setting selectedService last means its value after this click is 1, whatever
                    // resetServiceState did to it.
                    a.resetServiceState();
                    a.setScreenState(StreamState.SELECT);
                    a.selectedService = 1;
                }
                break;
            }
            case 1: {
                ActivityReference holder = f.activityHolder;
                if (holder != null) {
                    CCLiveStreamActivity a = holder.activity;
                    // Service 2 takes the URL and key branch; every other service reads title and
                    // comment instead.
                    if (a.selectedService != 2) {
                        // Title and comment are copied into the activity before any check, so they
                        // stay stored even when a warning follows.
                        a.liveStreamTitle = a.settingsView.titleInput.getText().toString();
                        a.liveStreamComment = a.settingsView.commentInput.getText().toString();
                        int service = a.selectedService;
                        // Proceeds unless the service is 3 or 5 with an empty title: service 5
                        // with "" gets the not-input-title message, while service 4 with ""
                        // continues.
                        if (service != 3 && service != 5 || !TextUtils.isEmpty(a.liveStreamTitle)) {
                            // Stays null unless the ordinal 2 branch builds metadata; the ordinal
                            // 4 branch also falls back to it.
                            Object setting = null;
                            // 3 のサービスでは "<" と ">" を使用できない
                            if (a.selectedService == 3 && (a.liveStreamTitle.matches(".*[<>].*") || a.liveStreamComment.matches(".*[<>].*"))) {
                                // The warning appends the two forbidden characters after a blank
                                // line, and pendingResult keeps its previous value.
                                a.showMessageDialog(null,
                                        a.getString(R.string.str_livestream_warning_not_available_character_message)
                                        + "\n\n< , >", MessageId.MSG_ID_LIVESTREAM_MESSAGE);
                            } else {
                                // Codes other than 2, 3 and 4 set nothing, so the check below
                                // reads whatever pendingResult held before this click.
                                int ordinal = EventCodeMapper.code(a.selectedService);
                                if (ordinal == 2) {
                                    String title = a.liveStreamTitle;
                                    // These defaults remain when a quality is set but its size or
                                    // rate matches no case: size 2 at 60 fps gives 5 and 2, size 9
                                    // at 30 fps gives 8 and 1, and any rate other than 30 or 60
                                    // gives 3.
                                    int frameRateCode = 1;
                                    int resolutionCode = 8;
                                    LiveStreamQuality quality = a.selectedQuality;
                                    if (quality != null) {
                                        int resolution = quality.size;
                                        if (resolution == 1) {
                                            resolutionCode = 4;
                                        } else if (resolution == 2) {
                                            resolutionCode = 5;
                                        } else if (resolution == 3) {
                                            resolutionCode = 7;
                                        }
                                        int frameRate = quality.frameRate;
                                        if (frameRate == 60) {
                                            frameRateCode = 2;
                                        } else if (frameRate != 30) {
                                            frameRateCode = 3;
                                        }
                                    } else {
                                        // With no quality selected, both codes come from here
                                        // instead of the defaults above.
                                        frameRateCode = 2;
                                        resolutionCode = 4;
                                    }
                                    PrivacyStatus privacy = a.youtubePrivacyStatus;
                                    KidsContentType kidsContent = a.youtubeKidsContents;
                                    // The timestamp is taken at click time.
                                    Date date = new Date(System.currentTimeMillis());
                                    // Both are required; otherwise setting stays null,
                                    // pendingResult becomes null and the not-input-something
                                    // message is shown.
                                    if (!TextUtils.isEmpty(title) && privacy != null) {
                                        // The title goes in whole and again cut by
                                        // truncateToByteLength at 128; the comment is kept whole
                                        // and only its copy in streamDescription is cut at 10000.
                                        VideoMetadata metadata = new VideoMetadata(title,
                                                CCLiveStreamActivity.truncateToByteLength(title, 128), resolutionCode,
                                                frameRateCode, privacy, kidsContent, date);
                                        metadata.comment = a.liveStreamComment;
                                        metadata.streamDescription = CCLiveStreamActivity.truncateToByteLength(metadata.comment, 10000);
                                        metadata.enableAutoStart = Boolean.TRUE;
                                        metadata.enableAutoStop = Boolean.TRUE;
                                        setting = metadata;
                                    }
                                    // Assigned even when null, which clears any result from an
                                    // earlier click.
                                    a.pendingResult = setting;
                                } else if (ordinal == 3) {
                                    Map accountInfo = a.settingsMap;
                                    PrivacySetting target;
                                    if (accountInfo == null) {
                                        target = new PrivacySetting(a.facebookPrivacyStatus);
                                    } else {
                                        // A chosen page (its id) wins; the privacy level is used only
                                        // when no map is present.
                                        target = new PrivacySetting((String) accountInfo.get("id"));
                                    }
                                    target.sharingName = a.liveStreamTitle;
                                    target.sharingNote = a.liveStreamComment;
                                    a.pendingResult = target;
                                } else if (ordinal == 4) {
                                    // setting is still null here, so an empty title gives null and
                                    // leads to the not-input-something message.
                                    a.pendingResult = !TextUtils.isEmpty(a.liveStreamTitle) ? new TextValue(a.liveStreamTitle) : setting;
                                }
                                // When checkQualityCaution returns true the URL is not requested
                                // here; StreamDialogHandler kind 5 requests it after the user
                                // presses OK.
                                if (a.pendingResult != null) {
                                    if (!a.checkQualityCaution()) {
                                        a.requestBroadcastUrl();
                                    }
                                } else {
                                    a.showInfoMessage(R.string.str_livestream_warning_not_input_something_message);
                                }
                            }
                        } else {
                            a.showInfoMessage(R.string.str_livestream_warning_not_input_title_message);
                        }
                    } else {
                        String url = a.settingsView.urlInput.getText().toString();
                        String key = a.settingsView.keyInput.getText().toString();
                        // toString never returns null, so in practice only an empty field reaches
                        // the not-input-URL message.
                        if (url != null && !url.isEmpty()) {
                            // Only these two prefixes are accepted, compared case-sensitively.
                            if (!url.startsWith("rtmp://") && !url.startsWith("rtmps://")) {
                                a.showInfoMessage(R.string.str_livestream_warning_prefix_url_message);
                            } else {
                                // URL末尾とキー先頭の "/" を取り除いて連結する
                                while (url.length() > 8 && url.endsWith("/")) {
                                    url = url.substring(0, url.length() - 1);
                                }
                                while (key != null && key.startsWith("/")) {
                                    key = key.substring(1);
                                }
                                String fullUrl = StringUtil.concat(url, "/", key);
                                // The 256-character limit applies to the joined URL, not to either
                                // field alone.
                                if (fullUrl.length() > 256) {
                                    a.showInfoMessage(R.string.str_livestream_warning_max_length_url_message);
                                } else {
                                    // Stored only after every check passed, then the same caution
                                    // rule as above decides whether the URL is requested now.
                                    a.streamRtmpUrl = fullUrl;
                                    if (!a.checkQualityCaution()) {
                                        a.requestBroadcastUrl();
                                    }
                                }
                            }
                        } else {
                            a.showInfoMessage(R.string.str_livestream_warning_not_input_url_message);
                        }
                    }
                }
                break;
            }
            case 2: {
                ActivityReference holder = f.activityHolder;
                if (holder != null) {
                    CCLiveStreamActivity a = holder.activity;
                    // Same enqueue rule as the default branch, with dialogHandler as listener.
                    if (TaskHolder.getInstance().addEntry(MessageId.MSG_ID_LIVESTREAM_QUALITY_SETTING,
                            priority, a.dialogHandler)) {
                        Message2 m = new Message2(MessageId.MSG_ID_LIVESTREAM_QUALITY_SETTING);
                        TaskHolder.getInstance().enqueueMessage(m, false, false, false);
                    }
                }
                break;
            }
            case 3: {
                ActivityReference holder = f.activityHolder;
                if (holder != null) {
                    CCLiveStreamActivity a = holder.activity;
                    // Same enqueue rule, with selectListener as listener.
                    if (TaskHolder.getInstance().addEntry(MessageId.MSG_ID_LIVESTREAM_SERVICE_PRIVACY_SELECT,
                            priority, a.selectListener)) {
                        Message2 m = new Message2(MessageId.MSG_ID_LIVESTREAM_SERVICE_PRIVACY_SELECT);
                        TaskHolder.getInstance().enqueueMessage(m, false, false, false);
                    }
                }
                break;
            }
        }
    }
}
