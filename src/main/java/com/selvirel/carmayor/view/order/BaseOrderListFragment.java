/*
 * Shows the current user's orders as a list in which each order expands into a product row and a
 * footer row with actions, loaded page by page from the order service for the list type a subclass
 * supplies. Footer buttons cancel an order, request a refund, let a merchant finish an order with
 * a password, open comments or order details, or start a payment. Paying opens a slide-up chooser
 * between Alipay and WeChat, and the chosen method posts the order id to a payment endpoint and
 * passes the reply to the matching SDK. Each SDK's result arrives later, from a worker thread or a
 * local broadcast, and is stored in shared fields flagged by mClose. onResume then reads those
 * fields, shows the outcome, refreshes the list and opens the order detail on success.
 */
package com.selvirel.carmayor.view.order;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.selvirel.carmayor.App;
import com.selvirel.carmayor.AsyncTaskEx;
import com.selvirel.carmayor.R;
import com.selvirel.carmayor.log.Log;
import com.selvirel.carmayor.model.OrderModel;
import com.selvirel.carmayor.model.ProductModel;
import com.selvirel.carmayor.model.User;
import com.selvirel.carmayor.service.CarmayorSite;
import com.selvirel.carmayor.service.OrderService;
import com.selvirel.carmayor.util.PayResult;
import com.selvirel.carmayor.util.T;
import com.selvirel.carmayor.view.BaseListFragment;
import com.selvirel.carmayor.view.SlidePopWin;
import com.selvirel.carmayor.view.order.comment.CommentCarPriceFragment;
import com.selvirel.carmayor.view.product.ProductDetailFragment;
import com.squareup.picasso.Picasso;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.beans.PropertyChangeEvent;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseOrderListFragment extends BaseListFragment {

    /**
     * Set to true once a payment result has been stored, by the Alipay worker thread or the WeChat
     * receiver, and cleared by isPaySucess. Volatile so the main thread sees a write made on the
     * pay thread; because the pay thread writes resultStatus first, a reader that sees true also
     * sees that status.
     */
    private volatile boolean mClose = false;

    /**
     * Payment chooser with Alipay on the top button and WeChat on the bottom one; both buttons
     * report to onClick as btnTop and btnBottom.
     */
    private SlidePopWin messagePopupWindow;

    /**
     * Extras from the WeChat result broadcast; isPaySucess reads the error code from it when
     * mPayType is 1.
     */
    protected Bundle bundle = null;

    private OrderListAdapter mAdapter;

    private ListView mListView;

    private View mProgressContainer;

    /**
     * One-element array holding the id of the order being paid; only its first entry is sent as
     * the orderid parameter.
     */
    private JSONArray orderArray;

    /**
     * The same order id as a list, handed to OrderDetailFragment after a successful payment.
     */
    private ArrayList<String> mOrders;

    /**
     * 0 for Alipay and 1 for WeChat; sent to the server as the type parameter and later used by
     * isPaySucess to pick which stored result to read.
     */
    private int mPayType;

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_order_list;
    }

    public OrderListAdapter getAdapter() {
        return mAdapter;
    }

    public ListView getListView() {
        return mListView;
    }

    /**
     * Binds the list to a new adapter and hides the progress overlay, then starts the first load;
     * refresh only fetches if the inherited refresh flag is set.
     */
    @Override
    protected void init() {
        super.init();
        mListView = (ListView) findViewById(R.id.listView);
        mListView.setAdapter(mAdapter = new OrderListAdapter());
        mListView.setDivider(null);
        mSwipeLayout.setFooterView(getActivity(), mListView, R.layout.listview_footer);
        mProgressContainer = (View) findViewById(R.id.progressContainer);
        mProgressContainer.setVisibility(View.GONE);

        goloding();
        initPopWin();
        refresh();
    }

    /**
     * The popup is created once and reused; onClick gives its buttons a new tag each time it
     * opens.
     */
    private void initPopWin() {
        messagePopupWindow = new SlidePopWin(getActivity(), this);
        messagePopupWindow.setTop(0, "支付宝");
        messagePopupWindow.setBottom(0, "微信");
    }

    /**
     * One listener for the footer buttons, the popup buttons and product rows. It dispatches by
     * view id, and the view's tag carries the TotalModel or Item of the row that was clicked.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn1) {
            if (v.getTag() != null && v.getTag() instanceof TotalModel) {
                TotalModel totalModel = (TotalModel) v.getTag();
                final OrderModel orderModel = totalModel.model;
                // The meaning of btn1 follows the order state and matches the label getView gave
                // it: 0 cancels, 1 finishes (merchant, with a password) or asks for a refund
                // (buyer), 2 and 3 open the refund detail, and 4 opens the comment screen.
                switch (orderModel.mState) {
                    case 0:
                        App.getInstance().getService("Order_Service", OrderService.class).asyncDelOrder(this,
                                orderModel.mOrderID);
                        // The overlay stays visible until propertyChange receives the cancel event
                        // and hides it.
                        mProgressContainer.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        // ClientType "1" marks the merchant client, the same test getView uses to
                        // hide buyer-only buttons.
                        boolean isMerchant = CarmayorSite.ClientType.equals("1");
                        if (isMerchant) {
                            final EditText editText = new EditText(getActivity());
                            new AlertDialog.Builder(getActivity())
                                    .setTitle("请输入密码")
                                    .setIcon(android.R.drawable.ic_dialog_info)
                                    .setView(editText)
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // An empty password only shows a toast and sends
                                            // nothing; the user has to press the button again to
                                            // retry.
                                            if (TextUtils.isEmpty(editText.getText())) {
                                                T.showShort(getActivity(), "请输入密码");
                                            } else {
                                                App.getInstance().getService("Order_Service", OrderService.class).asyncTradestate(BaseOrderListFragment.this,
                                                        orderModel.mOrderID, editText.getText().toString());
                                            }
                                        }
                                    })
                                    .setNegativeButton("取消", null)
                                    .show();
                        } else {
                            Bundle mBundle = new Bundle();
                            mBundle.putSerializable("product", orderModel);
                            jumpTo(RefundFragment.create(mBundle));
                        }
                        break;
                    case 2://待退款
                    case 3://退款完成
                        jumpTo(RefundDeatilFragment.newInstance(orderModel.mOrderID));
                        break;
                    case 4://已完成
                        // Only product state 0 opens the comment screen. getView already hides
                        // this button for merchants and when the state is 1.
                        if (orderModel.mProductModel.mState == 0)//未评论
                            jumpTo(CommentCarPriceFragment.create(orderModel.mOrderID, orderModel.mProductModel.mBrandID, orderModel.mProductModel.mSaleProductID));
                        break;
                }
            }
        } else if (v.getId() == R.id.btn2) {//支付 或 详情
            if (v.getTag() != null && v.getTag() instanceof TotalModel) {
                final ArrayList<String> orders = new ArrayList<String>();
                TotalModel mTotalModel = (TotalModel) v.getTag();
                OrderModel model = mTotalModel.model;
                // A pending order (state 0) opens the chooser, and both popup buttons get this
                // row's TotalModel so btnTop and btnBottom know which order to pay. States 1 to 4
                // open the detail of this one order with a second argument of 0; a successful
                // payment opens it with 1 instead.
                switch (mTotalModel.orderState) {
                    case 0:
                        if (messagePopupWindow != null) {
                            messagePopupWindow.showAtLocation((View) getActivity().findViewById(R.id.container),
                                    Gravity.BOTTOM, 0, 0);
                            messagePopupWindow.getBtnTop().setTag(mTotalModel);
                            messagePopupWindow.getBtnBottom().setTag(mTotalModel);
                        }
                        break;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        orders.add(model.mOrderID);
                        jumpTo(OrderDetailFragment.create(orders, 0));
                        break;
                }
            }
        } else if (v.getId() == R.id.btnTop) {
            if (messagePopupWindow != null) {
                messagePopupWindow.dismiss();
            }
            TotalModel mTotalModel = (TotalModel) v.getTag();
            // These fields are set before the asynchronous call because isPaySucess reads mPayType
            // and mOrders only after the payment screen returns.
            orderArray = new JSONArray();
            orderArray.put(mTotalModel.model.mOrderID);
            mOrders = new ArrayList<String>();
            mOrders.add(mTotalModel.model.mOrderID);
            /**
             * 支付宝
             */
            mPayType = 0;
            asyncAliPay(orderArray, mPayType);
        } else if (v.getId() == R.id.btnBottom) {
            if (messagePopupWindow != null) {
                messagePopupWindow.dismiss();
            }
            TotalModel mTotalModel = (TotalModel) v.getTag();
            orderArray = new JSONArray();
            orderArray.put(mTotalModel.model.mOrderID);
            mOrders = new ArrayList<String>();
            mOrders.add(mTotalModel.model.mOrderID);
            /**
             * 微信
             */
            mPayType = 1;
            asyncWXPay(orderArray, mPayType);
        } else if (v.getTag() != null && v.getTag() instanceof Item) {
            Item item = (Item) v.getTag();
            ProductModel mProduct = item.model;
            jumpTo(ProductDetailFragment.create(mProduct.mProductID, mProduct.mType));
        }
    }

    /**
     * The cancel event hides the progress overlay, shows the server's message and reloads from the
     * first page. The TeamBuy event only reloads. Both leave the refresh flag set.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        super.propertyChange(evt);
        if ("Pro_OrderList_Cancel".equalsIgnoreCase(evt.getPropertyName())) {
            mProgressContainer.setVisibility(View.GONE);
            T.showShort(getActivity(), (String) evt.getNewValue());
            setRefresh(true);
            onRefresh();
        } else if ("Pro_OrderList_TeamBuy".equalsIgnoreCase(evt.getPropertyName())) {
            setRefresh(true);
            onRefresh();
        }
    }

    /**
     * The payment screens cover this one, so the stored result is checked each time it comes back
     * into view.
     */
    @Override
    public void onResume() {
        super.onResume();
        isPaySucess();
    }

    /**
     * Removes the WeChat receiver in case the result broadcast never arrived.
     */
    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mWeiXinReceiver);
        super.onDestroy();
    }

    /**
     * List type code for this screen, sent with every list request. When it is 3, product rows
     * also show the order's state.
     */
    protected abstract int getType();

    /**
     * Orders loaded so far. The adapter rebuilds all rows from it, and onLoad uses its size as the
     * next offset.
     */
    protected abstract List<OrderModel> getDataSource();

    @Override
    public void refresh() {
        // The flag is cleared as soon as the work is posted, so repeated calls start only one load
        // until setRefresh(true) is called again. The spinner and the request run later on the
        // swipe layout's UI thread.
        if (mSwipeLayout != null && mIsRefresh) {
            mSwipeLayout.post(new Runnable() {
                @Override
                public void run() {
                    mSwipeLayout.setRefreshing(true);
                    onRefresh();
                }
            });
            setRefresh(false);
        }
    }

    @Override
    public void onRefresh() {
        // Always asks for offset "0", so a refresh reloads the first page.
        App.getInstance().getService("Order_Service", OrderService.class).asyncGetOrderList(this, "0", getType());
    }

    @Override
    public void onLoad() {
        List<OrderModel> models = getDataSource();
        // Nothing is requested while the list is empty. Otherwise the offset is the number of
        // orders already held; for example, 20 loaded orders request from "20".
        if (models != null && models.size() > 0) {
            String startid = "" + models.size();
            App.getInstance().getService("Order_Service", OrderService.class).asyncGetOrderList(this, startid, getType());
        }
    }

    /**
     * Result text and status from the Alipay SDK, written on the pay thread and read by
     * isPaySucess.
     */
    private String resultInfo;

    private String resultStatus;

    /**
     * Posts the payment request in handleTask off the main thread and handles the JSON reply in
     * onPostExecute on it. Only the first order id in the array is sent.
     */
    public void asyncAliPay(final JSONArray ordersArray, final int type) {
        new AsyncTaskEx() {
            @Override
            protected void onPreExecute() {
                mProgressContainer.setVisibility(View.VISIBLE);
            }

            @Override
            protected String handleTask(String... params) throws Exception {
                User user = App.getInstance().getUserService().getCurrentUser();
                // Parameters are alternating names and values: type, orderid and userid.
                String[] param = {"type", "" + type, "orderid", ordersArray.get(0).toString(), "userid", user.mUserID};
                return CarmayorSite.getInstance().httpPost("https://pay.example/payment/alipay/alipayapi.php", param);
            }

            @Override
            protected void onPostExecute(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    int status = json.getInt("status");
                    // Only status 1 starts a payment. Any other status, or a reply that is not
                    // valid JSON, does nothing beyond hiding the overlay in finally.
                    switch (status) {
                        case 1:
                            final String data = json.optString("data");

                            // PayTask.pay blocks until the Alipay screen finishes, so it runs on
                            // its own thread. Its parsed status is stored for isPaySucess instead
                            // of being shown from that thread.
                            Runnable payRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    PayTask alipay = new PayTask(getActivity());
                                    String result = alipay.pay(data);
                                    PayResult payResult = new PayResult(result);
                                    resultInfo = payResult.getResult();
                                    resultStatus = payResult.getResultStatus();
                                    // Written after resultStatus, so that once the main thread
                                    // sees true it also sees the status.
                                    mClose = true;

                                }
                            };
                            Thread payThread = new Thread(payRunnable);
                            payThread.start();//支付宝支付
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
     * 微信支付
     */
    public void asyncWXPay(final JSONArray ordersArray, final int type) {
        // Same request shape as the Alipay call, sent to the WeChat endpoint. The reply's data
        // holds the fields of a signed WeChat request rather than a string.
        new AsyncTaskEx() {
            @Override
            protected void onPreExecute() {
                mProgressContainer.setVisibility(View.VISIBLE);
            }

            @Override
            protected String handleTask(String... params) throws Exception {
                User user = App.getInstance().getUserService().getCurrentUser();
                String[] param = {"type", "" + type, "orderid", ordersArray.get(0).toString(), "userid", user.mUserID};
                return CarmayorSite.getInstance().httpPost("https://pay.example/payment/weixin/weixinpay.php", param);
            }

            @Override
            protected void onPostExecute(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    int status = json.getInt("status");
                    switch (status) {
                        case 1:
                            // Unregistering first keeps the receiver registered only once, even if
                            // the user pays again before an earlier result arrives.
                            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mWeiXinReceiver);
                            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mWeiXinReceiver, new IntentFilter("Action_WeixinPay"));

                            JSONObject data = json.optJSONObject("data");

                            // Each PayReq field is copied unchanged from the reply. registerApp is
                            // called with the same appId before sendReq.
                            IWXAPI msgApi = WXAPIFactory.createWXAPI(getActivity(), null);

                            PayReq req = new PayReq();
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
     * Runs at most once per stored result, because mClose is cleared first. For Alipay, "9000"
     * counts as success and "6001" as a cancel; for WeChat, errcode 0 is success and -2 a cancel.
     * Anything else shows the failure message.
     */
    private void isPaySucess() {
        if (mClose) {
            mClose = false;
            try {
                if (mPayType == 0) {//支付宝
                    if (TextUtils.equals(resultStatus, "9000")) {
                        T.showShort(getActivity(), R.string.pay_succeed);
                        // On success the flag is set before refresh so the list actually reloads,
                        // and the detail screen opens for the paid order with a second argument of
                        // 1.
                        setRefresh(true);
                        refresh();
                        if (mOrders != null) {
                            jumpTo(OrderDetailFragment.create(mOrders, 1));
                        }
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        T.showShort(getActivity(), R.string.pay_cancel);
                    } else {
                        T.showShort(getActivity(), R.string.pay_failure);
                    }
                } else if (1 == mPayType) {//微信
                    int errcode = bundle.getInt("_wxapi_baseresp_errcode");
                    if (errcode == 0) {
                        T.showShort(getActivity(), R.string.pay_succeed);
                        setRefresh(true);
                        refresh();
                        if (mOrders != null) {
                            jumpTo(OrderDetailFragment.create(mOrders, 1));
                        }
                    } else if (errcode == -2) {
                        T.showShort(getActivity(), R.string.pay_cancel);
                    } else {
                        T.showShort(getActivity(), R.string.pay_failure);
                    }

                }
            } catch (Exception e) {
                Log.e("err", e);
            }
        }
    }

    /**
     * Reloads on an "Action_OrderList" broadcast, but refresh only fetches when the refresh flag
     * is set.
     */
    public BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("Action_OrderList")) {
                refresh();
            }
        }
    };

    /**
     * Single-use: it stores the result extras and sets mClose, then unregisters itself, so the
     * next onResume shows the WeChat outcome.
     */
    private BroadcastReceiver mWeiXinReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("Action_WeixinPay".equals(intent.getAction())) {
                mClose = true;
                bundle = intent.getBundleExtra("pay_wx_data");
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mWeiXinReceiver);
            }
        }
    };

    class Header {
        public TextView type, name;
    }

    /**
     * Holder for a product row's views. deparam has ten slots, but getView fills only the first
     * four, and model records the bound product.
     */
    class Item {
        public ImageView image;
        public TextView[] deparam = new TextView[10];
        public TextView name, price, num;
        public ProductModel model;
    }

    /**
     * Holder for a footer row's two action buttons and its total.
     */
    class Footer {
        public TextView btn1, btn2, total;
    }

    /**
     * Data for a footer row. It carries the order, its state copied from mState and its price
     * parsed to a number.
     */
    class TotalModel {
        OrderModel model;
        int orderState = 0;
        Double total = 0d;
    }

    /**
     * Flattens the orders into rows. Each order gives four entries: the order itself, its product,
     * a TotalModel and the string "1".
     */
    public class OrderListAdapter extends BaseAdapter {
        LayoutInflater mInflater;

        public OrderListAdapter() {
            this.mInflater = getActivity().getLayoutInflater();
        }

        /**
         * Rebuilt from getDataSource on every call. For example, two orders give eight entries,
         * with products at positions 1 and 5 and footers at 2 and 6. An mPrice that is not a
         * number makes Double.parseDouble throw here.
         */
        public List<Object> getItems() {
            List<Object> objects = new ArrayList<Object>();
            if (getDataSource() != null) {
                for (int i = 0; i < getDataSource().size(); i++) {
                    OrderModel order = getDataSource().get(i);
                    objects.add(order);
                    objects.add(order.mProductModel);

                    TotalModel mTotalModel = new TotalModel();
                    mTotalModel.model = order;

                    mTotalModel.orderState = order.mState;
                    mTotalModel.total = Double.parseDouble(order.mPrice);
                    objects.add(mTotalModel);
                    objects.add("1");
                }
            }
            return objects;
        }

        @Override
        public int getCount() {
            // The count is four times the number of orders, because each call rebuilds the list.
            return getItems() != null ? getItems().size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return getItems() != null ? getItems().get(i) : 0;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Types 1 to 3 are returned, and ListView needs each type to be below this count, so it is
         * 4.
         */
        @Override
        public int getViewTypeCount() {
            return 4;
        }

        @Override
        public int getItemViewType(int position) {
            // Products are type 1 and footers type 2. Everything else, meaning the order object
            // and the "1" string, is type 3 and shows an empty layout.
            return getItem(position) instanceof ProductModel ? 1 : (getItem(position) instanceof TotalModel ? 2 : 3);
            /*1:ProductModel  2:TotalModel 3:无数据*/
        }


        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            View view = null;
            Item item = null;
            Footer footer = null;
            // The first switch inflates a view or reuses one, and the second binds data to it.
            // ListView passes a convertView only from a row of the same type, so its tag holds the
            // matching holder.
            int type = getItemViewType(i);
            switch (type) {
                case 1:
                    if (convertView == null) {
                        item = new Item();
                        view = mInflater.inflate(R.layout.order_mine_item, null);
                        item.name = (TextView) view.findViewById(R.id.txtProductName_m);
                        item.image = (ImageView) view.findViewById(R.id.image_m);
                        item.deparam[0] = (TextView) view.findViewById(R.id.deparam1_m);
                        item.deparam[1] = (TextView) view.findViewById(R.id.deparam2_m);
                        item.deparam[2] = (TextView) view.findViewById(R.id.deparam3_m);
                        item.deparam[3] = (TextView) view.findViewById(R.id.deparam4_m);
                        item.price = (TextView) view.findViewById(R.id.txtPrice);
                        item.num = (TextView) view.findViewById(R.id.txtNum);
                        view.setTag(item);
                    } else {
                        view = convertView;
                        if (view.getTag() instanceof Item) {
                            item = (Item) view.getTag();
                        }
                    }
                    break;
                case 2:
                    if (convertView == null) {
                        footer = new Footer();
                        view = mInflater.inflate(R.layout.order_footer, null);
                        footer.btn1 = (TextView) view.findViewById(R.id.btn1);
                        footer.btn2 = (TextView) view.findViewById(R.id.btn2);
                        footer.total = (TextView) view.findViewById(R.id.txtTotal);
                        footer.btn1.setOnClickListener(BaseOrderListFragment.this);
                        footer.btn2.setOnClickListener(BaseOrderListFragment.this);
                        view.setTag(footer);
                    } else {
                        view = convertView;
                        if (view.getTag() instanceof Footer) {
                            footer = (Footer) view.getTag();
                        }
                    }
                    break;
                case 3:
                    if (convertView == null) {
                        view = mInflater.inflate(R.layout.empty_layout, null);
                    } else {
                        view = convertView;
                    }
                    break;
            }

            final Object model = getItem(i);
            switch (type) {
                case 1:
                    final ProductModel mProductModel = (ProductModel) model;
                    // Types 1, 2 and 3 each get their own label with the green style; any other
                    // type gets a fourth label with the gray style and blue text.
                    if (mProductModel.mType == 1) {
                        item.deparam[2].setText(R.string.shop_type_car);
                        item.deparam[2].setTextColor(getResources().getColor(R.color.buycar));
                        item.deparam[2].setBackgroundResource(R.drawable.state_gree_bg);
                    } else if (mProductModel.mType == 2) {
                        item.deparam[2].setText(R.string.shop_type_xian);
                        item.deparam[2].setTextColor(getResources().getColor(R.color.buycar));
                        item.deparam[2].setBackgroundResource(R.drawable.state_gree_bg);
                    } else if (mProductModel.mType == 3) {
                        item.deparam[2].setText(R.string.shop_type_yang);
                        item.deparam[2].setTextColor(getResources().getColor(R.color.buycar));
                        item.deparam[2].setBackgroundResource(R.drawable.state_gree_bg);
                    } else {
                        item.deparam[2].setText(R.string.shop_type_jing);
                        item.deparam[2].setBackgroundResource(R.drawable.state_gray_bg);
                        item.deparam[2].setTextColor(getResources().getColor(R.color.blue));
                    }
                    // Only list type 3 shows the order state on the product row. A state outside 0
                    // to 4 leaves the text from the recycled view in place.
                    if (getType() == 3) {
                        item.deparam[3].setVisibility(View.VISIBLE);
                        switch (mProductModel.morderState) {
                            case 0:
                                item.deparam[3].setText(R.string.waitPay);
                                break;
                            case 1:
                                item.deparam[3].setText(R.string.finshPay);
                                break;
                            case 2:
                                item.deparam[3].setText(R.string.dai_tui);
                                break;
                            case 3:
                                item.deparam[3].setText(R.string.tui_finsh);
                                break;
                            case 4:
                                item.deparam[3].setText(R.string.completed);
                                break;
                        }
                    }
                    item.name.setText(mProductModel.mProductName);
                    item.num.setText("X" + mProductModel.mNum);
                    Picasso.with(getActivity()).load(mProductModel.mImage).placeholder(R.drawable.empty_photo).into(item.image);
                    // The price is parsed from mIntension and formatted with grouping and two
                    // decimals; for example, 12345.6 becomes "12,345.60" and 0.5 becomes "0.50".
                    item.price.setText(new DecimalFormat("###,###,###,##0.00").format(Double.parseDouble(mProductModel.mIntension)));

                    item.deparam[0].setText(mProductModel.deparamText());

                    item.model = mProductModel;
                    // A click on the product row opens the detail by mSaleProductID. This listener
                    // is replaced each time the row is bound.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            jumpTo(ProductDetailFragment.create(
                                    mProductModel.mSaleProductID, mProductModel.mType));
                        }
                    });
                    break;
                case 2:
                    final TotalModel mTotalModel = (TotalModel) model;
                    footer.total.setText("" + new DecimalFormat("###,###,###,##0.00").format(mTotalModel.total));
                    // Merchants (ClientType "1") see no cancel or pay buttons on pending orders
                    // and no comment button on completed ones.
                    boolean isMerchant = CarmayorSite.ClientType.equals("1");  //商家端


                    // Each state sets its labels, tags and visibility, and btn1's label matches
                    // the action onClick takes for that state. Every visible button is tagged with
                    // this row's TotalModel so onClick knows which order it belongs to.
                    switch (mTotalModel.orderState) {
                        case 0:
                            footer.btn1.setText(R.string.order_qu);
                            footer.btn1.setTag(mTotalModel);
                            footer.btn1.setVisibility(isMerchant ? View.GONE : View.VISIBLE);

                            footer.btn2.setText(R.string.Pay);
                            footer.btn2.setTag(mTotalModel);
                            footer.btn2.setVisibility(isMerchant ? View.GONE : View.VISIBLE);
                            break;
                        case 1:
                            footer.btn1.setText(isMerchant ? getResources().getString(R.string.tuan_finsh) : getResources().getString(R.string.sheng_tui));
                            footer.btn1.setTag(mTotalModel);
                            footer.btn1.setVisibility(View.VISIBLE);

                            footer.btn2.setText(R.string.detail);
                            footer.btn2.setTag(mTotalModel);
                            footer.btn2.setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            footer.btn1.setText(R.string.dai_tui);
                            footer.btn1.setTag(mTotalModel);
                            footer.btn1.setVisibility(View.VISIBLE);

                            footer.btn2.setText(R.string.detail);
                            footer.btn2.setTag(mTotalModel);
                            footer.btn2.setVisibility(View.VISIBLE);
                            break;
                        case 3:
                            footer.btn1.setText(R.string.tui_finsh);
                            footer.btn1.setTag(mTotalModel);
                            footer.btn1.setVisibility(View.VISIBLE);

                            footer.btn2.setText(R.string.detail);
                            footer.btn2.setTag(mTotalModel);
                            footer.btn2.setVisibility(View.VISIBLE);
                            break;
                        case 4:
                            footer.btn1.setText(R.string.comment);
                            footer.btn1.setTag(mTotalModel);

                            int state = mTotalModel.model.mProductModel.mState;
                            // For buyers, the comment button is hidden only when the product's
                            // state is 1. Any other state shows it, but onClick acts only on 0.
                            footer.btn1.setVisibility(isMerchant ? View.GONE : (1 == state ? View.GONE : View.VISIBLE));

                            footer.btn2.setText(R.string.detail);
                            footer.btn2.setTag(mTotalModel);
                            footer.btn2.setVisibility(View.VISIBLE);
                            break;
                        // For an unknown state both buttons are hidden, so a recycled footer does
                        // not keep stale actions.
                        default:
                            footer.btn1.setVisibility(View.GONE);
                            footer.btn2.setVisibility(View.GONE);
                            break;
                    }
                    break;
            }
            return view;
        }
    }
}
