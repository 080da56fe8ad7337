/* Stand-in for the app's native library "route-finder" (motorcarroute/RouteFinder, CheckRouteSearchAvailableTask,
 * publicroute/PublicRouteFinder), written from the Java callers: fastest paths over small graph files.
 *
 * routing_motorcar/roads.bin (big-endian): "GRM1" | i32 nodeCount | nodeCount x { f64 lat | f64 lon } |
 *   i32 edgeCount | edgeCount x { i32 from | i32 to | i32 name | i32 seconds | i8 type (13 = roundabout) |
 *   i8 oneway (1: only from -> to) | i16 n | n x { f64 lat | f64 lon } shape points from -> to }
 *   The route runs between the nodes nearest to the two end points; each edge taken gives one
 *   RouteEdge (length = n + 1 node steps; branchingPossible = its end node joins 3 or more edges).
 * transport/graph.bin (big-endian): "GPT1" | i32 edgeCount |
 *   edgeCount x { i64 id | i64 source | i64 target | i8 type | i32 seconds }
 *   Node ids are routes_edgeinfo source/target ids. type 0 = ride (id = routes_edgeinfo.id),
 *   1 = transfer/wait at a stop place, 2 = walk between stop places. A trip boards at a source node,
 *   alternates rides with single transfers/walks and leaves at a target node after a ride; the walks
 *   to the first and from the last node (distanceToNode seconds) come back as type -1 edges.
 */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
    unsigned char *data;
    size_t size, at;
    int bad;
} Buf;

static int readFile(const char *dir, const char *name, Buf *b) {
    char path[4096];
    snprintf(path, sizeof path, "%s/%s", dir, name);
    memset(b, 0, sizeof *b);
    FILE *f = fopen(path, "rb");
    if (f == NULL) return 0;
    fseek(f, 0, SEEK_END);
    long n = ftell(f);
    fseek(f, 0, SEEK_SET);
    b->data = malloc(n > 0 ? n : 1);
    b->size = n > 0 && fread(b->data, 1, n, f) == (size_t) n ? (size_t) n : 0;
    fclose(f);
    return b->size > 4;
}

static uint64_t take(Buf *b, int n) {
    uint64_t v = 0;
    if (b->at + n > b->size) {
        b->bad = 1;
        return 0;
    }
    for (int i = 0; i < n; i++)
        v = v << 8 | b->data[b->at++];
    return v;
}

static double takeDouble(Buf *b) {
    uint64_t v = take(b, 8);
    double d;
    memcpy(&d, &v, 8);
    return d;
}

static int hasMagic(JNIEnv *env, jstring dir, const char *name, const char *magic) {
    const char *d = (*env)->GetStringUTFChars(env, dir, NULL);
    Buf b;
    int ok = readFile(d, name, &b) && memcmp(b.data, magic, 4) == 0;
    free(b.data);
    (*env)->ReleaseStringUTFChars(env, dir, d);
    return ok;
}

/* ---- Dijkstra over arcs in CSR form (first[v] .. first[v + 1]) with a binary heap ---- */

typedef struct {
    int from, to, edge;
    double cost;
} Arc;

typedef struct {
    double key;
    int v;
} Entry;

static void push(Entry *h, int *n, double key, int v) {
    int i = (*n)++;
    while (i > 0 && h[(i - 1) / 2].key > key) {
        h[i] = h[(i - 1) / 2];
        i = (i - 1) / 2;
    }
    h[i].key = key;
    h[i].v = v;
}

static Entry pop(Entry *h, int *n) {
    Entry top = h[0], last = h[--(*n)];
    int i = 0;
    for (;;) {
        int c = 2 * i + 1;
        if (c >= *n) break;
        if (c + 1 < *n && h[c + 1].key < h[c].key) c++;
        if (h[c].key >= last.key) break;
        h[i] = h[c];
        i = c;
    }
    h[i] = last;
    return top;
}

/* dist must hold the start costs (INFINITY elsewhere); pred[v] gets the arc index that reached v. */
static void dijkstra(int n, const int *first, const Arc *arcs, double *dist, int *pred) {
    Entry *heap = malloc(((size_t) first[n] + n + 1) * sizeof(Entry));
    int size = 0;
    for (int v = 0; v < n; v++) {
        pred[v] = -1;
        if (dist[v] < INFINITY) push(heap, &size, dist[v], v);
    }
    while (size > 0) {
        Entry e = pop(heap, &size);
        if (e.key > dist[e.v]) continue;
        for (int a = first[e.v]; a < first[e.v + 1]; a++) {
            double d = e.key + arcs[a].cost;
            if (d < dist[arcs[a].to]) {
                dist[arcs[a].to] = d;
                pred[arcs[a].to] = a;
                push(heap, &size, d, arcs[a].to);
            }
        }
    }
    free(heap);
}

