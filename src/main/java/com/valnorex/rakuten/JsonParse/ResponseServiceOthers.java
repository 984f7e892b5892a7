/*
 * Models a server response holding a result, a message and a data block of banners, machine info,
 * a category map and an update time, and keeps a copy in the app's files directory. Gson can bind
 * it whole through fromJson, or fromServiceListJson can stream it and drop the data block's
 * "service_list" member without building it. saveToFile and loadFromFile pass the object through
 * CompressedJsonCacheHelper under one fixed file name, and clearCache deletes that file. All three
 * reach the files directory through MyApplication.application_context. OtherData's getters turn
 * absent collections into empty ones so callers can iterate without null checks.
 */
package com.valnorex.rakuten.JsonParse;

import androidx.annotation.NonNull;

import com.valnorex.rakuten.MyApplication;
import com.valnorex.rakuten.global.EnumCategory;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class ResponseServiceOthers implements IJsonParsable<ResponseServiceOthers> {
    private static final String CACHE_FILE_NAME = "ResponseServiceOthers.bin";
    private static final String TAG = "ResponseServiceOthers";
    /**
     * These tokens are built once in the static block so the generic element types
     * (ArrayList<BannerList>, ArrayList<MachineInfo>, Map of SubCategory lists) still reach Gson
     * when readOtherData passes it single members.
     */
    private static final Type BANNER_LIST_TYPE;
    private static final Type MACHINE_INFO_LIST_TYPE;
    private static final Type CATEGORY_LIST_TYPE;

    static {
        BANNER_LIST_TYPE = new TypeToken<ArrayList<BannerList>>(){}.getType();
        MACHINE_INFO_LIST_TYPE = new TypeToken<ArrayList<MachineInfo>>(){}.getType();
        CATEGORY_LIST_TYPE = new TypeToken<Map<String, ArrayList<SubCategory>>>(){}.getType();
    }

    @SerializedName("result")
    private String result;

    @SerializedName("message")
    private String message;

    @SerializedName("data")
    private OtherData data;

    public ResponseServiceOthers(String result, String message, OtherData data) {
        this.result = result;
        this.message = message;
        this.data = data;
    }

    /**
     * Deletes the cache file if it exists. Any exception, including one from a missing application
     * context, is swallowed, and the result of delete is not checked.
     */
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

    public static ResponseServiceOthers fromJson(String json) {
        // Each call builds a new Gson with DateTypeAdapter, so Date fields such as updateAt are
        // read the same way here as in the cache load and save paths.
        Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new DateTypeAdapter()).create();
        return gson.fromJson(json, ResponseServiceOthers.class);
    }

    public static ResponseServiceOthers fromJson(Reader reader) {
        Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new DateTypeAdapter()).create();
        return gson.fromJson(reader, TypeToken.get(ResponseServiceOthers.class));
    }

    /**
     * Reads the top-level object one member at a time instead of binding it whole, so data goes
     * through readOtherData and any unknown member is skipped. Any parse or IO error returns null
     * rather than a partly filled object.
     */
    public static ResponseServiceOthers fromServiceListJson(Reader reader) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Date.class, new DateTypeAdapter());
        Gson gson = gsonBuilder.create();

        try {
            JsonReader jsonReader = new JsonReader(reader);

            // OtherData is an inner (non-static) class and needs an enclosing instance to be
            // created, which is the only use of this placeholder. The object returned at the end
            // is a different instance, so the parsed OtherData's outer reference points at this
            // discarded one.
            ResponseServiceOthers tempInstance =
                    new ResponseServiceOthers(null, null, null);

            String result = null;
            String message = null;
            OtherData data = null;

            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                String name = jsonReader.nextName();

                switch (name) {
                    case "result":
                        result = gson.fromJson(jsonReader, String.class);
                        break;

                    case "message":
                        message = gson.fromJson(jsonReader, String.class);
                        break;

                    case "data":
                        data = readOtherData(jsonReader, gson, tempInstance);
                        break;

                    default:
                        jsonReader.skipValue();
                        break;
                }
            }
            // endObject consumes the closing brace of the top-level object; nothing after it is
            // read.
            jsonReader.endObject();

            return new ResponseServiceOthers(result, message, data);

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns null when data is a JSON null. Otherwise it fills a new OtherData field by field and
     * leaves absent members null, which the getters later turn into empty collections.
     */
    private static OtherData readOtherData(JsonReader jsonReader, Gson gson, ResponseServiceOthers outer) throws IOException {
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.nextNull();
            return null;
        }

        OtherData dto = outer.new OtherData();
        jsonReader.beginObject();

        while (jsonReader.hasNext()) {
            String name = jsonReader.nextName();
            switch (name) {
                case "banner_list":
                    dto.bannerList = gson.fromJson(jsonReader, BANNER_LIST_TYPE);
                    break;
                case "machine_info_list":
                    dto.machineInfoList = gson.fromJson(jsonReader, MACHINE_INFO_LIST_TYPE);
                    break;
                case "category_list":
                    dto.categoryList = gson.fromJson(jsonReader, CATEGORY_LIST_TYPE);
                    break;
                case "updateAt":
                    dto.updateAt = gson.fromJson(jsonReader, Date.class);
                    break;
                // The data block's "service_list" member is skipped like any unknown member, so
                // this reader never keeps it.
                case "service_list":
                    jsonReader.skipValue();
                    break;
                default:
                    jsonReader.skipValue();
                    break;
            }
        }
        jsonReader.endObject();
        return dto;
    }

    /**
     * Returns null when the file does not exist or loading throws; otherwise it returns whatever
     * CompressedJsonCacheHelper.load gives back.
     */
    public static ResponseServiceOthers loadFromFile() {
        try {
            File dir = MyApplication.application_context.getFilesDir();
            File file = new File(dir, CACHE_FILE_NAME);
            if (file.exists()) {
                Gson cacheGson = new GsonBuilder().registerTypeAdapter(Date.class, new DateTypeAdapter()).create();
                return CompressedJsonCacheHelper.load(file, ResponseServiceOthers.class, cacheGson, TAG);
            }
        } catch (Exception e) {
        }
        return null;
    }

    public OtherData getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public String getResult() {
        return result;
    }

    /**
     * Writes this object to the same file that loadFromFile reads, and returns false on any
     * exception.
     */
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

    @Override
    public String toString() {
        return "ResponseServiceOthers{" +
                "result='" + result + '\'' +
                ", message='" + message + '\'' +
                ", data=" + data +
                '}';
    }

    public class OtherData {
        @SerializedName("banner_list")
        private ArrayList<BannerList> bannerList;

        @SerializedName("machine_info_list")
        private ArrayList<MachineInfo> machineInfoList;

        @SerializedName("category_list")
        private Map<String, ArrayList<SubCategory>> categoryList;

        @SerializedName("updateAt")
        private Date updateAt;

        /**
         * Banner list
         */
        public ArrayList<BannerList> getBannerList() {
            // When the list is absent, a new empty list is returned each time, so anything added
            // to it is not kept in the object.
            return bannerList == null ? new ArrayList<>() : bannerList;
        }

        /**
         * Matches by substring, not equality: a banner is kept when its banner_category appears
         * inside the category's title. For example, the title "Characters list" matches
         * banner_category "Characters".
         */
        public ArrayList<BannerList> findBanner(@NonNull EnumCategory enumCategory) {
            ArrayList<BannerList> findBannerList = new ArrayList<>();
            for (BannerList banner : getBannerList())
                if(enumCategory.getTitle().contains(banner.banner_category))
                    findBannerList.add(banner);

            return findBannerList;
        }


        /**
         * Machine Info List
         */
        public ArrayList<MachineInfo> getMachineInfoList() {
            return machineInfoList == null ? new ArrayList<>() : machineInfoList;
        }

        /**
         * Scans the list in order and returns the first entry whose service_code equals
         * serviceCode, or null if none does. equals is called on the stored code, so a null
         * argument simply matches nothing.
         */
        public MachineInfo findMachineInfo(String serviceCode) {
            for (MachineInfo machineInfo : getMachineInfoList())
                if(machineInfo.service_code.equals(serviceCode))
                    return machineInfo;
            return null;
        }


        /**
         * Category list
         */
        public Map<String, ArrayList<SubCategory>> getCategoryList() {
            return categoryList == null ? new HashMap<>() : categoryList;
        }

        /**
         * Looks up the category map by the enum's id and returns a new empty list when the key is
         * missing or maps to null.
         */
        public @NonNull ArrayList<SubCategory> getSubCategoryList(@NonNull EnumCategory enumCategory) {
            return Optional.ofNullable(getCategoryList().get(enumCategory.getId())).orElseGet(ArrayList::new);
        }

        /**
         * Returns the image of the first PLAYTYPES subcategory whose id occurs inside playType, or
         * null if none does. For example, playType "A,B" matches a subcategory with id "B".
         */
        public String findPlayTypeIconFilename(@NonNull String playType) {
            for (SubCategory subCategory : getSubCategoryList(EnumCategory.PLAYTYPES))
                if (playType.contains(subCategory.getId()))
                    return subCategory.getImage();

            return null;
        }

        /**
         * True only when the category's id maps to a non-null, non-empty list.
         */
        public boolean hasSubCategory(@NonNull EnumCategory enumCategory) {
            return Optional.ofNullable(getCategoryList().get(enumCategory.getId()))
                    .map(list -> !list.isEmpty())
                    .orElse(false);
        }


        /**
         * Update
         */
        public Date getUpdateAt() {
            return updateAt;
        }


        @Override
        public String toString() {
            return "OtherData{" +
                    "bannerList=" + bannerList +
                    ", machineInfoList=" + machineInfoList +
                    ", categoryList=" + categoryList +
                    ", updateAt=" + updateAt +
                    '}';
        }
    }
}
