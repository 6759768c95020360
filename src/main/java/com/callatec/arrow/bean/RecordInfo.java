/*
 * Maps the RecordInfo table with a single recordName column: the no-argument constructor lets
 * ActiveAndroid build loaded rows, the other creates a term to save.
 */
package com.callatec.arrow.bean;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * A past search term.
 */
@Table(name = "RecordInfo")
public class RecordInfo extends Model {
	@Column(name = "recordName")
	private String recordName;

	public RecordInfo() {
		super();
	}

	public RecordInfo(String recordName) {
		super();
		this.recordName = recordName;
	}

	public String getRecordName() {
		return recordName;
	}
}
