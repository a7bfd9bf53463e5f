/*
 * Holds an in-memory list of DemoItem entries and binds each to a recycled row that shows its
 * image and, unless the adapter was built with isDiscover true, its praise and comment counts. The
 * list changes only through clear, setItems and appendItems, and each of them calls
 * notifyDataSetChanged so the attached view redraws. getListImage copies the current entries' ids,
 * counts and image URLs into fresh ReleasePicture objects.
 */
package com.cn.vallator.ui.main.mine;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.vallator.R;
import com.cn.vallator.entity.DemoItem;
import com.cn.vallator.entity.ReleasePicture;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class DefaultListAdapter extends BaseAdapter {
    private final LayoutInflater layoutInflater;
    /**
     * Owned by the adapter: callers' lists are copied in with addAll, so later changes to a
     * passed-in list do not reach the rows.
     */
    private final ArrayList<DemoItem> mList;
    /**
     * Fixed at construction; when true, every row hides the count overlay.
     */
    private final boolean isDiscover;

    public DefaultListAdapter(Context context,boolean isDiscover) {
        layoutInflater = LayoutInflater.from(context);
        mList = new ArrayList<DemoItem>();
        this.isDiscover = isDiscover;
    }

    public void clear(){
        mList.clear();
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public DemoItem getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DemoItem item = getItem(position);
        ViewHolder holder;
        // A row is inflated only when no recycled view is offered, and the holder stored as the
        // tag lets a reused row skip the findViewById calls.
        if(convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.mine_release_adapter_view, parent, false);
            holder.imageView = (SimpleDraweeView) convertView.findViewById(R.id.image_view);
            holder.praiseCount = (TextView) convertView.findViewById(R.id.release_item_praise_count);
            holder.commentCount = (TextView) convertView.findViewById(R.id.release_item_comment_count);
            holder.itemContent = (RelativeLayout) convertView.findViewById(R.id.item_parent);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.imageView.setImageURI(Uri.parse(item.getReleaseImageUrl()));
        // Both branches set visibility because a recycled row keeps whatever visibility its
        // previous binding left.
        if(isDiscover){
            holder.itemContent.setVisibility(View.GONE);
        }else {
            holder.itemContent.setVisibility(View.VISIBLE);
            // Concatenating with an empty string turns each count into a String for setText.
            holder.praiseCount.setText(""+item.getPraiseCount());
            holder.commentCount.setText(""+item.getCommentCount());
        }
        return convertView;
    }

    public void appendItems(List<DemoItem> newItems) {
        mList.addAll(newItems);
        notifyDataSetChanged();
    }

    /**
     * Clears the list, then lets appendItems add the new entries and issue the single notify.
     */
    public void setItems(List<DemoItem> newItems) {
        mList.clear();
        appendItems(newItems);
    }

    /**
     * Builds a new list on each call, with one ReleasePicture per entry in adapter order, and
     * returns an empty list when the adapter is empty.
     */
    public List<ReleasePicture> getListImage() {
        List<ReleasePicture> list = new ArrayList<>();
        for (DemoItem release : mList) {
            ReleasePicture releaseP = new ReleasePicture();
            releaseP.setCommentCount(release.getCommentCount());
            releaseP.setPraiseCount(release.getPraiseCount());
            releaseP.setReleaseId(release.getReleaseId());
            releaseP.setReleaseImageUrl(release.getReleaseImageUrl());
            list.add(releaseP);
        }
        return list;
    }

    class ViewHolder{
        private SimpleDraweeView imageView;
        private TextView praiseCount,commentCount;
        private RelativeLayout itemContent;
    }
}
