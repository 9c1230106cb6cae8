/*
 * Turns raw camera property values into display strings and drawable resource ids for the
 * remote-control screens, and records which UI layout and optional features the connected model
 * has. Each property id selects an inner table keyed by the raw value. The outer table is chosen
 * by purpose (status image, selector image, plain or long text, slider text, slider button image)
 * and, for images, by the current layout type. setModelID stores the model id and derives the
 * layout once, and the image lookups and getLayoutType then read that shared static state. The
 * battery, touch AF and ISO slider lookups also query the connected camera at call time, and the
 * image quality icons come from a separate array that assignImageQualityBitmap writes into four
 * views.
 */
package jp.co.fenrovex.ic.camcomapp.cw.rc;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.ImageView;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;

/**
 * Holds only static tables and static methods, and the private constructor keeps it from being
 * instantiated. Each inner table maps a raw value to a label or a drawable id, with 0 as the
 * drawable id meaning no image. Every inner table, and QImageID, carries a -1 entry.
 */
public class PropertyTable {
	/**
	 * Keys are the bucket values that getPropertyValueImage produces for DC_IML cameras, with -1
	 * for AC. The buckets 10 and 0 share the lowest level icon.
	 */
	private static final LinkedHashMap<Integer, Integer> sBatteryLevelValueImage = new LinkedHashMap<Integer, Integer>() {{
		put(-1, R.drawable.cwrc_battery_ac);
		put(0, R.drawable.cwrc_battery_2);
		put(10, R.drawable.cwrc_battery_2);
		put(19, R.drawable.cwrc_battery_2);
		put(49, R.drawable.cwrc_battery_3);
		put(80, R.drawable.cwrc_battery_5);
	}};

	/**
	 * Status images for property 0x00000401 in the default layout. Only the values 0x00, 0x10 and
	 * 0x11 have an icon, so any other value of that property, including the other modes listed in
	 * sDriveModeValue, resolves to 0 through getPropertyValueImage_sub.
	 */
	private static final LinkedHashMap<Integer, Integer> sSelfTimerValueImage = new LinkedHashMap<Integer, Integer>() {{
		put(0x00, R.drawable.cwrc_disp_self_timer_off);
		put(0x10, R.drawable.cwrc_disp_self_timer_10);
		put(0x11, R.drawable.cwrc_disp_self_timer_2);
		// -1 maps to 0, which gives the same result as a missing key: no icon is shown.
		put(-1, 0);
	}};

	/**
	 * Selector-screen counterpart of sSelfTimerValueImage with the same keys, reached through
	 * getPropertyValueImage4Selector when the layout is not a Duke one.
	 */
	private static final LinkedHashMap<Integer, Integer> sSelfTimerValueImage4Selector = new LinkedHashMap<Integer, Integer>() {{
		put(0x00, R.drawable.cwrc_self_timer_off);
		put(0x10, R.drawable.cwrc_self_timer_10);
		put(0x11, R.drawable.cwrc_self_timer_2);
		put(-1, 0);
	}};

	/**
	 * Full labels for property 0x00000401, returned by getPropertyValueString. Keys 0x08 to 0x0f
	 * and 0x12 are absent, so those values yield an empty string rather than "Unknown".
	 */
	private static final LinkedHashMap<Integer, String> sDriveModeValue = new LinkedHashMap<Integer, String>() {{
		put(0x00, "Single");
		put(0x01, "Continuous");
		put(0x02, "Movie");
		put(0x03, "Unknown");
		put(0x04, "Continuous High");
		put(0x05, "Continuous Low");
		put(0x06, "Silent");
		put(0x07, "Self Time Custom");
		put(0x10, "Self Time 10sec");
		put(0x11, "Self Time 2sec");
		put(0x13, "Silent Single");
		put(0x14, "Silent Continuous");
		put(-1, "Unknown");
	}};

	/**
	 * Short labels for exactly the keys of sDriveModeValue, used by getPropertyValueSliderString.
	 * Keep the two key sets in step when a mode is added, or the slider shows an empty string for
	 * it.
	 */
	private static final LinkedHashMap<Integer, String> sDriveModeValueSlider = new LinkedHashMap<Integer, String>() {{
		put(0x00, "Single");
		put(0x01, "Cont");
		put(0x02, "Movie");
		put(0x03, "Unknown");
		put(0x04, "ContHigh");
		put(0x05, "ContLow");
		put(0x06, "Silent");
		put(0x07, "SelfCustom");
		put(0x10, "Self10sec");
		put(0x11, "Self2sec");
		put(0x13, "SilentS");
		put(0x14, "SilentC");
		put(-1, "Unknown");
	}};

	/**
	 * Drive mode status images, used only in the G15S1_DUKE layouts, where they take the place of
	 * sSelfTimerValueImage for property 0x00000401. 0x02 and 0x03 map to 0 so no icon appears,
	 * 0x05 reuses the continuous icon, and 0x06 and 0x13 share one icon.
	 */
	private static final LinkedHashMap<Integer, Integer> sDriveModeValueImage = new LinkedHashMap<Integer, Integer>(){{
		put(0x00, R.drawable.drivemode_single);
		put(0x01, R.drawable.drivemode_contnu);
		put(0x02, 0);
		put(0x03, 0);
		put(0x04, R.drawable.drivemode_conti_high);
		put(0x05, R.drawable.drivemode_contnu);
		put(0x06, R.drawable.drivemode_silent_single);
		put(0x07, R.drawable.drivemode_self_custom);
		put(0x10, R.drawable.drivemode_self_10);
		put(0x11, R.drawable.drivemode_self_2);
		put(0x13, R.drawable.drivemode_silent_single);
		put(0x14, R.drawable.drivemode_silent_conti);
		put(-1, 0);
	}};

	/**
	 * Button images for property 0x00000401, reached both through the Duke selector table and
	 * through getPropertyValueSliderButtonImage.
	 */
	private static final LinkedHashMap<Integer, Integer> sDriveModeValueButtonImage4Slider =
		new LinkedHashMap<Integer, Integer>(){{
//			# ---------------------------------------------------------------------
//			 Single shot
//			0x00  drawable   set_drive_single.png
//
//			# Continuous shot
//			0x01  drawable   set_drive_continu.png
//
//			# Recording Movie
//			0x02  Recording Movie
//			0x03  unknown
//
//			# Continuous shot (High)
//			0x04  drawable   set_drive_conti_high.png
//
//			# Continuous shot (Low)
//			0x05  drawable   set_drive_continu.png ※same
//
//			# Silent shot (Single)
//			0x06  drawable   set_drive_silent_single.png
//
//			# Self (Custom)
//			0x07  drawable   set_drive_self_custom.png
//
//			# Self (10s)
//			0x10  drawable   set_drive_self_10.png
//
//			# Self (2s)
//			0x11  drawable   set_drive_self_2.png
//
//			# Silent shot（Single）
//			0x13  drawable   set_drive_silent_single.png ※same
//
//			# Silent shot（Continuous）
//			0x14  drawable   set_drive_silent_conti.png
//
//			# Unknown
//			0xFFFFFFFF  No reference

			put(0x00, R.drawable.set_drive_single);
			put(0x01, R.drawable.set_drive_continu);
			put(0x02, 0);
			put(0x03, 0);
			put(0x04, R.drawable.set_drive_conti_high);
			put(0x05, R.drawable.set_drive_continu);
			put(0x06, R.drawable.set_drive_silent_single);
			put(0x07, R.drawable.set_drive_self_custom);
			put(0x10, R.drawable.set_drive_self_10);
			put(0x11, R.drawable.set_drive_self_2);
			put(0x13, R.drawable.set_drive_silent_single);
			put(0x14, R.drawable.set_drive_silent_conti);
			put(-1, 0);
		}};

	/**
	 * Slider labels for the strobe property 0x01000601. sPropertyDataS has no entry for this id,
	 * so these labels are returned only by the slider lookup and getPropertyValueString gives
	 * "(N/A)" for it.
	 */
	private static final LinkedHashMap<Integer, String> sDCStrobeValueSlider = new LinkedHashMap<Integer, String>() {{
		put(0x00, "Auto");
		put(0x01, "On");
		put(0x02, "SlowSync");
		put(0x03, "Off");
		put(-1, "Unknown");
	}};

	/**
	 * Strobe status images, placed in both sPropertyDataImage and sPropertyDataImage__15S1Duke, so
	 * the strobe status icon is the same in every layout.
	 */
	private static final LinkedHashMap<Integer, Integer> sDCStrobeValueImage = new LinkedHashMap<Integer, Integer>() {{
		put(0x00, R.drawable.cwrc_disp_strobe_auto);
		put(0x01, R.drawable.cwrc_disp_strobe_on);
		put(0x02, R.drawable.cwrc_disp_strobe_slow_synchro);
		put(0x03, R.drawable.cwrc_disp_strobe_off);
		put(-1, 0);
	}};

	/**
	 * Selector images for the strobe in the default layouts. The Duke layouts use
	 * sDCStrobeValueImage4Selector__15s1Duke instead.
	 */
	private static final LinkedHashMap<Integer, Integer> sDCStrobeValueImage4Selector = new LinkedHashMap<Integer, Integer>() {{
		put(0x00, R.drawable.cwrc_strobe_auto);
		put(0x01, R.drawable.cwrc_strobe_on);
		put(0x02, R.drawable.cwrc_strobe_slow_synchro);
		put(0x03, R.drawable.cwrc_for_dc__strobe_off__selector);

		put(-1, 0);
	}};

