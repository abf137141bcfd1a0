/*
 * Stand-in for the native DMP base library (libdmpbase.so) behind com.huawei.dmpbase.DmpBase.
 * It does the work its natives name on this machine: log lines to a file and to stderr (the
 * logcat of this host) by level, a debug agent streaming the log to a local socket, a device UID
 * hashed from the MAC, uptime, crash records, event traces, black box and tech support files
 * under /tmp/dmpbase-<uid>, memory and CPU from /proc, the library handshake through the Java
 * library path, and NTP time taken from the system clock. No licence server can be reached:
 * every licence is refused and the licence getters give the caller's default.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <dirent.h>
#include <dlfcn.h>
#include <errno.h>
#include <fcntl.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/stat.h>
#include <sys/syscall.h>
#include <sys/time.h>
#include <sys/un.h>
#include <time.h>
#include <unistd.h>

#define FN(name) Java_com_huawei_dmpbase_DmpBase_##name
#define ARGS JNIEnv *env, jclass cls
#define OFF 100

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static FILE *file_log;
static char file_log_path[1024];
static int file_lvl = OFF, cat_lvl = OFF;
static char domains[4096];
static int ntp_open, blackbox_tasks, agent_fd = -1, clients[8], nclients;
static pthread_t agent_thread;
static char agent_path[108];
static int cpu_hist[16], ncpu;
static unsigned long long cpu_busy, cpu_total;

static const char *str(JNIEnv *env, jstring s, char *buf, size_t n)
{
    buf[0] = 0;
    if (s == NULL) return NULL;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(buf, n, "%s", c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return buf;
}

static long long now_ms(clockid_t clk)
{
    struct timespec ts;
    clock_gettime(clk, &ts);
    return ts.tv_sec * 1000LL + ts.tv_nsec / 1000000;
}

/* Fills path with /tmp/dmpbase-<uid>/<sub>, made if missing. */
static const char *dir(const char *sub, char *path)
{
    char base[64];
    snprintf(base, sizeof base, "/tmp/dmpbase-%d", (int)getuid());
    mkdir(base, 0700);
    snprintf(path, 256, "%s/%s", base, sub);
    mkdir(path, 0700);
    return path;
}

static int visible(const struct dirent *d) { return d->d_name[0] != '.'; }

static void mkdirs(const char *path)
{
    char p[1024];
    snprintf(p, sizeof p, "%s", path);
    for (char *s = p + 1; *s; s++) {
        if (*s == '/') { *s = 0; mkdir(p, 0755); *s = '/'; }
    }
    mkdir(p, 0755);
}

static void copy_file(FILE *out, const char *path)
{
    char buf[4096];
    size_t n;
    FILE *in = fopen(path, "r");
    if (in == NULL) return;
    fprintf(out, "==== %s\n", path);
    while ((n = fread(buf, 1, sizeof buf, in)) > 0) fwrite(buf, 1, n, out);
    fclose(in);
}

/* Reads "key: <number>" from a /proc file, in kB for the memory files. */
static long proc_value(const char *path, const char *key)
{
    char line[256];
    long v = 0;
    size_t n = strlen(key);
    FILE *f = fopen(path, "r");
    if (f == NULL) return 0;
    while (fgets(line, sizeof line, f)) {
        if (strncmp(line, key, n) == 0 && line[n] == ':') { v = atol(line + n + 1); break; }
    }
    fclose(f);
    return v;
}

JNIEXPORT jint JNICALL FN(nativeOnConstruct)(ARGS)
{
    char d[256];
    return access(dir("crash", d), W_OK) == 0 && access(dir("trace", d), W_OK) == 0 ? 0 : -1;
}

static void close_file_log(void)
{
    if (file_log) fclose(file_log);
    file_log = NULL;
    file_lvl = OFF;
}

/* Log line to the file, stderr and debug agent clients; called with the lock held. */
static void write_line(int lvl, const char *tag, const char *file, int line, const char *msg)
{
    char head[256], t[32];
    struct timeval tv;
    struct tm tm;
    gettimeofday(&tv, NULL);
    localtime_r(&tv.tv_sec, &tm);
    strftime(t, sizeof t, "%m-%d %H:%M:%S", &tm);
    int l = lvl < 0 ? 0 : lvl > 3 ? 3 : lvl;
    snprintf(head, sizeof head, "%s.%03d %d %ld %c %s [%s:%d] ", t, (int)(tv.tv_usec / 1000),
             getpid(), (long)syscall(SYS_gettid), "DIWE"[l], tag, file ? file : "", line);
    if (file_log && lvl >= file_lvl) { fprintf(file_log, "%s%s\n", head, msg); fflush(file_log); }
    if (lvl >= cat_lvl) fprintf(stderr, "%s%s\n", head, msg);
    for (int i = 0; i < nclients; i++) {
        if (dprintf(clients[i], "%s%s\n", head, msg) < 0) { close(clients[i]); clients[i--] = clients[--nclients]; }
    }
}

