/*
 * Supplies the select_tool layout to the shared base fragment and adds nothing to its setup.
 */
package com.selvirel.carmayor.view.home.buycar;

import com.selvirel.carmayor.R;
import com.selvirel.carmayor.view.BaseCommonFragment;

public class SelectCartool extends BaseCommonFragment{

	@Override
	protected int getLayoutID() {
		return R.layout.select_tool;
	}

	@Override
	protected void init() {
		super.init();
	}

}
