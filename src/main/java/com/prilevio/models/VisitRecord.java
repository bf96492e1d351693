package com.prilevio.models;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * A visit to the pet (item type 2), or a local date header of the list (item type 1, only a
 * title). interType "1" is a feeding, anything else a play.
 */
public class VisitRecord implements MultiItemEntity {
    private int itemType;
    private String title;
    private String date;
    private String interType;
    private String interactorName;
    private String desc;
    private String visitTime;

    @Override
    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getInterType() {
        return interType;
    }

    public String getInteractorName() {
        return interactorName;
    }

    public String getDesc() {
        return desc;
    }

    public String getVisitTime() {
        return visitTime;
    }
}
