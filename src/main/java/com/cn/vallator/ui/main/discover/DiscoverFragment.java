/*
 * Builds the discover screen: a pull-to-refresh frame wraps a three-column asymmetric grid, with
 * an auto-turning banner in the grid header, a hidden "more" footer and a sliding drawer of four
 * sort options. DiscoverReleaseControl loads the grid items and gets the adapter, footer and grid
 * from initView, so it must be built after initView and before initSlider. The banner comes from a
 * bizCode 1003 request, which success turns into banner pages. A drawer pick that changes the sort
 * type scrolls to the top and starts autoRefresh. onRefreshBegin then reloads both the banner and
 * the list, and success or fail closes the refresh header.
 */
package com.cn.vallator.ui.main.discover;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bigkoo.convenientbanner.CBPageAdapter;
import com.bigkoo.convenientbanner.CBViewHolderCreator;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.cn.vallator.R;
import com.cn.vallator.control.DiscoverReleaseControl;
import com.cn.vallator.entity.DemoItem;
import com.cn.vallator.entity.NewreleaseId;
import com.cn.vallator.model.NetworkRequstCallBack;
import com.cn.vallator.model.WantHttpBase;
import com.cn.vallator.ui.BaseFragment;
import com.cn.vallator.ui.imgpre.ReleasePictureActivity;
import com.cn.vallator.ui.imgpre.WantReleaseDetail;
import com.cn.vallator.ui.main.mine.DefaultListAdapter;
import com.cn.vallator.utils.WantLocalDisplay;
import com.cn.vallator.widgets.WantMineGridView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.felipecsl.asymmetricgridview.library.Utils;
import com.felipecsl.asymmetricgridview.library.widget.AsymmetricGridViewAdapter;
import com.squareup.okhttp.Request;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.StoreHouseHeader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.simonvt.menudrawer.SlidingDrawer;

