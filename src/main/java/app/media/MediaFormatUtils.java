package app.media;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.Path;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.animation.AnimationUtils;
import android.view.animation.PathInterpolator;
import android.widget.TextView;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.CameraItem;
import com.fenrovex.eos.EosFormat;
import com.google.android.gms.internal.auth.p_2;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import jp.co.fenrovex.ic.cameraconnect.R;

import androidx.core.graphics.PathParser;

import app.util.EventCodeMapper;


/**
 * Common utilities for the various media gallery activities
 */
public abstract class MediaFormatUtils
{    
    /**
     * Returns the video format name associated with the passed in file.
     * 
     * @param item
     *            {@link CameraItem} instance for which the video format shall
     *            be returned
     * 
     * @return video format name (i.e. XF-AVC S YCC420 8bit), or null if not known
     */
	public static String getVideoFormatName(CameraItem item)
	{
		String formatText = null;
        // Fill combined format string
		int format = item.getMovieCompression();
		int sampling = item.getChromaSampling();
		// If either value is 0, the result is null.
		if (format != 0 && sampling != 0)
		{
			int bitDepth = 0;
			synchronized (item) 
			{
				bitDepth = item.bitDepth;
			}
			switch (EventCodeMapper.d(format)) 
			{
				case 0:
				{
					// Only 422 10-bit and 420 8-bit are named here. Any other sampling and depth
					// pair leaves null.
					if (sampling == 2 && bitDepth == 10)
					{
						formatText = "XF-AVC S YCC422 10bit";
					}
					else if (sampling == 1 && bitDepth == 8)
					{
						formatText = "XF-AVC S YCC420 8bit";
					}
					break;
				}
				case 2:
				{
					if (sampling == 2 && bitDepth == 10)
					{
						formatText = "XF-HEVC S YCC422 10bit";
					}
					else if (sampling == 1 && bitDepth == 10)
					{
						formatText = "XF-HEVC S YCC420 10bit";
					}
					break;
				}
			}
		}
		return formatText;
	}
	
	/**
	 * Returns the image resource id of the format label associated with the
	 * passed in CameraItem instance.
	 * 
	 * @param item
	 *            {@link CameraItem} instance for which the format label shall
	 *            be returned
	 * 
	 * @return RID of the format label drawable
	 */
    public static int getThumbnailResId(CameraItem item)
    {
        // A null item gets 0, the same as an unknown format.
        if(item == null)
        {
            return 0;
        }

        boolean burstMode;
        synchronized (item)
        {
            burstMode = item.isRawBurst;
        }
        int burstCount = 0;
        // A burst count of 1 or less takes the normal format path.
        if (burstMode)
        {
            synchronized (item)
            {
                burstCount = item.rawBurstFrameCount;
            }
        }

        // format is a local code. The mapped value, not the code itself, picks the drawable below.
        int format = 1;
        
        // Gallery item is a burst mode file
        if((burstMode) && (burstCount>1))
            format = 7;
        else
        {
            // The switch is on the enum ordinal, so reordering EosFormat constants changes which
            // case applies.
            switch(item.format.ordinal())
            {
                case 1:
                    if(item.getParent() != null)
                    {
                        format = 3;
                    }
                    break;
                case 2:
                case 3:
                case 4:
                case 5:
                case 10:
                    format = 2;
                    break;
                case 6:
                    if(null != item.getParent())
                    {
                        format = 9;
                    }
                    else
                    {
                        format = 8;
                    }
	            	break;
	            case 7:
	            	format = 6;
	            	break;
	            case 8:
	            	format = 5;
	            	break;
	            case 9:
	            {
	            	// Without metadata, format stays 1. If sampling or compression is 0, format is
	            	// 4. Compression values other than 1 and 3 keep 1.
	            	if(item.companion != null)
			        {
	        		    if(item.getChromaSampling() != 0 && item.getMovieCompression() != 0)
	        		    {
	        		        int compression = item.getMovieCompression();
                            if(compression == 3)
		                    {
	                        	format = 11;
	                        }
			                else if(compression == 1)
	                        {
				                format = 10;
			                }
	                    }
	        		    else
	        		    {
	        		    	format = 4;
	        		    }
			        }
			        break;
			    }
	            default:
	                break;
	        }
	    }
	    // Anything unlisted returns 0, the same as a null item.
	    switch (EventCodeMapper.d(format)) 
	    {
	        case 1:
	                return R.drawable.image_thumb_raw;
	        case 2:
	                return R.drawable.image_thumb_rawjpeg;
	        case 3:
	                return R.drawable.image_thumb_movie_mp4;
	        case 4:
	                return R.drawable.image_thumb_movie_mov;
	        case 5:
	                return R.drawable.image_thumb_movie_avi;
	        // Gallery item is a burst mode file
	        case 6:
	                return R.drawable.image_thumb_raw_burst;
	        case 7:
	    		{
		        	return R.drawable.image_thumb_heif;
	            }
	        case 8:
	    		{
		        	return R.drawable.image_thumb_rawheif;
	            }
	        case 9:
	        	return R.drawable.image_thumb_xf_avc;
	        case 10:
	        	return R.drawable.image_thumb_xf_hevc;
	        default:
	            break;
	    }
        
        // Not found, return default image
        return 0;
    }

