/*
 * Shows an invitation page in a web view, with a share bar whose text and image come from the
 * server. init wires the views and starts ProductService.asyncGetShare with this fragment as
 * listener; the reply comes back through propertyChange as a "Share_Detail" map that fills the
 * text, image and stored URLs. The WeChat friend and Moments buttons build share content from the
 * current user's nickname and a per-user invite link, post it, and report the result through
 * PostListener. Following a link inside the page hides the share bar, and the back key brings it
 * back.
 */
package com.selvirel.carmayor.view.person;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvirel.carmayor.App;
import com.selvirel.carmayor.model.User;
import com.selvirel.carmayor.service.CarmayorSite;
import com.selvirel.carmayor.service.ProductService;
import com.selvirel.carmayor.util.AppUtil;
import com.selvirel.carmayor.util.T;
import com.selvirel.carmayor.view.BaseCommonFragment;
import com.selvirel.carmayor.view.WebViewFragment;
import com.selvirel.carmayorc.R;
import com.squareup.picasso.Picasso;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.beans.PropertyChangeEvent;
import java.util.Map;

public class InviteMateFragment extends BaseCommonFragment {
	private WebView mWebView;
	/**
	 * init loads this value; propertyChange later overwrites it with "inviteurl", but only after
	 * the load has already started.
	 */
	private String mUrl = "http://www.invite-site.example/carmayor/ads/inviteplaform";
	/**
	 * Opened by the share_guize button; it stays empty until a "Share_Detail" event arrives.
	 */
	private String ruleurl="";
	private LinearLayout share;
	private ImageView imageView;
	private TextView textView;

	@Override
	protected int getLayoutID() {
		return R.layout.fragment_invite_carmate;
	}

