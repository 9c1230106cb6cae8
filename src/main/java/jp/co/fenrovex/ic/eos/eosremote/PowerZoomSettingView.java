/*
 * Builds a power-zoom control strip for a connected camera: a mode icon, a zoom-position bar,
 * fast/slow speed buttons and two touch panels that drive the zoom wide or tele. The camera's
 * power-zoom status word comes from getPowerZoomStatus and is decoded by the static bit tests.
 * Together with the area mask set by enabled, it decides through enableParts and its four update
 * methods which parts are active. Touch callbacks from the two PowerZoomControlPanel instances
 * send drive and speed commands to the camera, while camera events refresh the panels' step count,
 * the enabled parts and the position bar. Sizes, gravities and margins depend on phone versus
 * tablet and on orientation; the main frame stays hidden until the first size change.
 */
package jp.co.fenrovex.ic.eos.eosremote;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSData;
import com.fenrovex.eos.EOSEvent;
import com.fenrovex.eos.EOSEventBroadcaster;
import com.fenrovex.eos.EOSEventListener;
import com.fenrovex.eos.EOSProperty;

import java.util.EventListener;

/**
 * Registers itself both as a camera event listener and as the listener of its two zoom panels, so
 * camera traffic for this strip arrives in handleEvent and touches arrive in the three position
 * callbacks.
 */
@SuppressLint("InflateParams")
public class PowerZoomSettingView extends LinearLayout implements EOSEventListener, PowerZoomControlPanel.PowerZoomControlListener {
	
    /**
     * End-position codes compared with PzaEndStatus, which keeps only bits 0x08 and 0x10 of the
     * status word, so its result is always one of these four values: 0, 8, 16 or 24.
     */
    public static final int ZoomPositionUnknown  = 0x00000000;
    public static final int ZoomPositionWide     = 0x00000008;
    public static final int ZoomPositionZ        = 0x00000010;
    public static final int ZoomPositionTele     = 0x00000018;
    /**
     * Bit flags for mEnableArea, combined with OR; for example Enable_ZoomSlider |
     * Enable_ZoomPosition is 5 and turns on the slider and the position bar but not the speed
     * buttons or the mode icon.
     */
    public static final int Disable              = 0x00000000;
    public static final int Enable_ZoomSlider    = 0x00000001;
    public static final int Enable_LimitSwitch   = 0x00000002;
    public static final int Enable_ZoomPosition  = 0x00000004;
    public static final int Enable_PowerZoomMode = 0x00000008;
	
    /**
     * Direction codes passed to drivePowerZoom; PowerZoomLimit is ORed onto wide or tele in slow
     * mode, so a slow tele drive sends 2 | 16 = 18.
     */
    private static final int PowerZoomStop    = 0;
    private static final int PowerZoomWide    = 1;
    private static final int PowerZoomTele    = 2;
    private static final int PowerZoomLimit   = 16;

    /**
     * Margins in the units passed to MyUtilLib.scrDPI; side margins are applied on both sides, so
     * a phone in portrait takes scrDPI(8 * 2) off the view width.
     */
    private static final int SideMargin_Port_Pho_Main = 8;
    private static final int TopMargin_Port_Pho_Main = 12;
    private static final int TopMargin_Port_Tab_Main = 20;
    private static final int SideMargin_Land_Pho_Main = 4;
	
	/**
	 * Each Point holds a width in x and a height in y, passed through MyUtilLib.scrDPI before use;
	 * where x is 0 the width is computed from the main width instead.
	 */
	private static final Point  Size_Port_Pho      = new Point(  296, 80);
    private static final Point  Size_Land_Pho      = new Point(  405, 48);
    private static final Point  Size_Port_Tab      = new Point(  448, 80);
    private static final Point  Size_Land_Tab      = new Point(  783, 28);    

    private static final Point  Size_Land_Pho_Info = new Point(  177, 20);
    private static final Point  Size_Port_Tab_Info = new Point(  225, 20);
    private static final Point  Size_Land_Tab_Info = new Point(  227, 20);

    private static final Point  Size_Port_Pho_Limt = new Point(  126, 22);
    private static final Point  Size_Land_Pho_Limt = new Point(  177, 22);
    private static final Point  Size_Port_Tab_Limt = new Point(  106, 22);
    private static final Point  Size_Land_Tab_Limt = new Point(  154, 22);

    private static final Point  Size_Port_Pho_Zoom = new Point(    0, 36);
    private static final Point  Size_Land_Pho_Zoom = new Point(    0, 28);
    private static final Point  Size_Port_Tab_Zoom = new Point(  448, 32);
    private static final Point  Size_Land_Tab_Zoom = new Point(  400, 26);

    private static final int    Margin_Tab_Panel = 8;
    private static final int    Margin_Pho_Panel = 4;
    
    private static final int Margin_Port_Pho_PosInfo = 8;
    private static final int Margin_Land_Pho_PosInfo = 8;
    private static final int Margin_Port_Tab_PosInfo = 20;
    private static final int Margin_Land_Tab_PosInfo = 24;

    /**
     * Colours for the strip background, the position track and the two panels' normal, touched and
     * disabled looks.
     */
    private static int Color_Background = Color.argb(255, 0x1a, 0x1a, 0x1a);
    private static int Color_Control_Background = Color.argb(255, 60, 60, 60);
    private static int Color_Panel_Base = Color.argb(255, 60, 60, 60);
    private static int Color_Panel_Touch = Color.argb(255, 112, 53, 0);
    private static int Color_Panel_Enphasis = Color.argb(255, 255, 120, 0);
    private static int Color_Panel_Disable = Color.argb(255, 43, 43, 43);
    private static int Color_Panel_Base_Line = Color.argb(255, 110, 110, 110);
    private static int Color_Panel_Touch_Line = Color.argb(255, 209, 120, 71);