    /**
     * Returns the format label (i.e. RAW, JPEG, etc..) associated with the
     * passed in CameraItem instance
     * 
     * @param item
     *            {@link CameraItem} instance for which the format label shall
     *            be returned
     * 
     * @return {@link String} containing the format name acronym (RAW, JPEG,
     *         RAW+JPEG, etc..) or the file name, depending on the camera;
     *         null if no camera is connected
     */
    public static String getFormatLabel(CameraItem item)
    {
        // Check camera instance
        EOSCamera camera = EOSCore.instance.camera;
        // No connected camera gives null, which differs from "" for an unsupported format.
        if (camera == null || !camera.connected)
        {
            return null;
        }

        // Check the file format (RAW, JPEG, RAW+JPEG)
        if (camera.getCameraMode() != 3)
        {
        	// Any label mode other than 3 shows file names, and a paired item's name is preferred.
        	if(item.getParent()!=null)
        	{
                // Gallery item is a raw+jpeg file
        		return item.getParent().fileName;
        	}
        	else
        	{
                // Gallery item is not a raw+jpeg file
                return item.fileName;
        	}
        }
        else if (item.getParent()!=null) 
        {
            // Gallery item is a raw+jpeg format
            return "RAW+JPEG";
        }
        // Jpeg file
        else if (item.format == EosFormat.EOS_FORMAT_JPEG)
        {
            return "JPEG";
        }
        // Raw file
        else if (item.format == EosFormat.EOS_FORMAT_CR2
                || item.format == EosFormat.EOS_FORMAT_CRW)
        {
            return "RAW";
        }
        else if (item.format == EosFormat.EOS_FORMAT_AVI)
        {
            return "AVI";
        }
        else if (item.format == EosFormat.EOS_FORMAT_MOV)
        {
        	return "MOV";
        }
        else if (item.format == EosFormat.EOS_FORMAT_MP4)
        {
        	return "MP4";
        }

        // File format not supported
        return "";
    }
    
    /**
     * Returns the file date and time of the passed in CameraItem instance
     * formatted as the locale's medium date followed by HH:mm:ss, in UTC
     * 
     * @param item
     *            {@link CameraItem} instance for which the date and time shall
     *            be returned
     * 
     * @return {@link String} containing the date and time string
     */
    public static String formatDateTime(CameraItem item)
    {
    	// A missing capture date gives "".
    	if(item.getShootingTime() != null)
    	{
	    	// Gets a UTC calendar set to the item's time.
	    	Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
	    	calendar.setTimeInMillis(item.getShootingTime().getTime());
	    	
			DateFormat formatDate = DateFormat.getDateInstance(
					DateFormat.MEDIUM, Locale.getDefault());
			
			// Both formatters use UTC, so the device offset is never applied; an epoch of 0 shows
			// 00:00:00.
			formatDate.setTimeZone(calendar.getTimeZone());
			String strDate = formatDate.format(calendar.getTime());
	
			// Locale.US keeps the time in 24-hour Western digits whatever the default locale.
			SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm:ss",Locale.US);
			sdf1.setTimeZone(calendar.getTimeZone());
			String strTime = sdf1.format(calendar.getTime());
			
			// Build final date time string
			// ex: Jul 19, 2007 08:51:03
			return strDate + " " + strTime;
    	}
		return "";
    }
    
