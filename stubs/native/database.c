/* Stand-in for the app's native library "database" (jni/Database), written from the Java callers:
 * the town database `<town>/db` is a plain SQLite file, opened read-only through the system SQLite.
 *
 * One connection; cursors are ids of prepared statements (several open at once), columns 0-based,
 * arguments bound as text, NULL read as 0 / null. SQL function transliterate(phrase, arg) turns the
 * app's search phrase ("word & word*", DatabaseWrapper.buildSphinxPhrase) into an FTS MATCH
 * expression ("word word*", lower case) and transliterates each word as arg says:
 *   ""        as typed
 *   "lat2cyr" Latin letters to Cyrillic (zh, kh, ts, ch, sh, shch, yu, ya, yo first; then one letter each)
 *   "cyr2lat" Cyrillic letters to Latin (ж zh, х kh, ц ts, ч ch, ш sh, щ shch, ю yu, я ya, ъ ь dropped)
 * Any other arg is taken as "".
 */
#include <jni.h>
#include <sqlite3.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
    int id;
    sqlite3_stmt *stmt;
    int done;
} Cursor;

static sqlite3 *db;
static Cursor *cursors;
static int cursorCount, cursorCap, lastId;

static Cursor *find(int id) {
    for (int i = 0; i < cursorCount; i++)
        if (cursors[i].id == id)
            return &cursors[i];
    return NULL;
}

/* ---- transliterate ---- */

typedef struct { const char *from, *to; } Pair;

static const Pair LAT2CYR[] = {
    {"shch", "щ"}, {"sch", "щ"}, {"zh", "ж"}, {"kh", "х"}, {"ts", "ц"}, {"ch", "ч"}, {"sh", "ш"},
    {"yu", "ю"}, {"ya", "я"}, {"yo", "ё"}, {"a", "а"}, {"b", "б"}, {"c", "ц"}, {"d", "д"}, {"e", "е"},
    {"f", "ф"}, {"g", "г"}, {"h", "х"}, {"i", "и"}, {"j", "й"}, {"k", "к"}, {"l", "л"}, {"m", "м"},
    {"n", "н"}, {"o", "о"}, {"p", "п"}, {"q", "к"}, {"r", "р"}, {"s", "с"}, {"t", "т"}, {"u", "у"},
    {"v", "в"}, {"w", "в"}, {"x", "кс"}, {"y", "ы"}, {"z", "з"}, {NULL, NULL}
};

static const Pair CYR2LAT[] = {
    {"а", "a"}, {"б", "b"}, {"в", "v"}, {"г", "g"}, {"д", "d"}, {"е", "e"}, {"ё", "e"}, {"ж", "zh"},
    {"з", "z"}, {"и", "i"}, {"й", "y"}, {"к", "k"}, {"л", "l"}, {"м", "m"}, {"н", "n"}, {"о", "o"},
    {"п", "p"}, {"р", "r"}, {"с", "s"}, {"т", "t"}, {"у", "u"}, {"ф", "f"}, {"х", "kh"}, {"ц", "ts"},
    {"ч", "ch"}, {"ш", "sh"}, {"щ", "shch"}, {"ъ", ""}, {"ы", "y"}, {"ь", ""}, {"э", "e"}, {"ю", "yu"},
    {"я", "ya"}, {NULL, NULL}
};

/* Appends the lower-cased UTF-8 character at s (length n) to out: ASCII A-Z and Cyrillic А-Я, Ё. */
static void putLower(char *out, size_t *o, const unsigned char *s, int n) {
    unsigned c = s[0];
    if (n == 1) {
        out[(*o)++] = (char) (c >= 'A' && c <= 'Z' ? c + 32 : c);
        return;
    }
    if (n == 2) {
        unsigned cp = ((c & 0x1F) << 6) | (s[1] & 0x3F);
        if (cp >= 0x410 && cp <= 0x42F) cp += 0x20;
        else if (cp == 0x401) cp = 0x451;
        out[(*o)++] = (char) (0xC0 | (cp >> 6));
        out[(*o)++] = (char) (0x80 | (cp & 0x3F));
        return;
    }
    memcpy(out + *o, s, n);
    *o += n;
}

static int utf8Len(unsigned char c) {
    return c < 0x80 ? 1 : c < 0xE0 ? 2 : c < 0xF0 ? 3 : 4;
}

