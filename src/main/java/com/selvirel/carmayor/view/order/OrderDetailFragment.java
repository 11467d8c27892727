/*
 * Shows the details of one order. init reads the order-ID list and the order type from the
 * fragment arguments, draws a QR code with the logo in its centre, and asks the order service for
 * the first order's detail. propertyChange fills the header views when "Pro_Order_Detail" arrives
 * and then starts two more requests keyed by the distributor ID. Later events store the chat
 * partner names and a map that the contact-menu buttons in onClick use to open one-to-one or
 * temporary group chats. A nested adapter flattens the cached order data into four kinds of rows.
 * The gift and team-buy hint popups are linked through mPayOpen.
 */
package com.selvirel.carmayor.view.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.easemob.chatuidemo.utils.UserUtils;
import com.easemob.exceptions.EaseMobException;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.selvirel.carmayor.App;
import com.selvirel.carmayor.R;
import com.selvirel.carmayor.log.Log;
import com.selvirel.carmayor.model.DistributorModel;
import com.selvirel.carmayor.model.LabelModel;
import com.selvirel.carmayor.model.OrderModel;
import com.selvirel.carmayor.model.ProductModel;
import com.selvirel.carmayor.model.User;
import com.selvirel.carmayor.service.CarmayorSite;
import com.selvirel.carmayor.service.OrderService;
import com.selvirel.carmayor.service.OtherService;
import com.selvirel.carmayor.util.T;
import com.selvirel.carmayor.view.BaseCommonFragment;
import com.selvirel.carmayor.view.order.comment.CommentCarPriceFragment;
import com.selvirel.carmayor.view.product.LabelFragment;
import com.squareup.picasso.Picasso;

