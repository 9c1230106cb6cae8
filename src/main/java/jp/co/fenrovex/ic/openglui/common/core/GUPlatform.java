/*
 * Wraps one EGL display, config, context and window surface for OpenGL ES 2.0 rendering. The
 * constructor initializes the default display and picks a config. handleSurfaceChange then creates
 * the context lazily and rebuilds the window surface for a SurfaceHolder, and bind and unbind make
 * that pair current on the calling thread or release it. postFrontBuffer swaps the surface to show
 * a frame. handleSurfaceDestroy releases the surface and destroy releases surface, context and
 * display; both set a flag that turns bind, unbind and postFrontBuffer into no-ops until
 * handleSurfaceChange clears it.
 */
package jp.co.fenrovex.ic.openglui.common.core;

import android.opengl.EGL14;
import android.opengl.GLES20;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

import jp.co.fenrovex.ic.openglui.common.support.GUColor;
import jp.co.fenrovex.ic.openglui.common.support.GULogUtil;

/**
 * GLテクスチャ作成時の各種プロセスをまとめた共通クラス。
 * 必要なタイミングでGLコンテキストの作成・リソース参照及び解放・サーフェス生成・バインド及び開放・表示処理を行う。
 *
 */
public class GUPlatform {

	////////////////////////////////////////////////////////////////////////////
	// 内部フィールド

	/* EGLシステム */
	private EGL10 mEgl;
	private EGLDisplay mDisplay;
	/**
	 * Chosen once in the constructor and used both for the context and for every window surface
	 * created later.
	 */
	private final EGLConfig mConfig;
	private EGLContext mContext;
	private EGLSurface mSurface;
	/**
	 * Thread that last made the context current through bind; cleared again only by a successful
	 * unbind.
	 */
	private Thread mBindingThread;
	/**
	 * Set by destroy and by handleSurfaceDestroy and cleared by handleSurfaceChange; while set,
	 * bind, unbind and postFrontBuffer return without any EGL call.
	 */
	private boolean mHasDestroy = false; // 解放に成功していたらtrue

	/* クリエイト時のパラメータ */
	private int mWidth;
	private int mHeight;

	/* 検索条件パラメータ */
	/** getConfigAttrib()のパラメータを固定、単発使用のみなのでNeedSync. */
	private final int[] mConfigAttrib = new int[1];


	////////////////////////////////////////////////////////////////////////////
	// 共通メソッド

	/* コンストラクタ */
	public GUPlatform(
	        ) {
		if( GUMasterView.DBG_ENTRY ) GULogUtil.printDebug( "> ", null );

		// EGLシステムのインスタンスを取得
		mEgl = (EGL10)EGLContext.getEGL();
		// Only display and config are set up here; context and surface wait for
		// handleSurfaceChange. Either failure throws UnsupportedOperationException, so a
		// constructed instance has an initialized display and a matching config.
		mDisplay = mEgl.eglGetDisplay( EGL10.EGL_DEFAULT_DISPLAY );
		final int[] version = new int[ 2 ];
		if( ! mEgl.eglInitialize( mDisplay, version ) ) {
			GULogUtil.printEglError( mEgl );
			throw new UnsupportedOperationException( "EGLディスプレイの初期化に失敗しました" );
        }
		// Requests the RGBA8 color layout with at least 16 depth bits and 8 stencil bits;
		// pickupProperConfig decides which candidate counts as matching.
		mConfig = pickupProperConfig( GUColor.RGBA8, 16, 8 );
		if( mConfig == null ) {
			throw new UnsupportedOperationException( "条件を満たすEGLコンフィグが存在しません" );
		}

		if( GUMasterView.DBG_ENTRY ) GULogUtil.printDebug( "<", null );
	}

	/* リソースを解放する */
	public void destroy(
	        ) {
		if( GUMasterView.DBG_ENTRY ) GULogUtil.printDebug( ">", null );

		// The field is cleared before the EGL call, so it reads null even when destruction fails;
		// the failure is only logged.
		if( mSurface != null ) {
			final EGLSurface surface = mSurface;
			mSurface = null;
			if( ! mEgl.eglDestroySurface( mDisplay, surface ) ) {
				GULogUtil.printEglError( mEgl );
			}
		}
		if( mContext != null ) {
			if( ! mEgl.eglDestroyContext( mDisplay, mContext ) ) {
				GULogUtil.printEglError( mEgl );
			}
			mContext = null;
		}
		// After a first destroy mEgl is null, so a repeated call skips eglTerminate and only
		// resets the fields and the flag.
		if( mEgl != null ) {
			// 終了処理にmDisplayを参照する必要がある為、mDisplayはこの後で解放する.
			mEgl.eglTerminate( mDisplay );
		}
		mDisplay = null;
		mEgl = null;

		// 解放済みフラグを立てる
		mHasDestroy = true;

		if( GUMasterView.DBG_ENTRY ) GULogUtil.printDebug( "<", null );
	}


	////////////////////////////////////////////////////////////////////////////
	// 共通メソッド

