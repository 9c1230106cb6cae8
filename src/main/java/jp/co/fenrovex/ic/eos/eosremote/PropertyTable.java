/*
 * Translates raw property codes from the camera into display text and drawable resource IDs for
 * the remote-control screens. Each property has one or more per-value LinkedHashMap tables (short
 * label, long label, slider label, icon, button icon). Static HashMaps keyed by property ID pick
 * the table, and each public getter looks up the property first, then the value, turning a missing
 * value into "" or 0. ISO slider labels may be replaced by a string from the connected camera,
 * battery icons come from thresholds rather than a table, and assignImageQualityBitmap fills four
 * ImageViews from the QImageID rows. All state is static, built once at class initialization and
 * only read afterwards.
 */
package jp.co.fenrovex.ic.eos.eosremote;

import android.view.View;
import android.widget.ImageView;

import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSProperty;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Holds only static members, so no method needs an instance.
 */
public class PropertyTable {

	/**
	 * Movie-structure code for which sMovieStructureValueImage returns the IPB-light icon.
	 */
	final static int RC_MOVIE_STRUCTURE_IPB_Light = 0x0d;
	/**
	 * These property IDs are defined in this class rather than in EOSProperty. They share the key
	 * space of sPropertyDataImage with EOSProperty IDs, so each must differ from every EOSProperty
	 * ID put there, or one put would replace the other.
	 */
	final static int RC_PropID_MovieSize = 0x20000001;
	final static int RC_PropID_MovieFrameRate = 0x20000002;
	final static int RC_PropID_MovieStructure = 0x20000003;
	final static int RC_PropID_MovieContainer = 0x20000004;
	
    /**
     * Short labels for the AE mode codes. Keys written as 0x80000001 and up, and 0xffffffff,
     * exceed Integer.MAX_VALUE and are therefore negative ints (0xffffffff is -1), so callers must
     * pass the same int bit pattern. Code 0x0012 has no entry, so getPropertyValueString returns
     * "" for it.
     */
    private static final LinkedHashMap<Integer,String> sAEModeValue = new LinkedHashMap<Integer,String>() {{
        put(0x0000,"P");
        put(0x0001,"Tv");
        put(0x0002,"Av");
        put(0x0003,"M");
        put(0x0004,"Bulb");
        put(0x0005,"A-DEP");
        put(0x0006,"DEP");
        put(0x0007,"C");
        put(0x0008,"Lock");
        put(0x0009,"Green Mode");
        put(0x000a,"Night Portrait");
        put(0x000b,"Sports");
        put(0x000c,"Portrait");
        put(0x000d,"LandScape");
        put(0x000e,"Close Up");
        put(0x000f,"No Strobo");
        put(0x0010,"C2");
        put(0x0011,"C3");
        put(0x0013,"Creative Auto");
        put(0x0014,"Movie");
        put(0x0015,"Photo In Movie");
        put(0x0016,"Scene Intelligent Auto");
        put(0x0017,"Holdingnig Htview");
        put(0x0018,"Auto HDR");
        put(0x001A,"Child");
        put(0x001b,"Cooking");
        put(0x001c,"Candle Light");
        put(0x001E,"DS Rough MonoChrome");
        put(0x001F,"DS Soft Focus");
        put(0x0020,"DS Toy Camera");
        put(0x0021,"DS Fisheye");
        put(0x0022,"DS Water Color");
        put(0x0023,"DS Miniature");
        put(0x0024,"Hdr Standard");
        put(0x0025,"Hdr Vivid");
        put(0x0026,"Hdr Bold");
        put(0x0027,"Hdr Embossed");
        put(0x0028,"Movie Fantasy");
        put(0x0029,"Movie Old");
        put(0x002a,"Movie Memory");
        put(0x002b,"Movie DirectMono");
        put(0x002c,"Movie Mini");
        put(0x002d,"Panning Assist");
        // This is the second group of mode codes, all negative as ints; for example, 0x80000001 is
        // -2147483647.
        put(0x80000001, "Creative Assist");
        put(0x80000002, "Digest Auto");
        put(0x80000003, "Fisheye");
        put(0x80000004, "Miniature");
        put(0x80000005, "Toycamera");
        put(0x80000006, "Softfocus");
        put(0x80000007, "Handhdr");
        put(0x80000008, "Watercolor");
        put(0x80000009, "Oil");
        put(0x8000000A, "Rough Mono");
        put(0x8000000B, "Myself");
        // The -1 key labels the value treated as unknown, and most tables in this class carry the
        // same key.
        put(0xffffffff,"Unknown");
    }};

    /**
     * Icon for each AE mode code. 0 means no icon and is returned by getPropertyValueImage
     * unchanged, which is the same result as a code absent from the table.
     */
    private static final LinkedHashMap<Integer,Integer> sAEModeValueImage = new LinkedHashMap<Integer,Integer>() {{
        put(0x0000,R.drawable.aemode_program);
        put(0x0001,R.drawable.aemode_tv);
        put(0x0002,R.drawable.aemode_av);
        put(0x0003,R.drawable.aemode_manual);
        put(0x0004,R.drawable.aemode_bulb);
        put(0x0005,0);
        put(0x0006,0);
        put(0x0007,R.drawable.aemode_custom1);
        put(0x0008,0);
        // Codes 0x0009 and 0x0016 share one drawable.
        put(0x0009,R.drawable.aemode_sceneintelligentauto);
        put(0x000a,R.drawable.aemode_nightportrait);
        put(0x000b,R.drawable.aemode_sports);
        put(0x000c,R.drawable.aemode_portrait);
        put(0x000d,R.drawable.aemode_landscape);
        put(0x000e,R.drawable.aemode_closeup);
        put(0x000f,R.drawable.aemode_flashoff);
        put(0x0010,R.drawable.aemode_custom2);
        put(0x0011,R.drawable.aemode_custom3);
        put(0x0013,R.drawable.aemode_creativeauto);
        put(0x0014,0);
        put(0x0015,0);
        put(0x0016,R.drawable.aemode_sceneintelligentauto);
        put(0x0017,R.drawable.aemode_holdingnightview);
        put(0x0018,R.drawable.aemode_autohdr);
        put(0x001A,R.drawable.aemode_child);
        put(0x001b,R.drawable.aemode_cooking);
        put(0x001c,R.drawable.aemode_candlelight);
        put(0x001E,R.drawable.aemode_graincybw);
        put(0x001F,R.drawable.aemode_softfocus);
        put(0x0020,R.drawable.aemode_toycamera);
        put(0x0021,R.drawable.aemode_fisheye);
        put(0x0022,R.drawable.aemode_waterpaint);
        put(0x0023,R.drawable.aemode_diorama);
        put(0x0024,R.drawable.aemode_hdr_standard);
        put(0x0025,R.drawable.aemode_hdr_vivid);
        put(0x0026,R.drawable.aemode_hdr_bold);
        put(0x0027,R.drawable.aemode_hdr_embossed);
        put(0x0028,0);
        put(0x0029,0);
        put(0x002a,0);
        put(0x002b,0);
        put(0x002c,0);
        put(0x002d,R.drawable.aemode_panning_assist);
        put(0x80000001,R.drawable.aemode_creativeassist);
        put(0x80000002,R.drawable.aemode_plusmovieauto);
        put(0x80000003,R.drawable.aemode_fisheye);
        put(0x80000004,R.drawable.aemode_diorama);
        put(0x80000005,R.drawable.aemode_toycamera);
        put(0x80000006,R.drawable.aemode_softfocus);
        put(0x80000007,R.drawable.aemode_handhdr);
        put(0x80000008,R.drawable.aemode_waterpaint);
        put(0x80000009,R.drawable.aemode_artbold);
        put(0x8000000A,R.drawable.aemode_graincybw);
        put(0x8000000B,R.drawable.aemode_selfportrait);
        put(0xffffffff,0);
    }};

    /**
     * Same labels as sAEModeValue, except that 0x002d has no entry here, so a movie AE mode of
     * 0x002d reads as "".
     */
    private static final LinkedHashMap<Integer,String> sAEModeMovieValue = new LinkedHashMap<Integer,String>() {{
        put(0x0000,"P");
        put(0x0001,"Tv");
        put(0x0002,"Av");
        put(0x0003,"M");
        put(0x0004,"Bulb");
        put(0x0005,"A-DEP");
        put(0x0006,"DEP");
        put(0x0007,"C");
        put(0x0008,"Lock");
        put(0x0009,"Green Mode");
        put(0x000a,"Night Portrait");
        put(0x000b,"Sports");
        put(0x000c,"Portrait");
        put(0x000d,"LandScape");
        put(0x000e,"Close Up");
        put(0x000f,"No Strobo");
        put(0x0010,"C2");
        put(0x0011,"C3");
        put(0x0013,"Creative Auto");
        put(0x0014,"Movie");
        put(0x0015,"Photo In Movie");
        put(0x0016,"Scene Intelligent Auto");
        put(0x0017,"Holdingnig Htview");
        put(0x0018,"Auto HDR");
        put(0x001A,"Child");
        put(0x001b,"Cooking");
        put(0x001c,"Candle Light");
        put(0x001E,"DS Rough MonoChrome");
        put(0x001F,"DS Soft Focus");
        put(0x0020,"DS Toy Camera");
        put(0x0021,"DS Fisheye");
        put(0x0022,"DS Water Color");
        put(0x0023,"DS Miniature");
        put(0x0024,"Hdr Standard");
        put(0x0025,"Hdr Vivid");
        put(0x0026,"Hdr Bold");
        put(0x0027,"Hdr Embossed");
        put(0x0028,"Movie Fantasy");
        put(0x0029,"Movie Old");
        put(0x002a,"Movie Memory");
        put(0x002b,"Movie DirectMono");
        put(0x002c,"Movie Mini");
        put(0x80000001,"Creative Assist");
        put(0x80000002,"Digest Auto");
        put(0x80000003,"Fisheye");
        put(0x80000004,"Miniature");
        put(0x80000005,"Toycamera");
        put(0x80000006,"Softfocus");
        put(0x80000007,"Handhdr");
        put(0x80000008,"Watercolor");
        put(0x80000009,"Oil");
        put(0x8000000A,"Rough Mono");
        put(0x8000000B,"Myself");
        put(0xffffffff,"Unknown");
    }};