   /**
    * Selector images for the strobe in the Duke layouts. The same map object also serves as the
    * slider button table below.
    */
   private static final LinkedHashMap<Integer, Integer> sDCStrobeValueImage4Selector__15s1Duke = new LinkedHashMap<Integer, Integer>() {{
      put(0x00, R.drawable.set_strobe_auto);
      put(0x01, R.drawable.set_strobe_on);
      put(0x02, R.drawable.set_strobe_slow_synchro);
      put(0x03, R.drawable.cwrc_set_strobe_off__selector);

      put(-1, 0);
   }};

 

   /**
    * Refers to the same map object as sDCStrobeValueImage4Selector__15s1Duke, not a copy. The
    * selector and slider button lookups for the strobe therefore always return identical ids, and
    * any change to one table changes the other.
    */
   private static final LinkedHashMap<Integer, Integer> sDCStrobeValueButtonImage4Slider__15s1Duke = sDCStrobeValueImage4Selector__15s1Duke; 

	/**
	 * Keys 0x80000001 to 0x8000000a have the sign bit set, so as Java ints they are negative
	 * values near Integer.MIN_VALUE. They never collide with the -1 entry or with the small
	 * positive keys.
	 */
	private static final LinkedHashMap<Integer, String> sAEModeValue = new LinkedHashMap<Integer, String>() {{
		put(0x00, "P");
		put(0x01, "Tv");
		put(0x02, "Av");
		put(0x03, "M");
		put(0x04, "Bulb");
		put(0x05, "A-DEP");
		put(0x06, "DEP");
		put(0x07, "C");
		put(0x08, "Lock");
		put(0x09, "Green Mode");
		put(0x0a, "Night Portrait");
		put(0x0b, "Sports");
		put(0x0c, "Portrait");
		put(0x0d, "LandScape");
		put(0x0e, "Close Up");
		put(0x0f, "No Strobo");
		put(0x10, "C2");
		put(0x11, "C3");
		put(0x13, "Creative Auto");
		put(0x14, "Movie");
		put(0x15, "Photo In Movie");
		put(0x16, "Scene Intelligent Auto");
		put(0x17, "Holdingnig Htview");
		put(0x18, "Auto HDR");
		put(0x1a, "Child");
		put(0x1b, "Cooking");
		put(0x80000001, "Creative Assist");
		put(0x80000002, "Digest Auto");
		put(0x80000003, "Fisheye");
		put(0x80000004, "Miniature");
		put(0x80000005, "Toycamera");
		put(0x80000006, "Softfocus");
		put(0x80000007, "Handhdr");
		put(0x80000008, "Watercolor");
		put(0x80000009, "Oil");
		put(0x8000000a, "Rough Mono");
		put(-1, "Unknown");
	}};

	/**
	 * Keys match sAEModeValue one for one, and entries set to 0 are modes with no icon. Only the
	 * Duke image table reaches this map, so in the G14S1 layout every AE mode image lookup gives
	 * 0.
	 */
	private static final LinkedHashMap<Integer, Integer> sAEModeValueImage = new LinkedHashMap<Integer, Integer>() {{
		put(0x00, R.drawable.aemode_program);
		put(0x01, R.drawable.aemode_tv);
		put(0x02, R.drawable.aemode_av);
		put(0x03, R.drawable.aemode_manual);
		put(0x04, R.drawable.aemode_bulb);
		put(0x05, 0);
		put(0x06, 0);
		put(0x07, R.drawable.aemode_custom1);
		put(0x08, 0);
		put(0x09, 0);
		put(0x0a, R.drawable.aemode_nightportrait);
		put(0x0b, R.drawable.aemode_sports);
		put(0x0c, R.drawable.aemode_portrait);
		put(0x0d, R.drawable.aemode_landscape);
		put(0x0e, R.drawable.aemode_closeup);
		put(0x0f, R.drawable.aemode_flashoff);
		put(0x10, R.drawable.aemode_custom2);
		put(0x11, R.drawable.aemode_custom3);
		put(0x13, R.drawable.aemode_creativeauto);
		put(0x14, 0);
		put(0x15, 0);
		put(0x16, R.drawable.aemode_sceneintelligentauto);
		put(0x17, R.drawable.aemode_holdingnightview);
		put(0x18, R.drawable.aemode_autohdr);
		put(0x1a, R.drawable.aemode_child);
		put(0x1b, R.drawable.aemode_cooking);
		put(0x80000001, R.drawable.aemode_creativeassist);
		put(0x80000002, R.drawable.aemode_plusmovieauto);
		put(0x80000003, R.drawable.aemode_fisheye);
		put(0x80000004, R.drawable.aemode_diorama);
		put(0x80000005, R.drawable.aemode_toycamera);
		put(0x80000006, R.drawable.aemode_softfocus);
		put(0x80000007, R.drawable.aemode_handhdr);
		put(0x80000008, R.drawable.aemode_waterpaint);
		put(0x80000009, R.drawable.aemode_artbold);
		put(0x8000000a, R.drawable.aemode_graincybw);
		put(-1, 0);
	}};

	/**
	 * White balance labels. 0x07 and 0x0d are not keys, so getPropertyValueString returns an empty
	 * string for them. -1 and -2 carry their own labels instead of a generic "Unknown".
	 */
	private static final LinkedHashMap<Integer, String> sWBValue = new LinkedHashMap<Integer, String>() {{
		put(0x00, "Auto");
		put(0x01, "Daylight");
		put(0x02, "Cloudy");
		put(0x03, "Tangsten");
		put(0x04, "Fluorescent");
		put(0x05, "Strobe");
		put(0x06, "White Paper");
		put(0x08, "Shade");
		put(0x09, "Color Temp");
		put(0x0a, "PCSet1");
		put(0x0b, "PCSet2");
		put(0x0c, "PCSet3");
		put(0x0e, "Fluorescent H");
		put(0x0f, "White Paper2");
		put(0x10, "White Paper3");
		put(0x11, "Under Water");
		put(0x12, "White Paper4");
		put(0x13, "White Paper5");
		put(0x14, "PCSet4");
		put(0x15, "PCSet5");
		put(-1, "Click");
		put(-2, "Pasted");
	}};

	/**
	 * Has the same keys as sWBValue. 0x06, 0x10, 0x12 and 0x13 share one icon, and the PCSet, -1
	 * and -2 entries have none. This map is read only through the Duke image table.
	 */
	private static final LinkedHashMap<Integer, Integer> sWBValueImage = new LinkedHashMap<Integer, Integer>() {{
		put(0x00, R.drawable.wbmode_auto);
		put(0x01, R.drawable.wbmode_daylight);
		put(0x02, R.drawable.wbmode_cloudy);
		put(0x03, R.drawable.wbmode_tungsten);
		put(0x04, R.drawable.wbmode_fluorescent);
		put(0x05, R.drawable.wbmode_storbe);
		put(0x06, R.drawable.wbmode_manual1);
		put(0x08, R.drawable.wbmode_shade);
		put(0x09, R.drawable.wbmode_color_temp);
		put(0x0a, 0);
		put(0x0b, 0);
		put(0x0c, 0);
		put(0x0e, R.drawable.wbmode_fluorescent_h);
		put(0x0f, R.drawable.wbmode_manual2);
		put(0x10, R.drawable.wbmode_manual1);
		put(0x11, R.drawable.wbmode_underwater);
		put(0x12, R.drawable.wbmode_manual1);
		put(0x13, R.drawable.wbmode_manual1);
		put(0x14, 0);
		put(0x15, 0);
		put(-1, 0);
		put(-2, 0);
	}};

	/**
	 * Only four metering values have labels, so 0x00 and 0x02 fall through to an empty string in
	 * getPropertyValueString.
	 */
	private static final LinkedHashMap<Integer, String> sMeteringModeValue = new LinkedHashMap<Integer, String>() {{
		put(0x01, "Spot Metering");
		put(0x03, "Evaluative Metering");
		put(0x04, "Partial Metering");
		put(0x05, "Center-Weighted Average Metering");
		put(-1, "Unknown");
	}};

	/**
	 * Same keys as sMeteringModeValue. It is reachable only from the Duke image table, so the
	 * default layout gives 0 for every metering value.
	 */
	private static final LinkedHashMap<Integer, Integer> sMeteringModeValueImage = new LinkedHashMap<Integer, Integer>() {{
		put(0x01, R.drawable.mesmode_spot);
		put(0x03, R.drawable.mesmode_evaluative);
		put(0x04, R.drawable.mesmode_partial);
		put(0x05, R.drawable.mesmode_center_average);
		put(-1, 0);
	}};

	/**
	 * AF mode labels. sAfModeValueSlider below holds identical pairs, so a change here needs the
	 * same change there for the status text and the slider text to agree.
	 */
	private static final LinkedHashMap<Integer, String> sAFModeValue = new LinkedHashMap<Integer, String>() {{
		put(0x00, "OneShot");
		put(0x01, "AI Servo");
		put(0x02, "AI Focus");
		put(0x03, "Manual");
		put(0x04, "Unknown");
		put(0x05, "DEP");
		put(0x06, "A-DEP");
		put(-1, "Unknown");
	}};

