/*
 * Builds the car home screen, which has an auto-scrolling ad pager, a rotating headline strip,
 * shortcut buttons and a pull-to-refresh header. init() finds the views, fills the pager from the
 * cached ad list, builds the headline layouts and registers this fragment with the location
 * service, whose "Pro_Location" and "Pro_City" events update the city label. A background thread
 * started in onResume and stopped through runFlag in onPause posts hide and show messages to
 * mHandler every four seconds, so the animations run on the UI thread. A pull-to-refresh hides the
 * header, and a delayed message to handler ends the refresh two seconds later.
 */
package com.selvirel.carmayor.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chatuidemo.activity.ChatActivity;
import com.selvirel.carmayor.App;
import com.selvirel.carmayor.city.Location;
import com.selvirel.carmayor.model.AdsModel;
import com.selvirel.carmayor.model.Headlines;
import com.selvirel.carmayor.model.User;
import com.selvirel.carmayor.service.DataCacheService;
import com.selvirel.carmayor.service.LocationService;
import com.selvirel.carmayor.service.OtherService;
import com.selvirel.carmayor.view.adapter.HomePageAdapter;
import com.selvirel.carmayor.view.container.ContainerFragment;
import com.selvirel.carmayor.view.custom.SmartImageView;
import com.selvirel.carmayor.view.home.BuycarFragment;
import com.selvirel.carmayor.view.home.BuyinsurFragment;
import com.selvirel.carmayor.view.home.DecorateFragment;
import com.selvirel.carmayor.view.home.MaintainFragment;
import com.selvirel.carmayor.view.pageview.FixedSpeedScroller;
import com.selvirel.carmayor.view.pageview.MyImgScroll;
import com.selvirel.carmayor.view.pageview.RefreshableView;
import com.selvirel.carmayorc.R;
import com.squareup.picasso.Picasso;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * 汽车首页：买车 保险 维修保养 咨询 装潢美容 
 */
public class CarHomeFragment extends BaseCommonFragment implements RefreshableView.RefreshListener{
	
	private RelativeLayout fristlayout;
	private Button towelcome;
	private HomePageAdapter adapter;
	private TextView mCity;
	// 图片列表
	private List<AdsModel> advModels;
	//广告轮播器
	MyImgScroll myPager;
	//底部导航点
	LinearLayout ovalLayout;
	private List<View> listViews;// 图片组
	private LinearLayout llContainer;
	//动画
	private Animation anim_in;
	private Animation anim_out;
	//下拉容器
    private RefreshableView mRefreshableView;
	//刷新按钮和广告位
    private View headview;
	/**
	 * Only message code 1 is sent here, from Refresh(). It ends the pull-to-refresh, shows the
	 * header again and toasts, which is why onDestroy removes code 1.
	 */
	Handler handler =new Handler(){
	    @Override
	        public void handleMessage(Message msg) {
	            super.handleMessage(msg);
	            mRefreshableView.finishRefresh();
	            headview.setVisibility(View.VISIBLE);
	            Toast.makeText(getActivity(), R.string.finsh, Toast.LENGTH_SHORT).show();
	        }
	};
	//切换文字布局具体实现
	 private Handler mHandler = new Handler(){  
         @Override  
         public void handleMessage(Message msg) {  
             super.handleMessage(msg);  
             // Code 0 hides the headline layout in msg.obj and code 1 shows it. Both are posted by
             // the effect thread, so these view changes run on the UI thread.
             switch(msg.what){  
             case 0://消失动画  
            	 LinearLayout outParent=(LinearLayout) msg.obj;  
                 Log.d("tag","out->"+outParent.getId());  
                 // The animation starts before the view goes GONE, so the outgoing text still
                 // animates out.
                 outParent.startAnimation(anim_out);
        		 outParent.setVisibility(View.GONE);
                 break;  
             case 1://显示动画  
                 LinearLayout inParent=(LinearLayout) msg.obj;  
                 Log.d("tag","in->"+inParent.getId());  
                 inParent.startAnimation(anim_in);
        		 inParent.setVisibility(View.VISIBLE);
                 break;  
             }  
             }  
         };  
         
     //线程结束标记
 	private boolean runFlag = true;  
 	
 	/** The headline thread now running; an older one leaves its loop once this is not it. */
 	private volatile Thread effectThread;
 	 
 	/**
 	 * Index of the headline layout now shown in llContainer. Only the effect thread changes it,
 	 * and it wraps to 0 after the last child.
 	 */
 	private int index = 0;
	@Override
	protected int getLayoutID() {
		return R.layout.home_car;
	}

