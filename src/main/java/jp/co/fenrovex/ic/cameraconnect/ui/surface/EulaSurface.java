/*
 * End-user license agreement surface, surface type 0, whose lifecycle overrides only delegate to
 * BaseSurface and log. A tap on the yes button stores agreement and the current version code, then
 * calls showSplashBaseActivity with 1, the type SplashSurface reports. A tap on the no button
 * finishes any NFC and Wi-Fi action in progress, then finishes the activity.
 */
package jp.co.fenrovex.ic.cameraconnect.ui.surface;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import jp.co.fenrovex.ic.camcomapp.cw.nfc.NfcConnectionManager;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnInfo;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnUtil;
import jp.co.fenrovex.ic.camcomapp.cw.util.WifiConnectionManager;
import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.SplashActivity;

public class EulaSurface extends BaseSurface {
	private static boolean DEBUG = CmnUtil.getLogStatus();
    private static String TAG = "EulaSurface";
	
    @Override
    public void onAttach(SplashActivity in_activity, int in_oldSurfaceType, Bundle savedInstanceState)
    {
        super.onAttach(in_activity, in_oldSurfaceType, savedInstanceState);
		if(DEBUG)
		{
			Log.v( TAG, "onAttach(oldSurfaceType:" + in_oldSurfaceType + ", savedInstanceState:" + savedInstanceState + ")" );
		}
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
		if(DEBUG)
		{
			Log.v( TAG, "onDetach" );
		}
    }

	@Override
	public void onResume()
	{
		super.onResume();
		if(DEBUG)
		{
			Log.v( TAG, "onResume" );
		}
	}

	@Override
	public void onPause( SplashActivity.SplashNextRunStatus isNextRun, boolean isHome )
	{
		super.onPause(isNextRun, isHome);
		if(DEBUG)
		{
			Log.v( TAG, "onPause(isNextRun:" + isNextRun + ", isHome:" + isHome +")" );
		}
	}

	//----------------------------------------------------------------
	/**
	 * サーフェイスタイプを取得する
	 * @return サーフェイスタイプ
	 */
	//----------------------------------------------------------------
	@Override
	public int getSurfaceType()
	{
		// Identifies this surface; SplashSurface returns 1.
		return 0;
	}

	//----------------------------------------------------------------
	/**
	 * Button押下処理
	 * @param in_View View
	 */
	//----------------------------------------------------------------
	@Override
	public void onClickView(View in_View)
	{
		super.onClickView( in_View );
		if(DEBUG)
		{
			Log.v( TAG, "onClickView" );
		}
		// 過剰処理防止
		if( mClickedFlg )
		{
			return;
		}
		mClickedFlg = true;

        if( in_View.getId() == R.id.eula_yes )
        {
            // Yes
            CmnUtil.setAgreeEula(getActivity(), true);
            // The version code is stored together with the agreement, so the installed version at
            // the time of consent is recorded.
            CmnUtil.setLastVersionCode( getActivity(), CmnUtil.getCurrentVersionCode(getActivity()) );
            SplashActivity.showSplashBaseActivity(getActivity(), 1);
        }
        else if( in_View.getId() == R.id.eula_no )
        {
            // No
            // NFC・WiFi制御中の場合は、通信切断処理
            if( CmnInfo.TouchConnectionStatus.nfcStatus != CmnInfo.TouchConnectionStatus.Status.WAITING )
            {
            	// Runs whenever nfcStatus is anything but WAITING. Both the NFC action and the
            	// Wi-Fi action are finished before the activity ends.
            	NfcConnectionManager.getInstance().finishNFCAction();
                WifiConnectionManager.getInstance().finishWiFiAction(true);
            }
            // End Application.
            getActivity().finish();
        }

	}

}
