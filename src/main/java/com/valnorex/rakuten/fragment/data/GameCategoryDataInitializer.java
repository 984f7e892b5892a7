/*
 * Copies parsed server responses into a GameCategoryDataStruct for one category tab, and supplies
 * the order in which tabs should be filled. populateCategory runs three apply steps inside one
 * begin/end batch on the struct, so the filter rebuild that each setter requests runs once, at the
 * outermost end. The TOP tab takes its services from the top response and every other tab takes
 * them from the prize response, while the "others" response applies to every tab. Each apply step
 * returns without touching the struct when its response or the response's data is null.
 */
package com.valnorex.rakuten.fragment.data;

import com.valnorex.rakuten.JsonParse.ResponseServiceOthers;
import com.valnorex.rakuten.JsonParse.ResponseServicePrizes;
import com.valnorex.rakuten.JsonParse.ResponseServicePrizesTop;
import com.valnorex.rakuten.JsonParse.ServiceList;
import com.valnorex.rakuten.global.EnumCategory;

import java.util.ArrayList;
import java.util.List;

public final class GameCategoryDataInitializer {
  private GameCategoryDataInitializer() {
  }

  private static void applyOtherData(
      GameCategoryDataStruct dataStruct,
      EnumCategory tabIndex,
      ResponseServiceOthers responseServiceOthers) {
    if (responseServiceOthers == null || responseServiceOthers.getData() == null) {
      return;
    }
    ResponseServiceOthers.OtherData otherData = responseServiceOthers.getData();
    dataStruct.updateBannerList(otherData.findBanner(tabIndex));
    dataStruct.updateMachineInfo(otherData.getMachineInfoList());
    dataStruct.updateSubCategoryList(otherData.getSubCategoryList(tabIndex));
    dataStruct.updatePlayTypeSubCategoryList(
        otherData.getSubCategoryList(EnumCategory.PLAYTYPES));
  }

  private static void applyPrizeData(
      GameCategoryDataStruct dataStruct,
      EnumCategory tabIndex,
      ResponseServicePrizes responseServicePrizes) {
    if (tabIndex == EnumCategory.TOP || responseServicePrizes == null
        || responseServicePrizes.getData() == null) {
      return;
    }
    dataStruct.updateServiceList(
        responseServicePrizes.getData().findSeviceList(tabIndex));
  }

  private static void applyTopData(
      GameCategoryDataStruct dataStruct,
      EnumCategory tabIndex,
      ResponseServicePrizesTop responseServicePrizesTop) {
    if (tabIndex != EnumCategory.TOP || responseServicePrizesTop == null
        || responseServicePrizesTop.getData() == null) {
      return;
    }
    // New prizes go before display groups, so they come first in gameArr and keep that lead when
    // filtered.
    ArrayList<ServiceList> serviceList = new ArrayList<ServiceList>();
    serviceList.addAll(responseServicePrizesTop.getData().getNewPrizeList());
    serviceList.addAll(responseServicePrizesTop.getData().getDisplayGroupList());
    dataStruct.updateServiceList(serviceList);
  }

  /**
   * Returns the current category first, then every other value in declaration order, each exactly
   * once; for values [A, B, C] and current B the result is [B, A, C].
   */
  public static List<EnumCategory> buildInitializationOrder(EnumCategory currentCategory) {
    ArrayList<EnumCategory> initializationOrder =
        new ArrayList<EnumCategory>(EnumCategory.values().length);
    initializationOrder.add(currentCategory);
    for (EnumCategory tabIndex : EnumCategory.values()) {
      if (tabIndex != currentCategory) {
        initializationOrder.add(tabIndex);
      }
    }
    return initializationOrder;
  }

  public static void populateCategory(
      GameCategoryDataStruct dataStruct,
      EnumCategory tabIndex,
      ResponseServicePrizes responseServicePrizes,
      ResponseServiceOthers responseServiceOthers,
      ResponseServicePrizesTop responseServicePrizesTop) {
    // Opening the batch makes the setters inside only mark a refresh as needed, instead of
    // rebuilding the filtered list after each one.
    dataStruct.beginBatchUpdate();
    try {
      applyTopData(dataStruct, tabIndex, responseServicePrizesTop);
      applyPrizeData(dataStruct, tabIndex, responseServicePrizes);
      // This step runs after the service list is replaced, so pickupCleanUp inside
      // updateSubCategoryList checks subcategories against the new gameArr.
      applyOtherData(dataStruct, tabIndex, responseServiceOthers);
    } finally {
      // Closing in finally keeps the batch depth balanced when an apply step throws, so later
      // single updates on this struct still refresh immediately.
      dataStruct.endBatchUpdate();
    }
  }
}
