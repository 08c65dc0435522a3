/*
 * Keeps the state of one list screen: title, paging start, load-more flag, search mode and
 * keywords, sorting flag, the OrgUnit being browsed, and the accumulated SortableItem rows. Rows
 * grow through appendListData and reset through clearListData. getListData hands out the live
 * list, so changes callers make to it change this state. Title and keywords start as empty
 * strings, so neither is null until set that way.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.OrgUnit;

import java.util.ArrayList;
import java.util.List;

/**
 * 包装一个集合的数据的状态值
 */
public class ListState {
    private String title = "";

    private int start = 0;
    private boolean loadMoreEnable = false;

    private boolean searching = false;
    private String keywords;
    /**
     * Defaults to false.
     */
    private boolean sorting;

    private OrgUnit groupUnit = null;

    private List<SortableItem<?>> listData = new ArrayList<>();

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public boolean isLoadMoreEnable() {
        return loadMoreEnable;
    }

    public void setLoadMoreEnable(boolean isLoadMoreEnable) {
        this.loadMoreEnable = isLoadMoreEnable;
    }

    public ListState() {
        keywords = "";
    }

    public OrgUnit getGroupUnit() {
        return groupUnit;
    }

    public void setGroupUnit(OrgUnit groupUnit) {
        this.groupUnit = groupUnit;
    }

    public List<SortableItem<?>> getListData() {
        return listData;
    }

    public void appendListData(List<SortableItem<?>> listData) {
        // listData starts non-null and is never reassigned, so rows are always appended in order
        // with no duplicate check; passing a null list makes ArrayList.addAll throw.
        if (this.listData != null) {
            this.listData.addAll(listData);
        }
    }

    public void clearListData() {
        if (null != listData) {
            listData.clear();
        }
    }

    public boolean isSearching() {
        return searching;
    }

    public void setSearching(boolean isSearch) {
        this.searching = isSearch;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isSorting() {
        return sorting;
    }

    public void setSorting(boolean isSorting) {
        this.sorting = isSorting;
    }
}