	private static final LinkedHashMap<Integer, String> sAfModeValueSlider = new LinkedHashMap<Integer, String>() {{
		put(0x00, "OneShot");
		put(0x01, "AI Servo");
		put(0x02, "AI Focus");
		put(0x03, "Manual");
		put(0x04, "Unknown");
		put(0x05, "DEP");
		put(0x06, "A-DEP");
		put(-1, "Unknown");
	}};

	/**
	 * 0x04 to 0x06 map to 0, so only the first four AF modes show an icon, and only in the Duke
	 * layouts.
	 */
	private static final LinkedHashMap<Integer, Integer> sAFModeValueImage = new LinkedHashMap<Integer, Integer>() {{
		put(0x00, R.drawable.afmode_oneshot);
		put(0x01, R.drawable.afmode_aiservo);
		put(0x02, R.drawable.afmode_aifocus);
		put(0x03, R.drawable.afmode_manual);
		put(0x04, 0);
		put(0x05, 0);
		put(0x06, 0);
		put(-1, 0);
	}};

	/**
	 * LinkedHashMap keeps the insertion order 0x01, 0x03, 0x02, 0x00. The methods in this class
	 * read the map only by key, so that order has no effect on their results.
	 */
	private static final LinkedHashMap<Integer, String> sEvfAfModeValue = new LinkedHashMap<Integer, String>() {{
		put(0x01, "Live");
		put(0x03, "LiveMulti");
		put(0x02, "LiveFace");
		put(0x00, "Quick");
		put(-1, "Unknown");
	}};

	private static final LinkedHashMap<Integer, String> sEvfAfModeValueSlider = new LinkedHashMap<Integer, String>() {{
		put(0x01, "Live");
		put(0x03, "LiveMulti");
		put(0x02, "LiveFace");
		put(0x00, "Quick");
		put(-1, "Unknown");
	}};

	/**
	 * Status images for the live view AF property 0x0000050E in the Duke layouts. The default
	 * image table has no entry for this id, so in that layout the lookup gives 0.
	 */
	private static final LinkedHashMap<Integer, Integer> sEvfAFModeValueImage = new LinkedHashMap<Integer, Integer>() {{
		put(0x01, R.drawable.afmode_flame_single);
		put(0x03, R.drawable.afmode_flame_plural);
		put(0x02, R.drawable.afmode_touch_2);
		put(0x00, R.drawable.afmode_quick);
		put(-1, 0);
	}};

	/**
	 * Button images for property 0x0000050E, shared by the Duke selector table and the slider
	 * button table.
	 */
	private static final LinkedHashMap<Integer, Integer> sEvfAFModeValueButtonImage =
		new LinkedHashMap<Integer, Integer>() {{
			put(0x01, R.drawable.set_afmode_live);
			put(0x03, R.drawable.set_afmode_multi);
			put(0x02, R.drawable.set_afmode_face);
			put(0x00, R.drawable.set_afmode_quick);
			put(-1, 0);
		}};

	/**
	 * Labels for image quality codes, covering the same codes as column 0 of QImageID. Two
	 * distinct codes both read "M RAW + M". Codes are compared as whole ints, so a value must
	 * match a key exactly to get a label.
	 */
	private static final LinkedHashMap<Integer, String> sImageQualityValue = new LinkedHashMap<Integer, String>() {{
		put(6618895, "RAW");
		put(6553621, "RAW + Lsf");
		put(6553619, "RAW + Lf");
		put(6553618, "RAW + Ln");
		put(6553877, "RAW + Msf");
		put(6553875, "RAW + Mf");
		put(6553874, "RAW + Mn");
		put(6554901, "RAW + M1sf");
		put(6554899, "RAW + M1f");
		put(6554898, "RAW + M1n");
		put(6555157, "RAW + M2sf");
		put(6555155, "RAW + M2f");
		put(6555154, "RAW + M2n");
		put(6554133, "RAW + Ssf");
		put(6554131, "RAW + Sf");
		put(6554130, "RAW + Sn");
		put(6557203, "RAW + S1f");
		put(6557202, "RAW + S1n");
		put(6557459, "RAW + S2");
		put(6557715, "RAW + S3");
		put(6553616, "RAW + L");
		put(6554896, "RAW + M1");
		put(6555152, "RAW + M2");
		put(6554128, "RAW + S");
		put(23396111, "M RAW");
		put(23330835, "M RAW + Lf");
		put(23330834, "M RAW + Ln");
		put(23331091, "M RAW + Mf");
		put(23331090, "M RAW + Mn");
		put(23331347, "M RAW + Sf");
		put(23331346, "M RAW + Sn");
		put(23334419, "M RAW + S1f");
		put(23334418, "M RAW + S1n");
		put(23334675, "M RAW + S2");
		put(23334931, "M RAW + S3");
		put(23330832, "M RAW + L");
		put(23332112, "M RAW + M");
		put(23332368, "M RAW + M");
		put(23331344, "M RAW + S");
		put(40173327, "S2 RAW");
		put(40108051, "S2 RAW + Lf");
		put(40108050, "S2 RAW + Ln");
		put(40108307, "S2 RAW + Mf");
		put(40108306, "S2 RAW + Mn");
		put(40108563, "S2 RAW + Sf");
		put(40108562, "S2 RAW + Sn");
		put(40111635, "S RAW + S1f");
		put(40111634, "S RAW + S1n");
		put(40111891, "S RAW + S2");
		put(40112147, "S RAW + S3");
		put(40108048, "S RAW + L");
		put(40109328, "S RAW + M1");
		put(40109584, "S RAW + M2");
		put(40108560, "S RAW + S");
		put(1441551, "Lsf");
		put(1310479, "Lf");
		put(1244943, "Ln");
		put(18218767, "Msf");
		put(18087695, "Mf");
		put(18022159, "Mn");
		put(85327631, "M1sf");
		put(85196559, "M1f");
		put(85131023, "M1n");
		put(102104847, "M2sf");
		put(101973775, "M2f");
		put(101908239, "M2n");
		put(34995983, "Ssf");
		put(34864911, "Sf");
		put(34799375, "Sn");
		put(236191503, "S1f");
		put(236125967, "S1n");
		put(252968719, "S2");
		put(269745935, "S3");
		put(1113871, "L");
		put(84999951, "M1");
		put(101777167, "M2");
		put(34668303, "S");
		put(-1, "Unknown");
	}};

