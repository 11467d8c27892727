/*
 * Base for the main container fragment. init starts the IM manager and registers a local broadcast
 * receiver for the token timeout action, and onDestroyView unregisters it, so the two calls stay
 * paired over the view's lifetime. When a timeout broadcast carries a true Result extra, the
 * receiver calls handleTokenTimeOut with an empty message.
 */
package com.selvirel.carmayor.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

import com.selvirel.carmayor.App;
import com.selvirel.carmayor.IMManager;

import java.util.ArrayList;
import java.util.List;

/**
 * ************************* 类说明 **************************** <br>
 * 基类<br>
 * *********************************************************** <br>
 */
public class BaseMainFragment extends BaseCommonFragment{
	
	public static final String Tag = "Tag_MainFragment";

	//*************************** 公有变量 ******************************//
	public List<Fragment> mFragments = new ArrayList<Fragment>();

	//*************************** 公有方法 ******************************//
	public void pagerChange(int pager)
	{
	}
	//****************************************************************//
	//                     核心方法                                    //
	//****************************************************************//
	@Override
	protected int getLayoutID() {
		return 0;
	}

	@Override
	protected void init() {
		super.init();

		IMManager.getInstance().onStart();
		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(App.getInstance().getContext());
		// The action string must match the one checked in onReceive and the one senders broadcast;
		// registration uses the application context's manager, the same one onDestroyView
		// unregisters from.
		lbm.registerReceiver(mTokenTimeOutReceiver, new IntentFilter("Action_TokenTimeOut"));
	}

	@Override
	public void onDestroyView() {
		// Unregistered before the base teardown, so no timeout broadcast is handled after the view
		// is gone.
		LocalBroadcastManager.getInstance(App.getInstance().getContext()).unregisterReceiver(mTokenTimeOutReceiver);
		super.onDestroyView();
	}

	protected void setCurrent(int i)
	{

	}
	
	//****************************************************************//
	//                     内部类                                      //
	//****************************************************************//

	private BroadcastReceiver mTokenTimeOutReceiver = new BroadcastReceiver()
	{

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("Action_TokenTimeOut")) {
				// A missing Result extra reads as false, so only broadcasts that set it to true
				// trigger the timeout handling.
				if(intent.getBooleanExtra("Result", false))
				{
					handleTokenTimeOut("");
				}
			}
		}

	};
}
