/*
 * Coordinates NFC reads and writes to a tag through a process-wide singleton. startNfcTranceive
 * validates the request, picks IsoDep or NfcF from the intent's tag, and hands the work to
 * NfcTransceiveTypeB or NfcTransceiveTypeF. Those classes call back here for shared state: they
 * fill the static 48-byte read buffer and take the NDEF message, header and hex helpers used to
 * build write commands. checkNfcDataByUsingTransceive runs a plain read at address 0 and inspects
 * the buffer, setting CmnInfo's touch status to an error when the content matches a known bad
 * pattern. The static isRewrite flag picks which URI and application record pair the next write
 * carries.
 */
package jp.co.fenrovex.ic.camcomapp.cw.nfc;

import android.annotation.TargetApi;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.NfcF;
import android.os.Build;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.fenrovex.ic.camcomapp.cw.util.CmnInfo;

public class NfcTransceiveManager {
    private static NfcTransceiveManager instance = null;

    private static String TAG = "NfcTransceiveUtil";
    private static boolean DEBUG = false;

    public static final int ADDRESS_FOR_TECH = 0;

    /**
     * Static buffer shared by all callers; a Type B plain read overwrites its bytes in place, and
     * isBrokenNfcData parses fixed offsets in it, so it needs at least 14 bytes for those offsets
     * to exist.
     */
    private static byte[] mReadData = new byte[48];

    /**
     * Static, so the choice survives between calls; true selects the URI_RECORD_CC pair in
     * createNdefMessageFor14S1, false the URI_RECORD_14S1_CW pair.
     */
    private static boolean isRewrite = true;
    public static final String PDT_SD = "pdt=sd";
    public static final String ERR_NDEF_LEN = "0000";
    public static final String ERR_WRITEF = "0F";
    public static String URI_RECORD_CC = "canon-a01://?vsn=1.0&pdt=dsc&gen=1401";
    public static String AAR_RECORD_CC = "jp.co.fenrovex.ic.cameraconnect";

    public static final String URI_RECORD_14S1_CW = "canon-a01-cw://?vsn=1.0&pdt=dsc&gen=1401";
    public static final String AAR_RECORD_14S1_CW = "jp.co.fenrovex.ic.camcomapp.cw.ui.activity";

    public static final int TYPE_B = 0;
    public static final int TYPE_F = 1;

    public static final int READ = 0;
    public static final int WRTIE = 1;
    public static final int PLAIN = 0;
    public static final int CIPHER = 1;

    public static final int UNKNOWN = -1;
    /**
     * Updated only when startNfcTranceive finds a supported tech; an unrecognised tag leaves the
     * previous value in place.
     */
    private int mNfcType = -1;

    private Intent mIntent = null;
    private IsoDep mBinstance = null;
    private NfcF mFinstance = null;
    public static final byte READ_LEN = 0x30;

    private String mWriteF = null;
    private String mNdefLen = null;

    /**
     * Created on first call and reused afterwards, so the fields below persist between tag
     * touches.
     */
    public static NfcTransceiveManager getInstance() {
        if(instance == null){
            instance = new NfcTransceiveManager();
        }
        return instance;
    }

