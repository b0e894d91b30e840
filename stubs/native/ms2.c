/*
 * Stand-in for the native library ms2 (an H.264 codec, a GL renderer and YUV conversions that
 * can't be had), with the JNI functions that GLDraw, H264Encoder, H264Decoder, MSDrawScale and
 * ImageConvert declare. ImageConvert converts for real (BT.601). The "encoder" packs an I420
 * picture with its size, losslessly (PackBits) or, where that does not fit the output, at four
 * bits a sample; the "decoder" turns that back into the picture. The renderers keep each frame
 * they are given and report success; they draw nowhere, so any surface will do. Built by the pom with gcc into target/native/libms2.so.
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>

typedef unsigned char u8;

/* ---- handles: a slot number + 1, for encoders, decoders and renderers alike ---- */

typedef struct { int used, w, h, frames, len; u8 *buf; } Slot;
static Slot slots[64];
static pthread_mutex_t slot_lock = PTHREAD_MUTEX_INITIALIZER;

static jint slot_new(int w, int h) {
    jint handle = 0;
    pthread_mutex_lock(&slot_lock);
    for (int i = 0; i < 64 && !handle; i++)
        if (!slots[i].used) {
            memset(&slots[i], 0, sizeof(Slot));
            slots[i].used = 1, slots[i].w = w, slots[i].h = h;
            handle = i + 1;
        }
    pthread_mutex_unlock(&slot_lock);
    return handle;
}

static Slot *slot(jint handle) {
    return handle > 0 && handle <= 64 && slots[handle - 1].used ? &slots[handle - 1] : NULL;
}

static jint slot_free(jint handle) {
    Slot *s = slot(handle);
    if (!s) return -1;
    pthread_mutex_lock(&slot_lock);
    free(s->buf);
    s->buf = NULL, s->used = 0;
    pthread_mutex_unlock(&slot_lock);
    return 0;
}

/* keeps a copy of a frame in the slot */
static jint slot_keep(JNIEnv *env, jint handle, jbyteArray data) {
    Slot *s = slot(handle);
    if (!s || !data) return -1;
    int n = (*env)->GetArrayLength(env, data);
    if (n != s->len) s->buf = realloc(s->buf, n), s->len = n;
    (*env)->GetByteArrayRegion(env, data, 0, n, (jbyte *) s->buf);
    s->frames++;
    return 0;
}

/* ---- pixels ---- */

/* Copies a plane of sw x sh samples (row pitch ss, sample step ps) turned clockwise by rot
 * degrees and, with mirror, flipped left to right, into d. */
static void plane(const u8 *s, int sw, int sh, int ss, int ps, u8 *d, int rot, int mirror) {
    int dw = (rot == 90 || rot == 270) ? sh : sw, dh = (rot == 90 || rot == 270) ? sw : sh;
    for (int y = 0; y < sh; y++)
        for (int x = 0; x < sw; x++) {
            int dx = x, dy = y;
            if (rot == 90) dx = sh - 1 - y, dy = x;
            else if (rot == 180) dx = sw - 1 - x, dy = sh - 1 - y;
            else if (rot == 270) dx = y, dy = sw - 1 - x;
            if (mirror) dx = dw - 1 - dx;
            if (dy < dh) d[dy * dw + dx] = s[y * ss + x * ps];
        }
}

/* Y, U and V planes of sw x sh (chroma pitch cs, chroma step cp) into I420 */
static void to_i420(const u8 *y, int ys, const u8 *u, const u8 *v, int cs, int cp, int sw, int sh,
                    u8 *d, int rot, int mirror) {
    int cw = sw / 2, ch = sh / 2;
    plane(y, sw, sh, ys, 1, d, rot, mirror);
    plane(u, cw, ch, cs, cp, d + sw * sh, rot, mirror);
    plane(v, cw, ch, cs, cp, d + sw * sh + cw * ch, rot, mirror);
}

enum { I420, YV12, NV21, NV12 };

/* a YUV picture of format f, sw x sh with luma pitch ys, into I420 */
static void yuv_to_i420(int f, const u8 *s, int sw, int sh, int ys, u8 *d, int rot, int mirror) {
    const u8 *c = s + ys * sh;
    int q = (ys / 2) * (sh / 2);
    if (f == I420) to_i420(s, ys, c, c + q, ys / 2, 1, sw, sh, d, rot, mirror);
    else if (f == YV12) to_i420(s, ys, c + q, c, ys / 2, 1, sw, sh, d, rot, mirror);
    else if (f == NV21) to_i420(s, ys, c + 1, c, ys, 2, sw, sh, d, rot, mirror);
    else to_i420(s, ys, c, c + 1, ys, 2, sw, sh, d, rot, mirror);
}

