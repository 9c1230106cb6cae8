/*
 * Builds and drives a camera-sound settings panel inside a FrameLayout. It has sound-source
 * buttons, a volume slider, wind-cut and attenuator rows, an audio meter and alert, and a
 * microphone-selection "portal" screen that is inflated only when needed. Every camera value is
 * read the same way: getSettingId turns the current sound source and a setting type into a
 * property id, and getSettingValue asks the connected camera for that id. The view registers with
 * EventBus at the end of its constructor and removes itself on detach. In between, onCameraEvent
 * reruns the update methods when a watched property changes. Values go back to the camera through
 * the static sendCameraSetting, either at once or through a single pending TimeoutTimer held on
 * the view.
 */
package jp.co.fenrovex.ic.cameraconnect.capture;

import android.content.Context;
import android.content.res.Resources;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenrovex.eos.AsyncResult;
import com.fenrovex.eos.CameraEventListener2;
import com.fenrovex.eos.CameraEventTask2;
import com.fenrovex.eos.EventType;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EventBus;

import java.util.ArrayList;
import java.util.List;

import jp.co.fenrovex.ic.cameraconnect.R;
import app.util.EventCodeMapper;
import jp.co.fenrovex.ic.cameraconnect.common.TimeoutListener;
import jp.co.fenrovex.ic.cameraconnect.common.TimeoutTimer;

/**
 * Implements CameraEventListener2 so onCameraEvent receives the EOS_CAMERA_EVENT events it
 * subscribes to at the end of the constructor; every update method reads EOSCore.instance.camera
 * directly and does nothing useful while it is null or disconnected.
 */
public final class MovieSoundSettingView extends FrameLayout implements CameraEventListener2 {
    /**
     * Indexed by EventCodeMapper.ordinal(soundSource) when the setting type's ordinal is 0;
     * onCameraEvent also scans all four ids to refresh the portal. An ordinal outside 0..3 throws
     * IndexOutOfBoundsException, which getSettingId catches and turns into 0.
     */
    public final int[] mainItemIds                    = new int[] {
            16778279,
            16778372,
            16778373,
            16778374
    };
    /**
     * Chosen by getSettingId when the setting type's ordinal is 2, indexed by the ordinal of the
     * sound source, with the same out-of-range rule as mainItemIds.
     */
    public final int[] volumeItemIds                  = new int[] {
            16778281,
            16778382,
            16778383,
            16778384
    };
    /**
     * Chosen by getSettingId when the setting type's ordinal is 3, indexed the same way.
     */
    public final int[] windCutItemIds                 = new int[] {
            16778303,
            16778387,
            16778388,
            16778389
    };

    /**
     * Map a camera value to a string resource; SparseIntArray.get returns 0 for an unmapped value,
     * which every reader takes as "no label" and answers by clearing the text.
     */
    public final SparseIntArray    windCutLabels    = new SparseIntArray();
    public final SparseIntArray    attenuatorLabels = new SparseIntArray();
    /**
     * Keyed by the camera's movie-sound value; isSoundSettingAvailable treats value 1, labelled
     * here with the disable string, as sound being off.
     */
    public final SparseIntArray    soundOnOffLabels = new SparseIntArray();

    /**
     * Decides the button tags, whether the back button appears, and which rules updateVolume,
     * updateAudioMeter and updateAttenuatorEnabled apply.
     */
    public boolean                 isMovieMode      = false;
    /**
     * The sound source passed to getSettingId everywhere. It starts at 0, so the constructor's
     * setSoundMode(1) or setSoundMode(5) always passes the "mode changed" test.
     */
    public int                     currentMode      = 0;

    public final View              mainView;
    public final View              autoButton;
    public final View              manualButton;
    public final View              lineInButton;
    public final View              onButton;
    public final View              offButton;
    public final SeekBar           volumeSlider;
    public final View              windCutItem;
    public final TextView          windCutValue;
    public final View              attenuatorItem;
    public final TextView          attenuatorValue;
    public final View              audioMeterView;
    public final View              audioMeterAlert;
    /**
     * Non-null only while the microphone-selection screen is inflated. updateMicItems and the
     * portal branch of onCameraEvent check it before touching the portal.
     */
    public       View              portalView;
    public final View              subView;
    public final TextView          subItemName;
    public final ListView          subItemListView;

    /**
     * Value label of the portal's sound on/off row; set and cleared together with portalView, and
     * updateSoundOnOffText returns early while it is null.
     */
    public TextView portalSoundValue;
    /**
     * Holds at most one timer at a time; setCameraSettingDelayed cancels and replaces it on every
     * call.
     */
    public TimeoutTimer            pendingDelayedAction;