	/**
	 * One row per image quality code. Column 0 is the code, and columns 1 to 4 are drawable ids
	 * for the four quality views that assignImageQualityBitmap fills, with 0 meaning that view is
	 * hidden. The search stops at the row whose code is -1, so that row must stay last and new
	 * rows go above it.
	 */
	private static final int [][] QImageID = {
		/**RAW**/
		{6618895	,R.drawable.type_raw	,0	,0	,0},
		/**RAW + Lsf**/
		{6553621	,R.drawable.type_raw	,R.drawable.raw_jpeg_plus	,R.drawable.quality_superfine	,R.drawable.size_large},
		/**RAW + Lf**/
		{6553619	,R.drawable.type_raw	,R.drawable.raw_jpeg_plus	,R.drawable.quality_fine	,R.drawable.size_large},
		/**RAW + Ln**/
		{6553618	,R.drawable.type_raw	,R.drawable.raw_jpeg_plus	,R.drawable.quality_normal	,R.drawable.size_large},
		/**RAW + Msf**/
		{6553877	,R.drawable.type_raw	,R.drawable.raw_jpeg_plus	,R.drawable.quality_superfine	,R.drawable.size_middle},
		/**RAW + Mf**/
		{6553875	,R.drawable.type_raw	,R.drawable.raw_jpeg_plus	,R.drawable.quality_fine	,R.drawable.size_middle},
		/**RAW + Mn**/
		{6553874	,R.drawable.type_raw	,R.drawable.raw_jpeg_plus	,R.drawable.quality_normal	,R.drawable.size_middle},
		/**RAW + M1sf**/
		{6554901	,R.drawable.type_raw	,R.drawable.raw_jpeg_plus	,R.drawable.quality_superfine	,R.drawable.size_middle1},
		/**RAW + M1f**/
		{6554899	,R.drawable.type_raw	,R.drawable.raw_jpeg_plus	,R.drawable.quality_fine	,R.drawable.size_middle1},
		/**RAW + M1n**/
		{6554898	,R.drawable.type_raw	,R.drawable.raw_jpeg_plus	,R.drawable.quality_normal	,R.drawable.size_middle1},
		/**RAW + M2sf**/
		{6555157	,R.drawable.type_raw	,R.drawable.raw_jpeg_plus	,R.drawable.quality_superfine	,R.drawable.size_middle2},
		/**RAW + M2f**/
		{6555155	,R.drawable.type_raw	,R.drawable.raw_jpeg_plus	,R.drawable.quality_fine	,R.drawable.size_middle2},
		/**RAW + M2n**/
		{6555154	,R.drawable.type_raw	,R.drawable.raw_jpeg_plus	,R.drawable.quality_normal	,R.drawable.size_middle2},
		/**RAW + Ssf**/
		{6554133	,R.drawable.type_raw	,R.drawable.raw_jpeg_plus	,R.drawable.quality_superfine	,R.drawable.size_small},
		/**RAW + Sf**/
		{6554131	,R.drawable.type_raw	,R.drawable.raw_jpeg_plus	,R.drawable.quality_fine	,R.drawable.size_small},
		/**RAW + Sn**/
		{6554130	,R.drawable.type_raw	,R.drawable.raw_jpeg_plus	,R.drawable.quality_normal	,R.drawable.size_small},
		/**RAW + S1f**/
		{6557203	,R.drawable.type_raw	,R.drawable.raw_jpeg_plus	,R.drawable.quality_fine	,R.drawable.size_small1},
		/**RAW + S1n**/
		{6557202	,R.drawable.type_raw	,R.drawable.raw_jpeg_plus	,R.drawable.quality_normal	,R.drawable.size_small1},
		/**RAW + S2**/
		{6557459	,R.drawable.type_raw	,R.drawable.raw_jpeg_plus	,0	,R.drawable.size_small2},
		/**RAW + S3**/
		{6557715	,R.drawable.type_raw	,R.drawable.raw_jpeg_plus	,0	,R.drawable.size_small3},
		/**RAW + L**/
		{6553616	,R.drawable.type_raw	,R.drawable.raw_jpeg_plus	,0	,R.drawable.size_large},
		/**RAW + M1**/
		{6554896	,R.drawable.type_raw	,R.drawable.raw_jpeg_plus	,0	,R.drawable.size_middle},
		/**RAW + M2**/
		{6555152	,R.drawable.type_raw	,R.drawable.raw_jpeg_plus	,0	,R.drawable.size_middle},
		/**RAW + S**/
		{6554128	,R.drawable.type_raw	,R.drawable.raw_jpeg_plus	,0	,R.drawable.size_small},
		/**M RAW**/
		{23396111	,R.drawable.type_mraw	,0	,0	,0},
		/**M RAW + Lf**/
		{23330835	,R.drawable.type_mraw	,R.drawable.raw_jpeg_plus	,R.drawable.quality_fine	,R.drawable.size_large},
		/**M RAW + Ln**/
		{23330834	,R.drawable.type_mraw	,R.drawable.raw_jpeg_plus	,R.drawable.quality_normal	,R.drawable.size_large},
		/**M RAW + Mf**/
		{23331091	,R.drawable.type_mraw	,R.drawable.raw_jpeg_plus	,R.drawable.quality_fine	,R.drawable.size_middle},
		/**M RAW + Mn**/
		{23331090	,R.drawable.type_mraw	,R.drawable.raw_jpeg_plus	,R.drawable.quality_normal	,R.drawable.size_middle},
		/**M RAW + Sf**/
		{23331347	,R.drawable.type_mraw	,R.drawable.raw_jpeg_plus	,R.drawable.quality_fine	,R.drawable.size_small},
		/**M RAW + Sn**/
		{23331346	,R.drawable.type_mraw	,R.drawable.raw_jpeg_plus	,R.drawable.quality_normal	,R.drawable.size_small},
		/**M RAW + S1f**/
		{23334419	,R.drawable.type_mraw	,R.drawable.raw_jpeg_plus	,R.drawable.quality_fine	,R.drawable.size_small1},
		/**M RAW + S1n**/
		{23334418	,R.drawable.type_mraw	,R.drawable.raw_jpeg_plus	,R.drawable.quality_normal	,R.drawable.size_small1},
		/**M RAW + S2**/
		{23334675	,R.drawable.type_mraw	,R.drawable.raw_jpeg_plus	,0	,R.drawable.size_small2},
		/**M RAW + S3**/
		{23334931	,R.drawable.type_mraw	,R.drawable.raw_jpeg_plus	,0	,R.drawable.size_small3},
		/**M RAW + L**/
		{23330832	,R.drawable.type_mraw	,R.drawable.raw_jpeg_plus	,0	,R.drawable.size_large},
		/**M RAW + M**/
		{23332112	,R.drawable.type_mraw	,R.drawable.raw_jpeg_plus	,0	,R.drawable.size_middle},
		/**M RAW + M**/
		{23332368	,R.drawable.type_mraw	,R.drawable.raw_jpeg_plus	,0	,R.drawable.size_middle},
		/**M RAW + S**/
		{23331344	,R.drawable.type_mraw	,R.drawable.raw_jpeg_plus	,0	,R.drawable.size_small},
		/**S2 RAW**/
		{40173327	,R.drawable.type_sraw	,0	,0	,0},
		/**S2 RAW + Lf**/
		{40108051	,R.drawable.type_sraw	,R.drawable.raw_jpeg_plus	,R.drawable.quality_fine	,R.drawable.size_large},
		/**S2 RAW + Ln**/
		{40108050	,R.drawable.type_sraw	,R.drawable.raw_jpeg_plus	,R.drawable.quality_normal	,R.drawable.size_large},
		/**S2 RAW + Mf**/
		{40108307	,R.drawable.type_sraw	,R.drawable.raw_jpeg_plus	,R.drawable.quality_fine	,R.drawable.size_middle},
		/**S2 RAW + Mn**/
		{40108306	,R.drawable.type_sraw	,R.drawable.raw_jpeg_plus	,R.drawable.quality_normal	,R.drawable.size_middle},
		/**S2 RAW + Sf**/
		{40108563	,R.drawable.type_sraw	,R.drawable.raw_jpeg_plus	,R.drawable.quality_fine	,R.drawable.size_small},
		/**S2 RAW + Sn**/
		{40108562	,R.drawable.type_sraw	,R.drawable.raw_jpeg_plus	,R.drawable.quality_normal	,R.drawable.size_small},
		/**S RAW + S1f**/
		{40111635	,R.drawable.type_sraw	,R.drawable.raw_jpeg_plus	,R.drawable.quality_fine	,R.drawable.size_small1},
		/**S RAW + S1n**/
		{40111634	,R.drawable.type_sraw	,R.drawable.raw_jpeg_plus	,R.drawable.quality_normal	,R.drawable.size_small1},
		/**S RAW + S2**/
		{40111891	,R.drawable.type_sraw	,R.drawable.raw_jpeg_plus	,0	,R.drawable.size_small2},
		/**S RAW + S3**/
		{40112147	,R.drawable.type_sraw	,R.drawable.raw_jpeg_plus	,0	,R.drawable.size_small3},
		/**S RAW + L**/
		{40108048	,R.drawable.type_sraw	,R.drawable.raw_jpeg_plus	,0	,R.drawable.size_large},
		/**S RAW + M1**/
		{40109328	,R.drawable.type_sraw	,R.drawable.raw_jpeg_plus	,0	,R.drawable.size_middle},
		/**S RAW + M2**/
		{40109584	,R.drawable.type_sraw	,R.drawable.raw_jpeg_plus	,0	,R.drawable.size_middle},
		/**S RAW + S**/
		{40108560	,R.drawable.type_sraw	,R.drawable.raw_jpeg_plus	,0	,R.drawable.size_small},
		/**Lsf**/
		{1441551	,0	,0	,R.drawable.quality_superfine	,R.drawable.size_large},
		/**Lf**/
		{1310479	,0	,0	,R.drawable.quality_fine	,R.drawable.size_large},
		/**Ln**/
		{1244943	,0	,0	,R.drawable.quality_normal	,R.drawable.size_large},
		/**Msf**/
		{18218767	,0	,0	,R.drawable.quality_superfine	,R.drawable.size_middle},
		/**Mf**/
		{18087695	,0	,0	,R.drawable.quality_fine	,R.drawable.size_middle},
		/**Mn**/
		{18022159	,0	,0	,R.drawable.quality_normal	,R.drawable.size_middle},
		/**M1sf**/
		{85327631	,0	,0	,R.drawable.quality_superfine	,R.drawable.size_middle1},
		/**M1f**/
		{85196559	,0	,0	,R.drawable.quality_fine	,R.drawable.size_middle1},
		/**M1n**/
		{85131023	,0	,0	,R.drawable.quality_normal	,R.drawable.size_middle1},
		/**M2sf**/
		{102104847	,0	,0	,R.drawable.quality_superfine	,R.drawable.size_middle2},
		/**M2f**/
		{101973775	,0	,0	,R.drawable.quality_fine	,R.drawable.size_middle2},
		/**M2n**/
		{101908239	,0	,0	,R.drawable.quality_normal	,R.drawable.size_middle2},
		/**Ssf**/
		{34995983	,0	,0	,R.drawable.quality_superfine	,R.drawable.size_small},
		/**Sf**/
		{34864911	,0	,0	,R.drawable.quality_fine	,R.drawable.size_small},
		/**Sn**/
		{34799375	,0	,0	,R.drawable.quality_normal	,R.drawable.size_small},
		/**S1f**/
		{236191503	,0	,0	,R.drawable.quality_fine	,R.drawable.size_small1},
		/**S1n**/
		{236125967	,0	,0	,R.drawable.quality_normal	,R.drawable.size_small1},
		/**S2**/
		{252968719	,0	,0	,0	,R.drawable.size_small2},
		/**S3**/
		{269745935	,0	,0	,0	,R.drawable.size_small3},
		/**L**/
		{1113871	,0	,0	,0	,R.drawable.size_large},
		/**M1**/
		{84999951	,0	,0	,0	,R.drawable.size_middle},
		/**M2**/
		{101777167	,0	,0	,0	,R.drawable.size_middle},
		/**S**/
		{34668303	,0	,0	,0	,R.drawable.size_small},
		/**Unknown**/
		{-1	,0	,0	,0	,0}

	};



