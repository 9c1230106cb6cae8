/*
 * Splash screen surface, surface type 1. Attaching resets the camera status and the network and
 * BLE alert flags, and sets host data. The first resume starts a SplashManager and fades in the
 * logo. An uncancelled stop plays a black-out animation and then shows surface 2, while a
 * cancelled stop shows surface 2 at once. Pausing cancels the splash but keeps the manager, so a
 * later resume skips straight to surface 2; tapping the logo cancels, stops and discards it.
 */
package jp.co.fenrovex.ic.cameraconnect.ui.surface;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import jp.co.fenrovex.ic.camcomapp.cw.camera.CameraInfo;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnUtil;
import jp.co.fenrovex.ic.camcomapp.cw.util.SplashManager;
import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.SplashActivity;

public class SplashSurface extends BaseSurface
{
	private static boolean DEBUG = CmnUtil.getLogStatus();
    private static String TAG = "SplashSurface";
    
    /**
     * Fetched once at class load and shared by every instance of this surface.
     */
    private static CameraInfo cameraInfo = CameraInfo.getInstance();

    /**
     * Null until the first resume starts the splash. Non-null afterwards means the splash has
     * already run, so resume moves on instead of replaying it.
     */
    private SplashManager mSplash = null;

    @Override
    public void onAttach(SplashActivity in_activity, int in_oldSurfaceType, Bundle savedInstanceState)
    {
        super.onAttach(in_activity, in_oldSurfaceType, savedInstanceState);
		if(DEBUG)
		{
			Log.v( TAG, "onAttach(oldSurfaceType:" + in_oldSurfaceType + ", savedInstanceState:" + savedInstanceState + ")" );
		}
		// カメラのステータスを初期化します。
		cameraInfo.setStatus( 0 );
		// ホストデータを設定します。
		CmnUtil.setHostData(getActivity());
		// ネットワークNG確認フラグを未確認にします。
    	CmnUtil.setAlreadyNoNetworkAlert( false );
    	// BLEスイッチOFF確認フラグを未確認にします。
    	CmnUtil.setAlreadyBleSwAlert( false );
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
		// For example, if the user leaves mid-splash, onPause cancels it but keeps mSplash. On
		// return, this branch shows surface 2 without restarting the splash.
		if( mSplash != null )
		{
			// Splash済みの場合は次のSurfaceを表示する
			SplashActivity.showSplashBaseActivity(getActivity(), 2);
		}
		else
		{
	        // Splashを開始する
	        mSplash = new SplashManager( new SplashManager.SplashListener(){
				@Override
				public void onStartingSplash()
				{
					if(DEBUG)
					{
						Log.v( TAG, "SplashManager.onStartingSplash" );
					}
				}
				@Override
				public void onStopedSplash(boolean isCancelled)
				{
					if(DEBUG)
					{
						Log.v( TAG, "SplashManager.onStopedSplash(isCancelled:" + isCancelled + ")" );
					}

					// Only an uncancelled stop plays splash_black_out; surface 2 is shown from
					// onAnimationEnd, with the extra true argument.
					if( ! isCancelled )
					{
						// キャンセルでない場合はアニメーションを実行して遷移する
						Animation anim = AnimationUtils.loadAnimation( getActivity().getApplicationContext(), R.anim.splash_black_out );
						anim.setAnimationListener( new Animation.AnimationListener(){
							@Override
							public void onAnimationStart(Animation animation) { /* 何もしない */ }
							@Override
							public void onAnimationRepeat(Animation animation) { /* 何もしない */ }
							@Override
							public void onAnimationEnd(Animation animation) {
								// アニメーション終了で次のサーフェイスを表示
								SplashActivity.showSplashBaseActivity(getActivity(), 2, true);
					        }
						});
						// The animation is started on the view before the view is made visible.
						View vw = getActivity().findViewById( R.id.splash_anime_view );
						vw.startAnimation( anim );
						vw.setVisibility( View.VISIBLE );
					}
					else
					{
						// フラグ：Cancelled
						SplashActivity.showSplashBaseActivity(getActivity(), 2);
					}
				}
			});
	        // The manager is started before the logo's fade-in is attached, so both run together.
	        mSplash.start();
	        
			// フェードアニメーションを設定する
			Animation anim = AnimationUtils.loadAnimation( getActivity().getApplicationContext(), R.anim.splash_fade_in );
			View imageLogo = getActivity().findViewById( R.id.splash_animetion_base );
			imageLogo.startAnimation( anim );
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

		if( mSplash != null )
		{
			// Cancelled but not cleared, so the next onResume takes the non-null branch and
			// advances.
			mSplash.cancel();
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
		return 1;
	}

	@Override
	public void onClickView( View vw )
	{
		super.onClickView( vw );
		if(DEBUG)
		{
			Log.v( TAG, "onClickView" );
		}

		// Only taps on the logo area count, and only while a splash exists. After mSplash is
		// nulled here, a later resume would start a new splash.
		if( vw.getId() == R.id.splash_animetion_base
				&& mSplash != null )
		{
			// アニメーション表示部分のタッチでSplashを中断させる
			mSplash.cancel();
			mSplash.stop();
			mSplash = null;
		}
	}

}
