/*
 * Checks how CCNfcManager answers a camera tag read over NFC, using tag intents built in
 * Robolectric. touched wraps a URI record with the given query, plus the app's AAR, into a tag
 * intent. connect passes that intent to connectNfc, runs the main looper until the callback
 * reports an error, then calls finishNfc. A query without "vsn" is reported as an unsupported
 * version. A query with "vsn" but no model id is reported as an unsupported camera.
 * isRewriteableTag refuses a tag without "vsn".
 */
package jp.co.fenrovex.ic.cameraconnect.connection;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.fenrovex.ic.cameraconnect.common.CCError;

@RunWith(RobolectricTestRunner.class)
public class CCNfcManagerTest {

    /** A camera tag read by the phone: a URI record of the app's scheme with the given query, then its AAR. */
    private static Intent touched(String query) {
        // The NDEF message goes in the extras bundle at the same index as TagTechnology.NDEF in
        // the tech list, which is where Ndef.get reads it from the tag.
        Bundle ndef = new Bundle();
        ndef.putParcelable(Ndef.EXTRA_NDEF_MSG, new NdefMessage(
                NdefRecord.createUri(CCNfcManager.CANON_CC_SCHEME + "://?" + query),
                NdefRecord.createApplicationRecord(CCNfcManager.CANON_CC_AAR)));
        Tag tag = new Tag(new byte[] {1}, new int[] {TagTechnology.NDEF}, new Bundle[] {ndef}, 0, 0, null);
        return new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag);
    }

    /** Connects by the tag and gives the error that the connection reports. */
    private static CCError.TYPE connect(String query) throws InterruptedException {
        // A one-element array lets the lambda store the error, because a captured local variable
        // must be effectively final.
        CCError[] result = new CCError[1];
        CCNfcManager nfc = CCNfcManager.getInstance();
        nfc.connectNfc(touched(query), false, error -> result[0] = error);
        // The loop allows at most 100 rounds of idle plus a 10 ms sleep, so about one second. If
        // the callback never fires, the result stays null and the assertion fails on null.
        for (int i = 0; i < 100 && result[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The singleton's connection is ended whether or not an error came, so the next call
        // starts from a finished manager.
        nfc.finishNfc();
        return result[0] == null ? null : result[0].getError();
    }

    @Test
    public void connectNfc_tagWithoutVersion_reportsUnsupportedVersion() throws Exception {
        assertEquals(CCError.TYPE.CC_ERROR_NFC_READ_NDEF_VSN, connect("_rev=01.03&_st=1"));
    }

    @Test
    public void connectNfc_tagWithoutModelId_reportsUnsupportedCamera() throws Exception {
        // The version is now present, so the check gets past it and stops at the missing model id.
        assertEquals(CCError.TYPE.CC_ERROR_NFC_READ_FUTURE_CAMERA, connect("vsn=1.1&_rev=01.03&_st=1"));
    }

    @Test
    public void isRewriteableTag_tagWithoutVersion_isNotSupported() throws Exception {
        assertEquals(CCError.TYPE.CC_ERROR_NFC_REWRITE_NOT_SUPPORT,
                CCNfcManager.getInstance().isRewriteableTag(touched("pdt=dsc"), true).getError());
    }
}
