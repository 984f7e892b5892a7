/*
 * Static lookups of device and app details: the Android ID, the app's version code (0 if the
 * package lookup fails), and the brand plus model.
 */
package com.valnorex.rakuten.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * 端末・アプリの情報
 */
public class Infomation {

    public static String getAndroidID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    // メーカー名とモデル名
    public static String getQnaModelBrand() {
        // Joined with one space, so brand X and model Y give "X Y".
        return Build.BRAND + " " + Build.MODEL;
    }
}
