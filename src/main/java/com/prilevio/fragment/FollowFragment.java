/*
 * Shows a paged, searchable list of follow records in a RecyclerView, fetched through
 * FollowPresenter, which answers with onFindFollowers for each page and onCancelFollower after a
 * follow change. The "title" argument sets type to 1 or 2. type is sent with every query, and it
 * picks which id of a record (follower id or user id) is used to open a chat or change a follow.
 * The first load, pull-to-refresh, a search and cancel all ask for page 1 with load-more false,
 * and that rebuilds the adapter; load-more appends to the current list. pageNum, searchContent and
 * isLastPage are shared by these paths, and followRecordAdapter is assigned only when a result
 * that is not load-more arrives.
 */
package com.prilevio.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.prilevio.R;
import com.prilevio.activity.chat.ChatActivity;
import com.prilevio.adapter.FollowRecordAdapter;
import com.prilevio.base.BaseLazyFragment;
import com.prilevio.fragment.presenter.FollowPresenter;
import com.prilevio.fragment.view.FollowView;
import com.prilevio.models.FollowListModel;
import com.prilevio.models.FollowRecord;
import com.prilevio.notify.BroadcastCenter;
import com.prilevio.utils.CommonUtils;
import com.prilevio.utils.Constant;
import com.prilevio.utils.ToastUtils;
import com.prilevio.utils.UIUtils;
import com.prilevio.utils.greenDao.CustomMethod;

import java.util.ArrayList;
import java.util.List;

public class FollowFragment extends BaseLazyFragment implements BGARefreshLayout.BGARefreshLayoutDelegate, FollowView {

    @BindView(R.id.rvFollow)
    RecyclerView rvFollow;
    @BindView(R.id.edSearch)
    EditText edSearch;
    @BindView(R.id.tvCancel)
    TextView tvCancel;
    @BindView(R.id.followRefreshLayout)
    BGARefreshLayout refreshLayout;


    /**
     * Rows on screen. A result that is not load-more points this field at the model's own list,
     * and load-more appends to whichever list is current.
     */
    private List<FollowRecord> followRecordList = new ArrayList<>();
    /**
     * Page number sent with every query. Pull-to-refresh, a search and cancel set it back to 1,
     * and load-more increments it before asking.
     */
    private int pageNum = 1;

    /**
     * Copied from each result's lastPage flag; load-more reads it to decide whether to ask for
     * another page.
     */
    private boolean isLastPage = false;
    private OnChangePageTitleListener mOnChangePageTitleListener;
    private FollowRecordAdapter followRecordAdapter;
    /**
     * 1 or 2, set from the title argument. It is sent with queries, and type - 1 is the tab index
     * handed to the title listener and the broadcast. Type 2 uses a record's user id; type 1 uses
     * its follower id.
     */
    private int type;
    private FollowPresenter followPresenter;
    /**
     * Row whose follow button was tapped last; the confirm dialog's positive callback reads this
     * field rather than the tapped position.
     */
    private FollowRecord followRecord;
    /**
     * The search the list shows; refresh and load-more send it too.
     */
    private String searchContent = "";

    public void setOnChangePageTitleListener(OnChangePageTitleListener onChangePageTitleListener) {
        this.mOnChangePageTitleListener = onChangePageTitleListener;
    }

