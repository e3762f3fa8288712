/*
 * Stand-in for the native face-landmark finder (libnative_sample). It finds no real faces: it
 * reads the picture's width and height from its JPEG or PNG header and returns two 77-point faces,
 * one centred in each half of the picture (left and right, or top and bottom when the picture is
 * taller than wide). Points 0-15 are the face outline; the others lie inside it. The result is
 * face 1 (154 ints, x,y pairs), one separator int, then face 2. An unreadable picture gives
 * {-1, -1}, the error code that FacialFeatureActivity checks.
 */
#include <jni.h>
#include <math.h>
#include <stdio.h>

#define N_POINTS 77
#define N_OUTLINE 16

static int be16(const unsigned char *b) { return (b[0] << 8) | b[1]; }

static int image_size(const char *path, int *w, int *h) {
    unsigned char b[24];
    FILE *f = fopen(path, "rb");
    int ok = 0;
    if (!f) return 0;
    if (fread(b, 1, 24, f) == 24 && b[0] == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
        *w = (be16(b + 16) << 16) | be16(b + 18);
        *h = (be16(b + 20) << 16) | be16(b + 22);
        ok = 1;
    } else if (b[0] == 0xFF && b[1] == 0xD8) {
        long pos = 2;
        unsigned char seg[9];
        while (fseek(f, pos, SEEK_SET) == 0 && fread(seg, 1, 4, f) == 4 && seg[0] == 0xFF) {
            int marker = seg[1], len = be16(seg + 2);
            if (marker >= 0xC0 && marker <= 0xCF && marker != 0xC4 && marker != 0xC8 && marker != 0xCC) {
                if (fread(seg + 4, 1, 5, f) == 5) {
                    *h = be16(seg + 5);
                    *w = be16(seg + 7);
                    ok = 1;
                }
                break;
            }
            pos += 2 + len;
        }
    }
    fclose(f);
    return ok && *w > 0 && *h > 0;
}

/* Writes one face of N_POINTS x,y pairs into out, centred in the given half of the picture. */
static void make_face(jint *out, double x0, double y0, double hw, double hh) {
    double cx = x0 + hw / 2, cy = y0 + hh / 2, rx = hw * 0.3, ry = hh * 0.35;
    int i;
    for (i = 0; i < N_POINTS; i++) {
        double scale, a;
        if (i < N_OUTLINE) {
            scale = 1.0;
            a = 2 * M_PI * i / N_OUTLINE;
        } else if (i < N_OUTLINE + 30) {
            scale = 0.6;
            a = 2 * M_PI * (i - N_OUTLINE) / 30;
        } else if (i < N_POINTS - 1) {
            scale = 0.3;
            a = 2 * M_PI * (i - N_OUTLINE - 30) / 30;
        } else {
            scale = 0.0;
            a = 0.0;
        }
        out[2 * i] = (jint) lround(cx + scale * rx * sin(a));
        out[2 * i + 1] = (jint) lround(cy + scale * ry * cos(a));
    }
}

JNIEXPORT jintArray JNICALL
Java_com_zentenia_appphotoeditor_FacialFeatureActivity_FindFaceLandmarks(JNIEnv *env, jobject self, jstring jpath) {
    jint result[4 * N_POINTS + 1];
    int w = 0, h = 0, n = 2, ok;
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    ok = path && image_size(path, &w, &h);
    if (path) (*env)->ReleaseStringUTFChars(env, jpath, path);
    if (!ok) {
        result[0] = result[1] = -1;
    } else {
        n = 4 * N_POINTS + 1;
        if (w >= h) {
            make_face(result, 0, 0, w / 2.0, h);
            make_face(result + 2 * N_POINTS + 1, w / 2.0, 0, w / 2.0, h);
        } else {
            make_face(result, 0, 0, w, h / 2.0);
            make_face(result + 2 * N_POINTS + 1, 0, h / 2.0, w, h / 2.0);
        }
        result[2 * N_POINTS] = 0;
    }
    jintArray array = (*env)->NewIntArray(env, n);
    (*env)->SetIntArrayRegion(env, array, 0, n, result);
    return array;
}
