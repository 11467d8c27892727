/*
 * Shows a splash advertisement taken from the cached data service and overlays a seconds
 * countdown. It then replaces itself with the guide or the welcome fragment, according to the user
 * service's guide flag. When no usable ad is cached, the replacement happens at once during init,
 * without loading an image or starting the timer.
 */
package com.selvirel.carmayor.view.third.zxing;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvirel.carmayor.App;
import com.selvirel.carmayor.model.AdsModel;
import com.selvirel.carmayor.service.DataCacheService;
import com.selvirel.carmayor.view.BaseCommonFragment;
import com.selvirel.carmayor.view.CarWelcomeFragment;
import com.selvirel.carmayor.view.GuideFragment;
import com.selvirel.carmayorc.R;
import com.squareup.picasso.Picasso;

public class TwoGuideFragment extends BaseCommonFragment
{
	@Override
	protected int getLayoutID() {
		return R.layout.fragment_welcome;
	}

	private ImageView imageView;
	private AdsModel advModels;
	private LinearLayout layout;
	private TextView time;
	@Override
	protected void init() {
		super.init();
		imageView = (ImageView)findViewById(R.id.imageView1);
		layout = (LinearLayout)findViewById(R.id.timelayout);
		time = (TextView)findViewById(R.id.time);

		WindowManager wm = (WindowManager)getContext()
				.getSystemService(Context.WINDOW_SERVICE);
		advModels = (AdsModel)App.getInstance().getService("DataCache_Service",DataCacheService.class).get("AdvList");
		// An ad counts as usable only when it exists and both its image URL and link have at least
		// ten characters.
		if(advModels != null && advModels.mUrl.length()>=10 && advModels.mHref.length()>=10){
			// The image is resized to the display width plus 30 pixels by the full display height.
			Picasso.with(getActivity()).load(advModels.mUrl).resize(wm.getDefaultDisplay().getWidth()+30, wm.getDefaultDisplay().getHeight()).into(imageView);
			layout.setVisibility(View.VISIBLE);
			MyCountDownTimer timer = new MyCountDownTimer(2000, 1000);
			// Navigation fires after 1500 ms, so the fragment is replaced before the 2000 ms
			// countdown ends.
			imageView.postDelayed(new Runnable()
			{
				@Override
				public void run() {
					if(App.getInstance().getUserService().isShowGuide()) {
						replace(new GuideFragment());
					}else{
						replace(new CarWelcomeFragment());
					}
				}
			}, 1500);
			timer.start();

		}else{
			if(App.getInstance().getUserService().isShowGuide()) {
				replace(new GuideFragment());
			}else{
				replace(new CarWelcomeFragment());
			}
		}


	}


	class MyCountDownTimer extends CountDownTimer {

		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}


		@Override
		public void onTick(long millisUntilFinished) {//参数millisUntilFinished代表剩余时间
			// Integer division shows whole seconds left, truncated: 1999 ms remaining displays 1.
			time.setText(millisUntilFinished / 1000 + "");
		}


		@Override
		public void onFinish() {

		}

	}



}
