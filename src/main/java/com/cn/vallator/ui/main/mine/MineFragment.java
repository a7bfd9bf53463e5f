/*
 * Shows the signed-in user's header (photo, name and three counts) above a three-column asymmetric
 * grid of that user's releases, with pull-to-refresh and paging when the grid scrolls to the
 * bottom. Requests go through WantHttpBase with this fragment as the callback. success then routes
 * each result by bizCode: 1001 replaces the grid, 1002 appends a page and 1005 fills the counts.
 * The fields count, time, bizCode, isNoMore and isLoading carry paging state between refresh, the
 * bottom-scroll listener, success and fail.
 */
package com.cn.vallator.ui.main.mine;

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
import com.cn.vallator.R;
import com.cn.vallator.dialog.LoginDialog;
import com.cn.vallator.entity.DemoItem;
import com.cn.vallator.entity.FollowAndFavoriteBean;
import com.cn.vallator.entity.MineBean;
import com.cn.vallator.entity.WantReleaseLocal;
import com.cn.vallator.model.NetworkRequstCallBack;
import com.cn.vallator.model.WantHttpBase;
import com.cn.vallator.model.WantParseUtil;
import com.cn.vallator.ui.BaseFragment;
import com.cn.vallator.ui.imgpre.WantReleaseDetail;
import com.cn.vallator.ui.setting.MineDataActivity;
import com.cn.vallator.ui.setting.WantSettingActivity;
import com.cn.vallator.utils.DateUtils;
import com.cn.vallator.utils.Lg;
import com.cn.vallator.utils.WantLocalDisplay;
import com.cn.vallator.widgets.WantMineGridView;
import com.cn.vallator.widgets.WantScrollView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.felipecsl.asymmetricgridview.library.Utils;
import com.felipecsl.asymmetricgridview.library.widget.AsymmetricGridViewAdapter;
import com.squareup.okhttp.Request;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.StoreHouseHeader;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MineFragment extends BaseFragment implements View.OnClickListener, NetworkRequstCallBack, AdapterView.OnItemClickListener, PtrHandler, WantScrollView.OnScrollToBottomListener {
    private PtrFrameLayout mFrame;
    /**
     * getDemoItems reuses this list for each parsed page, so it holds only the most recent page,
     * and getData fetches only while it is empty.
     */
    List<DemoItem> items = new ArrayList<>();
    /**
     * Page number sent with each release request; it starts at 1, rises by one after every 1001 or
     * 1002 success, and refresh resets it to 1.
     */
    private int count=1;
    /**
     * Selects the release request that getMineRelease sends: refresh sets 1001 (replace) and a
     * bottom event sets 1002 (append), and the value stays until the other path changes it.
     */
    private int bizCode=1001;
    /**
     * Set from the size of the last page in success; while it is true, bottom events send no
     * request.
     */
    private boolean isNoMore = false;
    /** Set while a next-page request is pending, so bottom events meanwhile send no second one. */
    private boolean isLoading = false;
    private StoreHouseHeader mHeader;
    private WantMineGridView mListView;
    private LinearLayout mMoreView;
    private View mFootView;
    private DefaultListAdapter mAdapter;
    /**
     * Creation-time bound sent with release requests; getData and refresh reset it to the current
     * time.
     */
    private Timestamp time;

    private TextView mFavoriteCount, mFollowCount, mFanceCount;
    private LinearLayout[] mHeaderItems = new LinearLayout[4];
    private ImageView mSetting;
    private SimpleDraweeView userPhoto;
    /**
     * Page size: a page with fewer items than this is treated as the last one.
     */
    public static int MINE_PAGE_COUNT=18;

    private TextView userName;

    /**
     * Stays true for one second after a tap on the user name, so a second tap inside that window
     * scrolls the grid to the top.
     */
    private boolean onClickTitle;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mine_view,null);
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // initView and initMineToolbar must run first, because setUserInfo, initData and
        // initListener use the views and header they assign.
        initView(view);
        initMineToolbar(view);
        setUserInfo();
        initData();
        initListener();
    }

    private void initMineToolbar(View view) {
        mSetting=(ImageView)view.findViewById(R.id.right_toolbar_menu);
        mSetting.setImageResource(R.mipmap.sideslip_icon_setting);
        mListView = (WantMineGridView) view.findViewById(R.id.listView);
        View mListViewHeader = LayoutInflater.from(mActivity).inflate(R.layout.fragment_listview_header_view, null);

        userPhoto = (SimpleDraweeView) mListViewHeader.findViewById(R.id.iv_user_head);

        // Added as a list header, so the user block scrolls together with the grid.
        mListView.addHeaderView(mListViewHeader);
        mFootView = LayoutInflater.from(mActivity).inflate(R.layout.release_fragment_item_foot, null);
        mMoreView = (LinearLayout) mFootView.findViewById(R.id.more_linearlayout);
        // The more footer stays hidden until success receives a full first page.
        mMoreView.setVisibility(View.GONE);
        mListView.addFooterView(mFootView);
        mHeaderItems[0] = (LinearLayout) mListViewHeader.findViewById(R.id.mine_header_item_1);
        mHeaderItems[1] = (LinearLayout) mListViewHeader.findViewById(R.id.mine_header_item_2);
        mHeaderItems[2] = (LinearLayout) mListViewHeader.findViewById(R.id.mine_header_item_3);
        mHeaderItems[3] = (LinearLayout) mListViewHeader.findViewById(R.id.mine_header_item_4);

        mFavoriteCount = (TextView) mListViewHeader.findViewById(R.id.mine_header_item_count_1);
        mFollowCount = (TextView) mListViewHeader.findViewById(R.id.mine_header_item_count_2);
        mFanceCount = (TextView) mListViewHeader.findViewById(R.id.mine_header_item_count_3);

    }

    private void initListener() {

        userPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a signed-in user, the photo opens the login dialog instead of the
                // profile data screen.
                if(mApplication.mine != null){
                    startActivity(mActivity.getNewIntent(MineDataActivity.class));
                }else{
                    LoginDialog.showLoginDialog(mActivity);
                }
            }
        });
        mSetting.setOnClickListener(this);
        mListView.setOnScrollToBottomListener(this);
        for (LinearLayout item : mHeaderItems) {
            item.setOnClickListener(this);
        }
        userName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: a tap at 0 ms sets the flag, a tap at 600 ms finds it set and jumps to
                // position 0, and the runnable posted by the first tap clears it at 1000 ms.
                if (onClickTitle) {
                    mListView.setSelection(0);
                }
                onClickTitle = true;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onClickTitle = false;
                    }
                }, 1000);
            }
        });
    }

    public void setUserInfo(){
        // Called on view creation and on every resume, so the header follows changes in sign-in
        // state.
        if(mApplication.mine != null){
            userPhoto.setImageURI(Uri.parse(mApplication.mine.getUserPhoto()));
            userName.setText(mApplication.mine.getNickName());
        }else{
            userPhoto.setImageResource(R.mipmap.img_smb_user_icon);
            userName.setText("未登录");
        }
    }

    /**
     * Resets the time bound. Then, only if no page has been parsed yet or the last page was empty,
     * it sends a release request 300 ms later with whatever bizCode currently holds.
     */
    public void getData(){
        time= DateUtils.getCurrentTimestamp();
        //满足刷新条件
        if(items.size()==0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getMineRelease();
                }
            }, 300);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setUserInfo();
        getData();
        // Each resume asks for the counts again, and the answer arrives in success under 1005.
        getMineUserData();
    }

    private void getMineUserData() {
        // Sends nothing when nobody is signed in, so the count views keep their previous text.
        if(mApplication.mine != null) {
            try {
                HashMap<String, Object> map = new HashMap<>();
                map.put("bizCode", 1005);
                map.put("user_id", mApplication.mine.getUserId());
                WantHttpBase.getStringFromServer("http://203.0.113.10/Want/bewant/user_data", map, this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initData() {
            // The release adapter is wrapped by AsymmetricGridViewAdapter, which lays items out
            // across three columns by each DemoItem's column and row span.
            mAdapter = new DefaultListAdapter(mActivity,false);
        mListView.setRequestedColumnCount(3);
        mListView.setRequestedHorizontalSpacing(Utils.dpToPx(getActivity(), 3));
        mListView.setAdapter(getNewAdapter(mAdapter));
        mListView.setDebugging(false);
        mListView.setAllowReordering(true);
        mListView.setOnItemClickListener(this);

        // The StoreHouseHeader serves as both the pull header view and a UI handler, so it
        // animates with the pull; this fragment, as PtrHandler, decides whether and how a refresh
        // runs.
        mFrame.setDurationToCloseHeader(1000);
        mFrame.setHeaderView(mHeader);
        mFrame.addPtrUIHandler(mHeader);
        mFrame.setPtrHandler(this);
    }
    public void refreshFinish(){
        mFrame.refreshComplete();
    }

    private void getMineRelease() {
        if(mApplication != null && mApplication.mine != null) {
            HashMap<String, Object> map = new HashMap<>();
            MineBean bean = new MineBean();
            bean.setBizCode(bizCode);
            bean.setCount(count);
            bean.setCreateTime(time);
            bean.setUserId(mApplication.mine.getUserId());

            // The bean goes out as a single JSON string under the key data, not as separate
            // fields.
            map.put("data", JSONObject.toJSONString(bean));
            try {
                WantHttpBase.getStringFromServer("http://203.0.113.10/Want/bewant/getminerelease", map, this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            // When signed out, the grid is emptied and no request is sent.
            mAdapter.clear();
        }
    }

    private AsymmetricGridViewAdapter<?> getNewAdapter(BaseAdapter adapter) {
        return  new AsymmetricGridViewAdapter<>(mActivity, mListView, adapter);
    }


    private void initView(View view) {
        userName = (TextView) view.findViewById(R.id.tv_user_name);
        mFrame = (PtrFrameLayout) view.findViewById(R.id.store_house_ptr_frame);
        // header
        mHeader = new StoreHouseHeader(getActivity());
        mHeader.setPadding(0, WantLocalDisplay.dp2px(15), 0, 0);
        // The refresh header animation draws the app_refresh_name string.
        mHeader.initWithString(getResources().getString(R.string.app_refresh_name));
    }

    @Override
    public void onClick(View v) {
        int id=v.getId();
        if(id == mSetting.getId()){
            startActivity(mActivity.getNewIntent(WantSettingActivity.class));
        }

    }
    @Override
    public void success(String bizCode, JSONObject result, String data) {
        // Every success, including the 1005 count result, first ends any running pull-to-refresh
        // animation.
        refreshFinish();
        List<DemoItem> listDemo = null;
        if("1001".equals(bizCode)){
            Lg.e("result================" + result.toJSONString());
            List<WantReleaseLocal> list = WantParseUtil.getListEntityFromString(data);
            listDemo = getDemoItems(list);
            mAdapter.setItems(listDemo);
            count++;
        }else if("1002".equals(bizCode)){
            List<WantReleaseLocal> list = WantParseUtil.getListEntityFromString(data);
            listDemo = getDemoItems(list);
            mAdapter.appendItems(listDemo);
            count++;
        }else if("1005".equals(bizCode)){
            // A 1005 result carries its payload in the data field of result and returns early, so
            // it leaves isLoading and the paging flags unchanged.
            String userData = result.getString("data");
            FollowAndFavoriteBean bean = JSONObject.parseObject(userData, FollowAndFavoriteBean.class);
            setUserDataCount(bean);
            return;
        }
        // Reached for 1001, 1002 and any other code; for any other code listDemo stays null, so
        // paging state is left as it was.
        isLoading = false;
        if(listDemo != null){
            // Example: a 7-item page sets isNoMore and stops further bottom requests. An 18-item
            // page clears it and, if it came from a 1001 request, shows the more footer.
            if(listDemo.size() < MINE_PAGE_COUNT) {
                setNoMore(true);
            }else{
                setNoMore(false);
                if("1001".equals(bizCode)){
                    mMoreView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void setUserDataCount(FollowAndFavoriteBean bean) {
        mFavoriteCount.setText(""+bean.getFavoriteCount());
        mFollowCount.setText(""+bean.getFollowCount());
        mFanceCount.setText(""+bean.getFanceCount());
    }

    private void setNoMore(boolean isNoMore){
        this.isNoMore = isNoMore;
    }
    /**
     * Maps each WantReleaseLocal to a DemoItem with square spans from getColSpan. Because
     * currentOffset is 0, the third argument is the item's index within this page. It returns the
     * shared items list, which setItems and appendItems then copy from.
     */
    private List<DemoItem> getDemoItems(List<WantReleaseLocal> list) {
        int currentOffset = 0;
        items.clear();
        for(int i=0;i<list.size();i++){
            int colSpan=getColSpan(i);
            int rowSpan=colSpan;
            DemoItem item=new DemoItem(colSpan,rowSpan,currentOffset+i);
            WantReleaseLocal release = list.get(i);
            item.setCommentCount(release.getCommentCount());
            item.setPraiseCount(release.getPraiseCount());
            item.setReleaseId(release.getReleseId());
            item.setReleaseImageUrl(release.getReleaseImgurl());
            items.add(item);
        }
        return items;
    }

    private int getColSpan(int index){
        // The pattern repeats every 9 items: indices with remainder 0 or 5 get span 2 and all
        // others get 1. Example: index 14 gives remainder 5 and span 2, while index 10 gives
        // remainder 1 and span 1. Non-negative indices never reach the default branch.
        int span=2;
        int remainder=index%9;
        switch (remainder){
            case 0:
                span=2;
                break;
            case 1:
                span=1;
                break;
            case 2:
                span=1;
                break;
            case 3:
                span=1;
                break;
            case 4:
                span=1;
                break;
            case 5:
                span=2;
                break;
            case 6:
                span=1;
                break;
            case 7:
                span=1;
                break;
            case 8:
                span=1;
                break;
            default:
                span=1;
                break;
        }

        return span;
    }

    @Override
    public void fail(Request request) {
        // A failed request ends the refresh animation and clears isLoading, so the next bottom
        // event can send the request again.
        refreshFinish();
        isLoading = false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Lg.e("position==="+position);
        String releaseId = mAdapter.getItem(position).getReleaseId();
        Intent intent=mActivity.getNewIntent(WantReleaseDetail.class);
        intent.putExtra("releaseimageid",releaseId);
        // The detail screen is started from the activity, so its result goes to the activity under
        // request code 1001.
        mActivity.startActivityForResult(intent,1001);
    }

    @Override
    public void refresh() {
        // When signed out, the pull animation closes at once and nothing is fetched.
        if(mApplication.mine == null){
            mFrame.refreshComplete();
        }else {
            // Fully resets paging to page 1 with a fresh time bound and the replace code, so
            // success rebuilds the grid from scratch.
            isNoMore = false;
            count = 1;
            time = DateUtils.getCurrentTimestamp();
            bizCode = 1001;
            getMineRelease();
        }
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View content, View header) {
        // A refresh may start only when the library's default pull-down check on the grid allows
        // it.
        return PtrDefaultHandler.checkContentCanBePulledDown(mFrame,mListView,mHeader);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
        refresh();
    }

    @Override
    public void onScrollBottomListener(boolean isBottom) {
        // isNoMore stays false until a short page arrives. Until then a bottom event sends a
        // request for page count unless one is still pending.
        if(isBottom){
            if(!isNoMore && !isLoading) {
                isLoading = true;
                bizCode = 1002;
                getMineRelease();
            }
        }if(isBottom){
            if(isNoMore){
                if(mMoreView.getVisibility() == View.VISIBLE) {
                    mMoreView.setVisibility(View.GONE);
                }
            }
        }
    }
}
