package androidx.emoji2.text;

import android.content.Context;
import android.os.Handler;
import android.net.Uri;
import android.os.Looper;

import com.fenrovex.eos.CameraErrorCode;
import com.fenrovex.eos.CameraState2;
import com.fenrovex.eos.DownloadCallback;

import app.exif.ResultListener;
import app.transfer.ImageItem;
import app.transfer.ItemReadyListener;

import java.io.Serializable;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;
import jp.co.fenrovex.ic.cameraconnect.common.MessageReceiver;

import priority.Priority;

import transport.TransportContext;

/**
 * Several small things of the app under one name:
 * <ul>
 * <li>the app-internal notifications ("CC_NOTIFY_*"): {@link #B} sends one, and a registry made with
 * {@code new s_2(19)} receives those of one action with {@link #z} until {@link #F} removes it; the
 * receiver's deliver(context, action, payload) runs on the main thread;</li>
 * <li>an upload request {@code (21, url, body, apiKey, false)}: q the URL, r the body, s the API key;</li>
 * <li>a login configuration {@code (permissions)}: q the permissions, r a fresh nonce, s a fresh
 * code verifier;</li>
 * <li>the builder of a transport context (TransportContext.builder()): {@link #C} sets the backend
 * name (q), r holds the extras, s the priority, {@link #g} makes the context;</li>
 * <li>kind 22 {@code (download controller, item, skip reporter)}: told by c4_2.s whether the downloaded
 * item was put into the phone's pictures; the item stays downloaded (state 3) or fails (error 84), and
 * its ready listener and the controller (both ItemReadyListeners) take it;</li>
 * <li>kind 23 {@code (download controller, dispatch callback, camera item)}: the end of the camera's item
 * request, handed to the dispatch callback;</li>
 * <li>kind 24 {@code (controller, item, sink)}: the progress of a file transfer, set on the item and
 * shown by the sink (an ItemReadyListener);</li>
 * <li>a holder of three values (r, s) for the other kinds.</li>
 * </ul>
 */
public final class s_2 implements ResultListener, CameraState2, DownloadCallback {
    private static final List<s_2> registries = new ArrayList<>();
    private static final char[] VERIFIER_CHARS =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-._~".toCharArray();

    public final int kind;
    public Object q;
    public Object r;
    public Object s;
    public boolean t;

    private String action;
    private Context context;
    private MessageReceiver receiver;

    public s_2(int kind) {
        this.kind = kind;
    }

    public s_2(int kind, Object q, Object r, Object s, boolean t) {
        this.kind = kind;
        this.q = q;
        this.r = r;
        this.s = s;
        this.t = t;
    }

    public s_2(Object q, Object r, Object s, int kind) {
        this.kind = kind;
        this.q = q;
        this.r = r;
        this.s = s;
    }

    public s_2(Collection permissions) {
        this.kind = 0;
        this.q = permissions == null ? new HashSet() : new HashSet(permissions);
        this.r = UUID.randomUUID().toString();
        SecureRandom random = new SecureRandom();
        StringBuilder verifier = new StringBuilder();
        for (int i = 0; i < 64; i++) {
            verifier.append(VERIFIER_CHARS[random.nextInt(VERIFIER_CHARS.length)]);
        }
        this.s = verifier.toString();
    }

    /**
     * Kind 22: the downloaded item was put into the phone's pictures (uri), or not. Its ready
     * listener (s, may be null) and then the download controller (q) take the finished item.
     */
    @Override
    public void onResult(boolean saved, Uri uri) {
        ImageItem item = (ImageItem) r;
        item.uri = uri;
        if (!saved) {
            item.setError(AccountCheckResult.fromCode(84));
        }
        if (s != null) {
            ((ItemReadyListener) s).onItemReady(item);
        }
        ((ItemReadyListener) q).onItemReady(item);
    }

    /** Kind 23: the camera answered the item request; the dispatch callback (r) takes the answer. */
    @Override
    public void onComplete(CameraErrorCode error) {
        ((CameraState2) r).onComplete(error);
    }

    /** Kind 24: how far the file transfer is (percent); the sink (s) shows the item. */
    @Override
    public void onProgress(int percent) {
        ImageItem item = (ImageItem) r;
        item.percent = percent;
        item.setState(2);
        ((ItemReadyListener) s).onItemReady(item);
    }

    /** Sets the backend name of the transport context being built. */
    public s_2 C(String backendName) {
        if (backendName == null) {
            throw new NullPointerException("Null backendName");
        }
        this.q = backendName;
        return this;
    }

    /** The transport context built from the backend name, extras and priority set. */
    public TransportContext g() {
        if (q == null || s == null) {
            throw new IllegalStateException("Missing required properties: backendName priority");
        }
        return new TransportContext((String) q, (byte[]) r, (Priority) s);
    }

    /** Sends an app-internal notification to every registry listening for the action. */
    public static void B(final Context context, final Object payload, final String action) {
        final List<s_2> targets = new ArrayList<>();
        synchronized (registries) {
            for (s_2 registry : registries) {
                if (action.equals(registry.action)) {
                    targets.add(registry);
                }
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (s_2 registry : targets) {
                    MessageReceiver target = registry.receiver;
                    if (target != null) {
                        target.deliver(registry.context != null ? registry.context : context, action, (Serializable) payload);
                    }
                }
            }
        });
    }

    /** Starts receiving the notifications of the action; an earlier registration of this registry ends. */
    public void z(String action, Context context, MessageReceiver receiver) {
        synchronized (registries) {
            this.action = action;
            this.context = context;
            this.receiver = receiver;
            if (!registries.contains(this)) {
                registries.add(this);
            }
        }
    }

    /** Stops receiving notifications. */
    public void F() {
        synchronized (registries) {
            registries.remove(this);
            this.receiver = null;
            this.context = null;
        }
    }
}