static int sat(int v) { return v < 0 ? 0 : v > 255 ? 255 : v; }

/* Packed RGB (bpp 4 with the byte offsets of r, g and b, or bpp 2 for RGB565), dw x dh taken from
 * the top left of a picture whose rows hold pw pixels, into I420. */
static void rgb_to_i420(const u8 *s, int pw, int bpp, int ri, int gi, int bi, int dw, int dh, u8 *d) {
    u8 *u = d + dw * dh, *v = u + (dw / 2) * (dh / 2);
    for (int y = 0; y < dh; y++)
        for (int x = 0; x < dw; x++) {
            const u8 *p = s + (y * pw + x) * bpp;
            int r, g, b;
            if (bpp == 2) {
                int c = p[0] | p[1] << 8;
                r = (c >> 11) << 3, g = ((c >> 5) & 63) << 2, b = (c & 31) << 3;
            } else r = p[ri], g = p[gi], b = p[bi];
            d[y * dw + x] = (u8) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
            if (!(x & 1) && !(y & 1) && x / 2 < dw / 2 && y / 2 < dh / 2) {
                int k = (y / 2) * (dw / 2) + x / 2;
                u[k] = (u8) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                v[k] = (u8) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
            }
        }
}

/* I420 (or YV12 with swap) into bytes r, g, b, a: what Bitmap.copyPixelsFromBuffer reads for ARGB_8888 */
static void i420_to_rgba(const u8 *s, int w, int h, int swap, u8 *d) {
    const u8 *u = s + w * h, *v = u + (w / 2) * (h / 2);
    if (swap) { const u8 *t = u; u = v; v = t; }
    for (int y = 0; y < h; y++)
        for (int x = 0; x < w; x++) {
            int k = (y / 2) * (w / 2) + x / 2, c = 298 * (s[y * w + x] - 16), e = u[k] - 128, f = v[k] - 128;
            u8 *p = d + (y * w + x) * 4;
            p[0] = (u8) sat((c + 409 * f + 128) >> 8);
            p[1] = (u8) sat((c - 100 * e - 208 * f + 128) >> 8);
            p[2] = (u8) sat((c + 516 * e + 128) >> 8);
            p[3] = 255;
        }
}

/* ---- JNI plumbing ---- */

#define FN(cls, name) JNICALL Java_com_wh2007_media_stream_##cls##_##name
#define IC(name) FN(ImageConvert, name)
#define IN(a) u8 *a##_ = a ? (u8 *) (*env)->GetByteArrayElements(env, a, NULL) : NULL
#define DONE(a, mode) if (a##_) (*env)->ReleaseByteArrayElements(env, a, (jbyte *) a##_, mode)
#define BUF(b) u8 *b##_ = b ? (u8 *) (*env)->GetDirectBufferAddress(env, b) : NULL
#define E JNIEnv *env, jclass cls
typedef jbyteArray B;
typedef jobject BB;

static int turned(int rot) { return rot == 90 || rot == 270; }

/* src of format f into dst, width x height being the size after turning by rot */
static void yuv_call(JNIEnv *env, int f, B src, B dst, jint w, jint h, jint rot, int mirror) {
    IN(src); IN(dst);
    if (src_ && dst_) {
        int sw = turned(rot) ? h : w, sh = turned(rot) ? w : h;
        yuv_to_i420(f, src_, sw, sh, sw, dst_, rot, mirror);
    }
    DONE(src, JNI_ABORT); DONE(dst, 0);
}

static void yuv_buffer_call(JNIEnv *env, int f, BB src, B dst, jint w, jint h, jint stride) {
    BUF(src); IN(dst);
    if (src_ && dst_) yuv_to_i420(f, src_, w, h, stride > w ? stride : w, dst_, 0, 0);
    DONE(dst, 0);
}

static void rgb_call(JNIEnv *env, B src, int pw, int bpp, int ri, int gi, int bi, int dw, int dh, B dst) {
    IN(src); IN(dst);
    if (src_ && dst_) rgb_to_i420(src_, pw, bpp, ri, gi, bi, dw, dh, dst_);
    DONE(src, JNI_ABORT); DONE(dst, 0);
}

