package com.callatec.arrow.bean;

/**
 * One line of the home notice ticker: its text and its short tag.
 */
public class AdverNotice {
	private String title;
	private String url;

	public AdverNotice(String title, String url) {
		this.title = title;
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}
}
