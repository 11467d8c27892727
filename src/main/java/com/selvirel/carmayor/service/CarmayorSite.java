/*
 * Holds the endpoint addresses for two backends, an HTTPS server whose paths are appended to Sites
 * and an older HTTP server on port 8080 whose paths are appended to Site. It also provides one
 * shared Apache HttpClient through which requests are made. Callers get the lazily created
 * singleton from getInstance, build GET addresses with generateRequestUrl from alternating
 * key/value arguments, then call httpRequest, httpPost or httpRequestToByte, which return the body
 * as text or as bytes. Each request method reapplies the static TimeOut to its own request, and
 * httpPost also adds the static ClientType and device fields to every form it sends. Call dispose
 * last, because it clears the shared client while getInstance keeps returning the same object.
 */
package com.selvirel.carmayor.service;

import android.os.Build;

import com.selvirel.carmayor.log.Log;
import com.selvirel.carmayor.util.Util;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 网络请求
 *
 */
public class CarmayorSite {

	/**
	 * Created on the first getInstance call under the class lock and never reset, so every caller,
	 * including any after dispose, receives the same object.
	 */
	private static CarmayorSite instance;


	/**
	 * The single client used for every request made through this object; it is set in the
	 * constructor and set to null by dispose.
	 */
	private DefaultHttpClient mHttpClient;

	private static final String Self = "101";


	/**
	 * Newer endpoint paths are concatenated directly onto this base, so the trailing slash is the
	 * only separator between host and path.
	 */
	public static final String Sites = "https://www.app-server.example/";
	//旧系统地址
	public static final String Site = "http://www.app-server.example:8080/carmayors/";

	//登陆注册
	public static final String CarmayorLogin = Sites+"carmayor/user/login";
	public static final String LoginOut = Sites+"carmayor/user/logout";
	public static final String CarmayorRegist = Sites+"carmayor/user/clientreg";
	//获取验证码
	public static final String GetValicode = Sites+"carmayor/user/getregistercode";
	//忘记密码
	public static final String ResetPassword = Sites+"carmayor/user/resetpassword";
	//修改密码
	public static final String AlterPassword = Sites+"carmayor/user/alterpwd";
	//修改资料
	public static final String ModifyUser = Sites+"carmayor/user/modifyUser";
	//设置头像
	public static final String SetHeadImage = Sites+"carmayor/user/modifyavator";
	//上传头像
	public static final String UpImangSever = Sites+"carmayor/user/uploadImage";
	//提交位置信息
	public static final String UpLocation = Sites+"carmayor/user/uplocation";
	//上传“我的位置”详情
	public static final String UpCitys = Sites+"carmayor/user/upcity";
	//上传反馈信息
	public static final String UpFeedBacks = Sites+"carmayor/user/upfeedback";
	//下载“我的位置”信息
	public static final String DownCitys = Sites+"carmayor/user/myCity";
	//获取最近通车位置信息
	public static final String GetCityLists = Sites+"carmayor/user/downcity";
	//获取附近的通车
	public static final String GetNearTuan = Sites+"carmayor/user/nearUserandMerchant";

	//车型相关
	//获取品牌信息
	public static final String GetBrandList = Sites+"carmayor/car/all_Brand";
	//获取品牌下车型
	public static final String GetCarType = Sites+"carmayor/car/brand_series/";
	//搜索车型
	public static final String SearchCar = Sites+"carmayor/car/search/";
	//获取车型详细参数
	public static final String GetProductParams = Sites+"carmayor/car/car_detail/";
	//获取共有几种配置
	public static final String GetProductAllParams = Sites+"carmayor/car/car_detail_all/";
	//获取报价
	public static final String GetCarSurvey = Sites+"carmayor/car/car_info/";
	//获取爆料
	public static final String GetCarSales = Sites+"carmayor/car/promotion/";
	//获取目录
	public static final String GetListCar = Sites+"carmayor/car/chexing/";
	//价格信息
	public static final String GetCarPriceIndex = Sites+"carmayor/car/price_trend/";
	//保养信息
	public static final String GetMaintainPrice = Sites+"carmayor/car/baoyang_trend/";
	//保险信息
	public static final String GetInsurPriceIndex = Sites+"carmayor/car/baoxian_trend/";
	//热门车价格走势
	public static final String GetHotCarPrice = Sites+"carmayor/car/hotCarTrend";
	//看点
	public static final String GetHotCar = Sites+"carmayor/car/hot_car";
	//快讯
	public static final String GetAdvertising = Sites+"carmayor/car/hotNews";
	//买车相关
	//获取车友车主信息
	public static final String GetBrandCaruser = Sites+"carmayor/chat/brandMayor";
	//获取当前城市车主信息
	public static final String GetCityCarUser= Sites+"carmayor/chat/CitySuperMayor";