    /**
     * Returns the RID of the rating icon associated with the passed in
     * CameraItem instance
     * 
     * @param item
     *            {@link CameraItem} instance for which the rating icon shall be
     *            returned
     * 
     * @return RID of the rating icon drawable
     */
    public static int getRatingIconResId(CameraItem item) 
	{
    	// Without metadata, or for a group rather than a file (file type 2), the result is 0.
    	// Mapped values outside 0-5 also give 0.
    	if (item.companion != null && item.getFileType() == 1)
    	{
            // item is an image so check the rating
            switch (EventCodeMapper.d(
                    item.getPriority()))
            {
                case 0:
                    return R.drawable.image_info_rating_0;
                case 1:
                    return R.drawable.image_info_rating_1;
                case 2:
                    return R.drawable.image_info_rating_2;
                case 3:
                    return R.drawable.image_info_rating_3;
                case 4:
                    return R.drawable.image_info_rating_4;
                case 5:
                    return R.drawable.image_info_rating_5;
                default:
                {
                    break;
                }
            }
    	}
		return 0;
    }
    
    /**
     * Returns the image resource id of the resolution label associated with the
     * passed in CameraItem instance.
     * 
     * @param item
     *            {@link CameraItem} instance for which the resolution label shall
     *            be returned
     * 
     * @return RID of the resolution label drawable
     */
    public static int getResolutionIconResId(CameraItem item)
    {
    	if(item == null)
    		return 0;
    	
        // CRM is checked first, so it gets the raw movie label whatever its movie size.
        if (item.format == EosFormat.EOS_FORMAT_CRM) 
        {
            return R.drawable.image_thumb_raw_movie;
        }
        // The movie size codes are compared as raw ints. Two codes share 8K and two share 4K;
        // unmatched sizes return 0.
        switch (item.getImageQuality())
        {
        case -1845493761:
        case -1828716545:
        {
            return R.drawable.image_thumb_8k;
        }
        case -1996488705:
        case -1879048193:
        {
        	return R.drawable.image_thumb_4k;
        }
        case -1795162113:
        {
            return R.drawable.image_thumb_opengate_mp4;
        }
        case -1946157057:
        {
            return R.drawable.image_thumb_2k;
        }
        case -1895825409:
        {
            return R.drawable.image_thumb_fullhd;
        }
        case -1979711489:
        {
            return R.drawable.image_thumb_hd;
        }
        case -2130706433:
        {
            return R.drawable.image_thumb_vga;
        }
        case -2113929217:
        {
            return R.drawable.image_thumb_qvga;
        }
        }
        return 0;
    }

    /**
     * Reads a parcelable from a Parcel, possibly null. Before the parcelable
     * a flag is read that tells whether the parcelable was written or not.
     *
     * @param parcel The Parcel to read from
     * @param creator The Parcelable.Creator to use to unmarshal the value. Has no
     *     effect if the parcelable wasn't written (see
     *     {@link #writeNullableParcelable(Parcel, Parcelable, int)}).
     * @return The unparceled parcelable, or null if null was written to the parcel.
     */
    public static Object readNullableParcelable(
            Parcel parcel, Parcelable.Creator<?> creator) {
        // The flag must be read first, mirroring writeNullableParcelable. Any nonzero flag means a
        // value follows.
        int parcelableFlag = parcel.readInt();
        Object parcelable = null;
        if (parcelableFlag != 0) {
            parcelable = creator.createFromParcel(parcel);
        }
        return parcelable;
    }

    /**
     * Writes a parcelable to a Parcel, possibly null. After writing a flag
     * to signal whether the parcelable is null or not, the parcelable is written
     * if not null.
     *
     * @param parcel The Parcel to write to
     * @param parcelable The value to unmarshal. Can be null.
     * @param parcelableFlags Additional flags about how the object should be written.
     */
    public static void writeNullableParcelable(
            Parcel parcel, Parcelable parcelable, int parcelableFlags) {
        // A null value writes only the 0 flag. Otherwise the reader must use a creator for the
        // same type.
        if (parcelable != null) {
            parcel.writeInt(1);
            parcelable.writeToParcel(parcel, parcelableFlags);
        } else {
            parcel.writeInt(0);
        }
    }