    /**
     * Order matters here: the label maps and every view field must be set before setSoundMode and
     * the update calls read them, and the EventBus listener is added last so no event arrives
     * while fields are still unset.
     */
    public MovieSoundSettingView(CCCaptureActivity activity, boolean isMovieMode) {
        super(activity, null, 0);
        LayoutInflater inflater = LayoutInflater.from(activity);
        inflater.inflate(R.layout.capture_movie_sound_setting_view, this, true);

        this.isMovieMode = isMovieMode;

        windCutLabels.put(0, R.string.str_capture_windcut_off);
        windCutLabels.put(1, R.string.str_capture_windcut_on);

        attenuatorLabels.put(0, R.string.str_capture_attenuator_off);
        attenuatorLabels.put(1, R.string.str_capture_attenuator_on);
        attenuatorLabels.put(2, R.string.str_capture_attenuator_auto);

        soundOnOffLabels.put(1, R.string.str_camera_common_disable);
        soundOnOffLabels.put(0, R.string.str_camera_common_enable);

        // One listener instance is shared by all five source buttons; the button tags set below
        // tell them apart.
        ModeClickListener mlistener = new ModeClickListener(this, 4);

        mainView = findViewById(R.id.sound_setting_main_view);

        autoButton = findViewById(R.id.sound_auto);
        manualButton = findViewById(R.id.sound_manual);
        lineInButton = findViewById(R.id.sound_line_in);
        onButton = findViewById(R.id.sound_on);
        offButton = findViewById(R.id.sound_off);

        // The tags hold the sound source value each button stands for
        if (isMovieMode) {
            // In movie mode only auto and manual get tags. updateSourceSelection unboxes those two
            // tags with a cast but compares the other three with equals, so their null tags here
            // never cause a problem.
            autoButton.setTag(0);
            manualButton.setTag(1);
        } else {
            autoButton.setTag(2);
            manualButton.setTag(3);
            lineInButton.setTag(4);
            onButton.setTag(0);
            offButton.setTag(1);
        }

        // All buttons start hidden; updateSourceVisibility later shows only those whose tag value
        // appears in the camera's item list.
        autoButton.setVisibility(View.GONE);
        manualButton.setVisibility(View.GONE);
        lineInButton.setVisibility(View.GONE);
        onButton.setVisibility(View.GONE);
        offButton.setVisibility(View.GONE);

        autoButton.setOnClickListener(mlistener);
        manualButton.setOnClickListener(mlistener);
        lineInButton.setOnClickListener(mlistener);
        onButton.setOnClickListener(mlistener);
        offButton.setOnClickListener(mlistener);

        volumeSlider = findViewById(R.id.capture_sound_volume_slider);
        volumeSlider.setOnSeekBarChangeListener(new app.seekbar.ModeSeekBarListener(this, 1));

        windCutItem = findViewById(R.id.item_wind_cut);
        ((TextView) windCutItem.findViewById(R.id.item_name))
                .setText(R.string.str_capture_movie_sound_windfilter);
        windCutValue = windCutItem.findViewById(R.id.item_value);
        windCutItem.setOnClickListener(new com.google.android.material.datepicker.k(6, this));

        attenuatorItem = findViewById(R.id.item_attenuator);
        ((TextView) attenuatorItem.findViewById(R.id.item_name))
                .setText(R.string.str_capture_movie_sound_attenuator);
        attenuatorValue = attenuatorItem.findViewById(R.id.item_value);

        EOSCamera camera = EOSCore.instance.camera;
        // A camera reporting product type 7 gets a hidden attenuator row with no click listener;
        // with no camera the row stays and is clickable. In movie mode updateAttenuatorEnabled
        // sets this row's visibility again afterwards.
        if (camera != null && camera.getProductType() == 7) {
            attenuatorItem.setVisibility(View.GONE);
        } else {
            attenuatorItem.setOnClickListener(new ModeClickListener(this, 6));
        }

        audioMeterView = findViewById(R.id.capture_audio_meter_view);
        audioMeterAlert = findViewById(R.id.capture_audio_meter_alert);

        // The back button exists in the layout for both modes but is wired and shown only in movie
        // mode.
        if (isMovieMode) {
            View back = mainView.findViewById(R.id.sound_back_btn);
            back.setOnClickListener(new ModeClickListener(this, 5));
            back.setVisibility(View.VISIBLE);
        }

        subView = findViewById(R.id.sound_setting_sub_view);
        subItemName = subView.findViewById(R.id.sub_item_name);
        subItemListView = subView.findViewById(R.id.sub_item_listview);

        // -1 and -2 are ViewGroup.LayoutParams.MATCH_PARENT and WRAP_CONTENT: full width, height
        // sized to the content.
        setLayoutParams(new ViewGroup.LayoutParams(-1, -2));

        // If setSoundMode takes the portal branch or leaves early, the refresh calls below still
        // run once, so the main controls always start from the camera's current state.
        if (!isMovieMode) {
            setSoundMode(1);
        } else {
            setSoundMode(5);
        }

        updateSourceVisibility();
        updateSourceSelection();
        updateVolume();

        AsyncResult result = getSettingValue(currentMode, 3);
        updateWindCutEnabled(result);
        updateWindCutText();

        AsyncResult result1 = getSettingValue(currentMode, 4);
        updateAttenuatorEnabled(result1);
        updateAttenuatorText();

        updateAudioMeter();

        EventBus.instance.addListener(EventType.EOS_CAMERA_EVENT, this);
    }

