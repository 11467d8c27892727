package com.selvirel.carmayor.model;

import java.util.ArrayList;
import java.util.List;

/**
 * An order: its numbers, price and state, with the product, the buyer and the dealer.
 */
public class OrderModel extends BaseModel {
	/**
	 * 订单号
	 */
	public String mOrderNum = "";
	/**
	 * 订单id
	 */
	public String mOrderID = "";
	/**
	 * 支付宝交易号
	 */
	public String mOrderalipay = "";
	public String mCreatetime = "";
	/**
	 * 总价（文本）
	 */
	public String mPrice = "0";
	/**
	 * 支付方式
	 */
	public int mPaytype;
	/**
	 * 订单状态
	 */
	public int mState;
	public ProductModel mProductModel = new ProductModel();
	public MemberModel mMemberModel = new MemberModel();
	public DistributorModel mDistributorModel = new DistributorModel();
	public List<LabelModel> mPromoteModels = new ArrayList<LabelModel>();
	public List<LabelModel> mDiscountModels = new ArrayList<LabelModel>();
}