import java.beans.PropertyChangeEvent;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class OrderDetailFragment extends BaseCommonFragment {
    protected Bundle bundle;
    /**
     * Filled by the "Get_Carmayor_success" event; the chat buttons need both its "usernamehx" and
     * "nickname" keys before they open a chat.
     */
    private Map<String, String> mMap;
    /**
     * Loading overlay, shown while a request or chat start is in progress and hidden when it ends.
     */
    private View mProgressContainer;
    private View mHead;
    /**
     * typeA is shown when mType is 1 and typeB otherwise; detailtype and paytype are looked up but
     * not toggled here.
     */
    private LinearLayout typeA, typeB, detailtype, paytype;
    private TextView productname, productprasm, productprice, orderprice,
            mcode, mtime;
    private ImageView productimage;
    private TextView mTxtNickname;
    private TextView mTxtPhone;
    private ListView mListview;
    private OrderDetailAdapter mAdapter;
    /**
     * The logo is scaled to 2 * 40 = 80 pixels square, and the QR pixels within 40 of the centre
     * on both axes are replaced by logo pixels.
     */
    private static final int IMAGE_HALFWIDTH = 40;// 宽度值，影响中间图片大小
    private ImageView imageView;
    private Bitmap logo;
    private View mBtnContact, mBtnGift;
    private LinearLayout mBottomContainer;
    /**
     * True only for order type 1; while true, closing the gift popup chains to the team-buy popup,
     * and doing so clears the flag so the chain happens at most once.
     */
    private boolean mPayOpen=true;
    /**
     * Set by the adapter when it binds an order row; product rows read it to choose the label and
     * tag of their action button.
     */
    private OrderModel mOrder = null;
    private int mType = 0;// 订单类型
    /**
     * Both names come from the "Pro_DistributorInfo" event; the distributor chat and the group
     * chat do nothing while either is empty.
     */
    private String mDisNickName;
    private String mDisName;

    /**
     * Only the first ID in the list is requested by refresh; type 1 selects the typeA layout.
     */
    public static OrderDetailFragment create(ArrayList<String> orders, int type) {
        OrderDetailFragment fragment = new OrderDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("orders", orders);
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_order_detail;
    }

    /**
     * Looks up all views, picks the layout by type, draws the QR code, then calls refresh; the
     * typeB text views are looked up after refresh is called and are written by propertyChange
     * once the detail arrives.
     */
    protected void init() {
        super.init();
        // Bundle.getInt gives 0 when the key is missing, so a missing type falls to the typeB
        // branch.
        mType = (getArguments().getInt("type"));
        mProgressContainer = (View) findViewById(R.id.progressContainer);
        ((TextView) findViewById(R.id.loadText)).setText("加载中");
        // Kept hidden here; refresh shows it only when there is an order ID to request.
        mProgressContainer.setVisibility(View.GONE);
        typeA = (LinearLayout) findViewById(R.id.oder_typea);
        typeB = (LinearLayout) findViewById(R.id.oder_typeb);
        detailtype = (LinearLayout) findViewById(R.id.detail_type);
        paytype = (LinearLayout) findViewById(R.id.pay_type);
        mBottomContainer = (LinearLayout) findViewById(R.id.bottomContainer);
        mBtnContact = findViewById(R.id.btnContact);
        mBtnContact.setOnClickListener(this);
        mBtnGift = findViewById(R.id.btnGift);
        mBtnGift.setOnClickListener(this);

        productname = (TextView) findViewById(R.id.txtProductName_s);
        productprasm = (TextView) findViewById(R.id.model_deparam);
        productprice = (TextView) findViewById(R.id.model_Prices);
        productimage = (ImageView) findViewById(R.id.image_s);
        orderprice = (TextView) findViewById(R.id.detail_feet_price);

        // Type 1 shows typeA and arms the chained team-buy hint; any other value shows typeB and
        // disarms it.
        if (mType == 1) {
            typeA.setVisibility(View.VISIBLE);
            mPayOpen=true;
        } else {
            typeB.setVisibility(View.VISIBLE);
            mPayOpen=false;
        }
        imageView = (ImageView) findViewById(R.id.erweima);
        // Decoded once per init and handed to createCode, which draws a scaled copy.
        logo = BitmapFactory.decodeResource(super.getResources(),
                R.drawable.logo);
        String contents = "BEGIN:VCARD/nVERSION:3.0/nORG:11111111111/nTEL:222222222/nURL:333333/nEMAIL:4444444444/nEND:VCARD";
        // An encoding failure is only printed, and the image view is left without a new bitmap.
        try {
            Bitmap bm = createCode(contents, logo, BarcodeFormat.QR_CODE);
            imageView.setImageBitmap(bm);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        refresh();
        mTxtNickname = (TextView) typeB.findViewById(R.id.textNickname);
        mTxtPhone = (TextView) typeB.findViewById(R.id.textPhone);
        mcode = (TextView) typeB.findViewById(R.id.order_code);
        mtime = (TextView) typeB.findViewById(R.id.order_time);

    }

    /**
     * 将字符串生成二维码，并在中间加入图片
     *
     * @param string  需要生成二维码文字
     * @param mBitmap 需要加到二维码的中间的图标（logo）
     * @param format  编码格式
     * @return 生成的二维码图片
     * @throws WriterException 编码失败时抛出
     */
    public Bitmap createCode(String string, Bitmap mBitmap, BarcodeFormat format) throws WriterException {
        // Builds a scale matrix that maps the logo to 80x80 whatever its size; for example, a
        // 160x120 logo gets sx = 0.5 and sy = 80/120 ≈ 0.667.
        Matrix m = new Matrix();
        float sx = (float) 2 * IMAGE_HALFWIDTH / mBitmap.getWidth();
        float sy = (float) 2 * IMAGE_HALFWIDTH / mBitmap.getHeight();
        m.setScale(sx, sy);// 设置缩放信息
        //将logo图片按martix设置的信息缩放
        mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), m, false);
        MultiFormatWriter writer = new MultiFormatWriter();
        // Raw Hashtable of encode hints; only the character set is given, so UTF-8 text encodes
        // correctly.
        Hashtable hst = new Hashtable();
        hst.put(EncodeHintType.CHARACTER_SET, "UTF-8"); // 设置字符编码
        // Requests a 400x400 matrix; the loop uses the matrix's own width and height, not these
        // numbers.
        BitMatrix matrix = writer.encode(string, format, 400, 400, hst);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        // Centre of the code, for example 200 and 200 for a 400x400 matrix.
        int halfW = width / 2;
        int halfH = height / 2;
        // New int arrays are zero-filled, and 0 is fully transparent in ARGB, so light modules
        // stay transparent rather than white.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // With a 400-wide matrix, this window covers x and y from 161 to 239 (79 pixels,
                // as the bounds are exclusive), and the logo is read at offsets 1 to 79 inside its
                // 80x80 copy.
                if (x > halfW - IMAGE_HALFWIDTH && x < halfW + IMAGE_HALFWIDTH
                        && y > halfH - IMAGE_HALFWIDTH
                        && y < halfH + IMAGE_HALFWIDTH) {//该位置用于存放图片信息
                    //记录图片每个像素信息
                    pixels[y * width + x] = mBitmap.getPixel(x - halfW
                            + IMAGE_HALFWIDTH, y - halfH + IMAGE_HALFWIDTH);
                } else {
                    // Dark modules outside the logo window become opaque black.
                    if (matrix.get(x, y)) {
                        pixels[y * width + x] = 0xff000000;
                    }
                }
            }
        }
        // ARGB_8888 keeps the alpha channel, so the transparent light modules survive.
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }


    /**
     * Shows a full-screen hint overlay over the root view; a tap anywhere on its content closes
     * it.
     */
    private void showTeamBuyPop() {
        final PopupWindow win = new PopupWindow(this.getActivity());
        final View view = getActivity().getLayoutInflater().inflate(R.layout.team_buy_tips_layout, null);
        win.setContentView(view);
        win.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        win.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        // 128 << 24 is 0x80000000, black at half opacity, which dims the screen behind the hint.
        win.setBackgroundDrawable(new ColorDrawable(128 << 24));
        win.setAnimationStyle(R.style.PopupAnimation);
        win.setOutsideTouchable(true);
        win.setTouchable(true);
        win.setFocusable(true);
        // Applies the settings made above to the popup before it is shown.
        win.update();
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                win.dismiss();
            }
        });

        // Adds up the measured heights of the bottom bar's children so the hint image can sit just
        // above the bar; for example, children of 48 and 56 pixels give h = 104.
        int h = 0;
        for (int i = 0; i < mBottomContainer.getChildCount(); i++) {
            View v = mBottomContainer.getChildAt(i);
            // UNSPECIFIED specs let each child report its preferred size even if it has not been
            // laid out yet.
            v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                    .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            h += v.getMeasuredHeight();
        }
        // Measured only to get its width for the hint's left margin.
        mBtnContact.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        ImageView image = (ImageView) view.findViewById(R.id.image);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout
                .LayoutParams.WRAP_CONTENT);
        // The hint image starts half a contact-button width from the left edge of its parent.
        params.leftMargin = mBtnContact.getMeasuredWidth() / 2;
        params.bottomMargin = h;
        image.setLayoutParams(params);
        // Anchored at 0,0 with no gravity; the match-parent size makes it cover the whole window.
        win.showAtLocation(mRootView, Gravity.NO_GRAVITY, 0, 0);
    }

    /**
     * Same overlay as the team-buy hint but with the gift layout, and a right margin instead of a
     * left one.
     */
    private void showGiftPop() {
        final PopupWindow win = new PopupWindow(this.getActivity());
        final View view = getActivity().getLayoutInflater().inflate(R.layout.get_gift_tips_layout, null);
        win.setContentView(view);
        win.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        win.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        win.setBackgroundDrawable(new ColorDrawable(128 << 24));
        win.setAnimationStyle(R.style.PopupAnimation);
        win.setOutsideTouchable(true);
        win.setTouchable(true);
        win.setFocusable(true);
        win.update();
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is cleared before the team-buy popup is shown, so later gift taps only
                // close this popup.
                if(mPayOpen) {
                    mPayOpen=!mPayOpen;
                    OrderDetailFragment.this.showTeamBuyPop();
                }
                win.dismiss();
            }
        });

        // Same bottom-bar height sum as in showTeamBuyPop, used as the hint's bottom margin.
        int h = 0;
        for (int i = 0; i < mBottomContainer.getChildCount(); i++) {
            View v = mBottomContainer.getChildAt(i);
            v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                    .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            h += v.getMeasuredHeight();
        }
        mBtnGift.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        ImageView image = (ImageView) view.findViewById(R.id.image);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout
                .LayoutParams.WRAP_CONTENT);
        // Right margin is one third of the measured gift button width.
        params.rightMargin = mBtnGift.getMeasuredWidth() / 3;
        params.bottomMargin = h;
        image.setLayoutParams(params);
        win.showAtLocation(mRootView, Gravity.NO_GRAVITY, 0, 0);

    }

    @Override
    public void refresh() {
        // A null or empty list sends no request and leaves the overlay hidden.
        ArrayList<String> orders = getArguments().getStringArrayList(
                "orders");
        if (orders != null && orders.size() > 0) {
            mProgressContainer.setVisibility(View.VISIBLE);
            // Only the first order ID is requested.
            App.getInstance().getService("Order_Service", OrderService.class).asyncGetOrderDetail(this, orders.get(0));
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        super.propertyChange(event);
        if ("Pro_Order_Detail".equalsIgnoreCase(event.getPropertyName())) {
            // The detail is read from the shared data cache under "Data_Order_Detail", not from
            // the event's value; only the first order fills the header views.
            List<OrderModel> mOrderModels = (List<OrderModel>) App
                    .getInstance().getDataCacheService()
                    .get("Data_Order_Detail");
            if (mOrderModels != null && mOrderModels.size() > 0) {
                User user = App.getInstance().getUserService()
                        .getCurrentUser();
                ProductModel model = mOrderModels.get(0).mProductModel;
                // The name and phone rows show the current user's nickname and user name, not data
                // from the order.
                mTxtNickname.setText(user.mNickName);
                mTxtPhone.setText(user.mUserName);
                mcode.setText(mOrderModels.get(0).mOrderNum);
                mtime.setText(mOrderModels.get(0).mCreatetime);
                productname.setText(mOrderModels.get(0).mProductModel.mProductName);
                productprasm.setText(model.deparamText());
                productprice.setText(model.mIntension);
                orderprice.setText(mOrderModels.get(0).mPrice);
                Picasso.with(getActivity()).load(model.mImage).placeholder(R.drawable.empty_photo).into(productimage);
                // The first order's distributor ID drives two more requests, one for the carmayor
                // data and one for the merchant base info with the product's type.
                String disId = mOrderModels.get(0).mDistributorModel.mDistributorID;
                App.getInstance().getService("Other_Service", OtherService.class).asyncGetCarmayor(this, disId);
                App.getInstance().getService("Other_Service", OtherService.class).asyncGetMerchantBaseInfo(this, "0", disId, model.mType);
            }
            // Hidden even when the cached list is empty, so the overlay never stays stuck after
            // this event.
            mProgressContainer.setVisibility(View.GONE);
        } else if ("Pro_OrderList_TeamBuy".equalsIgnoreCase(event
                .getPropertyName())) {
            mProgressContainer.setVisibility(View.GONE);
            // After a team-buy state change, the order list fragment found by its class-name tag
            // is refreshed if it is still in the fragment manager.
            BaseOrderListFragment fragment = (BaseOrderListFragment) getFragmentManager()
                    .findFragmentByTag(BaseOrderListFragment.class.getName());
            if (fragment != null) {
                fragment.onRefresh();
            }
        } else if ("Pro_DistributorInfo".equalsIgnoreCase(event.getPropertyName())) {
            // Chat name and nickname, used by the distributor chat and the group chat.
            mDisName = ((DistributorModel) event.getNewValue()).mUserNameHX;
            mDisNickName = ((DistributorModel) event.getNewValue()).mNickName;
        } else if ("Get_Carmayor_success".equalsIgnoreCase(event
                .getPropertyName())) {
            // Kept for the chat buttons, and also saved as a chat user profile under the same name
            // and nickname.
            mMap = (Map<String, String>) event.getNewValue();
            com.easemob.chatuidemo.domain.User user = new com.easemob.chatuidemo.domain.User();
            user.setUsername(mMap.get("usernamehx"));
            user.setNick(mMap.get("nickname"));
            UserUtils.saveUserInfo(user);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if(id == R.id.btnGift) {
            showGiftPop();
        } else if (id == R.id.for_btn) {
            // The tag is the order that the adapter bound last; a null tag means no order row was
            // bound and the click is ignored.
            if (v.getTag() != null && v.getTag() instanceof OrderModel) {
                final OrderModel model = (OrderModel) v.getTag();
                // State 1 either confirms the team buy (merchant) or opens a refund form
                // (customer); states 2 and 3 show refund details; state 4 opens the comment page.
                switch (model.mState) {
                    case 1:
                        // ClientType "1" counts as a merchant, the same test the adapter uses to
                        // label the button.
                        boolean isMerchant = CarmayorSite.ClientType.equals("1");
                        if (isMerchant) {
                            final EditText editText = new EditText(getActivity());
                            AlertDialog.Builder inputDialog = new AlertDialog.Builder(getActivity());
                            inputDialog.setTitle("请输入密码").setIcon(android.R.drawable.ic_dialog_info).setView(
                                    editText).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // An empty password only shows a toast; the standard
                                    // AlertDialog still closes after the button tap.
                                    if (TextUtils.isEmpty(editText.getText())) {
                                        T.showShort(getActivity(), "请输入密码");
                                    } else {
                                        mProgressContainer.setVisibility(View.VISIBLE);
                                        // The overlay shown here is not hidden in this method; a
                                        // later result event has to hide it.
                                        App.getInstance().getService("Order_Service", OrderService.class).asyncTradestate(
                                                OrderDetailFragment.this, model.mOrderID, editText.getText()
                                                        .toString());
                                    }
                                }
                            }).setNegativeButton("取消", null).show();
                        } else {
                            Bundle bundle = new Bundle();
                            // The whole order is passed to the refund form under the key
                            // "product".
                            bundle.putSerializable("product", model);
                            jumpTo(RefundFragment.create(bundle));
                        }
                        break;
                    case 2:
                    case 3:
                        jumpTo(RefundDeatilFragment.newInstance(model.mOrderID));
                        break;
                    case 4:
                        // Commenting is offered only when the product's own state is 0; otherwise
                        // the tap does nothing.
                        if (model.mProductModel.mState == 0) {
                            jumpTo(CommentCarPriceFragment.create(model.mOrderID, model.mProductModel.mBrandID,
                                    model.mProductModel.mSaleProductID));
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        if (id == R.id.btnContact) {
            // mMessagePopWin comes from the base fragment; it is shown at the bottom, lifted by
            // the button's height.
            mMessagePopWin.showAtLocation(v, Gravity.BOTTOM, 0, -v.getHeight());
        }
        // One-to-one chat: ClientType "0" chats with the distributor, and other client types chat
        // with the order's member, whose chat name is the user name plus "_c", for example "alice"
        // becomes "alice_c".
        if (id == R.id.btnBottom) {
            mMessagePopWin.dismiss();
            Intent intent = new Intent(App.getInstance().getContext(), ChatActivity.class);
            if ("0".equals(CarmayorSite.ClientType)) {
                // Returns before starting anything while the distributor names have not arrived
                // yet.
                if (TextUtils.isEmpty(mDisName) || TextUtils.isEmpty(mDisNickName)) {
                    return;
                }
                mProgressContainer.setVisibility(View.VISIBLE);
                intent.putExtra("toUsername", mDisName);
                intent.putExtra("toNickname", mDisNickName);
                User user = App.getInstance().getUserService().getCurrentUser();
                intent.putExtra("username", user.mUserNameHX);
                intent.putExtra("nickname", user.mNickName);
                intent.putExtra("avator", user.mAvatar);
            } else {
                // The member comes from the first cached order, the same entry that propertyChange
                // shows.
                List<OrderModel> mOrderModels = (List<OrderModel>) App.getInstance().getDataCacheService().get(
                        "Data_Order_Detail");
                if (mOrderModels != null && mOrderModels.size() > 0) {
                    String nickname = mOrderModels.get(0).mMemberModel.mNickName;
                    String usernamehx = mOrderModels.get(0).mMemberModel.mUserName + "_c";
                    if (TextUtils.isEmpty(nickname) || TextUtils.isEmpty(usernamehx)) {
                        return;
                    }
                    intent.putExtra("toUsername", usernamehx);
                    intent.putExtra("toNickname", nickname);
                    User user = App.getInstance().getUserService().getCurrentUser();
                    intent.putExtra("username", user.mUserNameHX);
                    intent.putExtra("nickname", user.mNickName);
                    intent.putExtra("avator", user.mAvatar);
                }
            }
            // The overlay is shown and hidden around the start call, so it only flashes while the
            // chat activity starts.
            getActivity().startActivity(intent);
            mProgressContainer.setVisibility(View.GONE);
        } else if(id == R.id.btnCenter_one) {
            mMessagePopWin.dismiss();
            if (mMap != null && mMap.containsKey("usernamehx") && mMap.containsKey("nickname")) {
                mProgressContainer.setVisibility(View.VISIBLE);
                Intent intent = new Intent(App.getInstance().getContext(), ChatActivity.class);
                intent.putExtra("toUsername", mMap.get("usernamehx"));
                intent.putExtra("toNickname", mMap.get("nickname"));
                User user = App.getInstance().getUserService().getCurrentUser();
                intent.putExtra("username", user.mUserNameHX);
                intent.putExtra("nickname", user.mNickName);
                intent.putExtra("avator", user.mAvatar);
                getActivity().startActivity(intent);
                mProgressContainer.setVisibility(View.GONE);
            }
        } else if(id == R.id.btnTop) {
            mMessagePopWin.dismiss();
            // The group chat needs both the mMap user and the distributor, as both are group
            // members.
            if (mMap != null && mMap.containsKey("usernamehx") && mMap.containsKey("nickname") &&
                    !TextUtils.isEmpty(mDisName) && !TextUtils.isEmpty(mDisNickName)) {
                mProgressContainer.setVisibility(View.VISIBLE);
                // Group creation and the activity start run on a worker thread, and overlay and
                // toast updates are posted back with runOnUiThread.
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            // 创建一个临时群
                            User user = App.getInstance().getUserService().getCurrentUser();
                            // The three members are the user from mMap, the distributor and the
                            // current user's mUserNameHX.
                            String[] member = {mMap.get("usernamehx"), mDisName, user.mUserNameHX};
                            // Name and description are the same fixed text; the group is private
                            // to the three members.
                            EMGroup group = EMGroupManager.getInstance().createPrivateGroup("临时会话群", "临时会话群", member, false);
                            final String groupId = group.getGroupId();

                            Intent intent = new Intent(App.getInstance(), ChatActivity.class);
                            // it is group chat
                            intent.putExtra("chatType", ChatActivity.CHATTYPE_GROUP);
                            intent.putExtra("groupId", groupId);
                            // The fragment may have been detached while the group was created;
                            // then the chat is not started and the overlay is left as it is.
                            final Activity activity = getActivity();
                            if (activity == null)
                                return;
                            startActivityForResult(intent, 0);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mProgressContainer.setVisibility(View.GONE);
                                }
                            });
                        } catch (EaseMobException e) {
                            e.printStackTrace();
                            final Activity activity = getActivity();
                            if (activity == null)
                                return;
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    T.showShort(activity, "发起群聊失败，请重新尝试");
                                    mProgressContainer.setVisibility(View.GONE);
                                }
                            });
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * Flattens each cached order into four rows in a fixed order: distributor, order, product,
     * then total. For example, two orders give eight rows, with the second order's distributor at
     * position 4.
     */
    private class OrderDetailAdapter extends BaseAdapter {

        /**
         * Taken when the adapter is constructed, so it must be created while the fragment has an
         * activity.
         */
        LayoutInflater mInflater = getActivity().getLayoutInflater();

        /**
         * Rebuilt from the data cache on every call, and getCount, getItem and getItemViewType
         * each call it, so positions stay consistent only while the cached list does not change.
         */
        public List<Object> getItems() {
            List<OrderModel> models = (List<OrderModel>) App.getInstance()
                    .getDataCacheService().get("Data_Order_Detail");
            List<Object> objects = new ArrayList<Object>();
            if (models != null) {
                for (int i = 0; i < models.size(); i++) {
                    OrderModel order = models.get(i);
                    objects.add(order.mDistributorModel);
                    objects.add(order);
                    objects.add(order.mProductModel);
                    TotalModel total = new TotalModel();
                    total.model = order;
                    total.orderState = order.mState;
                    // The total is parsed from the price string; a non-numeric price throws
                    // NumberFormatException out of this method.
                    total.total = Double.parseDouble(order.mPrice );
                    objects.add(total);
                }
            }

            return objects;
        }

        @Override
        public int getCount() {
            return getItems() != null ? getItems().size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return getItems() != null ? getItems().get(position) : 0;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Four types, 0 to 3, matching the four row classes that getItems produces.
            return 4;
        }

        @Override
        public int getItemViewType(int position) {
            // The row type is chosen by the class of the row object; 4 is given only for an object
            // of another class, which getItems never adds.
            return getItems().get(position) instanceof DistributorModel ? 0
                    : (getItems().get(position) instanceof OrderModel ? 1
                    : (getItems().get(position) instanceof ProductModel ? 2
                    : (getItems().get(position) instanceof TotalModel ? 3
                    : 4)));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Works in two steps: first inflate a view or reuse convertView and take its holder,
            // then bind the row's model into that holder.
            View view = null;
            Header header = null;
            Item item = null;
            Footer footer = null;
            TotalHolder total = null;
            int type = getItemViewType(position);
            switch (type) {
                case 0:
                    if (convertView == null) {
                        header = new Header();
                        view = mInflater
                                .inflate(R.layout.order_detail_item3, null);
                        header.name = (TextView) view
                                .findViewById(R.id.txtDisName);
                        header.adress = (TextView) view
                                .findViewById(R.id.txtDisAdress);
                        header.nickname = (TextView) view
                                .findViewById(R.id.txtDisNickName);
                        header.phone = (TextView) view
                                .findViewById(R.id.txtDisPhone);
                        view.setTag(header);
                    } else {
                        view = convertView;
                        // A reused view's holder is taken only when its tag has the expected
                        // class; otherwise the holder stays null.
                        if (view.getTag() instanceof Header) {
                            header = (Header) view
                                    .getTag();
                        }
                    }
                    break;
                case 1:
                    if (convertView == null) {
                        footer = new Footer();
                        view = mInflater
                                .inflate(R.layout.order_detail_item, null);
                        footer.price = (TextView) view
                                .findViewById(R.id.txtOrderPrice);
                        footer.num = (TextView) view
                                .findViewById(R.id.txtOrderNum);
                        footer.time = (TextView) view
                                .findViewById(R.id.txtTime);
                        footer.title1 = (TextView) view.findViewById(R.id.title1);
                        footer.title2 = (TextView) view.findViewById(R.id.title2);
                        footer.titleContainer = view.findViewById(R.id.titleContainer);
                        view.setTag(footer);
                    } else {
                        view = convertView;
                        if (view.getTag() instanceof Footer) {
                            footer = (Footer) view.getTag();
                        }
                    }
                    break;

                case 2:
                    if (convertView == null) {
                        item = new Item();
                        view = mInflater.inflate(R.layout.order_item, null);
                        item.name = (TextView) view.findViewById(R.id.txtProductName);
                        item.image = (ImageView) view.findViewById(R.id.image);
                        item.deparam[0] = (TextView) view.findViewById(R.id.deparam0);
                        item.deparam[1] = (TextView) view.findViewById(R.id.deparam1);
                        item.deparam[2] = (TextView) view.findViewById(R.id.deparam2);
                        item.deparam[3] = (TextView) view.findViewById(R.id.deparam3);
                        item.price = (TextView) view.findViewById(R.id.txtPrice);
                        item.num = (TextView) view.findViewById(R.id.txtNum);
                        item.for_btn = (TextView) view.findViewById(R.id.for_btn);
                        // Set here on creation and again while binding, so reused rows also send
                        // clicks to the fragment.
                        item.for_btn.setOnClickListener(OrderDetailFragment.this);
                        view.setTag(item);
                    } else {
                        view = convertView;
                        if (view.getTag() instanceof Item) {
                            item = (Item) view.getTag();
                        }
                    }
                    break;
                case 3:
                    if (convertView == null) {
                        view = mInflater.inflate(R.layout.order_detail_item4,
                                null);
                        total = new TotalHolder();
                        total.txtOrderTotal = (TextView) view
                                .findViewById(R.id.txtOrderTotal);
                        view.setTag(total);
                    } else {
                        view = convertView;
                        if (view.getTag() instanceof TotalHolder) {
                            total = (TotalHolder) view
                                    .getTag();
                        }
                    }
                    break;
            }
            // Fetched again by position after the view step; getItems rebuilds the list for this
            // call.
            Object model = getItem(position);
            // Any exception while binding, such as a null holder or an unparsable number, is
            // logged under "message", and the partly bound view is still returned.
            try {
                switch (type) {
                    case 0:
                        DistributorModel disModel = (DistributorModel) model;
                        header.name.setText(disModel.mDistributorName);
                        header.adress.setText(disModel.mAddress);
                        header.nickname.setText(disModel.mNickName);
                        header.phone.setText(disModel.mPhone);
                        break;

                    case 1:
                        final OrderModel orderModel = (OrderModel) model;
                        // Recorded so that the product row bound after it can read this order's
                        // state; product rows use whichever order row was bound most recently.
                        mOrder = orderModel;
                        footer.num.setText(orderModel.mOrderNum);
                        // The pattern groups by thousands and keeps two decimals, so "1234567.5"
                        // shows as "￥1,234,567.50" with default-locale separators.
                        footer.price.setText("￥" + new DecimalFormat("###,###,###,##0.00").format(Double
                                .parseDouble(orderModel.mPrice )));
                        footer.time.setText(orderModel.mCreatetime);
                        // Only the first promotion is shown, with line breaks turned into spaces;
                        // an empty list shows the no-promotion text.
                        if (orderModel.mPromoteModels.size() > 0) {
                            footer.title1.setText(orderModel.mPromoteModels.get(0).mTitle + orderModel.mPromoteModels
                                    .get(0).mContent.replace("\n", " "));
                        } else {
                            footer.title1.setText("暂无促销信息");
                        }
                        if (orderModel.mDiscountModels.size() > 0) {
                            footer.title2.setText(orderModel.mDiscountModels.get(0).mTitle + orderModel
                                    .mDiscountModels.get(
                                            0).mContent.replace("\n", " "));
                        } else {
                            footer.title2.setText("暂无优惠信息");
                        }
                        // A tap puts both label lists into the data cache and adds a LabelFragment
                        // over R.id.container on the back stack; nothing happens when both lists
                        // are null or empty.
                        footer.titleContainer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                List<LabelModel> mDiscounts = orderModel.mDiscountModels;
                                List<LabelModel> mPromotes = orderModel.mPromoteModels;
                                if (mDiscounts != null && mDiscounts.size() > 0 || mPromotes != null && mPromotes
                                        .size() > 0) {
                                    App.getInstance().getDataCacheService().put("Data_ProductDetail_Discount",
                                            mDiscounts);
                                    App.getInstance().getDataCacheService().put("Data_ProductDetail_Promote",
                                            mPromotes);
                                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                                    ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_in, R.anim.fade_out,
                                            R.anim.fade_out);
                                    ft.addToBackStack(null);
                                    LabelFragment fragment = new LabelFragment();
                                    ft.add(R.id.container, fragment, fragment.getClass().getName());
                                    ft.commit();
                                }
                            }
                        });
                        break;
                    case 2:
                        ProductModel mProductModel = (ProductModel) model;
                        item.name.setText(mProductModel.mProductName);
                        item.num.setText("X" + mProductModel.mNum);
                        Picasso.with(getActivity()).load(mProductModel.mImage).placeholder(R.drawable.empty_photo).into(item.image);
                        item.price.setText(new DecimalFormat("###,###,###,##0.00").format(Double.parseDouble(mProductModel
                                .mIntension )));

                        // At most four parameter lines are filled, because only four deparam views
                        // are wired in the holder.
                        int min = Math.min(4, mProductModel.mDeparam.size());
                        for (int i = 0; i < min; i++) {
                            ProductModel.Deparam mDeparam = mProductModel.mDeparam
                                    .get(i);
                            item.deparam[i].setText(mDeparam.mDeparamName + ":  " + mDeparam.mDeparamValue);
                        }

                        // Label by order state: 1 is confirm team buy for merchants and apply for
                        // refund for others, 2 is refund pending, 3 is refund done, 4 is comment
                        // (hidden for merchants), and any other state hides the button. With no
                        // order bound, the button keeps its old state.
                        if (OrderDetailFragment.this.mOrder != null) {
                            boolean isMerchant = CarmayorSite.ClientType.equals("1");
                            switch (OrderDetailFragment.this.mOrder.mState) {
                                case 1:
                                    item.for_btn.setText(isMerchant ? "确定团购" : "申请退款");
                                    item.for_btn.setVisibility(View.VISIBLE);
                                    break;

                                case 2:
                                    item.for_btn.setText("待退款");
                                    item.for_btn.setVisibility(View.VISIBLE);
                                    break;

                                case 3:
                                    item.for_btn.setText("退款成功");
                                    item.for_btn.setVisibility(View.VISIBLE);
                                    break;
                                case 4:
                                    item.for_btn.setText("评论");
                                    item.for_btn.setVisibility(isMerchant ? View.GONE : View.VISIBLE);
                                    break;

                                default:
                                    item.for_btn.setVisibility(View.GONE);
                                    break;
                            }
                        }
                        // onClick reads this tag to choose the action, so the tag and the label
                        // both come from the same order.
                        item.for_btn.setTag(OrderDetailFragment.this.mOrder);
                        item.for_btn.setOnClickListener(OrderDetailFragment.this);
                        break;
                    case 3:
                        TotalModel totalModel = (TotalModel) model;
                        // Formatted with the same pattern as the order price.
                        total.txtOrderTotal.setText("￥" + new DecimalFormat("###,###,###,##0.00")
                                .format(totalModel.total));
                        break;
                }
            } catch (Exception e) {
                Log.e("message", e);
            }

            return view;
        }

    }

    class Header {
        TextView name;
        TextView adress;
        TextView nickname;
        TextView phone;
    }

    class Item {
        TextView name, price, num;
        /**
         * Sized for ten views, but getView wires and fills only the first four.
         */
        TextView deparam[] = new TextView[10];
        ImageView image;
        TextView for_btn;
    }

    class Footer {
        TextView title1;
        TextView title2;
        TextView price;
        TextView num;
        TextView time;
        View titleContainer;
    }

    class TotalHolder {
        TextView txtOrderTotal;
    }

    /**
     * Row object for the total line; getView reads only total, while model and orderState are
     * filled by getItems.
     */
    class TotalModel {
        OrderModel model;
        int orderState = 0;
        double total = 0.00d;
    }

}