	//订单相关
	//添加购物车商品
	public static final String AddShopCar = Sites+"carmayor/shopping/addtoshopcar";
	/**
	 * Old-system endpoints already carry a query such as "?behavior=addtoshopcar", so
	 * generateRequestUrl adds further parameters after an "&" rather than starting a new "?".
	 */
	public static final String AddToShopCar = Site+"commons/orders/MyCarts.hoyip?behavior=addtoshopcar";
	//获取购物车（组团的和常规的）
	public static final String TurnToShopCar = Site+"commons/orders/MyCarts.hoyip?behavior=getCartsList";
	/**
	 * Paths on the newer base have no query part, so generateRequestUrl adds the "?" before the
	 * first parameter.
	 */
	public static final String ShopCarList = Sites+"carmayor/shopping/turntoshopcar";
	//删除对应商品
	public static final String DelectShopCar = Sites+"carmayor/shopping/delgoodshopcar";
	public static final String DelGoodsShopCar= Site+"commons/orders/MyCarts.hoyip?behavior=delgoodshopcar";
	//删除订单
	public static final String DelectOrder= Sites+"carmayor/shopping/delorder";
	//生成订单（常规和组团的）
	public static final String GenerateOrders = Sites+"carmayor/shopping/generateorder";
	public static final String GenerateOrder = Site+"commons/orders/MyCarts.hoyip?behavior=generateorder";
	//获取订单列表
	public static final String GetOrderList = Site+"commons/orders/MyOrders.hoyip?behavior=getOrdersList";
	public static final String GetOrderLists = Sites+"carmayor/shopping/orderlist";
	//订单状态
	public static final String Shopping = Site+"commons/orders/MyOrders.hoyip?behavior=tradestate";
	//订单详情
	public static final String GetOrderDetail = Sites+"carmayor/shopping/orderdetail";
	public static final String Getorderdetail = Site+"commons/orders/MyOrders.hoyip?behavior=getorderdetail";
	//查看退款状况
	public static final String GetRefundInfo = Site+"commons/orders/MyOrders.hoyip?behavior=getRefundInfo";
	//提交退货申请
	public static final String Refund = Site+"commons/orders/MyOrders.hoyip?behavior=refund";
	//获取支付宝支付参数
	public static final String GetAliPay = Sites+"carmayor/payment/alipay/alipayapi.php";
	//获取微信支付参数
	public static final String GetWeiXinPay = Sites+"carmayor/payment/weixin/weixinpay.php";
	//提交评论
	public static final String Comment = Site+"commons/orders/MyOrders.hoyip?behavior=comment";
	//删除订单
	public static final String DelOrder = Site+"commons/orders/MyOrders.hoyip?behavior=delOrder";

	//聊天相关
	//获取系统消息
	public static final String GetSysMessage = Sites+"carmayor/chat/sysMessage";
	//获取聊天列表
	public static final String GetComment = Sites+"carmayor/chat/commentlist";
	//添加评论
	public static final String UpComment = Sites+"carmayor/chat/addcomment";
	//上传群详情
	public static final String UpGroupDetail = Sites+"carmayor/chat/addgroup";
	//获取群详情
	public static final String GetGroupDetail = Sites+"carmayor/chat/querygroup";

