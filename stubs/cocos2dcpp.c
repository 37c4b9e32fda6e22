/* Stand-in for the native cocos2d-x game, libcocos2dcpp.so: it takes the two calls that
 * GhostTiles makes. The game-services result is logged; the exit callback finishes the activity. */
#include <jni.h>

JNIEXPORT void JNICALL
Java_com_cymetix_GhostTiles_GhostTiles_nativeReportGameSerivesResult(JNIEnv *env, jclass cls, jboolean retAutoLogin)
{
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID d = (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, d, (*env)->NewStringUTF(env, "cocos2dcpp"),
		(*env)->NewStringUTF(env, retAutoLogin ? "game services result: true" : "game services result: false"));
}

JNIEXPORT void JNICALL
Java_com_cymetix_GhostTiles_GhostTiles_nativeReportExitgamecallback(JNIEnv *env, jclass cls)
{
	jclass engine = (*env)->FindClass(env, "org/cocos2dx/lib/Cocos2dxActivity");
	jmethodID getContext = (*env)->GetStaticMethodID(env, engine, "getContext", "()Landroid/content/Context;");
	jobject activity = (*env)->CallStaticObjectMethod(env, engine, getContext);
	(*env)->CallVoidMethod(env, activity, (*env)->GetMethodID(env, engine, "finish", "()V"));
}
