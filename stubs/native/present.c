/*
 * Stand-in for libPresent, the vendor's native face / anti-spoof engine behind
 * com.torrorel.spoofsdk.FaceSDKNative, together with its licence check. The real library
 * can't be had; this one provides only the JNI functions the SDK calls.
 *
 * - Init is the licence and expiry check: it ALWAYS refuses with 101 (package not licensed).
 *   No key, setting or date passes it, so the licence check stays in force.
 * - The payload functions do real, reversible encryption (OpenSSL libcrypto) under a stand-in
 *   key shared with the server stand-in: K = SHA-256("security-standin-key").
 *     EncryptWithCPassword: Base64(IV(16 random bytes) || AES-256-CBC/PKCS#7(K, IV, data))
 *     DecryptData:          its inverse, UTF-8 text, "" on any failure
 *     EncryptBytesBuffer:   in place, AES-256-CTR(K, IV = 16 zero bytes): applying it twice restores
 *     GnerateDynamicPassword: hex(8 random bytes) + hex(HMAC-SHA256(K, that 16-char hex)[0..8))
 * - FaceDetect / mainFaceDetect are a plain stand-in computed from the pixels: skin-coloured
 *   pixels grouped into 8-connected blobs on a coarse grid; each blob counts as a face.
 *   Codes as PublicVals.FaceResultToenmFaceResult reads them.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <openssl/evp.h>
#include <openssl/hmac.h>
#include <openssl/rand.h>
#include <openssl/sha.h>

#define JFN(name) Java_com_torrorel_spoofsdk_FaceSDKNative_##name

static const char KEY_TEXT[] = "security-standin-key";
static unsigned char g_key[32];
static char g_current_password[33]; /* the last password generated with setAsCurrent */

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    (void)vm; (void)reserved;
    SHA256((const unsigned char *)KEY_TEXT, sizeof KEY_TEXT - 1, g_key);
    return JNI_VERSION_1_6;
}

/* Licence check stand-in: always 101 ("package not licensed"), whatever the key. */
JNIEXPORT jint JNICALL JFN(Init)(JNIEnv *env, jclass cls, jstring modelPath) {
    (void)env; (void)cls; (void)modelPath;
    return 101;
}

/* ---- crypto ---- */

/* Copies b[0..len) (len clamped to the array) into a new buffer; NULL if b is null. */
static unsigned char *copy_bytes(JNIEnv *env, jbyteArray b, jint len, int *n) {
    if (!b) return NULL;
    jsize size = (*env)->GetArrayLength(env, b);
    *n = len < 0 ? 0 : (len > size ? size : len);
    unsigned char *p = malloc((size_t)*n + 1);
    if (p) (*env)->GetByteArrayRegion(env, b, 0, *n, (jbyte *)p);
    return p;
}

/* AES under K; returns the output length or -1. out needs room for n + 16 bytes. */
static int aes(int enc, const EVP_CIPHER *c, const unsigned char *iv,
               const unsigned char *in, int n, unsigned char *out) {
    EVP_CIPHER_CTX *ctx = EVP_CIPHER_CTX_new();
    int l1 = 0, l2 = 0;
    int ok = ctx && EVP_CipherInit_ex(ctx, c, NULL, g_key, iv, enc)
             && EVP_CipherUpdate(ctx, out, &l1, in, n)
             && EVP_CipherFinal_ex(ctx, out + l1, &l2);
    EVP_CIPHER_CTX_free(ctx);
    return ok ? l1 + l2 : -1;
}

static int b64val(int c) {
    if (c >= 'A' && c <= 'Z') return c - 'A';
    if (c >= 'a' && c <= 'z') return c - 'a' + 26;
    if (c >= '0' && c <= '9') return c - '0' + 52;
    return c == '+' ? 62 : c == '/' ? 63 : -1;
}