    /**
     * Rounds each value up and flags the positions holding the minimum.
     *
     * @param costs float[6] array of costs.
     * @param minimumCosts output for the rounded-up costs, int[6].
     * @param minimumCostFlags output for flags indicating minimum costs, byte[6].
     * @return the minimum rounded-up cost.
     */
    public static int countMinCeilValues(
                float[] costs, int[] minimumCosts, byte[] minimumCostFlags) {
        // Flags are cleared up front so a reused array never carries stale counts. All three
        // arrays must hold at least six entries.
        Arrays.fill(minimumCostFlags, (byte) 0);
        // Starting at Integer.MAX_VALUE makes the first rounded cost always the minimum.
        int minCost = Integer.MAX_VALUE;
        for (int i = 0; i < 6; ++i) {
            // Partial costs round up, e.g. 1.6666667 becomes 2 and 0.0 stays 0.
            minimumCosts[i] = (int) Math.ceil(costs[i]);
            if (minCost > minimumCosts[i]) {
                // A strictly lower cost drops every earlier flag, so only positions tied at the
                // final minimum stay flagged. Example: {2,1,1,3,1,4} flags positions 1, 2 and 4
                // and returns 1.
                Arrays.fill(minimumCostFlags, (byte) 0);
                minCost = minimumCosts[i];
            }
            if (minCost == minimumCosts[i]) {
                // Each flag ends as 0 or 1, so the sum of the flags counts the tied positions.
                ++minimumCostFlags[i];
            }
        }

        return minCost;
    }

	/**
	 * Returns the audio format name associated with the passed in file.
	 * 
	 * @param item
	 *            {@link CameraItem} instance for which the audio label shall be
	 *            returned
	 * 
	 * @return audio label (i.e. OFF, 1CH, 2CH, 4CH)
	 */
	public static String getAudioChannelLabel(CameraItem item) 
	{
		String audioLabel = null;

		int soundRecording = item.getAudioChannels();
		// A value of 0 returns null, not "OFF". "OFF" comes only from a mapped value of 0.
		if (soundRecording != 0x00) 
		{
			switch (EventCodeMapper.d(soundRecording))
			{
				case 0:
				{
					audioLabel = "OFF";
					break;
				}
				case 1:
				{
					audioLabel = "1CH";
					break;
				}
				case 2:
				{
					audioLabel = "2CH";
					break;
				}
				case 3:
				{
					audioLabel = "4CH";
					break;
				}
				default:
				{
					break;
				}
			}
		}

		return audioLabel;
	}

    /**
     * Maps an index 0-4 to 1-5; any other value maps to 0.
     */
    public static int getNextBreakType(int idx) {
        return idx == 0 ? 1 : (idx == 1 ? 2 : (idx == 2 ? 3 : (idx == 3 ? 4 : (idx == 4 ? 5 : 0))));
    }

    /**
     * Returns the value among 1, 2 and 3 that is one more than the passed in
     * level, or 1 if there is none.
     */
    public static int findMatchingLevel(int level) {
        // Levels 0, 1 and 2 give 1, 2 and 3. Any other level, including 3, gives 1.
        int[] matchingLevels = { 1, 2, 3 };

        for (int breakLevel : matchingLevels) {
            if (breakLevel - 1 == level) {
                return breakLevel;
            }
        }
        /* Returns the first level by default. */
        return 1;
    }

