/*
 * Holds the reminder items for the comment list and binds each one to a recycled row view. Items
 * enter only through setData, which clears then appends, or appendItem, and each call notifies the
 * list. Each row's clickable views share this adapter as their listener and carry their row
 * position as a tag. onClick uses that tag to find the item and open either the related release
 * detail or the commenter's user page.
 */
package com.cn.vallator.ui.remind;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.vallator.R;
import com.cn.vallator.WantBaseActivity;
import com.cn.vallator.entity.remind.CommentviewId;
import com.cn.vallator.ui.imgpre.WantReleaseDetail;
import com.cn.vallator.ui.user.UserDataActivity;
import com.cn.vallator.utils.WantUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class RemindCommentAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * Created once; its contents are replaced or extended only through setData and appendItem,
     * each of which notifies the list.
     */
    private final ArrayList<CommentviewId> mList;
    private final WantBaseActivity mActivity;
    private final LayoutInflater mInflater;


    public RemindCommentAdapter(WantBaseActivity context, ListView listView) {
        mActivity = context;
        mInflater = LayoutInflater.from(context);
        mList = new ArrayList<>();
    }

    public void setData(List<CommentviewId> list) {
        mList.clear();
        appendItem(list);
    }

    /**
     * list must not be null, since ArrayList.addAll throws on null; the activity passes an empty
     * list in that case.
     */
    public void appendItem(List<CommentviewId> list) {
        mList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A row is inflated only when no recycled view is given; its child views are looked up
        // once, kept in the ViewHolder stored as the view's tag, and given their click listeners
        // here just once.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = mInflater.inflate(R.layout.remind_comment_list_view_item, null);
            viewHolder.userPhoto = (SimpleDraweeView) view.findViewById(R.id.remind_item_user_photo);
            viewHolder.userNickName = (TextView) view.findViewById(R.id.remind_nick_name);
            viewHolder.remindTime = (TextView) view.findViewById(R.id.remind_create_time);
            viewHolder.releasePhoto = (SimpleDraweeView) view.findViewById(R.id.remind_item_release_photo);
            viewHolder.commentMessage = (TextView) view.findViewById(R.id.remind_comment_message);
            viewHolder.remind_item = (RelativeLayout) view.findViewById(R.id.remind_listview_item);
            viewHolder.replyText = (TextView) view.findViewById(R.id.remind_praise_or_comment);
            viewHolder.isChecked = (TextView) view.findViewById(R.id.tip_mine_item_check);
            viewHolder.releasePhoto.setOnClickListener(this);
            viewHolder.remind_item.setOnClickListener(this);
            viewHolder.userPhoto.setOnClickListener(this);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        CommentviewId comment = mList.get(i);
        // Tags are rewritten on every bind because a recycled row may now show a different
        // position, and onClick reads them to pick the item.
        viewHolder.releasePhoto.setTag(i);
        viewHolder.remind_item.setTag(i);
        viewHolder.userPhoto.setTag(i);
        viewHolder.userPhoto.setImageURI(Uri.parse(comment.getUserPhoto()));
        viewHolder.releasePhoto.setImageURI(Uri.parse(comment.getImgUrl()));
        // The creation time is passed on as epoch milliseconds for WantUtils to format.
        viewHolder.remindTime.setText(WantUtils.getCreateTime(mActivity, comment.getCreateTime().getTime()));
        viewHolder.userNickName.setText(comment.getNickName());
        viewHolder.commentMessage.setText(comment.getContent());
        // A non-empty reply user name selects the first label; otherwise the second label is
        // shown.
        if (!TextUtils.isEmpty(comment.getReplyUserName())) {
            viewHolder.replyText.setText("回复了您");
        } else {
            viewHolder.replyText.setText("评论了您发布的");
        }
        // An isCheck of 0 shows the marker view; any other value hides it.
        if (comment.getIsCheck()==0) {
            viewHolder.isChecked.setVisibility(View.VISIBLE);
        } else {
            viewHolder.isChecked.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The tag holds the position set in getView; the row and the release photo open the detail
        // screen, and the user photo opens the user page.
        int position = (Integer) view.getTag();
        CommentviewId comment = mList.get(position);
        if (id == R.id.remind_listview_item || id == R.id.remind_item_release_photo) {
            // Setting isCheck to 1 and notifying hides this row's marker on its next bind, before
            // the detail screen opens.
            comment.setIsCheck(1);
            notifyDataSetChanged();
            Intent i = mActivity.getNewIntent(WantReleaseDetail.class);
            i.putExtra("releaseimageid", comment.getReleaseImageId());
            mActivity.startActivity(i);

        } else if (id == R.id.remind_item_user_photo) {
            Intent i = mActivity.getNewIntent(UserDataActivity.class);
            // Passes the comment author's id under the user_id key.
            i.putExtra("user_id", comment.getCommentUserId());
            mActivity.startActivity(i);
        }
    }

    class ViewHolder {
        private SimpleDraweeView userPhoto;
        private TextView userNickName;
        private TextView remindTime;
        private SimpleDraweeView releasePhoto;
        private TextView commentMessage;
        private RelativeLayout remind_item;
        private TextView replyText;
        private TextView isChecked;
    }
}
