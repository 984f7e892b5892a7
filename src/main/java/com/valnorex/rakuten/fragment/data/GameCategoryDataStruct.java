/*
 * Holds one category tab's data (services, machine info, subcategories, banners) and derives the
 * list a list view shows from it. Each setter that changes the visible result calls
 * requestFilterRefresh, which rebuilds at once or, while a batch is open, defers a single rebuild
 * to the outermost endBatchUpdate. updateFilterItemList chains the campaign booth filter, the
 * subcategory pickup and the search queries, then either selects one parent level or removes
 * duplicate names. It then derives the TOP-page lists and gives their sizes to itemPos, which
 * getItem and getItemCount read. The parent id and search queries are read from application-wide
 * data, so changes made there show only after the next refresh.
 */
package com.valnorex.rakuten.fragment.data;

import android.text.TextUtils;

import com.valnorex.rakuten.JsonParse.BannerList;
import com.valnorex.rakuten.JsonParse.MachineInfo;
import com.valnorex.rakuten.JsonParse.ServiceList;
import com.valnorex.rakuten.JsonParse.SubCategory;
import com.valnorex.rakuten.MyApplication;
import com.valnorex.rakuten.global.EnumCategory;
import com.valnorex.rakuten.global.MLString;
import com.valnorex.rakuten.shared.ServiceListManager.CampaignBoothManager;
import com.valnorex.rakuten.utils.CalcItemPosition;

import java.util.ArrayList;
import java.util.HashSet;

public class GameCategoryDataStruct {
  public static final int VT_BANNER = 0;
  public static final int VT_HEADER_SPECIALPRIZE = 3;
  public static final int VT_HEADER_BACKBUTTON = 4;
  public static final int VT_HEADER_NEWPRIZE = 2;
  public static final int VT_FOOTER_MOREBUTTON = 5;
  public static final int VT_PRIZE = 1;

  public final EnumCategory TAB_INDEX;

  /**
   * Set by updateBannerList and passed to itemPos.calc on each rebuild.
   */
  boolean hasBanner = false;

  public String name;
  ArrayList<MachineInfo> infoArr;
  ArrayList<ServiceList> gameArr;
  public ArrayList<SubCategory> subCategoryArr;
  public ArrayList<SubCategory> playTypeSubCategoryArr;
  public ArrayList<BannerList> bannerArr;
  /**
   * Derived list, replaced as a whole on every rebuild; getItem and getItemCount read it.
   */
  ArrayList<ServiceList> onFilterGameArr;

  public CalcItemPosition itemPos = null;

  ArrayList<ServiceList> newPrizeListForTopPage = new ArrayList<ServiceList>();
  ArrayList<ServiceList> specialPrizeListForTopPage = new ArrayList<ServiceList>();

  /**
   * Counts nested open batches; needsFilterRefresh remembers a refresh requested while the count
   * is above zero.
   */
  private int batchUpdateDepth = 0;
  private boolean needsFilterRefresh = false;

  /**
   * Index into subCategoryArr; 0 means no pickup filter and also selects the "all" entry inserted
   * at position 0.
   */
  int currentPickupFilter = 0;

  public GameCategoryDataStruct(EnumCategory category) {
    TAB_INDEX = category;
    this.name = TAB_INDEX.getTitle();
    infoArr = new ArrayList<MachineInfo>();
    gameArr = new ArrayList<ServiceList>();
    onFilterGameArr = new ArrayList<ServiceList>();
    hasBanner = false;
    subCategoryArr = new ArrayList<SubCategory>();
    itemPos = new CalcItemPosition();
    playTypeSubCategoryArr = new ArrayList<SubCategory>();
    bannerArr = new ArrayList<BannerList>();
    // Builds the derived lists from empty data so that item queries work before any data arrives;
    // with currentPickupFilter at 0 the empty subCategoryArr is never indexed.
    updateFilterItemList();
  }

  /**
   * Only the TOP tab at root level (no parent id) gets TOP lists; every other case leaves both
   * lists empty. At most 9 new prizes are kept, in list order, so 12 new prizes give the first 9,
   * and one service can be in both lists.
   */
  private void createPrizeListForTOPCategory(ArrayList<ServiceList> targetList) {
    ArrayList<ServiceList> foundNewPrizeList = new ArrayList<ServiceList>();
    ArrayList<ServiceList> foundTopSpecialPrizeList = new ArrayList<ServiceList>();
    if (isTopPage() && isMatomeTop()) {
      for (ServiceList target: targetList) {
        if (target.isNewPrize()) {
          if (foundNewPrizeList.size() < 9) foundNewPrizeList.add(target);
        }

        if (target.isNinniMatomePrize()) {
          foundTopSpecialPrizeList.add(target);
        }
      }

      newPrizeListForTopPage = foundNewPrizeList;
      specialPrizeListForTopPage = foundTopSpecialPrizeList;
      return;
    }

    newPrizeListForTopPage = foundNewPrizeList;
    specialPrizeListForTopPage = foundTopSpecialPrizeList;
  }