	/**
	 * Shutter speed labels. Adjacent codes can share a label, as 0x14 and 0x15 both read 20''. A
	 * code missing here, such as 0x11, yields an empty string.
	 */
	private static final LinkedHashMap<Integer, String> sTvValue = new LinkedHashMap<Integer, String>() {{
		put(0x0c, "Bulb");
		put(0x10, "30''");
		put(0x13, "25''");
		put(0x14, "20''");
		put(0x15, "20''");
		put(0x18, "15''");
		put(0x1b, "13''");
		put(0x1c, "10''");
		put(0x1d, "10''");
		put(0x20, "8''");
		put(0x23, "6''");
		put(0x24, "6''");
		put(0x25, "5''");
		put(0x28, "4''");
		put(0x2b, "3''2");
		put(0x2c, "3''");
		put(0x2d, "2''5");
		put(0x30, "2''");
		put(0x33, "1''6");
		put(0x34, "1''5");
		put(0x35, "1''3");
		put(0x38, "1''");
		put(0x3b, "0''8");
		put(0x3c, "0''7");
		put(0x3d, "0''6");
		put(0x40, "0''5");
		put(0x43, "0''4");
		put(0x44, "0''3");
		put(0x45, "0''3");
		put(0x48, "1/4");
		put(0x4b, "1/5");
		put(0x4c, "1/6");
		put(0x4d, "1/6");
		put(0x50, "1/8");
		put(0x53, "1/10");
		put(0x54, "1/10");
		put(0x55, "1/13");
		put(0x58, "1/15");
		put(0x5b, "1/20");
		put(0x5c, "1/20");
		put(0x5d, "1/25");
		put(0x60, "1/30");
		put(0x63, "1/40");
		put(0x64, "1/45");
		put(0x65, "1/50");
		put(0x68, "1/60");
		put(0x6b, "1/80");
		put(0x6c, "1/90");
		put(0x6d, "1/100");
		put(0x70, "1/125");
		put(0x73, "1/160");
		put(0x74, "1/180");
		put(0x75, "1/200");
		put(0x78, "1/250");
		put(0x7b, "1/320");
		put(0x7c, "1/350");
		put(0x7d, "1/400");
		put(0x80, "1/500");
		put(0x83, "1/640");
		put(0x84, "1/750");
		put(0x85, "1/800");
		put(0x88, "1/1000");
		put(0x8b, "1/1250");
		put(0x8c, "1/1500");
		put(0x8d, "1/1600");
		put(0x90, "1/2000");
		put(0x93, "1/2500");
		put(0x94, "1/3000");
		put(0x95, "1/3200");
		put(0x98, "1/4000");
		put(0x9b, "1/5000");
		put(0x9c, "1/6000");
		put(0x9d, "1/6400");
		put(0xa0, "1/8000");
		put(-1, "Unknown");
	}};

	/**
	 * Slider labels exist only for codes that step by 8 from 0x10 to 0xa0, plus 0x0c. Fractions
	 * appear as bare denominators, so 0x68 reads "60" here and "1/60" in sTvValue. A third-step
	 * code such as 0x1b gets 13'' in sTvValue but an empty string on the slider.
	 */
	private static final LinkedHashMap<Integer, String> sTvValueSlider = new LinkedHashMap<Integer, String>() {{
		put(0x0c, "B");
		put(0x10, "30''");
		put(0x18, "15''");
		put(0x20, "8''");
		put(0x28, "4''");
		put(0x30, "2''");
		put(0x38, "1''");
		put(0x40, "0''5");
		put(0x48, "4");
		put(0x50, "8");
		put(0x58, "15");
		put(0x60, "30");
		put(0x68, "60");
		put(0x70, "125");
		put(0x78, "250");
		put(0x80, "500");
		put(0x88, "1000");
		put(0x90, "2000");
		put(0x98, "4000");
		put(0xa0, "8000");
		put(-1, "Unknown");
	}};

	/**
	 * Aperture labels without the F prefix. The key written 00 is octal zero, the same int as
	 * 0x00. Keys from 0xa2 upward lie outside the 0x08 to 0x70 run and are matched like any other
	 * key.
	 */
	private static final LinkedHashMap<Integer, String> sAvValue = new LinkedHashMap<Integer, String>() {{
		put(00, "00");
		put(0x08, "1.0");
		put(0x0b, "1.1");
		put(0x0c, "1.2");
		put(0x0d, "1.2");
		put(0x10, "1.4");
		put(0x13, "1.6");
		put(0x14, "1.8");
		put(0x15, "1.8");
		put(0x18, "2.0");
		put(0x1b, "2.2");
		put(0x1c, "2.5");
		put(0x1d, "2.5");
		put(0x20, "2.8");
		put(0x23, "3.2");
		put(0x24, "3.5");
		put(0x25, "3.5");
		put(0x28, "4.0");
		put(0x2b, "4.5");
		put(0x2c, "4.5");
		put(0x2d, "5.0");
		put(0x30, "5.6");
		put(0x33, "6.3");
		put(0x34, "6.7");
		put(0x35, "7.1");
		put(0x38, "8.0");
		put(0x3b, "9.0");
		put(0x3c, "9.5");
		put(0x3d, "10");
		put(0x40, "11");
		put(0x43, "13");
		put(0x44, "13");
		put(0x45, "14");
		put(0x48, "16");
		put(0x4b, "18");
		put(0x4c, "19");
		put(0x4d, "20");
		put(0x50, "22");
		put(0x53, "25");
		put(0x54, "27");
		put(0x55, "29");
		put(0x58, "32");
		put(0x5b, "36");
		put(0x5c, "38");
		put(0x5d, "40");
		put(0x60, "45");
		put(0x63, "51");
		put(0x64, "54");
		put(0x65, "57");
		put(0x68, "64");
		put(0x6b, "72");
		put(0x6c, "76");
		put(0x6d, "81");
		put(0x70, "91");
		put(0xa2, "3.3");
		put(0xa3, "3.4");
		put(0xaf, "4.9");
		put(0xbc, "6.5");
		put(0xbf, "6.9");
		put(-1, "Unknown");
	}};

	/**
	 * Has the same keys as sAvValue, with an F prefix on each label. getPropertyValueStringLong
	 * reads this table for property 0x00000405 and falls back to the short tables for every other
	 * id.
	 */
	private static final LinkedHashMap<Integer, String> sAvValueL = new LinkedHashMap<Integer, String>() {{
		put(00, "F00");
		put(0x08, "F1.0");
		put(0x0b, "F1.1");
		put(0x0c, "F1.2");
		put(0x0d, "F1.2");
		put(0x10, "F1.4");
		put(0x13, "F1.6");
		put(0x14, "F1.8");
		put(0x15, "F1.8");
		put(0x18, "F2.0");
		put(0x1b, "F2.2");
		put(0x1c, "F2.5");
		put(0x1d, "F2.5");
		put(0x20, "F2.8");
		put(0x23, "F3.2");
		put(0x24, "F3.5");
		put(0x25, "F3.5");
		put(0x28, "F4.0");
		put(0x2b, "F4.5");
		put(0x2c, "F4.5");
		put(0x2d, "F5.0");
		put(0x30, "F5.6");
		put(0x33, "F6.3");
		put(0x34, "F6.7");
		put(0x35, "F7.1");
		put(0x38, "F8.0");
		put(0x3b, "F9.0");
		put(0x3c, "F9.5");
		put(0x3d, "F10");
		put(0x40, "F11");
		put(0x43, "F13");
		put(0x44, "F13");
		put(0x45, "F14");
		put(0x48, "F16");
		put(0x4b, "F18");
		put(0x4c, "F19");
		put(0x4d, "F20");
		put(0x50, "F22");
		put(0x53, "F25");
		put(0x54, "F27");
		put(0x55, "F29");
		put(0x58, "F32");
		put(0x5b, "F36");
		put(0x5c, "F38");
		put(0x5d, "F40");
		put(0x60, "F45");
		put(0x63, "F51");
		put(0x64, "F54");
		put(0x65, "F57");
		put(0x68, "F64");
		put(0x6b, "F72");
		put(0x6c, "F76");
		put(0x6d, "F81");
		put(0x70, "F91");
		put(0xa2, "F3.3");
		put(0xa3, "F3.4");
		put(0xaf, "F4.9");
		put(0xbc, "F6.5");
		put(0xbf, "F6.9");
		put(-1, "Unknown");
	}};



	/**
	 * Whole-stop apertures only, keyed every 8 from 0x08 to 0x70. 0x00 and the intermediate codes
	 * get an empty string on the slider.
	 */
	private static final LinkedHashMap<Integer, String> sAvValueSlider = new LinkedHashMap<Integer, String>() {{
		put(0x08, "1.0");
		put(0x10, "1.4");
		put(0x18, "2.0");
		put(0x20, "2.8");
		put(0x28, "4.0");
		put(0x30, "5.6");
		put(0x38, "8.0");
		put(0x40, "11");
		put(0x48, "16");
		put(0x50, "22");
		put(0x58, "32");
		put(0x60, "45");
		put(0x68, "64");
		put(0x70, "91");
		put(-1, "Unknown");
	}};

