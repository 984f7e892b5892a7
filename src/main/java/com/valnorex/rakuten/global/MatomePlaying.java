/*
 * Works out, from a service list, which matome ids are in play for each dai number: each booth's
 * parent id plus that parent's ancestors. setServiceList builds this map and stores it, and
 * getPlayingIdList reads one entry from it. The build joins two maps, dai number to booth parent
 * ids and matome id to parent ids, and walks up the second one with a depth-limited recursive
 * search.
 */
package com.valnorex.rakuten.global;

import android.text.TextUtils;

import com.valnorex.rakuten.JsonParse.ServiceList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MatomePlaying {
    Map<Integer, Set<String>> daiParentIdList = new HashMap<>();

    ArrayList<ServiceList> serviceList;

    public MatomePlaying(){

    }

    /**
     * Only booth entries count here. The dai_ prefix is stripped and the rest parsed, so dai_3
     * becomes key 3. Entries with an empty or non-numeric dai_no, or an empty parent_id, are
     * skipped. Several booths on one dai collect their parent ids in one set.
     */
    private Map<Integer, Set<String>> createDaiParentList(ArrayList<ServiceList> serviceList) {
        Map<Integer, Set<String>> retMap = new HashMap<>();

        for (ServiceList service : serviceList) {
            if(!service.is_booth) continue;

            String dai_no = service.dai_no;
            if(TextUtils.isEmpty(dai_no)) continue;

            dai_no = dai_no.replace("dai_", "");

            int intPos = 0;
            try{
                intPos = Integer.parseInt(dai_no);
            } catch (Exception e){
                continue;
            }

            String pId = service.parent_id;
            if(TextUtils.isEmpty(pId)) continue;

            Set<String> hSet = retMap.get(intPos);
            if (hSet == null) {
                hSet = new HashSet<>();
            }
            hSet.add(pId);

            retMap.put(intPos, hSet);
        }

        return retMap;
    }
    private Map<String, Set<String>> createMatomeParentList(ArrayList<ServiceList> serviceList) {
        Map<String, Set<String>> retMap = new HashMap<>();

        for (ServiceList service : serviceList) {

            // Only non-booth entries describe the matome tree.
            if (service.is_booth) continue;

            String parentId = service.parent_id;
            if (!TextUtils.isEmpty(parentId)) {
                // 親マトメIDがない場合も作成しておく
                if (!retMap.containsKey(parentId)) {
                    retMap.put(parentId, new HashSet<>());
                }
            }

            String id = service.id;
            if (!TextUtils.isEmpty(id)) {
                if (!retMap.containsKey(id)) {
                    retMap.put(id, new HashSet<>());
                }
            }

            // An entry with both ids records parentId as a parent of id. An id listed more than
            // once with different parents keeps all of them in its set.
            if (!TextUtils.isEmpty(parentId) && !TextUtils.isEmpty(id)) {
                Set<String> set = retMap.get(id);
                set.add(parentId);
                retMap.put(id, set);
            }
        }

        return retMap;
    }



    // 親と先祖を返す
    // depth 3 なら 親と親の親までを返す
    private Set<String> searchParent(String id, Map<String, Set<String>> parentList, int depth) {
        Set<String> hSet = new HashSet<>();

        // Each level uses up one unit of depth, and recursion stops at zero, so a depth of d
        // returns d-1 ancestor levels. This bound also ends the walk if the parent links form a
        // loop.
        int newDepth = depth - 1;

        // A parent id that no group names has no set, so no ancestors are known for it.
        if (newDepth > 0 && parentList.containsKey(id)) {
            for (String parentId : parentList.get(id)) {
                Set<String> pList = searchParent(parentId, parentList, newDepth);

                hSet.add(parentId);
                hSet.addAll(pList);
            }
        }

        return hSet;
    }

    //現在プレイしているマトメの親マトメIDを返す
    public Set<String> getPlayingIdList(int dai_uno){
        // A dai number with no booth gives a new empty set rather than null.
        if(daiParentIdList.containsKey(dai_uno)){
            return daiParentIdList.get(dai_uno);
        } else {
            return new HashSet<>();
        }
    }

    /**
     * Worked example: a booth on dai_2 with parent m1, and a matome m1 with parent m0, give the
     * map 2 to {m1, m0}. A depth of 10 reaches up to nine ancestor levels above the booth parent.
     */
    public Map<Integer, Set<String>> saveParentIdList(ArrayList<ServiceList> serviceList) {
        //親マトメを最大で10までさかのぼったIDリストを保持する
        Map<Integer, Set<String>> playing = new HashMap<>(); // 戻り値

        Map<String, Set<String>> matomeParentList = createMatomeParentList(serviceList); // key: matome id, value: parent ids
        Map<Integer, Set<String>> daiParentList = createDaiParentList(serviceList);      // key: dai_no , value:parent list

        // dai_no毎に回す
        for (int daiNo : daiParentList.keySet()) {
            // すべてのブースからさかのぼる
            for (String boothParentId : daiParentList.get(daiNo)) {
                // 現在のブースマトメが属する親マトメを探す
                Set<String> parentList = searchParent(boothParentId, matomeParentList, 10);

                // 既存のリストも追加
                if (playing.containsKey(daiNo)) {
                    // Merges the ids found for earlier booths on the same dai, so the stored set
                    // is the union over all of its booths.
                    parentList.addAll(playing.get(daiNo));
                }

                // ブースの親マトメIDをリストに追加
                parentList.add(boothParentId);

                playing.put(daiNo, parentList);
            }
        }

        // 現在遊んでるマトメリスト
        return playing;
    }

    /**
     * Replaces the previous result completely, so dai numbers absent from the new list no longer
     * have entries.
     */
    public void setServiceList(ArrayList<ServiceList> serviceList) {
        this.serviceList = serviceList;
        // 現在解析している matome とdaiの親リストを作る
        daiParentIdList = saveParentIdList(serviceList);
    }

}
