package com.prilevio.models;

import java.util.List;

/**
 * Holds one page of topics with a total count and a last-page flag. getLastPage reads an unset or
 * null flag as false, and total is 0 until setTotal runs.
 */
public class TopicListModel {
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

    public List<Topic> getList() {
        return list;
    }

    public void setList(List<Topic> list) {
        this.list = list;
    }

    private List<Topic> list;
}
