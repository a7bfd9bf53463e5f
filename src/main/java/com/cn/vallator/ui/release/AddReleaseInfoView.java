/*
 * Binds the release screen's title field, place-name field, address field and keyword search box
 * from the host activity's layout, and turns a keyword into a chosen place. A search button click
 * starts an asynchronous POI search limited to WantMap.cityCode. onPoiSearched then lists the hits
 * in a RouteSearchPoiDialog, and picking one fills the two address fields and writes the place's
 * location into WantMap's static fields. The place fields start from WantMap.addressName and
 * WantMap.address, and the host can overwrite them through setText after the location picker
 * returns. The host calls save before getRelease.
 */
package com.cn.vallator.ui.release;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.cn.vallator.R;
import com.cn.vallator.WantBaseActivity;
import com.cn.vallator.dialog.RouteSearchPoiDialog;
import com.cn.vallator.entity.WantReleaseNetwork;
import com.cn.vallator.map.WantMap;
import com.cn.vallator.ui.map.SelectCurrentLocation;
import com.cn.vallator.utils.ToastUtils;
import com.rengwuxian.materialedittext.MaterialEditText;


/**
 *  发布页面的view,用来输入标题和地理位置相关信息
 */
public class AddReleaseInfoView implements PoiSearch.OnPoiSearchListener {
    private final WantBaseActivity mActivity;
    private TextView customAddress;
    private MaterialEditText nameEdit;
    private MaterialEditText addressEdit;
    private MaterialEditText searchKeyEdit;
    private ImageView btnSearch;
    private ProgressDialog mProgressDialog;
    private PoiSearch.Query startSearchQuery;
    /**
     * Replaced with a new object on every save call, and null until the first call.
     */
    private WantReleaseNetwork release;
    private final MaterialEditText releaseTitle;

    public AddReleaseInfoView(WantBaseActivity activity,boolean isFirst) {
        mActivity = activity;
        releaseTitle= (MaterialEditText) activity.findViewById(R.id.add_release_title);
        customAddress = (TextView) activity.findViewById(R.id.custom_address_info);
        nameEdit = (MaterialEditText) activity.findViewById(R.id.release_address_name);
        addressEdit = (MaterialEditText) activity.findViewById(R.id.release_address);
        btnSearch = (ImageView) activity.findViewById(R.id.btn_search_ok);
        searchKeyEdit = (MaterialEditText) activity.findViewById(R.id.get_address_info);
        // When isFirst is false, input focus goes to the title field instead of the search box.
        if (!isFirst){
            releaseTitle.setFocusable(true);
            releaseTitle.requestFocus();
            searchKeyEdit.clearFocus();
        }
        setListener();
        // The prefill comes from static state in WantMap, so values set on an earlier screen
        // appear here.
        nameEdit.setText(WantMap.addressName);
        addressEdit.setText(WantMap.address);
    }

