/*
 * Shared base for settings screens. It sets the content layout, refreshes preference summaries
 * when stored values change, and implements the callbacks of the camera connection, push transfer
 * and GPS notifiers. The push callbacks keep their progress in static CmnUtil state: pushStart
 * raises the during-push flag unless the camera is blocked, receptionTotalCount,
 * receptionThumbnail and receptionOriginal update counters only while that flag is up, and pushEnd
 * lowers it. Whether a push opens PushReceptionActivity or only shows an end message depends on
 * the app-active flag that SettingActivity sets in onResume and clears in onPause.
 */
package jp.co.fenrovex.ic.camcomapp.cw.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import jp.co.fenrovex.ic.camcomapp.cw.R;
import jp.co.fenrovex.ic.camcomapp.cw.camera.CameraInfo;
import jp.co.fenrovex.ic.camcomapp.cw.data.DataType;
import jp.co.fenrovex.ic.camcomapp.cw.gpsloger.GpsLogerService;
import jp.co.fenrovex.ic.camcomapp.cw.listener.GpsEventListener;
import jp.co.fenrovex.ic.camcomapp.cw.listener.ImageLinkConnectListenerBase;
import jp.co.fenrovex.ic.camcomapp.cw.listener.PushReceptionListener;
import jp.co.fenrovex.ic.camcomapp.cw.listener.PushStartEndListener;
import jp.co.fenrovex.ic.camcomapp.cw.listener.ReceptionThumbnailData;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnUtil;
import jp.co.fenrovex.ic.camcomapp.share.util.ToastUtil;