    /**
     * Returns false without touching any state when the intent is null, the address is negative,
     * or either mode is out of range. Otherwise it stores the intent for getPicc and returns the
     * helper's result, or false if the tag is neither IsoDep nor NfcF.
     */
    public boolean startNfcTranceive(Intent intent, int address,
            int rwMode, int cipherMode) {

        boolean bRet = false;
        if (intent == null) {
            return bRet;
        }

        if (address < 0) {
            return bRet;
        }

        if (rwMode != READ && rwMode != WRTIE) {
            return bRet;
        }

        if (cipherMode != PLAIN && cipherMode != CIPHER) {
            return bRet;
        }

        mIntent = intent;
        // Also refreshes mBinstance and mFinstance as a side effect, so the getters reflect this
        // tag.
        int nfcType = getTagTech(mIntent);
        if (nfcType == TYPE_B) {
            mNfcType = TYPE_B;
            if (DEBUG) {
                Log.w(TAG, "Type B");
            }
            NfcTransceiveTypeB nfcTransB = new NfcTransceiveTypeB();
            bRet = nfcTransB.startNfcTranceiveTypeB(mBinstance,
                    address, rwMode, cipherMode);
        } else if (nfcType == TYPE_F) {
            mNfcType = TYPE_F;
            if (DEBUG) {
                Log.w(TAG, "Type F");
            }
            NfcTransceiveTypeF nfcTransF = new NfcTransceiveTypeF();
            bRet = nfcTransF.startNfcTranceiveTypeF(mFinstance,
                    address, rwMode, cipherMode);
        }
        return bRet;
    }

    /**
     * A failed read is reported as true, meaning the data is accepted, so only a successful read
     * whose buffer matches an error rule yields false.
     */
    public boolean checkNfcDataByUsingTransceive(Intent intent) {
        boolean bRet = false;
        boolean startRet = false;

        startRet = startNfcTranceive(intent, ADDRESS_FOR_TECH,
                READ, PLAIN);
        if (!startRet) {
            return true;
        }

        bRet = !isBrokenNfcData();

        return bRet;
    }

    /**
     * Each byte becomes two uppercase hex digits. With isSpace the pairs are separated and the
     * trailing space is trimmed, e.g. {0x0A, (byte)0xFF} gives "0A FF", or "0AFF" without spaces.
     */
    public String bytesToText(byte[] bytes, boolean isSpace) {
        StringBuilder buffer = new StringBuilder();
        for(byte b: bytes){
            String s = String.format("%02X", b);
            if (isSpace) {
                buffer.append(s).append(" ");
            } else {
                buffer.append(s);
            }
        }
        String resultString = buffer.toString().trim();
        return resultString;
    }

    @TargetApi(14)
    public int[] createNdefMessageFor14S1() {
        int[] ndefMsgIntArray = null;
        NdefMessage ndefMsg;
        // Below API 14 nothing is built and the method returns null.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (isRewrite) {
                if (DEBUG) {
                    Log.w(TAG, "書き換え");
                }
                NdefRecord[] records = {
                        NdefRecord.createUri(URI_RECORD_CC),
                        NdefRecord.createApplicationRecord(AAR_RECORD_CC)
                };
                ndefMsg = new NdefMessage(records);
            } else {
                if (DEBUG) {
                    Log.w(TAG, "書き戻し");
                }
                NdefRecord[] records = {
                        NdefRecord.createUri(URI_RECORD_14S1_CW),
                        NdefRecord.createApplicationRecord(AAR_RECORD_14S1_CW)
                };
                ndefMsg = new NdefMessage(records);
            }