	@Override
	protected void init() {
		super.init();
		// All views used by the later steps are looked up first. setview() and InitViewPager()
		// depend on these fields.
		myPager = (MyImgScroll) findViewById(R.id.myvp);
		ovalLayout = (LinearLayout) findViewById(R.id.vb);
		mCity = (TextView) findViewById(R.id.city);
		towelcome = (Button) findViewById(R.id.conversion);
		headview = (View) findViewById(R.id.home_headview);
		mRefreshableView = (RefreshableView) findViewById(R.id.refresh_root);
        mRefreshableView.setRefreshListener(this);
		
		// The city label starts from the location service's known city and keeps the layout's text
		// when that city is empty.
		String city = App.getInstance().getService("Location_Service", LocationService.class).getCity();
		if (!TextUtils.isEmpty(city))
			mCity.setText(city);

		goloding();
		
		// Each of these views sends its clicks to onClick below. IDs without a case there only
		// reach super.onClick.
		int ids[] = new int[] { R.id.city, R.id.serch_car,
				R.id.conversion, R.id.home_buycar, R.id.home_insurance,
				R.id.home_maintain, R.id.home_consult, R.id.ll_container,
				R.id.home_financial, R.id.home_decorate, R.id.home_replacement };

		for (int i = 0; i < ids.length; i++) {
			((View) findViewById(ids[i])).setOnClickListener(this);
		}

		InitViewPager();
		//初始化切换文字视图
		setview();
		// The listener is registered before downCity(), so any city change that downCity reports
		// reaches propertyChange.
		App.getInstance().getService("Location_Service", LocationService.class)
				.addPropertyChangeListener(this);

		App.getInstance().getService("Location_Service", LocationService.class)
				.downCity();
		
		//进入首页引导
		 fristlayout=(RelativeLayout)findViewById(R.id.home_frist);
	     // The "homefrist" flag defaults to true. The guide overlay therefore shows only on the
	     // first launch, and the flag is set to false and committed at once.
	     SharedPreferences sp = App.getInstance().getContext().getSharedPreferences("user_info", 0);
	     boolean fris = sp.getBoolean("homefrist", true);
	     if (fris) {
	    	 fristlayout.setVisibility(View.VISIBLE);
	    	 towelcome.setVisibility(View.GONE);
	    	 
	    	 //保存SharedPreferences
	    	 SharedPreferences.Editor editor = sp.edit();
	    	 editor.putBoolean("homefrist", false);
	    	 editor.commit();
		} else {
			fristlayout.setVisibility(View.GONE);
		}
	     // Tapping the guide hides it and brings back the welcome-switch button that was hidden
	     // above.
	     fristlayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				v.setVisibility(View.GONE);
				towelcome.setVisibility(View.VISIBLE);
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Most buttons push a sub-fragment through jumpTo. "city" hands over to the location
		// service's city picker.
		switch (v.getId()) {
		
		//选择城市
		case R.id.city:
			App.getInstance()
					.getService("Location_Service", LocationService.class)
					.jumpToCity();
			break;
			
		//切换显示   转跳其他页面
		case R.id.ll_container:
			jumpTo(new ContainerFragment());
			break;

		// 买车按钮
		case R.id.home_buycar:
			jumpTo(new BuycarFragment());
			break;

		// 保险按钮
		case R.id.home_insurance:
			jumpTo(new BuyinsurFragment());
			break;

		// 维修保养按钮
		case R.id.home_maintain:
			jumpTo(new MaintainFragment());
			break;

		// 咨询按钮
		case R.id.home_consult:
			// Opens chat with a fixed account. The sender's chat name, nickname and avatar come from
			// the current user.
			Intent intent = new Intent(App.getInstance().getContext(),ChatActivity.class);
	        intent.putExtra("toUsername","10000000001_b");
	        intent.putExtra("toNickname",getString(R.string.app_name));
	        intent.putExtra("toAvator","");
	        // The sender's chat name, nickname and avatar come from the current user.
	        User user =  App.getInstance().getUserService().getCurrentUser();
	        intent.putExtra("username",user.mUserNameHX);
	        intent.putExtra("nickname",user.mNickName);
	        intent.putExtra("avator",user.mAvatar);
	        App.getInstance().getContext().startActivity(intent);
			break;

		case R.id.home_decorate:
			jumpTo(new DecorateFragment());
			break;
			
		case R.id.conversion:
			// The back stack is popped before the replacement, so the welcome screen does not
			// stack on top of the home screen.
			getFragmentManager().popBackStack();
			replace(new CarWelcomeFragment());
			break;

		}
	}
	