	//微团相关
	//微团列表
	public static final String QuickBuCarList = Sites+"carmayor/shopping/quickorderlist";
	//加入微团
	public static final String QuickBuCar = Sites+"carmayor/shopping/addtoquickorder";
	//切入微团
	public static final String SelectQuickCar = Sites+"carmayor/shopping/updatequickorder";
	//获取微团详情
	public static final String QuickDetail = Sites+"carmayor/shopping/tuanDetail";
	//删除微团订单
	public static final String QuickDelect = Sites+"carmayor/shopping/delorderlist";

	//保险计算器
	public static final String CarInsurJisuan = Sites+"carmayor/car/calculator";



	//旧系统
	//登陆
	public static final String Login = Site+"commons/login/ClientLogin.hoyip?behavior=login";
	public static final String Logout = Site + "common/login/ClientLogin.hoyip?behavior=logout";
	//获取验证码
	public static final String GetVerifyCode = Site + "commons/login/ClientRegister.hoyip?behavior=getregistercode";
	//注册
	public static final String Register = Site + "commons/login/ClientRegister.hoyip?behavior=clientreg";
	//get请求
	public static final String Getinfo = Site+"common/other/Other.hoyip?behavior=getinfo";
	//获取城市列表
	public static final String GetCityList = Site + "commons/home/Home.hoyip?behavior=getCityList";
	//检验是否为爱车宝会员
	public static final String Ismember = Site + "common/other/Other.hoyip?behavior=ismember";
	//查看消息列表
	public static final String GetMsgList = Site+"commons/other/Setting.hoyip?behavior=getMsgList";
	//查看未读消息
	public static final String GetUnreadMsg = Site+"commons/other/Setting.hoyip?behavior=getUnreadMount";
	//修改个人信息
	public static final String ModifyNickname = Site+"commons/other/Setting.hoyip?behavior=modifynickname";
	//意见反馈
	public static final String UpFeedBack = Site+"commons/other/Setting.hoyip?behavior=feedback";
	//礼品兑换说明接口页
	public static final String GetGift = Site+"commons/other/Setting.hoyip?behavior=getGift";
	//修改密码
	public static final String AlterPwd = Site + "commons/login/ClientAlter.hoyip?behavior=alterpwd";
	//忘记密码
	public static final String Forgetpwd = Site + "commons/login/ClientAlter.hoyip?behavior=forgotpwd";
	//上传头像或者背景图片
	public static final String ModifyAvatar = Site+"commons/other/Setting.hoyip?behavior=modifyBgAndAvator";
	//上传图片 在发布话题时使用
	public static final String UploadImage = Site+"commons/other/UploadImage.hoyip?behavior=uploadimage";
	//查询个人信息接口
	public static final String GetPersionInfo = Site+"commons/other/Setting.hoyip?behavior=getPersionInfo";
	//获取车主鼎爱卡点数
	public static final String getCarmayors = Site+"commons/other/Setting.hoyip?behavior=getCarmayor";
	//车币商城
	public static final String CarCoinShop = Site+"commons/other/Setting.hoyip?behavior=getCarCoinShopConnection";
	//获取车首点数
	public static final String getCarmayor = Site+"commons/product/ProductDetail.hoyip?behavior=getCarmayor";
	//分享车币
	public static final String DetailShare = Site+"commons/other/ProductDetail.hoyip";
	//商家活动分享
	public static final String ShareDetail = Sites+"carmayor/ads/invitefriends";
	//首页广告
	public static final String FirstAds = Sites+"carmayor/ads/firstAds?type=0";

