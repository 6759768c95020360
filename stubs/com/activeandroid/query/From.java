// Stand-in for ActiveAndroid's From: an optional where clause whose values go in as query parameters,
// then execute() (all matches, in Id order) or executeSingle() (the first match or null).
package com.activeandroid.query;

import com.activeandroid.Model;

import java.util.ArrayList;

public class From<T extends Model> {
	private final Class<T> mType;
	private String mWhere;
	private String[] mArgs;

	From(Class<T> type) {
		mType = type;
	}

	public From<T> where(String clause, Object... args) {
		mWhere = clause;
		mArgs = new String[args.length];
		for (int i = 0; i < args.length; i++) {
			Object a = args[i];
			mArgs[i] = a instanceof Boolean ? ((Boolean) a ? "1" : "0") : String.valueOf(a);
		}
		return this;
	}

	public ArrayList<T> execute() {
		return Model.load(mType, mWhere, mArgs, null);
	}

	public T executeSingle() {
		ArrayList<T> list = Model.load(mType, mWhere, mArgs, "1");
		return list.isEmpty() ? null : list.get(0);
	}
}
