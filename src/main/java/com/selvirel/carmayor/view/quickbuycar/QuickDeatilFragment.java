/*
 * Shows one quick-buy request in detail (its user, brand, series, car type, notice and up to three
 * progress steps) and lets the user open a group chat about it or jump to related screens. create
 * packs the Quick and a mode flag into the arguments. init binds the views, registers click
 * listeners and then either fills the screen at once or asks ProductService for fresh detail.
 * Service results come back through propertyChange, which updates the shared fields quick,
 * CarTypeId and xingmap. The chat button builds a private chat group on a background thread,
 * reports it through OtherService and then opens ChatActivity.
 */
package com.selvirel.carmayor.view.quickbuycar;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.easemob.exceptions.EaseMobException;
import com.selvirel.carmayor.App;
import com.selvirel.carmayor.R;
import com.selvirel.carmayor.model.Quick;
import com.selvirel.carmayor.model.User;
import com.selvirel.carmayor.model.UserTuan;
import com.selvirel.carmayor.service.DataCacheService;
import com.selvirel.carmayor.service.OtherService;
import com.selvirel.carmayor.service.ProductService;
import com.selvirel.carmayor.util.T;
import com.selvirel.carmayor.view.BaseCommonFragment;
import com.selvirel.carmayor.view.home.HomeMapFragment;
import com.selvirel.carmayor.view.product.CommentListFragment;
import com.selvirel.carmayor.view.product.ProductDetailFragment;
import com.selvirel.carmayor.view.product.ProductListFragment;

import java.beans.PropertyChangeEvent;
import java.util.List;
import java.util.Map;

/**
 * Title: QuickDeatilFragment
 * Description:快购详情
 */
public class QuickDeatilFragment extends BaseCommonFragment {

    /**
     * The request on screen; set from the arguments in init and replaced whenever a "QuickDetail"
     * event arrives.
     */
    private Quick quick;
    /**
     * Mode from the arguments: 0 shows the passed Quick as it is, 1 fetches its detail by Id and
     * waits for the "QuickDetail" event.
     */
    private int to;
    private TextView dian1,dian2,dian3,title1, title2, title3, time1, time2,notice,titles3, username,shanghu,
            chexi,chexing, pinpai,userpinpai,num,usernum;
    private ImageView headview,lianxi;
    private LinearLayout bu1, bu2, bu3, Usertuan;
    /**
     * Car type id used for product detail and the group upload; set from a non-empty quick.CarId
     * or from a "Home_CarXing" selection, and stays null until then.
     */
    private String CarTypeId = null;
    private String brand,xi;
    private String id_2,BrandId = null;
    private View mProgressContainer;
    private TextView xiaoxi_num,tuanyou,xiangqing;
    /**
     * Filled by the "Pro_Product_User" event.
     */
    private List<UserTuan> userlist = null;
    /**
     * Car-type selection map; read from the cache in refresh and replaced by each accepted
     * "Home_CarXing" event.
     */
    private Map<String, String> xingmap;

    /**
     * Packs the Quick under "model" and the mode under "to" so that init can read both back from
     * getArguments; the Quick must therefore be Serializable.
     */
    public static QuickDeatilFragment create(Quick quick, int to){
        QuickDeatilFragment fragment = new QuickDeatilFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("model", quick);
        bundle.putInt("to", to);
        fragment.setArguments(bundle);
        return  fragment;
    }
    @Override
    protected int getLayoutID() {
        return R.layout.quickdeatilfragment;
    }