            // The int copy keeps the sign of each byte, so values from 0x80 up come out negative;
            // the Type B writer casts them back to byte.
            byte[] ndefMsgByteArray = ndefMsg.toByteArray();
            ndefMsgIntArray = new int[ndefMsgByteArray.length];
            int i = 0;
            for (byte element : ndefMsgByteArray) {
                ndefMsgIntArray[i++] = (int)element;
            }
        }

        return ndefMsgIntArray;
    }

    /**
     * Builds a fixed 16-byte block: 11 constant bytes, the NDEF length as three big-endian bytes,
     * then a two-byte checksum. For ndefLength 0x1234 the length bytes are 00 12 34.
     */
    public int[] createNdefHeader(int ndefLength) {
        ByteBuffer buffer = ByteBuffer.allocate(16);
        buffer.put((byte)0x10);
        buffer.put((byte)0x0F);
        buffer.put((byte)0x0B);
        buffer.put((byte)0x00);
        buffer.put((byte)0x13);
        buffer.put((byte)0x00);
        buffer.put((byte)0x00);
        buffer.put((byte)0x00);
        buffer.put((byte)0x00);
        buffer.put((byte)0x00);
        buffer.put((byte)0x01);
        buffer.put((byte)(ndefLength >>> 16 & 0xFF));
        buffer.put((byte)(ndefLength >>> 8 & 0xFF));
        buffer.put((byte)(ndefLength & 0xFF));
        // The buffer's last two bytes are still zero here, so the sum covers only the first 14
        // bytes and the result fills positions 14 and 15.
        buffer.put(checksum(buffer.array()));

        byte[] byteArray = buffer.array();
        int[] intArray = new int[byteArray.length];
        int i = 0;
        for (byte element : byteArray) {
            intArray[i++] = (int)element;
        }

        return intArray;
    }

    /**
     * Adds the bytes as unsigned values and returns the low 16 bits big-endian; e.g. bytes 0xFF
     * and 0x02 sum to 0x101, giving {0x01, 0x01}.
     */
    private byte[] checksum(byte[] byteArray) {
        int sum = 0;
        for (byte b : byteArray) {
            sum += (b & 0xFF);
        }
        return new byte[] { (byte)(sum >>> 8 & 0xFF), (byte)(sum & 0xFF) };
    }

    /**
     * Reads the tag ID from the intent stored by the last startNfcTranceive; returns null before
     * any call.
     */
    public int[] getPicc() {
        int[] iPicc;
        if(mIntent == null) {
            return null;
        }
        byte[] bPicc = mIntent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
        iPicc = new int[bPicc.length];
        int i = 0;
        for (byte element : bPicc) {
            iPicc[i++] = (int)element;
        }
        return iPicc;
    }

    /**
     * Splits the string into two-character hex pairs and parses each, e.g. "0AFF" gives {10, 255}.
     * An odd length throws from substring, and non-hex text throws from parseInt.
     */
    public int[] changeStringToIntCol(String input) {
        int k = 0;
        String[] inputDiv = new String[input.length()];
        for (int i = 0; i < input.length(); i += 2) {
            inputDiv[k] = input.substring(i, i + 2);
            k++;
        }

        int[] output = new int[k];
        for (int i = 0; i < k; i++) {
            output[i] = Integer.parseInt(inputDiv[i], 16);
        }
        return output;
    }

    public IsoDep getBinstance() {
        return mBinstance;
    }

    public NfcF getFinstance() {
        return mFinstance;
    }

    public byte[] getReadData() {
        return mReadData;
    }
    public void setReadData(byte[] readData) {
        mReadData = readData;
    }

    public boolean getIsRewrite() {
        return isRewrite;
    }
    /** Key family for the cipher writes, as read for the NFC dispatch; null until read. */
    public String getEncFamilyKey() {
        return NfcConnectionManager.getInstance().getEncFanmiy();
    }

    /** MAC key family for the cipher writes, as read for the NFC dispatch; null until read. */
    public String getEncMacKey() {
        return NfcConnectionManager.getInstance().getMacFanmiy();
    }

    /**
     * Static setter, so the flag applies to every later write, whichever caller set it.
     */
    public void setIsRewite(boolean isRewrite) {
        NfcTransceiveManager.isRewrite = isRewrite;
    }

    /**
     * Prefers IsoDep when the tag supports both, so such a tag is handled as Type B.
     */
    private int getTagTech(Intent intent) {
        int nfcType = UNKNOWN;
        Tag tag = (Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

        mBinstance = IsoDep.get(tag);
        mFinstance = NfcF.get(tag);

        if(mBinstance != null) {
            nfcType = TYPE_B;
        } else if (mFinstance != null) {
            nfcType = TYPE_F;
        }
        return nfcType;
    }

    /**
     * Returns true only when the last read was classified and a rule matched; each match also sets
     * CmnInfo's status to ERROR with the reboot-camera code. Offsets index the unspaced hex text,
     * so characters 24 to 28 are bytes 12 and 13, and characters 18 to 20 are byte 9.
     */
    private boolean isBrokenNfcData() {
        boolean bRet = false;
        // Cleared first so values from a previous tag never carry into this check.
        mWriteF = null;
        mNdefLen = null;

        if (mNfcType == UNKNOWN) {
            return bRet;
        }

        if (mReadData == null) {
            return bRet;
        }

        if (DEBUG) {
            Log.w(TAG, "realDataStr : " + bytesToText(mReadData, true));
        }

        if (mNfcType == TYPE_B){
            mNdefLen = bytesToText(mReadData, false).substring(24, 28);
            if (DEBUG) {
                Log.w(TAG, "NDEF LEN: " + mNdefLen);
            }
            if (mNdefLen.equals(ERR_NDEF_LEN)) {
                CmnInfo.TouchConnectionStatus.nfcStatus = CmnInfo.TouchConnectionStatus.Status.ERROR;
                CmnInfo.TouchConnectionStatus.errorcode = CmnInfo.TouchConnectionStatus.ErrorCode.NFC_REBOOT_CAMERA_NFCTOUCH;
                bRet = true;
            } else if (isWrittenPdtFromSmartDevice()) {
                CmnInfo.TouchConnectionStatus.nfcStatus = CmnInfo.TouchConnectionStatus.Status.ERROR;
                CmnInfo.TouchConnectionStatus.errorcode = CmnInfo.TouchConnectionStatus.ErrorCode.NFC_REBOOT_CAMERA_NFCTOUCH;
                bRet = true;
            }
        } else if (mNfcType == TYPE_F) {
            // Type F adds an earlier check on byte 9 before falling through to the same length and
            // pdt tests as Type B.
            mWriteF = bytesToText(mReadData, false).substring(18, 20);
            if (DEBUG){
                Log.w(TAG, "WriteF  : " + mWriteF);
            }
            if (mWriteF.equals(ERR_WRITEF)) {
                CmnInfo.TouchConnectionStatus.nfcStatus = CmnInfo.TouchConnectionStatus.Status.ERROR;
                CmnInfo.TouchConnectionStatus.errorcode = CmnInfo.TouchConnectionStatus.ErrorCode.NFC_REBOOT_CAMERA_NFCTOUCH;
                bRet = true;
            } else {
                mNdefLen = bytesToText(mReadData, false).substring(24, 28);
                if (mNdefLen.equals(ERR_NDEF_LEN)) {
                    CmnInfo.TouchConnectionStatus.nfcStatus = CmnInfo.TouchConnectionStatus.Status.ERROR;
                    CmnInfo.TouchConnectionStatus.errorcode = CmnInfo.TouchConnectionStatus.ErrorCode.NFC_REBOOT_CAMERA_NFCTOUCH;
                    bRet = true;
                } else if (isWrittenPdtFromSmartDevice()) {
                    CmnInfo.TouchConnectionStatus.nfcStatus = CmnInfo.TouchConnectionStatus.Status.ERROR;
                    CmnInfo.TouchConnectionStatus.errorcode = CmnInfo.TouchConnectionStatus.ErrorCode.NFC_REBOOT_CAMERA_NFCTOUCH;
                    bRet = true;
                }
            }
        }

        return bRet;
    }

    private boolean isWrittenPdtFromSmartDevice() {
        String realDataStr = null;
        try {
            // Each byte maps to one character, so the search runs over the raw buffer bytes,
            // binary ones included.
            realDataStr = new String(mReadData, "US-ASCII");
            if (DEBUG) {
                Log.w(TAG, "realDataStr :" + realDataStr);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // PDT_SD holds no regex metacharacters, so this acts as a plain substring search.
        Pattern p = Pattern.compile(PDT_SD);
        Matcher match = p.matcher(realDataStr);
        if(match.find()) {
            return true;
        } else {
            return false;
        }
    }
}