/* Builds CSR arcs from (from, to, edge, cost) quadruples. */
static Arc *toCsr(int n, int m, const int *from, const int *to, const int *edge, const double *cost, int **firstOut) {
    int *first = calloc(n + 2, sizeof(int));
    Arc *arcs = malloc((m + 1) * sizeof(Arc));
    for (int i = 0; i < m; i++) first[from[i] + 1]++;
    for (int v = 0; v < n; v++) first[v + 1] += first[v];
    int *fill = malloc((n + 1) * sizeof(int));
    memcpy(fill, first, (n + 1) * sizeof(int));
    for (int i = 0; i < m; i++) {
        Arc a = {from[i], to[i], edge[i], cost[i]};
        arcs[fill[from[i]]++] = a;
    }
    free(fill);
    *firstOut = first;
    return arcs;
}

static void addToList(JNIEnv *env, jobject list, jobject item) {
    jmethodID add = (*env)->GetMethodID(env, (*env)->FindClass(env, "java/util/List"), "add", "(Ljava/lang/Object;)Z");
    (*env)->CallBooleanMethod(env, list, add, item);
    (*env)->DeleteLocalRef(env, item);
}

static void addEdge(JNIEnv *env, jobject list, jint name, jboolean branching, jbyte type, jshort length, jint seconds) {
    jclass c = (*env)->FindClass(env, "ru/pellatec/motorcarroute/RouteEdge");
    jmethodID init = (*env)->GetMethodID(env, c, "<init>", "(IZBSI)V");
    addToList(env, list, (*env)->NewObject(env, c, init, name, branching, type, length, seconds));
    (*env)->DeleteLocalRef(env, c);
}

static void addLocation(JNIEnv *env, jobject list, double lat, double lon) {
    jclass c = (*env)->FindClass(env, "ru/pellatec/system/Location");
    jmethodID init = (*env)->GetMethodID(env, c, "<init>", "(DD)V");
    addToList(env, list, (*env)->NewObject(env, c, init, lon, lat));
    (*env)->DeleteLocalRef(env, c);
}

JNIEXPORT jboolean JNICALL Java_ru_pellatec_motorcarroute_CheckRouteSearchAvailableTask_checkIsMotorcarAvailable(
        JNIEnv *env, jobject self, jstring dir) {
    return hasMagic(env, dir, "roads.bin", "GRM1");
}

JNIEXPORT jboolean JNICALL Java_ru_pellatec_motorcarroute_CheckRouteSearchAvailableTask_checkIsPublicAvailable(
        JNIEnv *env, jobject self, jstring dir) {
    return hasMagic(env, dir, "graph.bin", "GPT1");
}

/* ---- car ---- */

typedef struct {
    int from, to, name, seconds, type, oneway, n;
    double *shape; /* n x (lat, lon) */
} Road;

static int nearest(const double *nodes, int n, double lat, double lon) {
    int best = -1;
    double bestD = INFINITY, k = cos(lat * M_PI / 180);
    for (int i = 0; i < n; i++) {
        double dy = nodes[2 * i] - lat, dx = (nodes[2 * i + 1] - lon) * k, d = dx * dx + dy * dy;
        if (d < bestD) {
            bestD = d;
            best = i;
        }
    }
    return best;
}