	/**
	 * Compensation steps. Negative steps are keyed 0xd0 to 0xfd, that is 208 to 253, not by
	 * negative ints. A raw value of -3 therefore finds no match and gives an empty string, while
	 * 0xfd gives "-1/3". Positive steps run from 0x00 up to 0x30.
	 */
	private static final LinkedHashMap<Integer, String> sExposureCompensationValue = new LinkedHashMap<Integer, String>() {{
		put(0x30, "+6");
		put(0x2d, "+5 2/3");
		put(0x2c, "+5 1/2");
		put(0x2b, "+5 1/3");
		put(0x28, "+5");
		put(0x25, "+4 2/3");
		put(0x24, "+4 1/2");
		put(0x23, "+4 1/3");
		put(0x20, "+4");
		put(0x1d, "+3 2/3");
		put(0x1c, "+3 1/2");
		put(0x1b, "+3 1/3");
		put(0x18, "+3");
		put(0x15, "+2 2/3");
		put(0x14, "+2 1/2");
		put(0x13, "+2 1/3");
		put(0x10, "+2");
		put(0x0d, "+1 2/3");
		put(0x0c, "+1 1/2");
		put(0x0b, "+1 1/3");
		put(0x08, "+1");
		put(0x05, "+2/3");
		put(0x04, "+1/2");
		put(0x03, "+1/3");
		put(0x00, "0");
		put(0xfd, "-1/3");
		put(0xfc, "-1/2");
		put(0xfb, "-2/3");
		put(0xf8, "-1");
		put(0xf5, "-1 1/3");
		put(0xf4, "-1 1/2");
		put(0xf3, "-1 2/3");
		put(0xf0, "-2");
		put(0xed, "-2 1/3");
		put(0xec, "-2 1/2");
		put(0xeb, "-2 2/3");
		put(0xe8, "-3");
		put(0xe5, "-3 1/3");
		put(0xe4, "-3 1/2");
		put(0xe3, "-3 2/3");
		put(0xe0, "-4");
		put(0xdd, "-4 1/3");
		put(0xdc, "-4 1/2");
		put(0xdb, "-4 2/3");
		put(0xd8, "-5");
		put(0xd5, "-5 1/3");
		put(0xd4, "-5 1/2");
		put(0xd3, "-5 2/3");
		put(0xd0, "-6");
		put(-1, "Unknown");
	}};

	/**
	 * Whole steps only, every 8 from 0xD0 to 0x30, with the same unsigned keys as
	 * sExposureCompensationValue. Uppercase hex gives the same ints as the lowercase keys there.
	 */
	private static final LinkedHashMap<Integer, String> sExposureCompensationValueSlider = new LinkedHashMap<Integer, String>() {{
		put(0x30, "+6");
		put(0x28, "+5");
		put(0x20, "+4");
		put(0x18, "+3");
		put(0x10, "+2");
		put(0x08, "+1");
		put(0x00, "0");
		put(0xF8, "-1");
		put(0xF0, "-2");
		put(0xE8, "-3");
		put(0xE0, "-4");
		put(0xD8, "-5");
		put(0xD0, "-6");
		put(-1, "Unknown");
	}};



	/**
	 * ISO labels keyed in decimal. Each doubling of ISO adds 8 to the key, as 72 is "100" and 80
	 * is "200". The key written 00 is octal zero and gives "Auto".
	 */
	private static final LinkedHashMap<Integer, String> sISOValue = new LinkedHashMap<Integer, String>() {{
		put(00, "Auto");
		put(40,  "6");
		put(43,  "8");
		put(45,  "10");
		put(48,  "12");
		put(51,  "16");
		put(53,  "20");
		put(56,  "25");
		put(59,  "32");
		put(61,  "40");

		put(64,  "50");
		put(67,  "64");
		put(69,  "80");
		put(72,  "100");
		put(75,  "125");
		put(77,  "160");
		put(80,  "200");
		put(83,  "250");
		put(85,  "320");

		put(88,  "400");
		put(91,  "500");
		put(93,  "640");
		put(96,  "800");
		put(99,  "1000");
		put(101, "1250");
		put(104, "1600");
		put(107, "2000");
		put(109, "2500");

		put(112, "3200");
		put(115, "4000");
		put(117, "5000");
		put(120, "6400");
		put(123, "8000");
		put(125, "10000");
		put(128, "12800");
		put(131, "16000");
		put(133, "20000");

		put(136, "25600");
		put(139, "32000");
		put(141, "40000");
		put(144, "51200");
		put(147, "64000");
		put(149, "80000");
		put(152, "102400");
		put(155, "128000");
		put(157, "160000");

		put(160, "204800");
		put(163, "256000");
		put(-1, "Unknown");
	}};

	/**
	 * The slider keeps 0 and the multiples of 8 from 72 to 160. An intermediate value such as 75
	 * gives an empty string unless checkCameraReplace substitutes a label supplied by the camera.
	 */
	private static final LinkedHashMap<Integer, String> sISOValueSlider = new LinkedHashMap<Integer, String>() {{
		put(0,   "A");
		put(72,  "100");
		put(80,  "200");
		put(88,  "400");
		put(96,  "800");
		put(104, "1600");
		put(112, "3200");
		put(120, "6400");
		put(128, "12800");
		put(136, "25600");
		put(144, "51200");
		put(152, "102400");
		put(160, "204800");

		put(-1, "Unknown");
	}};

	/**
	 * Status image tables for the G14S1 and unknown layouts. Only strobe, self timer and battery
	 * are present, so every other property id yields 0 from getPropertyValueImage.
	 */
	@SuppressLint("UseSparseArrays")
	private static final HashMap<Integer , HashMap<Integer, Integer>>	sPropertyDataImage = new HashMap<Integer , HashMap<Integer, Integer>>(){{
		put(0x01000601, sDCStrobeValueImage);
		put(0x00000401, sSelfTimerValueImage);
		put(0x00000008, sBatteryLevelValueImage);
	}};
	
	/**
	 * Status image tables for G15S1_DUKE and G15S1_DUKE_test. Here property 0x00000401 reads the
	 * drive mode images rather than the self timer ones, so value 0x10 gives drivemode_self_10,
	 * whereas the default table gives cwrc_disp_self_timer_10.
	 */
	@SuppressLint("UseSparseArrays")
   private static final HashMap<Integer , HashMap<Integer, Integer>>  sPropertyDataImage__15S1Duke = new HashMap<Integer , HashMap<Integer, Integer>>(){{
      put(0x01000601, sDCStrobeValueImage);
      put(0x00000008, sBatteryLevelValueImage);
      put(0x00000400, sAEModeValueImage);
      put(0x00000403, sMeteringModeValueImage);      // 測光モード
      put(0x00000404, sAFModeValueImage);
      put(0x00000401, sDriveModeValueImage);
      put(0x0000050E, sEvfAFModeValueImage);         // ライブビューAF方式
      
      put(0x00000106, sWBValueImage);                     // ホワイトバランス
   }};
	
	/**
	 * Selector image tables for the default layouts. Like sPropertyDataImage, they cover only the
	 * strobe and property 0x00000401.
	 */
	@SuppressLint("UseSparseArrays")
   private static final HashMap<Integer , HashMap<Integer, Integer>>  sPropertyDataImage4Selector = new HashMap<Integer , HashMap<Integer, Integer>>(){{
      put(0x01000601, sDCStrobeValueImage4Selector);
      put(0x00000401, sSelfTimerValueImage4Selector);
   }};
   
   /**
    * Selector image tables for the Duke layouts. They add the live view AF property, and property
    * 0x00000401 uses the drive mode button images.
    */
   @SuppressLint("UseSparseArrays")
   private static final HashMap<Integer , HashMap<Integer, Integer>>  sPropertyDataImage4Selector__15S1Duke = new HashMap<Integer , HashMap<Integer, Integer>>(){{
      put(0x01000601, sDCStrobeValueImage4Selector__15s1Duke);
      put(0x00000401, sDriveModeValueButtonImage4Slider);
      put(0x0000050E, sEvfAFModeValueButtonImage);      // ライブビューAF方式
   }};

	/**
	 * Short text tables, read by getPropertyValueString regardless of layout. An id absent here
	 * returns "(N/A)", which includes the strobe id 0x01000601 and the battery id 0x00000008.
	 */
	@SuppressLint("UseSparseArrays")
	private static final HashMap<Integer, HashMap<Integer, String>> sPropertyDataS = new HashMap<Integer, HashMap<Integer, String>>(){{
		put(0x00000400, sAEModeValue);						// モード
		put(0x00000406, sTvValue);							// Tv(シャッタースピード)
		put(0x00000405, sAvValue);							// Av
		put(0x00000402, sISOValue);							// 感度
		put(0x00000403, sMeteringModeValue);				// 測光モード
		put(0x00000100, sImageQualityValue);				// イメージ品質の設定
		put(0x00000404, sAFModeValue);						// AFモード
		put(0x0000050E, sEvfAfModeValue);				// ライブビューAF方式
		put(0x00000401, sDriveModeValue);					// ドライブモード
		put(0x00000106, sWBValue);							// ホワイトバランス
		put(0x00000407, sExposureCompensationValue);		// 露出補正
	}};
	
	/**
	 * Long text tables for getPropertyValueStringLong. Only the aperture id has one.
	 */
	@SuppressLint("UseSparseArrays")
	private static final HashMap<Integer, HashMap<Integer, String>> sPropertyDataL = new HashMap<Integer, HashMap<Integer, String>>(){{
		put(0x00000405, sAvValueL);
	}};

	/**
	 * Button image tables, read by getPropertyValueSliderButtonImage whatever the layout. An id
	 * not listed gives 0.
	 */
	@SuppressLint("UseSparseArrays")
	   private static final HashMap<Integer , HashMap<Integer, Integer>>  sPropertyDataButtonImage__15s1Duke = new HashMap<Integer , HashMap<Integer, Integer>>(){{
	      put(0x00000401, sDriveModeValueButtonImage4Slider);
	      put(0x0000050E, sEvfAFModeValueButtonImage);      // ライブビューAF方式
	      put(0x01000601, sDCStrobeValueButtonImage4Slider__15s1Duke);
	}};
	
