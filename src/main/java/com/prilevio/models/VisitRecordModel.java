package com.prilevio.models;

import java.util.List;

/**
 * A page of visits to the signed-in user's pet.
 */
public class VisitRecordModel {

    public List<VisitRecord> getList() {
        return list;
    }

    private List<VisitRecord> list;
}
