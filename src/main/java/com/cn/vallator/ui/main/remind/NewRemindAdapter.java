package com.cn.vallator.ui.main.remind;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cn.vallator.R;
import com.cn.vallator.WantApplication;
import com.cn.vallator.WantBaseActivity;
import com.cn.vallator.entity.MineItem;
import com.cn.vallator.entity.remind.RemindCheck;
import com.cn.vallator.model.NetworkRequstCallBack;
import com.cn.vallator.model.WantHttpBase;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Backs the two fixed reminder rows (praise, then comment) and receives the result of the remind
 * request, which supplies each row's badge number.
 */
public class NewRemindAdapter extends BaseAdapter implements NetworkRequstCallBack {

    private final OnTipCountChange mTipListener;

    public interface OnTipCountChange {
        void tipCount(int count);
    }

    private final WantBaseActivity mActivity;
    private final ArrayList<MineItem> mList;
    private final LayoutInflater mInflater;
    private final RemindFragment mFragment;
    private final ListView mListView;
    private final WantApplication mApplication;

    public NewRemindAdapter(WantBaseActivity activity, RemindFragment fragment, ListView listView) {
        mActivity = activity;
        mFragment = fragment;
        mListView = listView;
        mApplication = (WantApplication) activity.getApplication();
        mInflater = LayoutInflater.from(activity);
        mTipListener = (OnTipCountChange) activity;
        mList = new ArrayList<MineItem>();
        // Row order is a contract: success writes the praise count to index 0 and the comment
        // count to index 1, and RemindFragment opens the praise screen for position 0 and the
        // comment screen for position 1.
        mList.add(new MineItem(-5, R.mipmap.remind_praise, "赞"));
        mList.add(new MineItem(-1, R.mipmap.remind_comment, "评价及回复"));
    }

    /**
     * Reads mine.getUserId(), so mine must be non-null; RemindFragment checks this before calling.
     * Any exception here is only printed, so this method does not call refreshFinish itself.
     */
    public void getData() {
        try {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("bizCode", "1001");
            map.put("userId", mApplication.mine.getUserId());
            WantHttpBase.getStringFromServer("http://203.0.113.10/Want/bewant/remind", map, this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public MineItem getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.mine_listview_item, null);
            holder.imgMine = (ImageView) convertView.findViewById(R.id.img_mine_item);
            holder.tvMineName = (TextView) convertView.findViewById(R.id.tv_mine_item_name);
            holder.imgRemind = (ImageView) convertView.findViewById(R.id.img_mine_remind);
            holder.tvTipCount = (TextView) convertView.findViewById(R.id.tip_mine_item_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MineItem item = mList.get(position);
        if (item.getImgResourceId() != -1) {
            holder.imgMine.setImageResource(item.getImgResourceId());
        }
        // The tip value is shown as a count badge; 0 hides the badge and any other value is shown
        // as its decimal text.
        if (item.getTipResourceId() == 0) {
            holder.tvTipCount.setVisibility(View.GONE);
        } else {
            holder.tvTipCount.setVisibility(View.VISIBLE);
            holder.tvTipCount.setText("" + item.getTipResourceId());
        }
        holder.tvMineName.setText(item.getItemName());
        return convertView;
    }

    class ViewHolder {
        private ImageView imgMine, imgRemind;
        private TextView tvMineName, tvTipCount;
    }

    @Override
    public void success(String bizCode, JSONObject result, String data) {
        // Runs before the bizCode check so the pull-to-refresh header closes for every response.
        mFragment.refreshFinish();
        if ("1001".equals(bizCode)) {
            String strData = result.getString("data");
            RemindCheck remindData = JSONObject.parseObject(strData, RemindCheck.class);
            if (remindData != null) {
                mList.get(0).setTipResourceId(remindData.getIsHasNewPraise());
                mList.get(1).setTipResourceId(remindData.getIsHasNewComment());
                if (mTipListener != null) {
                    // The listener gets the sum of both rows, e.g. 3 new praises and 2 new
                    // comments give 5.
                    mTipListener.tipCount(remindData.getIsHasNewPraise() + remindData.getIsHasNewComment());
                }
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public void fail(Request request) {
        mFragment.refreshFinish();
    }

    /**
     * Clears only this row's badge locally; tipCount is not called again, so the activity's total
     * stays as last reported until the next request.
     */
    public void setRemindItem(int position) {
        mList.get(position).setTipResourceId(0);
        notifyDataSetChanged();
    }
}