  /**
   * An empty or null parentId selects the root entries whose parent_id is empty or null; any other
   * value selects entries whose parent_id equals it.
   */
  private ArrayList<ServiceList> fillterdServiceListFromMatomeParent(ArrayList<ServiceList> tagetList, String parentId) {
    boolean isTopQueary = TextUtils.isEmpty(parentId);

    ArrayList<ServiceList> retList = new ArrayList<ServiceList>();

    if (isTopQueary) {
      for (ServiceList bundle: tagetList) {
        if (TextUtils.isEmpty(bundle.parent_id)) {
          retList.add(bundle);
        }
      }
    } else {
      for (ServiceList bundle: tagetList) {
        if (parentId.equals(bundle.parent_id)) {
          retList.add(bundle);
        }
      }
    }

    return retList;
  }

  private ArrayList<ServiceList> fillterdServiceListFromSearchQuery(ArrayList<ServiceList> targeList, ArrayList<String> queries) {
    // With no queries the same list instance is returned, not a copy.
    if (queries.isEmpty()) return targeList;

    ArrayList<ServiceList> retArray = new ArrayList<ServiceList>();
    for (ServiceList serviceData: targeList) {
      if (serviceData.isHitSearchQuery(queries)) {
        retArray.add(serviceData);
      }
    }
    return retArray;
  }

  /**
   * Services without booth info are kept; those with is_visible_all equal to 0 are kept only if
   * the booth manager accepts their id; any other value is kept. A null input gives a new empty
   * list.
   */
  private ArrayList<ServiceList> filterCampaignBooth(ArrayList<ServiceList> targetList) {
    if (targetList == null) return new ArrayList<ServiceList>();

    ArrayList<ServiceList> filteredList = new ArrayList<ServiceList>();
    for (ServiceList service: targetList) {
      final ServiceList.CampaignBooth boothInfo = service.campaign_booth;
      if (boothInfo == null) {
        filteredList.add(service);
        continue;
      }

      if (boothInfo.is_visible_all == 0) {
        if (CampaignBoothManager.getInstance().isAcceptBooth(boothInfo.id )) {
          filteredList.add(service);
        }
        continue;
      }

      filteredList.add(service);
    }

    return filteredList;
  }

  private boolean isMatomeTop() {
    String parentId = MyApplication.getInstance().getGlobalData().getCurrentParentId(TAB_INDEX);
    return TextUtils.isEmpty(parentId);
  }

  private boolean isTopPage() {
    return TAB_INDEX == EnumCategory.TOP;
  }

  /**
   * Drops subcategories that no service in the current gameArr references, so the result depends
   * on gameArr being set first.
   */
  private ArrayList<SubCategory> pickupCleanUp(ArrayList<SubCategory>dirtyArray) {
    ArrayList<SubCategory> retArray = new ArrayList<SubCategory>();
    if (dirtyArray == null) return retArray;

    for (SubCategory subCategory: dirtyArray) {
      String id = subCategory.getId();
      if (hasServiceItemInList(id)) {
        retArray.add( subCategory);
      }
    }
    return retArray;
  }

  private void requestFilterRefresh() {
    // Inside a batch the rebuild is only recorded; endBatchUpdate performs it once when the depth
    // returns to 0.
    if (batchUpdateDepth > 0) {
      needsFilterRefresh = true;
      return;
    }

    updateFilterItemList();
  }

  private ServiceList serachServiceList(String name) {
    for (ServiceList bundle: gameArr) {
      if (name.equals(bundle.daiName())) {
        return bundle;
      }
    }
    return null;
  }

  /**
   * Keeps only booth entries, and only the first per daiName; for A(booth), A(booth), B(not booth)
   * the result is [first A].
   */
  private ArrayList<ServiceList> uniqPrizeList(ArrayList<ServiceList>targetList) {
    ArrayList<ServiceList> returnList = new ArrayList<ServiceList>();
    HashSet<String> names = new HashSet<String>();
    for (ServiceList target: targetList) {
      String name = target.daiName();
      if (! target.is_booth || names.contains(name)) continue;
      returnList.add(target);
      names.add(name);
    }
    return returnList;
  }

