/*
 * Extends a country entry with a search token holding the name, the sort key as full spelling, and
 * one initial for each character of the name.
 */
package com.velmelio.dfss.utils.country;

public class CountrySortModel extends CountryModel {
	private static final CharacterParserUtil parser = new CharacterParserUtil();
	public String sortLetters; // 首字母: A-Z 或 #
	public CountrySortToken sortToken = new CountrySortToken();

	public CountrySortModel(String name, String number, String sortKey) {
		super(name, number, sortKey);
		sortToken.chName = name;
		sortToken.wholeSpell = sortKey;
		// 每个字拼音的首字母, 如 中国 -> zg
		StringBuilder simple = new StringBuilder();
		for (char c : name.toCharArray()) {
			String pinyin = parser.getSpelling(String.valueOf(c));
			// Characters whose spelling comes back empty add no initial.
			if (pinyin.length() > 0) {
				simple.append(pinyin.charAt(0));
			}
		}
		sortToken.simpleSpell = simple.toString();
	}
}
