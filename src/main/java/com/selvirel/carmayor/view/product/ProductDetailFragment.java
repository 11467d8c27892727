/*
 * Shows one product's detail page: the header (image, name, price, intention count, progress,
 * units sold), the first promotion and discount lines, three tabbed child pages, a latest-comment
 * preview, and buttons for the cart, buying, dealer chat, the map and sharing. init wires the
 * views and calls refresh, which asks the product service for data. Results come back through
 * propertyChange, keyed by event name, and some events chain further requests: the survey leads to
 * the dealer user list, and that list leads to comments. Buying runs generateorder, keeps the
 * returned order ids, shows the pay popup and then runs the Alipay or WeChat task; the outcome is
 * parked in fields with mClose set, and onResume reads it. Fields such as islogin, mType,
 * mCurrentIndex, mProductModel and userlist are written by one step and read by later ones, so the
 * order of events matters.
 */
package com.selvirel.carmayor.view.product;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.easemob.chatuidemo.domain.User;
import com.easemob.chatuidemo.utils.UserUtils;
import com.easemob.exceptions.EaseMobException;
import com.selvirel.carmayor.App;
import com.selvirel.carmayor.AsyncTaskEx;
import com.selvirel.carmayor.R;
import com.selvirel.carmayor.log.Log;
import com.selvirel.carmayor.model.ProductCommentModel;
import com.selvirel.carmayor.model.ProductModel;
import com.selvirel.carmayor.model.UserTuan;
import com.selvirel.carmayor.service.CarmayorSite;
import com.selvirel.carmayor.service.OtherService;
import com.selvirel.carmayor.service.ProductService;
import com.selvirel.carmayor.util.AppUtil;
import com.selvirel.carmayor.util.PayResult;
import com.selvirel.carmayor.util.T;
import com.selvirel.carmayor.view.BaseCommonFragment;
import com.selvirel.carmayor.view.BaseFragment;
import com.selvirel.carmayor.view.BaseMainFragment;
import com.selvirel.carmayor.view.SlidePopWin;
import com.selvirel.carmayor.view.WebViewFragment;
import com.selvirel.carmayor.view.adapter.CommonPagerAdapter;
import com.selvirel.carmayor.view.custom.ScrollViewPager;
import com.selvirel.carmayor.view.custom.SmartImageView;
import com.selvirel.carmayor.view.home.HomeMapFragment;
import com.selvirel.carmayor.view.order.OrderDetailFragment;
import com.selvirel.carmayor.view.pageview.HoveringScrollview;
import com.selvirel.carmayor.view.pageview.RoundImageView;
import com.selvirel.carmayor.view.product.insurance.CarInsuranceFragment;
import com.selvirel.carmayor.view.product.maintaince.CarMaintainceFragment;
import com.selvirel.carmayor.view.product.price.CarPriceFragment;
import com.squareup.picasso.Picasso;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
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

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself as the segment group's checked-change listener and as the hovering scroll
 * view's scroll listener, so tab switching and the sticky bar are both driven from this class.
 */
