/*
 * A full-size preview overlay for a captured bitmap. It inflates its layout into itself, shows the
 * image in a CCScalableImageView and swallows clicks so the controls underneath stay inactive. The
 * back button is forwarded to a ClosePreviewCallback, and detaching drops both the callback and
 * the image.
 */
package jp.co.fenrovex.ic.cameraconnect.capture;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.CCScalableImageView;

public class CCCaptureImageView extends FrameLayout  implements View.OnClickListener {

	//***********************************************************************
	// Fields / Constructor
	//***********************************************************************
	private ClosePreviewCallback mClosePreviewCallback;
	private CCScalableImageView mImageView;

	public CCCaptureImageView( Context context ) {
		this( context, null );
	}

	public CCCaptureImageView( Context context, AttributeSet attrs ) {
		super( context, attrs );

		LayoutInflater.from( context ).inflate( R.layout.capture_image_view, this );
		// Looked up once here; setPreviewImage forwards to it, so the layout must contain
		// preview_image.
		mImageView = (CCScalableImageView)findViewById( R.id.preview_image );

		// Consume touches so that views behind the preview are not operated
		this.setClickable( true );
		this.setOnClickListener( this );

		findViewById( R.id.preview_image_back_btn ).setOnClickListener( new OnClickListener() {
			@Override public void onClick( View view ) {
				// The callback is read at click time, so it can be set or replaced after
				// construction. With none set, the back button does nothing.
				if( mClosePreviewCallback != null ) {
					mClosePreviewCallback.closePreview();
				}
			}
		} );
	}

	//***********************************************************************
	// Public Methods
	//***********************************************************************

	public void setClosePreviewCallback( ClosePreviewCallback callback ) {
		mClosePreviewCallback = callback;
	}

	public void setPreviewImage( Bitmap bitmap, boolean isFullView ) {
		mImageView.applyBitmap( bitmap, isFullView );
	}

	//***********************************************************************
	// Overrides
	//***********************************************************************
	@Override
	public void onClick( View v ) {
		// Intentionally empty; only consumes the click
	}

	@Override
	protected void onDetachedFromWindow() {
		// Clearing the callback first keeps a late back-button click from reaching the owner. The
		// image view is then given a null bitmap before the view leaves the window.
		setClosePreviewCallback( null );
		setPreviewImage( null, false );
		super.onDetachedFromWindow();
	}
}
