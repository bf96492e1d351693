package com.prilevio.models;

import java.util.List;

/**
 * A page of visits to the signed-in user's pet.
 */
public class VisitRecordModel {

    public List<VisitRecord> getList() {
        return list;
    }

    public void setList(List<VisitRecord> list) {
        this.list = list;
    }

    private List<VisitRecord> list;
}
