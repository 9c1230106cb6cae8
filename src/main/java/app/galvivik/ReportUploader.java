/*
 * Uploads a report file in two blocking steps and builds HTTP Digest credentials for connections
 * that get a Digest challenge. submitReport derives query parameters from the file name, adds a
 * salted SHA-256 hash of the file, starts a NetworkTask with that URL and waits on urlReady. It
 * then takes pendingUrl and PUTs the file there through an UploadTask, waiting on uploadReady. The
 * instance fields carry state between these steps and the tasks: the current callback in
 * activeRequest, the handed-over URL and the nonce counter used by retryWithDigestAuth.
 */
package app.galvivik;

import android.util.Base64;

import app.util.EventCodeMapper;
import app.libversion.MultiHelper;
import payload.PushPayload;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.Semaphore;

import jp.co.fenrovex.ic.cameraconnect.common.AppLog;

public final class ReportUploader {
    /**
     * The constructor is public too, so other instances with their own semaphores and counters can
     * exist beside this one.
     */
    public static final ReportUploader INSTANCE = new ReportUploader();
    public String digestPrefix;
    public RequestCallback activeRequest;
    /**
     * Starts at 0, so the first digest header sends nc=00000001; it is never reset.
     */
    public int nonceCount;
    public String pendingUrl;
    /**
     * Both start with zero permits, so each acquire in submitReport blocks until other code
     * releases a permit; nothing in this class releases one.
     */
    public Semaphore urlReady;
    public Semaphore uploadReady;

    public ReportUploader() {
        this.urlReady = new Semaphore(0);
        this.uploadReady = new Semaphore(0);
        // Null or empty here means no upload URL, and submitReport then skips the PUT and returns
        // false.
        this.pendingUrl = "";
        this.digestPrefix = "Digest ";
        this.nonceCount = 0;
        this.activeRequest = null;
    }