    /**
     * Nothing happens when soundMode equals currentMode. For a new mode whose ordinal is 1 to 3,
     * any portal is removed and the main controls are refreshed. Ordinal 4 builds the portal once.
     * Any other ordinal only records the new mode.
     */
    public final void setSoundMode(int soundMode) {
        if (currentMode != soundMode) {
            // currentMode is recorded before the camera and context checks below. If one of them
            // returns early, no portal is built and the previous mode is put back, so a later call
            // with the same mode tries again.
            int previousMode = currentMode;
            currentMode = soundMode;
            int soundType = EventCodeMapper.ordinal(soundMode);
            if (soundType == 1 || soundType == 2 || soundType == 3) {
                // Removing the portal and nulling both portal fields makes updateMicItems and
                // updateSoundOnOffText no-ops and lets a later switch to ordinal 4 build a fresh
                // portal.
                if (portalView != null) {
                    ViewGroup parent = (ViewGroup) portalView.getParent();
                    if (parent != null) {
                        parent.removeView(portalView);
                    }
                    portalView = null;
                    portalSoundValue = null;
                    mainView.setVisibility(View.VISIBLE);
                }
                updateSourceVisibility();
                updateSourceSelection();
                updateVolume();

                AsyncResult result = getSettingValue(currentMode, 3);
                updateWindCutEnabled(result);
                updateWindCutText();

                AsyncResult result1 = getSettingValue(currentMode, 4);
                updateAttenuatorEnabled(result1);
                updateAttenuatorText();
                updateAudioMeter();

            } else if (soundType == 4) {
                // Microphone selection screen, inflated on demand
                if (portalView == null) {
                    // With no connected camera the portal would have nothing to show, so the old
                    // mode is restored as the existing note describes.
                    EOSCamera camera = EOSCore.instance.camera;
                    if (camera == null || !camera.connected) {
                        currentMode = previousMode;
                        return;
                    }
                    Context context = getContext();
                    if (context == null) {
                        currentMode = previousMode;
                        return;
                    }

                    // hideSubView comes before hiding mainView because hideSubView can make
                    // mainView visible again for a currentMode other than 5; the reverse order
                    // would leave the main screen showing beneath the portal.
                    hideSubView();
                    mainView.setVisibility(INVISIBLE);
                    LayoutInflater inflater = LayoutInflater.from(context);
                    // Inflating with attachToRoot true adds the portal under this view, so the
                    // findViewById calls that follow search this view's tree and find the portal's
                    // rows.
                    inflater.inflate(R.layout.capture_movie_sound_portal_view, this, true);
                    portalView = findViewById(R.id.capture_movie_sound_portal_view);

                    View soundOnOffItem = findViewById(R.id.item_portal_sound_on_off);
                    ((TextView) soundOnOffItem.findViewById(R.id.item_name))
                            .setText(R.string.str_capture_movie_sound);
                    // The portal's sound on/off row and three microphone rows each get their own
                    // ModeClickListener code, 0 to 3.
                    soundOnOffItem
                            .setOnClickListener(new ModeClickListener(this, 0));
                    portalSoundValue = soundOnOffItem.findViewById(R.id.item_value);

                    portalView.findViewById(R.id.mic_select_item_builtin)
                            .setOnClickListener(new ModeClickListener(this, 1));
                    portalView.findViewById(R.id.mic_select_item_external)
                            .setOnClickListener(new ModeClickListener(this, 2));
                    portalView.findViewById(R.id.mic_select_item_acc)
                            .setOnClickListener(new ModeClickListener(this, 3));

                    // Both calls need portalView and portalSoundValue, which are only set just
                    // above.
                    updateSoundOnOffText();
                    updateMicItems();
                }
            }
        }
    }

    /**
     * Removing the item listener and the adapter keeps a stale list from answering clicks. The
     * screen then returns to the portal when currentMode is 5 and a portal exists, and to the main
     * controls otherwise.
     */
    public final void hideSubView() {
        subItemListView.setOnItemClickListener(null);
        MovieSoundAdapter adapter = null;
        subItemListView.setAdapter(adapter);
        subView.setVisibility(View.GONE);
        if (currentMode != 5) {
            mainView.setVisibility(VISIBLE);
        } else if (portalView != null) {
            portalView.setVisibility(VISIBLE);
        }
    }

    /**
     * Returns null when getSettingId yields 0 or the camera is missing or disconnected; callers
     * treat null as "setting not offered" and disable or clear the matching control.
     */
    public final AsyncResult getSettingValue(int soundSource, int settingType) {
        int itemId = getSettingId(soundSource, settingType);
        if (itemId != 0) {
            EOSCamera camera = EOSCore.instance.camera;
            if (camera != null && camera.connected) {
                return camera.getPropertyItem(itemId);
            }
        }
        return null;
    }

