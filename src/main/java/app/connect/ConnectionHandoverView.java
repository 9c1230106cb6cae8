/*
 * Shows hand-over progress as a status line and three dots, and runs the start of an NFC
 * hand-over. startHandover checks the camera and app connection state, then the launching intent.
 * For a tech-discovered tag it reads the tag over IsoDep or NfcF into NfcTagManager.tagData and
 * classifies it. A code-1 result starts the connection through CameraConnectManager's nfcState
 * with an NfcTagWriteCommand; any other code goes to handleConnectError. showState moves a
 * blinking animation between the dots, and each running animator sits in its dot's view tag, which
 * startBlink and stopAnimation share.
 */
package app.connect;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.Intent;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.NfcF;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import app.analytics2.CameraAnalytics;
import app.libversion.MultiHelper;
import app.util.EventCodeMapper;
import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.top.CameraCaptureController;
import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;

public final class ConnectionHandoverView extends FrameLayout {
    /**
     * Listener passed to startHandover. handleResult hands it at most one failure code and then
     * clears it.
     */
    public BleEventListener callback;
    /**
     * One dot per connection phase. showState reveals them left to right and blinks the dot of the
     * current phase.
     */
    public final View progressDot1;
    public final View progressDot2;
    public final View progressDot3;
    public final TextView statusText;
    /**
     * Set by startHandover. It makes handleResult log the outcome as an NFC hand-over instead of a
     * BLE one.
     */
    public boolean handoverActive = false;
    /**
     * Passed as the reconnect flag to the BLE hand-over log in handleResult.
     */
    public boolean reconnect = false;

