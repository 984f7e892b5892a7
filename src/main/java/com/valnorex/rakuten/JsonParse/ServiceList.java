/*
 * Models one listing entry as Gson fills it from JSON, including nested campaign booth data and
 * loosely typed tag entries, with read helpers over the raw fields. The sound and animation
 * getters turn null into empty strings, the image helpers prefix service_image with a
 * resized-image URL on Constants.IMAGE_SERVER, and the date and search helpers decide whether the
 * entry is new or matches user queries. Two copy paths exist: deepCopy round-trips the whole
 * object through Gson, while copyForTopResponse copies field by field, clears playtype_icon and
 * shortens service_image to its trailing path segments.
 */
package com.valnorex.rakuten.JsonParse;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valnorex.rakuten.global.Constants;
import com.google.gson.Gson;

import java.text.Normalizer;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

public class ServiceList {

    /**
     * Non-static inner class, so each booth belongs to an enclosing ServiceList; copyCampaignBooth
     * binds the copy to the new object.
     */
    public class CampaignBooth {
        public int     id                 ;
        public String  title              ;
        public int     use_campaign_point ;
        public String  icon_image         ;
        public String  non_target_message ;
        public String  info_url           ;
        public boolean can_play           ;
        public int     is_visible_all     ;
        public String  point              ;

        @NonNull
        @Override
        public String toString() {
            String result = "id:" + id   + "\ntitle:" + title;
                   result = result + "\ncan_play:" + can_play;
                   result = result + "\nnon_target_message:" + non_target_message;
                   result = result + "\ninfo_url:" + info_url;
                   result = result + "\nis_visible_all:" + is_visible_all;
            return result;
        }
    }

    public class PickupTag {
        public String id;
        public String icon_image;
    }

    public String bgm_play;
    public String ani_playstart;
    public String ani_prizeout;
    public String bgm_advertise;
    public String bgm_judge;

    public String se_playstart;
    public String se_prizeout;
    public String se_move_x;
    public String se_move_y;
    public String se_move_joystick;
    public String se_move_down;
    public String se_move_catch;

    public String changestr;
    public ArrayList<String> character;
    public String dai_display;
    public String dai_no;
    public ArrayList<String> genre;
    public String machine_type;
    public int machine_id;
    public ArrayList<String> maker;
    public ArrayList<String> playtype;
    public String playtype_icon;
    public int product_count;
    public int product_idx;
    public int pt_ivtcount;
    public String service_code;
    public int service_product_id;
    public String service_startdate;
    public String service_enddate;
    /**
     * Private, yet Gson still fills it by reflection; getServiceImageFullPath turns it into a full
     * URL.
     */
    private String service_image;
    public int service_price;
    public Integer price_ticket;
    public String service_title;
    public int service_type;
    public ArrayList<Object> tags;
    /**
     * The Boolean and Integer fields stay null when the JSON omits them, whereas the int fields
     * default to 0.
     */
    public Boolean is_premium;
    public CampaignBooth campaign_booth;
    public Boolean is_booth;
    public String id;
    public String parent_id;