    private void setListener() {
        customAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The picker is started from the host activity, so its result arrives in that
                // activity's onActivityResult under PreImageViewActivity.REQUEST_CODE, not in this
                // view.
                Intent intent = mActivity.getNewIntent(SelectCurrentLocation.class);
                intent.putExtra("type", "pre");
                mActivity.startActivityForResult(intent, PreImageViewActivity.REQUEST_CODE);
            }
        });

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Because of trim, a key made only of spaces counts as empty and gets the prompt
                // instead of a search.
                String key = searchKeyEdit.getText().toString().trim();
                if (key == null || "".equals(key)) {
                    ToastUtils.showShortToast(mActivity, "请输入关键字");
                } else {
                    startSearch(key);
                }
            }
        });

    }

    private void startSearch(String key) {
        showProgressDialog();
        // The empty second argument leaves the category open, and the city code limits hits to the
        // current city. The query is kept in a field so onPoiSearched can tell whether a result
        // belongs to the latest search.
        startSearchQuery = new PoiSearch.Query(key, "", WantMap.cityCode);
        // Page 0 with size 20 fetches only the first 20 hits, and no later page is requested.
        startSearchQuery.setPageNum(0);
        startSearchQuery.setPageSize(20);

        PoiSearch poiSearch = new PoiSearch(mActivity, startSearchQuery);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }

    /**
     * Writes the same string into both the place-name and address fields, for example one place
     * description returned by the location picker.
     */
    public void setText(String s) {
        nameEdit.setText(s);
        addressEdit.setText(s);
    }

    private void showProgressDialog() {
        // Each call creates a new dialog and overwrites the field, so hideProgressDialog can
        // dismiss only the latest one.
        mProgressDialog = ProgressDialog.show(mActivity, "", "正在搜索");
    }

    private void hideProgressDialog() {

        // The null check covers a result that arrives when no dialog has been created.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // The dialog is dismissed first for every result code, so none of the branches below
        // leaves it on screen.
        hideProgressDialog();
        if (rCode == 0) {
            if (result != null && result.getQuery() != null && result.getPois() != null && result.getPois().size() > 0) {
                // A result from an older query that a newer button press has replaced fails this
                // check and shows the no-result toast instead of a dialog.
                if (result.getQuery().equals(startSearchQuery)) {
                    RouteSearchPoiDialog dialog = new RouteSearchPoiDialog(mActivity, result.getPois());
                    dialog.setTitle("选择发布地址");
                    dialog.show();
                    dialog.setOnListClickListener(new RouteSearchPoiDialog.OnListItemClick() {
                        @Override
                        public void onListItemClick(RouteSearchPoiDialog dialog, PoiItem poiItem) {
                            // The chosen place's coordinates, city code and district code are
                            // stored in WantMap, not in this view.
                            WantMap.releaseLat = poiItem.getLatLonPoint().getLatitude();
                            WantMap.releaseLng = poiItem.getLatLonPoint().getLongitude();
                            WantMap.releaseCityCode = poiItem.getCityCode();
                            WantMap.releaseDistrict = poiItem.getAdCode();
                            nameEdit.setText(poiItem.getTitle());
                            // The parts are joined with no separator, for example province + city
                            // + district. The snippet is appended only when it is non-empty.
                            String area = poiItem.getProvinceName() + poiItem.getCityName() + poiItem.getAdName();
                            String address;
                            if (poiItem.getSnippet() == null || "".equals(poiItem.getSnippet())) {
                                address = area;
                            } else {
                                address = area + poiItem.getSnippet();
                            }
                            addressEdit.setText(address);
                        }
                    });
                } else {
                    ToastUtils.showShortToast(mActivity, R.string.no_result);
                }
            } else {
                ToastUtils.showShortToast(mActivity, R.string.no_result);
            }
        } else if (rCode == 27) {
            // Code 27 shows the network-error text and code 32 the key-error text.
            ToastUtils.showShortToast(mActivity, R.string.error_network);
        } else if (rCode == 32) {
            ToastUtils.showShortToast(mActivity, R.string.error_key);
        } else {
            // Any other non-zero code is appended to the generic error text, so code 12 shows that
            // text followed by 12.
            ToastUtils.showShortToast(mActivity, mActivity.getString(R.string.error_other) + rCode);
        }
    }

    @Override
    public void onPoiItemDetailSearched(PoiItemDetail poiItemDetail, int rCode) {

    }
    /**
     * Always builds a new WantReleaseNetwork. The title is stored even when empty. Only an empty
     * place name blocks the next step, and in that case the address is left unset too. Returns
     * true when the caller may continue.
     */
    public boolean save(){
        boolean isNext=true;
        release=new WantReleaseNetwork();
        String title=releaseTitle.getText().toString().trim();
        release.setTitle(title);
        String addressName = nameEdit.getText().toString().trim();
        if (addressName == null || addressName.length() < 1) {
            ToastUtils.showShortToast(mActivity, "请输入地址名称");
            isNext=false;
        }else {
            release.setAddressName(addressName);
            release.setAddress(addressEdit.getText().toString().trim());
        }
        return isNext;
    }

    /**
     * Returns the object from the latest save call, or null if save has not run yet.
     */
    public WantReleaseNetwork getRelease() {
        return release;
    }

    public void clearFocus(){
        searchKeyEdit.clearFocus();
        releaseTitle.clearFocus();
    }

    /**
     * 获取发布标题输入焦点
     */
    public void getFocus(){
        // The same focus move as the constructor's non-first branch.
        releaseTitle.setFocusable(true);
        releaseTitle.requestFocus();
        searchKeyEdit.clearFocus();
    }

    /**
     * 关闭输入法键盘
     */
    public void closeInput(){
        // peekDecorView returns null before the window's decor view exists, and then there is no
        // keyboard to hide.
        View view = mActivity.getWindow().peekDecorView();
        if (view!=null){
            InputMethodManager inputManager= (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Flag 0 hides the keyboard whether it was shown implicitly or explicitly.
            inputManager.hideSoftInputFromWindow(view.getWindowToken(),0);
        }

    }
}