/* Standard Base64 with padding (whitespace skipped); returns the length or -1. */
static int b64decode(const char *s, unsigned char *out) {
    int acc = 0, bits = 0, n = 0, pad = 0, count = 0, v;
    for (; *s; s++) {
        int c = (unsigned char)*s;
        if (c == ' ' || c == '\n' || c == '\r' || c == '\t') continue;
        count++;
        if (c == '=') { pad++; continue; }
        if (pad || (v = b64val(c)) < 0) return -1;
        acc = (acc << 6) | v;
        bits += 6;
        if (bits >= 8) { bits -= 8; out[n++] = (unsigned char)(acc >> bits); acc &= (1 << bits) - 1; }
    }
    return (count % 4 || pad > 2) ? -1 : n;
}

/* new String(bytes, "UTF-8"), so any byte sequence gives what Java would give. */
static jstring utf8_string(JNIEnv *env, const unsigned char *p, int n) {
    jclass cls = (*env)->FindClass(env, "java/lang/String");
    jmethodID ctor = cls ? (*env)->GetMethodID(env, cls, "<init>", "([BLjava/lang/String;)V") : NULL;
    jbyteArray arr = ctor ? (*env)->NewByteArray(env, n) : NULL;
    jstring cs = arr ? (*env)->NewStringUTF(env, "UTF-8") : NULL;
    if (!cs) return NULL;
    (*env)->SetByteArrayRegion(env, arr, 0, n, (const jbyte *)p);
    return (jstring)(*env)->NewObject(env, cls, ctor, arr, cs);
}

JNIEXPORT jstring JNICALL JFN(EncryptWithCPassword)(JNIEnv *env, jclass cls, jbyteArray b, jint len) {
    (void)cls;
    int n = 0, m = -1;
    unsigned char *in = copy_bytes(env, b, len, &n);
    unsigned char *buf = in ? malloc((size_t)n + 32) : NULL;
    char *txt = buf ? malloc(((size_t)n + 32) / 3 * 4 + 8) : NULL;
    if (txt && RAND_bytes(buf, 16) == 1 && (m = aes(1, EVP_aes_256_cbc(), buf, in, n, buf + 16)) >= 0)
        EVP_EncodeBlock((unsigned char *)txt, buf, m + 16);
    jstring r = (*env)->NewStringUTF(env, m >= 0 ? txt : "");
    free(in); free(buf); free(txt);
    return r;
}

JNIEXPORT jstring JNICALL JFN(DecryptData)(JNIEnv *env, jclass cls, jstring s) {
    (void)cls;
    const char *txt = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
    if (!txt) return (*env)->NewStringUTF(env, "");
    size_t tl = strlen(txt);
    unsigned char *raw = malloc(tl / 4 * 3 + 4), *plain = malloc(tl / 4 * 3 + 20);
    int n = raw && plain ? b64decode(txt, raw) : -1, m = -1;
    (*env)->ReleaseStringUTFChars(env, s, txt);
    if (n >= 32 && n % 16 == 0)
        m = aes(0, EVP_aes_256_cbc(), raw, raw + 16, n - 16, plain);
    jstring r = m >= 0 ? utf8_string(env, plain, m) : (*env)->NewStringUTF(env, "");
    free(raw); free(plain);
    return r;
}

JNIEXPORT jint JNICALL JFN(EncryptBytesBuffer)(JNIEnv *env, jclass cls, jbyteArray buf, jint len) {
    (void)cls;
    static const unsigned char zero_iv[16];
    int n = 0;
    unsigned char *p = copy_bytes(env, buf, len, &n);
    if (!p) return 0;
    if (aes(1, EVP_aes_256_ctr(), zero_iv, p, n, p) == n) /* CTR works in place */
        (*env)->SetByteArrayRegion(env, buf, 0, n, (const jbyte *)p);
    free(p);
    return n;
}

static void hex(const unsigned char *p, int n, char *out) {
    static const char digits[] = "0123456789abcdef";
    for (int i = 0; i < n; i++) { out[2 * i] = digits[p[i] >> 4]; out[2 * i + 1] = digits[p[i] & 15]; }
    out[2 * n] = 0;
}

