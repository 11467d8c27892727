package com.selvirel.carmayor.view.person;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.selvirel.carmayor.R;

/**
 * 车币商城: shows the mall page given by the "url" extra in a WebView. The extras "navColor" and
 * "titleColor" ("#rrggbb") colour the title bar and its text. The page reaches creditsListener
 * through the JavaScript object "duiba" (share, login, copyCode, localRefresh).
 */
public class CreditActivity extends Activity implements View.OnClickListener {

	/** Set by the screen that opens the mall; the page's requests are handed to it. */
	public static CreditsListener creditsListener;

	public interface CreditsListener {

		void onShareClick(WebView webView, String url, String thumb, String title, String content);

		void onLoginClick(WebView webView, String url);

		void onCopyCode(WebView webView, String code);

		void onLocalRefresh(WebView webView, String credits);
	}

	private WebView mWebView;
	private TextView mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_credit);

		mTitle = (TextView) findViewById(R.id.txtTitle);
		mTitle.setText(R.string.person_mall);
		findViewById(R.id.back).setOnClickListener(this);
		setColor(findViewById(R.id.titleBar), getIntent().getStringExtra("navColor"), true);
		setColor(mTitle, getIntent().getStringExtra("titleColor"), false);

		mWebView = (WebView) findViewById(R.id.webView);
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		mWebView.addJavascriptInterface(new Bridge(), "duiba");
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				String title = view.getTitle();
				if (!TextUtils.isEmpty(title) && !url.equals(title)) {
					mTitle.setText(title);
				}
			}
		});

		String url = getIntent().getStringExtra("url");
		if (!TextUtils.isEmpty(url)) {
			mWebView.loadUrl(url);
		}
	}

	private void setColor(View view, String color, boolean background) {
		if (view == null || TextUtils.isEmpty(color)) {
			return;
		}
		try {
			int value = Color.parseColor(color);
			if (background) {
				view.setBackgroundColor(value);
			} else if (view instanceof TextView) {
				((TextView) view).setTextColor(value);
			}
		} catch (IllegalArgumentException e) {
			// an unreadable colour keeps the layout's colour
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			onBackPressed();
		}
	}

	@Override
	public void onBackPressed() {
		if (mWebView != null && mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		if (mWebView != null) {
			mWebView.destroy();
		}
		super.onDestroy();
	}

	/** Called by the page's script; the calls arrive off the main thread and are posted to it. */
	private class Bridge {

		@JavascriptInterface
		public void share(final String url, final String thumb, final String title, final String content) {
			post(new Runnable() {
				@Override
				public void run() {
					creditsListener.onShareClick(mWebView, url, thumb, title, content);
				}
			});
		}

		@JavascriptInterface
		public void login() {
			post(new Runnable() {
				@Override
				public void run() {
					creditsListener.onLoginClick(mWebView, mWebView.getUrl());
				}
			});
		}

		@JavascriptInterface
		public void copyCode(final String code) {
			post(new Runnable() {
				@Override
				public void run() {
					creditsListener.onCopyCode(mWebView, code);
				}
			});
		}

		@JavascriptInterface
		public void localRefresh(final String credits) {
			post(new Runnable() {
				@Override
				public void run() {
					creditsListener.onLocalRefresh(mWebView, credits);
				}
			});
		}

		private void post(final Runnable r) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (creditsListener != null && mWebView != null) {
						r.run();
					}
				}
			});
		}
	}
}
