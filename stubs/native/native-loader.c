/* Stand-in for the app's native library "native-loader" (jni/NativeLoader), written from the Java callers:
 * reads the binary map layers of `gis.geometry.bin` and hands out their spatial records.
 *
 * gis.geometry.bin (big-endian): "GGB1" | u16 layerCount |
 *   layerCount x { i32 layerId | i32 n | n x { i64 geometryId | i64 geoobjectId (0 = none) | i32 offset | i32 size } } |
 *   spatial records. A record's offset is its absolute position in the file (> 0); its bytes are the
 *   layout spatial/geometry/SpatialDataBuilder decodes. The file stays open after dispose(), so
 *   spatialData keeps working until the next load.
 */
#include <jni.h>
#include <fcntl.h>
#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

typedef struct {
    int32_t id, n;
    jlong *geometries, *geoobjects;
    jint *offsets, *sizes;
} Layer;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int fd = -1;
static Layer *layers;
static int layerCount;

static uint32_t be32(const unsigned char *p) {
    return (uint32_t) p[0] << 24 | (uint32_t) p[1] << 16 | (uint32_t) p[2] << 8 | p[3];
}

static uint64_t be64(const unsigned char *p) {
    return (uint64_t) be32(p) << 32 | be32(p + 4);
}

static void freeLayers(void) {
    for (int i = 0; i < layerCount; i++) {
        free(layers[i].geometries);
        free(layers[i].geoobjects);
        free(layers[i].offsets);
        free(layers[i].sizes);
    }
    free(layers);
    layers = NULL;
    layerCount = 0;
}

static int readAll(int f, void *buf, size_t n, off_t at) {
    return pread(f, buf, n, at) == (ssize_t) n;
}

static int parse(int f) {
    unsigned char h[8];
    off_t at = 6;
    if (!readAll(f, h, 6, 0) || memcmp(h, "GGB1", 4) != 0) return 0;
    int count = h[4] << 8 | h[5];
    layers = calloc(count ? count : 1, sizeof(Layer));
    for (; layerCount < count; layerCount++) {
        Layer *l = &layers[layerCount];
        if (!readAll(f, h, 8, at)) return 0;
        l->id = (int32_t) be32(h);
        l->n = (int32_t) be32(h + 4);
        at += 8;
        if (l->n < 0) return 0;
        unsigned char *rows = malloc((size_t) l->n * 24 + 1);
        l->geometries = malloc((size_t) l->n * sizeof(jlong) + 1);
        l->geoobjects = malloc((size_t) l->n * sizeof(jlong) + 1);
        l->offsets = malloc((size_t) l->n * sizeof(jint) + 1);
        l->sizes = malloc((size_t) l->n * sizeof(jint) + 1);
        if (!readAll(f, rows, (size_t) l->n * 24, at)) {
            free(rows);
            layerCount++;
            return 0;
        }
        for (int i = 0; i < l->n; i++) {
            const unsigned char *r = rows + (size_t) i * 24;
            l->geometries[i] = (jlong) be64(r);
            l->geoobjects[i] = (jlong) be64(r + 8);
            l->offsets[i] = (jint) be32(r + 16);
            l->sizes[i] = (jint) be32(r + 20);
        }
        free(rows);
        at += (off_t) l->n * 24;
    }
    return 1;
}

JNIEXPORT jshort JNICALL Java_ru_pellatec_jni_NativeLoader_load(JNIEnv *env, jclass cls, jstring path) {
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    pthread_mutex_lock(&lock);
    freeLayers();
    if (fd >= 0) close(fd);
    fd = open(p, O_RDONLY);
    if (fd >= 0 && !parse(fd)) {
        freeLayers();
        close(fd);
        fd = -1;
    }
    jshort n = (jshort) layerCount;
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, path, p);
    return n;
}

JNIEXPORT void JNICALL Java_ru_pellatec_jni_NativeLoader_dispose(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    freeLayers();
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL Java_ru_pellatec_jni_NativeLoader_getLayerId(JNIEnv *env, jclass cls, jshort i) {
    pthread_mutex_lock(&lock);
    jint id = i >= 0 && i < layerCount ? layers[i].id : -1;
    pthread_mutex_unlock(&lock);
    return id;
}

static jlongArray longs(JNIEnv *env, jshort i, int geoobjects) {
    pthread_mutex_lock(&lock);
    int n = i >= 0 && i < layerCount ? layers[i].n : 0;
    jlongArray a = (*env)->NewLongArray(env, n);
    if (a && n) (*env)->SetLongArrayRegion(env, a, 0, n, geoobjects ? layers[i].geoobjects : layers[i].geometries);
    pthread_mutex_unlock(&lock);
    return a;
}

static jintArray ints(JNIEnv *env, jshort i, int sizes) {
    pthread_mutex_lock(&lock);
    int n = i >= 0 && i < layerCount ? layers[i].n : 0;
    jintArray a = (*env)->NewIntArray(env, n);
    if (a && n) (*env)->SetIntArrayRegion(env, a, 0, n, sizes ? layers[i].sizes : layers[i].offsets);
    pthread_mutex_unlock(&lock);
    return a;
}

JNIEXPORT jlongArray JNICALL Java_ru_pellatec_jni_NativeLoader_geometriesId(JNIEnv *env, jclass cls, jshort i) {
    return longs(env, i, 0);
}

JNIEXPORT jlongArray JNICALL Java_ru_pellatec_jni_NativeLoader_geoobjectsId(JNIEnv *env, jclass cls, jshort i) {
    return longs(env, i, 1);
}

JNIEXPORT jintArray JNICALL Java_ru_pellatec_jni_NativeLoader_spatialDataOffset(JNIEnv *env, jclass cls, jshort i) {
    return ints(env, i, 0);
}

JNIEXPORT jintArray JNICALL Java_ru_pellatec_jni_NativeLoader_spatialDataSize(JNIEnv *env, jclass cls, jshort i) {
    return ints(env, i, 1);
}

/* An unreadable record comes back empty, which the Java reader reports as an IOException. */
JNIEXPORT jbyteArray JNICALL Java_ru_pellatec_jni_NativeLoader_spatialData(JNIEnv *env, jclass cls, jint offset, jint size) {
    if (size < 0) size = 0;
    unsigned char *buf = malloc((size_t) size + 1);
    pthread_mutex_lock(&lock);
    int ok = fd >= 0 && offset > 0 && readAll(fd, buf, (size_t) size, offset);
    pthread_mutex_unlock(&lock);
    jbyteArray a = (*env)->NewByteArray(env, ok ? size : 0);
    if (a && ok && size) (*env)->SetByteArrayRegion(env, a, 0, size, (const jbyte *) buf);
    free(buf);
    return a;
}