JNIEXPORT jstring JNICALL JFN(GnerateDynamicPassword)(JNIEnv *env, jclass cls, jboolean setAsCurrent) {
    (void)cls;
    unsigned char nonce[8], mac[32];
    unsigned int ml = 0;
    char pw[33] = "";
    if (RAND_bytes(nonce, 8) == 1) {
        hex(nonce, 8, pw);
        if (HMAC(EVP_sha256(), g_key, 32, (const unsigned char *)pw, 16, mac, &ml)) hex(mac, 8, pw + 16);
        else pw[0] = 0;
    }
    if (setAsCurrent) memcpy(g_current_password, pw, sizeof pw);
    return (*env)->NewStringUTF(env, pw);
}

/* ---- face detection stand-in ---- */

typedef struct { int l, t, r, b; long long px; } Blob;

static int is_skin(int r, int g, int b) {
    int mn = g < b ? g : b;
    return r > 95 && g > 40 && b > 20 && r > g && r > b && r - mn > 15 && abs(r - g) > 15;
}

/* Skin blobs of at least 0.5% of the image, largest first; returns the count, *out malloc'd. */
static int find_blobs(const unsigned char *px, long long nbytes, int w, int h, int ch, Blob **out) {
    *out = NULL;
    if (!px || w <= 0 || h <= 0 || ch < 3 || (long long)w * h * ch > nbytes) return 0;
    int ro = 0, go = 1, bo = 2;
    if (ch == 4) {
        /* Devices give R,G,B,A; Robolectric's legacy bitmap gives A,R,G,B (big-endian ints):
           the alpha byte is the one that is 255 more often. */
        long long a0 = 0, a3 = 0;
        for (long long i = 0; i < (long long)w * h; i += 7) { a0 += px[i * 4] == 255; a3 += px[i * 4 + 3] == 255; }
        if (a0 > a3) { ro = 1; go = 2; bo = 3; }
    }
    int s = (w > h ? w : h) / 160; /* grid cell side in pixels */
    if (s < 1) s = 1;
    int gw = (w + s - 1) / s, gh = (h + s - 1) / s, nb = 0, cap = 0;
    int *cnt = calloc((size_t)gw * gh, sizeof(int)), *stack = malloc((size_t)gw * gh * sizeof(int));
    Blob *blobs = NULL;
    if (!cnt || !stack) goto done;
    for (int y = 0; y < h; y++)
        for (int x = 0; x < w; x++) {
            const unsigned char *p = px + ((long long)y * w + x) * ch;
            if (is_skin(p[ro], p[go], p[bo])) cnt[(y / s) * gw + x / s]++;
        }
    /* a cell is on when at least half its pixels are skin; -1 marks cells already taken */
    for (int c = 0; c < gw * gh; c++) {
        int cw = (c % gw + 1) * s > w ? w - (c % gw) * s : s, chh = (c / gw + 1) * s > h ? h - (c / gw) * s : s;
        if (cnt[c] * 2 < cw * chh) cnt[c] = 0;
    }
    for (int c0 = 0; c0 < gw * gh; c0++) {
        if (cnt[c0] <= 0) continue;
        Blob bl = { w, h, 0, 0, 0 };
        int sp = 0;
        stack[sp++] = c0;
        bl.px = cnt[c0]; cnt[c0] = -1;
        while (sp) {
            int c = stack[--sp], cx = c % gw, cy = c / gw;
            if (cx * s < bl.l) bl.l = cx * s;
            if (cy * s < bl.t) bl.t = cy * s;
            if ((cx + 1) * s > bl.r) bl.r = (cx + 1) * s > w ? w : (cx + 1) * s;
            if ((cy + 1) * s > bl.b) bl.b = (cy + 1) * s > h ? h : (cy + 1) * s;
            for (int dy = -1; dy <= 1; dy++)
                for (int dx = -1; dx <= 1; dx++) {
                    int nx = cx + dx, ny = cy + dy;
                    if (nx < 0 || ny < 0 || nx >= gw || ny >= gh || cnt[ny * gw + nx] <= 0) continue;
                    bl.px += cnt[ny * gw + nx];
                    cnt[ny * gw + nx] = -1;
                    stack[sp++] = ny * gw + nx;
                }
        }
        if (bl.px * 200 < (long long)w * h) continue; /* smaller than 0.5% of the image */
        if (nb == cap) {
            Blob *nbl = realloc(blobs, sizeof(Blob) * (cap = cap ? cap * 2 : 8));
            if (!nbl) break;
            blobs = nbl;
        }
        int i = nb++;
        for (; i > 0 && blobs[i - 1].px < bl.px; i--) blobs[i] = blobs[i - 1];
        blobs[i] = bl;
    }
done:
    free(cnt); free(stack);
    *out = blobs;
    return nb;
}

