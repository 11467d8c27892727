/*
 * Runs the refund request screen for one order. It shows the order's product, count, unit price
 * and refund total, and takes a reason from a wheel dialog and a single payment channel with an
 * account. The values chosen are kept in the mReason, mType and mAccounts fields, and the total in
 * mTotalPrice, until the refund button sends them all through OrderService. The result comes back
 * later through propertyChange. On success it hides the progress view, refreshes the OrderFragment
 * if one is found, and pops this fragment off the back stack.
 */
package com.selvirel.carmayor.view.order;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvirel.carmayor.App;
import com.selvirel.carmayor.R;
import com.selvirel.carmayor.log.Log;
import com.selvirel.carmayor.model.OrderModel;
import com.selvirel.carmayor.model.ProductModel;
import com.selvirel.carmayor.service.OrderService;
import com.selvirel.carmayor.util.T;
import com.selvirel.carmayor.view.BaseCommonFragment;
import com.selvirel.carmayor.view.pageview.WheelView;
import com.squareup.picasso.Picasso;

import java.beans.PropertyChangeEvent;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the change listener for both payment checkboxes, so that it can keep at most one of them
 * checked.
 */
public class RefundFragment extends BaseCommonFragment implements
        CompoundButton.OnCheckedChangeListener {
    private TextView mTxtProductName;
    private ImageView mImage;
    /**
     * Only the first slot is bound and filled; it holds the product's first three parameters
     * joined into one line.
     */
    private TextView mDeparam[] = new TextView[10];
    private CheckBox mCheckAlipay;
    private CheckBox mCheckWxpay;
    private EditText mEdiWxpay;
    private EditText mEdiAplipay;
    private TextView mBtnRefund;
    private RadioButton mRadio[] = new RadioButton[6];
    private RadioGroup mGroupReason;
    private RelativeLayout select;
    private TextView yuanyin;
    private TextView mTxtCode;
    private LinearLayout mProgressContainer;
    private List<String> list;

    /**
     * An empty value means no reason has been picked yet. The refund click is refused until the
     * wheel dialog's OK button sets it.
     */
    private String mReason = "";
    private TextView mTxtPrice;
    private TextView mTxtNumTotal;
    private TextView mTxtRefundPrice;
    private String mAccounts = "";
    private Double mPrice;
    /**
     * Sent as the refund amount. It stays "0.00" if loadProductInfo throws before computing it.
     */
    private String mTotalPrice = "0.00";
    private int mNum;
    /**
     * Stays -1 until a checkbox is checked. Alipay sets 0 and the other channel sets 1, and the
     * value is sent as a string such as "0".
     */
    private int mType = -1;

    /**
     * These six reasons fill the wheel; setlist copies all six, because its loop bound matches
     * this array's length.
     */
    private String[] strings={"买多了/买错了","计划有变，暂时不需要","商家说不接受团购","评价不好","可现金/刷卡付款享受团购折扣","其他原因"};

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_refund;
    }

    /*创建fragment并传入参数*/
    public static RefundFragment create(Bundle bundle) {
        RefundFragment fragment = new RefundFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    /*初始化控件和监听器等*/
    @Override
    protected void init() {
        super.init();
        //获取订单相关信息
        mProductInfo = (OrderModel) getArguments().get("product");
        //加载控件
        mTxtProductName = (TextView) findViewById(R.id.txtProductName_f);
        mImage = (ImageView) findViewById(R.id.image_f);
        mDeparam[0] = (TextView) findViewById(R.id.deparam1_f);
        mTxtPrice = (TextView) findViewById(R.id.txtPrices_f);
        mTxtNumTotal = (TextView) findViewById(R.id.txtNumTotal);
        mTxtRefundPrice = (TextView) findViewById(R.id.txtRefundPrice);
        mCheckAlipay = (CheckBox) findViewById(R.id.checkAlipay);
        mCheckWxpay = (CheckBox) findViewById(R.id.checkWxpay);
        mEdiWxpay = (EditText) findViewById(R.id.ediWxpay);
        mEdiAplipay = (EditText) findViewById(R.id.ediAplipay);
        mBtnRefund = (TextView) findViewById(R.id.btnRefund);
        select = (RelativeLayout) findViewById(R.id.select_yuanyin);
        yuanyin = (TextView) findViewById(R.id.text_yuanyin);
        mTxtCode=(TextView)findViewById(R.id.order_code);

        //监听依次设置
        mBtnRefund.setOnClickListener(this);
        select.setOnClickListener(this);
        mCheckAlipay.setOnCheckedChangeListener(this);
        mCheckWxpay.setOnCheckedChangeListener(this);
        mProgressContainer = (LinearLayout) findViewById(R.id.progressContainer);
        // Kept hidden until a refund request is sent; only the success event hides it again.
        mProgressContainer.setVisibility(View.GONE);
        // Must run after every view above is bound, since it writes into those views.
        loadProductInfo();
        setlist();

    }
    /**
     * Builds a new list on each call and stores it in the field that the reason dialog reads.
     */
    public List<String> setlist(){
        list=new ArrayList<>();
        for(int i=0;i<6;i++){
            list.add(strings[i]);
        }
        return list;
    }

    /*控件监听事件回调*/
    @Override
    public void onClick(View v) {
        // Checks run in order: reason, then channel, then account. Each failure shows a toast and
        // returns before any request is made.
        if (v.getId() == R.id.btnRefund) {
            if(mReason.equals("")){
                T.showShort(getActivity(), "请选择退款原因");
               return;
            }
            //判断支付方式
            if (!mCheckAlipay.isChecked() && !mCheckWxpay.isChecked()) {
                T.showShort(getActivity(), "请选择支付方式");
                return;
            }else {
                // Alipay is tested first, but onCheckedChanged normally leaves only one box
                // checked, so only that channel's field is read.
                if(mCheckAlipay.isChecked()){
                    mAccounts=mEdiAplipay.getText().toString();
                }else if(mCheckWxpay.isChecked()){
                    mAccounts=mEdiWxpay.getText().toString();
                }
            }
            if(mAccounts.equals("")){
                T.showShort(getActivity(), "请输入退款账户");
                return;
            }
            // The count is read back from the displayed text, and mType is turned into a string.
            // The reply arrives later in propertyChange, not as a return value.
            App.getInstance().getService("Order_Service", OrderService.class)
                    .asyncRefundOrder(this,
                            mProductInfo.mOrderID,
                            mTxtNumTotal.getText().toString(),
                            mTotalPrice,
                            mType+"",
                            mAccounts,
                            mReason
                    );
            mProgressContainer.setVisibility(View.VISIBLE);
        } else if(v.getId()==R.id.select_yuanyin){
            selectwheel(yuanyin,list,"请选择退款原因");
        }
        // Runs for every click, after this fragment's own handling.
        super.onClick(v);
    }

    /*订单接口回调*/
    @Override
    public void propertyChange(PropertyChangeEvent event) {
        super.propertyChange(event);

        /*申请退款*/
        if ("Pro_OrderList_Refuned".equalsIgnoreCase(event.getPropertyName())) {
            mProgressContainer.setVisibility(View.GONE);
            //重新加载订单页面
            T.showShort(getActivity(), "申请退款成功");
            // Looks the list fragment up by its class-name tag; if none is found, the refresh is
            // skipped.
            OrderFragment fragment = (OrderFragment) getFragmentManager().findFragmentByTag(OrderFragment.class.getName());
            if (fragment != null) {
                fragment.refresh();
            }
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Uncheck events are ignored. Checking one box swaps which account field is visible and
        // unchecks the other box. That fires this listener again with isChecked false, which then
        // does nothing.
        if (buttonView.getId() == R.id.checkAlipay) {
            if (isChecked) {
                mEdiWxpay.setVisibility(View.GONE);
                mEdiAplipay.setVisibility(View.VISIBLE);

                mCheckWxpay.setChecked(false);
                mType = 0;
            }
        } else if (buttonView.getId() == R.id.checkWxpay) {
            if (isChecked) {
                mEdiAplipay.setVisibility(View.GONE);
                mEdiWxpay.setVisibility(View.VISIBLE);

                mCheckAlipay.setChecked(false);
                mType = 1;
            }
        }
    }


    /*获取订单相关信息*/
    private OrderModel mProductInfo = new OrderModel();

    /**
     * Any exception, for example a non-numeric price or fewer than three parameters, is logged and
     * ends the method, leaving the views set so far as they are. Example: mIntension "1234.5" with
     * a count of 2 shows "￥1,234.50" as the price and "￥2,469.00" as the refund.
     */
    private void loadProductInfo() {
        try {
            if (mProductInfo != null) {
                /*商品信息*/
                ProductModel mProductModel = mProductInfo.mProductModel;
                //显示订单号
                mTxtCode.setText(mProductInfo.mOrderNum);
                //显示商品名称
                mTxtProductName.setText(mProductModel.mProductName);
                //商品数量
                mTxtNumTotal.setText(mProductModel.mNum+"");
                //商品图片
                Picasso.with(getActivity()).load(mProductModel.mImage).placeholder(R.drawable.empty_photo).into(mImage);
                //单价
                mTxtPrice.setText("￥" + new DecimalFormat("###,###,###,##0.00").format(Double.parseDouble(mProductModel.mIntension)));
                //退款金额
                mTxtRefundPrice.setText("￥" + new DecimalFormat("###,###,###,##0.00").format(Double.parseDouble(mProductModel.mIntension) * mProductModel.mNum));
                //单价数值
                mPrice = Double.parseDouble(mProductModel.mIntension);
                mNum = mProductModel.mNum;
                // Computed before the parameters are shown, so if an earlier step throws, the
                // total stays "0.00". Example: a unit price of "12.5" with a count of 3 gives
                // "37.50".
                mTotalPrice = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US)).format(Double.parseDouble(mProductModel.mIntension) * mNum);
                //商品参数,只选取前三个参数
                mDeparam[0].setText(mProductModel.mDeparam.get(0).mDeparamName + ":  " + mProductModel.mDeparam.get(0).mDeparamValue + "," +
                                mProductModel.mDeparam.get(1).mDeparamName + ":  " + mProductModel.mDeparam.get(1).mDeparamValue + "," +
                                mProductModel.mDeparam.get(2).mDeparamName + ":  " + mProductModel.mDeparam.get(2).mDeparamValue
                );
            }
        } catch (Exception e) {
            // Logged with an empty tag; the fragment stays usable with whatever was already shown.
            Log.e("", e);
        }

    }
    /**
     * Inflates a wheel view with the given items inside an alert dialog. Only the OK button writes
     * the selected item, both to the given TextView and to mReason. Closing the dialog any other
     * way leaves the previous reason unchanged.
     */
    public void selectwheel(final TextView view, final List<String> list, String title) {
        LayoutInflater inflaterDl = LayoutInflater.from(getActivity());
        View outerView = inflaterDl.inflate(R.layout.order_editwheelview, null);
        final WheelView wv = (WheelView) outerView.findViewById(R.id.order_wheel);
        wv.setOffset(2);
        wv.setItems(list);
        wv.setSeletion(3);
        new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setView(outerView)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The label and the reason both take the same selected item, so what is
                        // shown matches what is sent.
                        view.setText(wv.getSeletedItem());
                        mReason=wv.getSeletedItem();
                        dialog.dismiss();
                    }
                })
                .show();
    }


}
