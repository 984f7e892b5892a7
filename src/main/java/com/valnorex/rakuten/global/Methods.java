/*
 * Screen, density and version helpers bound to the context given at construction. The overloads
 * that take a Context use that context instead. Failed lookups or parses return an empty string or
 * 0 instead of throwing.
 */
package com.valnorex.rakuten.global;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.DisplayMetrics;

import com.valnorex.rakuten.utils.DebugInfo;

/**
 * 画面サイズ・バージョンなどの共通処理
 */
public class Methods {
    private Context context;

    public Methods(Context context) {
        this.context = context;
    }

    // 最小幅 600dp 以上をタブレットとする
    public boolean isTablet(Context context) {
        // smallestScreenWidthDp does not change with rotation, so a device gets the same answer in
        // portrait and landscape.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public String getAppVersion() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public float getDensity() {
        return context.getResources().getDisplayMetrics().density;
    }

    public int convertDPtoPX(int dp) {
        // Rounds to the nearest pixel. For example, 10 dp at density 1.5 gives 15, and at density
        // 2.75 gives 27.5, which rounds to 28.
        return Math.round(dp * getDensity());
    }

    public int getScreenWidth() {
        return getScreenWidth(context);
    }

    public int getScreenHeight() {
        return getScreenHeight(context);
    }

    public int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    // 数値でなければ 0
    public int convertStrToInt(String str) {
        try {
            // Surrounding spaces are trimmed first. A null string, text such as "abc", or a value
            // past the int range such as "3000000000" all end up as 0.
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    // デバッグ情報画面はステージング接続時 (DebugInfo 有効) のみ
    public boolean isEnabelViewDebugInfo() {
        return DebugInfo.isSubmit;
    }
}