    /**
     * Scores the characters from offset on against six cost models and returns
     * the index (0-5) of the one that fits the following text best.
     *
     * @param text The text as an input.
     * @param offset The offset of text.
     * @param lineBreakLevel The index currently in use.
     * @return the chosen index, or lineBreakLevel if offset is past the end.
     */
    public static int computeLineBreakIndex(CharSequence text, int offset, int lineBreakLevel)
    {
        // With nothing left to score, the current index is kept.
        if (offset >= text.length()) return lineBreakLevel;

        float[] scores;

        // lineBreakLevel must be 0-5 because it indexes scores. Zeroing the current index gives it
        // a one-unit head start over the others.
        if (lineBreakLevel == 0) {
            scores = new float[] {
                0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.25f
            };
        } else {
            scores = new float[] {
                    1.0f, 2.0f, 2.0f, 2.0f, 2.0f, 2.25f
            };
            /* The current index starts without cost. */
            scores[lineBreakLevel] = 0.0f;
        }

        int i = 0;

        while (true) {
            // At the end of the text, index 0 wins any tie for the minimum. Indexes 5, 4, 2 and 3
            // win only as the sole minimum, checked in that order. Any other outcome falls back to
            // 1.
            if (offset + i == text.length()) {
                /* Determines the best index by its score at the end of the text. */
                byte[] minimumCostFlags = new byte[6];
                int[] minimumCosts = new int[6];
                int minCost = countMinCeilValues(scores, minimumCosts, minimumCostFlags);

                int totalNumberFlag = 0;
                for (int j = 0; j < 6; ++j)
                {
                    totalNumberFlag += minimumCostFlags[j];
                }

                if (minimumCosts[0] == minCost)
                {
                    return 0;
                }
                if (totalNumberFlag == 1 && minimumCostFlags[5] > 0)
                {
                    return 5;
                }
                if (totalNumberFlag == 1 && minimumCostFlags[4] > 0)
                {
                    return 4;
                }
                if (totalNumberFlag == 1 && minimumCostFlags[2] > 0)
                {
                    return 2;
                }
                if (totalNumberFlag == 1 && minimumCostFlags[3] > 0)
                {
                    return 3;
                }
                return 1;
            }

            /* Pick up next char. */
            char curChar = text.charAt(offset + i);
            // i counts the characters consumed, so offset + i is the next unread position.
            i++;

            // Digits cost half. Other characters first round the score up, so a pending half
            // counts fully. Example from 0: "12A" gives 0.5, 1.0, then ceil(1.0) + 1 = 2.0.
            if (isAsciiDigit(curChar)) scores[0] += 0.5f;
            else if (isLatin1High(curChar)) scores[0] = (float) Math.ceil(scores[0]) + 2.0f;
            else scores[0] = (float) Math.ceil(scores[0]) + 1.0f;

            /* Space, digits and upper case letters are cheap here. */
            if (curChar == ' ' || (curChar >= '0' && curChar <= '9') || (curChar >= 'A' && curChar <= 'Z'))
            {
                // 0.6666667 is two thirds, so three cheap characters add about 2. Other characters
                // cost four thirds, and Latin-1 high ones eight thirds.
                scores[1] += 0.6666667f;
            }
            else
            {
                scores[1] += isLatin1High(curChar) ? 2.6666667f : 1.3333334f;
            }

            /* Space, digits and lower case letters are cheap here. */
            if (curChar == ' ' || (curChar >= '0' && curChar <= '9') || (curChar >= 'a' && curChar <= 'z'))
            {
                scores[2] += 0.6666667f;
            }
            else
            {
                scores[2] += isLatin1High(curChar) ? 2.6666667f : 1.3333334f;
            }

            // For scores[3], only space, digits, A-Z, '*', '\r' and '>' are cheap.
            if (isSpecialAsciiChar(curChar))
            {
                scores[3] += 0.6666667f;
            }
            else
            {
                scores[3] += isLatin1High(curChar) ? 4.3333335f : 3.3333333f;
            }

            // ' ' to '^' is 0x20-0x5E. Four such characters add exactly 3.
            if (curChar >= ' ' && curChar <= '^')
            {
                scores[4] += 0.75f;
            }
            else
            {
                scores[4] += isLatin1High(curChar) ? 4.25f : 3.25f;
            }

            // scores[5] grows by exactly one per character, whatever its class.
            ++scores[5];

            // No decision is made before four characters are read. Shorter remainders are decided
            // at the end-of-text check.
            if (i < 4) {
                continue;
            }

            /* Compares the scores once at least four characters were read. */
            int[] minimumCosts = new int[6];
            byte[] minimumCostFlags = new byte[6];
            // The returned minimum is not needed here; only the rounded costs and flags are used.
            countMinCeilValues(scores, minimumCosts, minimumCostFlags);

            int totalNumberFlag = 0;
            for (int j = 0; j < 6; ++j)
            {
                totalNumberFlag += minimumCostFlags[j];
            }

            int firstCost = minimumCosts[0];
            int lastCost = minimumCosts[5];

            // Index 0 is chosen early only when it is strictly cheaper than all five others.
            if (firstCost < lastCost &&
                firstCost < minimumCosts[1] &&
                firstCost < minimumCosts[2] &&
                firstCost < minimumCosts[3] &&
                firstCost < minimumCosts[4])
            {
                return 0;
            }

            // Once 5 is strictly cheaper than 0, the loop ends and 5 is returned below.
            if (lastCost < firstCost)
            {
                break;
            }

            byte flag1 = minimumCostFlags[1];
            byte flag2 = minimumCostFlags[2];
            byte flag3 = minimumCostFlags[3];
            byte flag4 = minimumCostFlags[4];

            // Reaching this point with no flag on 1-4 means 0 and 5 tie at the minimum; the tie
            // goes to 5.
            if (flag1 + flag2 + flag3 + flag4 == 0)
            {
                return 5;
            }
            // A sole minimum at 4, 2 or 3 decides. A sole minimum at 1 must still pass the
            // stricter test below.
            if (totalNumberFlag == 1 && flag4 > 0)
            {
                return 4;
            }
            if (totalNumberFlag == 1 && flag2 > 0)
            {
                return 2;
            }
            if (totalNumberFlag == 1 && flag3 > 0)
            {
                return 3;
            }

            int secondCost = minimumCosts[1];
            int nextCost = secondCost + 1;
            // Index 1 must beat 0, 5, 4 and 2 by more than one whole unit. If no rule decides, the
            // loop reads on.
            if (nextCost < firstCost &&
                nextCost < lastCost &&
                nextCost < minimumCosts[4] &&
                nextCost < minimumCosts[2])
            {
                int thirdCost = minimumCosts[3];
                if (secondCost < thirdCost)
                {
                    return 1;
                }
                // On a tie with index 3, the following text decides. The scan starts one past the
                // next unread character. The first '\r', '*' or '>' gives 3; the first character
                // outside the special set gives 1.
                if (secondCost == thirdCost)
                {
                    /* Decides by looking up the following text. */
                    for (int j = offset + i + 1; j < text.length(); ++j)
                    {
                        char nextChar = text.charAt(j);

                        if (nextChar == '\r' || nextChar == '*' || nextChar == '>')
                        {
                            return 3;
                        }
                        if (!isSpecialAsciiChar(nextChar))
                        {
                            return 1;
                        }
                    }
                    return 1;
                }
            }
        }

        // Reached only through the break, when 5 is strictly cheaper than 0.
        return 5;
    }

