package com.callatec.arrow.bean;

/**
 * One line of the home notice ticker: its text and its short tag.
 */
public class AdverNotice {
	private String title;
	private String tag;

	public AdverNotice(String title, String tag) {
		this.title = title;
		this.tag = tag;
	}

	public String getTitle() {
		return title;
	}

	public String getTag() {
		return tag;
	}
}