    /**
     * Movie-mode icons. Most codes map to 0; only P/Tv/Av/M, the custom modes, scene intelligent
     * auto and the movie filter codes get a picture. 0x0000 and 0x0004 share aemode_movie.
     */
    private static final LinkedHashMap<Integer,Integer> sAEModeMovieValueImage = new LinkedHashMap<Integer,Integer>() {{
        put(0x0000,R.drawable.aemode_movie);
        put(0x0001,R.drawable.aemode_movie_tv);
        put(0x0002,R.drawable.aemode_movie_av);
        put(0x0003,R.drawable.aemode_movie_m);
        put(0x0004,R.drawable.aemode_movie);
        put(0x0005,0);
        put(0x0006,0);
        put(0x0007,R.drawable.aemode_movie_c1);
        put(0x0008,0);
        put(0x0009,0);
        put(0x000a,0);
        put(0x000b,0);
        put(0x000c,0);
        put(0x000d,0);
        put(0x000e,0);
        put(0x000f,0);
        put(0x0010,R.drawable.aemode_movie_c2);
        put(0x0011,R.drawable.aemode_movie_c3);
        put(0x0013,0);
        put(0x0014,0);
        put(0x0015,0);
        put(0x0016,R.drawable.aemode_movie_a_plus);
        put(0x0017,0);
        put(0x0018,0);
        put(0x001A,0);
        put(0x001b,0);
        put(0x001c,0);
        put(0x001E,0);
        put(0x001F,0);
        put(0x0020,0);
        put(0x0021,0);
        put(0x0022,0);
        put(0x0023,0);
        put(0x0024,0);
        put(0x0025,0);
        put(0x0026,0);
        put(0x0027,0);
        put(0x0028,R.drawable.aemode_movie_fantasy);
        put(0x0029,R.drawable.aemode_movie_old);
        put(0x002a,R.drawable.aemode_movie_memory);
        put(0x002b,R.drawable.aemode_movie_directmono);
        put(0x002c,R.drawable.aemode_movie_mini);
        put(0x80000001,0);
        put(0x80000002,0);
        put(0x80000003,0);
        put(0x80000004,0);
        put(0x80000005,0);
        put(0x80000006,0);
        put(0x80000007,0);
        put(0x80000008,0);
        put(0x80000009,0);
        put(0x8000000A,0);
        put(0x8000000B,0);
        put(0xffffffff,0);
    }};

    /**
     * Shutter speed labels. Whole stops are 8 codes apart (0x48 1/4, 0x50 1/8, 0x58 1/15), and the
     * three codes in between hold the intermediate labels. For example, 0x4b, 0x4c and 0x4d read
     * 1/5, 1/6 and 1/6.
     */
    private static final LinkedHashMap<Integer,String> sTvValue = new LinkedHashMap<Integer,String>() {{
        put(0x0c,"Bulb");
        put(0x10,"30''");
        put(0x13,"25''");
        put(0x14,"20''");
        put(0x15,"20''");
        put(0x18,"15''");
        put(0x1b,"13''");
        put(0x1c,"10''");
        put(0x1d,"10''");
        put(0x20,"8''");
        put(0x23,"6''");
        put(0x24,"6''");
        put(0x25,"5''");
        put(0x28,"4''");
        // Labels use '' for seconds, so "3''2" is 3.2 seconds, while labels of the "1/4" form are
        // fractions of a second.
        put(0x2b,"3''2");
        put(0x2c,"3''");
        put(0x2d,"2''5");
        put(0x30,"2''");
        put(0x33,"1''6");
        put(0x34,"1''5");
        put(0x35,"1''3");
        put(0x38,"1''");
        put(0x3b,"0''8");
        put(0x3c,"0''7");
        put(0x3d,"0''6");
        put(0x40,"0''5");
        put(0x43,"0''4");
        put(0x44,"0''3");
        put(0x45,"0''3");
        put(0x48,"1/4");
        put(0x4b,"1/5");
        put(0x4c,"1/6");
        put(0x4d,"1/6");
        put(0x50,"1/8");
        put(0x53,"1/10");
        put(0x54,"1/10");
        put(0x55,"1/13");
        put(0x58,"1/15");
        put(0x5b,"1/20");
        put(0x5c,"1/20");
        put(0x5d,"1/25");
        put(0x60,"1/30");
        put(0x63,"1/40");
        put(0x64,"1/45");
        put(0x65,"1/50");
        put(0x68,"1/60");
        put(0x6b,"1/80");
        put(0x6c,"1/90");
        put(0x6d,"1/100");
        put(0x70,"1/125");
        put(0x73,"1/160");
        put(0x74,"1/180");
        put(0x75,"1/200");
        put(0x78,"1/250");
        put(0x7b,"1/320");
        put(0x7c,"1/350");
        put(0x7d,"1/400");
        put(0x80,"1/500");
        put(0x83,"1/640");
        put(0x84,"1/750");
        put(0x85,"1/800");
        put(0x88,"1/1000");
        put(0x8b,"1/1250");
        put(0x8c,"1/1500");
        put(0x8d,"1/1600");
        put(0x90,"1/2000");
        put(0x93,"1/2500");
        put(0x94,"1/3000");
        put(0x95,"1/3200");
        put(0x98,"1/4000");
        put(0x9b,"1/5000");
        put(0x9c,"1/6000");
        put(0x9d,"1/6400");
        put(0xa0,"1/8000");
        put(0xffffffff,"Unknown");
    }};

    /**
     * Aperture labels without an F prefix, on the same 8-codes-per-stop grid as sTvValue: 0x20 is
     * 2.8, 0x28 is 4.0 and 0x30 is 5.6. Neighbouring codes can repeat a label, as 0x0c and 0x0d
     * both read 1.2.
     */
    private static final LinkedHashMap<Integer,String> sAvValue = new LinkedHashMap<Integer,String>() {{
        put(0x08,"1.0");
        put(0x0b,"1.1");
        put(0x0c,"1.2");
        put(0x0d,"1.2");
        put(0x10,"1.4");
        put(0x13,"1.6");
        put(0x14,"1.8");
        put(0x15,"1.8");
        put(0x18,"2.0");
        put(0x1b,"2.2");
        put(0x1c,"2.5");
        put(0x1d,"2.5");
        put(0x20, "2.8");
        put(0x23,"3.2");
        put(0x24,"3.5");
        put(0x25,"3.5");
        put(0x28,"4.0");
        put(0x2b,"4.5");
        put(0x2c,"4.5");
        put(0x2d,"5.0");
        put(0x30,"5.6");
        put(0x33,"6.3");
        put(0x34,"6.7");
        put(0x35,"7.1");
        put(0x38,"8.0");
        put(0x3b,"9.0");
        put(0x3c,"9.5");
        put(0x3d,"10");
        put(0x40,"11");
        put(0x43,"13");
        put(0x44,"13");
        put(0x45,"14");
        put(0x48,"16");
        put(0x4b,"18");
        put(0x4c,"19");
        put(0x4d,"20");
        put(0x50,"22");
        put(0x53,"25");
        put(0x54,"27");
        put(0x55,"29");
        put(0x58,"32");
        put(0x5b,"36");
        put(0x5c,"38");
        put(0x5d,"40");
        put(0x60,"45");
        put(0x63,"51");
        put(0x64,"54");
        put(0x65,"57");
        put(0x68,"64");
        put(0x6b,"72");
        put(0x6c,"76");
        put(0x6d,"81");
        put(0x70,"91");
        put(0xffffffff,"Unknown");
    }};
    
