/*
 * Stand-in for jni-helper, the Unity engine's Mono helper library, which is not here.
 * SetGameDllDirPathJNI hands back the directory it is given.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_zenvorio_game_BaseGameActivity_SetGameDllDirPathJNI(JNIEnv *env, jobject thiz, jstring dirPath)
{
	(void)env;
	(void)thiz;
	return dirPath;
}
