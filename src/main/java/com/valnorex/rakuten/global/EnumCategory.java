/*
 * Maps category numbers to lowercase string ids and localized titles, and fromValue turns a stored
 * number back into a category.
 */
package com.valnorex.rakuten.global;

import com.valnorex.rakuten.utils.UtilLog;

/*
* カテゴリ
* */
public enum EnumCategory {
    TOP(0,"top"),
    ALL(1, "all"),
    NEW(2, "new"),
    TAGS(3,"tags"),
    GENRES(4, "genres"),
    PLAYTYPES(5,"playtypes"),
    CHARACTERS(6, "characters"),
    MAKERS(7,"makers"),
    FREE(8, "free");


    private final int value;
    private final String id;


    /**
     * The first argument is stored as value and the second as id, so getId returns the lowercase
     * key, such as all.
     */
    private  EnumCategory (int id, String title)
    {
        this.value = id;
        this.id = title;
    }

    /**
     * Linear scan over all nine constants. An unknown number such as 9 is logged and gives null,
     * so callers must check the result.
     */
    public static EnumCategory fromValue(int value) {
        for( EnumCategory e :  values()) {
            if (e.value == value) return e;
        }
        UtilLog.info("Invalid EnumCategory value: " + value);
        return null;
    }

    public String getId()
    {
        return id;
    }

    public String getTitle(){
        // TOP skips localization and returns the literal text.
        if (value == 0) return "TOP";
        String [] title = {
                "TOP",
                "#category_all",
                "#category_new",
                "#category_pickup",
                "#category_genre",
                "#category_playtype",
                "#category_character",
                "#category_maker",
                "#category_free"
        };
        // The array is indexed by value, so its order must follow the constants; for example,
        // GENRES has value 4 and looks up #category_genre.
        return  MLString.localized(title[value]);
    }
    public int getValue() {
        return value;
    }
}
