/*
 * Shows the service terms page in a WebView and sets the title label from the loaded page's title.
 * The hardware back key and the title bar back both step back through the page history before
 * leaving the fragment. Pause, resume and destroy are passed on to the WebView.
 */
package com.selvirel.carmayor.view;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.selvirel.carmayor.R;

public class ServiceProtocolFragment extends BaseFragment
{
	private WebView mWebView;
	private TextView mTitle;
	
	@Override
	protected int getLayoutID()
	{
		return R.layout.fragment_webview;
	}
	
	@Override
	protected int getTitleResID()
	{
		return R.string.service_protocol;
	}
	
	@Override
	protected void init()
	{
		super.init();
		mTitle = (TextView) findViewById(R.id.txtTitle);
		mWebView = (WebView) findViewById(R.id.webView1);
        mWebView.loadUrl("http://www.protocol.example:8080/service/protocol.html");
        mWebView.setWebViewClient(new WebViewClient()
        {
        	@Override
        	public void onPageFinished(WebView view, String url)
        	{
        		if(mTitle != null)
        		{
            		mTitle.setText(view.getTitle());
        		}
        	}
		});
        mWebView.setOnKeyListener(new View.OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				boolean ret = false;
				// Returning false when there is no page history lets the key go on to the default
				// back handling.
				if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack())
				{
					mWebView.goBack();
					ret = true;
				}
				return ret;
			}
		});
	}
	
	 @Override
	public void onPause()
	 {
		 super.onPause();
		 mWebView.onPause();
		 
	}
	 @Override
	public void onResume()
	 {
	   // The WebView resumes before the fragment's own resume.
	   mWebView.onResume();
	   super.onResume();
	}  
	
	@Override
	public void onDestroy()
	{
	   if (mWebView != null) 
	   {
	         mWebView.destroy();         
	         // Clearing the field makes a later back() skip the history and pop the back stack.
	         mWebView = null;
	   }           
	   super.onDestroy();
	}   
	private void back()
	{
		if (mWebView != null && mWebView.canGoBack())
		{
			mWebView.goBack();
		}
		else
		{
			getFragmentManager().popBackStack();
		}
	}
	
	@Override
	protected void handleBack(View v)
	{
		back();
	}
}
