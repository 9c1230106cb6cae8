/*
 * Shows and edits the movie-sound settings of the connected camera: recording-mode buttons, a
 * level slider, and wind-cut and attenuator rows that open a single-choice sub list. Widget state
 * is read from the EOSCamera held by EOSCore, and each user change is sent back as a UINT32
 * property through setPropertyData, with no separate copy of the values kept here. Camera events
 * arrive in handleEvent, which refreshes only the widgets tied to the changed property. The main
 * and sub panels share one frame: showSubSettingView hides the main panel and builds the list, and
 * closeSubSettingView reverses that. The two label maps must hold entries whenever the value texts
 * are drawn, and the attach and detach callbacks keep them filled.
 */
package jp.co.fenrovex.ic.cameraconnect.capture;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSEvent;
import com.fenrovex.eos.EOSEventBroadcaster;
import com.fenrovex.eos.EOSEventListener;
import com.fenrovex.eos.EOSProperty;

import java.util.ArrayList;
import java.util.List;

import jp.co.fenrovex.ic.cameraconnect.R;

public class CCCaptureMovieSoundSettingView extends FrameLayout implements EOSEventListener {

  /**
   * 音量最大値
   */
  private final static int SOUND_VOLUME_MAX = 63;

  /*
   * View
   */
  /** メイン画面 */
  private View mMainView;
  /** 音声Lv操作ライブビュー部分 */
  private View mAudioMeterView;
  /** 音声設定Button(オート) */
  private View mSoundAutoBtn;
  /** 音声設定Button(手動) */
  private View mSoundManualBtn;
  /** 音声設定Button(LINE-IN) */
  private View mSoundLineInBtn;
  /** 音声設定Button(OFF) */
  private View mSoundOffBtn;
  /** 音量Slider */
  private SeekBar mVolumeSlider;
  /** 風切り音軽減BUttn */
  private View mWindCutItem;
  /** 風切り音軽減スイッチ */
  private Switch mWindCutSwitch;
  /** 風切り音軽減Value */
  private TextView mWindCutValue;
  /** ATTボタン */
  private View mAttenuatorItem;
  /** ATTスイッチ */
  private Switch mAttenuatorSwitch;
  /** ATTValue */
  private TextView mAttenuatorValue;

  /** サブ画面 */
  private View mSubView;
  /** サブ画面見出し */
  private TextView mSubTextView;
  /** サブ画面リストVIew */
  private ListView mListView;

  /*
   * データ
   */
  /** 風切り音軽減のラベル */
  private SparseIntArray mWindCutStrArray;
  /** ATTのラベル */
  private SparseIntArray mAttenuatorStrArray;

  /**
  * コンストラクタ
  * @param context contextインスタンス
  */
  public CCCaptureMovieSoundSettingView(Context context) {
    // Delegates with no attributes, so every public constructor ends in the three-argument one
    // that inflates and initializes.
    this(context, null);
  }

  /**
   * コンストラクタ
   * @param context contextインスタンス
   * @param attrs XMLタグに記述された属性をパースした結果が格納されている
   */
  public CCCaptureMovieSoundSettingView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * Inflate first, because every initialize step looks up the inflated children. The listener is
   * registered in onAttachedToWindow, after the view fields are set. It is removed again in
   * onDetachedFromWindow.
   */
  public CCCaptureMovieSoundSettingView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    // 動画モードのコンテンツを追加
    LayoutInflater.from(context)
        .inflate(R.layout.capture_movie_sound_setting_view, this, true);