	@Override
	protected void init() {
		super.init();
		mWebView = (WebView) findViewById(R.id.webView_share);
		share=(LinearLayout) findViewById(R.id.share_feet);
		imageView=(ImageView) findViewById(R.id.share_image);
		textView=(TextView) findViewById(R.id.share_text);
		// The result arrives later in propertyChange, so the text, image and ruleurl are filled
		// after init returns.
		App.getInstance().getService("Product_Service", ProductService.class).asyncGetShare(this);
		// The null check skips any id the layout lacks, so a missing button is ignored.
		int[] recIds = new int[] { R.id.wxFriend, R.id.wxCircle,R.id.qqFriend,R.id.share_guize};
		for (int i = 0; i < recIds.length; i++) {
			if (findViewById(recIds[i]) != null)
				((View) findViewById(recIds[i])).setOnClickListener(this);
		}
		
		mWebView.setDrawingCacheEnabled(true);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Overview mode together with the wide viewport scales the page to fit the screen width.
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		mWebView.loadUrl(mUrl);
		mWebView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Any link followed inside the page hides the share bar, so the bar only shows on
				// the first page. Returning the super result lets the web view load the URL
				// itself.
				share.setVisibility(View.GONE);
				return super.shouldOverrideUrlLoading(view, url);
				
			};
			public void onPageFinished(WebView view, String url) {
			};
			});
		mWebView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only ACTION_UP is handled, so one press steps back once. With no history the key
				// is not consumed, and normal back handling runs.
				if (event.getAction() == KeyEvent.ACTION_UP
						&& keyCode == KeyEvent.KEYCODE_BACK
						&& mWebView.canGoBack()) {
					mWebView.goBack();
					// The bar is shown on any step back, even when more history remains.
					share.setVisibility(View.VISIBLE);
					return true;
				}
				return false;
			}
		});

	}

	@Override
	public void refresh() {
		super.refresh();
	}
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		if ("Share_Detail".equalsIgnoreCase(event.getPropertyName())) {
			// The expected keys are imageurl, message, inviteurl and ruleurl; a null map leaves
			// every field as it was.
			Map<String, String> dtMap=(Map<String, String>)event.getNewValue();
			if (dtMap!=null) {
				String Imageurl=dtMap.get("imageurl");
				String text=dtMap.get("message");
				mUrl=dtMap.get("inviteurl");
				ruleurl=dtMap.get("ruleurl");
				textView.setText(text);
				// URLs of 10 characters or fewer are skipped and keep the layout's image; for
				// example, a 5-character value is not loaded.
				if (Imageurl.length()>10) {
					Picasso.with(getActivity()).load(Imageurl).into(imageView);
				}

			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		// Read on every click; both share branches append its mUserID to the invite link.
		User user_user = App
				.getInstance().getUserService().getCurrentUser();
		if (v.getId() == R.id.wxFriend) {
			// Per-user invite link, passed through CarmayorSite.generateRequestUrl before it
			// becomes the share target.
			String url = CarmayorSite.generateRequestUrl("http://www.invite-site.example/carmayor/ads/invitefriend/userid"+ user_user.mUserID);
			// The WeChat app id and secret are read through AppUtil.getAppKey, and the handler is
			// registered with addToSocialSDK before postShare runs.
			String WEIXIN_APPID = AppUtil.getAppKey(getActivity(),
					"WEIXIN_APPID");
			String WEIXIN_APPSECRET = AppUtil.getAppKey(getActivity(),
					"WEIXIN_APPSECRET");

			UMWXHandler wxHandler = new UMWXHandler(getActivity(),
					WEIXIN_APPID, WEIXIN_APPSECRET);
			wxHandler.addToSocialSDK();
			WeiXinShareContent weixinContent = new WeiXinShareContent();
			weixinContent
					.setTitle(getResources().getString(R.string.share_name));
			// The message text is the nickname followed by the share_from string.
			weixinContent.setShareContent(user_user.mNickName
					+ getResources().getString(R.string.share_from));
			weixinContent.setShareImage(new UMImage(getActivity(),
					com.selvirel.carmayor.R.drawable.ic_launcher));
			weixinContent.setTargetUrl(url);

			// Both branches use the same "com.umeng.share" controller; the content set just before
			// postShare is what gets sent.
			UMSocialService mController = UMServiceFactory
					.getUMSocialService("com.umeng.share");
			mController.setShareMedia(weixinContent);
			mController.postShare(getActivity(), SHARE_MEDIA.WEIXIN,
					new PostListener());

		} else if (v.getId() == R.id.wxCircle) {
			String url = CarmayorSite.generateRequestUrl("http://www.invite-site.example/carmayor/ads/invitefriend/userid"
					+ user_user.mUserID);
			String WEIXIN_APPID = AppUtil.getAppKey(getActivity(),
					"WEIXIN_APPID");
			String WEIXIN_APPSECRET = AppUtil.getAppKey(getActivity(),
					"WEIXIN_APPSECRET");

			UMWXHandler wxCircleHandler = new UMWXHandler(getActivity(),
					WEIXIN_APPID, WEIXIN_APPSECRET);
			// setToCircle points this handler at the WEIXIN_CIRCLE (Moments) target instead of a
			// chat.
			wxCircleHandler.setToCircle(true);
			wxCircleHandler.addToSocialSDK();

			CircleShareContent circleShareContent = new CircleShareContent();
			circleShareContent.setTitle(getResources().getString(
					R.string.share_name));
			circleShareContent.setShareContent(user_user.mNickName
					+ getResources().getString(R.string.share_from));
			circleShareContent.setShareImage(new UMImage(getActivity(),
					com.selvirel.carmayor.R.drawable.ic_launcher));
			circleShareContent.setTargetUrl(url);

			UMSocialService mController = UMServiceFactory
					.getUMSocialService("com.umeng.share");
			mController.setShareMedia(circleShareContent);
			mController.postShare(getActivity(), SHARE_MEDIA.WEIXIN_CIRCLE,
					new PostListener());
		}
		else if (v.getId()==R.id.qqFriend) {

		}
		else if (v.getId()==R.id.share_guize) {
			// ruleurl is still empty here if the share details have not arrived yet.
			jumpTo(new WebViewFragment(ruleurl));
		}
	}

	/**
	 * Turns a post result into a long toast.
	 */
	public class PostListener implements
			SocializeListeners.SnsPostListener {
		public void onStart() {
		}
		@Override
		public void onComplete(SHARE_MEDIA platform, int stCode,
				SocializeEntity entity) {
			// 200 counts as success. Any code other than 200 and 40000 shows share_die with the
			// code in brackets; for example, 500 gives share_die + "[500]".
			if (stCode == 200) {
				T.showLong(getActivity(),
						getResources().getString(R.string.share_finsh));
			} else if (stCode == 40000) {

			} else {
				T.showLong(
						getActivity(),
						getResources()
								.getString(R.string.share_die) + "["
								+ stCode + "]");
			}
		}
	}
}