public abstract class SettingBaseActivity extends PreferenceActivity implements
        ImageLinkConnectListenerBase, PushStartEndListener, PushReceptionListener, GpsEventListener {

    private static boolean DEBUG = CmnUtil.getLogStatus();
    private static String TAG = "SettingBaseActivity";
    protected static CameraInfo cameraInfo = CameraInfo.getInstance();
    /**
     * Not assigned here; SettingActivity sets it in onCreate, and versionStatus, pushEnd,
     * batteryStatusNotify and showPushReceptionActivity use it.
     */
    protected Context mContext;
    /**
     * The root layout found in onCreate; SettingActivity resizes it and sets its background.
     */
    protected LinearLayout mLayout;

    // Pushフラグ
    protected boolean backPushEndFlg = false;

    /**
     * Refreshes the summary of the preference whose key changed. The resize and geotag-deletion
     * items get text built by CmnUtil, and the NickName item shows its raw stored string; other
     * keys are ignored. Each branch expects the screen to contain that preference, since a null
     * from findPreference would throw here with no try around it.
     */
    protected SharedPreferences.OnSharedPreferenceChangeListener listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if (DEBUG) {
                Log.v(TAG, "onSharedPreferenceChanged(key:"+ key +")");
            }

            // リサイズのサマリー表示を更新
            if (key.equals(CmnUtil.RESIZE_KEY)) {
                String strResize = CmnUtil.getResizeString(getApplicationContext());
                Preference prefResize = findPreference(CmnUtil.RESIZE_KEY);
                prefResize.setSummary(strResize);
            }

            if (key.equals("NickName")) {
                setSummary(key);
            }

            // 位置情報の削除のサマリー表示を更新
            if (key.equals(CmnUtil.DELETE_KEY)) {
                String strResize = CmnUtil.getDeleteGeoTagString(getApplicationContext());
                Preference prefDeleteGeotag = findPreference(CmnUtil.DELETE_KEY);
                prefDeleteGeotag.setSummary(strResize);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (DEBUG) {
            Log.v(TAG, "onCreate");
        }

        // The layout must be set before the lookups below. Subclasses call super.onCreate first,
        // so mLayout and the top bar exist when they use them.
        setContentView(R.layout.preference_base);
        mLayout = (LinearLayout)findViewById(R.id.preference_base_layout);
        // Hides the top bar button and shows the close button, which onBack turns into finish().
        findViewById(R.id.topbar_button).setVisibility(View.GONE);
        findViewById(R.id.topbar_close_button).setVisibility(View.VISIBLE);
    }

    @Override
    public void noticeConnectTo() {
        // 当アクティビティでは、本メソッドが呼び出されても何も行わない
    }

    /**
     * Shows the connected toast and asks the splash activity for its connected view; failures are
     * logged and caught, so exceptions do not propagate back to the notifier.
     */
    @Override
    public void connect() {
        if (DEBUG) {
            Log.v(TAG, "connect");
        }

        try {
            String strConnect = getString(R.string.Message_UIAlert_Connect);

            // 接続完了のメッセージをトーストで表示
            ToastUtil.showToast(SettingBaseActivity.this,strConnect, Toast.LENGTH_SHORT, true);

            SplashBaseActivity.showSplashBaseActivity(SettingBaseActivity.this,
                    SplashBaseActivity.SurfaceType.CONNECTED_VIEW);
        } catch (Exception e) {
            e.printStackTrace();
            if (DEBUG) {
                Log.e(TAG, "connect exception message="+ e.getLocalizedMessage());
            }
        }
    }

    /**
     * Mirror of connect: shows the disconnected toast and requests the search view.
     */
    @Override
    public void disconnect() {
        if (DEBUG) {
            Log.v(TAG, "disconnect");
        }

        try {
            String strDisConnect = getString(R.string.Message_UIAlert_Disconnect);

            // 切断完了のメッセージをトーストで表示
            ToastUtil.showToast(SettingBaseActivity.this,strDisConnect, Toast.LENGTH_SHORT, true);
            SplashBaseActivity.showSplashBaseActivity(SettingBaseActivity.this,
                    SplashBaseActivity.SurfaceType.SEARCH_VIEW);
        } catch (Exception e) {
            e.printStackTrace();
            if (DEBUG) {
                Log.e(TAG, "disconnect exception message="+ e.getLocalizedMessage());
            }
        }
    }

    @Override
    public void noticeDisconnect() {
        if (DEBUG) {
            Log.v(TAG, "noticeDisconnect");
        }
    }

    @Override
    public void updateCameraName() {
        // 当アクティビティでは、本メソッドが呼び出されても何も行わない
        if (DEBUG) {
            Log.v(TAG, "updateCameraName");
        }
    }

    /**
     * Passes mContext and the shared CameraInfo to CmnUtil.checkCameraGeneration; exceptions are
     * logged and dropped.
     */
    @Override
    public void versionStatus() {
        if (DEBUG) {
            Log.v(TAG, "versionStatus");
        }

        try {
            CmnUtil.checkCameraGeneration(mContext, cameraInfo);
        } catch (Exception e) {
            e.printStackTrace();
            if (DEBUG) {
                Log.e(TAG, "versionStatus exception message="+ e.getLocalizedMessage());
            }
        }
    }

    @Override
    public void capabilityInfo() {
        // 当アクティビティでは、本メソッドが呼び出されても何もしない。
        if (DEBUG) {
            Log.v(TAG, "capabilityInfo");
        }
    }

    /**
     * A null or empty path counts as a failed save, and MOVIE_DATA or MP4_DATA marks the item as a
     * movie; for example, an MP4 item with an empty path calls updateErrorSaveCount(false, true).
     * The received number is stored as the total and the path as the current push path. The debug
     * log reads thumbnailData, so it expects a non-null argument when logging is on.
     */
    @Override
    public void receptionThumbnail(int number, int index, ReceptionThumbnailData thumbnailData,
            String path) {
        if (DEBUG) {
            StringBuilder builder = new StringBuilder();
            builder.append("receptionThumbnail");
            builder.append("(");
            builder.append("number:"+ number + ", ");
            builder.append("index:"+ index + ", ");
            builder.append("type:"+ thumbnailData.getType() + ", ");
            builder.append("originalWidth:"+ thumbnailData.getOriginalWidth() + ", ");
            builder.append("originailHeight:"+ thumbnailData.getOriginalHeight() + ", ");
            builder.append("geotag:"+ thumbnailData.isGeotag() + ", ");
            builder.append("captureTime:"+ thumbnailData.getCaptureTime() + ", ");
            builder.append("path:"+ path);
            builder.append(")");

            Log.v(TAG, builder.toString());
        }

        // The during-push flag is raised in pushStart and lowered in pushEnd; reception data
        // arriving outside that window is dropped.
        if (!CmnUtil.getDuringPush()) {
            if (DEBUG) {
                Log.i(TAG, "duringPush==false !!");
            }
            return;
        }

        boolean saveStatus = true;
        if (path == null || path.equals("")) {
            saveStatus = false;
        }

        // 動画データの種別
        boolean isMovie = false;
        if (thumbnailData.getType() == DataType.MOVIE_DATA
                || thumbnailData.getType() == DataType.MP4_DATA) {
            isMovie = true;
        }

        CmnUtil.setTotalSaveCount(number);
        CmnUtil.updateErrorSaveCount(saveStatus, isMovie);
        CmnUtil.setPushPath(path);
    }

    /**
     * While a push is in progress, records the current index, the progress value and the received
     * number as the total in CmnUtil.
     */
    @Override
    public void receptionOriginal(int number, int index, int total, int progress,
            boolean preparing, String path) {
        if (DEBUG) {
            StringBuilder builder = new StringBuilder();
            builder.append("receptionOriginal");
            builder.append("(");
            builder.append("number:"+ number +", ");
            builder.append("index:"+ index +", ");
            builder.append("total:"+ total +", ");
            builder.append("progress:"+ progress +", ");
            builder.append("path:"+ path);
            builder.append(")");

            Log.v(TAG, builder.toString());
        }

        if (!CmnUtil.getDuringPush()) {
            if (DEBUG) {
                Log.i(TAG, "duringPush==false !!");
            }
            return;
        }
        CmnUtil.setPushIndex(index);
        CmnUtil.setPushProgress(progress);
        CmnUtil.setTotalSaveCount(number);
    }

    /**
     * Starts a fresh count for a push: the index and progress go back to 0, and the save counters
     * are reset before the new total is written, so the total is the last value set.
     */
    @Override
    public void receptionTotalCount(int number, int index) {
        if (DEBUG) {
            Log.v(TAG, "receptionTotalCount(number:"+ number +", index:"+ index +")");
        }

        if (!CmnUtil.getDuringPush()) {
            if (DEBUG) {
                Log.i(TAG, "duringPush==false !!");
            }
            return;
        }
        CmnUtil.setPushIndex(0);
        CmnUtil.setPushProgress(0);
        CmnUtil.resetSaveCount();
        CmnUtil.setTotalSaveCount(number);
    }

    /**
     * When the camera is blocked, the push is ignored and the during-push flag is left unchanged,
     * so while it is down every reception callback and pushEnd return early. Otherwise the flag is
     * raised, the no-save-change flag is cleared and the counters are reset before the reception
     * screen may open.
     */
    @Override
    public void pushStart() {
        if (DEBUG) {
            Log.v(TAG, "pushStart");
        }

        if (CmnUtil.getBlockCameraStatus()) {
            if (DEBUG) {
                Log.i(TAG, "block push !!");
            }
            return;
        }

        CmnUtil.setDuringPush(true);
        CmnUtil.setNoSaveChange(false);
        CmnUtil.resetSaveCount();

        CmnUtil.setStatusBarHeight(this);
        // The app-active flag is true between SettingActivity.onResume and onPause; only then is
        // the reception screen opened, which also finishes this activity.
        if (CmnUtil.getAppStatus()) {
            // アプリがアクティブな場合はプッシュ受信アクティビティを表示する
            showPushReceptionActivity(null);
        }
    }

    /**
     * The flag is lowered first, so a repeated end call returns early. When the app is inactive, a
     * true endFlag queues the save-end message, a false one only clears the counters, and
     * backPushEndFlg becomes true. When the app is active, the counters are cleared and
     * backPushEndFlg is false.
     */
    @Override
    public void pushEnd(int total, int index, boolean endFlag) {
        if (DEBUG) {
            StringBuilder builder = new StringBuilder();
            builder.append("pushEnd");
            builder.append("(");
            builder.append("Total:"+ total + ", ");
            builder.append("Index:"+ index + ", ");
            builder.append("EndFlag:"+ endFlag);
            builder.append(")");
            Log.v(TAG, builder.toString());
        }

        if (!CmnUtil.getDuringPush()) {
            if (DEBUG) {
                Log.i(TAG, "duringPush==false !!");
            }
            return;
        }

        CmnUtil.setDuringPush(false);

        if (!CmnUtil.getAppStatus()) {
            if (endFlag) {
                // The message runs later on handlerPush's Looper, after this callback returns.
                handlerPush.post(new Runnable() {
                    @Override
                    public void run() {
                        CmnUtil.showSaveEnd(mContext, false, false, true,
                                CmnUtil.SaveResultStatus.SUCCESS);
                    }
                });
            } else {
                // 保存完了メッセージを表示しない場合セーブカウントをクリア
                CmnUtil.resetSaveCount();
            }
            // SettingActivity clears this again in onPause.
            backPushEndFlg = true;
        } else {
            CmnUtil.resetSaveCount();
            backPushEndFlg = false;
        }
    }

    @Override
    public void resultStatusNotify(boolean result) {
        if (DEBUG) {
            Log.v(TAG, "resultStatusNotify");
        }
    }

    @Override
    public void batteryStatusNotify() {
        if (DEBUG) {
            Log.v(TAG, "batteryStatusNotify");
        }

        // Acts only when CmnUtil reports both the battery condition and the GPS log service. new
        // Handler() binds to the Looper of the thread calling this method, so that thread must
        // have one; stopping GpsLogerService and showing the message run there afterwards.
        if (CmnUtil.getBatteryStatus() && CmnUtil.getGpsServiceStatus()) {
            // バッテリー残量がなくなった為位置情報ログサービスを停止させる
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    if (DEBUG) {
                        Log.i(TAG, "stopService - GpsLogerService");
                    }

                    Intent intentStop = new Intent(mContext, GpsLogerService.class);
                    mContext.stopService(intentStop);

                    // 位置情報ログを終了した旨をメッセージで表示
                    CmnUtil.showMessage(mContext,
                            R.string.Message_UILabel_Alert_EndLocationLog, true, false);
                }
            });
        }
    }

    @Override
    public void needsStartPullNotify() {
        if (DEBUG) {
            Log.v(TAG, "needsStartPullNotify");
        }
    }

    @Override
    public void cancelSendGpsNotify() {
        if (DEBUG) {
            Log.v(TAG, "cancelSendGpsNotify");
        }
    }

    @Override
    public void flashedLogingFileNotify() {
        // 当アクティビティでは、本メソッドが呼び出されても何もしない
    }

    /**
     * ヘッダ領域の「閉じる」ボタン押下時に呼び出される.<br>
     *
     * @param view 画面部品
     */
    public void onBack(View view) {
        if (DEBUG) {
            Log.v(TAG, "clickedView");
        }

        // Finishes only for the close button; clicks from any other view are ignored.
        if (view.getId() == R.id.topbar_close_button) {
            finish();
        }
    }

    /**
     * Shows the string stored under key in the default shared preferences, or an empty summary
     * when none is stored. The key's preference must exist on the screen, since a null from
     * findPreference would throw.
     */
    protected void setSummary(String key) {
        SharedPreferences sp =
            PreferenceManager.getDefaultSharedPreferences(this);
        Preference nickPref =
            findPreference(key);
        nickPref.setSummary(sp.getString(key, ""));
    }

    /**
     * Starts PushReceptionActivity and finishes this activity, so this settings screen is removed
     * from the back stack; pushStart passes null for view.
     */
    protected void showPushReceptionActivity(View view) {
        if (DEBUG) {
            Log.v(TAG, "showPushReceptionActivity");
        }

        Intent intent = new Intent(mContext, PushReceptionActivity.class);
        this.startActivity(intent);
        finish();
    }

    /**
     * Created when the activity is constructed, so it is bound to the Looper of the constructing
     * thread; pushEnd posts the save-end message through it.
     */
    private final Handler handlerPush = new Handler();
}
