/*
 * Shows the order detail layout, with no behaviour beyond what the common base fragment supplies.
 */
package com.selvirel.carmayor.view.container;

import com.selvirel.carmayor.R;
import com.selvirel.carmayor.view.BaseCommonFragment;

/**
 * 订舱详情
 */
public class ConOrderDetailFragment extends BaseCommonFragment
{

    @Override
    protected int getLayoutID()
    {
        return R.layout.conorderdetail;
    }

}
