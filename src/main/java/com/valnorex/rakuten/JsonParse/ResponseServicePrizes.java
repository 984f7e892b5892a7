/*
 * Models the service-prizes response: a result, a message and a ServiceData block holding the full
 * service list and its update time. Like the sibling response classes, it caches itself with
 * saveToFile, loadFromFile and clearCache, and it can also read a plain UTF-8 JSON file through
 * loadFromJsonFile. ServiceData builds six filtered views of the list in one pass and keeps them
 * until invalidateCache is called; findSeviceList maps an EnumCategory to one of these views.
 * createPlayingParentList joins the service list with a polling play-status response and the
 * app-wide MatomePlaying state to collect the ids now playing.
 */
package com.valnorex.rakuten.JsonParse;

import android.text.TextUtils;

import com.valnorex.rakuten.MyApplication;
import com.valnorex.rakuten.global.EnumCategory;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class ResponseServicePrizes implements IJsonParsable<ResponseServicePrizes> {
    private static final String CACHE_FILE_NAME = "ResponseServicePrizes.bin";
    private static final String TAG = "ResponseServicePrizes";

    @SerializedName("result")
    private String result;

    @SerializedName("message")
    private String message;

    @SerializedName("data")
    private ServiceData data;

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

    /**
     * For each service whose dai number is in the last poll's playing set, adds that dai's playing
     * ids from MatomePlaying into one set, so duplicates collapse. For example, services with dai
     * 3 and 5 and a playing set {5} add only dai 5's ids. A null allList gives an empty set
     * without touching lastResponsePollingPlayStatus; otherwise that argument is dereferenced.
     */
    public static Set<String> createPlayingParentList(ArrayList<ServiceList> allList, ResponsePollingPlayStatus lastResponsePollingPlayStatus) {
        Set<String> playingParentList = new HashSet<>();

        if(allList != null) {
            Set<Integer> playingDaiNoList = lastResponsePollingPlayStatus.getPlayingDaiNoList();
            for (ServiceList serviceList : allList) {
                Integer realDaiNo = serviceList.getDaiNo();
                // Services with no dai number are skipped.
                if (realDaiNo != null && playingDaiNoList.contains(realDaiNo)) {
                    playingParentList.addAll(MyApplication.getInstance().getMatomePlaying().getPlayingIdList(realDaiNo));
                }
            }
        }

        return playingParentList;
    }

    public static ResponseServicePrizes fromJson(String json) {
        Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new DateTypeAdapter()).create();
        return gson.fromJson(json, ResponseServicePrizes.class);
    }

    public static ResponseServicePrizes fromJson(Reader reader) {
        Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new DateTypeAdapter()).create();
        return gson.fromJson(reader, TypeToken.get(ResponseServicePrizes.class));
    }

    public static ResponseServicePrizes loadFromFile() {
        try {
            File dir = MyApplication.application_context.getFilesDir();
            File file = new File(dir, CACHE_FILE_NAME);
            if (file.exists()) {
                Gson cacheGson = new GsonBuilder().registerTypeAdapter(Date.class, new DateTypeAdapter()).create();
                return CompressedJsonCacheHelper.load(file, ResponseServicePrizes.class, cacheGson, TAG);
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Parses the file as UTF-8 JSON with Gson and returns null on any error. The finally block
     * closes the reader and then the stream, ignoring any errors from closing.
     */
    public static ResponseServicePrizes loadFromJsonFile(File jsonFile) {
        FileInputStream fis = null;
        InputStreamReader reader = null;

        try {
            fis = new FileInputStream(jsonFile);
            reader = new InputStreamReader(fis, StandardCharsets.UTF_8);

            Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new DateTypeAdapter()).create();
            return gson.fromJson(reader, TypeToken.get(ResponseServicePrizes.class));

        } catch (Exception e) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }

            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                }
            }
        }
        return null;
    }

    public ServiceData getData() {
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

    @Override
    public String toString() {
        return "ResponseServicePrizes{" +
                "result='" + result + '\'' +
                ", message='" + message + '\'' +
                ", data=" + data +
                '}';
    }

    public class ServiceData {
        @SerializedName("service_list")
        private ArrayList<ServiceList> serviceList;

        @SerializedName("updateAt")
        private Date updateAt;

        private ArrayList<ServiceList> cachedGenreServiceList;
        private ArrayList<ServiceList> cachedCharacterServiceList;
        private ArrayList<ServiceList> cachedTagsServiceList;
        private ArrayList<ServiceList> cachedMakerServiceList;
        private ArrayList<ServiceList> cachedPracticeServiceList;
        private ArrayList<ServiceList> cachedNewItemServiceList;

        /**
         * Only getFilteredServiceLists sets this and only invalidateCache clears it, so changes to
         * serviceList after the first filtered call stay hidden until invalidateCache is called.
         */
        private boolean isCacheValid = false;

        /**
         * Rebuilds all six views together in one pass, and a service can land in several of them.
         * The rules are: genre, character, tags or maker is non-empty; service_type is 4
         * (practice); or isNewPrize() is true (new).
         */
        private void getFilteredServiceLists() {
            if (isCacheValid) {
                return;
            }

            // New lists are allocated rather than cleared, so lists handed out before an
            // invalidation keep their old contents.
            cachedGenreServiceList = new ArrayList<>();
            cachedCharacterServiceList = new ArrayList<>();
            cachedTagsServiceList = new ArrayList<>();
            cachedMakerServiceList = new ArrayList<>();
            cachedPracticeServiceList = new ArrayList<>();
            cachedNewItemServiceList = new ArrayList<>();


            for (ServiceList serviceList : getServiceList()) {
                if (serviceList.genre != null && !serviceList.genre.isEmpty()) {
                    cachedGenreServiceList.add(serviceList);
                }
                if (serviceList.character != null && !serviceList.character.isEmpty()) {
                    cachedCharacterServiceList.add(serviceList);
                }
                if (serviceList.tags != null && !serviceList.tags.isEmpty()) {
                    cachedTagsServiceList.add(serviceList);
                }
                if (serviceList.maker != null && !serviceList.maker.isEmpty()) {
                    cachedMakerServiceList.add(serviceList);
                }
                if (serviceList.service_type == 4) {
                    cachedPracticeServiceList.add(serviceList);
                }
                if (serviceList.isNewPrize()) {
                    cachedNewItemServiceList.add(serviceList);
                }
            }

            isCacheValid = true;
        }

        public void invalidateCache() {
            this.isCacheValid = false;
        }

        /**
         * Returns true if any service's id equals id. A null or empty id returns false without
         * scanning.
         */
        public boolean exsistId(String id) {
            if (TextUtils.isEmpty(id))
                return false;

            for (ServiceList serviceList : getServiceList()) {
                if (serviceList.id.equals(id)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * TOP and GENRES return the full list, PLAYTYPES returns services with a non-empty genre,
         * FREE returns the service_type 4 list, and any other category falls back to the full
         * list. The getters used here always give a non-null list, so the final check only acts as
         * a guard.
         */
        public ArrayList<ServiceList> findSeviceList(EnumCategory category) {
            ArrayList<ServiceList> serviceListTarget;
            switch (category) {
                case TOP:
                case GENRES:
                    serviceListTarget = getServiceList();
                    break;
                case CHARACTERS:
                    serviceListTarget = getHasCharacterServiceList();
                    break;
                case TAGS:
                    serviceListTarget = getHasTagsServiceList();
                    break;
                case FREE:
                    serviceListTarget = getPracticeServiceList();
                    break;
                case NEW:
                    serviceListTarget = getNewItemServiceList();
                    break;
                case MAKERS:
                    serviceListTarget = getHasMakerServiceList();
                    break;
                case PLAYTYPES:
                    serviceListTarget = getHasGenreServiceList();
                    break;
                default:
                    serviceListTarget = getServiceList();
                    break;
            }

            return (serviceListTarget != null) ? serviceListTarget : new ArrayList<>();
        }

        /**
         * Service List
         */
        public ArrayList<ServiceList> getServiceList() {
            // A null serviceList gives an empty list here, so the filtering pass then produces six
            // empty views.
            return serviceList == null ? new ArrayList<>() : serviceList;
        }
        public ArrayList<ServiceList> getHasGenreServiceList() {
            getFilteredServiceLists();
            return cachedGenreServiceList;
        }
        public ArrayList<ServiceList> getHasCharacterServiceList() {
            getFilteredServiceLists();
            return cachedCharacterServiceList;
        }

        public ArrayList<ServiceList> getHasTagsServiceList() {
            getFilteredServiceLists();
            return cachedTagsServiceList;
        }

        public ArrayList<ServiceList> getHasMakerServiceList() {
            getFilteredServiceLists();
            return cachedMakerServiceList;
        }

        public ArrayList<ServiceList> getPracticeServiceList() {
            getFilteredServiceLists();
            return cachedPracticeServiceList;
        }

        public ArrayList<ServiceList> getNewItemServiceList() {
            getFilteredServiceLists();
            return cachedNewItemServiceList;
        }

        /**
         * Returns the parent_id of the first service whose id matches, which may itself be null.
         * An empty input and a failed search both return an empty string.
         */
        public String searchParentId(String id) {
            if (TextUtils.isEmpty(id))
                return "";

            for (ServiceList serviceList : getServiceList()) {
                if (serviceList.id.equals(id)) {
                    return serviceList.parent_id;
                }
            }
            return "";
        }

        /**
         * Update
         */
        public Date getUpdateAt() {
            return updateAt;
        }

        @Override
        public String toString() {
            return "ServiceData{" +
                    "serviceList=" + serviceList +
                    ", updateAt=" + updateAt +
                    '}';
        }
    }

}