    /**
     * Static, so every instance of this view shares one slow/fast choice; it is set by the speed
     * buttons and updateLimitStatus and read by drivePowerZoom and updateLimitSwitch.
     */
    private static boolean mIsSlowMode = false;
    
    /**
     * Chooses the tablet or phone branch of every size and gravity rule; set once during init.
     */
    private boolean mIsTablet;
    private Context mContext;

    private FrameLayout        vMain;
    private LinearLayout       vInformation;
    private ImageView          vImgPzMode;
    private LinearLayout       vPosInfo;
    private ImageView          vImgPosWide;
    private ImageView          vImgPosTele;
    private View               vPosition;
    private View               vCurrPos;
    private LinearLayout       vLimit;
    private ImageButton        vBtnSlow;
    private ImageButton        vBtnFast;
    private LinearLayout       vZoomController;
    private ImageView          vImgCtrlrWide;
    private ImageView          vImgCtrlrTele;
    private LinearLayout       vZoomPanel;
    private PowerZoomControlPanel vWidePanel;
    private PowerZoomControlPanel vTelePanel;

    /**
     * Last status word seen by the power-zoom info event; handleEvent compares each new status
     * with it to choose between a full refresh and a controller-only redraw. Starts at 0.
     */
    private int mCurrStatus;

    private int mDirection; /* 0: stop, 1: wide, 2: tele */

    /**
     * Mask of Enable_ flags set by enabled; while it is Disable, handleEvent records status
     * changes and live-view data is ignored.
     */
    private int mEnableArea;

