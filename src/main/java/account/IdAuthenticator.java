/*
 * Verifies a JSON Web Token ID token and, if it passes, stores it with the access and refresh
 * tokens after encrypting each one with an AES-GCM key held in the Android Keystore. The same
 * class also uploads batches of pending transport events to a backend. Token checking runs
 * verifyHeader, then verifyPayload, then verifySignature, keeps each result in result, and returns
 * the first failure. verifyHeader has to run before verifySignature because it sets
 * signatureAlgorithm, and the signature step polls a JwksFetcher for keys that it matches by the
 * kid decodeKid reads from the header. The upload path casts the same Object fields to a store, a
 * backend registry, clocks and a scheduler, so what a field holds depends on which path filled it.
 */
package account;

import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.util.Log;

import backend.BackendRegistry;
import backend.BackendResponse;
import backend.TransportBackend;

import callbacks.RecordFailureTask;

import cct.BackendConfig;
import cct.CctBackend;

import clock.Clock;

import app.util.EventCodeMapper;

import com.google.android.gms.internal.auth.h0_2;
import com.google.android.gms.internal.measurement.v3_2;

import encoding.Encoding;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;

import logging.Logging;

import logrequest.AndroidClientInfo;
import logrequest.BatchedLogRequest;
import logrequest.ClientInfo;
import logrequest.LogEvent;
import logrequest.LogRequest;
import logrequest.MobileSubtype;
import logrequest.NetworkConnectionInfo;
import logrequest.NetworkType;

import metrics.ClientMetrics;

import org.json.JSONObject;

import eventstore.EventStore;
import eventstore.PersistedEvent;

import sync.SynchronizationGuard;

import app.gpslog.CallbackAdapter;
import app.gpslog.TaskDispatcher;

import text.Strings;

import topics.TopicInfoCallback;

import transport.EncodedPayload;
import transport.MetricsEncoding;
import transport.TransportContext;
import transport.TransportEvent;

import upload.PendingEventsQuery;
import upload.RecordNextCallTime;

import work.JobHelper;

public final class IdAuthenticator {
    /**
     * In the token path this is the base64url header segment; uploadPendingEvents casts it to the
     * JobHelper that reschedules after a transient failure.
     */
    public Object encodedHeader;
    public Object encodedPayload;
    /**
     * In the token path this is the base64url signature segment; uploadPendingEvents casts it to
     * the guard whose transactions read and update the event store.
     */
    public Object signature;
    /**
     * verifyHeader sets this to "SHA256withRSA" once the header's alg is RS256, and
     * verifySignature passes it to Signature.getInstance; uploadPendingEvents reads it as the
     * Clock for a metrics event's wall time.
     */
    public Object signatureAlgorithm;
    public Object issuer;
    /**
     * verifyPayload requires the payload's aud text to contain this value; uploadPendingEvents
     * casts it to the BackendRegistry that maps a context's backend name to a backend.
     */
    public Object clientId;
    public Object nonce;
    /**
     * Holds the latest AccountCheckResult of the token checks; uploadPendingEvents reads it as the
     * EventStore that client metrics are read from.
     */
    public Object result;
    /**
     * Caches the kid from decodeKid and must already be a non-null String, because decodeKid calls
     * isEmpty on it first; uploadPendingEvents reads it as the Clock for a metrics event's uptime.
     */
    public Object cachedKid;

    /**
     * Returns the header's kid, decoding it only once and caching it, because verifySignature
     * calls this for every key in the set. A failure returns "" and is not cached, so the next
     * call tries again. An empty header, bad base64, bad JSON or a missing kid all end in "",
     * since org.json getString throws when the name is absent.
     */
    public String decodeKid() {
        if (!((String) this.cachedKid).isEmpty()) {
            return (String) this.cachedKid;
        }

        String kid;
        try {
            if (((String) this.encodedHeader).isEmpty()) {
                return "";
            }

            // Flag 8 is Base64.URL_SAFE, which matches the URL-safe alphabet of token segments.
            byte[] headerBytes = Base64.decode((String) this.encodedHeader, 8);
            String headerJson = new String(headerBytes);
            JSONObject header = new JSONObject(headerJson);
            kid = header.getString("kid");

            if (kid == null) {
                return "";
            }
        } catch (Exception e) {
            e.toString();
            return "";
        }

        this.cachedKid = kid;
        return kid;
    }

