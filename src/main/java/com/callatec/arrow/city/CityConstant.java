/*
 * Shared int request and result code pairs and the string key used to pass a city.
 */
package com.callatec.arrow.city;

public class CityConstant {
	public static final int REQUEST_CITY = 10000;
	public static final int RESULT_CITY = 10010;
	public static final int REQUEST_CITY_MULTY = 10001;
	public static final int RESULT_CITY_MULTY = 10011;
	public static final String CITY_CODE = "city";
}
