/* Stand-in for the game's native library (libgame): the nine callbacks of
 * com.mivivo.platform.PatiFriendsInterfaceForCpp. The game's C++ code is not part of this project;
 * each callback logs, under the tag "game", the pointer and the values that reached it. */
#include <jni.h>
#include <stdio.h>

static void logCall(JNIEnv *env, const char *name, jlong obj, const char *values)
{
	char line[8192];
	snprintf(line, sizeof line, "%s(%lld, %s)", name, (long long) obj, values);
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "game"), (*env)->NewStringUTF(env, line));
}

static void logBool(JNIEnv *env, const char *name, jlong obj, jboolean value)
{
	logCall(env, name, obj, value ? "true" : "false");
}

static void logIntString(JNIEnv *env, const char *name, jlong obj, const char *number, jstring text)
{
	char values[8000];
	const char *chars = text ? (*env)->GetStringUTFChars(env, text, NULL) : "null";
	if (number)
		snprintf(values, sizeof values, "%s, %s", number, chars);
	else
		snprintf(values, sizeof values, "%s", chars);
	if (text)
		(*env)->ReleaseStringUTFChars(env, text, chars);
	logCall(env, name, obj, values);
}

#define BOOL_CALLBACK(name) \
	JNIEXPORT void JNICALL Java_com_mivivo_platform_PatiFriendsInterfaceForCpp_native##name( \
		JNIEnv *env, jclass cls, jlong obj, jboolean success) { logBool(env, #name, obj, success); }

BOOL_CALLBACK(OnSelectPhotoResult)
BOOL_CALLBACK(OnSendSMSResult)
BOOL_CALLBACK(OnSendMMSResult)
BOOL_CALLBACK(OnRequestPermissionResult)
BOOL_CALLBACK(OnManagePermissionResult)

JNIEXPORT void JNICALL Java_com_mivivo_platform_PatiFriendsInterfaceForCpp_nativeOnRevGeoCodingResult(
	JNIEnv *env, jclass cls, jlong obj, jint regionCode, jstring address)
{
	char number[16];
	snprintf(number, sizeof number, "%d", (int) regionCode);
	logIntString(env, "OnRevGeoCodingResult", obj, number, address);
}

JNIEXPORT void JNICALL Java_com_mivivo_platform_PatiFriendsInterfaceForCpp_nativeOnRemoteNotificationReceived(
	JNIEnv *env, jclass cls, jlong obj, jstring content)
{
	logIntString(env, "OnRemoteNotificationReceived", obj, NULL, content);
}

JNIEXPORT void JNICALL Java_com_mivivo_platform_PatiFriendsInterfaceForCpp_nativeOnGooglePlayConnected(
	JNIEnv *env, jclass cls, jlong obj, jboolean success, jboolean reconnect)
{
	char values[16];
	snprintf(values, sizeof values, "%s, %s", success ? "true" : "false", reconnect ? "true" : "false");
	logCall(env, "OnGooglePlayConnected", obj, values);
}

JNIEXPORT void JNICALL Java_com_mivivo_platform_PatiFriendsInterfaceForCpp_nativeOnFacebookAppInviteResult(
	JNIEnv *env, jclass cls, jlong obj, jint success, jstring data)
{
	char number[16];
	snprintf(number, sizeof number, "%d", (int) success);
	logIntString(env, "OnFacebookAppInviteResult", obj, number, data);
}
