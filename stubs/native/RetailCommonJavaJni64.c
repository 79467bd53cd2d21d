/*
 * Stand-in for the native library RetailCommonJavaJni64: the natives of
 * NCRSDInternalShMemConnectionHandler (the SD client's link to the SD daemon) and of NCRProcessInfo.
 * The link is TCP to 127.0.0.1 at the listenPort setting (read through NCRSDConfiguration), each
 * message framed as a 4-byte little-endian length then the bytes. One connection per process.
 */
#include <jni.h>
#include <errno.h>
#include <poll.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>
#include <arpa/inet.h>
#include <netinet/in.h>
#include <netinet/tcp.h>
#include <sys/socket.h>

#define DEFAULT_PORT 47182
#define WAIT_MS 1000

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t changed = PTHREAD_COND_INITIALIZER;
static pthread_mutex_t txLock = PTHREAD_MUTEX_INITIALIZER;
static int sock = -1;     /* the open connection, -1 when none */
static int users = 0;     /* calls using sock right now; terminate closes it once they are out */
static int broken = 0;    /* the daemon closed the connection or the framing failed */

/* The listen port from NCRSDConfiguration.getInstance().getSDListenPort(); the default if that fails. */
static int listenPort(JNIEnv *env)
{
    int port = DEFAULT_PORT;
    jclass cls = (*env)->FindClass(env, "com/norsarel/retail/service/NCRSDConfiguration");
    if (cls != NULL) {
        jmethodID getInstance = (*env)->GetStaticMethodID(env, cls, "getInstance",
                                                          "()Lcom/norsarel/retail/service/NCRSDConfiguration;");
        jmethodID getPort = getInstance ? (*env)->GetMethodID(env, cls, "getSDListenPort", "()I") : NULL;
        jobject cfg = getPort ? (*env)->CallStaticObjectMethod(env, cls, getInstance) : NULL;
        if (cfg != NULL && !(*env)->ExceptionCheck(env)) {
            port = (*env)->CallIntMethod(env, cfg, getPort);
            if ((*env)->ExceptionCheck(env))
                port = DEFAULT_PORT;
        }
    }
    if ((*env)->ExceptionCheck(env))
        (*env)->ExceptionClear(env);
    return port;
}

/* Takes the connection for one call; -1 if there is none. */
static int acquire(void)
{
    int fd;
    pthread_mutex_lock(&lock);
    fd = sock;
    if (fd >= 0)
        users++;
    pthread_mutex_unlock(&lock);
    return fd;
}

static void release(int failed)
{
    pthread_mutex_lock(&lock);
    users--;
    if (failed)
        broken = 1;
    pthread_cond_broadcast(&changed);
    pthread_mutex_unlock(&lock);
}

