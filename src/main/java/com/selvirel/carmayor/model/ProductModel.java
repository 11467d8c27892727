/*
 * Holds one product or car-voucher entry for the model layer, with ids, counts and prices kept
 * mostly as strings that start empty or "0", so a freshly built instance has no null strings. The
 * nested types carry named parameters and price lists, and deparamText turns the parameter list
 * into a single short display line.
 */
package com.selvirel.carmayor.model;

import java.util.ArrayList;
import java.util.List;

public class ProductModel extends BaseModel {
	/**
	 * 品牌id
	 */
	public String mBrandID = "";
	/**
	 * 订单id
	 */
	public String mOrderID = "";
	/**
	 * 产品id
	 */
	public String mProductID = "";
	/**
	 * 产品名称
	 */
	public String mProductName = "";
	/**
	 * 产品图片
	 */
	public String mImage = "";
	/**
	 * 产品数量
	 */
	public int mNum = 0;
	/**
	 * 产品种类 1靠谱有优惠 2预售商品 3为乐包车 4一口价
	 */
	public int mType = 1;
	/**
	 * 该产品所有是否有货 -1无货 1有货
	 */
	public int mState = -1;
	public int morderState = 0;
	/**
	 * 订单中这个车券的意向度 0 - 5
	 */
	public String mIntension = "0";
	/**
	 * 预售商品id
	 */
	public String mSaleProductID = "";

	/**
	 * 代步车所在城市
	 */
	public String mCity = "";

	public String mCartsid = "";

	/**
	 * 车的总价
	 */
	public String mPrice = "0";

	public String mHadSold = "0";

	/**
	 * 加价
	 */
	public String mExtra = "0";

	/**
	 * 已付定金百分比
	 */
	public String mPercent = "0%";
	/**
	 * 车辆
	 */
	public String mTeambuyTitle = "";

	/**
	 * 一口价链接
	 */
	public String mTeambuyUrl = "";

	/**
	 * 优惠折扣
	 */
	public List<LabelModel> mDiscountModels = new ArrayList<LabelModel>();

	/**
	 * 优惠推广信息
	 */
	public List<LabelModel> mPromoteModels = new ArrayList<LabelModel>();

	/**
	 * 商家信息
	 */
	public DistributorModel mDistributorModel = new DistributorModel();

	/**
	 * Name/value parameters of the product; deparamText shows at most the first three.
	 */
	public List<Deparam> mDeparam = new ArrayList<Deparam>();

	public boolean mEditFlag;
	public boolean mCheckFlag;

	/**
	 * Up to the first three parameters as "name:  value", joined by " , ".
	 */
	public String deparamText() {
		// The loop stops at the list size or at three, whichever comes first, so an empty list
		// yields "". For example, A=1, B=2, C=3, D=4 gives "A:  1 , B:  2 , C:  3", with two
		// spaces after each colon.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < mDeparam.size() && i < 3; i++) {
			// The separator goes before every entry except the first, so there is never a leading
			// or trailing " , ".
			if (i > 0)
				sb.append(" , ");
			sb.append(mDeparam.get(i).mDeparamName).append(":  ").append(mDeparam.get(i).mDeparamValue);
		}
		return sb.toString();
	}

	public static class Deparam extends BaseModel {
		public String mDeparamID = "";
		public String mDeparamName = "";
		public String mDeparamValue = "";

		public Deparam() {
		}

		public Deparam(String deparamname, String deparamvalue) {
			mDeparamName = deparamname;
			mDeparamValue = deparamvalue;
		}

		/**
		 * Delegates to the two-argument constructor for name and value, then adds the id.
		 */
		public Deparam(String deparamid, String deparamname, String deparamvalue) {
			this(deparamname, deparamvalue);
			mDeparamID = deparamid;
		}
	}

	public static class MainTainModel extends BaseModel {
		public List<PriceModel> mPriceModels = new ArrayList<PriceModel>();
		public String mDistance = "";
		public String mMin = "";
		public String mMax = "";
	}

	public static class CarPriceModel extends BaseModel {
		public String mCity = "";
		public List<PriceModel> mPriceModels = new ArrayList<PriceModel>();
	}

	/**
	 * Unlike the outer model's "0", the price here defaults to "0.00".
	 */
	public static class PriceModel extends BaseModel {
		public String mPrice = "0.00";
		public String mDate = "";
		public String mKM = "";
		public String mByType = "";
	}
}
