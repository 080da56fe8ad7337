/* Stand-in for the app's native library "placement" (jni/PlacementApi), written from the Java callers:
 * greedy label/pin placement without overlap inside the area given by resize.
 *
 * A pass collects candidate rectangles; optimalPlacement takes first the candidates placed in the
 * previous pass (until reset), then the rest, each in the order given, and accepts a candidate that
 * lies wholly inside the area and overlaps no accepted one (touching edges is allowed).
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

typedef struct {
    jlong id;
    double x, y, w, h;
} Rect;

typedef struct {
    double x, y, w, h;
    Rect *items;
    int count, cap;
    jlong *kept;
    int keptCount;
} Strategy;

#define S(handle) ((Strategy *) (intptr_t) (handle))

JNIEXPORT jlong JNICALL Java_ru_pellatec_jni_PlacementApi_createPlacementStrategy(JNIEnv *env, jclass cls) {
    return (jlong) (intptr_t) calloc(1, sizeof(Strategy));
}

JNIEXPORT void JNICALL Java_ru_pellatec_jni_PlacementApi_destroyPlacementStrategy(JNIEnv *env, jclass cls, jlong h) {
    if (!h) return;
    free(S(h)->items);
    free(S(h)->kept);
    free(S(h));
}

JNIEXPORT void JNICALL Java_ru_pellatec_jni_PlacementApi_resizePlacementStrategy(JNIEnv *env, jclass cls, jlong h,
                                                                                 jdouble x, jdouble y, jdouble w, jdouble hh) {
    S(h)->x = x;
    S(h)->y = y;
    S(h)->w = w;
    S(h)->h = hh;
}

JNIEXPORT void JNICALL Java_ru_pellatec_jni_PlacementApi_placeLabelInStrategy(JNIEnv *env, jclass cls, jlong h, jlong id,
                                                                              jdouble x, jdouble y, jdouble w, jdouble hh) {
    Strategy *s = S(h);
    if (s->count == s->cap) {
        s->cap = s->cap ? s->cap * 2 : 64;
        s->items = realloc(s->items, s->cap * sizeof(Rect));
    }
    Rect r = {id, x, y, w, hh};
    s->items[s->count++] = r;
}

static int wasKept(const Strategy *s, jlong id) {
    for (int i = 0; i < s->keptCount; i++)
        if (s->kept[i] == id) return 1;
    return 0;
}

static int fits(const Strategy *s, const Rect *r, const Rect **accepted, int n) {
    if (r->x < s->x || r->y < s->y || r->x + r->w > s->x + s->w || r->y + r->h > s->y + s->h) return 0;
    for (int i = 0; i < n; i++) {
        const Rect *a = accepted[i];
        if (r->x < a->x + a->w && a->x < r->x + r->w && r->y < a->y + a->h && a->y < r->y + r->h) return 0;
    }
    return 1;
}

JNIEXPORT void JNICALL Java_ru_pellatec_jni_PlacementApi_optimalPlacement(JNIEnv *env, jclass cls, jlong h, jobject out) {
    Strategy *s = S(h);
    const Rect **accepted = malloc((s->count + 1) * sizeof(Rect *));
    int n = 0;
    for (int pass = 0; pass < 2; pass++)
        for (int i = 0; i < s->count; i++)
            if (wasKept(s, s->items[i].id) == (pass == 0) && fits(s, &s->items[i], accepted, n))
                accepted[n++] = &s->items[i];
    jmethodID add = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "add", "(J)Z");
    s->kept = realloc(s->kept, (n + 1) * sizeof(jlong));
    s->keptCount = n;
    for (int i = 0; i < n; i++) {
        s->kept[i] = accepted[i]->id;
        if (add) (*env)->CallBooleanMethod(env, out, add, accepted[i]->id);
    }
    free(accepted);
}

JNIEXPORT void JNICALL Java_ru_pellatec_jni_PlacementApi_clearPlacementStrategy(JNIEnv *env, jclass cls, jlong h) {
    S(h)->count = 0;
}

JNIEXPORT void JNICALL Java_ru_pellatec_jni_PlacementApi_resetPlacementStrategy(JNIEnv *env, jclass cls, jlong h) {
    S(h)->count = 0;
    S(h)->keptCount = 0;
}
