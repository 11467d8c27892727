/*
 * Shows an activity's detail page in a WebView and lets the user share it through the common share
 * popup. The activity id and text come from the arguments set by create. init loads the page built
 * from the id, and the share button opens the popup that initSharePop prepares. The WeChat and
 * Sina share hooks each build a link to the same detail page with an extra type value of "2",
 * register a platform handler with the social SDK, and fill in title, text, launcher icon and link
 * from the arguments before posting. PostListener turns the returned status code into a toast.
 */
package com.selvirel.carmayor.view.message;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.selvirel.carmayor.R;
import com.selvirel.carmayor.service.CarmayorSite;
import com.selvirel.carmayor.util.AppUtil;
import com.selvirel.carmayor.util.T;
import com.selvirel.carmayor.view.BaseCommonFragment;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class ActDetailFragment extends BaseCommonFragment{

    @Override protected int getLayoutID(){
        return R.layout.fragment_detail_requirement;
    }

    @Override protected int getTitleResID(){
        return R.string.activity_detail;
    }

    @Override protected void init(){
        super.init();

        // The fragment itself handles this click in onClick.
        mShare = (ImageView) findViewById(R.id.share);
        mShare.setOnClickListener(this);

        WebView webView = (WebView) findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        // JavaScript is enabled before loadUrl so that it applies to the first page load.
        settings.setJavaScriptEnabled(true);

        // Request parameters are passed as alternating name and value entries; here the only pair
        // is activityid and the "actid" argument.
        String url = CarmayorSite.generateRequestUrl("http://www.carsite.example:8080/carmayors/commons/message/ActivityDetail.hoyip",
                new String[]{"activityid",getArguments().getString("actid")});
        webView.loadUrl(url);

        //init share
        initSharePop();
    }

    /**
     * Both strings are read back by key: "actid" for the page and share links, and "content" as
     * the share title and text.
     */
    public static ActDetailFragment create(String actid,String content){
        ActDetailFragment fragment = new ActDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("actid",actid);
        bundle.putString("content", content);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Turns a post result into a toast: status 200 shows success, 40000 shows nothing, and any
     * other code shows a failure message with the code, so 500 gives "分享失败[500]".
     */
    public class PostListener implements SocializeListeners.SnsPostListener {
        @Override
        public void onStart() {

        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int stCode, SocializeEntity entity) {
            if (stCode == 200) {
                T.showLong(getActivity(), "分享成功");
            } else if(stCode != 40000){
                T.showLong(getActivity(), "分享失败["+stCode+"]");
            }
        }

    }

    @Override protected void shareByQQFriend(){
        String shareUrl = CarmayorSite.generateRequestUrl("http://www.carsite.example:8080/carmayors/commons/message/ActivityDetail.hoyip",
                new String[]{"type","2","activityid",getArguments().getString("actid")});

        //qq share
        String qqId = AppUtil.getAppKey(getActivity(), "QQ_APPID");
        String qqKey = AppUtil.getAppKey(getActivity(), "QQ_APPKEY");
    }

    @Override protected void shareByWXCircle(){
        // The share media set below is posted through this controller.
        final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

        String WEIXIN_SHARE_URL = CarmayorSite.generateRequestUrl("http://www.carsite.example:8080/carmayors/commons/message/ActivityDetail.hoyip",
                new String[]{"type","2","activityid",getArguments().getString("actid")});

        //微信朋友圈
        String appWXID= AppUtil.getAppKey(getActivity(), "WEIXIN_APPID");
        String appWXSECRET = AppUtil.getAppKey(getActivity(), "WEIXIN_APPSECRET");
        // The app id and secret are read by name through AppUtil.getAppKey and handed to the
        // WeChat handler.
        UMWXHandler wxCircleHandler = new UMWXHandler(getActivity(),appWXID,appWXSECRET);
        // setToCircle(true) points this handler at the moments feed, matching the
        // SHARE_MEDIA.WEIXIN_CIRCLE used in postShare.
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();
        CircleShareContent circleMedia = new CircleShareContent();
        circleMedia.setTitle(getArguments().getString("content"));
        circleMedia.setShareContent(getArguments().getString("content"));
        circleMedia.setShareImage(new UMImage(getActivity(), R.drawable.ic_launcher));
        circleMedia.setTargetUrl(WEIXIN_SHARE_URL);
        mController.setShareMedia(circleMedia);

        mController.postShare(getActivity(), SHARE_MEDIA.WEIXIN_CIRCLE, new PostListener());
    }

    @Override protected void shareByWXFriend(){
        UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
        String WEIXIN_SHARE_URL = CarmayorSite.generateRequestUrl("http://www.carsite.example:8080/carmayors/commons/message/ActivityDetail.hoyip",
                new String[]{"type","2","activityid",getArguments().getString("actid")});

        //微信朋友
        String appWXID= AppUtil.getAppKey(getActivity(), "WEIXIN_APPID");
        String appWXSECRET = AppUtil.getAppKey(getActivity(), "WEIXIN_APPSECRET");
        UMWXHandler wxHandler = new UMWXHandler(getActivity(),appWXID,appWXSECRET);
        // This handler is registered without setToCircle, so the post goes to a chat through
        // SHARE_MEDIA.WEIXIN.
        wxHandler.addToSocialSDK();
        WeiXinShareContent weixinContent = new WeiXinShareContent();
        weixinContent.setTitle(getArguments().getString("content"));
        weixinContent.setShareContent(getArguments().getString("content"));
        weixinContent.setShareImage(new UMImage(getActivity(), R.drawable.ic_launcher));
        weixinContent.setTargetUrl(WEIXIN_SHARE_URL);
        mController.setShareMedia(weixinContent);

        mController.postShare(getActivity(), SHARE_MEDIA.WEIXIN,new PostListener());
    }

    @Override protected void shareBySina(){
        String URL_SHARE = CarmayorSite.generateRequestUrl("http://www.carsite.example:8080/carmayors/commons/message/ActivityDetail.hoyip",
                new String[]{"type","2","activityid",getArguments().getString("actid")});

        //sina share
        SinaSsoHandler sinaSsoHandler = new SinaSsoHandler(getActivity());
        sinaSsoHandler.addToSocialSDK();
        SinaShareContent sinaMedia = new SinaShareContent();
        sinaMedia.setTitle(getArguments().getString("content"));
        // The link is also appended to the text in quotes, so content "Open day" becomes Open
        // day:"<link>".
        sinaMedia.setShareContent(getArguments().getString("content") + ":\"" + URL_SHARE + "\"");
        sinaMedia.setShareImage(new UMImage(getActivity(), R.drawable.ic_launcher));
        sinaMedia.setTargetUrl(URL_SHARE);

        // This hook asks for the controller with RequestType.SOCIAL and puts a Sina SSO handler on
        // its config before posting.
        UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
        mController.setShareMedia(sinaMedia);
        mController.getConfig().setSsoHandler(new SinaSsoHandler());
        mController.postShare(getActivity(), SHARE_MEDIA.SINA, new PostListener());
    }

    @Override public void onClick(View v){
        super.onClick(v);
        switch(v.getId()){
            case R.id.share:{
                // The share popup is anchored to the bottom edge of the fragment's root view with
                // no offset.
                mPopWinShare.showAtLocation(mRootView, Gravity.BOTTOM, 0, 0);
                break;
            }
        }
    }

    private ImageView mShare;
}