    /**
     * Always throws. The code is padded to four hex digits, e.g. 'A' gives 0x0041. A char never
     * exceeds 0xFFFF, so the pad length stays within 0-3.
     */
    public static void illegalCharacter(char ch) {
        String hex = Integer.toHexString(ch);
        String padded = "0000".substring(0, 4 - hex.length()) + hex;
        throw new IllegalArgumentException("Illegal character: " + ch + " (0x" + padded + ")");
    }

    /**
     * U+0080 to U+00FF, the upper half of Latin-1.
     */
    public static boolean isLatin1High(char ch) {
        return ch >= '\u0080' && ch <= '\u00FF';
    }

    public static boolean isAsciiDigit(char ch) {
        return ch >= '0' && ch <= '9';
    }

    /**
     * This is the cheap set for scores[3] and for the look-ahead in computeLineBreakIndex.
     */
    public static boolean isSpecialAsciiChar(char ch) {
        return ch == ' ' || isAsciiDigit(ch) || (ch >= 'A' && ch <= 'Z')
                || ch == '*' || ch == '\r' || ch == '>';
    }

    // Resolves an integer theme attribute, or returns the default
    public static int resolveIntAttr(int attrId, int defaultIntResponse, Context context) {
        TypedValue out = android.support.v4.media.a_2.d(context, attrId);
        // Only decimal integer values are used. Hex integers and every other type return the
        // default.
        if (out != null && out.type == TypedValue.TYPE_INT_DEC) {
            return out.data;
        } else {
            return defaultIntResponse;
        }
    }
    