	public int getWidth(
	        ) {
		return mWidth;
	}

	public int getHeight(
	        ) {
		return mHeight;
	}

	public boolean isBinding(
	        ) {
		// The alive check covers a binding thread that ended without calling unbind.
		return( mBindingThread != null && mBindingThread.isAlive() ); //後者は予備条件.
	}

	public boolean isBindingThread(
			) {
		// Thread.equals(null) is false, so every thread gets false while nothing is bound.
		return Thread.currentThread().equals( mBindingThread );
	}

	public boolean isValid(
			) {
		// True when a context exists and neither destroy nor handleSurfaceDestroy has run since
		// the last handleSurfaceChange.
		return( ! mHasDestroy && mContext != null );
	}

	public boolean isSurfaceAvailable(
			) {
		return( mSurface != null && ! mSurface.equals( EGL10.EGL_NO_SURFACE ) );
	}

	public void bind(
			) {
		if( mHasDestroy ) return;
		// カレントコンテキストに接続する
		if( mEgl.eglMakeCurrent( mDisplay, mSurface, mSurface, mContext ) ) {
			mBindingThread = Thread.currentThread();// 他OpenGLクラスから参照してはならない
		}
	}

	public void unbind(
			) {
		// glFinish runs first so commands queued on the current context complete before it is
		// released from this thread.
		if( mHasDestroy ) return;
		// 開放する前にGL呼び出しを完了させる
		GLES20.glFinish();
		// カレントコンテキストを空にする
		if( mEgl.eglMakeCurrent( mDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT ) ) {
			mBindingThread = null;// 他OpenGLクラスから参照してはならない
		}
	}

	/** @param opacityZeroGL 不透明GLコンテキストの場合true(glClear()で全面塗りつぶしが必要) */
	public void postFrontBuffer(
			boolean opacityZeroGL
			) {
		if( mHasDestroy ) return;
		// When true, the color buffer is cleared to fully transparent black before the swap, and
		// the previous clear color is read back and restored so later glClear calls keep their
		// color; these GL calls act on whatever context is current on the calling thread.
		if( opacityZeroGL ) {
			// GLコンテキストのアルファ値を0.0fにする
			final float[] bkColor = new float[ 4 ];
			GLES20.glGetFloatv( GLES20.GL_COLOR_CLEAR_VALUE, bkColor, 0 );
			GLES20.glClearColor( 0.0f, 0.0f, 0.0f, 0.0f );
			GLES20.glClear( GLES20.GL_COLOR_BUFFER_BIT );
			GLES20.glClearColor( bkColor[ 0 ], bkColor[ 1 ], bkColor[ 2 ], bkColor[ 3 ] );
		}
		if( ! mEgl.eglSwapBuffers( mDisplay, mSurface ) ) {
			GULogUtil.printEglError( mEgl );
		}
	}

	/**
	 * [コンポーネント操作] サーフェスの作成と破棄
	 * @param holder サーフェスホルダー
	 */
	public void handleSurfaceChange(
			SurfaceHolder holder,
	        int width, int height
	        ) {
		if( GUMasterView.DBG_ENTRY ) GULogUtil.printDebug( ">  mEgl=" + mEgl, null );
		// After destroy the EGL instance is gone, so this logs a warning and returns instead of
		// throwing.
		if( mEgl == null ) {
			// 解放済みの場合は異常終了させずにログウォーニング.
			GULogUtil.printWarn( "<  !! mEgl is null.", null );
			return;
		}
		if( GUMasterView.DBG_ENTRY ) GULogUtil.printDebug( "mContext=" + mContext, null );
		// The context is created only when none exists, is not made current here, and survives
		// later surface changes; only the surface is rebuilt each call.
		if( mContext == null ) {
			// GLコンテキストを（カレントに接続せずに）作成する
			mContext = mEgl.eglCreateContext(
                    mDisplay, mConfig, EGL10.EGL_NO_CONTEXT,// 共有対象無し
                    new int[] {
                            EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, // OpenGLバージョン指定
                            EGL14.EGL_NONE
                    } );
			if( GUMasterView.DBG_ENTRY ) GULogUtil.printDebug( "mContext=" + mContext, null );
			// On failure the field is reset to null, so a later call retries creation.
			if( mContext == EGL10.EGL_NO_CONTEXT ) {
				if( GUMasterView.DBG_ENTRY ) GULogUtil.printDebug( "mContext=" + EGL10.EGL_NO_CONTEXT, null );
				GULogUtil.printEglError( mEgl );
				mContext = null;
			}
		}
		mWidth = width;
		mHeight = height;

		// The previous window surface is destroyed before a new one is created for the holder, so
		// each call replaces the surface rather than adding one.
		if( mSurface != null ) {
			mEgl.eglDestroySurface( mDisplay, mSurface );
		}
		mSurface = mEgl.eglCreateWindowSurface( mDisplay, mConfig, holder, null );
		// Clearing the flag re-enables bind, unbind and postFrontBuffer even when surface creation
		// failed and mSurface is EGL_NO_SURFACE; isSurfaceAvailable tells that case apart.
		mHasDestroy = false;
		if( mSurface == EGL10.EGL_NO_SURFACE ) {
			GULogUtil.printEglError( mEgl );
		}

		if( GUMasterView.DBG_ENTRY ) GULogUtil.printDebug( "<", null );
	}
	public void handleSurfaceDestroy(
			) {
		if( GUMasterView.DBG_ENTRY ) GULogUtil.printDebug( ">", null );

		if( mSurface != null ) {
			final EGLSurface surface = mSurface;
			mSurface = null;

			// destroy()済みの場合はEGLDisplay, EGLが解放されているため破棄しない.
			if(mDisplay!=null && mEgl!=null) {
				mEgl.eglDestroySurface( mDisplay, surface );
			}
		}
		// Set even when no surface existed, so bind and postFrontBuffer stay disabled until the
		// next handleSurfaceChange.
		mHasDestroy = true;
		if( GUMasterView.DBG_ENTRY ) GULogUtil.printDebug( "<", null );
	}