/* byte offsets of r, g, b: ARGB is stored b g r a, ABGR r g b a, BGRA a r g b, RGBA a b g r */
void IC(ABGRBufferToI420Clip)(E, BB src, jint sw, jint sh, jint dw, jint dh, B dst) {
    BUF(src); IN(dst);
    if (src_ && dst_) rgb_to_i420(src_, sw, 4, 0, 1, 2, dw, dh, dst_);
    DONE(dst, 0);
}
void IC(ABGRToI420)(E, B s, jint w, jint h, B d) { rgb_call(env, s, w, 4, 0, 1, 2, w, h, d); }
void IC(ABGRToI420Clip)(E, B s, jint sw, jint sh, jint dw, jint dh, B d) { rgb_call(env, s, sw, 4, 0, 1, 2, dw, dh, d); }
void IC(ARGBToI420)(E, B s, jint w, jint h, B d) { rgb_call(env, s, w, 4, 2, 1, 0, w, h, d); }
void IC(ARGBToI420Clip)(E, B s, jint sw, jint sh, jint dw, jint dh, B d) { rgb_call(env, s, sw, 4, 2, 1, 0, dw, dh, d); }
void IC(BGRAToI420)(E, B s, jint w, jint h, B d) { rgb_call(env, s, w, 4, 1, 2, 3, w, h, d); }
void IC(BGRAToI420Clip)(E, B s, jint sw, jint sh, jint dw, jint dh, B d) { rgb_call(env, s, sw, 4, 1, 2, 3, dw, dh, d); }
void IC(RGBAToI420)(E, B s, jint w, jint h, B d) { rgb_call(env, s, w, 4, 3, 2, 1, w, h, d); }
void IC(RGBAToI420Clip)(E, B s, jint sw, jint sh, jint dw, jint dh, B d) { rgb_call(env, s, sw, 4, 3, 2, 1, dw, dh, d); }
void IC(RGB565ToI420)(E, B s, jint w, jint h, B d) { rgb_call(env, s, w, 2, 0, 0, 0, w, h, d); }

void IC(RGB565ToI420Rotate)(E, B src, jint w, jint h, B dst, jint rot) {
    int sw = turned(rot) ? h : w, sh = turned(rot) ? w : h;
    u8 *t = malloc(sw * sh * 3 / 2);
    IN(src); IN(dst);
    if (src_ && dst_) {
        rgb_to_i420(src_, sw, 2, 0, 0, 0, sw, sh, t);
        yuv_to_i420(I420, t, sw, sh, sw, dst_, rot, 0);
    }
    DONE(src, JNI_ABORT); DONE(dst, 0);
    free(t);
}

void IC(I420BufferCopy)(E, BB s, B d, jint w, jint h, jint stride) { yuv_buffer_call(env, I420, s, d, w, h, stride); }
void IC(YV12BufferToI420)(E, BB s, B d, jint w, jint h, jint stride) { yuv_buffer_call(env, YV12, s, d, w, h, stride); }
void IC(NV12BufferToI420)(E, BB s, B d, jint w, jint h, jint stride) { yuv_buffer_call(env, NV12, s, d, w, h, stride); }
void IC(NV21BufferToI420)(E, BB s, B d, jint w, jint h, jint stride) { yuv_buffer_call(env, NV21, s, d, w, h, stride); }

void IC(I420BufferCopyRotate)(E, BB y, BB u, BB v, jint w, jint h, B dst, jint rot) {
    BUF(y); BUF(u); BUF(v); IN(dst);
    int sw = turned(rot) ? h : w, sh = turned(rot) ? w : h;
    if (y_ && u_ && v_ && dst_) to_i420(y_, sw, u_, v_, sw / 2, 1, sw, sh, dst_, rot, 0);
    DONE(dst, 0);
}

/* Camera2 planes: the V buffer of an NV21 picture runs v u v u ... */
void IC(NV21BufferToI420Rotate)(E, BB y, BB vu, B dst, jint w, jint h, jint rot) {
    BUF(y); BUF(vu); IN(dst);
    int sw = turned(rot) ? h : w, sh = turned(rot) ? w : h;
    if (y_ && vu_ && dst_) to_i420(y_, sw, vu_ + 1, vu_, sw, 2, sw, sh, dst_, rot, 0);
    DONE(dst, 0);
}

void IC(I420Copy)(E, B y, B u, B v, jint w, jint h, B dst) {
    IN(y); IN(u); IN(v); IN(dst);
    if (y_ && u_ && v_ && dst_) to_i420(y_, w, u_, v_, w / 2, 1, w, h, dst_, 0, 0);
    DONE(y, JNI_ABORT); DONE(u, JNI_ABORT); DONE(v, JNI_ABORT); DONE(dst, 0);
}

