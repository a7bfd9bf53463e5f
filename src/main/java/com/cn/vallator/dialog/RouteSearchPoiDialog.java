/*
 * Dialog that lists the PoiItem results passed to its constructor and shows each item's title and
 * snippet in a row. A tap hands the item to an optional listener and then closes the dialog. The
 * adapter reads the same list object the caller passed in, by position.
 */
package com.cn.vallator.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.cn.vallator.R;

import java.util.List;

/**
 * POI搜索结果的列表对话框，点击一项交给OnListItemClick
 */
public class RouteSearchPoiDialog extends Dialog implements AdapterView.OnItemClickListener {

    /**
     * Same list object the caller passed in; adapter and click positions index straight into it.
     */
    private final List<PoiItem> mPoiItems;
    private OnListItemClick mOnListItemClick;

    /**
     * The dialog is passed along, so the listener can tell which dialog fired without holding a
     * reference to it.
     */
    public interface OnListItemClick {
        void onListItemClick(RouteSearchPoiDialog dialog, PoiItem item);
    }

    public RouteSearchPoiDialog(Context context, List<PoiItem> poiItems) {
        super(context);
        mPoiItems = poiItems;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_route_search_poi);
        ListView listView = (ListView) findViewById(R.id.route_search_poi_list);
        listView.setAdapter(new PoiAdapter());
        listView.setOnItemClickListener(this);
    }

    /**
     * Can be set before or after show(), because onItemClick reads the field at tap time; passing
     * null turns the callback off.
     */
    public void setOnListClickListener(OnListItemClick onListItemClick) {
        mOnListItemClick = onListItemClick;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With no listener, a tap only closes the dialog.
        if (mOnListItemClick != null) {
            mOnListItemClick.onListItemClick(this, mPoiItems.get(position));
        }
        // Dismiss comes after the callback, so the listener runs while the dialog is still
        // showing.
        dismiss();
    }

    private class PoiAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mPoiItems.size();
        }

        @Override
        public PoiItem getItem(int position) {
            return mPoiItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, because the items have no id of their own here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the ListView offers one and inflates only fresh rows.
            if (convertView == null) {
                // Passing parent with attachToRoot false lets the row take its layout params from
                // the list without being added to it twice.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_route_search_poi_item, parent, false);
            }
            PoiItem item = mPoiItems.get(position);
            ((TextView) convertView.findViewById(R.id.poi_item_title)).setText(item.getTitle());
            ((TextView) convertView.findViewById(R.id.poi_item_snippet)).setText(item.getSnippet());
            return convertView;
        }
    }
}
