/*
 * Serves as the process-wide Application. onCreate stores the singleton, starts the JPush SDK and
 * the IM manager, and installs a crash handler. Services and fragments are created lazily by key
 * through ServiceFactory and FragmentFactory. They are cached in two maps, so every caller gets
 * the same instance until destory empties both maps. The current Activity is stored by setContext
 * and read back by getContext and isAppRunning.
 */
package com.selvirel.carmayor;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Application;
import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.selvirel.carmayor.service.DataCacheService;
import com.selvirel.carmayor.service.FragmentFactory;
import com.selvirel.carmayor.service.ImageLoaderService;
import com.selvirel.carmayor.service.Service;
import com.selvirel.carmayor.service.ServiceFactory;
import com.selvirel.carmayor.service.UserService;
import com.selvirel.carmayor.view.BaseFragment;
import com.selvirel.carmayor.view.BaseMainFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class App extends Application {

	/**
	 * Set only through setContext; it stays null until the first call.
	 */
	private Activity mActivity;

	private Map<String, Service> mServicesMap = new HashMap<String, Service>();
	private Map<String, BaseFragment> mFragmentsMap = new HashMap<String, BaseFragment>();

	public static boolean IsOpenLogin = false;
	public static boolean isForeground = true;
	/**
	 * 1000 * 60 * 2 = 120000 ms, that is two minutes.
	 */
	public static int NotChatTime = 1000 * 60 * 2;// 消息对话框消息不提醒时长

	public List<Map<String, Object>> mAlarmMaps;

	private static App instance;

	public static App getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before the SDK and IM setup, so code reached from those calls can already use
		// getInstance.
		instance = this;

		JPushInterface.setDebugMode(false); // 设置是否打印debug日志
		JPushInterface.init(this); // 初始化sdk

		mAlarmMaps = new ArrayList<Map<String, Object>>();

		IMManager.getInstance().onInit(this);

		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandlerImpl());
	}

	public Activity getContext() {
		return mActivity;
	}

	public void setContext(Activity activity) {
		this.mActivity = activity;
	}

	/**
	 * Clears the data cache service first, creating it if it was never requested. Then it detaches
	 * the listeners of each cached service and empties both maps, so later lookups build new
	 * instances.
	 */
	public void destory() {
		getService("DataCache_Service", DataCacheService.class).clear();
		final Set<String> set = mServicesMap.keySet();
		for (String key : set) {
			mServicesMap.get(key).removeAllPropertyChangeListener();
		}
		mServicesMap.clear();
		mFragmentsMap.clear();
	}

	public UserService getUserService() {
		return getService("User_Service");
	}

	@SuppressWarnings("unchecked")
	public <T extends Service> T getService(String key) {
		Service s = null;
		if (mServicesMap.containsKey(key.toLowerCase())) {
			s = mServicesMap.get(key.toLowerCase());
		} else {
			s = ServiceFactory.create(key.toLowerCase());
			if (s != null) {
				mServicesMap.put(key.toLowerCase(), s);
			}
		}
		return (T) s;
	}

	/**
	 * cls is not used at runtime; it only fixes T at the call site.
	 */
	public <T extends Service> T getService(String key, Class<T> cls) {
		return getService(key);
	}

	public ImageLoaderService getImageLoaderService() {
		return getService("ImageLoader_Service");
	}

	public DataCacheService getDataCacheService() {
		return getService("DataCache_Service");
	}

	public BaseMainFragment getMainFragment() {
		return getFragment(FragmentFactory.Main_Fragment);
	}

	public BaseMainFragment getPerfectFragment() {
		return getFragment(FragmentFactory.Perfect_Fragment);
	}

	@SuppressWarnings("unchecked")
	public <T extends BaseFragment> T getFragment(String key) {
		BaseFragment s = null;
		if (mFragmentsMap.containsKey(key.toLowerCase())) {
			s = mFragmentsMap.get(key.toLowerCase());
		} else {
			s = FragmentFactory.create(key.toLowerCase());
			if (s != null) {
				mFragmentsMap.put(key.toLowerCase(), s);
			}
		}
		return (T) s;
	}

	public <T extends BaseFragment> T getFragment(String key, Class<T> cls) {
		return getFragment(key);
	}

	/**
	 * 判断程序是否在运行,但不能判断程序是否在前台
	 */
	public boolean isAppRunning() {
		boolean isAppRunning = false;
		try {
			// Asks for up to 100 tasks and returns true as soon as one has this package as its top
			// or base activity. Any exception is printed and the method returns false.
			List<RunningTaskInfo> list = ((ActivityManager) getContext().getSystemService(
					Context.ACTIVITY_SERVICE)).getRunningTasks(100);
			String MY_PKG_NAME = getContext().getPackageName();
			for (RunningTaskInfo info : list) {
				if (info.topActivity.getPackageName().equals(MY_PKG_NAME)
						|| info.baseActivity.getPackageName().equals(MY_PKG_NAME)) {
					isAppRunning = true;
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isAppRunning;
	}

	/**
	 * Logs the throwable under the tag "App", kills this process and exits with status 1, so the
	 * app does not keep running after an uncaught throwable.
	 */
	class UncaughtExceptionHandlerImpl implements Thread.UncaughtExceptionHandler {

		@Override
		public void uncaughtException(Thread thread, Throwable throwable) {
			android.util.Log.e("App", "Uncaught exception in thread " + thread.getName(), throwable);
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(1);
		}
	}
}
