/*
 * Refreshes one part of the CCImageActivity screen each time it runs, chosen by mode: the rating
 * or action panel, the toolbar counter, the toolbar button states, the select button, the detail
 * icons, the detail info panel, or the filter message bar. Each branch reads shared state, mostly
 * from GalleryManager.sInstance (view mode, image mode, anchor item, selection, filters), and
 * writes it straight into the activity's views and button fields. The button branch also reads the
 * camera from EOSCore, the link mode from ExternalAppLinkManager and a flag from AppPreferences.
 * When the camera reports locked, that branch posts a mode 0 instance through runOnUiThread so the
 * rating panel is refreshed as well.
 */
package app.image;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.externallink.ExternalAppLinkManager;
import app.media.MediaFormatUtils;
import app.util.StringUtil;

import com.fenrovex.eos.CameraItem;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.Locale;
import java.util.TimeZone;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;
import jp.co.fenrovex.ic.cameraconnect.image.CCImageActivity;
import jp.co.fenrovex.ic.cameraconnect.image.CCImageDetailInfoView;
import jp.co.fenrovex.ic.cameraconnect.image.CCImageLabelButton;
import jp.co.fenrovex.ic.cameraconnect.image.CCImageRatingView;

public final class ImageViewUpdater implements Runnable
{
	/**
	 * Picks the branch of run: 0 through 5 each have their own branch, and any other value falls
	 * to the filter message branch.
	 */
	public final int mode;
	/**
	 * Activity whose views and button fields every branch looks up or changes.
	 */
	public final CCImageActivity activity;

