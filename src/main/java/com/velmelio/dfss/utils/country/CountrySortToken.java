/*
 * Plain holder of three spelling strings, each starting empty rather than null.
 */
package com.velmelio.dfss.utils.country;

public class CountrySortToken {
	public String simpleSpell;
	public String wholeSpell; 
	public String chName; 

	public CountrySortToken() {
		simpleSpell = "";
		wholeSpell = "";
		chName = "";
	}
}
