/*
 * Shows a fixed buy-car explanation page in a web view, titled from buycar_explanation. init turns
 * on JavaScript, overview-mode scaling and automatic image loading before loadUrl, so these
 * settings already apply to the page.
 */
package com.selvirel.carmayor.view.product;

import android.annotation.SuppressLint;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.selvirel.carmayor.R;
import com.selvirel.carmayor.view.BaseFragment;

public class BuyCarExplanationFragment extends BaseFragment
{

    @Override
    protected int getLayoutID()
    {
        return R.layout.fragment_webview;
    }

    @Override
    protected int getTitleResID()
    {
        return R.string.buycar_explanation;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void init()
    {
        super.init();
        WebView mWebView = (WebView) findViewById(R.id.webView1);
        WebSettings mSettings = mWebView.getSettings();

        mSettings.setJavaScriptEnabled(true);
        // Overview mode starts the page zoomed out to fit the view's width.
        mSettings.setLoadWithOverviewMode(true);
        mSettings.setLoadsImagesAutomatically(true);
        mWebView.loadUrl("http://www.app-host.example:8080/carmayors/commons/product/BuyExplanation.hoyip");
    }
}