static int blobs_of(JNIEnv *env, jbyteArray arr, int w, int h, int ch, Blob **out) {
    *out = NULL;
    if (!arr) return 0;
    jbyte *px = (*env)->GetByteArrayElements(env, arr, NULL);
    if (!px) return 0;
    int n = find_blobs((const unsigned char *)px, (*env)->GetArrayLength(env, arr), w, h, ch, out);
    (*env)->ReleaseByteArrayElements(env, arr, px, JNI_ABORT);
    return n;
}

/* {200, l,t,r,b, ...} (one box per blob, right/bottom exclusive) or {104}. */
JNIEXPORT jintArray JNICALL JFN(FaceDetect)(JNIEnv *env, jclass cls, jbyteArray rgba,
                                            jint width, jint height, jint channels) {
    (void)cls;
    Blob *b;
    int n = blobs_of(env, rgba, width, height, channels, &b);
    int len = n ? 1 + 4 * n : 1;
    jint *v = malloc(sizeof(jint) * len);
    jintArray r = v ? (*env)->NewIntArray(env, len) : NULL;
    if (r) {
        v[0] = n ? 200 : 104;
        for (int i = 0; i < n; i++) {
            v[1 + 4 * i] = b[i].l; v[2 + 4 * i] = b[i].t; v[3 + 4 * i] = b[i].r; v[4 + 4 * i] = b[i].b;
        }
        (*env)->SetIntArrayRegion(env, r, 0, len, v);
    }
    free(v); free(b);
    return r;
}

/* 104 no face; 109 two or more faces (blobs at least 1/4 of the largest); 103 face centre
   outside the rect (checkPos only); 105 face box < 15% of the rect; 106 > 120%; else 200.
   roundcount, t and checkGaze are accepted and ignored (no gaze estimate here). */
JNIEXPORT jint JNICALL JFN(mainFaceDetect)(JNIEnv *env, jclass cls, jbyteArray rgba, jint width,
        jint height, jint channels, jint rl, jint rt, jint rw, jint rh, jint roundcount,
        jfloat t, jboolean checkPos, jboolean checkGaze) {
    (void)cls; (void)roundcount; (void)t; (void)checkGaze;
    Blob *b;
    int n = blobs_of(env, rgba, width, height, channels, &b), faces = 0, code = 200;
    for (int i = 0; i < n; i++) faces += b[i].px * 4 >= b[0].px;
    if (rw <= 0 || rh <= 0) { rl = 0; rt = 0; rw = width; rh = height; }
    if (faces == 0) code = 104;
    else if (faces >= 2) code = 109;
    else {
        int cx = (b[0].l + b[0].r) / 2, cy = (b[0].t + b[0].b) / 2;
        long long area = (long long)(b[0].r - b[0].l) * (b[0].b - b[0].t), ra = (long long)rw * rh;
        if (checkPos && (cx < rl || cx >= rl + rw || cy < rt || cy >= rt + rh)) code = 103;
        else if (area * 100 < ra * 15) code = 105;
        else if (area * 100 > ra * 120) code = 106;
    }
    free(b);
    return code;
}
