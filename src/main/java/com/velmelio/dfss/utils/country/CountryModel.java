/*
 * Holds one country entry's name, number, sort key and drawable, plus a copy of the number with
 * dashes and whitespace removed.
 */
package com.velmelio.dfss.utils.country;

import android.graphics.drawable.Drawable;

public class CountryModel {
	public String countryName; 
	public String countryNumber;
	public String simpleCountryNumber;
	public String countrySortKey;
	public Drawable contactPhoto; 

	public CountryModel(String name, String number, String sortKey) {
		countryName = name;
		countryNumber = number;
		countrySortKey = sortKey;
		
		if (number != null)
		{
			// A number of "+86-10 123" becomes "+8610123"; a null number leaves this field null.
			simpleCountryNumber = number.replaceAll("\\-|\\s", "");
		}
	}
}
