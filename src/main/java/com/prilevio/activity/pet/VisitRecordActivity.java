/*
 * Shows the user's visit records as a pull-to-refresh, load-more list in which the records are
 * grouped under date headers. onCreate wires the views and the presenter and then requests page 1.
 * The presenter answers through onGetVisitRecord or onError. The refresh layout's callbacks change
 * the shared pageNum and request again. onGetVisitRecord reads that same pageNum to choose between
 * replacing the list and appending to it.
 */
package com.prilevio.activity.pet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.prilevio.R;
import com.prilevio.activity.pet.presenter.VisitRecordPresenter;
import com.prilevio.activity.pet.view.VisitRecordView;
import com.prilevio.adapter.VisitRecordAdapter;
import com.prilevio.base.IBaseActivity;
import com.prilevio.models.VisitRecord;
import com.prilevio.models.VisitRecordModel;
import com.prilevio.utils.PetBgBGMUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 到访纪录
 */
public class VisitRecordActivity extends IBaseActivity implements VisitRecordView, BGARefreshLayout.BGARefreshLayoutDelegate {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.rv_visit_record)
    RecyclerView rvVisitRecord;
    @BindView(R.id.refreshLayout)
    BGARefreshLayout refreshLayout;
    private VisitRecordPresenter presenter;
    private VisitRecordAdapter visitRecordAdapter;
    /**
     * The 1-based page most recently requested. Load-more raises it before the request,
     * pull-to-refresh resets it to 1, and a failure steps it back.
     */
    private int pageNum = 1;

    @Override
    public int generateLayout() {
        return R.layout.activity_visit_record;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.presenter = new VisitRecordPresenter();
        // The viewer must be set before getVisitRecord below, because the presenter's callbacks
        // call back into this activity through it.
        this.presenter.setViewer(this);
        this.ivBack.setOnClickListener(v -> VisitRecordActivity.this.onBackPressed());
        this.tvTitle.setText(R.string.visit_record);
        this.visitRecordAdapter = new VisitRecordAdapter();
        this.rvVisitRecord.setLayoutManager(new LinearLayoutManager(this));
        this.rvVisitRecord.setAdapter(this.visitRecordAdapter);
        this.refreshLayout.setDelegate(this);
        // The true argument turns on the load-more footer, so scrolling to the end calls
        // onBGARefreshLayoutBeginLoadingMore.
        this.refreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(getContext(), true));
        // The first load runs with pageNum still 1, so its result replaces the adapter's data.
        this.getVisitRecord();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PetBgBGMUtils.checkBgPlayer(getContext());
    }

    /**
     * 跳转到到访纪录
     *
     * @param context
     */
    public static void start(Context context) {
        // A null context starts nothing and throws nothing.
        if (context != null) {
            Intent intent = new Intent(context, VisitRecordActivity.class);
            context.startActivity(intent);
        }
    }

    @Override
    public void showLoadingDialog() {

    }

    @Override
    public void dismissLoadingDialog() {

    }

    @Override
    public void getVisitRecord() {
        this.presenter.getVisitRecord(this.pageNum);
    }

    @Override
    public void onGetVisitRecord(VisitRecordModel visitRecordModel) {
        // Rows of item type 1 are date headers and rows of type 2 are records. The header title is
        // the date, so it can be compared with each record's getDate.
        List<VisitRecord> oldVisitRecords = this.visitRecordAdapter.getData();
        String lastItemTitle = null;
        // When appending a page, find the last date header already shown
        for (int i = oldVisitRecords.size() - 1; this.pageNum > 1 && i >= 0; i--) {
            VisitRecord visitRecord = oldVisitRecords.get(i);
            if (visitRecord.getItemType() == 1) {
                lastItemTitle = visitRecord.getTitle();
                break;
            }
        }
        List<VisitRecord> visitRecords = visitRecordModel.getList();
        // For example, records dated A, A, B with no earlier header become: header A, record,
        // record, header B, record. If page 2 begins with records dated B and the last header
        // shown is B, no second header B is added.
        List<VisitRecord> newVisitRecords = new ArrayList<>();
        if (visitRecords != null) {
            for (VisitRecord visitRecord : visitRecords) {
                if (TextUtils.isEmpty(lastItemTitle) || !lastItemTitle.equals(visitRecord.getDate())) {
                    VisitRecord title = new VisitRecord();
                    title.setTitle(visitRecord.getDate());
                    title.setItemType(1);
                    newVisitRecords.add(title);
                    // Later records with the same date are placed under this header until a
                    // different date appears.
                    lastItemTitle = visitRecord.getDate();
                }
                // Records from the server are retyped as item type 2 so that the adapter draws
                // them as record rows.
                visitRecord.setItemType(2);
                newVisitRecords.add(visitRecord);
            }
        }
        // Page 1, whether it is the first load or a refresh, replaces everything. Later pages are
        // appended after the rows already shown.
        if (this.pageNum <= 1) {
            this.visitRecordAdapter.setNewData(newVisitRecords);
        } else {
            this.visitRecordAdapter.addData(newVisitRecords);
        }
        // Both indicators are ended, because this method cannot tell whether a refresh or a
        // load-more started the request.
        this.refreshLayout.endRefreshing();
        this.refreshLayout.endLoadingMore();
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        this.pageNum = 1;
        this.getVisitRecord();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // The page is advanced before the request. Returning true keeps the footer in its loading
        // state until endLoadingMore is called.
        this.pageNum++;
        this.getVisitRecord();
        return true;
    }

    @Override
    public void onError(String msg) {
        // The presenter has already shown the message as a toast before this method runs.
        super.onError(msg);
        // A failed load-more steps the page back, so the next one asks for the same page again.
        if (this.pageNum > 1) {
            this.pageNum--;
        }
        this.refreshLayout.endRefreshing();
        this.refreshLayout.endLoadingMore();
    }
}