void IC(I420Mirror)(E, B s, B d, jint w, jint h) { yuv_call(env, I420, s, d, w, h, 0, 1); }
void IC(I420Rotate)(E, B s, B d, jint w, jint h, jint rot) { yuv_call(env, I420, s, d, w, h, rot, 0); }
void IC(NV12ToI420)(E, B s, B d, jint w, jint h) { yuv_call(env, NV12, s, d, w, h, 0, 0); }
void IC(NV21ToI420)(E, B s, B d, jint w, jint h) { yuv_call(env, NV21, s, d, w, h, 0, 0); }
void IC(NV21ToI420Rotate)(E, B s, B d, jint w, jint h, jint rot) { yuv_call(env, NV21, s, d, w, h, rot, 0); }
void IC(YV12ToI420)(E, B s, B d, jint w, jint h) { yuv_call(env, YV12, s, d, w, h, 0, 0); }
void IC(YV12ToI420Rotate)(E, B s, B d, jint w, jint h, jint rot) { yuv_call(env, YV12, s, d, w, h, rot, 0); }

static void rgba_call(JNIEnv *env, B src, B dst, jint w, jint h, int swap) {
    IN(src); IN(dst);
    if (src_ && dst_) i420_to_rgba(src_, w, h, swap, dst_);
    DONE(src, JNI_ABORT); DONE(dst, 0);
}
void IC(I420ToARGB)(E, B s, B d, jint w, jint h) { rgba_call(env, s, d, w, h, 0); }
void IC(YV12ToARGB)(E, B s, B d, jint w, jint h) { rgba_call(env, s, d, w, h, 1); }

/* YV12 stays YV12: the top left dw x dh of each plane */
void IC(YV12Clip)(E, B src, jint sw, jint sh, B dst, jint dw, jint dh) {
    IN(src); IN(dst);
    if (src_ && dst_) {
        const u8 *sv = src_ + sw * sh, *su = sv + (sw / 2) * (sh / 2);
        u8 *dv = dst_ + dw * dh, *du = dv + (dw / 2) * (dh / 2);
        plane(src_, dw, dh, sw, 1, dst_, 0, 0);
        plane(sv, dw / 2, dh / 2, sw / 2, 1, dv, 0, 0);
        plane(su, dw / 2, dh / 2, sw / 2, 1, du, 0, 0);
    }
    DONE(src, JNI_ABORT); DONE(dst, 0);
}

/* ---- "H.264": 'M' 'S' mode width(2) height(2) then the packed I420 picture ---- */

static int pack(const u8 *s, int n, u8 *d, int cap) {
    int i = 0, o = 0;
    while (i < n) {
        int r = 1, l = 1;
        while (i + r < n && r < 128 && s[i + r] == s[i]) r++;
        if (r >= 2) {
            if (o + 2 > cap) return -1;
            d[o++] = (u8) (257 - r), d[o++] = s[i], i += r;
            continue;
        }
        while (i + l < n && l < 128 && !(i + l + 1 < n && s[i + l] == s[i + l + 1])) l++;
        if (o + 1 + l > cap) return -1;
        d[o++] = (u8) (l - 1), memcpy(d + o, s + i, l), o += l, i += l;
    }
    return o;
}

static int unpack(const u8 *s, int n, u8 *d, int cap) {
    int i = 0, o = 0;
    while (i < n && o < cap) {
        int h = s[i++], l = h < 128 ? h + 1 : 257 - h;
        if (o + l > cap || i + (h < 128 ? l : 1) > n) return -1;
        if (h < 128) memcpy(d + o, s + i, l), i += l;
        else memset(d + o, s[i++], l);
        o += l;
    }
    return o;
}

#define HEAD 7

jint FN(H264Encoder, Open)(JNIEnv *env, jobject o, jint w, jint h, jint bitrate, jint fps, jint option) {
    return w > 0 && h > 0 ? slot_new(w, h) : 0;
}
jint FN(H264Encoder, GetWidth)(JNIEnv *env, jobject o, jint handle) { Slot *s = slot(handle); return s ? s->w : 0; }
jint FN(H264Encoder, GetHeight)(JNIEnv *env, jobject o, jint handle) { Slot *s = slot(handle); return s ? s->h : 0; }
jint FN(H264Encoder, Close)(JNIEnv *env, jobject o, jint handle) { return slot_free(handle); }

/* returns the key flag in the high byte and the length in the low 24 bits; the first frame after
 * Open is a key frame, as is every one asked for */
