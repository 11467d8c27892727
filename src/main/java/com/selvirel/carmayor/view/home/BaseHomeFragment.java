/*
 * Abstract base for the home-tab fragments: init binds the search label, filter button, message
 * line and filter panel. It then shows the stored brand name in the search label and asks
 * OtherService for the ad text. That text comes back through propertyChange under "Pro_AdsContent"
 * and fills the message line. changeType only triggers refresh.
 */
package com.selvirel.carmayor.view.home;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.selvirel.carmayor.App;
import com.selvirel.carmayor.R;
import com.selvirel.carmayor.service.OtherService;
import com.selvirel.carmayor.view.BaseCommonFragment;

import java.beans.PropertyChangeEvent;

public abstract class BaseHomeFragment extends BaseCommonFragment{
    protected View mFilter;
    protected TextView mTxtSearchContent;
    private TextView mMessage;
    // 新车和二手车
    protected int mCurrentNearType = 1;
    // 求购和出售
    protected static int mCurrentRequireType = 1;

    protected View mFilterLayout;

    protected void init(){
        super.init();

        mTxtSearchContent = (TextView)findViewById(R.id.txtSearchContent);
        mFilter = (View)findViewById(R.id.btnFilter);
        mFilter.setOnClickListener(this);

        mMessage = (TextView)findViewById(R.id.txtMsg);
        mMessage.setText("");

        mFilterLayout = (View)findViewById(R.id.filterLayout);
        // Zero specs are MeasureSpec.UNSPECIFIED, so the panel gets a measured size before the
        // first layout pass.
        mFilterLayout.measure(0, 0);
        SharedPreferences preferences = this.getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        if(preferences != null){
            // The default applies only when the key is absent; a stored empty string leaves the
            // label unchanged.
            String brandName = preferences.getString("Brand_Name", "筛选");
            if(!TextUtils.isEmpty(brandName)){
                mTxtSearchContent.setText(brandName);
            }
        }

        // Passes this fragment as listener; the result is handled in propertyChange.
        App.getInstance().getService("Other_Service", OtherService.class).asyncGetAdsColumn(this);
    }

    /**
     * The type value is ignored.
     */
    public void changeType(int type){
        refresh();
    }

    public void changeLocation(float latitude, float longtitude){

    }

    public void onClick(View v){
        super.onClick(v);
        int id = v.getId();
        if(id == R.id.btnFilter){

        }
    }

    /**
     * commit() writes synchronously; these keys match the ones read in init.
     */
    private void save(int reqType, String brandID, String brandName){
        SharedPreferences preferences = this.getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("Require", reqType);
        editor.putString("Brand_ID", brandID);
        editor.putString("Brand_Name", brandName);
        editor.commit();
    }

    public void propertyChange(PropertyChangeEvent event){
        super.propertyChange(event);
        if("Pro_AdsContent".equalsIgnoreCase(event.getPropertyName())){
            String msg = (String)event.getNewValue();
            // A null or empty value clears the message line.
            if(!TextUtils.isEmpty(msg)){
                mMessage.setText(msg);
            }else{
                mMessage.setText("");
            }
        }
    }
}
