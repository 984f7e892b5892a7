/*
 * Holds the top-screen prizes response: a result, a message and a ResponseDetails block with a
 * display-group list, a new-prize list and an update time. It caches itself under its own file
 * name with the same CompressedJsonCacheHelper save, load and clear pattern as the other response
 * classes. Parsing is offered only from a string. ResponseDetails fills an absent list the first
 * time it is read, so callers always get a non-null list.
 */
package com.valnorex.rakuten.JsonParse;

import androidx.annotation.NonNull;

import com.valnorex.rakuten.MyApplication;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class ResponseServicePrizesTop implements IJsonParsable<ResponseServicePrizesTop> {
    /**
     * This name differs from the sibling classes' cache names, so clearCache here removes only
     * this response's file.
     */
    private static final String CACHE_FILE_NAME = "ResponseServicePrizesForTOP.bin";
    private static final String TAG = "ResponseServicePrizesTop";

    @SerializedName("result")
    private String result;

    @SerializedName("message")
    private String message;

    @SerializedName("data")
    private ResponseDetails data;

    public ResponseServicePrizesTop(String result, String message, ResponseDetails data) {
        this.result = result;
        this.message = message;
        this.data = data;
    }

    public static void clearCache() {
        try {
            File dir = MyApplication.application_context.getFilesDir();
            File file = new File(dir, CACHE_FILE_NAME);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
        }
    }

    public static ResponseServicePrizesTop fromJson(String json) {
        Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new DateTypeAdapter()).create();
        return gson.fromJson(json, ResponseServicePrizesTop.class);
    }

    public static ResponseServicePrizesTop loadFromFile() {
        try {
            File dir = MyApplication.application_context.getFilesDir();
            File file = new File(dir, CACHE_FILE_NAME);
            if (file.exists()) {
                Gson cacheGson = new GsonBuilder().registerTypeAdapter(Date.class, new DateTypeAdapter()).create();
                return CompressedJsonCacheHelper.load(file, ResponseServicePrizesTop.class, cacheGson, TAG);
            }
        } catch (Exception e) {
        }
        return null;
    }

    public ResponseDetails getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public String getResult() {
        return result;
    }

    public boolean saveToFile() {
        try {
            File dir = MyApplication.application_context.getFilesDir();
            File file = new File(dir, CACHE_FILE_NAME);

            Gson cacheGson = new GsonBuilder().registerTypeAdapter(Date.class, new DateTypeAdapter()).create();
            return CompressedJsonCacheHelper.save(file, this, cacheGson, TAG);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns a readable toString-style summary, not JSON that fromJson could parse. data is shown
     * through ResponseDetails' default Object text, since that class does not override toString.
     */
    public String toJson() {
        return "ResponseServicePrizesTop{" +
                "result='" + result + '\'' +
                ", message='" + message + '\'' +
                ", data=" + data +
                '}';
    }

    public class ResponseDetails {
        @SerializedName("display_group_list")
        private ArrayList<ServiceList> displayGroupList;

        @SerializedName("new_prize_list")
        private ArrayList<ServiceList> newPrizeList;

        @SerializedName("updateAt")
        private Date updateAt;

        /**
         * The parameter order puts newPrizeList before displayGroupList, the reverse of the field
         * order, so positional callers must follow the parameters.
         */
        public ResponseDetails(ArrayList<ServiceList> newPrizeList, ArrayList<ServiceList> displayGroupList, Date updateAt) {
            this.newPrizeList = newPrizeList;
            this.displayGroupList = displayGroupList;
            this.updateAt = updateAt;
        }

        @NonNull
        public ArrayList<ServiceList> getDisplayGroupList() {
            // Unlike the other response classes' getters, this stores the new empty list back into
            // the field. Later additions through the returned list are therefore kept, and later
            // calls return the same instance.
            return (displayGroupList == null) ? displayGroupList = new ArrayList<>() : displayGroupList;
        }

        @NonNull
        public ArrayList<ServiceList> getNewPrizeList() {
            return (newPrizeList == null) ? newPrizeList = new ArrayList<>() : newPrizeList;
        }

        public Date getUpdateAt() {
            return updateAt;
        }
    }
}