    @Override
    protected void init() {
        super.init();
        // Views are bound before anything else so that setDetail, which may run a few lines below,
        // finds them set.
        initview();
        mProgressContainer = findViewById(R.id.progressContainer);
        goloding();

        xiaoxi_num = (TextView) findViewById(R.id.xiaoxi_num);

        // Arguments exist only when the fragment was built through create.
        quick = (Quick)getArguments().getSerializable("model");
        to = getArguments().getInt("to");
        Usertuan = (LinearLayout) findViewById(R.id.Usertuan) ;

        // Each view listed here sends its clicks to onClick, which dispatches by id; a view left
        // out of this array does nothing when tapped.
        int[] ids = new int[] {
                R.id.quick_lianxi,
                R.id.quick_you,
                R.id.quick_shang,
                R.id.quick_godetail,
                R.id.quick_car_type,
                R.id.Usertuan


        };

        for (int id : ids) {
            findViewById(id).setOnClickListener(this);
        }
        // Any mode other than 0 or 1 leaves the labels unfilled.
        if(to == 0)
            setDetail();
        else if(to == 1)
            App.getInstance().getService("Product_Service", ProductService.class).asyncQuickDetail(this,quick.Id);
    }
    /**
     * Needs initview to have run and quick to be set. It copies the request's fields into the
     * labels and shows one progress row per entry of stateList, for sizes 1 to 3 only.
     */
    public void setDetail(){


        // An empty name keeps whatever text the label already has.
        if(!quick.Name.equals(""))
            username.setText(quick.Name);
        userpinpai.setText(quick.BrandName);
        usernum.setText(quick.count);
        num.setText(quick.commentsize);
        pinpai.setText(quick.BrandName);
        chexi.setText(quick.SeriesName);
        chexing.setText(quick.CarName);
        // An empty CarId leaves CarTypeId as it was, so an earlier selection survives.
        if(!quick.CarId.equals(""))
            CarTypeId = quick.CarId;
        notice.setText(quick.notice);

        // Only the single-step case colours step 1 blue. For sizes 2 and 3, step 1 keeps its
        // default colour and planstep decides which later step is highlighted.
        if(quick.stateList.size() == 1){
            bu1.setVisibility(View.VISIBLE);
            title1.setText(quick.stateList.get(0).title);
            time1.setText(quick.stateList.get(0).subTitle);
            title1.setTextColor(getResources().getColor(R.color.blue5));
            time1.setTextColor(getResources().getColor(R.color.blue5));
            dian1.setBackground(getResources().getDrawable(R.drawable.txt_tag_shape));
        }else if (quick.stateList.size() == 2){
            bu1.setVisibility(View.VISIBLE);
            bu2.setVisibility(View.VISIBLE);
            title1.setText(quick.stateList.get(0).title);
            time1.setText(quick.stateList.get(0).subTitle);
            title2.setText(quick.stateList.get(1).title);
            time2.setText(quick.stateList.get(1).subTitle);
        }else if(quick.stateList.size() == 3){
            bu1.setVisibility(View.VISIBLE);
            bu2.setVisibility(View.VISIBLE);
            bu3.setVisibility(View.VISIBLE);
            title1.setText(quick.stateList.get(0).title);
            time1.setText(quick.stateList.get(0).subTitle);
            title2.setText(quick.stateList.get(1).title);
            time2.setText(quick.stateList.get(1).subTitle);
            title3.setText(quick.stateList.get(2).title);
            titles3.setText(quick.stateList.get(2).subTitle);
        }
        // planstep "1" highlights row 2 and "2" highlights row 3. For example, three states with
        // planstep "2" show all three rows with the third one in blue.
        if(quick.planstep.equals("1")){
            title2.setTextColor(getResources().getColor(R.color.blue5));
            time2.setTextColor(getResources().getColor(R.color.blue5));
            dian2.setBackground(getResources().getDrawable(R.drawable.txt_tag_shape));
        }else if(quick.planstep.equals("2")){
            title3.setTextColor(getResources().getColor(R.color.blue5));
            titles3.setTextColor(getResources().getColor(R.color.blue5));
            dian3.setBackground(getResources().getDrawable(R.drawable.txt_tag_shape));

        }
    }

    @Override
    public void refresh() {
        // Reuses the car-type selection cached under "Data_HomeCarxing" and sends it to the
        // service again; nothing happens when the cache holds none.
        xingmap= (Map<String, String>) App.getInstance().getService("DataCache_Service", DataCacheService.class).get("Data_HomeCarxing");
        if (xingmap != null) {
            App.getInstance().getService("Product_Service", ProductService.class).asyncToCarXing(this, xingmap);
        }
    }

