/*
 * Shows a web page in a WebView. The URL passed to create() is stored in the arguments and loaded
 * once init() has configured the settings, and the screen title comes from R.string.teambuy.
 */
package com.selvirel.carmayor.view.product;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.selvirel.carmayor.R;
import com.selvirel.carmayor.view.BaseCommonFragment;

public class TeamBuyFragment extends BaseCommonFragment {

	public static TeamBuyFragment create(String url) {
		TeamBuyFragment fragment = new TeamBuyFragment();
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.fragment_webview;
	}

	@Override
	protected int getTitleResID()
	{
		return R.string.teambuy;
	}
	
	@Override
	protected void init() {
		super.init();
		WebView mWebView = (WebView) findViewById(R.id.webView1);
		WebSettings mSettings = mWebView.getSettings();
		mSettings.setJavaScriptEnabled(true);
		mSettings.setSupportMultipleWindows(true);
		// Together with a wide viewport, overview mode lays the page out at its own width and
		// zooms out so it fits the screen.
		mSettings.setLoadWithOverviewMode(true);
		mSettings.setUseWideViewPort(true);
		mSettings.setLoadsImagesAutomatically(true);
		mSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		mWebView.loadUrl(getArguments().getString("url"));
	}
}
