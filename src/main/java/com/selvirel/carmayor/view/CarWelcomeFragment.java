/*
 * Runs a welcome screen around an endlessly swiping ViewPager of eight promo images, where the
 * pager position modulo eight picks the image, title drawable and footer texts from parallel
 * arrays built in initview. init wires the views, attaches the adapter and transformer, starts the
 * pager far from zero so the user can swipe both ways, fills the header for a logged-in user and
 * shows a first-run overlay once. The code field is shared between the "none_car" button listener
 * and onPageScrolled to toggle the footer. Selecting a page installs a click route on that image,
 * and service property events keep the header current.
 */
package com.selvirel.carmayor.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvirel.carmayor.App;
import com.selvirel.carmayor.city.Location;
import com.selvirel.carmayor.model.MemberModel;
import com.selvirel.carmayor.model.User;
import com.selvirel.carmayor.service.LocationService;
import com.selvirel.carmayor.service.OtherService;
import com.selvirel.carmayor.util.T;
import com.selvirel.carmayor.view.order.OrderFragment;
import com.selvirel.carmayor.view.person.UserInfoFragment;
import com.selvirel.carmayor.view.quickbuycar.QuickMapFragment;
import com.selvirel.carmayorc.R;
import com.squareup.picasso.Picasso;

import java.beans.PropertyChangeEvent;
import java.util.Map;

/**
 * 车管家欢迎界面
 */
