/*
 * Holds the list of accepted campaign booth ids and checks single booths against the server.
 * refreshAcceptIds parses the id array from the network response and replaces the held list before
 * reporting success. checkCampaignBooth logs the outcome and passes the JSON to
 * handleCampaignBoothResponse, which maps the result code to a can-play flag and a point count.
 * Every path ends in a call to the supplied callback.
 */
package com.valnorex.rakuten.shared.ServiceListManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CampaignBoothManager {
    private static CampaignBoothManager instance;
    private List<Integer> acceptIds = new ArrayList<>();
    /**
     * Creates the shared instance on the first call and returns that same instance afterwards.
     */
    public static CampaignBoothManager getInstance() {
        if (instance == null) {
            instance = new CampaignBoothManager();
        }

        return instance;
    }

    public List<Integer> getAcceptIds() {
        return acceptIds;
    }

    public void setAcceptIds(List<Integer> list) {
        // Stores the given list itself, so isAcceptBooth reads whatever that list later contains.
        acceptIds = list;
    }

    public boolean isAcceptBooth(int id) {
        // The int is boxed to Integer, so List.contains matches by value; for example, 5 matches a
        // stored 5.
        return acceptIds.contains(id);
    }

    // 配信ID取得
    public void refreshAcceptIds(ServiceListManager.CampaignBoothListCallback callback) {
        ServiceListManager.getInstance().networkService.getRequestCampaignBoothAcceptIds(new ServiceListNetworkService.NetworkCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    JSONArray jsonArray = result.getJSONArray("campaign_booth_access_ids");
                    List<Integer> ids = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        ids.add(jsonArray.getInt(i));
                    }
                    // This line runs only if every element parsed. A missing key or a non-integer
                    // entry jumps to the catch, which keeps the previous ids and reports false.
                    CampaignBoothManager.this.setAcceptIds(ids);
                    callback.onResult(true);
                } catch (Exception e) {
                    callback.onResult(false);
                }
            }

            @Override
            public void onFailure(Exception e) {
                callback.onResult(false);
            }
        });
    }

    // ブースチェック
    public void checkCampaignBooth(int boothId, ServiceListManager.CampaignBoothCallback callback) {
        ServiceListManager.getInstance().networkService.checkCampaignBooth(boothId, new ServiceListNetworkService.NetworkCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                ServiceListManager.getInstance().SLLog("キャンペーンブースチェック成功(캠페인 부스 체크 성공): " + result.toString());
                CampaignBoothManager.this.handleCampaignBoothResponse(result, callback);
            }

            @Override
            public void onFailure(Exception e) {
                ServiceListManager.getInstance().SLLog("キャンペーンブースチェック失敗(캠페인 부스 체크 실패): " + e.getMessage());
                // A network failure passes a null point, unlike the parse failures below, which
                // pass 0.
                callback.onResult(false, null);
            }
        });
    }

    // レスポンス処理
    private void handleCampaignBoothResponse(JSONObject response, ServiceListManager.CampaignBoothCallback callback) {
        try {
            String resultCode = response.optString("result", "");
            byte resultCase = -1;
            // The hash is compared before equals. resultCase ends as 0 for "200" and 1 for "1370",
            // and stays -1 for any other code, including a missing result.
            int resultCodeHash = resultCode.hashCode();
            // 獲得ポイント
            Integer point = 0;
            if (resultCodeHash != 49586) {
                if (resultCodeHash == 1510523 && resultCode.equals("1370")) resultCase = 1;
            } else if (resultCode.equals("200")) resultCase = 0;

            switch (resultCase) {
                case 0:
                    boolean canPlay = response.optBoolean("can_play", false);
                    // Point stays 0 when the key is absent, and optInt also yields 0 when the
                    // value is not numeric.
                    if (response.has("point")) {
                        point = response.optInt("point");
                    }
                    callback.onResult(canPlay, point);
                    return;
                case 1:
                    // Code "1370" is reported as not playable, with point still at its default of
                    // 0.
                    callback.onResult(false, point);
                    return;
            }
            // Any other code, for example "500", falls out of the switch and is reported as not
            // playable with 0 points.
            callback.onResult(false, point);
        } catch (Exception e) {
            callback.onResult(false, 0);
        }
    }

}