jint FN(H264Encoder, Encode)(JNIEnv *env, jobject o, jint handle, B src, B dst, jint key) {
    Slot *s = slot(handle);
    if (!s || !src || !dst) return 0;
    int n = s->w * s->h * 3 / 2, cap = (*env)->GetArrayLength(env, dst) - HEAD, len = -1;
    if ((*env)->GetArrayLength(env, src) < n || cap < (n + 1) / 2) return 0;
    IN(src); IN(dst);
    dst_[0] = 'M', dst_[1] = 'S', dst_[2] = 0;
    dst_[3] = (u8) s->w, dst_[4] = (u8) (s->w >> 8), dst_[5] = (u8) s->h, dst_[6] = (u8) (s->h >> 8);
    len = pack(src_, n, dst_ + HEAD, cap);
    if (len < 0) {
        dst_[2] = 1, len = (n + 1) / 2;
        for (int i = 0; i < n; i += 2) dst_[HEAD + i / 2] = (src_[i] & 0xF0) | (i + 1 < n ? src_[i + 1] >> 4 : 0);
    }
    DONE(src, JNI_ABORT); DONE(dst, 0);
    int isKey = key || s->frames == 0;
    s->frames++;
    return (isKey ? 1 << 24 : 0) | (len + HEAD);
}

jint FN(H264Decoder, Open)(JNIEnv *env, jobject o) { return slot_new(0, 0); }
jint FN(H264Decoder, Close)(JNIEnv *env, jobject o, jint handle) { return slot_free(handle); }
jint FN(H264Decoder, GetWidth)(JNIEnv *env, jobject o, jint handle) { Slot *s = slot(handle); return s ? s->w : 0; }
jint FN(H264Decoder, GetHeight)(JNIEnv *env, jobject o, jint handle) { Slot *s = slot(handle); return s ? s->h : 0; }

/* returns the length read, or -1 for data that is not a packed picture */
jint FN(H264Decoder, Decode)(JNIEnv *env, jobject o, jint handle, B data, jint length, jboolean key) {
    Slot *s = slot(handle);
    if (!s || !data || length < HEAD || length > (*env)->GetArrayLength(env, data)) return -1;
    IN(data);
    const u8 *p = data_ + HEAD;
    int w = data_[3] | data_[4] << 8, h = data_[5] | data_[6] << 8, n = w * h * 3 / 2, ok = -1;
    if (data_[0] == 'M' && data_[1] == 'S' && n > 0) {
        if (n != s->len) s->buf = realloc(s->buf, n), s->len = n;
        if (data_[2] == 0) ok = unpack(p, length - HEAD, s->buf, n) == n ? 0 : -1;
        else if (length - HEAD >= (n + 1) / 2) {
            for (int i = 0; i < n; i++) s->buf[i] = (u8) (((i & 1 ? p[i / 2] << 4 : p[i / 2]) & 0xF0) | 8);
            ok = 0;
        }
        if (!ok) s->w = w, s->h = h;
    }
    DONE(data, JNI_ABORT);
    return ok ? -1 : length;
}

jint FN(H264Decoder, GetYUVData)(JNIEnv *env, jobject o, jint handle, B buffer) {
    Slot *s = slot(handle);
    if (!s || !s->buf || !buffer) return -1;
    int n = s->len < (*env)->GetArrayLength(env, buffer) ? s->len : (*env)->GetArrayLength(env, buffer);
    (*env)->SetByteArrayRegion(env, buffer, 0, n, (jbyte *) s->buf);
    return n;
}

/* ---- renderers: keep the frame, report success ---- */

jint FN(GLDraw, xCreate)(JNIEnv *env, jobject o, jobject surface, jint l, jint t, jint w, jint h, jint anim) {
    return slot_new(l, t);
}
jint FN(GLDraw, xDraw)(JNIEnv *env, jobject o, jint handle) { Slot *s = slot(handle); return s && s->frames ? 0 : -1; }
void FN(GLDraw, xDestroy)(JNIEnv *env, jobject o, jint handle) { slot_free(handle); }
void FN(GLDraw, xConvertData)(JNIEnv *env, jobject o, jint handle, B data) { slot_keep(env, handle, data); }

jint FN(MSDrawScale, xCreate)(JNIEnv *env, jobject o, jint setW, jint setH, jint srcW, jint srcH) { return slot_new(setW, setH); }
jint FN(MSDrawScale, xDraw)(JNIEnv *env, jobject o, jint handle, jobject surface, jint l, jint r, jint scale) {
    Slot *s = slot(handle);
    return s && s->frames ? 0 : -1;
}
void FN(MSDrawScale, xConvertData)(JNIEnv *env, jobject o, jint handle, B data) { slot_keep(env, handle, data); }
void FN(MSDrawScale, xDestroy)(JNIEnv *env, jobject o, jint handle) { slot_free(handle); }
