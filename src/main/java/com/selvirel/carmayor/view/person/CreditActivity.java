/*
 * onCreate sets the title and the back button, colours the title bar from the extras, enables
 * JavaScript, and loads the url extra only when it is non-empty. The back button finishes the
 * activity, and onDestroy destroys the WebView.
 */
package com.selvirel.carmayor.view.person;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.selvirel.carmayor.R;

/**
 * 车币商城: shows the mall page given by the "url" extra in a WebView. The extras "navColor" and
 * "titleColor" ("#rrggbb") colour the title bar and its text.
 */
public class CreditActivity extends Activity implements View.OnClickListener {

	/** Set by the screen that opens the mall. */
	public static CreditsListener creditsListener;

	/**
	 * These are callbacks for the mall page's share, login, copy-code and credit-refresh events;
	 * each one receives the WebView the event came from.
	 */
	public interface CreditsListener {

		void onShareClick(WebView webView, String url, String thumb, String title, String content);

		void onLoginClick(WebView webView, String url);

		void onCopyCode(WebView webView, String code);

		void onLocalRefresh(WebView webView, String credits);
	}

	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_credit);

		TextView title = (TextView) findViewById(R.id.txtTitle);
		title.setText(R.string.person_mall);
		findViewById(R.id.back).setOnClickListener(this);
		setColor(findViewById(R.id.titleBar), getIntent().getStringExtra("navColor"), true);
		setColor(title, getIntent().getStringExtra("titleColor"), false);

		mWebView = (WebView) findViewById(R.id.webView);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// another app.
		mWebView.setWebViewClient(new WebViewClient());

		String url = getIntent().getStringExtra("url");
		if (!TextUtils.isEmpty(url)) {
			mWebView.loadUrl(url);
		}
	}

	/**
	 * The colour is parsed with Color.parseColor. With background true it paints the view's
	 * background; with false it sets the text colour, and only for a TextView. A null view or an
	 * empty string leaves the view unchanged.
	 */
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
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Destroying the WebView before super.onDestroy releases its resources together with the
		// activity.
		if (mWebView != null) {
			mWebView.destroy();
		}
		super.onDestroy();
	}
}
