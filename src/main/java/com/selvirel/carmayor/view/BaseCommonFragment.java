/*
 * Routes back-end status events, delivered as property changes, to overridable handle* hooks and
 * builds the popups that subclasses share. init() builds the contact popup once the views exist,
 * while the "more" and share popups are built only when a subclass calls iniPopWinMore or
 * initSharePop. A token timeout opens the login screen and registers a LoginReceiver for
 * "Action_Login" before the push. createThumb writes a downsampled PNG copy of an image into the
 * external cache for upload.
 */
package com.selvirel.carmayor.view;

import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.PopupWindow;

import com.selvirel.carmayor.App;
import com.selvirel.carmayor.R;
import com.selvirel.carmayor.util.T;
import com.selvirel.carmayor.view.home.LoginReceiver;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.beans.PropertyChangeEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Screens that talk to the back end: routes the status events of BaseService.handleOtherStatus
 * to the handle* methods (a timed-out token opens the login screen once), and holds the shared
 * contact, "more" and share popups.
 */
public class BaseCommonFragment extends BaseFragment {

	/**
	 * Null when the layout has no R.id.progressContainer or when no layout was inflated.
	 */
	protected View mProgressContainer;

	/** Contact popup: btnTop, btnCenter_one and btnBottom carry the tag "contact" and reach onClick. */
	protected SlidePopWin mMessagePopWin;

	/**
	 * Null until iniPopWinMore runs.
	 */
	protected PopupWindow mPopWinMore;

	/**
	 * Built on the first share tap in the "more" popup, or earlier by a subclass that calls
	 * initSharePop.
	 */
	protected PopupWindow mPopWinShare;

	@Override
	protected int getLayoutID() {
		// With 0, BaseFragment inflates nothing and mRootView stays null, so every findViewById
		// returns null; screens override this with their layout.
		return 0;
	}

	/** findViewById typed by the caller; the order review screens bind their views with it. */
	@SuppressWarnings("unchecked")
	protected <T extends View> T findView(int id) {
		return (T) findViewById(id);
	}

