/* Stand-in for the app's native library "rtree" (rtree/BinRTree), written from the Java callers:
 * bounds of the binary map geometries from `gis.geometry.bin.tree`, searched by rectangle.
 *
 * gis.geometry.bin.tree (big-endian): "GGT1" | i32 minX minY maxX maxY (extent) | u16 layerCount |
 *   layerCount x { i32 layerId | i32 n | n x { i32 row | i32 minX minY maxX maxY } }
 * where row indexes that layer's arrays in gis.geometry.bin. query scans the layer's boxes and
 * returns the rows whose box meets the rectangle (edges included).
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
    int32_t id, n;
    int32_t *boxes; /* n x { row, minX, minY, maxX, maxY } */
} Layer;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static jint ext[4];
static Layer *layers;
static int layerCount;

static int32_t be32(const unsigned char *p) {
    return (int32_t) ((uint32_t) p[0] << 24 | (uint32_t) p[1] << 16 | (uint32_t) p[2] << 8 | p[3]);
}

static void release(void) {
    for (int i = 0; i < layerCount; i++)
        free(layers[i].boxes);
    free(layers);
    layers = NULL;
    layerCount = 0;
    memset(ext, 0, sizeof ext);
}

static int parse(FILE *f) {
    unsigned char h[22];
    if (fread(h, 1, 22, f) != 22 || memcmp(h, "GGT1", 4) != 0) return 0;
    for (int i = 0; i < 4; i++)
        ext[i] = be32(h + 4 + i * 4);
    int count = h[20] << 8 | h[21];
    layers = calloc(count ? count : 1, sizeof(Layer));
    for (; layerCount < count; layerCount++) {
        Layer *l = &layers[layerCount];
        if (fread(h, 1, 8, f) != 8) return 0;
        l->id = be32(h);
        l->n = be32(h + 4);
        if (l->n < 0) return 0;
        size_t bytes = (size_t) l->n * 20;
        unsigned char *raw = malloc(bytes + 1);
        l->boxes = malloc(bytes + 1);
        int ok = fread(raw, 1, bytes, f) == bytes;
        for (size_t i = 0; ok && i < (size_t) l->n * 5; i++)
            l->boxes[i] = be32(raw + i * 4);
        free(raw);
        if (!ok) {
            layerCount++;
            return 0;
        }
    }
    return 1;
}

JNIEXPORT void JNICALL Java_ru_pellatec_rtree_BinRTree_open(JNIEnv *env, jclass cls, jstring path) {
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    pthread_mutex_lock(&lock);
    release();
    FILE *f = fopen(p, "rb");
    if (f == NULL || !parse(f)) {
        fprintf(stderr, "rtree: cannot read %s\n", p);
        release();
    }
    if (f) fclose(f);
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, path, p);
}

JNIEXPORT void JNICALL Java_ru_pellatec_rtree_BinRTree_close(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    release();
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jintArray JNICALL Java_ru_pellatec_rtree_BinRTree_query(JNIEnv *env, jclass cls, jint layer,
                                                                 jint x1, jint y1, jint x2, jint y2) {
    jint minX = x1 < x2 ? x1 : x2, maxX = x1 < x2 ? x2 : x1;
    jint minY = y1 < y2 ? y1 : y2, maxY = y1 < y2 ? y2 : y1;
    pthread_mutex_lock(&lock);
    Layer *l = NULL;
    for (int i = 0; i < layerCount; i++)
        if (layers[i].id == layer) l = &layers[i];
    int n = 0;
    jint *rows = malloc(((l ? l->n : 0) + 1) * sizeof(jint));
    for (int i = 0; l && i < l->n; i++) {
        const int32_t *b = l->boxes + (size_t) i * 5;
        if (b[1] <= maxX && b[3] >= minX && b[2] <= maxY && b[4] >= minY)
            rows[n++] = b[0];
    }
    pthread_mutex_unlock(&lock);
    jintArray a = (*env)->NewIntArray(env, n);
    if (a && n) (*env)->SetIntArrayRegion(env, a, 0, n, rows);
    free(rows);
    return a;
}

JNIEXPORT jintArray JNICALL Java_ru_pellatec_rtree_BinRTree_extent(JNIEnv *env, jclass cls) {
    jintArray a = (*env)->NewIntArray(env, 4);
    pthread_mutex_lock(&lock);
    if (a) (*env)->SetIntArrayRegion(env, a, 0, 4, ext);
    pthread_mutex_unlock(&lock);
    return a;
}
