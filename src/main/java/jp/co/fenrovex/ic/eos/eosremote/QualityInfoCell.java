/*
 * Shows one movie-quality option as a radio button with size, frame-rate and structure icons, and
 * keeps its check mark matched to the connected camera's current movie setting. A caller hands the
 * option in through setMovieParam, which picks the icons and then runs the same match check that
 * movie-parameter property events trigger. When the option matches, the cell checks itself and
 * fires its own click listener. selectCell goes the other way, packing the option into one 32-bit
 * value and writing it to the camera.
 */
package jp.co.fenrovex.ic.eos.eosremote;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSData;
import com.fenrovex.eos.EOSEvent;
import com.fenrovex.eos.EOSEventBroadcaster;
import com.fenrovex.eos.EOSEventListener;
import com.fenrovex.eos.EOSProperty;
import com.fenrovex.eos.FirmwareVersion;

public class QualityInfoCell extends FrameLayout implements EOSEventListener {
    
    protected Context mContext;
    
    private RadioButton mRadioButton;
    /**
     * The option this cell stands for; it is null until setMovieParam runs, and while it is null
     * selectCell does nothing and the cell never matches the camera.
     */
    private  FirmwareVersion mMovieParam;
    
    public QualityInfoCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initQualityInfoCell(context);
    }

    public QualityInfoCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initQualityInfoCell(context);
    }
    
    public QualityInfoCell(Context context) {
        super(context);
        initQualityInfoCell(context);
    }
    
    /**
     * All three constructors share this, so the layout, the radio button and the event
     * registration exist however the view is created.
     */
    private void initQualityInfoCell(Context context) {
        mContext = context;
        mMovieParam = null;
        View layout = inflate(getContext(), R.layout.quality_info_cell, null);
        addView(layout);
        
        mRadioButton = (RadioButton) findViewById(R.id.v_rdoCell);
        
        // Every cell listens for camera events until QualityFragment's view is destroyed, so a
        // property change made anywhere updates its checked state.
        EOSEventBroadcaster.getInstance().addEventListener(EOSEvent.EventType.EOS_CAMERA_EVENT, this);
    }
    
    /**
     * Does nothing when no camera is connected or no option has been set.
     */
    public void selectCell() {
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        if (camera != null && mMovieParam != null) {
            // Quality takes bits 0-3, and each field above it gets the next 4-bit slot up to zoom
            // at bits 20-23, with mode from bit 24. E.g. mode 1, zoom 0, size 0, container 1,
            // framerate 5, structure 3, quality 0 gives 0x01000000 | 0x1000 | 0x500 | 0x30 =
            // 0x01001530. Values are OR-ed without masking, so a field above 15 would spill into
            // the slot above it.
            int data = 0;
            data = data | (mMovieParam.getMode() << 24);
            data = data | (mMovieParam.getZoom() << 20);
            data = data | (mMovieParam.getSize() << 16);
            data = data | (mMovieParam.getContainer() << 12);
            data = data | (mMovieParam.getFramerate() << 8);
            data = data | (mMovieParam.getStructure() << 4);
            data = data | (mMovieParam.getQuality() << 0);
            EOSProperty property = EOSProperty.newInstanceProperty(EOSProperty.EOS_PropID_MovieParam, EOSProperty.EOSDataType.EOS_DATA_TYPE_UINT32, new Integer(data));
    
            EOSCore.getInstance().getConnectedCamera().setPropertyData(property, false, null);
        }
    }

    /**
     * Re-runs the match check only for property-changed events about the movie parameter; every
     * other event is ignored.
     */
    @Override
    public void handleEvent(EOSEvent.EventType inEventType, Object inObject,
            EOSEvent inEvent) {
        if (inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_PROPERTY_CHANGED) {
            EOSProperty property = (EOSProperty)inEvent.getEventArg();
            if (property != null) {
                if (property.getPropertyID() == EOSProperty.EOS_PropID_MovieParam) {
                    selectCurrentSetting();
                }
            }
        }
    }
    
    public boolean isChecked() {
        return mRadioButton.isChecked();
    }
    
    public void setChecked(boolean inBool) {
        mRadioButton.setChecked(inBool);
    }
    
    /**
     * The cast requires the ImageView's drawable to be a BitmapDrawable.
     */
    public Bitmap getMovieSizeImage() {
        ImageView imgView = (ImageView)findViewById(R.id.v_imgMovieSize);
        return ((BitmapDrawable)imgView.getDrawable()).getBitmap();
    }
    
    
    /**
     * Same cast rule as getMovieSizeImage.
     */
    public Bitmap getMovieFramerateImage() {
        ImageView imgView = (ImageView)findViewById(R.id.v_imgMovieFramerate);
        return ((BitmapDrawable)imgView.getDrawable()).getBitmap();
    }
    
    /**
     * Same cast rule as getMovieSizeImage.
     */
    public Bitmap getMovieStructureImage() {
        ImageView imgView = (ImageView)findViewById(R.id.v_imgMovieStructure);
        return ((BitmapDrawable)imgView.getDrawable()).getBitmap();
    }
    
    public FirmwareVersion getMovieParam() {
        return mMovieParam;
    }
    
    /**
     * Stores the option, then sets each icon from its code. A code with no case leaves that icon
     * as it was, so a reused cell can keep showing an icon from its previous option.
     */
    public void setMovieParam(FirmwareVersion inMovieParam) {
        mMovieParam = inMovieParam;

        ImageView imgView = null;
        
        imgView = (ImageView)findViewById(R.id.v_imgMovieSize);
        if ( imgView != null && inMovieParam != null) {
            switch (inMovieParam.getSize()) {
            case 3:
                imgView.setImageResource(R.drawable.conf_movie_quality_4k);
                break;
            case 0:
                imgView.setImageResource(R.drawable.conf_movie_quality_fhd);
                break;
            case 1:
                imgView.setImageResource(R.drawable.conf_movie_quality_hd);
                break;
            default:
                break;
            }
        }

        imgView = (ImageView)findViewById(R.id.v_imgMovieFramerate);
        if (imgView != null && inMovieParam != null) {
            switch (inMovieParam.getFramerate()) {
            case 2:
                imgView.setImageResource(R.drawable.conf_movie_frame_23_98p);
                break;
            case 3:
                imgView.setImageResource(R.drawable.conf_movie_frame_24_00p);
                break;
            case 4:
                imgView.setImageResource(R.drawable.conf_movie_frame_25_00p);
                break;
            case 5:
                imgView.setImageResource(R.drawable.conf_movie_frame_29_97p);
                break;
            case 6:
                imgView.setImageResource(R.drawable.conf_movie_frame_50_00p);
                break;
            case 7:
                imgView.setImageResource(R.drawable.conf_movie_frame_59_94p);
                break;
            case 8:
                imgView.setImageResource(R.drawable.conf_movie_frame_100_0p);
                break;
            case 9:
                imgView.setImageResource(R.drawable.conf_movie_frame_119_9p);
                break;
            default:
                break;
            }
        }

        imgView = (ImageView)findViewById(R.id.v_imgMovieStructure);
        if (imgView != null && inMovieParam != null) {
            switch (inMovieParam.getStructure()) {
            case 1:
                imgView.setImageResource(R.drawable.conf_movie_structure_alli);
                break;
            case 4:
                imgView.setImageResource(R.drawable.conf_movie_structure_mjpeg);
                break;
            // Structure 3 is the only case that quality splits further: quality 1 and 0 pick
            // different icons, and any other quality leaves the icon unchanged.
            case 3:
                switch( inMovieParam.getQuality() ) {
                case 1:
                    imgView.setImageResource(R.drawable.conf_movie_structure_ipblight);
                    break;
                case 0:
                    imgView.setImageResource(R.drawable.conf_movie_structure_ipb);
                    break;
                }
                break;
            }
        }
        
        // Matches the new option against the camera at once, so a filled cell shows its check
        // state without waiting for a property event.
        selectCurrentSetting();
    }
    
    /**
     * On a match it checks the radio button and fires this view's click listener through
     * callOnClick, so the owner's tap handling also runs for the camera's current option. On no
     * match it only unchecks.
     */
    private void selectCurrentSetting() {
        if (isEqual()) {
            mRadioButton.setChecked(true);
            callOnClick();
        } else {
            mRadioButton.setChecked(false);
        }
    }
    
    /**
     * Compares container, size, frame rate, structure and quality with the camera's current movie
     * setting. Mode and zoom are not compared, so two options that differ only in those both
     * match. Returns false on the first difference, or when the option, camera or setting is
     * missing.
     */
    private boolean isEqual() {
        boolean ret = false;
        
        if (mMovieParam == null) {
            return ret;
        }
        
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        if(camera == null) {
            return ret;
        }
        
        EOSProperty property = camera.getMovieSetting();
        if (property == null) {
            return ret;
        }
        if (mMovieParam.getContainer() != ((FirmwareVersion)property.getData()).getContainer()) {
            return ret;
        }
        
        if (mMovieParam.getSize() != ((FirmwareVersion)property.getData()).getSize()) {
            return ret;
        }
        if (mMovieParam.getFramerate() != ((FirmwareVersion)property.getData()).getFramerate()) {
            return ret;
        }
        if (mMovieParam.getStructure() != ((FirmwareVersion)property.getData()).getStructure()) {
            return ret;
        }
        if (mMovieParam.getQuality() != ((FirmwareVersion)property.getData()).getQuality()) {
            return ret;
        }
        ret = true;
        return ret;
    }
    
}