    /**
     * Dispatches service results by property name, ignoring case.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        super.propertyChange(evt);
        if ("Home_CarXing".equalsIgnoreCase(evt.getPropertyName())) {
            Map<String, String> object = (Map<String, String>) evt.getNewValue();
            // A selection with an empty name is ignored. Otherwise CarTypeId is updated before
            // asyncSelectquickcar uses it.
            if(!object.get("name").equals("")){
                chexing.setText(object.get("name"));
                CarTypeId = object.get("id");
                xingmap = object;
                App.getInstance().getService("Product_Service", ProductService.class).asyncSelectquickcar(this, quick.Id, CarTypeId);
            }
        }else if("QuickDetail".equalsIgnoreCase(evt.getPropertyName())){
            // The fresh Quick replaces the one from the arguments. Its comments are requested with
            // "0" and "10" as the first two arguments, and the screen is filled without waiting
            // for that reply.
            quick = (Quick) evt.getNewValue();
            App.getInstance().getService("Product_Service", ProductService.class).asyncGetProductComment(this, "0", "10", quick.BrandId, quick.SeriesId, quick.CarId, quick.UserId);
            setDetail();
        }else if("Pro_Product_User".equalsIgnoreCase(evt.getPropertyName())){
            userlist = (List<UserTuan>) evt.getNewValue();
        }
    }
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.quick_lianxi) {
            // Chatting requires a logged-in user; otherwise only a toast is shown.
            if (App.getInstance().getUserService().isLogin()) {
                // The unread badge is hidden and the progress view shown before the background
                // work starts.
                xiaoxi_num.setVisibility(View.GONE);
                mProgressContainer.setVisibility(View.VISIBLE);
                // Creating the chat group is a blocking call, so it runs on a new thread.
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            User user = App.getInstance().getUserService().getCurrentUser();
                            SharedPreferences userinfo = App.getInstance().getSharedPreferences("user_info",
                                    0);
                            String hxid = "";
                            System.out.println();
                            EMGroup group = null;
                            String rooname = "";
                            String cartyId = "";

                            // Room name comes from the car-type label, or from the series label
                            // when the car type is empty. For car type "X5", the group is named
                            // 'X5' (quotes included) followed by the groupchat string.
                            if(!chexing.getText().toString().equals(""))
                                rooname =chexing.getText().toString();
                            else
                                rooname =chexi.getText().toString();

                            if(CarTypeId != null)
                                cartyId = CarTypeId;
                            // With both the request owner's and the super-tuan's chat names
                            // present, the group starts with three members and the supertuanid is
                            // reported; otherwise it starts with two members and "" is reported in
                            // its place.
                            if (!quick.UserHxname.equals("") && !quick.supertuanname.equals("")) {
                                String[] groupers = new String[] {quick.UserHxname,quick.supertuanname,
                                        userinfo.getString("usernameHX", "")};// 群组初始成员，如果只有自己传空数组即可
                                group = EMGroupManager.getInstance().createPrivateGroup("'"+rooname+"'"
                                                +getResources().getString(R.string.groupchat),user.mNickName,
                                        groupers, false);
                                // Registers the new group id with the back end together with
                                // brand, car type (or "" when none is chosen) and user of this
                                // request.
                                App.getInstance()
                                        .getService("Other_Service", OtherService.class)
                                        .asyncuplodegroup(QuickDeatilFragment.this, quick.BrandId, group.getGroupId(),cartyId,quick.UserId,quick.supertuanid);
                            } else {
                                String[] groupers = new String[]{quick.UserHxname,
                                        userinfo.getString("usernameHX", "")};// 群组初始成员，如果只有自己传空数组即可
                                group = EMGroupManager.getInstance().createPrivateGroup("'"+rooname+"'"
                                                +getResources().getString(R.string.groupchat),user.mNickName,
                                        groupers, false);
                                App.getInstance()
                                        .getService("Other_Service", OtherService.class)
                                        .asyncuplodegroup(QuickDeatilFragment.this, quick.BrandId, group.getGroupId(),cartyId,quick.UserId,"");

                            }
                            hxid = group.getGroupId();//创建好后获取群组id
                            group.setDescription(user.mNickName);
                            Intent it = new Intent(App.getInstance(),
                                    ChatActivity.class);
                            // 2 = group chat
                            it.putExtra("chatType", ChatActivity.CHATTYPE_GROUP);
                            it.putExtra("groupId",
                                    hxid);
                            // The user may have left while the group was created.
                            final Activity activity = getActivity();
                            if (activity == null)
                                return;
                            startActivityForResult(it, 0);
                            // The progress view is changed on the UI thread because Android views
                            // may only be touched there.
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    mProgressContainer.setVisibility(View.GONE);
                                }
                            });
                        } catch (EaseMobException e) {
                            // Only EaseMobException is caught. The failure toast and the hiding of
                            // the progress view happen only while the fragment is still attached.
                            e.printStackTrace();
                            final Activity activity = getActivity();
                            if (activity != null)
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    T.showShort(activity,
                                            R.string.Group_chat_failure);
                                    mProgressContainer.setVisibility(View.GONE);
                                }
                            });

                        }
                    }
                }).start();
            }else {
                T.showShort(getActivity(), R.string.islogin);
            }
        }else if(v.getId() == R.id.quick_shang){
            // The merchant button and the quick_you button open the same map screen, with first
            // argument 0 or 1 respectively and "0" as the second.
            jumpTo(new HomeMapFragment(0,"0"));
        }else if(v.getId() == R.id.quick_you){
            jumpTo(new HomeMapFragment(1,"0"));
        }else if(v.getId() == R.id.quick_godetail){
            // Opens product detail for CarTypeId in mode 1; the else branch shows a toast asking
            // the user to pick a car type.
            if(!chexing.getText().equals("")) {
                jumpTo(ProductDetailFragment.create(CarTypeId,1));
            }else {
                T.showShort(getActivity(), R.string.select_cartype);
            }
        }else if (v.getId() == R.id.quick_car_type) {
            // Opens the car-type list for this request's series; a selection made there can return
            // through the "Home_CarXing" event.
            jumpTo(ProductListFragment.create(quick.SeriesId, 1, 1));
        }else if(v.getId() == R.id.Usertuan){
            // Opens the comments filtered by this request's brand, series, car and user.
            jumpTo(new CommentListFragment(quick.BrandId, quick.SeriesId, quick.CarId, quick.UserId));
        }
    }
    /**
     * Caches every view setDetail and onClick use. quick_car_type serves both as the car-type
     * label and as a click target.
     */
    private void initview() {
        username = (TextView) findViewById(R.id.quick_name);
        userpinpai = (TextView) findViewById(R.id.quick_head_pin);
        usernum = (TextView) findViewById(R.id.quick_head_num);
        notice = (TextView) findViewById(R.id.txt_notice);
        pinpai = (TextView) findViewById(R.id.quick_pinpai);
        chexi = (TextView)findViewById(R.id.quick_chexi);
        chexing = (TextView) findViewById(R.id.quick_car_type);
        num =(TextView)findViewById(R.id.comment_num);

        time1 = (TextView) findViewById(R.id.quick_time_1);
        title1 = (TextView) findViewById(R.id.quick_txt_1);
        dian1 = (TextView)findViewById(R.id.quick_dian_1);
        time2 = (TextView) findViewById(R.id.quick_time_2);
        title2 = (TextView) findViewById(R.id.quick_txt_2);
        dian2 = (TextView) findViewById(R.id.quick_dian_2);
        title3 = (TextView) findViewById(R.id.quick_txt_addres);
        titles3 =(TextView) findViewById(R.id.quick_txt_date);
        dian3 = (TextView) findViewById(R.id.quick_dian_3);

        bu1 = (LinearLayout) findViewById(R.id.quick_bu_1);
        bu2 = (LinearLayout) findViewById(R.id.quick_bu_2);
        bu3 = (LinearLayout) findViewById(R.id.quick_bu_3);

        headview = (ImageView) findViewById(R.id.quick_headview);
        lianxi = (ImageView) findViewById(R.id.quick_lianxi);
        tuanyou = (TextView) findViewById(R.id.quick_you);
        shanghu = (TextView) findViewById(R.id.quick_shang);
        xiangqing = (TextView) findViewById(R.id.quick_godetail);
    }

}
