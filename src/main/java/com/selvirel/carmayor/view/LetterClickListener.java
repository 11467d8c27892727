package com.selvirel.carmayor.view;

import com.selvirel.carmayor.city.MyLetterListView;

/**
 * SelectBrandFragment's A-Z bar: scrolls the brand list to the first brand of the touched letter
 * (an empty letter leaves the list where it is).
 */
class LetterClickListener implements MyLetterListView.OnItemClickListener {

	private static final String ALL_CHARACTER = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	private final SelectBrandFragment mFragment;

	LetterClickListener(SelectBrandFragment fragment) {
		mFragment = fragment;
	}

	@Override
	public void onItemClick(String s) {
		if (s != null && !"".equals(s) && mFragment.sectionIndexer != null) {
			int position = mFragment.sectionIndexer.getPositionForSection(ALL_CHARACTER.indexOf(s));
			if (position != -1) {
				mFragment.brandListView.setSelection(position);
			}
		}
	}
}
