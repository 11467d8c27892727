/*
 * Settings page opened from the profile page. It shows a location-visibility switch whose starting
 * state comes from the "hidden" argument set by newInstance, the cache size, and rows for
 * security, notifications and logout. Taps go to onClick, which opens sub-fragments, clears caches
 * or starts LogoutTask. Replies arrive in propertyChange, which in location mode "0" sets the
 * switch and broadcasts Action_AlterInfo, the action the profile page's receiver listens for.
 */
package com.selvirel.carmayor.view.person;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.selvirel.carmayor.App;
import com.selvirel.carmayor.R;
import com.selvirel.carmayor.service.AppConfig;
import com.selvirel.carmayor.service.DataCacheService;
import com.selvirel.carmayor.util.CacheUtil;
import com.selvirel.carmayor.util.T;
import com.selvirel.carmayor.view.BaseFragment;
import com.selvirel.carmayor.view.custom.switchbutton.SwitchButton;

import java.beans.PropertyChangeEvent;

public class SettingFragment extends BaseFragment {
	
	View progressView;
	
	SwitchButton switchButton;
	
	private TextView cacheText;

	/**
	 * The caller passes the member's location-hidden flag; -1 later means the switch starts
	 * checked.
	 */
	public static SettingFragment newInstance(int hidden){
		SettingFragment fragment = new SettingFragment();
		Bundle arg = new Bundle();
		arg.putInt("hidden", hidden);
		fragment.setArguments(arg);
		
		return fragment;
	}

    /**
     * 注销
     */
    private void logout(){
        LogoutTask task = new LogoutTask(this);
        task.execute();
    }

	@Override
	protected void init() {
		super.init();
		this.progressView = (View) this.findViewById(R.id.progressContainer);
		this.switchButton = (SwitchButton)this.findViewById(R.id.btnSwitch);
		// In mode "1" the location row is hidden entirely. Otherwise the switch is disabled so it
		// cannot be flipped directly, and taps on the row go to LocationToggleListener.
		if ("1" == AppConfig.locationMode) {
		    ((View)this.findViewById(R.id.myLocation)).setVisibility(View.GONE);
        } else {
		    this.switchButton.setEnabled(false);
			this.switchButton.setChecked(-1 == this.getArguments().getInt("hidden"));
        }

        ((View)this.findViewById(R.id.myLocation)).setOnClickListener(new LocationToggleListener(this));

        int[] ids = new int[]{
				R.id.mySafe,
				R.id.clearCache,
				R.id.myMsgSet,
				R.id.btnLogout
		};
		
		// Some ids may be absent from the layout, so only views that exist get a listener.
		for(int i = 0; i < ids.length; i++){
		    if(findViewById(ids[i]) != null){
		        ((View)this.findViewById(ids[i])).setOnClickListener(this);
		    }
		}

		this.cacheText = (TextView) this.findViewById(R.id.txtCache);
        // If the size cannot be read, the label keeps its layout text.
        try {
            this.cacheText.setText(CacheUtil.getCacheSize());
        } catch (Exception e){
            e.printStackTrace();
        }
	}

	@Override
	protected int getLayoutID() {
		return R.layout.fragment_preson_config;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		int viewId = v.getId();
		if(viewId == R.id.mySafe){
            this.jumpTo(new SafeFragment());
		} else if(viewId == R.id.clearCache) {
            // Clears external and internal caches plus the data-cache service, then reads the size
            // again so the label shows the new value.
            CacheUtil.cleanExternalCache(App.getInstance().getContext());
            CacheUtil.cleanInternalCache(App.getInstance().getContext());
            App.getInstance().getService("DataCache_Service", DataCacheService.class).clear();
            try {
                this.cacheText.setText(CacheUtil.getCacheSize());
                T.showShort(this.getActivity(), "清除缓存成功");
            } catch (Exception e){
                e.printStackTrace();
                T.showShort(this.getActivity(), "清除缓存失败");
            }
        } else if(viewId == R.id.myMsgSet){
            this.jumpTo(new MsgNotifyFragment());
		} else if(viewId == R.id.btnLogout) {
            this.logout();
		}
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		super.propertyChange(evt);
		
		// Replies are handled only in location mode "0"; for Pro_Success the new value is the
		// Boolean hidden state.
		if ("0" == AppConfig.locationMode) {
            if("Pro_Success".equalsIgnoreCase(evt.getPropertyName())){
                Intent intent = new Intent("Action_AlterInfo");
                LocalBroadcastManager.getInstance(this.getActivity()).sendBroadcast(intent);
                boolean checked = (Boolean) evt.getNewValue();
                this.switchButton.setChecked(checked);
                if (checked){
                    T.showShort(this.getActivity(), "隐藏地理位置");
                } else {
                    T.showShort(this.getActivity(), "共享地理位置");
                }
            } else if("Pro_Fail".equalsIgnoreCase(evt.getPropertyName())){
                // Hides the overlay and shows the failure message carried as the event's new
                // value.
                this.progressView.setVisibility(View.GONE);
                T.showShort(this.getActivity(), (String) evt.getNewValue());
            }
        }
	}
}