    /**
     * Hashes the UTF-8 bytes with MD5 and returns 32 lowercase hex characters, or null on any
     * exception; retryWithDigestAuth checks all three of its hashes for null.
     */
    public static String md5Hex(String s) {
        int i;
        try {
            StringBuilder hex = new StringBuilder();
            MessageDigest instance = MessageDigest.getInstance("MD5");
            instance.reset();
            instance.update(s.getBytes("UTF-8"));
            byte[] digest = instance.digest();
            int length = digest.length;
            for (i = 0; i < length; i++) {
                // For %x the Formatter treats a negative Byte as unsigned, so -1 becomes "ff" and
                // 10 becomes "0a", always two digits.
                hex.append(String.format("%02x", new Object[]{Byte.valueOf(digest[i])}));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Strips one pair of quotes only when both ends are quotes: "\"abc\"" gives "abc", "abc\""
     * stays as is. text must be non-empty or charAt(0) throws.
     */
    public static String stripQuotes(String text) {
        if (text.charAt(0) == '\"' && text.charAt(text.length() - 1) == '\"') {
            return text.substring(1, text.length() - 1);
        }
        return text;
    }

    /**
     * Returns the 32-byte digest, or an empty array rather than null if SHA-256 is unavailable.
     */
    public static byte[] sha256(byte[] data) {
        byte[] empty = new byte[0];
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (NoSuchAlgorithmException e) {
            e.toString();
            AppLog.instance.getClass();
            return empty;
        }
    }

    /**
     * Reads the challenge from a connection that has already had its response and returns a new,
     * unconnected connection to the same URL that carries a Digest Authorization header. The
     * caller must send it. Returns null for a non-Digest challenge, a failed hash or a failed
     * open. The header must be present, since startsWith is called on it.
     */
    public static HttpURLConnection retryWithDigestAuth(ReportUploader uploader, HttpURLConnection httpURLConnection) {
        uploader.getClass();
        String headerField = httpURLConnection.getHeaderField("WWW-Authenticate");
        if (headerField.startsWith(uploader.digestPrefix)) {
            // The next count is padded to eight decimal digits, so nonceCount 0 gives "00000001"
            // and 41 gives "00000042"; the field is then bumped so that the next challenge gets
            // the next number.
            String nonceCountText = String.format("%08d", new Object[]{Integer.valueOf(uploader.nonceCount + 1)});
            uploader.nonceCount++;
            char[] hexDigits = "0123456789abcdef".toCharArray();
            int length = hexDigits.length;
            StringBuilder cnonceBuilder = new StringBuilder(16);
            // The client nonce is new on each call: 16 characters drawn from the 16 hex digits.
            Random random = new SecureRandom();
            for (int i = 0; i < 16; i++) {
                cnonceBuilder.append(hexDigits[random.nextInt(length)]);
            }
            String cnonce = cnonceBuilder.toString();
            // Each piece between commas outside quotes is split at its first '=' and must contain
            // one, or substring throws. Values keep their quotes.
            String[] params = headerField.substring(uploader.digestPrefix.length(), headerField.length()).split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)");
            HashMap paramMap = new HashMap();
            for (String param : params) {
                paramMap.put(param.substring(0, param.indexOf("=")).trim(), param.substring(param.indexOf("=") + 1, param.length()));
            }
            // HA1 covers the fixed user and password text and the unquoted realm; a missing realm
            // parameter makes stripQuotes fail on null.
            String ha1 = md5Hex("<DIGEST_USER>:" + stripQuotes((String) paramMap.get("realm")) + ":<DIGEST_PASSWORD>");
            // HA2 hashes GET with path?query, which is the same text sent as uri below, so the two
            // must stay in step.
            String ha2 = md5Hex("GET:" + httpURLConnection.getURL().getPath() + "?" + httpURLConnection.getURL().getQuery());
            // response = MD5(HA1:nonce:nc:cnonce:qop:HA2), with nonce unquoted and qop the auth
            // sent below.
            StringBuilder responseInput = EventCodeMapper.newBuilder(ha1, ":");
            responseInput.append(stripQuotes((String) paramMap.get("nonce")));
            responseInput.append(":");
            responseInput.append(nonceCountText);
            responseInput.append(":");
            responseInput.append(cnonce);
            responseInput.append(":");
            responseInput.append("auth");
            responseInput.append(":");
            responseInput.append(ha2);

            String response = md5Hex(responseInput.toString());
            if (ha1 == null || ha2 == null || response == null) {
                return null;
            }

            // realm and nonce are copied with the quotes they had in the challenge, while uri,
            // response and cnonce are quoted here and algorithm, qop and nc are not.
            StringBuilder header = EventCodeMapper.newBuilder(uploader.digestPrefix, "username=\"<DIGEST_USER>\", realm=");
            header.append((String) paramMap.get("realm"));
            header.append(", nonce=");
            header.append((String) paramMap.get("nonce"));
            header.append(", uri=\"");
            header.append(httpURLConnection.getURL().getPath());
            header.append("?");
            header.append(httpURLConnection.getURL().getQuery());
            header.append("\", algorithm=MD5, response=\"");
            header.append(response);
            header.append("\", qop=auth, nc=");
            header.append(nonceCountText);
            String authorization = header.append(", cnonce=\"").append(cnonce).append("\"").toString();

            try {
                // A new connection is opened because request headers can't be added to one that
                // has already connected.
                HttpURLConnection connection = (HttpURLConnection) httpURLConnection.getURL().openConnection();
                connection.addRequestProperty("Authorization", authorization);
                return connection;
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Blocks the calling thread until both tasks release their semaphores. The flag picks both the
     * endpoint and the expected name layout. Returns true only when the PUT task reports success;
     * a name mismatch, no URL or an unreadable file gives false.
     */
    public final boolean submitReport(boolean isCiaoReport, File file) {
        String hashValue = "";
        AppLog.instance.getClass();
        // 16 random characters from the 62 letters and digits. The same salt goes into hash_salt
        // and into hashValue below, so both must use this one value.
        char[] saltChars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".toCharArray();
        int length = saltChars.length;
        StringBuilder saltBuilder = new StringBuilder(16);
        Random random = new SecureRandom();
        boolean uploaded = false;
        for (int i = 0; i < 16; i++) {
            saltBuilder.append(saltChars[random.nextInt(length)]);
        }
        String salt = saltBuilder.toString();
        String path = file.getPath();
        int fileLength = (int) new File(path).length();
        String fileHash;
        try {
            FileInputStream fileInputStream = new FileInputStream(path);
            byte[] content = new byte[fileLength];
            fileInputStream.read(content, 0, fileLength);
            fileInputStream.close();
            byte[] digest = ReportUploader.sha256(content);
            // Flag 8 is URL_SAFE: '-' and '_' replace '+' and '/', padding is kept and the output
            // ends in a line break. A 32-byte digest gives 44 characters plus "\n", and the
            // substring drops the "\n". On IOException the hash is "" and is still sent.
            String encoded = new String(Base64.encode(digest, 8));
            fileHash = encoded.substring(0, encoded.lastIndexOf("\n"));
        } catch (IOException e) {
            e.toString();
            AppLog.instance.getClass();
            fileHash = "";
        }

        String path2 = file.getPath();
        String baseUrl = isCiaoReport ? "https://logs.service.example/ciao.presigned.url" : "https://logs.service.example/clr.presigned.url";
        String name = new File(path2).getName();
        // For example "rep_M1_S2_F3.log" splits into rep, M1, S2 and F3: model, serial and
        // firmware come from parts 1–3, part 0 is not used, and part 4 is the error number. The
        // name must contain a dot. Parts go into the query without encoding.
        String[] nameParts = name.substring(0, name.lastIndexOf(".")).split("_");
        if (nameParts.length == (isCiaoReport ? 4 : 5)) {
            String requestUrl = baseUrl + "?model_id=" + nameParts[1] + "&serial_no=" + nameParts[2] + "&firm_ver=" + nameParts[3] + "&"
                    + (isCiaoReport ? "" : "error_no=" + nameParts[4] + "&")
                    + "base64_code=" + fileHash + "&hash_salt=" + salt;
            AppLog.instance.getClass();

            // Set before the task starts, so the callback is in place whenever the task finishes.
            this.activeRequest = new PushPayload(20, this);
            NetworkTask networkTask = new NetworkTask(0, this);
            networkTask.param = requestUrl;
            networkTask.execute(null);

            try {
                // acquireUninterruptibly ignores interrupts, so the catch sees only runtime
                // errors.
                this.urlReady.acquireUninterruptibly();
            } catch (Exception e) {
                e.toString();
                AppLog.instance.getClass();
            }
        }

        String uploadUrl = this.pendingUrl;
        this.pendingUrl = "";
        AppLog.instance.getClass();
        if (uploadUrl != null && !uploadUrl.isEmpty()) {
            String path3 = file.getPath();
            // The file is read again for the body. If the stream can't be opened, body stays null
            // and no PUT is made.
            int uploadLength = (int) new File(path3).length();
            byte[] body = null;
            try {
                FileInputStream fileInputStream = new FileInputStream(path3);
                body = new byte[uploadLength];
                fileInputStream.read(body, 0, uploadLength);
                fileInputStream.close();
            } catch (Exception e) {
                e.toString();
                AppLog.instance.getClass();
            }
            // The 60 ASCII characters (44 of hash and 16 of salt) are hashed, and then each
            // 32-byte digest is hashed again, 20 rounds in all.
            byte[] bytes = (fileHash + salt).getBytes();
            if (bytes != null) {
                for (int i = 0; i < 20; i++) {
                    bytes = ReportUploader.sha256(bytes);
                }
                // Like the file hash, without the newline that ends the encoding: a header value
                // can't hold one.
                hashValue = new String(Base64.encode(bytes, 8)).trim();
            }
            // The file-hash header repeats the base64_code value sent with the URL request.
            HashMap headers = new HashMap();
            headers.put("x-amz-meta-hash-value", hashValue);
            headers.put("x-amz-meta-20210720", fileHash);
            if (body != null) {
                this.activeRequest = new MultiHelper(16, this);
                UploadTask uploadTask = new UploadTask(this);
                uploadTask.url = uploadUrl;
                uploadTask.headers = headers;
                uploadTask.body = body;
                uploadTask.execute(null);
                try {
                    this.uploadReady.acquireUninterruptibly();
                } catch (Exception e) {
                    e.toString();
                    AppLog.instance.getClass();
                }
                // Read only after the uploadReady acquire, so the task has already set it.
                uploaded = uploadTask.uploaded;
            }
        }
        AppLog.instance.getClass();
        return uploaded;
    }
}