    /**
     * Long form of sAvValue, with an F prefix on every label but Unknown.
     * getPropertyValueStringLong prefers it for the Av property, so code 0x30 reads F5.6 there and
     * 5.6 through getPropertyValueString.
     */
    private static final LinkedHashMap<Integer,String> sAvValueL = new LinkedHashMap<Integer,String>() {{
        put(0x08,"F1.0");
        put(0x0b,"F1.1");
        put(0x0c,"F1.2");
        put(0x0d,"F1.2");
        put(0x10,"F1.4");
        put(0x13,"F1.6");
        put(0x14,"F1.8");
        put(0x15,"F1.8");
        put(0x18,"F2.0");
        put(0x1b,"F2.2");
        put(0x1c,"F2.5");
        put(0x1d,"F2.5");
        put(0x20, "F2.8");
        put(0x23,"F3.2");
        put(0x24,"F3.5");
        put(0x25,"F3.5");
        put(0x28,"F4.0");
        put(0x2b,"F4.5");
        put(0x2c,"F4.5");
        put(0x2d,"F5.0");
        put(0x30,"F5.6");
        put(0x33,"F6.3");
        put(0x34,"F6.7");
        put(0x35,"F7.1");
        put(0x38,"F8.0");
        put(0x3b,"F9.0");
        put(0x3c,"F9.5");
        put(0x3d,"F10");
        put(0x40,"F11");
        put(0x43,"F13");
        put(0x44,"F13");
        put(0x45,"F14");
        put(0x48,"F16");
        put(0x4b,"F18");
        put(0x4c,"F19");
        put(0x4d,"F20");
        put(0x50,"F22");
        put(0x53,"F25");
        put(0x54,"F27");
        put(0x55,"F29");
        put(0x58,"F32");
        put(0x5b,"F36");
        put(0x5c,"F38");
        put(0x5d,"F40");
        put(0x60,"F45");
        put(0x63,"F51");
        put(0x64,"F54");
        put(0x65,"F57");
        put(0x68,"F64");
        put(0x6b,"F72");
        put(0x6c,"F76");
        put(0x6d,"F81");
        put(0x70,"F91");
        put(0xffffffff,"Unknown");
    }};


    /**
     * ISO labels, with 0x00 as Auto and each whole stop again 8 codes apart (0x48 is 100, 0x50 is
     * 200). Between whole stops the table lists the +3 and +5 codes (0x4b 125, 0x4d 160) but never
     * +4, so 0x4c gets "".
     */
    private static final LinkedHashMap<Integer,String> sISOValue = new LinkedHashMap<Integer,String>() {{
        put(0x00,"Auto");
        put(0x28,"6");
        put(0x2b,"8");
        put(0x2d,"10");
        put(0x30,"12");
        put(0x33,"16");
        put(0x35,"20");
        put(0x38,"25");
        put(0x3b,"32");
        put(0x3d,"40");
        put(0x40,"50");
        put(0x43,"64");
        put(0x45,"80");
        put(0x48,"100");
        put(0x4b,"125");
        put(0x4d,"160");
        put(0x50,"200");
        put(0x53,"250");
        put(0x55,"320");
        put(0x58,"400");
        put(0x5b,"500");
        put(0x5d,"640");
        put(0x60,"800");
        put(0x63,"1000");
        put(0x65,"1250");
        put(0x68,"1600");
        put(0x6b,"2000");
        put(0x6d,"2500");
        put(0x70,"3200");
        put(0x73,"4000");
        put(0x75,"5000");
        put(0x78,"6400");
        put(0x7b,"8000");
        put(0x7d,"10000");
        put(0x80,"12800");
        put(0x83,"16000");
        put(0x85,"20000");
        put(0x88,"25600");
        put(0x8b,"32000");
        put(0x8d,"40000");
        put(0x90,"51200");
        put(0x93,"64000");
        put(0x95,"80000");
        put(0x98,"102400");
        put(0x9b,"128000");
        put(0x9d,"160000");
        put(0xa0,"204800");
        put(0xa3,"256000");
        put(0xa8,"409600");
        put(0xffffffff,"Unknown");
    }};

    /**
     * Metering codes are not contiguous: 0x02 has no entry and reads "".
     */
    private static final LinkedHashMap<Integer,String> sMeteringModeValue = new LinkedHashMap<Integer,String>() {{
        put(0x01,"Spot Metering");
        put(0x03,"Evaluative Metering");
        put(0x04,"Partial Metering");
        put(0x05,"Center-Weighted Average Metering");
        put(0xffffffff,"Unknown");
    }};

    /**
     * Icons for the same metering codes; the -1 key and any unlisted code both yield 0.
     */
    private static final LinkedHashMap<Integer,Integer> sMeteringModeValueImage = new LinkedHashMap<Integer,Integer>() {{
        put(0x01,R.drawable.mesmode_spot);
        put(0x03,R.drawable.mesmode_evaluative);
        put(0x04,R.drawable.mesmode_partial);
        put(0x05,R.drawable.mesmode_center_average);
        put(0xffffffff,0);
    }};


