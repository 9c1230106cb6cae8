/*
 * Handles an import request sent by another app. The JSON request is parsed into the shared
 * ExternalAppLinkManager singleton, and the sender is matched against the known-app table.
 * Depending on the current link state and the SceneController scene, the request is then linked,
 * held as pending, or answered with a result code stored in lastResult with connecting set. The
 * manager's per-request fields are cleared once the request is handled. The activity finishes
 * itself on every path, first starting the top screen in scene 1 when it was launched in a new
 * task.
 */
package jp.co.fenrovex.ic.cameraconnect.external;

import androidx.appcompat.app.AppCompatActivity;
import android.content.Intent;
import android.os.Bundle;

import app.connect.CameraConnectManager;

import app.externallink.ExternalAppInfo;
import app.externallink.ExternalAppLinkManager;


import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;
import jp.co.fenrovex.ic.cameraconnect.top.CCTopActivity;

import org.json.JSONException;
import org.json.JSONObject;

import app.scene.SceneController;

public class CCExternalActivity extends AppCompatActivity {

    /**
     * The launching intent is processed here, while onNewIntent processes any later intent
     * delivered to the running instance, so both share one path.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int taskId = this.getTaskId();
        Intent intent = getIntent();
        handleIntent(intent);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        int taskId = this.getTaskId();
        handleIntent(intent);
    }

    /**
     * Only intents launched with FLAG_ACTIVITY_NEW_TASK and without FLAG_ACTIVITY_MULTIPLE_TASK
     * are processed. Any other intent is relaunched with its flags replaced by
     * FLAG_ACTIVITY_NEW_TASK alone, so it passes this test on its next delivery. A null intent
     * just finishes.
     */
    public final void handleIntent(Intent intent) {
        final String packageName = getApplicationContext().getPackageName();

        if (intent != null) {
            int flags = intent.getFlags();
            if ((flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_MULTIPLE_TASK) == 0) {
                ExternalAppLinkManager manager = ExternalAppLinkManager.getInstance();
                // Any action other than IMPORT only creates result code 106, and the manager's
                // state is left untouched.
                if (!"jp.co.fenrovex.ic.cameraconnect.action.IMPORT".equals(intent.getAction())) {
                    AccountCheckResult.of(106);
                } else {
                    // The request is a JSON text naming the calling app and its execution
                    String text = intent.getStringExtra(Intent.EXTRA_TEXT);
                    ExternalAppInfo app = null;
                    AccountCheckResult result = null;
                    String executionId = null;
                    // The keys are read in order, so if FormatVersion, FromAppName or ExecutionID
                    // is missing or mistyped, the caught exception leaves the local executionId
                    // null. That case then gives result 105, as missing or empty text does.
                    if (text != null && !text.isEmpty()) {
                        try {
                            JSONObject object = new JSONObject(text);
                            manager.formatVersion = object.getInt("FormatVersion");
                            manager.fromAppName = object.getString("FromAppName");
                            executionId = object.getString("ExecutionID");
                            manager.executionId = executionId;
                        } catch (JSONException e) {
                            e.toString();
                        }
                    }
                    // An empty ExecutionID is treated the same as a missing one.
                    if (executionId != null && executionId.length() > 0) {
                        ExternalAppInfo[] knownApps = ExternalAppLinkManager.EXTERNAL_APPS;
                        // Only the first three EXTERNAL_APPS entries are compared by packageName
                        // with FromAppName. An unmatched name gives 108, and the linking block
                        // below is then skipped because app stays null.
                        for (int i = 0; i < 3; i++) {
                            if (knownApps[i].packageName.equals(manager.fromAppName)) {
                                app = knownApps[i];
                                break;
                            }
                        }
                        if (app == null) {
                            result = AccountCheckResult.of(108);
                        }
                    } else {
                        result = AccountCheckResult.of(105);
                    }

                    if (app != null) {
                        // The sender is the app already linked in mode 1. With FormatVersion above
                        // 1 the link is dropped (mode 4, no selected app) and 107 is recorded.
                        // Otherwise the new execution id replaces the linked one and 112 is set,
                        // which also keeps the link block below from running.
                        if (app == manager.selectedApp && manager.linkMode == 1) {
                            // Request from the app that is already linked
                            if (manager.formatVersion > 1) {
                                result = AccountCheckResult.of(107);
                                manager.lastResult = result;
                                manager.connecting = true;
                                manager.linkMode = 4;
                                manager.selectedApp = null;
                                manager.linkedExecutionId = null;
                            } else {
                                manager.linkedExecutionId = manager.executionId;
                                result = AccountCheckResult.of(112);
                            }
                        } else {
                            SceneController scene = SceneController.instance;
                            int sceneId = scene.sceneId;
                            // A different app is considered only in scenes 1, 2 or 4. All other
                            // scenes record 111.
                            if (sceneId == 1 || sceneId == 2 || sceneId == 4) {
                                CameraConnectManager connectManager = CameraConnectManager.INSTANCE;
                                int connectionState;
                                int linkState;
                                // This requires that nothing is busy or connecting, that
                                // handoverState and linkMode are both outside 2 and 3, and that
                                // linking is enabled. connectionState and linkState are assigned
                                // inside the condition, so each is read only after the checks
                                // before it pass.
                                if (!CameraConnectManager.isBusy() && !scene.connecting
                                        && (connectionState = connectManager.handoverState) != 2 && connectionState != 3
                                        && (linkState = manager.linkMode) != 2 && linkState != 3
                                        && manager.enabled) {
                                    // For example, FormatVersion 2 always records 107 here.
                                    // FormatVersion 1 with no app selected sets no result, so the
                                    // link block below runs.
                                    if (manager.formatVersion > 1) {
                                        result = AccountCheckResult.of(107);
                                        manager.lastResult = result;
                                        manager.connecting = true;
                                    } else if (manager.selectedApp != null) {
                                        // Another app is linked: keep the request until it is confirmed
                                        manager.pendingApp = app;
                                        manager.pendingExecutionId = manager.executionId;
                                        result = AccountCheckResult.of(113);
                                        manager.lastResult = result;
                                        manager.connecting = true;
                                    }
                                } else {
                                    result = AccountCheckResult.of(111);
                                    manager.lastResult = result;
                                    manager.connecting = true;
                                }
                            } else {
                                result = AccountCheckResult.of(111);
                                manager.lastResult = result;
                                manager.connecting = true;
                            }
                        }
                        // A null result is reached only from the accepting branch, when
                        // FormatVersion is at most 1 and no app was selected. The requesting app
                        // then becomes the linked one with a SUCCESS result.
                        if (result == null) {
                            // Link the requesting app
                            manager.linkMode = 1;
                            manager.selectedApp = app;
                            manager.linkedExecutionId = manager.executionId;
                            manager.lastResult = AccountCheckResult.SUCCESS;
                            manager.connecting = true;
                        }
                    }
                    // The per-request fields are reset after every import attempt, so a later
                    // request cannot reuse a stale FromAppName or ExecutionID. The values that
                    // must persist live in linkedExecutionId and pendingExecutionId.
                    manager.formatVersion = 0;
                    manager.fromAppName = null;
                    manager.executionId = null;
                }
                // In scene 1 the top activity is started in a new task, whatever result the
                // request produced.
                if (SceneController.instance.sceneId == 1) {
                    Intent topIntent = new Intent().setClassName(getPackageName(), CCTopActivity.class.getName());
                    topIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(topIntent);
                }
            } else {
                // Replacing the flags clears FLAG_ACTIVITY_MULTIPLE_TASK, so the relaunched intent
                // is handled by the branch above.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
        // finish runs on every path, including a null intent.
        finish();
    }

}
