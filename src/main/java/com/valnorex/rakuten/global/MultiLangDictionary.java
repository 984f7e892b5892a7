/*
 * Loads a tab-separated raw resource for the chosen language into a key-to-string map and answers
 * lookups from it. Until changeLangDictionary succeeds, getString returns null and getResourceId
 * returns 0. A successful load replaces the whole map, and a failed load keeps the previous one.
 * Keys beginning with "@" hold resource ids stored as decimal text, which getResourceId parses
 * back to int.
 */
package com.valnorex.rakuten.global;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.valnorex.rakuten.utils.LangUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

public class MultiLangDictionary {

    /**
     * Assigned only after a complete successful load, so readers never see a half-built
     * dictionary.
     */
    private HashMap<String, String> dic = new HashMap<>();

    public boolean changeLangDictionary(Context ctx, LangUtil.SUPPORT_LANG lang) {
        Resources res = ctx.getResources();
        int langResId = lang.getLangDictionaryResourceId(ctx, lang);
        InputStream langDic = res.openRawResource(langResId);
        try {
            HashMap<String, String> d = new HashMap<>();
            InputStreamReader isr = new InputStreamReader(langDic);
            BufferedReader br = new BufferedReader(isr);
            String line = null;
            while ((line = br.readLine()) != null) {
                // Comment lines, blank lines and lines that do not split into exactly two
                // tab-separated fields are skipped.
                if (line.trim().indexOf("//") == 0)
                    continue;
                if (line.trim().length() == 0)
                    continue;
                String[] tmp = line.split("\t");
                if(tmp.length != 2)
                    continue;

                String key = tmp[0].trim();
                String value = tmp[1].trim();

                // The first occurrence of a key wins; later duplicates and entries with an empty
                // key or value are dropped.
                if (
                        TextUtils.isEmpty(key)
                        || TextUtils.isEmpty(value)
                        || d.containsKey(key)
                )
                    continue;

                //id引きのために無理矢理Int文字列に直してる
                if (key.indexOf("@") == 0) {
                    // The value is "type/name", so "drawable/btn_ok" looks up btn_ok of type
                    // drawable in this package, and getIdentifier gives 0 if there is no such
                    // resource. A value without "/" throws, the catch runs and the old dictionary
                    // stays.
                    String[] arystr = value.split("/");
                    String packagename = ctx.getPackageName();
                    int id = res.getIdentifier(arystr[1], arystr[0], packagename);
                    d.put(key, String.valueOf(id));
                } else {
                    // Turns the two-character sequence backslash-n into a real line break.
                    value = value.replace("\\n", "\n");
                    d.put(key, value);
                }
            }
            br.close();
            dic = d;
            return true;
        } catch (Exception e) {
            String debugstr = lang.toString();
            e.printStackTrace();
            try {
                langDic.close();
            } catch (Exception ignored) {
            }
        }
        return false;
    }

    public int getResourceId(String key) {
        if (!dic.containsKey(key)) {
            // A missing key gives 0, the same value getIdentifier returns for a resource that was
            // not found.
            return 0;
        } else {
            String rid = dic.get(key);
            return Integer.parseInt(rid);
        }
    }

    public String getString(String key) {
        return dic.get(key);
    }
}