	/* 適切なEGLConfigの選択 */
	private EGLConfig pickupProperConfig(
			GUColor reqColor,
			int depthBits,
			int stencilBits
	        ) {
		// At most 32 candidates are fetched; eglChooseConfig writes how many it filled into
		// configsCount.
		final EGLConfig[] configs = new EGLConfig[ 32 ];
		final int[] configsCount = new int[ 1 ];
		final int[] configSpec = createAttributes( reqColor, depthBits, stencilBits );
		EGLConfig config = null;
		if( mEgl.eglChooseConfig( mDisplay, configSpec, configs, configs.length, configsCount ) ) {
			for( int i=0; i<configsCount[ 0 ]; ++i ) {
				final EGLConfig eglConfig = configs[ i ];
				// Red, green and blue sizes must match exactly, while alpha, depth and stencil may
				// exceed the request, and the first match in EGL's order wins. With depth 16 and
				// stencil 8, a config of depth 24 and stencil 8 passes and one of depth 16 and
				// stencil 0 fails; null comes back when none match or the call fails.
				if( getConfigAttrib( eglConfig, EGL10.EGL_RED_SIZE ) == reqColor.getRed()
						&& getConfigAttrib( eglConfig, EGL10.EGL_GREEN_SIZE ) == reqColor.getGreen()
						&& getConfigAttrib( eglConfig, EGL10.EGL_BLUE_SIZE ) == reqColor.getBlue()
						&& getConfigAttrib( eglConfig, EGL10.EGL_ALPHA_SIZE ) >= reqColor.getAlpha()
						&& getConfigAttrib( eglConfig, EGL10.EGL_DEPTH_SIZE ) >= depthBits
						&& getConfigAttrib( eglConfig, EGL10.EGL_STENCIL_SIZE ) >= stencilBits )
				{
					config = eglConfig;
					break;
				}
			}
		}
		return config;
	}
	private int[] createAttributes(
			final GUColor color,
	        final int depthBits,
	        final int stencilBits
            ) {
		// Builds an EGL attribute list of key/value pairs ending in EGL_NONE, adding alpha, depth
		// and stencil pairs only when positive. With alpha 0, depth 16 and stencil 8 the result
		// holds 13 ints: four pairs for type and RGB, two for depth and stencil, then EGL_NONE.
		final List< Integer > attrs = new ArrayList<>();
		attrs.add( EGL10.EGL_RENDERABLE_TYPE ); attrs.add( EGL14.EGL_OPENGL_ES2_BIT );
		attrs.add( EGL10.EGL_RED_SIZE );		attrs.add( color.getRed() );
		attrs.add( EGL10.EGL_GREEN_SIZE );		attrs.add( color.getGreen() );
		attrs.add( EGL10.EGL_BLUE_SIZE );		attrs.add( color.getBlue() );

		if( color.getAlpha() > 0 ) {
			attrs.add( EGL10.EGL_ALPHA_SIZE ); 	attrs.add( color.getAlpha() );
		}
		if( depthBits > 0 ) {
			attrs.add( EGL10.EGL_DEPTH_SIZE );	attrs.add( depthBits );
		}
		if( stencilBits > 0 ) {
			attrs.add( EGL10.EGL_STENCIL_SIZE );attrs.add( stencilBits );
		}
		attrs.add( EGL10.EGL_NONE );

		// List<Integer>をint[]に変換
		final int[] configSpec = new int[ attrs.size() ];
		for( int i=0; i<attrs.size(); ++i ) {
			configSpec[ i ] = attrs.get( i );
		}
		return configSpec;
	}

	private int getConfigAttrib(
			final EGLConfig eglConfig,
	        final int attribName
	        ) {
		// The shared one-element buffer is locked so concurrent callers cannot read a value
		// written for another attribute.
		synchronized( mConfigAttrib ) {
			mEgl.eglGetConfigAttrib( mDisplay, eglConfig, attribName, mConfigAttrib );
			return mConfigAttrib[ 0 ];
		}
	}
}