    /**
     * Labels for the packed image-quality codes. The same codes key the QImageID rows used by
     * assignImageQualityBitmap, so a code added here also needs a row there before its icons can
     * show.
     */
    private static final LinkedHashMap<Integer,String> sImageQualityValue = new LinkedHashMap<Integer,String>() {{
        put(0x0010ff0f,"L");
        put(0x0510ff0f,"M1");
        put(0x0610ff0f,"M2");
        put(0x0210ff0f,"S");
        put(0x0f13ff0f,"S2");
        put(0x1013ff0f,"S3");
        put(0x0013ff0f,"Lf");
        put(0x0012ff0f,"Ln");
        put(0x0113ff0f,"Mf");
        put(0x0112ff0f,"Mn");
        put(0x0513ff0f,"M1f");
        put(0x0512ff0f,"M1n");
        put(0x0613ff0f,"M2f");
        put(0x0612ff0f,"M2n");
        put(0x0213ff0f,"Sf");
        put(0x0212ff0f,"Sn");
        put(0x0e13ff0f,"S1f");
        put(0x0e12ff0f,"S1n");
        put(0x0064ff0f,"RAW");
        put(0x00640010,"RAW + L");
        put(0x00640510,"RAW + M1");
        put(0x00640610,"RAW + M2");
        put(0x00640210,"RAW + S");
        put(0x00640f13,"RAW + S2");
        put(0x00641013,"RAW + S3");
        put(0x00640013,"RAW + Lf");
        put(0x00640012,"RAW + Ln");
        put(0x00640113,"RAW + Mf");
        put(0x00640112,"RAW + Mn");
        put(0x00640513,"RAW + M1f");
        put(0x00640512,"RAW + M1n");
        put(0x00640613,"RAW + M2f");
        put(0x00640612,"RAW + M2n");
        put(0x00640213,"RAW + Sf");
        put(0x00640212,"RAW + Sn");
        put(0x00640e13,"RAW + S1f");
        put(0x00640e12,"RAW + S1n");
        put(0x0164ff0f,"M RAW");
        put(0x01640010,"M RAW + L");
        put(0x01640510,"M RAW + M1");
        put(0x01640610,"M RAW + M2");
        put(0x01640210,"M RAW + S");
        put(0x01640f13,"M RAW + S2");
        put(0x01641013,"M RAW + S3");
        put(0x01640013,"M RAW + Lf");
        put(0x01640012,"M RAW + Ln");
        put(0x01640113,"M RAW + Mf");
        put(0x01640112,"M RAW + Mn");
        put(0x01640513,"M RAW + M1f");
        put(0x01640512,"M RAW + M1n");
        put(0x01640613,"M RAW + M2f");
        put(0x01640612,"M RAW + M2n");
        put(0x01640213,"M RAW + Sf");
        put(0x01640212,"M RAW + Sn");
        put(0x01640e13,"M RAW + S1f");
        put(0x01640e12,"M RAW + S1n");
        put(0x0264ff0f,"S RAW");
        put(0x02640010,"S RAW + L");
        put(0x02640510,"S RAW + M1");
        put(0x02640610,"S RAW + M2");
        put(0x02640210,"S RAW + S");
        put(0x02640f13,"S RAW + S2");
        put(0x02641013,"S RAW + S3");
        put(0x02640013,"S RAW + Lf");
        put(0x02640012,"S RAW + Ln");
        put(0x02640113,"S RAW + Mf");
        put(0x02640112,"S RAW + Mn");
        put(0x02640513,"S RAW + M1f");
        put(0x02640512,"S RAW + M1n");
        put(0x02640613,"S RAW + M2f");
        put(0x02640612,"S RAW + M2n");
        put(0x02640213,"S RAW + Sf");
        put(0x02640212,"S RAW + Sn");
        put(0x02640e13,"S RAW + S1f");
        put(0x02640e12,"S RAW + S1n");
        put(0xffffffff,"Unknown");
    }};

    
    /**
     * Icon set per image-quality code. Column 0 is the code, 1 the RAW-type icon, 2 the plus sign
     * joining RAW and JPEG, 3 the fine/normal mark and 4 the size icon, and a 0 in a column hides
     * the matching ImageView. The last row, 0xffffffff (-1 as an int), ends the search loop, so it
     * must stay last and no real code may equal -1.
     */
    private static final int QImageID[][] = {
        //L
        { 0x0010FF0F, 0,0,0, R.drawable.size_large },
        //M1
        { 0x0510FF0F, 0,0,0, R.drawable.size_middle1 },
        //M2
        { 0x0610FF0F, 0,0,0, R.drawable.size_middle2 },
        //S
        { 0x0210FF0F, 0,0,0, R.drawable.size_small },
        //S2
        { 0x0F13FF0F, 0,0,0, R.drawable.size_small2 },
        //S3
        { 0x1013FF0F, 0,0,0, R.drawable.size_small3 },
        
        //L/Fine
        { 0x0013FF0F, 0,0,R.drawable.quality_fine, R.drawable.size_large },
        //L/Normal
        { 0x0012FF0F, 0,0,R.drawable.quality_normal, R.drawable.size_large },
        //M/Fine
        { 0x0113FF0F, 0,0,R.drawable.quality_fine, R.drawable.size_middle },
        //M/Normal
        { 0x0112FF0F, 0,0,R.drawable.quality_normal, R.drawable.size_middle },
        //M1/Fine
        { 0x0513FF0F, 0,0,R.drawable.quality_fine, R.drawable.size_middle1 },
        //M1/Normal
        { 0x0512FF0F, 0,0,R.drawable.quality_normal, R.drawable.size_middle1 },
        //M2/Fine
        { 0x0613FF0F, 0,0,R.drawable.quality_fine, R.drawable.size_middle2 },
        //M2/Normal
        { 0x0612FF0F, 0,0,R.drawable.quality_normal, R.drawable.size_middle2 },
        //S/Fine
        { 0x0213FF0F, 0,0,R.drawable.quality_fine, R.drawable.size_small },
        //S/Normal
        { 0x0212FF0F, 0,0,R.drawable.quality_normal, R.drawable.size_small },
        //S1/Fine
        { 0x0E13FF0F, 0,0,R.drawable.quality_fine, R.drawable.size_small1 },
        //S1/Normal
        { 0x0E12FF0F, 0,0,R.drawable.quality_normal, R.drawable.size_small1 },
        
        //RAW
        { 0x0064FF0F, R.drawable.type_raw,0,0, 0 },
        //RAW + L
        { 0x00640010, R.drawable.type_raw, R.drawable.raw_jpeg_plus,0, R.drawable.size_large },
        //RAW + M1
        { 0x00640510, R.drawable.type_raw, R.drawable.raw_jpeg_plus,0, R.drawable.size_middle1 },
        //RAW + M2
        { 0x00640610, R.drawable.type_raw, R.drawable.raw_jpeg_plus,0, R.drawable.size_middle2 },
        //RAW + S
        { 0x00640210, R.drawable.type_raw, R.drawable.raw_jpeg_plus,0, R.drawable.size_small },
        //RAW + S2
        { 0x00640F13, R.drawable.type_raw, R.drawable.raw_jpeg_plus,0, R.drawable.size_small2 },
        //RAW + S3
        { 0x00641013, R.drawable.type_raw, R.drawable.raw_jpeg_plus,0, R.drawable.size_small3 },
        //RAW+L/Fine
        { 0x00640013, R.drawable.type_raw, R.drawable.raw_jpeg_plus,R.drawable.quality_fine, R.drawable.size_large },
        //RAW+L/Normal
        { 0x00640012, R.drawable.type_raw, R.drawable.raw_jpeg_plus,R.drawable.quality_normal, R.drawable.size_large },
        //RAW+M/Fine
        { 0x00640113, R.drawable.type_raw, R.drawable.raw_jpeg_plus,R.drawable.quality_fine, R.drawable.size_middle },
        //RAW+M/Normal
        { 0x00640112, R.drawable.type_raw, R.drawable.raw_jpeg_plus,R.drawable.quality_normal, R.drawable.size_middle },
        //RAW+M1/Fine
        { 0x00640513, R.drawable.type_raw, R.drawable.raw_jpeg_plus,R.drawable.quality_fine, R.drawable.size_middle1 },
        //RAW+M1/Normal
        { 0x00640512, R.drawable.type_raw, R.drawable.raw_jpeg_plus,R.drawable.quality_normal, R.drawable.size_middle1 },
        //RAW+M2/Fine
        { 0x00640613, R.drawable.type_raw, R.drawable.raw_jpeg_plus,R.drawable.quality_fine, R.drawable.size_middle2 },
        //RAW+M2/Normal
        { 0x00640612, R.drawable.type_raw, R.drawable.raw_jpeg_plus,R.drawable.quality_normal, R.drawable.size_middle2 },
        //RAW+S/Fine
        { 0x00640213, R.drawable.type_raw, R.drawable.raw_jpeg_plus,R.drawable.quality_fine, R.drawable.size_small },
        //RAW+S/Normal
        { 0x00640212, R.drawable.type_raw, R.drawable.raw_jpeg_plus,R.drawable.quality_normal, R.drawable.size_small },
        //RAW+S1/Fine
        { 0x00640E13, R.drawable.type_raw, R.drawable.raw_jpeg_plus,R.drawable.quality_fine, R.drawable.size_small1 },
        //RAW+S1/Normal
        { 0x00640E12, R.drawable.type_raw, R.drawable.raw_jpeg_plus,R.drawable.quality_normal, R.drawable.size_small1 },

        //mRAW
        { 0x0164FF0F, R.drawable.type_mraw,0,0, 0 },
        //mRAW + L
        { 0x01640010, R.drawable.type_mraw, R.drawable.raw_jpeg_plus,0, R.drawable.size_large },
        //mRAW + M1
        { 0x01640510, R.drawable.type_mraw, R.drawable.raw_jpeg_plus,0, R.drawable.size_middle1 },
        //mRAW + M2
        { 0x01640610, R.drawable.type_mraw, R.drawable.raw_jpeg_plus,0, R.drawable.size_middle2 },
        //mRAW + S
        { 0x01640210, R.drawable.type_mraw, R.drawable.raw_jpeg_plus,0, R.drawable.size_small },
        //mRAW + S2
        { 0x01640F13, R.drawable.type_mraw, R.drawable.raw_jpeg_plus,0, R.drawable.size_small2 },
        //mRAW + S3
        { 0x01641013, R.drawable.type_mraw, R.drawable.raw_jpeg_plus,0, R.drawable.size_small3 },
        //mRAW+L/Fine
        { 0x01640013, R.drawable.type_mraw, R.drawable.raw_jpeg_plus,R.drawable.quality_fine, R.drawable.size_large },
        //mRAW+L/Normal
        { 0x01640012, R.drawable.type_mraw, R.drawable.raw_jpeg_plus,R.drawable.quality_normal, R.drawable.size_large },
        //mRAW+M/Fine
        { 0x01640113, R.drawable.type_mraw, R.drawable.raw_jpeg_plus,R.drawable.quality_fine, R.drawable.size_middle },
        //mRAW+M/Normal
        { 0x01640112, R.drawable.type_mraw, R.drawable.raw_jpeg_plus,R.drawable.quality_normal, R.drawable.size_middle },
        //mRAW+M1/Fine
        { 0x01640513, R.drawable.type_mraw, R.drawable.raw_jpeg_plus,R.drawable.quality_fine, R.drawable.size_middle1 },
        //mRAW+M1/Normal
        { 0x01640512, R.drawable.type_mraw, R.drawable.raw_jpeg_plus,R.drawable.quality_normal, R.drawable.size_middle1 },
        //mRAW+M2/Fine
        { 0x01640613, R.drawable.type_mraw, R.drawable.raw_jpeg_plus,R.drawable.quality_fine, R.drawable.size_middle2 },
        //mRAW+M2/Normal
        { 0x01640612, R.drawable.type_mraw, R.drawable.raw_jpeg_plus,R.drawable.quality_normal, R.drawable.size_middle2 },
        //mRAW+S/Fine
        { 0x01640213, R.drawable.type_mraw, R.drawable.raw_jpeg_plus,R.drawable.quality_fine, R.drawable.size_small },
        //mRAW+S/Normal
        { 0x01640212, R.drawable.type_mraw, R.drawable.raw_jpeg_plus,R.drawable.quality_normal, R.drawable.size_small },
        //mRAW+S1/Fine
        { 0x01640E13, R.drawable.type_mraw, R.drawable.raw_jpeg_plus,R.drawable.quality_fine, R.drawable.size_small1 },
        //mRAW+S1/Normal
        { 0x01640E12, R.drawable.type_mraw, R.drawable.raw_jpeg_plus,R.drawable.quality_normal, R.drawable.size_small1 },

        //sRAW
        { 0x0264FF0F, R.drawable.type_sraw,0,0, 0 },
        //sRAW + L
        { 0x02640010, R.drawable.type_sraw, R.drawable.raw_jpeg_plus,0, R.drawable.size_large },
        //sRAW + M1
        { 0x02640510, R.drawable.type_sraw, R.drawable.raw_jpeg_plus,0, R.drawable.size_middle1 },
        //sRAW + M2
        { 0x02640610, R.drawable.type_sraw, R.drawable.raw_jpeg_plus,0, R.drawable.size_middle2 },
        //sRAW + S
        { 0x02640210, R.drawable.type_sraw, R.drawable.raw_jpeg_plus,0, R.drawable.size_small },
        //sRAW + S2
        { 0x02640F13, R.drawable.type_sraw, R.drawable.raw_jpeg_plus,0, R.drawable.size_small2 },
        //sRAW + S3
        { 0x02641013, R.drawable.type_sraw, R.drawable.raw_jpeg_plus,0, R.drawable.size_small3 },
        //sRAW+L/Fine
        { 0x02640013, R.drawable.type_sraw, R.drawable.raw_jpeg_plus,R.drawable.quality_fine, R.drawable.size_large },
        //sRAW+L/Normal
        { 0x02640012, R.drawable.type_sraw, R.drawable.raw_jpeg_plus,R.drawable.quality_normal, R.drawable.size_large },
        //sRAW+M/Fine
        { 0x02640113, R.drawable.type_sraw, R.drawable.raw_jpeg_plus,R.drawable.quality_fine, R.drawable.size_middle },
        //sRAW+M/Normal
        { 0x02640112, R.drawable.type_sraw, R.drawable.raw_jpeg_plus,R.drawable.quality_normal, R.drawable.size_middle },
        //sRAW+M1/Fine
        { 0x02640513, R.drawable.type_sraw, R.drawable.raw_jpeg_plus,R.drawable.quality_fine, R.drawable.size_middle1 },
        //sRAW+M1/Normal
        { 0x02640512, R.drawable.type_sraw, R.drawable.raw_jpeg_plus,R.drawable.quality_normal, R.drawable.size_middle1 },
        //sRAW+M2/Fine
        { 0x02640613, R.drawable.type_sraw, R.drawable.raw_jpeg_plus,R.drawable.quality_fine, R.drawable.size_middle2 },
        //sRAW+M2/Normal
        { 0x02640612, R.drawable.type_sraw, R.drawable.raw_jpeg_plus,R.drawable.quality_normal, R.drawable.size_middle2 },
        //sRAW+S/Fine
        { 0x02640213, R.drawable.type_sraw, R.drawable.raw_jpeg_plus,R.drawable.quality_fine, R.drawable.size_small },
        //sRAW+S/Normal
        { 0x02640212, R.drawable.type_sraw, R.drawable.raw_jpeg_plus,R.drawable.quality_normal, R.drawable.size_small },
        //sRAW+S1/Fine
        { 0x02640E13, R.drawable.type_sraw, R.drawable.raw_jpeg_plus,R.drawable.quality_fine, R.drawable.size_small1 },
        //sRAW+S1/Normal
        { 0x02640E12, R.drawable.type_sraw, R.drawable.raw_jpeg_plus,R.drawable.quality_normal, R.drawable.size_small1 },


        { 0xffffffff, 0,0,0, 0 }
    };


