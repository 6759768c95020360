package com.callatec.arrow.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class VeDate {

	/** The current time as "yyyy-MM-dd HH:mm:ss". */
	public static String getStringDate() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
