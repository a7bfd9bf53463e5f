/*
 * Binds a list of comments to rows that show an avatar, a time and a colored HTML line with the
 * author, an optional reply target and the text. Each row's clickable views carry their position
 * as a tag. Content and name clicks go to the listener the caller supplies, while avatar and
 * delete clicks are handled here. An avatar click opens a user profile screen. A delete click
 * shows a progress dialog and sends a delete request, passing the owning activity along. The
 * delete control is visible only on comments written by the signed-in user.
 */
package com.cn.vallator.ui.imgpre;

import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.vallator.R;
import com.cn.vallator.WantApplication;
import com.cn.vallator.entity.remind.CommentviewId;
import com.cn.vallator.model.WantHttpBase;
import com.cn.vallator.ui.user.UserDataActivity;
import com.cn.vallator.utils.WantUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.HashMap;
import java.util.List;

import org.apache.http.util.TextUtils;

/**
 * 评论适配器
 */
public class ReleaseCommentAdapter extends BaseAdapter implements View.OnClickListener{

    private final LayoutInflater mInflater;
    /**
     * This is the same list object the caller passed in. setAddData clears and refills it in
     * place, so the caller's list changes too.
     */
    private final List<CommentviewId> mList;
    private final View.OnClickListener mListener;
    private final ListView mListView;
    private final WantReleaseDetail mActivity;
    private final WantApplication mApplication;
    private int mCurrentPosition;
    private String mCommentId;

    public ReleaseCommentAdapter(WantReleaseDetail activity, ListView listView, List<CommentviewId> list, View.OnClickListener listener) {
        mActivity = activity;
        mListener = listener;
        mListView = listView;
        mList = list;
        mInflater = LayoutInflater.from(activity);
        mApplication = WantApplication.getInstance();
    }

    public void setAddData(List<CommentviewId> list) {
        mList.clear();
        mList.addAll(list);
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public CommentviewId getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are inflated and listeners attached once per new row; when a row is reused, only
        // the data and the position tags are bound again.
        if(convertView == null){
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.release_comment_list_item, null);
            holder.imgUserPhoto = (SimpleDraweeView) convertView.findViewById(R.id.list_item_img_photo);
            holder.tvUserName = (TextView) convertView.findViewById(R.id.list_item_comment_user_name);
            holder.tvContent = (TextView) convertView.findViewById(R.id.list_item_comment_context);
            holder.createTime = (TextView) convertView.findViewById(R.id.create_time);
            holder.deleteComment = (TextView) convertView.findViewById(R.id.comment_item_delete);

            holder.tvContent.setOnClickListener(mListener);
            holder.tvUserName.setOnClickListener(mListener);
            holder.imgUserPhoto.setOnClickListener(this);
            holder.deleteComment.setOnClickListener(this);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        CommentviewId comm = mList.get(position);
        // Delete is hidden when no user is signed in. Otherwise it is shown only when the
        // signed-in user's id equals the comment author's id.
        if(mApplication.mine == null){
            holder.deleteComment.setVisibility(View.GONE);
        }else{
            String userId = mApplication.mine.getUserId();
            if(userId.equals(comm.getCommentUserId())){
                holder.deleteComment.setVisibility(View.VISIBLE);
            }else{
                holder.deleteComment.setVisibility(View.GONE);
            }
        }
        holder.imgUserPhoto.setImageURI(Uri.parse(comm.getUserPhoto()));
        // Position tags are set on every bind, so a reused row reports its current position when
        // clicked.
        holder.imgUserPhoto.setTag(position);
        holder.createTime.setText(WantUtils.getCreateTime(mActivity, comm.getCreateTime().getTime()));
        String nickName = comm.getNickName();
        String content = ": " + comm.getContent();
        holder.tvContent.setTag(position);
        holder.tvUserName.setTag(position);
        holder.deleteComment.setTag(position);
        String replyName = comm.getReplyUserName();
        // With a reply target, the line reads author, the reply word, the target, then ": text".
        // Without one it reads author then ": text". Names and text are HTML-escaped before being
        // wrapped in font tags, so markup that users type shows as literal characters.
        if(!TextUtils.isEmpty(replyName)){
            holder.tvUserName.setText("");
            String noHtmlStr = nickName + " 回复 "+ replyName + content;
            nickName = "<font color=\"#5396A0\">" + android.text.TextUtils.htmlEncode(String.valueOf(nickName)) + "</font>";
            String replyWord = "<font color=\"#000000\"> 回复 </font>";
            replyName = "<font color=\"#5396A0\">" + android.text.TextUtils.htmlEncode(replyName) + "</font>";
            content = "<font color=\"#000000\">" + android.text.TextUtils.htmlEncode(content) + "</font>";
            holder.tvContent.setText(Html.fromHtml(nickName + replyWord + replyName + content));
        }else{
            nickName = "<font color=\"#5396A0\">" + android.text.TextUtils.htmlEncode(String.valueOf(nickName)) + "</font>";
            content = "<font color=\"#000000\">" + android.text.TextUtils.htmlEncode(content) + "</font>";
            // The name view is emptied because the name is shown inside the content line instead.
            holder.tvUserName.setText("");
            holder.tvContent.setText(Html.fromHtml(nickName + content));
        }
        return convertView;
    }
    @Override
    public void onClick(View v) {
        // The tag holds the row position set in getView, which picks the comment this click refers
        // to.
        int curPos = (int) v.getTag();
        CommentviewId comm = mList.get(curPos);
        switch (v.getId()){
            case R.id.list_item_img_photo:
                Intent intent = new Intent(mActivity, UserDataActivity.class);
                intent.putExtra("user_id", comm.getCommentUserId());
                mActivity.startActivity(intent);
                break;
            case R.id.comment_item_delete:
                deleteComment(comm.getCommentId(), comm.getReleaseImageId());
                break;
        }
    }

    /**
     * Sends a fixed bizCode with the comment id and release id, and passes the activity along with
     * the request. Any exception is printed and otherwise dropped.
     */
    private void deleteComment(String commentId, String releaseId) {
        mActivity.showProgressDialog("正在删除...");
        HashMap<String,Object> map = new HashMap<>();
        map.put("bizCode", 1005);
        map.put("commentId", commentId);
        map.put("release_id", releaseId);
        try {
            WantHttpBase.getStringFromServer("http://203.0.113.10/Want/bewant/comment", map, mActivity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds a row's child views so getView does not look them up again each time the row is
     * reused.
     */
    class ViewHolder{
        TextView tvContent, tvUserName, createTime, deleteComment;
        SimpleDraweeView imgUserPhoto;
    }
}
