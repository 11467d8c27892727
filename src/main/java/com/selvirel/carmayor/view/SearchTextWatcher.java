package com.selvirel.carmayor.view;

import android.text.Editable;

import com.selvirel.carmayor.util.SimpleWatcher;

/**
 * SelectBrandFragment's search box: each change of the text reloads the brand list with it.
 */
class SearchTextWatcher extends SimpleWatcher {

	private final SelectBrandFragment mFragment;

	SearchTextWatcher(SelectBrandFragment fragment) {
		mFragment = fragment;
	}

	@Override
	public void afterTextChanged(Editable s) {
		mFragment.loadBrands();
	}
}
