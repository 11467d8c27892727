/*
 * Shows a car purchase calculator as a web page inside the fragment: init finds the layout's
 * WebView and loads a fixed calculator page into it, and back steps the WebView one page back when
 * it has history.
 */
package com.selvirel.carmayor.view.product.price;

import android.os.Bundle;
import android.webkit.WebView;

import com.selvirel.carmayor.R;
import com.selvirel.carmayor.view.BaseFragment;

/**
 * 购车计算器页面
 */
public class CaculateCarFragment extends BaseFragment {

    private WebView mWebView;

    /**
     * Builds the fragment with the four strings stored in its argument bundle under the keys
     * price, brand, pailiang and type.
     */
    public static CaculateCarFragment create(String price, String brand, String pailiang, String type){
        CaculateCarFragment fragment = new CaculateCarFragment();
        Bundle bd = new Bundle();
        bd.putString("price", price);
        bd.putString("brand", brand);
        bd.putString("pailiang", pailiang);
        bd.putString("type", type);
        fragment.setArguments(bd);
        return fragment;
    }
    
    @Override
    protected int getLayoutID() {
        return R.layout.fragment_webview_calculate;
    }

    @Override
    protected void init() {
        super.init();
        mWebView = (WebView) findViewById(R.id.webView1);
        mWebView.loadUrl("http://www.autoshop.example/carmayor/car/calculator");
    }
    
    private void back() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        }
    }

}