    /**
     * With the battery bit clear the button only reports the touch to the outside listener and
     * leaves the mode unchanged; otherwise it clears the shared slow flag and redraws both
     * buttons, still subject to the status checks in updateLimitSwitch.
     */
    private OnClickListener onFastClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int status = getPowerZoomStatus();
            if (! IsPzaBatteryOK(status)) {
                if (powerZoomEvent != null) {
                    powerZoomEvent.notifyUserAction(v);
                }
                return;
            }
            mIsSlowMode = false;
            updateLimitSwitch(mIsSlowMode, status, true);
        }
    };

    /**
     * Mirror of the fast listener; setting the flag makes later wide or tele drives carry
     * PowerZoomLimit.
     */
    private OnClickListener onSlowClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int status = getPowerZoomStatus();
            if (! IsPzaBatteryOK(status)) {
                if (powerZoomEvent != null) {
                    powerZoomEvent.notifyUserAction(v);
                }
                return;
            }
            mIsSlowMode = true;
            updateLimitSwitch(mIsSlowMode, status, true);
        }
    };
    /**
     * All three constructors end in the same init, so a view built in code and one inflated from
     * XML are wired the same way.
     */
    public PowerZoomSettingView(Context context) {
        super(context);
        initPowerZoomSettingView(context);
    }

    public PowerZoomSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPowerZoomSettingView(context);
    }

    public PowerZoomSettingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
            initPowerZoomSettingView(context);
    }

    // Power Zoom State
    public static boolean IsPzaEnable(int state) {return ((state & 0x00000001) != 0);}
    /**
     * Each test masks one bit of the status word from getPowerZoomStatus; a status of 0, as
     * returned with no connected camera, makes every test false.
     */
    public static boolean IsPzaPowerMode(int state) {return ((state & 0x00000002) != 0);}
    public static boolean IsPzaDriving(int state) {return ((state & 0x00000004) != 0);}
    public static boolean IsPzaFit(int state) {return ((state & 0x00000020) != 0);}
    public static boolean IsPzaBatteryOK(int state) {return ((state & 0x00000040) != 0);}
    public static boolean IsPzaUnlock(int state) {return ((state & 0x00000080) != 0);}
    public static boolean IsPzaLimit(int state) {return ((state & 0x00000100) != 0);}
    public static boolean IsPzaTemp(int state) {return ((state & 0x00000400) != 0);}
    /**
     * Keeps bits 0x08 and 0x10 only, so a status of 0x58 gives 0x18, which equals
     * ZoomPositionTele.
     */
    public static int PzaEndStatus(int state) {return (state & 0x00000018);}
	
    /**
     * Inflates the layout, finds every child, configures the two panels and registers for camera
     * events, then sets the parts from the current status. Because mEnableArea is still Disable
     * here, even the enabled branch turns every part off until enabled is called with a mask.
     */
    private void initPowerZoomSettingView(Context context) {
        mContext = context;
        mCurrStatus = 0;
        mDirection = PowerZoomStop;
        mEnableArea = Disable;
        LayoutInflater layoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.power_zoom_setting_view, null);
        addView(view);
        vMain = (FrameLayout)findViewById(R.id.v_viewMain);
        // Stays hidden until onSizeChanged has sized and placed the children; that method makes it
        // visible.
        vMain.setVisibility(GONE);
        vInformation = (LinearLayout)findViewById(R.id.v_viewInfo);
        vImgPzMode = (ImageView)findViewById(R.id.v_imgPzMode);
        vPosInfo = (LinearLayout)findViewById(R.id.v_viewPosInfo);
        vImgPosWide = (ImageView)findViewById(R.id.v_imgPosWide);
        vImgPosTele = (ImageView)findViewById(R.id.v_imgPosTele);
        vPosition = findViewById(R.id.v_viewPosition);
        vCurrPos = findViewById(R.id.v_viewCurrPos);
        vLimit = (LinearLayout)findViewById(R.id.v_viewLimit);
        vBtnSlow = (ImageButton)findViewById(R.id.v_btnSlow);
        vBtnFast = (ImageButton)findViewById(R.id.v_btnFast);
        vZoomController = (LinearLayout)findViewById(R.id.v_viewController);
        vImgCtrlrWide = (ImageView)findViewById(R.id.v_imgCtrlrWide);
        vImgCtrlrTele = (ImageView)findViewById(R.id.v_imgCtrlrTele);
        vZoomPanel = (LinearLayout)findViewById(R.id.v_viewZoomPanel);
        vWidePanel = (PowerZoomControlPanel)findViewById(R.id.v_viewWidePanel);
        vTelePanel = (PowerZoomControlPanel)findViewById(R.id.v_viewTelePanel);
        
        // Set splinter number into control panels
    	mIsTablet = MyUtilLib.isTabletDevice();
        // Zero when no camera is connected or it has no speed list; an
        // EOS_EVENT_PROPERTY_AVAILLIST_CHANGED event for the speed property replaces the count
        // later.
        int count = getSpeedStepCount();
        vWidePanel.partitionCount = count;
        vTelePanel.partitionCount = count;
        
        // Set parameter into control parts
        setBackgroundColor(Color_Background);
        vPosition.setBackgroundColor(Color_Control_Background);
        vCurrPos.setBackgroundColor(Color.WHITE);
        
        vZoomPanel.setBackgroundColor(Color.TRANSPARENT);
        vWidePanel.setBackgroundColor(Color_Background);
        // positionChangeStarted treats direction 2 as the wide panel and any other value as tele,
        // so these two assignments must stay paired with that test.
        vWidePanel.direction = 2;
        vWidePanel.panelType = 3;
        vWidePanel.blankRate = (float)0.6;
        vWidePanel.setNormalColor(Color_Panel_Base, Color_Panel_Base_Line);
        vWidePanel.setTouchColor(Color_Panel_Touch, Color_Panel_Enphasis, Color_Panel_Touch_Line);
        vWidePanel.setDisableColor(Color_Panel_Disable, Color_Panel_Disable);
        
        vTelePanel.setBackgroundColor(Color_Background);
        vTelePanel.direction = 1;
        vTelePanel.panelType = 3;
        vTelePanel.blankRate = (float)0.6;
        vTelePanel.setNormalColor(Color_Panel_Base, Color_Panel_Base_Line);
        vTelePanel.setTouchColor(Color_Panel_Touch, Color_Panel_Enphasis, Color_Panel_Touch_Line);
        vTelePanel.setDisableColor(Color_Panel_Disable, Color_Panel_Disable);
        
        // Set listener for control panels and buttons
        vWidePanel.setListener(this);
        vTelePanel.setListener(this);
        vBtnFast.setOnClickListener(onFastClickListener);
        vBtnSlow.setOnClickListener(onSlowClickListener);
        
        // Set camera event
        EOSEventBroadcaster.getInstance().addEventListener(EOSEvent.EventType.EOS_CAMERA_EVENT, this);
        // In the constructor the view has not been laid out yet, so getWidth is 0 and this call
        // changes nothing; onSizeChanged runs it again once a width exists.
        updateLayout();

        final int status = getPowerZoomStatus();
        // Same rule enabled uses: parts are allowed only when the unlock bit is set and the temp
        // bit is clear.
        if (IsPzaUnlock(status) && !IsPzaTemp(status)) {
            enableParts(status, true);
        } else {
            enableParts(status, false);
        }
    }
    
    /**
     * Receives the view, a speed button or a panel, that was touched while the status battery bit
     * was clear; callers skip it when no listener has been set.
     */
    public interface PowerZoomSettingListener extends EventListener {
        void notifyUserAction(View view);
    }
    
    private PowerZoomSettingListener powerZoomEvent = null;
    
    public void setListener(PowerZoomSettingListener listener) {
        powerZoomEvent = listener;
    }

    /**
     * Only stores the camera's limit bit in the shared slow flag; the buttons show the new choice
     * on the next updateLimitSwitch call, for example through enabled.
     */
    public void updateLimitStatus() {
        final int status = getPowerZoomStatus();
        mIsSlowMode = IsPzaLimit(status);
    }
	
    /**
     * Stops an active drive, then redraws all parts disabled and at once re-enabled from the area
     * mask alone; unlike enabled, the re-enable step does not check the unlock and temp bits.
     */
    public void cancelZoom() {
        final int status = getPowerZoomStatus();
        if(IsPzaDriving(status)) {
            drivePowerZoom(0);
        }
        enableParts(status, false);
        enableParts(status, true);
    }

    /**
     * Sets widths and heights of the main frame and its three children for the device class and
     * orientation; the new params take effect on the next layout pass.
     */
    public void updateLayout() {
        int width = getWidth();
        if(width > 0) {
            final LinearLayout.LayoutParams paramMain = (LinearLayout.LayoutParams)vMain.getLayoutParams();
            final FrameLayout.LayoutParams paramInfo = (FrameLayout.LayoutParams)vInformation.getLayoutParams();
            final FrameLayout.LayoutParams paramLimt = (FrameLayout.LayoutParams)vLimit.getLayoutParams();
            final FrameLayout.LayoutParams paramZoom = (FrameLayout.LayoutParams)vZoomController.getLayoutParams();
            final Configuration config = getResources().getConfiguration();
            // Phone widths follow the view's own width so the strip spans the screen; tablet sizes
            // are fixed values.
            if (!mIsTablet) {
                if(config.orientation == Configuration.ORIENTATION_PORTRAIT) { /* portrate */
                    // Example: the main frame is the view width minus scrDPI(16) for both side
                    // margins, and the information area takes what remains after the limit area's
                    // scrDPI(126).
                    paramMain.width = getWidth() - MyUtilLib.scrDPI(SideMargin_Port_Pho_Main * 2);
                    paramMain.height = MyUtilLib.scrDPI(Size_Port_Pho.y);
                    paramInfo.width = paramMain.width - MyUtilLib.scrDPI(Size_Port_Pho_Limt.x);
                    paramLimt.width = MyUtilLib.scrDPI(Size_Port_Pho_Limt.x);
                    paramZoom.width = paramMain.width;
                    paramZoom.height = MyUtilLib.scrDPI(Size_Port_Pho_Zoom.y);
                } else { /* landscape */
                    paramMain.width = getWidth() - MyUtilLib.scrDPI(SideMargin_Land_Pho_Main * 2);
                    paramMain.height = MyUtilLib.scrDPI(Size_Land_Pho.y);
                    paramInfo.width = MyUtilLib.scrDPI(Size_Land_Pho_Info.x);
                    paramLimt.width = MyUtilLib.scrDPI(Size_Land_Pho_Limt.x);
                    // In phone landscape the controller shares a row with the information area, so
                    // it gets the main width less the info width and one panel margin.
                    paramZoom.width = paramMain.width - paramInfo.width - MyUtilLib.scrDPI(Margin_Pho_Panel);
                    paramZoom.height = MyUtilLib.scrDPI(Size_Land_Pho_Zoom.y);
                }
            } else {
                if(config.orientation == Configuration.ORIENTATION_PORTRAIT) { /* portrate */
                    paramMain.width = MyUtilLib.scrDPI(Size_Port_Tab.x);
                    paramMain.height = MyUtilLib.scrDPI(Size_Port_Tab.y);
                    paramInfo.width = MyUtilLib.scrDPI(Size_Port_Tab_Info.x);
                    paramLimt.width = MyUtilLib.scrDPI(Size_Port_Tab_Limt.x);
                    paramZoom.width = MyUtilLib.scrDPI(Size_Port_Tab_Zoom.x);
                    paramZoom.height = MyUtilLib.scrDPI(Size_Port_Tab_Zoom.y);
                } else { /* landscape */
                    paramMain.width = MyUtilLib.scrDPI(Size_Land_Tab.x);
                    paramMain.height = MyUtilLib.scrDPI(Size_Land_Tab.y);
                    paramInfo.width = MyUtilLib.scrDPI(Size_Land_Tab_Info.x);
                    paramLimt.width = MyUtilLib.scrDPI(Size_Land_Tab_Limt.x);
                    paramZoom.width = MyUtilLib.scrDPI(Size_Land_Tab_Zoom.x);
                    paramZoom.height = MyUtilLib.scrDPI(Size_Land_Tab_Zoom.y);
                }
            }
            vMain.setLayoutParams(paramMain);
            vInformation.setLayoutParams(paramInfo);
            vLimit.setLayoutParams(paramLimt);
            vZoomController.setLayoutParams(paramZoom);
        }
    }

    /**
     * Stores the mask first because enableParts reads mEnableArea to choose which parts to turn
     * on; Disable turns every part off without looking at the status.
     */
    public void enabled(int inArea) {
        mEnableArea = inArea;
        final int status = getPowerZoomStatus();
        if(inArea == Disable) {
            enableParts(status, false);
        } else {
            if(IsPzaUnlock(status) && !IsPzaTemp(status)) {
                enableParts(status, true);
            } else {
                enableParts(status, false);
            }
        }
    }

    /**
     * inEnabled false forces every part off; true turns on only parts whose Enable_ flag is set,
     * e.g. mask 3 enables the slider and speed buttons and leaves the mode icon and position bar
     * disabled. Each update method then applies its own status checks on top.
     */
    private void enableParts(int inStatus, boolean inEnabled) {
        boolean isEnable4Zoom = inEnabled;
        boolean isEnable4Limit = inEnabled;
        boolean isEnable4Position = inEnabled;
        boolean isEnable4PZMode = inEnabled;
        if (inEnabled) {
            isEnable4Zoom =((mEnableArea & Enable_ZoomSlider) == 0) ? false : true;
            isEnable4Limit =((mEnableArea & Enable_LimitSwitch) == 0) ? false : true;
            isEnable4Position =((mEnableArea & Enable_ZoomPosition) == 0) ? false : true;
            isEnable4PZMode =((mEnableArea & Enable_PowerZoomMode) == 0) ? false : true;
        }
        updatePowerZoomModeParts(inStatus, isEnable4PZMode);
        updateZoomPotisionParts(inStatus, isEnable4Position);
        // Passes the shared slow flag so the button images keep the current speed choice.
        updateLimitSwitch(mIsSlowMode, inStatus, isEnable4Limit);
        updateControllerParts(inStatus, isEnable4Zoom);
    }

    /**
     * With the battery bit clear the icon is hidden entirely; otherwise the power-mode bit picks
     * the PZ or MZ image and inEnabled picks its normal or disabled version.
     */
    private void updatePowerZoomModeParts(int inStatus, boolean inEnabled) {
        if(! IsPzaBatteryOK(inStatus)) {
            vImgPzMode.setVisibility(INVISIBLE);
        } else {
            vImgPzMode.setVisibility(VISIBLE);
            if(inEnabled) {
                if(IsPzaPowerMode(inStatus)) {
                    vImgPzMode.setImageResource(R.drawable.pza_mode_pz);
                } else {
                    vImgPzMode.setImageResource(R.drawable.pza_mode_mz);
                }
            } else {
                if(IsPzaPowerMode(inStatus)) {
                    vImgPzMode.setImageResource(R.drawable.pza_mode_pz_disable);
                } else {
                    vImgPzMode.setImageResource(R.drawable.pza_mode_mz_disable);
                }
            }
        }
    }

    /**
     * When disabled it also collapses the position bar; passing all zeros to updateZoomPosition
     * always ends in a 0 by 0 bar whatever the status.
     */
    private void updateZoomPotisionParts(int inStatus, boolean inEnabled) {
        if(inEnabled && IsPzaBatteryOK(inStatus)) {
            vImgPosWide.setImageResource(R.drawable.pza_position_wide);
            vImgPosTele.setImageResource(R.drawable.pza_position_tele);
        } else {
            updateZoomPosition(0, 0, 0);
            vImgPosWide.setImageResource(R.drawable.pza_position_wide_disable);
            vImgPosTele.setImageResource(R.drawable.pza_position_tele_disable);
        }
    }

    /**
     * Reads the status afresh and draws the bar only when the fit and battery bits are set and the
     * temp bit is clear. The width is the track width scaled by (curr - min) / (max - min); e.g.
     * min 0, max 100 and curr 25 on a 400-pixel track give 100 pixels.
     */
    private void updateZoomPosition(int currVal, int minVal, int maxVal) {
        int status = getPowerZoomStatus();
        if(IsPzaFit(status) && IsPzaBatteryOK(status) && ! IsPzaTemp(status)) {
            // At the tele end max becomes 0 so the bar collapses; at the wide end curr becomes max
            // so the bar fills the track.
            if(PzaEndStatus(status) == ZoomPositionTele) {
                maxVal = 0;
            } else if(PzaEndStatus(status) == ZoomPositionWide) {
                currVal = maxVal;
            }
            if(maxVal > 0) {
                float endVal = (float)maxVal - (float)minVal;
                float currVal2 = (float)currVal - (float)minVal;
                float currWidth = (float)(vPosition.getWidth()) * currVal2 / endVal;
                float currHeight = (float)(vPosition.getHeight());
                // The bar copies the track's height so the two line up at any size.
                vCurrPos.setLayoutParams(new FrameLayout.LayoutParams((int)currWidth, (int)currHeight));
            } else {
                vCurrPos.setLayoutParams(new FrameLayout.LayoutParams(0, 0));
            }
        } else {
            vCurrPos.setLayoutParams(new FrameLayout.LayoutParams(0, 0));
        }
    }

    /**
     * Builds fresh state drawables on every call. Disabled and pressed images are added before the
     * enabled image, and a StateListDrawable uses the first state that matches, so a pressed
     * button shows its pressed image rather than its selected or normal one.
     */
    private void updateLimitSwitch(boolean inIsSlow, int inStatus, boolean inEnabled) {
        boolean isEnable = inEnabled;
        StateListDrawable btn1 = new StateListDrawable();
        btn1.addState(new int[] {-android.R.attr.state_enabled}, mContext.getResources().getDrawable(R.drawable.pza_speed_btn_fast_disable));
        btn1.addState(new int[] {android.R.attr.state_pressed}, mContext.getResources().getDrawable(R.drawable.pza_speed_btn_fast_on));
        StateListDrawable btn2 = new StateListDrawable();
        btn2.addState(new int[] {-android.R.attr.state_enabled}, mContext.getResources().getDrawable(R.drawable.pza_speed_btn_slow_disable));
        btn2.addState(new int[] {android.R.attr.state_pressed}, mContext.getResources().getDrawable(R.drawable.pza_speed_btn_slow_on));
        // Buttons are enabled only when the caller allows it and both the power-mode bit and the
        // enable bit are set.
        if(isEnable) {
            if(!IsPzaPowerMode(inStatus)) {
                isEnable = false;
            } else {
                if(!IsPzaEnable(inStatus)) {
                    isEnable = false;
                }
            }
        }
        if(isEnable) {
            vBtnFast.setEnabled(true);
            vBtnSlow.setEnabled(true);
            // The selected image marks the current speed: slow mode shows slow selected and fast
            // normal, fast mode the reverse.
            if(inIsSlow) {
                btn1.addState(new int[] {android.R.attr.state_enabled}, mContext.getResources().getDrawable(R.drawable.pza_speed_btn_fast_normal));
                btn2.addState(new int[] {android.R.attr.state_enabled}, mContext.getResources().getDrawable(R.drawable.pza_speed_btn_slow_select));
            } else {
                btn1.addState(new int[] {android.R.attr.state_enabled}, mContext.getResources().getDrawable(R.drawable.pza_speed_btn_fastw_select));
                btn2.addState(new int[] {android.R.attr.state_enabled}, mContext.getResources().getDrawable(R.drawable.pza_speed_btn_slow_normal));
            }
        } else {
            vBtnFast.setEnabled(false);
            vBtnSlow.setEnabled(false);
        }
        vBtnFast.setBackgroundDrawable(btn1);
        vBtnSlow.setBackgroundDrawable(btn2);
    }

    /**
     * Decides whether each panel may be used, then picks each slider image from the panel's
     * enabled result and mDirection; only the panel currently driving shows its on image.
     */
    private void updateControllerParts(int inStatus, boolean inEnabled) {
        boolean isEnable4Wide = inEnabled;
        boolean isEnable4Tele = inEnabled;
        // With the battery bit clear and the slider area on, both panels stay usable and the
        // direction resets, so a touch still reaches positionChangeStarted, which reports it
        // through notifyUserAction instead of driving.
        if(! IsPzaBatteryOK(inStatus) && ((mEnableArea & Enable_ZoomSlider) != 0)) {
            mDirection = PowerZoomStop;
            isEnable4Wide = true;
            isEnable4Tele = true;
        } else {
            if(inEnabled) {
                if(!IsPzaPowerMode(inStatus)) {
                    isEnable4Wide = false;
                    isEnable4Tele = false;
                } else {
                    if(!IsPzaEnable(inStatus)) {
                        isEnable4Wide = false;
                        isEnable4Tele = false;
                    } else {
                        // An end status of ZoomPositionTele turns off the wide panel and
                        // ZoomPositionWide turns off the tele panel; unknown and Z leave both on.
                        switch(PzaEndStatus(inStatus)) {
                            case PowerZoomSettingView.ZoomPositionTele:
                                isEnable4Wide = false;
                                break;
                            case PowerZoomSettingView.ZoomPositionWide:
                                isEnable4Tele = false;
                                break;
                        }
                    }
                }
            }
        }
        // The boolean the panel's enabled call returns chooses between the disabled image and the
        // normal or on image.
        if(vWidePanel.enabled(isEnable4Wide)) {
            switch(mDirection) {
                case PowerZoomWide:
                    vImgCtrlrWide.setImageResource(R.drawable.pza_slider_wide_on);
                    break;
                default:
                    vImgCtrlrWide.setImageResource(R.drawable.pza_slider_wide_normal);
                    break;
            }
        } else {
            vImgCtrlrWide.setImageResource(R.drawable.pza_slider_wide_disable);
        }
        if(vTelePanel.enabled(isEnable4Tele)) {
            switch(mDirection) {
                case PowerZoomTele:
                    vImgCtrlrTele.setImageResource(R.drawable.pza_slider_tele_on);
                    break;
                default:
                    vImgCtrlrTele.setImageResource(R.drawable.pza_slider_tele_normal);
                    break;
            }
        } else {
            vImgCtrlrTele.setImageResource(R.drawable.pza_slider_tele_disable);
        }
    }

    /**
     * Runs updateLayout for sizes, then sets gravities and margins for the device class and
     * orientation, and finally shows the main frame hidden since init. It runs on each size
     * change, rotation included, so both steps follow the current configuration.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        updateLayout();
        final FrameLayout.LayoutParams paramInfo = (FrameLayout.LayoutParams)vInformation.getLayoutParams();
        final FrameLayout.LayoutParams paramLimt = (FrameLayout.LayoutParams)vLimit.getLayoutParams();
        final FrameLayout.LayoutParams paramCtrl = (FrameLayout.LayoutParams)vZoomController.getLayoutParams();
        final LinearLayout.LayoutParams paramMain = (LinearLayout.LayoutParams)vMain.getLayoutParams();
        final LinearLayout.LayoutParams paramPosInfo = (LinearLayout.LayoutParams)vPosInfo.getLayoutParams();
        final LinearLayout.LayoutParams paramWide = (LinearLayout.LayoutParams)vWidePanel.getLayoutParams();
        final LinearLayout.LayoutParams paramTele = (LinearLayout.LayoutParams)vTelePanel.getLayoutParams();
        Configuration config = getResources().getConfiguration();
        if(!mIsTablet) {
            // Panel side margins depend only on the device class; the orientation branches below
            // set gravities and top margins.
            paramWide.leftMargin = MyUtilLib.scrDPI(Margin_Pho_Panel);
            paramWide.rightMargin = MyUtilLib.scrDPI(Margin_Pho_Panel);
            paramTele.leftMargin = MyUtilLib.scrDPI(Margin_Pho_Panel);
            paramTele.rightMargin = MyUtilLib.scrDPI(Margin_Pho_Panel);
            if(config.orientation == Configuration.ORIENTATION_PORTRAIT) { /* portrate */
                setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
                paramInfo.gravity = Gravity.TOP|Gravity.LEFT;
                paramLimt.gravity = Gravity.TOP|Gravity.RIGHT;
                vLimit.setGravity(Gravity.RIGHT);
                paramCtrl.gravity = Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL;
                paramMain.topMargin = MyUtilLib.scrDPI(TopMargin_Port_Pho_Main);
                paramPosInfo.leftMargin = MyUtilLib.scrDPI(Margin_Port_Pho_PosInfo);
            } else {
                /* landscape */
                setGravity(Gravity.CENTER);
                paramInfo.gravity = Gravity.TOP|Gravity.LEFT;
                // Phone landscape puts the info area at the top left and the speed buttons at the
                // bottom left, with the controller centred vertically on the right.
                paramLimt.gravity = Gravity.BOTTOM|Gravity.LEFT;
                vLimit.setGravity(Gravity.CENTER);
                paramCtrl.gravity = Gravity.CENTER_VERTICAL|Gravity.RIGHT;
                paramMain.topMargin = 0;
                paramPosInfo.leftMargin = MyUtilLib.scrDPI(Margin_Land_Pho_PosInfo);
            }
        } else {
            paramWide.leftMargin = MyUtilLib.scrDPI(Margin_Tab_Panel);
            paramWide.rightMargin = MyUtilLib.scrDPI(Margin_Tab_Panel);
            paramTele.leftMargin = MyUtilLib.scrDPI(Margin_Tab_Panel);
            paramTele.rightMargin = MyUtilLib.scrDPI(Margin_Tab_Panel);
            if(config.orientation == Configuration.ORIENTATION_PORTRAIT) { /* portrate */
                setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
                paramInfo.gravity = Gravity.TOP|Gravity.LEFT;
                paramLimt.gravity = Gravity.TOP|Gravity.RIGHT;
                vLimit.setGravity(Gravity.RIGHT);
                paramCtrl.gravity = Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL;
                paramMain.topMargin = MyUtilLib.scrDPI(TopMargin_Port_Tab_Main);
                paramPosInfo.leftMargin = MyUtilLib.scrDPI(Margin_Port_Tab_PosInfo);
            } else {
                /* landscape */
                setGravity(Gravity.CENTER);
                paramInfo.gravity = Gravity.CENTER_VERTICAL|Gravity.LEFT;
                paramLimt.gravity = Gravity.CENTER_VERTICAL|Gravity.LEFT;
                vLimit.setGravity(Gravity.CENTER);
                paramCtrl.gravity = Gravity.CENTER_VERTICAL|Gravity.RIGHT;
                paramMain.topMargin = 0;
                paramPosInfo.leftMargin = MyUtilLib.scrDPI(Margin_Land_Tab_PosInfo);
                // In tablet landscape both info and limit areas are placed at the left edge, so
                // the limit area is moved right by the info width to sit beside it.
                paramLimt.leftMargin = MyUtilLib.scrDPI(Size_Land_Tab_Info.x);
            }
        }
        vInformation.setLayoutParams(paramInfo);
        vLimit.setLayoutParams(paramLimt);
        vZoomController.setLayoutParams(paramCtrl);
        vMain.setLayoutParams(paramMain);
        vPosInfo.setLayoutParams(paramPosInfo);
        vWidePanel.setLayoutParams(paramWide);
        vTelePanel.setLayoutParams(paramTele);
        vMain.setVisibility(VISIBLE);
    }

    /**
     * Sends the panel's current value as the camera's zoom speed, but only while the battery bit
     * is set; otherwise the change is dropped without notifying the listener.
     */
    @Override
    public void positionIndexChanged(PowerZoomControlPanel sender) {
        int status = getPowerZoomStatus();
        if(IsPzaBatteryOK(status)) setZoomSpeed(sender.currentValue);
    }

    /**
     * Starts a drive in the touched panel's direction and redraws the controller with inEnabled
     * true so that slider shows its on image; with the battery bit clear it only reports the touch
     * and leaves mDirection unchanged.
     */
    @Override
    public void positionChangeStarted(PowerZoomControlPanel sender) {
        int status = getPowerZoomStatus();
        if(! IsPzaBatteryOK(status)) {
            if (powerZoomEvent != null) {
                powerZoomEvent.notifyUserAction(sender);
            }
            return;
        }
        // The wide panel is the one with direction 2
        if(sender.direction == 2) {
            mDirection = PowerZoomWide;
        } else {
            mDirection = PowerZoomTele;
        }
        drivePowerZoom(mDirection);
        updateControllerParts(status, true);
    }

    /**
     * Stops the drive and returns the slider images to normal; nothing happens when the battery
     * bit is clear, the same case in which positionChangeStarted started no drive.
     */
    @Override
    public void positionChangeEnded(PowerZoomControlPanel sender) {
        int status = getPowerZoomStatus();
        if(IsPzaBatteryOK(status)) {
            mDirection = PowerZoomStop;
            drivePowerZoom(mDirection);
            updateControllerParts(status, true);
        }
    }

    /**
     * Registers for camera events each time the view is attached, pairing with the removal in
     * onDetachedFromWindow.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EOSEventBroadcaster.getInstance().addEventListener(EOSEvent.EventType.EOS_CAMERA_EVENT, this);
    }

    /**
     * Removes this view from the broadcaster before the superclass detach runs.
     */
    @Override
    protected void onDetachedFromWindow() {
        EOSEventBroadcaster.getInstance().removeEventListener(this);
        super.onDetachedFromWindow();
    }

    /**
     * Dispatches on the event id; ids not listed fall through the switch and are ignored.
     */
    @Override
    public void handleEvent(EOSEvent.EventType inEventType, Object inObject, EOSEvent inEvent) {
        switch (inEvent.getEventID()) {
            case EOS_EVENT_PROPERTY_AVAILLIST_CHANGED: {
                EOSProperty property = (EOSProperty) inEvent.getEventArg();
                if (property != null) {
                    // 1092: power zoom speed property
                    if (property.getPropertyID() == EOSProperty.EOS_PropID_PowerZoom_Speed) {
                        // Both panels take the camera's new number of speed steps.
                        vWidePanel.partitionCount = property.getAvailListCount();
                        vTelePanel.partitionCount = property.getAvailListCount();
                    }
                }
                break;
            }
            case EOS_EVENT_POWERZOOM_INFO_CHANGED: {
                final int status = getPowerZoomStatus();
                // While disabled only the status is recorded, so once parts are enabled the next
                // event is compared with the latest status rather than an older one.
                if(mEnableArea == Disable) {
                    mCurrStatus = status;
                    break;
                }
                // A change in any of the six bits checked by isChangeEnabled triggers a full
                // refresh; otherwise only the controller is redrawn, and only when
                // isUpdateController reports a change and the slider area is on.
                if(isChangeEnabled(mCurrStatus, status)) {
                    if(IsPzaUnlock(status) && !IsPzaTemp(status)) {
                        enableParts(status, true);
                    } else {
                        enableParts(status, false);
                    }
                } else {
                    if(isUpdateController(mCurrStatus, status)) {
                        if((mEnableArea & Enable_ZoomSlider) != 0) {
                            updateControllerParts(status, true);
                        }
                    }
                }
                // Recorded after handling so the next event is compared with this status.
                mCurrStatus = status;
                break;
            }

            case EOS_EVENT_LIVE_VIEW_UPDATE: {
                // Get liveview data
                if (mEnableArea != Disable) {
                    // Live-view frames carry the current, minimum and maximum zoom positions that
                    // feed the position bar.
                    EOSData.EOSLiveViewData evfData = (EOSData.EOSLiveViewData) inEvent.getEventArg();
                    if (evfData != null) {
                    	if ((mEnableArea & Enable_ZoomPosition) != 0) {
                            updateZoomPosition(evfData.getPzCurPos(), evfData.getPzMinPos(), evfData.getPzMaxPos());
                    	}
                    }
                }
                break;
            }
        }

    }

    /**
     * Does nothing without a connected camera. Slow mode ORs PowerZoomLimit onto wide or tele
     * only, so a stop is always sent as plain 0 and a slow wide drive becomes 1 | 16 = 17.
     */
    private void drivePowerZoom(int inDirection) {
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        if (camera != null && camera.isConnected()) {
            int direct = inDirection;
            if (mIsSlowMode == true && inDirection != PowerZoomStop) {
                direct |= PowerZoomLimit;
            }
            camera.drivePowerZoom(direct, false, null);
        }
    }

    /**
     * Writes the value as a UINT32 PowerZoom_Speed property; skipped when no camera is connected.
     */
    private void setZoomSpeed(int inValue) {
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        if (camera != null && camera.isConnected()) {
            EOSProperty property = EOSProperty.newInstanceProperty(EOSProperty.EOS_PropID_PowerZoom_Speed, EOSProperty.EOSDataType.EOS_DATA_TYPE_UINT32, inValue);
            EOSCore.getInstance().getConnectedCamera().setPropertyData(property, true, null);
        }
    }

    /**
     * Returns 0 unless a connected camera reports a speed property with an available list; that 0
     * then becomes the panels' step count.
     */
    private int getSpeedStepCount() {
        int count = 0;
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        if (camera != null && camera.isConnected()) {
            EOSProperty property = camera.getPowerZoomSpeed();
            if (property != null) {
            	if (property.getAvailList() != null) {
            		count = property.getAvailListCount();
            	}
            }
        }
        return count;
    }	
	
    /**
     * Returns 0 when no camera is connected, which makes every Pza bit test read false.
     */
    public int getPowerZoomStatus() {
        int status = 0;
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        if (camera != null && camera.isConnected()) {
            status = camera.getPowerZoomStatus();
        }
        return status;
    }
    
    /**
     * True when any of the enable, power-mode, fit, battery, unlock or temp bits differ; the
     * driving, limit and end-position bits are not compared.
     */
    private boolean isChangeEnabled(int inOld, int inNew) {
        boolean result = IsPzaEnable(inOld) != IsPzaEnable(inNew);
        result = result || (IsPzaPowerMode(inOld) != IsPzaPowerMode(inNew));
        result = result || (IsPzaFit(inOld) != IsPzaFit(inNew));
        result = result || (IsPzaBatteryOK(inOld) != IsPzaBatteryOK(inNew));
        result = result || (IsPzaUnlock(inOld) != IsPzaUnlock(inNew));
        result = result || (IsPzaTemp(inOld) != IsPzaTemp(inNew));
        return result;
    }

    /**
     * True when the driving bit changed. Otherwise it is true only when the end code changed to Z,
     * Tele or Wide; no change, or a change to unknown (0), gives false. E.g. 0x18 to 0x10 gives
     * true, 0x18 to 0 gives false.
     */
    private boolean isUpdateController(int inOld, int inNew) {
        boolean result = true;
        if(IsPzaDriving(inOld) == IsPzaDriving(inNew)) {
            int oldEnd = PzaEndStatus(inOld);
            int newEnd = PzaEndStatus(inNew);
            if(oldEnd == newEnd) {
                result = false;
            } else {
                switch(newEnd) {
                    case PowerZoomSettingView.ZoomPositionZ:
                    case PowerZoomSettingView.ZoomPositionTele:
                    case PowerZoomSettingView.ZoomPositionWide:
                        break;
                    default:
                        result = false;
                        break;
                }
            }
        }
            return result;
            	
    }   
}