public class CarWelcomeFragment extends BaseMainFragment implements
		ViewPager.OnPageChangeListener {
	public static final String Tag = "Tag_CarWelcomFragment";
	private ImageView[] mImageViews;
	private ViewPager viewPager;
	private TextView[] mTextviews;
	private PagerAdapter adapter;
	private int middle;
	private View mCurrentView;
	private ImageView imageView;
	private LinearLayout footview;
	private TextView feetbody;
	private TextView feettitle;
	private Animation animation;
	private Animation animation2;
	private MemberModel mMemberModel;
	private Map<String, Object> mMap;
	private TextView mName;
	private ImageView headview;
	private ImageView tobutton;
	private ImageView tips[];
	private RelativeLayout fristlayout;
	private int[] imgIdArray;
	private int[] titles;
	private int[] feetbadys;
	private int[] feettitles;
	/**
	 * 0 means the title image is shown and the footer hidden; 1 means the none_car button has
	 * revealed the footer; any page scroll puts it back to 0.
	 */
	private int code=0;
	

	@Override
	protected int getLayoutID() {
		return R.layout.car_welcome;
	}

	@Override
	protected void init() {
		super.init();
		viewPager = (ViewPager) findViewById(R.id.viewPager2);
		imageView = (ImageView) findViewById(R.id.welcome_title);
		footview = (LinearLayout) findViewById(R.id.welcome_foot);
		feettitle = (TextView) findViewById(R.id.foot_title);
		feetbody = (TextView) findViewById(R.id.foot_body);
		mName=(TextView)findViewById(R.id.we_name);
		headview=(ImageView)findViewById(R.id.roundImage_network);
		headview.setOnClickListener(this);
		tobutton=(ImageView)findViewById(R.id.to_main);
		tobutton.setOnClickListener(this);
		initview();
		adapter = new MyAdapter();
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(this);
		// Needs mImageViews from initview; 8 * 100 = 800 and 800 % 8 = 0, so the pager opens on
		// the first image with hundreds of pages available on either side.
		viewPager.setCurrentItem(mImageViews.length * 100);
		// At most five consecutive positions are alive at once, and five consecutive positions map
		// to five different remainders out of eight, so one shared ImageView is never placed in
		// the pager twice.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setPageTransformer(true, new CubeTransformer());
		if(App.getInstance().getUserService().isLogin()){
			if(App.getInstance().getUserService().isLogin()){
				User user=App.getInstance().getUserService().getCurrentUser();
				mName.setText(user.mNickName);
				// Picasso is only asked to load a non-empty avatar URL; otherwise the layout's own
				// head image stays.
				if (user.mAvatar != null && !user.mAvatar.equals("")) {
					Picasso.with(getActivity()).load(user.mAvatar)
							.placeholder(R.drawable.head_portrait)
							.into(headview);
				}
			}
		}
		refresh();
		fristlayout=(RelativeLayout)findViewById(R.id.welcome_frist);
		// The flag defaults to true, so a fresh install shows the overlay; it is written false at
		// once with commit, so the overlay appears a single time even if the user leaves without
		// tapping it.
		SharedPreferences prefer=App.getInstance().getContext().getSharedPreferences("user_info", Context.MODE_PRIVATE);
		boolean frist=prefer.getBoolean("WelcomeFrist",true);
		if(frist){
			fristlayout.setVisibility(View.VISIBLE);
			// The go-to-main button stays hidden while the overlay covers the screen and comes
			// back when the overlay is tapped.
			tobutton.setVisibility(View.GONE);
			SharedPreferences.Editor edit=prefer.edit();
			edit.putBoolean("WelcomeFrist",false);
			edit.commit();
		}else{
			fristlayout.setVisibility(View.GONE);
		}
		fristlayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				v.setVisibility(View.GONE);
				tobutton.setVisibility(View.VISIBLE);
			}
		});
	}
	/**
	 * The four arrays are parallel and hold two copies of a four-entry cycle, so index i in one
	 * lines up with index i in the others, and all are read as position % 8.
	 */
	public void initview(){
		imgIdArray = new int[] { R.drawable.welcome_buy,
				R.drawable.welcome_insurance,
				R.drawable.welcome_guang, R.drawable.welcome_order,R.drawable.welcome_buy,
				R.drawable.welcome_insurance,
				R.drawable.welcome_guang, R.drawable.welcome_order };

		titles = new int[] { 
				R.drawable.font_maintain,R.drawable.font_order,R.drawable.font_buy,R.drawable.font_insurance,
				R.drawable.font_maintain,R.drawable.font_order,R.drawable.font_buy,R.drawable.font_insurance, };
		feettitles=new int[]{R.string.title3,R.string.title4,R.string.title1,R.string.title2
				,R.string.title3,R.string.title4,R.string.title1,R.string.title2};
		feetbadys=new int[]{R.string.welcome_foot1,R.string.welcome_foot4,R.string.welcome_foot3,R.string.welcome_foot2
				,R.string.welcome_foot1,R.string.welcome_foot4,R.string.welcome_foot3,R.string.welcome_foot2};
		animation= AnimationUtils.loadAnimation(getActivity(), R.anim.welcome_button);
		animation2 = AnimationUtils.loadAnimation(getActivity(),
				R.anim.enteralpha);
		// fillAfter keeps each animation's end state on the view after it finishes, until
		// clearAnimation is called.
		animation2.setFillAfter(true);
		animation.setFillAfter(true);
		mImageViews = new ImageView[imgIdArray.length];
		// One ImageView per array entry; the adapter reuses the same view for every position with
		// that remainder.
		for (int i = 0; i < mImageViews.length; i++) {
			ImageView imageView = new ImageView(getActivity());
			mImageViews[i] = imageView;
			imageView.setBackgroundResource(imgIdArray[i]);
		}
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);

		switch (view.getId()) {
		// The avatar opens login for a guest and the profile screen for a logged-in user.
		case R.id.roundImage_network:
			if (!App.getInstance().getUserService().isLogin()) {
				jumpTo(new LoginFragment(this));
			} else {
				jumpTo(new UserInfoFragment(this));
			}
			break;
		case R.id.to_main:
			// Popping the back stack before replace leaves MainFragment in place of this screen
			// rather than above it.
			getFragmentManager().popBackStack();
			replace(new MainFragment(), "Tag_MainFragment");
			break;
		}

	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		super.propertyChange(event);
		// A login updates the name and avatar and reruns refresh; a profile save only updates the
		// name and avatar.
		if ("Login_Does".equalsIgnoreCase(event.getPropertyName())) {
			User user=App.getInstance().getUserService().getCurrentUser();
			mName.setText(user.mNickName);
			if (user.mAvatar != null && !user.mAvatar.equals("")) {
				Picasso.with(getActivity()).load(user.mAvatar)
						.placeholder(R.drawable.head_portrait)
						.into(headview);
			}
			refresh();
		} else if ("Save_Info".equalsIgnoreCase(event.getPropertyName())) {
			User user=App.getInstance().getUserService().getCurrentUser();
			mName.setText(user.mNickName);
			if (user.mAvatar != null && !user.mAvatar.equals("")) {
				Picasso.with(getActivity()).load(user.mAvatar)
						.placeholder(R.drawable.head_portrait)
						.into(headview);
			}
		}
		else if ("Pro_Location".equalsIgnoreCase(event.getPropertyName())) {
			Location location = (Location) event.getNewValue();
		}
		else if ("Pro_City".equalsIgnoreCase(event.getPropertyName())) {
			String location = (String) event.getNewValue();
		}
	}
	/**
	 * Registers this fragment for location-service events, starts that service with the activity,
	 * requests ads with this as the callback and starts the city download; it runs from init and
	 * again after each login.
	 */
	@Override
	public void refresh() {
		App.getInstance().getService("Location_Service", LocationService.class)
				.addPropertyChangeListener(this);
		App.getInstance().getService("Location_Service", LocationService.class)
				.init(getActivity());
		App.getInstance().getService("Other_Service", OtherService.class)
				.asyncGetAds(this, 0);
		App.getInstance().getService("Location_Service", LocationService.class).downCity();
	}


	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		// Any drag while the footer is open undoes the none_car toggle; mCurrentView is set by
		// then because the toggle animates the primary page.
		if(code!=0){
			mCurrentView.clearAnimation();
			imageView.clearAnimation();
			footview.setVisibility(View.GONE);
			feetbody.setVisibility(View.GONE);
			feettitle.setVisibility(View.GONE);
			imageView.setVisibility(View.VISIBLE);
			code=0;
		}
		
	}

	@Override
	public void onPageSelected(final int selectItems) {
		// Turns the absolute position into an array index, for example 803 % 8 = 3, which routes
		// to the order screen.
		settofragment(selectItems%mImageViews.length);
		
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
		
	}

	/**
	 * Reports Integer.MAX_VALUE pages to make swiping endless while backing them with only eight
	 * views.
	 */
	public class MyAdapter extends PagerAdapter {

		int middle;

		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			ViewPager pViewPager = ((ViewPager) container);
			// Removes the view shared by every position with this remainder.
			pViewPager.removeView(mImageViews[position % mImageViews.length]);
		
		}

		@Override
		public Object instantiateItem(View container, int position) {
			ViewPager pViewPager = ((ViewPager) container);
			pViewPager.addView(
					mImageViews[position % mImageViews.length], 0);
			// These shared header and footer views are rewritten on every instantiation, so they
			// hold the entries of the position instantiated most recently.
			imageView.setImageResource(titles[position % mImageViews.length]);
			// Each image's view id becomes its index 0 to 7.
			mImageViews[position % mImageViews.length].setId(position % mImageViews.length);
			feettitle.setText(feettitles[position % mImageViews.length]);
			feetbody.setText(feetbadys[position % mImageViews.length]);
		
			Button button=(Button)findViewById(R.id.none_car);
			// The listener is replaced each time a page is instantiated; in state 0 it animates
			// the primary page, hides the title and fades the footer in, and in state 1 it
			// reverses all of that.
			button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (code == 0) {
						getPrimaryItem().startAnimation(animation);
						imageView.setVisibility(View.GONE);
						footview.setVisibility(View.VISIBLE);
						feetbody.setVisibility(View.VISIBLE);
						feettitle.setVisibility(View.VISIBLE);
						footview.startAnimation(animation2);
						code = 1;
					} else {
						mCurrentView.clearAnimation();
						imageView.clearAnimation();
						footview.setVisibility(View.GONE);
						feetbody.setVisibility(View.GONE);
						feettitle.setVisibility(View.GONE);
						imageView.setVisibility(View.VISIBLE);
						code = 0;
					}
				}
			});
			return mImageViews[position % mImageViews.length];
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position,
				Object object) {
			// Records the page the pager treats as current so the button toggle and onPageScrolled
			// act on it.
			mCurrentView = (View) object;
		}

		public View getPrimaryItem() {
			return mCurrentView;
		}

	}

	/**
	 * Shrinks and fades neighbouring pages while they are within one page width of the centre.
	 */
	public class CubeTransformer implements ViewPager.PageTransformer {
		private float MIN_SCALE = 0.85f;
		private float MIN_ALPHA = 0.5f;

		public CubeTransformer() {

		}

		@Override
		public void transformPage(View view, float position) {
			int pageWidth = view.getWidth();
			int pageHeight = view.getHeight();
			if (position < -1) {
				view.setAlpha(1);
			} else if (position <= 1) {
				// Scale falls from 1 at the centre to a floor of 0.85; at position 0.1 the scale
				// is 0.9 and the alpha is 0.5 + (0.05 / 0.15) * 0.5, about 0.67, and from 0.15
				// outward alpha stays 0.5.
				float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
				float vertMargin = pageHeight * (1 - scaleFactor) / 2;
				float horzMargin = pageWidth * (1 - scaleFactor) / 2;
				if (position < 0) {
					// Pulls the shrunken page toward the centre; with a 1000 x 1600 page at scale
					// 0.9, horzMargin is 50, vertMargin is 80 and the shift is 50 - 40 = 10.
					view.setTranslationX(horzMargin - vertMargin / 2);
				} else {
					view.setTranslationX(-horzMargin + vertMargin / 2);
				}
				view.setScaleX(scaleFactor);
				view.setScaleY(scaleFactor);
				view.setAlpha(MIN_ALPHA + (scaleFactor - MIN_SCALE)
						/ (1 - MIN_SCALE) * (1 - MIN_ALPHA));
			} else {
				// Pages more than one width to the right are fully transparent, those further left
				// fully opaque.
				view.setAlpha(0);
			}

		}
	}
	/**
	 * An image only gets its click route after it has been selected once; indexes 0 and 4 open the
	 * map, 1 and 5 a web page with user id and token appended when logged in, 2 and 6 swap in
	 * MainFragment, and 3 and 7 open orders or show a login prompt.
	 */
	private void settofragment(final int selectItems){
		mImageViews[selectItems].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				switch (selectItems) {
				case 0:
					jumpTo(new QuickMapFragment());
					break;
				case 1:
					if (!App.getInstance().getUserService().isLogin()) {
						jumpTo(new WebViewFragment("http://www.autoshop.example/carmayor/ads/freegift"));
					} else {
						User user = App.getInstance().getUserService().getCurrentUser();
						jumpTo(new WebViewFragment("https://www.autoshop.example/carmayor/ads/freegift?userid="+user.mUserID+"&tokenid="+user.mTokenID));
					}
					break;
				case 2:
					getFragmentManager().popBackStack();
					replace(new MainFragment(), "Tag_MainFragment");
					break;
				case 3:
					if (App.getInstance().getUserService().isLogin()) {
						jumpTo(new OrderFragment());
					} else {
						T.showShort(getActivity(),
								getResources().getString(R.string.islogin));
					}

					break;
				case 4:
					jumpTo(new QuickMapFragment());
					break;
				case 5:
					if (!App.getInstance().getUserService().isLogin()) {
						jumpTo(new WebViewFragment("http://www.autoshop.example/carmayor/ads/freegift"));
					} else {
						User user = App.getInstance().getUserService().getCurrentUser();
						jumpTo(new WebViewFragment("https://www.autoshop.example/carmayor/ads/freegift?userid="+user.mUserID+"&tokenid="+user.mTokenID));
					}
					break;
				case 6:
					getFragmentManager().popBackStack();
					replace(new MainFragment(), "Tag_MainFragment");
					break;
				case 7:
					if (App.getInstance().getUserService().isLogin()) {
						jumpTo(new OrderFragment());
					} else {
						T.showShort(getActivity(),
								getResources().getString(R.string.islogin));
					}

					break;
				}

			}
		});
	}
	
	/**
	 * A missing key reads as "", so an unset city sends the user to city selection through the
	 * location service.
	 */
	private void save() {
		SharedPreferences prefer =  App.getInstance().getContext().getSharedPreferences("user_info",
				Context.MODE_PRIVATE);
		String mCityID = prefer.getString("City_ID", "");
		if (TextUtils.isEmpty(mCityID)) {
			App.getInstance().getService("Location_Service", LocationService.class).jumpToCity();
		} 
	}
	/**
	 * Builds a fresh receiver on each call; an alter-info action matched without regard to case
	 * reruns refresh, while the login action is matched exactly and unregisters this receiver from
	 * the local broadcast manager, so it handles one login.
	 */
	public BroadcastReceiver mBroadcastReceiver() {
		return new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if ("Action_AlterInfo".equalsIgnoreCase(intent.getAction())) {
					refresh();
				}
				else if ("Action_Login".equals(intent.getAction())) {
					if (intent.getBooleanExtra("Result", false)) {
					}
					LocalBroadcastManager.getInstance(getActivity())
							.unregisterReceiver(this);
				}
			}
		};

	
	}

	
}
