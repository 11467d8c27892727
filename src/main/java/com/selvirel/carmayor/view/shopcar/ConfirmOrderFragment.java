/*
 * Shows the products being checked out with the current user's name and phone, and their summed
 * price. The settlement button sends one generate-order request per product and opens a popup to
 * choose Alipay or WeChat. The chosen payment request uses the first order id from the last stored
 * response. Alipay reports its result from a background thread, and WeChat reports through a local
 * broadcast; each stores its result and raises mClose. onResume then reads that flag, shows the
 * outcome, pops the back stack and opens the order detail on success. createCode builds a QR-style
 * bitmap with a logo in its centre.
 */
package com.selvirel.carmayor.view.shopcar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.selvirel.carmayor.App;
import com.selvirel.carmayor.AsyncTaskEx;
import com.selvirel.carmayor.log.Log;
import com.selvirel.carmayor.model.ProductModel;
import com.selvirel.carmayor.model.ShopCarModel;
import com.selvirel.carmayor.model.User;
import com.selvirel.carmayor.service.CarmayorSite;
import com.selvirel.carmayor.service.ShopCarService;
import com.selvirel.carmayor.util.PayResult;
import com.selvirel.carmayor.util.T;
import com.selvirel.carmayor.view.BaseCommonFragment;
import com.selvirel.carmayor.view.SlidePopWin;
import com.selvirel.carmayor.view.order.OrderDetailFragment;
import com.selvirel.carmayorc.R;
import com.squareup.picasso.Picasso;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.beans.PropertyChangeEvent;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfirmOrderFragment extends BaseCommonFragment {

	private List<ShopCarModel> models = new ArrayList<ShopCarModel>();
	class TextModel {
	}

	class TotalModel {
		// 订单总价格
		Double total = 0.0;
	}

	class Holder {
		TextView txtCu;
		TextView txtHui;
	};

	class TotalHolder {
		TextView txtOrderTotal;
	};

	/**
	 * View holder for one order_item row, stored as the row's tag so recycled rows skip
	 * findViewById; deparam has ten slots but getView binds only the first four.
	 */
	class Item {
		ImageView image;
		TextView name;
		TextView[] deparam = new TextView[10];
		TextView price;
		TextView num;
		TextView for_btn;
	};

	class Header {
		TextView name;
		TextView adress;
		TextView phone;
		TextView nickname;
	};


	/**
	 * Reads the fragment's productModels on every call, so notifyDataSetChanged after that list
	 * changes is enough to refresh the rows.
	 */
	public class GenerateAdapter extends BaseAdapter {

		public class ItemHolder {
			ImageView img;
			TextView name;
			TextView num;
			TextView price;
			TextView param1;
			TextView param2;
			TextView param3;
			TextView param4;
		}

		public class SectionHolder {
			TextView name;
		}

		/**
		 * Initialised when the adapter is constructed, so the adapter must be created while the
		 * fragment is attached to an activity.
		 */
		private LayoutInflater mInflater = getActivity().getLayoutInflater();

		public List<ProductModel> getItems() {
			return productModels;
		}

		@Override
		public int getCount() {
			// A null product list is treated as empty, giving zero rows.
			return getItems() != null ? getItems().size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return getItems() != null ? getItems().get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			Item item = null;
			// A new row is inflated and its views cached in an Item; a recycled row reuses the
			// Item from its tag.
			if (convertView == null) {
				item = new Item();
				view = mInflater.inflate(R.layout.order_item, null);
				item.name = (TextView) view.findViewById(R.id.txtProductName_s);
				item.image = (ImageView) view.findViewById(R.id.image_s);
				item.deparam[0] = (TextView) view.findViewById(R.id.deparam1_s);
				item.deparam[1] = (TextView) view.findViewById(R.id.deparam2_s);
				item.deparam[2] = (TextView) view.findViewById(R.id.deparam3_s);
				item.deparam[3] = (TextView) view.findViewById(R.id.deparam4_s);
				item.price = (TextView) view.findViewById(R.id.txtPrices);
				item.num = (TextView) view.findViewById(R.id.txtNum);
				view.setTag(item);
			} else {
				view = convertView;
				if (view.getTag() instanceof Item) {
					item = (Item) view.getTag();
				}
			}
			ProductModel mProductModel = (ProductModel) getItem(position);
			item.name.setText(mProductModel.mProductName);
			item.num.setText("X" + mProductModel.mNum);
			Picasso.with(getActivity()).load(mProductModel.mImage).placeholder(R.drawable.empty_photo)
					.into(item.image);
			DecimalFormat df = new DecimalFormat("###,###,###,##0.00");
			// mIntension is parsed as a double and grouped with two decimals, e.g. "12345.5"
			// becomes "12,345.50"; a non-numeric value makes parseDouble throw.
			item.price.setText(df.format(Double.parseDouble(mProductModel.mIntension)));
			// Types 1, 2 and 3 each map to their own label in slot 2; any other type gets the
			// fourth label plus a gray background and blue text.
			if (mProductModel.mType == 1) {
				item.deparam[2].setText(R.string.shop_type_car);
			} else if (mProductModel.mType == 2) {
				item.deparam[2].setText(R.string.shop_type_xian);
			} else if (mProductModel.mType == 3) {
				item.deparam[2].setText(R.string.shop_type_yang);
			} else {
				item.deparam[2].setText(R.string.shop_type_jing);
				item.deparam[2].setBackgroundResource(R.drawable.state_gray_bg);
				item.deparam[2].setTextColor(getResources().getColor(R.color.blue));

			}
			// At most the first two deparam entries are written, into slots 0 and 1, as "name:
			// value".
			int min = Math.min(2, mProductModel.mDeparam.size());
			for (int i = 0; i < min; i++) {
				ProductModel.Deparam mDeparam = mProductModel.mDeparam.get(i);
				item.deparam[i].setText(mDeparam.mDeparamName + ":  " + mDeparam.mDeparamValue);
			}
			// Runs after the loop, so slot 0 always ends up showing deparamText().
			item.deparam[0].setText(mProductModel.deparamText());
			return view;
		}
	}

	private GenerateAdapter mAdapter;
	private TextView txtName, txtPhone; // 收件人姓名 以及 电话
	private List<ProductModel> productModels = new ArrayList<ProductModel>(); // 要结算的商品
	private ListView listview;
	private volatile boolean mClose;
	private Bundle bundle;
	private View mHead;
	private TextView txtTotal, btnSettlement; // 合计 ， 结算按钮
	private Double mAllTotal = 0.0;// 需支付的订单总价
	private SlidePopWin messagePopupWindow;
	private JSONArray data, mOrderArray;// 返回的订单号
	private ImageView imageView;
	private String resultInfo, resultStatus;
	private Bitmap logo;
	private int mPayType;
	private ArrayList mOrderid;

	/**
	 * Keeps the caller's list itself as the products to settle; init and the adapter both read it.
	 */
	public ConfirmOrderFragment(List<ProductModel> models) {
		productModels = models;
	}

	/**
	 * Leaves productModels as an empty list, so the screen shows no rows and a total of 0.00.
	 */
	public ConfirmOrderFragment() {
	}

	@Override
	protected int getLayoutID() {
		return R.layout.fragment_affirm_order;
	}

	/**
	 * The logo square in createCode covers pixels strictly within 40 of the centre on each axis,
	 * i.e. 79 by 79.
	 */
	private static final int IMAGE_HALFWIDTH = 40;//宽度值，影响中间图片大小

	@Override
	protected void init() {
		super.init();
		// The header holding the recipient's name and phone is added to the list before setAdapter
		// is called.
		mHead = getActivity().getLayoutInflater().inflate(R.layout.order_detail_item1, null);
		txtName = (TextView) mHead.findViewById(R.id.txtNickname);
		txtPhone = (TextView) mHead.findViewById(R.id.txtPhone);

		getActivity().getLayoutInflater().inflate(R.layout.empty_layout, null);
		txtTotal = (TextView) findViewById(R.id.txtTotal);
		btnSettlement = (TextView) findViewById(R.id.btnSettlement);
		btnSettlement.setOnClickListener(this);
		listview = (ListView) findViewById(R.id.listView);
		listview.addHeaderView(mHead);
		listview.setAdapter(mAdapter = new GenerateAdapter());
		// Needs a logged-in user; the nickname fills the name field and the user name fills the
		// phone field.
		User user = App.getInstance().getUserService().getCurrentUser();
		txtName.setText(user.mNickName);
		txtPhone.setText(user.mUserName);
		mAdapter.notifyDataSetChanged();
		goloding();
		// 计算金额
		double price = 0.0;
		// Total is the sum of mNum times mIntension, e.g. two items at 1500 and one at 300 give
		// 3300, shown as "3,300.00".
		for (ProductModel orderModel : productModels) {
			double num = Double.parseDouble(orderModel.mNum + "");
			price += (num * Double.parseDouble(orderModel.mIntension));
		}

		DecimalFormat df = new DecimalFormat("###,###,##0.00");
		txtTotal.setText(df.format(price));
		initPopWin();
	}

	/**
	 * The top button is Alipay and the bottom is WeChat; this fragment is the listener, so their
	 * taps reach onClick as btnTop and btnBottom.
	 */
	private void initPopWin() {
		messagePopupWindow = new SlidePopWin(getActivity(), this);
		messagePopupWindow.setTop(0, getResources().getString(R.string.pay_aliay));
		messagePopupWindow.setBottom(0, getResources().getString(R.string.pay_wx));

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// Also unregisters the WeChat receiver here, covering the case where no payment broadcast
		// ever arrived; unregistering requires a live activity.
		if (getActivity() != null)
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mWeiXinReceiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btnSettlement:
			// 生成订单，然后弹出支付方式选择
			try {
				if (productModels != null) {
					mOrderArray = new JSONArray();
					// Each product starts its own request, so responses can arrive in any order
					// and each successful one replaces data.
					for (int i = 0; i < productModels.size(); i++) {
						mProgressContainer.setVisibility(View.VISIBLE);
						ProductModel model = productModels.get(i);
						asyncGenerateOrder(model);
					}
					// The popup opens right away, before any order response has arrived.
					if (messagePopupWindow != null) {
						messagePopupWindow.showAtLocation((View) getActivity().findViewById(R.id.container), Gravity.BOTTOM, 0, 0);
					}
				}

			} catch (Exception e1) {
			}
			break;
		case R.id.btnTop:
			// A null data means no order has been generated yet, so the tap is ignored and the
			// popup stays open.
			if (data == null)
				break;
			if (messagePopupWindow != null) {
				messagePopupWindow.dismiss();
			}
			// mPayType is set before the request so that isPaySucess later reads the result source
			// that matches the chosen method.
			mPayType = 0;
			asyncAliPay(data, mPayType);
			break;
		case R.id.btnBottom:
			if (data == null)
				break;
			if (messagePopupWindow != null) {
				messagePopupWindow.dismiss();
			}
			mPayType = 1;
			asyncWXPay(data, mPayType);
			break;
		}
	}

	/**
	 * 生成订单
	 */
	public void asyncGenerateOrder(final ProductModel model) {
		new AsyncTaskEx<String, Void, String>() {
			@Override
			protected void onPreExecute() {
				mProgressContainer.setVisibility(View.VISIBLE);
			}

			@Override
			protected String handleTask(String... params) throws Exception {
				User user = App.getInstance().getUserService().getCurrentUser();
				// Sent as alternating name/value pairs; amount and type are fixed at 1, and
				// cartsid ties the order to the cart entry.
				String[] parms = {
						"userid",
						user.mUserID,
						"tokenid",
						user.mTokenID,
						"producttype",
						model.mType + "",
						"productid",
						model.mProductID,
						"amount",
						1 + "",
						"intention",
						model.mIntension,
						"type",
						1 + "", "cartsid", model.mCartsid };
				return CarmayorSite.getInstance()
						.httpPost("https://www.shop.example/carmayor/shopping/generateorder", parms);
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					JSONObject json = new JSONObject(result);
					int status = json.getInt("status");
					// Status -1 shows the server message, 1 stores the order ids, and any other
					// status goes to ShopCarService.handleOtherStatus.
					switch (status) {
					case -1: {
						T.showShort(getActivity(), json.optString("msg"));
						break;
					}
					case 1: {
						mProgressContainer.setVisibility(View.GONE);
						// Expects the cart fragment to be in the fragment manager under its class
						// name; if it is missing, the exception is logged and data is not updated.
						ShopCarFragment fragment = (ShopCarFragment) getFragmentManager().findFragmentByTag(
								ShopCarFragment.class.getName());
						fragment.refresh();// 刷新购物车
						data = json.optJSONArray("data");
						for (int i = 0; i < data.length(); i++) {
							mOrderid = new ArrayList();
							mOrderid.add(data.optString(i));
						}
						break;
					}
					default: {
						App.getInstance().getService("ShopCar_Service", ShopCarService.class)
								.handleOtherStatus(ConfirmOrderFragment.this, status, json);
						break;
					}
					}
				} catch (Exception e) {
					Log.e("error", e);
				} finally {
					// Hides the progress view whatever the status, including after a parse error.
					mProgressContainer.setVisibility(View.GONE);
				}

			}
		}.execute();
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// All three error events are handled the same way: hide progress if it exists, report the
		// failure and return to the previous fragment.
		if ("Pro_InternalError".equalsIgnoreCase(evt.getPropertyName())) {
			if (mProgressContainer != null)
				mProgressContainer.setVisibility(View.GONE);
			handleInternalError("支付失败,请稍候再试");
			getFragmentManager().popBackStack();// 回退到原Fragment
		} else if ("Pro_DataError".equalsIgnoreCase(evt.getPropertyName())) {
			if (mProgressContainer != null)
				mProgressContainer.setVisibility(View.GONE);
			handleInternalError("支付失败,请稍候再试");
			getFragmentManager().popBackStack();// 回退到原Fragment
		} else if ("Pro_ParamsError".equalsIgnoreCase(evt.getPropertyName())) {
			if (mProgressContainer != null)
				mProgressContainer.setVisibility(View.GONE);
			handleInternalError("支付失败,请稍候再试");
			getFragmentManager().popBackStack();// 回退到原Fragment
		}
	}

	public void asyncAliPay(final JSONArray ordersArray, final int type) {
		new AsyncTaskEx<String, Void, String>() {
			@Override
			protected void onPreExecute() {
				mProgressContainer.setVisibility(View.VISIBLE);
			}

			@Override
			protected String handleTask(String... params) throws Exception {
				User user = App.getInstance().getUserService().getCurrentUser();
				// Only the first order id in the array is sent, together with the pay type (0
				// here) and the user id.
				String[] param = { "type", type + "", "orderid", ordersArray.get(0).toString(), "userid",
						user.mUserID };
				return CarmayorSite.getInstance().httpPost("https://www.shop.example/carmayor/payment/alipay/alipayapi.php",
						param);
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					JSONObject json = new JSONObject(result);
					int status = json.getInt("status");
					switch (status) {
					case 1: {
						// The order string from the server is handed directly to the Alipay SDK.
						final String data = json.optString("data");// 支付信息
						Runnable payRunnable = new Runnable() { // 支付是耗时过程，开启新线程

							@Override
							public void run() {
								PayTask alipay = new PayTask(getActivity());
								// pay blocks until the Alipay flow ends, which is why it runs on
								// its own thread rather than in onPostExecute.
								String result = alipay.pay(data);
								PayResult payResult = new PayResult(result);
								resultInfo = payResult.getResult();// 返回参数
								resultStatus = payResult.getResultStatus();// 状态码
								// Written after resultInfo and resultStatus, so a thread that
								// reads the volatile flag as true also sees both results.
								mClose = true;
							}
						};
						Thread payThread = new Thread(payRunnable);
						payThread.start();
						break;
					}
					default: {
						App.getInstance().getService("ShopCar_Service", ShopCarService.class)
								.handleOtherStatus(ConfirmOrderFragment.this, status, json);
						break;
					}
					}
				} catch (Exception e) {
					Log.e("error", e);
				} finally {
					mProgressContainer.setVisibility(View.GONE);
				}

			}
		}.execute();
	}

	public void asyncWXPay(final JSONArray ordersArray, final int type) {
		new AsyncTaskEx<String, Void, String>() {
			@Override
			protected void onPreExecute() {
				mProgressContainer.setVisibility(View.VISIBLE);
			}

			@Override
			protected String handleTask(String... params) throws Exception {
				User user = App.getInstance().getUserService().getCurrentUser();
				// Same request shape as the Alipay call, with pay type 1.
				String[] param = { "type", type + "", "orderid", ordersArray.get(0).toString(), "userid",
						user.mUserID };
				return CarmayorSite.getInstance().httpPost(
						"https://www.shop.example/carmayor/payment/weixin/weixinpay.php", param);
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					JSONObject json = new JSONObject(result);
					int status = json.getInt("status");
					switch (status) {
					case -1: {
						T.showShort(getActivity(), json.optString("msg"));
						// A -1 status returns to the previous fragment after showing the message.
						getFragmentManager().popBackStack();// 回退到原Fragment
						break;
					}
					case 1: {
						/*
						 * 注册广播接收 ， 微信支付返回结果后关闭广播
						 */
						LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mWeiXinReceiver);
						LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mWeiXinReceiver,
								new IntentFilter("Action_WeixinPay"));

						JSONObject data = json.optJSONObject("data");
						IWXAPI msgApi = WXAPIFactory.createWXAPI(getActivity(), null);
						PayReq req = new PayReq();
						// Each PayReq field is copied from the server's prepay data by key; a
						// missing key yields an empty string from optString.
						req.appId = data.optString("appid");
						req.partnerId = data.optString("partnerid");
						req.prepayId = data.optString("prepayid");
						req.packageValue = data.optString("package");
						req.nonceStr = data.optString("noncestr");
						req.timeStamp = data.optString("timestamp");
						req.sign = data.optString("sign");
						msgApi.registerApp(req.appId);
						msgApi.sendReq(req);// 提交微信支付
						break;
					}
					default: {
						App.getInstance().getService("ShopCar_Service", ShopCarService.class)
								.handleOtherStatus(ConfirmOrderFragment.this, status, json);
						break;
					}
					}
				} catch (Exception e) {
					Log.e("error", e);
				} finally {
					mProgressContainer.setVisibility(View.GONE);
				}

			}
		}.execute();
	}

	private void isPaySucess() {
		// Acts only once per payment result, because the flag is cleared before the result is
		// handled.
		if (mClose) {
			mClose = false;
			try {
				if (mPayType == 0) {
					// 支付宝的status
					if (TextUtils.equals(resultStatus, "9000")) {
						T.showShort(getActivity(), "支付成功");
						getFragmentManager().popBackStack();// 回退到原来的Fragment
						// On success the screen pops first and then opens the order detail, but
						// only if order ids were stored.
						if (mOrderid != null)
							jumpTo(OrderDetailFragment.create(mOrderid, 1));// 跳转到订单详情页面
						return;
					} else if (TextUtils.equals(resultStatus, "6001")) {
						T.showShort(getActivity(), "取消支付");
					} else {
						T.showShort(getActivity(), "支付失败");
					}
					getFragmentManager().popBackStack();// 回退到原Fragment
					return;
				} else if (1 == mPayType) {
					// 微信的
					int errCode = bundle.getInt("_wxapi_baseresp_errcode");
					// WeChat error code 0 means success and -2 means cancelled; any other code
					// counts as a failure.
					switch (errCode) {
					case 0:
						T.showShort(getActivity(), "支付成功");
						getFragmentManager().popBackStack();// 回退到原来的Fragment
						if (mOrderid != null)
							jumpTo(OrderDetailFragment.create(mOrderid, 1));// 跳转到订单详情页面
						return;
					case -2:
						T.showShort(getActivity(), "取消支付");
						break;
					default:
						T.showShort(getActivity(), "支付失败");

					}
					getFragmentManager().popBackStack();// 回退到原Fragment
					return;
				}

			} catch (Exception e) {
				Log.e("err", e);
			}
		}
	}

	@Override
	public void onResume() {
		// Checked on every resume, so a result recorded while the payment app was in front is
		// handled when this screen comes back.
		isPaySucess();
		super.onResume();
	}

	/**
	 * 接受微信支付返回结果，同时手动刷新当前页面
	 */
	private BroadcastReceiver mWeiXinReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) { // 接收发送过来的广播内容
			// Stores the WeChat result and raises the flag for the next onResume, then unregisters
			// itself so each registration handles one result.
			if ("Action_WeixinPay".equals(intent.getAction())) {
				mClose = true;
				bundle = intent.getBundleExtra("pay_wx_data");
				LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this);// 取消注册
			}
		}
	};

	/**
	 * Scales the logo to 80 by 80, encodes str as a 400 by 400 code, and paints the logo over the
	 * centre square.
	 */
	public Bitmap createCode(String str, android.graphics.Bitmap mBitmap,
			BarcodeFormat barcodeFormat) throws WriterException {

		int sWidth = 80;
		int sHeight = 80;

		Matrix m = new Matrix();
		// Scale factors map any logo size to 80 by 80, e.g. a 160 by 120 logo gives 0.5 and about
		// 0.667.
		float sx = (float) sWidth / mBitmap.getWidth();
		float sy = (float) sHeight / mBitmap.getHeight();
		m.setScale(sx, sy);
		mBitmap = android.graphics.Bitmap.createBitmap(mBitmap, 0, 0,
				mBitmap.getWidth(), mBitmap.getHeight(), m, false);

		MultiFormatWriter writer = new MultiFormatWriter();

		BitMatrix matrix;

		Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
		// The UTF-8 hint lets non-ASCII text in str be encoded.
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");

		matrix = writer.encode(str, barcodeFormat, 400, 400, hints);

		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int halfW = width / 2;
		int halfH = height / 2;

		int[] pixels = new int[width * height];

		// 中间区域绘制缩放后的图片，其余绘制二维码
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {

				// With a width of 400, halfW is 200, so x runs 161 to 239 and the logo column x -
				// 160 runs 1 to 79, inside the 80-pixel logo.
				if (x > halfW - IMAGE_HALFWIDTH && x < halfW + IMAGE_HALFWIDTH
						&& y > halfH - IMAGE_HALFWIDTH
						&& y < halfH + IMAGE_HALFWIDTH) {
					pixels[y * width + x] = mBitmap.getPixel(x - halfW
							+ IMAGE_HALFWIDTH, y - halfH + IMAGE_HALFWIDTH);

				} else {

					// Only dark modules are written; every other pixel stays 0, which is fully
					// transparent in ARGB_8888.
					if (matrix.get(x, y)) {
						pixels[y * width + x] = 0xff000000;
					}
				}

			}
		}

		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);

		// Copies the whole pixel array in row-major order, with width as the stride.
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

		return bitmap;

	}
}
