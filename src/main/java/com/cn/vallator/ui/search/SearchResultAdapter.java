/*
 * Binds search results to list items and wraps every occurrence of the search key in a coloured
 * HTML font tag in the nickname, title, tags and address. setItem stores the key and replaces the
 * rows; appendItem adds a further page, keeping the key from setItem. Tag text is split on the
 * "<-->" separator into one TextView per tag inside the row's tag container, rebuilt on every
 * bind.
 */
package com.cn.vallator.ui.search;

import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.vallator.R;
import com.cn.vallator.WantBaseActivity;
import com.cn.vallator.entity.SimpleReleseId;
import com.cn.vallator.utils.WantLocalDisplay;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class SearchResultAdapter extends BaseAdapter {
    private final WantBaseActivity mContext;
    private final List<SimpleReleseId> mList;
    private final LayoutInflater mInflater;
    /**
     * Key to highlight, set only by setItem. Appended pages are highlighted with the same key.
     */
    private String mKey;

    public SearchResultAdapter(WantBaseActivity context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mList = new ArrayList<SimpleReleseId>();
    }

    /**
     * The key is stored before rows are added, because appendItem's notify leads to getView calls
     * that read it.
     */
    public void setItem(List<SimpleReleseId> list, String key){
        this.mKey = key;
        mList.clear();
        appendItem(list);
    }

    public void appendItem(List<SimpleReleseId> list) {
        mList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    /**
     * Returns the row model itself. The search activity's item click uses it to find the release
     * id.
     */
    @Override
    public SimpleReleseId getItem(int position) {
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
            convertView=mInflater.inflate(R.layout.search_listview_item_view,null);
            holder.imagePhoto= (SimpleDraweeView) convertView.findViewById(R.id.release_image_photo);
            holder.userName= (TextView) convertView.findViewById(R.id.user_name);
            holder.imageTitle= (TextView) convertView.findViewById(R.id.image_title);
            holder.imageAddressName= (TextView) convertView.findViewById(R.id.image_address_name);
            holder.titleParent=(LinearLayout) convertView.findViewById(R.id.title_parent);
            holder.tagParent=(LinearLayout) convertView.findViewById(R.id.tag_parent);
            holder.listTag=(LinearLayout) convertView.findViewById(R.id.list_tag);
            convertView.setTag(holder);
        }else{
            holder= (ViewHolder) convertView.getTag();
        }
        SimpleReleseId simpleReleseId = mList.get(position);
        holder.imagePhoto.setImageURI(Uri.parse(simpleReleseId.getReleaseImgurl()));
        // The key is wrapped in the font tag, and String.replace swaps every case-sensitive
        // occurrence. For example, the key "cat" in "catcat" gives two coloured spans, which
        // Html.fromHtml then renders.
        String red="<font color=\"#F63B34\">" + mKey + "</font>";
        String nickNameHtml = simpleReleseId.getNickName().replace(mKey, red);
        holder.userName.setText(Html.fromHtml(nickNameHtml));
        // The title row is hidden when the title is null or empty. Visibility is set both ways
        // because views are recycled.
        if (TextUtils.isEmpty(simpleReleseId.getTitle())){
            holder.titleParent.setVisibility(View.GONE);
        }else {
            holder.titleParent.setVisibility(View.VISIBLE);
            String titleHtml = simpleReleseId.getTitle().replace(mKey, red);
            holder.imageTitle.setText(Html.fromHtml(titleHtml));
        }
        // The trim means tag text made only of spaces also hides the tag row. The untrimmed text
        // is what gets split.
        if (TextUtils.isEmpty(simpleReleseId.getTagText().trim())){
            holder.tagParent.setVisibility(View.GONE);
        }else {
            addTagTextView(holder.listTag,simpleReleseId.getTagText(),mKey);
            holder.tagParent.setVisibility(View.VISIBLE);
        }
        String addressNameHtml = simpleReleseId.getAddressName().replace(mKey, red);
        holder.imageAddressName.setText(Html.fromHtml(addressNameHtml));
        return convertView;
    }

    private void addTagTextView(LinearLayout linearLayout,String tagText,String key) {
        String red="<font color=\"#F63B34\">" + key + "</font>";
        // Removing old children first stops a recycled row from showing the previous result's
        // tags.
        linearLayout.removeAllViews();
        // For example, "red<-->blue" yields two TextViews, "red" and "blue", and text without the
        // separator yields one. String.split drops trailing empty pieces, so "red<-->" yields only
        // "red".
        if (tagText.contains("<-->")){
            String[] tags = tagText.split("<-->");
            for (String tag:tags){
                String tagHtml = tag.replace(key, red);
                TextView textView = new TextView(mContext);
                textView.setTextSize(WantLocalDisplay.dip2px(mContext,4));
                textView.setTextColor(mContext.getResources().getColor(R.color.black));
                textView.setText(Html.fromHtml(tagHtml));
                linearLayout.addView(textView);
            }
        }else {
            String tagHtml = tagText.replace(key, red);
            TextView textView = new TextView(mContext);
            textView.setTextSize(WantLocalDisplay.dip2px(mContext,4));
            textView.setTextColor(mContext.getResources().getColor(R.color.black));
            textView.setText(Html.fromHtml(tagHtml));
            linearLayout.addView(textView);
        }
    }

    class ViewHolder{
        SimpleDraweeView imagePhoto;
        TextView userName;
        TextView imageTitle;
        TextView imageAddressName;
        LinearLayout titleParent;
        LinearLayout tagParent;
        LinearLayout listTag;
    }
}