static void transliterate(sqlite3_context *ctx, int argc, sqlite3_value **argv) {
    const unsigned char *in = sqlite3_value_text(argv[0]);
    const char *mode = argc > 1 ? (const char *) sqlite3_value_text(argv[1]) : NULL;
    if (in == NULL) {
        sqlite3_result_null(ctx);
        return;
    }
    const Pair *table = NULL;
    if (mode && strcmp(mode, "lat2cyr") == 0) table = LAT2CYR;
    else if (mode && strcmp(mode, "cyr2lat") == 0) table = CYR2LAT;

    size_t len = strlen((const char *) in);
    char *lower = malloc(len + 1), *out = malloc(len * 4 + 2);
    size_t n = 0, o = 0;
    for (size_t i = 0; i < len;) {
        int l = utf8Len(in[i]);
        if (i + l > len) l = (int) (len - i);
        putLower(lower, &n, in + i, l);
        i += l;
    }
    lower[n] = 0;
    /* words are separated by blanks and '&'; a '*' stays only at the end of a word */
    for (size_t i = 0; i < n;) {
        while (i < n && (lower[i] == ' ' || lower[i] == '&' || lower[i] == '\t')) i++;
        size_t start = o;
        int prefix = 0;
        while (i < n && lower[i] != ' ' && lower[i] != '&' && lower[i] != '\t') {
            if (lower[i] == '*') { prefix = 1; i++; continue; }
            const Pair *p = NULL;
            if (table)
                for (p = table; p->from; p++)
                    if (strncmp(lower + i, p->from, strlen(p->from)) == 0) break;
            if (p && p->from) {
                memcpy(out + o, p->to, strlen(p->to));
                o += strlen(p->to);
                i += strlen(p->from);
            } else {
                int l = utf8Len((unsigned char) lower[i]);
                if (i + l > n) l = (int) (n - i);
                memcpy(out + o, lower + i, l);
                o += l;
                i += l;
            }
        }
        if (o > start) {
            if (prefix) out[o++] = '*';
            out[o++] = ' ';
        }
    }
    if (o > 0) o--;
    sqlite3_result_text(ctx, out, (int) o, SQLITE_TRANSIENT);
    free(lower);
    free(out);
}

/* ---- connection ---- */

static void closeAll(void) {
    for (int i = 0; i < cursorCount; i++)
        sqlite3_finalize(cursors[i].stmt);
    cursorCount = 0;
    if (db) sqlite3_close_v2(db);
    db = NULL;
}