JNIEXPORT jboolean JNICALL Java_ru_pellatec_motorcarroute_RouteFinder_findMotorcarRoute(
        JNIEnv *env, jobject self, jdouble startLat, jdouble startLon, jdouble finishLat, jdouble finishLon,
        jobject nodesOut, jobject edgesOut, jstring dir) {
    const char *d = (*env)->GetStringUTFChars(env, dir, NULL);
    Buf b;
    int ok = readFile(d, "roads.bin", &b) && memcmp(b.data, "GRM1", 4) == 0;
    (*env)->ReleaseStringUTFChars(env, dir, d);
    b.at = 4;
    int n = ok ? (int) take(&b, 4) : 0;
    if (n <= 0 || (size_t) n > b.size / 16) ok = n = 0;
    double *nodes = malloc((ok ? n : 1) * 2 * sizeof(double));
    for (int i = 0; ok && i < 2 * n; i++) nodes[i] = takeDouble(&b);
    int m = ok ? (int) take(&b, 4) : 0;
    if (m < 0 || (size_t) m > b.size / 20) ok = m = 0;
    Road *roads = calloc(ok ? m + 1 : 1, sizeof(Road));
    int *deg = calloc(n > 0 ? n : 1, sizeof(int));
    for (int i = 0; ok && i < m && !b.bad; i++) {
        Road *r = &roads[i];
        r->from = (int) take(&b, 4);
        r->to = (int) take(&b, 4);
        r->name = (int) take(&b, 4);
        r->seconds = (int) take(&b, 4);
        r->type = (signed char) take(&b, 1);
        r->oneway = (int) take(&b, 1);
        r->n = (int) take(&b, 2);
        if (r->from < 0 || r->from >= n || r->to < 0 || r->to >= n || (size_t) r->n > b.size / 16) {
            ok = 0;
            m = i;
            break;
        }
        r->shape = malloc((r->n + 1) * 2 * sizeof(double));
        for (int j = 0; j < 2 * r->n; j++) r->shape[j] = takeDouble(&b);
        deg[r->from]++;
        deg[r->to]++;
    }
    if (b.bad) ok = 0;

    jboolean found = JNI_FALSE;
    if (ok) {
        int *from = malloc((2 * m + 1) * sizeof(int)), *to = malloc((2 * m + 1) * sizeof(int));
        int *edge = malloc((2 * m + 1) * sizeof(int)), arcsCount = 0;
        double *cost = malloc((2 * m + 1) * sizeof(double));
        for (int i = 0; i < m; i++)
            for (int back = 0; back < (roads[i].oneway ? 1 : 2); back++) {
                from[arcsCount] = back ? roads[i].to : roads[i].from;
                to[arcsCount] = back ? roads[i].from : roads[i].to;
                edge[arcsCount] = back ? -1 - i : i;
                cost[arcsCount++] = roads[i].seconds;
            }
        int *first, *pred = malloc(n * sizeof(int));
        Arc *arcs = toCsr(n, arcsCount, from, to, edge, cost, &first);
        double *dist = malloc(n * sizeof(double));
        for (int v = 0; v < n; v++) dist[v] = INFINITY;
        int s = nearest(nodes, n, startLat, startLon), t = nearest(nodes, n, finishLat, finishLon);
        dist[s] = 0;
        dijkstra(n, first, arcs, dist, pred);
        if (dist[t] < INFINITY) {
            int steps = 0;
            for (int v = t; v != s; v = arcs[pred[v]].from) steps++;
            int *path = malloc((steps + 1) * sizeof(int)), k = steps;
            for (int v = t; v != s; v = arcs[pred[v]].from) path[--k] = arcs[pred[v]].edge;
            addLocation(env, nodesOut, nodes[2 * s], nodes[2 * s + 1]);
            for (int i = 0; i < steps; i++) {
                int e = path[i], back = e < 0;
                Road *r = &roads[back ? -1 - e : e];
                for (int j = 0; j < r->n; j++) {
                    int p = back ? r->n - 1 - j : j;
                    addLocation(env, nodesOut, r->shape[2 * p], r->shape[2 * p + 1]);
                }
                int end = back ? r->from : r->to;
                addLocation(env, nodesOut, nodes[2 * end], nodes[2 * end + 1]);
                addEdge(env, edgesOut, r->name, deg[end] >= 3, (jbyte) r->type, (jshort) (r->n + 1), r->seconds);
            }
            free(path);
            found = JNI_TRUE;
        }
        free(from); free(to); free(edge); free(cost); free(first); free(pred); free(arcs); free(dist);
    }
    for (int i = 0; i < m; i++) free(roads[i].shape);
    free(roads); free(deg); free(nodes); free(b.data);
    return found;
}

/* ---- public transport ---- */

typedef struct {
    int64_t id, source, target;
    int type, seconds;
} Hop;

static int cmp64(const void *a, const void *b) {
    int64_t x = *(const int64_t *) a, y = *(const int64_t *) b;
    return x < y ? -1 : x > y;
}

static int indexOf(const int64_t *ids, int n, int64_t id) {
    const int64_t *p = bsearch(&id, ids, n, sizeof(int64_t), cmp64);
    return p ? (int) (p - ids) : -1;
}

/* Reads node and distanceToNode of each RoutingNode; returns the count. */
static int readNodes(JNIEnv *env, jobjectArray array, int64_t **ids, double **costs) {
    int n = array ? (*env)->GetArrayLength(env, array) : 0;
    *ids = malloc((n + 1) * sizeof(int64_t));
    *costs = malloc((n + 1) * sizeof(double));
    for (int i = 0; i < n; i++) {
        jobject o = (*env)->GetObjectArrayElement(env, array, i);
        jclass c = (*env)->GetObjectClass(env, o);
        (*ids)[i] = (*env)->GetLongField(env, o, (*env)->GetFieldID(env, c, "node", "J"));
        (*costs)[i] = (*env)->GetDoubleField(env, o, (*env)->GetFieldID(env, c, "distanceToNode", "D"));
        (*env)->DeleteLocalRef(env, c);
        (*env)->DeleteLocalRef(env, o);
    }
    return n;
}

