package com.selvirel.carmayor.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Licence-plate prefixes: the province abbreviations, and for each province the prefixes made of
 * the abbreviation and a city letter (A up to the province's last letter; I and O are not used on
 * plates).
 */
public class CarCode {

	private static final String PROVINCES = "京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼";

	/** The last city letter of each province, in the order of PROVINCES. */
	private static final String LAST_LETTERS = "QRNHTUSPRNSVRNLMSRPMMKHKPZHJZEE";

	private List<String> mCitylist = new ArrayList<String>();
	private List<List<String>> mList = new ArrayList<List<String>>();

	public CarCode() {
		for (int i = 0; i < PROVINCES.length(); i++) {
			String province = PROVINCES.substring(i, i + 1);
			mCitylist.add(province);
			List<String> prefixes = new ArrayList<String>();
			for (char c = 'A'; c <= LAST_LETTERS.charAt(i); c++) {
				if (c != 'I' && c != 'O') {
					prefixes.add(province + c);
				}
			}
			mList.add(prefixes);
		}
	}

	/** The province abbreviations, in the order of getlist(). */
	public List<String> getCitylist() {
		return mCitylist;
	}

	/** For each province its plate prefixes, e.g. 京A, 京B, ... */
	public List<List<String>> getlist() {
		return mList;
	}
}