    /**
     * Only the name prefix and the closing parenthesis are checked. "path(M0,0)" matches "path";
     * the arguments are not validated here.
     */
    public static boolean isFunctionOf(String value, String function) {
        return value.startsWith(function + "(") && value.endsWith(")");
    }

    public static TimeInterpolator resolveMotionEasing(Context context, int attrId,
            TimeInterpolator defaultInterpolator) {
        TypedValue easingValue = new TypedValue();
        // A missing attribute falls back to the default rather than throwing.
        boolean resourceFound = context.getTheme().resolveAttribute(attrId, easingValue, true);
        if (!resourceFound) {
            return defaultInterpolator;
        }

        // A resolved @interpolator reference also arrives as a string, with resourceId set. That
        // is why the non-function branch loads by resourceId.
        if (easingValue.type != TypedValue.TYPE_STRING) {
            throw new IllegalArgumentException(
                    "Motion easing theme attribute must be an @interpolator resource for "
                            + "?attr/motionEasing*Interpolator attributes or a string for "
                            + "?attr/motionEasing* attributes.");
        }

        String value = String.valueOf(easingValue.string);

        if (!isFunctionOf(value, "cubic-bezier") && !isFunctionOf(value, "path")) {
            // Any string not written as cubic-bezier(...) or path(...) is treated as an
            // interpolator resource.
            return AnimationUtils.loadInterpolator(context, easingValue.resourceId);
        }

        if (isFunctionOf(value, "cubic-bezier")) {
            // Cubic bezier format
            String controlPoints = value.substring(
                    "cubic-bezier".length() + 1, value.length() - 1);
            String[] pointsString = controlPoints.split(",");
            if (pointsString.length != 4) {
                throw new IllegalArgumentException("Motion easing theme attribute must have 4 "
                        + "control points if using bezier curve format; instead got: "
                        + pointsString.length);
            }
            // Spaces after commas are accepted, since Float.parseFloat trims whitespace.
            // Non-numeric text throws NumberFormatException.
            float x1 = parseControlPoint(pointsString, 0);
            float y1 = parseControlPoint(pointsString, 1);
            float x2 = parseControlPoint(pointsString, 2);
            float y2 = parseControlPoint(pointsString, 3);
            return new PathInterpolator(x1, y1, x2, y2);
        } else if (isFunctionOf(value, "path")) {
            // Generic path interpolator
            String controlPoints = value.substring(
                    "path".length() + 1, value.length() - 1);
            Path path = new Path();
            // Parser exceptions propagate unchanged. Only failures while building the Path are
            // wrapped with the offending text.
            PathParser.PathDataNode[] pathSegments = PathParser.createNodesFromPathData(controlPoints);
            try {
                PathParser.PathDataNode.nodesToPath(pathSegments, path);
            } catch (RuntimeException e) {
                throw new RuntimeException("Error in parsing " + controlPoints, e);
            }
            return new PathInterpolator(path);
        } else {
            throw new IllegalArgumentException("Invalid motion easing type: " + value);
        }
    }

    public static float parseControlPoint(String[] pointsString, int index) {
        float point = Float.parseFloat(pointsString[index]);
        // Both x and y must lie within 0-1 inclusive, so overshooting curves are rejected.
        if (point < 0 || point > 1) {
            throw new IllegalArgumentException(
                    "Motion easing control point value must be between 0 and 1; instead got: "
                            + point);
        }
        return point;
    }

    public static void applyLineHeight(TextView textView, int lineHeight){
        p_2.b(lineHeight);
        // getFontMetricsInt(null) is the font's recommended line spacing in pixels. For example,
        // 24 wanted against 19 gives 5 extra pixels; a smaller target tightens the lines.
        int defaultLineHeight = textView.getPaint().getFontMetricsInt(null);
        // When the heights already match, existing line spacing is left as it is.
        if (lineHeight != defaultLineHeight) {
            textView.setLineSpacing(lineHeight - defaultLineHeight, 1.0f);
        }
    }
}