public class DiscoverFragment extends BaseFragment implements PtrHandler, View.OnClickListener, AdapterView.OnItemClickListener, NetworkRequstCallBack {
    private SlidingDrawer mDrawer;//slider
    private TextView sliderTv[] = new TextView[4];//slider textview
    private PtrFrameLayout mFrame;//刷新框架
    private WantMineGridView mListView;//列表
    private DefaultListAdapter mAdapter;//列表中间适配器
    private DiscoverReleaseControl mControl;//列表组件
    private LinearLayout mMoreView;//更多组件
    private StoreHouseHeader mHeader;//刷新
    private View mFootView;//footview
    private View mHeaderView;//headerview
    private ConvenientBanner convenientBanner;//头部轮播图

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_discover_view, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // initView creates mAdapter, mMoreView and mListView, which the control is constructed
        // with below, and mHeader, which initData attaches to the frame.
        initView(view);//初始化布局和view
        mControl = new DiscoverReleaseControl(mActivity, "praise", mAdapter, mMoreView, mListView, this);
        // Must run after mControl exists, because selecting index 0 calls mControl.setType.
        initSlider(view);//初始化sliderview
        initData();//初始化刷新数据
        getDiscoverRecommendData();//获取推荐列表
        // 延时刷新列表
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mControl.refresh();
            }
        }, 200);
    }

    /**
     * get discover recommed data
     */
    private void getDiscoverRecommendData() {
        HashMap<String, Object> parameters = new HashMap<>();
        // success only fills the banner when the callback reports bizCode "1003", so this value
        // must match that check.
        parameters.put("bizCode", 1003);
        try {
            WantHttpBase.getStringFromServer("http://203.0.113.10/Want/bewant/discover", parameters, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * refresh complete
     */
    public void refreshFinish() {
        // Called from both success and fail, so the pull-to-refresh header closes whichever way
        // the banner request ends.
        mFrame.refreshComplete();
    }

    /**
     * init slider menu
     *
     * @param view
     */
    private void initSlider(View view) {
        // Array order defines the index used by setSliderTextViewColor: 0 hot, 1 new, 2 distance,
        // 3 comment.
        sliderTv[0] = (TextView) view.findViewById(R.id.hot_release_tv);
        sliderTv[1] = (TextView) view.findViewById(R.id.new_release_tv);
        sliderTv[2] = (TextView) view.findViewById(R.id.distance_release_tv);
        sliderTv[3] = (TextView) view.findViewById(R.id.comment_release_tv);

        for (int i = 0; i < sliderTv.length; i++) {
            sliderTv[i].setOnClickListener(this);
        }
        // Starts with index 0 highlighted, which also sets the control's sort type to "praise".
        setSliderTextViewColor(0);
    }

    /**
     * @param position
     * @功能描述 : this call onclick function
     */
    public void setSliderTextViewColor(int position) {
        // Colours the chosen index with the theme colour and the rest white, then maps the index
        // to the control's sort key and toolbar title: 0 praise, 1 time, 2 distance, 3 comment.
        // For an index outside 0..3, every option turns white and the type and title stay as they
        // were.
        for (int i = 0; i < sliderTv.length; i++) {
            if (i == position) {
                sliderTv[i].setTextColor(getResources().getColor(R.color.theme_color));
            } else {
                sliderTv[i].setTextColor(getResources().getColor(R.color.white));
            }
        }
        if (position == 0) {
            mControl.setType("praise");
            mToolbarTitle.setText("热门推荐");
        } else if (position == 1) {
            mControl.setType("time");
            mToolbarTitle.setText("最新发布");
        } else if (position == 2) {
            mControl.setType("distance");
            mToolbarTitle.setText("离我最近");
        } else if (position == 3) {
            mControl.setType("comment");
            mToolbarTitle.setText("评论最多");
        }
    }

    /**
     * init refresh data
     */
    private void initData() {
        // After refreshComplete, the header takes 1000 ms to close.
        mFrame.setDurationToCloseHeader(1000);
        mFrame.setHeaderView(mHeader);
        // Registering the StoreHouseHeader as a UI handler lets it animate as the pull and refresh
        // state changes.
        mFrame.addPtrUIHandler(mHeader);
        // This fragment decides when a pull may start (checkCanDoRefresh) and what a refresh loads
        // (onRefreshBegin).
        mFrame.setPtrHandler(this);
    }

    /**
     * init view
     *
     * @param view
     */
    private void initView(View view) {
        mFrame = (PtrFrameLayout) view.findViewById(R.id.store_house_ptr_frame);
        mListView = (WantMineGridView) view.findViewById(R.id.listView);
        //headerview
        mHeaderView = LayoutInflater.from(mActivity).inflate(R.layout.view_discover_header, null);
        initListViewHeader(mHeaderView);
        mListView.addHeaderView(mHeaderView);
        //footview
        mFootView = LayoutInflater.from(mActivity).inflate(R.layout.release_fragment_item_foot, null);
        mMoreView = (LinearLayout) mFootView.findViewById(R.id.more_linearlayout);
        // The "more" footer starts hidden. The same view is handed to DiscoverReleaseControl.
        mMoreView.setVisibility(View.GONE);
        mListView.addFooterView(mFootView);
        //刷新图片初始化
        mHeader = new StoreHouseHeader(getActivity());
        mHeader.setPadding(0, WantLocalDisplay.dp2px(15), 0, 0);
        // The StoreHouseHeader animation draws the text of this string resource.
        mHeader.initWithString(getResources().getString(R.string.app_refresh_name));
        mDrawer = (SlidingDrawer) view.findViewById(R.id.drawer);
        mDrawer.setTouchMode(SlidingDrawer.TOUCH_MODE_FULLSCREEN);
        mDrawer.toggleMenu();
        initToolbar(view);
        //设置适配器 加载适配器
        mAdapter = new DefaultListAdapter(mActivity, true);
        mListView.setRequestedColumnCount(3);
        mListView.setRequestedHorizontalSpacing(Utils.dpToPx(getActivity(), 3));
        mListView.setAdapter(getNewAdapter(mAdapter));
        mListView.setDebugging(false);
        mListView.setAllowReordering(true);
        mListView.setOnItemClickListener(this);
    }

    private AsymmetricGridViewAdapter<?> getNewAdapter(BaseAdapter adapter) {
        return new AsymmetricGridViewAdapter<>(mActivity, mListView, adapter);
    }

    private void initListViewHeader(View view) {
        convenientBanner = (ConvenientBanner) view.findViewById(R.id.convenientBanner);//获取翻页控件
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The type is read before the switch so that only a real change of sort triggers a reload.
        // Tapping the already selected option only repaints the colours.
        String currentType = mControl.getType();
        switch (id) {
            case R.id.hot_release_tv:
                setSliderTextViewColor(0);
                break;
            case R.id.new_release_tv:
                setSliderTextViewColor(1);
                break;
            case R.id.distance_release_tv:
                setSliderTextViewColor(2);
                break;
            case R.id.comment_release_tv:
                setSliderTextViewColor(3);
                break;
        }
        if (!currentType.equals(mControl.getType())) {
            // Jumps back to the first row, then autoRefresh runs onRefreshBegin, which reloads the
            // banner and the list under the new type.
            mListView.setSelection(0);
            mFrame.autoRefresh();//自动刷新
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The grid position and the adapter's whole image list are passed on. The cast needs
        // getListImage to return a Serializable list, otherwise a ClassCastException is thrown.
        Intent intent = mActivity.getNewIntent(ReleasePictureActivity.class);
        intent.putExtra(ReleasePictureActivity.RELEASE_PICTURE_POSITION, position);
        intent.putExtra(ReleasePictureActivity.RELEASE_LIST, (Serializable) mAdapter.getListImage());
        mActivity.startActivity(intent);
    }

    @Override
    public void success(String bizCode, JSONObject result, String data) {
        refreshFinish();
        if ("1003".equals(bizCode) && result != null) {
            List<NewreleaseId> releases = JSONObject.parseArray(result.getString("data"), NewreleaseId.class);
            ArrayList<DemoItem> localImages = new ArrayList<>();
            for (NewreleaseId release : releases) {
                DemoItem item = new DemoItem();
                item.setReleaseId(release.getReleseId());
                item.setReleaseImageUrl(release.getReleaseImgurl());
                localImages.add(item);
            }
            convenientBanner.setPages(new CBViewHolderCreator<LocalImageHolderView>() {
                @Override
                public LocalImageHolderView createHolder() {
                    return new LocalImageHolderView();
                }
            }, localImages)
                    .setPageIndicator(new int[]{R.mipmap.circle_indicator_stroke, R.mipmap.circle_indicator_solid})
                    .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
                    .setPageTransformer(ConvenientBanner.Transformer.DefaultTransformer);
            //开始自动翻页
            convenientBanner.startTurning(3000);
        }
    }

    @Override
    public void fail(Request request) {
        refreshFinish();
    }

    @Override
    public void initToolbar(View view) {
        super.initToolbar(view);
        mToolbarTitle.setText(R.string.discover_menu);
        mToolbarTitle.setTextColor(getResources().getColor(R.color.white));
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View content, View header) {
        // A pull may only start when the grid can be pulled down, that is, when it is scrolled to
        // its top.
        return PtrDefaultHandler.checkContentCanBePulledDown(mFrame, mListView, mHeader);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
        getDiscoverRecommendData();
        mControl.refresh();
    }

    /**
     * Banner page holder. createView makes a SimpleDraweeView stretched to the page with FIT_XY.
     * UpdateUI loads the item's image, and a tap opens WantReleaseDetail with the release id under
     * "releaseimageid" and request code 1001.
     */
    public class LocalImageHolderView implements CBPageAdapter.Holder<DemoItem> {
        private SimpleDraweeView imageView;

        @Override
        public View createView(Context context) {
            imageView = new SimpleDraweeView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, int position, final DemoItem data) {
            imageView.setImageURI(Uri.parse(data.getReleaseImageUrl()));
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = mActivity.getNewIntent(WantReleaseDetail.class);
                    intent.putExtra("releaseimageid", data.getReleaseId());
                    mActivity.startActivityForResult(intent, 1001);
                }
            });
        }
    }

    /**
     * Restarts the 3000 ms banner auto-turn that onPause stops.
     */
    @Override
    public void onRestart() {
        //开始自动翻页
        convenientBanner.startTurning(3000);
    }

    @Override
    public void onPause() {
        super.onPause();
        //停止翻页
        convenientBanner.stopTurning();
    }

    @Override
    public void scroll() {
        // Scrolls the grid back to its first row.
        mListView.setSelection(0);
    }

}
