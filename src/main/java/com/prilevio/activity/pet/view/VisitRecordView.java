package com.prilevio.activity.pet.view;

import com.prilevio.models.VisitRecordModel;

/**
 * class：基本视图View接口
 */
public interface VisitRecordView {
    //获取拜访记录信息
    void getVisitRecord();
    //返回->拜访记录，成功回调
    void onGetVisitRecord(VisitRecordModel visitRecordModel);

}