    // Camera state is read once here; with no connected camera the mode buttons stay hidden, the
    // wind-cut and attenuator rows are disabled with empty text, and the slider only gets its max.
    initializeView();
  }

  /**
   * The label maps are built before the main view because initializeWindCut and
   * initializeAttenuator call the text updaters, which look labels up in these maps.
   */
  private void initializeView() {
    // 風切り音軽減: 0=OFF, 1=ON
    mWindCutStrArray = new SparseIntArray();
    mWindCutStrArray.put(0, R.string.str_capture_windcut_off);
    mWindCutStrArray.put(1, R.string.str_capture_windcut_on);

    // ATT: 0=OFF, 1=ON, 2=AUTO
    mAttenuatorStrArray = new SparseIntArray();
    mAttenuatorStrArray.put(0, R.string.str_capture_attenuator_off);
    mAttenuatorStrArray.put(1, R.string.str_capture_attenuator_on);
    mAttenuatorStrArray.put(2, R.string.str_capture_attenuator_auto);

    initializeMainSettingView();
    initializeSubSettingView();

    // Looked up after the panels; updateEnableAudioMeter only enables or disables it and never
    // hides it.
    mAudioMeterView = findViewById(R.id.capture_audio_meter_view);
    // オーディオメーター表示設定
    updateEnableAudioMeter();
  }

  /**
   * 音声設定項目
   */
  private void initializeSoundMode() {
    mSoundAutoBtn = findViewById(R.id.sound_auto);
    mSoundManualBtn = findViewById(R.id.sound_manual);
    mSoundLineInBtn = findViewById(R.id.sound_line_in);
    mSoundOffBtn = findViewById(R.id.sound_off);

    // 録音モード値: 1=OFF, 2=オート, 3=手動, 4=LINE-IN
    mSoundAutoBtn.setTag(2);
    // Each tag carries the camera value for its mode, so the shared click listener sends it
    // without a lookup; pressing the manual button sends 3.
    mSoundManualBtn.setTag(3);
    mSoundLineInBtn.setTag(4);
    mSoundOffBtn.setTag(1);

    // 通信前は不可とする
    mSoundAutoBtn.setVisibility(View.GONE);
    // Hidden until updateSoundModeList shows the modes the camera lists as available; without a
    // connection all four stay hidden.
    mSoundManualBtn.setVisibility(View.GONE);
    mSoundLineInBtn.setVisibility(View.GONE);
    mSoundOffBtn.setVisibility(View.GONE);

    mSoundAutoBtn.setOnClickListener(this.handleSoundBtnClicked);
    mSoundManualBtn.setOnClickListener(this.handleSoundBtnClicked);
    mSoundLineInBtn.setOnClickListener(this.handleSoundBtnClicked);
    mSoundOffBtn.setOnClickListener(this.handleSoundBtnClicked);

    // The visible set is fixed first, and then the camera's current mode is marked as selected.
    updateSoundModeList();
    updateSoundMode();

  }

  /**
   * 音量設定項目
   */
  private void initializeVolumeSlider() {
    mVolumeSlider = (SeekBar) findViewById(R.id.capture_sound_volume_slider);
    mVolumeSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
      }

      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!fromUser) {
          // ユーザー操作以外の変更はカメラへ送信しない
          return;
        }
        // progress runs from 0 to SOUND_VOLUME_MAX; setVolumeToCamera decides from the current
        // mode which level property receives it, or drops it.
        setVolumeToCamera(progress);
      }
    });
    // Sets the max and, with a camera, the position and enabled state; these setProgress calls are
    // not from the user, so the listener above does not send them back.
    updateSoundVolume();
  }

  /**
   * 風切り音軽減項目
   */
  private void initializeWindCut() {
    mWindCutItem = findViewById(R.id.item_wind_cut);
    ((TextView) mWindCutItem.findViewById(R.id.item_name))
        .setText(R.string.str_capture_movie_sound_windfilter);

    mWindCutValue = (TextView) mWindCutItem.findViewById(R.id.item_value);

    mWindCutItem.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // The same id selects camera.getWindCut() and the wind-cut label map inside
        // showSubSettingView.
        showSubSettingView(16778281);
      }
    });

    // updateEnableWindCut disables the row when no camera is connected, and updateWindCutText
    // clears the value text in that case.
    updateEnableWindCut();
    updateWindCutText();
  }

  /**
   * ATT項目
   */
  private void initializeAttenuator() {
    mAttenuatorItem = findViewById(R.id.item_attenuator);
    ((TextView) mAttenuatorItem.findViewById(R.id.item_name))
        .setText(R.string.str_capture_movie_sound_attenuator);

    mAttenuatorValue = (TextView) mAttenuatorItem.findViewById(R.id.item_value);

    mAttenuatorItem.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // The same id selects camera.getAttenuator() and the attenuator label map inside
        // showSubSettingView.
        showSubSettingView(16778303);
      }
    });

    updateEnableAttenuator();
    updateAttenuatorText();
  }

  /**
   * メインViewの初期化
   */
  private void initializeMainSettingView() {
    mMainView = findViewById(R.id.sound_setting_main_view);

    initializeSoundMode();
    initializeVolumeSlider();
    initializeWindCut();
    initializeAttenuator();
  }

  /**
   * サブViewの初期化
   */
  private void initializeSubSettingView() {
    mSubView = findViewById(R.id.sound_setting_sub_view);
    // The title and the list are found inside the sub panel, but the back button is found from the
    // whole frame.
    mSubTextView = (TextView) mSubView.findViewById(R.id.sub_item_name);
    mListView = (ListView) mSubView.findViewById(R.id.sub_item_listview);

    // 閉じるボタン
    View backBtn = findViewById(R.id.sub_back_btn);
    backBtn.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Returns to the main panel and drops the list's adapter and item listener.
        closeSubSettingView();
      }
    });
  }

  /**
   * Static gate that handleEvent uses for value changes. It returns true only when a camera is
   * connected, the capture manager is in movie mode, the camera supports audio, its record setting
   * isn't 4, it isn't in ImageAE mode, and the recording-mode property offers more than one value.
   */
  public static boolean isEnableSetting() {
    EOSCore eosCore = EOSCore.getInstance();
    EOSCamera camera = eosCore.getConnectedCamera();

    if( camera == null || camera.isConnected() == false ) {
      return false;
    }

    CCCaptureManager manager = CCCaptureManager.getInstance();
    if (!manager.isMovieMode()) {
      return false;
    }

    boolean isEnable = true;
    if(!camera.getIsSupportAudio()) {
      isEnable = false;
    } else if (camera.getRecord() == 4) {
      // 記録設定が4の場合は設定不可
      isEnable = false;
    } else if (camera.getIsImageAEMode()) {
      // ImageAEモード時は設定不可
      isEnable = false;
    } else {
      EOSProperty property = camera.getMovieSoundRecord();

      // A single mode leaves nothing to choose. An available list of [1] gives a count of 1 and a
      // result of false, [1, 2] keeps it true, and a null property also gives false.
      if (property != null && property.getAvailListCount() > 1) {
      } else {
        isEnable = false;
      }
    }
    return isEnable;
  }

  private View.OnClickListener handleSoundBtnClicked = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // The tapped button is shown as selected at once, before the camera confirms; a later
      // recording-mode event reselects from camera data through updateViewAll.
      unselectAllSoundBtn();
      v.setSelected(true);
      int value = (Integer) v.getTag();
      setSoundModeToCamera(value);
    }
  };

  /**
   * Sends nothing without a connection. No widget is touched here, because the rest of the view
   * follows from the property-change event.
   */
  private void setSoundModeToCamera(int value) {
    // 設定
    EOSCore eosCore = EOSCore.getInstance();
    final EOSCamera camera = eosCore.getConnectedCamera();
    if (camera == null || !camera.isConnected()) {
      return;
    }
    // 録音モード
    EOSProperty property = EOSProperty.newInstanceProperty(
        16778279,
        EOSProperty.EOSDataType.EOS_DATA_TYPE_UINT32, value);
    camera.setPropertyData(property, false, null);
  }


  /**
   * CameraにLevel値の送信
   * @param progress
   */
  private void setVolumeToCamera(int progress) {
    EOSCore eosCore = EOSCore.getInstance();
    EOSCamera camera = eosCore.getConnectedCamera();
    if (camera == null || !camera.isConnected()) {
      return;
    }
    // Zero marks no target. Only manual (3) and LINE-IN (4) have a level property, so mode 4 with
    // progress 40 sends 40 as the line level, while mode 2 sends nothing.
    int propertyId = 0;
    EOSProperty property = camera.getMovieSoundRecord();
    int data = (int) property.getData();
    if (data == 3) {
      // 手動: 録音レベル
      propertyId = 16778280;
    } else if (data == 4) {
      // LINE-IN: ライン入力レベル
      propertyId = 16778304;
    }
    if (propertyId != 0) {
      property = EOSProperty.newInstanceProperty(propertyId,
          EOSProperty.EOSDataType.EOS_DATA_TYPE_UINT32, progress);
      camera.setPropertyData(property, false, null);
    }
  }

  /**
   * Cameraに風切り音軽減とATTの値の送信
   * @param propertyId
   * @param progress
   */
  private void setWindCutOrAttenuatorToCamera(int propertyId, int progress) {
    // The sub list's listener passes whichever id opened it, and only the wind-cut and attenuator
    // ids get through.
    if (propertyId != 16778281 && propertyId != 16778303) {
      return;
    }
    EOSCore eosCore = EOSCore.getInstance();
    EOSCamera camera = eosCore.getConnectedCamera();
    if (camera == null || !camera.isConnected()) {
      return;
    }
    EOSProperty property = EOSProperty.newInstanceProperty(propertyId,
        EOSProperty.EOSDataType.EOS_DATA_TYPE_UINT32, progress);
    camera.setPropertyData(property, false, null);
  }

  /**
   * サブ設定Viewの表示
   */
  private void showSubSettingView(final int propertyId) {
    // A second tap while the sub panel is visible is ignored, so only one list and one listener
    // are bound at a time.
    if (mSubView.getVisibility() == View.VISIBLE) {
      return;
    }

    EOSCore eosCore = EOSCore.getInstance();
    EOSCamera camera = eosCore.getConnectedCamera();
    if (camera == null || !camera.isConnected()) {
      return;
    }

    int titleStrId = 0;
    SparseIntArray valueLabelMap = null;
    EOSProperty property = null;

    // The id picks the title, the camera property and the label map together; an unknown id
    // returns without changing either panel.
    if (propertyId == 16778281) {
      titleStrId = R.string.str_capture_movie_sound_windfilter;
      property = camera.getWindCut();
      valueLabelMap = mWindCutStrArray;
    } else if (propertyId == 16778303) {
      titleStrId = R.string.str_capture_movie_sound_attenuator;
      property = camera.getAttenuator();
      valueLabelMap = mAttenuatorStrArray;
    } else {
      return;
    }

    mSubTextView.setText(titleStrId);

    // サブViewのListViewにデータを設定
    ArrayList<CCSingleSelectListData> items = new ArrayList<CCSingleSelectListData>();
    // Each available camera value becomes a row labeled from the map and carrying the value as its
    // object, and the row equal to the current data is preselected. An attenuator list of [0, 2]
    // with data 2 gives OFF and AUTO rows with index 1 selected; with no match, index 0 stays
    // selected.
    int data = (int) property.getData();
    int selectIndex = 0;
    for (int i = 0; i < property.getAvailListCount(); i++) {
      int availableDataProperty = (Integer) property.getAvailList().get(i);
      items.add(new CCSingleSelectListData(valueLabelMap.get(availableDataProperty),
          (Object) availableDataProperty));
      if (availableDataProperty == data) {
        selectIndex = i;
      }
    }
    CCSingleSelectAdapter adapter = new CCSingleSelectAdapter(
        getContext(),
        R.layout.capture_movie_sound_sub_item,
        R.id.item_name,
        R.id.item_check, items);
    adapter.setSelectedIndex(selectIndex);

    mListView.setAdapter(adapter);

    // サブViewのリストのクリックイベントを設定
    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter is read from the list, not captured, so the handler returns once
        // closeSubSettingView has cleared it.
        CCSingleSelectAdapter adapter = (CCSingleSelectAdapter) mListView.getAdapter();
        if (null == adapter) {
          return;
        }
        // Tapping the row that is already checked sends nothing; otherwise the check moves at once
        // and the value goes to the camera under the id that opened this list.
        if (adapter.getSelectedIndex() == position) {
        } else {
          adapter.setSelectedIndex(position);

          Integer value = (Integer) adapter.getItem(position).getObject();
          if (null != value) {
            setWindCutOrAttenuatorToCamera(propertyId, value);
          }
        }
      }
    });

    // The main panel becomes INVISIBLE and keeps its layout space while the sub panel covers it;
    // closing sets the sub panel to GONE.
    mMainView.setVisibility(View.INVISIBLE);
    mSubView.setVisibility(View.VISIBLE);
  }

  /**
   * サブSetting画面を閉じて、メインSettingViewを表示する。
   */
  private void closeSubSettingView() {
    // Clearing the listener and adapter ensures a stale list sends nothing, and showSubSettingView
    // rebuilds both the next time it opens.
    mListView.setOnItemClickListener(null);
    mListView.setAdapter(null);
    mSubView.setVisibility(View.GONE);
    mMainView.setVisibility(View.VISIBLE);
  }

  /**
   * Runs after a recording-mode change, because the slider target and the enable rules of every
   * row depend on that mode. The value texts and the set of visible mode buttons are not refreshed
   * here.
   */
  private void updateViewAll() {
    updateSoundMode();
    updateSoundVolume();
    updateWindCutSwitch();
    updateAttenuatorSwitch();
    updateEnableAudioMeter();
    updateEnableWindCut();
    updateEnableAttenuator();
  }

  /**
   * 音声設定項目available
   */
  private void updateSoundModeList() {
    EOSCore eosCore = EOSCore.getInstance();
    EOSCamera camera = eosCore.getConnectedCamera();
    if (camera == null || !camera.isConnected()) {
      return;
    }
    EOSProperty movieSoundProperty = camera.getMovieSoundRecord();
    // Buttons are only ever shown here and never hidden again; values outside 1 to 4 are ignored.
    for (Object sound : movieSoundProperty.getAvailList()) {
      switch ((int) sound) {
        case 2:
          mSoundAutoBtn.setVisibility(View.VISIBLE);
          break;
        case 3:
          mSoundManualBtn.setVisibility(View.VISIBLE);
          break;
        case 4:
          mSoundLineInBtn.setVisibility(View.VISIBLE);
          break;
        case 1:
          mSoundOffBtn.setVisibility(View.VISIBLE);
          break;
      }
    }
  }

  /**
   * 音声設定項目
   */
  private void updateSoundMode() {
    EOSCore eosCore = EOSCore.getInstance();
    EOSCamera camera = eosCore.getConnectedCamera();
    if (camera == null || !camera.isConnected()) {
      return;
    }
    // Clearing all four first keeps at most one button selected; an unknown mode value leaves none
    // selected.
    unselectAllSoundBtn();
    int data = (Integer) camera.getMovieSoundRecord().getData();
    switch (data) {
      case 2:
        mSoundAutoBtn.setSelected(true);
        break;
      case 3:
        mSoundManualBtn.setSelected(true);
        break;
      case 4:
        mSoundLineInBtn.setSelected(true);
        break;
      case 1:
        mSoundOffBtn.setSelected(true);
        break;
      default:
        break;
    }
  }

  private void unselectAllSoundBtn() {
    mSoundAutoBtn.setSelected(false);
    mSoundManualBtn.setSelected(false);
    mSoundLineInBtn.setSelected(false);
    mSoundOffBtn.setSelected(false);
  }

  /**
   * 音量設定項目
   */
  private void updateSoundVolume() {
    // The max is set before the connection check, so the range of 0 to 63 holds even with no
    // camera.
    mVolumeSlider.setMax(SOUND_VOLUME_MAX);
    EOSCore eosCore = EOSCore.getInstance();
    EOSCamera camera = eosCore.getConnectedCamera();
    if (camera == null || !camera.isConnected()) {
      return;
    }
    if (camera.getMovieSoundRecord() == null || camera.getMovieSoundRecord().getData() == null) {
      return;
    }
    // LINE-IN (4) shows the line level and manual (3) the recording level, and both can be edited;
    // any other mode shows the recording level with the slider disabled.
    switch ((int) camera.getMovieSoundRecord().getData()) {
      case 4:
        mVolumeSlider.setEnabled(true);
        mVolumeSlider.setProgress((Integer) camera.getMovieRecVolumeLine().getData());
        break;
      case 3:
        mVolumeSlider.setEnabled(true);
        mVolumeSlider.setProgress((Integer) camera.getMovieRecVolume().getData());
        break;
      default:
        mVolumeSlider.setProgress((Integer) camera.getMovieRecVolume().getData());
        mVolumeSlider.setEnabled(false);
        break;
    }
  }

  /**
   * オーディオメーター表示設定
   */
  private void updateEnableAudioMeter() {
    EOSCore eosCore = EOSCore.getInstance();
    EOSCamera camera = eosCore.getConnectedCamera();
    boolean isEnableAudioMeter = true;
    // The checks short-circuit, so the mode data is read only after a connection exists and the
    // recording-mode property is reported available; mode 1 (OFF) disables the meter.
    if (camera == null || !camera.isConnected()
        || !camera.getIsPropertiesAvailable(16778279)
        || (int) camera.getMovieSoundRecord().getData() == 1) {
      isEnableAudioMeter = false;
    }
    mAudioMeterView.setEnabled(isEnableAudioMeter);
  }

  /**
   * 風切り音軽減項目
   */
  private void updateWindCutText() {
    EOSCore eosCore = EOSCore.getInstance();
    EOSCamera camera = eosCore.getConnectedCamera();

    if (camera == null || !camera.isConnected()
        || !camera.getIsPropertiesAvailable(16778281)) {
      mWindCutValue.setText((CharSequence) null);
      return;
    }
    // Maps the camera value to a string resource, so a value of 1 gives the wind-cut ON label.
    int data = (int) camera.getWindCut().getData();
    int strId = mWindCutStrArray.get(data);
    mWindCutValue.setText(strId);
  }

  /**
   * 風切り音軽減項目
   */
  private void updateEnableWindCut() {
    EOSCore eosCore = EOSCore.getInstance();
    EOSCamera camera = eosCore.getConnectedCamera();
    boolean enable = true;
    // Enabled only when both the recording-mode and wind-cut properties are available, the mode is
    // not OFF, and wind-cut offers at least two values to pick in the sub list.
    if (camera == null || !camera.isConnected()
        || !camera.getIsPropertiesAvailable(16778279)
        || !camera.getIsPropertiesAvailable(16778281)
        || ((int) camera.getMovieSoundRecord().getData() == 1)
        || camera.getWindCut().getAvailListCount() <= 1) {
      enable = false;
    }
    mWindCutItem.setEnabled(enable);
    mWindCutValue.setEnabled(enable);
  }

  /**
   * ATT項目
   */
  private void updateAttenuatorText() {
    EOSCore eosCore = EOSCore.getInstance();
    EOSCamera camera = eosCore.getConnectedCamera();

    if (camera == null || !camera.isConnected()
        || !camera.getIsPropertiesAvailable(16778303)) {
      mAttenuatorValue.setText((CharSequence) null);
      return;
    }
    // Maps the camera value to a string resource, so a value of 2 gives the AUTO label.
    int data = (int) camera.getAttenuator().getData();
    int strId = mAttenuatorStrArray.get(data);
    mAttenuatorValue.setText(strId);
  }

  /**
   * ATT項目
   */
  private void updateEnableAttenuator() {
    EOSCore eosCore = EOSCore.getInstance();
    EOSCamera camera = eosCore.getConnectedCamera();

    boolean enable = true;
    // Follows the same rule as updateEnableWindCut, applied to the attenuator property and its
    // available list.
    if (camera == null || !camera.isConnected()
        || !camera.getIsPropertiesAvailable(16778279)
        || !camera.getIsPropertiesAvailable(16778303)
        || ((int) camera.getMovieSoundRecord().getData() == 1)
        || camera.getAttenuator().getAvailListCount() <= 1) {
      enable = false;
    }
    mAttenuatorItem.setEnabled(enable);
    mAttenuatorValue.setEnabled(enable);
  }

  private void updateWindCutSwitch() {
    EOSCore eosCore = EOSCore.getInstance();
    EOSCamera camera = eosCore.getConnectedCamera();

    if (camera == null || !camera.isConnected()) {
      return;
    }

    // Returns while the switch field is null. Otherwise an empty wind-cut list disables and
    // unchecks the switch, and a non-empty one enables it unless the mode is OFF and checks it
    // only for a value of 1.
    if (mWindCutSwitch == null) {
      return;
    }

    if (camera.getWindCut().getAvailListCount() == 0) {
      mWindCutSwitch.setEnabled(false);
      mWindCutSwitch.setChecked(false);
    } else {
      int sound = (int) camera.getMovieSoundRecord().getData();

      if (sound == 1) {
        mWindCutSwitch.setEnabled(false);
      } else {
        mWindCutSwitch.setEnabled(true);
      }
      int windCutValue = (int) camera.getWindCut().getData();

      if (windCutValue == 1) {
        mWindCutSwitch.setChecked(true);
      } else {
        mWindCutSwitch.setChecked(false);
      }
    }
  }

  private void updateAttenuatorSwitch() {
    EOSCore eosCore = EOSCore.getInstance();
    EOSCamera camera = eosCore.getConnectedCamera();

    if (camera == null || !camera.isConnected()) {
      return;
    }

    if (mAttenuatorSwitch == null) {
      return;
    }

    // Unlike the wind-cut switch there is no empty-list branch here; only a value of 1 checks it,
    // so AUTO (2) shows unchecked.
    int sound = (int) camera.getMovieSoundRecord().getData();
    if (sound == 1) {
      mAttenuatorSwitch.setEnabled(false);
    } else {
      mAttenuatorSwitch.setEnabled(true);
    }
    int attenuatorValue = (int) camera.getAttenuator().getData();
    if (attenuatorValue == 1) {
      mAttenuatorSwitch.setChecked(true);
    } else {
      mAttenuatorSwitch.setChecked(false);
    }
  }

  @Override
  public void handleEvent(EOSEvent.EventType eventType, Object object, EOSEvent event) {
    // Value changes pass only while isEnableSetting holds. A recording-mode change refreshes
    // everything, while a wind-cut or attenuator change only redraws that row's text.
    if (event.getEventID() == EOSEvent.EventID.EOS_EVENT_PROPERTY_CHANGED) {
      EOSProperty property = (EOSProperty) event.getEventArg();
      if (property == null) {
        return;
      }
      if (!isEnableSetting()) {
        return;
      }
      switch (property.getPropertyID()) {
        case 16778279:
          // WindCutとAttenuatorの表示を切り替える
          updateViewAll();
          break;
        case 16778281:
          updateWindCutText();
          break;
        case 16778303:
          updateAttenuatorText();
          break;
        default:
          break;

      }
    } else if (event.getEventID() == EOSEvent.EventID.EOS_EVENT_PROPERTY_AVAILLIST_CHANGED) {
      // Available-list changes skip the isEnableSetting gate and only recompute whether each row
      // can be tapped; an open sub list is not rebuilt by either kind of event.
      EOSProperty property = (EOSProperty) event.getEventArg();
      if (property == null) {
        return;
      }
      switch (property.getPropertyID()) {
        case 16778281:
          updateEnableWindCut();
          break;
        case 16778303:
          updateEnableAttenuator();
          break;
      }
    }
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // The label maps are refilled here, as onDetachedFromWindow empties them.
    mWindCutStrArray.put(0, R.string.str_capture_windcut_off);
    mWindCutStrArray.put(1, R.string.str_capture_windcut_on);
    // SparseIntArray.put replaces an existing value, so on the first attach after construction
    // each map ends with the same entries as before.
    mAttenuatorStrArray.put(0, R.string.str_capture_attenuator_off);
    mAttenuatorStrArray.put(1, R.string.str_capture_attenuator_on);
    mAttenuatorStrArray.put(2, R.string.str_capture_attenuator_auto);

    // イベントリスナ登録
    EOSEventBroadcaster.getInstance().addEventListener(EOSEvent.EventType.EOS_CAMERA_EVENT, this);
  }

  @Override
  protected void onDetachedFromWindow() {
    // Pairs with the registration in onAttachedToWindow. The label maps are emptied here too.
    EOSEventBroadcaster.getInstance().removeEventListener(this);
    // The maps are emptied only after the listener is removed, so no event reaches the text
    // updaters while a lookup would return 0.
    mWindCutStrArray.clear();
    mAttenuatorStrArray.clear();
    super.onDetachedFromWindow();
  }
}
