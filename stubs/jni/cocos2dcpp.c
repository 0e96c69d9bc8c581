/* Stand-in for the cocos2d-x game's native library libcocos2dcpp (the engine and the game are not
 * rebuilt): it holds the JNI end of MainActivity.finishGame(), which has no game to end here. */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_talronia_feihe_MainActivity_finishGame(JNIEnv *env, jclass cls)
{
}
