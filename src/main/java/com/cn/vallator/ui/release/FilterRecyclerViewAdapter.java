/*
 * Lists the photo filters from PhotoProcessing.FILTERS, one text cell per array entry. Each cell's
 * click area carries its position as a tag and shares one click listener supplied by the caller,
 * which reads the tag to know which filter was tapped.
 */
package com.cn.vallator.ui.release;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.vallator.R;
import com.cn.vallator.WantBaseActivity;
import com.lightbox.android.photoprocessing.PhotoProcessing;

/**
 *  滤镜recyclerviewadapter
 */
public class FilterRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final WantBaseActivity mActivity;
    private final View.OnClickListener mListener;
    private final int[] filters;
    private final LayoutInflater mInflater;

    public FilterRecyclerViewAdapter(WantBaseActivity activity,View.OnClickListener listener) {
        mActivity=activity;
        mListener=listener;
        mInflater=LayoutInflater.from(activity);
        // Each entry is passed to setText(int), so each one is a string resource id for the
        // filter's label.
        this.filters = PhotoProcessing.FILTERS;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view=mInflater.inflate(R.layout.filter_recycler_view_item,null);
        return new FilterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FilterViewHolder filterHolder= (FilterViewHolder) holder;
        filterHolder.filterTv.setText(filters[position]);
        filterHolder.selectParent.setOnClickListener(mListener);
        // The tag is the Integer position. It is reset on every bind because recycled holders move
        // to other positions.
        filterHolder.selectParent.setTag(Integer.valueOf(position));
    }

    @Override
    public int getItemCount() {
        // The count follows the filter array length, so adding a filter there adds a cell.
        return filters.length;

    }

    class FilterViewHolder extends RecyclerView.ViewHolder{

        private final TextView filterTv;
        private final RelativeLayout selectParent;

        public FilterViewHolder(View itemView) {
            super(itemView);
            filterTv = (TextView) itemView.findViewById(R.id.filter_item_tv);
            selectParent= (RelativeLayout) itemView.findViewById(R.id.filter_select_parent);
        }
    }
}
