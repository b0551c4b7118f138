package com.velmelio.dfss.utils.country;

import java.util.Comparator;

/**
 * Orders countries by their sort letter, A to Z, with "#" last, and by their whole pinyin within a letter.
 */
public class CountryComparator implements Comparator<CountrySortModel> {

	@Override
	public int compare(CountrySortModel o1, CountrySortModel o2) {
		// sortLetters must not be null. "#" sorts after every letter: B, Z, #.
		if (o1.sortLetters.equals(o2.sortLetters)) {
			return o1.countrySortKey.compareTo(o2.countrySortKey);
		} else if (o1.sortLetters.equals("#")) {
			return 1;
		} else if (o2.sortLetters.equals("#")) {
			return -1;
		}
		return o1.sortLetters.compareTo(o2.sortLetters);
	}
}
