package com.cn.vallator.ui.main.remind;

import android.support.v4.app.LoaderManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.cn.vallator.R;
import com.cn.vallator.WantApplication;
import com.cn.vallator.WantBaseActivity;
import com.cn.vallator.entity.remind.WantRemind;
import com.cn.vallator.model.NetworkRequstCallBack;
import com.cn.vallator.model.WantHttpBase;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Sends the same remind request as NewRemindAdapter, but the user id comes from mTencent's open id
 * rather than mine.
 */
public class RemindRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>implements NetworkRequstCallBack{

    private RemindFragment mRemindFragment;//界面
    private WantBaseActivity mActivity;//界面
    private final ArrayList<WantRemind> mRemindList;//数据集合
    private RecyclerView mRecyclerView;//显示界面
    private LoaderManager mLoadManager;//线程加载
    private LayoutInflater mInflater;//填充器
    private WantApplication mApplication;//全局应用

    public static int DEFAULT_PAGE_COUNT = 20;
    public static int DEFAULT_FOOT = -1;

    public RemindRecyclerAdapter(WantBaseActivity activity, RemindFragment remindFragment, RecyclerView recyclerView , LoaderManager loadManager) {
        mActivity = activity;
        mRemindFragment = remindFragment;
        mRecyclerView = recyclerView;
        mLoadManager = loadManager;
        mRemindList = new ArrayList<>();
        mInflater = LayoutInflater.from(activity);
        mApplication = (WantApplication) activity.getApplication();
        // The request goes out from the constructor, so mApplication must already be assigned
        // above.
        getData();
    }

    public void getData() {
        try {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("bizCode", "1001");
            map.put("userId", mApplication.mTencent.getOpenId());
            WantHttpBase.getStringFromServer("http://203.0.113.10/Want/bewant/remind", map, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.remind_recycler_view_item, null);
        return new RemindViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        setViewHolderData(holder, position);
    }

    private void setViewHolderData(RecyclerView.ViewHolder holder, int position) {
    }

    public WantRemind getItem(int position) {
        return mRemindList.get(position);
    }

    @Override
    public int getItemCount() {
        // Always two rows, independent of mRemindList. getItem reads mRemindList directly and
        // throws while that list is empty.
        return 2;
    }

    @Override
    public void success(String bizCode, JSONObject result, String data) {
        try {
            if ("1001".equals(bizCode)) {
                // Only rebinds the rows; the response body is not read.
                notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void fail(Request request) {

    }

    /**
     * Sends exactly the same request as getData.
     */
    public void getRefreshData() {
        getData();
    }

    public class RemindViewHolder extends RecyclerView.ViewHolder {

        public RemindViewHolder(View itemView) {
            super(itemView);
        }
    }
}
