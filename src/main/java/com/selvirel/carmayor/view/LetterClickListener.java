package com.selvirel.carmayor.view;

import com.selvirel.carmayor.city.MyLetterListView;

import java.util.Arrays;

/**
 * SelectBrandFragment's A-Z bar: scrolls the brand list to the first brand of the touched letter
 * (an empty letter leaves the list where it is).
 */
class LetterClickListener implements MyLetterListView.OnItemClickListener {

	private final SelectBrandFragment mFragment;

	LetterClickListener(SelectBrandFragment fragment) {
		mFragment = fragment;
	}

	@Override
	public void onItemClick(String s) {
		if (s != null && !"".equals(s) && mFragment.sectionIndexer != null) {
			int section = Arrays.asList(mFragment.sectionIndexer.getSections()).indexOf(s);
			int position = mFragment.sectionIndexer.getPositionForSection(section);
			if (position != -1) {
				mFragment.brandListView.setSelection(position);
			}
		}
	}
}
