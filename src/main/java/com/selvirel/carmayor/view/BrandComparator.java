package com.selvirel.carmayor.view;

import com.selvirel.carmayor.model.BrandModel;

import java.util.Comparator;

/**
 * Order of SelectBrandFragment's list: by letter section ("#" first, then A to Z, as the letter
 * index counts them), then by pinyin. The "不限" entry has no letter yet and so comes first.
 */
class BrandComparator implements Comparator<BrandModel> {

	private static final String ALL_CHARACTER = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	/** The order needs nothing of the fragment but the letters and pinyin it has filled in. */
	BrandComparator(SelectBrandFragment fragment) {
	}

	@Override
	public int compare(BrandModel lhs, BrandModel rhs) {
		int section0 = ALL_CHARACTER.indexOf(lhs.mFirst);
		int section1 = ALL_CHARACTER.indexOf(rhs.mFirst);
		if (section0 != section1) {
			return section0 - section1;
		}
		return lhs.mPinyin.compareTo(rhs.mPinyin);
	}
}
