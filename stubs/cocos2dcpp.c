/*
 * Stand-in for the game's native library, libcocos2dcpp: the cocos2d-x game itself is not part of
 * this project. It implements the native methods of GirlKingdom and ShareMeDialog and logs each
 * call with its arguments through android.util.Log (tag "cocos2dcpp"). _allIabProducts answers the
 * comma-separated product ids of the system property "cocos2dcpp.products", and _initGooglePay
 * makes a new IabHelper for the activity.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

#define GK(name) Java_com_solnoto_girlkingdom_GirlKingdom_##name

static void say(JNIEnv *env, const char *msg) {
  jclass log = (*env)->FindClass(env, "android/util/Log");
  jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
  (*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "cocos2dcpp"), (*env)->NewStringUTF(env, msg));
}

/* Copies a Java string, or "null", into buf. */
static const char *str(JNIEnv *env, jstring s, char *buf, size_t size) {
  if (s == NULL) {
    snprintf(buf, size, "null");
  } else {
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(buf, size, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
  }
  return buf;
}

static void say1(JNIEnv *env, const char *name, jstring a) {
  char msg[8192], sa[4096];
  snprintf(msg, sizeof msg, "%s(%s)", name, str(env, a, sa, sizeof sa));
  say(env, msg);
}

JNIEXPORT jobjectArray JNICALL GK(_1allIabProducts)(JNIEnv *env, jclass cls) {
  jclass system = (*env)->FindClass(env, "java/lang/System");
  jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
  jstring ids = (*env)->CallStaticObjectMethod(env, system, getProperty, (*env)->NewStringUTF(env, "cocos2dcpp.products"));
  say1(env, "_allIabProducts", ids);
  if (ids == NULL || (*env)->GetStringLength(env, ids) == 0) {
    return (*env)->NewObjectArray(env, 0, (*env)->FindClass(env, "java/lang/String"), NULL);
  }
  jmethodID split = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, ids), "split", "(Ljava/lang/String;)[Ljava/lang/String;");
  return (*env)->CallObjectMethod(env, ids, split, (*env)->NewStringUTF(env, ","));
}

JNIEXPORT jobject JNICALL GK(_1initGooglePay)(JNIEnv *env, jobject activity) {
  say(env, "_initGooglePay()");
  jclass helper = (*env)->FindClass(env, "com/solnoto/girlkingdom/util/IabHelper");
  jmethodID init = (*env)->GetMethodID(env, helper, "<init>", "(Landroid/content/Context;)V");
  return (*env)->NewObject(env, helper, init, activity);
}

JNIEXPORT void JNICALL GK(_1addPurcharse)(JNIEnv *env, jobject self, jstring orderId, jstring signature,
    jstring payload, jlong purchaseTime, jstring json) {
  char msg[16384], so[1024], ss[1024], sp[1024], sj[8192];
  snprintf(msg, sizeof msg, "_addPurcharse(%s, %s, %s, %lld, %s)", str(env, orderId, so, sizeof so),
      str(env, signature, ss, sizeof ss), str(env, payload, sp, sizeof sp), (long long) purchaseTime,
      str(env, json, sj, sizeof sj));
  say(env, msg);
}

JNIEXPORT void JNICALL GK(_1addSkuDetails)(JNIEnv *env, jobject self, jstring sku, jstring price, jstring json) {
  char msg[16384], sk[1024], sp[1024], sj[8192];
  snprintf(msg, sizeof msg, "_addSkuDetails(%s, %s, %s)", str(env, sku, sk, sizeof sk),
      str(env, price, sp, sizeof sp), str(env, json, sj, sizeof sj));
  say(env, msg);
}

JNIEXPORT void JNICALL GK(_1doUserLogin)(JNIEnv *env, jobject self, jint type, jstring user, jstring pass) {
  char msg[8192], su[2048], sp[2048];
  snprintf(msg, sizeof msg, "_doUserLogin(%d, %s, %s)", type, str(env, user, su, sizeof su), str(env, pass, sp, sizeof sp));
  say(env, msg);
}

JNIEXPORT void JNICALL GK(_1onVerifyRes)(JNIEnv *env, jobject self, jint result, jstring pid) {
  char msg[4096], sp[2048];
  snprintf(msg, sizeof msg, "_onVerifyRes(%d, %s)", result, str(env, pid, sp, sizeof sp));
  say(env, msg);
}

JNIEXPORT void JNICALL GK(_1clearPurcharses)(JNIEnv *env, jobject self) { say(env, "_clearPurcharses()"); }
JNIEXPORT void JNICALL GK(_1clearSkuDetails)(JNIEnv *env, jobject self) { say(env, "_clearSkuDetails()"); }
JNIEXPORT void JNICALL GK(_1endSkuDetails)(JNIEnv *env, jobject self) { say(env, "_endSkuDetails()"); }
JNIEXPORT void JNICALL GK(_1endApp)(JNIEnv *env, jobject self) { say(env, "_endApp()"); }
JNIEXPORT void JNICALL GK(_1setAppVersion)(JNIEnv *env, jobject self, jstring v) { say1(env, "_setAppVersion", v); }
JNIEXPORT void JNICALL GK(_1setActivityClassName)(JNIEnv *env, jobject self, jstring v) { say1(env, "_setActivityClassName", v); }

JNIEXPORT void JNICALL Java_com_solnoto_girlkingdom_ShareMeDialog_onUmengEvent(JNIEnv *env, jobject self, jstring evt) {
  say1(env, "onUmengEvent", evt);
}