	public ImageViewUpdater(CCImageActivity activity, int mode)
	{
		this.mode = mode;
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		switch(this.mode)
		{
			case 0:
			{
				View operationView;
				CCImageRatingView ratingView;
				CCImageActivity activity = this.activity;
				operationView = activity.findViewById(R.id.image_operation_view);
				ratingView = (CCImageRatingView)activity.findViewById(R.id.image_rating_view);
				// When either view is missing from the current layout, this branch changes
				// nothing.
				if (operationView != null && ratingView != null) {
					// Rating edit mode can only last in single view. In any other view mode the
					// activity flag is cleared here, so the check below shows the action list
					// instead of the rating view.
					if (activity.ratingEditMode) {
						if (GalleryManager.sInstance.viewMode != ViewMode.VIEW_MODE_SINGLE) {
							activity.ratingEditMode = false;
						}
					}
					if (activity.ratingEditMode) {
						//評価を表示
						ratingView.setItem(GalleryManager.sInstance.anchorItem);
						ratingView.setVisibility(android.view.View.VISIBLE);
						operationView.setVisibility(android.view.View.GONE);
					} else {
						//アクション一覧を表示
						ratingView.setVisibility(android.view.View.GONE);
						operationView.setVisibility(android.view.View.VISIBLE);
					}
				}
				return;
			}
			case 1:
			{
				// Starts empty, so the title is blank when no counter applies, for example single
				// view with no anchor item or a flat index that is not positive.
				String itemNumText = "";
				View v = this.activity.findViewById(R.id.image_toolbar_title);
				TextView textView = (TextView) v;
				// Any imageMode other than 1 shows the selection count, which is the label string
				// followed directly by the number of selected items (three selected gives the
				// label plus "3").
				if (GalleryManager.sInstance.imageMode != 1) {
					int selectNum = GalleryManager.sInstance.selectedItems.size();
					itemNumText = this.activity.getResources().getString(R.string.str_image_select_number) + selectNum;
				} else {
					ViewMode viewMode = GalleryManager.sInstance.viewMode;
					if (viewMode == ViewMode.VIEW_MODE_SINGLE) {
						int itemNum = GalleryManager.sInstance.itemCount;
						int index = 0;
						if (GalleryManager.sInstance.anchorItem != null) {
							// The flat index is shown as the numerator unchanged, and only a value
							// above 0 produces text: index 4 with 20 items gives "4/20".
							index = GalleryManager.sInstance.getFlatIndex(GalleryManager.sInstance.anchorItem);
						}
						if (index > 0) {
							itemNumText = index + "/" + itemNum;
						}
					} else if (viewMode == ViewMode.VIEW_MODE_SINGLE_IN_GROUP && GalleryManager.sInstance.anchorItem != null) {
						// groupState.secondary must be a LinkedList here, or the cast throws.
						LinkedList<CameraItem> list = (LinkedList<CameraItem>) GalleryManager.sInstance.groupState.secondary;
						// When the anchor is not in the group list, indexOf returns -1 and the
						// title stays empty.
						if (list.indexOf(GalleryManager.sInstance.anchorItem) >= 0) {
							int groupItemNum = list.size();
							// indexOf is 0-based, so 1 is added: an anchor at position 2 of a
							// 5-item list gives "3/5".
							int groupItemIndex = list.indexOf(GalleryManager.sInstance.anchorItem) + 1;
							itemNumText = groupItemIndex + "/" + groupItemNum;
						}
					}
				}
				textView.setText(itemNumText);
				return;
			}
			case 2:
			{
				EOSCore eosCore = EOSCore.instance;
				EOSCamera cameraObject = eosCore.camera;
				// Nothing is updated without a connected camera. Every later step reads
				// eosCore.camera, so this check has to come first.
				if (cameraObject == null || !cameraObject.connected)
					return;

				boolean isLocked = eosCore.camera.isLocked();
				// A locked camera also triggers a mode 0 refresh, which sets up the rating or
				// action panel.
				if (isLocked) {
					CCImageActivity activ = this.activity;
					activ.runOnUiThread(new ImageViewUpdater(activ, 0));
				}

				// フォトアクセサリー判定
				boolean isPhotoAccessory = false;
				int cameraType = eosCore.camera.getProductType();
				GalleryManager galleryManager = GalleryManager.sInstance;
				// Only imageMode sets this flag: any value other than 1 makes it true. cameraType
				// is read separately and only used by the per-type rules below.
				if (galleryManager.imageMode != 1) {
					isPhotoAccessory = true;
				}

				// アプリ選択モード判定
				boolean isAppSelectMode = false;
				// A linkMode of 1 counts as app selection mode.
				if (ExternalAppLinkManager.getInstance().linkMode == 1) {
					isAppSelectMode = true;
				}
				// 外部連携アプリモード判定
				boolean isExternalAppMode;
				// App selection mode always counts as external app mode. Otherwise whether an app
				// is available decides it.
				if (isAppSelectMode) {
					isExternalAppMode = true;
				} else {
					ExternalAppLinkManager.getInstance();
					isExternalAppMode = ExternalAppLinkManager.hasAvailableApp();
				}

				CCImageActivity imageActivity = this.activity;
				// The enable calls below come after updateViewChangeButton, so they set the final
				// state of each button they touch.
				imageActivity.updateViewChangeButton();
				ViewMode vm = galleryManager.viewMode;
				// The switch is on the ordinal, and only ordinals 0, 1, 2 and 4 have cases. Any
				// other ordinal leaves the buttons exactly as updateViewChangeButton set them.
				switch(vm.ordinal()) {
					case 0:
					{
						CCImageActivity.setSpaceVisibility(imageActivity, imageActivity.viewChangeButton, true);
						// Rating is always disabled in this view mode.
						CCImageActivity.setSpaceVisibility(imageActivity, imageActivity.ratingButton, false);
						// Save needs photo accessory and no app selection. Share needs photo
						// accessory and external app mode. For example, with imageMode 2 and
						// linkMode 1, save is off and share is on.
						CCImageActivity.setSpaceVisibility(imageActivity, imageActivity.saveButton, isPhotoAccessory && !isAppSelectMode);
						CCImageActivity.setSpaceVisibility(imageActivity, imageActivity.shareButton, isPhotoAccessory && isExternalAppMode);
						// cameraType 3 disables sort, jump, filter and delete. Type 5 never
						// allows delete. Other types allow jump and filter only when not photo
						// accessory, and delete only when photo accessory and not in app selection
						// mode.
						if (cameraType == 3) {
							CCImageActivity.setSpaceVisibility(imageActivity, imageActivity.sortButton, false);
							CCImageActivity.setSpaceVisibility(imageActivity, imageActivity.jumpButton, false);
							CCImageActivity.setSpaceVisibility(imageActivity, imageActivity.filterButton, false);
							CCImageActivity.setSpaceVisibility(imageActivity, imageActivity.deleteButton, false);
						} else if (cameraType == 5) {
							CCImageActivity.setSpaceVisibility(imageActivity, imageActivity.sortButton, true);
							CCImageLabelButton jumpButton = imageActivity.jumpButton;
							// Jump and filter are enabled only when imageMode is 1, the one value
							// that leaves isPhotoAccessory false.
							boolean enableItemButtons = !isPhotoAccessory;
							CCImageActivity.setSpaceVisibility(imageActivity, jumpButton, enableItemButtons);

							CCImageActivity.setSpaceVisibility(imageActivity, imageActivity.filterButton, enableItemButtons);
							CCImageActivity.setSpaceVisibility(imageActivity, imageActivity.deleteButton, false);
						} else {
							CCImageActivity.setSpaceVisibility(imageActivity, imageActivity.sortButton, true);
							CCImageLabelButton jumpButton = imageActivity.jumpButton;
							boolean enableItemButtons = !isPhotoAccessory;
							CCImageActivity.setSpaceVisibility(imageActivity, jumpButton, enableItemButtons);
							CCImageActivity.setSpaceVisibility(imageActivity, imageActivity.filterButton, enableItemButtons);
							boolean enableDelete = isPhotoAccessory && !isAppSelectMode;
							CCImageActivity.setSpaceVisibility(imageActivity, imageActivity.deleteButton, enableDelete);
						}
						break;
					}
					case 1:{
						// Sort, jump and filter are always disabled in this view mode.
						CCImageActivity.setSpaceVisibility(imageActivity, imageActivity.sortButton, false);
						CCImageActivity.setSpaceVisibility(imageActivity, imageActivity.jumpButton, false);
						CCImageActivity.setSpaceVisibility(imageActivity, imageActivity.filterButton, false);
						CameraItem anchorItem = galleryManager.anchorItem;
						// A grouped burst anchor disables view change, save, share, delete and rating.
						boolean isGroupedBurst = anchorItem != null && GalleryManager.isGroupedBurst(anchorItem);
						CCImageActivity.setSpaceVisibility(imageActivity, imageActivity.viewChangeButton, !isGroupedBurst);
						// Unlike ordinal 0, save, share and delete here need isPhotoAccessory to
						// be false, meaning imageMode 1, as well as a non-burst anchor.
						CCImageActivity.setSpaceVisibility(imageActivity, imageActivity.saveButton, !isGroupedBurst && !isPhotoAccessory && !isAppSelectMode);
						CCImageActivity.setSpaceVisibility(imageActivity, imageActivity.shareButton, !isGroupedBurst && !isPhotoAccessory && isExternalAppMode);
						// Camera types 3 and 5 never allow delete, whatever the other flags are.
						if (cameraType == 3 || cameraType == 5) {
							CCImageActivity.setSpaceVisibility(imageActivity, imageActivity.deleteButton, false);
						} else {
							CCImageActivity.setSpaceVisibility(imageActivity, imageActivity.deleteButton, !isGroupedBurst && !isPhotoAccessory && !isAppSelectMode);
						}
						// Rating is offered only while the camera reports locked.
						if (cameraObject.isLocked()) {
							CCImageActivity.setSpaceVisibility(imageActivity, imageActivity.ratingButton, !isGroupedBurst && !isPhotoAccessory);
						} else {
							CCImageActivity.setSpaceVisibility(imageActivity, imageActivity.ratingButton, false);
						}
						break;
					}
					// Only view change stays enabled.
					case 2: {
						CCImageActivity.setSpaceVisibility(imageActivity, imageActivity.viewChangeButton, true);
						CCImageActivity.setSpaceVisibility(imageActivity, imageActivity.ratingButton, false);
						CCImageActivity.setSpaceVisibility(imageActivity, imageActivity.saveButton, false);
						CCImageActivity.setSpaceVisibility(imageActivity, imageActivity.shareButton, false);
						CCImageActivity.setSpaceVisibility(imageActivity, imageActivity.deleteButton, false);
						CCImageActivity.setSpaceVisibility(imageActivity, imageActivity.sortButton, false);
						CCImageActivity.setSpaceVisibility(imageActivity, imageActivity.jumpButton, false);
						CCImageActivity.setSpaceVisibility(imageActivity, imageActivity.filterButton, false);
						break;
					}
					// View change is always enabled, share and save depend on the mode flags, and the
					// rest are disabled.
					case 4: {
						CCImageActivity.setSpaceVisibility(imageActivity, imageActivity.viewChangeButton, true);
						CCImageActivity.setSpaceVisibility(imageActivity, imageActivity.sortButton, false);
						CCImageActivity.setSpaceVisibility(imageActivity, imageActivity.jumpButton, false);
						CCImageActivity.setSpaceVisibility(imageActivity, imageActivity.filterButton, false);
						CCImageActivity.setSpaceVisibility(imageActivity, imageActivity.ratingButton, false);
						CCImageActivity.setSpaceVisibility(imageActivity, imageActivity.shareButton, !isPhotoAccessory && isExternalAppMode);
						CCImageActivity.setSpaceVisibility(imageActivity, imageActivity.saveButton, !isPhotoAccessory && !isAppSelectMode);
						CCImageActivity.setSpaceVisibility(imageActivity, imageActivity.deleteButton, false);
						break;
					}
				}
				return;
			}
			case 3:
			{
				CCImageActivity activ = this.activity;
				ViewMode vm = GalleryManager.sInstance.viewMode;
				// Only multi view sets up the select button. Group and single view hide the button
				// and the select-all icon, and any other view mode leaves both unchanged.
				if (vm == ViewMode.VIEW_MODE_MULTI) {
					//選択、キャンセルを表示
					activ.selectButton.setVisibility(View.VISIBLE);
					// With imageMode 1 the button offers selection and the select-all icon
					// appears. Otherwise the button works as cancel and the icon is hidden.
					if (GalleryManager.sInstance.imageMode == 1) {
						//選択を表示
						activ.selectButton.setText(R.string.str_image_select_mode);
						//全選択アイコンを表示
						activ.selectAllIcon.setVisibility(View.VISIBLE);
					} else {
						//キャンセルを表示
						activ.selectButton.setText(R.string.str_common_cancel);
						//全選択アイコンを非表示
						activ.selectAllIcon.setVisibility(View.GONE);
					}
				} else if(vm == ViewMode.VIEW_MODE_GROUP || vm == ViewMode.VIEW_MODE_SINGLE) {
					//選択、キャンセルを非表示
					activ.selectButton.setVisibility(View.GONE);
					//全選択アイコンを非表示
					activ.selectAllIcon.setVisibility(View.GONE);
				}
				return;
			}
			case 4:
			{
				CCImageActivity activ = this.activity;
				ImageView fileFormatIconView = (ImageView) activ.findViewById(R.id.image_detail_file_format_icon_view);
				ImageView gpsIconView = (ImageView) activ.findViewById(R.id.image_detail_gps_icon_view);
				ImageView movieSizeIconView = (ImageView) activ.findViewById(R.id.image_detail_movie_size_icon_view);
				ImageView downloadIconView = (ImageView) activ.findViewById(R.id.image_detail_download_icon_view);
				ImageView groupIconView = (ImageView) activ.findViewById(R.id.image_detail_group_icon_view);
				ImageView moviePlayIconView = (ImageView) activ.findViewById(R.id.image_detail_movie_play_icon_view);
				View hdrPQView = activ.findViewById(R.id.image_detail_hdrpq_view);
				ViewMode vm = GalleryManager.sInstance.viewMode;
				// Icons are set only in single and single-in-group views. Every other view mode
				// hides all of them, including the rotate button. In those two views a null anchor
				// item leaves every icon as it was.
				if (vm == ViewMode.VIEW_MODE_SINGLE || vm == ViewMode.VIEW_MODE_SINGLE_IN_GROUP) {
					CameraItem item = GalleryManager.sInstance.anchorItem;
					if (item != null) {
						//ローテーションボタンの判定を行う
						GalleryManager Gmng = GalleryManager.sInstance;
						// Code 6 is checked before code 7, so when both are allowed the button
						// stays selected, which is the right-rotate form. INVISIBLE hides the
						// button but keeps its layout space.
						if (Gmng.isActionAllowed(6, item)) {
							//右回転ボタン設定
							activ.rotateButton.setSelected(true);
							activ.rotateButton.setVisibility(View.VISIBLE);
						} else if (Gmng.isActionAllowed(7, item)) {
							//左回転ボタン設定
							activ.rotateButton.setSelected(false);
							activ.rotateButton.setVisibility(View.VISIBLE);
						} else {
							activ.rotateButton.setVisibility(View.INVISIBLE);
						}

						if(Gmng.isActionAllowed(3, item))
						{
							//ファイル形式
							int resthumid = MediaFormatUtils.getThumbnailResId(item);
							// A resource id of 0 is treated as no matching icon, and the view is
							// hidden.
							if( resthumid != 0 ) {
								fileFormatIconView.setImageResource(resthumid);
								fileFormatIconView.setVisibility(View.VISIBLE);
							} else {
								fileFormatIconView.setVisibility(View.INVISIBLE);
							}
						}
						else
						{
							fileFormatIconView.setVisibility(View.INVISIBLE);
						}

						if(Gmng.isActionAllowed(1, item))
						{
							// GPS
							gpsIconView.setVisibility(View.VISIBLE);
						}
						else
						{
							// GPS
							gpsIconView.setVisibility(View.INVISIBLE);
						}

						if(Gmng.isActionAllowed(4, item)) {
							//解像度
							int resolutionID = MediaFormatUtils.getResolutionIconResId(item);
							if(resolutionID != 0) {
								movieSizeIconView.setImageResource(resolutionID);
								movieSizeIconView.setVisibility(View.VISIBLE);
							}
							else {
								// When the resolution icon is hidden here it uses GONE, unlike the
								// other icons, so it gives up its layout space. The branch for
								// other view modes uses INVISIBLE for it instead.
								movieSizeIconView.setVisibility(View.GONE);
							}
						}
						else
						{
							movieSizeIconView.setVisibility(View.GONE);
						}

						if(Gmng.isActionAllowed(2, item))
						{
							//ダウンロードアイコン
							downloadIconView.setVisibility(View.VISIBLE);
						}
						else
						{
							downloadIconView.setVisibility(View.INVISIBLE);
						}

						if(Gmng.isActionAllowed(5, item))
						{
							//グループアイコン
							groupIconView.setVisibility(View.VISIBLE);
						}
						else
						{
							groupIconView.setVisibility(View.INVISIBLE);
						}

						// Codes 10 and 11 show or hide the movie play icon and the HDR PQ view in
						// the same way as the icons above.
						if(Gmng.isActionAllowed(10, item) == true) {
							// 動画再生
							moviePlayIconView.setVisibility(View.VISIBLE);
						}
						else
						{
							moviePlayIconView.setVisibility(View.INVISIBLE);
						}

						if(Gmng.isActionAllowed(11, item) == true) {
							// HDR_PQ
							hdrPQView.setVisibility(View.VISIBLE);
						}
						else
						{
							hdrPQView.setVisibility(View.INVISIBLE);
						}
					}
				} else {
					activ.rotateButton.setVisibility(View.INVISIBLE);
					fileFormatIconView.setVisibility(View.INVISIBLE);
					gpsIconView.setVisibility(View.INVISIBLE);
					movieSizeIconView.setVisibility(View.INVISIBLE);
					downloadIconView.setVisibility(View.INVISIBLE);
					groupIconView.setVisibility(View.INVISIBLE);
					moviePlayIconView.setVisibility(View.INVISIBLE);
					hdrPQView.setVisibility(View.INVISIBLE);
				}
				return;
			}
			case 5:{
				CCImageActivity activ = this.activity;
				CCImageDetailInfoView detailInfoView = (CCImageDetailInfoView)activ.findViewById(R.id.image_detail_info_view);
				View detailIconLayout = activ.findViewById(R.id.image_detail_icon_layout);
				GalleryManager GMng = GalleryManager.sInstance;
				CameraItem item = GMng.anchorItem;
				ViewMode vm = GMng.viewMode;
				// In single view the detail panel is shown only when the preference is set and the
				// anchor is not a grouped burst. The single-in-group branch below checks only the
				// preference.
				if (vm == ViewMode.VIEW_MODE_SINGLE) {
					if(item != null) {
						boolean isShowDetail = false;
						boolean isHaveGroup = GalleryManager.isGroupedBurst(item);
						AppPreferences app = AppPreferences.instance;
						SharedPreferences pre = app.preferences;
						// The flag stays false when the preference is unset or the preferences
						// object is null.
						if(pre != null) {
							isShowDetail = pre.getBoolean("IMAGE_SET_VISIBLE_DETAIL_INFO_TYPE", false);
						}
						if (isShowDetail == true && isHaveGroup == false) {
							detailInfoView.setVisibility(View.VISIBLE);
							detailInfoView.setItem(item);
							// The item is set before the panel is positioned with the activity's
							// stored detailInfoPosition.
							CCImageActivity.layoutDetailInfoView(detailInfoView, activ.detailInfoPosition);
						} else {
							//hai view
							detailInfoView.setVisibility(View.GONE);
						}
						//アイコンレイアウトを再描画
						detailIconLayout.setVisibility(View.VISIBLE);
					}
				} else if (vm == ViewMode.VIEW_MODE_SINGLE_IN_GROUP) {
					if (item != null){
						boolean isShowDetail = false;
						AppPreferences app = AppPreferences.instance;
						SharedPreferences pre = app.preferences;
						if(pre != null) {
							isShowDetail = pre.getBoolean("IMAGE_SET_VISIBLE_DETAIL_INFO_TYPE", false);
						}
						if (isShowDetail == true) {
							detailInfoView.setVisibility(View.VISIBLE);
							detailInfoView.setItem(item);
							CCImageActivity.layoutDetailInfoView(detailInfoView, activ.detailInfoPosition);
						} else {
							//hai view
							detailInfoView.setVisibility(View.GONE);
						}
						//アイコンレイアウトを再描画
						detailIconLayout.setVisibility(View.VISIBLE);
					}
				} else {
					// Any other view mode hides both the detail panel and the icon layout.
					detailInfoView.setVisibility(View.GONE);
					detailIconLayout.setVisibility(View.GONE);
				}
				return;
			} default: {
				GalleryManager Gallery = GalleryManager.sInstance;
				FilterMode fl = Gallery.filterMode;
				ViewMode vm = Gallery.viewMode;
				CCImageActivity activ = this.activity;
				RelativeLayout view = (RelativeLayout) activ.findViewById(R.id.image_filter_item_message_layout);
				String itemMessageString = null;
				// The message bar appears only in multi view with an active filter. Otherwise it
				// is hidden and takes no space.
				if (fl != FilterMode.FILTER_MODE_NONE && vm == ViewMode.VIEW_MODE_MULTI) {
					//一覧モード
					if (fl == FilterMode.FILTER_MODE_DATE) {
						//日付フィルター
						if (Gallery.filterStartDate != null && Gallery.filterEndDate != null) {
							// Both dates are formatted in the default locale's medium date style
							// but in UTC. The displayed day therefore follows UTC, not the
							// device's time zone. The Calendar objects only supply that UTC zone.
							Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
							calendar.setTimeInMillis(Gallery.filterStartDate.getTime());
							DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
							dateFormat.setTimeZone(calendar.getTimeZone());
							String dateString = dateFormat.format(Gallery.filterStartDate.getTime());
							Calendar calendar2 = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
							calendar2.setTimeInMillis(Gallery.filterEndDate.getTime());
							DateFormat dateFormat2 = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
							dateFormat2.setTimeZone(calendar2.getTimeZone());
							String dateString2 =  dateFormat2.format(Gallery.filterEndDate.getTime());
							// When both dates fall on the same formatted day, only one date is
							// shown. Otherwise the text is "start - end".
							if (!dateString.equals(dateString2)) {

								itemMessageString = StringUtil.concat(dateString, " - ", dateString2);
							} else {
								itemMessageString = dateString;
							}
						}
					} else if (fl == FilterMode.FILTER_MODE_FILE_TYPE) {
						// Only ordinals 0 to 2 map to strings. Any other ordinal, or a date filter
						// with a null start or end date, leaves the message null when it is passed
						// to setText.
						switch(Gallery.fileTypeFilter.ordinal()) {
							case 0:
								itemMessageString = activ.getString(R.string.str_image_filter_still_image);
								break;
							case 1:
								itemMessageString = activ.getString(R.string.str_image_filter_movie);
								break;
							case 2:
								itemMessageString = activ.getString(R.string.str_image_raw_cr3);
								break;
						}
					}
					TextView messageView = (TextView) activ.findViewById(R.id.filter_item_message_text);
					messageView.setText(itemMessageString);
					view.setVisibility(View.VISIBLE);
					ImageButton filterClear = (ImageButton) activ.findViewById(R.id.image_filter_cancel_btn);
					// The clear button is hidden but keeps its space whenever imageMode is not 1.
					// It is shown only in imageMode 1.
					if (Gallery.imageMode != 1) {
						//選択モードfilterボタン無効
						filterClear.setVisibility(View.INVISIBLE);
					} else {
						filterClear.setVisibility(View.VISIBLE);
					}
				} else {
					view.setVisibility(View.GONE);
				}
				return;
			}
		}
    }
}