    /**
     * Drive mode labels; codes 0x03 and 0x08 to 0x0f have no entry.
     */
    private static final LinkedHashMap<Integer,String> sDriveModeValue = new LinkedHashMap<Integer,String>() {{
        put(0x00,"Single");
        put(0x01,"Continuous");
        put(0x02,"Movie");
        put(0x04,"Continuous High");
        put(0x05,"Continuous Low");
        put(0x06,"Silent");
        put(0x07,"Self Time Custom");
        put(0x10,"Self Time 10sec");
        put(0x11,"Self Time 2sec");
        put(0x12,"Super High");
        put(0x13,"Silent Single");
        put(0x14,"Silent Continuous");
        put(0x15,"Silent HS Continuous");
        put(0x16,"Silent LS Continuous");
        put(0xffffffff,"Unknown");
    }};

    /**
     * Small icons per drive mode. 0x01 and 0x05 show the same picture, and 0x02 and 0x12 have
     * none.
     */
    private static final LinkedHashMap<Integer,Integer> sDriveModeValueImage = new LinkedHashMap<Integer,Integer>() {{
        put(0x00,R.drawable.drivemode_single);
        put(0x01,R.drawable.drivemode_contnu);
        put(0x02,0);
        put(0x04,R.drawable.drivemode_conti_high);
        put(0x05,R.drawable.drivemode_contnu);
        put(0x06,R.drawable.drivemode_silent_single);
        put(0x07,R.drawable.drivemode_self_custom);
        put(0x10,R.drawable.drivemode_self_10);
        put(0x11,R.drawable.drivemode_self_2);
        put(0x12,0);
        put(0x13,R.drawable.drivemode_soft_single);
        put(0x14,R.drawable.drivemode_soft_conti);
        put(0x15,R.drawable.drivemode_silent_highspeed_conti);
        put(0x16,R.drawable.drivemode_silent_lowspeed_conti);
        put(0xffffffff,0);
    }};

    /**
     * Button-sized counterpart of sDriveModeValueImage, with the same keys, read through
     * getPropertyValueButtonImage. A key added to one table needs the same key in the other for
     * both icon kinds to exist.
     */
    private static final LinkedHashMap<Integer,Integer> sDriveModeValueButtonImage = new LinkedHashMap<Integer,Integer>() {{
        put(0x00,R.drawable.set_drive_single);
        put(0x01,R.drawable.set_drive_continu);
        put(0x02,0);
        put(0x04,R.drawable.set_drive_conti_high);
        put(0x05,R.drawable.set_drive_continu);
        put(0x06,R.drawable.set_drive_silent_single);
        put(0x07,R.drawable.set_drive_self_custom);
        put(0x10,R.drawable.set_drive_self_10);
        put(0x11,R.drawable.set_drive_self_2);
        put(0x12,0);
        put(0x13,R.drawable.set_drive_soft_single);
        put(0x14,R.drawable.set_drive_soft_conti);
        put(0x15,R.drawable.set_drive_silent_highspeed_conti);
        put(0x16,R.drawable.set_drive_silent_lowspeed_conti);
        put(0xffffffff,0);
    }};
    
    /**
     * AF mode labels; code 0x04 and the -1 key both read Unknown.
     */
    private static final LinkedHashMap<Integer,String> sAFModeValue = new LinkedHashMap<Integer,String>() {{
        put(0x00,"OneShot");
        put(0x01,"AI Servo");
        put(0x02,"AI Focus");
        put(0x03,"Manual");
        put(0x04,"Unknown");
        put(0x05,"DEP");
        put(0x06,"A-DEP");
        put(0xffffffff, "Unknown");
    }};

    /**
     * Only codes 0x00 to 0x03 have icons.
     */
    private static final LinkedHashMap<Integer,Integer> sAFModeValueImage = new LinkedHashMap<Integer,Integer>() {{
        put(0x00,R.drawable.afmode_oneshot);
        put(0x01,R.drawable.afmode_aiservo);
        put(0x02,R.drawable.afmode_aifocus);
        put(0x03,R.drawable.afmode_manual);
        put(0x04,0);
        put(0x05,0);
        put(0x06,0);
        put(0xffffffff,0);
    }};

    /**
     * Live-view AF mode icons. The entries are put out of numeric order, which LinkedHashMap
     * keeps, and 0x03 and 0x04 share one icon.
     */
    private static final LinkedHashMap<Integer,Integer> sEvfAFModeValueImage = new LinkedHashMap<Integer,Integer>() {{
        put(0x01,R.drawable.afmode_flame_single);
        put(0x03, R.drawable.afmode_flame_plural);
        put(0x02,R.drawable.afmode_touch_2);
        put(0x00, R.drawable.afmode_quick);
        put(0x04,R.drawable.afmode_flame_plural);
        put(0xffffffff,0);
    }};
    
    /**
     * Button icons for the live-view AF modes, keyed like sEvfAFModeValueImage and again sharing
     * one picture for 0x03 and 0x04.
     */
    private static final LinkedHashMap<Integer,Integer> sEvfAFModeValueButtonImage = new LinkedHashMap<Integer,Integer>() {{
        put(0x01,R.drawable.set_afmode_live);
        put(0x03, R.drawable.set_afmode_multi);
        put(0x02,R.drawable.set_afmode_face);
        put(0x00, R.drawable.set_afmode_quick);
        put(0x04,R.drawable.set_afmode_multi);
        put(0xffffffff,0);
    }};
    
    
    /**
     * White balance labels. Codes 0x0a to 0x0c come after 0x13 in put order, and 0x07 and 0x0d
     * have no entry. The -1 key reads Click and 0xfffffffe (-2) reads Pasted, in place of Unknown.
     */
    private static final LinkedHashMap<Integer,String> sWBValue = new LinkedHashMap<Integer,String>() {{
        put(0x00,"Auto");
        put(0x01,"Daylight");
        put(0x02,"Cloudy");
        put(0x03,"Tangsten");
        put(0x04,"Fluorescent");
        put(0x05,"Strobe");
        put(0x06,"White Paper");
        put(0x08,"Shade");
        put(0x09,"Color Temp");
        put(0x0e,"Fluorescent H");
        put(0x0f,"White Paper2");
        put(0x10,"White Paper3");
        put(0x11,"Under Warter");
        put(0x12,"White Paper4");
        put(0x13,"White Paper5");
        put(0x0a,"PCSet1");
        put(0x0b,"PCSet2");
        put(0x0c,"PCSet3");
        put(0x14,"PCSet4");
        put(0x15,"PCSet5");
        put(0x16,"Star Sky");
        put(0x17,"AWB White");
        put(0xffffffff, "Click");
        put(0xfffffffe, "Pasted");
    }};

