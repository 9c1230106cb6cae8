/*
 * Routes a tap on a push notification. A uri extra is opened with ACTION_VIEW. Otherwise the
 * extras are forwarded to the top screen in scene 1, or to the in-app notice screen in push mode
 * in other scenes. On each route, a message_id extra is reported on a background thread through
 * FcmTopicTask; on the uri route this happens only if the link opened. An analytics open event is
 * sent when both campaign_id and message_id are present and logging is enabled.
 */
package jp.co.fenrovex.ic.cameraconnect.firebase;

import androidx.appcompat.app.AppCompatActivity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;

import app.analytics2.CameraAnalytics;

import app.fcm.FcmTopicTask;
import app.fcm.InAppNoticeManager;
import app.fcm.NoticeMode;


import jp.co.fenrovex.ic.cameraconnect.inAppNotice.CCInAppNoticeActivity;
import jp.co.fenrovex.ic.cameraconnect.top.CCTopActivity;
import jp.co.fenrovex.ic.cameraconnect.top.TopLaunchMode;

import app.scene.SceneController;

public class CCFirebaseMessagingActivity extends AppCompatActivity {

    /**
     * Activity created
     *
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if(intent != null) {
            int flags = intent.getFlags();
            // Intents that are not a plain new-task launch are relaunched below with only
            // FLAG_ACTIVITY_NEW_TASK, so they return through this branch.
            if ((flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_MULTIPLE_TASK) == 0) {
                String uri = intent.getStringExtra("uri");

                // Uri.parse does not return null for a non-null string, so any uri extra takes
                // this route. In scene 1 the top screen is started before the link.
                if(uri != null && Uri.parse(uri) != null) {
                    if(SceneController.instance.sceneId == 1) {
                        Intent in = new Intent().setClassName(getPackageName(), CCTopActivity.class.getName());
                        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(in);
                    }
                    Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                    // The message id is reported only after the link opens. An
                    // ActivityNotFoundException skips both the viewer and the report.
                    try {
                        this.startActivity(myIntent);
                        // Report the message id in the background
                        InAppNoticeManager noticeManager = InAppNoticeManager.instance;
                        BaseBundle extras = intent.getExtras();
                        if (extras != null) {
                            String messageId = extras.getString("message_id");
                            if (messageId != null) {
                                new Thread(new FcmTopicTask(noticeManager, messageId, 2)).start();
                            }
                        }
                    } catch (ActivityNotFoundException e) {
                        // No app can open the link
                    }
                } else if(SceneController.instance.sceneId == 1) {
                    // Scene 1 without a uri: the whole extras bundle is copied to the top
                    // activity, with TOP_LAUNCH_MODE set to LAUNCH_PUSH. With no extras nothing is
                    // started, and the report step below also finds no message id.
                    Intent myIntent = new Intent().setClassName(getPackageName(), CCTopActivity.class.getName());
                    if(intent.getExtras() != null) {
                        myIntent.putExtras(intent.getExtras());
                        myIntent.putExtra("TOP_LAUNCH_MODE", TopLaunchMode.LAUNCH_PUSH);
                        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(myIntent);
                    }
                    // Report the message id in the background
                    InAppNoticeManager noticeManager = InAppNoticeManager.instance;
                    BaseBundle extras = intent.getExtras();
                    if (extras != null) {
                        String messageId = extras.getString("message_id");
                        if (messageId != null) {
                            new Thread(new FcmTopicTask(noticeManager, messageId, 2)).start();
                        }
                    }
                } else {
                    //プッシュ通知のお知らせ画面
                    Intent myIntent = new Intent(this, CCInAppNoticeActivity.class);
                    // The notice screen is started only when extras exist, because it depends on
                    // the copied bundle plus the PUSH launch mode.
                    if(intent.getExtras() != null) {
                        myIntent.putExtras(intent.getExtras());
                        //inAppNoticeActivityの初期画面設定
                        myIntent.putExtra("IN_APP_NOTICE_LAUNCH_MODE", NoticeMode.PUSH);
                        startActivity(myIntent);
                    }
                    // Report the message id in the background
                    InAppNoticeManager noticeManager = InAppNoticeManager.instance;
                    BaseBundle extras = intent.getExtras();
                    if (extras != null) {
                        String messageId = extras.getString("message_id");
                        if (messageId != null) {
                            new Thread(new FcmTopicTask(noticeManager, messageId, 2)).start();
                        }
                    }
                }
                // The open event needs both ids, which are sent under the names app_campaign_id
                // and app_message_id. Nothing is sent while loggingEnabled is false.
                String campaignId = intent.getStringExtra("campaign_id");
                String mesageId = intent.getStringExtra("message_id");
                if(campaignId != null && mesageId != null) {
                    CameraAnalytics analytics = CameraAnalytics.INSTANCE;
                    if (analytics.loggingEnabled) {
                        Bundle params = new Bundle();
                        params.putString("app_campaign_id", campaignId);
                        params.putString("app_message_id", mesageId);
                        analytics.firebaseAnalytics.a(params, "cc_notification_push_open");
                    }
                }
            }else {
                // With its flags replaced, the intent comes back to this activity as a new-task
                // launch and takes the branch above.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
        // The activity finishes on every path, whether or not anything was started.
        finish();
    }

}
