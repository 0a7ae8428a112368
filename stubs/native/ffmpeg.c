/*
 * Stand-in for the FFmpeg library build that FFmpegKit loads as "ffmpeg" (not served by any registry):
 * the JNI glue of com.pridanex.cos.FFmpegKit. run() hands the command to Debian's ffmpeg program,
 * reports the seconds it has reached through FFmpegKit.onProgress(int) and returns its exit code;
 * quit() stops the running command.
 */
#include <jni.h>
#include <signal.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <fcntl.h>
#include <unistd.h>
#include <sys/wait.h>

static volatile pid_t running = 0;

/* the seconds in the last "time=HH:MM:SS" of ffmpeg's status text, or -1 */
static int seconds_reached(const char *text) {
    const char *p = text, *last = NULL;
    while ((p = strstr(p, "time=")) != NULL) { last = p; p += 5; }
    int h, m, s;
    if (last && sscanf(last + 5, "%d:%d:%d", &h, &m, &s) == 3) return h * 3600 + m * 60 + s;
    return -1;
}

JNIEXPORT jint JNICALL Java_com_pridanex_cos_FFmpegKit_run(JNIEnv *env, jclass cls, jobjectArray cmd) {
    jsize n = (*env)->GetArrayLength(env, cmd);
    char **argv = calloc(n + 2, sizeof(char *));
    argv[0] = strdup("ffmpeg");
    argv[1] = strdup("-nostdin");
    for (jsize i = 1; i < n; i++) {
        jstring s = (jstring) (*env)->GetObjectArrayElement(env, cmd, i);
        const char *c = (*env)->GetStringUTFChars(env, s, NULL);
        argv[i + 1] = strdup(c);
        (*env)->ReleaseStringUTFChars(env, s, c);
    }
    int err[2];
    if (pipe(err) != 0) return -1;
    pid_t pid = fork();
    if (pid == 0) {
        int devnull = open("/dev/null", O_RDWR);
        dup2(devnull, 0);
        dup2(devnull, 1);
        dup2(err[1], 2);
        close(err[0]);
        execvp("ffmpeg", argv);
        _exit(127);
    }
    close(err[1]);
    for (jsize i = 0; i < n + 1; i++) free(argv[i]);
    free(argv);
    if (pid < 0) { close(err[0]); return -1; }
    running = pid;
    jmethodID onProgress = (*env)->GetStaticMethodID(env, cls, "onProgress", "(I)V");
    char buf[4096];
    ssize_t len;
    int last = -1;
    while ((len = read(err[0], buf, sizeof(buf) - 1)) > 0) {
        buf[len] = 0;
        int sec = seconds_reached(buf);
        if (sec >= 0 && sec != last) {
            last = sec;
            (*env)->CallStaticVoidMethod(env, cls, onProgress, sec);
            if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
        }
    }
    close(err[0]);
    int status = 0;
    waitpid(pid, &status, 0);
    running = 0;
    return WIFEXITED(status) ? WEXITSTATUS(status) : -WTERMSIG(status);
}

JNIEXPORT jint JNICALL Java_com_pridanex_cos_FFmpegKit_quit(JNIEnv *env, jclass cls) {
    pid_t pid = running;
    if (pid > 0) return kill(pid, SIGTERM);
    return -1;
}
