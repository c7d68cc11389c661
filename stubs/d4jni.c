/* Stand-in for the native library d4jni behind codebase.Data4jni: a small dBase (.dbf) engine of
   this project's own, written from Data4jni's callers as ../shared/native-contract.md lays out.
   It is not the original native layer. Built by the project's pom.xml into target/libd4jni.so. */
#define _GNU_SOURCE
#include <jni.h>
#include <ctype.h>
#include <errno.h>
#include <fcntl.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <time.h>
#include <unistd.h>
#include "codebase_Data4jni.h"

#define J(type, name) JNIEXPORT type JNICALL Java_codebase_Data4jni_##name
/* Every native starts with this: the open file, or status -930 when there is none. */
#define OPENED(fail) D4 *d = get(e, o); if (!d) { st(e, o, -930); return fail; }

typedef struct { char name[11], type; int len, dec, off, nulls; } FLD;
typedef struct {
  int fd, nf, hlen, rlen, rec;
  FLD *f;
  unsigned char *buf;
  char alias[256];
} D4;

static jfieldID fid(JNIEnv *e, jobject x, const char *name, const char *sig) {
  return (*e)->GetFieldID(e, (*e)->GetObjectClass(e, x), name, sig);
}

static D4 *get(JNIEnv *e, jobject o) {
  return (D4 *)(intptr_t)(*e)->GetLongField(e, o, fid(e, o, "DATA4", "J"));
}

/* Stores the status of the call in this.cb, where Code4jni.getLastError() reads it. */
static int st(JNIEnv *e, jobject o, int status) {
  jobject cb = (*e)->GetObjectField(e, o, fid(e, o, "cb", "Lcodebase/Code4jni;"));
  if (cb) (*e)->SetShortField(e, cb, fid(e, cb, "lastError", "S"), (jshort)status);
  return status;
}

/* Copies a Java string (null: "") into out. */
static char *cstr(JNIEnv *e, jstring s, char *out, size_t max) {
  const char *c = s ? (*e)->GetStringUTFChars(e, s, NULL) : NULL;
  snprintf(out, max, "%s", c ? c : "");
  if (c) (*e)->ReleaseStringUTFChars(e, s, c);
  return out;
}

/* The name with ext added when its last part has none. */
static char *path(JNIEnv *e, jstring name, const char *ext, char *out) {
  cstr(e, name, out, 4000);
  char *base = strrchr(out, '/');
  if (!strchr(base ? base : out, '.')) strcat(out, ext);
  return out;
}

static int count(D4 *d) {
  unsigned char b[4] = {0};
  if (pread(d->fd, b, 4, 4) != 4) return 0;
  return b[0] | b[1] << 8 | b[2] << 16 | b[3] << 24;
}

/* Writes the record count and date of the header and the end-of-file mark. */
static void setcount(D4 *d, int n) {
  time_t now = time(NULL);
  struct tm *t = localtime(&now);
  unsigned char h[7] = {t->tm_year, t->tm_mon + 1, t->tm_mday, n, n >> 8, n >> 16, n >> 24};
  pwrite(d->fd, h, 7, 1);
  pwrite(d->fd, "\x1a", 1, d->hlen + (off_t)n * d->rlen);
}

/* Makes record n current; out of range, the buffer is blank. */
static void readrec(D4 *d, int n) {
  d->rec = n;
  if (n < 1 || n > count(d) || pread(d->fd, d->buf, d->rlen, d->hlen + (off_t)(n - 1) * d->rlen) != d->rlen)
    memset(d->buf, ' ', d->rlen);
}

static void writerec(D4 *d, int n) {
  pwrite(d->fd, d->buf, d->rlen, d->hlen + (off_t)(n - 1) * d->rlen);
}