    /**
     * Icons for the same keys as sWBValue; several keys, including both negative ones, map to 0.
     */
    private static final LinkedHashMap<Integer,Integer> sWBValueImage = new LinkedHashMap<Integer,Integer>() {{
        put(0x00,R.drawable.wbmode_auto);
        put(0x01,R.drawable.wbmode_daylight);
        put(0x02,R.drawable.wbmode_cloudy);
        put(0x03,R.drawable.wbmode_tungsten);
        put(0x04,R.drawable.wbmode_fluorescent);
        put(0x05,R.drawable.wbmode_storbe);
        put(0x06,R.drawable.wbmode_manual1);
        put(0x08,R.drawable.wbmode_shade);
        put(0x09,R.drawable.wbmode_color_temp);
        put(0x0e,0);
        put(0x0f,R.drawable.wbmode_manual2);
        put(0x10,R.drawable.wbmode_manual3);
        put(0x11,0);
        put(0x12,R.drawable.wbmode_manual4);
        put(0x13,R.drawable.wbmode_manual5);
        put(0x0a,R.drawable.wbmode_pcset1);
        put(0x0b,R.drawable.wbmode_pcset2);
        put(0x0c,R.drawable.wbmode_pcset3);
        put(0x14,R.drawable.wbmode_pcset4);
        put(0x15,R.drawable.wbmode_pcset5);
        put(0x16,0);
        put(0x17,R.drawable.wbmode_awbwhite);
        put(0xffffffff, 0);
        put(0xfffffffe, 0);
    }};

    /**
     * Exposure compensation labels from +6 to -6. Negative steps use the low byte of the code, so
     * -1/3 is 0xfd (253) and -1 is 0xf8, and a caller passing a sign-extended int such as -3 finds
     * no entry and gets "". Each whole step is 8 codes, and the codes +3, +4 and +5 from it carry
     * the 1/3, 1/2 and 2/3 labels.
     */
    private static final LinkedHashMap<Integer,String> sExposureCompensationValue = new LinkedHashMap<Integer,String>() {{
        put(0x30,"+6");
        put(0x2d,"+5 2/3");
        put(0x2c,"+5 1/2");
        put(0x2b,"+5 1/3");
        put(0x28,"+5");
        put(0x25,"+4 2/3");
        put(0x24,"+4 1/2");
        put(0x23,"+4 1/3");
        put(0x20,"+4");
        put(0x1d,"+3 2/3");
        put(0x1c,"+3 1/2");
        put(0x1b,"+3 1/3");
        put(0x18,"+3");
        put(0x15,"+2 2/3");
        put(0x14,"+2 1/2");
        put(0x13,"+2 1/3");
        put(0x10,"+2");
        put(0x0d,"+1 2/3");
        put(0x0c,"+1 1/2");
        put(0x0b,"+1 1/3");
        put(0x08,"+1");
        put(0x05,"+2/3");
        put(0x04,"+1/2");
        put(0x03,"+1/3");
        put(0x00,"0");
        put(0xfd,"-1/3");
        put(0xfc,"-1/2");
        put(0xfb,"-2/3");
        put(0xf8,"-1");
        put(0xf5,"-1 1/3");
        put(0xf4,"-1 1/2");
        put(0xf3,"-1 2/3");
        put(0xf0,"-2");
        put(0xed,"-2 1/3");
        put(0xec,"-2 1/2");
        put(0xeb,"-2 2/3");
        put(0xe8,"-3");
        put(0xe5,"-3 1/3");
        put(0xe4,"-3 1/2");
        put(0xe3,"-3 2/3");
        put(0xe0,"-4");
        put(0xdd,"-4 1/3");
        put(0xdc,"-4 1/2");
        put(0xdb,"-4 2/3");
        put(0xd8,"-5");
        put(0xd5,"-5 1/3");
        put(0xd4,"-5 1/2");
        put(0xd3,"-5 2/3");
        put(0xd0,"-6");
        put(0xffffffff,"Unknown");
        put(0xffffffff,"Unknown");
    }};

    /**
     * Temperature-status icons. 0x01 and 0x03 share the overheat picture, 0x05 shows the overcool
     * one, and 0x00 maps to btn_actionbar_flat_nomal.
     */
    private static final LinkedHashMap<Integer,Integer> sTempStatusValueImage = new LinkedHashMap<Integer,Integer>() {{
        put(0x00,R.drawable.btn_actionbar_flat_nomal);
        put(0x01,R.drawable.overheat);
        put(0x03,R.drawable.overheat);
        put(0x05,R.drawable.overcool);
        put(0xffffffff,0);
    }};
    

    /**
     * Movie size icons, keyed by values of RC_PropID_MovieSize; 0x02 has no icon.
     */
    private static final LinkedHashMap<Integer,Integer> sMovieSizeValueImage = new LinkedHashMap<Integer,Integer>() {{
        put(0x00,R.drawable.quality_fhd);
        put(0x01,R.drawable.quality_hd);
        put(0x02,0);
        put(0x03,R.drawable.quality_4k);
        put(0xffffffff,0);
    }};


    /**
     * 0x00 and 0x01 have no frame-rate icon, while 0x02 to 0x09 each have one.
     */
    private static final LinkedHashMap<Integer,Integer> sMovieFrameRateValueImage = new LinkedHashMap<Integer,Integer>() {{
        put(0x00,0);
        put(0x01,0);
        put(0x02,R.drawable.movie_frame_23_98p);
        put(0x03,R.drawable.movie_frame_24_00p);
        put(0x04,R.drawable.movie_frame_25_00p);
        put(0x05,R.drawable.movie_frame_29_97p);
        put(0x06,R.drawable.movie_frame_50_00p);
        put(0x07,R.drawable.movie_frame_59_94p);
        put(0x08,R.drawable.movie_frame_100_0p);
        put(0x09,R.drawable.movie_frame_119_9p);
        put(0xffffffff,0);
    }};

    /**
     * Keys are 0x01 to 0x04 plus RC_MOVIE_STRUCTURE_IPB_Light (0x0d); 0x02 has no icon.
     */
    private static final LinkedHashMap<Integer,Integer> sMovieStructureValueImage = new LinkedHashMap<Integer,Integer>() {{
        put(0x01,R.drawable.movie_structure_alli);
        put(0x02,0);
        put(0x03,R.drawable.movie_structure_ipb);
        put(0x04,R.drawable.movie_structure_mjpeg);
        put(RC_MOVIE_STRUCTURE_IPB_Light,R.drawable.movie_structure_ipblight);
        put(0xffffffff,0);
    }};


    /**
     * Container codes 0x00 and 0x01 each have a file-type picture.
     */
    private static final LinkedHashMap<Integer,Integer> sMovieContainerValueImage = new LinkedHashMap<Integer,Integer>() {{
        put(0x00,R.drawable.movie_filetype_mov);
        put(0x01,R.drawable.movie_filetype_mp4);
        put(0xffffffff,0);
    }};


    /**
     * Sparse slider labels, one per whole stop of sTvValue (every 8 codes). Fractions drop the
     * "1/", so 0x48 is "4" here but "1/4" in sTvValue, and intermediate codes such as 0x4b have no
     * entry and give "".
     */
    private static final LinkedHashMap<Integer,String> sTvValueSlider = new LinkedHashMap<Integer,String>() {{
        put(0x0c,"B");
        put(0x10,"30''");
        put(0x18,"15''");
        put(0x20,"8''");
        put(0x28,"4''");
        put(0x30,"2''");
        put(0x38,"1''");
        put(0x40,"0''5");
        put(0x48,"4");
        put(0x50,"8");
        put(0x58,"15");
        put(0x60,"30");
        put(0x68,"60");
        put(0x70,"125");
        put(0x78,"250");
        put(0x80,"500");
        put(0x88,"1000");
        put(0x90,"2000");
        put(0x98,"4000");
        put(0xa0,"8000");
        put(0xffffffff,"Unknown");
    }};

    /**
     * Whole-stop aperture marks for the slider, one every 8 codes from 0x08 to 0x70.
     */
    private static final LinkedHashMap<Integer,String> sAvValueSlider = new LinkedHashMap<Integer,String>() {{
        put(0x08,"1.0");
        put(0x10,"1.4");
        put(0x18,"2.0");
        put(0x20,"2.8");
        put(0x28,"4.0");
        put(0x30,"5.6");
        put(0x38,"8.0");
        put(0x40,"11");
        put(0x48,"16");
        put(0x50, "22");
        put(0x58,"32");
        put(0x60,"45");
        put(0x68,"64");
        put(0x70,"91");
        put(0xffffffff,"Unknown");
    }};

    /**
     * ISO slider marks: A for 0x00, plus the whole stops from 100 to 51200. A code without a mark
     * gives "", which checkCameraReplace may still replace.
     */
    private static final LinkedHashMap<Integer,String> sISOValueSlider = new LinkedHashMap<Integer,String>() {{
        put(0x00, "A");
        put(0x48 ,"100");
        put(0x50, "200");
        put(0x58,"400");
        put(0x60,"800");
        put(0x68,"1600");
        put(0x70,"3200");
        put(0x78,"6400");
        put(0x80,"12800");
        put(0x88,"25600");
        put(0x90,"51200");
        put(0xffffffff,"Unknown");
    }};

    /**
     * Whole-step exposure compensation marks, using the same low-byte codes as
     * sExposureCompensationValue (0xf8 for -1).
     */
    private static final LinkedHashMap<Integer,String> sExposureCompensationValueSlider = new LinkedHashMap<Integer,String>() {{
        put(0x30,"+6");
        put(0x28,"+5");
        put(0x20,"+4");
        put(0x18,"+3");
        put(0x10,"+2");
        put(0x08,"+1");
        put(0x00,"0");
        put(0xf8,"-1");
        put(0xf0,"-2");
        put(0xe8,"-3");
        put(0xe0,"-4");
        put(0xd8,"-5");
        put(0xd0,"-6");
        put(0xffffffff,"Unknown");
    }};

