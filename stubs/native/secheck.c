/* Stands in for the native library secheck that com.oplus.secstatuschecks.SecurityChecks loads. */
#define _GNU_SOURCE
#include <dlfcn.h>
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* A process is traced when TracerPid in /proc/self/status is not 0. */
static int traced(void) {
    FILE *f = fopen("/proc/self/status", "r");
    char line[256];
    int pid = 0;
    if (f == NULL) return 0;
    while (fgets(line, sizeof line, f) != NULL) {
        if (strncmp(line, "TracerPid:", 10) == 0) {
            pid = atoi(line + 10);
            break;
        }
    }
    fclose(f);
    return pid != 0;
}

/* A software breakpoint at the entry: int3 (0xCC) on x86, BRK on Arm64. */
static int breakpoint_at(const void *fn) {
    const unsigned char *p = (const unsigned char *) fn;
    if (p == NULL) return 0;
#if defined(__aarch64__)
    unsigned int insn;
    memcpy(&insn, p, sizeof insn);
    return (insn & 0xFFE0001Fu) == 0xD4200000u;
#else
    return p[0] == 0xCC;
#endif
}

/* A line of /proc/net/tcp{,6} whose local port is Frida's 27042 (0x69A2) in state LISTEN (0A). */
static int listening_on_frida_port(const char *path) {
    FILE *f = fopen(path, "r");
    char line[512], local[128], remote[128], state[8];
    int found = 0;
    if (f == NULL) return 0;
    while (!found && fgets(line, sizeof line, f) != NULL) {
        char *port;
        if (sscanf(line, "%*s %127s %127s %7s", local, remote, state) != 3) continue;
        port = strrchr(local, ':');
        found = port != NULL && strcmp(port + 1, "69A2") == 0 && strcmp(state, "0A") == 0;
    }
    fclose(f);
    return found;
}

static int frida_mapped(void) {
    FILE *f = fopen("/proc/self/maps", "r");
    char line[1024];
    int found = 0;
    if (f == NULL) return 0;
    while (!found && fgets(line, sizeof line, f) != NULL) {
        found = strstr(line, "frida") != NULL;
    }
    fclose(f);
    return found;
}

JNIEXPORT jboolean JNICALL Java_com_oplus_secstatuschecks_SecurityChecks_isTracePid(JNIEnv *env, jclass cls) {
    return traced() ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_oplus_secstatuschecks_SecurityChecks_isFridaConnected(JNIEnv *env, jclass cls) {
    return listening_on_frida_port("/proc/net/tcp") || listening_on_frida_port("/proc/net/tcp6")
            || frida_mapped() ? JNI_TRUE : JNI_FALSE;
}

/* The linker's debugger hook (rtld_db_dlactivity on Android, _dl_debug_state on glibc) and these
   checks themselves are where a debugger puts its breakpoints; an attached debugger counts too. */
JNIEXPORT jboolean JNICALL Java_com_oplus_secstatuschecks_SecurityChecks_hasBreakpoint(JNIEnv *env, jclass cls) {
    const void *fns[] = {
        dlsym(RTLD_DEFAULT, "rtld_db_dlactivity"),
        dlsym(RTLD_DEFAULT, "_dl_debug_state"),
        (const void *) Java_com_oplus_secstatuschecks_SecurityChecks_isTracePid,
        (const void *) Java_com_oplus_secstatuschecks_SecurityChecks_isFridaConnected,
    };
    size_t i;
    for (i = 0; i < sizeof fns / sizeof fns[0]; i++) {
        if (breakpoint_at(fns[i])) return JNI_TRUE;
    }
    return traced() ? JNI_TRUE : JNI_FALSE;
}