JNIEXPORT jboolean JNICALL Java_ru_pellatec_jni_Database__1connect(JNIEnv *env, jclass cls, jstring path, jlong serial) {
    closeAll();
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    int rc = sqlite3_open_v2(p, &db, SQLITE_OPEN_READONLY, NULL);
    (*env)->ReleaseStringUTFChars(env, path, p);
    if (rc == SQLITE_OK) {
        sqlite3_db_config(db, SQLITE_DBCONFIG_DQS_DML, 1, (int *) NULL);
        rc = sqlite3_create_function(db, "transliterate", 2, SQLITE_UTF8 | SQLITE_DETERMINISTIC, NULL,
                                     transliterate, NULL, NULL);
    }
    if (rc == SQLITE_OK)
        rc = sqlite3_exec(db, "SELECT count(*) FROM sqlite_master", NULL, NULL, NULL);
    if (rc != SQLITE_OK) {
        fprintf(stderr, "database: cannot open: %s\n", db ? sqlite3_errmsg(db) : "no memory");
        closeAll();
        return JNI_FALSE;
    }
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_ru_pellatec_jni_Database__1disconnect(JNIEnv *env, jclass cls) {
    closeAll();
}

JNIEXPORT jint JNICALL Java_ru_pellatec_jni_Database__1rawQuery(JNIEnv *env, jclass cls, jstring sql, jobjectArray args) {
    if (db == NULL || sql == NULL) return -1;
    sqlite3_stmt *stmt = NULL;
    const jchar *s = (*env)->GetStringChars(env, sql, NULL);
    int rc = sqlite3_prepare16_v2(db, s, (*env)->GetStringLength(env, sql) * 2, &stmt, NULL);
    (*env)->ReleaseStringChars(env, sql, s);
    if (rc != SQLITE_OK || stmt == NULL) {
        fprintf(stderr, "database: %s\n", sqlite3_errmsg(db));
        sqlite3_finalize(stmt);
        return -1;
    }
    int n = args ? (*env)->GetArrayLength(env, args) : 0, params = sqlite3_bind_parameter_count(stmt);
    for (int i = 0; i < n && i < params; i++) {
        jstring a = (jstring) (*env)->GetObjectArrayElement(env, args, i);
        if (a == NULL) {
            sqlite3_bind_null(stmt, i + 1);
            continue;
        }
        const jchar *t = (*env)->GetStringChars(env, a, NULL);
        sqlite3_bind_text16(stmt, i + 1, t, (*env)->GetStringLength(env, a) * 2, SQLITE_TRANSIENT);
        (*env)->ReleaseStringChars(env, a, t);
        (*env)->DeleteLocalRef(env, a);
    }
    if (cursorCount == cursorCap) {
        cursorCap = cursorCap ? cursorCap * 2 : 16;
        cursors = realloc(cursors, cursorCap * sizeof(Cursor));
    }
    if (++lastId <= 0) lastId = 1;
    cursors[cursorCount].id = lastId;
    cursors[cursorCount].stmt = stmt;
    cursors[cursorCount].done = 0;
    cursorCount++;
    return lastId;
}

JNIEXPORT jboolean JNICALL Java_ru_pellatec_jni_Database_moveToNext(JNIEnv *env, jclass cls, jint id) {
    Cursor *c = find(id);
    if (c == NULL || c->done) return JNI_FALSE;
    int rc = sqlite3_step(c->stmt);
    if (rc == SQLITE_ROW) return JNI_TRUE;
    if (rc != SQLITE_DONE) fprintf(stderr, "database: %s\n", sqlite3_errmsg(db));
    c->done = 1;
    return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_ru_pellatec_jni_Database_close(JNIEnv *env, jclass cls, jint id) {
    Cursor *c = find(id);
    if (c == NULL) return;
    sqlite3_finalize(c->stmt);
    *c = cursors[--cursorCount];
}

static sqlite3_stmt *row(jint id) {
    Cursor *c = find(id);
    return c && !c->done ? c->stmt : NULL;
}

JNIEXPORT jlong JNICALL Java_ru_pellatec_jni_Database_getLong(JNIEnv *env, jclass cls, jint id, jint col) {
    sqlite3_stmt *st = row(id);
    return st ? sqlite3_column_int64(st, col) : 0;
}

JNIEXPORT jint JNICALL Java_ru_pellatec_jni_Database_getInt(JNIEnv *env, jclass cls, jint id, jint col) {
    sqlite3_stmt *st = row(id);
    return st ? sqlite3_column_int(st, col) : 0;
}

JNIEXPORT jfloat JNICALL Java_ru_pellatec_jni_Database_getFloat(JNIEnv *env, jclass cls, jint id, jint col) {
    sqlite3_stmt *st = row(id);
    return st ? (jfloat) sqlite3_column_double(st, col) : 0;
}

JNIEXPORT jboolean JNICALL Java_ru_pellatec_jni_Database_isNull(JNIEnv *env, jclass cls, jint id, jint col) {
    sqlite3_stmt *st = row(id);
    return st == NULL || sqlite3_column_type(st, col) == SQLITE_NULL;
}

JNIEXPORT jstring JNICALL Java_ru_pellatec_jni_Database_getString(JNIEnv *env, jclass cls, jint id, jint col) {
    sqlite3_stmt *st = row(id);
    if (st == NULL || sqlite3_column_type(st, col) == SQLITE_NULL) return NULL;
    const void *t = sqlite3_column_text16(st, col);
    return (*env)->NewString(env, t, sqlite3_column_bytes16(st, col) / 2);
}

JNIEXPORT jbyteArray JNICALL Java_ru_pellatec_jni_Database_getBlob(JNIEnv *env, jclass cls, jint id, jint col) {
    sqlite3_stmt *st = row(id);
    if (st == NULL || sqlite3_column_type(st, col) == SQLITE_NULL) return NULL;
    const void *b = sqlite3_column_blob(st, col);
    int n = sqlite3_column_bytes(st, col);
    jbyteArray a = (*env)->NewByteArray(env, n);
    if (a && n > 0) (*env)->SetByteArrayRegion(env, a, 0, n, b);
    return a;
}
