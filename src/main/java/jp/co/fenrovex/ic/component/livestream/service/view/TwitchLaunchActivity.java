/*
 * Routes an incoming launch intent and then closes itself. An intent that was not started as a
 * single new task is started again with only the new-task flag. Otherwise the current
 * SceneController scene id decides whether to open CCTopActivity or to pass the intent's data to
 * TwitchLoginActivity. onCreate and onNewIntent both call handleLaunchIntent, so the same routing
 * runs whether the activity is new or reused.
 */
package jp.co.fenrovex.ic.component.livestream.service.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.scene.SceneController;

import jp.co.fenrovex.ic.cameraconnect.top.CCTopActivity;

public class TwitchLaunchActivity extends Activity {

    /**
     * A null intent skips all routing and goes straight to finish.
     */
    public final void handleLaunchIntent(Intent intent) {
        if (intent != null) {
            final int newTask = Intent.FLAG_ACTIVITY_NEW_TASK;
            final int multipleTask = Intent.FLAG_ACTIVITY_MULTIPLE_TASK;

            // 単一の新規タスクとしての起動ではない
             if (((intent.getFlags() & newTask) == 0)
                     || ((intent.getFlags() & multipleTask) != 0)) {
                 // setFlags replaces every existing flag, so the multiple-task bit is cleared and
                 // only the new-task flag remains for the second start.
                 intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                 startActivity(intent);

             } else {
                // Scene ids other than 1 and 14 start nothing, and the activity still finishes
                // below.
                int sceneId = SceneController.instance.sceneId;
                if (sceneId == 1) {
                    // トップ画面を表示する
                    Intent basechangeIntent = new Intent().setClassName(
                            getPackageName(), CCTopActivity.class.getName());
                    basechangeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(basechangeIntent);

                } else if (sceneId == 14) {
                    // 受け取ったデータをログインActivityに渡す
                    if (intent.getData() != null) {
                        Intent callbackIntent = new Intent(this, TwitchLoginActivity.class);
                        // CLEAR_TOP closes any activities above an existing login activity in the
                        // task, so the callback data goes to the login flow instead of stacking on
                        // top of it.
                        callbackIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        callbackIntent.setData(intent.getData());
                        startActivity(callbackIntent);
                    }
                }
            }
        }
        // Runs on every path, including a null intent, so this activity never stays on screen.
        finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleLaunchIntent(getIntent());
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleLaunchIntent(intent);
    }

}
