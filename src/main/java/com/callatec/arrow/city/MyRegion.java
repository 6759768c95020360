package com.callatec.arrow.city;

/**
 * A province, city or district: its six-digit code and its name.
 */
public class MyRegion {
	private String id;
	private String name;

	public MyRegion(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
