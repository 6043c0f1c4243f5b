/*
 * PashaPlugin: turns NV21 camera preview frames into the centre square that CameraDevice shows
 * as a GL texture, and keeps it as a cache for getImage and getColor.
 */
#include <jni.h>
#include <stdlib.h>
#include <GLES2/gl2.h>

/* The cached square, RGBA bytes, rows stored bottom-up as OpenGL reads a texture. */
static unsigned char *g_cache = NULL;
static int g_side = 0;

static unsigned char clamp255(int v)
{
    return (unsigned char)(v < 0 ? 0 : (v > 255 ? 255 : v));
}

/* BT.601 conversion of one NV21 pixel (luma plane, then interleaved V,U at half resolution). */
static void nv21ToRgba(const unsigned char *yuv, int width, int height, int x, int y, unsigned char *out)
{
    int c = yuv[y * width + x] - 16;
    const unsigned char *vu = yuv + width * height + (y / 2) * width + (x / 2) * 2;
    int e = vu[0] - 128;
    int d = vu[1] - 128;
    if (c < 0) {
        c = 0;
    }
    out[0] = clamp255((298 * c + 409 * e + 128) >> 8);
    out[1] = clamp255((298 * c - 100 * d - 208 * e + 128) >> 8);
    out[2] = clamp255((298 * c + 516 * d + 128) >> 8);
    out[3] = 255;
}

static void destroyCache(void)
{
    free(g_cache);
    g_cache = NULL;
    g_side = 0;
}

JNIEXPORT void JNICALL Java_com_calvotor_onl_pashamon_CameraDevice_destroyCache(JNIEnv *env, jobject thiz)
{
    destroyCache();
}

JNIEXPORT void JNICALL Java_com_calvotor_onl_pashamon_CameraDevice_decodeYUV420SPToGLTexture(
    JNIEnv *env, jobject thiz, jbyteArray yuv420sp, jint width, jint height, jint rotatetype,
    jint textureId, jfloat zoomRate)
{
    int side = (int)((width < height ? width : height) / (zoomRate > 0 ? zoomRate : 1.0f));
    int turns = rotatetype & 3;
    int mirror = rotatetype >= 4;
    int left, top, x, y;
    jbyte *yuv;

    if (yuv420sp == NULL || side <= 0 || (*env)->GetArrayLength(env, yuv420sp) < width * height * 3 / 2) {
        return;
    }
    if (side != g_side) {
        destroyCache();
        g_cache = (unsigned char *)malloc((size_t)side * side * 4);
        if (g_cache == NULL) {
            return;
        }
        g_side = side;
    }

    left = (width - side) / 2;
    top = (height - side) / 2;
    yuv = (*env)->GetByteArrayElements(env, yuv420sp, NULL);
    for (y = 0; y < side; y++) {
        for (x = 0; x < side; x++) {
            /* (x, y) in the shown square; (sx, sy) in the source square. */
            int ox = mirror ? side - 1 - x : x;
            int sx, sy;
            switch (turns) {
            case 1:  sx = y;            sy = side - 1 - ox; break;
            case 2:  sx = side - 1 - ox; sy = side - 1 - y;  break;
            case 3:  sx = side - 1 - y; sy = ox;            break;
            default: sx = ox;           sy = y;             break;
            }
            nv21ToRgba((const unsigned char *)yuv, width, height, left + sx, top + sy,
                       g_cache + ((size_t)(side - 1 - y) * side + x) * 4);
        }
    }
    (*env)->ReleaseByteArrayElements(env, yuv420sp, yuv, JNI_ABORT);

    glBindTexture(GL_TEXTURE_2D, (GLuint)textureId);
    glTexImage2D(GL_TEXTURE_2D, 0, GL_RGBA, side, side, 0, GL_RGBA, GL_UNSIGNED_BYTE, g_cache);
}

JNIEXPORT jint JNICALL Java_com_calvotor_onl_pashamon_CameraDevice_getSquireSize(JNIEnv *env, jobject thiz)
{
    return g_cache != NULL ? g_side : 0;
}

JNIEXPORT jintArray JNICALL Java_com_calvotor_onl_pashamon_CameraDevice_getImageBinary(JNIEnv *env, jobject thiz)
{
    jintArray pixels;
    if (g_cache == NULL) {
        return NULL;
    }
    pixels = (*env)->NewIntArray(env, g_side * g_side);
    if (pixels != NULL) {
        /* Each int holds the bytes R, G, B, A in memory order. */
        (*env)->SetIntArrayRegion(env, pixels, 0, g_side * g_side, (const jint *)g_cache);
    }
    return pixels;
}

JNIEXPORT jint JNICALL Java_com_calvotor_onl_pashamon_CameraDevice_getCenterColor(JNIEnv *env, jobject thiz)
{
    const unsigned char *p;
    if (g_cache == NULL) {
        return 0;
    }
    /* The shown centre row, counted in the bottom-up rows of the cache. */
    p = g_cache + ((size_t)(g_side - 1 - g_side / 2) * g_side + g_side / 2) * 4;
    return (jint)(((unsigned int)p[3] << 24) | ((unsigned int)p[0] << 16) | ((unsigned int)p[1] << 8) | p[2]);
}

JNIEXPORT jint JNICALL Java_com_calvotor_onl_pashamon_PashaMonAndroidPlugin_getCenterColorPS(
    JNIEnv *env, jclass clazz, jintArray pixels, jint w, jint h)
{
    jint color = 0;
    if (pixels == NULL || w <= 0 || h <= 0 || (*env)->GetArrayLength(env, pixels) < w * h) {
        return 0;
    }
    (*env)->GetIntArrayRegion(env, pixels, (h / 2) * w + w / 2, 1, &color);
    return color;
}