  private void updateFilterItemList() {
    ArrayList<ServiceList> filteredArray;
    filteredArray = filterCampaignBooth(gameArr);
    // Pickup filtering runs after the booth filter and before the search queries, narrowing the
    // same list at each step.
    filteredArray = filterSubcategoryItemList(filteredArray, this.currentPickupFilter);

    ArrayList<String> queries = MyApplication.getInstance().getGlobalData().getSearchQueryTextList();
    if (!queries.isEmpty()) {
      filteredArray = fillterdServiceListFromSearchQuery(filteredArray, queries);
    }

    String parentId = MyApplication.getInstance().getGlobalData().getCurrentParentId(TAB_INDEX);

    // Tabs other than FREE with no active search show one parent level; the FREE tab, or any
    // search, shows a flat list of unique booth entries instead.
    if (TAB_INDEX != EnumCategory.FREE && queries.isEmpty()) {
      this.onFilterGameArr = fillterdServiceListFromMatomeParent(filteredArray, parentId);
    } else {
      this.onFilterGameArr = uniqPrizeList(filteredArray);
    }

    createPrizeListForTOPCategory(this.onFilterGameArr);

    // itemPos is recalculated after the TOP lists, since it takes the size of the new prize list.
    itemPos.calc(TAB_INDEX,
                 parentId,
                 hasBanner,
                 this.newPrizeListForTopPage.size());
  }

  public void beginBatchUpdate() {
    batchUpdateDepth++;
  }

  public void changeMatomeParent(String parentId) {
    MyApplication.getInstance().getGlobalData().setCurrentParentId(TAB_INDEX, parentId);
    requestFilterRefresh();
  }

  public void changeQueryText() {
    requestFilterRefresh();
  }

  public void endBatchUpdate() {
    // An end call with no open batch is ignored, so the depth never drops below 0.
    if (batchUpdateDepth == 0) return;

    batchUpdateDepth--;
    // Only the outermost end rebuilds, and only if a refresh was requested during the batch.
    if (batchUpdateDepth == 0 && needsFilterRefresh) {
      needsFilterRefresh = false;
      updateFilterItemList();
    }
  }

  /**
   * Index 0 returns the input list itself; any other index must be valid for subCategoryArr. The
   * tab picks which service field holds the subcategory id; tabs without a case return the input
   * unchanged.
   */
  public ArrayList<ServiceList> filterSubcategoryItemList(ArrayList<ServiceList> targetList, int index) {

    if (index == 0) {
      return targetList;
    }

    ArrayList<ServiceList> filteredArray = new ArrayList<ServiceList>();

    SubCategory subCategoryItem = subCategoryArr.get(index);
    final String subCategoryId = subCategoryItem.getId();
    switch (TAB_INDEX) {
      case MAKERS:
        for (ServiceList serviceItem: targetList) {
          if (serviceItem.maker.contains(subCategoryId)) {
            filteredArray.add(serviceItem);
          }
        }
        break;

      case CHARACTERS:
        for (ServiceList serviceItem: targetList) {
          if (serviceItem.character.contains(subCategoryId)) {
            filteredArray.add(serviceItem);
          }
        }
        break;

      case PLAYTYPES:
        for (ServiceList serviceItem: targetList) {
          if (serviceItem.playtype.contains(subCategoryId)) {
            filteredArray.add(serviceItem);
          }
        }
        break;

      case GENRES:
        for (ServiceList serviceItem: targetList) {
          if (serviceItem.genre.contains(subCategoryId)) {
            filteredArray.add(serviceItem);
          }
        }
        break;

      case TAGS:
        if (index == 0) return targetList;

        for (ServiceList serviceItem: targetList) {
          for (ServiceList.PickupTag tagItem: serviceItem.getTags()) {
            if (tagItem.id.equals(subCategoryId)) {
              filteredArray.add(serviceItem);
            }
          }
        }
        break;

      default:
        return targetList;
    }

    return filteredArray;
  }

  /**
   * Returns an empty string when no play type subcategory has the id.
   */
  public String findPlayTypeImageById(String id) {
    for (SubCategory subCategory: playTypeSubCategoryArr) {
      if (subCategory.getId().equals(id)) {
        return subCategory.getImage();
      }
    }
    return "";
  }

  public String getDefaultPickup() {
    switch (TAB_INDEX) {
      case GENRES:
        return MLString.localized("#category_all_genre");

      case CHARACTERS:
        return MLString.localized("#category_all_character");

      case MAKERS:
        return MLString.localized("#category_all_maker");

      case TAGS:
        return MLString.localized("#category_all_pickup");

      case PLAYTYPES:
        return MLString.localized("#category_all_playtype");

      default:
        return "";
    }
  }

  /**
   * Needs both the service code and the product index to match; entries with a null service_code
   * are skipped.
   */
  public ServiceList getGameBundle(String serviceCode, int productIdx) {
    for (ServiceList service: gameArr) {
      if (service.service_code == null ||
          !service.service_code.equals(serviceCode)) {
        continue;
      }
      if (service.product_idx == productIdx) return service;
    }
    return null;
  }

