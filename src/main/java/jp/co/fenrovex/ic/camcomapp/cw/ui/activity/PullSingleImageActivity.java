/*
 * Shows one camera image at a time, from the full list or from one group, with Previous/Next
 * paging, a tap that toggles full screen or opens a group, and saving of the original. onResume
 * waits on a thread for the thumbnail flag. Then previewPicture redraws on the UI thread and
 * requests whatever the current item still lacks: the group id list, thumbnails or a large
 * preview. The PullEventListener callbacks drop responses from another request source, stop when
 * the camera is not running, and often restart through previewPicture. Saving runs through
 * SaveImageOperationHandler, the resize, space and transcode dialogs, then showProgressDialog,
 * whose handler closes after originalImageNotify.
 */
package jp.co.fenrovex.ic.camcomapp.cw.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import jp.co.fenrovex.android.imagelink.ImageLinkService;
import jp.co.fenrovex.ic.camcomapp.cw.R;
import jp.co.fenrovex.ic.camcomapp.cw.camera.CameraInfo;
import jp.co.fenrovex.ic.camcomapp.cw.camera.CameraStatusType;
import jp.co.fenrovex.ic.camcomapp.cw.data.DataDefine;
import jp.co.fenrovex.ic.camcomapp.cw.data.DataManager;
import jp.co.fenrovex.ic.camcomapp.cw.data.DataType;
import jp.co.fenrovex.ic.camcomapp.cw.data.GalleyRegistResult;
import jp.co.fenrovex.ic.camcomapp.cw.data.ImageObject;
import jp.co.fenrovex.ic.camcomapp.cw.listener.GpsEventListener;
import jp.co.fenrovex.ic.camcomapp.cw.listener.GpsEventNotifier;
import jp.co.fenrovex.ic.camcomapp.cw.listener.ImageLinkConnectListenerBase;
import jp.co.fenrovex.ic.camcomapp.cw.listener.PullEventListener;
import jp.co.fenrovex.ic.camcomapp.cw.listener.PullEventNotifier;
import jp.co.fenrovex.ic.camcomapp.cw.service.ImageLinkUtil;
import jp.co.fenrovex.ic.camcomapp.cw.service.RequestCommand;
import jp.co.fenrovex.ic.camcomapp.cw.service.RequestManager;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnInfo;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnUtil;
import jp.co.fenrovex.ic.camcomapp.cw.util.HorizontalProgressDialog;
import jp.co.fenrovex.ic.camcomapp.cw.util.ResizeDialogInfo;
import jp.co.fenrovex.ic.camcomapp.cw.util.SavedObjectIdManager;
import jp.co.fenrovex.ic.camcomapp.share.dialog.DeleteGeoTagDialogInterface;
import jp.co.fenrovex.ic.camcomapp.share.dialog.DialogManager;
import jp.co.fenrovex.ic.camcomapp.share.dialog.ResizeDialogInterface;
import jp.co.fenrovex.ic.camcomapp.share.dialog.ResizeDialogManager;
import jp.co.fenrovex.ic.camcomapp.share.permission.UserPermission;
import jp.co.fenrovex.ic.camcomapp.share.util.ImageOverView;
import jp.co.fenrovex.ic.camcomapp.share.util.LocaleUtil;
import jp.co.fenrovex.ic.camcomapp.share.util.ToastUtil;
import jp.co.fenrovex.ic.camcomapp.share.util.ViewEventListener;

/**
 * [Pull Single Image Activity]
 *
 */
