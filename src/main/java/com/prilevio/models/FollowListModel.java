/*
 * Holds one page of follow records, a total count and a last-page flag. getLastPage turns an unset
 * or null flag into false, and total is 0 until setTotal runs.
 */
package com.prilevio.models;

import java.util.List;

public class FollowListModel {
    private Boolean isLastPage;
    private int total;

    public Boolean getLastPage() {
        return isLastPage == null?false:isLastPage;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setLastPage(Boolean lastPage) {
        isLastPage = lastPage;
    }

    public List<FollowRecord> getList() {
        return list;
    }

    public void setList(List<FollowRecord> list) {
        this.list = list;
    }

    private List<FollowRecord> list;
}