JNIEXPORT jdouble JNICALL Java_ru_pellatec_publicroute_PublicRouteFinder_findPublicTransportRoute(
        JNIEnv *env, jobject self, jobject out, jobject edgesOut, jobjectArray sources, jobjectArray targets, jstring dir) {
    const char *d = (*env)->GetStringUTFChars(env, dir, NULL);
    Buf b;
    int ok = readFile(d, "graph.bin", &b) && memcmp(b.data, "GPT1", 4) == 0;
    (*env)->ReleaseStringUTFChars(env, dir, d);
    b.at = 4;
    int m = ok ? (int) take(&b, 4) : 0;
    if (m < 0 || (size_t) m > b.size / 29) m = 0;
    Hop *hops = malloc((m + 1) * sizeof(Hop));
    int64_t *ids = malloc((2 * m + 1) * sizeof(int64_t));
    for (int i = 0; i < m; i++) {
        hops[i].id = (int64_t) take(&b, 8);
        hops[i].source = ids[2 * i] = (int64_t) take(&b, 8);
        hops[i].target = ids[2 * i + 1] = (int64_t) take(&b, 8);
        hops[i].type = (signed char) take(&b, 1);
        hops[i].seconds = (int) take(&b, 4);
    }
    if (b.bad) m = 0;
    qsort(ids, 2 * m, sizeof(int64_t), cmp64);
    int n = 0;
    for (int i = 0; i < 2 * m; i++)
        if (n == 0 || ids[n - 1] != ids[i]) ids[n++] = ids[i];

    /* state 2v: standing at node v before boarding (rides only); 2v + 1: just arrived by a ride */
    int *from = calloc(2 * m + 1, sizeof(int)), *to = calloc(2 * m + 1, sizeof(int));
    int *edge = calloc(2 * m + 1, sizeof(int)), arcsCount = 0;
    double *cost = calloc(2 * m + 1, sizeof(double));
    for (int i = 0; i < m; i++) {
        int u = indexOf(ids, n, hops[i].source), v = indexOf(ids, n, hops[i].target);
        for (int ridden = 0; ridden < 2; ridden++) {
            if (hops[i].type != 0 && !ridden) continue;
            from[arcsCount] = 2 * u + ridden;
            to[arcsCount] = 2 * v + (hops[i].type == 0);
            edge[arcsCount] = i;
            cost[arcsCount++] = hops[i].seconds;
        }
    }
    int *first, *pred = malloc((2 * n + 1) * sizeof(int));
    Arc *arcs = toCsr(2 * n, arcsCount, from, to, edge, cost, &first);
    double *dist = malloc((2 * n + 1) * sizeof(double));
    for (int v = 0; v < 2 * n; v++) dist[v] = INFINITY;
    int64_t *nodeIds;
    double *walk;
    int count = readNodes(env, sources, &nodeIds, &walk);
    for (int i = 0; i < count; i++) {
        int v = indexOf(ids, n, nodeIds[i]);
        if (v >= 0 && walk[i] < dist[2 * v]) dist[2 * v] = walk[i];
    }
    free(nodeIds);
    free(walk);
    dijkstra(2 * n, first, arcs, dist, pred);

    count = readNodes(env, targets, &nodeIds, &walk);
    double best = INFINITY, bestWalk = 0;
    int end = -1;
    for (int i = 0; i < count; i++) {
        int v = indexOf(ids, n, nodeIds[i]);
        if (v >= 0 && dist[2 * v + 1] + walk[i] < best) {
            best = dist[2 * v + 1] + walk[i];
            bestWalk = walk[i];
            end = 2 * v + 1;
        }
    }
    free(nodeIds);
    free(walk);

    jdouble total = -1;
    if (end >= 0) {
        int steps = 0, v = end;
        for (; pred[v] >= 0; v = arcs[pred[v]].from) steps++;
        int *path = malloc((steps + 1) * sizeof(int)), k = steps;
        for (int w = end; pred[w] >= 0; w = arcs[pred[w]].from) path[--k] = arcs[pred[w]].edge;
        addEdge(env, edgesOut, 0, JNI_FALSE, -1, 1, (jint) lround(dist[v]));
        for (int i = 0; i < steps; i++) {
            Hop *h = &hops[path[i]];
            addEdge(env, edgesOut, (jint) h->id, JNI_FALSE, (jbyte) h->type, 1, h->seconds);
        }
        addEdge(env, edgesOut, 0, JNI_FALSE, -1, 1, (jint) lround(bestWalk));
        free(path);
        total = best;
    }
    free(hops); free(ids); free(from); free(to); free(edge); free(cost); free(first); free(pred); free(arcs);
    free(dist); free(b.data);
    return total;
}
