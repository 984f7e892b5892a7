package com.valnorex.rakuten.JsonParse;

/**
 * One entry of a category_list array (pickup tag, genre, play type, character or maker). The
 * field names are the JSON keys; a numeric id is read as its string form.
 */
public class SubCategory {
    private String id;
    private String name;
    private String image;

    public SubCategory(String id, String name, String image) {
        this.id = id;
        this.name = name;
        this.image = image;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * File name of the play-type icon, appended to images/playtypes/ on the image server.
     */
    public String getImage() {
        return image;
    }
}
