// Stand-in for Google's datatransport event uploader (its store, scheduler and CCT backend), which sends to Google's servers: events wait in a local SQLite store.
package cct;

import android.os.Build;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import backend.TransportBackend;

import com.google.firebase.encoders.DataEncoder;

import clock.Clock;
import logrequest.MobileSubtype;
import logrequest.NetworkType;
import transport.TransportEvent;

/**
 * The backend that sends event batches as log requests to its endpoint. decorate() adds the device
 * and network metadata that the upload reads back into each request's client info.
 */
public final class CctBackend implements TransportBackend {
    public final Clock wallClock;
    public final Clock uptimeClock;
    public final URL endpoint;
    /** How long a request waits for the server's answer (ms). */
    public int readTimeout = 40000;
    /** Writes the request body. */
    public DataEncoder encoder = new JsonBatchEncoder();

    public CctBackend(Clock wallClock, Clock uptimeClock, URL endpoint) {
        this.wallClock = wallClock;
        this.uptimeClock = uptimeClock;
        this.endpoint = endpoint;
    }

    public static URL parseUrl(String url) {
        try {
            return new URL(url);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Invalid url: " + url, e);
        }
    }

    public TransportEvent decorate(TransportEvent event) {
        HashMap<String, String> metadata = new HashMap<>(event.metadata);
        metadata.put("sdk-version", String.valueOf(Build.VERSION.SDK_INT));
        metadata.put("model", Build.MODEL);
        metadata.put("hardware", Build.HARDWARE);
        metadata.put("device", Build.DEVICE);
        metadata.put("product", Build.PRODUCT);
        metadata.put("os-uild", Build.ID);
        metadata.put("manufacturer", Build.MANUFACTURER);
        metadata.put("fingerprint", Build.FINGERPRINT);
        metadata.put("tz-offset", String.valueOf(TimeZone.getDefault().getOffset(wallClock.getTime()) / 1000));
        metadata.put("net-type", String.valueOf(NetworkType.NONE.value));
        metadata.put("mobile-subtype", String.valueOf(MobileSubtype.UNKNOWN_MOBILE_SUBTYPE.value));
        metadata.put("country", Locale.getDefault().getCountry());
        metadata.put("locale", Locale.getDefault().getLanguage());
        metadata.put("mcc_mnc", "");
        metadata.put("application_build", "");
        return new TransportEvent(event.transportName, event.payload, event.eventMillis, event.uptimeMillis,
                metadata, event.code);
    }
}