    /**
     * Told after each result the tab index (type - 1) and the total count from the model.
     */
    public interface OnChangePageTitleListener {
        void onChangePageTitle(int index, int size);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The presenter is created and given this view before the private initView() attaches
     * listeners that call it.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_follow);
        followPresenter = new FollowPresenter();
        followPresenter.setViewer(this);
        initView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // First load: page 1 with an empty search and load-more false, so the result builds the
        // adapter.
        followPresenter.findFollowers(type, false, "", pageNum);


    }

    /**
     * A load-more result appends and ends loading more. Any other result replaces the list, builds
     * the adapter and click listeners, and ends refreshing. Both paths then update the page title.
     */
    @Override
    public void onFindFollowers(FollowListModel followListModel, boolean isLoadmore) {

        isLastPage = followListModel.getLastPage();

        if (isLoadmore) {
            // Appending needs followRecordAdapter from an earlier result that was not load-more.
            followRecordList.addAll(followListModel.getList());
            followRecordAdapter.notifyDataSetChanged();
            refreshLayout.endLoadingMore();
        } else {
            // Empties the previous list object, which the old adapter still holds, before the
            // field is pointed at the new page's list.
            followRecordList.clear();
            followRecordList = followListModel.getList();
            // A new adapter is built so it shares the fresh list object; later load-more results
            // change that same list and only notify.
            followRecordAdapter = new FollowRecordAdapter(activity, followRecordList, type);
            rvFollow.setLayoutManager(new LinearLayoutManager(activity));
            rvFollow.setAdapter(followRecordAdapter);
            // A row tap opens ChatActivity with the other user's head image, name, a new session
            // id, the id, a jid made as id + "@" + Constant.SERVER_NAME (id 42 gives "42@"
            // followed by the server name) and the remark stored locally for that id.
            followRecordAdapter.setItemClickListener(position -> {
                Intent intent=new Intent(activity, ChatActivity.class);
                intent.putExtra("userHead",followRecordList.get(position).getHeadImg());
                intent.putExtra("userName",followRecordList.get(position).getUserName());
                intent.putExtra("sessionId", CommonUtils.getUuid());
                if(type==2){
                    intent.putExtra("userJid",followRecordList.get(position).getUserId()+"@"+ Constant.SERVER_NAME);
                    intent.putExtra("userId",followRecordList.get(position).getUserId());
                    String remark= CustomMethod.queryRemarkById(followRecordList.get(position).getUserId());
                    intent.putExtra("remark",remark);
                }else{
                    intent.putExtra("userJid",followRecordList.get(position).getFollowerId()+"@"+Constant.SERVER_NAME);
                    intent.putExtra("userId",followRecordList.get(position).getFollowerId());
                    String remark= CustomMethod.queryRemarkById(followRecordList.get(position).getFollowerId());
                    intent.putExtra("remark",remark);
                }

                startActivity(intent);

            });
            // For isFollowed == 1 the user must confirm first. For any other value,
            // cancelFollowers is called at once with the same id choice and the current isFollowed
            // value.
            followRecordAdapter.setOnFollowClickListener(position -> {
                this.followRecord = followRecordList.get(position);

                //已关注 取消提示
                if (followRecord.getIsFollowed() == 1) {
                    showTipDialog(activity, "确认不再关注"+followRecord.getUserName()+"的主人了吗？",(dialog, which) ->{
                        if(type==2){
                            followPresenter.cancelFollowers(followRecord.getUserId(),followRecord.getIsFollowed());

                        }else{
                            followPresenter.cancelFollowers(followRecord.getFollowerId(),followRecord.getIsFollowed());
                        }

                    },(dialog, which) -> {
                    });
                } else {
                    if(type==2){
                        followPresenter.cancelFollowers(followRecord.getUserId(),followRecord.getIsFollowed());

                    }else{
                        followPresenter.cancelFollowers(followRecord.getFollowerId(),followRecord.getIsFollowed());

                    }

                }


            });

            // Runs for every result that is not load-more, including the first load, a search and
            // cancel, not only a pull.
            refreshLayout.endRefreshing();
        }

        if(mOnChangePageTitleListener!=null){
            // For example, type 2 with a total of 15 reports onChangePageTitle(1, 15).
            mOnChangePageTitleListener.onChangePageTitle((type-1),followListModel.getTotal());
        }


    }

    /**
     * Sends REFRESH_FOLLOW_LIST with tab index type - 1 and shows a success toast; this method
     * does not reload the list itself.
     */
    @Override
    public void onCancelFollower() {//取消关注
        BroadcastCenter.sendBroadcastMsg(activity,(type-1), Constant.REFRESH_FOLLOW_LIST);
        ToastUtils.showShort(activity,getResources().getString(R.string.edit_success));
    }

    private void initView() {
        CommonUtils.initSearchEdit(activity, edSearch);
        // Needs a "title" argument: type is 1 only when it equals the fixed string below,
        // otherwise 2.
        String title=getArguments().getString("title");
        // The field starts unfocusable; the click listener below makes it focusable and opens the
        // keyboard.
        edSearch.setFocusable(false);
        if(title.equals("我关注的")){
            type=1;
        }else{
            type=2;
        }
        initRefreshLayout();
        // Makes the keyboard's action key send IME_ACTION_DONE, which the editor action listener
        // below handles.
        edSearch.setImeOptions(EditorInfo.IME_ACTION_DONE);
        edSearch.setSingleLine(true);
        edSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                UIUtils.hideKeyboard(activity);
                // Null or empty text shows a hint and sends no request. The DONE action is
                // consumed either way. A search starts from page 1.
                if (!CommonUtils.isNullOrEmpty(edSearch.getText().toString())) {
                    searchContent=edSearch.getText().toString();
                    pageNum=1;
                    followPresenter.findFollowers(type,false,searchContent,pageNum);
                } else {
                    ToastUtils.showShort(activity, getResources().getString(R.string.hint_empty_text));
                }
                return true;
            }
            return false;
        });
        // The cancel button is shown only while the search field has focus.
        edSearch.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                tvCancel.setVisibility(View.VISIBLE);
            } else {
                tvCancel.setVisibility(View.GONE);
            }
        });

        edSearch.setOnClickListener(v -> {
            edSearch.setFocusable(true);
            edSearch.setFocusableInTouchMode(true);
            edSearch.requestFocus();
            UIUtils.showKeyboard(activity,edSearch);
            tvCancel.setVisibility(View.VISIBLE);
        });


        tvCancel.setOnClickListener(v -> {
            // Makes the field unfocusable again, so the next tap goes back through the click
            // listener.
            edSearch.setFocusable(false);
            edSearch.setText("");
            UIUtils.hideKeyboard(activity);

            // Cancel clears the text and the search, and reloads from page 1.
            searchContent="";
            pageNum=1;
            followPresenter.findFollowers(type,false,searchContent,pageNum);

            tvCancel.setVisibility(View.GONE);
        });
    }

    private void initRefreshLayout() {
        refreshLayout.setDelegate(this);

        BGANormalRefreshViewHolder viewHolder = new BGANormalRefreshViewHolder(activity, true);
        refreshLayout.setRefreshViewHolder(viewHolder);
    }

    /**
     * Posted to the main thread. It reloads page 1 with the current searchContent, so a pull keeps
     * an active search.
     */
    @Override
    public void onBGARefreshLayoutBeginRefreshing(final BGARefreshLayout refreshLayout) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                pageNum = 1;
                followPresenter.findFollowers(type, false, searchContent, pageNum);
            }
        });
    }


    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if(!isLastPage){
                    // For example, with pageNum 2 and more pages left, page 3 is requested as
                    // load-more and appended.
                    pageNum++;
                    followPresenter.findFollowers(type, true, searchContent, pageNum);
                }else{
                    refreshLayout.endLoadingMore();
                }

            }
        });
        // Always returns true; when the last page was reached, no request is sent and loading
        // more ends at once.
        return true;
    }
}
