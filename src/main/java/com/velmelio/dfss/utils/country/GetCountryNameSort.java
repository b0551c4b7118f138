package com.velmelio.dfss.utils.country;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 国家名排序与搜索工具类.
 */
public class GetCountryNameSort {

	/** The upper-case first letter of the key, "#" when it starts with no letter, null when empty. */
	public String getSortLetterBySortKey(String sortKey) {
		if (sortKey == null || sortKey.trim().length() == 0) {
			return null;
		}
		// Locale.US keeps the upper-casing the same under any default locale; under a Turkish
		// locale, for example, "i" would not become "I".
		String letter = sortKey.trim().substring(0, 1).toUpperCase(Locale.US);
		// Digits, punctuation and Chinese characters all give "#", the last entry of the SideBar
		// letters.
		return letter.matches("[A-Z]") ? letter : "#";
	}

	/** The countries whose name, pinyin, pinyin initials or dial code contain the text. */
	public List<CountrySortModel> search(String str, List<CountrySortModel> list) {
		ArrayList<CountrySortModel> filterList = new ArrayList<CountrySortModel>();
		// The pinyin fields and dial codes are compared in lower case. The name is compared with
		// the trimmed text as typed.
		String key = str.trim().toLowerCase(Locale.US);
		for (CountrySortModel model : list) {
			// Each model is added at most once, however many of its fields match.
			if (model.countryName.contains(str.trim())
					|| model.sortToken.wholeSpell.toLowerCase(Locale.US).contains(key)
					|| model.sortToken.simpleSpell.toLowerCase(Locale.US).contains(key)
					|| model.countryNumber.contains(key)
					|| model.simpleCountryNumber.contains(key)) {
				filterList.add(model);
			}
		}
		return filterList;
	}
}