JNIEXPORT void JNICALL FN(nativeWriteLog)(ARGS, jint lvl, jstring tag, jstring file, jint line, jstring message)
{
    char t[128], f[256], *m = NULL;
    const char *mc = message ? (*env)->GetStringUTFChars(env, message, NULL) : "null";
    m = strdup(mc);
    if (message) (*env)->ReleaseStringUTFChars(env, message, mc);
    str(env, tag, t, sizeof t);
    pthread_mutex_lock(&lock);
    write_line(lvl, t, str(env, file, f, sizeof f), line, m);
    pthread_mutex_unlock(&lock);
    free(m);
}

static void *agent_loop(void *arg)
{
    int fd, s = (int)(long)arg;
    while ((fd = accept(s, NULL, NULL)) >= 0) {
        pthread_mutex_lock(&lock);
        if (nclients < 8) clients[nclients++] = fd; else close(fd);
        pthread_mutex_unlock(&lock);
    }
    return NULL;
}

/* The debug agent serves the live log on the socket /tmp/dmpbase-<uid>/<app_name>.sock. */
JNIEXPORT jint JNICALL FN(nativeStartDebugAgent)(ARGS, jstring app_name)
{
    char name[128], d[256];
    struct sockaddr_un addr = { .sun_family = AF_UNIX };
    if (str(env, app_name, name, sizeof name) == NULL || !name[0] || strchr(name, '/')) return -1;
    pthread_mutex_lock(&lock);
    int ret = -1;
    if (agent_fd < 0 && snprintf(agent_path, sizeof agent_path, "%s/%s.sock", dir(".", d), name) < (int)sizeof agent_path) {
        memcpy(addr.sun_path, agent_path, sizeof agent_path);
        unlink(agent_path);
        int s = socket(AF_UNIX, SOCK_STREAM, 0);
        if (s >= 0 && bind(s, (struct sockaddr *)&addr, sizeof addr) == 0 && listen(s, 4) == 0
            && pthread_create(&agent_thread, NULL, agent_loop, (void *)(long)s) == 0) {
            agent_fd = s;
            ret = 0;
        } else if (s >= 0) {
            close(s);
        }
    }
    pthread_mutex_unlock(&lock);
    return ret;
}

