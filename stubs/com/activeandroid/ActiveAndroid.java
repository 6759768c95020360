// Stand-in for ActiveAndroid's ActiveAndroid: opens the app's SQLite database that Model and Select use.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public final class ActiveAndroid {
	static SQLiteDatabase sDb;

	public static void initialize(Context context) {
		if (sDb != null) {
			sDb.close();
		}
		sDb = context.openOrCreateDatabase("arrow.db", Context.MODE_PRIVATE, null);
	}
}
