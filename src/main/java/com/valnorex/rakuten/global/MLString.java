/*
 * Routes localized string and resource id lookups to the application's multi-language dictionary.
 */
package com.valnorex.rakuten.global;

import android.content.Context;

import com.valnorex.rakuten.MyApplication;
import com.valnorex.rakuten.utils.LangUtil;

public class MLString {
    public static boolean chageLang(Context context,LangUtil.SUPPORT_LANG lang){
        // The chosen language is saved to Prefs only when the dictionary switch succeeds, so a
        // failed change leaves the stored setting as it was.
        if(MyApplication.getInstance().getMultiLangDictionary().changeLangDictionary(context,lang)){
            Prefs.getInstance().setUserLang(lang);
            return true;
        }else{
            return false;
        }
    }

    public static String localized(String key){
        return MyApplication.getInstance().getMultiLangDictionary().getString(key);
    }

    public static int localizedResId(String key){
        return MyApplication.getInstance().getMultiLangDictionary().getResourceId(key);
    }
}