	//车城相关
	//获取车产品列表接口
	public static final String GetProductList = Site+"commons/product/ProductList.hoyip?behavior=getProductList";
	//获取购车优惠券清单
	public static final String GetActivties = Site+"commons/message/ActivityInfo.hoyip?behavior=getInfoList";
	//获取车产品详细信息接口
	public static final String ProductDetail = Site+"commons/product/ProductDetail.hoyip?behavior=getProductDetail";
	//产品评论列表,评论按点赞数与评论时间由大至小排序获取第一个
	public static final String GetCommentList = Site+"commons/product/ProductDetail.hoyip?behavior=getProductComment";
	//获取产品价格走势接口
	public static final String GetCarPrice = Site+"commons/product/ProductDetail.hoyip?behavior=getCarPriceIndex";
	//获取车产品参数信息
	public static final String GetCarParams = Site+"commons/product/ProductDetail.hoyip?behavior=getCarParam";
	//获取车产品购车说明接口
	public static final String BuyCarExplanation = Site+"commons/product/BuyExplanation.hoyip";
	//上传车产品商家认证信息接口
	public static final String VerifyMerchant = Site+"commons/product/Merchant.hoyip?behavior=informationAudit";
	//填写商家信息
	public static final String FillInfo = Site+"commons/product/Merchant.hoyip?behavior=fillInformation";
	//获取商家信息接口
	public static final String GetMerChantInfo = Site+"commons/product/Merchant.hoyip?behavior=merchantInfo";
	//获取商家活动信息接口
	public static final String GetMerActivity = Site+"commons/product/Merchant.hoyip?behavior=merchantInfoActivity";
	//计算优惠力度接口
	public static final String Caculate = Site+"commons/product/Quankuan.hoyip";
	//更新用户定位功能渴售城市列表跟擅长城市列表供用户选择
	public static final String GetUserAndDistributor = Site+"commons/home/Home.hoyip?behavior=getUserAndDis";
	//根据二维码中的本地id获取商家的全局id
	public static final String GetMerByQR = Site+"commons/other/Setting.hoyip?behavior=getMerchantInfo";

	//车友圈相关
	//获取车友话题接口
	public static final String GetCarMateTopic = Site+"commons/message/TopicInfo.hoyip?behavior=getInfoLists";
	//上传车友话题接口
	public static final String PutTopic = Site+"commons/message/TopicInfo.hoyip?behavior=putInfos";
	//点赞接口
	public static final String PutPraise = Site+"commons/message/TopicInfo.hoyip?behavior=putPraise";
	//评论发送接口
	public static final String PutComment = Site+"commons/message/TopicInfo.hoyip?behavior=putComment";
	//车友圈分页详细评论获取接口
	public static final String GetCarMateTopicComment = Site+"commons/message/TopicInfo.hoyip?behavior=getComList";
	//获取车友圈话题详情
	public static final String GetCarMateTopicDetail = Site+"commons/message/TopicInfo.hoyip?behavior=getDetails";
	//车友话题详情页
	public static final String TopicDetail = Site+"commons/message/CarmateTopic.hoyip";
	//获取话题分类
	public static final String GetTopicType = Site+"commons/message/TopicInfo.hoyip?behavior=getTopictype";
	//获取车车圈详情
	public static final String GetCarMateInfo = Site+"commons/home/Home.hoyip?behavior=getCarMateInfo";
	//获取广告接口
	public static final String GetAds = Site+"commons/home/Home.hoyip?behavior=getAdsPhoto";
	//获取配置参数前三项数据
	public static final String GetAdsColumn = Site+"commons/home/Home.hoyip?behavior=getAdsColumn";

	//手机邀请好友接口
	public static final String InviteDownload = Site+"commons/other/InviteDownload.hoyip";

	//通车相关接口
	//获取第三方登录的验证码
	public static final String GetBindCode = Site+"common/thirdlogin/Third.hoyip?behavior=getBindCode";
	//绑定手机
	public static final String BindWithPhone = Site+"common/thirdlogin/Third.hoyip?behavior=bindWithPhone";
	//获取更新的位置信息
	public static final String UpdateLocation = Site+"common/home/Home.hoyip?behavior=updateLocation";
	//设置不接受查询
	public static final String SetLocationHidden = Site+"commons/home/Home.hoyip?behavior=setLoactionHiden";
	//切换城市
	public static final String UpCity = Site+"commons/home/Home.hoyip?behavior=uploadCity";
	//获取城市热点列表
	public static final String DownCity = Site+"commons/home/Home.hoyip?behavior=downCity";
	//添加黑名单
	public static final String AddBlackList = Site+"commons/home/Home.hoyip?behavior=addBlackList";
	//上传位置信息
	public static final String UpLocalInfo = Site+"commons/home/Home.hoyip?behavior=updateLocation";

