/*
 * Drives the member page: it shows either a login and register panel or the user's nickname and
 * avatar, and turns taps on its menu entries into navigation, most of which is refused with a
 * toast until the user is logged in. State comes from the user service in init, then from
 * property-change events raised by service calls and from two local broadcasts. These events and
 * broadcasts flip the islogin flag, the visible panel and the cached mall address in mMap.
 * Changing the avatar is a chain: the avatar tap opens a popup whose buttons start the camera
 * (request 1) or the gallery (request 2). The chosen image goes to the system crop (request 3),
 * the cropped file is uploaded, and the upload event calls setAvatar, which posts the new url and
 * updates preferences and the current user. mLastSavePhotoPath is rewritten at each step of that
 * chain and names the file the next step reads.
 */
package com.selvirel.carmayor.view.person;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvirel.carmayor.App;
import com.selvirel.carmayor.AsyncTaskEx;
import com.selvirel.carmayor.model.ImageModel;
import com.selvirel.carmayor.model.MemberModel;
import com.selvirel.carmayor.model.User;
import com.selvirel.carmayor.service.CarmayorSite;
import com.selvirel.carmayor.service.OtherService;
import com.selvirel.carmayor.service.UpLoadService;
import com.selvirel.carmayor.util.T;
import com.selvirel.carmayor.util.Util;
import com.selvirel.carmayor.view.BaseCommonFragment;
import com.selvirel.carmayor.view.LoginFragment;
import com.selvirel.carmayor.view.SlidePopWin;
import com.selvirel.carmayor.view.container.SelectAddresFragment;
import com.selvirel.carmayor.view.order.OrderFragment;
import com.selvirel.carmayor.view.pageview.RoundImageView;
import com.selvirel.carmayor.view.person.gift.GiftFragment;
import com.selvirel.carmayor.view.quickbuycar.QuickListFragment;
import com.selvirel.carmayorc.R;
import com.squareup.picasso.Picasso;

import java.beans.PropertyChangeEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 我的界面
 *
 */
public class CarmineFragment extends BaseCommonFragment
{

    /**
     * Progress overlay, made visible before the network requests started here and hidden again by
     * the result branches of propertyChange and by the finally block of setAvatar.
     */
    protected View  mProgressContainer;

