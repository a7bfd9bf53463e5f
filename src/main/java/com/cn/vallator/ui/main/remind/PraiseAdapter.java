package com.cn.vallator.ui.main.remind;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cn.vallator.R;
import com.cn.vallator.entity.remind.PraiseviewId;
import com.cn.vallator.ui.user.UserDataActivity;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Iterator;
import java.util.List;

/**
 * Shows the photo of each user in the list; one click listener serves every row and finds its item
 * through the position stored in the view's tag.
 */
public class PraiseAdapter extends RecyclerView.Adapter<PraiseAdapter.ViewHolder>
        implements View.OnClickListener {

    private LayoutInflater mInflater;
    private List<PraiseviewId> mDatas;
    private final Context mContext;

    public PraiseAdapter(Context context, List<PraiseviewId> datas) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        // The caller's list is kept by reference, so setAddData and removeMyPraise change that
        // same list.
        mDatas = datas;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView mImg;

        public ViewHolder(View itemView) {
            super(itemView);
        }

    }

    public void setAddData(List<PraiseviewId> listPraise) {
        mDatas.clear();
        mDatas.addAll(listPraise);
        notifyDataSetChanged();
    }

    /**
     * Removes every entry whose praise user id equals id, not just the first. Each entry's id must
     * be non-null.
     */
    public void removeMyPraise(String id) {
        Iterator<PraiseviewId> iterator = mDatas.iterator();
        while (iterator.hasNext()) {
            PraiseviewId p = iterator.next();
            if (p.getPraiseUserId().equals(id)) {
                iterator.remove();
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // The tag is written in onBindViewHolder. Every change to mDatas here is followed by
        // notifyDataSetChanged, which keeps the tag in step with the list.
        int position = (Integer) v.getTag();
        PraiseviewId praise = mDatas.get(position);
        Intent intent = new Intent(mContext, UserDataActivity.class);
        intent.putExtra("user_id", praise.getPraiseUserId());
        mContext.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public PraiseAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup,
                                                       int viewType) {
        View view = mInflater.inflate(R.layout.remind_praise_item,
                viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.mImg = (SimpleDraweeView) view
                .findViewById(R.id.id_index_gallery_item_image);
        viewHolder.mImg.setOnClickListener(this);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(PraiseAdapter.ViewHolder viewHolder, final int position) {
        viewHolder.mImg.setImageURI(Uri.parse(mDatas.get(position).getUserPhoto()));
        viewHolder.mImg.setTag(position);
    }
}