    /**
     * Builds a public key from JWK-style base64url n and e values, with keyType taken from kty
     * (for example "RSA") as the KeyFactory algorithm. Any decoding or key error returns null,
     * which makes initVerify in verifySignature throw and yields code 121.
     */
    public static PublicKey buildRsaPublicKey(String modulusB64, String exponentB64, String keyType) {
        try {
            byte[] modulusBytes = Base64.decode(modulusB64.getBytes("UTF-8"), 8);
            byte[] exponentBytes = Base64.decode(exponentB64.getBytes("UTF-8"), 8);
            // Signum 1 reads the bytes as unsigned, so a modulus whose first byte is 0x80 or
            // higher still comes out positive and is not read as a negative two's-complement
            // number.
            BigInteger modulus = new BigInteger(1, modulusBytes);
            BigInteger exponent = new BigInteger(1, exponentBytes);
            RSAPublicKeySpec spec = new RSAPublicKeySpec(modulus, exponent);
            KeyFactory factory = KeyFactory.getInstance(keyType);
            return factory.generatePublic(spec);
        } catch (Exception error) {
            error.toString();
            return null;
        }
    }

    /**
     * Encrypts text with the keystore AES key and returns "iv:ciphertext", each part in DEFAULT
     * base64, or "" on any failure. The first call creates the key under the fixed alias, and
     * decrypt depends on that key already existing.
     */
    public static String encrypt(String plainText) {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);

            String alias = "jp.co.fenrovex.ic.cameraconnect";
            // The key is generated only once per alias, so every later token is encrypted with the
            // same key that decrypt looks up.
            if (!keyStore.containsAlias(alias)) {
                KeyGenerator generator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
                KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder(
                        alias,
                        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                        .build();
                generator.init(spec);
                generator.generateKey();
            }

            SecretKey secretKey = (SecretKey) keyStore.getKey(alias, null);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // No IV is passed here, so the cipher picks a fresh one for each call, and it has to
            // be saved with the output for decrypt to work.
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);

            byte[] iv = cipher.getIV();
            byte[] encrypted = cipher.doFinal(plainText.getBytes(Charset.defaultCharset()));

            String ivBase64 = Base64.encodeToString(iv, 0);
            String encryptedBase64 = Base64.encodeToString(encrypted, 0);

            // A colon never appears in base64 output, so decrypt can split at the first colon
            // without mixing up the two parts.
            return ivBase64 + ":" + encryptedBase64;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Reverses encrypt by splitting at the first colon into IV and ciphertext and decrypting with
     * a 128-bit GCM tag. Input without a colon, a missing key or a failed tag check all throw and
     * return "".
     */
    public static String decrypt(String cipherText) {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);

            SecretKey secretKey = (SecretKey) keyStore.getKey("jp.co.fenrovex.ic.cameraconnect", null);

            String[] parts = cipherText.split(":", 2);
            byte[] iv = Base64.decode(parts[0], 0);
            byte[] encrypted = Base64.decode(parts[1], 0);

            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            GCMParameterSpec spec = new GCMParameterSpec(128, iv);
            cipher.init(Cipher.DECRYPT_MODE, secretKey, spec);

            byte[] decrypted = cipher.doFinal(encrypted);
            return new String(decrypted, Charset.defaultCharset());
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Reads the stored encrypted access token and decrypts it. It returns "" when the preferences
     * are not ready, when nothing is stored, or when decryption fails.
     */
    public static String loadAccessToken() {
        SharedPreferences preferences = AppPreferences.instance.preferences;
        String encryptedToken;
        if (preferences != null) {
            encryptedToken = preferences.getString("RENNERIA_ACCESSTOKEN", "");
        } else {
            encryptedToken = "";
        }
        String token = "";

        if (!encryptedToken.isEmpty()) {
            token = decrypt(encryptedToken);
        }

        return token;
    }