    /**
     * Same entries as sDriveModeValue, so the slider and normal labels for drive mode agree.
     */
    private static final LinkedHashMap<Integer,String> sDriveModeValueSlider = new LinkedHashMap<Integer,String>() {{
        put(0x00,"Single");
        put(0x01,"Continuous");
        put(0x02,"Movie");
        put(0x04,"Continuous High");
        put(0x05,"Continuous Low");
        put(0x06,"Silent");
        put(0x07,"Self Time Custom");
        put(0x10,"Self Time 10sec");
        put(0x11,"Self Time 2sec");
        put(0x12,"Super High");
        put(0x13,"Silent Single");
        put(0x14,"Silent Continuous");
        put(0x15,"Silent HS Continuous");
        put(0x16,"Silent LS Continuous");
        put(0xffffffff,"Unknown");
    }};

    /**
     * Same entries as sAFModeValue.
     */
    private static final LinkedHashMap<Integer,String> sAfModeValueSlider = new LinkedHashMap<Integer,String>() {{
        put(0x00,"OneShot");
        put(0x01,"AI Servo");
        put(0x02,"AI Focus");
        put(0x03,"Manual");
        put(0x04,"Unknown");
        put(0x05,"DEP");
        put(0x06,"A-DEP");
        put(0xffffffff, "Unknown");
    }};

    /**
     * Live-view AF mode labels, put in the same order as the icon tables above.
     */
    private static final LinkedHashMap<Integer,String> sEvfAfModeValue = new LinkedHashMap<Integer,String>() {{
        put(0x01,"Live");
        put(0x03, "LiveMulti");
        put(0x02,"LiveFace");
        put(0x00, "Quick");
        put(0x04,"Smooth Zone AF");
        put(0xffffffff, "Unknown");
    }};

    /**
     * Identical to sEvfAfModeValue, held separately for the slider lookup.
     */
    private static final LinkedHashMap<Integer,String> sEvfAfModeValueSlider = new LinkedHashMap<Integer,String>() {{
        put(0x01,"Live");
        put(0x03, "LiveMulti");
        put(0x02,"LiveFace");
        put(0x00, "Quick");
        put(0x04,"Smooth Zone AF");
        put(0xffffffff, "Unknown");
    }};

    // declared before the lookup tables below, which read them during static initialization
    private static final LinkedHashMap<Integer,String> sSoundRecValue = new LinkedHashMap<Integer,String>() {{
        // Codes start at 0x01, so 0x00 has no label.
        put(0x01,"Sound Record OFF");
        put(0x02,"Sound Record Auto");
        put(0x03,"Sound Record Manual");
        put(0x04,"Sound Record Line Input");
        put(0xffffffff, "Unknown");
    }};

    /**
     * Auto (0x02) has no icon, while OFF, manual and line input each have one.
     */
    private static final LinkedHashMap<Integer,Integer> sSoundRecValueImage = new LinkedHashMap<Integer,Integer>() {{
        put(0x01,R.drawable.movie_soundrecord_off);
        put(0x02,0);
        put(0x03,R.drawable.movie_soundrecord_manual);
        put(0x04,R.drawable.movie_soundrecord_linein);
        put(0xffffffff, 0);
    }};

    /**
     * Two-state setting: 0x00 is off and 0x01 is on.
     */
    private static final LinkedHashMap<Integer,String> sWindCutValue = new LinkedHashMap<Integer,String>() {{
        put(0x00,"Wind Cut OFF");
        put(0x01,"Wind Cut ON");
        put(0xffffffff, "Unknown");
    }};

    /**
     * Only the ON state has an icon; OFF maps to 0, so the caller gets no picture.
     */
    private static final LinkedHashMap<Integer,Integer> sWindCutValueImage = new LinkedHashMap<Integer,Integer>() {{
        put(0x00,0);
        put(0x01,R.drawable.movie_sound_windcut);
        put(0xffffffff, 0);
    }};

    /**
     * Two-state setting with the same 0x00 off / 0x01 on coding as wind cut.
     */
    private static final LinkedHashMap<Integer,String> sAttenuatorValue = new LinkedHashMap<Integer,String>() {{
        put(0x00,"Attenuator OFF");
        put(0x01,"Attenuator ON");
        put(0xffffffff, "Unknown");
    }};

    /**
     * As with wind cut, only the ON state shows an icon.
     */
    private static final LinkedHashMap<Integer,Integer> sAttenuatorValueImage = new LinkedHashMap<Integer,Integer>() {{
        put(0x00,0);
        put(0x01,R.drawable.movie_sound_attenuator);
        put(0xffffffff, 0);
    }};

    
    /**
     * Short-label table per property ID, read by getPropertyValueString and used as the fallback
     * of getPropertyValueStringLong. The LinkedHashMap tables are stored through their HashMap
     * supertype. Icon-only properties such as TempStatus are absent, so only the IDs put here may
     * be passed to getPropertyValueString.
     */
    private static final HashMap<Integer,HashMap<Integer,String>> sPropertyDataS = new HashMap<Integer,HashMap<Integer,String>>() {{
        put(EOSProperty.EOS_PropID_AEMode, sAEModeValue);
        put(EOSProperty.EOS_PropID_AEModeMovie, sAEModeMovieValue);
        put(EOSProperty.EOS_PropID_Tv, sTvValue);
        put(EOSProperty.EOS_PropID_Av, sAvValue);
        put(EOSProperty.EOS_PropID_ISOSpeed, sISOValue);
        put(EOSProperty.EOS_PropID_MeteringMode, sMeteringModeValue);
        put(EOSProperty.EOS_PropID_ImageQuality, sImageQualityValue);
        put(EOSProperty.EOS_PropID_AFMode, sAFModeValue);
        put(EOSProperty.EOS_PropID_Evf_AFMode, sEvfAfModeValue);
        put(EOSProperty.EOS_PropID_DriveMode, sDriveModeValue);
        put(EOSProperty.EOS_PropID_WhiteBalance, sWBValue);
        put(EOSProperty.EOS_PropID_ExposureCompensation, sExposureCompensationValue);
        put(EOSProperty.EOS_PropID_MovieSoundRecord, sSoundRecValue);
        put(EOSProperty.EOS_PropID_WindCut, sWindCutValue);
        put(EOSProperty.EOS_PropID_Attenuator, sAttenuatorValue);
    }}; 
    /**
     * Long labels exist only for Av; every other property falls back to sPropertyDataS.
     */
    private static final HashMap<Integer,HashMap<Integer,String>> sPropertyDataL = new HashMap<Integer,HashMap<Integer,String>>() {{
        put(EOSProperty.EOS_PropID_Av, sAvValueL);
    }};

    /**
     * Slider label tables for seven properties; getPropertyValueSliderString requires the property
     * to be one of them.
     */
    private static final HashMap<Integer,HashMap<Integer,String>> sPropertyDataSlider = new HashMap<Integer,HashMap<Integer,String>>() {{
        put(EOSProperty.EOS_PropID_Tv, sTvValueSlider);
        put(EOSProperty.EOS_PropID_Av, sAvValueSlider);
        put(EOSProperty.EOS_PropID_ISOSpeed, sISOValueSlider);
        put(EOSProperty.EOS_PropID_ExposureCompensation, sExposureCompensationValueSlider);
        put(EOSProperty.EOS_PropID_DriveMode, sDriveModeValueSlider);
        put(EOSProperty.EOS_PropID_AFMode, sAfModeValueSlider);
        put(EOSProperty.EOS_PropID_Evf_AFMode, sEvfAfModeValueSlider);
    }};
    /**
     * Icon tables, mixing EOSProperty IDs with the four RC_PropID_Movie IDs of this class.
     * BatteryLevel is absent because getPropertyValueImage computes that icon instead.
     */
    private static final HashMap<Integer,HashMap<Integer,Integer>> sPropertyDataImage = new HashMap<Integer,HashMap<Integer,Integer>>() {{
        put(EOSProperty.EOS_PropID_AEMode, sAEModeValueImage);
        put(EOSProperty.EOS_PropID_AEModeMovie, sAEModeMovieValueImage);
        put(EOSProperty.EOS_PropID_MeteringMode, sMeteringModeValueImage);
        put(EOSProperty.EOS_PropID_AFMode, sAFModeValueImage);
        put(EOSProperty.EOS_PropID_DriveMode, sDriveModeValueImage);
        put(EOSProperty.EOS_PropID_Evf_AFMode, sEvfAFModeValueImage);
        put(EOSProperty.EOS_PropID_WhiteBalance, sWBValueImage);
        put(EOSProperty.EOS_PropID_TempStatus, sTempStatusValueImage);
        put(EOSProperty.EOS_PropID_MovieSoundRecord, sSoundRecValueImage);
        put(EOSProperty.EOS_PropID_WindCut, sWindCutValueImage);
        put(EOSProperty.EOS_PropID_Attenuator, sAttenuatorValueImage);
        put(RC_PropID_MovieSize, sMovieSizeValueImage);
        put(RC_PropID_MovieFrameRate, sMovieFrameRateValueImage);
        put(RC_PropID_MovieStructure, sMovieStructureValueImage);
        put(RC_PropID_MovieContainer, sMovieContainerValueImage);
    }};

