/*
 * Loads the address from its arguments into a WebView with JavaScript on, and shows the loaded
 * page's title in the title bar.
 */
package com.selvirel.carmayor.view;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.selvirel.carmayor.R;

/** Shows the web page named by the "href" argument. */
public class WebViewFragment extends BaseFragment {

	private WebView mWebView;

	public WebViewFragment() {
	}

	public WebViewFragment(String href) {
		// Keeping the address in the arguments lets a fragment rebuilt through the empty
		// constructor still find it.
		Bundle bundle = new Bundle();
		bundle.putString("href", href);
		setArguments(bundle);
	}

	@Override
	protected int getLayoutID() {
		return R.layout.fragment_webview;
	}

	@Override
	protected void init() {
		super.init();
		final TextView title = (TextView) findViewById(R.id.txtTitle);
		mWebView = (WebView) findViewById(R.id.webView1);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				if (title != null) {
					title.setText(view.getTitle());
				}
			}
		});
		// Built through the empty constructor with no arguments, the view stays blank.
		if (getArguments() != null) {
			mWebView.loadUrl(getArguments().getString("href"));
		}
	}
}