    private    RelativeLayout         infolayout;
    private    LinearLayout           isloginlayout;
    private    RoundImageView         headview;
    private    TextView               username;
    private    MemberModel            mMemberModel;
    /**
     * Mirrors the login state last shown on screen; onClick and the upload branch test this flag
     * rather than asking the user service again.
     */
    private    boolean                islogin     = false;
    /**
     * Both receivers are registered in init and unregistered in onDestroyView, so they live
     * exactly as long as the fragment's view.
     */
    private    BroadcastReceiver      mAlterInfoReceiver;
    private    BroadcastReceiver      mLoginReceiver;
    /**
     * 获取mBroadcastReceiver的实例
     *
     * @return BroadcastReceiver实例
     */
    public BroadcastReceiver mBroadcastReceiver()
    {
        // A new receiver is built on every call, so init keeps the instance it registers in
        // mAlterInfoReceiver; onDestroyView can only unregister that same object.
        BroadcastReceiver receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent)
            {
                // The action is matched case-insensitively, and an info change reloads the member
                // state through refresh.
                if ("Action_AlterInfo".equalsIgnoreCase(intent.getAction()))
                {
                    refresh();
                }
            }

        };

        return receiver;
    }

    @Override
    protected int getLayoutID()
    {
        return R.layout.car_minefragment;
    }

    @Override
    protected void handleTokenTimeOut(String msg)
    {
        // This page's own Pro_TokenTimeout branch opens the login screen and shows the message.
    }

    @Override
    protected void init()
    {
        super.init();

        mProgressContainer = (View) findViewById(R.id.progressContainer);
        goloding();

        isloginlayout = (LinearLayout) findViewById(R.id.my_lgoin);
        infolayout = (RelativeLayout) findViewById(R.id.my_info);

        headview = (RoundImageView) findViewById(R.id.user_headview);
        username = (TextView) findViewById(R.id.user_name);
        mAlterInfoReceiver = mBroadcastReceiver();
        // LocalBroadcastManager delivers only broadcasts sent inside this app process, on the same
        // manager instance used for unregistering.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mAlterInfoReceiver, new IntentFilter("Action_AlterInfo"));
        // A login, perhaps of another user, drops the mall address kept for the last one.
        mLoginReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                mMap = null;
            }
        };
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mLoginReceiver, new IntentFilter("Action_Login"));

        // Each of these eleven views gets this fragment as its click listener; btnTop and
        // btnBottom are absent because they belong to the avatar popup built in onClick.
        int[] ids = {R.id.my_head_login, R.id.my_head_regist, R.id.user_headview, R.id.my_quick, R.id.my_Order, R.id.my_addres, R.id.my_mall, R.id.my_voucher, R.id.my_sweep, R.id.mySetting,R.id.my_invite};
        for (int i = 0; i < ids.length; i++)
        {
            findViewById(ids[i]).setOnClickListener(this);
        }

        // The user is read before the login check but only dereferenced in the logged-in branch,
        // where the nickname and avatar are painted.
        User user = App.getInstance().getUserService().getCurrentUser();
        if (!App.getInstance().getUserService().isLogin())
        {
            mProgressContainer.setVisibility(View.GONE);
            isloginlayout.setVisibility(View.VISIBLE);
            infolayout.setVisibility(View.GONE);
            islogin = false;
        }
        else
        {
            if (App.getInstance().getUserService().isLogin())
            {
                mProgressContainer.setVisibility(View.GONE);
                isloginlayout.setVisibility(View.GONE);
                infolayout.setVisibility(View.VISIBLE);
                islogin = true;

                username.setText(user.mNickName);
                // A null or empty avatar url leaves the head view as the layout sets it; otherwise
                // Picasso shows default_avatar until the image loads.
                if (user.mAvatar != null && !user.mAvatar.equals(""))
                {
                    Picasso.with(getActivity()).load(user.mAvatar).placeholder(R.drawable.default_avatar).into(headview);
                }
            }

        }

    }

    @Override
    public void onDestroyView()
    {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getActivity());
        // The null checks plus resetting each field to null keep a second onDestroyView from
        // unregistering the same receiver twice.
        if (mAlterInfoReceiver != null)
        {
            manager.unregisterReceiver(mAlterInfoReceiver);
            mAlterInfoReceiver = null;
        }
        if (mLoginReceiver != null)
        {
            manager.unregisterReceiver(mLoginReceiver);
            mLoginReceiver = null;
        }
        super.onDestroyView();
    }

    @Override
    public void refresh()
    {
        // Both branches call asynclogin with this fragment, the current user id and the updated
        // islogin flag; they differ only in that flag.
        User user = App.getInstance().getUserService().getCurrentUser();
        if (!App.getInstance().getUserService().isLogin())
        {
            islogin = false;
            App.getInstance().getService("Other_Service", OtherService.class).asynclogin(this, user.mUserID, islogin);
        }
        else
        {
            if (App.getInstance().getUserService().isLogin())
            {

                islogin = true;
                App.getInstance().getService("Other_Service", OtherService.class).asynclogin(this, user.mUserID, islogin);
            }
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent event)
    {
        super.propertyChange(event);
        // The event name picks the branch, compared case-insensitively, and super.propertyChange
        // has already run for every event.
        if ("Pro_Success".equalsIgnoreCase(event.getPropertyName()))
        {
            mProgressContainer.setVisibility(View.GONE);
            if(App.getInstance().getUserService().isLogin()) {
                // Kept only while logged in; the my_mall click reads its "url" key, and the
                // Action_Login receiver clears it so the next login fetches a fresh one.
                mMap = (Map<String, Object>) event.getNewValue();
            }
        }
        else if("Member_Info".equalsIgnoreCase(event.getPropertyName())){
            mProgressContainer.setVisibility(View.GONE);
            isloginlayout.setVisibility(View.GONE);
            infolayout.setVisibility(View.VISIBLE);
            islogin = true;
            User user = App.getInstance().getUserService().getCurrentUser();
            username.setText(user.mNickName);
            if (user.mAvatar != null && !user.mAvatar.equals(""))
            {
                Picasso.with(getActivity()).load(user.mAvatar).placeholder(R.drawable.default_avatar).into(headview);
            }
        }
        else if ("Pro_Up_Load_Image".equalsIgnoreCase(event.getPropertyName()))
        {
            if (islogin)
            {
                // Only the first uploaded image is used, and only when the pending target is the
                // head view; type 0 is the one case setAvatar's success branch acts on.
                List<ImageModel> uploads = (List<ImageModel>) event.getNewValue();
                ImageModel model = uploads.get(0);
                if (mCurrentImageView == headview)
                {
                    setAvatar(model.mImgUrl, 0);
                }
            }
        }
        else if ("Pro_Fail".equalsIgnoreCase(event.getPropertyName()))
        {
            mProgressContainer.setVisibility(View.GONE);
        }
        else if ("Pro_Error".equalsIgnoreCase(event.getPropertyName()))
        {

            mProgressContainer.setVisibility(View.GONE);
        }

        else if ("Login_Does".equalsIgnoreCase(event.getPropertyName()))
        {
            // Shows the login panel again and drops the flag, so the gated menu entries start
            // answering with the login toast.
            isloginlayout.setVisibility(View.VISIBLE);
            infolayout.setVisibility(View.GONE);
            islogin = false;

        }
        else if("Pro_TokenTimeout".equalsIgnoreCase(event.getPropertyName())){

            // Opens the login screen, shows the event's message as a toast and sets
            // App.IsOpenLogin to true.
            jumpTo(LoginFragment.create());
            T.showShort(getActivity() ,(String)event.getNewValue());
            App.IsOpenLogin = true;

        }

    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        switch (v.getId())
        {

            case R.id.mySetting:
                // Each gated entry follows the same rule: open the page when islogin is true,
                // otherwise show the islogin string as a short toast.
                if (islogin)
                {

                    CarSettingFragment fratment = new CarSettingFragment();
                    jumpTo(fratment);

                }
                else
                {
                    T.showShort(getActivity(), R.string.islogin);
                }

                break;
            case R.id.btnTop:
                // The popup is dismissed and dropped before the camera starts, so the next avatar
                // tap builds a new one.
                if (null != mTakePhotoWin)
                {
                    mTakePhotoWin.dismiss();
                    mTakePhotoWin = null;
                }
                takePhoto();
                break;
            case R.id.btnBottom:
                if (null != mTakePhotoWin)
                {
                    mTakePhotoWin.dismiss();
                    mTakePhotoWin = null;
                }
                pickPhoto();
                break;
            case R.id.user_headview:
                // Records which image view the photo chain is for; later steps compare this field
                // with headview before cropping or uploading.
                mCurrentImageView = headview;
                mTakePhotoWin = new SlidePopWin(getActivity(), this);
                // The popup is anchored to the bottom of the activity's container view; its top
                // button leads to takePhoto and its bottom button to pickPhoto.
                mTakePhotoWin.showAtLocation((View) getActivity().findViewById(R.id.container), Gravity.BOTTOM, 0, 0);
                mTakePhotoWin.setTop(0, getResources().getString(R.string.head_xiangji));
                mTakePhotoWin.setBottom(0, getResources().getString(R.string.head_xiangce));
                break;
            case R.id.my_head_login:

                jumpToLogin();

                break;
            case R.id.my_head_regist:

                // Register opens from the login page, which logs the new account in on "Action_Register".
                jumpToLogin();
                // Forces the transaction queued by jumpToLogin to run now; findFragmentByTag sees
                // only fragments that have been added, and this click needs the login view at
                // once.
                getFragmentManager().executePendingTransactions();
                LoginFragment login = (LoginFragment) getFragmentManager().findFragmentByTag(LoginFragment.class.getName());
                login.getView().findViewById(R.id.txtRegister).performClick();

                break;
            case R.id.my_quick:
                QuickListFragment queryFragment = new QuickListFragment();
                jumpTo(queryFragment);
                break;
            case R.id.my_Order:
                if (islogin)
                {
                    OrderFragment orderfratment = new OrderFragment();
                    jumpTo(orderfratment);
                }
                else
                {
                    T.showShort(getActivity(), R.string.islogin);

                }

                break;
            case R.id.my_addres:
                jumpTo(new SelectAddresFragment());
                break;
            case R.id.my_mall:
                if (islogin)
                {
                    // Example: with mMap null, or no "url" key, or an empty url string, the
                    // overlay shows and the shop url is requested; with a non-empty "url" value
                    // CreditActivity opens straight away.
                    if(mMap == null || !mMap.containsKey("url") || TextUtils.isEmpty(""+mMap.get("url"))) {
                        mProgressContainer.setVisibility(View.VISIBLE);
                        App.getInstance().getService("Other_Service", OtherService.class).asyncGetCarCoinShopUrl(this);
                    }
                    else{
                        jumpTo(mMap.get("url"));
                    }
                }
                else
                {
                    T.showShort(getActivity(), R.string.islogin);
                }
                break;
            case R.id.my_voucher:
                if (islogin)
                {
                    GiftFragment fragment = new GiftFragment();
                    jumpTo(fragment);

                }
                else
                {
                    T.showShort(getActivity(), R.string.islogin);
                }
                break;
            case R.id.my_sweep:
                if (islogin)
                {
                    // ScanFragment is added over this page instead of replacing it, tagged by its
                    // class name and put on the back stack so Back returns here.
                    FragmentTransaction mFragmentTransaction = getFragmentManager().beginTransaction();
                    mFragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    mFragmentTransaction.addToBackStack(null);
                    mFragmentTransaction.add(R.id.container, new ScanFragment(), ScanFragment.class.getName());
                    mFragmentTransaction.commit();
                }
                else
                {
                    T.showShort(getActivity(), R.string.islogin);
                }
                break;
            case R.id.my_invite:
                if (islogin)
                {
                    InviteMateFragment item = new InviteMateFragment();
                    jumpTo(item);
                }
                else
                {
                    T.showShort(getActivity(), R.string.islogin);
                }
                break;
            default:
                break;
        }
    }
    private Map<String,Object> mMap;
    /**
     * Starts CreditActivity with fixed bar and title colours and the url turned into a string by
     * concatenation, then sets the static listener on CreditActivity.
     */
    private void jumpTo(Object url){

        Intent i = new Intent();
        i.setClass(getActivity(), CreditActivity.class);
        i.putExtra("navColor", "#f5f5f5");
        i.putExtra("titleColor", "#21292c");
        i.putExtra("url", ""+url);

        startActivity(i);

        CreditActivity.creditsListener = newCreditsListener();
    }

    /**
     * Being static, the anonymous listener keeps no reference to this fragment. All four callbacks
     * are empty, so share, login, copy-code and refresh requests from that page do nothing.
     */
    private static CreditActivity.CreditsListener newCreditsListener(){
        return new CreditActivity.CreditsListener() {
            @Override
            public void onShareClick(WebView mWebView, String url, String thumb, String title, String content) {
            }

            @Override
            public void onLoginClick(WebView mWebView, String url) {
            }


            @Override
            public void onCopyCode(WebView mWebView, String code) {
            }

            @Override
            public void onLocalRefresh(WebView mWebView, String credits) {
            }
        };
    }
    private static final String PHOTO_FILE_NAME = "temp_photo.jpg";

    private ImageView mCurrentImageView;
    private SlidePopWin mTakePhotoWin;
    private File tempFile;
    private String mLastSavePhotoPath;

    private void takePhoto()
    {
        // The camera writes to a fresh cache file named by a random UUID. Its path is kept in
        // mLastSavePhotoPath because request 1 returns no data to locate it.
        String dirPath = getActivity().getExternalCacheDir().getAbsoluteFile() + File.separator + "carmayor/image/";
        File dir = new File(dirPath);
        if (!dir.exists())
        {
            dir.mkdirs();
        }

        mLastSavePhotoPath = dirPath + UUID.randomUUID().toString() + ".png";
        Uri uri = Uri.fromFile(new File(mLastSavePhotoPath));
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Request code 1 is routed to the camera case of onActivityResult.
        startActivityForResult(intent, 1);
    }

    private void pickPhoto()
    {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Request code 2 is routed to the gallery case of onActivityResult.
        startActivityForResult(intent, 2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        Uri uri = null;
        switch (requestCode)
        {
            case 1:// 相机
                // The result code is not read here: the photo counts as taken only if the file at
                // mLastSavePhotoPath exists, and crop runs only when the target is the head view.
                if (null != mCurrentImageView)
                {
                    File file = new File(mLastSavePhotoPath);
                    if (file.exists())
                    {
                        uri = Uri.fromFile(file);
                        if (mCurrentImageView == headview)
                        {
                            startPhotoZoom(uri, 250, 250);
                        }

                    }
                }
                break;
            case 2:// 相册
                // The gallery returns the picked image's Uri in data; with no data or no Uri
                // nothing happens.
                if (null != data && null != data.getData())
                {
                    uri = data.getData();
                    if (mCurrentImageView == headview)
                    {
                        startPhotoZoom(uri, 250, 250);
                    }
                }
                break;
            case 3:// 裁剪图片
                if (null != data)
                {
                    // saveImage runs before the result check. If the crop returned a content Uri,
                    // the image is copied into a new cache file and mLastSavePhotoPath moves
                    // there; otherwise it still names the crop's output file.
                    saveImage(data);
                    if (resultCode == Activity.RESULT_OK)
                    {
                        // The upload starts only for an OK result, a pending target view and an
                        // existing file at the current path; the Pro_Up_Load_Image branch of
                        // propertyChange handles the uploaded images.
                        if (null != mCurrentImageView && !TextUtils.isEmpty(mLastSavePhotoPath) && new File(mLastSavePhotoPath).exists())
                        {
                            mProgressContainer.setVisibility(View.VISIBLE);
                            App.getInstance().getService("UpLoad_Service", UpLoadService.class).asyncUpLoadImage(this, mLastSavePhotoPath, "", "avator");
                        }
                    }
                }
                break;

        }
    }

    /**
     * Sends the image Uri to the system crop action with request code 3. A fresh UUID-named cache
     * file is given as the output, and mLastSavePhotoPath is pointed at it before the crop starts.
     */
    public void startPhotoZoom(Uri uri, int outputX, int outputY)
    {
        String dirPath = getActivity().getExternalCacheDir().getAbsoluteFile() + File.separator + "carmayor/image/";
        File dir = new File(dirPath);
        if (!dir.exists())
        {
            dir.mkdirs();
        }

        mLastSavePhotoPath = dirPath + UUID.randomUUID().toString() + ".png";

        Uri uritempFile = Uri.fromFile(new File(mLastSavePhotoPath));
        // 调用系统中自带的图片剪裁
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // Example: 250 by 250 gives aspectX 1 and aspectY 1, a square; 500 by 250 would give 500 /
        // 250 = 2, a 2:1 crop.
        intent.putExtra("aspectX", outputX == outputY ? 1 : outputX / outputY);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uritempFile);
        // Asks the crop activity to hand back data as well as write the output file, which is what
        // case 3 of onActivityResult checks for.
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 3);
    }

    /**
     * Copies the image behind data's Uri into a new UUID-named cache file and points
     * mLastSavePhotoPath at it; with null data or no Uri the path is left unchanged.
     */
    public void saveImage(Intent data)
    {
        if (null != data && null != data.getData())
        {
            Uri uri = data.getData();
            InputStream is = null;
            try
            {
                is = getActivity().getContentResolver().openInputStream(uri);
                String dirPath = getActivity().getExternalCacheDir().getAbsoluteFile() + File.separator + "carmayor/image/";
                File dir = new File(dirPath);
                if (!dir.exists())
                {
                    dir.mkdirs();
                }
                mLastSavePhotoPath = dirPath + UUID.randomUUID().toString() + ".png";
                FileOutputStream fos = new FileOutputStream(new File(mLastSavePhotoPath));
                // The input stream is also closed in the finally block below, with any close
                // failure ignored.
                Util.copyFile(is, fos, true, true);
            }
            catch (IOException e)
            {
                // An IOException is only logged. If it comes after the path was reassigned, that
                // path names a missing file, and case 3 then skips the upload because its exists
                // check fails.
                com.selvirel.carmayor.log.Log.e("", e);
            }
            finally
            {
                if (null != is)
                {
                    try
                    {
                        is.close();
                    }
                    catch (IOException e)
                    {

                    }
                }
            }
        }
    }

    /**
     * Posts the uploaded image url to the avatar endpoint off the main thread, then applies the
     * result on the main thread; type 0, the head image, is the only type with a success action.
     */
    public void setAvatar(final String path, final int type)
    {
        new AsyncTaskEx<String, Integer, String>() {

            @Override
            protected String handleTask(String... params) throws Exception
            {
                User user = App.getInstance().getUserService().getCurrentUser();
                // The parameters alternate between names and values, with the user id and token
                // taken from the current user.
                String[] param = {"type", String.valueOf(type), "imgurl", path, "userid", user.mUserID, "tokenid", user.mTokenID};
                return CarmayorSite.getInstance().httpPost("https://www.app.example/carmayor/user/modifyavator", param);
            }

            @Override
            protected void onPostExecute(String result)
            {
                try
                {
                    JSONObject json = new JSONObject(result);
                    // optInt yields 0 when "status" is absent, so a reply without it goes to the
                    // default branch and handleOtherStatus.
                    int status = json.optInt("status");
                    switch (status)
                    {
                        case 1:
                            switch (type)
                            {
                                case 0:
                                    String headurl = path;
                                    // On success the avatar url is loaded into the target view. It
                                    // is also written to "user_info" preferences under "avatar"
                                    // and set on the current user through setUser.
                                    App.getInstance().getUserService().saveUserToPreferences();
                                    Picasso.with(getActivity()).load(headurl).placeholder(R.drawable.default_avatar).into(mCurrentImageView);
                                    T.showShort(getActivity(), R.string.alter_headview);
                                    SharedPreferences preferences = App.getInstance().getContext().getSharedPreferences("user_info", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.putString("avatar", headurl);
                                    editor.commit();
                                    User user = App.getInstance().getUserService().getCurrentUser();
                                    user.mAvatar = headurl;
                                    App.getInstance().getUserService().setUser(user);
                                    // Clearing the target means a later upload event no longer
                                    // matches headview until the avatar is tapped again.
                                    mCurrentImageView = null;
                                    break;
                            }
                            break;
                        default:
                            App.getInstance().getService("Other_Service", OtherService.class).handleOtherStatus(status, json);
                            break;
                    }
                }
                catch (Exception e)
                {
                    // Any failure, including a null or malformed reply that JSONObject cannot
                    // parse, is logged and shown as the server_error toast.
                    com.selvirel.carmayor.log.Log.e("", e);
                    T.showLong(getActivity(), R.string.server_error);
                }
                finally
                {
                    // Runs after success, handled status or exception alike, so the overlay shown
                    // for the upload is always hidden here.
                    mProgressContainer.setVisibility(View.GONE);
                }
            }

        }.execute();
    }


}