    @Nullable
    public Integer getDaiNo(){

        // Every "dai_" occurrence is removed before parsing, so "dai_12" gives 12; "dai_x" fails
        // to parse, logs the stack trace and yields null, as do null and empty values.
        if (!TextUtils.isEmpty(dai_no)){
            String number = dai_no.replace("dai_" ,"");
            try {
                return Integer.parseInt(number);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return null;
    }


    @NonNull
    public String daiName(){

        // Both parts must be set; "dai_3" with dai_display "A" gives "3A", otherwise the result is
        // "".
        if (dai_no !=null && dai_display != null){
            String number = dai_no.replace("dai_" ,"");
            return number + dai_display;
        }
        return "";
    }


    public String getSEPlayStart(){
        // These sound and animation getters map null to "" so callers can test with isEmpty and
        // need no null check.
        return se_playstart != null ? se_playstart : "";
    }

    public String getSEPrizeOut(){
        return se_prizeout != null ? se_prizeout : "";
    }

    public String getSEMoveX(){
        return se_move_x != null ? se_move_x : "";
    }

    public String getSEMoveY(){
        return se_move_y != null ? se_move_y : "";
    }

    public String getSEMoveJoystick(){
        return se_move_joystick != null ? se_move_joystick : "";
    }

    public String getSEMoveDown(){
        return se_move_down != null ? se_move_down : "";
    }

    public String getSEMoveCatch(){
        return se_move_catch != null ? se_move_catch : "";
    }

    public String getAniPlayStart(){
        return ani_playstart != null ? ani_playstart : "";
    }

    public String getAniPrizeOut(){
        return ani_prizeout != null ? ani_prizeout : "";
    }


    public String getBGMPlay(){
        return bgm_play != null ? bgm_play : "";
    }

    public String getBGMAdvertise(){
        return bgm_advertise != null ? bgm_advertise : "";
    }

    @NonNull
    public ArrayList<PickupTag> getTags(){

        ArrayList<PickupTag> pickupTagList = new ArrayList<>();

        // Gson reads JSON objects inside the untyped tags list as maps (LinkedTreeMap, an
        // AbstractMap) and bare numbers as Double, so each element is either an object with id and
        // icon_image or a plain id.
        for (Object elementObject : tags){
            
            PickupTag pickupTag = new PickupTag();
            if (elementObject instanceof AbstractMap){
                AbstractMap tagMap = (AbstractMap) elementObject;
                pickupTag.id = toStringTagId(tagMap.get("id"));
                // String.valueOf turns a missing icon_image into the text "null" rather than a
                // null reference; plain ids leave icon_image null.
                pickupTag.icon_image = String.valueOf(tagMap.get("icon_image"));
            }else{
                pickupTag.id = toStringTagId(elementObject);
            }
            pickupTagList.add(pickupTag);
        }
        return pickupTagList;
    }


    private String toStringTagId(Object rawIdentifier){

        // Whole numbers arrive from Gson as Double, so 12.0 becomes "12" rather than "12.0"; the
        // int cast drops any fraction, so 12.9 also gives "12".
        if (rawIdentifier instanceof Double){

            double dIdentifier = (Double) rawIdentifier;
            return String.valueOf((int) dIdentifier);
        }
        return rawIdentifier.toString();
    }

    private String getServiceImageBase() {
        return Constants.IMAGE_SERVER + "RIS.php?w=250&h=250&img=images/prizes/";
    }

    private String getNiniMatomeImageBase() {
        return Constants.IMAGE_SERVER + "RIS.php?w=250&h=250&img=images/booth-display-groups/";
    }

    @NonNull
    public String getServiceImageFullPath(){
        // Display-group entries use the booth-display-groups directory and all others the prizes
        // directory, both at 250 by 250; service_image is appended as it is.
        if (isNinniMatomePrize()) return getNiniMatomeImageBase() + service_image;
        return getServiceImageBase() + service_image;
    }

    public boolean isNinniMatomePrize(){
        // Needs the "display-group-" prefix and exactly three dash-separated parts:
        // "display-group-12" qualifies, "display-group-1-2" has four parts and does not, and
        // "display-group-" splits into two because split drops trailing empty strings.
        if (!id.startsWith("display-group-")) return false;
        String[] edArray = id.split("-");
        return edArray.length == 3;
    }



    @SuppressLint("NewApi")
    public boolean isNewPrize(){

        if (!TextUtils.isEmpty(this.service_startdate)){

            LocalDate startDate = null;
            try{
                // Expects yyyy-MM-dd; another format or an impossible date makes the entry not
                // new.
                startDate = LocalDate.parse(this.service_startdate , DateTimeFormatter.ISO_LOCAL_DATE);
            }catch (Exception e){
                return false;
            }

            LocalDate todayDate = LocalDate.now();
            // An entry starting on day S counts as new from S through S+6 and stops on S+7 because
            // the test is strictly less than; start dates in the future also count as new.
            LocalDate newUntilDate = startDate.plusDays(7L);

            if (todayDate.compareTo(newUntilDate) < 0){
                return true;
            }
            return false;
        }
        return false;
    }


    public boolean isHitSearchQuery(@NonNull ArrayList<String> searchQueryStrs){

        // Only booth entries take part in search.
        if (!is_booth) {
            return false;
        }

        String daiNoStr = "";
        if (!TextUtils.isEmpty(this.dai_no)) {
            // The machine number is appended to the title, so for title "Title" on "dai_7" the
            // text searched is "Title7" and a query of "7" also matches.
            daiNoStr = this.dai_no.replace("dai_", "");
        }
        String originalTitle = this.service_title;
        String title_dai = originalTitle + daiNoStr;
        // The title gets only NFC while queries get NFKC, so full-width letters or digits in a
        // query are folded to ASCII but the same characters in the title are not, and such a query
        // will not find them.
        String normalizedTitle = Normalizer.normalize(title_dai, Normalizer.Form.NFC);
        for (String query : searchQueryStrs) {
            String normalizedSearchQuery = Normalizer.normalize(query, Normalizer.Form.NFKC);
            // Case-sensitive substring test: the first matching query returns true, an empty query
            // string matches any booth, and an empty list returns false.
            if (normalizedTitle.indexOf(normalizedSearchQuery) >= 0) {
                return true;
            }
        }
        return false;
    }

    public ServiceList deepCopy(){
        Gson gson = new Gson();
        // Round-trips through Gson JSON, so the copy shares no lists, maps or booth object with
        // this one and includes the private service_image.
        ServiceList result = gson.fromJson(gson.toJson(this), ServiceList.class);
        return result;
    }

    public ServiceList copyForTopResponse(){

        ServiceList result = new ServiceList();

        result.changestr = this.changestr;
        result.character = this.copyStringList(this.character);
        result.dai_display = this.dai_display;
        result.dai_no = this.dai_no;
        result.genre = this.copyStringList(this.genre);
        result.machine_type = this.machine_type;
        result.machine_id = this.machine_id;
        result.maker = this.copyStringList(this.maker);
        result.playtype = this.copyStringList(this.playtype);
        // playtype_icon is not carried over; the copy always has it null.
        result.playtype_icon = null;
        result.product_count = this.product_count;
        result.product_idx = this.product_idx;
        result.pt_ivtcount = this.pt_ivtcount;
        result.service_code = this.service_code;
        result.service_product_id = this.service_product_id;
        result.service_startdate = this.service_startdate;
        result.service_enddate = this.service_enddate;
        result.service_image = this.normalizeServiceImageForTopResponse();
        result.service_price = this.service_price;
        result.price_ticket = this.price_ticket;
        result.service_title = this.service_title;
        result.service_type = this.service_type;
        // Lists and tag maps are new containers, but their elements are the same objects as in
        // this entry.
        result.tags = this.copyTags(this.tags);
        result.is_premium = this.is_premium;
        result.campaign_booth = this.copyCampaignBooth(result);
        result.is_booth = this.is_booth;
        result.id = this.id;
        result.parent_id = this.parent_id;
        result.bgm_play = this.bgm_play;
        result.bgm_advertise = this.bgm_advertise;
        result.bgm_judge = this.bgm_judge;

        result.se_playstart = this.se_playstart;
        result.se_prizeout = this.se_prizeout;
        result.se_move_x = this.se_move_x;
        result.se_move_y = this.se_move_y;
        result.se_move_joystick = this.se_move_joystick;
        result.se_move_down = this.se_move_down;
        result.se_move_catch = this.se_move_catch;

        result.ani_playstart = this.ani_playstart;
        result.ani_prizeout = this.ani_prizeout;
        return result;
    }


    private String normalizeServiceImageForTopResponse(){
        if (TextUtils.isEmpty(this.service_image)) return this.service_image;
        String[] pathSplitList = this.service_image.split("/");
        // Uses "display-group" without the trailing dash, unlike isNinniMatomePrize, and also
        // needs parent_id to be null or empty.
        if (this.id != null && this.id.startsWith("display-group") && TextUtils.isEmpty(this.parent_id)){
            // 親IDのない表示グループはファイル名のみ
            return pathSplitList.length > 0 ? pathSplitList[pathSplitList.length -1] : this.service_image;
        }else{
            // ファイル名からみて、3番目の要素自身も含めて確保
            int startIndex = Math.max(0, pathSplitList.length -3);
            // For "images/prizes/x/y.png" startIndex is 4 - 3 = 1, giving "prizes/x/y.png"; paths
            // of three or fewer segments come back whole.
            StringBuilder imagePathBuffer = new StringBuilder();
            for (int i = startIndex ; i < pathSplitList.length ; i ++){
                if (i > startIndex) imagePathBuffer.append("/");
                imagePathBuffer.append(pathSplitList[i]);
            }
            return imagePathBuffer.toString();
        }
    }


    private ArrayList<Object> copyTags(@Nullable ArrayList<Object> copyTarget){
        if (copyTarget == null) return null;
        ArrayList<Object> dst = new ArrayList<>(copyTarget.size());
        for (Object element : copyTarget){
            if (element instanceof Map){
                Map elementMap = (Map) element;
                // LinkedHashMap keeps the source map's iteration order; keys and values are copied
                // by reference, so nested values stay shared.
                Map newMap = new LinkedHashMap();
                for (Object mapEntryObj : elementMap.entrySet()){
                    Map.Entry mapEntry = (Map.Entry) mapEntryObj;
                    newMap.put(mapEntry.getKey() , mapEntry.getValue());
                }
                dst.add(newMap);
            }else{
                dst.add(element);
            }
        }
        return dst;
    }


    private ArrayList<String> copyStringList(@Nullable ArrayList<String> copyTarget){
        if (copyTarget != null){
            // A new list holding the same String elements; a null source gives null so a missing
            // JSON key stays missing.
            return new ArrayList<>(copyTarget);
        }else{
            return null;
        }
    }

    private CampaignBooth copyCampaignBooth(ServiceList dst){

        if (this.campaign_booth == null){
            return null;
        }

        CampaignBooth src = this.campaign_booth;
        // Every booth field is a primitive or a String, so copying them one by one leaves nothing
        // mutable shared with the source.
        CampaignBooth result = dst.new CampaignBooth();
        result.id = src.id;
        result.title = src.title;
        result.use_campaign_point = src.use_campaign_point;
        result.icon_image = src.icon_image;
        result.non_target_message = src.non_target_message;
        result.info_url = src.info_url;
        result.can_play = src.can_play;
        result.is_visible_all = src.is_visible_all;
        result.point = src.point;
        return result;
    }

}