/* The named field with status 0, or NULL with status -210. */
static FLD *named(JNIEnv *e, jobject o, D4 *d, jstring name) {
  char n[64];
  cstr(e, name, n, sizeof n);
  for (int i = 0; i < d->nf; i++)
    if (!strcasecmp(d->f[i].name, n)) return st(e, o, 0), d->f + i;
  return st(e, o, -210), NULL;
}

static int blank(const unsigned char *p, int len) {
  while (len-- > 0) if (p[len] != ' ') return 0;
  return 1;
}

/* Reads the header of an open data file. */
static D4 *load(int fd, const char *name) {
  unsigned char h[32];
  D4 *d = calloc(1, sizeof *d);
  d->fd = fd;
  if (pread(fd, h, 32, 0) != 32) return free(d), NULL;
  d->hlen = h[8] | h[9] << 8;
  d->rlen = h[10] | h[11] << 8;
  d->nf = (d->hlen - 33) / 32;
  if (d->nf < 1 || d->rlen < 2) return free(d), NULL;
  d->f = calloc(d->nf, sizeof(FLD));
  for (int i = 0, off = 1; i < d->nf; off += d->f[i++].len) {
    if (pread(fd, h, 32, 32 + 32 * i) != 32) return free(d->f), free(d), NULL;
    memcpy(d->f[i].name, h, 10);
    d->f[i].type = h[11];
    d->f[i].len = h[16];
    d->f[i].dec = h[17];
    d->f[i].nulls = h[18] & 2;
    d->f[i].off = off;
  }
  d->buf = malloc(d->rlen);
  const char *base = strrchr(name, '/');
  snprintf(d->alias, sizeof d->alias, "%s", base ? base + 1 : name);
  if (strchr(d->alias, '.')) *strchr(d->alias, '.') = 0;
  readrec(d, 1);
  return d;
}

static void release(D4 *d) {
  close(d->fd);
  free(d->f);
  free(d->buf);
  free(d);
}

J(jlong, openJ)(JNIEnv *e, jobject o, jstring name) {
  char p[4100];
  int fd = open(path(e, name, ".dbf", p), O_RDWR);
  if (fd < 0) return st(e, o, errno == ENOENT ? -64 : errno == EACCES ? -61 : -60), 0;
  D4 *d = load(fd, p);
  if (!d) return close(fd), st(e, o, -60), 0;
  st(e, o, 0);
  return (jlong)(intptr_t)d;
}

J(jlong, createJ)(JNIEnv *e, jobject o, jstring name, jobjectArray fields, jobjectArray tags) {
  char p[4100];
  int nf = fields ? (*e)->GetArrayLength(e, fields) : 0, rlen = 1;
  unsigned char h[32] = {3}, *desc = calloc(nf + 1, 32);
  for (int i = 0; i < nf; i++) {
    jobject x = (*e)->GetObjectArrayElement(e, fields, i);
    unsigned char *f = desc + 32 * i;
    cstr(e, (*e)->GetObjectField(e, x, fid(e, x, "name", "Ljava/lang/String;")), (char *)f, 11);
    for (int k = 0; f[k]; k++) f[k] = toupper(f[k]);
    f[11] = (*e)->GetCharField(e, x, fid(e, x, "type", "C"));
    f[16] = strchr("MBG", f[11]) ? 10 : (*e)->GetIntField(e, x, fid(e, x, "length", "I"));
    f[17] = (*e)->GetIntField(e, x, fid(e, x, "decimals", "I"));
    f[18] = (*e)->GetBooleanField(e, x, fid(e, x, "nulls", "Z")) ? 2 : 0;
    rlen += f[16];
    for (int k = 0; k < i; k++)
      if (!strcmp((char *)f, (char *)desc + 32 * k)) nf = -1;
    if (nf < 0 || !f[16] || !strchr("CNFDLMBG", f[11])) break;
  }
  int fd = nf < 1 ? -1 : open(path(e, name, ".dbf", p), O_RDWR | O_CREAT | O_EXCL, 0644);
  if (fd < 0) return free(desc), st(e, o, -20), 0;
  int hlen = 32 * nf + 33;
  h[8] = hlen; h[9] = hlen >> 8; h[10] = rlen; h[11] = rlen >> 8;
  desc[32 * nf] = 0x0d;
  write(fd, h, 32);
  write(fd, desc, 32 * nf + 1);
  free(desc);
  D4 *d = load(fd, p);
  setcount(d, 0);
  st(e, o, 0);
  return (jlong)(intptr_t)d;
}

