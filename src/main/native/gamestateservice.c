/*
 * libgamestateservice: the native part of the game-state service. It keeps the shared-memory
 * blocks of the thread timeline (ThreadTimeline) and calls GameInterface back at each GC mark
 * phase of the game. The engine's side, the IL2CPP runtime whose GC calls the hooks in
 * gc_event, is not here: NativeGetGameIl2cppGcEventPtr hands out that table as a plain
 * stand-in for the engine to call.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <sys/mman.h>
#include <unistd.h>

#define MAX_BLOCKS 8

static JavaVM *vm;
static jclass game_interface;
static jmethodID on_mark_begin, on_mark_end;

static int block_count;
static size_t block_size;
static int block_fd[MAX_BLOCKS];
static void *block_ptr[MAX_BLOCKS];

static void call_game_interface(jmethodID method)
{
    JNIEnv *env;
    int attached = 0;
    if (vm == NULL)
        return;
    if ((*vm)->GetEnv(vm, (void **)&env, JNI_VERSION_1_6) != JNI_OK) {
        if ((*vm)->AttachCurrentThread(vm, (void **)&env, NULL) != JNI_OK)
            return;
        attached = 1;
    }
    (*env)->CallStaticVoidMethod(env, game_interface, method);
    if ((*env)->ExceptionCheck(env))
        (*env)->ExceptionClear(env);
    if (attached)
        (*vm)->DetachCurrentThread(vm);
}

static void gc_mark_begin(void) { call_game_interface(on_mark_begin); }
static void gc_mark_end(void) { call_game_interface(on_mark_end); }

/* The hooks the engine's GC calls when a mark phase begins and ends. */
static struct {
    void (*mark_begin)(void);
    void (*mark_end)(void);
} gc_event = { gc_mark_begin, gc_mark_end };

JNIEXPORT void JNICALL
Java_com_landaRen_GameStateService_GameInterface_NativeInitJavaEnv(JNIEnv *env, jclass cls)
{
    (*env)->GetJavaVM(env, &vm);
    if (game_interface != NULL)
        (*env)->DeleteGlobalRef(env, game_interface);
    game_interface = (*env)->NewGlobalRef(env, cls);
    on_mark_begin = (*env)->GetStaticMethodID(env, cls, "CppCallOnGameGcMarkBegin", "()V");
    on_mark_end = (*env)->GetStaticMethodID(env, cls, "CppCallOnGameGcMarkEnd", "()V");
}

JNIEXPORT jlong JNICALL
Java_com_landaRen_GameStateService_GameInterface_NativeGetGameIl2cppGcEventPtr(JNIEnv *env, jclass cls)
{
    return (jlong)(intptr_t)&gc_event;
}

JNIEXPORT void JNICALL
Java_com_landaRen_GameStateService_ThreadTimeline_NativeDestroySharedMemory(JNIEnv *env, jclass cls)
{
    for (int i = 0; i < block_count; i++) {
        if (block_ptr[i] != NULL)
            munmap(block_ptr[i], block_size);
        if (block_fd[i] >= 0)
            close(block_fd[i]);
    }
    block_count = 0;
}

/* Creates count blocks of size bytes, each a memory file mapped here; its descriptor can be
 * handed to another process, which maps the same memory. A block that fails keeps fd -1. */
JNIEXPORT void JNICALL
Java_com_landaRen_GameStateService_ThreadTimeline_NativeCreateSharedMemory(JNIEnv *env, jclass cls,
                                                                          jint count, jint size)
{
    Java_com_landaRen_GameStateService_ThreadTimeline_NativeDestroySharedMemory(env, cls);
    block_count = count < MAX_BLOCKS ? count : MAX_BLOCKS;
    block_size = (size_t)size;
    for (int i = 0; i < block_count; i++) {
        char name[32];
        snprintf(name, sizeof name, "gss_timeline_%d", i);
        block_fd[i] = memfd_create(name, MFD_CLOEXEC);
        block_ptr[i] = NULL;
        if (block_fd[i] < 0)
            continue;
        void *ptr = ftruncate(block_fd[i], block_size) == 0
                ? mmap(NULL, block_size, PROT_READ | PROT_WRITE, MAP_SHARED, block_fd[i], 0)
                : MAP_FAILED;
        if (ptr == MAP_FAILED) {
            close(block_fd[i]);
            block_fd[i] = -1;
        } else {
            block_ptr[i] = ptr;
        }
    }
}

JNIEXPORT jint JNICALL
Java_com_landaRen_GameStateService_ThreadTimeline_NativeGetSharedMemoryFd(JNIEnv *env, jclass cls,
                                                                         jint block)
{
    return block >= 0 && block < block_count ? block_fd[block] : -1;
}

JNIEXPORT jlong JNICALL
Java_com_landaRen_GameStateService_ThreadTimeline_NativeGetSharedMemoryPtr(JNIEnv *env, jclass cls,
                                                                          jint block)
{
    return block >= 0 && block < block_count ? (jlong)(intptr_t)block_ptr[block] : 0;
}

JNIEXPORT jobject JNICALL
Java_com_landaRen_GameStateService_ThreadTimeline_NativeMappedMemoryToDirectByteBuffer(
        JNIEnv *env, jclass cls, jint size, jint block)
{
    if (block < 0 || block >= block_count || block_ptr[block] == NULL || (size_t)size > block_size)
        return NULL;
    return (*env)->NewDirectByteBuffer(env, block_ptr[block], size);
}