    /**
     * Drains the store's pending events for one context in batches, sending each batch through the
     * context's backend until no events are left or a transient failure happens. Status 1 means
     * success, 2 means retry later, 3 means drop, and 4 means a bad request that is dropped and
     * counted. The largest nextRequestWaitMillis from successful batches is recorded when the loop
     * ends.
     */
    public void uploadPendingEvents(TransportContext context, int attemptNumber) {
        byte[] extras = context.extras;
        SynchronizationGuard guard = (SynchronizationGuard) this.signature;
        TransportBackend backend = ((BackendRegistry) this.clientId).get(context.backendName);
        // Starts at zero and grows with each successful batch; it goes to RecordFailureTask or
        // RecordNextCallTime depending on how the loop ends.
        long maxNextRequestWaitMillis = 0L;
        EventStore store;
        while (true) {
            PendingEventsQuery hasPendingQuery = new PendingEventsQuery(this, context, 0);
            store = (EventStore) guard;
            // Mode 0 of the query asks whether the context has any pending events, and mode 1
            // below loads them, so the loop stops once the store is empty.
            if (!(Boolean) store.runInTransaction(hasPendingQuery)) {
                break;
            }
            Iterable persistedEvents = (Iterable) store.runInTransaction(new PendingEventsQuery(this, context, 1));
            if (!persistedEvents.iterator().hasNext()) {
                return;
            }
            BackendResponse response;
            computeResponse: {
                // With no backend registered under the context's name the batch gets status 3 and
                // is never sent.
                if (backend == null) {
                    Logging.debug("Uploader", "Unknown backend for %s, deleting event batch for it...", context);
                    response = new BackendResponse(3, -1L);
                } else {
                    ArrayList events = new ArrayList<>();
                    for (PersistedEvent persisted : (Iterable<PersistedEvent>) persistedEvents) {
                        events.add(persisted.event);
                    }
                    // With extras present, a client-metrics event is appended to the same batch,
                    // and after a 200 the store runs CallbackAdapter 26 on this instance.
                    if (extras != null) {
                        EventStore metricsStore = (EventStore) this.result;
                        ClientMetrics clientMetrics = (ClientMetrics) store.runInTransaction(new CallbackAdapter(24, metricsStore));
                        TopicInfoCallback builder = new TopicInfoCallback();
                        builder.metadata = new HashMap<>();
                        builder.eventMillis = ((Clock) this.signatureAlgorithm).getTime();
                        builder.uptimeMillis = ((Clock) this.cachedKid).getTime();
                        builder.transportName = "GDT_CLIENT_METRICS";
                        Encoding protoEncoding = new Encoding("proto");
                        JobHelper encoder = MetricsEncoding.ENCODER;
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        try {
                            encoder.encode(clientMetrics, stream);
                        } catch (IOException e) {
                            // writing to an in-memory stream does not fail
                        }
                        byte[] encodedMetrics = stream.toByteArray();
                        builder.payload = new EncodedPayload(protoEncoding, encodedMetrics);
                        TransportEvent metricsEvent = builder.build();
                        events.add(((CctBackend) backend).decorate(metricsEvent));
                    }
                    // From here on the backend is treated as a CctBackend, so a registry entry of
                    // any other type would fail this cast.
                    CctBackend cctBackend = (CctBackend) backend;

                    // group the events by transport name
                    HashMap eventsByName = new HashMap<>();
                    int size = events.size();
                    int index = 0;
                    // Groups events by transportName in a HashMap, so the order of the log
                    // requests is not the order of the events.
                    while (index < size) {
                        Object item = events.get(index);
                        index++;
                        TransportEvent event = (TransportEvent) item;
                        String transportName = event.transportName;
                        if (!eventsByName.containsKey(transportName)) {
                            ArrayList group = new ArrayList<>();
                            group.add(event);
                            eventsByName.put(transportName, group);
                            continue;
                        }
                        ((List) eventsByName.get(transportName)).add(event);
                    }

                    ArrayList logRequests = new ArrayList<>();
                    for (Map.Entry entry : (Set<Map.Entry>) eventsByName.entrySet()) {
                        // Client and device fields come only from the group's first event, so
                        // every request assumes all its events share that metadata.
                        TransportEvent first = (TransportEvent) ((List) entry.getValue()).get(0);
                        long requestTimeMs = cctBackend.wallClock.getTime();
                        long requestUptimeMs = cctBackend.uptimeClock.getTime();
                        Integer sdkVersion = first.getInteger("sdk-version");
                        String model = first.getString("model");
                        String hardware = first.getString("hardware");
                        String device = first.getString("device");
                        String product = first.getString("product");
                        String osBuild = first.getString("os-uild");
                        String manufacturer = first.getString("manufacturer");
                        String fingerprint = first.getString("fingerprint");
                        String country = first.getString("country");
                        String locale = first.getString("locale");
                        String mccMnc = first.getString("mcc_mnc");
                        String applicationBuild = first.getString("application_build");
                        AndroidClientInfo androidInfo = new AndroidClientInfo(sdkVersion, model, hardware, device,
                                product, osBuild, manufacturer, fingerprint, locale, country, mccMnc, applicationBuild);
                        ClientInfo clientInfo = new ClientInfo(androidInfo);

                        // a numeric key is a log source id, any other key is a log source name
                        Integer logSource;
                        String logSourceName;
                        try {
                            // For example, key "1234" becomes logSource 1234 with no name, while
                            // key "abc" becomes logSourceName "abc" with no id.
                            logSource = Integer.parseInt((String) entry.getKey());
                            logSourceName = null;
                        } catch (NumberFormatException e) {
                            logSourceName = (String) entry.getKey();
                            logSource = null;
                        }

                        ArrayList logEvents = new ArrayList<>();
                        for (TransportEvent event : (List<TransportEvent>) entry.getValue()) {
                            EncodedPayload payload = event.payload;
                            Encoding payloadEncoding = payload.encoding;
                            byte[] payloadBytes = payload.bytes;
                            v3_2 eventBuilder;
                            // A proto payload is carried as raw bytes and a json payload as a
                            // UTF-8 string; any other encoding is left out of the request, though
                            // the event stays in the batch handled below.
                            if (payloadEncoding.equals(new Encoding("proto"))) {
                                eventBuilder = new v3_2(0);
                                eventBuilder.s = payloadBytes;
                            } else {
                                if (!payloadEncoding.equals(new Encoding("json"))) {
                                    if (Log.isLoggable("TRuntime.".concat("CctTransportBackend"), 5)) {
                                        payloadEncoding.toString();
                                    }
                                    continue;
                                }
                                Charset charset = Charset.forName("UTF-8");
                                String json = new String(payloadBytes, charset);
                                eventBuilder = new v3_2(0);
                                eventBuilder.t = json;
                            }
                            eventBuilder.p = event.eventMillis;
                            eventBuilder.r = event.uptimeMillis;
                            String tzOffset = event.metadata.get("tz-offset");
                            // A missing tz-offset becomes 0, and a value that is not a number
                            // makes Long.valueOf throw NumberFormatException.
                            eventBuilder.u = tzOffset == null ? 0L : Long.valueOf(tzOffset).longValue();
                            int netType = event.getInteger("net-type");
                            NetworkType networkType = NetworkType.VALUE_MAP.get(netType);
                            int mobileSubtype = event.getInteger("mobile-subtype");
                            MobileSubtype subtype = MobileSubtype.VALUE_MAP.get(mobileSubtype);
                            eventBuilder.v = new NetworkConnectionInfo(networkType, subtype);
                            Integer eventCode = event.code;
                            if (eventCode != null) {
                                eventBuilder.q = eventCode;
                            }
                            String missing;
                            if (eventBuilder.p == null) {
                                missing = " eventTimeMs";
                            } else {
                                missing = "";
                            }
                            if (eventBuilder.r == null) {
                                missing = missing.concat(" eventUptimeMs");
                            }
                            if (eventBuilder.u == null) {
                                missing = Strings.concat(missing, " timezoneOffsetSeconds");
                            }
                            // This IllegalStateException is thrown outside the try below, so it
                            // leaves uploadPendingEvents without recording a result for the batch.
                            // The message names each missing field, for example "Missing required
                            // properties: eventUptimeMs".
                            if (!missing.isEmpty()) {
                                String message = "Missing required properties:".concat(missing);
                                throw new IllegalStateException(message);
                            }
                            long eventTimeMs = eventBuilder.p;
                            Integer code = eventBuilder.q;
                            long eventUptimeMs = eventBuilder.r;
                            byte[] sourceExtension = eventBuilder.s;
                            String sourceExtensionJson = eventBuilder.t;
                            long timezoneOffset = eventBuilder.u;
                            NetworkConnectionInfo networkInfo = (NetworkConnectionInfo) eventBuilder.v;
                            logEvents.add(new LogEvent(eventTimeMs, code, eventUptimeMs, sourceExtension,
                                    sourceExtensionJson, timezoneOffset, networkInfo));
                        }
                        logRequests.add(new LogRequest(requestTimeMs, requestUptimeMs, clientInfo, logSource,
                                logSourceName, logEvents));
                    }
                    BatchedLogRequest batchedRequest = new BatchedLogRequest(logRequests);
                    URL endpoint = cctBackend.endpoint;
                    String apiKey = null;
                    // Extras can replace the endpoint and add an API key; if the config cannot be
                    // parsed the batch gets status 3 and nothing is sent.
                    if (extras != null) {
                        try {
                            BackendConfig config = BackendConfig.fromBytes(extras);
                            apiKey = config.apiKey;
                            String url = config.url;
                            if (url != null) {
                                endpoint = CctBackend.parseUrl(url);
                            }
                        } catch (IllegalArgumentException e) {
                            response = new BackendResponse(3, -1L);
                            break computeResponse;
                        }
                    }
                    try {
                        androidx.emoji2.text.s_2 request = new androidx.emoji2.text.s_2(21, endpoint, batchedRequest,
                                apiKey, false);
                        CallbackAdapter poster = new CallbackAdapter(17, cctBackend);
                        // attemptsLeft goes from 5 down to 0, so at most five requests are sent
                        // and four redirects followed. If the fifth reply is still a redirect, its
                        // status, such as 302, is mapped below and ends as status 3.
                        int attemptsLeft = 5;
                        h0_2 httpResponse;
                        // follow at most a few redirects
                        do {
                            httpResponse = poster.sendRequest(request);
                            URL redirect = httpResponse.c;
                            if (redirect != null) {
                                Logging.debug("CctTransportBackend", "Following redirect to: %s", redirect);
                                BatchedLogRequest redirectBody = (BatchedLogRequest) request.r;
                                String redirectApiKey = (String) request.s;
                                // A redirected request keeps the original body and API key and
                                // only changes the URL.
                                request = new androidx.emoji2.text.s_2(21, redirect, redirectBody, redirectApiKey, false);
                            } else {
                                request = null;
                            }
                        } while (request != null && --attemptsLeft >= 1);
                        int statusCode = httpResponse.a;
                        if (statusCode == 200) {
                            long nextRequestWaitMillis = httpResponse.b;
                            response = new BackendResponse(1, nextRequestWaitMillis);
                            break computeResponse;
                        }
                        // For example, 503 and 404 give status 2 (retry), 400 gives 4, 401 gives
                        // 3, and a thrown IOException below also gives 2.
                        response = statusCode < 500 && statusCode != 404
                                ? statusCode == 400 ? new BackendResponse(4, -1L) : new BackendResponse(3, -1L)
                                : new BackendResponse(2, -1L);
                        break computeResponse;
                    } catch (IOException e) {
                        Logging.error("CctTransportBackend");
                        response = new BackendResponse(2, -1L);
                    }
                }
            }
            int status = response.status;
            // A transient failure records the batch with the wait so far, schedules the context
            // again with attemptNumber plus one, and returns without recording a next call time.
            if (status == 2) {
                store.runInTransaction(new RecordFailureTask(this, persistedEvents, context, maxNextRequestWaitMillis));
                ((JobHelper) this.encodedHeader).schedule(context, attemptNumber + 1, true);
                return;
            }
            // Statuses 1, 3 and 4 all pass the batch to TaskDispatcher mode 18 before the
            // status-specific step.
            store.runInTransaction(new TaskDispatcher(this, 18, persistedEvents));
            if (status == 1) {
                maxNextRequestWaitMillis = Math.max(maxNextRequestWaitMillis, response.nextRequestWaitMillis);
                if (extras != null) {
                    store.runInTransaction(new CallbackAdapter(26, this));
                }
            } else if (status == 4) {
                // count the dropped events per transport name
                HashMap countsByName = new HashMap<>();
                for (PersistedEvent persisted : (Iterable<PersistedEvent>) persistedEvents) {
                    String transportName = persisted.event.transportName;
                    if (!countsByName.containsKey(transportName)) {
                        countsByName.put(transportName, 1);
                        continue;
                    }
                    countsByName.put(transportName, ((Integer) countsByName.get(transportName)).intValue() + 1);
                }
                store.runInTransaction(new TaskDispatcher(this, 19, countsByName));
            }
        }
        // Reached only when the pending-events check finds nothing left; an empty loaded batch
        // returns earlier and skips this.
        store.runInTransaction(new RecordNextCallTime(maxNextRequestWaitMillis, this, context));
    }

