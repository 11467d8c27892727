package com.selvirel.carmayor.view.person;

import android.webkit.WebView;

/**
 * The mall's callbacks as PersonFragment answers them: it takes no action on any of them.
 */
class CreditCallback implements CreditActivity.CreditsListener {

	CreditCallback(PersonFragment fragment) {
	}

	@Override
	public void onShareClick(WebView webView, String url, String thumb, String title, String content) {
	}

	@Override
	public void onLoginClick(WebView webView, String url) {
	}

	@Override
	public void onCopyCode(WebView webView, String code) {
	}

	@Override
	public void onLocalRefresh(WebView webView, String credits) {
	}
}