public class ProductDetailFragment extends BaseCommonFragment implements RadioGroup.OnCheckedChangeListener,
        HoveringScrollview.OnScrollListener {

    private View mBottomContainer;
    private View mNoDataContainer;
    private TextView mNoDataTips;
    private TextView xiaoxi_num;
    private RadioGroup mSegmentGroup;
    private TextView mBtnAddShopCar;
    private TextView mBtnBuy;
    private TextView mTitle1;
    private TextView mTitle2;
    private TextView mProductName;
    private TextView mProductPrice;
    private SlidePopWin messagePopupWindow;
    private SmartImageView mSmartImgView;
    private TextView mIntention;
    private TextView mBuyCount;
    private TextView mPercent;
    private ProgressBar mProgressBar;
    private TextView mTeamBuyTitle;
    private ProductModel mProductModel;
    private ScrollViewPager mViewPager;
    private ScrollView mScrollView;
    /**
     * Product kind 1, 2 or 3, matching the three segment buttons; refreshDetail uses it as
     * mFragments.get(mType - 1), and it is also sent to asyncGetProductSales.
     */
    private int mType;
    /**
     * Child pages in a fixed order (price, insurance, maintenance); index i here corresponds to
     * mType i + 1 and to mCurrentIndex i.
     */
    private List<Fragment> mFragments = new ArrayList<>();
    /**
     * Stays -1 until a segment button is checked; onCheckedChanged then sets it to 0, 1 or 2, and
     * refreshDetail passes it to the pager.
     */
    private int mCurrentIndex = -1;
    /**
     * Together with mDisNickName, it must be non-empty before either contact button starts a chat.
     */
    private String mDisName;
    private String mDisNickName;
    private String productid = null;
    /**
     * Login snapshot taken in refresh; the click handlers and the survey handler test this flag
     * instead of asking the user service again.
     */
    private boolean islogin;
    private ProgressDialog mDialog;
    /**
     * The btnTop contact path only proceeds when this map holds both the "usernamehx" and
     * "nickname" keys.
     */
    private Map<String, String> mMap;
    private HoveringScrollview hoveringScrollview;
    private int searchLayoutTop;
    LinearLayout hoveringLayout;
    LinearLayout search01;
    LinearLayout search02;
    RelativeLayout rlayout;
    private JSONArray mOrderArray;
    LinearLayout zhilayout;
    /**
     * Volatile because the Alipay worker thread and the WeChat receiver set it, while isPaySucess
     * reads and clears it on the main thread.
     */
    private volatile boolean mClose;
    /**
     * Order ids returned by generateorder; the pay tasks send only its element 0 to the server.
     */
    private JSONArray data;
    /**
     * String copy of the same order ids, handed to OrderDetailFragment once payment succeeds.
     */
    private ArrayList<String> mOrderid;
    /**
     * WeChat pay result extras delivered by mWeiXinReceiver and read in isPaySucess.
     */
    private Bundle bundle;
    private RoundImageView comment_head;
    private TextView comment_name, comment_time, comment_content, comment_summy, none_comment;
    private RatingBar comment_ratingbar;
    /**
     * Dealer-side users from the "Pro_Product_User" event; entries 0 and 1 become chat group
     * members and comment and upload ids.
     */
    private List<UserTuan> userlist = null;

    /**
     * Packs the product id and kind into the arguments, which init reads back under the same "id"
     * and "type" keys.
     */
    public static ProductDetailFragment create(String id, int type) {
        ProductDetailFragment fragment = new ProductDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_product_detail;
    }

    /**
     * Views are found first, then the arguments are read, and the three child fragments are added
     * before the adapter is built, so the pager sees all pages from the start.
     */
    @Override
    protected void init() {
        super.init();
        mBottomContainer = (View) findViewById(R.id.bottomContainer_d);
        // MeasureSpec value 0 means UNSPECIFIED with size 0, so the bar reports its natural height
        // before layout runs; getBottomHeight depends on this.
        mBottomContainer.measure(0, 0);
        mProgressContainer.setVisibility(View.VISIBLE);
        zhilayout = (LinearLayout) findViewById(R.id.zhi_layout);
        hoveringScrollview = (HoveringScrollview) findViewById(R.id.hoveringScrollview);
        hoveringLayout = (LinearLayout) findViewById(R.id.hoveringLayout);
        rlayout = (RelativeLayout) findViewById(R.id.rlayout);
        search01 = (LinearLayout) findViewById(R.id.search01);
        search02 = (LinearLayout) findViewById(R.id.search02);
        hoveringScrollview.setOnScrollListener(this);
        xiaoxi_num = (TextView) findViewById(R.id.xiaoxi_num_p);
        comment_name = (TextView) findViewById(R.id.product_comment_name);
        comment_content = (TextView) findViewById(R.id.product_comment_concent);
        comment_time = (TextView) findViewById(R.id.product_comment_time);
        comment_head = (RoundImageView) findViewById(R.id.product_comment_head);
        comment_ratingbar = (RatingBar)findViewById(R.id.product_ratingBar);
        none_comment = (TextView) findViewById(R.id.none_comment);
        comment_summy = (TextView) findViewById(R.id.product_comment_summy);

        // These arguments come from create; a fragment built without them would fail here.
        mType = getArguments().getInt("type");
        productid = getArguments().getString("id");
        mFragments.add(CarPriceFragment.create(productid));//最低全款价
        mFragments.add(CarInsuranceFragment.create(productid));//车险
        mFragments.add(CarMaintainceFragment.create(productid));//保养


        mNoDataContainer = (View) findViewById(R.id.noDataContainer_d);
        mNoDataTips = (TextView) findViewById(R.id.noDataTips_d);
        mSegmentGroup = (RadioGroup) findViewById(R.id.segment_text_d);
        mSegmentGroup.setOnCheckedChangeListener(this);

        mViewPager = (ScrollViewPager) findViewById(R.id.productDetailViewPager_d);
        mViewPager.setAdapter(new CommonPagerAdapter(getFragmentManager(), mFragments));
        // The limit equals the page count (3), so the pager keeps every child page alive, and
        // refreshDetail can call refresh on any of them without it having been torn down.
        mViewPager.setOffscreenPageLimit(mFragments.size());
        mViewPager.setCanScroll(false);

        mBtnAddShopCar = (TextView) findViewById(R.id.btnAddShopCar_d);
        mBtnBuy = (TextView) findViewById(R.id.btnBuy_d);

        mIntention = (TextView) findViewById(R.id.txtIntention_d);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar_d);
        mPercent = (TextView) findViewById(R.id.txtPercent_d);
        mBuyCount = (TextView) findViewById(R.id.txtBuyCount_d);
        mProductName = (TextView) findViewById(R.id.txtProductName_d);
        mProductPrice = (TextView) findViewById(R.id.txtPrice_d);
        mTitle1 = (TextView) findViewById(R.id.title1_d);
        mTitle2 = (TextView) findViewById(R.id.title2_d);
        initPopWin();
        iniPopWinMore();


        // Any id here that the layout lacks returns null and is skipped by the check below, so the
        // layout may omit buttons.
        int[] ids = new int[]{R.id.btnBuy_d, R.id.btnAddShopCar_d, R.id.btnLabel_d,R.id.btnShopping_d,R.id.btnhome_d,
                R.id.near_shang,R.id.pro_detail_lianxi,R.id.product_comment_button};
        for (int i = 0; i < ids.length; i++) {
            if (findViewById(ids[i]) != null)
                ((View) findViewById(ids[i])).setOnClickListener(this);
        }
        if(CarmayorSite.ClientType.equals("1")){//客户端类型为1时隐藏购物车
            ((View) findViewById(R.id.btnShopping_d)).setVisibility(View.GONE);
        }
        // Checking a button fires onCheckedChanged, which sets mCurrentIndex and mType and calls
        // refresh before the explicit refresh at the end of init runs.
        checkFirst();

        initSharePop();//分享
        refresh();
    }

    /**
     * Returns the height measured in init; before init it is the view's default measured height of
     * 0.
     */
    public int getBottomHeight() {
        return mBottomContainer.getMeasuredHeight();
    }

    /**
     * The top button is labelled for Alipay and the bottom one for WeChat; onClick turns a "pay"
     * tag on btnTop into mPayType 0 and on btnBottom into mPayType 1.
     */
    private void initPopWin() {
        messagePopupWindow = new SlidePopWin(getActivity(), this);

        messagePopupWindow.setTop(0, "支付宝");
        messagePopupWindow.setBottom(0, "微信");

    }

    public void refreshHead() {

        // Reads the comment summary from the shared data cache rather than from an event, so it
        // depends on the comment request having filled "Data_CommentTotal" first.
        ProductCommentModel model = (ProductCommentModel) App.getInstance().getDataCacheService().get("Data_CommentTotal");
        if (model != null){
            // The cast truncates the average, so 4.7 becomes progress 4.
            comment_ratingbar.setProgress((int)model.mAverage);
            comment_name.setText(model.name);
            comment_summy.setText("("+model.mSummary+")");
            // An empty avatar leaves whatever the head view already shows; otherwise Picasso shows
            // the default head until the image loads.
            if(!model.avator.equals("")){
                Picasso.with(getActivity()).load(model.avator)
                        .placeholder(R.drawable.head_portrait)
                        .into(comment_head);
            }

        }
    }

    private void loadDetail(ProductModel model) {
        mSmartImgView = (SmartImageView) findViewById(R.id.image_d);
        mSmartImgView.setRatio(1.7977529F);
        // The placeholder stays visible until Picasso finishes loading the product image.
        Picasso.with(getActivity()).load(model.mImage)
                .placeholder(R.drawable.empty_photo)
                .into(mSmartImgView);
        mProductName.setText(model.mProductName);
    }

    @Override
    public void refresh() {
        // Recomputed on every refresh, so logging in elsewhere takes effect the next time a tab is
        // checked or the page is refreshed.
        if (!App.getInstance().getUserService().isLogin()) {
            islogin = false;
        } else if (App.getInstance().getUserService().isLogin()) {
            islogin = true;
        }

        // The progress overlay stays up until propertyChange handles a success, no-data or error
        // event and hides it.
        mProgressContainer.setVisibility(View.VISIBLE);
        //异步请求产品恵详情
        App.getInstance().getService("Product_Service", ProductService.class).asyncGetProductsurvey(this, productid);
        App.getInstance().getService("Product_Service", ProductService.class).asyncGetProductSales(this, mType);
    }

    private void checkFirst() {
        // Acts only when nothing is checked yet; a kind outside 1 to 3 leaves every button
        // unchecked and mCurrentIndex at -1.
        if (-1 == mSegmentGroup.getCheckedRadioButtonId()) {
            if (1 == mType) {
                mSegmentGroup.check(R.id.button_one_d);
            } else if (2 == mType) {
                mSegmentGroup.check(R.id.button_two_d);
            } else if (3 == mType) {
                mSegmentGroup.check(R.id.button_three_d);
            }
        }
    }

    @Override
    public void propertyChange(final PropertyChangeEvent event) {
        // Event names are compared case-insensitively, and each branch below handles one reply
        // from the service layer.
        super.propertyChange(event);

        if ("Pro_Product_Survey".equalsIgnoreCase(event.getPropertyName())) {
            ProductModel model = (ProductModel) event.getNewValue();
            // The dealer lookup needs a logged-in user; its reply comes back as
            // "Pro_Product_User".
            if(islogin){
                //异步请求车商信息
                App.getInstance().getService("Product_Service", ProductService.class).asyncGetBrandCaruser(this, model.mProductID);
            }

            sethead(model);
            loadDetail(model);
            // Kept for later use by the user-list, comment, map and chat handlers, which read its
            // brand, product id and name.
            mProductModel = model;
            mProgressContainer.setVisibility(View.GONE);
            mNoDataContainer.setVisibility(View.GONE);
        } else if ("Pro_Product_Detail".equalsIgnoreCase(event.getPropertyName())) {
            // This branch reads the model from the data cache under "Data_ProductDetail", the same
            // key the cart and buy buttons read.
            ProductModel model = (ProductModel) App.getInstance().getDataCacheService().get("Data_ProductDetail");

            refreshDetail(model);

            mProgressContainer.setVisibility(View.GONE);
            mNoDataContainer.setVisibility(View.GONE);
        } else if ("Pro_Product_Hui".equalsIgnoreCase(event.getPropertyName())) {
            ProductModel model = (ProductModel) event.getNewValue();

            refreshDetail(model);

            mProgressContainer.setVisibility(View.GONE);
            mNoDataContainer.setVisibility(View.GONE);
        } else if ("Pro_Product_Detail_NoData".equalsIgnoreCase(event.getPropertyName())) {
            T.showShort(getActivity(), (String) event.getNewValue());

            mProgressContainer.setVisibility(View.GONE);
            mNoDataContainer.setVisibility(View.VISIBLE);
            // For a kind outside 1 to 3 the switch matches nothing and the tip text stays empty.
            String tips = "";
            switch (mType) {
                case 1:
                    tips = getResources().getString(R.string.none_cardetail);
                    break;
                case 2:
                    tips = getResources().getString(R.string.none_insurdetail);
                    break;
                case 3:
                    tips = getResources().getString(R.string.none_yangdetail);
                    break;

            }
            mNoDataTips.setText(tips);

            // With no product data, adding to the cart and buying are both disabled.
            mBtnAddShopCar.setEnabled(false);
            mBtnBuy.setEnabled(false);
        } else if ("Pro_Success".equalsIgnoreCase(event.getPropertyName())) {
            T.showShort(getActivity(), (String) event.getNewValue());
        } else if ("Pro_Fail".equalsIgnoreCase(event.getPropertyName())) {
            T.showShort(getActivity(), (String) event.getNewValue());
        } else if ("Pro_Error".equalsIgnoreCase(event.getPropertyName()) || "Pro_ParamsError".equalsIgnoreCase(event.getPropertyName())) {
            mProgressContainer.setVisibility(View.GONE);
            T.showShort(getActivity(), (String) event.getNewValue());
            // On an error the page closes itself by popping the back stack; getFragmentManager
            // returns null once the fragment is detached, hence the check.
            if (getFragmentManager() != null) {
                getFragmentManager().popBackStack();
            }
        }else if("Pro_Product_User".equalsIgnoreCase(event.getPropertyName())){
            // Entry 0 supplies the name shown in the comment header; the comment request below
            // uses entry 0's Id together with mProductModel.
            userlist = (List<UserTuan>) event.getNewValue();

            comment_name.setText(userlist.get(0).Name);
            // Comments are requested only when the list holds more than one user, fetching page
            // "0" with size "10".
            if(userlist.size()>1){
                //请求评论
                App.getInstance().getService("Product_Service", ProductService.class).asyncGetProductComment(this, "0", "10",
                        mProductModel.mBrandID, "", mProductModel.mProductID, userlist.get(0).Id);
            }

        }else if("Pro_Comment_Car".equalsIgnoreCase(event.getPropertyName())){
            // refreshHead runs even when the list is empty; the "no comments" label is hidden only
            // when at least one comment exists, and only comment 0 is shown.
            List<ProductCommentModel.CommentModel> models = (List<ProductCommentModel.CommentModel>) event.getNewValue();
            refreshHead();
            if(models.size()>0){
                none_comment.setVisibility(View.GONE);
                comment_content.setText(models.get(0).mContent);
                comment_time.setText(models.get(0).mCreateTime);
            }
        }
    }

    /**
     * 设置优惠
     */
    public void setyouhui(ProductModel model) {
        // 优惠
        if (model.mPromoteModels.size() > 0) {
            // Only the first promotion is shown, on one line: title "A" with content "x\ny"
            // becomes "A x y".
            mTitle1.setText(model.mPromoteModels.get(0).mTitle + " " + model.mPromoteModels.get(0).mContent.replace("\n", " "));
        } else {
            mTitle1.setText(R.string.none_cu);
        }


        // 恵
        if (model.mDiscountModels.size() > 0) {
            // Same single-line treatment for the first discount, falling back to the none_hui
            // text.
            mTitle2.setText(model.mDiscountModels.get(0).mTitle + " " + model.mDiscountModels.get(0).mContent.replace("\n", " "));
        } else {
            mTitle2.setText(R.string.none_hui);
        }
    }

    /***
     * 设置产品头部信息（价格、意向、进度、分享内容）
     *
     * @param model
     */
    public void sethead(ProductModel model) {

        // Fills the header and records the share link and text that the share methods send.
        mProductPrice.setText(model.mPrice);
        mIntention.setText(model.mIntension);
        // Strips the percent sign and truncates: "45.6%" parses to 45.6 and sets progress 45; a
        // value that is not numeric throws NumberFormatException.
        mProgressBar.setProgress((int) Double.parseDouble(model.mPercent.replace("%", "")));
        mBuyCount.setText(model.mHadSold);

        // These two fields are read by every share method, so sharing before the survey arrives
        // sends null content.
        shareurl = model.mTeambuyUrl;
        sharecontent = model.mProductName;
    }

    private void refreshDetail(ProductModel model) {

        // 优惠
        if (model.mPromoteModels.size() > 0) {
            // Same rendering as setyouhui: the first promotion and first discount, with newlines
            // flattened.
            mTitle1.setText(model.mPromoteModels.get(0).mTitle + " " + model.mPromoteModels.get(0).mContent.replace("\n", " "));
        } else {
            mTitle1.setText(R.string.none_cu);
        }

        // 恵
        if (model.mDiscountModels.size() > 0) {
            mTitle2.setText(model.mDiscountModels.get(0).mTitle + " " + model.mDiscountModels.get(0).mContent.replace("\n", " "));
        } else {
            mTitle2.setText(R.string.none_hui);
        }

        // The current kind selects the child page: mType 2 picks the insurance fragment at index
        // 1.
        BaseFragment fragment = (BaseFragment) mFragments.get(mType - 1);
        if (fragment != null) {
            // Switches without animation to the page for the checked segment, then has that page
            // reload its own data.
            mViewPager.setCurrentItem(mCurrentIndex, false);
            fragment.refresh();
        }
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own clicks first; btnTop and btnBottom belong to popups
        // shared by the contact and pay flows, and the view's tag tells them apart.
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.btnBottom) {
            if (v.getTag().equals("contact")) {
                mMessagePopWin.dismiss();

                // A one-to-one chat starts only when both dealer name fields are set; otherwise
                // the click only closes the popup.
                if (!TextUtils.isEmpty(mDisName) && !TextUtils.isEmpty(mDisNickName)) {
                    mProgressContainer.setVisibility(View.VISIBLE);
                    Intent intent = new Intent(App.getInstance().getContext(), ChatActivity.class);
                    intent.putExtra("toUsername", mDisName);
                    intent.putExtra("toNickname", mDisNickName);

                    //调用UserUtils保存经销商的信息到内存中
                    User mUser = new User();
                    mUser.setUsername(mDisName);
                    mUser.setNick(mDisNickName);
                    // Stores the dealer in UserUtils so the chat screen can show the nickname for
                    // that username.
                    UserUtils.saveUserInfo(mUser);

                    //获取当前登录用户的USER_NAME(即当前用户在环信的USERNAME)和 USER_NICK(即当前用户在环信的NICKNAME)
                    com.selvirel.carmayor.model.User user = App.getInstance().getUserService().getCurrentUser();
                    // The chat screen also receives the current user's chat username, nickname and
                    // avatar.
                    intent.putExtra("username", user.mUserNameHX);
                    intent.putExtra("nickname", user.mNickName);
                    intent.putExtra("avator", user.mAvatar);

                    getActivity().startActivity(intent);
                    mProgressContainer.setVisibility(View.GONE);

                }
            } else if (v.getTag().equals("pay")) {
                // WeChat pay is sent the order ids kept from the latest generateorder reply.
                if (islogin) {
                    mPayType = 1;
                    asyncWXPay(data, mPayType);
                    if (messagePopupWindow != null) {
                        messagePopupWindow.dismiss();
                    }
                } else {
                    T.showShort(getActivity(), R.string.islogin);
                }
            }
        } else if (id == R.id.btnTop) {
            if (v.getTag().equals("contact")) {
                mMessagePopWin.dismiss();
                //开始进行聊天操作
                if (mMap != null && mMap.containsKey("usernamehx") && mMap.containsKey("nickname")) {

                    if (!TextUtils.isEmpty(mDisName) && !TextUtils.isEmpty(mDisNickName)) {
                        mProgressContainer.setVisibility(View.VISIBLE);
                        // Group creation is a blocking call, so it runs on a new thread, and view
                        // changes are posted back with runOnUiThread.
                        new Thread(new Runnable() {
                            public void run() {
                                try {
                                    com.selvirel.carmayor.model.User user = App.getInstance().getUserService().getCurrentUser();
                                    //-------------------群组成员--------------------
                                    String[] member = {mMap.get("usernamehx"), mDisName, user.mUserNameHX};
                                    EMGroup group = EMGroupManager.getInstance().createPrivateGroup("临时会话群", "临时会话群", member, false);

                                    String toChatUsername = group.getGroupId();

                                    Intent intent = new Intent(App.getInstance(), ChatActivity.class);
                                    intent.putExtra("chatType", ChatActivity.CHATTYPE_GROUP);
                                    intent.putExtra("groupId", toChatUsername);
                                    final Activity activity = getActivity();
                                    // The fragment may have been detached while the group was
                                    // being created; with no activity the thread exits and leaves
                                    // the overlay as it was.
                                    if (activity == null)
                                        return;
                                    startActivityForResult(intent, 0);

                                    activity.runOnUiThread(new Runnable() {
                                        public void run() {
                                            mProgressContainer.setVisibility(View.GONE);
                                        }
                                    });

                                } catch (final EaseMobException e) {
                                    e.printStackTrace();

                                    final Activity activity = getActivity();
                                    if (activity == null)
                                        return;
                                    activity.runOnUiThread(new Runnable() {
                                        public void run() {
                                            T.showShort(activity, R.string.Group_chat_failure);
                                            mProgressContainer.setVisibility(View.GONE);
                                        }
                                    });
                                }
                            }
                        }).start();
                    }
                }
            } else if (v.getTag().equals("pay")) {

                // Alipay pays for the same order ids; mPayType is set first so isPaySucess later
                // reads the Alipay result fields.
                if (islogin) {
                    mPayType = 0;
                    asyncAliPay(data, mPayType);


                    if (messagePopupWindow != null) {
                        messagePopupWindow.dismiss();
                    }
                } else {
                    T.showShort(getActivity(), R.string.islogin);
                }
            }
        } else if (id == R.id.btnLabel_d) {
            jumpTo(new WebViewFragment("http://www.carshop.example/shop/ads/carpromotion"));
        } else if (id == R.id.btnShopping_d) {
            if (islogin) {
                // Looks up the main container fragment by tag, clears the back stack so this page
                // closes, then switches the main pager to page 2.
                BaseMainFragment fragment = (BaseMainFragment) getFragmentManager().findFragmentByTag("Tag_MainFragment");
                if (fragment != null) {
                    removeAllInBackStack(getFragmentManager());
                    fragment.pagerChange(2);
                }
            } else {
                T.showShort(getActivity(), R.string.islogin);
            }

        } else if (id == R.id.btnAddShopCar_d) {
            if (islogin) {
                // The cart request uses the cached detail model, sending its product id and
                // intention with the two fixed "1" values.
                ProductModel model = (ProductModel) App.getInstance().getDataCacheService().get("Data_ProductDetail");
                App.getInstance().getService("Product_Service", ProductService.class).asyncAddToCar(this, model.mProductID, model.mIntension, "1", "1");
            } else {
                T.showShort(getActivity(), R.string.islogin);
            }
        } else if (id == R.id.btnBuy_d) {
            if (islogin) {
                // The overlay shows at once; asyncGenerateOrder also shows it and hides it again
                // in its finally block.
                mProgressContainer.setVisibility(View.VISIBLE);
                ProductModel model = (ProductModel) App.getInstance().getDataCacheService().get("Data_ProductDetail");
                asyncGenerateOrder(model);
            } else {
                T.showShort(getActivity(), R.string.islogin);
            }
        } else if (id == R.id.product_comment_button) {

            // Without a user list the comment list opens with an empty user id.
            jumpTo(new CommentListFragment(mProductModel.mBrandID, "", mProductModel.mProductID, userlist == null ? "" : userlist.get(0).Id));//评论列表界面

        }

        else if (id == R.id.btnhome_d) {
            // Measured with UNSPECIFIED specs so the width is known even before layout; the popup
            // then opens two widths to the left and 10 pixels down, so a width of 40 gives an x
            // offset of -80.
            v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            float x = v.getMeasuredWidth();
            mPopWinMore.showAsDropDown(v, -(int) x * 2, 10, 0);
        } else if (id == R.id.near_shang) {
            jumpTo(new HomeMapFragment(0, mProductModel.mBrandID));
        } else if(id == R.id.pro_detail_lianxi){
            if(islogin){
                // Group chat needs at least one dealer user; the check returns before the unread
                // badge is hidden or the overlay shown.
                if (userlist == null || userlist.isEmpty()) {
                    T.showShort(getActivity(), R.string.Group_chat_failure);
                    return;
                }
                xiaoxi_num.setVisibility(View.GONE);
                mProgressContainer.setVisibility(View.VISIBLE);//加载提示框
                new Thread(new Runnable() {
                    public void run() {

                        try {
                            // 调用sdk创建群组方法：hx-username, hx-usernicename, toChatUsername
                            com.selvirel.carmayor.model.User user = App.getInstance().getUserService().getCurrentUser();//获得本机的个人信息，USERNICKNAME

                            // Mode 0 is MODE_PRIVATE; the current user's chat username comes from
                            // "user_info", with an empty string if it was never stored.
                            SharedPreferences preferences = App.getInstance().getSharedPreferences("user_info",0);
                            EMGroup group;
                            // With two users, both plus the current user join the group and both
                            // ids are uploaded; with one user, that user's id goes in the last
                            // upload slot and the slot before it is empty.
                            if(userlist.size() > 1){//有经销商和车商
                                //-------------------群组成员-两个--------------------
                                String[] member = new String[]{userlist.get(0).usernamehx, userlist.get(1).usernamehx, preferences.getString("usernameHX","")};
                                group = EMGroupManager.getInstance().createPrivateGroup("“" + mProductModel.mProductName + "“群聊", user.mNickName, member, false);
                                App.getInstance().getService("Other_Service", OtherService.class).asyncuplodegroup(ProductDetailFragment.this, mProductModel.mBrandID, group.getGroupId(), mProductModel.mProductID, userlist.get(0).Id, userlist.get(1).Id);
                            }else{//只有车商
                                //-------------------群组成员-一个--------------------
                                String[] member = new String[]{userlist.get(0).usernamehx,preferences.getString("usernameHX","")};

                                group = EMGroupManager.getInstance().createPrivateGroup("“" + mProductModel.mProductName + "“群聊", user.mNickName, member, false);

                                App.getInstance().getService("Other_Service", OtherService.class).asyncuplodegroup(ProductDetailFragment.this, mProductModel.mBrandID, group.getGroupId(), mProductModel.mProductID, "", userlist.get(0).Id);
                            }

                            // The group description is set to the creator's nickname after the
                            // group is created and before the chat opens.
                            group.setDescription(user.mNickName);

                            String toChatUsername = group.getGroupId();//获得群组ID

                            //跳转到活动聊天界面
                            Intent intent = new Intent(App.getInstance(), ChatActivity.class);
                            intent.putExtra("chatType", ChatActivity.CHATTYPE_GROUP);
                            intent.putExtra("groupId", toChatUsername);
                            final Activity activity = getActivity();
                            if (activity == null)
                                return;
                            // The chat opens as a group chat on the new group id, and the overlay
                            // is hidden on the UI thread afterwards.
                            startActivityForResult(intent, 0);

                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    mProgressContainer.setVisibility(View.GONE);
                                }
                            });

                        } catch (final EaseMobException e) {
                            e.printStackTrace();

                            final Activity activity = getActivity();
                            if (activity == null)
                                return;
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    T.showShort(activity, R.string.Group_chat_failure);
                                    mProgressContainer.setVisibility(View.GONE);
                                }
                            });
                        }
                    }
                }).start();


            }else{
                T.showShort(getActivity(), R.string.islogin);
            }
        }


    }

    /**
     * 0 means Alipay and 1 means WeChat; it is set just before a pay task starts, and isPaySucess
     * uses it to pick which result to read.
     */
    private int mPayType;

    /**
     * Creates a single order for this product and then offers the payment choice; any failure ends
     * with the overlay hidden by the finally block.
     */
    public void asyncGenerateOrder(final ProductModel model) {

        new AsyncTaskEx<String, Void, String>() {
            @Override
            protected void onPreExecute() {
                mProgressContainer.setVisibility(View.VISIBLE);
            }

            @Override
            protected String handleTask(String... params) throws Exception {
                com.selvirel.carmayor.model.User user = App.getInstance().getUserService().getCurrentUser();
                String url = "https://www.carshop.example/shop/shopping/generateorder";
                // Name and value pairs alternate, with amount "1", type "0", product type "1" and
                // an empty cart list, so each call orders one unit directly.
                String[] parms = new String[]{
                        "userid", user.mUserID,
                        "tokenid", user.mTokenID,
                        "producttype", "1",
                        "productid", model.mProductID,
                        "amount", "1",
                        "intention", model.mIntension,
                        "type", "0",
                        "cartsid", ""
                };
                // Runs on the task's background side; the reply is parsed only in onPostExecute on
                // the main thread.
                String response = CarmayorSite.getInstance().httpPost(url, parms);
                return response;
            }


            @Override
            protected void onPostExecute(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    int status = json.getInt("status");
                    // Status 1 means the order was created; -1 is fired as "Pro_Fail", which
                    // propertyChange shows as a toast; any other status goes to the service's
                    // generic handler.
                    switch (status) {
                        case 1:
                            mProgressContainer.setVisibility(View.GONE);

                            // If "data" is missing, optJSONArray returns null and the loop throws;
                            // the catch logs it, and the pay popup never appears.
                            data = json.optJSONArray("data");
                            mOrderid = new ArrayList<String>();
                            for(int i = 0; i<data.length(); i++){
                                mOrderid.add(data.optString(i));
                            }


                            // The popup is anchored to the activity's container at the bottom, and
                            // both buttons are tagged "pay" so onClick routes them to payment
                            // instead of chat.
                            if (null != messagePopupWindow) {
                                messagePopupWindow.showAtLocation((View) getActivity().findViewById(R.id.container), Gravity.BOTTOM, 0, 0);
                                messagePopupWindow.getBtnBottom().setTag("pay");
                                messagePopupWindow.getBtnTop().setTag("pay");
                            }
                            break;

                        case -1:
                            App.getInstance().getService("Product_Service", ProductService.class)
                                    .fire("Pro_Fail", json.optString("msg"));
                            break;
                        default:
                            App.getInstance().getService("Product_Service", ProductService.class)
                                    .handleOtherStatus(ProductDetailFragment.this, status, json);
                            break;
                    }

                } catch (Exception e) {
                    Log.e("error", e);
                } finally {
                    mProgressContainer.setVisibility(View.GONE);
                }
            }
        }.execute();


    }

    /**
     * The server returns a ready-made Alipay order string; paying with it blocks, so it runs on
     * its own thread, and the result is picked up in onResume after the Alipay screen closes.
     */
    public void asyncAliPay(final JSONArray ordersArray, final int type) {
        new AsyncTaskEx<String, Void, String>() {
            @Override
            protected void onPreExecute() {
                mProgressContainer.setVisibility(View.VISIBLE);
            }

            @Override
            protected String handleTask(String... params) throws Exception {
                com.selvirel.carmayor.model.User user = App.getInstance().getUserService().getCurrentUser();
                String url = "https://www.carshop.example/shop/payment/alipay/alipayapi.php";
                // Only the first order id is sent, with the pay type and the user id.
                String[] param = {"type", type + "",
                        "orderid", ordersArray.get(0).toString(),
                        "userid", user.mUserID};

                String response = CarmayorSite.getInstance().httpPost(url, param);
                return response;
            }


            @Override
            protected void onPostExecute(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    int status = json.getInt("status");
                    switch (status) {
                        case 1:
                            // This local name hides the field of the same name; the string goes
                            // straight to PayTask.
                            final String data = json.optString("data");
                            Runnable payRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    PayTask alipay = new PayTask(getActivity());
                                    String result = alipay.pay(data);

                                    PayResult payResult = new PayResult(result);
                                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                                    resultInfo = payResult.getResult();
                                    resultStatus = payResult.getResultStatus();
                                    mClose = true;
                                }
                            };
                            Thread payThread = new Thread(payRunnable);
                            payThread.start();
                            break;
                        case -1:
                            App.getInstance().getService("Product_Service", ProductService.class)
                                    .fire("Pro_Fail", json.optString("msg"));
                            break;
                        default:
                            App.getInstance().getService("Product_Service", ProductService.class)
                                    .handleOtherStatus(ProductDetailFragment.this, status, json);
                            break;
                    }
                } catch (Exception e) {
                    Log.e("error", e);
                } finally {
                    mProgressContainer.setVisibility(View.GONE);
                }
            }
        }.execute();


    }

    /**
     * Fetches WeChat pay parameters for the first order, registers for the pay-result broadcast
     * and hands a PayReq to the WeChat app.
     */
    public void asyncWXPay(final JSONArray ordersArray, final int type) {
        new AsyncTaskEx<String, Void, String>() {
            @Override
            protected void onPreExecute() {
                mProgressContainer.setVisibility(View.VISIBLE);
            }

            @Override
            protected String handleTask(String... params) throws Exception {
                com.selvirel.carmayor.model.User user = App.getInstance().getUserService().getCurrentUser();
                String url = "https://www.carshop.example/shop/payment/weixin/weixinpay.php";
                String[] param = {"type", type + "",
                        "orderid", ordersArray.get(0).toString(),
                        "userid", user.mUserID};

                String response = CarmayorSite.getInstance().httpPost(url, param);
                return response;
            }


            @Override
            protected void onPostExecute(String result) {
                try {
                    System.out.println("sahhvasgjhv---------->>>>>wx>>>>>>" + result);
                    JSONObject json = new JSONObject(result);
                    int status = json.getInt("status");
                    switch (status) {
                        case 1:
                            // Unregistering first makes sure the receiver is registered only once
                            // even if pay is tapped again; LocalBroadcastManager ignores the
                            // unregister of a receiver that is not registered.
                            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mWeiXinReceiver);
                            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mWeiXinReceiver,
                                    new IntentFilter("Action_WeixinPay"));
                            JSONObject data = json.optJSONObject("data");
                            System.out.println("sahhvasgjhv---------->>>>>data>>>>>>" + data);
                            // The API object is created without an app id, then registered with
                            // the app id the server returned just before the request is sent.
                            IWXAPI msgApi = WXAPIFactory.createWXAPI(getActivity(), null);
                            PayReq req = new PayReq();
                            // Each PayReq field is copied from the server's "data" object under
                            // the key shown.
                            req.appId = data.optString("appid");
                            req.partnerId = data.optString("partnerid");
                            req.prepayId = data.optString("prepayid");
                            req.packageValue = data.optString("package");
                            req.nonceStr = data.optString("noncestr");
                            req.timeStamp = data.optString("timestamp");
                            req.sign = data.optString("sign");

                            msgApi.registerApp(req.appId);
                            msgApi.sendReq(req);
                            break;
                        case -1:
                            App.getInstance().getService("Product_Service", ProductService.class)
                                    .fire("Pro_Fail", json.optString("msg"));
                            break;
                        default:
                            App.getInstance().getService("Product_Service", ProductService.class)
                                    .handleOtherStatus(ProductDetailFragment.this, status, json);
                            break;
                    }
                } catch (Exception e) {
                    Log.e("error", e);
                } finally {
                    mProgressContainer.setVisibility(View.GONE);
                }
            }
        }.execute();


    }

    /**
     * 微信支付RECEIVER
     */
    private BroadcastReceiver mWeiXinReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Takes the result bundle from "pay_wx_data", flags it for isPaySucess and unregisters
            // itself, so each registration handles one result.
            if ("Action_WeixinPay".equals(intent.getAction())) {
                mClose = true;
                bundle = intent.getBundleExtra("pay_wx_data");
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this);
            }
        }
    };

    /**
     * 支付宝-快捷支付-返回信息
     */
    private String resultInfo;
    /**
     * 支付宝-快捷支付-返回信息状态值
     */
    private String resultStatus;

    /**
     * Removes the receiver in case the page closes before WeChat reports back.
     */
    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mWeiXinReceiver);
        super.onDestroy();
    }

    /**
     * The pay result is checked on every resume, which includes returning from the Alipay or
     * WeChat screen.
     */
    @Override
    public void onResume() {
        isPaySucess();
        super.onResume();
    }

    /**
     * 检查支付宝或微信支付的返回结果
     */

    private void isPaySucess() {
        // One-shot: clearing the flag first means a later resume does not toast the same result
        // again.
        if (mClose) {
            mClose = false;
            try {
                if (mPayType == 0) {//支付宝快捷支付
                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {
                        T.showShort(getActivity(), "支付成功");
                        if (null != mOrderid) {
                            // On success, opens the order detail for the ids kept from
                            // generateorder.
                            jumpTo(OrderDetailFragment.create(mOrderid, 1));
                        }
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        T.showShort(getActivity(), "取消支付");
                    } else {
                        T.showShort(getActivity(), "支付失败");
                    }
                } else if (1 == mPayType) {//微信快捷支付
                    // Error code 0 counts as success and -2 as cancelled; if no bundle arrived,
                    // the null access throws and the catch below only logs it.
                    int errcode = bundle.getInt("_wxapi_baseresp_errcode");
                    if (errcode == 0) {
                        T.showShort(getActivity(), "支付成功");
                        if (null != mOrderid) {
                            jumpTo(OrderDetailFragment.create(mOrderid, 1));
                        }
                    } else if (errcode == -2) {
                        T.showShort(getActivity(), "取消支付");
                    } else {
                        T.showShort(getActivity(), "支付失败");
                    }
                }
            } catch (Exception e) {
                Log.e("err", e);
            }
        }
    }

    /**
     * Maps the three buttons to page index 0 to 2 and kind 1 to 3, keeping mType equal to
     * mCurrentIndex + 1 so refreshDetail's fragment lookup matches the page shown, and reloads for
     * the new kind.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.button_one_d) {
            mCurrentIndex = 0;
            mType = 1;
            refresh();
        } else if (checkedId == R.id.button_two_d) {
            mCurrentIndex = 1;
            mType = 2;
            refresh();
        } else if (checkedId == R.id.button_three_d) {
            mCurrentIndex = 2;
            mType = 3;
            refresh();
        }

    }

    @Override
    public void onScroll(int scrollY) {
        // The threshold is read again on every scroll, since rlayout's bottom can change after
        // layout.
        searchLayoutTop = rlayout.getBottom();
        // A sticky bar: with rlayout's bottom at 600, scrolling to 650 moves hoveringLayout into
        // search01, and scrolling back to 580 returns it to search02.
        if (scrollY >= searchLayoutTop) {
            // The parent check skips the move when the bar is already in place; addView on a view
            // that still has a parent would throw IllegalStateException.
            if (hoveringLayout.getParent() != search01) {

                search02.removeView(hoveringLayout);
                search01.addView(hoveringLayout);
            }
        } else {
            if (hoveringLayout.getParent() != search02) {
                search01.removeView(hoveringLayout);
                search02.addView(hoveringLayout);
            }
        }

    }

    private String shareurl;
    private String sharecontent;

    @Override
    protected void shareByQQFriend() {
        String url = shareurl;
    }

    @Override
    protected void shareByWXCircle() {
        String url = shareurl;
        // The WeChat app id and secret are read by AppUtil.getAppKey under these keys.
        String appWxID = AppUtil.getAppKey(getActivity(), "WEIXIN_APPID");// 填写App在微信开放平台登记时获取的AppId；
        String appWxSecret = AppUtil.getAppKey(getActivity(), "WEIXIN_APPSECRET");// 填写App在微信开放平台登记时获取的AppSecret；
        // 添加微信平台
        UMWXHandler wxCircleHandler = new UMWXHandler(getActivity(), appWxID, appWxSecret);
        // setToCircle(true) makes this handler post to Moments rather than to a single friend.
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();

        // 设置微信朋友圈分享内容
        CircleShareContent circleMedia = new CircleShareContent();
        circleMedia.setTitle(sharecontent);
        circleMedia.setShareContent(sharecontent);

        // Every share uses the launcher icon as its image, with the product name as title and text
        // and shareurl as the link.
        circleMedia.setShareImage(new UMImage(getActivity(), R.drawable.ic_launcher));

        circleMedia.setTargetUrl(url);

        UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
        mController.setShareMedia(circleMedia);

        // Umeng posts to Moments and reports the outcome to PostListener.
        mController.postShare(getActivity(), SHARE_MEDIA.WEIXIN_CIRCLE, new PostListener());
    }

    @Override
    protected void shareByWXFriend() {
        String url = shareurl;
        String appWxID = AppUtil.getAppKey(getActivity(), "WEIXIN_APPID");// 填写App在微信开放平台登记时获取的AppId；
        String appWxSecret = AppUtil.getAppKey(getActivity(), "WEIXIN_APPSECRET");// 填写App在微信开放平台登记时获取的AppSecret；
        // 添加微信平台
        UMWXHandler wxHandler = new UMWXHandler(getActivity(), appWxID, appWxSecret);
        // Without setToCircle this handler targets a single WeChat contact.
        wxHandler.addToSocialSDK();

        // 设置微信好友分享内容
        WeiXinShareContent weixinContent = new WeiXinShareContent();
        // 设置分享文字
        weixinContent.setTitle(sharecontent);
        weixinContent.setShareContent(sharecontent);
        // 设置分享内容跳转URL
        weixinContent.setTargetUrl(url);
        // 设置分享图片
        weixinContent.setShareImage(new UMImage(getActivity(), R.drawable.ic_launcher));
        UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
        mController.setShareMedia(weixinContent);
        mController.postShare(getActivity(), SHARE_MEDIA.WEIXIN, new PostListener());
    }

    @Override
    protected void shareBySina() {
        String url = shareurl;
        SinaSsoHandler sinaSsoHandler = new SinaSsoHandler(getActivity());
        sinaSsoHandler.addToSocialSDK();


        // 设置新浪微博分享内容
        SinaShareContent sinaContent = new SinaShareContent();
        sinaContent.setTitle(sharecontent);
        // The post text carries the link as well: name "X" and url "u" give X:"u".
        sinaContent.setShareContent(sharecontent + ":\"" + url + "\"");

        sinaContent.setShareImage(new UMImage(getActivity(), R.drawable.ic_launcher));
        sinaContent.setTargetUrl(url);
        UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
        mController.setShareMedia(sinaContent);
        // The config's SSO handler is a fresh SinaSsoHandler with no activity, separate from the
        // one added to the social SDK above.
        mController.getConfig().setSsoHandler(new SinaSsoHandler());


        mController.postShare(getActivity(), SHARE_MEDIA.SINA, new PostListener());
    }

    /**
     * Shows a long toast with the result: code 200 counts as success, 40000 gets no toast, and any
     * other code is shown inside the failure message.
     */
    public class PostListener implements SocializeListeners.SnsPostListener {

        @Override
        public void onStart() {

        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int stCode, SocializeEntity entity) {

            // A failure on code 503 would show the failure text with [503] appended.
            if (stCode == 200) {
                T.showLong(getActivity(), "分享成功");
            } else if (stCode != 40000) {

                T.showLong(getActivity(), "分享失败[" + stCode + "]");
            }
        }

    }
}