    /**
     * Sets the expected issuer, client id and nonce, splits the ID token, and runs the three
     * checks in order, returning the first failure. Only after all three pass does it encrypt and
     * store the ID, access and refresh tokens, then the payload's sub under the UUID key. The call
     * blocks while verifySignature waits for the key set.
     */
    public AccountCheckResult verifyAndSaveTokens(String idToken, String accessToken, String refreshToken, String nonce) {
        this.issuer = "https://accounts.example";
        this.clientId = "YOUR_CLIENT_ID";
        this.nonce = nonce;

        // Pattern.quote is needed because split takes a regex, and a bare "." would match every
        // character. The limit of 3 leaves any extra dots inside the signature part.
        String[] tokenParts = idToken.split(Pattern.quote("."), 3);
        // A token without exactly three parts leaves the segment fields as they were, so the
        // checks run on earlier values; a null header throws inside verifyHeader's try and gives
        // code 121.
        if (tokenParts.length == 3) {
            this.encodedHeader = tokenParts[0];
            this.encodedPayload = tokenParts[1];
            this.signature = tokenParts[2];
        }

        AccountCheckResult headerResult = verifyHeader();
        this.result = headerResult;
        if (!AccountCheckResult.isSuccess(headerResult)) {
            return (AccountCheckResult) this.result;
        }

        AccountCheckResult payloadResult = verifyPayload();
        this.result = payloadResult;
        if (!AccountCheckResult.isSuccess(payloadResult)) {
            return (AccountCheckResult) this.result;
        }

        JwksFetcher jwksFetcher = new JwksFetcher(this);
        String subject = null;
        // The fetcher is started before the signing input is built, and verifySignature then polls
        // its keysLoaded flag for up to about 31 seconds.
        jwksFetcher.execute(null);

        // The signed data is the two encoded segments exactly as received, joined by a dot, and
        // not their decoded JSON.
        String signingInput = (String) this.encodedHeader + "." + (String) this.encodedPayload;
        AccountCheckResult signatureResult = verifySignature(jwksFetcher, signingInput);
        this.result = signatureResult;

        if (!AccountCheckResult.isSuccess(signatureResult)) {
            return (AccountCheckResult) this.result;
        }

        if (AccountCheckResult.isSuccess((AccountCheckResult) this.result)) {
            String encryptedIdToken = encrypt(idToken);
            String encryptedAccessToken = encrypt(accessToken);
            String encryptedRefreshToken = encrypt(refreshToken);

            AppPreferences preferences = AppPreferences.instance;
            // Each token gets its own putString and commit, so a failure partway through can leave
            // some keys updated and others not.
            SharedPreferences.Editor idTokenEditor = preferences.editor;
            if (idTokenEditor != null) {
                idTokenEditor.putString("RENNERIA_IDTOKEN", encryptedIdToken);
                preferences.editor.commit();
            }
            SharedPreferences.Editor accessTokenEditor = preferences.editor;
            if (accessTokenEditor != null) {
                accessTokenEditor.putString("RENNERIA_ACCESSTOKEN", encryptedAccessToken);
                preferences.editor.commit();
            }
            SharedPreferences.Editor refreshTokenEditor = preferences.editor;
            if (refreshTokenEditor != null) {
                refreshTokenEditor.putString("RENNERIA_REFRESHTOKEN", encryptedRefreshToken);
                preferences.editor.commit();
            }

            AccountCheckResult currentResult = (AccountCheckResult) this.result;
            // subject stays null unless the status matches 1 and the payload parses. In that case
            // putString with null removes RENNERIA_UUID.
            if (currentResult != null && EventCodeMapper.matches(currentResult.status, 1)) {
                try {
                    if (!((String) this.encodedPayload).isEmpty()) {
                        byte[] payload64Bytes = Base64.decode((String) this.encodedPayload, 8);
                        String decodedRedirectURIPayload = new String(payload64Bytes);
                        JSONObject payloadJson = new JSONObject(decodedRedirectURIPayload);
                        subject = payloadJson.getString("sub");
                    }
                } catch (Exception error) {
                    error.toString();
                }
            }

            AppPreferences uuidPreferences = AppPreferences.instance;
            SharedPreferences.Editor uuidEditor = uuidPreferences.editor;
            if (uuidEditor != null) {
                uuidEditor.putString("RENNERIA_UUID", subject);
                uuidPreferences.editor.commit();
            }
        }

        return (AccountCheckResult) this.result;
    }