	/**
	 * Slider label tables for getPropertyValueSliderString. AE mode, metering, white balance and
	 * image quality have no slider table here.
	 */
	@SuppressLint("UseSparseArrays")
	private static final HashMap<Integer, HashMap<Integer, String>> sPropertyDataSlider = new HashMap<Integer, HashMap<Integer, String>>(){{
		put(0x00000406, sTvValueSlider);				// Tv(シャッタースピード)
		put(0x00000405, sAvValueSlider);				// Av
		put(0x00000402, sISOValueSlider);				// 感度
		put(0x00000407, sExposureCompensationValueSlider);	// 露出補正
		put(0x00000401, sDriveModeValueSlider);			// ドライブモード
		put(0x00000404, sAfModeValueSlider);
		put(0x0000050E, sEvfAfModeValueSlider);
		put(0x01000601, sDCStrobeValueSlider);
	}};

	/**
	 * Finds the row of QImageID whose column 0 equals ImageQulity by a linear scan, then applies
	 * that row's four drawable ids to four child views of in_view, hiding any view whose id is 0.
	 * A code with no row, and -1 itself, stop the scan at the sentinel row and leave the views as
	 * they were.
	 */
	public static void assignImageQualityBitmap(View in_view, int ImageQulity){
		ImageView 	i1 = null;
		ImageView 	i2 = null;
		ImageView 	i3 = null;
		ImageView 	i4 = null;
		for(int index = 0 ; QImageID[index][0] != -1 ; index++ ){
			if(QImageID[index][0] == ImageQulity){
				// The views are looked up only after a row matches, so an unmatched code never
				// touches in_view.
				i1 = (ImageView) in_view.findViewById(R.id.cw_rc__capture_property_imageq_quality_image_t0);
				i2 = (ImageView) in_view.findViewById(R.id.cw_rc__capture_property_imageq_quality_image_b0);
				i3 = (ImageView) in_view.findViewById(R.id.cw_rc__capture_property_imageq_quality_image_b1);
				i4 = (ImageView) in_view.findViewById(R.id.cw_rc__capture_property_imageq_quality_image_b2);
				// For code 1113871 ("L") the row is {1113871, 0, 0, 0, size_large}. The first
				// three views therefore get no image and are set GONE, while the last one shows
				// size_large.
				i1.setImageResource(QImageID[index][1]);
				i2.setImageResource(QImageID[index][2]);
				i3.setImageResource(QImageID[index][3]);
				i4.setImageResource(QImageID[index][4]);
				// GONE rather than INVISIBLE, so hidden icons take no layout space and the
				// remaining ones close up.
				i1.setVisibility(QImageID[index][1] == 0 ? View.GONE : View.VISIBLE);
				i2.setVisibility(QImageID[index][2] == 0 ? View.GONE : View.VISIBLE);
				i3.setVisibility(QImageID[index][3] == 0 ? View.GONE : View.VISIBLE);
				i4.setVisibility(QImageID[index][4] == 0 ? View.GONE : View.VISIBLE);
				break;
			}
		}
	}
	
	/**
	 * Layout chosen for each known model id. DEF_MODELID.unknown (-1) maps to G15S1_DUKE. The
	 * layout is set per entry rather than by name prefix: EC383 and EC388 get G14S1 despite their
	 * G15S1 names.
	 */
	@SuppressLint("UseSparseArrays")
	private static final HashMap<Integer, e_UILayoutType> sModelID2UILayoutType
		= new HashMap<Integer, e_UILayoutType>(){{
		put(DEF_MODELID.G15S2_EC393, e_UILayoutType.G15S1_DUKE);
		put(DEF_MODELID.G15S2_EC395, e_UILayoutType.G15S1_DUKE);
		put(DEF_MODELID.G15S1_EC382, e_UILayoutType.G15S1_DUKE);
		put(DEF_MODELID.G15S1_EC383, e_UILayoutType.G14S1);
		put(DEF_MODELID.G15S1_EC385, e_UILayoutType.G15S1_DUKE);
		put(DEF_MODELID.G15S1_EC388, e_UILayoutType.G14S1);
		put(DEF_MODELID.G14S2_EC375, e_UILayoutType.G14S1);
		put(DEF_MODELID.G14S2_EC378, e_UILayoutType.G14S1);
		put(DEF_MODELID.G14S2_EC379, e_UILayoutType.G14S1);
		put(DEF_MODELID.G14S2_EC380, e_UILayoutType.G14S1);
		put(DEF_MODELID.G14S1_EC361, e_UILayoutType.G14S1);
		put(DEF_MODELID.G14S1_EC364, e_UILayoutType.G14S1);
		put(DEF_MODELID.G14S1_EC366, e_UILayoutType.G14S1);
		put(DEF_MODELID.G14S1_EC367, e_UILayoutType.G14S1);
		put(DEF_MODELID.G14S1_EC370, e_UILayoutType.G14S1);
		put(DEF_MODELID.unknown, e_UILayoutType.G15S1_DUKE);
	}};
	// タッチAF対応機種
	private static final HashSet<Integer> sSupportCapabilityTable_TouchAF
		= new HashSet<Integer>(){{
		// Models listed here count as supporting touch AF without asking the camera. For all other
		// models, isSupportedCapability_TouchAF asks the connected camera.
		add(DEF_MODELID.G15S2_EC393);
		add(DEF_MODELID.G15S2_EC395);
		add(DEF_MODELID.G15S1_EC385);
	}};
	
	// 録画開始同期対応機種
	private static final HashSet<Integer> sSupportCapabilityTable_SyncStartRecMode
		= new HashSet<Integer>(){{
		// Sync start rec support comes only from this set. Unlike touch AF, the connected camera
		// is not consulted.
		add(DEF_MODELID.G15S2_EC393);
		add(DEF_MODELID.G15S2_EC395);
	}};

	
	/** モデルID */
	private static int g_nModelID = 0;
	
	/** UIレイアウトの種類 */
	private static e_UILayoutType g_layoutType = e_UILayoutType.G14S1;

	
	/**
	 * モデルIDの設定 
	 */
	public static void setModelID(int in_nModelID) {
		// Stores the id first and then derives the layout. Both are static, so the change is seen
		// by every later lookup in the process.
		g_nModelID = in_nModelID;
		// The layout is derived only here. For an id missing from sModelID2UILayoutType, the
		// result depends on whether a camera is connected at this moment, so call this after
		// connecting for that fallback to see the camera.
		g_layoutType = getModelID2UILayoutType(in_nModelID);
		
	}
	
	/**
	 * UIレイアウトの取得
	 */
	public static 	e_UILayoutType getLayoutType() {
		// Returns G14S1 until setModelID has been called, since that is the initial value.
		return g_layoutType;
	}
	
	/**
	 * Checks the model table first. For an unlisted id, a connected camera that reports autofocus
	 * support gives G15S1_DUKE, and otherwise, including when no camera is connected, the result
	 * is G14S1. The initial model id 0 is unlisted.
	 */
	private static e_UILayoutType getModelID2UILayoutType(int in_nModelID) {
		e_UILayoutType retValue = sModelID2UILayoutType.get(in_nModelID);
		if ( retValue == null ) {
			EOSCamera eosCam = RC4CW.getInstance().getConnectedCamera();
			if ( eosCam != null && eosCam.getIsSupportAutoFocus() ) {
				retValue = e_UILayoutType.G15S1_DUKE;
			} else {
				retValue = e_UILayoutType.G14S1;
			}
		}
		return retValue;

	}
	/**
	 * Returns a status drawable id for a property value, or 0 when none applies. When a camera is
	 * connected, the battery property gets special handling: non-DC_IML cameras get an id computed
	 * here directly, skipping the tables, and DC_IML values are first snapped to table keys. Every
	 * other case looks the value up in the image table for the current layout.
	 */
	public static int getPropertyValueImage(int in_nPropID, int in_nValue){
		int nResID = 0;
		// If the core is not initialized or no camera is connected, the raw battery value goes
		// straight to the table. Only exact keys match then (-1, 0, 10, 19, 49, 80), so 65 gives 0.
		if ( in_nPropID == 0x00000008 ) {
			EOSCore core = EOSCore.getInstance();
			if (core.isInitialized() && core.getConnectedCamera() != null && core.getConnectedCamera().isConnected()) {
				if(core.getConnectedCamera().getTypeOfCamera() == EOSCamera.EOSCameraType.EOS_CAMERA_DC_IML){
					// Only DC_IML cameras have their level snapped to the sBatteryLevelValueImage
					// keys; the result then goes through the table lookup below. -1 is tested
					// first so AC power is not caught by the final else. Examples: 65 becomes 49
					// and gives cwrc_battery_3, and 12 becomes 10. The 10 and 0 buckets use the
					// lowest level icon.
					if(in_nValue == -1){in_nValue = -1;}
					else
					if(in_nValue >= 80){in_nValue = 80;}
					else
					if(in_nValue >= 49){in_nValue = 49;}
					else
					if(in_nValue >= 19){in_nValue = 19;}
					else
					if(in_nValue >= 10){in_nValue = 10;}
					else{in_nValue = 0;}
				}else{
					// The camera's battery segment type picks one of two scales. Type 0 gives four
					// levels plus AC, with thresholds 80, 50 and 30. Any other type gives five
					// levels, with thresholds 70, 50, 20 and 10. A value of 65 gives battery_3
					// under type 0 and battery_4 otherwise.
					if(core.getConnectedCamera().getTypeOfButterySegment() == 0){
						if(in_nValue == -1){nResID = R.drawable.battery_ac;}
						else
						if(in_nValue >= 80){nResID = R.drawable.battery_4_2;}
						else
						if(in_nValue >= 50){nResID = R.drawable.battery_3;}
						else
						if(in_nValue >= 30){nResID = R.drawable.battery_2;}
						else{nResID = R.drawable.battery_1;}
					}else{
						if(in_nValue == -1){nResID = R.drawable.battery_ac;}
						else
						if(in_nValue >= 70){nResID = R.drawable.battery_5;}
						else
						if(in_nValue >= 50){nResID = R.drawable.battery_4;}
						else
						if(in_nValue >= 20){nResID = R.drawable.battery_3;}
						else
						if(in_nValue >= 10){nResID = R.drawable.battery_2;}
						else{nResID = R.drawable.battery_1;}
					}
					
					// Returning here keeps the non-DC_IML result independent of the layout tables,
					// which hold the cwrc_battery icons instead.
					return nResID;
				}
			}
		}

		HashMap<Integer , HashMap<Integer, Integer>> map = null;
		// Both Duke layouts share the Duke table. G14S1 and unknown fall to the default table.
		switch ( g_layoutType ) {
			case G15S1_DUKE :
			case G15S1_DUKE_test :
				map = sPropertyDataImage__15S1Duke;
				break;
			default:
				map = sPropertyDataImage;
		}
		// A missing property, a missing value and an explicit 0 entry all come back as 0.
		nResID = getPropertyValueImage_sub(map, in_nPropID,	in_nValue);
		return nResID;
	}
	
