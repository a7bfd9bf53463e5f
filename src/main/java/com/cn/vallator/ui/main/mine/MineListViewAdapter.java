/*
 * Builds a fixed four-entry menu in the constructor and binds each entry to a mine_listview_item
 * row. Each MineItem gets a negative number, the same icon and a label. A row is inflated only
 * when no recycled view is passed in, and the ViewHolder kept in the tag lets a reused row skip
 * the view lookups. The activity supplies the inflater, and the fragment and list view passed in
 * are stored in fields.
 */
package com.cn.vallator.ui.main.mine;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import bewant.pulllibrary.PullToZoomListViewEx;

import com.cn.vallator.R;
import com.cn.vallator.WantBaseActivity;
import com.cn.vallator.entity.MineItem;

import java.util.ArrayList;

public class MineListViewAdapter extends BaseAdapter {
    private final WantBaseActivity mActivity;
    private final MineFragment mFragment;
    private final LayoutInflater mInflater;
    private final ArrayList<MineItem> mList;
    private final PullToZoomListViewEx mListView;

    public MineListViewAdapter(WantBaseActivity activity, MineFragment fragment, PullToZoomListViewEx listView) {
        this.mActivity = activity;
        this.mFragment = fragment;
        this.mListView = listView;
        mInflater = LayoutInflater.from(mActivity);
        mList = new ArrayList<MineItem>();
        // The order of these calls is the display order, because getView reads mList by position
        // without sorting.
        mList.add(new MineItem(-5, R.mipmap.img_release_item_distance, "收藏夹"));
        mList.add(new MineItem(-1, R.mipmap.img_release_item_distance, "关注的人"));
        mList.add(new MineItem(-3, R.mipmap.img_release_item_distance, "个人资料"));
        mList.add(new MineItem(-4, R.mipmap.img_release_item_distance, "Want设置"));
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
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if(view == null) {
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.mine_listview_item, null);
            holder.imgMine = (ImageView )view.findViewById(R.id.img_mine_item);
            holder.tvMineName = (TextView) view.findViewById(R.id.tv_mine_item_name);
            view.setTag(holder);
        } else {
            holder = (ViewHolder ) view.getTag();
        }
        final MineItem item = mList.get(position);
        // Both the image and the text are set on every bind, so a recycled row never keeps the
        // content of the entry it showed before.
        holder.imgMine.setImageResource(item.getImgResourceId());
        holder.tvMineName.setText(item.getItemName());
        return view;
    }

    class ViewHolder{
        private ImageView imgMine;
        private TextView tvMineName;
    }
}