	@Override
	protected void init() {
		super.init();
		mProgressContainer = findViewById(R.id.progressContainer);
		// The popup needs the Activity as its context, so a detached fragment is left with a null
		// mMessagePopWin.
		if (getActivity() != null) {
			mMessagePopWin = new SlidePopWin(getActivity(), this);
			mMessagePopWin.setTop(View.VISIBLE, getString(R.string.contact_group));
			mMessagePopWin.setCenter1(View.VISIBLE, getString(R.string.contact_carmayor));
			mMessagePopWin.setCenter2(View.GONE, "");
			mMessagePopWin.setBottom(View.VISIBLE, getString(R.string.contact_distributor));
			mMessagePopWin.getBtnTop().setTag("contact");
			mMessagePopWin.getBtnCenter1().setTag("contact");
			mMessagePopWin.getBtnBottom().setTag("contact");
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		String name = event.getPropertyName();
		// A null value becomes "", which showMessage then skips, so the event is handled without a
		// toast.
		String msg = event.getNewValue() == null ? "" : event.getNewValue().toString();
		// Property names other than these four are ignored.
		if ("Pro_TokenTimeout".equals(name)) {
			handleTokenTimeOut(msg);
		} else if ("Pro_InternalError".equals(name)) {
			handleInternalError(msg);
		} else if ("Pro_DataError".equals(name)) {
			handleDataError(msg);
		} else if ("Pro_ParamsError".equals(name)) {
			handleParamsError(msg);
		}
	}

	protected void handleTokenTimeOut(String msg) {
		jumpToLogin();
		showMessage(msg);
	}

	protected void handleInternalError(String msg) {
		showMessage(msg);
	}

	protected void handleDataError(String msg) {
		showMessage(msg);
	}

	protected void handleParamsError(String msg) {
		showMessage(msg);
	}

	/** Opens the login screen; a successful login refreshes this screen (the one underneath is not resumed). */
	protected void jumpToLogin() {
		// The flag keeps several timed-out requests from stacking several login screens; this
		// method only sets it to true.
		if (!App.IsOpenLogin) {
			App.IsOpenLogin = true;
			// The receiver is registered before the login screen is pushed, so the "Action_Login"
			// broadcast cannot arrive before anything is listening.
			LocalBroadcastManager.getInstance(getActivity()).registerReceiver(new LoginReceiver(this),
					new IntentFilter("Action_Login"));
			jumpTo(new LoginFragment());
		}
	}

	private void showMessage(String msg) {
		// Skips the toast for an empty message or when the fragment has no Activity, since T needs
		// a context.
		if (msg != null && msg.length() > 0 && getActivity() != null) {
			T.showShort(getActivity(), msg);
		}
	}

	/** The "more" drop-down: back to the main tabs, or share. */
	protected void iniPopWinMore() {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.pop_more, null);
		mPopWinMore = popup(view, ViewGroup.LayoutParams.WRAP_CONTENT);
		view.findViewById(R.id.moreHome).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopWinMore.dismiss();
				// Pops every back-stack entry, leaving only the content that was in the container
				// before the first jumpTo.
				removeAllInBackStack(getFragmentManager());
			}
		});
		view.findViewById(R.id.moreShare).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopWinMore.dismiss();
				if (mPopWinShare == null) {
					initSharePop();
				}
				// Anchored to this screen's root view at the bottom edge.
				mPopWinShare.showAtLocation(mRootView, Gravity.BOTTOM, 0, 0);
			}
		});
	}

	/** The quick-buy screen's "more" drop-down: the same home / share items. */
	protected void quickpopmore() {
		iniPopWinMore();
	}

	/** The share popup: each target calls its shareBy* hook. */
	protected void initSharePop() {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.pop_share, null);
		mPopWinShare = popup(view, ViewGroup.LayoutParams.MATCH_PARENT);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopWinShare.dismiss();
				int id = v.getId();
				if (id == R.id.shareWXFriend) {
					shareByWXFriend();
				} else if (id == R.id.shareWXCircle) {
					shareByWXCircle();
				} else if (id == R.id.shareSina) {
					shareBySina();
				} else if (id == R.id.shareQQ) {
					shareByQQFriend();
				}
			}
		};
		// shareCancel uses the same listener: it dismisses the popup and matches no share id, so
		// nothing else happens.
		int[] ids = {R.id.shareWXFriend, R.id.shareWXCircle, R.id.shareSina, R.id.shareQQ, R.id.shareCancel};
		for (int id : ids) {
			view.findViewById(id).setOnClickListener(listener);
		}
	}

	private PopupWindow popup(View view, int width) {
		// Focusable, so the popup takes key and touch input; the background drawable is what lets
		// outside touches and back dismiss it on older Android versions.
		PopupWindow win = new PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		win.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
		win.setOutsideTouchable(true);
		return win;
	}

	protected void shareByQQFriend() {
	}

	protected void shareByWXCircle() {
	}

	protected void shareByWXFriend() {
	}

	protected void shareBySina() {
	}

	public class PostListener implements SocializeListeners.SnsPostListener {

		@Override
		public void onStart() {
		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int stCode, SocializeEntity entity) {
			// 200 shows success and 40000 shows nothing; for example, a code of 500 shows
			// "分享失败[500]".
			if (stCode == 200) {
				T.showLong(getActivity(), "分享成功");
			} else if (stCode != 40000) {
				T.showLong(getActivity(), "分享失败[" + stCode + "]");
			}
		}
	}

	/** A smaller copy of the image at path, for upload. */
	protected String createThumb(String path) {
		return createThumb(path, 800, 800);
	}

    protected String createThumb(String imgPath, int width, int height)
    {
        String dirPath = getActivity().getExternalCacheDir().getAbsoluteFile() + File.separator + "carmayor/image/";
        // A random UUID name keeps each thumbnail from overwriting an earlier one.
        String thumbImgPath = dirPath + UUID.randomUUID().toString() + ".png";
        new File(dirPath).mkdirs();

        Bitmap bitmap = null;
        OutputStream os = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(imgPath, options);

        // For example, a 3000x2000 image against 800x800 gives scaleW = round(3.75) = 4 and scaleH
        // = round(2.5) = 3, so the sample size is 4 and the decode is about 750x500. A 1000x600
        // image gives scaleW = 1, so it is decoded at full size.
        int scaleW = Math.round((float) options.outWidth / width);

        int scaleH = Math.round((float) options.outHeight / height);

        if (scaleW > 1 && scaleH > 1)
        {
            int sampleSize = scaleW > scaleH ? scaleW : scaleH;
            options.inSampleSize = sampleSize;
        }

        options.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(imgPath, options);
        // When the image cannot be decoded, the path is still returned but no file has been
        // written to it.
        if (bitmap == null)
        {
            return thumbImgPath;
        }

        try
        {
            os = new BufferedOutputStream(new FileOutputStream(new File(thumbImgPath)));

            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if (bitmap != null)
                {
                    // Recycling frees the pixel memory right after compress, so the bitmap cannot
                    // be used after this point.
                    bitmap.recycle();
                }
                if (os != null)
                {
                    os.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        return thumbImgPath;
    }
}