	//社交相关
	//获取联系人信息
	public static final String GetFriendList = Site+"commons/message/FriendList.hoyip?behavior=getFriendList";
	//删除联系人信息
	public static final String DeleteFriend = Site+"commons/message/FriendList.hoyip?behavior=delfriend";
	//添加好友
	public static final String AddFriend = Site+"commons/message/FriendList.hoyip?behavior=addfriend";
	//获取活动数据
	public static final String ActivityDetail = Site+"commons/message/ActivityDetail.hoyip";
	//实名注册协议
	public static final String ServiceAgreement = Site+"protocol.html";
	//生成支付宝支付订单
	public static final String AlipayRequest = Site+"commons/pay/alipay/AlipayRequest.hoyip?behavior=alipayrequest";
	//爱车币兑换接口
	public static final String AlipayCost = Site+"commons/pay/alipay/AlipayRequest.hoyip?behavior=underlineCost";
	//微厅获取信息接口
	public static final String WXPay  = Site+"commons/pay/wx/MyWxpay.hoyip?behavior=exrepwn";
	//线下扣费
	public static final String WXCost  = Site+"commons/pay/wx/MyWxpay.hoyip?behavior=unlinewn";
	//第三方登录
	public static final String ThirdReg  = Site+"common/unvalidate/UnvalidateService.hoyip?behavior=thirdReg";
	//验证合作伙伴接口
	public static final String ThirdLogin  = Site+"common/unvalidate/UnvalidateService.hoyip?behavior=thirdLogin";


	//请求超时时间
	public static int TimeOut = 10000;
	//默认端口为安卓端0
	public static String ClientType = "0";
	//是否是单点登录
	public static boolean IsVerify = false;
	/**
	 * Synchronized so that two threads making the first call at the same time cannot each build a
	 * separate client; every later call returns the stored instance.
	 */
	public static synchronized CarmayorSite getInstance() {
		if (instance == null) {
			instance = new CarmayorSite();
		}
		return instance;
	}

	/**
	 * Builds a client whose connection manager can be shared across threads, so one instance
	 * serves requests made from several threads.
	 */
	private CarmayorSite() {

		// 请求超时
		HttpParams params = new BasicHttpParams();
		// TimeOut is in milliseconds (10000 gives 10 seconds) and is read here only once, so a
		// later change to TimeOut reaches the client defaults only through the per-request
		// parameters set in each request method.
		HttpConnectionParams.setConnectionTimeout(params, TimeOut);
		// 读取超时
		HttpConnectionParams.setSoTimeout(params, TimeOut);
		// Maps "http" to plain sockets on port 80 and "https" to the default SSL socket factory on
		// port 443, so addresses on either base can be executed.
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		// 注册http和https协议
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		// The thread-safe manager pools connections and hands them out per request, which is what
		// lets the shared client be used concurrently.
		ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(params, schemeRegistry);

		mHttpClient = new DefaultHttpClient(manager, params);
	}

	/**
	 * Returns the shared client, or null once dispose has run.
	 */
	public HttpClient getHttpClient() {
		return mHttpClient;
	}

