/*
 * Shows the welcome layout and, two seconds later, replaces itself with the guide fragment.
 * Meanwhile it asks the service registered as Other_Service to fetch advertisement data, passing
 * itself as the receiver.
 */
package com.selvirel.carmayor.view;

import com.selvirel.carmayor.App;
import com.selvirel.carmayor.service.OtherService;
import com.selvirel.carmayor.view.third.zxing.TwoGuideFragment;
import com.selvirel.carmayorc.R;

public class WelcomeFragment extends BaseFragment
{

    @Override
    protected int getLayoutID()
    {
        return R.layout.fragment_welcome;
    }

    @Override
    protected void init()
    {
        super.init();
        // Posted on the root view, so the replacement runs on the UI thread about 2000 ms after
        // init returns.
        mRootView.postDelayed(new Runnable()
        {

            @Override
            public void run()
            {
                replace(new TwoGuideFragment());
            }
        }, 2000);
        // 获取广告信息
        App.getInstance().getService("Other_Service",
                OtherService.class).asyncGetAds(this);
    }

}