  /**
   * Calls equals on serviceCode, so it must be non-null; entries with a null service_code never
   * match.
   */
  public ServiceList getGameBundle(String serviceCode) {
    for (ServiceList service: gameArr) {
      if (serviceCode.equals(service.service_code)) return service;
    }
    return null;
  }

  public MachineInfo getGameInfo(String serviceCode) {
    for (MachineInfo info: infoArr) {
      if (info.service_code.equals(serviceCode)) return info;
    }
    return null;
  }

  public ServiceList getItem(int position) {
    return itemPos.getItem(position, this.onFilterGameArr, this.newPrizeListForTopPage, this.specialPrizeListForTopPage);
  }

  public int getItemCount() {
    return itemPos.getItemCount(newPrizeListForTopPage.size(), specialPrizeListForTopPage.size(), this.onFilterGameArr.size());
  }

  /**
   * Returns the title of the service whose id equals the current parent id; empty at root level or
   * when no service matches.
   */
  public String getMatomeTitle() {
    String parentId = MyApplication.getInstance().getGlobalData().getCurrentParentId(TAB_INDEX);
    if (TextUtils.isEmpty(parentId)) return "";

    for (ServiceList bundle: gameArr) {
      if (parentId.equals(bundle.id)) {
        return bundle.service_title;
      }
    }

    return "";
  }

  /**
   * FREE always answers true and tabs without a case answer false, so pickupCleanUp keeps every
   * subcategory on FREE and none on such tabs.
   */
  public boolean hasServiceItemInList(String tagText) {
    switch (TAB_INDEX) {
      case MAKERS:
        for (ServiceList serviceItem: this.gameArr) {
          if (serviceItem.maker.contains(tagText)) {
            return true;
          }
        }
        return false;

      case CHARACTERS:
        for (ServiceList serviceItem: this.gameArr) {
          if (serviceItem.character.contains(tagText)) {
            return true;
          }
        }
        return false;

      case PLAYTYPES:
        for (ServiceList serviceItem: this.gameArr) {
          if (serviceItem.playtype.contains(tagText)) {
            return true;
          }
        }
        return false;

      case GENRES:
        for (ServiceList serviceItem: this.gameArr) {
          if (serviceItem.genre.contains(tagText)) {
            return true;
          }
        }
        return false;

      case TAGS:
        for (ServiceList serviceItem: this.gameArr) {
          ArrayList<ServiceList.PickupTag> tagList = serviceItem.getTags();
          for (ServiceList.PickupTag tagItem: tagList) {
            if (tagItem.id.equals(tagText)) {
              return true;
            }
          }
        }
        return false;

      case FREE:
        return true;

      default: return false;
    }
  }

  /**
   * Checks the raw service list, not the filtered one, so a tab can be non-empty while its filters
   * show nothing.
   */
  public boolean isEmpty() {
    return gameArr.isEmpty();
  }

  /**
   * A refresh is requested even when the index is unchanged; the return value only reports whether
   * it changed.
   */
  public boolean selectMenuSubcategory(int subCategoryIndex) {
    boolean changed = (this.currentPickupFilter != subCategoryIndex);
    this.currentPickupFilter = subCategoryIndex;
    requestFilterRefresh();
    return changed;
  }

  public void updateBannerList(ArrayList<BannerList> newBannerList) {
    this.bannerArr = newBannerList;
    // A null list is stored as is and counts as no banner.
    this.hasBanner = (newBannerList != null && !newBannerList.isEmpty());
    requestFilterRefresh();
  }

  /**
   * Machine info does not feed the filtered list, so no refresh is requested here or for the play
   * type list.
   */
  public void updateMachineInfo(ArrayList<MachineInfo> newInfoArray) {
    this.infoArr = newInfoArray;
  }

  public void updatePlayTypeSubCategoryList(ArrayList<SubCategory> newSubCategoryArr) {
    this.playTypeSubCategoryArr = newSubCategoryArr;
  }

  public void updateServiceList(ArrayList<ServiceList> newGameArray) {
    this.gameArr = newGameArray;
    requestFilterRefresh();
  }

  public void updateSubCategoryList(ArrayList<SubCategory> newSubcategoryArray) {
    // The "all" entry is added only when at least one subcategory survives; 3 incoming with 2
    // referenced give [all, s1, s2], size 3.
    this.subCategoryArr = pickupCleanUp(newSubcategoryArray);
    if (!this.subCategoryArr.isEmpty()) {
      this.subCategoryArr.add(0, new SubCategory( "-1", getDefaultPickup(), ""));
    }
    // A selection past the end of the new list falls back to "all".
    if (this.currentPickupFilter >= this.subCategoryArr.size()) this.currentPickupFilter = 0;
    requestFilterRefresh();
  }
}