	/**
	 * 拼接GET请求地址，参数按键值对依次传入
	 */
	public static synchronized String generateRequestUrl(String site, boolean isVerify, String... args) {
		// isVerify is accepted but not read; the result depends only on site and args.
		String requestUrl = site;
		// A null site yields an empty string rather than null, so callers can always concatenate
		// or log the result.
		if (requestUrl == null) {
			return "";
		}
		// With no arguments, or a single one, the site is returned untouched and a lone key is
		// dropped.
		if (args == null || args.length < 2) {
			return requestUrl;
		}

		// A "?" is added only when the address has no query yet, which keeps old-system addresses
		// that already hold "?behavior=..." valid.
		if (!requestUrl.contains("?")) {
			requestUrl += "?";
		}

		// Arguments are read as key/value pairs, so an odd count makes args[i + 1] throw
		// ArrayIndexOutOfBoundsException on the last key.
		for (int i = 0; i < args.length; i += 2) {
			// The "&" goes in only when the address does not already end in "?" or "&". For
			// example, site "X" with ("a","1","b","2") becomes "X?", then "X?a=1", then
			// "X?a=1&b=2", and an address ending "?behavior=login" with ("id","5") becomes
			// "...?behavior=login&id=5".
			if (!requestUrl.endsWith("?") && !requestUrl.endsWith("&")) {
				requestUrl += "&";
			}
			// Keys and values are joined as given with no URL encoding, so callers must pass
			// values that are already safe to place in a query string.
			requestUrl += (args[i] + "=" + args[i + 1]);
		}

		return requestUrl;
	}


	/**
	 * Delegates with isVerify set to true; because that flag is not read, this returns the same
	 * result as the three-argument form.
	 */
	public static synchronized String generateRequestUrl(String site, String... args) {
		return generateRequestUrl(site, true, args);
	}


	/**
	 * Shuts down the connection manager, which closes its pooled connections, and then drops the
	 * client so that getHttpClient returns null from then on.
	 */
	public void dispose() {
		if (mHttpClient != null) {
			mHttpClient.getConnectionManager().shutdown();
			mHttpClient = null;
		}
	}

