/*
 * Stand-in for the vendor's web service (the SDK's base URL plus the fixed hosts
 * asren/asrfr.voiceservice.example and api.faceservice.example). Every answer is computed from
 * what was sent: `data` fields are decrypted with the key shared with the native engine stand-in
 * (stubs/native), the dynamic password is checked, uploaded files are decrypted and examined
 * (MP4 structure and frames, faces by skin colour, MRZ by tesseract, digits by pocketsphinx,
 * WAV length and energy). Nothing is canned.
 *
 * Start in-process: ServiceStandIn.start(httpPort, httpsPortOrNull) ... port() ... stop().
 * On its own: java -cp <classes> standin.ServiceStandIn [httpPort [httpsPort]].
 * HTTPS uses the PKCS12 key store named by -Dstandin.keystore (default target/standin.p12),
 * password -Dstandin.keystorePassword (default changeit); stubs/server/make-cert.sh makes it.
 */
package standin;

import com.sun.net.httpserver.*;

import javax.crypto.*;
import javax.crypto.spec.*;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.*;

public final class ServiceStandIn {
    static final byte[] KEY = sha256("security-standin-key");
    static boolean log = Boolean.getBoolean("standin.log");
    private static final SecureRandom RND = new SecureRandom();

    private final HttpServer http;
    private final HttpsServer https;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "standin");
        t.setDaemon(true);
        return t;
    });
    private final Map<String, Map<String, Object>> lastData = new ConcurrentHashMap<>();

    private ServiceStandIn(int httpPort, Integer httpsPort) throws Exception {
        InetAddress lo = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(lo, httpPort), 50);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        if (httpsPort != null) {
            https = HttpsServer.create(new InetSocketAddress(lo, httpsPort), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            https.createContext("/", this::handle);
            https.setExecutor(pool);
            https.start();
        } else https = null;
        http.start();
    }

    /** Starts the service on 127.0.0.1 (httpPort 0 picks a free port); httpsPort null: no HTTPS. */
    public static ServiceStandIn start(int httpPort, Integer httpsPort) throws Exception {
        return new ServiceStandIn(httpPort, httpsPort);
    }

    public int port() { return http.getAddress().getPort(); }

    public Integer httpsPort() { return https == null ? null : https.getAddress().getPort(); }

    /** Base URL for the SDK's setBaseURL. */
    public String baseUrl() { return "http://127.0.0.1:" + port() + "/api/"; }

    /** The decrypted `data` JSON of the last request to an endpoint (e.g. "registerUser"), or null. */
    public Map<String, Object> lastData(String endpoint) { return lastData.get(endpoint); }

    public void stop() {
        http.stop(0);
        if (https != null) https.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        log = true;
        ServiceStandIn s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? Integer.valueOf(args[1]) : null);
        System.out.println("Vendor web service stand-in: " + s.baseUrl()
                + (s.https != null ? "  https port " + s.httpsPort() : "") + "  (Ctrl-C stops)");
    }

    private static SSLContext sslContext() throws Exception {
        char[] pw = System.getProperty("standin.keystorePassword", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("standin.keystore", "target/standin.p12"))) {
            ks.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    // ---------------------------------------------------------------- routing
    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String ep = path.substring(path.lastIndexOf('/') + 1);
        int code = 200;
        Map<String, Object> answer;
        try {
            Map<String, Part> req = parts(ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestBody().readAllBytes());
            switch (ep.toLowerCase()) {
                case "sentences": answer = sentences(req); break;
                case "registeruser": answer = registerUser(req); break;
                case "scanmrz": answer = scanMrz(req); break;
                case "verifyfaces": answer = verifyFaces(req); break;
                case "asr": answer = asr(req); break;
                case "voiceverification": answer = voiceVerification(req); break;
                default: code = 404; answer = status(404, "Unknown endpoint " + path, null);
            }
        } catch (Exception e) {
            code = 500;
            answer = status(500, "UNHANDLED_EXCEPTION: " + e, null);
        }
        byte[] out = json(answer).getBytes(StandardCharsets.UTF_8);
        if (log) System.out.println(ex.getRequestMethod() + " " + path + " -> " + code + " " + json(answer));
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    /** {hasError, statusCode, statusMessage, data}: hasError unless statusCode is 200. */
    static Map<String, Object> status(int code, String message, Object data) {
        return map("hasError", code != 200, "statusCode", code, "statusMessage", message, "data", data);
    }

    /** Decrypts `data`, remembers it, checks the password; returns null when refused. */
    private Map<String, Object> authData(String ep, Map<String, Part> req) {
        Map<String, Object> d = decryptJson(req, ep);
        return d != null && passwordOk((String) d.get("password")) ? d : null;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> decryptJson(Map<String, Part> req, String ep) {
        try {
            Map<String, Object> d = (Map<String, Object>) parseJson(decrypt(req.get("data").text()));
            lastData.put(ep, d);
            return d;
        } catch (Exception e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- endpoints
    private static final String[][] SENTENCES = {
        {"The quick brown fox jumps over the lazy dog", "Seven bright stars shine above the quiet lake",
         "My voice is my password today", "Please read these words slowly and clearly",
         "Every morning the river carries the light away"},
        {"Le petit chat dort sur le canapé", "Ma voix confirme mon identité aujourd'hui",
         "Le soleil se lève sur la mer calme"}};

    private Map<String, Object> sentences(Map<String, Part> req) {
        Map<String, Object> d = decryptJson(req, "Sentences");
        Map<String, Object> inner;
        if (d == null) inner = status(400, "data cannot be decrypted", null);
        else {
            String[] list = SENTENCES["fr".equalsIgnoreCase(String.valueOf(d.get("language"))) ? 1 : 0];
            int i = RND.nextInt(list.length);
            inner = status(200, "OK", map("Id", String.valueOf(1000 + i + 100 * RND.nextInt(90)), "SentenceBody", list[i]));
        }
        return map("hasError", d == null, "statusCode", d == null ? 400 : 200,
                "data", encrypt(json(inner)), "sysID", encrypt(UUID.randomUUID().toString()));
    }

    private Map<String, Object> registerUser(Map<String, Part> req) throws Exception {
        Map<String, Object> d = decryptJson(req, "registerUser");
        if (d == null) return status(400, "data cannot be decrypted", null);
        if (!passwordOk((String) d.get("password"))) return status(201, "Not authenticated user", null);
        Part video = req.get("video");
        if (video == null || video.data.length == 0) return status(400, "video is missing", null);
        Media.Video v = Media.video(ctr(video.data));
        if (v == null) return status(415, "video is not a valid MP4 with frames", null);
        Map<String, Object> live = map("isFaceFound", v.faceFound, "isSpoof", !v.faceFound || !v.moving,
                "isDASpoof", !v.moving, "isIQAJSpoof", false, "isIQAPSpoof", false, "isPrinted", !v.faceFound,
                "scoreDA", Math.round(v.motion * 100) / 100.0, "frames", v.frames);
        Map<String, Object> data = map("liveness", live);
        Part img = req.get("image");
        if (img != null && img.data.length > 0) {
            BufferedImage face = image(ctr(img.data));
            if (face == null) return status(415, "image is not a picture", null);
            // image 1 is the video frame with the largest face (an empty picture when no frame had one)
            data.put("faceVerification", faceAnswer(v.best != null ? v.best : new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB), face));
        }
        Map<String, Object> a = status(200, "OK", data);
        a.put("requestId", UUID.randomUUID().toString());
        return a;
    }

    private Map<String, Object> scanMrz(Map<String, Part> req) throws Exception {
        if (authData("scanmrz", req) == null) return status(201, "Not authenticated user", null);
        Part p = req.get("image");
        BufferedImage img = p == null ? null : image(ctr(p.data));
        if (img == null) return status(415, "image is missing or not a picture", null);
        Map<String, Object> r = Mrz.scan(img);
        if (r.containsKey("header")) return status(200, "OK", r);
        int code = (Integer) r.get("statusCode");
        String msg = (String) r.get("statusMessage");
        return status(code, msg, encrypt(json(status(code, msg, null))));
    }

    private Map<String, Object> verifyFaces(Map<String, Part> req) throws Exception {
        if (authData("verifyFaces", req) == null) return status(201, "Not authenticated user", null);
        BufferedImage a = req.containsKey("image1") ? image(ctr(req.get("image1").data)) : null;
        BufferedImage b = req.containsKey("image2") ? image(ctr(req.get("image2").data)) : null;
        if (a == null || b == null) return status(415, "image1/image2 missing or not pictures", null);
        return status(200, "OK", encrypt(json(status(200, "OK", faceAnswer(a, b)))));
    }

    private static final String[] FACE_MESSAGES = {"The face was not found in the second photo.",
        "The face was not found in the first photo.", "2 faces belong to the same person.",
        "2 faces belong to the same person probabely.", "2 faces belong to the different people probabely.",
        "2 faces belong to the different people."};

    /** resultIndex -1/-2: no face in image 1/2; 0 same, 1 probably same, 2 probably different, 3 different. */
    static Map<String, Object> faceAnswer(BufferedImage a, BufferedImage b) {
        int[] fa = Media.skinBox(a), fb = Media.skinBox(b);
        int sim = fa == null || fb == null ? 0 : Media.similarity(Media.crop32(a, fa), Media.crop32(b, fb));
        int index = fa == null ? -1 : fb == null ? -2 : sim >= 90 ? 0 : sim >= 80 ? 1 : sim >= 65 ? 2 : 3;
        return map("resultIndex", index, "resultMessage", FACE_MESSAGES[index + 2], "similarPercent", sim);
    }

    private Map<String, Object> asr(Map<String, Part> req) throws Exception {
        String lang = req.containsKey("language") ? req.get("language").text().trim() : "en";
        if (!lang.matches("(?i)en|fr")) return status(404, "No speech model for language '" + lang + "'", null);
        Part p = req.get("sound");
        Media.Wav w = p == null ? null : Media.wav(p.data);
        if (w == null || w.samples.length == 0) return status(452, "sound is empty or not a PCM WAV", null);
        String text = Media.recogniseDigits(w, lang.equalsIgnoreCase("fr"));
        return text == null ? status(503, "speech recogniser (pocketsphinx_continuous, sox) not available", null)
                : status(200, "OK", map("text", text));
    }

    private Map<String, Object> voiceVerification(Map<String, Part> req) {
        Media.Wav[] w = new Media.Wav[2];
        for (int i = 0; i < 2; i++) {
            Part p = req.get("sound" + (i + 1));
            if (p == null || p.data.length == 0) return status(452, "Sound1 or Sound2 is empty", null);
            w[i] = Media.wav(p.data);
            if (w[i] == null) return status(501, "FILE_CONVERSION_ERROR: sound" + (i + 1) + " is not a PCM WAV", null);
            if (w[i].samples.length == 0) return status(452, "Sound1 or Sound2 is empty", null);
            if (w[i].seconds() < 3) return status(202, "Sound" + (i + 1) + " length less than 3 secs", null);
            if (w[i].seconds() > 60) return status(445, "Sound" + (i + 1) + " length more than 60 secs", null);
            if (w[i].rms() < 100) return status(203, "Sound" + (i + 1) + " has an energy less than needed", null);
        }
        int sim = Media.voiceSimilarity(w[0], w[1]);
        int idx = sim >= 80 ? 1 : sim >= 65 ? 2 : sim >= 50 ? 3 : 0;
        String[] msg = {"Two voices do not belong to the same person", "Two voices belong to the same person",
            "Two voices probably belong to the same person", "Two voices probably do not belong to the same person"};
        return status(200, "OK", map("resultIndex", idx, "resultMessage", msg[idx], "similarPercent", sim));
    }

    static BufferedImage image(byte[] b) {
        try { return ImageIO.read(new ByteArrayInputStream(b)); } catch (IOException e) { return null; }
    }

    // ---------------------------------------------------------------- crypto (shared with stubs/native)
    static byte[] sha256(String s) {
        try { return MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.US_ASCII)); }
        catch (Exception e) { throw new IllegalStateException(e); }
    }

    /** Base64(IV16 || AES-256-CBC/PKCS5(utf8 text)). */
    public static String encrypt(String text) {
        try {
            byte[] iv = new byte[16];
            RND.nextBytes(iv);
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
            byte[] ct = c.doFinal(text.getBytes(StandardCharsets.UTF_8));
            byte[] out = Arrays.copyOf(iv, 16 + ct.length);
            System.arraycopy(ct, 0, out, 16, ct.length);
            return Base64.getEncoder().encodeToString(out);
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    public static String decrypt(String b64) throws Exception {
        byte[] all = Base64.getDecoder().decode(b64.trim());
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(all, 0, 16));
        return new String(c.doFinal(all, 16, all.length - 16), StandardCharsets.UTF_8);
    }

    /** AES-256-CTR, zero IV: encrypts and decrypts the uploaded files (EncryptBytesBuffer). */
    public static byte[] ctr(byte[] data) {
        try {
            Cipher c = Cipher.getInstance("AES/CTR/NoPadding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(new byte[16]));
            return c.doFinal(data);
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    /** 16 hex nonce + hex of the first 8 bytes of HmacSHA256(K, nonce). */
    public static String password(String nonce) {
        try {
            Mac m = Mac.getInstance("HmacSHA256");
            m.init(new SecretKeySpec(KEY, "HmacSHA256"));
            byte[] h = m.doFinal(nonce.getBytes(StandardCharsets.US_ASCII));
            StringBuilder sb = new StringBuilder(nonce);
            for (int i = 0; i < 8; i++) sb.append(String.format("%02x", h[i]));
            return sb.toString();
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    static boolean passwordOk(String p) {
        return p != null && p.matches("[0-9a-f]{32}") && password(p.substring(0, 16)).equals(p);
    }

    // ---------------------------------------------------------------- form and multipart bodies
    static final class Part {
        final String filename; final byte[] data;
        Part(String filename, byte[] data) { this.filename = filename; this.data = data; }
        String text() { return new String(data, StandardCharsets.UTF_8); }
    }

    static Map<String, Part> parts(String contentType, byte[] body) {
        Map<String, Part> m = new LinkedHashMap<>();
        String ct = contentType == null ? "" : contentType;
        int bi = ct.indexOf("boundary=");
        if (ct.toLowerCase().startsWith("multipart/") && bi >= 0) {
            String b = ct.substring(bi + 9).split(";")[0].trim().replace("\"", "");
            byte[] delim = ("\r\n--" + b).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, Arrays.copyOfRange(delim, 2, delim.length), 0);
            while (pos >= 0) {
                int start = pos + delim.length - 2;
                if (start + 1 >= body.length || body[start] == '-' && body[start + 1] == '-') break;
                int hdrEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (hdrEnd < 0) break;
                String hdr = new String(body, start, hdrEnd - start, StandardCharsets.UTF_8);
                int next = indexOf(body, delim, hdrEnd + 4);
                if (next < 0) next = body.length;
                String name = param(hdr, "name"), file = param(hdr, "filename");
                if (name != null) m.put(name, new Part(file, Arrays.copyOfRange(body, hdrEnd + 4, next)));
                pos = next < body.length ? next + 2 : -1;
            }
        } else {
            for (String kv : new String(body, StandardCharsets.ISO_8859_1).split("&")) {
                int eq = kv.indexOf('=');
                if (eq <= 0) continue;
                m.put(URLDecoder.decode(kv.substring(0, eq), StandardCharsets.UTF_8),
                        new Part(null, URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8).getBytes(StandardCharsets.UTF_8)));
            }
        }
        return m;
    }

    private static String param(String header, String key) {
        java.util.regex.Matcher mt = java.util.regex.Pattern.compile("(?i)[; ]" + key + "=\"([^\"]*)\"").matcher(header);
        return mt.find() ? mt.group(1) : null;
    }

    static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- minimal JSON
    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    public static String json(Object o) {
        if (o == null) return "null";
        if (o instanceof Boolean || o instanceof Number) return o.toString();
        if (o instanceof Map) {
            StringBuilder sb = new StringBuilder("{");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet())
                sb.append(sb.length() > 1 ? "," : "").append(json(e.getKey().toString())).append(':').append(json(e.getValue()));
            return sb.append('}').toString();
        }
        if (o instanceof List) {
            StringBuilder sb = new StringBuilder("[");
            for (Object x : (List<?>) o) sb.append(sb.length() > 1 ? "," : "").append(json(x));
            return sb.append(']').toString();
        }
        StringBuilder sb = new StringBuilder("\"");
        for (char c : o.toString().toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c == '\n') sb.append("\\n");
            else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.append('"').toString();
    }

    /** Parses JSON into Map / List / String / Double / Boolean / null. */
    public static Object parseJson(String s) {
        int[] pos = {0};
        Object v = value(s, pos);
        if (skip(s, pos) < s.length()) throw new IllegalArgumentException("trailing text at " + pos[0]);
        return v;
    }

    private static int skip(String s, int[] p) {
        while (p[0] < s.length() && Character.isWhitespace(s.charAt(p[0]))) p[0]++;
        return p[0];
    }

    private static Object value(String s, int[] p) {
        char c = s.charAt(skip(s, p));
        if (c == '{' || c == '[') {
            Map<String, Object> m = new LinkedHashMap<>();
            List<Object> l = new ArrayList<>();
            p[0]++;
            while (s.charAt(skip(s, p)) != (c == '{' ? '}' : ']')) {
                if (c == '[') l.add(value(s, p));
                else {
                    String k = (String) value(s, p);
                    if (s.charAt(skip(s, p)) != ':') throw new IllegalArgumentException("':' expected at " + p[0]);
                    p[0]++;
                    m.put(k, value(s, p));
                }
                if (s.charAt(skip(s, p)) == ',') p[0]++;
            }
            p[0]++;
            return c == '{' ? m : l;
        }
        if (c == '"') {
            StringBuilder sb = new StringBuilder();
            for (int i = p[0] + 1; ; i++) {
                char d = s.charAt(i);
                if (d == '"') { p[0] = i + 1; return sb.toString(); }
                if (d != '\\') { sb.append(d); continue; }
                d = s.charAt(++i);
                int e = "bfnrt".indexOf(d);
                if (d == 'u') { sb.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16)); i += 4; }
                else sb.append(e >= 0 ? "\b\f\n\r\t".charAt(e) : d);
            }
        }
        int start = p[0];
        while (p[0] < s.length() && ",}] \t\r\n".indexOf(s.charAt(p[0])) < 0) p[0]++;
        String w = s.substring(start, p[0]);
        return w.equals("true") ? Boolean.TRUE : w.equals("false") ? Boolean.FALSE : w.equals("null") ? null : (Object) Double.valueOf(w);
    }
}
