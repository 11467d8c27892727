/*
 * Shows the signed-in member's profile page and lets the member replace the avatar or background
 * image. On start it requests a coin-shop URL from OtherService. Member info comes back through
 * refresh as a property-change event, and propertyChange stores it, draws it and reveals the
 * content. Tapping the avatar or background records it in targetImage and opens a popup whose
 * buttons start the camera or a gallery pick. Either image then goes through a crop activity, is
 * saved under the external cache directory and is uploaded through UpLoadService. The upload
 * result's URL and an index (0 avatar, 1 background) are handed to UploadImageTask. A local
 * Action_AlterInfo receiver is registered in init and unregistered in onDestroy.
 */
package com.selvirel.carmayor.view.person;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selvirel.carmayor.App;
import com.selvirel.carmayor.log.Log;
import com.selvirel.carmayor.model.MemberModel;
import com.selvirel.carmayor.model.ImageModel;
import com.selvirel.carmayor.model.User;
import com.selvirel.carmayor.service.OtherService;
import com.selvirel.carmayor.service.UpLoadService;
import com.selvirel.carmayor.util.Util;
import com.selvirel.carmayor.util.T;
import com.selvirel.carmayor.view.BaseCommonFragment;
import com.selvirel.carmayor.view.SlidePopWin;
import com.selvirel.carmayor.view.custom.CircleImageView;
import com.selvirel.carmayor.view.order.OrderFragment;
import com.selvirel.carmayor.view.person.gift.GiftFragment;
import com.selvirel.carmayorc.R;
import com.squareup.picasso.Picasso;
import com.umeng.update.UmengUpdateAgent;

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

public class PersonFragment extends BaseCommonFragment {

    /**
     * Request codes used with startActivityForResult: 4 is the camera, 2 the gallery pick, 3 the
     * crop of a gallery image and 1 the crop of a camera photo; all are dispatched in
     * onActivityResult.
     */
    private static final int REQUESTCODE_TAKE = 4;


    /**
     * Stays invisible until a non-null MemberModel arrives in propertyChange, so the page is never
     * drawn with empty profile fields.
     */
    private View contentView;

    CircleImageView avatarImage;
    ImageView backgroundImage;
    ScrollView scrollView;
    private TextView nickNameText;
    private SlidePopWin photoPopup;

    private File tempPhotoFile; //拍照的缓存文件
    /**
     * Which image view the pending pick is for; set in onClick and compared by identity when the
     * result and the upload reply come back.
     */
    ImageView targetImage;
    /**
     * Local file to upload; set by cropImageUri, saveImageFromIntent or the return value of
     * saveScaledImage.
     */
    String imagePath;
    int imageIndex;

    /**
     * Reply map of the coin-shop request; its "url" entry is what the myCoin row opens.
     */
    private Map proInfo;

    /**
     * Null until a Member_Info event arrives; the settings row reads its location-hidden flag.
     */
    private MemberModel memberInfo;

    private BroadcastReceiver alterInfoReceiver;

    View progressContainer;

    @Override
    protected void init() {
        super.init();

        this.contentView = (View) findViewById(R.id.myContent);
        this.contentView.setVisibility(View.INVISIBLE);

        this.progressContainer = (View) findViewById(R.id.progressContainer);
        this.scrollView = (ScrollView) findViewById(R.id.scrollView);

        this.backgroundImage = (ImageView) findViewById(R.id.imgBackground);
        this.avatarImage = (CircleImageView) findViewById(R.id.imgAvatar);

        this.nickNameText = (TextView) findViewById(R.id.txtNickName);

        // Every listed view gets this fragment as its click listener, so all taps are sorted by id
        // in onClick.
        int[] ids = new int[]{
                R.id.imgBackground,
                R.id.imgAvatar,
                R.id.myOrder,
                R.id.myPay,
                R.id.myCoin,
                R.id.myLift,
                R.id.myCarmayor,
                R.id.mySetting,
                R.id.myNote,
                R.id.myUpdate,
                R.id.btnInvite
        };

        for (int i = 0; i < ids.length; i++) {
            ((View)this.findViewById(ids[i])).setOnClickListener(this);
        }

        // The overlay stays up until a Pro_Success or Pro_Fail event hides it. Fetching the URL
        // now lets a later myCoin tap open the shop without waiting.
        this.progressContainer.setVisibility(View.VISIBLE);
        App.getInstance().getService("Other_Service", OtherService.class).asyncGetCarCoinShopUrl(this);

        // 个人信息修改后刷新
        if (this.alterInfoReceiver != null) {
            // Drops a receiver left from an earlier init call so the same action is never
            // registered twice.
            LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(this.alterInfoReceiver);
        }
        this.alterInfoReceiver = this.createAlterInfoReceiver();
        LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(this.alterInfoReceiver,
                new IntentFilter("Action_AlterInfo"));
    }