J(jshort, closeJ)(JNIEnv *e, jobject o) {
  OPENED(-930);
  release(d);
  return st(e, o, 0);
}

J(jbyte, fieldType)(JNIEnv *e, jobject o, jstring name) {
  OPENED(0);
  FLD *f = named(e, o, d, name);
  return f ? f->type : 0;
}

J(jshort, fieldNumber)(JNIEnv *e, jobject o, jstring name) {
  OPENED(0);
  FLD *f = named(e, o, d, name);
  return f ? f - d->f + 1 : 0;
}

J(jint, fieldLength)(JNIEnv *e, jobject o, jstring name) {
  OPENED(0);
  FLD *f = named(e, o, d, name);
  return f ? f->len : 0;
}

J(jint, fieldDecimals)(JNIEnv *e, jobject o, jstring name) {
  OPENED(0);
  FLD *f = named(e, o, d, name);
  return f ? f->dec : 0;
}

J(jbyteArray, f4binary)(JNIEnv *e, jobject o, jstring name) {
  OPENED(NULL);
  FLD *f = named(e, o, d, name);
  if (!f) return NULL;
  jbyteArray a = (*e)->NewByteArray(e, f->len);
  (*e)->SetByteArrayRegion(e, a, 0, f->len, (jbyte *)d->buf + f->off);
  return a;
}

J(jdouble, f4double)(JNIEnv *e, jobject o, jstring name) {
  OPENED(0);
  FLD *f = named(e, o, d, name);
  char v[256] = "";
  if (f) memcpy(v, d->buf + f->off, f->len);
  return strtod(v, NULL);
}

J(jboolean, f4null)(JNIEnv *e, jobject o, jstring name) {
  OPENED(0);
  FLD *f = named(e, o, d, name);
  return f && f->nulls && blank(d->buf + f->off, f->len);
}

J(jshort, f4assign__Ljava_lang_String_2_3B)(JNIEnv *e, jobject o, jstring name, jbyteArray value) {
  OPENED(-930);
  FLD *f = named(e, o, d, name);
  if (!f) return -210;
  int n = (*e)->GetArrayLength(e, value);
  memset(d->buf + f->off, ' ', f->len);
  (*e)->GetByteArrayRegion(e, value, 0, n < f->len ? n : f->len, (jbyte *)d->buf + f->off);
  return 0;
}

J(jshort, f4assign__Ljava_lang_String_2D)(JNIEnv *e, jobject o, jstring name, jdouble value) {
  OPENED(-930);
  FLD *f = named(e, o, d, name);
  if (!f) return -210;
  char v[400];
  if (snprintf(v, sizeof v, "%*.*f", f->len, f->dec, value) > f->len) memset(v, '*', f->len);
  memcpy(d->buf + f->off, v, f->len);
  return 0;
}

J(void, f4assignNull)(JNIEnv *e, jobject o, jstring name) {
  OPENED();
  FLD *f = named(e, o, d, name);
  if (f) memset(d->buf + f->off, ' ', f->len);
}

J(jboolean, deleteJ__)(JNIEnv *e, jobject o) {
  OPENED(0);
  st(e, o, 0);
  return d->buf[0] == '*';
}

J(jshort, deleteJ__Z)(JNIEnv *e, jobject o, jboolean mark) {
  OPENED(-930);
  d->buf[0] = mark ? '*' : ' ';
  return st(e, o, 0);
}

