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

#define STR "Ljava/lang/String;"

typedef struct { char name[11], type; int len, dec, off, nulls; } FLD;
/* Memo contents; set when they are assigned and not yet written. */
typedef struct { unsigned char *p; int len, set; } MEMO;
/* An index entry: the record and its key, as bytes and, for a numeric tag, as a number. */
typedef struct { int rec; double num; unsigned char *key; } ENT;
/* A tag of an index file: its definition, and its entries in tag order. */
typedef struct {
  char name[11], expr[256], filter[256], file[4100];
  int unique, desc, field[16], nf, flt, klen, numeric, n;
  ENT *e;
} TAG;
typedef struct {
  int fd, mfd, nf, hlen, rlen, rec, nt;
  FLD *f;
  MEMO *m;
  unsigned char *buf;
  char alias[256], prod[4100];
  TAG *t[64], *sel;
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

/* Copies the String member of x into out. */
static char *jfield(JNIEnv *e, jobject x, const char *name, char *out, size_t max) {
  return cstr(e, (*e)->GetObjectField(e, x, fid(e, x, name, STR)), out, max);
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

/* Reads record n into rec; 0 when there is none. */
static int fetch(D4 *d, int n, unsigned char *rec) {
  return n >= 1 && n <= count(d) && pread(d->fd, rec, d->rlen, d->hlen + (off_t)(n - 1) * d->rlen) == d->rlen;
}

/* Drops the memo contents assigned to the buffer. */
static void forget(D4 *d) {
  for (int i = 0; i < d->nf; i++) free(d->m[i].p);
  memset(d->m, 0, d->nf * sizeof(MEMO));
}

/* Makes record n current; out of range, the buffer is blank. */
static void readrec(D4 *d, int n) {
  forget(d);
  d->rec = n;
  if (!fetch(d, n, d->buf)) memset(d->buf, ' ', d->rlen);
}

static void writerec(D4 *d, int n, const unsigned char *rec) {
  pwrite(d->fd, rec, d->rlen, d->hlen + (off_t)(n - 1) * d->rlen);
}

/* The field of that name, spaces around it left out. */
static FLD *find(D4 *d, const char *name) {
  while (*name == ' ') name++;
  size_t len = strlen(name);
  while (len && name[len - 1] == ' ') len--;
  for (int i = 0; len <= 10 && i < d->nf; i++)
    if (!strncasecmp(d->f[i].name, name, len) && !d->f[i].name[len]) return d->f + i;
  return NULL;
}

/* The named field with status 0, or NULL with status -210. */
static FLD *named(JNIEnv *e, jobject o, D4 *d, jstring name) {
  char n[64];
  FLD *f = find(d, cstr(e, name, n, sizeof n));
  st(e, o, f ? 0 : -210);
  return f;
}

static int blank(const unsigned char *p, int len) {
  while (len-- > 0) if (p[len] != ' ') return 0;
  return 1;
}

/* ---- Locks: open-file-description locks on bytes past the data, held until close: LOCKS + n for
   record n, LOCKS for appending; all records and the whole file are the spans above them. */
#define LOCKS 1000000000L
#define SPAN (1L << 30)

/* Takes (F_OFD_SETLK) or tests (F_OFD_GETLK) a lock on len bytes from start: 50 when another open
   of the file holds one there. */
static int lockat(D4 *d, int cmd, off_t start, off_t len) {
  struct flock l = {.l_type = F_WRLCK, .l_whence = SEEK_SET, .l_start = start, .l_len = len};
  return fcntl(d->fd, cmd, &l) < 0 || (cmd == F_OFD_GETLK && l.l_type != F_UNLCK) ? 50 : 0;
}

/* ---- Memo contents: a memo file of 64-byte blocks beside the data file. Its 512-byte header
   starts with the next free block (big-endian), and its block size at offset 6; each contents is
   a block run led by its type (1) and length, big-endian. The record holds the first block's
   number in 10 characters, blank for no contents. */

static int ismemo(const FLD *f) {
  return f->type == 'M' || f->type == 'B' || f->type == 'G';
}

static void tobe(unsigned char *b, int v) {
  b[0] = v >> 24; b[1] = v >> 16; b[2] = v >> 8; b[3] = v;
}

static int be(const unsigned char *b) {
  return b[0] << 24 | b[1] << 16 | b[2] << 8 | b[3];
}

/* The memo contents that rec points at, with their length in *len. */
static unsigned char *memoread(D4 *d, const unsigned char *rec, const FLD *f, int *len) {
  char v[11] = {0};
  unsigned char h[8];
  memcpy(v, rec + f->off, 10);
  off_t at = (off_t)atoi(v) * 64;
  *len = at > 0 && pread(d->mfd, h, 8, at) == 8 ? be(h + 4) : 0;
  unsigned char *p = malloc(*len + 1);
  if (pread(d->mfd, p, *len, at + 8) != *len) *len = 0;
  return p;
}

/* Writes the contents into new blocks and points rec at them. */
static void memowrite(D4 *d, unsigned char *rec, const FLD *f, const unsigned char *p, int len) {
  unsigned char h[8];
  char v[12];
  memset(rec + f->off, ' ', 10);
  if (!len || pread(d->mfd, h, 4, 0) != 4) return;
  int block = be(h);
  tobe(h, 1);
  tobe(h + 4, len);
  pwrite(d->mfd, h, 8, (off_t)block * 64);
  pwrite(d->mfd, p, len, (off_t)block * 64 + 8);
  tobe(h, block + (len + 8 + 63) / 64);
  pwrite(d->mfd, h, 4, 0);
  snprintf(v, sizeof v, "%10d", block);
  memcpy(rec + f->off, v, 10);
}

/* Writes the memo contents assigned to the buffer. */
static void memoflush(D4 *d) {
  for (int i = 0; i < d->nf; i++)
    if (d->m[i].set) memowrite(d, d->buf, d->f + i, d->m[i].p, d->m[i].len);
  forget(d);
}

/* The data file's name with its extension replaced by ext. */
static char *sibling(const char *name, const char *ext, char *out) {
  snprintf(out, 4100, "%s", name);
  strcpy(strrchr(out, '.'), ext);
  return out;
}

/* ---- Index tags: the definitions are lines of a plain text index file; keys are kept in memory. */

static void keyof(D4 *d, TAG *t, const unsigned char *rec, ENT *x) {
  x->key = malloc(t->klen + 1);
  for (int i = 0, k = 0; i < t->nf; k += d->f[t->field[i++]].len)
    memcpy(x->key + k, rec + d->f[t->field[i]].off, d->f[t->field[i]].len);
  x->key[t->klen] = 0;
  x->num = strtod((char *)x->key, NULL);
}

/* Whether the tag's filter takes the record. */
static int in(D4 *d, TAG *t, const unsigned char *rec) {
  return t->flt < 0 || toupper(rec[d->f[t->flt].off]) == 'T' || toupper(rec[d->f[t->flt].off]) == 'Y';
}

/* Compares the keys, over len bytes for a partial key, in the tag's order. */
static int cmpkey(TAG *t, const ENT *a, const ENT *b, int len) {
  int c = t->numeric ? (a->num > b->num) - (a->num < b->num) : memcmp(a->key, b->key, len < t->klen ? len : t->klen);
  if (!c && len > t->klen) c = -1;
  return t->desc ? -c : c;
}

/* The first index whose entry does not come before x, by key and then by record. */
static int lower(TAG *t, const ENT *x, int len) {
  int lo = 0, hi = t->n;
  while (lo < hi) {
    int m = (lo + hi) / 2, c = cmpkey(t, t->e + m, x, len);
    if (c < 0 || (!c && t->e[m].rec < x->rec)) lo = m + 1; else hi = m;
  }
  return lo;
}

/* Whether a record other than x's has x's key in the tag. */
static int has(TAG *t, const ENT *x) {
  ENT first = *x;
  first.rec = 0;
  for (int i = lower(t, &first, t->klen); i < t->n && !cmpkey(t, t->e + i, x, t->klen); i++)
    if (t->e[i].rec != x->rec) return 1;
  return 0;
}

/* Whether the tag takes record n as rec holds it, and another record has its key. */
static int taken(D4 *d, TAG *t, const unsigned char *rec, int n) {
  ENT x = {n};
  if (!in(d, t, rec)) return 0;
  keyof(d, t, rec, &x);
  int c = has(t, &x);
  free(x.key);
  return c;
}

static void drop(TAG *t, int n) {
  for (int i = 0; i < t->n; i++)
    if (t->e[i].rec == n) {
      free(t->e[i].key);
      memmove(t->e + i, t->e + i + 1, (--t->n - i) * sizeof(ENT));
      return;
    }
}

/* Adds record n's key unless the filter leaves it out or, on a unique tag, another has the key. */
static void add(D4 *d, TAG *t, const unsigned char *rec, int n) {
  ENT x = {n};
  if (!in(d, t, rec)) return;
  keyof(d, t, rec, &x);
  if (t->unique && has(t, &x)) return free(x.key);
  t->e = realloc(t->e, (t->n + 1) * sizeof(ENT));
  int i = lower(t, &x, t->klen);
  memmove(t->e + i + 1, t->e + i, (t->n++ - i) * sizeof(ENT));
  t->e[i] = x;
}

/* Puts the buffer's keys for record n into every tag. */
static void rekey(D4 *d, int n) {
  for (int i = 0; i < d->nt; i++) {
    drop(d->t[i], n);
    add(d, d->t[i], d->buf, n);
  }
}

/* The status that writing the buffer as record n meets: -340 on a CANDIDATE or UNIQUE tag that
   has its key, or 20 on a UNIQUE tag when appending. */
static int clash(D4 *d, int n, int appending) {
  for (int i = 0; i < d->nt; i++)
    if ((d->t[i]->unique == 15 || d->t[i]->unique == 20) && taken(d, d->t[i], d->buf, n))
      return appending && d->t[i]->unique == 20 ? 20 : -340;
  return 0;
}

static void empty(TAG *t) {
  while (t->n) free(t->e[--t->n].key);
}

static int build(D4 *d, TAG *t) {
  unsigned char *rec = malloc(d->rlen);
  int s = 0;
  empty(t);
  for (int n = 1; !s && fetch(d, n, rec); n++)
    if (t->unique == 15 && taken(d, t, rec, n)) s = -340;
    else add(d, t, rec, n);
  free(rec);
  return s;
}

static int rebuild(D4 *d) {
  int s = 0;
  for (int i = 0; i < d->nt; i++) if (!s) s = build(d, d->t[i]);
  return s;
}

/* Finds the fields of the tag's expression and filter. */
static int define(D4 *d, TAG *t) {
  char ex[256], *save;
  FLD *f;
  snprintf(ex, sizeof ex, "%s", t->expr);
  t->flt = -1;
  for (char *p = strtok_r(ex, "+", &save); p; p = strtok_r(NULL, "+", &save)) {
    if (!(f = find(d, p)) || t->nf == 16) return -210;
    t->field[t->nf++] = f - d->f;
    t->klen += f->len;
  }
  if (*t->filter && !(f = find(d, t->filter))) return -210;
  if (*t->filter) t->flt = f - d->f;
  t->numeric = t->nf == 1 && strchr("NF", d->f[t->field[0]].type);
  return t->nf ? 0 : -210;
}

static void freetag(TAG *t) {
  empty(t);
  free(t->e);
  free(t);
}

static void removetag(D4 *d, int i) {
  if (d->sel == d->t[i]) d->sel = NULL;
  freetag(d->t[i]);
  memmove(d->t + i, d->t + i + 1, (--d->nt - i) * sizeof(TAG *));
}

/* Closes the tags of an index file. */
static void detach(D4 *d, const char *file) {
  for (int i = d->nt - 1; i >= 0; i--)
    if (!strcmp(d->t[i]->file, file)) removetag(d, i);
}

/* Defines and builds the tag and opens it; or frees it and gives the status. */
static int attach(D4 *d, TAG *t) {
  int s = d->nt == 64 ? -20 : define(d, t);
  if (!s) s = build(d, t);
  if (s) freetag(t);
  else d->t[d->nt++] = t;
  return s;
}

/* Writes the definitions of the index file's tags, a line each. */
static int save(D4 *d, const char *file) {
  FILE *f = fopen(file, "w");
  for (int i = 0; f && i < d->nt; i++)
    if (!strcmp(d->t[i]->file, file))
      fprintf(f, "%s\t%s\t%s\t%d\t%d\n", d->t[i]->name, d->t[i]->expr, d->t[i]->filter, d->t[i]->unique, d->t[i]->desc);
  return f && !fclose(f) ? 0 : -20;
}

/* Opens the Tag4define array as the tags of a new index file. */
static int addtags(JNIEnv *e, D4 *d, const char *file, jobjectArray tags) {
  int s = 0;
  for (int i = 0; !s && i < (*e)->GetArrayLength(e, tags); i++) {
    jobject x = (*e)->GetObjectArrayElement(e, tags, i);
    TAG *t = calloc(1, sizeof *t);
    snprintf(t->file, sizeof t->file, "%s", file);
    jfield(e, x, "name", t->name, sizeof t->name);
    jfield(e, x, "expression", t->expr, sizeof t->expr);
    jfield(e, x, "filter", t->filter, sizeof t->filter);
    t->unique = (*e)->GetByteField(e, x, fid(e, x, "unique", "B"));
    t->desc = (*e)->GetByteField(e, x, fid(e, x, "descending", "B"));
    s = attach(d, t);
  }
  if (!s) s = save(d, file);
  if (s) detach(d, file), unlink(file);
  return s;
}

/* Opens the tags that an index file defines. */
static int openindex(D4 *d, const char *file) {
  FILE *f = fopen(file, "r");
  char line[1200];
  int s = 0;
  if (!f) return errno == ENOENT ? -64 : errno == EACCES ? -61 : -60;
  while (!s && fgets(line, sizeof line, f)) {
    TAG *t = calloc(1, sizeof *t);
    char *p = line, *name = strsep(&p, "\t"), *expr = strsep(&p, "\t"), *filter = strsep(&p, "\t");
    snprintf(t->file, sizeof t->file, "%s", file);
    snprintf(t->name, sizeof t->name, "%s", name);
    snprintf(t->expr, sizeof t->expr, "%s", expr ? expr : "");
    snprintf(t->filter, sizeof t->filter, "%s", filter ? filter : "");
    if (!p || sscanf(p, "%d\t%d", &t->unique, &t->desc) != 2) free(t), s = -60;
    else s = attach(d, t) ? -60 : 0;
  }
  fclose(f);
  if (s) detach(d, file);
  return s;
}

static void release(D4 *d) {
  while (d->nt) removetag(d, d->nt - 1);
  close(d->fd);
  if (d->mfd >= 0) close(d->mfd);
  forget(d);
  free(d->m);
  free(d->f);
  free(d->buf);
  free(d);
}

/* Reads the header of an open data file; closes it on failure. */
static D4 *load(int fd, const char *name) {
  unsigned char h[32];
  char memo[4100];
  D4 *d = calloc(1, sizeof *d);
  d->fd = fd;
  d->mfd = -1;
  if (pread(fd, h, 32, 0) != 32) return close(fd), free(d), NULL;
  d->hlen = h[8] | h[9] << 8;
  d->rlen = h[10] | h[11] << 8;
  d->nf = (d->hlen - 33) / 32;
  if (d->nf < 1 || d->rlen < 2) return close(fd), free(d), NULL;
  d->f = calloc(d->nf, sizeof(FLD));
  d->m = calloc(d->nf, sizeof(MEMO));
  d->buf = malloc(d->rlen);
  for (int i = 0, off = 1; i < d->nf; off += d->f[i++].len) {
    if (pread(fd, h, 32, 32 + 32 * i) != 32) return release(d), NULL;
    memcpy(d->f[i].name, h, 10);
    d->f[i].type = h[11];
    d->f[i].len = h[16];
    d->f[i].dec = h[17];
    d->f[i].nulls = h[18] & 2;
    d->f[i].off = off;
    if (ismemo(d->f + i) && d->mfd < 0 && (d->mfd = open(sibling(name, ".fpt", memo), O_RDWR)) < 0)
      return release(d), NULL;
  }
  const char *base = strrchr(name, '/');
  snprintf(d->alias, sizeof d->alias, "%s", base ? base + 1 : name);
  if (strchr(d->alias, '.')) *strchr(d->alias, '.') = 0;
  sibling(name, ".cdx", d->prod);
  readrec(d, 1);
  return d;
}

J(jlong, openJ)(JNIEnv *e, jobject o, jstring name) {
  char p[4100];
  int fd = open(path(e, name, ".dbf", p), O_RDWR);
  if (fd < 0) return st(e, o, errno == ENOENT ? -64 : errno == EACCES ? -61 : -60), 0;
  D4 *d = load(fd, p);
  if (!d) return st(e, o, -60), 0;
  if (!access(d->prod, F_OK)) openindex(d, d->prod);
  st(e, o, 0);
  return (jlong)(intptr_t)d;
}

J(jlong, createJ)(JNIEnv *e, jobject o, jstring name, jobjectArray fields, jobjectArray tags) {
  char p[4100];
  char memo[4100];
  int nf = fields ? (*e)->GetArrayLength(e, fields) : 0, rlen = 1, memos = 0;
  unsigned char h[32] = {3}, *desc = calloc(nf + 1, 32);
  for (int i = 0; i < nf; i++) {
    jobject x = (*e)->GetObjectArrayElement(e, fields, i);
    unsigned char *f = desc + 32 * i;
    jfield(e, x, "name", (char *)f, 11);
    for (int k = 0; f[k]; k++) f[k] = toupper(f[k]);
    f[11] = (*e)->GetCharField(e, x, fid(e, x, "type", "C"));
    f[16] = strchr("MBG", f[11]) ? 10 : (*e)->GetIntField(e, x, fid(e, x, "length", "I"));
    f[17] = (*e)->GetIntField(e, x, fid(e, x, "decimals", "I"));
    f[18] = (*e)->GetBooleanField(e, x, fid(e, x, "nulls", "Z")) ? 2 : 0;
    rlen += f[16];
    memos |= f[11] && strchr("MBG", f[11]);
    for (int k = 0; k < i; k++)
      if (!strcmp((char *)f, (char *)desc + 32 * k)) nf = -1;
    if (!f[16] || !f[11] || !strchr("CNFDLMBG", f[11]) || rlen > 65535) nf = -1;
  }
  h[0] = memos ? 0xf5 : 3;
  int fd = nf < 1 ? -1 : open(path(e, name, ".dbf", p), O_RDWR | O_CREAT | O_EXCL, 0644);
  if (fd < 0) return free(desc), st(e, o, -20), 0;
  int hlen = 32 * nf + 33;
  h[8] = hlen; h[9] = hlen >> 8; h[10] = rlen; h[11] = rlen >> 8;
  desc[32 * nf] = 0x0d;
  write(fd, h, 32);
  write(fd, desc, 32 * nf + 1);
  free(desc);
  if (memos) {
    unsigned char mh[512] = {0, 0, 0, 512 / 64, 0, 0, 0, 64};
    int m = open(sibling(p, ".fpt", memo), O_RDWR | O_CREAT | O_TRUNC, 0644);
    write(m, mh, 512);
    close(m);
  }
  D4 *d = load(fd, p);
  setcount(d, 0);
  int s = tags ? addtags(e, d, d->prod, tags) : 0;
  if (s) release(d), unlink(p), d = NULL;
  st(e, o, s);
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
  int len = f->len;
  unsigned char *p = d->buf + f->off, *read = NULL;
  if (ismemo(f) && d->m[f - d->f].set) p = d->m[f - d->f].p, len = d->m[f - d->f].len;
  else if (ismemo(f)) p = read = memoread(d, d->buf, f, &len);
  jbyteArray a = (*e)->NewByteArray(e, len);
  (*e)->SetByteArrayRegion(e, a, 0, len, (jbyte *)p);
  free(read);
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
  if (ismemo(f)) {
    MEMO *m = d->m + (f - d->f);
    free(m->p);
    m->p = malloc(n + 1);
    m->len = n;
    m->set = 1;
    (*e)->GetByteArrayRegion(e, value, 0, n, (jbyte *)m->p);
    return 0;
  }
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
  if (f && ismemo(f)) d->m[f - d->f].set = 1, d->m[f - d->f].len = 0;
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
  if (blank) memset(d->buf, ' ', d->rlen), forget(d);
  return st(e, o, 0);
}

J(jshort, appendJ)(JNIEnv *e, jobject o) {
  OPENED(-930);
  int n = count(d) + 1, s = lockat(d, F_OFD_GETLK, LOCKS, 1);
  if (!s) s = clash(d, n, 1);
  if (s) return readrec(d, d->rec), st(e, o, s);
  memoflush(d);
  writerec(d, n, d->buf);
  setcount(d, n);
  rekey(d, n);
  d->rec = n;
  return st(e, o, 0);
}

J(jshort, flushJ)(JNIEnv *e, jobject o) {
  OPENED(-930);
  if (d->rec < 1 || d->rec > count(d)) return st(e, o, -300);
  int s = lockat(d, F_OFD_GETLK, LOCKS + d->rec, 1);
  if (!s) s = clash(d, d->rec, 0);
  if (s) return readrec(d, d->rec), st(e, o, s);
  memoflush(d);
  writerec(d, d->rec, d->buf);
  rekey(d, d->rec);
  return st(e, o, 0);
}

J(jshort, refreshRecordJ)(JNIEnv *e, jobject o) {
  OPENED(-930);
  readrec(d, d->rec);
  return st(e, o, 0);
}

/* Navigation runs through the current order: its length, the index in it of the current record,
   and the record at an index. */
static int length(D4 *d) { return d->sel ? d->sel->n : count(d); }

/* *there is 0 when the selected tag leaves the current record out; the index is then that of the
   next entry after it. */
static int index_of(D4 *d, int *there) {
  *there = 1;
  if (!d->sel || d->rec > count(d)) return d->sel ? d->sel->n : d->rec - 1;
  ENT x = {d->rec};
  keyof(d, d->sel, d->buf, &x);
  int i = lower(d->sel, &x, d->sel->klen);
  free(x.key);
  *there = i < d->sel->n && d->sel->e[i].rec == d->rec;
  return i;
}

/* Makes the record at index i current; past the end it goes to end of file and gives 3. */
static int go_index(D4 *d, int i) {
  if (i >= length(d)) return readrec(d, count(d) + 1), 3;
  readrec(d, d->sel ? d->sel->e[i].rec : i + 1);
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
  int there, i = index_of(d, &there) + n;
  if (!there && n > 0) i--;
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
  int there, i = index_of(d, &there), n = length(d);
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
  if (lockat(d, F_OFD_GETLK, LOCKS, SPAN + 1)) return st(e, o, 50);
  int n = count(d), kept = 0;
  for (int i = 1; i <= n; i++) {
    readrec(d, i);
    if (d->buf[0] != '*') writerec(d, ++kept, d->buf);
  }
  setcount(d, kept);
  ftruncate(d->fd, d->hlen + (off_t)kept * d->rlen + 1);
  int s = rebuild(d);
  go_index(d, 0);
  return st(e, o, s);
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

J(jshort, i4create)(JNIEnv *e, jobject o, jstring name, jobjectArray tags) {
  OPENED(-930);
  char p[4100];
  if (name) path(e, name, ".cdx", p);
  else strcpy(p, d->prod);
  return st(e, o, access(p, F_OK) ? addtags(e, d, p, tags) : -20);
}

J(jshort, openIndexJ)(JNIEnv *e, jobject o, jstring name) {
  OPENED(-930);
  char p[4100];
  path(e, name, ".cdx", p);
  for (int i = 0; i < d->nt; i++)
    if (!strcmp(d->t[i]->file, p)) return st(e, o, -69);
  return st(e, o, openindex(d, p));
}

static int tagnamed(JNIEnv *e, D4 *d, jstring name) {
  char n[64];
  cstr(e, name, n, sizeof n);
  for (int i = 0; i < d->nt; i++)
    if (!strcasecmp(d->t[i]->name, n)) return i;
  return -1;
}

J(jshort, selectJ)(JNIEnv *e, jobject o, jstring name) {
  OPENED(-930);
  int i = name ? tagnamed(e, d, name) : -1;
  if (name && i < 0) return st(e, o, -330);
  d->sel = name ? d->t[i] : NULL;
  return st(e, o, 0);
}

J(void, tagRemove)(JNIEnv *e, jobject o, jstring name) {
  OPENED();
  int i = tagnamed(e, d, name);
  if (i < 0) {
    st(e, o, -330);
    (*e)->ThrowNew(e, (*e)->FindClass(e, "codebase/Error4tagName"), "no such tag");
    return;
  }
  char file[4100];
  strcpy(file, d->t[i]->file);
  removetag(d, i);
  st(e, o, save(d, file));
}

J(jshort, reindexJ)(JNIEnv *e, jobject o) {
  OPENED(-930);
  return st(e, o, lockat(d, F_OFD_GETLK, LOCKS, SPAN + 1) ? 50 : rebuild(d));
}

/* Seeks x, over len bytes of a character key, in the selected tag. */
static int seek(D4 *d, ENT *x, int len) {
  if (!d->sel) return -930;
  int i = lower(d->sel, x, len), s = go_index(d, i);
  return s ? s : cmpkey(d->sel, d->sel->e + i, x, len) ? 2 : 0;
}

static int seekbytes(D4 *d, const char *value, int len) {
  ENT x = {0, strtod(value, NULL), (unsigned char *)value};
  return seek(d, &x, len);
}

J(jshort, seekJ___3B)(JNIEnv *e, jobject o, jbyteArray value) {
  OPENED(-930);
  int len = (*e)->GetArrayLength(e, value);
  char *v = calloc(len + 1, 1);
  (*e)->GetByteArrayRegion(e, value, 0, len, (jbyte *)v);
  int s = seekbytes(d, v, len);
  free(v);
  return st(e, o, s);
}

J(jshort, seekUnicodeJ)(JNIEnv *e, jobject o, jstring value) {
  OPENED(-930);
  const char *v = (*e)->GetStringUTFChars(e, value, NULL);
  int s = seekbytes(d, v, strlen(v));
  (*e)->ReleaseStringUTFChars(e, value, v);
  return st(e, o, s);
}

J(jshort, seekJ__D)(JNIEnv *e, jobject o, jdouble value) {
  OPENED(-930);
  ENT x = {0, value};
  return st(e, o, d->sel && d->sel->numeric ? seek(d, &x, 0) : -930);
}

J(jshort, memoCompressJ)(JNIEnv *e, jobject o) {
  OPENED(-930);
  int n = count(d), nf = d->nf;
  if (lockat(d, F_OFD_GETLK, LOCKS, SPAN + 1)) return st(e, o, 50);
  if (d->mfd < 0) return st(e, o, 0);
  MEMO *all = calloc((size_t)n * nf + 1, sizeof(MEMO));
  unsigned char *rec = malloc(d->rlen), h[4] = {0, 0, 0, 512 / 64};
  for (int r = 0; r < n && fetch(d, r + 1, rec); r++)
    for (int i = 0; i < nf; i++)
      if (ismemo(d->f + i)) all[r * nf + i].p = memoread(d, rec, d->f + i, &all[r * nf + i].len);
  pwrite(d->mfd, h, 4, 0);
  for (int r = 0; r < n && fetch(d, r + 1, rec); r++) {
    for (int i = 0; i < nf; i++)
      if (ismemo(d->f + i)) memowrite(d, rec, d->f + i, all[r * nf + i].p, all[r * nf + i].len);
    writerec(d, r + 1, rec);
  }
  for (int i = 0; i < n * nf; i++) free(all[i].p);
  if (pread(d->mfd, h, 4, 0) == 4) ftruncate(d->mfd, (off_t)be(h) * 64);
  free(all);
  free(rec);
  readrec(d, d->rec);
  return st(e, o, 0);
}

/* n >= 1 locks record n, -1 all records, -2 appending, -3 the whole file. */
J(jshort, lockAddJ)(JNIEnv *e, jobject o, jint n) {
  OPENED(-930);
  off_t start[] = {LOCKS + 1, LOCKS, LOCKS}, len[] = {SPAN, 1, SPAN + 1};
  if (n >= 1) return st(e, o, lockat(d, F_OFD_SETLK, LOCKS + n, 1));
  return st(e, o, n < -3 || !n ? -930 : lockat(d, F_OFD_SETLK, start[-n - 1], len[-n - 1]));
}