	/**
	 * Performs a GET and returns the response body decoded as UTF-8; the status code is not
	 * checked, so an error page's body is returned like any other text.
	 */
	public String httpRequest(String requestUrl) throws ClientProtocolException, IOException {
		HttpGet get = new HttpGet(requestUrl);
		HttpParams params = get.getParams();
		// These per-request timeouts use the current value of TimeOut, so a change made after
		// construction still applies to this request.
		HttpConnectionParams.setConnectionTimeout(params, TimeOut);
		HttpConnectionParams.setSoTimeout(params, TimeOut);
		// This uses the field directly, so the call only works on an instance that has not been
		// disposed.
		HttpResponse response = mHttpClient.execute(get);

		StringBuffer buf = new StringBuffer();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(
					response.getEntity().getContent(), Charset.forName("utf-8")));
			String temp; // 缓存每一行数据
			while ((temp = reader.readLine()) != null) {
				buf.append(temp);
			}

		} catch (Exception e) {
			Log.e("httpRequest", e);
			// Any failure while reading the body is logged and rethrown as an IOException that
			// wraps the original cause, so callers handle only the declared exceptions.
			throw new IOException(e);
		} finally {
			// Aborting frees the connection held by this request even when the body was not read
			// to the end, so the shared pool is not left with a busy connection.
			get.abort();
			if (reader != null) {
				reader.close();
			}
		}
		return buf.toString();
	}




	/**
	 * Posts a URL-encoded form built from alternating key/value arguments and returns the body as
	 * text, read the same way as in httpRequest. The form is built only when at least two
	 * arguments are given; with fewer, the request has no body and none of the device fields below
	 * are sent.
	 */
	public String httpPost(String requestUrl, String... args) throws ClientProtocolException, IOException {
		HttpPost post = new HttpPost(requestUrl);
		HttpParams params = post.getParams();
		HttpConnectionParams.setConnectionTimeout(params, TimeOut);
		HttpConnectionParams.setSoTimeout(params, TimeOut);

		List<NameValuePair> tempParams;
		// The same pairing rule as generateRequestUrl applies, so an odd argument count throws on
		// the last key.
		if (args != null && args.length >= 2) {
			tempParams = new ArrayList<NameValuePair>();
			for (int i = 0; i < args.length; i += 2) {
				tempParams.add(new BasicNameValuePair(args[i], args[i + 1]));
			}
			// Four fields are appended after the caller's pairs. For example, ("phone","123")
			// gives the form fields phone=123, clientType, mobile (the device model), version and
			// os=android, in that order.
			tempParams.add(new BasicNameValuePair("clientType", ClientType));
			tempParams.add(new BasicNameValuePair("mobile", Build.MODEL));
			// The release string is URL-encoded here before the form entity encodes it again; for
			// a value such as "4.4.2", which has no characters needing escape, both steps leave it
			// unchanged.
			tempParams.add(new BasicNameValuePair("version", URLEncoder.encode(Build.VERSION.RELEASE)));
			tempParams.add(new BasicNameValuePair("os", "android"));
			// The form is encoded as UTF-8 to match the UTF-8 decoding used when reading
			// responses.
			post.setEntity(new UrlEncodedFormEntity(tempParams, "UTF-8"));
		}

		// Executes through the singleton's client rather than this object's field; on the
		// singleton these are the same client.
		HttpResponse response = getInstance().getHttpClient().execute(post);

		StringBuffer buf = new StringBuffer();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(
					response.getEntity().getContent(), Charset.forName("utf-8")));
			String temp; // 缓存每一行数据
			while ((temp = reader.readLine()) != null) {
				buf.append(temp);
			}

		} catch (Exception e) {
			Log.e("httpRequest", e);
			// Read failures are logged under the same tag as GET failures and wrapped in an
			// IOException.
			throw new IOException(e);
		} finally {
			// Releases the request's connection back to the shared manager whether or not reading
			// succeeded.
			post.abort();
			if (reader != null) {
				reader.close();
			}
		}
		return buf.toString();
	}

	@SuppressWarnings("unused")
	private void sysoutUrl(String url, List<NameValuePair> param) {
		String requestUrl = url + "&";
		for (int i = 0; i < param.size(); i++) {
			requestUrl += param.get(i).getName() + "=" + param.get(i).getValue();
			if (i != param.size() - 1) {
				requestUrl += "&";
			} else {
				requestUrl += "\n";
			}
		}
		System.err.println(requestUrl);
	}

	/**
	 * Downloads a body as bytes, but only when the status is 200 and the response's Content-Type
	 * contains containContentType. For example, "image" matches "image/jpeg" but not "text/html".
	 */
	public byte[] httpRequestToByte(String url, String containContentType) {
		HttpGet httpGet = null;
		try {
			httpGet = new HttpGet(url);
			// The per-request timeouts follow the same pattern as the other request methods, so
			// the current TimeOut applies here too.
			HttpParams params = httpGet.getParams();
			HttpConnectionParams.setConnectionTimeout(params, TimeOut);
			HttpConnectionParams.setSoTimeout(params, TimeOut);
			HttpResponse httpResponse = getHttpClient().execute(httpGet);
			// Any status other than 200 falls through to the null return without the body being
			// read.
			if (HttpStatus.SC_OK == httpResponse.getStatusLine().getStatusCode()) {
				// This is a case-sensitive substring test, so the argument can be a whole type or
				// just its major part.
				if (httpResponse.getEntity().getContentType().getValue().contains(containContentType)) {
					ByteArrayOutputStream buffer = new ByteArrayOutputStream();
					InputStream in = httpResponse.getEntity().getContent();
					// The whole body is collected in memory through the byte buffer before it is
					// returned.
					Util.copyFile(in, buffer);
					return buffer.toByteArray();
				}
			}

		} catch (IOException e) {
			// Only IOException is caught here; it is logged at debug level and turned into a null
			// result instead of being thrown to the caller.
			Log.d("httpRequestToByte", e);
		} finally {
			// The finally block also runs after the successful return above, once the byte array
			// has already been built, so aborting cannot cut off a body that was returned.
			if (httpGet != null)
				httpGet.abort();
		}
		// Null covers a non-200 status, a non-matching content type and any IOException, so
		// callers cannot tell these cases apart from the result.
		return null;
	}

}