J(jshort, appendStartJ)(JNIEnv *e, jobject o, jboolean blank) {
  OPENED(-930);
  if (blank) memset(d->buf, ' ', d->rlen);
  return st(e, o, 0);
}

J(jshort, appendJ)(JNIEnv *e, jobject o) {
  OPENED(-930);
  int n = count(d) + 1;
  writerec(d, n);
  setcount(d, n);
  d->rec = n;
  return st(e, o, 0);
}

J(jshort, flushJ)(JNIEnv *e, jobject o) {
  OPENED(-930);
  if (d->rec < 1 || d->rec > count(d)) return st(e, o, -300);
  writerec(d, d->rec);
  return st(e, o, 0);
}

J(jshort, refreshRecordJ)(JNIEnv *e, jobject o) {
  OPENED(-930);
  readrec(d, d->rec);
  return st(e, o, 0);
}

/* Navigation runs through the current order: its length, the index in it of the current record,
   and the record at an index. */
static int length(D4 *d) { return count(d); }

static int index_of(D4 *d) { return d->rec - 1; }

/* Makes the record at index i current; past the end it goes to end of file and gives 3. */
static int go_index(D4 *d, int i) {
  int n = length(d);
  if (i >= n) return readrec(d, count(d) + 1), 3;
  readrec(d, i + 1);
  return 0;
}

J(jshort, topJ)(JNIEnv *e, jobject o) {
  OPENED(-930);
  return st(e, o, go_index(d, 0));
}

J(jshort, bottomJ)(JNIEnv *e, jobject o) {
  OPENED(-930);
  int n = length(d);
  return st(e, o, go_index(d, n ? n - 1 : 0));
}

J(jshort, skipJ)(JNIEnv *e, jobject o, jint n) {
  OPENED(-930);
  int i = index_of(d) + n;
  if (i < 0) return st(e, o, go_index(d, 0) ? 3 : 4);
  return st(e, o, go_index(d, i));
}

J(jshort, goJ)(JNIEnv *e, jobject o, jint n) {
  OPENED(-930);
  if (n < 1 || n > count(d)) return st(e, o, -300);
  readrec(d, n);
  return st(e, o, 0);
}

J(jint, recNoJ)(JNIEnv *e, jobject o) {
  OPENED(-930);
  st(e, o, 0);
  return d->rec;
}

J(jint, recCountJ)(JNIEnv *e, jobject o) {
  OPENED(-930);
  st(e, o, 0);
  return count(d);
}

J(jdouble, positionJ__)(JNIEnv *e, jobject o) {
  OPENED(-930);
  int i = index_of(d), n = length(d);
  st(e, o, 0);
  return i >= n ? 1.0 : n == 1 ? 0.0 : (double)i / (n - 1);
}

J(jint, positionJ__D)(JNIEnv *e, jobject o, jdouble p) {
  OPENED(-930);
  int n = length(d), i = (int)(p * (n - 1) + 0.5);
  return st(e, o, go_index(d, i < 0 ? 0 : i >= n ? n - 1 : i));
}

J(jshort, packJ)(JNIEnv *e, jobject o) {
  OPENED(-930);
  int n = count(d), kept = 0;
  for (int i = 1; i <= n; i++) {
    readrec(d, i);
    if (d->buf[0] != '*') writerec(d, ++kept);
  }
  setcount(d, kept);
  ftruncate(d->fd, d->hlen + (off_t)kept * d->rlen + 1);
  go_index(d, 0);
  return st(e, o, 0);
}

J(jstring, aliasJ__)(JNIEnv *e, jobject o) {
  OPENED(NULL);
  st(e, o, 0);
  return (*e)->NewStringUTF(e, d->alias);
}

J(void, aliasJ__Ljava_lang_String_2)(JNIEnv *e, jobject o, jstring alias) {
  OPENED();
  cstr(e, alias, d->alias, sizeof d->alias);
  st(e, o, 0);
}