public class PullSingleImageActivity  extends BaseActivity implements
		ImageLinkConnectListenerBase,
		PullEventListener,
		GpsEventListener,
		ViewEventListener
{
	/** debug */
	private static boolean DEBUG = CmnUtil.getLogStatus();
	private static String TAG = "PullSingleImageActivity";

	/** key */
	private static String KEY = "ImageInfoKey";

	/**  Drag detection distance  */
	private static final int EFFECTIVELY_DISTANCE = 50;

	/** Max number of grouped images in this activity. */
	private static final int MAX_CHILD_NUM = 6;

	/** No menu open */
	private static final int MENU_NONE = 0;
	/** Save menu open */
	private static final int MENU_SAVE = 1;
	/** Menu status */
	private static int menuMode = MENU_NONE;

	/** Displayed image ID */
	private static long imageId;

	/** static CmnInfo object */
	private static CmnInfo cmnInfo = CmnInfo.getInstance();

	/** camera info */
	private static CameraInfo cameraInfo = CameraInfo.getInstance();

	/** data manager */
	private static DataManager dataManager;

	/** Path of the obtained original image */
	private static String oriPath = "";

	/** context */
	private Context mContext;

	/** Handler for run */
	private Handler progressHandler;
	/** Message */
	private Message handlerMsg;
	/** ProgressDialog */
	private HorizontalProgressDialog progressDialog;

	/** Previous button */
	private ImageButton btnPrevious;
	/** Next button */
	private ImageButton btnNext;
	/** window progress */
	private ProgressBar progress;

	/** Base view receiving touch events */
	private View baseView;

	/** ImageOverView for Icon  */
	private ImageOverView imgOverViewForIcon;

	/** ImageOverView for GroupedImage  */
	private ImageOverView imgOverViewForBundleImg;

	/** Target view of ImageOverView(Icon)  */
	private ImageView imgPicture;

	/** Target view of ImageOverView(GroupedImage)  */
	private ImageView[] groupedImgPictures;

	/** DropShadowView */
	private DropShadowView dropShadowView;

	/** DropShadowView list */
	private DropShadowView[] dropShadowViews;

	/** Outline views  */
	private OutlineView[] outLineViews;

	/**  ImageOverView for Icon  */
	private FrameLayout.LayoutParams paramsForIcon;
	/**  ImageOverView for grouped image  */
	private FrameLayout.LayoutParams paramsForBundleImg;

	/** movie resolution icon of Single mode  */
	ImageView resoIcon4Single = null;
	/** format icon of Single mode  */
	ImageView formatIcon4Single = null;
	/** GeoTag icon of Single mode  */
	ImageView geoTagIcon4Single = null;
	/** Downloaded icon of Single mode  */
	ImageView downloadIcon4Single = null;
	/** movie resolution icon of Full Screen mode  */
	ImageView resoIcon4FullSc = null;
	/** format icon of Full Screen mode  */
	ImageView formatIcon4FullSc = null;
	/** GeoTag icon of Full Screen mode  */
	ImageView geoTagIcon4FullSc = null;
	/** Downloaded icon of Full Screen mode  */
	ImageView downloadIcon4FullSc = null;
	/** Top bar view  */
	private View topBar = null;
	/** Image info icon of Single mode  */
	private View imageInfoIcon4Single = null;
	/** Image info icon of Full Screen mode  */
	private View imageInfoIcon4FullSc = null;
	/** Image info area  */
	private View imageInfoArea = null;
	/** Bottom bar view  */
	private View bottomBar = null;

	/** mProcessPhase  */
	private PullSingleProcessPhase mProcessPhase = PullSingleProcessPhase.OBTAIN_GROUP_THUMBNAIL;

	/** DataType TextViews  */
	private TextView dataTypeText;
	/** DateTime TextViews  */
	private TextView dateTimeText;
	/** Tv TextViews  */
	private TextView tvText;
	/** Av TextViews  */
	private TextView avText;
	/** ISO TextViews  */
	private TextView isoText;
	/** Exposure TextViews  */
	private TextView exposureText;
	/** Capture Time TextViews  */
	private TextView captureTimeText;
	/** ISO icon  */
	private ImageView isoIcon;
	/** Exposure icon  */
	private ImageView exposureIcon;

	/** Base edge offset value of OutlineView  */
	private static final int OUTLINE_BASE_EDGE_OFFSET = 1;
	/** Offset X of groupedPreview  */
	private int[] groupedImgOffsetX;
	/** Offset Y of groupedPreview  */
	private int[] groupedImgOffsetY;
	/** Angle of groupedPreview  */
	private int[] groupedImgAngle;

	/** Touch down X  */
	private float down_x=0;
	/** Touch down Y  */
	private float down_y=0;

	/** Last index of the preview list */
	private int previewCount = 0;

	/** Preview image position */
	private int previewPosition = 0;

	/** Full screen mode flag  */
	private boolean fullScreenFlag = false;

	/** Current Activity is top flag  */
	private static boolean homeFlg;

	/** Object data flag  */
	private static boolean objDataFlg = false;

	/** Preview Width  */
	private int imgWidth = 0;
	/** Preview Height  */
	private int imgHeight = 0;

	/** Flag of obtaining original image  */
	private boolean requestCommand = false;

	/** Handler of previewPicture() */
	private final Handler handlerPull = new Handler();

	/** Share dialog */
	private DialogManager mShareDlg = null;

	/** GeoTag appended image flag  */
	private boolean isGeo = false;

	/** ResizeDialogManager object */
	private ResizeDialogManager mSetResizeDlg = null;

	/** Handler for UI thread */
	private final Handler mHandlerUI = new Handler();

	/**  Save setting flag */
	private boolean saveFlag = true;

	/**  Skip releasing the camera status block on dismiss */
	private boolean ignoreDismissReset = false;

	/** Grouped image flag  */
	private boolean groupedFlag = false;

	/**  Menu open enabled flag */
	private boolean canOpenMenu = true;

	/**
	 * Whether the user wants the image info area shown. onResume reads it from the default
	 * SharedPreferences under KEY, and switchShowingImageInfo writes it back. setImageInfo shows
	 * the area only while this is true and full screen is off, and changeScreenMode restores the
	 * area when leaving full screen.
	 */
	private boolean isShowingImageInfo = false;

    /**
     * Activity生成時
     * savedInstanceState ステートデータ
     * @return [void型]
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

    	super.onCreate(savedInstanceState);
		if (DEBUG) {
			Log.v(TAG,"onCreate");
		}
		// The application context is handed to CmnUtil before the connection check, so it is set
		// even when the camera is not running and the rest of onCreate is skipped.
		CmnUtil.setApplicationContext(this.getApplicationContext());

		// 接続中でない場合処理しない
		if (cameraInfo.getStatus() == CameraStatusType.RUN) {
			// Activityのステータスをtrueにする
			CmnUtil.setAppStatus(true);

    		// mContext and every view field below are assigned only in this running branch.
    		// onSaveClicked, showResizeDialog, originalImageNotify, switchShowingImageInfo and the
    		// drawing methods rely on onCreate having run while the camera was running.
    		mContext = this;
    		// レイアウトを作成
            setContentView(R.layout.pull_singleimage);
			btnPrevious = (ImageButton) this.findViewById(R.id.btn_previous);
			btnNext = (ImageButton) this.findViewById(R.id.btn_next);
			progress = (ProgressBar) this.findViewById(R.id.prg_wait);
			imgPicture = (ImageView) this.findViewById(R.id.img_picture);
			dropShadowView= (DropShadowView)this.findViewById(R.id.img_drop_shadow);

			resoIcon4Single =(ImageView) this.findViewById(R.id.pullsingle_icon_movresolution_for_single);
			resoIcon4FullSc =(ImageView) this.findViewById(R.id.pullsingle_icon_movresolution_for_fullsc);
			formatIcon4Single =(ImageView) this.findViewById(R.id.pullsingle_icon_format_for_single);
			formatIcon4FullSc =(ImageView) this.findViewById(R.id.pullsingle_icon_format_for_fullsc);
			geoTagIcon4Single =(ImageView) this.findViewById(R.id.pullsingle_icon_geotag_for_single);
			geoTagIcon4FullSc =(ImageView) this.findViewById(R.id.pullsingle_icon_geotag_for_fullsc);
			downloadIcon4Single =(ImageView) this.findViewById(R.id.pullsingle_icon_download_for_single);
			downloadIcon4FullSc =(ImageView) this.findViewById(R.id.pullsingle_icon_download_for_fullsc);

			loadImageInfoLayout();

			topBar =this.findViewById(R.id.topbar);
			bottomBar =this.findViewById(R.id.bottom_bar);
			imageInfoIcon4Single = this.findViewById(R.id.image_info_icon_for_pullsingle);
			imageInfoIcon4FullSc = this.findViewById(R.id.image_info_icon_for_pullfullsc);

			// Resolution icons start INVISIBLE while the format, geotag and download icons start
			// GONE. setDrawIcon later shows or hides each pair together: one copy for the normal
			// layout and one for full screen.
			resoIcon4Single.setVisibility(View.INVISIBLE);
			resoIcon4FullSc.setVisibility(View.INVISIBLE);
			formatIcon4Single.setVisibility(View.GONE);
			formatIcon4FullSc.setVisibility(View.GONE);
			geoTagIcon4Single.setVisibility(View.GONE);
			geoTagIcon4FullSc.setVisibility(View.GONE);
			downloadIcon4Single.setVisibility(View.GONE);
			downloadIcon4FullSc.setVisibility(View.GONE);
			imageInfoIcon4FullSc.setVisibility(View.GONE);
			// The info area starts hidden whatever the stored preference says. onResume reads the
			// preference, and setImageInfo shows the area once an image's data has been filled in.
			setVisibilityImageInfo(false);

			// All three top bar buttons start hidden; only the back button is made visible again
			// below, once the list mode is known.
			this.findViewById(R.id.topbar_button).setVisibility(View.INVISIBLE);
			this.findViewById(R.id.topbar_home_button).setVisibility(View.INVISIBLE);
			this.findViewById(R.id.topbar_back_button).setVisibility(View.INVISIBLE);

			// iOverViewの初期化
			imgOverViewForIcon = new ImageOverView(this.getApplicationContext(),null);
			// The icon overlay fills its parent and reports view events to this activity.
			// previewPicture shows it for single images and hides it for groups.
			paramsForIcon = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);	 
			// iOverViewレイアウトを設定
			imgOverViewForIcon.setLayoutParams(paramsForIcon);
			imgOverViewForIcon.setClickable(true);
			imgOverViewForIcon.setListener(this);

			// The group overlay starts as a centered square, groupedSingleSmallWidth on each side.
			// adjustGroupedImageViewSize replaces its layout with that of slot 0 whenever slot 0
			// is sized.
			imgOverViewForBundleImg = new ImageOverView(this.getApplicationContext(),null);
			paramsForBundleImg = new FrameLayout.LayoutParams(this.getResources().getDimensionPixelSize(R.dimen.groupedSingleSmallWidth),
					this.getResources().getDimensionPixelSize(R.dimen.groupedSingleSmallWidth));	 
			paramsForBundleImg.gravity = Gravity.CENTER;
			// iOverViewレイアウトを設定
			imgOverViewForBundleImg.setLayoutParams(paramsForBundleImg);
			imgOverViewForBundleImg.setListener(this);

			// Each slot index names one picture view, one drop shadow and one outline. Index 0
			// holds the group's first member. The three arrays have exactly MAX_CHILD_NUM entries,
			// which bounds every slot loop in the class.
			groupedImgPictures = new ImageView[MAX_CHILD_NUM];
			groupedImgPictures[0] = (ImageView) this.findViewById(R.id.img_picture1);
			groupedImgPictures[1] = (ImageView) this.findViewById(R.id.img_picture2);
			groupedImgPictures[2] = (ImageView) this.findViewById(R.id.img_picture3);
			groupedImgPictures[3] = (ImageView) this.findViewById(R.id.img_picture4);
			groupedImgPictures[4] = (ImageView) this.findViewById(R.id.img_picture5);
			groupedImgPictures[5] = (ImageView) this.findViewById(R.id.img_picture6);

			dropShadowViews = new DropShadowView[MAX_CHILD_NUM];
			dropShadowViews[0]= (DropShadowView)this.findViewById(R.id.img_drop_shadow1);
			dropShadowViews[1]= (DropShadowView)this.findViewById(R.id.img_drop_shadow2);
			dropShadowViews[2]= (DropShadowView)this.findViewById(R.id.img_drop_shadow3);
			dropShadowViews[3]= (DropShadowView)this.findViewById(R.id.img_drop_shadow4);
			dropShadowViews[4]= (DropShadowView)this.findViewById(R.id.img_drop_shadow5);
			dropShadowViews[5]= (DropShadowView)this.findViewById(R.id.img_drop_shadow6);

			outLineViews = new OutlineView[MAX_CHILD_NUM];
			outLineViews[0] = (OutlineView)this.findViewById(R.id.img_outline1);
			outLineViews[1] = (OutlineView)this.findViewById(R.id.img_outline2);
			outLineViews[2] = (OutlineView)this.findViewById(R.id.img_outline3);
			outLineViews[3] = (OutlineView)this.findViewById(R.id.img_outline4);
			outLineViews[4] = (OutlineView)this.findViewById(R.id.img_outline5);
			outLineViews[5] = (OutlineView)this.findViewById(R.id.img_outline6);

			Resources res = this.getResources();
			groupedImgOffsetX = new int [MAX_CHILD_NUM];
			groupedImgOffsetY = new int [MAX_CHILD_NUM];
			groupedImgAngle = new int [MAX_CHILD_NUM];

			// Per-slot placement comes from dimension resources. The angle is read with
			// getDimensionPixelOffset as well, and its integer result is passed to rotateImage as
			// degrees.
			groupedImgOffsetX[0] = res.getDimensionPixelOffset(R.dimen.groupedPreview1OffsetX);
			groupedImgOffsetY[0] = res.getDimensionPixelOffset(R.dimen.groupedPreview1OffsetY);
			groupedImgAngle[0] = res.getDimensionPixelOffset(R.dimen.groupedPreview1Angle);

			groupedImgOffsetX[1] = res.getDimensionPixelOffset(R.dimen.groupedPreview2OffsetX);
			groupedImgOffsetY[1] = res.getDimensionPixelOffset(R.dimen.groupedPreview2OffsetY);
			groupedImgAngle[1] = res.getDimensionPixelOffset(R.dimen.groupedPreview2Angle);

			groupedImgOffsetX[2] = res.getDimensionPixelOffset(R.dimen.groupedPreview3OffsetX);
			groupedImgOffsetY[2] = res.getDimensionPixelOffset(R.dimen.groupedPreview3OffsetY);
			groupedImgAngle[2] = res.getDimensionPixelOffset(R.dimen.groupedPreview3Angle);

			groupedImgOffsetX[3] = res.getDimensionPixelOffset(R.dimen.groupedPreview4OffsetX);
			groupedImgOffsetY[3] = res.getDimensionPixelOffset(R.dimen.groupedPreview4OffsetY);
			groupedImgAngle[3] = res.getDimensionPixelOffset(R.dimen.groupedPreview4Angle);

			groupedImgOffsetX[4] = res.getDimensionPixelOffset(R.dimen.groupedPreview5OffsetX);
			groupedImgOffsetY[4] = res.getDimensionPixelOffset(R.dimen.groupedPreview5OffsetY);
			groupedImgAngle[4] = res.getDimensionPixelOffset(R.dimen.groupedPreview5Angle);

			groupedImgOffsetX[5] = res.getDimensionPixelOffset(R.dimen.groupedPreview6OffsetX);
			groupedImgOffsetY[5] = res.getDimensionPixelOffset(R.dimen.groupedPreview6OffsetY);
			groupedImgAngle[5] = res.getDimensionPixelOffset(R.dimen.groupedPreview6Angle);

			DisplayMetrics dm = res.getDisplayMetrics(); 
			// Outline thickness is one density-scaled pixel, truncated to an int: density 1.5
			// gives 1 pixel and density 3.0 gives 3 pixels.
			int outlineThickness = (int)(dm.density * OUTLINE_BASE_EDGE_OFFSET);
			int outlineColor = res.getColor(R.color.GrayOutline);
			int dropRadius = res.getDimensionPixelSize(R.dimen.dropShadow);
			int dropColor = res.getColor(R.color.PullSingleDropShadow);

			// Each slot's picture, shadow and outline get the same offset and angle, so the three
			// stay stacked on each other. All start invisible; adjustGroupedImageViewSize shows
			// the ones a group uses.
			for (int idx = 0; idx < MAX_CHILD_NUM; idx++) {
				groupedImgPictures[idx].setVisibility(View.INVISIBLE);
				rotateImage(groupedImgPictures[idx], groupedImgOffsetX[idx], groupedImgOffsetY[idx], groupedImgAngle[idx]);

				dropShadowViews[idx].setVisibility(View.INVISIBLE);
				dropShadowViews[idx].setShadow(dropRadius, dropColor);
				rotateImage(dropShadowViews[idx], groupedImgOffsetX[idx], groupedImgOffsetY[idx], groupedImgAngle[idx]);

				outLineViews[idx].setVisibility(View.INVISIBLE);
				outLineViews[idx].setOutline(outlineThickness, outlineColor);
				rotateImage(outLineViews[idx], groupedImgOffsetX[idx], groupedImgOffsetY[idx], groupedImgAngle[idx]);
			}

			// The single-image drop shadow is set up like the group shadows but gets no rotation
			// or offset.
			dropShadowView.setVisibility(View.INVISIBLE);
			dropShadowView.setShadow(dropRadius, dropColor);

			// インスタンスを生成
			dataManager = DataManager.getInstance();
			// 画像IDを取り出す
			imageId = getIntent().getLongExtra("imageId", 0);

			try {
	       		//サムネイルのポインタ位置を取得
	            previewPosition = dataManager.imageIdToPoisition(imageId);
	            // previewPosition must be set before this call, because checkProcessPhase looks up
	            // the image at that position. An id that maps to no image yields
	            // OBTAIN_GROUP_IDTYPE.
	            mProcessPhase = checkProcessPhase();

	       		// previewCount holds the last valid index, not the count. With 12 images in the
	       		// full list it is 11. For a group it is one less than the size of the group list
	       		// at getPullMultiIndex. showNextPicture clamps to it, and setShowPos adds one back
	       		// for display.
	       		if ( dataManager.getGroupedObjIdActionInfo() == DataType.GET_ALL_IMAGE ){
	       			previewCount = dataManager.getSize() -1;
	       			this.findViewById(R.id.topbar_back_button).setVisibility(View.VISIBLE);
	       		}
	       		else {
	       			ArrayList<ImageObject> groupedImageObjList =
	       					dataManager.getGroupedImageObjectArrayList(dataManager.getPullMultiIndex());
	       			previewCount = groupedImageObjList.size() -1;
	       			this.findViewById(R.id.topbar_back_button).setVisibility(View.VISIBLE);
	       		}

	       		this.findViewById(R.id.topbar_info).setVisibility(View.VISIBLE);

	            // Previous/Nextボタンのフラグを初期化
	       		refreshButtonState();

	       		CmnUtil.setAppStatus(true);

	       		// With objDataFlg false, a tap on a single image does nothing until a large
	       		// preview or an original arrives. The back key also cancels pending requests while
	       		// it is false.
	       		objDataFlg = false;
	       		requestCommand = false;
	       		canOpenMenu = true;
	       		baseView = this.findViewById(R.id.img_base);
	       		// The touch listener returns false on every path, so the base view never consumes
	       		// the gesture. Only ACTION_DOWN and ACTION_UP are inspected; movement in between
	       		// is ignored.
	       		baseView.setOnTouchListener(
						new View.OnTouchListener()
						{
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								try {
									if (!isForeground) {
										if (DEBUG) {
											Log.v(TAG,"onTouch : background.");
										}
									}
									else if(event.getAction() == MotionEvent.ACTION_DOWN){
										down_x=event.getX();//X座標取得
										down_y=event.getY();//Y座標取得
									}
									else if(event.getAction() == MotionEvent.ACTION_UP){
										// The image is looked up when the finger lifts, so a tap
										// acts on whatever position is current at that moment.
										ImageObject imageObject = dataManager.getImageObjectPosition(previewPosition);
										if ( null == imageObject ){
											if (DEBUG) {
												Log.v(TAG,"onTouch() imageObject is null");
											}
											return false;
										}

										// A group is recognised by action info 1 together with
										// more than one member. onConfigurationChanged,
										// thumbnailListNotify, largeThumbnailNotify,
										// previewPicture and checkProcessPhase repeat the same
										// test, so a change must be made in all of them.
										boolean grouped = false;
										int groupedNum = imageObject.getGroupedNum();
										int action = dataManager.getGroupedObjIdActionInfo();
										if ((1 == action) && (groupedNum > 1) ){
											grouped = true;
										}

										// A single image ignores taps until objDataFlg is set. A
										// group ignores taps only while its id/type list is still
										// being fetched, so a partly loaded stack can still be
										// opened.
										if (!grouped){
											if (!objDataFlg){
												return false;
											}
										}
										else{
								   			if ( DEBUG ) {
								   				Log.v(TAG,"onTouch() mProcessPhase is " + mProcessPhase);
								   			}
								   			
											if (mProcessPhase == PullSingleProcessPhase.OBTAIN_GROUP_IDTYPE){
												return false;
											}
										}

										// Only a release within 50 pixels of the press on both
										// axes counts as a tap. Pressing at (100, 200) and lifting
										// at (130, 240) gives distances 30 and 40, which is a tap.
										// Lifting at (160, 200) gives 60 horizontally, and nothing
										// happens, since swipes do not page.
										float w_x=Math.abs(event.getX()-down_x);
										float w_y=Math.abs(event.getY()-down_y);
										if(EFFECTIVELY_DISTANCE>w_x && EFFECTIVELY_DISTANCE>w_y){
											if (!grouped){
												changeScreenMode(v);
											}
											else{
									   			// Before the group list opens, pending requests are
									   			// cancelled, the save count is reset and the
									   			// thumbnail flag is set. Action info switches to
									   			// GET_GROUPED_IMAGE, which also changes
									   			// getRequestSrcType. homeFlg goes false so that
									   			// onPause leaves the app status set for the next
									   			// activity.
									   			RequestManager.cancelRequestForImageLink(ImageLinkUtil.getServiceMessenger());
									   			CmnUtil.resetSaveCount();
									   			CmnUtil.setThmFlag(true);
									   			progress.setVisibility(View.INVISIBLE);
									   			dataManager.setGroupedObjIdActionInfo(DataType.GET_GROUPED_IMAGE);
									   			homeFlg = false;

									   			// グループ内一覧画面に遷移
									   			Intent intent;
									   			intent= new Intent(PullSingleImageActivity.this, PullMultiImageActivity.class);
									   			startActivity(intent);
									   			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
											}
										}
									}
								}
								catch (Exception e) {
									e.printStackTrace();
									if (DEBUG){
										Log.e(TAG, "imgPicture.onTouch exception message=" + e.getLocalizedMessage());
									}
								}
								return false;
							}
						}
					);
			} catch (Exception e) {
				e.printStackTrace();
				if (DEBUG){
					Log.e(TAG, "onCreate exception message=" + e.getLocalizedMessage());
				}
			}
		}
		else {
			if (DEBUG){
				Log.i(TAG, "onCreate() not run camera status");
			}
			// When the camera is not running, setContentView is never called and the device is
			// only reported as gone through ImageLinkUtil.
			ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());
		}
    }

    /**
     * レイアウトを読み込む
     * @return [void型]
     */
    private void loadImageInfoLayout() {
    	// 一旦消す
		this.findViewById(R.id.image_info_area_portlait).setVisibility(View.GONE);
		// Both orientation variants are hidden first, so only the area chosen below can become
		// visible, and only when setVisibilityImageInfo asks for it.
		this.findViewById(R.id.image_info_area_landscape).setVisibility(View.GONE);

    	// The TextView and icon fields are re-bound to the children of the area for the current
    	// orientation. After a rotation their text is empty until setImageInfo fills it again,
    	// which onConfigurationChanged does.
    	Configuration config = getResources().getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
        	// 縦向き
	        imageInfoArea = this.findViewById(R.id.image_info_area_portlait);
	        dataTypeText = (TextView)imageInfoArea.findViewById(R.id.datatype_val_textview);
	        dateTimeText = (TextView)imageInfoArea.findViewById(R.id.datetime_val_textview);
			tvText = (TextView)imageInfoArea.findViewById(R.id.tv_val_textview);
			avText = (TextView)imageInfoArea.findViewById(R.id.av_val_textview);
			isoText = (TextView)imageInfoArea.findViewById(R.id.iso_val_textview);
			exposureText = (TextView)imageInfoArea.findViewById(R.id.exposure_val_textview);
			captureTimeText = (TextView)imageInfoArea.findViewById(R.id.capturetime_val_textview);
			isoIcon = (ImageView)imageInfoArea.findViewById(R.id.iso_val_imageview);
			exposureIcon = (ImageView)imageInfoArea.findViewById(R.id.exposure_val_imageview);
        } else {
            // 横向き
	        imageInfoArea = this.findViewById(R.id.image_info_area_landscape);
	        dataTypeText = (TextView)imageInfoArea.findViewById(R.id.datatype_val_textview);
	        dateTimeText = (TextView)imageInfoArea.findViewById(R.id.datetime_val_textview);
			tvText = (TextView)imageInfoArea.findViewById(R.id.tv_val_textview);
			avText = (TextView)imageInfoArea.findViewById(R.id.av_val_textview);
			isoText = (TextView)imageInfoArea.findViewById(R.id.iso_val_textview);
			exposureText = (TextView)imageInfoArea.findViewById(R.id.exposure_val_textview);
			captureTimeText = (TextView)imageInfoArea.findViewById(R.id.capturetime_val_textview);
			isoIcon = (ImageView)imageInfoArea.findViewById(R.id.iso_val_imageview);
			exposureIcon = (ImageView)imageInfoArea.findViewById(R.id.exposure_val_imageview);
        }
    }

    /**
     * Activityが終了する時に呼び出される
     *
     * @return [void型]
     */
	@Override
    protected void onDestroy() {
    	super.onDestroy();
    	if (DEBUG){
    		Log.v(TAG,"onDestroy");
    	}

    	try {
    		// Listeners are detached first. Drawables are cleared only in the running state,
    		// mirroring onCreate, which binds the views only then. Any exception is logged and
    		// swallowed.
    		imgOverViewForIcon.setListener(null);
    		imgOverViewForBundleImg.setListener(null);

    		if (cameraInfo.getStatus() == CameraStatusType.RUN) {
    			imgPicture.setImageDrawable(null);
    			for (int idx = 0; idx < MAX_CHILD_NUM; idx++) {
    				groupedImgPictures[idx].setImageDrawable(null);
    			}
    		}
		} catch (Exception e) {
			e.printStackTrace();
    		if (DEBUG){
    			Log.e(TAG, "onDestroy exception message=" + e.getLocalizedMessage());
    		}
		}
	}

	/**
	 * Activityが上に表示する時に呼び出される
	 *
	 * @return [void型]
	 */
	@Override
	protected void onResume(){
	    super.onResume();
    	if (DEBUG){
    		Log.v(TAG,"onResume");
    	}

    	try {
	    	// 接続中の場合
	    	if (cameraInfo.getStatus() == CameraStatusType.RUN) {
	    		// Activityのステータスをtrueにする
				CmnUtil.setAppStatus(true);
	    	}

			/** 各リスナーに自分自身（PullSingleImageActivity）を登録 */
			PullEventNotifier.getInstance().setPullEventListener(this);
			GpsEventNotifier.getInstance().setGpsEventListener(this);

    		// Get information saved 
    		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
    		// Read 
    		isShowingImageInfo = sp.getBoolean(KEY, false);

	    	// Contextを更新
    		CmnUtil.setContext(this);
	    	// フラグセット
	        homeFlg = true;
	        // homeFlg true marks this activity as on top, so onPause clears the app status unless
	        // a navigation path cleared homeFlg first. groupedFlag is reset so a thumbnail list is
	        // read as a single-image list until requestThum finds a group.
	        groupedFlag = false;

	        dataManager.setViewingSingleImageFlag(true);

	        mProcessPhase = checkProcessPhase();
	        // menuMode is reset only when neither the share dialog nor the progress dialog is
	        // showing. A save in progress therefore keeps MENU_SAVE, which progressStatusNotify
	        // and progressHandler depend on.
	        if(	!(mShareDlg != null && mShareDlg.isShowing())
	        	&& !(progressDialog != null && progressDialog.isShowing()) ){
	        	menuMode = MENU_NONE;
	        }

	        // existsAllDirectory may set the no-save flag. The flag is cleared first so that only
	        // this check's result counts. A set flag is handled like a lost device, and no picture
	        // is loaded.
	        CmnUtil.setNoSaveChange(false);
	        CmnUtil.existsAllDirectory();
	        // 保存失敗の場合
	        if(CmnUtil.getNoSaveChange()){
	        	if (DEBUG){
	        		Log.i(TAG, "onResume() no save change");
	        	}
	        	ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());
	        }
	        else {
	    		// Download stays disabled until largeThumbnailNotify or showPreviewPicture has a
	    		// single image ready.
	    		findViewById(R.id.btn_download).setEnabled(false);

	    		// The waiting thread polls without sleeping until the thumbnail flag is set, then
	    		// calls previewPicture once. It also ends when the camera status leaves RUN.
	    		// previewPicture posts to a handler created on the UI thread, so the drawing
	    		// itself runs there.
	    		new Thread(
	    				new Runnable() {
	    					@Override
	    					public void run() {
	    						try {
		    						while(true){
		    							if(CmnUtil.getThmFlag()){
		    								previewPicture(previewPosition);
		    								break;
		    							}
		    					    	// 未接続の場合ループを抜ける
		    							if (cameraInfo.getStatus() != CameraStatusType.RUN) {
		    								if (DEBUG){
		    									Log.i(TAG, "onCreate.run() dis connect");
		    								}
			    							ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());
			    							break;
			    						}
		    					    	// STOPの場合ループを抜ける
		    							if(cameraInfo.getStatus() == CameraStatusType.STOP) {
		    								if (DEBUG){
		    									Log.i(TAG, "onCreate.run() CameraStatusType.STOP");
		    								}
		    								break;
		    							}
		    						}
	    						} catch (Exception e) {
	    							e.printStackTrace();
	    				    		if (DEBUG){
	    				    			Log.e(TAG, "Thread.run exception message=" + e.getLocalizedMessage());
	    				    		}
	    						}
	    					}
	    				}
	    			).start();
	        }
		} catch (Exception e) {
			e.printStackTrace();
    		if (DEBUG){
    			Log.e(TAG, "onResume exception message=" + e.getLocalizedMessage());
    		}
		}
	}

	/**
	 * Activityが見えなくなる時に呼び出される
	 *
	 * @return [void型]
	 */
	@Override
	protected void onPause(){
		super.onPause();
    	if (DEBUG){
    		Log.v(TAG,"onPause() homeFlg=" + homeFlg);
    	}

    	// 他のActivityで破棄する
    	if(homeFlg){
    		// The app status is cleared only when this activity is still on top. The group tap,
    		// onBack and noticeDisconnect clear homeFlg first, so the status survives those exits.
    		CmnUtil.setAppStatus(false);
    	}
	}

	/**
	 * 画面の向きが変わったときに呼び出される
	 *
	 * @return [void型]
	 */
	@Override
	public void onConfigurationChanged (Configuration newConfig){
		super.onConfigurationChanged(newConfig);

        // A rotation keeps this activity instance. The info layout is swapped, then the picture
        // views are resized for the new display. A group re-lays its whole stack. A single image
        // is resized only when one is already visible with a drawable. setImageInfo then refills
        // the newly bound text views.
        loadImageInfoLayout();

		ImageObject imageObject = dataManager.getImageObjectPosition(previewPosition);
		if (imageObject != null){
			int groupedNum = imageObject.getGroupedNum();
       		int action = dataManager.getGroupedObjIdActionInfo();

       		if ( (1 == action) && (groupedNum > 1) ){
				// パラメータをセット
				adjustGroupedImageViewSizeForAllGroupedImage();
       		}
       		else{
       			if (imgPicture.getVisibility() == View.VISIBLE
				&& imgPicture.getDrawable() != null ){
    				// パラメータをセット
    				adjustSingleImageViewSize();
       			}
       		}

			setImageInfo(imageObject);
		}
	}

	/**
	 * バックボタンの動作を無視するフラグ
	 *
	 * @return [boolean型]
	 */
    @Override
    protected boolean isPushKeepActivity() {
        return false;
    }

    /**
     * 接続が切れた場合
     *
     * @return [void型]
     */
    @Override
	public void disconnect() {
    	// After the base class has handled the disconnect, every pending image link request is
    	// cancelled, so no further results are processed for a gone camera.
    	super.disconnect();
    	if (DEBUG){
    		Log.v(TAG,"disconnect");
    	}

    	// 通信を切る
    	RequestManager.cancelRequestForImageLink(ImageLinkUtil.getServiceMessenger());
	}

    /**
     * Disconnect通知を受けた場合
     *
     * @return [void型]
     */
	@Override
	public void noticeDisconnect() {
    	// homeFlg is cleared so onPause leaves the app status alone. The splash base screen is
    	// started only while the app is active, and the activity finishes either way.
    	if (DEBUG){
    		Log.v(TAG, "noticeDisconnect");
    	}

		// フラグをオフする
		homeFlg = false;

		// ActiveでわなくなるときBASE Activityを出す
		if(CmnUtil.getAppStatus()){
			SplashBaseActivity.showSplashBaseActivity(this, 2);
		}
		// Activityを終わる
		finish();
	}

    /**
     * キーイベントを処理する
     *
     * @return [boolean型]
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event){
    	// Key handling runs in order. A MENU release is swallowed in the foreground. A BACK
    	// release cancels a pending fetch, resets counters and still continues to the base class.
    	// Long-press MENU and SEARCH are swallowed even in the background. Everything else reaches
    	// super.dispatchKeyEvent, whose result is returned.
    	boolean result = true;

    	if( ! isForeground ){
    		if (DEBUG){
    			Log.v(TAG, "dispatchKeyEvent() :is not foreground.");
    		}
    	}

    	// Menuボタンは処理しない
    	if (isForeground && event.getKeyCode() == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_UP){
    		return result;
    	}
    	// BACKボタン処理
    	if( isForeground && event.getKeyCode() == KeyEvent.KEYCODE_BACK
    			&& event.getAction() == KeyEvent.ACTION_UP){
    		// Pending requests are cancelled only while no image data has arrived. The thumbnail
    		// flag is set because paging and the onResume thread wait for it.
    		if(!objDataFlg){
    			// 画像取得のキャンセル
    			RequestManager.cancelRequestForImageLink(ImageLinkUtil.getServiceMessenger());
    		}
    		CmnUtil.resetSaveCount();
    		// サムネイル更新フラグをオンにする
    		CmnUtil.setThmFlag(true);

    		progress.setVisibility(View.INVISIBLE);

    		if (DEBUG){
    			Log.d(TAG, "dispatchKeyEvent() : KEYCODE_BACK");
    		}
    	}
    	// Menuボタンの長押しかSearchボタンの場合
    	if(	(((event.getFlags() & KeyEvent.FLAG_LONG_PRESS) == KeyEvent.FLAG_LONG_PRESS
    			&& event.getKeyCode() == KeyEvent.KEYCODE_MENU))
    			|| (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)) {
    		// 上位にイベントを渡さない
			return result;
    	}
		result = super.dispatchKeyEvent(event);
		return result;
    }

    /**
     * Saveボタン選択モード
     * 
     * @return [void型]
     */
    @Override
    public void onSaveClicked(View view){

		// Without storage write permission nothing happens apart from a debug toast. Otherwise an
		// unsupported image gets the not-supported dialog, and a supported one continues to the
		// save checks.
		if (!UserPermission.hasStorageWritePermission(mContext)) {
			if ( DEBUG ) {
				ToastUtil.showToast(mContext, "Storage Write Permission がありません！！[PullMultiImageActivity]", Toast.LENGTH_SHORT, false);
			}
		}
		else {
			ImageObject imageObject = dataManager.getImageObjectPosition(previewPosition);
			if ( null == imageObject ){
				if (DEBUG){
					Log.v(TAG, "onMenuItemSelected() imageObject is null");
				}
			}
			else if (!imageObject.isSelectable()) {
				showNotSupportImageDialog();
			}
			else {
				try {
					CmnUtil.setPullResize(cameraInfo.getResize());
					
					// The three folders are checked with the no-save flag cleared first. If any
					// check sets the flag, the save is dropped and the device is reported as gone.
					// A save already running (MENU_SAVE) or an image whose saveFlag is false, such
					// as CR2 or CRW, also stops here.
					CmnUtil.setNoSaveChange(false);
					CmnUtil.existsDirectory(DataDefine.getPathThumbnail());
					CmnUtil.existsDirectory(DataDefine.getPathPreview());
					CmnUtil.existsDirectory(DataDefine.getPathOriginal());
					// 保存失敗の場合
					if (CmnUtil.getNoSaveChange()){
						if (DEBUG) {
							Log.i(TAG, "onMenuItemSelected() no save change");
						}

						// 音は鳴らさないようにする
						ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());
					}
					else if(menuMode == MENU_SAVE){
						if (DEBUG){
							Log.i(TAG, "onMenuItemSelected() menuMode=" + menuMode);
						}
					}
					else if(!saveFlag) {
						if (DEBUG){
							Log.i(TAG, "onMenuItemSelected() saveFlag is false");
						}
					}
					else{
						// save mode
						menuMode = MENU_SAVE;

						// menuMode becomes MENU_SAVE before the message is sent, so a second click
						// is ignored. The next step runs from the handler's message after this
						// click handling has returned.
						SaveImageOperationHandler operation = new SaveImageOperationHandler(this);
						Message dlgMsg = operation.obtainMessage();
						operation.sendMessage(dlgMsg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (DEBUG){
						Log.e(TAG, "onMenuItemSelected exception message=" + e.getLocalizedMessage());
					}
				}
			}
		}
    }

	/**
	 * 非サポートの画像をデータモードで選択された場合のダイアログを表示する
	 *
	 * @return [void型]
	 */
	private void showNotSupportImageDialog(){

        String msg = getString(R.string.Message_UIAlert_SelectedImageNotSupported);

		DialogManager notSupportImageDlg = new DialogManager(
				new DialogManager.DialogListener() {
					@Override
					public void onOpenDialog(){
						// The camera status is blocked while this dialog is open and released when
						// it closes, whichever button closes it.
						CmnUtil.setBlockCameraStatus(true);
					}

			        @Override
			        public boolean onCloseDialog(DialogManager.DialogResult result) {
			        	CmnUtil.setBlockCameraStatus(false);
			        	return true;
			        }
				});

		notSupportImageDlg.create(this, null, null, msg, R.string.Common_AnyCtrl_OK, 0, true);
	}

    /**
     * [トランスコード確認]
     * @param  なし
     * @return なし
     */
    private void showTranscodeAlert()
    {
		// A positive approximate size means the camera reports a transcoded size, so the quality
		// warning applies. The warning is skipped when the user chose earlier not to see it again.
		boolean hasTranscordObject = false;
        // Save画像のImageObjectを取得
		ImageObject obj = dataManager.getImageObjectPosition(previewPosition);

		// トランスコード後のサイズがある場合
		if (obj.getApproxDataSize() > 0)
		{
			hasTranscordObject = true;
		}

		if (hasTranscordObject && !CmnUtil.getTranscordNodisplay(this)) {
			LayoutInflater inflater = LayoutInflater.from(this);
			View dlgView = inflater.inflate(R.layout.nodisplay_dialog, null);
			final CheckBox check = (CheckBox) dlgView.findViewById(R.id.check);

			DialogManager.DialogListener dlgListener = 
					new DialogManager.DialogListener() {
				@Override
				public void onOpenDialog() {
					CmnUtil.setBlockCameraStatus(true);
				}
				@Override
				public boolean onCloseDialog(DialogManager.DialogResult result) {
					// OK stores the do-not-show choice if the box is ticked and starts the
					// download. Any other result ends the save by resetting menuMode. Either way
					// the camera status block is released.
					if (result == DialogManager.DialogResult.OK) {
						if (check.isChecked()) {
							CmnUtil.setTranscordNodisplay(PullSingleImageActivity.this, true);
						}
						showProgressDialog(getString(R.string.PushImage_UILabel_SaveImageOnNow));
					}
					else {
						menuMode = MENU_NONE;
					}

					CmnUtil.setBlockCameraStatus(false);
					return true;
				}
			};

			String strMsg = getString(R.string.Message_UIAlert_TranscodedMovieQualityDegraded);
			DialogManager transcordMessage = new DialogManager(dlgListener);
			TextView text = (TextView)dlgView.findViewById(R.id.text);
			text.setText(strMsg);

			transcordMessage.create(this, dlgView, null, null, R.string.Common_AnyCtrl_OK, R.string.Common_AnyCtrl_Cancel, true);
		}
		else {
			// 保存メニュー
			showProgressDialog(getString(R.string.PushImage_UILabel_SaveImageOnNow));
		}
    }
    /**
     * 画像データによって空き容量メッセージを表示する
     *
     * @return [void型]
     */
    private void messageForMemorySpace(){
		if (DEBUG){
			Log.v(TAG,"messageForMemorySpace(boolean)");
		}

		// 空き容量が足りない場合
		if (isShowMemorySpaceMessage()) {
	        // When free space is short, the save ends here: closing the dialog resets menuMode so
	        // Save can be pressed again. Otherwise the flow continues to the transcode check.
	        String msg = getString(R.string.Message_UIAlert_NoStorage);

			DialogManager disconnectDlg = new DialogManager(
					new DialogManager.DialogListener() {
						@Override
				    	/**
				         * ダイアログを開いた時の処理
				         *
				         * @return [void型]
				         */
						public void onOpenDialog(){
							CmnUtil.setBlockCameraStatus(true);
						}

				        @Override
				        public boolean onCloseDialog(DialogManager.DialogResult result) {
				        	menuMode = MENU_NONE;
				        	CmnUtil.setBlockCameraStatus(false);
				        	return true;
				        }
					});

			disconnectDlg.create(this, null, null, msg, R.string.Common_AnyCtrl_OK, 0, true);
		}
		else {
			showTranscodeAlert();
		}
	}

    /**
     * 空き容量メッセージ表示判定
     *
     * @return [boolean型]
     */
    private boolean isShowMemorySpaceMessage(){
    	// The message is needed only for a positive size larger than the free space at the SD card
    	// path. 8,000,000 bytes needed against 5,000,000 free gives true. A size of 0 skips the
    	// check and gives false.
    	boolean result = false;

    	long calcDataSize = calcSelectedDataSize();
		if (DEBUG){
			Log.v(TAG, "isShowMemorySpaceMessage() calcDataSize=" + calcDataSize);
		}

		if (calcDataSize > 0) {
			long memorySpace = CmnUtil.checkMemory(DataDefine.getPathSdcard());
			if (memorySpace < calcDataSize) {
				result = true;
			}
		}
    	return result;
    }

    /**
     * For MOV and MP4 the approximate transcoded size is used when positive, otherwise the
     * recorded data size. A 20,000,000 byte MOV with an approximate size of 6,000,000 yields
     * 6,000,000. All other types use the data size.
     */
    private long calcSelectedDataSize() {
    	long calcDataSize = 0;

		ImageObject imageObject = dataManager.getImageObjectPosition(previewPosition);

        if (isMovie(imageObject)) {
        	// トランスコード後のサイズがあればそれを使う
    		if (imageObject.getApproxDataSize() > 0) {
    			calcDataSize = imageObject.getApproxDataSize();
    		}
    		else {
	        	calcDataSize = imageObject.getDataSize();
    		}
        }
        else {
        	calcDataSize = imageObject.getDataSize();
        }

        return calcDataSize;
    }

    /**
     * sizeを選択ダイアログを表示する
     * 
     * @return [void型]
     */
    private void showResizeDialog(final int mode){
		try {
	    	if (DEBUG){
	    		Log.v(TAG,"showResizeDialog()");
	    	}

			// Only one resize dialog exists at a time; while it is showing, further calls do
			// nothing.
			if (!(mSetResizeDlg != null && mSetResizeDlg.isShowing())){

				LayoutInflater inflater = LayoutInflater.from(mContext);

				// The set-resize option is removed from the radio group before the dialog is
				// built, so that choice is not offered here.
				View inputView = inflater.inflate(R.layout.resize_dialog, null);

				// Save Setting
				RadioGroup resizeGp = (RadioGroup)inputView.findViewById(R.id.resize);
				// Save Setting View
				RadioButton setResize = (RadioButton)inputView.findViewById(R.id.resize_setresize);
				// remove
				resizeGp.removeView(setResize);

			    // ResizeDialogInfoより設定項目を無視させる
	    		mSetResizeDlg = new ResizeDialogManager(new ResizeDialogInfo(),
	    				new ResizeDialogManager.DialogListener() {
							@Override
							public void onOpenDialog(){
								if (DEBUG){
									Log.v(TAG,"DialogManager.onOpenDialog");
								}
							}

							@Override
							public boolean onCloseDialog(ResizeDialogManager.DialogResult result) {
								if (DEBUG){
									Log.v(TAG,"ResizeDialogManager.onCloseDialog(result:" + result + ")");
								}
								// OK
								if (result == ResizeDialogManager.DialogResult.OK) {
									// OK restores the mode passed in, which is MENU_SAVE when
									// called from SaveImageOperationHandler, and continues with
									// the free space check. Cancel ends the save.
									menuMode = mode;
									messageForMemorySpace();
								}
								// Cancel
								else {
									menuMode = MENU_NONE;
								}
								return true;
							}
						}
				);

        	    mSetResizeDlg.create(
				    		mContext,
		        			inputView,
		        			null,
		        			null,
		        			R.string.Common_AnyCtrl_OK,
		        			R.string.Common_AnyCtrl_Cancel,
		        			true,
		        			true
		    		    );
			}
		} catch (Exception e) {
			e.printStackTrace();
    		if (DEBUG){
    			Log.e(TAG, "showResizeDialog exception message=" + e.getLocalizedMessage());
    		}
		}
    }

    /**
     * 画像データが動画かどうか
     *
     * @return [boolean型]
     */
    private boolean isMovie(ImageObject imageObject) {

    	// Only MOV and MP4 count here. AVI and MOVTHM are not treated as movies for the size or
    	// the resolution icon, though setVisibilityImageInfo treats them as movies.
    	boolean movie = false;
    	int dataType = imageObject.getDataType();

        // MOV or MP4
        if ((dataType == DataType.MOVIE_DATA) || (dataType == DataType.MP4_DATA)) {
        	movie = true;
        }

        return movie;
    }


	//----------------------------------------------------------------------
	// <<interface>> PullEventListener
	//----------------------------------------------------------------------

    /**
     * Pull処理開始通知
     *
     * @return [void型]
     */
	public void pullStartNotify(RequestCommand request) {
    	// This callback and the next four only log. The screen acts on the id list end, thumbnail,
    	// large thumbnail, progress and original notifications instead.
    	if (DEBUG){
    		Log.v(TAG, "pullStartNotify");
    	}
	}

    /**
     * Pull処理終了通知
     *
     * @return [void型]
     */
	public void pullEndNotify(RequestCommand request){
    	if (DEBUG){
    		Log.v(TAG, "pullEndNotify");
    	}
	}

	/**
	 * Pullモード非対応通知
	 * 
	 * @return [void型]
	 */
	public void pullModeNGNotify(RequestCommand request) {
    	if (DEBUG){
    		Log.v(TAG, "pullModeNGNotify");
    	}
	}


	/**
	 * 総画像数通知
	 * 
	 * @return [void型]
	 */
	public void imageCountNotify(RequestCommand request, int count) {
    	if (DEBUG){
    		Log.v(TAG, "imageCountNotify(count:" + count + ")");
    	}
	}

	/**
	 * ID/種別一覧通知
	 * 
	 * @return [void型]
	 */
	public void idtypeListNotify(RequestCommand request,
			List<ImageLinkService.ObjectIDType> idtypeList, int startIndex) {
    	if (DEBUG){
    		Log.v(TAG, "idtypeListNotify(startIndex:" + startIndex + ")");
    	}
	}

    /**
     * ID/種別一覧完了通知
     *
     * @return [void型]
     */
	public void idtypeListEndNotify(RequestCommand request) {
    	if (DEBUG){
    		Log.v(TAG, "idtypeListEndNotify");
    	}

		// Like every result callback here, a response whose request source differs from
		// getRequestSrcType is dropped. Replies to requests made in the other list mode or by
		// another screen are therefore ignored.
		RequestCommand.RequestSrcType srcType = request.getRequestSrc();
		if(srcType != getRequestSrcType()){
			if(DEBUG){
				Log.e(TAG, "idtypeListEndNotify request src is invalid. : " + srcType);
			}
			return;
		}

		// Once the grouped id/type list is complete, the phase moves to thumbnails and thumbnails
		// 1 through the list size are requested. For a five-image group the request covers 1 to 5.
		mProcessPhase = PullSingleProcessPhase.OBTAIN_GROUP_THUMBNAIL;
		Message msg = Message.obtain();
		msg.what = ImageLinkUtil.GET_THUMBNAIL_DATA_LIST_FIRST;
		msg.arg1 = 1;
		msg.arg2 = dataManager.getGroupedMultiListSize();

		Messenger mServiceMessenger = ImageLinkUtil.getServiceMessenger();
		RequestCommand.RequestSrcType requestSrcType = getRequestSrcType();

		RequestManager.sendRequestForImageLink(mServiceMessenger, this, requestSrcType, msg);
	}

	/**
	 * サムネイル一覧通知
	 * 
	 * @return [void型]
	 */
	public void thumbnailListNotify(RequestCommand request,
			ArrayList<String> list, int startIndex,
			ArrayList<Integer> idList,
			ArrayList<Integer> rotationList,
			ArrayList<Boolean> geotagList,
			ArrayList<Boolean> resourceList) {
    	if (DEBUG){
    		Log.v(TAG, "thumbnailListNotify(startIndex:" + startIndex + ")");
    	}

		RequestCommand.RequestSrcType srcType = request.getRequestSrc();
		if(srcType != getRequestSrcType()){
			if(DEBUG){
				Log.e(TAG, "thumbnailListNotify request src is invalid. : " + srcType);
			}
			return;
		}
		// 未接続の場合処理を中断する
		if (cameraInfo.getStatus() != CameraStatusType.RUN) {
			if (DEBUG){
				Log.i(TAG, "thumbnailListNotify() dis connect");
			}
			ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());
			return;
		}

		// A cancelled request, for example one cancelled by paging, is ignored so its results do
		// not overwrite the current picture.
		RequestCommand.RequestCommandStatusType statusType = request.getStatus();
		if((statusType == RequestCommand.RequestCommandStatusType.CANCELED)){
			if(DEBUG){
				Log.e(TAG, "thumbnailListNotify request status is invalid. : "
						+ request.getStatus());
			}
			return;
		}

		// requestThum sets groupedFlag only for a group, and the flag decides how this list is
		// read.
		if (groupedFlag){
			ImageObject imageObject = null;

			// An index error restarts from previewPicture. Otherwise the phase moves to large
			// thumbnails before the storage checks, so it stays there even when a storage error
			// returns below.
			if (startIndex == ImageLinkUtil.mIndexErr ){
				if (DEBUG){
					Log.i(TAG, "thumbnailListNotify() index error");
				}
				CmnUtil.resetSaveCount();
				previewPicture(previewPosition);
				return;
			}
			else {
				mProcessPhase = PullSingleProcessPhase.OBTAIN_GROUP_LARGETHUMBNAIL;
		    	if (DEBUG){
		    		Log.v(TAG, "thumbnailListNotify : mProcessPhase = OBTAIN_GROUP_LARGETHUMBNAIL");
		    	}
			}

			if(startIndex == ImageLinkUtil.mNoStorage){
				if (DEBUG){
					Log.i(TAG, "thumbnailListNotify() no strage");
				}
				// Counter reset
				CmnUtil.resetSaveCount();
				CmnUtil.showMessage(this, R.string.Message_UIAlert_NoStorage, true, true);
				return;
			}
			else if(startIndex == ImageLinkUtil.mNoDirectory){
				if (DEBUG){
					Log.i(TAG, "thumbnailListNotify() no directory");
				}
				// Counter reset
				CmnUtil.resetSaveCount();
				CmnUtil.showMessage(this, R.string.Message_UIAlert_SaveImageFailedAll, true, true);
				return;
			}

			// The stack is drawn and the first member's large thumbnail fetched only when the
			// grouped list's first entry already has a thumbnail path. Otherwise this callback
			// does nothing more.
			imageObject = dataManager.getImageObjectPosition(previewPosition);
			if (imageObject != null){
				int groupedNum = imageObject.getGroupedNum();
		   		int action = dataManager.getGroupedObjIdActionInfo();

				if ( (1 == action) && (groupedNum > 1) ){
					boolean checkThumbnailPath = checkGroupedThumbnailPath();

					if(checkThumbnailPath){
			       		updateGeotagForGroupedImages();

						showGroupedThumbnailImage();

						getGroupedLargeThumbnail();
					}
				}
			}
		}
		else {
			if (DEBUG){
				Log.v(TAG, "thumbnailListNotify() previewPosition:" + previewPosition);
			}

			// For a single image, a list for another index means the user paged meanwhile, so
			// thumbnails for the current position are requested again.
			if (startIndex != previewPosition ){
				if (DEBUG){
					Log.i(TAG, "thumbnailListNotify() request thumnail");
				}
				requestThum(previewPosition);
			}
		}
	}

	/**
	 * サムネイル取得結果通知
	 * 
	 * @return [void型]
	 */
	public void thumbnailDataNotify(RequestCommand request,
			ArrayList<String> list, int startIndex,
			ArrayList<Integer> idList,
			ArrayList<Integer> rotationList,
			ArrayList<Boolean> geotagList,
			ArrayList<Boolean> resourceList) {
		if (DEBUG){
			Log.v(TAG, "thumbnailDataNotify(startIndex:" + startIndex + ")"
					+ " previewPosition=" + previewPosition);
		}

		RequestCommand.RequestSrcType srcType = request.getRequestSrc();
		if(srcType != getRequestSrcType()){
			if(DEBUG){
				Log.e(TAG, "thumbnailDataNotify request src is invalid. : " + srcType);
			}
			return;
		}

    	// Disconnection is detected either from the camera status or from the mDisConnect marker
    	// passed as startIndex.
    	try {
        	// 未接続の場合処理を中断する
    		if (cameraInfo.getStatus() != CameraStatusType.RUN || startIndex == ImageLinkUtil.mDisConnect) {
    			if (DEBUG){
    				Log.i(TAG, "thumbnailDataNotify() dis connect");
    			}
    			ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());
    			return;
    		}
            // STOPの場合
            if(cameraInfo.getStatus() == CameraStatusType.STOP) {
            	if (DEBUG){
            		Log.i(TAG, "thumbnailDataNotify() CameraStatusType.STOP");
            	}
            	ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());
            	return;
            }
            // インデックスエラー
            else if (startIndex == ImageLinkUtil.mIndexErr ){
            	if (DEBUG){
            		Log.i(TAG, "thumbnailListNotify() index error");
            	}
            	// An index error resets the save count and restarts the preview instead of drawing
            	// anything.
            	CmnUtil.resetSaveCount();
            	previewPicture(previewPosition);
            	return;
            }
            else if(startIndex == ImageLinkUtil.mNoStorage){
                // Save Counter Clear
                if (DEBUG){
                	Log.i(TAG, "thumbnailDataNotify() no storage");
                }
            	CmnUtil.resetSaveCount();
            	CmnUtil.showMessage(this, R.string.Message_UIAlert_NoStorage, true, true);
            	// 空き容量ないため音 を鳴らない
            	ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());
            	return;
            }
            else if(startIndex == ImageLinkUtil.mNoDirectory){
                // Save Counter Clear
                if (DEBUG){
                	Log.i(TAG, "thumbnailDataNotify() no directory");
                }
            	CmnUtil.resetSaveCount();
            	CmnUtil.showMessage(this, R.string.Message_UIAlert_SaveImageFailedAll, true, true);
            	// 音を鳴らさない
            	ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());
            	return;
            }
        	else if (list != null && list.size() != 0 && list.get(0) != null
        			&& startIndex == previewPosition ){
        		// Only the first path is used, and only when the list was for the current
        		// position. A path that cannot be decoded marks the object, by the first id in
        		// idList, as unknown data, and the bundled fallback bitmap is shown instead.
        		ImageObject imgObj = dataManager.getImageObjectPosition(previewPosition);
        		if ( null == imgObj ){
        			if (DEBUG){
        				Log.v(TAG, "thumbnailDataNotify() imageObject is null");
        			}
        		}
        		else{
		    		int dataType = imgObj.getDataType();
		    		Bitmap bmp = BitmapFactory.decodeFile(list.get(0));
		    		if (bmp == null){
		    			// Data type : unknown
		    			dataType = DataType.UNKNOWN_DATA;
		    			dataManager.setImageObjectType(dataType,idList.get(0));
		    			// Thumbnail image
		    			bmp = CmnUtil.getResourcesBitmap(getResources(),R.drawable.acwcm_14, true);    			
		    		}
	    			imgWidth = bmp.getWidth();
	    			imgHeight = bmp.getHeight();

	    			// 画像を設定する
    				setImageBitmapToImageView(imgPicture, bmp, true);
	    			// パラメータをセット
	    			adjustSingleImageViewSize();
	    			// Update paging position
	    			setShowPos();
	    			// setting icon
	    			setDrawIcon();
    				// previewPicture is posted again after drawing. It redraws from the object's
    				// stored thumbnail path and requests the large preview, or requests the
    				// thumbnail again if none is stored.
    				previewPicture(previewPosition);
		    	}
        	}
            else{
            	// When no usable path arrived for the current position, a thumbnail is requested
            	// again only if the stored preview path does not point to a readable image.
            	ImageObject imgObj = dataManager.getImageObjectPosition(previewPosition);
                if(imgObj != null){
                	String previewPath = imgObj.getPreviewPath();
                	// Preview image : check CheckImagePath
                	if(!CmnUtil.checkImagePath(previewPath)){
                		if (DEBUG){
                			Log.i(TAG, "thumbnailDataNotify() request thumnail");
                		}
    					requestThum(previewPosition);
                	} else {
                		if (DEBUG){
                			Log.v(TAG, "thumbnailDataNotify() previewPath : checkImagePath = true");
                		}
                	}
            	}
            }
		} catch (Exception e) {
			e.printStackTrace();
    		if (DEBUG){
    			Log.e(TAG, "thumbnailDataNotify exception message=" + e.getLocalizedMessage());
    		}
		}
	}

	/**
	 * 拡大画像結果通知
	 * 
	 * @return [void型]
	 */
	public void largeThumbnailNotify(RequestCommand request,
										String path,
										int index,
										long objId) {
    	if (DEBUG){
    		Log.v(TAG, "largeThumbnailNotify(path:" + path + ", index:" + index
    			+ ", objId:" + objId + ") previewPosition=" + previewPosition);
    	}

		RequestCommand.RequestSrcType srcType = request.getRequestSrc();
		if(srcType != getRequestSrcType()){
			if(DEBUG){
				Log.e(TAG, "largeThumbnailNotify request src is invalid. : " + srcType);
			}
			return;
		}

		try {
			// requestCommand is cleared first, so requestLargeThum may send again even when this
			// result is discarded below. Results are discarded when the camera is not running,
			// when it is stopped, when the path is the PullCancel marker, or when previewPosition
			// is negative.
			requestCommand = false;
			// 未接続の場合処理を中断する
			if (cameraInfo.getStatus() != CameraStatusType.RUN) {
				if (DEBUG){
					Log.i(TAG, "largeThumbnailNotify() dis connect");
				}
				ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());
				return;
			}
			// STOPの場合
			if(cameraInfo.getStatus() == CameraStatusType.STOP) {
				if (DEBUG){
					Log.i(TAG, "largeThumbnailNotify() CameraStatusType.STOP");
				}
				return;
			}
			// ユーザによってキャンセル
			if(path.equals("PullCancel")){
				if (DEBUG){
					Log.i(TAG, "largeThumbnailNotify() cancel");
				}
				return;
			}

			// 表示位置が不正
			if (previewPosition < 0){
				if (DEBUG){
					Log.v(TAG, "largeThumbnailNotify() previewPosition is error");
				}
				return;
			}

			ImageObject targetImageObject = null;
			int groupedImagePosition = 0;

			// The head object is the item at the current position. A group member is then checked
			// against the grouped list, and a single image against its own id.
			ImageObject headImageObject = dataManager.getImageObjectPosition(previewPosition);
			if ( null == headImageObject ){
				if (DEBUG){
					Log.v(TAG, "largeThumbnailNotify() headImageObject is null");
				}
				return;
			}

			boolean grouped = false;
			int groupedNum = headImageObject.getGroupedNum();
    		int action = dataManager.getGroupedObjIdActionInfo();
    		if ((1 == action) && (groupedNum > 1) ){
    			grouped = true;
    		}

    		if (grouped){
    			// リストを取り出す
    			int getObjIdPosition = dataManager.getImageObjectMultiPosition(objId);

    			// A grouped result whose object sits at another multi position is stale, and the
    			// preview restarts.
    			if ( getObjIdPosition != previewPosition ) {
    				previewPicture(previewPosition);
    				return;
    			}

    			ArrayList<ImageObject> imageArray = dataManager.getGroupedMultiList();
    			if ( null == imageArray ){
    				if (DEBUG){
    					Log.v(TAG, "largeThumbnailNotify() imageArray is null");
    				}
    				previewPicture(previewPosition);
    				return;
    			}

    			// groupedImagePosition counts the entries before the match, so it ends as the
    			// matching slot index: an objId equal to the third entry's id gives 2. If no entry
    			// matches, the preview restarts.
    			for (ImageObject childImage : imageArray){
    				if ( childImage.getId() == objId ){
    					targetImageObject = childImage;
    					break;
    				}
    				groupedImagePosition++;
    			}

    			if ( null == targetImageObject ){
    				if (DEBUG){
    					Log.v(TAG, "largeThumbnailNotify() check objId");
    				}
    				previewPicture(previewPosition);
    				return;
    			}
    		}
    		else{
    			// リストを取り出す
    			ImageObject imageObject = dataManager.getImageObject(objId);

    			if ( null == imageObject ){
    				if (DEBUG){
    					Log.v(TAG, "largeThumbnailNotify() imageObject is null");
    				}
    				previewPicture(previewPosition);
    				return;
    			}

    			// For a single image, the object must exist and be the one at the current
    			// position. A result for an image the user paged away from restarts the preview.
    			if ( headImageObject.getId() != objId ) {
    				if (DEBUG){
    					Log.v(TAG, "largeThumbnailNotify() check objId");
    				}
    				previewPicture(previewPosition);
    				return;
    			}
    		}

    		// 取得完了フラグ
    		objDataFlg = true;

    		// objDataFlg marks that data arrived even when the path is a status marker. The empty
    		// string, NoDir and NoMemory draw nothing. ConvertFail stores the path but draws
    		// nothing. NoSave draws the fallback bitmap only for objects whose getResource is
    		// true.
    		if(!path.equals("")
    				&& !path.equals("NoDir")
    				&& !path.equals("NoMemory")){

    			if (!grouped){
    				dataManager.addPrevImageObject(path,index-1,objId);
            		if(!path.equals("ConvertFail")){
            			if(!path.equals("NoSave")){
    		    			// A preview file that fails to decode marks the object as unknown data
    		    			// and shows the fallback bitmap. imgWidth and imgHeight always come
    		    			// from the bitmap actually shown, since adjustSingleImageViewSize
    		    			// scales from them.
    		    			Bitmap bmp = BitmapFactory.decodeFile(path);
    		    			if (bmp == null){
    		    				// Data type : unknown
    		    				dataManager.setImageObjectType(DataType.UNKNOWN_DATA, objId);
    		        			// Thumbnail image
    		        			bmp = CmnUtil.getResourcesBitmap(getResources(),R.drawable.acwcm_14, true);
    		    			}
    		    			// 画像データのサイズを取得する
    		    			imgWidth = bmp.getWidth();
    		    			imgHeight = bmp.getHeight();

							// 画像を設定する
        	    			setImageBitmapToImageView(imgPicture, bmp, true);

        	    			// パラメータをセット
        	    			adjustSingleImageViewSize();
            			}
                		else if (dataManager.getImageObject(objId).getResource()){
        	    			Bitmap bmp = CmnUtil.getResourcesBitmap(getResources(),R.drawable.acwcm_14, true);
        	    			// 画像データのサイズを取得する
        	    			imgWidth = bmp.getWidth();
        	    			imgHeight = bmp.getHeight();

							// 画像を設定する
        	    			setImageBitmapToImageView(imgPicture, bmp, true);

        	    			// パラメータをセット
        	    			adjustSingleImageViewSize();
                		}
            		}
    			}
    			else {
    				// A group member is stored and drawn only in a slot that exists and that the
    				// group uses. In a nine-image group, a result for the seventh member, slot 6,
    				// is neither stored nor drawn.
    				if (groupedImagePosition < MAX_CHILD_NUM && groupedImagePosition < groupedNum ){
   						dataManager.addPrevImageObject(path, targetImageObject);
   						showGroupedLargeThumbnailImage(groupedImagePosition, targetImageObject);
    				}
    			}
    		}
    		// Storage markers reset the save count and show their message after the data flag has
    		// been updated above.
    		if(path.equals("NoMemory")){
    			// Counter reset
    			CmnUtil.resetSaveCount();
    			CmnUtil.showMessage(this, R.string.Message_UIAlert_NoStorage, true, true);
    		}
    		if(path.equals("NoDir")){
    			// Counter reset
    			CmnUtil.resetSaveCount();
    			CmnUtil.showMessage(this, R.string.Message_UIAlert_SaveImageFailedAll, true, true);
    		}

			// Update paging position
			setShowPos();
			// setting icon
			setDrawIcon();
			// refresh button state if needed
			refreshButtonState();

	    	// Window Clear
	    	progress.setVisibility(View.INVISIBLE);
	    	// Download is enabled only for single images; groups keep it disabled, as
	    	// previewPicture set it.
	    	if ( !grouped ){
	    		findViewById(R.id.btn_download).setEnabled(true);
	    	}

		} catch (Exception e) {
			e.printStackTrace();
    		if (DEBUG){
    			Log.e(TAG, "largeThumbnailNotify exception message=" + e.getLocalizedMessage());
    		}
		}
	}

	/**
	 * 処理状況通知
	 * 
	 * @return [void型]
	 */
	public void progressStatusNotify(int status, boolean preparing, int transCodeProgress) {
		if (DEBUG){
			Log.v(TAG, "progressStatusNotify(status:" + status + ")"
					+ " menuMode=" + menuMode);
		}

		// Progress is reflected only while a save is running. preparing selects the transcoding
		// message; otherwise the saving message is shown. updateGettingPhase advances
		// gettingPhase, which showProgressDialog reset to NEUTRAL.
		try {
			// 保存中の場合
			if (menuMode == MENU_SAVE) {
				if (preparing ){
					progressDialog.setMessage(getString(R.string.Common_UILabel_TranscodeOnNow));
				}
				else if (menuMode == MENU_SAVE) {
					progressDialog.setMessage(getString(R.string.PushImage_UILabel_SaveImageOnNow));
				}
				updateGettingPhase(preparing);

				// The local progress shadows the ProgressBar field inside this block. All phases
				// map onto one 0..100 bar. Without transcoding, status is used directly. During
				// transcoding the bar shows half the transcode percentage; after it, 50 plus half
				// the receive status. Transcoding at 60 shows 30, receiving at 40 afterwards shows
				// 70, and NEUTRAL shows 0.
				int progress = 0;

				if (gettingPhase == GettingPhase.RECEIVING_WITHOUT_TRANSCORDING){
					progress = status;
				}
				else if (gettingPhase == GettingPhase.TRANSCORDING){
					progress = transCodeProgress / 2;
				}
				else if (gettingPhase == GettingPhase.RECEIVING_AFTER_TRANSCORDING){
					progress = 50 + status / 2;
				}

				progressDialog.setProgress(progress);
			}
		} catch (Exception e) {
			e.printStackTrace();
    		if (DEBUG){
    			Log.e(TAG, "progressStatusNotify exception message=" + e.getLocalizedMessage());
    		}
		}
	}

	/**
	 * 元画像結果通知
	 * 
	 * @return [void型]
	 */
	public void originalImageNotify(RequestCommand request, String path) { 
    	if (DEBUG){
    		Log.v(TAG, "originalImageNotify(path:" + path + ")"
    				+ " menuMode=" + menuMode);
    	}
    
		RequestCommand.RequestSrcType srcType = request.getRequestSrc();
		if(srcType != getRequestSrcType()){
			if(DEBUG){
				Log.e(TAG, "originalImageNotify request src is invalid. : " + srcType);
			}
			return;
		}

        try {
        	// oriPath is static, and progressHandler reads it later to choose the result message.
        	// An empty path while still connected returns without touching the dialog. After a
        	// disconnect it becomes the NoSave marker and is handled like any other failure.
        	oriPath = path;
        	// 取得完了フラグ
        	objDataFlg = true;
        	requestCommand = false;
        	// パスが渡さない場合
			if(path.equals("")){
	        	// 接続中の場合処理を中断する
				if (cameraInfo.getStatus() == CameraStatusType.RUN) {
					return;
				}
				ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());
                oriPath = "NoSave";
            }

			// The scan listener finishes a save. It sets the bar to 100, waits 300 ms on the
			// calling thread, then sends progressHandler a message with arg1 0 carrying the saved
			// path and URI. progressHandler is created in showProgressDialog, which must run
			// before any original is requested.
			MediaScannerConnection.OnScanCompletedListener scanCompeledListener
			= new MediaScannerConnection.OnScanCompletedListener() {
        		@Override
        		public void onScanCompleted(String path, final Uri uri) {
        			GalleyRegistResult savedFile = new GalleyRegistResult(path, uri);

                	progressDialog.setProgress(100);
                	try {
            			Thread.sleep(300);
            		} catch (InterruptedException e) {
            			e.printStackTrace();
            			if (DEBUG){
            				Log.e(TAG, "originalImageNotify InterruptedException message=" + e.getLocalizedMessage());
            			}
            		}

	                // Message Make
        			handlerMsg = Message.obtain();
        			// Drawing control# 0:変更しない 1:表示する
        			handlerMsg.arg1 = 0;
        			handlerMsg.obj = savedFile;

        			// Handler Send
        			progressHandler.sendMessage(handlerMsg);
        		}
			};

            // Any of the listed markers means no file was saved, and progressHandler is told
            // directly with a null object. Any other string is taken as the saved file path.
            if(!oriPath.equals("NoMemory")
            		&& !oriPath.equals("NoDir")
            		&& !oriPath.equals("ConvertFail")
            		&& !oriPath.equals("NoSave")
            		&& !oriPath.equals("OverTime")
                    && !oriPath.equals("CardLockError")
                    && !oriPath.equals("NotEnoughCameraStorageError")
                    && !oriPath.equals("NotSupportedError")){

            	ImageObject imObj = dataManager.getImageObjectPosition(previewPosition);

				// When the delete-geotag setting is DO_DELETE and the image has a geotag, the tag
				// is removed from the saved file before the file is registered in the gallery.
				int deleteGeoTagFlag = 0;
				if(CmnInfo.getInstance().getDeleteGeoTagSetInfo() == DeleteGeoTagDialogInterface.DO_DELETE){
					deleteGeoTagFlag = 1;
				}
				if(imObj.getGeotag() && deleteGeoTagFlag == 1){
					CmnUtil.deleteGeoTag(oriPath, mContext);
				}

            	dataManager.addGalleyForMainThread(
            			this.getApplicationContext(),
            			oriPath,
            			scanCompeledListener);

            	// The object id is recorded as saved and the icons are refreshed, so setDrawIcon
            	// now shows the downloaded icon for this image.
            	SavedObjectIdManager.getInstance().setObjctId(imObj.getId());
            	setDrawIcon();
            }
            else{
                // Message Make
            	handlerMsg = Message.obtain();
                // Drawing control# 0:変更しない 1:表示する
            	handlerMsg.arg1 = 0;
                handlerMsg.obj = null;
                // Handler Send
                progressHandler.sendMessage(handlerMsg);
            }

        } catch (Exception e) {
			e.printStackTrace();
    		if (DEBUG){
    			Log.e(TAG, "originalImageNotify exception message=" + e.getLocalizedMessage());
    		}
        }
	}

	/**
	 * 結果状態通知
	 * 
	 * @return [void型]
	 */
	public void resultStatusNotify(boolean result) {

		super.resultStatusNotify(result);
        // デバッグログ
    	if (DEBUG) {
    		Log.v(TAG, "resultStatusNotify()");
    	}

    	// デバッグログ
    	if (DEBUG) {
    		Log.v(TAG, "resultStatusNotify() previewPosition = "
    				+ previewPosition);
    	}

    	// The position of the image whose GPS data was being cleared decides the outcome. If it is
    	// the image on screen, the spinner hides; success refreshes the icons and failure sets
    	// isGeo. For any other position, pending requests are cancelled and the current preview
    	// reloads from scratch.
    	int clearGpsPostion = dataManager.imageIdToPoisition(CmnUtil.getClearGpsImaObjId());
    	if (DEBUG) {
    		Log.v(TAG, "resultStatusNotify() clearGpsPosition = "
    				+ clearGpsPostion);
    	}
    	if (clearGpsPostion == previewPosition)
    	{
    		progress.setVisibility(View.INVISIBLE);

    		if (result) {
    			if (isGeo) {
    				isGeo = false;
    			}
    			setDrawIcon();
    		}
    		else {
    			isGeo = true;
    		}
    	}
    	else
    	{
    		// 画像取得のキャンセル
    		RequestManager.cancelRequestForImageLink(ImageLinkUtil.getServiceMessenger());

    		objDataFlg = false;
    		requestCommand = false;

    		previewPicture(previewPosition);
    	}
	}

    @Override
	public void disconnectRspNotify(RequestCommand request, int result) {
        // Responses from this screen's source or from OTHERS are accepted. A non-zero result shows
        // the error message, posted through mHandlerUI so it is displayed on the UI thread.
        RequestCommand.RequestSrcType srcType = request.getRequestSrc();
        if (srcType != getRequestSrcType() && srcType != RequestCommand.RequestSrcType.OTHERS) {
            if (DEBUG) {
                Log.e(TAG, "disconnectRspNotify request src is invalid. : " + srcType);
            }
        }
        // エラーの場合
        else if (result != 0) {
            mHandlerUI.post(new Runnable() {
                @Override
                public void run() {
                    // エラーを表示する
                    CmnUtil.showMessage(PullSingleImageActivity.this,
                                        R.string.Message_UIAlert_Error, true, false);
                }
            });
        }
    }

	/**
	 * Camera-ready, view-drawn and similar notifications need no action on this screen.
	 */
	@Override
	public void cameraReadyNotify() {
		// NOP
	}

	@Override
	public void viewDrawnNotify(View view) {
		// NOP
	}

    /**
     * 全画面フラグ更新処理
     *
     * @return [void型]
     */
    public void changeScreenMode(View view) {
    	if (DEBUG){
	    	// デバッグログ
	    	Log.v(TAG, "changeScreenMode() fullScreenFlag=" + fullScreenFlag);
    	}

    	try {
	    	// Full screen hides both bars and the info area and shows the full-screen info icon.
	    	// Leaving it shows the bars again, and the info area only if the user keeps it
	    	// switched on. The picture is resized afterwards because the available height changes
	    	// with the bars.
	    	if (fullScreenFlag) {
	    		fullScreenFlag = false;
	    		topBar.setVisibility(View.VISIBLE);
	    		imageInfoIcon4Single.setVisibility(View.VISIBLE);
	    		imageInfoIcon4FullSc.setVisibility(View.INVISIBLE);
	    		if (isShowingImageInfo){
	    			imageInfoArea.setVisibility(View.VISIBLE);
	    		}
	    		bottomBar.setVisibility(View.VISIBLE);
	    	}
	    	else {
	    		fullScreenFlag = true;
	    		topBar.setVisibility(View.INVISIBLE);
	    		imageInfoIcon4Single.setVisibility(View.INVISIBLE);
	    		imageInfoIcon4FullSc.setVisibility(View.VISIBLE);
	    		imageInfoArea.setVisibility(View.INVISIBLE);
	    		bottomBar.setVisibility(View.INVISIBLE);
	    	}
	    	adjustSingleImageViewSize();
		} catch (Exception e) {
			e.printStackTrace();
    		if (DEBUG){
    			Log.e(TAG, "changeScreenMode exception message=" + e.getLocalizedMessage());
    		}
		}
    }

    /**
     * [Preview picture]
     *
     * @param  pos 表示位置
     * @return なし
     */
    private void previewPicture(final int pos) {
    	if (DEBUG){
    		Log.v(TAG, "previewPicture(pos:" + pos + ")");
    	}

    	// The work is posted to handlerPull, created on the UI thread together with the activity,
    	// so both the waiting thread and the callbacks can call this. It always uses
    	// previewPosition at run time: a post queued for position 3 after the user paged on to 5
    	// draws 5.
    	handlerPull.post(new Runnable() {
    		@Override
    		public void run() {
    	    	// 未接続の場合処理しない
    	    	if (cameraInfo.getStatus() != CameraStatusType.RUN) {
    	    		if (DEBUG){
    	    			Log.i(TAG, "handlerPull.post() dis connect");
    	    		}
	            	ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());
    	    		return;
    	    	}
    			// STOPの場合
    	    	if (cameraInfo.getStatus() == CameraStatusType.STOP) {
    	    		if (DEBUG){
        	    		Log.i(TAG, "handlerPull.post() CameraStatusType.STOP");
    	    		}
    	    		return;
    	    	}

        		try {
	            	// 現在の表示位置を使う
	            	int posion = pos;
                	if(posion != previewPosition){
                		posion = previewPosition;
	            	}

                	// set invisible
                	imgPicture.setImageBitmap(null);
	            	// Every picture, shadow, outline, icon and the info area is cleared before
	            	// loading, so content from the previous position is not left visible while the
	            	// next item loads.
	            	imgPicture.setVisibility(View.INVISIBLE);
	            	dropShadowView.setVisibility(View.INVISIBLE);
	            	dropShadowView.invalidate();
	            	resoIcon4Single.setVisibility(View.INVISIBLE);
	            	resoIcon4FullSc.setVisibility(View.INVISIBLE);
	    			formatIcon4Single.setVisibility(View.GONE);
	    			formatIcon4FullSc.setVisibility(View.GONE);
	    			geoTagIcon4Single.setVisibility(View.GONE);
	    			geoTagIcon4FullSc.setVisibility(View.GONE);
	    			downloadIcon4Single.setVisibility(View.GONE);
	    			downloadIcon4FullSc.setVisibility(View.GONE);
	    			imageInfoArea.setVisibility(View.INVISIBLE);
	    			for(int idx = 0; idx < MAX_CHILD_NUM; idx++){
	    				groupedImgPictures[idx].setImageBitmap(null);
	    				groupedImgPictures[idx].setVisibility(View.INVISIBLE);
	        			dropShadowViews[idx].setVisibility(View.INVISIBLE);
	        			dropShadowViews[idx].invalidate();
	        			outLineViews[idx].setVisibility(View.INVISIBLE);
	        			outLineViews[idx].invalidate();
	    			}

	    			ImageObject imageObject = dataManager.getImageObjectPosition(posion);
	    			if ( null == imageObject ){
	    				if (DEBUG){
	    					Log.v(TAG, "previewPicture() imageObject is null");
	    				}
	    				return;
	    			}

    	    		// 保存可否を判定する
    	    		int dataType = imageObject.getDataType();
    	            // saveFlag allows saving JPEG, MOV, RAW+JPEG and MP4, and blocks CR2, CRW and
    	            // every other type. setDrawIcon recomputes it with the same table.
    	            switch (dataType) {
    	            case DataType.JPEG_DATA:		// JPEG
    	            	saveFlag = true;
    	            	break;
    	            case DataType.MOVIE_DATA:		// MOV
    	            	saveFlag = true;
    	            	break;
    	            case DataType.CR2_DATA:		// RAW
    	            	saveFlag = false;
    	            	break;
    	            case DataType.JPEG_CR2_DATA:		// RAW+JPEG
    	            	saveFlag = true;
    	            	break;
    	            case DataType.CRW_DATA:		// RAW
    	            	saveFlag = false;
    	            	break;
    	            case DataType.MP4_DATA:	// MP4
    	            	saveFlag = true;
    	            	break;
    	            default:
    	            	saveFlag = false;
    	            	break;
    	            }

					int groupedNum = imageObject.getGroupedNum();
		    		int action = dataManager.getGroupedObjIdActionInfo();
					ImageButton downloadBtn = (ImageButton) findViewById(R.id.btn_download);

                	// For a group, the download button stays disabled and the icon overlay is
                	// reset and hidden. The stack is drawn from whatever thumbnails exist, and the
                	// spinner shows while more is fetched.
                	if ((1 == action) && (groupedNum > 1) ){
                		downloadBtn.setEnabled(false);
                		// 画像情報の初期化
                		imgOverViewForIcon.invalidateOver(0, 0, 0, 0, 0.0, 0);
                		// iOverViewを非表示にする
                		imgOverViewForIcon.setVisibility(View.INVISIBLE);
                		// iOverView表示にする
                		imgOverViewForBundleImg.setVisibility(View.VISIBLE);
                		// GeoTag状態を更新する
                		updateGeotagForGroupedImages();
						// サムネイルを描画する
                		showGroupedThumbnailImage();
    					// プログレス表示
    			    	progress.setVisibility(View.VISIBLE);
    					// Thumbnails are requested again when the grouped list is absent, has a
    					// size other than groupedNum, or has any member without a thumbnail path.
    					// The loop stops at the first missing path, so thumbnailPath is non-null
    					// afterwards only when every member has one. In that case the first
    					// member's large thumbnail is fetched and its info shown.
    					ArrayList<ImageObject> imageList = dataManager.getGroupedMultiList();
    					if ( ( null == imageList ) || ( imageList.size() != groupedNum ) ){
    						// グループ一覧を取得する
        		    		requestThum(posion);
    					}
                		else {
                			String thumbnailPath = null;
                			for (ImageObject groupedImage : imageList){
                				thumbnailPath = groupedImage.getThumbnailPath();
                				if ( null == thumbnailPath ){
                					break;
                				}
                			}
                    		if ( null == thumbnailPath ){
                    			requestThum(posion);
                    		}
                    		else{
            					mProcessPhase = PullSingleProcessPhase.OBTAIN_GROUP_LARGETHUMBNAIL;
            			    	if (DEBUG){
            			    		Log.v(TAG, "previewPicture run : mProcessPhase = OBTAIN_GROUP_LARGETHUMBNAIL");
            	    			}
							    imageObject = imageList.get(0);
                				getGroupedLargeThumbnail();

		                    	// 情報を表示する
		    					setImageInfo(imageObject);
                    		}
                		}
                	}
                	else{
    	    			// GeoTagの有無
    	            	if (imageObject.getGeotag())
    	            	{
    	            		isGeo = true;
    	            	}
    	            	else
    	            	{
    	            		isGeo = false;
    	            	}

	                	// iOverViewを非表示にする
	        			imgOverViewForBundleImg.invalidateOver(0, 0, 0, 0, 0.0, 0);
	        			imgOverViewForBundleImg.setVisibility(View.INVISIBLE);
                		// iOverView表示にする
	        			imgOverViewForIcon.setVisibility(View.VISIBLE);

		    	        // A single image without a thumbnail path requests one. With a path, the
		    	        // thumbnail is drawn at once and the large preview requested, which
		    	        // replaces it when it arrives. An undecodable thumbnail marks the object
		    	        // as unknown by its id, cast to int.
		    	        String thumbnailPath = imageObject.getThumbnailPath();
		    			if (DEBUG){
		    				Log.i(TAG, "handlerPull.run() thumbnailPath=" + thumbnailPath);
		    			}
		    	        
						if ( null == thumbnailPath ){
							// getThumbnail
		    	    		requestThum(posion);
						}
		                else {
			             	Bitmap bmp = BitmapFactory.decodeFile(thumbnailPath);
			        		if (bmp == null){
			        			// Data type : unknown
				    			dataType = DataType.UNKNOWN_DATA;
				    			dataManager.setImageObjectType(dataType, (int)dataManager.poisitionToImageId(posion));
					    	
				    			bmp = CmnUtil.getResourcesBitmap(getResources(),R.drawable.acwcm_14, true);
			        		}
		        			imgWidth = bmp.getWidth();
		        			imgHeight = bmp.getHeight();

    						// 画像を設定する
    	        			setImageBitmapToImageView(imgPicture, bmp, true);
		        			// パラメータをセット
		        			adjustSingleImageViewSize();
        			    	// Update paging position
        	    	    	setShowPos();
        			    	// setting icon
        	    	    	setDrawIcon();
        			        // LargeThum request
        				    requestLargeThum(posion);
		                }
                	}
        		} catch (Exception e) {
        			e.printStackTrace();
            		if (DEBUG){
            			Log.e(TAG, "handlerPull.run exception message=" + e.getLocalizedMessage());
            		}
        		}
    		}
    	});
    }

    /**
     * [Format icon]
     * @param  dataType データ種別
     * @return フォーマットアイコン
     */
    private Bitmap getFormatIconForDisp(int dataType){
		// A new bitmap is decoded from resources on each call. JPEG, RAW+JPEG and unlisted types
		// get null, which setDrawIcon takes as no icon.
		Bitmap formatIcon = null;

        switch (dataType) {
        	case DataType.MOVIE_DATA:		// MOV
        		formatIcon = BitmapFactory
        				.decodeResource(this.getApplicationContext()
        				.getResources(), R.drawable.detail_image_movie_mov);
        		break;
        	case DataType.CR2_DATA:		// RAW
        		formatIcon = BitmapFactory
        				.decodeResource(this.getApplicationContext()
        				.getResources(), R.drawable.detail_image_raw);
        		break;
        	case DataType.CRW_DATA:		// RAW
        		formatIcon = BitmapFactory
        				.decodeResource(this.getApplicationContext()
        				.getResources(), R.drawable.detail_image_raw);
        		break;
        	case DataType.AVI_DATA:	// AVI
        		formatIcon = BitmapFactory
        				.decodeResource(this.getApplicationContext()
        				.getResources(), R.drawable.detail_image_movie_avi);
        		break;
            case DataType.MOVTHM_DATA:
        		formatIcon = BitmapFactory
        				.decodeResource(this.getApplicationContext()
        				.getResources(), R.drawable.detail_image_movie_mov);
        		break;
        	case DataType.MP4_DATA:	// MP4
        		formatIcon = BitmapFactory
        				.decodeResource(this.getApplicationContext()
        				.getResources(), R.drawable.detail_image_movie_mp4);
        		break;
        	default:
        		break;
        }

		return formatIcon;
    }

    /**
     * Unlisted types, MOVTHM included, give an empty string, which leaves the data type text
     * blank.
     */
    private String getImageTypeForDisp(int dataType) {
    	String dataTypeStr = "";

        switch (dataType) {
        	case DataType.JPEG_DATA:
        		dataTypeStr = "JPEG";
        		break;
        	case DataType.MOVIE_DATA:
        		dataTypeStr = "MOV";
        		break;
        	case DataType.CR2_DATA:
        		dataTypeStr = "RAW";
        		break;
        	case DataType.JPEG_CR2_DATA:
        		dataTypeStr = "RAW+JPEG";
        		break;
        	case DataType.CRW_DATA:
        		dataTypeStr = "RAW";
        		break;
        	case DataType.AVI_DATA:
        		dataTypeStr = "AVI";
        		break;
        	case DataType.MP4_DATA:
        		dataTypeStr = "MP4";
        		break;
        	default:
        		break;
        }

		return dataTypeStr;
    }

    /**
     * [Preview data request]
     *
     * @param  position index of image
     * @return なし
     */
    private void requestThum(final int pos){
    	if (DEBUG){
    		Log.v(TAG, "requestThum(pos:" + pos + ")");
    	}

		// The phase is set to thumbnails first, even when a camera check or a missing object then
		// returns without sending anything.
		mProcessPhase = PullSingleProcessPhase.OBTAIN_GROUP_THUMBNAIL;
    	if (DEBUG){
    		Log.v(TAG, "requestThum : mProcessPhase = OBTAIN_GROUP_THUMBNAIL");
		}

    	// 未接続の場合処理しない
    	if (cameraInfo.getStatus() != CameraStatusType.RUN) {
    		if (DEBUG){
    			Log.i(TAG, "requestThum() dis connect");
    		}
			ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());
    		return;
    	}
    	// STOPの場合処理しない
    	if (cameraInfo.getStatus() == CameraStatusType.STOP) {
    		if (DEBUG){
    			Log.i(TAG, "requestThum() CameraStatusType.STOP");
    		}
    		return;
    	}

		Message msg = Message.obtain();
		ImageObject imageObject = dataManager.getImageObjectPosition(pos);
        if ( null == imageObject ){
			if (DEBUG){
				Log.v(TAG, "requestThum() imageObject is null");
			}
			return;
        }
        
        // More than one member marks a group and sets groupedFlag, so thumbnailListNotify reads
        // the reply as group thumbnails. A grouped list already sized to groupedNum needs only
        // thumbnails 1 to its size. Otherwise the id/type list is requested first, which moves the
        // phase to OBTAIN_GROUP_IDTYPE and blocks taps.
        int groupedNum = imageObject.getGroupedNum();
		if ( groupedNum > 1 ){
    		groupedFlag = true;
    		ArrayList<ImageObject> imageList = dataManager.getGroupedMultiList();
    		if ( ( null != imageList ) && ( imageList.size() == groupedNum ) ){
    	    	if (DEBUG){
    	    		Log.e(TAG, "requestThum : mProcessPhase = GET_THUMBNAIL_DATA_LIST_FIRST");
	    		}
 				msg.what = ImageLinkUtil.GET_THUMBNAIL_DATA_LIST_FIRST;
 				msg.arg1 = 1;  // 1を渡す
				msg.arg2 = dataManager.getGroupedMultiListSize();
    		}
			else{
				mProcessPhase = PullSingleProcessPhase.OBTAIN_GROUP_IDTYPE;
		    	if (DEBUG){
		    		Log.e(TAG, "requestThum : mProcessPhase = GET_GROUPED_OBJID_LIST_START");
		    	}
				msg.what = ImageLinkUtil.GET_GROUPED_OBJID_LIST_START;
				msg.arg1 = DataType.GET_GROUPED_IMAGE;
				msg.arg2 = imageObject.getId();
			}
		}
		else{
			// A single image asks for thumbnail data for one one-based index: position 4 sends 5
			// as both start and end.
			msg.what = ImageLinkUtil.GET_THUMDATA;
			msg.arg1 = pos+1;
			msg.arg2 = pos+1;
		}

		Messenger mServiceMessenger = ImageLinkUtil.getServiceMessenger();
		RequestCommand.RequestSrcType requestSrcType = getRequestSrcType();

		RequestManager.sendRequestForImageLink(mServiceMessenger, this, requestSrcType, msg);
    }

    /**
     * [Large preview data request]
     *
     * @param  position index of image
     * @return なし
     */
    private void requestLargeThum(final int pos){
    	if (DEBUG){
    		Log.v(TAG, "requestLargeThum(pos:" + pos + ")");
    	}

    	// 未接続の場合処理しない
    	if (cameraInfo.getStatus() != CameraStatusType.RUN) {
    		if (DEBUG){
    			Log.i(TAG, "requestLargeThum() dis connect");
    		}
			ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());
    		return;
    	}
    	// STOPの場合処理しない
    	if (cameraInfo.getStatus() == CameraStatusType.STOP) {
    		if (DEBUG){
    			Log.i(TAG, "requestLargeThum() CameraStatusType.STOP");
    		}
    		return;
    	}
       	
			ImageObject imgObj = dataManager.getImageObjectPosition(pos);
	        if ( null == imgObj ){
				if (DEBUG){
					Log.v(TAG, "requestLargeThum() imageObject is null");
				}
				return;
	        }

			// A null preview path means no large preview is stored yet. requestCommand allows only
			// one request at a time; a large thumbnail result, an original or paging clears it. A
			// stored path is shown directly and counts as received data.
			String largeThumPath = imgObj.getPreviewPath();
			if (DEBUG){
				Log.i(TAG, "requestLargeThum() largeThumPath=" + largeThumPath);
			}
			int objId = imgObj.getId();

			if ( null == largeThumPath ){
				if(!requestCommand){
					// フラグセット
					requestCommand = true;
					// 写真形式のタイプをセット
					CmnUtil.setPullSave(false);
					// Pull動作モードにセット
					CmnUtil.setPullSingleFlag(false);
					// 拡大画像を要求する
					Message msg = Message.obtain();
					// arg1 carries the camera's resize range and arg2 the object id.
					// showProgressDialog sends the same message kind with arg1 0 to fetch the
					// original for saving.
					msg.what = ImageLinkUtil.GET_OBJDATA_START;
					msg.arg1 = cameraInfo.getResizeRange();
					msg.arg2 = objId;
					progress.setVisibility(View.VISIBLE);

					Messenger mServiceMessenger = ImageLinkUtil.getServiceMessenger();
					RequestCommand.RequestSrcType requestSrcType = getRequestSrcType();

					RequestManager.sendRequestForImageLink(mServiceMessenger, this, requestSrcType, msg);
				}
			}
			else {
				// 取得完了フラグ
				objDataFlg = true;
            	showPreviewPicture(pos, largeThumPath);
			}
    }

    /**
     * [プレビュー画像結果表示]
     *
     * @param path 画像パス
     * @return なし
     */
    private void showPreviewPicture(int pos, String path){
    	if (DEBUG){
    		Log.v(TAG, "showPreviewPicture(pos:" + pos + ", path:" + path + ")");
    	}

		ImageObject imgObj = dataManager.getImageObjectPosition(pos);
        if ( null == imgObj ){
			if (DEBUG){
				Log.v(TAG, "showPreviewPicture() imageObject is null");
			}
			return;
        }

        // The same status markers as in largeThumbnailNotify apply. Empty, NoDir, NoMemory and
        // ConvertFail draw nothing. NoSave draws the fallback only for resource objects. An
        // undecodable file marks the object as unknown.
        if(!path.equals("")
        	&& !path.equals("NoDir")
        	&& !path.equals("NoMemory")) {
            	if(!path.equals("ConvertFail")) {
            		if(!path.equals("NoSave")){
            			Bitmap bmp = BitmapFactory.decodeFile(path);
            			if (bmp == null){
            				// Data type : unknown
            				int dataType = DataType.UNKNOWN_DATA;
            				dataManager.setImageObjectType(dataType,
            											   (int)dataManager.poisitionToImageId(pos));
            				// Thumbnail image
	            			bmp = CmnUtil.getResourcesBitmap(getResources(),R.drawable.acwcm_14, true);
            			}
            			// 画像データのサイズを取得する
            			imgWidth = bmp.getWidth();
            			imgHeight = bmp.getHeight();

						// 画像を設定する
        	    		setImageBitmapToImageView(imgPicture, bmp, true);

        	    		// パラメータをセット
        	    		adjustSingleImageViewSize();
            		}
                    else if (imgObj.getResource()){
            			Bitmap bmp = CmnUtil.getResourcesBitmap(getResources(),R.drawable.acwcm_14, true);
    	    			// 画像データのサイズを取得する
    	    			imgWidth = bmp.getWidth();
    	    			imgHeight = bmp.getHeight();

						// 画像を設定する
                		setImageBitmapToImageView(imgPicture, bmp, true);

    	    			// パラメータをセット
    	    			adjustSingleImageViewSize();
	        		}
        	}
        }

		// Update paging position
		setShowPos();
		// setting icon
		setDrawIcon();
		// refresh button state if needed
		refreshButtonState();

    	// Window Clear
    	progress.setVisibility(View.INVISIBLE);
    	// The paging text, icons, buttons, spinner and download state are refreshed on every path,
    	// markers included.
    	findViewById(R.id.btn_download).setEnabled(true);

    	// The clear-GPS position is computed here only for the debug log.
    	int clearGpsPostion = dataManager.imageIdToPoisition(CmnUtil.getClearGpsImaObjId());
    	if (DEBUG) {
    		Log.v(TAG, "showPreviewPicture() clearGpsPosition = "
    				+ clearGpsPostion);
    	}
    }

    /**
     * [Previous button processing]
     *
     * @param  view 呼出元のVIEW
     * @return なし
     */
    public void showPreviousPicture(View view) {

    	if (DEBUG){
    		Log.v(TAG, "showPreviousPicture() previewPosition=" + previewPosition);
    	}
       	// 未接続の場合処理しない
    	if (cameraInfo.getStatus() != CameraStatusType.RUN) {
    		if (DEBUG){
    			Log.i(TAG, "showPreviousPicture() dis connect");
    		}
			ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());
    		return;
    	}
    	// STOPの場合処理しない
    	if (cameraInfo.getStatus() == CameraStatusType.STOP) {
    		if (DEBUG){
    			Log.i(TAG, "showPreviousPicture() CameraStatusType.STOP");
    		}
    		return;
    	}

        // Paging is ignored until the thumbnail flag is set. The position then steps back, clamped
        // at 0, so pressing Previous on the first image reloads that image.
        try {
	    	// サムネイル更新フラグがセットするまで処理しない
	    	if(!CmnUtil.getThmFlag()){
        		if (DEBUG){
        			Log.i(TAG, "showPreviousPicture() thmFlag on");
        		}
	    		return;
	    	}

    		// 先頭の場合
    		if (previewPosition <= 0){
    			previewPosition  = 0;
    		}
    		else{
                previewPosition --;
    		}

    		// In action mode 1, the new position is also written as the pull multi index, which
    		// onCreate uses to pick the grouped list.
    		int action = dataManager.getGroupedObjIdActionInfo();

    		if ( action == 1 ){
    			dataManager.setPullMultiIndex(previewPosition);
    		}

    		// 画像取得のキャンセル
    		RequestManager.cancelRequestForImageLink(ImageLinkUtil.getServiceMessenger());

    		// Paging clears all fetch flags after cancelling pending requests. Late results for
    		// the old image are then dropped by the position and cancel checks in the callbacks.
    		objDataFlg = false;
    		requestCommand = false;
    		groupedFlag = false;
            // Previous/Nextボタンのフラグを初期化
        	refreshButtonState();
    		CmnUtil.setNoSaveChange(false);
    		CmnUtil.existsDirectory(DataDefine.getPathThumbnail());
    		CmnUtil.existsDirectory(DataDefine.getPathPreview());
    		CmnUtil.existsDirectory(DataDefine.getPathOriginal());
    		// 保存失敗の場合
    		if (CmnUtil.getNoSaveChange()){
        		if (DEBUG){
        			Log.i(TAG, "showPreviousPicture() no save change");
        		}
    			// 音は鳴らさないようにする
    			ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());
    		}
    		else {
        		findViewById(R.id.btn_download).setEnabled(false);
    			// Preview Picture
    			previewPicture(previewPosition);
    		}
		} catch (Exception e) {
			e.printStackTrace();
    		if (DEBUG){
    			Log.e(TAG, "showPreviousPicture exception message=" + e.getLocalizedMessage());
    		}
		}
    }

    /**
     * [Next button processing]
     *
     * @param  view 呼出元のVIEW
     * @return なし
     */
    public void showNextPicture(View view) {
    	if (DEBUG){
    		Log.v(TAG, "showNextPicture() previewPosition=" + previewPosition);
    	}

    	// 未接続の場合処理しない
    	if (cameraInfo.getStatus() != CameraStatusType.RUN) {
    		if (DEBUG){
    			Log.i(TAG, "showNextPicture() dis connect");
    		}
			ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());
    		return;
    	}
    	// STOPの場合処理しない
    	if (cameraInfo.getStatus() == CameraStatusType.STOP) {
    		if (DEBUG){
    			Log.i(TAG, "showNextPicture() CameraStatusType.STOP");
    		}
    		return;
    	}

        try {
	    	// サムネイル更新フラグがセットするまで処理しない
    		if(!CmnUtil.getThmFlag()){
        		if (DEBUG){
        			Log.i(TAG, "showNextPicture() thmFlag on");
        		}
	    		return;
	    	}

            // The position steps forward, clamped at previewCount: with previewCount 11, pressing
            // Next at 11 reloads 11 rather than moving to 12.
            if (previewPosition >= previewCount){
            	previewPosition = previewCount;
            }
            else{
                previewPosition ++;
            }

    		int action = dataManager.getGroupedObjIdActionInfo();

    		if ( action == 1 ){
    			dataManager.setPullMultiIndex(previewPosition);
    		}

    		// 画像取得のキャンセル
    		RequestManager.cancelRequestForImageLink(ImageLinkUtil.getServiceMessenger());

    		objDataFlg = false;
    		requestCommand = false;
    		groupedFlag = false;

        	// Previous/Nextボタンのフラグを初期化
    		refreshButtonState();
    		CmnUtil.setNoSaveChange(false);
    		CmnUtil.existsDirectory(DataDefine.getPathThumbnail());
    		CmnUtil.existsDirectory(DataDefine.getPathPreview());
    		CmnUtil.existsDirectory(DataDefine.getPathOriginal());
    		// 保存失敗の場合
    		if (CmnUtil.getNoSaveChange()){
        		if (DEBUG){
        			Log.i(TAG, "showNextPicture() no save change");
        		}
    			// 音は鳴らさないようにする
    			ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());
    		}
    		else {
        		findViewById(R.id.btn_download).setEnabled(false);
    			// Preview Picture
    			previewPicture(previewPosition);
    		}
		} catch (Exception e) {
			e.printStackTrace();
    		if (DEBUG){
    			Log.e(TAG, "showPreviousPicture exception message=" + e.getLocalizedMessage());
    		}
		}
    }

    /**
     * refresh Previous/Next button state
     *
     * @return none
     */
    private void refreshButtonState()
    {
    	if (DEBUG){
    		Log.v(TAG, "refreshButtonState() previewPosition=" + previewPosition);
    	}

    	// imageId is updated from the position first, because the top and last checks below work
    	// by image id. In all-images mode a single item disables both buttons. Otherwise the first
    	// item disables Previous and the last disables Next.
    	imageId = dataManager.poisitionToImageId(previewPosition);

    	if (dataManager.getGroupedObjIdActionInfo() == DataType.GET_ALL_IMAGE){
	        // データを1枚だけ表示する場合、両方のボタンの選択を不能にする
	        if (dataManager.isOneData())
	        {
	        	btnPrevious.setEnabled(false);
	        	btnNext.setEnabled(false);
	        	btnPrevious.setImageResource(R.drawable.acw0323_05);
	        	btnNext.setImageResource(R.drawable.acw0323_06);
	        }
	        else
	        {
	            // 先頭を表示する場合
	            if (dataManager.isTop(imageId))
	            {
		        	btnPrevious.setEnabled(false);
		        	btnNext.setEnabled(true);
		        	btnPrevious.setImageResource(R.drawable.acw0323_05);
		        	btnNext.setImageResource(R.drawable.acw0323_02);
	            }
	        	// 最後を表示する場合
	            else if (dataManager.isLast(imageId))
	            {
		        	btnPrevious.setEnabled(true);
		        	btnNext.setEnabled(false);
		        	btnPrevious.setImageResource(R.drawable.acw0323_01);
		        	btnNext.setImageResource(R.drawable.acw0323_06);
	            }
	            else
	            {
	            	// どちらのボタンも活性化する
		        	btnPrevious.setEnabled(true);
		        	btnNext.setEnabled(true);
		        	btnPrevious.setImageResource(R.drawable.acw0323_01);
		        	btnNext.setImageResource(R.drawable.acw0323_02);
	            }
	        }
    	}
    	else{
	        // In group mode, an item that is both first and last only gets the disabled images;
	        // the buttons' enabled state is left as it was.
	        if (dataManager.isGroupedListTop(imageId) && dataManager.isGroupedListLast(imageId)){
	        	btnPrevious.setImageResource(R.drawable.acw0323_05);
	        	btnNext.setImageResource(R.drawable.acw0323_06);
	        }
            // 先頭を表示する場合
	        else if (dataManager.isGroupedListTop(imageId)){
	        	btnPrevious.setEnabled(false);
	        	btnNext.setEnabled(true);
	        	btnPrevious.setImageResource(R.drawable.acw0323_05);
	        	btnNext.setImageResource(R.drawable.acw0323_02);
	        }
        	// 最後を表示する場合
	        else if (dataManager.isGroupedListLast(imageId)){
	        	btnPrevious.setEnabled(true);
	        	btnNext.setEnabled(false);
	        	btnPrevious.setImageResource(R.drawable.acw0323_01);
	        	btnNext.setImageResource(R.drawable.acw0323_06);
	        }
	        else{
            	// どちらのボタンも活性化する
	        	btnPrevious.setEnabled(true);
	        	btnNext.setEnabled(true);
	        	btnPrevious.setImageResource(R.drawable.acw0323_01);
	        	btnNext.setImageResource(R.drawable.acw0323_02);
	        }
    	}
    }

    /**
     * ProgressDialogを表示する
     *
     * @param dialogMsg 表示メッセージ
     * @return [void型]
     */
    private void showProgressDialog(String dialogMsg){
        // ProgressDialogの作成
		progressDialog = new HorizontalProgressDialog(this);
		// The dialog runs from 0 to 100 and is not cancelled by outside touches. The object data
		// flag is cleared because the original is now being fetched. With no image at the
		// position, the method returns before the request, the listeners and show().
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage("");
		// Set min/max
		progressDialog.setMax(100);
		progressDialog.setProgress(0);
		progressDialog.setTextMax(1);
		progressDialog.setTextProgress(1);

		objDataFlg = false;

        ImageObject imgObj = dataManager.getImageObjectPosition(previewPosition);
        if ( null == imgObj ){
			if (DEBUG){
				Log.v(TAG, "showProgressDialog() imageObject is null");
			}
			return;
        }

		int objId = imgObj.getId();
		// Initializing for receiving
		gettingPhase = GettingPhase.NEUTRAL;

		// Contents obtain
		Message msg = Message.obtain();
		msg.what = ImageLinkUtil.GET_OBJDATA_START;
		msg.arg1 = 0;
		msg.arg2 = objId;

		// The camera is marked busy before the request. If sending fails, it is marked ready again
		// at once, but the dialog is still shown.
		ImageLinkUtil.onCameraBusy();

		Messenger mServiceMessenger = ImageLinkUtil.getServiceMessenger();
		RequestCommand.RequestSrcType requestSrcType = getRequestSrcType();

		if (!RequestManager.sendRequestForImageLink(mServiceMessenger, this, requestSrcType, msg)){
			ImageLinkUtil.onCameraReady();
			if (DEBUG){
				Log.e(TAG, "showProgressDialog sendRequestForImageLink error");
			}
		}

		// キャンセルボタンの設定
		progressDialog.setButton(getString(R.string.Common_AnyCtrl_Cancel),
				new DialogInterface.OnClickListener() {
					// The Cancel button and the back key end the save the same way: menuMode is
					// reset, the request cancelled, the save count reset and the dialog cancelled.
					public void onClick(DialogInterface dialog, int whichButton) {
						if (DEBUG){
							Log.i(TAG, "progressDialog.onClick(whichButton:" + whichButton + ")");
						}
						menuMode = MENU_NONE;
						// 読込を中止するための処理をする
						RequestManager.cancelRequestForImageLink(ImageLinkUtil.getServiceMessenger());
						CmnUtil.resetSaveCount();

						progressDialog.cancel();
					}
		});
		progressDialog.setOnKeyListener(
				new DialogInterface.OnKeyListener() {
			        @Override 
			        public boolean onKey(DialogInterface dlg, int keyCode, KeyEvent event) {
						if (DEBUG){
							Log.i(TAG, "progressDialog.onKey(keyCode:" + keyCode + ")");
						}
			    		if( keyCode == KeyEvent.KEYCODE_BACK
			    				&& event.getAction() == KeyEvent.ACTION_UP){
							menuMode = MENU_NONE;
							// 読込を中止するための処理をする
							RequestManager.cancelRequestForImageLink(ImageLinkUtil.getServiceMessenger());
							CmnUtil.resetSaveCount();

							progressDialog.cancel();
			    		}
			            return false;
			        }
		        }
			);
		// Showing the dialog blocks the camera status. Dismissing it releases the block unless
		// ignoreDismissReset is set, then either reports the device gone or marks the camera
		// ready, depending on the connection.
		progressDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {	
				if (DEBUG){
					Log.i(TAG, "progressDialog.onShow()");
				}
				ignoreDismissReset = false;
				CmnUtil.setBlockCameraStatus(true);
			}
		});	
		progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {	
				if (DEBUG){
					Log.i(TAG, "progressDialog.onDismiss()");
				}
				if(!ignoreDismissReset){
					CmnUtil.setBlockCameraStatus(false);
				}

		        // 未接続の場合
		    	if (cameraInfo.getStatus() != CameraStatusType.RUN) {
		    		if (DEBUG){
		    			Log.i(TAG, "showProgressDialog.onDismiss() disconnect");
		    		}
					ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());
		    	}
		    	else {
	    			ImageLinkUtil.onCameraReady();
		    	}
			}
		});	

	    // progressHandler is created on the thread that calls showProgressDialog and is replaced
	    // on each save. originalImageNotify sends it one message with arg1 0.
	    progressHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// When the camera is gone while this screen is on top, the dialog is dismissed
				// with the block released and no result message. Otherwise ignoreDismissReset
				// keeps the block across the dismiss, and oriPath selects the message below.
				if(msg.arg1 == 0){
		            // 未接続かつ最前面の場合
		        	if (cameraInfo.getStatus() != CameraStatusType.RUN && homeFlg) {
		        		// ProgressDialogを閉じる
		    			ignoreDismissReset = false;
		    			progressDialog.dismiss();
		        	}
		        	else {
	               		ignoreDismissReset = true;

	               		if (DEBUG){
	               			Log.i(TAG, "progressHandler.handleMessage() oriPath=" + oriPath
	               					+ ", menuMode=" + menuMode);
	               		}
	                    try {
		                	progressDialog.dismiss();

		               		// Storage, card lock, unsupported and camera storage markers reset the
		               		// save count and show their message. ConvertFail only releases the
		               		// block. NoSave shows the failure message when this screen is not on
		               		// top; otherwise it only releases the block.
		               		if(oriPath.equals("NoMemory")){
		               			// Counter reset
		               			CmnUtil.resetSaveCount();
		            			CmnUtil.showMessage(PullSingleImageActivity.this, R.string.Message_UIAlert_NoStorage, true, true);
		                    }
		                    else if(oriPath.equals("NoDir")){
		               			// Counter reset
		               			CmnUtil.resetSaveCount();
		            			CmnUtil.showMessage(PullSingleImageActivity.this, R.string.Message_UIAlert_SaveImageFailedAll, true, true);
		                    }
		                    else if(oriPath.equals("ConvertFail")){
		                    	CmnUtil.setBlockCameraStatus(false);
		                    }
		                    
		                    else if(oriPath.equals("NoSave")){
	               				// counter reset
	               				CmnUtil.resetSaveCount();
		                    	if (!homeFlg) {
			        				CmnUtil.showMessage(PullSingleImageActivity.this, R.string.Message_UIAlert_SaveImageFailedAll, true, false);
		                    	}
		                    	else {
		                    		CmnUtil.setBlockCameraStatus(false);
		                    	}
		                    }
		                    else if (oriPath.equals("CardLockError")) {
		                    	CmnUtil.resetSaveCount();
		                    	CmnUtil.showMessage(PullSingleImageActivity.this, R.string.Message_UIAlert_LockedCard, true, false);
		                    }
		                    else if (oriPath.equals("NotSupportedError")) {
		                    	CmnUtil.resetSaveCount();
		                    	CmnUtil.showMessage(PullSingleImageActivity.this, R.string.Message_UIAlert_SelectedImageNotSupported, true, false);
		                    }
		                    else if (oriPath.equals("NotEnoughCameraStorageError")) {
		                    	CmnUtil.resetSaveCount();
		                    	CmnUtil.showMessage(PullSingleImageActivity.this, R.string.Message_UIAlert_NotEnoughCard, true, false);
		                    }
		                    else if(menuMode == MENU_SAVE){
		                    	 // A successful save counts as one and shows the end message. When
		                    	 // the app is not active, a different set of flags is used and the
		                    	 // block is released here. menuMode always returns to MENU_NONE
		                    	 // afterwards, and an exception also releases the block.
		                    	 CmnUtil.setTotalSaveCount(1);
		                    	// アクティブではない場合
		                    	if (!CmnUtil.getAppStatus()) {
		                            CmnUtil.showSaveEnd(PullSingleImageActivity.this, false, false, true, CmnUtil.SaveResultStatus.SUCCESS);

		                            // 画像保存中解除
		                            CmnUtil.setBlockCameraStatus(false);
		                    	}
		                    	else {
			                    	CmnUtil.showSaveEnd(PullSingleImageActivity.this, true, false, false, CmnUtil.SaveResultStatus.SUCCESS);
		                    	}

		                    	// counter reset
			           			CmnUtil.resetSaveCount();
		                    }
		                    menuMode = MENU_NONE;
						} catch (Exception e) {
							e.printStackTrace();
				    		if (DEBUG){
				    			Log.e(TAG, "progressHandler.handleMessage exception message=" + e.getLocalizedMessage());
				    		}
					    	// emergency BlockCameraStatus remove
					    	CmnUtil.setBlockCameraStatus(false);
						}
	                }
				}
			}
		}; 

	    progressDialog.show();
    }

    /**
     * [back button processing]
     * @param  view 呼出元のView
     * @return なし
     */
    public void onBack(View view) {
		if (DEBUG){
			Log.v(TAG, "showPullMultiImageActivity()");
		}

		// Leaves the screen the way the back key does. Pending requests are cancelled only if no
		// data has arrived, counters are reset and the thumbnail flag is set. homeFlg is also
		// cleared so onPause keeps the app status.
		if(!objDataFlg){
			// 画像取得のキャンセル
			RequestManager.cancelRequestForImageLink(ImageLinkUtil.getServiceMessenger());
		}
		CmnUtil.resetSaveCount();
		// サムネイル更新フラグをオンにする
		CmnUtil.setThmFlag(true);

		progress.setVisibility(View.INVISIBLE);

		// フラグをオフする
    	homeFlg = false;

        finish();
    }

    /**
     * The choice is toggled and saved with commit, so it is written before the method returns and
     * onResume reads it next time.
     */
    public void switchShowingImageInfo(View view) {

		if (isShowingImageInfo) {
			setVisibilityImageInfo(false);
			isShowingImageInfo = false;
		}
		else {
			setVisibilityImageInfo(true);
			isShowingImageInfo = true;
		}

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(KEY, isShowingImageInfo);
		editor.commit();
    }

    private void setVisibilityImageInfo(boolean visibility){

		if (visibility) {

			// Showing needs an image at the current position; with none, nothing changes. All
			// fields are hidden first, then the area and the data type are shown. The other
			// columns appear only when the object allows more than its data type.
			ImageObject imageObject = dataManager.getImageObjectPosition(previewPosition);

			if (imageObject != null){

				setInvisibleAllForImageInfo();

				// 情報領域を表示する
				imageInfoArea.setVisibility(View.VISIBLE);

				// DataTypeは常に表示する
				dataTypeText.setVisibility(View.VISIBLE);

		        if (!imageObject.isDispOnlyDataType()){

		        	boolean isAvailableMovie = false;
		        	boolean isImage = false;

		        	int dataType = imageObject.getDataType();
		            switch (dataType) {
		            	case DataType.JPEG_DATA:		// JPEG
		            		isImage = true;
		            		break;
		            	case DataType.CR2_DATA:		// RAW
		            		isImage = true;
		            		break;
		            	case DataType.JPEG_CR2_DATA:		// RAW+JPEG
		            		isImage = true;
		            		break;
		            	case DataType.CRW_DATA:		// RAW
		            		isImage = true;
		            		break;
		            	case DataType.MOVIE_DATA:		// MOV
		            		isAvailableMovie = true;
		            		break;
		            	case DataType.AVI_DATA:	// AVI
		            		isAvailableMovie = true;
		            		break;
		            	case DataType.MOVTHM_DATA:
		            		isAvailableMovie = true;
		            		break;
		            	case DataType.MP4_DATA:	// MP4
		            		isAvailableMovie = true;
		            		break;
		            	default:
		            		break;
		            }

		            // Stills (JPEG, CR2, RAW+JPEG, CRW) show the date plus Tv, Av, ISO and
		            // exposure. Movies (MOV, AVI, MOVTHM, MP4) show the date plus capture time.
		            // Other types show only the data type.
		            setVisibilitySecondColumnForImageInfo(isImage, isAvailableMovie);
		            setVisibilityThirdColumnForImageInfo(isImage, isAvailableMovie);
		        }
			}
		}
		else {
			setInvisibleAllForImageInfo();
		}
    }

    private void setVisibilitySecondColumnForImageInfo(boolean isImage, boolean isAvailableMovie){
    	// 画像の場合は表示
		if (isImage){
			dateTimeText.setVisibility(View.VISIBLE);
    	// 動画の場合は表示
    	} else if (isAvailableMovie){
			dateTimeText.setVisibility(View.VISIBLE);
		// それ以外の条件は非表示
		} else {
			dateTimeText.setVisibility(View.INVISIBLE);
		}
    }

    private void setVisibilityThirdColumnForImageInfo(boolean isImage, boolean isAvailableMovie){
    // 画像の場合はTv、Av、ISO、Exposureのみ表示
    	if (isImage){
    		tvText.setVisibility(View.VISIBLE);
    		avText.setVisibility(View.VISIBLE);
    		isoText.setVisibility(View.VISIBLE);
    		exposureText.setVisibility(View.VISIBLE);
    		captureTimeText.setVisibility(View.INVISIBLE);
    		// The ISO and exposure icons appear only when their text is not empty, so a still
    		// without those values shows no icon beside empty text.
    		if (isoText.getText().equals("")) {
    			isoIcon.setVisibility(View.INVISIBLE);
    		}
    		else {
    			isoIcon.setVisibility(View.VISIBLE);
    		}
    		if (exposureText.getText().equals("")) {
    			exposureIcon.setVisibility(View.INVISIBLE);
    		}
    		else {
    			exposureIcon.setVisibility(View.VISIBLE);
    		}
    	// 動画の場合はCaptureTimeのみ表示
    	} else if (isAvailableMovie){
    		tvText.setVisibility(View.INVISIBLE);
    		avText.setVisibility(View.INVISIBLE);
    		isoText.setVisibility(View.INVISIBLE);
    		exposureText.setVisibility(View.INVISIBLE);
    		captureTimeText.setVisibility(View.VISIBLE);
    		isoIcon.setVisibility(View.INVISIBLE);
    		exposureIcon.setVisibility(View.INVISIBLE);
    	// それ以外の条件は非表示
    	} else {
    		tvText.setVisibility(View.INVISIBLE);
    		avText.setVisibility(View.INVISIBLE);
    		isoText.setVisibility(View.INVISIBLE);
    		exposureText.setVisibility(View.INVISIBLE);
    		captureTimeText.setVisibility(View.INVISIBLE);
    		isoIcon.setVisibility(View.INVISIBLE);
    		exposureIcon.setVisibility(View.INVISIBLE);
    	}
    }

    private void setInvisibleAllForImageInfo(){
		imageInfoArea.setVisibility(View.INVISIBLE);
		dataTypeText.setVisibility(View.INVISIBLE);
		dateTimeText.setVisibility(View.INVISIBLE);
		tvText.setVisibility(View.INVISIBLE);
		avText.setVisibility(View.INVISIBLE);
		isoText.setVisibility(View.INVISIBLE);
		exposureText.setVisibility(View.INVISIBLE);
		captureTimeText.setVisibility(View.INVISIBLE);
		isoIcon.setVisibility(View.INVISIBLE);
		exposureIcon.setVisibility(View.INVISIBLE);
    }

    private void setImageInfo(ImageObject imageObject){
    	if (imageObject != null){
        	// In action 1, a group is described by its first member from the grouped list; in
        	// action 2, the object is looked up again at the current position. The texts are
        	// filled every time, but the area is shown only while the preference is on and full
        	// screen is off.
        	int action = dataManager.getGroupedObjIdActionInfo();
            if ( action == 1 ){
        		int groupedNum = imageObject.getGroupedNum();
        		if (groupedNum > 1){
        			ArrayList<ImageObject> imageList;
        			imageList = dataManager.getGroupedImageObjectArrayList(previewPosition);
        			if (imageList != null && imageList.size() >= 1) {
        				imageObject = imageList.get(0);
        			}
        		}
            }
            else if ( action == 2 ){
    			imageObject = dataManager.getImageObjectPosition(previewPosition);
            }

        	dataTypeText.setText(getImageTypeForDisp(imageObject.getDataType()));
        	dateTimeText.setText(LocaleUtil.getLocaledCaptureDate(imageObject.getCaptureDate4disp()));
        	tvText.setText(imageObject.getTvShutterSpeed());
        	avText.setText(imageObject.getAvApertureValue());
        	isoText.setText(imageObject.getIso());
        	exposureText.setText(imageObject.getExposure());
        	captureTimeText.setText(CmnUtil.getFormattedCaptureTime(imageObject.getCaptureTime()));
        	if (isShowingImageInfo == true && fullScreenFlag != true){
        		setVisibilityImageInfo(true);
        	}
    	}
    }

    private void setShowPos(){
    	if (DEBUG){
    		Log.v(TAG, "setShowPos()"
    				+ " previewPosition=" + previewPosition
    				+ ", previewCount=" + previewCount);
    	}
    	// The counter is one-based and never shows a position above the total. previewPosition 2
    	// with previewCount 9 shows 3 / 10, a negative position shows 1, and previewPosition 5
    	// with previewCount 3 shows 6 / 6.
    	int pos = previewPosition + 1;
    	int count = previewCount + 1;

    	if (pos <= 0){
    		pos = 1;
    	}

    	if (count < pos){
    		count = pos;
    	}

    	String text = Integer.toString(pos) + " / " + Integer.toString(count);

    	TextView view = (TextView) this.findViewById(R.id.topbar_text);
    	view.setText(text);
    }

    /**
     * setting icon
     * Position1
     * @param arg なし
     * @return なし
     */
    private void setDrawIcon() {
    	// Icons come from the image at the current position; for a group that is the head object.
    	// saveFlag is recomputed with the same table as previewPicture, so onSaveClicked sees the
    	// type of what is on screen.
    	ImageObject imageObject = dataManager.getImageObjectPosition(previewPosition);
        if ( null == imageObject ){
			if (DEBUG){
				Log.v(TAG, "previewPicture() imageObject is null");
			}
			return;
        }

		// サポートの画像かどうか判断する
		int dataType = imageObject.getDataType();

        switch (dataType) {
        	case DataType.JPEG_DATA:		// JPEG
        		saveFlag = true;
        		break;
        	case DataType.MOVIE_DATA:		// MOV
        		saveFlag = true;
        		break;
        	case DataType.CR2_DATA:		// RAW
        		saveFlag = false;
        		break;
        	case DataType.JPEG_CR2_DATA:		// RAW+JPEG
        		saveFlag = true;
        		break;
        	case DataType.CRW_DATA:		// RAW
        		saveFlag = false;
        		break;
        	case DataType.MP4_DATA:	// MP4
        		saveFlag = true;
        		break;
            default:
    			saveFlag = false;
                break;
        }

		Bitmap formatIcon = getFormatIconForDisp(dataType);

    	if (null == formatIcon){
			formatIcon4Single.setVisibility(View.GONE);
			formatIcon4FullSc.setVisibility(View.GONE);
    	}
    	else{
    		formatIcon4Single.setImageBitmap(formatIcon);
    		formatIcon4FullSc.setImageBitmap(formatIcon);

			formatIcon4Single.setVisibility(View.VISIBLE);
			formatIcon4FullSc.setVisibility(View.VISIBLE);
    	}

		// The resolution icon exists only for MOV and MP4 and is chosen by the original width. A
		// null bitmap hides both copies.
		Bitmap resoIcon = null;
    	if (isMovie(imageObject)) {
    		resoIcon = CmnUtil.getMovieResolutionBitmap(this.getApplicationContext(), imageObject.getOriginalWidth());
    	}

    	if (null == resoIcon){
    		resoIcon4Single.setVisibility(View.GONE);
    		resoIcon4FullSc.setVisibility(View.GONE);
    	}
    	else{
    		resoIcon4Single.setImageBitmap(resoIcon);
    		resoIcon4FullSc.setImageBitmap(resoIcon);

    		resoIcon4Single.setVisibility(View.VISIBLE);
    		resoIcon4FullSc.setVisibility(View.VISIBLE);
    	}

        boolean isGeoTag = imageObject.getGeotag();
        if (!isGeoTag){
    		geoTagIcon4Single.setVisibility(View.GONE);
    		geoTagIcon4FullSc.setVisibility(View.GONE);
        }
        else{
    		geoTagIcon4Single.setVisibility(View.VISIBLE);
    		geoTagIcon4FullSc.setVisibility(View.VISIBLE);
        }

        // The downloaded icon shows when originalImageNotify has recorded the object id in
        // SavedObjectIdManager. The info texts are refilled last.
        boolean isDownloaded = SavedObjectIdManager.getInstance().isExist(imageObject.getId());
        if (!isDownloaded){
    		downloadIcon4Single.setVisibility(View.GONE);
    		downloadIcon4FullSc.setVisibility(View.GONE);
        }
        else{
    		downloadIcon4Single.setVisibility(View.VISIBLE);
    		downloadIcon4FullSc.setVisibility(View.VISIBLE);
        }

        setImageInfo(imageObject);
    }

    //////////////////////////////////////////////////////////////////////////////////////
	// <<interface>> PullEventListener
    //////////////////////////////////////////////////////////////////////////////////////
	/**
	 * グループ化画像総点数通知
	 * 
	 * @return [void型]
	 */
	public void groupedImageCountNotify(RequestCommand request, int count) {
    	if (DEBUG){
    		Log.v(TAG, "groupedImageCountNotify(count:" + count + ")");
    	}

		RequestCommand.RequestSrcType srcType = request.getRequestSrc();
		if(srcType != getRequestSrcType()){
			if(DEBUG){
				Log.e(TAG, "groupedImageCountNotify request src is invalid. : " + srcType);
			}
			return;
		}

		try {
			// Group loading runs in three steps. This callback creates an empty grouped list of
			// count entries, groupedIdtypeListNotify fills it from startIndex, and
			// idtypeListEndNotify then requests the thumbnails. Exceptions are logged and leave
			// the list as it is.
			dataManager.createEmptyGroupedMultiList(count);
		} catch (Exception e) {
			e.printStackTrace();
    		if (DEBUG){
    			Log.e(TAG, "groupedImageCountNotify exception message=" + e.getLocalizedMessage());
    		}
		}
	}

	/**
	 * グループ化ID/種別一覧通知
	 * 
	 * @return [void型]
	 */
	public void groupedIdtypeListNotify(RequestCommand request,
			List<ImageLinkService.GroupObjectIDType> idtypeList, int startIndex) {
    	if (DEBUG){
    		Log.v(TAG, "getGroupedImage()");
    	}

		RequestCommand.RequestSrcType srcType = request.getRequestSrc();
		if(srcType != getRequestSrcType()){
			if(DEBUG){
				Log.e(TAG, "groupedIdtypeListNotify request src is invalid. : " + srcType);
			}
			return;
		}

		try {
			dataManager.addGroupedMultiList(idtypeList, startIndex);
		} catch (Exception e) {
			e.printStackTrace();
    		if (DEBUG){
    			Log.e(TAG, "groupedIdtypeListNotify exception message=" + e.getLocalizedMessage());
    		}
		}
	}

    /**
     * グループ先頭画像の拡大画像を取得する
     *
     * @return [void型]
     */
	private void getGroupedLargeThumbnail()
	{
    	// Only the first member's large thumbnail is fetched here. An empty grouped list restarts
    	// the preview. A null first entry cancels requests and marks the data as received.
    	if (DEBUG){
    		Log.v(TAG, "getGroupedLargeThumbnail()");
    	}

		boolean needsGet = false;

	    // 撮影済みグループのリストを取得する
	    ArrayList<ImageObject> groupedList = null;
	    groupedList = dataManager.getGroupedMultiList();

	    if ((groupedList == null) || (groupedList.size() == 0)) {
			if (DEBUG){
				Log.v(TAG, "getGroupedLargeThumbnail() : groupedList is empty.");
			}
			previewPicture(previewPosition);
			return;
	    }

	    // 先頭画像を取得する
        ImageObject imgObj = groupedList.get(0);
        
        if ( null == imgObj ){
 			if (DEBUG){
				Log.v(TAG, "run() ImageObject is Null[0]");
			}
			initGetGroupedImageStaus();
        }
        else {
        	// パスを取得する
			String previewPath = imgObj.getPreviewPath();

			// キャンセル済みの場合はパスをクリアする
			if ( previewPath != null )
			{
				// A stored PullCancel marker is cleared to null in the data manager, so the
				// preview is fetched again rather than shown.
				if(previewPath.equals("PullCancel")){
					dataManager.addPrevImageObject(null, imgObj);
					previewPath = null;
				}
			}
				
			if ( previewPath != null )
			{
				showGroupedLargeThumbnailImage(0, imgObj);
			}
			else
			{
				needsGet = true;
			}

			// With a preview present, the spinner hides. Otherwise the folders are checked, and if
			// the no-save flag is set the device is reported gone; if not, the first member's data
			// is requested at the camera's resize range.
			if ( !needsGet ){
		    	// Window Clear
		    	progress.setVisibility(View.INVISIBLE);
			}
			else{
			    // 保存可能か判定
	            CmnUtil.existsDirectory(DataDefine.getPathThumbnail());
	            CmnUtil.existsDirectory(DataDefine.getPathPreview());
	            CmnUtil.existsDirectory(DataDefine.getPathOriginal());
				if(CmnUtil.getNoSaveChange()){
		    		if (DEBUG){
		    			Log.v(TAG, "getGroupedLargeThumbnail() dis connect");
		    		}
		            ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());
				}
				else{
					Messenger mServiceMessenger = ImageLinkUtil.getServiceMessenger();

					if(imgObj.getPreviewPath() == null) {
				    	// 拡大画像を要求する
						Message getImageMsg = Message.obtain();
				    	getImageMsg.what = ImageLinkUtil.GET_OBJDATA_START;
				    	getImageMsg.arg1 = cameraInfo.getResizeRange();
				    	getImageMsg.arg2 = imgObj.getId();

				    	if (DEBUG){
				    		Log.v(TAG, "run() getGroupedLargeThumbnail start getImageMsg.arg2=" + getImageMsg.arg2);
				    	}

						RequestCommand.RequestSrcType requestSrcType = getRequestSrcType();

				    	// Contents obtain
				    	if(RequestManager.sendRequestForImageLink(mServiceMessenger, this, requestSrcType, getImageMsg)){
				    		// A sent request clears objDataFlg until largeThumbnailNotify arrives.
				    		// A failed send cancels everything through initGetGroupedImageStaus.
				    		objDataFlg = false;
				    	}
				    	else {
							if (DEBUG){
								Log.e(TAG, "getGroupedLargeThumbnail sendRequestForImageLink error");
							}
				            initGetGroupedImageStaus();
				    	}
					}
				}
			}
        }
	}

	/**
	 * Cancels requests, turns pull save off and sets objDataFlg, so the back key and tap handling
	 * treat loading as finished.
	 */
	public void initGetGroupedImageStaus(){
		// 画像取得のキャンセル
		RequestManager.cancelRequestForImageLink(ImageLinkUtil.getServiceMessenger());
        CmnUtil.setPullSave(false);
    	objDataFlg = true;
	}

	/**
	 * True only when the grouped list is non-empty and its first entry exists with a thumbnail
	 * path; the other members are not checked.
	 */
	private boolean checkGroupedThumbnailPath()
	{
    	if (DEBUG){
    		Log.v(TAG, "checkGroupedThumbnailPath()");
    	}

		boolean result = false;

	    // 撮影済みグループのリストを取得する
	    ArrayList<ImageObject> groupedList = null;
	    groupedList = dataManager.getGroupedMultiList();

	    if ((groupedList == null) || (groupedList.size() <= 0)) {
			if (DEBUG){
				Log.e(TAG, "checkGroupedThumbnailPath() : groupedList is empty.");
			}
			return result;
	    }

	    // 先頭画像を取得する
        ImageObject imgObj = groupedList.get(0);
        if ( null == imgObj ){
        	if (DEBUG){
        		Log.e(TAG, "checkGroupedThumbnailPath() ImageObject is Null");
        	}
        	return result;
        }

        if (imgObj.getThumbnailPath() == null){
        	if (DEBUG){
        		Log.e(TAG, "checkGroupedThumbnailPath() imageObject.getThumbnailPath() is null!!!!!!!!!!!!!!!!!!!");
        	}
        	return result;
        }

        result = true;
	    return result;
	}

	/**
	 * 指定したImageViewにBitmapを設定する
	 *
	 * @param imageView Bitmap設定先ImageView
	 * @param bitmap 設定するBitmap
	 * @param antiAlias アンチエイリアス使用有無
	 * @return [void型]
	 */
	private void setImageBitmapToImageView(ImageView imageView, Bitmap bitmap, boolean antiAlias) {
		// 一旦クリアする
		imageView.setImageDrawable(null);
		// The drawable is cleared before the new bitmap is set. The result of getDrawable is cast
		// to BitmapDrawable, which setImageBitmap provides, and anti-aliasing is applied when it
		// is not null.
		imageView.setImageBitmap(bitmap);

		// アンチエイリアス設定
		BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
		if (drawable != null) {
			drawable.setAntiAlias(antiAlias);
		}
	}

	private void showGroupedThumbnailImage()
	{
		if (DEBUG){
			Log.v(TAG, "showGroupedThumbnailImage()");
		}
        // The stack is drawn only when both the head object and its grouped list exist. Slot 0
        // shows the first member's thumbnail, the fallback bitmap if decoding fails, or the shared
        // placeholder if there is no path. Its size becomes imgWidth and imgHeight.
        ImageObject imageObject = dataManager.getImageObjectPosition(previewPosition);
    	// グループ画像のリストを取得する
        ArrayList<ImageObject> imageList = dataManager.getGroupedImageObjectArrayList(previewPosition);
        if ( ( imageObject != null ) && ( imageList != null ) )
        {
	    	String firstImagePath = null;
	    	if (imageList != null && imageList.size() >= 1 ){
	    		ImageObject firstImage = imageList.get(0);
	        	firstImagePath = firstImage.getThumbnailPath();
	    	}

        	Bitmap grayBmp = null;
        	Resources res = this.getResources();
        	Bitmap firstBmp;

	    	if ( null != firstImagePath ){
	    		firstBmp = BitmapFactory.decodeFile(firstImagePath);
	    		// A failed decode marks the object at the current position, rather than the
	    		// member, as unknown data.
	    		if (firstBmp == null){
	    			// Data type : unknown
	    			int dataType = DataType.UNKNOWN_DATA;
	    			dataManager.setImageObjectType(dataType,(int)dataManager.poisitionToImageId(previewPosition));
	    			// Thumbnail image
	    			firstBmp = CmnUtil.getResourcesBitmap(res, R.drawable.acwcm_14, true);    			
	        	}
	    	}
	    	else{
    			grayBmp = CmnUtil.getResourcesBitmap(res, R.drawable.acwcm_18, true);
        		firstBmp = grayBmp;
	    	}
	    	
			imgWidth = firstBmp.getWidth();
			imgHeight = firstBmp.getHeight();

			// 画像を設定する
    		setImageBitmapToImageView(groupedImgPictures[0], firstBmp, true);
    		adjustGroupedImageViewSize(0, imgWidth, imgHeight);

    		int groupedNum = imageObject.getGroupedNum();
    		int imageListCnt = imageList.size();

            // Only the first MAX_CHILD_NUM members get slots. A nine-image group fills slots 0 to
            // 5; a three-image group fills 0 to 2, and slots 3 to 5 stay hidden after
            // previewPicture's clearing. Members beyond the list size or without a readable
            // thumbnail share one placeholder bitmap, loaded at most once.
            if (groupedNum > MAX_CHILD_NUM) {
            	groupedNum = MAX_CHILD_NUM;
            }

            String backImagePath;
            for (int idx = 1; idx < groupedNum; idx++) {
            	backImagePath = null;
    	    	if (idx < imageListCnt ){
    	    		ImageObject backImage = imageList.get(idx);
    	    		if ( backImage != null )
    	    		{
    	    			backImagePath = backImage.getThumbnailPath();
    	    		}
    	    	}

            	Bitmap backBmp = null;
		    	if (backImagePath != null ){
    	    		backBmp = BitmapFactory.decodeFile(backImagePath);
    	    	}

	    		if (backBmp == null){
	    			if (grayBmp == null){
	    				grayBmp = CmnUtil.getResourcesBitmap(res, R.drawable.acwcm_18, true);
	    			}
	    			backBmp = grayBmp;
	        	}

        		// 画像を設定する
        		setImageBitmapToImageView(groupedImgPictures[idx], backBmp, true);
        		adjustGroupedImageViewSize(idx, backBmp.getWidth(), backBmp.getHeight());
            }

    		// The base view is redrawn so the stacked slots refresh together, then the counter and
    		// icons are updated.
    		baseView.invalidate();

    		// Update paging position
    		setShowPos();
    		// setting icon
    		setDrawIcon();
        }
        else{
			if (DEBUG){
				Log.e(TAG, "showGroupedThumbnailImage() imageObject is null");
			}
        }
	}

	private void showGroupedLargeThumbnailImage(int imageViewIndex, ImageObject imageObject)
	{
    	if (DEBUG){
    		Log.v(TAG, "showGroupedLargeThumbnailImage() imageViewIndex:" + imageViewIndex);
    	}

        ImageView imageView = groupedImgPictures[imageViewIndex];

		String path = imageObject.getPreviewPath();
        // Nothing is drawn for a null path or ConvertFail. NoSave draws the fallback only for
        // resource objects and otherwise draws no bitmap. A failed decode sets unknown data on the
        // object itself. The slot is sized before the bitmap is set, and slot 0 also updates
        // imgWidth, imgHeight and the icons.
        if(path != null
        		&& !path.equals("ConvertFail")){
        	Bitmap bmp = null;
    		if(!path.equals("NoSave")){
    			bmp = BitmapFactory.decodeFile(path);
    			if ( null == bmp ){
    				// Data type : unknown
        			imageObject.setDataType(DataType.UNKNOWN_DATA);
        			// Thumbnail image
        			bmp = CmnUtil.getResourcesBitmap(getResources(),R.drawable.acwcm_14, true);
    			}
    		}
            else if (imageObject.getResource()){
    			bmp = CmnUtil.getResourcesBitmap(getResources(),R.drawable.acwcm_14, true);
    		}

    		if ( null != bmp ){
    			int width = bmp.getWidth();
    			int height = bmp.getHeight();

    			if( 0 == imageViewIndex ){
    				imgWidth = width;
    	    		imgHeight = height;

    	    		setDrawIcon();
    			}

    			adjustGroupedImageViewSize(imageViewIndex, width, height);
    			setImageBitmapToImageView(imageView, bmp, true);
    		}

    		baseView.invalidate();
    	}
	}

	private void adjustSingleImageViewSize()
	{
    	if (DEBUG){
    		Log.v(TAG, "adjustSingleImageViewSize");
    	}

		// Display
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display dp = wm.getDefaultDisplay();
		int dispWidth = dp.getWidth();
		int dispHeight = dp.getHeight();
		int statusBarHeight = CmnUtil.getStatusBarHeight();
		dispHeight -= statusBarHeight;
		// The room is the display size minus the status bar height. A zero width or height returns
		// without changes.
		if ((dispWidth == 0) || (dispHeight == 0)) 
		{
			return;
		}

		FrameLayout.LayoutParams imageLayout;
		// The image is fitted to the room, keeping its aspect ratio, by comparing cross-products.
		// With room 1080 by 1860 and a 4000 by 3000 image, 3000×1080 = 3,240,000 is below
		// 4000×1860 = 7,440,000. The width is therefore 1080 and the height 3000×1080/4000 = 810.
		// Full screen centers the result.
		if (fullScreenFlag)
		{
			int imgDispWidth;
			int imgDispHeight;

			// パラメータを設定する
			if ( (imgHeight * dispWidth) < (imgWidth * dispHeight ) ){
				imgDispWidth = dispWidth;
				imgDispHeight = (imgHeight * imgDispWidth)/imgWidth;
			}
			else {
				imgDispHeight = dispHeight;
				imgDispWidth = (imgWidth * imgDispHeight)/imgHeight;
			}

    		imageLayout = new FrameLayout.LayoutParams(imgDispWidth, imgDispHeight, Gravity.CENTER);
		}
		else
		{
    		// In the normal layout the bars' measured heights are subtracted from the room, and a
    		// top margin centers the image between the bars. With bars of 150 and 200 and a room
    		// of 1860, the space is 1510; an image 810 high gets a margin of 150 + 755 − 405 =
    		// 500.
    		int topBarHeight = topBar.getHeight();
    		int bottomBarHeight = bottomBar.getHeight();
    		int dispHeight4Single = dispHeight - (topBarHeight + bottomBarHeight);

			int imgDispWidth;
			int imgDispHeight;

			// パラメータを設定する
			if ( (imgHeight * dispWidth) < (imgWidth * dispHeight4Single ) ){
				imgDispWidth = dispWidth;
				imgDispHeight = (imgHeight * imgDispWidth)/imgWidth;
			}
			else {
				imgDispHeight = dispHeight4Single;
				imgDispWidth = (imgWidth * imgDispHeight)/imgHeight;
			}

			imageLayout = new FrameLayout.LayoutParams(imgDispWidth, imgDispHeight, Gravity.CENTER_HORIZONTAL);
			imageLayout.setMargins(0, topBarHeight + dispHeight4Single/2 - imgDispHeight/2, 0, 0);
		}

		imgPicture.setLayoutParams(imageLayout);
		imgPicture.setVisibility(View.VISIBLE);
	}

	/**
	 * Redraws the stack for the new display, then redraws slot 0 from the first member's large
	 * preview when one is stored and is not the PullCancel marker.
	 */
	private void adjustGroupedImageViewSizeForAllGroupedImage()
	{       
		showGroupedThumbnailImage();

	    ArrayList<ImageObject> groupedList = null;
	    groupedList = dataManager.getGroupedMultiList();

	    if ((groupedList == null) || (groupedList.size() <= 0 ))
	    {
			if (DEBUG){
				Log.v(TAG, "adjustGroupedImageViewSizeForAllGroupedImage : groupedList is not ready.");
			}
			return;
	    }

	    // 先頭画像を取得する
        ImageObject imgObj = groupedList.get(0);
        if ( null == imgObj ){
			if (DEBUG){
				Log.v(TAG, "adjustGroupedImageViewSizeForAllGroupedImage : ImageObject is Null[0]");
			}
        }
        else{
          	// パスを取得する
    		String previewPath = imgObj.getPreviewPath();
    		// パスが存在する場合表示する
    		if( ( null != previewPath )
    				&& !previewPath.equals("PullCancel") ){
    			showGroupedLargeThumbnailImage(0, imgObj);
          	}
        }
	}

	private void adjustGroupedImageViewSize(int imageViewIndex, int width, int height)
	{
    	if (DEBUG){
    		Log.v(TAG,"adjustGroupedImageViewSize() imageViewIndex:" + imageViewIndex);
    	}

        int longSide;
        int shortSide;
        if (width > height) {
        	longSide = width;
        	shortSide = height;
        }
        else {
        	longSide = height;
        	shortSide = width;
        }

        int groupedSingleWidth;
        Resources res = this.getResources();
        // Images closer to square than 4:3 use the small width. A 1000 by 900 image gives 900×4 =
        // 3600, above 1000×3 = 3000, so the small width. A 3000 by 2000 image gives 8000, not
        // above 9000, so the normal width.
        if ((shortSide * 4) > (longSide * 3)) {
        	groupedSingleWidth = res.getDimensionPixelSize(R.dimen.groupedSingleSmallWidthPx);
        }
        else {
        	groupedSingleWidth = res.getDimensionPixelSize(R.dimen.groupedSingleWidthPx);
        }
        int baseDisplayPixelSize = res.getDimensionPixelSize(R.dimen.basePxForGroupedSingleWidth);

        // 画面サイズを取得する
    	WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    	Display display = wm.getDefaultDisplay();
        int displayWidth = display.getWidth();
        int displayHeight = display.getHeight();
        int outWidth;
        int dispWidth;
        int dispHeight;
        // The base width is scaled by the display's shorter side relative to
        // basePxForGroupedSingleWidth. With width 300, base 720 and a 1080-pixel short side, the
        // slot's long side becomes 450. The image's long side takes that length, so 4000 by 3000
        // becomes 450 by 337.
        if (displayWidth > displayHeight){
        	outWidth = (groupedSingleWidth * displayHeight) / baseDisplayPixelSize;
        }
        else{
        	outWidth = (groupedSingleWidth * displayWidth) / baseDisplayPixelSize;
        }

        if (width > height) {
        	dispWidth = outWidth;
        	dispHeight = (dispWidth * height) / width;
        }
        else {
            dispHeight = outWidth;
            dispWidth = (dispHeight * width) / height;
        }

        // パラメータを設定する
        FrameLayout.LayoutParams imageLayout
        	= new FrameLayout.LayoutParams(dispWidth, dispHeight, Gravity.CENTER);

        groupedImgPictures[imageViewIndex].setLayoutParams(imageLayout);
        groupedImgPictures[imageViewIndex].setVisibility(View.VISIBLE);
        outLineViews[imageViewIndex].setLayoutParams(imageLayout);
        outLineViews[imageViewIndex].setVisibility(View.VISIBLE);

        // Picture and outline share one layout, and slot 0's layout also goes to the group
        // overlay. The shadow is larger by twice the drop radius in each dimension: a radius of 8
        // adds 16 pixels to width and height.
        if(0 == imageViewIndex){
            imgOverViewForBundleImg.setLayoutParams(imageLayout);
        }

        int dropRadius = res.getDimensionPixelSize(R.dimen.dropShadow);
		int padding = dropRadius * 2;
		FrameLayout.LayoutParams dropLayout = 
				 new FrameLayout.LayoutParams(dispWidth + padding, dispHeight + padding, Gravity.CENTER);

		dropShadowViews[imageViewIndex].setLayoutParams(dropLayout);
		dropShadowViews[imageViewIndex].setVisibility(View.VISIBLE);
	}


	/**
	 * アニメーションした後対象画像を移す
	 *
	 * @param imageView　移動する画像
	 * @param x 移動する位置のx座標
	 * @param y　移動する位置のy座標
	 * @param degrees 移動する角度
	 * @return [void型]
	 */
	// Animation回転+移動させる
	public void rotateImage(View imageView, int x, int y, float degrees) {
		// A zero-duration animation set applies a fixed rotation about the view's center plus a
		// translation. It changes only how the view is drawn, not its layout position. Because
		// fill after is enabled, the transform stays after the set ends.
		AnimationSet set = new AnimationSet(true);
		RotateAnimation rotate = new RotateAnimation(0.0f, degrees, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		TranslateAnimation translate = new TranslateAnimation(0.0f, x, 0.0f, y);
		set.addAnimation(rotate);
		set.addAnimation(translate);
		set.setFillAfter(true);
		set.setFillEnabled(true);
		set.setDuration(0);
		imageView.startAnimation(set);
	}

    @Override
    public RequestCommand.RequestSrcType getRequestSrcType() {
    	// The request source follows the list mode, and every callback compares against it.
    	// Switching action info to GET_GROUPED_IMAGE on a group tap therefore also makes this
    	// screen drop responses sent as PULLSINGLE.
    	return (dataManager.getGroupedObjIdActionInfo() == DataType.GET_ALL_IMAGE) ?
    			RequestCommand.RequestSrcType.PULLSINGLE : RequestCommand.RequestSrcType.PULLGROUPSINGLE;
    }

	public void updateGeotagForGroupedImages() {
		if ( DEBUG ) {
			Log.v(TAG, "updateGeotagForGroupedImages()");
		}

		ImageObject imageObject = dataManager.getImageObjectPosition(previewPosition);
    	ArrayList<ImageObject> imageList = dataManager.getGroupedImageObjectArrayList(previewPosition);

    	if ( ( imageObject != null ) && ( imageList != null ) ) {
    		// 先頭画像のサムネイルがあればそのGeoTagを使う
    		if (imageObject.getThumbnailPath() != null && imageObject.getThumbnailPath().length() > 0 )
    		{
    			// isGeo comes from the head object when it has a non-empty thumbnail path,
    			// otherwise from the group's first member. Nothing changes when either lookup
    			// returns null.
    			isGeo = imageObject.getGeotag();
    		}
    		else{
    			if (imageList != null && imageList.size() >= 1 ){
    				ImageObject firstImage = imageList.get(0);
    		        isGeo = firstImage.getGeotag();
    			}
    		}
    	}
    	else {
			if (DEBUG){
				Log.e(TAG, "updateGeotagForGroupedImages() imageObject is null");
			}
    	}

	}

	/**
	 * Stages of loading the current item. Despite the names, checkProcessPhase also uses the first
	 * two for single images. Taps on a group are ignored while the phase is OBTAIN_GROUP_IDTYPE.
	 */
	enum PullSingleProcessPhase {
		OBTAIN_GROUP_THUMBNAIL,
		OBTAIN_GROUP_LARGETHUMBNAIL,
		OBTAIN_GROUP_IDTYPE
	}

	public PullSingleProcessPhase checkProcessPhase() {
		if (DEBUG) {
			Log.v(TAG, "checkProcessPhase()");
		}

		// Starts from OBTAIN_GROUP_IDTYPE. That is also the result for a missing image, or for a
		// group whose list is absent or not yet sized to groupedNum. A group with any member
		// lacking a thumbnail needs thumbnails, otherwise large thumbnails. A single image needs a
		// thumbnail when it has none, otherwise a large one.
		PullSingleProcessPhase processPhase = PullSingleProcessPhase.OBTAIN_GROUP_IDTYPE;

		ImageObject imageObject = dataManager.getImageObjectPosition(previewPosition);
		if ( imageObject == null )
		{
			if (DEBUG) {
				Log.e(TAG, "checkProcessPhase() imageObject is null");
			}
			return processPhase;
		}

		int action = dataManager.getGroupedObjIdActionInfo();
		int groupedNum = imageObject.getGroupedNum();

		if ((action == 1) && (groupedNum > 1)) {
			ArrayList<ImageObject> imageList = dataManager.getGroupedMultiList();
			if ((imageList == null) || (imageList.size() != groupedNum)) {
				if (DEBUG) {
					Log.v(TAG, "checkProcessPhase.grouped : mProcessPhase = OBTAIN_GROUP_IDTYPE");
				}
			} else {
				String thumbnailPath = null;
				for (ImageObject groupedImage : imageList) {
					thumbnailPath = groupedImage.getThumbnailPath();

					if (thumbnailPath == null) {
						break;
					}
				}

				if (thumbnailPath == null) {
					if (DEBUG) {
						Log.v(TAG, "checkProcessPhase.grouped : mProcessPhase = OBTAIN_GROUP_THUMBNAIL");
					}
					processPhase = PullSingleProcessPhase.OBTAIN_GROUP_THUMBNAIL;
				} else {
					if (DEBUG) {
						Log.v(TAG, "checkProcessPhase.grouped : mProcessPhase = OBTAIN_GROUP_LARGETHUMBNAIL");
					}
					processPhase = PullSingleProcessPhase.OBTAIN_GROUP_LARGETHUMBNAIL;
				}
			}
		} else {
			String thumbnailPath = imageObject.getThumbnailPath();
			if (thumbnailPath == null) {
				if (DEBUG) {
					Log.v(TAG, "checkProcessPhase.single : mProcessPhase = OBTAIN_GROUP_THUMBNAIL");
				}
				processPhase = PullSingleProcessPhase.OBTAIN_GROUP_THUMBNAIL;
			} else {
				if (DEBUG) {
					Log.v(TAG, "checkProcessPhase.single : mProcessPhase = OBTAIN_GROUP_LARGETHUMBNAIL");
				}
				processPhase = PullSingleProcessPhase.OBTAIN_GROUP_LARGETHUMBNAIL;
			}
		}

		return processPhase;
	}

	/**
	 * NFC update responses need no action on this screen.
	 */
	@Override
	public void nfcUpdateRspNotify(RequestCommand request, int result, Object data) {
		// NOP
	}

    /**
     * A static handler that holds the activity weakly, so a queued message does not keep a
     * finished activity alive. If the activity is gone when the message runs, nothing happens.
     */
    private static class SaveImageOperationHandler extends Handler
    {
        private final WeakReference<PullSingleImageActivity> mActivity;

        SaveImageOperationHandler(PullSingleImageActivity activity)
        {
            mActivity = new WeakReference<PullSingleImageActivity>(activity);
        }

		@Override
		public void handleMessage(Message msg){
			PullSingleImageActivity activity = mActivity.get();

			if (activity != null) {
		        // Only JPEG and RAW+JPEG count as pictures. The camera's resize is set as the
		        // default first. For a picture whose resize setting is still SET_RESIZE, the
		        // dialog asks; otherwise the stored setting replaces the default. Every other type
		        // goes straight to the free space check.
		        ImageObject imageObject = dataManager
		        		.getImageObjectPosition(activity.previewPosition);

		       	// 写真かどうか判断する
		        int dataType = imageObject.getDataType();
		        Boolean isPicture = false;

		        switch (dataType) {
		            case DataType.JPEG_DATA:		// JPEG
		            case DataType.JPEG_CR2_DATA:		// RAW+JPEG
		        		isPicture = true;
		            	break;
		            default:
		            	break;
		        }

		        CmnUtil.setPullResize(cameraInfo.getResize());

		        // 写真の場合
		        if(isPicture){
		            // リサイズ未設定の場合
		            if(cmnInfo.getResizeSetInfo() == ResizeDialogInterface.SET_RESIZE){
		                activity.showResizeDialog(menuMode); // Resizeダイアログ表示
		            }
		            else{
			            CmnUtil.setPullResize(cmnInfo.getResizeSetInfo());
			            activity.messageForMemorySpace();
		            }
		        }
		        else{
		            // Save Setting
		            activity.messageForMemorySpace();
		        }
			}
		}
    }
}
