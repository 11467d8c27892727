package com.selvirel.carmayor.view;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * SelectBrandFragment's search box: each change of the text reloads the brand list with it.
 */
class SearchTextWatcher implements TextWatcher {

	private final SelectBrandFragment mFragment;

	SearchTextWatcher(SelectBrandFragment fragment) {
		mFragment = fragment;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		mFragment.loadBrands();
	}
}