	/**
	 * 
	 * view停止的时候调用MyImgScroll的stopTimer()方法，这样可以使得myImgScroll界面销毁的时候停止轮播
	 */
	@Override
	public void onStop() {
		// The timer is stopped before super.onStop() so that carousel scrolling halts while the
		// fragment is not visible.
		myPager.stopTimer();
		super.onStop();
	};

	private void InitViewPager() {

		// Ads come from the data cache under "Product_AdvList". One page is built per ad, or a
		// single default image is used when the list is null or empty.
		advModels = (List<AdsModel>) App.getInstance()
				.getService("DataCache_Service", DataCacheService.class)
				.get("Product_AdvList");
		listViews = new ArrayList<View>();

		// The fallback page has an empty click listener, so tapping it does nothing.
		if ((null == advModels || advModels.size() <= 0)) {

			int[] iv = { R.drawable.viewpage_bg, };

			for (int i = 0; i < iv.length; i++) {
				ImageView p = new ImageView(getActivity());
				p.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

					}
				});
				p.setImageResource(iv[i]);
				p.setScaleType(ImageView.ScaleType.CENTER_CROP);
				listViews.add(p);
			}
		} else {
			// 创建ImageView对象集合
			for (int i = 0; i < advModels.size(); i++) {
				SmartImageView p = new SmartImageView(getActivity());
				// i is copied into a final local so that each click handler opens the href of its
				// own ad.
				final int finalI = i;
				p.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						jumpTo(new WebViewFragment(advModels.get(finalI).mHref));
					}
				});
				// 设置图片显示
				Picasso.with(getActivity()).load(advModels.get(i).mUrl).placeholder(com.selvirel.carmayor.R.drawable.viewpage_bg).into(p);
				p.setScaleType(ImageView.ScaleType.CENTER_CROP);
				listViews.add(p);
			}
		}

		// Pages rotate every 4000 ms, and ovalLayout receives one dot per page built from
		// ad_bottom_item. The dot_focused and dot_normal drawables mark the current and the other
		// pages.
		myPager.setView(getActivity(), listViews, 4000, ovalLayout,
				R.layout.ad_bottom_item, R.id.ad_item_v,
				R.drawable.dot_focused, R.drawable.dot_normal);

		// 设置适配器
		adapter = new HomePageAdapter(listViews);
		myPager.setAdapter(adapter);

		// Auto-scroll needs more than one page. Touching pauses the timer and ACTION_UP or
		// ACTION_CANCEL restarts it. Returning false lets the pager still handle the swipe.
		if (listViews.size() > 1) {
			// A page change animates over 700 ms.
			new FixedSpeedScroller(getActivity()).setDuration(myPager, 700);
			myPager.startTimer();
			myPager.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP
							|| event.getAction() == MotionEvent.ACTION_CANCEL) {
						myPager.startTimer();
					} else {
						myPager.stopTimer();
					}
					return false;
				}
			});
		}

		if (listViews.size() > 1) {
			// The start position is the largest multiple of the page count not above 1073741823.
			// With 4 pages, 1073741823 % 4 = 3, so the pager starts at 1073741820.
			myPager.setCurrentItem(1073741823
					- 1073741823 % listViews.size());// 1073741823这个数是Integer.MAX_VALUE/2
		}

	}

	/**
	 * 刷新
	 */
	@Override
	public void refresh() {
		
	}
	
	
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		super.propertyChange(event);

		// Event names are compared ignoring case. "Pro_Ads" is matched but not acted on.
		if ("Pro_Location".equalsIgnoreCase(event.getPropertyName())) {
			Location location = (Location) event.getNewValue();
			if (location != null && !TextUtils.isEmpty(location.mCity))
				mCity.setText(location.mCity);
		} else if ("Pro_City".equalsIgnoreCase(event.getPropertyName())) {
			String city = (String) event.getNewValue();
			if (!TextUtils.isEmpty(city))
				mCity.setText(city);
			// After a city change, refresh() runs and a new ad request for this fragment is
			// started with argument 0.
			refresh();
			App.getInstance().getService("Other_Service", OtherService.class)
					.asyncGetAds(this, 0);

		} else if ("Pro_Ads".equalsIgnoreCase(event.getPropertyName())) {
		}
	}
	
	
	@SuppressLint("HandlerLeak")
	private void setview(){
		//加载显示内容
        llContainer=(LinearLayout) findViewById(R.id.ll_container);  
        
        //打开和关闭动画
        anim_in=AnimationUtils.loadAnimation(getActivity(), R.anim.anim_tv_marquee_in);
        anim_out=AnimationUtils.loadAnimation(getActivity(), R.anim.anim_tv_marquee_out);
        //待显示集合
        List<Headlines> list =new ArrayList<Headlines>();
        Headlines headline;
        String sr[]={"sssss","aaaaaaa","bbbbbbbb","ccccccccc","ddddddddddd","eeeeeeee","fffffff","eeeee","qqqqqqq","tttttttt","hhhhhhhhh","nnnnnnn","mmmmmmmmmmmm","lllllllll"};
        // The loop stops one entry short, so each headline pairs an entry with the next one. The
        // 14 strings give 13 headlines.
        for (int i = 0; i < sr.length-1; i++) {
        	headline =new Headlines();
			headline.setTitle(sr[i]);
			headline.setTitles(sr[i+1]);
			list.add(headline);
		}
        
        // 创建两个TextView  
        for(int i=0;i<list.size();i++){  
            Headlines head=list.get(i);  
              
            // Each headline becomes a vertical layout with two 16sp lines. The layout gets ID
            // i+10000 and is added to llContainer in list order, so child positions match the
            // rotation index.
            TextView tvTemp = new TextView(getActivity());  
            TextView tvs =new TextView(getActivity());
            
            //找个布局用来存储两个文本框
            LinearLayout lay = new LinearLayout(getActivity());  
            // The 5px top margin is applied only to the first TextView. The second is added with
            // default parameters.
            LinearLayout.LayoutParams lp =new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, 5, 0, 0);
            tvTemp.setLayoutParams(lp);
            tvTemp.setText(head.getTitle());  
            tvTemp.setTextSize(16);
            tvTemp.setTextColor(getResources().getColor(R.color.headline_text));
            
            //第二个文本框内容
            tvs.setText(head.getTitles());
            tvTemp.setLayoutParams(lp);
            tvs.setTextSize(16);
            tvs.setTextColor(getResources().getColor(R.color.headline_text));
            lay.setOrientation(LinearLayout.VERTICAL);  
            lay.addView(tvTemp);  
            lay.addView(tvs);
            //加个一万
            lay.setId(i+10000);
            
            //添加到布局中  
            llContainer.addView(lay);  
            
        }  
        
	}
	

    /** 暂停 切换 特效  **/
    private void stopEffect(){  
        // The thread checks this flag on each loop and after each sleep, so it stops within one
        // 4000 ms cycle.
        runFlag = false;  
    }  
 
    /** 进行 切换 特效 **/  
    private void startEffect(){  
        runFlag = true;  
        // Every resume creates a new thread. The check of effectThread against the current thread
        // makes an older thread that wakes up exit instead of posting alongside the new one.
        effectThread = new Thread(new Runnable() {  
            @Override  
            public void run() {  
                // The loop continues only while runFlag is true and this thread is still the
                // current effect thread.
                while(runFlag && effectThread == Thread.currentThread()){  
                    try {  
                        Thread.sleep(4000);  
                        if(runFlag && effectThread == Thread.currentThread()){  
                            // The flag is checked again after the sleep because onPause may have
                            // run while the thread slept.
                            LinearLayout outParent=(LinearLayout) llContainer.getChildAt(index);  
                            mHandler.obtainMessage(0,outParent).sendToTarget();  
                             
                            // Example with 13 layouts: index 12 hides child 12, then becomes 13,
                            // wraps to 0, and child 0 is shown.
                            if(index<llContainer.getChildCount()) {
                                index++;  
                                if(index==llContainer.getChildCount())  index=0;
                                 
                                LinearLayout inParent=(LinearLayout) llContainer.getChildAt(index);  
                                mHandler.obtainMessage(1,inParent).sendToTarget();  
                            }
                        }  
                    } catch (InterruptedException e) {  
                        runFlag = false;  
                        e.printStackTrace();  
                    }  
                }  
            }  
        });  
        effectThread.start();  
    }  
	
	
    /** 暂停时  停止 布局切换  **/
    @Override  
    public void onPause() {  
        super.onPause();  
        // Stopping here means no headline messages are posted while the fragment is paused.
        stopEffect();  
    }  
 
    /** 继续时 进行 布局切换 **/  
    @Override  
    public void onResume() {  
        super.onResume();  
        // Each resume sets runFlag back to true and starts a new effect thread.
        startEffect();  
    }
    
    /**保存实例化状态 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The current headline position is saved under "currIndex".
		outState.putInt("currIndex", index);
	}

	@Override
	public void onDestroy() {
		// A refresh still pending would toast without an activity.
		handler.removeMessages(1);
		super.onDestroy();
	}

	@Override
	public void Refresh(RefreshableView view) {
		// This is the RefreshableView callback. Code 1 is posted 2000 ms ahead, and handler then
		// finishes the refresh.
		handler.sendEmptyMessageDelayed(1, 2000);
        headview.setVisibility(View.GONE);
	}
}