JNIEXPORT void JNICALL FN(nativeStopDebugAgent)(ARGS)
{
    pthread_mutex_lock(&lock);
    int s = agent_fd;
    agent_fd = -1;
    pthread_mutex_unlock(&lock);
    if (s < 0) return;
    shutdown(s, SHUT_RDWR);
    pthread_join(agent_thread, NULL);
    close(s);
    unlink(agent_path);
    pthread_mutex_lock(&lock);
    while (nclients > 0) close(clients[--nclients]);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL FN(nativeOpenLocalFileLog)(ARGS, jstring dir_path, jint lvl)
{
    char d[900];
    if (str(env, dir_path, d, sizeof d) == NULL || !d[0]) return;
    pthread_mutex_lock(&lock);
    close_file_log();
    mkdirs(d);
    snprintf(file_log_path, sizeof file_log_path, "%s/dmpbase.log", d);
    file_log = fopen(file_log_path, "a");
    file_lvl = lvl;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL FN(nativeSetLocalFileLogLevel)(ARGS, jint lvl)
{
    pthread_mutex_lock(&lock);
    if (file_log) file_lvl = lvl;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL FN(nativeCloseLocalFileLog)(ARGS)
{
    pthread_mutex_lock(&lock);
    close_file_log();
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL FN(nativeOpenLogCatLog)(ARGS, jint lvl) { cat_lvl = lvl; }

JNIEXPORT void JNICALL FN(nativeSetLogCatLogLevel)(ARGS, jint lvl) { cat_lvl = lvl; }

JNIEXPORT void JNICALL FN(nativeCloseLogCatLog)(ARGS) { cat_lvl = OFF; }

JNIEXPORT void JNICALL FN(nativeCloseNtpClient)(ARGS) { ntp_open = 0; }

JNIEXPORT void JNICALL FN(nativeOnDestruct)(ARGS)
{
    FN(nativeStopDebugAgent)(env, cls);
    FN(nativeCloseLocalFileLog)(env, cls);
    FN(nativeCloseLogCatLog)(env, cls);
    FN(nativeCloseNtpClient)(env, cls);
}

JNIEXPORT jstring JNICALL FN(nativeGetDmpBaseVer)(ARGS)
{
    return (*env)->NewStringUTF(env, "DMPBASE 1.0 (stand-in)");
}

static unsigned long long fnv(const char *s, unsigned long long h)
{
    for (; *s; s++) { h ^= (unsigned char)*s; h *= 0x100000001b3ULL; }
    return h;
}

/* The UID hashes the MAC's hex digits, so "AA:BB:..." and "aa-bb-..." give the same UID. */
JNIEXPORT jstring JNICALL FN(nativeGetDevUid)(ARGS, jstring wifi_mac)
{
    char mac[64], hex[64], uid[40];
    int n = 0;
    if (str(env, wifi_mac, mac, sizeof mac) == NULL) return NULL;
    for (char *p = mac; *p && n < 63; p++) {
        if (strchr("0123456789abcdefABCDEF", *p)) hex[n++] = (*p | 0x20);
    }
    hex[n] = 0;
    if (n == 0) return NULL;
    snprintf(uid, sizeof uid, "%016llx%016llx", fnv(hex, 0xcbf29ce484222325ULL), fnv(hex, 0x84222325cbf29ce4ULL));
    return (*env)->NewStringUTF(env, uid);
}

JNIEXPORT jstring JNICALL FN(nativeGetVmxUid)(ARGS)
{
    unsigned char b[16];
    char uid[33];
    int fd = open("/dev/urandom", O_RDONLY);
    if (fd < 0 || read(fd, b, sizeof b) != sizeof b) {
        if (fd >= 0) close(fd);
        return NULL;
    }
    close(fd);
    for (int i = 0; i < 16; i++) sprintf(uid + i * 2, "%02x", b[i]);
    return (*env)->NewStringUTF(env, uid);
}

/* A crash record is /tmp/dmpbase-<uid>/crash/<id>: wall time, boot time (ms), then the report. */
JNIEXPORT void JNICALL FN(nativeWriteCrashLog)(ARGS, jstring crash_log)
{
    char path[512], d[256];
    long long t = now_ms(CLOCK_REALTIME);
    const char *c = crash_log ? (*env)->GetStringUTFChars(env, crash_log, NULL) : "";
    int fd = -1;
    for (int i = 0; fd < 0 && i < 100; i++) {
        snprintf(path, sizeof path, "%s/%lld-%d", dir("crash", d), t, i);
        fd = open(path, O_WRONLY | O_CREAT | O_EXCL, 0600);
    }
    if (fd >= 0) {
        dprintf(fd, "%lld\n%lld\n%s\n", t, now_ms(CLOCK_BOOTTIME), c);
        close(fd);
    }
    if (crash_log) (*env)->ReleaseStringUTFChars(env, crash_log, c);
}

static FILE *open_crash(JNIEnv *env, jstring id, long long *t, long long *boot)
{
    char i[128], path[512], d[256];
    if (str(env, id, i, sizeof i) == NULL || !i[0] || strchr(i, '/')) return NULL;
    snprintf(path, sizeof path, "%s/%s", dir("crash", d), i);
    FILE *f = fopen(path, "r");
    if (f && fscanf(f, "%lld\n%lld\n", t, boot) != 2) { fclose(f); f = NULL; }
    return f;
}

JNIEXPORT jobjectArray JNICALL FN(nativeGetCrashList)(ARGS)
{
    char d[256];
    struct dirent **list;
    int n = scandir(dir("crash", d), &list, visible, alphasort);
    jobjectArray arr = (*env)->NewObjectArray(env, n > 0 ? n : 0, (*env)->FindClass(env, "java/lang/String"), NULL);
    for (int i = 0; i < n; i++) {
        (*env)->SetObjectArrayElement(env, arr, i, (*env)->NewStringUTF(env, list[i]->d_name));
        free(list[i]);
    }
    if (n >= 0) free(list);
    return arr;
}

JNIEXPORT jlong JNICALL FN(nativeGetCrashTime)(ARGS, jstring id)
{
    long long t = 0, b = 0;
    FILE *f = open_crash(env, id, &t, &b);
    if (f) fclose(f);
    return t;
}

JNIEXPORT jlong JNICALL FN(nativeGetCrashBootTime)(ARGS, jstring id)
{
    long long t = 0, b = 0;
    FILE *f = open_crash(env, id, &t, &b);
    if (f) fclose(f);
    return b;
}

static jstring crash_text(JNIEnv *env, jstring id, int first_line)
{
    long long t, b;
    char buf[65536];
    FILE *f = open_crash(env, id, &t, &b);
    if (f == NULL) return NULL;
    size_t n = fread(buf, 1, sizeof buf - 1, f);
    fclose(f);
    buf[n] = 0;
    if (first_line) buf[strcspn(buf, "\n")] = 0;
    else if (n > 0 && buf[n - 1] == '\n') buf[n - 1] = 0;
    return (*env)->NewStringUTF(env, buf);
}

JNIEXPORT jstring JNICALL FN(nativeGetCrashCause)(ARGS, jstring id) { return crash_text(env, id, 1); }

JNIEXPORT jstring JNICALL FN(nativeGetCrashReport)(ARGS, jstring id) { return crash_text(env, id, 0); }

JNIEXPORT jboolean JNICALL FN(nativeIsRooted)(ARGS) { return geteuid() == 0; }

JNIEXPORT jboolean JNICALL FN(nativeIsUnderDebug)(ARGS)
{
    return proc_value("/proc/self/status", "TracerPid") != 0;
}

/* An event trace is written to trace/<context_name> and kept as trace/<context_name>-<time>
 * when it stops. */
static int trace(JNIEnv *env, jstring context_name, const char *mode, jstring message)
{
    char name[128], path[512], done[600], msg[8192], d[256];
    if (str(env, context_name, name, sizeof name) == NULL || !name[0] || strchr(name, '/')) return -1;
    snprintf(path, sizeof path, "%s/%s", dir("trace", d), name);
    if (*mode != 'w' && access(path, F_OK) != 0) return -1;
    if (*mode == 's') {
        snprintf(done, sizeof done, "%s-%lld", path, now_ms(CLOCK_REALTIME));
        return rename(path, done);
    }
    FILE *f = fopen(path, mode);
    if (f == NULL) return -1;
    if (message) fprintf(f, "%lld|%s\n", now_ms(CLOCK_REALTIME), str(env, message, msg, sizeof msg));
    fclose(f);
    return 0;
}

JNIEXPORT jint JNICALL FN(nativeStartEventTrace)(ARGS, jstring context_name)
{
    return trace(env, context_name, "w", NULL);
}

JNIEXPORT jint JNICALL FN(nativeWriteEventTrace)(ARGS, jstring context_name, jstring message)
{
    return message ? trace(env, context_name, "a", message) : -1;
}

JNIEXPORT jint JNICALL FN(nativeStopEventTrace)(ARGS, jstring context_name)
{
    return trace(env, context_name, "s", NULL);
}

/* A black box task copies the log lines holding any filter word into blackbox/<time>.log. */
static void *blackbox_run(void *arg)
{
    char **words = arg, line[4096], src[1024], path[512], d[256];
    pthread_mutex_lock(&lock);
    snprintf(src, sizeof src, "%s", file_log ? file_log_path : "");
    snprintf(path, sizeof path, "%s/%lld.log", dir("blackbox", d), now_ms(CLOCK_REALTIME));
    pthread_mutex_unlock(&lock);
    FILE *in = fopen(src, "r"), *out = fopen(path, "w");
    while (in && out && fgets(line, sizeof line, in)) {
        int hit = words[0] == NULL;
        for (int i = 0; !hit && words[i]; i++) hit = strstr(line, words[i]) != NULL;
        if (hit) fputs(line, out);
    }
    if (in) fclose(in);
    if (out) fclose(out);
    for (int i = 0; words[i]; i++) free(words[i]);
    free(words);
    pthread_mutex_lock(&lock);
    blackbox_tasks--;
    pthread_mutex_unlock(&lock);
    return NULL;
}

JNIEXPORT void JNICALL FN(nativeBlackBoxSubmit)(ARGS, jobjectArray filter)
{
    int n = filter ? (*env)->GetArrayLength(env, filter) : 0, k = 0;
    char **words = calloc(n + 1, sizeof *words), w[1024];
    pthread_t t;
    for (int i = 0; i < n; i++) {
        jstring s = (*env)->GetObjectArrayElement(env, filter, i);
        if (str(env, s, w, sizeof w) && w[0]) words[k++] = strdup(w);
    }
    pthread_mutex_lock(&lock);
    blackbox_tasks++;
    pthread_mutex_unlock(&lock);
    if (pthread_create(&t, NULL, blackbox_run, words) == 0) pthread_detach(t);
    else blackbox_run(words);
}

JNIEXPORT jint JNICALL FN(nativeGetBlackBoxTaskNum)(ARGS)
{
    pthread_mutex_lock(&lock);
    int n = blackbox_tasks;
    pthread_mutex_unlock(&lock);
    return n;
}

static void copy_dir(FILE *out, const char *d)
{
    char path[1024];
    struct dirent **list;
    int n = scandir(d, &list, visible, alphasort);
    for (int i = 0; i < n; i++) {
        snprintf(path, sizeof path, "%s/%s", d, list[i]->d_name);
        copy_file(out, path);
        free(list[i]);
    }
    if (n >= 0) free(list);
}

/* The tech support file gathers the system figures, domain list, log, traces and crashes. */
JNIEXPORT jint JNICALL FN(nativeCreateTechSupportFile)(ARGS, jstring filename)
{
    char name[1024], d[256];
    if (str(env, filename, name, sizeof name) == NULL || !name[0]) return -1;
    FILE *out = fopen(name, "w");
    if (out == NULL) return -1;
    fprintf(out, "time %lld\nuptime %lld\nMemTotal %ld\nMemAvailable %ld\n", now_ms(CLOCK_REALTIME),
            now_ms(CLOCK_BOOTTIME), proc_value("/proc/meminfo", "MemTotal"), proc_value("/proc/meminfo", "MemAvailable"));
    pthread_mutex_lock(&lock);
    fprintf(out, "domains %s\n", domains);
    if (file_log) { fflush(file_log); copy_file(out, file_log_path); }
    pthread_mutex_unlock(&lock);
    copy_dir(out, dir("trace", d));
    copy_dir(out, dir("crash", d));
    return fclose(out) == 0 ? 0 : -1;
}

/* Finds lib<name>.so on java.library.path, the path System.loadLibrary searches next. */
static int find_lib(JNIEnv *env, const char *name, char *path, size_t n)
{
    char paths[4096], magic[4];
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring p = (*env)->CallStaticObjectMethod(env, sys, get, (*env)->NewStringUTF(env, "java.library.path"));
    if (str(env, p, paths, sizeof paths) == NULL || !name[0] || strchr(name, '/')) return -1;
    for (char *save, *d = strtok_r(paths, ":", &save); d; d = strtok_r(NULL, ":", &save)) {
        snprintf(path, n, "%s/lib%s.so", d, name);
        int fd = open(path, O_RDONLY);
        if (fd < 0) continue;
        int elf = read(fd, magic, 4) == 4 && memcmp(magic, "\177ELF", 4) == 0;
        close(fd);
        if (elf) return 0;
    }
    return -1;
}

JNIEXPORT jstring JNICALL FN(nativeFindLibrary)(ARGS, jstring library_name)
{
    char name[256], path[1024];
    str(env, library_name, name, sizeof name);
    return find_lib(env, name, path, sizeof path) == 0 ? library_name : NULL;
}

/* The handshake passes when the library found is the one now loaded in this process. */
JNIEXPORT jint JNICALL FN(nativeCheckLibrary)(ARGS, jstring library_path)
{
    char name[256], path[1024];
    str(env, library_path, name, sizeof name);
    if (find_lib(env, name, path, sizeof path) != 0) return -1;
    void *h = dlopen(path, RTLD_LAZY | RTLD_NOLOAD);
    if (h == NULL) return -1;
    dlclose(h);
    return 0;
}

JNIEXPORT jlong JNICALL FN(nativeGetUpTime)(ARGS) { return now_ms(CLOCK_BOOTTIME); }

JNIEXPORT jint JNICALL FN(nativeGetTotalMemory)(ARGS) { return proc_value("/proc/meminfo", "MemTotal"); }

JNIEXPORT jint JNICALL FN(nativeGetFreeMemory)(ARGS) { return proc_value("/proc/meminfo", "MemAvailable"); }

JNIEXPORT jint JNICALL FN(nativeGetAppResidentMemory)(ARGS) { return proc_value("/proc/self/status", "VmRSS"); }

JNIEXPORT jint JNICALL FN(nativeGetAppVirtualMemory)(ARGS) { return proc_value("/proc/self/status", "VmSize"); }

static void cpu_times(unsigned long long *busy, unsigned long long *total)
{
    unsigned long long v[8] = {0};
    FILE *f = fopen("/proc/stat", "r");
    *busy = *total = 0;
    if (f == NULL) return;
    if (fscanf(f, "cpu %llu %llu %llu %llu %llu %llu %llu %llu", v, v + 1, v + 2, v + 3, v + 4, v + 5, v + 6, v + 7) == 8) {
        for (int i = 0; i < 8; i++) *total += v[i];
        *busy = *total - v[3] - v[4];
    }
    fclose(f);
}

/* CPU usage in percent since the previous call (over 100 ms on the first call). */
JNIEXPORT jint JNICALL FN(nativeGetCpuUsage)(ARGS)
{
    unsigned long long b, t;
    pthread_mutex_lock(&lock);
    if (cpu_total == 0) {
        cpu_times(&cpu_busy, &cpu_total);
        usleep(100000);
    }
    cpu_times(&b, &t);
    int u = t > cpu_total ? (int)((b - cpu_busy) * 100 / (t - cpu_total)) : 0;
    cpu_busy = b;
    cpu_total = t;
    if (ncpu == 16) memmove(cpu_hist, cpu_hist + 1, sizeof cpu_hist - sizeof *cpu_hist);
    else ncpu++;
    cpu_hist[ncpu - 1] = u;
    pthread_mutex_unlock(&lock);
    return u;
}

JNIEXPORT jstring JNICALL FN(nativeGetCpuUsageHistory)(ARGS)
{
    char buf[128] = "";
    pthread_mutex_lock(&lock);
    for (int i = 0; i < ncpu; i++) sprintf(buf + strlen(buf), i ? ",%d" : "%d", cpu_hist[i]);
    pthread_mutex_unlock(&lock);
    return (*env)->NewStringUTF(env, buf);
}

JNIEXPORT jint JNICALL FN(nativeSetLicense)(ARGS, jstring license) { return -1; }

JNIEXPORT jboolean JNICALL FN(nativeGetLicenseBool)(ARGS, jstring key, jboolean def_val) { return def_val; }

JNIEXPORT jint JNICALL FN(nativeGetLicenseInt)(ARGS, jstring key, jint def_val) { return def_val; }

JNIEXPORT jstring JNICALL FN(nativeGetLicenseString)(ARGS, jstring key, jstring def_val) { return def_val; }

/* The Wi-Fi interface: the first wireless one in /sys/class/net, else the first but "lo". */
JNIEXPORT jstring JNICALL FN(nativeGetWifiName)(ARGS)
{
    char path[512], found[256] = "wlan0";
    struct dirent **list;
    int n = scandir("/sys/class/net", &list, visible, alphasort), rank = 0;
    for (int i = 0; i < n; i++) {
        const char *d = list[i]->d_name;
        snprintf(path, sizeof path, "/sys/class/net/%s/wireless", d);
        int r = access(path, F_OK) == 0 ? 2 : strcmp(d, "lo") != 0;
        if (r > rank) { snprintf(found, sizeof found, "%s", d); rank = r; }
        free(list[i]);
    }
    if (n >= 0) free(list);
    return (*env)->NewStringUTF(env, found);
}

/* No NTP server is reached: an open client reads the time from this machine's clock. */
JNIEXPORT jint JNICALL FN(nativeOpenNtpClient)(ARGS, jstring ntp_server)
{
    char s[256];
    if (str(env, ntp_server, s, sizeof s) == NULL || !s[0]) return -1;
    ntp_open = 1;
    return 0;
}

JNIEXPORT jlong JNICALL FN(nativeGetNtpTime)(ARGS) { return ntp_open ? now_ms(CLOCK_REALTIME) : -1; }

JNIEXPORT void JNICALL FN(nativeSetDomainList)(ARGS, jstring json_domains)
{
    pthread_mutex_lock(&lock);
    str(env, json_domains, domains, sizeof domains);
    pthread_mutex_unlock(&lock);
}