/* Reads exactly n bytes (blocking; shutdown() wakes it). 0 on success. */
static int readAll(int fd, unsigned char *p, size_t n)
{
    while (n > 0) {
        ssize_t r = recv(fd, p, n, 0);
        if (r < 0 && errno == EINTR)
            continue;
        if (r <= 0)
            return -1;
        p += r;
        n -= (size_t)r;
    }
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_norsarel_retail_service_NCRSDInternalShMemConnectionHandler_initializeSHConnection(JNIEnv *env, jobject self)
{
    struct sockaddr_in addr;
    int one = 1, fd, rc = 0;
    memset(&addr, 0, sizeof addr);
    addr.sin_family = AF_INET;
    addr.sin_port = htons((unsigned short)listenPort(env));
    addr.sin_addr.s_addr = htonl(INADDR_LOOPBACK);
    fd = socket(AF_INET, SOCK_STREAM, 0);
    if (fd < 0)
        return 5;
    if (connect(fd, (struct sockaddr *)&addr, sizeof addr) != 0) {
        close(fd);
        return 5;
    }
    setsockopt(fd, IPPROTO_TCP, TCP_NODELAY, &one, sizeof one);
    pthread_mutex_lock(&lock);
    if (sock >= 0) {
        rc = 1;                     /* one connection per process at a time */
    } else {
        sock = fd;
        broken = 0;
    }
    pthread_mutex_unlock(&lock);
    if (rc != 0)
        close(fd);
    return rc;
}

JNIEXPORT void JNICALL
Java_com_norsarel_retail_service_NCRSDInternalShMemConnectionHandler_terminateSHConnection(JNIEnv *env, jobject self)
{
    struct timespec until;
    int fd;
    clock_gettime(CLOCK_REALTIME, &until);
    until.tv_sec += 2;
    pthread_mutex_lock(&lock);
    fd = sock;
    sock = -1;
    if (fd >= 0) {
        shutdown(fd, SHUT_RDWR);    /* wakes a blocked receiveData */
        pthread_cond_broadcast(&changed);
        while (users > 0 && pthread_cond_timedwait(&changed, &lock, &until) == 0)
            ;
        close(fd);
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL
Java_com_norsarel_retail_service_NCRSDInternalShMemConnectionHandler_transmitData(JNIEnv *env, jobject self,
                                                                                   jbyteArray data, jint n)
{
    unsigned char *frame;
    size_t left;
    int fd, failed = 0;
    if (data == NULL || n < 0 || n > (*env)->GetArrayLength(env, data))
        return 16;
    frame = malloc((size_t)n + 4);
    if (frame == NULL)
        return 2;
    frame[0] = (unsigned char)n;
    frame[1] = (unsigned char)(n >> 8);
    frame[2] = (unsigned char)(n >> 16);
    frame[3] = (unsigned char)(n >> 24);
    (*env)->GetByteArrayRegion(env, data, 0, n, (jbyte *)(frame + 4));
    fd = acquire();
    if (fd < 0) {
        free(frame);
        return 5;
    }
    pthread_mutex_lock(&txLock);
    for (left = (size_t)n + 4; left > 0 && !failed;) {
        ssize_t w = send(fd, frame + ((size_t)n + 4 - left), left, MSG_NOSIGNAL);
        if (w > 0)
            left -= (size_t)w;
        else if (w < 0 && errno != EINTR)
            failed = 1;
    }
    pthread_mutex_unlock(&txLock);
    release(failed);
    free(frame);
    return failed ? 5 : 0;
}

JNIEXPORT jboolean JNICALL
Java_com_norsarel_retail_service_NCRSDInternalShMemConnectionHandler_receiveData(JNIEnv *env, jobject self,
                                                                                  jobjectArray pp)
{
    struct pollfd pfd;
    unsigned char head[4], *body = NULL;
    unsigned int len = 0;
    int fd = acquire(), failed = 0, got = 0;
    if (fd < 0)
        return JNI_FALSE;
    pthread_mutex_lock(&lock);
    if (broken) {                   /* dead link: wait out the bound instead of spinning */
        struct timespec until;
        clock_gettime(CLOCK_REALTIME, &until);
        until.tv_sec += WAIT_MS / 1000;
        pthread_cond_timedwait(&changed, &lock, &until);
        users--;
        pthread_cond_broadcast(&changed);
        pthread_mutex_unlock(&lock);
        return JNI_FALSE;
    }
    pthread_mutex_unlock(&lock);
    pfd.fd = fd;
    pfd.events = POLLIN;
    if (poll(&pfd, 1, WAIT_MS) > 0) {
        failed = readAll(fd, head, 4) != 0;
        if (!failed) {
            len = head[0] | (head[1] << 8) | (head[2] << 16) | ((unsigned int)head[3] << 24);
            body = len > (1u << 30) ? NULL : malloc(len ? len : 1);
            failed = body == NULL || readAll(fd, body, len) != 0;
            got = !failed && len >= 2;   /* a message under 2 bytes is dropped */
        }
    }
    release(failed);
    if (got) {
        jbyteArray arr = (*env)->NewByteArray(env, (jsize)len);
        if (arr != NULL) {
            (*env)->SetByteArrayRegion(env, arr, 0, (jsize)len, (jbyte *)body);
            (*env)->SetObjectArrayElement(env, pp, 0, arr);
        }
        got = arr != NULL && !(*env)->ExceptionCheck(env);
    }
    free(body);
    return got ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jint JNICALL
Java_com_norsarel_retail_util_NCRProcessInfo_nativeGetCurrentProcessId(JNIEnv *env, jclass cls)
{
    return (jint)getpid();
}
