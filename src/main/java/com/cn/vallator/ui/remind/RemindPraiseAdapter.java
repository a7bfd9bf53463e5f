/*
 * Holds the praise reminder rows and binds each one to a list item showing the praiser's photo,
 * nickname, time, the praised image and an unread marker. setData replaces the backing list and
 * appendItem extends it, and each then refreshes the list. Every clickable child carries its row
 * position as its tag, and onClick reads that tag to find the row. Tapping the row or the image
 * marks it read and opens the image detail; tapping the user photo opens that user's profile.
 */
package com.cn.vallator.ui.remind;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.vallator.R;
import com.cn.vallator.WantBaseActivity;
import com.cn.vallator.entity.remind.PraiseviewId;
import com.cn.vallator.ui.imgpre.WantReleaseDetail;
import com.cn.vallator.ui.user.UserDataActivity;
import com.cn.vallator.utils.WantUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class RemindPraiseAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * Backing rows. The field is final, and the adapter itself changes it only through setData and
     * appendItem.
     */
    private final ArrayList<PraiseviewId> mList;
    private final WantBaseActivity mActivity;
    private final LayoutInflater mInflater;

    /**
     * The listView argument is not kept.
     */
    public RemindPraiseAdapter(WantBaseActivity wantBaseActivity, ListView listView) {
        mActivity = wantBaseActivity;
        mInflater = LayoutInflater.from(mActivity);
        mList = new ArrayList<PraiseviewId>();
    }

    public void setData(List<PraiseviewId> list) {
        mList.clear();
        // Clearing first and then reusing appendItem gives a single notifyDataSetChanged for the
        // whole replacement.
        appendItem(list);
    }

    public void appendItem(List<PraiseviewId> list) {
        // addAll throws NullPointerException on a null list, so callers pass an empty list
        // instead.
        mList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // New views get their holder and click listeners once. Recycled views reuse them, and only
        // the tags and contents are bound again below.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.remind_praise_list_view_item, null);
            holder.userPhoto = (SimpleDraweeView) convertView.findViewById(R.id.remind_item_user_photo);
            holder.userNickName = (TextView) convertView.findViewById(R.id.remind_nick_name);
            holder.remindTime = (TextView) convertView.findViewById(R.id.remind_create_time);
            holder.releasePhoto = (SimpleDraweeView) convertView.findViewById(R.id.remind_item_release_photo);
            holder.remind_item = (RelativeLayout) convertView.findViewById(R.id.remind_listview_item);
            holder.isChecked = (TextView) convertView.findViewById(R.id.tip_mine_item_check);
            holder.releasePhoto.setOnClickListener(this);
            holder.remind_item.setOnClickListener(this);
            holder.userPhoto.setOnClickListener(this);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PraiseviewId praiseviewId = mList.get(position);
        // Tags are set on every bind because a recycled view may have held another position, and
        // onClick depends on them.
        holder.releasePhoto.setTag(position);
        holder.remind_item.setTag(position);
        holder.userPhoto.setTag(position);
        holder.userPhoto.setImageURI(Uri.parse(praiseviewId.getUserPhoto()));
        holder.releasePhoto.setImageURI(Uri.parse(praiseviewId.getImgUrl()));
        // createTime is converted to milliseconds and formatted by WantUtils.getCreateTime for
        // this activity.
        holder.remindTime.setText(WantUtils.getCreateTime(mActivity, praiseviewId.getCreateTime().getTime()));
        holder.userNickName.setText(praiseviewId.getNickName());
        // An isCheck of 0 shows the marker and any other value hides it. Both branches are needed
        // because recycled views keep their last visibility.
        if (praiseviewId.getIsCheck()==0){
            holder.isChecked.setVisibility(View.VISIBLE);
        }else {
            holder.isChecked.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // The tag is the Integer set in getView, unboxed here.
        int position = (int) view.getTag();
        final PraiseviewId praiseviewId = mList.get(position);
        if (viewId == R.id.remind_listview_item || viewId == R.id.remind_item_release_photo) {
            // Marking the row read and notifying before leaving hides its marker when the list is
            // shown again.
            praiseviewId.setIsCheck(1);
            notifyDataSetChanged();
            Intent intent = mActivity.getNewIntent(WantReleaseDetail.class);
            intent.putExtra("releaseimageid", praiseviewId.getReleaseImageId());
            mActivity.startActivity(intent);
        } else if (viewId == R.id.remind_item_user_photo) {
            Intent intent = mActivity.getNewIntent(UserDataActivity.class);
            intent.putExtra("user_id", praiseviewId.getPraiseUserId());
            mActivity.startActivity(intent);
        }
    }

    class ViewHolder {
        private SimpleDraweeView userPhoto;
        private TextView userNickName;
        private TextView remindTime;
        private SimpleDraweeView releasePhoto;
        private RelativeLayout remind_item;
        private TextView isChecked;
    }
}