    /**
     * Accepts the header only if it decodes to JSON with alg RS256, and records the matching JCA
     * name for verifySignature. Every other outcome, including decode and JSON errors, returns
     * code 121.
     */
    private AccountCheckResult verifyHeader() {
        try {
            if (((String) this.encodedHeader).isEmpty()) {
                return AccountCheckResult.fromCode(121);
            }

            byte[] header64Bytes = Base64.decode((String) this.encodedHeader, 8);
            String decodedRedirectURIHeader = new String(header64Bytes);
            "decoded_redirectURI(Header): \n".concat(decodedRedirectURIHeader);
            JSONObject headerJson = new JSONObject(decodedRedirectURIHeader);
            String alg = headerJson.getString("alg");

            if (alg == null) {
                return AccountCheckResult.fromCode(121);
            }

            if (!alg.equals("RS256")) {
                return AccountCheckResult.fromCode(121);
            }

            this.signatureAlgorithm = "SHA256withRSA";
        } catch (Exception error) {
            error.toString();
            return AccountCheckResult.fromCode(121);
        }
        return AccountCheckResult.SUCCESS;
    }

    /**
     * Checks iss for exact equality, aud for containing the client id, exp and iat for time, and
     * nonce for exact equality. Time failures return 122, and everything else returns 121.
     */
    private AccountCheckResult verifyPayload() {
        try {
            if (((String) this.encodedPayload).isEmpty()) {
                return AccountCheckResult.fromCode(121);
            }

            byte[] payload64Bytes = Base64.decode((String) this.encodedPayload, 8);
            String decodedRedirectURIPayload = new String(payload64Bytes);
            "decoded_redirectURI(Payload): \n".concat(decodedRedirectURIPayload);
            JSONObject payloadJson = new JSONObject(decodedRedirectURIPayload);
            String iss = payloadJson.getString("iss");

            if (iss == null) {
                return AccountCheckResult.fromCode(121);
            }

            if (!iss.equals((String) this.issuer)) {
                return AccountCheckResult.fromCode(121);
            }

            String aud = payloadJson.getString("aud");
            if (aud == null) {
                return AccountCheckResult.fromCode(121);
            }

            // contains is a substring test, so an aud stored as a JSON array comes back from
            // getString as its JSON text and still matches when the id appears inside it.
            if (!aud.contains((String) this.clientId)) {
                return AccountCheckResult.fromCode(121);
            }

            String exp = payloadJson.getString("exp");
            String iat = payloadJson.getString("iat");

            if (exp == null) {
                return AccountCheckResult.fromCode(121);
            }

            if (iat == null) {
                return AccountCheckResult.fromCode(121);
            }

            long nowSec = System.currentTimeMillis() / 1000L;
            // exp and iat are parsed as int, so values beyond Integer.MAX_VALUE throw
            // NumberFormatException and give code 121 instead of 122.
            int expiration = Integer.parseInt(exp);
            int issued = Integer.parseInt(iat);

            // For example, with exp 1700000000 and a current time of 1700000100 seconds, the token
            // has expired and the result is 122.
            if (expiration < nowSec) {
                return AccountCheckResult.fromCode(122);
            }

            // allow the issue time to lie up to one hour in the future
            if ((issued - 3600) > nowSec) {
                return AccountCheckResult.fromCode(122);
            }

            String nonce = payloadJson.getString("nonce");
            if (nonce == null) {
                return AccountCheckResult.fromCode(121);
            }

            if (!nonce.equals((String) this.nonce)) {
                return AccountCheckResult.fromCode(121);
            }
        } catch (Exception error) {
            error.toString();
            return AccountCheckResult.fromCode(121);
        }
        return AccountCheckResult.SUCCESS;
    }