	/**
	 * Two-level lookup that turns every miss into 0: a null outer map, an absent property id or an
	 * absent value. Values with no icon are also stored as 0, so 0 means no image in every case.
	 */
	private static int getPropertyValueImage_sub(HashMap<Integer , HashMap<Integer, Integer>> in_mapmap, int in_nPropID, int in_nValue) {
		int nRetValue = 0;
		if ( in_mapmap != null ) {
			HashMap<Integer, Integer> map = in_mapmap.get(in_nPropID);
			if ( map != null ) {
				Integer retValue = map.get(in_nValue);
				if ( retValue != null ) {
					// Unboxed only after the null check, so a missing key cannot throw here.
					nRetValue = retValue;
				}
			}	
		}
		return nRetValue;
	}
	
	/**
	 * Uses the same layout switch as getPropertyValueImage, but with the selector tables and no
	 * battery handling. A result of 0 means no image.
	 */
	public static int getPropertyValueImage4Selector(int in_nPropID, int in_nValue){
		HashMap<Integer , HashMap<Integer, Integer>> map = null;
		switch( g_layoutType ) {
			case G15S1_DUKE :
			case G15S1_DUKE_test :
				map = sPropertyDataImage4Selector__15S1Duke;
				break;
			default:
				map = sPropertyDataImage4Selector;
		}
		return getPropertyValueImage_sub(map, in_nPropID,	in_nValue);
	}

	/**
	 * Returns "(N/A)" when the property has no short table, an empty string when the table lacks
	 * the value, and the table label otherwise. A value of -1 normally hits the explicit -1 entry,
	 * such as "Unknown" or, for white balance, "Click". The layout type does not affect the
	 * result.
	 */
	public static String getPropertyValueString(int in_nPropID, int in_nValue){
		String text;
		HashMap<Integer, String> map = sPropertyDataS.get(in_nPropID);
		if(map == null){
			text = "(N/A)";
		}else{
			text = map.get(in_nValue);
			if(text == null){
				text = "";
			}
		}
		return text;
	}

	/**
	 * Only the aperture id has a long table, where 0x20 gives "F2.8" while getPropertyValueString
	 * gives "2.8". Every other id is passed to getPropertyValueString, including its "(N/A)" case.
	 */
	public static String getPropertyValueStringLong(int in_nPropID, int in_nValue){
		String text;
		HashMap<Integer, String> map = sPropertyDataL.get(in_nPropID);
		if(map == null){
			text = getPropertyValueString(in_nPropID,in_nValue);
		}else{
			text = map.get(in_nValue);
			if(text == null){
				text = "";
			}
		}
		return text;
	}

	/**
	 * Looks up the slider label, turns a missing value into an empty string, then lets
	 * checkCameraReplace override it. The override runs even when the table had no label, so a
	 * camera can supply text for values the table lacks.
	 */
	public static String getPropertyValueSliderString(int in_nPropID, int in_nValue) {
		String text;
		HashMap<Integer, String> map = sPropertyDataSlider.get(in_nPropID);
		text = map.get(in_nValue);
		if (text == null) {
			text = "";
		}
		// Only the ISO id is ever replaced, and all other ids pass through unchanged.
		text = checkCameraReplace(text, in_nPropID, in_nValue);
		return text;
	}

	/**
	 * Always reads the Duke button tables, whatever the current layout. An unlisted property or
	 * value gives 0.
	 */
	public static int getPropertyValueSliderButtonImage(int in_nPropID, int in_nValue) {
		int result = 0;
		HashMap<Integer, Integer> map = sPropertyDataButtonImage__15s1Duke.get(in_nPropID);
		if ( map != null ) {
			Integer retValue = map.get(in_nValue);
			if ( retValue == null )	retValue = 0;
			result = retValue;
		}
		return result;
	}

	/**
	 * True when the stored model id is in the touch AF set, or otherwise when a connected camera
	 * reports touch AF position support. With no camera connected, the set alone decides.
	 */
	public static boolean isSupportedCapability_TouchAF(){
		boolean isSupported = sSupportCapabilityTable_TouchAF.contains(g_nModelID);
		if ( isSupported == false ) {
			EOSCamera eosCam = RC4CW.getInstance().getConnectedCamera();
			if( eosCam != null && eosCam.getIsSupportTouchAFPosition() ){
				isSupported = true;
			}
		}
		return isSupported;
	}

	/**
	 * Reads g_nModelID as last stored by setModelID, so before that call (id 0) it returns false.
	 */
	public static boolean isSupportedCapability_SyncStartRecMode(){
		return sSupportCapabilityTable_SyncStartRecMode.contains(g_nModelID);
	}

	/**
	 * For the ISO id, asks the connected camera for a replacement label through getISOExtentionStr
	 * and uses it when non-null. With no camera, with a null reply, and for every other id, the
	 * base string is returned unchanged. For example, ISO value 75 has no slider label, so the
	 * base is an empty string and only a non-null camera reply puts text on the slider.
	 */
	private static String checkCameraReplace(String in_strBase,	int in_nPropID, int in_nValue) {
		String strReturn = in_strBase;
		switch( in_nPropID ) {
			case 0x00000402 :	// ISO感度
			{
				RC4CW rc4cw = RC4CW.getInstance();
				EOSCamera eosCam = rc4cw.getConnectedCamera();
				if ( eosCam != null ) {
					String strReplace = eosCam.getISOExtentionStr(in_nValue);
					if ( strReplace != null ) {
						strReturn = strReplace;
					}
				}
				break;
			}
		default:
			break;
		}
		return strReturn;
	}

   /**
    * Private, so the class stays a holder of static tables and methods.
    */
   private PropertyTable(){}
   
	/**
	 * モデルIDの定義
	 */
	public static class DEF_MODELID {
		/**
		 * Holds constants only and is never instantiated.
		 */
		private DEF_MODELID(){}
		/** G14S1 */
		public static final int G14S1_EC361 = 0x03610000;
		public static final int G14S1_EC364 = 0x03640000;
		public static final int G14S1_EC366 = 0x03660000;
		public static final int G14S1_EC367 = 0x03670000;
		public static final int G14S1_EC370 = 0x03700000;
		/** G14S2 */
		public static final int G14S2_EC375 = 0x03750000;
		public static final int G14S2_EC378 = 0x03780000;
		public static final int G14S2_EC379 = 0x03790000;
		public static final int G14S2_EC380 = 0x03800000;
		/** G15S1 */
		public static final int G15S1_EC382 = 0x03820000;
		public static final int G15S1_EC385 = 0x03850000;
		public static final int G15S1_EC388 = 0x03880000;
		public static final int G15S1_EC383 = 0x03830000;
		/** G15S2 */
		public static final int G15S2_EC393 = 0x03930000;
		public static final int G15S2_EC395 = 0x03950000;

		/**
		 * -1 is listed in sModelID2UILayoutType with G15S1_DUKE, so it never reaches the
		 * camera-based layout fallback.
		 */
		public static final int unknown = -1;

	}
	

	
	/** UIレイアウトの種類 */
	public enum e_UILayoutType
	{
		/**
		 * The layout decides which image tables the lookups use. G15S1_DUKE and G15S1_DUKE_test
		 * select the Duke tables, while G14S1 and unknown take the default branch.
		 */
		G14S1(0),
		G15S1_DUKE_test(1),
		G15S1_DUKE(2),
		
		unknown(-1);

		/**
		 * The number passed to each constant, exposed by asInt. The switches in this class compare
		 * the constants themselves, not these numbers.
		 */
		private int m_no;
		e_UILayoutType(int _no){m_no = _no;}
		public int asInt(){return(m_no);}
	}
}