    // settingType: 1 = sound source, 2 = volume level, 3 = wind cut, 4 = attenuator
    public final int getSettingId(int soundSource, int settingType) {
        // The first argument goes through EventCodeMapper.ordinal to pick an array or branch. Any
        // ordinal that matches no branch, an out-of-range array index, or a missing camera value
        // ends at the final return 0, which callers treat as no property.
        try {
            int soundType = EventCodeMapper.ordinal(settingType);
            // For this setting type, source 5 always maps to the first mainItemIds constant before
            // any ordinal is taken; other sources index the array.
            if (soundType == 0) {
                if (soundSource == 5) {
                    return 16778279;
                }
                soundType = EventCodeMapper.ordinal(soundSource);
                return mainItemIds[soundType];
            }
            if (soundType != 1) {
                if (soundType == 2) {
                    soundType = EventCodeMapper.ordinal(soundSource);
                    return volumeItemIds[soundType];
                }
                if (soundType == 3) {
                    soundType = EventCodeMapper.ordinal(soundSource);
                    return windCutItemIds[soundType];
                }
            } else {
                // For this setting type, source ordinals 1, 2 and 3 map to fixed ids; for example,
                // a source whose ordinal is 2 returns 16778378.
                soundType = EventCodeMapper.ordinal(soundSource);
                if (soundType != 0) {
                    if (soundType != 1) {
                        if (soundType != 2) {
                            if (soundType != 3) {
                            } else {
                                return 16778379;
                            }
                        } else {
                            return 16778378;
                        }
                    } else {
                        return 16778377;
                    }
                } else {
                    // Ordinal 0 depends on the camera's movie-sound value: 4 selects 16778304 and
                    // any other value 16778280, while a missing value, or a missing or
                    // disconnected camera, gives 0.
                    EOSCamera camera = EOSCore.instance.camera;
                    if (camera != null && camera.connected) {
                        AsyncResult result = camera.movieSoundProperty;
                        if (result == null || result.getResult() == null) {
                            return 0;
                        }
                        if ((4) == (Integer) result.getResult()) {
                            return 16778304;
                        }
                        return 16778280;
                    }
                }
            }
        } catch (IndexOutOfBoundsException exception) {
        }
        return 0;
    }