    public ConnectionHandoverView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.connection_handover_view, this);
        this.statusText = (TextView) findViewById(R.id.connection_handover_dialog_status_text);
        this.progressDot1 = findViewById(R.id.connection_handover_progress_dot_on_1);
        this.progressDot2 = findViewById(R.id.connection_handover_progress_dot_on_2);
        this.progressDot3 = findViewById(R.id.connection_handover_progress_dot_on_3);
        // Any blink requested here is skipped: startBlink needs the view attached to a window, and
        // a view that is still being constructed is not attached yet.
        showState(ConnectionPhase.SEARCH4NETWORK);
    }

    /**
     * Decides the outcome in stages. Each stage runs only while the result is still code 1, and
     * the first non-1 code is kept. The returned result also picks between the start path and the
     * error path at the end.
     */
    public final AccountCheckResult startHandover(Intent intent, BleEventListener bleEventListener) {
        AccountCheckResult accountCheckResultA;
        ((TextView) findViewById(R.id.connection_handover_dialog_main_msg)).setText(R.string.str_connect_wifi_handover_operate_camera);
        this.callback = bleEventListener;
        // Set before any check, so even a refused start is later logged as an NFC hand-over.
        this.handoverActive = true;
        CameraConnectManager appState = CameraConnectManager.instance;
        // Reports the connect phases and the result of the NFC hand-over back to this view.
        CameraCaptureController progressCallback = new CameraCaptureController(7, this);
        // The connection type is set before any check, so it stays 2 even when the start is
        // refused.
        appState.setConnectionType(2);
        accountCheckResultA = AccountCheckResult.of(1);
        EOSCamera eOSCamera = EOSCore.instance.camera;
        // An already-connected camera ends the check at once with code 29; the intent is never
        // examined.
        if (eOSCamera != null && eOSCamera.connected) {
            accountCheckResultA = AccountCheckResult.of(29);
        } else {
            accountCheckResultA = AccountCheckResult.of(1);
            // Only handoverState 1 lets the intent be examined. State 4 gives 29, a Wi-Fi
            // controller in state 5 gives 25, and anything else gives 30.
            if (!EventCodeMapper.isSame(appState.handoverState, 1)) {
                if (EventCodeMapper.isSame(appState.handoverState, 4)) {
                    accountCheckResultA = AccountCheckResult.of(29);
                } else if (EventCodeMapper.isSame(appState.wifiController.state, 5)) {
                    accountCheckResultA = AccountCheckResult.of(25);
                } else {
                    accountCheckResultA = AccountCheckResult.of(30);
                }
            }
            if (EventCodeMapper.isSame(accountCheckResultA.code, 1)) {
                accountCheckResultA = AccountCheckResult.of(1);
                // No intent at all, or the listed top-activity component started with no action,
                // gives 28 without looking further.
                if (intent == null) {
                    accountCheckResultA = AccountCheckResult.of(28);
                } else if (intent.getComponent().toShortString().equals("{jp.co.fenrovex.ic.cameraconnectv2/jp.co.fenrovex.ic.cameraconnectv2.main.CCTopActivity}") && intent.getAction() == null) {
                    accountCheckResultA = AccountCheckResult.of(28);
                } else {
                    String action = intent.getAction();
                    // Only an NDEF-discovered action yields SUCCESS directly. Tech-discovered
                    // reads the tag and ends as 45 or 26, tag-discovered gives 27, and any other
                    // action gives 28.
                    if ("android.nfc.action.NDEF_DISCOVERED".equals(action)) {
                        accountCheckResultA = AccountCheckResult.SUCCESS;
                    } else if ("android.nfc.action.TECH_DISCOVERED".equals(action)) {
                        NfcTagManager nfcTagManager = NfcTagManager.getInstance();
                        // Starts as 52, so any exit from the read block before the final
                        // assignment reports a failed read.
                        AccountCheckResult accountCheckResultA2 = AccountCheckResult.of(52);
                        // The intent is kept on the shared manager because the NfcF branch reads
                        // the tag ID back from it.
                        nfcTagManager.intent = intent;
                        Tag tag = (Tag) intent.getParcelableExtra("android.nfc.extra.TAG");
                        nfcTagManager.isoDep = IsoDep.get(tag);
                        NfcF nfcF = NfcF.get(tag);
                        IsoDep isoDep = nfcTagManager.isoDep;
                        // Tech selector: 0 for IsoDep, 1 for NfcF, -1 when the tag has neither.
                        // With -1 no read runs, the result stays 52, and the start ends as 26.
                        int i = isoDep != null ? 0 : nfcF != null ? 1 : -1;
                        // Any failure breaks out of this block. That skips the close inside the
                        // branch and the final code-1 assignment, and the shared close after the
                        // block then releases the tag.
                        readTag:
                        {
                            if (i == 0) {
                                nfcTagManager.state = 0;
                                int[] iArr = {0, 176};
                                byte[] bArr = {0, -92, 2, 12, 2, 0, 0};
                                int offset = 0;
                                byte[] bArr2 = {0, -92, 4, 0, 7, -46, 118, 0, 0, -123, 1, 1, 0};
                                byte[] bArr3 = new byte[5];
                                int[] iArr2 = {0, 0, 48};
                                // The two loops fill the five-byte command bArr3 with iArr and
                                // then iArr2, giving {0, 176, 0, 0, 48}.
                                for (int i3 = 0; i3 < 2; i3++) {
                                    bArr3[offset] = (byte) iArr[i3];
                                    offset++;
                                }
                                int i4 = 0;
                                for (int i5 = 0; i5 < 3; i5++) {
                                    bArr3[offset] = (byte) iArr2[i4];
                                    i4++;
                                    offset++;
                                }
                                accountCheckResultA2 = AccountCheckResult.of(52);
                                try {
                                    // A failed connect leaves the result at 52.
                                    isoDep.connect();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    break readTag;
                                }
                                if (isoDep.isConnected()) {
                                    try {
                                        // The three commands are sent in order on one connection,
                                        // and only the third response is examined.
                                        byte[] bArrTransceive = isoDep.transceive(bArr2);
                                        byte[] bArrTransceive2 = isoDep.transceive(bArr);
                                        byte[] bArrTransceive3 = isoDep.transceive(bArr3);
                                        byte[] bArr4 = new byte[2];
                                        // The response must reach index 49. Bytes 48 and 49 form a
                                        // status that must read "9000" in hex; a shorter response
                                        // gives 31.
                                        try {
                                            bArr4[0] = bArrTransceive3[48];
                                            bArr4[1] = bArrTransceive3[49];
                                        } catch (ArrayIndexOutOfBoundsException unused) {
                                            bArr4 = null;
                                        }
                                        if (bArr4 == null) {
                                            accountCheckResultA2 = AccountCheckResult.of(31);
                                            break readTag;
                                        }
                                        if (!NfcTagManager.toHexString(bArr4, false).equals("9000")) {
                                            break readTag;
                                        }
                                        // The static tagData array is overwritten in place with
                                        // the first tagData.length bytes of the response, so its
                                        // length fixes how much is copied.
                                        byte[] bArr5 = NfcTagManager.tagData;
                                        if (bArrTransceive3.length < bArr5.length) {
                                            accountCheckResultA2 = AccountCheckResult.of(31);
                                            break readTag;
                                        }
                                        for (int i6 = 0; i6 < bArr5.length; i6++) {
                                            bArr5[i6] = bArrTransceive3[i6];
                                        }
                                        NfcTagManager.tagData = bArr5;
                                    } catch (IOException e2) {
                                        e2.printStackTrace();
                                        break readTag;
                                    }
                                }
                                try {
                                    isoDep.close();
                                } catch (IOException e3) {
                                    e3.printStackTrace();
                                }
                                accountCheckResultA2 = AccountCheckResult.of(1);
                            } else if (i == 1) {
                                nfcTagManager.state = 1;
                                int[] iArr3 = {1, 9, 0};
                                int[] iArr4 = {6};
                                // The read command is built from the ID extra of the intent stored
                                // on the manager above.
                                NfcTagManager tagSource = NfcTagManager.getInstance();
                                byte[] readCommand;
                                if (tagSource == null) {
                                    readCommand = null;
                                } else {
                                    Intent tagIntent = tagSource.intent;
                                    int[] idm;
                                    if (tagIntent == null) {
                                        idm = null;
                                    } else {
                                        // Java bytes are signed, so ID bytes of 0x80 and up become
                                        // negative ints here. The & 0xff applied when copying them
                                        // into the command keeps only the low eight bits.
                                        byte[] idBytes = tagIntent.getByteArrayExtra("android.nfc.extra.ID");
                                        idm = new int[idBytes.length];
                                        for (int j = 0; j < idBytes.length; j++) {
                                            idm[j] = idBytes[j];
                                        }
                                    }
                                    // block list of three two-byte elements, numbered 0..2
                                    int[] blockElement = {128, 0};
                                    // Command layout: a length byte, iArr4[0], the ID bytes, the
                                    // three iArr3 values, the count 3, then six block-list bytes.
                                    // That gives 2 + id + 3 + 1 + 6 = id + 12, so an 8-byte ID
                                    // makes a 20-byte command.
                                    int commandLength = idm.length + 12;
                                    int[] command = new int[commandLength];
                                    int[] blockList = new int[6];
                                    // blockElement[1] is raised by the block number and reset
                                    // after each copy, so the list becomes {128, 0, 128, 1, 128,
                                    // 2}.
                                    for (int block = 0; block < 3; block++) {
                                        blockElement[1] += block;
                                        System.arraycopy(blockElement, 0, blockList, block * 2, 2);
                                        blockElement[1] = 0;
                                    }
                                    // The first byte holds the length of the whole command,
                                    // including itself.
                                    command[0] = (byte) commandLength;
                                    command[1] = iArr4[0];
                                    int pos = 2;
                                    for (int j = 0; j < idm.length; j++) {
                                        command[pos] = (byte) idm[j] & 0xff;
                                        pos++;
                                    }
                                    for (int j = 0; j < 3; j++) {
                                        command[pos] = iArr3[j];
                                        pos++;
                                    }
                                    command[pos] = 3;
                                    pos++;
                                    for (int j = 0; j < 6; j++) {
                                        command[pos] = blockList[j];
                                        pos++;
                                    }
                                    readCommand = new byte[commandLength];
                                    for (int j = 0; j < commandLength; j++) {
                                        readCommand[j] = (byte) command[j];
                                    }
                                }
                                accountCheckResultA2 = AccountCheckResult.of(52);
                                try {
                                    nfcF.connect();
                                    if (nfcF.isConnected()) {
                                        // The response needs at least 12 bytes, and bytes 10 and
                                        // 11 must read "0000" in hex. Data starts at offset 13, so
                                        // a response shorter than tagData.length + 13 gives 31.
                                        byte[] bArrTransceive4 = nfcF.transceive(readCommand);
                                        if (bArrTransceive4 == null || bArrTransceive4.length < 12) {
                                            accountCheckResultA2 = AccountCheckResult.of(31);
                                            break readTag;
                                        }
                                        byte[] bArr6 = new byte[2];
                                        for (int i7 = 0; i7 < 2; i7++) {
                                            bArr6[i7] = bArrTransceive4[i7 + 10];
                                        }
                                        if (!NfcTagManager.toHexString(bArr6, false).equals("0000")) {
                                            break readTag;
                                        }
                                        byte[] bArr7 = NfcTagManager.tagData;
                                        if (bArrTransceive4.length < bArr7.length + 13) {
                                            accountCheckResultA2 = AccountCheckResult.of(31);
                                            break readTag;
                                        }
                                        for (int i8 = 0; i8 < bArr7.length; i8++) {
                                            bArr7[i8] = bArrTransceive4[i8 + 13];
                                        }
                                        NfcTagManager.tagData = bArr7;
                                    }
                                } catch (IOException e4) {
                                    e4.printStackTrace();
                                    break readTag;
                                }
                                try {
                                    nfcF.close();
                                } catch (IOException e5) {
                                    e5.printStackTrace();
                                }
                                accountCheckResultA2 = AccountCheckResult.of(1);
                            }
                        }
                        // Closes whichever tech is still connected after an early break. A branch
                        // that already closed it is passed over by the isConnected check.
                        try {
                            if (i == 0 && isoDep.isConnected()) {
                                isoDep.close();
                            } else if (i == 1 && nfcF.isConnected()) {
                                nfcF.close();
                            }
                        } catch (IOException e6) {
                            e6.printStackTrace();
                        }
                        // Only a read that ended as code 1 is classified. A state-0 tag gives 45
                        // when hex characters 24 to 27 are "0000" or hasSdProduct holds. A state-1
                        // tag also gives 45 when characters 18 and 19 are "0F". Everything else
                        // becomes 1 here.
                        if (EventCodeMapper.isSame(accountCheckResultA2.code, 1)) {
                            if (nfcTagManager.state != -1) {
                                NfcTagManager.toHexString(NfcTagManager.tagData, true);
                                int tagState = nfcTagManager.state;
                                if (tagState == 0 ? NfcTagManager.toHexString(NfcTagManager.tagData, false).substring(24, 28).equals("0000") || NfcTagManager.hasSdProduct() : tagState == 1 && (NfcTagManager.toHexString(NfcTagManager.tagData, false).substring(18, 20).equals("0F") || NfcTagManager.toHexString(NfcTagManager.tagData, false).substring(24, 28).equals("0000") || NfcTagManager.hasSdProduct())) {
                                    accountCheckResultA = AccountCheckResult.of(45);
                                } else {
                                    accountCheckResultA = AccountCheckResult.of(1);
                                }
                            } else {
                                accountCheckResultA = AccountCheckResult.of(1);
                            }
                        } else {
                            accountCheckResultA = AccountCheckResult.of(1);
                        }
                        // The tech-discovered path never returns code 1: a tag not classified as
                        // 45 ends as 26.
                        if (EventCodeMapper.isSame(accountCheckResultA.code, 1)) {
                            accountCheckResultA = AccountCheckResult.of(26);
                        }
                    } else if ("android.nfc.action.TAG_DISCOVERED".equals(action)) {
                        accountCheckResultA = AccountCheckResult.of(27);
                    } else {
                        accountCheckResultA = AccountCheckResult.of(28);
                    }
                }
                // When Wi-Fi is off, a result that canContinue accepts is replaced with 76.
                if (AccountCheckResult.canContinue(accountCheckResultA) && !WifiConnectionManager.getInstance().isWifiEnabled()) {
                    accountCheckResultA = AccountCheckResult.of(76);
                }
            }
        }
        // Only code 1 starts a connection; every other code is handed to the manager's error
        // handling.
        if (!EventCodeMapper.isSame(accountCheckResultA.code, 1)) {
            appState.handleConnectError(accountCheckResultA);
        } else {
            // The NFC connector is marked state 2, and SDK auto-connect and BLE scanning are
            // stopped. Only then is the progress callback installed and the manager moved to state
            // 2.
            ConnectionManager nfcConnector = appState.nfcState;
            nfcConnector.state = 2;
            appState.stopSdkAutoConnect();
            appState.stopBleScan();
            appState.connectCallback = progressCallback;
            appState.setState(2);
            ConnectionManager connector = appState.nfcState;
            WifiStateListener connectCallback = new WifiStateListener(appState);
            AccountCheckResult startResult = AccountCheckResult.SUCCESS;
            connector.connectionHandler = connectCallback;
            if (intent == null) {
                startResult = AccountCheckResult.of(2);
            }
            if (startResult != null) {
                if (EventCodeMapper.isSame(startResult.code, 1)) {
                    // The write command is created once per connector and reused on later starts;
                    // a new intent is never passed to an existing instance.
                    if (connector.nfcHandler == null) {
                        connector.nfcHandler = new NfcTagWriteCommand(connector, intent);
                    }
                    connector.nfcHandler.execute(null);
                } else {
                    // A non-1 start result is reported through the connector instead of running
                    // the command.
                    connector.handleCommandResult(startResult);
                }
            }
        }
        // Only non-1 results are logged at this point.
        if (accountCheckResultA.code != 1) {
            CameraAnalytics.INSTANCE.logNfcHandOver(accountCheckResultA);
        }
        return accountCheckResultA;
    }

    /**
     * Disconnects unless handover state is 4, and releases the wake lock on any failure. A failure
     * goes to the callback at once; a success is handed on by ActionRunnable 13, which CONNECTED
     * posts 500 ms later, once the camera has reported its properties. The callback is cleared
     * after use, so a repeat call only disconnects and logs.
     */
    public final void handleResult(AccountCheckResult accountCheckResult) {
        CameraConnectManager appState = CameraConnectManager.instance;
        if (appState.handoverState != 4) {
            appState.disconnectAll();
        }
        if (accountCheckResult.code != 1) {
            MultiHelper.getInstance().releaseWakeLock();
        }
        BleEventListener bleEventListener = this.callback;
        if (bleEventListener != null && accountCheckResult.code != 1) {
            bleEventListener.onCameraInfo(accountCheckResult);
            this.callback = null;
        }
        // handoverActive is set only by startHandover, so a view that never started an NFC
        // hand-over logs through the BLE event with the reconnect flag.
        if (this.handoverActive) {
            CameraAnalytics.INSTANCE.logNfcHandOver(accountCheckResult);
        } else {
            CameraAnalytics.INSTANCE.logBleHandOver(accountCheckResult, this.reconnect);
        }
    }

    public final void showState(ConnectionPhase connectionPhase) {
        // Ordinals 1 to 3 show the dots up to the current phase and blink the newest one. Ordinal
        // 4 only stops the third dot's blink and leaves the text and the dots as they are. Any
        // other ordinal changes nothing.
        int iOrdinal = connectionPhase.ordinal();
        if (iOrdinal == 1) {
            this.statusText.setText(R.string.str_connect_state_search_network);
            this.progressDot1.setVisibility(0);
            // Hidden dots use INVISIBLE (4) rather than GONE, so the row keeps its width while the
            // phases advance.
            this.progressDot2.setVisibility(4);
            this.progressDot3.setVisibility(4);
            startBlink(this.progressDot1);
            // The other dots are stopped explicitly, so no blink from an earlier phase keeps
            // running after a step.
            stopAnimation(this.progressDot2);
            stopAnimation(this.progressDot3);
            return;
        }
        if (iOrdinal == 2) {
            this.statusText.setText(R.string.str_connect_state_join_network);
            this.progressDot1.setVisibility(0);
            this.progressDot2.setVisibility(0);
            this.progressDot3.setVisibility(4);
            stopAnimation(this.progressDot1);
            startBlink(this.progressDot2);
            stopAnimation(this.progressDot3);
            return;
        }
        if (iOrdinal != 3) {
            if (iOrdinal != 4) {
                return;
            }
            stopAnimation(this.progressDot3);
        } else {
            this.statusText.setText(R.string.str_connect_state_connect_camera);
            this.progressDot1.setVisibility(0);
            this.progressDot2.setVisibility(0);
            this.progressDot3.setVisibility(0);
            stopAnimation(this.progressDot1);
            stopAnimation(this.progressDot2);
            startBlink(this.progressDot3);
        }
    }

    /**
     * Returns early for a null view, a detached view, or a view whose tag is already set. The tag
     * marks an animator that is still running, so a dot never gets two animators.
     */
    public final void startBlink(View view) {
        if (view == null || !isAttachedToWindow() || view.getTag() != null) {
            return;
        }
        AnimatorSet animatorSet = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.cc_blink_dot);
        // The tag is set before start, so a repeat call during the animation returns early.
        view.setTag(animatorSet);
        animatorSet.addListener(new TaggedAnimatorListener(view));
        animatorSet.setTarget(view);
        animatorSet.start();
    }

    /**
     * Reads the animator from the tag and clears the tag first, so startBlink can start a fresh
     * one later. The tag must hold an AnimatorSet, or the cast throws.
     */
    public static void stopAnimation(View view) {
        AnimatorSet animatorSet;
        if (view == null || view.getTag() == null) {
            return;
        }
        animatorSet = (AnimatorSet) view.getTag();
        view.setTag(null);
        if (animatorSet != null) {
            ArrayList<Animator> childAnimations = animatorSet.getChildAnimations();
            if (childAnimations != null && !childAnimations.isEmpty()) {
                Iterator<Animator> it = childAnimations.iterator();
                while (it.hasNext()) {
                    // Each child is ended, then the set itself. Listeners still receive the end
                    // callback before removeAllListeners detaches them.
                    it.next().end();
                }
            }
            animatorSet.end();
            animatorSet.removeAllListeners();
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops all three dots, so no animator keeps running on a detached view. After a reattach,
        // nothing blinks until startBlink runs again.
        stopAnimation(this.progressDot1);
        stopAnimation(this.progressDot2);
        stopAnimation(this.progressDot3);
    }
}