    @Override
    public void onDestroy() {
        if (this.alterInfoReceiver != null) {
            LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(this.alterInfoReceiver);
            // Cleared so a second onDestroy does not try to unregister it again.
            this.alterInfoReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_preson;
    }

    @Override
    public void refresh() {
        User userProfile = App.getInstance().getUserService().getCurrentUser();
        // The reply comes back asynchronously as a Member_Info event handled in propertyChange.
        App.getInstance().getService("Other_Service", OtherService.class).asyncGetMateInfo(this, userProfile.mUserID);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Closed for every result, whichever request it belongs to.
        if (this.photoPopup != null) {
            this.photoPopup.dismiss();
            this.photoPopup = null;
        }

        // Camera flow: 4, then cropPhoto, then 1. Gallery flow: 2, then cropImageUri, then 3.
        switch (requestCode) {
            case REQUESTCODE_TAKE:// 调用相机拍照
                // tempPhotoFile is only set when storage was mounted in takePhoto, so without it
                // there is no photo to crop.
                if (resultCode != Activity.RESULT_OK || this.tempPhotoFile == null) {
                    break;
                }
                if (this.isSdCardMounted()) {
                    this.cropPhoto(Uri.fromFile(this.tempPhotoFile));
                } else {
                    T.showShort(this.getActivity(), "未找到存储卡，无法存储照片!");
                }
                break;
            case 2:
                System.out.println("你好！！");
                if (data != null) {
                    this.cropImageUri(data.getData());
                }
                break;
            case 3:
                if (data != null) {
                    // Copies whatever the crop returned under its data URI into a new cache file,
                    // replacing the imagePath that cropImageUri chose. The upload starts only if
                    // that file exists.
                    this.saveImageFromIntent(data);
                    if (resultCode == Activity.RESULT_OK && this.targetImage != null && !TextUtils.isEmpty(this.imagePath) && (new File(imagePath)).exists()) {
                        App.getInstance().getService("UpLoad_Service", UpLoadService.class).asyncUpLoadImage(this, this.imagePath, "", "avator");
                        this.progressContainer.setVisibility(View.VISIBLE);
                    }
                }
                break;
            // Records the scaled copy's path in imagePath and uploads it once the copy exists.
            case 1:
                if (resultCode == Activity.RESULT_OK && this.targetImage != null) {
                    // Scales the camera file tempPhotoFile itself to fit about 375 by 150, not the
                    // data returned by the crop.
                    this.imagePath = this.saveScaledImage(this.tempPhotoFile.getAbsolutePath(), 375, 150);
                    if ((new File(this.imagePath)).exists()) {
                        App.getInstance().getService("UpLoad_Service", UpLoadService.class).asyncUpLoadImage(this, this.imagePath, "", "avator");
                        this.progressContainer.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }

        // Queues ScrollRunnable on the scroll view's message queue so it runs after this callback
        // has finished.
        this.scrollView.post(new ScrollRunnable(this));

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 保存裁剪后的图片
     */
    private String saveScaledImage(String imageFile, int w, int h) {
        // The name is unique per call because of the random UUID. The directory is created
        // here if it is missing.
        String filePath = this.getActivity().getExternalCacheDir().getAbsoluteFile() + File.separator + "carmayor/image/";
        // mkdirs does nothing when the directory already exists, so repeated calls are harmless.
        new File(filePath).mkdirs();
        String fileName = filePath + UUID.randomUUID().toString() + ".png";

        BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass reads only the dimensions into options; no pixels are allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFile, options);

        int originWidth = options.outWidth;
        int originHeight = options.outHeight;

        // Ratios of source to target size, rounded. For a 3000 by 1200 photo with 375 by 150 they
        // are 8 and 8.
        int w1 = Math.round((float) originWidth / (float) w);
        int h1 = Math.round((float) originHeight / (float) h);

        // Subsamples only when both ratios exceed 1. For 600 by 200, w1 is 2 but h1 is
        // round(1.33), which is 1, so the image is decoded at full size.
        if (w1 > 1 && h1 > 1) {
            // Takes the larger ratio so the result fits both limits. A 3000 by 600 source gives 8
            // and 4, so s is 8 and the decode is about 375 by 75; the decoder may round s down to
            // a power of two.
            int s = h1 <= w1 ? w1 : h1;
            options.inSampleSize = s;
        }
        options.inJustDecodeBounds = false;
        Bitmap resultBmp = BitmapFactory.decodeFile(imageFile, options);
        OutputStream imgout = null;

        try {
            imgout = new BufferedOutputStream(new FileOutputStream(new File(fileName)));
            // PNG is lossless, so the quality argument of 100 has no effect.
            resultBmp.compress(Bitmap.CompressFormat.PNG, 100, imgout);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            // Runs on success and failure alike. The name is returned even when writing failed, so
            // callers check that the file exists.
            try {
                if (resultBmp != null) {
                    resultBmp.recycle();
                }
                if (imgout != null) {
                    imgout.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return fileName;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            // The avatar and background open the same popup; only targetImage differs, and that
            // later decides the upload index.
            case R.id.imgBackground:
                this.targetImage = this.backgroundImage;
                this.photoPopup = new SlidePopWin(this.getActivity(), this);
                // Anchored at the bottom of the host activity's container view.
                this.photoPopup.showAtLocation((View) this.getActivity().findViewById(R.id.container), Gravity.BOTTOM, 0, 0);
                this.photoPopup.setTop(0, "拍照");
                this.photoPopup.setBottom(0, "从相册选择");
                break;
            case R.id.imgAvatar:
                this.targetImage = this.avatarImage;
                this.photoPopup = new SlidePopWin(this.getActivity(), this);
                this.photoPopup.showAtLocation((View) this.getActivity().findViewById(R.id.container), Gravity.BOTTOM, 0, 0);
                this.photoPopup.setTop(0, "拍照");
                this.photoPopup.setBottom(0, "从相册选择");
                break;
            // Top popup button: take a photo.
            case R.id.btnTop:
                if (this.photoPopup != null) {
                    this.photoPopup.dismiss();
                    this.photoPopup = null;
                }

                this.takePhoto();
                break;
            // Bottom popup button: choose from the gallery.
            case R.id.btnBottom:
                if (this.photoPopup != null) {
                    this.photoPopup.dismiss();
                    this.photoPopup = null;
                }

                this.pickFromGallery();
                break;
            case R.id.myOrder:
                this.jumpTo(new OrderFragment());
                break;
            case R.id.myCoin:
                // If the shop URL has not arrived yet, or is empty, it is requested again and the
                // member must tap once more after the reply.
                if (this.proInfo == null || !this.proInfo.containsKey("url") || TextUtils.isEmpty("" + proInfo.get("url"))) {
                    this.progressContainer.setVisibility(View.VISIBLE);
                    App.getInstance().getService("Other_Service", OtherService.class).asyncGetCarCoinShopUrl(this);
                }  else {
                    this.openCredit(proInfo.get("url"));
                }
                break;
            case R.id.myLift:
                this.jumpTo(new GiftFragment());
                break;
            case R.id.myPay:
                // Adds ScanFragment over the container with a back-stack entry, so Back returns to
                // this page.
                FragmentTransaction trans = this.getFragmentManager().beginTransaction();

                trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                trans.addToBackStack((String) null);
                trans.add(R.id.container, new ScanFragment(), ScanFragment.class.getName());
                trans.commit();
                break;
            case R.id.mySetting:
                // Relies on a Member_Info event having arrived first, since memberInfo is read
                // directly.
                this.jumpTo(SettingFragment.newInstance(this.memberInfo.mIsLocationHidden));
                break;
            case R.id.myCarmayor:
                this.jumpTo(new AboutUsFragment());
                break;
            case R.id.myNote:
                this.jumpTo(new NoteFragment());
                break;
            case R.id.myUpdate:
                //设置监听器
                UmengUpdateAgent.setUpdateListener(new UpdateListener(this));
                //强制弹出更新提示框
                UmengUpdateAgent.forceUpdate(this.getActivity());
                break;
            case R.id.btnInvite:
                this.jumpTo(new InviteMateFragment());
                break;
        }
    }

    /**
     * 第三方拍照
     */
    private void takePhoto() {
        Intent intentFromCapture = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        // 判断存储卡是否可以用，可用进行存储
        if (this.isSdCardMounted()) {
            // Uses one fixed file name in the storage root, so each capture overwrites the last.
            // When storage is not mounted, no output file is given and tempPhotoFile keeps its
            // previous value.
            this.tempPhotoFile = new File(
                    android.os.Environment.getExternalStorageDirectory(),
                    "temp_photo.jpg");
            intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(this.tempPhotoFile));
        }

        this.startActivityForResult(intentFromCapture,
                REQUESTCODE_TAKE);
    }

    /**
     * 裁剪图片方法实现
     *
     * @param uri
     */
    private void cropPhoto(Uri uri) {
        // Crop at 5:2 for request 1. The result handler rescales tempPhotoFile and does not read
        // the returned data.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 5);
        intent.putExtra("aspectY", 2);
        intent.putExtra("outputX", 250);
        intent.putExtra("outputY", 250);
        intent.putExtra("return-data", true);
        this.startActivityForResult(intent, 1);
    }

    /**
     * 判断sdcard是否被挂载
     */
    private boolean isSdCardMounted() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * 从相册中取图片
     */
    private void pickFromGallery() {
        Intent intent = new Intent();
        // 开启Pictures画面Type设定为image
        intent.setType("image/*");
        // 使用Intent.ACTION_GET_CONTENT这个Action
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // 取得相片后返回本画面
        this.startActivityForResult(intent, 2);
    }

    public BroadcastReceiver createAlterInfoReceiver() {
        return new AlterInfoReceiver(this);
    }

    /**
     * Does nothing when the intent has no data URI, leaving imagePath as cropImageUri set it.
     * imagePath is assigned before the copy, so after an IOException it may name a missing or
     * partial file.
     */
    public void saveImageFromIntent(Intent data) {
        if (data != null && data.getData() != null) {
            InputStream inputStream = null;
            Uri selectedImage = data.getData();
            try {
                inputStream = getActivity().getContentResolver().openInputStream(selectedImage);
                String filePath = this.getActivity().getExternalCacheDir().getAbsoluteFile() + File.separator + "carmayor/image/";
                File file = new File(filePath);
                if (!file.exists()) {
                    file.mkdirs();
                }
                this.imagePath = filePath + UUID.randomUUID().toString() + ".png";
                OutputStream output = new FileOutputStream(new File(this.imagePath));
                Util.copyFile(inputStream, output, true, true);
            } catch (IOException e) {
                Log.e("", e);
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

    public void cropImageUri(Uri uri) {
        // Builds the target file first and passes it as EXTRA_OUTPUT, so the crop activity can
        // write its result there.
        String filePath = this.getActivity().getExternalCacheDir().getAbsoluteFile() + File.separator + "carmayor/image/";
        File file = new File(filePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        this.imagePath = filePath + UUID.randomUUID().toString() + ".png";
        Uri imageUri = Uri.fromFile(new File(this.imagePath));
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 5);
        intent.putExtra("aspectY", 2);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 370);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        // Handled as case 3 in onActivityResult.
        startActivityForResult(intent, 3);
    }

    private void openCredit(Object url) {
        Intent intent = new Intent();
        intent.setClass(this.getActivity(), CreditActivity.class);
        intent.putExtra("navColor", "#27BBEC");
        intent.putExtra("titleColor", "#FFFFFF");
        // Concatenation turns any object, including null, into a string extra.
        intent.putExtra("url", url + "");
        startActivity(intent);
        // The listener is a static field on CreditActivity, so the fragment that opened the page
        // most recently is the one it calls back.
        CreditActivity.creditsListener = new CreditCallback(this);
    }

    public void uploadImage(String url, int imageIndex) {
        // The index tells UploadImageTask which picture the URL belongs to: 0 avatar, 1
        // background.
        new UploadImageTask(this, imageIndex, url).execute();
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        super.propertyChange(evt);

        // Event names are compared case-insensitively.
        if ("Pro_Success".equalsIgnoreCase(evt.getPropertyName())) {
            this.progressContainer.setVisibility(View.GONE);
            this.proInfo = (Map) evt.getNewValue();
        } else if ("Member_Info".equalsIgnoreCase(evt.getPropertyName())) {
            this.progressContainer.setVisibility(View.GONE);
            this.memberInfo = (MemberModel) evt.getNewValue();
            if (this.memberInfo != null) {
                // An empty URL is turned into null so Picasso shows the default drawable instead
                // of trying to load an empty path.
                Picasso.with(this.getActivity()).load(TextUtils.isEmpty(this.memberInfo.mBGurl) ? null : this.memberInfo.mBGurl).placeholder(R.drawable.default_bg).error(R.drawable.default_bg).into(this.backgroundImage);
                Picasso.with(this.getActivity()).load(TextUtils.isEmpty(this.memberInfo.mAvatar) ? null : this.memberInfo.mAvatar).placeholder(R.drawable.default_avatar).error(R.drawable.default_avatar).into(this.avatarImage);
                this.nickNameText.setText(this.memberInfo.mNickName);
                // Writes the member's id back onto the current user, so later refresh calls use
                // it.
                App.getInstance().getUserService().getCurrentUser().mUserID = this.memberInfo.mUserID;
                this.contentView.setVisibility(View.VISIBLE);
            }
        } else if ("Pro_Up_Load_Image".equalsIgnoreCase(evt.getPropertyName())) {
            List<ImageModel> images = (List<ImageModel>) evt.getNewValue();
            // Only the first returned image is used, so the list is expected to be non-empty.
            ImageModel img = images.get(0);
            // Identity comparison against the two views. If targetImage matches neither, no update
            // task starts.
            if (this.targetImage == this.avatarImage) {
                this.uploadImage(img.mImgUrl, 0);
            } else if (this.targetImage == this.backgroundImage) {
                this.uploadImage(img.mImgUrl, 1);
            }
        } else if ("Pro_Fail".equalsIgnoreCase(evt.getPropertyName())) {
            this.progressContainer.setVisibility(View.GONE);
        }
    }
}
