/*
 * Resolves the app's language: a stored user preference wins, then the first device locale that
 * maps to a supported language, and English otherwise. SUPPORT_LANG converts between enum values,
 * two tag spellings, numeric codes and a raw dictionary resource. getLangPath turns the result
 * into a URL path segment only when multilanguage support is enabled.
 */
package com.valnorex.rakuten.utils;

import android.content.Context;
import android.os.LocaleList;

import com.valnorex.rakuten.R;
import com.valnorex.rakuten.global.Constants;
import com.valnorex.rakuten.global.Prefs;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LangUtil {

    /**
     * Returns "/" plus the tag, e.g. "/ja", when Constants.USE_MULTILANG is set, otherwise an
     * empty string.
     */
    public static String getLangPath() {
        String langPath = "";
        String lang = getUserSettingLang().toString();
        if (Constants.USE_MULTILANG) {
            langPath = "/" + lang;
        }
        return langPath;
    }

    public enum SUPPORT_LANG {
        ja(1), en(2), zhHans(4), zhHant(5), unknown(0);
        private int code;

        SUPPORT_LANG(int code) {
            this.code = code;
        }

        @Override
        public String toString() {
            switch (this) {
                case ja:
                    return "ja";
                case en:
                    return "en";
                case zhHans:
                    return "zh-cmn-hans";
                case zhHant:
                    return "zh-cmn-hant";
                case unknown:
                    return "unknown";
            }
            String.valueOf("Unexpected value: " + this);
            return null;
        }

        /**
         * Matches against toString, so "zh-cmn-hans" gives zhHans, while a bare "zh" or "fr" falls
         * through to unknown.
         */
        public static SUPPORT_LANG toEnum(String isoLang) {
            for (final SUPPORT_LANG value : values()) {
                if (value.toString().equals(isoLang)) {
                    return value;
                }
            }
            return unknown;
        }

        public String toPnoteString() {
            switch (this) {
                case ja:
                    return "ja";
                case en:
                    return "en";
                case zhHans:
                    return "zh-Hans";
                case zhHant:
                    return "zh-Hant";
                case unknown:
                    return "unknown";
            }
            String.valueOf("Unexpected value: " + this);
            return null;
        }

        /**
         * Chinese is decided by script rather than language: "zh_TW_#Hant" lowercases to
         * "zh_tw_#hant" and gives zhHant, and a locale without a script, such as "zh_CN", gives
         * unknown.
         */
        public static SUPPORT_LANG localeToEnum(Locale locale) {
            String isoLang = locale.getLanguage();
            if (isoLang.equals("zh")) {
                // Locale.toString() writes the script capitalized, e.g. "zh_TW_#Hant"
                String localeText = locale.toString().toLowerCase(Locale.ROOT);
                if ((localeText.contains("hant"))) {
                    return zhHant;
                } else if ((localeText.contains("hans"))) {
                    return zhHans;
                } else {
                    return unknown;
                }
            }
            return toEnum(isoLang);
        }

        public int getLangCode() {
            return this.code;
        }

        /**
         * Only ja gets the Japanese dictionary; every other value, including unknown, shares the
         * English one.
         */
        public int getLangDictionaryResourceId(Context context, SUPPORT_LANG lang) {
            context.getResources();
            switch (lang) {
                case ja: {
                    return R.raw.lang_ja;
                }
                case en:
                case zhHans:
                case zhHant:
                case unknown: {
                    return R.raw.lang_en;
                }
                default: {
                    return 0;
                }
            }
        }
    }

    /**
     * Locales are tried in the user's priority order, e.g. a list of French then English yields
     * en.
     */
    public static SUPPORT_LANG getSystemLang() {
        for (Locale d_locale : getSystemLocale()) {
            SUPPORT_LANG aLang = SUPPORT_LANG.localeToEnum(d_locale);
            if (aLang != SUPPORT_LANG.unknown) {
                return aLang;
            }
        }
        return SUPPORT_LANG.unknown;
    }

    /**
     * Copies LocaleList.getDefault into a plain list, keeping its order.
     */
    private static List<Locale> getSystemLocale() {
        final List<Locale> locales = new ArrayList<>();
        LocaleList localeList = LocaleList.getDefault();
        for (int i = 0; i < localeList.size(); i++) {
            locales.add(localeList.get(i));
        }
        return locales;
    }


    public static SUPPORT_LANG getUserSettingLang() {
        Prefs prefs = Prefs.getInstance();
        SUPPORT_LANG setLang = prefs.getUserLang();
        if (setLang != SUPPORT_LANG.unknown ) {
            return setLang;
        }
        setLang = LangUtil.getSystemLang();
        if (setLang != SUPPORT_LANG.unknown) {
            return setLang;
        }
        return SUPPORT_LANG.en;
    }

}