    /**
     * Waits for the fetched key set, then tries every key whose kid matches the header until one
     * verifies the signing input. The results are SUCCESS, 123 when no kid matches, 121 when a
     * match fails or any key throws, and 124 on timeout, interruption, or a loaded set that is
     * null.
     */
    private AccountCheckResult verifySignature(JwksFetcher jwksFetcher, String signingInput) {
        byte[] dataBytes;
        try {
            dataBytes = signingInput.getBytes("US-ASCII");
        } catch (Exception error) {
            error.toString();
            return AccountCheckResult.fromCode(121);
        }

        byte[] signatureBytes;
        int timeoutMillis;
        try {
            byte[] base64Bytes = ((String) this.signature).getBytes("UTF-8");
            // The signature segment is base64url-decoded the same way as the header and payload.
            signatureBytes = Base64.decode(base64Bytes, 8);
            // 30000 less 1000 per one-second sleep allows 31 sleeps, until -1000 ends the wait.
            timeoutMillis = 30000;
        } catch (Exception error) {
            error.toString();
            return AccountCheckResult.fromCode(121);
        }

        // wait until the key set has been loaded or the timeout runs out
        while (true) {
            if (jwksFetcher.keysLoaded) {
                JSONObject[] keys = jwksFetcher.keys;
                // If keys is null after loading, control falls through to the 124 return, the same
                // as a timeout.
                if (keys != null) {
                    boolean verified = false;
                    boolean found = false;

                    for (int i = 0; i < keys.length; i++) {
                        try {
                            JSONObject key = keys[i];
                            // A key without a kid makes getString throw, which ends the whole
                            // check with 121 rather than moving to the next key.
                            if (key.getString("kid").equals(this.decodeKid())) {
                                found = true;

                                // With no algorithm set the loop stops early, leaving found true
                                // and verified false, which gives 121.
                                if (((String) this.signatureAlgorithm).isEmpty()) {
                                    break;
                                }

                                Signature sig = Signature.getInstance((String) this.signatureAlgorithm);
                                PublicKey publicKey = buildRsaPublicKey(
                                        key.getString("n"),
                                        key.getString("e"),
                                        key.getString("kty")
                                );
                                sig.initVerify(publicKey);
                                sig.update(dataBytes);

                                // Keys that share a kid are tried one by one, and the loop stops
                                // at the first that verifies.
                                if (signatureBytes != null) {
                                    verified = sig.verify(signatureBytes);
                                    if (verified) {
                                        break;
                                    }
                                }
                            }
                        } catch (Exception error) {
                            error.toString();
                            return AccountCheckResult.fromCode(121);
                        }
                    }

                    if (!found) {
                        return AccountCheckResult.fromCode(123);
                    }
                    if (!verified) {
                        return AccountCheckResult.fromCode(121);
                    }
                    return AccountCheckResult.SUCCESS;
                }
            } else {
                try {
                    Thread.sleep(1000L);
                    timeoutMillis -= 1000;
                    if (timeoutMillis >= 0) {
                        continue;
                    }
                } catch (InterruptedException error) {
                    error.toString();
                }
            }
            return AccountCheckResult.fromCode(124);
        }
    }
}
