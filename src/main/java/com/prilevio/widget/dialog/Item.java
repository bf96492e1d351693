/*
 * Supplies the rows shown by the PickerView library: each Item carries display text and an integer
 * id, and static factories build a fresh list of options on every call. Only the status and sex
 * lists set explicit ids; every other list uses the one-argument constructor, so its items keep id
 * 0 and a selection from it can only be told apart by its text.
 */
package com.prilevio.widget.dialog;

import java.util.ArrayList;
import java.util.List;

import top.defaults.view.PickerView;

public class Item implements PickerView.PickerItem {

    /**
     * Defaults to 0 when the text-only constructor is used. The sex list also assigns 0 on
     * purpose, so id 0 alone does not show whether an id was set.
     */
    private int id;
    private String text;

    public Item(String text) {
        this.text = text;
    }

    public Item(String text,int id) {
        this.id =  id;
        this.text = text;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public String getText() {
        return this.text;
    }

    /**
     * Builds 42 items labelled "Item 0" through "Item 41", all with id 0.
     */
    public static List<Item> sampleItems() {
        List<Item> items = new ArrayList<>();
        for (int i = 0; i < 42; i++) {
            items.add(new Item("Item " + i));
        }
        return items;
    }

    public static List<Item> getStatus() {
        List<Item> items = new ArrayList<>();
        // The ids are 1, 2 and -1 in this order, so callers can map a picked status back to a
        // code.
        items.add(new Item("本地",1));
        items.add(new Item("异地",2));
        items.add(new Item("无",-1));
        return items;
    }

    public static List<Item> getSex() {
        List<Item> items = new ArrayList<>();
        items.add(new Item("男",1));
        items.add(new Item("女",0));
        return items;
    }

    public static List<Item> getYears() {
        List<Item> items = new ArrayList<>();
        for (int i = 0; i < 40; i++) {
            // i+1 is added as an integer before any string joins it, so i = 0 gives the label "1"
            // plus the suffix, not "01", and the labels run from 1 to 40.
            items.add(new Item(i+1 + "" + "年"));
        }
        return items;
    }

    public static List<Item> getMonths() {
        List<Item> items = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            // Same evaluation order as the year list, giving twelve labels numbered 1 to 12.
            items.add(new Item(i+1 + "" + "月"));
        }
        return items;
    }

    public static List<Item> getJobs() {
        List<Item> items = new ArrayList<>();
            // These options carry no id, so a picked job is identified by its text.
            items.add(new Item("国企员工"));
            items.add(new Item("在校学生"));
            items.add(new Item("公务员"));
            items.add(new Item("私企员工"));
            items.add(new Item("自由职业者"));
            items.add(new Item("已退休职工"));
            items.add(new Item("其他"));
        return items;
    }

    public static List<Item> getIncomes() {
        List<Item> items = new ArrayList<>();
            // The bands are in ascending order, and like the job list they keep id 0.
            items.add(new Item("3500以下"));
            items.add(new Item("3500~5000"));
            items.add(new Item("5000~10000"));
            items.add(new Item("10000~20000"));
            items.add(new Item("20000~30000"));
            items.add(new Item("30000以上"));
        return items;
    }

    public static List<Item> getPlatforms() {
        List<Item> items = new ArrayList<>();
        items.add(new Item("新浪微博"));
        items.add(new Item("微信"));
        return items;
    }
}