    /**
     * Button icons exist only for drive mode and live-view AF mode.
     */
    private static final HashMap<Integer,HashMap<Integer,Integer>> sPropertyDataButtonImage = new HashMap<Integer,HashMap<Integer,Integer>>() {{
        put(EOSProperty.EOS_PropID_DriveMode, sDriveModeValueButtonImage);
        put(EOSProperty.EOS_PropID_Evf_AFMode, sEvfAFModeValueButtonImage);
    }}; 
    
    
    /**
     * Looks up the property's table, then the value; a value missing from the table gives ""
     * rather than null. The returned map is used without a null check, so the property must be in
     * sPropertyDataS. Example: Tv code 0x70 gives 1/125.
     */
    public static String getPropertyValueString(int inPropertyID, int inValue)
    {
        HashMap<Integer,String> map = sPropertyDataS.get(inPropertyID);
        String value = map.get(inValue);
        // Unlisted codes, such as AE mode 0x0012, take this branch.
        if (value == null) {
            value = "";
        }
        return value;
    }

    /**
     * Returns the long label when the property has one in sPropertyDataL, and the short label
     * otherwise. For example, Av 0x20 gives F2.8 and Tv 0x20 gives 8''. As with
     * getPropertyValueString, the property must have a table in one of the two maps.
     */
    public static String getPropertyValueStringLong(int inPropertyID, int inValue)
    {
        HashMap<Integer,String> map = sPropertyDataL.get(inPropertyID);
        // This fallback is taken for every property but Av.
        if (map == null) {
            map = sPropertyDataS.get(inPropertyID);
        }
        String value = map.get(inValue);
        if (value == null) {
            value = "";
        }
        return value;
    }    
    
    /**
     * Returns defaultValue unless the property is ISO speed and a connected camera supplies its
     * own string for this code through getISOExtentionStr; in that case the camera's string wins.
     * Any other property, an uninitialized core or a disconnected camera leaves defaultValue
     * unchanged.
     */
    public static String checkCameraReplace(String defaultValue, int inPropertyID, int inValue)
    {
        String strReturn = defaultValue;
        if (inPropertyID == EOSProperty.EOS_PropID_ISOSpeed)
        {
            EOSCore core = EOSCore.getInstance();
            // The && chain short-circuits, so getConnectedCamera() is dereferenced only after it
            // has been seen non-null.
            if (core.isInitialized()
                    && core.getConnectedCamera() != null
                    && core.getConnectedCamera().isConnected()) {
                String strReplace = core.getConnectedCamera().getISOExtentionStr(inValue);
                // A null result means the camera offers no replacement, so the table label stays.
                if (strReplace != null)
                {
                    strReturn = strReplace;
                }
            }
        }
        return strReturn;
    }
    
    /**
     * Builds the slider mark from sPropertyDataSlider and then passes it through
     * checkCameraReplace, so ISO marks can come from the camera. Example: Tv 0x50 gives "8" and Tv
     * 0x4b gives "". The property must be one of the seven in sPropertyDataSlider, since the map
     * is used without a null check.
     */
    public static String getPropertyValueSliderString(int inPropertyID, int inValue)
    {
        HashMap<Integer,String> map = sPropertyDataSlider.get(inPropertyID);
            String value = map.get(inValue);
        if (value == null) {
            value = "";
        }
        // The empty string is passed on as the default too, so an ISO code without a slider mark
        // can still get the camera's string.
        return checkCameraReplace(value, inPropertyID, inValue);
    }

    /**
     * Returns a drawable resource ID, or 0 for no icon. Battery level is computed from thresholds
     * on inValue that depend on the camera's segment type, and every other property goes through
     * sPropertyDataImage. Unlike the string getters, a property with no table returns 0 instead of
     * being dereferenced.
     */
    public static int getPropertyValueImage(int inPropertyID, int inValue)
    {
        Integer retValue = null;
        // The battery icon needs a connected camera; with no connection, retValue stays null and
        // the method returns 0.
        if (inPropertyID== EOSProperty.EOS_PropID_BatteryLevel)
        {
            EOSCore core = EOSCore.getInstance();
            if (core.isInitialized()
                    && core.getConnectedCamera() != null
                    && core.getConnectedCamera().isConnected())
            {
                // Segment type 0 uses four bands split at 80, 50 and 30; any other type uses five,
                // split at 70, 50, 20 and 10. Example: inValue 60 gives battery_3 for type 0 and
                // battery_4 otherwise.
                if (core.getConnectedCamera().getTypeOfButterySegment() == 0)
                {
                    // -1 is tested first because, as a value below every threshold, it would
                    // otherwise fall to battery_1.
                    if (inValue == -1)
                    {
                        retValue = R.drawable.battery_ac;
                    }
                    else if (inValue >= 80)
                    {
                        // The highest threshold is tested first, so each value stops at the first
                        // band whose lower bound it meets.
                        retValue = R.drawable.battery_4_2;
                    }
                    else if (inValue >= 50)
                    {
                        retValue = R.drawable.battery_3;
                    }
                    else if (inValue >= 30)
                    {
                        retValue = R.drawable.battery_2;
                    }
                    else
                    {
                        // Anything under 30, including negative values other than -1, lands here.
                        retValue = R.drawable.battery_1;
                    }
                }
                else
                {
                    if (inValue == -1)
                    {
                        retValue = R.drawable.battery_ac;
                    }
                    else if (inValue >= 70)
                    {
                        retValue = R.drawable.battery_5;
                    }
                    else if (inValue >= 50)
                    {
                        retValue = R.drawable.battery_4;
                    }
                    else if (inValue >= 20)
                    {
                        retValue = R.drawable.battery_3;
                    }
                    else if (inValue >= 10)
                    {
                        retValue = R.drawable.battery_2;
                    }
                    else
                    {
                        // Anything under 10, including negative values other than -1, lands here.
                        retValue = R.drawable.battery_1;
                    }
                }
            }
        }
        else
        {
            HashMap<Integer,Integer> map = sPropertyDataImage.get(inPropertyID);
            if (map == null)
            {
                // A property without an icon table gets no icon.
                return 0;
            }
            // This is null when the code is not in the table; the check below handles it.
            retValue = map.get(inValue);
        }
        
        // Both branches meet here. A null from either becomes 0, and the Integer is unboxed on
        // return.
        if (retValue == null) {
            retValue = new Integer(0);
        }
        return retValue;
    }

    
    
    /**
     * Same lookup as the table branch of getPropertyValueImage, but against the button icon
     * tables. Only drive mode and live-view AF mode can return non-zero, and any other property or
     * unlisted code gives 0.
     */
    public static int getPropertyValueButtonImage(int inPropertyID, int inValue)
    {
        HashMap<Integer,Integer> map = sPropertyDataButtonImage.get(inPropertyID);
        if (map == null)
        {
            return 0;
        }
        Integer retValue = map.get(inValue);
        if (retValue == null) {
            retValue = new Integer(0);
        }
        return retValue;
    }
    
    
    

    /**
     * Shows an image-quality code as up to four icons in the given view: RAW type, the RAW+JPEG
     * plus sign, the fine/normal mark and the JPEG size. The view must contain the four
     * capture_property_imageq_quality_image ImageViews. -1 hides all four, and a code with no
     * QImageID row leaves the views as they were.
     */
    public static void assignImageQualityBitmap(View view, int nowValue)
    {
        ImageView v0 = (ImageView)view.findViewById(R.id.capture_property_imageq_quality_image_t0);
        ImageView v1 = (ImageView)view.findViewById(R.id.capture_property_imageq_quality_image_b0);
        ImageView v2 = (ImageView)view.findViewById(R.id.capture_property_imageq_quality_image_b1);
        ImageView v3 = (ImageView)view.findViewById(R.id.capture_property_imageq_quality_image_b2);
        
        // -1 is also the sentinel of QImageID, so it is handled before the search instead of being
        // matched as a row.
        if (nowValue != -1)
        {
            // Linear scan up to the sentinel row, ended early by the break at the first match.
            // Example: 0x0010FF0F (L) matches the first row and shows only v3 with size_large,
            // while 0x00640013 shows all four icons.
            for (int ii = 0; QImageID[ii][0] != -1; ii++)
            {
                if (QImageID[ii][0] == nowValue)
                {
                    //設定
                    v0.setImageResource(QImageID[ii][1]);
                    v1.setImageResource(QImageID[ii][2]);
                    v2.setImageResource(QImageID[ii][3]);
                    v3.setImageResource(QImageID[ii][4]);
                    // A column of 0 hides its view with View.GONE, which takes no layout space, so
                    // the remaining icons close up.
                    v0.setVisibility(QImageID[ii][1]==0?View.GONE:View.VISIBLE);
                    v1.setVisibility(QImageID[ii][2]==0?View.GONE:View.VISIBLE);
                    v2.setVisibility(QImageID[ii][3]==0?View.GONE:View.VISIBLE);
                    v3.setVisibility(QImageID[ii][4]==0?View.GONE:View.VISIBLE);
                    break;
                }
            }
        }
        else
        {
            // With no known quality, every icon is hidden.
            v0.setVisibility(View.GONE);
            v1.setVisibility(View.GONE);
            v2.setVisibility(View.GONE);
            v3.setVisibility(View.GONE);
        }
    }
    
}
