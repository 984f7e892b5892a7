/*
 * Remembers list scroll positions per tab and parent service id for the lifetime of this instance.
 * Keys have the form "tabValue-id", with a null id treated as empty, so a null id and "" share one
 * slot. Unsaved keys read as 0, and saving the same key again overwrites the earlier position.
 */
package com.valnorex.rakuten.utils;

import com.valnorex.rakuten.global.EnumCategory;

import java.util.HashMap;

public class PrizeListScrollPosition {
    private HashMap<String, Integer> prizeListScrollPosHash = new HashMap<>();

    private String makeKey(EnumCategory currentTab, String parentServiceListCbid) {
        String keyWord = parentServiceListCbid;
        if (keyWord == null) {
            keyWord = "";
        }
        // Requires a non-null currentTab, since getValue is called on it.
        return currentTab.getValue() + "-" + keyWord;
    }

    public int getScrollPos(EnumCategory currentTab, String parentServiceListCbid) {
        String key = makeKey(currentTab, parentServiceListCbid);
        if (prizeListScrollPosHash.containsKey(key)) {
            return prizeListScrollPosHash.get(key);
        }
        return 0;
    }

    public void removeAllScrollPos() {
        prizeListScrollPosHash.clear();
    }

    public void removeScrollPos(EnumCategory currentTab, String parentServiceListCbid) {
        String key = makeKey(currentTab, parentServiceListCbid);
        if (prizeListScrollPosHash.containsKey(key)) {
            prizeListScrollPosHash.remove(key);
        }
    }

    public void saveScrollPos(int position, EnumCategory currentTab, String parentServiceListCbid) {
        prizeListScrollPosHash.put(makeKey(currentTab, parentServiceListCbid), position);
    }
}
