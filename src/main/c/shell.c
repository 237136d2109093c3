/*
 * libshell: the native part of addons.Shell.Shell. shell() runs a command through the system's
 * shell (popen's, or the one that $SHELL names) in the working directory that cd() keeps, and
 * returns the lines of its standard output, each with its newline. cd() changes that kept
 * directory; the process's own directory never changes.
 */
#include <jni.h>
#include <limits.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>

static char cwd[PATH_MAX] = "/";
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

/* Appends s to out in single quotes for the shell; out must hold 4 * strlen(s) + 3 bytes. */
static void quote(char *out, const char *s) {
    char *p = out + strlen(out);
    *p++ = '\'';
    for (; *s; s++) {
        if (*s == '\'') {
            memcpy(p, "'\\''", 4);
            p += 4;
        } else {
            *p++ = *s;
        }
    }
    *p++ = '\'';
    *p = '\0';
}

static jstring newString(JNIEnv *env, const char *bytes, size_t length) {
    jbyteArray array = (*env)->NewByteArray(env, length);
    (*env)->SetByteArrayRegion(env, array, 0, length, (const jbyte *) bytes);
    jclass stringClass = (*env)->FindClass(env, "java/lang/String");
    jmethodID init = (*env)->GetMethodID(env, stringClass, "<init>", "([BLjava/lang/String;)V");
    jstring string = (*env)->NewObject(env, stringClass, init, array, (*env)->NewStringUTF(env, "UTF-8"));
    (*env)->DeleteLocalRef(env, array);
    return string;
}

JNIEXPORT jobjectArray JNICALL
Java_com_samsung_android_FactoryTestLauncher_addons_Shell_Shell_shell(JNIEnv *env, jobject self, jstring jcmd) {
    const char *cmd = (*env)->GetStringUTFChars(env, jcmd, NULL);
    const char *shell = getenv("SHELL");
    pthread_mutex_lock(&lock);
    size_t size = 4 * (strlen(cwd) + strlen(cmd)) + 64;
    char *script = calloc(1, size);
    char *line = calloc(1, 4 * size);
    strcpy(script, "cd ");
    quote(script, cwd);
    strcat(script, " && ");
    strcat(script, cmd);
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, jcmd, cmd);
    if (shell != NULL && *shell != '\0') {
        strcpy(line, "exec \"$SHELL\" -c ");
        quote(line, script);
    } else {
        strcpy(line, script);
    }

    jclass stringClass = (*env)->FindClass(env, "java/lang/String");
    char **lines = NULL;
    size_t *lengths = NULL;
    size_t count = 0;
    FILE *pipe = popen(line, "r");
    if (pipe != NULL) {
        char *buffer = NULL;
        size_t capacity = 0;
        ssize_t length;
        while ((length = getline(&buffer, &capacity, pipe)) != -1) {
            lines = realloc(lines, (count + 1) * sizeof(char *));
            lengths = realloc(lengths, (count + 1) * sizeof(size_t));
            lines[count] = malloc(length);
            memcpy(lines[count], buffer, length);
            lengths[count++] = length;
        }
        free(buffer);
        pclose(pipe);
    }
    free(script);
    free(line);

    jobjectArray result = (*env)->NewObjectArray(env, count, stringClass, NULL);
    for (size_t i = 0; i < count; i++) {
        jstring string = newString(env, lines[i], lengths[i]);
        (*env)->SetObjectArrayElement(env, result, i, string);
        (*env)->DeleteLocalRef(env, string);
        free(lines[i]);
    }
    free(lines);
    free(lengths);
    return result;
}

JNIEXPORT jstring JNICALL
Java_com_samsung_android_FactoryTestLauncher_addons_Shell_Shell_cd(JNIEnv *env, jobject self, jstring jpath) {
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    char joined[2 * PATH_MAX];
    char resolved[PATH_MAX];
    struct stat st;
    jstring result;

    pthread_mutex_lock(&lock);
    if (path[0] == '/') {
        snprintf(joined, sizeof(joined), "%s", path);
    } else {
        snprintf(joined, sizeof(joined), "%s/%s", cwd, path);
    }
    if (realpath(joined, resolved) != NULL && stat(resolved, &st) == 0 && S_ISDIR(st.st_mode)
            && access(resolved, X_OK) == 0) {
        strcpy(cwd, resolved);
        result = (*env)->NewStringUTF(env, cwd);
    } else {
        result = (*env)->NewStringUTF(env, "");
    }
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    return result;
}
