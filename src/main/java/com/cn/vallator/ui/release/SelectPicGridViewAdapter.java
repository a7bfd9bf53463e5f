/*
 * Feeds a GridView with the device's images, newest first, behind one fixed camera cell at
 * position 0, so grid position n maps to list index n - 1. The constructor starts a background
 * MediaStore query, and its paths replace the list on the main thread. Until that query finishes,
 * the grid shows only the camera cell. Each image cell starts with a loading placeholder and gets
 * its thumbnail from FeLurCache or, when the cache has none, from a ThreadPoolManger task. getView
 * does this only for the first cells, and the owning screen's scroll handler fills later cells
 * through getImageView.
 */
package com.cn.vallator.ui.release;

import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.vallator.R;
import com.cn.vallator.WantApplication;
import com.cn.vallator.WantBaseActivity;
import com.cn.vallator.thumbnail.FeLurCache;
import com.cn.vallator.thumbnail.ThreadPoolManger;

import java.util.ArrayList;

/**
 * 选择图片的gridview适配器
 */
public class SelectPicGridViewAdapter extends BaseAdapter {

    private final WantBaseActivity mActivity;
    private final LayoutInflater mInflater;
    /**
     * Filled only in onPostExecute, and empty until the media query returns.
     */
    private final ArrayList<String> list;
    private final FeLurCache lruCache;
    private final WantApplication mApplication;
    private final GridView mGridView;
    private final View.OnClickListener mListener;
    private final ArrayList<ImageView> mViewList;

    public SelectPicGridViewAdapter(WantBaseActivity activity,GridView gridView,View.OnClickListener listener) {
        mActivity=activity;
        mGridView=gridView;
        mListener=listener;
        mInflater=LayoutInflater.from(activity);
        this.list=new ArrayList<>();
        mViewList=new ArrayList<>();
        lruCache=FeLurCache.getCache(mActivity);
        mApplication= (WantApplication) activity.getApplication();
        getPictureListPath();
    }

    @Override
    public int getCount() {
        // The extra cell is the camera cell, so an empty image library still shows one cell.
        return list.size()+1;
    }

    @Override
    public String getItem(int position) {
        // Positions are shifted by one for the camera cell, so position 1 returns list index 0.
        // Position 0 has no path and must not be passed here.
        return list.get(position-1);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder=null;
        if (convertView==null){
            holder=new ViewHolder();
            convertView=mInflater.inflate(R.layout.select_pic_gridview_item,null);
            holder.imageView= (ImageView) convertView.findViewById(R.id.select_preview_img);
            holder.tv= (TextView) convertView.findViewById(R.id.select_preview_tv);
            holder.pressTv= (TextView) convertView.findViewById(R.id.press_tv);
            mViewList.add(holder.imageView);
            convertView.setTag(holder);
        }else {
            holder= (ViewHolder) convertView.getTag();
        }
        // The placeholder is set on every bind, so a recycled cell does not show the previous
        // position's thumbnail while the new one loads.
        holder.imageView.setImageResource(R.mipmap.image_loading);
        holder.imageView.setTag(position);
        holder.pressTv.setOnClickListener(mListener);
        // SelectPicOnClickListener reads this Integer position as the tag, and 0 means the camera
        // cell.
        holder.pressTv.setTag(Integer.valueOf(position));
        if (position==0){
            holder.imageView.setVisibility(View.GONE);
            holder.tv.setVisibility(View.VISIBLE);
        }else {
            holder.imageView.setVisibility(View.VISIBLE);
            holder.tv.setVisibility(View.GONE);
            String path=list.get(position-1);
            // Only positions 1 to 14 load here. Cells from position 15 on keep the placeholder
            // until scrolling stops and the owning screen loads the visible range.
            if (position<15){
                if (lruCache.get(list.get(position-1))!=null){
                    holder.imageView.setImageDrawable(lruCache.get(path));
                }else {
                    ThreadPoolManger.getInstance().createThreadForGetThumbnail(mActivity,path,holder.imageView);
                }
            }

        }
        return convertView;
    }

    public ImageView getImageView(int position){
        // Finds the image view inside the cell returned by getViewByPosition for that grid
        // position.
        return (ImageView) getViewByPosition(position,mGridView).findViewById(R.id.select_preview_img);
    }


    class ViewHolder{
        private ImageView imageView;
        private TextView tv;
        private TextView pressTv;
    }

    /**
     * 通过异步任务获取最先获取图片的地址
     */
    private void getPictureListPath() {
        new AsyncTask<Void, Void, ArrayList<String>>() {
            @Override
            protected ArrayList<String> doInBackground(Void... params) {

                ArrayList<String> paths = new ArrayList<>();
                // Reads only the file path column, newest first by DATE_TAKEN, so path order
                // matches grid order. The adapter's list is changed on the main thread only.
                Cursor cursor = mActivity.getContentResolver().query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{
                                MediaStore.Images.Media.DATA,}, null, null,
                        MediaStore.Images.Media.DATE_TAKEN + " DESC");
                while (cursor.moveToNext()) {
                    // Index 0 is the single column requested.
                    paths.add(cursor.getString(0));
                }
                cursor.close();
                return paths;
            }

            @Override
            protected void onPostExecute(ArrayList<String> result) {
                // 从异步任务中返回数据
                list.clear();
                list.addAll(result);
                // The grid recounts after this call, so n paths give n + 1 cells.
                notifyDataSetChanged();
            }
        }.execute();
    }

    /**
     * 根据位置获取view
     * @param pos
     * @param listView
     * @return
     */
    public View getViewByPosition(int pos, AbsListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        // With a first visible position of 6 and 12 children, the visible range is positions 6 to
        // 17.
        final int lastListItemPosition = firstListItemPosition
                + listView.getChildCount()  -1 ;

        if (pos < firstListItemPosition || pos > lastListItemPosition ) {
            // Outside the visible range, getView builds a new cell with no convert view, and that
            // cell is not attached to the grid.
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            // Inside the range, the child at index pos - first is the cell shown on screen.
            return listView.getChildAt(childIndex);
        }
    }
}