    /**
     * Handles only event values 38 and 39. In both, the event target's kind is compared with ids
     * recomputed from currentMode on every call, because currentMode can change between events.
     * Case 38 refreshes selections and value labels; case 39 refreshes which controls are shown
     * and enabled.
     */
    @Override
    public final void onCameraEvent(Object sender, CameraEventTask2 event) {
        switch(event.value) {
            case 38:
                AsyncResult result = (AsyncResult) event.target;
                if (result != null) {
                    int property = result.kind;
                    int itemId;
                    int labelId;

                    // While the movie-mode portal is open, a change to any mainItemIds property
                    // only refreshes the portal's rows and ends handling.
                    if (isMovieMode && portalView != null) {
                        for (int mainItemId : mainItemIds) {
                            if (property == mainItemId) {
                                updateMicItems();
                                updateSoundOnOffText();
                                return;
                            }
                        }
                    }

                    int soundSourceId = getSettingId(currentMode, 1);
                    if (property == soundSourceId) {
                        // In movie mode, once the current source no longer offers more than one
                        // choice, the view switches to mode 5, and the change refreshes nothing
                        // else.
                        if (isMovieMode && !isSourceSelectable(currentMode)) {
                            setSoundMode(5);
                            return;
                        }
                        updateSourceSelection();
                        updateVolume();
                        updateAudioMeter();

                        AsyncResult windCutEnabledResult = getSettingValue(currentMode, 3);
                        updateWindCutEnabled(windCutEnabledResult);

                        AsyncResult attenuatorEnabledResult = getSettingValue(currentMode, 4);
                        updateAttenuatorEnabled(attenuatorEnabledResult);
                        return;
                    }

                    int windCutItemId = getSettingId(currentMode, 3);
                    if (property == windCutItemId) {
                        // The value is unboxed from the result and looked up in windCutLabels; an
                        // unmapped value yields label 0 and clears the text.
                        int value = (Integer) result.getResult();
                        labelId = windCutLabels.get(value);
                        if (labelId != 0) {
                            windCutValue.setText(labelId);
                        } else {
                            windCutValue.setText(null);
                        }
                    } else {
                        int temp = getSettingId(currentMode, 4);
                        if (property == temp) {
                            itemId = (Integer) result.getResult();
                            labelId = attenuatorLabels.get(itemId);
                            if (labelId != 0) {
                                attenuatorValue.setText(labelId);
                            } else {
                                attenuatorValue.setText(null);
                            }
                        } else if (property == 16778351 || property == 16778419) {
                            if (isMovieMode) {
                                updateAudioMeter();
                                updateVolume();
                            }
                        }
                    }
                }
                break;
            case 39:
                // Reuses the variable declared in case 38, which is legal because the switch cases
                // share one scope.
                result = (AsyncResult) event.target;
                if (result != null) {
                    int property = result.kind;
                    int soundSourceId = getSettingId(currentMode, 1);
                    if (property == soundSourceId) {
                        updateSourceVisibility();
                        updateSourceSelection();
                        updateVolume();
                        updateAudioMeter();

                        AsyncResult windCutEnabledResult = getSettingValue(currentMode, 3);
                        updateWindCutEnabled(windCutEnabledResult);

                        AsyncResult attenuatorEnabledResult = getSettingValue(currentMode, 4);
                        updateAttenuatorEnabled(attenuatorEnabledResult);

                    } else {
                        // The ids are compared in order (source, wind cut, attenuator), and only
                        // the first match is handled.
                        int temp = getSettingId(currentMode, 3);
                        if (property == temp) {
                            updateWindCutEnabled(result);
                        } else {
                            temp = getSettingId(currentMode, 4);
                            if (property == temp) {
                                updateAttenuatorEnabled(result);
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Outside movie mode this simply mirrors isSoundSettingAvailable. In movie mode it returns
     * true only when an input allowed by the shooting mode reports a level matching the source. It
     * returns false whenever the camera or the shooting-mode value is missing.
     */
    public final boolean isAudioInputAvailable(int soundSource) {
        if (!isMovieMode) {
            return isSoundSettingAvailable();
        } else {
            EOSCamera camera = EOSCore.instance.camera;
            if (camera != null && camera.connected) {
                AsyncResult result = camera.shootingModeProperty;
                if (result != null && result.getResult() != null) {
                    int captureMode = (Integer) result.getResult();
                    boolean isExternalAudioInputUsable;
                    boolean isInternalAudioInputUsable;
                    // Shooting modes 0 to 3 allow only the internal input, 4 to 7 only the
                    // external, 8 to 10 both, and any other mode neither.
                    switch (captureMode) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                            isInternalAudioInputUsable = true;
                            isExternalAudioInputUsable = false;
                            break;
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                            isInternalAudioInputUsable = false;
                            isExternalAudioInputUsable = true;
                            break;
                        case 8:
                        case 9:
                        case 10:
                            isInternalAudioInputUsable = true;
                            isExternalAudioInputUsable = true;
                            break;
                        default:
                            isInternalAudioInputUsable = false;
                            isExternalAudioInputUsable = false;
                    }

                    boolean isAudioMeterUsable = false;
                    if (isInternalAudioInputUsable) {
                        result = camera.internalAudioInputProperty;
                        if (result != null && result.getResult() != null) {
                            // A mapped level of 0 leaves the meter unusable. Otherwise source
                            // ordinal 1 needs level 1, ordinal 2 needs level 2, and ordinal 3
                            // accepts level 3 or 4.
                            int level = audio.InputTypeMapper.fromValue((Integer) result.getResult());
                            if (level != 0) {
                                int audioSource = EventCodeMapper.ordinal(soundSource);
                                if (audioSource == 1) {
                                    if (level == 1) {
                                        isAudioMeterUsable = true;
                                    } else {
                                        isAudioMeterUsable = false;
                                    }
                                } else if (audioSource == 2) {
                                    if (level == 2) {
                                        isAudioMeterUsable = true;
                                    } else {
                                        isAudioMeterUsable = false;
                                    }
                                } else if (audioSource == 3) {
                                    if (level == 3) {
                                        isAudioMeterUsable = true;
                                    } else if (level == 4) {
                                        isAudioMeterUsable = true;
                                    } else {
                                        isAudioMeterUsable = false;
                                    }
                                }
                            }
                        }
                    }

                    // The external input is checked only when the internal one did not already
                    // match. For example, shooting mode 9 with internal level 2 and a source of
                    // ordinal 1 fails the internal check and so tests the external level.
                    if (!isAudioMeterUsable && isExternalAudioInputUsable) {
                        result = camera.externalAudioInputProperty;
                        if (result != null && result.getResult() != null) {
                            int level = audio.InputTypeMapper.fromValue((Integer) result.getResult());
                            if (level != 0) {
                                int audioSource = EventCodeMapper.ordinal(soundSource);
                                if (audioSource == 1) {
                                    if (level != 1) {
                                        isAudioMeterUsable = false;
                                    } else {
                                        isAudioMeterUsable = true;
                                    }
                                } else if (audioSource == 2) {
                                    if (level != 2) {
                                        isAudioMeterUsable = false;
                                    } else {
                                        isAudioMeterUsable = true;
                                    }
                                } else if (audioSource == 3) {
                                    if (level != 3) {
                                        if (level == 4) {
                                            isAudioMeterUsable = true;
                                        } else {
                                            isAudioMeterUsable = false;
                                        }
                                    } else {
                                        isAudioMeterUsable = true;
                                    }
                                }
                            }
                        }
                    }

                    return isAudioMeterUsable;
                }
            }
        }
        return false;
    }

    /**
     * A source counts as selectable only when the camera offers more than one item for it; null,
     * one item or no items all give false.
     */
    public final boolean isSourceSelectable(int soundSource) {
        AsyncResult result = getSettingValue(soundSource, 1);

        return result != null && result.getItemCount() > 1;
    }

    public final void showSubView(int propertyId) {
        // Does nothing while a list is already open or for id 0, which getSettingId returns when a
        // setting does not exist.
        if (subView.getVisibility() != VISIBLE && propertyId != 0) {
            EOSCamera camera = EOSCore.instance.camera;
            if (camera != null && camera.connected) {
                SparseIntArray listLabels;
                int nameId;
                // The label set is chosen by matching the id against the current wind-cut id, then
                // the attenuator id, then the fixed sound on/off id; any other id returns before
                // the screen changes.
                if (propertyId == getSettingId(currentMode, 3)) {
                    listLabels = windCutLabels;
                    nameId = R.string.str_capture_movie_sound_windfilter;
                } else if (propertyId == getSettingId(currentMode, 4)) {
                    listLabels = attenuatorLabels;
                    nameId = R.string.str_capture_movie_sound_attenuator;
                } else {
                    if (propertyId != 16778279) {
                        return;
                    }
                    listLabels = soundOnOffLabels;
                    nameId = R.string.str_capture_movie_sound;
                }
                // The title is set before the item count is checked, so with fewer than two items
                // the title changes while the list stays hidden.
                subItemName.setText(nameId);
                AsyncResult result = camera.getPropertyItem(propertyId);

                if (result != null && result.getResult() != null && result.getItemCount() >= 2) {
                    ArrayList<ListItem> items = new ArrayList<>();
                    Context context = getContext();
                    int currentSelectPos = 0;
                    int currentItem = (Integer) result.getResult();

                    // Each offered value becomes one row labelled through the chosen map, and the
                    // row whose value equals the current one is marked selected. For example,
                    // items [0, 1] with current value 1 in wind-cut mode give rows off and on with
                    // position 1 selected; if no item matches, position 0 is used.
                    for (int i = 0; i < result.getItemCount(); i++) {
                        Object value = result.getItems().get(i);
                        int itemValue = (Integer) value;
                        int labelId = listLabels.get(itemValue);

                        ListItem listItem = new ListItem();
                        listItem.text = null;
                        listItem.resId = labelId;
                        listItem.value = value;
                        items.add(listItem);

                        if (itemValue == currentItem) {
                            currentSelectPos = i;
                        }
                    }

                    MovieSoundAdapter adapter = new MovieSoundAdapter(context, items);
                    adapter.selectedPosition = currentSelectPos;
                    adapter.notifyDataSetChanged();
                    subItemListView.setAdapter(adapter);
                    // ItemSelectListener is given the property id, so a picked row goes to the
                    // same property the list was built from.
                    subItemListView.setOnItemClickListener(new ItemSelectListener(this, propertyId));

                    // Both the portal and the main screen are hidden so that only the list shows;
                    // hideSubView reverses this.
                    if (portalView != null) {
                        portalView.setVisibility(INVISIBLE);
                    }
                    mainView.setVisibility(INVISIBLE);
                    subView.setVisibility(VISIBLE);
                }
            }
        }
    }

    /**
     * Needed before each selection pass because the buttons do not deselect one another.
     */
    public final void clearSourceSelection() {
        autoButton.setSelected(false);
        manualButton.setSelected(false);
        lineInButton.setSelected(false);
        onButton.setSelected(false);
        offButton.setSelected(false);
    }

    public final void updateAttenuatorText() {
        AsyncResult result = getSettingValue(currentMode, 4);
        // The instanceof check also covers a null result value, so a missing or non-integer value
        // clears the label instead of throwing.
        if (result != null && result.getResult() instanceof Integer) {
            int value = (Integer) result.getResult();
            int attenuatorLabel = attenuatorLabels.get(value);
            if (attenuatorLabel != 0) {
                attenuatorValue.setText(attenuatorLabel);
            } else {
                attenuatorValue.setText(null);
            }
        } else {
            attenuatorValue.setText(null);
        }
    }

    /**
     * The row is enabled only when the camera offers more than one choice and sound is not
     * switched off. In movie mode the row is shown whenever the item count is non-zero. A
     * single-choice attenuator is therefore visible but disabled, and one with no result, or with
     * sound off, is hidden.
     */
    public final void updateAttenuatorEnabled(AsyncResult result) {
        int enabled = 0;
        boolean isEnabled;
        if (result != null && result.getResult() != null && isSoundSettingAvailable()) {
            enabled = result.getItemCount();
            if (enabled > 1) {
                isEnabled = true;
            } else {
                isEnabled = false;
            }
        } else {
            isEnabled = false;
        }

        attenuatorItem.setEnabled(isEnabled);
        attenuatorValue.setEnabled(isEnabled);
        if (isMovieMode) {
            int visibility = (enabled != 0) ? View.VISIBLE : View.INVISIBLE;
            attenuatorItem.setVisibility(visibility);
            attenuatorValue.setVisibility(visibility);
        }
    }

    /**
     * Left unchanged when the camera is disconnected. Otherwise the meter is enabled outside movie
     * mode when sound is available, and in movie mode when isAudioInputAvailable accepts
     * currentMode. In movie mode the alert is shown exactly when the meter is hidden.
     */
    public final void updateAudioMeter() {
        EOSCamera camera = EOSCore.instance.camera;
        if (camera != null && camera.connected) {
            boolean isEnabled;
            if ((isMovieMode || !isSoundSettingAvailable()) && (!isMovieMode || !isAudioInputAvailable(currentMode))) {
                isEnabled = false;
            } else {
                isEnabled = true;
            }

            audioMeterView.setEnabled(isEnabled);
            if (isMovieMode) {
                int visibility = isEnabled ? View.VISIBLE : View.INVISIBLE;
                audioMeterView.setVisibility(visibility);
                int alertVisibility = isEnabled ? View.GONE : View.VISIBLE;
                audioMeterAlert.setVisibility(alertVisibility);
            }
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        // Removing the listener stops the bus from calling back into a detached view.
        EventBus.instance.removeListener(this);

        // After clearing, every label lookup returns 0, so any later update clears its text.
        windCutLabels.clear();
        attenuatorLabels.clear();
        soundOnOffLabels.clear();

        super.onDetachedFromWindow();
    }

    /**
     * The three microphone rows are enabled only for sources 2, 3 and 4 that offer more than one
     * choice. The two extra accessory groups are always hidden and the main accessory group always
     * shown.
     */
    public final void updateMicItems() {
        if (portalView == null) {
            return;
        }

        portalView.findViewById(R.id.mic_select_item_builtin).setEnabled(isSourceSelectable(2));
        portalView.findViewById(R.id.mic_select_item_external).setEnabled(isSourceSelectable(3));

        // The groups are looked up from this view rather than portalView, which works because the
        // portal is inflated into this view.
        View micAccGroup = findViewById(R.id.group_mic_acc);
        View micAccGroup1 = findViewById(R.id.group_mic_acc1);
        View micAccGroup2 = findViewById(R.id.group_mic_acc2);
        micAccGroup2.setVisibility(GONE);
        micAccGroup1.setVisibility(GONE);

        portalView.findViewById(R.id.mic_select_item_acc).setEnabled(isSourceSelectable(4));
        micAccGroup.setVisibility(VISIBLE);

    }

    /**
     * The camera is read before the null check on portalSoundValue; a missing camera value clears
     * the label.
     */
    public final void updateSoundOnOffText() {
        EOSCamera camera = EOSCore.instance.camera;
        Integer soundValue = null;
        if (camera != null && camera.connected && camera.movieSoundProperty != null && camera.movieSoundProperty.getResult() != null) {
            soundValue = (Integer) camera.movieSoundProperty.getResult();
        }

        if (portalSoundValue == null) {
            return;
        }

        if (soundValue == null) {
            portalSoundValue.setText(null);
            return;
        }
        // An unknown sound value maps to label 0, and setText with resource id 0 throws
        // Resources.NotFoundException, which is caught here and turned into an empty label.
        int labelId = soundOnOffLabels.get(soundValue);
        try {
            portalSoundValue.setText(labelId);
        } catch (Resources.NotFoundException nfe) {
            portalSoundValue.setText(null);
        }

    }

    public final void updateVolume() {
        // The slider range is fixed at 0 to 63 before the camera value is applied; when no value
        // is available, the old progress is kept.
        volumeSlider.setMax(63);

        AsyncResult result = getSettingValue(currentMode, 2);

        if (result != null && result.getResult() != null) {
            int value = (Integer) result.getResult();
            volumeSlider.setProgress(value);
        }

        AsyncResult result1 = getSettingValue(currentMode, 1);
        boolean isEnabled = false;
        if (result1 != null && result1.getResult() != null) {
            isEnabled = true;
        }

        // In movie mode the slider works only for source value 1, the manual button's tag, and
        // only while an audio input matches. Outside movie mode it works for values 3 and 4, the
        // manual and line-in tags.
        if (isEnabled) {
            int soundSource = (Integer) result1.getResult();
            if (isMovieMode) {
                isEnabled = (soundSource == 1) && isAudioInputAvailable(currentMode);
            } else {
                isEnabled = soundSource == 3 || soundSource == 4;
            }
        }

        volumeSlider.setEnabled(isEnabled);
    }

    /**
     * Enabled only when the camera offers more than one wind-cut choice and sound is not off; a
     * null result or value disables both row and label.
     */
    public final void updateWindCutEnabled(AsyncResult result) {
        boolean isEnabled = false;
        if (result != null && result.getResult() != null) {
            int enabled = result.getItemCount();
            isEnabled = (enabled > 1) && isSoundSettingAvailable();
        }

        windCutItem.setEnabled(isEnabled);
        windCutValue.setEnabled(isEnabled);
    }

    /**
     * Each button is shown only if its tag value is among the camera's offered items. In movie
     * mode line-in, on and off are always hidden. With no camera, no value or no item list,
     * visibility is left as it was.
     */
    public final void updateSourceVisibility() {
        EOSCamera camera = EOSCore.instance.camera;
        if (camera != null && camera.connected) {
            AsyncResult result = getSettingValue(currentMode, 1);
            if (result != null && result.getResult() != null) {
                List<Object> data = result.getItems();

                if (data == null) {
                    return;
                } else if (isMovieMode) {
                    int visibility = data.contains(0) ? View.VISIBLE : View.GONE;
                    autoButton.setVisibility(visibility);

                    visibility = data.contains(1) ? View.VISIBLE : View.GONE;
                    manualButton.setVisibility(visibility);

                    lineInButton.setVisibility(View.GONE);
                    onButton.setVisibility(View.GONE);
                    offButton.setVisibility(View.GONE);

                } else {
                    int visibility = data.contains(2) ? View.VISIBLE : View.GONE;
                    autoButton.setVisibility(visibility);

                    visibility = data.contains(3) ? View.VISIBLE : View.GONE;
                    manualButton.setVisibility(visibility);

                    visibility = data.contains(4) ? View.VISIBLE : View.GONE;
                    lineInButton.setVisibility(visibility);

                    visibility = data.contains(0) ? View.VISIBLE : View.GONE;
                    onButton.setVisibility(visibility);

                    visibility = data.contains(1) ? View.VISIBLE : View.GONE;
                    offButton.setVisibility(visibility);
                }

            }
        }
    }

    /**
     * Selects at most one button: the first whose tag equals the camera's current source value. A
     * value matching no tag leaves all buttons cleared.
     */
    public final void updateSourceSelection() {
        EOSCamera camera = EOSCore.instance.camera;
        if (camera != null && camera.connected) {
            clearSourceSelection();
            AsyncResult result = getSettingValue(currentMode, 1);

            if (result != null && result.getResult() != null) {
                int soundSource = (Integer) result.getResult();
                clearSourceSelection();
                if (soundSource == (Integer) autoButton.getTag()) {
                    autoButton.setSelected(true);
                } else if (soundSource == (Integer) manualButton.getTag()) {
                    manualButton.setSelected(true);
                } else if (Integer.valueOf(soundSource).equals(lineInButton.getTag())) {
                    lineInButton.setSelected(true);
                } else if (Integer.valueOf(soundSource).equals(onButton.getTag())) {
                    onButton.setSelected(true);
                } else if (Integer.valueOf(soundSource).equals(offButton.getTag())) {
                    offButton.setSelected(true);
                }
            }
        }
    }

    public final void updateWindCutText() {
        AsyncResult result = getSettingValue(currentMode, 3);
        if (result != null && result.getResult() instanceof Integer) {
            int value = (Integer) result.getResult();
            int windCutLabel = windCutLabels.get(value);
            if (windCutLabel != 0) {
                windCutValue.setText(windCutLabel);
            } else {
                windCutValue.setText(null);
            }
        } else {
            windCutValue.setText(null);
        }

    }

    /**
     * True only when a connected camera has a movie-sound value that is not 1; used as the gate
     * for wind cut, attenuator and, outside movie mode, the meter and audio input.
     */
    public static boolean isSoundSettingAvailable() {
        EOSCamera camera = EOSCore.instance.camera;
        return camera != null && camera.connected && camera.movieSoundProperty != null && camera.movieSoundProperty.getResult() != null && ((Integer) camera.movieSoundProperty.getResult()).intValue() != 1;
    }

    public static void sendCameraSetting(int itemId, int value) {
        // Id 0 is what getSettingId returns for an unknown setting, so nothing is sent for it.
        if (itemId == 0) {
            return;
        }

        EOSCamera camera = EOSCore.instance.camera;
        if (camera != null && camera.connected) {
            // The value is wrapped in an AsyncResult for itemId and passed to setProperty, which
            // is only reached with a connected camera.
            camera.setProperty(AsyncResult.create(itemId, 3, value), false, null);
        }

    }

    // Sends at once, or after 500 ms, replacing any send still pending
    public static void setCameraSettingDelayed(MovieSoundSettingView view, int itemId, int status, boolean isSend) {
        // Any earlier pending timer is cancelled first, so at most one delayed send exists per
        // view.
        TimeoutTimer timer = view.pendingDelayedAction;
        if (timer != null) {
            timer.cancel();
            view.pendingDelayedAction = null;
        }

        if (isSend) {
            sendCameraSetting(itemId, status);
            return;
        }

        // The new timer is stored on the view before it starts, so a following call can find and
        // cancel it; the send and the reset of pendingDelayedAction happen in the listener's
        // onCancel, while onTimeout does nothing.
        TimeoutTimer settingSenderTimer = new TimeoutTimer(false, 500L);
        view.pendingDelayedAction = settingSenderTimer;
        settingSenderTimer.start(new TimeoutListener() {
            @Override
            public void onCancel() {
                sendCameraSetting(itemId, status);
                view.pendingDelayedAction = null;
            }

            @Override
            public void onTimeout() {
            }
        });
    }
}
