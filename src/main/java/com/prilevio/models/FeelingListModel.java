/*
 * Holds one page of feelings and whether it is the last page; getLastPage reports false when the
 * flag was never set or was set to null.
 */
package com.prilevio.models;

import java.util.List;

public class FeelingListModel {
    private Boolean isLastPage;

    public Boolean getLastPage() {
        return isLastPage == null?false:isLastPage;
    }

    public void setLastPage(Boolean lastPage) {
        isLastPage = lastPage;
    }

    public List<Feeling> getList() {
        return list;
    }

    public void setList(List<Feeling> list) {
        this.list = list;
    }

    private List<Feeling> list;
}
