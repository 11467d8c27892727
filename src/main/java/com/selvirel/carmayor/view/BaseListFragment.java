/*
 * Abstract base for list screens built around a swipe layout that supports pull-to-refresh and
 * load-more. init looks up that layout and registers this fragment for both gestures, and
 * subclasses override onRefresh and onLoad to fetch data. The four overridden error handlers each
 * stop both indicators through closeLoading, so a failed request does not leave a spinner running.
 */
package com.selvirel.carmayor.view;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;

import com.selvirel.carmayor.R;
import com.selvirel.carmayor.listener.Refreshable;
import com.selvirel.carmayor.view.custom.SwipeRefreshLayoutEx;

import java.beans.PropertyChangeEvent;

/**
 * ************************* 类说明 **************************** <br>
 * 基类<br>
 * *********************************************************** <br>
 */
public abstract class BaseListFragment extends BaseCommonFragment implements
		android.widget.AdapterView.OnItemClickListener,
		SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayoutEx.OnLoadListener, Refreshable{

	/**
	 * Assigned in init and null before it, which is why closeLoading checks it first.
	 */
	protected SwipeRefreshLayoutEx mSwipeLayout;
	/**
	 * Backs the Refreshable flag; this class only stores and returns it and never acts on it.
	 */
	protected boolean mIsRefresh;

	//****************************************************************//
	//                     核心方法                                    //
	//****************************************************************//
	@Override
	protected void init() {
		super.init();
		// The subclass layout must contain a SwipeRefreshLayoutEx with id swipe_refresh, or this
		// cast fails.
		mSwipeLayout = (SwipeRefreshLayoutEx) findViewById(R.id.swipe_refresh);
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_red_light,
				android.R.color.holo_green_light, android.R.color.holo_blue_bright,
				android.R.color.holo_orange_light);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setOnLoadListener(this);
	}
	
	//****************************************************************//
	//                     接口实现                                    //
	//****************************************************************//
	@Override
	public void setRefresh(boolean val)
	{
		mIsRefresh = val;
	}

	@Override
	public boolean isRefresh()
	{
		return mIsRefresh;
	}
	/**
	 * Empty here; the indicator started by a gesture stays shown until closeLoading clears it.
	 */
	@Override
	public void onLoad() {}

	@Override
	public void onRefresh() {}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		super.propertyChange(event);
	}
	
	//****************************************************************//
	//                     扩展实现                                    //
	//****************************************************************//
	protected void closeLoading()
	{
		// Clears both the pull-to-refresh spinner and the load-more state; does nothing if init
		// has not run yet.
		if(mSwipeLayout != null)
		{
			mSwipeLayout.setRefreshing(false);
			mSwipeLayout.setLoadingMore(false);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	protected void handleDataError(String msg) {
		closeLoading();
		super.handleDataError(msg);
	}

	@Override
	protected void handleParamsError(String msg) {
		closeLoading();
		super.handleParamsError(msg);
	}

	@Override
	protected void handleInternalError(String msg) {
		super.handleInternalError(msg);
		closeLoading();
	}

	@Override
	protected void handleTokenTimeOut(String msg) {
		super.handleTokenTimeOut(msg);
		closeLoading();
	}
}
