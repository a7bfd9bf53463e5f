/*
 * Hosts a pull-to-refresh feed of releases: a PtrFrameLayout with a text header wraps a list whose
 * rows come from ReleaseRecycleViewAdapter. Creation looks up the views, then sets up the toolbar,
 * then the frame, layout manager, scroll listener and adapter, and shows a progress dialog.
 * Loading starts in onResume: the first resume, and any later resume where the stored
 * release-request preference has flipped, calls refresh. Its autoRefresh leads into onRefreshBegin
 * and so to the adapter's reload. The adapter reports back through setEmptyRelease and
 * refreshFinish, and an idle scroll at the last position asks it for the next page.
 */
package com.cn.vallator.ui.main.release;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cn.vallator.R;
import com.cn.vallator.entity.NewreleaseId;
import com.cn.vallator.ui.BaseFragment;
import com.cn.vallator.ui.map.SelectCurrentLocation;
import com.cn.vallator.ui.search.WantSearchActivity;
import com.cn.vallator.utils.WantLocalDisplay;
import com.cn.vallator.widgets.WantRecyclerView;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.StoreHouseHeader;

public class ReleaseFragment extends BaseFragment implements PtrHandler{

	private PtrFrameLayout mFrame;
	private StoreHouseHeader mHeader;
	private WantRecyclerView mRecycleView;
	private ReleaseRecycleViewAdapter mRecycleAdapter;
	private LinearLayoutManager linearManager;
	private TextView noReleaseTip;
	/**
	 * Fragment生命周期执行一次
	 */
	private boolean isFirst;
	/**
	 * Preference value seen on the previous resume; a change from it on a later resume triggers a
	 * refresh.
	 */
	private boolean lastReleaseRequestIsTime;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_release_view, null);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		// Reset on each view creation, so the first onResume after it loads the list
		// unconditionally.
		isFirst = true;
		// Must run before initData, which configures the frame, header and list looked up here.
		initView(view);
		initToolbar(view);
		initData();
	}
	@Override
	public void initToolbar(View view) {
		super.initToolbar(view);
		mToolbarTitle.setTextColor(getResources().getColor(R.color.white));
		mToolbarTitle.setText(R.string.app_refresh_name);
		mToolbar.setNavigationIcon(R.mipmap.release_map_icon);
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Started through the host activity, so result code 1002 is delivered to the
				// activity rather than to this fragment.
				Intent intent = mActivity.getNewIntent(SelectCurrentLocation.class);
				mActivity.startActivityForResult(intent, 1002);
			}
		});
		
		mToolbar.inflateMenu(R.menu.menu_main);
		mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				int id = item.getItemId();
				switch (id) {
				case R.id.action_search:
					mActivity.startActivity(mActivity.getNewIntent(WantSearchActivity.class));
					break;
				default:
					break;
				}
				// Every menu click is reported as handled, including items the switch does not
				// match.
				return true;
			}
		});
		
	}

	private void initData() {
		// The header takes 1000 ms to close once a refresh completes.
		mFrame.setDurationToCloseHeader(1000);
		mFrame.setHeaderView(mHeader);
		mFrame.addPtrUIHandler(mHeader);
		// With this fragment as handler, pulls are vetted by checkCanDoRefresh and a started
		// refresh calls onRefreshBegin.
		mFrame.setPtrHandler(this);
		linearManager = new LinearLayoutManager(getActivity());
		linearManager.setOrientation(LinearLayoutManager.VERTICAL);
		mRecycleView.setLayoutManager(linearManager);
		mRecycleView.setHasFixedSize(true);
		mRecycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				// The next page is requested only once scrolling stops with the last adapter
				// position visible; the adapter is assigned below, before any scroll can occur.
				if (newState == RecyclerView.SCROLL_STATE_IDLE && isRecyclerViewBottom()) {
					mRecycleAdapter.getMoreData();
				}
				super.onScrollStateChanged(recyclerView, newState);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
			}
		});
		// The adapter gets this fragment so it can call setEmptyRelease and refreshFinish on it.
		mRecycleAdapter = new ReleaseRecycleViewAdapter(mActivity,this,mRecycleView,getLoaderManager());
		mRecycleView.setAdapter(mRecycleAdapter);
		mRecycleView.setBaseFragment(this);
		mActivity.showProgressDialog("加载中。。。");
	}
	
	private void initView(View view) {
		mFrame = (PtrFrameLayout) view.findViewById(R.id.store_house_ptr_frame);
		mHeader = new StoreHouseHeader(getActivity());
		mHeader.setPadding(0, WantLocalDisplay.dp2px(15), 0, 0);
		mHeader.initWithString(getResources().getString(R.string.app_refresh_name));
		mRecycleView = (WantRecyclerView) view.findViewById(R.id.release_recycleview);
		noReleaseTip = (TextView) view.findViewById(R.id.no_release_tip);
	}
	
	/**
	 * 控制是否显示noreleaseTip
	 * @param isEmpty
	 */
	public void setEmptyRelease(boolean isEmpty){
		// Tip and list are mutually exclusive: exactly one of them is visible.
		if(isEmpty){
			noReleaseTip.setVisibility(View.VISIBLE);
			mRecycleView.setVisibility(View.GONE);
		}else{
			noReleaseTip.setVisibility(View.GONE);
			mRecycleView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View content, View header) {
		// Uses the fields, not the parameters; a pull may start only when the list cannot scroll
		// further up.
		return PtrDefaultHandler.checkContentCanBePulledDown(mFrame, mRecycleView, mHeader);
	}

	@Override
	public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
		mRecycleAdapter.getRefreshData();
	}
	
	public boolean isRecyclerViewBottom() {  
         // The count includes the footer while more pages may come: 10 releases plus footer give
         // 11, so the bottom is position 10. Once the footer is dropped, the last release marks
         // the bottom.
         return (linearManager.findLastVisibleItemPosition() == mRecycleAdapter.getItemCount() - 1);  
    }

	@Override
	public void scroll() {
		mRecycleView.scrollToPosition(0);
		
	}

	@Override
	public void onResume() {
		super.onResume();
		if(isFirst){
			// First resume: record the preference and load.
			lastReleaseRequestIsTime = mSharePreference.getReleaseRequestIsTime();
			refresh();
			isFirst = false;
		}else{
			boolean releaseRequestIsTime = mSharePreference.getReleaseRequestIsTime();
			// Later resumes reload only if the preference changed meanwhile, e.g. true on leaving
			// and false on return.
			if(releaseRequestIsTime != lastReleaseRequestIsTime){
				refresh();
			}
			lastReleaseRequestIsTime = mSharePreference.getReleaseRequestIsTime();
		}
	}
	
	@Override
	public void refresh() {
		// Shows the list instead of the empty tip before the automatic pull starts.
		setEmptyRelease(false);
		mRecycleView.scrollToPosition(0);
		// Shows the header and ends in onRefreshBegin, which clears and reloads the adapter.
		mFrame.autoRefresh();
	}

	public void refreshFinish() {
		// Closes the header; reached from the adapter's refreshFinish.
		mFrame.refreshComplete();
	}
	
	@Override
	public void updateItem(Intent intent){
		// The adapter copies this release's praise and comment counts onto every loaded row with
		// the same id.
		NewreleaseId release = (NewreleaseId) intent.getSerializableExtra("release");
		mRecycleAdapter.updateItem(release);
	}

}
