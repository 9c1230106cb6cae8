/*
 * An activity that sets no content view: it receives an NFC intent, routes it and finishes in both
 * paths. When the intent is an NDEF discovery, no camera is connected and the host context is a
 * LocationActivity, it closes any message dialog and brings LocationActivity to the front.
 * Otherwise it records an NFC touch during transfer, may hand the intent to NfcConnectionManager
 * to start reading and writing, and starts SplashActivity as a launcher entry.
 */
package jp.co.fenrovex.ic.cameraconnect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import jp.co.fenrovex.ic.camcomapp.cw.camera.CameraInfo;
import jp.co.fenrovex.ic.camcomapp.cw.nfc.NfcConnectionManager;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnUtil;
import jp.co.fenrovex.ic.camcomapp.share.dialog.DialogManager;

/**
 * NFCTouch用Activityクラス
 *
 */
public class NfcDiscoveredActivity extends Activity {

    private static final String TAG = "NfcDiscoveredActivity";
    /**
     * Read once, when the class loads.
     */
    private static final Boolean DEBUG = CmnUtil.getLogStatus();

    //<--- LifeCycle --->//
    /**
     * Activityが生成されたときの処理<br>
     * NFCによる接続操作を行う<br>
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(NfcDiscoveredActivity.DEBUG) {
            Log.v(NfcDiscoveredActivity.TAG, "onCreate");
        }

        CmnUtil.setDefaultNickName(this.getApplicationContext());
        NfcConnectionManager nfcCon = NfcConnectionManager.getInstance();
        Context hostContext = CmnUtil.getContext();
        // isConnect is true only when the status equals 1.
        boolean isConnect = (CameraInfo.getInstance().getStatus()  == 1 ? true : false);
        if(nfcCon.isNdefDiscoveredIntent(getIntent())
                && !isConnect
                && hostContext != null
                && hostContext instanceof LocationActivity){
            //ダイアログが表示されてたら閉じる
            DialogManager dialog = CmnUtil.getMessageDlg();
            if(null != dialog){
                dialog.dismiss();
            }

            Intent intent = new Intent(NfcDiscoveredActivity.this, LocationActivity.class);
            intent.putExtra(getPackageName(), true);
            // CLEAR_TOP removes the activities above an existing LocationActivity in its task, so
            // that instance is reused rather than stacked.
            int flag = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;
            intent.setFlags(flag);
            NfcDiscoveredActivity.this.startActivity(intent);
            finish();
        }else{
            // The flag is only set here, never cleared.
            if(isNfcTouchTrans()) {
                CmnUtil.isNfcTouchedAtNfcTrans = true;
            }
            //検索画面でダイアログ表示中でないかを調べる
            boolean isDlgShowing = CmnUtil.isShowingDialogOnSearchSurface();
            //カメラ再登録が完了しているかを調べる
            if(!isDlgShowing
               && CmnUtil.getAgainCameraRegisterCompleted(this)
               && nfcCon.isNdefDiscoveredIntent(getIntent())) {
                // The intent and context are stored before isEnableStart is checked, and reading
                // and writing start only when that check passes.
                nfcCon.setNfcIntent(getIntent());
                nfcCon.setContext(this.getApplicationContext());
                if(nfcCon.isEnableStart()) {
                    nfcCon.nfcReadWrite();
                }
            }
            Intent intent = new Intent(this, SplashActivity.class);
            intent.setAction(android.content.Intent.ACTION_MAIN);
            intent.addCategory(android.content.Intent.CATEGORY_LAUNCHER);
            int flag = Intent.FLAG_ACTIVITY_NEW_TASK;
            //設定画面からの起動の場合はフラグを追加
            if (!isConnect
                 && hostContext != null
                 && hostContext instanceof PreferenceSetActivity) {
                 // CLEAR_TOP is added only when no camera is connected and the settings screen is
                 // the host context.
                 flag = flag | Intent.FLAG_ACTIVITY_CLEAR_TOP;
            }
            // A live connection keeps its last status; otherwise the status is reset to NONE
            // before the splash screen starts.
            if (!isConnect) {
                CameraInfo.setLastStatus(CameraInfo.CameraStatus.NONE);
            }
            intent.setFlags(flag);
            this.startActivity(intent);
            finish();
        }
    }

    /**
     * NFCによる接続操作が行えるかを判断する<br>
     * @return boolean true:通信 false:非通信
     */
    private boolean isNfcTouchTrans() {
        boolean bRet = false;
        NfcConnectionManager nfcCon = NfcConnectionManager.getInstance();
        int idx = -1;
        // idx serves as a flag: it becomes 0 only when DC transfer is active and this intent is an
        // NFC touch.
        if (nfcCon.isNfcTouchTransForDc() && nfcCon.isNfcTouched(getIntent())) {
            idx = 0;
        }
        // DS transfer counts on its own, without checking the intent; for example, DC off and DS
        // on still gives true.
        boolean dsFlg = nfcCon.isNfcTouchTransForDs();
        //DC・DS通信なら
        if (idx > -1 || dsFlg) {
            bRet = true;
        }
        return bRet;
    }
}
